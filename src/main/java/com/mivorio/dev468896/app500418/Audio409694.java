/*
 * An audio screen that lists a playlist in a RecyclerView and drives playback through a bound
 * AudioService with play, pause, previous, next, seek, shuffle and repeat controls. onStart binds
 * the player and the AudioCacheService and registers local broadcast receivers, and onStop undoes
 * all of it, so most service calls are guarded by null checks. The playlist is either built
 * directly from resource arrays or loaded and expanded by Audio409694_PlaylistManager, whose
 * broadcasts swap in the new playlist and hand it to the player. Shuffle and repeat modes are kept
 * in shared preferences, and those saved values win over the playlist's or the service's own
 * modes. Long-pressing a row can set a sound (through a write-settings and storage-permission
 * chain), share it, manage its cached download, or open a track-info dialog filled by a background
 * task.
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
 * The activity is its own click listener for the transport buttons and both PlaylistAdapter2
 * listeners. refreshTrackList passes it to the adapter, so row taps reach onItemClick and long
 * presses reach onCreateItemContextMenu.
 */
public class Audio409694 extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener,
        PlaylistAdapter2.ItemClickListener {
    /**
     * True while the track-info dialog (id 2) should be on screen. It is saved across recreation,
     * and the dialog's OK and cancel handlers clear it. In onCreate it also makes the first
     * playlist load use a max age of 0 instead of a day.
     */
    boolean showingTrackInfo;
    /**
     * The item whose info is being fetched for the progress dialog (id 3). It is saved as a
     * parcelable and restored in onCreate. showTrackInfo, a cancelled progress dialog and
     * onDestroy clear it.
     */
    AudioItem pendingItem;
    /**
     * The running info fetch (Downloader, AssetInfoTask or MetadataLoadTask). It is kept so the
     * progress dialog's cancel handler and onDestroy can cancel it, and showTrackInfo drops it
     * once a result arrives.
     */
    TrackInfoTask infoTask;

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Audio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Audio409694_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        // Ads follow whatever the shared helper reports for the key "none".
        return featureCheck.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        // The base class loads its own ads first, then the banner goes into contentAdLayout.
        // onCreate also loads the same banner directly.
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    private static String getEventName() {
        // Lower-cases the fixed type name and appends a suffix, giving "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    // Fixed flags queried at various points of the playback flow
    private static boolean isPlaybackTracked() {
        return true;
    }

    private static boolean isSeekBarDebug() {
        return false;
    }

    private static boolean isNowPlayingTracked() {
        return true;
    }

    /**
     * Always false, so every setAutoPlay(isCacheEnabled()) call in playerConnection passes false.
     */
    private static boolean isCacheEnabled() {
        return false;
    }

    private static boolean initialized = true;
    /**
     * One helper shared by every instance and queried only by isAdEnabled.
     */
    private static MivorioActivity.AdHelper featureCheck = new MivorioActivity.AdHelper();

    /**
     * True from cacheConnection's connect callback until onStop unbinds. onStart checks it so the
     * cache service is not bound a second time.
     */
    private boolean cacheBound;
    /**
     * Live cache service reference, null whenever it is not bound. Several context actions fall
     * back to starting AudioCacheService with an explicit intent when this is null.
     */
    private AudioCacheService audioCacheService;
    /**
     * Each receiver field is non-null only between registration in onStart and unregistration in
     * onStop. The null checks keep a receiver from being registered twice.
     */
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Cache reconciliation started each time the cache service connects and cancelled in onStop.
     */
    private CacheSyncTask refreshTask;
    /**
     * Layout of the track-info dialog, inflated in onCreateDialog(2). onPrepareDialog fills it,
     * and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog's ScrollView. It is saved while the dialog shows and
     * re-applied by a posted scrollTo in onPrepareDialog. showTrackInfo resets it to 0 for each
     * fresh result.
     */
    int trackInfoScrollY;
    /**
     * These six texts are the dialog's rows. fillTrackInfo sets them, and they survive recreation
     * through the saved state. A null or empty value hides the matching row.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * URI of the last live stream whose status page failed to download; isNewHtml then skips
     * fetching it again. It is volatile because the Downloader's error callback writes it.
     */
    volatile String lastBadHtml;
    /**
     * Set when the activity hands over a non-configuration instance and cleared on every pause.
     */
    private boolean retainingConfig;
    
    private boolean isPhoneCapable() {
        // A missing telephony service counts as phone-capable. Only PHONE_TYPE_NONE returns false,
        // which hides the ringtone action and makes setAsSound refuse TYPE_RINGTONE.
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Shows refresh progress by expanding the refresh item's action view.
     */
    private void toggleRefreshProgress() {
        if (refreshMenuItem != null)
            MenuItemCompat.expandActionView(refreshMenuItem);
        // When the menu is not built yet, refreshing stays true so onCreateOptionsMenu can start
        // the progress later. When the item exists, the progress is already showing, so the flag
        // goes back to false.
        refreshing = (refreshMenuItem == null);
    }

    /**
     * Collapses the progress view if the menu has one, and always drops the pending flag.
     */
    private void hideRefreshProgress() {
        if (refreshMenuItem != null)
            MenuItemCompat.collapseActionView(refreshMenuItem);
        refreshing = false;
    }

    /**
     * A pending "start progress once the menu exists" flag, saved under
     * "StartProgressWhenActionReady".
     */
    private boolean refreshing;
    /**
     * Whether the options menu keeps its refresh item. It is set for expandable playlists and
     * saved across recreation.
     */
    private boolean refreshNeeded;
    protected RecyclerView trackList;
    protected LinearLayoutManager listLayoutManager;
    /**
     * The playlist shown in the list. It can be replaced by the manager's loaded copy, or by the
     * service's own instance when both are the same playlist.
     */
    private Playlist playlist;
    /**
     * True while playerConnection is connected. onStop clears it on unbind, and
     * onServiceDisconnected clears it as well.
     */
    private boolean serviceBound = false;

    private TextView currentTimeView;
    private TextView totalTimeView;

    private AudioService audioService;

    /**
     * The last text given to setTrackTitle, kept even when the title view is missing. It is saved
     * as "StatusText" and re-applied in onCreate.
     */
    private String statusText;

    /**
     * Resolution order is saved preference, then this playlist's mode, then the service's, then
     * OFF. Because readSavedRepeatMode falls back to OFF's name whenever a preferences object
     * exists, the later branches run only when it returns null. A stored string that is not a
     * RepeatMode constant makes valueOf throw.
     */
    private Playlist.RepeatMode getRepeatModeOrDefault() {
        Playlist.RepeatMode repeatMode = readSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            }
            else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            }
            else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }
    /**
     * Same order as the repeat mode: preference, playlist, service, then SEQUENTIAL. The saved
     * value falls back to SEQUENTIAL, so the later branches are reached only for null preferences.
     */
    private Playlist.ShuffleMode getShuffleModeOrDefault() {
        Playlist.ShuffleMode shuffleMode = readSavedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Looked up again on each updateControls call and nulled in onStop. That null stops
     * progressUpdater and POSITION_CHANGED handling from touching a stale view.
     */
    private SeekBar seekBar;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Null whenever the menu has no refresh item, which is the case unless refreshNeeded was set
     * when the menu was built.
     */
    private MenuItem refreshMenuItem;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheSnapshot snapshot;
    /**
     * Stays -1 here. It is passed to ActivityUtils.getActivityTitle to build the fallback share
     * text.
     */
    int currentTrackIndex = -1;
    /**
     * A pending sound request. The code is 1, 2 or 3 (ringtone, notification, alarm) and the type
     * field holds the playlist position. -1 in either means nothing is pending. Both must survive
     * the trip to the system write-settings screen and the permission dialogs.
     */
    private int permissionRequestCode = -1;
    private int permissionRequestType = -1;
    /**
     * Whether the track arrays need the playlist manager to expand them. It decides between
     * building the playlist in place and loading or expanding it, and also whether onStop saves
     * and onRestart reloads.
     */
    private boolean playlistExpandable;
    
    /**
     * Read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Asks for track 0 to start once a playlist and the service are both present. onCreate resets
     * it to false.
     */
    private boolean autoPlayPending;
    /**
     * One reused toast, so quick mode toggles replace its text instead of queueing several toasts.
     */
    private Toast statusToast = null;
    private int layoutColor;
    /**
     * Default tint for the transport icons, a mostly opaque white in ARGB. applyToolbarTheme
     * replaces it when the theme supplies a toolbar colour.
     */
    private int primaryIconColor = 0xdfffffff;
    private int secondaryIconColor = 0xdfffffff;
    /**
     * Set while a bind to AudioService is in flight, so onStart does not bind again before the
     * connection arrives. onStop resets it together with serviceBound.
     */
    private boolean bindRequested = false;
    private boolean showRingtoneAction = true;
    private boolean showNotificationAction = true;
    private boolean showAlarmAction = true;
    private boolean showShareAction = true;
    private boolean showShareMenuItem = true;
    /**
     * Alternates the elapsed-time label between visible and invisible on each blink tick.
     */
    private boolean titleBlinkVisible = false;
    /**
     * Track index taken from the launching intent's "AutoPlayTrack" extra. -1 means no auto-play.
     * It is cleared once used in onServiceConnected or refreshTrackList.
     */
    private int autoPlayTrack = -1;

    @Override
    protected final void applyColors(int layoutColor, int toolbarTheme) {
        // -1 means "keep the current layout colour"; the toolbar value is always handed on to
        // applyToolbarTheme, which treats its own -1 the same way.
        if (layoutColor != -1) {
            this.layoutColor = layoutColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(this.layoutColor);
            }
        }
        applyToolbarTheme(toolbarTheme);
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Rows outside the playlist get no menu at all. A valid index whose item is null gets a
        // generic header and no info entry.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a device with a phone type other than NONE.
            if (showRingtoneAction && isPhoneCapable()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationAction) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmAction) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            // Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for downloadable
            // tracks.
            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                AudioCacheService.addCacheActions(menu, position, audioItem, audioCacheService, 11, 12, 13, 19);
            }
            if (showShareAction) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getString(R.string.Audio409694_activity_title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // When sharing is allowed the share item is pinned to the toolbar with the share icon;
        // otherwise it is removed from the inflated menu.
        if (showShareMenuItem) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // The refresh item is kept only for expandable playlists. If a refresh started before the
        // menu existed, refreshing is still true and the progress view is expanded now.
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshing) {
                toggleRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Ticks the shuffle submenu entry for the effective mode: SEQUENTIAL maps to "off" and
        // every other mode to "on".
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu subMenu = shuffleModeItem.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleModeOrDefault();
                MenuItem subMenuItem = subMenu.findItem(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }

        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu subMenu = repeatModeItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatModeOrDefault();
                MenuItem subMenuItem;
                // Starts at "off" so a mode outside the three listed still ticks a valid entry.
                int modeItemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF:
                        modeItemId = R.id.repeat_mode_off; break;
                    case ONE_TRACK:
                        modeItemId = R.id.repeat_mode_single; break;
                    case ALL_TRACKS:
                        modeItemId = R.id.repeat_mode_all; break;
                }
                subMenuItem = subMenu.findItem(modeItemId);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    // Stop goes through startService with the service's own stop action, so the
                    // command is delivered by intent rather than a direct call.
                    startService(new Intent(
                            audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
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
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.share:
                String description = "";
                // The share text prefers the service. Its now-playing text is used unless it is
                // empty or equals the "no track" string, and a remote item's URI is appended after
                // a space. Without a prepared service, the playlist's current item is described
                // through describeItem.
                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        description = getString(R.string.listening_to, title);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (description.length() > 0) {
                            description += " ";
                        }
                        description += audioItem.uri;
                    }
                }
                else if (playlist != null) {
                    if (playlist.getCurrentIndex() != -1) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        description = describeItem(audioItem);
                    }
                }

                // If nothing produced text, the share falls back to the listening_to format with
                // the activity title.
                if (description.length() == 0) {
                    description = getString(R.string.listening_to,
                            ActivityUtils.getActivityTitle(this, this.currentTrackIndex));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, description);
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.refresh:
                // Saves the scroll position before the list is rebuilt by the expand broadcast, so
                // refreshTrackList can scroll back to it.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getString(R.string.Audio409694_activity_title);
                handled = true;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Local broadcasts carry all the service and playlist-manager notifications registered in
        // onStart.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Audio409694_activity_title);

        // The controls come from a ViewStub. setInflatedId(-1) is View.NO_ID, so the inflated root
        // keeps the id from its own layout. If inflation yields nothing, the stub is hidden.
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            controlsStub.setInflatedId(-1);
            if (controlsStub.inflate() == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }

        // The buttons are cached, and updatePlayPauseButtons looks them up again if they are
        // missing.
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

        ImageButton imageButton = (ImageButton)findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton)findViewById(R.id.next);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        imageButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton)findViewById(R.id.indicator_repeat);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        trackList = (RecyclerView) findViewById(R.id.recycler);
        // Rows do not change the RecyclerView's own size, so adapter updates skip a full
        // re-measure.
        trackList.setHasFixedSize(true);
        listLayoutManager = new LinearLayoutManager(this);
        trackList.setLayoutManager(listLayoutManager);

        boolean trackInfoPending;

        // A recreated screen treats track info as pending if the info dialog was showing or a
        // fetch was under way. That flag later forces the playlist load's max age to 0.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            // Key names match those written in onSaveInstanceState exactly, including
            // "LastBad7Html".
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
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
            // Restores the title line text before any service connection can replace it.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            trackInfoPending = false;
        }

        Intent intent = getIntent();
        // Launch extras are read only on first creation, so a screen recreated after rotation does
        // not auto-play its track again.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // While the manager is already loading or expanding, no new request is sent. The result
        // arrives later through PlaylistManagerReceiver.
        if (Audio409694_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                // Both flags are recomputed only on first creation; otherwise their saved values
                // from the bundle are kept.
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Audio409694_track_types, R.array.Audio409694_track_files);
            }
            if (Audio409694_PlaylistManager.isExpanding(this)) {
                toggleRefreshProgress();
            }
        }
        else {
            // Expandable playlists are loaded from the saved file. The age limit is 86400000 ms,
            // which is 24 hours, or 0 when track info is showing or pending.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio409694_track_types, R.array.Audio409694_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            }
            else {
                // Non-expandable playlists are built at once from the four resource arrays. They
                // use the same id, source and mode settings that expandPlaylist gives the
                // manager's seed playlist.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Audio409694/playlist_81";
                Playlist.PlaylistExpander tracksBuilder = builder.addTracks(this, R.array.Audio409694_track_files,
                        R.array.Audio409694_track_titles, R.array.Audio409694_track_descriptions,
                        R.array.Audio409694_track_types);
                tracksBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                tracksBuilder.shuffleMode = getShuffleModeOrDefault();
                tracksBuilder.repeatMode = getRepeatModeOrDefault();
                tracksBuilder.activityClassName = getClass().getName();
                playlist = tracksBuilder.build();
                refreshTrackList();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 makes applyToolbarTheme take its colours from the theme's toolbar_theme attribute.
        applyToolbarTheme(-1);
    }

    /**
     * A -1 argument means read the text colour from the themed toolbar context; if the attribute
     * is missing, primaryIconColor keeps its previous value. The secondary colour starts equal to
     * the primary and is then derived from it by ThemeUtils when the theme exists. Transport
     * icons, title and times use the primary colour, and the shuffle and repeat indicators use the
     * secondary.
     */
    private void applyToolbarTheme(int toolbarTheme) {
        if (toolbarTheme == -1) {
            int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                toolbarTheme = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, theme));
                primaryIconColor = toolbarTheme;
            }
        }
        else {
            primaryIconColor = toolbarTheme;
        }
        secondaryIconColor = primaryIconColor;

        int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            secondaryIconColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, theme),
                    primaryIconColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(primaryIconColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(primaryIconColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryIconColor);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryIconColor);
        }

        imageView = (ImageView)findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(primaryIconColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView)findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(primaryIconColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(secondaryIconColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(secondaryIconColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView)findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(primaryIconColor);
        }
    }

    private String getSoundTypeName(int ringtoneType) {
        // Only the three RingtoneManager types used by setAsSound are accepted; any other value
        // throws IllegalArgumentException.
        int id;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_NOTIFICATION: id = R.string.notification_sound; break;
            case RingtoneManager.TYPE_RINGTONE: id = R.string.ringtone; break;
            case RingtoneManager.TYPE_ALARM: id = R.string.alarm_sound; break;
            default: throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        return getString(id);
    }

    /**
     * With a title, the optional artist, album and year join inside parentheses with ", ". For
     * example, title "Song", artist "A", no album and year "1999" give "Song (A, 1999)". Remote
     * items then get " " plus their URI. Without a title the URI alone is used. The result is
     * always wrapped in the listening_to format.
     */
    private String describeItem(AudioItem audioItem) {
        String description = "";
        if (audioItem != null) {
            if (audioItem.title != null && audioItem.title.length() > 0) {
                description = audioItem.title;
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    description += " (";
                    if (hasArtist) {
                        description += artist;
                        if (hasAlbum) {
                            description += ", " + album;
                        }
                        if (hasYear) {
                            description += ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        description += album;
                        if (hasYear) {
                            description += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        description += year;
                    }
                    description += ")";
                }
                if (audioItem.isRemote()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += audioItem.uri;
                }
            }
            else if (audioItem.uri != null && audioItem.uri.length() > 0) {
                description = audioItem.uri;
            }
        }

        return getString(R.string.listening_to, description);
    }

    private void showToast(String message) {
        // Null or empty messages show nothing. The toast is created once with empty text and then
        // only has its text replaced.
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    private boolean isServicePlayingTrack() {
        // True only when bound and the service's playlist is the same playlist as this screen's,
        // whatever the playback state. The play/pause buttons, seek bar and receiver all depend on
        // this check.
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    private boolean isCachedFileAvailable(AudioCacheService cache, String fileName) {
        // True only when a bound cache maps the non-empty file name to a path that exists on disk.
        return cache != null && fileName != null && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    // Moves the service's position and state over to a freshly loaded copy of the playlist
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service holds something other than the old playlist object, it must
                // still be the same playlist as the new copy; otherwise the service is left alone.
                if (!servicePlaylist.matches((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept if the new copy has the same item there.
                    // Otherwise the service's current item is searched for by item and then by
                    // URI. An index not found in the new copy is left unapplied.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is carried over, and the new copy then replaces the service's
                // playlist.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 0;
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        /**
         * Receiving only queries the fixed cache flag; no state changes.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            isCacheEnabled();
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.Audio409694.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, because afterwards it points at the loaded
                // copy. The value is true when a service exists and its playlist is absent or the
                // same as the old one.
                boolean playlistMatchesService = !(audioService == null ||
                        (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)));
                // Modes are read before the swap so the loaded playlist takes the user's saved
                // modes rather than the file's.
                Playlist.RepeatMode repeatMode = getRepeatModeOrDefault();
                Playlist.ShuffleMode shuffleMode = getShuffleModeOrDefault();
                Playlist loadedPlaylist = Audio409694_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Moves the service onto the new copy first. When the service already matched,
                    // it is then given the same copy again below.
                    syncServicePlaylist(playlist);

                    refreshTrackList();
                    updateModeIndicators();
                    // Writes the playlist back through the manager, which receives it via the
                    // static current-playlist slot.
                    savePlaylistToFile();

                    if (playlistMatchesService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }

                    isPlaybackTracked();
                    updateControls();
                    isSeekBarDebug();

                    // A paused service on this playlist starts the elapsed-time blink straight
                    // away.
                    if (audioService != null && isServicePlayingTrack() && audioService.getState() ==
                            AudioService.PlaybackState.Paused) {
                        startTitleBlink();
                    }
                    isCacheEnabled();
                }

                return;
            }
            else if ("com.mivorio.dev468896.app500418.Audio409694.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A missing or unusable saved file makes the screen rebuild the list from
                // resources.
                expandPlaylist();
                return;
            }
            else if ("com.mivorio.dev468896.app500418.Audio409694.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handling as a load, minus the save, since the expand request asked the
                // manager to save afterwards. Progress is hidden even when no playlist came back.
                boolean playlistMatchesService = !(audioService == null ||
                        (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)));
                Playlist.RepeatMode repeatMode = getRepeatModeOrDefault();
                Playlist.ShuffleMode shuffleMode = getShuffleModeOrDefault();
                Playlist loadedPlaylist = Audio409694_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshTrackList();
                    updateModeIndicators();

                    if (playlistMatchesService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                    isCacheEnabled();
                }

                hideRefreshProgress();
                return;
            }
            else if ("com.mivorio.dev468896.app500418.Audio409694.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                return;
            }
            else if ("com.mivorio.dev468896.app500418.Audio409694.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status string must name a PlaylistStatus constant, or valueOf throws. Only
                // ERROR_EXPANDING changes anything, by stopping the refresh progress.
                String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus eventStatus = PlaylistStatus.valueOf(status);
                    switch (eventStatus) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            break;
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
            // Both registered actions are recognised, but neither leads to any state change here.
            String action = intent.getAction();
            if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    private void updateControls() {
        // The seek bar is found again on each call, because onStop nulls the field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isServicePlayingTrack()) {
                seekBar.setEnabled(true);

                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is replaced only when no title view is cached, no text is set, or
                    // the text is the "no track" placeholder. That keeps a message set by a
                    // broadcast, and playTrack nulls trackTitleView to force the update.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    String timeText;
                    int position = audioService.getPosition();
                    // -1 from getPosition means no position yet. The bar goes to 0 and the label
                    // to "0:00". Total time uses the same rule.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        timeText = FormatUtils.formatMilliseconds(position);
                    }
                    else {
                        seekBar.setProgress(0);
                        timeText = "0:00";
                    }
                    setCurrentTime(timeText);
                    int duration = audioService.getDuration();
                    setTotalTime((duration != -1) ? FormatUtils.formatMilliseconds(duration) : "0:00");

                    // While playing, progressUpdater is scheduled one second out and keeps
                    // rescheduling itself.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean actionByUser) {
                        // Only drags by the user seek the service. Programmatic setProgress calls
                        // from the updater and receiver do not feed back into seekTo.
                        if (actionByUser && audioService != null) {
                            if (isServicePlayingTrack()) {
                                audioService.seekTo(i);
                            }
                            setCurrentTime(FormatUtils.formatMilliseconds(i));
                        }
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });

                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTitleBlink();

                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        // Play state counts only when the service holds this playlist. Exactly one of play or
        // pause is visible.
        isPlaying = (isPlaying && isServicePlayingTrack());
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

    private void saveListPosition() {
        if (listLayoutManager != null) {
            // Stores the first fully visible row, or 0 when none is fully visible. The
            // activity-private preferences also get the playlist's state name and current index.
            // commit writes synchronously before returning.
            int position = listLayoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) {
                position = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            // Scrolls back to the saved row; 0 when nothing was saved.
            int position = prefs.getInt("listIndex", 0);
            if (listLayoutManager != null) {
                listLayoutManager.scrollToPosition(position);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            Intent intent;
            if (id == R.id.play) {
                // Play first hands this playlist to the service, then sends the play action with
                // the current index, or 0 without a playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    getEventName();
                    getString(R.string.Audio409694_activity_title);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                // When the service holds this playlist, previous and next are sent to it.
                // Otherwise only this playlist's current index moves, without playing, and rows
                // redraw to show the new current track.
                if (isServicePlayingTrack()) {
                    startService(new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = trackList.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isServicePlayingTrack()) {
                    startService(new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = trackList.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode shuffleMode = getShuffleModeOrDefault();
                // The toggle is based on the effective mode, so the preference decides even when
                // the service disagrees.
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode repeatMode = getRepeatModeOrDefault();

                // Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, with a toast naming the new
                // mode.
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
                }
            }
        }
    }

    private void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    private void setTrackTitle(String status) {
        // The text is stored even when the view is not found, so a later restore can re-apply it.
        statusText = status;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(status);
        }
    }

    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        // Resets only the elapsed label; the total time is left as it is.
        setCurrentTime("0:00");
    }

    private void startTitleBlink() {
        if (titleBlinker != null) {
            titleBlinker.start();
        }
    }

    private void stopTitleBlink() {
        // Both the timer and the view must exist. Stopping leaves the label visible, whichever
        // blink phase it was in.
        if (titleBlinker != null && currentTimeView != null) {
            titleBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void updateModeIndicators() {
        // Uses the effective modes, so the icons show the preference value when one exists.
        updateShuffleIcon(getShuffleModeOrDefault());
        updateRepeatIcon(getRepeatModeOrDefault());
    }

    private SharedPreferences getPreferences5() {
        // A named preferences file holding the shuffle and repeat modes. It is separate from
        // getPreferences, which holds the list position.
        return getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", Context.MODE_PRIVATE);
    }

    private Playlist.ShuffleMode readSavedShuffleMode() {
        SharedPreferences prefs = getPreferences5();
        // Falls back to SEQUENTIAL's name when the key is missing, so a non-null preferences
        // object always yields a mode.
        return (prefs != null)
                ? Playlist.ShuffleMode.valueOf(
                prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()))
                : null;
    }

    private Playlist.RepeatMode readSavedRepeatMode() {
        SharedPreferences prefs = getPreferences5();
        return (prefs != null)
                ? Playlist.RepeatMode.valueOf(
                prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
                : null;
    }

    private boolean canWriteSettings() {
        boolean canWrite = true;
        // Before API 23 the permission is granted at install time, so true. From API 23
        // Settings.System.canWrite decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the row position and the group id the action, as set in
        // onCreateItemContextMenu.
        int position = item.getItemId();
        if (position != RecyclerView.NO_POSITION) {
            int groupId = item.getGroupId();
            if (groupId != 6) {
                Intent intent;
                switch (groupId) {
                    // Groups 1 to 3 double as the request codes of the sound flow. Without
                    // write-settings access the user is first sent to the system screen, and
                    // onActivityResult resumes the request.
                    case 1: // Set sound as ringtone
                        if (showRingtoneAction) {
                            if (canWriteSettings()) {
                                requestRingtonePermission(1, position);
                            }
                            else {
                                requestWriteSettingsPermission(1, position);
                            }
                        }
                        break;
                    case 2: // Set sound as notification
                        if (showNotificationAction) {
                            if (canWriteSettings()) {
                                requestRingtonePermission(2, position);
                            }
                            else {
                                requestWriteSettingsPermission(2, position);
                            }
                        }
                        break;
                    case 3: // Set sound as alarm
                        if (showAlarmAction) {
                            if (canWriteSettings()) {
                                requestRingtonePermission(3, position);
                            }
                            else {
                                requestWriteSettingsPermission(3, position);
                            }
                        }
                        break;
                    case 4: // Share
                        if (showShareAction) {
                            intent = null;
                            if (this.playlist != null) {
                                AudioItem audioItem = this.playlist.getItem(position);
                                if (audioItem != null) {
                                    String description = describeItem(audioItem);
                                    // A fallback text like the one in the share menu item.
                                    if (description.length() == 0) {
                                        description = getString(R.string.listening_to,
                                                ActivityUtils.getActivityTitle(this, this.currentTrackIndex));
                                    }
                                    intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_TEXT, description);
                                }
                                else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist,
                                        Toast.LENGTH_LONG).show();
                            }
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                        break;
                    case 11: // Download and play when ready
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(position);
                            // Only downloadable, non-live items can be cached.
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                // Both PendingIntents get fresh request codes so the system does
                                // not treat them as the same intent and reuse one. The play intent
                                // carries the position, playlist id, manager prefix, optional
                                // title and a nested load request for the saved file, so playback
                                // can start once the download finishes.
                                int requestCode = RequestCodes.next();
                                Playlist currentPlaylist = this.playlist;
                                String title = audioItem.title;
                                Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                                        null, this, AudioService.class);
                                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
                                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                                if (currentPlaylist != null) {
                                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID",
                                            currentPlaylist.id);
                                }
                                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                                        Audio409694_PlaylistManager.getActionPrefix());
                                if (title != null && !title.isEmpty()) {
                                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
                                }
                                Intent loadIntent = Audio409694_PlaylistManager.createLoadIntent(this,
                                        "Audio409694_playlist.json");
                                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                                PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode,
                                        playIntent, 0);
                                // A bound cache takes the request directly. Otherwise the cache
                                // service is started with a download intent carrying the same
                                // auto-play PendingIntent.
                                if (playPendingIntent != null) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.uri, false, true, playPendingIntent);
                                    }
                                    else {
                                        Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
                                                audioItem.uri);
                                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT",
                                                playPendingIntent);
                                        startService(downloadIntent);
                                    }
                                    getEventName();
                                    getString(R.string.Audio409694_activity_title);
                                }
                                else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    case 12: // Download without playing
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(position);
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                // Same fallback as above, but with AUTOPLAY false and no play
                                // intent.
                                if (audioCacheService == null) {
                                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                                else {
                                    audioCacheService.download(audioItem.uri, false);
                                }
                            }
                        }
                        break;
                    case 13: // Cancel the download
                        // Cancelling needs a bound cache; otherwise the entry does nothing.
                        if (this.playlist != null && audioCacheService != null) {
                            AudioItem audioItem = this.playlist.getItem(position);
                            if (audioItem != null) {
                                audioCacheService.cancelDownload(audioItem.uri);
                            }
                        }
                        break;
                    case 14: // Play track
                    case 15:
                        playTrack(position);
                        getEventName();
                        getString(R.string.Audio409694_activity_title);
                        break;
                    case 16: // Pause playback
                        // Pause and stop act only when the service holds this playlist and the row
                        // is its current track. Auto-play is switched off first.
                        if (audioService != null && this.playlist != null &&
                                this.playlist.isSamePlaylist(audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                            audioService.playerType = 0;
                            audioService.setAutoPlay(false);
                            intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                        break;
                    case 17: // Stop playback
                        if (audioService != null && this.playlist != null &&
                                this.playlist.isSamePlaylist(audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                            audioService.playerType = 0;
                            audioService.setAutoPlay(false);
                            intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                        break;
                    case 18: // Reset saved position
                        if (audioService != null && this.playlist != null) {
                            boolean changed = false;
                            // For the current track the player seeks to 0 and the cache's saved
                            // position is cleared. For any other row only the cache entry is
                            // reset, which needs a bound cache. Rows redraw only if something
                            // changed.
                            if (this.playlist.isSamePlaylist(audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                                audioService.playerType = 0;
                                audioService.setAutoPlay(false);
                                audioService.seekTo(0);
                                if (audioCacheService != null) {
                                    audioCacheService.setPosition(this.playlist.getUri(position), 0);
                                }
                                changed = true;
                            }
                            else if (audioCacheService != null) {
                                audioCacheService.setPosition(this.playlist.getUri(position), 0);
                                changed = true;
                            }
                            if (changed) {
                                RecyclerView.Adapter adapter = trackList.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    case 19: // Delete cached file
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(position);
                            if (audioItem != null) {
                                // Deletion goes to the bound cache, or to a started service with a
                                // delete intent when not bound.
                                if (audioCacheService == null) {
                                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                    startService(intent);
                                } else {
                                    audioCacheService.delete(audioItem.uri);
                                }
                            }
                        }
                        break;
                    default:
                        return super.onContextItemSelected(item);
                }
            }
            else if (this.playlist != null) { // Get track info
                AudioItem audioItem = this.playlist.getItem(position);
                if (audioItem != null) {
                    pendingItem = audioItem;
                    showDialog(3);
                }
            }
            // Every non-default group counts as handled, even when its preconditions fail and
            // nothing happens.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Fills the rows only while the dialog is meant to show and its view has been
            // inflated.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
                            ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each optional row shows or hides its heading, divider and text together, based
                // on whether the text is non-empty.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the dialog's layout pass. Before
                        // that the content has no height and the offset would be clamped.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() { public void run() {
                                scrollView.scrollTo(0, trackInfoScrollY); } });
                        }
                    }
                }
                else {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Captured as final for the callbacks, because pendingItem itself is cleared when the
            // result arrives.
            final AudioItem item = pendingItem;

            if (item != null) {
                if (item.type.isLiveStream()) {
                    // Live streams fetch their status page unless this URI failed last time. A
                    // known-bad stream shows its info at once with an empty result.
                    if (isNewHtml(item.uri)) {
                        pendingItem = item;
                        Downloader.DownloadListener2 callback =
                                new Downloader.DownloadListener2() {
                                    @Override
                                    public void onDownloadComplete(DownloadResult result) {
                                        showTrackInfo(item, result);
                                    }

                                    @Override
                                    public void onDownloadError(String streamUri, int code) {
                                        // A stream whose status page can't be had is not asked
                                        // again; onDownloadComplete follows with the empty result.
                                        lastBadHtml = item.uri;
                                    }
                                };
                        // Stored so the dialog's cancel handler can stop the download.
                        Downloader downloader = new Downloader(callback);
                        infoTask = downloader;
                        downloader.execute(new String[]{item.uri});
                    }
                    else {
                        showTrackInfo(item, DownloadResult.empty());
                    }
                }
                else {
                    pendingItem = item;
                    MetadataListener callback =
                            new MetadataListener() {
                                @Override
                                public void onMetadataLoaded(TrackInfo metadata) {
                                    // The tags are not shown: fillTrackInfo clears artist, album
                                    // and year.
                                    showTrackInfo(item, DownloadResult.empty());
                                }
                            };
                    // Asset items are opened through AssetManager, with the playlist's folder
                    // prepended when set; anything else goes through MetadataLoadTask by URI.
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        infoTask = task;
                        try {
                            String path = item.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException exception) {
                            exception.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        removeDialog(3);
                                        showTrackInfo(item, DownloadResult.empty());
                                    }
                                });
                            }
                        }
                    } else {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        infoTask = task;
                        task.execute(new String[]{item.uri});
                    }
                }
            } else if (handler != null) {
                handler.post(new Runnable() {
                    public void run() {
                        removeDialog(3);
                    }
                });
            }
        }
    }

    private void fillTrackInfo(AudioItem item, DownloadResult result) {
        String shoutcast;
        // The result is compared by reference with DownloadResult.empty(). Any other result adds
        // the song title after a blank line and builds the server block. That block is online or
        // offline status, current and unique listeners, peak listeners, max listeners and bitrate,
        // one per line.
        if (result != null && result != DownloadResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = result.getSongTitle().length() > 0
                    ? item.title + lineSeparator + lineSeparator + result.getSongTitle()
                    : item.title;
            shoutcast =
                    getString(
                        result.online != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)
                        + lineSeparator
                        + getString(R.string.metadata_current_listeners,
                        Integer.valueOf(result.currentListeners),
                        Integer.valueOf(result.uniqueListeners))
                        + lineSeparator
                        + getString(R.string.metadata_peak_listeners,
                        Integer.valueOf(result.peakListeners))
                        + lineSeparator
                        + getString(R.string.metadata_max_listeners,
                        Integer.valueOf(result.maxListeners))
                        + lineSeparator
                        + getString(R.string.metadata_bitrate,
                        Integer.valueOf(result.bitrate));
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        // Artist, album and year are always emptied, so those rows stay hidden; the description
        // comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        // Callbacks may arrive off the main thread, so the dialog work is posted to the handler.
        // The progress dialog is removed first, the fields filled, the scroll reset, and
        // showingTrackInfo set before showDialog(2) so onPrepareDialog fills the new view.
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    removeDialog(3);
                    fillTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    private boolean isNewHtml(String html) {
        // False for null and for the URI of the last failed status page; true otherwise.
        return html != null && !html.equals(lastBadHtml);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        Context context = this;
        switch(id) {
            case 2:
                // OK and cancel both clear showingTrackInfo, so a closed dialog is not shown again
                // after recreation.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(context).setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            case 3:
                ProgressDialog progress = new ProgressDialog(context);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);

                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling only tears down when a task is running. A result that already
                        // arrived has cleared infoTask, and showTrackInfo removes the dialog
                        // itself.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener onClickListener,
                                   DialogInterface.OnCancelListener onCancelListener) {
        // The same listener serves both buttons and tells them apart by the button argument. Back
        // or outside taps go to the cancel listener.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    private void requestWriteSettingsPermission(int requestCode, int itemId) {
        // The pending request is stored before the dialog, because the answer comes back through
        // onActivityResult. The positive button opens the system write-settings screen for this
        // package with request code 50; the negative button or cancel clears the pending request.
        permissionRequestCode = requestCode;
        permissionRequestType = itemId;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent manageIntent = new Intent(
                                        Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                manageIntent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(manageIntent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                permissionRequestCode = -1;
                                permissionRequestType = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        permissionRequestCode = -1;
                        permissionRequestType = -1;
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 50 belongs to this class. If access was granted, the stored request
        // continues into the storage-permission step; otherwise it is dropped. The superclass
        // still sees every result.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (permissionRequestCode != -1 && permissionRequestType != -1) {
                    requestRingtonePermission(permissionRequestCode, permissionRequestType);
                }
            }
            else {
                permissionRequestCode = -1;
                permissionRequestType = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writing a sound needs WRITE_EXTERNAL_STORAGE. If the system asks for a rationale, a confirm
     * dialog comes first; otherwise the permission is requested directly, and the answer arrives
     * in onRequestPermissionsResult. With permission already held, the sound is set at once. For
     * example, group 2 on row 5 gives setAsSound(5, TYPE_NOTIFICATION), and the pending pair is
     * then cleared.
     */
    private void requestRingtonePermission(int requestCode, int itemId) {
        permissionRequestCode = requestCode;
        permissionRequestType = itemId;

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                switch (i) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audio409694.this,
                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        permissionRequestCode = -1;
                                        permissionRequestType = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                permissionRequestCode = -1;
                                permissionRequestType = -1;
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
            return;
        }
        switch (requestCode) {
            case 1:
                setAsSound(itemId, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAsSound(itemId, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAsSound(itemId, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        permissionRequestCode = -1;
        permissionRequestType = -1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // The request code picks the sound type and the stored permissionRequestType gives the
        // row. The pending pair is cleared whether or not the permission was granted.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(permissionRequestType, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(permissionRequestType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(permissionRequestType, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        permissionRequestCode = -1;
        permissionRequestType = -1;
    }

    private void setAsSound(int itemIndex, int type) {
        // Checks run in order: storage mounted, playlist present, valid index, not a live stream,
        // and a phone-capable device for ringtones. Each failure shows a toast. Only when all pass
        // is SetRingtoneService started with the item, the playlist folder and the RingtoneManager
        // type.
        if (isExternalStorageMounted()) {
            AudioItem audioItem;
            if (playlist != null) {
                audioItem = (playlist.isValidIndex(itemIndex))
                        ? playlist.getItem(itemIndex)
                        : null;
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        String soundTypeName = getSoundTypeName(type);
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, soundTypeName),
                                Toast.LENGTH_LONG).show();
                    }
                    else if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            String soundTypeName = getSoundTypeName(type);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    soundTypeName), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to load the saved playlist file no older than maxAgeMs. The answer comes
     * back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMs) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409694.PlaylistManager.action.LOAD", null, this,
                Audio409694_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409694_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
        startService(intent);
    }

    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409694.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio409694_PlaylistManager.class);

        // The manager is seeded with an empty playlist holding the id, source, modes and activity
        // class before it starts. It fills the tracks from the four resource arrays, saves the
        // result and broadcasts PLAYLIST_EXPANDED or an error.
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Audio409694/playlist_81";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleModeOrDefault();
        builder.repeatMode = getRepeatModeOrDefault();
        builder.activityClassName = getClass().getName();
        Audio409694_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio409694_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio409694_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio409694_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio409694_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409694_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);
        // Progress starts after the request is sent; it stops on PLAYLIST_EXPANDED,
        // ERROR_EXPANDING or onStop.
        toggleRefreshProgress();
    }

    private void savePlaylistToFile() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409694.PlaylistManager.action.SAVE", null, this,
                Audio409694_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409694_playlist.json");
        // The intent carries only the file name; the playlist itself goes through the manager's
        // static slot, set before the service starts.
        Audio409694_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        // The mode goes to the service, the playlist, the icon and the preference. The preference
        // is what later reads use. A null or empty message shows no toast.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);

        SharedPreferences prefs = getPreferences5();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        // Choosing SHUFFLE reshuffles this playlist at once.
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;

            // The service's playlist is shuffled only when its order differs from this one, or
            // there is no local playlist. When both hold the same instance, it is therefore not
            // shuffled twice.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE
                    && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIcon(shuffleMode);

        SharedPreferences prefs = getPreferences5();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        int color;
        ImageButton imageButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            // SEQUENTIAL shows the plain icon in the secondary colour, and SHUFFLE keeps the
            // drawable in the primary colour.
            switch (shuffleMode) {
                case SEQUENTIAL:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = secondaryIconColor;
                    break;

                case SHUFFLE:
                    color = primaryIconColor;
                    break;

                default:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(secondaryIconColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            imageButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        int color;
        ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            // OFF uses the plain icon in the secondary colour, ONE_TRACK the repeat-one icon, and
            // ALL_TRACKS the plain icon; the last filter applied to both is the primary colour.
            switch (repeatMode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = secondaryIconColor;
                    break;

                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = primaryIconColor;
                    break;

                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));

                    color = primaryIconColor;
                    break;

                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(secondaryIconColor, PorterDuff.Mode.SRC_IN);
                    return;
            }

            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    private void playTrack(int part) {
        // The playlist index moves even without a service. Playback starts only if the adapter has
        // an item at that position and a service reference exists.
        if (playlist != null) {
            playlist.setCurrentIndex(part);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) trackList.getAdapter();
        AudioItem item = (adapter != null) ? adapter.getItem(part) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 0;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", part);
            startService(intent);

            // Nulling the title view lets updateControls replace the title with the new track's
            // text.
            trackTitleView = null;
            // When the service is not bound yet, the same play intent is used to bind.
            // onServiceConnected then refreshes the controls instead of updateControls here.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            }
            else {
                updateControls();
            }
        }
    }

    private int displayRotation = -1;

    @Override
    public void onStart() {
        super.onStart();

        // The player type preference is read again on each start.
        playerType = PodcastPreferences.getPlayerType(this);

        // The player is bound once per start. The START intent only binds, so the service lives
        // with the binding unless something has started it.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            Intent intent =
                    new Intent("com.mivorio.dev468896.app500418.audio.action.START",
                            null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }

        if (!cacheBound) {
            Intent cache = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            // Started as well as bound, so downloads go on after onStop unbinds it.
            startService(cache);
            bindService(cache, cacheConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // Receivers go through LocalBroadcastManager, so only broadcasts sent inside this app
            // process reach them.
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev468896.app500418.Audio409694.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Audio409694.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Audio409694.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Audio409694.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Audio409694.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if(playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Brings the controls up to date with whatever service reference is currently held.
        updateControls();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saves an expandable playlist unless the manager is already saving or expanding it.
        if (playlistExpandable) {
            if (!Audio409694_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylistToFile();
            }
        }

        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheBound) {
            // The cache is released before unbinding, and the reference is dropped so later
            // actions use the intent fallback.
            AudioCacheService.release(this, audioCacheService);
            unbindService(cacheConnection);
            cacheBound = false;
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

        // Cached views are dropped so the next start looks them up again. This also stops
        // progressUpdater, which returns once seekBar is null.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
    }

    @Override
    public void onDestroy() {
        // An unfinished info fetch is cancelled so its callback does not post dialogs to a dead
        // screen.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (titleBlinker != null) {
            titleBlinker.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list position is saved on every pause, so onRestart and later refreshes can scroll
        // back.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return to an expandable playlist, the manager's last status picks the action.
        // EXPANDED re-runs the expand; SAVED reloads the file with a 24-hour limit.
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Audio409694_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending item is written only when a fetch is running. The scroll offset is read from
        // the live dialog only while it shows; otherwise onCreate restores 0.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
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
        outState.putBoolean("StartProgressWhenActionReady", refreshing);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onUserLeaveHint() {}

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being kept across a configuration change; onPause clears it
        // again.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder holds the service through a weak reference, so the result may be null;
            // the later checks guard against that.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            serviceBound = true;
            updateControls();
            isSeekBarDebug();
            if (audioService != null && isServicePlayingTrack() &&
                    audioService.getState() == AudioService.PlaybackState.Paused) {
                startTitleBlink();
            }
            if (playlist != null && audioService != null) {
                Playlist iPlaylist = audioService.getPlaylist();
                if (iPlaylist != null && iPlaylist.size() != 0) {
                    // the service already holds a copy of this playlist; adopt its instance
                    if (playlist.isSamePlaylist(iPlaylist)) {
                        playlist = iPlaylist;
                        audioService.playerType = 0;
                        audioService.setAutoPlay(isCacheEnabled());
                        isCacheEnabled();
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) trackList.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(iPlaylist);
                        }
                    }
                }
                else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setAutoPlay(isCacheEnabled());
                }
                isCacheEnabled();

                // A track from the launch intent wins over a pending start of track 0; each
                // request is consumed once.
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
            updateModeIndicators();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared; the audioService reference is kept until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheBound = true;
            // Merges the older shared cache data file into this screen's file, selects it, then
            // reconciles the list against it in the background.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Audio409694_cache.dat");
            refreshTask = new CacheSyncTask();
            refreshTask.execute();
            isCacheEnabled();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The snapshot belongs to the lost cache, so it is dropped with it.
            cacheBound = false;
            snapshot = null;
            isCacheEnabled();
        }
    };

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts about any other playlist are ignored.
            if (!isServicePlayingTrack())
                return;
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                // The state extra must name a PlaybackState constant, or valueOf throws.
                AudioService.PlaybackState newState = AudioService.PlaybackState.valueOf(state);
                switch (newState) {
                    // Preparing shows the new track's text and the pause button and resets
                    // progress. Playing refreshes every control. Paused starts the blink. Stopped
                    // resets progress and blanks the title unless it shows the "no track" text.
                    // Every state change ends with a row redraw.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;

                    case Playing:
                        isPlaybackTracked();
                        updateControls();
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);
                        startTitleBlink();
                        break;

                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopTitleBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }

                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // Moves the bar to the broadcast position, default 0, and updates the elapsed
                // label. This happens only while the seek bar exists.
                if (seekBar != null) {
                    int position =
                            intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);

                    setCurrentTime(FormatUtils.formatMilliseconds(position));
                    return;
                }
                isSeekBarDebug();
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                isNowPlayingTracked();
                String resultText =
                        intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the "no track" string. While stopped, a real title is blanked
                // instead of showing the old track.
                if (resultText == null || resultText.length() == 0) {
                    resultText = getString(R.string.no_track);
                }
                else if (audioService != null &&
                        audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        resultText = "";
                    }
                }
                setTrackTitle(resultText);
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // Errors replace the title line; a null message leaves it unchanged.
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Runs on the seek bar's thread every second while playing. It stops when the service
            // is gone, the bar has been dropped in onStop, or playback is no longer playing.
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    String timeText;
                    // -1 from getPosition means no position is known, and the label shows
                    // 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        timeText = FormatUtils.formatMilliseconds(position);
                    }
                    else {
                        seekBar.setProgress(position);
                        timeText = "0:00";
                    }
                    setCurrentTime(timeText);
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                    return;
                }
                isSeekBarDebug();
            }
        }
    };

    /**
     * Created with the activity, on the main thread, so posted runnables update dialogs and views
     * there.
     */
    private final Handler handler = new Handler();

    // Blinks the elapsed time while playback is paused
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each tick shows the label if it was hidden and hides it if shown; stopTitleBlink
            // leaves it visible.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(
                        titleBlinkVisible
                                ? View.VISIBLE
                                : View.INVISIBLE);
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });

    private void refreshTrackList() {
        if (trackList == null) {
            return;
        }
        // The adapter is created once with this activity as context and listener; later calls only
        // hand it the current playlist.
        if (trackList.getAdapter() == null) {
            trackList.setAdapter(new PlaylistAdapter2(this, this,
                    this, playlist, R.layout.audio_list_row_audio409694));
        }
        else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2)trackList.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Scroll returns to the row saved in preferences after each playlist change.
        restoreListPosition();

        if (playlist != null && audioService != null) {
            boolean playlistMatches;

            // Auto-play starts only when the service is stopped, or paused on another playlist, so
            // it does not interrupt this playlist's playback. The launch track is cleared even
            // when it was not played.
            if (autoPlayTrack >= 0) {
                playlistMatches = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !playlistMatches)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else if (autoPlayPending) {
                playlistMatches = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !playlistMatches)) {
                    playTrack(0);
                }
            }
            else {
                return;
            }
            autoPlayPending = false;
        }
    }

    // Brings the cache states of the playlist's items in line with the files and the player
    final class CacheSyncTask extends AsyncTask {
        /**
         * The screen that creates the task. doInBackground reads the activity's playlist and
         * service fields from the worker thread.
         */
        Audio409694 activity = Audio409694.this;

        /**
         * Each item's cache entry is checked against the disk. A downloaded entry whose file is
         * gone loses its flag, and a DOWNLOADED status without the flag is confirmed or reset to
         * NONE. Queued downloads restart when streaming is allowed. A PLAYING or STREAMING status
         * on a track not currently playing becomes STOPPED. The return value says whether anything
         * changed. For example, an entry marked downloaded whose file was removed gets
         * setDownloaded(false) and returns true.
         */
        @Override
        protected final Object doInBackground(Object[] objects) {
            Playlist currentPlaylist = activity.playlist;
            final AudioCacheService cache = activity.audioCacheService;
            boolean changed = false;
            if (currentPlaylist != null && cache != null) {
                boolean storageAvailable = StorageUtils.isStorageAvailable();
                boolean networkAvailable = StorageUtils.isStreamAllowed();

                final AudioService audioService = activity.audioService;
                if (audioService != null) {
                    // When the service holds another playlist, items are compared against
                    // AudioItem.empty() instead of its current item.
                    boolean playlistMatches = activity.playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem currentItem = (playlistMatches)
                            ? audioService.getCurrentItem()
                            : AudioItem.empty();
                    int numItems = activity.playlist.size();

                    // The loop ends early once the task is cancelled.
                    for (int i = 0; i < numItems && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean isCurrent = audioItem.isSameAs(currentItem);

                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                if (cacheItem.downloaded) {
                                    if (!(storageAvailable && activity.isCachedFileAvailable(cache, cacheItem.fileName))) {
                                        cache.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (storageAvailable && activity.isCachedFileAvailable(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    }
                                    else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }

                                CacheItem.CacheStatus status = cacheItem.status;
                                if (networkAvailable && status == CacheItem.CacheStatus.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        // queued download should restart
                                        cache.download(audioItem.uri, false);
                                    }
                                }
                                else if ((status == CacheItem.CacheStatus.PLAYING ||
                                        status == CacheItem.CacheStatus.STREAMING) && (!playlistMatches || !isCurrent)) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }

                            // The current track's status follows the player: STREAMING or PLAYING
                            // while playing, PAUSED while paused, unchanged otherwise.
                            if (playlistMatches && isCurrent) {
                                AudioCacheService service;
                                CacheItem.CacheStatus newStatus;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        service = cache;
                                        newStatus = CacheItem.CacheStatus.STREAMING;
                                    }
                                    else {
                                        service = cache;
                                        newStatus = CacheItem.CacheStatus.PLAYING;
                                    }
                                }
                                else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    service = cache;
                                    newStatus = CacheItem.CacheStatus.PAUSED;
                                }
                                service.setStatus(uri, newStatus);
                                changed = true;
                            }
                        }
                    }
                }
                else {
                    int numItems = activity.playlist.size();
                    for (int i = 0; i < numItems && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                if (cacheItem.downloaded) {
                                    if (storageAvailable && activity.isCachedFileAvailable(cache, cacheItem.fileName)) {
                                        continue;
                                    }
                                    cache.setDownloaded(uri, false);
                                }
                                else {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && activity.isCachedFileAvailable(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    }
                                    else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null) {
                AudioCacheService service = cache;
            }

            return changed;
        }

        @Override
        protected final void onPostExecute(Object o) {
            // The Boolean from doInBackground decides the redraw, so rows redraw only when some
            // entry changed and the task was not cancelled.
            Boolean updated = (Boolean) o;
            if (!isCancelled() && updated && activity.trackList != null) {
                RecyclerView.Adapter adapter = activity.trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {}
    }
}
