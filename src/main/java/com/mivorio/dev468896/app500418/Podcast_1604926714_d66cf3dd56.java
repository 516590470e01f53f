/*
 * Shows a podcast episode list in a RecyclerView and controls playback, downloads, sharing and
 * ringtone setting for its tracks through two bound services: an audio player, and a download
 * cache that keeps per-track status and saved positions. onCreate either builds the playlist at
 * once from four resource arrays or asks the playlist manager service to load or expand it. The
 * manager's answer arrives as a local broadcast, and PlaylistManagerReceiver then replaces the
 * playlist field, syncs it into the audio service and refreshes the list. onStart binds both
 * services and registers four local receivers, and onStop undoes each step, so the two must stay
 * paired. CacheSyncTask checks cache records against files on storage and against the player's
 * state off the main thread, while menus and buttons mostly send intents to the services.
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

/**
 * Displays a list of contents and controls.
 */
public class Podcast_1604926714_d66cf3dd56 extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {

    /**
     * Gates the Download and Download and Play entries in onCreateItemContextMenu. It is static,
     * so the value is shared by every instance of this activity.
     */
    private static boolean downloadMenuEnabled = true;

    /**
     * Shared helper for all instances; isAdEnabled asks it with the key "none".
     */
    private static MivorioActivity.AdHelper adHelper =
            new MivorioActivity.AdHelper();

    /**
     * Passed to ActivityUtils.getActivityTitle when share text falls back to the activity title.
     */
    int pendingIndex = -1;
    /**
     * Permission flow state: the action type (1 ringtone, 2 notification sound, 3 alarm sound,
     * matching the context menu groups) is kept while the write settings screen or the runtime
     * permission dialog is open. A value of -1 means nothing is pending, and each path that
     * finishes or is declined resets it to -1.
     */
    private int pendingPermissionType = -1;
    /**
     * Row index for the pending permission action, read by onRequestPermissionsResult once storage
     * permission is granted; -1 when nothing is pending.
     */
    private int pendingPermissionTrack = -1;
    /**
     * Last track index reported through applyColors; a call with -1 leaves the previous value.
     */
    private int pendingSeekTrack;
    /**
     * Read again from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One Toast reused by setRepeatMode, so a new repeat message replaces the text of the previous
     * toast instead of queuing a second one.
     */
    private Toast toast = null;

    private int unsetMenuFlag = -536870913;
    private int unsetMenuFlagAlt = -536870913;

    /**
     * True only between onServiceConnected and the unbind in onStop or a disconnect; onStop clears
     * it together with serviceBindRequested.
     */
    private boolean serviceBound = false;
    /**
     * Set as soon as a bind is sent, so onStart does not bind a second time while the first bind
     * is still under way; playTrack sets it when it binds again.
     */
    private boolean serviceBindRequested = false;
    /**
     * Set in onServiceConnected and cleared only in onDestroy, so most uses check it for null
     * because the service may not be connected yet.
     */
    private AudioService audioService;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The list shown and played. It is replaced when the service already holds an equal playlist
     * and on PLAYLIST_LOADED or PLAYLIST_EXPANDED, and the adapter sees a new object only after
     * setPlaylist or refreshList.
     */
    private Playlist playlist;

    /**
     * Feature switches for the long-press actions; with the values set here only Share is offered,
     * and the ringtone, notification and alarm groups of onContextItemSelected do nothing.
     */
    private boolean allowRingtone = false;
    private boolean allowNotificationSound = false;
    private boolean allowAlarmSound = false;
    private boolean allowShare = true;
    private boolean showShareAction = true;
    /**
     * Flipped by titleBlinker on each tick so the time label alternates between shown and hidden.
     */
    private boolean titleVisible = false;
    /**
     * True when Playlist.isExpandable reports that the resource arrays need the playlist manager.
     * It decides whether onStop saves the list and whether onRestart reloads it, and it is kept in
     * the saved state.
     */
    private boolean playlistIsExpandable;
    /**
     * When set, track 0 is started once both the playlist and the service are ready; refreshList
     * and onServiceConnected clear it after acting.
     */
    private boolean autoPlayPending;
    /**
     * Set by onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    /**
     * Last text passed to setTitleText; saved in the instance state so onCreate can show it again
     * after recreation.
     */
    private String statusText;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheSnapshot cacheListener;
    /**
     * Same pattern as serviceBound and serviceBindRequested, but for the cache service connection.
     */
    private boolean cacheServiceBound;
    private boolean cacheServiceBindRequested;
    /**
     * Taken from the cache binder on connect and set to null in onStop after unbinding; the
     * adapter and the sync task read it.
     */
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Used for all four receivers; it is set in onCreate, which runs before the registrations in
     * onStart.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Looked up lazily by setTitleText; set to null in onStop and after playTrack so the next use
     * finds the view again.
     */
    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar seekBar;

    /**
     * Holds the newest sync task; startCacheSync replaces it on each call, and onStop cancels the
     * one held here.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Created while the activity is built on the main thread, so Runnables posted to it from task
     * callbacks run on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Rotation of the default display read at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Start index from the AutoPlayTrack extra of a fresh launch, -1 for none. Whichever of
     * onServiceConnected or refreshList first finds both playlist and service ready resets it to
     * -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Content of the track info dialog (id 2): the inflated view, whether it is open, its texts
     * and its scroll offset. All values except the view go into the saved state so the dialog can
     * be refilled after rotation.
     */
    private View trackInfoView;
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Item whose info the progress dialog (id 3) is fetching; it is non-null while a request is
     * pending and is saved in the instance state, which makes onCreate treat the info flow as
     * pending.
     */
    AudioItem pendingItem;
    /**
     * The running info fetch, kept so that cancelling the progress dialog or destroying the
     * activity can cancel it.
     */
    TrackInfoTask pendingTask;
    /**
     * A URI checked by isNewBadHtml: when a live stream's URI equals it, no metadata download is
     * made and basic info is shown at once. Saved and restored with the instance state.
     */
    volatile String lastBadHtml;
    /**
     * Whether the options menu keeps the refresh item; set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * True when startRefreshIndicator ran before the menu existed, so onCreateOptionsMenu starts
     * the animation then; saved as StartProgressWhenActionReady.
     */
    private boolean refreshInProgress;
    /**
     * The refresh item from the last inflated menu, or null when the menu has none.
     */
    private MenuItem refreshMenuItem;

    /**
     * Binding callbacks for the audio service; on connect they reconcile the two playlists, start
     * a cache sync and carry out any pending autoplay.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to WeakBinder and its reference read, so this connection accepts
            // only binders of that type; any other binder throws ClassCastException here.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            serviceBound = true;
            updateProgressViews();

            // Nothing below runs until both the playlist and the service exist; if the playlist
            // arrives later, refreshList takes care of pending autoplay instead.
            if ((playlist != null) && (audioService != null)) {
                // A different non-empty service playlist is neither adopted nor replaced, so
                // playback of another list continues; only a missing or empty service playlist is
                // overwritten with ours.
                Playlist servicePlaylist = audioService.getPlaylist();
                // If the service offers a playlist that is the same as ours,
                // accept the service's playlist as ours.
                if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                    // After this assignment the activity and the service hold the same Playlist
                    // object, so the current index and state read later come from the one shared
                    // instance.
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(isNotificationEnabled());
                        isNotificationEnabled();
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(servicePlaylist);
                    }
                } else {
                    // Set the playlist in the service
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(isNotificationEnabled());
                }
                isNotificationEnabled();
                startCacheSync();

                // A start index from the launch intent wins over autoPlayPending; both are cleared
                // so the track starts only once even if refreshList runs afterwards.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            // Rebuilds the options menu so onPrepareOptionsMenu can decide on goto_current_track
            // now that the service can be queried.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Binding callbacks for the cache service; the binder must be a WeakBinder whose reference
     * holds the service.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheServiceBound = true;
            // Calls mergeAndDelete with the shared file name and then selects this activity's own
            // cache file; onStart repeats the same pair in the same order when the service is
            // already bound.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604926714_d66cf3dd56_cache.dat");
            isNotificationEnabled();
            // Autoplay is turned on only when the service holds a list that isSamePlaylist with
            // ours.
            if ((audioService != null) && (playlist != null)
                    && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }
            // recyclerView is set in onCreate, which always runs before the bind in onStart, so it
            // is not null here.
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setCache(audioCacheService);
            // A fresh sync runs with the new cache so rows get statuses that match the files on
            // storage.
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            // Dropping the listener and the adapter's cache stops the rows from reading a service
            // that is gone.
            cacheListener = null;
            isNotificationEnabled();
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setCache((CacheSnapshot) null);
        }
    };

    /**
     * Each tick shows currentTimeView when titleVisible is true and hides it otherwise, then flips
     * the flag, so the time label blinks at the timer's rate.
     */
    private final BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
                titleVisible = !titleVisible;
            }
        }
    });

    /**
     * Copies the service's playback position into the seek bar and time label, and posts itself
     * again 1000 ms later while the service reports playing; once playback stops the loop ends by
     * itself.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // -1 means the service has no position, and the label then reads 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000L);
                    return;
                }
                // Without a seek bar nothing is posted again, so the update loop ends here.
                updateProgressViews();
            }
        }
    };

    /**
     * Collapses the refresh item's action view and clears refreshInProgress, so a later
     * onCreateOptionsMenu does not start the animation again.
     */
    private void stopRefreshIndicator() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshInProgress = false;
    }

    /**
     * Expanding the refresh item's action view shows its progress animation. Callers:
     * expandPlaylist, onCreate when an expand is already running, and onCreateOptionsMenu for a
     * request made earlier.
     */
    private void startRefreshIndicator() {
        boolean startWhenReady;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startWhenReady = false;
        } else {
            // The menu isn't ready yet; start once it is created
            startWhenReady = true;
        }
        // The flag is true only when the menu was missing; when the animation already runs it is
        // cleared, so onCreateOptionsMenu does not start it twice.
        refreshInProgress = startWhenReady;
    }

    /**
     * Asks the manager service to SAVE the playlist to this activity's JSON file. The intent
     * carries only the file name, so the playlist itself is passed through the manager's static
     * setter, which has to be called before startService.
     */
    private void savePlaylist() {
        Intent savePlaylist = new Intent(
                "com.mivorio.dev468896.app500418.Podcast_1604926714_d66cf3dd56.PlaylistManager.action.SAVE", null,
                this, Podcast_1604926714_d66cf3dd56_PlaylistManager.class);
        savePlaylist.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604926714_d66cf3dd56_playlist.json");
        Podcast_1604926714_d66cf3dd56_PlaylistManager.setCurrentPlaylist(playlist);
        startService(savePlaylist);
    }

    /**
     * Wraps createPlayIntent in a service PendingIntent that Download and Play hands to the cache
     * service as its autoplay action. Callers pass a fresh code from RequestCodes.next(), so
     * PendingIntents that differ only in their extras are not merged.
     */
    static PendingIntent createPlayPendingIntent(Context context,
                                          Playlist playlist,
                                          int trackIndex,
                                          String title,
                                          int requestCode) {
        return PendingIntent.getService(context,
                requestCode,
                createPlayIntent(context, playlist, trackIndex, title),
                0);
    }

    /**
     * Builds a PLAY intent for AudioService. Besides the track index and the player type 2 it
     * carries the playlist id (only when a playlist is given), the manager's action prefix and a
     * nested PendingIntent that starts a load of the saved playlist file.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist,
                                    int trackIndex, String title) {
        Intent playIntent = new Intent(
                "com.mivorio.dev468896.app500418.audio.action.PLAY",
                null,
                context,
                AudioService.class);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null)
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID",
                    playlist.id);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604926714_d66cf3dd56_PlaylistManager.getActionPrefix());

        // The title extra is added only for a non-empty title; a null or empty title leaves it
        // out.
        if ((title != null) && !title.isEmpty())
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);

        Intent loadPlaylist = Podcast_1604926714_d66cf3dd56_PlaylistManager.createLoadIntent(
            context,
            "Podcast_1604926714_d66cf3dd56_playlist.json");
        // The nested PendingIntent gets its own request code, so it does not collide with the
        // outer one or with load intents made earlier.
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodes.next(), loadPlaylist, 0));
        return playIntent;
    }

    /**
     * Builds the share text: the title, then album, artist and abbreviated date in parentheses
     * (each only if non-empty, joined by ", "), then a space and the URI, all wrapped in
     * listening_to. Example: title "Ep 1", artist "Host", album empty, date set gives "Ep 1 (Host,
     * " plus the formatted date plus ") " plus the URI. With no title the URI alone is used, and a
     * null item gives an empty inner text.
     */
    private String describeItem(AudioItem item) {
        String errText = "";
        if (item != null)
        {
            String description = item.title;
            if (description != null
                    && description.length() > 0) {
                boolean haveAlbum = (item.album != null) && (item.album.length() > 0);
                boolean haveArtist = (item.artist != null) && (item.artist.length() > 0);
                boolean haveDate = (item.date != null) && (item.date.length() > 0);
                // The parentheses appear only when at least one of album, artist or date is
                // present; a title alone gives "title uri".
                if (haveAlbum || haveArtist || haveDate) {
                    description = description + " (";
                    if (haveAlbum) {
                        description = description + item.album;
                        if (haveArtist)
                            description = description + ", " + item.artist;
                        if (haveDate)
                            description = description + ", " +
                                    DateUtils.formatDateTime(
                                            this,
                                            DateParser.parse(item.date).getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    } else if (haveArtist) {
                        description = description + item.artist;
                        if (haveDate)
                            description = description + ", " +
                                    DateUtils.formatDateTime(
                                            this,
                                            DateParser.parse(item.date).getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    } else if (haveDate) {
                        description = description + DateUtils.formatDateTime(
                                this,
                                DateParser.parse(item.date).getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    description = description + ")";
                }
                // The description is never empty here because it starts from a non-empty title, so
                // one space always separates it from the URI.
                if (description.length() > 0)
                    description = description + " ";
                errText = description + item.uri;
            } else if (item.uri != null && item.uri.length() > 0)
                errText = item.uri;
        }
        return getString(R.string.listening_to, errText);
    }

    /**
     * Asks the manager service to LOAD the saved JSON playlist, passing a maximum age in
     * milliseconds. The answer comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which
     * makes the receiver start a full expand.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadPlaylist = new Intent(
                "com.mivorio.dev468896.app500418.Podcast_1604926714_d66cf3dd56.PlaylistManager.action.LOAD", null,
                this, Podcast_1604926714_d66cf3dd56_PlaylistManager.class);
        loadPlaylist.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604926714_d66cf3dd56_playlist.json");
        loadPlaylist.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(loadPlaylist);
    }

    /**
     * Called from the fetch callbacks; clearing pendingTask and pendingItem first ends the request
     * for the cancel listener and onSaveInstanceState, and the dialog work is posted to handler so
     * it runs on the main thread whatever thread the callback came from.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // removeDialog drops the cached progress dialog, so a later showDialog(3)
                    // creates it again and onPrepareDialog starts a new fetch.
                    removeDialog(3);
                    setTrackInfo(item, result);
                    // A new item starts at the top; only a dialog restored from the saved state
                    // keeps its offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies the mode to the service and to the playlist, saves it as REPEAT_MODE by enum name in
     * a private preferences file, and shows message in the reused toast when it is non-empty. The
     * menu items pass null, so they change the mode without a toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously, so the value is stored before the toast appears.
                editor.commit();
            }
        }
        // A null or empty message skips the toast entirely; the mode has already been applied
        // above.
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
     * DownloadResult.empty() is compared by reference and treated like null, which gives a title
     * with no stream details. Example: item "Station" with song "Song" gives "Station", two line
     * separators, then "Song". A non-zero online value is reported as online.
     */
    private void setTrackInfo(AudioItem item, DownloadResult result) {
        String shoutcast;
        if (result != null && result != DownloadResult.empty()) {
            String separator = System.getProperty("line.separator");
            trackInfoTitle = result.getSongTitle().length() > 0
                    ? item.title + separator + separator + result.getSongTitle() : item.title;
            shoutcast = new StringBuilder()
                    .append(getString(result.online != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners)))
                    .append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(result.peakListeners))).append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(result.maxListeners))).append(separator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(result.bitrate))).toString();
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * One listener serves both OK and Cancel, so callers switch on which: BUTTON_POSITIVE goes
     * ahead and any other button clears the pending permission state, while the cancel listener
     * covers back and taps outside.
     */
    private void showAlert(String message, DialogInterface.OnClickListener listener,
                           DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * True only when the cache service exists, path is non-empty and a file exists at the path the
     * service resolves; CacheSyncTask uses it to decide whether a downloaded record still has its
     * file.
     */
    private boolean cacheFileExists(AudioCacheService cache, String path) {
        return cache != null && path != null && path.length() > 0
                && new File(cache.getFilePath(path)).exists();
    }

    /**
     * True when uri is non-null and differs from lastBadHtml; while lastBadHtml is null every
     * non-null URI counts as new, so a live stream's metadata is fetched.
     */
    private boolean isNewBadHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Hands a freshly loaded or expanded playlist to the audio service. If the service holds a
     * different playlist (not isSamePlaylist), nothing is replaced. If it holds another instance
     * of this playlist (not matches), the playing position is carried over. If the service holds no
     * playlist, the new one is pushed without copying any state.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int current = servicePlaylist.getCurrentIndex();
                    // The service's index is kept only if the new list has the playing item at
                    // that index. Otherwise the playing item is looked up by identity and then by
                    // URI, so a reordered feed still points at the same episode. Example: service
                    // on episode X at index 3, X now at index 5 in the new list, so indexOf gives
                    // 5.
                    if (current == -1 || !AudioItem.areSame(newPlaylist.getItem(current),
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            current = newPlaylist.indexOf(item);
                            if (current == -1) {
                                current = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            current = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new list's own current index as it
                    // is.
                    if (newPlaylist.isValidIndex(current)) {
                        newPlaylist.setCurrentIndex(current);
                    }
                }
                // Copies the service's playback state, so playlist.state, which
                // onCreateItemContextMenu reads, matches the player.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Finds time_current on first use and keeps it; if the layout lacks that view, the text is
     * dropped and the lookup is tried again on the next call.
     */
    private void setCurrentTimeText(String textValue) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(textValue);
        }
    }

    // Fixed settings of this build; calls whose result is ignored have no effect.
    private static boolean updateProgressViews() {
        return false;
    }

    private static boolean updateNowPlaying() {
        return false;
    }

    private static boolean isNotificationEnabled() {
        return true;
    }

    private static Playlist.RepeatMode getRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    private static boolean updateModeIndicators() {
        return false;
    }

    /**
     * Starts a new CacheSyncTask on every call. AsyncTask.execute uses the default serial
     * executor, so overlapping starts run one after another, and the field keeps only the newest.
     */
    private void startCacheSync() {
        cacheSyncTask = new CacheSyncTask();
        if (cacheSyncTask != null) {
            cacheSyncTask.execute();
        }
    }

    /**
     * Returns "podcast_event"; the fixed name holds only ASCII letters, so lowercasing gives the
     * same text in every locale.
     */
    private static String eventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Expansion works in three steps. A template playlist is stored statically, the manager gets
     * the four resource array ids, and it saves the file when done (SAVE_AFTER_EXPANDING). The id
     * and activityClassName must match the expander that onCreate builds for non-expandable lists.
     * The indicator started here is stopped on PLAYLIST_EXPANDED, on ERROR_EXPANDING and in
     * onStop.
     */
    private void expandPlaylist() {
        Intent expandPlaylist = new Intent(
                "com.mivorio.dev468896.app500418.Podcast_1604926714_d66cf3dd56.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1604926714_d66cf3dd56_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604926714_d66cf3dd56/podcast_playlist_205";
        expander.source = Playlist.PlaylistSource.MANUAL;
        // getPlayOrder gives SEQUENTIAL here, and the broadcast handler sets the same mode again
        // once the expanded list arrives.
        expander.shuffleMode = getPlayOrder();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926714_d66cf3dd56_Episode";
        // The template has to be stored before startService, because the intent carries only
        // resource ids, the file name and the save flag.
        Podcast_1604926714_d66cf3dd56_PlaylistManager.setCurrentPlaylist(expander.build());
        expandPlaylist.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1604926714_d66cf3dd56_track_files);
        expandPlaylist.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1604926714_d66cf3dd56_track_titles);
        expandPlaylist.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1604926714_d66cf3dd56_track_descriptions);
        expandPlaylist.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1604926714_d66cf3dd56_track_types);
        expandPlaylist.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604926714_d66cf3dd56_playlist.json");
        expandPlaylist.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandPlaylist);
        startRefreshIndicator();
    }

    /**
     * Creates the adapter the first time and afterwards hands it the current playlist and cache,
     * then scrolls to the saved position and handles a pending autoplay. Returns with nothing done
     * while recyclerView is unset.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService,
                    R.layout.podcast_list_row_podcast_1604926714_d66cf3dd56));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter.setCache(audioCacheService);
                }
            }
        }
        // The saved position is restored each time the list content changes, so a reload keeps the
        // user's place.
        restoreListPosition();
        if (playlist != null && audioService != null) {
            // Autoplay starts only if the service is stopped, or paused on a different playlist
            // (&& binds tighter than ||); a pause the user made on this list is left alone, and a
            // playing service is never interrupted.
            if (autoPlayTrack >= 0) {
                boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isThisPlaylist) {
                    playTrack(autoPlayTrack);
                }
                // The index is cleared even when nothing was started, so a later refresh does not
                // jump to it.
                autoPlayTrack = -1;
            } else {
                // Without pending autoplay the method returns before autoPlayPending is touched.
                if (!autoPlayPending) {
                    return;
                }
                boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isThisPlaylist) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * With the fixed value set at the start the method returns SEQUENTIAL; expandPlaylist,
     * onCreate, the playlist broadcasts and the shuffle indicator all use it.
     */
    private Playlist.ShuffleMode getPlayOrder() {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        // The fallbacks only apply when no fixed play order is set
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
     * Scrolls to listIndex, stored by saveListPosition in this activity's private preferences, or
     * to row 0 when nothing is stored.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            int position = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when the layout manager reports -1 because no row
     * is fully visible, plus the playlist's state name and current index. Called from onPause and
     * before a manual refresh so the list reopens where it was.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (playlist != null) {
                        // The state is stored by enum name; with a null playlist only listIndex is
                        // written and the older playerState and currentTrack stay.
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when the service is set, a playlist exists and the service's list isSamePlaylist
     * with it; it does not check that audio is actually playing.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before Android 6.0 (API 23) the write settings permission is granted at install, so true is
     * returned without asking.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Checks the device's phone type, not the active network: true for any phone type other than
     * NONE and also when no TelephonyManager is available. setAsRingtone refuses ringtones when
     * this is false.
     */
    private boolean isMobileNetwork() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount gives false.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Hook from the base class; it records trackIndex unless it is -1, and playbackState is not
     * used here.
     */
    @Override
    protected void applyColors(int trackIndex, int playbackState) {
        if (trackIndex != -1) {
            pendingSeekTrack = trackIndex;
        }
    }

    /**
     * Builds the long-press menu for a row. The group id names the action and the item id carries
     * the row index, which onContextItemSelected reads back. Remote, not yet cached items get
     * download, cancel, stream and transport entries judged by their cache status; other items get
     * play, pause, stop, rewind and delete judged by the playlist state. Share is added for any
     * valid row when allowed.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int index) {
        if ((playlist != null) &&
            playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null)
                menu.setHeaderTitle(item.title);
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            // Without a connected cache service no playback entries are added, so only Share can
            // appear.
            if (audioCacheService != null) {
                boolean allowDownload = (item != null) &&
                        item.isRemote() &&
                        !item.isLocalFile() &&
                        !audioCacheService.isCached(item.uri);

                if (allowDownload) {
                    if (downloadMenuEnabled) {
                        String itemUri = item.uri;
                        CacheItem.CacheStatus itemStatus;
                        // Download and Play and Download are hidden while the item is queued,
                        // downloading, downloaded or playing; Download and Play is also hidden
                        // while streaming, but Download alone is still offered then.
                        boolean showDownloadAndPlay =
                                (audioCacheService != null) &&
                                        ((itemStatus = audioCacheService.getStatus(itemUri)) != CacheItem.CacheStatus.QUEUED) &&
                                        (itemStatus != CacheItem.CacheStatus.DOWNLOADING) &&
                                        (itemStatus != CacheItem.CacheStatus.DOWNLOADED) &&
                                        (itemStatus != CacheItem.CacheStatus.PLAYING);
                        if (showDownloadAndPlay) {
                            if (audioCacheService.getStatus(item.uri) !=
                                    CacheItem.CacheStatus.STREAMING) {
                                menu.add(11,
                                        index,
                                        0,
                                        R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12,
                                    index,
                                    0,
                                    R.string.audio_context_menu_download);
                        }
                    }

                    String itemUri = item.uri;
                    boolean showCancel = (audioCacheService != null) &&
                            (audioCacheService.getStatus(itemUri) == CacheItem.CacheStatus.DOWNLOADING);
                    if (showCancel)
                    {
                        menu.add(
                                13,
                                index,
                                0,
                                R.string.audio_context_menu_cancel_download);
                    }

                    String itemUri1 = item.uri;
                    CacheItem.CacheStatus itemStatus;
                    // Stream is offered only when the status is none of streaming, downloading,
                    // downloaded or playing, for example NONE or STOPPED.
                    boolean allowStreamOnly = (audioCacheService != null) &&
                            ((itemStatus = audioCacheService.getStatus(itemUri1)) != CacheItem.CacheStatus.STREAMING) &&
                            (itemStatus != CacheItem.CacheStatus.DOWNLOADING) &&
                            (itemStatus != CacheItem.CacheStatus.DOWNLOADED) &&
                            (itemStatus != CacheItem.CacheStatus.PLAYING);
                    if (allowStreamOnly) {
                        menu.add(14,
                                index,
                                0,
                                R.string.audio_context_menu_stream);
                    }

                    // Pause, Stop and the service-based Rewind apply only to the row the service
                    // is currently on in this playlist; for other rows Rewind appears when the
                    // cache holds a saved position above 0.
                    boolean playThis = (audioService != null) &&
                            playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(index);
                    if (playThis && audioService.isPlaying()) {
                        menu.add(16,
                                index,
                                0,
                                R.string.audio_context_menu_pause);
                    }
                    if (playThis && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17,
                                index,
                                0,
                                R.string.audio_context_menu_stop);
                        if ((audioService != null) &&
                                (audioService.getPosition() > 0)) {
                            menu.add(18,
                                    index,
                                    0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(18,
                                index,
                                0,
                                R.string.audio_context_menu_rewind);
                    }
                } else {
                    // Here the entries follow playlist.state, which syncServicePlaylist copies
                    // from the service, rather than the service's isPlaying.
                    boolean playThis = (audioService != null) &&
                            playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(index);
                    AudioService.PlaybackState state = playlist.state;

                    // Play is hidden only for the current row while it is Playing; Pause shows for
                    // Playing or Preparing, and Stop for any state other than Stopped.
                    if (!playThis || state != AudioService.PlaybackState.Playing) {
                        menu.add(15,
                                index,
                                0,
                                R.string.audio_context_menu_play);
                    }
                    if (playThis) {
                        if ((state == AudioService.PlaybackState.Playing) ||
                                (state == AudioService.PlaybackState.Preparing)) {
                            menu.add(16,
                                    index,
                                    0,
                                    R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(17,
                                    index,
                                    0,
                                    R.string.audio_context_menu_stop);
                        }
                        if ((audioService != null) &&
                                (audioService.getPosition() > 0)) {
                            menu.add(18,
                                    index,
                                    0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(18,
                                index,
                                0,
                                R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only when the cache holds the item's URI.
                    if ((item != null) &&
                            audioCacheService.isCached(item.uri)) {
                        menu.add(19,
                                index,
                                0,
                                R.string.audio_context_menu_delete);
                    }
                }
            }

            // Share uses group 4 and is added for every valid row, whatever the cache state.
            if (allowShare)
                menu.add(
                        4,
                        index,
                        0,
                        R.string.audio_context_menu_share);
        }
    }

    @Override
    protected boolean isHomeActivity() {
        return false;
    }

    @Override
    public String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityType() {
        return "Podcast";
    }

    /**
     * Opens the episode screen for the tapped row and ignores negative indices. The playlist goes
     * through the manager's static setter, not the intent, so it is set before launch, and the
     * launch itself is handed to AdLoader.showInterstitial with an IntentLauncher.
     */
    @Override
    public void onItemClick(int index) {
        if (index < 0) return;
        Intent episodeActivity = new Intent(this, Podcast_1604926714_d66cf3dd56_Episode.class);
        // CLEAR_TOP clears any activities above an existing episode screen in the task instead of
        // stacking another copy on top of them.
        episodeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        episodeActivity.putExtra("TRACK_INDEX", index);
        Podcast_1604926714_d66cf3dd56_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, episodeActivity));
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Podcast_1604926714_d66cf3dd56_activity_title);
    }

    @Override
    protected boolean isAdEnabled() {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Adds the content banner after the base class's ads; onCreate also loads the same banner
     * directly.
     */
    @Override
    public void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * On return from the write settings screen, continues with the storage check when the
     * permission is now granted and a request is pending; if it is still denied, the pending
     * request is dropped without a message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50: returning from the system's write settings screen
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if ((pendingPermissionType != -1) &&
                    (pendingPermissionTrack != -1)) {
                    ensureStoragePermission(pendingPermissionType, pendingPermissionTrack);
                }
            } else {
                pendingPermissionType = -1;
                pendingPermissionTrack = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The item id is the row index set in onCreateItemContextMenu and the group id names the
     * action; -1 and unknown groups go to the base class. Every listed group returns true, even
     * when its guard stopped the action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int trackIndex = menuItem.getItemId();
        if (trackIndex == -1) {
            return super.onContextItemSelected(menuItem);
        }

        switch (menuItem.getGroupId()) {
            case 1: {
                // Set as ringtone
                if (allowRingtone) {
                    // Ringtone actions need WRITE_SETTINGS first and then storage permission; both
                    // steps keep the same pending type and row in the fields.
                    if (canWriteSettings())
                        ensureStoragePermission(1, trackIndex);
                    else
                        requestWriteSettingsPermission(1, trackIndex);
                }
                break;
            }

            case 2: {
                // Set as notification sound
                if (allowNotificationSound) {
                    if (canWriteSettings())
                        ensureStoragePermission(2, trackIndex);
                    else
                        requestWriteSettingsPermission(2, trackIndex);
                }
                break;
            }

            case 3: {
                // Set as alarm sound
                if (allowAlarmSound) {
                    if (canWriteSettings())
                        ensureStoragePermission(3, trackIndex);
                    else
                        requestWriteSettingsPermission(3, trackIndex);
                }
                break;
            }

            case 4: {
                // Share
                if (allowShare) {
                    Intent sharingIntent = null;
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null) {
                            // describeItem already wraps the text in listening_to; the fallback to
                            // the activity title matches the Share option in
                            // onOptionsItemSelected.
                            String errText = describeItem(item);
                            if (errText.length() == 0)
                                errText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, pendingIndex));
                            sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, errText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (sharingIntent != null)
                        startActivity(sharingIntent);
                }
                break;
            }

            case 6: {
                // Track info
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        // The item is only stored here; showDialog(3) opens the progress dialog,
                        // and onPrepareDialog starts the fetch for pendingItem.
                        pendingItem = item;
                        showDialog(3);
                    }
                }
                break;
            }

            case 11: {
                // Download and Play
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    // Live streams and local items cannot be downloaded, so those rows do nothing.
                    if ((item != null) &&
                            item.isRemote() &&
                            !item.type.isLiveStream()) {
                        // The play PendingIntent is made first so it can go to the cache service
                        // as the autoplay action; with the service unbound, the same request is
                        // sent as a DOWNLOAD intent with AUTOPLAY set.
                        int requestCode = RequestCodes.next();
                        PendingIntent playOnDownloaded = createPlayPendingIntent(this, playlist,
                                trackIndex, item.title, requestCode);
                        if (playOnDownloaded != null) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.uri,
                                        false,
                                        true,
                                        playOnDownloaded);
                            } else {
                                Intent downloadIntent = new Intent(
                                    "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                                downloadIntent.putExtra(
                                    "com.mivorio.dev468896.app500418.extra.FROM_URI",
                                    item.uri);
                                downloadIntent.putExtra(
                                    "com.mivorio.dev468896.app500418.extra.AUTOPLAY",
                                    true);
                                downloadIntent.putExtra(
                                        "com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT",
                                        playOnDownloaded);
                                startService(downloadIntent);
                            }
                            eventName();
                            getString(R.string.Podcast_1604926714_d66cf3dd56_activity_title);
                        } else {
                            Toast.makeText(this,
                                R.string.error_unable_to_start_audio_service,
                                Toast.LENGTH_LONG)
                                .show();
                        }
                    }
                }
                break;
            }

            case 12: {
                // Download
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if ((item != null) &&
                            item.isRemote() &&
                            !item.type.isLiveStream()) {
                        // A plain download passes false and no PendingIntent; without a connected
                        // service the DOWNLOAD intent sets AUTOPLAY to false.
                        if (audioCacheService != null) {
                            audioCacheService.download(
                                item.uri,
                                false);
                        } else {
                            Intent downloadIntent = new Intent(
                                "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                null,
                                getApplicationContext(),
                                AudioCacheService.class);
                            downloadIntent.putExtra(
                                "com.mivorio.dev468896.app500418.extra.FROM_URI",
                                item.uri);
                            downloadIntent.putExtra(
                                "com.mivorio.dev468896.app500418.extra.AUTOPLAY",
                                false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            }

            case 13: {
                // Cancel
                if ((playlist != null) &&
                    (audioCacheService != null)) {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null)
                            audioCacheService.cancelDownload(item.uri);
                }
                break;
            }

            case 14:
            case 15: {
                // Stream or play
                playTrack(trackIndex);
                eventName();
                getString(R.string.Podcast_1604926714_d66cf3dd56_activity_title);
                break;
            }

            case 16: {
                // Pause
                if ((audioService != null) &&
                        (playlist != null) &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(trackIndex)) {
                    // Pause and Stop act only when the row is the service's current track in this
                    // playlist; the command is sent as an intent built from the action string the
                    // service reports.
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    Intent pause = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(pause);
                }
                break;
            }

            case 17: {
                // Stop
                if ((audioService != null) &&
                        (playlist != null) &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(trackIndex)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    Intent stop = new Intent(
                        audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass());
                    startService(stop);
                }
                break;
            }

            case 18: {
                // Rewind
                if ((audioService != null) && (playlist != null)) {
                    // On the current row Rewind seeks the service to 0 and also clears the saved
                    // cache position; on any other row only the saved position is set to 0, so the
                    // next play starts from the beginning.
                    boolean listChanged = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(trackIndex), 0);
                        }
                        listChanged = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(trackIndex), 0);
                        listChanged = true;
                    }
                    // The list is redrawn only when a position was actually reset.
                    if (listChanged) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            }

            case 19: {
                // Delete
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        if (audioCacheService != null) {
                            // A connected service deletes directly; otherwise a DELETE intent is
                            // sent to the cache service with the item's URI.
                            audioCacheService.delete(item.uri);
                        } else {
                            Intent deleteIntent = new Intent(
                                "com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                null,
                                getApplicationContext(),
                                AudioCacheService.class);
                            deleteIntent.putExtra(
                                "com.mivorio.dev468896.app500418.extra.FROM_URI",
                                item.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                break;
            }

            default:
                return super.onContextItemSelected(menuItem);
        }

        return true;
    }

    /**
     * Sets up the list and restores dialog and refresh state from a saved bundle, then gets the
     * playlist one of three ways: it waits for the broadcast if the manager is already loading or
     * expanding, asks for a load of the saved file if the tracks are expandable, or otherwise
     * builds the playlist from the four resource arrays and fills the list at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before onStart registers the receivers.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604926714_d66cf3dd56_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Tells RecyclerView that content changes do not change its own size, so it can skip a
        // full relayout when items change.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean showInfo;
        // Everything read here is written by onSaveInstanceState under the same keys; a missing
        // key gives null, false or the stated default.
        if (savedInstanceState != null) {
            showInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = showInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                // A track info request was still pending
                showInfo = true;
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
                setTitleText(statusText);
            }

            // Restoring the refresh flags lets onCreateOptionsMenu show or hide the refresh item
            // and resume its animation after rotation.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            showInfo = false;
        }
        Intent startIntent = getIntent();
        // Launch extras are read only on a fresh start, so recreating the activity with the same
        // intent does not start the track a second time.
        if ((startIntent != null) && (savedInstanceState == null)) {
            this.autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
            startIntent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // The expandable check is repeated only when nothing is running, because a running load or
        // expand will deliver its playlist by broadcast.
        if (!Podcast_1604926714_d66cf3dd56_PlaylistManager.isLoadingOrExpanding(this)) {
            // There's no load or expand in progress
            playlistIsExpandable =
                    Playlist.isExpandable(this, R.array.Podcast_1604926714_d66cf3dd56_track_types, R.array.Podcast_1604926714_d66cf3dd56_track_files);

            // While track info is open or pending a maximum age of 0 is passed, otherwise one day:
            // 24 × 60 × 60 × 1000 = 86,400,000 ms.
            if (playlistIsExpandable) {
                needRefreshAction = true;
                if (showingTrackInfo || showInfo)
                    loadPlaylist(0);
                else
                    loadPlaylist(24 * 60 * 60 * 1000); // Only if it is more than a day old
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604926714_d66cf3dd56/podcast_playlist_205";
                Playlist.PlaylistExpander loaded = expander
                        .addTracks(
                                this,
                                R.array.Podcast_1604926714_d66cf3dd56_track_files,
                                R.array.Podcast_1604926714_d66cf3dd56_track_titles,
                                R.array.Podcast_1604926714_d66cf3dd56_track_descriptions,
                                R.array.Podcast_1604926714_d66cf3dd56_track_types);
                loaded.source = Playlist.PlaylistSource.MANUAL;
                loaded.shuffleMode = getPlayOrder();
                loaded.repeatMode = Playlist.RepeatMode.OFF;
                loaded.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926714_d66cf3dd56_Episode";
                playlist = loaded.build();
                refreshList();
            }
        } else {
            // With a load or expand already running, only the refresh flags are worked out (for a
            // fresh start) and the spinner is shown during an expand; the list fills when the
            // broadcast arrives.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast_1604926714_d66cf3dd56_track_types, R.array.Podcast_1604926714_d66cf3dd56_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            if (Podcast_1604926714_d66cf3dd56_PlaylistManager.isExpanding(this))
                startRefreshIndicator();
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);

        // The rotation is stored for later comparison; a null display leaves it at -1.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Dialog 2 shows track info from a custom layout and clears showingTrackInfo on OK or cancel;
     * dialog 3 is an indeterminate progress dialog whose cancel stops the pending fetch. Managed
     * dialogs are created once and kept, so onPrepareDialog fills them on each show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                // Track info
                LayoutInflater inflater = LayoutInflater.from(this);
                // The view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can
                // reach its text and scroll views.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Podcast_1604926714_d66cf3dd56.this.showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Podcast_1604926714_d66cf3dd56.this.showingTrackInfo = false;
                            }
                        }).create();
                break;
            case 3:
                // Getting track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancel acts only while a fetch is pending; removeDialog then drops the
                        // cached dialog so the next request builds a new one.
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
     * Inflates the list menu, pins Share to the action bar with its icon or removes it, and keeps
     * the refresh item only when needRefreshAction is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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
        // A refresh asked for before the menu existed is started here, now that refreshMenuItem is
        // known.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress)
                startRefreshIndicator();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Returns the base class's createOptionsMenu result, called with the same inflater and
        // menu.
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels a running info fetch and clears the pending item and the service reference before
     * the base class tears down.
     */
    @Override
    public void onDestroy() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Returns true for handled items; the rest, including the shuffle items and the repeat items
     * when there is no playlist, go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.preferences:
                Intent pref = new Intent(this, PodcastPreferences.class);
                startActivity(pref);
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent stop = new Intent(
                            audioService.getStopAction(),
                            null, this,
                            audioService.getClass());
                    startService(stop);
                }
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first so refreshList can restore it when
                // PLAYLIST_EXPANDED arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                eventName();
                getString(R.string.Podcast_1604926714_d66cf3dd56_activity_title);
                break;

            case R.id.share:
                // Share
                {
                    String errText = "";
                    // Prefers the service's now-playing text plus the current item's URI, and
                    // leaves out the no_track placeholder. Without a prepared service it describes
                    // the playlist's current item instead.
                    if ((audioService != null) && audioService.isPrepared()) {
                        String nowPlaying = audioService.getNowPlayingText();
                        if ((nowPlaying != null) && nowPlaying.length() > 0 &&
                                !nowPlaying.equals(getString(R.string.no_track)))
                            errText = getString(R.string.listening_to, nowPlaying);
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            if (errText.length() > 0)
                                errText += " ";
                            errText += currentItem.uri;
                        }
                    } else {
                        if ((playlist != null) &&
                                (playlist.getCurrentIndex() != -1))
                            errText = describeItem(playlist.getCurrentItem());
                    }
                    // Last resort when neither source gave text: listening_to with the activity
                    // title for pendingIndex.
                    if (errText.length() == 0)
                        errText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, pendingIndex));
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            errText);
                    startActivity(sharingIntent);
                    handled = true;
                }
                break;

            case R.id.goto_current_track:
                // Opens the episode screen on the current row only when the service holds this
                // list and a row is current.
                if ((playlist != null) && (audioService != null)) {
                    boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    int current = playlist.getCurrentIndex();
                    if (isPlaying && (current != -1)) {
                        Intent episodeActivity = new Intent(this, Podcast_1604926714_d66cf3dd56_Episode.class);
                        episodeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        episodeActivity.putExtra("TRACK_INDEX", current);
                        Podcast_1604926714_d66cf3dd56_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(episodeActivity);
                        handled = true;
                    }
                }

                // Otherwise a toast says there is no current track, and the item still counts as
                // handled.
                if (!handled) {
                    Toast toast = Toast.makeText(
                            this,
                            R.string.no_current_track,
                            Toast.LENGTH_LONG);
                    toast.show();
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.shuffle_mode_off:
                break;

            case R.id.shuffle_mode_on:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position each time the screen leaves the foreground and clears
     * retainingInstance.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * For dialog 2 it fills each section of the info layout; for dialog 3 it starts the fetch for
     * pendingItem. Live streams with a new URI use Downloader, assets are read through an
     * AssetFileDescriptor, and other items use MetadataLoadTask. Every path that has an item ends
     * in showTrackInfo, which replaces dialog 3 with dialog 2.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // Runs only when the dialog should be showing and its view exists; otherwise the old
            // contents stay.
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null)
                    tv.setText(((trackInfoTitle != null) &&
                            (trackInfoTitle.length() > 0)) ?
                            trackInfoTitle :
                            getString(R.string.track_has_no_title));
                // Each field follows the same pattern: null or empty hides the heading, divider
                // line and text with GONE so no blank space remains; otherwise all three are shown
                // and the text set.
                if (((trackInfoArtist == null) ||
                        (trackInfoArtist.length() < 1)))
                {
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                } else {
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                if (((trackInfoAlbum == null) ||
                        (trackInfoAlbum.length() < 1)))
                {
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                } else {
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                if (((trackInfoYear == null) ||
                        (trackInfoYear.length() < 1)))
                {
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                } else {
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                if (((trackInfoShoutcast == null) ||
                        (trackInfoShoutcast.length() < 1)))
                {
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                } else {
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                if (((trackInfoDescription == null) ||
                        (trackInfoDescription.length() < 1)))
                {
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                } else {
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        // The saved offset is applied in a post, so it runs after layout, when the
                        // text height is known.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem item = pendingItem;
            if (item != null) {
                // Live streams are queried only when isNewBadHtml accepts the URI; otherwise basic
                // info is shown at once without a network request.
                if (item.type.isLiveStream()) {
                    // Live stream: query the stream's metadata
                    if (isNewBadHtml(item.uri)) {
                        pendingItem = item;
                        // The listener captures the final local item, so the result is shown for
                        // the item that was asked about even if pendingItem changes meanwhile.
                        Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadComplete(DownloadResult result) {
                                showTrackInfo(item, result);
                            }
                        };
                        Downloader task = new Downloader(listener);
                        pendingTask = task;
                        task.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, DownloadResult.empty());
                    return;
                }
                pendingItem = item;
                // The dialog is filled from the item itself and DownloadResult.empty(), so it
                // shows the title and description.
                MetadataListener listener = new MetadataListener() {
                    @Override
                    public void onMetadataLoaded(TrackInfo result) {
                        showTrackInfo(item, DownloadResult.empty());
                    }
                };
                if (item.isAsset()) {
                    // Asset tracks are read through a file descriptor
                    AssetInfoTask task = new AssetInfoTask(listener);
                    pendingTask = task;
                    try {
                        String uri = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // Asset path is folder + "/" + uri when the playlist has a non-empty
                        // folder, otherwise the URI alone. Example: folder "audio" and uri
                        // "ep1.mp3" give "audio/ep1.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        pendingTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showTrackInfo(item, DownloadResult.empty());
                                }
                            });
                        }
                        return;
                    }
                }
                MetadataLoadTask task = new MetadataLoadTask(listener);
                pendingTask = task;
                task.execute(new String[]{item.uri});
                return;
            }
            // With no pending item, for example when a managed dialog 3 is shown again without a
            // request, the progress dialog is removed on the next main-thread turn.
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

    /**
     * goto_current_track is visible only when the service holds this playlist and it has a current
     * row; the supportInvalidateOptionsMenu calls in the connection and broadcast handlers run
     * this again.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean isPlaying = false;
            if ((playlist != null) && (audioService != null)) {
                boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int current = playlist.getCurrentIndex();
                if (isThisPlaylist && (current != -1)) {
                    isPlaying = true;
                }
            }
            item.setVisible(isPlaying);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 are the action types passed by ensureStoragePermission. On a grant the
     * action runs for the stored row, and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        boolean gotPermission;
        switch (requestCode) {
            case 1:
                // An empty grantResults array, which the platform sends when the request is
                // interrupted, counts as denied.
                gotPermission = (grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (gotPermission) {
                    setAsRingtone(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                gotPermission = (grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (gotPermission) {
                    setAsRingtone(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                gotPermission = (grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (gotPermission) {
                    setAsRingtone(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // The pending fields are cleared for every request code, including codes passed to the
        // base class.
        pendingPermissionType = -1;
        pendingPermissionTrack = -1;
    }

    /**
     * For expandable lists, coming back from the background checks the saved status again:
     * EXPANDED starts a new expand, SAVED reloads with the one-day limit, and any other status
     * does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistIsExpandable) {
            AdLoader.reset();
            // Ensure the current playlist is not expired
            PlaylistStatus status = Podcast_1604926714_d66cf3dd56_PlaylistManager.readStatus(this);
            // The expand path returns at once, so no load is started alongside it.
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED)
                loadPlaylist(24 * 60 * 60 * 1000);
        }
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
     * Sets retainingInstance when the system keeps objects across a configuration change, then
     * returns whatever the base class retains.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes every key that onCreate reads back, so a key added here also has to be read there.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // pendingItem is saved only when set; its presence makes onCreate treat the info flow as
        // pending and load the playlist with a maximum age of 0.
        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read from the live ScrollView only while the dialog is showing;
        // otherwise no offset is saved and onCreate falls back to 0.
        if (showingTrackInfo &&
                (trackInfoView != null)) {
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
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service and starts and binds the cache service unless they are bound or a
     * bind was already sent, then registers the four local receivers. Each receiver is created
     * only while its field is null, and onStop unregisters and clears them, so each start and stop
     * pair registers it once.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            // The START action and player type 2 travel on the bind intent; BIND_AUTO_CREATE
            // creates the service if it is not running.
            Intent bindIntent = new Intent(
                    "com.mivorio.dev468896.app500418.audio.action.START",
                    null,
                    this,
                    AudioService.class);

            bindIntent.putExtra(
                "com.mivorio.dev468896.app500418.extra.PLAYER_TYPE",
                2);

            // The connection callback, not this call, sets serviceBound, so until it fires
            // audioService stays as it was.
            bindService(bindIntent, audioServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound && !cacheServiceBindRequested) {
            cacheServiceBindRequested = true;
            Intent cacheIntent = new Intent(
                "com.mivorio.dev468896.app500418.AudioCache.action.START",
                null,
                getApplicationContext(),
                AudioCacheService.class);
            // The cache service is started as well as bound, so it is not stopped by the unbind in
            // onStop; BIND_IMPORTANT asks the system to treat it as important to this client.
            startService(cacheIntent);
            bindService(cacheIntent,
                cacheServiceConnection,
                Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheServiceBound && audioCacheService != null) {
            // When already bound, the merge and file switch of onServiceConnected run again so
            // this activity's cache file is the current one.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604926714_d66cf3dd56_cache.dat");
        }

        // Cache broadcasts cover download, status, deletion, reload, cancel and error events;
        // CATEGORY_DEFAULT must match the category the senders add.
        if (cacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null)
                broadcastManager.registerReceiver(cacheReceiver, intentFilter);
        }

        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604926714_d66cf3dd56.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926714_d66cf3dd56.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926714_d66cf3dd56.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926714_d66cf3dd56.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926714_d66cf3dd56.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
        }
    }

    /**
     * Undoes onStart: saves an expandable list unless a save or expand is running, cancels the
     * sync task, unbinds the audio service, detaches the cache from the adapter before unbinding
     * it, unregisters the receivers, drops the cached views and stops the refresh animation.
     */
    @Override
    public void onStop() {
        super.onStop();

        // No save is started while the manager is still saving or expanding, so two writes of the
        // same file are not started together.
        if (playlistIsExpandable &&
            !Podcast_1604926714_d66cf3dd56_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        // The adapter drops its cache before the service is released and unbound, so rows do not
        // query it afterwards.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null)
            adapter.setCache((CacheSnapshot) null);
        AudioCacheService.release(this, audioCacheService);
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBindRequested = false;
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

        // Cleared views are looked up again on the next start, since the layout can be rebuilt
        // while the activity is stopped.
        trackTitleView = null;
        seekBar = null;
        stopRefreshIndicator();
    }

    /**
     * Stores the request, then either asks for WRITE_EXTERNAL_STORAGE, first showing a rationale
     * dialog if the system suggests one, and lets onRequestPermissionsResult finish, or runs the
     * action at once when permission is already granted. The type doubles as the permission
     * request code, so it has to stay in 1 to 3 to match that handler.
     */
    private void ensureStoragePermission(int type, int trackIndex) {
        pendingPermissionType = type;
        pendingPermissionTrack = trackIndex;
        int permissionCheck = ContextCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            // With a rationale the request is sent only after the user taps OK; Cancel or back
            // clears the pending fields.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showAlert(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Reads the stored pendingPermissionType as the request
                                        // code when the button is pressed.
                                        ActivityCompat.requestPermissions(Podcast_1604926714_d66cf3dd56.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionType);
                                        break;

                                    default:
                                        pendingPermissionType = -1;
                                        pendingPermissionTrack = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingPermissionTrack = -1;
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    type);
            return;
        }
        // Here the permission is already held: the type picks the RingtoneManager constant, and
        // other values do nothing.
        switch (type) {
            case 1:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                break;

            default:
                break;
        }
        // Cleared after a direct run too, so no stale request is left for onActivityResult.
        pendingPermissionType = -1;
        pendingPermissionTrack = -1;
    }

    /**
     * Overridden with an empty body, so leaving with Home does nothing extra and the base class's
     * version is not called.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * statusText is set before the view lookup, so the text survives recreation even when the
     * layout has no track_title view.
     */
    private void setTitleText(String text) {
        statusText = text;

        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    /**
     * Asks the user to open the system's write settings screen for this app; the result comes to
     * onActivityResult with request code 50, which carries on through ensureStoragePermission once
     * the permission is granted.
     */
    private void requestWriteSettingsPermission(int type, int trackIndex) {
        pendingPermissionType = type;
        pendingPermissionTrack = trackIndex;
        showAlert(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // The package: data URI opens the settings page for this app's own
                            // entry.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                            startActivityForResult(intent, 50);
                            break;

                        default:
                            pendingPermissionType = -1;
                            pendingPermissionTrack = -1;
                            break;
                    }
                }
            },
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    pendingPermissionType = -1;
                    pendingPermissionTrack = -1;
                }
            });
    }

    /**
     * Checks in order: external storage, a playlist, a valid index, not a live stream and, for
     * ringtones only, a phone radio; each failure shows its own toast. On success the item, the
     * playlist folder and the type go to SetRingtoneService, whose result returns as a
     * RINGTONE_SET or ERROR broadcast.
     */
    private void setAsRingtone(int index, int ringtoneType) {
        if (isExternalStorageMounted()) { // Make sure we have external storage
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index))
                    item = playlist.getItem(index);
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                            ringtoneTypeName(ringtoneType)),
                            Toast.LENGTH_LONG)
                            .show();
                    } else {
                        // Only TYPE_RINGTONE needs a phone radio; notification and alarm sounds go
                        // ahead on devices without one.
                        if (!isMobileNetwork() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                                .show();
                        else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its label: alarm sound, ringtone or notification sound. Any
     * other value throws IllegalArgumentException with "Invalid type: " followed by the number.
     */
    private String ringtoneTypeName(int ringtoneType) {
        int nameId;
        if (ringtoneType != RingtoneManager.TYPE_ALARM) {
            switch (ringtoneType) {
                case RingtoneManager.TYPE_RINGTONE:
                    nameId = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    nameId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
            }
        } else {
            nameId = R.string.alarm_sound;
        }
        return getString(nameId);
    }

    /**
     * Marks the row current, then, when the adapter has an item there and the service is set,
     * hands the playlist to the service and sends PLAY with the index and, if the cache knows one,
     * the saved position. Binds again if the binding was lost.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            // setCurrentIndex runs before the checks, so the row becomes current even when no PLAY
            // intent is sent.
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item;
        if (adapter != null) {
            item = adapter.getItem(trackIndex);
        } else {
            item = null;
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            play.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            if (audioCacheService != null) {
                // Resume from the stored position
                int seekPosition = audioCacheService.getPosition(item.uri);
                // A saved position of 0 is sent as SEEK_TO 0 too; only negative values leave the
                // extra out.
                if (seekPosition >= 0) {
                    play.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                }
            }
            startService(play);
            // Makes setTitleText look the view up again.
            trackTitleView = null;
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(play, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Handles the on-screen transport and mode buttons. Play, stop and pause go to the service as
     * intents; next and previous go to the service only when it holds this playlist, and otherwise
     * move this list's own current index and redraw it.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {

                case R.id.play: {
                    if (audioService != null) {
                        // Set the playlist in the service
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                        Intent play = new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                        // Play starts at the playlist's current index, or 0 without a playlist;
                        // the list pushed just before is the one played.
                        play.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                                playlist != null ? playlist.getCurrentIndex() : 0);
                        play.putExtra(
                            "com.mivorio.dev468896.app500418.extra.PLAYER_TYPE",
                            2);
                        startService(play);
                        eventName();
                        getString(R.string.Podcast_1604926714_d66cf3dd56_activity_title);
                    }
                    break;
                }

                case R.id.stop: {
                    if (audioService != null) {
                        Intent stop = new Intent(
                            audioService.getStopAction(),
                            null, this,
                            audioService.getClass());
                        startService(stop);
                    }
                    break;
                }

                case R.id.pause: {
                    if (audioService != null) {
                        Intent pause = new Intent(
                            audioService.getPauseAction(),
                            null, this,
                            audioService.getClass());
                        startService(pause);
                    }
                    break;
                }

                case R.id.next: {
                    // Without the service on this list, next only moves the local current index
                    // with a MANUAL advance reason; nothing is played.
                    if (isPlayingThisPlaylist()) {
                        Intent next = new Intent(
                            audioService.getNextAction(),
                            null, this,
                            audioService.getClass());
                        startService(next);
                    } else {
                        if (playlist != null) {
                            playlist.next(Playlist.AdvanceReason.MANUAL);
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                        else
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                }

                case R.id.prev: {
                    if (isPlayingThisPlaylist()) {
                        Intent prev = new Intent(
                            audioService.getPreviousAction(),
                            null, this,
                            audioService.getClass());
                        startService(prev);
                    } else {
                        if (playlist != null) {
                            playlist.previous();
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        } else
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                }

                case R.id.indicator_shuffle: {
                    if (getPlayOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                        getString(R.string.audio_shuffle_is_on);
                    } else {
                        getString(R.string.audio_shuffle_is_off);
                    }
                    break;
                }

                case R.id.indicator_repeat: {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                    switch (repeatMode) {

                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(
                                R.string.repeating_all_songs
                                ));
                            break;

                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(
                                R.string.repeat_is_off
                                ));
                            break;

                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(
                                R.string.repeating_current_song
                                ));
                            break;

                        default:
                            break;
                    }
                    break;
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Applies results from the manager service. LOADED and EXPANDED both take the manager's static
     * current playlist, set its repeat and play order, sync it into the service and refresh the
     * list; LOADED also saves it back, and EXPANDED stops the refresh animation. NOT_LOADED falls
     * back to a full expand.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean keepPlayingThisPlaylist;
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604926714_d66cf3dd56.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced, because isSamePlaylist has to
                // compare the service's list with the list shown so far. Moving this below the
                // assignment would compare against the freshly loaded list instead.
                keepPlayingThisPlaylist = (audioService != null) &&
                        ((audioService.getPlaylist() == null) ||
                        audioService.getPlaylist().isSamePlaylist(playlist));
                // getRepeatMode and getPlayOrder give OFF and SEQUENTIAL, which replace the modes
                // stored in the loaded list.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlayOrder();
                // The playlist comes through the manager's static holder, not the broadcast; a
                // null value leaves the current list in place.
                Playlist setPlaylist = Podcast_1604926714_d66cf3dd56_PlaylistManager.getCurrentPlaylist();
                if (setPlaylist != null) {
                    playlist = setPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // syncServicePlaylist runs before refreshList so the copied index and state
                    // are in place when the adapter redraws.
                    syncServicePlaylist(playlist);
                    refreshList();
                    savePlaylist();
                    if (keepPlayingThisPlaylist) {
                        // The service may already have this playlist, at least
                        // partially, so update it.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    updateModeIndicators();
                    updateProgressViews();
                    isNotificationEnabled();
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926714_d66cf3dd56.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926714_d66cf3dd56.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                keepPlayingThisPlaylist = (audioService != null) &&
                        ((audioService.getPlaylist() == null) ||
                        audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlayOrder();
                Playlist setPlaylist = Podcast_1604926714_d66cf3dd56_PlaylistManager.getCurrentPlaylist();
                if (setPlaylist != null) {
                    playlist = setPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    if (keepPlayingThisPlaylist) {
                        // The service may already have this playlist, at least
                        // partially, so update it.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    isNotificationEnabled();
                    supportInvalidateOptionsMenu();
                }

                // Runs even when the manager had no playlist, so the animation always stops once
                // an expand finishes.
                stopRefreshIndicator();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926714_d66cf3dd56.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926714_d66cf3dd56.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // Enum.valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshIndicator();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604926714_d66cf3dd56.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Handles cache broadcasts: status changes and reloads of either cache file redraw the list (a
     * reload also restarts the sync), a deleted file that belongs to this playlist shows a toast,
     * and error messages are shown as toasts.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            isNotificationEnabled();
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                       "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0) && (playlist != null)) {
                    playlist.indexOfUri(uri);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0)) {
                    if (playlist != null) {
                        // A deleted URI that is not in this playlist is ignored silently.
                        if (playlist.indexOfUri(uri) == -1)
                            return;
                        Toast.makeText(Podcast_1604926714_d66cf3dd56.this, R.string.downloaded_file_deleted,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String fileNameOnly = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Only the shared file and this activity's own file count; a load of any other
                // cache file is ignored.
                if ((fileNameOnly != null) &&
                        (fileNameOnly.equals("audio_cache.dat") ||
                         fileNameOnly.equals("Podcast_1604926714_d66cf3dd56_cache.dat"))) {
                    startCacheSync();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                // A null or empty error message shows nothing.
                String errText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if ((errText != null) && (errText.length() > 0)) {
                    Toast toast = Toast.makeText(Podcast_1604926714_d66cf3dd56.this, errText, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
    }

    /**
     * Player broadcasts are dropped unless the service holds this playlist. State changes redraw
     * the rows, position changes move the seek bar and time label, and errors replace the title
     * text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isPlayingThisPlaylist()) return;
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position is in milliseconds as FormatUtils formats it for the label; a
                    // missing extra gives 0.
                    int current = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(current);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(current));
                } else {
                    updateProgressViews();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                updateNowPlaying();
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // A null message keeps the current title.
                String errText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errText != null) {
                    setTitleText(errText);
                }
            }
        }
    }

    /**
     * Checks the cache records against files on storage and against the player, off the main
     * thread, and returns whether anything changed so onPostExecute redraws once per pass.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

        public CacheSyncTask() {
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Boolean doInBackground(Void... params) {
            // Snapshots of the two service fields, so a service that disconnects mid-pass is still
            // used to the end; playlist is read through the field on each use.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604926714_d66cf3dd56.this.audioService;
            boolean listUpdated = false;
            if ((playlist != null) && (cache != null)) {
                boolean canCache = StorageUtils.isStorageAvailable();
                boolean canDownload = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    // When the service holds another list, each row is compared with
                    // AudioItem.empty() instead of the playing item.
                    boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem current = isPlayingThisPlaylist ?
                        audioService.getCurrentItem() :
                        AudioItem.empty();
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameAs(current);
                            // Rows the cache does not know skip the record checks but can still
                            // take the player status below.
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                // A record marked downloaded whose file is gone, or whose storage
                                // is unavailable, loses the mark. A record whose status says
                                // DOWNLOADED gets the mark if its file exists and goes back to
                                // NONE if not. Example: the file was removed from storage, so the
                                // downloaded mark is cleared and the list is redrawn.
                                if (cacheItem.downloaded) {
                                    if (!(canCache && cacheFileExists(cache, cacheItem.fileName))) {
                                        cache.setDownloaded(uri, false);
                                        listUpdated = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (canCache && cacheFileExists(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    listUpdated = true;
                                }
                                CacheItem.CacheStatus status = cacheItem.status;
                                // Queued items start downloading when streaming is allowed. A
                                // PLAYING or STREAMING mark on a row that is not the service's
                                // current one, or while another list plays, is reset to STOPPED.
                                if (canDownload &&
                                        status == CacheItem.CacheStatus.QUEUED) {
                                    // Start queued downloads without autoplay
                                    if (item.isRemote() &&
                                            !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                } else if (((status == CacheItem.CacheStatus.PLAYING) ||
                                        (status == CacheItem.CacheStatus.STREAMING)) &&
                                        (!isPlayingThisPlaylist || !isCurrent)) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    listUpdated = true;
                                }
                            }
                            // The current row mirrors the player: STREAMING or PLAYING while
                            // playing, PAUSED while paused; when neither applies, continue leaves
                            // the record as it is.
                            if (isPlayingThisPlaylist &&
                                    isCurrent) {
                                CacheItem.CacheStatus status;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        status = CacheItem.CacheStatus.STREAMING;
                                    } else {
                                        status = CacheItem.CacheStatus.PLAYING;
                                    }
                                } else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    status = CacheItem.CacheStatus.PAUSED;
                                }
                                cache.setStatus(uri, status);
                                listUpdated = true;
                            }
                        }
                    }
                } else {
                    // Without the audio service only the downloaded marks are checked; playing
                    // statuses are not changed.
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                if (cacheItem.downloaded) {
                                    if (canCache && cacheFileExists(cache, cacheItem.fileName)) {
                                        continue;
                                    }
                                    cache.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if (canCache && cacheFileExists(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                listUpdated = true;
                            }
                        }
                    }
                }
            }
            // True when at least one record was changed in this pass.
            return listUpdated;
        }

        /**
         * Runs on the main thread, so it can touch the adapter directly.
         */
        @Override
        protected final void onPostExecute(Boolean result) {
            // No redraw after a cancel, such as the one in onStop, or when nothing changed.
            if (!isCancelled() && result && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }
}
