/*
 * Shows a track list in a RecyclerView with transport controls and plays it through a bound
 * AudioService, steering play, pause, stop and skip with start-service intents. onStart binds the
 * playback and cache services and registers local receivers, and onStop undoes each step; service
 * broadcasts then drive the seek bar, title and buttons. The playlist is built from resource
 * arrays, or, when expandable, loaded from or expanded into a JSON file by a playlist manager
 * service that answers by broadcast. Shuffle and repeat modes persist in shared preferences and
 * are copied to both the local and the service playlist.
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
import android.content.res.AssetManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
 * The adapter reports row taps through onItemClick and long-press menus through
 * onCreateItemContextMenu. Button taps from the control strip all arrive at onClick, which
 * switches on the view id.
 */
public class Audio409698 extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter2.ItemClickListener, PlaylistAdapter2.ContextMenuListener {
    /**
     * Request codes 1 to 3 name the sound to set. The same value travels as pendingPermissionType,
     * as the runtime-permission request code and as the switch key in setSoundWithPermission and
     * onRequestPermissionsResult, so they must stay distinct from each other and from
     * REQUEST_WRITE_SETTINGS.
     */
    private static final int REQUEST_RINGTONE = 1;
    private static final int REQUEST_NOTIFICATION_SOUND = 2;
    private static final int REQUEST_ALARM_SOUND = 3;
    private static boolean sEnabled = true;
    /**
     * Static, so one helper is shared by every instance of this activity; isAdEnabled asks it
     * whether ads are on.
     */
    private static MivorioActivity.AdHelper sHelper = new MivorioActivity.AdHelper();
    /**
     * Request code for the system write-settings screen; onActivityResult matches on it and then
     * resumes the pending sound request.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;
    /**
     * Handed to ActivityUtils.getActivityTitle to build the fallback share text when no track text
     * could be made.
     */
    int currentTrackIndex = -1;
    /**
     * Remembers which sound type and row a permission round trip belongs to, because the answer
     * arrives in a later callback: a dialog click, onActivityResult or onRequestPermissionsResult.
     * -1 in either field means nothing is pending, and every deny, cancel or completion path
     * resets both.
     */
    private int pendingPermissionType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Overwritten from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is kept and re-texted by showMessage, so quick repeated taps on shuffle or repeat
     * re-show that Toast rather than making a new one each time.
     */
    private Toast toast = null;
    /**
     * Tint for active controls and for indicators whose mode is on; inactiveColor tints indicators
     * whose mode is off. applyColorScheme recomputes both before the indicators use them.
     */
    private int accentColor = -536870913;
    private int inactiveColor = -536870913;
    /**
     * serviceBound turns true only when the connection callback fires, while bindRequested turns
     * true as soon as bindService is called. onStart checks both so a second bind is not issued
     * while the first is still pending, and onStop clears both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags decide which context-menu and options-menu entries are offered, and
     * onContextItemSelected checks the matching flag again before acting.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Flipped on each BlinkTimer tick so the current-time view alternates between visible and
     * invisible while playback is paused.
     */
    private boolean titleBlinkVisible = false;
    /**
     * Created with the activity, so runnables posted to it run on the thread that created the
     * activity. displayTrackInfo and the asset error path use it to touch dialogs and views from
     * task callbacks.
     */
    private final Handler handler = new Handler();
    /**
     * Rotation of the default display, read once in onCreate.
     */
    private int displayRotation = -1;
    // Track info dialog
    private View trackInfoView;
    /**
     * Scroll offset and texts of the track info dialog, whose view is inflated once for dialog 2.
     * They are written by showTrackInfo and onSaveInstanceState, restored in onCreate and read by
     * onPrepareDialog, so the dialog can be rebuilt with the same content after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The track whose info is being fetched. It is saved as a parcelable while non-null, and a
     * restored non-null value makes onCreate treat track info as pending; displayTrackInfo and the
     * failure paths clear it.
     */
    AudioItem pendingTrackItem;
    /**
     * Holds whichever fetch is running: a Downloader for live streams, an AssetInfoTask for
     * assets, or a MetadataLoadTask otherwise. onDestroy and the progress dialog's cancel listener
     * cancel it.
     */
    TrackInfoTask metadataTask;
    /**
     * Uri of the last live stream whose info download reported an error; onPrepareDialog skips a
     * new download for that same uri. volatile makes a write on one thread visible to reads on any
     * other.
     */
    volatile String lastBadHtml;
    /**
     * Track to play once both the playlist and the service are ready, read from the AutoPlayTrack
     * extra on a fresh start. Whichever of onServiceConnected and refreshAdapter sees both first
     * consumes it and resets it to -1; autoPlayPending asks for track 0 in the same way.
     */
    private int autoPlayTrackIndex = -1;
    private boolean autoPlayPending;
    /**
     * True when the resource arrays describe a playlist the manager must expand. It selects the
     * load and expand path in onCreate, onRestart and onStop, and survives recreation through the
     * bundle.
     */
    private boolean playlistExpandable;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Null until onCreateOptionsMenu keeps the refresh item. A request to animate before then sets
     * progressWhenReady, which onCreateOptionsMenu replays; needRefreshAction decides whether the
     * item is kept at all.
     */
    private MenuItem refreshMenuItem;
    private boolean progressWhenReady;
    private boolean needRefreshAction;
    /**
     * True while the track info dialog should be on screen; the dialog's OK and cancel handlers
     * clear it, and onCreate uses it to choose the playlist load age.
     */
    boolean showingTrackInfo;
    /**
     * Set when the activity hands over a non-configuration instance and cleared again in onPause.
     */
    private boolean retainingConfig;
    /**
     * The activity's own playlist. When the service already holds the same playlist,
     * onServiceConnected swaps this reference for the service's instance, so index and state
     * changes are then shared by both.
     */
    private Playlist playlist;
    /**
     * Started on each cache-service connection and cancelled in onStop.
     */
    private CacheSyncTask cacheTask;
    private CacheSnapshot playlistAdapter;
    /**
     * Cached view lookups. onStop nulls the title view and seek bar so the next use looks them up
     * again in the current layout.
     */
    private TextView trackTitleView;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text given to setTrackTitle, kept even when the view is missing. It is saved in the
     * bundle and compared with the no-track string to decide whether the title may be replaced.
     */
    private String statusText;
    /**
     * Background for the music controls strip, taken from the accent color passed to applyColors.
     */
    private int layoutBackgroundColor;
    /**
     * All three receivers go through this LocalBroadcastManager: registered in onStart when null,
     * unregistered and nulled in onStop, so each is registered at most once at a time.
     */
    private LocalBroadcastManager broadcastManager;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioServiceReceiver audioReceiver;
    /**
     * Runs the runnable below repeatedly while started; the Paused state starts it, and
     * showStatusText and onDestroy stop it.
     */
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // The time view may not have been looked up yet, in which case a tick does nothing and
            // the visibility flag is left as is.
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });
    // Audio service for background playback
    private AudioService service;
    /**
     * Connection for AudioService. The service binder is a WeakBinder, so the service reference
     * can come back null, and the uses below check for that.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder w) {
            // Bound to AudioService
            service = (AudioService) ((WeakBinder) w).reference.get();
            // service is null here when the weak reference was already cleared; the null checks
            // below then skip the blink and the playlist handover.
            serviceBound = true;
            // Runs before the playlist handover, so the controls first reflect whatever the
            // service was already doing.
            updatePlaybackUi();
            if (service != null && isPlayingThisPlaylist() && service.getState() == AudioService.PlaybackState.Paused) {
                if (blinkHelper != null) {
                    blinkHelper.start();
                }
            }
            // Three cases: the service holds our playlist (adopt its instance), the service holds
            // no or an empty playlist (push ours), or it holds a different non-empty playlist
            // (leave it playing and change nothing).
            if (playlist != null && service != null) {
                Playlist servicePlaylist = service.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        // Taking over or pushing a playlist always sets playerType 0 (an Audio
                        // screen's list) and turns auto-play off, the same pairing used wherever a
                        // new play request starts.
                        service.playerType = 0;
                        service.setAutoPlay(false);
                        // The adapter must point at the adopted instance too, or rows would show
                        // the old object's current index.
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(playlist);
                        }
                    }
                } else {
                    service.setPlaylist(playlist);
                    service.playerType = 0;
                    service.setAutoPlay(false);
                }
                // Auto-play runs here only when the playlist was already built before the
                // connection arrived; otherwise refreshAdapter handles it later.
                if (autoPlayTrackIndex >= 0) {
                    playTrack(autoPlayTrackIndex);
                    autoPlayTrackIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // The indicators are drawn again now that the service exists, because loadShuffleMode
            // and loadRepeatMode may fall back to it.
            updateShuffleIndicator(loadShuffleMode());
            updateRepeatIndicator(loadRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; the service field keeps its last value until onDestroy.
            serviceBound = false;
        }
    };
    private AudioCacheService cacheService;
    /**
     * Connection for AudioCacheService, resolved through a WeakBinder like the playback service.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder w) {
            // Bound to AudioCacheService
            cacheService = (AudioCacheService) ((WeakBinder) w).reference.get();
            cacheBound = true;
            // Entries from the older shared cache file are merged in and that file deleted before
            // this activity's own file is selected, so the sync task below sees the merged data.
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Audio409698_cache.dat");
            // A new task per connection; it reconciles the cache entries with the playlist and
            // refreshes the rows if anything changed.
            cacheTask = new CacheSyncTask();
            cacheTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            playlistAdapter = null;
        }
    };
    private boolean cacheBound;
    // Updates the seek bar every second during playback
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (service != null) {
                if (seekBar != null) {
                    int currentPosition = service.getPosition();
                    // -1 means the service has no position; the time text then shows 0:00.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        String display = FormatUtils.formatMilliseconds(currentPosition);
                        setTimeCurrent(display);
                    } else {
                        seekBar.setProgress(currentPosition);
                        String display = "0:00";
                        setTimeCurrent(display);
                    }
                    // The runnable re-posts itself 1000 ms later only while the service reports
                    // isPlaying, so the chain ends on pause or stop and is restarted by
                    // updatePlaybackUi.
                    if (service.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * True when the device reports a phone type, and also when no TelephonyManager is returned at
     * all. It gates the ringtone menu entry and lets setSound refuse a ringtone on a device
     * without telephony.
     */
    private boolean isCellularPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * setSound needs external storage in the mounted state before it starts the ringtone service.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * If the menu item exists the action view is expanded now; otherwise the request is remembered
     * in progressWhenReady and onCreateOptionsMenu starts the animation once the item is found.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Clears progressWhenReady as well, so a stop that arrives before the menu exists cancels a
     * deferred start.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * Re-finds the seek bar on each call because onStop drops it. With no service, or a service
     * playing another playlist, everything is reset to an idle 0:00 display; otherwise the bar is
     * enabled and filled from the service once it is prepared.
     */
    private void updatePlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (service == null || !isPlayingThisPlaylist()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayButtons(false);
                setTimeCurrent("0:00");
                setTimeTotal("0:00");
                setTrackTitle(getString(R.string.no_track));
                showStatusText();
                // Rows are redrawn so none still appears as the playing track.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                seekBar.setEnabled(true);
                if (service.isPrepared()) {
                    // The bar's range is set to the track duration so that positions from the
                    // service map straight onto progress.
                    seekBar.setMax(service.getDuration());
                    // The service's now-playing text replaces the title only when the title view
                    // is not cached yet, no status was set, or the status is the no-track text, so
                    // an error message shown by the ERROR broadcast stays visible.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(service.getNowPlayingText());
                    }
                    int currentPosition = service.getPosition();
                    String display;
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        display = FormatUtils.formatMilliseconds(currentPosition);
                    } else {
                        seekBar.setProgress(0);
                        display = "0:00";
                    }
                    setTimeCurrent(display);
                    int totalPosition = service.getDuration();
                    if (totalPosition != -1) {
                        display = FormatUtils.formatMilliseconds(totalPosition);
                    } else {
                        display = "0:00";
                    }
                    setTimeTotal(display);
                    // Starts the once-a-second refresh chain of progressUpdater.
                    if (service.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A fresh listener is set on every call; only the latest one is attached.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags are acted on; programmatic setProgress calls from the
                        // updater also reach this listener and are ignored here. Whether to seek
                        // is re-checked against the service's playlist at drag time, but the time
                        // text follows the thumb either way.
                        if (fromUser && service != null) {
                            if (isPlayingThisPlaylist()) {
                                service.seekTo(progress);
                            }
                            String display = FormatUtils.formatMilliseconds(progress);
                            setTimeCurrent(display);
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                updatePlayButtons(service.isPlaying());
            }
        }
    }

    @Override
    protected final boolean isAdEnabled() {
        return sHelper.isEnabled(this, "none");
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Called with the theme colors. An accentColor of -1 leaves the controls' background as it
     * was; themeColor always goes on to applyColorScheme.
     */
    @Override
    protected final void applyColors(int accentColor, int themeColor) {
        if (accentColor != -1) {
            layoutBackgroundColor = accentColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(layoutBackgroundColor);
            }
        }
        applyColorScheme(themeColor);
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    protected final String getActivityType() {
        return "Audio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Audio409698_activity_title);
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    // Ad loading methods
    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Picks accentColor and inactiveColor, then tints each control. A primaryColor of 0xffffffff,
     * which is also what -1 is as an int, takes the toolbar theme's text color; any other value is
     * used as is. inactiveColor starts equal to accentColor and is replaced by the theme's
     * secondary color when a toolbar theme exists.
     */
    private void applyColorScheme(int primaryColor) {
        if (primaryColor == 0xffffffff) {
            int elementsTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            // With no toolbar theme the accent keeps its previous value.
            if (elementsTheme != 0) {
                Context toolbarColor = ThemeUtils.getThemedContext(this, elementsTheme);
                accentColor = ThemeUtils.getTextColor(toolbarColor);
            }
        } else {
            accentColor = primaryColor;
        }
        inactiveColor = accentColor;
        int elementsTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (elementsTheme != 0) {
            Context toolbarColor = ThemeUtils.getThemedContext(this, elementsTheme);
            inactiveColor = ThemeUtils.getSecondaryColor(toolbarColor, accentColor);
        }
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setTextColor(accentColor);
        }
        TextView timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null) {
            timeCurrentView.setTextColor(accentColor);
        }
        ImageView prevView = (ImageView) findViewById(R.id.prev);
        if (prevView != null) {
            prevView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextView = (ImageView) findViewById(R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        // Both indicators start in the inactive tint; updateShuffleIndicator and
        // updateRepeatIndicator switch them to the accent when a mode is on.
        ImageView indicatorShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            indicatorShuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            indicatorRepeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) {
            totalTimeView.setTextColor(accentColor);
        }
    }

    /**
     * Maps a RingtoneManager type to its display label for toasts. Only the three TYPE_ constants
     * are accepted; any other value throws IllegalArgumentException, so callers must pass one of
     * them.
     */
    private String soundTypeName(int type) {
        int stringId;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            stringId = R.string.ringtone;
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            stringId = R.string.notification_sound;
            break;
        case RingtoneManager.TYPE_ALARM:
            stringId = R.string.alarm_sound;
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(stringId);
    }

    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Named preferences file for the shuffle and repeat modes, separate from getPreferences, which
     * this class uses for the list position and which is kept per activity.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Prefers the saved mode. Because the lookup supplies OFF as default, it returns non-null
     * whenever the preferences object exists, so the playlist, service and OFF fallbacks are
     * reached only if getPrefs gives null. Example: on first run nothing is stored and OFF comes
     * back.
     */
    private Playlist.RepeatMode loadRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (service != null) {
                mode = service.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same order as loadRepeatMode: saved value, then playlist, then service, then SEQUENTIAL;
     * with preferences present the saved value or its SEQUENTIAL default wins.
     */
    private Playlist.ShuffleMode loadShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (service != null) {
                mode = service.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored text is not the name of a RepeatMode
     * constant, so only mode.name() values should be written under this key.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String modeName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            return Playlist.RepeatMode.valueOf(modeName);
        } else {
            return null;
        }
    }

    /**
     * Same as getSavedRepeatMode, under the PLAYLIST_MODE key.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String modeName = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            return Playlist.ShuffleMode.valueOf(modeName);
        } else {
            return null;
        }
    }

    /**
     * Scrolls to the first fully visible row saved by saveListPosition, or to the top when none
     * was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, plus the playlist's state and current index.
     * findFirstCompletelyVisibleItemPosition gives -1 when no row is fully visible, for example a
     * single row taller than the screen, and that is stored as 0.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit writes synchronously, so the position is on disk before onPause
                    // returns.
                    editor.commit();
                }
            }
        }
    }

    /**
     * Before API level M writing system settings needs no runtime grant, so the answer is true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * Button taps from the control strip. Play, pause and stop go to the service as intents and
     * are ignored while no service is bound; prev and next fall back to moving the local cursor
     * when the service is not playing this playlist.
     */
    @Override
    public void onClick(View v) {
        if (null != v) {
            int id = v.getId();
            if (id == R.id.play) {
                if (service != null) {
                    // Our playlist is handed over first so the play intent's track index refers to
                    // it; with no local playlist the index is 0.
                    service.setPlaylist(playlist);
                    service.playerType = 0;
                    Intent serviceIntent = new Intent(service.getPlayAction(), null, this, service.getClass());
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                    startService(serviceIntent);
                    getEventName();
                    getString(R.string.Audio409698_activity_title);
                }
            } else if (id == R.id.pause) {
                if (service != null) {
                    Intent serviceIntent = new Intent(service.getPauseAction(), null, this, service.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.stop) {
                if (service != null) {
                    Intent serviceIntent = new Intent(service.getStopAction(), null, this, service.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.prev) {
                // isPlayingThisPlaylist is true only with a non-null service, so the service is
                // there for the intent.
                if (isPlayingThisPlaylist()) {
                    Intent serviceIntent = new Intent(service.getPreviousAction(), null, this, service.getClass());
                    startService(serviceIntent);
                } else if (playlist != null) {
                    // Only the highlighted row moves; nothing starts playing.
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent serviceIntent = new Intent(service.getNextAction(), null, this, service.getClass());
                    startService(serviceIntent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between the two modes, and the matching toast text is passed
                // through to setShuffleMode.
                Playlist.ShuffleMode shuffleMode = loadShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, one step per tap.
                Playlist.RepeatMode repeatMode = loadRepeatMode();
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
                default:
                    break;
                }
            }
        }
    }

    /**
     * Each entry's group id names the action and its item id carries the row position, which
     * onContextItemSelected decodes. Example: long-pressing row 4 adds share as group 4, item 4.
     * Nothing is added for an invalid position.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // Track info is offered only when the row has an item; otherwise the header falls
                // back to a generic title.
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires a phone, matching setSound's own check.
            if (ringtoneAllowed && isCellularPhone()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            // Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for downloadable
            // tracks.
            if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                AudioCacheService.addCacheActions(menu, position, item, cacheService, 11, 12, 13, 19);
            }
            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The item id is the row position set in onCreateItemContextMenu and the group id picks the
     * action. Known groups return true; an item id of -1 or an unknown group goes to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position != -1) {
            switch (item.getGroupId()) {
                // Setting a sound is a two-step gate: write-settings access first, then the
                // storage permission in setSoundWithPermission. Without write access the request
                // is parked in the pending fields and resumed from onActivityResult.
                case 1:
                    if (ringtoneAllowed) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(REQUEST_RINGTONE, position);
                        } else {
                            requestWriteSettingsPermission(REQUEST_RINGTONE, position);
                        }
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(REQUEST_NOTIFICATION_SOUND, position);
                        } else {
                            requestWriteSettingsPermission(REQUEST_NOTIFICATION_SOUND, position);
                        }
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(REQUEST_ALARM_SOUND, position);
                        } else {
                            requestWriteSettingsPermission(REQUEST_ALARM_SOUND, position);
                        }
                    }
                    break;
                // Shares text for the long-pressed row rather than for what is playing; a missing
                // playlist or item shows a toast and no share activity starts.
                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(position);
                            if (selectedItem != null) {
                                String text = buildNowPlayingText(selectedItem);
                                // Fallback only when the built text came out empty: the activity
                                // title wrapped in the same listening-to string.
                                if (text.length() == 0) {
                                    String activityTitle = ActivityUtils.getActivityTitle(this, currentTrackIndex);
                                    text = getString(R.string.listening_to, activityTitle);
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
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
                // The item is parked before showDialog(3); onPrepareDialog for that dialog reads
                // it and starts the fetch.
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            pendingTrackItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Groups 14 and 15 both play the row.
                case 14:
                case 15: {
                    playTrack(position);
                    getEventName();
                    getString(R.string.Audio409698_activity_title);
                    break;
                }
                // Pause and stop act only when the row is the track the service is playing from
                // this playlist; other rows are ignored.
                case 16: {
                    if (service != null && playlist != null && isPlayingThisPlaylist() && playlist.isCurrentIndex(position)) {
                        service.playerType = 0;
                        service.setAutoPlay(false);
                        Intent serviceIntent = new Intent(service.getPauseAction(), null, this, service.getClass());
                        startService(serviceIntent);
                    }
                    break;
                }
                case 17: {
                    if (service != null && playlist != null && isPlayingThisPlaylist() && playlist.isCurrentIndex(position)) {
                        service.playerType = 0;
                        service.setAutoPlay(false);
                        Intent serviceIntent = new Intent(service.getStopAction(), null, this, service.getClass());
                        startService(serviceIntent);
                    }
                    break;
                }
                // Resets the saved playback position of the row to 0. For the track now playing it
                // also seeks the service to the start; for other rows only the cache record
                // changes, and only when the cache service is bound. Rows are redrawn only if
                // something was reset.
                case 18: {
                    if (service != null && playlist != null) {
                        boolean clearPlayingState = false;
                        if (isPlayingThisPlaylist() && playlist.isCurrentIndex(position)) {
                            service.playerType = 0;
                            service.setAutoPlay(false);
                            service.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setPosition(playlist.getUri(position), 0);
                            }
                            clearPlayingState = true;
                        } else if (cacheService != null) {
                            cacheService.setPosition(playlist.getUri(position), 0);
                            clearPlayingState = true;
                        }
                        if (clearPlayingState) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Download then play. A PLAY intent for AudioService naming the row, player type,
                // playlist id, manager prefix and title is wrapped in a PendingIntent, together
                // with a PendingIntent asking the manager to load the saved JSON playlist, and
                // both go to the cache service along with the download.
                case 11: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            // Separate request codes keep these PendingIntents apart from ones
                            // made earlier for the same component, since extras are not part of
                            // PendingIntent matching.
                            final int requestCode = RequestCodes.next();
                            final Playlist currentPlaylist = playlist;
                            final String csPlaylistName = audioItem.title;
                            final Intent audioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                                    null, this, AudioService.class);
                            audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
                            audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null) {
                                audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID",
                                        currentPlaylist.id);
                            }
                            audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audio409698_PlaylistManager.getActionPrefix());
                            if (csPlaylistName != null && !csPlaylistName.isEmpty()) {
                                audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", csPlaylistName);
                            }
                            Intent managerIntent = Audio409698_PlaylistManager.createLoadIntent(this, "Audio409698_playlist.json");
                            audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent
                                    .getService(this, RequestCodes.next(), managerIntent, 0));
                            PendingIntent audioServiceIntent = PendingIntent.getService(this, requestCode, audioIntent, 0);
                            // When the cache service is not bound, the same request goes out as a
                            // DOWNLOAD intent that starts the service with the autoplay intent
                            // attached.
                            if (audioServiceIntent != null) {
                                if (cacheService != null) {
                                    cacheService.download(audioItem.uri, false, true, audioServiceIntent);
                                } else {
                                    Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT",
                                            audioServiceIntent);
                                    startService(downloadIntent);
                                }
                                getEventName();
                                getString(R.string.Audio409698_activity_title);
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }
                // Download only, with no autoplay, either directly on the bound service or through
                // a DOWNLOAD intent.
                case 12: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            Intent downloadIntent;
                            if (cacheService == null) {
                                downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            } else {
                                cacheService.download(audioItem.uri, false);
                            }
                        }
                    }
                    break;
                }
                // Cancel needs the bound cache service; without it the tap does nothing.
                case 13: {
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                }
                // Delete works both bound and unbound, through a DELETE intent in the latter case.
                case 19: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (cacheService == null) {
                                Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                startService(downloadIntent);
                            } else {
                                cacheService.delete(audioItem.uri);
                            }
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION for a row no longer bound, are ignored.
     */
    @Override
    public final void onItemClick(int clickPosition) {
        if (clickPosition < 0) {
            return;
        }
        playTrack(clickPosition);
        getEventName();
        getString(R.string.Audio409698_activity_title);
    }

    /**
     * Builds the screen, restores dialog and refresh state from the bundle, then picks the
     * playlist source: if the manager is idle, an expandable playlist is requested from it and a
     * plain one is built at once; if it is busy, the activity waits for its broadcast. The
     * playlist and service meet later in refreshAdapter or onServiceConnected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Audio409698_activity_title);
        // With NO_ID as the inflated id, the inflated root keeps the id from its own layout; a
        // null result hides the stub.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            controlsStub.setInflatedId(View.NO_ID);
            if (controlsStub.inflate() == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }
        // Both buttons are cached in fields because updatePlayButtons toggles their visibility on
        // every state change.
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
        // No null check, so the layout must contain the recycler; setHasFixedSize lets
        // RecyclerView skip re-measuring itself when the adapter's items change.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean trackInfoPending;
        // A restored pending item counts as pending track info even when ShowingTrackInfo was
        // false, which makes the later load request use an age of 0.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // The restored title is shown right away, before any service connection.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        Intent intent = getIntent();
        // Extras are read only on a fresh start, so recreation after rotation does not replay the
        // auto-play request.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // Skipped while the manager is loading or expanding, because its broadcast will deliver
        // the playlist.
        if (!Audio409698_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio409698_track_types,
                    R.array.Audio409698_track_files);
            if (playlistExpandable) {
                // The refresh item is kept so the user can ask for a new expansion.
                needRefreshAction = true;
                // A saved playlist older than one day is reloaded unless track info is being shown
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                // Not expandable: the playlist is assembled synchronously from the resource arrays
                // with the saved modes, and the adapter is set up at once.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audio409698/playlist_85";
                Playlist.PlaylistExpander loaded = expander.addTracks(this, R.array.Audio409698_track_files,
                        R.array.Audio409698_track_titles, R.array.Audio409698_track_descriptions,
                        R.array.Audio409698_track_types);
                loaded.source = Playlist.PlaylistSource.AUTOMATIC;
                loaded.shuffleMode = loadShuffleMode();
                loaded.repeatMode = loadRepeatMode();
                loaded.activityClassName = getClass().getName();
                playlist = loaded.build();
                refreshAdapter();
            }
        } else {
            // After recreation the bundle already restored these flags; on a fresh start they are
            // computed so the menu knows whether to keep refresh.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio409698_track_types, R.array.Audio409698_track_files);
            }
            // If the manager is expanding right now the spinner starts, or is deferred until the
            // menu exists.
            if (Audio409698_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
        // -1 takes the toolbar-theme branch of applyColorScheme, giving the controls their theme
        // colors before any applyColors call.
        applyColorScheme(-1);
    }

    /**
     * Share is pinned to the action bar when enabled and removed otherwise. Refresh is kept only
     * when needRefreshAction is set, and a spinner deferred before the menu existed starts now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Finishes through the superclass's createOptionsMenu, which receives the same inflater
        // and menu.
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels any running metadata fetch and stops the blink timer before the superclass tears the
     * activity down.
     */
    @Override
    public void onDestroy() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingTrackItem = null;
        service = null;
        if (blinkHelper != null) {
            blinkHelper.stop();
        }
        super.onDestroy();
    }

    /**
     * isHandled stays false for the shuffle items, so after changing the mode they still fall
     * through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                isHandled = true;
                break;
            // The list position is saved first so the re-expanded playlist reopens at the same
            // row.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getString(R.string.Audio409698_activity_title);
                isHandled = true;
                break;
            // Repeat items from the options menu change the mode without a toast and are ignored
            // when there is no playlist.
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    isHandled = true;
                }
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
            // Prefers what the service reports while it is prepared, even if it is playing another
            // playlist: listening-to plus the title, unless that is empty or the no-track text,
            // plus the item's uri when shouldShareUrl allows. Otherwise the local current item is
            // used. Example: title Song with a shareable uri gives the listening-to text for Song,
            // a space, then the uri.
            case R.id.share: {
                String text = "";
                if (service != null && service.isPrepared()) {
                    String title = service.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, title);
                    }
                    AudioItem audioItem = service.getCurrentItem();
                    if (audioItem != null && audioItem.shouldShareUrl()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += audioItem.uri;
                    }
                } else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        text = buildNowPlayingText(audioItem);
                    }
                }
                // If nothing could be built, the activity title fills in.
                if (text.length() == 0) {
                    String activityTitle = ActivityUtils.getActivityTitle(this, currentTrackIndex);
                    text = getString(R.string.listening_to, activityTitle);
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(shareIntent);
                isHandled = true;
                break;
            }
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                isHandled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                isHandled = false;
                break;
            // Stop is sent only when a service is bound, but the item counts as handled either
            // way.
            case R.id.stop:
                if (service != null) {
                    Intent serviceIntent = new Intent(service.getStopAction(), null, this, service.getClass());
                    startService(serviceIntent);
                }
                isHandled = true;
                break;
            default:
                isHandled = false;
                break;
        }

        return isHandled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves track info and refresh state; the dialog's scroll offset is read from its scroll view
     * only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View child = trackInfoView.findViewById(R.id.scrollview);
            if (child != null) {
                trackInfoScrollY = child.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * Back from the system write-settings screen. If access was granted the parked request
     * continues to the storage-permission step; otherwise it is dropped. Only the current
     * permission state matters, not the result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS:
                if (canWriteSettings()) {
                    if (pendingPermissionType != -1 && pendingTrackIndex != -1) {
                        setSoundWithPermission(pendingPermissionType, pendingTrackIndex);
                    }
                } else {
                    pendingPermissionType = -1;
                    pendingTrackIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Coming back from the stopped state, an expandable playlist is refreshed according to the
     * manager's status: EXPANDED triggers a new expansion, SAVED reloads the file with a one-day
     * limit, and any other status leaves things as they are.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Audio409698_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Binds the playback and cache services, registers the three receivers and redraws the
     * controls; onStop undoes each of these. The player type is re-read every time the activity
     * becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The bind intent carries player type 0, the same value the rest of this class gives
            // the service.
            Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            // Started as well as bound, so downloads go on after onStop unbinds it.
            startService(cacheIntent);
            bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // State, now-playing text, position, track and error broadcasts from the playback service.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                // Register the broadcast receiver
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        // Results of the ringtone service started by setSound.
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                // Register the broadcast receiver
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        // Load, save, expand and error results from this activity's playlist manager.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev468896.app500418.Audio409698.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409698.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409698.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409698.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409698.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                // Register the broadcast receiver
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        // Draws the idle state now; the connection callback redraws once the service is bound.
        updatePlaybackUi();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called during a configuration change; the flag marks that window until onPause.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the scroll row and playlist state each time the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache sync, then unbinds both services and unregisters the receivers. The cache service is
     * released before its unbind, while the reference is still held.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio409698_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            AudioCacheService.release(this, cacheService);
            unbindService(cacheConnection);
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
        // The cached views are dropped, so onStart and later calls look them up again.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * True only when both the service and the local playlist exist and isSamePlaylist accepts the
     * service's playlist. Broadcast handling, seeking, prev and next, and button state all depend
     * on it.
     */
    private boolean isPlayingThisPlaylist() {
        boolean rv;
        if (service != null && playlist != null) {
            Playlist servicePlaylist = service.getPlaylist();
            rv = playlist.isSamePlaylist(servicePlaylist);
        } else {
            rv = false;
        }
        return rv;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * statusText is updated even when the view cannot be found, so the text is still saved and
     * compared later.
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

    /**
     * SEQUENTIAL restores the shuffle icon with the inactive tint; SHUFFLE keeps the current icon
     * and only switches to the accent tint.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            int shuffleColor;
            switch (mode) {
            case SEQUENTIAL:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleColor = inactiveColor;
                break;
            case SHUFFLE:
                shuffleColor = accentColor;
                break;
            default:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                return;
            }
            shuffleIndicator.setColorFilter(shuffleColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Picks an icon and tint per mode: OFF uses the plain icon with the inactive tint, ONE_TRACK
     * the repeat-one icon with the accent, ALL_TRACKS the plain icon with the accent. The
     * colorPrimary filter set in the ALL_TRACKS case is replaced by the final setColorFilter
     * below.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            int resourceId;
            int repeatColor;
            switch (mode) {
            case OFF:
                resourceId = R.drawable.ic_repeat_black_24dp;
                repeatColor = inactiveColor;
                break;
            case ONE_TRACK:
                resourceId = R.drawable.ic_repeat_one_black_24dp;
                repeatColor = accentColor;
                break;
            case ALL_TRACKS:
                resourceId = R.drawable.ic_repeat_black_24dp;
                int tintColor = ThemeUtils.resolveColor(this, R.attr.colorPrimary);
                repeatIndicator.setColorFilter(tintColor);
                repeatColor = accentColor;
                break;
            default:
                resourceId = R.drawable.ic_repeat_black_24dp;
                repeatIndicator.setImageDrawable(getResources().getDrawable(resourceId));
                repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                return;
            }
            Drawable drawable = getResources().getDrawable(resourceId);
            repeatIndicator.setImageDrawable(drawable);
            repeatIndicator.setColorFilter(repeatColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Updates the local playlist, reshuffling it when SHUFFLE is chosen, then the service's
     * playlist, then the indicator and the saved preference, and finally shows the message if one
     * is given.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (service != null) {
            servicePlaylist = service.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                // The service's list is shuffled only when hasSameOrder returns false against the
                // local one, or when there is no local playlist. If the service holds the very
                // instance the activity uses, that instance was already shuffled above.
                boolean areSame = false;
                if (playlist != null) {
                    areSame = !servicePlaylist.hasSameOrder(playlist);
                } else {
                    areSame = true;
                }
                if (areSame) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // Saved with commit, so getSavedShuffleMode reads the new value at once.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Sets the mode on the service and the local playlist, redraws the indicator, saves it and
     * shows the message if given.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (service != null) {
            service.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Empty or null messages are dropped; the single Toast is created lazily on first use.
     */
    private void showMessage(String message) {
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

    // Keeps the service's current track when the reloaded playlist contains it
    private void applyPlaylistSelection(Playlist newPlaylist) {
        // Does nothing without a service or a new playlist. If the service's playlist no longer
        // matches the old local one, the new playlist must be the same playlist or the method
        // returns without handing it over; its current index is then aligned with the service's
        // track. The service's playback state is copied onto it and it becomes the service's
        // playlist.
        if (service != null && newPlaylist != null) {
            Playlist servicePlaylist = service.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept when the new list has the same item there;
                    // otherwise the item is searched by object, then by uri. Example: the service
                    // plays the item at index 3 and the new list holds it at 5, so indexOf finds
                    // 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), service.getCurrentItem())) {
                        AudioItem currentItem = service.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // A -1 or out-of-range result leaves the new playlist's index untouched.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Runs whether or not the lists matched, so the reloaded playlist reports the
                // service's current playback state.
                newPlaylist.state = service.getState();
            }
            service.setPlaylist(newPlaylist);
            service.playerType = 0;
        }
    }

    // Broadcast receivers for service state changes
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                // The state name must be a PlaybackState constant; a missing extra makes valueOf
                // throw.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                // Preparing shows the pause button and a zeroed bar while the track loads.
                case Preparing:
                    if (service != null) {
                        setTrackTitle(service.getNowPlayingText());
                    }
                    updatePlayButtons(true);
                    showStatusText();
                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }
                    setTimeCurrent("0:00");
                    break;
                // Playing re-runs the full redraw, which restarts the progress updater.
                case Playing:
                    updatePlaybackUi();
                    updatePlayButtons(true);
                    showStatusText();
                    break;
                // Paused starts the blinking of the time text, which the next showStatusText ends.
                case Paused:
                    updatePlayButtons(false);
                    if (blinkHelper != null) {
                        blinkHelper.start();
                    }
                    break;
                // Stopped zeroes the display and blanks the title unless it already shows the
                // no-track text.
                case Stopped:
                    if (seekBar == null) {
                        seekBar = (SeekBar) findViewById(R.id.seekbar);
                    }
                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }
                    setTimeCurrent("0:00");
                    updatePlayButtons(false);
                    showStatusText();
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle("");
                    }
                    break;
                default:
                    break;
                }
                // Rows are redrawn after every state change so the row highlight follows the
                // service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int currentPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(currentPosition);
                    String time = FormatUtils.formatMilliseconds(currentPosition);
                    setTimeCurrent(time);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text becomes the no-track text. Non-empty text arriving while the service
                // is stopped blanks the title instead, unless it already shows the no-track text.
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else {
                    if (service != null && service.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // The error message replaces the title and stays until the next call that
                // overwrites statusText.
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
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

    /**
     * Handles the playlist manager's answers. LOADED and EXPANDED both adopt the manager's current
     * playlist with the saved modes, align it with the service and redraw; NOT_LOADED asks for an
     * expansion; an expansion error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Audio409698.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean isPlaylistEqual = false;
                // Measured against the old local playlist before it is replaced: true when the
                // service has no playlist or the same one, and then the new instance is pushed to
                // the service below. It can only be true with a non-null service.
                if (service != null) {
                    isPlaylistEqual = service.getPlaylist() == null || service.getPlaylist().isSamePlaylist(playlist);
                }
                Playlist.RepeatMode repeatMode = loadRepeatMode();
                Playlist.ShuffleMode shuffleMode = loadShuffleMode();
                Playlist restoredPlaylist = Audio409698_PlaylistManager.getCurrentPlaylist();
                if (restoredPlaylist != null) {
                    playlist = restoredPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyPlaylistSelection(playlist);
                    refreshAdapter();
                    updateShuffleIndicator(loadShuffleMode());
                    updateRepeatIndicator(loadRepeatMode());
                    // The loaded playlist is saved back through the manager, with the modes just
                    // applied.
                    savePlaylist();
                    if (isPlaylistEqual) {
                        service.setPlaylist(playlist);
                        service.playerType = 0;
                    }
                    updatePlaybackUi();
                    if (service != null && isPlayingThisPlaylist() && service.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkHelper != null) {
                            blinkHelper.start();
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.Audio409698.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No saved file could be used, so the playlist is expanded from the resource
                // arrays instead.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Audio409698.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Like LOADED, but without saving, since the expansion request already asked the
                // manager to save; the spinner stops whether or not a playlist arrived.
                boolean isPlaylistEqual = false;
                if (service != null) {
                    isPlaylistEqual = service.getPlaylist() == null || service.getPlaylist().isSamePlaylist(playlist);
                }
                Playlist.RepeatMode repeatMode = loadRepeatMode();
                Playlist.ShuffleMode shuffleMode = loadShuffleMode();
                Playlist restoredPlaylist = Audio409698_PlaylistManager.getCurrentPlaylist();
                if (restoredPlaylist != null) {
                    playlist = restoredPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyPlaylistSelection(playlist);
                    refreshAdapter();
                    updateShuffleIndicator(loadShuffleMode());
                    updateRepeatIndicator(loadRepeatMode());
                    if (isPlaylistEqual) {
                        service.setPlaylist(playlist);
                        service.playerType = 0;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.mivorio.dev468896.app500418.Audio409698.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.Audio409698.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING has an effect here; a missing status extra is skipped, and
                // a status name that is not a PlaylistStatus constant makes valueOf throw.
                String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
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
     * doInBackground reads and updates the activity's playlist, service and cache service from the
     * worker thread. It brings the cache flags in line with the files on disk and with what the
     * service is playing, and returns whether anything changed.
     */
    final class CacheSyncTask extends AsyncTask<Object, String, Object> {
        /**
         * The outer activity, read from the worker thread.
         */
        Audio409698 activity = Audio409698.this;

        @Override
        protected final Object doInBackground(Object[] args) {
            boolean changed = false;
            final AudioCacheService cache = activity.cacheService;
            if (activity.playlist != null && cache != null) {
                // allowAutoMobile, from storage availability, decides whether downloaded files are
                // checked on disk; allowAutoWifi, from whether streaming is allowed, decides
                // whether queued downloads are sent again.
                boolean allowAutoMobile = StorageUtils.isStorageAvailable();
                boolean allowAutoWifi = StorageUtils.isStreamAllowed();
                final AudioService service = activity.service;
                if (service != null) {
                    // When another playlist is playing, items are compared with AudioItem.empty()
                    // instead of the service's current item.
                    boolean playingThisPlaylist = activity.playlist.isSamePlaylist(service.getPlaylist());
                    AudioItem playingAudioItem = playingThisPlaylist ? service.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    // Checking isCancelled on each pass lets the cancel from onStop end the loop
                    // early.
                    for (int offset = 0; offset < count && !isCancelled(); ++offset) {
                        AudioItem audioItem = activity.playlist.getItem(offset);
                        if (audioItem != null) {
                            String audioUrl = audioItem.uri;
                            boolean isCurrentlyPlaying = audioItem.isSameAs(playingAudioItem);
                            if (cache.contains(audioUrl)) {
                                CacheItem cacheItem = cache.getCacheItem(audioUrl);
                                // A row marked downloaded keeps the flag only when storage is
                                // available and its file exists; otherwise the flag is cleared.
                                // Example: a deleted file, or unavailable storage, turns the flag
                                // off and marks the run as changed.
                                if (cacheItem.downloaded) {
                                    boolean isExpired = false;
                                    if (allowAutoMobile) {
                                        if (cache != null && cacheItem.fileName != null && cacheItem.fileName
                                                .length() > 0) {
                                            String cacheName = cache.getFilePath(cacheItem.fileName);
                                            if ((new File(cacheName)).exists()) {
                                                isExpired = true;
                                            }
                                        }
                                    }
                                    if (!isExpired) {
                                        cache.setDownloaded(audioUrl, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean isExpired = false;
                                    if (allowAutoMobile) {
                                        if (cache != null && cacheItem.fileName != null && cacheItem.fileName
                                                .length() > 0) {
                                            String cacheName = cache.getFilePath(cacheItem.fileName);
                                            if ((new File(cacheName)).exists()) {
                                                isExpired = true;
                                            }
                                        }
                                    }
                                    if (isExpired) {
                                        cache.setDownloaded(audioUrl, true);
                                    } else {
                                        cache.setStatus(audioUrl, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                                // cacheStatus comes from the item read before the updates above.
                                // QUEUED entries are sent for download again when streaming is
                                // allowed; PLAYING or STREAMING on a row that is not the service's
                                // current track is demoted to STOPPED.
                                CacheItem.CacheStatus cacheStatus = cacheItem.status;
                                if (allowAutoWifi && cacheStatus == CacheItem.CacheStatus.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        cache.download(audioItem.uri, false);
                                    }
                                } else if ((cacheStatus == CacheItem.CacheStatus.PLAYING || cacheStatus == CacheItem
                                        .CacheStatus.STREAMING) && (!playingThisPlaylist || !isCurrentlyPlaying)) {
                                    cache.setStatus(audioUrl, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track's status is rewritten from the service on every
                            // run: STREAMING or PLAYING while playing, PAUSED while paused. Each
                            // rewrite counts as a change, so the rows refresh after every run
                            // during playback.
                            if (playingThisPlaylist && isCurrentlyPlaying) {
                                if (service.isPlaying()) {
                                    if (service.isStreaming()) {
                                        cache.setStatus(audioUrl, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        cache.setStatus(audioUrl, CacheItem.CacheStatus.PLAYING);
                                    }
                                    changed = true;
                                } else if (service.isPaused()) {
                                    cache.setStatus(audioUrl, CacheItem.CacheStatus.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a playback service only the on-disk checks run; no play status is
                    // touched.
                    int count = activity.playlist.size();
                    for (int offset = 0; offset < count && !isCancelled(); ++offset) {
                        AudioItem audioItem = activity.playlist.getItem(offset);
                        if (audioItem != null) {
                            String audioUrl = audioItem.uri;
                            if (cache.contains(audioUrl)) {
                                CacheItem cacheItem = cache.getCacheItem(audioUrl);
                                if (cacheItem.downloaded) {
                                    boolean isExpired = false;
                                    if (allowAutoMobile) {
                                        if (cache != null && cacheItem.fileName != null && cacheItem.fileName
                                                .length() > 0) {
                                            String cacheName = cache.getFilePath(cacheItem.fileName);
                                            if ((new File(cacheName)).exists()) {
                                                isExpired = true;
                                            }
                                        }
                                    }
                                    if (!isExpired) {
                                        cache.setDownloaded(audioUrl, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean isExpired = false;
                                    if (allowAutoMobile) {
                                        if (cache != null && cacheItem.fileName != null && cacheItem.fileName
                                                .length() > 0) {
                                            String cacheName = cache.getFilePath(cacheItem.fileName);
                                            if ((new File(cacheName)).exists()) {
                                                isExpired = true;
                                            }
                                        }
                                    }
                                    if (isExpired) {
                                        cache.setDownloaded(audioUrl, true);
                                    } else {
                                        cache.setStatus(audioUrl, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else {
                if (activity.playlist != null) {
                    AudioCacheService cacheService = cache;
                }
            }
            // Returned as a boxed Boolean, which onPostExecute unboxes.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the UI thread; rows are redrawn only for an uncancelled run that changed
         * something.
         */
        @Override
        protected final void onPostExecute(Object result) {
            final Boolean modified = (Boolean) result;
            if (!isCancelled() && modified && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Managed dialogs: id 2 is the track info dialog, id 3 the progress dialog shown while info is
     * fetched. The platform calls this once per id and reuses the dialog until removeDialog, while
     * onPrepareDialog runs before every show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            // Both OK and cancel clear showingTrackInfo, which onSaveInstanceState
                            // stores.
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialogInterface) {
                            showingTrackInfo = false;
                        }
                    }).create();
            break;
        case 3:
            ProgressDialog pd = new ProgressDialog(this);
            dialog = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface arg0) {
                    // Cancelling the progress dialog cancels the fetch and discards the dialog
                    // with removeDialog; with no task running the cancel leaves the fields alone.
                    if (metadataTask != null) {
                        metadataTask.cancel(true);
                        metadataTask = null;
                        pendingTrackItem = null;
                        removeDialog(3);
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
     * Builds share text for an item: the title, then artist, album and year in parentheses joined
     * by commas where present, then the uri when shouldShareUrl allows. Without a title the uri is
     * used alone. Example: title Song, artist A and album B give Song (A, B); the result is
     * wrapped in the listening-to string, also for a null item.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String nowPlaying = "";
        if (audioItem != null) {
            String song = audioItem.title;
            if (song != null && song.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                nowPlaying = song;
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlaying += " (";
                    if (hasArtist) {
                        nowPlaying += artist;
                        if (hasAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else {
                        if (hasAlbum) {
                            nowPlaying += album;
                            if (hasYear) {
                                nowPlaying += ", " + year;
                            }
                        } else if (hasYear) {
                            nowPlaying += year;
                        }
                    }
                    nowPlaying += ")";
                }
                if (audioItem.shouldShareUrl()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += audioItem.uri;
                }
            } else {
                nowPlaying = audioItem.uri;
                if (nowPlaying == null || !(nowPlaying.length() > 0)) {
                    nowPlaying = "";
                }
            }
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * The pause button shows only when isPlaying is passed and the service plays this playlist;
     * the play button shows in every other case, so exactly one of them is visible when both
     * exist.
     */
    private void updatePlayButtons(boolean isPlaying) {
        int visibilityMode = View.GONE;
        boolean playingThisPlaylist = false;
        if (isPlaying && isPlayingThisPlaylist()) {
            playingThisPlaylist = true;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            visibilityMode = playingThisPlaylist ? View.GONE : View.VISIBLE;
            playButton.setVisibility(visibilityMode);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            visibilityMode = playingThisPlaylist ? View.VISIBLE : View.GONE;
            pauseButton.setVisibility(visibilityMode);
        }
    }

    /**
     * Ends any blinking and leaves the time text visible; before the time view has been looked up
     * it does nothing.
     */
    private void showStatusText() {
        if (blinkHelper != null && timeCurrentView != null) {
            blinkHelper.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks in order: mounted storage, a playlist, a valid index, not a live stream, and for a
     * ringtone a phone device; the first failure shows a toast. When all pass, SetRingtoneService
     * gets the item, the playlist's folder and the type.
     */
    private void setSound(int index, int type) {
        boolean externalStorageMounted = isExternalStorageMounted();
        if (externalStorageMounted) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        String mediaType = soundTypeName(type);
                        String sentence = getString(R.string.unable_to_set_live_stream, mediaType);
                        Toast.makeText(this, sentence, Toast.LENGTH_LONG).show();
                    } else {
                        boolean cellMode = isCellularPhone();
                        boolean setNotification = false;
                        // The condition is true for a phone, or for any type other than ringtone.
                        // Example: on a device without telephony a notification sound still goes
                        // ahead, while a ringtone shows the unable_to_set_ringtone_on_wifi toast.
                        if (!(!cellMode && type == RingtoneManager.TYPE_RINGTONE)) {
                            setNotification = true;
                        }
                        if (setNotification) {
                            Intent svcIntent = new Intent(this, SetRingtoneService.class);
                            svcIntent.putExtra("com.mivorio.dev468896.app500418" +
                                    ".SetRingtoneService.AUDIO_ITEM", item);
                            svcIntent.putExtra("com.mivorio.dev468896.app500418" +
                                    ".SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            svcIntent.putExtra("com.mivorio.dev468896.app500418" +
                                    ".SetRingtoneService.RINGTONE_TYPE", type);
                            startService(svcIntent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String mediaType = soundTypeName(type);
            String sentence = getString(R.string.unable_to_set_no_external_storage, mediaType);
            Toast.makeText(this, sentence, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks the view up on first use and caches it; nothing happens if it is missing from the
     * layout.
     */
    private void setTimeCurrent(String timeString) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeString);
        }
    }

    private void setTimeTotal(String timeString) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(timeString);
        }
    }

    /**
     * The playlist reaches the manager through setCurrentPlaylist, not through the intent. Only
     * the file name travels as an extra.
     */
    private void savePlaylist() {
        Intent managerIntent = new Intent("com.mivorio.dev468896.app500418.Audio409698.PlaylistManager.action.SAVE", null,
                this, Audio409698_PlaylistManager.class);
        managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409698_playlist.json");
        // Set before startService, so the playlist is in place when the manager handles the SAVE
        // intent.
        Audio409698_PlaylistManager.setCurrentPlaylist(playlist);
        startService(managerIntent);
    }

    /**
     * maxAgeMillis is passed through as an extra: 86400000 from onRestart and usually from
     * onCreate, and 0 from onCreate while track info is pending.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent managerIntent = new Intent("com.mivorio.dev468896.app500418.Audio409698.PlaylistManager.action.LOAD", null,
                this, Audio409698_PlaylistManager.class);
        managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409698_playlist.json");
        managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(managerIntent);
    }

    /**
     * The baseline carries the playlist id, modes and owner and is built without addTracks. The
     * manager expands it from the resource arrays and, with SAVE_AFTER_EXPANDING, saves the result
     * to the same file loadPlaylist reads.
     */
    private void expandPlaylist() {
        // The intent targets the application context.
        Intent managerIntent = new Intent("com.mivorio.dev468896.app500418.Audio409698.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio409698_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audio409698/playlist_85";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = loadShuffleMode();
        expander.repeatMode = loadRepeatMode();
        expander.activityClassName = getClass().getName();
        Playlist baseline = expander.build();
        Audio409698_PlaylistManager.setCurrentPlaylist(baseline);
        managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio409698_track_files);
        managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio409698_track_titles);
        managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio409698_track_descriptions);
        managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio409698_track_types);
        managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409698_playlist.json");
        managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(managerIntent);
        // The spinner starts now, or once the menu exists, and stops on PLAYLIST_EXPANDED or an
        // expansion error.
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use and otherwise swaps in the current playlist, restores the
     * scroll row, then consumes any pending auto-play if the service is bound. Without a service
     * the auto-play fields stay set for onServiceConnected.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.Adapter baseAdapter = recyclerView.getAdapter();
        if (baseAdapter == null) {
            PlaylistAdapter2 adapter = new PlaylistAdapter2(this, this, this, playlist, R.layout
                    .audio_list_row_audio409698);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && service != null) {
            if (autoPlayTrackIndex >= 0) {
                boolean isPlaylistEqual = playlist.isSamePlaylist(service.getPlaylist());
                // && binds tighter than ||, so play happens when the service is stopped, or paused
                // on a different playlist. Example: a service paused on this same playlist is left
                // alone, but the index is still consumed.
                if (service.isStopped() || service.isPaused() && !isPlaylistEqual) {
                    playTrack(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
            } else {
                // No auto-play was asked for, so nothing more is done.
                if (!autoPlayPending) {
                    return;
                }
                boolean isPlaylistEqual = playlist.isSamePlaylist(service.getPlaylist());
                if (service.isStopped() || service.isPaused() && !isPlaylistEqual) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Moves the local cursor even when the track cannot be played. Playback needs an adapter item
     * at that index and a service: our playlist is handed over and a play intent sent. If the
     * binding is gone the same intent is used to bind again; otherwise the controls are redrawn at
     * once.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(index) : null;
        if (item != null && service != null) {
            service.setPlaylist(playlist);
            service.playerType = 0;
            service.setAutoPlay(false);
            Intent serviceIntent = new Intent(service.getPlayAction(), null, this, service.getClass());
            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
            startService(serviceIntent);
            // Dropping the cached title view makes updatePlaybackUi's title check treat the title
            // as unset, so the new track's text replaces it.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * The same click listener serves both buttons and tells them apart by the which argument; back
     * or outside taps go to cancelListener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener
            cancelListener) {
        AlertDialog.Builder codeBuilder = new AlertDialog.Builder(this);
        codeBuilder.setMessage(message);
        codeBuilder.setPositiveButton(android.R.string.ok, listener);
        codeBuilder.setNegativeButton(android.R.string.cancel, listener);
        codeBuilder.setOnCancelListener(cancelListener);
        Dialog dlg = codeBuilder.create();
        dlg.show();
    }

    /**
     * Parks the type and row, then either runs setSound right away when storage writing is
     * granted, or asks for that permission, first through a rationale dialog when the platform
     * says one should be shown. The type doubles as the permission request code, which
     * onRequestPermissionsResult maps back.
     */
    private void setSoundWithPermission(int type, int trackIndex) {
        pendingPermissionType = type;
        pendingTrackIndex = trackIndex;
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean needPermission = permissionCheck != PackageManager.PERMISSION_GRANTED;
        if (!needPermission) {
            switch (type) {
            case REQUEST_RINGTONE:
                setSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case REQUEST_NOTIFICATION_SOUND:
                setSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case REQUEST_ALARM_SOUND:
                setSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
            }
            // Cleared after a direct run; on the request paths they stay set until the result
            // arrives.
            pendingPermissionType = -1;
            pendingTrackIndex = -1;
        } else {
            boolean shouldExplain = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (shouldExplain) {
                String prompt = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            pendingPermissionType = -1;
                            pendingTrackIndex = -1;
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            // Uses pendingPermissionType at click time, which still holds the type
                            // parked above.
                            ActivityCompat.requestPermissions(Audio409698.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
                            break;
                        default:
                            pendingPermissionType = -1;
                            pendingTrackIndex = -1;
                            break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                };
                showConfirmDialog(prompt, listener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingPermissionType);
            }
        }
    }

    /**
     * Parks the request and asks the user to open the system write-settings page for this package;
     * onActivityResult then resumes or drops the request. The negative button, any other button
     * and cancel all drop it.
     */
    private void requestWriteSettingsPermission(int type, int trackIndex) {
        pendingPermissionType = type;
        pendingTrackIndex = trackIndex;
        String prompt = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    pendingPermissionType = -1;
                    pendingTrackIndex = -1;
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    Intent manageIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    manageIntent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                    startActivityForResult(manageIntent, REQUEST_WRITE_SETTINGS);
                    break;
                default:
                    pendingPermissionType = -1;
                    pendingTrackIndex = -1;
                    break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        };
        showConfirmDialog(prompt, listener, cancelListener);
    }

    /**
     * Maps the request code back to a ringtone type and sets the sound for the parked row if the
     * first result is a grant. The pending fields are cleared afterwards for every code, including
     * ones passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case REQUEST_RINGTONE: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
            }
            break;
        }
        case REQUEST_NOTIFICATION_SOUND: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
        }
        case REQUEST_ALARM_SOUND: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
            }
            break;
        }
        default: {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        }
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * False for null, and for the uri that last failed, which makes onPrepareDialog skip the
     * download for it.
     */
    private boolean isDifferentFromLastBadHtml(String newHtml) {
        boolean different = newHtml != null && !newHtml.equals(lastBadHtml);
        return different;
    }

    /**
     * Fills the dialog fields from the item and, for a live stream, its download result. A null
     * result, or the very object DownloadResult.empty() returns (compared by reference), leaves
     * only the item title and an empty status block. Artist, album and year are always cleared, so
     * those sections are hidden.
     */
    private void showTrackInfo(AudioItem item, DownloadResult result) {
        String status;
        if (result == null || result == DownloadResult.empty()) {
            this.trackInfoTitle = item.title;
            this.trackInfoShoutcast = "";
        } else {
            String newline = System.getProperty("line.separator");
            // A song title from the stream goes under the item title after a blank line, using the
            // platform line separator.
            if (result.getSongTitle().length() > 0) {
                this.trackInfoTitle = item.title + newline + newline + result.getSongTitle();
            } else {
                this.trackInfoTitle = item.title;
            }
            // Any non-zero online value counts as online. The status block has five parts, each on
            // its own line: online state, current and unique listeners, peak, maximum and bitrate.
            int onlineCode = result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline;
            String statusString = getString(onlineCode);
            status = getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners);
            String peakListeners = getString(R.string.metadata_peak_listeners, result.peakListeners);
            String maxListeners = getString(R.string.metadata_max_listeners, result.maxListeners);
            String bitrate = getString(R.string.metadata_bitrate, result.bitrate);
            status = statusString + newline + status + newline + peakListeners + newline + maxListeners + newline + bitrate;
            this.trackInfoShoutcast = status;
        }
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    /**
     * Called from the fetch callbacks. The task references are cleared at once, and the dialog
     * switch is posted to the handler: the progress dialog is removed and the info dialog shown
     * scrolled to the top.
     */
    private void displayTrackInfo(final AudioItem item, final DownloadResult result) {
        this.metadataTask = null;
        this.pendingTrackItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    showTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isDifferentFromLastBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Checks the submenu items matching the current modes each time the menu is about to show;
     * repeat defaults to the off item for any mode other than ONE_TRACK and ALL_TRACKS.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleParent = menu.findItem(R.id.shuffle_mode);
        if (shuffleParent != null) {
            SubMenu shuffleMenu = shuffleParent.getSubMenu();
            if (shuffleMenu != null) {
                Playlist.ShuffleMode shuffleMode = loadShuffleMode();
                int shuffleId = (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem item = shuffleMenu.findItem(shuffleId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        MenuItem repeatParent = menu.findItem(R.id.repeat_mode);
        if (repeatParent != null) {
            SubMenu repeatMenu = repeatParent.getSubMenu();
            Playlist.RepeatMode repeatMode;
            if (repeatMenu != null) {
                int repeatItemId = R.id.repeat_mode_off;
                repeatMode = loadRepeatMode();
                switch (repeatMode) {
                case ONE_TRACK:
                    repeatItemId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    repeatItemId = R.id.repeat_mode_all;
                    break;
                default:
                    break;
                }
                MenuItem item = repeatMenu.findItem(repeatItemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Before each show: id 2 fills the info dialog from the track info fields, and id 3 starts the
     * fetch for pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case 2: {
            // Each section (heading, rule and text) is shown only when its field is non-empty and
            // hidden otherwise; the title falls back to the no-title string.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    String title;
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title = trackInfoTitle;
                    } else {
                        title = getString(R.string.track_has_no_title);
                    }
                    titleTextView.setText(title);
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        String artistName = trackInfoArtist;
                        artistTextView.setText(artistName);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        String albumName = trackInfoAlbum;
                        albumTextView.setText(albumName);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        String yearValue = trackInfoYear;
                        yearTextView.setText(yearValue);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        String shoutcastInfo = trackInfoShoutcast;
                        shoutcastTextView.setText(shoutcastInfo);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        String description = trackInfoDescription;
                        descriptionTextView.setText(description);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        // The scroll offset is applied in a posted runnable, so it runs after this
                        // method returns; it is restored only when a description exists.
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
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
        break;
        // Starts the fetch that ends in displayTrackInfo. Live streams use a Downloader, unless
        // the uri is the one that last failed, in which case the empty result is shown at once;
        // assets use an AssetInfoTask on the opened file descriptor, and other items a
        // MetadataLoadTask on the uri.
        case 3: {
            if (pendingTrackItem != null) {
                final AudioItem item = pendingTrackItem;
                if (item.type.isLiveStream()) {
                    boolean refreshContent = isDifferentFromLastBadHtml(item.uri);
                    if (refreshContent) {
                        pendingTrackItem = item;
                        final Audio409698 that = this;
                        Downloader.DownloadListener2 callback = new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadError(String streamUri, int code) {
                                // Remembers the stream that failed so it is not checked again.
                                // onDownloadComplete follows with the empty result.
                                if (lastBadHtml == null || !lastBadHtml.equals(item.uri)) {
                                    lastBadHtml = item.uri;
                                }
                            }

                            @Override
                            public void onDownloadComplete(DownloadResult result) {
                                that.displayTrackInfo(item, result);
                            }
                        };
                        metadataTask = new Downloader(callback);
                        ((Downloader) metadataTask).execute(new String[]{item.uri});
                    } else {
                        displayTrackInfo(item, DownloadResult.empty());
                    }
                } else {
                    pendingTrackItem = item;
                    final Audio409698 that = this;
                    // displayTrackInfo takes a stream status; file tags carry none, so it gets the
                    // empty one.
                    MetadataListener callback = new MetadataListener() {
                        @Override
                        public void onMetadataLoaded(TrackInfo info) {
                            that.displayTrackInfo(item, DownloadResult.empty());
                        }
                    };
                    boolean assetFile = item.isAsset();
                    if (assetFile) {
                        metadataTask = new AssetInfoTask(callback);
                        try {
                            AssetManager assetManager = getAssets();
                            String filename = item.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            String assetName = filename;
                            // A non-empty playlist folder prefixes the asset name. Example: folder
                            // music and file a.mp3 open music/a.mp3.
                            if (folder != null && !"".equals(folder)) {
                                assetName = folder + "/" + filename;
                            }
                            AssetFileDescriptor afd = assetManager.openFd(assetName);
                            ((AssetInfoTask) metadataTask).execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException ex) {
                            // The asset could not be opened: the fetch state is cleared and, on
                            // the handler, the progress dialog is removed and an error naming the
                            // uri goes into the title.
                            ex.printStackTrace();
                            metadataTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        String titleFormat = getString(R.string.audio_activity_error_getting_track_info);
                                        String anErrorTitle = String.format(titleFormat, item.uri);
                                        setTrackTitle(anErrorTitle);
                                    }
                                });
                            }
                        }
                    } else {
                        // Non-asset items have their metadata read from the uri.
                        metadataTask = new MetadataLoadTask(callback);
                        ((MetadataLoadTask) metadataTask).execute(new String[]{item.uri});
                    }
                }
            } else {
                // No item is parked, for example after a restore without one: the progress dialog
                // is removed and a generic error is shown in the title.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                            String titleFormat = getString(R.string.audio_activity_error_getting_track_info);
                            String genericError = String.format(titleFormat, getString(R.string.no_track));
                            setTrackTitle(genericError);
                        }
                    });
                }
            }
        }
        break;
        default:
            break;
        }
    }
}
