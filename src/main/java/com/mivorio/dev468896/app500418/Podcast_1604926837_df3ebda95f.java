/*
 * Shows a podcast's episode list in a RecyclerView and drives playback and downloads for it
 * through two bound services: AudioService plays tracks and AudioCacheService tracks downloaded
 * files, per-item status and saved positions. The playlist comes from a playlist-manager service,
 * which the activity asks to load a saved file or to expand the track resources. The manager hands
 * the result over through its static current-playlist slot and a local broadcast, which installs
 * it, syncs it into the audio service and binds it to the adapter. onStart binds both services and
 * registers four local broadcast receivers; onStop saves the playlist and undoes all of that, so
 * every service call is guarded against null. CacheSyncTask reconciles each item's cache entry
 * with the storage and with the player's live state. Context-menu items carry the action as their
 * group id and the track index as their item id, and onContextItemSelected decodes both.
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
 * The adapter calls back into this activity for row clicks (onItemClick) and row long-presses
 * (onCreateItemContextMenu), and the transport buttons route to onClick.
 */
public class Podcast_1604926837_df3ebda95f extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {

    /**
     * Loaded with mergeAndDelete, while CACHE_FILENAME is loaded with setCurrentFile. The LOADED
     * broadcast handler matches both names, so a rename here must still match what that handler
     * expects.
     */
    private static final String AUDIO_CACHE_FILENAME = "audio_cache.dat";
    /**
     * The one file name used for load, save, expand and the loader PendingIntent built in
     * createPlayIntent; if these drifted apart, a saved playlist would not be found on the next
     * load.
     */
    private static final String PLAYLIST_FILENAME = "Podcast_1604926837_df3ebda95f_playlist.json";
    /**
     * Made the cache service's current file each time the cache connects, and again in onStart
     * while the binding is still held.
     */
    private static final String CACHE_FILENAME = "Podcast_1604926837_df3ebda95f_cache.dat";
    /**
     * Given as the expander id both when expandPlaylist builds the empty list for the manager and
     * when onCreate builds the list straight from resources.
     */
    private static final String PLAYLIST_EXPANSION_DIRECTORY = "Podcast_1604926837_df3ebda95f/podcast_playlist_208";
    /**
     * The fully qualified name of the episode screen, handed to the expander as a string; it has
     * to keep naming the same class that onItemClick opens.
     */
    private static final String PLAYLIST_ITEM_CLASS = "com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f_Episode";
    /**
     * Joined with "audio.action.PLAY" in createPlayIntent to form the action of the
     * PendingIntent-based play request.
     */
    private static final String PLAY_ACTION_PREFIX = "com.mivorio.dev468896.app500418.";

    /**
     * Static, so it is shared by every instance; it is only read here, where it decides whether
     * the download entries are added to a row's context menu.
     */
    private static boolean allowCacheDownload = true;

    /**
     * Receives the transport_actions value from applyColors, unless that value is -1.
     */
    private int audioBound;
    /**
     * Stays -1 in this class. It is only passed to ActivityUtils.getActivityTitle for the share
     * fallback text.
     */
    int selectedIndex = -1;
    /**
     * Holds the context-menu group (1 ringtone, 2 notification, 3 alarm) while a permission round
     * trip is running; it doubles as the permission request code. It is reset to -1 once the
     * request is settled.
     */
    private int pendingPermissionGroup = -1;
    /**
     * The track index the pending permission request is for; it is reset to -1 together with
     * pendingPermissionGroup.
     */
    private int pendingPermissionItem = -1;

    /**
     * Registered in onStart only while null and unregistered and nulled in onStop, so it is never
     * registered twice.
     */
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * These four flags gate context-menu groups 1, 2, 3 and 4 in onContextItemSelected;
     * shareEnabled also decides whether the share entry is added to a row's menu.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Decides in onCreateOptionsMenu whether the share action is pinned to the action bar or
     * removed from the menu.
     */
    private boolean showShareAction = true;

    /**
     * True when the track resources can be expanded by the playlist manager; it is kept in the
     * instance state, and it decides whether onStop saves the playlist and onRestart reloads it.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh item in the options menu; when false, onCreateOptionsMenu removes it.
     */
    private boolean needRefreshAction;
    /**
     * Records a request to show the refresh spinner that came before the menu item existed;
     * onCreateOptionsMenu replays it.
     */
    private boolean startProgressWhenReady;
    /**
     * True while the track-info dialog (id 2) is up; its OK and cancel handlers clear it, and it
     * is saved across recreation.
     */
    boolean showingTrackInfo;

    /**
     * Ask to start track 0 once both the service and the playlist exist; autoPlayTrack takes
     * precedence over it.
     */
    private boolean autoPlayPending;
    /**
     * The track index from the launching intent's "AutoPlayTrack" extra, or -1. audioConnection or
     * setupAdapter consumes it, whichever first sees both a playlist and a service, and resets it
     * to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Looked up lazily in setStatusText; startPlayback and onStop null it so the next use finds
     * the view again.
     */
    private TextView trackTitleView;
    private SeekBar seekBar;

    /**
     * The last error text from the audio service; it is saved under "StatusText" and put back on
     * the title view in onCreate.
     */
    private String statusText;

    /**
     * Static helper asked by isAdEnabled whether ads are on for this screen.
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();

    /**
     * The track-info dialog's contents: filled by showTrackInfo, read by onPrepareDialog for
     * dialog 2, and saved and restored with the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched for the progress dialog (id 3); it is saved as
     * "GettingTrackInfo" so the fetch restarts after recreation.
     */
    AudioItem pendingItem;
    /**
     * Scroll offset of the info dialog; it is saved only while the dialog shows and is reapplied
     * after the description is laid out.
     */
    int trackInfoScrollY;

    /**
     * The running info lookup (downloader, asset or metadata task); it is cancelled when the
     * progress dialog is cancelled and in onDestroy.
     */
    TrackInfoTask infoTask;
    /**
     * A uri compared by isNewBadHtml: a live-stream info lookup for a uri equal to it skips the
     * download and shows empty stream data. It is saved under the key "LastBad7Html".
     */
    volatile String lastBadHtml;

    /**
     * The list on show. It is replaced by the manager's broadcasts, and by the service's own
     * instance when that one is the same playlist.
     */
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheSnapshot cacheSnapshot;

    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so quick messages replace each other instead of queueing.
     */
    private Toast toast = null;

    private int buttonsView = -536870913;
    private int defaultSeekValue = -536870913;
    /**
     * True from audioConnection's connect until onStop unbinds or the service disconnects.
     * Together with audioBinding it keeps onStart and startPlayback from binding twice.
     */
    private boolean audioBound2 = false;
    /**
     * Flipped by blinkTask each time it runs, so the time view alternates between shown and
     * hidden.
     */
    private boolean blinkState = false;
    /**
     * Screen rotation read in onCreate from the default display.
     */
    private int displayRotation = -1;

    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;

    /**
     * Set on connect and nulled in onStop after the unbind; every call on it is guarded against
     * null.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    /**
     * Set when onStart has issued the start and bind but the connection may not have arrived yet,
     * so a second onStart does not repeat them; onStop resets it with cacheBound.
     */
    private boolean cacheStarted;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retainedInstance;
    /**
     * Set when a bind to the audio service has been issued and cleared only in onStop, so a bind
     * in flight is not issued again.
     */
    private boolean audioBinding;

    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and null again whenever
     * needRefreshAction drops it.
     */
    private MenuItem refreshMenuItem;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    private TextView currentTimeView;
    private View trackInfoView;

    /**
     * Only the latest sync task is kept: each start overwrites the field, and onStop cancels
     * whichever one it holds.
     */
    private Podcast_1604926837_df3ebda95f.CacheSyncTask cacheRefreshTask;

    /**
     * The LocalBroadcastManager used for all four receivers, so they only get broadcasts sent
     * inside this app's process.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Created with the activity on the main thread, so the runnables posted to it by showTrackInfo
     * and onPrepareDialog touch the views on that thread.
     */
    private final Handler handler = new Handler();

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The service instance is taken out of the binder's reference field; the cast assumes
            // AudioCacheService returns a WeakBinder from onBind.
            WeakBinder b = (WeakBinder) binder;
            audioCacheService = (AudioCacheService) b.reference.get();
            cacheBound = true;

            // Done on every connect, and again in onStart while the binding is held, so both file
            // names are handled the same way however the service is reached.
            audioCacheService.mergeAndDelete(AUDIO_CACHE_FILENAME);
            audioCacheService.setCurrentFile(CACHE_FILENAME);

            // When the player already holds this same playlist, auto play is turned back on there.
            if (audioService != null && playlist != null) {
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    audioService.setAutoPlay(true);
                }
            }

            // The adapter may not exist yet when the playlist is still loading; setupAdapter then
            // passes audioCacheService in when it creates the adapter.
            PlaylistAdapter2 pa = (PlaylistAdapter2) recyclerView.getAdapter();
            if (pa != null) pa.setCache(audioCacheService);

            // The sync needs both the playlist and the cache, and the cache has only now become
            // available.
            cacheRefreshTask = new CacheSyncTask();
            if (cacheRefreshTask != null) {
                cacheRefreshTask.execute();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            cacheSnapshot = null;
            // Removes the cache from the adapter so the rows stop asking a service that has gone.
            PlaylistAdapter2 pa = (PlaylistAdapter2) recyclerView.getAdapter();
            if (pa != null) pa.setCache((CacheSnapshot) null);
        }
    };

    private ServiceConnection audioConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            WeakBinder b = (WeakBinder)binder;
            audioService = (AudioService)b.reference.get();
            audioBound2 = true;

            // Three cases. If the service holds a non-empty list that is the same playlist, this
            // screen adopts the service's instance, so the current index and state match the
            // player. If it holds a different non-empty list, that list is left playing. If it has
            // no list or an empty one, it is given ours.
            if (playlist != null && audioService != null) {
                Playlist pl = audioService.getPlaylist();
                if (pl != null && pl.size() != 0) {
                    if (playlist.isSamePlaylist(pl)) {
                        // Example: the service is on track 4 of the same 12-item feed; playlist
                        // becomes that instance and the adapter is rebound, so row 4 shows as
                        // current.
                        playlist = pl;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);

                        PlaylistAdapter2 pa = (PlaylistAdapter2)recyclerView.getAdapter();
                        if (pa != null) pa.setPlaylist(pl);
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }

                // Item statuses depend on what the player is doing, so a new sync is run once the
                // service is known.
                cacheRefreshTask = new CacheSyncTask();
                if (cacheRefreshTask != null) {
                    cacheRefreshTask.execute();
                }

                // A pending auto play is consumed here when the service connects after the
                // playlist is ready; both markers are reset so setupAdapter does not start
                // playback a second time.
                if (autoPlayTrack >= 0) {
                    startPlayback(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    startPlayback(0);
                    autoPlayPending = false;
                }
            }

            // Redraws the options menu, because the visibility of goto_current_track depends on
            // the service.
            supportInvalidateOptionsMenu();
        }

        public void onServiceDisconnected(ComponentName className) {
            audioBound2 = false;
        }
    };

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before playlist is replaced: true when the service is idle with no
                // list, or holds the same playlist as the old one. After the replacement the new
                // list is pushed to the player only in that case.
                boolean playing_currently = (audioService != null) && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeat_mode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffle_mode = getShuffleMode();
                // The manager passes the list through its static current-playlist slot, not
                // through the intent; null means there is nothing to install, and the screen stays
                // as it is.
                Playlist pl = Podcast_1604926837_df3ebda95f_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    playlist = pl;
                    playlist.repeatMode = repeat_mode;
                    playlist.shuffleMode = shuffle_mode;
                    // Order matters: the service playlist is synced first so it keeps its track,
                    // then the adapter shows the list, and then the list is written back to
                    // PLAYLIST_FILENAME.
                    syncServicePlaylist(playlist);
                    setupAdapter();
                    savePlaylistFile();
                    if (playing_currently) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved list could be loaded, so one is built from the track resources; that
                // also starts the refresh spinner.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playing_currently = (audioService != null) && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeat_mode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffle_mode = getShuffleMode();
                Playlist pl = Podcast_1604926837_df3ebda95f_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    playlist = pl;
                    playlist.repeatMode = repeat_mode;
                    playlist.shuffleMode = shuffle_mode;
                    syncServicePlaylist(playlist);
                    setupAdapter();
                    if (playing_currently) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }
                // Outside the null check, so the spinner stops even when expansion produced no
                // playlist.
                stopRefreshIndicator();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // Enum.valueOf throws IllegalArgumentException for a status name this enum
                    // does not define.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshIndicator();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604926837_df3ebda95f.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // Any status change of any cached item redraws all rows, since the broadcast is
                // not tied to a row here.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String audio_filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (audio_filename != null && audio_filename.length() > 0) {
                    if (playlist != null) {
                        playlist.indexOfUri(audio_filename);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                // The toast appears only when the deleted uri is in this playlist, so deletions
                // made for other lists stay silent here.
                final String audio_filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (audio_filename != null && audio_filename.length() > 0) {
                    if (playlist != null) {
                        final int ix = playlist.indexOfUri(audio_filename);
                        if (ix != -1) {
                            Toast.makeText(Podcast_1604926837_df3ebda95f.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Only this screen's two cache files cause a resync; LOADED broadcasts for other
                // file names are ignored.
                if (filename != null && (filename.equals(AUDIO_CACHE_FILENAME) || filename.equals(CACHE_FILENAME))) {
                    // The rows are redrawn at once with what the cache now holds, and the sync
                    // redraws them again if it corrects anything.
                    cacheRefreshTask = new CacheSyncTask();
                    if (cacheRefreshTask != null) {
                        cacheRefreshTask.execute();
                    }

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                // Shown only when the service supplied a non-empty message.
                final String error_message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (error_message != null && error_message.length() > 0) {
                    Toast.makeText(Podcast_1604926837_df3ebda95f.this, error_message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every action is dropped while the player works on another playlist, so its progress
            // and errors do not show on this screen.
            if (!isPlayingThisPlaylist()) return;

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                // Playback state changes alter row icons, so every row is redrawn.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                SeekBar ap = seekBar;
                if (ap != null) {
                    // SEEK_POSITION is in milliseconds and feeds the seek bar and the time label
                    // alike; a missing extra counts as 0.
                    int seek_pos = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    ap.setProgress(seek_pos);
                    if (currentTimeView == null) {
                        currentTimeView = (TextView)findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        String text = FormatUtils.formatMilliseconds(seek_pos);
                        currentTimeView.setText(text);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // Routed through setStatusText so the message is also kept for the saved instance
                // state.
                String error_message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (error_message != null) {
                    setStatusText (error_message);
                }
            }
        }
    }

    /**
     * Stores the text first so onSaveInstanceState can persist it even when the title view is not
     * found, then shows it on the track_title view.
     */
    private void setStatusText (String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            String display_text = statusText;
            trackTitleView.setText(display_text);
        }
    }

    /**
     * Registered in onStart for the ringtone service's result and error actions, and unregistered
     * in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    // Brings the cached state of every playlist item in line with the storage and the player.
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Runs off the main thread and returns true when it changed any cache entry, so
         * onPostExecute redraws the list only then. The cache and service are read into locals
         * once so the loop keeps one pair.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            Playlist pl = playlist;
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604926837_df3ebda95f.this.audioService;
            boolean rc = false;
            if (pl != null && cache != null) {
                // Both storage checks are read once per run, not per item.
                boolean folderMounted = StorageUtils.isStorageAvailable();
                boolean resumeDownloads = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    // When the player works on another playlist, a placeholder item stands in for
                    // the playing item, and each item is compared with that.
                    boolean playingCurrently = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem item_playing = playingCurrently ? audioService.getCurrentItem() : AudioItem.empty();
                    int n = playlist.size();
                    // The cancel check per item lets onStop end a long pass early.
                    for (int i = 0; i < n && !isCancelled(); ++i) {
                        AudioItem ai = playlist.getItem(i);
                        if (ai != null) {
                            String download_filename = ai.uri;
                            boolean playingThisItem = ai.isSameAs(item_playing);
                            if (cache.contains(download_filename)) {
                                CacheItem item = cache.getCacheItem(download_filename);
                                // A downloaded item whose file is gone, or whose storage is not
                                // mounted, loses its downloaded flag. Example: the card is
                                // unmounted, so folderMounted is false, the flag is cleared and rc
                                // becomes true.
                                if (item.downloaded) {
                                    boolean playable = folderMounted && isCachedFilePresent(cache, item.fileName);
                                    if (!playable) {
                                        cache.setDownloaded(download_filename, false);
                                        rc = true;
                                    }
                                } else {
                                    // An entry that reports status DOWNLOADED without the flag is
                                    // settled both ways: the flag is set when the file exists,
                                    // otherwise the status falls back to NONE.
                                    if (item.status == CacheItem.CacheStatus.DOWNLOADED) {
                                        boolean playable = folderMounted && isCachedFilePresent(cache, item.fileName);
                                        if (playable) {
                                            cache.setDownloaded(download_filename, true);
                                        } else {
                                            cache.setStatus(download_filename, CacheItem.CacheStatus.NONE);
                                        }
                                        rc = true;
                                    }
                                }

                                CacheItem.CacheStatus t = item.status;
                                // A queued download is restarted only when StorageUtils allows
                                // streaming and the item is remote and not a live stream.
                                if (resumeDownloads && t == CacheItem.CacheStatus.QUEUED) {
                                    if (ai.isRemote() && !ai.type.isLiveStream()) {
                                        cache.download(ai.uri, false);
                                    }
                                } else if (t == CacheItem.CacheStatus.PLAYING || t == CacheItem.CacheStatus.STREAMING) {
                                    if (!playingCurrently || !playingThisItem) {
                                        cache.setStatus(download_filename, CacheItem.CacheStatus.STOPPED);
                                        rc = true;
                                    }
                                }
                            }

                            // The player's current item takes its status from the live service:
                            // STREAMING or PLAYING while playing, PAUSED when paused. Any other
                            // state leaves the status as the checks above set it.
                            if (playingCurrently && playingThisItem) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cache.setStatus(download_filename, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        cache.setStatus(download_filename, CacheItem.CacheStatus.PLAYING);
                                    }
                                    rc = true;
                                } else if (audioService.isPaused()) {
                                    cache.setStatus(download_filename, CacheItem.CacheStatus.PAUSED);
                                    rc = true;
                                }
                            }
                        }
                    }
                } else {
                    int n = playlist.size();
                    for (int i = 0; i < n && !isCancelled(); ++i) {
                        AudioItem ai = playlist.getItem(i);
                        if (ai != null) {
                            String download_filename = ai.uri;
                            if (cache.contains(download_filename)) {
                                CacheItem item = cache.getCacheItem(download_filename);
                                if (item.downloaded) {
                                    boolean playable = folderMounted && isCachedFilePresent(cache, item.fileName);
                                    if (playable) {
                                        // A downloaded item whose file is still there is skipped,
                                        // so it does not mark the pass as changed.
                                        continue;
                                    }
                                    cache.setDownloaded(download_filename, false);
                                } else {
                                    // Items that are neither flagged nor marked DOWNLOADED need no
                                    // file check.
                                    if (item.status != CacheItem.CacheStatus.DOWNLOADED) continue;
                                    boolean playable = folderMounted && isCachedFilePresent(cache, item.fileName);
                                    if (playable) {
                                        cache.setDownloaded(download_filename, true);
                                    } else {
                                        cache.setStatus(download_filename, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                rc = true;
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService service = cache;
            }
            return rc;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread; a cancelled task or a pass with no change leaves the list
            // as it is.
            if (!isCancelled()) {
                if (result) {
                    final RecyclerView rv = recyclerView;
                    if (rv != null) {
                        RecyclerView.Adapter adapter = rv.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Each run flips currentTimeView between visible and hidden using blinkState; runs before the
     * view exists do nothing.
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        public void run() {
            final TextView ct = currentTimeView;
            if (ct != null) {
                int state = blinkState ? View.VISIBLE : View.INVISIBLE;
                ct.setVisibility(state);
                blinkState = !blinkState;
            }
        }
    });

    /**
     * Polls the service's position in milliseconds. A position of -1 is still handed to the seek
     * bar but the label shows "0:00". It reposts itself every 1000 ms only while the service is
     * playing, so it stops once playback pauses or stops.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (audioService != null) {
                SeekBar ap = seekBar;
                if (ap != null) {
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        ap.setProgress(pos);
                        if (currentTimeView == null) {
                            currentTimeView = (TextView)findViewById(R.id.time_current);
                        }
                        if (currentTimeView != null) {
                            String text = FormatUtils.formatMilliseconds(pos);
                            currentTimeView.setText(text);
                        }
                    } else {
                        ap.setProgress(pos);
                        if (currentTimeView == null) {
                            currentTimeView = (TextView)findViewById(R.id.time_current);
                        }
                        if (currentTimeView != null) {
                            currentTimeView.setText("0:00");
                        }
                    }

                    if (audioService.isPlaying()) {
                        ap.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Before onCreateOptionsMenu has found the refresh item, the request is stored in
     * startProgressWhenReady, and that method calls this again once the item exists.
     */
    private void startRefreshIndicator() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void stopRefreshIndicator() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        // Always cleared, so a later menu creation does not bring back a spinner that was already
        // stopped.
        startProgressWhenReady = false;
    }

    /**
     * Creates the shared Toast once and then only swaps its text, so a new message replaces the
     * one on screen.
     */
    private void showToast(String message)
    {
        if (toast == null) {
            toast = Toast.makeText (this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(message);
            toast.show();
        }
    }

    /**
     * The playlist goes to the manager through its static slot before the SAVE request starts, and
     * the service writes it under PLAYLIST_FILENAME. The receiver takes no action on
     * PLAYLIST_SAVED.
     */
    private void savePlaylistFile() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.PlaylistManager.action.SAVE", null, this, Podcast_1604926837_df3ebda95f_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Podcast_1604926837_df3ebda95f_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Supplies the shuffle mode stamped onto lists that are built or loaded here, and it is read
     * by the shuffle indicator.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffle_mode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffle_mode == null) {
            if (playlist != null) {
                shuffle_mode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffle_mode = audioService.getShuffleMode();
            } else {
                shuffle_mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffle_mode;
    }

    /**
     * Gives "podcast_event": "Podcast" lowercased plus "_event".
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Wraps the play intent in a service PendingIntent. With flags 0, an existing PendingIntent
     * with the same request code and an equal intent is handed back unchanged, so callers pass a
     * fresh code from RequestCodes.next().
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int track_index, String item_title, int request_code) {
        Intent intent = createPlayIntent(context, playlist, track_index, item_title);
        PendingIntent result = PendingIntent.getService(context, request_code, intent, 0);
        return result;
    }

    /**
     * Builds an explicit AudioService play request carrying the track index, player type 2, the
     * playlist id, the manager's action prefix and, when given, the item title. It also nests a
     * PendingIntent for the manager's load request on PLAYLIST_FILENAME.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int track_index, String item_title) {
        Intent play_intent = new Intent(PLAY_ACTION_PREFIX + "audio.action.PLAY", null, context, AudioService.class);
        play_intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", track_index);
        play_intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

        if (playlist != null) {
            play_intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        play_intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604926837_df3ebda95f_PlaylistManager.getActionPrefix());

        // The title extra is left out for a null or empty title.
        if (item_title != null && !item_title.isEmpty()) {
            play_intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", item_title);
        }
        Intent playlist_loader = Podcast_1604926837_df3ebda95f_PlaylistManager.createLoadIntent(context, PLAYLIST_FILENAME);
        PendingIntent loader = PendingIntent.getService(context, RequestCodes.next(), playlist_loader, 0);
        play_intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", loader);
        return play_intent;
    }

    /**
     * Asks the manager to load PLAYLIST_FILENAME with the given maximum age in milliseconds;
     * onCreate and onRestart pass 86400000, which is 24 hours.
     */
    private void requestPlaylistLoad(long expire_time_millisecs) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.PlaylistManager.action.LOAD", null, this, Podcast_1604926837_df3ebda95f_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", expire_time_millisecs);
        startService(intent);
    }

    /**
     * Builds an empty playlist with this screen's id, modes and item class and hands it to the
     * manager's static slot before starting EXPAND. The resource array ids then tell the manager
     * where to find the files, titles, descriptions and types to fill in.
     */
    private void expandPlaylist() {
        final Intent expand_intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604926837_df3ebda95f_PlaylistManager.class);
        Playlist.PlaylistExpander playlist_expander = new Playlist.PlaylistExpander(this);
        playlist_expander.id = PLAYLIST_EXPANSION_DIRECTORY;
        playlist_expander.source = Playlist.PlaylistSource.MANUAL;
        playlist_expander.shuffleMode = getShuffleMode();
        playlist_expander.repeatMode = Playlist.RepeatMode.OFF;
        playlist_expander.activityClassName = PLAYLIST_ITEM_CLASS;
        Playlist pl = playlist_expander.build();
        Podcast_1604926837_df3ebda95f_PlaylistManager.setCurrentPlaylist(pl);

        expand_intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604926837_df3ebda95f_track_files);
        expand_intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604926837_df3ebda95f_track_titles);
        expand_intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604926837_df3ebda95f_track_descriptions);
        expand_intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604926837_df3ebda95f_track_types);
        expand_intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The manager is asked to save after expanding, which is why the EXPANDED branch of the
        // receiver does not call savePlaylistFile.
        expand_intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(expand_intent);
        // The spinner runs until the receiver gets PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
        startRefreshIndicator();
    }

    /**
     * The adapter is created once and later only given the new playlist and the cache. After that
     * the saved scroll position is restored and any pending auto play is run. Nothing happens
     * before the RecyclerView exists.
     */
    private void setupAdapter() {
        final RecyclerView rv = recyclerView;
        if (rv == null) {
            return;
        }
        PlaylistAdapter2 pa;
        if ((pa = (PlaylistAdapter2)rv.getAdapter()) == null) {
            pa = new PlaylistAdapter2(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604926837_df3ebda95f);
            rv.setAdapter(pa);
        } else {
            if (pa != null) {
                pa.setPlaylist(playlist);
                // The cache is passed only when it is already bound; otherwise
                // cacheServiceConnection supplies it on connect.
                if (audioCacheService != null) {
                    pa.setCache(audioCacheService);
                }
            }
        }

        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean playing_this_playlist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Playback starts only when the service is stopped, or paused on another playlist,
                // so a track already playing, or paused on this list, is not interrupted. The
                // markers are cleared either way. Example: the service is paused on this list, so
                // nothing starts but autoPlayTrack still becomes -1.
                if (audioService.isStopped() || (audioService.isPaused() && !playing_this_playlist)) {
                    startPlayback(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                boolean playing_this_playlist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playing_this_playlist)) {
                    startPlayback(0);
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Reads "listIndex" from this activity's private preferences, 0 if absent, and scrolls the
     * list there.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int list_index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(list_index);
            }
        }
    }

    /**
     * Saves the first fully visible row, using 0 when none is (NO_POSITION is -1), together with
     * the player state name and the current track index. commit writes synchronously before
     * returning.
     */
    private void saveScrollPosition() {

        if (layoutManager != null) {
            int list_index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (list_index == RecyclerView.NO_POSITION) {
                list_index = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", list_index);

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
     * Opens the episode screen for the tapped row with CLEAR_TOP; the playlist goes through the
     * manager's static slot, and the launch is handed to AdLoader.showInterstitial. A negative
     * index is ignored.
     */
    @Override
    public void onItemClick(final int index) {
        if (index >= 0) {
            Intent intent = new Intent(this, Podcast_1604926837_df3ebda95f_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", index);
            Podcast_1604926837_df3ebda95f_PlaylistManager.setCurrentPlaylist(playlist);
            AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
        }
    }

    /**
     * True only when the service and a playlist both exist and the service holds the same
     * playlist.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    // Makes the service's playlist follow the newly loaded one, keeping the track the service is on.
    private void syncServicePlaylist(Playlist new_playlist) {
        if (audioService != null && new_playlist != null) {
            Playlist service_playlist = audioService.getPlaylist();
            if (service_playlist != null) {
                Playlist.prepare();
                // A service list that matches the current playlist object skips the index search,
                // and only the state is copied.
                if (!service_playlist.matches((Object) playlist)) {
                    if (!service_playlist.isSamePlaylist(new_playlist)) {
                        return;
                    }
                    int index = service_playlist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(new_playlist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = new_playlist.indexOf(current);
                            if (index == -1) {
                                index = new_playlist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new list's own current index
                    // as it was.
                    if (new_playlist.isValidIndex(index)) {
                        new_playlist.setCurrentIndex(index);
                    }
                }
                // The new list takes the player's state, so the context menu reads the right
                // Playing or Paused state from playlist.state.
                new_playlist.state = audioService.getState();
            }
            audioService.setPlaylist(new_playlist);
            audioService.playerType = 2;
        }
    }

    /**
     * False for a null cache or a null or empty file name; otherwise checks that the file exists
     * at the path the cache reports for that name.
     */
    private boolean isCachedFilePresent(AudioCacheService cache, String file_name) {
        return cache != null && file_name != null && file_name.length() > 0
                && new File(cache.getFilePath(file_name)).exists();
    }

    /**
     * Applies the mode to the service and to the playlist, then persists its name as "REPEAT_MODE"
     * in the shared preferences file named after SoundBoardActivity. A toast is shown only for a
     * non-empty message.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) audioService.setRepeatMode(mode);
        if (playlist != null) playlist.repeatMode = mode;

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            String progress_message = message;
            if (progress_message != null && progress_message.length() > 0) {
                showToast(progress_message);
            }
        }
    }

    /**
     * Both buttons use the same listener, which tells them apart by the which argument; dismissing
     * with back or outside the dialog goes to cancel_listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancel_listener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancel_listener)
                .create()
                .show();
    }

    /**
     * False for null and for the uri equal to lastBadHtml; true for any other string.
     */
    private boolean isNewBadHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * May be called from a lookup callback, so the UI work is posted to the main handler. infoTask
     * and pendingItem are cleared at once so onSaveInstanceState does not restart a finished
     * lookup.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {

        infoTask = null;
        pendingItem = null;

        final Handler handler = this.handler;
        if (handler != null) {
            Runnable run = new Runnable() {
                public void run() {
                    removeDialog(3);
                    trackInfoTitle = item.title;
                    trackInfoAlbum = "";
                    trackInfoArtist = "";
                    trackInfoYear = "";
                    trackInfoShoutcast = "";
                    // The stream data block is filled only for a real result; a missing or empty
                    // result leaves the dialog with no stream section.
                    if (result != null && result != DownloadResult.empty()) {
                        String separator = System.getProperty("line.separator");

                        String text = result.getSongTitle();
                        if (text.length() > 0) {
                            // The song title reported by the stream is added after one blank line
                            // under the item title.
                            trackInfoTitle += separator + separator + result.getSongTitle();
                        }

                        // Builds one line per stat from format resources: online or offline,
                        // current and unique listeners, peak, maximum and bitrate, with the
                        // separator between lines and none after the last.
                        int next_line_span = result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline;
                        String status = getString(next_line_span) + separator;

                        next_line_span = R.string.metadata_current_listeners;
                        status += getString(next_line_span, result.currentListeners, result.uniqueListeners) + separator;

                        next_line_span = R.string.metadata_peak_listeners;
                        status += getString(next_line_span, result.peakListeners) + separator;

                        next_line_span = R.string.metadata_max_listeners;
                        status += getString(next_line_span, result.maxListeners) + separator;

                        next_line_span = R.string.metadata_bitrate;
                        status += getString(next_line_span, result.bitrate);

                        trackInfoShoutcast = status;
                    }
                    trackInfoDescription = item.description;
                    // A new info dialog starts scrolled to the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // removeDialog(3) above comes first, so the progress dialog goes before dialog
                    // 2 is shown.
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            };
            handler.post(run);
        }
    }

    /**
     * Records the group and item first, because the permission answer comes back later. Without
     * the permission it either explains and then asks, or asks at once, with the group as request
     * code. With the permission it runs setRingtone now, mapping group 1, 2 and 3 to
     * RingtoneManager types 1 (ringtone), 2 (notification) and 4 (alarm).
     */
    private void checkStoragePermission(int pending_group, int pending_item) {
        pendingPermissionGroup = pending_group;
        pendingPermissionItem = pending_item;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            boolean should_show_prompt = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (should_show_prompt) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Podcast_1604926837_df3ebda95f.this,
                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionGroup);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            case DialogInterface.BUTTON_NEUTRAL:
                            default:
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionGroup);
            }
        } else {
            switch (pendingPermissionGroup) {
                case 1:
                    setRingtone(pendingPermissionItem, 1);
                    break;
                case 2:
                    setRingtone(pendingPermissionItem, 2);
                    break;
                case 3:
                    setRingtone(pendingPermissionItem, 4);
                    break;
            }
            pendingPermissionGroup = -1;
            pendingPermissionItem = -1;
        }
    }

    /**
     * Asks before leaving for the system write-settings screen of this package. The pending group
     * and item are kept across that trip, and onActivityResult with code 50 carries on into
     * checkStoragePermission.
     */
    private void checkWriteSettingsPermission(int pending_group, int pending_item) {
        pendingPermissionGroup = pending_group;
        pendingPermissionItem = pending_item;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    case DialogInterface.BUTTON_NEUTRAL:
                    default:
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                pendingPermissionGroup = -1;
                pendingPermissionItem = -1;
            }
        });
    }

    /**
     * Below Android M (API 23) apps need no runtime grant here, so this is true; from M on,
     * Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * True unless the TelephonyManager reports PHONE_TYPE_NONE; when no manager is available the
     * device is taken to have a phone.
     */
    private boolean hasPhoneService() {
        boolean rc = true;
        final TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int phone = tm.getPhoneType();
            if (phone == TelephonyManager.PHONE_TYPE_NONE) {
                rc = false;
            }
        }
        return rc;
    }

    /**
     * Maps a RingtoneManager type to its display name and throws IllegalArgumentException for any
     * other value; callers pass only 1, 2 or 4.
     */
    private String ringtoneTypeName(int ringtone_type) {
        int type_name;
        switch (ringtone_type) {
            case RingtoneManager.TYPE_RINGTONE:
                type_name = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                type_name = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                type_name = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException ("Invalid type: " + ringtone_type);
        }

        return getString(type_name);
    }

    /**
     * Only MEDIA_MOUNTED counts, so storage mounted read-only is treated as unavailable.
     */
    private static boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Checks in order: storage mounted, playlist present, index valid, item not a live stream, and
     * a phone present when the type is a ringtone. Only then does it start SetRingtoneService with
     * the item, the playlist folder and the type. Notification and alarm sounds do not need a
     * phone.
     */
    private void setRingtone(int item_index, int ringtone_type) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem selected = playlist.isValidIndex(item_index) ? playlist.getItem(item_index) : null;
                if (selected != null) {
                    if (selected.type.isLiveStream()) {
                        String message = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtone_type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && ringtone_type == RingtoneManager.TYPE_RINGTONE) {
                        String message = getString(R.string.unable_to_set_ringtone_on_wifi);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", selected);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtone_type);

                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtone_type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void applyColors(int transport_actions, int media_actions) {
        // -1 means no transport value, and the previous one is kept.
        if (transport_actions != -1) audioBound = transport_actions;
    }

    /**
     * Builds "title (album, artist, date) uri" from the parts that are present and wraps it in
     * listening_to. Example: title "Ep 5", artist "Host", a date and no album give "Ep 5 (Host,
     * <short date>) <uri>". With no title only the uri is used.
     */
    private String describeItem(AudioItem item) {
        String description = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                description = title;
                String album = item.album;
                String artist = item.artist;
                String date = item.date;

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasDate = date != null && date.length() > 0;

                if (hasAlbum || hasArtist || hasDate) {
                    description = title + " (";
                    if (hasAlbum) {
                        description += album;
                        if (hasArtist) {
                            description += ", " + artist;
                        }
                        if (hasDate) {
                            Date d = DateParser.parse(date);
                            // The parsed date is shown as a date only, with month and weekday
                            // names abbreviated.
                            description += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasArtist) {
                        description += artist;
                        if (hasDate) {
                            Date d = DateParser.parse(date);
                            description += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasDate) {
                        Date d = DateParser.parse(date);
                        description += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    description += ")";
                }
                if (description.length() > 0) {
                    description += " ";
                }
                description += item.uri;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    description = item.uri;
                }
            }
        }
        description = getString(R.string.listening_to, description);
        return description;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The item id is the track index, because onCreateItemContextMenu adds each entry with the
        // row index as its id.
        final int subID = item.getItemId();
        // 0xffffffff is -1 as an int; such items go straight to the superclass.
        if (subID != 0xffffffff) {
            switch (item.getGroupId()) {
                case 1:
                    // Sound changes first need permission to write settings, then storage
                    // permission, before setRingtone runs.
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            checkStoragePermission(1, subID);
                        } else {
                            checkWriteSettingsPermission(1, subID);
                        }
                    }
                    return true;
                case 2:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            checkStoragePermission(2, subID);
                        } else {
                            checkWriteSettingsPermission(2, subID);
                        }
                    }
                    return true;
                case 3:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            checkStoragePermission(3, subID);
                        } else {
                            checkWriteSettingsPermission(3, subID);
                        }
                    }
                    return true;
                case 4:
                    // Shares describeItem's text for the chosen item, falling back to the activity
                    // title when that is empty.
                    if (shareEnabled) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem s = playlist.getItem(subID);
                            if (s != null) {
                                String selection = describeItem(s);
                                if (selection.length() == 0) {
                                    selection = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, Podcast_1604926837_df3ebda95f.this.selectedIndex));
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, selection);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    return true;
                case 6:
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(subID);
                        if (ai != null) {
                            // The item is stored before showDialog(3), because onPrepareDialog
                            // reads pendingItem to start the lookup.
                            pendingItem = ai;
                            showDialog(3);
                        }
                    }
                    return true;
                case 11:
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(subID);
                        if (ai != null) {
                            // Download-and-play applies only to remote items that are not live
                            // streams. The PendingIntent plays this track once the download
                            // finishes, and if the cache is not bound a DOWNLOAD request with the
                            // same extras starts the service instead.
                            if (ai.isRemote()) {
                                boolean live_stream = ai.type.isLiveStream();
                                if (!live_stream) {
                                    int request_code = RequestCodes.next();
                                    PendingIntent play_intent = createPlayPendingIntent(this, playlist, subID, ai.title, request_code);
                                    if (play_intent != null) {
                                        if (audioCacheService != null) {
                                            audioCacheService.download(ai.uri, false, true, play_intent);
                                        } else {
                                            Intent download_intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                            download_intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", ai.uri);
                                            download_intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                            download_intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", play_intent);

                                            startService(download_intent);
                                        }
                                        getEventName();
                                        getString(R.string.Podcast_1604926837_df3ebda95f_activity_title);
                                    } else {
                                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    }
                    return true;
                case 12:
                    // Download only, with AUTOPLAY false, by the same route as group 11: a direct
                    // call when bound, otherwise a service request.
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(subID);
                        if (ai != null) {
                            if (ai.isRemote()) {
                                boolean live_stream = ai.type.isLiveStream();
                                if (!live_stream) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(ai.uri, false);
                                    } else {
                                        Intent download_intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        download_intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", ai.uri);
                                        download_intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                        startService(download_intent);
                                    }
                                }
                            }
                        }
                    }
                    return true;
                case 13:
                    // Cancelling needs the bound cache; without it nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem ai = playlist.getItem(subID);
                        if (ai != null) {
                            audioCacheService.cancelDownload(ai.uri);
                        }
                    }
                    return true;
                case 14:
                // Stream (14) and play (15) take the same path; whether the item streams or plays
                // from the cache is left to startPlayback and the service.
                case 15:
                    startPlayback(subID);
                    getEventName();
                    getString(R.string.Podcast_1604926837_df3ebda95f_activity_title);
                    return true;
                case 16: {
                    if (audioService != null) {
                        // Pause and stop act only when the chosen row is the current track of the
                        // playlist the service holds; otherwise the entry does nothing.
                        boolean item_being_played = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(subID);
                        if (item_being_played) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            Intent intent = new Intent(audioService.getPauseAction(), null, Podcast_1604926837_df3ebda95f.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    return true;
                }
                case 17: {
                    if (audioService != null) {
                        boolean item_being_played = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(subID);
                        if (item_being_played) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            Intent intent = new Intent(audioService.getStopAction(), null, Podcast_1604926837_df3ebda95f.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    return true;
                }
                case 18: {
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        // For the playing item the player seeks to 0 and the saved position is
                        // reset; for any other item only the saved position is reset, so its next
                        // start is from the beginning. The list redraws only if something was
                        // reset.
                        boolean item_being_played = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(subID);
                        if (item_being_played) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(subID), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(subID), 0);
                            changed = true;
                        }
                        if (changed) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }
                    return true;
                }
                case 19:
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(subID);
                        if (ai != null) {
                            if (audioCacheService != null) {
                                // Deletes through the bound cache, or by a DELETE request to the
                                // cache service when it is not bound.
                                audioCacheService.delete(ai.uri);
                            } else {
                                Intent download_intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                download_intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", ai.uri);
                                startService(download_intent);
                            }
                        }
                    }
                    return true;
            }
            // Unknown groups go to the superclass.
            return super.onContextItemSelected(item);
        } else {
            return super.onContextItemSelected(item);
        }

    }

    /**
     * Sets the playlist's current index first, then takes the item from the adapter, so with no
     * adapter nothing plays. It hands the playlist to the service, adds SEEK_TO when the cache has
     * a saved position of 0 or more, starts the service and binds with the same intent if not yet
     * bound. Example: a saved position of 125000 resumes at 125 s; -1 adds no seek.
     */
    private void startPlayback (int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter2 da = (PlaylistAdapter2)recyclerView.getAdapter();
        AudioItem item = da != null ? da.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);

            Intent play_intent = new Intent(audioService.getPlayAction(), null,
                    Podcast_1604926837_df3ebda95f.this, audioService.getClass());
            play_intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);

            if (audioCacheService != null) {
                int seek_pos = audioCacheService.getPosition(item.uri);
                if (seek_pos >= 0) {
                    play_intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seek_pos);
                }
            }

            startService(play_intent);

            // Nulled so the next status message looks the title view up again after playback
            // changes the screen.
            trackTitleView = null;
            if (!audioBound2) {
                audioBinding = true;
                bindService(play_intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    @Override
    protected boolean isHomeActivity() {
        return false;
    }

    @Override
    public String[] getActivityClasses() {
        // The class list comes from the activity_000_classes string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityType()
    {
        return "Podcast";
    }

    @Override
    protected String getActivityTitle()
    {
        return getString(R.string.Podcast_1604926837_df3ebda95f_activity_title);
    }

    @Override
    protected boolean isAdEnabled()
    {
        // Ads follow adGate's answer for this activity under the key "none".
        return adGate.isEnabled(this, "none");
    }

    @Override
    protected void setContentLayout()
    {
        setContentView(R.layout.audio_main);
    }

    /**
     * Builds a row's menu with the row index as every item's id and the action as the group.
     * Remote files not yet cached get download, cancel and stream entries; local or cached ones
     * get play, pause, stop and delete. Out-of-range indices get no menu.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int ix) {
        if (playlist != null && playlist.isValidIndex(ix)) {
            AudioItem ai = playlist.getItem(ix);
            if (ai != null) {
                menu.setHeaderTitle(ai.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                // The row counts as playing only when the service holds this playlist and the row
                // is its current index.
                boolean playing_this_item = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(ix);
                if (ai != null && ai.isRemote() && !ai.isLocalFile() && !audioCacheService.isCached(ai.uri)) {
                    if (allowCacheDownload) {
                        CacheItem.CacheStatus download_status = audioCacheService.getStatus(ai.uri);
                        // Downloads are offered unless the item is queued, downloading, downloaded
                        // or playing; "download and play" is also dropped while it streams.
                        // Example: status STREAMING gives only the plain download entry.
                        boolean can_download = download_status != CacheItem.CacheStatus.QUEUED
                                && download_status != CacheItem.CacheStatus.DOWNLOADING
                                && download_status != CacheItem.CacheStatus.DOWNLOADED
                                && download_status != CacheItem.CacheStatus.PLAYING;
                        if (can_download) {
                            if (audioCacheService.getStatus(ai.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, ix, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, ix, 0, R.string.audio_context_menu_download);
                        }
                    }
                    if (audioCacheService.getStatus(ai.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                        menu.add(13, ix, 0, R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheStatus stream_status = audioCacheService.getStatus(ai.uri);
                    // Streaming is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    boolean can_stream = stream_status != CacheItem.CacheStatus.STREAMING
                            && stream_status != CacheItem.CacheStatus.DOWNLOADING
                            && stream_status != CacheItem.CacheStatus.DOWNLOADED
                            && stream_status != CacheItem.CacheStatus.PLAYING;
                    if (can_stream) {
                        menu.add(14, ix, 0, R.string.audio_context_menu_stream);
                    }
                    if (playing_this_item && audioService.isPlaying()) {
                        menu.add(16, ix, 0, R.string.audio_context_menu_pause);
                    }
                    // Stop is offered while playing or paused, and rewind when the player is past
                    // 0. A row the player is not on gets rewind only when its saved cache position
                    // is above 0.
                    if (playing_this_item && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, ix, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, ix, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(ai.uri) > 0) {
                        menu.add(18, ix, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    // This branch reads the playlist's state, which syncServicePlaylist copies
                    // from the player. Play is offered unless this row is current and Playing,
                    // pause while Playing or Preparing, and stop unless Stopped.
                    AudioService.PlaybackState state = playlist.state;
                    if (!playing_this_item || state != AudioService.PlaybackState.Playing) {
                        menu.add(15, ix, 0, R.string.audio_context_menu_play);
                    }
                    if (playing_this_item) {
                        if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                            menu.add(16, ix, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(17, ix, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, ix, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(ai.uri) > 0) {
                            menu.add(18, ix, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only when the cache reports the uri as cached.
                    if (ai != null && audioCacheService.isCached (ai.uri)) {
                        menu.add(19, ix, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            // Share is added last, for every valid row, when shareEnabled is set.
            if (shareEnabled) {
                menu.add(4, ix, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Restores the saved dialog and status fields, then reads AutoPlayTrack only on a fresh start.
     * If the manager is idle, an expandable list is requested from file and a fixed one is built
     * from resources and shown at once. If the manager is busy, the list arrives later through
     * PlaylistManagerReceiver, and only the spinner is started when it is expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604926837_df3ebda95f_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // true while a track info dialog is shown or being fetched
        boolean restoring_track_info = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            restoring_track_info = showingTrackInfo;
            // These keys must match the ones written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            // A restored pendingItem means a lookup was in flight; onPrepareDialog for dialog 3
            // starts it again.
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                restoring_track_info = true;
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
                setStatusText(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // Only a fresh launch reads the auto-play extra, so recreation after rotation does not
        // replay it.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;
        if (!Podcast_1604926837_df3ebda95f_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast_1604926837_df3ebda95f_track_types, R.array.Podcast_1604926837_df3ebda95f_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A maximum age of 86400000 ms (24 hours) is used normally, and 0 when a
                // track-info dialog is being restored.
                long expire_time_milliseconds = !showingTrackInfo && !restoring_track_info ? 86400000L : 0L;
                requestPlaylistLoad(expire_time_milliseconds);
            } else {
                Playlist.PlaylistExpander playlist_expander = new Playlist.PlaylistExpander(this);
                playlist_expander.id = PLAYLIST_EXPANSION_DIRECTORY;
                Playlist.PlaylistExpander resource_expander = playlist_expander.addTracks(this,
                        R.array.Podcast_1604926837_df3ebda95f_track_files,
                        R.array.Podcast_1604926837_df3ebda95f_track_titles,
                        R.array.Podcast_1604926837_df3ebda95f_track_descriptions,
                        R.array.Podcast_1604926837_df3ebda95f_track_types);
                resource_expander.source = Playlist.PlaylistSource.MANUAL;
                resource_expander.shuffleMode = getShuffleMode();
                resource_expander.repeatMode = Playlist.RepeatMode.OFF;
                resource_expander.activityClassName = PLAYLIST_ITEM_CLASS;
                playlist = resource_expander.build();

                setupAdapter();
            }
        } else {
            if (savedInstanceState == null) {
                // On a fresh start while the manager is busy, the flags are worked out from the
                // resources because no saved copy exists.
                playlistExpandable = needRefreshAction = Playlist.isExpandable(this,
                        R.array.Podcast_1604926837_df3ebda95f_track_types, R.array.Podcast_1604926837_df3ebda95f_track_files);
            }
            boolean playlistExpanding = Podcast_1604926837_df3ebda95f_PlaylistManager.isExpanding(this);
            if (playlistExpanding) {
                startRefreshIndicator();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The goto item shows only when the service plays this playlist and it has a current
        // track, the same test onOptionsItemSelected applies.
        final MenuItem goto_item = menu.findItem(R.id.goto_current_track);
        if (goto_item != null) {
            boolean playing_this_playlist = playlist != null && audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
            int index = playlist != null ? playlist.getCurrentIndex() : -1;
            boolean enable = playing_this_playlist && index != -1;
            goto_item.setVisible(enable);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // The share item is pinned to the action bar with its icon when shown; otherwise it is
        // removed from the menu.
        boolean showShareOption = showShareAction;
        if (showShareOption) {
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

        // A spinner asked for before the menu existed is started now that refreshMenuItem is set.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.share:
                // With a prepared player the message is the now-playing text, unless it is the
                // no_track text, plus the current item's uri. Otherwise it describes the
                // playlist's current item, and if still empty the activity title is used.
                String msg = "";
                if (audioService != null && audioService.isPrepared()) {
                    String title_str = audioService != null ? audioService.getNowPlayingText() : null;
                    if (title_str != null && title_str.length() > 0 && !title_str.equals(getString(R.string.no_track))) {
                        msg = getString(R.string.listening_to, title_str);
                    }

                    AudioItem ai = audioService != null ? audioService.getCurrentItem() : null;
                    if (ai != null) {
                        if (msg.length() > 0) {
                            msg += " ";
                        }
                        msg += ai.uri;
                    }
                } else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        msg = describeItem(playlist.getCurrentItem());
                    }
                }

                if (msg.length() == 0) {
                    msg = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
                }

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(sendIntent);
                break;
            case R.id.preferences:
                Intent settings = new Intent(this, PodcastPreferences.class);
                startActivity(settings);
                break;
            case R.id.refresh:
                // The scroll position is saved first, so setupAdapter's restore after
                // PLAYLIST_EXPANDED returns to the same row.
                saveScrollPosition();
                expandPlaylist();
                getEventName();
                getString(R.string.Podcast_1604926837_df3ebda95f_activity_title);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                    // A null message means no toast; without a playlist the item is left to the
                    // superclass.
                    setRepeatMode(mode, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(mode, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(mode, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.shuffle_mode_off:
                Playlist.ShuffleMode shuffle_mode = Playlist.ShuffleMode.SEQUENTIAL;
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                shuffle_mode = Playlist.ShuffleMode.SHUFFLE;
                handled = false;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.goto_current_track:
                boolean playing_this_playlist = playlist != null && audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                int current_index = playlist != null ? playlist.getCurrentIndex() : -1;
                // The same test that decides the item's visibility, in case the menu is out of
                // date.
                if (!playing_this_playlist || current_index == -1) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, Podcast_1604926837_df3ebda95f_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", current_index);
                    Podcast_1604926837_df3ebda95f_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);
                }
                break;
            default:
                handled = false;
        }
        // Handled items return true without calling the superclass.
        return handled || (super.onOptionsItemSelected(item));
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marked before the superclass builds the retained object; onPause clears the mark.
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Binds the audio service with a START request for player type 2 unless a bind is in place or
     * in flight. The cache service is both started and bound, with BIND_WAIVE_PRIORITY so binding
     * does not raise its priority. Each receiver is registered only while its field is null, so
     * repeated starts do not register twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);

        if (!audioBound2 && !audioBinding) {
            audioBinding = true;
            Intent start_intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this,
                    AudioService.class);
            start_intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(start_intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheStarted) {
            cacheStarted = true;
            Intent start_intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(),
                    AudioCacheService.class);
            startService(start_intent);
            int flags = Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY;
            bindService(start_intent, cacheServiceConnection, flags);
        } else if (cacheBound && audioCacheService != null) {
            audioCacheService.mergeAndDelete(AUDIO_CACHE_FILENAME);
            audioCacheService.setCurrentFile(CACHE_FILENAME);
        }

        if (cacheReceiver == null) {
            IntentFilter f = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            f.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            f.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            f.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            f.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            f.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            f.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, f);
            }
        }

        if (audioReceiver == null) {
            IntentFilter f = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            f.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            f.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            f.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            f.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, f);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter f = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            f.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, f);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter f = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            f.addAction("com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            f.addAction("com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            f.addAction("com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            f.addAction("com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.PlaylistManager.broadcast.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, f);
            }
        }
    }

    /**
     * When returning to an expandable list, the manager's saved status decides: an expanded list
     * is expanded again and a saved one is reloaded with a 24-hour maximum age.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604926837_df3ebda95f_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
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
     * Writes the keys onCreate reads back. The dialog's scroll offset is taken from its scroll
     * view only while the dialog shows; otherwise the last stored value is written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo) {
            View trackInfoView = this.trackInfoView;
            if (trackInfoView != null) {
                View scroller = trackInfoView.findViewById(R.id.scrollview);
                if (scroller != null) {
                    trackInfoScrollY = scroller.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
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

    @Override
    public void onPause() {
        super.onPause();
        // Saved on every pause, so the list returns to the same row after navigation or a refresh.
        saveScrollPosition();
        retainedInstance = false;
    }

    @Override
    public void onStop()
    {
        // Saves the list unless the manager is already saving or expanding, cancels the sync and
        // unbinds the audio service. The cache is detached from the adapter before the release and
        // unbind, so rows do not query a released service. Then all four receivers are
        // unregistered and the cached views and spinner are reset.
        super.onStop();

        if (playlistExpandable) {
            if (!Podcast_1604926837_df3ebda95f_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylistFile();
            }
        }

        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        if (audioBound2) {
            unbindService(audioConnection);
            audioBound2 = false;
            audioBinding = false;
        }

        PlaylistAdapter2 pa = (PlaylistAdapter2) this.recyclerView.getAdapter();
        if (pa != null) {
            pa.setCache((CacheSnapshot)null);
        }

        AudioCacheService.release(this, audioCacheService);

        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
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

        stopRefreshIndicator();
    }

    @Override
    public void onDestroy()
    {
        // Stops any running info lookup so its callback does not post to a screen that is gone.
        if (infoTask != null) {
            infoTask.cancel (true);
            infoTask = null;
        }
        pendingItem = null;

        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Dialog 3 is the progress dialog of an info lookup; cancelling it cancels the task and
     * discards the dialog. Dialog 2 is the info view, and inflating it stores trackInfoView for
     * onPrepareDialog and onSaveInstanceState.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 3:
                final ProgressDialog progress_dialog = new ProgressDialog(this);
                dialog = progress_dialog;
                String message = getString(R.string.getting_track_info);
                progress_dialog.setMessage(message);
                progress_dialog.setIndeterminate(true);
                progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            case 2: {
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface arg0) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Dialog 3 starts the lookup for pendingItem. Live streams are downloaded unless their uri
     * equals lastBadHtml, assets are read through an asset file descriptor, and other items go to
     * a metadata task. All paths end in showTrackInfo. Dialog 2 fills its sections from the
     * trackInfo fields.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 3:
                if (pendingItem != null) {
                    if (pendingItem.type.isLiveStream()) {
                        // A uri equal to lastBadHtml goes straight to showTrackInfo with an empty
                        // result, without a download.
                        if (isNewBadHtml(pendingItem.uri)) {
                            final AudioItem item = pendingItem;
                            pendingItem = item;
                            Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
                                public void onDownloadComplete(DownloadResult result) {
                                    showTrackInfo(item, result);
                                }
                            };
                            Downloader downloader = new Downloader(listener);
                            infoTask = downloader;
                            downloader.execute(new String[]{item.uri});
                        } else {
                            showTrackInfo(pendingItem, DownloadResult.empty());
                        }
                    } else {
                        final AudioItem item = pendingItem;
                        pendingItem = item;
                        MetadataListener listener = new MetadataListener() {
                            public void onMetadataLoaded(TrackInfo result) {
                                // The loaded TrackInfo is not used; the dialog is filled from the
                                // item with no stream section.
                                showTrackInfo(item, DownloadResult.empty());
                            }

                        };
                        if (item.isAsset()) {
                            AssetInfoTask asset_task = new AssetInfoTask(listener);
                            infoTask = asset_task;
                            try {
                                String filename = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                // An asset path is prefixed with the playlist folder when one is
                                // set. Example: folder "audio" and uri "ep1.mp3" open
                                // "audio/ep1.mp3".
                                if (folder != null && !"".equals(folder)) {
                                    filename = folder + "/" + filename;
                                }
                                AssetFileDescriptor fd = getAssets().openFd(filename);
                                asset_task.execute(new AssetFileDescriptor[]{fd});
                            } catch (IOException ioe) {
                                // When the asset cannot be opened, the dialog still shows what the
                                // item itself has.
                                ioe.printStackTrace();
                                infoTask = null;
                                pendingItem = null;
                                final Handler handler = this.handler;
                                if (handler != null) {
                                    Runnable run = new Runnable() {
                                        public void run() {
                                            showTrackInfo(item, DownloadResult.empty());
                                        }
                                    };
                                    handler.post(run);
                                }
                            }
                        } else {
                            MetadataLoadTask load_task = new MetadataLoadTask(listener);
                            infoTask = load_task;
                            load_task.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // With no item to look up, the progress dialog is removed through a post
                    // rather than from inside its own prepare step.
                    final Handler handler = this.handler;
                    if (handler != null) {
                        Runnable run = new Runnable() {
                            public void run() {
                                removeDialog(3);
                            }
                        };
                        handler.post(run);
                    }
                }
                break;
            case 2:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView tv;
                    tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        // An empty or null title falls back to the track_has_no_title text.
                        tv.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    View ah = trackInfoView.findViewById(R.id.artist_heading);
                    View al = trackInfoView.findViewById(R.id.artist_line);
                    View at = trackInfoView.findViewById(R.id.artist_text);
                    // Each section's heading, divider line and text are shown together, or hidden
                    // with GONE so empty sections take no space.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (ah != null) ah.setVisibility(View.VISIBLE);
                        if (al != null) al.setVisibility(View.VISIBLE);
                        if (at != null) {
                            ((TextView) at).setText(trackInfoArtist);
                            at.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (ah != null) ah.setVisibility(View.GONE);
                        if (al != null) al.setVisibility(View.GONE);
                        if (at != null) at.setVisibility(View.GONE);
                    }

                    View bh = trackInfoView.findViewById(R.id.album_heading);
                    View bl = trackInfoView.findViewById(R.id.album_line);
                    View bt = trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (bh != null) bh.setVisibility(View.VISIBLE);
                        if (bl != null) bl.setVisibility(View.VISIBLE);
                        if (bt != null) {
                            ((TextView) bt).setText(trackInfoAlbum);
                            bt.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (bh != null) bh.setVisibility(View.GONE);
                        if (bl != null) bl.setVisibility(View.GONE);
                        if (bt != null) bt.setVisibility(View.GONE);
                    }

                    View ch = trackInfoView.findViewById(R.id.year_heading);
                    View cl = trackInfoView.findViewById(R.id.year_line);
                    View ct = trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (ch != null) ch.setVisibility(View.VISIBLE);
                        if (cl != null) cl.setVisibility(View.VISIBLE);
                        if (ct != null) {
                            ((TextView) ct).setText(trackInfoYear);
                            ct.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (ch != null) ch.setVisibility(View.GONE);
                        if (cl != null) cl.setVisibility(View.GONE);
                        if (ct != null) ct.setVisibility(View.GONE);
                    }

                    View dh = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View dl = trackInfoView.findViewById(R.id.shoutcast_line);
                    View dt = trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (dh != null) dh.setVisibility(View.VISIBLE);
                        if (dl != null) dl.setVisibility(View.VISIBLE);
                        if (dt != null) {
                            ((TextView) dt).setText(trackInfoShoutcast);
                            dt.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (dh != null) dh.setVisibility(View.GONE);
                        if (dl != null) dl.setVisibility(View.GONE);
                        if (dt != null) dt.setVisibility(View.GONE);
                    }

                    View eh = trackInfoView.findViewById(R.id.description_heading);
                    View el = trackInfoView.findViewById(R.id.description_line);
                    final TextView et = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (eh != null) eh.setVisibility(View.VISIBLE);
                        if (el != null) el.setVisibility(View.VISIBLE);
                        if (et != null) {
                            et.setText(trackInfoDescription);
                            et.setVisibility(View.VISIBLE);

                            ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scroller != null) {
                                final ScrollView scroller2 = scroller;
                                // Posted so the scroll is applied after the description text has
                                // been laid out.
                                scroller2.post(new Runnable() {
                                    public void run() {
                                        scroller2.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (eh != null) eh.setVisibility(View.GONE);
                        if (el != null) el.setVisibility(View.GONE);
                        if (et != null) et.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    @Override
    public void loadAds()
    {
        super.loadAds();
        // The banner is loaded again into the same container that onCreate filled.
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        boolean handled = false;
        // Request codes 1, 2 and 3 are the sound groups from checkStoragePermission; when granted
        // they map to RingtoneManager types 1, 2 and 4. Other codes go to the superclass.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPermissionItem, 1);
                }
                handled = true;
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPermissionItem, 2);
                }
                handled = true;
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPermissionItem, 4);
                }
                handled = true;
                break;
        }
        if (!handled) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // The pending request is cleared whatever the result, even for codes not handled here.
        pendingPermissionGroup = -1;
        pendingPermissionItem = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Code 50 is the write-settings screen opened by checkWriteSettingsPermission.
        // canWriteSettings decides, not resultCode, and a grant carries on into the storage check
        // with the stored group and item.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionGroup != -1 && pendingPermissionItem != -1) {
                    checkStoragePermission(pendingPermissionGroup, pendingPermissionItem);
                }
            } else {
                pendingPermissionGroup = -1;
                pendingPermissionItem = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Play hands this playlist to the service and starts its current index, or 0 without a
     * playlist; pause and stop go straight to the service. Previous and next go to the service
     * when it plays this list, and otherwise only move this list's cursor and redraw the rows.
     */
    public void onClick(View v)
    {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(), null, Podcast_1604926837_df3ebda95f.this, audioService.getClass());
                    int track_index = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", track_index);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    String msg = getEventName();
                    String event_label = getString(R.string.Podcast_1604926837_df3ebda95f_activity_title);
                }
            } else {
                if (id == R.id.pause) {
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPauseAction(), null, Podcast_1604926837_df3ebda95f.this, audioService.getClass());
                        startService(intent);
                    }
                } else {
                    if (id == R.id.stop) {
                        if (audioService != null) {
                            Intent intent = new Intent(audioService.getStopAction(), null, Podcast_1604926837_df3ebda95f.this, audioService.getClass());
                            startService(intent);
                        }
                    } else {
                        if (id == R.id.prev) {
                            if (isPlayingThisPlaylist()) {
                                Intent intent = new Intent(audioService.getPreviousAction(), null, Podcast_1604926837_df3ebda95f.this, audioService.getClass());
                                startService(intent);
                            } else {
                                if (playlist != null) {
                                    playlist.previous();
                                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                    if (adapter != null) adapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            if (id == R.id.next) {
                                if (isPlayingThisPlaylist()) {
                                    Intent intent = new Intent(audioService.getNextAction(), null, Podcast_1604926837_df3ebda95f.this, audioService.getClass());
                                    startService(intent);
                                } else {
                                    if (playlist != null) {
                                        playlist.next(Playlist.AdvanceReason.MANUAL);
                                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                        if (adapter != null) adapter.notifyDataSetChanged();
                                    } else {
                                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } else {
                                if (id == R.id.indicator_shuffle) {
                                    Playlist.ShuffleMode shuffle_mode = getShuffleMode();
                                    if (shuffle_mode == Playlist.ShuffleMode.SEQUENTIAL) {
                                        shuffle_mode = Playlist.ShuffleMode.SHUFFLE;
                                        String progress_message = getString(R.string.audio_shuffle_is_on);
                                    } else {
                                        shuffle_mode = Playlist.ShuffleMode.SEQUENTIAL;
                                        String progress_message = getString(R.string.audio_shuffle_is_off);
                                    }
                                } else {
                                    if (id == R.id.indicator_repeat) {
                                        Playlist.RepeatMode repeat_mode = Playlist.RepeatMode.OFF;
                                        switch (repeat_mode) {
                                            case OFF:
                                                repeat_mode = Playlist.RepeatMode.ONE_TRACK;
                                                String progress_message = getString(R.string.repeating_current_song);
                                                setRepeatMode(repeat_mode, progress_message);
                                                break;
                                            case ONE_TRACK:
                                                repeat_mode = Playlist.RepeatMode.ALL_TRACKS;
                                                progress_message = getString(R.string.repeating_all_songs);
                                                setRepeatMode(repeat_mode, progress_message);
                                                break;
                                            case ALL_TRACKS:
                                                repeat_mode = Playlist.RepeatMode.OFF;
                                                progress_message = getString(R.string.repeat_is_off);
                                                setRepeatMode(repeat_mode, progress_message);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
