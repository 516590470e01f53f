/*
 * Shows one podcast episode from the current playlist and lets the user play, pause, seek, stream,
 * download, delete or share it. In onStart the activity binds to the audio playback service and
 * the audio cache service and registers three local broadcast receivers, and onStop undoes all of
 * these. The shown episode is chosen by trackIndex, which comes from saved state, the launching
 * intent's TRACK_INDEX extra, or the playlist the audio service already holds. showTrack fills the
 * text views and then pulls cache status, saved position and menu visibility. Button clicks and
 * menu items reach the services either through the bound references or through startService
 * intents, and the services' broadcasts update the seek bar, status line, download bar and menus
 * only when they name the shown file. A one-second progress runnable and a blink timer, both built
 * in the constructor, keep the elapsed time moving while playing and flashing while paused.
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
 * Overrides the MivorioActivity hooks for title, type, colors, ads and layout, and adds the
 * playback, cache and menu logic for a single episode.
 */
public class Podcast_1604926445_7f90d8dd08_Episode extends MivorioActivity
{
    /**
     * Static, so every instance of this screen shares one helper; it is read only by isAdEnabled,
     * with the key "none".
     */
    private static MivorioActivity.AdHelper dialogHelper = new MivorioActivity.AdHelper();

    /**
     * Position of the podcast list activity in the activity class list, looked up once in onCreate
     * while it is still -1; showTrack passes it to ActivityUtils.getActivityTitle.
     */
    int selectedIndex = -1;
    /**
     * Bundle key under which onSaveInstanceState stores trackIndex and onCreate reads it back.
     */
    private static final String Track = "Track";
    /**
     * Index of the shown episode in playlist, or -1 when none is shown. showTrack sets it only
     * after playlist.getItem returns an item, so a bad index leaves the previous value in place.
     * Most checks compare it with the audio service's currentIndex.
     */
    private int trackIndex = -1;
    /**
     * Read in onCreateOptionsMenu: when true the share item is forced into the action bar with an
     * icon, otherwise the item is removed from the menu.
     */
    private boolean shareEnabled = true;
    /**
     * Static gate for download actions: it controls the download entries in the context menu and
     * all three cache items in onPrepareOptionsMenu.
     */
    private static boolean downloadAllowed = true;
    /**
     * Starts as STREAM and is replaced in onStart by the stored preference. playTrack plays an
     * uncached remote episode directly only for STREAM; any other value starts a download instead.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Bound playback service, taken from the WeakBinder in audioConnection; null before
     * connection, after disconnection and after onStop.
     */
    private AudioService audioService;
    /**
     * True only between a successful onServiceConnected and onStop or onServiceDisconnected.
     */
    private boolean audioBound = false;
    /**
     * Set as soon as bindService is called, so a second onStart or startAudioService before the
     * connection arrives does not bind again; onStop unbinds when either flag is set.
     */
    private boolean audioBindRequested = false;

    /**
     * Bound cache service; every use is guarded by a null check, and the null branches either do
     * nothing or fall back to startService intents.
     */
    private AudioCacheService audioCacheService;
    /**
     * Set in cacheConnection as soon as the service connects, even when the weak reference is
     * already empty.
     */
    private boolean cacheBound = false;
    /**
     * Keeps onStart from binding the cache service twice while a bind is pending; cleared in
     * onStop only when cacheBound is true.
     */
    private boolean cacheBindRequested = false;

    /**
     * The playlist whose item at trackIndex is shown. It is taken from the playlist manager or
     * adopted from the audio service, and may be the same object the service plays, in which case
     * its current index follows the service.
     */
    private Playlist playlist;
    
    /**
     * Created in the constructor; its runnable flips the elapsed time view between visible and
     * invisible while playback is paused. It is stopped in onDestroy.
     */
    private BlinkTimer blinkHelper;
    /**
     * The cached views below are filled lazily by findViewById, so every user checks for null
     * first.
     */
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Cleared in onStop together with seekBar, so the next use looks the view up again.
     */
    private TextView statusText;
    /**
     * Shown only by progress broadcasts for the shown file; hidden on cancel, error, completion,
     * or when showTrack finds the file not downloading.
     */
    private ProgressBar downloadProgress;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * Posts the delayed status refresh that follows a delete broadcast.
     */
    private final Handler handler = new Handler();
    /**
     * Built in the constructor; posted on the seek bar with a one-second delay while the service
     * plays the shown track, and it reposts itself for as long as playback continues.
     */
    private Runnable progressUpdater;
    /**
     * Tint for the play and pause icons and the time, status, track and date text; applyTheme
     * overwrites it.
     */
    private int textColor = -536870913;
    /**
     * Last background color given to applyColors; painted on the music controls and the episode
     * header.
     */
    private int themeColor;
    /**
     * Obtained in onCreate; used to register the three receivers in onStart and unregister them in
     * onStop.
     */
    private LocalBroadcastManager localBroadcastManager;

    // define the broadcast events we care about
    private static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.broadcast.ERROR";

    // declare instance of a broadcast receiver to handle the broadcasts we care about
    private AudioServiceReceiver audioReceiver;

    /**
     * Actions of the file downloader broadcasts handled by FileDownloaderReceiver; all share this
     * prefix.
     */
    private static final String FDS_BROADCAST_PREFIX = "com.mivorio.dev468896.app500418.FileDownloader.broadcast.";
    private static final String FDS_BROADCAST_DOWNLOADED = FDS_BROADCAST_PREFIX + "DOWNLOADED";
    private static final String FDS_BROADCAST_PROGRESS = FDS_BROADCAST_PREFIX + "PROGRESS";
    private static final String FDS_BROADCAST_CANCELLED = FDS_BROADCAST_PREFIX + "CANCELLED";
    private static final String FDS_BROADCAST_ERROR = FDS_BROADCAST_PREFIX + "ERROR";
    private FileDownloaderReceiver downloadReceiver;

    /**
     * Actions of the cache service broadcasts handled by AudioCacheServiceReceiver; all share this
     * prefix.
     */
    private static final String ACS_BROADCAST_PREFIX = "com.mivorio.dev468896.app500418.AudioCache.broadcast.";
    private static final String ACS_BROADCAST_LOADED = ACS_BROADCAST_PREFIX + "LOADED";
    private static final String ACS_BROADCAST_DOWNLOADED = ACS_BROADCAST_PREFIX + "DOWNLOADED";
    private static final String ACS_BROADCAST_ALREADY_IN_CACHE = ACS_BROADCAST_PREFIX + "ALREADY_IN_CACHE";
    private static final String ACS_BROADCAST_DOWNLOADING = ACS_BROADCAST_PREFIX + "DOWNLOADING";
    private static final String ACS_BROADCAST_DELETED = ACS_BROADCAST_PREFIX + "DELETED";
    private static final String ACS_BROADCAST_CANCELLED = ACS_BROADCAST_PREFIX + "CANCELLED";
    private static final String ACS_BROADCAST_ERROR = ACS_BROADCAST_PREFIX + "ERROR";
    
	private static final String ACS_BROADCAST_STATUS_CHANGE = ACS_BROADCAST_PREFIX + "STATUS_CHANGE";

    private AudioCacheServiceReceiver cacheReceiver;
    
    /**
     * Context menu item ids. They are distinct, so addMenuItem can use findItem to skip duplicates
     * and onContextItemSelected can switch on them.
     */
    private static final int MENU_ITEM_STOP = 17;
    private static final int MENU_ITEM_PLAY = 15;
    private static final int MENU_ITEM_PAUSE = 16;
    private static final int MENU_ITEM_REWIND = 18;
    private static final int MENU_ITEM_DOWNLOAD = 12;
    private static final int MENU_ITEM_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_ITEM_CANCEL_DOWNLOAD = 13;
    private static final int MENU_ITEM_DELETE = 19;
    private static final int MENU_ITEM_STREAM = 14;
    /**
     * Options menu items captured in onCreateOptionsMenu; they stay null until the menu is
     * created, which is why every updater checks them first.
     */
    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

	@Override
    public final String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected final String getActivityType()
    {
        return "Podcast Episode";
    }

    @Override
    protected final String getActivityTitle()
    {
    	return getString(R.string.Podcast_1604926445_7f90d8dd08_activity_title);
    }

    @Override
    protected final boolean isHomeActivity()
    {
        return true;
    }

    /**
     * A background of -1 keeps the current theme color; otherwise both the controls bar and the
     * episode header are repainted. The text color is passed on, where -1 means take it from the
     * toolbar theme.
     */
    @Override
    protected final void applyColors(int newBackgroundColor, int newTextColor)
    {
        if(newBackgroundColor != -1)
        {
            themeColor = newBackgroundColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if(musicControls != null) musicControls.setBackgroundColor(themeColor);
            LinearLayout episodeHeader = (LinearLayout) findViewById(R.id.episode_header);
            if(episodeHeader != null) episodeHeader.setBackgroundColor(themeColor);
        }
        applyTheme(newTextColor);
    }

    @Override
    protected final boolean isAdEnabled()
    {
        return dialogHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    public final void loadAds()
    {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Finishes explicitly before the default back handling runs.
     */
    @Override
    public void onBackPressed()
    {
        finish();
        super.onBackPressed();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604926445_7f90d8dd08_activity_title);

        // The music_controls view starts as a ViewStub and is replaced by the episode controls
        // layout. An inflated id of -1 equals View.NO_ID, so the inflated root keeps the id from
        // its own layout instead of taking the stub's.
        ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
        if(controlStub != null)
        {
            controlStub.setLayoutResource(R.layout.episode_controls);
            controlStub.setInflatedId(-1);
            View inflatedControls = controlStub.inflate();
            if(inflatedControls == null)
                controlStub.setVisibility(View.GONE);
        }

        // Each button is looked up only when not already cached, and registering it for the
        // context menu makes a long press open the menu built in onCreateContextMenu.
        if(playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if(playButton != null)
        {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if(pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if(pauseButton != null)
        {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        // The whole buttons area also gets a context menu; its click listener is set later by
        // updatePlayButtons to play or pause depending on state.
        if(buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if(buttonsView != null)
        {
            registerForContextMenu(buttonsView);
        }

        if(selectedIndex == -1)
        {
            selectedIndex = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604926445_7f90d8dd08");
        }

        // onSaveInstanceState always writes this key, so a restored bundle carries the last shown
        // index, which may be -1.
        if(savedInstanceState != null)
		{
			trackIndex = savedInstanceState.getInt(Track);
            if(playlist != null && trackIndex != -1)
            {
                showTrack(trackIndex);
            }
		}

        // The local trackIndex shadows the field; showTrack copies it into the field only when the
        // playlist has an item there, so a missing extra (-1) leaves the field unchanged.
        if(playlist != null && trackIndex == -1)
        {
            Intent intent = getIntent();
            if(intent != null)
            {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604926445_7f90d8dd08_PlaylistManager.getCurrentPlaylist();
                showTrack(trackIndex);
            }
        }

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // -1 makes applyTheme derive the text color from the toolbar theme rather than from a
        // caller.
        applyTheme(-1);
	}

    /**
     * Applies a text color to the control icons and text views. -1 means derive the color from the
     * toolbar theme attribute; when that attribute resolves to id 0 the current textColor is kept.
     * SRC_IN recolors the icon shape with the chosen color.
     */
    private void applyTheme(int newTextColor)
    {
        if(newTextColor != -1)
        {
            textColor = newTextColor;
        }
        else
        {
            int id = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if(id != 0)
            {
                textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, id));
            }
        }
        ImageView playIcon = (ImageView) findViewById(R.id.play);
        if(playIcon != null)
            playIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);

        ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
        if(pauseIcon != null)
            pauseIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);

        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if(currentTime != null)
            currentTime.setTextColor(textColor);

        TextView statusText = (TextView) findViewById(R.id.status_text);
        if(statusText != null)
            statusText.setTextColor(textColor);

        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if(totalTime != null)
            totalTime.setTextColor(textColor);

        TextView trackText = (TextView) findViewById(R.id.track_text);
        if(trackText != null)
            trackText.setTextColor(textColor);

        TextView dateText = (TextView) findViewById(R.id.date_text);
        if(dateText != null)
            dateText.setTextColor(textColor);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onStart()
    {
        super.onStart();

        // An existing playlist is kept, so one adopted from the audio service or set by
        // onNewIntent survives a stop and start.
        if(playlist == null)
        {
            playlist = Podcast_1604926445_7f90d8dd08_PlaylistManager.getCurrentPlaylist();
        }

        if(playlist != null)
        {
            int trackIndex;
            // A track already chosen (from saved state or earlier) wins over the launching
            // intent's TRACK_INDEX extra.
            if(this.trackIndex != -1)
            {
                trackIndex = this.trackIndex;
                showTrack(trackIndex);
            }
            else
            {
                Intent intent = getIntent();
                if(intent != null)
                {
                    trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if(trackIndex != -1)
                    {
                        showTrack(trackIndex);
                    }
                }
            }
        }

        // Refreshed on every start, so a changed preference applies when the user returns from the
        // preferences screen.
        playerType = (PodcastPreferences.getPlayerType(this));

        if(!audioBound && !audioBindRequested)
        {
            audioBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START",
                    null, getApplicationContext(), AudioService.class);
            // 2 is the player type this screen writes into every play request and into the
            // service, and the value the state broadcasts are checked against.
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if(!cacheBound && !cacheBindRequested)
        {
            cacheBindRequested = true;
        	Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START",
        			null, getApplicationContext(), AudioCacheService.class);
	        // Starting the service before binding keeps it running after onStop unbinds, as
	        // Android keeps a started service alive until it is stopped; BIND_IMPORTANT raises its
	        // priority while bound.
	        startService(intent);
	        bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else if(cacheBound && audioCacheService != null)
        {
	        // Same two calls as in cacheConnection.onServiceConnected, so the cache service is
	        // pointed at this screen's cache file on either path.
	        audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604926445_7f90d8dd08_cache.dat");
        }
        // register for local broadcast events
        if(audioReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter(BROADCAST_STATE_CHANGED);
            intentFilter.addAction(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
            intentFilter.addAction(BROADCAST_POSITION_CHANGED);
            intentFilter.addAction(BROADCAST_TRACK_CHANGED);
            intentFilter.addAction(BROADCAST_ERROR);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if(audioReceiver != null)
                localBroadcastManager.registerReceiver(audioReceiver, intentFilter);
        }
        if(downloadReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter(FDS_BROADCAST_DOWNLOADED);
            intentFilter.addAction(FDS_BROADCAST_PROGRESS);
            intentFilter.addAction(FDS_BROADCAST_CANCELLED);
            intentFilter.addAction(FDS_BROADCAST_ERROR);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloadReceiver = new FileDownloaderReceiver();
            if(downloadReceiver != null)
                localBroadcastManager.registerReceiver(downloadReceiver, intentFilter);
        }
        if(cacheReceiver == null)
        {
        	IntentFilter intentFilter = new IntentFilter(ACS_BROADCAST_DOWNLOADED);
			intentFilter.addAction(ACS_BROADCAST_STATUS_CHANGE);
			intentFilter.addAction(ACS_BROADCAST_LOADED);
			intentFilter.addAction(ACS_BROADCAST_DOWNLOADING);
			intentFilter.addAction(ACS_BROADCAST_ALREADY_IN_CACHE);
			intentFilter.addAction(ACS_BROADCAST_DELETED);
			intentFilter.addAction(ACS_BROADCAST_CANCELLED);
			intentFilter.addAction(ACS_BROADCAST_ERROR);
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver = new AudioCacheServiceReceiver();
            if(cacheReceiver != null)
			    localBroadcastManager.registerReceiver(cacheReceiver, intentFilter);
        }

		// Does nothing beyond re-finding the seek bar until the audio service is bound;
		// audioConnection calls it again when the binding arrives.
		setupSeekBar();
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    }

    @Override
    public void onPause()
    {
    	super.onPause();    
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
    	super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
		// trackIndex is saved after the superclass so onCreate can show the same episode after
		// recreation.
		savedInstanceState.putInt(Track, trackIndex);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Releases this activity's claim on the cache service before the binding below is dropped.
        AudioCacheService.release(this, audioCacheService);

        // unbindService is valid for a pending bind as well, because bindService has already
        // registered the connection; both flags are reset so the next onStart binds again.
        if(audioBound || audioBindRequested)
        {
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
            audioService = null;
        }
        if(cacheBound)
        {
        	unbindService(cacheConnection);
        	cacheBound = false;
            cacheBindRequested = false;
        	audioCacheService = null;
        }

        // unregister for local broadcast events
        if(audioReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if(downloadReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if(cacheReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // Cached views are cleared so the next start looks them up again instead of keeping stale
        // references.
        statusText = null;
        seekBar = null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the blink timer so its runnable no longer touches the view after the activity is
        // gone.
        if(blinkHelper != null)
        {
            blinkHelper.stop();
        }
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        if(intent != null)
        {
            setIntent(intent);
            Playlist newPlaylist = Podcast_1604926445_7f90d8dd08_PlaylistManager.getCurrentPlaylist();
            if(newPlaylist != null)
                playlist = newPlaylist;
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if(trackIndex != -1)
                showTrack(trackIndex);
        }
    }

	/**
	 * Copies the bound service's state onto the play/pause buttons, seek bar, blink and status
	 * line; it does nothing before binding. Playing and Stopped show the file's cache status if it
	 * has one, else PLAYING or STOPPED: a DOWNLOADED file that starts playing keeps showing
	 * DOWNLOADED.
	 */
	private void syncPlayerState()
	{
        if(audioService == null) return;
		updatePlayButtons(audioService.isPlaying());
		PlaybackState playbackState = audioService.getState();
		if(playbackState == PlaybackState.Playing)
        {
            setupSeekBar();
            stopBlink();
            // update status text
            setStatusText(resolveCacheStatus(getCurrentFile(), CacheStatus.PLAYING));
        }
        else if(playbackState == PlaybackState.Paused)
        {
            startBlink();
            setStatusText(CacheStatus.PAUSED);
        }
        else if(playbackState == PlaybackState.Stopped)
        {
            resetSeekBar();
            stopBlink();
            // update status text
            setStatusText(resolveCacheStatus(getCurrentFile(), CacheStatus.STOPPED));
        }
        else if(playbackState == PlaybackState.Preparing)
        {
            // Buffering is shown only for a remote episode that is not cached; a local or cached
            // file prepares without that message.
            stopBlink();
            if(playlist != null)
            {
                AudioItem current = playlist.getItem(trackIndex);
                if(current != null && current.isRemote())
                {
                    if(audioCacheService == null || !audioCacheService.isCached(current.uri))
                        setStatusMessage(getString(R.string.buffering));
                }
            }
        }
	}

	/**
	 * Exactly one of play and pause is visible, and a click on the surrounding area does what the
	 * visible button would: pause while playing, play otherwise.
	 */
	private void updatePlayButtons(boolean playing)
	{
        if(playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if(pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if(buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if(buttonsView != null)
            buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
        if(playButton != null)
		    playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        if(pauseButton != null)
		    pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
	}

    /**
     * Plays the shown track using the player type from preferences.
     */
    final class PlayClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            playTrack(playerType);
            getString(R.string.Podcast_1604926445_7f90d8dd08_activity_title);
        }
    }
    private PlayClickListener playClickListener = new PlayClickListener();

    /**
     * Pauses, but pausePlayback acts only when the service is on the shown track of this playlist.
     */
    final class PauseClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            pausePlayback();
        }
    }
    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * Reconciles this screen's playlist with the one the service holds. With a playlist here: the
     * same list is replaced by the service's object, so indexes and state are shared, while a
     * different list is handed to the service only when the service's list is not preparing,
     * playing or paused, so active playback is not cut off. With no playlist here, the service's
     * list is adopted when it belongs to this screen type.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder boundService)
        {
            // The binder carries a weak reference; when it is already cleared audioService stays
            // null and audioBound stays false.
            WeakBinder ourBoundService = (WeakBinder) boundService;
            audioService = (AudioService) ourBoundService.reference.get();
            if(audioService != null)
            {
                audioBound = true;

                // Runs before the reconciliation below, so the seek bar first reflects the service
                // against the playlist as it was.
                setupSeekBar();
                if(playlist != null)
                {
                    Playlist current =
                            audioService.getPlaylist();
                    if(current != null && current.size() != 0)
                    {
                        if(playlist.isSamePlaylist(current))
                        {
                            playlist = current;
                        }
                        else
                        {
                            if( // only update if the new playlist is NOT preparing, playing or paused...
                                    current.state != PlaybackState.Preparing
                                            && current.state != PlaybackState.Playing
                                            && current.state != PlaybackState.Paused)
                            {
                                audioService.setPlaylist(playlist);
                                audioService.playerType = 2;
                            }
                        }
                    }
                    else
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    // The service's playlist may now differ, so the options menu is rebuilt and
                    // the goto item recalculated.
                    supportInvalidateOptionsMenu();
                    if(audioService != null)
                    {
                        // When the service is paused on the shown track the blink starts at once
                        // instead of waiting for the next state broadcast.
                        if(playlist.getCurrentIndex() == trackIndex
                                && audioService.state == PlaybackState.Paused)
                        {
                            AudioItem currentItem = playlist.getCurrentItem();
                            if(currentItem != null)
                            {
                                if(currentItem.isSameAs(audioService.getCurrentItem()))
                                {
                                    startBlink();
                                }
                            }
                        }
                    }
                }
                else
                {
                    Playlist current =
                            audioService.getPlaylist();
                    if(current != null && current.size() > 0)
                    {
                        // The service's list is adopted only when it was set with player type 2
                        // and its activity class name equals this class, or its activity name is
                        // contained in this class name, so a list started from another screen is
                        // left alone.
                        if(audioService.getPlayerType() == 2)
                        {
                            String activityName = Podcast_1604926445_7f90d8dd08_Episode.this.getClass().getName();
                            if(activityName.equals(current.activityClassName)
                                    || activityName.contains(current.activityName))
                            {
                                playlist = current;
                                showTrack(playlist.getCurrentIndex());
                            }
                        }
                    }
                }
            }
        }

        // Only the service side is cleared; audioBindRequested stays set, so onStop still unbinds.
        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            audioBound = false;
            audioService = null;
        }
    };

    /**
     * Applies audio service broadcasts to the UI. State changes are applied only when they come
     * from player type 2 and concern this playlist's current item at the shown index; any other
     * state change resets the seek bar and shows the play button.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @SuppressWarnings("ConstantConditions")
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if(BROADCAST_STATE_CHANGED.equals(action))
            {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int type = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem ai = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                if(type == 2
                        && playlist != null
                        && ai != null
                        && playlist.getCurrentIndex() == trackIndex
                        && ai.isSameAs(playlist.getCurrentItem()))
                {
                    // valueOf needs the STATE extra to name a PlaybackState constant; a missing or
                    // unknown name throws.
                    PlaybackState playbackState = PlaybackState.valueOf(state);
                    updatePlayButtons(playbackState == PlaybackState.Playing);
                    if(playbackState == PlaybackState.Playing)
                    {
                        setupSeekBar();
                        stopBlink();
                        // update status text
                        setStatusText(resolveCacheStatus(getCurrentFile(), CacheStatus.PLAYING));
                    }
                    else if(playbackState == PlaybackState.Paused)
                    {
                        startBlink();
                        setStatusText(CacheStatus.PAUSED);
                    }
                    else if(playbackState == PlaybackState.Stopped)
                    {
                        resetSeekBar();
                        stopBlink();
                        // update status text
                        setStatusText(resolveCacheStatus(getCurrentFile(), CacheStatus.STOPPED));
                    }
                    else if(playbackState == PlaybackState.Preparing)
                    {
                        stopBlink();
                        if(playlist != null)
                        {
                            AudioItem current = playlist.getItem(trackIndex);
                            if(current != null && current.isRemote())
                            {
                                if(audioCacheService == null
                                        || !audioCacheService.isCached(current.uri))
                                    setStatusMessage(getString(R.string.buffering));
                            }
                        }
                        // Preparing returns early, so the goto item is updated only after the
                        // state has moved on.
                        return;
                    }
                    // The goto item is updated only on Playing, when the service's current track
                    // is settled.
                    if(PlaybackState.valueOf(state) == PlaybackState.Playing)
                    {
                        updateGotoItem();
                    }
                }
                else
                {
                    resetSeekBar();
                    updatePlayButtons(false);
                    stopBlink();
                }
            }
            else if(BROADCAST_POSITION_CHANGED.equals(action))
            {
                // Position updates apply only to the shown file; the position is also stored in
                // the cache service, which lets restoreProgress put it back later.
                String fileUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if(isCurrentTrack(fileUri))
                {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    //noinspection ConstantConditions
                    if(getSeekBar() != null)
                    {
                        seekBar.setProgress(position);
                        setCurrentTime(FormatUtils.formatMilliseconds(position));
                    }
                    if(audioCacheService != null)
	                    audioCacheService.setPosition(fileUri, position);
                }
            }
            else if(BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action))
            {
            }
            else if(BROADCAST_TRACK_CHANGED.equals(action))
            {
                // Follows the service to its new track only while it plays this playlist and the
                // index differs from the shown one.
                int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                if(trackIndex != Podcast_1604926445_7f90d8dd08_Episode.this.trackIndex
                        && isPlayingPlaylist())
                    showTrack(trackIndex);
            }
            else if(BROADCAST_ERROR.equals(action))
            {
                // The error status is shown only while the audio service is bound.
                if(audioService != null)
                {
                    setStatusText(CacheStatus.ERROR);
                }
            }
        }
    }

    /**
     * Fills the episode views for one playlist index and then pulls related state. An index
     * without an item returns early, leaving trackIndex and the views unchanged. Order matters:
     * cache status and saved position are applied first, and syncPlayerState runs last so live
     * service state overrides them.
     */
    private void showTrack(int trackIndex)
    {
        if(playlist == null) return;
        AudioItem current = playlist.getItem(trackIndex);
        if(current == null) return;
        this.trackIndex = trackIndex;
        String title = current.title;
        String description = current.description;
        String date = "";
        // A parsable date is shown relative to now with minute resolution; a string that does not
        // parse is shown as given, and a missing date hides the date view.
        if(current.date != null
                && current.date.length() > 0)
        {
            Date postDate = DateParser.parse(current.date);
            Date now = new Date();
            if(postDate != null)
                date = DateUtils.getRelativeTimeSpanString(postDate.getTime(),
                        now.getTime(), DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            else date = current.date;
        }
        String trackLabel = "";

        TextView title_text = (TextView) findViewById(R.id.title_text);
        if(title_text != null)
            title_text.setText(title);

        TextView track_text = (TextView) findViewById(R.id.track_text);
        if(this.trackIndex != -1 && playlist != null)
        {
            // The label is 1-based: index 2 in a playlist of 10 gives the arguments 3 and 10.
            trackLabel = getString(
                    R.string.x_of_y,
                    this.trackIndex + 1,
                    playlist.size());
            if(track_text != null)
            {
                track_text.setText(trackLabel);
                track_text.setVisibility(View.VISIBLE);
            }
        }
        else if(track_text != null)
            track_text.setVisibility(View.GONE);

        TextView date_text = (TextView) findViewById(R.id.date_text);
        if(date != null && date.length() > 0)
        {
            if(date_text != null)
            {
                date_text.setText(date);
                date_text.setVisibility(View.VISIBLE);
            }
        }
        else if(date_text != null)
            date_text.setVisibility(View.GONE);

        TextView description_text = ((TextView)findViewById(R.id.description_text));
        if(description_text != null)
            description_text.setText(description != null ? description : getString(R.string.no_description));

        TextView artist_heading = (TextView) findViewById(R.id.artist_heading);
        View artist_line = findViewById(R.id.artist_line);
        TextView artist_text = (TextView) findViewById(R.id.artist_text);
        // With artist set to the empty string, the else branch runs and the artist heading, line
        // and text are hidden.
        String artist = "";
        if(artist != null && artist.length() > 0)
        {
            if(artist_heading != null)
                artist_heading.setVisibility(View.VISIBLE);
            if(artist_line != null)
                artist_line.setVisibility(View.VISIBLE);
            if(artist_text != null)
            {
                artist_text.setText(artist);
                artist_text.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if(artist_heading != null)
                artist_heading.setVisibility(View.GONE);
            if(artist_line != null)
                artist_line.setVisibility(View.GONE);
            if(artist_text != null)
                artist_text.setVisibility(View.GONE);
        }

        refreshCacheStatus(current.uri);

        // The download bar stays only while the shown file is downloading; without a cache binding
        // the status is NONE and the bar is hidden.
        if(getCacheStatus(current.uri) != CacheStatus.DOWNLOADING)
            hideDownloadProgress();

        // Durations are in seconds while the seek bar counts milliseconds: 1800 seconds gives a
        // maximum of 1,800,000. A duration of 0 or less leaves the total time and maximum
        // unchanged.
        if(current.duration > 0)
        {
            setTotalTime(FormatUtils.formatDuration(current.duration));
            if(getSeekBar() != null)
                seekBar.setMax(current.duration * 1000);
        }
        // Shows the saved position before the menus are refreshed; syncPlayerState may then
        // replace it with the service's live position.
        restoreProgress(current.uri);
        updateGotoItem();
        updateDownloadMenuItems();
        syncPlayerState();

        getString(R.string.Podcast_1604926445_7f90d8dd08_activity_title);
        new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, selectedIndex)).append(")");
    }

    /**
     * True only for a non-empty uri equal to the shown file. getCurrentFile returns the empty
     * string when nothing is shown, and the length check keeps an empty extra from matching that.
     */
    private boolean isCurrentTrack(String fileUri_)
    {
        return fileUri_ != null
                && fileUri_.length() > 0
                && fileUri_.equals(getCurrentFile());
    }

    /**
     * Reports NONE when the cache service is not bound, which the callers treat as not
     * downloading.
     */
    private CacheStatus getCacheStatus(String fileUri_)
    {
        return audioCacheService != null
                ? audioCacheService.getStatus(fileUri_)
                : CacheStatus.NONE;
    }

    /**
     * Shows free text, such as byte progress or error messages, in the status line instead of a
     * CacheStatus label.
     */
    private void setStatusMessage(String text)
    {
        if(statusText == null)
            statusText = (TextView) findViewById(R.id.status_text);
        if(statusText != null)
            statusText.setText(text);
    }

    private void hideDownloadProgress()
    {
        if(downloadProgress == null)
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        if(downloadProgress != null)
            downloadProgress.setVisibility(View.GONE);
    }

    /**
     * Does nothing until the cache service is bound; cacheConnection calls it again on connection.
     */
    private void refreshCacheStatus(String fileUri_)
    {
        if(audioCacheService != null)
	        setStatusText(audioCacheService.getStatus(fileUri_));
    }

    /**
     * Puts the stored position of a file back on the seek bar and time view; a stored position of
     * 0 or less resets both to the start. Without a cache binding nothing changes.
     */
    private void restoreProgress(String fileUri_)
    {
        if(audioCacheService != null)
        {
            int seekPosition = audioCacheService.getPosition(fileUri_);
            //noinspection ConstantConditions
            if(seekPosition > 0 && getSeekBar() != null)
            {
                seekBar.setProgress(seekPosition);
                setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
            }
            else
            {
                resetSeekBar();
            }
        }
    }

    /**
     * STOPPED and READY blank the status line; every other status shows its label.
     */
    private void setStatusText(CacheStatus cacheStatus)
    {
        if(statusText == null) statusText = (TextView) findViewById(R.id.status_text);
        if(statusText != null)
        {
            if(cacheStatus == CacheStatus.STOPPED
                    || cacheStatus == CacheStatus.READY)
                statusText.setText("");
            else statusText.setText(cacheStatus.getLabel(this));
        }
    }

    /**
     * Prefers the cache's status for the file and falls back to the given one when the cache
     * reports NONE or is unbound: DOWNLOADING with default PLAYING stays DOWNLOADING, while NONE
     * with default STOPPED gives STOPPED.
     */
    private CacheStatus resolveCacheStatus(String fileUri_, CacheStatus defaultStatus)
    {
        CacheStatus cacheStatus = audioCacheService != null
                ? audioCacheService.getStatus(fileUri_)
                : CacheStatus.NONE;
        return cacheStatus != CacheStatus.NONE ? cacheStatus : defaultStatus;
    }

    private void setTotalTime(String totalTime)
    {
        if(totalTimeView == null) totalTimeView = (TextView) findViewById(R.id.time_total);
        if(totalTimeView != null)
            totalTimeView.setText(totalTime);
    }

    private void setCurrentTime(String currentTime)
    {
        if(currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
        if(currentTimeView != null)
            currentTimeView.setText(currentTime);
    }

    /**
     * Callers check this result and then use the seekBar field directly, relying on this call
     * having filled it.
     */
    private SeekBar getSeekBar()
    {
        if(seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
        return seekBar;
    }

    /**
     * True while the service holds this playlist, whatever track it is on.
     */
    private boolean isPlayingPlaylist()
    {
        return audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * True when the playlist's own current index is the shown track; with a playlist shared with
     * the service, that index follows the service.
     */
    private boolean isCurrentTrackSelected()
    {
        return playlist != null
                && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * True only when the service holds this playlist and its current index is the shown track.
     */
    private boolean isPlayingCurrentTrack()
    {
        return audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.currentIndex == trackIndex;
    }

    /**
     * Marks the shown file PAUSED in the cache before the PAUSE action is sent, so the status is
     * in place before the service's own state broadcast arrives.
     */
    private void pausePlayback()
    {
        if(audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.currentIndex == trackIndex)
        {
            if(audioCacheService != null)
                audioCacheService.setStatus(getCurrentFile(), CacheStatus.PAUSED);

            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE",
                    null, getApplicationContext(), AudioService.class);
            startService(intent);
        }
    }

    /**
     * Position used as the SEEK_TO value of a play request; 0 when there is no seek bar.
     */
    private int getSeekProgress()
    {
        //noinspection ConstantConditions
        if(getSeekBar() != null)
            return seekBar.getProgress();
        return 0;
    }

    /**
     * Returns the empty string when there is no playlist or no item at trackIndex; the receivers
     * compare broadcast uris against this value.
     */
    private String getCurrentFile()
    {
        if(playlist != null)
        {
            AudioItem current = playlist.getItem(trackIndex);
            if(current != null)
                return current.uri;
        }
        return "";
    }

    /**
     * The goto item is visible when the service plays this playlist but the shown track is not the
     * playlist's current one. The menu is invalidated only when visibility changes, which avoids
     * needless rebuilds.
     */
    private void updateGotoItem()
    {
        if(gotoCurrentItem != null)
        {
            boolean oldVisible = gotoCurrentItem.isVisible();
            boolean newVisible = audioService != null
                    && trackIndex != -1
                    && isPlayingPlaylist()
                    && !isCurrentTrackSelected();
            if(oldVisible != newVisible)
            {
                gotoCurrentItem.setVisible(newVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Sets download, cancel and delete visibility for the shown file and invalidates the menu only
     * when something changed. A remote file that is not cached counts as a stream: it can be
     * downloaded unless a download is queued, running or done, and can be cancelled while
     * downloading. Delete needs a downloadable item that is cached. Without a cache binding or
     * playlist all three are hidden.
     */
    private void updateDownloadMenuItems()
    {
        boolean changed = false;
        if(audioCacheService != null
                && playlist != null)
        {
            String currentFile = getCurrentFile();
            AudioItem current = playlist.getItem(trackIndex);
            boolean isStream = current != null && current.isRemote() && !audioCacheService.isCached(currentFile);
            if(downloadItem != null)
            {
                boolean oldVisible = downloadItem.isVisible();
                boolean newVisible = isStream && canStartDownload(currentFile);
                if(oldVisible != newVisible)
                {
                    downloadItem.setVisible(newVisible);
                    changed = true;
                }
            }
            if(cancelDownloadItem != null)
            {
                boolean oldVisible = cancelDownloadItem.isVisible();
                boolean newVisible = isStream && isDownloading(currentFile);
                if(oldVisible != newVisible)
                {
                    cancelDownloadItem.setVisible(newVisible);
                    changed = true;
                }
            }
            if(deleteItem != null)
            {
                boolean oldVisible = deleteItem.isVisible();
                boolean newVisible = (current != null && current.isDownloadable()) && audioCacheService.isCached(getCurrentFile());
                if(oldVisible != newVisible)
                {
                    deleteItem.setVisible(newVisible);
                    changed = true;
                }
            }
        }
        else
        {
            if(downloadItem != null)
            {
                if(downloadItem.isVisible())
                {
                    downloadItem.setVisible(false);
                    changed = true;
                }
            }
            if(cancelDownloadItem != null)
            {
                if(cancelDownloadItem.isVisible())
                {
                    cancelDownloadItem.setVisible(false);
                    changed = true;
                }
            }
            if(deleteItem != null)
            {
                if(deleteItem.isVisible())
                {
                    deleteItem.setVisible(false);
                    changed = true;
                }
            }
        }
        if(changed) supportInvalidateOptionsMenu();
    }

    /**
     * Starts the shown track by one of three routes. Local files and assets play directly. Remote
     * non-live files play directly when cached, stream when the type is STREAM, and otherwise
     * start a download. A live stream matches neither branch, so nothing is sent. The current seek
     * bar position is sent as SEEK_TO and stored in the cache.
     */
    private void playTrack(PlayerType type)
    {
        if(playlist != null
                && playlist.isValidIndex(trackIndex))
        {
            // The service receives this playlist before any play request, so the TRACK_INDEX extra
            // refers to the same list.
            if(audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
            }
            AudioItem current = playlist.getItem(trackIndex);
            if(current == null) return;
            if(current.isLocalFile()
                    || current.isAsset())
            {
                Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                        getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                int seekTo = getSeekProgress();
                intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                if(audioCacheService != null)
                    audioCacheService.setPosition(current.uri, seekTo);

                // update status text
                setStatusText(CacheStatus.PLAYING);

                startAudioService(intent);
            }
            else if(!current.isLiveStream()
                    && current.isRemote())
            {
                if(audioCacheService != null)
                {
                    if(audioCacheService.isCached(current.uri))
                    {
                        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                                getApplicationContext(), AudioService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                        int seekTo = getSeekProgress();
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                        audioCacheService.setPosition(current.uri, seekTo);

                        // update status text
                        setStatusText(
                                (audioService != null
                                        && isCurrentTrack(audioService.getCurrentItem().uri)
                                        && audioService.isStreaming()
                                ) ? CacheStatus.STREAMING : CacheStatus.PLAYING);

                        startAudioService(intent);
                    }
                    else
                    {
                        if(type == PlayerType.STREAM)
                        {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                                    getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                            int seekTo = getSeekProgress();
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                            audioCacheService.setPosition(current.uri, seekTo);

                            // update status text
                            setStatusText(
                                    (audioService != null
                                            && isCurrentTrack(audioService.getCurrentItem().uri)
                                            && audioService.isPlayingLocalFile()
                                    ) ? CacheStatus.PLAYING : CacheStatus.STREAMING);

                            startAudioService(intent);
                        }
                        else if(canStartDownload(current.uri))
                        {
                            String fromUri = current.uri;
                            if(fromUri != null
                                    && fromUri.length() > 0)
                            {
                                if(StorageUtils.isStorageAvailable())
                                {
                                    // The position is stored before the download starts, so it is
                                    // already in the cache when the file becomes available.
                                    audioCacheService.setPosition(current.uri, getSeekProgress());
                                    // Passes true where the Download menu item passes false. A
                                    // false result means the cache service did not start the
                                    // download and the user is told.
                                    if(!audioCacheService.download(fromUri, true))
                                    {
                                        Toast.makeText(this,
                                                R.string.error_unable_to_start_download,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                                else
                                {
                                    Toast.makeText(this,
                                            R.string.error_external_storage_not_available,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
                else
                {
                    // A remote, non-live file cannot be played without the cache binding, so the
                    // user is told instead.
                    Toast.makeText(this,
                            R.string.error_unable_to_access_cache,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * False when unbound or when the file is queued, downloading, downloaded or playing; statuses
     * such as CANCELLED or ERROR return true, so a failed download can be retried.
     */
    private boolean canStartDownload(String fromUri_)
    {
        if(audioCacheService == null) return false;
        CacheStatus cacheStatus = audioCacheService.getStatus(fromUri_);
        return (cacheStatus != CacheStatus.QUEUED
				&& cacheStatus != CacheStatus.DOWNLOADING
				&& cacheStatus != CacheStatus.DOWNLOADED
				&& cacheStatus != CacheStatus.PLAYING);
    }

    private boolean isDownloading(String fromUri_)
    {
        if(audioCacheService == null) return false;
        return (audioCacheService.getStatus(fromUri_)
                == CacheStatus.DOWNLOADING);
    }

    /**
     * Used for the cancel entries: a queued download can be cancelled before it starts running.
     */
    private boolean isQueuedOrDownloading(String fromUri_)
    {
        if(audioCacheService == null) return false;
        CacheStatus cacheStatus = audioCacheService.getStatus(fromUri_);
        return (cacheStatus == CacheStatus.QUEUED
                || cacheStatus == CacheStatus.DOWNLOADING);
    }
    
    /**
     * Starting keeps the service alive on its own; binding follows only when not yet bound, so the
     * connection callback sets up the seek bar, otherwise it is set up at once.
     */
    private void startAudioService(Intent intent)
    {
        startService(intent);
        if(!audioBound)
        {
            audioBindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        else
        {
            setupSeekBar();
        }
    }
    
    private void startBlink()
    {
        if(blinkHelper != null)
            blinkHelper.start();
    }

    /**
     * Visibility is restored because the blink may have left the time view invisible; nothing
     * happens until currentTimeView has been looked up.
     */
    private void stopBlink()
    {
        //noinspection ConstantConditions
        if(blinkHelper != null && currentTimeView != null)
        {
            blinkHelper.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the long-press menu. Without a cache binding or playlist only the header is set. For
     * a remote, uncached file it offers download, cancel, stream, pause and stop as state allows;
     * otherwise play, pause and stop. Rewind is added once the seek bar has moved, and delete when
     * the file is cached.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    		ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        if(menu == null) return;
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if(audioCacheService != null
        		&& playlist != null)
        {
        	AudioItem current = playlist.getItem(trackIndex);
            if(current != null
                    && current.isRemote()
                    && !audioCacheService.isCached(getCurrentFile()))
            {
	        	// Download and download-and-play appear together and only when downloads are
	        	// allowed and canStartDownload agrees.
	        	if(downloadAllowed && canStartDownload(getCurrentFile()))
	        	{
	            	addMenuItem(menu, MENU_ITEM_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
	            	addMenuItem(menu, MENU_ITEM_DOWNLOAD, R.string.audio_context_menu_download);
	            }
	            if(isQueuedOrDownloading(getCurrentFile()))
                    addMenuItem(menu, MENU_ITEM_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);

                // streaming is offered only while the file is not already being streamed, downloaded or played
                String currentFile = getCurrentFile();
                boolean canStream = false;
                if(audioCacheService != null)
                {
                    CacheStatus cacheStatus = audioCacheService.getStatus(currentFile);
                    canStream = cacheStatus != CacheStatus.STREAMING
                            && cacheStatus != CacheStatus.DOWNLOADING
                            && cacheStatus != CacheStatus.DOWNLOADED
                            && cacheStatus != CacheStatus.PLAYING
                            && cacheStatus != CacheStatus.PAUSED;
                }
                if(canStream)
                    addMenuItem(menu, MENU_ITEM_STREAM, R.string.audio_context_menu_stream);

                //noinspection ConstantConditions
	            if(isPlayingCurrentTrack() && audioService.isPlaying())
	            	addMenuItem(menu, MENU_ITEM_PAUSE, R.string.audio_context_menu_pause);

	            //noinspection ConstantConditions
	            if(isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
                    addMenuItem(menu, MENU_ITEM_STOP, R.string.audio_context_menu_stop);
            }
            else
            {
	            //noinspection ConstantConditions
	            if(audioService == null)
                {
                    // With no audio service, isPlayingCurrentTrack is false, so play is added and
                    // the isPlaying call is not reached.
                    if(!isPlayingCurrentTrack()
                            || !audioService.isPlaying()) // not playing this track
                        addMenuItem(menu, MENU_ITEM_PLAY, R.string.audio_context_menu_play);
                }
	            else
	            {
		            // Play is offered unless the service is playing the shown track, in which case
		            // pause is offered instead; stop is offered while that track is playing or
		            // paused.
		            if(!isPlayingCurrentTrack()
	                   || !audioService.isPlaying()) // not playing this track
			            addMenuItem(menu, MENU_ITEM_PLAY, R.string.audio_context_menu_play);

		            //noinspection ConstantConditions
		            if(isPlayingCurrentTrack() && audioService.isPlaying())
			            addMenuItem(menu, MENU_ITEM_PAUSE, R.string.audio_context_menu_pause);

		            //noinspection ConstantConditions
		            if(isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
                        addMenuItem(menu, MENU_ITEM_STOP, R.string.audio_context_menu_stop);
	            }
            }

	        // Uses the seekBar field without a lookup; a progress above 0 means the episode has
	        // been at least partly played.
	        if(seekBar != null
                    && seekBar.getProgress() > 0) // song has been at least partially played
            {
	            addMenuItem(menu, MENU_ITEM_REWIND, R.string.audio_context_menu_rewind);
            }

            if(audioCacheService.isCached(getCurrentFile()))
	            addMenuItem(menu, MENU_ITEM_DELETE, R.string.audio_context_menu_delete);
        }
    }
    
    /**
     * Adds an item only when its id is not yet in the menu, so repeated checks cannot add
     * duplicates.
     */
    private static void addMenuItem(ContextMenu menu, int id, int titleId)
    {
        if(menu.findItem(id) == null)
            menu.add(Menu.NONE, id, Menu.NONE, titleId);
    }
    
    /**
     * Runs the chosen context action; every handled id returns true and unknown ids go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        Intent intent;
        switch(item.getItemId())
        {
	        case MENU_ITEM_PLAY:
	        	playTrack(playerType);
		        getString(R.string.Podcast_1604926445_7f90d8dd08_activity_title);
	            return true;
            // Rewinds the service to 0 and stores 0 for the playlist's current item; the seek bar
            // is reset only when the service is on the shown track, so another track's progress is
            // not shown here.
            case MENU_ITEM_REWIND:
	        	if(isPlayingPlaylist())
	        	{
	        		audioService.seekTo(0);
                    if(audioCacheService != null && playlist != null)
                    {
                        AudioItem current = playlist.getCurrentItem();
                        if(current != null)
                            audioCacheService.setPosition(current.uri, 0);
                    }
			        if(getSeekBar() != null
	        				&& isPlayingCurrentTrack())
			        {
				        seekBar.setProgress(0);
				        setCurrentTime("0:00");
	        		}
	        	}
	            return true;
            case MENU_ITEM_STOP:
            	if(isPlayingPlaylist())
	        	{
            		intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP",
	        				null, getApplicationContext(), AudioService.class);
            		startService(intent);
	        	}
	            return true;
	        case MENU_ITEM_PAUSE:
	        	if(isPlayingCurrentTrack())
	        		pausePlayback();
	            return true;
	        // Uses the bound cache service directly; without it the download is requested with a
	        // START-style intent carrying FROM_URI and AUTOPLAY false.
	        case MENU_ITEM_DOWNLOAD:
	        	if(audioCacheService != null)
                {
                    audioCacheService.download(getCurrentFile(), false);
                }
	        	else
	        	{
		        	intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
							getApplicationContext(), AudioCacheService.class);
		        	intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
		        	startService(intent);
	        	}
	            return true;
	        // RequestCodes.next gives each PendingIntent its own request code; PendingIntents that
	        // differ only in their extras would otherwise be treated as the same one. The
	        // PendingIntent carries this playlist, track and title, and is handed to the cache
	        // service with the download.
	        case MENU_ITEM_DOWNLOAD_AND_PLAY:
	        	if(playlist != null)
	        	{
                    AudioItem current = playlist.getItem(trackIndex);
                    if(current != null)
                    {
                        int requestCode = RequestCodes.next();
                        PendingIntent pendingIntent = Podcast_1604926445_7f90d8dd08.getPlayPendingIntent(this, playlist, trackIndex, current.title, requestCode);
                        if(audioCacheService != null)
                        {
		        		    audioCacheService.download(getCurrentFile(), false, true, pendingIntent);
                        }
                        else
                        {
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                            startService(intent);
                        }
                        getString(R.string.Podcast_1604926445_7f90d8dd08_activity_title);
	        		}
                }
	            return true;
            // Streams regardless of the player type preference.
            case MENU_ITEM_STREAM:
                playTrack(PlayerType.STREAM);
                getString(R.string.Podcast_1604926445_7f90d8dd08_activity_title);
                return true;
            case MENU_ITEM_CANCEL_DOWNLOAD:
	        	if(audioCacheService != null)
	        	{
	        		audioCacheService.cancelDownload(getCurrentFile());
	        	}
	            return true;
            case MENU_ITEM_DELETE:
        		if(audioCacheService != null)
        		{
        			audioCacheService.delete(getCurrentFile());
        		}
        		else
        		{
		        	intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
							getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
					startService(intent);
        		}
	            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Captures the cache and goto items for later visibility updates and either pins the share
     * item to the action bar or removes it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if(shareEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        return super.createOptionsMenu(menuInflater, menu);
    }

    /**
     * Recomputes goto and cache item visibility every time the menu is shown. Goto needs this
     * playlist to be the service's, a current index other than -1, and that index to differ from
     * the shown track. The cache items additionally need downloadAllowed; cancel is shown while
     * queued or downloading.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if(gotoCurrentItem != null)
        {
            if(playlist != null && audioService != null)
            {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                gotoCurrentItem.setVisible(samePlaylist && currentIndex != -1 && currentIndex != trackIndex);
            }
            else
            {
                gotoCurrentItem.setVisible(false);
            }
        }
        if(downloadAllowed && audioCacheService != null && playlist != null)
        {
            String currentFile = getCurrentFile();
            AudioItem current = playlist.getItem(trackIndex);
            boolean isStream = current != null && current.isRemote() && !audioCacheService.isCached(currentFile);
            if(downloadItem != null)
                downloadItem.setVisible(isStream && canStartDownload(currentFile));
            if(cancelDownloadItem != null)
                cancelDownloadItem.setVisible(isStream && isQueuedOrDownloading(currentFile));
            if(deleteItem != null)
                deleteItem.setVisible((current != null && current.isDownloadable()) && audioCacheService.isCached(getCurrentFile()));
        }
        else
        {
            if(downloadItem != null)
                downloadItem.setVisible(false);
            if(cancelDownloadItem != null)
                cancelDownloadItem.setVisible(false);
            if(deleteItem != null)
                deleteItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handled items either act and return true, or (preferences and share) build an intent and
     * break out to the shared startActivity at the end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent;
        switch(item.getItemId())
        {
            case R.id.cancel_download:
                if(audioCacheService != null)
                {
                    audioCacheService.cancelDownload(getCurrentFile());
                }
                return true;
            case R.id.delete:
                if(audioCacheService != null)
                {
                    audioCacheService.delete(getCurrentFile());
                }
                else
                {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                return true;
            case R.id.download:
                if(audioCacheService != null)
                {
                    audioCacheService.download(getCurrentFile(), false);
                }
                else
                {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            // Jumps to the playlist's current track; when there is none, or no playlist, a message
            // is shown instead.
            case R.id.goto_current_track:
            {
                int messageId;
                if(playlist != null)
                {
                    int currentIndex = playlist.getCurrentIndex();
                    if(currentIndex != -1)
                    {
                        showTrack(currentIndex);
                        return true;
                    }
                    messageId = R.string.no_current_track;
                }
                else
                {
                    messageId = R.string.error_no_playlist;
                }
                Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
                return true;
            }
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                break;
            case R.id.rewind:
                if(isPlayingPlaylist())
                {
                    audioService.seekTo(0);
                    if(audioCacheService != null && playlist != null)
                    {
                        AudioItem current = playlist.getCurrentItem();
                        if(current != null)
                            audioCacheService.setPosition(current.uri, 0);
                    }
                    if(getSeekBar() != null
                            && isPlayingCurrentTrack())
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            // Builds share text as the title, then artist, album and formatted date in parentheses
            // when any is present, then a space and the uri: title T, artist X and album Y give "T
            // (X, Y)" followed by the uri. A date that does not parse is left out.
            case R.id.share:
            {
                String shareText = "";
                String subject = getTitle().toString();
                if(playlist != null)
                {
                    AudioItem current = playlist.getItem(trackIndex);
                    if(current != null)
                    {
                        String title = current.title;
                        String artist = current.artist;
                        String album = current.album;
                        String date = current.date;
                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasDate = date != null && date.length() > 0;
                        if(hasArtist || hasAlbum || hasDate)
                        {
                            String details = title + " (";
                            if(hasArtist)
                            {
                                details = details + artist;
                                if(hasAlbum)
                                    details = details + ", " + album;
                                if(hasDate)
                                {
                                    Date postDate = DateParser.parse(date);
                                    if(postDate != null)
                                        details = details + ", " + DateUtils.formatDateTime(this, postDate.getTime(),
                                                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                            else if(hasAlbum)
                            {
                                details = details + album;
                                if(hasDate)
                                {
                                    Date postDate = DateParser.parse(date);
                                    if(postDate != null)
                                        details = details + ", " + DateUtils.formatDateTime(this, postDate.getTime(),
                                                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                            else if(hasDate)
                            {
                                Date postDate = DateParser.parse(date);
                                if(postDate != null)
                                    details = details + DateUtils.formatDateTime(this, postDate.getTime(),
                                            DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                            }
                            title = details + ")";
                        }
                        shareText = title + " " + current.uri;
                    }
                    // With a playlist, the subject is replaced by the built text; without one, the
                    // activity title is shared.
                    subject = shareText;
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, subject));
                break;
            }
            case R.id.stop:
                if(isPlayingPlaylist())
                {
                    startService(new Intent("com.mivorio.dev468896.app500418.audio.action.STOP",
                            null, getApplicationContext(), AudioService.class));
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    /**
     * Looks up the seek bar each time and does nothing more without the audio service. When the
     * service is prepared on the shown track, the maximum, position and times come from the
     * service and the progress updater is scheduled if playing. Otherwise the position comes from
     * the cache's stored value. The seek listener is attached in both cases.
     */
    private void setupSeekBar()
    {
    	seekBar = (SeekBar) findViewById(R.id.seekbar);
        if(seekBar != null
		        && audioService != null)
        {

            // True only when the service holds this playlist and is on the shown track; decides
            // whether the seek bar reflects the service or a stored position.
            boolean playingSelectedTrack = (playlist != null
                            && playlist.isSamePlaylist(
                                    audioService.getPlaylist()))
                            && (audioService.currentIndex == trackIndex);
	        if(audioService.isPrepared() && playingSelectedTrack) // already prepared
	        {
		        // initialize total time
		        seekBar.setMax(audioService.getDuration());

                int progress = audioService.getPosition();
                String progressTime;
                if(progress > 0)
                {
                    seekBar.setProgress(progress);
                    progressTime = FormatUtils.formatMilliseconds(progress);
                }
                else
                {
                    seekBar.setProgress(0);
                    progressTime = "0:00";
                }
                setCurrentTime(progressTime);

                int trackLength = audioService.getDuration();
                String totalTime = trackLength > 0
                        ? FormatUtils.formatMilliseconds(trackLength)
                        : "0:00";
                setTotalTime(totalTime);

                // set progress interval at one second
                if(audioService.isPlaying()) seekBar.postDelayed(progressUpdater, 1000);
            }
            else
            {
                AudioItem current = playlist != null ? playlist.getItem(trackIndex) : null;
                if(audioCacheService != null
                        && current != null)
                {
                    int seekPosition = audioCacheService.getPosition(current.uri);
                    String progressTime;
                    if(seekPosition > 0)
                    {
                        seekBar.setProgress(seekPosition);
                        progressTime = FormatUtils.formatMilliseconds(seekPosition);
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        progressTime = "0:00";
                    }
                    setCurrentTime(progressTime);
                }
                else seekBar.setProgress(0);
            }
            
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
				}
		
				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
				}
		
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// Only user drags act: the service seeks only when it is on the shown track,
					// while the time text and stored position are updated whenever the service is
					// bound, so a drag on another track sets that track's resume point.
					if(fromUser)
					{
                        if(audioService != null)
                        {
                            if(playlist != null
                                    && playlist.isSamePlaylist(
                                    audioService.getPlaylist()))
                            {
                                if(audioService.currentIndex == trackIndex)
					                audioService.seekTo(progress);
                            }
						    setCurrentTime(FormatUtils.formatMilliseconds(progress));
                            if(audioCacheService != null)
		                        audioCacheService.setPosition(getCurrentFile(), progress);
                        }
					}
				}
			});
	        
	        // show playing
            updatePlayButtons(
                    (audioService.isPlaying()
                            && playingSelectedTrack));
        }
    }

    /**
     * Updates the shown file's download progress, cancel and error state from downloader
     * broadcasts; broadcasts for other files are ignored.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if(FDS_BROADCAST_PROGRESS.equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if(fromUri != null
                        && fromUri.length() > 0)
                {
                    if(fromUri.equals(getCurrentFile()))
                    {
                        long completed = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                        long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                        // With a known total, the bar shows bytes done of total: 512 of 2048 gives
                        // max 2048, progress 512, visible; at 2048 of 2048 it is hidden. A total
                        // of 0 means unknown, so only the byte count is shown.
                        if(total > 0)
                        {
	                        setStatusMessage(
			                        FormatUtils.formatByteRange(
					                        context,
					                        completed,
					                        total,
					                        context.getString(R.string.downloading_x_of_y_bytesize)));

                            int completedInt = FormatUtils.toIntExact(completed);
                            int totalInt = FormatUtils.toIntExact(total);

                            if(downloadProgress == null)
			                    downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		                    if(downloadProgress != null)
                            {
                                downloadProgress.setMax(totalInt);
	                            downloadProgress.setProgress(completedInt);
	                            downloadProgress.setVisibility(
			                            (completedInt < totalInt) ? View.VISIBLE : View.GONE);
                            }
                        }
                        else
                        {
                            setStatusMessage(
                                    FormatUtils.formatByteSize(
                                            context,
                                            completed,
                                            context.getString(R.string.downloading_x_bytesize)));
                        }
                        updateDownloadMenuItems();
                    }
                }
            }
            else if(FDS_BROADCAST_CANCELLED.equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if(fromUri != null
                        && fromUri.length() > 0)
                {
                    if(fromUri.equals(getCurrentFile()))
                    {
                        setStatusText(CacheStatus.CANCELLED);
                        hideDownloadProgress();
                        updateDownloadMenuItems();
                    }
                }
            }
            else if(FDS_BROADCAST_ERROR.equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if(fromUri != null
                        && fromUri.length() > 0)
                {
                    if(fromUri.equals(getCurrentFile()))
                    {
                        // A non-empty error message is shown inside the error_message text;
                        // otherwise the generic ERROR label is shown.
                        String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        if(message != null
                                && message.length() > 0)
	                        setStatusMessage(context.getString(R.string.error_message, message));
                        else
		                    setStatusText(CacheStatus.ERROR);
                        hideDownloadProgress();
                        updateDownloadMenuItems();
                    }
                }
            }
        }
    }

	/**
	 * Reacts to cache service broadcasts. Apart from LOADED, which checks the cache file name,
	 * each branch acts only when the broadcast names the shown file.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if(ACS_BROADCAST_LOADED.equals(action))
			{
				// Both the shared cache file and this screen's own file count, since onStart and
				// cacheConnection merge the first into the second.
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if(fileName != null
						&& (fileName.equals("audio_cache.dat")
                        || fileName.equals("Podcast_1604926445_7f90d8dd08_cache.dat")))
				{
					updateDownloadMenuItems();
                }
            }
            else if(ACS_BROADCAST_DOWNLOADING.equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if(fromUri != null
                        && fromUri.length() > 0)
                {
                    if(fromUri.equals(getCurrentFile()))
                    {
                        updateDownloadMenuItems();
                    }
                }
            }
            else if(ACS_BROADCAST_DOWNLOADED.equals(action)
					|| ACS_BROADCAST_ALREADY_IN_CACHE.equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(fromUri != null
						&& fromUri.length() > 0)
				{
					if(fromUri.equals(getCurrentFile()))
					{
						hideDownloadProgress();
						updateDownloadMenuItems();
						// DOWNLOADED is shown and stored for the shown file. When the audio service
						// is on this file, its current position is stored along with it.
						setStatusText(CacheStatus.DOWNLOADED);
                        if(audioCacheService != null
                                && playlist != null)
                        {
                            // -1 marks "no audio service on this track". In that case only the
                            // status is stored, so no saved position is overwritten.
                            int seekTo = isPlayingCurrentTrack() ? audioService.getPosition() : -1;
                            if(seekTo != -1)
                                audioCacheService.setPositionAndStatus(fromUri, seekTo, CacheStatus.DOWNLOADED);
                            else audioCacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
                        }
                    }
                }
            }
            else if(ACS_BROADCAST_DELETED.equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if(fromUri != null
                        && fromUri.length() > 0)
                {
                    if(fromUri.equals(getCurrentFile()))
                    {
                        // The deleted message stays 4.5 seconds, then the status is rebuilt:
                        // playing or paused from the service, otherwise the cache status, and the
                        // menu is refreshed since the delete item should now disappear.
                        setStatusMessage(context.getString(R.string.status_deleted));
                        if(handler != null)
                        {
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if(audioService != null)
                                    {
                                        if(audioService.isPlaying())
                                            setStatusText(CacheStatus.PLAYING);
                                        else if(audioService.isPaused())
                                            setStatusText(CacheStatus.PAUSED);
                                        else if(audioCacheService != null)
                                            setStatusText(audioCacheService.getStatus(getCurrentFile()));
                                    }
                                    else if(audioCacheService != null)
                                    {
                                        setStatusText(audioCacheService.getStatus(getCurrentFile()));
                                    }
                                    updateDownloadMenuItems();
                                }
                            }, 4500);
                        }
                        Toast.makeText(Podcast_1604926445_7f90d8dd08_Episode.this,
                                context.getString(R.string.downloaded_file_deleted),
                                        Toast.LENGTH_LONG).show();
                    }
                }
            }
			else if(ACS_BROADCAST_CANCELLED.equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(fromUri != null
						&& fromUri.length() > 0)
				{
					if(fromUri.equals(getCurrentFile()))
					{
						setStatusText(CacheStatus.CANCELLED);
						updateDownloadMenuItems();
					}
				}
			}
			else if(ACS_BROADCAST_ERROR.equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(fromUri != null
						&& fromUri.length() > 0)
				{
					if(fromUri.equals(getCurrentFile()))
					{
						String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        if(message != null
                                && message.length() > 0)
	                        setStatusMessage(context.getString(R.string.error_message, message));
                        else
                            setStatusText(CacheStatus.ERROR);
                        updateDownloadMenuItems();
                    }
                }
            }
			else if(ACS_BROADCAST_STATUS_CHANGE.equals(action))
			{
				String fileUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if(fileUri != null
						&& fileUri.length() > 0)
				{
					if(fileUri.equals(getCurrentFile()))
					{
						// valueOf needs the STATUS extra to name a CacheStatus constant; an
						// unknown name throws.
						String cacheStatus = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
						if(cacheStatus != null)
						{
							CacheStatus newStatus = CacheStatus.valueOf(cacheStatus);
							setStatusText(newStatus);
							updateDownloadMenuItems();
						}
					}
				}
			}
        }
    }

    /**
     * On connection, points the cache service at this screen's cache file, then shows the shown
     * file's status and menu items. The stored position is restored only when the service is not
     * on the shown track, so a live position is not replaced by an older stored one.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
		@Override
		public void onServiceConnected(ComponentName className, IBinder boundService)
		{
			WeakBinder ourBoundService = (WeakBinder) boundService;
			audioCacheService = (AudioCacheService) ourBoundService.reference.get();
			cacheBound = true;
			if(audioCacheService != null)
			{
	            audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604926445_7f90d8dd08_cache.dat");
	            if(playlist != null)
                {
                    AudioItem current = playlist.getItem(trackIndex);
                    if(current != null)
                    {
                        refreshCacheStatus(current.uri);
                        if(audioService == null
                                || (!playlist.isSamePlaylist(
                                        audioService.getPlaylist())
                                        || audioService.currentIndex != trackIndex))
                        {
                            restoreProgress(current.uri);
                        }
                    }
		            updateDownloadMenuItems();
	            }
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			cacheBound = false;
			audioCacheService = null;
		}
	};

	/**
	 * Visibility used by the next blink tick; flipped after each tick, so the time view alternates
	 * visible and invisible.
	 */
	private boolean blinkVisible;

    /**
     * Puts the seek bar and elapsed time back to the start; used on stop and when no position is
     * stored.
     */
    private void resetSeekBar()
    {
        //noinspection ConstantConditions
        if(seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if(seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }
    
	/**
	 * Builds the two runnables. Both read fields at run time, so they work only once the views and
	 * service references have been filled in.
	 */
	public Podcast_1604926445_7f90d8dd08_Episode()
	{
		blinkHelper = new BlinkTimer(new Runnable()
        {
            @Override
            public void run()
            {
				// INVISIBLE rather than GONE keeps the time view's space, so the layout does not
				// shift while blinking.
				if(currentTimeView != null)
                {
	                currentTimeView.setVisibility(
			                blinkVisible
					                ? View.VISIBLE
					                : View.INVISIBLE);
	                blinkVisible = (!blinkVisible) ? true : false;
                }
            }
        });
        // this runnable is used to update the seek bar and text views at fixed intervals
        progressUpdater = new Runnable()
        {
            @Override
            public void run()
            {
                // Does nothing without a seek bar or service, and then is not reposted, so the
                // loop ends until setupSeekBar schedules it again.
                if(seekBar == null || audioService == null) return;
                if(audioService.isPlaying()
                        || audioService.isPaused())
                {
                    boolean playingSelectedTrack = ((playlist != null
                            && playlist.isSamePlaylist(
                                    audioService.getPlaylist()))
                                    && (audioService.currentIndex == trackIndex));
                    // Progress is written only while the service is on the shown track, so another
                    // track's playback does not move this screen's seek bar.
                    if(playingSelectedTrack)
                    {
        	            int currentPosition = audioService.getPosition();
        	            if(currentPosition > 0)
        	            {
        	            	seekBar.setProgress(currentPosition);
        	            	setCurrentTime(FormatUtils.formatMilliseconds(currentPosition));
        	            }
        	            else
        	            {
        	            	seekBar.setProgress(0);
        	            	setCurrentTime("0:00");
        	            }
        	        }
        	        // Reposts only while playing; once paused or stopped the loop ends after this
        	        // tick.
        	        if(audioService.isPlaying())
	        	        seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        };
    }
}
