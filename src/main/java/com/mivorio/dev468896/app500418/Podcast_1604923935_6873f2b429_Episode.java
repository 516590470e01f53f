/*
 * Shows one podcast episode taken from a shared playlist, with play and pause buttons, a seek bar,
 * a status line and download, delete and share actions. In onStart the activity binds to
 * AudioService for playback and to AudioCacheService for download status and saved positions, and
 * registers local broadcast receivers for both services and the file downloader. onStop undoes
 * each of these steps. The playlist and trackIndex fields are the shared state: getCurrentFileUrl
 * derives the shown episode's URI from them, and every receiver ignores broadcasts for any other
 * URI. showTrack is the single entry that switches episodes and refreshes the text, status, seek
 * bar, menus and buttons in order.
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

public class Podcast_1604923935_6873f2b429_Episode extends MivorioActivity {
	/**
	 * Stays -1 until onCreate looks it up by the podcast's activity class name; setTitle reads it
	 * when building the title string.
	 */
	int podcastId = -1;
	/**
	 * Index into playlist of the episode on screen, or -1 before any track is shown. showTrack
	 * changes it only for an index the playlist can resolve, onSaveInstanceState stores it under
	 * "Track" and onCreate restores it, and onStart then redisplays it once the playlist is
	 * loaded.
	 */
	private int trackIndex = -1;
	/**
	 * When true, onCreateOptionsMenu pins the share item to the toolbar with an icon; when false
	 * it removes the share item from the menu.
	 */
	private boolean showShareAction = true;
	/**
	 * Defaults to STREAM and is replaced in every onStart with the preference value. playEpisode
	 * uses it to choose between streaming an uncached remote episode and downloading it first.
	 */
	private PlayerType playerMode = PlayerType.STREAM;
    /**
     * Runs the delayed status restore posted after a cached file is deleted.
     */
    private final Handler handler = new Handler();
    /**
     * Tint applied to the play and pause icons and the header texts; applyTint overwrites it, and
     * keeps this default when the theme gives no tint.
     */
    private int tintColor = 0xDFFFFFFF;

	@Override
	protected final void applyColors(int backgroundColor, int tintColor) {
		// Opaque white stands for "no accent color", so the header and controls keep their
		// existing backgrounds and only the tint is applied.
		if (backgroundColor != 0xFFFFFFFF) {
			accentColor = backgroundColor;
			// set header and controls background color
			LinearLayout viewToTint = (LinearLayout)findViewById(R.id.music_controls);
			if (viewToTint != null)
				viewToTint.setBackgroundColor(accentColor);
			viewToTint = (LinearLayout)findViewById(R.id.episode_header);
			if (viewToTint != null)
				viewToTint.setBackgroundColor(accentColor);
		}
		// set text, etc. color
		applyTint(tintColor);
	}
	
    /**
     * An argument of opaque white asks for the theme's toolbar text color. If the toolbar_theme
     * attribute resolves to 0, the field keeps its previous value, so the initial 0xDFFFFFFF is
     * used. SRC_IN recolors the icons' opaque pixels to the tint while keeping their shape.
     */
    private void applyTint(int tintColor) { 
    	if (tintColor == 0xFFFFFFFF) {
    		// try to get theme default tint
    		int id = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
	    	if (id != 0) {
	    		tintColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, id));
	    		this.tintColor = tintColor;
	    	}
		} else {
	    	this.tintColor = tintColor;
		}
		// set text, etc. color
		ImageView imgView = (ImageView)findViewById(R.id.play);
		if (imgView != null)
			imgView.setColorFilter(this.tintColor,PorterDuff.Mode.SRC_IN);
		imgView = (ImageView)findViewById(R.id.pause);
		if (imgView != null)
			imgView.setColorFilter(this.tintColor,PorterDuff.Mode.SRC_IN);
		TextView txtView = (TextView)findViewById(R.id.time_current);
		if (txtView != null)
			txtView.setTextColor(this.tintColor);
		txtView = (TextView)findViewById(R.id.status_text);
		if (txtView != null)
			txtView.setTextColor(this.tintColor);
		txtView = (TextView)findViewById(R.id.time_total);
		if (txtView != null)
			txtView.setTextColor(this.tintColor);
		txtView = (TextView)findViewById(R.id.track_text);
		if (txtView != null)
			txtView.setTextColor(this.tintColor);
		txtView = (TextView)findViewById(R.id.date_text);
		if (txtView != null)
			txtView.setTextColor(this.tintColor);
	}
	
	@Override
	protected final boolean isHomeActivity() {
		return true;
	}
	
	@Override
	protected final String getActivityType() {
        return "Podcast Episode";
    }

    @Override
	public final String[] getActivityClasses() {
		// Class names come from the shared activity_000_classes array resource.
		String[] classes = getResources().getStringArray(R.array.activity_000_classes);
		return classes;
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604923935_6873f2b429_activity_title);
	}
	
	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}
	/**
	 * Static, so every instance of this activity shares one gate; isAdEnabled asks it with the key
	 * "none".
	 */
	private static AdHelper adGate = new AdHelper();
	/**
	 * Static switch that gates the download, cancel and delete items in onPrepareOptionsMenu and
	 * the download entries of the context menu.
	 */
	private static boolean downloadsEnabled = true;
	@Override
	protected final boolean isAdEnabled() {
		return adGate.isEnabled(this, "none");
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		// Loads the same in-content banner that onCreate loads, into contentAdLayout.
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}
	
	// Playlist
	private Playlist playlist;

    /**
     * Local broadcasts stay inside this process. The three receivers are registered through this
     * manager in onStart and unregistered in onStop.
     */
    private LocalBroadcastManager broadcastManager;
    // Menu items
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    
	/**
	 * Views are looked up lazily and cached. onStop clears statusText and seekBar so that the next
	 * start finds them again.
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
     * Plays the shown episode with the preferred player mode. Both the play button and, while not
     * playing, the whole controls area use this one instance.
     */
    final class PlayClickListener implements View.OnClickListener {
    	@Override
        public final void onClick(View view) {
    		playEpisode(playerMode);
       		getString(R.string.Podcast_1604923935_6873f2b429_activity_title);
    	}
    }
    /**
     * A single instance is kept so that updatePlayPauseButtons can swap the controls area between
     * this listener and pauseListener.
     */
    private PlayClickListener playListener = new PlayClickListener();

    final class PauseClickListener implements View.OnClickListener {
    	@Override
        public final void onClick(View view) {
    		pausePlayback();
    	}
    }
    /**
     * Set on the pause button, and on the controls area while playing.
     */
    private PauseClickListener pauseListener = new PauseClickListener();

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected or onStop. Most helpers
     * treat null as "not playing this track".
     */
    private AudioService audioService;
    private boolean audioServiceBound;
    /**
     * Set before bindService is called, so that a repeated onStart does not bind twice while the
     * connection is still pending. onStop unbinds when either this or audioServiceBound is set.
     */
    private boolean audioBindRequested;
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    /**
     * The binder wraps the service in a WeakBinder. If its reference is already cleared, the
     * method returns without marking the service bound.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
        	audioService = (AudioService)((WeakBinder)service).reference.get();
            if (audioService == null) return;
            audioServiceBound = true;
            // Syncs the seek bar with the now-reachable service before the playlists are
            // reconciled.
            setupSeekBar();
            if (playlist != null) {
            	Playlist tempList = audioService.getPlaylist();
            	// An idle service with an empty playlist is given this activity's playlist, with
            	// player type 2, which the receivers and the bind intent also use for this player.
            	if (tempList == null || tempList.size() == 0) {
                	audioService.setPlaylist(playlist);
                	audioService.playerType = 2;
            	} else if (playlist.isSamePlaylist(tempList)) {
            		playlist = tempList;
            	} else if (tempList.state == AudioService.PlaybackState.Preparing ||
            			tempList.state == AudioService.PlaybackState.Playing ||
            			tempList.state == AudioService.PlaybackState.Paused) {
            		// another playlist is active, leave it alone
            	} else {
	                // use new playlist
	                audioService.setPlaylist(playlist);
	                audioService.playerType = 2;
            	}
            	// Recomputes the goto item now that the service's playlist is known.
            	supportInvalidateOptionsMenu();
            	// Starts the paused blink only when the service is paused on exactly the shown
            	// episode. Example: service paused on index 2 while this shows index 2 with the
            	// same item, so the time blinks; showing index 4 leaves it steady.
            	if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused) {
            		AudioItem item = playlist.getCurrentItem();
            		if (item != null && item.isSameAs(audioService.getCurrentItem()))
            			startBlink();
                }
            } else {
            	// With no playlist of our own, take the service's only if this activity class
            	// built it. It matches on the full class name or on its activityName appearing in
            	// that name.
            	Playlist tempList = audioService.getPlaylist();
        		// Player type 2 marks a playlist started by this kind of podcast player, so
        		// playlists owned by other player types are never taken over.
        		if (tempList != null && tempList.size() > 0 && audioService.getPlayerType() == 2) {
        			String className = Podcast_1604923935_6873f2b429_Episode.this.getClass().getName();
            		if (className.equals(tempList.activityClassName) || className.contains(tempList.activityName)) {
            			playlist = tempList;
            			showTrack(playlist.getCurrentIndex());
            		}
        		}
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            audioServiceBound = false;
            audioService = null;
        }
    };

    private boolean cacheServiceBound;
    private boolean cacheBindRequested;
    private AudioCacheServiceReceiver cacheReceiver;
    private AudioCacheService audioCacheService;
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // Unlike the audio connection, the bound flag is set even when the weak reference is
            // empty, so onStop still unbinds.
            audioCacheService = (AudioCacheService)((WeakBinder)service).reference.get();
            cacheServiceBound = true;
            if (audioCacheService != null) {
            	// The shared cache file name is passed first, then this podcast's own file is made
            	// current. onStart repeats the same pair when the service is already bound.
            	audioCacheService.mergeAndDelete("audio_cache.dat");
            	audioCacheService.setCurrentFile("Podcast_1604923935_6873f2b429_cache.dat");
            	if (playlist != null) {
            		AudioItem item = playlist.getItem(trackIndex);
            		if (item != null) {
		            	refreshStatus(item.uri);
		            	// The stored position is skipped when the service is on this very track,
		            	// because setupSeekBar and POSITION_CHANGED broadcasts already show the
		            	// live position, which the stored one could lag behind.
		            	boolean usePosition = true;
		            	if (audioService != null) {
			            	if (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex)
			            		usePosition = false;
		            	}
		            	if (usePosition)
		            		updateProgressFromCache(item.uri);
            		}
            		updateMenuItems();
            	}
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            audioCacheService = null;
        }
    };

    /**
     * Each tick flips the current time text between visible and invisible, giving a blink while
     * playback is paused.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
    	@Override
    	public final void run() {
    		if (currentTimeText != null) {
    			currentTimeText.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
    			titleBlinkVisible = !titleBlinkVisible;
    		}
    	}
    });
    
    /**
     * Holds the visibility the next blink tick applies, and flips after each tick.
     */
    private boolean titleBlinkVisible;
    
    // blink the current time while paused
    private void startBlink() {
    	if (blinkTimer != null)
    		blinkTimer.start();
    }
    
    /**
     * Forces the time text visible again, so that a stop during the hidden half of a blink does
     * not leave it blank.
     */
    private void stopBlink() {
    	if (blinkTimer != null && currentTimeText != null) {
    		blinkTimer.stop();
    		currentTimeText.setVisibility(View.VISIBLE);
    	}
    }

    // AudioService events
    public class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Handles player broadcasts: state changes update buttons, seek bar and status, position
		 * changes move the bar and store the position, track changes follow the service, and
		 * errors set the status.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int type = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem current = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // The UI follows the state only if the service runs this player type on this track
                // of our playlist. Example: the service plays index 3 while index 5 is shown, so
                // show is false and the else branch resets the bar and shows the play button.
                boolean show = (type == 2 && playlist != null && current != null && playlist.getCurrentIndex() == trackIndex && current.isSameAs(playlist.getCurrentItem()));
                if (show) {
                	// Enum.valueOf throws IllegalArgumentException for a name that is not a
                	// PlaybackState constant and NullPointerException for a null extra.
                	AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                	updatePlayPauseButtons(state == AudioService.PlaybackState.Playing);
	                if (AudioService.PlaybackState.Playing == state) {
		        		setupSeekBar();
		        		stopBlink();
		        		// A known cache status such as DOWNLOADING is shown instead of the generic
		        		// PLAYING label, which is used only when the cache reports NONE.
		        		setStatusText(getStatusOrDefault(getCurrentFileUrl(), CacheItem.CacheStatus.PLAYING));
	                } else if (AudioService.PlaybackState.Paused == state) {
		        		startBlink();
		        		setStatusText(CacheItem.CacheStatus.PAUSED);
	                } else if (AudioService.PlaybackState.Stopped == state) {
		        		resetSeekBar();
		        		stopBlink();
		        		setStatusText(getStatusOrDefault(getCurrentFileUrl(), CacheItem.CacheStatus.STOPPED));
	                } else if (AudioService.PlaybackState.Preparing == state) {
	                	stopBlink();
		            	if (playlist != null) {
		            		AudioItem item = playlist.getItem(trackIndex);
		            		if (item != null && item.isRemote()) {
		            			// "Buffering" appears only for a remote episode that is not
		            			// already cached, or when the cache service is not bound to tell.
		            			if (audioCacheService == null || !audioCacheService.isCached(item.uri))
		            				setStatusMessage(getString(R.string.buffering));
		            		}
		            	}
	                }
	                // The goto item is rechecked only when playback starts.
	                if (AudioService.PlaybackState.valueOf(stateName) == AudioService.PlaybackState.Playing)
	            		updateGotoMenuItem();
                } else {
                	// if we're not showing current podcast, mark not playing
	                resetSeekBar();
	                updatePlayPauseButtons(false);
	                stopBlink();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                String currentFile = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                // Only positions for the shown episode's URI move the bar. The position is also
                // stored in the cache so that this episode later resumes from it.
                if (isCurrentFile(currentFile)) {
                	int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                	if (getSeekBar() != null) {
                		seekBar.setProgress(seekPosition);
                		setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
                	}
                	if (audioCacheService != null)
                		audioCacheService.setPosition(currentFile, seekPosition);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // don't care
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                int newTrackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                // Follows the service to its new track only while the service is playing our
                // playlist and the index actually changed.
                if (newTrackIndex != trackIndex && isPlaylistLoaded())
	                showTrack(newTrackIndex);
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
    	        // The error status is shown only while the audio service is bound.
    	        if (audioService != null) {
     	    		setStatusText(CacheItem.CacheStatus.ERROR);
                }
            }
		}
    }
    
    // AudioCacheService events
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
		/**
		 * Handles cache broadcasts. Apart from LOADED, every action is ignored unless its URI or
		 * file extra equals the shown episode's URI.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
	        	String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
	        	if (filename != null) {
		        	// Menus are refreshed when either the shared cache file or this podcast's own
		        	// cache file finishes loading.
		        	if (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604923935_6873f2b429_cache.dat"))
		        		updateMenuItems();
	        	}
	        } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            	if (fromUri != null && fromUri.length() > 0) {
            		if (fromUri.equals(getCurrentFileUrl())) {
            			updateMenuItems();
            		}
            	}
	        } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
	        		|| "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            	if (fromUri != null && fromUri.length() > 0) {
            		if (fromUri.equals(getCurrentFileUrl())) {
	                	// Completion and "already cached" are handled alike: the progress bar is
	                	// hidden, the menu switches to delete and the status reads DOWNLOADED.
	                	hideDownloadProgress();
	                	updateMenuItems();
	            		setStatusText(CacheItem.CacheStatus.DOWNLOADED);
		            	if (audioCacheService != null && playlist != null) {
		            		// A value of -1 stands for "no service on this track". In that case
		            		// only the status is stored, and any saved position is kept.
		            		int seekPosition = -1;
		            		// isCurrentTrackPlaying already proves that audioService is non-null,
		            		// so getPosition is safe to call here.
		            		if (isCurrentTrackPlaying())
		            			seekPosition = audioService.getPosition();
		            		if (seekPosition != -1) {
		            			audioCacheService.setPositionAndStatus(fromUri, seekPosition, CacheItem.CacheStatus.DOWNLOADED);
		            		} else {
		            			audioCacheService.setStatus(fromUri, CacheItem.CacheStatus.DOWNLOADED);
		            		}
		            	}
            		}
            	}
	        } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            	if (fromUri != null && fromUri.length() > 0) {
            		if (fromUri.equals(getCurrentFileUrl())) {
                		// The "deleted" message stays for 4500 ms. The posted runnable then shows
                		// PLAYING or PAUSED from the service, or otherwise the cache's stored
                		// status, and refreshes the menu items.
                		setStatusMessage(context.getString(R.string.status_deleted));
                		if (handler != null) {
                			handler.postDelayed(new Runnable() {
								@Override
								public final void run() {
									if (audioService != null) {
										if (audioService.isPlaying())
											setStatusText(CacheItem.CacheStatus.PLAYING);
										else if (audioService.isPaused())
											setStatusText(CacheItem.CacheStatus.PAUSED);
										else
											if (audioCacheService != null)
												setStatusText(audioCacheService.getStatus(getCurrentFileUrl()));
									} else {
										if (audioCacheService != null)
											setStatusText(audioCacheService.getStatus(getCurrentFileUrl()));
									}
									updateMenuItems();
								}
                			}, 4500);
                		}
                		// The long toast is shown at once, independent of the delayed status
                		// restore.
                		Toast.makeText(Podcast_1604923935_6873f2b429_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            		}
            	}
	        } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            	if (fromUri != null && fromUri.length() > 0) {
            		if (fromUri.equals(getCurrentFileUrl())) {
                		setStatusText(CacheItem.CacheStatus.CANCELLED);
                		updateMenuItems();
            		}
            	}
	        } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            	if (fromUri != null && fromUri.length() > 0) {
            		if (fromUri.equals(getCurrentFileUrl())) {
                		String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                		if (message != null && message.length() > 0)
                			setStatusMessage(context.getString(R.string.error_message, message));
                		else
                			setStatusText(CacheItem.CacheStatus.ERROR);
                		updateMenuItems();
            		}
            	}
	        } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            	String currentFile = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
            	if (currentFile != null && currentFile.length() > 0) {
            		if (currentFile.equals(getCurrentFileUrl())) {
            			String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
            			if (status != null) {
            				// The STATUS extra must be a CacheStatus constant name; valueOf throws
            				// on any other text.
            				CacheItem.CacheStatus cacheStatus = CacheItem.CacheStatus.valueOf(status);
            				setStatusText(cacheStatus);
                    		updateMenuItems();
            			}
            		}
            	}
	        }
		}
    }

    public class FileDownloaderReceiver extends BroadcastReceiver {
		/**
		 * Handles downloader broadcasts for the shown episode's URI: progress updates the bar and
		 * status text, and cancel and error hide the bar.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            	if (fromUri != null && fromUri.length() > 0) {
            		if (fromUri.equals(getCurrentFileUrl())) {
            			long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
            			long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
            			String message;
            			// With a known total the bar is scaled in bytes. Example: 5,000,000 of
            			// 20,000,000 sets max 20,000,000 and progress 5,000,000 and keeps the bar
            			// visible, and at 20,000,000 of 20,000,000 it is hidden. A total of 0 or
            			// less leaves the bar alone and shows only the bytes received.
            			if (total > 0) {
	            			message = FormatUtils.formatByteRange(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize));
	            			// update progress bar
	            			int current = FormatUtils.toIntExact(progress);
	            			int max = FormatUtils.toIntExact(total);
	                		if (downloadProgress == null)
	                			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
	                		if (downloadProgress != null) {
	                			downloadProgress.setMax(max);
	                			downloadProgress.setProgress(current);
	                			downloadProgress.setVisibility(current < max ? View.VISIBLE : View.GONE);
	                		}
            			} else {
	            			message = FormatUtils.formatByteSize(context, progress, context.getString(R.string.downloading_x_bytesize));
            			}
                		setStatusMessage(message);
                		updateMenuItems();
            		}
            	}
	        } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            	if (fromUri != null && fromUri.length() > 0) {
            		if (fromUri.equals(getCurrentFileUrl())) {
                		setStatusText(CacheItem.CacheStatus.CANCELLED);
                		hideDownloadProgress();
                		updateMenuItems();
            		}
            	}
	        } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            	if (fromUri != null && fromUri.length() > 0) {
            		if (fromUri.equals(getCurrentFileUrl())) {
                		String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                		// A non-empty error message from the downloader is shown in the
                		// error_message format; otherwise the generic ERROR label is used.
                		if (message != null && message.length() > 0)
                			setStatusMessage(context.getString(R.string.error_message, message));
                		else
                			setStatusText(CacheItem.CacheStatus.ERROR);
                		hideDownloadProgress();
                		updateMenuItems();
            		}
            	}
	        }
		}
    }

    /**
     * Background color last applied by applyColors to the header and controls.
     */
    private int accentColor;

    private boolean isCurrentFile(String currentFile) {
    	// A null or empty URI never matches. This also keeps an empty broadcast from matching when
    	// no track is shown and getCurrentFileUrl returns "".
    	return currentFile != null && currentFile.length() > 0 && currentFile.equals(getCurrentFileUrl());
    }
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

    	setActivityTitle(R.string.Podcast_1604923935_6873f2b429_activity_title);

    	// The controls come from a ViewStub filled with episode_controls. An inflated id of -1
    	// equals View.NO_ID, so the inflated root keeps the id from its own layout.
    	ViewStub v = (ViewStub)findViewById(R.id.music_controls);
	    if (v != null) {
	    	v.setLayoutResource(R.layout.episode_controls);
	        v.setInflatedId(-1);
	        View inflated = v.inflate();
			if (inflated == null)
				v.setVisibility(View.GONE);
	    }
        
		// control buttons
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playListener);
			// Registering play, pause and the controls area means a long press on any of them
			// opens the menu built in onCreateContextMenu.
			registerForContextMenu(playButton);
        }
	    
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseListener);
			registerForContextMenu(pauseButton);
        }
	    
		if (controlsView == null)
			controlsView = findViewById(R.id.buttons);
		if (controlsView != null) {
			registerForContextMenu(controlsView);
        }
	    
		// Looks up this podcast's position among the activity classes by its fully qualified class
		// name.
		if (podcastId == -1)
			podcastId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604923935_6873f2b429");
		if (savedInstanceState != null) {
			// The restored index is shown by onStart, which calls showTrack for any trackIndex
			// other than -1 once the playlist is loaded.
			trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1)
				showTrack(trackIndex);
		}
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604923935_6873f2b429_PlaylistManager.getCurrentPlaylist();
				showTrack(index);
			}
		}
		
		// Handle in-content ad(s)
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
		
		// Makes the volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

	    // Opaque white asks applyTint for the theme's default text color.
	    this.applyTint(0xFFFFFFFF);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		// Keeps references to the toggled items so that broadcasts can later change their
		// visibility without rebuilding the menu.
		menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		return super.createOptionsMenu(menuInflater, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
	    	if (playlist != null && audioService != null) {
				// Goto is offered only when the service holds our playlist on another track.
				// Example: current index 2 while showing 4 makes it visible; showing 2, or a
				// current index of -1, hides it.
				boolean isLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();
				boolean visible = isLoaded && 
					(currentTrackIndex != -1 && currentTrackIndex != trackIndex);
				gotoTrackItem.setVisible(visible);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}
		// Without downloads enabled, a bound cache service and a playlist, all three download
		// items are hidden.
		if (downloadsEnabled && audioCacheService != null && playlist != null) {
	        String currentFile = getCurrentFileUrl();
	        AudioItem item = playlist.getItem(trackIndex);
	        boolean isRemoteDownload = item != null && item.isRemote();
	        boolean isDownloaded = audioCacheService.isCached(currentFile);
	        // Download and cancel apply only to remote items not yet in the cache, delete only to
	        // remote items in it. Every other case hides them.
	        if (isRemoteDownload && !isDownloaded) {
				if (downloadItem != null)
					downloadItem.setVisible(isDownloadable(currentFile));
				if (cancelDownloadItem != null)
					cancelDownloadItem.setVisible(isQueuedOrDownloading(currentFile));
				if (deleteItem != null)
					deleteItem.setVisible(audioCacheService.isCached(currentFile));
	        } else {
				if (downloadItem != null)
					downloadItem.setVisible(false);
				if (cancelDownloadItem != null)
					cancelDownloadItem.setVisible(false);
				if (deleteItem != null)
					deleteItem.setVisible(isRemoteDownload && isDownloaded);
	        }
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
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
	    // Actions that open another screen break to the shared startActivity call at the end; all
	    // others return directly.
	    switch (item.getItemId()) {
		    case R.id.stop:
		        // Stop is sent as a service intent and only while the service holds our playlist.
		        if (isPlaylistLoaded()) {
		    		intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
		    		startService(intent);
		        }
				return true;
		    case R.id.rewind:
		        if (isPlaylistLoaded()) {
		    		// Rewinds the service and clears the stored position of the playlist's current
		    		// item. The bar is reset only when the service is on the shown track, because
		    		// otherwise it shows this episode's own stored position.
		    		audioService.seekTo(0);
		    		if (audioCacheService != null && playlist != null) {
	            		AudioItem item2 = playlist.getCurrentItem();
	            		if (item2 != null)
	            			audioCacheService.setPosition(item2.uri, 0);
		    		}
		    		if (getSeekBar() != null && isCurrentTrackPlaying()) {
			    		seekBar.setProgress(0);
			    		setCurrentTime("0:00");
			    		return true;
		    		}
		        }
				return true;
		    case R.id.download:
		    	// With the cache service bound the download is started directly; otherwise a
		    	// DOWNLOAD intent carrying the URI and AUTOPLAY false starts the service to do it.
		    	if (audioCacheService != null) {
		    		audioCacheService.download(getCurrentFileUrl(), false);
		    	} else {
		    		intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		    		intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
		    		intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
		    		startService(intent);
		    	}
				return true;
		    case R.id.cancel_download:
		    	if (audioCacheService != null) {
		    		audioCacheService.cancelDownload(getCurrentFileUrl());
		    	}
				return true;
		    case R.id.delete:
		    	if (audioCacheService != null) {
		    		audioCacheService.delete(getCurrentFileUrl());
		    	} else {
		    		intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		    		intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
		    		startService(intent);
		    	}
				return true;
		    case R.id.goto_current_track:
				if (playlist != null) {
					// Jumps to the service's current track, or explains with a toast why there is
					// none.
					int currentTrackIndex = playlist.getCurrentIndex();
					if (currentTrackIndex != -1) {
						showTrack(currentTrackIndex);
						return true;
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return true;
		    case R.id.share:
				// Builds "title (artist, album, date) uri", leaving out empty parts. Example:
				// title "Ep", no artist, album "Show", no date gives "Ep (Show) " followed by the
				// uri. With no playlist the activity title is shared; with a playlist but no item
				// at trackIndex the shared title is empty.
				String toShare = "";
		    	String title = getTitle().toString();
		    	if (playlist != null) {
		    		AudioItem item2 = playlist.getItem(trackIndex);
		    		if (item2 != null) {
		    			String name = item2.title;
		    			String artist = item2.artist;
		    			String album = item2.album;
		    			String date = item2.date;
		    			boolean anyData = false;
		    			if (artist != null && artist.length() > 0)
		    				anyData = true;
		    			else if (album != null && album.length() > 0)
		    				anyData = true;
		    			else if (date != null && date.length() > 0)
		    				anyData = true;
		    			if (anyData) {
		    				name = name + " (";
			    			if (artist != null && artist.length() > 0) {
			    				name = name + artist;
			    				if (album != null && album.length() > 0)
				    				name = name + ", " + album;
			    				if (date != null && date.length() > 0) {
			    					// A date that DateParser cannot parse is silently left out of
			    					// the shared text.
			    					Date dt = DateParser.parse(date);
			    					if (dt != null) {
			    						name = name + ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			    					}
			    				}
			    			} else if (album != null && album.length() > 0) {
			    				name = name + album;
			    				if (date != null && date.length() > 0) {
			    					Date dt = DateParser.parse(date);
			    					if (dt != null) {
			    						name = name + ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			    					}
			    				}
			    			} else if (date != null && date.length() > 0) {
			    				Date dt = DateParser.parse(date);
			    				if (dt != null) {
			    					name = name + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			    				}
			    			}
			    			name = name + ")";
		    			}
		    			name = name + " ";
			    		name = name + item2.uri;
			    		toShare = name;
		    		}
		    		title = toShare;
		    	}
	            intent = new Intent(Intent.ACTION_SEND);
	            intent.setType("text/plain");
	            // The composed text is wrapped in the listening_to string and sent as plain text
	            // through ACTION_SEND.
	            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
				break;
	        case R.id.preferences:
	        	intent = new Intent(this, PodcastPreferences.class);
				break;
	        default:
	        	return super.onOptionsItemSelected(item);
	    }
	    startActivity(intent);
	    return true;
	}
	
	@Override
	public void onBackPressed() {
		// Finishes the activity before the default back handling runs.
		finish();
		super.onBackPressed();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu == null) return;
		// add what we need
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		// Items use ids 11 to 19, which onContextItemSelected maps back to actions. Nothing is
		// added while the cache service or the playlist is missing.
		if (audioCacheService != null && playlist != null) {
	        AudioItem item = playlist.getItem(trackIndex);
	        boolean isRemoteDownload = item != null && item.isRemote();
	        boolean isDownloaded = audioCacheService.isCached(getCurrentFileUrl());
	        // For an uncached remote episode, download, cancel and stream are offered as its
	        // status allows, and pause and stop only while the service is on this track.
	        if (isRemoteDownload && !isDownloaded) {
	        	// download options
	        	if (downloadsEnabled && isDownloadable(getCurrentFileUrl())) {
	        		addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
	        		addMenuItem(menu, 12, R.string.audio_context_menu_download);
	        	}
	        	if (isQueuedOrDownloading(getCurrentFileUrl()))
	        		addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
	            if (isStreamable(getCurrentFileUrl()))
	            	addMenuItem(menu, 14, R.string.audio_context_menu_stream);
	            if (isCurrentTrackPlaying() && audioService.isPlaying())
	            	addMenuItem(menu, 16, R.string.audio_context_menu_pause);
	            if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
	            	addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			} else if (audioService == null) {
	            // play options
	            if (!isCurrentTrackPlaying() || !audioService.isPlaying())
	            	addMenuItem(menu, 15, R.string.audio_context_menu_play);
			} else {
	            // play options
	            if (!isCurrentTrackPlaying() || !audioService.isPlaying())
	            	addMenuItem(menu, 15, R.string.audio_context_menu_play);
	            if (isCurrentTrackPlaying()) {
	            	if (audioService.isPlaying())
	            		addMenuItem(menu, 16, R.string.audio_context_menu_pause);
	                if (audioService.isPlaying() || audioService.isPaused())
	                	addMenuItem(menu, 17, R.string.audio_context_menu_stop);
	            }
			}

	        // Rewind is offered once the bar is past the start, whether that position is live or
	        // stored.
	        if (seekBar != null && seekBar.getProgress() > 0)
	        	addMenuItem(menu, 18, R.string.audio_context_menu_rewind);

	        if (audioCacheService.isCached(getCurrentFileUrl())) {
	    		addMenuItem(menu, 19, R.string.audio_context_menu_delete);
	        }
	    }
	}

	private static void addMenuItem(ContextMenu menu, int id, int title) {
		// Ids already in the menu are skipped, so repeated calls never add duplicates.
		MenuItem menuItem = menu.findItem(id);
    	if (menuItem == null)
    		menu.add(Menu.NONE, id, Menu.NONE, title);
    }
    
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Read back in onCreate under the same "Track" key.
        savedInstanceState.putInt("Track", trackIndex);
    }

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
	/**
	 * Runs in order: load the playlist and show a track, read the player mode, bind the audio
	 * service, start and bind the cache service, register the three receivers, then sync the seek
	 * bar with whatever is already bound.
	 */
	@Override
    public void onStart() {
    	super.onStart();

        if (playlist == null)
        	playlist = Podcast_1604923935_6873f2b429_PlaylistManager.getCurrentPlaylist();
		if (playlist != null) {
			// A restored or earlier trackIndex wins; otherwise the launching intent's TRACK_INDEX
			// extra picks the episode, and -1 shows nothing.
			if (trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1)
						showTrack(index);
				}
			}
        }
		
		// set player mode
		playerMode = PodcastPreferences.getPlayerType(this);
		
        if (!audioServiceBound) {
        	if (!audioBindRequested) {
            	audioBindRequested = true;
            	Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            	// The bind intent carries player type 2 so that the service knows which player it
            	// serves.
            	intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
    			bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
        }
        
        if (!cacheServiceBound && !cacheBindRequested) {
        	cacheBindRequested = true;
        	Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
        	// Starting before binding keeps the service running after onStop unbinds, since a
        	// started service lives until it is stopped.
        	startService(intent); // make sure it is running
			// The two flags are distinct bits, so adding them equals OR-ing them.
			bindService(intent, cacheConnection, BIND_AUTO_CREATE + BIND_IMPORTANT);
        } else if (cacheServiceBound && audioCacheService != null) {
        	// Already bound from an earlier start: the shared and per-podcast cache file names are
        	// asserted again.
        	audioCacheService.mergeAndDelete("audio_cache.dat");
        	audioCacheService.setCurrentFile("Podcast_1604923935_6873f2b429_cache.dat");
        }
        
        // A null receiver means it is not registered; onStop nulls each receiver after
        // unregistering it, so every start registers each one exactly once.
        if (audioReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
	        filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                broadcastManager.registerReceiver(audioReceiver, filter);
        }    
        
        if (downloaderReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
	        filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
	        filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null)
                broadcastManager.registerReceiver(downloaderReceiver, filter);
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
            if (cacheReceiver != null)
                broadcastManager.registerReceiver(cacheReceiver, filter);
        }    
        
        // Syncs the bar with a service that is already bound; a fresh bind syncs again in
        // onServiceConnected.
        setupSeekBar();
    }
    
	@Override
    public void onPause() {
        super.onPause();
    }

	@Override
    public void onResume() {
        super.onResume();

    }

	@Override
    public void onStop() {
        super.onStop();

        // The cache service reference is handed back before the connection is unbound and the
        // field cleared.
        AudioCacheService.release(this, audioCacheService);

        // Unbinds even when the connection has not arrived yet, because bindService has already
        // been called for it.
        if (audioServiceBound || audioBindRequested) {
        	unbindService(audioConnection);
        	audioServiceBound = false;
        	audioBindRequested = false;
	    	audioService = null;
        }
        
        if (cacheServiceBound) {
        	unbindService(cacheConnection);
        	cacheServiceBound = false;
        	cacheBindRequested = false;
	    	audioCacheService = null;
        }
        
        if (audioReceiver != null) {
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

        // Dropping these cached views makes the progress updater stop at its next tick and forces
        // fresh lookups after restart.
        statusText = null;
        seekBar = null;
    }

	@Override
    public void onDestroy() {
        // Stops the blink so that its runnable no longer touches the time text once the activity
        // is gone.
        if (blinkTimer != null) blinkTimer.stop();
        super.onDestroy();
    }

	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			// The new intent replaces the old one, so later onStart calls read its TRACK_INDEX.
			// The playlist is swapped only when the manager has one.
			setIntent(intent);
			Playlist tempList = Podcast_1604923935_6873f2b429_PlaylistManager.getCurrentPlaylist();
			if (tempList != null)
				playlist = tempList;
			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1) {
				showTrack(index);
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Ids match those added in onCreateContextMenu; any other id goes to the default handling.
		switch (item.getItemId()) {
			case 14: // stream
				playEpisode(PlayerType.STREAM);
				break;
			case 12: // download
		    	if (audioCacheService != null) {
		    		audioCacheService.download(getCurrentFileUrl(), false);
		    	} else {
		    		Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		    		intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
		    		intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
		    		startService(intent);
		    	}
		        return true;
			case 11: // download and play
	        	if (playlist != null) {
	        		AudioItem item2 = playlist.getItem(trackIndex);
	        		if (item2 != null) {
	        			// A fresh request code is paired with a PendingIntent that plays this
	        			// track, and the cache service fires it once the download finishes. With
	        			// no item at trackIndex nothing is started.
	        			int requestCode = RequestCodes.next();
	        			PendingIntent pendingIntent = Podcast_1604923935_6873f2b429.createPlayPendingIntent(this, playlist, trackIndex, item2.title, requestCode);
				    	if (audioCacheService != null) {
				    		audioCacheService.download(getCurrentFileUrl(), false, true, pendingIntent);
				    	} else {
				    		Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				    		intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
				    		intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
				    		intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
				    		startService(intent);
				    	}
				    	break;
	        		}
	        	}
		        return true;
			case 13: // cancel download
		        if (audioCacheService != null)
		        	audioCacheService.cancelDownload(getCurrentFileUrl());
		        return true;
			case 19: // delete
		        if (audioCacheService != null) {
		        	audioCacheService.delete(getCurrentFileUrl());
		        } else {
		    		Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		    		intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
		    		startService(intent);
		        }
		        return true;
			case 15: // play
				playEpisode(playerMode);
	       		getString(R.string.Podcast_1604923935_6873f2b429_activity_title);
		    	return true;
			case 16: // pause
				// Pause is sent only while the service is on this track.
				if (isCurrentTrackPlaying())
					pausePlayback();
				return true;
			case 17: // stop
		        if (isPlaylistLoaded()) {
		    		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
		    		startService(intent);
		        }
		        return true;
			case 18: // rewind
		        if (isPlaylistLoaded()) {
		    		// Same rewind as the options menu item: service position, stored position of
		    		// the playlist's current item, then the bar only when on this track.
		    		audioService.seekTo(0);
		    		if (audioCacheService != null && playlist != null) {
	            		AudioItem item2 = playlist.getCurrentItem();
	            		if (item2 != null)
	            			audioCacheService.setPosition(item2.uri, 0);
		    		}
		    		if (getSeekBar() != null && isCurrentTrackPlaying()) {
			    		seekBar.setProgress(0);
			    		setCurrentTime("0:00");
		    		}
		        }
		        return true;
			default:
				return super.onContextItemSelected(item);
		}
		getString(R.string.Podcast_1604923935_6873f2b429_activity_title);
		return true;
	}

	/**
	 * Without a bound cache service these status checks all return false.
	 */
	private boolean isQueuedOrDownloading(String currentFile) {
		if (audioCacheService == null) return false;
		CacheItem.CacheStatus status = audioCacheService.getStatus(currentFile);
		return (status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING);
	}

	private boolean isStreamable(String currentFile) {
		if (audioCacheService == null) return false;
		CacheItem.CacheStatus status = audioCacheService.getStatus(currentFile);
		// Streaming is offered unless the episode is already streaming, downloading, downloaded,
		// playing or paused; NONE, QUEUED and similar states allow it.
		return (status != CacheItem.CacheStatus.STREAMING && status != CacheItem.CacheStatus.DOWNLOADING &&
				status != CacheItem.CacheStatus.DOWNLOADED &&
				status != CacheItem.CacheStatus.PLAYING &&
				status != CacheItem.CacheStatus.PAUSED);
	}

	private boolean isDownloadable(String currentFile) {
		if (audioCacheService == null) return false;
		CacheItem.CacheStatus status = audioCacheService.getStatus(currentFile);
		// A download can start unless one is queued or running, the file is downloaded, or it is
		// playing. PAUSED still allows it.
		return (status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING &&
				status != CacheItem.CacheStatus.DOWNLOADED &&
				status != CacheItem.CacheStatus.PLAYING);
	}

	private boolean isDownloading(String currentFile) {
		if (audioCacheService == null) return false;
		CacheItem.CacheStatus status = audioCacheService.getStatus(currentFile);
		// Narrower than isQueuedOrDownloading: updateMenuItems uses it so that the cancel item
		// shows only for an active download.
		return (status == CacheItem.CacheStatus.DOWNLOADING);
	}

    private boolean isCurrentTrackSelected() {
    	// Compares only the playlist's own current index with the shown track, without asking the
    	// service.
    	return (playlist != null && playlist.getCurrentIndex() == trackIndex);
    }

    private boolean isCurrentTrackPlaying() {
    	// True when the service holds our playlist on the shown track, whether it is playing,
    	// paused or stopped.
    	return (audioService != null && playlist != null &&
    			playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
    }

    private boolean isPlaylistLoaded() {
    	return (audioService != null && playlist != null &&
    			playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Hands our playlist to the service, then picks a path by item type. Local files and assets,
     * and cached remote files, play at once. Uncached remote files stream in STREAM mode and
     * otherwise download with autoplay. Live streams and other types send nothing.
     */
    private void playEpisode(PlayerType mode) {
    	if (playlist != null) {
    		if (playlist.isValidIndex(trackIndex)) {
        		if (audioService != null) {
        			audioService.setPlaylist(playlist);
        			audioService.playerType = 2;
        			audioService.setAutoPlay(true);
        		}
	            
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null) {
		            if (item.isLocalFile() || item.isAsset()) {
						Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
		            	intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
						// Playback starts from the bar position, so a resume point loaded from the
						// cache or dragged by the user is honored. The same position is also
						// stored.
						int seekPosition = getSeekProgress();
						intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
						if (audioCacheService != null)
							audioCacheService.setPosition(item.uri, seekPosition);
			            setStatusText(CacheItem.CacheStatus.PLAYING);
		            	startAudioIntent(intent);
		            } else if (item.isLiveStream()) {
		            	// nothing to do for this item type
		            } else if (item.isRemote()) {
		            	if (audioCacheService != null) {
		            		if (audioCacheService.isCached(item.uri)) {
								Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
				            	intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								int seekPosition = getSeekProgress();
								intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
				            	audioCacheService.setPosition(item.uri, seekPosition);
				            	// Shows STREAMING if the service is already streaming this very
				            	// episode, and PLAYING otherwise.
				            	if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && 
				            			audioService.isStreaming())
				            		setStatusText(CacheItem.CacheStatus.STREAMING);
				            	else
				            		setStatusText(CacheItem.CacheStatus.PLAYING);
	  		            		startAudioIntent(intent);
		            		} else {
		            			if (mode == PlayerType.STREAM) {
		    						Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
				            		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		    						int seekPosition = getSeekProgress();
		    						intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
		    						audioCacheService.setPosition(item.uri, seekPosition);
				            		// Shows PLAYING if the service is already playing this episode
				            		// from a local file, and STREAMING otherwise.
				            		if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && 
				            				audioService.isPlayingLocalFile())
				            			setStatusText(CacheItem.CacheStatus.PLAYING);
				            		else
				            			setStatusText(CacheItem.CacheStatus.STREAMING);
		    			            startAudioIntent(intent);
		            			} else {
			            			// Download-first mode stores the bar position so that autoplay
			            			// resumes there, then requires a non-empty URI and available
			            			// storage before starting. A refused download or missing
			            			// storage shows a toast.
			            			if (isDownloadable(item.uri)) {
					    				if (item.uri != null && item.uri.length() > 0) {
						    				if (StorageUtils.isStorageAvailable()) {
						    					audioCacheService.setPosition(item.uri, getSeekProgress());
						    					if (!audioCacheService.download(item.uri, true))
						    						Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
						    				} else {
						    					Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
						    				}
					    				}
			            			}
		            			}
		            		}
		            	} else {
		            		// Remote episodes need the cache service for every path, so without it
		            		// only a toast is shown.
		            		Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
		            	}
		            } else {
		            	// not handled type
		            }
				}
    		}
    	}
    }

    private void pausePlayback() {
    	if (isCurrentTrackPlaying()) {
    		if (audioCacheService != null) {
        		// The cache is marked PAUSED before the PAUSE intent is sent, so that status
        		// lookups agree with the pause at once.
        		audioCacheService.setStatus(getCurrentFileUrl(), CacheItem.CacheStatus.PAUSED);
    		}
	    	Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(intent);
    	}
    }

    private String getCurrentFileUrl() {
		// Returns "" when there is no playlist or no item at trackIndex. The receivers then match
		// nothing, because they reject empty URIs.
		String currentFile = "";
    	if (playlist != null) {
    		AudioItem item = playlist.getItem(trackIndex);
    		if (item != null)
		        currentFile = item.uri;
    	}
    	return currentFile;
    }

    private void startAudioIntent(Intent intent) {
		// Starts the service with the play intent, then binds with the same intent if not yet
		// bound. If already bound, the connection callback will not fire again, so the bar is
		// synced here.
		startService(intent);
		if (!audioServiceBound) {
	        audioBindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			setupSeekBar();
		}
    }

    private void setupSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
		// With the service on this track and prepared, the bar shows live duration and position in
		// milliseconds and the updater is scheduled. Otherwise it shows the position stored in the
		// cache for the shown episode.
		if (seekBar != null && audioService != null) {
			boolean isPlaying = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
			boolean asTrack = (isPlaying && (audioService.currentIndex == trackIndex));
			boolean isPlayable = audioService.isPrepared() && asTrack;
	        if (isPlayable) {
	           	seekBar.setMax(audioService.getDuration());
	            int seekPosition = audioService.getPosition();
	            if (seekPosition > 0) {
	            	seekBar.setProgress(seekPosition);
	            	setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
	            } else {
	            	seekBar.setProgress(0);
	            	setCurrentTime("0:00");
	            }
	            int duration = audioService.getDuration();
	            String durationText = "0:00";
	            if (duration > 0)
	            	durationText = FormatUtils.formatMilliseconds(duration);
	            setTotalTime(durationText);
	            // setup progress update runnable
	            if (audioService.isPlaying())
	            	seekBar.postDelayed(progressUpdater, 1000);
	        } else {
	        	AudioItem item = null;
	        	if (playlist != null)
	        		item = playlist.getItem(trackIndex);
	            if (audioCacheService != null && item != null) {
	            	int resumePosition = audioCacheService.getPosition(item.uri);
		            if (resumePosition > 0) {
		            	seekBar.setProgress(resumePosition);
		            	setCurrentTime(FormatUtils.formatMilliseconds(resumePosition));
		           } else {
		            	seekBar.setProgress(0);
		            	setCurrentTime("0:00");
		            }
	            } else {
	            	seekBar.setProgress(0);
	            }
	        }
	        
	        // A user drag seeks the service only when it is on this track. It always updates the
	        // time text and stores the position, so when not playing the bar sets where the next
	        // playEpisode starts.
	        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			        if (fromUser && audioService != null) {
			        	boolean isPlaying = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
			        	boolean asTrack = (isPlaying && (audioService.currentIndex == trackIndex));
			        	if (asTrack) {
			        		audioService.seekTo(progress);
			        	}
			    		setCurrentTime(FormatUtils.formatMilliseconds(progress));
			    		if (audioCacheService != null) {
				        	audioCacheService.setPosition(getCurrentFileUrl(), progress);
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
	
	        // show play or pause button?
		    boolean playing = false;
			// asTrack is false unless the service holds our playlist on this track, so the pause
			// button shows only while this episode plays.
			if (audioService != null)
		        playing = (audioService.isPlaying() && asTrack);
	        // show proper play/pause button
		    updatePlayPauseButtons(playing);
		}
    }

    /**
     * Refreshes the bar once a second while the service plays this track. It stops rescheduling
     * when playback pauses or stops, or when onStop has cleared seekBar or audioService.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
	        if (seekBar == null || audioService == null) return;
       		// only update progress if playing or paused
	        if (audioService.isPlaying() || audioService.isPaused()) {
	            // get seek and duration
	        	boolean isPlaying = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	        	boolean asTrack = (isPlaying && (audioService.currentIndex == trackIndex));
	            if (asTrack) {
		            int seekPosition = audioService.getPosition();
		            if (seekPosition > 0) {
		            	seekBar.setProgress(seekPosition);
		            	setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
		            } else {
		            	seekBar.setProgress(0);
		            	setCurrentTime("0:00");
		            }
        		}
        		// repeat
	            if (audioService.isPlaying())
	            	seekBar.postDelayed(progressUpdater, 1000);
	        }
        }
    };

    /**
     * Playing shows the pause button and hides play, and the controls area's click then pauses;
     * not playing does the reverse.
     */
    private void updatePlayPauseButtons(boolean playing) {
        if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
	    if (pauseButton == null)
	    	pauseButton = (ImageButton)findViewById(R.id.pause);
		if (controlsView == null)
			controlsView = findViewById(R.id.buttons);
		if (controlsView != null)
	    	controlsView.setOnClickListener((playing ? pauseListener : playListener));
		if (playButton != null)
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

	/**
	 * An index the playlist cannot resolve is ignored and leaves trackIndex unchanged. On success
	 * the steps run in a fixed order: texts, status, duration, stored position, goto item, menu
	 * items, then live controls. updateControls runs last so that live playback state overrides
	 * the stored position.
	 */
	private void showTrack(int index) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				trackIndex = index;
				String title = item.title;
				String description = item.description;
				String dateTime = "";
				// A parseable date is shown relative to now with abbreviations; text DateParser
				// cannot parse is shown as it is.
				if (item.date != null && item.date.length() > 0) {
					Date dt = DateParser.parse(item.date);
					Date now = new Date();
					if (dt != null)
						dateTime = DateUtils.getRelativeTimeSpanString(dt.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					else 
						dateTime = item.date;
				}
			    // display title track
				TextView txt = (TextView)findViewById(R.id.title_text);
			    if (txt != null)
			        txt.setText(title);
			    // display progress
			    txt = (TextView)findViewById(R.id.track_text);
			    if (trackIndex != -1 && playlist != null) {
			    	// The counter is one-based. Example: index 0 in a 12-item playlist formats
			    	// x_of_y with 1 and 12.
			    	String trackMsg = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			    	if (txt != null) {
				        txt.setText(trackMsg);
					    txt.setVisibility(View.VISIBLE);
			    	}
			    } else if (txt != null) {
				    txt.setVisibility(View.GONE);
			    }
			    // display date
			    txt = (TextView)findViewById(R.id.date_text);
			    if (dateTime != null && dateTime.length() > 0) {
				    if (txt != null) {
				    	txt.setText(dateTime);
					    txt.setVisibility(View.VISIBLE);
			    	}
			    } else if (txt != null) {
				    txt.setVisibility(View.GONE);
			    }
			    // display description details
				txt = (TextView)findViewById(R.id.description_text);
			    if (txt != null) {
				    if (description == null)
				    	description = getString(R.string.no_description);
			    	txt.setText(description);
			    }
			    // display musical details
				TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView)findViewById(R.id.artist_text);
			    String artist = "";
			    if (artist.length() > 0) {
				    if (artistHeading != null)
				    	artistHeading.setVisibility(View.VISIBLE);
				    if (artistLine != null)
				    	artistLine.setVisibility(View.VISIBLE);
				    if (artistText != null) {
				    	artistText.setText(artist);
				    	artistText.setVisibility(View.VISIBLE);
				    }
			    } else {
				    if (artistHeading != null)
				    	artistHeading.setVisibility(View.GONE);
				    if (artistLine != null)
				    	artistLine.setVisibility(View.GONE);
				    if (artistText != null)
				    	artistText.setVisibility(View.GONE);
			    }
			    // now playing?
			    refreshStatus(item.uri);
			    // The download bar stays visible only while the cache reports this episode as
			    // DOWNLOADING.
			    if (getCacheStatus(item.uri) != CacheItem.CacheStatus.DOWNLOADING)
			    	hideDownloadProgress();
	        	// update duration
	        	if (item.duration > 0) {
	    	        // item.duration is in seconds, while the bar runs in milliseconds like the
	    	        // service's positions. Example: 1800 gives a max of 1,800,000.
	    	        setTotalTime(FormatUtils.formatDuration(item.duration));
					if (getSeekBar() != null)
						seekBar.setMax(item.duration * 1000);
	        	}
	        	updateProgressFromCache(item.uri);
	        	
	        	updateGotoMenuItem();
	        	
	        	updateMenuItems();
	        	
	        	updateControls();

	        	setTitle();
	        }
		}
	}

	// builds the activity title; the result is not applied
	private void setTitle() {
		getString(R.string.Podcast_1604923935_6873f2b429_activity_title);
		String title = "Podcast (" + ActivityUtils.getActivityTitle(this, podcastId) + ")";
	}

    /**
     * Uses the same visibility rules as onPrepareOptionsMenu, except that cancel uses
     * isDownloading. It changes only items whose visibility differs, and invalidates the menu only
     * then, so frequent progress broadcasts do not rebuild it each time.
     */
    private void updateMenuItems() {
    	if (audioCacheService != null && playlist != null) {
	        String currentFile = getCurrentFileUrl();
	        AudioItem item = playlist.getItem(trackIndex);
	        boolean isRemoteDownload = item != null && item.isRemote();
	        boolean isDownloaded = audioCacheService.isCached(currentFile);
	        boolean refresh = false;
	        if (isRemoteDownload && !isDownloaded) {
				if (downloadItem != null) {
					boolean visible = downloadItem.isVisible();
					boolean newValue = isDownloadable(currentFile);
					if (visible != newValue) {
						downloadItem.setVisible(newValue);
						refresh = true;
					}
				}
				if (cancelDownloadItem != null) {
					boolean visible = cancelDownloadItem.isVisible();
					boolean newValue = isDownloading(currentFile);
					if (visible != newValue) {
						cancelDownloadItem.setVisible(newValue);
						refresh = true;
					}
				}
				if (deleteItem != null) {
					boolean visible = deleteItem.isVisible();
					boolean newValue = audioCacheService.isCached(getCurrentFileUrl());
					if (visible != newValue) {
						deleteItem.setVisible(newValue);
						refresh = true;
					}
				}
	        } else {
				if (downloadItem != null) {
					boolean visible = downloadItem.isVisible();
					boolean newValue = false;
					if (visible != newValue) {
						downloadItem.setVisible(newValue);
						refresh = true;
					}
				}
				if (cancelDownloadItem != null) {
					boolean visible = cancelDownloadItem.isVisible();
					boolean newValue = false;
					if (visible != newValue) {
						cancelDownloadItem.setVisible(newValue);
						refresh = true;
					}
				}
				if (deleteItem != null) {
					boolean visible = deleteItem.isVisible();
					// Outside the uncached-remote case, delete stays visible only for a remote
					// episode that is cached.
					boolean newValue = isRemoteDownload && isDownloaded;
					if (visible != newValue) {
						deleteItem.setVisible(newValue);
						refresh = true;
					}
				}
	        }
			if (refresh)
				supportInvalidateOptionsMenu();
    	} else {
	        // Without a cache service or playlist, every visible download item is hidden and the
	        // menu invalidated only if something changed.
	        boolean refresh = false;
			if (downloadItem != null) {
				if (downloadItem.isVisible()) {
					downloadItem.setVisible(false);
					refresh = true;
				}
			}
			if (cancelDownloadItem != null) {
				if (cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(false);
					refresh = true;
				}
			}
			if (deleteItem != null) {
				if (deleteItem.isVisible()) {
					deleteItem.setVisible(false);
					refresh = true;
				}
			}
			if (refresh)
				supportInvalidateOptionsMenu();
    	}
	}

    /**
     * The bar is looked up lazily, and nothing happens if the layout has none.
     */
    private void hideDownloadProgress() {
		if (downloadProgress == null)
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		if (downloadProgress != null)
			downloadProgress.setVisibility(View.GONE);
	}
	
	/**
	 * Returns 0 when the layout has no seek bar, so playback then starts from the beginning.
	 */
	private int getSeekProgress() {
		int seekPosition = 0;
		if (getSeekBar() != null)
			seekPosition = seekBar.getProgress();
		return seekPosition;
	}

	/**
	 * Leaves the status text unchanged when the cache service is not bound.
	 */
	private void refreshStatus(String currentFile) {
		if (audioCacheService != null) {
			setStatusText(audioCacheService.getStatus(currentFile));
		}
	}

	/**
	 * A stored position of 0 puts the bar back to the start.
	 */
	private void updateProgressFromCache(String currentFile) {
		if (audioCacheService != null) {
    		// A stored position is shown only when it is positive and a bar exists; otherwise the
    		// bar and time text are reset.
    		int seekPosition = audioCacheService.getPosition(currentFile);
	    	if (seekPosition > 0 && getSeekBar() != null) {
	    		seekBar.setProgress(seekPosition);
	    		setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
	    	} else {
	    		resetSeekBar();
	    	}
		}
	}

	private CacheItem.CacheStatus getCacheStatus(String currentFile) {
		// NONE is returned when the cache service is not bound.
		CacheItem.CacheStatus status = CacheItem.CacheStatus.NONE;
		if (audioCacheService != null) {
			status = audioCacheService.getStatus(currentFile);
		}
		return status;
	}

	/**
	 * Example: the cache reports NONE with a default of PLAYING, so PLAYING is returned; the cache
	 * reports DOWNLOADED, so DOWNLOADED is returned whatever the default.
	 */
	private CacheItem.CacheStatus getStatusOrDefault(String currentFile, CacheItem.CacheStatus defaultValue) {
		CacheItem.CacheStatus status = CacheItem.CacheStatus.NONE;
		if (audioCacheService != null)
			status = audioCacheService.getStatus(currentFile);
		if (status == CacheItem.CacheStatus.NONE)
			status = defaultValue;
		return status;
	}

	private void setStatusText(CacheItem.CacheStatus status) {
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null) {
			// STOPPED and READY blank the status line; every other status shows its own label.
			if (status == CacheItem.CacheStatus.STOPPED || status == CacheItem.CacheStatus.READY)
        		statusText.setText("");
			else
        		statusText.setText(status.getLabel(this));
		}
	}
    private SeekBar getSeekBar() {
    	if (seekBar == null) {
    		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	}
    	return seekBar;
    }
    private void setTotalTime(String time) {
    	if (totalTimeText == null)
    		totalTimeText = (TextView)findViewById(R.id.time_total);
    	if (totalTimeText != null)
    		totalTimeText.setText(time);
    }
    private void setCurrentTime(String time) {
    	if (currentTimeText == null)
    		currentTimeText = (TextView)findViewById(R.id.time_current);
    	if (currentTimeText != null)
    		currentTimeText.setText(time);
    }
    /**
     * The time text is reset to "0:00" even when the layout has no seek bar.
     */
    private void resetSeekBar() {
    	if (seekBar == null)
    		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	if (seekBar != null)
    		seekBar.setProgress(0);
   		setCurrentTime("0:00");
    }
	/**
	 * Applies the service's current state the same way the STATE_CHANGED receiver does, without
	 * checking that the service is on this track. Preparing and unknown states return early, so
	 * the status set by earlier steps, or the buffering message, stays as it is.
	 */
	private void updateControls() {
		if (audioService != null) {
			boolean playing = audioService.isPlaying();
	        // show proper play/pause button
		    updatePlayPauseButtons(playing);
            AudioService.PlaybackState state = audioService.getState();
            CacheItem.CacheStatus status = CacheItem.CacheStatus.NONE;
            if (state == AudioService.PlaybackState.Playing) {
        		setupSeekBar();
				stopBlink();
				status = getStatusOrDefault(getCurrentFileUrl(), CacheItem.CacheStatus.PLAYING);
			} else if (state == AudioService.PlaybackState.Paused) {
        		startBlink();
        		status = CacheItem.CacheStatus.PAUSED;
			} else if (state == AudioService.PlaybackState.Stopped) {
        		resetSeekBar();
        		stopBlink();
				status = getStatusOrDefault(getCurrentFileUrl(), CacheItem.CacheStatus.STOPPED);
			} else if (state == AudioService.PlaybackState.Preparing) {
            	stopBlink();
            	if (playlist != null) {
            		AudioItem item = playlist.getItem(trackIndex);
            		if (item != null && item.isRemote()) {
            			if (audioCacheService == null || !audioCacheService.isCached(item.uri))
            				setStatusMessage(getString(R.string.buffering));
            		}
            		return;
            	}
            	return;
			} else {
				return; // unknown state
			}
			setStatusText(status);
		}
	}

    /**
     * Shows free text such as download progress or errors, unlike setStatusText, which maps a
     * status to its label.
     */
    private void setStatusMessage(String message) {
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null)
    		statusText.setText(message);
	}
    
    private void updateGotoMenuItem() {
    	if (gotoTrackItem != null) {
    		boolean visible = gotoTrackItem.isVisible();
    		// Visible when the service holds our playlist and its current index differs from the
    		// shown track. The menu is invalidated only when the visibility changes.
    		boolean newValue = (audioService != null && trackIndex != -1 && isPlaylistLoaded() && !isCurrentTrackSelected());
    		if (visible != newValue) {
    			gotoTrackItem.setVisible(newValue);
                supportInvalidateOptionsMenu();
    		}
		}
    }
}
