/*
 * Shows one podcast's episodes in a RecyclerView and drives playback and downloads through two
 * bound services: the audio service and the audio cache service. onStart binds both services and
 * registers four local broadcast receivers, and onStop saves the playlist, cancels the cache sync
 * task, unbinds and unregisters everything, so service-dependent work happens between those two
 * calls. The playlist is either built at once from string-array resources in onCreate or, when
 * expandable, loaded or expanded by a separate playlist manager service that answers with LOADED,
 * NOT_LOADED, EXPANDED or ERROR broadcasts. Context-menu choices, option items and button clicks
 * become intents sent to the services, while a background task reconciles each item's cache status
 * with the files on disk and with the service's current track. Track-info and permission flows
 * keep their pending state in fields, and the saved-instance bundle carries the track-info state
 * across recreation.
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
 * Implements the adapter's row-click and context-menu callbacks and the transport buttons' click
 * listener. Most state lives in fields shared between the service connections, the receivers, the
 * background sync task and the lifecycle methods.
 */
public class Podcast_1604927450_7313573f43 extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {

    /**
     * Static, so every instance shares it; onCreateItemContextMenu offers the download entries
     * only while it is true.
     */
    private static boolean allowCacheDownload = true;
    /**
     * Consulted by isAdEnabled with the key "none"; being static, one helper serves every instance
     * of this activity.
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();
    /**
     * Set by applyColors to the latest position other than -1.
     */
    private int navigationPosition;
    /**
     * Last text passed to setTrackTitle; it is saved under "StatusText" and written back to the
     * title view when onCreate restores state.
     */
    private String statusText;
    /**
     * Taken from a WeakBinder in onServiceConnected and cleared only in onDestroy, so it may be
     * null at any time; every use checks it first.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    /**
     * cacheStarted is set when onStart starts and binds the cache service and is cleared in
     * onStop; it stops a second start while the first connection is still pending.
     */
    private boolean cacheBound;
    private boolean cacheStarted;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Holds the most recently started sync task, which is the one onStop cancels.
     */
    private CacheSyncTask cacheRefreshTask;
    /**
     * Inflated when dialog 2 is created; onPrepareDialog fills it and onSaveInstanceState reads
     * its scroll position.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the description in dialog 2; it is saved with the state, restored by a
     * posted scrollTo, and reset to 0 for each newly loaded track.
     */
    int trackInfoScrollY;
    /**
     * These track-info strings are filled by applyTrackInfo, shown by onPrepareDialog for dialog
     * 2, and round-tripped through the saved bundle so the dialog can be rebuilt after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. Context group 6 sets it before showDialog(3), and it is
     * saved as "GettingTrackInfo" so a recreated activity knows a fetch was under way.
     */
    AudioItem pendingItem;
    /**
     * Background task fetching track info; the progress dialog's cancel listener and onDestroy
     * cancel it.
     */
    TrackInfoTask infoTask;
    /**
     * URL that shouldFetchMetadata refuses to fetch; volatile because background code may read it.
     * Saved under the key "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * True when the track resources describe a playlist the manager service must expand; only then
     * do onRestart and onStop talk to the manager.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next service connection or refreshAdapter plays track 0; it is cleared once
     * acted on.
     */
    private boolean autoPlayPending;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainedInstance;
    private RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Set in onCreateOptionsMenu only when the refresh action is kept; null until the menu exists
     * or when the item was removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that the refresh animation was asked for before the menu item existed, so
     * onCreateOptionsMenu can start it later; it is also saved with the instance state.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while dialog 2 is meant to be visible. Dialog buttons clear it, and it is saved so the
     * dialog comes back after recreation.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    /**
     * Only ever cleared, when the cache service disconnects.
     */
    private CacheSnapshot cacheSnapshot;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Passed to ActivityUtils.getActivityTitle when the share text falls back to the activity
     * title.
     */
    int selectedIndex = -1;
    /**
     * Group and row of a sound-setting request that is waiting on a permission step; -1 means
     * nothing is pending. Every path that ends a request, whether granted, denied or cancelled,
     * resets both to -1.
     */
    private int pendingPermissionGroup = -1;
    private int pendingPermissionItem = -1;
    /**
     * Read from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created once and reused by setRepeatMode, so a new repeat message replaces the text of the
     * last one instead of stacking another toast.
     */
    private Toast toast = null;
    private int defaultSeekValue = -536870913;
    private int buttonsView = -536870913;
    /**
     * audioBinding is set as soon as a bind is requested, so onStart does not bind again before
     * onServiceConnected arrives; onStop clears both flags.
     */
    private boolean audioBound = false;
    private boolean audioBinding = false;
    /**
     * Context groups 1 to 3 do nothing unless the matching flag is true.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * shareEnabled gates the share context entry and its handling; showShareMenu decides whether
     * the share option item stays in the menu.
     */
    private boolean shareEnabled = true;
    private boolean showShareMenu = true;
    /**
     * Visibility the blink task applies on its next run; it flips after each run.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity on the main thread; results from background work are posted
     * through it so they touch views on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured at the end of onCreate.
     */
    private int displayRotation = -1;
    /**
     * Track index from the "AutoPlayTrack" extra on a fresh start; -1 means none. It is consumed
     * once, by the service connection or by refreshAdapter.
     */
    private int autoPlayTrack = -1;

    /**
     * On connect, adopts the service's playlist when it has the same identity as ours, or hands
     * ours over when the service has none. It then starts a cache sync and runs any pending
     * auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder carries a weak reference whose get() can return null, which is why the
            // next test also checks audioService.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            audioBound = true;
            if ((playlist != null) && (audioService != null)) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A non-empty service playlist with a different identity is left alone, so
                // connecting never interrupts another podcast.
                if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        // Our playlist is replaced by the service's own instance, so the adapter
                        // shows the service's current index and state directly.
                        playlist = servicePlaylist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // The service has no playlist, or an empty one, so this activity's playlist
                    // becomes the service's.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }
                // Runs after the playlist decision, so the sync sees which item the service treats
                // as current.
                startCacheSync();
                // An explicit track from the launching intent wins over the generic auto-play of
                // track 0. Both markers are cleared, so auto-play happens at most once per
                // connection.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Rebuilds the menu so onPrepareOptionsMenu can show or hide the goto-current-track
            // item now that the service is known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the audioService field keeps its last value until
            // onDestroy.
            audioBound = false;
        }
    };

    /**
     * On connect, folds the shared cache file into the service and switches it to this activity's
     * own file, the same two steps onStart performs when the service is already bound. It then
     * lets the adapter read cache statuses and starts a sync.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheBound = true;
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604927450_7313573f43_cache.dat");
            if ((audioService != null) && (playlist != null)
                    && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }
            // The adapter receives the live service so rows can show download and play status per
            // URI.
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Drops the snapshot and the adapter's cache so rows stop reading the lost service;
            // audioCacheService itself is cleared later in onStop.
            cacheBound = false;
            cacheSnapshot = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };

    // toggles the visibility of the current time text
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    // updates the seek bar and time text once a second while playing
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            // Without a bound service or a seek bar the chain stops and must be posted again to
            // restart.
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 still goes to the seek bar, but the time text shows "0:00"
                    // instead of a formatted value.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    // It reschedules itself every 1000 ms only while audio is playing; after a
                    // pause or stop nothing repaints until it is posted again.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(Podcast_1604927450_7313573f43.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Applies audio service broadcasts to this screen, but only while the service holds a playlist
     * with the same identity as this one.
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
                // STATE_CHANGED redraws every row, since the rows show play state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The seek bar and time text follow the position the service reports; a
                    // missing extra reads as 0.
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                }
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                return;
            }
            // Only the ERROR action passes this test; TRACK_CHANGED and any other action end here
            // with no effect.
            if (!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // The error text replaces the track title and is kept in statusText, so it
                // survives recreation.
                String msg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (msg != null) {
                    setTrackTitle(msg);
                }
            }
        }
    }

    /**
     * Reacts to cache service broadcasts whatever playlist the audio service holds; most actions
     * simply redraw the list.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // STATUS_CHANGE covers any per-item status change, so the whole list is redrawn.
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(uri);
                }
                return;
            }
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // The deletion toast appears only when the URI belongs to this playlist; deletions
                // made for other playlists pass silently.
                if (uri != null && uri.length() > 0 && playlist != null && playlist.indexOfUri(uri) != -1) {
                    Toast.makeText(Podcast_1604927450_7313573f43.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
                return;
            }
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (filename != null) {
                    // Only loads of the shared cache file or this activity's own file trigger a
                    // resync; loads of other activities' files are ignored.
                    if (filename.equals("audio_cache.dat")
                            || filename.equals("Podcast_1604927450_7313573f43_cache.dat")) {
                        startCacheSync();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                return;
            }
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                return;
            }
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                // A missing or empty message shows no toast.
                if (msg != null && msg.length() > 0) {
                    Toast.makeText(Podcast_1604927450_7313573f43.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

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
     * Applies the playlist manager's results. LOADED and EXPANDED replace the playlist, NOT_LOADED
     * falls back to expanding, and ERROR reports a failed expansion.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Decided before the playlist is replaced. It is true only when the service holds
                // no playlist or one with the same identity as our old one, so a service busy with
                // another podcast keeps its playlist; with no service it stays false.
                boolean usePlaylist = false;
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if ((servicePlaylist == null) || servicePlaylist.isSamePlaylist(playlist)) {
                        usePlaylist = true;
                    }
                }
                // Repeat is reset to OFF and shuffle taken from getShuffleMode on every load, so
                // modes stored in the file do not carry over.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The manager returns its result through a static holder rather than through
                // intent extras, so it is read from the class here.
                Playlist loaded = Podcast_1604927450_7313573f43_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Carries the service's current track and state over to the new list before
                    // the adapter redraws.
                    updateServicePlaylist(playlist);
                    refreshAdapter();
                    // Only the LOADED path saves back to file; the EXPANDED path does not need to,
                    // because expandPlaylist asked the manager to save after expanding.
                    savePlaylistToFile();
                    if (usePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be used, so the full expansion is requested instead.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                boolean usePlaylist = false;
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if ((servicePlaylist == null) || servicePlaylist.isSamePlaylist(playlist)) {
                        usePlaylist = true;
                    }
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loaded = Podcast_1604927450_7313573f43_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    updateServicePlaylist(playlist);
                    refreshAdapter();
                    if (usePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                // Stops the refresh animation even when the manager's holder came back null.
                stopRefreshAnimation();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604927450_7313573f43.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Asks the manager service to build the playlist from the track resource arrays; the result
     * comes back as a PLAYLIST_EXPANDED or ERROR broadcast handled by PlaylistManagerReceiver.
     */
    private void expandPlaylist() {

        Intent intent = new Intent(
                "com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Podcast_1604927450_7313573f43_PlaylistManager.class);

        // The manager's current playlist is replaced before startService. The builder's id,
        // source, modes and item class are then in place before the EXPAND request is sent.
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Podcast_1604927450_7313573f43/podcast_playlist_217";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43_Episode";
        Podcast_1604927450_7313573f43_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1604927450_7313573f43_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1604927450_7313573f43_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1604927450_7313573f43_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1604927450_7313573f43_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604927450_7313573f43_playlist.json");
        // Makes the manager write the expanded list to the JSON file itself, which is why the
        // EXPANDED handler does not call savePlaylistToFile.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        // Started after the request is sent; if the menu is not built yet, startRefreshAnimation
        // defers the animation through startProgressWhenReady.
        startRefreshAnimation();
    }

    /**
     * The SAVE intent carries only the file name; the playlist itself goes through the manager's
     * static holder, which must be set before startService.
     */
    private void savePlaylistToFile() {
        Intent intent = new Intent(
                "com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43.PlaylistManager.action.SAVE",
                null,
                this,
                Podcast_1604927450_7313573f43_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604927450_7313573f43_playlist.json");
        Podcast_1604927450_7313573f43_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Expands the refresh item's action view at once when the menu item exists; otherwise it only
     * records the request for onCreateOptionsMenu to replay.
     */
    private void startRefreshAnimation() {
        boolean startWhenReady;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startWhenReady = false;
        } else {
            startWhenReady = true;
        }
        startProgressWhenReady = startWhenReady;
    }

    /**
     * Also clears the deferred request, so a stop that arrives before the menu exists cancels a
     * pending start.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Background pass over the playlist that brings each cache entry into line with the files on
     * disk and with what the audio service is playing. It returns true when any entry changed, so
     * onPostExecute redraws the list at most once.
     */
    final class CacheSyncTask extends AsyncTask<Object, Void, Boolean> {

        public CacheSyncTask() {
        }

        @Override
        protected final Boolean doInBackground(Object... nothing) {

            // Copied into locals so the whole pass works with one pair of service objects even if
            // the fields change during the run.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604927450_7313573f43.this.audioService;
            boolean updateNeeded = false;
            if ((playlist != null) && (cache != null)) {
                // Storage checks are made once per pass rather than once per item.
                boolean storageReadable = StorageUtils.isStorageAvailable();
                boolean storageWritable = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    boolean matches = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service plays another playlist, matches is false; every test below
                    // that uses isCurrentItem also requires matches, so no row counts as current.
                    AudioItem currentItem = matches ? audioService.getCurrentItem() : AudioItem.empty();
                    int n = playlist.size();
                    // Cancellation stops the loop between items; the partial result is then
                    // ignored by onPostExecute.
                    for (int i = 0; (i < n) && !isCancelled(); i++) {
                        AudioItem ai = playlist.getItem(i);
                        if (ai != null) {
                            String uri = ai.uri;
                            boolean isCurrentItem = ai.isSameAs(currentItem);
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                // An entry marked downloaded whose file is gone, or whose storage
                                // cannot be read, loses the downloaded flag.
                                if (cacheItem.downloaded) {
                                    if (!(storageReadable && isCachedOnDisk(cache, cacheItem.fileName))) {
                                        cache.setDownloaded(uri, false);
                                        updateNeeded = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (storageReadable && isCachedOnDisk(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    updateNeeded = true;
                                }
                                // Read from the CacheItem fetched before any of the updates above.
                                CacheItem.CacheStatus status = cacheItem.status;
                                // Queued entries start downloading only while streaming is allowed
                                // and only for remote items that are not live streams.
                                if (storageWritable && (status == CacheItem.CacheStatus.QUEUED)) {
                                    if (ai.isRemote() && !ai.type.isLiveStream()) {
                                        cache.download(ai.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING) || (status == CacheItem.CacheStatus.STREAMING)) {
                                    if (!matches || !isCurrentItem) {
                                        cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                        updateNeeded = true;
                                    }
                                }
                            }
                            // The current track takes its status from the live service: STREAMING
                            // or PLAYING while playing, PAUSED while paused. A stopped current
                            // track keeps its status.
                            if (matches && isCurrentItem) {
                                if (audioService.isPlaying()) {
                                    cache.setStatus(uri, audioService.isStreaming()
                                            ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
                                    updateNeeded = true;
                                } else if (audioService.isPaused()) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                    updateNeeded = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without an audio service only the disk checks run; play statuses are left as
                    // they are.
                    int n = playlist.size();
                    for (int i = 0; (i < n) && !isCancelled(); i++) {
                        AudioItem ai = playlist.getItem(i);
                        if (ai != null) {
                            String uri = ai.uri;
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                if (cacheItem.downloaded) {
                                    if (!(storageReadable && isCachedOnDisk(cache, cacheItem.fileName))) {
                                        cache.setDownloaded(uri, false);
                                        updateNeeded = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (storageReadable && isCachedOnDisk(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    updateNeeded = true;
                                }
                            }
                        }
                    }
                }
            }

            return updateNeeded;
        }

        @Override
        protected final void onPostExecute(Boolean updateNeeded) {
            // A cancelled task never touches the list, even if it found changes.
            if (!isCancelled() && updateNeeded) {
                if (recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Each call creates and runs a new task and overwrites the field. AsyncTask.execute queues
     * tasks on the serial executor, and onStop cancels only the task the field holds.
     */
    private void startCacheSync() {
        cacheRefreshTask = new CacheSyncTask();
        if (cacheRefreshTask != null) {
            cacheRefreshTask.execute();
        }
    }

    /**
     * Wraps the play intent as a service PendingIntent. Callers pass a fresh code from
     * RequestCodes.next, because PendingIntent matching ignores extras, so pending intents that
     * share a code would collapse into one.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title,
            int requestCode) {
        return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, trackIndex, title), 0);
    }

    /**
     * Builds a PLAY request for the audio service with the track index, player type, playlist id,
     * manager action prefix and optional title. It also embeds a pending LOAD intent for this
     * playlist's saved JSON file.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context,
                AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        // Player type 2 is the same value this activity assigns to audioService.playerType.
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        // A null playlist simply leaves out the id extra.
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604927450_7313573f43_PlaylistManager.getActionPrefix());
        // A null or empty title leaves out the title extra.
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }
        // The nested load intent gets its own request code, so it does not replace the outer
        // pending intent made by createPlayPendingIntent.
        Intent loadIntent = Podcast_1604927450_7313573f43_PlaylistManager.createLoadIntent(context,
                "Podcast_1604927450_7313573f43_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return intent;
    }

    /**
     * Builds the share text for an item and wraps it in the listening_to string. For title "Ep 1",
     * artist "A" and a date it gives "Ep 1 (A, <date>) <uri>"; with only a date it gives "Ep 1
     * (<date>) <uri>"; with no title it gives just the URI; with neither it passes an empty string
     * to listening_to.
     */
    private String getNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String pubDate = item.date;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasDate = pubDate != null && pubDate.length() > 0;
                // The parenthesised part is added only when at least one of artist, album or date
                // is present.
                if (hasArtist || hasAlbum || hasDate) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasDate) {
                            // Dates are parsed by DateParser and shown as a date with an
                            // abbreviated month, without a time.
                            Date date = DateParser.parse(pubDate);
                            details = details + ", " + DateUtils.formatDateTime(this, date.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (!hasAlbum) {
                        if (hasDate) {
                            Date date = DateParser.parse(pubDate);
                            details = details + DateUtils.formatDateTime(this, date.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else {
                        details = details + album;
                        if (hasDate) {
                            Date date = DateParser.parse(pubDate);
                            details = details + ", " + DateUtils.formatDateTime(this, date.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    }
                    title = details + ")";
                }
                // title is never empty at this point, so a space always separates it from the URI.
                text = (title.length() > 0 ? title + " " : title) + item.uri;
            } else {
                // No title: the URI alone is used, if there is one.
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Returns "podcast_event": the activity type lower-cased plus a suffix.
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Records the new navigation position and ignores -1; the previous position is not used.
     */
    @Override
    protected final void applyColors(int position, int previous) {
        if (position != -1) {
            navigationPosition = position;
        }
    }

    /**
     * Builds a row's context menu. The group id names the action and the item id carries the row
     * position, and onContextItemSelected decodes both. Groups: 11 download and play, 12 download,
     * 13 cancel download, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete, 4 share.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem ai = playlist.getItem(position);
            if (ai != null) {
                menu.setHeaderTitle(ai.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Without a bound cache service only the share entry can be added.
            if (audioCacheService != null) {
                // Remote, non-live items that are not cached get the download and stream entries;
                // local, live or cached items get the plain play entries in the else branch.
                if (ai != null && ai.isRemote() && !ai.isLiveStream() && !audioCacheService.isCached(ai.uri)) {
                    if (allowCacheDownload) {
                        CacheItem.CacheStatus cacheStatus;
                        // Download is offered unless the item is queued, downloading, downloaded
                        // or playing. An item that is streaming gets "download" but not "download
                        // and play".
                        boolean canCache = (audioCacheService != null)
                                && ((cacheStatus = audioCacheService.getStatus(ai.uri)) != CacheItem.CacheStatus.QUEUED)
                                && (cacheStatus != CacheItem.CacheStatus.DOWNLOADING)
                                && (cacheStatus != CacheItem.CacheStatus.DOWNLOADED)
                                && (cacheStatus != CacheItem.CacheStatus.PLAYING);
                        if (canCache) {
                            if (audioCacheService.getStatus(ai.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    // Cancel appears only while the item is downloading.
                    boolean canCancel = (audioCacheService != null)
                            && (audioCacheService.getStatus(ai.uri) == CacheItem.CacheStatus.DOWNLOADING);
                    if (canCancel) {
                        menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheStatus streamStatus;
                    // Stream is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    boolean canStream = (audioCacheService != null)
                            && ((streamStatus = audioCacheService.getStatus(ai.uri)) != CacheItem.CacheStatus.STREAMING)
                            && (streamStatus != CacheItem.CacheStatus.DOWNLOADING)
                            && (streamStatus != CacheItem.CacheStatus.DOWNLOADED)
                            && (streamStatus != CacheItem.CacheStatus.PLAYING);
                    if (canStream) {
                        menu.add(14, position, 0, R.string.audio_context_menu_stream);
                    }
                    // True only when the service holds this playlist and this row is its current
                    // index.
                    boolean samePlaylist = ((audioService != null)
                            && playlist.isSamePlaylist(audioService.getPlaylist()))
                            && (playlist.isCurrentIndex(position));
                    if (samePlaylist && audioService.isPlaying()) {
                        menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }
                    // For the current row, stop is offered while playing or paused, and rewind
                    // once the service position is past 0. Any other row gets rewind when the
                    // cache service has a saved position past 0.
                    if (samePlaylist && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(ai.uri) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean samePlaylist = ((audioService != null)
                            && playlist.isSamePlaylist(audioService.getPlaylist()))
                            && (playlist.isCurrentIndex(position));
                    // This branch reads the playback state from the playlist, which after adoption
                    // is the same object the service uses.
                    AudioService.PlaybackState playbackState = playlist.state;
                    // Play is offered unless this very row is the one now playing.
                    if (!samePlaylist || (playbackState != AudioService.PlaybackState.Playing)) {
                        menu.add(15, position, 0, R.string.audio_context_menu_play);
                    }
                    if (samePlaylist) {
                        if ((playbackState == AudioService.PlaybackState.Playing)
                                || (playbackState == AudioService.PlaybackState.Preparing)) {
                            menu.add(16, position, 0, R.string.audio_context_menu_pause);
                        }
                        // Stop is offered for the current row in every state except Stopped.
                        if (playbackState != AudioService.PlaybackState.Stopped) {
                            menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(ai.uri) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete appears only for items the cache holds.
                    if ((ai != null) && audioCacheService.isCached(ai.uri)) {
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
     * Carries out a context-menu choice. Besides the groups built by onCreateItemContextMenu it
     * handles groups 1 to 3, which set the item as a ringtone, notification or alarm sound, and
     * group 6, which shows the track info.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id holds the list row position. -1 marks items not built by
        // onCreateItemContextMenu.
        final int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        // Group 6 stores the item and shows progress dialog 3; onPrepareDialog for that dialog
        // starts the fetch.
        if (groupId == 6) {
            if (playlist != null) {
                AudioItem ai = playlist.getItem(position);
                if (ai != null) {
                    pendingItem = ai;
                    showDialog(3);
                }
            }
            return true;
        }
        switch (groupId) {
            // If system settings can be written, the storage step runs at once; otherwise the
            // write-settings screen is asked for first, and onActivityResult resumes the flow. The
            // group id is later also used as the permission request code.
            case 1:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                break;
            case 2:
                if (notificationSoundEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                break;
            case 4: {
                // Shares the row's now-playing text, falling back to the activity title when the
                // text is empty.
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(position);
                        if (ai != null) {
                            String msg = getNowPlayingText(ai);
                            if (msg.length() == 0) {
                                msg = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, msg);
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
            }
            default:
                AudioItem ai;
                Intent intent;
                switch (groupId) {
                    case 11:
                        if (playlist != null) {
                            ai = playlist.getItem(position);
                            if ((ai != null)
                                    && (ai.isRemote() && !ai.type.isLiveStream())) {
                                // A fresh request code per choice keeps an earlier
                                // download-and-play pending intent from being replaced.
                                int requestCode = RequestCodes.next();
                                PendingIntent pi
                                        = createPlayPendingIntent(this, playlist, position, ai.title, requestCode);
                                if (pi != null) {
                                    // With the cache service bound the download is started
                                    // directly. Otherwise a DOWNLOAD intent starts it, carrying
                                    // AUTOPLAY true and the play pending intent under
                                    // AUTOPLAY_INTENT.
                                    if (audioCacheService != null) {
                                        audioCacheService.download(ai.uri, false, true, pi);
                                    } else {
                                        intent = new Intent(
                                                "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", ai.uri);
                                        intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                        intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pi);
                                        startService(intent);
                                    }
                                    getEventName();
                                    getString(R.string.Podcast_1604927450_7313573f43_activity_title);
                                } else {
                                    Toast.makeText(this,
                                            R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    case 12:
                        if (playlist != null) {
                            ai = playlist.getItem(position);
                            if ((ai != null)
                                    && (ai.isRemote() && !ai.type.isLiveStream())) {
                                // Plain download: the direct call passes false, and the intent
                                // path sends AUTOPLAY false and no pending intent.
                                if (audioCacheService != null) {
                                    audioCacheService.download(ai.uri, false);
                                } else {
                                    intent = new Intent(
                                            "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", ai.uri);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                        break;
                    case 13:
                        // Cancelling needs the bound cache service; there is no intent fallback.
                        if ((playlist != null) && (audioCacheService != null)) {
                            ai = playlist.getItem(position);
                            if (ai != null) {
                                audioCacheService.cancelDownload(ai.uri);
                            }
                        }
                        break;
                    case 14:
                    // Stream and play both go through playTrack, which starts the service at this
                    // row.
                    case 15:
                        playTrack(position);
                        getEventName();
                        getString(R.string.Podcast_1604927450_7313573f43_activity_title);
                        break;
                    case 16:
                        // Pause and stop act only when this row is the service's current track of
                        // this playlist; other rows are ignored.
                        if ((audioService != null) && (playlist != null)) {
                            boolean samePlaylist = (playlist.isSamePlaylist(audioService.getPlaylist()))
                                    && (playlist.isCurrentIndex(position));
                            if (samePlaylist) {
                                audioService.playerType = 2;
                                audioService.setAutoPlay(true);
                                Intent pauseIntent = new Intent(
                                        audioService.getPauseAction(),
                                        null,
                                        this,
                                        audioService.getClass());
                                startService(pauseIntent);
                            }
                        }
                        break;
                    case 17:
                        if ((audioService != null) && (playlist != null)) {
                            boolean samePlaylist = (playlist.isSamePlaylist(audioService.getPlaylist()))
                                    && (playlist.isCurrentIndex(position));
                            if (samePlaylist) {
                                audioService.playerType = 2;
                                audioService.setAutoPlay(true);
                                Intent stopIntent = new Intent(
                                        audioService.getStopAction(),
                                        null,
                                        this,
                                        audioService.getClass());
                                startService(stopIntent);
                            }
                        }
                        break;
                    // For the current track the service seeks to 0 and the saved cache position is
                    // reset. For any other row only the saved position is reset, which needs the
                    // cache service. The list is redrawn only when something changed.
                    case 18:
                        if ((audioService != null) && (playlist != null)) {
                            boolean updated = false;
                            boolean samePlaylist;
                            samePlaylist = (playlist.isSamePlaylist(audioService.getPlaylist()))
                                    && (playlist.isCurrentIndex(position));
                            if (samePlaylist) {
                                audioService.playerType = 2;
                                audioService.setAutoPlay(true);
                                audioService.seekTo(0);
                                if (audioCacheService != null) {
                                    audioCacheService.setPosition(playlist.getUri(position), 0);
                                }
                                updated = true;
                            } else {
                                if (audioCacheService != null) {
                                    audioCacheService.setPosition(playlist.getUri(position), 0);
                                    updated = true;
                                }
                            }
                            if (updated) {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    case 19:
                        // Deletes directly when the cache service is bound, otherwise through a
                        // DELETE intent.
                        if (playlist != null) {
                            ai = playlist.getItem(position);
                            if (ai != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.delete(ai.uri);
                                } else {
                                    intent = new Intent(
                                            "com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", ai.uri);
                                    startService(intent);
                                }
                            }
                        }
                        break;
                    default:
                        // Unknown groups go to the superclass, which decides the return value.
                        return super.onContextItemSelected(item);
                }
                break;
        }
        // Every handled group reports true, even when a flag or a null field meant nothing
        // happened.
        return true;
    }

    /**
     * True when the bound service's playlist has the same identity as this one; it does not look
     * at the playback state.
     */
    private boolean isPlayingThisPlaylist() {
        return (audioService != null) && (playlist != null)
                && (playlist.isSamePlaylist(audioService.getPlaylist()));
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
     * Opens the episode screen for the tapped row, ignoring negative positions. The playlist goes
     * through the manager's static holder, and the launch is handed to AdLoader.showInterstitial
     * wrapped in an IntentLauncher.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1604927450_7313573f43_Episode.class);
        // CLEAR_TOP reuses an episode screen already on the back stack and finishes any activities
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        Podcast_1604927450_7313573f43_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604927450_7313573f43_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        // Ads are enabled according to the static helper, queried with the key "none".
        return adGate.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        // Keeps the superclass ad loading and then loads a banner into the content ad layout.
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // returning from the system "modify system settings" screen
        if (requestCode == 50) {
            // Settings are now writable: the stored group and row continue to the
            // storage-permission step. If access was not granted, the pending request is dropped.
            if (canWriteSettings()) {
                if (pendingPermissionGroup != -1 && pendingPermissionItem != -1) {
                    requestStoragePermission(pendingPermissionGroup, pendingPermissionItem);
                }
            } else {
                pendingPermissionGroup = -1;
                pendingPermissionItem = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the transport and indicator buttons; a null view is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        Intent intent;
        // Play hands this playlist to the service and sends PLAY for its current index, or for
        // index 0 when there is no playlist. Nothing happens until the service is bound.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                intent = new Intent(
                        audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass());
                intent.putExtra(
                        "com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                        (playlist != null) ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                startService(intent);
                getEventName();
                getString(R.string.Podcast_1604927450_7313573f43_activity_title);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                intent = new Intent(
                        audioService.getPauseAction(),
                        null,
                        this,
                        audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                intent = new Intent(
                        audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // When the service is on this playlist, previous and next are sent to it. Otherwise
            // only the local current index moves and the list is redrawn, without starting
            // playback.
            if (isPlayingThisPlaylist()) {
                intent = new Intent(
                        audioService.getPreviousAction(),
                        null,
                        this,
                        audioService.getClass());
                startService(intent);
            } else {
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
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                intent = new Intent(
                        audioService.getNextAction(),
                        null,
                        this,
                        audioService.getClass());
                startService(intent);
            } else {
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
        } else if (id == R.id.indicator_shuffle) {
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                getString(R.string.audio_shuffle_is_on);
            } else {
                getString(R.string.audio_shuffle_is_off);
            }
        } else if (id == R.id.indicator_repeat) {
            // oldMode is set to OFF right here, so each tap takes the OFF case and sets ONE_TRACK.
            Playlist.RepeatMode oldMode = Playlist.RepeatMode.OFF;
            switch (oldMode) {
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
     * Moves the playlist's current index first, then looks up the item through the adapter.
     * Playback starts only when both the item and the service exist; otherwise only the index
     * changes.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem ai = (adapter != null)
                ? adapter.getItem(position)
                : null;
        if (ai != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent intent = new Intent(
                    audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
            // The cache service's saved position for the URI, when it is 0 or more, makes the
            // service resume there.
            if (audioCacheService != null) {
                int seekTo = audioCacheService.getPosition(ai.uri);
                if (seekTo >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                }
            }
            startService(intent);
            // Dropped so the next setTrackTitle looks the view up again.
            trackTitleView = null;
            // audioService can still be set while audioBound is false, because
            // onServiceDisconnected keeps the field. In that case the same play intent is used to
            // bind again.
            if (!audioBound) {
                audioBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Applies the repeat mode to the service and the playlist and stores its name under
     * "REPEAT_MODE" in the shared preferences file named after SoundBoardActivity. commit writes
     * synchronously. A null or empty message shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode newMode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.repeatMode = newMode;
        }

        SharedPreferences sp
                = getSharedPreferences(
                "com.mivorio.dev468896.app500418.SoundBoardActivity",
                Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor edit = sp.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", newMode.name());
                edit.commit();
            }
        }
        if ((msg != null) && (msg.length() > 0)) {
            if (msg != null && msg.length() > 0) {
                if (toast == null) {
                    // Created with empty text and then reused, so rapid changes replace the
                    // visible message instead of queueing toasts.
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(msg);
                    toast.show();
                }
            }
        }
    }

    /**
     * Creates the adapter on first use, or hands an existing adapter the current playlist. It then
     * restores the saved scroll position and carries out a pending auto-play once both playlist
     * and service exist.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService,
                    R.layout.podcast_list_row_podcast_1604927450_7313573f43));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                // A null cache service is not passed on, so an existing adapter keeps whatever
                // cache it had.
                if (audioCacheService != null) {
                    adapter.setCache(audioCacheService);
                }
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean matches = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so the track plays when the service is stopped, or
                // when it is paused on another playlist. For example, a service paused on this
                // same playlist is left alone.
                if (audioService.isStopped() || audioService.isPaused() && !matches) {
                    playTrack(autoPlayTrack);
                }
                // The requested track is consumed even when the test above decided not to play it.
                autoPlayTrack = -1;
            } else {
                // With neither marker set, nothing more happens.
                if (!autoPlayPending) {
                    return;
                }
                boolean matches = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !matches) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Installs a new playlist in the service while keeping its place. When the service's playlist
     * does not match the current one but has the new list's identity, the service's track position
     * is found in the new list. The service's playback state is then copied across.
     */
    private void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // The compare uses the field playlist, which the receiver has already set to the
                // new list before calling.
                if (!servicePlaylist.matches((Object) playlist)) {
                    // A service playlist with a different identity is left in place and the method
                    // returns without replacing it.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // carry the service's current track over to the new playlist
                    int index = servicePlaylist.getCurrentIndex();
                    // The service index is kept only if the new list holds the same item there.
                    // Otherwise the item is searched for first by item and then by URI, giving -1
                    // when there is no current item or no match.
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.state = audioService.getState();
            }
            // Reached when the service had no playlist or the lists matched, as well as after the
            // index is carried over; all three install the new list.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * The share item is forced into the action bar with its icon when sharing is shown, or removed
     * otherwise. The refresh item is kept only for expandable playlists, and a deferred animation
     * request is replayed once it exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (showShareMenu) {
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
            // Replays an animation requested before the menu existed, such as one started from
            // onCreate while the manager was expanding.
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels any track-info fetch, interrupting it, and drops the pending item and the service
     * reference; unbinding itself happens in onStop.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = false;
        Intent intent = null;
        switch (item.getItemId()) {
            // Opens the episode screen at the service's current index only while the service is on
            // this playlist with a valid index. The break inside the if skips the toast; every
            // other case falls through to it.
            case R.id.goto_current_track:
                retval = true;
                if (playlist != null) {
                    if (audioService != null) {
                        boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                        int index = playlist.getCurrentIndex();
                        if (isCurrent && (index != -1)) {
                            intent = new Intent(this, Podcast_1604927450_7313573f43_Episode.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("TRACK_INDEX", index);
                            Podcast_1604927450_7313573f43_PlaylistManager.setCurrentPlaylist(playlist);
                            startActivity(intent);
                            break;
                        }
                    }
                }
                Toast.makeText(
                        this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    // Menu choices pass a null message, so setRepeatMode shows no toast.
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    retval = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    retval = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    retval = true;
                }
                break;
            case R.id.share: {
                // Share text prefers the service's now-playing text while it is prepared, skipping
                // the no_track placeholder and appending the item's URI. It falls back to the
                // playlist's current item, then to the activity title.
                String msg = "";
                if ((audioService != null) && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if ((title != null)
                            && (title.length() > 0)
                            && !title.equals(getString(R.string.no_track))) {
                        msg = getString(R.string.listening_to, title);
                    }
                    AudioItem ai = audioService.getCurrentItem();
                    if (ai != null) {
                        if (msg.length() > 0) {
                            msg += " ";
                        }
                        msg += ai.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    msg = getNowPlayingText(playlist.getCurrentItem());
                }
                if (msg.length() == 0) {
                    msg = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(intent);
                retval = true;
                break;
            }
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                retval = true;
                break;
            // retval stays false for both shuffle items, so the superclass handles them.
            case R.id.shuffle_mode_on:
                break;
            case R.id.shuffle_mode_off:
                break;
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
                retval = true;
                break;
            // Saves the scroll position before the list is rebuilt by the expansion.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getString(R.string.Podcast_1604927450_7313573f43_activity_title);
                retval = true;
                break;
            default:
                break;
        }
        // Items this method did not handle go to the superclass.
        if (!retval) {
            retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }

    /**
     * Asks the manager to load the saved JSON playlist and passes the age limit as given: a day or
     * 0 from onCreate, a day from onRestart. The answer arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void requestPlaylistLoad(long maxAgeMs) {
        Intent intent = new Intent(
                "com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43.PlaylistManager.action.LOAD",
                null,
                this,
                Podcast_1604927450_7313573f43_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604927450_7313573f43_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
        startService(intent);
    }

    /**
     * Sets up the list, restores saved state, reads the auto-play extra on a fresh start, and then
     * obtains the playlist. It asks the manager service when the playlist is expandable, builds it
     * at once from resources when it is not, and only restores flags when the manager is already
     * busy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604927450_7313573f43_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean showingTrackInfoDialog;
        // A restored pendingItem forces showingTrackInfoDialog to true, so the playlist load below
        // uses an age limit of 0.
        if (savedInstanceState != null) {
            showingTrackInfoDialog = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = showingTrackInfoDialog;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem
                    = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                showingTrackInfoDialog = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // A restored status text is put back into the title view right away.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            showingTrackInfoDialog = false;
        }

        Intent intent = getIntent();
        // Read only on a fresh start, so recreating the activity does not replay the auto-play.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // Only when the manager is neither loading nor expanding is a new request sent; otherwise
        // its result is still on the way by broadcast.
        if (!Podcast_1604927450_7313573f43_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast_1604927450_7313573f43_track_types,
                    R.array.Podcast_1604927450_7313573f43_track_files);
            // A fresh start asks for a saved copy up to a day old, while a restart that restores
            // track-info state passes 0.
            if (playlistExpandable) {
                needRefreshAction = true;
                // a fresh start accepts a playlist up to one day old
                requestPlaylistLoad(!showingTrackInfo && !showingTrackInfoDialog ? 24 * 60 * 60 * 1000L : 0L);
            } else {
                // Not expandable: the playlist is built right here from the track resource arrays
                // and shown at once.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                // This id must equal the one in expandPlaylist so both paths build the same
                // playlist identity.
                builder.id = "Podcast_1604927450_7313573f43/podcast_playlist_217";
                Playlist.PlaylistExpander trackBuilder = builder.addTracks(this,
                        R.array.Podcast_1604927450_7313573f43_track_files,
                        R.array.Podcast_1604927450_7313573f43_track_titles,
                        R.array.Podcast_1604927450_7313573f43_track_descriptions,
                        R.array.Podcast_1604927450_7313573f43_track_types);
                trackBuilder.source = Playlist.PlaylistSource.MANUAL;
                trackBuilder.shuffleMode = getShuffleMode();
                trackBuilder.repeatMode = Playlist.RepeatMode.OFF;
                trackBuilder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43_Episode";
                playlist = trackBuilder.build();
                refreshAdapter();
            }
        } else {
            if (savedInstanceState == null) {
                // A fresh start while the manager is busy has no bundle to restore from, so the
                // flags are computed from the resources again.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1604927450_7313573f43_track_types,
                        R.array.Podcast_1604927450_7313573f43_track_files);
            }
            // Shows the refresh animation while an expansion is in progress; it is deferred if the
            // menu is not built yet.
            if (Podcast_1604927450_7313573f43_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // The volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Dialog 3 is an indeterminate progress dialog shown while track info is fetched. Dialog 2
     * shows the results in the inflated track-info layout, kept in trackInfoView for
     * onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 3: {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancelling stops the fetch and removes the dialog so it is built fresh
                        // next time; nothing happens when no task is running.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info,
                        null);
                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Both OK and cancel clear showingTrackInfo, so the saved state
                                // will not reopen the dialog.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Preparing dialog 3 starts a fetch for pendingItem; preparing dialog 2 copies the trackInfo
     * fields into its views.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 3: {
                final AudioItem item = pendingItem;
                // Without an item the dialog is removed and a toast shown, both posted so they run
                // after the current prepare call returns.
                if (item == null) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                removeDialog(3);
                                Toast.makeText(
                                        Podcast_1604927450_7313573f43.this,
                                        R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    return;
                }
                // For live streams a Downloader fetches from the stream URI, unless the URI equals
                // lastBadHtml. In that case the info dialog opens at once with an empty result.
                if (item.type.isLiveStream()) {
                    if (shouldFetchMetadata(item.uri)) {
                        pendingItem = item;
                        Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadComplete(DownloadResult result) {
                                onTrackInfoLoaded(item, result);
                            }
                        };
                        Downloader downloader = new Downloader(listener);
                        infoTask = downloader;
                        downloader.execute(new String[] { item.uri });
                        return;
                    }
                    onTrackInfoLoaded(item, DownloadResult.empty());
                    return;
                }
                pendingItem = item;
                MetadataListener listener = new MetadataListener() {
                    @Override
                    public void onMetadataLoaded(TrackInfo result) {
                        onTrackInfoLoaded(item, DownloadResult.empty());
                    }
                };
                // Asset items are read through an AssetFileDescriptor. If opening the file fails,
                // the task and item are cleared and the info dialog still opens with the item's
                // own fields, after a short toast.
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(listener);
                    infoTask = assetTask;
                    try {
                        String uri = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // With folder "audio" and uri "a.mp3" the path is "audio/a.mp3"; a null or
                        // empty folder leaves just "a.mp3".
                        String path = (folder != null) && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        infoTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(3);
                                    Toast.makeText(
                                            Podcast_1604927450_7313573f43.this,
                                            R.string.track_info_not_available,
                                            Toast.LENGTH_SHORT).show();
                                    onTrackInfoLoaded(
                                            item,
                                            DownloadResult.empty());
                                }
                            });
                        }
                        return;
                    }
                }
                // Any other item has its metadata loaded from its URI by a MetadataLoadTask.
                MetadataLoadTask streamTask = new MetadataLoadTask(listener);
                infoTask = streamTask;
                streamTask.execute(new String[] { item.uri });
                break;
            }
            case 2:
                // Nothing is filled unless the dialog is meant to be showing and its view exists.
                if (!showingTrackInfo || (trackInfoView == null)) {
                    return;
                }
                String s = trackInfoTitle;
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if ((s != null) && (s.length() > 0)) {
                        textView.setText(s);
                    } else {
                        // A missing or empty title is replaced by the track_has_no_title string.
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading
                        = trackInfoView.findViewById(R.id.artist_heading);
                View line
                        = trackInfoView.findViewById(R.id.artist_line);
                textView
                        = (TextView) trackInfoView.findViewById(R.id.artist_text);
                s = trackInfoArtist;
                // Each field follows one pattern: heading, divider and text are shown when the
                // value is non-empty and set to GONE otherwise, so empty fields take no space.
                if ((s != null) && (s.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(s);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading
                        = trackInfoView.findViewById(R.id.album_heading);
                line
                        = trackInfoView.findViewById(R.id.album_line);
                textView
                        = (TextView) trackInfoView.findViewById(R.id.album_text);
                s = trackInfoAlbum;
                if ((s != null) && (s.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(s);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading
                        = trackInfoView.findViewById(R.id.year_heading);
                line
                        = trackInfoView.findViewById(R.id.year_line);
                textView
                        = (TextView) trackInfoView.findViewById(R.id.year_text);
                s = trackInfoYear;
                if ((s != null) && (s.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(s);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading
                        = trackInfoView.findViewById(R.id.shoutcast_heading);
                line
                        = trackInfoView.findViewById(R.id.shoutcast_line);
                textView
                        = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                s = trackInfoShoutcast;
                if ((s != null) && (s.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(s);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading
                        = trackInfoView.findViewById(R.id.description_heading);
                line
                        = trackInfoView.findViewById(R.id.description_line);
                textView
                        = (TextView) trackInfoView.findViewById(R.id.description_text);
                s = trackInfoDescription;
                if ((s != null) && (s.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(s);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView
                                = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the new text is laid out; the saved
                            // offset is applied then.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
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
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears the fetch state at once, then posts the UI work: remove the progress dialog, fill the
     * fields, reset the scroll and show dialog 2.
     */
    private void onTrackInfoLoaded(final AudioItem item, final DownloadResult result) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    applyTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    shouldFetchMetadata(item.uri);
                }
            });
        }
    }

    /**
     * Fills the track-info fields. A real result, meaning any instance other than the shared empty
     * one (compared by reference), adds the song title and a status block. Artist, album and year
     * are always emptied, so their rows are hidden, and the description comes from the item.
     */
    private void applyTrackInfo(AudioItem item, DownloadResult result) {
        if ((result != null) && (result != DownloadResult.empty())) {
            String sysNl = System.getProperty("line.separator");
            // With item title "Live" and song title "Tune", the title becomes "Live", two line
            // separators, then "Tune".
            if (result.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + sysNl + sysNl + result.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            StringBuilder sb = new StringBuilder();
            // An online value of 0 is shown as offline, and any other value as online.
            if (result.online == 0) {
                sb.append(getString(R.string.metadata_status_offline));
            } else {
                sb.append(getString(R.string.metadata_status_online));
            }
            sb.append(sysNl);
            // Each statistic goes on its own line, using the platform line separator.
            sb.append(getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners));
            sb.append(sysNl);
            sb.append(getString(R.string.metadata_peak_listeners, result.peakListeners));
            sb.append(sysNl);
            sb.append(getString(R.string.metadata_max_listeners, result.maxListeners));
            sb.append(sysNl);
            sb.append(getString(R.string.metadata_bitrate, result.bitrate));
            trackInfoShoutcast = sb.toString();
        } else {
            // Without a usable result the title is just the item title and the status block is
            // empty.
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * The same click listener serves both buttons and tells them apart by the which argument; a
     * back-press or outside tap reaches the cancel listener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener,
                    DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * goto_current_track is visible only while the service plays this playlist and the index is
     * valid; the supportInvalidateOptionsMenu calls re-run this check.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean showMenuItem = false;
            if (playlist != null && audioService != null) {
                boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                if (isCurrent && (index != -1)) {
                    showMenuItem = true;
                }
            }
            item.setVisible(showMenuItem);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is the context group id: 1 sets a ringtone, 2 a notification sound, and
        // 3 maps to sound type 4, the alarm.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionItem, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionItem, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionItem, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Pending state is cleared on every result, including denials and codes handled by the
        // superclass.
        pendingPermissionGroup = -1;
        pendingPermissionItem = -1;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Saves the scroll position and track state each time the screen leaves the foreground.
        super.onPause();
        saveListPosition();
        retainedInstance = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the track-info state and the refresh and playlist flags so onCreate can rebuild them.
     * The scroll offset is written only while dialog 2 is showing, so otherwise onCreate reads its
     * default of 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        // The key must match the one read in onCreate exactly, spelling included.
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service and starts and binds the cache service, or re-selects the cache
     * files when already bound. It then registers the four local receivers; each is created only
     * when its field is null, and onStop nulls them, so every start registers them once.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!audioBound && !audioBinding) {
            audioBinding = true;
            Intent audioIntent = new Intent(
                    "com.mivorio.dev468896.app500418.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound && !cacheStarted) {
            cacheStarted = true;
            Intent cacheIntent = new Intent(
                    "com.mivorio.dev468896.app500418.AudioCache.action.START",
                    null,
                    getApplicationContext(),
                    AudioCacheService.class);
            // startService keeps the cache service running on its own, separate from the binding
            // released in onStop.
            startService(cacheIntent);
            bindService(
                    cacheIntent,
                    cacheConnection,
                    Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && (audioCacheService != null)) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604927450_7313573f43_cache.dat");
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
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                    "com.mivorio.dev468896.app500418.Podcast_1604927450_7313573f43.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

    }

    /**
     * For expandable playlists only, resets AdLoader and acts on the manager's last status.
     * EXPANDED starts a new expansion, SAVED reloads the saved file with a one-day limit, and any
     * other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus playlistStatus = Podcast_1604927450_7313573f43_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (playlistStatus == PlaylistStatus.SAVED) {
                requestPlaylistLoad(24 * 60 * 60 * 1000L);
            }
        }
    }

    /**
     * Undoes onStart in a fixed order. The playlist is saved first, while the static holder can
     * still be filled; the sync task is cancelled; the audio service is unbound; the adapter stops
     * reading the cache before the cache service is released and unbound; finally all receivers
     * are unregistered.
     */
    @Override
    public void onStop() {
        super.onStop();

        // -- maybe save current playlist to file? --------------------------------
        if (playlistExpandable && !Podcast_1604927450_7313573f43_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistToFile();
        }

        // -- tell background task to stop ----------------------------------------
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // -- unbind from audio service -------------------------------------------
        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            audioBinding = false;
        }

        // Clearing the adapter's cache before the release keeps rows from reading a service that
        // is going away.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }

        AudioCacheService.release(this, audioCacheService);

        // -- unbind from audio cache service -------------------------------------
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheStarted = false;
            audioCacheService = null;
        }

        // -- unregister broadcast receivers --------------------------------------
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

        // -- clear references for a clean shutdown -------------------------------
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Records the pending request first. If storage write access is missing, it shows a rationale
     * dialog when the platform asks for one, or requests the permission directly, with the group
     * id as request code. With access granted it maps group 1, 2, 3 to sound type 1, 2, 4 and
     * clears the pending state.
     */
    private void requestStoragePermission(int groupId, int position) {
        pendingPermissionGroup = groupId;
        pendingPermissionItem = position;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String msg = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener dialogListener
                        = new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code comes from pendingPermissionGroup, which still
                                // holds this group unless the request was cleared meanwhile.
                                ActivityCompat.requestPermissions(
                                        Podcast_1604927450_7313573f43.this,
                                        new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
                                        pendingPermissionGroup);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener
                        = new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                    }
                };
                showConfirmDialog(msg, dialogListener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
                        groupId);
            }
        } else {
            switch (groupId) {
                case 1:
                    setAsSound(position, 1);
                    break;
                case 2:
                    setAsSound(position, 2);
                    break;
                case 3:
                    setAsSound(position, 4);
                    break;
                default:
                    break;
            }
            pendingPermissionGroup = -1;
            pendingPermissionItem = -1;
        }
    }

    /**
     * Records the pending request and asks the user to allow changing system settings. OK opens
     * the system screen for this package with request code 50, which onActivityResult handles; any
     * other button or a cancel drops the request.
     */
    private void requestWriteSettingsPermission(int groupId, int position) {
        pendingPermissionGroup = groupId;
        pendingPermissionItem = position;
        String msg = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener dialogListener
                = new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent
                                = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // A package: URI makes the settings screen open on this app's own entry.
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, 50);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener
                = new DialogInterface.OnCancelListener() {

            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingPermissionGroup = -1;
                pendingPermissionItem = -1;
            }
        };
        showConfirmDialog(msg, dialogListener, cancelListener);
    }

    /**
     * Before Android M, writing system settings needs no runtime grant, so the method returns
     * true; from M on it asks Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    // soundType: 1 = ringtone, 2 = notification, 4 = alarm
    private void setAsSound(int position, int soundType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem ai = null;
        if (playlist.isValidIndex(position)) {
            ai = playlist.getItem(position);
        }
        if (ai != null) {
            if (ai.type.isLiveStream()) {
                Toast.makeText(this,
                        getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                return;
            }

            // A device without a phone radio cannot use a ringtone, so only that type is refused
            // here.
            if (!hasTelephony() && (soundType == RingtoneManager.TYPE_RINGTONE)) {
                Toast.makeText(this,
                        R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", ai);
            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", soundType);
            startService(intent);
        } else {
            Toast.makeText(this,
                    R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
    }

    private boolean hasTelephony() {
        // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE means no
        // radio.
        TelephonyManager tm
                = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Throws IllegalArgumentException for any type other than the three RingtoneManager constants;
     * every caller in this class passes 1, 2 or 4.
     */
    private String getSoundTypeName(int soundType) {
        int name;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                name = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return getString(name);
    }

    /**
     * The text is stored first, so it is saved even when the view cannot be found; the view is
     * looked up once and cached until a caller drops it.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Looks up the time view once and caches it; a missing view makes the call a no-op.
     */
    private void setCurrentTimeText(String s) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(s);
        }
    }

    /**
     * A null cache or a null or empty name returns false without touching the disk; otherwise the
     * cache service resolves the name to a full path.
     */
    private boolean isCachedOnDisk(AudioCacheService cache, String path) {
        return (cache != null) && (path != null) && (path.length() > 0)
                && new File(cache.getFilePath(path)).exists();
    }

    /**
     * A null URL is never fetched; while lastBadHtml is null, every non-null URL is.
     */
    private boolean shouldFetchMetadata(String url) {
        return (url != null) && !url.equals(lastBadHtml);
    }

    /**
     * Reads from this activity's own preferences file; with no saved value the list scrolls to row
     * 0.
     */
    private void restoreListPosition() {
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        if (sp != null) {
            int index = sp.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, using 0 when none is fully visible, together with the
     * playlist's state name and current index. commit writes synchronously.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences sp = getPreferences(MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor edit = sp.edit();
                if (edit != null) {
                    edit.putInt("listIndex", index);
                    if (playlist != null) {
                        edit.putString("playerState", playlist.state.name());
                        edit.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * Callers receive SEQUENTIAL, the value assigned on the first line.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode sm = Playlist.ShuffleMode.SEQUENTIAL;
        if (sm == null) {
            if (playlist != null) {
                sm = playlist.shuffleMode;
            } else if (audioService != null) {
                sm = audioService.getShuffleMode();
            } else {
                sm = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return sm;
    }

}
