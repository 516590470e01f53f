/*
 * Shows a podcast's episode list in a RecyclerView and drives playback, downloads and ringtone
 * setting for its tracks. The playlist is either built straight from resource arrays in onCreate
 * or requested from the playlist manager service, which answers with local broadcasts that
 * PlaylistManagerReceiver turns into a new playlist, pushes into the audio service and hands to
 * the adapter. onStart binds AudioService and AudioCacheService and registers four local
 * receivers; onStop saves, cancels CacheSyncTask, unbinds and unregisters, so every service
 * reference can be null between those calls and the code checks for it. CacheSyncTask reconciles
 * cache entries with files on storage and with what the player is doing, and the context menu,
 * permission flow and track-info dialogs act on single rows by index.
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
 * The activity is its own click, row-click and row-context-menu listener; refreshAdapter passes
 * this instance three times to PlaylistAdapter2 for those roles.
 */
public class Podcast_1604924016_d8a9c6c2c9 extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter2.ItemClickListener,
        PlaylistAdapter2.ContextMenuListener {

    /**
     * Evaluates to "podcast_event", since "Podcast".toLowerCase() yields "podcast" before the
     * suffix is appended; getEventPrefix returns it.
     */
    private static final String EVENT_PREFIX = "Podcast".toLowerCase() + "_event";

    /**
     * Static, so every instance of this activity shares one AdHelper; isAdEnabled queries it with
     * the key "none".
     */
    private static AdHelper adController = new AdHelper();

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private boolean retainingInstance;

    private PlaylistManagerReceiver playlistReceiver;

    /**
     * True when the track resource arrays must be expanded by the playlist manager; it decides
     * whether onCreate loads a saved playlist, whether onRestart reloads, and whether onStop
     * saves, and it survives recreation through the saved-state bundle.
     */
    private boolean playlistExpandable;

    /**
     * needRefreshAction keeps or removes the refresh menu item; progressWhenReady records that
     * refresh progress was requested before the menu existed, so onCreateOptionsMenu can start it
     * once refreshMenuItem is found.
     */
    private boolean needRefreshAction, progressWhenReady;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and set back to null when that item
     * is removed, so the progress helpers test it before use.
     */
    private MenuItem refreshMenuItem;

    /**
     * When true, track 0 is played once both a playlist and the audio service are available; it is
     * cleared after the attempt, and onCreate starts it as false.
     */
    private boolean autoPlayFirst;
    /**
     * Together with pendingPermissionRequest this carries a ringtone request across permission
     * dialogs, the write-settings screen and the permission callback; -1 in either means nothing
     * is pending.
     */
    private int pendingPermissionPosition = -1;
    /**
     * Holds 1, 2 or 3 for ringtone, notification sound or alarm sound; the same number is used as
     * the permission request code so onRequestPermissionsResult can map it back.
     */
    private int pendingPermissionRequest = -1;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * These three flags gate context-menu groups 1, 2 and 3 in onContextItemSelected; while false,
     * those selections do nothing.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    /**
     * shareEnabled adds the per-row share entry and allows group 4; showShareAction decides in
     * onCreateOptionsMenu whether the share action stays in the bar or is removed.
     */
    private boolean shareEnabled = true;
    private boolean showShareAction = true;
    private int pendingScrollPosition;
    /**
     * Inflated in onCreateDialog for dialog 2 and filled by onPrepareDialog; its scroll view
     * supplies the scroll offset saved in onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * The track-info fields are written by onTrackInfoReady or the metadata listener, shown by
     * dialog 2, and saved and restored through the bundle so the dialog can be rebuilt after
     * recreation.
     */
    int trackInfoScrollY;
    boolean showingTrackInfo;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast,
            trackInfoDescription;
    /**
     * Non-null while track info is being fetched; dialog 3 reads it to start the fetch, and
     * onCreate treats a restored non-null value as a fetch interrupted by recreation.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * The running fetch task; both the progress dialog's cancel listener and onDestroy cancel it,
     * and completion handlers set it back to null.
     */
    TrackInfoTask trackInfoTask;
    /**
     * isNewHtml treats a uri equal to this value as not new, so dialog 3 skips the download for it
     * and reports an empty result.
     */
    volatile String lastBadHtml;

    /**
     * Obtained from the binder in onServiceConnected and cleared only in onDestroy, so it can
     * still be set after the connection reports a disconnect.
     */
    private AudioService audioService;
    /**
     * serviceBound is true between connection and unbind; serviceBindRequested stops onStart from
     * issuing a second bindService before the first connection arrives.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * The list shown and handed to both services; replaced by playlist-manager broadcasts and,
     * when the service already holds an equal list, by the service's own instance.
     */
    private Playlist playlist;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * The seek bar, time label and title view are looked up lazily with findViewById and some are
     * dropped in onStop so a later lookup finds the current views.
     */
    private SeekBar progressBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    /**
     * Last text passed to setStatusText; saved in the bundle and re-shown in onCreate.
     */
    private String statusText;
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    private boolean blinkVisible = false;
    /**
     * Created on the thread that constructs the activity and used to post dialog work from fetch
     * callbacks back to that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Set from the default display in onCreate; stays -1 when no display is returned.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launch intent's "AutoPlayTrack" extra, -1 when absent; consumed either
     * by onServiceConnected or by refreshAdapter, whichever finds both playlist and service first.
     */
    private int pendingAutoPlayTrack = -1;

    /**
     * The playlist travels through a static setter rather than the intent, so setCurrentPlaylist
     * must run before startService for the manager to see this list; completion is reported by a
     * PLAYLIST_SAVED broadcast.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924016_d8a9c6c2c9.PlaylistManager.action.SAVE",
                null, this, Podcast_1604924016_d8a9c6c2c9_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604924016_d8a9c6c2c9_playlist.json");
        Podcast_1604924016_d8a9c6c2c9_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Asks the manager to read the saved JSON file, passing maxStaleness as the maximum age in
     * milliseconds; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in
     * PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxStaleness) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924016_d8a9c6c2c9.PlaylistManager.action.LOAD",
                null, this, Podcast_1604924016_d8a9c6c2c9_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604924016_d8a9c6c2c9_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxStaleness);
        startService(intent);
    }

    /**
     * Wraps the play intent as a service PendingIntent; callers pass a fresh code from
     * RequestCodes.next() because the platform reuses an existing PendingIntent when request code
     * and intent match, which would leave older extras in place.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist,
                                                         int trackIndex, String notificationTitle, int pendingIntentId) {
        Intent intent = createPlayIntent(context, playlist, trackIndex, notificationTitle);
        PendingIntent pending = PendingIntent.getService(context, pendingIntentId, intent, 0);
        return pending;
    }

    /**
     * Builds a PLAY intent for AudioService carrying the track index, player type, the playlist id
     * when a playlist exists, the manager's action prefix and, only when non-empty, a notification
     * title.
     */
    private static Intent createPlayIntent(final Context context, final Playlist playlist,
                                                   final int trackIndex, final String notificationTitle) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604924016_d8a9c6c2c9_PlaylistManager.getActionPrefix());
        if (notificationTitle != null && !notificationTitle.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", notificationTitle);
        }
        // Nests a second PendingIntent that starts the manager's load of this activity's saved
        // playlist file, so the audio service receives a way to ask for that list to be loaded.
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodes.next(),
                        Podcast_1604924016_d8a9c6c2c9_PlaylistManager.createLoadIntent(context,
                                "Podcast_1604924016_d8a9c6c2c9_playlist.json"), 0));
        return intent;
    }

    /**
     * Produces the share text "title (artist, album, date) uri" wrapped in the listening_to
     * string; with artist "A", no album and a date, the inner part becomes "title (A, date) uri",
     * and an item without title yields just its uri.
     */
    private String describeItem(AudioItem item) {
        StringBuilder b = new StringBuilder();
        String detail = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.date;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                b.append(title);
                // The parentheses appear only when at least one of artist, album or date is
                // present; each present part after the first is preceded by ", ".
                if (hasArtist || hasAlbum || hasYear) {
                    b.append(" (");
                    if (hasArtist) {
                        b.append(artist);
                        if (hasAlbum) {
                            b.append(", ");
                            b.append(album);
                        }
                        if (hasYear) {
                            // The date string is parsed and reformatted as an abbreviated date
                            // without time, using the device's locale settings.
                            Date itemTime = DateParser.parse(year);
                            b.append(", ");
                            b.append(DateUtils.formatDateTime(this, itemTime.getTime(),
                                    DateUtils.FORMAT_ABBREV_ALL |
                                            DateUtils.FORMAT_SHOW_DATE));
                        }
                    } else if (hasAlbum) {
                        b.append(album);
                        if (hasYear) {
                            Date itemTime = DateParser.parse(year);
                            b.append(", ");
                            b.append(DateUtils.formatDateTime(this, itemTime.getTime(),
                                    DateUtils.FORMAT_ABBREV_ALL |
                                            DateUtils.FORMAT_SHOW_DATE));
                        }
                    } else {
                        if (hasYear) {
                            Date itemTime = DateParser.parse(year);
                            b.append(DateUtils.formatDateTime(this, itemTime.getTime(),
                                    DateUtils.FORMAT_ABBREV_ALL |
                                            DateUtils.FORMAT_SHOW_DATE));
                        }
                    }
                    b.append(")");
                }
                // The uri follows the title after a single space whether or not a parenthesised
                // part was written.
                b.append(" ");
                b.append(item.uri);
                detail = b.toString();
            } else {
                String file = item.uri;
                if (file != null && file.length() > 0) {
                    detail = item.uri;
                }
            }
        }
        String message = getString(R.string.listening_to, detail);
        return message;
    }

    /**
     * Task state is cleared at once, while the dialog work is posted to the handler so it runs on
     * the handler's thread whatever thread the download listener used.
     */
    private void onTrackInfoReady(final AudioItem item, final DownloadResult result) {
        trackInfoTask = null;
        gettingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    // Dismisses and destroys the progress dialog before the info dialog is shown.
                    removeDialog(3);
                    String trackInfo;
                    // The object returned by DownloadResult.empty() counts as no data, so live
                    // streams skipped by isNewHtml end in the else branch with just the item
                    // title.
                    if (result != null && result != DownloadResult.empty()) {
                        final String eol = System.getProperty("line.separator");
                        // A non-empty song title is added under the item title after a blank line,
                        // for example "Morning Show", blank line, "Some Song".
                        if (result.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + eol + eol + result.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        StringBuilder b = new StringBuilder();
                        // Status line chosen from result.online, then lines for current and unique
                        // listeners, peak, maximum and bitrate, each separated by the platform
                        // line separator.
                        b.append(getString(result.online != 0 ?
                                R.string.metadata_status_online :
                                R.string.metadata_status_offline)).append(eol);
                        b.append(getString(R.string.metadata_current_listeners,
                                result.currentListeners, result.uniqueListeners)).append(eol);
                        b.append(getString(R.string.metadata_peak_listeners,
                                result.peakListeners)).append(eol);
                        b.append(getString(R.string.metadata_max_listeners,
                                result.maxListeners)).append(eol);
                        b.append(getString(R.string.metadata_bitrate,
                                result.bitrate));
                        trackInfo = b.toString();
                    } else {
                        trackInfoTitle = item.title;
                        trackInfo = "";
                    }
                    trackInfoShoutcast = trackInfo;
                    // Artist, album and year are cleared so onPrepareDialog hides those rows for
                    // this kind of track.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // A fresh fetch starts the info dialog scrolled to the top; only a restored
                    // instance carries a saved offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    private static String formatTime(int millisecs) {
        return FormatUtils.formatMilliseconds(millisecs);
    }

    /**
     * Maps the three RingtoneManager types to their labels for error toasts; any other value
     * throws IllegalArgumentException, and the callers in this class pass only those three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int resId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE :
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION :
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM :
                resId = R.string.alarm_sound;
                break;
            default :
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(resId);
    }

    /**
     * From API 23 the write-settings permission is checked at run time; on older versions there is
     * no such check and the method reports true.
     */
    private boolean canWriteSettings() {
        boolean result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Reports telephony when no TelephonyManager is returned or the phone type is anything but
     * PHONE_TYPE_NONE; setAsRingtone uses it to refuse a call ringtone on devices without a phone
     * radio.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Records the pending type and track first because both dialog paths finish asynchronously;
     * then either asks with a rationale dialog, asks directly, or, when already granted, sets the
     * sound at once and clears the pending pair.
     */
    private void checkStoragePermission(int requestType, int position) {
        pendingPermissionRequest = requestType;
        pendingPermissionPosition = position;
        int returnCode = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (returnCode != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE :
                                        // Uses the stored pendingPermissionRequest as request
                                        // code, so onRequestPermissionsResult switches on the same
                                        // 1, 2 or 3 that was recorded above.
                                        ActivityCompat.requestPermissions(
                                                Podcast_1604924016_d8a9c6c2c9.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionRequest);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE :
                                        pendingPermissionRequest = -1;
                                        pendingPermissionPosition = -1;
                                        break;
                                    default :
                                        pendingPermissionRequest = -1;
                                        pendingPermissionPosition = -1;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                pendingPermissionRequest = -1;
                                pendingPermissionPosition = -1;
                            }
                        });
            } else {
                // Without a rationale the request goes straight to the system, again using the
                // request type as the request code.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestType);
            }
        } else {
            int ringtoneType;
            // Maps request types 1, 2 and 3 to ringtone, notification and alarm; any other value
            // sets nothing, but the pending pair below is cleared either way.
            switch (requestType) {
                case 1 :
                    ringtoneType = RingtoneManager.TYPE_RINGTONE;
                    setAsRingtone(position, ringtoneType);
                    break;
                case 2 :
                    ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
                    setAsRingtone(position, ringtoneType);
                    break;
                case 3 :
                    ringtoneType = RingtoneManager.TYPE_ALARM;
                    setAsRingtone(position, ringtoneType);
                    break;
            }
            pendingPermissionRequest = -1;
            pendingPermissionPosition = -1;
        }
    }

    /**
     * Write-settings cannot be requested with a runtime dialog, so on confirmation the system
     * settings screen for this package is opened with request code 50, and onActivityResult picks
     * the flow up again from the stored pending pair.
     */
    private void requestWriteSettingsPermission(int requestType, int position) {
        pendingPermissionRequest = requestType;
        pendingPermissionPosition = position;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE :
                                Intent grantIntent =
                                        new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                grantIntent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(grantIntent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE :
                                pendingPermissionRequest = -1;
                                pendingPermissionPosition = -1;
                                break;
                            default :
                                pendingPermissionRequest = -1;
                                pendingPermissionPosition = -1;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingPermissionRequest = -1;
                        pendingPermissionPosition = -1;
                    }
                });
    }

    /**
     * Checks external storage, playlist, index, item and item type in turn and shows a specific
     * toast for the first that fails; on success SetRingtoneService receives the item, the
     * playlist's folder and the type.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }
                if (item != null) {
                    if (!item.type.isLiveStream()) {
                        // Only the call ringtone needs telephony; notification and alarm sounds
                        // are set on devices without a phone radio too.
                        if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loaded and expanded playlists are given repeat mode OFF through this helper.
     */
    private static Playlist.RepeatMode getRepeatModeOff() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Supplies the shuffle mode applied to playlists built in onCreate, expanded by expandPlaylist
     * or received from the manager, and read by the shuffle indicator handler.
     */
    private Playlist.ShuffleMode getPlaybackOrder() {
        Playlist.ShuffleMode playbackOrder = Playlist.ShuffleMode.SEQUENTIAL;
        if (playbackOrder == null) {
            if (playlist != null) {
                playbackOrder = playlist.shuffleMode;
            } else if (audioService != null) {
                playbackOrder = audioService.getShuffleMode();
            } else {
                playbackOrder = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return playbackOrder;
    }

    /**
     * Reads "listIndex" from this activity's private preferences, 0 when absent, and scrolls
     * there; refreshAdapter calls it after every adapter change so a reload keeps the user's
     * place.
     */
    private void restoreListPosition() {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            int listIndex = settings.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, which is
     * stored as 0; the player state name and current index are stored alongside when a playlist
     * exists, and commit writes synchronously before onPause returns.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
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
     * True only when both objects exist and the service's playlist is the same list by
     * isSamePlaylist; service broadcasts and prev/next routing depend on it.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * The view is looked up again whenever trackTitleView was cleared, as onStop and playTrack do,
     * so the text reaches the current view.
     */
    private void setStatusText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * False for a missing cache, a null or empty file name, or a path the cache resolves to a file
     * that does not exist.
     */
    private boolean hasLocalFile(AudioCacheService cache, String localFile) {
        return cache != null && localFile != null && localFile.length() > 0
                && new File(cache.getFilePath(localFile)).exists();
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise sets
     * progressWhenReady so onCreateOptionsMenu starts it once the item is found.
     */
    private void startRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Clearing progressWhenReady also cancels a start that was still waiting for the menu.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * Reads the player position; a position of -1 still goes to the seek bar but the label shows
     * "0:00", while any other value is formatted, for example 65000 ms through formatTime.
     */
    private void updateScrubber() {
        if (audioService != null) {
            if (progressBar != null) {
                int playbackPosition = audioService.getPosition();
                String timeLabel;
                if (playbackPosition != -1) {
                    progressBar.setProgress(playbackPosition);
                    timeLabel = formatTime(playbackPosition);
                    if (timeCurrentView == null) {
                        timeCurrentView = (TextView)findViewById(R.id.time_current);
                    }
                    if (timeCurrentView != null) {
                        timeCurrentView.setText(timeLabel);
                    }
                } else {
                    progressBar.setProgress(playbackPosition);
                    if (timeCurrentView == null) {
                        timeCurrentView = (TextView)findViewById(R.id.time_current);
                    }
                    if (timeCurrentView != null) {
                        timeCurrentView.setText("0:00");
                    }
                }

                // Reschedule the next redraw
                if (audioService.isPlaying()) {
                    // Re-posting only while playing turns this into a one-second loop that ends by
                    // itself when playback stops or pauses.
                    progressBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    }

    /**
     * Hands the freshly loaded playlist to the audio service, keeping the
     * service's current track when it plays the same playlist.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Callers assign the new list to playlist before calling, so both fields name the same
        // object; when the service has no playlist the index and state steps are skipped and the
        // new list is installed directly.
        if (audioService != null && newPlaylist != null) {
            Playlist svcPlaylist = audioService.getPlaylist();
            if (svcPlaylist != null) {
                Playlist.prepare();
                if (!svcPlaylist.matches((Object) playlist)) {
                    // A different playlist in the service is left alone: the method returns
                    // without installing the new list.
                    if (!svcPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Keeps the service's current track when the reloaded list moved it; for
                    // example, if the service plays episode E at index 3 and a new entry pushed E
                    // to index 4, getItem(3) differs from E, indexOf(E) yields 4 and that index is
                    // set below.
                    int currentServiceTrack = svcPlaylist.getCurrentIndex();
                    if (currentServiceTrack == -1 ||
                            !AudioItem.areSame(newPlaylist.getItem(currentServiceTrack),
                                    audioService.getCurrentItem())) {
                        AudioItem svcItem = audioService.getCurrentItem();
                        if (svcItem != null) {
                            currentServiceTrack = newPlaylist.indexOf(svcItem);
                            if (currentServiceTrack == -1) {
                                // When no equal item is found, the uri is matched instead, which
                                // still finds the track if its other fields changed.
                                currentServiceTrack = newPlaylist.indexOfUri(svcItem.uri);
                            }
                        } else {
                            currentServiceTrack = -1;
                        }
                    }
                    // An index of -1, or one outside the new list, leaves the new list's current
                    // index untouched.
                    if (newPlaylist.isValidIndex(currentServiceTrack)) {
                        newPlaylist.setCurrentIndex(currentServiceTrack);
                    }
                }
                // The new list takes over the service's playback state so rows render the right
                // state before the next broadcast.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    //
    // Service connections
    //
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        // A cleared weak reference leaves audioService null, in which case the playlist block
        // below is skipped but the menu is still refreshed.
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.
            WeakBinder binder = (WeakBinder)service;
            audioService = (AudioService)binder.reference.get();
            serviceBound = true;
            // Make sure that the service has the correct playlist. If not,
            // load a new playlist in the service
            if (playlist != null && audioService != null) {
                Playlist svcPlaylist = audioService.getPlaylist();
                // An empty service gets this activity's list; if the service already holds the
                // same list, the activity adopts the service's instance so rows reflect its live
                // current index and state.
                if (svcPlaylist == null || svcPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                } else {
                    if (playlist.isSamePlaylist(svcPlaylist)) {
                        playlist = svcPlaylist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        PlaylistAdapter2 adapter =
                                (PlaylistAdapter2)recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(svcPlaylist);
                        }
                    }
                }
                // A new sync runs on every connection so cache statuses match the service's
                // current track.
                cacheSyncTask = new CacheSyncTask();
                if (cacheSyncTask != null) {
                    cacheSyncTask.execute();
                }
                // The launch-intent track takes precedence over autoPlayFirst; both are cleared so
                // the same auto-play cannot fire again from refreshAdapter.
                if (pendingAutoPlayTrack >= 0) {
                    playTrack(pendingAutoPlayTrack);
                    pendingAutoPlayTrack = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    playTrack(0);
                    autoPlayFirst = false;
                }
            }
            // Triggers onPrepareOptionsMenu so the go-to-current-track item is shown once the
            // service is known to be playing this list.
            supportInvalidateOptionsMenu();
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            serviceBound = false;
        }
    };

    private ServiceConnection audioCacheConnection = new ServiceConnection() {
        // After connecting, the shared cache file is merged into this activity's own cache file,
        // which becomes the current one; onStart repeats the same two calls when the service is
        // already bound.
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.
            WeakBinder binder = (WeakBinder)service;
            audioCacheService = (AudioCacheService)binder.reference.get();
            cacheBound = true;

            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604924016_d8a9c6c2c9_cache.dat");

            // Only when the service is playing this same playlist is auto-play turned on again.
            if (audioService != null && playlist != null) {
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    audioService.setAutoPlay(true);
                }
            }

            // The adapter gets the cache so rows can show download state, then a sync updates
            // those statuses in the background.
            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }

            cacheSyncTask = new CacheSyncTask();
            if (cacheSyncTask != null) {
                cacheSyncTask.execute();
            }
        }

        // Only the bound flag, the snapshot and the adapter's cache are cleared; audioCacheService
        // itself is dropped in onStop.
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            cacheBound = false;
            cacheModel = null;

            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot)null);
            }
        }
    };

    // Toggles the visibility of the current time label
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        public void run() {
            if (timeCurrentView != null) {
                if (blinkVisible) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                // The flag flips after the visibility is applied, so successive runs alternate
                // between visible and invisible.
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Every broadcast is ignored unless the service is playing this activity's playlist; state
     * changes redraw all rows, position changes move the seek bar and label, and errors replace
     * the status text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(actionName)) {
                String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(actionName)) {
                if (progressBar != null) {
                    // The seek position arrives in the broadcast, 0 when the extra is missing, and
                    // is formatted the same way as in updateScrubber.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    progressBar.setProgress(seekPosition);
                    String timeDesc = formatTime(seekPosition);
                    if (timeCurrentView == null) {
                        timeCurrentView = (TextView)findViewById(R.id.time_current);
                    }
                    if (timeCurrentView != null) {
                        timeCurrentView.setText(timeDesc);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(actionName)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(actionName)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(actionName)) {
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null) setStatusText(message);
            }
        }
    }

    /**
     * Handles the playlist manager's answers: a loaded or expanded list replaces the shown one, a
     * missing saved list triggers expansion from resources, and an expansion error ends the
     * refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604924016_d8a9c6c2c9.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the field is reassigned, so "same playlist" is judged against
                // the list shown before this load; a service without a playlist also qualifies.
                boolean shouldStartPlaying = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatModeOff();
                Playlist.ShuffleMode shuffleMode = getPlaybackOrder();

                // The loaded list is taken from the manager's static holder, not from the
                // broadcast intent; a null there leaves everything unchanged.
                Playlist newPlaylist = Podcast_1604924016_d8a9c6c2c9_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    // The loaded list is written back with the repeat and shuffle modes applied
                    // just above.
                    savePlaylist();
                    if (shouldStartPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924016_d8a9c6c2c9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved list could be loaded, so the list is rebuilt from the track resources
                // and the answer comes back as PLAYLIST_EXPANDED.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924016_d8a9c6c2c9.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same sequence as for a loaded list except no save here, since expandPlaylist
                // already asks the manager to save after expanding.
                boolean shouldStartPlaying = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatModeOff();
                Playlist.ShuffleMode shuffleMode = getPlaybackOrder();

                Playlist newPlaylist = Podcast_1604924016_d8a9c6c2c9_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    if (shouldStartPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                // Ends the refresh indicator started by expandPlaylist, even when the manager
                // returned no playlist.
                stopRefreshProgress();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924016_d8a9c6c2c9.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924016_d8a9c6c2c9.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // Enum.valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant; only ERROR_EXPANDING triggers a reaction.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING :
                            stopRefreshProgress();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604924016_d8a9c6c2c9.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default :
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
            } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Posted by updateScrubber on the seek bar with a one-second delay; each run may post the
     * next.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            updateScrubber();
        }
    };

    /**
     * Each receiver field is non-null exactly while registered: onStart creates and registers it
     * only when null, onStop unregisters and nulls it, which prevents double registration.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Static and shared by all instances; gates the download entries of the context menu.
     */
    private static boolean cacheEnabled = true;

    /**
     * The most recent sync task; onStop cancels it, and connections and cache LOADED broadcasts
     * replace it with a new one.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * cacheBound and cacheBindRequested mirror the audio service flags for the cache service
     * connection.
     */
    private boolean cacheBound;
    private boolean cacheBindRequested;
    private AudioCacheService audioCacheService;
    private CacheSnapshot cacheModel;

    /**
     * Passed to ActivityUtils.getActivityTitle when share text falls back to a title.
     */
    int lastTrackIndex = -1;

    public Podcast_1604924016_d8a9c6c2c9() {
    }

    @Override
    protected boolean isHomeActivity() {
        return false;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The local broadcast manager is kept for registering receivers in onStart and
        // unregistering them in onStop.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604924016_d8a9c6c2c9_activity_title);

        // Set up local view references
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // Rows do not change the RecyclerView's size, so layout can skip re-measuring it when the
        // adapter changes.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean restoredTrackInfo = false;
        // After recreation, track-info state, status text and the refresh flags come back from the
        // bundle; restoredTrackInfo records that a fetch was interrupted.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            restoredTrackInfo = gettingTrackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Re-displays the restored status text in the title view.
            if (statusText != null) setStatusText(statusText);
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent launchIntent = getIntent();
        // The auto-play track is read only on a fresh launch; after rotation the bundle exists and
        // the track is not replayed.
        if (launchIntent != null && savedInstanceState == null) {
            pendingAutoPlayTrack = launchIntent.getIntExtra("AutoPlayTrack", -1);
            boolean fromNotification = launchIntent.getBooleanExtra("fromNotification", false);
        }
        autoPlayFirst = false;

        // When the manager is idle, the arrays decide the route: expandable lists are loaded from
        // the saved file with a maximum age of 86400000 ms, one day, on a normal start, or 0 when
        // a track-info dialog was being shown or fetched.
        if (!Podcast_1604924016_d8a9c6c2c9_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604924016_d8a9c6c2c9_track_types, R.array.Podcast_1604924016_d8a9c6c2c9_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Load playlist, if we haven't just reoriented the screen, and
                // we haven't been given track info to display
                loadPlaylist(!restoredTrackInfo && !showingTrackInfo ? 86400000L : 0L);
            } else {
                // Non-expandable tracks are turned into a playlist here directly from the four
                // resource arrays, with the episode activity's class name attached, and shown at
                // once.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604924016_d8a9c6c2c9/podcast_playlist_158";
                Playlist.PlaylistExpander tracks = expander.addTracks(this, R.array.Podcast_1604924016_d8a9c6c2c9_track_files, R.array.Podcast_1604924016_d8a9c6c2c9_track_titles, R.array.Podcast_1604924016_d8a9c6c2c9_track_descriptions, R.array.Podcast_1604924016_d8a9c6c2c9_track_types);
                tracks.source = Playlist.PlaylistSource.MANUAL;
                tracks.shuffleMode = getPlaybackOrder();
                tracks.repeatMode = Playlist.RepeatMode.OFF;
                tracks.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924016_d8a9c6c2c9_Episode";
                playlist = tracks.build();
                refreshAdapter();
            }
        } else {
            // While the manager is busy, the flags are only computed on a fresh start, since a
            // recreated activity has them from the bundle; the manager's result arrives later
            // through PlaylistManagerReceiver.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604924016_d8a9c6c2c9_track_types, R.array.Podcast_1604924016_d8a9c6c2c9_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Podcast_1604924016_d8a9c6c2c9_PlaylistManager.isExpanding(this)) startRefreshProgress();
        }

        // Hardware volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The display rotation is read only when a default display is returned.
        if (display != null) displayRotation = display.getRotation();
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Podcast_1604924016_d8a9c6c2c9_activity_title);
    }

    /**
     * Reports "Podcast" as the activity type string.
     */
    @Override protected String getActivityType() { return "Podcast"; }

    @Override
    protected void setContentLayout() {
        // Supplies audio_main as the content layout that the view lookups in onCreate read from.
        setContentView(R.layout.audio_main);
    }

    @Override
    public void loadAds() {
        // After the base class reloads its ads, the content banner is loaded again into
        // contentAdLayout.
        super.loadAds();

        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    protected boolean isAdEnabled() {
        return adController.isEnabled(this, "none");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The player type is re-read from preferences on every start so changes made in the
        // preferences screen apply.
        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to service objects
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        // The cache service is started as well as bound, so it keeps running after onStop unbinds
        // it; BIND_IMPORTANT raises the priority of the bound service's process.
        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, audioCacheConnection, BIND_AUTO_CREATE|BIND_IMPORTANT);
        } else if (cacheBound && audioCacheService != null) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604924016_d8a9c6c2c9_cache.dat");
        }

        // Register receivers
        if (audioCacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter();
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheReceiver, cacheFilter);
            }
        }
        if (audioServiceReceiver == null) {
            IntentFilter serviceFilter = new IntentFilter();
            serviceFilter.addAction("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            serviceFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            serviceFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            serviceFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            serviceFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, serviceFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter();
            ringtoneFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter();
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924016_d8a9c6c2c9.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924016_d8a9c6c2c9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924016_d8a9c6c2c9.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924016_d8a9c6c2c9.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924016_d8a9c6c2c9.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are reloaded on restart, following the last status the manager
        // wrote: EXPANDED re-expands, SAVED reloads with a one-day maximum age, any other status
        // does nothing.
        if (playlistExpandable) {
            AdLoader.reset();

            // Expand the playlist again if it was expanded from the track
            // resources, otherwise load the saved playlist
            PlaylistStatus status = Podcast_1604924016_d8a9c6c2c9_PlaylistManager.readStatus(this);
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

    /**
     * Called when the activity is going away, but might be re-created.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause sets it
        // back to false.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onPause() {
        super.onPause();

        // List position and player state are written on every pause so restoreListPosition can
        // return to them.
        saveListPosition();

        retainingInstance = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saved on stop unless the manager is already saving or expanding, which would write the
        // file anyway.
        if (playlistExpandable && !Podcast_1604924016_d8a9c6c2c9_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            // Cancelling stops the sync loop between tracks and suppresses onPostExecute's redraw.
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        // The adapter drops its cache before the cache service reference is released and nulled
        // below.
        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot)null);
        }

        // The cache service is released before unbinding; the bind flags are reset so the next
        // onStart binds again.
        AudioCacheService.release(this, audioCacheService);
        if (cacheBound) {
            unbindService(audioCacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            audioCacheService = null;
        }
        if (audioCacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // These views are looked up again on next use; the title and seek bar are dropped here.
        trackTitleView = null;
        progressBar = null;

        // Stopping also clears progressWhenReady, so a recreated menu does not restart progress
        // for a finished request.
        stopRefreshProgress();
    }

    @Override
    public void onDestroy() {
        // A pending fetch is cancelled before destruction, and references are dropped before the
        // base class finishes.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;
        audioService = null;

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The item being fetched is saved so onCreate can tell an interrupted fetch from a normal
        // start.
        if (gettingTrackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the info dialog only while it is showing; otherwise the
        // last stored trackInfoScrollY is not written.
        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void applyColors(int currentItem, int startPosition) {
        // Records a valid current item as pendingScrollPosition; -1 is ignored, and startPosition
        // is not used here.
        if (currentItem != -1) {
            pendingScrollPosition = currentItem;
        }
    }

    /**
     * Applies the mode to the service and the playlist, stores its enum name under "REPEAT_MODE"
     * in a shared preference file, and shows the message only when one is given; menu selections
     * pass null to stay silent.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String repeatToastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        // Show repeat mode as a toast
        if (repeatToastMessage != null && repeatToastMessage.length() > 0) {
            if (repeatToastMessage != null && repeatToastMessage.length() > 0) {
                // A single Toast is reused, so repeated changes replace the shown text instead of
                // stacking toasts.
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(repeatToastMessage);
                    toast.show();
                }
            }
        }
    }

    private Toast toast = null;

    /**
     * The same listener serves both buttons and tells them apart by the which argument; the cancel
     * listener covers back presses and outside touches, which reach neither button.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener okListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, okListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play installs this playlist in the service first and starts at the playlist's
            // current index, or 0 when there is no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    getEventPrefix();
                    getString(R.string.Podcast_1604924016_d8a9c6c2c9_activity_title);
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
                // When the service plays this list, it moves the track; otherwise only the local
                // cursor moves and rows are redrawn, and with no playlist a toast is shown.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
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
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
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
                if (getPlaybackOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF :
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK :
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS :
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default :
                        break;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Intent intent;
        switch (item.getItemId()) {
            case R.id.preferences :
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                handled = true;
                break;
            case R.id.refresh :
                // Refresh saves the list position first so the expanded list reopens at the same
                // place through restoreListPosition.
                saveListPosition();
                expandPlaylist();
                getEventPrefix();
                getString(R.string.Podcast_1604924016_d8a9c6c2c9_activity_title);
                handled = true;
                break;
            case R.id.share :
                String shareTitle = "";
                // Share text prefers what the service reports: with now-playing text "Ep 5" and
                // current uri "a.mp3" it becomes listening_to("Ep 5") followed by " a.mp3"; a
                // now-playing text equal to the no_track string counts as nothing playing.
                if (audioService != null && audioService.isPrepared()) {
                    String name = audioService.getNowPlayingText();
                    if (name != null && name.length() > 0 &&
                            !name.equals(getString(R.string.no_track))) {
                        shareTitle = getString(R.string.listening_to, name);
                    }
                    AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null) {
                        if (shareTitle.length() > 0) shareTitle += " ";
                        shareTitle += item2.uri;
                    }
                } else {
                    // Without a prepared service the text comes from describeItem for the
                    // playlist's current item, provided there is one.
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        shareTitle = describeItem(playlist.getCurrentItem());
                    }
                }
                // An empty text falls back to the activity title looked up with lastTrackIndex.
                if (shareTitle.length() == 0) {
                    shareTitle = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, lastTrackIndex));
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareTitle);
                startActivity(intent);
                handled = true;
                break;
            case R.id.goto_current_track :
                int trackIndex = -1;
                if (playlist != null && audioService != null) {
                    boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    trackIndex = playlist.getCurrentIndex();
                    // Opens the episode screen only when the service plays this list and a current
                    // index exists; the break inside the if leaves the switch, so the toast below
                    // runs only when those conditions fail.
                    if (isPlaylistPlaying && trackIndex != -1) {
                        intent = new Intent(this, Podcast_1604924016_d8a9c6c2c9_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", trackIndex);
                        // The playlist reaches the episode activity through the manager's static
                        // holder, not the intent.
                        Podcast_1604924016_d8a9c6c2c9_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.shuffle_mode_off : {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                break;
            }
            case R.id.shuffle_mode_on : {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                break;
            }
            // The repeat items require a playlist; without one, handled stays false and the base
            // class gets the item.
            case R.id.repeat_mode_off :
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single :
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all :
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.stop :
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
        }

        // Items not handled here, including the shuffle items, go to the base class.
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        TextView textView;
        View heading, line;
        switch (dialogId) {
            case 2 :
                // Each row of the info dialog is filled when its value is non-empty and hidden
                // together with its heading and divider when empty or null; an empty title is
                // replaced by track_has_no_title.
                if (showingTrackInfo && trackInfoView != null) {
                    textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                                trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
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
                    textView = (TextView)trackInfoView.findViewById(R.id.album_text);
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
                    textView = (TextView)trackInfoView.findViewById(R.id.year_text);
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
                    textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
                    textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // The scroll is posted so it runs after the view has been laid out
                            // with the new description text.
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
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
            case 3 :
                // Dialog 3 starts the fetch for gettingTrackInfoItem each time it is prepared; a
                // null item closes the dialog through a posted removeDialog.
                final AudioItem item = gettingTrackInfoItem;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        // Live streams download status data unless the uri equals lastBadHtml, in
                        // which case the empty result is reported at once and the info dialog
                        // opens with just the item title.
                        if (isNewHtml(item.uri)) {
                            gettingTrackInfoItem = item;
                            Downloader.DownloadListener2 downloadHandler = new Downloader.DownloadListener2() {
                                @Override
                                public void onDownloadComplete(DownloadResult result) {
                                    onTrackInfoReady(item, result);
                                }
                            };
                            Downloader downloader = new Downloader(downloadHandler);
                            trackInfoTask = downloader;
                            downloader.execute(item.uri);
                        } else {
                            onTrackInfoReady(item, DownloadResult.empty());
                        }
                    } else {
                        gettingTrackInfoItem = item;
                        final MetadataListener loadHandler = new MetadataListener() {
                            @Override
                            public void onMetadataLoaded(final TrackInfo info) {
                                // A missing or empty metadata title falls back to the item's own
                                // title; all other rows except the description are cleared.
                                trackInfoTitle = info != null && !"".equals(info.title) ? info.title : item.title;
                                trackInfoArtist = "";
                                trackInfoAlbum = "";
                                trackInfoYear = "";
                                trackInfoShoutcast = "";
                                trackInfoDescription = item.description;
                                trackInfoTask = null;
                                gettingTrackInfoItem = null;

                                showingTrackInfo = true;
                                removeDialog(3);
                                showDialog(2);
                                setStatusText(item.uri);
                            }
                        };
                        if (item.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(loadHandler);
                            trackInfoTask = assetTask;
                            try {
                                String location = item.uri;
                                String parentFolder = playlist != null ? playlist.folder : null;
                                // A non-empty playlist folder is prefixed: folder "sounds" and uri
                                // "a.mp3" open the asset "sounds/a.mp3"; a null or empty folder
                                // leaves the uri as is.
                                if (!(parentFolder == null || "".equals(parentFolder))) {
                                    location = parentFolder + "/" + location;
                                }
                                assetTask.execute(getAssets().openFd(location));
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                gettingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            loadHandler.onMetadataLoaded(null);
                                        }
                                    });
                                }
                            }
                        } else {
                            // Non-asset items have their metadata read from the uri by
                            // MetadataLoadTask.
                            MetadataLoadTask metadataTask = new MetadataLoadTask(loadHandler);
                            trackInfoTask = metadataTask;
                            metadataTask.execute(item.uri);
                        }
                    }
                } else {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            public void run() {
                                removeDialog(3);
                            }
                        });
                    }
                }
        }
    }

    private boolean isNewHtml(String html) {
        // A null uri is never new; any other uri is new unless it equals lastBadHtml.
        return html != null && !html.equals(lastBadHtml);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2 :
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its rows and scroll view.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing the info dialog by OK or cancel clears showingTrackInfo
                                // so it is not reopened after recreation.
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
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the running fetch and destroys the
                // dialog; with no task running, the cancel leaves state unchanged.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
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

    /**
     * Refresh the track list adapter
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        // The first call creates the adapter with this activity as its three listeners; later
        // calls swap in the current playlist and, when bound, the cache.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604924016_d8a9c6c2c9));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter.setCache(audioCacheService);
                }
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            // The launch track wins over autoPlayFirst and plays only when the service is stopped,
            // or paused on another playlist; a service paused on this list is left paused, and the
            // pending track is cleared either way.
            if (pendingAutoPlayTrack >= 0) {
                boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isPlaying)) {
                    playTrack(pendingAutoPlayTrack);
                }
                pendingAutoPlayTrack = -1;
            } else {
                // Without a pending track, track 0 plays under the same condition only when
                // autoPlayFirst is set.
                if (!autoPlayFirst) {
                    return;
                }
                boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                final int autoPlayTrack = 0;
                if (audioService.isStopped() || (audioService.isPaused() && !isPlaying)) {
                    playTrack(autoPlayTrack);
                }
            }
            autoPlayFirst = false;
        }
    }

    private void playTrack(final int currentItem) {
        if (playlist != null) {
            // The current index is set on the playlist, while the item is fetched from the adapter
            // at the same index.
            playlist.setCurrentIndex(currentItem);
        }
        // Get the audio item in question
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = adapter.getItem(currentItem);
        }
        if (item != null) {
            // The playlist is installed in the service before every play so the index refers to
            // this list.
            if (audioService != null) {
                // Always set the audio playlist in the play service
                // no matter what, to ensure that it's up to date
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);

                // Start playing this track
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentItem);
                // Start at the last saved cache position
                if (audioCacheService != null) {
                    // A saved position of 0 or more from the cache becomes SEEK_TO, so playback
                    // resumes where it was left; the rewind entries reset this position to 0.
                    int position = audioCacheService.getPosition(item.uri);
                    if (position >= 0) {
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
                    }
                }
                startService(intent);
                // The title view is dropped so the next status update looks it up again.
                trackTitleView = null;
                // Bind to service objects
                if (!serviceBound) {
                    serviceBindRequested = true;
                    bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
                }
            }
        }
    }

    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924016_d8a9c6c2c9.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Podcast_1604924016_d8a9c6c2c9_PlaylistManager.class);
        // The manager's holder is seeded with a playlist carrying only id, source, modes and the
        // episode class name; the manager fills its tracks from the resource array ids below.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604924016_d8a9c6c2c9/podcast_playlist_158";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getPlaybackOrder();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924016_d8a9c6c2c9_Episode";
        Podcast_1604924016_d8a9c6c2c9_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604924016_d8a9c6c2c9_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604924016_d8a9c6c2c9_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604924016_d8a9c6c2c9_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604924016_d8a9c6c2c9_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924016_d8a9c6c2c9_playlist.json");
        // The manager saves the expanded list itself, which is why the EXPANDED handler does not
        // call savePlaylist.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    @Override
    public void onItemClick(int currentItem) {
        // Negative positions, for example from a row no longer bound, are ignored.
        if (currentItem < 0) return;

        Intent intent = new Intent(this, Podcast_1604924016_d8a9c6c2c9_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", currentItem);
        Podcast_1604924016_d8a9c6c2c9_PlaylistManager.setCurrentPlaylist(playlist);
        // The episode screen opens through the interstitial helper, which runs the IntentLauncher;
        // the playlist is handed over through the manager's static holder.
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    public String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Menu entries use the track position as item id and the group number as action;
        // onContextItemSelected reads them back the same way.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (audioCacheService != null) {
                // Remote items that are neither local nor cached get download, cancel and stream
                // entries; all other items get play, pause, stop, rewind and delete entries.
                if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.uri)) {
                    if (cacheEnabled) {
                        boolean isOffered = false;
                        if (audioCacheService != null) {
                            CacheItem.CacheStatus status = audioCacheService.getStatus(item.uri);
                            isOffered = status == CacheItem.CacheStatus.QUEUED ||
                                    status == CacheItem.CacheStatus.DOWNLOADING ||
                                    status == CacheItem.CacheStatus.DOWNLOADED ||
                                    status == CacheItem.CacheStatus.PLAYING;
                            // The result is inverted, so downloads are offered only when the
                            // status is none of QUEUED, DOWNLOADING, DOWNLOADED or PLAYING; for
                            // example NONE offers both, while STREAMING offers download only.
                            isOffered = !isOffered;
                        }
                        if (isOffered) {
                            if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    boolean isCancellable = false;
                    if (audioCacheService != null) {
                        CacheItem.CacheStatus status = audioCacheService.getStatus(item.uri);
                        // Cancel is offered only while the status is DOWNLOADING.
                        isCancellable = status == CacheItem.CacheStatus.DOWNLOADING;
                    }
                    if (isCancellable) {
                        menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    boolean isOffered = false;
                    if (audioCacheService != null) {
                        CacheItem.CacheStatus status = audioCacheService.getStatus(item.uri);
                        isOffered = status == CacheItem.CacheStatus.STREAMING ||
                                status == CacheItem.CacheStatus.DOWNLOADING ||
                                status == CacheItem.CacheStatus.DOWNLOADED ||
                                status == CacheItem.CacheStatus.PLAYING;
                        // Stream is offered unless the item is already streaming, downloading,
                        // downloaded or playing.
                        isOffered = !isOffered;
                    }
                    if (isOffered) {
                        menu.add(14, position, 0, R.string.audio_context_menu_stream);
                    }

                    // Pause, stop and rewind are only relevant when playing this track
                    boolean isPlayingTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);
                    if (isPlayingTrack && audioService.isPlaying()) {
                        menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }
                    if (isPlayingTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean isPlayingTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);
                    AudioService.PlaybackState playbackState = playlist.state;
                    // Play is offered unless this row is the current track in state Playing.
                    if (!isPlayingTrack || playbackState != AudioService.PlaybackState.Playing) {
                        menu.add(15, position, 0, R.string.audio_context_menu_play);
                    }

                    // Pause, stop and rewind are only relevant when playing this track
                    if (isPlayingTrack) {
                        // Pause is offered while playing or preparing, stop in any state except
                        // Stopped, and rewind once the position is past 0.
                        if (playbackState == AudioService.PlaybackState.Playing ||
                                playbackState == AudioService.PlaybackState.Preparing) {
                            menu.add(16, position, 0, R.string.audio_context_menu_pause);
                        }
                        if (playbackState != AudioService.PlaybackState.Stopped) {
                            menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }

                    // Add the option to delete the item
                    if (item != null && audioCacheService.isCached(item.uri)) {
                        menu.add(19, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the row position set in onCreateItemContextMenu; -1 is passed to the
        // base class.
        int trackIndex = item.getItemId();
        if (trackIndex != -1) {
            boolean refreshNeeded = false;
            switch (item.getGroupId()) {
                case 6 : // Get track info
                    if (playlist != null) {
                        AudioItem i = playlist.getItem(trackIndex);
                        if (i != null) {
                            gettingTrackInfoItem = i;
                            showDialog(3);
                        }
                    }
                    break;
                case 1 : // Set as ringtone
                    // Each sound type first needs write-settings access; with it the storage
                    // permission flow runs, without it the settings screen flow starts and resumes
                    // in onActivityResult.
                    if (ringtoneMenuEnabled) {
                        if (canWriteSettings()) {
                            checkStoragePermission(1, trackIndex);
                        } else {
                            requestWriteSettingsPermission(1, trackIndex);
                        }
                    }
                    break;
                case 2 : // Set as notification sound
                    if (notificationMenuEnabled) {
                        if (canWriteSettings()) {
                            checkStoragePermission(2, trackIndex);
                        } else {
                            requestWriteSettingsPermission(2, trackIndex);
                        }
                    }
                    break;
                case 3 : // Set as alarm sound
                    if (alarmMenuEnabled) {
                        if (canWriteSettings()) {
                            checkStoragePermission(3, trackIndex);
                        } else {
                            requestWriteSettingsPermission(3, trackIndex);
                        }
                    }
                    break;
                case 4 : // Share item
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem i = playlist.getItem(trackIndex);
                            if (i != null) {
                                String shareTitle = describeItem(i);
                                // describeItem wraps its text in a string resource, and the
                                // activity title is used only when the result is empty.
                                if (shareTitle.length() == 0) {
                                    shareTitle = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, lastTrackIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareTitle);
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
                case 11 : // Download and play item
                    if (playlist != null) {
                        AudioItem i = playlist.getItem(trackIndex);
                        // Download-and-play applies only to remote, non-live items; the
                        // PendingIntent lets the cache service start playback of this track once
                        // the download ends.
                        if (i != null && i.isRemote() && !i.type.isLiveStream()) {
                            Intent intent;
                            final int pendingIntentId = RequestCodes.next();
                            PendingIntent pending = createPlayPendingIntent(this, playlist, trackIndex, i.title, pendingIntentId);

                            if (pending != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(i.uri, false, true, pending);
                                } else {
                                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", i.uri);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pending);
                                    startService(intent);
                                }
                                getEventPrefix();
                                getString(R.string.Podcast_1604924016_d8a9c6c2c9_activity_title);
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                case 12 : // Download item
                    if (playlist != null) {
                        AudioItem i = playlist.getItem(trackIndex);
                        if (i != null && i.isRemote() && !i.type.isLiveStream()) {
                            Intent intent;

                            if (audioCacheService != null) {
                                // A bound service is called directly; otherwise a DOWNLOAD intent
                                // with AUTOPLAY false starts the service.
                                audioCacheService.download(i.uri, false);
                            } else {
                                intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", i.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13 : // Cancel download
                    if (playlist != null && audioCacheService != null) {
                        AudioItem i = playlist.getItem(trackIndex);
                        if (i != null) {
                            audioCacheService.cancelDownload(i.uri);
                        }
                    }
                    break;
                case 14 : // Stream item
                // Stream and play both go through playTrack, which seeks to any saved cache
                // position.
                case 15 : // Play item
                    playTrack(trackIndex);
                    getEventPrefix();
                    getString(R.string.Podcast_1604924016_d8a9c6c2c9_activity_title);
                    break;
                case 16 : // Pause playback
                    if (audioService != null && playlist != null) {
                        boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                        isPlaying = isPlaying && playlist.isCurrentIndex(trackIndex);
                        // Pause and stop act only when this exact row is the service's current
                        // track in this playlist.
                        if (isPlaying) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 17 : // Stop playback
                    if (audioService != null && playlist != null) {
                        boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                        isPlaying = isPlaying && playlist.isCurrentIndex(trackIndex);
                        if (isPlaying) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 18 : // Rewind
                    if (audioService != null && playlist != null) {
                        boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                        isPlaying = isPlaying && playlist.isCurrentIndex(trackIndex);
                        if (isPlaying) {
                            // Rewind and leave playing
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            // Rewinding a playing track seeks to 0 and also resets the cached
                            // position, so a later playTrack does not seek back to the old spot.
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(trackIndex), 0);
                            }
                            refreshNeeded = true;
                        } else if (audioCacheService != null) {
                            // Rewind the cached position
                            String itemLocation = playlist.getUri(trackIndex);
                            audioCacheService.setPosition(itemLocation, 0);
                            refreshNeeded = true;
                        }
                    }
                    break;
                case 19 : // Delete item
                    if (playlist != null) {
                        AudioItem i = playlist.getItem(trackIndex);
                        if (i != null) {
                            if (audioCacheService == null) {
                                // Without a bound cache service, deletion goes through a DELETE
                                // intent; the DELETED broadcast then shows a toast for tracks in
                                // this playlist.
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", i.uri);
                                startService(intent);
                            } else {
                                audioCacheService.delete(i.uri);
                            }
                        }
                    }
                    break;
                default :
                    return super.onContextItemSelected(item);
            }
            // Only rewinds request a redraw here; other changes arrive through cache or service
            // broadcasts.
            if (refreshNeeded) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            // Every recognised group reports the selection as handled, even when its guards let
            // nothing happen.
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item;
        item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            int currentTrackIndex = -1;
            boolean enableGoto = false;
            if (playlist != null && audioService != null) {
                boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                currentTrackIndex = playlist.getCurrentIndex();
                // The go-to-current-track item is visible only while the service plays this
                // playlist with a current index; supportInvalidateOptionsMenu calls elsewhere
                // re-run this check.
                if (isPlaylistPlaying && currentTrackIndex != -1) {
                    enableGoto = true;
                }
            }
            item.setVisible(enableGoto);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (showShareAction) {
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
        // When the refresh action is kept, progress that was requested before the menu existed
        // starts now; otherwise the item is removed and the reference cleared.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request 50 returns from the write-settings screen; if access is now granted and both
            // pending values are set, the storage permission check follows, otherwise the pending
            // pair is cleared.
            case 50 :
                if (canWriteSettings()) {
                    if (pendingPermissionRequest != -1 && pendingPermissionPosition != -1) {
                        checkStoragePermission(pendingPermissionRequest, pendingPermissionPosition);
                    }
                } else {
                    pendingPermissionRequest = -1;
                    pendingPermissionPosition = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Request codes 1, 2 and 3 are the ringtone types recorded by checkStoragePermission; a
        // grant sets the sound for the stored track, a denial does nothing.
        switch (requestCode) {
            case 1 :
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPermissionPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2 :
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPermissionPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3 :
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPermissionPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            default :
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // The pending pair is cleared only after setAsRingtone has read the position, and for
        // unrelated request codes as well.
        pendingPermissionRequest = -1;
        pendingPermissionPosition = -1;
    }

    private static String getEventPrefix() {
        return EVENT_PREFIX;
    }

    private static boolean isExternalStorageMounted() {
        // True only when the external storage state equals MEDIA_MOUNTED; read-only or removed
        // storage returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(actionName)) {
                // Status changes redraw every row from the adapter's cache view.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(actionName) ||
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(actionName)) {
                String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (url != null && url.length() > 0) {
                    if (playlist != null) {
                        playlist.indexOfUri(url);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(actionName)) {
                String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (url != null && url.length() > 0) {
                    // A deletion toast appears only when the deleted uri belongs to this playlist.
                    if (playlist != null) {
                        int index = playlist.indexOfUri(url);
                        if (index != -1) {
                            Toast.makeText(Podcast_1604924016_d8a9c6c2c9.this, R.string.downloaded_file_deleted,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(actionName)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Only loads of the shared cache file or this activity's own file trigger a new
                // sync and a redraw.
                if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604924016_d8a9c6c2c9_cache.dat"))) {
                    // Update the cache status asynchronously. This can update
                    // the display too.
                    cacheSyncTask = new CacheSyncTask();
                    if (cacheSyncTask != null) {
                        cacheSyncTask.execute();
                    }
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(actionName)) {
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(actionName)) {
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                // Null or empty error messages are not shown.
                if (message != null && message.length() > 0) {
                    Toast.makeText(Podcast_1604924016_d8a9c6c2c9.this, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Runs a background pass that aligns cache entries with the files on storage and with the
     * player's current item, returning a Boolean that says whether any entry changed.
     */
    final class CacheSyncTask extends AsyncTask {

        /**
         * Constructor
         */
        public CacheSyncTask() {
        }

        @Override
        protected Object doInBackground(Object[] args) {
            // Service references are copied at the start, so onStop clearing the fields does not
            // affect this pass; the loops check isCancelled between tracks.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604924016_d8a9c6c2c9.this.audioService;
            boolean changed = false;
            if (playlist != null && cache != null) {
                boolean externalStoragePresent = StorageUtils.isStorageAvailable();
                boolean shouldDownloadInBackground = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    // Sync the cache structure with the playlist
                    boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When another playlist plays, each item is compared against AudioItem.empty()
                    // instead of the service's current item.
                    AudioItem playingItem = isPlaylistPlaying ?
                            audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String location = item.uri;
                            boolean isPlayingItem = item.isSameAs(playingItem);
                            if (cache.contains(location)) {
                                CacheItem cacheItem = cache.getCacheItem(location);
                                // A downloaded entry whose file is gone is marked not downloaded;
                                // an entry with status DOWNLOADED but no downloaded flag is marked
                                // downloaded when its file exists, or reset to NONE when not.
                                if (cacheItem.downloaded) {
                                    if (!(externalStoragePresent && hasLocalFile(cache, cacheItem.fileName))) {
                                        // No local file any more -> no longer cached
                                        cache.setDownloaded(location, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (externalStoragePresent && hasLocalFile(cache, cacheItem.fileName)) {
                                        // Storage exists and there's a local file -> mark as
                                        // cached
                                        cache.setDownloaded(location, true);
                                    } else {
                                        // Mark the track as no longer having a local file
                                        cache.setStatus(location, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }

                                // Update the download status
                                CacheItem.CacheStatus status = cacheItem.status;
                                // Queued remote, non-live items start downloading when streaming
                                // is allowed; entries still marked PLAYING or STREAMING that are
                                // not the current track are set to STOPPED.
                                if (shouldDownloadInBackground &&
                                        status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING ||
                                        status == CacheItem.CacheStatus.STREAMING) &&
                                        (!isPlaylistPlaying || !isPlayingItem)) {
                                    cache.setStatus(location, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track of this playlist gets STREAMING or PLAYING while
                            // playing and PAUSED while paused; in any other state its status is
                            // left as is.
                            if (isPlaylistPlaying && isPlayingItem) {
                                CacheItem.CacheStatus playServiceStatus;
                                if (audioService.isPlaying()) {
                                    // Mark it as either streaming or playing
                                    playServiceStatus = audioService.isStreaming() ?
                                            CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING;
                                } else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    playServiceStatus = CacheItem.CacheStatus.PAUSED;
                                }
                                cache.setStatus(location, playServiceStatus);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Mark cached files as either DOWNLOADED or CACHED, depending on whether
                    // the local file is still present
                    int trackCount = playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String location = item.uri;
                            if (cache.contains(location)) {
                                CacheItem cacheItem = cache.getCacheItem(location);
                                // Without an audio service only file presence is reconciled, with
                                // the same rules as above, and no play status is touched.
                                if (cacheItem.downloaded) {
                                    if (externalStoragePresent && hasLocalFile(cache, cacheItem.fileName)) {
                                        continue;
                                    }
                                    cache.setDownloaded(location, false);
                                } else {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if (externalStoragePresent && hasLocalFile(cache, cacheItem.fileName)) {
                                        // Storage exists and there's a local file -> mark as cached
                                        cache.setDownloaded(location, true);
                                    } else {
                                        // Mark the track as no longer having a local file
                                        cache.setStatus(location, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (playlist != null) {
            }
            return changed;
        }

        @Override
        protected void onPostExecute(Object changedObj) {
            Boolean changedBool = (Boolean)changedObj;
            // A cancelled task does not redraw, and an unchanged pass skips the redraw.
            if (!isCancelled() && changedBool) {
                if (recyclerView != null) {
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
}
