/*
 * Shows the podcast's episode list in a RecyclerView and drives playback, downloads and sound
 * setting through background services. onStart binds AudioService and AudioCacheService and
 * registers four local broadcast receivers, and onStop undoes all of it; the two service
 * connections merge the activity's playlist with the one the service holds, run any pending
 * autoplay and start a background cache check. The playlist is either built at once from resource
 * arrays or, when expandable, loaded, expanded and saved as JSON by a PlaylistManager service that
 * answers through broadcasts. Context menu items carry the action as group id and the track
 * position as item id, and the ringtone actions go through write-settings and storage permission
 * flows that keep pendingRequestCode and pendingTrackIndex across dialogs and callbacks. A track
 * info dialog is filled by background tasks, and its fields survive recreation through the saved
 * instance state.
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
 * Activity that lists the episodes of the podcast.
 */
public class Podcast_1604927329_147fc183b2 extends MivorioActivity
        implements View.OnClickListener,
                   PlaylistAdapter2.ContextMenuListener,
                   PlaylistAdapter2.ItemClickListener {
/* region Variables */

/**
 * Whether the download options are offered in the context menu.
 */
private static boolean showDownloadOptions = true;

/**
 * A policy object - decides whether ads should be shown.
 */
private static MivorioActivity.AdHelper adPolicy = new MivorioActivity.AdHelper();

/**
 * Menu group ids for the per-track context menu. onContextItemSelected switches on the group id,
 * while the item id carries the track position. The ringtone, notification and alarm ids are also
 * used as permission request codes, which onRequestPermissionsResult switches on.
 */
private static final int MenuCategoryRingtone = 1;
private static final int MenuCategoryNotification = 2;
private static final int MenuCategoryAlarm = 3;
private static final int MenuCategoryShare = 4;
private static final int MenuCategoryTrackInfo = 6;
private static final int MenuCategoryDownload = 11;
private static final int MenuCategoryDownloadOnly = 12;
private static final int MenuCategoryCancelDownload = 13;
private static final int MenuCategoryStream = 14;
private static final int MenuCategoryPlay = 15;
private static final int MenuCategoryPause = 16;
private static final int MenuCategoryStop = 17;
private static final int MenuCategoryRestart = 18;
private static final int MenuCategoryDelete = 19;
/**
 * RequestNone marks that no permission flow is waiting. RequestSystemSettings is the activity
 * result code used when the system write-settings screen is opened.
 */
private static final int RequestNone = -1;
private static final int RequestSystemSettings = 50;
/**
 * Dialog ids shared by showDialog, onCreateDialog, onPrepareDialog and removeDialog.
 */
private static final int DialogShowTrackInfo = 2;
private static final int DialogShowProgress = 3;

/**
 * The track that the user has most recently selected or played.
 */
private int selectedPosition;

/**
 * The text at the top that shows the player status.
 */
private String statusText;

/**
 * The service that plays the audio.
 */
private AudioService audioService;

/**
 * The receiver for messages from the AudioService.
 */
private AudioServiceReceiver audioServiceReceiver;

/**
 * Whether the cache service is connected.
 */
private boolean cacheConnected;

/**
 * Whether the cache service is connecting.
 */
private boolean cacheBinding;

/**
 * The cache service that stores downloaded audio.
 */
private AudioCacheService cacheService;

/**
 * The receiver for messages from the AudioCacheService.
 */
private AudioCacheServiceReceiver cacheReceiver;

/**
 * The receiver for messages from the ringtone-setting service.
 */
private SetRingtoneReceiver ringtoneReceiver;

/**
 * The receiver for messages from the PlaylistManager service.
 */
private PlaylistManagerReceiver playlistReceiver;

/**
 * The manager through which broadcast messages are sent and received.
 */
private LocalBroadcastManager broadcastManager;

/**
 * Task for checking if things in cache have been deleted by the user.
 */
private CacheRefreshTask refreshTask;

/**
 * The view that contains information about the track.
 */
private View trackInfoView;

/**
 * The saved scroll-Y of the track info dialog.
 */
int trackInfoScrollY;

/**
 * The saved title of the track info dialog.
 */
String trackInfoTitle;

/**
 * The saved album of the track info dialog.
 */
String trackInfoAlbum;

/**
 * The saved artist of the track info dialog.
 */
String trackInfoArtist;

/**
 * The saved year of the track info dialog.
 */
String trackInfoYear;

/**
 * The saved Shoutcast info of the track info dialog.
 */
String trackInfoShoutcast;

/**
 * The saved description of the track info dialog.
 */
String trackInfoDescription;

/**
 * The track we're currently getting info for.
 */
AudioItem pendingTrack;

/**
 * The task we're using to read the info, if any.
 */
TrackInfoTask pendingTask;

/**
 * The last HTML we read from the Bad7 service.
 */
volatile String lastStatusHtml;

/**
 * Whether the saved playlist can be refreshed.
 */
private boolean playlistExpandable;

/**
 * Whether autoplay of the first track is pending or not.
 */
private boolean autoPlayPending;

/**
 * Whether the Activity is retaining non-configuration state or not.
 */
private boolean retainingConfig;

/**
 * The RecyclerView that shows the playlist.
 */
protected RecyclerView recyclerView;

/**
 * The layout manager for the RecyclerView.
 */
protected LinearLayoutManager layoutManager;

/**
 * The refresh menu item (only exists when it's possible to refresh).
 */
private MenuItem refreshMenuItem;

/**
 * Whether or not we are spinning the refresh indicator.
 */
private boolean refreshSpinning;

/**
 * Whether we ever need to show the refresh menu item.
 */
private boolean refreshNeeded;

/**
 * Whether we're showing the track information dialog or not.
 */
boolean showingTrackInfo;

/**
 * The playlist we are using.
 */
private Playlist playlist;

private CacheSnapshot cacheSnapshot;

/**
 * The SeekBar that shows playback progress.
 */
private SeekBar progressBar;

/**
 * The current time indicator.
 */
private TextView currentTimeView;

/**
 * The text view that shows the track status.
 */
private TextView trackTitleView;

/**
 * Starts at -1 and is passed to ActivityUtils.getActivityTitle to build the fallback share text
 * when no track text is available.
 */
int lastPlayedIndex = -1;

/**
 * The request code of the request that is waiting for a permission result.
 */
private int pendingRequestCode = RequestNone;

/**
 * The track index of the request that is waiting for a permission result.
 */
private int pendingTrackIndex = -1;

/**
 * The user's preferred player type.
 */
private PlayerType playerType = PlayerType.STREAM;

/**
 * A toast that we use to show playlist information.
 */
private Toast toast = null;

private int placeholderIndexA = -536870913;

private int placeholderIndexB = -536870913;

/**
 * Indicates whether the audio service is connected.
 */
private boolean serviceBound = false;

/**
 * Indicates whether the audio service is connecting.
 */
private boolean serviceBinding = false;

/**
 * Indicates whether the user may set the ringtone.
 */
private boolean ringtoneAllowed = false;

/**
 * Indicates whether the user may set the notification sound.
 */
private boolean notificationAllowed = false;

/**
 * Indicates whether the user may set the alarm sound.
 */
private boolean alarmAllowed = false;

/**
 * Whether sharing from the context menu is enabled or not.
 */
private boolean shareEnabled = true;

/**
 * Whether the share action button is enabled or not.
 */
private boolean showShareAction = true;

/**
 * Whether the current time indicator is on or not.
 */
private boolean timeBlinkOn = false;

/**
 * A handler that we can use to run code on the UI thread.
 */
private final Handler handler = new Handler();

/**
 * The display's rotation when we launch.
 */
private int displayRotation = -1;

/**
 * The track that we should autoplay, as passed in the starting intent.
 */
private int autoPlayTrack = -1;

/**
 * Handles the connection to the audio service.
 */
private ServiceConnection audioConnection = new ServiceConnection() {
    // Takes the service from the weak reference held in the binder. That reference can be empty,
    // so audioService may still be null here, and then the playlist sync and autoplay below are
    // skipped.
    @Override
    public void onServiceConnected(final ComponentName name,
        final IBinder binder) {
        audioService = (AudioService) ((WeakBinder) binder).reference.get();

        serviceBound = true;
        isProgressShown();

        if (playlist != null && audioService != null) {
            Playlist servicePlaylist = audioService.getPlaylist();

            // If the service already holds a non-empty playlist, the activity adopts the service's
            // object only when it is the same playlist, so the list shows the index and state of
            // what is really playing. A different playlist in the service is left untouched.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (playlist.isSamePlaylist(servicePlaylist)) {
                    playlist = servicePlaylist;
                    // Player type 2 is used throughout this activity, matching the PLAYER_TYPE
                    // extra put into the play intents.
                    audioService.playerType = 2;
                    audioService.setAutoPlay(isCacheEnabled());
                    isCacheEnabled();

                    PlaylistAdapter2 adapter =
                        (PlaylistAdapter2) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // An empty or missing service playlist is replaced by ours, so later play intents
                // can index into it.
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(isCacheEnabled());
            }

            isCacheEnabled();
            startCacheRefresh();

            // Autoplay runs only once the service is known. An index from the start intent takes
            // priority over the pending first-track autoplay. Both flags are cleared so that a
            // later reconnect does not replay the track.
            if (autoPlayTrack >= 0) {
                playTrack(autoPlayTrack);
                autoPlayTrack = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                playTrack(0);
                autoPlayPending = false;
            }
        }

        // Rebuilds the options menu so that onPrepareOptionsMenu can show the go-to-current-track
        // item now that the service is known.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        // Only the flag is cleared. audioService keeps its last reference until onDestroy sets it
        // to null.
        serviceBound = false;
    }
};

/**
 * Handles the connection to the cache service.
 */
private ServiceConnection cacheConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(final ComponentName name,
        final IBinder binder) {
        cacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();

        cacheConnected = true;

        // The shared cache file is merged into this activity's own cache file before the service
        // switches to it. onStart repeats these two calls when the cache is still connected from
        // an earlier start.
        cacheService.mergeAndDelete("audio_cache.dat");
        cacheService.setCurrentFile("Podcast_1604927329_147fc183b2_cache.dat");
        isCacheEnabled();

        // When the service is already playing this playlist, autoplay is switched on for it now
        // that cached files can be used.
        if (audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist())) {
            audioService.setAutoPlay(true);
        }

        // Tell the adapter about the cache service.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache(cacheService);
        }

        // Checks the cached files against the disk now that the cache service is reachable.
        startCacheRefresh();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        cacheConnected = false;
        cacheSnapshot = null;
        isCacheEnabled();

        // Tell the adapter we got rid of the cache.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }
    }
};

/**
 * The timer that toggles the current time indicator.
 */
private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
    // Each tick sets the time view to the state held in timeBlinkOn and then flips the flag, so
    // the view alternates between visible and invisible.
    @Override
    public void run() {
        if (currentTimeView != null) {
            currentTimeView.setVisibility(
                    timeBlinkOn ? View.VISIBLE : View.INVISIBLE);
            timeBlinkOn = !timeBlinkOn;
        }
    }
});

/**
 * Updates the progress bar and the current time once a second while playing.
 */
private Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
        // The position comes from the service, where -1 means there is none; that case shows 0:00.
        // While playing, the runnable reposts itself every 1000 ms. It therefore stops by itself
        // after a pause or stop and must be posted again to restart.
        if (audioService != null) {
            if (progressBar != null) {
                int position = audioService.getPosition();
                if (position != -1) {
                    progressBar.setProgress(position);
                    setCurrentTime(formatPosition(position));
                } else {
                    progressBar.setProgress(position);
                    setCurrentTime("0:00");
                }

                if (audioService.isPlaying()) {
                    progressBar.postDelayed(
                        Podcast_1604927329_147fc183b2.this.progressUpdater, 1000L);
                }
                return;
            }

            isProgressShown();
        }
    }
};
/* endregion */

/* region Methods */

/**
 * Causes the refresh indicator to stop spinning.
 */
private void stopRefreshAnimation() {
    if (refreshMenuItem != null) {
        MenuItemCompat.collapseActionView(refreshMenuItem);
    }

    // The flag is cleared even when there is no menu item, so onCreateOptionsMenu does not restart
    // the spinner.
    refreshSpinning = false;
}

/**
 * Saves the current playlist.
 */
private void savePlaylist() {
    // The playlist is parked in the manager's static current-playlist slot before the SAVE intent
    // starts, so the service reads it from there. The file name is the same one used by LOAD and
    // EXPAND.
    Intent manager = new Intent(
            "com.mivorio.dev468896.app500418.Podcast_1604927329_147fc183b2.PlaylistManager.action.SAVE",
            null,
            this,
            Podcast_1604927329_147fc183b2_PlaylistManager.class);
    manager.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
            "Podcast_1604927329_147fc183b2_playlist.json");
    Podcast_1604927329_147fc183b2_PlaylistManager.setCurrentPlaylist(playlist);
    startService(manager);
}

/**
 * Wraps the play intent in a PendingIntent that the cache service can fire when a download
 * finishes. Callers pass a fresh code from RequestCodes.next(): with flag 0, Android returns an
 * existing PendingIntent with the same code and intent, keeping its old extras.
 */
static PendingIntent createPlayPendingIntent(final Context context,
    final Playlist playlist, final int position, final String title,
    final int requestCode) {
    return PendingIntent.getService(context, requestCode,
        buildPlayIntent(context, playlist, position, title), 0);
}

/**
 * Builds a PLAY intent for AudioService. It carries the track index, player type 2, the playlist
 * id when there is a playlist, the manager's action prefix and the title when it is non-empty. It
 * also holds a PendingIntent for a LOAD of this playlist's JSON file, which the service can fire
 * to read the playlist.
 */
private static Intent buildPlayIntent(final Context context,
    final Playlist playlist, final int position, final String title) {
    Intent resultIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
        null,
        context,
        AudioService.class);
    resultIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
        position);
    resultIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
    if (playlist != null) {
        resultIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID",
            playlist.id);
    }

    resultIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
        Podcast_1604927329_147fc183b2_PlaylistManager.getActionPrefix());

    if (title != null && !title.isEmpty()) {
        resultIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
    }

    Intent loadIntent =
        Podcast_1604927329_147fc183b2_PlaylistManager.createLoadIntent(context,
            "Podcast_1604927329_147fc183b2_playlist.json");

    resultIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
        PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));

    return resultIntent;
}

/**
 * Builds share text of the form "title (album, artist, date) uri", using only the parts that are
 * non-empty. For example, title T, artist A, no album and no year gives "T (A) uri". The result is
 * passed through the listening_to string.
 */
private String buildNowPlayingText(final AudioItem currentItem) {
    String nowPlaying = "";

    if (currentItem != null) {
        String title = currentItem.title;
        if (title != null && title.length() > 0) {
            boolean haveAlbum = false;
            boolean haveArtist = false;
            boolean haveYear = false;

            String album = currentItem.album;
            String artist = currentItem.artist;
            String year = currentItem.date;

            if (album != null && album.length() > 0) {
                haveAlbum = true;
            }

            if (artist != null && artist.length() > 0) {
                haveArtist = true;
            }

            if (year != null && year.length() > 0) {
                haveYear = true;
            }

            // The parentheses are added only when at least one of album, artist or year exists. A
            // comma is written only after a part that came before it.
            if (haveAlbum || haveArtist || haveYear) {
                title += " (";

                if (haveAlbum) {
                    title += album;

                    if (haveArtist) {
                        title += ", " + artist;
                    }

                    if (haveYear) {
                        // The date string is parsed by DateParser and shown as an abbreviated date
                        // in the device's format.
                        Date published = DateParser.parse(year);
                        title += ", " + DateUtils.formatDateTime(this,
                            published.getTime(),
                            DateUtils.FORMAT_SHOW_DATE |
                            DateUtils.FORMAT_ABBREV_ALL);
                    }
                } else {
                    if (haveArtist) {
                        title += artist;

                        if (haveYear) {
                            Date published = DateParser.parse(year);
                            title += ", " +
                                DateUtils.formatDateTime(this,
                                    published.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE |
                                    DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else {
                        if (haveYear) {
                            Date published = DateParser.parse(year);
                            title += DateUtils.formatDateTime(this,
                                published.getTime(),
                                DateUtils.FORMAT_SHOW_DATE |
                                    DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                }

                title += ")";
            }

            // A space separates the text from the uri that is appended next.
            if (title.length() > 0) {
                title += " ";
            }

            nowPlaying = title + currentItem.uri;
        } else {
            // With no title, the text is just the uri, or stays empty when the uri is null or
            // empty.
            String file = currentItem.uri;
            if (file != null && file.length() > 0) {
                nowPlaying = currentItem.uri;
            }
        }
    }

    return getString(R.string.listening_to, nowPlaying);
}

/**
 * Asks the manager to LOAD the saved JSON file, passing maxAge in milliseconds as
 * MAX_AGE_MILLISECS. The answer arrives in PlaylistManagerReceiver as PLAYLIST_LOADED, or as
 * PLAYLIST_NOT_LOADED, which starts an expansion.
 */
private void requestPlaylistLoad(final long maxAge) {
    // Ask PlaylistManager to load any current playlist and get back to us.
    Intent loadIntent = new Intent(
        "com.mivorio.dev468896.app500418.Podcast_1604927329_147fc183b2.PlaylistManager.action.LOAD",
        null,
        this,
        Podcast_1604927329_147fc183b2_PlaylistManager.class);
    loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
        "Podcast_1604927329_147fc183b2_playlist.json");
    loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS",
        maxAge);
    startService(loadIntent);
}

/**
 * Closes the progress dialog and shows the track info dialog on the UI
 * thread.
 */
private void presentTrackInfo(final AudioItem item, final DownloadResult result) {
    // Clears the pending task and track first, so onSaveInstanceState no longer records a fetch in
    // progress. The dialog work is posted to the handler and runs on the UI thread after the
    // current callback returns.
    pendingTask = null;
    pendingTrack = null;

    if (handler != null) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The progress dialog is removed rather than dismissed, so onCreateDialog builds
                // it fresh the next time. The scroll offset is reset so the new info opens at the
                // top.
                removeDialog(DialogShowProgress);
                fillTrackInfo(item, result);
                trackInfoScrollY = 0;
                showingTrackInfo = true;
                showDialog(DialogShowTrackInfo);
                hasTitleChanged(item.uri);
            }
        });
    }
}

/**
 * Applies the mode to the service and to the activity's playlist, then stores its name under
 * REPEAT_MODE in the preferences file named after the sound board activity. commit writes the
 * value before returning. A null or empty toastText shows no toast.
 */
private void setRepeatMode(final Playlist.RepeatMode repeatMode,
        final String toastText)
{
    if (audioService != null) {
        audioService.setRepeatMode(repeatMode);
    }

    if (playlist != null) {
        playlist.repeatMode = repeatMode;
    }

    final SharedPreferences settings =
        getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity",
        Context.MODE_PRIVATE);
    if (settings != null) {
        SharedPreferences.Editor editor = settings.edit();
        if (editor != null) {
            editor.putString("REPEAT_MODE", repeatMode.name());

            editor.commit();
        }
    }

    if (toastText != null && toastText.length() > 0) {
        if (toastText != null && toastText.length() > 0) {
            // A single Toast is created lazily and reused, so rapid taps replace the message
            // instead of queuing several toasts.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }
}

/**
 * Fills the track info dialog's fields from the item and the station
 * status, if there is one.
 */
private void fillTrackInfo(final AudioItem item, final DownloadResult result) {
    String shoutcastInfo;

    // DownloadResult.empty() is compared by identity and counts as having no station data.
    if (result != null && result != DownloadResult.empty()) {
        String lineEnding = System.getProperty("line.separator");

        trackInfoTitle = result.getSongTitle().length() > 0
                ? item.title + lineEnding + lineEnding + result.getSongTitle()
                : item.title;

        shoutcastInfo =
                getString(result.online != 0 ?
                        R.string.metadata_status_online :
                        R.string.metadata_status_offline) + lineEnding +
                getString(R.string.metadata_current_listeners,
                        Integer.valueOf(result.currentListeners),
                        Integer.valueOf(result.uniqueListeners)) + lineEnding +
                getString(R.string.metadata_peak_listeners,
                        Integer.valueOf(result.peakListeners)) + lineEnding +
                getString(R.string.metadata_max_listeners,
                        Integer.valueOf(result.maxListeners)) + lineEnding +
                getString(R.string.metadata_bitrate,
                        Integer.valueOf(result.bitrate));
    } else {
        trackInfoTitle = item.title;
        shoutcastInfo = "";
    }

    trackInfoShoutcast = shoutcastInfo;
    // Artist, album and year are set to empty strings here, so onPrepareDialog hides those rows
    // for every track shown through this method.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.description;
}

/**
 * Shows a dialog that asks the user to confirm a request.
 */
private void showConfirmDialog(final String confirmMessage,
    final DialogInterface.OnClickListener listener,
    final DialogInterface.OnCancelListener cancelListener) {
    // Both buttons share one listener, which tells them apart by its which argument. Cancelling
    // with back or an outside touch goes to cancelListener instead.
    new AlertDialog.Builder(this)
        .setMessage(confirmMessage)
        .setPositiveButton(android.R.string.ok, listener)
        .setNegativeButton(android.R.string.cancel, listener)
        .setOnCancelListener(cancelListener)
        .create()
        .show();
}

private boolean cachedFileExists(AudioCacheService cache, final String fileName) {
    // Returns false for a missing cache or an empty name before touching the file system.
    // Otherwise it checks the path that the cache service builds for the file name.
    return cache != null && fileName != null && fileName.length() > 0
            && new File(cache.getFilePath(fileName)).exists();
}

private boolean hasTitleChanged(final String newTitle) {
    // True when the uri differs from lastStatusHtml; a null uri counts as unchanged.
    // onPrepareDialog uses this to decide whether a live stream needs a new download.
    return newTitle != null && !newTitle.equals(lastStatusHtml);
}

/* region Permission-related code */

/**
 * Asks the user for permission to write to external storage, then sets
 * the sound if it is granted.
 *
 * @param requestCode the kind of sound being set.
 * @param trackIndex the index of the track being set.
 */
private void checkRingtonePermission(final int requestCode,
        final int trackIndex) {
    // The request is stored before any dialog or system prompt, because the asynchronous callbacks
    // receive no track index of their own.
    pendingRequestCode = requestCode;
    pendingTrackIndex = trackIndex;

    if (ContextCompat.checkSelfPermission(this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
        PackageManager.PERMISSION_GRANTED) {
        // When Android reports that a rationale should be shown, the explanation dialog comes
        // first. The system request is made only on OK and reuses the stored request code; any
        // other answer or a cancel drops the pending request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showConfirmDialog(
                getString(R.string.file_save_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                        final int which) {
                        switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(
                                Podcast_1604927329_147fc183b2.this,
                                new String[] {Manifest.permission.
                                    WRITE_EXTERNAL_STORAGE},
                                pendingRequestCode);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            pendingRequestCode = RequestNone;
                            pendingTrackIndex = -1;
                            break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        pendingRequestCode = RequestNone;
                        pendingTrackIndex = -1;
                    }
                });
            return;
        }

        // The request code is the menu category, which onRequestPermissionsResult maps back to a
        // sound type.
        ActivityCompat.requestPermissions(this,
            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
            requestCode);
        return;
    }

    // Already have permission -- set the sound.
    switch (requestCode) {
    case MenuCategoryRingtone:
        setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
        break;
    case MenuCategoryNotification:
        setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
        break;
    case MenuCategoryAlarm:
        setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
        break;
    default:
        break;
    }

    pendingRequestCode = RequestNone;
    pendingTrackIndex = -1;
}

/**
 * Asks the user for permission to write to system settings.
 *
 * @param requestCode the kind of sound being set.
 * @param trackIndex the index of the track being set.
 */
private void requestWriteSettingsPermission(final int requestCode,
        final int trackIndex) {
    // On OK, the system screen for managing write settings opens for this package.
    // onActivityResult, with RequestSystemSettings, continues to checkRingtonePermission if the
    // permission was granted there.
    pendingRequestCode = requestCode;
    pendingTrackIndex = trackIndex;

    showConfirmDialog(
        getString(R.string.write_settings_permission_request),
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog,
                final int which) {
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    Intent settingsIntent =
                        new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    settingsIntent.setData(
                        Uri.parse("package:com.mivorio.dev468896.app500418"));
                    startActivityForResult(settingsIntent,
                        RequestSystemSettings);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                default:
                    pendingRequestCode = RequestNone;
                    pendingTrackIndex = -1;
                    break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                pendingRequestCode = RequestNone;
                pendingTrackIndex = -1;
            }
        });
}
/* endregion */

/**
 * Hands the loaded playlist to the audio service, keeping the current
 * track if the service is already playing from the same playlist.
 */
private void syncServicePlaylist(final Playlist loaded) {
    if (audioService != null && loaded != null) {
        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            Playlist.prepare();
            // If the service is not holding this activity's current playlist, the loaded list
            // replaces it only when it is the same playlist. Otherwise the method returns and the
            // service is left alone.
            if (!servicePlaylist.matches((Object) playlist)) {
                if (!servicePlaylist.isSamePlaylist(loaded)) {
                    return;
                }

                // Carries the playing position over to the reloaded list. The service's index is
                // kept when the loaded item there matches the service's current item; otherwise
                // that item is searched with indexOf and then by uri. For example, an episode at
                // index 4 that moved to 6 after a reload is found at 6.
                int index = servicePlaylist.getCurrentIndex();
                if (index == -1 || !AudioItem.areSame(loaded.getItem(index),
                        audioService.getCurrentItem())) {
                    AudioItem current = audioService.getCurrentItem();
                    if (current != null) {
                        index = loaded.indexOf(current);
                        if (index == -1) {
                            index = loaded.indexOfUri(current.uri);
                        }
                    } else {
                        index = -1;
                    }
                }

                // An index of -1 or out of range leaves the loaded list's current index unchanged.
                if (loaded.isValidIndex(index)) {
                    loaded.setCurrentIndex(index);
                }
            }

            // The context menu reads playlist.state, so the loaded list takes over the
            // service's state.
            loaded.state = audioService.getState();
        }

        // The service also receives the loaded list when it had no playlist at all.
        audioService.setPlaylist(loaded);
        audioService.playerType = 2;
    }
}

private void setTrackTitle(final String text) {
    // statusText is recorded so onSaveInstanceState can restore it. The view is looked up lazily,
    // because playTrack and onStop clear the cached reference.
    statusText = text;

    if (trackTitleView == null) {
        trackTitleView =
            (TextView) findViewById(R.id.track_title);
    }

    if (trackTitleView != null) {
        trackTitleView.setText(text);
    }
}

/**
 * Formats a position in milliseconds through FormatUtils, for the time label next to the progress
 * bar.
 */
private static String formatPosition(final int position) {
    return FormatUtils.formatMilliseconds(position);
}

/**
 * Each failing check shows a long toast and returns before anything is sent: external storage not
 * mounted, no playlist, an invalid index, a live stream, or a ringtone on a device without phone
 * service. Otherwise SetRingtoneService receives the item, the playlist folder and the type.
 */
private void setRingtone(final int trackIndex, final int type) {
    if (!isExternalStorageMounted()) {
        Toast.makeText(this,
            getString(
                R.string.unable_to_set_no_external_storage,
                getRingtoneTypeName(type)),
            Toast.LENGTH_LONG)
            .show();
        return;
    }

    if (playlist == null) {
        Toast.makeText(this,
            R.string.error_no_playlist,
            Toast.LENGTH_LONG)
            .show();
        return;
    }

    AudioItem selectedItem = null;
    if (playlist.isValidIndex(trackIndex)) {
        selectedItem = playlist.getItem(trackIndex);
    }

    if (selectedItem == null) {
        Toast.makeText(this,
            R.string.error_could_not_get_selected_item,
            Toast.LENGTH_LONG)
            .show();
        return;
    }

    if (selectedItem.type.isLiveStream()) {
        Toast.makeText(this,
            getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
            Toast.LENGTH_LONG).show();
        return;
    }

    if (!hasTelephonyService() && type == RingtoneManager.TYPE_RINGTONE) {
        // Without a phone there is no ringtone to set.
        Toast.makeText(this,
            R.string.unable_to_set_ringtone_on_wifi,
            Toast.LENGTH_LONG).show();
        return;
    }

    Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
    setRingtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM",
        selectedItem);
    setRingtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER",
        playlist.folder);
    setRingtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE",
        type);
    startService(setRingtoneIntent);
}

/**
 * Sets the playlist's current index first, so the list and the service agree on it, and then looks
 * the item up through the adapter. Nothing is sent when the adapter has no item there or the
 * service is not bound yet.
 */
private void playTrack(final int position) {
    if (playlist != null) {
        playlist.setCurrentIndex(position);
    }

    PlaylistAdapter2 adapter =
        (PlaylistAdapter2) recyclerView.getAdapter();
    AudioItem selectedItem = null;

    if (adapter != null) {
        selectedItem = adapter.getItem(position);
    }

    if (selectedItem != null && audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.playerType = 2;
        audioService.setAutoPlay(true);

        Intent resultIntent =
            new Intent(audioService.getPlayAction(),
            null,
            this,
            audioService.getClass());
        resultIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
            position);

        // A saved position of 0 or more from the cache is sent as SEEK_TO, so playback resumes
        // where it stopped. The rewind menu item resets this position to 0.
        if (cacheService != null) {
            int seekPosition = cacheService.getPosition(selectedItem.uri);

            if (seekPosition >= 0) {
                resultIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO",
                    seekPosition);
            }
        }

        startService(resultIntent);

        // Drops the cached title view so that setTrackTitle looks it up again.
        trackTitleView = null;

        // When not bound, the same play intent is used to bind. serviceBinding stops onStart from
        // binding a second time.
        if (!serviceBound) {
            serviceBinding = true;
            bindService(resultIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }
}

/**
 * Maps a RingtoneManager type to its display name. Any other type throws IllegalArgumentException,
 * so callers pass only the ringtone, notification and alarm types.
 */
private String getRingtoneTypeName(final int ringtoneType) {
    int resourceId;

    switch (ringtoneType) {
    case RingtoneManager.TYPE_RINGTONE:
        resourceId = R.string.ringtone;
        break;
    case RingtoneManager.TYPE_NOTIFICATION:
        resourceId = R.string.notification_sound;
        break;
    case RingtoneManager.TYPE_ALARM:
        resourceId = R.string.alarm_sound;
        break;
    default:
        throw new IllegalArgumentException(
            "Invalid type: " + String.valueOf(ringtoneType));
    }

    return getString(resourceId);
}

private void setCurrentTime(final String timeText) {
    // Looks the view up lazily, like setTrackTitle, and does nothing when the layout has no such
    // view.
    if (currentTimeView == null) {
        currentTimeView = (TextView) findViewById(R.id.time_current);
    }

    if (currentTimeView != null) {
        currentTimeView.setText(timeText);
    }
}

private static boolean isProgressShown() {
    return false;
}

private static boolean showsNowPlayingText() {
    return false;
}

/**
 * Caching is always on here, so every setAutoPlay call that passes isCacheEnabled() passes true.
 */
private static boolean isCacheEnabled() {
    return true;
}

/**
 * Playlists that are loaded or expanded get this repeat mode, replacing whatever they carried.
 */
private static Playlist.RepeatMode getDefaultRepeatMode() {
    return Playlist.RepeatMode.OFF;
}

/**
 * Starts the task that checks the cache against the playlist.
 */
private void startCacheRefresh() {
    // A new task is made on every call; only the latest one is kept in refreshTask, and that one
    // is cancelled in onStop. AsyncTask.execute runs the tasks one after another on the default
    // serial executor.
    refreshTask = new CacheRefreshTask();
    if (refreshTask != null) {
        refreshTask.execute();
    }
}

private static boolean autoPlaysOnLoad() {
    return false;
}

private static String getEventPrefix() {
    // Lower-cases "Podcast" and appends the suffix, giving "podcast_event".
    return "Podcast".toLowerCase() + "_event";
}

private void expandPlaylist() {
    // Builds a playlist shell, with no tracks added, that has this playlist's fixed id, a manual
    // source, the current play order, repeat off and the episode activity class. It parks the
    // shell in the manager and asks EXPAND to fill it from the four resource arrays of files,
    // titles, descriptions and track types, saving the result afterwards.
    Intent exIntent = new Intent(
            "com.mivorio.dev468896.app500418.Podcast_1604927329_147fc183b2.PlaylistManager.action.EXPAND",
            null,
            getApplicationContext(),
            Podcast_1604927329_147fc183b2_PlaylistManager.class);

    Playlist.PlaylistExpander expander =
        new Playlist.PlaylistExpander(this);
    expander.id =
        "Podcast_1604927329_147fc183b2/podcast_playlist_214";
    expander.source = Playlist.PlaylistSource.MANUAL;
    expander.shuffleMode = getPlaybackOrder();
    expander.repeatMode = Playlist.RepeatMode.OFF;
    expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604927329_147fc183b2_Episode";

    Podcast_1604927329_147fc183b2_PlaylistManager.setCurrentPlaylist(expander.build());
    exIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
            R.array.Podcast_1604927329_147fc183b2_track_files);
    exIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Podcast_1604927329_147fc183b2_track_titles);
    exIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Podcast_1604927329_147fc183b2_track_descriptions);
    exIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Podcast_1604927329_147fc183b2_track_types);
    exIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
            "Podcast_1604927329_147fc183b2_playlist.json");
    exIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
        true);
    startService(exIntent);

    // The spinner stops when PLAYLIST_EXPANDED or an ERROR_EXPANDING status comes back to
    // PlaylistManagerReceiver.
    showRefreshSpinner();
}

private void refreshAdapter() {
    if (recyclerView == null) {
        return;
    }

    // Creates the adapter on first use, with this activity as its click and context-menu listener,
    // the row layout and the current cache. Later calls hand the existing adapter the current
    // playlist and, when bound, the cache.
    if (recyclerView.getAdapter() == null) {
        recyclerView.setAdapter(new PlaylistAdapter2(
                this,
                this,
                this,
                playlist,
                cacheService,
                R.layout.podcast_list_row_podcast_1604927329_147fc183b2));
    } else {
        PlaylistAdapter2 adapter =
            (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setPlaylist(playlist);

            if (cacheService != null) {
                adapter.setCache(cacheService);
            }
        }
    }

    restoreScrollPosition();

    // Pending autoplay needs both the playlist and the service.
    if (playlist == null || audioService == null) {
        return;
    }

    boolean playing;
    // Playback starts only when the service is stopped, or is paused on a different playlist, so a
    // paused episode of this playlist is not restarted. The start-intent index is consumed either
    // way.
    if (autoPlayTrack >= 0) {
        playing = playlist.isSamePlaylist(audioService.getPlaylist());

        if (audioService.isStopped() ||
            (audioService.isPaused() && !playing)) {
            playTrack(autoPlayTrack);
        }

        autoPlayTrack = -1;
    } else if (autoPlayPending) {
        playing = playlist.isSamePlaylist(audioService.getPlaylist());

        if (audioService.isStopped() ||
            (audioService.isPaused() && !playing)) {
            playTrack(0);
        }
    } else {
        // With nothing pending, autoPlayPending is left as it is.
        return;
    }

    autoPlayPending = false;
}

private Playlist.ShuffleMode getPlaybackOrder() {
    // The order used for this activity is sequential. The value feeds both expanded and loaded
    // playlists.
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

private void restoreScrollPosition() {
    // Scrolls to the row index that saveScrollPosition stored in the activity's own preferences,
    // or to the top when none was stored.
    final SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
    if (settings == null) {
        return;
    }

    int listIndex = settings.getInt("listIndex", 0);
    if (layoutManager != null) {
        layoutManager.scrollToPosition(listIndex);
    }
}

private void saveScrollPosition() {
    if (layoutManager == null) {
        return;
    }

    // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, for example
    // when one tall row fills the screen; that case saves 0.
    int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
    if (listIndex == -1) {
        listIndex = 0;
    }

    final SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
    if (settings == null) {
        return;
    }

    final SharedPreferences.Editor editor = settings.edit();
    if (editor != null) {
        editor.putInt("listIndex", listIndex);
        // The playback state name and the current index are stored next to the scroll index in the
        // same commit.
        if (playlist != null) {
            editor.putString("playerState", playlist.state.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
    }
}

private boolean isPlayingPlaylist() {
    // True only when the service holds the same playlist as this activity. The receivers and the
    // prev/next buttons use it to decide between commanding the service and moving locally.
    return audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist());
}

private boolean canWriteSettings() {
    // Settings.System.canWrite exists only from API 23. Earlier versions need no runtime check, so
    // true is returned.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        return Settings.System.canWrite(this);
    }

    return true;
}

private boolean hasTelephonyService() {
    TelephonyManager manager = (TelephonyManager)
            getSystemService(Context.TELEPHONY_SERVICE);
    // A missing TelephonyManager counts as having telephony. Only an explicit PHONE_TYPE_NONE, as
    // on a Wi-Fi-only tablet, returns false.
    return manager == null
            || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
}

private static boolean isExternalStorageMounted() {
    // Only the read-write mounted state counts; read-only media is rejected.
    return Environment.MEDIA_MOUNTED.equals(Environment.
            getExternalStorageState());
}

private void showRefreshSpinner() {
    boolean actionMissing;

    // If the refresh item does not exist yet, refreshSpinning stays true and onCreateOptionsMenu
    // starts the spinner once the item is created. When the item exists, its action view expands
    // and the flag is cleared.
    if (refreshMenuItem != null) {
        MenuItemCompat.expandActionView(refreshMenuItem);
        actionMissing = false;
    } else {
        // Spin once the menu item exists.
        actionMissing = true;
    }

    refreshSpinning = actionMissing;
}
/* endregion */

/* region Event handlers */

@Override
protected final void applyColors(final int newTrackIndex,
    final int previousTrackIndex) {
    // Only records the newly selected track; -1 leaves the previous selection in place.
    if (newTrackIndex != -1) {
        selectedPosition = newTrackIndex;
    }
}

@Override
public final void onCreateItemContextMenu(final ContextMenu menu,
    final int position) {
    // Items are added with the menu category as group id and the track position as item id, which
    // onContextItemSelected reads back. An invalid position adds nothing.
    if (playlist == null || !playlist.isValidIndex(position)) {
        return;
    }

    AudioItem audioItem = playlist.getItem(position);

    // Set the header on the context menu for the track.
    if (audioItem != null) {
        menu.setHeaderTitle(audioItem.title);
    } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
    }

    // Without a connected cache service, no playback or download items are added, and only share
    // can appear.
    if (cacheService != null) {
        // The first branch covers remote, downloadable tracks that are not yet downloaded, and
        // works from the cache status. The other branch covers every other track and works from
        // playlist.state.
        if (audioItem != null && audioItem.isDownloadable() && !audioItem.isLocalFile()
                && !cacheService.isCached(audioItem.uri)) {
            // Download options are offered only when the item is not queued, downloading,
            // downloaded or playing. "Download and play" is also hidden while the item is
            // streaming.
            if (showDownloadOptions) {
                CacheItem.CacheStatus status;
                boolean canCache = cacheService != null
                    && (status = cacheService.getStatus(audioItem.uri)) != CacheItem.CacheStatus.QUEUED
                    && status != CacheItem.CacheStatus.DOWNLOADING
                    && status != CacheItem.CacheStatus.DOWNLOADED
                    && status != CacheItem.CacheStatus.PLAYING;

                if (canCache) {
                    if (cacheService.getStatus(audioItem.uri) !=
                        CacheItem.CacheStatus.STREAMING) {
                        menu.add(MenuCategoryDownload, position, 0,
                            R.string.audio_context_menu_download_and_play);
                    }
                    menu.add(MenuCategoryDownloadOnly, position, 0,
                        R.string.audio_context_menu_download);
                }
            }

            boolean isDownloading = cacheService != null &&
                    cacheService.getStatus(audioItem.uri) ==
                    CacheItem.CacheStatus.DOWNLOADING;

            if (isDownloading) {
                menu.add(MenuCategoryCancelDownload, position, 0,
                    R.string.audio_context_menu_cancel_download);
            }

            CacheItem.CacheStatus status;
            // Stream is offered unless the item is already streaming, downloading, downloaded or
            // playing.
            boolean canStream = cacheService != null
                && (status = cacheService.getStatus(audioItem.uri)) != CacheItem.CacheStatus.STREAMING
                && status != CacheItem.CacheStatus.DOWNLOADING
                && status != CacheItem.CacheStatus.DOWNLOADED
                && status != CacheItem.CacheStatus.PLAYING;

            if (canStream) {
                menu.add(MenuCategoryStream, position, 0,
                    R.string.audio_context_menu_stream);
            }

            // A row counts as the current track only when the service holds this same playlist and
            // the row is the playlist's current index.
            boolean isCurrentTrack = audioService != null
                && playlist.isSamePlaylist(audioService.getPlaylist())
                && playlist.isCurrentIndex(position);

            if (isCurrentTrack && audioService.isPlaying()) {
                menu.add(MenuCategoryPause, position, 0,
                    R.string.audio_context_menu_pause);
            }

            // Stop appears for a playing or paused current track, together with rewind when the
            // service position is past 0. For any other track, rewind depends on the position
            // saved in the cache.
            if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                menu.add(MenuCategoryStop, position, 0,
                    R.string.audio_context_menu_stop);
                if (audioService != null && audioService.getPosition() > 0) {
                    menu.add(MenuCategoryRestart, position, 0,
                        R.string.audio_context_menu_rewind);
                }
            } else if (cacheService.getPosition(audioItem.uri) > 0) {
                menu.add(MenuCategoryRestart, position, 0,
                    R.string.audio_context_menu_rewind);
            }
        } else {
            boolean isCurrentTrack = audioService != null
                && playlist.isSamePlaylist(audioService.getPlaylist())
                && playlist.isCurrentIndex(position);
            AudioService.PlaybackState state = playlist.state;

            // In this branch, play, pause and stop follow playlist.state instead of asking the
            // service. Play is hidden only while the current track is playing, pause also covers
            // Preparing, and stop appears in every state except Stopped.
            if (!isCurrentTrack || state != AudioService.PlaybackState.Playing) {
                menu.add(MenuCategoryPlay, position, 0,
                    R.string.audio_context_menu_play);
            }

            if (isCurrentTrack) {
                if (state == AudioService.PlaybackState.Playing ||
                    state == AudioService.PlaybackState.Preparing) {
                    menu.add(MenuCategoryPause, position, 0,
                        R.string.audio_context_menu_pause);
                }

                if (state != AudioService.PlaybackState.Stopped) {
                    menu.add(MenuCategoryStop, position, 0,
                        R.string.audio_context_menu_stop);
                }

                if (audioService != null && audioService.getPosition() > 0) {
                    menu.add(MenuCategoryRestart, position, 0,
                        R.string.audio_context_menu_rewind);
                }
            } else if (cacheService.getPosition(audioItem.uri) > 0) {
                menu.add(MenuCategoryRestart, position, 0,
                    R.string.audio_context_menu_rewind);
            }

            // Delete is offered only for tracks whose file the cache holds.
            if (audioItem != null &&
                cacheService.isCached(audioItem.uri)) {
                menu.add(MenuCategoryDelete, position, 0,
                    R.string.audio_context_menu_delete);
            }
        }
    }

    // Share does not depend on the cache and is shown whenever sharing is enabled.
    if (shareEnabled) {
        menu.add(MenuCategoryShare, position, 0, R.string.audio_context_menu_share);
    }
}

@Override
protected final boolean isHomeActivity() {
    return false;
}

@Override
public final String[] getActivityClasses() {
    // The class names come from the activity_000_classes string array resource.
    return getResources().getStringArray(R.array.activity_000_classes);
}

@Override
protected final String getActivityType() {
    return "Podcast";
}

@Override
public final void onItemClick(final int position) {
    // RecyclerView reports a row without a position as -1, so negative values are ignored.
    if (position < 0) {
        return;
    }

    // CLEAR_TOP brings back an episode screen already on the stack instead of stacking another
    // one. The episode screen reads the playlist from the manager's static slot set just below.
    Intent detailIntent = new Intent(this, Podcast_1604927329_147fc183b2_Episode.class);
    detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    detailIntent.putExtra("TRACK_INDEX", position);

    // The detail activity picks up the playlist from the PlaylistManager.
    Podcast_1604927329_147fc183b2_PlaylistManager.setCurrentPlaylist(playlist);

    // The intent is handed to AdLoader.showInterstitial, wrapped in an IntentLauncher, instead of
    // being started directly.
    AdLoader.showInterstitial(this, new IntentLauncher(this, detailIntent));
}

@Override
protected final String getActivityTitle() {
    return getString(R.string.Podcast_1604927329_147fc183b2_activity_title);
}

@Override
protected final boolean isAdEnabled() {
    return adPolicy.isEnabled(this, "none");
}

@Override
protected final void setContentLayout() {
    setContentView(R.layout.audio_main);
}

@Override
public final void loadAds() {
    // Loads a banner into contentAdLayout after the base class has loaded its ads.
    super.loadAds();
    AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
}

@Override
public void onActivityResult(final int requestCode,
        final int resultCode,
        final Intent data) {
    // Back from the write-settings screen: if the permission is now granted, the stored request
    // continues with the storage permission check; otherwise the pending request is dropped. Every
    // result still reaches the base class.
    if (requestCode == RequestSystemSettings) {
        if (canWriteSettings()) {
            if (pendingRequestCode != RequestNone && pendingTrackIndex != -1) {
                checkRingtonePermission(pendingRequestCode, pendingTrackIndex);
            }
        } else {
            pendingRequestCode = RequestNone;
            pendingTrackIndex = -1;
        }
    }

    super.onActivityResult(requestCode, resultCode, data);
}

@Override
public void onBackPressed() {
    super.onBackPressed();
}

@Override
public void onClick(final View view) {
    if (view == null) {
        return;
    }

    int id = view.getId();
    // Play hands the activity's playlist to the service and starts it at the playlist's current
    // index, or at 0 when there is no playlist.
    if (id == R.id.play) {
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;

            Intent playIntent = new Intent(audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass());
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                    playlist != null ? playlist.getCurrentIndex() : 0);
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            startService(playIntent);

            getEventPrefix();
            getString(R.string.Podcast_1604927329_147fc183b2_activity_title);
        }
    } else if (id == R.id.pause) {
        if (audioService != null) {
            startService(new Intent(audioService.getPauseAction(), null, this,
                    audioService.getClass()));
        }
    } else if (id == R.id.stop) {
        if (audioService != null) {
            startService(new Intent(audioService.getStopAction(), null, this,
                    audioService.getClass()));
        }
    } else if (id == R.id.prev) {
        // When the service plays this playlist, prev and next are sent to it. Otherwise only the
        // local playlist's current index moves, and the list is redrawn to show the change.
        if (isPlayingPlaylist()) {
            startService(new Intent(audioService.getPreviousAction(), null, this,
                    audioService.getClass()));
            return;
        }

        if (playlist != null) {
            playlist.previous();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }

        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    } else if (id == R.id.next) {
        if (isPlayingPlaylist()) {
            startService(new Intent(audioService.getNextAction(), null, this,
                    audioService.getClass()));
            return;
        }

        if (playlist != null) {
            playlist.next(Playlist.AdvanceReason.MANUAL);
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }

        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    } else if (id == R.id.indicator_shuffle) {
        if (getPlaybackOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
            Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
            getString(R.string.audio_shuffle_is_on);
            return;
        }

        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        getString(R.string.audio_shuffle_is_off);
    } else if (id == R.id.indicator_repeat) {
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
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
        default:
            break;
        }
    }
}

@Override
public boolean onContextItemSelected(final MenuItem item) {
    // The item id carries the track position and the group id the action, both set in
    // onCreateItemContextMenu.
    int position = item.getItemId();

    if (position == -1) {
        // No track was long clicked.
        return super.onContextItemSelected(item);
    }

    int groupId = item.getGroupId();

    // Track info stores the track and shows the progress dialog; onPrepareDialog then starts the
    // fetch for pendingTrack.
    if (groupId == MenuCategoryTrackInfo) {
        if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(position);
            if (selectedItem != null) {
                pendingTrack = selectedItem;
                showDialog(DialogShowProgress);
            }
        }
        return true;
    }

    switch (groupId) {
    // Each sound type goes ahead only when its allowed flag is set. Without write-settings
    // permission the user is first sent to the system screen; with it, the storage permission is
    // checked next.
    case MenuCategoryRingtone:
        if (ringtoneAllowed) {
            if (canWriteSettings()) {
                checkRingtonePermission(MenuCategoryRingtone, position);
            } else {
                requestWriteSettingsPermission(MenuCategoryRingtone, position);
            }
        }
        break;
    case MenuCategoryNotification:
        if (notificationAllowed) {
            if (canWriteSettings()) {
                checkRingtonePermission(MenuCategoryNotification, position);
            } else {
                requestWriteSettingsPermission(MenuCategoryNotification, position);
            }
        }
        break;
    case MenuCategoryAlarm:
        if (alarmAllowed) {
            if (canWriteSettings()) {
                checkRingtonePermission(MenuCategoryAlarm, position);
            } else {
                requestWriteSettingsPermission(MenuCategoryAlarm, position);
            }
        }
        break;
    case MenuCategoryShare:
        if (shareEnabled) {
            Intent shareIntent = null;

            if (playlist != null) {
                AudioItem selectedItem = playlist.getItem(position);

                if (selectedItem != null) {
                    // The share text is built from the selected item; empty text falls back to the
                    // activity title. An invalid item or a missing playlist shows a toast and
                    // shares nothing.
                    String nowPlaying = buildNowPlayingText(selectedItem);

                    if (nowPlaying.length() == 0) {
                        nowPlaying = getString(R.string.listening_to,
                                ActivityUtils.getActivityTitle(this, this.lastPlayedIndex));
                    }

                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                } else {
                    Toast.makeText(this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG)
                        .show();
                }
            } else {
                Toast.makeText(this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG)
                    .show();
            }

            if (shareIntent != null) {
                startActivity(shareIntent);
            }
        }
        break;
    // Download and play queues the download with a PendingIntent that plays this track when the
    // file is ready. With the cache bound, the request goes straight to the service. Otherwise an
    // intent to the cache service carries the uri, AUTOPLAY true and that PendingIntent.
    case MenuCategoryDownload:
        if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(position);

            if (selectedItem != null &&
                selectedItem.isDownloadable() &&
                !selectedItem.type.isLiveStream()) {
                // Each download gets its own request code, so its PendingIntent keeps its own
                // track index and title.
                int requestCode = RequestCodes.next();
                PendingIntent pendingIntent = createPlayPendingIntent(this,
                        playlist,
                        position,
                        selectedItem.title,
                        requestCode);
                if (pendingIntent != null) {
                    if (cacheService != null) {
                        cacheService.download(selectedItem.uri, false, true, pendingIntent);
                    } else {
                        Intent downloadIntent = new Intent(
                            "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                            null,
                            getApplicationContext(),
                            AudioCacheService.class);
                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
                            selectedItem.uri);
                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY",
                            true);
                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT",
                            pendingIntent);
                        startService(downloadIntent);
                    }

                    getEventPrefix();
                    getString(R.string.Podcast_1604927329_147fc183b2_activity_title);
                } else {
                    Toast.makeText(this,
                        R.string.error_unable_to_start_audio_service,
                        Toast.LENGTH_LONG)
                    .show();
                }
            }
        }
        break;
    // Download only goes the same way as download and play, but with AUTOPLAY false and no
    // PendingIntent.
    case MenuCategoryDownloadOnly:
        if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(position);

            if (selectedItem != null &&
                selectedItem.isDownloadable() &&
                !selectedItem.type.isLiveStream()) {
                if (cacheService == null) {
                    Intent downloadIntent = new Intent(
                        "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                        null,
                        getApplicationContext(),
                        AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
                        selectedItem.uri);
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY",
                        false);
                    startService(downloadIntent);
                } else {
                    cacheService.download(selectedItem.uri, false);
                }
            }
        }
        break;
    case MenuCategoryCancelDownload:
        // Cancelling needs the bound cache service; without it the selection does nothing.
        if (playlist != null && cacheService != null) {
            AudioItem selectedItem = playlist.getItem(position);

            if (selectedItem != null) {
                cacheService.cancelDownload(selectedItem.uri);
            }
        }
        break;
    case MenuCategoryStream:
    case MenuCategoryPlay:
        // Stream and play share playTrack, which resumes from any position saved in the cache.
        playTrack(position);

        getEventPrefix();
        getString(R.string.Podcast_1604927329_147fc183b2_activity_title);
        break;
    case MenuCategoryPause:
        // Pause and stop act only on the current track of the playlist the service holds, so a
        // menu opened for another row does nothing.
        if (audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist())
                && playlist.isCurrentIndex(position)) {
            audioService.playerType = 2;
            audioService.setAutoPlay(true);

            startService(new Intent(audioService.getPauseAction(),
                    null,
                    this,
                    audioService.getClass()));
        }
        break;
    case MenuCategoryStop:
        if (audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist())
                && playlist.isCurrentIndex(position)) {
            audioService.playerType = 2;
            audioService.setAutoPlay(true);

            startService(new Intent(audioService.getStopAction(),
                    null,
                    this,
                    audioService.getClass()));
        }
        break;
    case MenuCategoryRestart:
        // For the current track of the playlist being played, rewind seeks the service to 0 and
        // clears the saved position. For any other track it only clears the saved position, so the
        // next play starts from the beginning. The list is redrawn when either happened.
        if (audioService != null &&
                playlist != null) {
            boolean somethingChanged = false;

            if (playlist.isSamePlaylist(audioService.getPlaylist())
                    && playlist.isCurrentIndex(position)) {
                audioService.playerType = 2;
                audioService.setAutoPlay(true);

                audioService.seekTo(0);

                if (cacheService != null) {
                    cacheService.setPosition(playlist.getUri(position), 0);
                }

                somethingChanged = true;
            } else if (cacheService != null) {
                // Forget the saved position of the track.
                cacheService.setPosition(playlist.getUri(position), 0);
                somethingChanged = true;
            }

            if (somethingChanged) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        break;
    case MenuCategoryDelete:
        // Deletion goes through the bound cache service, or through a DELETE intent to the cache
        // service when it is not bound. The DELETED broadcast then reaches
        // AudioCacheServiceReceiver.
        if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(position);
            if (selectedItem != null) {
                if (cacheService == null) {
                    Intent deleteIntent = new Intent(
                        "com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                        null,
                        getApplicationContext(),
                        AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
                        selectedItem.uri);
                    startService(deleteIntent);
                } else {
                    cacheService.delete(selectedItem.uri);
                }
            }
        }
        break;
    default:
        return super.onContextItemSelected(item);
    }
    // Every handled group returns true, even when its guard let nothing happen.
    return true;
}

/* endregion */

/* region Activity lifecycle functions */

@Override
public void onCreate(final Bundle state) {
    super.onCreate(state);

    broadcastManager = LocalBroadcastManager.getInstance(this);
    setActivityTitle(R.string.Podcast_1604927329_147fc183b2_activity_title);

    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);

    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    // Whether track info is being shown or fetched.
    boolean needsTrackInfo;

    // Restores the dialog and status state written by onSaveInstanceState. A saved pendingTrack
    // means a fetch was interrupted, and that also counts as needing track info.
    if (state != null) {
        needsTrackInfo = state.getBoolean("ShowingTrackInfo");
        showingTrackInfo = needsTrackInfo;
        lastStatusHtml = state.getString("LastBad7Html");

        pendingTrack = (AudioItem) state.getParcelable("GettingTrackInfo");
        if (pendingTrack != null) {
            needsTrackInfo = true;
        }

        trackInfoTitle = state.getString("TrackInfoTitle");
        trackInfoAlbum = state.getString("TrackInfoAlbum");
        trackInfoArtist = state.getString("TrackInfoArtist");
        trackInfoYear = state.getString("TrackInfoYear");
        trackInfoShoutcast = state.getString("TrackInfoShoutcast");
        trackInfoDescription = state.getString("TrackInfoDescription");
        trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);

        statusText = state.getString("StatusText");

        if (statusText != null) {
            setTrackTitle(statusText);
        }

        refreshSpinning = state.getBoolean("StartProgressWhenActionReady");
        refreshNeeded = state.getBoolean("NeedRefreshAction");
        playlistExpandable = state.getBoolean("PlaylistIsExpandable");
    } else {
        needsTrackInfo = false;
    }

    Intent startIntent = getIntent();
    // The autoplay index is read only on a fresh start, not on recreation, so a rotation does not
    // replay the track.
    if (startIntent != null && state == null) {
        autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
        startIntent.getBooleanExtra("fromNotification", false);
    }

    autoPlayPending = false;

    // When the manager is not loading or expanding, an expandable playlist is loaded from its
    // saved file with a one-day max age, or 0 while track info is shown or fetched. A fixed
    // playlist is built directly from the four resource arrays and shown at once.
    if (!Podcast_1604927329_147fc183b2_PlaylistManager.isLoadingOrExpanding(this)) {
        playlistExpandable =
            Playlist.isExpandable(this,
            R.array.Podcast_1604927329_147fc183b2_track_types,
            R.array.Podcast_1604927329_147fc183b2_track_files);

        if (playlistExpandable) {
            refreshNeeded = true;
            requestPlaylistLoad(!showingTrackInfo && !needsTrackInfo
                    ? DateUtils.DAY_IN_MILLIS : 0L);
        } else {
            Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(
                    this);
            expander.id =
                "Podcast_1604927329_147fc183b2/podcast_playlist_214";
            Playlist.PlaylistExpander loaded = expander.addTracks(this,
                    R.array.Podcast_1604927329_147fc183b2_track_files,
                    R.array.Podcast_1604927329_147fc183b2_track_titles,
                    R.array.Podcast_1604927329_147fc183b2_track_descriptions,
                    R.array.Podcast_1604927329_147fc183b2_track_types);
            loaded.source = Playlist.PlaylistSource.MANUAL;
            loaded.shuffleMode = getPlaybackOrder();
            loaded.repeatMode = Playlist.RepeatMode.OFF;
            loaded.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604927329_147fc183b2_Episode";

            playlist = loaded.build();

            refreshAdapter();
        }
    } else {
        // While the manager is busy, its broadcast will deliver the playlist. Only the expandable
        // flags are computed, and only on a fresh start, and the spinner is shown when an
        // expansion is running.
        if (state == null) {
            refreshNeeded = playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast_1604927329_147fc183b2_track_types,
                    R.array.Podcast_1604927329_147fc183b2_track_files);
        }

        if (Podcast_1604927329_147fc183b2_PlaylistManager.isExpanding(this)) {
            showRefreshSpinner();
        }
    }

    // The hardware volume keys adjust the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

    Display display = ((WindowManager)
        getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
        displayRotation = display.getRotation();
    }
}

/* region Dialogs */

@Override
protected Dialog onCreateDialog(final int id) {
    Dialog dialog;

    switch (id) {
    case DialogShowTrackInfo:
        // The inflated view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState
        // can reach its fields. OK and cancel both clear showingTrackInfo.
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
            .setCancelable(true)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    showingTrackInfo = false;
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialogInterface) {
                    showingTrackInfo = false;
                }
            })
            .create();
        break;
    case DialogShowProgress: {
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        // Cancelling stops the running fetch and removes the dialog so it is rebuilt next time.
        // With no task running, the cancel only closes the dialog.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialogInterface) {
                if (pendingTask != null) {
                    pendingTask.cancel(true);
                    pendingTask = null;
                    pendingTrack = null;
                    removeDialog(DialogShowProgress);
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
public boolean onCreateOptionsMenu(final Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.podcast_list_options_menu, menu);

    // When enabled, share is forced into the action bar with its icon; otherwise the item is
    // removed.
    if (showShareAction) {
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

    // The refresh item exists only when a refresh is needed. A spin requested before the menu
    // existed starts here.
    if (refreshNeeded) {
        refreshMenuItem = menu.findItem(R.id.refresh);
        if (refreshSpinning) {
            showRefreshSpinner();
        }
    } else {
        refreshMenuItem = null;
        menu.removeItem(R.id.refresh);
    }

    // Finishes through the base class's createOptionsMenu with the same inflater and menu.
    return super.createOptionsMenu(inflater, menu);
}

@Override
public void onDestroy() {
    // Cancels any unfinished track info fetch and drops the references to the pending track and
    // the service.
    if (pendingTask != null) {
        pendingTask.cancel(true);
        pendingTask = null;
    }

    pendingTrack = null;
    audioService = null;

    super.onDestroy();
}

@Override
public boolean onOptionsItemSelected(final MenuItem item) {
    boolean handled = true;

    switch (item.getItemId()) {
    case R.id.goto_current_track: {
        boolean gotoResult = false;

        // Opens the episode screen at the playlist's current index only when the service holds
        // this playlist; otherwise a toast says there is no current track. onPrepareOptionsMenu
        // hides this item under the same test.
        if (playlist != null && audioService != null) {
            boolean correctPlaylist =
                playlist.isSamePlaylist(audioService.getPlaylist());
            int currentIndex = playlist.getCurrentIndex();

            if (correctPlaylist && currentIndex != -1) {
                Intent detailIntent = new Intent(
                    this,
                    Podcast_1604927329_147fc183b2_Episode.class);
                detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                detailIntent.putExtra("TRACK_INDEX", currentIndex);

                Podcast_1604927329_147fc183b2_PlaylistManager.setCurrentPlaylist(playlist);
                startActivity(detailIntent);
                gotoResult = true;
            }
        }

        if (!gotoResult) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        }
        break;
    }
    case R.id.preferences:
        startActivity(new Intent(this, PodcastPreferences.class));
        break;
    case R.id.refresh:
        // The scroll position is saved before expanding, so the rebuilt list can return to it.
        saveScrollPosition();
        expandPlaylist();

        getEventPrefix();
        getString(R.string.Podcast_1604927329_147fc183b2_activity_title);
        break;
    case R.id.repeat_mode_all:
        // Repeat mode items are handled only with a playlist; without one they fall through to the
        // base class.
        if (playlist != null) {
            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
        } else {
            handled = false;
        }
        break;
    case R.id.repeat_mode_off:
        if (playlist != null) {
            setRepeatMode(Playlist.RepeatMode.OFF, null);
        } else {
            handled = false;
        }
        break;
    case R.id.repeat_mode_single:
        if (playlist != null) {
            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
        } else {
            handled = false;
        }
        break;
    case R.id.share: {
        String currentText = "";

        // Prefers the service's now-playing text, skipping it when it equals no_track, followed by
        // the current item's uri. Without a prepared service the text is built from the playlist's
        // current item, and empty text falls back to the activity title.
        if (audioService != null && audioService.isPrepared()) {
            String currentTextTitle = audioService.getNowPlayingText();

            if (currentTextTitle != null &&
                currentTextTitle.length() > 0 &&
                !currentTextTitle.equals(
                    getString(R.string.no_track))) {
                currentText = getString(R.string.listening_to, currentTextTitle);
            }

            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
                if (currentText.length() > 0) {
                    currentText += " ";
                }

                currentText += currentItem.uri;
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            currentText = buildNowPlayingText(playlist.getCurrentItem());
        }

        if (currentText.length() == 0) {
            currentText = getString(R.string.listening_to,
                    ActivityUtils.getActivityTitle(this, this.lastPlayedIndex));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, currentText);
        startActivity(shareIntent);
        break;
    }
    case R.id.shuffle_mode_off: {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        handled = false;
        break;
    }
    case R.id.shuffle_mode_on: {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        handled = false;
        break;
    }
    case R.id.stop:
        if (audioService != null) {
            startService(new Intent(audioService.getStopAction(),
                    null,
                    this,
                    audioService.getClass()));
        }
        break;
    default:
        handled = false;
        break;
    }

    // Ids that are not handled, and repeat items with no playlist, go to the base class.
    return handled || super.onOptionsItemSelected(item);
}

@Override
public void onPause() {
    super.onPause();

    // The scroll position is saved whenever the activity leaves the foreground, so
    // restoreScrollPosition can bring it back.
    saveScrollPosition();

    // retainingConfig is set only by onRetainCustomNonConfigurationInstance and cleared here.
    retainingConfig = false;
}

@Override
protected void onPrepareDialog(final int id, final Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    if (id == DialogShowTrackInfo) {
        // Each row group, made of a heading, a divider line and a text, is shown only when its
        // stored field is non-empty. The fields may come from fillTrackInfo or from the saved
        // state.
        if (showingTrackInfo && trackInfoView != null) {
            TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
                // An empty or null title shows track_has_no_title instead.
                titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
                        ? trackInfoTitle : getString(R.string.track_has_no_title));
            }

            View heading = trackInfoView.findViewById(R.id.artist_heading);
            View line = trackInfoView.findViewById(R.id.artist_line);
            TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);

            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (text != null) {
                    text.setText(trackInfoArtist);
                    text.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (text != null) {
                    text.setVisibility(View.GONE);
                }
            }

            heading = trackInfoView.findViewById(R.id.album_heading);
            line = trackInfoView.findViewById(R.id.album_line);
            text = (TextView) trackInfoView.findViewById(R.id.album_text);

            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (text != null) {
                    text.setText(trackInfoAlbum);
                    text.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (text != null) {
                    text.setVisibility(View.GONE);
                }
            }

            heading = trackInfoView.findViewById(R.id.year_heading);
            line = trackInfoView.findViewById(R.id.year_line);
            text = (TextView) trackInfoView.findViewById(R.id.year_text);

            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (text != null) {
                    text.setText(trackInfoYear);
                    text.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (text != null) {
                    text.setVisibility(View.GONE);
                }
            }

            heading = trackInfoView.findViewById(R.id.shoutcast_heading);
            line = trackInfoView.findViewById(R.id.shoutcast_line);
            text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (text != null) {
                    text.setText(trackInfoShoutcast);
                    text.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (text != null) {
                    text.setVisibility(View.GONE);
                }
            }

            heading = trackInfoView.findViewById(R.id.description_heading);
            line = trackInfoView.findViewById(R.id.description_line);
            text = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (text != null) {
                    text.setText(trackInfoDescription);
                    text.setVisibility(View.VISIBLE);

                    // The scroll is posted so that it runs after layout; earlier, the view has no
                    // content height to scroll to.
                    final ScrollView scrollView = (ScrollView)
                            trackInfoView.findViewById(R.id.scrollview);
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
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (text != null) {
                    text.setVisibility(View.GONE);
                }
            }
        }
    } else if (id == DialogShowProgress) {
        // Starts the fetch for pendingTrack. A live stream whose uri differs from lastStatusHtml
        // is downloaded with Downloader to get station data, while an unchanged one shows its info
        // at once without station data. Other tracks load metadata from an asset file descriptor
        // or from their uri.
        final AudioItem track = this.pendingTrack;
        if (track != null) {
            if (track.type.isLiveStream()) {
                if (hasTitleChanged(track.uri)) {
                    this.pendingTrack = track;

                    Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
                        @Override
                        public void onDownloadComplete(final DownloadResult result) {
                            presentTrackInfo(track, result);
                        }
                    };
                    Downloader downloader = new Downloader(listener);
                    pendingTask = downloader;
                    downloader.execute(new String[] {track.uri});
                    return;
                }

                presentTrackInfo(track, DownloadResult.empty());
                return;
            }

            this.pendingTrack = track;

            // Once metadata loading finishes, the dialog is filled from the item itself, with no
            // station data.
            MetadataListener listener = new MetadataListener() {
                @Override
                public void onMetadataLoaded(final TrackInfo result) {
                    presentTrackInfo(track, DownloadResult.empty());
                }
            };

            if (track.isAsset()) {
                AssetInfoTask assetTask = new AssetInfoTask(listener);
                pendingTask = assetTask;
                try {
                    String file = track.uri;
                    String folder = playlist != null ? playlist.folder : null;
                    // Asset paths are prefixed with the playlist folder when it is non-empty. For
                    // example, folder "a" and file "b.mp3" give "a/b.mp3".
                    String filename = folder != null && !"".equals(folder)
                            ? folder + "/" + file : file;
                    assetTask.execute(new AssetFileDescriptor[] {getAssets().openFd(filename)});
                } catch (IOException e) {
                    e.printStackTrace();
                    pendingTask = null;
                    this.pendingTrack = null;

                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                presentTrackInfo(track, DownloadResult.empty());
                            }
                        });
                    }
                }
                return;
            }

            MetadataLoadTask metadataTask = new MetadataLoadTask(listener);
            pendingTask = metadataTask;
            metadataTask.execute(new String[] {track.uri});
            return;
        }

        // With no pending track, for example after a recreation without a fetch, the progress
        // dialog is removed on the next loop.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DialogShowProgress);
                }
            });
        }
    }
}

@Override
public boolean onPrepareOptionsMenu(final Menu menu) {
    // The item is visible under the same test that the goto_current_track handler uses.
    MenuItem item = menu.findItem(R.id.goto_current_track);
    if (item != null) {
        boolean hasCurrentTrack = false;

        if (playlist != null && audioService != null) {
            boolean correctPlaylist =
                playlist.isSamePlaylist(audioService.getPlaylist());
            int currentIndex = playlist.getCurrentIndex();

            if (correctPlaylist && currentIndex != -1) {
                hasCurrentTrack = true;
            }
        }

        item.setVisible(hasCurrentTrack);
    }

    return super.onPrepareOptionsMenu(menu);
}

/**
 * Callback received when a permissions request has been completed.
 */
@Override
public void onRequestPermissionsResult(final int requestCode,
    final String[] permissions,
    final int[] grantResults) {
    // The request codes are the menu categories passed by checkRingtonePermission, and the stored
    // track index is used because the callback carries none. An empty grantResults array, which
    // Android sends when the request is interrupted, sets nothing. The pending request is cleared
    // in every case.
    switch (requestCode) {
    case MenuCategoryRingtone:
        if (grantResults.length > 0 &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
        }
        break;
    case MenuCategoryNotification:
        if (grantResults.length > 0 &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
    case MenuCategoryAlarm:
        if (grantResults.length > 0 &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
        }
        break;
    default:
        super.onRequestPermissionsResult(requestCode,
            permissions,
            grantResults);
        break;
    }

    pendingRequestCode = RequestNone;
    pendingTrackIndex = -1;
}

@Override
protected void onRestart() {
    super.onRestart();

    // Back from the stopped state: an expandable playlist is expanded again when the manager's
    // saved status is EXPANDED, or reloaded with a one-day max age when it is SAVED. Other
    // statuses do nothing.
    if (playlistExpandable) {
        AdLoader.reset();

        PlaylistStatus status =
                Podcast_1604927329_147fc183b2_PlaylistManager.readStatus(this);

        if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
            return;
        }

        if (status == PlaylistStatus.SAVED) {
            requestPlaylistLoad(DateUtils.DAY_IN_MILLIS);
        }
    }
}

@Override
protected void onRestoreInstanceState(final Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
}

@Override
public void onResume() {
    super.onResume();
}

@Override
public Object onRetainCustomNonConfigurationInstance() {
    retainingConfig = true;
    return super.onRetainCustomNonConfigurationInstance();
}

@Override
public void onSaveInstanceState(final Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);

    // Record the track info dialog's state.
    if (pendingTrack != null) {
        // A fetch in progress is saved as its track, so onCreate treats the dialog as needed.
        savedInstanceState.putParcelable("GettingTrackInfo", pendingTrack);
    }

    savedInstanceState.putString("LastBad7Html", lastStatusHtml);
    savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

    // The scroll offset is read from the live view only while the dialog shows. Otherwise no
    // offset is written, and onCreate falls back to 0.
    if (showingTrackInfo && trackInfoView != null) {
        View scrollView = trackInfoView.findViewById(R.id.scrollview);
        if (scrollView != null) {
            trackInfoScrollY = scrollView.getScrollY();
            savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
        }
    }

    savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
    savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
    savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
    savedInstanceState.putString("TrackInfoYear", trackInfoYear);
    savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

    // If the refresh spinner is moving, it has to be started again when we
    // come back.
    savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
    savedInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);
    savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

    savedInstanceState.putString("StatusText", statusText);
}

@Override
public void onStart() {
    super.onStart();

    // The player type preference is read on every start, before the services are bound.
    playerType = PodcastPreferences.getPlayerType(this);

    // The audio service is bound only once; serviceBinding blocks repeats until onStop clears it.
    // This START intent is used to bind, and BIND_AUTO_CREATE creates the service if needed.
    if (!serviceBound && !serviceBinding) {
        serviceBinding = true;

        Intent resultIntent =
            new Intent("com.mivorio.dev468896.app500418.audio.action.START",
            null,
            this,
            AudioService.class);
        resultIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

        bindService(resultIntent, audioConnection, Context.BIND_AUTO_CREATE);
    }

    // The cache service is both started and bound, with BIND_IMPORTANT, so it keeps running after
    // this activity unbinds. When it is still connected from earlier, only the cache file switch
    // is repeated.
    if (!cacheConnected && !cacheBinding) {
        cacheBinding = true;

        Intent resultIntent =
            new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START",
            null,
            getApplicationContext(),
            AudioCacheService.class);
        startService(resultIntent);

        bindService(resultIntent, cacheConnection,
            Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
    } else if (cacheConnected && cacheService != null) {
        cacheService.mergeAndDelete("audio_cache.dat");
        cacheService.setCurrentFile("Podcast_1604927329_147fc183b2_cache.dat");
    }

    // The receivers are unregistered when we stop.
    IntentFilter intentFilter;

    // Each receiver is created and registered only while its field is null, and onStop sets the
    // fields back to null, so a start never registers a receiver twice.
    if (cacheReceiver == null) {
        intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
        intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
        intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
        intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
        intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
        intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
        intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        cacheReceiver = new AudioCacheServiceReceiver();

        if (cacheReceiver != null) {
            broadcastManager.registerReceiver(cacheReceiver, intentFilter);
        }
    }

    if (audioServiceReceiver == null) {
        intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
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
        intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
        intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        ringtoneReceiver = new SetRingtoneReceiver();

        if (ringtoneReceiver != null) {
            broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
        }
    }

    if (playlistReceiver == null) {
        intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604927329_147fc183b2.PlaylistManager.broadcast.PLAYLIST_LOADED");
        intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604927329_147fc183b2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604927329_147fc183b2.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604927329_147fc183b2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604927329_147fc183b2.PlaylistManager.broadcast.ERROR");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        playlistReceiver = new PlaylistManagerReceiver();

        if (playlistReceiver != null) {
            broadcastManager.registerReceiver(playlistReceiver, intentFilter);
        }
    }
}

@Override
public void onStop() {
    super.onStop();

    // An expandable playlist is saved on stop unless the manager is already saving or expanding.
    if (playlistExpandable
            && !Podcast_1604927329_147fc183b2_PlaylistManager.isSavingOrExpanding(this)) {
        savePlaylist();
    }

    // Cancelling the refresh task makes its loop stop at the next item, and onPostExecute is
    // skipped.
    if (refreshTask != null) {
        refreshTask.cancel(true);
        refreshTask = null;
    }

    if (serviceBound) {
        unbindService(audioConnection);

        serviceBound = false;
        serviceBinding = false;
    }

    // The adapter drops its cache before the cache service is released and unbound, so rows do not
    // read a service that is going away.
    PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
    if (adapter != null) {
        adapter.setCache((CacheSnapshot) null);
    }

    AudioCacheService.release(this, cacheService);

    // After unbinding, the flags are reset so that onStart binds again.
    if (cacheConnected) {
        unbindService(cacheConnection);

        cacheConnected = false;
        cacheBinding = false;
        cacheService = null;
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

    // The cached views are dropped; setTrackTitle looks its view up again the next time it is
    // used.
    trackTitleView = null;
    progressBar = null;
    stopRefreshAnimation();
}

@Override
protected void onUserLeaveHint() {
}

/* endregion */

/* region Receivers and tasks */

/**
 * A class for handling messages from the ringtone-setting service.
 */
public class SetRingtoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Registered from onStart to onStop for the RINGTONE_SET and ERROR broadcasts of
        // SetRingtoneService.
        String action = intent.getAction();

        if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
        }
    }
}

/**
 * A class for handling messages from the PlaylistManager service.
 */
public class PlaylistManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // LocalBroadcastManager delivers on the main thread, so the playlist, adapter and menu can
        // be updated directly here.
        String action = intent.getAction();

        if ("com.mivorio.dev468896.app500418.Podcast_1604927329_147fc183b2.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // playing is computed against the old playlist before it is replaced. It is true when
            // the service has no playlist or holds the same one, and in that case the service also
            // gets the new list.
            boolean playing = false;

            if (audioService != null) {
                playing = audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist);
            }

            Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
            Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
            Playlist loaded =
                Podcast_1604927329_147fc183b2_PlaylistManager.getCurrentPlaylist();

            if (loaded != null) {
                // The loaded list takes this activity's default repeat mode and play order.
                playlist = loaded;
                playlist.repeatMode = repeatMode;
                playlist.shuffleMode = shuffleMode;

                syncServicePlaylist(playlist);
                refreshAdapter();
                // After a load, the list is saved back through the manager.
                savePlaylist();

                if (playing) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }

                autoPlaysOnLoad();
                isProgressShown();
                isCacheEnabled();
                supportInvalidateOptionsMenu();
            }
            return;
        }

        if ("com.mivorio.dev468896.app500418.Podcast_1604927329_147fc183b2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // When no saved playlist comes back, the playlist is expanded from the resource arrays
            // instead.
            expandPlaylist();
            return;
        }

        if ("com.mivorio.dev468896.app500418.Podcast_1604927329_147fc183b2.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean playing = false;

            if (audioService != null) {
                playing = audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist);
            }

            Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
            Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
            Playlist loaded =
                Podcast_1604927329_147fc183b2_PlaylistManager.getCurrentPlaylist();

            if (loaded != null) {
                playlist = loaded;
                playlist.repeatMode = repeatMode;
                playlist.shuffleMode = shuffleMode;

                // No save is sent here: the EXPAND request already asked the manager to save after
                // expanding.
                syncServicePlaylist(playlist);
                refreshAdapter();

                if (playing) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }

                isCacheEnabled();
                supportInvalidateOptionsMenu();
            }

            // The spinner stops whether or not a playlist came back.
            stopRefreshAnimation();
            return;
        }

        // ERROR broadcasts carry a PlaylistStatus name. A name that is not one of its constants
        // makes valueOf throw IllegalArgumentException. Only ERROR_EXPANDING gets a response.
        if (!"com.mivorio.dev468896.app500418.Podcast_1604927329_147fc183b2.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)
                && "com.mivorio.dev468896.app500418.Podcast_1604927329_147fc183b2.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            String statusString = intent.getStringExtra(
                "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");

            if (statusString != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);

                switch (status) {
                case ERROR_EXPANDING:
                    stopRefreshAnimation();
                    // The feed could not be had: say so rather than leave the list empty.
                    Toast.makeText(Podcast_1604927329_147fc183b2.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
                }
            }
        }
    }
}

/**
 * A class for handling messages from the AudioCacheService.
 */
public class AudioCacheServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        isCacheEnabled();
        String action = intent.getAction();

        // A status change only redraws the list, so the rows pick up the new cache status.
        if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }

        if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                && !"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // A deleted file gets a toast only when its uri belongs to this playlist.
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 && playlist != null
                        && playlist.indexOfUri(fromUri) != -1) {
                    Toast.makeText(Podcast_1604927329_147fc183b2.this,
                            R.string.downloaded_file_deleted,
                            Toast.LENGTH_LONG)
                        .show();
                }
                return;
            }

            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");

                // A cache load matters only for the shared file or this activity's own file. The
                // cache is then checked again and the list redrawn.
                if (filename != null && (filename.equals("audio_cache.dat")
                        || filename.equals("Podcast_1604927329_147fc183b2_cache.dat"))) {
                    startCacheRefresh();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                return;
            }

            // Errors that carry a message are shown as a toast; cancellations show nothing.
            if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)
                    && "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra(
                    "com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1604927329_147fc183b2.this,
                        errorMessage,
                        Toast.LENGTH_LONG)
                        .show();
                }
            }
            return;
        }

        String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0 && playlist != null) {
            playlist.indexOfUri(fromUri);
        }
    }
}

/**
 * A class for handling messages from the AudioService.
 */
public class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();

        // Broadcasts about any other playlist are ignored, so another screen's playback does not
        // change this list.
        if (!isPlayingPlaylist()) {
            return;
        }

        // A state change redraws the list so the rows show the new playing state.
        if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
            intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
            intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }

        if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
            if (progressBar != null) {
                // The seek position is applied to the progress bar and the time label when the bar
                // exists.
                int position = intent.getIntExtra(
                    "com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                progressBar.setProgress(position);
                setCurrentTime(formatPosition(position));
                return;
            }

            isProgressShown();
            return;
        }

        if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            showsNowPlayingText();
            return;
        }

        // An error replaces the track title text with its message; a null message leaves the title
        // as it is.
        if (!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)
                && "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra(
                "com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

            if (errorMessage != null) {
                setTrackTitle(errorMessage);
            }
        }
    }
}

/**
 * A task that brings the cache status of the playlist's tracks up to date,
 * for example when downloaded files have been deleted by the user.
 */
final class CacheRefreshTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Constructs a new instance.
     */
    public CacheRefreshTask() {
    }

    /**
     * Runs off the UI thread. The two services are copied into locals so that a disconnect during
     * the run cannot null them under the loop. The loop checks isCancelled before each item, so
     * onStop's cancel ends it early.
     */
    @Override
    protected Boolean doInBackground(final Void... params) {
        final AudioCacheService cache = cacheService;
        final AudioService audioService = Podcast_1604927329_147fc183b2.this.audioService;
        boolean didSomething = false;

        if (playlist != null && cache != null) {
            boolean externalStorageAvailable = StorageUtils.isStorageAvailable();
            boolean externalStorageWritable = StorageUtils.isStreamAllowed();

            if (audioService != null) {
                // The now-playing item comes from the service only when it holds this playlist;
                // otherwise each item is compared against AudioItem.empty().
                boolean isNowPlaying =
                    playlist.isSamePlaylist(audioService.getPlaylist());
                AudioItem nowPlaying = isNowPlaying ? audioService.getCurrentItem() :
                    AudioItem.empty();

                int count = playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = playlist.getItem(i);

                    if (audioItem != null) {
                        String uri = audioItem.uri;
                        boolean isNowPlayingItem = audioItem.isSameAs(nowPlaying);

                        if (cache.contains(uri)) {
                            CacheItem cacheItem = cache.getCacheItem(uri);
                            // Reconciles the cache with the disk. A downloaded flag is cleared
                            // when its file is gone or storage is unavailable. A DOWNLOADED status
                            // without the flag either sets the flag when the file exists or resets
                            // the status to NONE.
                            if (cacheItem.downloaded) {
                                // The cached file may have been deleted.
                                if (!(externalStorageAvailable
                                        && cachedFileExists(cache, cacheItem.fileName))) {
                                    cache.setDownloaded(uri, false);
                                    didSomething = true;
                                }
                            } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                if (externalStorageAvailable
                                        && cachedFileExists(cache, cacheItem.fileName)) {
                                    cache.setDownloaded(uri, true);
                                } else {
                                    cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                }
                                didSomething = true;
                            }

                            CacheItem.CacheStatus itemStatus = cacheItem.status;

                            // When StorageUtils.isStreamAllowed() is true, queued downloadable
                            // items that are not live streams are downloaded. A PLAYING or
                            // STREAMING status left on any item other than the one now playing is
                            // reset to STOPPED.
                            if (externalStorageWritable &&
                                itemStatus == CacheItem.CacheStatus.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                    cache.download(audioItem.uri, false);
                                }
                            } else if ((itemStatus == CacheItem.CacheStatus.PLAYING
                                    || itemStatus == CacheItem.CacheStatus.STREAMING)
                                    && (!isNowPlaying || !isNowPlayingItem)) {
                                cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                didSomething = true;
                            }
                        }

                        // The item now playing gets its live status from the service: STREAMING or
                        // PLAYING while playing, PAUSED when paused. A stopped service leaves the
                        // status unchanged.
                        if (isNowPlaying && isNowPlayingItem) {
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
                                } else {
                                    cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
                                }
                                didSomething = true;
                            } else if (audioService.isPaused()) {
                                cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                didSomething = true;
                            }
                        }
                    }
                }
            } else {
                // Without a service, only the downloaded flags and DOWNLOADED statuses are
                // reconciled; playing statuses are left as they are.
                int count = playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = playlist.getItem(i);

                    if (audioItem != null) {
                        String uri = audioItem.uri;

                        if (cache.contains(uri)) {
                            CacheItem cacheItem = cache.getCacheItem(uri);
                            if (cacheItem.downloaded) {
                                if (externalStorageAvailable
                                        && cachedFileExists(cache, cacheItem.fileName)) {
                                    continue;
                                }
                                cache.setDownloaded(uri, false);
                            } else {
                                if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                    continue;
                                }
                                if (externalStorageAvailable
                                        && cachedFileExists(cache, cacheItem.fileName)) {
                                    cache.setDownloaded(uri, true);
                                } else {
                                    cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                }
                            }
                            didSomething = true;
                        }
                    }
                }
            }
        } else if (playlist != null) {
            AudioCacheService service = cache;
        }

        // True when anything changed, so onPostExecute redraws the list only in that case.
        return didSomething;
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        // Update the list with what we've learned.
        if (!isCancelled() && result && recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
/* endregion */

}
