/*
 * Shows a podcast's episode list in a RecyclerView and drives playback, downloading, sharing and
 * ringtone assignment through two bound services, AudioService and AudioCacheService. onStart
 * binds both services and registers four local broadcast receivers, and onStop saves an expandable
 * playlist and undoes the bindings and registrations, so the fields that hold services, receivers
 * and views are valid only between those two calls. The playlist is built from resource arrays in
 * onCreate, or it arrives from the playlist-manager service as a LOADED or EXPANDED broadcast;
 * each arrival is reconciled with the audio service's playlist and pushed into the adapter. A
 * CacheSyncTask runs in the background after each binding or cache load and matches cache entries
 * against files on storage and the service's playback state. Context-menu group ids pick the row
 * actions, and a ringtone request keeps pendingRingtoneType and pendingTrackIndex alive across one
 * or two permission prompts.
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
import java.lang.ref.WeakReference;

/**
 * Serves as click listener for the transport buttons and as context-menu and item-click listener
 * for PlaylistAdapter2, which is built with this activity passed in those roles.
 */
public class Podcast_1609840851_422e779b62 extends MivorioActivity
                     implements android.view.View.OnClickListener,
                                PlaylistAdapter2.ContextMenuListener,
                                PlaylistAdapter2.ItemClickListener {
    /**
     * Read when the context menu is built: while true, remote rows that are not yet cached can
     * offer the download entries.
     */
    private static boolean downloadsEnabled = true;
    /**
     * Shared by every instance; isAdEnabled asks it with the key "none".
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();

    /**
     * Ids for the managed dialogs created in onCreateDialog and filled in onPrepareDialog; the
     * stream dialog is the indeterminate progress shown while track info is fetched.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int PLAY_STREAM_DIALOG = 3;
    /**
     * Request code for the system write-settings screen; onActivityResult matches it to resume a
     * pending ringtone request.
     */
    private static final int REQ_CODE_WRITE_SETTINGS = 50;

    /**
     * These three values serve both as menu-facing ringtone kinds and as the request codes for the
     * storage permission, so onRequestPermissionsResult can switch on them directly.
     */
    static final int TYPE_RINGTONE = 1;
    static final int TYPE_NOTIFICATION = 2;
    static final int TYPE_ALARM = 3;

    /**
     * Updated by applyColors only when the index it receives is not -1.
     */
    private int lastTrackIndex;
    /**
     * Last text put in the title view; it is saved with the instance state and shown again through
     * setTrackTitle after recreation.
     */
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    /**
     * cacheBound is true once the cache connection has fired, cacheBinding once bindService was
     * called; onStart checks both so it never binds twice.
     */
    private boolean cacheBound;
    private boolean cacheBinding;
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Newest sync task; startCacheSync replaces the reference on each call and onStop cancels
     * whichever task it holds.
     */
    private CacheSyncTask cacheSyncTask;
    private View infoView;
    /**
     * Saved scroll offset of the track-info dialog's ScrollView, restored after the dialog lays
     * out.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are written by fillTrackInfo, read by onPrepareDialog and carried
     * through onSaveInstanceState so the dialog survives recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched; it is parcelled into the saved state so a recreated
     * activity can restart the fetch, and showTrackInfo clears it when the fetch finishes.
     */
    AudioItem pendingItem;
    /**
     * Running info task, kept so cancelling the progress dialog or destroying the activity can
     * cancel it.
     */
    TrackInfoTask infoTask;
    /**
     * Compared by isNewHtml against a stream uri; it is saved and restored with the instance
     * state.
     */
    volatile String lastBadHtml;
    private boolean playlistExpandable;
    /**
     * Asks for track 0 to start once both a playlist and the audio service exist; it is cleared
     * after onServiceConnected or refreshList acts on it.
     */
    private boolean autoPlayOnLoad;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshItem;
    /**
     * Set when startProgress runs before the refresh menu item exists; onCreateOptionsMenu then
     * starts the spinner. needRefreshAction decides whether that menu item is kept at all.
     */
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is open; cleared by its OK and cancel handlers.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheSnapshot cacheState;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Passed to ActivityUtils.getActivityTitle when a share message has no track text.
     */
    int playIndex = -1;
    /**
     * Ringtone kind and row index waiting on a permission answer; -1 in either means nothing is
     * pending.
     */
    private int pendingRingtoneType = -1;
    private int pendingTrackIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One toast reused by setRepeatMode so repeated presses replace the text instead of queueing
     * new toasts.
     */
    private Toast toast = null;
    private int initialPosition = -536870913;
    private int initialTrackId = -536870913;
    private boolean audioBound = false;
    private boolean audioBinding = false;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    private boolean timeVisible = false;
    /**
     * Created with the activity, so runnables posted to it run on the thread that built the
     * activity.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index requested by the launching intent's "AutoPlayTrack" extra; -1 means none, and it
     * is reset to -1 once acted on.
     */
    private int autoPlayTrack = -1;
    private ServiceConnection audioConnection = new AudioServiceConnection();
    private ServiceConnection cacheConnection = new AudioCacheServiceConnection();
    /**
     * Each run shows or hides the current-time view and then flips timeVisible, so successive
     * ticks make the time blink.
     */
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility((timeVisible) ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });
    /**
     * Polls the service for the playback position; it re-posts itself every 1000 ms only while the
     * service is playing, so it stops once playback pauses or stops, and it does nothing after
     * onStop nulls the seek bar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null) {
                return;
            }
            if (seekBar != null) {
                int position = audioService.getPosition();

                // A position of -1 shows "0:00"; ProgressBar clamps the -1 progress to its
                // minimum, so the bar sits at the start.
                if (position != -1) {
                    seekBar.setProgress(position);
                    updateCurrentTime(FormatUtils.formatMilliseconds(position));
                }
                else {
                    seekBar.setProgress(position);
                    updateCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(this, 1000L);
                }
            }
        }
    };

    /**
     * Receives the audio service binding and reconciles the service's playlist with the one this
     * activity shows.
     */
    private class AudioServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder wraps the service in a WeakBinder; if the reference has been cleared,
            // audioService becomes null and the null check below skips all playlist work.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            audioBound = true;

            // A non-empty playlist already in the service wins when it is the same playlist: this
            // activity adopts that instance so index and state are shared. A different non-empty
            // playlist is left untouched, while a missing or empty one is replaced by ours.
            if (playlist != null && audioService != null) {
                Playlist p = audioService.getPlaylist();

                if (p != null && p.size() != 0) {
                    if (playlist.isSamePlaylist(p)) {
                        playlist = p;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        PlaylistAdapter2 adapter =
                                (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(p);
                        }
                    }
                }
                else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }
                // Syncs the cache now that the service is known, so the row for the current item
                // can be marked as playing, streaming or paused.
                startCacheSync();
                // An explicit track from the launch intent takes priority over autoPlayOnLoad, and
                // both requests are cleared so neither plays twice.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayOnLoad = false;
                }
                else if (autoPlayOnLoad) {
                    playTrack(0);
                    autoPlayOnLoad = false;
                }
            }
            // Rebuilds the options menu so goto_current_track shows or hides according to the new
            // service state.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService still points at the old service until
            // onDestroy.
            audioBound = false;
        }
    }

    /**
     * Receives the cache service binding, hands the cache to the adapter and starts a sync.
     */
    private class AudioCacheServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheBound = true;
            // Calls mergeAndDelete on the shared cache file before setCurrentFile selects this
            // activity's own file; onStart repeats the same pair when the service is already
            // bound.
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1609840851_422e779b62_cache.dat");
            if (audioService != null && playlist != null &&
                                        playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }
            // Lets the rows show download and playback status from the cache.
            PlaylistAdapter2 adapter =
                    (PlaylistAdapter2) recyclerView.getAdapter();

            if (adapter != null) {
                adapter.setCache(cacheService);
            }
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            // The adapter also drops the cache so rows stop reading a service that has gone away.
            cacheState = null;
            PlaylistAdapter2 adapter =
                    (PlaylistAdapter2) recyclerView.getAdapter();

            if (adapter != null) {
                adapter.setCache((CacheSnapshot) null);
            }
        }
    }

    /**
     * Collapses the refresh spinner if it is showing and cancels any deferred request, so a later
     * onCreateOptionsMenu does not restart it.
     */
    private void hideRefreshAction() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * The SAVE intent carries only the file name; the playlist itself goes through the manager's
     * static setCurrentPlaylist, which has to be set before startService.
     */
    private void savePlaylist() {
        Intent serviceIntent = new Intent(
          "com.mivorio.dev468896.app500418.Podcast_1609840851_422e779b62.PlaylistManager.action.SAVE",
                null,
                this,
                    Podcast_1609840851_422e779b62_PlaylistManager.class
        );

        serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1609840851_422e779b62_playlist.json");
        Podcast_1609840851_422e779b62_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }

    /**
     * Wraps createPlayIntent for the cache service's auto-play after a download. A fresh
     * requestCode per call keeps PendingIntents that differ only in extras from being treated as
     * one.
     */
    static PendingIntent createPlayPendingIntent(Context context,
                                                 Playlist playlist,
                                                 int trackIndex,
                                                 String title,
                                                 int requestCode) {
                return PendingIntent.getService(context, requestCode,
                        createPlayIntent(context, playlist, trackIndex, title), 0);
    }

    /**
     * Builds a PLAY intent for AudioService with the track index and player type 2. The playlist
     * id is added only when a playlist exists and the title only when it is non-empty, and a
     * nested PendingIntent lets the service ask the playlist manager to load the saved playlist
     * file.
     */
    private static Intent createPlayIntent(Context context,
                                           Playlist playlist,
                                           int trackIndex,
                                           String title) {
        Intent playIntent;

        playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context,
                AudioService.class);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

        if (playlist != null) {
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                            Podcast_1609840851_422e779b62_PlaylistManager.getActionPrefix());
        if ((title != null) && !title.isEmpty()) {
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }

        Intent loadIntent =
            Podcast_1609840851_422e779b62_PlaylistManager
                .createLoadIntent(context, "Podcast_1609840851_422e779b62_playlist.json");
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(context,
                                    RequestCodes.next(),
                                    loadIntent,
                                    0));
        return playIntent;
    }

    /**
     * Builds share text of the form "Title (Artist, Album, Date) uri" and wraps it in the
     * listening_to string. For example, title "Ep 1" with album "Show" and no artist or date gives
     * "Ep 1 (Show) " followed by the uri; with no title only the uri is used.
     */
    private String describeTrack(AudioItem item) {
        String result = "";

        if (item != null) {
            String title = item.title;
            if ((title != null) && (title.length() > 0)) {
                String artist = item.artist;
                String album = item.album;
                String date = item.date;
                // Each flag is true only for a non-null, non-empty field, so blank metadata never
                // adds an empty ", " piece.
                boolean c1 = artist != null && artist.length() > 0;
                boolean c2 = album != null && album.length() > 0;
                boolean c3 = date != null && date.length() > 0;
                // The bracket appears only when at least one field exists; the order is artist,
                // album, date, joined with ", ".
                if (c1 || c2 || c3) {
                    title += " (";
                    if (c1) {
                        title += artist;
                        if (c2) {
                            title += ", " + album;
                        }
                        if (c3) {
                            // The raw date string is parsed by DateParser and shown as a date with
                            // an abbreviated month, without the time.
                            title += ", " + DateUtils
                                    .formatDateTime(this,
                                            DateParser
                                                    .parse(date)
                                                    .getTime(),
                                            DateUtils.FORMAT_SHOW_DATE
                                                    | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    }
                    else if (c2) {
                        title += album;
                        if (c3) {
                            title += ", " + DateUtils
                                    .formatDateTime(this,
                                            DateParser
                                                    .parse(date)
                                                    .getTime(),
                                            DateUtils.FORMAT_SHOW_DATE
                                                    | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    }
                    else if (c3) {
                        title += DateUtils
                                    .formatDateTime(this,
                                    DateParser
                                            .parse(date)
                                            .getTime(),
                                    DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_MONTH);
                    }
                    title += ")";
                }
                // The title is non-empty here, so a space always separates it from the uri.
                result = ((title.length() > 0) ? title + " " : title)
                        + item.uri;
            }
            else {
                String url = item.uri;
                if ((url != null) && (url.length() > 0)) {
                    result = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, result);
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing the largest age in
     * milliseconds that the manager is to accept.
     */
    private void loadPlaylist(long ageInMilliseconds) {
        Intent serviceIntent = new Intent(
                "com.mivorio.dev468896.app500418.Podcast_1609840851_422e779b62.PlaylistManager.action.LOAD",
                null,
                this,
                Podcast_1609840851_422e779b62_PlaylistManager.class
        );

        serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1609840851_422e779b62_playlist.json");
        serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS",
                ageInMilliseconds);
        startService(serviceIntent);
    }

    /**
     * Called with a fetch result, possibly from a task callback; it clears the task and pending
     * item at once and posts the dialog work to the handler so it runs on the UI thread.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        infoTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog must go before the info dialog is shown; the fields are
                    // filled first because onPrepareDialog reads them when showDialog runs.
                    removeDialog(PLAY_STREAM_DIALOG);
                    fillTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies a repeat mode to the service and the local playlist and saves its name under
     * REPEAT_MODE in a shared preferences file; commit writes synchronously.
     */
    private void setRepeatMode(Playlist.RepeatMode newMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.repeatMode = newMode;
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }
        // The options menu passes a null message, so only the on-screen repeat control shows a
        // toast.
        if (message != null && message.length() > 0 && message != null && message.length() > 0) {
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
     * Copies an item and an optional station result into the trackInfo fields read by
     * onPrepareDialog.
     */
    private void fillTrackInfo(AudioItem item, DownloadResult result) {
        String shoutcast;

        // The empty result is compared by reference with DownloadResult.empty(), so only a real
        // download result adds station data.
        if ((result != null) && (result != DownloadResult.empty())) {
            String lineSep = System.getProperty("line.separator");

            if (result.getSongTitle().length() > 0) {
                // A non-empty song title goes two line breaks below the item title.
                trackInfoTitle = item.title + lineSep + lineSep + result.getSongTitle();
            }
            else {
                trackInfoTitle = item.title;
            }
            // Station data is one block: online or offline status, then current and unique
            // listeners, peak listeners, max listeners and bitrate, each on its own line.
            shoutcast = getString(result.online != 0
                                ? R.string.metadata_status_online
                                : R.string.metadata_status_offline) + lineSep
                                  + getString(R.string.metadata_current_listeners,
                                        Integer.valueOf(result.currentListeners),
                                        Integer.valueOf(result.uniqueListeners)) + lineSep
                                  + getString(R.string.metadata_peak_listeners,
                                        Integer.valueOf(result.peakListeners)) + lineSep
                                  + getString(R.string.metadata_max_listeners,
                                        Integer.valueOf(result.maxListeners)) + lineSep
                                  + getString(R.string.metadata_bitrate,
                                        Integer.valueOf(result.bitrate));
        }
        else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        // Artist, album and year are always blank here, so onPrepareDialog hides those sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * OK and Cancel share one listener, which tells them apart by the which argument;
     * cancelListener covers back and outside touches.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * False when the cache is absent or the name is null or empty; otherwise it checks that the
     * cache's file path exists on disk.
     */
    private boolean isCachedFilePresent(AudioCacheService cache, String fileName) {
        return cache != null && fileName != null && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * True for a non-null uri that differs from lastBadHtml; while lastBadHtml is null every
     * non-null uri passes.
     */
    private boolean isNewHtml(String html) {
        return ((html != null) && !html.equals(lastBadHtml));
    }

    /**
     * Second step of setting a ringtone: it needs the storage permission before the service is
     * started. The pending pair is stored first, so the permission result can finish the request.
     */
    private void setRingtoneWithPermission(int type, int trackIndex) {
        pendingRingtoneType = type;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // When the user has already refused once, a rationale dialog comes first; OK then asks
            // for the permission, and Cancel or dismissal drops the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The stored type doubles as the request code, matching the TYPE_
                                // cases in onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(Podcast_1609840851_422e779b62.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRingtoneType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                };

                showConfirmDialog(message, listener, cancelListener);
                return;
            }
            // The request code is the type, so the result can be mapped back to a ringtone kind.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    type);
            return;
        }
        // The alarm request code maps to the service's alarm type 4
        switch (type) {
            case TYPE_RINGTONE:
                setRingtone(trackIndex, 1);
                break;
            case TYPE_NOTIFICATION:
                setRingtone(trackIndex, 2);
                break;
            case TYPE_ALARM:
                // 1, 2 and 4 are RingtoneManager's ringtone, notification and alarm types, the
                // values ringtoneTypeName accepts.
                setRingtone(trackIndex, 4);
                break;
            default:
                break;
        }
        // The request completed synchronously, so nothing is left pending.
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Hands a newly loaded playlist to the audio service while keeping the service's position in
     * it. If the service holds a playlist that neither matches the current one nor is the same
     * playlist, the method returns and the service keeps its own list.
     */
    private void syncWithService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the lists differ but are the same playlist, the service's current index is
                // reused only if it still names the service's current item in the new list;
                // otherwise that item is found by identity, then by uri.
                if (!servicePlaylist.matches((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int userLevelCurrentIndex = servicePlaylist.getCurrentIndex();
                    if (userLevelCurrentIndex == -1 ||
                            !AudioItem.areSame(newPlaylist.getItem(userLevelCurrentIndex),
                                    audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();

                        if (item != null) {
                            userLevelCurrentIndex = newPlaylist.indexOf(item);
                            if (userLevelCurrentIndex == -1) {
                                userLevelCurrentIndex = newPlaylist.indexOfUri(item.uri);
                            }
                        }
                        else {
                            userLevelCurrentIndex = -1;
                        }
                    }
                    // An index that is not valid, such as -1 when the item is gone, leaves the new
                    // playlist's index unchanged.
                    if (newPlaylist.isValidIndex(userLevelCurrentIndex)) {
                        newPlaylist.setCurrentIndex(userLevelCurrentIndex);
                    }
                }
                // The playback state is copied from the service so rows show whether the track is
                // playing or paused.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Finds the title view on first use and after playTrack or onStop reset it; statusText keeps
     * the text for saved state.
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
     * First step on API 23 and above: shows a rationale and, on OK, opens the system
     * write-settings screen for this package. onActivityResult continues the request when the user
     * returns.
     */
    private void requestWriteSettingsPermission(int type, int trackIndex) {
        pendingRingtoneType = type;
        pendingTrackIndex = trackIndex;

        String message = getString(R.string.write_settings_permission_request);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, REQ_CODE_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        };

        showConfirmDialog(message, listener, cancelListener);
    }

    /**
     * Checks in order: storage mounted, playlist present, valid item, not a live stream, and a
     * phone radio for the ringtone type. Each failure shows a toast and stops; success starts
     * SetRingtoneService with the item, the playlist folder and the type.
     */
    private void setRingtone(int index, int ringtoneType) {
        if (isExternalStorageWritable()) {
            Playlist p;
            p = playlist;

            if (p != null) {
                AudioItem item = p.isValidIndex(index)
                        ? p.getItem(index)
                        : null;

                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Notifications and alarms are still allowed on devices without telephony;
                    // only the phone ringtone is refused.
                    if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string
                                        .unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent serviceIntent = new Intent(this,
                            SetRingtoneService.class);

                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER",
                            playlist.folder);
                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE",
                            ringtoneType);
                    startService(serviceIntent);
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            ringtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Selects the track in the local playlist, hands the playlist to the service and starts
     * playback. Nothing plays when the adapter has no item at that index or the service is not
     * bound.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter2 adapter =
                (PlaylistAdapter2) recyclerView.getAdapter();
        // The item comes from the adapter, which holds the same playlist passed to it by
        // refreshList.
        AudioItem item = adapter != null
                ? adapter.getItem(trackIndex)
                : null;

        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);

            Intent intent = new Intent(audioService.getPlayAction(),
                    null, this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);

            // A saved resume position for this uri becomes a SEEK_TO extra; a negative value means
            // no position is stored.
            if (cacheService != null) {
                int resumePosition =
                        cacheService.getPosition(item.uri);

                if (resumePosition >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO",
                                    resumePosition);
                }
            }
            startService(intent);
            // Forces setTrackTitle to look the title view up again.
            trackTitleView = null;

            // If the service is not bound yet, the same intent is also used to bind it so
            // audioService is filled in.
            if (!audioBound) {
                audioBinding = true;
                bindService(intent, audioConnection,
                                Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value, such as 3, throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        int id;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                id = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                id = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                id = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(id);
    }

    /**
     * Finds the current-time view lazily and writes the text only if the layout has that view.
     */
    private void updateCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Loaded and expanded playlists always get this mode, whatever REPEAT_MODE was saved.
     */
    private static Playlist.RepeatMode defaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Starts a new sync task on each call; AsyncTask.execute runs tasks one after another on the
     * platform's default serial executor.
     */
    private void startCacheSync() {
        /* Synchronize the current playlist and cache */
        cacheSyncTask = new CacheSyncTask();
        if (cacheSyncTask != null) {
            cacheSyncTask.execute(new Void[0]);
        }
    }

    /**
     * Evaluates to "podcast_event".
     */
    private static String eventCategory() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Asks the playlist manager to build the playlist from resource arrays and save it afterwards.
     * The static playlist passed in carries only id, source, modes and the episode activity name;
     * the tracks come from the four array ids.
     */
    private void expandPlaylist() {
        Intent serviceIntent = new Intent(
          "com.mivorio.dev468896.app500418.Podcast_1609840851_422e779b62.PlaylistManager.action.EXPAND",
            null,
            getApplicationContext(),
                Podcast_1609840851_422e779b62_PlaylistManager.class
        );

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);

        expander.id = "Podcast_1609840851_422e779b62/podcast_playlist_221";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = currentShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1609840851_422e779b62_Episode";
        Podcast_1609840851_422e779b62_PlaylistManager.setCurrentPlaylist(expander.build());
        serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                               R.array.Podcast_1609840851_422e779b62_track_files);
        serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                               R.array.Podcast_1609840851_422e779b62_track_titles);
        serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                               R.array.Podcast_1609840851_422e779b62_track_descriptions);
        serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                               R.array.Podcast_1609840851_422e779b62_track_types);
        serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                               "Podcast_1609840851_422e779b62_playlist.json");
        serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(serviceIntent);
        // The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status calls
        // hideRefreshAction.
        startProgress();
    }

    /**
     * Creates the adapter on first use, otherwise gives it the current playlist and cache, then
     * restores the saved scroll position and handles any pending auto-play.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this,
                    this, playlist, cacheService, R.layout.podcast_list_row_podcast_1609840851_422e779b62));
        }
        else {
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

        if (playlist != null && audioService != null) {
            boolean samePlaylist;

            // Auto-play only starts when it will not interrupt: the service must be stopped, or
            // paused on a different playlist. autoPlayTrack is cleared either way.
            if (autoPlayTrack >= 0) {
                samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !samePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else if (autoPlayOnLoad) {
                samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
            }
            else {
                // With no auto-play request there is nothing to clear, so the method ends here.
                return;
            }

            autoPlayOnLoad = false;
        }
    }

    /**
     * The result is SEQUENTIAL, as mode holds that constant before the null test.
     */
    private Playlist.ShuffleMode currentShuffleMode() {
        Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                mode = audioService.getShuffleMode();
            }
            else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Scrolls to the index saved by saveState under "listIndex", or the top when none was saved;
     * getPreferences uses a file private to this activity.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            int lastVisible = prefs.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(lastVisible);
            }
        }
    }

    /**
     * Saves the first fully visible row together with the playlist's state name and current index.
     * When no row is fully visible, for example in an empty list, index 0 is stored.
     */
    private void saveState() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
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
     * True when the service holds this same playlist, whatever its playing state; it decides
     * whether prev and next go to the service and whether audio broadcasts are handled.
     */
    private boolean isPlaylistPlaying() {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before API 23 the write-settings permission is granted at install, so the check passes.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? Settings.System.canWrite(this)
                : true;
    }

    /**
     * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE, as on devices
     * with no phone radio, returns false.
     */
    private boolean hasTelephony() {
        TelephonyManager manager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view as a spinner; before the menu exists it only sets
     * startProgressWhenReady for onCreateOptionsMenu.
     */
    private void startProgress() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Records the track index and ignores -1; position is not used.
     */
    @Override
    protected final void applyColors(int trackIndex, int position) {
        if (trackIndex != -1) {
            lastTrackIndex = trackIndex;
        }
    }

    /**
     * Builds a row's menu. Each entry's group id selects the action in onContextItemSelected and
     * its item id is the row index: 11 download and play, 12 download, 13 cancel, 14 stream, 15
     * play, 16 pause, 17 stop, 18 rewind, 19 delete, 4 share.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);

            if (item != null) {
                menu.setHeaderTitle(item.title);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (cacheService != null) {
                CacheItem.CacheStatus ci;
                String url;
                boolean ok;
                boolean cs;

                // Remote items that are not cached get download and stream entries; local or
                // cached items get the play and delete branch below.
                if (item != null && item.isRemote()
                        && !item.isLocalFile()
                        && !cacheService.isCached(item.uri)) {
                    if (downloadsEnabled) {
                        url = item.uri;
                        // Downloads are offered only when the item is not already queued,
                        // downloading, downloaded or playing; download-and-play is also left out
                        // while it streams.
                        ok = cacheService != null
                                && ((ci = cacheService.getStatus(url)) != CacheItem.CacheStatus.QUEUED
                                && ci != CacheItem.CacheStatus.DOWNLOADING
                                && ci != CacheItem.CacheStatus.DOWNLOADED
                                && ci != CacheItem.CacheStatus.PLAYING);
                        if (ok) {
                            if (cacheService.getStatus(item.uri) !=
                                    CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, index, 0,
                                        R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, index, 0,
                                    R.string.audio_context_menu_download);
                        }
                    }
                    url = item.uri;
                    ok = cacheService != null &&
                            cacheService.getStatus(url)
                                == CacheItem.CacheStatus.DOWNLOADING;
                    if (ok) {
                        menu.add(13, index, 0,
                            R.string.audio_context_menu_cancel_download);
                    }
                    url = item.uri;
                    // Streaming is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    ok = cacheService != null
                            && ((ci = cacheService.getStatus(url)) != CacheItem.CacheStatus.STREAMING
                            && ci != CacheItem.CacheStatus.DOWNLOADING
                            && ci != CacheItem.CacheStatus.DOWNLOADED
                            && ci != CacheItem.CacheStatus.PLAYING);
                    if (ok) {
                        menu.add(14, index, 0,
                            R.string.audio_context_menu_stream);
                    }
                    // cs is true only when this row is the service's current track in the same
                    // playlist; pause, stop and live rewind apply only to that row.
                    cs = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index);
                    if (cs && audioService.isPlaying()) {
                        menu.add(16, index, 0,
                            R.string.audio_context_menu_pause);
                    }
                    if (cs && (audioService.isPlaying()
                                || audioService.isPaused())) {
                        menu.add(17, index, 0,
                                R.string.audio_context_menu_stop);
                        if ((audioService != null) && audioService.getPosition() > 0) {
                            menu.add(18, index, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (cacheService.getPosition(item.uri) > 0) {
                        menu.add(18, index, 0,
                                R.string.audio_context_menu_rewind);
                    }
                }
                else {
                    cs = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index);
                    // This branch reads the playlist's copied state rather than asking the
                    // service.
                    AudioService.PlaybackState state = playlist.state;
                    // Play is offered unless this row is current and already playing, and pause
                    // also covers the preparing state.
                    if (!cs || state != AudioService.PlaybackState.Playing) {
                        menu.add(15, index, 0,
                                R.string.audio_context_menu_play);
                    }
                    if (cs) {
                        if (state == AudioService.PlaybackState.Playing
                                || state == AudioService.PlaybackState.Preparing) {
                            menu.add(16, index, 0,
                                    R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(17, index, 0,
                                    R.string.audio_context_menu_stop);
                        }
                        if ((audioService != null) && audioService.getPosition() > 0) {
                            menu.add(18, index, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (cacheService.getPosition(item.uri) > 0) {
                        menu.add(18, index, 0,
                                R.string.audio_context_menu_rewind);
                    }

                    if (item != null && cacheService.isCached(item.uri)) {
                        menu.add(19, index, 0,
                                R.string.audio_context_menu_delete);
                    }
                }
            }
            // Sharing is offered for any valid row, even without a bound cache.
            if (shareEnabled) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    /**
     * Supplies the base class with the activity class names from the activity_000_classes array.
     */
    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    /**
     * Opens the episode screen for a row; negative indexes such as RecyclerView.NO_POSITION are
     * ignored. CLEAR_TOP reuses an episode screen already in the back stack, the playlist is
     * passed through the manager's static slot, and the launch goes through AdLoader's
     * interstitial.
     */
    @Override
    public final void onItemClick(int trackIndex) {
        if (trackIndex < 0) {
            return;
        }

        Intent intent = new Intent(this, Podcast_1609840851_422e779b62_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", trackIndex);
        Podcast_1609840851_422e779b62_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1609840851_422e779b62_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adGate.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Loads the base class's ads, then the banner in contentAdLayout.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Back from the write-settings screen: if the permission is now held and a request is pending,
     * continue to the storage step; otherwise drop the request. The result is always passed on to
     * the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if ((pendingRingtoneType != -1) && (pendingTrackIndex != -1)) {
                    setRingtoneWithPermission(pendingRingtoneType, pendingTrackIndex);
                }
            }
            else {
                pendingRingtoneType = -1;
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
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            // Play hands our playlist to the service and plays the playlist's current index, or 0
            // when there is no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;

                    Intent playIntent = new Intent(audioService.getPlayAction(), null,
                            Podcast_1609840851_422e779b62.this,
                            audioService.getClass());
                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(playIntent);
                    eventCategory();
                    getString(R.string.Podcast_1609840851_422e779b62_activity_title);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                            Podcast_1609840851_422e779b62.this,
                            audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            Podcast_1609840851_422e779b62.this,
                            audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // If the service is playing this playlist, prev goes to the service; otherwise
                // only the local cursor moves and the list is redrawn.
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction(), null,
                            Podcast_1609840851_422e779b62.this,
                            audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            Podcast_1609840851_422e779b62.this,
                            audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode shuffleMode;

                if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                }
                else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
                }
            }
            else if (id == R.id.indicator_repeat) {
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
    }

    /**
     * Runs a context-menu choice: the group id is the action and the item id is the row index. Id
     * -1 and unknown groups go to the base class, and every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();

        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        int group = item.getGroupId();

        // Group 6 opens the track-info progress dialog; onPrepareDialog then starts the fetch for
        // pendingItem.
        if (group != 6) {
            switch (group) {
                case 1:
                    // The ringtone, notification and alarm groups act only when their flag is set,
                    // and all three start false. They need write-settings access first, then the
                    // storage permission.
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(TYPE_RINGTONE, index);
                        }
                        else {
                            requestWriteSettingsPermission(TYPE_RINGTONE, index);
                        }
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(TYPE_NOTIFICATION, index);
                        }
                        else {
                            requestWriteSettingsPermission(TYPE_NOTIFICATION, index);
                        }
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(TYPE_ALARM, index);
                        }
                        else {
                            requestWriteSettingsPermission(TYPE_ALARM, index);
                        }
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;

                        // Share text comes from describeTrack, with the activity title as fallback
                        // text.
                        if (playlist != null) {
                            AudioItem item1 = playlist.getItem(index);
                            if (item1 != null) {
                                String text = describeTrack(item1);

                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to,
                                            ActivityUtils.getActivityTitle(this, playIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(index);

                        if ((item1 != null) && item1.isRemote()
                                && !item1.type.isLiveStream()) {
                            // Download and play: a unique request code keeps this auto-play
                            // PendingIntent separate from earlier ones. The cache service gets it
                            // directly when bound, or through a DOWNLOAD intent that starts the
                            // service.
                            int requestCode = RequestCodes.next();
                            PendingIntent autoPlay =
                                    createPlayPendingIntent(this,
                                                                playlist,
                                                                index,
                                                                item1.title,
                                                                requestCode);
                            if (autoPlay != null) {
                                if (cacheService != null) {
                                    cacheService
                                            .download(item1.uri,
                                                    false,
                                                    true,
                                                    autoPlay);
                                }
                                else {
                                    Intent serviceIntent =
                                            new Intent(
                                                    "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                                    null,
                                                    getApplicationContext(),
                                                    AudioCacheService.class);
                                    serviceIntent
                                            .putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    serviceIntent
                                            .putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT",
                                                    autoPlay);
                                    startService(serviceIntent);
                                }
                                eventCategory();
                                getString(R.string.Podcast_1609840851_422e779b62_activity_title);
                            }
                            else {
                                Toast.makeText(this,
                                        R.string
                                                .error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(index);

                        // Live streams and local items cannot be downloaded, so the download
                        // groups skip them.
                        if ((item1 != null) && item1.isRemote()
                                && !item1.type.isLiveStream()) {
                            if (cacheService == null) {
                                Intent serviceIntent =
                                        new Intent(
                                                "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                serviceIntent
                                        .putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
                                                item1.uri);
                                serviceIntent.putExtra(
                                        "com.mivorio.dev468896.app500418.extra.AUTOPLAY",
                                        false);
                                startService(serviceIntent);
                            }
                            else {
                                cacheService.download(item1.uri, false);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound service; there is no intent route for it.
                    if (playlist != null && cacheService != null) {
                        AudioItem item1 = playlist.getItem(index);

                        if (item1 != null) {
                            cacheService
                                    .cancelDownload(item1.uri);
                        }
                    }
                    break;
                case 14:
                // Stream and play both go through playTrack, which resumes from any saved cache
                // position.
                case 15:
                    playTrack(index);
                    eventCategory();
                    getString(R.string.Podcast_1609840851_422e779b62_activity_title);
                    break;
                case 16:
                    // Pause and stop apply only when this row is the service's current track in
                    // the same playlist.
                    if ((audioService != null) && (playlist != null)
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        startService(new Intent(audioService
                                .getPauseAction(),
                                null,
                                this,
                                audioService.getClass()));
                    }
                    break;
                case 17:
                    if ((audioService != null) && (playlist != null)
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        startService(new Intent(audioService
                                .getStopAction(),
                                null,
                                this,
                                audioService.getClass()));
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean updatePlaylistUi = false;

                        // Rewinding the live track seeks the service to 0; for any other row only
                        // the saved cache position is reset, so the next playTrack starts from the
                        // beginning.
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index)) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setPosition(playlist.getUri(index), 0);
                            }
                            updatePlaylistUi = true;
                        }
                        else if (cacheService != null) {
                            cacheService.setPosition(playlist.getUri(index), 0);
                            updatePlaylistUi = true;
                        }
                        if (updatePlaylistUi) {
                            RecyclerView.Adapter adapter =
                                    recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(index);
                        if (item1 != null) {
                            // Without a bound cache the delete goes to the cache service as a
                            // DELETE intent.
                            if (cacheService == null) {
                                Intent serviceIntent =
                                        new Intent(
                                                "com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
                                        item1.uri);
                                startService(serviceIntent);
                            }
                            else {
                                cacheService.delete(item1.uri);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        else if (playlist != null) {
            AudioItem item1 = playlist.getItem(index);

            if (item1 != null) {
                pendingItem = item1;
                showDialog(PLAY_STREAM_DIALOG);
            }
        }
        return true;
    }

    /**
     * Restores dialog and progress state, reads launch extras, and then gets a playlist in one of
     * three ways: load the saved file, build it from resources, or wait for a load or expansion
     * already running in the manager.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1609840851_422e779b62_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean infoPending;

        // infoPending becomes true when the info dialog was open or a fetch was in progress, and
        // it keeps a fresh load from reusing a stale saved playlist.
        if (savedState != null) {
            infoPending = savedState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = infoPending;
            lastBadHtml = savedState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                infoPending = true;
            }
            trackInfoTitle = savedState.getString("TrackInfoTitle");
            trackInfoAlbum = savedState.getString("TrackInfoAlbum");
            trackInfoArtist = savedState.getString("TrackInfoArtist");
            trackInfoYear = savedState.getString("TrackInfoYear");
            trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedState.getString("TrackInfoDescription");
            trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
            statusText = savedState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
        }
        else {
            infoPending = false;
        }

        Intent intent = getIntent();
        // Launch extras are read only on a fresh start, so a recreated activity does not auto-play
        // again.
        if (intent != null && savedState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayOnLoad = false;

        // When the manager is idle, an expandable playlist is loaded from its saved file and its
        // result arrives by broadcast; a fixed playlist is built from the four resource arrays and
        // shown at once.
        if (!Podcast_1609840851_422e779b62_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast_1609840851_422e779b62_track_types,
                    R.array.Podcast_1609840851_422e779b62_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Use any saved playlist younger than a day unless track info is being restored
                loadPlaylist(!showingTrackInfo && !infoPending ? 86400000L : 0L);
            }
            else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1609840851_422e779b62/podcast_playlist_221";
                Playlist.PlaylistExpander tracks = expander.addTracks(this,
                        R.array.Podcast_1609840851_422e779b62_track_files,
                        R.array.Podcast_1609840851_422e779b62_track_titles,
                        R.array.Podcast_1609840851_422e779b62_track_descriptions,
                        R.array.Podcast_1609840851_422e779b62_track_types);
                tracks.source = Playlist.PlaylistSource.MANUAL;
                tracks.shuffleMode = currentShuffleMode();
                tracks.repeatMode = Playlist.RepeatMode.OFF;
                tracks.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1609840851_422e779b62_Episode";
                playlist = tracks.build();
                refreshList();
            }
        }
        else {
            // When the manager is busy, its broadcast will deliver the playlist once onStart
            // registers the receiver; on a fresh start the expandable flag still has to be worked
            // out here.
            if (savedState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1609840851_422e779b62_track_types,
                        R.array.Podcast_1609840851_422e779b62_track_files);
            }
            if (Podcast_1609840851_422e779b62_PlaylistManager.isExpanding(this)) {
                startProgress();
            }
        }
        // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume on this
        // screen.
        setVolumeControlStream(3);
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // The rotation is noted when the activity is created.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Creates the managed dialogs. The info dialog's view is kept in infoView so onPrepareDialog
     * and onSaveInstanceState can reach its children.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case TRACK_INFO_DIALOG:
                infoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(infoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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
            case PLAY_STREAM_DIALOG:
                ProgressDialog progress = new ProgressDialog(this);

                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                // Cancelling the progress dialog cancels the fetch and drops the dialog so the
                // next showDialog builds a new one; without a running task the cancel does nothing
                // further.
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(PLAY_STREAM_DIALOG);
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
     * Shows share as an always-visible action when enabled. The refresh item is kept only when
     * needRefreshAction is set, and a deferred spinner starts here. The base class's
     * createOptionsMenu supplies the return value.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareActionEnabled) {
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

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels any info fetch and drops the service reference; unbinding already happened in
     * onStop.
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
     * Handles menu actions; cases that leave handled false go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                boolean shown = false;

                // The current track opens only when the service plays this playlist and the
                // playlist has a current index; otherwise a toast says there is none.
                if (playlist != null && audioService != null) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentIndex = playlist.getCurrentIndex();

                    if (samePlaylist && currentIndex != -1) {
                        Intent intent = new Intent(this,
                                Podcast_1609840851_422e779b62_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentIndex);
                        Podcast_1609840851_422e779b62_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                        shown = true;
                    }
                }
                if (!shown) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            }
            case R.id.preferences: {
                Intent intent = new Intent(this,
                        PodcastPreferences.class);

                startActivity(intent);
                handled = true;
                break;
            }
            // The scroll position is saved before the playlist is rebuilt, so refreshList can
            // restore it later.
            case R.id.refresh:
                saveState();
                expandPlaylist();
                eventCategory();
                getString(R.string.Podcast_1609840851_422e779b62_activity_title);
                handled = true;
                break;
            case R.id.repeat_mode_all:
                handled = false;
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                handled = false;
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                handled = false;
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.share: {
                String msg = "";

                // When the service is prepared, the message is its now-playing text, unless that
                // is empty or no_track, followed by the current item's uri. Otherwise it falls
                // back to describeTrack for the playlist's current item, then to the activity
                // title.
                if ((audioService != null) &&
                        audioService.isPrepared()) {
                    String trackTitle = audioService.getNowPlayingText();

                    if ((trackTitle != null) && (trackTitle.length() > 0)
                            && !trackTitle
                                    .equals(getString(R.string.no_track))) {
                        msg = getString(R.string.listening_to,
                                trackTitle);
                    }
                    AudioItem item1 = audioService
                            .getCurrentItem();
                    if (item1 != null) {
                        if (msg.length() > 0) {
                            msg += " ";
                        }
                        msg += item1.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    msg = describeTrack(playlist.getCurrentItem());
                }
                if (msg.length() == 0) {
                    msg = getString(R.string.listening_to,
                            ActivityUtils.getActivityTitle(this, playIndex));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                handled = false;
                break;
            }
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService
                            .getStopAction(), null,
                            Podcast_1609840851_422e779b62.this,
                            audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves scroll and playlist state each time the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveState();
        retainingInstance = false;
    }

    /**
     * Fills the info dialog from the trackInfo fields, or starts the fetch behind the progress
     * dialog. Each optional section has a heading, a divider and a text view, all shown only when
     * the value is non-empty and set GONE otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        View line;
        View header;
        TextView text;

        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && (infoView != null)) {
                text = (TextView) infoView.findViewById(R.id.title_text);
                if (text != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        text.setText(trackInfoTitle);
                    }
                    else {
                        text.setText(getString(R.string.track_has_no_title));
                    }
                }
                header = infoView.findViewById(R.id.artist_heading);
                line = infoView.findViewById(R.id.artist_line);
                text = (TextView) infoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                header = infoView.findViewById(R.id.album_heading);
                line = infoView.findViewById(R.id.album_line);
                text = (TextView) infoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                header = infoView.findViewById(R.id.year_heading);
                line = infoView.findViewById(R.id.year_line);
                text = (TextView) infoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                header = infoView.findViewById(R.id.shoutcast_heading);
                line = infoView.findViewById(R.id.shoutcast_line);
                text = (TextView) infoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                header = infoView.findViewById(R.id.description_heading);
                line = infoView.findViewById(R.id.description_line);
                text = (TextView) infoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        final ScrollView scrollView =
                                        (ScrollView) infoView
                                                        .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Scrolling is posted so it runs after the dialog has laid out the
                            // description; an earlier scrollTo would have no content to scroll.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == PLAY_STREAM_DIALOG) {
            final AudioItem item = pendingItem;

            if (item != null) {
                // Live streams that pass isNewHtml are fetched with Downloader; any other live
                // stream shows the dialog at once with the empty result.
                if (item.type.isLiveStream()) {
                    if (isNewHtml(item.uri)) {
                        pendingItem = item;
                        Downloader.DownloadListener2 listener =
                                new TrackInfoListener(this, item);
                        Downloader task = new Downloader(listener);

                        infoTask = task;
                        task.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, DownloadResult.empty());
                    return;
                }
                pendingItem = item;
                MetadataListener listener =
                        new TrackInfoListener(this, item);
                // Asset items are read through a file descriptor, with the playlist folder
                // prefixed when one is set. An IOException, such as a missing asset, clears the
                // fetch and posts an error runnable that still shows the basic info.
                if (item.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(listener);

                    infoTask = task;
                    try {
                        String path = item.uri;
                        String folder = playlist != null ? playlist.folder : null;

                        if ((folder != null) && !"".equals(folder)) {
                            path = folder + "/" + path;
                        }
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        infoTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new TrackInfoErrorRunnable(this, item));
                        }
                        return;
                    }
                }
                // Other non-stream items get their tags from MetadataLoadTask.
                MetadataLoadTask task = new MetadataLoadTask(listener);

                infoTask = task;
                task.execute(new String[]{item.uri});
                return;
            }
            // With no pending item, for example after recreation without one, the progress dialog
            // is removed.
            if (handler != null) {
                handler.post(new EmptyTrackInfoRunnable(this));
            }
        }
    }

    /**
     * Shows goto_current_track only when the service plays this playlist and the playlist has a
     * current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);

        if (item != null) {
            boolean showCurrentTrackItem = false;

            if (playlist != null && audioService != null) {
                boolean samePlaylist =
                        playlist
                                .isSamePlaylist(audioService
                                        .getPlaylist());
                int currentIndex =
                        playlist.getCurrentIndex();
                if (samePlaylist && currentIndex != -1) {
                    showCurrentTrackItem = true;
                }
            }
            item.setVisible(showCurrentTrackItem);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request codes are the TYPE_ values set in setRingtoneWithPermission. A grant sets the
     * ringtone with the matching RingtoneManager type; an empty grantResults, which means the
     * request was interrupted, does nothing. The pending request is cleared in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case TYPE_RINGTONE:
                if ((grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingTrackIndex, 1);
                }
                break;
            case TYPE_NOTIFICATION:
                if ((grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingTrackIndex, 2);
                }
                break;
            case TYPE_ALARM:
                if ((grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingTrackIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Refreshes an expandable playlist on return: an EXPANDED status leads to a new expansion, and
     * SAVED reloads the file if it is under a day old.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1609840851_422e779b62_PlaylistManager.readStatus(this);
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
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks that the instance is kept across a configuration change; onPause resets the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the info-dialog and progress state read back in onCreate under the same keys. The
     * scroll offset is read from the live view only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && infoView != null) {
            View scrollView = infoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the two services and registers the receivers. Both states are reset in onStop, so each
     * start binds and registers again.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);

        if (!audioBound && !audioBinding) {
            audioBinding = true;
            Intent audioServiceIntent =
                    new Intent("com.mivorio.dev468896.app500418.audio.action.START",
                            null,
                            this,
                            AudioService.class);
            audioServiceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            // The bind is asynchronous; audioService stays null until AudioServiceConnection runs.
            bindService(audioServiceIntent,
                        audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound && !cacheBinding) {
            cacheBinding = true;
            Intent cacheServiceIntent =
                    new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                            getApplicationContext(), AudioCacheService.class);
            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds it.
            startService(cacheServiceIntent);
            bindService(cacheServiceIntent,
                    cacheConnection,
                    Context.BIND_AUTO_CREATE |
                            Context.BIND_IMPORTANT);
        }
        else if (cacheBound && (cacheService != null)) {
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1609840851_422e779b62_cache.dat");
        }
        // Receivers are registered only when their field is null; onStop unregisters each one and
        // nulls the field.
        if (cacheReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");

            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                localBroadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }
        if (audioReceiver == null) {
            IntentFilter audioIntentFilter =
                    new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, audioIntentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev468896.app500418.Podcast_1609840851_422e779b62.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1609840851_422e779b62.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1609840851_422e779b62.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1609840851_422e779b62.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1609840851_422e779b62.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
     * the sync, releases both services and unregisters every receiver.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Podcast_1609840851_422e779b62_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            audioBinding = false;
        }
        PlaylistAdapter2 adapter =
                (PlaylistAdapter2) recyclerView.getAdapter();
        // The adapter drops the cache before the service is released, so rows stop reading it.
        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }
        // release runs whether or not the cache service is bound.
        AudioCacheService.release(this, cacheService);
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBinding = false;
            cacheService = null;
        }
        if (cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Dropping the views stops progressUpdater's updates and makes the setters look the views
        // up again after the next start.
        trackTitleView = null;
        seekBar = null;
        hideRefreshAction();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Receives fetch results for one item through weak references, so a slow fetch does not keep
     * the activity or item alive; if either has been collected, the result is dropped.
     */
    class TrackInfoListener implements Downloader.DownloadListener2, MetadataListener {
        private WeakReference<Podcast_1609840851_422e779b62> activityRef;
        private WeakReference<AudioItem> itemRef;

        public TrackInfoListener(Podcast_1609840851_422e779b62 activity, AudioItem item) {
            activityRef = new WeakReference<>(activity);
            itemRef = new WeakReference<>(item);
        }

        @Override
        public void onDownloadComplete(final DownloadResult result) {
            final Podcast_1609840851_422e779b62 activity =
                    activityRef != null ? activityRef.get() : null;
            final AudioItem item = itemRef != null ? itemRef.get() : null;
            if (activity != null && item != null) {
                // showTrackInfo posts to the handler, so this callback may come from any thread.
                activity.showTrackInfo(item, result);
            }
        }

        // The tag tasks' result: the info shows with the empty result, as showTrackInfo does
        // for no station data.
        @Override
        public void onMetadataLoaded(final TrackInfo info) {
            onDownloadComplete(DownloadResult.empty());
        }
    }

    /**
     * Posted when an asset cannot be opened: it removes the progress dialog and still shows the
     * item's basic info.
     */
    private static class TrackInfoErrorRunnable implements Runnable {
        private WeakReference<Podcast_1609840851_422e779b62> activityRef;
        private WeakReference<AudioItem> itemRef;

        public TrackInfoErrorRunnable(Podcast_1609840851_422e779b62 activity,
                                      AudioItem item) {
            activityRef = new WeakReference<>(activity);
            itemRef = new WeakReference<>(item);
        }

        @Override
        public void run() {
            final Podcast_1609840851_422e779b62 activity =
                    activityRef != null
                        ? activityRef.get()
                        : null;
            final AudioItem item = itemRef != null
                                    ? itemRef.get()
                                    : null;

            if (activity != null) {
                activity.removeDialog(PLAY_STREAM_DIALOG);
                if (item != null) {
                    activity.showTrackInfo(item, DownloadResult.empty());
                }
            }
        }
    }

    /**
     * Posted when the stream dialog has no item to fetch; it only removes the progress dialog.
     */
    private static class EmptyTrackInfoRunnable implements Runnable {
        private WeakReference<Podcast_1609840851_422e779b62> activityRef;

        public EmptyTrackInfoRunnable(Podcast_1609840851_422e779b62 activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            final Podcast_1609840851_422e779b62 activity = activityRef != null
                                                            ? activityRef.get()
                                                            : null;
            if (activity != null) {
                activity.removeDialog(PLAY_STREAM_DIALOG);
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
                return;
            }
            else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Handles the playlist manager's results: a loaded or expanded playlist is installed, a failed
     * load falls back to expanding, and an expansion error clears the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.Podcast_1609840851_422e779b62.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Decided before the field is replaced, so it compares the service's playlist with
                // the playlist shown until now; a service with no playlist also counts.
                boolean playAfterLoad = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode rm = Podcast_1609840851_422e779b62.defaultRepeatMode();
                Playlist.ShuffleMode sm = currentShuffleMode();
                Playlist p = Podcast_1609840851_422e779b62_PlaylistManager.getCurrentPlaylist();

                if (p != null) {
                    // The loaded playlist gets repeat OFF and the current shuffle mode, is
                    // reconciled with the service, shown, and saved back to its file.
                    playlist = p;
                    playlist.repeatMode = rm;
                    playlist.shuffleMode = sm;
                    syncWithService(playlist);
                    refreshList();
                    savePlaylist();
                    if (playAfterLoad) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                return;
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1609840851_422e779b62.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // A load that found no usable file rebuilds the playlist from resources.
                expandPlaylist();
                return;
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1609840851_422e779b62.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean autoPlay = audioService != null &&
                                    (audioService.getPlaylist() == null ||
                                        audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode rm = Podcast_1609840851_422e779b62.defaultRepeatMode();
                Playlist.ShuffleMode sm = currentShuffleMode();
                Playlist p = Podcast_1609840851_422e779b62_PlaylistManager.getCurrentPlaylist();

                // An expanded playlist is handled like a loaded one but is not saved here, because
                // the expand request asked the manager to save it.
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = rm;
                    playlist.shuffleMode = sm;
                    syncWithService(playlist);
                    refreshList();
                    if (autoPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                hideRefreshAction();
                return;
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1609840851_422e779b62.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
                return;
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1609840851_422e779b62.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // The status name is turned into the enum with valueOf, which throws
                // IllegalArgumentException for an unknown name; only ERROR_EXPANDING is acted on.
                String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");

                if (status != null) {
                    PlaylistStatus ps = PlaylistStatus.valueOf(status);

                    switch (ps) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1609840851_422e779b62.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Keeps the list in step with the cache service: status changes redraw rows, deletions of
     * playlist items show a toast, a loaded cache file starts a resync, and errors show their
     * message.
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
                String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if ((url != null) && (url.length() > 0) && (playlist != null)) {
                    playlist.indexOfUri(url);
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if ((url != null) && (url.length() > 0)) {
                    if ((playlist != null) && (playlist.indexOfUri(url) != -1)) {
                        Toast.makeText(Podcast_1609840851_422e779b62.this,
                                R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");

                // Only the two cache files this activity uses start a resync.
                if ((filename != null) && (filename.equals("audio_cache.dat")
                        || filename.equals("Podcast_1609840851_422e779b62_cache.dat"))) {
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
                String text = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

                if ((text != null) && (text.length() > 0)) {
                    Toast.makeText(Podcast_1609840851_422e779b62.this, text, Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }

    /**
     * Reflects the audio service's broadcasts in the list and controls, ignoring all of them
     * unless the service is playing this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlaylistPlaying()) {
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0 and is shown only while the seek bar exists.
                if (seekBar != null) {
                    int position = intent.getIntExtra(
                            "com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    updateCurrentTime(FormatUtils.formatMilliseconds(position));
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                return;
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                return;
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

                if (error != null) {
                    // Playback errors replace the title text, and statusText keeps them for saved
                    // state.
                    setTrackTitle(error);
                }
            }
        }
    }

    /**
     * Matches cache records with files on storage and with the service's playback state off the UI
     * thread, then redraws the list if any record changed. The fields are read without locking, so
     * each is copied to a local at the start.
     */
    final class CacheSyncTask extends AsyncTask {
        public CacheSyncTask() { }

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist current = playlist;
            final AudioCacheService cache = cacheService;
            final AudioService audioService = Podcast_1609840851_422e779b62.this.audioService;
            boolean refresh = false;

            // Nothing is synced until both a playlist and a bound cache exist.
            if (current != null && cache != null) {
                boolean checkExternalStorage = StorageUtils.isStorageAvailable();
                boolean autoDownloadEnabled = StorageUtils.isStreamAllowed();

                if (audioService != null) {
                    // When the service plays another playlist, the empty item is used for
                    // comparison, and syncPlaying being false keeps the current-item branch below
                    // from running.
                    boolean syncPlaying =
                            playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem currentItem =
                        syncPlaying
                            ? audioService.getCurrentItem()
                            : AudioItem.empty();

                    for (int i = 0, ps = playlist.size(); i < ps && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);

                        if (item != null) {
                            String uri = item.uri;
                            boolean itemIsCurrentItem = item.isSameAs(currentItem);

                            if (cache.contains(uri)) {
                                CacheItem c = cache.getCacheItem(uri);

                                // A record marked downloaded whose file is gone, or whose storage
                                // is unavailable, is unmarked. A DOWNLOADED status without the
                                // flag gets the flag if the file exists, or is reset to NONE if it
                                // does not.
                                if (c.downloaded) {
                                    if (!(checkExternalStorage && isCachedFilePresent(cache, c.fileName))) {
                                        cache.setDownloaded(uri, false);
                                        refresh = true;
                                    }
                                }
                                else if (c.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (checkExternalStorage && isCachedFilePresent(cache, c.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    }
                                    else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    refresh = true;
                                }
                                CacheItem.CacheStatus status = c.status;
                                // Queued remote items start downloading when StorageUtils allows
                                // streaming; live streams are never downloaded.
                                if (autoDownloadEnabled && status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                }
                                else if ((status == CacheItem.CacheStatus.PLAYING
                                            || status == CacheItem.CacheStatus.STREAMING)
                                        && (!syncPlaying || !itemIsCurrentItem)) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    refresh = true;
                                }
                            }
                            // The current item takes its status from the service: STREAMING or
                            // PLAYING while playing, PAUSED while paused. Any other state skips it
                            // without forcing a redraw.
                            if (syncPlaying && itemIsCurrentItem) {
                                CacheItem.CacheStatus status;

                                if (audioService.isPlaying()) {
                                    status = audioService.isStreaming()
                                                ? CacheItem.CacheStatus.STREAMING
                                                : CacheItem.CacheStatus.PLAYING;
                                }
                                else if (audioService.isPaused()) {
                                    status = CacheItem.CacheStatus.PAUSED;
                                }
                                else {
                                    continue;
                                }
                                cache.setStatus(uri, status);
                                refresh = true;
                            }
                        }
                    }
                }
                else {
                    // Without the audio service only the file check runs. For example, a record
                    // flagged downloaded whose file was deleted is unflagged and the list is
                    // redrawn.
                    for (int i = 0, ps = playlist.size(); i < ps && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);

                        if (item != null) {
                            String uri = item.uri;

                            if (cache.contains(uri)) {
                                CacheItem c = cache.getCacheItem(uri);

                                if (c.downloaded) {
                                    if (checkExternalStorage && isCachedFilePresent(cache, c.fileName)) {
                                        continue;
                                    }
                                    cache.setDownloaded(uri, false);
                                }
                                else {
                                    if (c.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if (checkExternalStorage && isCachedFilePresent(cache, c.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    }
                                    else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                refresh = true;
                            }
                        }
                    }
                }
            }
            else if (playlist != null) {
                AudioCacheService service = cache;
            }
            return refresh;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * The Boolean is unboxed from the background result; cancelled tasks and unchanged records
         * leave the list alone.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean refresh = (Boolean) result;

            if (!isCancelled() && refresh && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
