/*
 * Shows a list of podcast episodes in a RecyclerView and drives their playback, download caching
 * and ringtone assignment through bound services and local broadcasts. onStart binds AudioService
 * and AudioCacheService and registers four LocalBroadcastManager receivers; onStop saves the
 * playlist, cancels work, unbinds and unregisters them. onCreate either asks the playlist manager
 * service to load a saved playlist, which falls back to expanding one from resource arrays, or
 * builds a fixed playlist at once; PlaylistManagerReceiver then installs the result through
 * syncPlaylist and setupAdapter. Row taps, context menu choices, buttons and options become
 * intents sent to the services, while CacheSyncTask reconciles cache records with files on disk in
 * the background. Ringtone, notification and alarm requests keep their pending code and row in two
 * fields across permission dialogs and the system settings screen.
 */
package com.mivorio.dev468896.app500418;

import android.Manifest;
import android.app.Activity;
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
 * Acts as its own click, item-click and context-menu listener: setupAdapter passes this activity
 * to PlaylistAdapter2, so row taps reach onItemClick and long presses reach
 * onCreateItemContextMenu, whose choices come back through onContextItemSelected.
 */
public class Podcast_1604918133_18ed14bfb6 extends MivorioActivity
        implements
        View.OnClickListener,
        PlaylistAdapter2.ItemClickListener,
        PlaylistAdapter2.ContextMenuListener {

    /**
     * Builds the event name from the activity type: "Podcast".toLowerCase() gives "podcast", so
     * the result is "podcast_event".
     */
    private static String getEventName() { return "Podcast".toLowerCase() + "_event"; }

    // Member variables.
    private LocalBroadcastManager broadcastManager;
    /**
     * The receiver fields are non-null only between onStart and onStop; onStart registers a
     * receiver only while its field is null, and onStop unregisters it and nulls the field, so a
     * receiver is never registered twice.
     */
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Inflated in onCreateDialog for dialog 2 and then read by onPrepareDialog to fill the info
     * sections and by onSaveInstanceState to capture the description scroll offset.
     */
    private View trackInfoView;
    /**
     * True while the track info dialog is open: showTrackInfo sets it, the dialog's OK button and
     * cancel clear it; it is saved in the bundle and, when restored as true, makes onCreate load
     * the playlist with a max age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the description in the info dialog; onSaveInstanceState captures it,
     * onPrepareDialog replays it with a posted scrollTo, and showTrackInfo resets it to 0 so a
     * newly fetched item starts at the top.
     */
    int trackInfoScrollY;
    /**
     * The six trackInfo strings are filled by setTrackInfoFields and written to and read from the
     * bundle, so onPrepareDialog can rebuild the info dialog after the activity is recreated.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched behind progress dialog 3; non-null means a fetch is
     * outstanding. It is saved as a parcelable, and its presence after recreation sets updateList
     * so onCreate loads with max age 0.
     */
    AudioItem pendingItem;
    /**
     * The running background fetch (Downloader, AssetInfoTask or MetadataLoadTask); cancelled from
     * the progress dialog's cancel listener and from onDestroy, and cleared by showTrackInfo when
     * a result arrives.
     */
    TrackInfoTask fetchTask;
    /**
     * Volatile because download callbacks may run off the main thread; isDifferentHtml compares a
     * stream URI against it, and it is saved under the key "LastBad7Html", which onCreate reads
     * back with the same spelling.
     */
    volatile String lastBadHtml;

    /**
     * Whether the resource arrays describe a playlist the manager service must expand; it decides
     * in onCreate between loading through the manager and building the list directly, and gates
     * the save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Asks for track 0 to be played once the service is available; onCreate sets it false, and
     * audioConnection and setupAdapter clear it after use.
     */
    private boolean startFromFirst;
    /**
     * Set true in onRetainCustomNonConfigurationInstance and false again in onPause.
     */
    private boolean retainingInstance;

    /**
     * Created in onCreate; nearly every method reads the adapter from it without a null check, so
     * it must be set before any receiver or service callback runs.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    // Actionbar support.
    private MenuItem refreshItem;
    /**
     * Remembers that a refresh started while the menu item did not exist yet; onCreateOptionsMenu
     * calls startRefreshing again when it is true so the action view expands once the menu is
     * built.
     */
    private boolean refreshRunning;
    /**
     * Keeps the refresh action in the options menu; when false onCreateOptionsMenu removes the
     * item and refreshItem stays null, so startRefreshing only records the flag.
     */
    private boolean needRefresh;

    // Context menu variables.
    int selectedPosition = -1;
    /**
     * permissionRequestCode and pendingTrackIndex carry a pending ringtone, notification or alarm
     * request across the rationale dialog, the system settings screen and the permission result;
     * -1 in either means nothing is pending, and every outcome resets both.
     */
    private int permissionRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * allowDownload gates the Download entries in the context menu; the allow flags below gate
     * groups 1 to 4 in onContextItemSelected, so with the values here ringtone, notification and
     * alarm choices stop at their first check.
     */
    private static boolean allowDownload = true;
    private boolean allowRingtone = false;
    private boolean allowNotification = false;
    private boolean allowAlarm = false;
    private boolean allowShare = true;
    /**
     * When true onCreateOptionsMenu shows the share item as an always-visible action with an icon;
     * when false the item is removed from the menu.
     */
    private boolean showShareAction = true;

    // Ad support.
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

    // Permission request codes.
    private static final int PERMISSION_REQUEST_RINGTONE = 1;
    /**
     * The codes 1, 2 and 3 serve as request codes for requestPermissions and as keys in
     * ensureStoragePermission and onRequestPermissionsResult, which map them to TYPE_RINGTONE,
     * TYPE_NOTIFICATION and TYPE_ALARM.
     */
    private static final int PERMISSION_REQUEST_NOTIFICATION = 2;
    private static final int PERMISSION_REQUEST_ALARM = 3;

    // Audio support.
    private PlayerType playerType = PlayerType.STREAM;
    private int initialFlags = -536870913;
    private int initialMask = -536870913;
    /**
     * Obtained through a WeakBinder in audioConnection; null until the first bind and after
     * onDestroy, which is why almost every use checks it first.
     */
    private AudioService audioService;
    /**
     * audioBindRequested is set before bindService so onStart and playTrack do not bind twice
     * while a connection is still pending; onStop resets both flags after unbinding.
     */
    private boolean audioBound = false;
    private boolean audioBindRequested = false;
    /**
     * Set from the WeakBinder in cacheConnection and nulled in onStop after unbinding; context
     * menu entries that depend on cache status appear only while it is set.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    private boolean cacheBindRequested;
    /**
     * The displayed playlist; PlaylistManagerReceiver replaces it with the manager's result, and
     * audioConnection swaps in the service's own instance when both are the same playlist so index
     * and state are shared.
     */
    private Playlist playlist;
    /**
     * Updated only by applyColors, and only when it receives a real index rather than -1.
     */
    private int lastTrackIndex;
    /**
     * Both views are looked up lazily by setCurrentTimeText and setTrackTitle; trackTitleView is
     * nulled in playTrack and onStop so the next setTrackTitle finds it again.
     */
    private TextView currentTimeView;
    private TextView trackTitleView;
    private SeekBar seekBar;
    /**
     * Latest CacheSyncTask started by startCacheSync; onStop cancels it and drops the reference.
     */
    private CacheSyncTask cacheTask;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheSnapshot trackListState;
    /**
     * One Toast reused by setRepeatMode, so a quick series of repeat changes replaces the text of
     * the visible toast instead of queueing new ones.
     */
    private Toast toast = null;
    /**
     * Last text given to setTrackTitle; saved in onSaveInstanceState and reapplied in onCreate.
     */
    private String statusText;
    /**
     * Flipped by the blinker on every tick that finds the time view.
     */
    private boolean blinkVisible = false;
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 for none; consumed once by
     * audioConnection or setupAdapter, whichever finds both the service and the playlist first.
     */
    private int autoPlayIndex = -1;
    /**
     * Screen rotation recorded at the end of onCreate; stays -1 when no display is returned.
     */
    private int displayRotation = -1;

    /**
     * Created with the activity on the main thread; background callbacks post dialog changes
     * through it so they run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Each tick toggles the current-time view between visible and invisible; while the view is
     * null nothing happens and blinkVisible does not change.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Blink the current time view.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Reads the service's position, moves the seek bar and time text, then reposts itself every
     * 1000 ms while the service reports playing; the loop ends on the first tick that finds
     * playback stopped or the service or seek bar gone.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null || seekBar == null) {
                return;
            }

            int position = audioService.getPosition();
            // -1 means the service has no position: the bar is set to -1 and the text to "0:00";
            // otherwise, for example, 65000 ms goes to the bar and to FormatUtils for the time
            // text.
            if (position != -1) {
                seekBar.setProgress(position);
                setCurrentTimeText(FormatUtils.formatMilliseconds(position));
            }
            else {
                seekBar.setProgress(position);
                setCurrentTimeText("0:00");
            }

            // Only playing reschedules, so after a pause the bar stays still until something posts
            // this runnable again.
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    /**
     * Builds an explicit PLAY intent for AudioService with the track index, player type 2, the
     * playlist id when there is a playlist, the manager's action prefix and, if non-empty, the
     * station title; it also carries a PendingIntent that starts a manager LOAD of the saved JSON
     * file.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String station) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604918133_18ed14bfb6_PlaylistManager.getActionPrefix());
        if (station != null && !station.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", station);
        }

        Intent loadIntent = Podcast_1604918133_18ed14bfb6_PlaylistManager.createLoadIntent(context, "Podcast_1604918133_18ed14bfb6_playlist.json");
        // With flags 0, a PendingIntent equal in intent and request code to an existing one reuses
        // that one, so the code from RequestCodes.next decides whether this load intent is shared
        // with an earlier one.
        PendingIntent pendingIntent = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", pendingIntent);

        return intent;
    }

    /**
     * Wraps createPlayIntent as a service PendingIntent under the caller's request code; the
     * download-and-play menu choice hands it to the cache service to start playback of the row
     * after downloading.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String station, int requestCode) {
        Intent intent = createPlayIntent(context, playlist, trackIndex, station);
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, 0);
        return pendingIntent;
    }

    /**
     * Below API 23 (M) the write-settings permission is granted at install time, so true is
     * returned; from M on Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    /**
     * Counts a device as lacking telephony only when a TelephonyManager exists and reports
     * PHONE_TYPE_NONE; a missing manager counts as having telephony. startSetRingtone uses this to
     * refuse ringtones only.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Compares the external storage state with MEDIA_MOUNTED, so a read-only mount, which reports
     * a different state, counts as not mounted.
     */
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Maps the three RingtoneManager types to localized names for error toasts; any other value
     * throws IllegalArgumentException, so callers pass only alarm, ringtone or notification.
     */
    private String getSoundTypeName(int ringtoneType) {
        int nameRes;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                nameRes = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                nameRes = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nameRes = R.string.notification_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
        }
        return getString(nameRes);
    }

    /**
     * Builds share text as title, then a parenthesized list of album, artist and formatted date,
     * then the URI. For example title "Ep 1", album "Show", artist "Host" and no date give "Ep 1
     * (Show, Host) " followed by the URI; with no title the text is the URI alone, or empty for no
     * URI.
     */
    private String buildTrackDescription(AudioItem item) {
        String description = "";
        if (item != null) {
            description = item.title;
            if (description != null && description.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.date;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasAlbum || hasArtist || hasYear) {
                    description += " (";
                    if (hasAlbum) {
                        description += album;
                        if (hasArtist) {
                            description += ", " + artist;
                        }
                        if (hasYear) {
                            // The date field is parsed by DateParser and shown as an abbreviated
                            // locale date through DateUtils rather than as the raw string.
                            Date date = DateParser.parse(year);
                            description += ", " +  DateUtils.formatDateTime(this, date.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (hasArtist) {
                        description += artist;
                        if (hasYear) {
                            Date date = DateParser.parse(year);
                            description += ", " + DateUtils.formatDateTime(this, date.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (hasYear) {
                        Date date = DateParser.parse(year);
                        description += DateUtils.formatDateTime(this, date.getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    description += ")";
                }

                // A title is present on this path, so the description is non-empty and a space
                // always separates it from the URI.
                description = description.length() > 0 ? description + " " : description;
                description += item.uri;
            }
            else {
                description = item.uri;
                if (description == null || description.length() == 0) {
                    description = "";
                }
                else {
                    description = item.uri;
                }
            }
        }

        // Every path ends by substituting the description into the listening_to string resource,
        // including the empty description of a null item.
        description = getString(R.string.listening_to, description);

        return description;
    }

    /**
     * True only for a non-null string that differs from lastBadHtml; onPrepareDialog uses it to
     * decide whether a live stream is fetched or shown with an empty result.
     */
    private boolean isDifferentHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Collapses the refresh action view when the item exists and always clears the pending flag,
     * so a later onCreateOptionsMenu does not restart the indicator.
     */
    private void stopRefreshing() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        refreshRunning = false;
    }

    /**
     * Expands the refresh action at once when the menu item exists; otherwise records
     * refreshRunning so onCreateOptionsMenu starts it after inflating the menu.
     */
    private void startRefreshing() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            refreshRunning = false;
        }
        else {
            refreshRunning = true;
        }
    }

    /**
     * Hands the current playlist to the manager through its static setCurrentPlaylist before
     * starting the SAVE service call, so the list is in place when the service handles the
     * request; the file name matches the one used by load and expand.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918133_18ed14bfb6.PlaylistManager.action.SAVE", null, this, Podcast_1604918133_18ed14bfb6_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604918133_18ed14bfb6_playlist.json");
        Podcast_1604918133_18ed14bfb6_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * Starts a manager LOAD of the saved JSON file accepting data up to maxOutOfDate milliseconds
     * old; PlaylistManagerReceiver handles PLAYLIST_LOADED by installing the list and
     * PLAYLIST_NOT_LOADED by calling expandPlaylist.
     */
    private void loadPlaylist(long maxOutOfDate) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918133_18ed14bfb6.PlaylistManager.action.LOAD", null, this, Podcast_1604918133_18ed14bfb6_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604918133_18ed14bfb6_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxOutOfDate);

        startService(intent);
    }

    /**
     * Seeds the manager with a playlist holding only id, MANUAL source, shuffle mode, repeat OFF
     * and the detail activity's class name, then passes the resource ids of four parallel arrays
     * (files, titles, descriptions, types) and asks for the result to be saved; the refresh
     * indicator runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist() {
        // The application context is used as the intent's context, unlike savePlaylist and
        // loadPlaylist.
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918133_18ed14bfb6.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604918133_18ed14bfb6_PlaylistManager.class);

        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.id = "Podcast_1604918133_18ed14bfb6/podcast_playlist_133";
        playlistExpander.source = Playlist.PlaylistSource.MANUAL;
        playlistExpander.shuffleMode = getShuffleMode();
        playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistExpander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604918133_18ed14bfb6_Episode";

        Podcast_1604918133_18ed14bfb6_PlaylistManager.setCurrentPlaylist(playlistExpander.build());

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604918133_18ed14bfb6_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604918133_18ed14bfb6_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604918133_18ed14bfb6_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604918133_18ed14bfb6_track_types);

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604918133_18ed14bfb6_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startRefreshing();
    }

    /**
     * An AsyncTask runs only once, so each sync creates a fresh task; cacheTask keeps only the
     * latest for onStop to cancel.
     */
    private void startCacheSync() {
        cacheTask = new CacheSyncTask();
        if (cacheTask != null) {
            cacheTask.execute();
        }
    }

    /**
     * Applies the mode to the service and the playlist, persists its name under "REPEAT_MODE" in
     * the preferences file named after SoundBoardActivity with a blocking commit, and shows a
     * toast only for a non-empty message; the options menu passes null so its changes are silent.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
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
     * Checks in order that storage is mounted, a playlist exists, the index is valid, the item is
     * not a live stream and, for ringtones only, the device has telephony; each failure shows a
     * toast and returns. For example, a notification sound on a device without telephony passes
     * every check and starts SetRingtoneService with the item, folder and type.
     */
    private void startSetRingtone(int trackIndex, int ringtoneType) {
        if (!isStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;
        if (playlist.isValidIndex(trackIndex)) {
            item = playlist.getItem(trackIndex);
        }
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (item.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                    getSoundTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                    Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(Podcast_1604918133_18ed14bfb6.this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        startService(intent);
    }

    /**
     * OK and Cancel share one click listener, so the listener must switch on which; dismissal by
     * back or touching outside goes to onCancel instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClick, DialogInterface.OnCancelListener onCancel) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClick)
                .setNegativeButton(android.R.string.cancel, onClick)
                .setOnCancelListener(onCancel)
                .create().show();
    }

    /**
     * Records the pending request, then asks the user; OK opens the system write-settings page for
     * this package with request code 50, which onActivityResult picks up, while any other button
     * or cancellation clears the pending request.
     */
    private void ensureWriteSettingsPermission(int permissionRequest, int trackIndex) {
        permissionRequestCode = permissionRequest;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // A "package:" URI points the write-settings screen at this app's
                                // own entry.
                                intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent, 50);
                                break;
                            }
                            default:
                                permissionRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel (DialogInterface dialog) {
                                permissionRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        }
        );
    }

    /**
     * Resolves the file name to a path through the cache service and checks that the file exists;
     * a null cache or a null or empty name gives false without touching the disk.
     */
    private boolean isCachedFile(AudioCacheService cache, String filename) {
        if (cache == null) {
            return false;
        }
        if (filename == null || filename.length() == 0) {
            return false;
        }
        String path = cache.getFilePath(filename);
        File file = new File(path);
        return file.exists();
    }

    /**
     * Records the pending request and checks WRITE_EXTERNAL_STORAGE. If it is missing, the request
     * goes either through a rationale dialog or straight to requestPermissions, and
     * onRequestPermissionsResult finishes it; if it is already granted, the matching
     * startSetRingtone runs at once and the pending fields are cleared.
     */
    private void ensureStoragePermission(int permissionRequest, int trackIndex) {
        permissionRequestCode = permissionRequest;
        pendingTrackIndex = trackIndex;

        int stateResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (stateResult != PackageManager.PERMISSION_GRANTED) {
            boolean showExplanation = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (showExplanation) {
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        // The request code comes from the permissionRequestCode
                                        // field set at the top of this method, so the result
                                        // callback sees the same code as the original request.
                                        ActivityCompat.requestPermissions(Podcast_1604918133_18ed14bfb6.this,
                                                new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                permissionRequestCode);
                                        break;
                                    }
                                    default:
                                        permissionRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel (DialogInterface dialog) {
                                permissionRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                );
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequest);
            }
            // Returns without clearing the pending fields because onRequestPermissionsResult needs
            // pendingTrackIndex when the user answers.
            return;
        }

        // Permission already granted.
        switch (permissionRequest) {
            case PERMISSION_REQUEST_RINGTONE: {
                startSetRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case PERMISSION_REQUEST_NOTIFICATION:
                startSetRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case PERMISSION_REQUEST_ALARM:
                startSetRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
        }

        permissionRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * The local starts as SEQUENTIAL, which is non-null, so the method returns SEQUENTIAL; the
     * shuffle indicator, expandPlaylist, onCreate and the playlist receiver all receive that
     * value.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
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
     * True only when the service is bound, a playlist exists and the service's playlist is the
     * same one by isSamePlaylist; it routes prev and next and filters every AudioServiceReceiver
     * broadcast.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Marks the index current, fetches the row's item from the adapter, gives the service this
     * playlist and autoplay, and sends a play intent with the index plus the cache's saved
     * position, for example SEEK_TO 42000 when 42000 ms was stored. With no adapter item or no
     * service nothing is sent, but the playlist's current index has already changed.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // Before setupAdapter has run the adapter is null, so no item is found and nothing plays.
        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = adapter.getItem(index);
        }

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;

            audioService.setAutoPlay(true);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
            if (audioCacheService != null) {
                int position = audioCacheService.getPosition(item.uri);
                if (position >= 0) {
                    // A negative saved position means none, so SEEK_TO is added only for 0 and
                    // above and the service otherwise starts at its default.
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
                }
            }
            startService(intent);

            // Dropping the cached title view makes the next setTrackTitle look it up again.
            trackTitleView = null;

            // Binds with the same play intent when no binding exists; audioBindRequested stops
            // onStart from binding again before the connection arrives.
            if (!audioBound) {
                audioBindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Ignores negative indexes, otherwise opens the episode detail screen for the row with
     * CLEAR_TOP, after publishing the playlist through the manager's static slot; AdLoader shows
     * an interstitial first and IntentLauncher starts the screen afterwards.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) return;

        Intent detailsIntent = new Intent(Podcast_1604918133_18ed14bfb6.this, Podcast_1604918133_18ed14bfb6_Episode.class);
        detailsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        detailsIntent.putExtra("TRACK_INDEX", index);

        Podcast_1604918133_18ed14bfb6_PlaylistManager.setCurrentPlaylist(playlist);

        AdLoader.showInterstitial(this, new IntentLauncher(this, detailsIntent));
    }

    /**
     * The menu group id encodes the action and the item id carries the row position;
     * onContextItemSelected decodes both. Rows that are remote, not local files and not cached get
     * download, stream and transport entries; all other rows get play, pause, stop, rewind and
     * delete entries.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Without a bound cache service only the header and, when allowed, Share are added.
            if (audioCacheService != null) {
                if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.uri)) {
                    if (allowDownload) {
                        CacheItem.CacheStatus status = audioCacheService.getStatus(item.uri);
                        // Download is offered unless the item is queued, downloading, downloaded
                        // or playing; download-and-play is further hidden while streaming. For
                        // example, status STREAMING yields only the plain Download entry (group
                        // 12).
                        boolean canDownload = status != CacheItem.CacheStatus.QUEUED
                                && status != CacheItem.CacheStatus.DOWNLOADING
                                && status != CacheItem.CacheStatus.DOWNLOADED
                                && status != CacheItem.CacheStatus.PLAYING;
                        if (canDownload) {
                            if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    if (audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                        menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    CacheItem.CacheStatus status = audioCacheService.getStatus(item.uri);
                    // Stream is offered unless the item is already streaming, downloading,
                    // downloaded or playing; a paused or stopped item can be streamed again.
                    boolean canStream = status != CacheItem.CacheStatus.STREAMING
                            && status != CacheItem.CacheStatus.DOWNLOADING
                            && status != CacheItem.CacheStatus.DOWNLOADED
                            && status != CacheItem.CacheStatus.PLAYING;
                    if (canStream) {
                        menu.add(14, position, 0, R.string.audio_context_menu_stream);
                    }

                    // A row counts as current only when the service plays this same playlist and
                    // the row is the playlist's current index.
                    boolean isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);
                    if (isCurrent && audioService.isPlaying()) {
                        menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }
                    // Stop needs the current row to be playing or paused; Rewind then needs a
                    // service position above 0, while a non-current row gets Rewind when the cache
                    // holds a saved position above 0.
                    if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);
                    // Uses the state stored on the playlist object, which syncPlaylist copies from
                    // the service, rather than asking the service directly.
                    AudioService.PlaybackState state = playlist.state;
                    // Play is offered for every row except the current row while it is playing.
                    if (!isCurrent || state != AudioService.PlaybackState.Playing) {
                        menu.add(15, position, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrent) {
                        if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                            menu.add(16, position, 0, R.string.audio_context_menu_pause);
                        }
                        // Stop is offered for the current row in any state other than Stopped,
                        // including Preparing and Paused.
                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete appears only for rows whose URI the cache reports as cached.
                    if (item != null && audioCacheService.isCached(item.uri)) {
                        menu.add(19, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            // Share is added for any valid row, whether or not the cache service is bound.
            if (allowShare) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Reconciles cache records for every playlist item with files on disk and with the service's
     * live state, off the main thread, and returns true when any record changed so onPostExecute
     * redraws the list. The fields are copied into locals first, so an unbind during the loop does
     * not null them halfway.
     */
    private class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean needUpdate = false;
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604918133_18ed14bfb6.this.audioService;
            if (playlist == null || cache == null) {
                return Boolean.valueOf(needUpdate);
            }

            // Storage availability decides whether downloaded files can be trusted;
            // isStreamAllowed decides whether queued downloads may start now.
            boolean cacheValid = StorageUtils.isStorageAvailable();
            boolean mayDownload = StorageUtils.isStreamAllowed();

            if (audioService != null) {
                boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // When the service plays another playlist, items are compared with
                // AudioItem.empty() instead of a real current item.
                AudioItem currentItem = isThisPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                int count = playlist.size();
                // The loop checks isCancelled on each pass, so onStop's cancel ends it early.
                for (int i = 0; i < count && !isCancelled(); ++i) {
                    AudioItem item = playlist.getItem(i);
                    if (item == null) continue;

                    // Do we think this item is downloaded?
                    String uri = item.uri;
                    boolean currentPlayingItem = item.isSameAs(currentItem);

                    if (cache.contains(uri)) {
                        CacheItem cacheItem = cache.getCacheItem(uri);
                        // A record marked downloaded whose file is gone, or any record while
                        // storage is unavailable, loses the flag; a record with status DOWNLOADED
                        // but no flag gets the flag back if the file exists, or drops to NONE if
                        // it does not. Each of these changes requests a redraw.
                        if (cacheItem.downloaded) {
                            if (!cacheValid || !isCachedFile(cache, cacheItem.fileName)) {
                                cache.setDownloaded(uri, false);
                                needUpdate = true;
                            }
                        } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                            // Check if the file exists.
                            if (cacheValid && isCachedFile(cache, cacheItem.fileName)) {
                                cache.setDownloaded(uri, true);
                            } else {
                                cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                            }
                            needUpdate = true;
                        }

                        CacheItem.CacheStatus cacheStatus = cacheItem.status;
                        // Queued remote items that are not live streams are handed to the cache to
                        // download now that downloading is allowed.
                        if (mayDownload && cacheStatus == CacheItem.CacheStatus.QUEUED) {
                            if (item.isRemote() && !item.type.isLiveStream()) {
                                cache.download(item.uri, false);
                            }
                        }
                        else if (cacheStatus == CacheItem.CacheStatus.PLAYING || cacheStatus == CacheItem.CacheStatus.STREAMING) {
                            if (!isThisPlaylist || !currentPlayingItem) {
                                cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                needUpdate = true;
                            }
                        }
                    }

                    // The current item of this playlist gets the service's live status: STREAMING
                    // or PLAYING while playing, PAUSED while paused; in any other state continue
                    // skips the update. For example, playing from a cached file gives PLAYING.
                    if (isThisPlaylist && currentPlayingItem) {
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

                        cache.setStatus(uri, status);
                        needUpdate = true;
                    }
                }
            }
            else {
                int count = playlist.size();
                for (int i = 0; i < count && !isCancelled(); ++i) {
                    AudioItem item = playlist.getItem(i);
                    if (item == null) continue;

                    // Do we think this item is downloaded?
                    String uri = item.uri;
                    if (cache.contains(uri)) {
                        CacheItem cacheItem = cache.getCacheItem(uri);
                        // If we think it's downloaded, it needs to exist.
                        if (cacheItem.downloaded) {
                            if (!cacheValid || !isCachedFile(cache, cacheItem.fileName)) {
                                cache.setDownloaded(uri, false);
                                needUpdate = true;
                            }
                        } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                            // Check if the file exists.
                            if (cacheValid && isCachedFile(cache, cacheItem.fileName)) {
                                cache.setDownloaded(uri, true);
                            } else {
                                cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                            }
                            needUpdate = true;
                        }
                    }
                }
            }
            return Boolean.valueOf(needUpdate);
        }

        /**
         * Runs on the main thread; the list is redrawn only when the task was not cancelled and
         * reported a change.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (!isCancelled()) {
                if (result.booleanValue() && recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    // Use this function to set the track title text.
    private void setTrackTitle(String statusText) {
        // The text is stored before the lookup, so onSaveInstanceState keeps it even when the view
        // is not found yet.
        this.statusText = statusText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(statusText);
        }
    }

    /**
     * Finds the time view once and reuses it; the text is dropped silently when the layout has no
     * such view.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }
    /**
     * On connect, takes the service from the WeakBinder, merges the shared cache file into this
     * screen's cache file and switches to it, enables autoplay when the service plays this
     * playlist, gives the cache to the adapter and starts a sync. onStart repeats the two file
     * calls when the service is already bound.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to the service; get the service instance from the binder.
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheBound = true;

            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604918133_18ed14bfb6_cache.dat");
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }

            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }
            startCacheSync();
        }
        // A disconnect clears the adapter's cache reference so rows stop reading a service that is
        // gone.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            trackListState = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(null);
            }
        }
    };

    /**
     * Registered for both ringtone service results, and handles neither beyond receiving them.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing to do.
            }
            else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
                // Nothing to do.
            }
        }
    }

    /**
     * STATUS_CHANGE redraws the list; DELETED shows a toast only when the URI belongs to this
     * playlist; LOADED for either cache file this screen uses reruns the sync and redraws; ERROR
     * shows a non-empty message; CANCELLED needs no action.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(uri);
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && playlist != null) {
                    int trackIndex = playlist.indexOfUri(uri);
                    if (trackIndex != -1) {
                        Toast.makeText(Podcast_1604918133_18ed14bfb6.this,
                                R.string.downloaded_file_deleted,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (filename != null) {
                    // Only the shared cache file and this screen's own cache file trigger a
                    // resync, so loads of other screens' files are ignored.
                    if (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604918133_18ed14bfb6_cache.dat")) {
                        startCacheSync();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                // Nothing to do.
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1604918133_18ed14bfb6.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Drops every broadcast unless the service plays this playlist; STATE_CHANGED redraws the
     * rows, POSITION_CHANGED moves the seek bar and time text, defaulting to 0, and ERROR shows
     * its message in the track title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

        	    // Update any UI listening.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to do.
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * On connect, takes the service from the WeakBinder. If the service has no playlist or an
     * empty one it gets this one; if it holds the same playlist this activity adopts the service's
     * object and updates the adapter; a different playlist is left alone. Then the cache is
     * resynced and a pending autoplay index or start-from-first request is played once and
     * cleared.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to the service; get the service instance from the binder.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            audioBound = true;

            if (playlist != null && audioService != null) {
                Playlist audioPlaylist = audioService.getPlaylist();
                if (audioPlaylist == null || audioPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }
                else {
                    if (playlist.isSamePlaylist(audioPlaylist)) {
                        // Adopting the service's object means later changes such as
                        // setCurrentIndex act on the very playlist the service plays.
                        playlist = audioPlaylist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(audioPlaylist);
                        }
                    }
                }

                startCacheSync();
                if (autoPlayIndex >= 0) {
                    playTrack(autoPlayIndex);
                    autoPlayIndex = -1;
                    startFromFirst = false;
                }
                else if (startFromFirst) {
                    playTrack(0);
                    startFromFirst = false;
                }
            }

            // Invalidating the menu reruns onPrepareOptionsMenu, which needs the service to decide
            // whether goto_current_track is visible.
            supportInvalidateOptionsMenu();
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the bound flag is cleared here; the audioService reference is cleared in
            // onDestroy.
            audioBound = false;
        }
    };

    /**
     * PLAYLIST_LOADED installs the manager's playlist, syncs it with the service, rebuilds the
     * adapter and saves it back; PLAYLIST_NOT_LOADED falls back to expandPlaylist;
     * PLAYLIST_EXPANDED installs the list without saving and stops the refresh indicator; ERROR
     * with ERROR_EXPANDING stops the indicator and shows a toast.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604918133_18ed14bfb6.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced, so it compares the service against the
                // old list; a service without any playlist also counts, and then receives the new
                // one.
                boolean isPlaying = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newList = Podcast_1604918133_18ed14bfb6_PlaylistManager.getCurrentPlaylist();
                if (newList != null) {
                    playlist = newList;
                    // Each newly loaded list is reset to repeat OFF and the current shuffle mode,
                    // whatever values the saved file held.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // syncPlaylist runs before setupAdapter so the new list already carries the
                    // service's current index and state when rows bind.
                    syncPlaylist(playlist);
                    setupAdapter();
                    // Writing the loaded list back stores the repeat and shuffle values just
                    // applied.
                    savePlaylist();
                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604918133_18ed14bfb6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604918133_18ed14bfb6.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isPlaying = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newList = Podcast_1604918133_18ed14bfb6_PlaylistManager.getCurrentPlaylist();
                if (newList != null) {
                    playlist = newList;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylist(playlist);
                    setupAdapter();
                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                stopRefreshing();
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604918133_18ed14bfb6.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604918133_18ed14bfb6.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // Enum.valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus enumStatus = PlaylistStatus.valueOf(status);
                    switch (enumStatus) {
                        case ERROR_EXPANDING:
                            stopRefreshing();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604918133_18ed14bfb6.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Reads "listIndex" from this activity's private preferences, defaulting to 0, and scrolls the
     * list there; saveScrollPosition writes the same key.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefManager;
        prefManager = this.getPreferences(Activity.MODE_PRIVATE);
        if (prefManager != null) {
            int listIndex = prefManager.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, using 0 when none is fully visible, plus the playlist's
     * state name and current track, all with a blocking commit.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int first = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (first == RecyclerView.NO_POSITION) {
                first = 0;
            }
            SharedPreferences prefManager = this.getPreferences(Activity.MODE_PRIVATE);
            if (prefManager != null) {
                SharedPreferences.Editor prefEditor = prefManager.edit();
                if (prefEditor != null) {
                    prefEditor.putInt("listIndex", first);
                    if (playlist != null) {
                        prefEditor.putString("playerState", playlist.state.name());
                        prefEditor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    prefEditor.commit();
                }
            }
        }
    }

    /**
     * When the service already has a playlist: if it is not the displayed list but is the same
     * playlist, the service's current track is remapped into the new list; if it is a different
     * playlist the method returns without changing anything. The service's state is then copied
     * onto the new list, which is finally installed in the service.
     */
    private void syncPlaylist(Playlist newPlaylist) {
        // Make the audio playlist match the displayed playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist audioPlaylist = null;
            audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null) {
                Playlist.prepare();
                // Are we re-using the displayed playlist (i.e., we didn't switch playlists)?
                if (!audioPlaylist.matches((Object) playlist)) {
                    if (!audioPlaylist.isSamePlaylist(newPlaylist)) {
                        // A service playing another playlist is left untouched: the new list is
                        // neither synced nor installed.
                        return;
                    }
                    // Try to remap the currently playing track/position.
                    int currentAudioIndex = audioPlaylist.getCurrentIndex();
                    // Remapping is needed when the old index is -1 or the new list holds a
                    // different item there; the item is searched first by identity, then by URI.
                    // For example, an episode playing at index 3 that now sits at index 5 makes
                    // index 5 current.
                    if (currentAudioIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(currentAudioIndex), audioService.getCurrentItem())) {
                        AudioItem newAudioItem = audioService.getCurrentItem();
                        if (newAudioItem != null) {
                            currentAudioIndex = newPlaylist.indexOf(newAudioItem);
                            if (currentAudioIndex == -1) {
                                currentAudioIndex = newPlaylist.indexOfUri(newAudioItem.uri);
                            }
                        } else {
                            currentAudioIndex = -1;
                        }
                    }
                    // An index that cannot be found stays -1, fails isValidIndex and leaves the
                    // new list's own current index unchanged.
                    if (newPlaylist.isValidIndex(currentAudioIndex)) {
                        newPlaylist.setCurrentIndex(currentAudioIndex);
                    }
                }

                // Carry over the player state.
                newPlaylist.state = audioService.getState();
            }

            // Set new playlist.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Records only real track indexes; -1 leaves lastTrackIndex at its previous value.
     */
    @Override
    protected final void applyColors(int currentTrackIndex, int topTrackIndex) {
        if (currentTrackIndex != -1) {
            lastTrackIndex = currentTrackIndex;
        }
    }

    // Implement View.OnClickListener
    @Override
    public void onClick(View v) {
        // Handles the transport and indicator buttons; a null view is ignored.
        if (v == null) {
            return;
        }

        CharSequence text = "";
        int id = v.getId();
        // Play hands the service this playlist and asks it to play the playlist's current index,
        // or index 0 when there is no playlist.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                startService(intent);
                getEventName();
                getString(R.string.Podcast_1604918133_18ed14bfb6_activity_title);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            // Previous and next go through the service only when it plays this playlist; otherwise
            // only the displayed current index moves and the rows are redrawn, and with no
            // playlist an error toast appears.
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            Playlist.ShuffleMode mode;
            // Picks the opposite of getShuffleMode and the matching message into text.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                mode = Playlist.ShuffleMode.SHUFFLE;
                text = getString(R.string.audio_shuffle_is_on);
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
                text = getString(R.string.audio_shuffle_is_off);
            }
        } else if (id == R.id.indicator_repeat) {
            // The local is fixed at OFF, so a tap always takes the OFF case, which sets ONE_TRACK
            // and shows the repeating-current-song toast.
            Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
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

    /**
     * Decodes the group id as the action and the item id as the row position set by
     * onCreateItemContextMenu; NO_POSITION and unknown groups go to the superclass, and every
     * handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int groupId = item.getGroupId();
        int position = item.getItemId();
        if (position == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        switch (groupId) {
            // Play and Stream (group 14) both go through playTrack, which adds the cache's saved
            // resume position.
            case 15: { // Play
                playTrack(position);
                getEventName();
                getString(R.string.Podcast_1604918133_18ed14bfb6_activity_title);
                break;
            }
            case 16: { // Pause
                // Pause and Stop act only when the row is the service's current track of this same
                // playlist; other rows are ignored.
                boolean isThisPlaylist = audioService != null && playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                if (isThisPlaylist) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case 17: { // Stop
                boolean isThisPlaylist = audioService != null && playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                if (isThisPlaylist) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            // For the current row the service seeks to 0 and the cache's saved position is reset;
            // for any other row only the saved position is reset, so its next playTrack sends
            // SEEK_TO 0.
            case 18: { // Rewind
                if (audioService != null && playlist != null) {
                    boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (isThisPlaylist) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);

                        // Rewind the current track.
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(position), 0);
                        }
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(position), 0);
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
            }
            // Setting a sound needs two grants in order: write settings first, through the system
            // screen, then storage permission, after which startSetRingtone runs.
            case 3: { // Set as alarm
                if (!allowAlarm) {
                    break;
                }
                // Check for permission to write settings.
                if (canWriteSettings()) {
                    ensureStoragePermission(PERMISSION_REQUEST_ALARM, position);
                } else {
                    ensureWriteSettingsPermission(PERMISSION_REQUEST_ALARM, position);
                }
                break;
            }
            case 2: { // Set as notification
                if (!allowNotification) {
                    break;
                }
                // Check for permission to write settings.
                if (canWriteSettings()) {
                    ensureStoragePermission(PERMISSION_REQUEST_NOTIFICATION, position);
                } else {
                    ensureWriteSettingsPermission(PERMISSION_REQUEST_NOTIFICATION, position);
                }
                break;
            }
            case 1: { // Set as ringtone
                if (!allowRingtone) {
                    break;
                }
                // Check for permission to write settings.
                if (canWriteSettings()) {
                    ensureStoragePermission(PERMISSION_REQUEST_RINGTONE, position);
                } else {
                    ensureWriteSettingsPermission(PERMISSION_REQUEST_RINGTONE, position);
                }
                break;
            }
            // Builds share text for the row with buildTrackDescription, falling back to the
            // activity title when the text is empty, and shows an error toast for a missing item
            // or playlist.
            case 4: { // Share
                if (!allowShare) {
                    break;
                }
                Intent shareIntent = null;
                String description;
                AudioItem audioItem = null;
                if (playlist != null) {
                    audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        description = buildTrackDescription(audioItem);
                        if (description.length() == 0) {
                            description = getString(R.string.listening_to,
                                    ActivityUtils.getActivityTitle(
                                            this,
                                            selectedPosition));
                        }
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, description);
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                break;
            }
            // Stores the row's item and shows progress dialog 3, whose onPrepareDialog starts the
            // actual fetch.
            case 6: { // Track info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        pendingItem = audioItem;
                        showDialog( 3);
                    }
                }
                break;
            }
            // Only remote, non-live items can be downloaded; the play PendingIntent lets the cache
            // service start playback of this row once the file is ready. Without a bound cache the
            // same request goes as a DOWNLOAD intent with AUTOPLAY true.
            case 11: { // Download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                            int requestCode = RequestCodes.next();
                            PendingIntent pendingIntent = createPlayPendingIntent(this, playlist, position, audioItem.title, requestCode);
                            if (pendingIntent != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.uri, false, true, pendingIntent);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(intent);
                                }
                                getEventName();
                                getString(R.string.Podcast_1604918133_18ed14bfb6_activity_title);
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
            }
            // Same as download-and-play but with no autoplay intent, so the file is only cached.
            case 12: { // Download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
            }
            // Cancelling needs the bound cache service; without it the choice does nothing.
            case 13: { // Cancel download
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            case 14: { // Stream
                playTrack(position);
                getEventName();
                getString(R.string.Podcast_1604918133_18ed14bfb6_activity_title);
                break;
            }
            // Deletes through the bound cache service, or through a DELETE intent to it when it is
            // not bound.
            case 19: { // Delete download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.delete(audioItem.uri);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Sets up the list, restores the saved dialog and refresh state, reads the autoplay index only
     * on a fresh launch, then either loads or builds the playlist, unless the manager is already
     * loading or expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604918133_18ed14bfb6_activity_title);
        boolean updateList = false;

        recyclerView = (RecyclerView) findViewById(com.mivorio.dev468896.app500418.R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        Intent intent = getIntent();

        // A restored pendingItem sets updateList, which later forces the playlist load to use max
        // age 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                updateList = true;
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

            refreshRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Launch extras are read only when there is no saved state, so recreation does not replay
        // the autoplay request.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        startFromFirst = false;

        // When the manager is idle, an expandable playlist is loaded allowing data up to 24 * 60 *
        // 60 * 1000 = 86,400,000 ms old, or with max age 0 when the info dialog was open or a
        // fetch was pending.
        if (!Podcast_1604918133_18ed14bfb6_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604918133_18ed14bfb6_track_types, R.array.Podcast_1604918133_18ed14bfb6_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                long maxAge = 24 * 60 * 60 * 1000L;
                if (showingTrackInfo || updateList) {
                    maxAge = 0L;
                }
                loadPlaylist(maxAge);
            }
            else {
                // A playlist that is not expandable is built directly from the four parallel
                // resource arrays and shown at once, with no round trip to the manager.
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.id = "Podcast_1604918133_18ed14bfb6/podcast_playlist_133";
                playlistExpander = playlistExpander.addTracks(this, R.array.Podcast_1604918133_18ed14bfb6_track_files, R.array.Podcast_1604918133_18ed14bfb6_track_titles, R.array.Podcast_1604918133_18ed14bfb6_track_descriptions, R.array.Podcast_1604918133_18ed14bfb6_track_types);
                playlistExpander.source = Playlist.PlaylistSource.MANUAL;
                playlistExpander.shuffleMode = getShuffleMode();
                playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
                playlistExpander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604918133_18ed14bfb6_Episode";
                playlist = playlistExpander.build();

                setupAdapter();
            }
        }
        else {
            // While the manager is busy its result arrives later through PlaylistManagerReceiver,
            // registered in onStart; a fresh launch still works out whether the refresh action is
            // needed, and a running expansion shows the indicator.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604918133_18ed14bfb6_track_types, R.array.Podcast_1604918133_18ed14bfb6_track_files);
                needRefresh = playlistExpandable;
            }
            if (Podcast_1604918133_18ed14bfb6_PlaylistManager.isExpanding(this)) {
                startRefreshing();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Now that the UI is ready, load any ads.
        LinearLayout layout;
        layout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, layout);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Dialog 2 is the track info view, whose OK and cancel clear showingTrackInfo. Dialog 3 is the
     * indeterminate progress dialog; cancelling it cancels a running fetch, drops the pending item
     * and removes the dialog so the next showDialog(3) builds a fresh one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 2: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder_alert = new AlertDialog.Builder(this).setCancelable(true).
                        setView(trackInfoView).
                        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramAnonDialogInterface, int paramAnonInt) {
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface paramAnonDialogInterface) {
                                showingTrackInfo = false;
                            }
                        });
                dialog = builder_alert.create();
                break;
            }
            case 3: {
                ProgressDialog progressDialog2 = new ProgressDialog(this);
                progressDialog2.setMessage(getString(R.string.getting_track_info));

                progressDialog2.setIndeterminate(true);
                progressDialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (fetchTask != null) {
                            fetchTask.cancel(true);
                            fetchTask = null;
                            pendingItem = null;
                            removeDialog( 3);
                        }
                    }
                });
                dialog = progressDialog2;
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
            }
        }

        return dialog;
    }

    /**
     * Shows share as an always-visible action with an icon or removes it, keeps refresh only when
     * needRefresh is set, and restarts a refresh that began before the menu existed; the
     * superclass's createOptionsMenu gives the final result.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshRunning) {
                startRefreshing();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels any running fetch and drops the pending item and the service reference before the
     * superclass tears down.
     */
    @Override
    public void onDestroy() {
        if (fetchTask != null) {
            fetchTask.cancel(true);
            fetchTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Handles the options menu and returns true for handled items, otherwise deferring to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean processed = false;

        switch (itemId) {
            case R.id.preferences: {
                startActivity(new Intent(this, PodcastPreferences.class));
                processed = true;
                break;
            }
            // Opens the detail screen for the current track only when the service plays this
            // playlist and an index is set; every other case falls through to the no-current-track
            // toast.
            case R.id.goto_current_track: {
                if (playlist != null && audioService != null) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentTrack = playlist.getCurrentIndex();
                    if (samePlaylist && currentTrack != -1) {
                        Intent nextScreen = new Intent(Podcast_1604918133_18ed14bfb6.this, Podcast_1604918133_18ed14bfb6_Episode.class);
                        nextScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        nextScreen.putExtra("TRACK_INDEX", currentTrack);

                        Podcast_1604918133_18ed14bfb6_PlaylistManager.setCurrentPlaylist(playlist);

                        startActivity(nextScreen);
                        processed = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                processed = true;
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                processed = true;
                break;
            }
            // The repeat items act only when a playlist exists and change the mode without a
            // toast, since they pass a null message.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    processed = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    processed = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    processed = true;
                }
                break;
            }
            // The shuffle items leave processed false, so the superclass receives them.
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                break;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                break;
            }
            // The scroll position is saved before expanding, so the rebuilt list can scroll back
            // to the same row when setupAdapter restores it.
            case R.id.refresh: {
                saveScrollPosition();
                expandPlaylist();
                processed = true;
                getEventName();
                getString(R.string.Podcast_1604918133_18ed14bfb6_activity_title);
                break;
            }
            case R.id.share: {
                String description = "";
                // With a prepared service the text is the now-playing text, ignored when it equals
                // the no_track string, wrapped in listening_to and followed by the URI of the
                // current item; otherwise it comes from the playlist's current item, and an empty
                // result falls back to the activity title.
                if (audioService != null && audioService.isPrepared()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        description = getString(R.string.listening_to, nowPlaying);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        description = description.length() > 0 ? description + " " : description;
                        description += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    description = buildTrackDescription(playlist.getCurrentItem());
                }

                if (description.length() == 0) {
                    description = getString(R.string.listening_to,
                            ActivityUtils.getActivityTitle(
                                    this,
                                    selectedPosition));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, description);
                startActivity(shareIntent);

                processed = true;
                break;
            }
            default:
                break;
        }

        return processed || super.onOptionsItemSelected(item);
    }

    /**
     * Saving the scroll position on every pause keeps "listIndex" current before the activity may
     * be stopped or destroyed.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        retainingInstance = false;
    }

    /**
     * Dialog 2 fills five sections from the trackInfo fields, showing each heading, divider and
     * text only for a non-empty value and falling back to track_has_no_title; dialog 3 starts the
     * fetch for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(
                            trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                                    trackInfoTitle :
                                    getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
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
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // The scroll is posted so it runs after the new description text has been
                        // laid out and the saved offset can be reached.
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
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
            }
        }
        else if (id == 3) {
            final AudioItem item = pendingItem;
            if (item != null) {
                // A live stream is downloaded when its URI differs from lastBadHtml and the result
                // is shown through showTrackInfo; otherwise the info dialog opens at once with an
                // empty result.
                if (item.type.isLiveStream()) {
                    if (isDifferentHtml(item.uri)) {
                        pendingItem = item;
                        Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadComplete(DownloadResult result) {
                                showTrackInfo(item, result);
                            }
                        };
                        Downloader downloader = new Downloader(listener);
                        fetchTask = downloader;
                        downloader.execute(new String[]{item.uri});
                    }
                    else {
                        showTrackInfo(item, DownloadResult.empty());
                    }
                }
                else {
                    // Other items are read as an asset file descriptor when isAsset is true,
                    // otherwise from the URI; either way the listener shows the dialog with an
                    // empty result.
                    pendingItem = item;
                    // The tags are not shown: setTrackInfoFields clears artist, album and year.
                    MetadataListener listener = new MetadataListener() {
                        @Override
                        public void onMetadataLoaded(TrackInfo info) {
                            showTrackInfo(item, DownloadResult.empty());
                        }
                    };
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        fetchTask = assetTask;
                        try {
                            String from = item.uri;
                            // Asset paths are prefixed with the playlist folder when it is set:
                            // folder "audio" and URI "ep1.mp3" open "audio/ep1.mp3".
                            String assetFolder = playlist != null ? playlist.folder : null;
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                from = assetFolder + "/" + from;
                            }

                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(from)});
                        } catch (IOException e) {
                            e.printStackTrace();

                            fetchTask = null;
                            pendingItem = null;

                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                    }
                                });
                            }
                        }
                    }
                    else {
                        MetadataLoadTask metadataTask = new MetadataLoadTask(listener);
                        fetchTask = metadataTask;
                        metadataTask.execute(new String[]{item.uri});
                    }
                }
            }
            else {
                // There is no pendingItem.
                if (handler != null) {
                    // With no item to fetch, the progress dialog is removed on a later turn of the
                    // main loop instead of staying on screen.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                        }
                    });
                }
            }
        }
    }

    /**
     * goto_current_track is visible only when the service plays this same playlist and the
     * playlist has a current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem playItem = menu.findItem(R.id.goto_current_track);
        boolean hasCurrent = false;
        if (playItem != null) {
            if (playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                if (samePlaylist && currentTrack != -1) {
                    hasCurrent = true;
                }
            }
            playItem.setVisible(hasCurrent);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called from fetch callbacks: clears the fetch state right away, then on the main thread
     * swaps the progress dialog for the info dialog, with fields filled and the scroll reset to
     * the top.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        fetchTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog( 3);

                    setTrackInfoFields(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog( 2);

                    isDifferentHtml(item.uri);
                }
            });
        }
    }

    /**
     * Empty result arrays mean the request was cancelled; a grant runs startSetRingtone with the
     * stored row, and the pending fields are cleared after any outcome, including codes passed to
     * the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_RINGTONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The permission was granted, set the ringtone.
                    startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case PERMISSION_REQUEST_NOTIFICATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The permission was granted, set the notification sound.
                    startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case PERMISSION_REQUEST_ALARM: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The permission was granted, set the alarm sound.
                    startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        permissionRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * A non-empty download result appends the song title after a blank line and builds a five-line
     * status block (online, listeners, peak, max, bitrate); for example title "Live" and song
     * "Tune" become "Live", two platform line separators, then "Tune". Artist, album and year are
     * always blank, so onPrepareDialog hides those sections.
     */
    private void setTrackInfoFields(AudioItem item, DownloadResult result) {
        String shoutcast = "";
        if (result != null && result != DownloadResult.empty()) {
            String divider = System.getProperty("line.separator");
            trackInfoTitle = item.title;
            if (result.getSongTitle().length() > 0) {
                trackInfoTitle += divider + divider + result.getSongTitle();
            }
            shoutcast = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + divider +
                    getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + divider +
                    getString(R.string.metadata_peak_listeners, result.peakListeners) + divider +
                    getString(R.string.metadata_max_listeners, result.maxListeners) + divider +
                    getString(R.string.metadata_bitrate, result.bitrate);
        }
        else {
            trackInfoTitle = item.title;
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Only an expandable playlist is refreshed on restart: EXPANDED status expands again, SAVED
     * reloads with the 24-hour max age, and any other status leaves the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604918133_18ed14bfb6_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                long maxAge = 24 * 60 * 60 * 1000L;
                loadPlaylist(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected final void setContentLayout() {
        this.setContentView(R.layout.audio_main);
    }

    @Override
    protected final boolean isHomeActivity() { return false; }

    /**
     * Returns the class names listed in the activity_000_classes string array resource.
     */
    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604918133_18ed14bfb6_activity_title);
    }

    /**
     * Delegates to the shared static helper with "none" as its second argument.
     */
    @Override
    protected final boolean isAdEnabled()
    {
        return adHelper.isEnabled(this, "none");
    }

    /**
     * Reloads the banner into contentAdLayout after the superclass's loadAds, the same container
     * onCreate fills.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        LinearLayout layout;
        layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, layout);
    }

    /**
     * Code 50 returns from the write-settings screen opened by ensureWriteSettingsPermission: if
     * the grant now holds and a request is still pending it moves on to the storage permission,
     * otherwise the pending request is dropped; the superclass always runs afterwards.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 50: {
                if (canWriteSettings()) {
                    if (permissionRequestCode != -1 && pendingTrackIndex != -1) {
                        ensureStoragePermission(permissionRequestCode, pendingTrackIndex);
                    }
                }
                else {
                    permissionRequestCode = -1;
                    pendingTrackIndex = -1;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Marks that a configuration change is retaining the instance; onPause resets the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Writes every field onCreate restores, under the same keys; the description's scroll offset
     * is refreshed from the live view only while the info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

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

        outState.putBoolean("StartProgressWhenActionReady", refreshRunning);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Reads the player type preference, binds the audio service with a START intent, starts and
     * binds the cache service or, if already bound, points it at this screen's cache file again,
     * and registers the four local receivers, skipping any that already exist.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Setup music support.
        playerType = PodcastPreferences.getPlayerType(this);

        if (!audioBound && !audioBindRequested) {
            audioBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // Starting the cache service before binding keeps it alive after onStop unbinds, until
            // it is stopped by other means.
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else if (cacheBound && audioCacheService != null) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604918133_18ed14bfb6_cache.dat");
        }

        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");

            // The DEFAULT category does not block broadcasts sent without categories, because an
            // intent with no categories matches any filter.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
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
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604918133_18ed14bfb6.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918133_18ed14bfb6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918133_18ed14bfb6.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918133_18ed14bfb6.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918133_18ed14bfb6.PlaylistManager.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache sync, unbinds the audio service, detaches and releases the cache service before
     * unbinding it, unregisters all four receivers and drops cached views; the adapter loses its
     * cache reference before the field is nulled.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Podcast_1604918133_18ed14bfb6_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache(null);
        }

        AudioCacheService.release(this, audioCacheService);
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            audioCacheService = null;
        }

        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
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

        trackTitleView = null;
        seekBar = null;

        stopRefreshing();
    }

    /**
     * Creates the adapter on the first call with this activity as listeners and the current cache,
     * which may still be null until cacheConnection sets it; later calls swap in the new playlist
     * and cache. A pending autoplay index or start-from-first then plays only if the service is
     * stopped or paused on another playlist, and is cleared either way.
     */
    private void setupAdapter() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this,
                            this,   // ItemClickListener
                            this,   // ContextMenuListener
                            playlist,
                            audioCacheService,
                            R.layout.podcast_list_row_podcast_1604918133_18ed14bfb6)
            );
        }
        else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter.setCache(audioCacheService);
                }
            }
        }

        restoreScrollPosition();
        if (playlist != null) {
            if (audioService != null) {
                if (autoPlayIndex >= 0) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                        playTrack(autoPlayIndex);
                    }
                    autoPlayIndex = -1;
                    startFromFirst = false;
                } else if (startFromFirst) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                        playTrack(0);
                    }
                    startFromFirst = false;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
