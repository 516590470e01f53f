/*
 * Shows one podcast episode from a shared playlist and controls its playback, download and cache
 * state. onStart takes the playlist from the playlist manager, binds to AudioService and
 * AudioCacheService, and registers three local broadcast receivers; onStop unbinds the services
 * and unregisters the receivers. Most UI updates first check that the service's playlist is the
 * same as this activity's playlist and that its index equals currentTrackIndex. Only when both
 * match do the seek bar, play/pause buttons and status text follow live playback. Actions that
 * need the cache service call it directly when it is bound, or send it a start-service intent when
 * it is not. The seek bar position is written back to the cache service as the episode's saved
 * resume point.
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

/*
podcast episode activity
showing information about a selected audio file
*/

public class Podcast_1604904745_5cd9cc92bd_Episode extends MivorioActivity {
	// keeps track of the registered activity
	int registrationId = -1;

    // audio playlist
    private Playlist playlist;
    /**
     * Starts as STREAM and is replaced from PodcastPreferences on every onStart. The play button
     * and context item 15 pass it to startPlayback, where it decides whether an uncached remote
     * episode is streamed or downloaded.
     */
    private PlayerType playerMode = PlayerType.STREAM;

    // track we're showing
    private int currentTrackIndex = -1;

	/**
	 * Set only by applyColors, and only when it receives a value other than -1. It is then painted
	 * onto the controls and header layouts.
	 */
	private int backgroundColor;

    // connection to the audio playback service
    private AudioService audioService;
    /**
     * A non-null value means the receiver is registered with broadcastManager. onStart creates and
     * registers it only while the field is null, and onStop unregisters it and sets the field back
     * to null, so it is registered at most once per start.
     */
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Set true only in onServiceConnected, once the weak binder reference resolves to a live
     * service. onStop clears it together with isServiceBindRequested.
     */
    private boolean isServiceBound;
    /**
     * Set as soon as bindService is issued, before the connection callback arrives. onStart checks
     * it so that no second bind is issued while the first is still pending.
     */
    private boolean isServiceBindRequested;

    // connection to the file download service
    private FileDownloaderReceiver fileDownloaderReceiver;
    /**
     * Obtained in onCreate. All three receivers are registered through it, so they only receive
     * broadcasts sent with the local broadcast manager inside this process.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Static, so its value is shared by every instance of this activity. When false, the download
     * items stay out of the context menu and are hidden in the options menu.
     */
    private static boolean downloadEnabled = true;

    // connection to the audio caching (download) service
    private AudioCacheService audioCacheService;
    /**
     * Holds the same receiver lifecycle as audioServiceReceiver, but for the cache service's
     * DOWNLOADED, DELETED, STATUS_CHANGE and related broadcasts.
     */
    private AudioCacheServiceReceiver audioCacheReceiver;
    /**
     * isCacheServiceBound becomes true when the cache connection callback fires.
     * isCacheServiceBindRequested stops onStart from starting and binding the service a second
     * time before that callback arrives.
     */
    private boolean isCacheServiceBound;
    private boolean isCacheServiceBindRequested;

    // menu items we need to enable/disable depending on state
    private MenuItem downloadItem;
    /**
     * These menu items are captured in onCreateOptionsMenu and stay null until the menu exists.
     * For that reason every visibility update checks each of them for null first.
     */
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private MenuItem gotoCurrentTrackItem;
    /**
     * When true, onCreateOptionsMenu forces the share item onto the action bar. When false, it
     * removes the share item from the menu.
     */
    private boolean showShareOption = true;

    /**
     * Looked up lazily the first time download progress arrives or has to be hidden, and then
     * reused.
     */
    private ProgressBar downloadProgressBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    /**
     * Flipped on each BlinkTimer tick, so the current-time text alternates between visible and
     * invisible while playback is paused.
     */
    private boolean timeTextVisible;
    private TextView statusText;
    private View buttonsView;

    // reusable objects so we don't have to create them over and over
    private final Handler uiHandler = new Handler();
    /**
     * The default accent color, used until applyThemeColor finds a toolbar theme color or receives
     * an explicit theme color.
     */
    private int accentColor = 0xdfffffff;
    /**
     * Single listener instances are kept so that updatePlayPauseButtons can swap them onto the
     * shared buttons area without allocating new ones each time.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();
    /**
     * Runs when AudioService binds. It decides whether the service should take this activity's
     * playlist, or whether this activity should adopt the playlist the service already holds.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // the binder holds a reference to the service
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            // If the weak reference has already been cleared, the callback returns with
            // isServiceBound still false. isServiceBindRequested stays true, so onStart issues no
            // new bind until onStop resets both flags.
            if (audioService == null) {
                return;
            }

            isServiceBound = true;
            // The service is now known, so the seek bar range, position and buttons are refreshed
            // from it right away.
            updateSeekBar();

            // check if we have an activity-specific play list
            if (playlist != null) {
                // we do - check if the audio service is already playing something
                Playlist audioPlaylist = audioService.getPlaylist();
                // The service is idle with an empty or missing playlist, so it takes this
                // activity's playlist.
                if (audioPlaylist == null || audioPlaylist.size() == 0) {
                    // the audio service isn't playing anything - play our activity-specific playlist
                    audioService.setPlaylist(playlist);
                    // Player type 2 is set wherever this activity hands its playlist to the
                    // service. The same value is sent in every PLAY intent, and
                    // AudioServiceReceiver only reacts to state changes that carry it.
                    audioService.playerType = 2;
                }
                else if (playlist.isSamePlaylist(audioPlaylist)) {
                    // the audio service is already playing an activity-specific playlist for this activity
                    playlist = audioPlaylist;
                }
                else {
                    // The service is holding a different playlist. If that playlist is preparing,
                    // playing or paused, it is left alone; in any other state it is replaced with
                    // this activity's playlist.
                    if (audioPlaylist.state == AudioService.PlaybackState.Preparing ||
                        audioPlaylist.state == AudioService.PlaybackState.Playing ||
                        audioPlaylist.state == AudioService.PlaybackState.Paused) {
                        // audio service is playing something else - let it finish
                    }
                    else {
                        // audio service is not playing something - play our activity-specific playlist
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                }

                // The playlist relationship may have changed, so the options menu is rebuilt and
                // onPrepareOptionsMenu recomputes whether the go-to-current-track item is shown.
                supportInvalidateOptionsMenu();

                // see if the current audio track is the one we're showing
                if (audioService != null) {
                    // If the playlist's current index is the shown track, the service is paused,
                    // and the paused item matches the playlist's current item, the time starts
                    // blinking to show a paused state.
                    if (playlist.getCurrentIndex() == currentTrackIndex) {
                        // audio service is currently on track we're showing
                        if (audioService.state == AudioService.PlaybackState.Paused) {
                            AudioItem audioItem = playlist.getCurrentItem();
                            if (audioItem != null) {
                                if (audioItem.isSameAs(audioService.getCurrentItem())) {
                                    // correct episode is paused
                                    startTimeBlink();
                                }
                            }
                        }
                    }
                }
            }
            else {
                // we don't have an activity-specific playlist - ask the audio service what playlist is active
                Playlist audioPlaylist = audioService.getPlaylist();
                // With no playlist of its own, the activity adopts the service's playlist only if
                // that playlist is non-empty, was started with player type 2, and belongs to this
                // activity.
                if (audioPlaylist != null && audioPlaylist.size() > 0 && audioService.getPlayerType() == 2) {
                    // the audio service is playing a playlist currently - is it specific to this activity?
                    String ourClassName = Podcast_1604904745_5cd9cc92bd_Episode.this.getClass().getName();
                    // The playlist belongs to this activity when its activityClassName exactly
                    // equals this class's name, or when its activityName appears anywhere inside
                    // this class's name.
                    if (ourClassName.equals(audioPlaylist.activityClassName) || ourClassName.contains(audioPlaylist.activityName)) {
                        // remember this as our playlist
                        playlist = audioPlaylist;
                        // After adopting the playlist, the page jumps to the track the service is
                        // currently on.
                        showTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            isServiceBound = false;
            audioService = null;
        }
    };
    /**
     * Runs when AudioCacheService binds. It selects this activity's cache file, then shows the
     * cache status and the saved position of the shown track.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // the binder holds a reference to the service
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            isCacheServiceBound = true;
            if (audioCacheService != null) {
                // The general cache file name is passed to mergeAndDelete and the
                // activity-specific file is selected afterwards. onStart repeats the same pair of
                // calls when the service is already bound, and a LOADED broadcast for either name
                // refreshes the menu.
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604904745_5cd9cc92bd_cache.dat");

                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(currentTrackIndex);
                    if (audioItem != null) {
                        // The status line is set from the cache's record for the shown episode,
                        // for example its downloaded or queued state.
                        updateCacheStatus(audioItem.uri);

                        // make sure we're not playing this item
                        boolean isCurrentPlaylist = false;
                        if (audioService != null) {
                            // When the audio service is on this exact playlist and track, the live
                            // position wins, so the saved cache position is not restored over it.
                            isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                                (audioService.currentIndex == currentTrackIndex);
                        }
                        if (!isCurrentPlaylist) {
                            updateProgressFromCache(audioItem.uri);
                        }
                    }
                    // Download, cancel and delete visibility depend on the cache service, so they
                    // are recomputed now that it is available.
                    updateMenuItemVisibility();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            isCacheServiceBound = false;
            audioCacheService = null;
        }
    };

	/**
	 * Static, so one ad helper is shared by all instances. isAdEnabled asks it, passing the key
	 * "none".
	 */
	private static MivorioActivity.AdHelper adChecker = new MivorioActivity.AdHelper();

	// handler that makes the time blink on and off
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each tick toggles the visibility of the current-time text. Before that view has been
            // looked up, the tick does nothing.
            if (currentTimeText != null) {
                currentTimeText.setVisibility(timeTextVisible ? View.VISIBLE : View.INVISIBLE);
                timeTextVisible = !timeTextVisible;
            }
        }
    });

    // handler that updates the seek bar
    private Runnable seekBarUpdater = new Runnable() {
        @Override
        public void run() {
            // Runs once a second through seekBar.postDelayed. It only does work while the service
            // is playing or paused, and it reposts itself only while playing, so a pause or stop
            // ends the loop. updateSeekBar starts the loop again.
            if (seekBar != null &&
                audioService != null &&
                (audioService.isPlaying() || audioService.isPaused())) {
                boolean isCurrentPlaylist = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) &&
                                            (audioService.currentIndex == currentTrackIndex);
                // While the service is on another track, the bar keeps its value but the loop
                // keeps polling, so it follows playback again if the service returns to this
                // track.
                if (isCurrentPlaylist) {
                    // the audio service is playing the current track
                    int currentPosition = audioService.getPosition();
                    // A position of zero or less is shown as 0:00. For example, 75000 ms is
                    // formatted by FormatUtils and the bar moves to 75000.
                    if (currentPosition > 0) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }

                if (audioService.isPlaying()) {
                    // the audio service is still playing - set up to be called again later
                    seekBar.postDelayed(seekBarUpdater, 1000L);
                }
            }
        }
    };


    // click listener that starts playback when we tap on the play/pause buttons
    private final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The play button honors the player-type preference. The context menu's stream item
            // instead forces STREAM.
            startPlayback(playerMode);
            getString(R.string.Podcast_1604904745_5cd9cc92bd_activity_title);
        }
    }

    // click listener the pauses playback when we tap on the play/pause buttons
    private final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            pausePlayback();
        }
    }

    /**
     * Play/pause buttons, blinking and status text are derived from the service state, but only
     * when the service is on the shown track. Otherwise playbackState is null, the final branch
     * stops the blink, and the status text is left unchanged.
     */
    private void updatePlaybackState() {
        // update the play/pause buttons, seek bar and status text
        if (audioService != null) {
            boolean isCurrentTrack = isPlayingCurrentTrack();
            updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrack);
            CacheItem.CacheStatus cacheStatus;
            AudioService.PlaybackState playbackState = isCurrentTrack ? audioService.getState() : null;
            if (playbackState == AudioService.PlaybackState.Playing) {
                updateSeekBar();
                stopTimeBlink();
                // A non-NONE cache status takes precedence over PLAYING. For example, a downloaded
                // episode that is playing shows the DOWNLOADED label, while one with no cache
                // record shows PLAYING.
                cacheStatus = getCacheStatusOrDefault(getCurrentUrl(), CacheItem.CacheStatus.PLAYING);
            } else if (playbackState == AudioService.PlaybackState.Paused) {
                startTimeBlink();
                // Paused always shows the PAUSED label, whatever the cache reports, and it starts
                // the time blinking.
                cacheStatus = CacheItem.CacheStatus.PAUSED;
            } else if (playbackState == AudioService.PlaybackState.Stopped) {
                resetSeekBar();
                stopTimeBlink();
                cacheStatus = getCacheStatusOrDefault(getCurrentUrl(), CacheItem.CacheStatus.STOPPED);
            } else if (playbackState == AudioService.PlaybackState.Preparing) {
                // While preparing, "buffering" is shown only for a remote episode the cache does
                // not hold. Local files and cached episodes leave the status text as it is.
                stopTimeBlink();
                cacheStatus = null;
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(currentTrackIndex);
                    if (audioItem != null && audioItem.isRemote()) {
                        if (audioCacheService == null || !audioCacheService.isCached(audioItem.uri)) {
                            setStatusMessage(getString(R.string.buffering));
                        }
                    }
                }
            } else {
                stopTimeBlink();
                cacheStatus = null;
            }

            if (cacheStatus != null) {
                updateStatusText(cacheStatus);
            }
        }
    }

    /**
     * Re-finds the seek bar on each call, because onStop sets the field to null. It then sets the
     * range, position, time labels and drag listener from the service or the cache.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null) {
                boolean isCurrentPlaylist = false;
                boolean isCurrentTrack = false;
                if (playlist != null) {
                    isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    isCurrentTrack = isCurrentPlaylist && audioService.currentIndex == currentTrackIndex;
                }

                // The bar uses the service's duration as its maximum and the live position as its
                // progress, both in milliseconds. The once-a-second updater is scheduled only
                // while the service is actually playing.
                if (audioService.isPrepared() && isCurrentTrack) {
                    // audio service is playing something
                    // set the seek bar to reflect the currently playing track
                    seekBar.setMax(audioService.getDuration());
                    int currentPosition = audioService.getPosition();
                    if (currentPosition > 0) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int totalTime = audioService.getDuration();
                    // A duration of zero or less, for example before the player knows the length,
                    // shows 0:00 as the total time.
                    if (totalTime > 0) {
                        setTotalTimeText(FormatUtils.formatMilliseconds(totalTime));
                    }
                    else {
                        setTotalTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // audio service is currently playing
                        // keep the seek bar updated
                        seekBar.postDelayed(seekBarUpdater, 1000L);
                    }
                }
                else {
                    // audio service isn't playing something
                    // see if there's a saved position for the current audio item
                    AudioItem audioItem = playlist != null ? playlist.getItem(currentTrackIndex) : null;
                    // When the service is not on this track, the position saved in the cache is
                    // shown instead, so the bar reflects where playback would resume.
                    if (audioCacheService != null && audioItem != null) {
                        int currentPosition = audioCacheService.getPosition(audioItem.uri);
                        if (currentPosition > 0) {
                            seekBar.setProgress(currentPosition);
                            setCurrentTimeText(FormatUtils.formatMilliseconds(currentPosition));
                        } else {
                            seekBar.setProgress(0);
                            setCurrentTimeText("0:00");
                        }
                    }
                    else {
                        // With no cache service or no item, the bar goes to 0, but the time text
                        // keeps whatever it showed before.
                        seekBar.setProgress(0);
                    }
                }
                // A new listener replaces the old one on every call. Only changes made by the user
                // act; progress set by the code passes fromUser as false and is ignored.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // A user drag seeks the service only when it is on the shown track. The time
                    // text and the cache's saved position are updated in every case, so dragging
                    // on an idle episode sets where the next play starts, because startPlayback
                    // reads the bar.
                    if (fromUser &&
                        audioService != null) {
                    boolean isCurrentTrack = false;
                    // make sure we're playing the currently loaded playlist
                    boolean isCurrentPlaylist = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
                    if (isCurrentPlaylist) {
                    isCurrentTrack = (audioService.currentIndex == currentTrackIndex);
                    }
                    if (isCurrentTrack) {
                    audioService.seekTo(progress);
                    }
                    setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                    if (audioCacheService != null) {
                    audioCacheService.setPosition(getCurrentUrl(), progress);
                    }
                    }
                    }
                });
                boolean showPauseButton;
                if (audioService != null) {
                    // The pause button is shown only while the service is actually playing the
                    // shown track. In every other case the play button is shown.
                    showPauseButton = audioService.isPlaying() && isCurrentTrack;
                }
                else {
                    showPauseButton = false;
                }
                updatePlayPauseButtons(showPauseButton);
            }
        }
    }

	/**
	* called each time the activity is created
	*/
    @Override
	public void onCreate(Bundle savedInstanceState) {
		// The base onCreate runs first, and the content layout is presumably set up there, since
		// this method then looks up the views in it.
		super.onCreate(savedInstanceState);

        // hook up to the broadcast manager we use to receive messages from the service
        broadcastManager = LocalBroadcastManager.getInstance(this);

		// set up the title bar
		setActivityTitle(R.string.Podcast_1604904745_5cd9cc92bd_activity_title);

        // inflate the audio controls
        ViewStub controlStub = (ViewStub)this.findViewById(R.id.music_controls);
        // The controls layout is inflated into the music_controls stub. With NO_ID as the inflated
        // id, the inflated root keeps the id from its own layout file. If inflation returns null,
        // the stub is hidden.
        if (controlStub != null) {
            controlStub.setLayoutResource(R.layout.episode_controls);
            controlStub.setInflatedId(View.NO_ID);
            View controlView = controlStub.inflate();
            if (controlView == null) {
                controlStub.setVisibility(View.GONE);
            }
        }

        // get the play/pause buttons and hook up to their "click" notifications
        if (playButton == null) {
            // The buttons are looked up only if they are not already set. Each one gets a click
            // listener and is registered for the long-press context menu built in
            // onCreateContextMenu.
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            this.registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            this.registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            this.registerForContextMenu(buttonsView);
        }

		// The lookup of this activity's registration index runs only once per instance. showTrack
		// uses the index when it builds the activity title.
		if (registrationId == -1) {
			registrationId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604904745_5cd9cc92bd");
		}

        // currentTrackIndex is restored under the key "Track" that onSaveInstanceState writes. The
        // playlist field is still null on a new instance, so showing the track is left to onStart,
        // which reads currentTrackIndex.
        if (savedInstanceState != null) {
            // find which episode was last showing
            currentTrackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && currentTrackIndex != -1) {
                showTrack(currentTrackIndex);
            }
        }

        // This branch takes the playlist from the manager and shows the track given by the
        // TRACK_INDEX extra. It runs only when a playlist is already held and no track has been
        // chosen yet.
        if (playlist != null && currentTrackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604904745_5cd9cc92bd_PlaylistManager.getCurrentPlaylist();
                showTrack(trackIndex);
            }
        }

        // The banner is placed in contentAdLayout. loadAds loads the same banner again when it is
        // called.
        LinearLayout adLayout = (LinearLayout)this.findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);

        // make it so the volume keys control only the audio stream
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // -1 means the toolbar theme's text color is used to tint the controls.
        applyThemeColor(-1);
	}

    @Override
    public void onDestroy() {
        // Stopping the timer here keeps its runnable from touching the time text after the
        // activity is destroyed.
        if (blinkTimer != null) {
            blinkTimer.stop();
        }

        super.onDestroy();
    }

    /**
     * called when an activity is restarted after finishing
     *
     */
    @Override
    public void onNewIntent(Intent intent) {
        // The new intent replaces the stored one, so a later onStart reads its extras. The
        // playlist is swapped only if the manager has one, and the page changes only when
        // TRACK_INDEX is present.
        if (intent != null) {
            setIntent(intent);
            Playlist newPlaylist = Podcast_1604904745_5cd9cc92bd_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                playlist = newPlaylist;
            }

            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
    }

    /**
	* called each time the activity is paused
	*/
    @Override
	public void onPause() {
		super.onPause();
	}

	/**
	* called each time the activity is resumed
	*/
    @Override
	public void onResume() {
		super.onResume();
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // remember which episode is showing
        outState.putInt("Track", currentTrackIndex);
    }

    /**
     * called to return the activity class names for this app
     */
    @Override
    public String[] getActivityClasses() {
        // The activity class names come from the string array resource activity_000_classes.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * called to associate the activity connected to this class
     */
    @Override
    protected String getActivityType() {
        return "Podcast Episode";
    }

    /**
     * called to return the title for the activity
     */
    @Override
    protected String getActivityTitle() {
        return getString(R.string.Podcast_1604904745_5cd9cc92bd_activity_title);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    protected boolean isHomeActivity() {
        // Returns true, so this screen reports itself to MivorioActivity as a home activity.
        return true;
    }

    /**
     * called to apply the specified background and theme colors
     *
     * backgroundColor will be -1 if the default should be used
     * themeColor will be -1 if the default should be used
     */
    @Override
    protected void applyColors(int backgroundColor, int themeColor) {
        // A background color of -1 leaves both backgrounds unchanged. Any other value is stored
        // and painted onto the controls layout and the episode header. The theme color is applied
        // in either case.
        if (backgroundColor != -1) {
            this.backgroundColor = backgroundColor;
            LinearLayout mainLayout = (LinearLayout)this.findViewById(R.id.music_controls);
            if (mainLayout != null) {
                mainLayout.setBackgroundColor(this.backgroundColor);
            }
            mainLayout = (LinearLayout)this.findViewById(R.id.episode_header);
            if (mainLayout != null) {
                mainLayout.setBackgroundColor(this.backgroundColor);
            }
        }

        applyThemeColor(themeColor);
	}

    /**
     * applies the theme color to the playback controls and text
     *
     * themeColor will be -1 if the toolbar theme's color should be used
     */
    private void applyThemeColor(int themeColor) {
        // For -1, the accent becomes the text color of the toolbar_theme attribute. If the
        // attribute resolves to 0, the previous accent color is kept, starting from the 0xdfffffff
        // default.
        if (themeColor == -1) {
            int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                accentColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
            }
        } else {
            accentColor = themeColor;
        }

        ImageView playImage = (ImageView)findViewById(R.id.play);
        if (playImage != null) {
            // SRC_IN replaces the icon's pixels with the accent color while keeping the icon's
            // shape.
            playImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImage = (ImageView)findViewById(R.id.pause);
        if (pauseImage != null) {
            pauseImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView currentTime = (TextView)findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(accentColor);
        }
        TextView status = (TextView)findViewById(R.id.status_text);
        if (status != null) {
            status.setTextColor(accentColor);
        }
        TextView totalTime = (TextView)findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(accentColor);
        }
        TextView trackText = (TextView)findViewById(R.id.track_text);
        if (trackText != null) {
            trackText.setTextColor(accentColor);
        }
        TextView dateText = (TextView)findViewById(R.id.date_text);
        if (dateText != null) {
            dateText.setTextColor(accentColor);
        }
    }

    /**
     * called to load ad units into the activity's views
     */
    @Override
    public void loadAds() {
        // Calls the base ad loading and then loads the banner into contentAdLayout, the same
        // layout onCreate uses.
        super.loadAds();
        LinearLayout mainLayout = (LinearLayout)this.findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, mainLayout);
    }

	/**
	 * returns whether we need to show ads
	 */
	@Override
	protected boolean isAdEnabled() {
		// Ads are shown only if the shared helper reports them enabled for this activity under the
		// key "none".
		return adChecker.isEnabled(this, "none");
	}

    /**
     * called to handle hardware back button keypress handling
     */
    @Override
    public void onBackPressed() {
        // The activity is finished before the default back handling runs.
        finish();
        super.onBackPressed();
    }

    /**
     * start an audio playback activity
     */
    private void startPlayback(PlayerType playerType) {
        // There are three routes. Local files and assets always play. A remote episode that is
        // cached plays from the cache. A remote episode that is not cached either streams or is
        // downloaded, depending on playerType. Live streams, invalid indexes and a missing
        // playlist fall through without any action.
        if (playlist != null) {
            // make sure the playlist can accept this item
            if (playlist.isValidIndex(currentTrackIndex)) {
                // When bound, the service receives this activity's playlist and autoplay before
                // the PLAY intent arrives, so the intent's track index refers to this playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }
                AudioItem audioItem = playlist.getItem(currentTrackIndex);
                if (audioItem != null) {
                    if (audioItem.isLocalFile() || audioItem.isAsset()) {
                        // The PLAY intent carries the track index, player type 2, and a start
                        // offset in milliseconds taken from the seek bar. For example, a bar at
                        // 90000 makes playback resume at 1:30.
                        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrackIndex);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                        int seekPosition = getSeekPosition();
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);

                        if (audioCacheService != null) {
                            // The start offset is recorded as the episode's resume point before
                            // the service starts.
                            audioCacheService.setPosition(audioItem.uri, seekPosition);
                        }
                        updateStatusText(CacheItem.CacheStatus.PLAYING);

                        startPlaybackService(intent);
                    } else if (!audioItem.isLiveStream() && audioItem.isRemote()) {
                        // this is streamable or cached podcast
                        if (audioCacheService != null) {
                            // check if this item is already cached
                            if (audioCacheService.isCached(audioItem.uri)) {
                                // play the cached file
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrackIndex);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                                int seekPosition = getSeekPosition();
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);

                                audioCacheService.setPosition(audioItem.uri, seekPosition);
                                // The label is STREAMING only when the service is already on this
                                // URI and reports streaming. Otherwise it is PLAYING.
                                updateStatusText(audioService != null &&
                                                 isCurrentTrack(audioService.getCurrentItem().uri) &&
                                                 audioService.isStreaming() ?
                                        CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
                                startPlaybackService(intent);
                            }
                            else {
                                // this file isn't in the cache
                                if (playerType == PlayerType.STREAM) {
                                    // In STREAM mode an uncached episode is played straight from
                                    // its URI. The label shows PLAYING only if the service is on
                                    // this URI and reports it is playing a local file; otherwise
                                    // it shows STREAMING.
                                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrackIndex);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                                    int seekPosition = getSeekPosition();
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);

                                    audioCacheService.setPosition(audioItem.uri, seekPosition);
                                    updateStatusText(audioService != null &&
                                                     isCurrentTrack(audioService.getCurrentItem().uri) &&
                                                     audioService.isPlayingLocalFile() ?
                                            CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING);
                                    startPlaybackService(intent);
                                } else {
                                    // this file is downloadable - go ahead and download it
                                    if (isDownloadable(audioItem.uri)) {
                                        String url = audioItem.uri;
                                        // the download needs writable external storage
                                        if (url != null && url.length() > 0) {
                                            if (StorageUtils.isStorageAvailable()) {
                                                // The current bar position is stored as the resume
                                                // point before the download starts. A false result
                                                // from download, or missing storage, is reported
                                                // with a long toast.
                                                audioCacheService.setPosition(audioItem.uri, getSeekPosition());
                                                if (!audioCacheService.download(url, true)) {
                                                    Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            // couldn't access the audio cache service
                            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the bar progress in milliseconds, or 0 when no seek bar can be found.
     */
    private int getSeekPosition() {
        int seekPosition = 0;
        if (getSeekBar() != null) {
            seekPosition = seekBar.getProgress();
        }
        return seekPosition;
    }

    /**
     * The service is started first so that it keeps running after unbinding. It is bound only if
     * not already bound; if it is already bound, the seek bar is refreshed right away.
     */
    private void startPlaybackService(Intent intent) {
        startService(intent);
        // bind to the service if necessary
        if (!isServiceBound) {
            isServiceBindRequested = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    /**
     * Sends PAUSE only if the service is on this playlist and on the shown track. PAUSED is
     * written to the cache first, so the status is already recorded when the service's state
     * broadcast arrives.
     */
    private void pausePlayback() {
        if (audioService != null) {
            // make sure we're playing the currently loaded playlist
            boolean isCurrentPlaylist = false;
            if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                isCurrentPlaylist = (audioService.currentIndex == currentTrackIndex);
            }
            if (isCurrentPlaylist) {
                if (audioCacheService != null) {
                    audioCacheService.setStatus(getCurrentUrl(), CacheItem.CacheStatus.PAUSED);
                }
                Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
                startService(intent);
            }
        }
    }

    /**
     * Returns "" when there is no playlist or the index is invalid. Every broadcast handler
     * requires a non-empty URI before comparing, so "" never matches any incoming URI.
     */
    private String getCurrentUrl() {
        String currentUrl = "";
        if (playlist != null) {
            AudioItem audioItem = playlist.getItem(currentTrackIndex);
            if (audioItem != null) {
                currentUrl = audioItem.uri;
            }
        }
        return currentUrl;
    }

    /**
     * execute when a previously-created activity comes back into focus
     */
    @Override
    public void onStart() {
        // The base onStart runs first. The playlist is taken from the manager only when none is
        // held, so a playlist adopted from the service is kept across restarts.
        super.onStart();

        // make sure we have a playlist
        if (playlist == null) {
            playlist = Podcast_1604904745_5cd9cc92bd_PlaylistManager.getCurrentPlaylist();
        }

        // see if we saved a track to show
        if (playlist != null) {
            // A track index kept from before, for example when returning from the back stack,
            // takes priority. Otherwise the TRACK_INDEX extra of the current intent is used, and
            // -1 means no track is shown.
            if (currentTrackIndex != -1) {
                // use the track we were saving while resuming from backstack
                int newTrackIndex = currentTrackIndex;
                showTrack(newTrackIndex);
            } else {
                // check if our invoking intent specified a track
                Intent intent = getIntent();
                if (intent != null) {
                    int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (newTrackIndex != -1) {
                        showTrack(newTrackIndex);
                    }
                }
            }
        }

        // The preference is read again on each start, so a change made in the preferences screen
        // applies on return.
        playerMode = PodcastPreferences.getPlayerType(this);

        // make sure we're bound
        if (!isServiceBound && !isServiceBindRequested) {
            // the audio service isn't running or was killed - restart it
            isServiceBindRequested = true;
            // The audio service is only bound here, with its START action and player type 2. It is
            // started as well only when playback begins.
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // make sure the audio cache is bound
        if (!isCacheServiceBound && !isCacheServiceBindRequested) {
            // the audio cache service isn't running or was killed - restart it
            isCacheServiceBindRequested = true;
            // The cache service is both started and bound, with BIND_IMPORTANT, so that it keeps
            // running past this activity's binding.
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (isCacheServiceBound && audioCacheService != null) {
            // When the cache service is still bound from before, this activity's cache file is
            // selected again, as in the connection callback.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604904745_5cd9cc92bd_cache.dat");
        }

        // Subscribes to the audio service's state, position, track, now-playing text and error
        // broadcasts. The receiver is created only if the previous one was cleared in onStop.
        if (audioServiceReceiver == null) {
            // we need to connect to the service notifications
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                this.broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Subscribes to the file downloader's progress, downloaded, cancelled and error
        // broadcasts. FileDownloaderReceiver handles progress, cancelled and error, and ignores
        // downloaded.
        if (fileDownloaderReceiver == null) {
            // so we need to connect to the file download notifications
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) {
                this.broadcastManager.registerReceiver(fileDownloaderReceiver, filter);
            }
        }

        // Subscribes to the cache service's broadcasts. LOADED, DOWNLOADING, DOWNLOADED,
        // ALREADY_IN_CACHE, DELETED, CANCELLED, ERROR and STATUS_CHANGE each refresh the status or
        // the menu for the shown episode.
        if (audioCacheReceiver == null) {
            // so we need to connect to the audio cache notifications
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                this.broadcastManager.registerReceiver(audioCacheReceiver, filter);
            }
        }

        // The seek bar is refreshed once the listeners and bind requests are set up. If the
        // services are not connected yet, it only resets the buttons, and the connection callbacks
        // refresh it again.
        updateSeekBar();
    }

    /**
     * execute when the activity is stopped
     */
    @Override
    public void onStop() {
        super.onStop();

        // Hands the cache service reference to its static release helper before the cache
        // connection is unbound below.
        AudioCacheService.release(this, audioCacheService);

        // release the audio service
        if (isServiceBound || isServiceBindRequested) {
            // Unbinds even if only a bind request is pending, because bindService has already been
            // called. Both flags are then reset so the next onStart binds again.
            unbindService(audioServiceConnection);
            isServiceBound = false;
            isServiceBindRequested = false;
            audioService = null;
        }

        // release the audio cache service
        if (isCacheServiceBound) {
            // Unbinds the cache service only when it is connected, and clears both cache flags.
            unbindService(cacheServiceConnection);
            isCacheServiceBound = false;
            isCacheServiceBindRequested = false;
            audioCacheService = null;
        }

        // stop listening for service notifications
        if (audioServiceReceiver != null) {
            // Each receiver is unregistered and its field set to null, so the next onStart
            // registers a fresh one.
            this.broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (fileDownloaderReceiver != null) {
            this.broadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }

        if (audioCacheReceiver != null) {
            this.broadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        // The cached views are dropped so that the next lookups find them again through
        // findViewById.
        statusText = null;
        seekBar = null;
    }

    // makes the current time blink (while paused)
    private void startTimeBlink() {
        if (blinkTimer != null) {
            // Starts the blink timer that toggles the current-time text. Calling it while the
            // timer is already running is left to BlinkTimer.
            blinkTimer.start();
        }
    }

    // stops the blinking and leaves the current time visible
    private void stopTimeBlink() {
        // Stops the timer and makes the time visible again. If the time text has not been looked
        // up yet, nothing happens and the timer is left as it is.
        if (blinkTimer != null && currentTimeText != null) {
            blinkTimer.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Acts on the broadcast only for player type 2, with a current item, when the
            // playlist's current index is the shown track and that item matches the playlist's
            // current item. Any other state change resets the bar and buttons and stops the blink.
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                // update the UI based on the audio service state
                String newState = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem newItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                if (playerType == 2 &&
                    playlist != null &&
                    newItem != null &&
                    (playlist.getCurrentIndex() == currentTrackIndex &&
                    newItem.isSameAs(playlist.getCurrentItem()))) {
                    // our audio service is in a different state, update
                    // the display accordingly
                    updatePlayPauseButtons(AudioService.PlaybackState.valueOf(newState) == AudioService.PlaybackState.Playing);

                    // update status text to reflect new playback state
                    CacheItem.CacheStatus cacheStatus;
                    // The STATE extra is turned into a PlaybackState with valueOf. A missing or
                    // unknown name makes valueOf throw instead of falling through to the final
                    // branch.
                    if (AudioService.PlaybackState.valueOf(newState) == AudioService.PlaybackState.Playing) {
                        updateSeekBar();
                        stopTimeBlink();
                        cacheStatus = getCacheStatusOrDefault(getCurrentUrl(), CacheItem.CacheStatus.PLAYING);
                    } else if (AudioService.PlaybackState.valueOf(newState) == AudioService.PlaybackState.Paused) {
                        startTimeBlink();
                        cacheStatus = CacheItem.CacheStatus.PAUSED;
                    } else if (AudioService.PlaybackState.valueOf(newState) == AudioService.PlaybackState.Stopped) {
                        resetSeekBar();
                        stopTimeBlink();
                        cacheStatus = getCacheStatusOrDefault(getCurrentUrl(), CacheItem.CacheStatus.STOPPED);
                    } else if (AudioService.PlaybackState.valueOf(newState) == AudioService.PlaybackState.Preparing) {
                        stopTimeBlink();
                        cacheStatus = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(currentTrackIndex);
                            if (audioItem != null && audioItem.isRemote()) {
                                if (audioCacheService == null || !audioCacheService.isCached(audioItem.uri)) {
                                    setStatusMessage(getString(R.string.buffering));
                                }
                            }
                        }
                    } else {
                        // For states other than the four handled ones, the status text and the
                        // blink are left as they are.
                        cacheStatus = null;
                    }

                    if (cacheStatus != null) {
                        updateStatusText(cacheStatus);
                    }

                    // A change to Playing can make the go-to-current-track item stale, so its
                    // visibility is recomputed.
                    if (AudioService.PlaybackState.valueOf(newState) == AudioService.PlaybackState.Playing) {
                        updateGotoTrackVisibility();
                    }
                } else {
                    resetSeekBar();
                    updatePlayPauseButtons(false);
                    stopTimeBlink();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                String currentTrackFile = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                // Position updates move the bar only for the shown episode's URI. The new position
                // is also saved as that URI's resume point.
                if (isCurrentTrack(currentTrackFile)) {
                    int newSeekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

                    // move the seek bar to reflect the new seek position
                    if (getSeekBar() != null) {
                        seekBar.setProgress(newSeekPosition);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(newSeekPosition));
                    }
                    // update the cache's resume position
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(currentTrackFile, newSeekPosition);
                    }
                }
             } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // nothing to update here
             } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // The page follows the service to another track only when the service is on this
                // activity's playlist and the index differs from the shown one.
                int newIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                if (newIndex != currentTrackIndex && isPlaylistActive()) {
                    // the audio service has switched to another track in our playlist
                    showTrack(newIndex);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // there was a problem with the file we wanted to play
                if (audioService != null) {
                    // An error from the audio service is shown only while the activity is bound to
                    // it.
                    updateStatusText(CacheItem.CacheStatus.ERROR);
                }
            }
        }
    }

    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Download progress is shown only for the URI of the episode on screen. Progress for
            // other episodes is ignored.
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                // show download progress
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUrl())) {
                        long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0L);
                        long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0L);
                        // With a known total, the status shows "x of y" and the progress bar
                        // tracks the bytes. For example, 512000 of 1024000 leaves the bar half
                        // full and visible, and it hides once progress reaches the total.
                        if (totalBytes > 0L) {
                            setStatusMessage(FormatUtils.formatByteRange(context, progressBytes,
                                    totalBytes,
                                    context.getString(R.string.downloading_x_of_y_bytesize)));
                            int progress = FormatUtils.toIntExact(progressBytes);
                            int max = FormatUtils.toIntExact(totalBytes);
                            if (downloadProgressBar == null) {
                                downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress);
                            }
                            if (downloadProgressBar != null) {
                                downloadProgressBar.setMax(max);
                                downloadProgressBar.setProgress(progress);
                                downloadProgressBar.setVisibility(progress < max ? View.VISIBLE : View.GONE);
                            }
                        } else {
                            // When the total size is unknown, only the byte count downloaded so
                            // far is shown, and the progress bar is not changed.
                            setStatusMessage(FormatUtils.formatByteSize(context, progressBytes,
                                    context.getString(R.string.downloading_x_bytesize)));
                        }
                        updateMenuItemVisibility();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    // A cancelled download of the shown episode shows CANCELLED, hides the bar and
                    // recomputes the menu.
                    if (fromUri.equals(getCurrentUrl())) {
                        updateStatusText(CacheItem.CacheStatus.CANCELLED);
                        hideDownloadProgress();
                        updateMenuItemVisibility();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                // there was a problem with the file we wanted to download
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUrl())) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        // The downloader's own message is shown when one is given. Otherwise the
                        // generic ERROR label appears.
                        if (errorMessage != null && errorMessage.length() > 0) {
                            setStatusMessage(context.getString(R.string.error_message, errorMessage));
                        } else {
                            updateStatusText(CacheItem.CacheStatus.ERROR);
                        }
                        hideDownloadProgress();
                        updateMenuItemVisibility();
                    }
                }
            }
        }
    }

    /**
     * Looks up the progress bar if needed and hides it with GONE, so it takes no layout space.
     */
    private void hideDownloadProgress() {
        if (downloadProgressBar == null) {
            downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgressBar != null) {
            downloadProgressBar.setVisibility(View.GONE);
        }
    }

    // shows the details of the given track of the playlist
    private void showTrack(int trackIndex) {
        if (playlist != null) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            // An invalid index leaves the page and currentTrackIndex unchanged. Only a valid item
            // becomes the shown track.
            if (audioItem != null) {
                // save this for when we get paused and restarted from the backstack
                currentTrackIndex = trackIndex;

                String title = audioItem.title;
                String description = audioItem.description;
                String date = "";
                if (audioItem.date != null && audioItem.date.length() > 0) {
                    // A parsed date becomes relative text at one-minute resolution, with the month
                    // abbreviated. For example, a date two days before now gives an abbreviated "2
                    // days ago". A date that cannot be parsed is shown as its raw string.
                    Date parsedDate = DateParser.parse(audioItem.date);
                    Date now = new Date();
                    if (parsedDate != null) {
                        final int millisPerMinute = 60 * 1000;
                        date = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(), millisPerMinute,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        date = audioItem.date;
                    }
                }

                TextView pageTitle = (TextView) findViewById(R.id.title_text);
                if (pageTitle != null) {
                    pageTitle.setText(title);
                }

                TextView trackText = (TextView) findViewById(R.id.track_text);
                if (currentTrackIndex != -1 && playlist != null) {
                    // The position is shown one-based. For example, index 0 in a playlist of 12
                    // passes 1 and 12 to the x_of_y string.
                    String message = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());

                    if (trackText != null) {
                        trackText.setText(message);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackText != null) {
                        trackText.setVisibility(View.GONE);
                    }
                }

                TextView dateText = (TextView) findViewById(R.id.date_text);
                if (date != null && date.length() > 0) {
                    if (dateText != null) {
                        dateText.setText(date);
                        dateText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (dateText != null) {
                        dateText.setVisibility(View.GONE);
                    }
                }

                TextView descText = (TextView)findViewById(R.id.description_text);
                if (descText != null) {
                    // Only null falls back to the no_description text. An empty description is set
                    // as it is.
                    if (description == null) {
                        descText.setText(getString(R.string.no_description));

                    } else {
                        descText.setText(description);
                    }
                }

                TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView)findViewById(R.id.artist_text);
                if ("".length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText("");
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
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

                // The status comes from the cache. The download bar stays visible only while the
                // cache reports DOWNLOADING for this URI.
                updateCacheStatus(audioItem.uri);
                if (getCacheStatus(audioItem.uri) != CacheItem.CacheStatus.DOWNLOADING) {
                    hideDownloadProgress();
                }

                // The item's duration is in seconds, while the bar works in milliseconds. For
                // example, 1800 seconds gives a maximum of 1800000. updateSeekBar later replaces
                // this with the player's own duration when the service is on this track.
                if (audioItem.duration > 0) {
                    setTotalTimeText(FormatUtils.formatDuration(audioItem.duration));
                    if (getSeekBar() != null) {
                        seekBar.setMax(audioItem.duration * 1000);
                    }
                }

                // restore the saved playback position, if any
                updateProgressFromCache(audioItem.uri);

                // update the goto-current-track option
                updateGotoTrackVisibility();
                // update other menu item visibility (cancel download, delete)
                updateMenuItemVisibility();
                // update the play/pause buttons and time
                updatePlaybackState();

                getString(R.string.Podcast_1604904745_5cd9cc92bd_activity_title);
                new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, registrationId)).append(")");
            }
        }
    }

    /**
     * Moves the bar to 0 and the time text to 0:00. The time text is reset even when no seek bar
     * is found.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Returns the cached seek bar, looking it up first if onStop or a fresh start left the field
     * null. The result may still be null.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * The time text view is looked up lazily and then cached. The blink timer and stopTimeBlink
     * use the same field.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(text);
        }
    }

    private void setTotalTimeText(String text) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(text);
        }
    }

    /**
     * A saved position greater than 0 is shown on the bar and the time text. A position of 0 or
     * less resets both. With no cache service, nothing changes.
     */
    private void updateProgressFromCache(String fromUri) {
        if (audioCacheService != null) {
            int seekPosition = audioCacheService.getPosition(fromUri);
            if (seekPosition > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
                }
            } else {
                resetSeekBar();
            }
        }
    }

    /**
     * Shows the cache's status label for the URI. Without a cache service, the status text is left
     * unchanged.
     */
    private void updateCacheStatus(String fromUri) {
        if (audioCacheService != null) {
            CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(fromUri);
            updateStatusText(cacheStatus);
        }
    }

    private void setStatusMessage(String message) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    /**
     * Returns NONE when the cache service is not bound, so callers can compare the result without
     * checking for null.
     */
    private CacheItem.CacheStatus getCacheStatus(String fromUri) {
        if (audioCacheService != null) {
            return audioCacheService.getStatus(fromUri);
        }
        return CacheItem.CacheStatus.NONE;
    }

    // returns the cache status of the url, or defaultStatus if the cache has none
    private CacheItem.CacheStatus getCacheStatusOrDefault(String fromUri, CacheItem.CacheStatus defaultStatus) {
        CacheItem.CacheStatus cacheStatus;
        if (audioCacheService != null) {
            cacheStatus = audioCacheService.getStatus(fromUri);
        } else {
            cacheStatus = CacheItem.CacheStatus.NONE;
        }
        // For example, a cached episode reporting DOWNLOADED returns DOWNLOADED, while an unknown
        // URI, or an unbound cache, returns the given default.
        if (cacheStatus != CacheItem.CacheStatus.NONE) {
            return cacheStatus;
        }
        return defaultStatus;
    }

    /**
     * Null or empty URIs never count as the shown track, even when getCurrentUrl itself returns
     * "".
     */
    private boolean isCurrentTrack(String fromUri) {
        return fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl());
    }

    /**
     * The whole buttons area also responds to taps. Its listener is switched so that a tap pauses
     * while the pause button is shown and plays while the play button is shown.
     */
    private void updatePlayPauseButtons(boolean showPause) {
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
            buttonsView.setOnClickListener(showPause ? pauseClickListener : playClickListener);
        }

        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    private void updateStatusText(CacheItem.CacheStatus cacheStatus) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            // STOPPED and READY clear the status line. Every other status shows its own label.
            if (cacheStatus == CacheItem.CacheStatus.STOPPED ||
                cacheStatus == CacheItem.CacheStatus.READY) {
                statusText.setText("");
            } else {
                statusText.setText(cacheStatus.getLabel(this));
            }
        }
    }

    /**
     * True only for QUEUED or DOWNLOADING. The context menu and onPrepareOptionsMenu use it to
     * offer cancel.
     */
    private boolean isQueuedOrDownloading(String fromUri) {
        boolean canCancel = false;
        if (audioCacheService != null) {
            CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(fromUri);
            canCancel = cacheStatus == CacheItem.CacheStatus.QUEUED ||
                        cacheStatus == CacheItem.CacheStatus.DOWNLOADING;
        }
        return canCancel;
    }

    /**
     * True only for DOWNLOADING. updateMenuItemVisibility uses this narrower check for the cancel
     * item.
     */
    private boolean isDownloading(String fromUri) {
        boolean isDownloading = false;
        if (audioCacheService != null) {
            CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(fromUri);
            isDownloading = cacheStatus == CacheItem.CacheStatus.DOWNLOADING;
        }
        return isDownloading;
    }

    /**
     * False when the cache service is unbound. Otherwise true unless the URI is already queued,
     * downloading, downloaded or playing.
     */
    private boolean isDownloadable(String fromUri) {
        boolean isDownloadable = false;
        if (audioCacheService != null) {
            CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(fromUri);
            isDownloadable = cacheStatus != CacheItem.CacheStatus.QUEUED &&
                             cacheStatus != CacheItem.CacheStatus.DOWNLOADING &&
                             cacheStatus != CacheItem.CacheStatus.DOWNLOADED &&
                             cacheStatus != CacheItem.CacheStatus.PLAYING;
        }
        return isDownloadable;
    }

    /**
     * Compares against the service's own index, so it is true only when the audio service is
     * actually positioned on the shown track of this playlist.
     */
    private boolean isPlayingCurrentTrack() {
        return audioService != null && playlist != null &&
               playlist.isSamePlaylist(audioService.getPlaylist()) &&
               audioService.currentIndex == currentTrackIndex;
    }

    /**
     * Compares against the playlist's own current index rather than the service's, so it needs no
     * bound service.
     */
    private boolean isOnCurrentTrack() {
        return playlist != null && (playlist.getCurrentIndex() == currentTrackIndex);
    }

    /**
     * True when the audio service is bound and holds this activity's playlist, whichever track it
     * is on.
     */
    private boolean isPlaylistActive() {
        boolean isCurrentPlaylist = (audioService != null && playlist != null);
        if (isCurrentPlaylist) {
            // return true if the service's playlist is the same as ours
            isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return isCurrentPlaylist;
    }

    /**
     * Adds the item only if its id is not already in the menu, so building the same menu twice
     * does not duplicate entries.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int titleId) {
        if (menu.findItem(itemId) == null) {
            menu.add(0, itemId, 0, titleId);
        }
    }

    /**
     * The menu is built only when both the cache service and a playlist are available. Remote
     * uncached episodes get download, cancel and stream items; other episodes get play, pause and
     * stop items. Rewind and delete are added in both cases.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        if (menu == null) {
            return;
        }
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (audioCacheService != null && playlist != null) {
            AudioItem audioItem = playlist.getItem(currentTrackIndex);
            if (audioItem != null && audioItem.isRemote() && !audioCacheService.isCached(getCurrentUrl())) {
                if (downloadEnabled && isDownloadable(getCurrentUrl())) {
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentUrl())) {
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }
                String fromUri = getCurrentUrl();
                boolean canStream = false;
                if (audioCacheService != null) {
                    CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(fromUri);
                    // Streaming is offered unless the episode is already streaming, downloading,
                    // downloaded, playing or paused.
                    canStream = cacheStatus != CacheItem.CacheStatus.STREAMING &&
                                cacheStatus != CacheItem.CacheStatus.DOWNLOADING &&
                                cacheStatus != CacheItem.CacheStatus.DOWNLOADED &&
                                cacheStatus != CacheItem.CacheStatus.PLAYING &&
                                cacheStatus != CacheItem.CacheStatus.PAUSED;
                }
                if (canStream) {
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                }
                if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            } else if (audioService == null) {
                if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
            } else {
                // For a cached or local episode, play is offered unless the service is playing
                // this track. Pause is offered only while it is playing, and stop while it is
                // playing or paused.
                if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
                if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            }
            // Rewind appears only once the bar has moved past 0.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            }
            // Delete appears whenever the cache holds the shown episode's file.
            if (audioCacheService.isCached(getCurrentUrl())) {
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The ids 11 to 19 are the ones assigned in onCreateContextMenu. Items that break out of
        // the switch, 11, 14 and 15, end at the shared return true below it.
        switch (item.getItemId()) {
            case 11: {
                // download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(currentTrackIndex);
                    if (audioItem != null) {
                        // A new request code is used for each pending intent, so one
                        // download-and-play request does not replace an earlier pending intent.
                        // The intent goes to the bound cache service, or travels as AUTOPLAY
                        // extras on a DOWNLOAD intent.
                        int requestCode = RequestCodes.next();
                        PendingIntent playIntent = Podcast_1604904745_5cd9cc92bd.createPlayPendingIntent(this, playlist, currentTrackIndex, audioItem.title, requestCode);
                        if (audioCacheService != null) {
                            audioCacheService.download(getCurrentUrl(), false, true, playIntent);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                            startService(intent);
                        }
                        break;
                    }
                }
                return true;
            }

            case 12: {
                // download
                if (audioCacheService != null) {
                    // A plain download without autoplay. When the cache service is unbound, the
                    // DOWNLOAD intent starts the service with AUTOPLAY set to false.
                    audioCacheService.download(getCurrentUrl(), false);
                    return true;
                }
                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                startService(intent);
                return true;
            }

            case 13: {
                // cancel download
                if (audioCacheService != null) {
                    // Cancel only works while the cache service is bound; otherwise the selection
                    // is consumed without any effect.
                    audioCacheService.cancelDownload(getCurrentUrl());
                }
                return true;
            }

            case 14:
                // stream
                startPlayback(PlayerType.STREAM);
                break;

            case 15:
                // play
                startPlayback(playerMode);
                break;

            case 16: {
                // pause
                if (isPlayingCurrentTrack()) {
                    // The pause is sent only when the service is on the shown track.
                    pausePlayback();
                }
                return true;
            }

            case 17: {
                // stop
                if (isPlaylistActive()) {
                    // STOP is sent only when the service holds this activity's playlist, whatever
                    // track it is on.
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                    return true;
                }
                return true;
            }

            case 18: {
                // rewind
                if (isPlaylistActive()) {
                    // Seeks the service to 0 and clears the saved position of the playlist's
                    // current item. The bar moves only if the service is on the shown track.
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentAudioItem = playlist.getCurrentItem();
                        if (currentAudioItem != null) {
                            audioCacheService.setPosition(currentAudioItem.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isPlayingCurrentTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        return true;
                    }
                }
                return true;
            }

            case 19: {
                // delete
                if (audioCacheService != null) {
                    // Deletes through the bound service when available; otherwise a DELETE intent
                    // starts the cache service with the URI.
                    audioCacheService.delete(getCurrentUrl());
                    return true;
                }
                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                startService(intent);
                return true;
            }

            default:
                return super.onContextItemSelected(item);
        }
        getString(R.string.Podcast_1604904745_5cd9cc92bd_activity_title);
        return true;
    }

   @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                // A messageId of 0 means no toast. Any other value names the error shown when
                // there is no playlist or no current track.
                int messageId = 0;
                if (playlist != null) {
                    int bookmarkedTrack = playlist.getCurrentIndex();
                    if (bookmarkedTrack != -1) {
                        showTrack(bookmarkedTrack);
                    }
                    else {
                        // no bookmarked track
                        messageId = R.string.no_current_track;
                    }
                }
                else {
                    // there isn't currently a playlist
                    messageId = R.string.error_no_playlist;
                }

                if (messageId != 0) {
                    Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
                }
                return true;
            }

            case R.id.share: {
                // create a track share message
                String prefix = getTitle().toString();
                String emailMessage = prefix;
                if (playlist != null) {
                    emailMessage = "";
                    AudioItem audioItem = playlist.getItem(currentTrackIndex);
                    if (audioItem != null) {
                        emailMessage = audioItem.title;

                        String artist = audioItem.artist;
                        String album = audioItem.album;
                        String dateString = audioItem.date;
                        boolean hasArtist = (artist != null && artist.length() > 0);
                        boolean hasAlbum = (album != null && album.length() > 0);
                        boolean hasDate = (dateString != null && dateString.length() > 0);
                        if (hasArtist || hasAlbum || hasDate) {
                        emailMessage += " (";
                            if (hasArtist) {
                                emailMessage += artist;
                            if (hasAlbum) {
                                emailMessage += ", " + album;
                            }
                            if (hasDate) {
                                Date date = DateParser.parse(dateString);
                                if (date != null) {
                                    emailMessage += ", " + DateUtils.formatDateTime(this, date.getTime(),
                                                                            DateUtils.FORMAT_ABBREV_ALL |
                                                                            DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasAlbum) {
                                emailMessage += album;
                                if (hasDate) {
                                    Date date = DateParser.parse(dateString);
                                    if (date != null) {
                                        emailMessage += ", " + DateUtils.formatDateTime(this, date.getTime(),
                                                                                DateUtils.FORMAT_ABBREV_ALL |
                                                                                DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasDate) {
                                Date date = DateParser.parse(dateString);
                                if (date != null) {
                                    emailMessage += DateUtils.formatDateTime(this, date.getTime(),
                                                                            DateUtils.FORMAT_ABBREV_ALL |
                                                                            DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                            emailMessage += ")";
                        }
                        emailMessage += " ";
                        emailMessage += audioItem.uri;
                    }
                }
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                // The composed text is wrapped in the listening_to string and sent to any app that
                // accepts plain-text ACTION_SEND.
                send.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, emailMessage));
                startActivity(send);

                return true;
            }

            case R.id.preferences: {
                // show the preferences screen
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                return true;
            }

            case R.id.download: {
                if (audioCacheService != null) {
                    // Same download path as context item 12, with autoplay off.
                    audioCacheService.download(getCurrentUrl(), false);
                }
                else {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            }

            case R.id.stop: {
                // As with context item 17, STOP is sent only when the service holds this
                // activity's playlist.
                if (isPlaylistActive()) {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            }

            case R.id.cancel_download: {
                // Cancel only works while the cache service is bound; otherwise the selection is
                // consumed without any effect.
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUrl());
                }
                return true;
            }

            case R.id.delete: {
                if (audioCacheService != null) {
                    // Deletes through the bound service when available; otherwise a DELETE intent
                    // starts the cache service with the URI.
                    audioCacheService.delete(getCurrentUrl());
                }
                else {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }
                return true;
            }

            case R.id.rewind: {
                // Same rewind as context item 18: seek to 0, clear the saved position of the
                // playlist's current item, and reset the bar only if the service is on the shown
                // track.
                if (isPlaylistActive()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null &&
                        playlist != null) {
                        AudioItem currentAudioItem = playlist.getCurrentItem();
                        if (currentAudioItem != null) {
                            audioCacheService.setPosition(currentAudioItem.uri, 0);
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isPlayingCurrentTrack()) {
                            seekBar.setProgress(0);
                            setCurrentTimeText("0:00");
                        }
                    }
                }
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        // The items are captured so that later state changes can toggle their visibility without
        // waiting for the menu to be prepared again.
        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if (showShareOption) {
            MenuItem shareMenu = menu.findItem(R.id.share);
            if (shareMenu != null) {
                shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                // The inner check repeats the outer one; together they place share on the action
                // bar with the share icon.
                if (shareMenu != null) {
                    shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenu.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // Finishes through the base class's createOptionsMenu with the same inflater and menu.
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * called when the options menu is displayed so we can interact with the items before showing
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // hide or show the "Go to current track" item based on whether we have a bookmarked track we're not on
        if (gotoCurrentTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int bookmarkedTrack = playlist.getCurrentIndex();
                // Go-to-current-track is shown only when the service holds this playlist, the
                // playlist has a current index, and that index differs from the shown track. For
                // example, playing track 3 while viewing track 5 shows it.
                gotoCurrentTrackItem.setVisible(isCurrentPlaylist && (bookmarkedTrack != -1) && (bookmarkedTrack != currentTrackIndex));
            }
            else {
                gotoCurrentTrackItem.setVisible(false);
            }

        }

        if (downloadEnabled && audioCacheService != null && playlist != null) {
            String fromUri = getCurrentUrl();
            AudioItem audioItem = playlist.getItem(currentTrackIndex);
            // Download and cancel apply only to a remote episode that is not cached. Delete
            // applies to a downloadable item whose file the cache already holds.
            boolean showDownloadControls = audioItem != null && audioItem.isRemote() && !audioCacheService.isCached(fromUri);
            if (downloadItem != null) {
                downloadItem.setVisible(showDownloadControls && isDownloadable(fromUri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(showDownloadControls && isQueuedOrDownloading(fromUri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(audioItem != null && audioItem.isDownloadable() && audioCacheService.isCached(getCurrentUrl()));
            }
        }
        else {
            // With downloads disabled, or without the cache service or a playlist, all three items
            // are hidden.
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    private void updateGotoTrackVisibility() {
        if (gotoCurrentTrackItem != null) {
            boolean isVisible = gotoCurrentTrackItem.isVisible();
            // Shown when the service is bound, a track is shown, the service holds this playlist,
            // and the playlist's current index is not the shown track. The menu is rebuilt only
            // when visibility actually changes.
            boolean shouldBeVisible = (audioService != null && currentTrackIndex != -1) &&
                                      (isPlaylistActive()) && !isOnCurrentTrack();
            if (isVisible != shouldBeVisible) {
                gotoCurrentTrackItem.setVisible(shouldBeVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Applies the same rules as onPrepareOptionsMenu, except that cancel appears only while
     * downloading. The menu is rebuilt only when at least one item actually changed visibility.
     */
    private void updateMenuItemVisibility() {
        // hide or show the download, cancel download and delete items
        if (audioCacheService != null && playlist != null) {
            String fromUri = getCurrentUrl();
            AudioItem audioItem = playlist.getItem(currentTrackIndex);
            boolean showDownloadControls = audioItem != null && audioItem.isRemote() && !audioCacheService.isCached(fromUri);
            boolean menuChanged = false;
            if (downloadItem != null) {
                boolean isVisible = downloadItem.isVisible();
                boolean shouldBeVisible = showDownloadControls && isDownloadable(fromUri);
                if (isVisible != shouldBeVisible) {
                    downloadItem.setVisible(shouldBeVisible);
                    menuChanged = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean isVisible = cancelDownloadItem.isVisible();
                boolean shouldBeVisible = showDownloadControls && isDownloading(fromUri);
                if (isVisible != shouldBeVisible) {
                    cancelDownloadItem.setVisible(shouldBeVisible);
                    menuChanged = true;
                }
            }
            if (deleteItem != null) {
                boolean isVisible = deleteItem.isVisible();
                boolean shouldBeVisible = audioItem != null && audioItem.isDownloadable() && audioCacheService.isCached(getCurrentUrl());
                if (isVisible != shouldBeVisible) {
                    deleteItem.setVisible(shouldBeVisible);
                    menuChanged = true;
                }
            }
            if (menuChanged) {
                supportInvalidateOptionsMenu();
            }
        } else {
            boolean menuChanged = false;
            // Without the cache service or a playlist, the three items are hidden, and the menu is
            // rebuilt only if one of them was visible.
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                menuChanged = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                menuChanged = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                menuChanged = true;
            }
            if (menuChanged) {
                supportInvalidateOptionsMenu();
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A reload of either this activity's cache file or the general cache file can change
            // which episodes count as cached, so the menu is recomputed.
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                // our cached file list has been reloaded
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // update the current track status
                if (filename != null && (filename.equals("audio_cache.dat") ||
                                         filename.equals("Podcast_1604904745_5cd9cc92bd_cache.dat"))) {
                    updateMenuItemVisibility();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                // a download has started
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // only update the menu if it's for the current track
                if (fromUri != null && fromUri.length() > 0) {
                    // When a download starts for the shown episode, the download item gives way to
                    // the cancel item.
                    if (fromUri.equals(getCurrentUrl())) {
                        updateMenuItemVisibility();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                       "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // we've received a file - update the current track status
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // only update the menu if it's for the current track
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUrl())) {
                        // hide the download progress indicator
                        hideDownloadProgress();
                        // Hides progress, refreshes the menu and shows DOWNLOADED. When the
                        // service is playing this track, its live position is saved together with
                        // the DOWNLOADED status.
                        updateMenuItemVisibility();
                        updateStatusText(CacheItem.CacheStatus.DOWNLOADED);
                        if (audioCacheService != null && playlist != null) {
                            // A position of -1 means the audio service is not on this track. In that case only
                            // the status is updated and the saved position is left alone.
                            int position = isPlayingCurrentTrack() ? audioService.getPosition() : -1;
                            if (position != -1) {
                                audioCacheService.setPositionAndStatus(fromUri, position, CacheItem.CacheStatus.DOWNLOADED);
                            } else {
                                audioCacheService.setStatus(fromUri, CacheItem.CacheStatus.DOWNLOADED);
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // only update the menu if it's for the current track
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUrl())) {
                        setStatusMessage(context.getString(R.string.status_deleted));
                        // "Deleted" is shown first. After 4.5 seconds the status line returns to
                        // PLAYING or PAUSED if the service is in that state, or otherwise to the
                        // cache's status for the URI, and the menu is refreshed.
                        if (uiHandler != null) {
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (audioService != null) {
                                        if (audioService.isPlaying()) {
                                            updateStatusText(CacheItem.CacheStatus.PLAYING);
                                        } else if (audioService.isPaused()) {
                                            updateStatusText(CacheItem.CacheStatus.PAUSED);
                                        } else {
                                            if (audioCacheService != null) {
                                                updateStatusText(audioCacheService.getStatus(getCurrentUrl()));
                                            }
                                        }
                                    } else if (audioCacheService != null) {
                                        updateStatusText(audioCacheService.getStatus(getCurrentUrl()));
                                    }
                                    updateMenuItemVisibility();
                                }
                            }, 4500L);
                        }
                        // A long toast is shown as well, independent of the delayed status update.
                        Toast.makeText(Podcast_1604904745_5cd9cc92bd_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                // the download was cancelled
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // only update the menu if it's for the current track
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUrl())) {
                        // A cancelled download of the shown episode shows CANCELLED and recomputes
                        // the menu.
                        updateStatusText(CacheItem.CacheStatus.CANCELLED);
                        updateMenuItemVisibility();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // only update the menu if it's for the current track
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUrl())) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        // The cache service's own message is shown when one is given. Otherwise
                        // the generic ERROR label appears.
                        if (errorMessage != null && errorMessage.length() > 0) {
                            setStatusMessage(context.getString(R.string.error_message, errorMessage));
                        } else {
                            updateStatusText(CacheItem.CacheStatus.ERROR);
                        }
                        updateMenuItemVisibility();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // Unlike the other cache broadcasts, this one names the episode in the FILE extra.
                // Its STATUS extra must be a CacheStatus constant name, or valueOf throws.
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUrl())) {
                        String cacheStatus = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                        if (cacheStatus != null) {
                            CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(cacheStatus);
                            updateStatusText(status);
                            updateMenuItemVisibility();
                        }
                    }
                }
            }
        }
    }
}
