/*
 * Shows one podcast episode from a shared playlist and drives its playback and offline caching.
 * onStart loads the episode, binds AudioService and AudioCacheService, and registers three local
 * broadcast receivers; onStop reverses each step. The shown episode is fixed by trackIndex:
 * getCurrentUri resolves it to a URI, and every broadcast is acted on only when its URI or index
 * matches that episode. Playback positions flow both ways: the service's live position fills the
 * seek bar, and user seeks and position broadcasts are stored per URI in the cache service so they
 * can be restored later. Menu and context-menu entries are rebuilt from the current cache status
 * each time one of these events arrives.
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
 * Lifecycle order matters: onCreate wires views and listeners, onStart loads the track and starts
 * the bindings, and the two ServiceConnection callbacks arrive later. Any method that uses
 * audioService or audioCacheService therefore checks them for null first.
 */
public class Podcast_1604906267_a884ace02f_Episode extends MivorioActivity {
	/**
	 * Holds the index that ActivityUtils returns for the podcast activity class. It is looked up
	 * once in onCreate while still -1 and is then read by loadTrack.
	 */
	int notificationId = -1;

	/**
	 * Index into playlist of the episode on screen, or -1 before any load. Only loadTrack changes
	 * it, and only when the playlist holds an item at that index. It is saved under "Track" in
	 * onSaveInstanceState.
	 */
	private int trackIndex = -1;

	/**
	 * When true, onCreateOptionsMenu pins the share item to the action bar; when false it removes
	 * the item from the menu.
	 */
	private boolean showShareButton = true;
    /**
     * Replaced in onStart by the stored preference. startPlayback uses it to decide whether an
     * uncached remote episode is streamed (STREAM) or downloaded first.
     */
    private PlayerType playerMode = PlayerType.STREAM;
    
    /**
     * May be swapped for the service's own Playlist object when both describe the same list, so
     * that getCurrentIndex reflects the service's progress.
     */
    private Playlist playlist;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    
    /**
     * These four items are captured in onCreateOptionsMenu and stay null until the menu exists, so
     * every place that uses them checks for null.
     */
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private TextView statusText;
    private ProgressBar downloadProgress;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;

    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    
	/**
	 * Used only to restore the status text a few seconds after a Deleted broadcast.
	 */
	private final Handler handler = new Handler();

	/**
	 * Default tint used until applyTintColor derives or receives a different colour.
	 */
	private int tintColor = 0xdfffffff;

    /**
     * audioBound becomes true in onServiceConnected. audioBindRequested is set before bindService,
     * so a second onStart cannot bind again while the first connection is still pending. onStop
     * unbinds when either flag is set.
     */
    private boolean audioBound;
    private boolean audioBindRequested;
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver downloaderReceiver;

    /**
     * Follows the same pattern for the cache service, except that onStop unbinds only when
     * cacheBound is true.
     */
    private boolean cacheBound;
    private boolean cacheBindRequested;
	private AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * Static switch that hides the download menu items and the download entries in the context
	 * menu when false.
	 */
	private static boolean downloadEnabled = true;
	private LocalBroadcastManager localBroadcastManager;
	
    /**
     * Single shared instances, so updatePlayPauseButtons can swap the click behaviour of
     * buttonsView without creating new objects.
     */
    private PlayClickListener playListener = new PlayClickListener();
    private PauseClickListener pauseListener = new PauseClickListener();

    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // cast the IBinder and get AudioService instance
        	WeakBinder binder = (WeakBinder)service;
        	audioService = (AudioService) binder.reference.get();
            if (audioService == null) return;
            audioBound = true;
            
            // Called first so the seek bar shows the service's live position before the playlist
            // reconciliation below can call loadTrack.
            bindPlaybackControls();
        	// There are three outcomes when this screen already has a playlist. If the service is
        	// empty, it receives ours. If the service holds a different playlist, it receives ours
        	// only when it is idle. If it holds the same playlist, we adopt the service's
        	// instance.
        	if (playlist != null) {
        		Playlist serviceList = audioService.getPlaylist();
        		if (serviceList == null || serviceList.size() == 0) {
        			audioService.setPlaylist(playlist);
        			// Player type 2 marks the playlist as belonging to this kind of screen. The
        			// same value is checked below and in the STATE_CHANGED receiver.
        			audioService.playerType = 2;
        			
        		} else if (!playlist.isSamePlaylist(serviceList)) {
        			// A playlist that is preparing, playing or paused is left in place so that
        			// opening this screen never interrupts other audio. Any other state, such as
        			// Stopped, is overwritten.
        			PlaybackState state = serviceList.state;
        			if (state == PlaybackState.Preparing ||
        					state == PlaybackState.Playing ||
        					state == PlaybackState.Paused) {
        				// Let them keep their playlist
        				
        			} else {
        	        	audioService.setPlaylist(playlist);
        	        	audioService.playerType = 2;
        			}
        			
        		} else {
        			// Get the updated playlist
        			playlist = serviceList;
        		}
        		
        		// The goto-track menu item depends on whether the playlists match, so the menu is
        		// rebuilt after this reconciliation.
        		supportInvalidateOptionsMenu();        		
        		if (audioService != null) {
    				// When the service is paused on exactly this episode, blinking stops so that
    				// the current time stays steadily visible.
    				if (playlist.getCurrentIndex() == trackIndex) {
    					if (audioService.state == PlaybackState.Paused) {
    		    			AudioItem currentItem = playlist.getCurrentItem();
    			        	if (currentItem != null && currentItem.isSameAs(audioService.getCurrentItem())) {
    		    				stopBlinking();
    			        	}
    					}
    				}        			
        		}
        		
        	} else {
        		// With no playlist of its own, for example after process recreation, the screen
        		// adopts the service's playlist, but only when it is a type-2 playlist that this
        		// activity class created.
        		Playlist serviceList = audioService.getPlaylist();
        		if (serviceList != null && serviceList.size() > 0 && audioService.getPlayerType() == 2) {
        			// Usurp the playlist
        			String mine = Podcast_1604906267_a884ace02f_Episode.this.getClass().getName();
        			// The playlist counts as ours when its recorded class name equals this class's
        			// full name, or when its recorded activityName is contained in that full name.
        			if (mine.equals(serviceList.activityClassName) || mine.contains(serviceList.activityName)) {
            			// This should be an existing playlist of ours
        				playlist = serviceList;
            			// Shows whichever episode the service is currently on, so reopening the
            			// screen lands on the playing track.
            			loadTrack(playlist.getCurrentIndex());
        			}
        		}
        	}
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The service died without an unbind. Clearing the reference makes every later use
            // skip it until the next onStart binds again.
            audioBound = false;
            audioService = null;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // cast the IBinder and get the reference
        	@SuppressWarnings("rawtypes")
			WeakBinder binder = (WeakBinder)service;
        	// cacheBound is set even if the weak reference was already cleared. The following code
        	// then runs only when a service instance was actually obtained.
        	audioCacheService = (AudioCacheService) binder.reference.get();
            cacheBound = true;
            
            if (audioCacheService != null) {
                // Calls mergeAndDelete on the shared cache file and then selects this screen's own
                // cache file. onStart repeats this pair when the connection already exists, so the
                // selection is reapplied on every start.
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604906267_a884ace02f_cache.dat");
                
            	// Set the seekbar and cache status based on what we know
            	if (playlist != null) {
            		// The status and position shown before the cache service connected were
            		// fallbacks, so they are refreshed now that real per-URI data is available.
            		AudioItem item = playlist.getItem(trackIndex);
            		if (item != null) {
            			refreshCacheStatus(item.uri);
            			
            			boolean playingThis = false;
            			if (audioService != null) {
            				// Same rule as elsewhere: the service holds our playlist and sits on
            				// the shown index.
            				playingThis = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
            			}
            			// When this episode is live in the service, bindPlaybackControls has
            			// already set the real position, and the stored one must not overwrite it.
            			if (!playingThis) {
            				// If this is playing, bindPlaybackControls took care of it
            				restoreDownloadProgress(item.uri);
            			}
            		}
            		
            		// The download, cancel and delete items all depend on the cache service, so
            		// their visibility is recomputed once it arrives.
            		updateMenuItems();
            	}
        	}
       	}

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            audioCacheService = null;
        }
    };
    
    @Override
	protected boolean isHomeActivity() {
		return true;
	}

    @Override
	protected String getActivityType() {
		return "Podcast Episode";
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.Podcast_1604906267_a884ace02f_activity_title);
	}
    
	private static MivorioActivity.AdHelper accessChecker = new MivorioActivity.AdHelper();
	
	@Override
	protected boolean isAdEnabled() {
		// Ads are enabled only when the shared AdHelper reports them enabled for this activity
		// with the access value "none".
		final String access = "none";
		if (accessChecker.isEnabled(this, access)) {
			return true;
		}

		return false;
	}

	@Override
	protected void setContentLayout() {
		// This layout contains the music_controls ViewStub that onCreate inflates.
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	public String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604906267_a884ace02f_activity_title);

		// The stub is replaced by the episode_controls layout. With View.NO_ID as the inflated id,
		// the inflated root keeps the id from its own layout instead of taking the stub's.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.episode_controls);
			stub.setInflatedId(0xffffffff); // View.NO_ID
			if (stub.inflate() == null) {
				stub.setVisibility(View.GONE);
			}
		}
		
        // These views are registered for context menus, so a long press opens the menu built in
        // onCreateContextMenu.
        if (playButton == null) {
        	playButton = (ImageButton)findViewById(R.id.play);
        }
    	if (playButton != null) {
    		playButton.setOnClickListener(playListener);
    		registerForContextMenu(playButton);
    	}
    	
        if (pauseButton == null) {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
    	if (pauseButton != null) {
    		pauseButton.setOnClickListener(pauseListener);
    		registerForContextMenu(pauseButton);
    	}
    	
    	if (buttonsView == null) {
    		buttonsView = findViewById(R.id.buttons);
    	}
    	
    	if (buttonsView != null) {
    		registerForContextMenu(buttonsView);
    	}
    	
		// Runs only while the field still holds its -1 default.
		if (notificationId == -1) {
			notificationId =
				ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604906267_a884ace02f");
		}
		
		// Restores the episode index saved by onSaveInstanceState. Loading it here requires a
		// playlist, and onStart retries with the same index.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) { 
				loadTrack(trackIndex);
			}
		}
		
		// With no restored track, the index comes from the launching intent's TRACK_INDEX extra.
		// The playlist is first replaced by the playlist manager's current one.
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);
		    	playlist = Podcast_1604906267_a884ace02f_PlaylistManager.getCurrentPlaylist();
				loadTrack(index);
			}
		}
		
    	AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

    	// Make sure hardware volume controls work properly
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// -1 tells applyTintColor to derive the tint from the toolbar theme.
		applyTintColor(-1);
	}

	/**
	 * Visibility to apply on the next blink tick. It flips after each tick.
	 */
	private boolean blinkVisible;
	
	/**
	 * Each run of this Runnable toggles the current-time text between visible and invisible. This
	 * blinking is how a stopped, preparing or playing state is shown; it stops while paused.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeText != null) {
				currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

    private void stopBlinking() {
		if (blinker != null) {
			blinker.stop();
		}
    }
    
    /**
     * The text is forced visible when blinking starts, so the first tick does not leave it hidden.
     */
    private void startBlinking() {
		if (blinker != null && currentTimeText != null) {
			blinker.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}    	
    }
	
	@Override
	public void loadAds() {
		super.loadAds();
		
    	AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}
	
    /**
     * Receives playback broadcasts from AudioService. Every branch filters on the shown episode
     * before touching the views.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
        	
            // The state is applied only for type-2 playback where the playlist's current index is
            // the shown episode and the broadcast item matches the playlist's current item. Every
            // other state change resets the controls to the not-playing look.
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
        		String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
        		int mode = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
        		AudioItem item = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
        		if (mode == 2 && playlist != null && item != null &&
        				playlist.getCurrentIndex() == trackIndex && item.isSameAs(playlist.getCurrentItem())) {
            		// PlaybackState.valueOf throws for a null or unknown state string, so the
            		// service must send an exact enum constant name.
            		updatePlayPauseButtons(PlaybackState.valueOf(state) == PlaybackState.Playing);
            		
    				if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
    					bindPlaybackControls();
    					startBlinking();
    					
        				// The cache status wins when it is known. For example, DOWNLOADED stays on
        				// screen while playing, and PLAYING is shown only when the cache reports
        				// NONE.
        				updateStatusText(getCacheStatusOrDefault(getCurrentUri(), CacheStatus.PLAYING));
        				
        			} else if (PlaybackState.valueOf(state) == PlaybackState.Paused) {
    					stopBlinking();
        				updateStatusText(CacheStatus.PAUSED);
    					
        			} else if (PlaybackState.valueOf(state) == PlaybackState.Stopped) {
    					resetSeekBar();
    					startBlinking();
    					
        				updateStatusText(getCacheStatusOrDefault(getCurrentUri(), CacheStatus.STOPPED));
    					
        			} else if (PlaybackState.valueOf(state) == PlaybackState.Preparing) {
    					startBlinking();
        				if (playlist != null) {
	        				AudioItem currentItem = playlist.getItem(trackIndex);
	        				if (currentItem != null) {
	        					// "Buffering" is shown only for remote episodes that are not
	        					// already in the cache, because cached files start without network
	        					// loading.
	        					if (currentItem.isRemote() && 
	        							(audioCacheService == null || !audioCacheService.isCached(currentItem.uri))) {
	            					setStatusMessage(getString(R.string.buffering));
	        					}
	        				}
        				}
    				}
    				
    				if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
    					updateGotoTrackItem();
    				}
    				
    			} else {
    				// Another item or player changed state, so this episode is not the one
    				// playing. The seek bar goes back to zero and the play button returns.
    				resetSeekBar();
    				updatePlayPauseButtons(false);
    				startBlinking();
    			}
        		
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
            	// Position updates for other files are ignored. For the shown file, the bar and
            	// time text follow the service, and the position is stored so it can be restored
            	// later.
            	if (isCurrentFile(fromUri)) {
        			int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
            	
        			if (getSeekBar() != null) {
        				seekBar.setProgress(position);
        				setCurrentTime(FormatUtils.formatMilliseconds(position));
        			}
        		
					if (audioCacheService != null) {
						audioCacheService.setPosition(fromUri, position);
					}            		
            	}

            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        		// Nothing to update on this screen

            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            	// A track change is followed only while the service holds this screen's playlist,
            	// so the screen moves along to the next episode.
            	int newIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);

            	if (newIndex != trackIndex && isPlaylistPlaying()) {
	        		loadTrack(newIndex);
				}

            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
        		if (audioService != null) {
            		updateStatusText(CacheStatus.ERROR);
        		}
            }
        }
    }
    
    /**
     * Receives FileDownloader broadcasts. Only progress, cancel and error are handled, and each
     * applies only when FROM_URI equals the shown episode's URI.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
        	
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
        			long transferred = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
         			long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
         			// With a known total, the text reads "x of y" and the progress bar is set. For
         			// example, 512000 of 1024000 bytes shows the bar half full. An unknown total
         			// of 0 shows only the transferred size and leaves the bar unchanged.
         			if (total > 0) {
        				String message = FormatUtils.formatByteRange(context, transferred, total,
        						context.getString(R.string.downloading_x_of_y_bytesize));
        				setStatusMessage(message);
        				
        				setDownloadProgress(FormatUtils.toIntExact(transferred), FormatUtils.toIntExact(total));
    				} else {
        				String message = FormatUtils.formatByteSize(context, transferred,
        						context.getString(R.string.downloading_x_bytesize));
        				setStatusMessage(message);
    				}
    				updateMenuItems();
        		}
            	
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
    				updateStatusText(CacheStatus.CANCELLED);

            		hideDownloadProgress();
    				updateMenuItems();
            	}

            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
            		// The downloader's own error message is shown when present; otherwise the
            		// generic ERROR status label is used.
            		String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
            		if (errorMessage != null && errorMessage.length() > 0) {
        				setStatusMessage(context.getString(R.string.error_message, errorMessage));
            		} else {
            			updateStatusText(CacheStatus.ERROR);
            		}
            		hideDownloadProgress();
    				updateMenuItems();
            	}
            }
        }
    }

    /**
     * Receives AudioCacheService broadcasts. Except for LOADED, each one is matched against the
     * shown episode's URI before acting.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
        	
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
            	String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
            	// Only a load of the shared file or of this screen's own cache file can change
            	// what the menu should offer.
            	if (filename != null && 
        			(filename.equals("audio_cache.dat") ||
					filename.equals("Podcast_1604906267_a884ace02f_cache.dat"))) {
        			updateMenuItems();
            	}
        		
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
    				updateMenuItems();
            	}
        		
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
            		   "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            	// A file that finishes downloading and one that was already cached are treated the
            	// same: the progress bar hides, the status becomes DOWNLOADED, and that status is
            	// stored.
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
            		hideDownloadProgress();
    				updateMenuItems();
    				updateStatusText(CacheStatus.DOWNLOADED);

    				// The downloaded status is stored together with the service's current position
    				// when the service is on this track.
    				saveCacheStatus(fromUri, CacheStatus.DOWNLOADED);
            	}
            	
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
        			// The Deleted message replaces the status for 4500 ms. After that the runnable
        			// restores the status by priority: playing, then paused, then the cache
        			// service's status.
        			setStatusMessage(context.getString(R.string.status_deleted));
    				if (handler != null) {
    					// The runnable reads the service fields when it runs, not when it is
    					// posted. If onStop has cleared both services by then, only
    					// updateMenuItems runs.
    					handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Restore the status text once the Deleted message has been shown
	    						if (audioService != null) {
	    		    				if (audioService.isPlaying()) {
		    		    				updateStatusText(CacheStatus.PLAYING);
	    		    				
	    		    				} else if (audioService.isPaused()) {
		    		    				updateStatusText(CacheStatus.PAUSED);
	    		    					
	    		    				} else if (audioCacheService != null) {
		    		    				updateStatusText(audioCacheService.getStatus(getCurrentUri()));
	    		    				}
	    		    	
	    						} else if (audioCacheService != null) {
		    		    			updateStatusText(audioCacheService.getStatus(getCurrentUri()));
	    						}
	    						
	    						updateMenuItems();
							}
    					}, 4500 /* allow Deleted to show for a bit */);
    				}

        			Toast.makeText(Podcast_1604906267_a884ace02f_Episode.this,
        					context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            	}            	

            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
    				updateStatusText(CacheStatus.CANCELLED);
    				updateMenuItems();
            	}

            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
            		String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
            		if (errorMessage != null && errorMessage.length() > 0) {
        				setStatusMessage(context.getString(R.string.error_message, errorMessage));
            		} else {
        				updateStatusText(CacheStatus.ERROR);
            		}
    				updateMenuItems();
            	}
            	
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            	// This action carries the URI under the FILE key, not FROM_URI. The STATUS string
            	// must be an exact CacheStatus name, or valueOf throws.
            	String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
            	if (file != null && file.length() > 0 && file.equals(getCurrentUri())) {
            		String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
        			if (status != null) {
        				updateStatusText(CacheStatus.valueOf(status));
        				updateMenuItems();
        			}
            	}
            }
        }
    }
    @Override
    public void onBackPressed() {
    	finish();
    	
    	super.onBackPressed();
    }

    /**
     * Order within onStart: load the episode, read the player preference, bind both services,
     * register receivers, then sync the seek bar. Services that are not yet bound are skipped here
     * and handled in their connection callbacks.
     */
    @Override
    public void onStart() {
    	super.onStart();
    	
    	if (playlist == null) {
        	// Keeps an existing playlist, including one adopted from the service, and asks the
        	// manager only when none is held.
        	playlist = Podcast_1604906267_a884ace02f_PlaylistManager.getCurrentPlaylist();
    	}
    	
    	if (playlist != null) {
    		// A retained index takes priority over the intent's extra. A -1 extra loads nothing.
    		if (trackIndex != -1) {
    			loadTrack(trackIndex);
    		} else {
    			Intent intent = getIntent();
    			if (intent != null) {
    				int index = intent.getIntExtra("TRACK_INDEX", -1);
    				if (index != -1) {
    					loadTrack(index);
    				}
    			}
    		}
    	}
    	
    	playerMode = PodcastPreferences.getPlayerType(this);
    	
        if (!audioBound && !audioBindRequested) {
        	audioBindRequested = true;
        	
        	// The bind intent carries the START action and PLAYER_TYPE 2. BIND_AUTO_CREATE creates
        	// the service if it is not running.
        	Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null,
        			getApplicationContext(), AudioService.class);
        	i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        	bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
        }

    	if (!cacheBound && !cacheBindRequested) {
    		cacheBindRequested = true;
    		
    		Intent i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
    				getApplicationContext(), AudioCacheService.class);
    		// The cache service is also started, so it keeps running after onStop unbinds. This is
    		// the standard Android rule for started services, and it lets downloads continue in
    		// the background.
    		startService(i);
    		bindService(i, cacheConnection,
    				Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
    	} else if (cacheBound) {
    		if (audioCacheService != null) {
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604906267_a884ace02f_cache.dat");
    		}
    	}

        // Each receiver is registered only while its field is null. onStop unregisters and clears
        // all three, so each start registers exactly one set.
        if (audioReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
        	filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
        	filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
        	filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	audioReceiver = new AudioServiceReceiver();
	    	if (audioReceiver != null) {
		        localBroadcastManager.registerReceiver(audioReceiver, filter);
	    	}
        }
        
        if (downloaderReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED"); 
        	filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
        	filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
        	filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	downloaderReceiver = new FileDownloaderReceiver();
        	if (downloaderReceiver != null) {
		        localBroadcastManager.registerReceiver(downloaderReceiver, filter);
        	}
        }
        
        if (cacheReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
        	filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
        	filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
        	filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
        	filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
        	filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
        	filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
        	filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	cacheReceiver = new AudioCacheServiceReceiver();
        	if (cacheReceiver != null) {
		        localBroadcastManager.registerReceiver(cacheReceiver, filter);
        	}
        }
        
        // Syncs the seek bar with the service if it is already bound. Otherwise the method returns
        // early and the connection callback repeats the call.
        bindPlaybackControls();
    }

    @Override 
    public void onStop() {
    	super.onStop();

		AudioCacheService.release(this, audioCacheService);

        // Also unbinds a bind that was requested but not yet connected, then clears both flags so
        // the next onStart binds afresh.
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
            audioCacheService = null;
        }
        
        if (audioReceiver != null) {
	        localBroadcastManager.unregisterReceiver(audioReceiver);
	        audioReceiver = null;
        }

        if (downloaderReceiver != null) {
	        localBroadcastManager.unregisterReceiver(downloaderReceiver);
	        downloaderReceiver = null;
        }
        
        if (cacheReceiver != null) {
	        localBroadcastManager.unregisterReceiver(cacheReceiver);
	        cacheReceiver = null;
        }
        
        // Cleared so the next use looks these views up again through their lazy getters.
        statusText = null;
        seekBar = null;
    }
    
	/**
	 * A colour of -1 means derive it from the text colour of the toolbar theme. If that theme
	 * attribute is missing, the previous tintColor is kept. SRC_IN recolours the button icons
	 * while keeping their shapes.
	 */
	private void applyTintColor(int color) {
		if (color == -1) {
			int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
				tintColor = color;
			}
		} else {
			tintColor = color;
		}
		
		ImageView playButton = (ImageView) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pauseButton = (ImageView) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}

		TextView currentTime = (TextView)findViewById(R.id.time_current);
		if (currentTime != null) {
			currentTime.setTextColor(tintColor);
		}
		
		TextView status = (TextView)findViewById(R.id.status_text);
		if (status != null) {
			status.setTextColor(tintColor);
		}
		
		TextView totalTime = (TextView)findViewById(R.id.time_total);
		if (totalTime != null) {
			totalTime.setTextColor(tintColor);
		}
		
		TextView trackHeading = (TextView)findViewById(R.id.track_text);
		if (trackHeading != null) {
			trackHeading.setTextColor(tintColor);
		}
		
		TextView dateHeading = (TextView)findViewById(R.id.date_text);
		if (dateHeading != null) {
			dateHeading.setTextColor(tintColor);
		}
	}

	private int highlightColor;
	
	@Override
	protected void applyColors(int primaryColor, int tintColor) {
		if (primaryColor != -1) {
			highlightColor = primaryColor;
			
			LinearLayout controlsBar = (LinearLayout)findViewById(R.id.music_controls);
			if (controlsBar != null) {
				controlsBar.setBackgroundColor(highlightColor);
			}
			
			LinearLayout header = (LinearLayout)findViewById(R.id.episode_header);
			if (header != null) {
				header.setBackgroundColor(highlightColor);
			}
		}
		
		applyTintColor(tintColor);
	}
	
	/**
	 * Starts the shown episode using the player mode from the preferences.
	 */
	final class PlayClickListener implements View.OnClickListener {
         @Override
         public void onClick(View v) {
         	startPlayback(playerMode);
         	
         	getString(R.string.Podcast_1604906267_a884ace02f_activity_title);
         }
    }
    
	final class PauseClickListener implements View.OnClickListener {
         @Override
         public void onClick(View v) {
         	pausePlayback();
         }
    }

	@Override
    public void onNewIntent(Intent newIntent) {
    	if (newIntent != null) {
      		setIntent(newIntent);
       	
    		Playlist playlistMgr = Podcast_1604906267_a884ace02f_PlaylistManager.getCurrentPlaylist();
    		if (playlistMgr != null) {
    			playlist = playlistMgr;
    		}
    		
    		int index = newIntent.getIntExtra("TRACK_INDEX", -1);
    		if (index != -1) {
    			loadTrack(index);
    		}
    	}
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
    	super.onRestoreInstanceState(savedState);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
    	// Read back in onCreate under the same key. A value of -1 means no episode was loaded.
    	outState.putInt("Track", trackIndex);
    }
    
    @Override
	public void onDestroy() {
		// The blink timer is stopped so it does not keep running after the activity is gone.
		if (blinker != null) {
			blinker.stop();
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

    /**
     * The position in milliseconds taken from the seek bar, which is both the position shown on
     * screen and the one startPlayback asks the service to seek to. It is 0 when there is no seek
     * bar.
     */
    private int getSeekPosition() {
    	if (getSeekBar() != null) {
    		return seekBar.getProgress();
    	}
    	
    	return 0;
    }
    
    /**
     * Returns the shown episode's URI, or an empty string when there is no playlist or item. The
     * broadcast filters require a non-empty URI, so a missing episode never matches.
     */
    private String getCurrentUri() {
    	if (playlist != null) {
    		AudioItem currentItem = playlist.getItem(trackIndex);
    		if (currentItem != null) {
    			return currentItem.uri;
    		}
    	}
    	
    	return "";
    }
    
    /**
     * The cases are checked in order. Local files and assets play directly; live streams and other
     * non-remote items do nothing; with no cache service a toast is shown; cached files play; in
     * STREAM mode the file streams; otherwise a downloadable file is queued for download.
     */
    private void startPlayback(PlayerType playerType) {
		if (playlist == null || !playlist.isValidIndex(trackIndex)) {
			return;
		}
		
		// The service receives this playlist and auto-play before the PLAY intent arrives, so
		// TRACK_INDEX refers to this list.
		if (audioService != null) {
    		audioService.setPlaylist(playlist);
    		audioService.playerType = 2;
    		audioService.setAutoPlay(true);
		}

		AudioItem item = playlist.getItem(trackIndex);
		if (item == null) return;
		
		Intent intent;
		
		if (item.isLocalFile() || item.isAsset()) {
    		intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
    				getApplicationContext(), AudioService.class);
	    	intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        	intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        	// The seek bar position becomes the start point and is also stored, so a later reopen
        	// resumes from the same spot.
        	int seekTo = getSeekPosition();
        	intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
        	if (audioCacheService != null) {
        		audioCacheService.setPosition(item.uri, seekTo);
        	}
    		
    		updateStatusText(CacheStatus.PLAYING);
    		launchAudioService(intent);
	    	
	    	return;
		}
		
    	if (item.isLiveStream() || !item.isRemote()) {
    		return;
    	}
    	
    	if (audioCacheService == null) {
    	  	Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();

	    	return;
    	}
		
    	if (audioCacheService.isCached(item.uri)) {
    		// Can play from the cache
    		
			intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
					getApplicationContext(), AudioService.class);
	    	intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        	intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        	int seekTo = getSeekPosition();
        	intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
    		audioCacheService.setPosition(item.uri, seekTo);
    		
    		// The status reads STREAMING when the service is already streaming this same file, and
    		// PLAYING otherwise.
    		updateStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) &&
    				audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
    		launchAudioService(intent);
    		
    	} else if (playerType == PlayerType.STREAM) {
    		// Stream from the cloud
			intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
					getApplicationContext(), AudioService.class);
	    	intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        	intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        	int seekTo = getSeekPosition();
        	intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
    		audioCacheService.setPosition(item.uri, seekTo);
    		
    		// The inverse of the cached case: PLAYING when the service is already playing this
    		// file from local storage, and STREAMING otherwise.
    		updateStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) &&
    				audioService.isPlayingLocalFile() ? CacheStatus.PLAYING : CacheStatus.STREAMING);
    		launchAudioService(intent);
    		
    	} else if (isDownloadable(item.uri)) {
			String fromUri = item.uri;
			if (fromUri != null && fromUri.length() > 0) {
				if (StorageUtils.isStorageAvailable()) {
					audioCacheService.setPosition(item.uri, getSeekPosition());
					
					if (!audioCacheService.download(fromUri, true)) {
						Toast.makeText(this, R.string.error_unable_to_start_download,
								Toast.LENGTH_LONG).show();
					}
					
				} else {
					Toast.makeText(this, R.string.error_external_storage_not_available,
							Toast.LENGTH_LONG).show();
				}
			}
    	}
	}

	/**
	 * Acts only when the service holds this playlist and sits on the shown index, so the pause
	 * control cannot pause a different episode. PAUSED is stored before the PAUSE action is sent.
	 */
	private void pausePlayback() {
		if (audioService == null || playlist == null) return;

	    boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
	    if (!isPlaylistPlaying || audioService.currentIndex != trackIndex) return;
		
		if (audioCacheService != null) {
			audioCacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
		}
		
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null,
				getApplicationContext(), AudioService.class);
		startService(intent);
	}

	/**
	 * True whenever the service holds this playlist, whatever its playback state.
	 */
	private boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Compares with the playlist's own current index, not with the service's currentIndex.
	 */
	private boolean isAtCurrentTrack() {
		return		
		playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * The service holds this playlist and is on the shown episode, whether or not audio is
	 * currently audible.
	 */
	private boolean isCurrentTrackPlaying() {
		return isPlaylistPlaying() && (audioService.currentIndex == trackIndex);
	}
	
	/**
	 * The goto item is shown when the service plays this playlist and the screen shows a track
	 * other than the playlist's current one. The menu is invalidated only when visibility actually
	 * changes.
	 */
	private void updateGotoTrackItem() {
		if (gotoTrackItem != null) {
			boolean currentlyVisibile = gotoTrackItem.isVisible();
			boolean visible = (audioService != null && trackIndex != -1 && isPlaylistPlaying() && !isAtCurrentTrack());
			if (currentlyVisibile != visible) {
				gotoTrackItem.setVisible(visible);
				supportInvalidateOptionsMenu();
			}
		}
	}
	
	private void resetSeekBar() {
    	if (seekBar == null) {
        	seekBar = (SeekBar)findViewById(R.id.seekbar);
    	}
    	
    	if (seekBar != null) {
			seekBar.setProgress(0);
    	}
    	
    	// The text is reset even when the seek bar cannot be found.
    	setCurrentTime("0:00");
	}
	
	/**
	 * Restores the stored playback position for the file, not download progress. A value above 0
	 * sets the bar and time, 0 or less resets to 0:00, and nothing happens without a cache
	 * service.
	 */
	private void restoreDownloadProgress(String filePath) {
		if (audioCacheService != null) {
	    	int progress = audioCacheService.getPosition(filePath);
	    	if (progress > 0) {
	    		if (getSeekBar() != null) {
	    			seekBar.setProgress(progress);
	    			setCurrentTime(FormatUtils.formatMilliseconds(progress));
	    		}
	    	} else {
	    		resetSeekBar();
	    	}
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
	
	private void updateStatusText(CacheStatus status) {
    	if (statusText == null) {
    		statusText = (TextView)findViewById(R.id.status_text);
    	}
	
    	if (statusText != null) {
    		// STOPPED and READY show empty text. Every other status shows its label.
    		if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
    			statusText.setText("");
    			
    		} else {
    			statusText.setText(status.getLabel(this));
    		}
    	}
	}
	
	private void refreshCacheStatus(String fromUri) {
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getStatus(fromUri);
			updateStatusText(status);
		}
	}
	
	// Stores the status together with the current playback position when one is known
	private void saveCacheStatus(String fromUri, CacheStatus status) {
		// Without a cache service or playlist nothing is stored. A position of -1 means no
		// service on this track.
		if (fromUri != null && audioCacheService != null && playlist != null) {
			int position;
			// Example: while the service plays this episode at 42000 ms, both the position and the
			// status are stored in one call. On any other track, only the status is written and
			// the stored position is left as it was.
			if (isCurrentTrackPlaying()) {
				position = audioService.getPosition();
			} else {
				position = -1;
			}
			
			if (position != -1) {
				audioCacheService.setPositionAndStatus(fromUri, position, status);
				return;
			}
			
			audioCacheService.setStatus(fromUri, status);
		}
	}
	
	/**
	 * Start first, then bind. If already bound, the controls refresh now; otherwise the new
	 * binding's onServiceConnected performs the refresh.
	 */
	private void launchAudioService(Intent intent) {
    	startService(intent);
         	
    	if (audioBound) {
    		bindPlaybackControls();
    	} else {
        	audioBindRequested = true;
        	
        	bindService(intent, audioConnection,
        			Context.BIND_AUTO_CREATE);
    	}
	}
	
	/**
	 * Null and empty URIs never match, even when getCurrentUri returns an empty string.
	 */
	private boolean isCurrentFile(String fromUri) {
		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
			return true;
		}
		
		return false;
	}
	
	private boolean isDownloading(String fromUri) {
		if (audioCacheService == null) return false;

		CacheStatus status = audioCacheService.getStatus(fromUri);
		return status == CacheStatus.DOWNLOADING;
	}
	
	private boolean isQueuedOrDownloading(String fromUri) {
		if (audioCacheService == null) return false;
		
		CacheStatus status = audioCacheService.getStatus(fromUri);
		return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
	}

	/**
	 * Any status other than QUEUED, DOWNLOADING, DOWNLOADED or PLAYING allows a download,
	 * including NONE, CANCELLED and ERROR. Without a cache service, nothing is downloadable.
	 */
	private boolean isDownloadable(String fromUri) {
		if (audioCacheService == null) return false;
		
		CacheStatus status = audioCacheService.getStatus(fromUri);
		return status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING &&
				status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
	}
	
	private CacheStatus getDownloadStatus(String fromUri) {
		if (audioCacheService != null) {
			return audioCacheService.getStatus(fromUri);
		}
		
		return CacheStatus.NONE;
	}

	/**
	 * Example: a cache status of NONE, or no cache service at all, returns the given default such
	 * as PLAYING, while DOWNLOADED is returned as is.
	 */
	private CacheStatus getCacheStatusOrDefault(String fromUri, CacheStatus defaultStatus) {
		CacheStatus status = audioCacheService != null ? audioCacheService.getStatus(fromUri) : CacheStatus.NONE;
		return status != CacheStatus.NONE ? status : defaultStatus;
	}

	/**
	 * The seek bar is re-fetched on every call. When the service is prepared on this episode, live
	 * duration and position are used; otherwise the stored position from the cache service is
	 * shown. A fresh change listener is installed on every call.
	 */
	private void bindPlaybackControls() {
    	seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar == null || audioService == null) {
        	return;
        }
        
        boolean plistPlaying =
        	this.playlist != null && this.playlist.isSamePlaylist(audioService.getPlaylist());
        boolean playing =
        	plistPlaying && audioService.currentIndex == trackIndex;
        
        // The max and position share the service's units. For example, a 65000 position gives
        // progress 65000 and its formatted time; 0 or less shows 0:00.
        if (audioService.isPrepared() && playing) {
        	seekBar.setMax(audioService.getDuration());
        	
        	String timeString;
			int pos = audioService.getPosition();
			if (pos > 0) {
				seekBar.setProgress(pos);
				timeString = FormatUtils.formatMilliseconds(pos);
			} else {
				seekBar.setProgress(0);
				timeString = "0:00";
			}
			setCurrentTime(timeString);
			
			int duration = audioService.getDuration();
			timeString = duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00"; 
			setTotalTime(timeString);
			
        	// The 1-second progress polling starts only while audio is playing. A paused episode
        	// keeps the position it shows.
        	if (audioService.isPlaying()) {
        		seekBar.postDelayed(progressUpdater, 1000);
        	}
        	
        } else {
        	AudioItem item = null;
        	if (playlist != null) {
        		item = playlist.getItem(trackIndex);
        	}
        	
        	if (audioCacheService != null && item != null) {
        		String timeString;
    			int pos = audioCacheService.getPosition(item.uri);
    			if (pos > 0) {
    				seekBar.setProgress(pos);
    				timeString = FormatUtils.formatMilliseconds(pos);
    			} else {
    				seekBar.setProgress(0);
    				timeString = "0:00";
    			}
    			setCurrentTime(timeString);
        	} else {
        		seekBar.setProgress(0);
        	}
        }
        
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags count. The service seeks only when it is on this episode, but
				// the new position is always stored, so the next play starts from the dragged
				// point.
				if (fromUser && audioService != null) {
					boolean plistPlaying = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
					boolean playing = plistPlaying && audioService.currentIndex == trackIndex;
					
					if (playing) {
						audioService.seekTo(progress);
					}
					
					setCurrentTime(FormatUtils.formatMilliseconds(progress));
					
					if (audioCacheService != null) {
						audioCacheService.setPosition(getCurrentUri(), progress);
					}
				}
			}
		});
		
		// The pause button is shown only when the service is playing and is on this episode.
		updatePlayPauseButtons(audioService.isPlaying() && playing);
	}

    /**
     * Polls every 1000 ms while the service plays. After a pause the last tick updates the bar
     * once and does not repost, which ends the loop until bindPlaybackControls starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
    	@Override
    	public void run() {
	        if (seekBar != null && audioService != null) {
	            if (audioService.isPlaying() ||
	            	audioService.isPaused()) {
	        		boolean plistPlaying =
	        			playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	        		boolean playing =
	        			plistPlaying && audioService.currentIndex == trackIndex;
	        		
	        		if (playing) {
	        			int pos = audioService.getPosition();
	        			
	        			if (pos > 0) {
	        				seekBar.setProgress(pos);
	        				setCurrentTime(FormatUtils.formatMilliseconds(pos));
	        				
	        			} else {
	        				seekBar.setProgress(0);
	        				setCurrentTime("0:00");	        				
	        			}
	        		}
	        		
	        		if (audioService.isPlaying()) {
	        			seekBar.postDelayed(progressUpdater, 1000);
	        		}
	            }
	        }
    	}
    };

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.podcast_episode_options_menu, menu);

    	gotoTrackItem = menu.findItem(R.id.goto_current_track);
    	downloadItem = menu.findItem(R.id.download);
    	cancelDownloadItem = menu.findItem(R.id.cancel_download);
    	deleteItem = menu.findItem(R.id.delete);
    	
    	if (showShareButton) {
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
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Goto-track is offered only when the service holds this playlist, the playlist has a
		// current track, and that track differs from the one shown.
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int activeTrack = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(playlistPlaying && activeTrack != -1 && activeTrack != trackIndex);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}

		if (!downloadEnabled || audioCacheService == null || playlist == null) {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}

			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
			
		} else {
			String fromUri = getCurrentUri();
	    	AudioItem item = playlist.getItem(trackIndex);
	    	
			// Download actions apply only to remote episodes not yet in the cache. Delete applies
			// only to remote episodes that are cached.
			boolean canDownload = item != null && item.isRemote() && !audioCacheService.isCached(fromUri);
			
			if (downloadItem != null) {
				downloadItem.setVisible(canDownload && isDownloadable(fromUri));
			}

			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(canDownload && isQueuedOrDownloading(fromUri));
			}
			
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isRemote() && audioCacheService.isCached(getCurrentUri()));
			}
		}
		
		return super.onPrepareOptionsMenu(menu);		
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Intent intent;
    	String title;
    	
        switch (item.getItemId()) {
        case R.id.rewind:
        	// Rewind resets the service and the stored position of the playlist's current item.
        	// The seek bar moves only when that item is the shown episode.
        	if (isPlaylistPlaying()) {
        		audioService.seekTo(0);
        		
        		if (audioCacheService != null && playlist != null) {
        			AudioItem currentItem = playlist.getCurrentItem();
        			if (currentItem != null) {
        				audioCacheService.setPosition(currentItem.uri, 0);
        			}
        		}
        		
        		if (getSeekBar() != null && isCurrentTrackPlaying()) {
        			seekBar.setProgress(0);
        			setCurrentTime("0:00");
        		}
        	}
        	
        	return true;
        	
        case R.id.download:
        	// Without a bound cache service, the request goes through a DOWNLOAD intent with
        	// AUTOPLAY false.
        	if (audioCacheService != null) {
        		audioCacheService.download(getCurrentUri(), false);
        		
        	} else {
		    	intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
		    			getApplicationContext(), AudioCacheService.class);
		    	intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
	        	intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
	
		    	startService(intent);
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
		    	intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
		    			getApplicationContext(), AudioCacheService.class);
		    	intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
	
		    	startService(intent);
        	}
        
        	return true;
        	
        case R.id.goto_current_track:
        	// Jumps to the playlist's current track. A toast is shown when there is no current
        	// track or no playlist.
        	if (playlist != null) {
        		int index = playlist.getCurrentIndex();
                if (index != -1) {
        			loadTrack(index);
        			return true;
                }
        		
        		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        		return true;
        	}
        		
        	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		return true;

        // Builds share text such as "Ep 5 (Host, Pub, Mar 3) uri". Each part appears only when
        // present, and an unparseable date is left out. With no item, the text becomes empty; with
        // no playlist, it falls back to the activity title.
        case R.id.share:
        	// Share
        	title = "";
        	String activityTitle = getTitle().toString();
        	if (playlist != null) {
        		AudioItem currentItem = playlist.getItem(trackIndex);
        		if (currentItem != null) {
        			title = currentItem.title;
        			
        			// Construct a description string to include episode
        			// information in the shared text
        			String author = currentItem.artist;
        			String publisher = currentItem.album;
        			String date = currentItem.date;
        			
        			boolean hasAuthor = author != null && author.length() > 0;
        			boolean hasPublisher = publisher != null && publisher.length() > 0;
        			boolean hasDate = date != null && date.length() > 0;
        			
        			if (hasAuthor || hasPublisher || hasDate) {
	        			String description = title + " (";
	        			
		        		if (hasAuthor) {
		        			description += author;
		        			if (hasPublisher) {
		        				description += ", " + publisher;
		        			}
		        			if (hasDate) {
		        				Date parsedDate = DateParser.parse(date);
		        				if (parsedDate != null) {
		        					description += ", " +
				        				DateUtils.formatDateTime(this, parsedDate.getTime(),
				        						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		        				}
		        			}
		        			
		        		} else if (hasPublisher) {
		        			description += publisher;
		        			if (hasDate) {
		        				Date parsedDate = DateParser.parse(date);
		        				if (parsedDate != null) {
		        					description += ", " +
				        				DateUtils.formatDateTime(this, parsedDate.getTime(),
				        						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		        				}
		        			}
		        			
		        		} else if (hasDate) {
		        			Date parsedDate = DateParser.parse(date);
		        			if (parsedDate != null) {
		        				description += DateUtils.formatDateTime(this, parsedDate.getTime(),
		    	        				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		        			}
		        		}
		        		
		        		description += ")";
		        		title = description;
        			}
        			
        			title += " ";
        			title += currentItem.uri;
        		}
        		activityTitle = title;
        	}
	    	intent = new Intent(android.content.Intent.ACTION_SEND);
    	    intent.setType("text/plain");
   	    	intent.putExtra(android.content.Intent.EXTRA_TEXT,
   	    			getString(R.string.listening_to, activityTitle));
    	    break;
        	
        case R.id.stop:
    		// STOP is sent only while the service holds this playlist.
    		if (isPlaylistPlaying()) {
    	    	intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
    	    			getApplicationContext(), AudioService.class);
    	    	startService(intent);
    		}
    		
    		return true;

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
	 * While playing, the pause button shows and the whole buttons area acts as pause; otherwise
	 * the play button shows and the area starts playback.
	 */
	private void updatePlayPauseButtons(boolean playing) {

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
    		buttonsView.setOnClickListener(playing ? pauseListener : playListener);
    	}

    	if (playButton != null) {
    		playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
    	}
		
    	if (pauseButton != null) {
    		pauseButton.setVisibility(playing ? View.VISIBLE: View.GONE);
    	}
    }
	
    /**
     * Computes the same visibilities as onPrepareOptionsMenu but changes only items whose state
     * differs, and invalidates the menu only when something changed. With no cache service or
     * playlist, all three items are hidden.
     */
    private void updateMenuItems() {
    	if (audioCacheService == null || playlist == null) {
			boolean invalidate = false;
			
    		if (downloadItem != null && downloadItem.isVisible()) {
    			downloadItem.setVisible(false);
    			invalidate = true;
    		}
    		
    		if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
    			cancelDownloadItem.setVisible(false);
    			invalidate = true;
    		}
    		
    		if (deleteItem != null && deleteItem.isVisible()) {
    			deleteItem.setVisible(false);
    			invalidate = true;
    		}

    		if (invalidate) {
    			supportInvalidateOptionsMenu();
    		}
    		
    		return;
    	}
    	
    	String fromUri = getCurrentUri();
    	AudioItem item = playlist.getItem(trackIndex);
    	
		boolean canDownload = item != null && item.isRemote() && !audioCacheService.isCached(fromUri);
		boolean invalidate = false;
		
    	if (downloadItem != null) {
        	boolean currentlyVisibile = downloadItem.isVisible();
        
        	boolean visible = canDownload && isDownloadable(fromUri);
        	if (currentlyVisibile != visible) {
        		downloadItem.setVisible(visible);
        		invalidate = true;
        	}
    	}
    	
    	if (cancelDownloadItem != null) {
        	boolean currentlyVisibile = cancelDownloadItem.isVisible();
        	// The cancel item here appears only for DOWNLOADING; onPrepareOptionsMenu also shows
        	// it for QUEUED.
        	boolean visible = canDownload && isDownloading(fromUri);
        	if (currentlyVisibile != visible) {
        		cancelDownloadItem.setVisible(visible);
        		invalidate = true;
        	}
    	}
    	
    	if (deleteItem != null) {
        	boolean currentlyVisibile = deleteItem.isVisible();
			
        	boolean visible = item != null && item.isRemote() && audioCacheService.isCached(getCurrentUri());
        	if (currentlyVisibile != visible) {
        		deleteItem.setVisible(visible);
        		invalidate = true;
        	}
    	}
		
		if (invalidate) {
			supportInvalidateOptionsMenu();
		}
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) return;
		
		menu.setHeaderTitle(R.string.audio_context_menu_title);
    	
    	if (audioCacheService == null || playlist == null) {
    		return;
    	}
    	
    	AudioItem item = playlist.getItem(trackIndex);
    	if (item != null && item.isRemote() && !audioCacheService.isCached(getCurrentUri())) {
    		if (downloadEnabled && isDownloadable(getCurrentUri())) {
	    		addMenuItemIfMissing(menu, 11, R.string.audio_context_menu_download_and_play);
	    		addMenuItemIfMissing(menu, 12, R.string.audio_context_menu_download);
    		}

    		if (isQueuedOrDownloading(getCurrentUri())) {
    			addMenuItemIfMissing(menu, 13, R.string.audio_context_menu_cancel_download);
    		}
    		
			// Streaming is offered only when the cache status is none of STREAMING, DOWNLOADING,
			// DOWNLOADED, PLAYING or PAUSED.
			boolean canStream = false;
			String fromUri = getCurrentUri();
			if (audioCacheService != null) {
				CacheStatus status = audioCacheService.getStatus(fromUri);
				canStream = status != CacheStatus.STREAMING &&
						status != CacheStatus.DOWNLOADING &&
						status != CacheStatus.DOWNLOADED &&
						status != CacheStatus.PLAYING &&
						status != CacheStatus.PAUSED;
			}
			
    		if (canStream) {
    			addMenuItemIfMissing(menu, 14, R.string.audio_context_menu_stream);
    		}
    		
    		if (isCurrentTrackPlaying() && audioService.isPlaying()) {
	    		addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
    		}

    		if (isCurrentTrackPlaying() &&
    				(audioService.isPlaying() || audioService.isPaused())) {
	    		addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
    		}

    	} else {
    		if (audioService == null) {
        		if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
        			addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
        		}

    		} else {
        		// Play is offered unless the service is audibly playing this episode. Pause and
        		// stop require the service to be on this episode.
        		if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
        			addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
        		}
        		
        		if (isCurrentTrackPlaying() && audioService.isPlaying()) {
    	    		addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
        		}

        		if (isCurrentTrackPlaying() && 
        				(audioService.isPlaying() || audioService.isPaused())) {
    	    		addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
        		}
    		}
    	}
		
		// Rewind is offered only when the seek bar is away from zero.
		if (seekBar != null && seekBar.getProgress() > 0) {
    		addMenuItemIfMissing(menu, 18, R.string.audio_context_menu_rewind);
		}

		if (audioCacheService.isCached(getCurrentUri())) {
			addMenuItemIfMissing(menu, 19, R.string.audio_context_menu_delete);
		}
	}
	
	/**
	 * Adds the item with group 0 and order 0, but only when no item with that id exists, so
	 * repeated additions never duplicate an entry.
	 */
	private static void addMenuItemIfMissing(ContextMenu menu, int itemId, int titleId) {
		if (menu.findItem(itemId) == null) {
			menu.add(0, itemId, 0, titleId);
		}
	}
	
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	Intent intent;
    	
    	switch (item.getItemId()) {
    	case 15: // Play
    		startPlayback(playerMode);
    		
         	getString(R.string.Podcast_1604906267_a884ace02f_activity_title);

    		return true;
    		
    	case 16: // Pause
    		if (isCurrentTrackPlaying()) {
    			pausePlayback();
    		}
    		
    		return true;
    		
    	case 17: // Stop
    		if (isPlaylistPlaying()) {
		    	intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
		    			getApplicationContext(), AudioService.class);
		    	startService(intent);
    		}
    		
    		return true;
    		
    	case 11: // Download and Play
	    	if (playlist != null) {
	    		AudioItem currentItem = playlist.getItem(trackIndex);
	    		if (currentItem != null) {
	            	// A fresh request code keeps this PendingIntent from matching an earlier one.
	            	// The cache service uses the intent to start playback when the download
	            	// completes.
	            	int requestCode = RequestCodes.next();
	                final PendingIntent playIntent = Podcast_1604906267_a884ace02f.createPlayPendingIntent(
                    		this, playlist, trackIndex, currentItem.title, requestCode);
	        		if (audioCacheService != null) {
	        			audioCacheService.download(getCurrentUri(), false, true, playIntent);
	        			
	        		} else {
				    	intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
				    			getApplicationContext(), AudioCacheService.class);
				    	intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
			        	intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
			        	intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
			        	startService(intent);
	        		}
	        		
	        		getString(R.string.Podcast_1604906267_a884ace02f_activity_title);
	    		}
	    	}
    		
    		return true;

    	case 12: // Download
    		if (audioCacheService != null) {
    			audioCacheService.download(getCurrentUri(), false);
    			
    		} else {
    	    	intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
    	    			getApplicationContext(), AudioCacheService.class);
    	    	intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
            	intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);

    	    	startService(intent);
    		}
        
        	return true;
        	
    	case 13: // Cancel Download
    		if (audioCacheService != null) {
    			audioCacheService.cancelDownload(getCurrentUri());
    		}
    		
    		return true;

    	case 14: // Stream
    		// Streams even when the stored preference says download.
    		startPlayback(PlayerType.STREAM);
    		
    		getString(R.string.Podcast_1604906267_a884ace02f_activity_title);
    		
    		return true;
    		
    	case 18: // Rewind
    		if (isPlaylistPlaying()) {
        		audioService.seekTo(0);
    
        		if (audioCacheService != null && playlist != null) {
        			AudioItem currentItem = playlist.getCurrentItem();
        			if (currentItem != null) {
        				audioCacheService.setPosition(currentItem.uri, 0);
        			}
        		}
        		
        		if (getSeekBar() != null && isCurrentTrackPlaying()) {
        			seekBar.setProgress(0);
        			setCurrentTime("0:00");
        		}
        	}
        	
        	return true;
    		
    	case 19: // Delete
    		if (audioCacheService != null) {
    			audioCacheService.delete(getCurrentUri());
    		
    		} else {
		    	intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
		    			getApplicationContext(), AudioCacheService.class);
		    	intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
    	
		    	startService(intent);
    		}
    		
    		return true;
    		
    	default:
    		return super.onContextItemSelected(item);
        }
    }
    
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}

		return seekBar;
	}

	private void setCurrentTime(String currentTime) {
		if (currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}

		if (currentTimeText != null) {
			currentTimeText.setText(currentTime);
		}
	}
	
	private void setTotalTime(String totalTime) {
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}

		if (totalTimeText != null) {
			totalTimeText.setText(totalTime);
		}
	}

	/**
	 * The bar hides once progress reaches max. For example, 300 of 1000 shows the bar, and 1000 of
	 * 1000 hides it.
	 */
	private void setDownloadProgress(int progress, int max) {
    	if (downloadProgress == null) {
        	downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
    	}
    	
    	if (downloadProgress != null) {
        	downloadProgress.setMax(max);
        	downloadProgress.setProgress(progress);
        	downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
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
	 * An index with no item, including -1, returns without any change, so trackIndex and the
	 * screen keep the previous episode.
	 */
	private void loadTrack(int index) {
		if (playlist == null) return;
		
		AudioItem item = playlist.getItem(index);
		if (item == null) return;

		trackIndex = index;

		String title = item.title;
   		String description = item.description;

		String date = "";
    	if (item.date != null && item.date.length() > 0) {
    		Date parsedDate = DateParser.parse(item.date);
    		
    		Date currentDate = new Date();
    		if (parsedDate != null) {
    			// Parsed dates show as a relative span with minute resolution, such as "5 min.
    			// ago". Unparseable dates show the raw string.
    			date = DateUtils.getRelativeTimeSpanString(
    					parsedDate.getTime(), currentDate.getTime(),
    					DateUtils.MINUTE_IN_MILLIS,
    					DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
    		} else {
    			date = item.date;
    		}
    	}
    	
		TextView titleView = (TextView)findViewById(R.id.title_text);
		if (titleView != null) {
			titleView.setText(title);
		}

    	TextView trackHeading = (TextView)findViewById(R.id.track_text);
    	if (trackIndex != -1 && playlist != null) {
    		// Shown 1-based: index 0 in a 12-item playlist reads as 1 of 12.
    		String trackLabel = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
    		if (trackHeading != null) {
    			trackHeading.setText(trackLabel);
    			trackHeading.setVisibility(View.VISIBLE);
    		}
    	} else {
    		if (trackHeading != null) {
    			trackHeading.setVisibility(View.GONE);
    		}
    	}
    	
		TextView dateHeading = (TextView)findViewById(R.id.date_text);
    	if (date != null && date.length() > 0) {
    		if (dateHeading != null) {
    			dateHeading.setText(date);
    			dateHeading.setVisibility(View.VISIBLE);
    		}
    	} else {
    		if (dateHeading != null) {
    			dateHeading.setVisibility(View.GONE);
    		}
    	}

		TextView descriptionText = (TextView)findViewById(R.id.description_text);
		if (descriptionText != null) {
			// Falls back to the no_description text when the item has no description.
			descriptionText.setText(description != null ? description :
				getString(R.string.no_description));
		}

		TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artist = (TextView)findViewById(R.id.artist_text);
		
		String artistString = "";
		if (artistString.length() > 0) {
	    	if (artistHeading != null) {
	    		artistHeading.setVisibility(View.VISIBLE);
	    	} 
	    	
	    	if (artistLine != null) {
				artistLine.setVisibility(View.VISIBLE);
	    	}

	    	if (artist != null) {
				artist.setText(artistString);
				artist.setVisibility(View.VISIBLE);
	    	}
		} else {
	    	if (artistHeading != null) {
	    		artistHeading.setVisibility(View.GONE);
	    	} 
	    	
	    	if (artistLine != null) {
				artistLine.setVisibility(View.GONE);
	    	}

	    	if (artist != null) {
	    		artist.setVisibility(View.GONE);
	    	}
		}
		
		refreshCacheStatus(item.uri);
		// The progress bar stays visible only while this file is still downloading.
		if (getDownloadStatus(item.uri) != CacheStatus.DOWNLOADING) {
			hideDownloadProgress();
		}
		
		if (item.duration > 0) {
			String durationString = FormatUtils.formatDuration(item.duration);
			setTotalTime(durationString);
			
        	if (getSeekBar() != null) {
        		// item.duration is multiplied by 1000 to match the seek bar's position units. For
        		// example, 1800 gives a max of 1800000. The max is left unchanged when duration is
        		// 0.
        		seekBar.setMax(item.duration * 1000);
        	}
		}
		
		// The stored position is restored after the max is set. refreshPlaybackState may then
		// replace both with live values.
		restoreDownloadProgress(item.uri);
		
		updateGotoTrackItem();
    	updateMenuItems();
		// Applied last, so live service values override the stored position restored above.
		refreshPlaybackState();
		
		getString(R.string.Podcast_1604906267_a884ace02f_activity_title);
		String screenName = "Podcast (" + ActivityUtils.getActivityTitle(this, notificationId) + ")";
	}
	
	/**
	 * Reads the service's current state directly, not from a broadcast, and applies the same
	 * per-state updates as the STATE_CHANGED receiver but without its track filter. It does
	 * nothing when the service is unbound.
	 */
	private void refreshPlaybackState() {
		if (audioService != null) {
    		updatePlayPauseButtons(audioService.isPlaying());
    		
			PlaybackState state = audioService.getState();
			if (state == PlaybackState.Playing) {
				bindPlaybackControls();
				startBlinking();
				
				updateStatusText(getCacheStatusOrDefault(getCurrentUri(), CacheStatus.PLAYING));
				
			} else if (state == PlaybackState.Paused) {
				stopBlinking();
				updateStatusText(CacheStatus.PAUSED);
				
			} else if (state == PlaybackState.Stopped) {
				resetSeekBar();
				startBlinking();

				updateStatusText(getCacheStatusOrDefault(getCurrentUri(), CacheStatus.STOPPED));
				
			} else if (state == PlaybackState.Preparing) {
				startBlinking();
				
				if (playlist != null) {
    				AudioItem currentItem = playlist.getItem(trackIndex);
    				if (currentItem != null) {
    					if (currentItem.isRemote() &&
    						(audioCacheService == null || !audioCacheService.isCached(currentItem.uri))) {
        					setStatusMessage(getString(R.string.buffering));
    		    		}
    				}
				}
			}
		}
	}
}
