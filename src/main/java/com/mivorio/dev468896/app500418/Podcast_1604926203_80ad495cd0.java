/*
 * Shows a podcast playlist in a list and drives its playback, downloads, sharing and ringtone
 * actions through a bound audio service, a bound cache service and a playlist manager service. The
 * playlist is either built from resource arrays in onCreate or loaded and expanded by the manager,
 * whose local broadcasts PlaylistManagerReceiver turns into applyPlaylist and updateList calls.
 * onStart binds both services and registers four local receivers. onStop saves an expandable
 * playlist when the manager is not already busy, cancels the cache refresh pass, and unbinds and
 * unregisters everything. CacheRefreshTask brings each item's cache record in line with the files
 * on disk and with the service's playback state off the main thread, and the list adapter is
 * redrawn whenever that pass or a service broadcast reports a change. Context menu entries carry
 * the list position as their item id, which onContextItemSelected uses to play, pause, stop,
 * rewind, download, delete or share the item.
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

/**
 * Activity that owns the list view and the service bindings. It receives row clicks and context
 * menu requests from PlaylistAdapter2 through the two listener interfaces, and player button
 * clicks through View.OnClickListener.
 */
public class Podcast_1604926203_80ad495cd0 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
    /**
     * Background pass over the playlist that brings each item's cache record in line with the
     * files on disk and with what the audio service is playing. It returns true when any record
     * was changed, so onPostExecute knows whether to redraw the list.
     */
    final class CacheRefreshTask extends AsyncTask<Void, Void, Boolean> {
        public CacheRefreshTask() {
        }

        @Override
        protected final Boolean doInBackground(Void... params) {
            // The outer fields are copied into locals once, so the loop keeps working with the
            // same service objects even if the activity clears its fields while the task runs.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604926203_80ad495cd0.this.audioService;
            boolean changed = false;
            if (playlist != null && cache != null) {
                // Storage availability and stream permission are read once per pass rather than
                // once per item.
                boolean storageAvailable = StorageUtils.isStorageAvailable();
                boolean allowDownloads = StorageUtils.isStreamAllowed();
                // With a bound audio service the pass also updates playback statuses; the else
                // branch further down only does the file checks.
                if (audioService != null) {
                    // Here playing means the activity's playlist is the one loaded in the service,
                    // not that audio is sounding.
                    boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When another playlist is loaded, AudioItem.empty() stands in for the current
                    // item. isCurrent is only used together with playing being true, so the
                    // placeholder never changes the outcome.
                    AudioItem currentItem = playing ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    // isCancelled is checked on every step, so cancel(true) from onStop ends the
                    // pass between two items.
                    for (int j = 0; j < count && !isCancelled(); j++) {
                        AudioItem item = playlist.getItem(j);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameAs(currentItem);
                            // Items without a cache record skip the reconciliation steps but still
                            // reach the playback-status step below.
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                // A record flagged as downloaded loses the flag when storage is
                                // unavailable or its file is missing. For example, an episode
                                // whose file was deleted outside the app flips to not downloaded
                                // and sets changed.
                                if (cacheItem.downloaded) {
                                    if (!(storageAvailable && cachedFileExists(cache, cacheItem.fileName))) {
                                        cache.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (storageAvailable && cachedFileExists(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheStatus status = cacheItem.status;
                                // Queued items start downloading only when streaming is allowed,
                                // and only for remote items that are not live streams.
                                if (allowDownloads && status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) && (!playing || !isCurrent)) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                            // The service's current item gets its live status: STREAMING or
                            // PLAYING while playing, PAUSED while paused. In any other state its
                            // record is left as it is.
                            if (playing && isCurrent) {
                                CacheItem.CacheStatus newStatus;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        newStatus = CacheItem.CacheStatus.STREAMING;
                                    } else {
                                        newStatus = CacheItem.CacheStatus.PLAYING;
                                    }
                                } else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    newStatus = CacheItem.CacheStatus.PAUSED;
                                }
                                cache.setStatus(uri, newStatus);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without an audio service only the file checks run. They follow the same
                    // rules as above, but use continue to skip items that need no change, so
                    // changed is set only after an actual update.
                    int count = playlist.size();
                    for (int j = 0; j < count && !isCancelled(); j++) {
                        AudioItem item = playlist.getItem(j);
                        if (item != null) {
                            String uri = item.uri;
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                if (cacheItem.downloaded) {
                                    if (storageAvailable && cachedFileExists(cache, cacheItem.fileName)) {
                                        continue;
                                    }
                                    cache.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && cachedFileExists(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService service = cache;
            }
            // True when at least one record was updated during the pass.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the main thread. The adapter is redrawn only when the pass finished without
         * cancellation, changed something, and the list view still exists.
         */
        @Override
        protected final void onPostExecute(Boolean result) {
            if (!isCancelled() && result && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Handles the cache service's local broadcasts. Status changes and a loaded cache file redraw
     * the list, deleting one of this playlist's files shows a toast, and errors show their
     * message.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            RecyclerView.Adapter adapter;
            // The STATUS_CHANGE action takes the else branch at the bottom, which only redraws the
            // list.
            if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                    String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                    if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                        playlist.indexOfUri(fromUri);
                    }
                } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                    String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                    // The toast appears only when the deleted uri belongs to the current playlist;
                    // deletions for other playlists are ignored.
                    if (fromUri != null && fromUri.length() > 0 && playlist != null && playlist.indexOfUri(fromUri) != -1) {
                        Toast.makeText(Podcast_1604926203_80ad495cd0.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                    String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                    // Only the two cache files this screen uses trigger a refresh: the shared file
                    // merged in by the cache connection and this screen's own file. The refresh
                    // pass then rechecks every item against the disk.
                    if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604926203_80ad495cd0_cache.dat"))) {
                        startCacheRefresh();
                        adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action) && "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    // A missing or empty message produces no toast.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        Toast.makeText(Podcast_1604926203_80ad495cd0.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Handles the audio service's broadcasts, but only while this screen's playlist is the one
     * loaded in the service. Playback started from another playlist therefore does not move this
     * seek bar or change the status text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isCurrentPlaying()) {
                // A state change redraws the list so the rows pick up the new playing, paused or
                // stopped state.
                if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                    intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                    // seekBar is null after onStop, which keeps late position broadcasts away from
                    // the views. The position is in milliseconds and is shown as text through
                    // FormatUtils.
                    if (seekBar != null) {
                        int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        setCurrentTime(FormatUtils.formatMilliseconds(position));
                    }
                } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                } else if (!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        // The error text goes into the track title view through setStatusText,
                        // which also keeps it for onSaveInstanceState.
                        setStatusText(errorMessage);
                    }
                }
            }
        }
    }

    /**
     * Reacts to the playlist manager. A loaded or expanded playlist replaces the current one and
     * is handed to the service, a missing saved playlist triggers an expansion, and an expansion
     * error stops the refresh spinner with a toast.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean updateService = true;
                // updateService is decided against the old playlist, before it is replaced. The
                // service is retargeted only when it had no playlist or already held this one, so
                // a service playing another screen's playlist is left alone.
                if (audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist))) {
                    updateService = false;
                }
                // Repeat is reset to OFF and shuffle is taken from getShuffleMode on every load,
                // so modes set earlier on the old object are not carried over.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist currentPlaylist = Podcast_1604926203_80ad495cd0_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    playlist = currentPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // applyPlaylist carries the service's current index onto the new object when
                    // it is the same playlist. updateList then shows the playlist and may start a
                    // pending auto-play.
                    applyPlaylist(playlist);
                    updateList();
                    // After a load the playlist is saved back through savePlaylist. The expanded
                    // branch below skips this step because the expand request already asks the
                    // manager to save after expanding.
                    savePlaylist();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so expandPlaylist builds one from the feed.
                // Its reply comes back as PLAYLIST_EXPANDED or ERROR.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updateService = true;
                if (audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist))) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist currentPlaylist = Podcast_1604926203_80ad495cd0_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    playlist = currentPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyPlaylist(playlist);
                    updateList();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                // The spinner started by expandPlaylist stops whether or not the manager returned
                // a playlist.
                stopRefreshAnimation();
            } else if (!"com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant. Only ERROR_EXPANDING is acted on; other statuses
                    // are ignored.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusName);
                    if (playlistStatus == PlaylistStatus.ERROR_EXPANDING) {
                        stopRefreshAnimation();
                        // The feed could not be had: say so rather than leave the list empty.
                        Toast.makeText(Podcast_1604926203_80ad495cd0.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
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
     * Static switch read by onCreateItemContextMenu. While it is true, remote items that are not
     * yet cached can offer the two download entries.
     */
    private static boolean allowCacheDownload = true;
    /**
     * One AdHelper is shared by all instances; isAdEnabled asks it with the key none.
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();
    /**
     * Holds the background colour passed to applyColors.
     */
    private int audioBound;
    /**
     * Last text given to setStatusText. It is kept so it survives a configuration change through
     * the StatusText bundle key.
     */
    private String statusText;
    /**
     * Bound cache service, set in cacheConnection and cleared in onStop. Several actions fall back
     * to explicit intents to the cache service while it is null.
     */
    private AudioCacheService audioCacheService;
    private AudioServiceReceiver audioReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Manager for in-process broadcasts. All four receivers are registered on it in onStart and
     * removed in onStop.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Most recently started refresh pass; onStop cancels it.
     */
    private CacheRefreshTask cacheRefreshTask;
    private View trackInfoView;
    /**
     * Track info dialog state. These fields are saved and restored through the bundle, so the
     * dialog reopens with the same text and scroll position after a configuration change.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched. onPrepareDialog for dialog 3 reads it, and
     * showTrackInfo clears it.
     */
    AudioItem pendingItem;
    /**
     * Running fetch for the info dialog. It is cancelled when the progress dialog is cancelled or
     * the activity is destroyed.
     */
    TrackInfoTask infoTask;
    /**
     * Uri compared by isNewHtml. While it equals a live stream's uri, that stream's info dialog
     * opens without a network fetch.
     */
    volatile String lastBadHtml;
    /**
     * Whether the playlist comes from the manager rather than straight from resource arrays. It
     * decides how onCreate and onRestart load the playlist and whether onStop saves it.
     */
    private boolean playlistExpandable;
    /**
     * Set while an instance is being retained across a configuration change, and cleared again in
     * onPause.
     */
    private boolean retainedInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh action, or null when the menu has not been built yet or the refresh entry was
     * removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Saved under StartProgressWhenActionReady. It is set when startRefreshAnimation runs before
     * the menu item exists, so onCreateOptionsMenu can start the spinner once the item does exist.
     */
    private boolean gotoCurrentItem;
    /**
     * Saved under NeedRefreshAction; it decides whether the options menu keeps the refresh entry.
     */
    private boolean downloadItem;
    /**
     * True while the info dialog should be shown. Dismissing the dialog by OK or by cancel clears
     * it.
     */
    boolean showingTrackInfo;
    /**
     * The playlist shown in the list. After the service connects or applyPlaylist runs, it may be
     * the same object the service holds.
     */
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheSnapshot cacheListener;
    /**
     * Index passed to ActivityUtils.getActivityTitle when the share text falls back to the
     * activity title.
     */
    int selectedIndex = -1;
    /**
     * Action group and list position waiting for a permission answer, or -1 when nothing is
     * pending. Both are cleared on every path that ends the request.
     */
    private int pendingPermissionGroup = -1;
    private int pendingPermissionItem = -1;
    /**
     * Overwritten from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Reused by setRepeatMode, so repeated changes replace the text of one toast instead of
     * queueing several.
     */
    private Toast toast = null;
    private int defaultSeekValue = -536870913;
    private int buttonsView = -536870913;
    /**
     * audioBound2 is true while the audio service is connected; audioBinding is true while a bind
     * has been requested. onStart checks both so it never issues a second bind.
     */
    private boolean audioBound2 = false;
    private boolean audioBinding = false;
    /**
     * cacheBound is true while the cache service is connected; cacheStarted is set once the
     * service has been started and bound in this start cycle. onStop resets both.
     */
    private boolean cacheBound;
    private boolean cacheStarted;
    /**
     * Flags that gate the ringtone, notification, alarm and share context actions, plus whether
     * share is pinned in the action bar.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean showShareAction = true;
    /**
     * Visibility phase of the blinking time view, flipped on each blink tick.
     */
    private boolean blinkHelper = false;
    /**
     * Created along with the activity on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    private final Handler handler = new Handler();
    private AudioService audioService;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Display rotation read at the end of onCreate; it stays -1 until then.
     */
    private int displayRotation = -1;
    /**
     * autoPlayIndex holds the track requested by the launching intent extra AutoPlayTrack, or -1
     * for none; autoPlayPending asks for track 0 instead. Whichever applies is consumed by the
     * first of updateList or the audio connection to see both a service and a playlist.
     */
    private boolean autoPlayPending;
    private int autoPlayIndex = -1;
    /**
     * Callbacks for the audio service binding.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is a WeakBinder, so the service instance is taken from its reference.
            audioService = (AudioService) ((WeakBinder) iBinder).reference.get();
            audioBound2 = true;
            // With both sides present, the service is reconciled with this screen. A missing or
            // empty service playlist receives ours. When the service already holds the same
            // playlist, its instance replaces ours, so the list and the service share one current
            // index and state.
            if (!(playlist == null || audioService == null)) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                } else if (playlist.isSamePlaylist(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    PlaylistAdapter2 playlistAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }
                // Once the service is known, a refresh pass can fill in the playback statuses.
                startCacheRefresh();
                // A specific track from the launch intent wins over the generic auto-play of track
                // 0. Both requests are cleared so the play happens only once.
                if (autoPlayIndex >= 0) {
                    playTrack(autoPlayIndex);
                    autoPlayIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Rebuilds the menu so the go-to-current-track entry can appear now that the service
            // is known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            audioBound2 = false;
        }
    };
    /**
     * Callbacks for the cache service binding.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            audioCacheService = (AudioCacheService) ((WeakBinder) iBinder).reference.get();
            cacheBound = true;
            // The shared cache file is merged into this screen's own file, which is then made
            // current, so records written under the shared name are not lost. onStart runs the
            // same pair of calls when the service is already bound.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604926203_80ad495cd0_cache.dat");
            // If the service is already playing this playlist, auto-play is turned on for it.
            if (!(audioService == null || playlist == null || !playlist.isSamePlaylist(audioService.getPlaylist()))) {
                audioService.setAutoPlay(true);
            }
            // The adapter gets the cache so rows can show their download state; a refresh pass
            // then rechecks the files.
            PlaylistAdapter2 playlistAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setCache(audioCacheService);
            }
            startCacheRefresh();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // The adapter is detached from the cache so rows stop reading from a service that is
            // gone.
            cacheBound = false;
            cacheListener = null;
            PlaylistAdapter2 playlistAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setCache(null);
            }
        }
    };
    /**
     * Tick action for BlinkTimer: it alternates the current-time view between visible and
     * invisible.
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (blinkHelper) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkHelper = !blinkHelper;
            }
        }
    });
    /**
     * Polls the service position into the seek bar and time text. It reposts itself every second
     * only while audio is playing, so it stops by itself on pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 means there is none; the bar is still set to it, and the
                    // text shows 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(FormatUtils.formatMilliseconds(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(this, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Collapses the refresh action view and clears the deferred-start flag, so a later
     * onCreateOptionsMenu does not restart the spinner.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        gotoCurrentItem = false;
    }

    /**
     * The intent carries only the file name. The playlist itself goes through the manager's static
     * current playlist, which is set before the service is started.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0.PlaylistManager.action.SAVE", null, this, Podcast_1604926203_80ad495cd0_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604926203_80ad495cd0_playlist.json");
        Podcast_1604926203_80ad495cd0_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Each caller passes its own requestCode. With flags 0, a PendingIntent that differs only in
     * extras would otherwise resolve to the existing one and keep that one's track index.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int playlistIndex, String title, int requestCode) {
        return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, playlistIndex, title), 0);
    }

    /**
     * Builds the PLAY intent for the audio service. It carries the track index, player type 2, the
     * playlist id when a playlist is given, the manager's action prefix and an optional title.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int playlistIndex, String title) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlistIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604926203_80ad495cd0_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }
        // A nested PendingIntent, built from the manager's load intent for the saved playlist
        // file, travels with the play intent. It gets a fresh request code so it is not merged
        // with earlier ones.
        Intent buildIntent = Podcast_1604926203_80ad495cd0_PlaylistManager.createLoadIntent(context, "Podcast_1604926203_80ad495cd0_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), buildIntent, 0));
        return intent;
    }

    /**
     * Builds the share text for an item: the title, then artist, album and formatted year in
     * parentheses where present, then the uri, all placed in the listening_to string. For title
     * Intro, artist Ann, no album or year, and uri intro.mp3, the inner text is Intro (Ann)
     * intro.mp3. With no title only the uri is used; with neither, the description is empty.
     */
    private String describeItem(AudioItem item) {
        String description = "";
        if (item != null) {
            String text = item.title;
            if (text != null && text.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                // Each field becomes a non-null marker when it has text, so the chain below can
                // choose separators: a comma goes before a field only when something already
                // precedes it inside the parentheses.
                Object hasArtist = (artist == null || artist.length() <= 0) ? null : 1;
                Object hasAlbum = (album == null || album.length() <= 0) ? null : 1;
                Object hasYear = (year == null || year.length() <= 0) ? null : 1;
                if (!(hasArtist == null && hasAlbum == null && hasYear == null)) {
                    text = text + " (";
                    if (hasArtist != null) {
                        text = text + artist;
                        if (hasAlbum != null) {
                            text = text + ", " + album;
                        }
                        if (hasYear != null) {
                            // The year string is parsed by DateParser and formatted with flags
                            // 524304, which are DateUtils FORMAT_ABBREV_ALL plus FORMAT_SHOW_DATE,
                            // giving a short date.
                            text = text + ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), 524304);
                        }
                    } else if (hasAlbum != null) {
                        text = text + album;
                        if (hasYear != null) {
                            text = text + ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), 524304);
                        }
                    } else if (hasYear != null) {
                        text = text + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), 524304);
                    }
                    text = text + ")";
                }
                if (text.length() > 0) {
                    text = text + " " + item.uri;
                    description = text;
                } else {
                    description = text + item.uri;
                }
            } else {
                text = item.uri;
                if (text != null && text.length() > 0) {
                    description = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, new Object[]{description});
    }

    /**
     * maxAgeMillis is the maximum age in milliseconds handed to the manager. Callers pass 0 or 86400000 (24 ×
     * 60 × 60 × 1000, one day).
     */
    private void loadPlaylist(long maxAgeMillis) {
        // Replies arrive as the manager broadcasts handled by PlaylistManagerReceiver.
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0.PlaylistManager.action.LOAD", null, this, Podcast_1604926203_80ad495cd0_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604926203_80ad495cd0_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Called from the fetch callbacks, so the dialog work is posted to the main-thread handler.
     * The progress dialog is removed rather than just dismissed, so the next showDialog(3) builds
     * it again; the fields are then filled and dialog 2 opens.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    fillTrackInfo(item, result);
                    // The scroll position resets to the top for newly fetched info; only a
                    // restored dialog keeps its saved position.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies the repeat mode to the service and the playlist, and stores it under REPEAT_MODE in
     * the preference file named after SoundBoardActivity. It toasts message when one is given; the
     * options menu passes null for no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                // commit writes the preference synchronously before returning.
                edit.commit();
            }
        }
        if (message != null && message.length() > 0 && message != null && message.length() > 0) {
            // One toast is created lazily and then reused.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    // Fills the track info dialog fields, adding stream statistics when a result is available.
    private void fillTrackInfo(AudioItem item, DownloadResult result) {
        String shoutcast;
        // DownloadResult.empty() is treated like null, so no statistics section is built.
        if (result != null && result != DownloadResult.empty()) {
            String separator = System.getProperty("line.separator");
            // With a song title, the dialog title becomes the item title, two line breaks and the
            // song. For example, item title Radio and song Night Mix give Radio, a blank line,
            // then Night Mix. Without a song title, the item title alone is used.
            trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + separator + separator + result.getSongTitle() : item.title;
            // The statistics are five lines built from string resources: online or offline,
            // current and unique listeners, peak listeners, maximum listeners, and bitrate.
            shoutcast = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                    + separator + getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners)})
                    + separator + getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(result.peakListeners)})
                    + separator + getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(result.maxListeners)})
                    + separator + getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(result.bitrate)});
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        // Artist, album and year are cleared, so onPrepareDialog hides those three sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Both buttons share onClickListener and are told apart by the which value it receives; a back
     * press or outside touch goes to onCancelListener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * The cached file name is resolved to a path by the cache service. A null or empty name, or no
     * service, counts as a missing file.
     */
    private boolean cachedFileExists(AudioCacheService cache, String path) {
        return cache != null && path != null && path.length() > 0 && new File(cache.getFilePath(path)).exists();
    }

    /**
     * Returns false for a null uri and for the uri recorded in lastBadHtml, and true otherwise.
     */
    private boolean isNewHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * group is the action group (1 ringtone, 2 notification, 3 alarm) and position the playlist position.
     * Both are kept so the permission result can resume the action, and the group doubles as the
     * permission request code.
     */
    private void requestStoragePermission(int group, int position) {
        pendingPermissionGroup = group;
        pendingPermissionItem = position;
        // 0 is PackageManager.PERMISSION_GRANTED. When the permission is already held the action
        // runs at once, mapping groups 1, 2 and 3 to ringtone types 1, 2 and 4, and the pending
        // state is cleared.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            switch (group) {
                case 1:
                    setAsRingtone(position, 1);
                    break;
                case 2:
                    setAsRingtone(position, 2);
                    break;
                case 3:
                    setAsRingtone(position, 4);
                    break;
            }
            pendingPermissionGroup = -1;
            pendingPermissionItem = -1;
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    // -2 is the negative button and -1 the positive one. Only a positive answer
                    // keeps the pending state for onRequestPermissionsResult.
                    switch (which) {
                        case -2:
                            pendingPermissionGroup = -1;
                            pendingPermissionItem = -1;
                            return;
                        case -1:
                            // The group serves as the request code and is read back in
                            // onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(Podcast_1604926203_80ad495cd0.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingPermissionGroup);
                            return;
                        default:
                            pendingPermissionGroup = -1;
                            pendingPermissionItem = -1;
                            return;
                    }
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialogInterface) {
                    pendingPermissionGroup = -1;
                    pendingPermissionItem = -1;
                }
            });
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingPermissionGroup);
        }
    }

    /**
     * The title view is looked up lazily, and again after onStop or playTrack clear it.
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
     * Hands newPlaylist to the audio service. When the service holds the same playlist in another
     * object, the service's current position and state are carried onto newPlaylist first.
     */
    private void applyPlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // Nothing is carried over when the service playlist matches this screen's current
                // playlist. When it matches neither that nor newPlaylist, the method returns
                // without touching the service, so another screen's playback is untouched.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept only when newPlaylist has the service's current
                    // item at that index; otherwise the item is looked up by identity, then by
                    // uri. For example, if an expansion inserted one newer episode at the top,
                    // index 3 now points to another item, the lookup finds the same item at 4, and
                    // 4 becomes current.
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
                    // An index that was not found stays -1 and is not applied, so newPlaylist
                    // keeps its own current index.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The new object takes the service's playback state, so rows show the right state
                // straight away.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Shows a confirmation first. A positive answer opens the system screen for changing system
     * settings for this package, and the result comes back in onActivityResult with request code
     * 50.
     */
    private void requestSettingsPermission(int group, int position) {
        pendingPermissionGroup = group;
        pendingPermissionItem = position;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case -2:
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                        return;
                    case -1:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, 50);
                        return;
                    default:
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                pendingPermissionGroup = -1;
                pendingPermissionItem = -1;
            }
        });
    }

    /**
     * position is the playlist position and ringtoneType the ringtone type (1, 2 or 4). Checks run in order
     * (storage, playlist, item, live stream, then type), and each failure shows its own toast.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getRingtoneTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
                        return;
                    } else if (isCellularDevice() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        // The work is done by SetRingtoneService, which receives the item, the
                        // playlist folder and the type.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                        return;
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getRingtoneTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
    }

    /**
     * The index is set first so the service receives the playlist already pointing at track index.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem audioItem = null;
        // The item comes from the adapter, so with no adapter attached nothing plays even though
        // the index was already set.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            audioItem = adapter.getItem(index);
        }
        if (audioItem != null && audioService != null) {
            // The service receives this playlist and auto-play before the play intent, so the
            // intent's index refers to this playlist.
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
            if (audioCacheService != null) {
                // Playback resumes from the position the cache service remembers for this uri; a
                // negative value means none, and no SEEK_TO is sent.
                int seekPosition = audioCacheService.getPosition(audioItem.uri);
                if (seekPosition >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                }
            }
            startService(intent);
            // Cleared so setStatusText looks the title view up again.
            trackTitleView = null;
            // If the service is not bound yet, the play intent is also used to bind with flag 1,
            // BIND_AUTO_CREATE. audioBinding keeps onStart from binding a second time.
            if (!audioBound2) {
                audioBinding = true;
                bindService(intent, audioConnection, 1);
            }
        }
    }

    /**
     * Maps the RingtoneManager type constants 1, 2 and 4 to their names. Any other value throws
     * IllegalArgumentException, so callers must pass only those three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * Looked up lazily, in the same way as the title view.
     */
    private void setCurrentTime(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * Each call starts a new pass on a new task; the field keeps only the latest task, which is
     * the one onStop cancels.
     */
    private void startCacheRefresh() {
        cacheRefreshTask = new CacheRefreshTask();
        if (cacheRefreshTask != null) {
            cacheRefreshTask.execute(new Void[0]);
        }
    }

    /**
     * Lower-cases the activity type, giving podcast_event.
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Starts the manager's expansion of the feed. A placeholder playlist with the same id and
     * modes is registered with the manager first. The intent then names the four resource arrays
     * holding files, titles, descriptions and track types, and asks the manager to save the result
     * to the playlist file.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604926203_80ad495cd0_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Podcast_1604926203_80ad495cd0/podcast_playlist_193";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0_Episode";
        Playlist placeholderPlaylist = builder.build();
        Podcast_1604926203_80ad495cd0_PlaylistManager.setCurrentPlaylist(placeholderPlaylist);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604926203_80ad495cd0_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604926203_80ad495cd0_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604926203_80ad495cd0_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604926203_80ad495cd0_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604926203_80ad495cd0_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The refresh spinner starts now, or as soon as the menu item exists.
        startRefreshAnimation();
    }

    /**
     * Shows playlist in the list, creating the adapter on first use and otherwise swapping its
     * playlist and cache. It then restores the saved scroll position and may start a pending
     * auto-play.
     */
    private void updateList() {
        if (recyclerView != null) {
            boolean samePlaylist;
            if (recyclerView.getAdapter() == null) {
                // The adapter is created with this activity as its context and as both listeners,
                // so row clicks and context menus come back to onItemClick and
                // onCreateItemContextMenu.
                recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604926203_80ad495cd0));
            } else {
                PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        adapter.setCache(audioCacheService);
                    }
                }
            }
            restoreScroll();
            // Auto-play runs only when the service is stopped, or is paused on another playlist,
            // so it never interrupts playback or resumes a paused track of this playlist. The
            // request is consumed even when nothing plays.
            if (playlist != null && audioService != null) {
                if (autoPlayIndex >= 0) {
                    samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                        playTrack(autoPlayIndex);
                    }
                    autoPlayIndex = -1;
                } else if (autoPlayPending) {
                    samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                        playTrack(0);
                    }
                } else {
                    // With no auto-play pending, the method returns here.
                    return;
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Returns SEQUENTIAL, because the local assigned first is non-null and is returned at once.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffleMode != null) {
            return shuffleMode;
        }
        if (playlist != null) {
            return playlist.shuffleMode;
        }
        return audioService != null ? audioService.getShuffleMode() : Playlist.ShuffleMode.SEQUENTIAL;
    }

    /**
     * Scrolls to the first fully visible position stored by saveScroll in the activity's private
     * preferences, defaulting to 0.
     */
    private void restoreScroll() {
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            int firstVisiblePosition = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(firstVisiblePosition);
            }
        }
    }

    private void saveScroll() {
        if (layoutManager != null) {
            // -1 means no row is completely visible, and is stored as 0.
            int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisiblePosition == -1) {
                firstVisiblePosition = 0;
            }
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                SharedPreferences.Editor edit = preferences.edit();
                if (edit != null) {
                    edit.putInt("listIndex", firstVisiblePosition);
                    // The player state and current index are stored along with the scroll
                    // position; restoreScroll reads only listIndex.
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
     * True when this screen's playlist is the one loaded in the service. The audio broadcasts and
     * the previous and next buttons depend on it.
     */
    private boolean isCurrentPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before Android 6.0 (API 23), apps can change system settings without this grant.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.System.canWrite(this);
    }

    /**
     * getPhoneType returns 0, PHONE_TYPE_NONE, on devices without a phone radio; a missing
     * TelephonyManager counts as cellular.
     */
    private boolean isCellularDevice() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * Compares against Environment.MEDIA_MOUNTED.
     */
    private static boolean isStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh action view when the menu item exists; otherwise it records that
     * onCreateOptionsMenu should start the spinner.
     */
    private void startRefreshAnimation() {
        boolean pending;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        } else {
            pending = true;
        }
        gotoCurrentItem = pending;
    }

    /**
     * Keeps backgroundColor in audioBound unless it is -1, in which case the previous value stays.
     */
    @Override
    protected final void applyColors(int backgroundColor, int accentColor) {
        if (backgroundColor != -1) {
            audioBound = backgroundColor;
        }
    }

    /**
     * Builds the long-press menu for a row. Every entry uses the list position as its item id and
     * a group id as the action: 4 share, 11 download and play, 12 download, 13 cancel download, 14
     * stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete. onContextItemSelected reads both
     * ids back.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu contextMenu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                contextMenu.setHeaderTitle(item.title);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Without a bound cache service, only the share entry can be offered.
            if (audioCacheService != null) {
                boolean isCurrent;
                // Remote items not yet cached get the download and stream entries; local or cached
                // items take the else branch with play, pause, stop, rewind and delete.
                if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.uri)) {
                    if (allowCacheDownload) {
                        String downloadUri = item.uri;
                        CacheItem.CacheStatus downloadStatus;
                        // Download is offered only when the item is not already queued,
                        // downloading, downloaded or playing; download-and-play is also held back
                        // while the item is streaming.
                        boolean canDownload = audioCacheService != null
                                && (downloadStatus = audioCacheService.getStatus(downloadUri)) != CacheItem.CacheStatus.QUEUED
                                && downloadStatus != CacheItem.CacheStatus.DOWNLOADING
                                && downloadStatus != CacheItem.CacheStatus.DOWNLOADED
                                && downloadStatus != CacheItem.CacheStatus.PLAYING;
                        if (canDownload) {
                            if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                contextMenu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            contextMenu.add(12, position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    String cancelUri = item.uri;
                    if (audioCacheService != null && audioCacheService.getStatus(cancelUri) == CacheItem.CacheStatus.DOWNLOADING) {
                        contextMenu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    String streamUri = item.uri;
                    CacheItem.CacheStatus streamStatus;
                    // Stream is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    boolean canStream = audioCacheService != null
                            && (streamStatus = audioCacheService.getStatus(streamUri)) != CacheItem.CacheStatus.STREAMING
                            && streamStatus != CacheItem.CacheStatus.DOWNLOADING
                            && streamStatus != CacheItem.CacheStatus.DOWNLOADED
                            && streamStatus != CacheItem.CacheStatus.PLAYING;
                    if (canStream) {
                        contextMenu.add(14, position, 0, R.string.audio_context_menu_stream);
                    }
                    // isCurrent requires the service to hold this playlist with this position as
                    // current. In this branch, pause and stop follow the service's live state.
                    isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (isCurrent && audioService.isPlaying()) {
                        contextMenu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }
                    // Rewind appears for the current item when the service has a position past 0,
                    // and for other items when the cache remembers a resume position past 0.
                    if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                        contextMenu.add(17, position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            contextMenu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        contextMenu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    // In this branch the playlist's stored state decides the entries: play unless
                    // this item is current and playing, pause while playing or preparing, and stop
                    // unless stopped.
                    AudioService.PlaybackState state = playlist.state;
                    if (!isCurrent || state != AudioService.PlaybackState.Playing) {
                        contextMenu.add(15, position, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrent) {
                        if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                            contextMenu.add(16, position, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.PlaybackState.Stopped) {
                            contextMenu.add(17, position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            contextMenu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        contextMenu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete appears only for items the cache reports as cached.
                    if (item != null && audioCacheService.isCached(item.uri)) {
                        contextMenu.add(19, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareEnabled) {
                contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
            }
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
     * Opens the episode screen for the clicked row. FLAG_ACTIVITY_CLEAR_TOP brings back an episode
     * screen already in the task instead of stacking another one. The playlist is passed through
     * the manager's static current playlist rather than in the intent, and the start is handed to
     * AdLoader.showInterstitial as an IntentLauncher.
     */
    @Override
    public final void onItemClick(int position) {
        if (position >= 0) {
            Intent intent = new Intent(this, Podcast_1604926203_80ad495cd0_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", position);
            Podcast_1604926203_80ad495cd0_PlaylistManager.setCurrentPlaylist(playlist);
            AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
        }
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604926203_80ad495cd0_activity_title);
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
     * Loads the parent's ads, then the banner into the content ad layout.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Request code 50 is the write-settings screen opened by requestSettingsPermission. Once that
     * grant is held, the pending action continues with the storage permission step; otherwise the
     * pending action is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 50) {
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
     * Player buttons. Play, pause and stop go to the service. Previous and next go to the service
     * when it holds this playlist; otherwise they only move this playlist's index and redraw the
     * list.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Play starts at this playlist's current index, or at 0 when there is no
                    // playlist.
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    getEventName();
                    getString(R.string.Podcast_1604926203_80ad495cd0_activity_title);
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
                if (isCurrentPlaying()) {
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
                if (isCurrentPlaying()) {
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
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Runs the action chosen in a row's context menu, where the item id is the list position and
     * the group id is the action set up in onCreateItemContextMenu. An item id of -1 and unknown
     * groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId != -1) {
            int groupId = menuItem.getGroupId();
            if (groupId != 6) {
                Intent intent = null;
                switch (groupId) {
                    // Groups 1 to 3 set the item as ringtone, notification or alarm sound when
                    // enabled. Without the system-settings grant, that grant is requested first;
                    // the storage permission step follows in either case.
                    case 1:
                        if (ringtoneEnabled) {
                            if (canWriteSettings()) {
                                requestStoragePermission(1, itemId);
                            } else {
                                requestSettingsPermission(1, itemId);
                            }
                        }
                        break;
                    case 2:
                        if (notificationEnabled) {
                            if (canWriteSettings()) {
                                requestStoragePermission(2, itemId);
                            } else {
                                requestSettingsPermission(2, itemId);
                            }
                        }
                        break;
                    case 3:
                        if (alarmEnabled) {
                            if (canWriteSettings()) {
                                requestStoragePermission(3, itemId);
                            } else {
                                requestSettingsPermission(3, itemId);
                            }
                        }
                        break;
                    // Share builds the text with describeItem and starts a plain-text SEND intent;
                    // errors become toasts and no intent is sent.
                    case 4:
                        if (shareEnabled) {
                            if (playlist != null) {
                                AudioItem item = playlist.getItem(itemId);
                                if (item != null) {
                                    String shareText = describeItem(item);
                                    // If the description comes back empty, the activity title
                                    // fills in.
                                    if (shareText.length() == 0) {
                                        shareText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
                                    }
                                    intent = new Intent("android.intent.action.SEND");
                                    intent.setType("text/plain");
                                    intent.putExtra("android.intent.extra.TEXT", shareText);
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
                    // Download and play: a play PendingIntent with a fresh request code is handed
                    // to the cache download call with the autoplay flag set. Without a bound
                    // cache, the same request goes out as a DOWNLOAD intent with AUTOPLAY and the
                    // PendingIntent attached.
                    case 11:
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(itemId);
                            if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                                int requestCode = RequestCodes.next();
                                PendingIntent playIntent = createPlayPendingIntent(this, playlist, itemId, item.title, requestCode);
                                if (playIntent != null) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(item.uri, false, true, playIntent);
                                    } else {
                                        Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
                                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                                        startService(downloadIntent);
                                    }
                                    getEventName();
                                    getString(R.string.Podcast_1604926203_80ad495cd0_activity_title);
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    // Download only: the same cache request without autoplay, sent as an intent
                    // when the cache service is not bound.
                    case 12:
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(itemId);
                            if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                                if (audioCacheService == null) {
                                    Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                } else {
                                    audioCacheService.download(item.uri, false);
                                }
                            }
                        }
                        break;
                    // Cancelling needs the bound cache service; without it, the choice has no
                    // effect.
                    case 13:
                        if (!(playlist == null || audioCacheService == null)) {
                            AudioItem item = playlist.getItem(itemId);
                            if (item != null) {
                                audioCacheService.cancelDownload(item.uri);
                            }
                        }
                        break;
                    // Stream and play both go through playTrack, which resumes from the cached
                    // position.
                    case 14:
                    case 15:
                        playTrack(itemId);
                        getEventName();
                        getString(R.string.Podcast_1604926203_80ad495cd0_activity_title);
                        break;
                    // Pause and stop act only when the row is the current item of the playlist
                    // loaded in the service.
                    case 16:
                        if (!(audioService == null || playlist == null || !playlist.isSamePlaylist(audioService.getPlaylist()) || !playlist.isCurrentIndex(itemId))) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(pauseIntent);
                        }
                        break;
                    case 17:
                        if (!(audioService == null || playlist == null || !playlist.isSamePlaylist(audioService.getPlaylist()) || !playlist.isCurrentIndex(itemId))) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(stopIntent);
                        }
                        break;
                    // Rewind: for the current item the service seeks to 0 and the cached resume
                    // position is reset; for other items only the cached position is reset. The
                    // list is redrawn when either happened.
                    case 18:
                        if (audioService != null && playlist != null) {
                            boolean rewound = false;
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
                    // Delete goes to the cache service directly, or as a DELETE intent when it is
                    // not bound. The DELETED broadcast then produces a toast through
                    // AudioCacheServiceReceiver.
                    case 19:
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(itemId);
                            if (item != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.delete(item.uri);
                                } else {
                                    Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                    deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
                                    startService(deleteIntent);
                                }
                            }
                        }
                        break;
                    default:
                        return super.onContextItemSelected(menuItem);
                }
                return true;
            }
            // Group 6 opens the track info dialog for the item.
            if (playlist != null) {
                // Showing dialog 3 makes onPrepareDialog start the fetch for pendingItem.
                AudioItem item = playlist.getItem(itemId);
                if (item != null) {
                    pendingItem = item;
                    showDialog(3);
                }
            }
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Sets up the list and restores dialog and refresh state after a configuration change, then
     * obtains the playlist. If the manager is already loading or expanding, its broadcast will
     * deliver the playlist. If the playlist is expandable, it is loaded from the saved file.
     * Otherwise it is built straight from the resource arrays and shown.
     */
    @Override
    public void onCreate(Bundle bundle) {
        boolean pendingInfoResponse;
        super.onCreate(bundle);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604926203_80ad495cd0_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (bundle != null) {
            // pendingInfoResponse also becomes true when a fetch was pending, and then selects a maximum age of 0
            // for the playlist load below.
            pendingInfoResponse = bundle.getBoolean("ShowingTrackInfo");
            showingTrackInfo = pendingInfoResponse;
            lastBadHtml = bundle.getString("LastBad7Html");
            pendingItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                pendingInfoResponse = true;
            }
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }
            // The refresh spinner and the refresh menu entry are restored to their earlier state.
            gotoCurrentItem = bundle.getBoolean("StartProgressWhenActionReady");
            downloadItem = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            pendingInfoResponse = false;
        }
        Intent intent = getIntent();
        // Launch extras are read only on a fresh start, so a recreated activity does not auto-play
        // again.
        if (intent != null && bundle == null) {
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // A load or expansion that is already running is not restarted; its broadcast will reach
        // the receiver registered in onStart.
        if (Podcast_1604926203_80ad495cd0_PlaylistManager.isLoadingOrExpanding(this)) {
            if (bundle == null) {
                // On a fresh start, the expandable flag is computed from the track types and files
                // arrays, and the refresh entry is shown exactly when the playlist is expandable.
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604926203_80ad495cd0_track_types, R.array.Podcast_1604926203_80ad495cd0_track_files);
                downloadItem = playlistExpandable;
            }
            if (Podcast_1604926203_80ad495cd0_PlaylistManager.isExpanding(this)) {
                // Only an expansion shows the spinner; a plain load does not.
                startRefreshAnimation();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604926203_80ad495cd0_track_types, R.array.Podcast_1604926203_80ad495cd0_track_files);
            if (playlistExpandable) {
                downloadItem = true;
                if (showingTrackInfo || pendingInfoResponse) {
                    loadPlaylist(0L);
                } else {
                    loadPlaylist(86400000L);
                }
            } else {
                // A non-expandable playlist is built synchronously from the four arrays, with the
                // same id and modes that expandPlaylist uses.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Podcast_1604926203_80ad495cd0/podcast_playlist_193";
                Playlist.PlaylistExpander expander = builder.addTracks(this, R.array.Podcast_1604926203_80ad495cd0_track_files, R.array.Podcast_1604926203_80ad495cd0_track_titles, R.array.Podcast_1604926203_80ad495cd0_track_descriptions, R.array.Podcast_1604926203_80ad495cd0_track_types);
                expander.source = Playlist.PlaylistSource.MANUAL;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0_Episode";
                playlist = expander.build();
                updateList();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume on this screen.
        setVolumeControlStream(3);
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // The rotation is stored only when a display is returned; otherwise displayRotation stays
        // -1.
        Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Dialog 2 is the track info dialog built around audio_track_info; dialog 3 is the
     * indeterminate progress dialog shown while info is fetched.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Closing the dialog by OK or by cancel clears showingTrackInfo, so it is
                        // not reopened after a configuration change.
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Cancelling the progress dialog stops the fetch and removes the dialog,
                        // so the next request builds a fresh progress dialog.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                return progressDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Inflates the list menu. The share action is pinned with an icon when showShareAction is set.
     * The refresh entry is kept only when downloadItem is set, and its spinner starts now if a
     * start was deferred.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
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
        if (downloadItem) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (gotoCurrentItem) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(menuInflater, menu);
    }

    /**
     * The info fetch is cancelled and the service reference dropped; unbinding already happened in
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
     * Handles the options menu; entries it handles return true, and all others go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        Intent intent;
        switch (menuItem.getItemId()) {
            // Opens the episode screen of the current track, but only when the service holds this
            // playlist and it has a current index; otherwise a no_current_track toast is shown.
            case R.id.goto_current_track:
                if (playlist != null && audioService != null) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentIndex = playlist.getCurrentIndex();
                    if (samePlaylist && currentIndex != -1) {
                        intent = new Intent(this, Podcast_1604926203_80ad495cd0_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentIndex);
                        Podcast_1604926203_80ad495cd0_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                break;
            // Refresh saves the scroll position first, so updateList can restore it once the
            // expanded playlist arrives.
            case R.id.refresh:
                saveScroll();
                expandPlaylist();
                getEventName();
                getString(R.string.Podcast_1604926203_80ad495cd0_activity_title);
                break;
            // Repeat choices need a playlist; without one the entry is reported as unhandled.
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
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            // Share text: with a prepared service it is the now-playing text, ignoring the
            // no_track placeholder, followed by the current item's uri; otherwise it is
            // describeItem of the playlist's current item. For example, now-playing text Episode 5
            // and uri ep5.mp3 give the listening_to text for Episode 5, a space, and ep5.mp3. An
            // empty result falls back to the activity title.
            case R.id.share:
                String shareText = "";
                if (audioService == null || !audioService.isPrepared()) {
                    if (!(playlist == null || playlist.getCurrentIndex() == -1)) {
                        shareText = describeItem(playlist.getCurrentItem());
                    }
                } else {
                    String currentTitle = audioService.getNowPlayingText();
                    if (currentTitle != null && currentTitle.length() > 0 && !currentTitle.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, new Object[]{currentTitle});
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (shareText.length() > 0) {
                            shareText = shareText + " ";
                        }
                        shareText = shareText + currentItem.uri;
                    }
                }
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, new Object[]{ActivityUtils.getActivityTitle(this, selectedIndex)});
                }
                intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
                startActivity(intent);
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case R.id.shuffle_mode_off:
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                Playlist.ShuffleMode newShuffleMode = Playlist.ShuffleMode.SHUFFLE;
                handled = false;
                break;
            default:
                handled = false;
                break;
        }
        // The superclass is asked only when handled is false.
        return handled || super.onOptionsItemSelected(menuItem);
    }

    /**
     * The list position is stored on every pause, so restoreScroll can return to it.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScroll();
        retainedInstance = false;
    }

    /**
     * Fills a managed dialog each time it is shown. For dialog 2, each section (artist, album,
     * year, stream statistics, description) shows its heading, line and text only when its text is
     * non-empty. For dialog 3, it starts the info fetch for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        View headingView;
        TextView textView;
        View lineView;
        View sectionTextView;
        if (id == 2) {
            // Before the view exists, or after the dialog was closed, nothing is filled.
            if (showingTrackInfo && trackInfoView != null) {
                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                }
                headingView = trackInfoView.findViewById(R.id.artist_heading);
                lineView = trackInfoView.findViewById(R.id.artist_line);
                sectionTextView = trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (sectionTextView != null) {
                        sectionTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (sectionTextView != null) {
                        ((TextView) sectionTextView).setText(trackInfoArtist);
                        sectionTextView.setVisibility(View.VISIBLE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                sectionTextView = trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (sectionTextView != null) {
                        sectionTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (sectionTextView != null) {
                        ((TextView) sectionTextView).setText(trackInfoAlbum);
                        sectionTextView.setVisibility(View.VISIBLE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                sectionTextView = trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (sectionTextView != null) {
                        sectionTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (sectionTextView != null) {
                        ((TextView) sectionTextView).setText(trackInfoYear);
                        sectionTextView.setVisibility(View.VISIBLE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                sectionTextView = trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (sectionTextView != null) {
                        sectionTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (sectionTextView != null) {
                        ((TextView) sectionTextView).setText(trackInfoShoutcast);
                        sectionTextView.setVisibility(View.VISIBLE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                sectionTextView = trackInfoView.findViewById(R.id.description_text);
                // When the description is empty the method returns here, so the saved scroll
                // position is not applied.
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (sectionTextView != null) {
                        sectionTextView.setVisibility(View.GONE);
                        return;
                    }
                    return;
                }
                if (headingView != null) {
                    headingView.setVisibility(View.VISIBLE);
                }
                if (lineView != null) {
                    lineView.setVisibility(View.VISIBLE);
                }
                if (sectionTextView != null) {
                    ((TextView) sectionTextView).setText(trackInfoDescription);
                    sectionTextView.setVisibility(View.VISIBLE);
                    // The scroll is posted so it runs after the dialog has laid out its content.
                    final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        } else if (id == 3) {
            // Dialog 3 starts one of three fetches for pendingItem, each ending in showTrackInfo:
            // stream statistics for live streams, embedded metadata for assets, and metadata from
            // the uri for everything else.
            final AudioItem audioItem = pendingItem;
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    // A live stream whose uri equals lastBadHtml skips the fetch and opens the
                    // dialog without statistics.
                    if (isNewHtml(audioItem.uri)) {
                        pendingItem = audioItem;
                        Downloader.DownloadListener2 liveCallback = new Downloader.DownloadListener2() {
                            public final void onDownloadComplete(DownloadResult downloadResult) {
                                // A null result is replaced by the empty result, so fillTrackInfo
                                // shows no statistics section.
                                if (downloadResult == null) {
                                    downloadResult = DownloadResult.empty();
                                }
                                showTrackInfo(audioItem, downloadResult);
                            }
                        };
                        Downloader downloader = new Downloader(liveCallback);
                        infoTask = downloader;
                        downloader.execute(new String[]{audioItem.uri});
                        return;
                    }
                    showTrackInfo(audioItem, DownloadResult.empty());
                    return;
                }
                pendingItem = audioItem;
                MetadataListener metadataCallback = new MetadataListener() {
                    public final void onMetadataLoaded(TrackInfo metadata) {
                        if (metadata == null) {
                            metadata = TrackInfo.empty();
                        }
                        showTrackInfo(audioItem, DownloadResult.empty());
                    }
                };
                if (audioItem.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(metadataCallback);
                    infoTask = assetInfoTask;
                    try {
                        String assetPath = audioItem.uri;
                        // Asset items are relative to the playlist's folder. For example, folder
                        // audio and uri ep1.mp3 open audio/ep1.mp3; with no folder the uri is used
                        // as it is.
                        String folder = playlist != null ? playlist.folder : null;
                        if (!(folder == null || "".equals(folder))) {
                            assetPath = folder + "/" + assetPath;
                        }
                        assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        infoTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    showTrackInfo(audioItem, DownloadResult.empty());
                                }
                            });
                            return;
                        }
                        return;
                    }
                }
                MetadataLoadTask urlInfoTask = new MetadataLoadTask(metadataCallback);
                infoTask = urlInfoTask;
                urlInfoTask.execute(new String[]{audioItem.uri});
                return;
            } else if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        dismissDialog(3);
                    }
                });
                return;
            } else {
                return;
            }
        } else {
            return;
        }
    }

    /**
     * The go-to-current-track entry is visible only when the service holds this playlist and it
     * has a current index. supportInvalidateOptionsMenu in the audio connection runs this check
     * again once the service is known.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
        if (gotoItem != null) {
            boolean visible = false;
            if (playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                if (samePlaylist && currentIndex != -1) {
                    visible = true;
                }
            }
            gotoItem.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request code is the action group set by requestStoragePermission. Groups 1, 2 and 3 map
     * to ringtone types 1, 2 and 4 when the first result is 0, PERMISSION_GRANTED. The pending
     * state is cleared afterwards on every path, including denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setAsRingtone(pendingPermissionItem, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setAsRingtone(pendingPermissionItem, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setAsRingtone(pendingPermissionItem, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionGroup = -1;
        pendingPermissionItem = -1;
    }

    /**
     * When the activity comes back into view, an expandable playlist is refreshed. An EXPANDED
     * status expands it again, SAVED loads the saved file with the one-day maximum age, and any
     * other status changes nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604926203_80ad495cd0_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks that an instance is being retained across a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the track info dialog, the status text and the refresh state under the keys onCreate
     * reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", pendingItem);
        }
        bundle.putString("LastBad7Html", lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is read from the live view only while the dialog is showing.
        // Otherwise TrackInfoScrollY is not written, and onCreate's default of 0 applies.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", gotoCurrentItem);
        bundle.putBoolean("NeedRefreshAction", downloadItem);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service once, starts and binds the cache service, and registers the four
     * local receivers. Each step checks its own flag or field, so calling onStart again without
     * onStop does nothing twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        Intent intent;
        if (!audioBound2 && !audioBinding) {
            audioBinding = true;
            intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            // Flag 1 is BIND_AUTO_CREATE; the bound service is delivered to audioConnection.
            bindService(intent, audioConnection, 1);
        }
        if (!cacheBound && !cacheStarted) {
            cacheStarted = true;
            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // The cache service is started before binding, so it keeps running after unbind until
            // it is stopped. 65 is BIND_AUTO_CREATE plus BIND_IMPORTANT.
            startService(intent);
            bindService(intent, cacheConnection, 65);
        } else if (cacheBound && audioCacheService != null) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604926203_80ad495cd0_cache.dat");
        }
        // Each receiver is registered only when its field is null, and each filter also gets the
        // DEFAULT category.
        if (cacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, intentFilter);
            }
        }
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926203_80ad495cd0.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the refresh pass, unbinds the audio service, and detaches the adapter
     * from the cache before releasing and unbinding it. It then unregisters all receivers and
     * drops the cached views.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Podcast_1604926203_80ad495cd0_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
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
        // The adapter lets go of the cache before the service is released, so rows do not read
        // from it afterwards.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache(null);
        }
        // Called whether or not a cache service is currently bound.
        AudioCacheService.release(this, audioCacheService);
        if (cacheBound) {
            unbindService(cacheConnection);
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
        // The views are dropped so progress and status updates after stop have no effect; they are
        // looked up again on next use.
        trackTitleView = null;
        seekBar = null;
        // Stops any spinner and clears the deferred-start flag.
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
