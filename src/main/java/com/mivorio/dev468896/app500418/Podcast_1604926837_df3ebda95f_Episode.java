/*
 * Shows one podcast episode from a shared playlist and lets the user play, pause, stream,
 * download, cancel or delete it. onStart binds the playback and cache services and registers three
 * local broadcast receivers; onStop undoes all of that, so the service fields can be null at any
 * point and every helper checks them first. The receivers ignore any broadcast that is not about
 * the URI of the track at currentTrack. Buttons, the context menu and the options menu act through
 * the bound services, or send the service an intent when it is not bound. After each event the
 * status line, seek bar and menu visibility are recomputed from the services' state.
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

public class Podcast_1604926837_df3ebda95f_Episode extends MivorioActivity {
	/**
	 * Turns cache-service broadcasts into updates of the status line, menu items and download bar.
	 * Only intents whose FROM_URI or FILE equals the shown track's URI have an effect. Each branch
	 * returns, so one intent is handled by exactly one branch.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();

	        // LOADED names the cache data file that finished loading. The menu is refreshed only
	        // for the two files this screen uses: the one merged when the service connects and the
	        // one set as current.
	        if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
	        	String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
	        	if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604926837_df3ebda95f_cache.dat")))
	        		updateMenuItems();
	        	return;
	        }
	        	
	        // A download of the shown track has begun. Only the menu needs updating, because
	        // canDownload and isDownloading read the new status from the service.
	        if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
	        	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	        	if (fromUri != null && fromUri.length() > 0) {
		        	if (fromUri.equals(getCurrentFile())) {
		        		updateMenuItems();
		        	}
	        	}
	        	return;
	        }
	        	
	        // A finished download and a file already in the cache end the same way: the byte
	        // progress bar is hidden and the item is stored as DOWNLOADED.
	        if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
	        		"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
	        	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	        	if (fromUri != null && fromUri.length() > 0) {
		        	if (fromUri.equals(getCurrentFile())) {
			        	hideProgress();
		        		updateMenuItems();
		        		showStatus(CacheStatus.DOWNLOADED);
		        		if (cacheService != null && playlist != null) {
		        			// When the service is on this track, the live playback position is
		        			// saved together with the status, so the episode can resume there
		        			// later. Example: playing at 63000 ms gives setPositionAndStatus(uri,
		        			// 63000, DOWNLOADED). Otherwise only the status changes.
		        			int position = isPlayingCurrent() ? playbackService.getPosition() : -1;
		        			if (position != -1)
		        				cacheService.setPositionAndStatus(fromUri, position, CacheStatus.DOWNLOADED);
		        			else
		        				cacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
		        		}
		        	}
	        	}
	        	return;
	        }

	        if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
	        	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	        	if (fromUri != null && fromUri.length() > 0) {
	        		if (fromUri.equals(getCurrentFile())) {
	        			// The deleted text is temporary. After 4.5 seconds the runnable below
	        			// replaces it with the state that holds at that moment: playing or paused
	        			// from the playback service first, and the cache status as the fallback.
	        			showStatusText(context.getString(R.string.status_deleted));
	        			if (handler != null) {
		        			handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (playbackService != null) {
										if (playbackService.isPlaying())
											showStatus(CacheStatus.PLAYING);
										else if (playbackService.isPaused())
											showStatus(CacheStatus.PAUSED);
										else if (cacheService != null)
											showStatus(cacheService.getStatus(getCurrentFile()));
									} else if (cacheService != null)
										showStatus(cacheService.getStatus(getCurrentFile()));
									
									updateMenuItems();
								}    				
		        			}, 4500L);
	        			}

	        			Toast.makeText(Podcast_1604926837_df3ebda95f_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
	        		}
	        	}
	        	return;
	        }
	        
	        if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
	        	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	        	if (fromUri != null && fromUri.length() > 0) {
	        		if (fromUri.equals(getCurrentFile())) {
	        			showStatus(CacheStatus.CANCELLED);
	        			updateMenuItems();
	        		}
	        	}
	        	return;				
	        }
	        
	        if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
	        	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	        	if (fromUri != null && fromUri.length() > 0) {
	        		if (fromUri.equals(getCurrentFile())) {
	        			// The service's own error text is shown when it is non-empty; otherwise
	        			// the generic label of the ERROR status is used.
	        			String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
	        			if (errorMessage != null && errorMessage.length() > 0)
	        				showStatusText(context.getString(R.string.error_message, errorMessage));
	        			else
		        			showStatus(CacheStatus.ERROR);
	        			updateMenuItems();
	        		}
	        	}
	        	return;
	        }
	        
	        if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
	        	String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
	        	if (file != null && file.length() > 0 && file.equals(getCurrentFile())) {
	        		String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
	        		if (status != null) {
	        			// The STATUS extra must be the exact name of a CacheStatus constant; for
	        			// any other non-null string Enum.valueOf throws IllegalArgumentException.
	        			CacheStatus cs = CacheStatus.valueOf(status);
		        		showStatus(cs);
		        		updateMenuItems();
	        		}
	        	}
	        	return;
	        }
		}    	
	}
	
	/**
	 * Turns playback-service broadcasts into updates of the play and pause buttons, the seek bar,
	 * the status line and the loaded track.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();

	        if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
	        	String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
    			int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
	        	AudioItem ai = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
	    		// A state is applied only when it comes from player type 2 (the type this screen
	    		// puts in its own intents), the playlist's current index is the shown track, and
	    		// the broadcast item is that same item. Any other state resets the bar, shows the
	    		// play button and stops blinking, because playback then belongs to a different
	    		// track or screen.
	    		if (playerType == 2 && playlist != null &&
	    				ai != null && playlist.getCurrentIndex() == currentTrack && ai.isSameAs(playlist.getCurrentItem())) {
	    			PlaybackState ps = PlaybackState.valueOf(state);		        		
	    			updateControls(ps == PlaybackState.Playing);
	        		if (ps == PlaybackState.Playing) {
	    				// refreshProgress restarts the once-a-second progressUpdater. The updater
	    				// stops rescheduling itself as soon as the service is no longer playing.
	    				refreshProgress();
	    				stopBlink();
	    				// resolveCacheStatus prefers the cache's own status, so a downloaded file
	    				// keeps its cache label. PLAYING is shown only when the cache reports NONE
	    				// or is not bound.
	    				showStatus(resolveCacheStatus(getCurrentFile(), CacheStatus.PLAYING));
	        		} else if (ps == PlaybackState.Paused) {
	    				startBlink();
	    				showStatus(CacheStatus.PAUSED);
	    			} else if (ps == PlaybackState.Stopped) {
	    				resetProgress();
	    				stopBlink();
	    				showStatus(resolveCacheStatus(getCurrentFile(), CacheStatus.STOPPED));
	    			} else if (ps == PlaybackState.Preparing) {
	    				stopBlink();

	    				if (playlist != null) {
	    					AudioItem item = playlist.getItem(currentTrack);
	    					if (item != null) {
	    						// Buffering text is shown only for downloadable items that are not
	    						// yet cached, because a cached file plays from storage.
	    						if (item.isDownloadable()) {
	    			    			if (cacheService == null || !cacheService.isCached(item.uri))
	    			    				showStatusText(getString(R.string.buffering));    			    		
	    						}
	    					}
	    				}
	    			}

	        		// The goto-current item is re-evaluated whenever playback starts, since the
	        		// playlist's current index can then differ from the shown track.
	        		if (PlaybackState.valueOf(state) == PlaybackState.Playing)			        		
	        			updateGotoMenu();
	    		}
	    		else {
	    			resetProgress();
	    			updateControls(false);
	    			stopBlink();
	    		}
	        	return;
	        }
	        
	        if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
	        	String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
	    		// Positions for other files are ignored. For the shown file, the bar and elapsed
	    		// time follow the service, and the position is stored in the cache so a later play
	    		// can resume from it.
	    		if (isCurrentFile(file)) {
	    			int progress = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
        			if (getSeekBar() != null) {
        				seekBar.setProgress(progress);
		            	setCurrentTime(FormatUtils.formatMilliseconds(progress));
        			}
	    			if (cacheService != null)
	    				cacheService.setPosition(file, progress);
	    		}
	        	return;
	        }

	        // Received with no change to this screen.
	        if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	        	return;
	        }
	        
	        if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
	        	// The service moved to another track. The screen follows it only while the service
	        	// holds this screen's playlist, and skips the reload when that track is already
	        	// shown.
	        	int t = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
	        	if (t != currentTrack && isPlaylistActive())
	        		loadTrack(t);
	        	return;
	        }
	        
	        if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
        		// The error status is shown only while the playback service is bound.
        		if (playbackService != null) { 
        			showStatus(CacheStatus.ERROR);
        		}
	        	return;
	        }
		}
	}

	/**
	 * Turns downloader broadcasts about the shown track into byte-count text and a determinate
	 * progress bar.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();

	        if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
	        	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	        	if (fromUri != null && fromUri.length() > 0) {
	        		if (fromUri.equals(getCurrentFile())) {
		        		long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
		        		long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
		        		
		        		// A known total sizes the bar in bytes. Example: 250000 of 1000000 bytes
		        		// sets max 1000000 and progress 250000, and the bar stays visible. When
		        		// progress reaches the total, the bar is hidden. With a total of 0 or
		        		// less, only the byte-count text is shown.
		        		if (totalBytes > 0) {
		    	            showStatusText(FormatUtils.formatByteRange(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
		    	            // ProgressBar takes int values, so both byte counts go through
		    	            // FormatUtils.toIntExact before use.
		    	            int progress = FormatUtils.toIntExact(progressBytes);
		    	            int total = FormatUtils.toIntExact(totalBytes);
		    	            if (downloadProgress == null)
		    	            	downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		    	            if (downloadProgress != null) {
		    	            	downloadProgress.setMax(total);
		    	            	downloadProgress.setProgress(progress);
		    	            	downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
		    	            }
		        		} else {
		        			showStatusText(FormatUtils.formatByteSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
		        		}
	        			updateMenuItems();
	        		}
	        	}
	        	return;
	        }	        
	        if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
	        	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	        	if (fromUri != null && fromUri.length() > 0) {
	        		if (fromUri.equals(getCurrentFile())) {
	        			showStatus(CacheStatus.CANCELLED);
	        			// Cancel and error both hide the bar, so a partly filled bar is not left
	        			// on screen after the transfer ends.
	        			hideProgress();
	        			updateMenuItems();
	        		}
	        	}
	        	return;
	        }	        
	        if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
	        	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	        	if (fromUri != null && fromUri.length() > 0) {
	        		if (fromUri.equals(getCurrentFile())) {
	        			String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
	        			if (errorMessage != null && errorMessage.length() > 0)
	        				showStatusText(context.getString(R.string.error_message, errorMessage));
	        			else
		        			showStatus(CacheStatus.ERROR);
	        			hideProgress();
	        			updateMenuItems();
	        		}
	        	}
	        	return;
	        }	        
		}
	}
	
	/**
	 * Static switch shared by all instances. It gates the download entries of the context menu and
	 * the download, cancel and delete options items; when it is false those options items stay
	 * hidden.
	 */
	private static boolean downloadsEnabled = true;

	/**
	 * Context menu item ids. onCreateContextMenu adds items with these ids and
	 * onContextItemSelected dispatches on them, so both depend on the same values.
	 */
	private static final int MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL = 13;
	private static final int MENU_STREAM = 14;
	private static final int MENU_PLAY_LOCAL = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_SEEK_START = 18;
	private static final int MENU_DELETE = 19;
	
	/**
	 * A single instance shared across all instances of this screen; isAdEnabled asks it.
	 */
	private static MivorioActivity.AdHelper licenseChecker = new MivorioActivity.AdHelper();
	
	/**
	 * serviceBindRequested is set as soon as bindService is called, while serviceBound is set only
	 * when onServiceConnected receives a live service. onStart checks both so that a bind still in
	 * progress is not repeated, and onStop clears both.
	 */
	private boolean serviceBound;
	private boolean serviceBindRequested;
	/**
	 * Null whenever the playback service is not connected; every use checks it first.
	 */
	private AudioService playbackService;

	/**
	 * The same pair of flags for the cache service. cacheBound is set on connection even when the
	 * weak reference returns null.
	 */
	private boolean cacheBound;
	private boolean cacheBindRequested;
	private AudioCacheService cacheService;
	
	/**
	 * Index of the podcast activity class, from ActivityUtils. It is looked up in onCreate only
	 * while it is still -1.
	 */
	int activityId = -1;
	/**
	 * Index into playlist of the episode on screen, or -1 before any track is loaded. It is saved
	 * under "Track" and read back in onCreate.
	 */
	private int currentTrack = -1;
	/**
	 * Flipped on every blink tick, so the elapsed-time view alternates between visible and
	 * invisible.
	 */
	private boolean timeTextVisible;

	private AudioServiceReceiver audioReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	private LocalBroadcastManager localBroadcastManager;

	private Playlist playlist;

	/**
	 * Options menu items captured in onCreateOptionsMenu. They stay null until the menu is first
	 * built, so every updater checks them.
	 */
	private MenuItem gotoCurrentItem;

	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private SeekBar seekBar;
	private ProgressBar downloadProgress;
	
	private int headerColor;
	private int accentColor = -536870913;
	
	private boolean showShare = true;

	/**
	 * Player choice read from PodcastPreferences in each onStart; the play button and
	 * MENU_PLAY_LOCAL pass it to playTrack.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * Main-thread handler used for the delayed status restore after a delete.
	 */
	private final Handler handler = new Handler();
	
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();
	/**
	 * Binding callback for the playback service. The binder carries the service through a weak
	 * reference; if that reference is already cleared, the connection is ignored and serviceBound
	 * stays false.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		public final void onServiceConnected(ComponentName name, IBinder service) {
			playbackService = (AudioService)((WeakBinder)service).reference.get();
			if (playbackService == null)
				return;
			
            serviceBound = true;
            
            refreshProgress();
            
            // Reconciles the two playlists. An empty service playlist is replaced by this one. An
            // equal playlist replaces ours, so both share the service's instance and its current
            // index. A different playlist is replaced only while the service is not preparing,
            // playing or paused, so active playback started elsewhere keeps running.
            if (playlist != null) {
            	Playlist s = playbackService.getPlaylist();
    			if (s == null || s.size() == 0) {
    				playbackService.setPlaylist(playlist);
    				playbackService.playerType = 2;
    			} else {
    				if (playlist.isSamePlaylist(s))
    					playlist = s;
    				else {
    					if (s.state != PlaybackState.Preparing &&
    							s.state != PlaybackState.Playing &&
    							s.state != PlaybackState.Paused) {
            				playbackService.setPlaylist(playlist);
            				playbackService.playerType = 2;
    					}
    				}
    			}
    			
            	// Goto-current visibility depends on the playlist just reconciled, so the options
            	// menu is rebuilt.
            	supportInvalidateOptionsMenu();

            	// When the service is paused on this same item, the elapsed time blinks again.
            	if (playbackService != null && playlist.getCurrentIndex() == currentTrack &&
            			playbackService.state == PlaybackState.Paused) {
        			AudioItem ai = playlist.getCurrentItem();
	   				if (ai != null) {
    		           	if (ai.isSameAs(playbackService.getCurrentItem()))
    		           		startBlink();
	   				}
            	}
            } else {
            	// With no playlist yet, the screen adopts the service's playlist, but only if the
            	// service uses player type 2 and the playlist records this class by full name or
            	// by a name contained in it. The playlist's current track is then shown.
            	Playlist s = playbackService.getPlaylist();
            	if (s != null && s.size() > 0 && playbackService.getPlayerType() == 2) {
            		String cn = getClass().getName();
            		if (cn.equals(s.activityClassName) || cn.contains(s.activityName)) {
            			playlist = s;
            			loadTrack(playlist.getCurrentIndex());
            		}
            	}
            }
        }

		public final void onServiceDisconnected(ComponentName name) {
        	serviceBound = false;
        	playbackService = null;
        }
	};

	/**
	 * Binding callback for the cache service. It prepares the cache files, then shows the status
	 * and saved position of the shown track.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		public final void onServiceConnected(ComponentName name, IBinder service) {
	         cacheService = (AudioCacheService)((WeakBinder)service).reference.get();
	         cacheBound = true;

	         if (cacheService != null) {
	        	 // Make sure the cache is loaded.
	        	 cacheService.mergeAndDelete("audio_cache.dat");
	        	 cacheService.setCurrentFile("Podcast_1604926837_df3ebda95f_cache.dat");
	        	 
	             if (playlist != null) {
	        		AudioItem ap = playlist.getItem(currentTrack);
	        		if (ap != null) {
	                     updateCacheStatus(ap.uri);
	                     
	                     // When the playback service is on this very track, the bar follows live
	                     // playback instead, so the saved cache position is applied only in the
	                     // other case.
	                     boolean isCurrent = playbackService != null &&
	                    		 playlist.isSamePlaylist(playbackService.getPlaylist()) &&
	                   			 playbackService.currentIndex == currentTrack;
	                     if (!isCurrent)
	                    	 updateProgress(ap.uri);
	        		}
	        		
	        		updateMenuItems();
	             }
	         }
		}

		public final void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			cacheService = null;
		}
	};
	
	/**
	 * Each tick toggles the elapsed-time view. BlinkTimer drives the ticks while playback is
	 * paused, and stopBlink forces the view back to visible.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		public final void run() {
			if (currentTimeText != null) {
				currentTimeText.setVisibility(timeTextVisible ? View.VISIBLE : View.INVISIBLE);
				timeTextVisible = !timeTextVisible;
			}
		}
	});

	/**
	 * Updates the seek bar from the service once a second by reposting itself through the bar's
	 * postDelayed, as long as the service is playing. A pause or stop ends the chain, and
	 * refreshProgress starts it again. The bar moves only while the service is on this playlist
	 * and track.
	 */
	private Runnable progressUpdater = new Runnable() {
		public final void run() {
        	// Reads the field into a local because onStop sets seekBar to null.
        	SeekBar sb = seekBar;
        	if (sb == null || playbackService == null)
        		return;
        	
        	if (playbackService.isPlaying() || playbackService.isPaused()) {
            	boolean isCurrent = (playlist != null && playlist.isSamePlaylist(playbackService.getPlaylist())) &&
            			(playbackService.currentIndex == currentTrack);
            	if (isCurrent) {
	            	int i = playbackService.getPosition();
	            	// A position of zero or less shows 0:00 and an empty bar.
	            	if (i > 0) {
	            		sb.setProgress(i);
		            	setCurrentTime(FormatUtils.formatMilliseconds(i));
	            	} else {
	            		sb.setProgress(0);
	            		setCurrentTime("0:00");
	            	}
            	}
            	
            	if (playbackService.isPlaying())
            		sb.postDelayed(progressUpdater, 1000);
        	}
		}
	};

	/**
	 * Returns the URI of the shown item. With no playlist, or no item at currentTrack, it returns
	 * an empty string. The receivers require a non-empty URI before comparing, so this empty
	 * result never matches a broadcast.
	 */
	private String getCurrentFile() {
		if (playlist != null) {
			AudioItem ap = playlist.getItem(currentTrack);
			if (ap != null)
				return ap.uri;
		}
		return "";
	}

	/**
	 * True only for a non-empty file equal to the shown track's URI.
	 */
	private boolean isCurrentFile(String file) {
		if (file != null && file.length() > 0) {
			String cf = getCurrentFile();
			if (file.equals(cf))
				return true;
		}
		return false;
	}

	/**
	 * True when the service holds the same playlist as this screen, whichever track it is on.
	 */
	private boolean isPlaylistActive() {
		if (playbackService != null && playlist != null) {
			if (playlist.isSamePlaylist(playbackService.getPlaylist()))
				return true;
		}
		return false;
	}

	/**
	 * Stricter than isPlaylistActive: the service's current index must also equal the shown track.
	 * It does not check whether audio is actually playing.
	 */
	private boolean isPlayingCurrent() {
        if (playbackService != null && playlist != null) {
            boolean isCurrent = playlist.isSamePlaylist(playbackService.getPlaylist()) &&
                    playbackService.currentIndex == currentTrack;
            return isCurrent;
        }
        return false;
	}
	
	/**
	 * Compares against the playlist's own current index, not the service's. Once
	 * onServiceConnected adopts the service's instance, the two agree.
	 */
	private boolean isCurrentTrack() {
		return playlist != null &&
				playlist.getCurrentIndex() == currentTrack;
	}
	
	/**
	 * Pauses only when the service is on this track. The cache status is set to PAUSED before the
	 * PAUSE intent goes to the service.
	 */
	private void pausePlayback() {
	    if (playbackService != null && playlist != null) {
            boolean isCurrent = playlist.isSamePlaylist(playbackService.getPlaylist()) &&
                    playbackService.currentIndex == currentTrack;
	        if (isCurrent) {
	        	if (cacheService != null)
	        		cacheService.setStatus(getCurrentFile(), CacheStatus.PAUSED);	        	
	        	startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
	        }
	    }
	}
	
	/**
	 * Tints the play and pause icons and recolors the player text views. Each view is looked up on
	 * every call and skipped if absent. SRC_IN colors only the opaque pixels of the icons.
	 */
	private void applyAccentColor(int newAccentColor) {
		if (newAccentColor == -1) {
			// -1 selects the color derived from the theme's toolbar_theme attribute;
			// if the theme doesn't define one, the previous accent color is kept.
			int resid = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (resid != 0) {
				accentColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, resid));
			}
		} else
			accentColor = newAccentColor;
		
		ImageView iv = (ImageView)findViewById(R.id.play);
		if (iv != null)
			iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		iv = (ImageView)findViewById(R.id.pause);
		if (iv != null)
			iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		TextView tv = (TextView)findViewById(R.id.time_current);
		if (tv != null)
			tv.setTextColor(accentColor);

		// Set some of the audio controls colors as well while we're at it...
		tv = (TextView)findViewById(R.id.status_text);
		if (tv != null)
			tv.setTextColor(accentColor);
		tv = (TextView)findViewById(R.id.time_total);
		if (tv != null)
			tv.setTextColor(accentColor);
		tv = (TextView)findViewById(R.id.track_text);
		if (tv != null)
			tv.setTextColor(accentColor);
		tv = (TextView)findViewById(R.id.date_text);
		if (tv != null)
			tv.setTextColor(accentColor);
	}
	
	/**
	 * Rebinds the seek bar field and fills it in. If the service is prepared and on this track,
	 * the bar uses the service's duration as max and its live position, and the updater restarts
	 * while playing. Otherwise the bar shows the position saved in the cache for the shown item.
	 */
	private void refreshProgress() {
		SeekBar sb = (SeekBar)findViewById(R.id.seekbar);
		seekBar = sb;
		if (sb == null || playbackService == null)
			return;
		
        boolean isCurrent = (playlist != null && playlist.isSamePlaylist(playbackService.getPlaylist())) &&
        		(playbackService.currentIndex == currentTrack);
        
        // For a prepared service on this track, both the bar max and the total label come from the
        // service duration in milliseconds. A duration of zero or less shows 0:00.
        if (playbackService.isPrepared() && isCurrent) {
			sb.setMax(playbackService.getDuration());
			
	    	int i = playbackService.getPosition();
	    	if (i > 0) {
	    		sb.setProgress(i);
	    		setCurrentTime(FormatUtils.formatMilliseconds(i));
	    	} else {
	    		sb.setProgress(0);
	    		setCurrentTime("0:00");
	    	}
	    	
	    	int d = playbackService.getDuration();
	    	setTotalTime(d > 0 ? FormatUtils.formatMilliseconds(d) : "0:00");

			if (playbackService.isPlaying())
				sb.postDelayed(progressUpdater, 1000);
        } else {
        	AudioItem ai = null;
            if (playlist != null)
          		ai = playlist.getItem(currentTrack);

        	if (cacheService != null && ai != null) {
		        int p = cacheService.getPosition(ai.uri);
		        if (p > 0) {
		            sb.setProgress(p);
		            setCurrentTime(FormatUtils.formatMilliseconds(p));
		        } else {
		        	sb.setProgress(0);
		        	setCurrentTime("0:00");
		        }
        	} else
        		sb.setProgress(0);
        }

		// Only drags by the user act. The service seeks only when it is on this track, but the
		// position is always stored in the cache. playTrack sends the bar's progress as SEEK_TO,
		// so the next play starts from the dragged point.
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && playbackService != null) {
					boolean isCurrent = (playlist != null && playlist.isSamePlaylist(playbackService.getPlaylist())) &&
							(playbackService.currentIndex == currentTrack);
					if (isCurrent)
						playbackService.seekTo(progress);
	            	setCurrentTime(FormatUtils.formatMilliseconds(progress));
	              	if (cacheService != null) {
	        	    	cacheService.setPosition(getCurrentFile(), progress);
	              	}
				}
			}

			public void onStartTrackingTouch(SeekBar seekbar) {
			}

			public void onStopTrackingTouch(SeekBar seekbar) {
			}
		});

        // playbackService is non-null here because of the early return above. The pause button
        // shows only when the service is playing this exact track.
        updateControls(!playbackService.isPlaying() ? false : isCurrent);
	}

	/**
	 * Shows pause while playing and play otherwise. The click handler of the whole controls
	 * container is switched the same way, so a tap anywhere on it pauses during playback and plays
	 * otherwise.
	 */
	private void updateControls(boolean playing) {
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (controlsView == null)
			controlsView = findViewById(R.id.buttons);
		if (controlsView != null) {
			if (playing)
				controlsView.setOnClickListener(pauseClickListener);
			else
				controlsView.setOnClickListener(playClickListener);
		}
		if (playButton != null)
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
	}
    
    /**
     * Plays the shown track. The service first receives this playlist with autoplay on; then a
     * PLAY intent carries the track index, player type 2 and the seek position. Local files and
     * assets play directly. A downloadable non-live item plays from the cache when cached, streams
     * when type is STREAM, and otherwise starts a download. Items that fit no branch send nothing.
     */
    private void playTrack(PlayerType type) {
    	if (playlist != null && playlist.isValidIndex(currentTrack)) {
			// Set the playlist for this track.
	        if (playbackService != null) {
	        	playbackService.setPlaylist(playlist);
	        	playbackService.playerType = 2;
	        	playbackService.setAutoPlay(true);
	        }
	        
	    	AudioItem ai = playlist.getItem(currentTrack);
	    	if (ai != null) {
	    		if (ai.isLocalFile() || ai.isAsset()) {		
	    			// Nothing special for local files.
    	            Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
        	        i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
        	        i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        	        // The seek position is read from the bar, which shows the saved cache
        	        // position, and is written back to the cache so both agree.
        	        int seekto = getSeekProgress();
        	        i.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekto);
        	        if (cacheService != null)
        	        	cacheService.setPosition(ai.uri, seekto);        	        
    	            showStatus(CacheStatus.PLAYING);    	            
                    startAudioService(i);
	    		} else if (!ai.isLiveStream() && ai.isDownloadable()) {
    				if (cacheService != null) {
    					if (cacheService.isCached(ai.uri)) {
        	    	        Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
        	    	        i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
        	    	        i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        	    	        int seekto = getSeekProgress();
        	    	        i.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekto);
        	    	        cacheService.setPosition(ai.uri, seekto);
    	    	            CacheStatus cs = CacheStatus.PLAYING;
    	            	    // A cached file can still be the one the service is currently
    	            	    // streaming; in that case the label reads STREAMING instead of
    	            	    // PLAYING.
    	            	    if (playbackService != null && isCurrentFile(playbackService.getCurrentItem().uri) &&
    	            			playbackService.isStreaming())
    	            	    	cs = CacheStatus.STREAMING;
        	    	        showStatus(cs);
            	            startAudioService(i);
    					} else if (type == PlayerType.STREAM) {
            	            Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            	    	    i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
            	    	    i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            	    	    int seekto = getSeekProgress();
            	    	    i.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekto);
            	    	    cacheService.setPosition(ai.uri, seekto);
    	    	            CacheStatus cs = CacheStatus.STREAMING;
            	    	    // The mirror case: when the service is already playing this file from
            	    	    // local storage, the label reads PLAYING instead of STREAMING.
            	    	    if (playbackService != null && isCurrentFile(playbackService.getCurrentItem().uri) &&
            	    	    		playbackService.isPlayingLocalFile())
            	    	    	cs = CacheStatus.PLAYING;
				            showStatus(cs);
				            
				            startAudioService(i);
    					} else {
    						// Otherwise download the file.
    						if (canDownload(ai.uri)) {
    							String file = ai.uri;
    							if (file != null && file.length() > 0) {
    								if (StorageUtils.isStorageAvailable()) {
    									cacheService.setPosition(ai.uri, getSeekProgress());
    									if (!cacheService.download(file, true))
    										Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
    								} else
    									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
    							}
    						}
    					}
    				} else
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
	    		}
	    	}
    	}
    }

    /**
     * STOPPED and READY clear the status line; every other status shows its label.
     */
    private void showStatus(CacheItem.CacheStatus status) {
    	if (statusText == null)
    		statusText = (TextView)findViewById(R.id.status_text);
    	if (statusText != null) {
    		if (status == CacheItem.CacheStatus.STOPPED || status == CacheItem.CacheStatus.READY)
    			statusText.setText("");
    		else
    			statusText.setText(status.getLabel(this));
    	}
    }

    private void showStatusText(String statusTextValue) {
    	if (statusText == null)
    		statusText = (TextView)findViewById(R.id.status_text);
    	if (statusText != null)
    		statusText.setText(statusTextValue);
    }

    private void updateCacheStatus(String file) {
    	if (cacheService != null)
    		showStatus(cacheService.getStatus(file));
    }
    
    /**
     * Restores the saved cache position of file. A position of zero or less, or no seek bar,
     * resets to 0:00. Without a cache service nothing changes.
     */
    private void updateProgress(String file) {
    	if (cacheService != null) {
    		int p = cacheService.getPosition(file);
    		if (p > 0 && getSeekBar() != null) {
    			seekBar.setProgress(p);
            	setCurrentTime(FormatUtils.formatMilliseconds(p));
    		} else {
    			resetProgress();
    		}
    	}
    }

    /**
     * Keeps the download, cancel and delete options items in line with the cache status.
     * supportInvalidateOptionsMenu is called only when some visibility actually changed, so
     * frequent progress broadcasts do not rebuild the menu each time. With no cache service or
     * playlist, all three items are hidden.
     */
    private void updateMenuItems() {
    	if (cacheService == null || playlist == null) {
    		boolean menuChanged = false;
    		
    		if (downloadItem != null &&
    				downloadItem.isVisible()) {
    			menuChanged = true;
        		downloadItem.setVisible(false);
        	}
    		if (cancelDownloadItem != null &&
        			cancelDownloadItem.isVisible()) {
    			menuChanged = true;
        		cancelDownloadItem.setVisible(false);
        	}
    		if (deleteItem != null &&
        			deleteItem.isVisible()) {
    			menuChanged = true;
    			deleteItem.setVisible(false);
        	}

    		if (menuChanged)
        		supportInvalidateOptionsMenu();    		
    		return;
    	}
    	
    	boolean menuChanged = false;
	    String file = getCurrentFile();
	    AudioItem ai = playlist.getItem(currentTrack);
	    // canCache means downloadable and not yet cached. Download also needs canDownload, cancel
	    // needs the DOWNLOADING status, and delete needs a downloadable item that is already
	    // cached.
	    boolean canCache = ai != null &&
	    	ai.isDownloadable() && !cacheService.isCached(file);
	    
	    if (downloadItem != null) {
    		boolean iv = downloadItem.isVisible();
    		boolean ev = canCache && canDownload(file);
    		if (iv != ev) {
    			downloadItem.setVisible(ev);
    			menuChanged = true;
    		}
        }
    	if (cancelDownloadItem != null) {
    		boolean iv = cancelDownloadItem.isVisible();
    		boolean ev = canCache && isDownloading(file);
    		if (iv != ev) {
        		cancelDownloadItem.setVisible(ev);
        		menuChanged = true;
    		}
    	}        	

		if (deleteItem != null) {
    		boolean iv = deleteItem.isVisible();
    		boolean ev = (ai != null && ai.isDownloadable()) && cacheService.isCached(getCurrentFile());
    		if (iv != ev) {
    			deleteItem.setVisible(ev);
    			menuChanged = true;
    		}
    	}
    	
    	if (menuChanged)
    		supportInvalidateOptionsMenu();    	
    }
    
    /**
     * Maps the service's current state onto the controls and status line, the same way as the
     * STATE_CHANGED branch but without checking which track the service is on. loadTrack calls it
     * last.
     */
    private void updatePlaybackState() {
    	if (playbackService == null)
    		return;
    	
		updateControls(playbackService.isPlaying());
		
		PlaybackState ps = playbackService.getState();
		if (ps == PlaybackState.Playing) {
			refreshProgress();
			stopBlink();
			showStatus(resolveCacheStatus(getCurrentFile(), CacheStatus.PLAYING));
		} else if (ps == PlaybackState.Paused) {
				startBlink();
				showStatus(CacheStatus.PAUSED);
		} else if (ps == PlaybackState.Stopped) {
			resetProgress();
			stopBlink();
			showStatus(resolveCacheStatus(getCurrentFile(), CacheStatus.STOPPED));
		} else if (ps == PlaybackState.Preparing) {
			stopBlink();
			
			if (playlist != null) {
				AudioItem item = playlist.getItem(currentTrack);
				if (item != null) {
					if (item.isDownloadable()) {
						if (cacheService == null || !cacheService.isCached(item.uri))
							showStatusText(getString(R.string.buffering));    			    		
					}
				}
			}			
		}
    }
    
    private void startBlink() {
    	if (blinkTimer != null)
    		blinkTimer.start();
    }
    
    /**
     * Acts only once currentTimeText has been looked up, and then forces the view visible so
     * blinking never leaves the time hidden.
     */
    private void stopBlink() {
    	if (blinkTimer != null && currentTimeText != null) {
    		blinkTimer.stop();
    		currentTimeText.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * startService comes first, so the service keeps running on its own. Binding happens only if
     * the service is not yet bound; an already bound service just gets a progress refresh.
     */
    private void startAudioService(Intent i) {
    	// If it's not running yet, start it.
    	startService(i);
    	
    	// Bind to the service so that we can get updates.
    	if (!serviceBound) {
            serviceBindRequested = true;
            bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
    	} else {
    		// Already bound: just refresh the progress display.
    		refreshProgress();
    	}
    }
        
    private void resetProgress() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
    	setCurrentTime("0:00");
    }

    /**
     * Example: with cache status DOWNLOADED and fallback PLAYING, the result is DOWNLOADED. With
     * cache status NONE, or no cache service, the result is PLAYING.
     */
    private CacheStatus resolveCacheStatus(String file, CacheStatus status) {
    	CacheStatus result = cacheService != null ? cacheService.getStatus(file) : CacheStatus.NONE;
    	if (result == CacheStatus.NONE)
    		return status;
    	return result;
    }

    /**
     * Looks the view up once and keeps it; onStop does not clear this field.
     */
    private void setCurrentTime(String t) {
		if (currentTimeText == null)
			currentTimeText = (TextView)findViewById(R.id.time_current);
		if (currentTimeText != null)
			currentTimeText.setText(t);
    }

    private void setTotalTime(String t) {
		if (totalTimeText == null)
			totalTimeText = (TextView)findViewById(R.id.time_total);
		if (totalTimeText != null)
			totalTimeText.setText(t);
    }
    
    private SeekBar getSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        return seekBar;
    }

    /**
     * Returns 0 when the layout has no seek bar.
     */
    private int getSeekProgress() {
        if (getSeekBar() != null)
            return seekBar.getProgress();
        else
            return 0;
    }
    
    /**
     * Makes the item at index the shown track; an index with no item changes nothing. It fills the
     * title, position, date and description, then the status, progress bar, duration and saved
     * position, and then the menus. updatePlaybackState runs last, so live playback state
     * overrides the cache status shown earlier.
     */
    private void loadTrack(int index) {
    	if (playlist != null) {
    		AudioItem item = playlist.getItem(index);
    		if (item != null) {
        		currentTrack = index;

        		String title = item.title;
    			String description = item.description;
    			String date = "";
    			// Dates that DateParser can read become relative spans at minute resolution with
    			// abbreviated months. Unreadable date text is shown as given.
    			if (item.date != null && item.date.length() > 0) {
    				Date t = DateParser.parse(item.date);
					Date now = new Date();
					if (t != null)
						date = DateUtils.getRelativeTimeSpanString(t.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
					else
						date = item.date;
    			}

    			TextView titleText = (TextView)findViewById(R.id.title_text);
    			if (titleText != null)
    				titleText.setText(title);

        		TextView trackText = (TextView)findViewById(R.id.track_text);
        		String track = "";
        		if (currentTrack != -1 && playlist != null) {
					// Shown one-based: index 2 in a 10-item playlist reads as position 3 of 10
					// through the x_of_y string.
					track = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
    	    		if (trackText != null) {
				    	trackText.setText(track);
						trackText.setVisibility(View.VISIBLE);
    	    		}
				} else if (trackText != null)
					trackText.setVisibility(View.GONE);

        		TextView dateText = (TextView)findViewById(R.id.date_text);
    			if (date != null && date.length() > 0) {
    	    		if (dateText != null) {
    	    			dateText.setText(date);
						dateText.setVisibility(View.VISIBLE);
    	    		}
    			} else if (dateText != null)
    				dateText.setVisibility(View.GONE);

    			TextView descriptionText = (TextView)findViewById(R.id.description_text);
    			if (descriptionText != null)
    				descriptionText.setText(description != null ? description : getString(R.string.no_description));
    			
    			String artist = "";
				TextView hdr = (TextView)findViewById(R.id.artist_heading);
				View line = findViewById(R.id.artist_line);
				TextView v = (TextView)findViewById(R.id.artist_text);
				if (artist.length() > 0) {
					if (hdr != null)
						hdr.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (v != null) {
						v.setText(artist);
						v.setVisibility(View.VISIBLE);
					}
				} else {
					if (hdr != null)
						hdr.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (v != null)
						v.setVisibility(View.GONE);
				}

				updateCacheStatus(item.uri);


				// The byte progress bar stays visible only while the new track is downloading.
				CacheStatus cs = getCacheStatus(item.uri);
				if (cs != CacheStatus.DOWNLOADING)
					hideProgress();
				
				// item.duration is in seconds here, while the bar works in milliseconds. Example:
				// 1800 sets the bar max to 1800000 and the total label from formatDuration(1800).
				// A duration of zero or less leaves both unchanged.
				if (item.duration > 0) {
					setTotalTime(FormatUtils.formatDuration(item.duration));					
					if (getSeekBar() != null)
						seekBar.setMax(item.duration * 1000);
				}
				
				updateProgress(item.uri);
				
				updateGotoMenu();
				updateMenuItems();
                updatePlaybackState();

    			String appName = getString(R.string.Podcast_1604926837_df3ebda95f_activity_title);
    			String activityName = "Podcast (" + ActivityUtils.getActivityTitle(this, activityId) + ")";
    		}
    	}
    }
    
    /**
     * Returns NONE while the cache service is not bound.
     */
    private CacheStatus getCacheStatus(String file) {
        if (cacheService != null)
        	return cacheService.getStatus(file);
        else
        	return CacheStatus.NONE;
    }
    
	/**
	 * False without a cache service, and for items already queued, downloading, downloaded or
	 * playing.
	 */
	private boolean canDownload(String file) {
		if (cacheService == null)
			return false;

		CacheStatus cs = cacheService.getStatus(file);
		return cs != CacheStatus.QUEUED &&
				cs != CacheStatus.DOWNLOADING &&
				cs != CacheStatus.DOWNLOADED &&
				cs != CacheStatus.PLAYING;
	}
	
	/**
	 * Counts DOWNLOADING as queued as well, so a cancel offered from this test covers both waiting
	 * and active transfers.
	 */
	private boolean isQueued(String file) {
		if (cacheService == null)
			return false;

		CacheStatus cs = cacheService.getStatus(file);
		return cs == CacheStatus.QUEUED ||
				cs == CacheStatus.DOWNLOADING;
	}
	
	private boolean isDownloading(String file) {
		if (cacheService == null)
			return false;

		CacheStatus cs = cacheService.getStatus(file);
		return cs == CacheStatus.DOWNLOADING;
	}

    private void hideProgress() {
    	if (downloadProgress == null)
    		downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
    	if (downloadProgress != null)
    		downloadProgress.setVisibility(View.GONE);
    }
    
    /**
     * The goto-current item shows when the service holds this playlist, a track is loaded, and the
     * shown track differs from the playlist's current one. The menu is rebuilt only when that
     * visibility changes.
     */
    private void updateGotoMenu() {
    	if (gotoCurrentItem != null) {
    	    boolean b = gotoCurrentItem.isVisible();
    	    boolean v = playbackService != null && currentTrack != -1 && isPlaylistActive() 
    	    		&& !isCurrentTrack();
    	    if (b != v) {
    	    	gotoCurrentItem.setVisible(v);
    		  	supportInvalidateOptionsMenu();
    	    }
    	}
    }

    /**
     * Adds the item only when no item with that id exists, so no id is listed twice.
     */
    private static void addMenuItem(ContextMenu menu, int id, int title) {
    	if (menu.findItem(id) == null)
    		menu.add(0, id, 0, title);    	
    }
    
	/**
	 * A header value of -1 leaves the header colors unchanged. The accent value is always passed
	 * on, where -1 selects the theme color.
	 */
	@Override
	protected final void applyColors(final int headerColorValue, int accentColorValue) {		
		if (headerColorValue != -1) {
			headerColor = headerColorValue;
			LinearLayout ll = (LinearLayout)findViewById(R.id.music_controls);
			if (ll != null)
				ll.setBackgroundColor(headerColor);
			ll = (LinearLayout)findViewById(R.id.episode_header);
			if (ll != null)
				ll.setBackgroundColor(headerColor);
        }

		applyAccentColor(accentColorValue);
	}
	
	@Override
	protected final boolean isHomeActivity() {
		return true;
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
		return getString(R.string.Podcast_1604926837_df3ebda95f_activity_title);
	}
	@Override
	protected final boolean isAdEnabled() {				
		return licenseChecker.isEnabled(this, "none");
	}
	
	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Handles the context menu ids added in onCreateContextMenu. Actions that need a service fall
	 * back to an intent for the cache service when it is not bound. Cancel is the exception and
	 * does nothing without a bound cache service.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case MENU_PLAY_LOCAL:
			playTrack(playerType);
			break;
		case MENU_DOWNLOAD_AND_PLAY:
			if (playlist != null) {
				AudioItem ai = playlist.getItem(currentTrack);
				if (ai != null) {
					// A fresh request code for each PendingIntent keeps it distinct from earlier
					// play intents for other tracks.
					int requestCode = RequestCodes.next();
					PendingIntent pi = Podcast_1604926837_df3ebda95f.createPlayPendingIntent(this, playlist, currentTrack, ai.title, requestCode);
					if (cacheService != null)
						cacheService.download(getCurrentFile(), false, true, pi);
					else {
			            Intent i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				        i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
				        i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
				        i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pi);			        		
				        startService(i);
					}
				}
			}
			break;
		case MENU_DOWNLOAD:
            if (cacheService != null)
            	cacheService.download(getCurrentFile(), false);
			else {
	            Intent i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		        i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
		        i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
		        startService(i);
			}
			break;
		case MENU_CANCEL:
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentFile());
			}
			break;
		case MENU_STREAM:
			playTrack(PlayerType.STREAM);
			break;
		case MENU_PAUSE:
			if (isPlayingCurrent())
        		pausePlayback(); 
			break;
		case MENU_STOP:
			if (isPlaylistActive())
				startService(new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class));
			break;
		// Rewinds only while the service holds this playlist. The saved position of the playlist's
		// current item is cleared, and the on-screen bar resets only when the service is on the
		// shown track.
		case MENU_SEEK_START:
			if (isPlaylistActive()) {
	            playbackService.seekTo(0);
			    if (cacheService != null && playlist != null) {
					AudioItem ap = playlist.getCurrentItem();
					if (ap != null)
						cacheService.setPosition(ap.uri, 0);
			    }
	        	if (getSeekBar() != null && isPlayingCurrent()) {
	        		seekBar.setProgress(0);
		            setCurrentTime("0:00");
	        	}
			}
			break;
		case MENU_DELETE:
			if (cacheService != null)
				cacheService.delete(getCurrentFile());
			else {
				Intent i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		        i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
		        startService(i);
			}
			break;
		default:
            return super.onContextItemSelected(item);	            
		}

		String activityName = getString(R.string.Podcast_1604926837_df3ebda95f_activity_title);
		
		return true;
	}
	
	/**
	 * Sets up the layout, buttons and context menus. It restores the track index from a saved
	 * state, or loads the one from the launching intent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604926837_df3ebda95f_activity_title);

        {
	        // Inflates the episode controls into the stub before the play and pause buttons are
	        // looked up below. NO_ID lets the inflated root keep its own id.
	        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
	        if (stub != null) {
		        stub.setLayoutResource(R.layout.episode_controls);
		        stub.setInflatedId(ViewStub.NO_ID);
		        android.view.View inflated = stub.inflate();
		        if (inflated == null)
		        	stub.setVisibility(View.GONE);
	        }
        }
        
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Long-pressing play, pause or the controls container opens the audio context menu.
			registerForContextMenu(playButton);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (controlsView == null)
			controlsView = findViewById(R.id.buttons);
		if (controlsView != null) {
			registerForContextMenu(controlsView);
		}

        if (activityId == -1) {
    		activityId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f");
        }

        // Restores the track index saved in onSaveInstanceState under "Track".
        if (savedInstanceState != null) {
        	currentTrack = savedInstanceState.getInt("Track");

        	if (playlist != null) {
            	if (currentTrack != -1)
            		loadTrack(currentTrack);
        	}
        }
                
        // Runs only when a playlist is already held and no track was restored. The playlist is
        // fetched again from the manager, and the intent's TRACK_INDEX is loaded.
        if (playlist != null && currentTrack == -1) {
            final Intent i = getIntent();
            if (i != null) {
                int v = i.getIntExtra("TRACK_INDEX", -1);

				playlist = Podcast_1604926837_df3ebda95f_PlaylistManager.getCurrentPlaylist();

				loadTrack(v);
            }
        }

 		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	
		// Set the volume control stream to music.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// -1 selects the accent color from the theme.
		applyAccentColor(-1);
	}

	/**
	 * Builds the audio context menu. Without a cache service or playlist, only the header title is
	 * set. A downloadable, uncached item gets the download, cancel, stream, pause and stop
	 * entries. Otherwise the play entry is added, plus pause and stop when a playback service is
	 * bound. Rewind and delete are appended by their own tests.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu == null)
			return;
		
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		
		if (cacheService == null || playlist == null)
			return;
		
		AudioItem ai = playlist.getItem(currentTrack);
	    boolean canCache = ai != null &&
	    	ai.isDownloadable() &&
	    	!cacheService.isCached(getCurrentFile());
		if (canCache) {
			if (downloadsEnabled && canDownload(getCurrentFile())) {
				addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
				addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
			}
			
			if (isQueued(getCurrentFile()))
				addMenuItem(menu, MENU_CANCEL, R.string.audio_context_menu_cancel_download);

			String file = getCurrentFile();
			CacheStatus cs;
			// Streaming is offered unless the item is already streaming, downloading, downloaded,
			// playing or paused. A QUEUED item can still be streamed.
			boolean canStream = cacheService != null &&
				    	   		((cs = cacheService.getStatus(file)) != CacheStatus.STREAMING &&
				         		 cs != CacheStatus.DOWNLOADING &&
				    	   		 cs != CacheStatus.DOWNLOADED &&
				    	   		 cs != CacheStatus.PLAYING &&
				    	   		 cs != CacheStatus.PAUSED);
			
			if (canStream)
				addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);
			
			if (isPlayingCurrent() && playbackService.isPlaying())
				addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);

            if (isPlayingCurrent() && (playbackService.isPlaying() || playbackService.isPaused()))
                addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
		} else if (playbackService == null) {
			// isPlayingCurrent is false whenever the playback service is null, so this test always
			// passes and Play is always listed in this branch.
			if (!(isPlayingCurrent() && playbackService.isPlaying()))
				addMenuItem(menu, MENU_PLAY_LOCAL, R.string.audio_context_menu_play);
		} else {
			if (!(isPlayingCurrent() && playbackService.isPlaying()))
				addMenuItem(menu, MENU_PLAY_LOCAL, R.string.audio_context_menu_play);
			
			if (isPlayingCurrent() && playbackService.isPlaying())
				addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);

            if (isPlayingCurrent() && (playbackService.isPlaying() || playbackService.isPaused()))
                addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
		}

		// Rewind is offered only once the bar has moved past zero; delete is offered for any
		// cached file.
		if (seekBar != null && seekBar.getProgress() > 0)
			addMenuItem(menu, MENU_SEEK_START, R.string.audio_context_menu_rewind);		
		if (cacheService.isCached(getCurrentFile()))
			addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
	}

	/**
	 * Inflates the options menu and keeps the items that updateMenuItems and updateGotoMenu toggle
	 * later.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		// Share is pinned as an action with its icon when showShare is set, and removed otherwise.
		if (showShare) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		} else
			menu.removeItem(R.id.share);
		
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (blinkTimer != null) {
			blinkTimer.stop();
		}
	}
	
	/**
	 * Reuses this screen for a new launch. The manager's current playlist replaces ours when one
	 * exists, and the intent's TRACK_INDEX is loaded unless it is -1.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);

			Playlist s = Podcast_1604926837_df3ebda95f_PlaylistManager.getCurrentPlaylist();
			if (s != null)
				playlist = s;

			int t = intent.getIntExtra("TRACK_INDEX", -1);
			if (t != -1) {
				loadTrack(t);
			}
		}
	}
	
	/**
	 * Every case returns directly except preferences, which breaks out to the shared startActivity
	 * call at the end.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = null;
		switch (item.getItemId()) {
		case R.id.goto_current_track:
            if (playlist != null) { 
            	// A current index of -1 means the playlist has no playing track, and a toast says
            	// so.
            	int t = playlist.getCurrentIndex();
            	if (t != -1)
            		loadTrack(t);
            	else
            		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            } else
            	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return true;
        case R.id.rewind:
            if (isPlaylistActive()) {
	            playbackService.seekTo(0);
			    if (cacheService != null && playlist != null) {
					AudioItem ap = playlist.getCurrentItem();
					if (ap != null)
						cacheService.setPosition(ap.uri, 0);
			    }
	        	if (getSeekBar() != null && isPlayingCurrent()) {
	        		seekBar.setProgress(0);
		            setCurrentTime("0:00");
	        	}
            }
            return true;
        case R.id.stop:
            if (isPlaylistActive())
            	startService(new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class));
	        return true;
		case R.id.download:
			if (cacheService != null)
				cacheService.download(getCurrentFile(), false);
			else {
	            i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		        i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
		        i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
		        startService(i);
			}
			return true;
		case R.id.cancel_download:
			if (cacheService != null)
				cacheService.cancelDownload(getCurrentFile());
			return true;
		case R.id.delete:
			if (cacheService != null)
				cacheService.delete(getCurrentFile());
			else {
				i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		        i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
		        startService(i);
			}
			return true;
		case R.id.preferences:
			i = new Intent(this, PodcastPreferences.class);
			break;
		case R.id.share:
        	// Builds the share text as the title with optional details in parentheses, followed by
        	// a space and the item URI. That text is passed through the listening_to string.
        	String shareMessage = "";
        	
       		String eTitle = getTitle().toString();
       		if (playlist != null) {  
       			AudioItem ai = playlist.getItem(currentTrack);
       			if (ai != null) {
       				String title = ai.title;
       				String artist = ai.artist;
       				String album = ai.album;
       				String dateText = ai.date;
       				boolean hasArtist = (artist != null && artist.length() > 0);
       				boolean hasAlbum = (album != null && album.length() > 0);
       				boolean hasDate = (dateText != null && dateText.length() > 0);
       				// Details are joined with commas in the order artist, album, date; a date is
       				// added only if it parses. Example: with only album "Vol" the text is "Show
       				// (Vol) " plus the URI. With only an unreadable date, the parentheses stay
       				// empty.
       				if (hasArtist || hasAlbum || hasDate) {
       					title += " (";
   						if (hasArtist) {
   							title += artist;
   							if (hasAlbum)
   								title += ", " + album;
   							if (hasDate) {
   								Date dd = DateParser.parse(dateText);
   								if (dd != null)
   									title += ", " + DateUtils.formatDateTime(this, dd.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
   							}
   						}
   						else if (hasAlbum) {
   							title += album;
   							if (hasDate) {
   								Date dd = DateParser.parse(dateText);
   								if (dd != null)
   									title += ", " + DateUtils.formatDateTime(this, dd.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
   							}
   						}
   						else if (hasDate) {
   							Date dd = DateParser.parse(dateText);
   							if (dd != null)
   								title += DateUtils.formatDateTime(this, dd.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
   						}
   						title += ")";
       				}
       				title += " ";
       				title += ai.uri;

   					shareMessage = title;
       			}
       			// Whenever a playlist exists, the share text replaces the window title, even if no
       			// item was found at currentTrack.
       			eTitle = shareMessage;
       		}
        	
        	i = new Intent(android.content.Intent.ACTION_SEND);
        	i.setType("text/plain");
            i.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, eTitle));
            
            startActivity(i);
            return true;
		default:
			return super.onOptionsItemSelected(item);
		}

		startActivity(i);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Recomputes the goto, download, cancel and delete items every time the menu is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	 	if (gotoCurrentItem != null) {
	 		if (playlist == null || playbackService == null)
	 			gotoCurrentItem.setVisible(false);
	 		else {
	 			boolean isActive = playlist.isSamePlaylist(playbackService.getPlaylist());
	 			int trackIndex = playlist.getCurrentIndex();
	 			
	 			// Goto is visible when the service holds this playlist and the playlist's current
	 			// index is a real track other than the shown one.
	 			gotoCurrentItem.setVisible(isActive &&
	 					(trackIndex != -1 && trackIndex != currentTrack));
	 		}
	 	}

	    if (downloadsEnabled && cacheService != null && playlist != null) {
		    String file = getCurrentFile();
		    AudioItem ai = playlist.getItem(currentTrack);
		    boolean canCache = ai != null &&
		    	ai.isDownloadable() &&
		    	!cacheService.isCached(file);
	    	if (downloadItem != null)
	        	downloadItem.setVisible(canCache && canDownload(file));	    	
	    	// This test uses isQueued, so cancel also shows for a queued item; updateMenuItems
	    	// uses isDownloading for the same item.
	    	if (cancelDownloadItem != null)
            	cancelDownloadItem.setVisible(canCache && isQueued(file));
	    	if (deleteItem != null)
            	deleteItem.setVisible((ai != null && ai.isDownloadable()) && cacheService.isCached(getCurrentFile()));
	    } else {
	    	if (downloadItem != null)
	        	downloadItem.setVisible(false);	    	
	    	if (cancelDownloadItem != null)
            	cancelDownloadItem.setVisible(false);
	    	if (deleteItem != null)
	        	deleteItem.setVisible(false);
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

		savedInstanceState.putInt("Track", currentTrack);
	}

	/**
	 * Loads the playlist and track, reads the player preference, binds both services, registers
	 * the receivers and refreshes the seek bar. Each step is guarded so that a repeat start after
	 * onStop redoes only what onStop undid.
	 */
	@Override
	public void onStart() {
		super.onStart();

        // The playlist is kept across restarts and fetched from the manager only when none is
        // held.
        if (playlist == null) {
            playlist = Podcast_1604926837_df3ebda95f_PlaylistManager.getCurrentPlaylist();
        }
        
        if (playlist != null) {
            if (currentTrack != -1) {
                loadTrack(currentTrack);
            } else {
                final Intent i = getIntent();
                if (i != null) {
                	int v = i.getIntExtra("TRACK_INDEX", -1);
                	if (v != -1)
                		loadTrack(v);
                }
            }
        }
		
		playerType = PodcastPreferences.getPlayerType(this);

		// Binding only, with a START action: the playback service is started explicitly later, by
		// startAudioService, when something plays.
		if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent i1 = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            i1.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(i1, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is started and then bound with BIND_IMPORTANT. When a start finds it
		// still bound, only the cache file preparation is repeated.
		if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent i1 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(i1);
            bindService(i1, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else {
			if (cacheBound) {
				if (cacheService != null) {
		        	// Make sure the cache is loaded.
		        	cacheService.mergeAndDelete("audio_cache.dat");
		        	cacheService.setCurrentFile("Podcast_1604926837_df3ebda95f_cache.dat");					
				}
			}
		}
	    // Each receiver is created and registered only while its field is null. onStop unregisters
	    // it and clears the field, so every onStart registers it exactly once.
	    if (audioReceiver == null) {
	    	IntentFilter updateIntentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
	    	updateIntentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	updateIntentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
	    	updateIntentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
	    	updateIntentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            updateIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioReceiver = new AudioServiceReceiver();
	        if (audioReceiver != null)
	    	    localBroadcastManager.registerReceiver(audioReceiver, updateIntentFilter);
	    }
	    if (downloaderReceiver == null) {
	    	IntentFilter downloaderIntentFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
	    	downloaderIntentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
	    	downloaderIntentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
	    	downloaderIntentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
	    	downloaderIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	downloaderReceiver = new FileDownloaderReceiver();
	        if (downloaderReceiver != null)
	        	localBroadcastManager.registerReceiver(downloaderReceiver, downloaderIntentFilter);
	    }
	    if (cacheReceiver == null) {
	    	IntentFilter cacheIntentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
	    	cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
	    	cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
	    	cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
	    	cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
	    	cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
	    	cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
	    	cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
	    	cacheIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	cacheReceiver = new AudioCacheServiceReceiver();
	        if (cacheReceiver != null)
	        	localBroadcastManager.registerReceiver(cacheReceiver, cacheIntentFilter);
	    }

        // onStop clears seekBar, so refreshProgress looks the bar up again and reinstalls its
        // listener.
        refreshProgress();
	}

	/**
	 * Releases the cache service, unbinds both services, unregisters all three receivers and
	 * resets the flags, so the next onStart starts over.
	 */
	@Override
	public void onStop() {
		super.onStop();

		// Release is called while cacheService still holds the bound instance, which may be null,
		// before the binding is dropped.
		AudioCacheService.release(this, cacheService);
		
		// An unbind also happens when a bind was only requested, and all playback-service state is
		// reset with it.
		if (serviceBound || serviceBindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
            playbackService = null;
		}

		if (cacheBound) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
			cacheBindRequested = false;
			cacheService = null;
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
		
	    // Only these two view fields are cleared. The other cached views stay as they are, and
	    // each lookup helper refills its field when it is null.
	    statusText = null;
	    seekBar = null;
	}

	/**
	 * Container found by R.id.buttons. updateControls swaps its click handler between play and
	 * pause.
	 */
	private View controlsView;
	
    /**
     * Starts playback using the player type chosen in preferences.
     */
    final class PlayClickListener implements View.OnClickListener {
		public final void onClick(View v) {
			playTrack(playerType);
			String activityName = getString(R.string.Podcast_1604926837_df3ebda95f_activity_title);
		}
	}
    
    /**
     * Pauses only if the service is on the shown track; see pausePlayback.
     */
    final class PauseClickListener implements View.OnClickListener {
		public final void onClick(View v) {
			pausePlayback();
		}
	}
}
