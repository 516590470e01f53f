/*
 * Shows a podcast's episodes in a RecyclerView and drives playback, downloads and playlist loading
 * through three services. AudioService plays tracks, AudioCacheService downloads and tracks
 * per-file cache status, and the playlist manager service loads, expands and saves the playlist
 * JSON. The manager receives playlists through its static setCurrentPlaylist and
 * getCurrentPlaylist, not through intent extras. Results come back as local broadcasts to
 * receivers registered in onStart and unregistered in onStop, which is also where both services
 * are bound and unbound. The playlist, audioService and audioCacheService fields are shared by the
 * binding callbacks, the receivers, the context-menu handlers and CacheRefreshTask.
 * CacheRefreshTask reconciles each item's cache status with the files on disk and with the
 * player's state.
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
 * The adapter is given this instance three times in refreshPlaylistView, as its click,
 * context-menu and item-click callback, so all row interaction ends up in onCreateItemContextMenu,
 * onItemClick and onContextItemSelected.
 */
public class Podcast_1604926121_21be228623 extends MivorioActivity
        implements View.OnClickListener,
        com.mivorio.dev468896.app500418.PlaylistAdapter2.ContextMenuListener,
        com.mivorio.dev468896.app500418.PlaylistAdapter2.ItemClickListener {
    /**
     * Static, so every instance of this activity shares it; onCreateItemContextMenu adds the
     * Download and Download-and-play entries only while it is true.
     */
    private static boolean allowCacheDownload = true;
    /**
     * Shared by all instances; isAdEnabled asks it with the key "none".
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();
    /**
     * Passed to ActivityUtils.getActivityTitle to build the fallback share text when no track text
     * is available.
     */
    int selectedIndex = -1;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * True from onServiceConnected until onStop unbinds or the service disconnects; playTrackAt
     * binds again only while it is false.
     */
    private boolean audioBound2 = false;
    /**
     * Set when a bind is requested and cleared in onStop, so onStart does not issue a second bind
     * while the first is still pending.
     */
    private boolean audioBinding = false;
    /**
     * Holds the request code (1 to 3, matching the ringtone, notification and alarm context
     * groups) across the permission dialog or settings-screen round trip; -1 means nothing is
     * pending.
     */
    private int pendingPermissionGroup = -1;
    /**
     * List position of the item the pending permission request is for; every outcome of the
     * request resets it and the group to -1.
     */
    private int pendingPermissionItem = -1;
    private String statusText;
    private Playlist playlist;
    private CacheSnapshot cacheStatusSource;
    /**
     * Read from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Set from the WeakBinder's reference in audioConnection; null until bound and again after
     * onDestroy.
     */
    private AudioService audioService;
    /**
     * Non-null only while the cache service is bound; onStop sets it back to null after unbinding.
     */
    private AudioCacheService audioCacheService;
    /**
     * Only non-null when onCreateOptionsMenu kept the refresh item; its action view is expanded to
     * show refresh progress.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a refresh animation that was requested before the options menu existed, so
     * onCreateOptionsMenu can start it; it is also kept in the saved instance state.
     */
    private boolean startProgressWhenReady;
    private TextView currentTimeView;
    private SeekBar seekBar;
    private TextView trackTitleView;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean showShareItem = true;
    /**
     * Each receiver field is non-null exactly while that receiver is registered, which lets
     * onStart and onStop register and unregister it once each.
     */
    private AudioServiceReceiver audioReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * cacheBound follows the cache service connection; cacheStarted marks that onStart already
     * started and bound it, so a start is not repeated before the connection arrives.
     */
    private boolean cacheBound;
    private boolean cacheStarted;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set during configuration-change teardown by onRetainCustomNonConfigurationInstance and
     * cleared again in onPause.
     */
    private boolean retainedInstance;
    private CacheRefreshTask cacheRefreshTask;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; true whenever the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * Item whose track information is being fetched; it is written to the saved state as a
     * parcelable and read back in onCreate.
     */
    AudioItem pendingItem;
    /**
     * Whether the track-information dialog is open; it is saved so the dialog state survives
     * recreation, and the dialog's OK and cancel handlers clear it.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll of the track-information dialog, saved in onSaveInstanceState and applied
     * again in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are filled by fillTrackInfo, shown by onPrepareDialog and carried
     * across recreation in the saved instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The running fetch task for track information; it is cancelled when the progress dialog is
     * cancelled or the activity is destroyed.
     */
    TrackInfoTask infoTask;
    /**
     * Compared against a live-stream URI in isNotLastBadHtml; a matching URI skips the network
     * fetch and shows an empty result instead. It is saved under the key "LastBad7Html".
     */
    volatile String lastBadHtml;
    private View trackInfoView;
    /**
     * True when the track resources need expanding by the playlist manager; it makes onStop save
     * the playlist file and onRestart reload it.
     */
    private boolean playlistExpandable;
    /**
     * When true, the first track is played once both the playlist and the audio service are
     * available; refreshPlaylistView and the audio connection clear it after use.
     */
    private boolean autoPlayPending;
    /**
     * Rotation of the default display, recorded at the end of onCreate.
     */
    private int displayRotation = -1;
    /**
     * Flipped on every run of blinkTask, so the current-time view alternates between visible and
     * invisible.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the looper of the constructing thread, which for an activity is the main
     * thread, so posted runnables can touch dialogs and views.
     */
    private final Handler handler = new Handler();

    /**
     * Reconciles each playlist item's cache entry with what is on disk and with the player's
     * state, off the UI thread. doInBackground returns a Boolean saying whether anything changed,
     * and onPostExecute redraws the list only in that case.
     */
    final class CacheRefreshTask extends AsyncTask {
        public CacheRefreshTask() {

        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Service references are copied to locals first, so onStop nulling the fields while
            // the loop runs does not change what the loop uses.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604926121_21be228623.this.audioService;
            boolean cacheRefreshChanged = false;

            // Nothing is done without both a playlist and a bound cache service; the result is
            // then false.
            if (playlist != null && cache != null) {
                // Read once per run; when storage is unusable, every downloaded file counts as
                // missing below.
                boolean externalStorageUsable = StorageUtils.isStorageAvailable();
                boolean autoCache = StorageUtils.isStreamAllowed();

                AudioItem currentItem;

                // With the audio service bound the loop also fixes playing, streaming and paused
                // statuses; without it only the downloaded-file checks run.
                if (audioService != null) {
                    Playlist audioPlaylist = audioService.getPlaylist();
                    // The player's current item matters only when the player holds this same
                    // playlist; otherwise the placeholder from AudioItem.empty() is what each item
                    // is compared with.
                    boolean samePlaylist = playlist.isSamePlaylist(audioPlaylist);

                    if (samePlaylist) {
                        currentItem = audioService.getCurrentItem();
                    } else {
                        currentItem = AudioItem.empty();
                    }

                    // The size is taken once; the loop also stops at the first check after
                    // cancel(), which onStop calls.
                    int cacheCount = playlist.size();

                    for (int i = 0; i < cacheCount && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);

                        // Null entries are skipped rather than aborting the whole refresh.
                        if (item == null) {
                            continue;
                        }

                        String uri = item.uri;
                        boolean isCurrentItem = item.isSameAs(currentItem);

                        // Only items the cache already knows about are reconciled here; the
                        // player-status step further down runs for every item.
                        if (cache.contains(uri)) {
                            CacheItem cacheItem = cache.getCacheItem(uri);

                            // The item is flagged downloaded but its file is gone, or storage is
                            // unmounted, so the flag is cleared. For example, with storage
                            // unavailable externalStorageUsable is false, isCached is false and
                            // setDownloaded(uri, false) runs.
                            if (cacheItem.downloaded) {
                                // File no longer in cache so reset status

                                boolean isCached = externalStorageUsable && isCached(cache, cacheItem.fileName);

                                if (!isCached) {
                                    cache.setDownloaded(uri, false);
                                    cacheRefreshChanged = true;
                                }
                            } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                // Reset the status if the downloaded file is no longer present

                                boolean isCached = externalStorageUsable && isCached(cache, cacheItem.fileName);

                                if (isCached) {
                                    cache.setDownloaded(uri, true);
                                } else {
                                    cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                }

                                cacheRefreshChanged = true;
                            }

                            // Ensure the status is not out of date

                            CacheItem.CacheStatus status = cacheItem.status;

                            // A queued remote item that is not a live stream is handed to the
                            // downloader when StorageUtils.isStreamAllowed() permits it.
                            if (autoCache && status == CacheItem.CacheStatus.QUEUED) {
                                if (item.isRemote() && !item.type.isLiveStream()) {
                                    cache.download(item.uri, false);
                                }
                            } else if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) {
                                boolean stop = !(samePlaylist && isCurrentItem);

                                if (stop) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    cacheRefreshChanged = true;
                                }
                            }
                        }

                        // The player's current item gets its status from the live player:
                        // STREAMING or PLAYING while playing, PAUSED while paused. Any other
                        // player state leaves the status untouched.
                        if (samePlaylist && isCurrentItem) {
                            if (audioService.isPlaying()) {
                                CacheItem.CacheStatus status;

                                if (audioService.isStreaming()) {
                                    status = CacheItem.CacheStatus.STREAMING;
                                } else {
                                    status = CacheItem.CacheStatus.PLAYING;
                                }

                                cache.setStatus(uri, status);
                                cacheRefreshChanged = true;
                            } else if (audioService.isPaused()) {
                                cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                cacheRefreshChanged = true;
                            }
                        }
                    }
                } else {
                    int cacheCount = playlist.size();

                    for (int i = 0; i < cacheCount && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);

                        if (item == null) {
                            continue;
                        }

                        String uri = item.uri;

                        if (cache.contains(uri)) {
                            CacheItem cacheItem = cache.getCacheItem(uri);

                            if (cacheItem.downloaded) {
                                // File no longer in cache so reset status

                                boolean isCached = externalStorageUsable && isCached(cache, cacheItem.fileName);

                                if (!isCached) {
                                    cache.setDownloaded(uri, false);
                                    cacheRefreshChanged = true;
                                }
                            } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                // Reset the status if the downloaded file is no longer present

                                boolean isCached = externalStorageUsable && isCached(cache, cacheItem.fileName);

                                if (isCached) {
                                    cache.setDownloaded(uri, true);
                                } else {
                                    cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                }

                                cacheRefreshChanged = true;
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                // This would occur if the service cannot be bound

                AudioCacheService service = cache;
            }

            // Autoboxed to Boolean, which onPostExecute unboxes.
            return cacheRefreshChanged;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Runs on the UI thread; the list is redrawn only if the task was not cancelled,
            // something changed, and the view still exists.
            boolean updateAdapter = (Boolean) result;

            if (!isCancelled() && updateAdapter && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
            // Do nothing
        }
    }

    private int defaultSeekValue = -536870913;
    private int defaultTrackPosition = -536870913;
    /**
     * The binding callbacks for the cache service; the service instance is reached through the
     * WeakBinder's reference.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            cacheBound = true;

            // Entries from audio_cache.dat are merged first, then this activity's own cache file
            // is made current; onStart repeats the same pair of calls when the service is already
            // bound.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604926121_21be228623_cache.dat");

            // If the player is already holding this playlist, autoplay is turned back on for it.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }

            // The adapter may not exist yet if the playlist is still loading; refreshPlaylistView
            // hands the cache to it when it is created.
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();

            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }

            // A fresh cache connection means statuses may be stale, so a reconcile pass starts
            // right away.
            startCacheRefresh();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // The adapter loses its cache reference, so rows stop reading a service that is gone.
            cacheBound = false;
            cacheStatusSource = null;

            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();

            if (adapter != null) {
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };
    /**
     * Created once and reused by setRepeatMode, so quick repeated changes replace the shown text
     * instead of queueing several toasts.
     */
    private Toast toast = null;
    /**
     * Each run flips the current-time view between visible and invisible and inverts blinkVisible;
     * nothing happens before that view has been looked up.
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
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
     * Copies the player position into the seek bar and time label; while the player is playing it
     * posts itself again after 1000 ms.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService == null || seekBar == null) {
                return;
            }

            int seekPosition = audioService.getPosition();

            // A position of -1 shows "0:00" rather than a formatted time.
            if (seekPosition != -1) {
                seekBar.setProgress(seekPosition);
                updateCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
            } else {
                seekBar.setProgress(seekPosition);
                updateCurrentTime("0:00");
            }

            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000L);
            }
        }
    };
    /**
     * Written by applyColors whenever archiveIndex is not -1.
     */
    private int audioBound;

    private Playlist.ShuffleMode currentShuffleMode() {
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

    /**
     * Also returns true when no TelephonyManager is available, so only a device reporting
     * PHONE_TYPE_NONE counts as non-phone; setAsSound refuses ringtones only in that case.
     */
    private boolean isPhoneDevice() {
        final TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Only MEDIA_MOUNTED counts, so a read-only or removed volume returns false.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * When the audio service connects, it is synced with this activity's playlist and any pending
     * autoplay is carried out.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            audioService = (AudioService) ((WeakBinder) binder).reference.get();
            audioBound2 = true;

            if (playlist != null && audioService != null) {
                Playlist audioPlaylist = audioService.getPlaylist();

                // If the service already has a non-empty playlist that is this same one, its
                // instance is adopted so indices and state match the player. A different playlist
                // in the service is left alone. An empty or missing one is replaced with ours.
                if (audioPlaylist != null && audioPlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(audioPlaylist)) {
                        playlist = audioPlaylist;

                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);

                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.setPlaylist(audioPlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }

                // Reconciles cache statuses now that the player state is known.
                startCacheRefresh();

                // An explicit track from the launch intent wins over autoPlayPending; each is used
                // once and then reset.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }

            // Rebuilds the options menu so goto_current_track visibility reflects the new
            // connection.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            audioBound2 = false;
        }
    };

    /**
     * Clearing startProgressWhenReady as well keeps a later onCreateOptionsMenu from restarting
     * the animation.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        startProgressWhenReady = false;
    }

    /**
     * The playlist travels through setCurrentPlaylist, not as an intent extra; only the file name
     * is in the intent.
     */
    private void savePlaylistFile() {
        // setCurrentPlaylist must run before startService because the manager takes the playlist
        // from that static hand-off; the file name is the same one loadPlaylist reads.
        Intent filterIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926121_21be228623.PlaylistManager.action.SAVE", null, this, Podcast_1604926121_21be228623_PlaylistManager.class);
        String fileName = "Podcast_1604926121_21be228623_playlist.json";

        filterIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);
        Podcast_1604926121_21be228623_PlaylistManager.setCurrentPlaylist(playlist);
        startService(filterIntent);
    }

    private int autoPlayTrack = -1;

    /**
     * Wraps the play intent in a service PendingIntent with no flags; callers pass a fresh
     * RequestCodes.next() code, since PendingIntents that differ only in extras would otherwise
     * match an existing one.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int playTrackNumber, String name, int requestCode) {
        Intent intent = createPlayIntent(context, playlist, playTrackNumber, name);
        int flags = 0;
        PendingIntent playIntent = PendingIntent.getService(context, requestCode, intent, flags);
        return playIntent;
    }

    /**
     * Builds the PLAY intent for AudioService with track index, player type, playlist id, manager
     * action prefix, and the title when it is non-empty. It also carries a PendingIntent that
     * starts the playlist manager's load of the saved JSON file.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int playTrackNumber, String name) {
        Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playTrackNumber);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

        if (playlist != null) {
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }

        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604926121_21be228623_PlaylistManager.getActionPrefix());

        if (name != null && !name.isEmpty()) {
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", name);
        }

        Intent loadIntent = Podcast_1604926121_21be228623_PlaylistManager.createLoadIntent(context, "Podcast_1604926121_21be228623_playlist.json");
        // Each nested load PendingIntent gets its own request code for the same matching reason as
        // in createPlayPendingIntent.
        int requestCode = RequestCodes.next();
        int flags = 0;
        PendingIntent loadPlaylistPendingIntent = PendingIntent.getService(context, requestCode, loadIntent, flags);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", loadPlaylistPendingIntent);
        return playIntent;
    }

    /**
     * Builds the share text. With a title it is "title (album, artist, date) uri", where each part
     * in the parentheses is left out when empty. Without a title it is just the URI. The result is
     * then wrapped in the listening_to string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String str = "";

        if (item != null) {
            String trackName = item.title;

            // Without a title the text is the URI alone; if the URI is also empty, str stays "".
            if (trackName == null || trackName.length() <= 0) {
                trackName = item.uri;

                if (trackName != null && trackName.length() > 0) {
                    str = item.uri;
                }
            } else {
                String album = item.album;
                String artist = item.artist;
                String year = item.date;
                boolean albumDefined = album != null && album.length() > 0;
                boolean artistDefined = artist != null && artist.length() > 0;
                boolean yearDefined = year != null && year.length() > 0;

                // Example: title "Ep 1", album "A", artist "B" and no date gives "Ep 1 (A, B)";
                // with only a date the parentheses hold just the formatted date.
                if (albumDefined || artistDefined || yearDefined) {
                    trackName += " (";

                    if (albumDefined) {
                        trackName += album;

                        if (artistDefined) {
                            trackName += ", " + artist;
                        }

                        if (yearDefined) {
                            Date date = DateParser.parse(year);
                            // Dates are parsed by DateParser and shown as an abbreviated date with
                            // FORMAT_SHOW_DATE | FORMAT_ABBREV_ALL.
                            trackName += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (artistDefined) {
                        trackName += artist;

                        if (yearDefined) {
                            Date date = DateParser.parse(year);
                            trackName += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else {
                        Date date = DateParser.parse(year);
                        trackName += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }

                    trackName += ")";
                }

                // A space separates the title part from the URI appended next.
                if (trackName.length() > 0) {
                    trackName += " ";
                }

                trackName += item.uri;
                str = trackName;
            }
        }

        return getString(R.string.listening_to, str);
    }

    /**
     * Asks the playlist manager to load the saved JSON; maxAge is passed in milliseconds, and
     * callers use either one_day (86,400,000) or 0.
     */
    private void loadPlaylist(long maxAge) {
        Intent filterIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926121_21be228623.PlaylistManager.action.LOAD", null, this, Podcast_1604926121_21be228623_PlaylistManager.class);
        String fileName = "Podcast_1604926121_21be228623_playlist.json";

        filterIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);
        filterIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(filterIntent);
    }

    /**
     * May be called from a fetch listener, so only the field resets happen directly; dialog work
     * is posted to the main-thread handler.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        infoTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The progress dialog is removed before the info dialog is filled and shown,
                    // and the scroll is reset so a new track opens at the top.
                    removeDialog(DIALOG_GET_INFO);
                    fillTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNotLastBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies the mode to the player and to the playlist, persists it as REPEAT_MODE in the shared
     * preferences file with a synchronous commit, and shows a toast only when statusText is
     * non-empty. The options-menu callers pass null, so they show no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String statusText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        SharedPreferences appSettings = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE);

        if (appSettings != null) {
            SharedPreferences.Editor preferencesEditor = appSettings.edit();

            if (preferencesEditor != null) {
                preferencesEditor.putString("REPEAT_MODE", repeatMode.name());
                preferencesEditor.commit();
            }
        }

        if (statusText != null && statusText.length() > 0) {
            if (statusText != null && statusText.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }

                if (toast != null) {
                    toast.setText(statusText);
                    toast.show();
                }
            }
        }
    }

    /**
     * A result other than the DownloadResult.empty() instance (compared by reference) adds the
     * stream's song title after a blank line and builds the status block; otherwise only the item
     * title is kept. Artist, album and year are always cleared, so onPrepareDialog hides those
     * sections.
     */
    private void fillTrackInfo(AudioItem item, DownloadResult trackInfo) {
        if (trackInfo != null && trackInfo != DownloadResult.empty()) {
            String eoln = System.getProperty("line.separator");

            if (trackInfo.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + eoln + eoln + trackInfo.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }

            StringBuilder shoutcast = new StringBuilder();
            // An online value of 0 reads as offline; any other value reads as online.
            int statusId = trackInfo.online == 0 ? R.string.metadata_status_offline : R.string.metadata_status_online;
            shoutcast.append(getString(statusId)).append(eoln);
            shoutcast.append(getString(R.string.metadata_current_listeners, trackInfo.currentListeners, trackInfo.uniqueListeners)).append(eoln);
            shoutcast.append(getString(R.string.metadata_peak_listeners, trackInfo.peakListeners)).append(eoln);
            shoutcast.append(getString(R.string.metadata_max_listeners, trackInfo.maxListeners)).append(eoln);
            shoutcast.append(getString(R.string.metadata_bitrate, trackInfo.bitrate));

            trackInfoShoutcast = shoutcast.toString();
        } else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }

        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    private final static int DIALOG_TRACK_INFO = 2;
    private final static int DIALOG_GET_INFO = 3;

    /**
     * The same listener handles both buttons, so it must tell them apart by its which argument, as
     * the permission dialogs do.
     */
    private void showConfirmDialog(String text, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(text).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Callers pass the cache item's file name, not its URI; a null cache or an empty name gives
     * false, and otherwise the result is whether the path from getFilePath exists.
     */
    private boolean isCached(AudioCacheService cache, String uri) {
        if (cache == null) {
            return false;
        }

        if (uri == null || uri.length() <= 0) {
            return false;
        }

        String filepath = cache.getFilePath(uri);
        File file = new File(filepath);

        return file.exists();
    }

    /**
     * A null URI returns false; otherwise true unless it equals lastBadHtml.
     */
    private boolean isNotLastBadHtml(String uri) {
        if (uri != null && !uri.equals(lastBadHtml)) {
            return true;
        }

        return false;
    }

    /**
     * Records the pending request, then takes one of three paths. If permission is already
     * granted, it acts at once. If a rationale should be shown, it asks first through a confirm
     * dialog. Otherwise it requests directly, and onRequestPermissionsResult finishes the job.
     */
    private void checkStoragePermission(int requestCode, int menuItemId) {
        pendingPermissionGroup = requestCode;
        pendingPermissionItem = menuItemId;

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                String[] permissions = new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
                                // The request code comes from the field, which still holds the
                                // requestCode recorded at the start.
                                ActivityCompat.requestPermissions(Podcast_1604926121_21be228623.this, permissions, pendingPermissionGroup);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                                break;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                    }
                };

                showConfirmDialog(message, clickListener, cancelListener);
            } else {
                String[] permissions = new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            }
        } else {
            // Request codes 1, 2 and 3 map to ringtone, notification and alarm, the same numbers
            // as the matching CONTEXT_GROUP constants.
            switch (requestCode) {
                case 1:
                    setAsSound(menuItemId, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(menuItemId, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(menuItemId, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }

            pendingPermissionGroup = -1;
            pendingPermissionItem = -1;
        }
    }

    /**
     * Hands newPlaylist to the player while keeping the player on the track it is already on. If
     * the player holds a different playlist, the method returns without touching the player.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.prepare();

                // Index matching is skipped when the player's playlist matches the current one.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();

                    // Locate the track the service is playing within the new playlist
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

                    // An index of -1, or one out of range, leaves the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The playback state is copied from the player so that context menus built from
                // playlist.state stay correct.
                newPlaylist.state = audioService.getState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Also stores the text in statusText so it is saved and restored; the view is looked up lazily
     * because playTrackAt and onStop set trackTitleView to null.
     */
    private void setTrackTitle(String trackStatusText) {
        statusText = trackStatusText;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(trackStatusText);
        }
    }

    /**
     * Chosen to differ from the permission request codes 1 to 3, so onActivityResult can recognise
     * the settings-screen return.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Always explains first; a positive answer opens the system write-settings screen for this
     * package, and onActivityResult continues into checkStoragePermission if access was granted.
     */
    private void checkWriteSettingsPermission(int requestCode, int menuItemId) {
        pendingPermissionGroup = requestCode;
        pendingPermissionItem = menuItemId;

        String message = getString(R.string.write_settings_permission_request);

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingPermissionGroup = -1;
                pendingPermissionItem = -1;
            }
        };

        showConfirmDialog(message, clickListener, cancelListener);
    }

    /**
     * Checks, in order: storage mounted, playlist present, valid position, not a live stream, and
     * a phone device when the type is a ringtone. Then SetRingtoneService receives the item, the
     * playlist folder and the type. Each failure shows its own toast.
     */
    private void setAsSound(int position, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } else {
            if (playlist != null) {
                AudioItem selectedItem = null;

                if (playlist.isValidIndex(position)) {
                    selectedItem = playlist.getItem(position);
                }

                if (selectedItem != null) {
                    if (selectedItem.type.isLiveStream()) {
                        String message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        // A ringtone cannot be set on a device without telephony

                        if (!isPhoneDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", selectedItem);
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
        }
    }

    /**
     * The playlist's current index is set before the null checks, so it changes even when nothing
     * is played. The service is started with PLAY and the track index, plus SEEK_TO when the cache
     * holds a resume position of 0 or more.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = null;

        if (adapter != null) {
            item = adapter.getItem(index);
        }

        if (item == null || audioService == null) {
            return;
        }

        audioService.setPlaylist(playlist);
        audioService.playerType = 2;
        audioService.setAutoPlay(true);

        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);

        if (audioCacheService != null) {
            int seekTo = audioCacheService.getPosition(item.uri);

            if (seekTo >= 0) {
                intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
            }
        }

        // Starting the service before binding keeps playback running after onStop unbinds; the
        // bind happens only if no connection exists yet.
        startService(intent);
        trackTitleView = null;

        if (!audioBound2) {
            audioBinding = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Only the three RingtoneManager types are accepted; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int ringtoneType) {
        int id;

        switch (ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return getString(id);
    }

    /**
     * Looks up the view only once; after that the cached reference is reused.
     */
    private void updateCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * Gives the manager an empty playlist skeleton with id, source, modes and episode-screen
     * class. The manager fills it from the four resource arrays and saves it afterwards. The
     * outcome arrives as PLAYLIST_EXPANDED or as ERROR.
     */
    private void requestPlaylistExpansion() {
        Intent filterIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926121_21be228623.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604926121_21be228623_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        Playlist playlist;

        // The same id as onCreate uses when building the playlist locally.
        expander.id = "Podcast_1604926121_21be228623/podcast_playlist_191";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = currentShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926121_21be228623_Episode";
        playlist = expander.build();

        Podcast_1604926121_21be228623_PlaylistManager.setCurrentPlaylist(playlist);
        filterIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604926121_21be228623_track_files);
        filterIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604926121_21be228623_track_titles);
        filterIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604926121_21be228623_track_descriptions);
        filterIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604926121_21be228623_track_types);
        filterIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604926121_21be228623_playlist.json");
        filterIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(filterIntent);

        // Shows progress now, or marks it to start once the menu exists.
        updateRefreshAnimation();
    }

    /**
     * Creates the adapter on first use, later pushes the new playlist and cache into it, and
     * scrolls back to the saved position. A pending autoplay then runs only if the player is
     * stopped, or is paused on a different playlist, so playback already in progress is not
     * interrupted.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter2 adapter = new PlaylistAdapter2(this, this,
                    this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604926121_21be228623);
            recyclerView.setAdapter(adapter);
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

        // With no playlist or no service, the autoplay request is kept for the audio connection
        // callback to handle.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean sameAsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && !sameAsCurrent)) {
                    playTrackAt(autoPlayTrack);
                }

                // The track from the intent is consumed even when the player's state prevented
                // playing it.
                autoPlayTrack = -1;
            } else {
                if (!autoPlayPending) {
                    return;
                }

                boolean sameAsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && !sameAsCurrent)) {
                    playTrackAt(0);
                }
            }

            autoPlayPending = false;
        }
    }

    /**
     * getPreferences is private to this activity's class; a missing value scrolls to position 0.
     */
    private void restoreListPosition() {
        SharedPreferences appPreferences = getPreferences(MODE_PRIVATE);

        if (appPreferences != null) {
            int pos = appPreferences.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(pos);
            }
        }
    }

    /**
     * Saves the first fully visible row, or 0 when none qualifies (for example, an empty list or a
     * row taller than the screen), plus the player state and current track, with a synchronous
     * commit. It runs in onPause and before a refresh.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int pos = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (pos == RecyclerView.NO_POSITION) {
                pos = 0;
            }

            SharedPreferences appPreferences = getPreferences(MODE_PRIVATE);

            if (appPreferences != null) {
                SharedPreferences.Editor appPrefsEditor = appPreferences.edit();

                if (appPrefsEditor != null) {
                    appPrefsEditor.putInt("listIndex", pos);

                    if (playlist != null) {
                        appPrefsEditor.putString("playerState", playlist.state.name());
                        appPrefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    appPrefsEditor.commit();
                }
            }
        }
    }

    /**
     * True when the player holds this playlist, whether or not it is actually playing; prev and
     * next use it to choose between the service and local navigation, and AudioServiceReceiver
     * uses it to filter broadcasts.
     */
    private boolean isPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the write-settings screen continues into the storage check only if access
        // was granted and a request is still pending; otherwise the pending request is dropped.
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSystemSettings()) {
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
     * Before API 23 (M) there is no runtime check, so this returns true.
     */
    private boolean canWriteSystemSettings() {
        boolean canWrite = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }

        return canWrite;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604926121_21be228623_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean indicatorEnabled = false;

        // indicatorEnabled becomes true when the info dialog was open or a fetch was pending; in
        // that case the load below passes 0 instead of one_day.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            indicatorEnabled = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

            if (pendingItem != null) {
                indicatorEnabled = true;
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

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();

        // The autoplay track is read only on a fresh launch, so recreating the activity after
        // rotation does not start it again.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // With the manager idle, an expandable playlist is loaded from its saved file, and a
        // non-expandable one is built from resources and shown at once. With a load or expansion
        // already under way, the activity only waits for its broadcast.
        if (! Podcast_1604926121_21be228623_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604926121_21be228623_track_types, R.array.Podcast_1604926121_21be228623_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(! showingTrackInfo && ! indicatorEnabled ? one_day : 0L);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);

                expander.id = "Podcast_1604926121_21be228623/podcast_playlist_191";
                expander = expander.addTracks(this, R.array.Podcast_1604926121_21be228623_track_files, R.array.Podcast_1604926121_21be228623_track_titles, R.array.Podcast_1604926121_21be228623_track_descriptions, R.array.Podcast_1604926121_21be228623_track_types);
                expander.source = Playlist.PlaylistSource.MANUAL;
                expander.shuffleMode = currentShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926121_21be228623_Episode";
                playlist = expander.build();
                refreshPlaylistView();
            }
        } else {
            if (savedInstanceState == null) {
                // Recomputed only without saved state, since otherwise both flags were already
                // restored above.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604926121_21be228623_track_types, R.array.Podcast_1604926121_21be228623_track_files);
            }

            // A running expansion shows the refresh animation, which is deferred until the menu
            // exists.
            if (Podcast_1604926121_21be228623_PlaylistManager.isExpanding(this)) {
                updateRefreshAnimation();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // Remember the current display rotation
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();

        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    /**
     * Stores archiveIndex in audioBound unless it is -1.
     */
    @Override
    protected final void applyColors(int archiveIndex, int adIndex) {
        if (archiveIndex != -1) {
            audioBound = archiveIndex;
        }
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604926121_21be228623_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adGate.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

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
     * Codes 1 to 3 come from checkStoragePermission. An empty grantResults array (an interrupted
     * request) or a denial does nothing, and the pending fields are reset in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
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
     * On return to the activity an expandable playlist is refreshed: EXPANDED status re-runs the
     * expansion, and SAVED reloads the file if it is no older than a day.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604926121_21be228623_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                requestPlaylistExpansion();
                return;
            }

            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(one_day);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        Intent intent;
        int id = view.getId();

        // Play hands this playlist to the service and starts it at the playlist's current index,
        // or at 0 without a playlist; nothing happens until the service is bound.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                startService(intent);
                buildEventName();
                getString(R.string.Podcast_1604926121_21be228623_activity_title);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // When the player holds this playlist, the service moves the track; otherwise only the
            // playlist's selection moves and the list is redrawn.
            if (isPlaylistPlaying()) {
                intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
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
            if (isPlaylistPlaying()) {
                intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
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
            if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                String str = getString(R.string.audio_shuffle_is_on);
            } else {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                String str = getString(R.string.audio_shuffle_is_off);
            }
        } else if (id == R.id.indicator_repeat) {
            switch (Playlist.RepeatMode.OFF) {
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
     * Builds the row menu in two shapes. Remote items that are not cached get download, cancel,
     * stream and transport entries from the cache status. Local or cached items get play, pause
     * and stop from playlist.state plus delete. Playback entries appear only with the cache
     * service bound; share depends only on shareEnabled.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int i) {
        if (playlist == null || !playlist.isValidIndex(i)) {
            return;
        }

        AudioItem item = playlist.getItem(i);

        if (item != null) {
            menu.setHeaderTitle(item.title);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (audioCacheService != null) {
            boolean playingTrack;

            // Remote, not a local file, and not yet cached: the download-oriented branch.
            if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.uri)) {
                if (allowCacheDownload) {
                    boolean canOfferAutoDownloadAndPlay = false;
                    String uri = item.uri;

                    if (audioCacheService != null) {
                        CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(uri);
                        // Example: status DOWNLOADING offers neither download entry, but the
                        // cancel check below then adds Cancel download.
                        canOfferAutoDownloadAndPlay = cacheStatus != CacheItem.CacheStatus.QUEUED &&
                                cacheStatus != CacheItem.CacheStatus.DOWNLOADING &&
                                cacheStatus != CacheItem.CacheStatus.DOWNLOADED &&
                                cacheStatus != CacheItem.CacheStatus.PLAYING;
                    }

                    if (canOfferAutoDownloadAndPlay) {
                        CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(item.uri);

                        // Download-and-play is also hidden while the item is streaming; plain
                        // Download is still offered.
                        if (cacheStatus != CacheItem.CacheStatus.STREAMING) {
                            menu.add(CONTEXT_GROUP_DOWNLOAD_AND_PLAY, i, 0, R.string.audio_context_menu_download_and_play);
                        }

                        menu.add(CONTEXT_GROUP_DOWNLOAD, i, 0, R.string.audio_context_menu_download);
                    }
                }

                boolean canOfferCancelDownload = false;
                String uri = item.uri;

                if (audioCacheService != null) {
                    CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(uri);
                    canOfferCancelDownload = cacheStatus == CacheItem.CacheStatus.DOWNLOADING;
                }

                if (canOfferCancelDownload) {
                    menu.add(CONTEXT_GROUP_CANCEL_DOWNLOAD, i, 0, R.string.audio_context_menu_cancel_download);
                }

                boolean canOfferStreamPlayback = false;
                uri = item.uri;

                if (audioCacheService != null) {
                    CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(uri);
                    // Streaming is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    canOfferStreamPlayback = cacheStatus != CacheItem.CacheStatus.STREAMING &&
                            cacheStatus != CacheItem.CacheStatus.DOWNLOADING &&
                            cacheStatus != CacheItem.CacheStatus.DOWNLOADED &&
                            cacheStatus != CacheItem.CacheStatus.PLAYING;
                }

                if (canOfferStreamPlayback) {
                    menu.add(CONTEXT_GROUP_STREAM, i, 0, R.string.audio_context_menu_stream);
                }

                // True only for the player's current index within this same playlist.
                playingTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i);

                if (playingTrack && audioService.isPlaying()) {
                    menu.add(CONTEXT_GROUP_PAUSE, i, 0, R.string.audio_context_menu_pause);
                }

                // Stop requires playing or paused; rewind is offered for a live position above 0
                // or, on other tracks, for a saved resume position above 0.
                if (playingTrack && (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(CONTEXT_GROUP_STOP, i, 0, R.string.audio_context_menu_stop);

                    int position = audioService != null ? audioService.getPosition() : 0;

                    if ( position > 0 ) {
                        menu.add(CONTEXT_GROUP_REWIND, i, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    // Offer rewind when a resume position has been saved
                    if (audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(CONTEXT_GROUP_REWIND, i, 0, R.string.audio_context_menu_rewind);
                    }
                }
            } else {
                playingTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i);
                // This branch reads playlist.state, which syncServicePlaylist copies from
                // the player. Here Pause is also offered while the item is Preparing.
                AudioService.PlaybackState playbackState = playlist.state;

                // Play is offered for every row except the current one while it is Playing.
                if (!playingTrack || playbackState != AudioService.PlaybackState.Playing) {
                    menu.add(CONTEXT_GROUP_PLAY, i, 0, R.string.audio_context_menu_play);
                }

                if (playingTrack) {
                    if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing) {
                        menu.add(CONTEXT_GROUP_PAUSE, i, 0, R.string.audio_context_menu_pause);
                    }

                    if (playbackState != AudioService.PlaybackState.Stopped) {
                        menu.add(CONTEXT_GROUP_STOP, i, 0, R.string.audio_context_menu_stop);
                    }

                    int position = audioService != null ? audioService.getPosition() : 0;

                    if ( position > 0 ) {
                        menu.add(CONTEXT_GROUP_REWIND, i, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    // Offer rewind when a resume position has been saved
                    if (audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(CONTEXT_GROUP_REWIND, i, 0, R.string.audio_context_menu_rewind);
                    }
                }

                // Delete appears only when the file is in the cache.
                if (item != null && audioCacheService.isCached(item.uri)) {
                    menu.add(CONTEXT_GROUP_DELETE, i, 0, R.string.audio_context_menu_delete);
                }
            }
        }

        if (shareEnabled) {
            menu.add(CONTEXT_GROUP_SHARE, i, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Opens the episode screen for the row; FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance.
     * The playlist goes through the manager's static hand-off, and the launch is wrapped in an
     * IntentLauncher passed to AdLoader.showInterstitial.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }

        Intent intent = new Intent(this, Podcast_1604926121_21be228623_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        Podcast_1604926121_21be228623_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    /**
     * Context group ids 11 to 19 sit apart from 1 to 6 below, whose first three also serve as
     * permission request codes.
     */
    private static final int CONTEXT_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_GROUP_DOWNLOAD = 12;
    private static final int CONTEXT_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_GROUP_STREAM = 14;
    private static final int CONTEXT_GROUP_PLAY = 15;
    private static final int CONTEXT_GROUP_PAUSE = 16;
    private static final int CONTEXT_GROUP_STOP = 17;
    private static final int CONTEXT_GROUP_REWIND = 18;
    private static final int CONTEXT_GROUP_DELETE = 19;

    /**
     * Each menu entry was added with the row position as its item id and the action as its group
     * id, so the group chooses the action and the id chooses the track.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int i = menuItem.getItemId();

        if (i == -1) {
            return super.onContextItemSelected(menuItem);
        }

        int contextGroup = menuItem.getGroupId();

        switch (contextGroup) {
            // Only records the item and shows the progress dialog; onPrepareDialog starts the
            // fetch.
            case CONTEXT_GROUP_INFORMATION: {
                if (playlist != null) {
                    AudioItem item = playlist.getItem(i);

                    if (item != null) {
                        pendingItem = item;
                        showDialog(DIALOG_GET_INFO);
                    }
                }
                break;
            }
            // Needs system-settings write access first, then storage permission; each step resumes
            // the next through the activity result and permission callbacks.
            case CONTEXT_GROUP_RINGTONE:
                if (ringtoneEnabled) {
                    if (canWriteSystemSettings()) {
                        checkStoragePermission(CONTEXT_GROUP_RINGTONE, i);
                    } else {
                        checkWriteSettingsPermission(CONTEXT_GROUP_RINGTONE, i);
                    }
                }
                break;
            case CONTEXT_GROUP_NOTIFICATION_SOUND:
                if (notificationEnabled) {
                    if (canWriteSystemSettings()) {
                        checkStoragePermission(CONTEXT_GROUP_NOTIFICATION_SOUND, i);
                    } else {
                        checkWriteSettingsPermission(CONTEXT_GROUP_NOTIFICATION_SOUND, i);
                    }
                }
                break;
            case CONTEXT_GROUP_ALARM_SOUND:
                if (alarmEnabled) {
                    if (canWriteSystemSettings()) {
                        checkStoragePermission(CONTEXT_GROUP_ALARM_SOUND, i);
                    } else {
                        checkWriteSettingsPermission(CONTEXT_GROUP_ALARM_SOUND, i);
                    }
                }
                break;
            case CONTEXT_GROUP_SHARE: {
                if (shareEnabled) {
                    Intent shareIntent = null;

                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(i);

                        if (trackItem != null) {
                            String selectedText = buildNowPlayingText(trackItem);

                            // Falls back to the activity title when the built text is empty.
                            if (selectedText.length() == 0) {
                                String pageTitle = ActivityUtils.getActivityTitle(this, selectedIndex);
                                selectedText = getString(R.string.listening_to, pageTitle);
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, selectedText);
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
            }
            // Downloads the item and then plays track i through a PendingIntent. With the cache
            // service bound this is a direct call; otherwise the same request goes as an intent
            // with AUTOPLAY and AUTOPLAY_INTENT extras.
            case CONTEXT_GROUP_DOWNLOAD_AND_PLAY: {
                if (playlist == null) {
                    break;
                }

                AudioItem item = playlist.getItem(i);

                if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                    int requestCode = RequestCodes.next();
                    String name = item.title;
                    PendingIntent playPendingIntent = createPlayPendingIntent(this, playlist, i, name, requestCode);

                    // Without a PendingIntent nothing is downloaded, and an error toast is shown.
                    if (playPendingIntent == null) {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        break;
                    }

                    if (audioCacheService != null) {
                        audioCacheService.download(item.uri, false, true, playPendingIntent);
                    } else {
                        Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
                        cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                        cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playPendingIntent);
                        startService(cacheIntent);
                    }

                    buildEventName();
                    getString(R.string.Podcast_1604926121_21be228623_activity_title);
                }
                break;
            }
            case CONTEXT_GROUP_DOWNLOAD: {
                if (playlist == null) {
                    break;
                }

                AudioItem item = playlist.getItem(i);

                // Live streams and local items are never downloaded.
                if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                    if (audioCacheService != null) {
                        audioCacheService.download(item.uri, false);
                    } else {
                        Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
                        cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                        startService(cacheIntent);
                    }
                }
                break;
            }
            case CONTEXT_GROUP_CANCEL_DOWNLOAD: {
                // Cancelling needs the bound cache service; there is no intent fallback.
                if (playlist == null || audioCacheService == null) {
                    break;
                }

                AudioItem item = playlist.getItem(i);

                if (item != null) {
                    audioCacheService.cancelDownload(item.uri);
                }
                break;
            }
            // Stream and Play both go through playTrackAt, so the service decides how the URI is
            // fetched.
            case CONTEXT_GROUP_STREAM:
            case CONTEXT_GROUP_PLAY:
                playTrackAt(i);
                buildEventName();
                getString(R.string.Podcast_1604926121_21be228623_activity_title);
                break;
            case CONTEXT_GROUP_PAUSE:
                // Pause and stop act only when the row is the player's current track in this same
                // playlist.
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;
            case CONTEXT_GROUP_STOP:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            // On the current track this seeks to 0 and clears its saved position; on any other
            // track it only clears the saved position. The list is redrawn whenever something was
            // reset.
            case CONTEXT_GROUP_REWIND: {
                boolean refreshList = false;

                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);

                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(i), 0);
                        }

                        refreshList = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(i), 0);
                        refreshList = true;
                    }

                    if (refreshList) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case CONTEXT_GROUP_DELETE: {
                if (playlist == null) {
                    break;
                }

                AudioItem item = playlist.getItem(i);

                if (item != null) {
                    // Deletes through the bound service, or otherwise through a DELETE intent to
                    // the cache service.
                    if (audioCacheService != null) {
                        audioCacheService.delete(item.uri);
                    } else {
                        Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
                        startService(deleteIntent);
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(menuItem);
        }

        return true;
    }

    private static final int CONTEXT_GROUP_RINGTONE = 1;
    private static final int CONTEXT_GROUP_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_GROUP_ALARM_SOUND = 3;
    private static final int CONTEXT_GROUP_SHARE = 4;
    private static final int CONTEXT_GROUP_INFORMATION = 6;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
     */
    private static final long one_day = 24 * 60 * 60 * 1000L;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);
        boolean isVisible;

        if (menuItem != null) {
            // Shown only when the player holds this playlist and it has a current index.
            isVisible = playlist != null && audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.getCurrentIndex() != -1;
            menuItem.setVisible(isVisible);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // Share is either forced into the action bar with its icon or removed from the menu.
        if (showShareItem) {
            MenuItem share = menu.findItem(R.id.share);

            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item is kept only for expandable playlists, and a deferred animation is
        // started now that the item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady) {
                updateRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.goto_current_track:
                if (playlist != null && audioService != null) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentIndex = playlist.getCurrentIndex();

                    // Opens the episode screen at the current index only when the player holds
                    // this playlist; every other case shows a toast and still reports the item as
                    // handled.
                    if (samePlaylist && currentIndex != -1) {
                        Intent intent = new Intent(this, Podcast_1604926121_21be228623_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentIndex);
                        Podcast_1604926121_21be228623_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                        return true;
                    }
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                return true;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                return true;
            case R.id.refresh:
                // The list position is saved before the expansion, since the adapter is refilled
                // when it finishes.
                saveListPosition();
                requestPlaylistExpansion();
                buildEventName();
                getString(R.string.Podcast_1604926121_21be228623_activity_title);
                return true;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    return true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    return true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    return true;
                }
                break;
            case R.id.share: {
                String text = "";

                // A prepared player supplies the now-playing text, unless that text equals
                // no_track, followed by the URI. Otherwise the playlist's current item is used.
                // Empty text falls back to the activity title.
                if (audioService != null && audioService.isPrepared()) {
                    String nowPlaying = audioService.getNowPlayingText();

                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, nowPlaying);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();

                    if (currentItem != null) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }

                        text = text + currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    text = buildNowPlayingText(playlist.getCurrentItem());
                }

                String shareText = text.length() == 0
                        ? getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex)) : text;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                return true;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                break;
            }
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Binds the audio service, starts and binds the cache service, and registers the four local
     * receivers. The null and flag guards keep repeated onStart calls from binding or registering
     * twice.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!audioBound2 && !audioBinding) {
            audioBinding = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        // Starting before binding keeps the cache service alive after onStop unbinds. If it is
        // already bound, only the cache files are selected again.
        if (!cacheBound && !cacheStarted) {
            cacheStarted = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheServiceConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
        } else if (cacheBound && audioCacheService != null) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604926121_21be228623_cache.dat");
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
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604926121_21be228623.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926121_21be228623.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926121_21be228623.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926121_21be228623.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926121_21be228623.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();

            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Tears down in a fixed order. The playlist is saved first, unless the manager is busy. Then
     * the refresh task is cancelled and the audio service unbound. The adapter drops its cache
     * before the cache service is released and unbound. Finally the receivers are unregistered and
     * the view references dropped.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (! Podcast_1604926121_21be228623_PlaylistManager.isSavingOrExpanding(this)) {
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

        // The adapter must stop reading the cache before the service is released below.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();

        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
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
        stopRefreshAnimation();
    }

    /**
     * The scroll position is read from the live dialog view when it is open; otherwise the last
     * stored value is used.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }

        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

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
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Cancels any running info fetch and drops the service reference before the base teardown.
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Saves the scroll position on every pause, so the list reopens where the user left it.
        super.onPause();
        saveListPosition();
        retainedInstance = false;
    }

    /**
     * Creates the managed dialogs. The info view is kept in trackInfoView for onPrepareDialog and
     * for saving its scroll. Closing the info dialog clears showingTrackInfo, and cancelling the
     * progress dialog cancels the fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case DIALOG_GET_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                DialogInterface.OnCancelListener getInfoCanceler = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dlgInterface) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GET_INFO);
                        }
                    }
                };
                progressDialog.setOnCancelListener(getInfoCanceler);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Each section's heading, separator and text are shown only when its string is non-empty
        // and are otherwise set to GONE, so empty fields take no space.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                String title;

                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title = trackInfoTitle;
                    } else {
                        title = getString(R.string.track_has_no_title);
                    }

                    titleText.setText(title);
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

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
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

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
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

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
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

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

                View descHeading = trackInfoView.findViewById(R.id.description_heading);
                View descLine = trackInfoView.findViewById(R.id.description_line);
                TextView descText = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descHeading != null) {
                        descHeading.setVisibility(View.VISIBLE);
                    }

                    if (descLine != null) {
                        descLine.setVisibility(View.VISIBLE);
                    }

                    if (descText != null) {
                        descText.setText(trackInfoDescription);
                        descText.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null) {
                            // The scroll is posted so it runs after the restored text has been
                            // laid out.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descHeading != null) {
                        descHeading.setVisibility(View.GONE);
                    }

                    if (descLine != null) {
                        descLine.setVisibility(View.GONE);
                    }

                    if (descText != null) {
                        descText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GET_INFO) {
            // Starts the fetch for pendingItem. A live stream uses Downloader, unless its URI is
            // lastBadHtml, which shows an empty result at once. An asset uses AssetInfoTask on a
            // descriptor from the app's assets. Anything else uses MetadataLoadTask. Each
            // completion goes through showTrackInfo.
            final AudioItem item = pendingItem;

            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (isNotLastBadHtml(item.uri)) {
                        pendingItem = item;

                        Downloader.DownloadListener2 infoListener = new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadError(String streamUri, int code) {
                                removeDialog(DIALOG_GET_INFO);
                            }

                            @Override
                            public void onDownloadComplete(DownloadResult trackInfo) {
                                showTrackInfo(item, trackInfo);
                            }
                        };

                        Downloader downloader = new Downloader(infoListener);
                        infoTask = downloader;
                        downloader.execute(new String[]{item.uri});
                    } else {
                        showTrackInfo(item, DownloadResult.empty());
                    }
                } else {
                    pendingItem = item;

                    MetadataListener infoListener = new MetadataListener() {
                        @Override
                        public void onMetadataLoaded(TrackInfo trackInfo) {
                            // Passes DownloadResult.empty(), so fillTrackInfo fills only the title
                            // and description for these items.
                            showTrackInfo(item, DownloadResult.empty());
                        }
                    };

                    if (item.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(infoListener);
                        infoTask = assetInfoTask;

                        try {
                            String fileAndSize = item.uri;
                            String folderName = playlist != null ? playlist.folder : null;
                            String filePath;

                            // Example: folder "tracks" and URI "ep1.mp3" open "tracks/ep1.mp3"; an
                            // empty or missing folder opens the URI as is.
                            if (folderName != null && !"".equals(folderName)) {
                                filePath = folderName + "/" + fileAndSize;
                            } else {
                                filePath = fileAndSize;
                            }

                            AssetFileDescriptor assetFd = getAssets().openFd(filePath);
                            assetInfoTask.execute(new AssetFileDescriptor[] { assetFd });
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;

                            if (handler != null) {
                                final AudioItem errorItem = item;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissDialog(DIALOG_GET_INFO);
                                        String message = getString(R.string.getting_info_failed, Uri.fromFile(new File(errorItem.uri)));
                                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    } else {
                        MetadataLoadTask metadataTask = new MetadataLoadTask(infoListener);
                        infoTask = metadataTask;
                        metadataTask.execute(new String[]{item.uri});
                    }
                }
            } else {
                // Without a pending item (for example, the dialog restored with nothing to fetch),
                // the dialog is dismissed and a short notice shown.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog(DIALOG_GET_INFO);
                            String message = "Operation stopped";
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * execute() runs tasks one after another on AsyncTask's serial executor on API 11 and later,
     * so overlapping refresh requests queue rather than run concurrently.
     */
    private void startCacheRefresh() {
        cacheRefreshTask = new CacheRefreshTask();

        if (cacheRefreshTask != null) {
            cacheRefreshTask.execute(new Void[0]);
        }
    }

    @Override
    protected void onUserLeaveHint() {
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
     * Receives the playlist manager's results. LOADED and EXPANDED adopt the manager's playlist,
     * apply the repeat and shuffle modes, sync the player and redraw; LOADED also saves the file
     * again. NOT_LOADED falls back to expanding from resources, and ERROR_EXPANDING stops the
     * animation and shows a toast.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.Podcast_1604926121_21be228623.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced, so it compares the player's
                // playlist with the one shown until now.
                boolean shouldPlayAutoPlayTrack = audioService != null &&
                        (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();

                Playlist loadedPlaylist = Podcast_1604926121_21be228623_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    savePlaylistFile();

                    if (shouldPlayAutoPlayTrack) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926121_21be228623.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                requestPlaylistExpansion();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926121_21be228623.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean shouldPlayAutoPlayTrack = audioService != null &&
                        (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();

                Playlist loadedPlaylist = Podcast_1604926121_21be228623_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();

                    if (shouldPlayAutoPlayTrack) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }

                stopRefreshAnimation();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926121_21be228623.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926121_21be228623.PlaylistManager.broadcast.ERROR".equals(action)) {
                // valueOf throws IllegalArgumentException for a status name PlaylistStatus does
                // not define.
                String statusValue = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");

                if (statusValue != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusValue);

                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604926121_21be228623.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * With the refresh item present, its progress view is expanded now and no deferral is needed.
     * Otherwise startProgressWhenReady is set so onCreateOptionsMenu starts it later.
     */
    private void updateRefreshAnimation() {
        boolean visible = true;

        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            visible = false;
        }

        startProgressWhenReady = visible;
    }

    /**
     * Ignores all player broadcasts unless the player holds this playlist. A state change redraws
     * the rows, a position change moves the seek bar and time, and an error message replaces the
     * track title.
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
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    updateCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * A status change redraws the rows. A deletion shows a toast only for URIs in this playlist.
     * LOADED for either cache file starts a new reconcile pass and redraws. Errors with text are
     * shown as a toast.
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
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(fromUri);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 && playlist != null && playlist.indexOfUri(fromUri) != -1) {
                    Toast.makeText(Podcast_1604926121_21be228623.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");

                // Only the shared file and this activity's own cache file trigger a refresh; loads
                // of other files are ignored.
                if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604926121_21be228623_cache.dat"))) {
                    startCacheRefresh();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1604926121_21be228623.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Returns "podcast_event".
     */
    private static String buildEventName() {
        return "Podcast".toLowerCase() + "_event";
    }
}
