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

/**
 * Acts as its own view click, item click and context-menu listener, so the adapter calls back into
 * onClick, onItemClick and onCreateItemContextMenu here. Context-menu choices come back in
 * onContextItemSelected, where the group id picks the action and the item id carries the track
 * index.
 */
public class Podcast_1604905812_9539f946bf extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {

    /**
     * Static, so every instance of this activity shares it. When false, onCreateItemContextMenu
     * leaves out the download and download-and-play entries but keeps the others.
     */
    private static boolean allowDownloads = true;
    /**
     * Queried by isAdEnabled with the argument "none". Being static, it is shared by every
     * instance.
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();
    /**
     * Key under which saveScrollPosition stores the first fully visible row and
     * restoreScrollPosition reads it back. Both use the activity's own preferences file from
     * getPreferences.
     */
    private static final String PREF_LIST_INDEX = "listIndex";
    /**
     * Written together with PREF_CURRENT_TRACK by saveScrollPosition, and only when a playlist is
     * loaded; the value is the enum name of playlist.state.
     */
    static final String PREF_PLAYER_STATE = "playerState";
    static final String PREF_CURRENT_TRACK = "currentTrack";
    /**
     * Request code for the system write-settings screen. onActivityResult matches it in order to
     * resume the ringtone request that was waiting for that permission.
     */
    static final int REQUEST_GRANT_WRITE_SETTINGS = 50;
    /**
     * Ids passed to showDialog and removeDialog. onCreateDialog and onPrepareDialog switch on them
     * to build and fill each dialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_INFO = 3;
    /**
     * Bundle key for trackInfoItem while a detail fetch is in flight. On restore, its presence
     * makes onCreate treat the launch as a recreation (onRotation = true).
     */
    private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String KEY_LAST_BAD7_HTML = "LastBad7Html";
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    /**
     * Stores refreshSpinning, so that a refresh progress request made before recreation is
     * replayed once the menu exists again.
     */
    private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String KEY_STATUS_TEXT = "StatusText";
    /**
     * Launch-intent extra with the index of a track to play automatically. onCreate reads it only
     * on a fresh start, so recreating the activity does not trigger playback a second time.
     */
    private static final String KEY_AUTO_PLAY_TRACK = "AutoPlayTrack";
    /**
     * When the cache binds, the cache stored under this name is merged into the current one and
     * deleted, and CACHE_FILENAME then becomes the current file. A LOADED broadcast for either
     * name starts a cache sync.
     */
    private static final String GENERIC_CACHE_FILENAME = "audio_cache.dat";
    static final String CACHE_FILENAME = "Podcast_1604905812_9539f946bf_cache.dat";

    /// member variables ///

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Vertical scroll offset of the detail dialog. onSaveInstanceState captures it from the live
     * view, onPrepareDialog reapplies it, and showTrackInfo resets it to 0 so that new details
     * start at the top.
     */
    int trackInfoScrollY;
    /**
     * The detail dialog is filled from this field and the five after it. showTrackInfo sets
     * artist, album and year to empty strings, and onPrepareDialog hides the rows for any field
     * that is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose details were asked for. It is set before showDialog(DIALOG_GETTING_INFO) and
     * read when that dialog is prepared. showTrackInfo, cancelling the progress dialog, and
     * onDestroy all clear it.
     */
    AudioItem trackInfoItem;
    /**
     * The running fetch, kept so that cancelling the progress dialog and onDestroy can stop it. It
     * holds whichever of Downloader, AssetInfoTask or MetadataLoadTask onPrepareDialog started.
     */
    TrackInfoTask trackInfoTask;
    /**
     * The uri of the last live-stream detail fetch that failed. Download callbacks write it and
     * isNewHtml reads it. Because it is volatile, a write made on one thread is seen by reads on
     * another.
     */
    volatile String lastBadHtml;
    /**
     * True from showTrackInfo until the detail dialog is confirmed or cancelled. It is saved
     * across recreation, and it controls both whether onPrepareDialog fills the views and whether
     * the scroll offset is captured.
     */
    boolean showingTrackInfo;
    /**
     * Passed to ActivityUtils.getActivityTitle to build share text when nothing better is
     * available.
     */
    int nowPlayingIndex = -1;

    /**
     * Set by applyColors to its old value whenever that value is not -1.
     */
    private int lastIndex;
    private LocalBroadcastManager broadcastManager;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private CacheSyncTask cacheSyncTask;
    private Playlist playlist;
    /**
     * Set to null when the cache service disconnects, and then handed to the adapter so that the
     * adapter no longer reads from a cache.
     */
    private CacheSnapshot cacheList;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Two routes to deferred playback. pendingAutoPlayTrack holds an index taken from the launch
     * intent, and autoPlayPending asks for track 0. Whichever of refreshAdapter and
     * onServiceConnected first finds both a playlist and a service consumes them.
     */
    private boolean autoPlayPending;
    private int pendingAutoPlayTrack = -1;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Feature switches. The first three gate context-menu groups 1 to 3 (ringtone, notification,
     * alarm). shareEnabled gates the share context entry, and shareMenuEnabled gates the share
     * item in the options menu.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * These three type values also serve as the runtime-permission request codes.
     * onRequestPermissionsResult switches on them to learn which sound type was being set.
     */
    private static final int PERMISSION_TYPE_RINGTONE = 1;
    private static final int PERMISSION_TYPE_NOTIFICATION = 2;
    private static final int PERMISSION_TYPE_ALARM = 3;
    /**
     * Remembers what was asked for between the permission request and its asynchronous answer. It
     * is reset to -1 once the request is served, refused or cancelled, and -1 means nothing is
     * pending.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionIndex = -1;
    /**
     * Created once and reused by setRepeatMode, so that quick successive changes replace the text
     * of one toast instead of queuing several.
     */
    private Toast toast = null;
    private int nextRing = -536870913;
    private int nextNot = -536870913;
    private SetRingtoneReceiver setRingtoneReceiver;
    private View trackInfoView;
    /**
     * The binding flags are set when bindService is called, so that onStart does not bind again
     * before the connection callback arrives. The bound flags are set in that callback. onStop
     * clears both pairs.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean audioCacheBound;
    private boolean audioCacheBinding;
    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance;
    /**
     * These views are looked up lazily with findViewById and cached. onStop drops trackTitleView
     * and seekBar, and playTrack drops trackTitleView, so each is looked up again on its next use.
     */
    private TextView trackTitleView;
    private SeekBar seekBar;
    private TextView currentTimeView;
    /**
     * The visibility that the next blinkRunnable run will apply to the current-time view; each run
     * flips it.
     */
    private boolean timeBlinkVisible = false;
    /**
     * Created with the activity. Task callbacks post dialog changes through it, so those changes
     * run on the handler's thread rather than directly inside the callback.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * The last text given to setTrackTitle, including error messages from the audio service. It is
     * saved and restored with the instance state.
     */
    private String statusText;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * True when the resource arrays describe a playlist that the manager has to expand. It decides
     * whether onCreate loads the playlist or builds it directly, and whether onRestart reloads and
     * onStop saves it.
     */
    private boolean playlistExpandable;
    /**
     * Holds the refresh item only while needRefreshAction is true and the menu has been created;
     * otherwise it is null. refreshSpinning records a progress request made while the item was
     * null.
     */
    private MenuItem refreshMenuItem;
    private boolean needRefreshAction;
    private boolean refreshSpinning;

    /// private methods ///

    private void startRefreshSpinner() {
        // Expanding the item's action view is what shows the refresh progress. The pending flag is
        // cleared because the request has now been served.
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            refreshSpinning = false;
        } else {
            // Start the spinner once the menu item is available
            refreshSpinning = true;
        }
    }

    /**
     * The flag is cleared even when there is no item yet, so a menu created later does not start
     * progress that has already been stopped.
     */
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshSpinning = false;
    }

    /**
     * The playlist goes to the manager through the static setCurrentPlaylist, while the intent
     * carries only the file name. The static must therefore be set before startService, or the
     * manager would save whatever playlist it held before.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905812_9539f946bf.PlaylistManager.action.SAVE", null, this, Podcast_1604905812_9539f946bf_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604905812_9539f946bf_playlist.json");
        Podcast_1604905812_9539f946bf_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Wraps buildPlayIntent as a service PendingIntent. Download-and-play hands it to the cache as
     * the autoplay intent, with a request code from RequestCodes.next().
     */
    static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int reqCode) {
        return PendingIntent.getService(context, reqCode, buildPlayIntent(context, playlist, trackIndex, title), 0);
    }

    /**
     * Builds a PLAY intent for AudioService carrying the track index, player type 2, the playlist
     * id when known, the manager's action prefix and an optional title. It also carries a
     * PendingIntent that asks the manager to load the same JSON file. That inner PendingIntent
     * gets a fresh request code, because PendingIntent matching ignores extras and would otherwise
     * fold similar requests onto one entry.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604905812_9539f946bf_PlaylistManager.getActionPrefix());
        // The title extra is left out when the title is null or empty.
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }
        Intent intent2 = Podcast_1604905812_9539f946bf_PlaylistManager.createLoadIntent(context, "Podcast_1604905812_9539f946bf_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), intent2, 0));
        return intent;
    }

    /**
     * Builds "title (artist, album, date) uri", leaving out empty parts, and passes it through the
     * listening_to format string. For example, title "Ep 3", no artist, album "Show" and a date
     * give "Ep 3 (Show, <short date>) " followed by the uri. With no title only the uri is used,
     * and a null item passes an empty string to the format.
     */
    private String buildNowPlayingText(AudioItem item) {
        String s = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String date = item.date;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                // The parentheses appear only when at least one of artist, album or date is
                // present. The comma-separated list starts from the first of them that is present,
                // so it never begins with a comma.
                if (hasArtist || hasAlbum || hasDate) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasDate) {
                            // The date string is parsed to epoch milliseconds for DateUtils, which
                            // shows a date with an abbreviated month and no time.
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasDate) {
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (hasDate) {
                        title += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                    }
                    title += ")";
                }
                // The enclosing branch already requires a non-empty title, so this test always
                // picks title + " " and a space always separates the title from the uri.
                s = title.length() > 0 ? title + " " : title;
                s += item.uri;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    s = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, s);
    }

    /**
     * Asks the manager to load the saved JSON playlist, rejecting it if it is older than
     * maxAgeMilliSecs. The answer comes back as a broadcast to PlaylistManagerReceiver, where
     * PLAYLIST_NOT_LOADED leads on to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMilliSecs) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905812_9539f946bf.PlaylistManager.action.LOAD", null, this, Podcast_1604905812_9539f946bf_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604905812_9539f946bf_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
        startService(intent);
    }

    /**
     * Clears the task and item first, so that a later cancel of the progress dialog finds no task
     * and does nothing. The rest runs as a posted Runnable, which closes the progress dialog and
     * opens the detail dialog.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    removeDialog(DIALOG_GETTING_INFO);
                    String shoutcast;
                    String separator = System.getProperty("line.separator");
                    // The comparison with DownloadResult.empty() is by reference. For a real
                    // result, the song title follows the item title after a blank line, and five
                    // status lines are built: online or offline, current and unique listeners,
                    // peak, maximum, and bitrate.
                    if (result != null && result != DownloadResult.empty()) {
                        if (result.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + separator + separator + result.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        shoutcast = Podcast_1604905812_9539f946bf.this.getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator +
                                Podcast_1604905812_9539f946bf.this.getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + separator +
                                Podcast_1604905812_9539f946bf.this.getString(R.string.metadata_peak_listeners, result.peakListeners) + separator +
                                Podcast_1604905812_9539f946bf.this.getString(R.string.metadata_max_listeners, result.maxListeners) + separator +
                                Podcast_1604905812_9539f946bf.this.getString(R.string.metadata_bitrate, result.bitrate);
                    } else {
                        // When there is no real result, only the item title and its description
                        // are shown, and the status section stays hidden because the text is
                        // empty.
                        trackInfoTitle = item.title;
                        shoutcast = "";
                    }
                    trackInfoShoutcast = shoutcast;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // showDialog runs onCreateDialog the first time and onPrepareDialog every
                    // time; onPrepareDialog reads the fields that were just assigned.
                    showDialog(DIALOG_TRACK_INFO);
                }
            });
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the `which` argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE). Dismissing with back or an outside touch goes to the
     * cancel listener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * Returns false for null, and for the uri recorded after the last failed fetch. For example,
     * if the fetch for U fails, lastBadHtml becomes U, and opening the details of U again skips
     * the network and shows only the title; a different uri is fetched as usual.
     */
    private boolean isNewHtml(String html) {
        if (html == null) return false;
        if (!html.equals(lastBadHtml)) {
            return true;
        }
        return false;
    }

    /**
     * Stores the type and index first, because a refused or explained permission request finishes
     * later in a dialog callback or in onRequestPermissionsResult. The request code passed is
     * pendingPermissionType, which lets onRequestPermissionsResult dispatch by sound type.
     */
    private void setRingtoneWithPermission(final int type, final int current) {
        pendingPermissionType = type;
        pendingPermissionIndex = current;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Try again
                                        ActivityCompat.requestPermissions(Podcast_1604905812_9539f946bf.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        // Cancel  or other
                                        pendingPermissionType = -1;
                                        pendingPermissionIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingPermissionIndex = -1;
                            }
                        }
                );
            } else {
                // This will invoke the onRequestPermissionsResult of the calling activity
                ActivityCompat.requestPermissions(Podcast_1604905812_9539f946bf.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingPermissionType);
            }
        } else {
            // With the storage permission already held, the type is mapped to its RingtoneManager
            // constant and the service starts at once. An unknown type does nothing, but the
            // pending values are still cleared.
            switch (type) {
                case PERMISSION_TYPE_RINGTONE:
                    startRingtoneService(current, RingtoneManager.TYPE_RINGTONE);
                    break;
                case PERMISSION_TYPE_NOTIFICATION:
                    startRingtoneService(current, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case PERMISSION_TYPE_ALARM:
                    startRingtoneService(current, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingPermissionType = -1;
            pendingPermissionIndex = -1;
        }
    }

    /**
     * The text is stored before the view lookup, so it is kept and saved even when the title view
     * is not present.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) trackTitleView.setText(title);
    }

    /**
     * OK opens the system screen for managing write settings for this package. The result comes
     * back to onActivityResult under REQUEST_GRANT_WRITE_SETTINGS, which checks again and
     * continues with the pending type and index.
     */
    private void requestWriteSettingsPermission(final int type, final int current) {
        pendingPermissionType = type;
        pendingPermissionIndex = current;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent, REQUEST_GRANT_WRITE_SETTINGS);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // Cancel
                                pendingPermissionType = -1;
                                pendingPermissionIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionIndex = -1;
                    }
                }
        );
    }

    /**
     * Checks in this order, showing a long toast and stopping at the first failure: external
     * storage mounted, a playlist loaded, the index valid with an item, the item not a live
     * stream, and telephony present when a ringtone is wanted. Notification and alarm sounds skip
     * the telephony check.
     */
    private void startRingtoneService(int current, int type) {
        boolean isSDPresent = isExternalStorageMounted();
        if (isSDPresent) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(current) ? playlist.getItem(current) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if ((!hasTelephony()) && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // SetRingtoneService receives the item, the playlist folder and the
                        // RingtoneManager type. Its result broadcasts are delivered to
                        // SetRingtoneReceiver.
                        Intent svc = new Intent(this, SetRingtoneService.class);
                        svc.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                        svc.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        svc.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(svc);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the playlist's current index before starting the service, so the service sees the new
     * position. The item is taken from the adapter, so nothing plays while there is no adapter or
     * no bound service.
     */
    private void playTrack(int index) {
        if (playlist != null) playlist.setCurrentIndex(index);
        AudioItem item = null;
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            item = adapter.getItem(index);
        }
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
                // A saved position from the cache resumes playback there. Any value of 0 or more
                // is sent as SEEK_TO, including 0, while a negative value means no position is
                // known.
                if (audioCacheService != null) {
                    int position = audioCacheService.getPosition(item.uri);
                    if (position >= 0) {
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
                    }
                }
                startService(intent);
                // Dropped so that the next setTrackTitle looks the view up again.
                trackTitleView = null;
                // Playing through startService alone would leave the activity without a reference
                // to the service, so it also binds here when not already bound, and marks the bind
                // as in flight.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Only the three RingtoneManager types are accepted; any other value throws
     * IllegalArgumentException, so callers must pass one of them.
     */
    private String getRingtoneTypeName(int type) {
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

    /**
     * Returns "podcast_event".
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Seeds the manager with an empty playlist that carries the id, source, modes and episode
     * activity class, then sends EXPAND with the resource ids of the files, titles, descriptions
     * and types. Refresh progress starts here and stops on PLAYLIST_EXPANDED or on an
     * ERROR_EXPANDING status.
     */
    private void expandPlaylist() {
        /// Create a new Playlist Manager service intent.
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905812_9539f946bf.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604905812_9539f946bf_PlaylistManager.class);
        /// Store the default playlist in the Playlist Manager statically.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        // The same id as the directly built playlist in onCreate, so the playlist carries one id
        // whichever way it was created.
        expander.id = "Podcast_1604905812_9539f946bf/podcast_playlist_117";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getPlaybackOrder();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604905812_9539f946bf_Episode";
        Podcast_1604905812_9539f946bf_PlaylistManager.setCurrentPlaylist(expander.build());
        /// Add a file list from resources.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604905812_9539f946bf_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604905812_9539f946bf_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604905812_9539f946bf_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604905812_9539f946bf_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604905812_9539f946bf_playlist.json");
        // Asks the manager to write the result to the JSON file, which is why the
        // PLAYLIST_EXPANDED handler does not call savePlaylist itself.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshSpinner();
    }

    /**
     * Creates the adapter the first time, with the playlist, the cache and the row layout; later
     * calls only swap in the playlist and the cache. It then restores the scroll position and, if
     * a service is bound, consumes any pending auto-play request.
     */
    private void refreshAdapter() {
        if (recyclerView == null) return;
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter2 adapter = new PlaylistAdapter2(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604905812_9539f946bf);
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
        restoreScrollPosition();
        if (playlist != null && audioService != null) {
            if (pendingAutoPlayTrack >= 0) {
                boolean serviceIsActivePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Precedence groups this as isStopped() || (isPaused() &&
                // !serviceIsActivePlaylist). Auto-play starts only while the service is stopped,
                // or while it is paused on some other playlist, so it never interrupts this list's
                // own paused track.
                if (audioService.isStopped() || audioService.isPaused() && !serviceIsActivePlaylist) {
                    playTrack(pendingAutoPlayTrack);
                }
                // The pending index is consumed even when the service was busy and nothing
                // started, so it cannot fire later.
                pendingAutoPlayTrack = -1;
            } else {
                // With no request pending this returns before the clear below, which leaves
                // autoPlayPending false as it was.
                if (!autoPlayPending) return;
                boolean serviceIsActivePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !serviceIsActivePlaylist) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Yields SEQUENTIAL on every call, because result is given that value before the null test.
     */
    private Playlist.ShuffleMode getPlaybackOrder() {
        Playlist.ShuffleMode result = Playlist.ShuffleMode.SEQUENTIAL;
        if (result == null) {
            if (playlist != null) result = playlist.shuffleMode;
            else if (audioService != null) result = audioService.getShuffleMode();
            else result = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return result;
    }

    /**
     * A constant OFF. As a result, the repeat indicator in onClick always takes its OFF case, and
     * every loaded or expanded playlist gets OFF.
     */
    private static Playlist.RepeatMode getRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Applies the mode to the service and the playlist, then persists its enum name under
     * REPEAT_MODE in a preferences file named by a fixed string, using commit, which writes
     * synchronously. A null or empty message, as from the options menu, shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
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

    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            // The stored index defaults to 0, so the list opens at the top when nothing has been
            // saved yet.
            int index = prefs.getInt(PREF_LIST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, with NO_POSITION (no fully visible row, for example an
     * empty list) stored as 0. When a playlist is loaded it also stores that playlist's state name
     * and current index.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(PREF_LIST_INDEX, index);
                    if (playlist != null) {
                        editor.putString(PREF_PLAYER_STATE, playlist.state.name());
                        editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Checks only that the bound service holds this same playlist, not its playback state. The
     * prev and next buttons and AudioServiceReceiver use it to decide whether the service or the
     * local list should react.
     */
    private boolean isPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before API 23 there is no runtime write-settings grant, so this reports true.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as
     * lacking it. startRingtoneService uses the answer to refuse the ringtone type only.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // Hands a loaded playlist over to the audio service, keeping the current track
    private void syncPlaylistWithService(Playlist loadedPlaylist) {
        // The caller has already assigned the loaded list to the playlist field, so the matches
        // test compares the service's list with the loaded one. If the service's list is a
        // different playlist, the method returns and the service keeps its own list, state and
        // player type.
        if (audioService != null && loadedPlaylist != null) {
            Playlist currentServicePlaylist = audioService.getPlaylist();
            if (currentServicePlaylist != null) {
                Playlist.prepare();
                // Compare current playlist with playlist in service
                if (!currentServicePlaylist.matches((Object) playlist)) {
                    if (!currentServicePlaylist.isSamePlaylist(loadedPlaylist)) {
                        return;
                    }
                    int currentIndex = currentServicePlaylist.getCurrentIndex();
                    // The index is kept when the loaded item at that index is the same as the
                    // service's current item. Otherwise it is found by item, then by uri. For
                    // example, the service plays X at index 4, and a reload inserts a new episode
                    // at the top, so areSame fails and indexOf(X) gives 5, which becomes current.
                    if (currentIndex == -1 || !AudioItem.areSame(loadedPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        // Try to figure out what is the new index
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = loadedPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = loadedPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (loadedPlaylist.isValidIndex(currentIndex)) {
                        loadedPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // Copying the service's state lets the new instance report the real playback
                // state; onCreateItemContextMenu reads it through playlist.state.
                loadedPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(loadedPlaylist);
            audioService.playerType = 2;
        }
    }

    /// private classes ///

    private BlinkTimer blinkRunnable = new BlinkTimer(new Runnable() {
        // Each run flips the current-time view between visible and invisible; it does nothing
        // while that view has not been looked up.
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                timeBlinkVisible = !timeBlinkVisible;
            }
        }
    });

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the service position. A value of -1 sets the bar to -1 and shows "0:00", and
            // any other value is formatted by FormatUtils. The runnable reposts itself every 1000
            // ms only while the service reports playing, so it stops after a pause or stop.
            if (audioService != null) {
                if (seekBar != null) {
                    int seekPos = audioService.getPosition();
                    if (seekPos != -1) {
                        seekBar.setProgress(seekPos);
                        String timeText = FormatUtils.formatMilliseconds(seekPos);
                        if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
                        if (currentTimeView != null) currentTimeView.setText(timeText);
                    } else {
                        seekBar.setProgress(seekPos);
                        String timeText = "0:00";
                        if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
                        if (currentTimeView != null) currentTimeView.setText(timeText);
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    /**
     * Receives playlist manager results
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A load replaces the playlist, reapplies the repeat and shuffle settings, syncs it
            // with the service, refreshes the list and saves it back. It is then handed to the
            // service again if the service had been on the previous list, and the menu is rebuilt
            // so goto_current_track is reevaluated.
            if ("com.mivorio.dev468896.app500418.Podcast_1604905812_9539f946bf.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Evaluated before the field is replaced, so it compares against the list that was
                // on screen before the load. A service holding no playlist also counts as active,
                // and therefore receives the new one.
                boolean serviceIsActivePlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatSettingValue = getRepeatMode();
                Playlist.ShuffleMode shuffleSettingValue = getPlaybackOrder();
                Playlist loadedPlaylist = Podcast_1604905812_9539f946bf_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatSettingValue;
                    playlist.shuffleMode = shuffleSettingValue;
                    syncPlaylistWithService(playlist);
                    refreshAdapter();
                    savePlaylist();
                    if (serviceIsActivePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604905812_9539f946bf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be used, so the playlist is rebuilt from the resource
                // arrays through the manager.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604905812_9539f946bf.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean serviceIsActivePlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatSettingValue = getRepeatMode();
                Playlist.ShuffleMode shuffleSettingValue = getPlaybackOrder();
                Playlist loadedPlaylist = Podcast_1604905812_9539f946bf_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatSettingValue;
                    playlist.shuffleMode = shuffleSettingValue;
                    syncPlaylistWithService(playlist);
                    refreshAdapter();
                    if (serviceIsActivePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                // Refresh progress stops whether or not the manager returned a playlist.
                stopRefreshSpinner();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604905812_9539f946bf.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604905812_9539f946bf.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant. Only ERROR_EXPANDING is acted on.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            stopRefreshSpinner();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604905812_9539f946bf.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        }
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
            String action = intent.getAction();
            // A status change redraws every row, because any row's download or playback badge may
            // have moved.
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapterBase = recyclerView.getAdapter();
                if (adapterBase != null) adapterBase.notifyDataSetChanged();
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(uri);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // Shows the deletion toast only for uris that belong to this playlist, so
                // deletions made on behalf of other lists stay silent.
                if (uri != null && uri.length() > 0 && playlist != null && playlist.indexOfUri(uri) != -1) {
                    Toast.makeText(Podcast_1604905812_9539f946bf.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Reacts to the generic cache file as well as this activity's own, since the cache
                // binding merges the generic one into the current one.
                if (filename != null && (filename.equals(GENERIC_CACHE_FILENAME) || filename.equals(CACHE_FILENAME))) {
                    // Replaces cacheSyncTask with a new run; onStop cancels whichever task the
                    // field holds at that time.
                    cacheSyncTask = new CacheSyncTask();
                    if (cacheSyncTask != null) {
                        cacheSyncTask.execute();
                    }
                    RecyclerView.Adapter adapterBase = recyclerView.getAdapter();
                    if (adapterBase != null) adapterBase.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0) Toast.makeText(Podcast_1604905812_9539f946bf.this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Receives playback state related updates
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored unless the service holds this playlist, so playback of
            // another list does not move this seek bar or overwrite this title.
            if (!isPlaylistPlaying()) return;
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                RecyclerView.Adapter adapterBase = recyclerView.getAdapter();
                if (adapterBase != null) adapterBase.notifyDataSetChanged();
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing extra reads as 0, which moves the bar to the start and shows the
                    // zero time.
                    int seekPos = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    String timeText = FormatUtils.formatMilliseconds(seekPos);
                    if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
                    if (currentTimeView != null) currentTimeView.setText(timeText);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                // The error text replaces the track title and, through setTrackTitle, is stored in
                // statusText so it survives recreation.
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Registered in onStart so that results of SetRingtoneService requests arrive here; neither
     * branch acts on them.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
                // Nothing to do for now
            }
        }
    }

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            // Bound to the audio service, get its instance from the binder
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            serviceBound = true;
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // When the service already holds a non-empty list, the activity adopts the
                // service's instance if it is the same playlist, so both share one object with its
                // current index and state; a different list is left alone. An empty or absent list
                // is replaced by ours.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) adapter.setPlaylist(servicePlaylist);
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }
                // Syncing right after binding lets the cache statuses reflect what the service is
                // actually doing.
                cacheSyncTask = new CacheSyncTask();
                if (cacheSyncTask != null) {
                    cacheSyncTask.execute();
                }
                // Deferred auto-play is consumed here when the playlist arrived before the
                // service. Otherwise refreshAdapter consumes it once the playlist arrives.
                if (pendingAutoPlayTrack >= 0) {
                    playTrack(pendingAutoPlayTrack);
                    pendingAutoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Rebuilding the menu makes onPrepareOptionsMenu reevaluate goto_current_track now
            // that the service is known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the bound flag is cleared; audioService keeps its last value.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Merges the generic cache file into the current one before switching to this
            // activity's file; onStart repeats the same two calls when the service is already
            // bound.
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            audioCacheBound = true;
            audioCacheService.mergeAndDelete(GENERIC_CACHE_FILENAME);
            audioCacheService.setCurrentFile(CACHE_FILENAME);
            // The service's auto-play flag is set only while it holds this playlist.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }
            cacheSyncTask = new CacheSyncTask();
            if (cacheSyncTask != null) {
                cacheSyncTask.execute();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The adapter is given the cache field that was just cleared, so it stops showing
            // cache state until the next connection.
            audioCacheBound = false;
            cacheList = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(cacheList);
            }
        }
    };

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604905812_9539f946bf_activity_title);
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adGate.isEnabled(this, "none");
    }

    @Override
    public final void loadAds() {
        // Runs the base ad loading, then places a banner in contentAdLayout; onCreate also loads
        // that banner directly.
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_GRANT_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingPermissionIndex != -1) {
                    setRingtoneWithPermission(pendingPermissionType, pendingPermissionIndex);
                }
            } else {
                pendingPermissionType = -1;
                pendingPermissionIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /// public methods ///

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // Called by views to handle clicks
    @Override
    public void onClick(View v) {
        // Play hands the playlist to the service and plays its current index, or 0 without a
        // playlist. Pause and stop only send service intents. Prev and next move the service when
        // it holds this list; otherwise they move only the local current index and redraw the
        // rows, without starting playback.
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackNum = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackNum);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapterBase = recyclerView.getAdapter();
                    if (adapterBase != null) adapterBase.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapterBase = recyclerView.getAdapter();
                    if (adapterBase != null) adapterBase.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle) {
                // The playback order is fixed, so there is nothing to toggle
            } else if (viewId == R.id.indicator_repeat) {
                // The OFF to ONE_TRACK to ALL_TRACKS to OFF cycle depends on getRepeatMode. Since
                // that method returns OFF, each click takes the OFF case and sets ONE_TRACK.
                Playlist.RepeatMode repeatMode = getRepeatMode();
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

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The item id carries the track index that onCreateItemContextMenu gave each entry, and
        // the group id picks the action. An id of -1 goes to the superclass.
        int itemIndex = item.getItemId();
        Intent intent;
        if (itemIndex == -1) return super.onContextItemSelected(item);

        switch (item.getGroupId()) {
            case 1:
                // Write-settings permission is checked before storage permission. For example, on
                // API 23 or later without the grant, choosing track 7 stores (1, 7) and opens the
                // settings screen; if the grant is given there, onActivityResult calls
                // setRingtoneWithPermission(1, 7).
                if (ringtoneEnabled) {
                    if (canWriteSettings()) setRingtoneWithPermission(PERMISSION_TYPE_RINGTONE, itemIndex);
                    else requestWriteSettingsPermission(PERMISSION_TYPE_RINGTONE, itemIndex);
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) setRingtoneWithPermission(PERMISSION_TYPE_NOTIFICATION, itemIndex);
                    else requestWriteSettingsPermission(PERMISSION_TYPE_NOTIFICATION, itemIndex);
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) setRingtoneWithPermission(PERMISSION_TYPE_ALARM, itemIndex);
                    else requestWriteSettingsPermission(PERMISSION_TYPE_ALARM, itemIndex);
                }
                break;
            case 4:
                if (shareEnabled) {
                    intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);
                        if (audioItem != null) {
                            String messageText = buildNowPlayingText(audioItem);
                            // Falls back to the activity title built by ActivityUtils when the
                            // item yields no text.
                            if (messageText.length() == 0)
                                messageText = getString(R.string.listening_to,
                                        ActivityUtils.getActivityTitle(this, nowPlayingIndex));
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, messageText);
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
            case 6: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemIndex);
                    if (audioItem != null) {
                        // Only records the item and opens the progress dialog; the fetch itself
                        // starts when onPrepareDialog prepares that dialog.
                        trackInfoItem = audioItem;
                        showDialog(DIALOG_GETTING_INFO);
                    }
                }
                break;
            }
            case 11: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemIndex);
                    // Download-and-play applies only to downloadable items that are not live
                    // streams. The PendingIntent later plays this exact index. A bound cache is
                    // called directly; otherwise a DOWNLOAD intent with AUTOPLAY extras starts the
                    // cache service.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        int reqCode = RequestCodes.next();
                        PendingIntent intentOnDownload = buildPlayPendingIntent(this, playlist, itemIndex, audioItem.title, reqCode);
                        if (intentOnDownload != null) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true, intentOnDownload);
                            } else {
                                intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", intentOnDownload);
                                startService(intent);
                            }
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            case 12: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemIndex);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // A plain download, without autoplay, takes the same direct-call or intent
                        // route as above.
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.uri, false);
                        } else {
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            case 13: {
                // Cancelling needs the bound cache; there is no intent fallback for it.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(itemIndex);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            case 14:
            // Stream (group 14) and play (group 15) both go through playTrack, which resumes from
            // any saved cache position.
            case 15: {
                playTrack(itemIndex);
                break;
            }
            case 16: {
                // Pause
                boolean serviceIsActivePlaylist = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
                if (serviceIsActivePlaylist) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case 17: {
                // Stop
                boolean serviceIsActivePlaylist = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
                if (serviceIsActivePlaylist) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case 18: {
                // Rewind
                boolean itemChanged = false;
                // For the current track, rewind seeks the service to 0 and also resets the saved
                // cache position. For any other track, only the saved position is reset, and only
                // when the cache is bound. Rows are redrawn when either of these happened.
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(itemIndex), 0);
                        }
                        itemChanged = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(itemIndex), 0);
                        itemChanged = true;
                    }
                    if (itemChanged) {
                        RecyclerView.Adapter adapterBase = recyclerView.getAdapter();
                        if (adapterBase != null) adapterBase.notifyDataSetChanged();
                    }
                }
                break;
            }
            case 19: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemIndex);
                    if (audioItem != null) {
                        // Deletes through the bound cache, or otherwise through a DELETE intent to
                        // the cache service. The DELETED broadcast later shows a toast for tracks
                        // in this list.
                        if (audioCacheService != null) {
                            audioCacheService.delete(audioItem.uri);
                        } else {
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604905812_9539f946bf_activity_title);

        // The list and its layout manager are set up before the playlist branch below, because
        // refreshAdapter returns early while recyclerView is null.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean onRotation;
        if (savedInstanceState != null) {
            // onRotation ends up true when the detail dialog was showing or a detail fetch was in
            // flight before recreation.
            onRotation = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            showingTrackInfo = onRotation;
            lastBadHtml = savedInstanceState.getString(KEY_LAST_BAD7_HTML);
            trackInfoItem = savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
            if (trackInfoItem != null) {
                onRotation = true;
            }
            trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            // The restored status text is pushed back into the title view.
            if (statusText != null) setTrackTitle(statusText);
            refreshSpinning = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        } else {
            onRotation = false;
        }

        Intent intent = getIntent();
        // The auto-play index is read only on a fresh launch, so recreation does not replay the
        // track.
        if ((intent != null) && (savedInstanceState == null)) {
            pendingAutoPlayTrack = intent.getIntExtra(KEY_AUTO_PLAY_TRACK, -1);
        }
        autoPlayPending = false;

        // While the manager is already loading or expanding, no new request is made; the result
        // arrives through the receiver registered in onStart. On a fresh start the flags are
        // recomputed, and progress shows if an expansion is under way.
        if (!Podcast_1604905812_9539f946bf_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604905812_9539f946bf_track_types,
                    R.array.Podcast_1604905812_9539f946bf_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours, the maximum age on a normal start. After recreation
                // with detail-dialog state, 0 is passed instead.
                loadPlaylist(!showingTrackInfo && !onRotation ? 86400000L : 0L);
            } else {
                // A playlist that needs no expansion is built directly from the resource arrays.
                // No service is bound yet at this point, so any auto-play waits for
                // onServiceConnected.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604905812_9539f946bf/podcast_playlist_117";
                Playlist.PlaylistExpander sourceExpander = expander.addTracks(this, R.array.Podcast_1604905812_9539f946bf_track_files, R.array.Podcast_1604905812_9539f946bf_track_titles,
                        R.array.Podcast_1604905812_9539f946bf_track_descriptions, R.array.Podcast_1604905812_9539f946bf_track_types);
                sourceExpander.source = Playlist.PlaylistSource.MANUAL;
                sourceExpander.shuffleMode = getPlaybackOrder();
                sourceExpander.repeatMode = Playlist.RepeatMode.OFF;
                sourceExpander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604905812_9539f946bf_Episode";
                playlist = sourceExpander.build();
                refreshAdapter();
            }
        } else {
            if (savedInstanceState == null) {
                // The chained assignment sets both flags to the same isExpandable result.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604905812_9539f946bf_track_types,
                        R.array.Podcast_1604905812_9539f946bf_track_files);
            }
            if (Podcast_1604905812_9539f946bf_PlaylistManager.isExpanding(this)) startRefreshSpinner();
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO: {
                // The inflated view is kept in trackInfoView, so that onPrepareDialog can fill it
                // and onSaveInstanceState can read its scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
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
            }
            case DIALOG_GETTING_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling stops the fetch and removes the dialog, so the next showDialog builds
                // a fresh one. When no task is running, the cancel does nothing beyond the
                // dialog's own dismissal.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_GETTING_INFO);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        // The share item is shown as an action, or removed when shareMenuEnabled is false.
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
        // The refresh item is kept only for expandable playlists, and a progress request made
        // before the menu existed is replayed now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) startRefreshSpinner();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        // Stops any detail fetch still running and drops the item and the service reference before
        // the base teardown.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Intent intent;
        switch (item.getItemId()) {
            case R.id.preferences: {
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                handled = true;
                break;
            }
            // Uses the same test as onPrepareOptionsMenu. If the test fails, a toast explains and
            // the item still counts as handled. The playlist is passed statically to the episode
            // activity before it starts.
            case R.id.goto_current_track: {
                if (playlist != null && audioService != null) {
                    boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentIndex = playlist.getCurrentIndex();
                    if (isSameList && currentIndex != -1) {
                        intent = new Intent(this, Podcast_1604905812_9539f946bf_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentIndex);
                        Podcast_1604905812_9539f946bf_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                        handled = true;
                    }
                }
                if (!handled) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                // The repeat options act only with a playlist loaded and show no toast, because
                // the message passed is null.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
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
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            }
            case R.id.share: {
                String messageText = "";
                // Prefers the service's now-playing text, unless it is empty or the no_track
                // placeholder, followed by the current item's uri. For example, text "Ep 2" and
                // uri U give listening_to("Ep 2") then " U". Without a prepared service, the
                // playlist's current item is used instead.
                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        messageText = getString(R.string.listening_to, title);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null) {
                        if (messageText.length() > 0) messageText += " ";
                        messageText += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    messageText = buildNowPlayingText(playlist.getCurrentItem());
                }
                if (messageText.length() == 0)
                    messageText = getString(R.string.listening_to,
                            ActivityUtils.getActivityTitle(this, nowPlayingIndex));
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, messageText);
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved before expanding, so the rebuilt list can return to
                // the same row.
                saveScrollPosition();
                expandPlaylist();
                handled = true;
                break;
            }
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll position and the player state on every pause, and clears the retain
        // flag set during a configuration change.
        saveScrollPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Each section (artist, album, year, stream status, description) is shown with its
                // heading and divider line when its text is non-empty, and hidden with GONE
                // otherwise. An empty title shows track_has_no_title instead.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView;
                    View heading;
                    View line;
                    textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The saved scroll offset is applied in a posted Runnable, so that
                                // it takes effect after the new text has been laid out.
                                scrollView.post(new Runnable() {
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }
                }
                break;
            case DIALOG_GETTING_INFO: {
                final AudioItem audioItem = trackInfoItem;
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        // Live streams fetch their status over the network, unless this uri was
                        // the last one to fail, in which case the dialog shows only the title at
                        // once.
                        if (isNewHtml(audioItem.uri)) {
                            trackInfoItem = audioItem;
                            Downloader downloader = new Downloader(new Downloader.DownloadListener2() {
                                @Override
                                public void onDownloadComplete(DownloadResult result) {
                                    // A failed fetch also ends here, with the empty result, after
                                    // onDownloadError has shown it.
                                    if (result != DownloadResult.empty()) {
                                        lastBadHtml = "";
                                        showTrackInfo(audioItem, result);
                                    }
                                }

                                @Override
                                public void onDownloadError(String uri, int code) {
                                    // Records the failing uri, so that reopening the same stream's
                                    // details skips the fetch.
                                    lastBadHtml = uri;
                                    showTrackInfo(audioItem, DownloadResult.empty());
                                }
                            });
                            trackInfoTask = downloader;
                            downloader.execute(audioItem.uri);
                        } else {
                            showTrackInfo(audioItem, DownloadResult.empty());
                        }
                    } else {
                        trackInfoItem = audioItem;
                        // showTrackInfo takes a stream status; file tags carry none, so it gets the
                        // empty one.
                        MetadataListener listener = new MetadataListener() {
                            @Override
                            public void onMetadataLoaded(TrackInfo result) {
                                lastBadHtml = "";
                                showTrackInfo(audioItem, DownloadResult.empty());
                            }
                        };
                        // Asset paths are relative to the playlist folder; for example, folder
                        // "audio" and uri "ep1.mp3" open "audio/ep1.mp3". An empty or null folder
                        // uses the uri alone.
                        if (audioItem.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(listener);
                            trackInfoTask = assetTask;
                            try {
                                String fileName = audioItem.uri;
                                String folderName = playlist != null ? playlist.folder : null;
                                if (folderName != null && !"".equals(folderName)) {
                                    fileName = folderName + "/" + fileName;
                                }
                                assetTask.execute(getAssets().openFd(fileName));
                            } catch (IOException e) {
                                e.printStackTrace();
                                // If the asset cannot be opened, the request is cleared and the
                                // dialog goes to the same title-only details as a failed fetch.
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_INFO);
                                            showTrackInfo(audioItem, DownloadResult.empty());
                                        }
                                    });
                                }
                            }
                        } else {
                            MetadataLoadTask metadataTask = new MetadataLoadTask(listener);
                            trackInfoTask = metadataTask;
                            metadataTask.execute(audioItem.uri);
                        }
                    }
                } else {
                    // With no item to fetch, the progress dialog is removed in a posted Runnable,
                    // so that the removal happens after showDialog has finished preparing it.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            public void run() {
                                removeDialog(DIALOG_GETTING_INFO);
                            }
                        });
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // goto_current_track is visible only when the service holds this playlist and a current
        // index is set, the same condition its handler checks.
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);
        if (menuItem != null) {
            boolean visible = false;
            if (playlist != null && audioService != null) {
                boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                if (isSameList && currentIndex != -1) {
                    visible = true;
                }
            }
            menuItem.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Handle permissions requested at run-time for Android >= 6.0
        switch (requestCode) {
            case PERMISSION_TYPE_RINGTONE:
                // A grant starts the service for the stored index; a refusal ends silently. The
                // pending values are cleared after the switch in every case, including request
                // codes passed to the superclass.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startRingtoneService(pendingPermissionIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case PERMISSION_TYPE_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startRingtoneService(pendingPermissionIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case PERMISSION_TYPE_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startRingtoneService(pendingPermissionIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionType = -1;
        pendingPermissionIndex = -1;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reload or expand the playlist as needed
        if (playlistExpandable) {
            // Only expandable playlists are refreshed. An EXPANDED status expands again, a SAVED
            // status reloads with the 24-hour maximum age, and any other status does nothing.
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604905812_9539f946bf_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears it
        // again.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // trackInfoItem is written only when set, so its absence on restore means no fetch was in
        // flight.
        if (trackInfoItem != null) savedInstanceState.putParcelable(KEY_GETTING_TRACK_INFO, trackInfoItem);
        savedInstanceState.putString(KEY_LAST_BAD7_HTML, lastBadHtml);
        savedInstanceState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read from the live view only while the dialog is showing; otherwise
        // the key is left out and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollview = trackInfoView.findViewById(R.id.scrollview);
            if (scrollview != null) {
                trackInfoScrollY = scrollview.getScrollY();
                savedInstanceState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        savedInstanceState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        savedInstanceState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        savedInstanceState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        savedInstanceState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        savedInstanceState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        savedInstanceState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        savedInstanceState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY, refreshSpinning);
        savedInstanceState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        savedInstanceState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        savedInstanceState.putString(KEY_STATUS_TEXT, statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // The audio service is only bound here, with a START intent and player type 2. The binding
        // flag stops a second bind until onStop clears it.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            // Bind to the audio service
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            // The cache service is started as well as bound, with BIND_IMPORTANT added to the bind
            // flags. When it is already bound, only the cache file switch is repeated.
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (audioCacheBound && audioCacheService != null) {
            audioCacheService.mergeAndDelete(GENERIC_CACHE_FILENAME);
            audioCacheService.setCurrentFile(CACHE_FILENAME);
        }
        // Each receiver is registered only while its field is null, so repeated starts do not
        // register it twice. onStop unregisters each one and sets its field back to null.
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) broadcastManager.registerReceiver(audioCacheReceiver, filter);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) broadcastManager.registerReceiver(audioServiceReceiver, filter);
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) broadcastManager.registerReceiver(setRingtoneReceiver, filter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604905812_9539f946bf.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905812_9539f946bf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905812_9539f946bf.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905812_9539f946bf.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905812_9539f946bf.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) broadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }
    }

    @Override
    public void onStop() {

        super.onStop();

        // Saves only expandable playlists, and only while the manager is not already saving or
        // expanding.
        if (playlistExpandable && !Podcast_1604905812_9539f946bf_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // The adapter drops its cache before the cache is released and unbound, so it stops
        // reading from a service that is going away.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) adapter.setCache((CacheSnapshot) null);

        AudioCacheService.release(this, audioCacheService);

        if (audioCacheBound) {
            unbindService(cacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
            audioCacheService = null;
        }
        if (audioCacheReceiver != null) {
            broadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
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

        // Cached views are dropped so they are looked up fresh after the next start, and any
        // refresh progress is stopped along with its pending flag.
        trackTitleView = null;
        seekBar = null;
        stopRefreshSpinner();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected final void applyColors(int oldValue, int newValue) {
        // An old value of -1 leaves lastIndex unchanged.
        if (oldValue != -1) {
            lastIndex = oldValue;
        }
    }

    @Override
    public final void onItemClick(int index) {
        // A negative index is ignored. Otherwise the playlist is handed statically to the episode
        // activity, and the launch is passed to AdLoader.showInterstitial wrapped in an
        // IntentLauncher rather than started directly.
        if (index < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1604905812_9539f946bf_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        Podcast_1604905812_9539f946bf_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index) {
        // Builds the menu only for a valid index. Without a bound cache it offers only share.
        // Otherwise it builds one of two sets, chosen by whether the item is a downloadable remote
        // file that is not yet cached.
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                if (audioItem != null && audioItem.isDownloadable() && !audioItem.isLocalFile() && !audioCacheService.isCached(audioItem.uri)) {
                    if (allowDownloads) {
                        CacheItem.CacheStatus status = audioCacheService.getStatus(audioItem.uri);
                        // Download entries appear unless the item is queued, downloading,
                        // downloaded or playing, and download-and-play is also withheld while
                        // streaming. For example, a remote episode with status NONE, not current
                        // and with no saved position gets download and play, download, stream and
                        // share.
                        boolean canDownload = status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING
                                && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
                        if (canDownload) {
                            if (audioCacheService.getStatus(audioItem.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, index, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, index, 0, R.string.audio_context_menu_download);
                        }
                    }
                    if (audioCacheService.getStatus(audioItem.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                        menu.add(13, index, 0, R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheStatus streamStatus = audioCacheService.getStatus(audioItem.uri);
                    if (streamStatus != CacheItem.CacheStatus.STREAMING && streamStatus != CacheItem.CacheStatus.DOWNLOADING
                            && streamStatus != CacheItem.CacheStatus.DOWNLOADED && streamStatus != CacheItem.CacheStatus.PLAYING) {
                        menu.add(14, index, 0, R.string.audio_context_menu_stream);
                    }
                    // Pause needs the current track to be playing. Stop needs it playing or
                    // paused, and then rewind follows when the service position is above 0. A
                    // non-current track offers rewind when its saved cache position is above 0.
                    boolean isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (isCurrentTrack && audioService.isPlaying()) {
                        menu.add(16, index, 0, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, index, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    } else if (audioCacheService.getPosition(audioItem.uri) > 0) {
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    // The state comes from playlist.state, which syncPlaylistWithService copies
                    // from the service. Play is offered unless the row is current and Playing;
                    // pause while Playing or Preparing; stop unless Stopped; and delete when the
                    // uri is cached.
                    AudioService.PlaybackState playbackState = playlist.state;
                    if (!isCurrentTrack || playbackState != AudioService.PlaybackState.Playing) {
                        menu.add(15, index, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrack) {
                        if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing) {
                            menu.add(16, index, 0, R.string.audio_context_menu_pause);
                        }
                        if (playbackState != AudioService.PlaybackState.Stopped) {
                            menu.add(17, index, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    } else if (audioCacheService.getPosition(audioItem.uri) > 0) {
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }
                    if (audioItem != null && audioCacheService.isCached(audioItem.uri)) {
                        menu.add(19, index, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareEnabled) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Brings the cache records for every playlist item into line with the files on disk and the
     * service's playback state, off the main thread. It returns whether any record changed, and
     * onPostExecute redraws the list only in that case.
     */
    final class CacheSyncTask extends AsyncTask<Void, Integer, Boolean> {

        public CacheSyncTask() {
        }

        @Override
        protected final Boolean doInBackground(Void... params) {

            boolean changed = false;
            // The service references are copied into locals once, so the loop keeps using the same
            // objects even if the fields are set to null on the main thread during the run.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604905812_9539f946bf.this.audioService;
            if (playlist != null && cache != null) {
                // When wifiAvailable is false, every fileExists below is false, so entries marked
                // downloaded are marked not downloaded and DOWNLOADED statuses drop to NONE.
                boolean wifiAvailable = StorageUtils.isStorageAvailable();
                boolean cellularAllowed = StorageUtils.isStreamAllowed();

                if (audioService != null) {
                    boolean sameListPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    // For another playlist the empty item is used, so isSameAs matches no
                    // track.
                    AudioItem currentItem = sameListPlaying ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    // The loop stops early once the task is cancelled, as onStop does.
                    for (int index = 0; index < count && !isCancelled(); index++) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentTrack = item.isSameAs(currentItem);
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                // An entry marked downloaded whose file is gone is unmarked. A
                                // DOWNLOADED status whose flag is unset gets the flag if the file
                                // exists, or otherwise drops to NONE.
                                if (cacheItem.downloaded) {
                                    boolean fileExists = wifiAvailable && cache != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(cache.getFilePath(cacheItem.fileName)).exists();
                                    if (!fileExists) {
                                        cache.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean fileExists = wifiAvailable && cache != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(cache.getFilePath(cacheItem.fileName)).exists();
                                    if (fileExists) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheStatus status = cacheItem.status;
                                // Queued items are resumed only when cellularAllowed is true and
                                // the item is downloadable and not a live stream.
                                if (cellularAllowed && status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) cache.download(item.uri, false);
                                } else if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) {
                                    // A PLAYING or STREAMING status left on any track that is not
                                    // the service's current track of this list becomes STOPPED.
                                    if (!sameListPlaying || !isCurrentTrack) {
                                        cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // The current track takes its status from the service. For example, a
                            // service paused on index 3 of this list marks item 3 PAUSED and
                            // reports a change; a stopped service leaves the status as it is.
                            if (sameListPlaying && isCurrentTrack) {
                                if (audioService.isPlaying()) {
                                    cache.setStatus(uri, audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
                                    changed = true;
                                } else if (audioService.isPaused()) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a bound service, only the file checks run; queued downloads and
                    // playback statuses are left untouched.
                    int count = playlist.size();
                    for (int index = 0; index < count && !isCancelled(); index++) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            String uri = item.uri;
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                if (cacheItem.downloaded) {
                                    boolean fileExists = wifiAvailable && cache != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(cache.getFilePath(cacheItem.fileName)).exists();
                                    if (!fileExists) {
                                        cache.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean fileExists = wifiAvailable && cache != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(cache.getFilePath(cacheItem.fileName)).exists();
                                    if (fileExists) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }

            return changed;
        }

        @Override
        protected final void onCancelled() {
            // Nothing to do
        }

        @Override
        protected final void onPostExecute(Boolean changed) {
            // Skips the redraw when the task was cancelled or the view is gone, and when nothing
            // changed.
            if (!isCancelled() && changed && recyclerView != null) {
                RecyclerView.Adapter adapterBase = recyclerView.getAdapter();
                if (adapterBase != null) adapterBase.notifyDataSetChanged();
            }
        }

    }

}
