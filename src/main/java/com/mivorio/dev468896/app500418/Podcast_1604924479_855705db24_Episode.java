/*
 * Shows one podcast episode from a shared playlist and lets it be played, streamed, paused,
 * stopped, rewound, downloaded, cancelled or deleted. onStart loads the playlist and track, binds
 * AudioService and AudioCacheService, and registers three local broadcast receivers; onStop
 * unbinds the services and unregisters the receivers. Commands reach the services either through
 * the bound references or, when a service is not bound, through startService intents. The services
 * answer with broadcasts that drive the seek bar, status label, play/pause buttons and menu
 * entries. The fields playlist and trackIndex are the shared state every helper reads to decide
 * which item is current.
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

import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;

import java.util.Date;

/**
 * Service references, view references and menu items live in fields. Views are looked up lazily
 * and null-checked on every use, so the helpers keep working when a view is missing from the
 * layout.
 */
public class Podcast_1604924479_855705db24_Episode extends MivorioActivity
{
	/**
	 * Stays -1 until onCreate looks it up; showTrack passes it to ActivityUtils.getActivityTitle.
	 */
	int episodeKey = -1;
    
    /**
     * Index into playlist of the episode on screen, with -1 meaning none yet. showTrack sets it
     * only after playlist.getItem returns an item, so an invalid index never replaces it. It is
     * saved under "Track" and restored in onCreate.
     */
    private int trackIndex = -1;
    
    /**
     * Static, so every instance shares it; onCreateContextMenu adds the two download entries only
     * while it is true.
     */
    private static boolean downloadAllowed = true;

	/**
	 * Decides whether onCreateOptionsMenu pins the share entry to the toolbar or removes it from
	 * the menu.
	 */
	private boolean shareEnabled = true;
	
    /**
     * The player type used by the play button and the Play context entry. onStart reloads it from
     * PodcastPreferences, so STREAM is only the value before the first onStart. startPlayback
     * looks at it only for a downloadable item that is not cached: STREAM streams the item, and
     * any other value queues a download.
     */
    private PlayerType playMode = PlayerType.STREAM;

    @Override
	protected boolean isHomeActivity() 
	{
		return true;
	}
    
    /**
     * Static, so all instances share one helper; isAdEnabled asks it with the key "none".
     */
    private static MivorioActivity.AdHelper accessPolicy = new MivorioActivity.AdHelper();
    
    @Override
	protected boolean isAdEnabled() {
		return accessPolicy.isEnabled(this, "none");
	}
	
	@Override
	protected String getActivityTitle()
	{
		return getString(R.string.Podcast_1604924479_855705db24_activity_title);
	}
	
	@Override
	protected String getActivityType()
	{
		return "Podcast Episode";
	}

	@Override
	protected void setContentLayout()
	{
		setContentView(R.layout.audio_episode_main);
	}
	
	/**
	 * After the base class loads its ads, this also fills contentAdLayout with a banner; onCreate
	 * loads a banner into the same layout as well.
	 */
	@Override
	public void loadAds()
	{
		super.loadAds();
		
		// Content Ad
		LinearLayout contentAdLayout = (LinearLayout)this.findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, contentAdLayout); 
	}
	
	/**
	 * Set by cacheConnection and cleared in onStop or on an unexpected disconnect. Every cache
	 * action null-checks it and falls back to a startService intent or a toast.
	 */
	private AudioCacheService cacheService;
	/**
	 * True once cacheConnection has connected; onStop unbinds the cache service only when this is
	 * set.
	 */
	private boolean cacheBound;
	/**
	 * Set when onStart issues bindService, so a second onStart before the connection arrives does
	 * not bind again.
	 */
	private boolean cacheBindRequested;

    /**
     * Created with the activity, so runnables posted to it run on the thread that built the
     * activity; the DELETED broadcast uses it for a delayed status refresh.
     */
    private final Handler handler = new Handler();
    /**
     * Flipped on every blink tick; each tick shows the current-time label if this is true and
     * hides it if false.
     */
    private boolean blinkVisible;
    
    /**
     * Container of the play and pause buttons. Its click listener is swapped between playListener
     * and pauseListener, so a tap anywhere on it toggles playback.
     */
    private View controlsView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView totalTimeText;
    private TextView currentTimeText;
    private TextView statusText;
    private ProgressBar downloadProgress;
	/**
	 * The four menu references stay null until onCreateOptionsMenu runs, and the update methods
	 * skip any that are null.
	 */
	private MenuItem goToTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
    
    private SeekBar seekBar;
    /**
     * Colour used for icons and labels until applyColors(-1) reads the toolbar theme's text
     * colour.
     */
    private int textColor = 0xdfffffff;
    /**
     * Last background colour passed to applyColors other than -1; it is applied to the controls
     * and the episode header.
     */
    private int headerColor;

    /**
     * The three receivers are non-null only between onStart and onStop. onStart registers a
     * receiver only while its field is null, so each one is registered once.
     */
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    
    /**
     * Comes from Podcast_1604924479_855705db24_PlaylistManager, or is replaced by the service's
     * own instance when both hold the same playlist. The service's state then shows up in the
     * object this activity reads.
     */
    private Playlist playlist;

    /**
     * Single listener instances, so updatePlayPauseButtons can switch controlsView between them
     * without allocating.
     */
    private PlayClickListener playListener = new PlayClickListener();
    private PauseClickListener pauseListener = new PauseClickListener();

    /**
     * Runs once per instance before onStart. It builds the controls, registers context menus,
     * records the activity key and saved track, loads a banner and applies colours. Loading the
     * playlist and showing the track is left to onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604924479_855705db24_activity_title);
        
        // The stub is replaced by the episode_controls layout. With NO_ID as the inflated id, the
        // inflated root keeps the id it has in its own layout. If inflation yields nothing, the
        // stub is hidden.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null)
        {
        	stub.setLayoutResource(R.layout.episode_controls);
        	stub.setInflatedId(android.view.View.NO_ID);
        	View stubView = stub.inflate();
        	if (stubView == null)
        	{
        		stub.setVisibility(View.GONE);
        	}
        }
        
        // Play, pause and the button container are all registered for the same context menu, so a
        // long press on any of them opens the menu built in onCreateContextMenu.
        if (playButton == null)
        {
        	playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (playButton != null)
        {
        	playButton.setOnClickListener(playListener);
        	registerForContextMenu(playButton);
        }
        
        if (pauseButton == null)
        {
        	pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
        	pauseButton.setOnClickListener(pauseListener);
        	registerForContextMenu(pauseButton);
        }
        
        if (controlsView == null)
        {
        	controlsView = this.findViewById(R.id.buttons);
        }
        if (controlsView != null)
        {
        	registerForContextMenu(controlsView);
        }

    	// Load the activity's configuration
    	if (episodeKey == -1)
    	{
    		episodeKey = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604924479_855705db24");
    	}
    	
        // Restores the track that was on screen before the activity was recreated; onStart then
        // sees trackIndex other than -1 and shows that track.
        if (savedInstanceState != null)
        {
        	trackIndex = savedInstanceState.getInt("Track");
        	if (playlist != null && trackIndex != -1)
        	{
	        	showTrack(trackIndex);
        	}
        }

        if (playlist != null && trackIndex == -1)
        {
        	Intent intent = this.getIntent();
        	if (intent != null)
        	{
	        	int index = intent.getIntExtra("TRACK_INDEX", -1);
	        	Playlist savedPlaylist = Podcast_1604924479_855705db24_PlaylistManager.getCurrentPlaylist();
	        	playlist = savedPlaylist;
	        	showTrack(index);
        	}
        }
        
    	LinearLayout contentAdLayout = (LinearLayout)this.findViewById(R.id.contentAdLayout);
    	AdLoader.loadBanner(this, contentAdLayout); 

        // Set the volume control to media volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // -1 makes applyColors take the text colour from the toolbar theme instead of a given
        // colour.
        applyColors(-1);
    }
    
    /**
     * -1 means use the toolbar theme's text colour; any other value is used as given. If the theme
     * attribute is missing (resource id 0), textColor keeps its previous value. The colour then
     * goes to both button icons and five labels, each skipped when not in the layout.
     */
    private void applyColors(int color)
    {
    	if (color == -1)
    	{
	        // Set the labels to default text color
	    	// Get the theme colors for the toolbar
	    	int toolbarThemeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
	    	if (toolbarThemeId != 0)
	    	{
	    		// Get the default text color for the toolbar theme
	            textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarThemeId)); 
	    	}
    	}
    	else
    	{
    		// Set the labels to the specified color
    		textColor = color;
    	}
		ImageView playImage = (ImageView)findViewById(R.id.play);
		if (playImage != null)
		{
			// SRC_IN keeps the icon's shape (its alpha) and replaces its pixels with textColor, so
			// the icon takes the label colour.
			playImage.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}
		
		ImageView pauseImage = (ImageView)findViewById(R.id.pause);
		if (pauseImage != null)
		{
			pauseImage.setColorFilter(textColor, PorterDuff.Mode.SRC_IN); 
		}
		
		TextView text = (TextView)findViewById(R.id.time_current);
		if (text != null)
		{
			text.setTextColor(textColor);
		}
		
		text = (TextView)findViewById(R.id.status_text);
		if (text != null)
		{
			text.setTextColor(textColor);
		}
				
		text = (TextView)findViewById(R.id.time_total);
		if (text != null)
		{
			text.setTextColor(textColor);
		}
		
		text = (TextView)findViewById(R.id.track_text);
		if (text != null)
		{
			text.setTextColor(textColor);
		}
		
		text = (TextView)findViewById(R.id.date_text);
		if (text != null)
		{
			text.setTextColor(textColor);
		}
    }
    
    /**
     * A background of -1 leaves the header colours alone. The text colour is always passed on, so
     * a text colour of -1 there also falls back to the theme colour.
     */
    @Override
    protected void applyColors(int backgroundColor, int textColor) 
    {
    	if (backgroundColor != -1)
    	{
    		// Both the controls strip and the episode header get the same background, so they read
    		// as one band.
    		headerColor = backgroundColor;

    		LinearLayout ll = (LinearLayout)this.findViewById(R.id.music_controls);
    		if (ll != null)
    		{
    			ll.setBackgroundColor(headerColor);
    		}
    		
    		ll = (LinearLayout)this.findViewById(R.id.episode_header);
    		if (ll != null)
    		{
    			ll.setBackgroundColor(headerColor);
    		}
    	}
    	
    	applyColors(textColor);
    }
    
    @Override
	public void onDestroy() 
    {
        // Stops the blink timer before teardown so its runnable no longer touches the label.
        stopBlinking();
        super.onDestroy();
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle state) 
    {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume() 
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
        // trackIndex is written even when it is -1; onCreate reads it back under the same key.
        outState.putInt("Track", trackIndex);
    }

    /**
     * startService keeps the service running after this activity unbinds. If no binding exists or
     * is pending, it also binds, and onServiceConnected calls setupSeekBar. If already bound, no
     * new connection callback comes, so the seek bar is refreshed here.
     */
    private void startAudioService(Intent intent)
    {
        startService(intent);
        
        if (!audioBound)
        {
        	audioBindRequested = true;
        	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        else
        {
        	setupSeekBar();
        }
    }
    
    /**
     * Chooses how to play the shown item. A local file or asset is played at once. A downloadable
     * item that is not a live stream is played if cached; if not cached it is streamed when
     * playerType is STREAM, or else queued for download. A remote item that is a live stream or is
     * not downloadable matches no branch, and nothing is sent.
     */
    private void startPlayback(PlayerType playerType)
    {
    	if (playlist == null || !playlist.isValidIndex(trackIndex))
    	{
    		return;
    	}

		// The service gets this playlist before any PLAY intent, so the intent's TRACK_INDEX is
		// read against it. Auto-play is turned on as well.
		if (audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
	    	audioService.setAutoPlay(true);
		}

    	AudioItem item = playlist.getItem(trackIndex);
		if (item == null)
		{
			return;
		}
				
    	// Each PLAY intent carries the track index, player type 2 and the seek bar position. The
    	// same position is saved to the cache index so showTrack restores it later. Example: seek
    	// bar at 90000 sends SEEK_TO 90000 and stores 90000 for item.uri.
    	if (item.isLocalFile() || item.isAsset())
    	{
   			// Just play the local file
    		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class)
            	.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex)
            	.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

    		int position = getSeekPosition();
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
			if (cacheService != null)
			{
	    		cacheService.setPosition(item.uri, position);			// Save current seek position
			}
			// The label is set before the service starts so it changes at once; the next
			// STATE_CHANGED broadcast overwrites it.
			setStatusText(CacheStatus.PLAYING);
            startAudioService(intent);
    	}
    	else if (!item.isLiveStream() && item.isDownloadable())
    	{
			if (cacheService != null)
	    	{
				// Cached items play without a network. If the service already has this uri as its
				// current item and reports streaming, the label says STREAMING; otherwise it says
				// PLAYING.
				if (cacheService.isCached(item.uri))
				{
	            	Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class)
        		    	.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex)
	    		    	.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					
					int position = getSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
					cacheService.setPosition(item.uri, position);			// Save current seek position
					if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri))
					{
						if (audioService.isStreaming())
						{
							// AudioService is already streaming this file
							setStatusText(CacheStatus.STREAMING);
						}
						else
						{
							setStatusText(CacheStatus.PLAYING);
						}
					}
					else
					{
						setStatusText(CacheStatus.PLAYING);
					}
		    		startAudioService(intent);
				}
				else
	        	{
					// In stream mode an uncached item is sent with the same PLAY intent. The label
					// reads STREAMING unless the service already plays this uri from a local file.
					if (playerType == PlayerType.STREAM)
					{
						Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class)
	        		    	.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex)
	        		    	.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
				
						int position = getSeekPosition();
						intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
						cacheService.setPosition(item.uri, position);			// Save current seek position
						if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri))
						{
							if (audioService.isPlayingLocalFile())
							{
								setStatusText(CacheStatus.PLAYING);
							}
							else
							{
								setStatusText(CacheStatus.STREAMING);
							}
						}
						else
						{
							setStatusText(CacheStatus.STREAMING);
						}
			    		startAudioService(intent);
					}
					else
					{
			            // Check if this is already downloading
			        	if (canStartDownload(item.uri))
			            {
				            if (item.uri == null || item.uri.length() <= 0)
				            {
				            	return;
				            }

				            if (StorageUtils.isStorageAvailable())
				            {
				            	cacheService.setPosition(item.uri, getSeekPosition());			// Save current seek position
				            	if (!cacheService.download(item.uri, true))
					            {
					            	Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
					            }
				            }
				            else
				            {
					            Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
				            }
			            }
					}
				}
	    	}
	    	else
        	{
            	// Reached only for a downloadable item while the cache service is unbound, for
            	// example before cacheConnection has connected.
            	Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
	        }
    	}
    }
    
    /**
     * False without a cache service. Otherwise false for QUEUED, DOWNLOADING, DOWNLOADED and
     * PLAYING, and true for any other status, NONE included. Example: CANCELLED gives true, so a
     * cancelled download can be started again.
     */
    private boolean canStartDownload(String uri)
    {
    	if (cacheService == null)
    	{
    		return false;
    	}
    		
    	CacheStatus status = cacheService.getStatus(uri);
    	
    	return status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
    }
    
    /**
     * Only DOWNLOADING counts; a QUEUED item gives false here, while isQueuedOrDownloading gives
     * true for it.
     */
    private boolean isDownloading(String uri)
    {
    	if (cacheService == null)
    	{
    		return false;
    	}
    		
    	return cacheService.getStatus(uri) == CacheStatus.DOWNLOADING;
    }
    
    private boolean isQueuedOrDownloading(String uri)
    {
    	if (cacheService == null)
    	{
    		return false;
    	}
    		
    	CacheStatus status = cacheService.getStatus(uri);
    	
    	return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
    }
    
    /**
     * Looks the bar up on first use and keeps it in downloadProgress; a layout without the bar
     * makes this a no-op.
     */
    private void hideDownloadProgress()
    {
    	if (downloadProgress == null)
		{
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if (downloadProgress != null)
		{
			downloadProgress.setVisibility(View.GONE);
		}
    }
    
    /**
     * Shown only when the service is bound, a track is shown, the service holds this playlist and
     * the shown track differs from the playlist's current index. Example: playlist current 3,
     * showing 5, gives visible; showing 3 gives hidden.
     */
    private void updateGotoMenuItem()
    {
		if (goToTrackItem != null)
		{
			boolean oldVisible = goToTrackItem.isVisible();
			boolean newVisible = (audioService != null && trackIndex != -1 && isPlaylistPlaying() && !isCurrentTrack());
			if (oldVisible != newVisible)
			{
				// The live menu redraws itself; a rebuilt menu gets the entry again from
				// onPrepareOptionsMenu.
				goToTrackItem.setVisible(newVisible);
			}
		}
    }
    
    /**
     * Download shows when the item is downloadable, not cached and canStartDownload allows it.
     * Cancel shows when downloadable, not cached and DOWNLOADING, but not QUEUED. Delete shows
     * when downloadable and cached. Without the cache service or a playlist, all three are hidden.
     * Visibility is set only when it differs from the current value.
     */
    private void updateCacheMenuItems()
    {
		boolean changed = false;
		if (cacheService != null && playlist != null)
		{
			String uri = getCurrentUrl();
	        AudioItem item = playlist.getItem(trackIndex);
	        
	        boolean downloadable = (item != null && item.isDownloadable() && !cacheService.isCached(uri));
	        
			if (downloadItem != null)
			{
				boolean currentVisible = downloadItem.isVisible();
				boolean visible = (downloadable && canStartDownload(uri));
				if (currentVisible != visible)
				{
					downloadItem.setVisible(visible);
					changed = true;
				}
			}
			if (cancelDownloadItem != null)
			{
				boolean currentVisible = cancelDownloadItem.isVisible();
				boolean visible = (downloadable && isDownloading(uri));
				if (currentVisible != visible)
				{
					cancelDownloadItem.setVisible(visible);
					changed = true;
				}
			}
			
			if (deleteItem != null)
			{
				boolean currentVisible = deleteItem.isVisible();
				boolean visible = (item != null && item.isDownloadable() && cacheService.isCached(getCurrentUrl()));
				if (currentVisible != visible)
				{
					deleteItem.setVisible(visible);
					changed = true;
				}
			}
		}
		else
		{
			if (downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				changed = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				changed = true;
			}
			if (deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				changed = true;
			}
		}
    }
        
    /**
     * Several branches of onCreateContextMenu can add the same id, such as Pause; checking first
     * keeps each entry from appearing twice.
     */
    private static void addMenuItemIfMissing(ContextMenu menu, int itemId, int titleId)
	{
    	if (menu.findItem(itemId) == null)
    	{
    		menu.add(Menu.NONE, itemId, Menu.NONE, titleId);
    	}
	}
    
    /**
     * Context menu item ids, distinct from one another; onContextItemSelected switches on them.
     */
    private static final int MENU_PLAY = 0xF;
    private static final int MENU_STREAM = 0xE;
    private static final int MENU_DOWNLOAD = 0xC;
    private static final int MENU_DOWNLOAD_AND_PLAY = 0xB;
    private static final int MENU_CANCEL_DOWNLOAD = 0xD;
    private static final int MENU_DELETE = 0x13;
    private static final int MENU_REWIND = 0x12;
    private static final int MENU_PAUSE = 0x10;
    private static final int MENU_STOP = 0x11;
    	
    /**
     * Builds the long-press menu from the current cache and player state. Without the cache
     * service or a playlist, only the header is set. Items that are not downloadable or are
     * already cached get player controls; downloadable uncached items get download, cancel and
     * stream entries. Rewind and delete are added in either case.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        if (menu == null)
        {
        	return;
        }
        
        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (cacheService != null && playlist != null)
        {
        	AudioItem audioItem = playlist.getItem(trackIndex);
	        if (audioItem == null || !audioItem.isDownloadable() || cacheService.isCached(getCurrentUrl()))
	        {
            	if (audioService == null)
            	{
                	if (!isPlayingCurrentTrack() || !audioService.isPlaying())
                	{
			            addMenuItemIfMissing(menu, MENU_PLAY, R.string.audio_context_menu_play);
                	}
            	}
            	else
            	{
                	// With the service bound: Play is added unless this track is playing, Pause
                	// only while it plays, and Stop while it plays or is paused.
                	if (!isPlayingCurrentTrack() || !audioService.isPlaying())
                	{
			            addMenuItemIfMissing(menu, MENU_PLAY, R.string.audio_context_menu_play);
                	}
					if (isPlayingCurrentTrack() && audioService.isPlaying())
					{
					    addMenuItemIfMissing(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
					}
	            	if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
	            	{
			            addMenuItemIfMissing(menu, MENU_STOP, R.string.audio_context_menu_stop);
	            	}
				}
	        }
	        else
	        {
	            // Download-and-play and plain download come as a pair, gated by the static
	            // downloadAllowed flag and canStartDownload.
	            if (downloadAllowed && canStartDownload(getCurrentUrl()))
	            {
		            addMenuItemIfMissing(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
		            addMenuItemIfMissing(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
	            }
	            // Unlike the options menu, which offers cancel only while DOWNLOADING, a QUEUED
	            // item can be cancelled here too.
	            if (isQueuedOrDownloading(getCurrentUrl()))
	            {
		            addMenuItemIfMissing(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
	            }
	            
	            CacheStatus cachingStatus = getCacheStatus(getCurrentUrl());
				// Stream is offered unless the item is already streaming, downloading, downloaded,
				// playing or paused. Example: a QUEUED item can be streamed while its download
				// waits.
				boolean canStream = (cachingStatus != CacheStatus.STREAMING && cachingStatus != CacheStatus.DOWNLOADING && cachingStatus != CacheStatus.DOWNLOADED && cachingStatus != CacheStatus.PLAYING && cachingStatus != CacheStatus.PAUSED);
				if (canStream)
				{
		            addMenuItemIfMissing(menu, MENU_STREAM, R.string.audio_context_menu_stream);
				}
				
            	// isPlayingCurrentTrack returns false when audioService is null, and && stops
            	// there, so the isPlaying and isPaused calls run only with a bound service.
            	if (isPlayingCurrentTrack() && audioService.isPlaying()) 
            	{
            		addMenuItemIfMissing(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
            	}
            	if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
            	{
		            addMenuItemIfMissing(menu, MENU_STOP, R.string.audio_context_menu_stop);
            	}
	        }
			// Rewind is offered only once the seek bar has moved past 0.
			if (seekBar != null && seekBar.getProgress() > 0)
			{
				addMenuItemIfMissing(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
			}
            
   			// Delete depends only on the file being cached, whichever branch ran above.
   			if (cacheService.isCached(getCurrentUrl()))
   			{
   				addMenuItemIfMissing(menu, MENU_DELETE, R.string.audio_context_menu_delete);
   			}
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
    	// Every handled id returns true to mark the selection consumed; any other id goes to the
    	// base class.
    	switch (item.getItemId()) 
    	{
	    	case MENU_PLAY:
	    	    {
	    	    	startPlayback(playMode);
	    	        getString(R.string.Podcast_1604924479_855705db24_activity_title);
	    	        return true;
	    	    }
	    	case MENU_STREAM:
    	    {
    	    	startPlayback(PlayerType.STREAM);
    	        getString(R.string.Podcast_1604924479_855705db24_activity_title);
    	        return true;
    	    }
	    	// When bound, the cache service is called directly; otherwise a DOWNLOAD intent with
	    	// FROM_URI and AUTOPLAY false starts the service so it can handle the request.
	    	case MENU_DOWNLOAD:
    	    {
		    	Intent intent = null;
    	    	if (cacheService != null)
            	{
                    cacheService.download(getCurrentUrl(), false);
            	}
                else
                {
                	intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class)
        			.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl())
        			.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
        			startService(intent);
                }

    	        return true;
    	    }
	    	case MENU_DOWNLOAD_AND_PLAY:
    	    {
    	    	Intent intent = null;
    	    	// Without a playlist or item there is nothing to build the auto-play PendingIntent
    	    	// from, so the selection is consumed without action.
    	    	if (playlist == null)
    	    	{
    	    		return true;
    	    	}
    	    	AudioItem audioItem = playlist.getItem(trackIndex);
    	    	if (audioItem == null)
    	    	{
    	    		return true;
    	    	}

    	    	// A request code from RequestCodes.next() is handed to buildPendingIntent. Android
    	    	// matches PendingIntents by request code as well as intent, so different codes
    	    	// keep separate pending intents apart.
    	    	int key = RequestCodes.next();
        	    PendingIntent autoplayIntent = Podcast_1604924479_855705db24.buildPendingIntent(this, playlist, trackIndex, audioItem.title, key);

        	    // Auto-play is true here, with the PendingIntent attached, either as a direct call
        	    // or as the AUTOPLAY and AUTOPLAY_INTENT extras of the DOWNLOAD intent.
        	    if (cacheService != null)
            	{
                    cacheService.download(getCurrentUrl(), false, true /*autoplay*/, autoplayIntent);
            	}
                else
                {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class)
        			.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl())
        			.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true /*autoplay*/)
        			.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoplayIntent);
        			startService(intent);
                }

    	        getString(R.string.Podcast_1604924479_855705db24_activity_title);
    	        return true;
    	    }
	        case MENU_CANCEL_DOWNLOAD:
	        {
	        	// Cancelling needs a bound cache service; unlike download and delete, there is no
	        	// intent fallback.
	        	if (cacheService != null)
	        	{
	            	cacheService.cancelDownload(getCurrentUrl());
	        	}
	            
	            return true;
	        }
	        case MENU_DELETE:
	        {
	        	// Delete goes through the bound service, or through a DELETE intent with FROM_URI
	        	// when unbound.
	        	if (cacheService != null)
	        	{
	        		cacheService.delete(getCurrentUrl());
	        	}
	        	else
	        	{
	        		Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class)
	        			.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
	        		startService(intent);
	        	}
	        	
	            return true;
	        }
	        case MENU_STOP:
	        {
	            // Stop is sent when the service holds this playlist, whichever track is playing.
	            if (isPlaylistPlaying())
	            {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
	            }

	            return true;
	        }
	        case MENU_PAUSE:
	        {
	            // Pause acts only when the service's current index is the shown track.
	            if (isPlayingCurrentTrack())
	            {
	            	pausePlayback();
	            }

	            return true;
	        }
	        case MENU_REWIND:
	        {
	            // Seeks the service to 0 and stores 0 for the playlist's current item, which can
	            // differ from the shown one. The seek bar and label are reset only when the shown
	            // track is the one playing.
	            if (isPlaylistPlaying())
	            {
	                audioService.seekTo(0);
	
	            	if (cacheService != null && playlist != null)
	                {
	            		AudioItem audioItem = playlist.getCurrentItem();
	            		if (audioItem != null)
	            		{
	            			cacheService.setPosition(audioItem.uri, 0);
	            		}
	                }
	
	            	if (getSeekBar() != null && isPlayingCurrentTrack())
	            	{
	            		seekBar.setProgress(0);
		    			setCurrentTimeText("0:00");
	            	}
	            }
	
	        	return true;
	        }
    	}
        
        return super.onContextItemSelected(item);
    }

    /**
     * 0 when there is no seek bar, so a PLAY intent then starts from the beginning.
     */
    private int getSeekPosition()
    {
		if (getSeekBar() != null)
		{
        	return seekBar.getProgress();
		}
		
    	return 0;
    }

	/**
	 * A null or empty uri never matches, so when no item is shown and getCurrentUrl returns an
	 * empty string, no broadcast is taken as being about it.
	 */
	private boolean isCurrentFile(String uri)
    {
    	return (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl()));
    }

    /**
     * NONE when the cache service is not bound; the context menu's stream check then treats the
     * item as streamable.
     */
    private CacheStatus getCacheStatus(String uri)
    {
    	if (cacheService != null)
    	{
    		return cacheService.getStatus(uri);
    	}
    	
    	return CacheStatus.NONE;
    }

	/**
	 * True when the service holds the same playlist per isSamePlaylist; playback state and track
	 * are not checked.
	 */
	private boolean isPlaylistPlaying()
    {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Compares with the playlist object's own current index, not with the service's currentIndex.
     */
    private boolean isCurrentTrack()
    {
    	return (playlist != null && playlist.getCurrentIndex() == trackIndex);
    }

    /**
     * Same playlist and the service's currentIndex equals trackIndex; this says nothing about
     * whether audio is playing, so callers also ask isPlaying or isPaused.
     */
    private boolean isPlayingCurrentTrack()
    {
    	return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
    }

    /**
     * Records PAUSED in the cache index before sending PAUSE, so the stored status is already set
     * when the service reacts.
     */
    private void pausePlayback()
    {
    	if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
    		audioService.currentIndex == trackIndex)
    	{
    		if (cacheService != null)
    		{
    			cacheService.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
    		}
    		
    		// Pause the current track
	    	startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
    	}
    }
    
    /**
     * Returns the shown item's uri, or an empty string when there is no playlist or the index has
     * no item; callers compare broadcast uris against it.
     */
    private String getCurrentUrl()
    {
    	if (playlist != null)
    	{
    		AudioItem item = playlist.getItem(trackIndex);
    		if (item != null)
    		{
    			return item.uri;
    		}
    	}
    	
    	return "";
    }
    
    /**
     * Keeps references to the goto, download, cancel and delete entries so the update methods can
     * toggle them later without a Menu argument. The share entry is pinned to the toolbar with a
     * share icon, or removed when sharing is off.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

	    goToTrackItem = menu.findItem(R.id.goto_current_track);
	    
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (shareItem != null)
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
    	
	    // The base class gets the same inflater and menu so it can add its own entries.
	    return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// A rebuilt menu starts from the menu file, and the state may have changed since the
		// last broadcast: the entries are set from the current state each time the menu is shown.
		updateGotoMenuItem();
		updateCacheMenuItems();
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Every branch that does its work returns true at once. Only share and preferences break out
	 * of the switch, so only they reach startActivity, each with an intent set.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		Intent intent = null;
		switch (item.getItemId()) 
		{
			// Moves the screen to the playlist's current track. A toast says whether the playlist
			// is missing or has no current track.
			case R.id.goto_current_track:
			{
        		int messageId;
	            if (playlist != null)
	            {
	            	int index = playlist.getCurrentIndex();
	            	if (index != -1)
	            	{
	            		showTrack(index);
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
			case R.id.rewind:
			{
	            // Same steps as the Rewind context entry: seek the service to 0, store 0 for the
	            // current item, reset the seek bar only for the playing track.
	            if (isPlaylistPlaying())
	            {
	                audioService.seekTo(0);
	                
	                if (cacheService != null && playlist != null)
	                {
	            		AudioItem audioItem = playlist.getCurrentItem();
	            		if (audioItem != null)
	            		{
	            			cacheService.setPosition(audioItem.uri, 0);
	            		}
	                }
	                
	            	if (getSeekBar() != null && isPlayingCurrentTrack())
	            	{
	            		seekBar.setProgress(0);
		    			setCurrentTimeText("0:00");
	            	}
	            }

			   	return true;
			}
			case R.id.download:
		    {
				if (cacheService != null)
            	{
                    cacheService.download(getCurrentUrl(), false);
            	}
                else
                {
	            	intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class)
					.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl())
					.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
                }
	            return true;
		    }
			case R.id.cancel_download:
		    {
		    	// Needs a bound cache service; otherwise the tap does nothing.
		    	if (cacheService != null)
            	{
		    		cacheService.cancelDownload(getCurrentUrl());
            	}
	            
	            return true;
		    }
			case R.id.delete:
		    {
		    	if (cacheService != null)
            	{
            		cacheService.delete(getCurrentUrl());
            	}
            	else
            	{
            		intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class)
         			.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
         			startService(intent);
            	}
	            
	            return true;
		    }
			case R.id.stop:
			{
	            // Stop is sent only when the service holds this playlist.
	            if (isPlaylistPlaying()) 
	            {
					startService(new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class));
	            }

	            return true;
	        }
			// Builds "title (artist, album, date) uri", leaving out absent parts. Example: title
			// "Ep 5", artist "A", album "B" and a parseable date give "Ep 5 (A, B, <short date>) "
			// followed by the uri. Without a playlist, the activity title is shared instead.
			case R.id.share:
            {
        		String message = "";
        		String url = getTitle().toString();
        		
                if (playlist != null)
                {
        	        AudioItem audioItem = playlist.getItem(trackIndex);
        	        if (audioItem != null)
        	        {
        	        	String title = audioItem.title;
        	        	String artist = audioItem.artist;
        	        	String album = audioItem.album;
        	        	String pubDate = audioItem.date;
        	        	
        	        	boolean hasArtist = artist != null && artist.length() > 0;
        	        	boolean hasAlbum = album != null && album.length() > 0;
        	        	boolean hasPubDate = pubDate != null && pubDate.length() > 0;
        	        	
        	        	if (hasArtist || hasAlbum || hasPubDate)
        	        	{
		        	        Date date = null;
		        	        title += " (";
		        	        if (hasArtist)
		        	        {
		        	        	title += artist;
		        	        	if (hasAlbum)
		        	        	{
		        	        		title += ", " + album;
		        	        	}
					        	if (hasPubDate)
					        	{
					        		// A date that DateParser cannot parse is left out of the text
					        		// rather than shown raw.
					        		date = DateParser.parse(pubDate);
					        		if (date != null)
					        		{
						        		title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					        		}
					        	}
		        	        }
		        	        else if (hasAlbum)
		        	        {
		        	        	title += album;
					        	if (hasPubDate)
					        	{
					        		date = DateParser.parse(pubDate);
					        		if (date != null)
					        		{
						        		title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					        		}
					        	}
		        	        }
		        	        else if (hasPubDate)
		        	        {
				        		date = DateParser.parse(pubDate);
				        		if (date != null)
				        		{
				        			title += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				        		}
		        	        }
		        	        title += ")";
        	        	}
        	        	
        	            title += " ";
        	            message = title + audioItem.uri;
        	        }
            	
        			url = message;
                }
        		
				intent = new Intent(Intent.ACTION_SEND);                	
            	intent.setType("text/plain");
        		// The text is sent as plain text wrapped in the listening_to string; startActivity
        		// after the switch launches it.
        		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, url));
                
                break;
            }
    		case R.id.preferences:
    			intent = new Intent(this, PodcastPreferences.class);
    			break;
    		default:
    			return super.onOptionsItemSelected(item);
        }

       	startActivity(intent);
		
		return true;
    }
    
    /**
     * Shows the item at index. A missing playlist or item returns before anything changes, so
     * trackIndex is never set to an index with no item. It then fills the labels, resyncs status,
     * download bar, duration, saved position, menu entries and play/pause state from the services.
     */
    private void showTrack(int index)
    {
    	if (playlist == null)
    	{
    		return;
    	}
    	
        AudioItem audioItem = playlist.getItem(index);

        if (audioItem == null)
        {
        	return;
        }

    	trackIndex = index;
        TextView textView;
                
        String title = audioItem.title;
        String description = audioItem.description;
        String dateText = "";
        // Parseable dates become a relative phrase measured from now at minute resolution;
        // unparseable ones are shown as stored; an empty date hides the label.
        if (audioItem.date != null && audioItem.date.length() > 0)
        {
	        Date date = DateParser.parse(audioItem.date);
	        Date now = new Date();
	        if (date != null)
	        {
	            CharSequence dateString = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
	            dateText = dateString.toString();
	        }
	        else
	        {
	    		dateText = audioItem.date;
	        }
        }

        textView = (TextView)findViewById(R.id.title_text);
        if (textView != null)
        {
        	textView.setText(title);
        }
        
        textView = (TextView)findViewById(R.id.track_text);
        if (trackIndex != -1 && playlist != null)
        {
        	// Arguments are 1-based. Example: index 4 in a 10-item playlist passes 5 and 10.
        	String trackText = getString(R.string.x_of_y, (trackIndex + 1), playlist.size());
        	if (textView != null)
        	{
            	textView.setText(trackText);
            	textView.setVisibility(View.VISIBLE);
        	}
        }
        else
        {
        	if (textView != null)
        	{
        		textView.setVisibility(View.GONE);
        	}
        }
        
        textView = (TextView)findViewById(R.id.date_text);
        if (dateText != null && dateText.length() > 0)
        {
        	if (textView != null)
        	{
            	textView.setText(dateText);
            	textView.setVisibility(View.VISIBLE);
        	}
        }
        else
        {
        	if (textView != null)
        	{
        		textView.setVisibility(View.GONE);
        	}
        }

        textView = (TextView)findViewById(R.id.description_text);
        if (textView != null)
        {
        	// A null description is replaced with the no_description string; an empty one is shown
        	// as is.
        	if (description == null)
        	{
        		description = this.getString(R.string.no_description);
        	}
        	textView.setText(description);
        }
        
        TextView headingView = (TextView)findViewById(R.id.artist_heading);
        View line = findViewById(R.id.artist_line);
        textView = (TextView)findViewById(R.id.artist_text);
        // The artist heading, divider and text are shown only for a non-empty artist string; the
        // local here starts empty.
        String artist = "";
        if (artist.length() > 0)
        {
        	if (headingView != null)
        	{
        		headingView.setVisibility(View.VISIBLE);
        	}
        	if (line != null)
        	{
        		line.setVisibility(View.VISIBLE);
        	}
        	if (textView != null)
        	{
            	textView.setText(artist);
            	textView.setVisibility(View.VISIBLE);
        	}
        }
        else
        {
        	if (headingView != null)
        	{
        		headingView.setVisibility(View.GONE);
        	}
        	if (line != null)
        	{
        		line.setVisibility(View.GONE);
        	}
        	if (textView != null)
        	{
        		textView.setVisibility(View.GONE);
        	}
        }
        
        // Make sure the cache status, progress, and total time are showing correctly
        updateCacheStatus(audioItem.uri);
        // The download bar stays only for a download still in progress, so switching tracks does
        // not leave another item's progress on screen.
        if (getCacheStatus(audioItem.uri) != CacheStatus.DOWNLOADING)
        {
            // Make sure to remove the download progress bar
            hideDownloadProgress();
        }
        // Durations are in seconds, while seek positions are milliseconds. Example: 1800 shows as
        // the formatted duration and sets the bar's max to 1,800,000. A duration of 0 or less
        // leaves the previous max and total text in place.
        if (audioItem.duration > 0)
        {
            setTotalTimeText(FormatUtils.formatDuration(audioItem.duration));
            if (getSeekBar() != null)
            {
            	seekBar.setMax(audioItem.duration * 1000);
            }
        }
        // Puts the seek bar at the position the cache index saved for this item, or at 0 if none.
        updateProgressFromCache(audioItem.uri);
        
        updateGotoMenuItem();
        updateCacheMenuItems();
        
        // Matches the buttons, blinking and status to the bound service's state now, instead of
        // waiting for the next broadcast.
        syncPlayerState();

        getString(R.string.Podcast_1604924479_855705db24_activity_title);
        new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, episodeKey)).append(")");
    }
    
    /**
     * Without a bound cache service the label is left as it is.
     */
    private void updateCacheStatus(String uri)
    {
        if (cacheService != null)
        {
	        CacheStatus status = cacheService.getStatus(uri);
	        setStatusText(status);
        }
    }
    
    /**
     * Reads the saved position from the cache index. Nothing happens while the cache service is
     * unbound.
     */
    private void updateProgressFromCache(String uri)
    {
        if (cacheService != null)
        {
	        int elapsedTime = cacheService.getPosition(uri);
	        // A saved progress of 0 or less puts the seek bar back to the start.
	        if (elapsedTime > 0 && getSeekBar() != null)
	        {
	        	seekBar.setProgress(elapsedTime);
	        	setCurrentTimeText(FormatUtils.formatMilliseconds(elapsedTime));
	        }
	        else
	        {
	        	resetProgress();
	        }
        }
    }

    /**
     * Looked up on first use and cached; onStop does not clear this reference.
     */
    private void setTotalTimeText(String text)
    {
    	if (totalTimeText == null)
    	{
	    	totalTimeText = (TextView)this.findViewById(R.id.time_total);
    	}
    	if (totalTimeText != null)
    	{
    		totalTimeText.setText(text);
    	}
    }

    private void setCurrentTimeText(String text)
    {
    	if (currentTimeText == null)
    	{
    		currentTimeText = (TextView)this.findViewById(R.id.time_current);
    	}
    	
    	if (currentTimeText != null)
    	{
    		currentTimeText.setText(text);
    	}
    }

    /**
     * Lazy lookup. onStop sets seekBar to null, so the first call after a restart finds the view
     * again.
     */
    private SeekBar getSeekBar()
    {
    	if (seekBar == null)
    	{
    		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	}
    	
    	return seekBar;
    }

    private class PlayClickListener implements View.OnClickListener 
    {
        @Override
        public void onClick(View view)
        {
            // Uses playMode, the preference loaded in onStart, so a tap streams or downloads
            // according to the saved setting.
            startPlayback(playMode);
            getString(R.string.Podcast_1604924479_855705db24_activity_title);
        }
    }

    private class PauseClickListener implements View.OnClickListener 
    {
        @Override
        public void onClick(View view)
        {
        	pausePlayback();
        }
    }
    
    private void stopBlinking()
    {
    	if (blinkTimer != null)
    	{
    		blinkTimer.stop();
    	}
    }
    
    /**
     * Starts only once currentTimeText has been looked up; the label is made visible so each blink
     * cycle starts from a shown state.
     */
    private void startBlinking()
    {
    	if (blinkTimer != null && currentTimeText != null)
    	{
    		blinkTimer.start();
            currentTimeText.setVisibility(View.VISIBLE);
    	}
    }

    /**
     * STOPPED and READY clear the label; any other status shows the label text CacheStatus gives
     * for this context.
     */
    private void setStatusText(CacheStatus status)
    {
        if (statusText == null)
        {
        	statusText = (TextView)this.findViewById(R.id.status_text);
        }

        if (statusText != null)
        {
        	if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
        	{
        		statusText.setText("");
        	}
        	else
        	{
            	statusText.setText(status.getLabel(this));
        	}
        }
    }
    
    /**
     * Shows free text, such as byte counts or error messages, in the same label setStatusText
     * uses.
     */
    private void setStatusMessage(String message)
    {
        if (statusText == null)
        {
        	statusText = (TextView)this.findViewById(R.id.status_text);
        }

        if (statusText != null)
        {
        	statusText.setText(message);
        }
    }

    /**
     * Reads the state from the bound service and applies the same mapping as the STATE_CHANGED
     * broadcast, so a freshly shown track matches the player. Unbound means no change.
     */
    private void syncPlayerState()
    {
    	if (audioService != null)
        {
	        boolean isPlaying = audioService.isPlaying();
	        updatePlayPauseButtons(isPlaying);
	
	        AudioService.PlaybackState state = audioService.getState();
	        if (state == AudioService.PlaybackState.Playing)
	        {
		    	// When playing: refresh the seek bar, blink the time, and show the cache status,
		    	// or PLAYING when the cache has none.
		    	setupSeekBar();
	            startBlinking();
	        	setStatusText(resolveCacheStatus(getCurrentUrl(), CacheStatus.PLAYING));
	        } 
	        else if (state == AudioService.PlaybackState.Paused)
	        {
	            stopBlinking();
	        	setStatusText(CacheStatus.PAUSED);
	        }
	        else if (state == AudioService.PlaybackState.Stopped)
	        {
	            // When stopped: rewind the display to 0:00, keep blinking and show the cache
	            // status, or STOPPED when the cache has none.
	            resetProgress();
	            startBlinking();
	        	setStatusText(resolveCacheStatus(getCurrentUrl(), CacheStatus.STOPPED));
	        }
	        else if (state == AudioService.PlaybackState.Preparing)
	        {
	            startBlinking();
				if (playlist != null)
				{
					AudioItem item = playlist.getItem(trackIndex);
					// While preparing, "buffering" is shown only for a downloadable item with no
					// cached copy; other items keep their label.
					if (item != null && item.isDownloadable() && (cacheService == null || !cacheService.isCached(item.uri)))
					{
						setStatusMessage(getString(R.string.buffering));
					}
				}
	        }
        }
    }
    
    /**
     * The cache index status wins unless it is NONE or the cache service is unbound. Example: a
     * DOWNLOADED item that starts playing shows DOWNLOADED, not PLAYING.
     */
    private CacheStatus resolveCacheStatus(String uri, CacheStatus defaultStatus)
    {
    	CacheStatus status = CacheStatus.NONE;
        if (cacheService != null)
        {
        	status = cacheService.getStatus(uri);
        }
        if (status == CacheStatus.NONE)
        {
        	status = defaultStatus;
        }
        return status;
    }

    /**
     * Puts the seek bar and the time label back to 0 and 0:00; the label is reset even without a
     * seek bar.
     */
    private void resetProgress()
    {
    	if (seekBar == null)
    	{
	    	seekBar = (SeekBar)this.findViewById(R.id.seekbar);
    	}
        if (seekBar != null)
        {
       		seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Exactly one of play and pause is visible, and a tap on the container does what the visible
     * button would.
     */
    private void updatePlayPauseButtons(boolean isPlaying)
    {
        if (playButton == null)
        {
        	playButton = (ImageButton)this.findViewById(R.id.play);
        }
        
        if (pauseButton == null)
        {
	        pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if (controlsView == null)
        {
        	controlsView = this.findViewById(R.id.buttons);
        }
        if (controlsView != null)
        {
        	controlsView.setOnClickListener(isPlaying ? pauseListener : playListener);
        }

        if (playButton != null)
        {
        	playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null)
        {
        	pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * BlinkTimer repeatedly runs this runnable between start and stop; each run hides or shows the
     * current-time label.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
    	{
			// Toggle the current time text as a blinking indicator
			if (currentTimeText != null)
			{
				// INVISIBLE rather than GONE keeps the label's space, so the neighbouring views do
				// not shift while it blinks.
				currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
	            blinkVisible = !blinkVisible;
			}
    	}
	});
    
    /**
     * Always looks the seek bar up again. When the service is not prepared or is on another track,
     * the bar shows the saved cache position. Otherwise it shows the service's live duration and
     * position and, while playing, starts the once-a-second updater. A new change listener
     * replaces any earlier one.
     */
    private void setupSeekBar()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null)
        {
            boolean setProgress = ((playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) &&
                                   (audioService.currentIndex == trackIndex));

            // setProgress is true only when the service holds this playlist and its currentIndex
            // is the shown track.
            if (!audioService.isPrepared() || !setProgress)
            {
        	    AudioItem audioItem = playlist != null ? playlist.getItem(trackIndex) : null;
                if (cacheService != null && audioItem != null)
                {
		            int elapsedTime = cacheService.getPosition(audioItem.uri);
		            if (elapsedTime > 0)
		            {
			            seekBar.setProgress(elapsedTime);
		            	setCurrentTimeText(FormatUtils.formatMilliseconds(elapsedTime));
		            }
		            else
		            {
                		seekBar.setProgress(0);
		            	setCurrentTimeText("0:00");
		            }
                }
                else
                {
                	// Without a cache position the bar goes to 0, but the time label is left as it
                	// was.
                	seekBar.setProgress(0);
                }
            }
            else
            {
	            // The service's duration replaces the duration*1000 max set by showTrack, so the
	            // bar range matches the loaded media.
	            seekBar.setMax(audioService.getDuration());
	            int position = audioService.getPosition();
	            if (position > 0)
	            {
	            	seekBar.setProgress(position);
	            	setCurrentTimeText(FormatUtils.formatMilliseconds(position));
	            }
	            else
	            {
		            seekBar.setProgress(0);
		            setCurrentTimeText("0:00");
	            }

		        int duration = audioService.getDuration();
	            setTotalTimeText(duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00");
	            if (audioService.isPlaying())
	            {
	            	// Start posting a delayed progress update each second
	            	seekBar.postDelayed(progressUpdater, 1000);
	            }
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
                    // Only drags by the user count, so setProgress calls made by this class do not
                    // trigger seeks. The service seeks only when it is on this track. The label
                    // and the cache position always update, so the next play starts there.
                    // Example: dragging to 60000 on an idle track shows 1:00 and stores 60000.
                    if (fromUser && audioService != null) 
                    {
                    	boolean setProgress = ((playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) &&
                                (audioService.currentIndex == trackIndex));

                    	// Adjust the current playback position
                    	if (setProgress)
                    	{
                    		audioService.seekTo(progress);
                    	}
                        
                        setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                        
                        if (cacheService != null)
                        {
                        	cacheService.setPosition(getCurrentUrl(), progress);
                        }
                    }
                }
            });
            
            // Set the input controls (play or pause) based on the playback state
            updatePlayPauseButtons(audioService.isPlaying() && setProgress);
        }
    }

    /**
     * Ends when the seek bar or service is gone, or the service is neither playing nor paused.
     * Position is copied only while the service is on this track. It reposts only while playing,
     * so pausing ends the chain.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run() 
        {
            if (seekBar == null || audioService == null ||
            		!(audioService.isPlaying() || audioService.isPaused()))
            {
                return;
            }
            
    		boolean setProgress = ((playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) &&
                (audioService.currentIndex == trackIndex));

    		if (setProgress)
    		{
    			int position = audioService.getPosition();
    			if (position > 0)
    			{
    				seekBar.setProgress(position);
    				setCurrentTimeText(FormatUtils.formatMilliseconds(position));
    			}
    			else
    			{
            		seekBar.setProgress(0);
	            	setCurrentTimeText("0:00");
    			}
    		}

    		if (audioService.isPlaying()) 
		    {
    			// Check again in a second
		        seekBar.postDelayed(progressUpdater, 1000);
    		}
        }
    };

    /**
     * The service arrives through a weak reference; if it was already collected, the method
     * returns and audioBound stays false. Otherwise it refreshes the seek bar and lines up the
     * playlist, adopting the service's copy or handing over this one, then refreshes the menu.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)  
        {
            // Called when the connection with the service is established
    		audioService = (AudioService) ((WeakBinder) service).reference.get();
    		if (audioService == null)
    		{
    			// AudioService has been garbage collected
    			return;
    		}
            audioBound = true;
            
            setupSeekBar();
            
            if (playlist != null)
        	{
            	Playlist servicePlaylist = audioService.getPlaylist();
            	if (servicePlaylist != null && servicePlaylist.size() != 0)
	            {
	            	// When both hold the same playlist, this activity switches to the service's
	            	// instance so both read one object.
	            	if (playlist.isSamePlaylist(servicePlaylist))
	            	{
	            		// Playback has already started with the saved instance of this playlist
		           		playlist = servicePlaylist;
	            	}
	            	else if (servicePlaylist.state != AudioService.PlaybackState.Preparing &&
	            			servicePlaylist.state != AudioService.PlaybackState.Playing &&
	            			servicePlaylist.state != AudioService.PlaybackState.Paused)
	            	{
	            		// Start playback of the passed playlist, we haven't started it yet
		                audioService.setPlaylist(playlist);
		    			audioService.playerType = 2;
	            	}
	            }
	            else
	            {
	            	// Start playback of the passed playlist, we haven't started it yet
	                audioService.setPlaylist(playlist);
	    			audioService.playerType = 2;
	            }

	    		// Makes the system call onPrepareOptionsMenu again, which recomputes the goto and
	    		// cache entries now that the service is known.
	    		supportInvalidateOptionsMenu();

	    		// When the service is paused on the shown track, the time label stops blinking and
	    		// stays as it is.
	    		if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused)
	    		{
	    			AudioItem item = playlist.getCurrentItem();
	        		if (item != null && item.isSameAs(audioService.getCurrentItem()))
	        		{
	    				stopBlinking();
	        		}
	    		}
        	}
        	else
        	{
	        	Playlist servicePlaylist = audioService.getPlaylist();
	        	// With no playlist of its own, this activity adopts the service's playlist only if
	        	// it is non-empty, has player type 2 and names this activity by full class name or
	        	// by activityName.
	        	if (servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == 2)
	        	{
		        	String className2 = Podcast_1604924479_855705db24_Episode.this.getClass().getName();
		        	if (className2.equals(servicePlaylist.activityClassName) ||
		        		className2.contains(servicePlaylist.activityName))
		        	{
			        	// Show the currently playing track of the current playlist
		        		playlist = servicePlaylist;
		        		showTrack(playlist.getCurrentIndex());
		        	}
	        	}
        	}
        }

        @Override
        public void onServiceDisconnected(ComponentName className) 
        {
            // Received when the service unexpectedly disconnects
            audioBound = false;
        	// After an unexpected disconnect, the next onStart binds again only if
        	// audioBindRequested is cleared. onStop clears it.
        	audioService = null;
        }
    };
    
    /**
     * Set by audioConnection and cleared in onStop or on disconnect; every use null-checks it.
     */
    private AudioService audioService;
    /**
     * True only after a successful connection; onStop unbinds when either this or
     * audioBindRequested is set.
     */
    private boolean audioBound;
    private boolean audioBindRequested;
    
    /**
     * Takes the service from its weak reference and marks the binding as made. It then merges and
     * deletes the shared index file and switches to this podcast's own cache file, the same pair
     * onStart applies when already bound. Finally it refreshes status, progress and menu entries.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)  
        {
            // Called when the connection with the service is established
    		cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheBound = true;
            
            if (cacheService != null)
            {
		        cacheService.mergeAndDelete("audio_cache.dat");
		        cacheService.setCurrentFile("Podcast_1604924479_855705db24_cache.dat");
            	
                if (playlist != null)
	            {
	                AudioItem audioItem = playlist.getItem(trackIndex);
	                if (audioItem != null)
	                {
	                    updateCacheStatus(audioItem.uri);
	
	                	// The saved position is applied unless the audio service is already on
	                	// this track, since then setupSeekBar shows the live position.
	                	boolean restoreProgress = true;
	                    if (audioService != null)
	                    {
	                    	boolean currentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
	                    	if (currentPlaylist && audioService.currentIndex == trackIndex)
	                    	{
	                    		// The audio service is already playing or remembers the progress for this track
	                    		restoreProgress = false;
	                    	}
	                    }

	                    if (restoreProgress)
	                    {
		                    updateProgressFromCache(audioItem.uri);
	                    }
	                }
	                
	                updateCacheMenuItems();
	            }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) 
        {
            // Received when the service unexpectedly disconnects
            cacheBound = false;
        	// Only the reference is cleared; cacheBindRequested keeps its value.
        	cacheService = null;
        }
    };
    
	@Override
	public String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Receives local broadcasts from the audio service: state changes, position updates, track
     * switches and errors, each applied to the shown track.
     */
    public class AudioServiceReceiver extends BroadcastReceiver 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
        	String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) 
            {
            	// The STATE extra must be the exact name of a PlaybackState constant, since
            	// Enum.valueOf throws for a null or unknown name.
            	String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int type = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            	AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

            	// Check if the currently playing track is from the same file list
            	if (type != 2 || playlist == null ||
            		currentItem == null || playlist.getCurrentIndex() != trackIndex || !currentItem.isSameAs(playlist.getCurrentItem()))
            	{
            		// This file is not the same file as the active player; either another activity is playing or no file has been started yet
                	resetProgress();
                	updatePlayPauseButtons(false);
                    startBlinking();
                	return;
            	}
                
            	// The rest applies the same state mapping as syncPlayerState, this time from the
            	// broadcast's state name.
            	boolean isPlaying = (AudioService.PlaybackState.valueOf(stateName) == AudioService.PlaybackState.Playing);
                updatePlayPauseButtons(isPlaying);
                
				if (AudioService.PlaybackState.valueOf(stateName) == AudioService.PlaybackState.Playing)
				{
			    	setupSeekBar();
	                startBlinking();
		        	setStatusText(resolveCacheStatus(getCurrentUrl(), CacheStatus.PLAYING));
		        } 
		        else if (AudioService.PlaybackState.valueOf(stateName) == AudioService.PlaybackState.Paused)
		        {
                    stopBlinking();
		        	setStatusText(CacheStatus.PAUSED);
                } 
		        else if (AudioService.PlaybackState.valueOf(stateName) == AudioService.PlaybackState.Stopped)
		        {
	    			resetProgress();
	                startBlinking();
		        	setStatusText(resolveCacheStatus(getCurrentUrl(), CacheStatus.STOPPED));
				}
		        else if (AudioService.PlaybackState.valueOf(stateName) == AudioService.PlaybackState.Preparing)
		        {
	                startBlinking();
					if (playlist != null)
					{
						AudioItem item = playlist.getItem(trackIndex);
						if (item != null && item.isDownloadable() && (cacheService == null || !cacheService.isCached(item.uri)))
						{
							setStatusMessage(getString(R.string.buffering));
						}
					}
		        }
                
                // The goto entry is refreshed only on Playing, when the playing track is settled.
                if (AudioService.PlaybackState.valueOf(stateName) == AudioService.PlaybackState.Playing)
				{
			    	updateGotoMenuItem();
				}
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
            {
            	String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                // Positions for other files are ignored. For the shown file, the bar, the label
                // and the stored cache position all follow the service.
                if (isCurrentFile(uri))
                {
    			    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
    			    
    			    // Check if the SeekBar is still valid before setting its value
    			    SeekBar seekBar = getSeekBar();
    			    if (seekBar != null)
                	{
    			    	seekBar.setProgress(seekPosition);
		            	setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
    			    }
    			    
    			    if (cacheService != null)
	                {
	                	cacheService.setPosition(uri, seekPosition);
	                }
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
            {
            	// The local trackIndex shadows the field. The screen switches only when the new
            	// index differs and the service holds this playlist.
            	int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                if (trackIndex != Podcast_1604924479_855705db24_Episode.this.trackIndex
                        && isPlaylistPlaying())
                {
                	showTrack(trackIndex);
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) 
            {
        		// ERROR is shown only while the audio service is bound.
        		if (audioService != null)
        		{
	                setStatusText(CacheStatus.ERROR);
        		}
            }
        }
    }
    
    /**
     * Tracks downloads of the shown item: progress, cancellation and errors. Broadcasts about
     * other uris are ignored.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
        	String action = intent.getAction();
        	if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) 
            {
        		String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl()))
        		{
        			long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
		    		long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
    				// With a known total, the label shows "x of y" and the bar follows. Example:
    				// 5,000,000 of 20,000,000 bytes sets max 20,000,000 and progress 5,000,000,
    				// visible; the bar hides once progress reaches total. With an unknown total of
    				// 0, only the byte count is shown.
    				if (totalBytes > 0)
    				{
    	  				setStatusMessage(FormatUtils.formatByteRange(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
    	  				
    	  				int progress = FormatUtils.toIntExact(progressBytes);
    	  				int total = FormatUtils.toIntExact(totalBytes);
    	  				
    	    			if (downloadProgress == null)
    	    			{
    	    				downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
    	    			}
    	    			if (downloadProgress != null)
    	    			{
    	                	downloadProgress.setMax(total);
        					downloadProgress.setProgress(progress);
        					downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
    	    			}
    				}
    				else
    				{
    	  				setStatusMessage(FormatUtils.formatByteSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
    				}
    				
    				// Progress means the item is downloading, so the cancel entry can now appear.
    				updateCacheMenuItems();
        		}
            } 
        	else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) 
            {
        		String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl()))
        		{
        			setStatusText(CacheStatus.CANCELLED);
    				hideDownloadProgress();
    				updateCacheMenuItems();
        		}
            } 
        	else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action))
        	{
        		String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl()))
        		{
    				String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
    				// An error message from the downloader is shown inside the error_message
    				// string; without one the generic ERROR label is used.
    				if (message != null && message.length() > 0)
    				{
    					setStatusMessage(context.getString(R.string.error_message, message));
    				}
    				else
    				{
    					setStatusText(CacheStatus.ERROR);
    				}
    				hideDownloadProgress();
    				updateCacheMenuItems();
        		}
        	}
        }
    }
    
    /**
     * Follows the cache service: index loads, download start and finish, deletes, cancels, errors
     * and status changes. Each updates the label and menu entries for the shown item.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
        	String action = intent.getAction();
        	if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
        	{
        		String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Reacts to loads of either the shared index file or this podcast's file, the two
                // names cacheConnection works with.
                if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604924479_855705db24_cache.dat")))
                {
                	updateCacheMenuItems();
                }
        	}
        	else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action))
        	{
        		String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl()))
        		{
    				updateCacheMenuItems();
        		}
        	}
        	else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        	{
	            // DOWNLOADED and ALREADY_IN_CACHE are treated alike: the file is available, so the
	            // bar hides and the menus switch to delete.
	            String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl()))
        		{
        			hideDownloadProgress();
    				updateCacheMenuItems();
        			setStatusText(CacheStatus.DOWNLOADED);

        	        // Update the status in the cache index
                	if (cacheService != null && playlist != null)
                	{
                		// A position of -1 means no audio service on this track, so only the status
                		// is recorded.
                		int position = isPlayingCurrentTrack() ? audioService.getPosition() : -1;
                		if (position != -1)
                		{
                			cacheService.setPositionAndStatus(fromUri, position, CacheStatus.DOWNLOADED);
                		}
                		else
                		{
                			cacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
                		}
                	}
        		}
        	}
        	else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
        	{
	            String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl()))
        		{
        			// Shows the deleted message, then 4.5 seconds later puts back the status from
        			// the player or cache and refreshes the menus. A toast confirms the delete.
        			setStatusMessage(context.getString(R.string.status_deleted));
        			if (handler != null) 
        			{
        			    handler.postDelayed(new Runnable() 
        			    {
        			      @Override
        			      public void run() 
        			      {
        			    	  // After the delay, playing or paused state wins over the cache
        			    	  // status; with no audio service, the cache status alone is shown.
        			    	  if (audioService != null)
        			    	  {
        			    		  if (audioService.isPlaying())
        			    		  {
                  			        setStatusText(CacheStatus.PLAYING);
        			    		  }
        			    		  else if (audioService.isPaused())
        			    		  {
                  			        setStatusText(CacheStatus.PAUSED);
        			    		  }
        			    		  else if (cacheService != null)
        			    		  {
        			    			  setStatusText(cacheService.getStatus(getCurrentUrl()));
        			    		  }
	            			}
	            			else if (cacheService != null)
				    		{
				    			setStatusText(cacheService.getStatus(getCurrentUrl()));
				    		}
	            			updateCacheMenuItems();
        			      }
        			    }, 4500);
        			}
        			
        			Toast.makeText(Podcast_1604924479_855705db24_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
        		}
        	}
        	else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) 
            {
        		String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl()))
        		{
        			setStatusText(CacheStatus.CANCELLED);
    				updateCacheMenuItems();
        		}
            } 
        	else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
        	{
        		String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl()))
        		{
    				String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
    				if (message != null && message.length() > 0)
    				{
    					setStatusMessage(context.getString(R.string.error_message, message));
    				}
    				else
    				{
    					setStatusText(CacheStatus.ERROR);
    				}
    				updateCacheMenuItems();
        		}
        	}
           	else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
           	{
        		String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
        		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl()))
        		{
        			// The STATUS extra must be a CacheStatus constant name, since Enum.valueOf
        			// throws otherwise; a missing extra is skipped.
        			String statusText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
        			if (statusText != null)
                	{
        				CacheStatus status = CacheStatus.valueOf(statusText);
        				setStatusText(status);
                        updateCacheMenuItems();
                	}
        		}
           	}
        }
    }

    /**
     * Loads the playlist if needed and shows the saved track, or else the intent's TRACK_INDEX. It
     * reloads playMode, binds both services, registers the receivers and prepares the seek bar.
     * Runs on every return to the foreground, paired with onStop.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        
        if (playlist == null)
        {
        	playlist = Podcast_1604924479_855705db24_PlaylistManager.getCurrentPlaylist();
        }
        
        if (playlist != null)
    	{
        	int index = -1;
        	// A restored or earlier trackIndex wins over the intent's index, so returning to this
        	// screen keeps the episode that was shown.
        	if (this.trackIndex != -1)
        	{
        		index = trackIndex;
                showTrack(index);
        	}
        	else
        	{
				Intent trackIntent = this.getIntent();
				if (trackIntent != null)
				{
		        	index = trackIntent.getIntExtra("TRACK_INDEX", -1);
		        	if (index != -1)
		        	{
		        		showTrack(index);
		        	}
				}
        	}
    	}

 		playMode = PodcastPreferences.getPlayerType(this);
 		
        // Both flags are checked so an onStart while a bind is still pending does not bind twice.
        // The audio service is only bound here; startAudioService later also starts it so it
        // outlives the binding.
        if (!audioBound && !audioBindRequested)
        {
       		audioBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class)
            	.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2); 
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
        
        if (!cacheBound && !cacheBindRequested)
        {
        	// The cache service is started as well as bound, so it keeps running after onStop
        	// unbinds; BIND_IMPORTANT raises its priority while bound.
        	cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
        else 
        {
        	// An already bound cache service gets the same index-file switch that cacheConnection
        	// applies on connect.
        	if (cacheBound && cacheService != null)
        	{
		        cacheService.mergeAndDelete("audio_cache.dat");
		        cacheService.setCurrentFile("Podcast_1604924479_855705db24_cache.dat");
        	}
        }
        
        // Each receiver is created and registered only while its field is null; onStop unregisters
        // it and clears the field.
        if (audioReceiver == null)
        {
	        IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
	        intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
	        intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	
	        audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
			{
				localBroadcastManager.registerReceiver(audioReceiver, intentFilter);
			}
        }
        
        if (fileDownloaderReceiver == null)
        {
	        IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
	        intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	
	        fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null)
			{
				localBroadcastManager.registerReceiver(fileDownloaderReceiver, intentFilter);
			}
        }
		
		if (cacheReceiver == null)
		{
	        IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
	        intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
	        intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
	        intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
	        intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
	        intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
	        intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
	        intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	
	        cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null)
			{
				localBroadcastManager.registerReceiver(cacheReceiver, intentFilter);
			}
		}
	    
        // Finds the seek bar again; it does more only when the audio service is already bound.
        setupSeekBar();
    }

    @Override
    public void onStop()
    {
    	super.onStop();
        
        // The cache service is released before the unbinding below clears the reference.
        AudioCacheService.release(this, cacheService);        
        
        // A bind still pending counts as well, so the connection is unbound before the flags and
        // reference are cleared.
        if (audioBound || audioBindRequested)
        {
			unbindService(audioConnection);
	        audioBound = false;
	        audioBindRequested = false;
	        audioService = null;
		}
        
        // The cache connection is unbound only once connected, and its flags are reset there.
        if (cacheBound)
        {
			unbindService(cacheConnection);
	        cacheBound = false;
	        cacheBindRequested = false;
	        cacheService = null;
		}
        
		// Unregistered and nulled so the next onStart registers fresh receivers and no broadcast
		// reaches a stopped screen.
		if (audioReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

        if (fileDownloaderReceiver != null)
        {
			localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
        	fileDownloaderReceiver = null;
		}
		
		if (cacheReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
	    // Cleared so the next helper call finds these views again instead of using the old
	    // references.
	    statusText = null;
	    seekBar = null;
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    }
    
    /**
     * Replaces the stored intent so later reads of TRACK_INDEX see the new one. It adopts the
     * manager's current playlist when there is one and shows the requested track directly, since
     * onStart prefers trackIndex once it is set.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
    	if (intent != null)
    	{
    		setIntent(intent);

        	Playlist currentPlaylist = Podcast_1604924479_855705db24_PlaylistManager.getCurrentPlaylist();
        	if (currentPlaylist != null)
        	{
        		playlist = currentPlaylist;
        	}

        	int index = intent.getIntExtra("TRACK_INDEX", -1);
        	if (index != -1)
        	{
            	showTrack(index);
        	}
    	}
    }
}
