/*
 * Shows one podcast's episodes in a RecyclerView and drives playback, downloads and sharing for
 * them through two bound services: AudioService for playing and AudioCacheService for cached
 * files. The Playlist is either built at once from four resource arrays or, when those arrays need
 * expanding, loaded, expanded and saved as a JSON file by the playlist manager service. That
 * service answers with local broadcasts, which replace the playlist field and redraw the list.
 * onStart binds both services and registers four broadcast receivers, and onStop unbinds and
 * unregisters them, while list taps, context-menu entries and option items become intents or
 * direct calls on the services. CacheSyncTask reconciles each track's cache record with the files
 * on storage and the player's state in the background, and setting a track as a ringtone,
 * notification or alarm sound first goes through the write-settings permission and then the
 * storage permission, carrying the request across callbacks in two fields.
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

/**
 * Implements the adapter's two listener interfaces so PlaylistAdapter2 calls back into onItemClick
 * and onCreateItemContextMenu, and View.OnClickListener for the transport buttons that onClick
 * dispatches by view id.
 */
public class Podcast_1604905570_180ddb8f3d
        extends MivorioActivity
        implements View.OnClickListener,
                   PlaylistAdapter2.ContextMenuListener,
                   PlaylistAdapter2.ItemClickListener {

    private CacheSnapshot cacheListener;

    /**
     * The list this screen shows. It is null until onCreate builds it or a PLAYLIST_LOADED or
     * PLAYLIST_EXPANDED broadcast delivers one, and onServiceConnected replaces it with the
     * service's own instance when both describe the same playlist, so most readers check it for
     * null first.
     */
    private Playlist playlist;

    //region Audio Service

    private AudioService audioService;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected and onStop; onStart binds
     * only when both this flag and audioServiceBinding are false, so it does not issue a second
     * bindService while one is connected or pending.
     */
    private boolean audioServiceBound;
    /**
     * Set just before bindService in onStart and playTrack, and cleared in onStop together with
     * audioServiceBound.
     */
    private boolean audioServiceBinding;
    /**
     * Receiver for AudioService broadcasts, non-null exactly while registered: onStart creates and
     * registers it only when null, and onStop unregisters it and sets it back to null.
     */
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Read again from PodcastPreferences.getPlayerType on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private int unsetTrackPosition = -536870913;
    private int unsetTrackDuration = -536870913;
    /**
     * Theme colour taken from applyColors; a colour argument of -1 leaves the previous value in
     * place.
     */
    private int themeColor;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing so
     * onSaveInstanceState can store it under StatusText and onCreate can show it again after
     * recreation.
     */
    private String statusText;

    /**
     * Looked up lazily by setCurrentTimeText and toggled by timeBlinker; both skip their work
     * while the view cannot be found.
     */
    private TextView currentTimeView;

    //endregion


    private Toast toast = null;

    //region Time position animation

    private final Handler handler = new Handler();
    /**
     * Each run flips the time label between visible and invisible: timeVisible starts false, so
     * the first run hides the view and sets the flag true, the second shows it and sets it false,
     * which gives a blink across successive runs.
     */
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (timeVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Visibility the next timeBlinker run applies; true means the next run shows the time label.
     */
    private boolean timeVisible = false;

    // Updates the seek bar and the current time once a second while playing
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Runs only while both the service and the seek bar exist; onStop sets seekBar to
            // null, so a run after that returns without rescheduling and the loop ends.
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // The service reports -1 when it has no position; the bar is still given -1,
                    // which ProgressBar clamps to its minimum, and the clock shows 0:00 rather
                    // than a formatted negative time.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    // Reschedules itself one second later only while the service reports playing,
                    // so pausing or stopping ends the loop and progressUpdater has to be posted
                    // again to restart it.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(Podcast_1604905570_180ddb8f3d.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Assigned in onCreate before any other method runs; the adapter is attached later by
     * refreshList once a playlist exists.
     */
    protected RecyclerView recyclerView;
    /**
     * Vertical LinearLayoutManager from onCreate; saveScrollPosition reads its first fully visible
     * row and restoreScrollPosition scrolls it back.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * The SAVE intent carries only the file name, so the playlist itself is handed over first
     * through the manager's static setCurrentPlaylist. This runs from onStop for expandable
     * playlists and right after each PLAYLIST_LOADED broadcast.
     */
    private void savePlaylist() {
        Intent savePlaylistIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905570_180ddb8f3d.PlaylistManager.action.SAVE", null, this, Podcast_1604905570_180ddb8f3d_PlaylistManager.class);
        savePlaylistIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604905570_180ddb8f3d_playlist.json");
        Podcast_1604905570_180ddb8f3d_PlaylistManager.setCurrentPlaylist(playlist);
        startService(savePlaylistIntent);
    }

    /**
     * Wraps buildPlayIntent in a service PendingIntent; the download-and-play context entry hands
     * it to AudioCacheService, either as the last argument of download or as the AUTOPLAY_INTENT
     * extra of a DOWNLOAD intent.
     */
    static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {

        Intent intent = buildPlayIntent(context, playlist, trackIndex, title);
        // With flags 0, an existing equal PendingIntent under the same request code is returned
        // with its old extras. For that reason callers pass a fresh code from
        // RequestCodes.next().
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    /**
     * Builds an explicit PLAY intent for AudioService carrying the track index, player type 2, the
     * playlist id when there is a playlist, the manager's action prefix, the title when it is
     * non-empty, and a PendingIntent for the playlist manager's load of this podcast's JSON file,
     * so the intent names the playlist by id and file rather than carrying it.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604905570_180ddb8f3d_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }
        Intent loadIntent = Podcast_1604905570_180ddb8f3d_PlaylistManager.createLoadIntent(context, "Podcast_1604905570_180ddb8f3d_playlist.json");
        // Takes its own code from RequestCodes.next() for the same reason as the outer
        // PendingIntent.
        PendingIntent playlistLoadIntent = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", playlistLoadIntent);

        return intent;
    }

    /**
     * Builds share text: the title, then in parentheses whichever of album, artist and date are
     * set, joined by ", " in that order, then a space and the URI, all inserted into
     * R.string.listening_to. For title "Ep 4", artist "Host", no album or date and URI "u", the
     * text is "Ep 4 (Host) u". An item without a title gives just its URI, and a null item, or one
     * with empty title and URI, gives an empty text that listening_to still wraps.
     */
    private String buildNowPlayingText(AudioItem selectedItem) {
        String text = "";
        if (selectedItem != null) {
            String title = selectedItem.title;
            if (title != null && title.length() > 0) {
                String album = selectedItem.album;
                String artist = selectedItem.artist;
                String year = selectedItem.date;
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasAlbum || hasArtist || hasYear) {
                    title = title + " (";
                    if (hasAlbum) {
                        title = title + album;
                        if (hasArtist) {
                            title = title + ", " + artist;
                        }
                        if (hasYear) {
                            // The date field is parsed by DateParser and shown by DateUtils as an
                            // abbreviated date in the device's format; the two other branches
                            // repeat the same formatting.
                            Date date = DateParser.parse(year);
                            title = title + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else {
                        if (hasArtist) {
                            title = title + artist;
                            if (hasYear) {
                                Date date = DateParser.parse(year);
                                title = title + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        } else {
                            if (hasYear) {
                                Date date = DateParser.parse(year);
                                title = title + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        }
                    }
                    title = title + ")";
                }
                if (title.length() > 0) {
                    text = title + " " + selectedItem.uri;
                } else {
                    text = title + selectedItem.uri;
                }
            } else {
                String uri = selectedItem.uri;
                if (uri != null && uri.length() > 0) {
                    text = selectedItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    //endregion

    //region Metadata

    TrackInfoTask metadataTask;
    /**
     * Static, so one AdHelper is shared by every instance of this activity; isAdEnabled asks it
     * with the key "none".
     */
    private static AdHelper adHelper = new AdHelper();
    //endregion

    //region Play list

    private static boolean downloadAllowed = true;

    /**
     * Asks the playlist manager service to load this podcast's JSON file with the given maximum
     * age in milliseconds. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast, and the latter makes PlaylistManagerReceiver call expandPlaylist.
     */
    private void loadPlaylist(long expirationDelta) {

        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905570_180ddb8f3d.PlaylistManager.action.LOAD", null, this, Podcast_1604905570_180ddb8f3d_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604905570_180ddb8f3d_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", expirationDelta);
        startService(intent);
    }

    //endregion

    //region Dialog

    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * Ids of the two managed dialogs: onCreateDialog builds and onPrepareDialog fills or starts
     * work for them by these values, and removeDialog drops the cached wait dialog so the next
     * showDialog builds a new one.
     */
    private static final int DIALOG_WAIT_FOR_TRACK_INFO = 3;
    /**
     * True while the track info dialog is up: set by showTrackInfo, cleared by the dialog's OK and
     * cancel handlers, saved with the instance state, and read by onCreate to choose a zero
     * maximum age when reloading the playlist.
     */
    boolean showingTrackInfo;
    /**
     * Texts for the track info dialog. showTrackInfo fills them, onPrepareDialog hides each
     * section whose text is null or empty, and they are saved and restored with the instance state
     * so a recreated dialog shows the same content.
     */
    String trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Vertical scroll of the info dialog's scroll view. onSaveInstanceState reads it from the view
     * while the dialog shows, onPrepareDialog applies it, and showTrackInfo resets it to 0 for
     * each newly fetched info.
     */
    int trackInfoScrollY;
    /**
     * Track whose info is being fetched. It is set before showDialog(DIALOG_WAIT_FOR_TRACK_INFO),
     * read by onPrepareDialog to start the fetch, cleared when the result is shown, the asset
     * cannot be opened or the wait dialog is cancelled, and parcelled under GettingTrackInfo so a
     * recreated activity starts the fetch again.
     */
    AudioItem pendingItem;
    //endregion

    //region Activity Lifecycle

    volatile String lastBad7Html;
    /**
     * Whether the track arrays must be expanded by the playlist manager, from
     * Playlist.isExpandable. When true the list is loaded from and saved to the JSON file, onStop
     * saves it and onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * refreshList starts the first track when this is true and the service is stopped or paused on
     * another playlist, onServiceConnected starts it without that check, and both clear the flag;
     * onCreate sets it false.
     */
    private boolean resumePending;
    /**
     * True from onRetainCustomNonConfigurationInstance, which runs while the activity is being
     * destroyed for a configuration change, until the next onPause sets it false.
     */
    private boolean configRetained;

    //endregion

    //region Cache service and syncing


    private AudioCacheService audioCacheService;
    /**
     * Cache-service counterpart of audioServiceBound, set by the cache connection's
     * onServiceConnected and cleared on disconnect and in onStop.
     */
    private boolean cacheServiceBound;
    /**
     * Set before the cache bindService in onStart and cleared in onStop; onStart starts and binds
     * the cache service only when neither this nor cacheServiceBound is set.
     */
    private boolean cacheServiceBinding;
    /**
     * Receiver for AudioCacheService broadcasts, registered in onStart and unregistered and nulled
     * in onStop.
     */
    private AudioCacheServiceReceiver audioCacheReceiver;
    /**
     * Most recently started sync pass; onStop cancels it, so a running loop stops at its next
     * isCancelled check and onPostExecute skips the redraw.
     */
    private CacheSyncTask cacheSyncTask;

    //endregion

    //region Notifications


    private boolean ringtoneEnabled = false;
    /**
     * Gate checked in onContextItemSelected before the notification-sound group is handled; while
     * false, items of that group are ignored.
     */
    private boolean notificationEnabled = false;
    /**
     * The same gate for the alarm-sound group.
     */
    private boolean alarmEnabled = false;

    /**
     * Returns OFF whatever mode was chosen before, so every loaded or expanded playlist gets
     * RepeatMode.OFF from PlaylistManagerReceiver, and the repeat indicator in onClick always
     * takes its OFF branch and selects ONE_TRACK.
     */
    private static Playlist.RepeatMode getRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * True when the service holds a playlist that isSamePlaylist treats as this screen's, whether
     * or not it is actually playing; false when either the service or the playlist is null.
     */
    private boolean isCurrentPlaylistPlaying() {
        boolean playingCurrentPlaylist = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
        return playingCurrentPlaylist;
    }

    //endregion

    //region Write permission and dialog

    private int permissionRequestCode = -1;
    /**
     * With permissionRequestCode, remembers which sound type and which track wait for an answer
     * across the confirm dialogs, the system settings screen and the permission callback. -1 in
     * both means nothing is pending, and every outcome resets both to -1.
     */
    private int pendingTrackIndex = -1;
    /**
     * Ids 1 to 3 serve both as permission request codes and as the choice of sound type;
     * REQUEST_WRITE_SETTINGS identifies the return from the system write-settings screen in
     * onActivityResult.
     */
    private static final int REQUEST_WRITE_PERMISSION_RINGTONE = 1;
    private static final int REQUEST_WRITE_PERMISSION_NOTIFICATION = 2;
    private static final int REQUEST_WRITE_PERMISSION_ALARM = 3;
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * WRITE_SETTINGS is granted at install time before Android M (API 23), so older releases
     * report true; from M on the user grants it in system settings and Settings.System.canWrite
     * reports the current answer.
     */
    private boolean canWriteSettings() {
        boolean canWriteSettings;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            canWriteSettings = true;
        } else {
            canWriteSettings = Settings.System.canWrite(this);
        }
        return canWriteSettings;
    }

    /**
     * First step of the sound-setting flow when settings cannot yet be written: it stores the
     * request, asks for confirmation and, on OK, opens the system write-settings screen for this
     * package with startActivityForResult, so onActivityResult continues with the storage step
     * once the user returns.
     */
    private void ensureWriteSettingsAndSetRingtone(final int requestId, int trackIndex) {
        this.permissionRequestCode = requestId;
        this.pendingTrackIndex = trackIndex;
        String message = getString(R.string.write_settings_permission_request);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent grantIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package: URI selects which app's toggle the write-settings screen
                        // shows, so it has to name this app's package.
                        grantIntent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(grantIntent, REQUEST_WRITE_SETTINGS);
                        break;
                    // Cancel and any other button discard the pending request so a later callback
                    // cannot act on it.
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        permissionRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };

        // Back or a tap outside cancels the dialog without firing the button listener, so the
        // pending request is cleared here as well.
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                permissionRequestCode = -1;
                pendingTrackIndex = -1;
            }
        };
        showConfirmDialog(message, listener, cancelListener);
    }

    /**
     * Second step: with WRITE_EXTERNAL_STORAGE already granted the sound is set at once; otherwise
     * the permission is requested, first through an explanation dialog when the system says a
     * rationale should be shown. The request code is requestId, so onRequestPermissionsResult can
     * tell which sound type to set for pendingTrackIndex.
     */
    private void ensureStorageAndSetRingtone(int requestId, int trackIndex) {
        this.permissionRequestCode = requestId;
        this.pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user asynchronously; the permission is
                // requested once the user confirms.

                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Uses the stored permissionRequestCode, which still equals
                                // requestId unless the request was cleared in the meantime.
                                ActivityCompat.requestPermissions(Podcast_1604905570_180ddb8f3d.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                permissionRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        permissionRequestCode = -1;
                        pendingTrackIndex = -1;

                    }
                };
                showConfirmDialog(message, listener, cancelListener);

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestId);
            }
        }
        else {
            // Already got permission to write to files on storage. Launch now.
            switch (requestId) {
                // Maps request ids to RingtoneManager types: 1 to TYPE_RINGTONE (1), 2 to
                // TYPE_NOTIFICATION (2) and 3 to TYPE_ALARM (4), the values getRingtoneTypeName
                // accepts.
                case REQUEST_WRITE_PERMISSION_RINGTONE:
                   setRingtone(trackIndex, 1);
                    break;
                case REQUEST_WRITE_PERMISSION_NOTIFICATION:
                   setRingtone(trackIndex, 2);
                    break;
                case REQUEST_WRITE_PERMISSION_ALARM:
                   setRingtone(trackIndex, 4);
                    break;
            }

            // No permission callback follows an immediate set, so the pending request is cleared
            // here.
            permissionRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Finishes the storage-permission request: the code picks the sound type by the same mapping
     * as ensureStorageAndSetRingtone, and the track comes from pendingTrackIndex stored before the
     * request. Only the first result is checked because a single permission was requested, and an
     * empty result array means the request was interrupted, so nothing is set.
     */
    @Override
    public void onRequestPermissionsResult(int requestId,
            String permissions[], int[] grantResults) {
        switch (requestId) {
            case REQUEST_WRITE_PERMISSION_RINGTONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, 1);
                }
                break;
            }
            case REQUEST_WRITE_PERMISSION_NOTIFICATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, 2);
                }
                break;
            }
            case REQUEST_WRITE_PERMISSION_ALARM: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, 4);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestId, permissions, grantResults);
                break;
        }

        // Cleared after every outcome, including codes passed to the superclass, so a stale track
        // index cannot be reused.
        permissionRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * The result code of the write-settings screen is not used; the permission is checked again
     * directly. If it is now granted and a request is still pending, the flow goes on with the
     * storage permission; otherwise the request is dropped. The superclass still receives every
     * result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (permissionRequestCode != -1 && pendingTrackIndex != -1) {
                    ensureStorageAndSetRingtone(permissionRequestCode, pendingTrackIndex);
                }
            } else {
                permissionRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True only for a non-null address that differs from lastBad7Html, the URI whose last fetch
     * failed. With lastBad7Html null any non-null address counts as different, and a null address
     * never does.
     */
    private boolean isDifferentFromLastBad(String address) {
        boolean different = false;
        if (address != null && !address.equals(lastBad7Html)) {
            different = true;
        }
        return different;
    }

    /**
     * Records the text in statusText even when the view is missing, then looks the view up once
     * and reuses it; playTrack and onStop set trackTitleView to null, which forces a fresh lookup
     * on the next call.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * The same lazy lookup for the current-time label, which stays cached across calls.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Ends a track info fetch. The task and pending item are cleared at once, so a cancel of the
     * wait dialog or a state save sees no fetch in progress, and the dialog work is posted to
     * handler, which was created with the activity on the main thread, so removeDialog and
     * showDialog run there whatever thread delivered the result.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        metadataTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_WAIT_FOR_TRACK_INFO);
                    String artist = "";
                    String album = "";
                    String year = "";
                    String shoutcast = "";

                    // Only a non-null result that is not the DownloadResult.empty() object,
                    // compared by reference, fills the server section.
                    if (result != null && result != DownloadResult.empty()) {
                        String lineSep = System.getProperty("line.separator");

                        // A fetched song title goes under the item title after a blank line: title
                        // "Show" and song "Tune" give "Show", an empty line, then "Tune".
                        if (result.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + lineSep + lineSep + result.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // Lines in order: online or offline, current and unique listeners, peak,
                        // maximum and bitrate, each separated by the platform line separator.
                        shoutcast += getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        shoutcast += lineSep;
                        shoutcast += getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners);
                        shoutcast += lineSep;
                        shoutcast += getString(R.string.metadata_peak_listeners, result.peakListeners);
                        shoutcast += lineSep;
                        shoutcast += getString(R.string.metadata_max_listeners, result.maxListeners);
                        shoutcast += lineSep;
                        shoutcast += getString(R.string.metadata_bitrate, result.bitrate);
                    }
                    else {
                        trackInfoTitle = item.title;
                    }

                    // Artist, album and year are always empty here, so onPrepareDialog hides those
                    // three sections and shows only the title, the server details and the item's
                    // description.
                    trackInfoShoutcast = shoutcast;
                    trackInfoArtist = artist;
                    trackInfoAlbum = album;
                    trackInfoYear = year;
                    trackInfoDescription = item.description;

                    // A new info dialog starts at the top; a saved scroll matters only when
                    // onCreate restored it after recreation.
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    boolean differentFromBad = isDifferentFromLastBad(item.uri);

                }
            });
        }

    }

    /**
     * Applies the mode to the service and the local playlist, whichever exist, then stores its
     * enum name under REPEAT_MODE in a private preferences file and shows status as a short toast.
     * The options-menu callers pass null and get no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String status) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        String prefName = "REPEAT_MODE";
        String preferenceFileName = "com.mivorio.dev468896.app500418.SoundBoardActivity";
        SharedPreferences audioPreferences = getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
        if (audioPreferences != null) {
            SharedPreferences.Editor editor = audioPreferences.edit();
            if (editor != null) {
                editor.putString(prefName, repeatMode.name());
                // commit writes synchronously on the calling thread before returning.
                editor.commit();
            }
        }
        if (status != null && status.length() > 0) {
            // One Toast object is created on first use and then reused, with only its text
            // replaced, for every later status.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(status);
                toast.show();
            }
        }

    }
    /**
     * Maps a RingtoneManager type to its label for error toasts; any value other than TYPE_ALARM,
     * TYPE_NOTIFICATION or TYPE_RINGTONE throws IllegalArgumentException, so callers must pass one
     * of those three.
     */
    private String getRingtoneTypeName(int type) {
        int strID;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                strID = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                strID = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                strID = R.string.ringtone;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(strID);
    }

    /**
     * Lower-cases "Podcast" and appends "_event", giving "podcast_event".
     */
    private static String getEventPrefix() {
        String prefix;
        prefix = "Podcast".toLowerCase() + "_event";
        return prefix;
    }

    /**
     * Starts playback at an index. It marks the index current in the local playlist, takes the
     * item from the adapter, hands the playlist to the service with autoplay on, and sends the
     * service's play action with the index and, when the cache holds a saved position of 0 or
     * more, that position as SEEK_TO. Without a bound service or an adapter item, only the current
     * index changes. If the service is not bound yet, the same intent is used to bind it.
     */
    private void playTrack(int playFromTrackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(playFromTrackIndex);
        }

        PlaylistAdapter2 playlistAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = null;
        if (playlistAdapter != null) {
            item = playlistAdapter.getItem(playFromTrackIndex);
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);

            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playFromTrackIndex);
            if (audioCacheService != null) {
                // A negative position from the cache means none is saved, so no SEEK_TO extra is
                // added.
                int seekTo = audioCacheService.getPosition(item.uri);
                if (seekTo >= 0) {
                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                }
            }
            startService(serviceIntent);
            // Forces setTrackTitle to look the title view up again.
            trackTitleView = null;

            if (!audioServiceBound) {
                audioServiceBinding = true;
                // The service is being started by the start intent. Now bind to it so we
                // can send commands via the service's interface.
                int flags = Context.BIND_AUTO_CREATE;
                bindService(serviceIntent, audioServiceConnection, flags);
            }
        }

    }

    /**
     * Asks the playlist manager to expand the four resource arrays into a full playlist. A
     * Playlist built without adding tracks, carrying this podcast's id, manual source, the current
     * shuffle mode, repeat off and the episode activity's class name, is placed in the manager's
     * static slot, and the EXPAND intent carries the array ids, the file name and
     * SAVE_AFTER_EXPANDING. The progress shown here stops on PLAYLIST_EXPANDED or on an ERROR
     * broadcast with status ERROR_EXPANDING.
     */
    private void expandPlaylist() {

        Intent intent = new Intent(
                "com.mivorio.dev468896.app500418.Podcast_1604905570_180ddb8f3d.PlaylistManager.action.EXPAND", null, getApplicationContext(),
                Podcast_1604905570_180ddb8f3d_PlaylistManager.class);

        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);

        // The same id as the playlist onCreate builds for arrays that need no expanding.
        builder.id = "Podcast_1604905570_180ddb8f3d/podcast_playlist_111";

        builder.source = Playlist.PlaylistSource.MANUAL;

        builder.shuffleMode = getShuffleMode();

        builder.repeatMode = Playlist.RepeatMode.OFF;

        builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604905570_180ddb8f3d_Episode";

        Playlist newPlaylist = builder.build();
        Podcast_1604905570_180ddb8f3d_PlaylistManager.setCurrentPlaylist(newPlaylist);

        int tracksResID = R.array.Podcast_1604905570_180ddb8f3d_track_files;
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", tracksResID);

        int titlesResID = R.array.Podcast_1604905570_180ddb8f3d_track_titles;
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", titlesResID);

        int descriptionsResID = R.array.Podcast_1604905570_180ddb8f3d_track_descriptions;
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", descriptionsResID);

        int trackTypesResID = R.array.Podcast_1604905570_180ddb8f3d_track_types;
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", trackTypesResID);

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604905570_180ddb8f3d_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        showRefreshAction();
    }

    /**
     * Shows the current playlist: the first call creates the adapter with this activity as context
     * and as both listeners, and later calls swap in the new playlist and, when bound, the cache.
     * The saved scroll row is then restored, and with both a playlist and a service a pending
     * auto-play request is handled.
     */
    private void refreshList() {

        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604905570_180ddb8f3d));
        }
        else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter.setCache(audioCacheService);
                }
            }
        }
        restoreScrollPosition();

        // autoPlayTrack from the launch intent plays only if the service is stopped, or paused on
        // a different playlist, and is consumed either way; for example AutoPlayTrack 3 while the
        // service is paused on this same playlist plays nothing and resets the field to -1.
        // Without a service the request waits for onServiceConnected.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else if (resumePending) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
            }
            else {
                return;
            }
            resumePending = false;
        }
    }

    /**
     * True only when a cache and a non-empty file name are given and the file at the cache's path
     * for that name exists on storage.
     */
    private boolean isCachedFileAvailable(AudioCacheService cache, String fileName) {
        return cache != null && fileName != null && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * Each call starts a new pass; AsyncTask.execute runs tasks one after another on the shared
     * serial executor, so passes started close together queue rather than run side by side.
     */
    private void startCacheSync() {
        cacheSyncTask = new CacheSyncTask();
        if (cacheSyncTask != null) {
            cacheSyncTask.execute();
        }
    }

    // Hands the new playlist to the audio service, keeping the service's current track and state
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Callers assign the field before calling, so playlist and newPlaylist are the same object
        // here. After Playlist.prepare(), a service playlist that does not match and is not the
        // same playlist makes the method return and the service keeps its list. Otherwise the
        // service's current index is kept when newPlaylist has the same item there, or else is
        // searched by item and then by URI: the service at index 2 on item X, with X at index 3 in
        // the new list, makes 3 current. The service's playback state is copied and the new list
        // handed over.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.matches((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    if (currentIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index of -1 or one outside the new list leaves newPlaylist's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }


    /**
     * Background pass over the playlist that brings each track's cache record in line with the
     * files on storage and, when the service holds this playlist, with the player's state. It
     * returns Boolean true when any record changed, so onPostExecute redraws the list.
     */
    final class CacheSyncTask extends AsyncTask {

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            final AudioCacheService cache = audioCacheService;
            boolean changedStatus = false;
            // Local copies, so the main thread clearing the fields does not affect this pass.
            final AudioService audioService = Podcast_1604905570_180ddb8f3d.this.audioService;

            // The playlist field is read directly; without a playlist or a cache the pass changes
            // nothing and returns false.
            if (playlist != null && cache != null) {
                boolean hasStorage = StorageUtils.isStorageAvailable();

                // Both checks are made once per pass; this local shadows the static
                // downloadAllowed that the context menu reads.
                boolean downloadAllowed = StorageUtils.isStreamAllowed();

                AudioItem currentTrack;
                if (audioService != null) {
                    boolean currentPlaylistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
                    // The service's current item counts only if the service holds this playlist;
                    // otherwise AudioItem.empty() is used for the comparison.
                    currentTrack = currentPlaylistLoaded ? audioService.getCurrentItem() : AudioItem.empty();

                    final int playlistLength = playlist.size();
                    // isCancelled is checked before each item, so onStop's cancel stops the loop
                    // at the next track.
                    for (int i = 0; i < playlistLength && !isCancelled(); i++) {
                        final AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri =  item.uri;
                            boolean isCurrentTrack = item.isSameAs(currentTrack);
                            boolean isInCache = cache.contains(uri);
                            if (isInCache) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                // A record marked downloaded whose file is gone, or whose storage
                                // is unavailable, loses the mark. A record not marked but with
                                // status DOWNLOADED gets the mark back if its file exists, or
                                // status NONE if not.
                                if (cacheItem.downloaded) {
                                    if (!(hasStorage && isCachedFileAvailable(cache, cacheItem.fileName))) {
                                        cache.setDownloaded(uri, false);
                                        changedStatus = true;
                                    }
                                } else {
                                    if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                        if (hasStorage && isCachedFileAvailable(cache, cacheItem.fileName)) {
                                            cache.setDownloaded(uri, true);
                                        } else {
                                            cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                        }
                                        changedStatus = true;
                                    }
                                }
                                CacheItem.CacheStatus cacheStatus = cacheItem.status;
                                // Queued tracks start downloading here only when streaming is
                                // allowed and the item is remote and not a live stream.
                                if (downloadAllowed && cacheStatus == CacheItem.CacheStatus.QUEUED) {

                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                }
                                else {
                                    // A PLAYING or STREAMING status left on a track that is not
                                    // the service's current track of this playlist becomes
                                    // STOPPED.
                                    if (cacheStatus == CacheItem.CacheStatus.PLAYING || cacheStatus == CacheItem.CacheStatus.STREAMING) {
                                        if (!currentPlaylistLoaded || !isCurrentTrack) {
                                            cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                            changedStatus = true;
                                        }
                                    }
                                }
                            }
                            // The current track's status is then set from the live player:
                            // STREAMING or PLAYING while playing, PAUSED while paused; other
                            // player states leave it as the checks above left it.
                            if (currentPlaylistLoaded && isCurrentTrack) {
                                if (audioService.isPlaying()) {
                                    boolean streaming = audioService.isStreaming();
                                    if (streaming) {
                                        cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
                                    }
                                    changedStatus = true;
                                } else if (audioService.isPaused()) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                    changedStatus = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // With no service only the file checks run: no status comes from the player
                    // and no queued download starts.
                    final int playlistLength = playlist.size();
                    for (int i = 0; i < playlistLength && !isCancelled(); i++) {
                        final AudioItem item = playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String uri = item.uri;

                        boolean isInCache = cache.contains(uri);
                        if (isInCache) {
                            CacheItem cacheItem = cache.getCacheItem(uri);
                            if (cacheItem.downloaded) {
                                if (!(hasStorage && isCachedFileAvailable(cache, cacheItem.fileName))) {
                                    cache.setDownloaded(uri, false);
                                    changedStatus = true;
                                }
                            } else {
                                if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (hasStorage && isCachedFileAvailable(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    changedStatus = true;
                                }
                            }
                        }
                    }
                }
            }
            return Boolean.valueOf(changedStatus);
        }

        /**
         * Runs on the main thread; the list is redrawn only when the pass finished without
         * cancellation and changed at least one record.
         */
        @Override
        protected void onPostExecute(Object result) {
            Boolean b = (Boolean) result;
            if (!isCancelled() && b) {
                if (recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Returns SEQUENTIAL in every case, so each playlist built in onCreate and expandPlaylist or
     * received by PlaylistManagerReceiver is set to sequential order.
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
     * Scrolls to the row saved under listIndex in this activity's own preferences, or to row 0
     * when none was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int firstVisibleItem = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(firstVisibleItem);
            }
        }
    }

    /**
     * Saves the first fully visible row, or 0 when no row is fully visible (NO_POSITION), together
     * with the playlist's player state name and current index; with row 5 cut off at the top and
     * row 6 whole, 6 is stored. Runs on every pause and before a refresh.
     */
    private void saveScrollPosition() {

        if (layoutManager != null) {
            int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleItem == RecyclerView.NO_POSITION) {
                firstVisibleItem = 0;
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisibleItem);
                    if (playlist != null) {
                        String prefName = "playerState";
                        editor.putString(prefName, playlist.state.name());
                        prefName = "currentTrack";
                        editor.putInt(prefName, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    //endregion

    //region Progress bar/seek bar

    private SeekBar seekBar;
    /**
     * Cached title view, reset to null in playTrack and onStop.
     */
    private TextView trackTitleView;
    /**
     * The options menu's refresh item, captured in onCreateOptionsMenu only while refreshPending
     * is true and null otherwise.
     */
    private MenuItem refreshItem;

    /**
     * True when refresh progress was requested before the refresh item existed;
     * onCreateOptionsMenu shows it once the item is found. Saved as StartProgressWhenActionReady.
     */
    private boolean progressActive;
    /**
     * Keeps the refresh item in the options menu; true for expandable playlists and saved as
     * NeedRefreshAction.
     */
    private boolean refreshPending;

    /**
     * Both buttons share one listener that tells them apart by the which argument, and the cancel
     * listener covers dismissal by back or an outside tap, so callers can reset their state on
     * every way out of the dialog.
     */
    private void showConfirmDialog(final String message,DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {

        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Counts the device as having telephony unless TelephonyManager reports PHONE_TYPE_NONE; when
     * no TelephonyManager is returned the result is also true.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        boolean result = manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return result;
    }

    /**
     * Only the MEDIA_MOUNTED state counts; read-only media report MEDIA_MOUNTED_READ_ONLY and are
     * treated as unavailable.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Checks in order that storage is mounted, a playlist exists, the index is valid, the item is
     * not a live stream and, for the ringtone type only, that the device has telephony; each
     * failure shows a long toast. When all pass, SetRingtoneService is started with the item, the
     * playlist folder and the RingtoneManager type, and SetRingtoneReceiver hears its outcome.
     */
    private void setRingtone(int trackIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem sourceAudioItem = null;
                if (playlist.isValidIndex(trackIndex)) {
                    sourceAudioItem = playlist.getItem(trackIndex);
                }
                if (sourceAudioItem != null) {
                    if (sourceAudioItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        final String TITLE = "com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM";
                        final String FOLDER = "com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER";
                        final String TYPE = "com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE";

                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra(TITLE, sourceAudioItem);
                        ringtoneIntent.putExtra(FOLDER, playlist.folder);
                        ringtoneIntent.putExtra(TYPE, ringtoneType);
                        startService(ringtoneIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * When the refresh item exists, its action view is expanded to show progress and the deferred
     * flag is cleared; otherwise progressActive records the request so onCreateOptionsMenu can
     * show it later.
     */
    private void showRefreshAction() {
        boolean canAnimateProgress;
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            canAnimateProgress = false;
        }
        else {
            canAnimateProgress = true;
        }
        progressActive = canAnimateProgress;
    }

    /**
     * Collapses the refresh action view when present and clears the deferred flag, so a later menu
     * rebuild does not show progress again.
     */
    private void stopRefreshProgress() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        progressActive = false;
    }

    //endregion

    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        // Takes the service from the WeakBinder and reconciles playlists: a non-empty service
        // playlist that isSamePlaylist as ours replaces our field so the list shows the service's
        // index and state, a service without tracks receives ours, and a different non-empty one
        // is left alone. It then starts a cache sync, plays a pending launch track or resume, and
        // rebuilds the options menu so goto_current_track follows the new connection.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder's reference is read once; if it yields null, audioService stays null and
            // the playlist steps below are skipped.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            audioServiceBound = true;
            if (playlist != null && audioService != null) {
                Playlist newPlaylist = audioService.getPlaylist();
                if (newPlaylist != null && newPlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(newPlaylist)) {
                        playlist = newPlaylist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(newPlaylist);
                        }
                    }
                }
                else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }
                startCacheSync();
                // Unlike refreshList, a pending launch track plays here without checking the
                // player's state.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    resumePending = false;
                }
                else if (resumePending) {
                    playTrack(0);
                    resumePending = false;
                }
            }
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            audioServiceBound = false;
        }
    };


    /**
     * On connection audio_cache.dat is passed to mergeAndDelete and this podcast's own cache file
     * is made current, in the same order onStart uses when already bound; then the adapter gets
     * the cache and a sync pass starts.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheServiceBound = true;
            String fileName = "audio_cache.dat";
            audioCacheService.mergeAndDelete(fileName);
            String podcastCache = "Podcast_1604905570_180ddb8f3d_cache.dat";
            audioCacheService.setCurrentFile(podcastCache);
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }
            startCacheSync();
        }

        // Clears the bound flag and the listener and detaches the cache from the adapter;
        // audioCacheService keeps its value until onStop sets it to null.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheServiceBound = false;
            cacheListener = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };

    /**
     * A colour of -1 leaves themeColor unchanged.
     */
    @Override
    protected final void applyColors(int color, int secondaryColor) {
        if (color != -1) {
            themeColor = color;
        }
    }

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
        return "Podcast";
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored. Otherwise the
     * episode screen opens at that index with FLAG_ACTIVITY_CLEAR_TOP, which closes the activities
     * above an existing episode screen in the task; the playlist goes through the manager's static
     * slot and the launch is handed to AdLoader.showInterstitial inside an IntentLauncher.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1604905570_180ddb8f3d_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        Podcast_1604905570_180ddb8f3d_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final String getActivityTitle() {
        String t = getString(R.string.Podcast_1604905570_180ddb8f3d_activity_title);
        return t;
    }

    /**
     * Asks the shared AdHelper with the placement key "none".
     */
    @Override
    protected final boolean isAdEnabled() {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected void onUserLeaveHint() {

    }

    /**
     * Loads the superclass's ads and then the banner into contentAdLayout, the same container
     * onCreate fills.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Dispatches the transport buttons by view id; a null view is ignored, and play, pause and
     * stop need a bound service.
     */
    @Override
    public void onClick(View view) {
        if (view == null) return;
        final int viewID = view.getId();
        if (viewID == R.id.play) {
            // Play hands the local playlist to the service and starts at its current index, or at
            // 0 without a playlist.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int startTrack = playlist != null ? playlist.getCurrentIndex() : 0;
                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", startTrack);
                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

                startService(serviceIntent);

                String category = getEventPrefix();
                String label = getString(R.string.Podcast_1604905570_180ddb8f3d_activity_title);
            }
        }
        else if (viewID == R.id.pause) {
            if (audioService != null) {
                Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(serviceIntent);
            }
        }
        else if (viewID == R.id.stop) {
            if (audioService != null) {
                Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(serviceIntent);
            }
        }
        else if (viewID == R.id.prev) {
            // When the service holds this playlist the service moves the track; otherwise only the
            // local current index moves and the list is redrawn, without starting playback.
            if (isCurrentPlaylistPlaying()) {
                Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(serviceIntent);
            }
            else {
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (viewID == R.id.next) {
            if (isCurrentPlaylistPlaying()) {
                Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(serviceIntent);
            }
            else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (viewID == R.id.indicator_shuffle) {
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                String status = getString(R.string.audio_shuffle_is_on);
            }
            else {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                String status = getString(R.string.audio_shuffle_is_off);
            }
        }
        else if (viewID == R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode = getRepeatMode();
            String status;
            // Cycles OFF to ONE_TRACK to ALL_TRACKS to OFF with a toast for each step; since
            // getRepeatMode returns OFF, a click always lands on ONE_TRACK.
            switch (repeatMode) {
                case OFF:
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    status = getString(R.string.repeating_current_song);
                    setRepeatMode(repeatMode, status);
                    break;
                case ONE_TRACK:
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    status = getString(R.string.repeating_all_songs);
                    setRepeatMode(repeatMode, status);
                    break;
                case ALL_TRACKS:
                    repeatMode = Playlist.RepeatMode.OFF;
                    status = getString(R.string.repeat_is_off);
                    setRepeatMode(repeatMode, status);
                    break;
            }
        }
    }

    /**
     * Context-menu group ids name the action and each item's id is the track index, so
     * onContextItemSelected recovers both from the chosen MenuItem.
     */
    private static final int ContextMenuGroupRingtone = 1;
    private static final int ContextMenuGroupNotification = 2;
    private static final int ContextMenuGroupAlarm = 3;
    private static final int ContextMenuGroupShare = 4;
    private static final int ContextMenuGroupTrackInfo = 6;
    private static final int ContextMenuGroupAudioDownloadAndPlay = 11;
    private static final int ContextMenuGroupAudioDownload = 12;
    private static final int ContextMenuGroupAudioCancelDownload = 13;
    private static final int ContextMenuGroupAudioStream = 14;
    private static final int ContextMenuGroupAudioPlay = 15;
    private static final int ContextMenuGroupAudioPause = 16;
    private static final int ContextMenuGroupAudioStop = 17;
    private static final int ContextMenuGroupAudioRewind = 18;
    private static final int ContextMenuGroupAudioDelete = 19;

    /**
     * Gates the share entry in the context menu and its handling in onContextItemSelected.
     */
    private boolean shareEnabled = true;
    /**
     * When true the options menu pins the share item as an action with an icon; when false the
     * item is removed.
     */
    private boolean shareMenuVisible = true;

    /**
     * Builds the context menu for one track, titled with its title; every entry uses order 0, so
     * they appear in the order added. Remote tracks not yet cached get download, cancel, stream,
     * pause, stop and rewind entries from the cache status and the live service; local or cached
     * tracks get play, pause, stop, rewind and delete from the playlist's stored state. Without a
     * bound cache service only the share entry is added.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int trackIndex) {
        final int CancelledContextMenuOrder = 0;

        if (playlist == null) return;
        if (!playlist.isValidIndex(trackIndex)) return;

        int order;
        final AudioItem sourceAudioItem = playlist.getItem(trackIndex);

        if (sourceAudioItem != null) {
            menu.setHeaderTitle(sourceAudioItem.title);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }


        if (audioCacheService != null) {
            // Remote, not a local file and not cached yet: the download branch.
            if (sourceAudioItem != null && sourceAudioItem.isRemote() &&
                    !sourceAudioItem.isLocalFile() &&
                    !audioCacheService.isCached(sourceAudioItem.uri)) {
                if (downloadAllowed) {
                    order = CancelledContextMenuOrder;
                    CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(sourceAudioItem.uri);
                    // Download is offered unless the track is queued, downloading, downloaded or
                    // playing; download-and-play is also hidden while streaming.
                    boolean downloadable = cacheStatus != CacheItem.CacheStatus.QUEUED &&
                            cacheStatus != CacheItem.CacheStatus.DOWNLOADING &&
                            cacheStatus != CacheItem.CacheStatus.DOWNLOADED &&
                            cacheStatus != CacheItem.CacheStatus.PLAYING;
                    if (downloadable) {
                        if (audioCacheService.getStatus(sourceAudioItem.uri) != CacheItem.CacheStatus.STREAMING) {
                            menu.add(ContextMenuGroupAudioDownloadAndPlay, trackIndex, order, R.string.audio_context_menu_download_and_play);
                        }
                        menu.add(ContextMenuGroupAudioDownload, trackIndex, order, R.string.audio_context_menu_download);
                    }
                }
                // Cancel appears only during an active download.
                boolean isDownloading = audioCacheService != null && audioCacheService.getStatus(sourceAudioItem.uri) == CacheItem.CacheStatus.DOWNLOADING;
                if (isDownloading) {
                    menu.add(ContextMenuGroupAudioCancelDownload, trackIndex, CancelledContextMenuOrder, R.string.audio_context_menu_cancel_download);
                }
                CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(sourceAudioItem.uri);
                // Stream is hidden while the track is streaming, downloading, downloaded or
                // playing, so a queued track can still be streamed.
                boolean isObtainable = cacheStatus != CacheItem.CacheStatus.STREAMING &&
                        cacheStatus != CacheItem.CacheStatus.DOWNLOADING &&
                        cacheStatus != CacheItem.CacheStatus.DOWNLOADED &&
                        cacheStatus != CacheItem.CacheStatus.PLAYING;

                if (isObtainable) {
                    menu.add(ContextMenuGroupAudioStream, trackIndex, CancelledContextMenuOrder, R.string.audio_context_menu_stream);
                }
                // isCurrentTrack holds when the service has this playlist, and isTrackPlaying when
                // this track is also its current index; pause then needs the player playing, stop
                // needs it playing or paused, and rewind needs a player position above 0.
                boolean isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                boolean isTrackPlaying = isCurrentTrack && playlist.isCurrentIndex(trackIndex);
                if (isTrackPlaying && audioService.isPlaying()) {
                    menu.add(ContextMenuGroupAudioPause, trackIndex, CancelledContextMenuOrder, R.string.audio_context_menu_pause);
                }
                if (isTrackPlaying && (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(ContextMenuGroupAudioStop, trackIndex, CancelledContextMenuOrder, R.string.audio_context_menu_stop);
                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(ContextMenuGroupAudioRewind, trackIndex, CancelledContextMenuOrder, R.string.audio_context_menu_rewind);
                    }
                }
                else if (audioCacheService.getPosition(sourceAudioItem.uri) > 0) {
                    // A track that is not current offers rewind only when the cache has a saved
                    // position above 0.
                    menu.add(ContextMenuGroupAudioRewind, trackIndex, CancelledContextMenuOrder, R.string.audio_context_menu_rewind);
                }
            }
            else {
                boolean isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                boolean isTrackPlaying = isCurrentTrack && playlist.isCurrentIndex(trackIndex);
                // This branch reads the playlist's stored state, as copied from the service by
                // syncServicePlaylist, instead of asking the service.
                AudioService.PlaybackState playbackState = playlist.state;
                // Play is offered unless this track is current and its state is Playing.
                if (!(isTrackPlaying && playbackState == AudioService.PlaybackState.Playing)) {
                    order = CancelledContextMenuOrder;
                    menu.add(ContextMenuGroupAudioPlay, trackIndex, order, R.string.audio_context_menu_play);
                }

                if (isTrackPlaying) {
                    // Pause is offered while Playing or Preparing, and stop in any state but
                    // Stopped.
                    if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing) {
                        order = CancelledContextMenuOrder;
                        menu.add(ContextMenuGroupAudioPause, trackIndex, order, R.string.audio_context_menu_pause);
                    }
                    if (playbackState != AudioService.PlaybackState.Stopped) {
                        order = CancelledContextMenuOrder;
                        menu.add(ContextMenuGroupAudioStop, trackIndex, order, R.string.audio_context_menu_stop);
                    }

                    if (audioService != null && audioService.getPosition() > 0) {
                        order = CancelledContextMenuOrder;
                        menu.add(ContextMenuGroupAudioRewind, trackIndex, order, R.string.audio_context_menu_rewind);
                    }
                }
                else {
                    if (audioCacheService.getPosition(sourceAudioItem.uri) > 0) {
                        order = CancelledContextMenuOrder;
                        menu.add(ContextMenuGroupAudioRewind, trackIndex, order, R.string.audio_context_menu_rewind);
                    }
                }
                // Delete appears only for tracks whose file the cache holds.
                boolean isDeletable = sourceAudioItem != null && audioCacheService.isCached(sourceAudioItem.uri);
                if (isDeletable) {
                    order = CancelledContextMenuOrder;
                    menu.add(ContextMenuGroupAudioDelete, trackIndex, order, R.string.audio_context_menu_delete);
                }
            }
        }

        if (shareEnabled) {
            int order2 = CancelledContextMenuOrder;
            menu.add(ContextMenuGroupShare, trackIndex, order2, R.string.audio_context_menu_share);
        }

    }

    /**
     * Decodes the group as the action and the item id as the track index; an id of -1 and unknown
     * groups go to the superclass, and every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();
        switch (groupId) {
            // Each sound type checks the write-settings permission first and goes straight to the
            // storage step when it is already granted.
            case ContextMenuGroupRingtone:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        ensureStorageAndSetRingtone(REQUEST_WRITE_PERMISSION_RINGTONE, index);
                    } else {
                        ensureWriteSettingsAndSetRingtone(REQUEST_WRITE_PERMISSION_RINGTONE, index);
                    }
                }
                break;
            case ContextMenuGroupNotification:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        ensureStorageAndSetRingtone(REQUEST_WRITE_PERMISSION_NOTIFICATION, index);
                    } else {
                        ensureWriteSettingsAndSetRingtone(REQUEST_WRITE_PERMISSION_NOTIFICATION, index);
                    }
                }
                break;
            case ContextMenuGroupAlarm:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        ensureStorageAndSetRingtone(REQUEST_WRITE_PERMISSION_ALARM, index);
                    } else {
                        ensureWriteSettingsAndSetRingtone(REQUEST_WRITE_PERMISSION_ALARM, index);
                    }
                }
                break;
            // Shares the track as plain text through ACTION_SEND, falling back to the activity
            // title in listening_to when the built text is empty.
            case ContextMenuGroupShare:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            String nowPlayingText = buildNowPlayingText(selectedItem);
                            if (nowPlayingText.length() == 0) {
                                nowPlayingText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, sharedTrackIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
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
            // Only stores the item and shows the wait dialog; onPrepareDialog then starts the
            // fetch for pendingItem.
            case ContextMenuGroupTrackInfo:
                if (playlist != null) {
                    final AudioItem item2 = playlist.getItem(index);
                    if (item2 != null) {
                        pendingItem = item2;
                        showDialog(DIALOG_WAIT_FOR_TRACK_INFO);
                    }
                }
                break;
            // Remote, non-live tracks only: a play PendingIntent with a fresh request code goes to
            // the cache download with autoplay on. Without a bound cache service the same request
            // is sent as a DOWNLOAD intent to AudioCacheService, which startService starts if
            // needed.
            case ContextMenuGroupAudioDownloadAndPlay:
                if (playlist != null) {
                    AudioItem downloadAndPlay = playlist.getItem(index);
                    if (downloadAndPlay != null && downloadAndPlay.isRemote() && !downloadAndPlay.type.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        PendingIntent pendingIntent =
                                buildPlayPendingIntent(this, playlist, index, downloadAndPlay.title, requestCode);
                        if (pendingIntent == null) {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.download(downloadAndPlay.uri, false, true,
                                        pendingIntent);
                            } else {
                                Intent intent2 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent2.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", downloadAndPlay.uri);
                                intent2.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                intent2.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(intent2);
                            }
                        }
                    }
                }
                break;
            // The same without autoplay: a bound cache service downloads directly, otherwise a
            // DOWNLOAD intent with AUTOPLAY false is sent.
            case ContextMenuGroupAudioDownload:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null && selectedItem.isRemote() && !selectedItem.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(selectedItem.uri, false);
                        }
                        else {
                            Intent intent4 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent4.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
                            intent4.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(intent4);
                        }
                    }
                }
                break;
            // Needs the bound cache service; unlike download and delete, cancelling has no intent
            // to fall back on.
            case ContextMenuGroupAudioCancelDownload:
                if (playlist != null && audioCacheService != null) {
                    AudioItem sourceAudioItem2 = playlist.getItem(index);
                    if (sourceAudioItem2 != null) {
                        audioCacheService.cancelDownload(sourceAudioItem2.uri);
                    }
                }
                break;
            // Play and stream both go through playTrack, so either choice sends the same play
            // intent.
            case ContextMenuGroupAudioPlay:
            case ContextMenuGroupAudioStream:
                playTrack(index);
                break;
            // Acts only when the service holds this playlist and the chosen track is its current
            // one, so a menu opened before the track changed cannot pause another track.
            case ContextMenuGroupAudioPause:
                if (audioService != null) {
                    if (playlist != null &&
                            playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(serviceIntent);
                    }
                }
                break;
            // The same guard as pause, with the service's stop action.
            case ContextMenuGroupAudioStop:
                if (audioService != null) {
                    if (playlist != null &&
                            playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        Intent serviceIntent = new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(serviceIntent);
                    }
                }
                break;
            // For the current track the player seeks to 0 and the cache's saved position is reset;
            // for any other track only the saved position is reset, which needs the cache service.
            // The list is redrawn when either happened, and a bound audio service is required in
            // both cases.
            case ContextMenuGroupAudioRewind:
                if (audioService != null) {
                    if (playlist != null) {
                        boolean rewindSucceeded = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);

                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(index), 0);
                            }
                            rewindSucceeded = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(index), 0);
                            rewindSucceeded = true;
                        }

                        if (rewindSucceeded) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
            // Deletes the cached file through the bound service or a DELETE intent; the DELETED
            // broadcast later shows a toast when the URI belongs to this playlist.
            case ContextMenuGroupAudioDelete:
                if (playlist != null) {
                    AudioItem sourceAudioItem3 = playlist.getItem(index);
                    if (sourceAudioItem3 != null) {
                        if (audioCacheService != null) {
                            audioCacheService.delete(sourceAudioItem3.uri);
                        } else {
                            Intent intent5 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent5.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
                                    sourceAudioItem3.uri);
                            startService(intent5);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        String category = getEventPrefix();
        String label = getString(R.string.Podcast_1604905570_180ddb8f3d_activity_title);
        return true;
    }


    /**
     * goto_current_track is visible only when the service holds this playlist and the playlist has
     * a current index, the same condition its handler checks; each supportInvalidateOptionsMenu
     * call makes this run again.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean currentTrackVisible = false;
            if (playlist != null && audioService != null) {
                boolean playlistEqual = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                if (playlistEqual && currentIndex != -1) {
                    currentTrackVisible = true;
                }
            }
            item.setVisible(currentTrackVisible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Inflates the menu, pins or removes the share item by shareMenuVisible, and keeps the refresh
     * item only while refreshPending, capturing it in refreshItem so showRefreshAction can expand
     * it. Returns the superclass's createOptionsMenu result for the inflated menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareMenuVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        if (refreshPending) {
            refreshItem = menu.findItem(R.id.refresh);
            // A progress request made before the menu existed is shown now that refreshItem is
            // set.
            if (progressActive) {
                showRefreshAction();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * consume stays true for handled items; unknown ids and repeat choices without a playlist set
     * it false, and the superclass then gets the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = true;
        int id = item.getItemId();
        Intent intent = null;
        switch (id) {
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                break;
            // The scroll row is saved before expanding, so refreshList can return the list to it
            // when the expanded playlist arrives.
            case R.id.refresh:{
                saveScrollPosition();
                expandPlaylist();
                String category = getEventPrefix();
                String label = getString(R.string.Podcast_1604905570_180ddb8f3d_activity_title);
                break;
            }
            // While the service is prepared, its now-playing text (unless empty or equal to
            // no_track) plus its current item's URI is shared, from whichever playlist that item
            // comes; otherwise the text is built from this playlist's current item, and the
            // activity title is the last fallback.
            case R.id.share:{
                String nowPlaying = "";

                if (audioService != null && audioService.isPrepared()) {
                    String trackName = audioService.getNowPlayingText();
                    if (trackName != null && trackName.length() > 0 &&
                            !trackName.equals(getString(R.string.no_track))) {

                        nowPlaying = getString(R.string.listening_to, trackName);
                    }
                    AudioItem selectedItem = audioService.getCurrentItem();
                    if (selectedItem != null) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying += " ";
                        }
                        nowPlaying += selectedItem.uri;
                    }
                }
                else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        AudioItem selectedItem = playlist.getCurrentItem();
                        nowPlaying = buildNowPlayingText(selectedItem);
                    }
                }
                if (nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, sharedTrackIndex));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                startActivity(shareIntent);
                }
                break;
            // Opens the episode screen at the current index when the service holds this playlist;
            // otherwise a toast says there is no current track.
            case R.id.goto_current_track:{
                boolean playlistLoaded = false;
                int currentIndex = -1;
                if (playlist != null && audioService != null) {
                    playlistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
                    currentIndex = playlist.getCurrentIndex();
                }
                if (!playlistLoaded || currentIndex == -1) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                else {
                    intent = new Intent(this, Podcast_1604905570_180ddb8f3d_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", currentIndex);
                    Podcast_1604905570_180ddb8f3d_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);
                }
                break;
            }
            case R.id.shuffle_mode_on:{
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                consume = false;
                break;
            }
            case R.id.shuffle_mode_off:{
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                consume = false;
                break;
            }
            // Sets the repeat mode without a toast; without a playlist the item passes to the
            // superclass.
            case R.id.repeat_mode_off:{
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                } else {
                    consume = false;
                }
                break;
            }
            case R.id.repeat_mode_single:{
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                } else {
                    consume = false;
                }
                break;
            }
            case R.id.repeat_mode_all:{
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                } else {
                    consume = false;
                }
                break;
            }
            // Stop from the options menu needs a bound service.
            case R.id.stop:{
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(serviceIntent);
                }
                break;
            }
            default:
                consume = false;
                break;
        }
        // The superclass sees the item only when it was not consumed here.
        return consume || super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the list, restores saved dialog and progress state, and reads launch extras on first
     * creation only. When the manager is idle, expandable arrays are loaded from the JSON file and
     * other arrays are built into a playlist and shown at once; when the manager is busy, its
     * broadcast delivers the list. Finally the volume keys are tied to the music stream, the
     * banner is loaded and the display rotation is recorded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Has to exist before onStart registers the receivers with it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        boolean trackInfoPending = false;

        setActivityTitle(R.string.Podcast_1604905570_180ddb8f3d_activity_title);

        RecyclerView rv = (RecyclerView) findViewById(R.id.recycler);
        recyclerView = rv;
        // The rows never change the RecyclerView's own size, which lets it skip a full layout pass
        // when the adapter changes.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch in progress at save time counts as pending track info, so the playlist
            // reload below uses a zero maximum age.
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
            // Restores and shows the last status line.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        boolean fromNotification = false;
        // Launch extras are read only on first creation, so a rotation does not replay the
        // AutoPlayTrack request.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        resumePending = false;

        // When the manager is already loading or expanding, no new request is sent;
        // PlaylistManagerReceiver picks up the running request's result.
        if (!Podcast_1604905570_180ddb8f3d_PlaylistManager.isLoadingOrExpanding(this)) {

            int trackType = R.array.Podcast_1604905570_180ddb8f3d_track_types;
            int trackList = R.array.Podcast_1604905570_180ddb8f3d_track_files;

            playlistExpandable = Playlist.isExpandable(this, trackType, trackList);
            if (playlistExpandable) {
                refreshPending = true;
                // Reload without an age limit while track info is being shown or fetched
                long expirationDelta = 86400000L;
                if (showingTrackInfo || trackInfoPending) {
                    expirationDelta = 0;
                }
                loadPlaylist(expirationDelta);
            } else {

                // Arrays that need no expanding become a playlist synchronously and are shown; the
                // service is not bound yet, so refreshList skips auto-play and onServiceConnected
                // handles it.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Podcast_1604905570_180ddb8f3d/podcast_playlist_111";
                builder = builder.addTracks(this,
                        R.array.Podcast_1604905570_180ddb8f3d_track_files,
                        R.array.Podcast_1604905570_180ddb8f3d_track_titles,
                        R.array.Podcast_1604905570_180ddb8f3d_track_descriptions,
                        R.array.Podcast_1604905570_180ddb8f3d_track_types);

                builder.source = Playlist.PlaylistSource.MANUAL;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604905570_180ddb8f3d_Episode";
                playlist = builder.build();
                refreshList();
            }
        }
        else {
            // After recreation the flags came from the bundle; only a fresh start computes them
            // again.
            if (savedInstanceState == null) {
                int trackType = R.array.Podcast_1604905570_180ddb8f3d_track_types;
                int trackList = R.array.Podcast_1604905570_180ddb8f3d_track_files;
                refreshPending = playlistExpandable = Playlist.isExpandable(this, trackType, trackList);
            }

            // An expansion that is already running gets its progress indicator back.
            if (Podcast_1604905570_180ddb8f3d_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Display.getRotation gives the screen's rotation at creation as one of the
        // Surface.ROTATION constants.
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Managed dialogs are built once per id and reused until removeDialog. The info dialog's view
     * is kept in trackInfoView for onPrepareDialog, and both OK and cancel clear showingTrackInfo,
     * so a later state save no longer records the dialog as showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {

            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(true);
                dialog = builder.setView(trackInfoView).
                setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                }).
                setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case DIALOG_WAIT_FOR_TRACK_INFO:

                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the wait dialog stops a running fetch and removes the dialog, so the
                // next request builds a fresh one; when no task is running the listener leaves
                // everything as it is.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_WAIT_FOR_TRACK_INFO);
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
     * The info dialog shows each of the artist, album, year, server and description sections, with
     * heading and divider line, only when its text is non-empty, and sets the others to GONE so
     * they take no space; the title falls back to track_has_no_title.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:

                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    View headingView = trackInfoView.findViewById(R.id.artist_heading);
                    View lineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);

                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so the scroll runs after the scroll view has been laid
                                // out with the description text.
                                scrollView.post(new Runnable() {
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }

                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }

                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            // Starts the fetch for pendingItem each time the wait dialog is shown. Live streams
            // are fetched by Downloader unless their URI is the one that failed last time; other
            // items go through AssetInfoTask for assets and MetadataLoadTask otherwise. Each
            // completed fetch ends in showTrackInfo, which removes the wait dialog.
            case DIALOG_WAIT_FOR_TRACK_INFO:
                if (pendingItem != null) {
                    final boolean isStream = pendingItem.type.isLiveStream();
                    if (isStream) {
                        boolean differentFromBad = isDifferentFromLastBad(pendingItem.uri);
                        if (differentFromBad) {

                            final AudioItem item = pendingItem;
                            pendingItem = item;

                            Downloader.DownloadListener2 taskListener =
                                    new Downloader.DownloadListener2() {
                                        @Override
                                        public void onDownloadComplete(DownloadResult result) {
                                            // A non-empty result clears the remembered failure and
                                            // an empty one records this URI, so the next request
                                            // for the same URI skips the download and shows the
                                            // item's own details.
                                            DownloadResult trackInfoResult = null;
                                            if (result != DownloadResult.empty()) {
                                                trackInfoResult = result;
                                                // A fetched result clears the failed URI; the empty
                                                // result of a failed fetch records it.
                                                lastBad7Html = null;
                                            } else {
                                                lastBad7Html = item.uri;
                                            }
                                            showTrackInfo(item, trackInfoResult);
                                        }
                                    };
                            Downloader taskLoader = new Downloader(taskListener);
                            metadataTask = taskLoader;
                            taskLoader.execute(item.uri);

                        } else {
                            // Suppress download of bad address
                            showTrackInfo(pendingItem, DownloadResult.empty());
                        }
                    } else {
                        final AudioItem item = pendingItem;
                        pendingItem = item;
                        MetadataListener taskListener =
                                new MetadataListener() {
                                    @Override
                                    public void onMetadataLoaded(TrackInfo result) {
                                        // The dialog is built from the item alone, with no server
                                        // result.
                                        showTrackInfo(item, null);
                                    }
                                };

                        if (item.isAsset()) {
                            AssetInfoTask assetTaskLoader = new AssetInfoTask(taskListener);
                            metadataTask = assetTaskLoader;

                            // An asset path is resolved inside the playlist's asset folder when it
                            // has one: folder "audio" and URI "ep1.mp3" open "audio/ep1.mp3".
                            String address = item.uri;
                            final String assetFolder = playlist != null ? playlist.folder : null;
                            // Attach folder to make filepath relative to asset folder
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                address = assetFolder + "/" + address;
                            }
                            try {
                                AssetFileDescriptor fileDescriptor = getAssets().openFd(address);
                                assetTaskLoader.execute(fileDescriptor);
                            } catch (IOException e) {
                                // An asset that cannot be opened clears the fetch state and
                                // removes the wait dialog without showing any info.
                                e.printStackTrace();
                                metadataTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_WAIT_FOR_TRACK_INFO);
                                        }
                                    });
                                }
                            }

                        } else {
                            MetadataLoadTask taskLoader = new MetadataLoadTask(taskListener);
                            metadataTask = taskLoader;
                            taskLoader.execute(item.uri);
                        }
                    }
                } else {
                    // With no pending item, as when the managed wait dialog is shown again after
                    // recreation without a saved fetch, the dialog is removed.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_WAIT_FOR_TRACK_INFO);
                            }
                        });
                    }
                }

                break;
        }
    }

    /**
     * Saves the scroll row, player state and current index on every pause and clears
     * configRetained.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        configRetained = false;
    }

    /**
     * Only for expandable playlists: resets the ad loader and, by the manager's saved status,
     * expands an EXPANDED list again or reloads a SAVED one with a 24-hour maximum age; other
     * statuses change nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {

            AdLoader.reset();

            PlaylistStatus status = Podcast_1604905570_180ddb8f3d_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {

                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED ){
                long expiration = 86400000L;
                loadPlaylist(expiration);
            }
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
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
     * Writes the keys onCreate reads back. The scroll offset is taken from the live view only
     * while the info dialog shows; otherwise no TrackInfoScrollY is written and onCreate restores
     * 0.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBad7Html);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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

        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressActive);
        savedInstanceState.putBoolean("NeedRefreshAction", refreshPending);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service with a START intent and BIND_AUTO_CREATE, and both starts and binds
     * the cache service with BIND_IMPORTANT, so the cache service keeps running as a started
     * service after onStop unbinds it. When the cache service is already bound, its file setup is
     * applied again instead. Each of the four receivers is created and registered only if it is
     * not registered already.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(startIntent);
            int flags = Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT;
            bindService(startIntent, cacheServiceConnection, flags);
        }
        else {
            // Also reached while a cache bind is still pending; the cache is then not bound yet,
            // and onServiceConnected does the same setup.
            if (cacheServiceBound && audioCacheService != null) {
                String fileName = "audio_cache.dat";
                audioCacheService.mergeAndDelete(fileName);
                String podcastCache = "Podcast_1604905570_180ddb8f3d_cache.dat";
                audioCacheService.setCurrentFile(podcastCache);
            }
        }

        // The null check pairs with onStop setting the receiver back to null, so each start
        // registers it exactly once.
        if (audioCacheReceiver == null) {
            // Register for broadcast from cache service
            IntentFilter downloadedIntentFilter =
                    new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            downloadedIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            downloadedIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            downloadedIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            downloadedIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            downloadedIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");

            downloadedIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            downloadedIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver =
                    new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                broadcastManager.registerReceiver(audioCacheReceiver, downloadedIntentFilter);
            }
        }

        if (audioServiceReceiver == null) {
            // Register for broadcasts from audio service
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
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

        if (ringtoneReceiver == null) {
            // Register for broadcasts from ringtone service
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            // Check for playlist manager broadcasts
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604905570_180ddb8f3d.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905570_180ddb8f3d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905570_180ddb8f3d.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905570_180ddb8f3d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905570_180ddb8f3d.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * sync pass, unbinds the audio service, detaches the cache from the adapter before releasing
     * and unbinding the cache service, unregisters the four receivers and drops the cached views;
     * setting seekBar to null also ends the progressUpdater loop.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Podcast_1604905570_180ddb8f3d_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (audioServiceBound) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();

        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }

        // Called before unbinding, while audioCacheService still holds the service or null.
        AudioCacheService.release(this, audioCacheService);
        if (cacheServiceBound) {

            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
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

        stopRefreshProgress();
    }

    /**
     * Cancels an info fetch and drops the service reference before the superclass tears the
     * activity down.
     */
    @Override
    public void onDestroy() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    //region Receivers

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        /**
         * STATUS_CHANGE redraws the list, and a LOADED broadcast for either cache file this screen
         * uses starts a sync pass and redraws it; DELETED shows a toast only for a URI in this
         * playlist, and ERROR shows a non-empty message.
         */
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
                if (uri != null && uri.length() > 0) {
                    if (playlist != null) {
                        playlist.indexOfUri(uri);
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (playlist != null) {

                        int trackIndex = playlist.indexOfUri(uri);
                        if (trackIndex != -1) {

                            Toast.makeText(Podcast_1604905570_180ddb8f3d.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String cacheFileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (cacheFileName != null && (cacheFileName.equals("audio_cache.dat") || cacheFileName.equals("Podcast_1604905570_180ddb8f3d_cache.dat"))) {
                    startCacheSync();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0) {
                    Toast.makeText(Podcast_1604905570_180ddb8f3d.this, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // All audio-service broadcasts are ignored while the service is unbound or holds
            // another playlist.
            boolean ours = isCurrentPlaylistPlaying();
            if (!ours) {
                // the current playlist isn't playing, so don't show its state in the UI
                return;
            }

            // A state change redraws the rows so their indicators follow the player.
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {

                String state  = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");

                int player = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates move the seek bar and the time label, formatted from
                // milliseconds by FormatUtils, only while seekBar is set.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);

                    String positionString = FormatUtils.formatMilliseconds(position);
                    setCurrentTimeText(positionString);
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {

            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // A service error message replaces the track title text.
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }

        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else {
                if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
                }
            }
        }
    }

    /**
     * Handles playlist manager results. A LOADED or EXPANDED playlist becomes the field, gets this
     * screen's repeat and shuffle modes, goes to the service through syncServicePlaylist, and
     * refreshes the list and the menu. NOT_LOADED falls back to expanding, and an ERROR_EXPANDING
     * status stops the progress and shows a toast.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.Podcast_1604905570_180ddb8f3d.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the field is replaced, so it asks whether the service had no
                // playlist or the one shown until now; in that case the new list is handed to the
                // service again after the sync.
                boolean isCurrentList = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Podcast_1604905570_180ddb8f3d_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    // A freshly loaded playlist is saved back right away; after an expansion this
                    // step is left out because the EXPAND request already carries
                    // SAVE_AFTER_EXPANDING.
                    savePlaylist();

                    if (isCurrentList) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    Podcast_1604905570_180ddb8f3d.this.supportInvalidateOptionsMenu();

                }
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604905570_180ddb8f3d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604905570_180ddb8f3d.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isCurrentList = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist expandedPlaylist = Podcast_1604905570_180ddb8f3d_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();

                    if (isCurrentList) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    Podcast_1604905570_180ddb8f3d.this.supportInvalidateOptionsMenu();

                }
                // Progress stops even when no expanded playlist was available.
                stopRefreshProgress();
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604905570_180ddb8f3d.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604905570_180ddb8f3d.PlaylistManager.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (message != null) {
                    // PlaylistStatus.valueOf throws IllegalArgumentException for a name that is
                    // not one of the enum's constants.
                    PlaylistStatus status = PlaylistStatus.valueOf(message);

                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604905570_180ddb8f3d.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }

                }
            }
        }
    }
    //endregion


    //region Service variables
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Receiver for playlist manager broadcasts, non-null only while registered.
     */
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * In-process LocalBroadcastManager obtained in onCreate; all four receivers are registered
     * with it, so only broadcasts sent through it inside this app reach them.
     */
    private LocalBroadcastManager broadcastManager;
    //endregion

    private View trackInfoView;

    /**
     * Passed to ActivityUtils.getActivityTitle in both share fallbacks; starts at -1.
     */
    int sharedTrackIndex = -1;
    /**
     * Track requested by the launch extra AutoPlayTrack, -1 when none; consumed by refreshList or
     * onServiceConnected, whichever first has both a playlist and a service.
     */
    private int autoPlayTrack = -1;

    /**
     * Screen rotation recorded in onCreate; -1 until then.
     */
    private int displayRotation = -1;
}
