/*
 * Shows a podcast's episodes in a RecyclerView and works with three background services: an audio
 * playback service, an audio cache service that downloads tracks, and a playlist manager service
 * that loads, expands and saves the playlist in a file named by EXTERNAL_FILENAME. onStart binds
 * the two audio services and registers four local broadcast receivers, and onStop saves the
 * playlist, cancels the cache refresh, unbinds and unregisters, so service references and
 * receivers are live only between those two calls. The playlist field is shared state throughout.
 * It is either built locally from resource arrays in onCreate or taken from the manager's static
 * current playlist after a LOADED or EXPANDED broadcast, and then pushed into the audio service
 * and the adapter. Long-press menu actions on a row lead to playback, download, cache deletion,
 * sharing, ringtone setting behind permission prompts, or a track info dialog filled by
 * asynchronous metadata tasks.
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
 * The activity is its own adapter listener for row clicks and row context menus, and its own click
 * listener for the transport and indicator buttons, which onClick tells apart by view id.
 */
public class Podcast_1604925756_0af008dd18
        extends MivorioActivity
        implements View.OnClickListener,
        PlaylistAdapter2.ContextMenuListener,
        PlaylistAdapter2.ItemClickListener {

    // Playlist manager actions, broadcasts and extras
    private static final String EXTERNAL_SAVE_ACTION =
            "com.mivorio.dev468896.app500418.Podcast_1604925756_0af008dd18.PlaylistManager.action.SAVE";
    /**
     * Sent by loadPlaylist together with the file name and a maximum age in milliseconds; the
     * outcome comes back as either the LOADED or the NOT_LOADED broadcast.
     */
    private static final String EXTERNAL_LOAD_ACTION =
            "com.mivorio.dev468896.app500418.Podcast_1604925756_0af008dd18.PlaylistManager.action.LOAD";
    /**
     * Sent by expandPlaylist together with the four track resource array ids, so the manager can
     * build the full playlist from them.
     */
    private static final String EXTERNAL_EXPAND_ACTION =
            "com.mivorio.dev468896.app500418.Podcast_1604925756_0af008dd18.PlaylistManager.action.EXPAND";
    /**
     * For a success broadcast the result is not carried in the intent: the receiver reads it from
     * the manager's static current playlist.
     */
    private static final String EXTERNAL_LOADED_ACTION =
            "com.mivorio.dev468896.app500418.Podcast_1604925756_0af008dd18.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * PlaylistManagerReceiver reacts to this broadcast by calling expandPlaylist, so a failed load
     * falls through to a fresh expansion.
     */
    private static final String EXTERNAL_NOT_LOADED_ACTION =
            "com.mivorio.dev468896.app500418.Podcast_1604925756_0af008dd18.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String EXTERNAL_SAVED_ACTION =
            "com.mivorio.dev468896.app500418.Podcast_1604925756_0af008dd18.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String EXTERNAL_EXPANDED_ACTION =
            "com.mivorio.dev468896.app500418.Podcast_1604925756_0af008dd18.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String EXTERNAL_ERROR_ACTION =
            "com.mivorio.dev468896.app500418.Podcast_1604925756_0af008dd18.PlaylistManager.broadcast.ERROR";
    /**
     * The same file name is used for save, load and expand requests and is also embedded in the
     * load intent that createPlayIntent attaches for playback started elsewhere.
     */
    private static final String EXTERNAL_FILENAME = "Podcast_1604925756_0af008dd18_playlist.json";

    // Context menu groups
    private static final int AUDIO_SET_AS_RINGTONE = 1;
    /**
     * These values are menu group ids, and onContextItemSelected switches on them. The item id of
     * each menu entry carries the track position instead, so one group id serves every row.
     */
    private static final int AUDIO_SET_AS_NOTIFICATION = 2;
    private static final int AUDIO_SET_AS_ALARM = 3;
    private static final int AUDIO_SHARE = 4;
    /**
     * AUDIO_INFO is tested before the switch in onContextItemSelected and opens the progress
     * dialog that fetches track details instead of running a playback or cache action.
     */
    private static final int AUDIO_INFO = 6;
    private static final int AUDIO_DOWNLOAD_AND_PLAY = 11;
    private static final int AUDIO_DOWNLOAD = 12;
    private static final int AUDIO_CANCEL_DOWNLOAD = 13;
    private static final int AUDIO_STREAM = 14;
    private static final int AUDIO_PLAY = 15;
    private static final int AUDIO_PAUSE = 16;
    private static final int AUDIO_STOP = 17;
    private static final int AUDIO_REWIND = 18;
    private static final int AUDIO_DELETE = 19;

    // Permission request codes
    private static final int RINGTONE_REQUEST_CODE = 1;
    /**
     * Request codes 1 to 3 are also the "type" values that requestRingtonePermission switches on,
     * mapping 1, 2 and 3 to ringtone, notification sound and alarm sound.
     */
    private static final int NOTIFICATION_REQUEST_CODE = 2;
    private static final int ALARM_REQUEST_CODE = 3;
    /**
     * Passed to startActivityForResult when opening the system write-settings screen, and matched
     * again in onActivityResult.
     */
    private static final int WRITE_SETTINGS_REQUEST_CODE = 50;

    /**
     * Only read: it is the index handed to ActivityUtils.getActivityTitle when share text could
     * not be built from a track.
     */
    int lastIndex = -1;

    /**
     * Set from the binder in audioServiceConnection and cleared in onDestroy; code that uses it
     * checks it for null first because it is absent before binding completes.
     */
    private AudioService audioService;
    /**
     * When the service connects, the local and service playlists are reconciled, the cache refresh
     * starts and any pending autoplay runs, all inside one callback.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is expected to be a WeakBinder whose reference yields the service; if
            // that reference has already been cleared, audioService is null and the block below is
            // skipped.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            serviceBound = true;

            // If the service already holds a non-empty copy of the same playlist, the activity
            // adopts the service's instance so both share one current index and state. If the
            // service holds nothing, the local playlist is pushed into it. A different non-empty
            // playlist in the service is left alone.
            if (playlist != null && audioService != null) {
                Playlist remotePlaylist = audioService.getPlaylist();
                if (remotePlaylist != null && remotePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(remotePlaylist)) {
                        playlist = remotePlaylist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(remotePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }
                // The refresh is started again here because RefreshCacheTask marks the current
                // item as playing, streaming or paused only when it can see the audio service.
                refreshTask = new RefreshCacheTask();
                if (refreshTask != null) {
                    refreshTask.execute();
                }
                // An explicit track from the launching intent takes precedence over
                // autoPlayPending, which plays the first track; both are cleared so autoplay
                // happens at most once per connection.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Rebuilds the menu so that the "go to current track" item can appear now that the
            // service state is known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the stale audioService reference stays until onDestroy,
            // and serviceBinding is reset only in onStop.
            serviceBound = false;
        }
    };
    /**
     * serviceBinding is set before each bindService call so onStart and playTrack do not bind a
     * second time while a connection is still pending; onStop resets both flags.
     */
    private boolean serviceBound;
    private boolean serviceBinding;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * The playlist shown in the list. It is replaced wholesale on LOADED or EXPANDED broadcasts
     * and may be swapped for the service's own instance in onServiceConnected, so other objects
     * may hold the same reference.
     */
    private Playlist playlist;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Dropped when the cache service disconnects; the adapter's copy is cleared at the same time.
     */
    private CacheSnapshot cacheSnapshot;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private RefreshCacheTask refreshTask;
    /**
     * Binding is requested in onStart after the cache service has been started, so the service
     * keeps running when this activity unbinds in onStop.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheServiceBound = true;

            // The shared cache file is merged into this activity's own cache file before that file
            // is made current. onStart repeats this pair of calls when the service is already
            // bound.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604925756_0af008dd18_cache.dat");

            if (audioService != null && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }
            // Gives the adapter the cache so that each row can show its download and playback
            // status.
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }

            // Runs the refresh on every cache connection, because the stored cache state may not
            // match the files on disk or the player.
            refreshTask = new RefreshCacheTask();
            if (refreshTask != null) {
                refreshTask.execute();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            cacheSnapshot = null;

            // Clears the adapter's cache so rows stop querying a service that is gone; the cast to
            // CacheSnapshot selects the overload that takes a snapshot.
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };
    private boolean cacheServiceBound;
    /**
     * Set while a start-and-bind of the cache service is in flight and cleared in onStop, so
     * onStart does not start the service twice.
     */
    private boolean cacheServiceStarting;
    /**
     * True when the track resource arrays need expanding by the playlist manager. In that case the
     * playlist is loaded or expanded through broadcasts rather than built locally, and onStop and
     * onRestart save or reload it. The value survives rotation through instance state.
     */
    private boolean playlistExpandable;
    /**
     * Set false in onCreate and cleared after use in onServiceConnected and refreshAdapter; when
     * true, playback of track 0 starts once both the playlist and the service are available.
     */
    private boolean autoPlayPending;
    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retainingConfig;

    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * pendingRequestCode and pendingTrackIndex remember which ringtone type and which row to use
     * while a permission dialog or the system settings screen is open; -1 means nothing is
     * pending.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;

    /**
     * Every receiver in this class is registered through this local manager, so only broadcasts
     * sent inside the app reach them.
     */
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Looked up lazily in setTrackTitle and reset to null in playTrack and onStop so the next use
     * finds the current view.
     */
    private TextView trackTitleView;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Last non-negative position passed to applyColors.
     */
    private int listPosition;
    /**
     * Present only when the menu has a refresh item; startRefreshProgress and stopRefreshProgress
     * expand or collapse its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * True when a refresh progress was requested before the menu existed; onCreateOptionsMenu
     * checks it and starts the progress then. It is saved under the key
     * StartProgressWhenActionReady.
     */
    private boolean progressRunning;
    /**
     * Decides whether the options menu keeps the refresh item; it is set for expandable playlists.
     */
    private boolean needRefreshAction;
    private SeekBar seekBar;
    private TextView currentTimeView;
    /**
     * Reused so that quick successive repeat-mode changes replace the text of a single toast
     * instead of stacking several.
     */
    private Toast toast = null;
    private int initialPosition = -536870913;
    private int initialDuration = -536870913;
    /**
     * Last text shown in the track title view; saved and restored across configuration changes.
     */
    private String statusText;

    /**
     * The three ringtone flags gate the matching context actions in onContextItemSelected; while a
     * flag is false, that action does nothing.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * shareEnabled adds the share entry to each row menu, and showShareMenu decides whether the
     * options menu keeps its share item.
     */
    private boolean shareEnabled = true;
    private boolean showShareMenu = true;

    /**
     * Flipped by the blink runnable on every tick to alternate the time label's visibility.
     */
    private boolean titleVisible = false;

    /**
     * Static, so the setting is shared by every instance of this activity.
     */
    private static boolean showDownloadOptions = true;

    /**
     * Static, so a single ad policy object serves every instance; isAdEnabled queries it with the
     * key "none".
     */
    private static MivorioActivity.AdHelper adPolicy = new MivorioActivity.AdHelper();
    /**
     * Created with no looper argument while the activity is constructed on the main thread, so
     * posted runnables run on the main thread; task callbacks post dialog updates through it.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Set once in onCreate from the default display.
     */
    private int displayRotation = -1;
    /**
     * Read from the launching intent's "AutoPlayTrack" extra only on a fresh start, so a rotation
     * does not replay it.
     */
    private int autoPlayTrack = -1; // -1 = no autoplay

    /**
     * Each tick first applies the current flag, then inverts it. Starting from false, the first
     * tick hides the time label, the second shows it, and so on.
     */
    private BlinkTimer blinkHandler = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (titleVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                titleVisible = !titleVisible;
            }
        }
    });

    /**
     * Copies the service position into the seek bar and the time label, then posts itself again
     * after 1000 ms for as long as the service reports playing, so it stops by itself once
     * playback stops. A position of -1 means no position is available and shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null && seekBar != null) {
                int position = audioService.getPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    String currentStr = FormatUtils.formatMilliseconds(position);
                    // The time view is looked up only once and kept, since the runnable runs
                    // repeatedly.
                    if (currentTimeView == null) {
                        currentTimeView = (TextView) findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText(currentStr);
                    }
                } else {
                    seekBar.setProgress(position);
                    String currentStr = "0:00";
                    if (currentTimeView == null) {
                        currentTimeView = (TextView) findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText(currentStr);
                    }
                }

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(this, 1000L);
                }
            }
        }
    };

    /**
     * Yields "podcast_event", with the prefix lower-cased.
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    public Podcast_1604925756_0af008dd18() {
    }

    /**
     * Negative positions are ignored. The playlist goes to the episode activity through the
     * manager's static setter, not through the intent, and only the index is sent as an extra. The
     * intent is handed to AdLoader.showInterstitial wrapped in an IntentLauncher rather than
     * started here.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }

        Intent intent = new Intent(this, Podcast_1604925756_0af008dd18_Episode.class);
        // CLEAR_TOP brings an episode activity that is already on the back stack to the front
        // rather than stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        Podcast_1604925756_0af008dd18_PlaylistManager.setCurrentPlaylist(playlist);

        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    /**
     * Used by download-and-play: the pending intent is handed to the cache service to start
     * playback of this track. Flags are 0, so a caller must pass a fresh request code, because
     * pending intents that differ only in extras would otherwise match an existing one.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int position, String title, int requestCode) {
        PendingIntent intent = PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, position, title), 0);
        return intent;
    }

    /**
     * Builds the PLAY request for AudioService with the track index, player type 2, the playlist
     * id when a playlist is given, the manager's action prefix and the title when it is non-empty.
     * It also carries a pending LOAD request for this activity's playlist file.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int position, String title) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604925756_0af008dd18_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }

        Intent loadIntent = Podcast_1604925756_0af008dd18_PlaylistManager.createLoadIntent(context, EXTERNAL_FILENAME);
        // Each load pending intent takes a new request code so that it does not match one created
        // for an earlier track.
        PendingIntent loadPending = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", loadPending);

        return intent;
    }

    /**
     * Builds share text from an item's fields. For title "Intro", artist "Ann", album "Talks" and
     * no date, the text is "Intro (Ann, Talks) ep1.mp3" for uri "ep1.mp3". That text is then
     * wrapped in the listening_to string. An item with no title uses its uri alone, and a null
     * item gives an empty argument.
     */
    private String describeTrack(AudioItem item) {
        String msg = "";
        if (item != null && item.title != null && item.title.length() > 0) {
            String title = item.title;
            boolean hasArtist = item.artist != null && item.artist.length() > 0;
            boolean hasAlbum = item.album != null && item.album.length() > 0;
            boolean hasYear = item.date != null && item.date.length() > 0;
            boolean hasInfo = hasArtist || hasAlbum || hasYear;
            if (hasInfo) {
                title += " (";
                if (hasArtist) {
                    title += item.artist;
                    if (hasAlbum) {
                        title += ", " + item.album;
                    }
                    if (hasYear) {
                        // The date string is parsed and then formatted for the locale with an
                        // abbreviated month; the parsed Date is used without a null check.
                        Date date = DateParser.parse(item.date);
                        title += ", " + DateUtils.formatDateTime(
                                this,
                                date.getTime(),
                                DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
                    }
                } else if (hasAlbum) {
                    title += item.album;
                    if (hasYear) {
                        Date date = DateParser.parse(item.date);
                        title += ", " + DateUtils.formatDateTime(
                                this,
                                date.getTime(),
                                DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
                    }

                } else if (hasYear) {
                    // With only a date there is no leading comma, so the parentheses contain the
                    // formatted date alone.
                    Date date = DateParser.parse(item.date);
                    title += DateUtils.formatDateTime(
                            this,
                            date.getTime(),
                            DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
                }
                title += ")";
            }
            if (title.length() > 0) {
                title += " ";
            }
            title += item.uri;
            msg = title;
        } else if (item != null && item.uri != null && item.uri.length() > 0) {
            msg = item.uri;
        }
        return getString(R.string.listening_to, msg);
    }

    /**
     * Handles the manager's replies. A successful load or expansion installs the new playlist, a
     * failed load triggers an expansion, and an expansion error stops the progress indicator and
     * shows a toast.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (EXTERNAL_LOADED_ACTION.equals(action)) {
                // Computed before the playlist field is replaced, because the comparison must be
                // made against the playlist the service was playing until now.
                boolean needsAutoplay = audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
                Playlist loadedPlaylist = Podcast_1604925756_0af008dd18_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    // A freshly loaded playlist always starts with repeat off and with the order
                    // from getPlaybackOrder.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The order matters: applyPlaylist carries the service's current index and
                    // state into the new object before the adapter draws it, and only then is the
                    // playlist saved back through the manager.
                    applyPlaylist(playlist);
                    refreshAdapter();
                    savePlaylist();
                    if (needsAutoplay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if (EXTERNAL_NOT_LOADED_ACTION.equals(action)) {
                // A load that produced nothing falls back to a full expansion, whose EXPANDED
                // broadcast comes back to this receiver.
                expandPlaylist();
            } else if (EXTERNAL_EXPANDED_ACTION.equals(action)) {
                boolean needsAutoplay = audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
                Playlist expandedPlaylist = Podcast_1604925756_0af008dd18_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Unlike the LOADED case there is no savePlaylist call here, because
                    // expandPlaylist already asked the manager to save after expanding.
                    applyPlaylist(playlist);
                    refreshAdapter();
                    if (needsAutoplay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                // The expansion is finished, so the spinning refresh action is collapsed whether
                // or not a playlist arrived.
                stopRefreshProgress();
            } else if (EXTERNAL_SAVED_ACTION.equals(action)) {
                // nothing to do
            } else if (EXTERNAL_ERROR_ACTION.equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant, and that exception is not caught here.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604925756_0af008dd18.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Hands a new playlist to the service while keeping the service's current track. If the
     * service plays a different playlist that does not match the current one, it returns without
     * touching the service. Otherwise the index is re-found: the service's index is kept when the
     * new list holds the same item there; failing that, the item is searched for, then its uri.
     * For example, with index 3 and the playing item now at 5, the current index becomes 5.
     */
    private void applyPlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist remotePlaylist = audioService.getPlaylist();
            if (remotePlaylist != null) {
                // Called before every comparison in this method; what it prepares is not visible
                // from this class.
                Playlist.prepare();
                if (!remotePlaylist.matches((Object) playlist)) {
                    if (!remotePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = remotePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            index = newPlaylist.indexOf(currentTrack);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentTrack.uri);
                            }
                        } else {
                            // No current item in the service gives -1, which isValidIndex rejects,
                            // so the new playlist's own index is kept.
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied into the playlist so that context menus
                // built from playlist.state match the player.
                newPlaylist.state = audioService.getState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * The intent carries only the file name; the playlist itself goes through the manager's static
     * setter, which must be called before startService.
     */
    private void savePlaylist() {
        Intent intent = new Intent(EXTERNAL_SAVE_ACTION, null, this, Podcast_1604925756_0af008dd18_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", EXTERNAL_FILENAME);
        Podcast_1604925756_0af008dd18_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * maxAge is passed on as MAX_AGE_MILLISECS. onCreate passes a day normally and 0 when it is
     * restoring the track info dialog, and onRestart passes a day.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(EXTERNAL_LOAD_ACTION, null, this, Podcast_1604925756_0af008dd18_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", EXTERNAL_FILENAME);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Keeps the list in step with the cache service: it redraws rows on status changes, reruns the
     * refresh when one of this activity's cache files finishes loading, and shows toasts for
     * deletions and errors.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (filename != null && filename.length() > 0 && playlist != null) {
                    playlist.indexOfUri(filename);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                // A deletion toast appears only when the deleted uri is one of this playlist's
                // tracks, so deletions triggered from other screens stay silent.
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (filename != null && filename.length() > 0 && playlist != null) {
                    if (playlist.indexOfUri(filename) != -1) {
                        Toast.makeText(
                                Podcast_1604925756_0af008dd18.this,
                                R.string.downloaded_file_deleted,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter ad = recyclerView.getAdapter();
                if (ad != null) {
                    ad.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                // no op
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                // Only the two cache files this activity uses trigger a refresh; loads of other
                // files are ignored.
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (filename != null) {
                    if (filename.equals("audio_cache.dat")
                            || filename.equals("Podcast_1604925756_0af008dd18_cache.dat")) {
                        refreshTask = new RefreshCacheTask();
                        if (refreshTask != null) {
                            refreshTask.execute();
                        }
                        RecyclerView.Adapter ad = recyclerView.getAdapter();
                        if (ad != null) {
                            ad.notifyDataSetChanged();
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                // Empty or missing error messages are not shown.
                if (message != null && message.length() > 0) {
                    Toast.makeText(
                            Podcast_1604925756_0af008dd18.this,
                            message,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Reflects playback events in this screen. It returns early unless the service is playing this
     * activity's playlist, so events from another playlist never touch this list or the seek bar.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingPlaylist()) {
                return;
            }

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                // A state change can affect any row's play or pause display, so the whole list is
                // redrawn.
                RecyclerView.Adapter ad = recyclerView.getAdapter();
                if (ad != null) {
                    ad.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A broadcast without a position extra moves the seek bar to 0.
                    int pos = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    String positionStr = FormatUtils.formatMilliseconds(pos);
                    if (currentTimeView == null) {
                        currentTimeView = (TextView) findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText(positionStr);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    // Playback errors replace the track title; through setTrackTitle they are also
                    // kept in statusText and survive rotation.
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Registered in onStart and unregistered in onStop for the ringtone service's two broadcasts.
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
     * Stores type and index first, because the dialog callbacks and onRequestPermissionsResult
     * read them later. There are three paths. If storage permission is missing and a rationale
     * should be shown, the user confirms first. If it is missing with no rationale, the request
     * goes out at once using the type as request code. If it is already granted, the sound is set
     * immediately and the pending values are cleared.
     */
    private void requestRingtonePermission(int type, int index) {
        pendingRequestCode = type;
        pendingTrackIndex = index;

        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        // The request code is the stored type, so
                                        // onRequestPermissionsResult can map codes 1, 2 and 3 back
                                        // to the ringtone type.
                                        ActivityCompat.requestPermissions(Podcast_1604925756_0af008dd18.this,
                                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                pendingRequestCode);
                                    }
                                    break;
                                    // The negative button and any other button both discard the
                                    // pending request.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default: {
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                    }
                                    break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        type);
            }
        } else {
            // Maps request type 1, 2 or 3 to the matching RingtoneManager constant; any other
            // value does nothing but still clears the pending request.
            switch (type) {
                case 1:
                    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Used when the app may not change system settings. The confirm dialog leads to the system
     * write-settings screen for this package, and the result comes back in onActivityResult, which
     * then continues with the storage permission step.
     */
    private void requestWriteSettingsPermission(int type, int index) {
        pendingRequestCode = type;
        pendingTrackIndex = index;

        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The settings screen is opened for this package specifically, so
                                // the user sees the toggle for this app only.
                                intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
                            }
                            break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default: {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                            break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * OK and Cancel share one listener, which tells them apart by the button value it receives;
     * dismissing the dialog goes to the separate cancel listener.
     */
    private void showConfirmDialog(
            String message,
            DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * Returning from the write-settings screen continues the ringtone flow only when the
     * permission is now granted and a request is still pending. A refusal clears the pending
     * values; granted with nothing pending does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WRITE_SETTINGS_REQUEST_CODE) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    requestRingtonePermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request codes 1 to 3 set the stored track as ringtone, notification sound or alarm sound
     * when the first result is a grant. An empty result array, as for an interrupted request, sets
     * nothing. The pending values are cleared on every path, including the default.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case RINGTONE_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
            }
            break;
            case NOTIFICATION_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
            }
            break;
            case ALARM_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
            }
            break;

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Checks in order: external storage mounted, playlist present, valid index, item not a live
     * stream, and telephony present when a ringtone is wanted. Each failure shows its own toast.
     * On success SetRingtoneService is started with the item, the playlist folder and the type.
     */
    private void setAsRingtone(int index, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra(
                                "com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM",
                                item);
                        intent.putExtra(
                                "com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER",
                                playlist.folder);
                        intent.putExtra(
                                "com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE",
                                type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(
                            this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();

                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to a display string for toasts. Callers in this class pass only
     * the ringtone, notification and alarm constants; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        int stringId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                stringId = R.string.ringtone;
            }
            break;
            case RingtoneManager.TYPE_NOTIFICATION: {
                stringId = R.string.notification_sound;
            }
            break;
            case RingtoneManager.TYPE_ALARM: {
                stringId = R.string.alarm_sound;
            }
            break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(stringId);
    }

    /**
     * The playlist index is set first, even when no item comes back. Playback needs both an
     * adapter item and a bound service. The play intent carries the index and, when the cache has
     * a stored offset of 0 or more, a SEEK_TO extra with that offset; for example 42000 is sent as
     * is, while -1 sends nothing.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = adapter.getItem(position);
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
            if (audioCacheService != null) {
                int cacheOffset = audioCacheService.getPosition(item.uri);
                if (cacheOffset >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", cacheOffset);
                }
            }
            // The service is started before binding so that it keeps playing after this activity
            // unbinds in onStop.
            startService(intent);
            trackTitleView = null;
            // A bind is made here only if none is established yet; the connection callback then
            // reconciles the playlist.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Also records the text in statusText so that onSaveInstanceState can keep it.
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
     * True only when the service exists and its playlist is this one by isSamePlaylist; guards
     * receivers and transport buttons.
     */
    private boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Reads the index stored by saveListState from the activity's private preferences, defaulting
     * to the top row.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int pos = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(pos);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible (-1), together with
     * the playlist's state name and current index. commit writes synchronously so the values are
     * on disk before the activity stops.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (pos == -1) {
                pos = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", pos);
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
     * Applies the mode to the service and to the playlist and persists its name under REPEAT_MODE
     * in a shared preferences file. A non-empty status is shown through the reused toast; null or
     * empty shows nothing.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String status) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (status != null && status.length() > 0) {
            if (status != null && status.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(status);
                    toast.show();
                }
            }
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE reports none,
     * which blocks setting a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        boolean hasTelephony = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return hasTelephony;
    }

    /**
     * Before API 23 there is no runtime check for writing settings, so the answer is true; from
     * API 23 on, Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() {
        boolean yes = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            yes = Settings.System.canWrite(this);
        }
        return yes;
    }

    /**
     * The first call creates the adapter with this activity as both listeners and the row layout;
     * later calls swap in the current playlist and, if bound, the cache. The scroll position is
     * then restored. Pending autoplay starts only when the service is stopped, or paused on
     * another playlist, so current playback is never interrupted. A service paused on this
     * playlist plays nothing, yet both autoplay flags are still cleared.
     */
    private void refreshAdapter() {
        if (recyclerView != null) {
            RecyclerView.Adapter ad = recyclerView.getAdapter();
            if (ad == null) {
                PlaylistAdapter2 adapter = new PlaylistAdapter2(
                        this,
                        this,
                        this,
                        playlist,
                        audioCacheService,
                        R.layout.podcast_list_row_podcast_1604925756_0af008dd18);
                recyclerView.setAdapter(adapter);
            } else {
                PlaylistAdapter2 adapter = (PlaylistAdapter2) ad;
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        adapter.setCache(audioCacheService);
                    }
                }
            }
            restoreScrollPosition();
            if (playlist != null && audioService != null) {
                if (autoPlayTrack >= 0) {
                    boolean serviceUsingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped()
                            || (audioService.isPaused()
                            && !serviceUsingPlaylist)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    boolean serviceUsingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped()
                            || (audioService.isPaused()
                            && !serviceUsingPlaylist)) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
        }
    }

    @Override
    protected void applyColors(int position, int offset) {
        // -1 is ignored, so listPosition keeps its last real value.
        if (position != -1) {
            listPosition = position;
        }
    }

    @Override
    protected boolean isHomeActivity() {
        return false;
    }

    @Override
    protected String getActivityType() {
        return "Podcast";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Podcast_1604925756_0af008dd18_activity_title);
    }

    @Override
    protected boolean isAdEnabled() {
        // Delegates to the shared static policy with the key "none".
        return adPolicy.isEnabled(this, "none");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void loadAds() {
        super.loadAds();
        // The banner goes into the contentAdLayout container of the audio_main layout.
        AdLoader.loadBanner(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public String[] getActivityClasses() {
        // Returns the class list from the activity_000_classes array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * The list is set up first so that later steps can attach an adapter. Saved state then
     * restores the track info dialog fields and flags. The playlist is either requested from the
     * manager or built locally, unless the manager is already busy. Last come volume routing, the
     * banner and the display rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604925756_0af008dd18_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // If we are coming back from an orientation change
        // we want to restore some fields.
        boolean showingTrackInfo = false;
        if (savedInstanceState != null) {
            // Both the local flag and the field take the saved value; the local is also set when a
            // fetch was in flight.
            showingTrackInfo = trackInfoShouldBeShown = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            // A saved pending item means a track info fetch was interrupted, which is treated as
            // the dialog still being shown.
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                showingTrackInfo = true;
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
            progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if ((intent != null) && (savedInstanceState == null)) {
            // Read only on a fresh start; after a rotation, savedInstanceState is non-null and the
            // extra is ignored.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // When the manager is not loading or expanding, this activity asks for the playlist
        // itself; otherwise it waits for the running job's broadcast.
        if (!Podcast_1604925756_0af008dd18_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Podcast_1604925756_0af008dd18_track_types,
                    R.array.Podcast_1604925756_0af008dd18_track_files);
            if (playlistExpandable) {
                // we will need to get the audioItems later
                needRefreshAction = true;

                // no call to adapter.notifyDataSetChanged is necessary because
                // loadPlaylist will result in onReceive being invoked
                loadPlaylist(!trackInfoShouldBeShown && !showingTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
            } else {
                // The local playlist uses the same id string and Episode activity class as
                // expandPlaylist, built directly from the four track resource arrays.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Podcast_1604925756_0af008dd18/podcast_playlist_182";
                Playlist.PlaylistExpander tracksBuilder = builder.addTracks(
                        this,
                        R.array.Podcast_1604925756_0af008dd18_track_files,
                        R.array.Podcast_1604925756_0af008dd18_track_titles,
                        R.array.Podcast_1604925756_0af008dd18_track_descriptions,
                        R.array.Podcast_1604925756_0af008dd18_track_types);
                tracksBuilder.source = Playlist.PlaylistSource.MANUAL;
                tracksBuilder.shuffleMode = getPlaybackOrder();
                tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
                tracksBuilder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604925756_0af008dd18_Episode";
                this.playlist = tracksBuilder.build();

                // The local branch draws the list at once; the expandable branch draws it from the
                // receiver when the manager replies.
                refreshAdapter();
            }
        } else {
            if (savedInstanceState == null) {
                // Only on a fresh start; after rotation both flags come from the saved state.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Podcast_1604925756_0af008dd18_track_types,
                        R.array.Podcast_1604925756_0af008dd18_track_files);
            }
            // Shows the refresh progress for an expansion already running in the manager, since
            // its EXPANDED broadcast will stop it.
            if (Podcast_1604925756_0af008dd18_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Cancels a track info task still running and drops the pending item and the service
     * reference; unbinding has already happened in onStop.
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

    @Override
    public void onPause() {
        super.onPause();

        // The scroll position and playback index are saved on every pause so that
        // restoreScrollPosition can return to the same row.
        saveListState();

        retainingConfig = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being retained for a configuration change; onPause clears the
        // flag again.
        retainingConfig = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Applies only to expandable playlists. After returning from the background, the manager's
     * stored status is read. An EXPANDED status leads to a new expansion and skips the load; a
     * SAVED status reloads the file if it is at most a day old.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();

            PlaylistStatus status = Podcast_1604925756_0af008dd18_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onStart() {
        super.onStart();

        // The preference is read on every start so a change made in PodcastPreferences applies on
        // return.
        playerType = PodcastPreferences.getPlayerType(this);
        // bind to the audio service if it isn't already
        if (!serviceBound && !serviceBinding) {
            // Set before bindService so that a second onStart before the callback cannot bind
            // again; the START action with player type 2 goes with the bind.
            serviceBinding = true;
            Intent serviceIntent =
                    new Intent(
                            "com.mivorio.dev468896.app500418.audio.action.START",
                            null,
                            this,
                            AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound && !cacheServiceStarting) {
            cacheServiceStarting = true;
            // The cache intent uses the application context and is started before binding, so the
            // service keeps running after onStop unbinds it.
            Intent serviceIntent =
                    new Intent(
                            "com.mivorio.dev468896.app500418.AudioCache.action.START",
                            null,
                            getApplicationContext(),
                            AudioCacheService.class);
            startService(serviceIntent);

            bindService(serviceIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheServiceBound) {
            if (audioCacheService != null) {
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604925756_0af008dd18_cache.dat");
            }
        }

        // Each receiver is created and registered only when its field is null; onStop unregisters
        // it and nulls the field, so every start registers exactly once.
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
        // The manager's load, save, expand and error broadcasts all go to one receiver, registered
        // last.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(EXTERNAL_LOADED_ACTION);
            filter.addAction(EXTERNAL_NOT_LOADED_ACTION);
            filter.addAction(EXTERNAL_SAVED_ACTION);
            filter.addAction(EXTERNAL_EXPANDED_ACTION);
            filter.addAction(EXTERNAL_ERROR_ACTION);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding it. The cache
     * refresh is then cancelled and both services are unbound, and all four receivers are
     * unregistered. Cached views are dropped, because the activity may come back with a new
     * layout, and the refresh progress is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Podcast_1604925756_0af008dd18_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // The adapter drops its cache before the service is released and unbound, so rows stop
        // asking a service that is going away.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }
        AudioCacheService.release(this, audioCacheService);
        // Only a bound connection is unbound; the starting flag is reset here too so the next
        // onStart starts and binds again.
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceStarting = false;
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
        // Dropped so progressUpdater and the POSITION_CHANGED handler skip the seek bar until it
        // is set again.
        seekBar = null;

        stopRefreshProgress();
    }

    // When the user clicks the back button...
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * If the refresh item exists, its action view is expanded now and progressRunning becomes
     * false. Otherwise the request is recorded in progressRunning, and onCreateOptionsMenu starts
     * the progress once the item exists. With no menu yet the flag becomes true; after the menu is
     * built it is false again.
     */
    private void startRefreshProgress() {
        boolean itemNeeAdd = false;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
        } else {
            itemNeeAdd = true;
        }
        progressRunning = itemNeeAdd;
    }

    /**
     * Collapses the action view if present and clears the pending request, so a later menu rebuild
     * does not restart it.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressRunning = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // When share is shown, it is pinned to the action bar with the share icon; otherwise it is
        // removed from the inflated menu.
        if (showShareMenu) {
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

        // Only expandable playlists keep a refresh item; otherwise the item is removed and the
        // reference cleared so that start and stop calls do nothing.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressRunning) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Calls the base class's createOptionsMenu with the same inflater and menu, and returns
        // its result.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // "Go to current track" is visible only when the service is playing this playlist and the
        // playlist has a current index.
        MenuItem currentTrackMenuItem = menu.findItem(R.id.goto_current_track);
        if (currentTrackMenuItem != null) {
            boolean enabled = false;
            if (playlist != null && audioService != null) {
                boolean serviceUsingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                if (serviceUsingPlaylist && currentTrack != -1) {
                    enabled = true;
                }
            }
            currentTrackMenuItem.setVisible(enabled);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Items that build an intent have it started at the end, which also marks them handled. Items
     * that set handled to false fall through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.preferences: {
                intent = new Intent(this, PodcastPreferences.class);
            }
            break;
            case R.id.refresh: {
                // The scroll position is saved before expanding so that refreshAdapter can restore
                // it once the EXPANDED broadcast arrives.
                saveListState();
                expandPlaylist();
                getEventName();
                getString(R.string.Podcast_1604925756_0af008dd18_activity_title);
                break;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                handled = false;
            }
            break;
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                handled = false;
            }
            break;
            case R.id.repeat_mode_off: {
                // The three repeat items act only with a playlist present; without one they are
                // passed to the base class.
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                    setRepeatMode(mode, null);
                } else {
                    handled = false;
                }
            }
            break;
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(mode, null);
                } else {
                    handled = false;
                }
            }
            break;
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(mode, null);
                } else {
                    handled = false;
                }
            }
            break;
            case R.id.stop: {
                if (audioService != null) {
                    // Stop is sent as a service intent to the service's own class, using the
                    // action string the service provides.
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            break;
            case R.id.share: {
                String text = "";

                // step 1: get displayed text
                if (audioService != null && audioService.isPrepared()) {
                    // With a prepared player the text comes from the service. For now-playing text
                    // "Ep 2" and uri "ep2.mp3" it becomes the listening_to string for "Ep 2"
                    // followed by " ep2.mp3". The placeholder no_track text is not used.
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        String audioUri = currentItem.uri;
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += audioUri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // Without a prepared player, the playlist's current item is described with
                    // describeTrack instead.
                    AudioItem currentItem = playlist.getCurrentItem();
                    text = describeTrack(currentItem);
                }

                // step 2: fall back to the activity title if no text could be determined
                if (text.length() == 0) {
                    String activityTitle = ActivityUtils.getActivityTitle(this, lastIndex);
                    text = getString(R.string.listening_to, activityTitle);
                }

                // step 3: create and start social intent
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(shareIntent);
            }
            break;
            case R.id.goto_current_track: {
                // Opens the episode screen for the track the service is playing from this
                // playlist, and toasts when there is none.
                boolean serviceUsingPlaylist = playlist != null && audioService != null
                        && playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist != null ? playlist.getCurrentIndex() : -1;
                if (serviceUsingPlaylist && currentTrack != -1) {
                    intent = new Intent(this, Podcast_1604925756_0af008dd18_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", currentTrack);
                    Podcast_1604925756_0af008dd18_PlaylistManager.setCurrentPlaylist(playlist);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    handled = true;
                }
            }
            break;

            default: {
                handled = false;
            }
            break;

        }
        if (intent != null) {
            startActivity(intent);
            handled = true;
        }

        // Unhandled items go to the base class, which can still consume them.
        return handled || super.onOptionsItemSelected(item);
    }

    // android.view.View.OnClickListener implementation
    @Override
    public void onClick(View v) {
        // Transport buttons act on the service when one is bound. Previous and next fall back to
        // moving the local cursor when the service is not playing this playlist.
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The local playlist is pushed first so the play request's index refers to
                    // this list; with no playlist the index sent is 0.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    getEventName();
                    getString(R.string.Podcast_1604925756_0af008dd18_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // With the service playing this playlist, the service moves the track; otherwise
                // only the local current index moves and the rows are redrawn.
                if (isPlayingPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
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
                if (isPlayingPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                switch (mode) {
                    case OFF: {
                        String status = getString(R.string.repeating_current_song);
                        mode = Playlist.RepeatMode.ONE_TRACK;
                        setRepeatMode(mode, status);
                    }
                    break;
                    case ONE_TRACK: {
                        String status = getString(R.string.repeating_all_songs);
                        mode = Playlist.RepeatMode.ALL_TRACKS;
                        setRepeatMode(mode, status);
                    }
                    break;
                    case ALL_TRACKS: {
                        String status = getString(R.string.repeat_is_off);
                        mode = Playlist.RepeatMode.OFF;
                        setRepeatMode(mode, status);
                    }
                    break;
                    default:
                        break;
                }
            } else if (id == R.id.indicator_shuffle) {
                if (getPlaybackOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                    String status = getString(R.string.audio_shuffle_is_on);
                } else {
                    Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                    String status = getString(R.string.audio_shuffle_is_off);
                }
            }
        }
    }

    private Playlist.ShuffleMode getPlaybackOrder() {
        Playlist.ShuffleMode order = Playlist.ShuffleMode.SEQUENTIAL;
        if (order == null) {
            if (playlist != null) {
                order = playlist.shuffleMode;
            } else if (audioService != null) {
                order = audioService.getShuffleMode();
            } else {
                order = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * The manager is first seeded with an empty playlist that carries the id, modes and Episode
     * activity class. The expand intent then carries the four resource array ids and the file
     * name, and asks the manager to save after expanding. The EXPANDED or ERROR broadcast returns
     * to PlaylistManagerReceiver.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(EXTERNAL_EXPAND_ACTION,
                null,
                getApplicationContext(),
                Podcast_1604925756_0af008dd18_PlaylistManager.class);

        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Podcast_1604925756_0af008dd18/podcast_playlist_182";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getPlaybackOrder();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604925756_0af008dd18_Episode";
        Podcast_1604925756_0af008dd18_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1604925756_0af008dd18_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1604925756_0af008dd18_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1604925756_0af008dd18_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1604925756_0af008dd18_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                EXTERNAL_FILENAME);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);

        startService(intent);

        startRefreshProgress();
    }

    // Builds the context menu for a track
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Builds the menu for one row, with the position stored as every entry's item id. A
        // remote, non-local item that is not cached gets download, cancel, stream, pause, stop and
        // rewind choices by cache status. Any other item gets play, pause, stop, rewind and
        // delete. Without a cache service only share is offered.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                boolean isActiveTrack;
                // The download branch needs a remote uri that is not a local file and not already
                // in the cache; everything else falls to the play branch.
                if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.uri)) {
                    if (showDownloadOptions) {
                        String audioUri = item.uri;
                        if (audioCacheService != null) {
                            CacheItem.CacheStatus status = audioCacheService.getStatus(audioUri);
                            // Download choices appear only when the track is not queued,
                            // downloading, downloaded or playing.
                            boolean canDownloadAndPlay = status != CacheItem.CacheStatus.QUEUED
                                    && status != CacheItem.CacheStatus.DOWNLOADING
                                    && status != CacheItem.CacheStatus.DOWNLOADED
                                    && status != CacheItem.CacheStatus.PLAYING;
                            if (canDownloadAndPlay) {
                                // A streaming track can still be downloaded, but download-and-play
                                // is withheld since it is already playing.
                                if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                    menu.add(AUDIO_DOWNLOAD_AND_PLAY, position, 0, R.string.audio_context_menu_download_and_play);
                                }
                                menu.add(AUDIO_DOWNLOAD, position, 0, R.string.audio_context_menu_download);
                            }
                        }
                    }
                    String audioUri = item.uri;
                    // Cancel is offered only while the status is DOWNLOADING.
                    boolean canCancelDownload = audioCacheService != null
                            && audioCacheService.getStatus(audioUri) == CacheItem.CacheStatus.DOWNLOADING;
                    if (canCancelDownload) {
                        menu.add(AUDIO_CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    String audioUri2 = item.uri;
                    boolean canStream = false;
                    if (audioCacheService != null) {
                        CacheItem.CacheStatus status = audioCacheService.getStatus(audioUri2);
                        canStream = status != CacheItem.CacheStatus.STREAMING
                                && status != CacheItem.CacheStatus.DOWNLOADING
                                && status != CacheItem.CacheStatus.DOWNLOADED
                                && status != CacheItem.CacheStatus.PLAYING;
                    }
                    if (canStream) {
                        menu.add(AUDIO_STREAM, position, 0, R.string.audio_context_menu_stream);
                    }
                    // The row is the active track only when the service plays this playlist and
                    // the row is its current index.
                    isActiveTrack = audioService != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);
                    if (isActiveTrack && audioService.isPlaying()) {
                        menu.add(AUDIO_PAUSE, position, 0, R.string.audio_context_menu_pause);
                    }
                    if (isActiveTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(AUDIO_STOP, position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(AUDIO_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        // For an inactive row, rewind is offered when the cache holds a resume
                        // offset above 0.
                        int offset = audioCacheService.getPosition(item.uri);
                        if (offset > 0) {
                            menu.add(AUDIO_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                } else {
                    isActiveTrack = audioService != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);

                    // The state comes from the playlist object, which applyPlaylist and the shared
                    // service instance keep in line with the player.
                    AudioService.PlaybackState state = playlist.state;
                    // Play is offered for any row except the active one while it is playing.
                    if (!isActiveTrack || state != AudioService.PlaybackState.Playing) {
                        menu.add(AUDIO_PLAY, position, 0, R.string.audio_context_menu_play);
                    }
                    if (isActiveTrack) {
                        if (state == AudioService.PlaybackState.Playing
                                || state == AudioService.PlaybackState.Preparing) {
                            menu.add(AUDIO_PAUSE, position, 0, R.string.audio_context_menu_pause);
                        }
                        // Stop appears for the active track in every state except Stopped; pause
                        // only while playing or preparing.
                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(AUDIO_STOP, position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(AUDIO_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        int offset = audioCacheService.getPosition(item.uri);
                        if (offset > 0) {
                            menu.add(AUDIO_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    // Delete is offered only for items already present in the cache.
                    if (item != null && audioCacheService.isCached(item.uri)) {
                        menu.add(AUDIO_DELETE, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareEnabled) {
                menu.add(AUDIO_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    // Context menu option is selected
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the row position set in onCreateItemContextMenu, and the group id picks
        // the action; -1 means the entry is not a row action and goes to the base class.
        int position = item.getItemId();
        if (position != -1) {
            int groupId = item.getGroupId();
            // Every other group runs its action in the switch; AUDIO_INFO instead starts the track
            // info dialog below.
            if (groupId != AUDIO_INFO) {
                Intent intent = null;
                switch (groupId) {
                    case AUDIO_SET_AS_RINGTONE: {
                        // The three ringtone actions need write-settings access first, then
                        // storage permission. While their enabled flags are false they do nothing,
                        // though the selection still counts as handled.
                        if (ringtoneEnabled) {
                            if (canWriteSettings()) {
                                requestRingtonePermission(RINGTONE_REQUEST_CODE, position);
                            } else {
                                requestWriteSettingsPermission(RINGTONE_REQUEST_CODE, position);
                            }
                        }
                    }
                    break;
                    case AUDIO_SET_AS_NOTIFICATION: {
                        if (notificationEnabled) {
                            if (canWriteSettings()) {
                                requestRingtonePermission(NOTIFICATION_REQUEST_CODE, position);
                            } else {
                                requestWriteSettingsPermission(NOTIFICATION_REQUEST_CODE, position);
                            }
                        }
                    }
                    break;
                    case AUDIO_SET_AS_ALARM: {
                        if (alarmEnabled) {
                            if (canWriteSettings()) {
                                requestRingtonePermission(ALARM_REQUEST_CODE, position);
                            } else {
                                requestWriteSettingsPermission(ALARM_REQUEST_CODE, position);
                            }
                        }
                    }
                    break;
                    case AUDIO_SHARE: {
                        if (shareEnabled) {
                            // The row's item is described with describeTrack and sent as plain
                            // text; a missing playlist or item shows an error toast instead.
                            if (playlist != null) {
                                AudioItem item1 = playlist.getItem(position);
                                if (item1 != null) {
                                    String text = describeTrack(item1);

                                    if (text.length() == 0) {
                                        String activityTitle = ActivityUtils.getActivityTitle(this, lastIndex);
                                        text = getString(R.string.listening_to, activityTitle);
                                    }

                                    // create intent
                                    intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_TEXT, text);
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
                    }
                    break;
                    case AUDIO_DOWNLOAD_AND_PLAY: {
                        if (playlist != null) {
                            AudioItem item1 = playlist.getItem(position);
                            // Only remote tracks that are not live streams can be downloaded and
                            // then played.
                            if (item1 != null && item1.isRemote() && !item1.type.isLiveStream()) {
                                // A fresh request code per download keeps each track's play
                                // pending intent separate.
                                int requestCode = RequestCodes.next();
                                PendingIntent pendingIntent = createPlayPendingIntent(this, playlist, position, item1.title, requestCode);
                                if (pendingIntent != null) {
                                    if (audioCacheService != null) {
                                        // With the service bound, the download is requested
                                        // directly with the pending intent; otherwise a DOWNLOAD
                                        // intent with AUTOPLAY and the pending intent starts the
                                        // service.
                                        audioCacheService.download(item1.uri, false, true, pendingIntent);
                                    } else {
                                        Intent serviceIntent = new Intent(
                                                "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                        serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                                        serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                        serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                                        startService(serviceIntent);
                                    }
                                    getEventName();
                                    getString(R.string.Podcast_1604925756_0af008dd18_activity_title);
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    break;
                    case AUDIO_DOWNLOAD: {
                        if (playlist != null) {
                            AudioItem item1 = playlist.getItem(position);
                            if (item1 != null && item1.isRemote() && !item1.type.isLiveStream()) {
                                if (audioCacheService != null) {
                                    // A plain download without autoplay, through the bound service
                                    // or through an intent when unbound.
                                    audioCacheService.download(item1.uri, false);
                                } else {
                                    Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                    startService(serviceIntent);
                                }
                            }
                        }
                    }
                    break;
                    case AUDIO_CANCEL_DOWNLOAD: {
                        if (playlist != null && audioCacheService != null) {
                            AudioItem item1 = playlist.getItem(position);
                            if (item1 != null) {
                                audioCacheService.cancelDownload(item1.uri);
                            }
                        }
                    }
                    break;
                    // Stream and play share one path; playTrack's bound service decides how the
                    // uri is played.
                    case AUDIO_STREAM:
                    case AUDIO_PLAY: {
                        playTrack(position);
                        getEventName();
                        getString(R.string.Podcast_1604925756_0af008dd18_activity_title);
                    }
                    break;
                    case AUDIO_PAUSE: {
                        // Pause and stop act only when the row is the current track of the
                        // playlist the service is playing.
                        if (audioService != null
                                && playlist != null
                                && playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position)) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                    case AUDIO_STOP: {
                        if (audioService != null
                                && playlist != null
                                && playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position)) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                    case AUDIO_REWIND: {
                        if (audioService != null && playlist != null) {
                            boolean rewound = false;
                            // For the playing row, the player seeks to 0 and the cached offset is
                            // reset. For any other row only the cached offset is reset, which
                            // needs the cache service. The list is redrawn only if something was
                            // rewound.
                            if (playlist.isSamePlaylist(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(position)) {
                                audioService.playerType = 2;
                                audioService.setAutoPlay(true);
                                audioService.seekTo(0);
                                if (audioCacheService != null) {
                                    audioCacheService.setPosition(playlist.getUri(position), 0);
                                }
                                rewound = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(position), 0);
                                rewound = true;
                            }
                            if (rewound) {
                                RecyclerView.Adapter ad = recyclerView.getAdapter();
                                if (ad != null) {
                                    ad.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                    case AUDIO_DELETE: {
                        if (playlist != null) {
                            AudioItem item1 = playlist.getItem(position);
                            if (item1 != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.delete(item1.uri);
                                } else {
                                    Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                                    startService(serviceIntent);
                                }
                            }
                        }
                    }
                    break;
                    default:
                        // Unknown groups go to the base class and return its result.
                        return super.onContextItemSelected(item);
                }
            } else if (playlist != null) {
                // The item is stored first because onPrepareDialog reads pendingItem to decide
                // what to fetch.
                AudioItem item1 = playlist.getItem(position);
                if (item1 != null) {
                    pendingItem = item1;
                    this.showDialog(DIALOG_PROGRESS);
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    // For AlertDialogs
    private static final int DIALOG_PROGRESS = 3;
    /**
     * Ids for the activity's managed dialogs: showDialog calls onCreateDialog once per id and
     * onPrepareDialog every time, and removeDialog discards the instance so that the next
     * showDialog builds it anew.
     */
    private static final int DIALOG_DESCRIPTION = 2;

    /**
     * Receives the outcome of a live-stream download and clears the pending task and item at once.
     * The dialog work is posted to the main thread: the progress dialog is removed, the info
     * fields are filled, and the description dialog is shown. An empty or null result leaves only
     * the title and blank stream details.
     */
    void prepareTrackInfo(final AudioItem item, final DownloadResult result) {
        pendingTask = null;
        pendingItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String info = "";
                    removeDialog(DIALOG_PROGRESS);
                    // A null result, or one equal to DownloadResult.empty(), is treated as no
                    // stream data.
                    if (result != null && result != DownloadResult.empty()) {
                        String lineSeparator = System.getProperty("line.separator");
                        trackInfoTitle = item.title;
                        // A song title is appended to the item title after two line separators, so
                        // it shows on its own line below.
                        if (result.getSongTitle().length() > 0) {
                            trackInfoTitle += lineSeparator + lineSeparator + result.getSongTitle();
                        }
                        // The info block lists, one per line, the online or offline status,
                        // current and unique listeners, peak, maximum and bitrate, each through
                        // its string resource.
                        info = (result.online != 0
                                ? getString(R.string.metadata_status_online)
                                : getString(R.string.metadata_status_offline))
                                + lineSeparator
                                + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)
                                + lineSeparator
                                + getString(R.string.metadata_peak_listeners, result.peakListeners)
                                + lineSeparator
                                + getString(R.string.metadata_max_listeners, result.maxListeners)
                                + lineSeparator
                                + getString(R.string.metadata_bitrate, result.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = info;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;

                    trackInfoScrollY = 0;
                    trackInfoShouldBeShown = true;
                    showDialog(DIALOG_DESCRIPTION);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * The track info fields are filled by the loaders, read by onPrepareDialog, saved in
     * onSaveInstanceState and restored in onCreate.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    boolean trackInfoShouldBeShown;
    /**
     * Declared volatile; written by TrackLoadListener.onDownloadError and read by isNewBadHtml.
     */
    volatile String lastBadHtml;

    /**
     * True for a non-null uri that differs from the last one recorded as bad. With "a.mp3"
     * recorded, "a.mp3" gives false and "b.mp3" gives true.
     */
    private boolean isNewBadHtml(String html) {
        boolean yes = html != null && !html.equals(lastBadHtml);
        return yes;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder;
        switch (id) {
            case DIALOG_DESCRIPTION: {
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView because onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll position.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                builder = new AlertDialog.Builder(this);
                dialog = builder
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing the dialog by OK or cancel clears the flag, so a later
                                // rotation does not bring it back.
                                trackInfoShouldBeShown = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                trackInfoShouldBeShown = false;
                            }
                        })
                        .create();
            }
            break;
            case DIALOG_PROGRESS: {
                // Indeterminate progress shown while track info loads; cancelling it stops the
                // running task.
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cleanup happens only if a task is still running; a task that has already
                        // finished has set pendingTask to null.
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_PROGRESS);
                        }
                    }
                });
                dialog = progressDialog;
            }
            break;

            default: {
                // Other ids are left to the base class.
                dialog = super.onCreateDialog(id);
            }
            break;
        }
        return dialog;
    }

    /**
     * trackInfoView is the inflated info layout, pendingItem is the item whose details are being
     * fetched, and pendingTask is the running fetch, which can be cancelled from the dialog or in
     * onDestroy.
     */
    View trackInfoView;
    AudioItem pendingItem;
    TrackInfoTask pendingTask;

    /**
     * Fills the description dialog from the stored fields, or starts the fetch when the progress
     * dialog is shown. Each section's heading, line and text are shown only when its value is
     * non-empty, and set to GONE otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_DESCRIPTION: {
                // Nothing is filled unless the dialog should be showing and its view exists.
                if (trackInfoShouldBeShown && trackInfoView != null) {
                    TextView titleText = trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // An empty or missing title shows the track_has_no_title string.
                        String title = trackInfoTitle != null && trackInfoTitle.length() > 0
                                ? trackInfoTitle
                                : getString(R.string.track_has_no_title);

                        titleText.setText(title);
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = trackInfoView.findViewById(R.id.artist_text);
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
                    TextView albumText = trackInfoView.findViewById(R.id.album_text);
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
                    TextView yearText = trackInfoView.findViewById(R.id.year_text);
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
                    TextView shoutcastText = trackInfoView.findViewById(R.id.shoutcast_text);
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
                    TextView description = trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (description != null) {
                            description.setText(trackInfoDescription);
                            description.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The stored scroll offset is posted so it is applied after the
                                // new text has been laid out; until then the scroll view has no
                                // content height to scroll within.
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
                        if (description != null) {
                            description.setVisibility(View.GONE);
                        }
                    }
                }
            }
            break;

            // Picks the fetch by item type. Live streams go to Downloader, unless their uri failed
            // before, in which case empty info is shown at once. Assets go to AssetInfoTask. Other
            // items go to MetadataLoadTask.
            case DIALOG_PROGRESS: {
                AudioItem preparingForItem = pendingItem;
                if (preparingForItem != null) {
                    if (preparingForItem.type.isLiveStream()) {
                        if (isNewBadHtml(preparingForItem.uri)) {
                            pendingItem = preparingForItem;
                            TrackLoadListener listener = new TrackLoadListener(this, preparingForItem);
                            Downloader downloader = new Downloader(listener);
                            pendingTask = downloader;
                            // The stream's uri is the only task argument; completion and errors
                            // return through TrackLoadListener.
                            downloader.execute(new String[]{preparingForItem.uri});
                        } else {
                            DownloadResult result = DownloadResult.empty();
                            // A uri recorded as bad is not fetched again; prepareTrackInfo shows
                            // the dialog with the title alone.
                            prepareTrackInfo(preparingForItem, result);
                        }
                    } else {
                        pendingItem = preparingForItem;
                        TrackInfoCallback callback = new TrackInfoCallback(this, preparingForItem);
                        if (preparingForItem.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(callback);
                            pendingTask = task;
                            try {
                                String asset = preparingForItem.uri;
                                String audioFolder = playlist != null ? playlist.folder : null;
                                // Assets are stored under the playlist folder when there is one,
                                // so folder "audio" and uri "ep1.mp3" open "audio/ep1.mp3".
                                if (audioFolder != null && !"".equals(audioFolder)) {
                                    asset = audioFolder + "/" + asset;
                                }
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(asset)});
                            } catch (IOException e) {
                                // If the asset cannot be opened, the task never runs: pending
                                // state is cleared and empty info is posted for display.
                                e.printStackTrace();
                                pendingTask = null;
                                pendingItem = null;
                                if (mainHandler != null) {
                                    mainHandler.post(new ApplyEmptyTrackInfoTask(this, preparingForItem));
                                }
                            }
                        } else {
                            MetadataLoadTask task = new MetadataLoadTask(callback);
                            pendingTask = task;
                            task.execute(new String[]{preparingForItem.uri});
                        }
                    }
                } else {
                    if (mainHandler != null) {
                        // With no pending item there is nothing to fetch, so the progress dialog
                        // is removed and an error toast is shown.
                        mainHandler.post(new ShowTrackInfoErrorTask(this));
                    }
                }
            }
            break;
        }
    }

    /**
     * Bridges Downloader callbacks to the activity for one stream item: success goes to
     * prepareTrackInfo, and some error codes record the uri so the stream is not fetched again.
     */
    final class TrackLoadListener implements Downloader.DownloadListener2
    {
        final AudioItem item;
        final Podcast_1604925756_0af008dd18 podcast;
        
        TrackLoadListener(final Podcast_1604925756_0af008dd18 podcast, final AudioItem item) {
            this.podcast = podcast;
            this.item = item;
        }
        
        @Override
        public final void onDownloadComplete(final DownloadResult downloadResult) {
            this.podcast.prepareTrackInfo(this.item, downloadResult);
        }
        
        @Override
        public final void onDownloadError(final String streamUri, final int errorCode) {
            // Only codes -3 and -1 keep the stream's URI in lastBadHtml; every other code is ignored.
            if (errorCode == Downloader.ERROR_BAD_HTML || errorCode == Downloader.ERROR_NOT_FETCHED) {
                this.podcast.lastBadHtml = streamUri;
            }
        }
    }

    /**
     * Bridges a metadata or asset task result to the dialog fields for one item. The item's own
     * title and description always win, and a null result leaves artist, album and year empty.
     */
    final class TrackInfoCallback implements MetadataListener
    {
        final AudioItem item;
        final Podcast_1604925756_0af008dd18 podcast;
        
        TrackInfoCallback(final Podcast_1604925756_0af008dd18 podcast, final AudioItem item) {
            this.podcast = podcast;
            this.item = item;
        }
        
        @Override
        public final void onMetadataLoaded(final TrackInfo trackInfo) {
            // All track-info fields are filled before the scroll offset is reset and showDialog(DIALOG_DESCRIPTION),
            // which run after them.
            this.podcast.removeDialog(DIALOG_PROGRESS);
            this.podcast.pendingItem = null;
            this.podcast.trackInfoTitle = this.item.title;
            if (trackInfo != null) {
                this.podcast.trackInfoArtist = trackInfo.artist;
                this.podcast.trackInfoAlbum = trackInfo.album;
                this.podcast.trackInfoYear = trackInfo.year;
            }
            else {
                final Podcast_1604925756_0af008dd18 podcast = this.podcast;
                final Podcast_1604925756_0af008dd18 podcast2 = this.podcast;
                final Podcast_1604925756_0af008dd18 podcast3 = this.podcast;
                final String s = "";
                podcast3.trackInfoYear = s;
                podcast2.trackInfoAlbum = s;
                podcast.trackInfoArtist = s;
            }
            this.podcast.trackInfoShoutcast = "";
            this.podcast.trackInfoDescription = this.item.description;
            this.podcast.trackInfoScrollY = 0;
            this.podcast.trackInfoShouldBeShown = true;
            // The finished task is dropped, as prepareTrackInfo does for a stream.
            this.podcast.pendingTask = null;
            this.podcast.showDialog(DIALOG_DESCRIPTION);
        }
    }

    /**
     * Posted when the progress dialog has no item to fetch: removes the dialog and shows
     * unable_to_get_track_info.
     */
    final class ShowTrackInfoErrorTask implements Runnable
    {
        final Podcast_1604925756_0af008dd18 podcast;
        
        ShowTrackInfoErrorTask(final Podcast_1604925756_0af008dd18 podcast) {
            this.podcast = podcast;
        }
        
        @Override
        public final void run() {
            this.podcast.removeDialog(DIALOG_PROGRESS);
            Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posted when an asset cannot be opened: shows the description dialog with the item's title
     * and description and empty metadata.
     */
    final class ApplyEmptyTrackInfoTask implements Runnable
    {
        final AudioItem item;
        final Podcast_1604925756_0af008dd18 podcast;
        
        ApplyEmptyTrackInfoTask(final Podcast_1604925756_0af008dd18 podcast, final AudioItem item) {
            this.podcast = podcast;
            this.item = item;
        }
        
        @Override
        public final void run() {
            this.podcast.removeDialog(DIALOG_PROGRESS);
            this.podcast.pendingItem = null;
            // Dropped first, as prepareTrackInfo does; the task never ran.
            this.podcast.pendingTask = null;
            this.podcast.trackInfoTitle = this.item.title;
            final Podcast_1604925756_0af008dd18 podcast = this.podcast;
            final Podcast_1604925756_0af008dd18 podcast2 = this.podcast;
            final Podcast_1604925756_0af008dd18 podcast3 = this.podcast;
            final String s = "";
            podcast3.trackInfoArtist = s;
            podcast2.trackInfoAlbum = s;
            podcast.trackInfoYear = s;
            this.podcast.trackInfoShoutcast = "";
            this.podcast.trackInfoDescription = this.item.description;
            this.podcast.trackInfoScrollY = 0;
            this.podcast.trackInfoShouldBeShown = true;
            this.podcast.showDialog(DIALOG_DESCRIPTION);
        }
    }

    /**
     * The dialog's live scroll position is captured only while it is showing; otherwise no offset
     * is saved and onCreate reads 0. Every key here must match the one onCreate reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingItem != null) {
            // Saved only when a fetch is in flight; onCreate treats its presence as the dialog
            // being shown.
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        // Keeps the last bad stream uri, so a rotation does not retry a stream already known to
        // fail.
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", trackInfoShouldBeShown);
        if (trackInfoShouldBeShown && trackInfoView != null) {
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
        // Kept so that a refresh started before rotation resumes spinning once the new menu
        // exists.
        outState.putBoolean("StartProgressWhenActionReady", progressRunning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    // Brings the cache state of every playlist item in line with the stored files and the player
    final class RefreshCacheTask extends AsyncTask<Void, Void, Boolean> {
        public RefreshCacheTask() {
        }

        /**
         * Walks every playlist item that the cache knows and brings its stored state in line with
         * the files on disk and, when the service is known, with the player. It returns true when
         * any item changed, so onPostExecute redraws the list.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            // Both services are read once into locals, so a change to the fields during the walk
            // does not switch services midway.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604925756_0af008dd18.this.audioService;
            boolean changed = false;
            if (playlist != null && cache != null) {
                boolean checkMounted = StorageUtils.isStorageAvailable();
                boolean downloadQueued = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    boolean serviceUsingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // Items are compared against the service's current item only when it plays
                    // this playlist; otherwise they are compared against AudioItem.empty().
                    AudioItem currentItem = serviceUsingPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    // Cancellation is checked before each item, so onStop's cancel ends the walk
                    // between items.
                    for (int index = 0; index < count && !isCancelled(); ++index) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            String source = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);
                            if (cache.contains(source)) {
                                CacheItem cacheItem = cache.getCacheItem(source);
                                // An item marked downloaded stays so only while storage is
                                // available and its file exists. If storage is unavailable, reset
                                // stays true and the flag is cleared.
                                boolean needsReset = cacheItem.downloaded;
                                if (needsReset) {
                                    boolean reset = true;
                                    if (checkMounted) {
                                        boolean mounted = false;
                                        if (cache != null
                                                && cacheItem.fileName != null
                                                && cacheItem.fileName.length() > 0) {
                                            File cachedFile = new File(cache.getFilePath(cacheItem.fileName));
                                            if (cachedFile.exists()) {
                                                mounted = true;
                                            }
                                        }
                                        reset = !mounted;
                                    }
                                    if (reset) {
                                        cache.setDownloaded(source, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean keepAsDownloaded = false;
                                    if (checkMounted) {
                                        if (cache != null
                                                && cacheItem.fileName != null
                                                && cacheItem.fileName.length() > 0) {
                                            File cachedFile = new File(cache.getFilePath(cacheItem.fileName));
                                            if (cachedFile.exists()) {
                                                keepAsDownloaded = true;
                                            }
                                        }
                                    }
                                    if (keepAsDownloaded) {
                                        cache.setDownloaded(source, true);
                                    } else {
                                        cache.setStatus(source, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheStatus status = cacheItem.status;
                                // Queued downloads are restarted when
                                // StorageUtils.isStreamAllowed() holds, limited to remote tracks
                                // that are not live streams.
                                if (downloadQueued && status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING
                                        || status == CacheItem.CacheStatus.STREAMING)
                                        && (!serviceUsingPlaylist || !isCurrentItem)) {
                                    cache.setStatus(source, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current item's status follows the player: streaming or playing
                            // while it plays, paused while paused, unchanged otherwise.
                            if (serviceUsingPlaylist && isCurrentItem) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cache.setStatus(source, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        cache.setStatus(source, CacheItem.CacheStatus.PLAYING);
                                    }
                                    changed = true;
                                } else if (audioService.isPaused()) {
                                    cache.setStatus(source, CacheItem.CacheStatus.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the audio service, only the file-based checks run; playing and
                    // streaming statuses are left as they are.
                    int count = playlist.size();
                    for (int index = 0; index < count && !isCancelled(); ++index) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            String source = item.uri;
                            if (cache.contains(source)) {
                                CacheItem cacheItem = cache.getCacheItem(source);
                                boolean needsReset = cacheItem.downloaded;
                                if (needsReset) {
                                    boolean reset = true;
                                    if (checkMounted) {
                                        boolean mounted = false;
                                        if (cache != null
                                                && cacheItem.fileName != null
                                                && cacheItem.fileName.length() > 0) {
                                            File cachedFile = new File(cache.getFilePath(cacheItem.fileName));
                                            if (cachedFile.exists()) {
                                                mounted = true;
                                            }
                                        }
                                        reset = !mounted;
                                    }
                                    if (reset) {
                                        cache.setDownloaded(source, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean keepAsDownloaded = false;
                                    if (checkMounted) {
                                        if (cache != null
                                                && cacheItem.fileName != null
                                                && cacheItem.fileName.length() > 0) {
                                            File cachedFile = new File(cache.getFilePath(cacheItem.fileName));
                                            if (cachedFile.exists()) {
                                                keepAsDownloaded = true;
                                            }
                                        }
                                    }
                                    if (keepAsDownloaded) {
                                        cache.setDownloaded(source, true);
                                    } else {
                                        cache.setStatus(source, CacheItem.CacheStatus.NONE);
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
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Boolean changed) {
            // A cancelled task or an unchanged cache leaves the list alone.
            if (!isCancelled() && changed) {
                if (recyclerView != null) {
                    RecyclerView.Adapter ad = recyclerView.getAdapter();
                    if (ad != null) {
                        ad.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
