/*
 * Shows a fixed set of audio tracks in a RecyclerView with playback controls, leaving playback to
 * a bound AudioService and downloads to a bound AudioCacheService. The list is built from resource
 * arrays in onCreate or comes from Audio409701_PlaylistManager, whose replies arrive as local
 * broadcasts that PlaylistManagerReceiver installs and shares with the service. Playback changes
 * return through AudioServiceReceiver and a one-second progressUpdater poll into updatePlaybackUi
 * and the control views. onStart binds services and registers receivers, and onStop undoes both,
 * so the two must stay paired. Row context menus add track info, sharing, cache actions and sound
 * settings.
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
import android.graphics.PorterDuff;
import android.media.AudioManager;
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
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Receives button clicks through View.OnClickListener and, from PlaylistAdapter2, row taps through
 * onItemClick and row context menus through onCreateItemContextMenu, each with the row's position.
 * Most state lives in fields that lifecycle callbacks, broadcast receivers and service connections
 * read and write in turn.
 */
public class Audio409701 extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter2.ItemClickListener, PlaylistAdapter2.ContextMenuListener {

    /**
     * Starts at -1 and is passed to ActivityUtils.getActivityTitle when share text would otherwise
     * be empty.
     */
    int currentIndex = -1;

    private CacheSnapshot pendingPlaylistLoad;
    /**
     * Set from the cache service binder in cacheConnection and cleared to null in onStop;
     * CacheSyncTask and the cache menu actions check it before use, and several of those actions
     * fall back to starting AudioCacheService with an intent.
     */
    private AudioCacheService audioCacheService;
    /**
     * Guards the start and bind in onStart and the release and unbind in onStop, so onStop only
     * unbinds a connection that actually connected.
     */
    private boolean cacheServiceBound;
    private static boolean sFirstLoad = true;

    /**
     * Created with the constructing thread's looper, the main thread for an activity, and used to
     * post dialog updates from track-info callbacks onto that thread.
     */
    private final Handler handler = new Handler();
    private boolean configChanging;

    /**
     * Static, so every instance of this screen shares one ad gate; isAdEnabled asks it with the
     * key "none".
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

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
        return "Audio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Audio409701_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        boolean isAdded = adGate.isEnabled(this, "none");
        return isAdded;
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Lets the base class load its ads first, then puts a banner into contentAdLayout, the same
     * layout onCreate also fills.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);
    }

    private ImageButton playButton;
    private ImageButton pauseButton;

    private TextView currentTimeView;

    /**
     * Phase of the pause blink: false makes the next tick hide the time and true makes it show the
     * time again.
     */
    private boolean blinkVisible = false;
    // Blinks the current time while playback is paused.
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // currentTimeView is looked up lazily by setCurrentTimeText, so ticks before the first
            // time update change nothing.
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                // Flipped after each visibility change, so starting from false the ticks run hide,
                // show, hide and so on. stopBlink forces the view visible without resetting this
                // flag, so a restarted blink may begin on either phase.
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Only the exact MEDIA_MOUNTED state counts, so storage mounted read-only is treated as
     * unavailable; setTrackAsSound refuses to run in that case.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Created and executed when the cache service connects, then cancelled and dropped in onStop.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Reconciles AudioCacheService records for this screen's tracks with the files on storage and,
     * when the audio service is known, with its playback state. The activity field must be
     * assigned before execute, as cacheConnection does, because doInBackground dereferences it at
     * once. The Boolean result reports whether any record changed, so onPostExecute can redraw the
     * rows.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Boolean> {
        Audio409701 activity;

        /**
         * Nothing to undo on cancel; AsyncTask then skips onPostExecute, so no redraw happens.
         */
        @Override
        protected void onCancelled() {
        }

        @Override
        protected Boolean doInBackground(Object... theseParams) {
            boolean changed = false;
            // Read once into a local so the pass keeps one service reference even if onStop clears
            // the activity's field while this runs in the background.
            final AudioCacheService cache = activity.audioCacheService;
            if (activity.playlist != null && cache != null) {
                // Storage flags are read once per pass; cardIsMounted gates every file check below
                // and downloadsAllowed gates restarting queued downloads.
                boolean cardIsMounted = StorageUtils.isCacheAllowed();
                boolean downloadsAllowed = StorageUtils.isStreamAllowed();
                // Its presence picks the pass: with a service, file checks plus queue and playback
                // marks; without one, the else branch further down does file checks only.
                final AudioService audioService = activity.audioService;
                if (audioService != null) {
                    // Playback marks are applied only when the service is playing this screen's
                    // list. For any other list, serviceItem is AudioItem.empty(), so no row counts
                    // as selected.
                    boolean isPlayingPlaylist = activity.playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem serviceItem = isPlayingPlaylist ? audioService.getCurrentItem() : AudioItem
                            .empty();
                    int listSize = activity.playlist.size();
                    // isCancelled is checked before each item, so a cancel from onStop ends the
                    // loop between items.
                    for (int i = 0; i < listSize && !isCancelled(); i++) {
                        AudioItem thisItem = activity.playlist.getItem(i);
                        if (thisItem != null) {
                            String thisUrl = thisItem.uri;
                            boolean isSelectedItem = thisItem.isSameAs(serviceItem);
                            // Only tracks with a cache record are reconciled here; a track without
                            // one still reaches the selected-item step below.
                            if (cache.contains(thisUrl)) {
                                CacheItem thisCache = cache.getCacheItem(thisUrl);
                                if (thisCache.downloaded) {
                                    // Playable means storage is mounted, the record names a
                                    // non-empty file and that file exists under getFilePath.
                                    // Example: with the card unmounted cardIsMounted is false, so
                                    // a downloaded record is marked not downloaded and changed
                                    // becomes true.
                                    boolean playable = cardIsMounted && cache != null && thisCache.fileName != null
                                            && thisCache.fileName.length() > 0
                                            && (new File(cache.getFilePath(thisCache.fileName))).exists();
                                    if (!playable) {
                                        cache.setDownloaded(thisUrl, false);
                                        changed = true;
                                    }
                                } else if (thisCache.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean playable = cardIsMounted && cache != null && thisCache.fileName != null
                                            && thisCache.fileName.length() > 0
                                            && (new File(cache.getFilePath(thisCache.fileName))).exists();
                                    if (playable) {
                                        cache.setDownloaded(thisUrl, true);
                                    } else {
                                        cache.setStatus(thisUrl, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheStatus status = thisCache.status;
                                // Queued downloads are started again only when streaming is
                                // allowed and the track is downloadable and not a live stream.
                                if (downloadsAllowed && status == CacheItem.CacheStatus.QUEUED) {
                                    if (thisItem.isDownloadable() && !thisItem.type.isLiveStream()) {
                                        cache.download(thisItem.uri, false);
                                    }
                                } else if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) {
                                    if (!isPlayingPlaylist || !isSelectedItem) {
                                        cache.setStatus(thisUrl, CacheItem.CacheStatus.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // The service's current item then gets its mark from the live service:
                            // STREAMING or PLAYING while playing, PAUSED while paused; in any
                            // other state continue leaves its record and changed untouched. This
                            // step also runs for a track that has no cache record.
                            if (isPlayingPlaylist && isSelectedItem) {
                                CacheItem.CacheStatus status;
                                if (audioService.isPlaying()) {
                                    status = audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING;
                                } else if (audioService.isPaused()) {
                                    status = CacheItem.CacheStatus.PAUSED;
                                } else {
                                    continue;
                                }
                                cache.setStatus(thisUrl, status);
                                changed = true;
                            }
                        }
                    }
                } else {
                    int listSize = activity.playlist.size();
                    for (int i = 0; i < listSize && !isCancelled(); i++) {
                        AudioItem thisItem = activity.playlist.getItem(i);
                        if (thisItem != null) {
                            String thisUrl = thisItem.uri;
                            if (cache.contains(thisUrl)) {
                                CacheItem thisCache = cache.getCacheItem(thisUrl);
                                if (thisCache.downloaded) {
                                    boolean playable = cardIsMounted && cache != null && thisCache.fileName != null
                                            && thisCache.fileName.length() > 0
                                            && (new File(cache.getFilePath(thisCache.fileName))).exists();
                                    if (!playable) {
                                        cache.setDownloaded(thisUrl, false);
                                        changed = true;
                                    }
                                } else if (thisCache.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean playable = cardIsMounted && cache != null && thisCache.fileName != null
                                            && thisCache.fileName.length() > 0
                                            && (new File(cache.getFilePath(thisCache.fileName))).exists();
                                    if (playable) {
                                        cache.setDownloaded(thisUrl, true);
                                    } else {
                                        cache.setStatus(thisUrl, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
            // True if any record was changed in this pass; false also when the playlist or cache
            // service was missing.
            return changed;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Redraws every row after a pass that changed a record, unless the task has been
            // cancelled.
            if (!isCancelled()) {
                if (result) {
                    if (activity.recyclerView != null) {
                        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private SetRingtoneReceiver setRingtoneReceiver;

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
     * A missing TelephonyManager counts as telephony present; only a device that reports
     * PHONE_TYPE_NONE is treated as having none, which hides the ringtone menu entry and blocks
     * setting a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager systemService = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return ((systemService == null) || (systemService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * Used as the expander id by both playlist build paths, onCreate and expandPlaylist.
     */
    private static final String PREF_PLAYLIST_ID = "Audio409701/playlist_88";

    /**
     * The list this screen shows. It stays null until built or loaded, is replaced by manager
     * broadcasts, and may become the very object the service holds when onServiceConnected adopts
     * the service's matching list.
     */
    private Playlist playlist;

    /**
     * Read by refreshPlaylist and onServiceConnected, which start track 0 while it is true and
     * then clear it.
     */
    private boolean playlistLoadPending;
    /**
     * True when the track resources need expansion through the playlist manager; it decides
     * whether onRestart reloads and onStop saves, and survives recreation through the saved state.
     */
    private boolean playlistExpandable;
    /**
     * Remembers that the refresh progress was asked for before refreshMenuItem existed, so
     * onCreateOptionsMenu can start it once the menu is built.
     */
    private boolean refreshAnimating;
    private MenuItem refreshMenuItem;

    private int displayRotation = -1;

    /**
     * Expands the refresh item's action view when the menu item exists; otherwise it only sets
     * refreshAnimating so onCreateOptionsMenu replays the call later.
     */
    private void toggleRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            refreshAnimating = false;
        } else {
            refreshAnimating = true;
        }
    }

    /**
     * Collapses the action view if present and clears the deferred flag in both cases, so a later
     * menu build does not start it again.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshAnimating = false;
    }

    /**
     * Track index from the launching intent's AutoPlayTrack extra on a fresh start;
     * refreshPlaylist or onServiceConnected consume it once and set it back to -1.
     */
    private int autoPlayTrack = -1;

    private SeekBar seekBar;
    /**
     * Looks the seek bar up again on each call, because onStop clears the cached field. When the
     * bound service plays this screen's list it copies duration, position, title and play state
     * into the controls and starts polling; otherwise it resets the controls to the idle no_track
     * state and redraws the rows.
     */
    private void updatePlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's text replaces the title only when no title view is cached,
                    // nothing was shown yet, or the no_track text is showing. Example: after an
                    // ERROR broadcast statusText holds the message and the view is cached, so
                    // showTitle is false and the message stays.
                    boolean showTitle = trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track));
                    if (showTitle) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    // getPosition and getDuration use -1 for an unknown value, shown here as 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(FormatUtils.formatMilliseconds(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    // The one-second poll starts only while playing; progressUpdater keeps
                    // rescheduling itself from there.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is installed on every call, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags act; progress set by code, such as the poll or
                        // POSITION_CHANGED, passes fromUser false. Each change during a drag seeks
                        // at once rather than on release, and the seek is skipped if the service
                        // has switched to another list since the listener was installed.
                        if (fromUser && audioService != null) {
                            boolean isPlayingPlaylist = isPlayingPlaylist();
                            if (isPlayingPlaylist) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                        }
                    }
                });
                boolean isPlaying = audioService.isPlaying();
                updatePlayPauseButtons(isPlaying);
            } else {
                // Reached also while no service is bound; recyclerView is expected to be set,
                // which onCreate does before onStart runs this.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The last text given to setTrackTitle, kept even when the view is missing. It is saved with
     * the instance state and compared with the no_track string to decide whether a new title may
     * overwrite it.
     */
    private String statusText;

    /**
     * Puts this list into the manager's static slot before starting the SAVE intent for
     * Audio409701_playlist.json, so the save works on the list as it is now.
     */
    private void savePlaylist() {
        Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.Audio409701.PlaylistManager.action.SAVE", null,
                this, Audio409701_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409701_playlist.json");
        Audio409701_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }

    /**
     * Does nothing until currentTimeView has been looked up; otherwise it stops the blink and
     * forces the time visible so it cannot stay hidden mid-blink.
     */
    private void stopBlink() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looked up lazily by setTrackTitle; onStop and playTrack reset it to null so the next title
     * update looks it up again.
     */
    private TextView trackTitleView;

    /**
     * Builds share text wrapped in the listening_to string. A null item contributes an empty text,
     * an item with no title contributes its uri, and a titled item gets whichever of album, artist
     * and year are present in parentheses, joined by commas. Example: title Song, no album, artist
     * Band, year 1999 gives "Song (Band, 1999)".
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String f = "";
        boolean showArtistBrs = false;
        boolean showAlbumBrs = false;
        boolean showMetadata = false;
        boolean showBrs = false;
        if (audioItem == null) {
        } else if (!(
                audioItem.title != null && audioItem.title.length() > 0)) {
            if (!(audioItem.uri == null || audioItem.uri.length() <= 0)) {
                f =  audioItem.uri;
            }
        } else {
            String title = audioItem.title;
            String album = audioItem.album;
            String artist = audioItem.artist;
            String year = audioItem.year;
            if (album != null && album.length() > 0) {
                showAlbumBrs = true;
            }
            if (artist != null && artist.length() > 0) {
                showArtistBrs = true;
            }
            if (year != null && year.length() > 0) {
                showBrs = true;
            }
            showMetadata = showAlbumBrs || showArtistBrs || showBrs;
            if (showMetadata) {
                title += " (";
                if (showAlbumBrs) {
                    title += album;
                    if (showArtistBrs) {
                        title += ", " + artist;
                        if (showBrs) {
                            title += ", " + year;
                        }
                    } else if (showBrs) {
                        title += ", " + year;
                    }
                } else if (showArtistBrs) {
                    title += artist;
                    if (showBrs) {
                        title += ", " + year;
                    }
                } else if (showBrs) {
                    title += year;
                }
                title += ")";
            }
            // Live streams keep their uri in the text after a space; other items show the title
            // part alone.
            if (!audioItem.isLiveStream()) {
                f = title;
            } else {
                if (title.length() > 0) {
                    title += " ";
                }
                title += audioItem.uri;
                f = title;
            }
        }

        f = getString(R.string.listening_to, f);
        return f;
    }

    /**
     * Asks the manager to LOAD Audio409701_playlist.json with maxAge passed as MAX_AGE_MILLISECS;
     * callers pass 0 when restoring track-info state and 86400000, which is 24 hours, otherwise.
     * The reply arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter falls back to
     * expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.Audio409701.PlaylistManager.action.LOAD",
                null, this, Audio409701_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409701_playlist.json");
        serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(serviceIntent);
    }

    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Taken from the binder's weak reference, so it can be null even after connecting; cleared in
     * onDestroy. Most callers check it before use.
     */
    private AudioService audioService;

    /**
     * serviceBinding blocks a second bindService while the first connection is pending.
     * onServiceConnected does not clear it; onStop resets both flags after unbinding, and
     * playTrack sets serviceBinding when it binds on its own.
     */
    private boolean serviceBound = false, serviceBinding = false;
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is a WeakBinder whose reference may already be cleared, which is why the
            // code below checks audioService for null.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            serviceBound = true;
            // The controls are synced first, so they show the service's state before the list is
            // reconciled.
            updatePlaybackUi();
            if (audioService != null && isPlayingPlaylist()) {
                AudioService.PlaybackState state = audioService.getState();
                // A service already paused on this list shows the blinking time at once instead of
                // waiting for the next STATE_CHANGED broadcast.
                boolean isRedrawBlinker = state == AudioService.PlaybackState.Paused;
                if (isRedrawBlinker) {
                    if (blinker != null) {
                        blinker.start();
                    }
                }
            }
            // Three cases: the service holds a non-empty matching list, which this screen adopts
            // as its own object and gives to the adapter; the service holds no list or an empty
            // one, which is replaced by this screen's list; or the service plays another non-empty
            // list, which is left alone.
            if (playlist != null && audioService != null) {
                Playlist p = audioService.getPlaylist();
                if (p != null && p.size() != 0) {
                    if (playlist.isSamePlaylist(p)) {
                        playlist = p;
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(playlist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                }
                // A pending auto-play runs once the service exists; autoPlayTrack wins over
                // playlistLoadPending, and both end up cleared so the start is not repeated on the
                // next connection.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    playlistLoadPending = false;
                } else if (playlistLoadPending) {
                    playTrack(0);
                    playlistLoadPending = false;
                }
            }
            // Icons are redrawn after the service is known, using the same saved, then list, then
            // service order that getShuffleMode and getRepeatMode follow.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Once connected, the cache service merges and deletes audio_cache.dat, switches to this
     * screen's Audio409701_cache.dat, and only then starts a CacheSyncTask, so the sync works
     * against that file.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheServiceBound = true;
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Audio409701_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audio409701.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            pendingPlaylistLoad = null;
        }
    };

    /**
     * Whether the refresh item stays in the options menu; set when the list is expandable and kept
     * across recreation.
     */
    private boolean needRefreshAction;
    /**
     * showingTrackInfo and the trackInfo fields below hold the track-info dialog's content, so
     * onSaveInstanceState and onCreate can carry an open dialog across recreation; onPrepareDialog
     * fills the dialog from them.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * Besides the dialog fields it stores the item whose info is still being fetched, the last
     * stream uri whose status page failed, and the refresh and menu flags, all read back in
     * onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing; otherwise the
        // key is absent and onCreate restores 0.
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
        outState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    // Hands the given playlist to the service, keeping the service's current track selected.
    private void syncServicePlaylist(Playlist p) {
        // Nothing happens without a service or a list. When the service has no list yet, p is
        // handed over directly without index or state sync.
        if (audioService != null && p != null) {
            Playlist p2 = audioService.getPlaylist();
            if (p2 != null) {
                Playlist.prepare();
                // When the service's list is not equal to this screen's list, the current track
                // has to be carried across by hand. If the service plays something unrelated (not
                // `isSamePlaylist` p), the method returns early and the service keeps its own list.
                if (!p2.matches((Object) playlist)) {
                    if (!p2.isSamePlaylist(p)) {
                        return;
                    }
                    // Example: the service's list has index 3 current, but p.getItem(3) is a
                    // different track; the service's current item is searched in p by item and
                    // then by uri, say found at 5, and p's current index becomes 5.
                    int index = p2.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(p.getItem(index), audioService.getCurrentItem())) {
                        AudioItem servicePlaylistItem = audioService.getCurrentItem();
                        if (servicePlaylistItem != null) {
                            index = p.indexOf(servicePlaylistItem);
                            if (index == -1) {
                                index = p.indexOfUri(servicePlaylistItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index not found (-1) or out of range is ignored, so p keeps its own
                    // current index.
                    if (p.isValidIndex(index)) {
                        p.setCurrentIndex(index);
                    }
                }
                // p takes over the service's playback state, which saveListState later stores as
                // playerState.
                p.state = audioService.getState();
            }
            // Reached in every case except the early return, so the service then holds p.
            audioService.setPlaylist(p);
            audioService.playerType = 0;
        }
    }

    /**
     * Receives the manager's replies to this screen's LOAD, EXPAND and SAVE requests and installs
     * the resulting list.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Audio409701.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // changingSongs must be computed before `playlist` is replaced below. After the
                // swap, `isSamePlaylist` would compare the service's list against the newly loaded
                // list instead of the one this screen had shown.
                boolean changingSongs = audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                // Modes are read before the swap; getRepeatMode and getShuffleMode prefer the
                // saved preferences, so the user's modes override whatever the loaded list
                // carried.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist p = Audio409701_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The service is synced before the adapter refresh, since refreshPlaylist may
                    // start a track and hand the list to the service again.
                    syncServicePlaylist(playlist);
                    refreshPlaylist();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    savePlaylist();
                    // changingSongs is true when the service had no list or held a list that
                    // isSamePlaylist matched with this screen's old one; then the service is given
                    // the new object.
                    if (changingSongs) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                    // After the install the controls and the paused blink are refreshed the same
                    // way onServiceConnected does it.
                    updatePlaybackUi();
                    if (audioService != null && isPlayingPlaylist()) {
                        AudioService.PlaybackState state = audioService.getState();
                        boolean isRedrawBlinker = state == AudioService.PlaybackState.Paused;
                        if (isRedrawBlinker) {
                            if (blinker != null) {
                                blinker.start();
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.Audio409701.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When the manager reports no loaded list, the list is rebuilt by expanding the
                // resource arrays.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Audio409701.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean changingSongs = audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist p = Audio409701_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylist();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (changingSongs) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.mivorio.dev468896.app500418.Audio409701.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.Audio409701.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra is turned into a PlaylistStatus by valueOf; only
                // ERROR_EXPANDING has an effect here, stopping the refresh progress.
                final String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus pm = PlaylistStatus.valueOf(status);
                    switch (pm) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Applies service broadcasts to the controls, and drops every broadcast while the service is
     * not playing this screen's list.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();

            boolean isPlayingPlaylist = isPlayingPlaylist();
            if (!isPlayingPlaylist) {
                return;
            }

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // Preparing already shows the pause button and a zeroed time before audio
                    // starts.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        // onStop clears seekBar, so it is looked up again here.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopBlink();
                        // The title is blanked only when it shows something other than no_track.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // updatePlaybackUi syncs duration and position and restarts the one-second
                    // poll.
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    default:
                        break;
                }
                // Every state change redraws all rows, so their status marks follow the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra(
                        "com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                setTrackTitle(text);
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // Service errors take the title area; a missing message is ignored.
                String error_message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (error_message != null) {
                    setTrackTitle(error_message);
                }
            }
        }
    }

    /**
     * Polls the service position once a second and reposts itself only while the service is
     * playing, so the chain ends on pause or stop. It also ends when seekBar is null, which onStop
     * causes.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(this, 1000);
                    }
                }
            }
        }
    };

    /**
     * Both set in onCreate; the layout manager gives saveListState and restoreListPosition their
     * first visible row.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Saves the list scroll position and player state on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        configChanging = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * One toast reused by showToast, so quick repeated messages replace the text instead of
     * queueing new toasts.
     */
    private Toast toast = null;

    /**
     * Scrolls to the row saved under listIndex in this activity's own preferences, 0 when none was
     * saved; refreshPlaylist calls it after every adapter update.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    private void saveListState() {
        if (layoutManager != null) {
            // The first completely visible row is stored; -1, returned when no row is fully
            // visible such as with an empty list, is stored as 0.
            int currentIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (currentIndex == -1) {
                currentIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", currentIndex);
                    if (playlist != null) {
                        // Player state and current track are stored alongside the position when a
                        // list exists.
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit writes synchronously, so the values are on storage before this
                    // returns.
                    editor.commit();
                }
            }
        }
    }

    /**
     * Places a seed list built by the expander with this screen's id, source, modes and class name
     * in the manager's slot, then asks the manager to EXPAND the four track resource arrays into
     * Audio409701_playlist.json and save it afterwards. The refresh progress starts at once and
     * stops on PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
     */
    private void expandPlaylist() {
        Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.Audio409701.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio409701_PlaylistManager.class);
        Playlist.PlaylistExpander pe =
                new Playlist.PlaylistExpander(this);
        pe.id = PREF_PLAYLIST_ID;
        pe.source = Playlist.PlaylistSource.AUTOMATIC;
        pe.shuffleMode = getShuffleMode();
        pe.repeatMode = getRepeatMode();
        pe.activityClassName = getClass().getName();
        Audio409701_PlaylistManager.setCurrentPlaylist(pe.build());
        serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Audio409701_track_files);
        serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio409701_track_titles);
        serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio409701_track_descriptions);
        serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio409701_track_types);
        serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409701_playlist.json");
        serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(serviceIntent);
        toggleRefreshAnimation();
    }

    /**
     * A named preferences file holding REPEAT_MODE and PLAYLIST_MODE, unlike getPreferences, which
     * is private to this activity and holds the list position.
     */
    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Creates the adapter on the first call and swaps the list into it afterwards, restores the
     * saved scroll row, then handles a pending auto-play once both list and service exist. Without
     * a recyclerView nothing happens.
     */
    private void refreshPlaylist() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, R.layout.audio_list_row_audio409701));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            // AutoPlayTrack plays only if the service is stopped or is paused on another list.
            // The index is dropped either way.
            if (autoPlayTrack >= 0) {
                boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !isPlayingPlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // With no auto-play index and nothing pending there is nothing to start.
                if (!playlistLoadPending) {
                    return;
                }
                boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Track 0 starts under the same rule as the auto-play index: service stopped, or
                // paused on another list.
                if (audioService.isStopped()
                        || (audioService.isPaused() && !isPlayingPlaylist)) {
                    playTrack(0);
                }
            }
            // The pending flag is cleared whether or not a track started.
            playlistLoadPending = false;
        }
    }

    /**
     * Reads the stored name, OFF when none is stored; valueOf throws IllegalArgumentException for
     * a stored name that is not a RepeatMode constant.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences audioPrefs = getAudioPrefs();
        if (audioPrefs != null) {
            String s = audioPrefs.getString("REPEAT_MODE",
                    Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(s);
        }
        return repeatMode;
    }

    /**
     * Order: saved preference, then this list, then the service, then OFF. The later steps apply
     * only when getSavedRepeatMode returns null, which happens when no preferences object is
     * available.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same as getSavedRepeatMode for the PLAYLIST_MODE key, SEQUENTIAL when none is stored.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences audioPrefs = getAudioPrefs();
        if (audioPrefs != null) {
            String s = audioPrefs.getString("PLAYLIST_MODE",
                    Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffleMode = Playlist.ShuffleMode.valueOf(s);
        }
        return shuffleMode;
    }

    /**
     * Same fallback order as getRepeatMode: saved preference, this list, the service, then
     * SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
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
     * Feature switches, all on here, that gate the context menu entries and their handlers in
     * onContextItemSelected, plus the share action in the options menu.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean contextShareEnabled = true;
    private boolean shareOptionEnabled = true;

    /**
     * Builds the controls, wires the buttons, sets up the list view and restores saved dialog and
     * menu state, then gets a playlist either synchronously from resources or through the manager.
     * Services are bound later, in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Audio409701_activity_title);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With -1 the inflated controls keep the id from their own layout instead of taking
            // one from the stub.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean upgradeMode = false;

        // An open track-info dialog or a fetch still in progress sets upgradeMode, which makes
        // loadPlaylist pass a max age of 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            upgradeMode = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                upgradeMode = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // Restores both statusText and the title view in one step.
            if ((statusText = savedInstanceState.getString("StatusText")) != null) {
                setTrackTitle(statusText);
            }
            // A refresh progress that was running is replayed once the menu is built.
            refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        // AutoPlayTrack is read only on a fresh start, so recreation after rotation does not play
        // the track again.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        playlistLoadPending = false;
        // When the manager is already loading or expanding for this screen, no new request is
        // sent; the flags come from the saved state or are computed again, and a running expansion
        // gets its progress back.
        if (!Audio409701_PlaylistManager.isLoadingOrExpanding(this)) {
            // When isExpandable reports true, the list goes through the manager's load path
            // (falling back to expand) and the refresh action is offered.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio409701_track_types, R.array.Audio409701_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 0 when upgradeMode, otherwise 86400000 ms (24 hours), passed through as the max
                // age.
                loadPlaylist(upgradeMode ? 0L : 86400000L);
            } else {
                Playlist.PlaylistExpander pe =
                        new Playlist.PlaylistExpander(this);
                pe.id = PREF_PLAYLIST_ID;
                pe = pe.addTracks(this,
                        R.array.Audio409701_track_files, R.array.Audio409701_track_titles,
                        R.array.Audio409701_track_descriptions, R.array.Audio409701_track_types);
                // The source, modes and ID match those used by expandPlaylist, so isSamePlaylist
                // comparisons hold for either build path.
                pe.source = Playlist.PlaylistSource.AUTOMATIC;
                pe.shuffleMode = getShuffleMode();
                pe.repeatMode = getRepeatMode();
                pe.activityClassName = getClass().getName();
                // Built in place, so the rows appear at once without waiting for a manager
                // broadcast.
                playlist = pe.build();
                refreshPlaylist();
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio409701_track_types, R.array.Audio409701_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio409701_PlaylistManager.isExpanding(this)) {
                toggleRefreshAnimation();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 asks applyThemeColors to take the primary color from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * When coming back from stopped with an expandable list, ads are reset and the manager's last
     * recorded step is redone: EXPANDED expands again, SAVED loads with a 24-hour max age, and any
     * other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Audio409701_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Binds the player service unless bound or binding, starts and binds the cache service,
     * registers the three local receivers unless still registered, then resets the controls; the
     * service connection refreshes them again once it arrives.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            // The START intent carries player type 0, the same value this screen writes into
            // audioService.playerType.
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            Intent cache = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            // Started as well as bound, so downloads go on after onStop unbinds it.
            startService(cache);
            bindService(cache, cacheConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.Audio409701.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Audio409701.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Audio409701.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Audio409701.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Audio409701.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        updatePlaybackUi();
    }

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Undoes onStart: saves an expandable list unless the manager is still busy, cancels the cache
     * sync, unbinds both services, unregisters the receivers, and drops cached views so the next
     * start looks them up again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Audio409701_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheServiceBound) {
            // The cache service is released before unbinding, and the field is nulled so menu
            // actions fall back to intents.
            AudioCacheService.release(this, audioCacheService);
            unbindService(cacheConnection);
            cacheServiceBound = false;
            audioCacheService = null;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        // Clearing seekBar also ends the progressUpdater chain at its next tick.
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * Cancels a track-info fetch still running, drops the service reference and stops the blink
     * timer before the base class tears down.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (blinker != null) {
            blinker.stop();
        }
        super.onDestroy();
    }

    /**
     * True only while the bound service holds a list that isSamePlaylist this screen's list.
     */
    private boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Before API 23 writing system settings needs no runtime grant, so true is returned.
     */
    private boolean canWriteSettings() {
        boolean canWrite;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        } else {
            canWrite = true;
        }
        return canWrite;
    }

    /**
     * Request 50 returns from the system write-settings screen. If the grant now exists and a
     * request is pending, the chain goes on to the storage permission; otherwise the pending
     * request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    boolean needPermission = pendingType != -1 && pendingIndex != -1;
                    if (needPermission) {
                        requestStoragePermission(pendingType, pendingIndex);
                    }
                } else {
                    pendingType = -1;
                    pendingIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The request code is the sound type number that requestStoragePermission passed: 1 ringtone,
     * 2 notification, 3 alarm, mapped to TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM. The
     * pending request is cleared after any result, granted or not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingIndex, TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingIndex, TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingIndex, TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingType = -1;
        pendingIndex = -1;
    }

    /**
     * Stores the pending type and row, then asks for confirmation; OK opens the system
     * write-settings screen for this package with request code 50, while Cancel or back clears the
     * pending request.
     */
    private void requestWriteSettingsPermission(final int type, final int position) {
        pendingType = type;
        pendingIndex = position;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingType = -1;
                        pendingIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                pendingType = -1;
                pendingIndex = -1;
            }
        };
        showConfirmDialog(getString(R.string.write_settings_permission_request), listener, cancelListener);
    }

    /**
     * With the permission held the sound is set at once. Otherwise the user sees either a
     * rationale dialog first or the system prompt directly, and the request code is the type so
     * onRequestPermissionsResult knows which sound to set.
     */
    private void requestStoragePermission(int type, final int position) {
        pendingType = type;
        pendingIndex = position;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(
                                        Audio409701.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingType = -1;
                                pendingIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingType = -1;
                        pendingIndex = -1;
                    }
                };
                showConfirmDialog(getString(R.string.file_save_permission_request), listener, cancelListener);
                return;
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    type);
            return;
        }
        // Menu type 3 maps to TYPE_ALARM, whose value is 4; any other type sets nothing.
        switch (type) {
            case 1:
                setTrackAsSound(position, TYPE_RINGTONE);
                break;
            case 2:
                setTrackAsSound(position, TYPE_NOTIFICATION);
                break;
            case 3:
                setTrackAsSound(position, TYPE_ALARM);
                break;
        }
        pendingType = -1;
        pendingIndex = -1;
    }

    /**
     * Checks in order that storage is mounted, a list exists, the index gives an item, the item is
     * not a live stream, and a ringtone has telephony; the first failure shows a toast. On success
     * SetRingtoneService gets the item, the list's folder and the type.
     */
    private void setTrackAsSound(int index, int type) {
        if (isExternalStorageMounted()) {
            Playlist p = playlist;
            if (p != null) {
                AudioItem item = p.isValidIndex(index) ? p.getItem(index) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        if (!hasTelephony() && type == TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                            serviceIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                            serviceIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", p.folder);
                            serviceIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(serviceIntent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * White with alpha 0xDF (223 of 255), used until applyThemeColors resolves the theme colors.
     */
    private int primaryColor = 0xDFFFFFFF;
    private int secondaryColor = 0xDFFFFFFF;

    /**
     * -1 takes the primary color from the toolbar theme's text color, any other value is used as
     * given; with -1 and no toolbar theme the earlier primary stays. The secondary color is
     * derived from the primary by ThemeUtils when a toolbar theme exists and otherwise equals it.
     * Controls and time texts get the primary color, the shuffle and repeat indicators the
     * secondary one.
     */
    private void applyThemeColors(int primary)
    {
        if (primary == -1)
        {
            int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0)
            {
                this.primaryColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
            }
        }
        else
        {
            this.primaryColor = primary;
        }

        this.secondaryColor = this.primaryColor;

        int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0)
        {
            this.secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeId), this.primaryColor);
        }

        ImageView playImageView = (ImageView) this.findViewById(R.id.play);
        if (playImageView != null)
        {
            playImageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseImageView = (ImageView) this.findViewById(R.id.pause);
        if (pauseImageView != null)
        {
            pauseImageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitleTextView = (TextView) this.findViewById(R.id.track_title);
        if (trackTitleTextView != null)
        {
            trackTitleTextView.setTextColor(this.primaryColor);
        }

        TextView timeCurrentTextView = (TextView) this.findViewById(R.id.time_current);
        if (timeCurrentTextView != null)
        {
            timeCurrentTextView.setTextColor(this.primaryColor);
        }

        ImageView prevImageView = (ImageView) this.findViewById(R.id.prev);
        if (prevImageView != null)
        {
            prevImageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView nextImageView = (ImageView) this.findViewById(R.id.next);
        if (nextImageView != null)
        {
            nextImageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffleImageView = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (shuffleImageView != null)
        {
            shuffleImageView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView repeatImageView = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (repeatImageView != null)
        {
            repeatImageView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView timeTotalTextView = (TextView) this.findViewById(R.id.time_total);
        if (timeTotalTextView != null)
        {
            timeTotalTextView.setTextColor(this.primaryColor);
        }

    }

    /**
     * c1 of -1 leaves the controls background alone; any other value is stored and painted on
     * music_controls. c2 goes to applyThemeColors, where -1 means the theme color.
     */
    @Override
    protected final void applyColors(int c1, int c2) {
        if (c1 != -1) {
            controlsBackgroundColor = c1;
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(controlsBackgroundColor);
            }
        }
        applyThemeColors(c2);
    }

    /**
     * Both buttons share one listener, which tells them apart by which; the cancel listener covers
     * back presses and outside touches.
     */
    private void showConfirmDialog(String text,
                                   DialogInterface.OnClickListener okListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(text)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, okListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Empty or null text is ignored.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Play hands this screen's list to the service and starts it at the list's current index, 0
     * without a list. Previous and next go to the service only when it plays this list; otherwise
     * they just move this list's selection and redraw the rows. Shuffle toggles between SEQUENTIAL
     * and SHUFFLE, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
        } else if (view.getId() == R.id.play) {
            if (audioService != null) {
                // The service gets this list even if it was playing another one.
                audioService.setPlaylist(playlist);
                audioService.playerType = 0;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                startService(intent);
                String tag = Audio409701.getEventName();
                String label = this.getString(R.string.Audio409701_activity_title);
            }
        } else if (view.getId() == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (view.getId() == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (view.getId() == R.id.prev) {
            if (isPlayingPlaylist()) {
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
        } else if (view.getId() == R.id.next) {
            if (isPlayingPlaylist()) {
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
        } else if (view.getId() == R.id.indicator_shuffle) {
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            String f = getString(R.string.audio_shuffle_is_on);
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                f = getString(R.string.audio_shuffle_is_off);
            }
            setShuffleMode(shuffleMode, f);
        } else if (view.getId() == R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
                case OFF:
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    private int pendingType = -1, pendingIndex = -1;

    /**
     * Applies the mode to the service and this list, redraws the icon and saves it under
     * REPEAT_MODE; a null or empty toast, as the options menu passes, shows nothing.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toast) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    private static String getEventName() {
        return ("Audio".toLowerCase() + "_event");
    }

    /**
     * SEQUENTIAL shows the shuffle drawable in the secondary tint. SHUFFLE keeps the current
     * drawable and switches to the primary tint, so on and off differ by color.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            int color;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = this.secondaryColor;
                    break;
                case SHUFFLE:
                    color = this.primaryColor;
                    break;
                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            shuffleButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * OFF and ALL_TRACKS use the plain repeat drawable and ONE_TRACK the repeat-one drawable; OFF
     * ends in the secondary tint and both repeating modes in the primary tint set after the
     * switch.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView img = (ImageView) findViewById(R.id.indicator_repeat);
        if (img != null) {
            int color;
            switch (repeatMode) {
                case OFF:
                    img.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = this.secondaryColor;
                    break;
                case ONE_TRACK:
                    img.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = this.primaryColor;
                    break;
                case ALL_TRACKS:
                    img.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    img.setColorFilter(ThemeUtils.resolveColor(Audio409701.this, R.attr.colorPrimary));
                    color = this.primaryColor;
                    break;
                default:
                    img.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    img.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            img.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Negative positions from the adapter are ignored.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }
        playTrack(index);
        String tag = getEventName();
        String label = this.getString(R.string.Audio409701_activity_title);
    }

    /**
     * Sound type values passed to SetRingtoneService; they equal RingtoneManager's TYPE_RINGTONE,
     * TYPE_NOTIFICATION and TYPE_ALARM.
     */
    private static final int TYPE_RINGTONE = 1;
    private static final int TYPE_NOTIFICATION = 2;
    private static final int TYPE_ALARM = 4;

    /**
     * Any value other than the three TYPE constants throws IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String name;
        switch (type) {
            case TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    private int controlsBackgroundColor;

    /**
     * Marks the index current on this list first, then fetches the row's item through the adapter;
     * with no item, or no service, nothing starts. Otherwise the service receives this list and a
     * play intent with the index. If the service is not bound yet, the same intent is used to bind
     * it, and onServiceConnected then refreshes the controls.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = adapter == null ? null : adapter.getItem(index);
        if (item == null) {
        } else if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, Audio409701.this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropped so the next title update looks the view up again.
            trackTitleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Clears the fetch references at once, then on the main thread removes the progress dialog,
     * fills the dialog fields and shows the info dialog. A null or empty result shows the title
     * alone with no stream section; otherwise the stream's song title follows after a blank line,
     * and online state, listeners, peak, maximum and bitrate fill the stream section. Artist,
     * album and year are emptied so those sections hide.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult res) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) handler.post(new Runnable() {
            @Override
            public void run() {
                removeDialog(ID_GET_TRACK_INFO);
                final String shoutcast;
                if (res == null || res == DownloadResult.empty()) {
                    trackInfoTitle = item.title;
                    shoutcast = "";
                } else {
                    final String newln = System.getProperty("line.separator");
                    trackInfoTitle = res.getSongTitle().length() > 0 ? item.title + newln + newln + res.getSongTitle() : item.title;
                    // An online value of 0 is shown as offline and any other value as online.
                    shoutcast =
                            getString(res.online != 0 ? R.string.metadata_status_online
                                    : R.string.metadata_status_offline) + newln +
                                    getString(R.string.metadata_current_listeners,
                                            res.currentListeners, res.uniqueListeners) + newln +
                                    getString(R.string.metadata_peak_listeners, res.peakListeners) + newln +
                                    getResources().getString(R.string.metadata_max_listeners, res.maxListeners) + newln +
                                    getResources().getString(R.string.metadata_bitrate, res.bitrate);

                }
                trackInfoShoutcast = shoutcast;
                trackInfoArtist = trackInfoAlbum = trackInfoYear = "";
                trackInfoDescription = item.description;
                trackInfoScrollY = 0;
                showingTrackInfo = true;
                showDialog(ID_SHOW_TRACK_INFO);
                isNewHtml(item.uri);
            }
        });
    }

    /**
     * volatile, so a value written from the download callback's thread is seen by later reads
     * elsewhere; saved with the instance state.
     */
    volatile String lastBadHtml;
    /**
     * The fetch in progress; cancelled from the progress dialog or onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * The item whose info is wanted; onPrepareDialog reads it, and it is saved with the instance
     * state so a fetch can start again after recreation.
     */
    AudioItem trackInfoItem;

    /**
     * True for a non-null uri other than the last one whose status page failed; a null uri gives
     * false.
     */
    private boolean isNewHtml(String html) {
        boolean isNew = html != null && !html.equals(lastBadHtml);
        return isNew;
    }

    private View trackInfoView;

    private static final int ID_GET_TRACK_INFO = 3;
    private static final int ID_SHOW_TRACK_INFO = 2;

    /**
     * Managed dialogs call this before every show. The info dialog hides the heading, line and
     * text of each section whose value is empty. The progress dialog starts the actual fetch here,
     * so each showDialog(ID_GET_TRACK_INFO) begins one for trackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case ID_SHOW_TRACK_INFO:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView tv;
                    View heading, line;
                    tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        // An empty title shows the track_has_no_title text.
                        tv.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                                trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    line = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (tv != null) tv.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (tv != null) tv.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (tv != null) tv.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (tv != null) tv.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);
                            // The saved scroll offset is applied after layout through post, and
                            // only when a description is shown.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable(){
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (tv != null) tv.setVisibility(View.GONE);
                    }
                }
                break;
            case ID_GET_TRACK_INFO:
                final AudioItem item = trackInfoItem;
                // With no item, the progress dialog is removed through a posted call that runs
                // after this prepare returns.
                if (item == null) {
                    if (handler != null) handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(ID_GET_TRACK_INFO);
                        }
                    });
                    return;
                }
                // Live streams load their status page with Downloader unless the uri matches the
                // last failure, in which case the dialog opens with the empty result and no stream
                // section.
                if (item.type.isLiveStream()) {
                    final boolean newHtml = isNewHtml(item.uri);
                    if (!newHtml) {
                        showTrackInfo(item, DownloadResult.empty());
                    } else {
                        trackInfoItem = item;
                        Downloader downloadTask = new Downloader(new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadComplete(DownloadResult result) {
                                showTrackInfo(item, result);
                            }

                            // A stream whose status page can't be had is not fetched again;
                            // onDownloadComplete follows with the empty result.
                            @Override
                            public void onDownloadError(String streamUri, int code) {
                                lastBadHtml = item.uri;
                            }
                        });
                        trackInfoTask = downloadTask;
                        downloadTask.execute(new String[]{item.uri});
                    }
                } else {
                    // Other tracks read their tags: assets through AssetInfoTask with an opened
                    // file descriptor, anything else through MetadataLoadTask with the uri.
                    trackInfoItem = item;
                    MetadataListener listener = new MetadataListener() {
                        @Override
                        public void onMetadataLoaded(final TrackInfo info) {
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(ID_GET_TRACK_INFO);
                                    trackInfoTitle = item.title;
                                    // Null tags become empty strings, so onPrepareDialog hides
                                    // those sections.
                                    trackInfoArtist = info.artist != null ? info.artist : "";
                                    trackInfoAlbum = info.album != null ? info.album : "";
                                    trackInfoYear = info.year != null ? info.year : "";
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(ID_SHOW_TRACK_INFO);
                                }
                            });
                        }
                    };
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        trackInfoTask = assetTask;
                        try {
                            String assetPath = item.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            // Example: folder music and uri a.mp3 open music/a.mp3; a null or
                            // empty folder opens a.mp3 itself.
                            String path = folder != null && !"".equals(folder) ? folder + "/" + assetPath : assetPath;
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(ID_GET_TRACK_INFO);
                                }
                            });
                        }
                    } else {
                        MetadataLoadTask mediaTask = new MetadataLoadTask(listener);
                        trackInfoTask = mediaTask;
                        mediaTask.execute(new String[]{item.uri});
                    }
                }
                break;
        }
    }

    /**
     * Each dialog is created once and reused until removeDialog; the info layout is kept in
     * trackInfoView so onPrepareDialog and onSaveInstanceState can reach it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case ID_SHOW_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Closing the dialog clears showingTrackInfo so recreation does
                                // not reopen it.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case ID_GET_TRACK_INFO:
                final ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling the progress dialog stops the fetch and removes the dialog,
                        // so the next request builds a fresh one.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(ID_GET_TRACK_INFO);
                        }
                    }
                });
                dialog = progress;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    private TextView totalTimeView;

    /**
     * The total and current time views are looked up once and kept; unlike the title view, onStop
     * does not clear them.
     */
    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * The pause button shows only when playing and the service holds this list; exactly one of the
     * two buttons is visible. Example: isPlaying true while the service plays another list still
     * shows play.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPlay, showPause;
        showPlay = !(isPlaying && isPlayingPlaylist());
        showPause = !showPlay;
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPlay) {
                playButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.GONE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The item id carries the row position and the group id the action, matching the groups
     * onCreateItemContextMenu and addCacheActions use. An id of -1 goes to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        // Track info: the row's item is stored and the progress dialog shown; onPrepareDialog then
        // starts the fetch.
        if (groupId == 6) {
            if (playlist != null) {
                AudioItem infoItem = playlist.getItem(position);
                if (infoItem != null) {
                    trackInfoItem = infoItem;
                    showDialog(ID_GET_TRACK_INFO);
                }
            }
            return true;
        }
        switch (groupId) {
            // Ringtone, notification and alarm follow one chain: the write-settings grant first if
            // missing, then the storage permission, then setTrackAsSound.
            case 1:
                if (ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                break;
            case 2:
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                break;
            case 3:
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                break;
            // Sends plain text with the row's now-playing text, falling back to the screen title
            // when that text is empty.
            case 4:
                if (contextShareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(position);
                        if (ai != null) {
                            String f = buildNowPlayingText(ai);
                            if (f.length() == 0) {
                                f = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, currentIndex));
                            }
                            shareIntent  = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, f);
                        } else {
                            Toast.makeText(Audio409701.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(Audio409701.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Download and then play: a play intent for AudioService carries the row index, player
            // type, list id, manager prefix, title and a PendingIntent that reloads
            // Audio409701_playlist.json. Wrapped in its own PendingIntent, it is handed to the
            // download with auto-play requested, directly when the cache service is bound or
            // through a DOWNLOAD intent otherwise.
            case 11: {
                if (playlist != null) {
                    AudioItem ai = playlist.getItem(position);
                    if (ai != null && ai.isDownloadable() && !ai.type.isLiveStream()) {
                        // Separate request codes from RequestCodes.next keep PendingIntents with
                        // equal intents apart, since PendingIntent identity includes the request
                        // code.
                        int aiId = RequestCodes.next();
                        final Playlist p = playlist;
                        final String title = ai.title;
                        Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, Audio409701.this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                        if (p != null) {
                            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", p.id);
                        }
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Audio409701_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
                        }
                        final Intent loadIntent = Audio409701_PlaylistManager.createLoadIntent(Audio409701.this, "Audio409701_playlist.json");
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(Audio409701.this, RequestCodes.next(), loadIntent, 0));

                        PendingIntent autoplayIntent = PendingIntent.getService(Audio409701.this,
                                aiId, playIntent, 0);

                        if (autoplayIntent == null) {
                            Toast.makeText(Audio409701.this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                            break;
                        } else if (audioCacheService != null) {
                            audioCacheService.download(ai.uri, false, true, autoplayIntent);
                        } else {
                            Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", ai.uri);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoplayIntent);
                            startService(downloadIntent);
                        }
                        String tag = getEventName();
                        String label = getString(R.string.Audio409701_activity_title);
                    }
                }
                break;
            }
            // Plain download, through the bound service when present or a DOWNLOAD intent without
            // auto-play.
            case 12: {
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(position);
                    if (item1 != null && item1.isDownloadable() && !item1.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(item1.uri, false);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            // Cancelling needs the bound cache service; without it nothing happens.
            case 13: {
                if (playlist != null && audioCacheService != null) {
                    AudioItem item1 = playlist.getItem(position);
                    if (item1 != null) {
                        audioCacheService.cancelDownload(item1.uri);
                    }
                }
                break;
            }
            // Both groups start the row the same way a tap does.
            case 14:
            case 15: {
                playTrack(position);
                String tag = getEventName();
                String label = getString(R.string.Audio409701_activity_title);
                break;
            }
            // Pause and stop act only on the row that is the service's current item of this list.
            case 16: {
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null, Audio409701.this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case 17: {
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getStopAction(), null, Audio409701.this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case 18: {
                if (audioService != null && playlist != null) {
                    boolean refreshCacheList = false;
                    // For the row being played, playback is sought to 0 as well. For any other
                    // row, only the saved play position is reset.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(position), 0);
                        }
                        refreshCacheList = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(position), 0);
                        refreshCacheList = true;
                    }
                    // Rows are redrawn only when a position was reset.
                    if (refreshCacheList) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Deletion goes through the bound service or, when unbound, a DELETE intent for the
            // row's uri.
            case 19: {
                if (playlist != null) {
                    AudioItem deleteItem = playlist.getItem(position);
                    if (deleteItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.delete(deleteItem.uri);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", deleteItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        // Every handled group reports true, even when a check inside skipped the action.
        return true;
    }

    /**
     * Each entry's item id is the row position and its group id the action that
     * onContextItemSelected dispatches on. An invalid position or a missing list gives an empty
     * menu.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // Track info is offered only when the row has an item.
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry is left out on devices without telephony.
            if (ringtoneMenuEnabled && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            // Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for cacheable,
            // non-live tracks.
            if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                AudioCacheService.addCacheActions(menu, position, item, audioCacheService, 11, 12, 13, 19);
            }
            if (contextShareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The refresh item is kept only when needRefreshAction is set, and a deferred refresh progress
     * is replayed now that it exists; otherwise the item is removed and refreshMenuItem set to
     * null so later toggles only defer.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareOptionEnabled) {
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
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshAnimating) {
                this.toggleRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Refresh saves the scroll row and expands the resources again. Repeat items count as handled
     * only with a list. Shuffle items apply the mode but report false, so the base class also sees
     * them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                String tag = getEventName();
                String label = this.getString(R.string.Audio409701_activity_title);
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.share:
                String f = "";
                // Share text comes from the prepared service's now-playing text plus a live
                // stream's uri, else from this list's current item, and falls back to the screen
                // title when still empty.
                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        f = getString(R.string.listening_to, title);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isLiveStream()) {
                        if (f.length() > 0) {
                            f += " ";
                        }
                        f += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    f = buildNowPlayingText(playlist.getCurrentItem());
                }
                if (f.length() == 0) {
                    f = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, currentIndex));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, f);
                startActivity(intent);
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Audio409701.this, audioService.getClass()));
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
     * Checks the submenu items that match the current shuffle and repeat modes; repeat defaults to
     * the off item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                MenuItem item = shuffleMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                int id = R.id.repeat_mode_off;
                switch (getRepeatMode()) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem item = repeatMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Sets the mode on this list, shuffling it for SHUFFLE, then on the service's list, saves it
     * under PLAYLIST_MODE and shows the toast when one is given.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toast) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist p = audioService != null ? audioService.getPlaylist() : null;
        if (p != null) {
            p.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // The service's list is shuffled separately only when hasSameOrder reports an
                // order different from this list's.
                boolean notPlayingCurrentPlaylist = playlist == null || !p.hasSameOrder(playlist);
                if (notPlayingCurrentPlaylist) {
                    p.shuffle();
                }
            }
        }
        updateShuffleIcon(shuffleMode);
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * statusText is updated even without a view, so saving and the no_track checks see the latest
     * text.
     */
    private void setTrackTitle(String s) {
        statusText = s;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(s);
        }
    }

}
