/*
 * Shows one episode from the current podcast playlist and lets the user play, pause, stream,
 * download, cancel or delete its cached audio. onStart loads the playlist from the playlist
 * manager and shows the track chosen by saved state or the TRACK_INDEX extra. It then binds
 * AudioService and AudioCacheService and registers three local broadcast receivers; onStop
 * releases and unbinds both services and unregisters the receivers. Broadcasts are matched against
 * the shown track by URI or item before they update the seek bar, status text, play/pause buttons
 * and menu items. The playlist, trackIndex and the two service references are shared by all
 * handlers, and the services stay null until their connections report in, so each use checks them
 * first.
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
 * Shows a single podcast episode with playback, download and share controls.
 */
public class Podcast_1604925715_ac21499fce_Episode extends MivorioActivity {
	/**
	 * Ids for the context menu entries. onContextItemSelected switches on them, and addMenuItem
	 * uses them to avoid adding the same entry twice when the menu is rebuilt.
	 */
	private final static int CTX_DOWNLOAD_AND_PLAY = 11;
	private final static int CTX_DOWNLOAD = 12;
	private final static int CTX_CANCEL_DOWNLOAD = 13;
	private final static int CTX_STREAM = 14;
	private final static int CTX_PLAY = 15;
	private final static int CTX_PAUSE = 16;
	private final static int CTX_STOP = 17;
	private final static int CTX_REWIND = 18;
	private final static int CTX_DELETE_CACHED_DOWNLOAD = 19;
	
	/**
	 * Static, so every instance of this activity shares it. onPrepareOptionsMenu hides all
	 * download menu items when it is false, and onCreateContextMenu then leaves out the download
	 * entries.
	 */
	private static boolean downloadEnabled = true;	
	
	/**
	 * Shared by all instances; isAdEnabled asks it about this activity using the fixed key "none".
	 */
	private static MivorioActivity.AdHelper adPolicy = new MivorioActivity.AdHelper();
	
	/**
	 * Obtained in onCreate. onStart registers the three receivers with it and onStop unregisters
	 * them, so it must be set before onStart runs.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * audioBound turns true only when onServiceConnected receives a live service.
	 * audioBindRequested is true from the bindService call until onStop, so onStart does not bind
	 * a second time while a connection is still pending.
	 */
	private boolean audioBound;	
	private boolean audioBindRequested;
	/**
	 * Null until the connection delivers the service, and null again after onStop or a disconnect;
	 * every use in this class is guarded by a null check or by a helper that performs one.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	/**
	 * Set as soon as the cache connection reports in, even when the weak reference yields no
	 * service, so onStop still unbinds that connection.
	 */
	private boolean cacheBound;	
	private boolean cacheBindRequested;
	private AudioCacheService cacheService;
	private AudioCacheServiceReceiver cacheReceiver;
	/**
	 * Holds the items the activity pages through; trackIndex indexes into it. When the bound
	 * service already holds an equal playlist, the service's own object replaces this one so its
	 * current index and positions line up.
	 */
	private Playlist playlist;	
	/**
	 * Flipped on every blink tick so that the current time alternates between visible and
	 * invisible.
	 */
	private boolean titleBlinkOn;
	/**
	 * Captured in onCreateOptionsMenu. They stay null until the toolbar menu is created, which is
	 * why every update method checks them before use.
	 */
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	/**
	 * Views are looked up lazily with findViewById and cached here. onStop clears statusText and
	 * seekBar so they are found again after a restart.
	 */
	private ProgressBar downloadProgress;
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View controlsView;
	/**
	 * Index of the shown item in playlist, or -1 when nothing is shown yet. onSaveInstanceState
	 * stores it under "Track", and onStart shows it again once the playlist is loaded.
	 */
	private int trackIndex = -1;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of pinning it to the toolbar.
	 */
	private boolean shareEnabled = true;
	
	/**
	 * Mode used by the play button and by the Play context entry; onStart replaces it with the
	 * value from PodcastPreferences.
	 */
	private PlayerType playerMode = PlayerType.STREAM;
	
	/**
	 * Created with the activity and used to post the delayed status refresh that follows a
	 * deletion.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Last header color passed to applyColors; it becomes the background of the music controls and
	 * the episode header.
	 */
	private int headerColor;
	/**
	 * Tint for the play and pause icons and the time, status, track and date texts.
	 * applyThemeColor overwrites it unless the toolbar theme attribute is unset.
	 */
	private int themeColor = -536870913;
	
	/**
	 * Looked up once in onCreate while it is still -1, by searching the activity classes for this
	 * podcast's class name.
	 */
	int activityId = -1;
	
	@Override
	public final void loadAds() {
		super.loadAds();
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, layout);
	}

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return "Podcast Episode";
	}
	
	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604925715_ac21499fce_activity_title);
	}
	
	@Override
	protected final boolean isHomeActivity() {
		return true;
	}
	
	@Override
	protected final boolean isAdEnabled() {
		return adPolicy.isEnabled(this, "none");
	}	
	
	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	protected final void applyColors(int themeColor, int toolbarThemeColor) {
		if (themeColor != -1) {
			// Record color
			this.headerColor = themeColor;
			
			// Either layout may be missing from the inflated view tree, so each lookup is
			// null-checked before painting.
			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);				
			 
			if (layout != null) {
				layout.setBackgroundColor(headerColor);
			}				 
			
			layout = (LinearLayout) findViewById(R.id.episode_header);
			 
			if (layout != null) {
				layout.setBackgroundColor(headerColor);
			}
		}
		
		applyThemeColor(toolbarThemeColor);
	}	
	
	/**
	 * With -1 the tint is read from the text color of the toolbar theme; if that attribute
	 * resolves to 0, themeColor keeps its previous value. Any other value is used as the tint
	 * directly. The play and pause icons and five text views are then recolored, skipping any view
	 * that is not found.
	 */
	private void applyThemeColor(int color) {
		if (color == -1) {
			// Resolve the text color from the toolbar theme
			int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			
			if (toolbarTheme != 0) {
				themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
			}
		}
		else {
			themeColor = color;
		}
		
		ImageView playImage = (ImageView) findViewById(R.id.play);
		
		if (playImage != null) {
			// SRC_IN keeps the icon's alpha shape and replaces its color with the tint.
			playImage.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}
		
		ImageView pauseImage = (ImageView) findViewById(R.id.pause);
		
		if (pauseImage != null) {
			pauseImage.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}
		
		TextView textView = (TextView) findViewById(R.id.time_current);
		
		if (textView != null) {
			textView.setTextColor(themeColor);
		}
		
		textView = (TextView) findViewById(R.id.status_text);
		
		if (textView != null) {
			textView.setTextColor(themeColor);
		}
		
		textView = (TextView) findViewById(R.id.time_total);
		
		if (textView != null) {
			textView.setTextColor(themeColor);
		}
		
		textView = (TextView) findViewById(R.id.track_text);
		
		if (textView != null) {
			textView.setTextColor(themeColor);
		}
		
		textView = (TextView) findViewById(R.id.date_text);
		
		if (textView != null) {
			textView.setTextColor(themeColor);
		}
	}
		
	@Override
	public void onBackPressed() {
		finish();		
		 
		super.onBackPressed();
	}	
	
	/**
	 * The binder is a WeakBinder. If its reference has already been cleared, the callback returns
	 * early and audioBound stays false.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {

		@Override
	    public final void onServiceConnected(ComponentName className, IBinder rawBinder) {
	        audioService = (AudioService) ((WeakBinder) rawBinder).reference.get();	               
	        
	        if (audioService == null) {
	            return;
	        }
            
	        audioBound = true;	          
            
            // Refreshes the seek bar before the playlist decision, so progress from a service
            // shared with another activity appears at once.
            syncPlaybackUi();           
                       
	        // Check the playlist on the audio service to determine if we should take over playback
	        if (playlist != null) {	        	
	        	// An empty service playlist means this one is adopted. An equal playlist means the
	        	// service's object is used so the current index and position match. A different
	        	// playlist is replaced only when it is not Preparing, Playing or Paused, so
	        	// playback started elsewhere is never interrupted.
	        	Playlist servicePlaylist = audioService.getPlaylist();	                
	            
	            if (servicePlaylist == null || servicePlaylist.size() == 0) {
	            	// Automatically start using this playlist
	            	audioService.setPlaylist(playlist);
	            	// Player type 2 is the value this activity also puts into its PLAY and START
	            	// intents and requires in STATE_CHANGED broadcasts.
	            	audioService.playerType = 2;	            		            	
	            }
	            else {	                	                	
	            	if (playlist.isSamePlaylist(servicePlaylist)) {	            		
	            		// Same playlist as what is being used by AudioService; assign it so track is cued to the right spot 
	            		playlist = servicePlaylist;	                		
	            	}
	            	else {
	            		AudioService.PlaybackState playbackState = servicePlaylist.state;
	            		
	            		// Leave another active playlist alone
	            		if (playbackState != AudioService.PlaybackState.Preparing && playbackState != AudioService.PlaybackState.Playing && playbackState != AudioService.PlaybackState.Paused) {
		            		audioService.setPlaylist(playlist);
		            		audioService.playerType = 2;
	            		}
	            	}
	            }                
	            
	            // Update toolbar menus
	            supportInvalidateOptionsMenu();
	            
	            if (audioService != null) {	            	
	            	// If the service is paused on this very track, blinking stops so that the
	            	// paused time stays steadily visible.
	            	if (playlist.getCurrentIndex() == trackIndex) {	            	
	            		AudioService.PlaybackState state = audioService.state;
	            	
	            		if (state == AudioService.PlaybackState.Paused) {
	            			AudioItem item = playlist.getCurrentItem();
	            			
	            			if (item != null && item.isSameAs(audioService.getCurrentItem())) {
	            				stopBlinking();
	            			}
	            		}		            
		            }
	            }		            	            
	        }
	        else {
	        	// If the service's playlist belongs to this activity, continue showing it
	        	Playlist servicePlaylist = audioService.getPlaylist();
	                        
	        	if (servicePlaylist != null && servicePlaylist.size() > 0) {
		        	String activityName = getClass().getName();	        	
		        		        	
		        	if (audioService.getPlayerType() == 2) {
		        		if (activityName.equals(servicePlaylist.activityClassName) || activityName.contains(servicePlaylist.activityName)) {
		        			playlist = servicePlaylist;
		        			
		        			// Latch onto the track that is currently playing
	                        showTrack(playlist.getCurrentIndex());	        	                         
		        		}		        		
		        	}	        	
	        	}	        	
	        }
	    }

		@Override
	    public final void onServiceDisconnected(ComponentName classname) {
	        // Only the references are cleared. audioBindRequested stays true, so onStart does not
	        // bind again, and onStop still unbinds the connection.
	        audioBound = false;
	        audioService = null;
	    }
	};
	
	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName className, IBinder rawBinder) {
			// The service comes through a weak reference. The fields are updated before the null
			// check, so a cleared reference still counts as bound.
			cacheService = (AudioCacheService) ((WeakBinder) rawBinder).reference.get();
			
			cacheBound = true;
			
			if (cacheService != null) {
				// Makes the same two calls as the already-bound branch in onStart, so the cache
				// ends up pointing at this podcast's file whichever path runs.
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.setCurrentFile("Podcast_1604925715_ac21499fce_cache.dat");
				
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					
					if (item != null) {
						updateCacheStatus(item.uri);
						
						// When the service is on this track, its POSITION_CHANGED broadcasts and
						// syncPlaybackUi drive the seek bar. Restoring the stored position here
						// could overwrite a newer one.
						boolean trackPlaying = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex));
						
						// Only restore the stored position if the track isn't the one being played
						if (!trackPlaying) {
							updateCacheProgress(item.uri);
						}
					}
					
					// The download, cancel and delete items can only be decided once the cache
					// service is available.
					updateCacheMenuItems();
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			cacheBound = false;
			cacheService = null;
		}
	};
	
	/**
	 * Receives player broadcasts registered in onStart; STATE_CHANGED, POSITION_CHANGED,
	 * TRACK_CHANGED and ERROR are handled, and any other action falls through without effect.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {	    
		@Override
	    public void onReceive(Context context, Intent intent) {	    	
	    	final String action = intent.getAction();
	    	
	    	if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {	    		
	    		String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");	    			    		
	    		int playerTypeValue = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);	    		
	    		AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

	    		// See if the track that changed state is the one that we're showing
	    		if (playerTypeValue == 2 && playlist != null && currentItem != null && playlist.getCurrentIndex() == trackIndex && currentItem.isSameAs(playlist.getCurrentItem())) {
	    			// valueOf throws if the STATE extra is missing or is not a PlaybackState
	    			// constant name.
	    			applyPlaybackState(AudioService.PlaybackState.valueOf(stateName));
	    			
	    			if (AudioService.PlaybackState.valueOf(stateName) == AudioService.PlaybackState.Playing) {
	    				// Entering Playing can change whether "go to current track" should be
	    				// visible.
	    				updateGotoMenuItem();
	    			}
	    		}
	    		else {
	    			// Another track or activity owns the player, so this activity is waiting
	    			resetSeekBar();    		    	
	    			// Another track or player owns the service, so the seek bar returns to zero,
	    			// the play button is shown and the time blinks.
	    			updatePlayPauseButtons(false);
	    			startBlinking();
	    		}
	    	}
	    	else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
	    		// See if the track whose position was updated is the one that we're showing
	    		String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");	    		
	    		
	    		// isCurrentUri rejects null and empty values, so a broadcast without a FILE extra
	    		// never matches, even when no track is shown.
	    		if (isCurrentUri(uri)) {
	    			int pos = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
	    			
	    			if (getSeekBar() != null) {
			    		seekBar.setProgress(pos);
			    		setCurrentTimeText(FormatUtils.formatMilliseconds(pos));	    		
		    		}	    			
	    			
	    			if (cacheService != null) {
	    				// Each reported position is stored in the cache, so reopening the episode
	    				// restores it through updateCacheProgress.
	    				cacheService.setPosition(uri, pos);
	    			}
	    		}	    		
	    	}
	    	else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
	    		// This local variable shadows the field, which is why the comparison below names
	    		// the field through the outer instance.
	    		int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
	    		
                // The screen follows the service to a new track only when the service is playing
                // this activity's playlist and the index actually differs.
                if (trackIndex != Podcast_1604925715_ac21499fce_Episode.this.trackIndex && isPlaylistPlaying()) {
                    showTrack(trackIndex);
                }	    		
	    	}
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                if (audioService != null) {
                	setStatusFor(CacheStatus.ERROR);
                }
            }
	    }
	} 
	
	/**
	 * Receives cache service broadcasts. Apart from LOADED, each handler acts only when the URI
	 * extra equals the shown track's URI.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	final String action = intent.getAction();
	    	
	    	if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
	    		String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
	    		
	    		// Either cache file name counts: the shared one that gets merged, and this
	    		// podcast's own file.
	    		if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604925715_ac21499fce_cache.dat"))) {
	    			updateCacheMenuItems();
	    		}	    		
	    	}
	    	else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
	    		String station = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	    		
	    		if (station != null && station.length() > 0) {
	    			if (station.equals(Podcast_1604925715_ac21499fce_Episode.this.getCurrentUri())) {	    		
	    				updateCacheMenuItems();
	    			}	    		
	    		}	    		
	    	}
	    	else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)) {		    	
	    		String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	    		
	    		if (fileName != null && fileName.length() > 0) {
	    			if (fileName.equals(Podcast_1604925715_ac21499fce_Episode.this.getCurrentUri())) {	    				    		
	    				hideDownloadProgress();
	    				updateCacheMenuItems();
	    				
	    				// Marks the finished download in the cache. If the service is currently on
	    				// this track, its playback position is stored as well, so the file resumes
	    				// where streaming left off.
	    				setStatusFor(CacheStatus.DOWNLOADED);	    		
	    		    	// Now notify playlist file delegate
	    				if (cacheService != null && playlist != null) {
	    					int position = -1;
	    					
	    					// isCurrentTrackPlaying also proves that audioService is non-null, so
	    					// getPosition cannot be reached on a null service.
	    					if (isCurrentTrackPlaying())
	    						position = audioService.getPosition();
	    					
	    					if (position != -1) {	    						
	    						cacheService.setPositionAndStatus(fileName, position, CacheStatus.DOWNLOADED);	    						
	    					}
	    					else {
	        					cacheService.setStatus(fileName, CacheStatus.DOWNLOADED);
	    					}
	    				}
	    			}
	    		}	    								
	    	}
	    	else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
	    		// Handled in the same way as a completed download
	    		String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	    		
	    		if (fileName != null && fileName.length() > 0) {
	    			if (fileName.equals(Podcast_1604925715_ac21499fce_Episode.this.getCurrentUri())) {
	    				hideDownloadProgress();
	    				updateCacheMenuItems();
	    				
	    				setStatusFor(CacheStatus.DOWNLOADED);
	    		    	
	    		    	// Now notify playlist file delegate
	    				if (cacheService != null && playlist != null) {
	    					int position = -1;
	    					
	    					// Same rule as after a completed download: the position is kept only
	    					// while the service is on this track.
	    					if (isCurrentTrackPlaying())
	    						position = audioService.getPosition();
	    					
	    					if (position != -1) {	    						
	    						cacheService.setPositionAndStatus(fileName, position, CacheStatus.DOWNLOADED);	    						
	    					}
	    					else {
	        					cacheService.setStatus(fileName, CacheStatus.DOWNLOADED);
	    					}
	    				}
	    			}
	    		}	    									
	    	}
	    	else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
	    		String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	    		
	    		if (fileName != null && fileName.length() > 0) {
	    			if (fileName.equals(Podcast_1604925715_ac21499fce_Episode.this.getCurrentUri())) {	    		
	    				// Shows "deleted" at once. After 4500 ms the status is recomputed: PLAYING
	    				// or PAUSED from the service, otherwise the cache status; the cache status
	    				// is also used when no service is bound.
	    				setStatusText(context.getString(R.string.status_deleted));
	    	    		
	    	    		if (handler != null) {
	    	    		    handler.postDelayed(new Runnable() {
	    	    		    	@Override
	    	    		        public final void run() { 	    	    		            	    		            
	    	    		            if (audioService != null) {
	    	    		            	if (audioService.isPlaying()) {
	    	    		            		setStatusFor(CacheStatus.PLAYING);	    	    		            		
	    	    		            	}
	    	    		            	else if (audioService.isPaused()) {
	    	    		            		setStatusFor(CacheStatus.PAUSED);	    	    		            		
	    	    		            	}
	    	    		            	else if (cacheService != null) {
	    	    		            		// getCurrentUri is evaluated when the runnable fires,
	    	    		            		// so if the user moved to another track during the
	    	    		            		// delay, that track's status is shown.
	    	    		            		setStatusFor(cacheService.getStatus(getCurrentUri()));
		    	    		            }	    	    		            
	    	    		            }
	    	    		            else if (cacheService != null) {
    	    		            		setStatusFor(cacheService.getStatus(getCurrentUri()));
	    	    		            }	    	    		            	    	    		            
	    	    		            	    	    		            
	    	    		            updateCacheMenuItems();
	    	    		        }    
	    	    		    }, 4500);
	    	    		}
	    	    		
	    				Toast.makeText(Podcast_1604925715_ac21499fce_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();    				
	    			}
	    		}	    				
	    	}
	    	else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
	    		String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	    		
	    		if (fileName != null && fileName.length() > 0) {
	    			if (fileName.equals(Podcast_1604925715_ac21499fce_Episode.this.getCurrentUri())) {	    		
	    				setStatusFor(CacheStatus.CANCELLED);	    		
	    				updateCacheMenuItems();	    	    		
	    			}
	    		}	    				
	    	}
	    	else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
	    		String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	    		
	    		if (fileName != null && fileName.length() > 0) {
	    			if (fileName.equals(Podcast_1604925715_ac21499fce_Episode.this.getCurrentUri())) {	    		
	    				String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
	    				
	    				if (errorMessage != null && errorMessage.length() > 0) {
	    					// A non-empty ERROR_MESSAGE extra is shown verbatim inside the
	    					// error_message format; otherwise the generic ERROR label is used.
	    					setStatusText(context.getString(R.string.error_message, errorMessage));
	    				}
	    				else {
	    					setStatusFor(CacheStatus.ERROR);
	    				}
	    				
	    				updateCacheMenuItems();	    	    		
	    			}
	    		}	    				
	    	}
	    	else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
	    		// FileDelegate notifying us that its cache status has changed
	    		String host = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");

                if (host != null && host.length() > 0) {
	    			if (host.equals(Podcast_1604925715_ac21499fce_Episode.this.getCurrentUri())) {	    		
	    				String statusText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
	    				
	    				if (statusText != null) {
	    					// valueOf throws if the STATUS extra is not a CacheStatus constant
	    					// name.
	    					CacheStatus status = CacheStatus.valueOf(statusText);	    					
	    					
	    					setStatusFor(status);
                            
                            updateCacheMenuItems();
	    				}	    	    		
	    			}
	    		}
	    	}	    	
	    }
	}

	/**
	 * True when the bound service holds a playlist that isSamePlaylist reports as equal, whichever
	 * track it is on.
	 */
	private boolean isPlaylistPlaying() {
    	return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }
    
	/**
	 * Compares only the playlist's own current index with the shown index; the service is not
	 * consulted.
	 */
	private boolean isCurrentTrackIndex() {
    	return (playlist != null && playlist.getCurrentIndex() == trackIndex);
    }
    
	/**
	 * Checks which track the service holds, not whether audio is running. Callers test isPlaying
	 * or isPaused separately when that matters.
	 */
	private boolean isCurrentTrackPlaying() {
    	return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex));
    }
    
	/**
	 * Does nothing unless the service is on this track. The cache status is set to PAUSED first,
	 * then the PAUSE action is delivered through startService.
	 */
	private void pausePlayback() {
        if (audioService == null || playlist == null)
            return;
                
        boolean trackPlaying = (playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex));
    	
    	if (trackPlaying) {
    		if (cacheService != null) {
    			cacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
    		}
    		
    		// The track is for this episode, so pause it
    		Intent pauseIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
    		                                                                                    
    		startService(pauseIntent);
    	}
    }
    
	/**
	 * Returns NONE while no cache service is bound, so callers can compare without their own null
	 * check.
	 */
	private CacheStatus getCacheStatus(String uri) {
		if (cacheService != null) {
			return cacheService.getStatus(uri);
		}
		else {
			return CacheStatus.NONE;
		}
	}
	
	private boolean isCurrentUri(String uri) {
		return (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()));
	}
	
	/**
	 * Returns "" when there is no playlist or trackIndex names no item. Broadcast handlers
	 * therefore test for non-empty URIs before comparing.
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
	 * False while the cache is unbound. Otherwise it is true for every status except QUEUED,
	 * DOWNLOADING, DOWNLOADED and PLAYING; for example NONE, PAUSED, CANCELLED and ERROR all allow
	 * a download.
	 */
	private boolean isDownloadable(String uri) {
		if (cacheService == null)
			return false;
		
		CacheStatus status = cacheService.getStatus(uri);
		
		return (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING);
	}
	
	private boolean isDownloading(String uri) {
		if (cacheService == null)
			return false;
		
		return (cacheService.getStatus(uri) == CacheStatus.DOWNLOADING);
	}
	
	/**
	 * Used for the cancel entries: a queued download can be cancelled as well as a running one.
	 */
	private boolean isQueuedOrDownloading(String uri) {
		if (cacheService == null)
			return false;
		
		CacheStatus status = cacheService.getStatus(uri);
		
		return (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING);
	}
    
	/**
	 * Seek bar progress is in milliseconds. playWithMode sends it as SEEK_TO and stores it in the
	 * cache; it is 0 when the seek bar cannot be found.
	 */
	private int getSeekPosition() {
    	if (getSeekBar() != null) {
    		return seekBar.getProgress();
    	}

    	return 0;
    }
    
	/**
	 * Sets the seek bar to zero if the view exists, and always resets the current time text to
	 * "0:00".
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
	
	private SeekBar getSeekBar() {
		if (seekBar == null) {
    		seekBar = (SeekBar) findViewById(R.id.seekbar);    		
    	}
		
		return seekBar;
	}
	
	private void setTotalTimeText(String s) {
		if (totalTimeText == null) {
    		totalTimeText = (TextView) findViewById(R.id.time_total);
    	}

    	if (totalTimeText != null) {
    		totalTimeText.setText(s);
    	}
	}
	
	private void setCurrentTimeText(String s) {
		if (currentTimeText == null) {
    		currentTimeText = (TextView) findViewById(R.id.time_current);
    	}

    	if (currentTimeText != null) {
    		currentTimeText.setText(s);
    	}
	}
	
	/**
	 * Shows any text, including an empty one; setStatusFor is the variant that blanks some
	 * statuses.
	 */
	private void setStatusText(String s) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		
		// The status message is always shown
		if (statusText != null) {
			statusText.setText(s);	
		}		
	}
	
	/**
	 * STOPPED and READY blank the status line; every other status shows its label from getLabel.
	 */
	private void setStatusFor(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		
		// Hide the status message for a stopped state
		if (statusText != null) {			
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");	
			}
			else {
				statusText.setText(status.getLabel(this));
			}
		}
	}
	
	private void updateCacheStatus(String fileName) {
		if (cacheService != null) {
			CacheStatus status = cacheService.getStatus(fileName);
			
			setStatusFor(status);
		}
	}
	
	/**
	 * A stored position of, for example, 125000 ms puts the seek bar at 125000 and shows it
	 * formatted. A stored 0 or a negative value resets the bar. Nothing changes while the cache is
	 * unbound.
	 */
	private void updateCacheProgress(String uri) {
		if (cacheService != null) {
			int position = cacheService.getPosition(uri);
			
			// A stored position of 0 or less puts the seekbar back to the start.
			if (position > 0 && getSeekBar() != null) {
	    		seekBar.setProgress(position);
	    		setCurrentTimeText(FormatUtils.formatMilliseconds(position));	    		
	    	} else {
	    		resetSeekBar();
	    	}
		}
	}
	
	/**
	 * Visible only when a track is shown and the service is playing this playlist on a different
	 * index. For example, shown track 3 with the playlist's current index at 5 shows the item. The
	 * menu is invalidated only when visibility actually changes.
	 */
	private void updateGotoMenuItem() {
		if (gotoTrackItem != null) {
	    	boolean visible = gotoTrackItem.isVisible();
	    	boolean visible2 = ((audioService != null && trackIndex != -1) ? (isPlaylistPlaying() && !isCurrentTrackIndex()) : false);    	
	    	
	    	if (visible != visible2) {
	    		// Update toolbar menus
	    		gotoTrackItem.setVisible(visible2);
	    		
	    		supportInvalidateOptionsMenu();
	    	}
	    }
	}
	
	/**
	 * Items are downloadable only when remote and not cached. Download shows when isDownloadable
	 * allows it, cancel only while DOWNLOADING, and delete when a remote item is cached. Each
	 * change sets menuUpdated, so the menu is invalidated at most once.
	 */
	private void updateCacheMenuItems() {
		boolean menuUpdated = false;
		
		if (cacheService != null && playlist != null) {
			final String uri = getCurrentUri();
			AudioItem item = playlist.getItem(trackIndex);
			boolean downloadable = (item != null && item.isRemote() && !cacheService.isCached(uri));						
			
			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();	    	
		    	boolean visible2 = (downloadable ? isDownloadable(uri) : false);
		    	
				if (visible != visible2) {
		        	downloadItem.setVisible(visible2);
		        	
		        	menuUpdated = true;
	        	}
			}
	    	
			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
		    	boolean visible2 = (downloadable ? isDownloading(uri) : false);    	

	        	if (visible != visible2) {
		        	cancelDownloadItem.setVisible(visible2);
		        	
		        	menuUpdated = true;
	        	}
			}	    	
	    	
			if	(deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				boolean visible2 = (item != null && item.isRemote() ? cacheService.isCached(getCurrentUri()) : false);
				
				if (visible != visible2) {
					deleteItem.setVisible(visible2);
					
					menuUpdated = true;
				}    	
			}			
		}
		else {
			// Hide everything
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				
				menuUpdated = true;
			}
			
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				
				menuUpdated = true;
			}
			
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				
				menuUpdated = true;
			}			    	
		}
		
		// onPrepareOptionsMenu recomputes visibility from the same state when the menu is rebuilt.
		if (menuUpdated) {
    		// Update toolbar menus
            supportInvalidateOptionsMenu();
		}
	}
	
	/**
	 * Maps a broadcast state to the UI. Playing resyncs the seek bar, blinks and shows the cache
	 * status, falling back to PLAYING. Paused stops blinking. Stopped resets the bar and blinks.
	 * Preparing blinks and may show buffering.
	 */
	private void applyPlaybackState(AudioService.PlaybackState state) {
		updatePlayPauseButtons(state == AudioService.PlaybackState.Playing);
		
		if (state == AudioService.PlaybackState.Playing) {
			syncPlaybackUi();
			
			startBlinking();
			
			// A cache status such as DOWNLOADED wins over PLAYING; PLAYING is used only when the
			// cache reports NONE or is unbound.
			CacheStatus status = resolveCacheStatus(getCurrentUri(), CacheStatus.PLAYING);
			
			setStatusFor(status);
		}
		else if (state == AudioService.PlaybackState.Paused) {
			stopBlinking();
			
			setStatusFor(CacheStatus.PAUSED);
		}
		else if (state == AudioService.PlaybackState.Stopped) {
			resetSeekBar();
			startBlinking();
			
			CacheStatus status = resolveCacheStatus(getCurrentUri(), CacheStatus.STOPPED);
			
			setStatusFor(status);
		}
		else if (state == AudioService.PlaybackState.Preparing) {
			startBlinking();
			
			// Show "Buffering" status immediately if not cached
			if (playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				
				// "Buffering" is only meaningful for a remote item that is being streamed, so
				// cached and local items keep their current status text.
				if (item != null && item.isRemote()) {
					if (cacheService == null || !cacheService.isCached(item.uri)) {
						setStatusText(getString(R.string.buffering));
					}
				}
			}
		}
	}
	
	/**
	 * Applies the same mapping as applyPlaybackState, but reads the state straight from the bound
	 * service. showTrack calls it last, so this status replaces the cache status that showTrack
	 * set earlier.
	 */
	private void refreshPlaybackState() {
		if (audioService != null) {
    		updatePlayPauseButtons(audioService.isPlaying());
    		
			AudioService.PlaybackState state = audioService.getState();
    		
    		if (state == AudioService.PlaybackState.Playing) {
    			syncPlaybackUi();
    			
    			startBlinking();    			
    			
    			CacheStatus status = resolveCacheStatus(getCurrentUri(), CacheStatus.PLAYING);
    			
    			setStatusFor(status);
    		}
    		else if (state == AudioService.PlaybackState.Paused) {
    			stopBlinking();
    			
    			setStatusFor(CacheStatus.PAUSED);        	
    		}
    		else if (state == AudioService.PlaybackState.Stopped) {
    			resetSeekBar();    		    	
    			startBlinking();
    			
    			CacheStatus status = resolveCacheStatus(getCurrentUri(), CacheStatus.STOPPED);
    			
    			setStatusFor(status);        	
    		}
    		else if (state == AudioService.PlaybackState.Preparing) {
    			startBlinking();		    	            	    	            						    	            		

    			// Show "Buffering" status immediately if not cached
    			if (playlist != null) {
    				AudioItem item = playlist.getItem(trackIndex);
    				
    				if (item != null && item.isRemote()) {
    					if (cacheService == null || !cacheService.isCached(item.uri)) {
    						setStatusText(getString(R.string.buffering));
    					}
    				}
    			}
    		}
		}
	}
	
	/**
	 * Always looks the seek bar up again. If the service is prepared on this track, it takes the
	 * duration and position from the service and starts the one-second updater while playing.
	 * Otherwise it shows the position stored in the cache. The change listener is reinstalled on
	 * each call, replacing the previous one.
	 */
	private void syncPlaybackUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

        // Check if the track's already loaded, e.g. where another activity shares the player service
        if (seekBar != null && audioService != null) {
        	boolean trackPlaying = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex));        	

        	// Update progress
            if (audioService.isPrepared() && trackPlaying) {
                // Duration and position from the service are both in milliseconds, matching the
                // formatMilliseconds calls used on the progress.
                seekBar.setMax(audioService.getDuration());

                int seekOffset = audioService.getPosition();

                if (seekOffset > 0) {
                    seekBar.setProgress(seekOffset);

                    setCurrentTimeText(FormatUtils.formatMilliseconds(seekOffset));	
                }
                else {
                    seekBar.setProgress(0);

                    setCurrentTimeText("0:00");
                }
                
                int totalTime = audioService.getDuration();
                
                if (totalTime > 0) {
                	setTotalTimeText(FormatUtils.formatMilliseconds(totalTime));	
                }
                else {
                	setTotalTimeText("0:00");
                }

                if (audioService.isPlaying()) {                    
                	// progressUpdater reposts itself while the service keeps playing, so one post
                	// here starts a repeating one-second refresh.
                	seekBar.postDelayed(progressUpdater, 1000);
                }
            }
            else {
            	AudioItem item = null;
            	
            	if (playlist != null) {
            		item = playlist.getItem(trackIndex);
            	}
            	
            	if (cacheService != null && item != null) {
            		int cacheOffset = cacheService.getPosition(item.uri);
            		
            		if (cacheOffset > 0) {
                        seekBar.setProgress(cacheOffset);

                        setCurrentTimeText(FormatUtils.formatMilliseconds(cacheOffset));
                    }
                    else {
                        seekBar.setProgress(0);

                        setCurrentTimeText("0:00");
                    }
            	}
            	else {
            		seekBar.setProgress(0);
            	}		            	
            }        		            
    		
    		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
    			@Override
				public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// fromUser filters out the programmatic setProgress calls made by broadcasts
					// and the timer, so they are not sent back to the service as seeks.
					if (fromUser) {
						if (audioService != null) {
							boolean trackPlaying = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex));
							
							if (trackPlaying) {
								// The service seeks only when it is on this track. Otherwise the
								// position is just stored, and the next play starts there through
								// getSeekPosition.
								audioService.seekTo(progress);
							}
																		
							setCurrentTimeText(FormatUtils.formatMilliseconds(progress));

							if (cacheService != null) {
								cacheService.setPosition(getCurrentUri(), progress);
							}
						}	        				
					}    					
				}
    			@Override
				public final void onStartTrackingTouch(SeekBar seekBar) {
				}
    			@Override
				public final void onStopTrackingTouch(SeekBar seekBar) {	        				
				}    				        			
			});
    		
    		updatePlayPauseButtons(audioService.isPlaying() && trackPlaying);
        }
	}
	
    /**
     * Updates the bar only while the service is on this track. It reschedules itself every 1000 ms
     * only while playing, so when paused it updates once and stops.
     */
    private Runnable progressUpdater = new Runnable() {
    	@Override
		public final void run() {
			// Update seekbar if we are actually playing the track
			if (seekBar != null && audioService != null) {				
				if (audioService.isPlaying() || audioService.isPaused()) {
					boolean trackPlaying = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex));
					
					if (trackPlaying) {
						int pos = audioService.getPosition();
						
						if (pos > 0) {
							seekBar.setProgress(pos);

							setCurrentTimeText(FormatUtils.formatMilliseconds(pos));
						}
						else {
							seekBar.setProgress(0);
							
							setCurrentTimeText("0:00");
						}
					}					
			        
					// Kick off the timer again if required
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);					
					}
				}
			}			
		}
	};	
	
    private void stopBlinking() {
    	if (blinker != null) {
    		blinker.stop();
    	}
    }	
    
    /**
     * Has no effect until currentTimeText has been looked up. The time is made visible first, so
     * blinking starts from a shown state.
     */
    private void startBlinking() {
    	if (blinker != null && currentTimeText != null) {    		
	    	blinker.start();	        
	    	currentTimeText.setVisibility(View.VISIBLE);
    	}
    }    

    /**
     * Each tick shows or hides the current time according to titleBlinkOn and then flips it.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
    	@Override
	    public final void run() {
	        if (currentTimeText != null) {
	        	currentTimeText.setVisibility(titleBlinkOn ? View.VISIBLE : View.INVISIBLE);
	        	titleBlinkOn = !titleBlinkOn;	        	
	        }
	    }
	});
	
	/**
	 * Exactly one of play and pause is visible. The surrounding container gets the matching click
	 * listener, so tapping anywhere on it toggles playback.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);      
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		
		if (controlsView == null) {
			controlsView = findViewById(R.id.buttons);
		}
		
		if (controlsView != null) { 
			controlsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		
		if (playButton != null) {		
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);			
		}
		

		if (pauseButton != null) {	
 			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);			
		}		
	}
	
	/**
	 * Receives downloader broadcasts; PROGRESS, CANCELLED and ERROR are handled for the shown URI,
	 * and any other action is ignored.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	String action = intent.getAction();
	    	
	    	if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
	    		String station = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	    		
	    		if (station != null && station.length() > 0) {
	    			if (station.equals(Podcast_1604925715_ac21499fce_Episode.this.getCurrentUri())) {
    					long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
    					long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
    					
    					// With a known size, for example 512000 of 1024000 bytes, the bar gets max
    					// 1024000 and progress 512000 and stays visible. It hides once progress
    					// reaches the total.
    					if (totalBytes > 0) {
    						setStatusText(FormatUtils.formatByteRange(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
    				    	
    						int progressBytesInt = FormatUtils.toIntExact(progressBytes);
    						int totalBytesInt = FormatUtils.toIntExact(totalBytes);
    						
    						if (downloadProgress == null) {
    				    		downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
    				    	}
    						
    						// Hide the progress bar once the download is complete
        			    	if (downloadProgress != null) {
        			    		downloadProgress.setMax(totalBytesInt);
        			    		downloadProgress.setProgress(progressBytesInt);
        		    			downloadProgress.setVisibility((progressBytesInt < totalBytesInt) ? View.VISIBLE : View.GONE);
        		    		}    						
    					}
    					else {
    						// When the server gives no total size, only the byte count so far is
    						// shown and the progress bar is left as it was.
    						setStatusText(FormatUtils.formatByteSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
    					}

    					updateCacheMenuItems();
	    			}
	    		}	    		
	    	}
	    	else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
	    		String station = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	    		
	    		if (station != null && station.length() > 0) {
	    			if (station.equals(Podcast_1604925715_ac21499fce_Episode.this.getCurrentUri())) {
	    				setStatusFor(CacheStatus.CANCELLED);	    		
	    		    	hideDownloadProgress();
	    		    	updateCacheMenuItems();
	    			}
	    		}	    			    					    		
	    	}
	    	else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
	    		String station = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	    		
	    		if (station != null && station.length() > 0) {
	    			if (station.equals(Podcast_1604925715_ac21499fce_Episode.this.getCurrentUri())) {	    			
	    				String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
	    				
	    				if (errorMessage != null && errorMessage.length() > 0) {
	    					setStatusText(context.getString(R.string.error_message, errorMessage));
	    				}
	    				else {
	    					setStatusFor(CacheStatus.ERROR);
	    				}
	    				
		    	    	hideDownloadProgress();
		    	    	updateCacheMenuItems();
	    			}
	    		}	    			    					    		
	    	}
	    }
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// Stops the blink timer so its runnable no longer touches views after the activity is
		// gone.
		if (blinker != null) blinker.stop();
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		// Releases the cache first, then unbinds. The audio connection is unbound even while a
		// bind is still pending, so that pending binding is not left behind.
		super.onStop();
		
		// Unload cache so it can be correctly closed
    	AudioCacheService.release(this, cacheService);
    	
        if (audioBound || audioBindRequested) {
            unbindService(audioConnection);
            
            audioBound = false;
            audioBindRequested = false;
            
            audioService = null;
        }
        
        if (cacheBound) {
        	unbindService(cacheConnection);
            
            cacheBound = false;
            cacheBindRequested = false;
            
            cacheService = null;
        }
        
        // Clean up all broadcast receivers
        if (audioReceiver != null) {
        	// Receivers are nulled after unregistering, so onStart creates and registers fresh
        	// ones.
        	broadcastManager.unregisterReceiver(audioReceiver);
        	audioReceiver = null;
        }
        
        if (downloaderReceiver != null) {
        	broadcastManager.unregisterReceiver(downloaderReceiver);
        	downloaderReceiver = null;
        }
        
        if (cacheReceiver != null) {
        	broadcastManager.unregisterReceiver(cacheReceiver);
        	cacheReceiver = null;
        }
        
        // Clearing these cached views forces fresh lookups after the next start.
        statusText = null;
        seekBar = null;
	}
	
	/**
	 * Starts playback in the mode read from preferences.
	 */
	final class PlayClickListener implements View.OnClickListener {		
		@Override
    	public final void onClick(View v) {
        	playWithMode(playerMode);

			getString(R.string.Podcast_1604925715_ac21499fce_activity_title);
     	}
    }
	
	private PlayClickListener playClickListener = new PlayClickListener();
    
    final class PauseClickListener implements View.OnClickListener {
    	@Override
    	public final void onClick(View v) {
    		pausePlayback();
     	}
    }
	
	private PauseClickListener pauseClickListener = new PauseClickListener();	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater menuInflater = getMenuInflater();
		// Item references are kept for the update methods. Share is pinned to the toolbar with its
		// icon, or removed entirely when sharing is disabled.
		menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		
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
		}	
		else {
			menu.removeItem(R.id.share);
		}
		
		return super.createOptionsMenu(menuInflater, menu);
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {		
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				
				gotoTrackItem.setVisible(playing && index != -1 && index != trackIndex);
			}
			else {
				gotoTrackItem.setVisible(false);
			}
		}

		if (downloadEnabled && cacheService != null && playlist != null) {
			final String uri = getCurrentUri();
			AudioItem item = playlist.getItem(trackIndex);
			boolean downloadable = (item != null && item.isRemote() && !cacheService.isCached(uri));
					
			if (downloadItem != null) {
				downloadItem.setVisible(downloadable ? isDownloadable(uri) : false);
			}
			
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(downloadable ? isQueuedOrDownloading(uri) : false);
			}
			
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isRemote() ? cacheService.isCached(getCurrentUri()) : false);
			}
		}
		else {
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
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
	    switch (item.getItemId()) {
	    case R.id.goto_current_track:
	    	// Jumps in place to the playlist's current track, or shows a toast when there is no
	    	// current track or no playlist.
	    	int currentIndex = -1;
	    	
	    	if (playlist != null) {
		    	currentIndex = playlist.getCurrentIndex();
		    	
		    	if (currentIndex != -1) {
			    	showTrack(currentIndex);
		    	}
		    	else {
		    		// No current track
		    		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		    	}	    		
	    	}
	    	else {
	    		// No current playlist
	    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();	    		
	    	}
	        
	        return true;
	    case R.id.preferences:
	    	startActivity(new Intent(this, PodcastPreferences.class));	    	
	    	return true;	 
	    case R.id.rewind:	        
	    	// Rewinds the service and stores 0 for the playlist's current item, which may differ
	    	// from the shown track. The seek bar is reset only when the shown track is the one the
	    	// service holds.
	    	if (isPlaylistPlaying()) {	    		
	    		audioService.seekTo(0);
	    		
	    		if (cacheService != null && playlist != null) {
	    			AudioItem track = playlist.getCurrentItem();
	    			
	    			if (track != null) {
	    				cacheService.setPosition(track.uri, 0);
	    			}
	    		}
	    		
	    		if (getSeekBar() != null && isCurrentTrackPlaying()) {
	    			seekBar.setProgress(0);

	    			setCurrentTimeText("0:00");
	    		}
			}
	    	
	    	return true;
	    case R.id.download:
	    	// A bound cache is called directly. Otherwise a DOWNLOAD intent is queued, with
	    	// autoplay off, and starting the service delivers the request even if it was not
	    	// running.
	    	if (cacheService != null) {
	    		cacheService.download(getCurrentUri(), false);
	    	}
	    	else {
	    		// Post request to intent queue on service to start caching the given URI even if not started
	        	Intent dlIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	        	                                                                                    
		        dlIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
		        
		        // Disable any auto play
				dlIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				
		        startService(dlIntent);
	    	}
	    	
	    	return true;
	    case R.id.cancel_download:
	    	if (cacheService != null) {
	    		cacheService.cancelDownload(getCurrentUri());
	    	}
	    	
	    	return true;
	    case R.id.delete:
	    	// Unbound deletion goes through a DELETE intent, in the same way as the unbound
	    	// download path.
	    	if (cacheService != null) {	    		
	    		cacheService.delete(getCurrentUri());
	    	}
	    	else {
	    		Intent dlIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

	    		dlIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
		        
		        startService(dlIntent);
	    	}
	    	
	    	return true;
	    case R.id.stop:	 
	    	// Stops only when the service is playing this activity's playlist, so playback started
	    	// elsewhere is not stopped.
	    	if (isPlaylistPlaying()) {
	    		Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);                          	                                                                                    
		                                                                                            	    			
	    		startService(stopIntent);
	    	}
		    
	    	return true;    
	    case R.id.share:
	    	// Builds "title (artist, album, date) uri" from whichever parts are non-blank. For
	    	// example, artist "A", album "B" and an unparseable date give "title (A, B) " followed
	    	// by the URI. With no non-blank part, the brackets are omitted.
	    	String title = "";
			String shareTitle = getTitle().toString();						 
				
			if (playlist != null) {				
				AudioItem track = playlist.getItem(trackIndex);
				
				if (track != null) {
					title = track.title;
					
					String artist = track.artist;
					String album = track.album;
					String date = track.date;
					
					boolean artistNonBlank = (artist != null && artist.length() > 0);
					boolean albumNonBlank = (album != null && album.length() > 0);
					boolean dateNonBlank = (date != null && date.length() > 0);
					
					if (artistNonBlank || albumNonBlank || dateNonBlank) {
						title += " (";
						
						if (artistNonBlank) {
							title += artist;
							
							if (albumNonBlank) {
								title += ", " + album;
							}
							
							if (dateNonBlank) {
								Date theDate = DateParser.parse(date);
								
								if (theDate != null) {
									// The date is shown abbreviated and date-only, using the
									// device locale through DateUtils.
									title += ", " + DateUtils.formatDateTime(this, theDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}						
							}
						}
						else if (albumNonBlank) {
							title += album;
							
							if (dateNonBlank) {
								Date theDate = DateParser.parse(date);
								
								if (theDate != null) {
									title += ", " + DateUtils.formatDateTime(this, theDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}						
							}
						}
						else if (dateNonBlank) {
							Date theDate = DateParser.parse(date);
							
							if (theDate != null) {
								title += DateUtils.formatDateTime(this, theDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);								
							}							
						}
						
						title += ")";		
					}
					
					title += " ";
					
					title += track.uri;
				}
				
				shareTitle = title;
			}
			
			// Sends plain text through the system share chooser, wrapped in the listening_to
			// string.
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
		    shareIntent.setType("text/plain");
		    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareTitle));
	        startActivity(shareIntent);
	    	 
	    	return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
	  super.onCreateContextMenu(menu, view, menuInfo);
	  
	  if (menu == null) {
		  return;
	  }
	  
	  menu.setHeaderTitle(R.string.audio_context_menu_title);
	  
	  if (cacheService != null && playlist != null) {
		  AudioItem item = playlist.getItem(trackIndex);
		  boolean downloadable = (item != null && item.isRemote() && !cacheService.isCached(getCurrentUri()));
		  
	    if (downloadable) {
	      if (downloadEnabled && isDownloadable(getCurrentUri())) {
	        addMenuItem(menu, CTX_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
	        addMenuItem(menu, CTX_DOWNLOAD, R.string.audio_context_menu_download);
	      }
	                          
	      if (isQueuedOrDownloading(getCurrentUri())) {
	        addMenuItem(menu, CTX_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
	      }
	                          
	      final String uri = getCurrentUri();
	      CacheStatus cacheStatus = ((cacheService != null) ? cacheService.getStatus(uri) : CacheStatus.NONE);                          
	      // Streaming is offered only when the item is not already streaming, downloading,
	      // downloaded, playing or paused.
	      boolean isStreamable = (cacheService != null && cacheStatus != CacheStatus.STREAMING && cacheStatus != CacheStatus.DOWNLOADING && cacheStatus != CacheStatus.DOWNLOADED && cacheStatus != CacheStatus.PLAYING && cacheStatus != CacheStatus.PAUSED);
	                          	                         
	      if (isStreamable) {
	        addMenuItem(menu, CTX_STREAM, R.string.audio_context_menu_stream);
	      }
                          
	      if (isCurrentTrackPlaying() && audioService.isPlaying()) {
	        addMenuItem(menu, CTX_PAUSE, R.string.audio_context_menu_pause);
	      }
                          
	      if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
	        addMenuItem(menu, CTX_STOP, R.string.audio_context_menu_stop);
	      }
	    }
	    else {
	      // Offer Play or Pause + Stop depending on the current status
	    	if (audioService == null) {
	      		// With no service bound, isCurrentTrackPlaying is false, so Play is always
	      		// offered.
	      		if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
	      			addMenuItem(menu, CTX_PLAY, R.string.audio_context_menu_play);
	      		}
	    	}
	    	else {
		      if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
		        addMenuItem(menu, CTX_PLAY, R.string.audio_context_menu_play);
		      }
	                          
		      if (isCurrentTrackPlaying() && audioService.isPlaying()) {
		        addMenuItem(menu, CTX_PAUSE, R.string.audio_context_menu_pause);
		      }
	                          
		      if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
		        addMenuItem(menu, CTX_STOP, R.string.audio_context_menu_stop);
		      }
		    }
	    }

	    if (seekBar != null && seekBar.getProgress() > 0) {
	      addMenuItem(menu, CTX_REWIND, R.string.audio_context_menu_rewind);
	    }
	  
	    if (cacheService.isCached(getCurrentUri())) {
	      addMenuItem(menu, CTX_DELETE_CACHED_DOWNLOAD, R.string.audio_context_menu_delete);                          
	    }
	  }
	}	

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case CTX_PLAY:            	
	    	playWithMode(playerMode);
	    	
	        break;
	    case CTX_STREAM:
	    	// Streams regardless of the preferred player mode.
	    	playWithMode(PlayerType.STREAM);
	    	
	        break;
	    case CTX_PAUSE:
	    	if (isCurrentTrackPlaying()) {
	    		pausePlayback();
	    	}
	        
	        return true;
	    case CTX_REWIND:	        
	    	if (isPlaylistPlaying()) {	    		
	    		audioService.seekTo(0);
	    		
	    		if (cacheService != null && playlist != null) {
	    			AudioItem track = playlist.getCurrentItem();
	    			
	    			if (track != null) {
	    				cacheService.setPosition(track.uri, 0);
	    			}
	    		}
	    		
	    		if (getSeekBar() != null && isCurrentTrackPlaying()) {
	    			seekBar.setProgress(0);

	    			setCurrentTimeText("0:00");
	    		}
			}
	    	
	        return true;
	    case CTX_DOWNLOAD:	    	
	    	if (cacheService != null) {
	    		cacheService.download(getCurrentUri(), false);
	    	}
	    	else {
	    		// Post request to intent queue on service to start caching the given URI even if not started
	        	Intent dlIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	        	                                                                                    
		        dlIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
		        
		        // Disable any auto play
				dlIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				
		        startService(dlIntent);	
	    	}
	    	
	        return true;   
	    case CTX_DOWNLOAD_AND_PLAY:
	    	if (playlist == null) {
	    		return true;
	    	}
	    	
	    	AudioItem currentItem = playlist.getItem(trackIndex);
	    	
	    	if (currentItem == null) {
	    		return true;
	    	}
	    	
	    	// The play PendingIntent uses the code from RequestCodes.next(). After the download,
	    	// the cache service can fire it to start this track, or the intent travels in the
	    	// AUTOPLAY_INTENT extra when the cache is not bound.
	    	int requestCode = RequestCodes.next();
	    	
	    	String name = currentItem.title;
	    	
	    	PendingIntent playPendingIntent = Podcast_1604925715_ac21499fce.createPlayPendingIntent(this, playlist, trackIndex, name, requestCode);
	    	    	
	    	if (cacheService != null) {
	    		cacheService.download(getCurrentUri(), false, true, playPendingIntent);
	    	}
	    	else {
	    		// Post request to intent queue on service to start caching the given URI and kick off the playback once done
	        	Intent dlIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	        	                                                                                    
		        dlIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
		        
				dlIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
				
		        dlIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playPendingIntent);
				
		        startService(dlIntent);
	    	}
	    	
	    	break;
	    case CTX_CANCEL_DOWNLOAD:    	
	    	if (cacheService != null) {
	    		cacheService.cancelDownload(getCurrentUri());
	    	}
	    	
	        return true;
	    case CTX_DELETE_CACHED_DOWNLOAD:
	    	if (cacheService != null) {	    		
	    		cacheService.delete(getCurrentUri());
	    	}
	    	else {
	    		Intent dlIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

	    		dlIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
		        
		        startService(dlIntent);
	    	}
	    	
	        return true;   
	    case CTX_STOP:
	    	if (isPlaylistPlaying()) {
	    		Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
		                                                                                            	    			
	    		startService(stopIntent);
	    	}

	        return true;
	    default:
	    	return super.onContextItemSelected(item);
	    }
	    
	    getString(R.string.Podcast_1604925715_ac21499fce_activity_title);
	    
	    return true;
	}
	
	private static void addMenuItem(ContextMenu menu, int id, int labelId)
	{
	    // Skips ids the menu already has, so the base class or repeated calls cannot add duplicate
	    // entries.
	    MenuItem item = menu.findItem(id);
	    if (item == null)
	    {
	      menu.add(0, id, 0, labelId);
	    }
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    // Only trackIndex is saved; the playlist is fetched again from the playlist manager in
	    // onStart.
	    super.onSaveInstanceState(savedInstanceState);

	    // Store the index of the highlighted track, if any
	    savedInstanceState.putInt("Track", trackIndex);
	}	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    // Always call the superclass so it can restore the view hierarchy
	    super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The broadcast manager must exist before onStart registers receivers.
		super.onCreate(savedInstanceState);
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
        
        setActivityTitle(R.string.Podcast_1604925715_ac21499fce_activity_title);
        
        // Inflate the music controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);        
        
        if (stub != null) {
	        // The episode controls are inflated into the ViewStub. NO_ID leaves the inflated root
	        // with the id from its own layout.
	        stub.setLayoutResource(R.layout.episode_controls);
	        stub.setInflatedId(View.NO_ID);
	        
	        View inflated = stub.inflate();
	        
	        if (inflated == null) {
	        	stub.setVisibility(View.GONE);
	        }	        
        }
        
        // Set up click listeners
        if (playButton == null) {
        	playButton = (ImageButton) findViewById(R.id.play);
        }

 		if (playButton != null) {
 			// Play and pause get click listeners and the context menu, and so does their
 			// container; updatePlayPauseButtons later swaps the container's listener.
 			playButton.setOnClickListener(playClickListener);
 			
 			registerForContextMenu(playButton);
 		}

 		if (pauseButton == null) {
 			pauseButton = (ImageButton) findViewById(R.id.pause);
 		}

 		if (pauseButton != null) {
 			pauseButton.setOnClickListener(pauseClickListener);
 			
 			registerForContextMenu(pauseButton);
 		}
 		
 		if (controlsView == null) {
 			controlsView = findViewById(R.id.buttons);
 		}
 		
 		if (controlsView != null) {
 			registerForContextMenu(controlsView);
 		}
        
        if (activityId == -1)
			activityId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce");			
        
        if (savedInstanceState != null) {
            // The restored index is displayed by onStart, which shows any trackIndex other than -1
            // once the playlist is loaded.
            trackIndex = savedInstanceState.getInt("Track");        
        
            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
        
        if (playlist != null && trackIndex == -1) {
            // Check for explicit track index extra
            Intent intent = this.getIntent();

            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);                
                
                // Retrieve new reference to playlist as one may have been cued in via the PlaylistManager
                playlist = Podcast_1604925715_ac21499fce_PlaylistManager.getCurrentPlaylist();

                showTrack(index);
            }   
        }
        
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Passing -1 resolves the tint from the toolbar theme.
        applyThemeColor(-1);
	}	    
    
    private void playWithMode(PlayerType type) {    	
    	// Does nothing unless the shown index is valid in the playlist. When the service is bound,
    	// it is given this playlist and autoplay first, so the PLAY intent's TRACK_INDEX refers to
    	// this playlist.
    	if (playlist == null || !playlist.isValidIndex(trackIndex)) {
    		return;
    	}
    	
    	if (audioService != null) {
    		audioService.setPlaylist(playlist);
    		audioService.playerType = 2;
    		audioService.setAutoPlay(true);
    	}
    	
    	AudioItem item = playlist.getItem(trackIndex);
    	
    	if (item == null) {
    		return;
    	}
    	
    	// Local files and assets play straight away, starting from the seek bar position, which is
    	// also stored in the cache.
    	if (item.isLocalFile() || item.isAsset()) {
    		// Local content is played directly
    		Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
    		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
    		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
    		
    		int seekOffset = getSeekPosition();
    		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekOffset);
    		
    		if (cacheService != null) {
    			cacheService.setPosition(item.uri, seekOffset);
    		}
    		
    		setStatusFor(CacheStatus.PLAYING);
    		startAndBindAudio(playIntent);
    		return;
    	}
    	
    	// Live streams and other non-remote items are not handled here and are ignored.
    	if (item.isLiveStream() || !item.isRemote()) {
    		return;
    	}
    	
    	if (cacheService == null) {
    		Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	// See if the file has already been downloaded
	    if (cacheService.isCached(item.uri)) {
	    	Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
	    	playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
	    	playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
	    	
	    	int seekOffset = getSeekPosition();
	    	playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekOffset);
	    	
	    	cacheService.setPosition(item.uri, seekOffset);
	    	
	    	setStatusFor((audioService != null && isCurrentUri(audioService.getCurrentItem().uri) && audioService.isStreaming()) ? CacheStatus.STREAMING : CacheStatus.PLAYING);
	    	startAndBindAudio(playIntent);
	    	return;
	    }
	    
	    // Stream mode plays the remote URI directly; the status shows PLAYING only if the service
	    // already plays this URI from a local file.
	    if (type == PlayerType.STREAM) {
	    	Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
	    	playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
	    	playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
	    	
	    	int seekOffset = getSeekPosition();
	    	playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekOffset);
	    	
	    	cacheService.setPosition(item.uri, seekOffset);
	    	
	    	setStatusFor((audioService != null && isCurrentUri(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()) ? CacheStatus.PLAYING : CacheStatus.STREAMING);
	    	startAndBindAudio(playIntent);
	    	return;
	    }
	    
	    // Otherwise download the file first
	    if (isDownloadable(item.uri)) {
	    	String url = item.uri;
	    	
	    	if (url != null && url.length() > 0) {
	    		if (StorageUtils.isStorageAvailable()) {
	    			cacheService.setPosition(item.uri, getSeekPosition());
	    			
	    			if (!cacheService.download(url, true)) {
	    				Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
	    			}
	    			
	    			return;
	    		}
	    		
	    		Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
	    	}
	    }
    }
	
	/**
	 * For example, a DOWNLOADED track that starts playing shows DOWNLOADED. The default is used
	 * only when the cache says NONE or is unbound.
	 */
	private CacheStatus resolveCacheStatus(String uri, CacheStatus defaultStatus) {
		CacheStatus status = (cacheService != null) ? cacheService.getStatus(uri) : CacheStatus.NONE;
		
		if (status == CacheStatus.NONE)
			status = defaultStatus;
		
		return status;
	}
    
    private void showTrack(int index) {
        // Indexes with no item are ignored and leave trackIndex unchanged. Otherwise the method
        // fills the title, position in the playlist, date, description, status, download progress,
        // seek bar, menus and playback state.
        if (playlist == null)
        {
            return;
        }
                
        AudioItem item = playlist.getItem(index);

        if (item == null)
        {
            return;
        }
        
        trackIndex = index;
        
        String title = item.title;
        String description = item.description;
        String date = "";
        
        // Show the date relative to now
        if (item.date != null && item.date.length() > 0) {
	       	Date theDate = DateParser.parse(item.date);
	       	Date today = new Date();
	       	
	       	if (theDate != null) {
	       		// The date is shown relative to now at minute resolution with abbreviated units;
	       		// an unparseable date is shown as its raw text.
	       		date = DateUtils.getRelativeTimeSpanString(theDate.getTime(), today.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
	       	}
	       	else {
	       		date = item.date;
	       	}
        }
  
        TextView textView = (TextView) findViewById(R.id.title_text);
        
        if (textView != null) {
        	textView.setText(title);
        }  
        
        textView = (TextView) findViewById(R.id.track_text);
        
        if (trackIndex != -1 && playlist != null) {
        	// Shown one-based: trackIndex 0 in a 12-item playlist reads as 1 of 12.
        	String trackXOfY = getString(R.string.x_of_y, trackIndex + 1, playlist.size());        	
        	
            if (textView != null) {
            	textView.setText(trackXOfY);
            	textView.setVisibility(View.VISIBLE);
            }        	
        }
        else if (textView != null) {
        	textView.setVisibility(View.GONE);
        }
        
        textView = (TextView) findViewById(R.id.date_text);
        
        if (date != null && date.length() > 0) {
        	if (textView != null) {
	        	textView.setText(date);
	        	textView.setVisibility(View.VISIBLE);
	        }
        }
        else if (textView != null) {        	
        	textView.setVisibility(View.GONE);	        	
        }
        
        textView = (TextView) findViewById(R.id.description_text);
        
        if (textView != null) {
        	// A null description shows the no_description placeholder; an empty one is shown as
        	// is.
        	textView.setText((description == null) ? getString(R.string.no_description) : description);        
        }        
        
        TextView artistHeader = (TextView) findViewById(R.id.artist_heading);
        View artistDivider = findViewById(R.id.artist_line);
        textView = (TextView) findViewById(R.id.artist_text);
        
        String artist = "";
        
        if (artist.length() > 0) {
        	if (artistHeader != null) {
        		artistHeader.setVisibility(View.VISIBLE); 
        	}

    		if (artistDivider != null) {
    			artistDivider.setVisibility(View.VISIBLE);
    		}

        	if (textView != null) {
        		textView.setText(artist);
        		textView.setVisibility(View.VISIBLE); 
        	}        	
        }
        else {
        	if (artistHeader != null) {
	        	artistHeader.setVisibility(View.GONE); 
        	}

    		if (artistDivider != null) {
    			artistDivider.setVisibility(View.GONE);
    		}

        	if (textView != null) {
        		textView.setVisibility(View.GONE);
        	}
        }   

        updateCacheStatus(item.uri);
        
        // The progress bar stays visible only while this item is actively downloading.
        if (getCacheStatus(item.uri) != CacheStatus.DOWNLOADING) {
        	hideDownloadProgress();
        }        
        
        // Adjust seekbar max if we know the duration
        if (item.duration > 0) {
            setTotalTimeText(FormatUtils.formatDuration(item.duration));

            if (getSeekBar() != null) {
                // Seek positions are in milliseconds, so the duration is scaled: 90 becomes a
                // maximum of 90000.
                seekBar.setMax(item.duration * 1000);
            }
        }

        // The stored position is applied after the maximum is set, so a saved position is not
        // clamped by an old maximum.
        updateCacheProgress(item.uri);

        updateGotoMenuItem();
        
        updateCacheMenuItems();
        
        refreshPlaybackState();
        
        String contentTitle = getString(R.string.Podcast_1604925715_ac21499fce_activity_title);
        
        String pageTitle = "Podcast (" + ActivityUtils.getActivityTitle(this, activityId) + ")";
    }
    
    /**
     * Looks the progress bar up once and caches it; it does nothing if the layout has no such
     * view.
     */
    private void hideDownloadProgress() {
    	if (downloadProgress == null) {
    		downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
    	}

    	if (downloadProgress != null) {
    		downloadProgress.setVisibility(View.GONE);
		}
    }
    
	@Override
	public void onStart() {
		// The order matters: playlist and track first, then the preference, binding both services,
		// registering receivers and finally syncing the UI. syncPlaybackUi does little here,
		// because services are null until their connections call back.
		super.onStart();

        // Attempt to load playlist if not provided (note that a calling activity may provide one)
        if (playlist == null) {
    		playlist = Podcast_1604925715_ac21499fce_PlaylistManager.getCurrentPlaylist();    		
    	}

        if (playlist != null) {
        	if (this.trackIndex != -1) {
	        	showTrack(this.trackIndex);
	        }
	        else {
	        	Intent intent = this.getIntent();
	        		       	
				if (intent != null) {
					int index = intent.getIntExtra("TRACK_INDEX", -1);
	
					if (index != -1) {
						showTrack(index);
					}	
				}
	        }
        }
        
        // Grab current player option from preferences
        playerMode = PodcastPreferences.getPlayerType(this);
        
        // Bind to AudioService
        if (!audioBound && !audioBindRequested) {
        	audioBindRequested = true;
            	
        	// Binding with BIND_AUTO_CREATE creates the audio service if needed; the intent
        	// carries player type 2.
        	Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
        	
        	intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        	
        	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }		
        
    	// Bind to audio cache
        if (!cacheBound && !cacheBindRequested) {
        	cacheBindRequested = true;
        	
        	Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
    	
        	// Always queue up the AudioCacheService Start intent (even if the service has already been created)
	    	startService(intent);

			// BIND_IMPORTANT asks the system to treat the cache service as important to this
			// client while bound.
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else if (cacheBound && cacheService != null) {
        	// Already running, but just needs to reload cache file...
        	cacheService.mergeAndDelete("audio_cache.dat");
        	cacheService.setCurrentFile("Podcast_1604925715_ac21499fce_cache.dat");
        }        
        
        // Register for player state broadcasts
        if (audioReceiver == null) {            
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            	
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");              
            
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");

            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();
            	
            if (audioReceiver != null) {
            	broadcastManager.registerReceiver(audioReceiver, intentFilter);            
            }
        }
        
        // Register for downloader broadcasts
        if (downloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");

            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();
            
            if (downloaderReceiver != null) {
            	broadcastManager.registerReceiver(downloaderReceiver, intentFilter);            
            }            
        }
        
        // Register for audio cache broadcasts
        if (cacheReceiver == null) {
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
            	
            if (cacheReceiver != null) {
            	broadcastManager.registerReceiver(cacheReceiver, intentFilter);
            }
        }
        
        // Set up playback UI
        syncPlaybackUi();
	}
	
    /**
     * The service is started before binding, so unbinding later does not end playback. If the
     * service is already bound, no connection callback will follow, so the UI is synced
     * immediately.
     */
    private void startAndBindAudio(Intent intent) {
    	// First ensure that the service is running so it doesn't prematurely destroy itself when it's unbound
    	startService(intent);
    	
    	if (!audioBound) {
    		audioBindRequested = true;
    		
    		bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    	}
    	else {
    		// Update UI elements
            syncPlaybackUi();
    	}          
	}
    
	@Override
	public void onResume() {
		super.onResume();					
	}	
	
	@Override
	public void onNewIntent(Intent intent) {
		// Reuses this instance for a new launch. It switches to the playlist manager's current
		// playlist when there is one, and shows the TRACK_INDEX extra if present.
		if (intent != null) {
            // Re-use activity
            this.setIntent(intent);
             
            Playlist playlist = Podcast_1604925715_ac21499fce_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {
                this.playlist = playlist;
            } 
            
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            
            if (index != -1) {                
                showTrack(index);
            }
        }
	}
}
