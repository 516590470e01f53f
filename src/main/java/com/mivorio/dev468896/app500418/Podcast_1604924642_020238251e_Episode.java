/*
 * Shows one episode of a playlist and drives its playback and offline caching through two bound
 * services: an audio playback service and an audio cache service. onStart binds both services and
 * registers three local broadcast receivers, and onStop releases them, so the service references,
 * connection flags and receivers are live only between those two callbacks. showTrack is the
 * central path: it records the chosen index in trackIndex, fills the text views, restores the
 * saved seek position and refreshes the menus and play controls. User actions go to a connected
 * service directly, or through startService intents when it is not connected. Broadcasts from the
 * services then update the status text, seek bar and menu visibility for the episode on screen.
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

import java.util.Date;

public class Podcast_1604924642_020238251e_Episode extends MivorioActivity {
    /**
     * Starts playback of the shown track using the player type read from preferences in onStart.
     * onCreate attaches it to the play button, and updatePlayControls attaches it to the buttons
     * container whenever playback is not running.
     */
    private final class PlayClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            startPlayback(playerType);
            getString(R.string.Podcast_1604924642_020238251e_activity_title);
        }
    }

    /**
     * Pauses through pausePlayback, which does nothing unless the service is positioned on the
     * shown track.
     */
    private final class PauseClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            pausePlayback();
        }
    }

    /**
     * Static, so one helper is shared by every instance of this activity; isAdEnabled asks it with
     * the key "none".
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
    /**
     * Static switch that gates the download entries in both the context menu and the options menu;
     * while it is false those entries stay hidden.
     */
    private static boolean downloadEnabled = true;

    /**
     * -1 means not looked up yet. onCreate fills it from the activity-class index so showTrack can
     * pass it to ActivityUtils.getActivityTitle.
     */
    int selectedIndex = -1;
    private LocalBroadcastManager localBroadcastManager;
    private AudioService audioService;
    /**
     * Index into playlist of the episode on screen, -1 when none is shown. Only showTrack changes
     * it, and only after playlist.getItem finds an item, so an index that finds no item leaves the
     * previous track in place. It survives recreation under the "Track" key.
     */
    private int trackIndex = -1;
    /**
     * audioBindRequested is set before bindService so a second onStart cannot bind again while a
     * connection is pending. audioConnected becomes true only when the binder yields a live
     * service. onStop unbinds when either flag is set.
     */
    private boolean audioConnected, audioBindRequested;
    private int headerColor;
    private boolean shareEnabled = true;
    private TextView statusTextView, timeTotalView, currentTimeView;
    private Playlist playlist;
    /**
     * Replaced in onStart by the stored preference. In startPlayback, an uncached remote episode
     * is streamed when this is STREAM and downloaded otherwise.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private AudioServiceReceiver audioServiceReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * Same pattern as the audio flags. onStop unbinds the cache connection only when
     * cacheConnected is true.
     */
    private boolean cacheConnected, cacheBindRequested;
    /**
     * Created on the thread that constructs the activity; the DELETED handler uses it to restore
     * the status text after a delay.
     */
    private final Handler handler = new Handler();
    private ProgressBar downloadProgress;
    private SeekBar seekBar;
    private MenuItem gotoCurrentItem, downloadItem, cancelDownloadItem, deleteItem;
    private ImageButton playButton, pauseButton;
    private View buttonsView;
    /**
     * Starting tint for the controls and texts; applyThemeColor replaces it from the argument or
     * from the toolbar theme.
     */
    private int textColor = 0xDFFFFFFF;
    /**
     * Flipped on every blink tick, so consecutive ticks alternate the current-time view between
     * visible and invisible.
     */
    private boolean timeBlinkVisible;

    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        // Runs once the playback service is bound. It reconciles this screen's playlist with the
        // service's playlist. If the screen has none, it adopts the service's playlist when that
        // playlist was started from this activity.
        @Override
        public final void onServiceConnected(ComponentName className,
                IBinder service) {
            // Get the service instance held by the binder
            WeakBinder binder = (WeakBinder) service;
            // The binder holds only a weak reference. If the service is already gone, get()
            // returns null and the method returns while audioConnected is still false.
            audioService = (AudioService) binder.reference.get();
            if (audioService == null) return;

            audioConnected = true;
            // Needs audioService set first; before this point setupSeekBar returned early from
            // onStart without wiring the seek bar.
            setupSeekBar();

            if (playlist != null) {
                // If the playback service doesn't have a playlist or it is a different playlist, then set it
                Playlist audioPlaylist = audioService.getPlaylist();
                // A service with no playlist, or an empty one, takes this playlist. Player type 2
                // is the same value this activity sends as PLAYER_TYPE and checks in STATE_CHANGED
                // broadcasts.
                if (audioPlaylist == null || audioPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else if (playlist.isSamePlaylist(audioPlaylist)) {
                    playlist = audioPlaylist;
                } else {
                    // A different playlist replaces the service's only when that playlist is not
                    // preparing, playing or paused, so playback started elsewhere keeps running.
                    if (audioPlaylist.state != AudioService.PlaybackState.Preparing
                            && audioPlaylist.state != AudioService.PlaybackState.Playing
                            && audioPlaylist.state != AudioService.PlaybackState.Paused) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                }
                // The goto-current-track entry depends on the service's playlist, so the options
                // menu must be prepared again.
                supportInvalidateOptionsMenu();

                // Figure out the player state
                if (audioService != null && playlist.getCurrentIndex() == trackIndex) {
                    if (audioService.state == AudioService.PlaybackState.Paused) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null && currentItem.isSameAs(audioService.getCurrentItem())) {
                            stopBlink();
                        }
                    }
                }
            } else {
                // Adoption needs a non-empty playlist with player type 2 whose recorded activity
                // class name equals this class's name, or whose activityName is contained in it.
                // The service's current track is then shown.
                Playlist audioPlaylist = audioService.getPlaylist();
                if (audioPlaylist != null && audioPlaylist.size() > 0 && audioService.getPlayerType() == 2) {
                    String activityName = Podcast_1604924642_020238251e_Episode.this.getClass().getName();
                    if (activityName.equals(audioPlaylist.activityClassName) || activityName.contains(audioPlaylist.activityName)) {
                        playlist = audioPlaylist;
                        showTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // audioBindRequested is left set, so onStart does not bind again until onStop has
            // unbound and cleared both flags.
            audioConnected = false;
            audioService = null;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // cacheConnected is set even when the weak reference is already empty; the null check
            // below then skips all setup.
            WeakBinder binder = (WeakBinder) service;
            audioCacheService = (AudioCacheService) binder.reference.get();
            cacheConnected = true;

            if (audioCacheService != null) {
                // The same two calls repeat in onStart when the cache is already connected, so
                // each start hands the service both file names before the status and positions are
                // read.
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604924642_020238251e_cache.dat");
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(trackIndex);
                    if (currentItem != null) {
                        refreshStatus(currentItem.uri);
                        // If not already set up from playlist, restore progress from cache if available
                        boolean isSameTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
                        // When the playback service is already on this track, its live position
                        // drives the seek bar, so the cached position is not restored over it.
                        if (!isSameTrack) {
                            restoreProgress(currentItem.uri);
                        }
                    }
                    // Download, cancel and delete visibility depend on cache state that was
                    // unavailable before this connection.
                    updateCacheMenuItems();
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheConnected = false;
            audioCacheService = null;
        }
    };

    /**
     * Handles blinking the current time view.
     */
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
        // Invoked by BlinkTimer. It does nothing until setCurrentTime or startBlink has looked up
        // currentTimeView, and onDestroy stops the timer so no further ticks are delivered.
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                timeBlinkVisible = !timeBlinkVisible;
            }
        }
    });

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Handles ids 11 to 19, which onCreateContextMenu adds through addMenuItem. Each handled id
     * returns true to consume the selection, and any other id falls through to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        String uri;

        switch (item.getItemId()) {
        // Download-and-play: builds a pending play intent for this playlist and track with a new
        // request code from RequestCodes.next(). That intent is handed to the cache service with
        // the autoplay flag, either directly or inside a DOWNLOAD intent when the service is not
        // bound.
        case 11:
            if (playlist != null) {
                AudioItem currentItem = playlist.getItem(trackIndex);
                if (currentItem != null) {
                    int requestCode = RequestCodes.next();

                    PendingIntent intent = Podcast_1604924642_020238251e.buildPlayPendingIntent(Podcast_1604924642_020238251e_Episode.this,
                            playlist,
                            trackIndex,
                            currentItem.title,
                            requestCode);
                    if (audioCacheService != null) {
                        uri = getCurrentFile();
                        audioCacheService.download(uri, false, true, intent);
                    } else {
                        // Unbound path: the same request travels as a DOWNLOAD action whose extras
                        // carry the URI, autoplay=true and the pending intent, and startService
                        // creates the cache service if needed.
                        Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), com.mivorio.dev468896.app500418.AudioCacheService.class);
                        serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                        serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                        serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", intent);
                        startService(serviceIntent);
                    }
                    getString(R.string.Podcast_1604924642_020238251e_activity_title);
                }
            }
            return true;

        // Download only: autoplay is false on both the bound and the intent path.
        case 12:
            if (audioCacheService != null) {
                uri = getCurrentFile();
                audioCacheService.download(uri, false);
            } else {
                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), com.mivorio.dev468896.app500418.AudioCacheService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                startService(intent);
            }
            return true;

        // Cancel is only sent to a bound cache service; there is no intent fallback for it.
        case 13:
            if (audioCacheService != null) {
                audioCacheService.cancelDownload(getCurrentFile());
            }
            return true;

        // Forces streaming whatever the stored preference says, while 15 below uses the
        // preference.
        case 14:
            startPlayback(PlayerType.STREAM);
            getString(R.string.Podcast_1604924642_020238251e_activity_title);
            return true;

        case 15:
            startPlayback(playerType);
            getString(R.string.Podcast_1604924642_020238251e_activity_title);
            return true;

        case 16:
            if (isPlayingThisTrack()) {
                pausePlayback();
            }
            return true;

        // Stops whenever the service holds this playlist, even if it is on a different track from
        // the one shown.
        case 17:
            if (isPlayingPlaylist()) {
                Intent intent1 = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                startService(intent1);
            }
            return true;

        // Rewind seeks the service, then zeroes the saved position of the playlist's current item,
        // not necessarily the shown one. Example: showing track 3 while track 1 plays, the service
        // and track 1's saved position go to 0, and the seek bar for track 3 is left alone.
        case 18:
            if (isPlayingPlaylist()) {
                audioService.seekTo(0);
                if (audioCacheService != null && playlist != null) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    if (currentItem != null) {
                        audioCacheService.setPosition(currentItem.uri, 0);
                    }
                }
                if (getSeekBar() != null && isPlayingThisTrack()) {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            return true;
            
        // Delete goes to the bound cache service, or as a DELETE intent carrying the URI when it
        // is not bound.
        case 19:
            if (audioCacheService != null) {
                audioCacheService.delete(getCurrentFile());
            } else {
                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), com.mivorio.dev468896.app500418.AudioCacheService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                startService(intent);
            }
            return true;

        default:
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(Podcast_1604924642_020238251e_Episode.this);

        setActivityTitle(R.string.Podcast_1604924642_020238251e_activity_title);

        // Puts the episode controls layout into the stub. Passing -1, which is View.NO_ID, lets
        // the inflated root keep the id from its own layout; the stub is hidden if inflation
        // yields nothing.
        ViewStub controlsViewStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsViewStub != null) {
            int layout = R.layout.episode_controls;
            controlsViewStub.setLayoutResource(layout);
            controlsViewStub.setInflatedId(-1);
            View v = controlsViewStub.inflate();
            if (v == null)
                controlsViewStub.setVisibility(View.GONE);
        }

        // Each control is looked up only if not cached yet. It is registered for a context menu so
        // a long press opens the menu that onCreateContextMenu builds.
        if (playButton == null) playButton = (ImageButton)this.findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) pauseButton = (ImageButton)this.findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) buttonsView = this.findViewById(R.id.buttons);
        if (buttonsView != null) registerForContextMenu(buttonsView);

        // Looks up this screen's position among the activity classes by the fixed class name, once
        // per instance.
        if (selectedIndex == -1) {
            selectedIndex = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604924642_020238251e");
        }

        if (savedInstanceState != null) {
            // Bundle.getInt returns 0 when the key is missing; onSaveInstanceState always writes
            // it, so a restored bundle carries the last trackIndex, including -1.
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }

        // Falls back to the launching intent's TRACK_INDEX extra when no saved track was restored;
        // -1 is the default when the extra is absent.
        if (playlist != null && trackIndex == -1) {
            Intent intent = Podcast_1604924642_020238251e_Episode.this.getIntent();
            if (intent != null) {
                int extraIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604924642_020238251e_PlaylistManager.getCurrentPlaylist();
                showTrack(extraIndex);
            }
        }

        // Same banner placement as loadAds uses.
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // -1 tells applyThemeColor to derive the tint from the toolbar theme.
        applyThemeColor(-1);
    }

    /**
     * Builds the long-press menu from current state. With no cache service or playlist, only the
     * header title is set. A remote item not yet cached gets download, cancel, stream, pause and
     * stop entries as they apply; any other item gets play, pause and stop. Rewind and delete
     * depend on the seek bar and the cache.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu == null) return;
        menu.setHeaderTitle(com.mivorio.dev468896.app500418.R.string.audio_context_menu_title);

        if (audioCacheService == null || playlist == null) return;
        AudioItem currentItem = playlist.getItem(trackIndex);
        boolean isPodcast = currentItem != null && currentItem.isRemote() && !audioCacheService.isCached(getCurrentFile());
        if (!isPodcast) {
            // With no service, isPlayingThisTrack is false, so the condition short-circuits and
            // Play is added without touching audioService.
            if (audioService == null) {
                if (!isPlayingThisTrack() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, com.mivorio.dev468896.app500418.R.string.audio_context_menu_play);
                }
            } else {
                if (!isPlayingThisTrack() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, com.mivorio.dev468896.app500418.R.string.audio_context_menu_play);
                }
                if (isPlayingThisTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, com.mivorio.dev468896.app500418.R.string.audio_context_menu_pause);
                }
                if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, com.mivorio.dev468896.app500418.R.string.audio_context_menu_stop);
                }
            }
        } else {
            if (downloadEnabled && isDownloadable(getCurrentFile())) {
                addMenuItem(menu, 11, com.mivorio.dev468896.app500418.R.string.audio_context_menu_download_and_play);
                addMenuItem(menu, 12, com.mivorio.dev468896.app500418.R.string.audio_context_menu_download);
            }

            if (isQueuedOrDownloading(getCurrentFile())) {
                addMenuItem(menu, 13, com.mivorio.dev468896.app500418.R.string.audio_context_menu_cancel_download);
            }

            // Streaming is offered unless the cache reports this file as streaming, downloading,
            // downloaded, playing or paused.
            boolean showStream = true;
            if (audioCacheService != null) {
                CacheItem.CacheStatus status = audioCacheService.getStatus(getCurrentFile());
                if (status == CacheItem.CacheStatus.STREAMING
                    || status == CacheItem.CacheStatus.DOWNLOADING
                    || status == CacheItem.CacheStatus.DOWNLOADED
                    || status == CacheItem.CacheStatus.PLAYING
                    || status == CacheItem.CacheStatus.PAUSED) {
                    showStream = false;
                }
            }
            if (showStream) {
                addMenuItem(menu, 14, com.mivorio.dev468896.app500418.R.string.audio_context_menu_stream);
            }

            // isPlayingThisTrack being true implies audioService is non-null, so the isPlaying and
            // isPaused calls only run with a service.
            if (isPlayingThisTrack() && audioService.isPlaying()) {
                addMenuItem(menu, 16, com.mivorio.dev468896.app500418.R.string.audio_context_menu_pause);
            }
            if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                addMenuItem(menu, 17, com.mivorio.dev468896.app500418.R.string.audio_context_menu_stop);
            }
        }

        // Rewind only makes sense once the seek bar has moved past 0.
        if (seekBar != null && seekBar.getProgress() > 0) {
            addMenuItem(menu, 18, com.mivorio.dev468896.app500418.R.string.audio_context_menu_rewind);
        }

        // audioCacheService is non-null here because of the early return above.
        if (audioCacheService.isCached(getCurrentFile())) {
            addMenuItem(menu, 19, com.mivorio.dev468896.app500418.R.string.audio_context_menu_delete);
        }
    }

    /**
     * Inflates the options menu and keeps four item references so onPrepareOptionsMenu and
     * updateCacheMenuItems can toggle them later; both null-check them because the menu may not
     * exist yet. The share item is pinned to the action bar with an icon when shareEnabled, and
     * removed otherwise.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.mivorio.dev468896.app500418.R.menu.podcast_episode_options_menu, menu);

        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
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

    @Override
    public void onDestroy() {
        // Stops the blink timer so it no longer changes the current-time view after the activity
        // is destroyed.
        if (blinkHelper != null) blinkHelper.stop();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            // setIntent makes later getIntent calls, such as the one in onStart, read this intent
            // instead of the launching one.
            setIntent(intent);
            Playlist newPlaylist = Podcast_1604924642_020238251e_PlaylistManager.getCurrentPlaylist();
            // A null result from the manager keeps the playlist already held.
            if (newPlaylist != null) playlist = newPlaylist;
            int extraIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (extraIndex != -1) {
                showTrack(extraIndex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.cancel_download:
            if (audioCacheService != null) {
                audioCacheService.cancelDownload(getCurrentFile());
            }
            return true;

        case R.id.delete:
            if (audioCacheService != null) {
                audioCacheService.delete(getCurrentFile());
            } else {
                Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), com.mivorio.dev468896.app500418.AudioCacheService.class);
                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                startService(serviceIntent);
            }
            return true;

        case R.id.download:
            if (audioCacheService != null) {
                audioCacheService.download(getCurrentFile(), false);
            } else {
                Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), com.mivorio.dev468896.app500418.AudioCacheService.class);
                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                startService(serviceIntent);
            }
            return true;

        case R.id.preferences:
            Intent settingsIntent = new Intent(Podcast_1604924642_020238251e_Episode.this, PodcastPreferences.class);
            startActivity(settingsIntent);
            return true;

        // Jumps to the playlist's current index; -1 means nothing is current, and a toast says so
        // instead.
        case R.id.goto_current_track:
            if (playlist != null) {
                int currentIndex = playlist.getCurrentIndex();
                if (currentIndex != -1) {
                    showTrack(currentIndex);
                    return true;
                }
                Toast.makeText(Podcast_1604924642_020238251e_Episode.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(Podcast_1604924642_020238251e_Episode.this, com.mivorio.dev468896.app500418.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            return true;

        // Same steps as context item 18: seek the service to 0, zero the saved position of the
        // playlist's current item, and reset the bar only when the service is on the shown track.
        case R.id.rewind:
            if (isPlayingPlaylist()) {
                audioService.seekTo(0);
                if (audioCacheService != null && playlist != null) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    if (currentItem != null) {
                        audioCacheService.setPosition(currentItem.uri, 0);
                    }
                }
                if (getSeekBar() != null && isPlayingThisTrack()) {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            return true;

        // Shared text is "title (album, artist, date) uri", with empty parts left out and the date
        // shown in abbreviated form. Example: title "Ep 5", album "Talk", no artist, no date gives
        // "Ep 5 (Talk) " followed by the URI.
        case R.id.share:
            String fileName = "";
            String recordName = super.getTitle().toString();

            if (playlist != null) {
                AudioItem currentItem = playlist.getItem(trackIndex);

                if (currentItem != null) {
                    recordName = currentItem.title;

                    String album = currentItem.album;
                    String artist = currentItem.artist;
                    String dateText = currentItem.date;
                    
                    // The parentheses are opened whenever any part is non-empty. An unparseable
                    // date that is the only non-empty part therefore yields "Ep 5 () " plus the
                    // URI.
                    if (album != null && album.length() > 0 
                    || artist != null && artist.length() > 0 
                    || dateText != null && dateText.length() > 0) {
                        recordName += " (";
                        if (album != null && album.length() > 0) {
                            recordName += album;
                            if (artist != null && artist.length() > 0) {
                                recordName += ", " + artist;
                            }
                            if (dateText != null && dateText.length() > 0) {
                                Date date = DateParser.parse(dateText);
                                if (date != null) {
                                    recordName += ", " + 
                                        DateUtils.formatDateTime(Podcast_1604924642_020238251e_Episode.this, date.getTime(), 
                                            DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                        } else if (artist != null && artist.length() > 0) {
                            recordName += artist;
                            if (dateText != null && dateText.length() > 0) {
                                Date date = DateParser.parse(dateText);
                                if (date != null) {
                                    recordName += ", " + 
                                    DateUtils.formatDateTime(Podcast_1604924642_020238251e_Episode.this, date.getTime(), 
                                        DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                        } else if (dateText != null && dateText.length() > 0) {
                            Date date = DateParser.parse(dateText);
                            if (date != null) {
                                recordName += DateUtils.formatDateTime(Podcast_1604924642_020238251e_Episode.this, date.getTime(), 
                                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                            }
                        }
                        recordName += ")";
                    }
                    recordName += " ";
                    recordName += currentItem.uri;
                    fileName = recordName;
                }
                // fileName stays empty unless an item was found, so with a playlist but no item at
                // trackIndex the shared name is empty rather than the activity title. Without a
                // playlist, the title is kept.
                recordName = fileName;
            }

            // Plain-text ACTION_SEND: the listening_to string is formatted with the built name and
            // handed to whichever app the user picks.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, 
                getString(com.mivorio.dev468896.app500418.R.string.listening_to, recordName));
            startActivity(shareIntent);
            return true;

        // Stop is sent as a STOP intent to the audio service, and only when it holds this
        // playlist.
        case R.id.stop:
            if (isPlayingPlaylist()) {
                Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                startService(stopIntent);
            }
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    /**
     * -1 leaves the header colour unchanged. Otherwise the colour is stored and painted on the
     * controls and episode header; the action bar colour is passed on to applyThemeColor, where -1
     * again means use the theme.
     */
    @Override
    protected final void applyColors(int headerColor, int actionBarColor) {
        if (headerColor != -1) {
            this.headerColor = headerColor;
            LinearLayout view = (LinearLayout)findViewById(R.id.music_controls);
            if (view != null)
                view.setBackgroundColor(this.headerColor);
            view = (LinearLayout)findViewById(R.id.episode_header);
            if (view != null)
                view.setBackgroundColor(this.headerColor);
        }
        applyThemeColor(actionBarColor);
    }

    /**
     * Goto is visible only when the service holds this playlist, that playlist has a current
     * index, and it is not the shown track. Example: showing 2 with 5 current makes it visible;
     * with 2 current it is hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoCurrentItem != null) {
            if (playlist != null && audioService != null) {
                boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = (Podcast_1604924642_020238251e_Episode.this).playlist.getCurrentIndex();
                boolean visible = isPlayingPlaylist;
                visible = visible && currentIndex != -1;
                visible = visible && currentIndex != (Podcast_1604924642_020238251e_Episode.this).trackIndex;
                gotoCurrentItem.setVisible(visible);
            } else {
                gotoCurrentItem.setVisible(false);
            }
        }

        // Same visibility rules as updateCacheMenuItems, except that cancel here also shows for a
        // queued download, not only a running one.
        if (downloadEnabled && audioCacheService != null && playlist != null) {
            String currentFile = getCurrentFile();
            AudioItem currentItem = playlist.getItem(trackIndex);
            boolean isPodcast = currentItem != null && currentItem.isRemote() && !audioCacheService.isCached(currentFile);
            if (downloadItem != null) downloadItem.setVisible(isPodcast && isDownloadable(currentFile));
            if (cancelDownloadItem != null) cancelDownloadItem.setVisible(isPodcast && isQueuedOrDownloading(currentFile));
            if (deleteItem != null) deleteItem.setVisible(currentItem != null && currentItem.isDownloadable() && audioCacheService.isCached(getCurrentFile()));
        } else {
            if (downloadItem != null) downloadItem.setVisible(false);
            if (cancelDownloadItem != null) cancelDownloadItem.setVisible(false);
            if (deleteItem != null) deleteItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Written after super so the track index is added to the bundle the framework already
        // filled; onCreate reads it back under the same key.
        savedInstanceState.putInt("Track", trackIndex);
    }

    /**
     * Loads the playlist if needed and shows the saved track or the intent's TRACK_INDEX. It then
     * reads the player type, binds both services, registers the three receivers and wires the seek
     * bar. setupSeekBar returns early until the audio service is connected, and the connection
     * callback calls it again.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (playlist == null) 
            playlist = Podcast_1604924642_020238251e_PlaylistManager.getCurrentPlaylist();

        // Show the saved track, or else the one passed in the intent
        if (playlist != null) {
            if (trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                Intent intent = Podcast_1604924642_020238251e_Episode.this.getIntent();
                if (intent != null) {
                    int extraIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (extraIndex != -1) {
                        showTrack(extraIndex);
                    }
                }
            }
        }

        playerType = PodcastPreferences.getPlayerType(Podcast_1604924642_020238251e_Episode.this);

        if (!audioConnected && !audioBindRequested) {
            audioBindRequested = true;
            // Binds with a START action carrying player type 2; BIND_AUTO_CREATE creates the
            // service if it is not running.
            Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheConnected && !cacheBindRequested) {
            cacheBindRequested = true;
            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds. BIND_IMPORTANT raises its priority while it is bound.
            Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), com.mivorio.dev468896.app500418.AudioCacheService.class);
            startService(serviceIntent);
            bindService(serviceIntent, cacheConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
        } else if (cacheConnected && audioCacheService != null) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604924642_020238251e_cache.dat");
        }

        // Each receiver is registered only while its field is null. onStop unregisters it and sets
        // the field back to null, so every start registers exactly one instance.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
        }

        // Set up file downloader receiver
        if (fileDownloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null)
                localBroadcastManager.registerReceiver(fileDownloaderReceiver, intentFilter);
        }

        // Set up audio download service receiver
        if (audioCacheServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            if (audioCacheServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioCacheServiceReceiver, intentFilter);
        }

        setupSeekBar();
    }

    /**
     * Polls the service once a second while it plays on the shown track, moving the seek bar and
     * time text. It reschedules itself only while playing, so a pause ends the loop, and onStop
     * nulling seekBar ends it on the next tick.
     */
    private Runnable seekRunnable = new Runnable() {
        @Override
        public final void run() {
            if (seekBar == null || audioService == null || !audioService.isPlaying() && !audioService.isPaused()) return;

            // Other tracks of the same playlist are skipped so their positions never land on this
            // screen's bar, though the poll continues while the service plays.
            boolean isSameTrack = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
            if (isSameTrack) {
                int seekPosition = audioService.getPosition();
                if (seekPosition > 0) {
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            if (audioService.isPlaying()) {
                seekBar.postDelayed(seekRunnable, 1000);
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();

        // The cache service reference is released first, before it is cleared below.
        AudioCacheService.release(this, audioCacheService);
        
        // Unbinds even when only a bind request is pending, then clears both flags so the next
        // onStart binds afresh.
        if (audioConnected || audioBindRequested) {
            unbindService(audioConnection);
            audioConnected = false;
            audioBindRequested = false;
            audioService = null;
        }

        if (cacheConnected) {
            unbindService(cacheConnection);
            cacheConnected = false;
            cacheBindRequested = false;
            audioCacheService = null;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (fileDownloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }

        if (audioCacheServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        // Cleared so the next use looks the views up again; seekRunnable and setupSeekBar treat a
        // null seekBar as stop.
        statusTextView = null;
        seekBar = null;
    }

    @Override
    protected final boolean isHomeActivity() {
        return true;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(com.mivorio.dev468896.app500418.R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast Episode";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604924642_020238251e_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(com.mivorio.dev468896.app500418.R.layout.audio_episode_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Returns the cache service's status, or the given fallback when that status is NONE or no
     * service is bound. Example: while playing, NONE gives PLAYING but DOWNLOADED stays
     * DOWNLOADED.
     */
    private CacheItem.CacheStatus resolveCacheStatus(String fileName, CacheItem.CacheStatus fallback) {
        CacheItem.CacheStatus status = audioCacheService != null
            ? audioCacheService.getStatus(fileName)
            : CacheItem.CacheStatus.NONE;
        if (status == CacheItem.CacheStatus.NONE) {
            return fallback;
        }
        return status;
    }

    /**
     * Wires the seek bar to playback. If the service is prepared on this track, the max becomes
     * its duration in milliseconds and the progress its position. Otherwise the cached position is
     * restored, and the max set by showTrack is kept. A new change listener replaces the old one
     * on each call.
     */
    private void setupSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar == null || audioService == null) return;

        boolean isSameTrack = isPlayingThisTrack();
        if (audioService.isPrepared() && isSameTrack) {
            seekBar.setMax(audioService.getDuration());
            int seekPosition = audioService.getPosition();
            if (seekPosition > 0) {
                seekBar.setProgress(seekPosition);
                setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
            } else {
                seekBar.setProgress(0);
                setCurrentTime("0:00");
            }
            // A non-positive duration shows "0:00" instead of a formatted time.
            int totalTime = audioService.getDuration();
            setTotalTime(totalTime > 0 ? FormatUtils.formatMilliseconds(totalTime) : "0:00");
            // Starts the once-a-second poll only when actually playing; a paused service keeps the
            // bar still.
            if (audioService.isPlaying()) {
                seekBar.postDelayed(seekRunnable, 1000);
            }
        } else {
            AudioItem currentItem = null;
            if (playlist != null) {
                currentItem = playlist.getItem(trackIndex);
            }
            if (audioCacheService != null && currentItem != null) {
                int seekPosition = audioCacheService.getPosition(currentItem.uri);
                if (seekPosition > 0) {
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            } else {
                seekBar.setProgress(0);
            }
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Calls to setProgress from code arrive with fromUser false, so only drags by the
                // user seek or store a position.
                if (!fromUser || audioService == null) {
                    // Not user-seeking
                    return;
                }
                // Seeks the service only when it is on this track. Otherwise only the stored
                // position moves, and startPlayback later sends it as SEEK_TO.
                if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex) {
                    audioService.seekTo(progress);
                }
                setCurrentTime(FormatUtils.formatMilliseconds(progress));
                if (audioCacheService != null) {
                    audioCacheService.setPosition(getCurrentFile(), progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Pause is shown only when the service plays this track; any other state shows play.
        boolean showControls = audioService.isPlaying() && isSameTrack;
        updatePlayControls(showControls);
    }

    private boolean isCurrentFile(String fileName) {
        // Null and empty names never match, even though getCurrentFile returns "" when no track is
        // shown.
        return fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile());
    }

    private boolean isCurrentTrackIndex() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * True for every status except queued, downloading, downloaded and playing, so NONE, paused,
     * streaming and error all allow a download. False with no cache service.
     */
    private boolean isDownloadable(String fileName) {
        if (audioCacheService == null) return false;
        CacheItem.CacheStatus status = audioCacheService.getStatus(fileName);
        return status != CacheItem.CacheStatus.QUEUED
            && status != CacheItem.CacheStatus.DOWNLOADING
            && status != CacheItem.CacheStatus.DOWNLOADED
            && status != CacheItem.CacheStatus.PLAYING;
    }

    private boolean isDownloading(String fileName) {
        if (audioCacheService == null) return false;
        CacheItem.CacheStatus status = audioCacheService.getStatus(fileName);
        return status == CacheItem.CacheStatus.DOWNLOADING;
    }

    private boolean isPlayingPlaylist() {
        // True when the service holds this playlist, whatever track it is on; isPlayingThisTrack
        // adds the track check.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean isPlayingThisTrack() {
        return audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist())
            && audioService.currentIndex == trackIndex;
    }

    /**
     * Cancel is offered for both waiting and running downloads.
     */
    private boolean isQueuedOrDownloading(String fileName) {
        if (audioCacheService == null) return false;
        CacheItem.CacheStatus status = audioCacheService.getStatus(fileName);
        return status == CacheItem.CacheStatus.QUEUED
            || status == CacheItem.CacheStatus.DOWNLOADING;
    }

    private CacheItem.CacheStatus getCacheStatus(String fileName) {
        if (audioCacheService != null) {
            return audioCacheService.getStatus(fileName);
        }
        return CacheItem.CacheStatus.NONE;
    }

    /**
     * -1 reads the text colour from the toolbar theme attribute. If that attribute resolves to 0,
     * the previous textColor is kept. The result tints the play and pause icons and sets the
     * colour of five text views.
     */
    private void applyThemeColor(int col) {
        int textColor = col;
        if (textColor == -1) {
            int backgroundTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (backgroundTheme != 0) {
                textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, backgroundTheme));
                this.textColor = textColor;
            }
        } else {
            this.textColor = textColor;
        }
        ImageView playButton = (ImageView)findViewById(R.id.play);
        if (playButton != null)
            playButton.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        ImageView pauseButton = (ImageView)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        TextView text = (TextView)findViewById(R.id.time_current);
        if (text != null)
            text.setTextColor(this.textColor);
        text = (TextView)findViewById(R.id.status_text);
        if (text != null)
            text.setTextColor(this.textColor);
        text = (TextView)findViewById(R.id.time_total);
        if (text != null)
            text.setTextColor(this.textColor);
        text = (TextView)findViewById(R.id.track_text);
        if (text != null)
            text.setTextColor(this.textColor);
        text = (TextView)findViewById(R.id.date_text);
        if (text != null)
            text.setTextColor(this.textColor);
        
    }

    /**
     * Adds the entry only when its id is not already in the menu, so one id never appears twice.
     */
    private static void addMenuItem(ContextMenu menu, int menuItemId, int titleId) {
        MenuItem existingItem = menu.findItem(menuItemId);
        if (existingItem == null) {
            menu.add(0, menuItemId, 0, titleId);
        }
    }

    /**
     * Pauses only when the service is on the shown track. The cache status is set to PAUSED before
     * the PAUSE intent is sent, so status reads that run before the service's broadcast already
     * see the pause.
     */
    private void pausePlayback() {
        if (audioService != null && playlist != null) {
            boolean isSameTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
            if (isSameTrack) {
                if (audioCacheService != null) {
                    audioCacheService.setStatus(getCurrentFile(), CacheItem.CacheStatus.PAUSED);
                }
                Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
                startService(serviceIntent);
            }
        }
    }

    /**
     * Free-text variant, used for buffering, byte counts, deletion and error messages.
     */
    private void setStatusMessage(String statusMessage) {
        if (statusTextView == null)
            statusTextView = (TextView) findViewById(R.id.status_text);
        if (statusTextView != null) statusTextView.setText(statusMessage);
    }
    
    /**
     * STOPPED and READY clear the text; every other status shows its label.
     */
    private void setStatusText(CacheItem.CacheStatus cacheStatus) {
        if (statusTextView == null) statusTextView = (TextView) findViewById(R.id.status_text);
        if (statusTextView != null) {
            if (cacheStatus == CacheItem.CacheStatus.STOPPED || cacheStatus == CacheItem.CacheStatus.READY) {
                statusTextView.setText("");
            } else {
                statusTextView.setText(cacheStatus.getLabel(this));
            }
        }
    }

    /**
     * Re-finds the bar after onStop cleared it.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    private void refreshStatus(String fileName) {
        if (audioCacheService != null) {
            setStatusText(audioCacheService.getStatus(fileName));
        }
    }

    private void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar)findViewById(com.mivorio.dev468896.app500418.R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * A saved position above 0 is shown on the bar. Otherwise, including when no bar exists, the
     * bar and time reset to 0 and "0:00". Nothing changes when no cache service is bound.
     */
    private void restoreProgress(String fileName) {
        if (audioCacheService != null) {
            int seekPosition = audioCacheService.getPosition(fileName);
            if (seekPosition > 0 && getSeekBar() != null) {
                seekBar.setProgress(seekPosition);
                setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
            } else {
                resetSeekBar();
            }
        }
    }

    /**
     * Changes an item's visibility only when it differs and invalidates the menu only then, so the
     * frequent progress broadcasts do not rebuild the menu each time. With no cache or playlist,
     * any visible entry is hidden.
     */
    private void updateCacheMenuItems() {
        boolean needsRefresh = false;
        if (audioCacheService != null && playlist != null) {
            String currentName = getCurrentFile();
            AudioItem currentItem = playlist.getItem(trackIndex);
            boolean isPodcast = currentItem != null && currentItem.isRemote() && !audioCacheService.isCached(currentName);
            if (downloadItem != null) {
                boolean visible = isPodcast && isDownloadable(currentName);
                if (downloadItem.isVisible() != visible) {
                    downloadItem.setVisible(visible);
                    needsRefresh = true;
                }
            }
            if (cancelDownloadItem != null) {
                // Unlike the context menu and onPrepareOptionsMenu, cancel here appears only for a
                // running download, not a queued one.
                boolean visible = isPodcast && isDownloading(currentName);
                if (cancelDownloadItem.isVisible() != visible) {
                        cancelDownloadItem.setVisible(visible);
                        needsRefresh = true;
                    }
            }
            if (deleteItem != null) {
                boolean visible = currentItem != null && currentItem.isDownloadable() && audioCacheService.isCached(getCurrentFile());
                if (deleteItem.isVisible() != visible) {
                        deleteItem.setVisible(visible);
                    needsRefresh = true;
                }
            }
        } else {
            boolean visible = false;
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(visible);
                needsRefresh = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(visible);
                needsRefresh = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(visible);
                needsRefresh = true;
            }
        }
        if (needsRefresh) {
            // Refresh menu
            supportInvalidateOptionsMenu();
        }
    }
    
    private void updateGotoMenuItem() {
        if (gotoCurrentItem != null) {
            // Visible when a track is shown, the service holds this playlist and the playlist's
            // current index differs from the shown track.
            boolean visible = audioService != null && trackIndex != -1 && isPlayingPlaylist() && !isCurrentTrackIndex();
            if (gotoCurrentItem.isVisible() != visible) {
                gotoCurrentItem.setVisible(visible);
                // Refresh menu
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Reads the service's current state and applies it to the controls, blinking and status text.
     * Playing also re-wires the seek bar, Stopped resets it, and Preparing shows "buffering" only
     * for a remote item that is not cached.
     */
    private void updatePlaybackUi() {
        if (audioService == null) return;

        String fileName = getCurrentFile();
        updatePlayControls(audioService.isPlaying());
        AudioService.PlaybackState playbackState = audioService.getState();
        if (playbackState == AudioService.PlaybackState.Playing) {
            setupSeekBar();
            startBlink();
            CacheItem.CacheStatus status = resolveCacheStatus(fileName, CacheItem.CacheStatus.PLAYING);
            setStatusText(status);
        } else if (playbackState == AudioService.PlaybackState.Paused) {
            stopBlink();
            CacheItem.CacheStatus status = CacheItem.CacheStatus.PAUSED;
            setStatusText(status);
        } else if (playbackState == AudioService.PlaybackState.Stopped) {
            resetSeekBar();
            startBlink();
            CacheItem.CacheStatus status = resolveCacheStatus(fileName, CacheItem.CacheStatus.STOPPED);
            setStatusText(status);
        } else if (playbackState == AudioService.PlaybackState.Preparing) {
            startBlink();
            // In the Preparing state with no playlist, there is no item to check for buffering.
            if (playlist == null) return;
            AudioItem currentItem = playlist.getItem(trackIndex);
            if (currentItem != null && currentItem.isRemote() && (audioCacheService == null || !audioCacheService.isCached(currentItem.uri))) {
                setStatusMessage(getString(R.string.buffering));
            }
        }
    }

    /**
     * Resets both the bar and the time text, even when the bar cannot be found.
     */
    private void resetSeekBar() {
        if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    private void setCurrentTime(String current) {
        if (currentTimeView == null) currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null) currentTimeView.setText(current);
    }

    private void setTotalTime(String total) {
        if (timeTotalView == null) timeTotalView = (TextView)findViewById(R.id.time_total);
        if (timeTotalView != null) timeTotalView.setText(total);
    }

    /**
     * Shows the item at index. An index with no item returns before trackIndex changes. After
     * filling titles, date, description and status, it sets the bar's range, restores the saved
     * position, then refreshes both menus and the playback controls.
     */
    private void showTrack(int index) {
        if (playlist == null) return;
        AudioItem currAudioItem = playlist.getItem(index);
        if (currAudioItem == null) return;

        trackIndex = index;

        String trackName = currAudioItem.title;
        String description = currAudioItem.description;

        String dateText = "";
        String dateString = currAudioItem.date;
        // A parseable date becomes relative text to the minute; an unparseable one is shown as
        // given.
        if (dateString != null && dateString.length() > 0) {
            Date date = null;
            date = DateParser.parse(dateString);
            Date now = new Date();
            if (date != null) {
                dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), 
                    now.getTime(), DateUtils.MINUTE_IN_MILLIS, 
                    DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            } else {
                dateText = dateString;
            }
        }

        // Audio Title
        TextView text = (TextView)this.findViewById(R.id.title_text);
        if (text != null) text.setText(trackName);

        // Track x of y
        text = (TextView)findViewById(R.id.track_text);
        if (trackIndex != -1 && playlist != null) {
            // Passes a 1-based position and the playlist size to the x_of_y format. Example: index
            // 0 of 12 items passes 1 and 12.
            String trackMessage = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
            if (text != null) {
                text.setText(trackMessage);
                text.setVisibility(View.VISIBLE);
            }
        } else {
            if (text != null) text.setVisibility(View.GONE);
        }

        // Date
        text = (TextView)findViewById(R.id.date_text);
        if (dateText != null && dateText.length() > 0) {
            if (text != null) {
                text.setText(dateText);
                text.setVisibility(View.VISIBLE);
            }
        } else {
            if (text != null) text.setVisibility(View.GONE);
        }

        // Description
        text = (TextView)findViewById(R.id.description_text);
        // A null description shows the no_description string instead.
        if (text != null) text.setText(description == null ? getString(R.string.no_description) : description);

        // Artist
        TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        text = (TextView)findViewById(R.id.artist_text);
        String currentArtist = "";
        if (currentArtist.length() > 0) {
            if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
            if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
            if (text != null) {
                text.setText(currentArtist);
                text.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistHeading != null) artistHeading.setVisibility(View.GONE);
            if (artistLine != null) artistLine.setVisibility(View.GONE);
            if (text != null) text.setVisibility(View.GONE);
        }

        refreshStatus(currAudioItem.uri);
        // The download progress bar stays visible only while this file is downloading.
        if (getCacheStatus(currAudioItem.uri) != CacheItem.CacheStatus.DOWNLOADING) {
            hideDownloadProgress();
        }

        // Duration is in seconds while the bar works in milliseconds. Example: 90 seconds gives a
        // max of 90000. A duration of 0 leaves the previous max and total untouched.
        if (currAudioItem.duration > 0) {
            setTotalTime(FormatUtils.formatDuration(currAudioItem.duration));
            if (getSeekBar() != null) {
                seekBar.setMax(currAudioItem.duration * 1000);
            }
        }

        // Runs after the max is set, because SeekBar clamps progress to its max and a smaller max
        // left from the previous track would cut the restored position.
        restoreProgress(currAudioItem.uri);
        updateGotoMenuItem();
        updateCacheMenuItems();
        updatePlaybackUi();

        String episodeTitle = getString(R.string.Podcast_1604924642_020238251e_activity_title);
        String activityTitle = "Podcast (" + ActivityUtils.getActivityTitle(this, selectedIndex) + ")";
    }

    /**
     * Starting the service before binding lets it keep playing after onStop unbinds. When already
     * bound, only the seek bar is rewired for the new state.
     */
    private void startAndBind(Intent intent) {
        startService(intent);
        if (!audioConnected) {
            audioBindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            setupSeekBar();
        }
    }

    /**
     * Plays the shown track. Local files and assets are played directly. A remote, non-live item
     * plays from the cache when cached, streams when the player type is STREAM, and is otherwise
     * downloaded with autoplay. A live stream matches neither branch, so nothing is sent for it.
     */
    private void startPlayback(PlayerType playerType) {
        if (playlist == null || !playlist.isValidIndex(trackIndex))
            return;

        // Hand this playlist to the playback service
        if (audioService != null) {
            // The service gets this playlist with autoplay before the PLAY intent arrives, so the
            // TRACK_INDEX extra refers to this playlist.
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
        }

        AudioItem currentItem = playlist.getItem(trackIndex);
        if (currentItem == null) return;

        CacheItem.CacheStatus status;
        Intent serviceIntent;
        if (currentItem.isLocalFile() || currentItem.isAsset()) {
            serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            // The current bar position becomes SEEK_TO and is also saved as the file's position,
            // so playback resumes where the bar was left.
            final int startPosition = getSeekProgress();
            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", startPosition);
            if (audioCacheService != null) audioCacheService.setPosition(currentItem.uri, startPosition);
            status = CacheItem.CacheStatus.PLAYING;
            setStatusText(status);
            startAndBind(serviceIntent);
        } else if (!currentItem.isLiveStream() && currentItem.isRemote()) {
            if (audioCacheService != null) {
                if (audioCacheService.isCached(currentItem.uri)) {
                    serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    final int startPosition = getSeekProgress();
                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", startPosition);
                    audioCacheService.setPosition(currentItem.uri, startPosition);
                    // Shows STREAMING when the service is already streaming this very file,
                    // otherwise PLAYING.
                    status = audioService != null 
                        && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming()
                            ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING;
                    setStatusText(status);
                    startAndBind(serviceIntent);
                } else if (playerType == PlayerType.STREAM) {
                    serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    int startPosition = getSeekProgress();
                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", startPosition);
                    audioCacheService.setPosition(currentItem.uri, startPosition);

                    // Mirror image of the cached case: PLAYING only when the service is already
                    // playing this file from local storage, otherwise STREAMING.
                    status = audioService != null 
                        && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()
                            ? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING;
                    setStatusText(status);
                    startAndBind(serviceIntent);
                } else {
                    // Downloads only when isDownloadable allows it and storage is available. The
                    // bar position is stored first, so the playback that follows the download can
                    // start there; a refused download shows a toast.
                    if (isDownloadable(currentItem.uri)) {
                        String fileName = currentItem.uri;
                        if (fileName != null && fileName.length() > 0) {
                            if (StorageUtils.isStorageAvailable()) {
                                audioCacheService.setPosition(currentItem.uri, getSeekProgress());
                                boolean succeeded = audioCacheService.download(fileName, true);
                                if (!succeeded) {
                                    Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            } else {
                Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 0 when the bar cannot be found, so playback then starts from the beginning.
     */
    private int getSeekProgress() {
        int startPosition = 0;
        if (getSeekBar() != null) {
            startPosition = seekBar.getProgress();
        }
        return startPosition;
    }

    /**
     * Returns the shown item's URI, or "" when there is no playlist or no item at trackIndex.
     */
    private String getCurrentFile() {
        String fileName = "";
        if (playlist != null) {
            AudioItem currentItem = playlist.getItem(trackIndex);
            if (currentItem != null) {
                fileName = currentItem.uri;
            }
        }
        return fileName;
    }

    /**
     * Shows exactly one of play and pause, and swaps the container's click listener to match, so
     * tapping the container toggles playback as well.
     */
    private void updatePlayControls(boolean isPlaying) {
        if (playButton == null) playButton = (ImageButton)this.findViewById(R.id.play);
        if (pauseButton == null) pauseButton = (ImageButton)this.findViewById(R.id.pause);
        if (buttonsView == null) buttonsView = this.findViewById(R.id.buttons);
        if (buttonsView != null) {
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }
        if (playButton != null) playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        if (pauseButton != null) pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    private void stopBlink() {
        if (blinkHelper != null) blinkHelper.stop();
    }

    /**
     * Needs currentTimeView already looked up; the view is made visible as blinking starts so each
     * cycle begins from a shown state.
     */
    private void startBlink() {
        if (blinkHelper != null && currentTimeView != null) {
            blinkHelper.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the playback service's local broadcasts and applies those about the shown track:
     * state changes, position updates, track changes and errors.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                // The STATE extra must be the exact name of a PlaybackState constant, because
                // valueOf below requires it.
                String playbackState = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerTypeId = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

                // Update play/pause button
                boolean samePlaylist = playerTypeId == 2
                    && playlist != null && currentItem != null
                    && playlist.getCurrentIndex() == trackIndex
                    && currentItem.isSameAs(playlist.getCurrentItem());
                // Applied only for player type 2 when the playlist's current index is the shown
                // track and the broadcast's item is that current item. For any other track, this
                // screen resets to stopped-looking controls.
                if (samePlaylist) {
                    updatePlaybackState(AudioService.PlaybackState.valueOf(playbackState));
                    if (AudioService.PlaybackState.valueOf(playbackState) == AudioService.PlaybackState.Playing) updateGotoMenuItem();
                } else {
                    resetSeekBar();
                    updatePlayControls(false);
                    startBlink();
                }

            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // Only positions for the shown file move the bar, and each one is also saved so it
                // can be restored later.
                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                boolean currentFile = isCurrentFile(fileName);
                if (currentFile) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

                    if (getSeekBar() != null) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
                    }

                    if (audioCacheService != null) {
                        audioCacheService.setPosition(fileName, seekPosition);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to update for the now-playing text
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                int newTrackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                // Follows the service to its new track when it holds this playlist and the index
                // differs from the shown one.
                if (newTrackIndex != trackIndex && isPlayingPlaylist()) {
                    showTrack(newTrackIndex);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // Shown only while a service is bound.
                if (audioService != null) {
                    setStatusText(CacheItem.CacheStatus.ERROR);
                }
            }

        }
    }

    /**
     * Same mapping as updatePlaybackUi, but driven by the state named in a broadcast rather than
     * queried from the service, so it also works while audioService is null.
     */
    private void updatePlaybackState(AudioService.PlaybackState playbackState) {
        String fileName = getCurrentFile();
        updatePlayControls(playbackState == AudioService.PlaybackState.Playing);
        if (playbackState == AudioService.PlaybackState.Playing) {
            setupSeekBar();
            startBlink();
            CacheItem.CacheStatus status = resolveCacheStatus(fileName, CacheItem.CacheStatus.PLAYING);
            setStatusText(status);
        } else if (playbackState == AudioService.PlaybackState.Paused) {
            stopBlink();
            CacheItem.CacheStatus status = CacheItem.CacheStatus.PAUSED;
            setStatusText(status);
        } else if (playbackState == AudioService.PlaybackState.Stopped) {
            resetSeekBar();
            startBlink();
            CacheItem.CacheStatus status = resolveCacheStatus(fileName, CacheItem.CacheStatus.STOPPED);
            setStatusText(status);
        } else if (playbackState == AudioService.PlaybackState.Preparing) {
            startBlink();
            if (playlist != null) {
                AudioItem currentItem = playlist.getItem(trackIndex);
                if (currentItem != null && currentItem.isRemote() && (audioCacheService == null || !audioCacheService.isCached(currentItem.uri))) {
                    setStatusMessage(getString(R.string.buffering));
                }
            }
        }
    }

    /**
     * Receives the file downloader's broadcasts. It shows byte progress, cancellation and errors,
     * but only when they concern the shown episode.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                    // With a known total, it shows "x of y" and drives the progress bar, hiding it
                    // once progress reaches the total. Example: 512 of 2048 bytes leaves it
                    // visible at a quarter. With no total, only the byte count so far is shown.
                    if (total > 0) {
                        String downloading = context.getString(R.string.downloading_x_of_y_bytesize);
                        setStatusMessage(FormatUtils.formatByteRange(context, progress, total, downloading));
                        int progressValue = FormatUtils.toIntExact(progress);
                        int totalValue = FormatUtils.toIntExact(total);
                        if (downloadProgress == null) {
                            downloadProgress = (ProgressBar)findViewById(com.mivorio.dev468896.app500418.R.id.download_progress);
                        }
                        if (downloadProgress != null) {
                            downloadProgress.setMax(totalValue);
                            downloadProgress.setProgress(progressValue);
                            downloadProgress.setVisibility(progressValue < totalValue ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        String downloading = context.getString(R.string.downloading_x_bytesize);
                        setStatusMessage(FormatUtils.formatByteSize(context, progress, downloading));
                    }
                    // Progress broadcasts arrive often; updateCacheMenuItems invalidates the menu
                    // only when visibility actually changes.
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    setStatusText(CacheItem.CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    } else {
                        setStatusText(CacheItem.CacheStatus.ERROR);
                    }
                    hideDownloadProgress();
                    updateCacheMenuItems();
                }
            }
        }
    }

    /**
     * Receives the cache service's broadcasts. It updates the status text and menu entries for the
     * shown episode, and saves position and status once its download completes.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Only the two cache file names this activity hands to the cache service trigger a
                // menu refresh.
                if (fileName != null && 
                    (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604924642_020238251e_cache.dat"))) {
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    hideDownloadProgress();
                    updateCacheMenuItems();
                    // Shown before the position is saved, so the status text updates even when no
                    // cache service is bound.
                    setStatusText(CacheItem.CacheStatus.DOWNLOADED);
                    // -1 means no audio service was on this track. In that case only the DOWNLOADED
                    // status is stored and the saved position is kept.
                    int currentPosition = -1;
                    if (audioCacheService != null && playlist != null) {
                        // getCurrentPosition is taken from the service only while it is on this
                        // track, so another track's position is never saved here.
                        if (isPlayingThisTrack()) currentPosition = audioService.getPosition();
                        if (currentPosition != -1) {
                            audioCacheService.setPositionAndStatus(fromUri, currentPosition, CacheItem.CacheStatus.DOWNLOADED);
                        } else {
                            audioCacheService.setStatus(fromUri, CacheItem.CacheStatus.DOWNLOADED);
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    setStatusMessage(context.getString(R.string.status_deleted));
                    // Shows a deleted message, then after 4500 ms replaces it with the live
                    // playback state or the cache status, and refreshes the menu.
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (audioService != null) {
                                    if (audioService.isPlaying()) {
                                        setStatusText(CacheItem.CacheStatus.PLAYING);
                                    } else if (audioService.isPaused()) {
                                        setStatusText(CacheItem.CacheStatus.PAUSED);
                                    } else if (audioCacheService != null) {
                                        setStatusText(audioCacheService.getStatus(getCurrentFile()));
                                    }
                                } else if (audioCacheService != null) {
                                    setStatusText(audioCacheService.getStatus(getCurrentFile()));
                                }
                                updateCacheMenuItems();
                            } }, 4500);
                    }
                    Toast.makeText(Podcast_1604924642_020238251e_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    setStatusText(CacheItem.CacheStatus.CANCELLED);
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    } else {
                        setStatusText(CacheItem.CacheStatus.ERROR);
                    }
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile())) {
                    String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if (status != null) {
                        // The STATUS extra must be the exact name of a CacheStatus constant,
                        // because valueOf requires it.
                        CacheItem.CacheStatus cacheStatus = CacheItem.CacheStatus.valueOf(status);
                        setStatusText(cacheStatus);
                        updateCacheMenuItems();
                    }
                }
            }
        }
    }
}
