/*
 * Shows one podcast episode from a shared playlist and drives its playback, download and cache
 * state through two bound services. onStart binds an audio service and a cache service and
 * registers three local broadcast receivers; onStop releases, unbinds and unregisters them, so the
 * service fields are null while the screen is stopped and most uses test them first. showTrack
 * sets trackIndex and redraws the episode. The menus, the seek bar and the status line are then
 * kept in step by receiver callbacks, a one-second progress runnable and a blink timer for the
 * paused state. Play, pause, stop, download and delete either call a bound service directly or,
 * when it is unbound, start that service with an action intent.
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
 * Episode screen that reports itself as a home activity; its title, type and ad settings come from
 * resources and the shared ad helper, and its layout holds the controls stub, seek bar and text
 * views looked up below by id.
 */
public class Podcast_1604905490_98cb90a0b8_Episode extends MivorioActivity
{
    /**
     * Static, so this one switch governs the download, cancel and delete entries for every
     * instance; onPrepareOptionsMenu and onCreateContextMenu read it before offering them.
     */
    private static boolean offlineEnabled = true;

    /**
     * Shared by all instances; isAdEnabled asks it with this activity and the key "none".
     */
    private static MivorioActivity.AdHelper licenseChecker = new MivorioActivity.AdHelper();

    /**
     * Index of the podcast list activity among the configured activity classes. onCreate looks it
     * up once while it is still -1, and showTrack passes it to ActivityUtils.getActivityTitle.
     */
    int settingsId = -1;
    /**
     * Position of the shown episode in playlist, with -1 meaning none. onCreate sets it from saved
     * state; otherwise only showTrack changes it, and only to an index for which the playlist
     * returns an item. It is saved under "Track" on recreation.
     */
    private int trackIndex = -1;

    /**
     * When false, onCreateOptionsMenu removes the share item instead of pinning it to the action
     * bar.
     */
    private boolean shareEnabled = true;
    
    // Activity members
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Runs the delayed status refresh after a cached file is deleted; created during construction,
     * it posts to the thread that builds the activity.
     */
    private final Handler handler = new Handler();

    /**
     * Set by applyColors only when a real primary colour arrives; used as the background of the
     * controls and header bars.
     */
    private int backgroundColor;
    /**
     * Tint for the play and pause icons and colour for the text views. applyColorTheme replaces it
     * with the given colour, or with the toolbar theme's text colour, and keeps this initial value
     * if the theme attribute is missing.
     */
    private int textColor = 0xDFFFFFFF;
    
    // Menu items
    private MenuItem goToTrackItem;
    /**
     * Kept from onCreateOptionsMenu so visibility can change later without a menu rebuild; these
     * stay null until the options menu is first created, which is why every use checks for null.
     */
    private MenuItem downloadItem;
    private MenuItem deleteItem;
    private MenuItem cancelDownloadItem;
    
    
    // Views
    private ProgressBar downloadProgress;
    /**
     * Looked up lazily by setStatusMessage and setStatusText and cleared in onStop, so the next
     * call finds the view again.
     */
    private TextView statusText;
    /**
     * Cleared in onStop; getSeekBar and resetSeekBar find it again lazily, while updateSeekBar
     * always looks it up afresh.
     */
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Area around the play and pause buttons; updateControls makes a click on it pause while
     * playing and play otherwise.
     */
    private View buttonsView;

    // Services
    private LocalBroadcastManager localBroadcastManager;  
    /**
     * Set before bindService so onStart does not bind twice while a connection is still pending;
     * onStop unbinds when either this flag or audioBound is set, then clears both.
     */
    private boolean audioBindRequested;
    /**
     * True only after onServiceConnected gets a live service out of the binder's weak reference.
     */
    private boolean audioBound;
    /**
     * Null while unbound or after a disconnect, so callers test it before use.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
        
    /**
     * Same pending-bind guard as audioBindRequested for the cache service, but onStop only unbinds
     * and clears it once cacheBound is true.
     */
    private boolean cacheBindRequested;
    private boolean cacheBound;
    /**
     * Cache service that holds a status and a saved resume position per URI; set from the binder's
     * weak reference and nulled on unbind or disconnect.
     */
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheReceiver;
    /**
     * Receives download progress, cancel and error broadcasts; created and registered in onStart,
     * unregistered and cleared in onStop.
     */
    private FileDownloaderReceiver fileDownloaderReceiver;
    
    /**
     * Playlist taken from the playlist manager; the audio service connection may swap in the
     * service's own instance when both describe the same playlist, so the current index then
     * follows playback.
     */
    private Playlist playlist;
    
    // Event handlers
    private Podcast_1604905490_98cb90a0b8_Episode.PlayClickListener playClickListener = new Podcast_1604905490_98cb90a0b8_Episode.PlayClickListener();
    /**
     * Created once and reused, so updateControls can hand the same listener instances to the
     * buttons area.
     */
    private Podcast_1604905490_98cb90a0b8_Episode.PauseClickListener pauseClickListener = new Podcast_1604905490_98cb90a0b8_Episode.PauseClickListener();

    /**
     * Flipped by the blink runnable on each tick; the value before the flip decides whether the
     * time text is shown or hidden.
     */
    private boolean blinkVisible;
    
    @Override
    protected final boolean isHomeActivity()
    {
    	return true;
    }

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
    	return getString(R.string.Podcast_1604905490_98cb90a0b8_activity_title);
    }
    
    @Override
    protected final boolean isAdEnabled()
    {
    	return licenseChecker.isEnabled(this, "none");
    }
    
    @Override
    protected final void setContentLayout()
    {
    	// Supplies the layout that holds every view this class finds by id: the controls stub,
    	// seek bar, time and status texts, and the ad area.
    	setContentView(R.layout.audio_episode_main);
    }

	@Override
	public final void loadAds()
	{
		// Loads the base ads first, then a banner into the content ad area, the same area onCreate
		// also fills.
		super.loadAds();

    	AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	protected final void applyColors(int primaryColor, int textColor)
	{
		// -1 means no primary colour was given, so the backgrounds stay as they are while text
		// colours are still applied.
		if (primaryColor != -1)
		{
			this.backgroundColor = primaryColor;

			LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);

			if (controls != null)
				controls.setBackgroundColor(this.backgroundColor);

			LinearLayout episodeHeaders = (LinearLayout)findViewById(R.id.episode_header);

			if (episodeHeaders != null)
				episodeHeaders.setBackgroundColor(this.backgroundColor);
		}

		// The text colour is passed through as the theme argument; -1 makes applyColorTheme read
		// the toolbar theme's text colour instead.
		applyColorTheme(textColor);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.podcast_episode_options_menu, menu);
	    
	    // Cached so onPrepareOptionsMenu, updateGotoItem and updateCacheMenuItems can toggle these
	    // items later.
	    this.goToTrackItem = menu.findItem(R.id.goto_current_track);
	    this.downloadItem = menu.findItem(R.id.download);
	    this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
	    this.deleteItem = menu.findItem(R.id.delete);
	    
	    if (this.shareEnabled)
	    {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null)
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
	    }
	    else
	    {
	        menu.removeItem(R.id.share);
	    }
	    
	    return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Go-to is shown only when this playlist is the one loaded in the audio service and its
		// current index is a real track other than the shown one; for example, showing track 2
		// while the service is on track 4 shows it, while track 4 or index -1 hide it.
		if (this.goToTrackItem != null)
		{
			if (this.playlist != null && this.audioService != null)
			{
				boolean playing = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				if (playing)
				{
                    int index = this.playlist.getCurrentIndex();
					this.goToTrackItem.setVisible(index != -1 && index != this.trackIndex);
				}
				else
					this.goToTrackItem.setVisible(false);
			}
			else
				this.goToTrackItem.setVisible(false);
		}

		// Download, cancel and delete need offline mode, a bound cache service and a playlist;
		// without any one of these all three are hidden.
		if (offlineEnabled && this.audioCacheService != null && this.playlist != null)
		{
			String uri = getCurrentUri();

			AudioItem currentItem = this.playlist.getItem(this.trackIndex);
			// canDownload here means a remote episode the cache does not hold yet; the download
			// item further needs a status that allows a new download, and cancel needs a queued or
			// downloading status.
			boolean canDownload = currentItem != null && currentItem.isRemote() && !this.audioCacheService.isCached(uri);

			if (this.downloadItem != null)
				this.downloadItem.setVisible(canDownload && canDownload(uri));

			if (this.cancelDownloadItem != null)
				this.cancelDownloadItem.setVisible(canDownload && isQueuedOrDownloading(uri));

			// Delete depends only on the item being downloadable and cached, independent of
			// canDownload.
			if (this.deleteItem != null)
				this.deleteItem.setVisible(currentItem != null && currentItem.isDownloadable() && this.audioCacheService.isCached(getCurrentUri()));
		}
		else
		{
			if (this.downloadItem != null)
				this.downloadItem.setVisible(false);

			if (this.cancelDownloadItem != null)
				this.cancelDownloadItem.setVisible(false);

			if (this.deleteItem != null)
				this.deleteItem.setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId()) 
	    {
	    	case R.id.goto_current_track:
                // message stays null only on the path that returns early after showTrack; both
                // toast paths set it to the no-playlist or no-current-track string.
                String message = null;

				if (this.playlist == null)
					message = getString(R.string.error_no_playlist);
				else
				{
					int index = this.playlist.getCurrentIndex();

					if (index != -1)
					{
						// Moves the screen to the episode the playlist marks as current; playback
						// itself is untouched.
						showTrack(index);
						return true;
					}
					else
						message = getString(R.string.no_current_track);
				}

				Toast.makeText(this, message, Toast.LENGTH_LONG).show();

				return true;

	    	case R.id.preferences:
				Intent preferencesIntent = new Intent(this, PodcastPreferences.class);
				startActivity(preferencesIntent);
				return true;
	    	case R.id.share:
	    		// With no playlist the shared text is built from the activity title; otherwise the
	    		// steps below replace title.
	    		String url = "";
	    		String title = getTitle().toString();

	    		if (this.playlist != null)
	    		{
	    			AudioItem currentItem = this.playlist.getItem(this.trackIndex);

		            if (currentItem != null)
		            {
		            	String suffix = "";
		            	String longTitle = currentItem.title;
		            	String artist = currentItem.artist;
		            	String album = currentItem.album;
		            	String dateAdded = currentItem.date;

		            	boolean hasArtist = artist != null && artist.length() > 0;
		            	boolean hasAlbum = album != null && album.length() > 0;
		            	boolean hasDateAdded = dateAdded != null && dateAdded.length() > 0;

		            	// The suffix joins whichever of artist, album and a parsed date exist,
		            	// comma separated inside parentheses. For example, artist X and album Y
		            	// with no date give " (X, Y)", and album Y alone gives " (Y)". A date
		            	// DateParser cannot parse is dropped, so artist X with only such a date
		            	// gives " (X)".
		            	if (hasArtist || hasAlbum || hasDateAdded)
		            	{
		            		suffix += " (";

							if (hasArtist)
							{
								suffix += artist;

				            	if (hasAlbum)
				            		suffix += ", " + album;

	            				if (hasDateAdded)
	            				{
		            				// Formatted as an abbreviated date without the time, in the
		            				// device locale.
		            				Date dateUpdated = DateParser.parse(dateAdded);
		            				if (dateUpdated != null)
		            					suffix += ", " + DateUtils.formatDateTime(this, dateUpdated.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
	            				}
							}
							else
							{
								if (hasAlbum)
								{
									suffix += album;

					            	if (hasDateAdded)
					            	{
			            				Date dateUpdated = DateParser.parse(dateAdded);
			            				if (dateUpdated != null)
			            					suffix += ", " + DateUtils.formatDateTime(this, dateUpdated.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					            	}
								}
								else if (hasDateAdded)
		            				{
			            				Date dateUpdated = DateParser.parse(dateAdded);
			            				if (dateUpdated != null)
			            					suffix += DateUtils.formatDateTime(this, dateUpdated.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
		            				}
							}

	            			suffix += ")";
		            	}

		            	title = longTitle + suffix;
		                url = title + ' ' + currentItem.uri;
		            }

		            title = url;
	    		}
	    		
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				// The text is the listening_to string formatted with title; ACTION_SEND with
				// text/plain lets the user pick any app that accepts plain text.
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
				
				startActivity(shareIntent);
	
	    		return true;

	    	case R.id.rewind:
	    		// Acts only while the audio service holds this playlist. It seeks the service's
	    		// current track, which need not be the shown one, and stores 0 as that track's
	    		// saved position.
	    		if (isPlaylistActive())
	    		{
	    			this.audioService.seekTo(0);
	    			
					if (this.audioCacheService != null && this.playlist != null)
					{
						AudioItem currentItem = this.playlist.getCurrentItem();
						
						if (currentItem != null)
							this.audioCacheService.setPosition(currentItem.uri, 0);
					}
					
		            // The bar is reset only when the shown track is the one playing, so a
		            // different shown episode keeps its own position.
		            if (getSeekBar() != null && isPlayingCurrentTrack())
		            {
		            	this.seekBar.setProgress(0);
		            	setCurrentTimeText("0:00");
		            }
	    		}
	    		
	    		return true;
	    		
	    	case R.id.stop:
				// Stop goes to the service as an intent rather than a method call, and only while
				// the service holds this playlist.
				if (isPlaylistActive())
				{
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
	                startService(intent);
                }

	    		return true;
	    		
	    	case R.id.download:
				// Uses the bound cache service when there is one; otherwise it starts the service
				// with a DOWNLOAD intent carrying the URI and AUTOPLAY false, so the request still
				// reaches the service while unbound.
				if (this.audioCacheService != null)
					this.audioCacheService.download(getCurrentUri(), false);
				else
				{
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
	                startService(intent);
				}
	    		
	    		return true;

	    	case R.id.cancel_download:
				// Cancel has no intent fallback, so it does nothing while the cache service is
				// unbound.
				if (this.audioCacheService != null)
					this.audioCacheService.cancelDownload(getCurrentUri());
	    		
	    		return true;

	    	case R.id.delete:
				// Delete follows the same pattern as download: a direct call when bound, else a
				// DELETE intent with the URI.
				if (this.audioCacheService != null)
					this.audioCacheService.delete(getCurrentUri());
				else
				{
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
	                startService(intent);
				}
	    		
	    		return true;
	    	default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Read back in onCreate under the same "Track" key; -1 is saved when no episode is shown.
		outState.putInt("Track", this.trackIndex);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
	    super.onCreateContextMenu(menu, v, menuInfo);
	    
	    // Returns before setting a title or adding any item when no menu is supplied.
	    if (menu == null)
	    	return;
	    	
	    menu.setHeaderTitle(R.string.audio_context_menu_title);

	    // Without a bound cache service or a playlist, only the header title is set and no item is
	    // added.
	    if (this.audioCacheService != null && this.playlist != null)
		{
			AudioItem currentItem = this.playlist.getItem(this.trackIndex);
		    
		    // A remote episode not yet cached gets download, cancel, stream, pause and stop
		    // entries depending on its cache status and on whether it is the track now playing;
		    // any other episode gets play, pause and stop.
		    if (currentItem != null && currentItem.isRemote() && !this.audioCacheService.isCached(getCurrentUri()))
		    {
		    	if (offlineEnabled && canDownload(getCurrentUri()))
		    	{
					// Ids 11 to 19 are the keys onContextItemSelected switches on, so both methods
					// must keep the same numbers for the same actions.
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}
			
				if (isQueuedOrDownloading(getCurrentUri()))
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				
				if (canStream(getCurrentUri()))
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					
				// isPlayingCurrentTrack is true only with a non-null audio service, so the
				// isPlaying and isPaused calls here run on a bound service.
				if (isPlayingCurrentTrack() && this.audioService.isPlaying())
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					
				if (isPlayingCurrentTrack() && (this.audioService.isPlaying() || this.audioService.isPaused()))
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
		    }
		    else
		    {
		    	if (this.audioService == null)
		    	{
					if (!isPlayingCurrentTrack() || !this.audioService.isPlaying())
				    	addMenuItem(menu, 15, R.string.audio_context_menu_play);
		    	}
		    	else
		    	{
		    		if (!isPlayingCurrentTrack() || !this.audioService.isPlaying())
				    	addMenuItem(menu, 15, R.string.audio_context_menu_play);
					
					if (isPlayingCurrentTrack() && this.audioService.isPlaying())
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						
					if (isPlayingCurrentTrack() && (this.audioService.isPlaying() || this.audioService.isPaused()))
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
		    	}
        	}

		    // Rewind appears once the bar shows any progress, whatever the cache status.
		    if (this.seekBar != null && this.seekBar.getProgress() > 0)
		    	addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
	    	
	    	if (this.audioCacheService.isCached(getCurrentUri()))
	    		addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		}
	}

    private static void addMenuItem(ContextMenu menu, int id, int stringId)
    {
    	// Skips an id that is already present, so a second call for the same id leaves one entry.
    	if (menu.findItem(id) == null)
    		menu.add(0, id, 0, stringId);
    }
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) {
	        case 11:
	        	// Download-and-play: the PendingIntent built by the list activity class for this
	        	// playlist and track is handed to the cache service, or carried in the DOWNLOAD
	        	// intent with AUTOPLAY true when the service is unbound.
	        	if (this.playlist != null)
	        	{
		        	AudioItem currentItem = this.playlist.getItem(this.trackIndex);
	        		
	        		if (currentItem != null)
	        		{
		            	// A fresh request code keeps this PendingIntent apart from earlier ones
		            	// built from an equal intent, which Android would otherwise treat as the
		            	// same one.
		            	int playbackRequestCode = RequestCodes.next();
		            	
						PendingIntent autoPlayIntent = Podcast_1604905490_98cb90a0b8.createPlayPendingIntent(this, this.playlist, this.trackIndex, currentItem.title, playbackRequestCode);

						if (this.audioCacheService != null)
							this.audioCacheService.download(getCurrentUri(), false, true, autoPlayIntent);
						else
						{
	                        Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
		    				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoPlayIntent);
	 		                startService(intent);
						}

						getString(R.string.Podcast_1604905490_98cb90a0b8_activity_title);
	        		}
	        	}
	        	
	            return true;
	        case 12:
				if (this.audioCacheService != null)
					this.audioCacheService.download(getCurrentUri(), false);
				else
				{
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
	                startService(intent);
				}
	        	
	            return true;
	        case 13:
	        	if (this.audioCacheService != null)
	        		this.audioCacheService.cancelDownload(getCurrentUri());
	        	
	            return true;

			case 14:
				// Stream always uses STREAM, ignoring the player type read from preferences.
				playTrack(PlayerType.STREAM);
				getString(R.string.Podcast_1604905490_98cb90a0b8_activity_title);
				return true;
	        case 15:
	        	// Play uses the player type loaded from preferences in onStart.
	        	playTrack(this.playerType);
	        	getString(R.string.Podcast_1604905490_98cb90a0b8_activity_title);
	            return true;
	        case 16:
	        	// Pause is sent only when the shown track is the one the service is on.
	        	if (isPlayingCurrentTrack())
	        		pausePlayback();
	        		
	            return true;
	        case 17:
				if (isPlaylistActive())
				{
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
	                startService(intent);
                }
	            return true;
	        case 18:
	    		// Same steps as the options-menu rewind.
	    		if (isPlaylistActive())
	    		{
	    			this.audioService.seekTo(0);
	    			
					if (this.audioCacheService != null && this.playlist != null)
					{
						AudioItem currentItem = this.playlist.getCurrentItem();
						
						if (currentItem != null)
							this.audioCacheService.setPosition(currentItem.uri, 0);
					}
					
		            if (getSeekBar() != null && isPlayingCurrentTrack())
		            {
		            	this.seekBar.setProgress(0);
		            	setCurrentTimeText("0:00");
		            }
	    		}
	    		
	            return true;
	        case 19:
	            if (this.audioCacheService != null)
	            	this.audioCacheService.delete(getCurrentUri());
	            else
	            {
	                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
	                startService(intent);
	            }
	            return true;
	        default:
	            return super.onContextItemSelected(item);
	    }
	}
	
	/**
	 * Streaming is offered only when the URI is not already streaming, downloading, downloaded,
	 * playing or paused; for example QUEUED or NONE allow it. Without a cache service nothing is
	 * offered.
	 */
	private boolean canStream(String uri)
	{
		if (this.audioCacheService == null)
			return false;
			
		CacheStatus status = this.audioCacheService.getStatus(uri);
		
		return status != CacheStatus.STREAMING
			&& status != CacheStatus.DOWNLOADING
			&& status != CacheStatus.DOWNLOADED
			&& status != CacheStatus.PLAYING
			&& status != CacheStatus.PAUSED;
	}

	/**
	 * Blocks a new download while the URI is queued, downloading, downloaded or playing; unlike
	 * canStream, a PAUSED or STREAMING URI still passes.
	 */
	private boolean canDownload(String uri)
	{
		if (this.audioCacheService == null)
			return false;
			
		CacheStatus status = this.audioCacheService.getStatus(uri);
		
		return status != CacheStatus.QUEUED
			&& status != CacheStatus.DOWNLOADING
			&& status != CacheStatus.DOWNLOADED
			&& status != CacheStatus.PLAYING;
	}

	/**
	 * Used for the cancel entries in onPrepareOptionsMenu and the context menu;
	 * updateCacheMenuItems calls isDownloading instead.
	 */
	private boolean isQueuedOrDownloading(String uri)
	{
		if (this.audioCacheService == null)
			return false;
			
		CacheStatus status = this.audioCacheService.getStatus(uri);
		
		return status == CacheStatus.QUEUED
			|| status == CacheStatus.DOWNLOADING;
	}
		
	private boolean isDownloading(String uri)
	{
		if (this.audioCacheService == null)
			return false;
			
		CacheStatus status = this.audioCacheService.getStatus(uri);
		
		return status == CacheStatus.DOWNLOADING;
	}
		
	/**
	 * Plays the shown episode with the player type from preferences.
	 */
	final class PlayClickListener implements View.OnClickListener
	{
		@Override
		public final void onClick(View v)
		{
			playTrack(Podcast_1604905490_98cb90a0b8_Episode.this.playerType);
			getString(R.string.Podcast_1604905490_98cb90a0b8_activity_title);
		}
	}
	
	final class PauseClickListener implements View.OnClickListener
	{
		@Override
		public final void onClick(View v)
		{
			pausePlayback();
		}
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		
		this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
		
		setActivityTitle(R.string.Podcast_1604905490_98cb90a0b8_activity_title);
        
        // Fills the controls placeholder with the episode controls layout; NO_ID leaves the
        // inflated root with the id from its own layout. If inflation yields nothing, the stub is
        // hidden.
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null)
        {
        	controlsStub.setLayoutResource(R.layout.episode_controls);
        	controlsStub.setInflatedId(ViewStub.NO_ID);
        	View controlsView = controlsStub.inflate();
        	if (controlsView == null)
        		controlsStub.setVisibility(View.GONE);
        }
        
        // Each button is looked up only if not yet set, and each one found also gets a context
        // menu, so a long press offers the same actions.
        if (this.playButton == null)
        	this.playButton = (ImageButton)findViewById(R.id.play);
        
		if (this.playButton != null)
		{
			this.playButton.setOnClickListener(this.playClickListener);
			registerForContextMenu(this.playButton);
		}
		
        if (this.pauseButton == null)
        	this.pauseButton = (ImageButton)findViewById(R.id.pause);
        
		if (this.pauseButton != null)
		{
			this.pauseButton.setOnClickListener(this.pauseClickListener);
			registerForContextMenu(this.pauseButton);
		}
		
        if (this.buttonsView == null)
        	this.buttonsView = findViewById(R.id.buttons);
        
		if (this.buttonsView != null)
		{
			registerForContextMenu(this.buttonsView);
		}
		
		// Looked up once; the stored index feeds the title lookup in showTrack.
		if (this.settingsId == -1)
			this.settingsId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604905490_98cb90a0b8");

		// Restores the shown index; the track is drawn here only if a playlist is already set,
		// otherwise onStart draws it after loading the playlist.
		if (savedInstanceState != null)
		{
			this.trackIndex = savedInstanceState.getInt("Track");

            if (this.playlist != null && this.trackIndex != -1)
                showTrack(this.trackIndex);
				
		}

		// Reads TRACK_INDEX from the launching intent only when a playlist exists and no index was
		// restored, and reloads the playlist from the manager before showing it.
		if (this.playlist != null && this.trackIndex == -1)
		{
			Intent episodeIntent = getIntent();
			if (episodeIntent != null)
			{
				int trackIndex = episodeIntent.getIntExtra("TRACK_INDEX", -1);
				this.playlist = Podcast_1604905490_98cb90a0b8_PlaylistManager.getCurrentPlaylist();
                showTrack(trackIndex);
			}
		}

    	AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// -1 takes the text colour from the toolbar theme.
		applyColorTheme(-1);
	}
	
	@Override
	public void onDestroy()
	{
		// Stops the blink timer so its runnable no longer toggles the time text once the activity
		// is destroyed.
		if (this.blinker != null)
		{
			this.blinker.stop();
		}

		super.onDestroy();
	}
	
	@Override
	public void onNewIntent(Intent intent)
	{
		// A reused instance keeps the new intent so later getIntent calls see it, takes the
		// manager's current playlist if there is one, and shows the requested track; an intent
		// without TRACK_INDEX leaves the shown track unchanged.
		if (intent != null)
		{
			setIntent(intent);

			Playlist playlist = Podcast_1604905490_98cb90a0b8_PlaylistManager.getCurrentPlaylist();
			
			if (playlist != null)
				this.playlist = playlist;
			
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			
			if (trackIndex != -1)
				showTrack(trackIndex);
		}
	}

    @Override
    public void onStart()
    {
		super.onStart();
		
        // The playlist comes from the manager only if none is held, so one adopted from the audio
        // service survives a stop and start.
        if (this.playlist == null)
        	this.playlist = Podcast_1604905490_98cb90a0b8_PlaylistManager.getCurrentPlaylist();
			
        if (this.playlist != null)
        {
			int trackIndex;
        	
			// A known index takes priority; the intent's TRACK_INDEX is read only while trackIndex
			// is still -1.
			if (this.trackIndex != -1)
			{
				trackIndex = this.trackIndex;
                showTrack(trackIndex);
            }
        	else
        	{
        		Intent intent = this.getIntent();

        		if (intent != null)
        		{
				 	trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
		
					if (trackIndex != -1)
						showTrack(trackIndex);
			 	}
        	}
        }

		// Read again on every start, so a change made in the preferences screen applies on return.
		this.playerType = PodcastPreferences.getPlayerType(this);
		
        // The audio service is only bound here; startAudioService starts it when a track is
        // played. PLAYER_TYPE 2 is the same value the state receiver and playTrack use.
        if (!this.audioBound && !this.audioBindRequested)
        {
        	this.audioBindRequested = true;
        	
        	Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
	    	intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			
        	bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
        
        if (!this.cacheBound && !this.cacheBindRequested)
        {
        	this.cacheBindRequested = true;

            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
	    	// Started as well as bound, so the cache service can keep running after this activity
	    	// unbinds; BIND_IMPORTANT raises its priority while bound.
	    	startService(intent);
	    	
        	bindService(intent, this.cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else if (this.cacheBound && this.audioCacheService != null)
        {
			// When already bound, the connection callback does not run again, so the cache file
			// switch it performs is repeated here.
			this.audioCacheService.mergeAndDelete("audio_cache.dat");
			this.audioCacheService.setCurrentFile("Podcast_1604905490_98cb90a0b8_cache.dat");
        }
        
        // Each receiver is created and registered only if onStop cleared it, so a start without a
        // stop does not register twice. All three use the local broadcast manager, so only
        // broadcasts sent inside this app arrive.
        if (this.audioReceiver == null)
        {
			IntentFilter stateFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			stateFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			stateFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			stateFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			stateFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			stateFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioReceiver = new AudioServiceReceiver();
			if (this.audioReceiver != null)
				this.localBroadcastManager.registerReceiver(this.audioReceiver, stateFilter);
        }
        
        if (this.fileDownloaderReceiver == null)
        {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			this.fileDownloaderReceiver = new FileDownloaderReceiver();
			if (this.fileDownloaderReceiver != null)
				this.localBroadcastManager.registerReceiver(this.fileDownloaderReceiver, filter);
        }
        
        if (this.audioCacheReceiver == null)
        {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
		
			this.audioCacheReceiver = new AudioCacheServiceReceiver();
			if (this.audioCacheReceiver != null)
				this.localBroadcastManager.registerReceiver(this.audioCacheReceiver, filter);
        }
        
        // Draws the bar from whatever state is known now; the audio connection callback calls
        // updateSeekBar again once the service is connected.
        updateSeekBar();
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
    public void onStop()
    {
 		super.onStop();
 		
		// Handed to AudioCacheService.release before the connections are dropped below.
		AudioCacheService.release(this, this.audioCacheService);

  		// Unbinds even when the bind was only requested, since bindService was already called;
  		// resetting both flags lets the next onStart bind again.
  		if (this.audioBound || this.audioBindRequested)
        {
			unbindService(this.audioConnection);
			
	        this.audioBound = false;
	        this.audioBindRequested = false;
	        this.audioService = null;
		}

        // Only a connected cache service is unbound here.
        if (this.cacheBound)
        {
			unbindService(this.cacheConnection);
			
	        this.cacheBound = false;
	        this.cacheBindRequested = false;
	        this.audioCacheService = null;
        }
        
		// Unregistered so no broadcast updates views while stopped; clearing each field lets
		// onStart register a fresh receiver.
		if (this.audioReceiver != null)
        {
	        this.localBroadcastManager.unregisterReceiver(this.audioReceiver);
			this.audioReceiver = null;
        }

        if (this.fileDownloaderReceiver != null)
        {
	        this.localBroadcastManager.unregisterReceiver(this.fileDownloaderReceiver);
			this.fileDownloaderReceiver = null;
        }

        if (this.audioCacheReceiver != null)
        {
	        this.localBroadcastManager.unregisterReceiver(this.audioCacheReceiver);
			this.audioCacheReceiver = null;
        }

        // Dropped so the lazy lookups find these views again when the screen comes back.
        this.statusText = null;
        this.seekBar = null;
	}
	
	/**
	 * Handles cache broadcasts. Apart from LOADED, each branch acts only when the broadcast URI
	 * equals the shown episode's URI, and an empty URI never matches.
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
				
				// LOADED is honoured only for the shared cache file or this podcast's own file;
				// loads of other files are ignored.
				if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604905490_98cb90a0b8_cache.dat")))
				{
					updateCacheMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				 
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) 
				    updateCacheMenuItems();
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) 
				{
					// DOWNLOADED and ALREADY_IN_CACHE both end the download: the bar is hidden,
					// the status shows downloaded, and saveCacheState stores that status, with the
					// playing position when this track is the one playing.
					hideDownloadProgress();
					updateCacheMenuItems();
				
					setStatusText(CacheStatus.DOWNLOADED);
					
					saveCacheState(fromUri, CacheStatus.DOWNLOADED);
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) 
				{
					// The deleted message stays for 4500 ms; the delayed runnable then replaces it
					// with playing or paused from the audio service, or else with the cache
					// status, and refreshes the menu items.
					setStatusMessage(context.getString(R.string.status_deleted));
					
		            if (handler != null)
			        {
				        handler.postDelayed(new Runnable()
				        {
				            public void run()
				            {
				            	if (audioService != null)
				            	{
				            		if (audioService.isPlaying())
				            			setStatusText(CacheStatus.PLAYING);
				            		else if (audioService.isPaused())
				            			setStatusText(CacheStatus.PAUSED);
		            				else if (audioCacheService != null)
		            					setStatusText(audioCacheService.getStatus(getCurrentUri()));
				            	}
				            	else if (audioCacheService != null)
				            	{
        							setStatusText(audioCacheService.getStatus(getCurrentUri()));
				            	}
				            	
				            	updateCacheMenuItems();
				            }
				        }, 4500);
			        }
					
					Toast.makeText(Podcast_1604905490_98cb90a0b8_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri()))
				{
					setStatusText(CacheStatus.CANCELLED);
					
					updateCacheMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri()))
				{
	                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0)
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					else
						setStatusText(CacheStatus.ERROR);
					
					updateCacheMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				// STATUS_CHANGE names the URI in the FILE extra rather than FROM_URI.
				String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				
				if (file != null && file.length() > 0 && file.equals(getCurrentUri()))
				{
		            String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");

		            if (statusString != null)
		            {
		            	// valueOf throws on a name that is not a CacheStatus constant, so senders
		            	// must use those exact names.
		            	CacheStatus status = CacheStatus.valueOf(statusString);

						setStatusText(status);
						
						updateCacheMenuItems();
		            }
				}
			}
        }
	}
	
	/**
	 * Download progress comes straight from the downloader. DOWNLOADED is in this filter but has
	 * no branch; completion is handled by the cache receiver's DOWNLOADED branch.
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
				
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri()))
				{
					long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					long maximum = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
					
					// With a known total, both the text and the bar show progress, for example 500
					// of 1000 bytes. A total of 0 or a missing extra shows only the byte count and
					// leaves the bar as it was.
					if (maximum > 0)
					{
						setStatusMessage(FormatUtils.formatByteRange(context, progress, maximum, context.getString(R.string.downloading_x_of_y_bytesize)));
	                    setDownloadProgress(FormatUtils.toIntExact(progress), FormatUtils.toIntExact(maximum));
					}
                    else
                   		setStatusMessage(FormatUtils.formatByteSize(context, progress, context.getString(R.string.downloading_x_bytesize)));
                    
                    updateCacheMenuItems();
				}
			}
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action))
            {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri()))
				{
					setStatusText(CacheStatus.CANCELLED);
							
					hideDownloadProgress();
						
					updateCacheMenuItems();
				}
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action))
            {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri()))
				{
	                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0)
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					else
						setStatusText(CacheStatus.ERROR);
					
					hideDownloadProgress();
					
					updateCacheMenuItems();
				}
            }
        }
	}

	public class AudioServiceReceiver extends BroadcastReceiver
    {
      	@Override
        public void onReceive(Context context, Intent intent)
        {
			String action = intent.getAction();
			
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
            {
            	String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
            	int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            	AudioItem currentTrack = (AudioItem)intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
            	
				// Any mismatch shows not-playing controls: another player type, no playlist, no
				// item in the broadcast, a playlist index that differs from the shown track, or a
				// different item. For example, while track 4 plays and track 2 is shown, the
				// screen resets to 0:00 with the play button.
				if (playerType != 2 || Podcast_1604905490_98cb90a0b8_Episode.this.playlist == null || currentTrack == null || Podcast_1604905490_98cb90a0b8_Episode.this.playlist.getCurrentIndex() != Podcast_1604905490_98cb90a0b8_Episode.this.trackIndex || !currentTrack.isSameAs(Podcast_1604905490_98cb90a0b8_Episode.this.playlist.getCurrentItem()))
            	{
            		resetSeekBar();
					updateControls(false);
					stopBlinking();
				}
				else
				{
					// State.valueOf throws on a null or unknown name, so the broadcast must always
					// carry the name of an AudioService.PlaybackState constant in its STATE extra.
					applyPlaybackState(AudioService.PlaybackState.valueOf(state));
	
					// A Playing state is when the playlist's current track may have moved, so the
					// go-to item is refreshed then.
					if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing)
						updateGotoItem();
				}
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
            {
            	String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
            	
				// Positions for other files are ignored; a matching one moves the bar, updates the
				// time text and is saved as that URI's resume position.
				if (isCurrentFile(file))
				{
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					
					if (getSeekBar() != null)
					{
						Podcast_1604905490_98cb90a0b8_Episode.this.seekBar.setProgress(position);
						setCurrentTimeText(FormatUtils.formatMilliseconds(position));
					}

					if (Podcast_1604905490_98cb90a0b8_Episode.this.audioCacheService != null)
						Podcast_1604905490_98cb90a0b8_Episode.this.audioCacheService.setPosition(file, position);
            	}
            }
	        else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
	        {
            }
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
            {
            	// The screen follows the service to its new track, but only while the service
            	// holds this playlist and the index differs from the shown one.
            	int index = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
            	
            	if (index != Podcast_1604905490_98cb90a0b8_Episode.this.trackIndex && isPlaylistActive())
            		showTrack(index);
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
            {
                // Shows the error status only while the audio service is bound.
                if (Podcast_1604905490_98cb90a0b8_Episode.this.audioService != null)
					setStatusText(CacheStatus.ERROR);
            }
        }
	}
	
	private void hideDownloadProgress()
	{
		if (this.downloadProgress == null)
			this.downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		
		if (this.downloadProgress != null)
			this.downloadProgress.setVisibility(View.GONE);
	}
	
	/**
	 * Progress and maximum share one unit, and the bar hides itself once progress reaches the
	 * maximum: 400 of 1000 shows it, 1000 of 1000 hides it.
	 */
	private void setDownloadProgress(int progress, int maximum)
	{
		if (this.downloadProgress == null)
			this.downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		
		if (this.downloadProgress != null)
		{
			this.downloadProgress.setMax(maximum);
			this.downloadProgress.setProgress(progress);
			this.downloadProgress.setVisibility(progress < maximum ? View.VISIBLE : View.GONE);
		}
	}

	// Stores the current playback position (if known) along with the given status for the uri
	private void saveCacheState(String uri, CacheStatus status)
	{
		// Does nothing without a URI, a bound cache service or a playlist. A position is read from
		// the service only when the shown track is the one playing; otherwise -1 makes it store
		// the status alone.
		if (uri != null && this.audioCacheService != null && this.playlist != null)
		{
			int position = isPlayingCurrentTrack() ? this.audioService.getPosition() : -1;

			if (position != -1)
				this.audioCacheService.setPositionAndStatus(uri, position, status);
			else
				this.audioCacheService.setStatus(uri, status);
		}
	}
	
	/**
	 * Go-to is shown when the service plays this playlist at a track other than the shown one; the
	 * menu is invalidated only when visibility actually changes.
	 */
	private void updateGotoItem()
	{
		if (this.goToTrackItem != null)
		{
			boolean hadItem = this.goToTrackItem.isVisible();
			boolean haveItem = false;
			
			if (this.audioService != null && this.trackIndex != -1)
			{
				if (isPlaylistActive() && !isPlaylistAtCurrentTrack())
					haveItem = true;
			}
			
			if (hadItem != haveItem)
			{
				this.goToTrackItem.setVisible(haveItem);
			
				supportInvalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Recomputes the three cache items and invalidates the options menu only if one of them
	 * changed, so frequent progress broadcasts do not rebuild the menu each time.
	 */
	private void updateCacheMenuItems()
	{
		boolean invalidateOptionsMenu = false;
		
		if (this.audioCacheService == null || this.playlist == null)
		{
			if (this.downloadItem != null && this.downloadItem.isVisible())
			{
		    	this.downloadItem.setVisible(false);
				invalidateOptionsMenu = true;
			}
			
			if (this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible())
			{
		    	this.cancelDownloadItem.setVisible(false);
				invalidateOptionsMenu = true;
			}
			
			if (this.deleteItem != null && this.deleteItem.isVisible())
			{
				this.deleteItem.setVisible(false);
				invalidateOptionsMenu = true;
			}
		}
		else
		{
			String uri = getCurrentUri();

			AudioItem currentItem = this.playlist.getItem(this.trackIndex);
			boolean canDownload = currentItem != null && currentItem.isRemote() && !this.audioCacheService.isCached(uri);

			if (this.downloadItem != null)
			{
				boolean hadItem = this.downloadItem.isVisible();
				boolean haveItem = canDownload && canDownload(uri);
				
				if (hadItem != haveItem)
				{
		    		this.downloadItem.setVisible(haveItem);
		    		
					invalidateOptionsMenu = true;
				}
			}
			
			if (this.cancelDownloadItem != null)
			{
				boolean hadItem = this.cancelDownloadItem.isVisible();
				boolean haveItem = canDownload && isDownloading(uri);
				
				if (hadItem != haveItem)
				{
			    	this.cancelDownloadItem.setVisible(haveItem);
			    	
					invalidateOptionsMenu = true;
				}
			}
			
			if (this.deleteItem != null)
			{
				boolean hadItem = this.deleteItem.isVisible();
				boolean haveItem = currentItem != null && currentItem.isDownloadable() && this.audioCacheService.isCached(getCurrentUri());
					
				if (hadItem != haveItem)
				{
					this.deleteItem.setVisible(haveItem);
				
					invalidateOptionsMenu = true;
				}
			}
		}

		if (invalidateOptionsMenu)
			supportInvalidateOptionsMenu();
	}
    
    /**
     * True when the audio service holds this same playlist, whatever track it is on.
     */
    private boolean isPlaylistActive()
	{
		return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}
	
	private boolean isPlaylistAtCurrentTrack()
	{
		return this.playlist != null && this.playlist.getCurrentIndex() == this.trackIndex;
	}
	
	/**
	 * Stricter than isPlaylistActive: the service's current index must also be the shown track. It
	 * does not check that audio is actually playing.
	 */
	private boolean isPlayingCurrentTrack()
	{
		return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.currentIndex == this.trackIndex;
	}
	
	/**
	 * Returns an empty string, never null, when there is no playlist or item; the receivers'
	 * non-empty checks keep that from matching a broadcast.
	 */
	private String getCurrentUri()
	{
        if (this.playlist != null)
        {
            AudioItem item = this.playlist.getItem(this.trackIndex);
            
            if (item != null)
            	return item.uri;
        }
        
        return "";
	}
	
	/**
	 * Zero when the bar is missing, so playback then starts from the beginning.
	 */
	private int getSeekProgress()
	{
        if (getSeekBar() != null)
        	return this.seekBar.getProgress();
        	
        return 0;
	}
	
	/**
	 * Does nothing unless the shown track is the one the service is on; the cache marks the URI
	 * PAUSED before the PAUSE intent is sent.
	 */
	private void pausePlayback()
	{
		if (this.audioService != null && this.playlist != null)
		{
			boolean isPlayingCurrentTrack = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.currentIndex == this.trackIndex;
			
			if (isPlayingCurrentTrack)
			{
				if (this.audioCacheService != null)
					this.audioCacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
				
		        Intent pauseIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
	            startService(pauseIntent);
	        }
		}
	}
    
    private void startBlinking()
	{
		if (this.blinker != null)
		{
			this.blinker.start();
		}
	}
	
	/**
	 * Stops only when the time text exists, then forces it visible so it is not left hidden
	 * mid-blink.
	 */
	private void stopBlinking()
	{
       	if (this.blinker != null && this.currentTimeText != null)
		{
			this.blinker.stop();

			this.currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Each tick sets the time text to the current blinkVisible state and flips it; blinkVisible
	 * starts false, so the first tick hides the text and the next shows it.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable()
    {
        public void run()
        {
            if (Podcast_1604905490_98cb90a0b8_Episode.this.currentTimeText != null)
            {
	            Podcast_1604905490_98cb90a0b8_Episode.this.currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
	            
	            Podcast_1604905490_98cb90a0b8_Episode.this.blinkVisible = !Podcast_1604905490_98cb90a0b8_Episode.this.blinkVisible;
			}
        }
    });
	
	private ServiceConnection audioConnection = new ServiceConnection() 
	{
	    @Override
	    public void onServiceConnected(ComponentName className, IBinder service) 
	    {
	        // The binder holds a weak reference to the service; if it is already gone the method
	        // returns before marking the service bound.
	        WeakBinder binder = (WeakBinder)service;
	        Podcast_1604905490_98cb90a0b8_Episode.this.audioService = (AudioService)binder.reference.get();
	        
	        if (Podcast_1604905490_98cb90a0b8_Episode.this.audioService == null)
	        	return;
	        	
	        Podcast_1604905490_98cb90a0b8_Episode.this.audioBound = true;
	
			updateSeekBar();
			
			// With a playlist on screen, the service's playlist is resolved against it. An empty
			// service list takes this one; a different list is replaced only when it is not
			// preparing, playing or paused, so active playback of another list is left alone; an
			// equal list is adopted, so this screen shares the service's current index.
			if (Podcast_1604905490_98cb90a0b8_Episode.this.playlist != null)
			{
		        Playlist serviceList = Podcast_1604905490_98cb90a0b8_Episode.this.audioService.getPlaylist();
		        
		        if (serviceList == null || serviceList.size() == 0)
		        {
					Podcast_1604905490_98cb90a0b8_Episode.this.audioService.setPlaylist(Podcast_1604905490_98cb90a0b8_Episode.this.playlist);
					Podcast_1604905490_98cb90a0b8_Episode.this.audioService.playerType = 2;
				}
				else if (!Podcast_1604905490_98cb90a0b8_Episode.this.playlist.isSamePlaylist(serviceList))
				{
					if (serviceList.state != AudioService.PlaybackState.Preparing
						&& serviceList.state != AudioService.PlaybackState.Playing
						&& serviceList.state != AudioService.PlaybackState.Paused)
					{
						Podcast_1604905490_98cb90a0b8_Episode.this.audioService.setPlaylist(Podcast_1604905490_98cb90a0b8_Episode.this.playlist);
						Podcast_1604905490_98cb90a0b8_Episode.this.audioService.playerType = 2;
					}
				}
				else
					Podcast_1604905490_98cb90a0b8_Episode.this.playlist = serviceList;
				
				supportInvalidateOptionsMenu();

				if (Podcast_1604905490_98cb90a0b8_Episode.this.audioService != null)
				{
					// Paused on the shown track restarts the blink that marks the paused state.
					if (Podcast_1604905490_98cb90a0b8_Episode.this.playlist.getCurrentIndex() == Podcast_1604905490_98cb90a0b8_Episode.this.trackIndex && Podcast_1604905490_98cb90a0b8_Episode.this.audioService.state == AudioService.PlaybackState.Paused)
			        {
			        	AudioItem currentTrack = Podcast_1604905490_98cb90a0b8_Episode.this.playlist.getCurrentItem();
		                if (currentTrack != null && currentTrack.isSameAs(Podcast_1604905490_98cb90a0b8_Episode.this.audioService.getCurrentItem()))
		                	startBlinking();
				    }
		        }
		        
				return;
			}
	        
	        // Without a playlist of its own, the screen takes the service's playlist if it has
	        // items, is for player type 2 and names this activity class, then shows the service's
	        // current track.
	        Playlist serviceList = Podcast_1604905490_98cb90a0b8_Episode.this.audioService.getPlaylist();
	        if (serviceList != null && serviceList.size() > 0 && Podcast_1604905490_98cb90a0b8_Episode.this.audioService.getPlayerType() == 2)
	        {
				String currentClassName = Podcast_1604905490_98cb90a0b8_Episode.this.getClass().getName();
				if (currentClassName.equals(serviceList.activityClassName) || currentClassName.contains(serviceList.activityName))
				{
					Podcast_1604905490_98cb90a0b8_Episode.this.playlist = serviceList;
					showTrack(Podcast_1604905490_98cb90a0b8_Episode.this.playlist.getCurrentIndex());
				}
	        }
	    }
	
	    @Override
	    public void onServiceDisconnected(ComponentName arg0) 
	    {
	        Podcast_1604905490_98cb90a0b8_Episode.this.audioBound = false;
	        Podcast_1604905490_98cb90a0b8_Episode.this.audioService = null;
	    }
	};
	
	private ServiceConnection cacheConnection = new ServiceConnection() 
	{
	    @Override
	    public void onServiceConnected(ComponentName className, IBinder service) 
	    {
	        WeakBinder binder = (WeakBinder)service;
	        // cacheBound is set even when the weak reference is gone, so onStop will still unbind.
	        Podcast_1604905490_98cb90a0b8_Episode.this.audioCacheService = (AudioCacheService)binder.reference.get();
	        Podcast_1604905490_98cb90a0b8_Episode.this.cacheBound = true;
	
	        if (Podcast_1604905490_98cb90a0b8_Episode.this.audioCacheService != null)
	        {
	        	// mergeAndDelete runs on the shared cache file and this podcast's file becomes
	        	// current before any status for the shown track is read.
	        	Podcast_1604905490_98cb90a0b8_Episode.this.audioCacheService.mergeAndDelete("audio_cache.dat");
				Podcast_1604905490_98cb90a0b8_Episode.this.audioCacheService.setCurrentFile("Podcast_1604905490_98cb90a0b8_cache.dat");

            	if (Podcast_1604905490_98cb90a0b8_Episode.this.playlist != null)
            	{
            		AudioItem currentTrack = Podcast_1604905490_98cb90a0b8_Episode.this.playlist.getItem(Podcast_1604905490_98cb90a0b8_Episode.this.trackIndex);
            		if (currentTrack != null)
            		{
            			Podcast_1604905490_98cb90a0b8_Episode.this.updateCacheStatus(currentTrack.uri);
            			
						boolean isPlayingCurrentTrack = Podcast_1604905490_98cb90a0b8_Episode.this.audioService != null && Podcast_1604905490_98cb90a0b8_Episode.this.playlist.isSamePlaylist(Podcast_1604905490_98cb90a0b8_Episode.this.audioService.getPlaylist()) && Podcast_1604905490_98cb90a0b8_Episode.this.audioService.currentIndex == Podcast_1604905490_98cb90a0b8_Episode.this.trackIndex;
						
						// A saved position is restored only when the shown track is not the one
						// playing; a playing track takes its position from the audio service.
						if (!isPlayingCurrentTrack)
            				restoreCachedProgress(currentTrack.uri);
            		}
            		
            		updateCacheMenuItems();
            	}
	        }
	    }
	
	    @Override
	    public void onServiceDisconnected(ComponentName arg0) 
	    {
	        Podcast_1604905490_98cb90a0b8_Episode.this.cacheBound = false;
	        Podcast_1604905490_98cb90a0b8_Episode.this.audioCacheService = null;
	    }
	};
	
	private CacheStatus getCacheState(String uri)
	{
		return this.audioCacheService != null ? this.audioCacheService.getStatus(uri) : CacheStatus.NONE;
	}
	
	/**
	 * The cache status wins unless it is NONE; for example a downloaded file shows DOWNLOADED
	 * while playing, and an unknown file falls back to the given status.
	 */
	private CacheStatus resolveCacheState(String uri, CacheStatus fallback)
	{
		CacheStatus state = this.audioCacheService != null ? this.audioCacheService.getStatus(uri) : CacheStatus.NONE;
		
		if (state == CacheStatus.NONE)
			state = fallback;
			
		return state;
	}
	
	private boolean isCurrentFile(String file)
	{
		return file != null && file.length() > 0 && file.equals(getCurrentUri());
	}
	
	private void resetSeekBar()
    {
        setCurrentTimeText("0:00");
        
        if (Podcast_1604905490_98cb90a0b8_Episode.this.seekBar == null)
        	Podcast_1604905490_98cb90a0b8_Episode.this.seekBar = (SeekBar)findViewById(R.id.seekbar);
        	
    	if (Podcast_1604905490_98cb90a0b8_Episode.this.seekBar != null)
        	Podcast_1604905490_98cb90a0b8_Episode.this.seekBar.setProgress(0);
    }
    
    private SeekBar getSeekBar()
    {
        if (Podcast_1604905490_98cb90a0b8_Episode.this.seekBar == null)
        	Podcast_1604905490_98cb90a0b8_Episode.this.seekBar = (SeekBar)findViewById(R.id.seekbar);
        	
    	return Podcast_1604905490_98cb90a0b8_Episode.this.seekBar;
	}
    
    private void setCurrentTimeText(String text)
    {
        if (Podcast_1604905490_98cb90a0b8_Episode.this.currentTimeText == null)
        	Podcast_1604905490_98cb90a0b8_Episode.this.currentTimeText = (TextView)findViewById(R.id.time_current);
        	
    	if (Podcast_1604905490_98cb90a0b8_Episode.this.currentTimeText != null)
        	Podcast_1604905490_98cb90a0b8_Episode.this.currentTimeText.setText(text);
    }
    
    private void setTotalTimeText(String text)
    {
        if (Podcast_1604905490_98cb90a0b8_Episode.this.totalTimeText == null)
        	Podcast_1604905490_98cb90a0b8_Episode.this.totalTimeText = (TextView)findViewById(R.id.time_total);
        	
		if (Podcast_1604905490_98cb90a0b8_Episode.this.totalTimeText != null)
			Podcast_1604905490_98cb90a0b8_Episode.this.totalTimeText.setText(text);
    }
    
    private void setStatusMessage(String text)
    {
		if (this.statusText == null)
        	this.statusText = (TextView)findViewById(R.id.status_text);
        	
    	if (this.statusText != null)
        	this.statusText.setText(text);
	}
    
    /**
     * STOPPED and READY clear the line; every other status shows its label.
     */
    private void setStatusText(CacheStatus status)
    {
    	if (this.statusText == null)
        	this.statusText = (TextView)findViewById(R.id.status_text);
        	
    	if (this.statusText != null)
    	{
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
				this.statusText.setText("");
			else
				this.statusText.setText(status.getLabel(this));
	    }
    }
    
    private void updateCacheStatus(String uri)
    {
		if (this.audioCacheService != null)
		{
			CacheStatus state = this.audioCacheService.getStatus(uri);

			setStatusText(state);
		}
    }
    
    private void restoreCachedProgress(String uri)
    {
		if (this.audioCacheService != null)
		{
    		// The saved position is in milliseconds, the same scale the bar and formatMilliseconds
    		// use.
    		int savedPosition = this.audioCacheService.getPosition(uri);
    		
			// A positive saved position moves the bar there. A saved 0 puts it back to the start.
			if (savedPosition > 0 && getSeekBar() != null)
			{
				this.seekBar.setProgress(savedPosition);
				setCurrentTimeText(FormatUtils.formatMilliseconds(savedPosition));
			}
			else
			{
				resetSeekBar();
			}
		}
    }
	
	/**
	 * Unlike getSeekBar this always looks the bar up again. With the shown track prepared in the
	 * service, max, position and total time come from the service and the progress runnable starts
	 * if playing; otherwise the bar shows the saved resume position, or 0.
	 */
	private void updateSeekBar()
    {
    	this.seekBar = (SeekBar)findViewById(R.id.seekbar);
    	
    	if (this.seekBar != null && this.audioService != null)
    	{
            boolean isPlayingCurrentTrack = this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.currentIndex == this.trackIndex;

	        if (this.audioService.isPrepared() && isPlayingCurrentTrack)
	        {
	            // Duration and positions are in milliseconds, matching the formatMilliseconds
	            // calls.
	            this.seekBar.setMax(this.audioService.getDuration());

	        	int position = this.audioService.getPosition();
	        	
	            if (position > 0)
	            {
	                this.seekBar.setProgress(position);
	                setCurrentTimeText(FormatUtils.formatMilliseconds(position));
	            }
	            else
	            {
		            this.seekBar.setProgress(0);
	                setCurrentTimeText("0:00");
		        }
	            
	        	int duration = this.audioService.getDuration();
	            
	            if (duration > 0)
	            	setTotalTimeText(FormatUtils.formatMilliseconds(duration));
	            else
	            	setTotalTimeText("0:00");
	            
	            // Posted on the bar so it runs on the UI thread; the runnable reposts itself every
	            // 1000 ms while playing.
	            if (this.audioService.isPlaying())
	            	this.seekBar.postDelayed(this.progressUpdater, 1000);
	        }
	        else
	        {
				AudioItem currentTrack = this.playlist != null ? this.playlist.getItem(this.trackIndex) : null;
				
				if (this.audioCacheService != null && currentTrack != null)
				{
    				int savedPosition = this.audioCacheService.getPosition(currentTrack.uri);

					if (savedPosition > 0)
					{
						this.seekBar.setProgress(savedPosition);
						setCurrentTimeText(FormatUtils.formatMilliseconds(savedPosition));
					}
					else
					{
						this.seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				else
				{
			        this.seekBar.setProgress(0);
				}
	        }
	
			// Only user drags act. They seek the service if it is on the shown track, update the
			// time text, and save the position as the URI's resume point even when nothing plays,
			// so a later play starts there.
			this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
	        {
	            @Override
	            public void onStartTrackingTouch(SeekBar seekBar)
	            {
	            }
	
	            @Override
	            public void onStopTrackingTouch(SeekBar seekBar)
	            {
	            }
	
	            @Override
	            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	            {
	                if (fromUser && Podcast_1604905490_98cb90a0b8_Episode.this.audioService != null)
	                {
				        boolean isPlayingCurrentTrack = Podcast_1604905490_98cb90a0b8_Episode.this.playlist != null && Podcast_1604905490_98cb90a0b8_Episode.this.playlist.isSamePlaylist(Podcast_1604905490_98cb90a0b8_Episode.this.audioService.getPlaylist()) && Podcast_1604905490_98cb90a0b8_Episode.this.audioService.currentIndex == Podcast_1604905490_98cb90a0b8_Episode.this.trackIndex;

				        if (isPlayingCurrentTrack)
				        	Podcast_1604905490_98cb90a0b8_Episode.this.audioService.seekTo(progress);

	                	setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
	                	
	                	if (Podcast_1604905490_98cb90a0b8_Episode.this.audioCacheService != null)
	                		Podcast_1604905490_98cb90a0b8_Episode.this.audioCacheService.setPosition(getCurrentUri(), progress);
	                }
	            }
	        });
	        
	        // Pause is shown only when the service is playing and is on the shown track.
	        this.updateControls(this.audioService.isPlaying() && isPlayingCurrentTrack);
        }
    }
    
    private void updatePlaybackState() 
    {
    	// Reads the state from the service. When the shown track is not the one playing it only
    	// shows the play button and stops blinking, leaving the status line unchanged.
    	if (this.audioService != null)
    	{
	        this.updateControls(isPlayingCurrentTrack() && this.audioService.isPlaying());
	
	        if (!isPlayingCurrentTrack())
	        {
	        	stopBlinking();
	        	return;
	        }
	
			CacheStatus status = CacheStatus.NONE;
			String currentUri = getCurrentUri();
			
	        AudioService.PlaybackState state = this.audioService.getState();
	        // Playing redraws the bar, Paused starts blinking, Stopped resets the bar; each then
	        // picks the status shown below.
	        if (state == AudioService.PlaybackState.Playing)
	        {
	        	updateSeekBar();
	        	stopBlinking();
	        	status = resolveCacheState(currentUri, CacheStatus.PLAYING);
	        }
	        else if (state == AudioService.PlaybackState.Paused)
	        {
				status = CacheStatus.PAUSED;
	        	startBlinking();
	        }
	        else if (state == AudioService.PlaybackState.Stopped)
	        {
        		resetSeekBar();
        		stopBlinking();
	        	status = resolveCacheState(currentUri, CacheStatus.STOPPED);
	        }
	        else if (state == AudioService.PlaybackState.Preparing)
	        {
        		// Preparing shows buffering only for a remote item not yet cached, then returns
        		// without setting a status; any state not listed also returns.
        		stopBlinking();
        		
        		if (this.playlist == null)
        			return;
        			
        		AudioItem currentItem = this.playlist.getItem(this.trackIndex);

				if (currentItem != null && currentItem.isRemote() && (this.audioCacheService == null || !this.audioCacheService.isCached(currentItem.uri)))
		        	setStatusMessage(getString(R.string.buffering));
		        	
				return;
			}
	        else
	        	return;
	        
	    	setStatusText(status);
    	}
    }

    // Same as updatePlaybackState, but for a state reported by the audio service broadcast
    private void applyPlaybackState(AudioService.PlaybackState state)
    {
        // Unlike updatePlaybackState it does not check that the shown track is playing, because
        // the STATE_CHANGED receiver has already matched it.
        this.updateControls(state == AudioService.PlaybackState.Playing);

		CacheStatus status;

        if (state == AudioService.PlaybackState.Playing)
        {
        	updateSeekBar();
        	stopBlinking();
        	status = resolveCacheState(getCurrentUri(), CacheStatus.PLAYING);
        }
        else if (state == AudioService.PlaybackState.Paused)
        {
        	startBlinking();
			status = CacheStatus.PAUSED;
        }
        else if (state == AudioService.PlaybackState.Stopped)
        {
    		resetSeekBar();
    		stopBlinking();
        	status = resolveCacheState(getCurrentUri(), CacheStatus.STOPPED);
        }
        else
        {
        	if (state == AudioService.PlaybackState.Preparing)
        	{
        		stopBlinking();

        		if (this.playlist != null)
        		{
	        		AudioItem currentItem = this.playlist.getItem(this.trackIndex);

					if (currentItem != null && currentItem.isRemote() && (this.audioCacheService == null || !this.audioCacheService.isCached(currentItem.uri)))
			        	setStatusMessage(getString(R.string.buffering));
        		}
        	}

        	return;
        }

    	setStatusText(status);
    }
	
	private void applyColorTheme(int theme)
	{
		// -1 asks for the toolbar theme's text colour; when that theme attribute is absent the
		// current textColor is kept.
		if (theme == -1)
		{
			int themeAttributeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			
			if (themeAttributeId != 0)
			{
				Context themedContext = ThemeUtils.getThemedContext(this, themeAttributeId);

				theme = ThemeUtils.getTextColor(themedContext);

				this.textColor = theme;
			}
		}
		else
			this.textColor = theme;

		// SRC_IN tints the icon shapes with textColor while keeping their transparency.
		ImageView playControl = (ImageView)findViewById(R.id.play);
		if (playControl != null)
			playControl.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);

		ImageView pauseControl = (ImageView)findViewById(R.id.pause);
		if (pauseControl != null)
			pauseControl.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);

		TextView currentTimeControl = (TextView)findViewById(R.id.time_current);
		if (currentTimeControl != null)
			currentTimeControl.setTextColor(this.textColor);

		TextView statusCurrentTimeControl = (TextView)findViewById(R.id.status_text);
		if (statusCurrentTimeControl != null)
			statusCurrentTimeControl.setTextColor(this.textColor);

		TextView totalTimeControl = (TextView)findViewById(R.id.time_total);
		if (totalTimeControl != null)
			totalTimeControl.setTextColor(this.textColor);

		TextView trackControl = (TextView)findViewById(R.id.track_text);
		if (trackControl != null)
			trackControl.setTextColor(this.textColor);

		TextView dateControl = (TextView)findViewById(R.id.date_text);
		if (dateControl != null)
			dateControl.setTextColor(this.textColor);
	}
    
    /**
     * Swaps play and pause so exactly one of the pair is visible, and points the buttons area's
     * click at the matching listener.
     */
    private void updateControls(boolean isPlaying) 
    {
		if (this.playButton == null)
        	this.playButton = (ImageButton)findViewById(R.id.play);
        
		if (this.pauseButton == null)
        	this.pauseButton = (ImageButton)findViewById(R.id.pause);
        
		if (this.buttonsView == null)
			this.buttonsView = findViewById(R.id.buttons);
			
		if (this.buttonsView != null)
			this.buttonsView.setOnClickListener(isPlaying ? this.pauseClickListener : this.playClickListener);

        if (this.playButton != null)
        {
	        this.playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }

        if (this.pauseButton != null)
			this.pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }
    
	/**
	 * Runs while the service is playing or paused. When paused it updates once and does not
	 * repost, so the loop ends until updateSeekBar posts it again.
	 */
	private Runnable progressUpdater = new Runnable() 
	{
		@Override
		public void run() 
		{
			if (Podcast_1604905490_98cb90a0b8_Episode.this.seekBar != null && Podcast_1604905490_98cb90a0b8_Episode.this.audioService != null && (Podcast_1604905490_98cb90a0b8_Episode.this.audioService.isPlaying() || Podcast_1604905490_98cb90a0b8_Episode.this.audioService.isPaused()))
			{
                boolean isPlayingCurrentTrack = Podcast_1604905490_98cb90a0b8_Episode.this.playlist != null && Podcast_1604905490_98cb90a0b8_Episode.this.playlist.isSamePlaylist(Podcast_1604905490_98cb90a0b8_Episode.this.audioService.getPlaylist()) && Podcast_1604905490_98cb90a0b8_Episode.this.audioService.currentIndex == Podcast_1604905490_98cb90a0b8_Episode.this.trackIndex;

                if (isPlayingCurrentTrack)
                {
		        	int position = audioService.getPosition();

					if (position > 0)
					{
			        	Podcast_1604905490_98cb90a0b8_Episode.this.seekBar.setProgress(position);
						setCurrentTimeText(FormatUtils.formatMilliseconds(position));
					}
					else
					{
			        	Podcast_1604905490_98cb90a0b8_Episode.this.seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				
	            if (audioService.isPlaying())
	            	Podcast_1604905490_98cb90a0b8_Episode.this.seekBar.postDelayed(this, 1000);
			}
		}
	};
	
	/**
	 * An index with no item is ignored and leaves trackIndex unchanged.
	 */
	private void showTrack(int trackIndex)
	{
		if (this.playlist == null)
			return;
				
        AudioItem item = this.playlist.getItem(trackIndex);
        
        if (item == null)
			return;
					
		this.trackIndex = trackIndex;
		
        String title = item.title;
        String description = item.description;
        String date = item.date;

		// Dates become a relative span at minute resolution; an unparseable date stays as the raw
		// string, and a missing one becomes empty and hides the date view.
		if (date != null && date.length() > 0)
		{
			Date dateUpdated = DateParser.parse(date);
			Date nowDate = new Date();

			if (dateUpdated != null)
				date = DateUtils.getRelativeTimeSpanString(dateUpdated.getTime(), nowDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
		}
        else
			date = "";
			
		TextView titleView = (TextView)findViewById(R.id.title_text);
		if (titleView != null)
        	titleView.setText(title);
        	
		TextView trackView = (TextView)findViewById(R.id.track_text);
		// Shows the 1-based position and playlist size; for example index 0 in a five-item list
		// formats x_of_y with 1 and 5.
		if (this.trackIndex != -1 && this.playlist != null)
		{
            String trackTitle = getString(R.string.x_of_y, this.trackIndex + 1, this.playlist.size());
			
            if (trackView != null)
			{
				trackView.setText(trackTitle);
				trackView.setVisibility(View.VISIBLE);
			}
		}
		else if (trackView != null)
			trackView.setVisibility(View.GONE);
			
		TextView dateView = (TextView)findViewById(R.id.date_text);
		if (date != null && date.length() > 0)
        {
            if (dateView != null)
            {
        		dateView.setText(date);
				dateView.setVisibility(View.VISIBLE);
			}
		}
		else if (dateView != null)
			dateView.setVisibility(View.GONE);

		TextView descriptionView = (TextView)findViewById(R.id.description_text);
		if (descriptionView != null)
        	descriptionView.setText(description == null ? getString(R.string.no_description) : description);

    	String artist = "";

		TextView artistHeadingView = (TextView)findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistView = (TextView)findViewById(R.id.artist_text);
		
		if (artist.length() > 0) 
		{
			if (artistHeadingView != null)
				artistHeadingView.setVisibility(View.VISIBLE);
			if (artistLine != null)
				artistLine.setVisibility(View.VISIBLE);
			if (artistView != null)
			{
				artistView.setText(artist);
				artistView.setVisibility(View.VISIBLE);
			}
		}
        else 
        {
			if (artistHeadingView != null)
				artistHeadingView.setVisibility(View.GONE);
			if (artistLine != null)
				artistLine.setVisibility(View.GONE);
			if (artistView != null)
				artistView.setVisibility(View.GONE);
		}

		updateCacheStatus(item.uri);
        
        // The download bar stays only while this URI is downloading, so switching episodes hides a
        // bar left over from another one.
        if (getCacheState(item.uri) != CacheStatus.DOWNLOADING)
			hideDownloadProgress();
				
		// item.duration is multiplied by 1000 for the bar, so 90 gives a maximum of 90000, the
		// millisecond scale positions use. Zero or less leaves the maximum and total text as they
		// were.
		if (item.duration > 0)
		{
        	setTotalTimeText(FormatUtils.formatDuration(item.duration));

            if (getSeekBar() != null)
				this.seekBar.setMax(item.duration * 1000);
        }
		
		// Runs after the maximum is set, so the restored position is clamped to the new range
		// rather than the previous episode's.
		restoreCachedProgress(item.uri);
		
        // Menus and controls are refreshed last, once trackIndex and the views reflect the new
        // episode.
        updateGotoItem();
		updateCacheMenuItems();
		updatePlaybackState();

		getString(R.string.Podcast_1604905490_98cb90a0b8_activity_title);
		new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, this.settingsId)).append(")");
	}
	
	private void playTrack(PlayerType playerType)
	{
		// Nothing happens without a playlist or when trackIndex is not valid for it.
		if (this.playlist == null || !this.playlist.isValidIndex(this.trackIndex))
			return;

        // When bound, the service gets this playlist and autoplay before the PLAY intent arrives;
        // when unbound, the intent alone carries the track index.
        if (this.audioService != null)
        {
			this.audioService.setPlaylist(this.playlist);
	    	this.audioService.playerType = 2;
	    	this.audioService.setAutoPlay(true);
		}

        AudioItem item = this.playlist.getItem(this.trackIndex);
        
        if (item == null)
        	return;
			
        // Local files and assets play directly from the bar's position, which is also stored as
        // the resume position.
        if (item.isLocalFile() || item.isAsset())
        {
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
    		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", this.trackIndex);
    		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            
    		int seekTo = getSeekProgress();
    		intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
    		
    		if (this.audioCacheService != null)
    			this.audioCacheService.setPosition(item.uri, seekTo);

	    	setStatusText(CacheStatus.PLAYING);
			
            startAudioService(intent);
            
            return;
        }
        
        // Live streams and other non-remote items are not played from here.
        if (item.isLiveStream() || !item.isRemote())
        	return;
        	
		// Every remaining path reads or writes the cache, so an unbound cache service stops here
		// with a toast.
		if (this.audioCacheService == null)
        {
			Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			
			return;
		}
		
		// A cached file plays through the service; the status line says streaming only if the
		// service's current item is this file and it reports streaming.
		if (this.audioCacheService.isCached(item.uri))
    	{
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
    		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", this.trackIndex);
    		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
	    	
           	int seekTo = getSeekProgress();
    		intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
    		
    		this.audioCacheService.setPosition(item.uri, seekTo);

	    	setStatusText(this.audioService != null && isCurrentFile(this.audioService.getCurrentItem().uri) && this.audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
			
	    	startAudioService(intent);
		}
		else if (playerType == PlayerType.STREAM)
	    {
            // The STREAM preference plays the remote URI without downloading it first.
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
    		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", this.trackIndex);
    		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
	    	
    		int seekTo = getSeekProgress();
    		intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
    		
    		this.audioCacheService.setPosition(item.uri, seekTo);
    		
	    	setStatusText(this.audioService != null && isCurrentFile(this.audioService.getCurrentItem().uri) && this.audioService.isPlayingLocalFile() ? CacheStatus.PLAYING : CacheStatus.STREAMING);
	    	
			startAudioService(intent);
		}
	    else if (canDownload(item.uri))
        {
            // Otherwise the episode goes to the cache service for download after the bar's
            // position is stored as its resume point; missing storage or a download the service
            // refuses shows a toast instead.
            String currentUri = item.uri;
		    	
		    if (currentUri != null && currentUri.length() > 0)
		    {
		    	if (StorageUtils.isStorageAvailable())
		    	{
					this.audioCacheService.setPosition(item.uri, getSeekProgress());
					
		    		if (!this.audioCacheService.download(currentUri, true))
		    			Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
				}
		    	else
		    		Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Starts the service so it keeps running after unbinding, then binds if not bound; when
	 * already bound the connection callback will not run again, so the seek bar is refreshed here.
	 */
	private void startAudioService(Intent intent)
	{
		startService(intent);
		
		if (!this.audioBound)
		{
			this.audioBindRequested = true;
			
			bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
		}
		else
			updateSeekBar();
	}
}
