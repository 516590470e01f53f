/*
 * Shows a fixed list of tracks with playback, shuffle, repeat and seek controls, and plays them by
 * sending intents to a bound AudioService. onCreate either builds the list from resource arrays or
 * asks Audio409671_PlaylistManager to load or expand it. The manager's local broadcasts, caught by
 * PlaylistManagerReceiver, install the result and hand it to the player. onStart binds the audio
 * and cache services and registers the receivers, and onStop undoes all of it. Service callbacks,
 * broadcasts and a one-second poll keep the controls current, while CacheSyncTask reconciles cache
 * states and context menu actions cover track info, caching, sharing and ringtones.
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
import android.content.res.Resources;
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
 * The activity is its own click listener for the control buttons and its own item-click and
 * context-menu listener for PlaylistAdapter2. updateList therefore creates the adapter with this
 * activity passed in all three listener slots. It extends MivorioActivity, whose hooks
 * (applyColors, getActivityTitle, setContentLayout, loadAds and the others overridden below)
 * supply the theme colors, title, layout and banner for this screen.
 */
public class Audio409671 extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter2.ItemClickListener,
        PlaylistAdapter2.ContextMenuListener {
    // dialog ids
    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * Id of the indeterminate progress dialog. Its onPrepareDialog branch is what starts the
     * metadata fetch, so calling showDialog with this id is what begins the work. The dialog is
     * removed again once results or a failure arrive.
     */
    private static final int DIALOG_PROGRESS = 3;
    // request code for the write settings screen
    private static final int RC_PERMISSION_WRITE_SETTINGS = 50;
    // context menu groups
    private static final int MENU_ITEM_RINGTONE = 1;
    /**
     * Every context menu entry carries one of these values as its group id and the track's row
     * index as its item id. That is how onContextItemSelected learns both the action and the track
     * from a single MenuItem.
     */
    private static final int MENU_ITEM_NOTIFICATION = 2;
    /**
     * The ringtone, notification and alarm values double as request codes for
     * ActivityCompat.requestPermissions. This lets onRequestPermissionsResult map a grant straight
     * back to the matching RingtoneManager type without any extra state.
     */
    private static final int MENU_ITEM_ALARM = 3;
    private static final int MENU_ITEM_SHARE = 4;
    private static final int MENU_ITEM_DETAILS = 6;
    /**
     * These four cache values (11, 12, 13 and 19) are passed to AudioCacheService.addCacheActions
     * for remote, non-live tracks. That method decides which of them appear for a given item and
     * its current cache state.
     */
    private static final int MENU_ITEM_CACHE_AND_PLAY = 11;
    private static final int MENU_ITEM_CACHE = 12;
    private static final int MENU_ITEM_CANCEL_CACHE = 13;
    /**
     * Play, pause, stop and reset are handled in onContextItemSelected. Pause, stop and reset act
     * only when the chosen row is the current track of the list the service is playing, and other
     * rows are ignored.
     */
    private static final int MENU_ITEM_PLAY = 14;
    private static final int MENU_ITEM_PLAY_NOW = 15;
    private static final int MENU_ITEM_PAUSE = 16;
    private static final int MENU_ITEM_STOP = 17;
    private static final int MENU_ITEM_RESET = 18;
    private static final int MENU_ITEM_DELETE = 19;

    private static boolean sFlag = true;
    /**
     * Static, so one instance is shared by every instance of this activity. isAdEnabled asks it
     * with this activity and a fixed key.
     */
    private static MivorioActivity.AdHelper adChecker = new MivorioActivity.AdHelper();
    /**
     * Last background color handed to applyColors other than -1. It is applied to the music
     * controls panel.
     */
    private int backgroundColor;
    /**
     * Copy of the text last given to setTrackTitle, kept even when the title view is missing. It
     * is saved with the instance state and compared with the no_track string to decide whether a
     * title may be replaced or cleared.
     */
    private String statusText;
    /**
     * Set from the binder in onServiceConnected and set to null only in onDestroy. It therefore
     * still refers to the service between onStop unbinding and the next connection, and most
     * callers test only this field for null before using it.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheServiceBound;
    /**
     * Bound cache service, cleared in onStop. Context menu cache actions call it directly when
     * present and otherwise start AudioCacheService with an intent carrying the same request.
     */
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * A new task is made on every cache service connection and cancelled in onStop. The cancel
     * also ends its item loop early.
     */
    private CacheSyncTask syncTask;
    // state retained across configuration changes
    View trackInfoView;
    /**
     * Vertical scroll offset of the track info dialog. onSaveInstanceState reads it from the live
     * dialog, and onPrepareDialog reapplies it after layout.
     */
    int trackInfoScrollY;
    /**
     * The title, album, artist, year, statistics and description fields feed the track info
     * dialog. They are filled before showDialog and read in onPrepareDialog, and each is saved and
     * restored with the instance state so a recreated activity can show the same dialog again.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose information the progress dialog is fetching; non-null means a fetch is still
     * owed. It is saved as a Parcelable so a recreated activity can restart the fetch when the
     * framework reshows the progress dialog.
     */
    AudioItem pendingItem;
    /**
     * The fetch in progress. The result listeners show nothing unless this field is still non-null
     * and its task is not cancelled, so cancelling the progress dialog or destroying the activity
     * suppresses late results.
     */
    TrackInfoTask metadataTask;
    /**
     * Uri of the last live stream whose statistics download reported an error. hasNewBadHtml
     * compares against it so the same stream is not queried again. It is also saved and restored
     * with the instance state.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource track list must be expanded by the playlist manager instead of being
     * built in onCreate. It decides whether the list is loaded from its JSON file, saved in onStop
     * and refreshed in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Asks for track 0 to be started once both the service and the list are available. It is
     * cleared after each attempt so the start happens at most once.
     */
    private boolean playFirstPending;
    private boolean configChanging;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh action from the options menu. It is null before the menu is created and when the
     * refresh item was removed; in that case showRefreshProgress only records the request in
     * refreshing.
     */
    private MenuItem refreshMenuItem;
    /**
     * Whether refresh progress is wanted, possibly before the menu exists. onCreateOptionsMenu
     * reads it to expand the action once the item is available, and it survives recreation through
     * the saved state.
     */
    private boolean refreshing;
    /**
     * Keeps the refresh action in the options menu. It is true only for an expandable playlist,
     * and is set in onCreate or restored from saved state.
     */
    private boolean needRefresh;
    boolean showingTrackInfo;
    /**
     * List shown by the adapter. It may be replaced by the service's own instance in
     * onServiceConnected, or by the list the playlist manager loaded or expanded.
     */
    private Playlist playlist;
    private CacheSnapshot cacheListener;
    // UI
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Index passed to ActivityUtils.getActivityTitle to build the share text used when no track
     * can be described.
     */
    int currentIndex = -1;
    // Permissions
    private int pendingPermissionType = -1;
    /**
     * With pendingPermissionType, remembers the sound type and track index while the permission
     * dialogs and the write settings screen are open. A value of -1 in both means nothing is
     * pending, and each outcome, granted, denied or cancelled, resets them.
     */
    private int pendingTrackIndex = -1;
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * Reused by showToast so that quick successive messages replace the one on screen instead of
     * queueing behind it.
     */
    private Toast toast = null;
    /**
     * Both colors start at the same fixed ARGB value and are replaced by applyThemeColors. Shuffle
     * and repeat icons are tinted with activeColor when the mode is on and with inactiveColor when
     * it is off.
     */
    private int activeColor = 0xDfffffff;
    private int inactiveColor = 0xDfffffff;
    // Service
    private boolean serviceBound = false;
    /**
     * Set just before bindService and cleared in onStop. It stops onStart from binding a second
     * time while a connection is still on its way.
     */
    private boolean bindRequested = false;
    // Menu settings
    private boolean ringtoneMenuEnabled = true;
    /**
     * All the menu flags start true here. They gate which context menu entries are added, which
     * actions onContextItemSelected performs and whether share appears in the options menu.
     */
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareButtonEnabled = true;
    private boolean blinkOn = false; // blink timer phase
    /**
     * A Handler built without a Looper argument uses the constructing thread's Looper, which for
     * an activity field is the UI thread. Runnables that task callbacks post to it therefore touch
     * views safely on that thread.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Row index from the launching intent's AutoPlayTrack extra. It is played once both the
     * service and the list are ready, and then reset to -1 so it runs only once.
     */
    private int autoPlayTrack = -1;
    /**
     * getEventKey lowercases this value and appends _event, which yields audio_event.
     */
    private final static String eventTypeIdentifier = "Audio";

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        // Runs when the audio service binding completes. It takes the service out of the binder
        // and refreshes the controls, restarting the pause blink if needed. It then decides which
        // playlist instance both sides share and starts any track requested at launch.
        @Override
        public final void onServiceConnected(ComponentName arg0, IBinder binder) {
            // convert the binder to a service instance object
            WeakBinder binderBridge = (WeakBinder) binder;
            // The binder is cast to WeakBinder and the service is read from its reference. The
            // checks below allow for that reference yielding null.
            audioService = (AudioService) binderBridge.reference.get();
            serviceBound = true;

            refreshPlaybackUi();
            if (audioService != null) {
                // A service already paused on this list resumes the blinking time display that
                // Paused broadcasts normally start.
                if (isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkHelper != null) {
                        blinkHelper.start();
                    }
                }
            }

            if (playlist != null && audioService != null) {
                // use the service playlist if it is the same as this activity's playlist
                Playlist serviceList = audioService.getPlaylist();

                // If the service already holds a non-empty list that isSamePlaylist accepts, the
                // activity adopts that instance so both share one current index and state. A
                // non-empty service list that does not match is left alone. An empty or missing
                // one is replaced with this activity's list.
                if (serviceList != null && serviceList.size() != 0) {
                    if (playlist.isSamePlaylist(serviceList)) {
                        playlist = serviceList;
                        // Whenever the activity takes over the player it sets playerType to 0 and
                        // turns auto play off. The same pair recurs in every place that hands the
                        // service a list.
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(serviceList);
                        }
                    }
                } else {
                    // set service to local playlist
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                }

                // A track requested by the launching intent takes precedence over
                // playFirstPending. Both requests are cleared here so neither runs again when the
                // service reconnects.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    playFirstPending = false;
                } else if (playFirstPending) {
                    playTrackAt(0);
                    playFirstPending = false;
                }
            }

            // set default shuffle and repeat mode display
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Only the bound flag is cleared here. audioService keeps its last value, so code that
            // tests only that field still sees the old reference.
            serviceBound = false;
        }
    };
    /**
     * On connection it calls mergeAndDelete with one cache file name and setCurrentFile with this
     * activity's own file name. Only then does it start a CacheSyncTask, which reads cacheService
     * from this activity and needs it already set.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName arg0, IBinder binder) {
            WeakBinder binderBridge = (WeakBinder) binder;
            cacheService = (AudioCacheService) binderBridge.reference.get();
            cacheServiceBound = true;
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Audio409671_cache.dat");
            // A fresh task is created for each connection because an AsyncTask instance can be
            // executed only once.
            syncTask = new CacheSyncTask();
            syncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            cacheServiceBound = false;
            cacheListener = null;
        }
    };
    // blinks the current time while paused
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
        // Each tick flips the current time view between visible and invisible, so two ticks make
        // one full blink. resetBlink stops the timer and forces the view back to visible.
        @Override
        public final void run() {
            if (timeCurrentView != null) {
                if (blinkOn) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                blinkOn = !blinkOn;
            }
        }
    });
    /**
     * Reads the service position into the seek bar and time text. While the service reports
     * playing, it reposts itself one second later, so it stops on its own once playback pauses or
     * stops. It also returns early once the service or the seek bar is gone.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            String formattedTime;

            if (audioService == null) {
                return;
            }

            if (seekBar == null) {
                return;
            }

            // getPosition returns -1 when no position is available. The time label then reads
            // 0:00.
            int milliseconds = audioService.getPosition();

            if (milliseconds != -1) {
                seekBar.setProgress(milliseconds);
                formattedTime = FormatUtils.formatMilliseconds(milliseconds);
            } else {
                seekBar.setProgress(milliseconds);
                formattedTime = "0:00";
            }
            setTimeCurrentText(formattedTime);

            boolean isPlaying = audioService.isPlaying();
            // postDelayed on a view runs the runnable on the UI thread, which is needed because
            // the runnable updates views.
            if (isPlaying) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    /**
     * background for music panel (set by main theme)
     */
    @Override
    protected final void applyColors(int aColor, int interactiveControlsColor) {
        // An aColor of -1 means no panel color was supplied, and the panel keeps its current
        // background. The controls color is applied in either case; -1 there makes
        // applyThemeColors take it from the toolbar theme instead.
        if (aColor != -1) {
            backgroundColor = aColor;
            LinearLayout musicControlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControlsLayout != null) {
                musicControlsLayout.setBackgroundColor(backgroundColor);
            }
        }
        applyThemeColors(interactiveControlsColor);
    }
    @Override
    protected final boolean isHomeActivity() {
        return false;
    }
    @Override
    protected final boolean isAdEnabled() {
        return adChecker.isEnabled(this, "none");
    }
    /**
     * @return - the title of this activity
     */
    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Audio409671_activity_title);
    }
    /**
     * @return - list of the activity class names, by index
     */
    @Override
    public final String[] getActivityClasses() {
        // Class names come from the shared string array resource, in index order.
        Resources resources = this.getResources();

        return resources.getStringArray(R.array.activity_000_classes);
    }
    /**
     * @return - type name of this activity
     */
    @Override
    protected final String getActivityType() {
        return "Audio";
    }
    /**
     * Sets the activity layout.
     */
    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }
    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }
    /**
     * A list item was clicked. Play the selected track.
     * @param index - the index of the item that was clicked.
     */
    @Override
    public final void onItemClick(int index) {
        // Negative indices are ignored. playTrackAt starts the track at that list position.
        if (index < 0) {
            return;
        }
        playTrackAt(index);

        getEventKey();
        getString(R.string.Audio409671_activity_title);
    }
    /**
     * Set up the context menu for a list item.
     * @param menu - context menu to populate
     * @param index - index of the item in the list
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index) {
        // Menu entries are added only for an index that the playlist accepts as valid. The header
        // is the track title, or a generic title when the item is null, and the track info entry
        // appears only for a non-null item. Each entry uses the action as its group and the row as
        // its item id.
        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                AudioItem item = playlist.getItem(index);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    menu.add(MENU_ITEM_DETAILS, index, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // The ringtone entry also requires telephony. isPhoneCapable counts a missing
                // TelephonyManager as capable.
                if (ringtoneMenuEnabled && isPhoneCapable()) {
                    menu.add(MENU_ITEM_RINGTONE, index, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationMenuEnabled) {
                    menu.add(MENU_ITEM_NOTIFICATION, index, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmMenuEnabled) {
                    menu.add(MENU_ITEM_ALARM, index, 0, R.string.audio_context_menu_alarm_sound);
                }
                // Cache actions (handled in onContextItemSelected) for remote tracks that are not
                // live streams.
                if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                    AudioCacheService.addCacheActions(menu, index, item, cacheService, MENU_ITEM_CACHE_AND_PLAY, MENU_ITEM_CACHE, MENU_ITEM_CANCEL_CACHE, MENU_ITEM_DELETE);
                }
                if (shareMenuEnabled) {
                    menu.add(MENU_ITEM_SHARE, index, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }
    /**
     * Returns true unless TelephonyManager exists and reports PHONE_TYPE_NONE. A null system
     * service therefore yields true.
     */
    private boolean isPhoneCapable() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    /**
     * Only the MEDIA_MOUNTED state counts as available. Read-only mounts and every other state are
     * treated as no external storage.
     */
    private static boolean isExternalStorageMounted() {
        String storageStatus = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(storageStatus);
    }
    /**
     * If the menu item does not exist yet, this sets refreshing so onCreateOptionsMenu can expand
     * the item later. If the item exists, its action view is expanded now and refreshing becomes
     * false.
     */
    private void showRefreshProgress() {
        refreshing = refreshMenuItem == null;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }
    /**
     * Collapses the refresh action if present and drops any remembered request, so a menu created
     * later does not show progress.
     */
    private void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshing = false;
    }
    /**
     * Looks up the seek bar on every call because onStop clears it. With no service, or with the
     * service playing another list, the controls are reset to idle and the rows are rebound.
     * Otherwise the range, position, total time and title are read from the service, the drag
     * listener is attached and polling starts if the service is playing.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService == null || !isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseVisibility(false);
                setTimeCurrentText("0:00");
                setTimeTotalText("0:00");
                setTrackTitle(getString(R.string.no_track));
                resetBlink();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                int milliseconds;
                String formattedTime;
                seekBar.setEnabled(true);

                // Until the player is prepared the duration is unknown. In that case the bar is
                // only set to zero and its maximum is left unchanged.
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is taken from the service only when no title view is cached, no
                    // title is known or the placeholder is shown. playTrackAt clears the cached
                    // view for exactly this reason, so a new track's text replaces the old one.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    milliseconds = audioService.getPosition();
                    if (milliseconds != -1) {
                        seekBar.setProgress(milliseconds);
                        formattedTime = FormatUtils.formatMilliseconds(milliseconds);
                    } else {
                        seekBar.setProgress(0);
                        formattedTime = "0:00";
                    }
                    setTimeCurrentText(formattedTime);

                    milliseconds = audioService.getDuration();
                    if (milliseconds != -1) {
                        formattedTime = FormatUtils.formatMilliseconds(milliseconds);
                    } else {
                        formattedTime = "0:00";
                    }
                    setTimeTotalText(formattedTime);

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // The listener is attached again on every refresh. Seeking is sent to the service
                // only for user drags, and only while this list is the one playing, which is
                // checked again at drag time; the time label follows the drag either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                        // nothing to do yet
                    }
                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                        // nothing to do yet
                    }
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }

                            setTimeCurrentText(FormatUtils.formatMilliseconds(progress));
                        }
                    }
                });

                updatePlayPauseVisibility(audioService.isPlaying());
            }
        }
    }
    /**
     * Hands the list to the manager through its static setCurrentPlaylist before starting the SAVE
     * action with this activity's file name, so the list is in place when the service starts.
     */
    private void savePlaylistToFile() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409671.PlaylistManager.action.SAVE", null, this, Audio409671_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409671_playlist.json");
        Audio409671_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    /**
     * Does nothing when the blink timer or the time view is missing. Otherwise it leaves the time
     * view visible so a stop never leaves it hidden mid-blink.
     */
    private void resetBlink() {
        if (blinkHelper != null && timeCurrentView != null) {
            blinkHelper.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Builds the share text title (artist, album, year), keeping only the non-empty parts in that
     * order. The uri is appended when the item allows sharing it. For title Song, artist Band,
     * year 1999 and no album, the text is Song (Band, 1999). With no title only the uri is used,
     * and the result always goes through the listening_to format string.
     */
    private String describeTrack(AudioItem audioItem) {
        String itemDescription = "";
        boolean hasTitle = false;
        boolean hasAlbum = false;
        boolean hasArtist = false;
        boolean hasYear = false;

        if (audioItem != null) {
            if (audioItem.title != null && audioItem.title.length() > 0) {
                hasTitle = true;
            }

            String artist = audioItem.artist;
            String album = audioItem.album;
            String year = audioItem.year;
            if (album != null && album.length() > 0) {
                hasAlbum = true;
            }
            if (artist != null && artist.length() > 0) {
                hasArtist = true;
            }
            if (year != null && year.length() > 0) {
                hasYear = true;
            }

            if (hasTitle) {
                itemDescription = audioItem.title;

                // add extended title info
                if (hasAlbum || hasArtist || hasYear) {
                    itemDescription += " (";
                    if (hasArtist) {
                        itemDescription += artist;
                        if (hasAlbum) {
                            itemDescription += ", " + album;
                        }
                        if (hasYear) {
                            itemDescription += ", " + year;
                        }
                    } else if (hasAlbum) {
                        itemDescription += album;
                        if (hasYear) {
                            itemDescription += ", " + year;
                        }
                    } else if (hasYear) {
                        itemDescription += year;
                    }
                    itemDescription += ")";
                }
                if (audioItem.shouldShareUrl()) {
                    if (itemDescription.length() > 0) {
                        itemDescription += " ";
                    }
                    itemDescription += audioItem.uri;
                }
            } else if (audioItem.uri != null && audioItem.uri.length() > 0) {
                itemDescription += audioItem.uri;
            }
        }

        return getString(R.string.listening_to, itemDescription);
    }
    /**
     * load playlist from its saved file
     * @param maxAgeMillis -- max milliseconds playlist may be cached
     */
    private void loadPlaylistFile(long maxAgeMillis) {
        // The age limit comes from the caller. onCreate and onRestart pass one day, 86400000 ms,
        // which is 24 × 60 × 60 × 1000, and onCreate passes 0 while a track info dialog is being
        // restored.
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409671.PlaylistManager.action.LOAD", null, this, Audio409671_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409671_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    /**
     * fill the track info dialog fields from the item and its stream statistics
     */
    private void fillTrackInfo(AudioItem audioItem, DownloadResult downloadResult) {
        // A real download result puts the stream's current song under the item title, after one
        // blank line. For title Radio and song Tune the title becomes Radio, a blank line, then
        // Tune. The statistics text lists status, current and unique listeners, peak, max and
        // bitrate, one per line. Artist, album and year are blanked, so onPrepareDialog hides
        // those sections for streams.
        String shoutcastInfo;

        if (downloadResult != null && downloadResult != DownloadResult.empty()) {
            // received response from stream host
            String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = downloadResult.getSongTitle().length() > 0
                    ? audioItem.title + lineSeparator + lineSeparator + downloadResult.getSongTitle()
                    : audioItem.title;
            // A non-zero online value is shown as online and zero as offline. Each statistic goes
            // on its own line.
            shoutcastInfo = getString(downloadResult.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) +
                    lineSeparator +
                    getString(R.string.metadata_current_listeners, downloadResult.currentListeners, downloadResult.uniqueListeners) + lineSeparator +
                    getString(R.string.metadata_peak_listeners, downloadResult.peakListeners) + lineSeparator +
                    getString(R.string.metadata_max_listeners, downloadResult.maxListeners) + lineSeparator +
                    getString(R.string.metadata_bitrate, downloadResult.bitrate);
        } else {
            trackInfoTitle = audioItem.title;
            shoutcastInfo = "";
        }
        trackInfoShoutcast = shoutcastInfo;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.description;
    }
    /**
     * Clears the fetch bookkeeping at once, so a later save does not restart the fetch. On the UI
     * thread it then closes the progress dialog, fills the fields, resets the scroll and opens the
     * info dialog.
     */
    private void showTrackInfo(final AudioItem audioItem, final DownloadResult downloadResult) {
        metadataTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_PROGRESS); // hide progress dialog
                    fillTrackInfo(audioItem, downloadResult);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    hasNewBadHtml(audioItem.uri);
                }
            });
        }
    }
    /**
     * SEQUENTIAL sets the shuffle icon and tints it inactive, and SHUFFLE tints whatever drawable
     * is already set with the active color. Any other mode is drawn inactive and returns early.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);

        if (shuffleButton != null) {
            int color;

            switch (mode) {
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = inactiveColor;
                    break;

                case SHUFFLE:
                    color = activeColor;
                    break;

                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            shuffleButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
    /**
     * Applies the mode to the activity's list and then, separately, to the service's list, because
     * the two can be different objects. It then updates the icon, stores the mode name under
     * PLAYLIST_MODE and shows the message only when it is non-empty.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;

            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;

            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // do not shuffle again if the service playlist already has this playlist's order
                if (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(shuffleMode);
        SharedPreferences sharedPreferences = getAudioPreferences();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so the stored mode is in place before the next
                // getShuffleMode call reads it back.
                editor.commit();
            }
        }
        if (message != null) {
            if (message.length() > 0) {
                showToast(message);
            }
        }
    }
    /**
     * update the repeat mode indicator
     * @param repeatMode - mode to display
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        // OFF shows the plain icon tinted inactive, ONE_TRACK shows the single-track icon tinted
        // active, and ALL_TRACKS shows the plain icon tinted active. The final setColorFilter call
        // replaces the colorPrimary filter set just before it.
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);

        if (repeatIcon != null) {
            int color;

            switch (repeatMode) {
                case OFF:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = inactiveColor;
                    break;

                case ONE_TRACK:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = activeColor;
                    break;

                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = activeColor;
                    break;

                default:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            repeatIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
    /**
     * set the repeat mode for the playlist and the player
     * @param repeatMode - repeat mode for list
     * @param message - message to display to user
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        // The service receives the mode through its own setRepeatMode, while the activity's list
        // field is set directly. The icon, the REPEAT_MODE preference and the optional toast
        // follow, in the same way as for shuffle.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences sharedPreferences = getAudioPreferences();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null) {
            if (message.length() > 0) {
                showToast(message);
            }
        }
    }
    /**
     * Null or empty messages are dropped. The single toast is created once with empty text and
     * then given each new message before being shown.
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
    private static String getEventKey() {
        return eventTypeIdentifier.toLowerCase() + "_event";
    }
    /**
     * Both buttons report to the same listener, which tells them apart by the whichButton value.
     * Back or a touch outside the dialog goes to the cancel listener instead.
     */
    private void showConfirmDialog(String message, final DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }
    /**
     * Updates the visibility of the play/pause buttons depending on the state
     * @param playButtonIsVisible - if true and the current playlist is playing, show the pause button instead of the play button
     */
    private void updatePlayPauseVisibility(boolean playButtonIsVisible) {
        // Passing true hides the play button and shows pause, but only while the service holds
        // this activity's list. Any other case shows play and hides pause, so controls never
        // suggest another list's playback belongs here.
        playButtonIsVisible = playButtonIsVisible && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playButtonIsVisible) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playButtonIsVisible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    /**
     * set colors based on theme recommendations
     */
    private void applyThemeColors(int activeColor) {
        // An activeColor of -1 means none was supplied, so the active color comes from the toolbar
        // theme's text color when the theme defines one, else it stays as before. The inactive
        // color is the toolbar theme's secondary color for that active color, or equals it without
        // a toolbar theme. Buttons and texts get the active color, while shuffle and repeat start
        // inactive.
        ImageView playButton;
        ImageView pauseButton;
        TextView trackTitleView;
        TextView timeCurrentView;
        ImageView prevButton;
        ImageView nextButton;
        ImageView shuffleButton;
        ImageView repeatButton;
        TextView timeTotalView;

        if (activeColor == -1) {
            int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                // take the active color from the toolbar theme
                this.activeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            }
        } else {
            // use active color received from global theme
            this.activeColor = activeColor;
        }

        this.inactiveColor = this.activeColor;
        int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            this.inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), this.activeColor);
        }

        playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }

        pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }

        trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setTextColor(this.activeColor);
        }
        timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null) {
            timeCurrentView.setTextColor(this.activeColor);
        }

        prevButton = (ImageView) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }
        nextButton = (ImageView) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }

        shuffleButton = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        timeTotalView = (TextView) findViewById(R.id.time_total);
        if (timeTotalView != null) {
            timeTotalView.setTextColor(this.activeColor);
        }
    }
    /**
     * set the track title
     * @param title - title to set
     */
    private void setTrackTitle(String title) {
        // The text is recorded in statusText even when no view is found, so later checks against
        // the no_track string still see it.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    /**
     * Looks the view up on first use and keeps it. A missing view makes the call a no-op.
     */
    private void setTimeCurrentText(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }
    private void setTimeTotalText(String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }
    /**
     * Mode settings live in a preferences file opened by name, unlike the list position, which
     * uses this activity's own getPreferences file.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", Context.MODE_PRIVATE);
    }
    /**
     * The stored value defaults to OFF when never written. The playlist and service fallbacks are
     * therefore consulted only when no preferences object is returned.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();

        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();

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
     * valueOf throws IllegalArgumentException if the stored name matches no RepeatMode constant.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences sharedPreferences = getAudioPreferences();

        return sharedPreferences != null
                ? Playlist.RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
                : null;
    }
    /**
     * valueOf throws IllegalArgumentException if the stored name matches no ShuffleMode constant;
     * a missing key yields SEQUENTIAL.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences sharedPreferences = getAudioPreferences();

        return sharedPreferences != null
                ? Playlist.ShuffleMode.valueOf(sharedPreferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()))
                : null;
    }
    /**
     * Scrolls to the row saved by saveListState, or to row 0 when nothing was saved.
     */
    private void restoreListPosition() {
        int firstVisibleItem = 0;
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            firstVisibleItem = prefs.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(firstVisibleItem);
            }
        }
    }
    /**
     * findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, and that is
     * stored as 0. The playlist state name and current index are written in the same commit.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleItem == -1) {
                firstVisibleItem = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor e = prefs.edit();
                if (e != null) {
                    e.putInt("listIndex", firstVisibleItem);
                    if (playlist != null) {
                        e.putString("playerState", playlist.state.name());
                        e.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    e.commit();
                }
            }
        }
    }
    /**
     * True only with a known service and a local list that isSamePlaylist accepts against the
     * service's list. Most UI updates and all broadcast handling depend on it.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }
    /**
     * Needs a service, a non-empty file name and an existing file at the path the service gives
     * for that name. Any missing piece yields false.
     */
    private boolean isCachedFilePresent(AudioCacheService service, String fileName) {
        return service != null && fileName != null && fileName.length() > 0
                && new File(service.getFilePath(fileName)).exists();
    }
    /**
     * Copy the service's playing position into the given playlist and hand it to the service
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Both callers assign the playlist field before calling, so playlist and newPlaylist are
        // the same object here. When the service list matches it, only the state is copied. When
        // the service plays another, unrelated list, the method returns without touching the
        // service. Otherwise the playing position is carried over and the list is installed in the
        // service.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.matches((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // An index of -1, or a row there that is not the playing item, means positions
                    // differ between the lists. Example: the service is at row 3 playing X, and
                    // the new list holds X at row 5; indexOf then finds 5.
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem nowPlayingItem = audioService.getCurrentItem();

                        if (nowPlayingItem != null) {
                            // try full match first, then match by uri
                            index = newPlaylist.indexOf(nowPlayingItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(nowPlayingItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes the service's playback state so both report the same state
                // after the swap.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 0;
        }
    }
    /**
     * Start playing the track with the specified index
     * @param index - index of track in list item adapter to play
     */
    private void playTrackAt(int index) {
        // Moves the current index first, so the service receives a list already pointing at the
        // track, then sends the play action with TRACK_INDEX. Nothing happens when the adapter has
        // no item at that index or the service is unknown. When not bound, the same intent is also
        // used to bind again.
        AudioItem item;

        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            item = adapter.getItem(index);
        } else {
            item = null;
        }

        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 0;
                audioService.setAutoPlay(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);

                startService(intent);
                // Clearing the cached view makes refreshPlaybackUi treat the title as unset and
                // take the new track's text from the service.
                trackTitleView = null;
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackUi(); // show new status
                }
            }
        }
    }
    /**
     * Get a label for a ringtone type in the current language
     * @param type - ringtone type, defined by RingtoneManager
     * @return -- localized label for this ringtone type
     */
    private String getTypeLabel(int type) {
        // Throws IllegalArgumentException for any value other than the three RingtoneManager
        // types. setTrackAs is called only with those three.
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }
    //region Events
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Share is kept as an always-visible action when enabled and removed otherwise. Refresh is
        // kept only when needRefresh is set, and a refresh requested before the menu existed shows
        // its progress now.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareButtonEnabled) {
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
        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshing) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(menuInflater, menu);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu opens, so the checked submenu entries follow mode changes made
        // with the indicator buttons. Any shuffle mode other than SEQUENTIAL checks on, and any
        // repeat mode not listed checks off.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int checkedId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * Handle option menu item clicks.
     * @param item The option item that was clicked.
     * @return Return false to allow normal menu processing to proceed.
     *         True to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The shuffle entries leave isHandled false, so they also reach the superclass. The repeat
        // entries are consumed only when a playlist exists.
        int itemId = item.getItemId();
        boolean isHandled = false;
        Intent intent = null;

        switch (itemId) {
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    isHandled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    isHandled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    isHandled = true;
                }
                break;

            // Always shows the no_current_track message.
            case R.id.goto_current_track:
                isHandled = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                isHandled = true;
                break;
            // Saves the scroll position, then restarts expansion. The refresh progress stays until
            // a PLAYLIST_EXPANDED broadcast or an ERROR_EXPANDING status hides it.
            case R.id.refresh: {
                isHandled = true;
                saveListState();

                startPlaylistExpand();
                getEventKey();
                getString(R.string.Audio409671_activity_title);
                break;
            }
            // Prefers the service's now-playing text when its player is prepared, skipping the
            // no_track placeholder, and appends the item's uri if sharing it is allowed. Without a
            // prepared player it describes the list's current row. With nothing found it shares
            // the activity title.
            case R.id.share:

                String trackInfo = "";
                AudioItem current;

                if (audioService != null && audioService.isPrepared()) {
                    String title;
                    AudioItem nowPlaying;

                    title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0) {
                        if (!title.equals(getString(R.string.no_track))) {
                            trackInfo = getString(R.string.listening_to, title);
                        }
                    }

                    // append the stream URL if it can be shared
                    nowPlaying = audioService.getCurrentItem();
                    if (nowPlaying != null) {
                        if (nowPlaying.shouldShareUrl()) {
                            if (trackInfo.length() > 0) {
                                trackInfo += " ";
                            }
                            trackInfo += nowPlaying.uri;
                        }
                    }
                } else {
                    if (playlist != null) {
                        int index = playlist.getCurrentIndex();
                        if (index != -1) {
                            current = playlist.getCurrentItem();
                            trackInfo = describeTrack(current);
                        }
                    }
                }

                if (trackInfo.length() == 0) {
                    trackInfo = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, currentIndex));
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, trackInfo);

                startActivity(intent);

                isHandled = true;
                break;
        }
        return isHandled || super.onOptionsItemSelected(item);
    }
    /**
     * When an item in the context menu is chosen, handle it here.
     * @param item - the item that was chosen
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AudioItem audioItem;

        // The item id is the row index set when the menu was built. An id of -1 is passed on to
        // the superclass untouched. Every group handled below returns true even when its guard
        // conditions stop the action.
        int from = item.getItemId();

        if (from == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            // Only records the item and opens the progress dialog. onPrepareDialog starts the
            // actual fetch.
            case MENU_ITEM_DETAILS:
                if (playlist != null) {
                    audioItem = playlist.getItem(from);
                    if (audioItem != null) {
                        pendingItem = audioItem;
                        showDialog(DIALOG_PROGRESS);
                    }
                }
                break;
            // The write settings grant is obtained first and storage permission second.
            // requestWriteSettingsPermission returns to requestStoragePermission through
            // onActivityResult.
            case MENU_ITEM_RINGTONE:
                if (ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(MENU_ITEM_RINGTONE, from);
                    } else {
                        requestWriteSettingsPermission(MENU_ITEM_RINGTONE, from);
                    }
                }
                break;
            case MENU_ITEM_NOTIFICATION:
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(MENU_ITEM_NOTIFICATION, from);
                    } else {
                        requestWriteSettingsPermission(MENU_ITEM_NOTIFICATION, from);
                    }
                }
                break;
            case MENU_ITEM_ALARM:
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(MENU_ITEM_ALARM, from);
                    } else {
                        requestWriteSettingsPermission(MENU_ITEM_ALARM, from);
                    }
                }
                break;
            // Shares the chosen row's description as plain text, or shows an error toast when the
            // list or the item is missing.
            case MENU_ITEM_SHARE:
                if (shareMenuEnabled) {
                    String trackInfo;
                    Intent intent = null;

                    if (playlist != null) {
                        audioItem = playlist.getItem(from);
                        if (audioItem != null) {
                            trackInfo = describeTrack(audioItem);
                            if (trackInfo.length() == 0) {
                                trackInfo = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, currentIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, trackInfo);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // Builds a play intent for AudioService carrying the row, player type 0, playlist id,
            // manager prefix and title, plus a pending intent that reloads the saved list. Both
            // pending intents take separate RequestCodes.next values, since PendingIntents with
            // the same intent and request code would be treated as one. The play intent goes to
            // the cache service, directly or inside a DOWNLOAD intent, as the autoplay intent.
            case MENU_ITEM_CACHE_AND_PLAY:
                if (playlist != null) {
                    audioItem = playlist.getItem(from);
                    int requestCode;

                    if (audioItem != null) {
                        if (audioItem.isRemote()) {
                            if (!audioItem.type.isLiveStream()) {
                                requestCode = RequestCodes.next();

                                Playlist playlist = this.playlist;
                                String title = audioItem.title;
                                Intent audioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this, AudioService.class);
                                audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", from);
                                audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                                if (playlist != null) {
                                    audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
                                }
                                audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Audio409671_PlaylistManager.getActionPrefix());
                                if (title != null && !title.isEmpty()) {
                                    audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
                                }
                                Intent loadIntent = Audio409671_PlaylistManager.createLoadIntent(this, "Audio409671_playlist.json");
                                PendingIntent refreshPendingIntent =
                                        PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0);
                                audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", refreshPendingIntent);

                                PendingIntent pending = PendingIntent.getService(this, requestCode, audioIntent, 0);

                                if (pending != null) {
                                    // download, cache then play
                                    if (cacheService != null) {
                                        cacheService.download(audioItem.uri, false, true, pending);
                                    } else {
                                        Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                        cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                        cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pending);
                                        startService(cacheIntent);
                                    }
                                    getEventKey();
                                    getString(R.string.Audio409671_activity_title);
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
                break;
            // Without a bound service, the download is requested by starting AudioCacheService
            // with AUTOPLAY false. Otherwise the bound service is called directly.
            case MENU_ITEM_CACHE:
                if (playlist != null) {
                    audioItem = playlist.getItem(from);

                    if (audioItem != null) {

                        if (audioItem.isRemote()) {
                            if (!audioItem.type.isLiveStream()) {
                                Intent cacheIntent;

                                if (cacheService == null) {
                                    cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                    cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                    startService(cacheIntent);
                                } else {
                                    cacheService.download(audioItem.uri, false);
                                }
                            }
                        }
                    }
                }
                break;
            case MENU_ITEM_CANCEL_CACHE:
                // Needs the bound cache service; unlike caching and deleting, there is no intent
                // fallback.
                if (playlist != null && cacheService != null) {
                    audioItem = playlist.getItem(from);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case MENU_ITEM_PLAY:
            case MENU_ITEM_PLAY_NOW:
                playTrackAt(from);
                getEventKey();
                getString(R.string.Audio409671_activity_title);
                break;
            // Pause and stop go to the service only when the row is the current track of the list
            // it is playing.
            case MENU_ITEM_PAUSE:
                if (audioService != null) {
                    if (playlist != null) {
                        boolean isCurrentList = playlist.isSamePlaylist(audioService.getPlaylist());

                        if (isCurrentList && playlist.isCurrentIndex(from)) {
                            audioService.playerType = 0;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, Audio409671.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;
            case MENU_ITEM_STOP:
                if (audioService != null) {
                    if (playlist != null) {
                        boolean isCurrentList = playlist.isSamePlaylist(audioService.getPlaylist());

                        if (isCurrentList && playlist.isCurrentIndex(from)) {
                            audioService.playerType = 0;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, Audio409671.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;
            // On the playing row it seeks the player to 0 and clears any stored cache position. On
            // other rows only the stored position is cleared, which needs the cache service. Both
            // paths need the audio service, and the rows are rebound whenever something changed.
            case MENU_ITEM_RESET:
                if (audioService != null) {
                    if (playlist != null) {
                        boolean isCurrentList = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean changed = false;

                        if (isCurrentList && playlist.isCurrentIndex(from)) {
                            audioService.playerType = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setPosition(playlist.getUri(from), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setPosition(playlist.getUri(from), 0);
                            changed = true;
                        }
                        if (changed) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
            // Deletes the cached copy of the row's uri, through the bound service if present or
            // through a DELETE intent otherwise.
            case MENU_ITEM_DELETE:
                if (playlist != null) {
                    audioItem = playlist.getItem(from);

                    if (audioItem != null) {
                        if (cacheService == null) {
                            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            startService(cacheIntent);
                        } else {
                            cacheService.delete(audioItem.uri);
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
     * Make sure storage access permission is granted.  This may present a confirm dialog.
     * @param type - menu group of the requested sound type
     * @param from - audio list index
     */
    private void requestStoragePermission(final int type, final int from) {
        // Type and index are recorded first, because both the rationale dialog and the system
        // permission callback answer later. When the permission is already held the track is set
        // at once. Otherwise the type doubles as the request code, and a rationale dialog goes
        // first if the user has denied before.
        pendingPermissionType = type;
        pendingTrackIndex = from;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // show an explanation if they've already denied at least once
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int whichButton) {
                        switch (whichButton) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audio409671.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // user has clicked cancel, return without setting file
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                // no explanation needed, can request the permission
                ActivityCompat.requestPermissions(Audio409671.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            // permission has already been granted
            switch (type) {
                case MENU_ITEM_RINGTONE:
                    // pendingTrackIndex was just set from the from argument. Both pending fields
                    // are cleared afterwards.
                    setTrackAs(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case MENU_ITEM_NOTIFICATION:
                    setTrackAs(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case MENU_ITEM_ALARM:
                    setTrackAs(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionType = -1;
            pendingTrackIndex = -1;
        }
    }
    private void requestWriteSettingsPermission(final int type, final int from) {
        // Sends the user to the system screen that grants this package write settings access.
        // onActivityResult checks the outcome by calling canWriteSettings again rather than
        // reading resultCode.
        pendingPermissionType = type;
        pendingTrackIndex = from;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
            @Override
                public final void onClick(DialogInterface dialog,
                    int whichButton) {
                switch (whichButton) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, RC_PERMISSION_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        // user has clicked cancel, return without setting file
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Continues to the storage step only while both pending values are still set. The
        // superclass is called for every request code.
        switch (requestCode) {
        case RC_PERMISSION_WRITE_SETTINGS:
            if (canWriteSettings()) {
                int permissionType = pendingPermissionType;
                int trackIndex = pendingTrackIndex;

                if (permissionType != -1 && trackIndex != -1) {
                    requestStoragePermission(permissionType, trackIndex);
                }
            } else {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    private boolean canWriteSettings() {
        boolean canWrite;

        // Settings.System.canWrite exists from API 23. Earlier versions have no separate grant, so
        // writing is treated as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        } else {
            canWrite = true;
        }

        return canWrite;
    }
    /**
     * Set the track as a ringtone, notification or alarm sound
     * @param from - audio list index
     * @param type - ringtone type, defined by RingtoneManager
     */
    private void setTrackAs(int from, int type) {
        // Refuses with a toast when storage is not mounted, when the list or the item is missing,
        // for live streams, and for ringtones on devices without telephony. Otherwise
        // SetRingtoneService receives the item, the playlist folder and the type;
        // SetRingtoneReceiver is registered for its RINGTONE_SET and ERROR broadcasts.
        if (isExternalStorageMounted()) {
            AudioItem item;

            if (playlist != null) {
                if (playlist.isValidIndex(from)) {
                    item = playlist.getItem(from);
                } else {
                    item = null;
                }

                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onClick(View view) {
        Intent intent;

        // Play hands the list to the service and asks for the current row. Prev and next go
        // through the service only while it is playing this list; otherwise they move the list's
        // own cursor and rebind the rows without starting playback.
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 0;
                intent = new Intent(audioService.getPlayAction(), null, Audio409671.this, audioService.getClass());
                // With no playlist, row 0 is requested.
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);

                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                startService(intent);

                getEventKey();
                getString(R.string.Audio409671_activity_title);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                intent = new Intent(audioService.getPauseAction(), null, Audio409671.this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                intent = new Intent(audioService.getStopAction(), null, Audio409671.this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            if (isPlayingCurrentPlaylist()) {
                intent = new Intent(audioService.getPreviousAction(), null, Audio409671.this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                RecyclerView.Adapter adapter;

                playlist.previous();

                adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                intent = new Intent(audioService.getNextAction(), null, Audio409671.this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                RecyclerView.Adapter adapter;

                playlist.next(Playlist.AdvanceReason.MANUAL);

                adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new state.
            Playlist.ShuffleMode currentMode;

            currentMode = getShuffleMode();
            if (currentMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast for each
            // step.
            Playlist.RepeatMode currentMode;

            currentMode = getRepeatMode();

            switch (currentMode) {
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
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onUserLeaveHint() {
    }
    /**
     * Called when the activity is no longer in the foreground.
     */
    @Override
    public void onPause() {
        // The list position is saved on every pause, so restoreListPosition can return to it
        // later.
        super.onPause();
        saveListState();
        configChanging = false;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks a configuration change; onPause sets the flag back to false.
        configChanging = true;

        return super.onRetainCustomNonConfigurationInstance();
    }
    /**
     * Called to save the state of the activity in a bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves what is needed to reshow the dialogs and the refresh state after recreation. The
        // scroll offset is read from the live dialog only while it is showing.
        super.onSaveInstanceState(outState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);

            if (view != null) {
                trackInfoScrollY = view.getScrollY();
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
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    /**
     * Called when the activity is about to become visible.
     */
    @Override
    public void onStart() {
        // Binds and registers here, mirrored in onStop. The receivers use the local broadcast
        // manager created in onCreate, which therefore must have run first. The final
        // refreshPlaybackUi shows idle controls until onServiceConnected refreshes them again.
        super.onStart();
        streamType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The START action and player type 0 only bind; no play request is sent from here.
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // Started as well as bound, so downloads go on after onStop unbinds it.
            startService(cacheIntent);
            bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter audioBroadcastFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");

            audioBroadcastFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioBroadcastFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            audioBroadcastFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            audioBroadcastFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            audioBroadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, audioBroadcastFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneBroadcastFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");

            ringtoneBroadcastFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            ringtoneBroadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, ringtoneBroadcastFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter playlistBroadcastFilter = new IntentFilter("com.mivorio.dev468896.app500418.Audio409671.PlaylistManager.broadcast.PLAYLIST_LOADED");

            playlistBroadcastFilter.addAction("com.mivorio.dev468896.app500418.Audio409671.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistBroadcastFilter.addAction("com.mivorio.dev468896.app500418.Audio409671.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistBroadcastFilter.addAction("com.mivorio.dev468896.app500418.Audio409671.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistBroadcastFilter.addAction("com.mivorio.dev468896.app500418.Audio409671.PlaylistManager.broadcast.ERROR");
            playlistBroadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, playlistBroadcastFilter);
            }
        }

        refreshPlaybackUi();
    }
    /**
     * Runs when the activity is stopped. Save changes here.
     */
    @Override
    public void onStop() {
        // Saves an expandable list unless the manager is still saving or expanding it. It then
        // cancels the sync task, unbinds both services, unregisters the three receivers and drops
        // the cached views. audioService itself is kept until onDestroy.
        super.onStop();

        if (playlistExpandable) {
            if (!Audio409671_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylistToFile();
            }
        }
        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheServiceBound) {
            // The cache service is released before the binding is dropped, while the reference is
            // still valid.
            AudioCacheService.release(this, cacheService);
            unbindService(cacheConnection);
            cacheServiceBound = false;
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

        // Both views are looked up again on next use, and refreshPlaybackUi always finds the seek
        // bar afresh.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();
    }
    @Override
    public void onDestroy() {
        // Cancelling makes the result listeners see a cancelled task, so no dialog is opened for a
        // destroyed activity.
        TrackInfoTask task = metadataTask;

        if (task != null) {
            task.cancel(true);
            metadataTask = null;
        }
        pendingItem = null;

        audioService = null;

        if (blinkHelper != null) {
            blinkHelper.stop();
        }

        super.onDestroy();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent;
        // Builds the controls, the list view and the playlist. The restored flags decide whether a
        // track info dialog is owed, and that changes how old a saved playlist file may be.
        super.onCreate(savedInstanceState);

        // Must be set before onStart registers the receivers through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Audio409671_activity_title);
        // load the music controls view contents if necessary
        ViewStub musicControlsView = (ViewStub) findViewById(R.id.music_controls);

        if (musicControlsView != null) {
            // Inflates the music controls layout into the stub. View.NO_ID keeps the inflated
            // root's own id instead of giving it a new one.
            musicControlsView.setLayoutResource(R.layout.music_controls);
            musicControlsView.setInflatedId(View.NO_ID);
            if (musicControlsView.inflate() == null) {
                musicControlsView.setVisibility(View.GONE);
            }
        }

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

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean trackInfoPending;
        if (savedInstanceState != null) {
            // restore dialog state
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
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
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        intent = getIntent();
        // Only a fresh launch reads AutoPlayTrack, so recreating the activity does not start the
        // track again.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1); // index used by clicks on notifications
            intent.getBooleanExtra("fromNotification", false);
        }

        playFirstPending = false;

        // If the manager is idle for this activity, an expandable list is requested from its saved
        // file, and the PLAYLIST_LOADED broadcast installs it later. Any other list is built here
        // from the four resource arrays and shown at once. If the manager is busy, its coming
        // broadcast supplies the list, and only the refresh state is set here.
        if (!Audio409671_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio409671_track_types, R.array.Audio409671_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                long maxAgeMillis;

                // A saved list up to one day old is accepted normally. 0 is passed while a track
                // info dialog is being restored.
                if (!showingTrackInfo && !trackInfoPending) {
                    maxAgeMillis = 86400000L;
                } else {
                    maxAgeMillis = 0L;
                }

                loadPlaylistFile(maxAgeMillis); // triggers UI load after broadcast in handler
            } else {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Audio409671/playlist_73";
                Playlist.PlaylistExpander expander = builder.addTracks(this, R.array.Audio409671_track_files, R.array.Audio409671_track_titles, R.array.Audio409671_track_descriptions, R.array.Audio409671_track_types);
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.activityClassName = getClass().getName();
                playlist = expander.build();

                updateList(); // put list on UI
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio409671_track_types, R.array.Audio409671_track_files);
                needRefresh = playlistExpandable;
            }

            if (Audio409671_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Allow hardware volume keys to be used in this activity
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display;

        display = window.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // Colors come from the toolbar theme until applyColors supplies others.
        applyThemeColors(-1);
    }
    /**
     * Called when the activity is restarted after being stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // For expandable lists the manager's saved status decides the refresh. EXPANDED starts a
        // new expansion, SAVED reloads the file with a one-day limit, and any other status does
        // nothing.
        if (playlistExpandable) {
            AdLoader.reset();

            PlaylistStatus playlistStatus = Audio409671_PlaylistManager.readStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED) {
                startPlaylistExpand();
                return;
            }
            if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylistFile(86400000L);
            }
        }
    }
    //endregion

    private void startPlaylistExpand() {
        // Gives the manager a list built without tracks but with this activity's id, source, modes
        // and class name, through the static setCurrentPlaylist. It then asks the manager to
        // expand it from the four resource arrays and save it to the JSON file. Progress stays
        // visible until the receiver hides it.
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409671.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio409671_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audio409671/playlist_73";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.activityClassName = getClass().getName();
        Audio409671_PlaylistManager.setCurrentPlaylist(expander.build()); // create playlist for service to expand
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Audio409671_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio409671_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio409671_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio409671_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409671_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshProgress();
    }
    private void updateList() {
        // Creates the adapter once and afterwards only swaps its list, then restores the scroll
        // position. With a known service, a launch-requested row or row 0 is started only when the
        // service is stopped, or paused on another list, so a track already playing is not
        // interrupted. The launch request is cleared whether or not it played.
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, R.layout.audio_list_row_audio409671));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();

        if (playlist != null && audioService != null) {
            boolean isCurrentList;
            if (autoPlayTrack >= 0) {
                isCurrentList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isCurrentList) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (playFirstPending) {
                isCurrentList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isCurrentList) {
                    playTrackAt(0);
                }
            } else {
                return;
            }
            playFirstPending = false;
        }
    }
    // region Dialogs
    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds each managed dialog once. Its content is filled in onPrepareDialog, which runs
        // before every showing. Closing the info dialog by OK or by cancelling clears
        // showingTrackInfo, so it is not restored after recreation.
        Dialog dialog = null;
        LayoutInflater inflater = null;

        switch (id) {
            case DIALOG_TRACK_INFO:
                inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                               @Override
                               public final void onClick(DialogInterface dialog, int whichButton) {
                                 showingTrackInfo = false;
                               }
                           }
                        )
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                               @Override
                               public final void onCancel(DialogInterface dialog) {
                                   showingTrackInfo = false;
                               }
                           }
                        )
                        .create();
                break;
            case DIALOG_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(this);

                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling stops the fetch and removes the dialog, so the next showDialog builds
                // it again and starts a new fetch.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingItem = null;

                            removeDialog(DIALOG_PROGRESS);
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
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO:
                // Returns without filling when the dialog is not meant to be showing or its view
                // was never inflated.
                if (!showingTrackInfo) {
                    return;
                } else if (trackInfoView == null) {
                    return;
                }
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                View heading;
                TextView albumView;
                View line;
                if (titleView != null) {
                    String title = trackInfoTitle;
                    if (title == null || title.length() == 0) {
                        title = getString(R.string.track_has_no_title);
                    }
                    titleView.setText(title);
                }
                // Each optional section shows its heading, divider and text only when its value is
                // non-empty, and hides all three otherwise. The albumView variable is reused for
                // every section's text view.
                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                albumView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoArtist);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                albumView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoYear);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                albumView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoShoutcast);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                albumView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoDescription);
                        albumView.setVisibility(View.VISIBLE);
                        // restore the scroll position of the dialog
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
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }
            break;

            case DIALOG_PROGRESS:
                // A null item means there is nothing to fetch. The dialog is then removed on a
                // later pass of the message loop, after showDialog has returned.
                final AudioItem audioItem = pendingItem;
                if (audioItem == null) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                removeDialog(DIALOG_PROGRESS);
                            }
                        });
                    }
                } else {
                    // Live streams download their statistics unless this uri is the one that last
                    // failed. In that case the info opens at once without statistics.
                    if (audioItem.type.isLiveStream()) {
                        if (hasNewBadHtml(audioItem.uri)) {
                            pendingItem = audioItem;

                            // get stream statistics to display along with the track info
                            Downloader downloader = new Downloader(new Downloader.DownloadListener2() {
                                @Override
                                public void onDownloadError(String streamUri, int code) {
                                    // remember the stream that failed so it is not checked again
                                    lastBadHtml = streamUri;
                                }

                                @Override
                                public void onDownloadComplete(DownloadResult downloadResult) {
                                    TrackInfoTask task = metadataTask;

                                    // Results are shown only while a fetch is still recorded and
                                    // not cancelled.
                                    if (task != null && !task.isCancelled()) {
                                        showTrackInfo(audioItem, downloadResult);
                                    }
                                }
                            });
                            metadataTask = downloader;
                            downloader.execute(audioItem.uri);
                        } else {
                            showTrackInfo(audioItem, DownloadResult.empty());
                        }
                    } else {
                        // Other items have their tags read, from an asset file descriptor for
                        // bundled assets or from the uri otherwise. The listener fills the fields
                        // on the UI thread, falling back to the item's title when the tags carry
                        // none and to empty strings when no metadata arrives.
                        pendingItem = audioItem;
                        MetadataListener metadataListener = new MetadataListener() {
                            @Override
                            public void onMetadataLoaded(final TrackInfo metadata) {
                                TrackInfoTask task = metadataTask;

                                metadataTask = null;
                                pendingItem = null;
                                if (task != null && !task.isCancelled() && handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            removeDialog(DIALOG_PROGRESS);
                                            trackInfoTitle = metadata != null && metadata.title != null && metadata.title.length() > 0
                                                    ? metadata.title : audioItem.title;
                                            trackInfoAlbum = metadata != null ? metadata.album : "";
                                            trackInfoArtist = metadata != null ? metadata.artist : "";
                                            trackInfoYear = metadata != null ? metadata.year : "";
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = audioItem.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(DIALOG_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        };
                        if (audioItem.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(metadataListener);
                            metadataTask = assetTask;
                            try {
                                String fileName = audioItem.uri;
                                // Assets are opened under the playlist folder when one is set.
                                // Example: folder music and uri a.mp3 open music/a.mp3.
                                String folder = playlist != null ? playlist.folder : null;

                                if (folder != null && !"".equals(folder)) {
                                    fileName = folder + "/" + fileName;
                                }

                                AssetFileDescriptor descriptor = getAssets().openFd(fileName);
                                assetTask.execute(descriptor);
                            } catch (IOException e) {
                                e.printStackTrace();
                                metadataTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            showTrackInfo(audioItem, DownloadResult.empty());
                                        }
                                    });
                                }
                            }
                        } else {
                            MetadataLoadTask loadTask = new MetadataLoadTask(metadataListener);
                            metadataTask = loadTask;
                            loadTask.execute(audioItem.uri);
                        }
                    }
                }
            break;
            default:
                break;
        }
    }

    // true if the URL differs from lastBadHtml
    private boolean hasNewBadHtml(String fileUrl) {
        // A null uri also yields false.
        return fileUrl != null && !fileUrl.equals(lastBadHtml);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The request codes are the menu group values passed by requestStoragePermission. Only a
        // grant of the first permission sets the track. The pending fields are cleared in every
        // case, including a denial or an unknown code.
        switch (requestCode) {
            case MENU_ITEM_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAs(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case MENU_ITEM_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAs(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case MENU_ITEM_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAs(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }
    // End dialogs

    public class SetRingtoneReceiver extends BroadcastReceiver {
        /**
         * Registered for the ringtone service's success and error broadcasts. Both are accepted
         * without a visible effect.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // nothing to show
            } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
                // nothing to show
            }
        }
    }
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Receives the playlist manager's replies. LOADED and EXPANDED install the new list
            // while keeping the user's saved modes. NOT_LOADED falls back to expansion, and an
            // ERROR status of ERROR_EXPANDING stops the refresh progress.
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.Audio409671.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // only reconfigure the service if it is not playing another playlist
                boolean shouldConfigureService = true;
                // Decided against the old list, before it is replaced: the service is reconfigured
                // only when it exists and holds either no list or the same list.
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    shouldConfigureService = false;
                }
                Playlist.RepeatMode savedRepeatMode = getRepeatMode();
                Playlist.ShuffleMode savedShuffleMode = getShuffleMode();
                // The loaded list is handed over through the manager's static holder rather than
                // the intent.
                Playlist loadedPlaylist = Audio409671_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;

                    // use the user's current modes, regardless of the saved playlist
                    playlist.repeatMode = savedRepeatMode;
                    playlist.shuffleMode = savedShuffleMode;

                    syncServicePlaylist(playlist);
                    updateList();

                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // The list is saved again after the user's modes have been applied to it.
                    savePlaylistToFile();
                    if (shouldConfigureService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }

                    refreshPlaybackUi();

                    // A service already paused on this list restarts the blinking time display.
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkHelper != null) {
                            blinkHelper.start();
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.Audio409671.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A list whose file could not be loaded is rebuilt by expansion, and the
                // PLAYLIST_EXPANDED broadcast completes the load.
                startPlaylistExpand();
            } else if ("com.mivorio.dev468896.app500418.Audio409671.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean shouldConfigureService = true;
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    shouldConfigureService = false;
                }
                Playlist.RepeatMode savedRepeatMode = getRepeatMode();
                Playlist.ShuffleMode savedShuffleMode = getShuffleMode();
                Playlist expandedPlaylist = Audio409671_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;

                    // use the user's current modes, regardless of the expanded playlist
                    playlist.repeatMode = savedRepeatMode;
                    playlist.shuffleMode = savedShuffleMode;

                    syncServicePlaylist(playlist);
                    updateList();

                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (shouldConfigureService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                }

                // Progress is hidden even when no expanded list was available.
                hideRefreshProgress();
            } else if ("com.mivorio.dev468896.app500418.Audio409671.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // nothing to do
            } else if ("com.mivorio.dev468896.app500418.Audio409671.PlaylistManager.broadcast.ERROR".equals(action)) {
                PlaylistStatus status;
                String statusText = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");

                if (statusText != null) {
                    // valueOf throws IllegalArgumentException for a status name that matches no
                    // constant.
                    status = PlaylistStatus.valueOf(statusText);
                    switch (status) {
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
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores every broadcast while the service is playing another list, so that list's
            // playback never changes these controls. STATE_CHANGED sets buttons, time and blink
            // for the new state and rebinds the rows. POSITION_CHANGED moves the bar, and
            // NOW_PLAYING_TEXT_CHANGED and ERROR update the title.
            String action = intent.getAction();

            if (!isPlayingCurrentPlaylist()) {
                return;
            }

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                // A missing STATE extra makes valueOf throw NullPointerException, and an unknown
                // name makes it throw IllegalArgumentException.
                switch (AudioService.PlaybackState.valueOf(stateText)) {
                    // Preparing already shows the pause button and rewinds the display to zero,
                    // before playback actually begins.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseVisibility(true);
                        resetBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeCurrentText("0:00");
                        break;
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeCurrentText("0:00");
                        updatePlayPauseVisibility(false);
                        resetBlink();
                        // After a stop the title is blanked unless it is the no_track placeholder,
                        // which stays.
                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                        }
                        break;
                    case Playing:
                        // Playing calls refreshPlaybackUi, which reads the now-known duration and
                        // restarts the one-second polling.
                        refreshPlaybackUi();
                        updatePlayPauseVisibility(true);
                        resetBlink();
                        break;
                    case Paused:
                        updatePlayPauseVisibility(false);
                        if (blinkHelper != null) {
                            blinkHelper.start();
                        }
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
                    int milliseconds = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(milliseconds);
                    String formattedTime = FormatUtils.formatMilliseconds(milliseconds);
                    setTimeCurrentText(formattedTime);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");

                // Empty text shows the no_track placeholder. While the service is stopped,
                // incoming text is shown only when the current title is the placeholder or unset;
                // otherwise the title is cleared.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null) {
                    if (audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                nowPlayingText = "";
                            }
                        }
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to update
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String errorText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

                if (errorText != null) {
                    setTrackTitle(errorText);
                }
            }
        }
    }
    /**
     * Brings the cache status of the playlist items up to date with the storage and the player.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * doInBackground reads the activity's playlist and services from the worker thread.
         */
        Audio409671 activity = Audio409671.this;

        @Override
        protected final Object doInBackground(Object[] toSync) {
            Playlist playlist = activity.playlist;
            boolean listUpdated = false;
            AudioCacheService cacheService = activity.cacheService;

            if (playlist != null && cacheService != null) {
                // if external storage is gone after the item is cached, reset its cache status
                boolean hasExternalStorage = StorageUtils.isCacheAllowed();
                boolean hasDownloadDirectory = StorageUtils.isStreamAllowed();

                final AudioService audioService = activity.audioService;
                if (audioService != null) {
                    boolean isPlayingCurrentList = activity.playlist.isSamePlaylist(audioService.getPlaylist());
                    // When another list plays, currentItem is AudioItem.empty(). Every use of
                    // isCurrentItem below is paired with isPlayingCurrentList, so that case never
                    // counts as current.
                    AudioItem currentItem = isPlayingCurrentList ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();

                    // The loop stops early once onStop cancels the task.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }

                        String uriString = audioItem.uri;
                        boolean isCurrentItem = audioItem.isSameAs(currentItem);

                        if (cacheService.contains(uriString)) {
                            CacheItem cached = cacheService.getCacheItem(uriString);

                            if (cached.downloaded) {
                                if (!(hasExternalStorage && activity.isCachedFilePresent(cacheService, cached.fileName))) {
                                    cacheService.setDownloaded(uriString, false);
                                    listUpdated = true;
                                }
                            } else if (cached.status == CacheItem.CacheStatus.DOWNLOADED) {
                                if (hasExternalStorage && activity.isCachedFilePresent(cacheService, cached.fileName)) {
                                    cacheService.setDownloaded(uriString, true);
                                } else {
                                    cacheService.setStatus(uriString, CacheItem.CacheStatus.NONE);
                                }
                                listUpdated = true;
                            }

                            CacheItem.CacheStatus status = cached.status;
                            if (hasDownloadDirectory && status == CacheItem.CacheStatus.QUEUED) {
                                if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                                    cacheService.download(audioItem.uri, false);
                                }
                            } else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING)
                                    && (!isPlayingCurrentList || !isCurrentItem)) {
                                cacheService.setStatus(uriString, CacheItem.CacheStatus.STOPPED);
                                listUpdated = true;
                            }
                        }

                        // The playing row's status follows the live player: STREAMING or PLAYING
                        // while playing, PAUSED while paused. Any other player state leaves it
                        // untouched.
                        if (isPlayingCurrentList && isCurrentItem) {
                            CacheItem.CacheStatus status;

                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    status = CacheItem.CacheStatus.STREAMING;
                                } else {
                                    status = CacheItem.CacheStatus.PLAYING;
                                }
                            } else if (audioService.isPaused()) {
                                status = CacheItem.CacheStatus.PAUSED;
                            } else {
                                continue;
                            }

                            cacheService.setStatus(uriString, status);
                            listUpdated = true;
                        }
                    }
                } else {
                    // Without a player, only the downloaded flag and the DOWNLOADED status are
                    // reconciled. Queued and playing marks are left as they are.
                    int count = activity.playlist.size();

                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }

                        String uriString = audioItem.uri;
                        if (cacheService.contains(uriString)) {
                            CacheItem cached = cacheService.getCacheItem(uriString);

                            if (cached.downloaded) {
                                if (hasExternalStorage && activity.isCachedFilePresent(cacheService, cached.fileName)) {
                                    continue;
                                }
                                cacheService.setDownloaded(uriString, false);
                            } else {
                                if (cached.status != CacheItem.CacheStatus.DOWNLOADED) {
                                    continue;
                                }
                                if (hasExternalStorage && activity.isCachedFilePresent(cacheService, cached.fileName)) {
                                    cacheService.setDownloaded(uriString, true);
                                } else {
                                    cacheService.setStatus(uriString, CacheItem.CacheStatus.NONE);
                                }
                            }
                            listUpdated = true;
                        }
                    }
                }
            }

            // True when any entry changed, which onPostExecute uses to decide whether the rows
            // need rebinding.
            return listUpdated;
        }
        @Override
        protected final void onCancelled() {
        }
        @Override
        protected final void onPostExecute(Object itemStateChanged) {
            // Runs on the UI thread and rebinds the rows only when a change was reported, the task
            // was not cancelled and the list view still exists.
            if (!isCancelled() && (Boolean) itemStateChanged && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
