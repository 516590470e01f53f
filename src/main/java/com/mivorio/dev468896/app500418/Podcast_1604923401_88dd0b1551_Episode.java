/*
 * Shows one podcast episode from the current playlist and lets the user play, pause, seek, stream,
 * download or delete it. onStart loads the playlist, shows the track and binds to AudioService for
 * playback and AudioCacheService for cached files. It also registers local receivers for playback,
 * file-download and cache broadcasts, and onStop undoes all of this. The fields playlist,
 * trackIndex, audioService and audioCacheService are shared by every callback, and most methods
 * quietly do nothing while one of them is null. showTrack fills the views for trackIndex, then
 * syncs the seek bar, status text, play/pause buttons and menu items with what the two services
 * report.
 */
package com.mivorio.dev468896.app500418;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivorio.dev468896.app500418.AudioService.PlaybackState;
import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;

import java.util.Date;

/**
 * The base activity calls setContentLayout, getActivityTitle, applyColors, isAdEnabled and
 * getActivityClasses; the overrides at the end of the class supply the layout, title, colours and
 * ad setup for this screen.
 */
public class Podcast_1604923401_88dd0b1551_Episode extends MivorioActivity {
    /**
     * Stays -1 until onCreate looks up the position of the companion Podcast activity class
     * through ActivityUtils. showTrack passes it to ActivityUtils.getActivityTitle.
     */
    int activityIndex = -1;
    /**
     * Static, so it is shared by every instance. It gates the download entries of the context menu
     * and the download, cancel and delete items in onPrepareOptionsMenu.
     */
    private static boolean downloadEnabled = true;

    /**
     * Set from the binder in playbackConnection and cleared on disconnect and in onStop; almost
     * every playback check starts by testing it for null.
     */
    private AudioService audioService;
    /**
     * serviceBound becomes true only after a non-null service comes out of the binder.
     * serviceBinding is set before bindService is called, so onStart does not ask for a second
     * binding while one is pending.
     */
    private boolean serviceBound;
    private boolean serviceBinding;
    private AudioServiceReceiver audioReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private FileDownloaderReceiver downloadReceiver;
    /**
     * These mirror the playback pair for the cache service. cacheServiceBound is set on connect
     * even when the weak reference has already been cleared.
     */
    private boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * -1 means no episode is shown. Only showTrack sets it, and only for an index the playlist
     * returns an item for. It is saved under the key "Track" and compared with the service's
     * current index to decide whether the service is playing this screen's episode.
     */
    private int trackIndex = -1;
    /**
     * Filled from the playlist manager in onStart or onNewIntent. The service connection may
     * replace it with the service's own instance when isSamePlaylist reports a match.
     */
    private Playlist playlist;
    /**
     * Flipped on every blink tick, so the current-time text alternates between shown and hidden.
     */
    private boolean blinkVisible;
    private boolean shareEnabled = true;
    private int accentColor;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * STREAM until onStart reads the preference. The play button and the context menu's Play entry
     * use it; the Stream entry always passes STREAM.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * On each tick the current-time view is shown or hidden according to blinkVisible, and then
     * the flag flips, so the time flashes while the timer runs. stopBlink starts this timer;
     * startBlink and onDestroy stop it.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable(){
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Used only to post the delayed status refresh after a cached file is deleted. It is bound to
     * the thread that constructs the activity.
     */
    private final Handler handler = new Handler();
    private TextView totalTimeView;
    private TextView currentTimeView;
    private SeekBar seekBar;
    private TextView statusText;
    /**
     * An ARGB value with alpha 0xDF. applyThemeColor replaces it with a theme colour or with the
     * colour it is given.
     */
    private int textColor = 0xDFFFFFFF;
    /**
     * All four stay null until onCreateOptionsMenu captures them. The visibility helpers skip any
     * item that is still null.
     */
    private MenuItem gotoItem;
    private MenuItem downloadItem;
    private MenuItem cancelItem;
    private MenuItem deleteItem;
    /**
     * Looked up lazily the first time the download bar is shown or hidden.
     */
    private ProgressBar downloadProgress;

    /**
     * Static, so every instance of this screen shares one ad helper; isAdEnabled queries it.
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

    /**
     * Only views and static lookups are set up here; binding to services waits for onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same manager registers the receivers in onStart and unregisters them in onStop.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        int nameId = R.string.Podcast_1604923401_88dd0b1551_activity_title;
        setActivityTitle(nameId);

        // Fills the music_controls placeholder with the episode controls layout. With NO_ID the
        // inflated root keeps the id from its own layout instead of taking the stub's id.
        ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.episode_controls);
            musicControls.setInflatedId(View.NO_ID);
            // If inflation returns nothing, the stub is hidden so it takes no space.
            if (musicControls.inflate() == null) {
                musicControls.setVisibility(View.GONE);
            }
        }

        // Each control is looked up only if it is still null. Registering it for a context menu
        // makes a long press open onCreateContextMenu.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }
        // Looked up once; a value other than -1 survives later calls.
        if (activityIndex == -1) {
            activityIndex = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604923401_88dd0b1551");
        }

        // The index saved by onSaveInstanceState is shown here only if a playlist is already held.
        // Otherwise onStart shows it once the playlist has been loaded, because the field is no
        // longer -1.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }

        // The local trackIndex shadows the field; showTrack copies it into the field only when the
        // playlist has an item at that index.
        if (playlist != null && trackIndex == -1) {
            Intent intent = this.getIntent();
            if (intent != null) {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604923401_88dd0b1551_PlaylistManager.getCurrentPlaylist();
                showTrack(trackIndex);
            }
        }
        // The banner goes into contentAdLayout; loadAds repeats the same call later.
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, layout);
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // -1 is the int value of 0xFFFFFFFF, so applyThemeColor takes its theme branch and reads
        // the text colour from the toolbar theme.
        applyThemeColor(-1);
    }

    /**
     * Sends the play intent with startService so the service keeps running after the screen
     * unbinds. If the screen is not yet bound, it binds with the same intent so onServiceConnected
     * refreshes the views. If it is already bound, it refreshes the seek bar at once.
     */
    private void launchPlayback(Intent playIntent) {
        startService(playIntent);
        if (!serviceBound) {
            serviceBinding = true;
            bindService(playIntent, playbackConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    /**
     * The playlist and track are resolved before any binding starts, so the connection callbacks
     * can compare the service's playlist with this screen's. The receivers are registered on each
     * start because onStop unregisters them and sets them to null.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (playlist == null) {
            playlist = Podcast_1604923401_88dd0b1551_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            int trackIndex = -1;
            // A track already chosen in this instance (from a saved state or an earlier start)
            // wins over the launching intent's TRACK_INDEX extra.
            if (this.trackIndex != -1) {
                trackIndex = this.trackIndex;
                showTrack(trackIndex);
            } else {
                Intent intent = this.getIntent();
                if (intent != null) {
                    trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
                        showTrack(trackIndex);
                    }
                }
            }
        }
        playerType = PodcastPreferences.getPlayerType(this);
        // Binds without starting the service, using the START action and player type code 2 in the
        // PLAYER_TYPE extra, the same code the broadcast receiver and startPlayback use.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null,
                    getApplicationContext(), AudioService.class);
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(playIntent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is both started and bound, with BIND_IMPORTANT, so it keeps running
        // after the binding ends. If the connection is already live, the same two calls that
        // cacheConnection makes on connect run here directly, in the same order.
        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            this.startService(cacheIntent);
            this.bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheServiceBound && audioCacheService != null) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604923401_88dd0b1551_cache.dat");
        }
        // An IntentFilter matches a broadcast only if every category the broadcast carries is also
        // in the filter. The filter lists the playback actions the receiver reads.
        if (audioReceiver == null) {
            IntentFilter playFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            playFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            playFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            playFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            playFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            playFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, playFilter);
            }
        }
        if (downloadReceiver == null) {
            IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            downloadFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            downloadFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            downloadFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloadReceiver = new FileDownloaderReceiver();
            if (downloadReceiver != null) {
                localBroadcastManager.registerReceiver(downloadReceiver, downloadFilter);
            }
        }
        if (cacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                localBroadcastManager.registerReceiver(cacheReceiver, cacheFilter);
            }
        }
        // Does nothing while audioService is null; the connection callback calls it again once the
        // service arrives.
        updateSeekBar();
    }

    /**
     * Reconciles the service's playlist with this screen's when the binding completes.
     */
    private ServiceConnection playbackConnection = new ServiceConnection(){
        @SuppressWarnings("unchecked")
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder holds the service only through a weak reference. If the reference has
            // been cleared, the method returns early and serviceBound stays false.
            audioService = (AudioService)((WeakBinder)service).reference.get();
            if (audioService == null) {
                return;
            }
            serviceBound = true;
            updateSeekBar();
            // Four cases. The service has no playlist or an empty one: hand it ours. It holds the
            // same playlist: adopt its instance so the current index and state are shared. It
            // holds another playlist that is Preparing, Playing or Paused: leave it alone. It
            // holds another playlist in any other state: replace it with ours.
            if (playlist != null) {
                Playlist boundPlaylist = audioService.getPlaylist();
                if (boundPlaylist == null || boundPlaylist.size() == 0) {
                    // Bound service does not have the playlist we want
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else if (playlist.isSamePlaylist(boundPlaylist)) {
                    // Bound service has the playlist we want
                    playlist = boundPlaylist;
                } else {
                    PlaybackState playbackState = boundPlaylist.state;
                    if(playbackState == PlaybackState.Preparing || playbackState == PlaybackState.Playing || playbackState == PlaybackState.Paused) {
                        // Bound service has a different playlist
                        // Just leave it alone
                    } else {
                        // We want a different playlist
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                }
                // Forces onPrepareOptionsMenu to recompute the goto item now that the service and
                // the playlist may match.
                supportInvalidateOptionsMenu();
                // When the shown track is the playlist's current one and the service is paused on
                // that same item, stopBlink starts the blink timer, so the paused time flashes
                // from the start.
                if (audioService != null && playlist.getCurrentIndex() == trackIndex) {
                    if (audioService.state == PlaybackState.Paused) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null && currentItem.isSameAs(audioService.getCurrentItem())) {
                            stopBlink();
                        }
                    }
                }
            } else {
                // With no playlist of its own, the screen adopts the service's playlist only if
                // the playlist is non-empty, the service reports player type 2, and the playlist's
                // recorded activity class name equals this class name or this class name contains
                // its recorded activity name. The adopted playlist's current index is then shown.
                boolean adoptPlaylist = false;
                Playlist boundPlaylist = audioService.getPlaylist();
                if (boundPlaylist != null && boundPlaylist.size() > 0) {
                    if (audioService.getPlayerType() == 2) {
                        String activityName = Podcast_1604923401_88dd0b1551_Episode.this.getClass().getName();
                        if (activityName.equals(boundPlaylist.activityClassName) || activityName.contains(boundPlaylist.activityName)) {
                            adoptPlaylist = true;
                        }
                    }
                }
                if (adoptPlaylist) {
                    playlist = boundPlaylist;
                    showTrack(playlist.getCurrentIndex());
                }
            }
        }

        // serviceBinding is not changed here; onStop resets it together with serviceBound.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
            audioService = null;
        }
    };

    /**
     * Points the cache service at this screen's cache file, then refreshes the status, the seek
     * position and the menu for the shown track.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService)((WeakBinder)service).reference.get();
            cacheServiceBound = true;
            if (audioCacheService != null) {
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604923401_88dd0b1551_cache.dat");
                // The cached position is put on the seek bar only when the playback service is not
                // on this exact track. Otherwise the live position set by updateSeekBar would be
                // overwritten with an older stored one.
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        refreshCacheStatus(item.uri);
                        boolean playingThisTrack = false;
                        if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex) {
                            playingThisTrack = true;
                        }
                        if (!playingThisTrack) {
                            updateCachedProgress(item.uri);
                        }
                    }
                    updateMenuItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheServiceBound = false;
            audioCacheService = null;
        }
    };

    /**
     * Reacts to playback broadcasts. Each branch checks the broadcast's item, uri or index against
     * the shown track before changing any view.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerTypeNum = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem item = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // A state change applies to this screen only when it comes from player type 2, a
                // playlist and an item are present, the shown track is the playlist's current one
                // and the broadcast item isSameAs that current item. Any other case is treated as
                // playback elsewhere: the bar is reset, the play button is shown, and startBlink
                // stops any flashing.
                if (playerTypeNum == 2 && playlist != null && item != null) {
                    if (playlist.getCurrentIndex() == trackIndex && item.isSameAs(playlist.getCurrentItem())) {
                        // valueOf throws if the STATE extra is missing or does not name a
                        // PlaybackState constant.
                        onPlaybackStateChanged(PlaybackState.valueOf(state));
                        if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
                            updateGotoMenuItem();
                        }
                        return;
                    }
                }
                resetSeekBar();
                updatePlayPauseButtons(false);
                startBlink();
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (isCurrentTrack(fromUri)) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
                    }
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(fromUri, seekPosition);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Now-playing text is not shown on this screen.
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // Follows the service to its new track only while the service holds this playlist.
                // An index with no item leaves the screen unchanged, because showTrack returns
                // early.
                int newTrackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                if (newTrackIndex != trackIndex && isPlayingThisPlaylist()) {
                    showTrack(newTrackIndex);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // The ERROR label is shown only while the playback service is bound.
                if (audioService != null) {
                    updateStatusText(CacheItem.CacheStatus.ERROR);
                }
            }
        }
    }

    /**
     * Handles download progress, cancel and error broadcasts. Each one is ignored unless its
     * FROM_URI matches the shown track's uri.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    long bytesIn = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                    long bytesOut = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                    // With a known total, the status reads as x of y and the bar moves. For
                    // example, 300000 of 1200000 bytes puts the bar at a quarter. With a total of
                    // 0, only the byte count so far is shown.
                    if (bytesOut > 0) {
                        setStatusMessage(FormatUtils.formatByteRange(context, bytesIn, bytesOut,
                                context.getString(R.string.downloading_x_of_y_bytesize)));
                        // toIntExact brings the long byte counts into the int range that
                        // ProgressBar takes.
                        setDownloadProgress(FormatUtils.toIntExact(bytesIn), FormatUtils.toIntExact(bytesOut));
                    } else {
                        setStatusMessage(FormatUtils.formatByteSize(context, bytesIn, context.getString(R.string.downloading_x_bytesize)));
                    }
                    // Download progress can change which of download, cancel and delete should be
                    // visible.
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    updateStatusText(CacheItem.CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    // A non-empty error message is shown through the error_message format; with
                    // none, the generic ERROR label is used.
                    String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, message));
                    } else {
                        updateStatusText(CacheItem.CacheStatus.ERROR);
                    }
                    // Both the cancel and error paths hide the bar, since no more progress will
                    // arrive.
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
        }
    }

    /**
     * Handles cache-service broadcasts. Apart from LOADED, which is keyed by file name, each is
     * matched to the shown track by its FROM_URI or FILE extra.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (filename != null) {
                    // Either the shared cache file or this screen's own file loading can change
                    // the cached state, so the menu is recomputed for both.
                    if (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604923401_88dd0b1551_cache.dat")) {
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        hideDownloadProgress();
                        updateMenuItems();
                        updateStatusText(CacheItem.CacheStatus.DOWNLOADED);
                        updateCacheStatusFor(fromUri, CacheItem.CacheStatus.DOWNLOADED);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        // The deleted message shows first and is replaced 4500 ms later. The
                        // delayed task reads audioService and audioCacheService when it runs, so
                        // it uses whatever is bound at that moment. It prefers PLAYING or PAUSED
                        // from the playback service and otherwise falls back to the cache's own
                        // status for the shown uri.
                        setStatusMessage(context.getString(R.string.status_deleted));
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (audioService != null) {
                                        if (audioService.isPlaying()) {
                                            updateStatusText(CacheItem.CacheStatus.PLAYING);
                                        } else if (audioService.isPaused()) {
                                            updateStatusText(CacheItem.CacheStatus.PAUSED);
                                        } else if (audioCacheService != null) {
                                            updateStatusText(audioCacheService.getStatus(getCurrentUri()));
                                        }
                                    } else if (audioCacheService != null) {
                                        updateStatusText(audioCacheService.getStatus(getCurrentUri()));
                                    }
                                    updateMenuItems();
                                }
                            }, 4500);
                        }
                        Toast.makeText(Podcast_1604923401_88dd0b1551_Episode.this, context.getString(R.string.downloaded_file_deleted),
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        updateStatusText(CacheItem.CacheStatus.CANCELLED);
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        if (message != null && message.length() > 0) {
                            setStatusMessage(context.getString(R.string.error_message, message));
                        } else {
                            updateStatusText(CacheItem.CacheStatus.ERROR);
                        }
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentUri())) {
                        String statusText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                        if (statusText != null) {
                            CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(statusText);
                            updateStatusText(status);
                            updateMenuItems();
                        }
                    }
                }
            }
        }
    }

    /**
     * The bound cache service, which may be null, is handed to AudioCacheService.release before
     * any connection is dropped. Unbinding while a binding is still pending cancels that binding,
     * which is why serviceBinding is also checked. statusText and seekBar are cleared so the next
     * use looks the views up again.
     */
    @Override
    public void onStop() {
        super.onStop();
        AudioCacheService.release(this, audioCacheService);
        if (serviceBound || serviceBinding) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceBinding = false;
            audioService = null;
        }
        if (cacheServiceBound) {
            this.unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
            audioCacheService = null;
        }
        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (downloadReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if (cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        statusText = null;
        seekBar = null;
    }

    /**
     * finish runs before the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Nothing is restored here; onCreate reads the saved "Track" key.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Only the track index is saved; the playlist is fetched again from the playlist manager.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("Track", trackIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Stops the blink timer so its runnable no longer toggles the time view after the screen is
     * gone.
     */
    @Override
    public void onDestroy() {
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        super.onDestroy();
    }

    /**
     * setIntent makes a later onStart read this intent's TRACK_INDEX. The playlist is replaced
     * only when the manager returns one, so a null result keeps the current playlist.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            this.setIntent(intent);
            Playlist playlist = Podcast_1604923401_88dd0b1551_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.playlist = playlist;
            }
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if(trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
    }

    /**
     * Returns without changing trackIndex when there is no playlist or no item at the index.
     * Otherwise it fills the text views, then the cache status, the download bar, the duration,
     * the stored position, the menus and finally the live playback state, so the playback state
     * has the last word on the status text.
     */
    private void showTrack(int trackIndex) {
        if (playlist == null) {
            return;
        }
        AudioItem item = playlist.getItem(trackIndex);
        if (item == null) {
            return;
        }
        this.trackIndex = trackIndex;
        String title = item.title;
        String description = item.description;
        String date = "";
        String dateString = item.date;
        // A date that parses becomes a relative span counted in whole minutes, with abbreviated
        // units and month. A date that does not parse is shown as it is, and an empty or missing
        // date hides the date view.
        if (dateString != null && dateString.length() > 0) {
            Date dateVal = DateParser.parse(dateString);
            Date now = new Date();
            if (dateVal != null) {
                date = DateUtils.getRelativeTimeSpanString(dateVal.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            } else {
                date = dateString;
            }
        }
        TextView titleView = (TextView)findViewById(R.id.title_text);
        if (titleView != null) {
            titleView.setText(title);
        }
        TextView trackIndexView = (TextView)findViewById(R.id.track_text);
        if (this.trackIndex != -1 && playlist != null) {
            // The position is shown one-based. For example, index 0 in a 12-item playlist gives
            // x_of_y the arguments 1 and 12.
            String trackNumberText = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
            if (trackIndexView != null) {
                trackIndexView.setText(trackNumberText);
                trackIndexView.setVisibility(View.VISIBLE);
            }
        } else {
            if (trackIndexView != null) {
                trackIndexView.setVisibility(View.GONE);
            }
        }
        TextView dateView = (TextView)findViewById(R.id.date_text);
        if (date != null && date.length() > 0) {
            if (dateView != null) {
                dateView.setText(date);
                dateView.setVisibility(View.VISIBLE);
            }
        } else {
            if (dateView != null) {
                dateView.setVisibility(View.GONE);
            }
        }
        TextView descriptionView = (TextView)findViewById(R.id.description_text);
        if (descriptionView != null) {
            // Only a null description is replaced by the no_description text; an empty string is
            // shown as it is.
            if (description == null) {
                description = getString(R.string.no_description);
            }
            descriptionView.setText(description);
        }
        TextView artistHeadingView = (TextView)findViewById(R.id.artist_heading);
        View artistDividerView = findViewById(R.id.artist_line);
        TextView artistNameView = (TextView)findViewById(R.id.artist_text);
        // The heading, divider and name views are shown together only when the artists text is
        // non-empty, and hidden together otherwise.
        String artists = "";
        if (artists.length() > 0) {
            if (artistHeadingView != null) {
                artistHeadingView.setVisibility(View.VISIBLE);
            }
            if (artistDividerView != null) {
                artistDividerView.setVisibility(View.VISIBLE);
            }
            if (artistNameView != null) {
                artistNameView.setText(artists);
                artistNameView.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistHeadingView != null) {
                artistHeadingView.setVisibility(View.GONE);
            }
            if (artistDividerView != null) {
                artistDividerView.setVisibility(View.GONE);
            }
            if (artistNameView != null) {
                artistNameView.setVisibility(View.GONE);
            }
        }
        // The download bar stays visible only when the cache reports DOWNLOADING for this uri, so
        // a bar left over from another track is hidden.
        refreshCacheStatus(item.uri);
        CacheItem.CacheStatus status = getCacheStatus(item.uri);
        if (status != CacheItem.CacheStatus.DOWNLOADING) {
            hideDownloadProgress();
        }
        // The duration is shown as text and scaled by 1000 for the bar's maximum. For example,
        // 1800 gives a maximum of 1800000. A duration of 0 or less leaves the previous total and
        // maximum in place.
        if (item.duration > 0) {
            setTotalTimeText(FormatUtils.formatDuration(item.duration));
            if (getSeekBar() != null) {
                seekBar.setMax(item.duration * 1000);
            }
        }
        // The stored position is applied before syncPlaybackState, so a live position from the
        // service can still replace it.
        updateCachedProgress(item.uri);
        updateGotoMenuItem();
        updateMenuItems();
        syncPlaybackState();
        String subtitle = getString(R.string.Podcast_1604923401_88dd0b1551_activity_title);
        String activityTitle = ActivityUtils.getActivityTitle(this, activityIndex);
        String actionBarTitle = "Podcast (" + activityTitle + ")";
    }

    /**
     * Compares only the playlist's own current index with the shown track; the service is not
     * consulted.
     */
    private boolean isCurrentTrackIndex() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * True when the service is bound and holds a playlist that isSamePlaylist reports equal to
     * this one. The playback state is not checked.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Adds the check that the service's current index is the shown track.
     */
    private boolean isPlayingThisTrack() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.currentIndex == trackIndex;
    }

    /**
     * The value -1 (0xFFFFFFFF) stands for "use the theme". The colour then comes from the
     * toolbar_theme attribute, and if that attribute resolves to 0 the previous textColor is kept.
     * Because of this, passing opaque white also takes the theme path. Any other value is used
     * directly. The play and pause icons are tinted with SRC_IN, so only their shape keeps the
     * colour.
     */
    private void applyThemeColor(int color) {
        if (color == 0xFFFFFFFF) {
            int attrId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (attrId != 0) {
                textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, attrId));
            }
        } else {
            textColor = color;
        }
        ImageView playView = (ImageView)findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView)findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        TextView currentView = (TextView)findViewById(R.id.time_current);
        if (currentView != null) {
            currentView.setTextColor(textColor);
        }
        TextView statusText = (TextView)findViewById(R.id.status_text);
        if (statusText != null) {
            statusText.setTextColor(textColor);
        }
        TextView totalView = (TextView)findViewById(R.id.time_total);
        if (totalView != null) {
            totalView.setTextColor(textColor);
        }
        TextView trackText = (TextView)findViewById(R.id.track_text);
        if (trackText != null) {
            trackText.setTextColor(textColor);
        }
        TextView dateText = (TextView)findViewById(R.id.date_text);
        if (dateText != null) {
            dateText.setTextColor(textColor);
        }
    }

    /**
     * Leaves the status text untouched while the cache service is not bound.
     */
    private void refreshCacheStatus(String uri) {
        if (audioCacheService != null) {
            updateStatusText(audioCacheService.getStatus(uri));
        }
    }

    /**
     * Sets free text, such as byte counts or error messages, rather than a status label. The view
     * is looked up again if onStop cleared it.
     */
    private void setStatusMessage(String message) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    /**
     * STOPPED and READY clear the text; every other status shows its own label.
     */
    private void updateStatusText(CacheItem.CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
                statusText.setText("");
            } else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Does nothing while the cache service is unbound, so the bar keeps whatever it showed before.
     */
    private void updateCachedProgress(String uri) {
        if (audioCacheService != null) {
            int downloadedTo = audioCacheService.getPosition(uri);
            // A positive stored position moves the seek bar there. 0 puts it back to the start.
            if (downloadedTo > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(downloadedTo);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(downloadedTo));
                }
            } else {
                resetSeekBar();
            }
        }
    }

    private void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }
    /**
     * The maximum is set before the progress because ProgressBar clamps progress to its current
     * maximum. The bar hides once value reaches max. For example, 512000 of 1048576 stays visible,
     * while 1048576 of 1048576 hides it.
     */
    private void setDownloadProgress(int value, int max) {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setMax(max);
            downloadProgress.setProgress(value);
            downloadProgress.setVisibility(value < max ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Callers use the seekBar field directly after this returns non-null, relying on this call to
     * fill the field.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    private void setCurrentTimeText(String string) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(string);
        }
    }

    private void setTotalTimeText(String string) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(string);
        }
    }

    /**
     * Resets the time text even when the seek bar view cannot be found.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Recomputes download, cancel and delete visibility and invalidates the menu only if one of
     * them actually changed. Download needs a remote, uncached item whose cache status allows a
     * download. Cancel needs a remote, uncached item with DOWNLOADING status. Delete needs an item
     * that isDownloadable reports true for and a cached file. Without a cache service or a
     * playlist, all three are hidden. onPrepareOptionsMenu, which the invalidation triggers,
     * recomputes them with downloadEnabled and QUEUED also taken into account.
     */
    private void updateMenuItems() {
        boolean menuChanged = false;

        if (audioCacheService != null && playlist != null) {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean isDownloadable =
                    item != null
                    && item.isRemote()
                    && !audioCacheService.isCached(uri);
            if (downloadItem != null) {
                boolean downloadItemVisible = downloadItem.isVisible();
                // The local boolean covers the item itself; isDownloadable(uri) is the separate
                // method that checks the cache status.
                boolean newState = isDownloadable && isDownloadable(uri);
                if (downloadItemVisible != newState) {
                    downloadItem.setVisible(newState);
                    menuChanged = true;
                }
            }
            if (cancelItem != null) {
                boolean cancelItemVisible = cancelItem.isVisible();
                boolean newState = isDownloadable && isDownloading(uri);
                if (cancelItemVisible != newState) {
                    cancelItem.setVisible(newState);
                    menuChanged = true;
                }
            }
            if (deleteItem != null) {
                boolean deleteItemVisible = deleteItem.isVisible();
                boolean newState = (item != null) && item.isDownloadable() && audioCacheService.isCached(getCurrentUri());
                if (deleteItemVisible != newState) {
                    deleteItem.setVisible(newState);
                    menuChanged = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                menuChanged = true;
            }
            if (cancelItem != null && cancelItem.isVisible()) {
                cancelItem.setVisible(false);
                menuChanged = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                menuChanged = true;
            }
        }
        if (menuChanged) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Shows the goto item when the service is bound, a track is shown, the service holds this
     * playlist and the playlist's current index is a different track, meaning playback is
     * elsewhere in this list.
     */
    private void updateGotoMenuItem() {
        if (gotoItem != null) {
            boolean isVisible = gotoItem.isVisible();
            boolean newState = (audioService != null
                    && trackIndex != -1
                    && isPlayingThisPlaylist()
                    && !isCurrentTrackIndex());

            if (isVisible != newState) {
                gotoItem.setVisible(newState);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Applies the service's current state directly instead of waiting for a broadcast. It does not
     * check that the service is on this track. The play/pause buttons follow isPlaying(), and the
     * rest matches onPlaybackStateChanged.
     */
    private void syncPlaybackState() {
        if (audioService == null) {
            return;
        }
        updatePlayPauseButtons(audioService.isPlaying());
        PlaybackState state = audioService.getState();
        if (state == PlaybackState.Playing) {
            updateSeekBar();
            startBlink();
            // The cache status wins when it has one. For example, a downloaded file that is
            // playing shows DOWNLOADED; NONE falls back to PLAYING.
            updateStatusText(getCacheStatusOrDefault(getCurrentUri(), CacheStatus.PLAYING));
        } else if (state == PlaybackState.Paused) {
            stopBlink();
            updateStatusText(CacheStatus.PAUSED);
        } else if (state == PlaybackState.Stopped) {
            resetSeekBar();
            startBlink();
            updateStatusText(getCacheStatusOrDefault(getCurrentUri(), CacheStatus.STOPPED));
        } else if (state == PlaybackState.Preparing) {
            startBlink();
            if (playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null && item.isRemote()) {
                    if (audioCacheService == null || !audioCacheService.isCached(item.uri)) {
                        setStatusMessage(getString(R.string.buffering));
                    }
                }
            }
        }
    }

    /**
     * Called by the receiver only after the broadcast has been matched to the shown track.
     * Playing, Stopped and Preparing stop the flashing, while Paused starts it.
     */
    private void onPlaybackStateChanged(PlaybackState state) {
        updatePlayPauseButtons(state == PlaybackState.Playing);
        if (state == PlaybackState.Playing) {
            updateSeekBar();
            startBlink();
            updateStatusText(getCacheStatusOrDefault(getCurrentUri(), CacheStatus.PLAYING));
        } else if (state == PlaybackState.Paused) {
            stopBlink();
            updateStatusText(CacheStatus.PAUSED);
        } else if (state == PlaybackState.Stopped) {
            resetSeekBar();
            startBlink();
            updateStatusText(getCacheStatusOrDefault(getCurrentUri(), CacheStatus.STOPPED));
        } else if (state == PlaybackState.Preparing) {
            startBlink();
            if (playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null && item.isRemote()) {
                    if (audioCacheService == null || !audioCacheService.isCached(item.uri)) {
                        setStatusMessage(getString(R.string.buffering));
                    }
                }
            }
        }
    }

    /**
     * Stops the blink timer and forces the time visible. If currentTimeView has not been looked up
     * yet by setCurrentTimeText, nothing happens.
     */
    private void startBlink() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the blink timer, so the time flashes; the Paused state calls this.
     */
    private void stopBlink() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Reads the playerType field at click time, so a preference change picked up in onStart
     * applies to the next tap.
     */
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            startPlayback(playerType);
            String subtitle = getString(R.string.Podcast_1604923401_88dd0b1551_activity_title);
        }
    }
    /**
     * Created with the activity, so onCreate can attach it to the play button.
     */
    private PlayClickListener playClickListener = new PlayClickListener();

    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            pausePlayback();
        }
    }
    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * False without a cache service, and false for QUEUED, DOWNLOADING, DOWNLOADED and PLAYING.
     * Any other status, such as NONE, PAUSED, STREAMING, CANCELLED or ERROR, allows a download.
     */
    private boolean isDownloadable(String uri) {
        boolean isReady = true;
        if (audioCacheService == null) {
            return false;
        }
        CacheStatus status = audioCacheService.getStatus(uri);
        if (status == CacheStatus.QUEUED
                || status == CacheStatus.DOWNLOADING
                || status == CacheStatus.DOWNLOADED
                || status == CacheStatus.PLAYING) {
            isReady = false;
        }

        return isReady;
    }

    /**
     * Only an active DOWNLOADING status counts; QUEUED does not.
     */
    private boolean isDownloading(String uri) {
        if (audioCacheService == null) {
            return false;
        }
        CacheStatus status = audioCacheService.getStatus(uri);
        return status == CacheStatus.DOWNLOADING;
    }

    /**
     * Used where a queued download should also be cancellable.
     */
    private boolean isQueuedOrDownloading(String uri) {
        if (audioCacheService == null) {
            return false;
        }
        CacheStatus status = audioCacheService.getStatus(uri);
        return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
    }

    /**
     * Exactly one of play and pause is visible, and the surrounding buttons area takes the
     * matching listener, so a tap anywhere on it pauses during playback and plays otherwise.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            buttonsView.setOnClickListener(isPlaying
                    ? pauseClickListener
                    : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing unless the playlist has a valid item at trackIndex. The service first receives
     * this playlist with autoplay on. Local files and assets play directly. For a remote item that
     * is not a live stream, a cached file plays at once, STREAM mode streams it, and any other
     * mode downloads first with autoplay.
     */
    private void startPlayback(PlayerType playerType) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
            }
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                if (!item.isLocalFile() && !item.isAsset()) {
                    if (!item.isLiveStream() && item.isRemote()) {
                        if (audioCacheService != null) {
                            if (audioCacheService.isCached(item.uri)) {
                                // Already cached: play the downloaded file
                                Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                                        getApplicationContext(), AudioService.class);
                                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                                // Playback starts where the seek bar shows, and the same position
                                // is stored in the cache so it can be restored later.
                                int seekPosition = currentSeekPosition();
                                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                                audioCacheService.setPosition(item.uri, seekPosition);
                                // The STREAMING label is used only when the service is already on
                                // this uri and streaming it; otherwise PLAYING.
                                updateStatusText(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri)
                                        && audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
                                launchPlayback(playIntent);
                                return;
                            }
                            if (playerType == PlayerType.STREAM) {
                                Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                                        getApplicationContext(), AudioService.class);
                                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                                int seekPosition = currentSeekPosition();
                                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                                audioCacheService.setPosition(item.uri, seekPosition);
                                // The reverse of the cached case: PLAYING only when the service is
                                // already on this uri and playing a local file; otherwise
                                // STREAMING.
                                updateStatusText(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri)
                                        && audioService.isPlayingLocalFile() ? CacheStatus.PLAYING : CacheStatus.STREAMING);
                                launchPlayback(playIntent);
                                return;
                            }
                            // Otherwise download first and play when the download completes
                            if (isDownloadable(item.uri)) {
                                String uri = item.uri;
                                if (uri != null && uri.length() > 0) {
                                    if (StorageUtils.isStorageAvailable()) {
                                        audioCacheService.setPosition(item.uri, currentSeekPosition());
                                        if (!audioCacheService.download(uri, true)) {
                                            Toast.makeText(this, R.string.error_unable_to_start_download,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                        return;
                                    }
                                    Toast.makeText(this, R.string.error_external_storage_not_available,
                                            Toast.LENGTH_LONG).show();
                                }
                                return;
                            }
                        } else {
                            // Without a bound cache service, a remote item cannot be checked or
                            // downloaded, so only a toast is shown.
                            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // Local files and assets skip the cache checks; the position is stored only if
                    // the cache service is bound.
                    Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                            getApplicationContext(), AudioService.class);
                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    int seekPosition = currentSeekPosition();
                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(item.uri, seekPosition);
                    }
                    updateStatusText(CacheStatus.PLAYING);
                    launchPlayback(playIntent);
                }
            }
        }
    }

    /**
     * The position is -1 unless the service is on this track, and then the status is stored
     * without a position.
     */
    private void updateCacheStatusFor(String uri, CacheItem.CacheStatus status) {
        // The position comes from audioService.getPosition, and only when the service is on this
        // track. A reported position of -1 also stores just the status.
        if (uri != null && audioCacheService != null && playlist != null) {
            int trackPosition = -1;
            if (isPlayingThisTrack()) {
                trackPosition = audioService.getPosition();
            }
            if (trackPosition != -1) {
                audioCacheService.setPositionAndStatus(uri, trackPosition, status);
            } else {
                audioCacheService.setStatus(uri, status);
            }
        }
    }

    /**
     * Returns an empty string when there is no playlist or no item at trackIndex. Receivers
     * compare broadcast uris against this, and isCurrentTrack rejects an empty uri.
     */
    private String getCurrentUri() {
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                return item.uri;
            }
        }
        return "";
    }

    /**
     * Pauses only when the service is on the shown track. The cache is marked PAUSED before the
     * PAUSE action is sent through startService.
     */
    private void pausePlayback() {
        if (audioService != null && playlist != null && isPlayingThisTrack()) {
            if (audioCacheService != null)  {
                audioCacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
            }
            startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(),
                    AudioService.class));
        }
    }

    /**
     * Returns 0 when the seek bar view cannot be found, so playback then starts from the
     * beginning.
     */
    private int currentSeekPosition() {
        if(getSeekBar() != null) {
            return seekBar.getProgress();
        }
        return 0;
    }

    /**
     * Looks the seek bar up again on every call and does nothing while the playback service is
     * unbound. If the service is prepared on this track, the bar shows its live duration and
     * position and schedules progressUpdater one second later while playing. Otherwise it shows
     * the position stored in the cache. The change listener and the play/pause buttons are
     * refreshed either way.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean isPlayingThisPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
            boolean isPlayingThisTrack = isPlayingThisPlaylist && audioService.currentIndex == trackIndex;
            if (audioService.isPrepared() && isPlayingThisTrack) {
                seekBar.setMax(audioService.getDuration());
                int position = audioService.getPosition();
                String currentText = "0:00";
                if (position > 0) {
                    seekBar.setProgress(position);
                    currentText = FormatUtils.formatMilliseconds(position);
                } else {
                    seekBar.setProgress(0);
                }
                setCurrentTimeText(currentText);
                // A duration of 0 or less shows 0:00 as the total.
                int duration = audioService.getDuration();
                String totalText = "0:00";
                if (duration > 0) {
                    totalText = FormatUtils.formatMilliseconds(duration);
                }
                setTotalTimeText(totalText);
                if (audioService.isPlaying()) {
                    // The update runs on the UI thread one second later and keeps rescheduling
                    // itself only while playback continues.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                AudioItem item = null;
                if (playlist != null) {
                    item = playlist.getItem(trackIndex);
                }
                // Without a cache service or an item, only the bar is zeroed and the time text is
                // left as it was.
                if (audioCacheService != null && item != null) {
                    int cachePosition = audioCacheService.getPosition(item.uri);
                    if (cachePosition > 0) {
                        seekBar.setProgress(cachePosition);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(cachePosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }

            // Reacts only to drags by the user. The service seeks only when it is on this track,
            // but the time text and the stored cache position follow the drag whenever the service
            // is bound, so a later play resumes from the dragged point.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        if (audioService != null) {
                            boolean isPlayingThisPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                            boolean isPlayingThisTrack = isPlayingThisPlaylist && audioService.currentIndex == trackIndex;
                            if (isPlayingThisTrack) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(getCurrentUri(), progress);
                            }
                        }
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });

            // The pause button shows only when the service is playing this exact track.
            boolean isPlaying = audioService.isPlaying() && isPlayingThisTrack;
            updatePlayPauseButtons(isPlaying);
        }
    }

    /**
     * Copies the service's position onto the bar once a second while playing. When paused it
     * updates once and stops rescheduling, so the loop ends until updateSeekBar starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null && audioService != null) {
                if (audioService.isPlaying() || audioService.isPaused()) {
                    boolean isPlayingThisPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isPlayingThisTrack = isPlayingThisPlaylist && audioService.currentIndex == trackIndex;
                    if (isPlayingThisTrack) {
                        int position = audioService.getPosition();
                        if (position > 0) {
                            seekBar.setProgress(position);
                            setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                        } else {
                            seekBar.setProgress(0);
                            setCurrentTimeText("0:00");
                        }
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(this, 1000);
                    }
                }
            }
        }
    };

    /**
     * Adds an entry only if its id is not already present, so filling the same menu again does not
     * duplicate entries.
     */
    private static void addMenuItem(ContextMenu menu, int id, int title) {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, title);
        }
    }

    private boolean isCurrentTrack(String uri) {
        return (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()));
    }

    /**
     * Reports NONE while the cache service is not bound.
     */
    private CacheItem.CacheStatus getCacheStatus(String uri) {
        if (audioCacheService != null) {
            CacheItem.CacheStatus status = audioCacheService.getStatus(uri);
            return status;
        }
        return CacheStatus.NONE;
    }

    // Cached status of the uri, or the given status when the cache has none.
    private CacheItem.CacheStatus getCacheStatusOrDefault(String uri, CacheItem.CacheStatus defaultStatus) {
        CacheItem.CacheStatus status;
        if (audioCacheService != null) {
            status = audioCacheService.getStatus(uri);
        } else {
            status = CacheStatus.NONE;
        }
        if (status != CacheStatus.NONE) {
            return status;
        }
        return defaultStatus;
    }

    /**
     * Built on a long press of the play button, the pause button or the buttons area. Ids 11 to 19
     * are handled in onContextItemSelected. Apart from the header, entries are added only when the
     * cache service and a playlist are both present.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) {
            return;
        }
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (audioCacheService != null && playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            // A remote item that is not cached gets the download, cancel, stream, pause and stop
            // entries that its cache and playback state allow. Stream is offered only when the
            // cache status is none of STREAMING, DOWNLOADING, DOWNLOADED, PLAYING or PAUSED.
            if (item != null && item.isRemote() && !audioCacheService.isCached(getCurrentUri())) {
                if (downloadEnabled && isDownloadable(getCurrentUri())) {
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentUri())) {
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }
                CacheItem.CacheStatus status = getCacheStatus(getCurrentUri());
                if (status != CacheStatus.STREAMING
                        && status != CacheStatus.DOWNLOADING
                        && status != CacheStatus.DOWNLOADED
                        && status != CacheStatus.PLAYING
                        && status != CacheStatus.PAUSED) {
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                }
                if (isPlayingThisTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            } else {
                // Local or cached items get Play unless this track is already playing, plus Pause
                // and Stop when it is playing or paused.
                if (audioService != null) {
                    if (!isPlayingThisTrack() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (isPlayingThisTrack() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else {
                    // isPlayingThisTrack() is false when audioService is null, so the || stops
                    // before audioService.isPlaying() is called, and Play is added.
                    if (!isPlayingThisTrack() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                }
            }
            // Rewind is offered only when the bar is past the start.
            if (seekBar != null) {
                int seekBarPosition = seekBar.getProgress();
                if (seekBarPosition > 0) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }
            }
            // Delete is offered for any cached file, remote or not.
            if (audioCacheService.isCached(getCurrentUri())) {
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    /**
     * Entries 11 to 19 come from onCreateContextMenu. Every handled entry returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int pending;
        switch (item.getItemId()) {
            // The play intent uses a fresh request code from RequestCodes.next(). PendingIntents
            // that differ only in extras but share a request code are treated as the same, so each
            // request keeps its own. With no bound cache service, the download and its autoplay
            // intent go through the DOWNLOAD action instead.
            case 11: //download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        pending = RequestCodes.next();
                        PendingIntent i = Podcast_1604923401_88dd0b1551.createPlayPendingIntent(
                                this, playlist, trackIndex, audioItem.title, pending);
                        if (audioCacheService != null) {
                            audioCacheService.download(getCurrentUri(), false, true, i);
                        } else {
                            Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", i);
                            startService(downloadIntent);
                        }
                        break;
                    }
                }
                return true;
            // Download without autoplay, either directly or through the DOWNLOAD action when the
            // cache service is not bound.
            case 12: //download
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUri(), false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                return true;
            // Cancelling needs the bound cache service; without it the entry does nothing.
            case 13: //cancel download
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                return true;
            // Stream forces STREAM mode whatever the preference is; Play below uses the
            // preference.
            case 14: //stream
                startPlayback(PlayerType.STREAM);
                break;
            case 15: //play
                startPlayback(playerType);
                break;
            // Pauses only when the service is on the shown track.
            case 16: //pause
                if (isPlayingThisTrack()) {
                    pausePlayback();
                }
                return true;
            // Stops only when the service holds this playlist, even if it is on another track.
            case 17: //stop
                if (isPlayingThisPlaylist()) {
                    Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(),
                            AudioService.class);
                    startService(stopIntent);
                }
                return true;
            // Seeks the service to 0 and zeroes the stored position of the playlist's current
            // item, which may differ from the shown track. The bar is reset only when the shown
            // track is the one playing.
            case 18: //rewind
                if (isPlayingThisPlaylist()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem current = playlist.getCurrentItem();
                        if (current != null) {
                            audioCacheService.setPosition(current.uri, 0);
                        }
                    }
                    final View seekView = (View)getSeekBar();
                    if (seekView != null && isPlayingThisTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                return true;
            // Deletes directly, or through the DELETE action when the cache service is not bound.
            case 19: //delete
                if (audioCacheService != null) {
                    audioCacheService.delete(getCurrentUri());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(deleteIntent);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
        String subtitle = getString(R.string.Podcast_1604923401_88dd0b1551_activity_title);
        return true;
    }

    /**
     * Inflates the menu and keeps the goto, download, cancel and delete items so the update
     * helpers can toggle them later. With sharing on, the share item is always shown as an action
     * with its icon; otherwise it is removed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if (shareEnabled) {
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
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Rewind, stop, download, cancel and delete act the same way as the matching context menu
     * entries.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int resId;
        switch (item.getItemId()) {
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                return true;
            case R.id.rewind:
                if (isPlayingThisPlaylist()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem current = playlist.getCurrentItem();
                        if (current != null) {
                            audioCacheService.setPosition(current.uri, 0);
                        }
                    }
                    final View seekView = (View)getSeekBar();
                    if (seekView != null && isPlayingThisTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                return true;
            case R.id.stop:
                if (isPlayingThisPlaylist()) {
                    Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(),
                            AudioService.class);
                    startService(stopIntent);
                }
                return true;
            // The shared text is the episode title followed, in parentheses, by artist, album and
            // a short date joined by commas, then a space and the uri. For example, artist "Host"
            // with no album and a date that parses gives "Title (Host, <date>) <uri>". Without a
            // playlist the activity title is shared; without an item, an empty title.
            case R.id.share:
                String parentTitle = getTitle().toString();
                AudioItem item2 = null;
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        item2 = audioItem;
                        String title = item2.title;
                        String author = item2.artist;
                        String authorEmail = item2.album;
                        String createDate = item2.date;
                        boolean hasAuthor = author != null && author.length() > 0;
                        boolean hasAuthorEmail = authorEmail != null && authorEmail.length() > 0;
                        boolean hasCreateDate = createDate != null && createDate.length() > 0;
                        if (hasAuthor || hasAuthorEmail || hasCreateDate) {
                            title += " (";
                            Date dateVal;
                            if (hasAuthor) {
                                title += author;
                                if (hasAuthorEmail) {
                                    title += ", " + authorEmail;
                                }
                                if (hasCreateDate) {
                                    dateVal = DateParser.parse(createDate);
                                    if (dateVal != null) {
                                        title += ", " + DateUtils.formatDateTime(this, dateVal.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAuthorEmail) {
                                title += authorEmail;
                                if (hasCreateDate) {
                                    dateVal = DateParser.parse(createDate);
                                    if (dateVal != null) {
                                        title += ", " + DateUtils.formatDateTime(this, dateVal.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasCreateDate) {
                                dateVal = DateParser.parse(createDate);
                                if (dateVal != null) {
                                    title += DateUtils.formatDateTime(this, dateVal.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            title += ")";
                        }
                        title += " ";
                        title += item2.uri;
                        parentTitle = title;
                    } else {
                        parentTitle = "";
                    }
                }
                // Sends plain text wrapped in the listening_to string and starts the send activity
                // directly.
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, parentTitle));
                startActivity(intent);
                return true;
            case R.id.download:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUri(), false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                return true;
            case R.id.cancel_download:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                return true;
            case R.id.delete:
                if (audioCacheService != null) {
                    audioCacheService.delete(getCurrentUri());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(deleteIntent);
                }
                return true;
            // Jumps to the playlist's current track. A current index of -1 shows no_current_track,
            // and a missing playlist shows error_no_playlist.
            case R.id.goto_current_track:
                resId = 0;
                if (playlist != null) {
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        showTrack(currentIndex);
                        return true;
                    } else {
                        resId = R.string.no_current_track;
                    }
                } else {
                    resId = R.string.error_no_playlist;
                }
                Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The goto item shows when the service holds this playlist and the playlist has a current
     * track other than the shown one. Download needs downloadEnabled and a remote, uncached item
     * that isDownloadable allows. Cancel also shows for a QUEUED download. Delete needs an item
     * that isDownloadable reports true for and a cached file.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoItem != null) {
            if (playlist != null && audioService != null) {
                boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                boolean visible = isPlayingThisPlaylist
                        && currentIndex != -1
                        && currentIndex != trackIndex;
                gotoItem.setVisible(visible);
            } else {
                gotoItem.setVisible(false);
            }
        }
        if (downloadEnabled && audioCacheService != null && playlist != null) {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean isDownloadable =
                    item != null
                            && item.isRemote()
                            && !audioCacheService.isCached(uri);
            if (downloadItem != null) {
                downloadItem.setVisible(isDownloadable && isDownloadable(uri));
            }
            if (cancelItem != null) {
                cancelItem.setVisible(isDownloadable && isQueuedOrDownloading(uri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible((item != null) && item.isDownloadable() && audioCacheService.isCached(getCurrentUri()));
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelItem != null) {
                cancelItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604923401_88dd0b1551_activity_title);
    }

    /**
     * A background colour of -1 leaves both backgrounds unchanged. Any other value becomes the
     * accent colour of the music_controls and episode_header layouts. The text colour is always
     * forwarded, and there -1 means the theme colour.
     */
    @Override
    protected final void applyColors(int bColor, int textColor) {
        if (bColor != -1) {
            accentColor = bColor;
            LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(accentColor);
            }
            layout = (LinearLayout)findViewById(R.id.episode_header);
            if (layout != null) {
                layout.setBackgroundColor(accentColor);
            }
        }
        applyThemeColor(textColor);
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    protected final boolean isHomeActivity() {
        return true;
    }

    @Override
    protected final String getActivityType() {
        return "Podcast Episode";
    }

    /**
     * Asks the shared static ad helper, with the key "none".
     */
    @Override
    protected final boolean isAdEnabled() {
        return adHelper.isEnabled(this, "none");
    }

    /**
     * Loads the banner again into contentAdLayout after the base class has loaded its ads.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, layout);
    }

    /**
     * Supplies the activity classes array that the base class reads.
     */
    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
}
