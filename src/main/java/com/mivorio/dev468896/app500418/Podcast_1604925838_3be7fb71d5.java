/*
 * Runs a podcast episode list screen built on a Playlist, bound to AudioService for playback and
 * AudioCacheService for downloads. onCreate either builds the playlist straight from resource
 * arrays or asks the playlist manager service to load or expand a saved JSON file. The replies
 * come back as local broadcasts to PlaylistManagerReceiver, which installs the playlist, syncs it
 * with the audio service and redraws the RecyclerView. onStart binds both services and registers
 * four receivers, and onStop undoes each of these, so the two must stay paired. Context-menu
 * groups drive downloads, streaming, play, pause, stop, rewind, sharing, ringtone setting through
 * a permission chain, and a track-info dialog filled by background tasks.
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

public class Podcast_1604925838_3be7fb71d5 extends MivorioActivity
        implements View.OnClickListener,
                   PlaylistAdapter2.ContextMenuListener,
                   PlaylistAdapter2.ItemClickListener
{
    /**
     * Static, so shared by every instance of this activity; when false, onCreateItemContextMenu
     * leaves out the two download entries for uncached remote items.
     */
    private static boolean cacheEnabled = true;
    /**
     * Consulted by isAdEnabled with the key "none"; static, so one helper serves all instances.
     */
    private static MivorioActivity.AdHelper adConfig = new MivorioActivity.AdHelper();
    /**
     * Receives the height passed to applyColors whenever that height is not -1.
     */
    private int adSlot;
    final private static Playlist.RepeatMode DEFAULT_REPEAT_MODE = Playlist.RepeatMode.OFF;
    /**
     * Passed to ActivityUtils.getActivityTitle to build the share text when no now-playing text
     * can be formed; it stays -1 unless changed elsewhere.
     */
    int selectedTrack = -1;

    /**
     * Last text shown in the track title view; it is saved under STATUS_TEXT and shown again when
     * the activity is recreated.
     */
    private String statusText;
    /**
     * Bundle key for statusText in onSaveInstanceState and onCreate.
     */
    private static final String STATUS_TEXT = "StatusText";
    /**
     * Bundle key that carries refreshActive, so a refresh progress request made before the menu
     * existed survives recreation.
     */
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * Set from the service binder in audioConnection and read throughout; it may be null before
     * binding completes, so every use is guarded.
     */
    private AudioService audioService;
    /**
     * serviceBound turns true in onServiceConnected; serviceBinding marks a bind that is in
     * flight, so onStart does not issue a second bindService before the first connects. onStop
     * clears both.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Same pair of flags as serviceBound and serviceBinding, for the cache service connection.
     */
    private boolean cacheBinding;
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private AudioServiceReceiver audioReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * Local broadcast manager that onStart registers the four receivers with and onStop
     * unregisters them from.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Refreshed from PodcastPreferences in onStart; the intents built here pass the player type as
     * the constant 2.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * The list shown in the RecyclerView. It can be replaced by the audio service's own instance
     * on connect, or by the manager's playlist after a load or expand broadcast.
     */
    private Playlist playlist;
    /**
     * Bundle keys for the track-info dialog state, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String LAST_BAD_7_HTML = "LastBad7Html";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    /**
     * Vertical scroll offset of the track-info dialog's scroll view; captured on save, reset to 0
     * for each new dialog, and reapplied when the dialog is prepared.
     */
    int trackInfoScrollY;
    /**
     * Texts shown in the track-info dialog sections; an empty or null value hides that section in
     * onPrepareDialog.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    private View trackInfoView;
    /**
     * Item whose info the progress dialog is fetching; non-null while a fetch is pending. It is
     * parcelled on save, and its presence in onCreate counts as pending track info.
     */
    AudioItem pendingItem;
    /**
     * Background fetch for the track-info dialog, kept so that cancelling the progress dialog or
     * destroying the activity can cancel it.
     */
    TrackInfoTask pendingTask;
    /**
     * Restored from and saved to instance state; hasNewHtml treats a uri equal to this value as
     * not new and skips the download. Declared volatile as it is compared from a callback path.
     */
    volatile String lastBadHtml;
    /**
     * True while the track-info dialog should be shown with the current texts; cleared by the
     * dialog's OK button or by cancelling it.
     */
    boolean showingTrackInfo;

    /**
     * True when the resource arrays describe tracks that must be expanded by the playlist manager;
     * it decides whether the playlist file is loaded on start, saved on stop and reloaded on
     * restart.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next service connection or playlist refresh starts track 0; onCreate resets
     * it to false.
     */
    private boolean playOnResume;
    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh menu item, kept only when needRefreshAction is set, so showRefreshAction and
     * hideRefreshAction can expand or collapse its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that refresh progress was requested while refreshMenuItem did not exist yet;
     * onCreateOptionsMenu replays the request once the item is inflated.
     */
    private boolean refreshActive;
    /**
     * Whether the refresh item stays in the options menu; set when the playlist is expandable.
     */
    private boolean needRefreshAction;

    /**
     * Cleared when the cache service disconnects.
     */
    private CacheSnapshot cacheSource;
    /**
     * Most recently started CacheStatusTask, cancelled in onStop.
     */
    private CacheStatusTask cacheTask;

    /**
     * View references looked up lazily by showStatusText and showCurrentTime, and dropped in
     * onStop or playTrackAt so the next use finds them again.
     */
    private SeekBar seekBar;
    private TextView trackTitleView;
    private TextView currentTimeView;

    /**
     * Extra keys put on audio service intents; AudioService is expected to read them under these
     * names.
     */
    private static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev468896.app500418.extra.PLAYER_TYPE";
    private static final String EXTRA_TRACK_INDEX = "com.mivorio.dev468896.app500418.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.extra.PLAYLIST_ID";
    private static final String EXTRA_PLAYLIST_MANAGER_PREFIX = "com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX";
    private static final String EXTRA_PLAYLIST_LOAD_INTENT = "com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT";
    private static final String EXTRA_TITLE = "com.mivorio.dev468896.app500418.extra.TITLE";

    /**
     * File name of the named SharedPreferences that holds the repeat mode; the list position and
     * player state go into the activity's own getPreferences file instead.
     */
    private static final String PREF_NAME = "com.mivorio.dev468896.app500418.SoundBoardActivity";
    private static final String PREF_LIST_POSITION = "listIndex";
    private static final String PREF_PLAYER_STATE = "playerState";
    private static final String PREF_CURRENT_TRACK = "currentTrack";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

    /**
     * Wraps createPlayIntent in a PendingIntent that starts AudioService. With flags 0, an
     * existing PendingIntent with the same request code and an equal intent is returned with its
     * old extras, so callers pass a fresh code from RequestCodes.next() to keep each track's
     * extras.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int index, String title, int requestCode) {
        return PendingIntent.getService(context, requestCode,
            createPlayIntent(context, playlist, index, title), 0);
    }

    /**
     * Builds the PLAY intent: track index, player type 2, the playlist id when there is a
     * playlist, the manager's action prefix and a non-empty title. It also nests a PendingIntent
     * that starts the playlist manager with a load intent for this podcast's JSON file.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int index, String title) {
        Intent intent = new Intent(
                "com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra(EXTRA_TRACK_INDEX, index);
        intent.putExtra(EXTRA_PLAYER_TYPE, 2);
        if (playlist != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        }
        intent.putExtra(EXTRA_PLAYLIST_MANAGER_PREFIX, Podcast_1604925838_3be7fb71d5_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            intent.putExtra(EXTRA_TITLE, title);
        }
        Intent loadIntent = Podcast_1604925838_3be7fb71d5_PlaylistManager.createLoadIntent(context,
            "Podcast_1604925838_3be7fb71d5_playlist.json");
        // The nested PendingIntent takes its own fresh request code so it is not merged with one
        // created earlier.
        PendingIntent loadPendingIntent = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
        intent.putExtra(EXTRA_PLAYLIST_LOAD_INTENT, loadPendingIntent);
        return intent;
    }

    /**
     * True only when html is non-null and differs from lastBadHtml. For example, null gives false,
     * and a uri equal to lastBadHtml gives false, so onPrepareDialog shows an empty result instead
     * of downloading.
     */
    private boolean hasNewHtml(String html) {
        if (html != null && !html.equals(lastBadHtml)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called by the download callback; it clears the pending fetch state at once and then posts
     * the UI work to the main-thread handler. That posted work removes the progress dialog 3,
     * fills the texts, resets the scroll and shows the info dialog 2.
     */
    private void showTrackInfoDialog(final AudioItem item, final DownloadResult result) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    setTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    hasNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Builds share text as title, then optional metadata in parentheses, then the uri, wrapped in
     * the listening_to string. For example, title "Ep", album "Show", no artist or year gives "Ep
     * (Show) " plus the uri. With no title, only the uri is used; a null item gives an empty inner
     * text.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlayingText = "";
        if (item != null) {
            String trackTitle = item.title;
            if (trackTitle != null && trackTitle.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.date;
                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);
                // Parentheses are added only when at least one of artist, album or year is
                // present. The first present field starts the list, and each later one is prefixed
                // with ", ".
                boolean haveMetadata = (haveArtist || haveAlbum || haveYear);
                nowPlayingText = trackTitle;
                if (haveMetadata) {
                    nowPlayingText += " (";
                    if (haveArtist) {
                        nowPlayingText += artist;
                        if (haveAlbum) {
                            nowPlayingText += ", " + album;
                        }
                        if (haveYear) {
                            // The year string is parsed by DateParser and shown as an abbreviated
                            // date in the device locale.
                            Date date = DateParser.parse(year);
                            String dateText = DateUtils.formatDateTime(this, date.getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            nowPlayingText += ", " + dateText;
                        }
                    } else if (haveAlbum) {
                        nowPlayingText += album;
                        if (haveYear) {
                            Date date = DateParser.parse(year);
                            String dateText = DateUtils.formatDateTime(this, date.getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            nowPlayingText += ", " + dateText;
                        }
                    } else if (haveYear) {
                        Date date = DateParser.parse(year);
                        String dateText = DateUtils.formatDateTime(this, date.getTime(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        nowPlayingText += dateText;
                    }
                    nowPlayingText += ")";
                }
                // The text already starts with the title here, so a space always separates it from
                // the uri.
                if (nowPlayingText.length() > 0) {
                    nowPlayingText += " ";
                }
                nowPlayingText += item.uri;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    nowPlayingText = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * With a non-empty download result, the title gets the stream's song title after a blank line,
     * and the stream block lists status, current and unique listeners, peak, max and bitrate, one
     * per line. Otherwise only the item title is used and the stream block is empty. Artist, album
     * and year are always cleared here.
     */
    private void setTrackInfo(AudioItem item, DownloadResult result) {
        if (result != null && result != DownloadResult.empty()) {
            String newline = System.getProperty("line.separator");
            trackInfoTitle = result.getSongTitle().length() > 0
                ? item.title + newline + newline + result.getSongTitle()
                : item.title;
            // A non-zero online field selects the online status text; zero selects offline.
            String status = getString(result.online != 0
                ? R.string.metadata_status_online
                : R.string.metadata_status_offline);
            trackInfoShoutcast = status + newline;
            trackInfoShoutcast += getString(R.string.metadata_current_listeners,
                result.currentListeners, result.uniqueListeners) + newline;
            trackInfoShoutcast += getString(R.string.metadata_peak_listeners, result.peakListeners) + newline;
            trackInfoShoutcast += getString(R.string.metadata_max_listeners, result.maxListeners) + newline;
            trackInfoShoutcast += getString(R.string.metadata_bitrate, result.bitrate);
        } else {
            trackInfoTitle   = item.title;
            trackInfoShoutcast = "";
        }

        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Saves the request code and track so they survive the trip to the system settings screen. OK
     * opens the write-settings page for this package with request code 50, and onActivityResult
     * then resumes with requestRingtonePermission. Cancel or back clears both pending values.
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        String message = getString(R.string.write_settings_permission_request);
        showPermissionDialog(message,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                    }
                }
            },
            new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                }
            });
    }

    /**
     * Second step of the ringtone chain, which needs the storage permission. If the permission is
     * missing, it shows a rationale first when the system asks for one, then requests the
     * permission; the answer arrives in onRequestPermissionsResult under codes 1 to 3. If it is
     * already granted, it acts at once and clears the pending values.
     */
    private void requestRingtonePermission(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                showPermissionDialog(message,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Uses pendingRequestCode as read at click time, which holds the
                                // code stored at the top of this method.
                                ActivityCompat.requestPermissions(Podcast_1604925838_3be7fb71d5.this,
                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            pendingRequestCode = -1;
                            pendingTrackIndex = -1;
                        }
                    });
            } else {
                ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    requestCode);
            }
        } else {
            // Request codes map to sound types: 1 is ringtone, 2 is notification, 3 is alarm. The
            // same mapping is used in onRequestPermissionsResult and onContextItemSelected.
            switch (requestCode) {
            case 1:
                setAudioAs(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAudioAs(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAudioAs(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Both buttons share one click listener, which tells them apart by the which argument. The
     * cancel listener covers back or an outside tap, which fire no button.
     */
    private void showPermissionDialog(String message,
            DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Stores the text so it can be saved, then shows it in the track title view if that view can
     * be found.
     */
    private void showStatusText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for the toasts. Any other value throws
     * IllegalArgumentException; setAudioAs is only given the three types mapped from request codes
     * 1 to 3.
     */
    private String getRingtoneTypeName(int type) {
        int stringResId;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            stringResId = R.string.ringtone;
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            stringResId = R.string.notification_sound;
            break;
        case RingtoneManager.TYPE_ALARM:
            stringResId = R.string.alarm_sound;
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(stringResId);
    }

    /**
     * Settings.System.canWrite exists from API 23; on older releases the permission is granted at
     * install, so true is returned.
     */
    private boolean canWriteSettings() {
        boolean permission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = Settings.System.canWrite(this);
        }
        return permission;
    }

    /**
     * Reports false only when a TelephonyManager exists and its phone type is PHONE_TYPE_NONE; a
     * null manager is treated as having telephony.
     */
    private boolean hasTelephony() {
        boolean hasTelephony = true;
        TelephonyManager telephonyManager =
            (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null
                && telephonyManager.getPhoneType()
                == TelephonyManager.PHONE_TYPE_NONE) {
            hasTelephony = false;
        }
        return hasTelephony;
    }

    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(
            Environment.getExternalStorageState());
    }

    /**
     * Checks in order: storage mounted, playlist present, valid index, live stream, and telephony
     * for the ringtone type. Each failed check shows its own toast. On success it starts
     * SetRingtoneService with the item, the playlist folder and the type; the outcome comes back
     * as a broadcast to SetRingtoneReceiver.
     */
    private void setAudioAs(int trackIndex, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        String typeName = getRingtoneTypeName(type);
                        String message = getString(R.string.unable_to_set_live_stream, typeName);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        String message = getString(R.string.unable_to_set_ringtone_on_wifi);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    String message = getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } else {
                String message = getString(R.string.error_no_playlist);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        } else {
            String typeName = getRingtoneTypeName(type);
            String message = getString(R.string.unable_to_set_no_external_storage, typeName);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Marks the index as current and takes the item from the adapter, so the index must be an
     * adapter position. Nothing is sent unless the audio service is connected. The PLAY intent
     * carries the index and, when the cache service has one, the saved position as SEEK_TO.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(index) : null;

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent intent = new Intent(
                    audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra(EXTRA_TRACK_INDEX,
                index);
            if (audioCacheService != null) {
                // A negative position means none was saved, so SEEK_TO is left out; 0, for example
                // after a rewind, is still sent.
                int seekTo = audioCacheService.getPosition(item.uri);
                if (seekTo >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                }
            }
            startService(intent);

            // Cleared so showStatusText looks the view up again.
            trackTitleView = null;

            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    private static boolean noChange() {
        return false;
    }

    private static boolean titleUnchanged() {
        return false;
    }

    private static final String EXTRA_AUTOPLAY_INTENT = "com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT";
    private static final String EXTRA_AUTOPLAY = "com.mivorio.dev468896.app500418.extra.AUTOPLAY";

    /**
     * Stores the height in adSlot unless it is -1; width is not used here.
     */
    @Override protected final void applyColors(int height, int width) {
        if (height != -1) {
            adSlot = height;
        }
    }

    @Override protected final String getActivityType() {
        return "Podcast";
    }

    @Override protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604925838_3be7fb71d5_activity_title);
    }

    /**
     * The activity class list comes from a string array resource, not from code.
     */
    @Override public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override protected final boolean isHomeActivity() {
        return false;
    }

    /**
     * Delegates to the shared AdHelper with the key "none".
     */
    @Override protected final boolean isAdEnabled() {
        return adConfig.isEnabled(this, "none");
    }

    @Override protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Reads the service position into the seek bar and the time label. It reschedules itself every
     * 1000 ms through seekBar.postDelayed only while the service is playing, so polling stops
     * after pause or stop. A position of -1 is still passed to the seek bar, with the label
     * showing "0:00".
     */
    private Runnable progressRunnable = new Runnable() {
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int time = audioService.getPosition();
                    if (time != -1) {
                        seekBar.setProgress(time);
                        showCurrentTime(formatTimeForDisplay(time));
                    } else {
                        seekBar.setProgress(time);
                        showCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    noChange();
                }
            }
        }
    };

    /**
     * Delegates to FormatUtils.formatMilliseconds.
     */
    static String formatTimeForDisplay(int msecs) {
        return FormatUtils.formatMilliseconds(msecs);
    }

    /**
     * Finds the time label lazily and updates it only if the layout contains it.
     */
    private void showCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * The binder is a WeakBinder, so the service is read through its reference, which can be null;
     * later steps check for that. A service with no or empty playlist is given this one. A service
     * holding the same playlist has its instance adopted, so this screen shows the service's
     * current index and state.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            audioService = (AudioService) ((WeakBinder) binder).reference.get();
            serviceBound = true;
            noChange();

            if (playlist != null && audioService != null) {
                Playlist serviceList = audioService.getPlaylist();
                if (serviceList == null || serviceList.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(acknowledge());
                } else if (playlist.isSamePlaylist(serviceList)) {
                    // Sharing the service's Playlist object keeps one instance between service and
                    // activity, so index changes made by the service show up in the adapter.
                    playlist = serviceList;
                    audioService.playerType = 2;
                    audioService.setAutoPlay(acknowledge());
                    acknowledge();
                    PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
                acknowledge();

                // Status reconciliation needs the audio service, so it is rerun once the service
                // connects.
                startCacheTask();

                // The autoplay track from the launching intent is used once and takes precedence
                // over playOnResume; both are then cleared.
                if (pendingAutoPlayTrack >= 0) {
                    playTrackAt(pendingAutoPlayTrack);
                    pendingAutoPlayTrack = -1;
                    playOnResume = false;
                } else if (playOnResume) {
                    playTrackAt(0);
                    playOnResume = false;
                }
            }
            // Menu items such as goto_current_track depend on the service, so the menu is rebuilt
            // after connecting.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    /**
     * Track index from the "AutoPlayTrack" extra on a fresh launch, or -1 for none; consumed by
     * the service connection or by refreshPlaylistView.
     */
    private int pendingAutoPlayTrack = -1;

    private int defaultSeekValue = -536870913;
    private int lastSeekValue = -536870913;

    /**
     * On connect, it asks the cache service to mergeAndDelete "audio_cache.dat" and then makes
     * this podcast's own cache file current; onStart repeats these two calls when the service is
     * already bound. The adapter then receives the cache and status reconciliation runs.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            cacheBound = true;

            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604925838_3be7fb71d5_cache.dat");

            acknowledge();

            // If the audio service is already playing this playlist, autoplay is turned on.
            if (audioService != null && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }

            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }

            startCacheTask();
        }

        // Drops the snapshot and detaches the cache from the adapter so rows stop querying a
        // service that is gone.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            cacheSource = null;
            acknowledge();
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(null);
            }
        }
    };

    /**
     * An AsyncTask instance can execute only once, so each run needs a new CacheStatusTask. Runs
     * are started on service connect, cache connect and cache LOADED broadcasts.
     */
    private void startCacheTask() {
        cacheTask = new CacheStatusTask();
        if (cacheTask != null) {
            cacheTask.execute();
        }
    }

    // Reconciles the cache service's per-item status with storage and the current playback.
    final class CacheStatusTask extends AsyncTask {
        public CacheStatusTask() { }

        /**
         * Copies both service fields into locals first, because the main thread can null them
         * while this loop runs. With an audio service bound, it reconciles download flags and
         * playback statuses; without one, it reconciles only the download flags. Both loops stop
         * early once the task is cancelled.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604925838_3be7fb71d5.this.audioService;
            boolean changed = false;
            if (playlist != null && cache != null) {
                // Storage availability and the stream setting are read once per run, not per item.
                boolean mounted = StorageUtils.isStorageAvailable();
                boolean autoDownload = StorageUtils.isStreamAllowed();
                String uri;
                if (audioService != null) {
                    boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When another playlist is playing, AudioItem.empty() is used for the
                    // comparison, so no item here is taken as the one playing.
                    AudioItem playingItem = playlistPlaying ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            uri = item.uri;
                            boolean playing = item.isSameAs(playingItem);
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                // A flag that says downloaded but has no file behind it, for
                                // example after the file was removed or storage was unmounted, is
                                // cleared.
                                if (cacheItem.downloaded) {
                                    boolean cached = mounted && isCachedFile(cacheItem.fileName);
                                    if (!cached) {
                                        cache.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean cached = mounted && isCachedFile(cacheItem.fileName);
                                    if (cached) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri,
                                            CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheStatus status = cacheItem.status;
                                // When streaming is allowed, queued remote items that are not live
                                // streams are handed to the cache service's download; live streams
                                // cannot be cached.
                                if (autoDownload && status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isRemote()) {
                                        if (!item.type.isLiveStream()) {
                                            cache.download(item.uri, false);
                                        }
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING
                                                || status == CacheItem.CacheStatus.STREAMING)
                                        && (!playlistPlaying || !playing)) {
                                    cache.setStatus(uri,
                                        CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                            // The item now playing gets STREAMING, PLAYING or PAUSED from the
                            // service state. When the service is neither playing nor paused,
                            // continue leaves its status untouched.
                            if (playlistPlaying && playing) {
                                CacheItem.CacheStatus newStatus;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        newStatus = CacheItem.CacheStatus.STREAMING;
                                    } else {
                                        newStatus = CacheItem.CacheStatus.PLAYING;
                                    }
                                } else if (audioService.isPaused()) {
                                    newStatus = CacheItem.CacheStatus.PAUSED;
                                } else {
                                    continue;
                                }
                                cache.setStatus(uri, newStatus);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without an audio service, only the two download-flag checks above are
                    // applied.
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            uri = item.uri;
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                if (cacheItem.downloaded) {
                                    boolean cached = mounted
                                        && isCachedFile(cacheItem.fileName);
                                    if (!cached) {
                                        cache.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean cached = mounted
                                        && isCachedFile(cacheItem.fileName);
                                    if (cached) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri,
                                            CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService service = cache;
            }
            // Autoboxed to Boolean, which onPostExecute casts back.
            return changed;
        }

        /**
         * Runs on the main thread and redraws the whole list only when something changed and the
         * task was not cancelled.
         */
        @Override
        protected void onPostExecute(Object o) {
            Boolean change = (Boolean) o;
            if (!isCancelled() && change && recyclerView != null) {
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
     * False for a missing cache service or an empty or null name; otherwise checks whether a file
     * exists at the path the cache service gives for that name. It is called from the background
     * task.
     */
    private boolean isCachedFile(String fileName) {
        boolean cached = false;
        AudioCacheService cache = audioCacheService;
        if (cache != null && fileName != null && fileName.length() > 0) {
            File file = new File(cache.getFilePath(fileName));
            if (file.exists()) {
                cached = true;
            }
        }

        return cached;
    }

    /**
     * Each run flips the time label between shown and hidden. blinkVisible starts false, so the
     * first run hides the label and the second shows it again.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        public void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Display rotation taken in onCreate; -1 if no display was returned.
     */
    private int rotation = -1;

    /**
     * Transport buttons. Play gives the service this playlist and plays the playlist's current
     * index, or 0 without a playlist. Pause and stop send service actions. Previous and next go
     * through the service only when it is playing this playlist; otherwise they just move this
     * playlist's index and redraw.
     */
    @Override public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    int index = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra(EXTRA_TRACK_INDEX, index);
                    intent.putExtra(EXTRA_PLAYER_TYPE, 2);
                    startService(intent);

                    String eventName = getEventName();
                    String actionName = getString(R.string.Podcast_1604925838_3be7fb71d5_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                        null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                        null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String message = getString(R.string.error_no_playlist);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                        null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String message = getString(R.string.error_no_playlist);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                int text;
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    text = R.string.audio_shuffle_is_on;
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    text = R.string.audio_shuffle_is_off;
                }
                String message = getString(text);
            } else if (id == R.id.indicator_repeat) {
                // Picks the mode that follows DEFAULT_REPEAT_MODE in the order OFF, ONE_TRACK,
                // ALL_TRACKS, OFF, then applies and saves it with a toast.
                Playlist.RepeatMode repeatMode = DEFAULT_REPEAT_MODE;
                switch (repeatMode) {
                case OFF:
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    String message = getString(R.string.repeating_current_song);
                    setRepeatMode(repeatMode, message);
                    break;
                case ONE_TRACK:
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    message = getString(R.string.repeating_all_songs);
                    setRepeatMode(repeatMode, message);
                    break;
                case ALL_TRACKS:
                    repeatMode = Playlist.RepeatMode.OFF;
                    message = getString(R.string.repeat_is_off);
                    setRepeatMode(repeatMode, message);
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Returns Playlist.ShuffleMode.SEQUENTIAL; the result is applied to playlists built in
     * onCreate and expandPlaylist and to those loaded by PlaylistManagerReceiver.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;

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
     * Applied by PlaylistManagerReceiver to each loaded or expanded playlist, so such a playlist
     * starts with repeat OFF.
     */
    private static Playlist.RepeatMode defaultRepeatMode() {
        return DEFAULT_REPEAT_MODE;
    }

    /**
     * One Toast is reused, so quick repeated changes replace the text instead of queueing several
     * toasts.
     */
    private Toast toast = null;

    /**
     * Applies the mode to the service and the playlist, then stores its enum name under
     * REPEAT_MODE in the named preferences. commit writes synchronously. The options-menu callers
     * pass a null message, so no toast is shown for them.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, repeatMode.name());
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
     * Request code 50 is the write-settings screen. Its result code is not consulted;
     * canWriteSettings is checked again, and if it now passes, the stored request continues to the
     * storage-permission step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 50:
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    requestRingtonePermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Codes 1 to 3 run setAudioAs for the stored track when the first result is granted. An empty
     * grantResults, as on an interrupted request, does nothing. The pending values are cleared for
     * every code, including codes passed on to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case 1:
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAudioAs(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
            }
            break;
        case 2:
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAudioAs(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
        case 3:
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAudioAs(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * With the menu item present, its action view is expanded to show progress; otherwise
     * refreshActive remembers the request until onCreateOptionsMenu runs.
     */
    private void showRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            refreshActive = false;
        } else {
            refreshActive = true;
        }
    }

    /**
     * Collapses the progress view if the item exists and always drops the remembered request.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshActive = false;
    }

    /**
     * Publishes an empty playlist skeleton with id, source, modes and the episode activity class
     * as the manager's current playlist. It then sends EXPAND with the four track array ids, the
     * file name and save-after-expanding set. Completion arrives as a PLAYLIST_EXPANDED or ERROR
     * broadcast, either of which hides the progress shown here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
            "com.mivorio.dev468896.app500418.Podcast_1604925838_3be7fb71d5.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Podcast_1604925838_3be7fb71d5_PlaylistManager.class);

        Playlist.PlaylistExpander initialization = new Playlist.PlaylistExpander(this);
        // The same id string is used in onCreate's non-expandable branch.
        initialization.id = "Podcast_1604925838_3be7fb71d5/podcast_playlist_184";
        initialization.source = Playlist.PlaylistSource.MANUAL;
        initialization.shuffleMode = getShuffleMode();
        initialization.repeatMode = Playlist.RepeatMode.OFF;
        initialization.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604925838_3be7fb71d5_Episode";

        Playlist newPlaylist = initialization.build();
        Podcast_1604925838_3be7fb71d5_PlaylistManager.setCurrentPlaylist(newPlaylist);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
            R.array.Podcast_1604925838_3be7fb71d5_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Podcast_1604925838_3be7fb71d5_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Podcast_1604925838_3be7fb71d5_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Podcast_1604925838_3be7fb71d5_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
            "Podcast_1604925838_3be7fb71d5_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        showRefreshAction();
    }

    /**
     * Reads from the activity's own preferences file, defaulting to position 0 when nothing was
     * saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt(PREF_LIST_POSITION, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Saves the first fully visible row. findFirstCompletelyVisibleItemPosition gives -1 when no
     * row fits completely, for example with an empty list, and that is stored as 0. The playlist
     * state name and current index are saved alongside, and commit writes synchronously.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            final int NO_POSITION = -1;
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == NO_POSITION) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(PREF_LIST_POSITION, index);
                    if (playlist != null) {
                        editor.putString(PREF_PLAYER_STATE, playlist.state.name());
                        editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves an in-flight fetch item, the dialog flag and texts, the refresh flags and the status
     * text, so a recreated activity can reopen the same dialog or progress.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, pendingItem);
        }
        outState.putString(LAST_BAD_7_HTML, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The scroll offset is read live from the dialog only while it is shown; otherwise
                // the last stored value is not written.
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY,
            refreshActive);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    @Override protected void onUserLeaveHint() {
    }

    /**
     * Sets up the list and restores saved state, then gets a playlist. If the manager is idle, an
     * expandable playlist is loaded from file and a fixed one is built from resources. If the
     * manager is busy, only the flags are set and progress is shown while it expands. Volume keys,
     * banner and rotation come last.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager =
            LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604925838_3be7fb71d5_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean trackInfoPending = false;
        if (savedInstanceState != null) {

            trackInfoPending = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            this.showingTrackInfo = trackInfoPending;

            lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML);

            pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (pendingItem != null) {
                // A fetch in progress also counts as pending track info, which sets the max age
                // passed to loadPlaylistFile to 0.
                trackInfoPending = true;
            }

            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);

            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                showStatusText(statusText);
            }

            refreshActive = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        Intent intent = getIntent();
        // The autoplay extra is read only on a fresh launch, so recreating the activity does not
        // start the track again.
        if ((intent != null) && (savedInstanceState == null)) {
            pendingAutoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        playOnResume = false;

        if (!Podcast_1604925838_3be7fb71d5_PlaylistManager.isLoadingOrExpanding(this)) {

            playlistExpandable = Playlist.isExpandable(this,
                R.array.Podcast_1604925838_3be7fb71d5_track_types,
                R.array.Podcast_1604925838_3be7fb71d5_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // A saved playlist up to one day old is reused unless track info is being restored.
                long maxAge = (!this.showingTrackInfo && !trackInfoPending) ? 86400000L : 0L;
                // The reply arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the
                // receiver call expandPlaylist.
                loadPlaylistFile(maxAge);
            } else {
                // A non-expandable playlist is built synchronously from the four resource arrays,
                // so the list can be filled at once.
                Playlist.PlaylistExpander initialization = new Playlist.PlaylistExpander(this);
                initialization.id = "Podcast_1604925838_3be7fb71d5/podcast_playlist_184";
                initialization = initialization.addTracks(this,
                    R.array.Podcast_1604925838_3be7fb71d5_track_files,
                    R.array.Podcast_1604925838_3be7fb71d5_track_titles,
                    R.array.Podcast_1604925838_3be7fb71d5_track_descriptions,
                    R.array.Podcast_1604925838_3be7fb71d5_track_types);
                initialization.source = Playlist.PlaylistSource.MANUAL;
                initialization.shuffleMode = getShuffleMode();
                initialization.repeatMode = Playlist.RepeatMode.OFF;
                initialization.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604925838_3be7fb71d5_Episode";

                playlist = initialization.build();

                refreshPlaylistView();
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast_1604925838_3be7fb71d5_track_types,
                    R.array.Podcast_1604925838_3be7fb71d5_track_files);
                // Only on a fresh start; after recreation the restored needRefreshAction is kept.
                needRefreshAction = playlistExpandable;
            }

            if (Podcast_1604925838_3be7fb71d5_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Evaluates to "podcast_event".
     */
    private static final String EVENT_NAME = "Podcast".toLowerCase() + "_event";

    private static String getEventName() {
        return EVENT_NAME;
    }

    /**
     * Loads the base class ads, then the banner in this layout's ad container.
     */
    @Override
    public final void loadAds() {
        super.loadAds();

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);

        AdLoader.loadBanner(this, layout);
    }

    /**
     * Ignores negative positions. It publishes this playlist as the manager's current playlist and
     * opens the episode screen at that index with CLEAR_TOP, so an existing instance of that
     * screen is reused. The launch is handed to AdLoader.showInterstitial wrapped in an
     * IntentLauncher.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1604925838_3be7fb71d5_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        Podcast_1604925838_3be7fb71d5_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The first call creates the adapter with the playlist, the cache (possibly null) and the row
     * layout; later calls swap in the playlist and cache. Then any autoplay request is served, but
     * only when the service is stopped, or paused on a different playlist.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this,
                this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604925838_3be7fb71d5));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter.setCache(audioCacheService);
                }
            }
        }
        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (pendingAutoPlayTrack >= 0) {
                boolean playlistPlaying = playlist.isSamePlaylist(
                    audioService.getPlaylist());
                // && binds tighter than ||, so this reads isStopped() || (isPaused() &&
                // !playlistPlaying). For example, a service paused on this playlist is left alone,
                // and one playing another podcast is not interrupted.
                if (audioService.isStopped() || audioService.isPaused() && !playlistPlaying) {
                    playTrackAt(pendingAutoPlayTrack);
                }
                // The request is consumed even when playback was not started.
                pendingAutoPlayTrack = -1;
                playOnResume = false;
            } else if (playOnResume) {
                boolean playlistPlaying = playlist.isSamePlaylist(
                    audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !playlistPlaying) {
                    playTrackAt(0);
                }
                playOnResume = false;
            }
        }
    }

    /**
     * Dialog 2 is the track-info alert; its inflated view is kept in trackInfoView so
     * onPrepareDialog and onSaveInstanceState can reach it. Dialog 3 is the indeterminate progress
     * shown while a fetch runs.
     */
    @Override protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 2:
            final AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            builder.setCancelable(true).setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                });
            dialog = builder.create();
            break;
        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(
                getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog cancels the fetch and clears its state. removeDialog
            // discards the managed dialog, so it is not shown again when the activity is
            // recreated.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (pendingTask != null) {
                        pendingTask.cancel(true);
                        pendingTask = null;
                        pendingItem = null;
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
     * For dialog 2, each section's heading, divider and text are shown only when its text is
     * non-empty and set to GONE otherwise. For dialog 3, preparing the dialog is what starts the
     * fetch for pendingItem, choosing a task by item kind.
     */
    @Override protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case 2:
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleTextView != null) {
                        // An empty or missing title falls back to the track_has_no_title string.
                        String title = (trackInfoTitle != null && trackInfoTitle.length() > 0)
                            ? trackInfoTitle
                            : getString(R.string.track_has_no_title);
                        titleTextView.setText(title);
                    }

                    View view = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    view = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    view = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    view = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    view = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so the scroll runs after the new text has been laid out;
                                // before layout the offset would be clamped to the old content
                                // height.
                                scrollView.post(new Runnable() {
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
            break;
        case 3:
            if (pendingItem != null) {
                final AudioItem item = pendingItem;
                // Live streams are queried with a Downloader on their uri, whose result goes to
                // showTrackInfoDialog. If hasNewHtml rejects the uri, an empty result is shown at
                // once.
                if (item.type.isLiveStream()) {
                    if (hasNewHtml(item.uri)) {
                        pendingItem = item;
                        Downloader.DownloadListener2 callback = new Downloader.DownloadListener2() {
                            public void onDownloadComplete(DownloadResult result) {
                                showTrackInfoDialog(item, result);
                            }
                        };
                        Downloader downloadTask = new Downloader(callback);
                        pendingTask = downloadTask;
                        downloadTask.execute(new String[] { item.uri });
                    } else {
                        showTrackInfoDialog(item, DownloadResult.empty());
                    }
                } else {
                    pendingItem = item;
                    // The callback can come from a background task, so it posts to the main-thread
                    // handler. A null result only removes the progress dialog and leaves the info
                    // dialog closed.
                    MetadataListener callback = new MetadataListener() {
                        public void onMetadataLoaded(final TrackInfo metadata) {
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        pendingTask = null;
                                        pendingItem = null;
                                        removeDialog(3);
                                        if (metadata != null) {
                                            trackInfoAlbum = metadata.album;
                                            trackInfoArtist = metadata.artist;
                                            trackInfoDescription = item.description;
                                            trackInfoTitle = metadata.title;
                                            trackInfoYear = metadata.year;

                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(2);
                                        }
                                    }
                                });
                            }
                        }
                    };
                    // Assets are read through a file descriptor from the asset manager. The path
                    // is the playlist folder joined to the uri, for example folder "media" and uri
                    // "a.mp3" give "media/a.mp3". An empty or null folder leaves the uri as it is.
                    if (item.isAsset()) {
                        AssetInfoTask infoTask = new AssetInfoTask(callback);
                        pendingTask = infoTask;
                        try {
                            String fileName = item.uri;
                            String directory = playlist != null ? playlist.folder : null;
                            if (directory != null && !"".equals(directory)) {
                                fileName = directory + "/" + fileName;
                            }
                            infoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(fileName) });
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        removeDialog(3);
                                    }
                                });
                            }
                        }
                    } else {
                        // Any item that is not an asset, remote or local, is read by
                        // MetadataLoadTask from its uri.
                        MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
                        pendingTask = metadataTask;
                        metadataTask.execute(new String[] { item.uri });
                    }
                }
            } else {
                // Reached when the dialog is shown without an item, for example after recreation
                // with no fetch pending; the dialog is simply removed.
                if (handler != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            removeDialog(3);
                        }
                    });
                }
            }
            break;
        }
    }

    /**
     * Publishes the playlist before startService because the manager service runs the SAVE intent
     * later and reads the current playlist then.
     */
    private void savePlaylistFile() {
        Intent intent = new Intent(
            "com.mivorio.dev468896.app500418.Podcast_1604925838_3be7fb71d5.PlaylistManager.action.SAVE",
            null, this, Podcast_1604925838_3be7fb71d5_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
            "Podcast_1604925838_3be7fb71d5_playlist.json");
        Podcast_1604925838_3be7fb71d5_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Asks the manager service to LOAD the JSON file, passing a maximum age in milliseconds; the
     * reply comes as a broadcast to PlaylistManagerReceiver.
     */
    private void loadPlaylistFile(long maxAgeMillis) {
        Intent intent = new Intent(
            "com.mivorio.dev468896.app500418.Podcast_1604925838_3be7fb71d5.PlaylistManager.action.LOAD",
            null, this, Podcast_1604925838_3be7fb71d5_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
            "Podcast_1604925838_3be7fb71d5_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAgeMillis);
        startService(intent);
    }

    /**
     * Builds the long-press menu for a row. The group id names the action and the item id carries
     * the row position, which onContextItemSelected decodes. Without the cache service, only the
     * share entry can appear.
     */
    @Override public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem selectedItem = playlist.getItem(position);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (audioCacheService != null) {
                // Uncached remote items get download and stream choices. Everything else,
                // including a remote item already cached, goes to the second branch and is treated
                // like local media.
                if (selectedItem != null && selectedItem.isRemote() && !selectedItem.isLocalFile()
                        && !audioCacheService.isCached(selectedItem.uri)) {
                    if (cacheEnabled) {
                        if (canCacheItem(selectedItem)) {
                            if (audioCacheService.getStatus(selectedItem.uri) != CacheItem.CacheStatus.STREAMING) {
                                // "Download and play" is left out while the item is being
                                // streamed; plain download stays available.
                                menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    if (canCancelDownload(selectedItem)) {
                        menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    if (isStreamable(selectedItem)) {
                        menu.add(14, position, 0, R.string.audio_context_menu_stream);
                    }

                    boolean playlistPlaying = audioService != null
                        && playlist.isSamePlaylist(audioService.getPlaylist());
                    // A row counts as selected only when the service is playing this playlist and
                    // the row is its current index.
                    boolean selected = playlistPlaying && playlist.isCurrentIndex(position);
                    if (selected && audioService.isPlaying()) {
                        menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }

                    if (selected && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, position, 0, R.string.audio_context_menu_stop);

                        // Rewind is offered only when there is a position past 0 to go back from:
                        // the live service position for the selected row, otherwise the cache
                        // service's saved position.
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (audioCacheService.getPosition(
                                selectedItem.uri) > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                } else {
                    boolean playlistPlaying = audioService != null
                        && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean selected = playlistPlaying && playlist.isCurrentIndex(position);
                    AudioService.PlaybackState state = playlist.state;
                    // Play is offered unless this row is the one playing; pause appears while
                    // playing or preparing, and stop unless stopped.
                    if (!(selected && state == AudioService.PlaybackState.Playing)) {
                        menu.add(15, position, 0, R.string.audio_context_menu_play);
                    }
                    if (selected) {
                        if (state == AudioService.PlaybackState.Playing
                                || state == AudioService.PlaybackState.Preparing) {
                            menu.add(16, position, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        }

                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(selectedItem.uri) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }

                    // Delete appears only for items the cache holds a copy of.
                    if (selectedItem != null && audioCacheService.isCached(
                            selectedItem.uri)) {
                        menu.add(19, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Group 6 opens the info dialog, whose preparation starts the fetch. Groups 1 to 3 run the
     * ringtone permission chain, 4 shares, 11 to 13 manage downloads, 14 and 15 play, 16 to 18
     * pause, stop and rewind, and 19 deletes. Unknown groups and item id -1 go to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        if (groupId == 6) {
            if (playlist != null) {
                AudioItem selectedItem = playlist.getItem(itemId);
                if (selectedItem != null) {
                    pendingItem = selectedItem;
                    showDialog(3);
                }
            }
            return true;
        }
        switch (groupId) {
        case 1:
            // Runs only when ringtoneEnabled is set. With write-settings already granted it goes
            // straight to the storage-permission step; otherwise it goes through the system
            // settings screen first. The notification and alarm cases below follow the same path.
            if (ringtoneEnabled) {
                if (canWriteSettings()) {
                    requestRingtonePermission(1, itemId);
                } else {
                    requestWriteSettingsPermission(1, itemId);
                }
            }
            break;
        case 2:
            if (notificationEnabled) {
                if (canWriteSettings()) {
                    requestRingtonePermission(2, itemId);
                } else {
                    requestWriteSettingsPermission(2, itemId);
                }
            }
            break;
        case 3:
            if (alarmEnabled) {
                if (canWriteSettings()) {
                    requestRingtonePermission(3, itemId);
                } else {
                    requestWriteSettingsPermission(3, itemId);
                }
            }
            break;
        case 4:
            if (shareEnabled) {
                Intent shareIntent = null;
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(itemId);
                    if (selectedItem != null) {
                        String nowPlayingText = buildNowPlayingText(selectedItem);
                        // A zero-length now-playing text falls back to the activity title wrapped
                        // in listening_to.
                        String text = nowPlayingText.length() == 0
                            ? getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedTrack))
                            : nowPlayingText;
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
        case 11:
            if (playlist != null) {
                AudioItem selectedItem = playlist.getItem(itemId);
                if (selectedItem != null && selectedItem.isRemote() && !selectedItem.type.isLiveStream()) {
                    // Download and play: the cache service gets a pending PLAY intent to fire when
                    // the file is ready. Without a bound cache service, the same request is sent
                    // as a DOWNLOAD intent carrying the autoplay flag and the pending intent.
                    int requestCode = RequestCodes.next();
                    PendingIntent playIntent = createPlayPendingIntent(this, playlist, itemId, selectedItem.title, requestCode);
                    if (playIntent != null) {
                        if (audioCacheService != null) {
                            audioCacheService.download(selectedItem.uri, false, true, playIntent);
                        } else {
                            Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
                            downloadIntent.putExtra(EXTRA_AUTOPLAY, true);
                            downloadIntent.putExtra(EXTRA_AUTOPLAY_INTENT, playIntent);
                            startService(downloadIntent);
                        }
                        String eventName = getEventName();
                        String actionName = getString(R.string.Podcast_1604925838_3be7fb71d5_activity_title);
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
        case 12:
            if (playlist != null) {
                AudioItem selectedItem = playlist.getItem(itemId);
                if (selectedItem != null && selectedItem.isRemote() && !selectedItem.type.isLiveStream()) {
                    // Plain download, sent through an intent when the cache service is not bound,
                    // or by a direct call when it is.
                    if (audioCacheService == null) {
                        Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
                        downloadIntent.putExtra(EXTRA_AUTOPLAY, false);
                        startService(downloadIntent);
                    } else {
                        audioCacheService.download(selectedItem.uri, false);
                    }
                }
            }
            break;
        case 13:
            if (playlist != null && audioCacheService != null) {
                AudioItem selectedItem = playlist.getItem(itemId);
                if (selectedItem != null) {
                    audioCacheService.cancelDownload(selectedItem.uri);
                }
            }
            break;
        case 14:
        case 15: {
            // Stream and play both go through playTrackAt, which resumes from any saved cache
            // position.
            playTrackAt(itemId);
            String eventName = getEventName();
            String actionName = getString(R.string.Podcast_1604925838_3be7fb71d5_activity_title);
            break;
        }
        case 16:
            // Pause and stop act only if the row is the service's current track in this playlist,
            // so an old menu for another row does nothing.
            if (audioService != null && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            break;
        case 17:
            if (audioService != null && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;
        case 18:
            if (audioService != null && playlist != null) {
                boolean rewound = false;
                // For the playing row, the service seeks to 0 and the saved position is cleared.
                // For any other row, only the saved position is cleared, which playTrackAt then
                // sends as SEEK_TO 0.
                if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    audioService.seekTo(0);
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(itemId), 0);
                    }
                    rewound = true;
                } else if (audioCacheService != null) {
                    audioCacheService.setPosition(playlist.getUri(itemId), 0);
                    rewound = true;
                }
                if (rewound) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            break;
        case 19:
            if (playlist != null) {
                AudioItem selectedItem = playlist.getItem(itemId);
                if (selectedItem != null) {
                    // Deletes through an intent when the cache service is not bound, or by a
                    // direct call when it is; the DELETED broadcast then shows the toast.
                    if (audioCacheService == null) {
                        Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                            null, getApplicationContext(), AudioCacheService.class);
                        deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
                        startService(deleteIntent);
                    } else {
                        audioCacheService.delete(selectedItem.uri);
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
     * True when the service's playlist is the same playlist as the one on this screen.
     */
    private boolean isPlaylistPlaying() {
        return (audioService != null && playlist != null)
            && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * False without a cache service; otherwise streaming is offered for any status except
     * STREAMING, DOWNLOADING, DOWNLOADED and PLAYING. For example, QUEUED or STOPPED items can be
     * streamed.
     */
    private boolean isStreamable(AudioItem item) {
        boolean streamable = false;
        if (audioCacheService != null) {
            CacheItem.CacheStatus status = audioCacheService.getStatus(item.uri);
            if (status != CacheItem.CacheStatus.STREAMING
                    && status != CacheItem.CacheStatus.DOWNLOADING
                    && status != CacheItem.CacheStatus.DOWNLOADED
                    && status != CacheItem.CacheStatus.PLAYING) {
                streamable = true;
            }
        }
        return streamable;
    }

    /**
     * Downloading is offered unless the item is already QUEUED, DOWNLOADING, DOWNLOADED or
     * PLAYING; for example NONE or STREAMING allows it.
     */
    private boolean canCacheItem(AudioItem item) {
        boolean canCache = false;

        if (audioCacheService != null) {
            String fromUri = item.uri;
            CacheItem.CacheStatus status = audioCacheService.getStatus(fromUri);

            if (status != CacheItem.CacheStatus.QUEUED
                && status != CacheItem.CacheStatus.DOWNLOADING
                && status != CacheItem.CacheStatus.DOWNLOADED
                && status != CacheItem.CacheStatus.PLAYING) {
                canCache = true;
            }
        }

        return canCache;
    }

    /**
     * Only a DOWNLOADING item can be cancelled; a QUEUED one cannot.
     */
    private boolean canCancelDownload(AudioItem item) {
        boolean cancelable = false;

        if (audioCacheService != null) {
            String fromUri = item.uri;
            CacheItem.CacheStatus status = audioCacheService.getStatus(fromUri);
            if (status == CacheItem.CacheStatus.DOWNLOADING) {
                cancelable = true;
            }
        }

        return cancelable;
    }

    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Pins the share item as an always-shown action with an icon, or removes it. The refresh item
     * is kept and remembered only when needRefreshAction is set, and a progress request made
     * earlier is replayed. The menu is finished by the base class's createOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshActive) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * goto_current_track is visible only when the service plays this playlist and it has a current
     * index; supportInvalidateOptionsMenu calls after connect and load make this check run again.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean enabled = false;
            if (playlist != null && audioService != null) {
                boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int current = playlist.getCurrentIndex();
                enabled = (playlistPlaying && current != -1);
            }
            item.setVisible(enabled);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Activity launches are collected in intent and started at the end. Any item not marked
     * handled falls through to the base class.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Intent intent = null;

        switch (item.getItemId()) {
        case R.id.preferences:
            handled = true;
            intent = new Intent(this, PodcastPreferences.class);
            break;
        case R.id.goto_current_track: {
            handled = true;
            boolean jumped = false;
            if (playlist != null && audioService != null) {
                boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int current = playlist.getCurrentIndex();
                if (playlistPlaying && current != -1) {
                    jumped = true;
                    intent = new Intent(this, Podcast_1604925838_3be7fb71d5_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", current);
                    Podcast_1604925838_3be7fb71d5_PlaylistManager.setCurrentPlaylist(playlist);
                }
            }
            if (!jumped) {
                String message = getString(R.string.no_current_track);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
            break;
        }
        case R.id.refresh: {
            handled = true;
            // The list position is saved before expanding, so refreshPlaylistView can restore it
            // once the new playlist arrives.
            saveListPosition();
            expandPlaylist();

            String eventName = getEventName();
            String actionName = getString(R.string.Podcast_1604925838_3be7fb71d5_activity_title);
            break;
        }
        case R.id.shuffle_mode_on: {
            Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
            break;
        }
        case R.id.shuffle_mode_off: {
            Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            break;
        }
        case R.id.repeat_mode_all:
            if (playlist != null) {
                handled = true;
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                setRepeatMode(repeatMode, null);
            }
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                handled = true;
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                setRepeatMode(repeatMode, null);
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                handled = true;
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
                setRepeatMode(repeatMode, null);
            }
            break;
        case R.id.share: {
            handled = true;
            String nowPlayingText = "";
            // A prepared service supplies its own now-playing text plus the current uri; the
            // no_track placeholder is not shared.
            if (audioService != null && audioService.isPrepared()) {
                String trackTitle = audioService.getNowPlayingText();
                if (trackTitle != null
                        && trackTitle.length() > 0
                        && !trackTitle.equals(getString(R.string.no_track))) {
                    nowPlayingText = getString(R.string.listening_to, trackTitle);
                }

                AudioItem item2 = audioService.getCurrentItem();
                if (item2 != null) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item2.uri;
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem item2 = playlist.getCurrentItem();
                nowPlayingText = buildNowPlayingText(item2);
            }
            if (nowPlayingText.length() == 0) {
                nowPlayingText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedTrack));
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
            startActivity(shareIntent);
            break;
        }
        case R.id.stop:
            handled = true;
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(),
                    null, this, audioService.getClass()));
            }
            break;
        }

        if (intent != null) {
            startActivity(intent);
            handled = true;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Broadcasts are acted on only while the service plays this playlist. State changes redraw the
     * list, position changes update the seek bar and time, and errors show their message as status
     * text. TRACK_CHANGED is registered in onStart but has no branch here.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        AudioServiceReceiver() { }

        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isPlaylistPlaying()) {
                if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                    intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        int time = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(time);
                        showCurrentTime(formatTimeForDisplay(time));
                    } else {
                        noChange();
                    }
                } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    titleUnchanged();
                } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                    String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (message != null) {
                        showStatusText(message);
                    }
                }
            }
        }
    }

    /**
     * Handles the manager's replies to load, expand and save requests. NOT_LOADED falls back to
     * expanding the feed, and an expanding error hides progress and shows a toast. PLAYLIST_SAVED
     * is registered but has no branch.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        public PlaylistManagerReceiver() { }

        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604925838_3be7fb71d5.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                {
                    // Worked out before the playlist is replaced, so it compares against the old
                    // playlist. A service with no playlist counts as true, so the new playlist is
                    // handed to it.
                    boolean playlistPlaying = audioService != null
                        && (audioService.getPlaylist() == null
                            || audioService.getPlaylist().isSamePlaylist(playlist));
                    Playlist.RepeatMode repeatMode = defaultRepeatMode();
                    Playlist.ShuffleMode shuffleMode = getShuffleMode();

                    Playlist newPlaylist = Podcast_1604925838_3be7fb71d5_PlaylistManager.getCurrentPlaylist();
                    if (newPlaylist != null) {
                        playlist = newPlaylist;
                        // A loaded playlist takes the default repeat mode and the current shuffle
                        // mode instead of any stored in the file.
                        playlist.repeatMode = repeatMode;
                        playlist.shuffleMode = shuffleMode;

                        setServicePlaylist(playlist);

                        refreshPlaylistView();

                        // After a load, the playlist is written back so the file on disk matches
                        // what is shown.
                        savePlaylistFile();

                        if (playlistPlaying) {
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 2;
                        }

                        clearSuppressed();
                        noChange();
                        acknowledge();

                        supportInvalidateOptionsMenu();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604925838_3be7fb71d5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604925838_3be7fb71d5.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                {
                    boolean playlistPlaying = audioService != null
                        && (audioService.getPlaylist() == null
                            || audioService.getPlaylist().isSamePlaylist(playlist));
                    Playlist.RepeatMode repeatMode = defaultRepeatMode();
                    Playlist.ShuffleMode shuffleMode = getShuffleMode();

                    Playlist newPlaylist = Podcast_1604925838_3be7fb71d5_PlaylistManager.getCurrentPlaylist();
                    if (newPlaylist != null) {
                        playlist = newPlaylist;
                        playlist.repeatMode = repeatMode;
                        playlist.shuffleMode = shuffleMode;

                        // After an expand, no save is sent here; the EXPAND intent already asked
                        // the manager to save after expanding.
                        setServicePlaylist(playlist);

                        refreshPlaylistView();

                        if (playlistPlaying) {
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 2;
                        }

                        acknowledge();

                        supportInvalidateOptionsMenu();
                    }
                }

                // Progress is hidden even when the manager returned no playlist.
                hideRefreshAction();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604925838_3be7fb71d5.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws IllegalArgumentException for a status name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                    case ERROR_EXPANDING:
                        hideRefreshAction();
                        // The feed could not be had: say so rather than leave the list empty.
                        Toast.makeText(Podcast_1604925838_3be7fb71d5.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * Syncs the service with a new playlist. If the service holds a different playlist, the method
     * returns and leaves it playing. If it holds this one under another object, the current index
     * is moved to the service's current item. The service state is copied over before the new list
     * is handed to it.
     */
    private void setServicePlaylist(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.matches((Object) this.playlist)) {
                    if (servicePlaylist.isSamePlaylist(playlist)) {
                        int index = servicePlaylist.getCurrentIndex();
                        // Example: the service is at index 3 but the reloaded list has another
                        // item there. The item is looked up by identity, then by uri; if it is
                        // found at 5, the current index becomes 5. An index not found stays -1 and
                        // is not applied.
                        if (index == -1
                                || !AudioItem.areSame(
                                    playlist.getItem(index), audioService.getCurrentItem())) {
                            AudioItem serviceItem = audioService.getCurrentItem();
                            if (serviceItem != null) {
                                index = playlist.indexOf(serviceItem);
                                if (index == -1) {
                                    index = playlist.indexOfUri(serviceItem.uri);
                                }
                            } else {
                                index = -1;
                            }
                        }
                        if (playlist.isValidIndex(index)) {
                            playlist.setCurrentIndex(index);
                        }
                    } else {
                        return;
                    }
                }
                playlist.state = audioService.getState();
            }
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
        }
    }

    private static boolean clearSuppressed() {
        return false;
    }

    private static boolean acknowledge() {
        return true;
    }

    /**
     * Status changes redraw the list. LOADED for either cache file name reruns reconciliation and
     * redraws. DELETED shows a toast when the uri belongs to this playlist, and errors with text
     * are toasted. CANCELLED is registered but has no branch.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        AudioCacheServiceReceiver() { }

        @Override public void onReceive(Context context, Intent intent) {
            acknowledge();
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter;
                adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(fromUri);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    int index = playlist.indexOfUri(fromUri);
                    if (index != -1) {
                        String message = getString(R.string.downloaded_file_deleted);
                        Toast.makeText(Podcast_1604925838_3be7fb71d5.this,
                            message, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (filename != null) {
                    if (filename.equals("audio_cache.dat")
                        || filename.equals("Podcast_1604925838_3be7fb71d5_cache.dat")) {
                        startCacheTask();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1604925838_3be7fb71d5.this,
                        errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Binds the audio service with BIND_AUTO_CREATE, so it lives at least while bound. The cache
     * service is also started, so it keeps running after onStop unbinds. Receivers are registered
     * only when their field is null, matching onStop, which unregisters them and sets them to
     * null.
     */
    @Override public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding) {
            // The flag is set before bindService, so a second onStart before the connection
            // arrives does not bind twice.
            serviceBinding = true;

            Intent intent = new Intent(
                    "com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra(EXTRA_PLAYER_TYPE, 2);

            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBinding) {
            cacheBinding = true;

            Intent intent = new Intent(
                    "com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            int flags = Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT;
            bindService(intent, cacheConnection, flags);
        } else if (cacheBound && audioCacheService != null) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604925838_3be7fb71d5_cache.dat");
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

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604925838_3be7fb71d5.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925838_3be7fb71d5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925838_3be7fb71d5.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925838_3be7fb71d5.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925838_3be7fb71d5.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Registered for RINGTONE_SET and ERROR from SetRingtoneService in onStart.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Created with the activity on the main thread, so runnables posted to it from background
     * callbacks run on the UI thread.
     */
    final private Handler handler = new Handler();

    private boolean blinkVisible = false;

    /**
     * Undoes onStart in reverse: saves the playlist file unless the manager is busy, cancels the
     * status task and unbinds the audio service. The cache is detached from the adapter before it
     * is released and unbound, so rows stop using it. Then all four receivers are unregistered,
     * view references dropped and progress hidden.
     */
    @Override public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Podcast_1604925838_3be7fb71d5_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylistFile();
            }
        }

        if (cacheTask != null) {
            // cancel(true) also interrupts the worker, and the reconciliation loops check
            // isCancelled on each item.
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache(null);
        }

        AudioCacheService.release(this, audioCacheService);

        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBinding = false;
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

        hideRefreshAction();
    }

    /**
     * All three start false, so the ringtone, notification and alarm groups in
     * onContextItemSelected do nothing unless these are set.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;

    @Override public void onResume() {
        super.onResume();
    }

    /**
     * On return to a stopped activity with an expandable playlist, the manager's stored status
     * decides the action: EXPANDED expands again, SAVED reloads the file. Any other status does
     * nothing.
     */
    @Override protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604925838_3be7fb71d5_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // 86400000 ms is 24 × 60 × 60 × 1000, one day, the same limit onCreate uses.
                loadPlaylistFile(86400000L);
            }
        }
    }

    /**
     * Position and player state are saved each time the screen leaves the foreground, so
     * restoreListPosition finds them on the next refresh.
     */
    @Override public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Called during configuration-change teardown after onPause, so retainingInstance is true from
     * here until the next onPause.
     */
    @Override public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        Object instance = super.onRetainCustomNonConfigurationInstance();
        return instance;
    }

    /**
     * Cancels any track-info fetch so its callback does not post dialogs to a destroyed activity;
     * service unbinding has already happened in onStop.
     */
    @Override public void onDestroy() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        this.pendingItem = null;

        audioService = null;

        super.onDestroy();
    }
}
