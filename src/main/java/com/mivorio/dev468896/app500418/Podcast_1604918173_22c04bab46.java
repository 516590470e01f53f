/*
 * Runs a podcast track-list screen. It gets a playlist in one of two ways: built directly from
 * string-array resources, or delivered later by the playlist manager service through a shared
 * static slot and a local broadcast. The list is shown in a RecyclerView through PlaylistAdapter2,
 * and the transport buttons, options menu and per-row context menu send play, pause, stop, seek,
 * download, delete, share and ringtone requests to AudioService, AudioCacheService,
 * SetRingtoneService and the manager service. onStart binds the audio and cache services and
 * registers four local receivers, and onStop unbinds and unregisters them again. Each time a
 * service connects or the cache reports a load, a CacheRefreshTask matches every item's cache
 * status against the files on disk and the player state, then redraws the list.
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
 * PlaylistAdapter2 sends row clicks and context-menu creation back to this activity, and the
 * layout's transport buttons reach onClick, so every user action on the list ends up in this one
 * class.
 */
public class Podcast_1604918173_22c04bab46 extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
    /**
     * These are context-menu group ids. onCreateItemContextMenu stores the row position as each
     * entry's item id and one of these values as its group id, and onContextItemSelected switches
     * on the group to pick the action. Groups 1, 2 and 3 are written as literals for the ringtone,
     * notification and alarm entries, so new values here must stay clear of them and of 4 and 6.
     */
    private static final int MENU_DOWNLOAD = 11;
    private static final int MENU_DOWNLOAD_ONLY = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_STREAM = 14;
    private static final int MENU_PLAY = 15;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_PLAY_FROM = 18;
    private static final int MENU_DELETE = 19;
    private static final int MENU_SHARE = 4;
    private static final int MENU_GET_INFO = 6;
    /**
     * These are ids of the two managed dialogs. onCreateDialog builds the dialog once per id and
     * onPrepareDialog refills it each time it is shown: the track info sheet, and the
     * indeterminate progress dialog that stays up while that info is fetched.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;
    /**
     * Cache index file names. Each time the cache service binds or onStart finds it already bound,
     * CACHE_FILENAME is handed to mergeAndDelete and PLAYLIST_CACHE_FILENAME becomes the current
     * file. A LOADED broadcast naming either file starts a status refresh.
     */
    private static final String CACHE_FILENAME = "audio_cache.dat";
    private static final String PLAYLIST_CACHE_FILENAME = "Podcast_1604918173_22c04bab46_cache.dat";
    // ID to track permission update requests
    private static final int DISPLAY_RINGTONE_PERMISSION_REQUEST = 1;
    /**
     * Each value is used both as the runtime permission request code and as the value of
     * pendingPermissionGroup. That lets onRequestPermissionsResult and the already-granted path
     * map it back to a RingtoneManager type.
     */
    private static final int DISPLAY_NOTIFICATION_PERMISSION_REQUEST = 2;
    private static final int DISPLAY_ALARM_PERMISSION_REQUEST = 3;
    /**
     * This is the group and playlist row of a sound action still waiting on a permission, and -1
     * means nothing is pending. Every ending of the permission flows sets both back to -1:
     * granted, denied, dismissed or cancelled.
     */
    private int pendingPermissionGroup = -1;
    private int pendingPermissionItem = -1;
    /**
     * This is the playlist shown in the list. It is replaced as a whole when the manager
     * broadcasts a loaded or expanded playlist, and when the audio service turns out to hold the
     * same playlist it is swapped for the service's own instance.
     */
    private Playlist playlist;
    /**
     * Overwritten from PodcastPreferences every time onStart runs.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Set from the binder in audioConnection and cleared only in onDestroy, so after onStop has
     * unbound it may still point at the service.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    /**
     * audioBound2 becomes true once the connection has delivered the service. audioBinding is
     * raised as soon as a bind is requested, so onStart and playTrack do not bind a second time
     * while a connection is still on its way.
     */
    private boolean audioBound2;
    private boolean audioBinding;
    /**
     * Same pair for the cache service. cacheStarted is raised before startService and bindService,
     * which keeps onStart from starting and binding twice before the connection arrives.
     */
    private boolean cacheBound;
    private boolean cacheStarted;
    private AudioServiceReceiver audioReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    private CacheSnapshot cacheSnapshot;
    /**
     * Compared by differsFromLastBad: a live stream whose uri equals this value skips the status
     * download and shows its info without statistics. The value is saved and restored with the
     * instance state.
     */
    volatile String lastBadHtml;
    private View trackInfoView;
    private Toast toast = null;

    /**
     * pendingItem is the item whose info is being fetched and infoTask is the task fetching it.
     * Both are cleared when the result arrives, when the progress dialog is cancelled, and on
     * destroy. pendingItem is parcelled on save so a recreated activity can restart the fetch.
     */
    AudioItem pendingItem;
    TrackInfoTask infoTask;

    /**
     * A static switch for the whole process that decides whether the download entries are offered
     * in the context menu.
     */
    private static boolean allowCacheDownload = true;

    /**
     * Shared by all instances. isAdEnabled asks it with this activity and a fixed key.
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();
    /**
     * These fields hold the info dialog's state. They are saved in onSaveInstanceState and read
     * back in onCreate, so the dialog's text and scroll offset return after recreation.
     * onPrepareDialog hides each section whose string is null or empty.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * True when the track resources describe a playlist the manager service must expand, rather
     * than one built here directly. It decides whether onStop saves the list and whether onRestart
     * reloads or expands it.
     */
    private boolean playlistExpandable;

    /**
     * Passed to ActivityUtils.getActivityTitle for the fallback share text when no track text can
     * be built.
     */
    int selectedIndex = -1;

    /**
     * These gate the ringtone, notification, alarm and share actions in onContextItemSelected. As
     * initialised, and nowhere changed in this class, only sharing is on.
     */
    private boolean alarmEnabled = false;
    private boolean notificationEnabled = false;
    private boolean ringtoneEnabled = false;
    private boolean shareEnabled = true;
    private boolean showShareAction = true;

    private int defaultSeekValue = -536870913;
    private int buttonsViewValue = -536870913;

    /**
     * Receives the orientation argument of applyColors whenever it is not -1.
     */
    private int audioBound;
    /**
     * autoPlayIndex holds the AutoPlayTrack extra from a fresh launch, or -1. It is used by
     * whichever runs first once both a playlist and the service exist: audioConnection or
     * refreshAdapter. autoPlayPending instead asks for track 0. Both are reset after use.
     */
    private boolean autoPlayPending;
    private int autoPlayIndex = -1;
    /**
     * True from a configuration-change retain call until the next onPause.
     */
    private boolean retainedInstance;

    /**
     * Looked up in onCreate. playTrack, onStop, the connections and the receivers call getAdapter
     * on it directly, so it must be set before any of them runs.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * refreshMenuItem exists only after onCreateOptionsMenu. When showRefreshAction is called
     * earlier it records progressPending, and menu creation replays it. needRefreshAction decides
     * whether the refresh item is kept in the menu at all.
     */
    private MenuItem refreshMenuItem;
    private boolean progressPending;
    private boolean needRefreshAction;

    /**
     * The last text given to setTrackTitle, such as an error message from the audio service. It is
     * saved with the instance state so it reappears after recreation.
     */
    private String statusText;

    /**
     * The two text views are looked up lazily by their setters. onStop and playTrack clear
     * trackTitleView so the next setTrackTitle finds it again in the current layout.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;

    /**
     * Rotation of the default display, recorded once in onCreate.
     */
    private int displayRotation = -1;

    /**
     * Created while the activity is being built on the main thread, so runnables posted from
     * background task callbacks run on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * The most recent reconciliation task. A new one replaces this reference each time either
     * service connects or the cache reports a load, and onStop cancels the one held here.
     */
    private CacheRefreshTask cacheRefreshTask;

    /**
     * Each run shows the elapsed-time label when blinkVisible is true and hides it otherwise, then
     * flips the flag, so the label alternates on every tick. Nothing happens until the label has
     * been looked up.
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    private boolean blinkVisible = false;

    /**
     * Copies the service's position into the seek bar and time label, then posts itself again one
     * second later only while the service reports playing. The loop therefore ends on its own when
     * playback pauses or stops.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null) {
                return;
            }
            if (seekBar != null) {
                int position = audioService.getPosition();
                // A position of -1 is shown as 0:00 on the label. The bar still receives the raw
                // value.
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTime(FormatUtils.formatMilliseconds(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTime("0:00");
                }
                boolean playing = audioService.isPlaying();
                if (playing) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * The intent carries only the target file name, not the playlist, so the current playlist is
     * placed in the manager's static slot before the SAVE action is started.
     */
    private void savePlaylist() {
        // Start save operation in background
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918173_22c04bab46.PlaylistManager.action.SAVE",
                null, this, Podcast_1604918173_22c04bab46_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604918173_22c04bab46_playlist.json");
        Podcast_1604918173_22c04bab46_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Each call site passes a fresh RequestCodes value. PendingIntent matching ignores extras, so
     * with flag 0 a reused request code would hand back the earlier intent with the earlier track
     * index.
     */
    static PendingIntent createPendingPlay(Context context, Playlist playlist, int index, String from, int requestId) {
        Intent playIntent = createPlayIntent(context, playlist, index, from);
        return PendingIntent.getService(context, requestId, playIntent, 0);
    }

    /**
     * Builds the AudioService PLAY intent for one track: the index, player type 2, the playlist id
     * when there is one, the manager's action prefix, and an optional title. It also nests a
     * PendingIntent for the manager's load action on this screen's playlist JSON file.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int index, String from) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604918173_22c04bab46_PlaylistManager.getActionPrefix());
        // The title extra is added only when non-empty, so an empty title and a null title lead to
        // the same intent.
        if (from != null && !from.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", from);
        }
        // The nested load intent gets its own request code, for the same reason as in
        // createPendingPlay.
        Intent loadIntent = Podcast_1604918173_22c04bab46_PlaylistManager.createLoadIntent(context, "Podcast_1604918173_22c04bab46_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return intent;
    }

    /**
     * Formats the share line: the title, then a parenthesised list of whichever of artist, album
     * and date exist, then the uri, all passed into listening_to. For title T, artist A, album B
     * and a year, the text is "T (A, B, <abbreviated date>) <uri>". Without a title only the uri
     * is used, and with neither an empty string goes into the format.
     */
    private String buildListeningText(AudioItem audioItem) {
        String audioTitle = "";
        if (audioItem != null) {
            String artist;
            String album;
            String year;
            audioTitle = audioItem.title;
            if (audioTitle != null && audioTitle.length() > 0) {
                artist = audioItem.artist;
                album = audioItem.album;
                year = audioItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Only the first present part goes in without a leading comma. With just album B
                // and a year the text reads "(B, date)", and with only a year it reads "(date)".
                if (hasArtist || hasAlbum || hasYear) {
                    audioTitle += " (";
                    if (hasArtist) {
                        audioTitle += artist;
                        if (hasAlbum) {
                            audioTitle += ", " + album;
                        }
                        if (hasYear) {
                            // The year string is parsed by DateParser and rendered as an
                            // abbreviated locale date, not copied as typed.
                            Date date = DateParser.parse(year);
                            audioTitle += ", " + DateUtils.formatDateTime(this, date.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasAlbum) {
                        audioTitle += album;
                        if (hasYear) {
                            Date date = DateParser.parse(year);
                            audioTitle += ", " + DateUtils.formatDateTime(this, date.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasYear) {
                        Date date = DateParser.parse(year);
                        audioTitle += DateUtils.formatDateTime(this, date.getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    audioTitle += ")";
                }
                // In this branch the text already starts with a non-empty title, so a single space
                // always separates it from the uri that follows.
                if (audioTitle.length() > 0) {
                    audioTitle += " ";
                }
                audioTitle += audioItem.uri;
            } else {
                String audioFile = audioItem.uri;
                if (audioFile != null && audioFile.length() > 0) {
                    audioTitle = audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, audioTitle);
    }

    /**
     * Asks the manager service to load the saved playlist file. maxAge is passed through in
     * milliseconds, and PlaylistManagerReceiver handles the LOADED or NOT_LOADED broadcasts that
     * follow.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918173_22c04bab46.PlaylistManager.action.LOAD",
                null, this, Podcast_1604918173_22c04bab46_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604918173_22c04bab46_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Every info fetch finishes here, usually from a task callback. The task and pending item are
     * cleared at once, and the dialog swap is posted to the UI handler: the progress dialog is
     * removed, the fields are filled, the scroll offset is reset to the top and the info dialog is
     * shown.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult info) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GET_TRACK_INFO);
                    setTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    differsFromLastBad(item.uri);
                }
            });
        }
    }

    /**
     * Applies the mode to the service and to the local playlist, then stores the enum name under
     * REPEAT_MODE with a synchronous commit. A non-empty message goes into one reused Toast, so
     * repeated taps replace the text instead of queuing several toasts.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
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
     * Fills the dialog fields. When the download result is neither null nor the shared empty()
     * instance, the title gains the stream's song title as a second paragraph ("Show", two line
     * breaks, "Song"), and a five-line statistics block is built: status, current and unique
     * listeners, peak, maximum, and bitrate. Artist, album and year are always blanked, so
     * onPrepareDialog hides those three sections.
     */
    private void setTrackInfo(AudioItem item, DownloadResult info) {
        String shoutcastText;
        if (info != null && info != DownloadResult.empty()) {
            String lineBreak = System.getProperty("line.separator");
            // Checks getSongTitle first: with an empty song title only the item title is shown.
            trackInfoTitle = info.getSongTitle().length() > 0
                    ? item.title + lineBreak + lineBreak + info.getSongTitle() : item.title;
            shoutcastText = new StringBuilder()
                    .append(getString(info.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline))
                    .append(lineBreak)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners)))
                    .append(lineBreak)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners)))
                    .append(lineBreak)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners)))
                    .append(lineBreak)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate)))
                    .toString();
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Both buttons go to the same listener, which tells them apart by BUTTON_POSITIVE or
     * BUTTON_NEGATIVE. Back or an outside touch goes to the cancel listener instead, so callers
     * must clear any pending state in both places.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancel) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancel)
                .create()
                .show();
    }

    /**
     * True only when the cache exists, the file name is non-empty and a file is present at the
     * cache's path for it. Any missing piece counts as not downloaded.
     */
    private boolean cachedFileExists(AudioCacheService cache, String fileName) {
        return cache != null && fileName != null && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * Also false for a null uri, so callers treat a null uri the same as the last failed one and
     * skip the fetch.
     */
    private boolean differsFromLastBad(String src) {
        return (src != null) && (!src.equals(lastBadHtml)); // Don't retry same content that just failed to parse correctly
    }

    /**
     * Storage permission step before setting a sound. The group and row are stored first because
     * both the rationale dialog and the system permission callback finish later. There are three
     * outcomes: already granted runs setRingtone now and clears the pair, a needed rationale shows
     * a dialog whose OK asks again, and otherwise the request goes out at once.
     */
    private void prepareStoragePermission(int permissionGroup, int contextItem) {
        pendingPermissionGroup = permissionGroup;
        pendingPermissionItem = contextItem;

        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                // Show an explanation to the user asynchronously, then request the permission again.
                DialogInterface.OnClickListener nextActionListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        switch (id) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The stored group is reused as the request code, so
                                // onRequestPermissionsResult can tell which sound type to set.
                                ActivityCompat.requestPermissions(Podcast_1604918173_22c04bab46.this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                        pendingPermissionGroup);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // FALL THROUGH
                            default:
                                // Cancel or any other button abandons the action, so a later
                                // permission result cannot act on a stale row.
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                                break;
                        }
                    }
                };

                // Dismissal with back or outside touch skips the button listener, so the pair has
                // to be cleared here as well.
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                    }
                };

                showConfirmDialog(getString(R.string.file_save_permission_request), nextActionListener, cancelListener);

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionGroup);
                // onRequestPermissionsResult() continues with the requested operation if permission is granted
            }
        } else {
            // Permission already granted -- we can just continue
            switch (permissionGroup) {
                // Maps the group to a RingtoneManager type. Any other group sets nothing and only
                // clears the pair.
                case DISPLAY_RINGTONE_PERMISSION_REQUEST:
                    setRingtone(contextItem, RingtoneManager.TYPE_RINGTONE);
                    break;
                case DISPLAY_NOTIFICATION_PERMISSION_REQUEST:
                    setRingtone(contextItem, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case DISPLAY_ALARM_PERMISSION_REQUEST:
                    setRingtone(contextItem, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionGroup = -1;
            pendingPermissionItem = -1;
        }
    }

    // Brings the given playlist in line with the one the audio service is playing and hands it to the service
    private void syncServicePlaylist(Playlist target) {
        // Does nothing without both a service and a target. When the service has no playlist, the
        // target is simply handed over. When the service holds this screen's playlist, only its
        // playback state is copied. When the service holds a different list that is not the same
        // playlist as the target, the method returns without touching the service.
        if (audioService != null && target != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.prepare();
                if (!current.matches(playlist)) {
                    if (!current.isSamePlaylist(target)) {
                        return;
                    }
                    int playIndex = current.getCurrentIndex();
                    // The target's stored index is trusted only when it points at the item the
                    // service is actually playing. Otherwise the item is searched for by identity
                    // and then by uri, so the highlight follows the service even after the list
                    // was rebuilt.
                    if (playIndex == -1 || !AudioItem.areSame(target.getItem(playIndex), audioService.getCurrentItem())) {
                        AudioItem playingItem = audioService.getCurrentItem();
                        if (playingItem != null) {
                            playIndex = target.indexOf(playingItem);
                            if (playIndex == -1) {
                                playIndex = target.indexOfUri(playingItem.uri);
                            }
                        } else {
                            playIndex = -1;
                        }
                    }
                    // A failed search gives -1, which isValidIndex rejects, so the target keeps
                    // its own index in that case.
                    if (target.isValidIndex(playIndex)) {
                        target.setCurrentIndex(playIndex);
                    }
                }
                // Copies the live playback state onto the playlist, and the context menu later
                // reads it from there.
                target.state = audioService.getState();
            }
            audioService.setPlaylist(target);
            audioService.playerType = 2;
        }
    }

    /**
     * Remembers the text in statusText so onSaveInstanceState can bring it back, then shows it if
     * the title view can be found.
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
     * Used when writing system settings is not allowed. The pair is stored first so
     * onActivityResult, answering request code 50, can continue with prepareStoragePermission once
     * the user returns with the permission granted.
     */
    private void requestWriteSettingsPermission(int permissionGroup, int contextItem) {
        pendingPermissionGroup = permissionGroup;
        pendingPermissionItem = contextItem;

        // Writing system settings is not covered by the runtime permission dialog; the settings screen is launched for a result instead
        DialogInterface.OnClickListener nextActionListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                switch (id) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent settingsIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        // The package uri opens the settings page for this application's own
                        // entry.
                        settingsIntent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        Podcast_1604918173_22c04bab46.this.startActivityForResult(settingsIntent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // FALL THROUGH
                    default:
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionGroup = -1;
                pendingPermissionItem = -1;
            }
        };

        showConfirmDialog(getString(R.string.write_settings_permission_request), nextActionListener, cancelListener);
    }

    /**
     * Checks in order: external storage mounted, a playlist present, a valid row, not a live
     * stream, and telephony available for the ringtone type. Each failure shows a toast instead.
     * On success SetRingtoneService gets the item, the playlist folder and the type, and its
     * result comes back as a local broadcast.
     */
    private void setRingtone(int item, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            // ringtoneTypeName throws for anything but the three RingtoneManager types, so only
            // those may reach this method.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        } else {
            if (playlist != null) {
                AudioItem setItem = null;
                if (playlist.isValidIndex(item)) {
                    setItem = playlist.getItem(item);
                }
                if (setItem != null) {
                    if (setItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", setItem);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Moves the playlist's current index first, then reads the item from the adapter. The start
     * goes ahead only when both an item and a service exist: the service gets this playlist,
     * autoplay is turned on, and its play action is sent with the index. If the connection has not
     * been delivered yet, the same intent is also used to bind.
     */
    private void playTrack(int track) {
        if (playlist != null) {
            playlist.setCurrentIndex(track);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = adapter.getItem(track);
        }
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", track);
                if (audioCacheService != null) {
                    int seekPos = audioCacheService.getPosition(item.uri);
                    // A saved resume position of 0 or more is sent as SEEK_TO, and a negative
                    // value sends none. For example, a cache position of 90000 resumes 90 s into
                    // the track.
                    if (seekPos >= 0) {
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPos);
                    }
                }
                startService(intent);
                // Cleared so the next setTrackTitle looks the view up again.
                trackTitleView = null;
                if (!audioBound2) {
                    audioBinding = true;
                    bindService(intent, audioConnection, BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Turns a RingtoneManager type into the user-facing word for toasts, and throws
     * IllegalArgumentException for any other value.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String name;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * The view is found on first use and reused. If the layout has no such view, the text is
     * dropped.
     */
    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Builds "podcast_event" from the lower-cased type name.
     */
    private static String eventName() {
        return ("Podcast".toLowerCase() + "_event");
    }

    /**
     * Saves the list scroll position and player state every time the screen leaves the foreground,
     * and clears the retained-instance flag.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        saveListState();
        retainedInstance = false;
    }

    /**
     * Reverses onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the refresh task, unbinds both services, detaches the cache from the
     * adapter, unregisters all four receivers and drops the cached views.
     * AudioCacheService.release runs whether or not the cache is bound.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Podcast_1604918173_22c04bab46_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        if (audioBound2) {
            // audioBinding is reset too, so the next onStart binds again instead of waiting for a
            // connection that will not come.
            unbindService(audioConnection);
            audioBound2 = false;
            audioBinding = false;
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }
        AudioCacheService.release(this, audioCacheService);
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            // cacheStarted is reset, so the next onStart starts and binds the cache service again.
            cacheStarted = false;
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
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        // Collapses the refresh spinner. A new menu pass can show it again through
        // progressPending.
        hideRefreshAction();
    }

    /**
     * Cancels an info fetch still in flight, so its callback does not post dialog work for a
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * True only when the external storage state equals MEDIA_MOUNTED. A read-only mount counts as
     * not mounted.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Registered in onStart for the ringtone service's success and error broadcasts, and
     * unregistered in onStop.
     */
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
     * Runs on a background thread and returns whether any cache entry changed. onPostExecute then
     * redraws the list unless the task was cancelled. Cancellation is checked before each item, so
     * a cancelled run stops partway and skips the redraw.
     */
    class CacheRefreshTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean needUpdate = false;
            // The services are copied into locals so that fields reassigned on the UI thread
            // during the run do not change which service this pass works against.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604918173_22c04bab46.this.audioService;
            if (playlist != null && cache != null) {
                // canCache must hold for a downloaded flag to survive. canDelete, taken from
                // isStreamAllowed, gates whether queued items are handed to the downloader.
                boolean canCache = StorageUtils.isCacheAllowed();
                boolean canDelete = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    // When the service is on another playlist, an empty item is the comparison
                    // target, so no row is treated as current.
                    boolean servicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem currentItem = servicePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int playlistSize = playlist.size();
                    for (int i = 0; (i < playlistSize) && (!isCancelled()); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String from = item.uri;
                            boolean current = item.isSameAs(currentItem);
                            if (cache.contains(from)) {
                                CacheItem cacheItem = cache.getCacheItem(from);
                                // A downloaded flag is kept only while caching is allowed and the
                                // file still exists on disk. Otherwise the flag is cleared, which
                                // makes the row offer download again.
                                if (cacheItem.downloaded) {
                                    if (!(canCache && cachedFileExists(cache, cacheItem.fileName))) {
                                        cache.setDownloaded(from, false);
                                        needUpdate = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (canCache && cachedFileExists(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(from, true);
                                    } else {
                                        cache.setStatus(from, CacheItem.CacheStatus.NONE);
                                    }
                                    needUpdate = true;
                                }
                                CacheItem.CacheStatus status = cacheItem.status;
                                // Queued remote items that are not live streams are handed to the
                                // downloader. A PLAYING or STREAMING mark on a row the service is
                                // not playing is downgraded to STOPPED.
                                if (canDelete && status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) { // Don't try to cache live streams (need to be streamed)
                                        cache.download(item.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING)
                                        && (!servicePlaylist || !current)) { // Not playing
                                    cache.setStatus(from, CacheItem.CacheStatus.STOPPED);
                                    needUpdate = true;
                                }
                            }
                            // The service's current row is marked STREAMING or PLAYING, or PAUSED
                            // when paused. When the service is neither, continue skips the row
                            // without counting a change.
                            if (servicePlaylist && current) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cache.setStatus(from, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        cache.setStatus(from, CacheItem.CacheStatus.PLAYING);
                                    }
                                } else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    cache.setStatus(from, CacheItem.CacheStatus.PAUSED);
                                }
                                needUpdate = true;
                            }
                        }
                    }
                } else {
                    // Without an audio service only the download flags are reconciled, using the
                    // same rules as above. Play-state marks are left untouched.
                    int playlistSize = playlist.size();
                    for (int i = 0; (i < playlistSize) && (!isCancelled()); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String from = item.uri;
                            if (cache.contains(from)) {
                                CacheItem cacheItem = cache.getCacheItem(from);
                                if (cacheItem.downloaded) {
                                    if (canCache && cachedFileExists(cache, cacheItem.fileName)) {
                                        continue;
                                    }
                                    cache.setDownloaded(from, false);
                                } else {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if (canCache && cachedFileExists(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(from, true);
                                    } else {
                                        cache.setStatus(from, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                needUpdate = true;
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                // Cache service not bound
                AudioCacheService service = cache;
            }
            return needUpdate;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The adapter is redrawn only for a completed run that reported a change.
            if (!isCancelled() && result && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Reacts to cache service broadcasts. Status changes redraw the list, a deletion that belongs
     * to this playlist shows a toast, a load of either index file starts a reconciliation pass,
     * and a non-empty error message is toasted.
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
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String from = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (from != null && from.length() > 0 && playlist != null) {
                    playlist.indexOfUri(from);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String from = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // The toast appears only when the deleted uri is one of this playlist's items.
                if (from != null && from.length() > 0 && playlist != null) {
                    int index = playlist.indexOfUri(from);
                    if (index != -1) {
                        Toast.makeText(Podcast_1604918173_22c04bab46.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (filename != null) {
                    // Only the two index files this screen uses start a refresh. The new task
                    // replaces the field reference and does not cancel a task that is already
                    // running.
                    if (filename.equals(CACHE_FILENAME) || filename.equals(PLAYLIST_CACHE_FILENAME)) { // Cache loaded, refresh status info
                        Podcast_1604918173_22c04bab46.this.cacheRefreshTask = new CacheRefreshTask();
                        if (Podcast_1604918173_22c04bab46.this.cacheRefreshTask != null) {
                            Podcast_1604918173_22c04bab46.this.cacheRefreshTask.execute();
                        }
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (error != null && error.length() > 0) {
                    Toast.makeText(Podcast_1604918173_22c04bab46.this, error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Every broadcast is ignored unless the service is playing this screen's playlist, so events
     * for other playlists never touch this list.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isServicePlayingPlaylist()) {
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                int position;
                // The seek bar and label are updated straight from the broadcast's position. A
                // missing extra reads as 0.
                if (seekBar != null) {
                    position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(FormatUtils.formatMilliseconds(position));
                }

            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // The error text replaces the title and is kept in statusText, so it survives
                // recreation.
                String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (error != null) {
                    setTrackTitle(error);
                }
            }
        }
    }

    /**
     * Applies the playlist manager's results. A loaded or expanded playlist replaces the screen's
     * list and is synced with the service, a missing saved file starts an expansion, and an
     * expansion error hides the spinner and shows a toast.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604918173_22c04bab46.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // startPlayer is decided against the playlist held before the swap: it is true
                // when the service has no list or is on the same list.
                boolean startPlayer = ((audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist)));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                // The new list is read from the manager's static slot, not from the intent. Repeat
                // is forced OFF and shuffle comes from currentShuffleMode before the list is
                // synced with the service and the adapter is rebuilt.
                Playlist saved = Podcast_1604918173_22c04bab46_PlaylistManager.getCurrentPlaylist();
                if (saved != null) {
                    playlist = saved;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    savePlaylist();
                    if (startPlayer) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604918173_22c04bab46.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved file could be used, so the playlist is expanded from the resources
                // instead.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604918173_22c04bab46.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean startPlayer = ((audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist)));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist saved = Podcast_1604918173_22c04bab46_PlaylistManager.getCurrentPlaylist();
                if (saved != null) {
                    playlist = saved;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    // Unlike the loaded branch, this one does not call savePlaylist, because the
                    // request from expandPlaylist already carries SAVE_AFTER_EXPANDING.
                    refreshAdapter();
                    if (startPlayer) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                hideRefreshAction();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604918173_22c04bab46.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.Podcast_1604918173_22c04bab46.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // The status extra must be a PlaylistStatus constant name, because valueOf
                    // throws IllegalArgumentException for any other string.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            Podcast_1604918173_22c04bab46.this.hideRefreshAction();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604918173_22c04bab46.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * True only when the service and the playlist both exist and the service holds the same
     * playlist.
     */
    private boolean isServicePlayingPlaylist() {
        return ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Runs once the bind requested in onStart or playTrack succeeds. It reconciles the service's
     * playlist with the screen's, starts a cache refresh, and plays any track asked for at launch.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to the local service: cast the IBinder and get the service instance
            WeakBinder binder = (WeakBinder) service;
            // The service comes out of the binder's reference through get(), and the block below
            // checks for a null result before using it.
            audioService = (AudioService) binder.reference.get();
            audioBound2 = true;
            if ((playlist != null) && (audioService != null)) {
                // If the service already has a playlist, use it instead
                Playlist servicePlaylist = audioService.getPlaylist();
                // Three cases. If the service has no tracks, it is given this playlist. If it
                // holds the same playlist, the screen adopts the service's instance so both share
                // one index and state. If it holds a different list, that list keeps playing and
                // the screen keeps its own.
                if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                } else if (playlist.isSamePlaylist(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
                cacheRefreshTask = new CacheRefreshTask();
                if (cacheRefreshTask != null) {
                    cacheRefreshTask.execute();
                }
                // A launch index takes priority over a pending track-0 request. Both are reset
                // here, so a later refreshAdapter does not start the track again.
                if (autoPlayIndex >= 0) {
                    playTrack(autoPlayIndex);
                    autoPlayIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Rebuilds the options menu so go_to_current_track reflects the newly bound service.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared. audioService keeps its last value until onDestroy.
            audioBound2 = false;
        }
    };

    /**
     * Once the cache service is bound, it switches the service to this screen's index file, gives
     * the cache to the adapter and starts a reconciliation pass. On disconnection the adapter
     * loses the cache again.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to the local service: cast the IBinder and get the service instance
            WeakBinder binder = (WeakBinder) service;
            audioCacheService = (AudioCacheService) binder.reference.get();
            cacheBound = true;
            // mergeAndDelete must run before setCurrentFile; onStart repeats the same pair when
            // the cache is already bound.
            audioCacheService.mergeAndDelete(CACHE_FILENAME);
            audioCacheService.setCurrentFile(PLAYLIST_CACHE_FILENAME);
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }
            cacheRefreshTask = new CacheRefreshTask();
            if (cacheRefreshTask != null) {
                cacheRefreshTask.execute();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // The adapter is given a null cache so rows stop reading status from a service that
            // has gone.
            cacheBound = false;
            cacheSnapshot = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };

    /**
     * Devices below API 23 always report true, so only newer devices reach the settings request.
     */
    private boolean canWriteSettings() {
        boolean canWriteSettings = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Writing system settings needs explicit permission from Marshmallow on
            canWriteSettings = Settings.System.canWrite(this);
        }
        return canWriteSettings;
    }

    /**
     * The go-to-current-track item is visible only when the service holds this playlist and the
     * playlist has a current index other than -1.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem currentItem = menu.findItem(R.id.goto_current_track);
        boolean targetValid = (currentItem != null);
        if (targetValid) {
            currentItem.setVisible((playlist != null) && (audioService != null) && (playlist.isSamePlaylist(audioService.getPlaylist()) && (playlist.getCurrentIndex() != -1)));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A missing TelephonyManager counts as telephony present. Otherwise any phone type except NONE
     * qualifies.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Expands the refresh item's action view when the menu exists. Otherwise the request is
     * remembered in progressPending for onCreateOptionsMenu to replay.
     */
    private void showRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Also clears progressPending, so a later menu rebuild does not bring the spinner back.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressPending = false;
    }

    /**
     * Supplies the shuffle mode given to playlists that are built, loaded or expanded here.
     */
    private Playlist.ShuffleMode currentShuffleMode() {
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
     * For expandable playlists, reads the manager's stored status. EXPANDED leads to a fresh
     * expansion and SAVED to a reload with a one-day limit. Any other status leaves the list as it
     * is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604918173_22c04bab46_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Load saved data, refreshing it if older than a day
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected boolean isHomeActivity() {
        return false;
    }

    @Override
    public void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected boolean isAdEnabled() {
        // The ad helper decides for this activity under the fixed key "none".
        return adGate.isEnabled(this, "none");
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Podcast_1604918173_22c04bab46_activity_title);
    }

    @Override
    public String[] getActivityClasses() {
        // The list of activity classes comes from a resource array, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityType() {
        return "Podcast";
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Only a real orientation is stored. The value -1 leaves the field unchanged.
     */
    @Override
    protected void applyColors(int orientation, int current) {
        if (orientation != -1) {
            audioBound = orientation;
        }
    }

    /**
     * Builds the menu for one row. The entry's group is the action and its id is the row position.
     * Without a bound cache service only share can appear. Remote uncached items get download,
     * cancel and stream entries chosen by cache status, plus pause, stop and rewind when they are
     * the current item. Other items get play, pause, stop, rewind and delete, chosen from the
     * playlist's stored state.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                // current starts true and is cleared unless the service holds this playlist and
                // this row is its current index.
                boolean current = true;
                if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.uri)) {
                    if (allowCacheDownload) {
                        CacheItem.CacheStatus status;
                        // Download is offered unless the entry is QUEUED, DOWNLOADING, DOWNLOADED
                        // or PLAYING. Download-and-play is also held back while the entry is
                        // STREAMING.
                        boolean canDownload = audioCacheService != null
                                && (status = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.QUEUED
                                && status != CacheItem.CacheStatus.DOWNLOADING
                                && status != CacheItem.CacheStatus.DOWNLOADED
                                && status != CacheItem.CacheStatus.PLAYING;
                        if (canDownload) {
                            if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(MENU_DOWNLOAD, position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(MENU_DOWNLOAD_ONLY, position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    if (audioCacheService != null && audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                        menu.add(MENU_CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheStatus streamStatus;
                    // Streaming is offered unless the entry is already STREAMING, DOWNLOADING,
                    // DOWNLOADED or PLAYING.
                    boolean canStream = audioCacheService != null
                            && (streamStatus = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.STREAMING
                            && streamStatus != CacheItem.CacheStatus.DOWNLOADING
                            && streamStatus != CacheItem.CacheStatus.DOWNLOADED
                            && streamStatus != CacheItem.CacheStatus.PLAYING;
                    if (canStream) {
                        menu.add(MENU_STREAM, position, 0, R.string.audio_context_menu_stream);
                    }
                    if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) || !playlist.isCurrentIndex(position)) {
                        current = false;
                    }
                    if (current && audioService.isPlaying()) {
                        menu.add(MENU_PAUSE, position, 0, R.string.audio_context_menu_pause);
                    }
                    // Stop and rewind need the current row to be playing or paused. For any other
                    // row, rewind appears only when the cache holds a saved position above zero.
                    if (current && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(MENU_STOP, position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(MENU_PLAY_FROM, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(MENU_PLAY_FROM, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) || !playlist.isCurrentIndex(position)) {
                        current = false;
                    }
                    // Reads the state stored on the playlist by syncServicePlaylist, not the live
                    // service state, so it can lag until the next sync.
                    AudioService.PlaybackState state = playlist.state;
                    // Play is offered unless this is the current row and it is playing.
                    if (!current || state != AudioService.PlaybackState.Playing) {
                        menu.add(MENU_PLAY, position, 0, R.string.audio_context_menu_play);
                    }
                    if (current) {
                        if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                            menu.add(MENU_PAUSE, position, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(MENU_STOP, position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(MENU_PLAY_FROM, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(MENU_PLAY_FROM, position, 0, R.string.audio_context_menu_rewind);
                    }
                    if (item != null && audioCacheService.isCached(item.uri)) {
                        menu.add(MENU_DELETE, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareEnabled) {
                menu.add(MENU_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * A negative position is ignored. Otherwise the episode screen opens for that row after the
     * interstitial. The playlist travels through the manager's static slot, and
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing episode screen instead of stacking another.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1604918173_22c04bab46_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        Podcast_1604918173_22c04bab46_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    /**
     * Handles the layout's transport and indicator buttons. Play, pause and stop go to the
     * service. Previous and next go to the service only when it is playing this list, and
     * otherwise just move the local current row.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // The playlist's current index is sent, or 0 when there is no playlist.
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    eventName();
                    getString(R.string.Podcast_1604918173_22c04bab46_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When another list is playing, only the local index moves and the list redraws.
                // Nothing is started.
                if (isServicePlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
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
                Playlist.ShuffleMode mode = currentShuffleMode();
                boolean shuffleOn = (mode == Playlist.ShuffleMode.SEQUENTIAL);
                String message = shuffleOn ? getString(R.string.audio_shuffle_is_on) : getString(R.string.audio_shuffle_is_off);
                mode = shuffleOn ? Playlist.ShuffleMode.SHUFFLE : Playlist.ShuffleMode.SEQUENTIAL;
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        mode = Playlist.RepeatMode.ONE_TRACK;
                        setRepeatMode(mode, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        mode = Playlist.RepeatMode.ALL_TRACKS;
                        setRepeatMode(mode, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        mode = Playlist.RepeatMode.OFF;
                        setRepeatMode(mode, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs every time a managed dialog is shown. For the info dialog it copies the saved fields
     * into the inflated view, showing each section with its heading and rule only when its text is
     * non-empty. For the progress dialog it starts the fetch for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // An empty or null title shows the track_has_no_title string instead.
                    String title = (trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title);
                    titleView.setText(title);
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the new text has been laid
                            // out, which lets a restored offset land inside the full height.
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
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            final AudioItem item = pendingItem;
            if (item != null) {
                // For a live stream, its status is downloaded through Downloader unless its uri is
                // the last one that failed. In that case the info shows at once with no
                // statistics.
                if (item.type.isLiveStream()) {
                    if (differsFromLastBad(item.uri)) {
                        pendingItem = item;
                        Downloader.DownloadListener2 owner = new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadComplete(DownloadResult result) {
                                showTrackInfo(item, result);
                            }
                        };
                        Downloader task = new Downloader(owner);
                        infoTask = task;
                        task.execute(item.uri);
                    } else {
                        showTrackInfo(item, DownloadResult.empty());
                    }
                } else {
                    pendingItem = item;
                    // The tags are not shown: setTrackInfo clears artist, album and year, so only
                    // the item's own title and description appear.
                    MetadataListener owner = new MetadataListener() {
                        @Override
                        public void onMetadataLoaded(TrackInfo result) {
                            showTrackInfo(item, DownloadResult.empty());
                        }
                    };
                    // For an asset, the path is prefixed with the playlist folder when the folder
                    // is non-empty: folder "pod" and uri "a.mp3" give "pod/a.mp3". If openFd
                    // fails, the pending state is cleared and an error dialog naming the track and
                    // the path is posted.
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(owner);
                        infoTask = task;
                        try {
                            String assetPath = item.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            if (folder != null && !"".equals(folder)) {
                                assetPath = folder + "/" + assetPath;
                            }
                            task.execute(getAssets().openFd(assetPath));
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        StringBuilder msg = new StringBuilder(getString(R.string.failed_to_get_audio_track_info, item.title));
                                        msg.append("\n\n");
                                        msg.append(getString(R.string.asset_file_does_not_exist, item.uri));
                                        Podcast_1604918173_22c04bab46.this.showConfirmDialog(msg.toString(), null, null);
                                    }
                                });
                            }
                        }
                    } else {
                        // Every other uri goes to MetadataLoadTask, and its callback shows the
                        // item's own title and description.
                        MetadataLoadTask task = new MetadataLoadTask(owner);
                        infoTask = task;
                        task.execute(item.uri);
                    }
                }
            } else {
                // Reached when the dialog is shown without a pending item, for example after
                // recreation without a saved one.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Podcast_1604918173_22c04bab46.this, R.string.error_no_context_menu_item, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Mirrors onCreateItemContextMenu: the item id carries the row position and the group id the
     * action. An id of -1 and any unknown group go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int contextItem = item.getItemId();
        if (contextItem == -1) {
            return super.onContextItemSelected(item);
        }
        int menuItem = item.getGroupId();
        switch (menuItem) {
            // Each sound action checks settings-write access first and storage permission second.
            // A missing write permission detours through the system settings page.
            case 1: // Set as ringtone
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        prepareStoragePermission(DISPLAY_RINGTONE_PERMISSION_REQUEST, contextItem);
                    } else {
                        requestWriteSettingsPermission(DISPLAY_RINGTONE_PERMISSION_REQUEST, contextItem);
                    }
                }
                break;
            case 2: // Set as notification
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        prepareStoragePermission(DISPLAY_NOTIFICATION_PERMISSION_REQUEST, contextItem);
                    } else {
                        requestWriteSettingsPermission(DISPLAY_NOTIFICATION_PERMISSION_REQUEST, contextItem);
                    }
                }
                break;
            case 3: // Set as alarm
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        prepareStoragePermission(DISPLAY_ALARM_PERMISSION_REQUEST, contextItem);
                    } else {
                        requestWriteSettingsPermission(DISPLAY_ALARM_PERMISSION_REQUEST, contextItem);
                    }
                }
                break;
            // Builds a plain-text send intent from buildListeningText. A missing playlist or row
            // shows a toast, and nothing is sent.
            case MENU_SHARE:
                Intent intent = null;
                if (shareEnabled) {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(contextItem);
                        if (audioItem != null) {
                            String audioTitle = buildListeningText(audioItem);
                            if (audioTitle.length() == 0) {
                                audioTitle = getString(R.string.listening_to, ActivityUtils.getActivityTitle(Podcast_1604918173_22c04bab46.this, selectedIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, audioTitle);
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
            // pendingItem must be set before showDialog, because onPrepareDialog reads it to start
            // the fetch.
            case MENU_GET_INFO:
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(contextItem);
                    if (item2 != null) {
                        pendingItem = item2;
                        showDialog(DIALOG_GET_TRACK_INFO);
                    }
                }
                break;
            // Only remote items that are not live streams qualify. A fresh request code keeps this
            // play intent separate from others. With the cache bound the download is requested
            // directly, and otherwise a DOWNLOAD service intent carries the same autoplay intent.
            case MENU_DOWNLOAD: // Download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(contextItem);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        int requestId = RequestCodes.next();
                        String audioTitle = audioItem.title;
                        PendingIntent playIntent = createPendingPlay(this, playlist, contextItem, audioTitle, requestId);
                        if (playIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true, playIntent);
                            } else {
                                Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                                startService(serviceIntent);
                            }
                            eventName();
                            getString(R.string.Podcast_1604918173_22c04bab46_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case MENU_DOWNLOAD_ONLY:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(contextItem);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        // Without a bound cache service the download goes through a service intent
                        // with autoplay off, so the service is started if needed.
                        if (audioCacheService == null) {
                            Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(serviceIntent);
                        } else {
                            audioCacheService.download(audioItem.uri, false);
                        }
                    }
                }
                break;
            case MENU_CANCEL_DOWNLOAD:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(contextItem);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            // Streaming and playing share one path: playTrack decides at play time whether a
            // cached copy or the remote uri is used.
            case MENU_STREAM:
            case MENU_PLAY:
                playTrack(contextItem);
                eventName();
                getString(R.string.Podcast_1604918173_22c04bab46_activity_title);
                break;
            // Pause and stop act only when the row is the service's current item in this playlist.
            // A request for any other row is ignored.
            case MENU_PAUSE:
                if (audioService != null) {
                    if (playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(contextItem)) {
                                audioService.playerType = 2;
                                audioService.setAutoPlay(true);
                                Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(pauseIntent);
                            }
                        }
                    }
                }
                break;
            case MENU_STOP:
                if (audioService != null) {
                    if (playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(contextItem)) {
                                audioService.playerType = 2;
                                audioService.setAutoPlay(true);
                                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(stopIntent);
                            }
                        }
                    }
                }
                break;
            // Rewinds to the start. For the current row the player seeks to 0 and the cache's
            // saved position is reset. For other rows only the saved position is reset. The list
            // redraws only if something was reset.
            case MENU_PLAY_FROM:
                if (audioService != null) {
                    if (playlist != null) {
                        boolean stopped = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(contextItem)) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(contextItem), 0);
                            }
                            stopped = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(contextItem), 0);
                            stopped = true;
                        }
                        if (stopped) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
            case MENU_DELETE:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(contextItem);
                    if (audioItem != null) {
                        if (audioCacheService == null) {
                            Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            startService(serviceIntent);
                        } else {
                            audioCacheService.delete(audioItem.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Every handled group reports the event as consumed, including those whose action did
        // nothing.
        return true;
    }

    /**
     * Sets up the list view and restores the saved dialog and flag state. If the manager is idle,
     * it either loads the expandable playlist or builds a static one from resources. If the
     * manager is busy, only the flags are recomputed and the spinner is shown while it expands,
     * with the list arriving later by broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604918173_22c04bab46_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean restartDownload;
        if (savedInstanceState != null) {
            // restartDownload becomes true when the info dialog was open or a fetch was pending.
            // That makes loadPlaylist use a maximum age of 0 instead of a day.
            restartDownload = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restartDownload;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                restartDownload = true;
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
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restartDownload = false;
        }
        // Extras can be used for autoplay and similar actions
        Intent intent = getIntent();
        // The autoplay extra is read only on a fresh start, so a rotation does not trigger it
        // again.
        if ((intent != null) && (savedInstanceState == null)) {
            // Extra key indicating the audio track to autoplay at startup
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            // Extra key indicating we are being launched from the notification bar
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        if (!Podcast_1604918173_22c04bab46_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604918173_22c04bab46_track_types, R.array.Podcast_1604918173_22c04bab46_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !restartDownload ? 86400000L : 0L);
            } else {
                // Static tracklist (not expandable):
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // Uses the same id and settings as expandPlaylist, so a static list and an
                // expanded one identify themselves alike.
                expander.id = "Podcast_1604918173_22c04bab46/podcast_playlist_134";
                Playlist.PlaylistExpander tracks = expander.addTracks(this, R.array.Podcast_1604918173_22c04bab46_track_files, R.array.Podcast_1604918173_22c04bab46_track_titles, R.array.Podcast_1604918173_22c04bab46_track_descriptions, R.array.Podcast_1604918173_22c04bab46_track_types);
                tracks.source = Playlist.PlaylistSource.MANUAL;
                tracks.shuffleMode = currentShuffleMode();
                tracks.repeatMode = Playlist.RepeatMode.OFF;
                tracks.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604918173_22c04bab46_Episode";
                playlist = tracks.build();
                refreshAdapter();
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604918173_22c04bab46_track_types, R.array.Podcast_1604918173_22c04bab46_track_files);
                needRefreshAction = playlistExpandable;
            }
            // While the manager is expanding, the spinner is requested now and replayed once the
            // menu exists.
            if (Podcast_1604918173_22c04bab46_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }
        // Lets the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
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
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Scrolls to the row stored by saveListState, or to the top when nothing was stored.
     */
    private void restoreListScroll() {
        SharedPreferences settings = getPreferences(0);
        if (settings != null) {
            int listIndex = settings.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, with NO_POSITION mapped to 0, plus the playlist's state
     * name and current row, in this activity's private preferences.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences settings = getPreferences(0);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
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

    /**
     * Binds the audio service without starting it, and starts the cache service before binding it.
     * It then registers the four local receivers, each only if it is not registered already, so a
     * repeated onStart does not register duplicates.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);

        // Skipped while a bind is already in progress or done. playTrack can also have started
        // one.
        if ((!audioBound2) && (!audioBinding)) {
            audioBinding = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        if ((!cacheBound) && (!cacheStarted)) {
            cacheStarted = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent); // keep running until explicitly stopped, also while bound
            // The two flags are distinct bits, so adding them gives the same value as or-ing them.
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE + Context.BIND_IMPORTANT);
        } else if (cacheBound && (audioCacheService != null)) {
            audioCacheService.mergeAndDelete(CACHE_FILENAME);
            audioCacheService.setCurrentFile(PLAYLIST_CACHE_FILENAME);
        }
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
                broadcastManager.registerReceiver(cacheReceiver, filter);
        }
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) broadcastManager.registerReceiver(audioReceiver, filter);
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) broadcastManager.registerReceiver(ringtoneReceiver, filter);
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604918173_22c04bab46.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918173_22c04bab46.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918173_22c04bab46.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918173_22c04bab46.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918173_22c04bab46.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) broadcastManager.registerReceiver(playlistReceiver, filter);
        }
    }

    /**
     * Inflates the options menu, pins share to the bar when enabled, and either keeps the refresh
     * item or removes it. A spinner asked for before the menu existed is started now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (showShareAction) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // Show the refresh action if needed, starting its progress if it was requested earlier
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * The scroll offset is read live from the dialog view only while the dialog is showing.
     * Otherwise the last stored offset is used.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * The info dialog's view is inflated once and kept in trackInfoView, which onPrepareDialog
     * fills and onSaveInstanceState reads. Cancelling the progress dialog cancels the fetch and
     * removes the dialog, so the next request builds a fresh one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null, false);
                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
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
            case DIALOG_GET_TRACK_INFO:
                ProgressDialog progress = new ProgressDialog(this);
                String message = getString(R.string.getting_track_info);
                progress.setMessage(message);
                progress.setIndeterminate(true);
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Only an active fetch is cancelled. With no task, the dialog just closes
                        // and pendingItem stays.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                };
                progress.setOnCancelListener(cancelListener);
                dialog = progress;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * finished set to false passes the item to the superclass, as happens for the shuffle items
     * and for unknown ids.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean finished = true;
        Intent intent;
        switch (item.getItemId()) {
            // Opens the episode screen for the service's current row in this playlist. Otherwise
            // it shows the no_current_track toast.
            case R.id.goto_current_track:
                boolean gotoCurrent = false;
                if (playlist != null) {
                    if (audioService != null) {
                        boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
                        int currentIndex = playlist.getCurrentIndex();
                        if (playing && (currentIndex != -1)) {
                            intent = new Intent(this, Podcast_1604918173_22c04bab46_Episode.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("TRACK_INDEX", currentIndex);
                            Podcast_1604918173_22c04bab46_PlaylistManager.setCurrentPlaylist(playlist);
                            startActivity(intent);
                            gotoCurrent = true;
                        }
                    }
                }
                if (!gotoCurrent) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.shuffle_mode_on:
            case R.id.shuffle_mode_off:
                finished = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    finished = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    finished = false;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    finished = false;
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent2);
                }
                break;
            // The scroll position is saved before the expansion rebuilds the list, so
            // refreshAdapter can restore it.
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                eventName();
                getString(R.string.Podcast_1604918173_22c04bab46_activity_title);
                break;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                break;
            // Prefers the service's now-playing text plus the current item's uri, leaving out the
            // no_track placeholder. It falls back to the screen's current track, then to the
            // activity title.
            case R.id.share:
                String statusText = "";
                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track)))) {
                        statusText = getString(R.string.listening_to, title);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null) {
                        String audioTitle = audioItem.uri;
                        if (statusText.length() > 0) {
                            statusText += " ";
                        }
                        statusText += audioTitle;
                    }
                } else if (playlist != null) {
                    int currentTrack = playlist.getCurrentIndex();
                    if (currentTrack != -1) {
                        statusText = buildListeningText(playlist.getCurrentItem());
                    }
                }
                if (statusText.length() == 0) {
                    statusText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(Podcast_1604918173_22c04bab46.this, selectedIndex));
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, statusText);
                startActivity(intent);
                break;
            default:
                finished = false;
                break;
        }
        return finished || super.onOptionsItemSelected(item);
    }

    /**
     * The pending pair is cleared after every result, granted or denied, once any sound has been
     * set.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case DISPLAY_RINGTONE_PERMISSION_REQUEST: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case DISPLAY_NOTIFICATION_PERMISSION_REQUEST: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case DISPLAY_ALARM_PERMISSION_REQUEST: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionGroup = -1;
        pendingPermissionItem = -1;
    }

    /**
     * Request code 50 comes back from the settings page opened by requestWriteSettingsPermission.
     * If writing is now allowed, the storage step resumes; otherwise the pending action is
     * dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50: {
                if (canWriteSettings()) {
                    // Both halves of the pair must still be set, since a cancel in the meantime
                    // clears them.
                    if ((pendingPermissionGroup != -1) && (pendingPermissionItem != -1)) {
                        // Now we can do what we intended to previously: set ringtone (etc)
                        prepareStoragePermission(pendingPermissionGroup, pendingPermissionItem);
                    }
                } else {
                    pendingPermissionGroup = -1;
                    pendingPermissionItem = -1;
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Puts a base playlist with this screen's id and modes into the manager's slot. It then asks
     * the manager service to fill it from the four resource arrays and save the result to the JSON
     * file. The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918173_22c04bab46.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1604918173_22c04bab46_PlaylistManager.class);
        Playlist.PlaylistExpander baseExpander = new Playlist.PlaylistExpander(this);
        baseExpander.id = "Podcast_1604918173_22c04bab46/podcast_playlist_134";
        baseExpander.source = Playlist.PlaylistSource.MANUAL;
        baseExpander.shuffleMode = currentShuffleMode();
        baseExpander.repeatMode = Playlist.RepeatMode.OFF;
        baseExpander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604918173_22c04bab46_Episode";
        Podcast_1604918173_22c04bab46_PlaylistManager.setCurrentPlaylist(baseExpander.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604918173_22c04bab46_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604918173_22c04bab46_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604918173_22c04bab46_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604918173_22c04bab46_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604918173_22c04bab46_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent); // Start expand operation in background
        showRefreshAction();
    }

    /**
     * Creates the adapter the first time and afterwards only swaps in the playlist and cache. It
     * then restores the scroll position and runs any pending autoplay once both the playlist and
     * the service exist.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter2 adapter = new PlaylistAdapter2(this, this, this, playlist, audioCacheService,
                    R.layout.podcast_list_row_podcast_1604918173_22c04bab46);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter.setCache(audioCacheService);
                }
            }
        }

        restoreListScroll();

        // Autoplay the requested track if the service is idle
        if (playlist != null && audioService != null) {
            if (autoPlayIndex >= 0) {
                boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so playback starts when the service is stopped, or
                // when it is paused on a different playlist. A paused track from this playlist is
                // left as it is.
                if (audioService.isStopped() || audioService.isPaused() && !playing) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
            } else {
                // With nothing requested, this returns early and autoPlayPending stays false.
                if (!autoPlayPending) {
                    return;
                }
                boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !playing) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

}
