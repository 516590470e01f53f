/*
 * Shows a podcast's episode list and drives playback, downloading and ringtone setting for those
 * episodes through app services. onStart binds the audio and audio cache services and registers
 * four local broadcast receivers. onStop saves the playlist, cancels the cache sync task, unbinds
 * the services and unregisters the receivers. The playlist is either built at once from resource
 * arrays or loaded or expanded by the playlist manager service, which returns it through its
 * static current-playlist slot and a broadcast. Context menu entries carry the action as group id
 * and the row index as item id, and background tasks ending in onTrackInfoLoaded fill the track
 * information dialog.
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
 * Acts as the click listener for the player controls and as the adapter's item-click and
 * context-menu listener; refreshAdapter hands this activity to PlaylistAdapter2. Most playback
 * state lives in the bound AudioService, so many handlers first check whether that service is
 * playing this activity's playlist before acting.
 */
public class Podcast_1604924642_020238251e extends MivorioActivity
        implements
        View.OnClickListener,
        PlaylistAdapter2.ContextMenuListener,
        PlaylistAdapter2.ItemClickListener {

    /**
     * Gates the download and download-and-play context menu entries. Being static, its value is
     * shared by every instance of this activity. The cancel, stream and playback entries do not
     * depend on it.
     */
    private static boolean downloadOptionsEnabled = true;

    // Decides whether ads may be shown.
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();

    // Last navigation position reported to this activity.
    private int navigationPosition;

    // Local broadcast manager used to register for and unregister from events.
    private LocalBroadcastManager localBroadcastManager;

    // Service instance and connection state for audio playback.
    private AudioService audioService;
    /**
     * onStart binds only while neither flag is set, so a bind already in flight is not repeated.
     * onStop clears both after unbinding, and playTrack sets the request flag when it has to bind
     * itself.
     */
    private boolean serviceConnected = false;
    private boolean serviceBindRequested = false;
    private AudioServiceReceiver audioServiceReceiver;

    // Service instance and connection state for managing cached audio files.
    private AudioCacheService audioCacheService;
    /**
     * Same pairing as for the audio service: onStart starts and binds only while both are false,
     * and onStop clears both, along with audioCacheService, after unbinding.
     */
    private boolean cacheConnected;
    private boolean cacheBindRequested;
    private AudioCacheServiceReceiver cacheReceiver;

    // SetRingtoneReceiver for handling SetRingtoneService events.
    private SetRingtoneReceiver ringtoneReceiver;

    // PlaylistManagerReceiver for handling Podcast_1604924642_020238251e_PlaylistManager events.
    private PlaylistManagerReceiver playlistReceiver;

    // Used to synchronize cache status with playlist display
    private CacheSnapshot cacheListener;
    /**
     * Holds only the most recently started sync. Each service connection and each cache LOADED
     * broadcast creates a new task, and onStop cancels whichever one is held at that moment.
     */
    private CacheSyncTask cacheSyncTask;

    // Displays information about the current track.
    private View trackInfoView;

    // Save state used when displaying track information.
    int trackInfoScrollY;
    /**
     * Filled by onTrackInfoLoaded and drawn into the info dialog by onPrepareDialog. They are
     * written to and read back from the saved instance state, so the dialog can be rebuilt after
     * recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    // Used while awaiting track information via an async task.
    AudioItem trackInfoItem;
    /**
     * The running info fetch, which is one of a Downloader, AssetInfoTask or MetadataLoadTask
     * started in onPrepareDialog. Cancelling the progress dialog or destroying the activity
     * cancels it, and onTrackInfoLoaded clears it when a result arrives.
     */
    TrackInfoTask trackInfoTask;
    /**
     * For a live stream, a uri equal to this value is not fetched again: isNewBadHtml reports it
     * as not new, and the dialog is shown with an empty result. The value is kept across
     * recreation under the key LastBad7Html. As a volatile field, a write on one thread is visible
     * to reads on others.
     */
    volatile String lastBadHtml;

    // True if this activity needs to use the playlist manager
    // to expand the playlist.
    private boolean playlistExpandable;
    /**
     * When true, the next service connection or refreshAdapter call plays track 0 and then clears
     * it. onCreate resets it to false, and an explicit autoPlayTrack takes precedence over it.
     */
    private boolean playFirstTrack;

    /**
     * Replaced in three ways. It takes the service's own copy when the service connects already
     * holding the same playlist. It takes the playlist manager's current playlist on a LOADED or
     * EXPANDED broadcast. Otherwise onCreate builds it from resource arrays.
     */
    private Playlist playlist;

    // RecyclerView displays the current playlist.
    protected RecyclerView recyclerView;
    /**
     * Kept for savePlaybackState, which reads the first fully visible row, and for
     * restoreListScroll, which scrolls back to that row.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * Set in onRetainCustomNonConfigurationInstance when the activity is recreated for a
     * configuration change, and cleared again in onPause.
     */
    private boolean retainingInstance;

    // Refresh indicator shown while the playlist is being expanded.
    private MenuItem refreshMenuItem;
    /**
     * Records a refresh indicator request made before the refresh menu item exists;
     * onCreateOptionsMenu starts the indicator once the item is there. Both flags here are saved
     * across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * When false, onCreateOptionsMenu removes the refresh item entirely. It is set true only for
     * playlists that Playlist.isExpandable reports as expandable.
     */
    private boolean needRefreshAction;

    // True while the track information dialog is showing.
    boolean showingTrackInfo;

    // Status text shown in the track title view.
    private String statusText;

    private TextView currentTimeView;
    private SeekBar seekBar;
    /**
     * Found lazily by setTrackTitle. onStop and playTrack clear it, so the next call looks the
     * view up again in the current layout.
     */
    private TextView trackTitleView;

    /**
     * Passed to ActivityUtils.getActivityTitle to build the fallback share text when no track text
     * is available.
     */
    int currentIndex = -1;

    // Request code (1 ringtone, 2 notification sound, 3 alarm sound)
    // and track index of a pending set-ringtone request.
    private int pendingRingtoneType = -1;
    /**
     * -1 in either field means no request is pending. Every denial, cancel and permission result
     * resets both, so a later result cannot act on a stale track.
     */
    private int pendingTrackIndex = -1;

    // Audio player type, loaded from preferences in onStart().
    private PlayerType playerType = PlayerType.STREAM;

    // Toast to display repeat status message.
    private Toast toast = null;

    private int seekPositionDefault = -536870913;
    private int trackPositionDefault = -536870913;

    // Status of ringtone, notification, alarm and share options.
    private boolean ringtoneEnabled = false;
    /**
     * Each of the first three gates one context menu group in onContextItemSelected: while false,
     * groups 1, 2 and 3 do nothing. shareEnabled adds the group 4 share entry to every context
     * menu. shareActionEnabled keeps the share action in the options menu instead of removing it.
     */
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;

    /**
     * Flipped on each blinker tick, so the current time view alternates between visible and
     * invisible.
     */
    private boolean timeBlinkVisible = false;
    /**
     * Created during construction, so it posts to the thread that built the activity. The info
     * callbacks use it to run their dialog work on that thread.
     */
    private final Handler handler = new Handler();

    // Track to play automatically once the playlist is ready.
    private int autoPlayTrack = -1;

    // Display rotation captured when the activity is created.
    private int displayRotation = -1;

    /**
     * Takes over playback once the audio service is bound. A service that already holds a
     * non-empty list keeps it unless it is the same playlist; in that case the activity adopts the
     * service's copy to get its current status. A service with an empty list receives this
     * activity's list. Afterwards a cache sync starts, any requested auto-play runs, and the
     * options menu is rebuilt.
     */
    private ServiceConnection audioServiceConnection =
            new ServiceConnection() {
                @Override
                public final void onServiceConnected(ComponentName name, IBinder service) {
                    // The service instance is read from the binder's reference, so the result can
                    // be null; the checks below skip the playlist handover in that case.
                    WeakBinder binder = (WeakBinder) service;
                    audioService = (AudioService) binder.reference.get();
                    serviceConnected = true;

                    if ((playlist != null) && (audioService != null)) {
                        Playlist serviceList = audioService.getPlaylist();
                        // A null or empty service list counts as having nothing to play, so the
                        // service receives this activity's playlist.
                        if ((serviceList != null) && (serviceList.size() != 0)) {
                            // Service already has a playlist,
                            // so only take control if it is
                            // for the same playlist.
                            if (playlist.isSamePlaylist(serviceList)) {
                                // Update playlist with latest status.
                                playlist = serviceList;

                                // Player type 2 is the value that every playback request from this
                                // activity sends, both here and in the intents built below.
                                audioService.playerType = 2;
                                audioService.setAutoPlay(true);

                                PlaylistAdapter2 items = (PlaylistAdapter2) recyclerView.getAdapter();
                                if (items != null) {
                                    items.setPlaylist(serviceList);
                                }
                            }
                        } else {
                            // Service has no tracks, so play from this activity.
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                        }

                        // The sync starts after the handover, so it sees the service's current
                        // item and playlist.
                        cacheSyncTask = new CacheSyncTask();
                        if (cacheSyncTask != null) {
                            cacheSyncTask.execute();
                        }

                        // Auto-play requested track.
                        if (autoPlayTrack >= 0) {
                            playTrack(autoPlayTrack);
                            autoPlayTrack = -1;
                            playFirstTrack = false;
                        } else if (playFirstTrack == true) {
                            playTrack(0);
                            playFirstTrack = false;
                        }
                    }

                    // Rebuilding the menu lets onPrepareOptionsMenu show the go-to-current-track
                    // item now that the service is known.
                    supportInvalidateOptionsMenu();
                }

                @Override
                public final void onServiceDisconnected(ComponentName name) {
                    // Only the flag is cleared; audioService keeps its last reference until
                    // onDestroy sets it to null.
                    serviceConnected = false;
                }
            };

    /**
     * Attaches the cache service. It selects this activity's cache file, gives the list adapter
     * access to cached statuses, and resynchronizes them with a new CacheSyncTask.
     */
    private ServiceConnection cacheServiceConnection =
            new ServiceConnection() {
                @Override
                public final void onServiceConnected(ComponentName name, IBinder service) {
                    WeakBinder binder = (WeakBinder) service;

                    audioCacheService = (AudioCacheService) binder.reference.get();
                    cacheConnected = true;

                    // The shared cache file is merged and deleted before this activity's own file
                    // is selected. onStart repeats the same two calls when the service is already
                    // connected.
                    audioCacheService.mergeAndDelete("audio_cache.dat");
                    audioCacheService.setCurrentFile("Podcast_1604924642_020238251e_cache.dat");

                    // If service is playing playlist from this activity,
                    // ensure audio service's playlist is marked as active.
                    if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()))) {
                        audioService.setAutoPlay(true);
                    }

                    // recyclerView is set in onCreate, which runs before onStart binds the
                    // service, so the adapter lookup has a view to ask. The adapter itself can
                    // still be null if the playlist has not been built yet.
                    PlaylistAdapter2 items = (PlaylistAdapter2) recyclerView.getAdapter();
                    if (items != null) {
                        items.setCache(audioCacheService);
                    }

                    cacheSyncTask = new CacheSyncTask();
                    if (cacheSyncTask != null) {
                        cacheSyncTask.execute();
                    }
                }

                @Override
                public final void onServiceDisconnected(ComponentName name) {
                    cacheConnected = false;
                    // Detaches the cache from the adapter so rows stop reading from a service that
                    // is no longer bound; onStop does the same before unbinding.
                    cacheListener = null;

                    PlaylistAdapter2 items = (PlaylistAdapter2) recyclerView.getAdapter();
                    if (items != null) {
                        items.setCache((CacheSnapshot) null);
                    }
                }
            };

    // Toggles visibility of the current time.
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        // Each tick shows the time view if it was hidden and hides it if it was shown. Nothing
        // happens until the view has been looked up.
        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (timeBlinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timeBlinkVisible = !timeBlinkVisible;
            }
        }
    });

    /**
     * Updates the seek bar and the time text from the service's position, then reposts itself
     * every 1000 ms while audio is playing. It stops rescheduling when the service or the seek bar
     * is missing, or when playback stops.
     */
    private Runnable progressRunnable =
            new Runnable() {
                @Override
                public final void run() {
                    int msec;

                    if (audioService == null) {
                        return;
                    }

                    // Only update current time while it is being displayed.
                    if (seekBar == null) {
                        return;
                    }

                    msec = audioService.getPosition();
                    // A position of -1 means the service has none. The bar is still set to it, and
                    // the text reads 0:00 instead of a formatted time.
                    if (msec != -1) {
                        seekBar.setProgress(msec);

                        if (currentTimeView == null) {
                            currentTimeView = (TextView) findViewById(R.id.time_current);
                        }

                        if (currentTimeView != null) {
                            currentTimeView.setText(FormatUtils.formatMilliseconds(msec));
                        }
                    } else {
                        seekBar.setProgress(msec);

                        if (currentTimeView == null) {
                            currentTimeView = (TextView) findViewById(R.id.time_current);
                        }

                        if (currentTimeView != null) {
                            currentTimeView.setText("0:00");
                        }
                    }

                    // Only update view again in one second
                    // if audio is still playing.
                    if (audioService.isPlaying()) {
                        // Posting on the seek bar ties the callback to that view's message queue.
                        // A paused or stopped service ends the loop until something posts the
                        // runnable again.
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                }
            };

    /**
     * Keeps the last navigation position. -1 is ignored, so an unknown position does not overwrite
     * a known one.
     */
    @Override
    protected final void applyColors(int position, int id) {
        if (position != -1) {
            navigationPosition = position;
        }
    }

    @Override
    protected boolean isHomeActivity() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityType() {
        return "Podcast";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Podcast_1604924642_020238251e_activity_title);
    }

    /**
     * The static adGate decides, with the key none, for every instance of this activity.
     */
    @Override
    protected boolean isAdEnabled() {
        return adGate.isEnabled(this, "none");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * The banner goes into contentAdLayout after the base class loads its ads; onCreate also loads
     * it directly.
     */
    @Override
    public void loadAds() {
        super.loadAds();

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Request code 50 comes back from the write-settings screen opened by
     * requestSettingsPermission. The outcome is read from canWriteSettings rather than from
     * resultCode. When access is granted, the stored ringtone request moves on to the storage
     * permission step; otherwise it is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if ((pendingRingtoneType != -1) && (pendingTrackIndex != -1)) {
                        // Settings permission granted. Now request storage permission.
                        requestStoragePermission(pendingRingtoneType, pendingTrackIndex);
                    }
                } else {
                    // Settings permission denied.
                    pendingRingtoneType = -1;
                    pendingTrackIndex = -1;
                }
                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the player control buttons. Play hands the playlist to the service and sends a play
     * command for the current index, and pause and stop send their actions. Previous and next go
     * through the service only when it is playing this playlist. Otherwise they move the local
     * playlist's cursor and redraw the rows, or show an error when there is no playlist.
     */
    @Override
    public void onClick(View clickView) {
        int clickId;

        if (clickView == null) {
            return;
        }

        clickId = clickView.getId();

        switch (clickId) {
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;

                    // Commands go to the service's own class with the action strings it supplies,
                    // sent through startService even though the activity is also bound.
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                    // With no playlist, the index defaults to 0.
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);

                    getEventName();
                    getString(R.string.Podcast_1604924642_020238251e_activity_title);
                }
                break;

            case R.id.pause:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.prev:
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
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
                break;

            case R.id.next:
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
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
                break;

            case R.id.indicator_shuffle:
                if (getPlaybackOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
                }
                break;

            case R.id.indicator_repeat: {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                switch (repeatMode) {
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
                break;
            }
        }
    }

    /**
     * Builds the per-track context menu. Every entry uses the row index as its item id and the
     * action code as its group id, and onContextItemSelected reads both back. Items that are
     * downloadable, remote and not yet cached get download, cancel, stream and playback entries
     * chosen by cache status. Other items get play, pause, stop, rewind and delete entries chosen
     * by the playlist state. Without a bound cache service, only the share entry is offered.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int index) {
        // An invalid index or a missing playlist produces an empty menu, without even the share
        // entry.
        if ((playlist == null) || (playlist.isValidIndex(index) == false)) {
            return;
        }

        AudioItem item = playlist.getItem(index);
        if (item != null) {
            menu.setHeaderTitle(item.title);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (audioCacheService != null) {
            if ((item != null) &&
                    (item.isDownloadable()) &&
                    (item.isLocalFile() == false) &&
                    (audioCacheService.isCached(item.uri) == false)) {
                // Download is refused while the track is queued, downloading, downloaded or
                // playing. A streaming track can still be downloaded, but not downloaded and
                // played: status STREAMING adds only group 12, while status NONE adds groups 11
                // and 12.
                if (downloadOptionsEnabled) {
                    String url = item.uri;
                    boolean canDownload = false;
                    CacheItem.CacheStatus status;

                    // Don't allow download from these cache statuses.
                    if ((audioCacheService != null)
                            && ((status = audioCacheService.getStatus(url)) != CacheItem.CacheStatus.QUEUED)
                            && (status != CacheItem.CacheStatus.DOWNLOADING)
                            && (status != CacheItem.CacheStatus.DOWNLOADED)
                            && (status != CacheItem.CacheStatus.PLAYING)) {
                        canDownload = true;
                    }

                    if (canDownload) {
                        if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                            menu.add(11, index, 0, R.string.audio_context_menu_download_and_play);
                        }

                        menu.add(12, index, 0, R.string.audio_context_menu_download);
                    }
                }

                // Cancel appears only while the cache reports the track as downloading.
                boolean canCancel = (audioCacheService != null)
                        && (audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING);
                if (canCancel) {
                    menu.add(13, index, 0, R.string.audio_context_menu_cancel_download);
                }

                // Streaming is offered unless the track is already streaming, downloading,
                // downloaded or playing; a queued track, for example, still gets the stream entry.
                boolean canStream = false;
                CacheItem.CacheStatus streamStatus;
                if ((audioCacheService != null)
                        && ((streamStatus = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.STREAMING)
                        && (streamStatus != CacheItem.CacheStatus.DOWNLOADING)
                        && (streamStatus != CacheItem.CacheStatus.DOWNLOADED)
                        && (streamStatus != CacheItem.CacheStatus.PLAYING)) {
                    canStream = true;
                }

                if (canStream) {
                    menu.add(14, index, 0, R.string.audio_context_menu_stream);
                }

                // The track counts as playing only when the service holds this same playlist and
                // the row is its current index.
                boolean playingThisPlaylist = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist());
                boolean playingThisTrack = playingThisPlaylist && (playlist.isCurrentIndex(index));

                if (playingThisTrack && audioService.isPlaying()) {
                    menu.add(16, index, 0, R.string.audio_context_menu_pause);
                }

                // Stop is offered while the current track is playing or paused, with rewind added
                // once the service position is past 0. For any other track, rewind depends on a
                // saved cache position above 0.
                if (playingThisTrack && (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(17, index, 0, R.string.audio_context_menu_stop);

                    if ((audioService != null) && (audioService.getPosition() > 0)) {
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (audioCacheService.getPosition(item.uri) > 0) {
                    menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                }
            } else {
                // Cached, local or non-downloadable tracks use the playlist's own state field
                // instead of asking the service whether it is playing.
                boolean playingThisPlaylist = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist());
                boolean playingThisTrack = playingThisPlaylist && (playlist.isCurrentIndex(index));

                AudioService.PlaybackState playerState = playlist.state;
                // Play is offered for every track except the current one while it is playing.
                if ((!playingThisTrack) || (playerState != AudioService.PlaybackState.Playing)) {
                    menu.add(15, index, 0, R.string.audio_context_menu_play);
                }

                if (playingThisTrack) {
                    // Pause covers both Playing and Preparing, and stop is offered in any state
                    // except Stopped.
                    if ((playerState == AudioService.PlaybackState.Playing) || (playerState == AudioService.PlaybackState.Preparing)) {
                        menu.add(16, index, 0, R.string.audio_context_menu_pause);
                    }

                    if (playerState != AudioService.PlaybackState.Stopped) {
                        menu.add(17, index, 0, R.string.audio_context_menu_stop);
                    }

                    if ((audioService != null) && (audioService.getPosition() > 0)) {
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    // audioCacheService is non-null here, because this whole branch sits inside
                    // the check for it.
                    int savedPosition = audioCacheService.getPosition(item.uri);
                    if (savedPosition > 0) {
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }
                }

                // Delete is offered only for tracks the cache holds.
                if ((item != null) && (audioCacheService.isCached(item.uri))) {
                    menu.add(19, index, 0, R.string.audio_context_menu_delete);
                }
            }
        }

        // Share is appended last for every valid index, including when no cache service is bound.
        if (shareEnabled == true) {
            menu.add(4, index, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Carries out the entry chosen from the context menu, with the item id as the track index and
     * the group id as the action. An id of -1 and any unknown group go to the base class. Every
     * handled group returns true, even when its guard stops it from doing anything.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        Intent intent;
        AudioItem item;
        String url;
        int menuId = menuItem.getItemId();

        if (menuId == -1) {
            return super.onContextItemSelected(menuItem);
        }

        int groupId = menuItem.getGroupId();
        switch (groupId) {
            // Groups 1 to 3 use the ringtone type as the request code through the whole permission
            // chain. For example, group 2 with write-settings already granted calls
            // requestStoragePermission(2, index); once storage is granted,
            // onRequestPermissionsResult case 2 calls startSetRingtone with TYPE_NOTIFICATION.
            // Without write-settings access, the settings screen opens first and onActivityResult
            // resumes the chain.
            case 1:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        // Write permission already granted; check storage permission next.
                        requestStoragePermission(1, menuId);
                    } else {
                        // Prompt for permission to write settings.
                        requestSettingsPermission(1, menuId);
                    }
                }
                break;

            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        // Write permission already granted; check storage permission next.
                        requestStoragePermission(2, menuId);
                    } else {
                        // Prompt for permission to write settings.
                        requestSettingsPermission(2, menuId);
                    }
                }
                break;

            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        // Write permission already granted; check storage permission next.
                        requestStoragePermission(3, menuId);
                    } else {
                        // Prompt for permission to write settings.
                        requestSettingsPermission(3, menuId);
                    }
                }
                break;

            // The share text is built from the chosen track, and an empty text is replaced by the
            // activity title. The send intent starts only when a track was found.
            case 4:
                if (shareEnabled) {
                    intent = null;

                    if (playlist != null) {
                        item = playlist.getItem(menuId);
                        if (item != null) {
                            String text = buildNowPlayingText(item);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, currentIndex));
                            }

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
                break;

            // The chosen track is stored in trackInfoItem before the progress dialog opens;
            // onPrepareDialog for dialog 3 reads it to start the metadata fetch.
            case 6:
                if (playlist != null) {
                    item = playlist.getItem(menuId);
                    if (item != null) {
                        trackInfoItem = item;
                        showDialog(3);
                    }
                }
                break;

            // Download and play. The PendingIntent, built with a fresh request code, plays this
            // track through the audio service once the download completes. A bound cache service
            // receives it directly. Otherwise the cache service is started with the DOWNLOAD
            // action, carrying the uri, the auto-play flag and the callback as extras. Live
            // streams and non-downloadable items are skipped.
            case 11:
                if (playlist != null) {
                    item = playlist.getItem(menuId);
                    if ((item != null) && (item.isDownloadable()) && (item.type.isLiveStream() == false)) {
                        // A new request code per call keeps the PendingIntents for different
                        // tracks from matching and replacing each other.
                        int callbackRequest = RequestCodes.next();
                        PendingIntent intntCallback =
                                buildPlayPendingIntent(this, playlist, menuId, item.title, callbackRequest);

                        if (intntCallback != null) {
                            if (audioCacheService != null) {
                                // Cache service calls back when download is complete.
                                audioCacheService.download(item.uri, false, true, intntCallback);
                            } else {
                                // Start audio cache service.
                                intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", intntCallback);

                                startService(intent);
                            }

                            getEventName();
                            getString(R.string.Podcast_1604924642_020238251e_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            // Plain download: the same two routes as above, but with auto-play false and no
            // callback.
            case 12:
                if (playlist != null) {
                    item = playlist.getItem(menuId);
                    if (item != null) {
                        if ((item.isDownloadable()) && (item.type.isLiveStream() == false)) {
                            if (audioCacheService == null) {
                                // Start audio cache service.
                                intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);

                                startService(intent);
                            } else {
                                audioCacheService.download(item.uri, false);
                            }
                        }
                    }
                }
                break;

            // Cancelling needs the bound service; without it, the entry does nothing.
            case 13:
                if (playlist != null) {
                    if (audioCacheService != null) {
                        item = playlist.getItem(menuId);
                        if (item != null) {
                            audioCacheService.cancelDownload(item.uri);
                        }
                    }
                }
                break;

            // playTrack receives only the index, so the stream and play entries behave the same.
            case 14:
            case 15:
                // Play the selected item.
                playTrack(menuId);

                getEventName();
                getString(R.string.Podcast_1604924642_020238251e_activity_title);
                break;

            // Pause and stop act only when the chosen row is the service's current track in this
            // same playlist; for any other row, the entry is ignored.
            case 16:
                if (audioService != null) {
                    if (playlist != null) {
                        boolean isPlayingThisTrack =
                                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                        (playlist.isCurrentIndex(menuId));

                        if (isPlayingThisTrack) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);

                            intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;

            case 17:
                if (audioService != null) {
                    if (playlist != null) {
                        boolean isPlayingThisTrack =
                                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                        (playlist.isCurrentIndex(menuId));

                        if (isPlayingThisTrack) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);

                            intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;

            // Rewind. For the track the service is playing, it seeks to 0 and clears the saved
            // position; for any other track, it only clears the saved position. Because playTrack
            // sends the cache's saved position as SEEK_TO, the next play of that track starts at
            // 0. Rows are redrawn only when something was reset.
            case 18: {
                boolean handled = false;

                if ((audioService != null) && (playlist != null)) {
                    boolean isPlayingThisTrack =
                            playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                    (playlist.isCurrentIndex(menuId));

                    if (isPlayingThisTrack) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);

                        // Seek to beginning
                        audioService.seekTo(0);

                        if (audioCacheService != null) {
                            url = playlist.getUri(menuId);
                            audioCacheService.setPosition(url, 0);
                        }

                        handled = true;
                    } else if (audioCacheService != null) {
                        url = playlist.getUri(menuId);
                        audioCacheService.setPosition(url, 0);

                        handled = true;
                    }
                }

                if (handled == true) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }

            // Delete goes to the bound cache service, or starts it with the DELETE action and the
            // uri when it is not bound.
            case 19:
                if (playlist != null) {
                    item = playlist.getItem(menuId);
                    if (item != null) {
                        if (audioCacheService == null) {
                            // Start audio cache service to delete the file.
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);

                            startService(intent);
                        } else {
                            audioCacheService.delete(item.uri);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(menuItem);
        }

        return true;
    }

    /**
     * Sets up the list, restores saved state, and chooses how to obtain the playlist. When the
     * playlist manager is idle, an expandable playlist is loaded from its saved file and any other
     * playlist is built at once from resource arrays. When the manager is already loading or
     * expanding, the result arrives later through PlaylistManagerReceiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604924642_020238251e_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        // Use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean restoringInstanceState;
        // restoringInstanceState becomes true when the info dialog was showing or an info fetch
        // was pending. That choice is used below to load the saved playlist regardless of its age.
        if (savedInstanceState != null) {
            restoringInstanceState = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringInstanceState;
            // The keys here must match the ones onSaveInstanceState writes, including the spelling
            // LastBad7Html.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                restoringInstanceState = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // A saved status text is shown again at once.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringInstanceState = false;
        }

        // Auto-play is read only on first creation, so recreating the activity does not replay the
        // requested track.
        Intent intent = getIntent();
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        playFirstTrack = false;
        if (Podcast_1604924642_020238251e_PlaylistManager.isLoadingOrExpanding(this) == false) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604924642_020238251e_track_types, R.array.Podcast_1604924642_020238251e_track_files);
            // The maximum age passed to loadPlaylist is 86,400,000 ms, which is 24 × 60 × 60 ×
            // 1000, one day; 0 asks for the saved file at any age.
            if (playlistExpandable) {
                needRefreshAction = true;

                if (showingTrackInfo || restoringInstanceState) {
                    // Load saved playlist regardless of its age.
                    loadPlaylist(0L);
                } else {
                    // Load saved playlist only if less than a day old.
                    loadPlaylist(86400000L);
                }
            } else {
                // Non-expandable playlists are built here from the file, title, description and
                // type arrays, with the default repeat mode OFF and the order from
                // getPlaybackOrder, and are shown at once. The id string matches the one
                // expandPlaylist uses.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604924642_020238251e/podcast_playlist_170";
                expander = expander.addTracks(this, R.array.Podcast_1604924642_020238251e_track_files, R.array.Podcast_1604924642_020238251e_track_titles, R.array.Podcast_1604924642_020238251e_track_descriptions, R.array.Podcast_1604924642_020238251e_track_types);
                expander.source = Playlist.PlaylistSource.MANUAL;
                expander.shuffleMode = getPlaybackOrder();
                expander.repeatMode = playlistRepeatDefault();
                expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924642_020238251e_Episode";
                playlist = expander.build();

                refreshAdapter();
            }
        } else {
            // The flags are recomputed only on a fresh start; after recreation they come from the
            // saved state.
            if (savedInstanceState == null) {
                needRefreshAction = Playlist.isExpandable(this, R.array.Podcast_1604924642_020238251e_track_types, R.array.Podcast_1604924642_020238251e_track_files);
                playlistExpandable = needRefreshAction;
            }

            // An expansion that is already running shows the refresh indicator. If the menu item
            // does not exist yet, the request is kept until onCreateOptionsMenu.
            if (Podcast_1604924642_020238251e_PlaylistManager.isExpanding(this)) {
                startRefreshIndicator();
            }
        }

        // The volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The display rotation is recorded once, at creation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the two managed dialogs. Dialog 2 inflates the info layout and keeps it in
     * trackInfoView for onPrepareDialog; closing it with OK or by cancelling clears
     * showingTrackInfo, so it is not restored. Dialog 3 is an indeterminate progress dialog, and
     * cancelling it aborts the running fetch.
     */
    @Override
    protected Dialog onCreateDialog(int dialogNumber) {
        Dialog dialog;
        ProgressDialog progressDialog;

        switch (dialogNumber) {
            case 2:
                LayoutInflater dialogInflater = LayoutInflater.from(this);
                trackInfoView = dialogInflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dlg, int which) {
                                showingTrackInfo = false;
                            }
                        }
                        ).setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public final void onCancel(DialogInterface dlg) {
                                        showingTrackInfo = false;
                                    }
                                }
                        ).create();
                break;

            case 3:
                progressDialog = new ProgressDialog(this);

                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dlg) {
                        // Acts only when a fetch is running. removeDialog discards the managed
                        // dialog, so the next showDialog(3) creates a fresh one and prepares it
                        // again.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;

            default:
                dialog = super.onCreateDialog(dialogNumber);
        }

        return dialog;
    }

    /**
     * Inflates the options menu. The share action is pinned to the bar with its icon, or removed
     * when shareActionEnabled is false. The refresh item is kept only when needRefreshAction is
     * true, and a refresh indicator requested earlier starts now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareActionEnabled == true) {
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

        if (needRefreshAction == true) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady == true) {
                startRefreshIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(menuInflater, menu);
    }

    /**
     * Cancels any running info fetch and drops the track and service references before the base
     * class finishes.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;

        audioService = null;

        super.onDestroy();
    }

    /**
     * Handles the options menu. Handled items return true, and anything else goes to the base
     * class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;
        Intent intent;
        String shareText;

        switch (menuItem.getItemId()) {
            // Opens the episode screen for the current track only when the service is playing this
            // playlist. The playlist itself travels through the playlist manager's static slot,
            // not through the intent. Otherwise a toast says there is no current track.
            case R.id.goto_current_track:
                if ((playlist != null) && (audioService != null)) {
                    boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                    int trackIndex = playlist.getCurrentIndex();
                    if (playingThis && (trackIndex != -1)) {
                        intent = new Intent(this, Podcast_1604924642_020238251e_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", trackIndex);

                        // Cache playlist so it can be displayed on next activity.
                        Podcast_1604924642_020238251e_PlaylistManager.setCurrentPlaylist(playlist);

                        startActivity(intent);
                        handled = true;
                    }
                }

                if (handled == false) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    handled = true;
                }
                break;

            case R.id.preferences:
                handled = true;

                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                break;

            // The scroll position and playback state are saved before the expansion replaces the
            // playlist.
            case R.id.refresh:
                handled = true;

                savePlaybackState();
                expandPlaylist();

                getEventName();
                getString(R.string.Podcast_1604924642_020238251e_activity_title);
                break;

            // These menu choices change the repeat mode without a toast, because they pass a null
            // message.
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

            // The share text is chosen in this order: the service's now-playing text and the
            // current item's uri when the service is prepared, then the playlist's current item,
            // then the activity title. A no_track text counts as no title. For example, the
            // now-playing text Episode 5 with a current item gives the listening_to text for
            // Episode 5, a space, and the item's uri.
            case R.id.share:
                handled = true;
                shareText = "";

                if ((audioService != null) && (audioService.isPrepared())) {
                    String trackTitle = audioService.getNowPlayingText();
                    if ((trackTitle != null) && (trackTitle.length() > 0) && (trackTitle.equals(getString(R.string.no_track)) == false)) {
                        shareText = getString(R.string.listening_to, trackTitle);
                    }

                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }

                        shareText += audioItem.uri;
                    }
                } else if (playlist != null) {
                    if (playlist.getCurrentIndex() != -1) {
                        shareText = buildNowPlayingText(playlist.getCurrentItem());
                    }
                }

                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, currentIndex));
                }

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);

                startActivity(intent);
                break;

            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                break;
            }

            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                break;
            }

            // Stop counts as handled even when no service is bound.
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            default:
                break;
        }

        if (handled) {
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * The list position and playback state are saved on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Save current list position and playback status.
        savePlaybackState();

        retainingInstance = false;
    }

    /**
     * Fills the dialogs before each showing. Dialog 2 copies the saved track information into its
     * views, and dialog 3 starts the fetch for trackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int dialogNumber, Dialog dialog) {
        super.onPrepareDialog(dialogNumber, dialog);

        switch (dialogNumber) {
            case 2:
                // Each section below has a heading, a line view and a text view. The three are
                // shown together when the value is non-empty and hidden with GONE otherwise, so
                // empty fields take no space. A missing title falls back to track_has_no_title.
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                        if (titleTextView != null) {
                            titleTextView.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
                        }

                        View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                        View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                        TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                            if (artistHeadingView != null) {
                                artistHeadingView.setVisibility(View.VISIBLE);
                            }
                            if (artistLineView != null) {
                                artistLineView.setVisibility(View.VISIBLE);
                            }
                            if (artistTextView != null) {
                                artistTextView.setText(trackInfoArtist);
                                artistTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (artistHeadingView != null) {
                                artistHeadingView.setVisibility(View.GONE);
                            }
                            if (artistLineView != null) {
                                artistLineView.setVisibility(View.GONE);
                            }
                            if (artistTextView != null) {
                                artistTextView.setVisibility(View.GONE);
                            }
                        }

                        View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                        View albumLineView = trackInfoView.findViewById(R.id.album_line);
                        TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                            if (albumHeadingView != null) {
                                albumHeadingView.setVisibility(View.VISIBLE);
                            }
                            if (albumLineView != null) {
                                albumLineView.setVisibility(View.VISIBLE);
                            }
                            if (albumTextView != null) {
                                albumTextView.setText(trackInfoAlbum);
                                albumTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (albumHeadingView != null) {
                                albumHeadingView.setVisibility(View.GONE);
                            }
                            if (albumLineView != null) {
                                albumLineView.setVisibility(View.GONE);
                            }
                            if (albumTextView != null) {
                                albumTextView.setVisibility(View.GONE);
                            }
                        }

                        View trackInfoHeadingView = trackInfoView.findViewById(R.id.year_heading);
                        View yearLineView = trackInfoView.findViewById(R.id.year_line);
                        TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                        if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                            if (trackInfoHeadingView != null) {
                                trackInfoHeadingView.setVisibility(View.VISIBLE);
                            }
                            if (yearLineView != null) {
                                yearLineView.setVisibility(View.VISIBLE);
                            }
                            if (yearTextView != null) {
                                yearTextView.setText(trackInfoYear);
                                yearTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (trackInfoHeadingView != null) {
                                trackInfoHeadingView.setVisibility(View.GONE);
                            }
                            if (yearLineView != null) {
                                yearLineView.setVisibility(View.GONE);
                            }
                            if (yearTextView != null) {
                                yearTextView.setVisibility(View.GONE);
                            }
                        }

                        View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                        View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                        TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                            if (shoutcastHeadingView != null) {
                                shoutcastHeadingView.setVisibility(View.VISIBLE);
                            }
                            if (shoutcastLineView != null) {
                                shoutcastLineView.setVisibility(View.VISIBLE);
                            }
                            if (shoutcastTextView != null) {
                                shoutcastTextView.setText(trackInfoShoutcast);
                                shoutcastTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (shoutcastHeadingView != null) {
                                shoutcastHeadingView.setVisibility(View.GONE);
                            }
                            if (shoutcastLineView != null) {
                                shoutcastLineView.setVisibility(View.GONE);
                            }
                            if (shoutcastTextView != null) {
                                shoutcastTextView.setVisibility(View.GONE);
                            }
                        }

                        View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                        View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                        TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                            if (descriptionHeadingView != null) {
                                descriptionHeadingView.setVisibility(View.VISIBLE);
                            }
                            if (descriptionLineView != null) {
                                descriptionLineView.setVisibility(View.VISIBLE);
                            }
                            if (descriptionTextView != null) {
                                descriptionTextView.setText(trackInfoDescription);
                                descriptionTextView.setVisibility(View.VISIBLE);

                                // The scroll is posted so it runs after the newly set description
                                // has been laid out; until then, the view has no content height to
                                // scroll within.
                                ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    final ScrollView scroll = scrollView;
                                    scroll.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            scroll.scrollTo(0, trackInfoScrollY);
                                        }
                                    });
                                }
                            }
                        } else {
                            if (descriptionHeadingView != null) {
                                descriptionHeadingView.setVisibility(View.GONE);
                            }
                            if (descriptionLineView != null) {
                                descriptionLineView.setVisibility(View.GONE);
                            }
                            if (descriptionTextView != null) {
                                descriptionTextView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;

            // Starts the fetch for the selected track. A live stream is downloaded unless its uri
            // equals lastBadHtml. Other tracks read metadata from an asset file descriptor or from
            // the uri. Every path shown hands its result to onTrackInfoLoaded, which closes this
            // dialog and opens the info dialog.
            case 3:
                if (trackInfoItem != null) {
                    final AudioItem item = trackInfoItem;

                    if (item.type.isLiveStream()) {
                        if (isNewBadHtml(item.uri)) {
                            trackInfoItem = item;

                            Downloader.DownloadListener2 rh =
                                    new Downloader.DownloadListener2() {
                                        @Override
                                        public void onDownloadComplete(DownloadResult response) {
                                            Podcast_1604924642_020238251e.this.onTrackInfoLoaded(item, response);
                                        }
                                    };

                            Downloader shoutcastTask = new Downloader(rh);
                            trackInfoTask = shoutcastTask;
                            // The result comes back through onDownloadComplete, which passes the
                            // response on to onTrackInfoLoaded.
                            shoutcastTask.execute(new String[] { item.uri });
                        } else {
                            onTrackInfoLoaded(item, DownloadResult.empty());
                        }
                    } else {
                        trackInfoItem = item;

                        // Tags are not shown: the dialog gets the title and description only,
                        // as onTrackInfoLoaded does for an empty result.
                        MetadataListener rh =
                                new MetadataListener() {
                                    @Override
                                    public void onMetadataLoaded(TrackInfo response) {
                                        Podcast_1604924642_020238251e.this.onTrackInfoLoaded(item, DownloadResult.empty());
                                    }
                                };

                        if (item.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(rh);
                            trackInfoTask = assetTask;

                            // Asset paths are prefixed with the playlist folder when one is set:
                            // folder eps with uri a.mp3 opens eps/a.mp3.
                            try {
                                String trackUri = item.uri;
                                String playlistFolder = playlist != null ? playlist.folder : null;
                                if ((playlistFolder != null) && (playlistFolder.equals("") == false)) {
                                    trackUri = playlistFolder + "/" + trackUri;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(trackUri);
                                assetTask.execute(new AssetFileDescriptor[] { afd });
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    onTrackInfoLoaded(item, DownloadResult.empty());
                                                }
                                            }
                                            );
                                }
                            }
                        } else {
                            MetadataLoadTask metadataTask = new MetadataLoadTask(rh);
                            trackInfoTask = metadataTask;
                            metadataTask.execute(new String[] { item.uri });
                        }
                    }
                } else {
                    // When there is no pending item, as after a cancelled fetch, the progress
                    // dialog is removed through a posted runnable, so the removal happens after
                    // onPrepareDialog returns.
                    if (handler != null) {
                        handler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                    }
                                }
                                );
                    }
                }
                break;
        }
    }

    /**
     * The go-to-current-track item is visible only when the service is playing this playlist with
     * a current index, the same test that onOptionsItemSelected applies.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);
        if (menuItem != null) {
            boolean isCurrentItemPlaying = false;

            if ((playlist != null) && (audioService != null)) {
                boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();

                if ((playingThis) && (currentIndex != -1)) {
                    isCurrentItemPlaying = true;
                }
            }

            menuItem.setVisible(isCurrentItemPlaying);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request code is the ringtone type passed to requestPermissions: 1 ringtone, 2
     * notification, 3 alarm. An empty result array means the request was cancelled, so nothing is
     * set. Both pending fields are cleared after every result, including codes handled by the base
     * class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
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
     * When returning to an expandable playlist, the ads are reset and the playlist manager's
     * stored status picks the next step. EXPANDED starts a new expansion, and SAVED reloads the
     * saved file if it is less than a day old. Any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.reset();

            PlaylistStatus playlistStatus = Podcast_1604924642_020238251e_PlaylistManager.readStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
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
     * Marks the activity as retained across a configuration change; onPause clears the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the dialog and refresh state under the keys onCreate reads. The info dialog's scroll
     * offset is read only while the dialog is showing; otherwise no offset is saved, and onCreate
     * falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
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

    /**
     * Reads the player type preference, binds the audio service, starts and binds the cache
     * service, and registers the four local receivers. Each receiver is registered only while its
     * field is null, and onStop unregisters it and sets it back to null, so every start pairs with
     * one stop.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if ((serviceConnected == false) && (serviceBindRequested == false)) {
            serviceBindRequested = true;

            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);

            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if ((cacheConnected == false) && (cacheBindRequested == false)) {
            cacheBindRequested = true;

            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);

            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds. BIND_IMPORTANT marks the binding as important to this client.
            startService(intent);
            bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if ((cacheConnected) && (audioCacheService != null)) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604924642_020238251e_cache.dat");
        }

        if (cacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                localBroadcastManager.registerReceiver(cacheReceiver, intentFilter);
            }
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

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604924642_020238251e.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924642_020238251e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924642_020238251e.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924642_020238251e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924642_020238251e.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }
    }

    /**
     * Undoes onStart in this order. It saves an expandable playlist unless the manager is busy
     * saving or expanding, cancels the sync task, and unbinds the audio service. It then detaches,
     * releases and unbinds the cache service, unregisters all four receivers, drops the cached
     * views and stops the refresh indicator.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Save current playlist if not already saving or expanding it.
        if ((playlistExpandable) && (Podcast_1604924642_020238251e_PlaylistManager.isSavingOrExpanding(this) == false)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceConnected) {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            serviceBindRequested = false;
        }

        // The adapter loses its cache before the service is released and unbound, so the rows do
        // not read from it afterwards.
        PlaylistAdapter2 cacheAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (cacheAdapter != null) {
            cacheAdapter.setCache((CacheSnapshot) null);
        }

        // release is called while audioCacheService still holds the bound instance; the field is
        // cleared only after unbinding.
        AudioCacheService.release(this, audioCacheService);

        if (cacheConnected) {
            unbindService(cacheServiceConnection);
            cacheConnected = false;
            cacheBindRequested = false;
            audioCacheService = null;
        }

        if (cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        stopRefreshIndicator();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    private Playlist.ShuffleMode getPlaybackOrder() {
        // This activity always uses sequential order.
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

    // Hands a freshly loaded playlist to the audio service, keeping the
    // service's current track when the track lists match.
    private void syncPlaylistWithService(Playlist newPlaylist) {
        if ((audioService == null) || (newPlaylist == null)) {
            return;
        }

        // When the service holds a playlist that differs from this activity's previous list, the
        // handover goes ahead only if it is the same playlist as the new one, and the service's
        // current track is then located in the new list. The service's current index is tried
        // first, then the item itself, then its uri. For example, a service at index 3 whose track
        // now sits at index 4 fails the index check, indexOf returns 4, and the new list's current
        // index becomes 4.
        Playlist serviceList = audioService.getPlaylist();

        if (serviceList != null) {
            Playlist.prepare();

            if (serviceList.matches((Object) playlist) == false) {
                if (serviceList.isSamePlaylist(newPlaylist) == false) {
                    return;
                }

                // Try to find the track currently playing in the new playlist.
                int index = serviceList.getCurrentIndex();
                if ((index == -1) || (AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem()) == false)) {
                    AudioItem item = audioService.getCurrentItem();
                    if (item != null) {
                        index = newPlaylist.indexOf(item);
                        if (index == -1) {
                            index = newPlaylist.indexOfUri(item.uri);
                        }
                    } else {
                        index = -1;
                    }
                }

                if (newPlaylist.isValidIndex(index)) {
                    newPlaylist.setCurrentIndex(index);
                }
            }

            // The new list takes the service's playback state whenever the service had a playlist.
            newPlaylist.state = audioService.getState();
        }

        // A service with no playlist gets the new list directly; a service playing a different
        // playlist has already returned above and is left alone.
        audioService.setPlaylist(newPlaylist);
        audioService.playerType = 2;
    }

    /**
     * Applies the playlist manager's results. LOADED and EXPANDED both adopt the manager's current
     * playlist, reset its repeat and shuffle modes to this activity's defaults, hand it to the
     * service and redraw; LOADED also saves it. NOT_LOADED falls back to expanding. An ERROR with
     * status ERROR_EXPANDING stops the indicator and shows a toast.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.Podcast_1604924642_020238251e.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed against the old list, before the playlist is replaced; a service with
                // no playlist also counts.
                boolean serviceIsPlayingPlaylist =
                        (audioService != null) &&
                                ((audioService.getPlaylist() == null) ||
                                        (audioService.getPlaylist().isSamePlaylist(playlist)));

                Playlist.RepeatMode defaultRepeatMode = playlistRepeatDefault();
                Playlist.ShuffleMode defaultShuffleMode = getPlaybackOrder();

                Playlist myPlaylist = Podcast_1604924642_020238251e_PlaylistManager.getCurrentPlaylist();

                if (myPlaylist != null) {
                    playlist = myPlaylist;
                    playlist.repeatMode = defaultRepeatMode;
                    playlist.shuffleMode = defaultShuffleMode;

                    syncPlaylistWithService(playlist);

                    refreshAdapter();

                    savePlaylist();

                    if (serviceIsPlayingPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924642_020238251e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist, so need to expand playlist.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924642_020238251e.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // There is no save here, because expandPlaylist asks the manager to save after
                // expanding.
                boolean serviceIsPlayingPlaylist =
                        (audioService != null) &&
                                ((audioService.getPlaylist() == null) ||
                                        (audioService.getPlaylist().isSamePlaylist(playlist)));

                Playlist.RepeatMode defaultRepeatMode = playlistRepeatDefault();
                Playlist.ShuffleMode defaultShuffleMode = getPlaybackOrder();

                Playlist myPlaylist = Podcast_1604924642_020238251e_PlaylistManager.getCurrentPlaylist();

                if (myPlaylist != null) {
                    playlist = myPlaylist;
                    playlist.repeatMode = defaultRepeatMode;
                    playlist.shuffleMode = defaultShuffleMode;

                    syncPlaylistWithService(playlist);

                    refreshAdapter();

                    if (serviceIsPlayingPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }

                stopRefreshIndicator();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924642_020238251e.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do once the playlist has been saved.
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924642_020238251e.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");

                if (statusName != null) {
                    // valueOf throws IllegalArgumentException for a status name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);

                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshIndicator();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604924642_020238251e.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Formats a track as its title, then any album, artist and year in parentheses separated by
     * commas, then the uri, all wrapped in the listening_to string. With no title, only the uri is
     * used. For example, title Ep 1 with an empty album, artist Crew and a year gives Ep 1 (Crew,
     * formatted date), then a space and the uri. A null item gives the listening_to text for an
     * empty string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String trackText = "";

        if (item != null) {
            String title = (item.title != null) && (item.title.length() > 0) ? item.title : null;
            String album = item.album;
            String artist = item.artist;
            String year = item.year;

            boolean hasAlbum = (album != null) && (album.length() > 0);
            boolean hasArtist = (artist != null) && (artist.length() > 0);
            boolean hasYear = (year != null) && (year.length() > 0);

            // If track title is missing, only the URL is shown.
            if (title == null) {
                if ((item.uri != null) && (item.uri.length() > 0)) {
                    trackText = item.uri;
                }
            } else {
                // Include any available metadata.
                trackText = title;

                if ((hasAlbum) || (hasArtist) || (hasYear)) {
                    trackText += " (";

                    if (hasAlbum) {
                        trackText += album;
                    }

                    if (hasArtist) {
                        if (hasAlbum) {
                            trackText += ", ";
                        }

                        trackText += artist;
                    }

                    if (hasYear) {
                        if ((hasAlbum) || (hasArtist)) {
                            trackText += ", ";
                        }

                        // The year string is parsed to a date and shown as an abbreviated date
                        // rather than as the raw text.
                        Date yearDate = DateParser.parse(year);
                        trackText += DateUtils.formatDateTime(this, yearDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }

                    trackText += ")";
                }

                // Add URL.
                if (trackText.length() > 0) {
                    trackText += " ";
                }

                trackText += item.uri;
            }
        }

        return getString(R.string.listening_to, trackText);
    }

    /**
     * Plays the track at index. It moves the playlist cursor, hands the playlist to the service,
     * and sends a play command with the index and, when the cache has one, the saved position as
     * SEEK_TO. Nothing is sent unless the adapter has an item at that index and the service is
     * bound. If the service connection has dropped, the play intent is also used to bind again.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter2 playlistAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = playlistAdapter != null ? playlistAdapter.getItem(index) : null;

        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);

            if (audioCacheService != null) {
                int seekTo = audioCacheService.getPosition(item.uri);
                // A saved position of 0 is sent too, so a rewound track starts from the beginning.
                if (seekTo >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                }
            }

            startService(intent);

            // The title view is looked up again on the next setTrackTitle call.
            trackTitleView = null;

            if (serviceConnected == false) {
                serviceBindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * True only when the service is bound and holds this same playlist; prev, next and
     * AudioServiceReceiver all rely on it.
     */
    private boolean isPlayingPlaylist() {
        return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Before Android M, writing system settings needs no runtime grant, so true is returned.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }

        return canWrite;
    }

    /**
     * Maps a RingtoneManager type to its display name, and throws IllegalArgumentException for any
     * other value. Callers pass only the three TYPE constants.
     */
    private String getRingtoneTypeName(int type) {
        int resId;

        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return getString(resId);
    }

    /**
     * Reports false only when the telephony service exists and its phone type is PHONE_TYPE_NONE;
     * a missing service counts as having phone service.
     */
    private boolean hasPhoneService() {
        boolean retVal = true;

        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Device has no telephone service.
        if (telephonyManager != null) {
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                retVal = false;
            }
        }

        return retVal;
    }

    /**
     * First step of the ringtone permission chain. The request is stored, and a confirmation
     * dialog explains the need. OK opens the write-settings screen for this package with request
     * code 50, which onActivityResult picks up. Cancel, back or any other button clears the
     * pending request.
     */
    private void requestSettingsPermission(final int type, final int position) {
        pendingRingtoneType = type;
        pendingTrackIndex = position;

        // Show "why I need permission" message.
        String messageText = getString(R.string.write_settings_permission_request);
        showConfirmDialog(messageText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, 50);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                        break;

                    default:
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );
    }

    /**
     * Second step of the chain. If storage write is already granted, the ringtone is set at once
     * and the pending request is cleared. Otherwise a rationale dialog is shown when the system
     * asks for one, or the permission is requested directly. Either way the request code is the
     * ringtone type, so onRequestPermissionsResult can map the answer back to a type.
     */
    private void requestStoragePermission(final int type, final int position) {
        pendingRingtoneType = type;
        pendingTrackIndex = position;

        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                // Show "why I need permission" message.
                String messageText = getString(R.string.file_save_permission_request);
                showConfirmDialog(messageText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // pendingRingtoneType was set from type just above, so this
                                // request code matches the one on the direct path.
                                ActivityCompat.requestPermissions(Podcast_1604924642_020238251e.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingRingtoneType);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;

                            default:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                            }
                        }

                        );
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, type);
            }
        } else {
            // Permission has already been granted.
            switch (type) {
                case 1:
                    startSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    startSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    startSetRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;

                default:
                    break;
            }

            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Applies a repeat mode to the service and the playlist, and stores its name under REPEAT_MODE
     * in a named preferences file; commit writes synchronously. If a message is given, it is
     * shown. The single Toast is reused, so repeated taps replace its text instead of queueing new
     * toasts.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        // Save repeat mode for next user session.
        SharedPreferences sharedPrefs =
                getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);

        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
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
    }

    /**
     * A null uri is never new; otherwise only a uri different from lastBadHtml is new. A false
     * answer makes dialog 3 skip the download and show an empty result.
     */
    private boolean isNewBadHtml(String uri) {
        boolean newBadHtml = false;

        if (uri != null) {
            if (uri.equals(lastBadHtml) == false) {
                newBadHtml = true;
            }
        }

        return newBadHtml;
    }

    /**
     * Asks the playlist manager service to build the playlist from the resource arrays and then
     * save it to the JSON file. Before the service starts, a playlist with this activity's id,
     * sequential order and repeat mode OFF is placed in the manager's static slot; no tracks are
     * added here. The refresh indicator runs until PLAYLIST_EXPANDED or an expansion error
     * arrives.
     */
    private void expandPlaylist() {
        Playlist.PlaylistExpander expander;

        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924642_020238251e.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604924642_020238251e_PlaylistManager.class);

        expander = new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604924642_020238251e/podcast_playlist_170";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getPlaybackOrder();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924642_020238251e_Episode";

        Podcast_1604924642_020238251e_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604924642_020238251e_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604924642_020238251e_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604924642_020238251e_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604924642_020238251e_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924642_020238251e_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startRefreshIndicator();
    }

    /**
     * Requests the saved playlist file, accepted only if it is younger than maxAgeInMillis, with 0
     * meaning any age. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeInMillis) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924642_020238251e.PlaylistManager.action.LOAD", null, this, Podcast_1604924642_020238251e_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924642_020238251e_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis);
        startService(intent);
    }

    /**
     * Creates the adapter on first use, passing this activity for its first three arguments along
     * with whatever cache service is bound, or updates the existing adapter. It then restores the
     * list scroll and runs any pending auto-play. A requested track plays only if the service is
     * stopped, or paused on another playlist; autoPlayTrack is cleared either way.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            // Too early to refresh adapter.
            return;
        }

        // Create or update adapter.
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter2 playlistAdapter = new PlaylistAdapter2(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604924642_020238251e);

            recyclerView.setAdapter(playlistAdapter);
        } else {
            PlaylistAdapter2 playlistAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    playlistAdapter.setCache(audioCacheService);
                }
            }
        }

        restoreListScroll();

        if ((playlist != null) && (audioService != null)) {
            if (autoPlayTrack >= 0) {
                boolean playingSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if ((audioService.isStopped()) || ((audioService.isPaused()) && (playingSamePlaylist == false))) {
                    // Auto-play requested track.
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // Without a track request, playing the first track applies only when
                // playFirstTrack is set; returning here leaves it unchanged.
                if (playFirstTrack == false) {
                    return;
                }

                boolean playingSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if ((audioService.isStopped()) || ((audioService.isPaused()) && (playingSamePlaylist == false))) {
                    // Auto-play first track.
                    playTrack(0);
                }
            }
            playFirstTrack = false;
        }
    }

    /**
     * Scrolls to the row saved by savePlaybackState, or to row 0 when none was saved.
     */
    private void restoreListScroll() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int currentPosition = prefs.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(currentPosition);
            }
        }
    }

    /**
     * Stores the first fully visible row in this activity's preferences and, when a playlist
     * exists, its state name and current index. -1, returned when no row is fully visible, is
     * stored as 0.
     */
    private void savePlaybackState() {
        if (layoutManager != null) {
            int currentPlaylistPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (currentPlaylistPosition == -1) {
                currentPlaylistPosition = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor prefsEditr = prefs.edit();

                if (prefsEditr != null) {
                    prefsEditr.putInt("listIndex", currentPlaylistPosition);

                    if (playlist != null) {
                        prefsEditr.putString("playerState", playlist.state.name());
                        prefsEditr.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    prefsEditr.commit();
                }
            }
        }
    }

    /**
     * Opens the episode screen for the tapped row. The playlist travels through the manager's
     * static slot, and the intent is launched through the interstitial helper, wrapped in an
     * IntentLauncher. Negative positions, such as RecyclerView.NO_POSITION, are ignored.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }

        Intent intent = new Intent(this, Podcast_1604924642_020238251e_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);

        // Cache playlist so it can be displayed on next activity.
        Podcast_1604924642_020238251e_PlaylistManager.setCurrentPlaylist(playlist);

        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    /**
     * Shows a message with OK and Cancel. Both buttons go to the same listener, which tells them
     * apart by its which argument.
     */
    private void showConfirmDialog(String messageText, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder
                .setMessage(messageText)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Ends an info fetch. The task and item are cleared at once. The UI work is posted through the
     * handler, so it runs on that handler's thread even when the callback arrives from a
     * background task. That work closes the progress dialog, fills the info fields and shows
     * dialog 2.
     */
    private void onTrackInfoLoaded(final AudioItem item, final DownloadResult result) {
        trackInfoTask = null;
        trackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);

                    trackInfoShoutcast = "";
                    // A real download result puts the stream's song title below the item title,
                    // separated by two line separators, and builds the status block from its
                    // listener counts and bitrate. Otherwise only the item title is used.
                    if ((result != null) && (result != DownloadResult.empty())) {
                        String infoSeparator = System.getProperty("line.separator");

                        trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + infoSeparator + infoSeparator + result.getSongTitle() : item.title;

                        trackInfoShoutcast = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                                + infoSeparator + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)
                                + infoSeparator + getString(R.string.metadata_peak_listeners, result.peakListeners)
                                + infoSeparator + getString(R.string.metadata_max_listeners, result.maxListeners)
                                + infoSeparator + getString(R.string.metadata_bitrate, result.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }

                    // Artist, album and year are always cleared, so their sections are hidden. The
                    // description comes from the item, and the scroll is reset to the top.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);

                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Reacts to cache service broadcasts. Status changes redraw the rows, and a deletion shows a
     * toast only when the uri belongs to this playlist. A LOADED broadcast for either of this
     * activity's cache files starts a new sync and redraws. An error shows its message when the
     * message is non-empty.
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
                String samplingUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if ((samplingUri != null) && (samplingUri.length() > 0) && (playlist != null)) {
                    playlist.indexOfUri(samplingUri);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String samplingUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((samplingUri != null) && (samplingUri.length() > 0) && (playlist != null)
                        && (playlist.indexOfUri(samplingUri) != -1)) {
                    Toast.makeText(Podcast_1604924642_020238251e.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if ((filename != null) && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604924642_020238251e_cache.dat"))) {
                    // Cache state restored, so resynchronize item statuses.
                    cacheSyncTask = new CacheSyncTask();
                    if (cacheSyncTask != null) {
                        cacheSyncTask.execute();
                    }

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1604924642_020238251e.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Neither result needs handling here.
            if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Sends a track to SetRingtoneService after checks in this order: external storage mounted,
     * playlist present, valid index, not a live stream, and, for TYPE_RINGTONE, a device with
     * phone service. Each failed check shows its own toast. The item, the playlist folder and the
     * type go as extras.
     */
    private void startSetRingtone(int trackIndex, int type) {
        if (isExternalStorageMounted()) {
            AudioItem item;

            if (playlist != null) {
                item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;

                if (item != null) {
                    String ringtoneTypeName;

                    // Live streams can't be set as ringtones.
                    if (item.type.isLiveStream()) {
                        ringtoneTypeName = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
                        Toast.makeText(this, ringtoneTypeName, Toast.LENGTH_LONG).show();
                    } else {
                        if ((hasPhoneService() == false) && (type == RingtoneManager.TYPE_RINGTONE)) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);

                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);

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
            int resId = R.string.unable_to_set_no_external_storage;
            String ringtoneTypeName = getRingtoneTypeName(type);
            Toast.makeText(this, getString(resId, ringtoneTypeName), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount returns false.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }

        return false;
    }

    /**
     * Asks the playlist manager to write the current playlist to the JSON file. The playlist is
     * placed in the manager's static slot before the service is started. A PLAYLIST_SAVED
     * broadcast follows, which needs no handling.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924642_020238251e.PlaylistManager.action.SAVE", null, this, Podcast_1604924642_020238251e_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924642_020238251e_playlist.json");

        // The playlist is handed to the playlist manager through
        // Podcast_1604924642_020238251e_PlaylistManager, not through the Intent.
        Podcast_1604924642_020238251e_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Wraps the play intent as the cache service's download callback. The request code keeps the
     * PendingIntents for separate tracks apart, and flags 0 adds no update or cancel behaviour.
     */
    static PendingIntent buildPlayPendingIntent(Context context, Playlist playList, int index, String listName, int requestCode) {
        PendingIntent callbackIntent = PendingIntent.getService(context, requestCode, buildPlayIntent(context, playList, index, listName), 0);

        return callbackIntent;
    }

    /**
     * Builds a play command for the audio service carrying the track index, player type 2, the
     * playlist id when known, the manager's action prefix and a non-empty title. It also carries a
     * PendingIntent, under its own fresh request code, that loads the saved playlist file.
     */
    private static Intent buildPlayIntent(Context context, Playlist playList, int index, String listName) {
        Intent callbackIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);

        callbackIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
        callbackIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playList != null) {
            callbackIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playList.id);
        }
        callbackIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604924642_020238251e_PlaylistManager.getActionPrefix());
        if ((listName != null) && (listName.isEmpty() == false)) {
            callbackIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", listName);
        }

        // Lets the audio service reload the saved playlist.
        Intent intent2 = Podcast_1604924642_020238251e_PlaylistManager.createLoadIntent(context, "Podcast_1604924642_020238251e_playlist.json");
        PendingIntent pendingIntent = PendingIntent.getService(context, RequestCodes.next(), intent2, 0);

        callbackIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", pendingIntent);

        return callbackIntent;
    }

    /**
     * Returns podcast_event.
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * The text is kept in statusText so onSaveInstanceState can save it and onCreate can show it
     * again.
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
     * Handles audio service broadcasts, but only while the service plays this playlist. State
     * changes redraw the rows. Position changes move the seek bar and time text when the seek bar
     * exists. An error message replaces the track title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Ignore any actions from audio service if not playing playlist from this activity.
            if (isPlayingPlaylist() == false) {
                return;
            }

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPos = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(seekPos);

                    if (currentTimeView == null) {
                        currentTimeView = (TextView) findViewById(R.id.time_current);
                    }

                    if (currentTimeView != null) {
                        currentTimeView.setText(FormatUtils.formatMilliseconds(seekPos));
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Reconciles cache statuses with the playlist on a background thread and reports whether
     * anything changed. It reads the activity's fields from that thread and checks isCancelled
     * between items. With a bound audio service, it also corrects playing and streaming statuses
     * and resumes queued downloads; without one, it only checks downloaded files.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        public CacheSyncTask() {
        }

        @Override
        protected final Boolean doInBackground(Void[] input) {
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604924642_020238251e.this.audioService;
            boolean changed = false;
            boolean persistentStorageMounted;
            CacheItem item;
            boolean serviceIsCurrentActivitysPlaylist;

            if ((playlist == null) || (cache == null)) {
                return changed;
            }

            persistentStorageMounted = StorageUtils.isStorageAvailable();

            boolean isDownloadingAllowed = StorageUtils.isStreamAllowed();

            if (audioService != null) {
                serviceIsCurrentActivitysPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // When the service plays another playlist, AudioItem.empty() is used as the
                // current item in every comparison below.
                AudioItem currentItem = serviceIsCurrentActivitysPlaylist ? audioService.getCurrentItem() : AudioItem.empty();

                int count = playlist.size();
                for (int index = 0; (index < count) && (isCancelled() == false); index++) {
                    AudioItem item2 = playlist.getItem(index);
                    if (item2 == null) {
                        continue;
                    }
                    String url = item2.uri;

                    boolean isCurrentItem = item2.isSameAs(currentItem);

                    // File checks. A track flagged as downloaded loses the flag when its file is
                    // gone or storage is unmounted. A DOWNLOADED status without the flag gains it
                    // when the file exists and drops to NONE when it does not. For example, status
                    // DOWNLOADED with its file present sets the flag, while the same status with
                    // no file name becomes NONE.
                    if (cache.contains(url)) {
                        item = cache.getCacheItem(url);

                        // Make sure file still exists.
                        if (item.downloaded) {
                            boolean downloadedFileStillExists =
                                (persistentStorageMounted) &&
                                    (cache != null) &&
                                    (item.fileName != null) && (item.fileName.length() > 0) && ((new File(cache.getFilePath(item.fileName)).exists()));

                            if (downloadedFileStillExists == false) {
                                // File is missing, so mark it as not pinned.
                                cache.setDownloaded(url, false);
                                changed = true;
                            }
                        } else if (item.status == CacheItem.CacheStatus.DOWNLOADED) {
                            boolean downloadedFileStillExists =
                                (persistentStorageMounted) &&
                                    (cache != null) &&
                                    (item.fileName != null) && (item.fileName.length() > 0) && ((new File(cache.getFilePath(item.fileName)).exists()));

                            if (downloadedFileStillExists) {
                                cache.setDownloaded(url, true);
                            } else {
                                // No longer downloaded.
                                cache.setStatus(url, CacheItem.CacheStatus.NONE);
                            }

                            changed = true;
                        }

                        CacheItem.CacheStatus status = item.status;
                        // Queued downloads resume only when StorageUtils.isStreamAllowed is true
                        // and the track is downloadable and not a live stream.
                        if ((isDownloadingAllowed) && (status == CacheItem.CacheStatus.QUEUED)) {
                            // Resume download.
                            if ((item2.isDownloadable()) && (item2.type.isLiveStream() == false)) {
                                cache.download(item2.uri, false);
                            }
                        } else if ((status == CacheItem.CacheStatus.PLAYING) || (status == CacheItem.CacheStatus.STREAMING)) {
                            // A PLAYING or STREAMING status on a track the service is not playing
                            // becomes STOPPED.
                            if ((serviceIsCurrentActivitysPlaylist == false) || (isCurrentItem == false)) {
                                // Item is not being played by the service, so mark it stopped.
                                cache.setStatus(url, CacheItem.CacheStatus.STOPPED);
                                changed = true;
                            }
                        }
                    }

                    // The service's current track takes its status from the player: STREAMING or
                    // PLAYING while playing, PAUSED while paused, and unchanged otherwise.
                    if ((serviceIsCurrentActivitysPlaylist) &&
                            (isCurrentItem)) {
                        CacheItem.CacheStatus status;

                        if (audioService.isPlaying()) {
                            if (audioService.isStreaming()) {
                                status = CacheItem.CacheStatus.STREAMING;
                            } else {
                                status = CacheItem.CacheStatus.PLAYING;
                            }

                            cache.setStatus(url, status);
                            changed = true;
                        } else if (audioService.isPaused()) {
                            cache.setStatus(url, CacheItem.CacheStatus.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // Without the service, only the downloaded-file checks run, and playing statuses
                // are left as they are.
                int count = playlist.size();
                for (int index = 0; (index < count) && (isCancelled() == false); index++) {
                    AudioItem item2 = playlist.getItem(index);
                    if (item2 == null) {
                        continue;
                    }

                    String url = item2.uri;

                    if (cache.contains(url) == false) {
                        continue;
                    }

                    item = cache.getCacheItem(url);

                    if (item.downloaded) {
                        // Make sure file still exists.
                        boolean downloadedFileExists =
                                (persistentStorageMounted) &&
                                        (cache != null) &&
                                        ((item.fileName != null) && (item.fileName.length() > 0) && ((new File(cache.getFilePath(item.fileName)).exists())));
                        if (downloadedFileExists == false) {
                            cache.setDownloaded(url, false);
                            changed = true;
                        }
                    } else if (item.status == CacheItem.CacheStatus.DOWNLOADED) {
                        // Make sure file still exists.
                        boolean downloadedFileStillExists =
                                (persistentStorageMounted) &&
                                        (cache != null) &&
                                        ((item.fileName != null) && (item.fileName.length() > 0) && ((new File(cache.getFilePath(item.fileName)).exists())));
                        if (downloadedFileStillExists) {
                            cache.setDownloaded(url, true);
                        } else {
                            // No longer downloaded.
                            cache.setStatus(url, CacheItem.CacheStatus.NONE);
                        }

                        changed = true;
                    }
                }
            }

            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Rows are redrawn only when the task finished without being cancelled and reported a
         * change.
         */
        @Override
        protected final void onPostExecute(Boolean updateRequired) {
            // Treat cancelled task as a no-op.
            if (isCancelled() == false) {
                if (updateRequired && (recyclerView != null)) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * The repeat mode given to every playlist this activity builds or adopts.
     */
    private static Playlist.RepeatMode playlistRepeatDefault() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Collapses the refresh action view and drops any pending start request.
     */
    private void stopRefreshIndicator() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    private void startRefreshIndicator() {
        // Start refresh animation if the action bar button exists,
        // or when the button is created.
        startProgressWhenReady = true;
        // The pending flag is cleared once the view is expanded, so onCreateOptionsMenu does not
        // start the indicator again.
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        }
    }

}
