/*
 * Shows one podcast episode from the shared playlist and lets the user play, pause, seek, stream,
 * download, cancel, delete and share it. In onStart the activity binds to an audio playback
 * service and an audio cache service, and onStop unbinds both; each ServiceConnection callback
 * reconciles the displayed playlist and track with what the service holds. Three local broadcast
 * receivers, registered in onStart and unregistered in onStop, push playback state, position,
 * download progress and cache status into the views. trackIndex names the displayed track, and
 * most actions first compare it with the service's current index and check the playlists with
 * isSamePlaylist.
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

public class Podcast_1604906186_809591c783_Episode extends MivorioActivity {
	
	/**
	 * Static, so it is shared by every instance of this activity; onCreateContextMenu and
	 * onPrepareOptionsMenu offer download entries only while it is true.
	 */
	private static boolean downloadEnabled = true;
	
	private LocalBroadcastManager broadcastManager;
    
	/**
	 * Stays -1 until onCreate looks up this activity's position among the app's activity classes
	 * through ActivityUtils; displayTrack passes it to ActivityUtils.getActivityTitle.
	 */
	int episodeId = -1;
	/**
	 * Index of the displayed track within playlist, with -1 meaning no track is shown yet. It is
	 * saved under "Track" in the instance bundle and compared with the service's currentIndex to
	 * decide whether the service is playing what is on screen.
	 */
	private int trackIndex = -1;
	private boolean shareEnabled = true;
	/**
	 * Replaced in onStart by the value from PodcastPreferences; the play button and the context
	 * "play" entry use it, while the context "stream" entry always passes STREAM.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Comes from the playlist manager or, once the service connects and isSamePlaylist matches, is
	 * replaced by the service's own instance so that both sides share one object.
	 */
	private Playlist playlist;
    
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
	private int headerColor;
	private TextView statusText;
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private ProgressBar downloadProgress;
	/**
	 * Main-thread handler, used only to restore the status line a few seconds after a delete
	 * broadcast.
	 */
	private final Handler handler = new Handler();
	/**
	 * Fallback tint, kept when applyTint finds no toolbar theme attribute.
	 */
	private int tintColor = 0xDfffffff;
    
    /**
     * Set before bindService so that onStart does not bind a second time while a connection is
     * pending; serviceBound only becomes true once a live service arrives.
     */
    private boolean serviceBindRequested;
    private boolean serviceBound;
    private AudioService audioService;
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder carries a weak reference; if the reference was cleared, the method
            // returns early and serviceBound stays false.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            if (audioService == null) {
                return;
            }
            serviceBound = true;
            refreshSeekBar();
            if (playlist != null) {
                // See if we have a different playlist than the one we are displaying
            	Playlist servicePlaylist = audioService.getPlaylist();
            	// Four cases: a missing or empty service playlist takes ours; an equal playlist is
            	// adopted by reference; a different playlist replaces the service's only when the
            	// service is not preparing, playing or paused; otherwise the service keeps its own
            	// list, so playback of another list is never interrupted from here.
            	if (servicePlaylist == null || servicePlaylist.size() == 0) {
            		audioService.setPlaylist(playlist);
            		audioService.playerType = 2;
            	}
            	else if (playlist.isSamePlaylist(servicePlaylist)) {
            		// Same playlist, just reference it
            		playlist = servicePlaylist;
                }
                else if (servicePlaylist.state != PlaybackState.Preparing
                		&& servicePlaylist.state != PlaybackState.Playing
                		&& servicePlaylist.state != PlaybackState.Paused) {
                	// A different playlist, assign it to the service if not playing
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                
                // The goto item depends on whether the service holds our playlist, so the menu is
                // rebuilt after the reconciliation above.
                supportInvalidateOptionsMenu();
                
                if (audioService != null && playlist.getCurrentIndex() == trackIndex) {
                	// When the service is paused on the playlist's current item and that item is
                	// the displayed track, the elapsed-time label stops blinking.
                	if (audioService.state == PlaybackState.Paused) {
                		// See if this corresponds to the currently playing file
                		AudioItem playlistItem = playlist.getCurrentItem();
                		if (playlistItem != null && playlistItem.isSameAs(audioService.getCurrentItem())) {
                			stopBlink();
                		}
                	}
                }
            }
            else {
                // We don't have a playlist, see if the service has one that
            	//  corresponds to this class
        		Playlist servicePlaylist = audioService.getPlaylist();
        		// With no playlist of our own, the service's list is adopted only if the service
        		// was started with the same player type value 2 and its recorded activity class or
        		// name matches this class; its current track is then displayed.
        		if (servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == 2) {
        			String thisActivity = Podcast_1604906186_809591c783_Episode.this.getClass().getName();
        			if (thisActivity.equals(servicePlaylist.activityClassName) || thisActivity.contains(servicePlaylist.activityName)) {
        				playlist = servicePlaylist;
        				displayTrack(playlist.getCurrentIndex());
        			}
        		}
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing audioService makes every later check behave as though no playback exists
            // until the service connects again.
            serviceBound = false;
            audioService = null;
        }
    };
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();
    private boolean cacheBindRequested;
    private boolean cacheBound;
    private AudioCacheService audioCache;
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // cacheBound becomes true even if the weak reference is empty, which lets onStop still
            // unbind.
            audioCache = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheBound = true;
            
            if (audioCache != null) {
            	// Load the cache list for this activity
                audioCache.mergeAndDelete("audio_cache.dat");
                audioCache.setCurrentFile("Podcast_1604906186_809591c783_cache.dat");
                
                if (playlist != null) {
                	AudioItem item = playlist.getItem(trackIndex);
                	if (item != null) {
                		refreshStatus(item.uri);
                    	// The stored position is restored only when the service is not already on
                    	// this track, so the live position that refreshSeekBar shows is not
                    	// replaced by an older saved one.
                    	boolean serviceIsPlayingCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
                    	if (!serviceIsPlayingCurrentTrack) {
	                		restoreProgress(item.uri);
                    	}
                	}
                	updateMenuVisibility();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        	cacheBound = false;
        	audioCache = null;
        }
    };
    private AudioCacheServiceReceiver cacheReceiver;
    private boolean labelVisible;
    /**
     * Each tick first applies the current labelVisible value and then flips it, so the
     * elapsed-time label alternates between visible and invisible; startBlink starts the ticks,
     * stopBlink stops them, and the label keeps its last setting.
     */
    private BlinkTimer blinkToggler = new BlinkTimer(new Runnable() { public void run() {
    	if (currentTimeText == null) {
    		return;
    	}
    	if (labelVisible) {
    		currentTimeText.setVisibility(View.VISIBLE);
    	}
    	else {
    		currentTimeText.setVisibility(View.INVISIBLE);
    	}
    	labelVisible = !labelVisible;
    }});
    
    /**
     * Static gate consulted by isAdEnabled for every instance.
     */
    private static AdHelper accessGate = new AdHelper();

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // All three receivers are registered through this local manager in onStart, so they only
        // hear broadcasts sent inside the app.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        
		// Set up view
		setActivityTitle(R.string.Podcast_1604906186_809591c783_activity_title);

		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			// Load the controls layout into the stub
			controlsStub.setLayoutResource(R.layout.episode_controls);
			// -1 is ViewStub.NO_ID, so the inflated controls layout keeps the id from its own
			// root; an inflate that yields no view hides the stub.
			controlsStub.setInflatedId(-1);
			View controlsView = controlsStub.inflate();
			if (controlsView == null) {
				controlsStub.setVisibility(View.GONE);
			}
        }

        // Views are looked up only when not yet cached; registering them for a context menu makes
        // a long press open the menu built in onCreateContextMenu.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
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
        
        if (buttonsView == null) {
        	buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
        	registerForContextMenu(buttonsView);
        }

		// Looked up once per instance; the class name given is the episode list activity this
		// screen belongs to.
		if (episodeId == -1) {
			episodeId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604906186_809591c783");
		}

		// On recreation the saved index wins; it is shown here only if a playlist already exists,
		// otherwise onStart shows it after it fetches the playlist.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				displayTrack(trackIndex);
			}
		}

		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				// Reads the TRACK_INDEX extra, -1 when absent; displayTrack changes nothing unless
				// the playlist returns an item for that index.
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604906186_809591c783_PlaylistManager.getCurrentPlaylist();
				displayTrack(trackIndex);
			}
		}
        
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// Hardware volume keys change the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// -1 selects the text color of the toolbar theme as the tint.
		applyTint(-1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// The items are cached so that onPrepareOptionsMenu, updateGotoItem and
		// updateMenuVisibility can toggle them later without a menu reference.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
			// Set up the share menu
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			// Remove the share menu
			menu.removeItem(R.id.share);
		}

		// The superclass supplies the return value after the share item is configured or removed.
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	protected final void applyColors(int backgroundColor, int textColor) {
		// A background of -1 leaves the current colors; any other value is stored in headerColor
		// and painted on both control containers.
		if (backgroundColor != -1) {
			headerColor = backgroundColor;
			// Apply the controls color
			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if (controls != null) {
				controls.setBackgroundColor(headerColor);
			}
			LinearLayout episodeControls = (LinearLayout) findViewById(R.id.episode_header);
			if (episodeControls != null) {
				episodeControls.setBackgroundColor(headerColor);
			}
		}
		
		applyTint(textColor);
	}

	private void applyTint(int textColor) {
		// -1 asks for the text color of the toolbar theme; if that attribute resolves to 0,
		// tintColor keeps its previous value. The result tints the play and pause images and all
		// the time, status, track and date labels.
		if (textColor == -1) {
			// Use the default toolbar menu color
			int toolbarMenuColor = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarMenuColor != 0) {
				tintColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarMenuColor));
			}
		}
		else {
			tintColor = textColor;
		}
		
		// Set button color
		ImageView imageView = (ImageView)findViewById(R.id.play);
		if (imageView != null) {
	        imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView)findViewById(R.id.pause);
		if (imageView != null) {
	        imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		TextView textView = (TextView) findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(tintColor);
		}
		textView = (TextView) findViewById(R.id.status_text);
		if (textView != null) {
			textView.setTextColor(tintColor);
		}
		textView = (TextView) findViewById(R.id.time_total);
		if (textView != null) {
			textView.setTextColor(tintColor);
		}
		textView = (TextView) findViewById(R.id.track_text);
		if (textView != null) {
			textView.setTextColor(tintColor);
		}
		textView = (TextView) findViewById(R.id.date_text);
		if (textView != null) {
			textView.setTextColor(tintColor);
		}
	}
	
	@Override
	protected final boolean isHomeActivity() {
		return true;
	}

	@Override
	protected final boolean isAdEnabled() {
		// Ads follow the static access gate, which is asked with this activity and the key "none".
		return accessGate.isEnabled(this, "none");
	}
	
	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604906186_809591c783_activity_title);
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
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu == null) {
			return;
		}

		// Entries use fixed ids 11 to 19, and onContextItemSelected maps each back to an action;
		// addMenuItem skips an id that is already present.
		menu.setHeaderTitle(R.string.audio_context_menu_title);

		// Set up the download menu items
		if (audioCache != null && playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			// This branch covers a downloadable track that is not yet cached and offers download,
			// cancel, stream, pause and stop as its status allows; the else branch covers local or
			// already cached tracks and offers play, pause and stop.
			if (item != null && item.isDownloadable() && !audioCache.isCached(getCurrentFile())) {
				if (downloadEnabled && canDownload(getCurrentFile())) {
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}
	
				if (isQueuedOrDownloading(getCurrentFile())) {
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}
	
				// Stream is offered only while the cache reports no active stream, download,
				// finished file, playback or pause; for example a QUEUED track still shows Stream,
				// a DOWNLOADING one does not.
				CacheStatus status = audioCache != null ? audioCache.getStatus(getCurrentFile()) : CacheStatus.NONE;
				boolean isStreamable = status != CacheStatus.STREAMING &&
					status != CacheStatus.DOWNLOADING &&
					status != CacheStatus.DOWNLOADED &&
					status != CacheStatus.PLAYING &&
					status != CacheStatus.PAUSED;
				if (isStreamable) {
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
				}
				
				if (isCurrentPlaying() && audioService.isPlaying()) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				
				if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			}
			else // Not downloadable or already cached
			{
				// Set up the stream or playing menu items
	    		if (audioService == null) {
	    			// With audioService null, isCurrentPlaying returns false, so the first operand
	    			// is true and play is added without the service being called.
	    			if (!isCurrentPlaying() || !audioService.isPlaying()) {
	    				addMenuItem(menu, 15, R.string.audio_context_menu_play);
	    			}
	    		}
	    		else {
	    			if (!isCurrentPlaying() || !audioService.isPlaying()) {
	    				addMenuItem(menu, 15, R.string.audio_context_menu_play);
	    			}
	    			
	    			if (isCurrentPlaying() && audioService.isPlaying()) {
	    				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
	    			}
	    			
	    			if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
	    				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
	    			}
	    		}
			}
			
			// Rewind appears only once the seek bar has moved past zero.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}
			
			// Set up the delete context menu item
			if (audioCache.isCached(getCurrentFile())) {
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}
	
	/**
	 * Adding only absent ids lets several branches request the same entry without producing
	 * duplicates.
	 */
	private static void addMenuItem(ContextMenu menu, int menuId, int labelResourceId) {
		MenuItem item = menu.findItem(menuId);
		if (item == null) {
			menu.add(Menu.NONE, menuId, Menu.NONE, labelResourceId);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		String activityTitle;
		Intent intent;

		// Ids match those added in onCreateContextMenu; ids that are not handled go to the
		// superclass.
		switch (item.getItemId()) {
		case 11:
			// Download and play with the right playlist class
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null) {
					int requestCode = RequestCodes.next();
					PendingIntent playIntent = Podcast_1604906186_809591c783.buildPlayPendingIntent(Podcast_1604906186_809591c783_Episode.this, playlist, trackIndex, audioItem.title, requestCode);
					// With the cache bound the download starts directly with the play
					// PendingIntent attached; otherwise the same request is sent as a DOWNLOAD
					// intent with AUTOPLAY extras, and startService creates the cache service if
					// needed.
					if (audioCache != null) {
						audioCache.download(getCurrentFile(), false, true, playIntent);
					}
					else {
						// Send the play intent with the download request through an intent to the audio cache service
						intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
						intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
						startService(intent);
					}
					activityTitle = getString(R.string.Podcast_1604906186_809591c783_activity_title);
					// The break leads to the final return true; a missing playlist or item reaches
					// the return true below, so the click is consumed in both cases.
					break;
				}
			}
			return true;
		case 12:
			if (audioCache != null) {
				audioCache.download(getCurrentFile(), false);
			}
			else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
		case 13:
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentFile());
			}
			return true;
		case 14: // Stream
			playTrack(PlayerType.STREAM);
			activityTitle = getString(R.string.Podcast_1604906186_809591c783_activity_title);
			break;
		case 15: // Preferred play
			playTrack(playerType);
			activityTitle = getString(R.string.Podcast_1604906186_809591c783_activity_title);
			break;
		case 16: // Pause
			if (isCurrentPlaying()) {
				pausePlayback();
			}
			return true;
		case 17: // Stop
			// STOP is sent only while the service holds this playlist, so playback of another list
			// is left running.
			if (isServiceOnCurrentPlaylist()) {
				intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			return true;
		case 18: // Rewind
			if (isServiceOnCurrentPlaylist()) {
				// Seeks the service to 0, saves 0 as the cache position of the playlist's current
				// item, and resets the bar and label only when the service is on the displayed
				// track.
				audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem playlistItem = playlist.getCurrentItem();
					if (playlistItem != null) {
						audioCache.setPosition(playlistItem.uri, 0);
					}
				}
				if (getSeekBar() != null && isCurrentPlaying()) {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			return true;
		case 19:
			// Delete download
			if (audioCache != null) {
				audioCache.delete(getCurrentFile());
			}
			else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",  null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",  getCurrentFile());
				startService(intent);
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}

		return true;
	}

	/** Handle the selected menu item on the options menu */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;

		switch (item.getItemId()) {
		case R.id.download:
			if (audioCache != null) {
				audioCache.download(getCurrentFile(), false);
			}
			else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
		case R.id.cancel_download:
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentFile());
			}
			return true;
		case R.id.delete:
			if (audioCache != null) {
				audioCache.delete(getCurrentFile());
			}
			else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
				startService(intent);
			}
			return true;
		case R.id.share: {
			// Builds "title (details) uri" for the displayed item, falling back to the window
			// title when there is no playlist.
			String shareText = "";
			String activityTitle = getTitle().toString();
			if (playlist != null) {
				AudioItem currentItem = playlist.getItem(trackIndex);
				if (currentItem != null) {
					String title = currentItem.title;
					String artist = currentItem.artist;
					String album = currentItem.album;
					String pubDate = currentItem.date;
					boolean hasArtist = artist != null && artist.length() > 0;
					boolean hasAlbum = album != null && album.length() > 0;
					boolean hasDate = pubDate != null && pubDate.length() > 0;
					// Details are joined with ", " in the order artist, album, date. Example:
					// title "Ep 5", artist "Ann", album "Talks" and a parseable date give "Ep 5
					// (Ann, Talks, <abbreviated date>)"; with only an album the result is "Ep 5
					// (Talks)".
					if (hasArtist || hasAlbum || hasDate) {
						String body = title + " (";
						// Artist
						if (hasArtist) {
							body += artist;
							if (hasAlbum) {
								body += ", " + album;
							}
							if (hasDate) {
								// A date that DateParser cannot parse is left out instead of shown
								// raw.
								Date date = DateParser.parse(pubDate);
								if (date != null) {
									String longDateString = DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									body += ", " + longDateString;
								}
							}
						}
						else if (hasAlbum) {
							body += album;
							if (hasDate) {
								Date date = DateParser.parse(pubDate);
								if (date != null) {
									String longDateString = DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									body += ", " + longDateString;
								}
							}
						}
						// Date only
						else if (hasDate) {
							Date date = DateParser.parse(pubDate);
							if (date != null) {
								String longDateString = DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								body += longDateString;
							}
						}
						title = body + ")";
					}
					shareText = title + " " + currentItem.uri;
				}
				activityTitle = shareText;
			}
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// The text is wrapped by the listening_to format string and sent as a plain-text
			// ACTION_SEND, which startActivity launches after the switch.
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, activityTitle));
			break;
		}
		case R.id.rewind:
			if (isServiceOnCurrentPlaylist()) {
				audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem playlistItem = playlist.getCurrentItem();
					if (playlistItem != null) {
						audioCache.setPosition(playlistItem.uri, 0);
					}
				}
				if (getSeekBar() != null && isCurrentPlaying()) {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			return true;
		case R.id.stop:
			if (isServiceOnCurrentPlaylist()) {
				intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			return true;
		case R.id.preferences:
			intent = new Intent(this, PodcastPreferences.class);
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				// Jumps the display to the playlist's current index; -1 means nothing is current,
				// and a missing playlist shows its own error toast.
				int requestedItem = playlist.getCurrentIndex();
				if (requestedItem != -1) {
					displayTrack(requestedItem);
				}
				else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		// Only share and preferences break out of the switch to reach this point; every other case
		// returns earlier.
		startActivity(intent);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Goto is shown only when the service holds this playlist, the playlist has a current
		// index, and that index differs from the displayed track.
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(samePlaylist && currentIndex != -1 && currentIndex != trackIndex);
			}
			else {
				gotoTrackItem.setVisible(false);
			}
		}

		if (downloadEnabled && audioCache != null && playlist != null) {
			String currentFile = getCurrentFile();
			AudioItem item = playlist.getItem(trackIndex);
			// isDownloadable means a downloadable item that is not yet cached; delete instead
			// requires the item to be cached.
			boolean isDownloadable = item != null && item.isDownloadable() && !audioCache.isCached(currentFile);

			if (downloadItem != null) {
				downloadItem.setVisible(isDownloadable && canDownload(currentFile));
			}
			if (cancelDownloadItem != null) {
				// Here cancel is shown for QUEUED files too, through isQueuedOrDownloading.
				cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(currentFile));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isDownloadable() && audioCache.isCached(getCurrentFile()));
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
    public void onNewIntent(Intent intent) {
    	if (intent != null) {
    		// setIntent makes later getIntent calls, such as the one in onStart, see the new
    		// extras; a missing TRACK_INDEX keeps the current display.
    		setIntent(intent);
	
	        // Get the playlist, if any
			Playlist activePlaylist = Podcast_1604906186_809591c783_PlaylistManager.getCurrentPlaylist();
	        if (activePlaylist != null) {
	        	playlist = activePlaylist;
	        }
	        
	        int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1) {
				displayTrack(index);
			}
    	}
    }
    
    /** Handle the back button to finish the activity */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // onCreate reads this key back into trackIndex.
        outState.putInt("Track", trackIndex);
    }

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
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
    public void onStart() {
        super.onStart();

		if (playlist == null) {
			// The manager's current playlist is used only when none is held yet, so a playlist
			// adopted from the service survives a stop and start.
			playlist = Podcast_1604906186_809591c783_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
	        // Get the track to display from the intent or saved data
			if (trackIndex != -1) {
				displayTrack(trackIndex);
			}
			else {
				Intent intent = getIntent();
				if (intent != null) {
			        int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1) {
						displayTrack(index);
					}
				}
			}
		}

		// The preference is read again on each start so a change made in PodcastPreferences
		// applies on return.
		playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;

			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
	        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Start the audio cache service
		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;

			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,  getApplicationContext(), AudioCacheService.class);
			// The cache service is both started and bound, so it keeps running after onStop
			// unbinds; BIND_IMPORTANT marks it as important to this client while bound.
			startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else {
			// When already bound, the cache lists are merged and selected again instead of binding
			// a second time.
			if (cacheBound && audioCache != null) {
				// Refresh the cache file
                audioCache.mergeAndDelete("audio_cache.dat");
                audioCache.setCurrentFile("Podcast_1604906186_809591c783_cache.dat");
			}
		}

        // Each receiver is created and registered only if absent; onStop unregisters it and sets
        // it to null, so the next onStart registers a fresh one.
        if (audioReceiver == null) {
	        // Create an intent filter to receive Audio Service broadcasts
	        IntentFilter audioReceiverFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
	        audioReceiverFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        audioReceiverFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
	        audioReceiverFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
	        audioReceiverFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
	        audioReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
            	broadcastManager.registerReceiver(audioReceiver, audioReceiverFilter);
            }
        }
        
        if (downloaderReceiver == null) {
	        // Create an intent filter to receive download broadcasts
	        IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
	        downloaderFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
	        downloaderFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
	        downloaderFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
	        downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
            	broadcastManager.registerReceiver(downloaderReceiver, downloaderFilter);
            }
        }
        
        if (cacheReceiver == null) {
	        // Create an intent filter to receive cache service broadcasts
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
            	broadcastManager.registerReceiver(cacheReceiver, cacheFilter);
            }
        }

		// Without bound services yet, this shows the stored cache position or leaves the bar as it
		// is; onServiceConnected refreshes again later.
		refreshSeekBar();
    }

	@Override
	public void onStop() {
		super.onStop();

		// The cache is released before unbinding, while audioCache still refers to the bound
		// service.
		AudioCacheService.release(this, audioCache);

	    // Unbinds even when only a bind was requested, because bindService was already called with
	    // this connection.
	    if (serviceBound || serviceBindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
            audioService = null;
        }
	    
	    if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            audioCache = null;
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
        
        // Dropping these cached views makes the next access look them up again with findViewById.
        statusText = null;
        seekBar = null;
	}

    @Override
	public void onDestroy() {
		// Stops the blink ticks before the activity is destroyed.
		if (blinkToggler != null) {
			blinkToggler.stop();
		}
		super.onDestroy();
	}

	/** Load ad items */
    @Override
    public final void loadAds() {
    	super.loadAds();
        
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /** Play the current track */
	private void playTrack(PlayerType playerType)
	{
		// Needs a valid displayed index. A bound service first receives this playlist and
		// autoplay; then local or asset files play at once, cached downloads play, uncached ones
		// stream when the player type is STREAM, and otherwise a download is requested if
		// canDownload allows it.
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			Intent intent;
			if (audioService != null) {
				// Assign the playlist in case it's a new one
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;

				audioService.setAutoPlay(true);
			}
			
			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null) {
				// Play directly if it's a local file
				if (audioItem.isLocalFile() || audioItem.isAsset()) {
					// Send the play intent to the audio service
					intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					// The start position is the seek bar's progress in milliseconds and is also
					// saved to the cache so both agree; a bar at 90000 starts playback 90 seconds
					// in.
					int seekTo = getSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
					
					if (audioCache != null) {
						audioCache.setPosition(audioItem.uri, seekTo);
					}

				    showStatus(CacheStatus.PLAYING);
					startAudioService(intent);
				}
				else if (audioItem.isLiveStream()) {
				}
				else if (audioItem.isDownloadable()) {
					if (audioCache != null) {
						if (audioCache.isCached(audioItem.uri)) {
							// Send the play intent to the audio service
							intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
							int seekTo = getSeekPosition();
							intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
							
							audioCache.setPosition(audioItem.uri, seekTo);

				            CacheStatus status = CacheStatus.PLAYING;
						    // PLAYING is shown unless the service is already streaming this same
						    // track, in which case STREAMING is shown.
						    if (audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isStreaming()) {
						    	status = CacheStatus.STREAMING;
						    }
						    showStatus(status);
							startAudioService(intent);
						}
						else if (playerType == PlayerType.STREAM) {
							// Send the play intent to the audio service
							intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
							int seekTo = getSeekPosition();
							intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
							
							audioCache.setPosition(audioItem.uri, seekTo);

				            CacheStatus status = CacheStatus.STREAMING;
						    // STREAMING is shown unless the service is already playing this track
						    // from a local file.
						    if (audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()) {
						    	status = CacheStatus.PLAYING;
						    }
						    else
						    {
						    	status = CacheStatus.STREAMING;
						    }
						    showStatus(status);
							startAudioService(intent);
						}
						else if (canDownload(audioItem.uri)) {
							String uri = audioItem.uri;
							if (uri != null && uri.length() > 0) {
			        			boolean mounted = StorageUtils.isStorageAvailable();
			        			if (mounted) {
			        				// The seek position is stored before the download request; a
			        				// false result from download shows a toast, and unavailable
			        				// storage shows another without any download.
			        				audioCache.setPosition(audioItem.uri, getSeekPosition());
			        				
			        				if (!audioCache.download(uri, true)) {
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
					else {
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/** Start the audio service and bind to it if not yet bound */
	private void startAudioService(Intent intent) {
		// startService keeps the service alive independently of binding; when not yet bound, a
		// bind is requested and the seek bar refresh is left to onServiceConnected, which calls
		// refreshSeekBar.
		startService(intent);
		if (!serviceBound) {
			serviceBindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			return;
		}
		refreshSeekBar();
	}

	private boolean isCurrentTrack(String filename) {
		// Null or empty names never count as the displayed track.
		return filename != null && filename.length() > 0 && filename.equals(getCurrentFile());
	}

	private int getSeekPosition() {
		// Falls back to 0 when the layout has no seek bar.
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}
		return 0;
	}

	private void showStatus(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			// STOPPED and READY clear the status line; every other status shows its own label.
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
			}
			else
			{
				statusText.setText(status.getLabel(Podcast_1604906186_809591c783_Episode.this));
			}
		}
	}

	/** Updates all the presentation of the displayed track */
    private void displayTrack(int currentTrackIndex) {
    	if (playlist != null) {
    		// Nothing changes unless the playlist returns an item; trackIndex is set before any
    		// view work because the later helpers read the displayed file through it.
    		AudioItem audioItem = playlist.getItem(currentTrackIndex);
    		if (audioItem != null) {
    			// Set the track index
    			trackIndex = currentTrackIndex;
				
				String title = audioItem.title;
				String description = audioItem.description;
				String pubDate = "";
				
				// A parseable date is shown relative to now at minute resolution with abbreviated
				// units; text that cannot be parsed is shown as it stands.
				if (audioItem.date != null && audioItem.date.length() > 0) {
  					Date date = DateParser.parse(audioItem.date);
		    		Date now = new Date();
		    		if (date != null) {
						pubDate = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
		    		}
		    		else
		    		{
		    			pubDate = audioItem.date;
		    		}
		    	}

				TextView text = (TextView) findViewById(R.id.title_text);
				if (text != null) {
					text.setText(title);
				}
		    	text = (TextView) findViewById(R.id.track_text);
		    	if (trackIndex != -1 && playlist != null) {
		    		// x_of_y receives a 1-based position; trackIndex 2 in a ten-item playlist
		    		// passes 3 and 10.
		    		String trackLine = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			    	if (text != null) {
			    		text.setText(trackLine);
			    		text.setVisibility(View.VISIBLE);
			    	}
		    	}
		    	else {
		    		if (text != null) {
		    			text.setVisibility(View.GONE);
		    		}
		    	}
		    	text = (TextView) findViewById(R.id.date_text);
		    	if (pubDate != null && pubDate.length() > 0) {
		    		if (text != null) {
		    			text.setText(pubDate);
		    			text.setVisibility(View.VISIBLE);
		    		}
		    	}
		    	else {
		    		if (text != null) {
		    			text.setVisibility(View.GONE);
		    		}
		    	}
				text = (TextView) findViewById(R.id.description_text);
				if (text != null) {
					// A null description is replaced with the no_description string.
					if (description == null) {
						description = getString(R.string.no_description);
					}
					text.setText(description);
				}
				String artist = "";
				TextView label = (TextView) findViewById(R.id.artist_heading);
				View line = findViewById(R.id.artist_line);
				text = (TextView) findViewById(R.id.artist_text);
				if (artist.length() > 0) {
					if (label != null) {
						label.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(artist);
						text.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (label != null) {
						label.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				
				// The progress bar stays visible only while the cache reports DOWNLOADING; the
				// status line always shows the cache status.
				CacheStatus status = getCacheStatus(audioItem.uri);
				boolean downloading = status == CacheStatus.DOWNLOADING;
				// Set the state of the status text and progress bar
				refreshStatus(audioItem.uri);
				if (!downloading) {
					hideDownloadProgress();
				}

				// Set the seek bar duration
				if (audioItem.duration > 0) {
		    		// The bar works in milliseconds, so the item's duration is scaled by 1000; a
		    		// duration of 1800 gives a max of 1,800,000. A duration of 0 or less leaves
		    		// the previous max and total text.
		    		setTotalTimeText(FormatUtils.formatDuration(audioItem.duration));
					if (getSeekBar() != null) {
						seekBar.setMax(audioItem.duration * 1000);
					}
				}
				// The stored position is shown first; refreshPlayerState below may replace it with
				// the live service state.
				restoreProgress(audioItem.uri);

				updateGotoItem();
				updateMenuVisibility();
				
				refreshPlayerState();

				String activityTitle = getString(R.string.Podcast_1604906186_809591c783_activity_title);
				activityTitle = "Podcast (" + ActivityUtils.getActivityTitle(this, episodeId) + ")";
    		}
    	}
	}
    
    private void pausePlayback() {
		// Acts only when the service is playing the displayed track of this playlist; the cache
		// marks the file PAUSED before the PAUSE intent is sent.
		if (audioService != null && playlist != null && isCurrentPlaying()) {
    		if (audioCache != null) {
    			audioCache.setStatus(getCurrentFile(), CacheStatus.PAUSED);
    		}

			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}

	/** Determine if the currently playing track index matched the displayed index */
    private boolean isCurrentPlaying() {
		// The service must hold this playlist and sit at the displayed index.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
	}

	/**
	 * Compares with the playlist's own current index, not the service's.
	 */
	private boolean isCurrentIndex() {
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	// Refresh everything about the player using the current state of the audio services
	private void refreshPlayerState() {
		// Follows the same state handling as the STATE_CHANGED case in AudioServiceReceiver,
		// reading the state directly from the bound service; without a service nothing changes.
		if (audioService != null) {
			// Update player button visibility
			updateControls(audioService.isPlaying());
			
			// Update the current state of the spinner and elapsed time
			PlaybackState state = audioService.getState();
			if (state == PlaybackState.Playing) {
				refreshSeekBar();
				startBlink();
				// Playing and stopped both blink the label; their status comes from the cache when
				// it has one, otherwise from the given base.
				CacheStatus status = resolveStatus(getCurrentFile(), CacheStatus.PLAYING);
				showStatus(status);
			}
			else if (state == PlaybackState.Paused) {
				stopBlink();
				showStatus(CacheStatus.PAUSED);
			}
			else if (state == PlaybackState.Stopped) {
				resetProgress();
				startBlink();
				CacheStatus status = resolveStatus(getCurrentFile(), CacheStatus.STOPPED);
				showStatus(status);
			}
			else if (state == PlaybackState.Preparing) {
				startBlink();
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					// Buffering is shown only for downloadable items not yet cached, that is,
					// while audio comes over the network.
					if (audioItem != null && audioItem.isDownloadable() && (audioCache == null || !audioCache.isCached(audioItem.uri))) {
						showStatusText(getString(R.string.buffering));
					}
				}
			}
		}
	}

	private CacheStatus resolveStatus(String filename, CacheStatus baseStatus) {
		// Example: a cache status of NONE with base PLAYING shows PLAYING; a cache status of
		// DOWNLOADED shows DOWNLOADED even while playing.
		CacheStatus cacheStatus = audioCache != null ? audioCache.getStatus(filename) : CacheStatus.NONE;
		if (cacheStatus == CacheStatus.NONE) {
			cacheStatus = baseStatus;
		}
		return cacheStatus;
	}

	private void resetProgress() {
		// Make sure we get the latest seek bar
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

    /** Update the progress of the seek bar */
	private void refreshSeekBar() {
		// Looks the bar up fresh on each call instead of going through getSeekBar.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
    	if (seekBar != null) {
	    	if (audioService != null) {
	        	// Get all the current state information
	        	boolean serviceOnCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	        	boolean serviceAtDisplayIndex = serviceOnCurrentPlaylist && audioService.currentIndex == trackIndex;
	        	
	        	// Live service data is used only when the service is prepared and at the displayed
	        	// track of this playlist; otherwise the cache's stored position for the displayed
	        	// item is shown.
	        	if (audioService.isPrepared() && serviceAtDisplayIndex) {
	        		seekBar.setMax(audioService.getDuration());
		        	
		        	// Get the current position
		        	int position = audioService.getPosition();
		        	if (position > 0) {
		        		seekBar.setProgress(position);
		        		setCurrentTimeText(FormatUtils.formatMilliseconds(position));
		        	}
		        	else {
		        		seekBar.setProgress(0);
		        		setCurrentTimeText("0:00");
		        	}
		
		        	int duration = audioService.getDuration();
		        	String durationText;
		        	if (duration > 0) {
		        		durationText = FormatUtils.formatMilliseconds(duration);
		        	}
		        	else {
		        		durationText = "0:00";
		        	}
		        	setTotalTimeText(durationText);
		        	
		        	if (audioService.isPlaying()) {
		        		// Starts the one-second loop in seekBarUpdater, which reposts itself while
		        		// playback continues.
		        		seekBar.postDelayed(seekBarUpdater, 1L * DateUtils.SECOND_IN_MILLIS);
		            }
	        	}
	        	else {
		        	AudioItem item = null;
		        	if (playlist != null) {
		        		item = playlist.getItem(trackIndex);
		        	}
		        	if (audioCache != null && item != null) {
		        		int position = audioCache.getPosition(item.uri);
			        	if (position > 0) {
			        		seekBar.setProgress(position);
			        		setCurrentTimeText(FormatUtils.formatMilliseconds(position));
			        	}
			        	else {
			        		seekBar.setProgress(0);
			        		setCurrentTimeText("0:00");
			        	}
		        	}
		        	else {
		        		// With no cache or item the bar goes to zero while the time label keeps
		        		// its text.
		        		seekBar.setProgress(0);
		        	}
	        	}
	        	// Make sure the seekbar responds to touch
	        	seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	        	    @Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	        	        // Only user drags act: the service seeks only when it is at the displayed
	        	        // track, while the position is always saved to the cache, so a later play
	        	        // sends it as SEEK_TO through getSeekPosition.
	        	        if (fromUser && audioService != null) {
	        	        	boolean serviceOnCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	        	        	boolean serviceAtDisplayIndex = serviceOnCurrentPlaylist && audioService.currentIndex == trackIndex;
	        	        	if (serviceOnCurrentPlaylist && serviceAtDisplayIndex) {
	        		        	// Seek to the new seek bar value
	        	        		audioService.seekTo(progress);
	        	        	}
	        	        	setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
	        	        	if (audioCache != null) {
	        	        		audioCache.setPosition(getCurrentFile(), progress);
	        	        	}
	        	        }
	        	    }

	        	    @Override
					public void onStartTrackingTouch(SeekBar seekBar) {
	        	    }

	        	    @Override
					public void onStopTrackingTouch(SeekBar seekBar) {
	        	    }
	        	});
	        	// Set button visibility
	        	updateControls(audioService.isPlaying() && serviceAtDisplayIndex);
	    	}
    	}
    }

	/**
	 * Returns false without a cache; otherwise true unless the file is queued, downloading,
	 * downloaded or playing, so NONE or CANCELLED allow a download.
	 */
	private boolean canDownload(String filename) {
		if (audioCache == null) {
			return false;
		}
        CacheStatus status = audioCache.getStatus(filename);
        return status != CacheStatus.QUEUED &&
        	status != CacheStatus.DOWNLOADING &&
        	status != CacheStatus.DOWNLOADED &&
        	status != CacheStatus.PLAYING;
	}

	/**
	 * True only for QUEUED or DOWNLOADING, and false without a cache.
	 */
	private boolean isQueuedOrDownloading(String filename) {
		if (audioCache == null) {
			return false;
		}
        CacheStatus status = audioCache.getStatus(filename);
        return status == CacheStatus.QUEUED ||
        	status == CacheStatus.DOWNLOADING;
	}

	/**
	 * Narrower than isQueuedOrDownloading: QUEUED alone returns false.
	 */
	private boolean isDownloading(String filename) {
		if (audioCache == null) {
			return false;
		}
        CacheStatus status = audioCache.getStatus(filename);
        return status == CacheStatus.DOWNLOADING;
	}
	
    private CacheStatus getCacheStatus(String filename) {
        CacheStatus status = CacheStatus.NONE;
        if (audioCache != null) {
        	status = audioCache.getStatus(filename);
        }
        return status;
    }
    
    private void updateMenuVisibility() {
        // Each item is compared with its current visibility before being set, and the menu is
        // invalidated only when something changed, which matters because download progress
        // broadcasts call this repeatedly.
        boolean dirty = false;
		if (audioCache != null && playlist != null) {
            String currentFile = getCurrentFile();
            
			boolean downloadMenuVisible = false;
			boolean cancelMenuVisible = false;

			AudioItem item = playlist.getItem(trackIndex);
			boolean isDownloadable = item != null && item.isDownloadable() && !audioCache.isCached(currentFile);
			
			if (downloadItem != null) {
				downloadMenuVisible = isDownloadable && canDownload(currentFile);
				if (downloadItem.isVisible() != downloadMenuVisible) {
					downloadItem.setVisible(downloadMenuVisible);
					dirty = true;
				}
			}
			
			if (cancelDownloadItem != null) {
				// Here cancel is shown only while the file is actively downloading.
				cancelMenuVisible = isDownloadable && isDownloading(currentFile);
				if (cancelDownloadItem.isVisible() != cancelMenuVisible) {
					cancelDownloadItem.setVisible(cancelMenuVisible);
					dirty = true;
				}
			}
			
			if (deleteItem != null) {
				boolean deleteMenuVisible = item != null && item.isDownloadable() && audioCache.isCached(getCurrentFile());
				if (deleteItem.isVisible() != deleteMenuVisible) {
					deleteItem.setVisible(deleteMenuVisible);
					dirty = true;
				}
			}
		}
		else
		{
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				dirty = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				dirty = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				dirty = true;
			}
		}
		
		if (dirty) {
			supportInvalidateOptionsMenu();
		}
    }
    
	private boolean isServiceOnCurrentPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/* Runnable to update the seek bar */
    private Runnable seekBarUpdater = new Runnable() {
        @Override
		public void run() {
        	// Ends the loop without reposting once the bar is gone after onStop, the service is
        	// unbound, or it is neither playing nor paused.
        	if (seekBar == null || audioService == null || !(audioService.isPlaying() || audioService.isPaused())) {
        		return;
        	}

    		boolean serviceOnCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    		boolean serviceAtDisplayIndex = serviceOnCurrentPlaylist && audioService.currentIndex == trackIndex;

    		// The bar is moved only when the service is at the displayed track; for other tracks
    		// the loop keeps running while playing but changes nothing.
    		if (serviceAtDisplayIndex) {
            	// Push the seek bar to its current position
            	int position = audioService.getPosition();
            	if (position > 0) {
            		seekBar.setProgress(position);
            		setCurrentTimeText(FormatUtils.formatMilliseconds(position));
            	}
            	else {
            		seekBar.setProgress(0);
            		setCurrentTimeText("0:00");
            	}
    		}

        	// Reposting only while playing lets a pause end the loop; refreshSeekBar starts it
        	// again.
        	if (audioService.isPlaying()) {
        		seekBar.postDelayed(this, 1L * DateUtils.SECOND_IN_MILLIS);
            }
        }
    };

    private void updateGotoItem() {
    	if (gotoTrackItem != null) {
        	boolean isVisible = gotoTrackItem.isVisible();
    		// Visible only when the service is bound, a track is displayed, the service holds this
    		// playlist and the playlist's current index differs from the display; the menu is
    		// invalidated only when visibility changes.
    		boolean showCurrentIndex = audioService != null && !(
    				trackIndex == -1 || !isServiceOnCurrentPlaylist() ||
    				isCurrentIndex());
        	
        	if (isVisible != showCurrentIndex) {
        		gotoTrackItem.setVisible(showCurrentIndex);
        		supportInvalidateOptionsMenu();
        	}
    	}
    }

    private void updateControls(boolean showPauseOnly) {
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (buttonsView == null) {
        	buttonsView = findViewById(R.id.buttons);
        }
        
        // Tapping the whole button row does the same as the visible button: pause when
        // showPauseOnly is true, play otherwise.
        if (buttonsView != null) {
            buttonsView.setOnClickListener(showPauseOnly ? pauseClickListener : playClickListener);
        }

        if (!showPauseOnly) {
	        if (playButton != null) {
	        	playButton.setVisibility(View.VISIBLE);
	        }
	        if (pauseButton != null) {
	        	pauseButton.setVisibility(View.GONE);
	        }
        }
        else {
	        if (playButton != null) {
	        	playButton.setVisibility(View.GONE);
	        }
	        if (pauseButton != null) {
	        	pauseButton.setVisibility(View.VISIBLE);
	        }
        }
	}

    private void showStatusText(String text) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
        	statusText.setText(text);
		}
    }
    
    private void refreshStatus(String filename) {
    	if (audioCache != null) {
	    	CacheStatus status = audioCache.getStatus(filename);
	    	showStatus(status);
    	}
    }
    
    private void restoreProgress(String filename) {
    	if (audioCache != null) {
        	// A stored position above zero is shown on the bar and label; otherwise both reset to
        	// zero. Nothing happens without a bound cache.
        	int seekPosition = audioCache.getPosition(filename);
        	if (seekPosition > 0 && getSeekBar() != null) {
         		seekBar.setProgress(seekPosition);
        		setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
        	}
        	else {
        		resetProgress();
        	}
    	}
    }

	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
        	downloadProgress.setVisibility(View.GONE);
		}
	}

	private void setTotalTimeText(String durationText) {
		if (totalTimeText == null) {
        	totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
        	totalTimeText.setText(durationText);
		}
	}

	private void setCurrentTimeText(String positionText) {
		if (currentTimeText == null) {
        	currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
        	currentTimeText.setText(positionText);
		}
	}

	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	// Return the uri of the displayed track
	private String getCurrentFile() {
		// Uri of the displayed item, or an empty string when no playlist or item is available.
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				return item.uri;
			}
		}
		return "";
	}

	private void startBlink() {
		// Starts only once setCurrentTimeText has cached the time label, and makes that label
		// visible as the blinking begins.
		if (blinkToggler != null && currentTimeText != null) {
			blinkToggler.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	private void stopBlink() {
		if (blinkToggler != null) {
			blinkToggler.stop();
		}
	}

	/**
	 * Play button and row tap both use the preferred player type read in onStart.
	 */
	final class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			playTrack(playerType);
			String activityTitle = getString(R.string.Podcast_1604906186_809591c783_activity_title);
		}
	}

	/**
	 * Pause button and row tap; pausePlayback ignores the tap unless the displayed track is the
	 * one playing.
	 */
	final class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			pausePlayback();
		}
	}
	
	// ************************
	//
	// AudioServiceReceiver ***
	//
	// ************************

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {

            	// Update the control visibility
				String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				// The broadcast is applied only when the player type is 2, this playlist's current
				// index equals trackIndex and the broadcast item matches the playlist's current
				// item; otherwise the display falls back to 0:00, the play button and a blinking
				// label.
				int serviceType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                
				// See if it's still the current playlist
				boolean isCurrentPlaylistItem = serviceType == 2 &&
						playlist != null && item != null &&
						playlist.getCurrentIndex() == trackIndex &&
						item.isSameAs(playlist.getCurrentItem());
				if (!isCurrentPlaylistItem) {
					resetProgress();
					updateControls(false);
					startBlink();
				}
				else {
					// stateName must name a PlaybackState constant, because Enum.valueOf throws
					// for a null or unknown name.
					PlaybackState state = PlaybackState.valueOf(stateName);
	            	updateControls(state == PlaybackState.Playing);
					if (state == PlaybackState.Playing) {
						refreshSeekBar();
						startBlink();
						CacheStatus status = resolveStatus(getCurrentFile(), CacheStatus.PLAYING);
						showStatus(status);
					}
					else if (state == PlaybackState.Paused) {
						stopBlink();
						showStatus(CacheStatus.PAUSED);
					}
					else if (state == PlaybackState.Stopped) {
						resetProgress();
						startBlink();
						CacheStatus status = resolveStatus(getCurrentFile(), CacheStatus.STOPPED);
						showStatus(status);
					}
					else if (state == PlaybackState.Preparing) {
						startBlink();
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(trackIndex);
							if (audioItem != null && audioItem.isDownloadable() && (audioCache == null || !audioCache.isCached(audioItem.uri))) {
								showStatusText(getString(R.string.buffering));
							}
						}
					}
					
					// Entering playback can change which track is current, so the goto item is
					// checked again.
					if (PlaybackState.valueOf(stateName) == PlaybackState.Playing) {
						updateGotoItem();
					}
				}
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
            	String playingFile = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
            	// Positions for other files are ignored; a matching one moves the bar and is
            	// stored in the cache, so reopening the episode resumes from there.
            	if (isCurrentTrack(playingFile)) {
	            	int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
		        	if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTimeText(FormatUtils.formatMilliseconds(position));
					}
		        	if (audioCache != null) {
		        		audioCache.setPosition(playingFile, position);
		        	}
            	}
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            	// Nothing to update
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            	int newTrackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
            	// Follows the service to a new track only when it holds this playlist and the
            	// index differs from the display.
            	if (newTrackIndex != trackIndex && isServiceOnCurrentPlaylist()) {
	            	displayTrack(newTrackIndex);
            	}
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                if (audioService != null) {
                	showStatus(CacheStatus.ERROR);
                }
            }
        }
    }

	// *************************
	//
	// AudioCache Receiver *****
	//
	// *************************

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
            	String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
            	// Either cache list file finishing its load refreshes the download menu entries.
            	if (fileName != null && 
            			(fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604906186_809591c783_cache.dat"))) {
            		updateMenuVisibility();
            	}
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentFile())) {
						updateMenuVisibility();
					}
				}
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					// Every cache broadcast below acts only when the uri matches the displayed
					// file.
					if (fromUri.equals(getCurrentFile())) {
						hideDownloadProgress();
						updateMenuVisibility();

						showStatus(CacheStatus.DOWNLOADED);
						
						if (audioCache != null && playlist != null) {
							// Set the status to downloaded but keep the seek progress
			            	int seekPosition = -1;
			                if (isCurrentPlaying()) {
			                	seekPosition = audioService.getPosition();
			                }
			                if (seekPosition != -1) {
				                audioCache.setPositionAndStatus(fromUri, seekPosition, CacheStatus.DOWNLOADED);
			                }
			                else
			                {
				                audioCache.setStatus(fromUri, CacheStatus.DOWNLOADED);
			                }
						}
					}
				}
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentFile())) {
						showStatusText(context.getString(R.string.status_deleted));
				        // Restore the status after an interval
				        if (handler != null) {
							// After 4500 ms the status line returns to PLAYING or PAUSED from the
							// service, or to the cache status, and the menu entries are refreshed.
							handler.postDelayed(new Runnable() {
					            @Override
					            public void run() {
					            	if (audioService != null) {
						            	if (audioService.isPlaying()) {
						            		showStatus(CacheStatus.PLAYING);
						            	}
						            	else if (audioService.isPaused()) {
						            		showStatus(CacheStatus.PAUSED);
						            	}
						            	else if (audioCache != null) {
								            CacheStatus cacheStatus = audioCache.getStatus(getCurrentFile());
									    	showStatus(cacheStatus);
						            	}
					            	}
					            	else if (audioCache != null) {
							            CacheStatus cacheStatus = audioCache.getStatus(getCurrentFile());
								    	showStatus(cacheStatus);
					            	}
					            	updateMenuVisibility();
					            }
							}, 4500);
				        }
				        Toast.makeText(Podcast_1604906186_809591c783_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentFile())) {
						showStatus(CacheStatus.CANCELLED);
						updateMenuVisibility();
					}
				}
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentFile())) {
						String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0) {
							// A non-empty message from the broadcast is shown through the
							// error_message format; otherwise the generic ERROR label is used.
							showStatusText(context.getString(R.string.error_message, errorMessage));
						}
						else
						{
							showStatus(CacheStatus.ERROR);
						}
						updateMenuVisibility();
					}
				}
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
        		// Make sure we're dealing with our tracked file
				String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (file != null && file.length() > 0) {
					if (file.equals(getCurrentFile())) {
		        		// Update the status of the player
		            	String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
		            	if (statusName != null) {
		            	    // statusName must name a CacheStatus constant, because Enum.valueOf
		            	    // throws for an unknown name.
		            	    CacheStatus cacheStatus = CacheStatus.valueOf(statusName);
		            	    showStatus(cacheStatus);
		            	    
		            	    updateMenuVisibility();
		            	}
					}
				}
            }
        }
    }

	/**
	 * Reacts to downloader progress, cancel and error broadcasts for the displayed file only,
	 * updating the status line, the progress bar and the menu.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentFile())) {
		            	long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0L);
		            	long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0L);
		            	String progressMessage;
		            	// With a known total, both the text and the bar show progress: 500,000 of
		            	// 2,000,000 bytes gives max 2,000,000, progress 500,000 and a visible bar,
		            	// which hides once progress reaches the total. Without a total only the
		            	// byte count text changes.
		            	if (totalBytes > 0) {
		            		// We have total bytes, include it in the message
		            		progressMessage = FormatUtils.formatByteRange(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
		            		showStatusText(progressMessage);
								
							// Update the progress bar
					    	if (downloadProgress == null) {
					    		downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
					    	}
					    	if (downloadProgress != null) {
					    		int progressBytesInt = FormatUtils.toIntExact(progressBytes);
					    		int totalBytesInt = FormatUtils.toIntExact(totalBytes);
					    		downloadProgress.setMax(totalBytesInt);
					    		downloadProgress.setProgress(progressBytesInt);
					    		boolean pgVisible = progressBytesInt < totalBytesInt;
		                    	downloadProgress.setVisibility(pgVisible ? View.VISIBLE : View.GONE);
					    	}
		            	}
		            	else {
		            		// No total size, only show the downloaded bytes
		                    progressMessage = FormatUtils.formatByteSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
		                    showStatusText(progressMessage);
		            	}
		                // Called on every progress broadcast; updateMenuVisibility invalidates the
		                // menu only when an entry's visibility actually changes.
		                updateMenuVisibility();
					}
				}
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentFile())) {
						showStatus(CacheStatus.CANCELLED);
						hideDownloadProgress();
						updateMenuVisibility();
					}
				}
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentFile())) {
						String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0) {
							showStatusText(context.getString(R.string.error_message, errorMessage));
						}
						else
						{
							showStatus(CacheStatus.ERROR);
						}
						// The progress bar is hidden after a cancel or an error so a partial bar
						// does not remain.
						hideDownloadProgress();
						updateMenuVisibility();
					}
				}
            }
        }
    }


}
