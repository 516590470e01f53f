/*
 * Shows one podcast episode from a shared playlist and lets the user play, pause, stop, rewind,
 * seek, download, cancel, delete and share it. In onStart it binds to an audio playback service
 * and an audio cache service and registers three local broadcast receivers; onStop undoes these
 * steps and drops the service references. The playlist can come from the podcast playlist manager,
 * from the service's own playlist, or from an earlier instance. The shown track can come from the
 * TRACK_INDEX intent extra, the saved "Track" index or the service. trackIndex selects the shown
 * item, and loadTrack redraws every view from it. Service callbacks and receivers compare URLs or
 * indices with the shown track before they change the UI, and menu visibility is recomputed from
 * the cache status of the current URL.
 */
package com.mivorio.dev468896.app500418;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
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
 * Most state here lives only between onStart and onStop. onStop sets the service references to
 * null, unregisters and clears the receivers, and clears seekBar and statusText so they are looked
 * up again on next use.
 */
public class Podcast_1604924237_3655461c91_Episode extends
		MivorioActivity 
{
	/**
	 * Static, so every instance shares it. When false, the download entries are left out of the
	 * context menu, and the options menu hides download, cancel and delete.
	 */
	private static boolean allowDownloads = true;
	/**
	 * One helper for all instances. isAdEnabled asks it with the key "none".
	 */
	private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
	/**
	 * audioBindRequested is set before bindService, so a second onStart does not bind again while
	 * a connection is still pending. audioBound becomes true only once onServiceConnected gets a
	 * live service.
	 */
	private boolean audioBound;
	private boolean audioBindRequested;
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;
	/**
	 * Cache counterparts of the audio bind flags. Here cacheBound is set as soon as the connection
	 * arrives, even if the weak reference is empty.
	 */
	private boolean cacheBound;
	private boolean cacheBindRequested;
	private AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver audioCacheReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Flipped on each blink tick, so the current-time label alternates between visible and
	 * invisible.
	 */
	private boolean titleBlinkVisible;
	private int backgroundColor;
	private Playlist playlist;
	/**
	 * STREAM until onStart replaces it with the saved player preference. It decides between
	 * streaming and download-then-play for remote tracks that are not cached.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * These menu items are captured in onCreateOptionsMenu and stay null until the menu is
	 * inflated, which is why every update checks them for null first.
	 */
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	/**
	 * Looked up lazily the first time a progress broadcast or hide request needs it.
	 */
	private ProgressBar downloadProgress;
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private MenuItem goToCurrentTrackItem;

	@Override
	public final String[] getActivityClasses() {
		Resources res = getResources();
		return res.getStringArray(R.array.activity_000_classes);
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
  protected final String getActivityTitle() {
    return getString(R.string.Podcast_1604924237_3655461c91_activity_title);
  }

  /**
   * Ads are on or off according to the shared helper, with no per-episode key.
   */
  @Override
  protected final boolean isAdEnabled() {
    return adHelper.isEnabled(this, "none");
  }
  
  @Override
  protected final void setContentLayout() {
    setContentView(R.layout.audio_episode_main);
  }
  
  /**
   * Puts a banner into contentAdLayout after the base class loads its ads. onCreate also loads a
   * banner into the same layout directly.
   */
  @Override
  public final void loadAds() {
    super.loadAds();
    LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.loadBanner(this, adLayout);
  }
  
  /**
   * Finishes explicitly before the default back handling runs.
   */
  @Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * The item ids 11 to 19 match the ones added in onCreateContextMenu. Each handled id returns
	 * true even when its guard makes it do nothing, so the base class never sees them.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		// Download and play: the download is requested with autoplay, together with a pending
		// intent built for this playlist and track. That pending intent is the one the download
		// request carries for starting playback.
		case 11:
			// Download and play
	    if (playlist == null) {
	      return true;
	    }
	    
	    AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem == null) {return true;}
			
			// Android treats pending intents with equal intents and request codes as the same one,
			// so a fresh request code keeps this one apart from earlier ones.
			final int requestCode = RequestCodes.next();
			final String title = audioItem.title;
			final PendingIntent pendingIntent = Podcast_1604924237_3655461c91
					.buildPlayPendingIntent(this, playlist, trackIndex, title, requestCode);
			
			// With a bound cache service the call is direct. Otherwise the same request goes as a
			// DOWNLOAD intent through startService, carrying the URL, AUTOPLAY true and the
			// pending intent.
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUrl(), false, true, pendingIntent);
			} else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
				startService(intent);
			}
			
			getString(R.string.Podcast_1604924237_3655461c91_activity_title);
			return true;		
		// Plain download with autoplay false, sent either directly or as a start-service intent.
		case 12:
			// Download
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUrl(), false);
			} else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(intent);
			}
			
			return true;
				
		// Cancel works only while the cache service is bound; with no binding there is nothing to
		// call, and the item is consumed silently.
		case 13:
			// Cancel download
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUrl());
			}
			
			return true;	
		// Always streams, whatever the preferred player type.
		case 14:
			// Stream and play
			startPlayback(PlayerType.STREAM);
			getString(R.string.Podcast_1604924237_3655461c91_activity_title);
			return true;
			
		case 15:
			// Play using the preferred player type
			startPlayback(playerType);
			getString(R.string.Podcast_1604924237_3655461c91_activity_title);
			return true;
			
		// Pause is allowed only when the service holds this playlist and sits on the shown index.
		case 16:
			// Pause
			if (!isPlayingCurrent()) {
				return true;
			}
			
			pausePlayback();
			
			return true;
			
		// Stop needs only the same playlist, not the same track, so it stops whatever track of
		// this playlist is playing.
		case 17:
			// Stop
			if (!isServicePlayingPlaylist()) {
				return true;
			}
			
			intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(),
					AudioService.class);
			startService(intent);
			
			return true;
			
		// Rewind seeks the service to 0 and resets the stored position of the playlist's current
		// item, which can differ from the shown track. The seek bar is reset only when the shown
		// track is the one in the service.
		case 18:
			// Rewind
			if (!isServicePlayingPlaylist()) {
				return true;
			}
			
			audioService.seekTo(0);
			if ((audioCacheService != null) && (playlist != null)) {
				AudioItem nextAudioItem = playlist.getCurrentItem();
				if (nextAudioItem != null) {
					audioCacheService.setPosition(nextAudioItem.uri, 0);
				}
			}
			
			if (getSeekBar() != null) {
				if (isPlayingCurrent()) {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			
			return true;
				
		// Delete goes straight to the cache service, or through a DELETE start-service intent when
		// it is not bound.
		case 19:
			// Delete
			if (audioCacheService != null) {
				audioCacheService.delete(getCurrentUrl());
			} else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
				startService(intent);
			}
			
			return true;
		default:
			return super.onContextItemSelected(item);				
		}
	}
	
	/**
	 * The order matters: controls are inflated before buttons are looked up. The saved index is
	 * kept in trackIndex so onStart can load it once it has fetched the playlist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    localBroadcastManager = LocalBroadcastManager.getInstance(this);
		
		setActivityTitle(R.string.Podcast_1604924237_3655461c91_activity_title);
		
    // The episode controls are inflated into the music_controls stub. An inflated id of -1
    // (View.NO_ID) lets the inflated root keep the id from its own layout.
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.episode_controls);
      stub.setInflatedId(-1);
      
    	View infalted = stub.inflate();
    	if (infalted == null) {
    		stub.setVisibility(View.GONE);
    	}
    }

    // Each button is looked up only if not set yet. It gets its click listener and is registered
    // for the context menu, so a long press opens the episode actions.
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
    // The surrounding buttons view also opens the context menu; its click listener is set later by
    // updatePlayControls.
    if (buttonsView != null) {
    	registerForContextMenu(buttonsView);
    }
    
    // Resolved once, from the position of the podcast class name in the activity class list.
    if (activityId == -1) {
      activityId = ActivityUtils.indexOfActivityClass(this,
          "com.mivorio.dev468896.app500418.Podcast_1604924237_3655461c91");
    }
    
    // Bundle.getInt returns 0 when "Track" is absent, so a bundle without the key selects the
    // first track.
    if (savedInstanceState != null) {
    	trackIndex = savedInstanceState.getInt("Track");
    	if ((playlist != null) && (trackIndex != -1)) {
    		loadTrack(trackIndex);
    	}
    }
    
    if ((playlist != null) && (trackIndex == -1)) {
      Intent intent = getIntent();
      if (intent != null) {
        int fromIntentIndex = intent.getIntExtra("TRACK_INDEX", -1);
        
        playlist = Podcast_1604924237_3655461c91_PlaylistManager.getCurrentPlaylist();
        
        loadTrack(fromIntentIndex);
      }
    }
    
    LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.loadBanner(this, adLayout);

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
    // -1 means no colour was given, so applyThemeColor uses the toolbar theme's text colour.
    applyThemeColor(-1);
	}

	/**
	 * The cache status wins unless it is NONE or the cache service is unbound; only then is the
	 * fallback used. Example: playing a downloaded file shows DOWNLOADED, while a status of NONE
	 * shows the given PLAYING.
	 */
	private CacheStatus resolveCacheState(String currentUrl, CacheStatus audioServiceState) {
		CacheStatus cacheState = (audioCacheService != null) ?
				audioCacheService.getStatus(currentUrl) : CacheStatus.NONE;
		if (cacheState == CacheStatus.NONE) {
			cacheState = audioServiceState; 
		}
		return cacheState;
	}
	
	/**
	 * The menu is rebuilt on each long press. The header is always set, but no items are added
	 * until both the cache service and the playlist exist.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) {
			return;
		}
		
	  menu.setHeaderTitle(R.string.audio_context_menu_title);
	  
		// With no cache service or no playlist the menu shows only its header.
		if ((audioCacheService == null) || (playlist == null)) {
			return;
		}
		
		AudioItem audioItem = playlist.getItem(trackIndex);
		// This branch covers a downloadable track that is not cached yet: download offers, cancel,
		// stream, pause and stop.
		if ((audioItem != null) && (audioItem.isDownloadable())
				&& !audioCacheService.isCached(getCurrentUrl())) {
		  if (allowDownloads && canStartDownload(getCurrentUrl())) {
		  	addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
		  	addMenuItem(menu, 12, R.string.audio_context_menu_download);
		  }

		  if (isQueuedOrDownloading(getCurrentUrl())) {
		  	addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
		  }

		  // Streaming is offered only when the status is none of streaming, downloading,
		  // downloaded, playing or paused. For example, NONE or QUEUED allow it.
		  String uri = getCurrentUrl();
		  boolean canStream = false;
		  if (audioCacheService != null) {
		  	CacheStatus cacheStatus = audioCacheService.getStatus(uri);
		  	if ((cacheStatus != CacheStatus.STREAMING)
		  			&& (cacheStatus != CacheStatus.DOWNLOADING)
		  			&& (cacheStatus != CacheStatus.DOWNLOADED)
		  			&& (cacheStatus != CacheStatus.PLAYING)
		  			&& (cacheStatus != CacheStatus.PAUSED)
		  			) {
		  		canStream = true;
		  	}
		  }
		  
			if (canStream) {
		  	addMenuItem(menu, 14, R.string.audio_context_menu_stream);
			}
			// Pause needs this track to be in the service and playing; stop also appears while it
			// is paused.
			if (isPlayingCurrent() && (audioService.isPlaying())) {
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			}
			if (isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
		} else if (audioService == null) {
			if (!isPlayingCurrent() || (!audioService.isPlaying())) {
				addMenuItem(menu, 15, R.string.audio_context_menu_play);
			}
		} else {
			// For a cached or non-downloadable track with the service bound: Play appears unless
			// this track is already playing, and pause and stop follow the same rules as above.
			if (!isPlayingCurrent() || (!audioService.isPlaying())) {
				addMenuItem(menu, 15, R.string.audio_context_menu_play);
			}
			if (isPlayingCurrent() && (audioService.isPlaying())) {
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			}
			if (isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}			
		}
		
		// Rewind appears only once the seek bar has moved past 0.
		if ((seekBar != null) && (seekBar.getProgress() > 0)) {
			addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
		}
 	 
	  // Delete is offered whenever the current URL is cached, whichever branch ran above.
	  if (audioCacheService.isCached(getCurrentUrl())) {
	  	addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		}
	}
	
	/**
	 * An id already in the menu is skipped, so the several paths that add Play or Pause never
	 * produce duplicate entries. All items use group 0 and order 0.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int labelId) {
    MenuItem menuItem = menu.findItem(itemId);
    if (menuItem == null) {	
    	menu.add(0, itemId, 0, labelId);
    }
	}
	
	/**
	 * Keeps references to the cache-related items and the go-to-track item, so later broadcasts
	 * can toggle their visibility without inflating the menu again.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);

		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		// When shown, share is pinned to the action bar with its own icon; otherwise it is removed
		// from the inflated menu.
		if (showShareItem) {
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
		
		// Finishes through the base class's createOptionsMenu with the same inflater and menu.
		return super.createOptionsMenu(inflater, menu);
	}
	
  /**
   * Stops the blink timer so its runnable no longer touches views after the activity is gone.
   */
  @Override
	public void onDestroy() {
		if (blinkTimer != null) {
			blinkTimer.stop();
		}
		super.onDestroy();
	}
	
	/**
	 * Runs when an existing instance receives a new intent.
	 */
	@Override
  public void onNewIntent(Intent intent) {
    if (intent != null) {
      // setIntent is called so that later getIntent calls, such as in onStart, see the new
      // TRACK_INDEX. The playlist is replaced only when the manager has one.
      setIntent(intent);

      Playlist fromPlaylist = Podcast_1604924237_3655461c91_PlaylistManager.getCurrentPlaylist();
      if (fromPlaylist != null) {
        playlist = fromPlaylist;          
      }
      
      // Without a TRACK_INDEX extra the current track stays loaded.
      int newIndex = intent.getIntExtra("TRACK_INDEX", -1);
      if (newIndex != -1) {
        loadTrack(newIndex);
      }
    }
  }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case R.id.cancel_download:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUrl());
			}
			return true;
		case R.id.delete:
			if (audioCacheService != null) {
				audioCacheService.delete(getCurrentUrl());
			} else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
				startService(intent);				
			}
			return true;
		case R.id.download:
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUrl(), false);
			} else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(intent);				
			}

			return true;
			
		// Jumps to the playlist's current index. If there is no playlist, or its current index is
		// -1, it shows a toast with the reason instead.
		case R.id.goto_current_track: {
			String msg = "";
			
			if (playlist != null) {
				int currentIndex = playlist.getCurrentIndex();
				if (currentIndex != -1) {
					loadTrack(currentIndex);
					return true;
				} else {
					msg = getString(R.string.no_current_track);
				}
			} else {
				msg = getString(R.string.error_no_playlist);				
			}
			
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			return true;
		}
		case R.id.preferences:
			intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			
			return true;
			
		// Same rewind steps as the context-menu version.
		case R.id.rewind:
			// Rewind
			if (!isServicePlayingPlaylist()) {
				return true;
			}
			
			audioService.seekTo(0);
			if ((audioCacheService != null) && (playlist != null)) {
				AudioItem currentItem = playlist.getCurrentItem();
				if (currentItem != null) {
					audioCacheService.setPosition(currentItem.uri, 0);
				}
			}
			
			if (getSeekBar() != null) {
				if (isPlayingCurrent()) {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			
			return true;
				
		// Builds "title (details) uri", where the details part comes from artist, album and a
		// formatted date. Example: artist "Ann", no album and a parseable date give "Ep (Ann,
		// <date>) <uri>". An unparseable date that is the only detail leaves "Ep () <uri>".
		case R.id.share:

			String mediaInfo = "";
			String title = getTitle().toString(); 
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null) {
					mediaInfo = audioItem.title;
					String artist = audioItem.artist;
					String album = audioItem.album;
					String pubDate = audioItem.date;
					boolean hasArtist = (artist != null) && (artist.length() > 0);
					boolean hasAlbum = (album != null) && (album.length() > 0);
					boolean hasPubDate = (pubDate != null) && (pubDate.length() > 0);
					
					// Within the parentheses the artist comes first; the album follows the artist,
					// or leads when there is no artist. The date comes last and is added only if
					// DateParser returns a value.
					if (hasArtist || hasAlbum || hasPubDate) {
						mediaInfo += " (";
						
						if (hasArtist) {
							mediaInfo += artist;
							if (hasAlbum) {
								mediaInfo += ", " + album;
							}
							
							if (hasPubDate) {
								Date date = DateParser.parse(pubDate);
								if (date != null) {
									mediaInfo += ", " +
											DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL|DateUtils.FORMAT_SHOW_DATE);
								}
							}
						} else {
							if (hasAlbum) {
								mediaInfo += album;
								if (hasPubDate) {
									Date date = DateParser.parse(pubDate);
									if (date != null) {
										mediaInfo += ", " + 
												DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL|DateUtils.FORMAT_SHOW_DATE);
									}
								}
							}
						}
						
						// The date-only case has no leading comma because nothing precedes it.
						if (!hasArtist && !hasAlbum && hasPubDate) {
							Date date = DateParser.parse(pubDate);
							if (date != null) {
								mediaInfo += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL|DateUtils.FORMAT_SHOW_DATE);
							}
						}
						
						mediaInfo += ")";
					}
					
					mediaInfo += " ";
					mediaInfo += audioItem.uri;
				}
			} else {
				// With no playlist the activity title is shared. With a playlist but no item at
				// trackIndex, mediaInfo stays empty.
				mediaInfo = title; 
			}
			
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// The text is wrapped by the listening_to string and sent as plain text to any app
			// that handles ACTION_SEND.
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, mediaInfo));
			
			startActivity(intent);
			return true;
			
		// Stop follows the same rule as the context-menu version: same playlist, any track.
		case R.id.stop:
			// Stop
			if (!isServicePlayingPlaylist()) {
				return true;
			}
			
			intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(),
					AudioService.class);
			startService(intent);
			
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
	 * Called before the options menu is shown. It sets every item's visibility from scratch and
	 * does not rely on earlier state.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		if (goToCurrentTrackItem != null) {
			// Go-to-track shows when the service holds the same playlist and the local playlist's
			// current index is set and differs from the shown track.
			if ((playlist != null) && (audioService != null)) {
				boolean arePlaylistsEqual = playlist.isSamePlaylist(audioService.getPlaylist());
				int serviceCurrentIndex = playlist.getCurrentIndex();
				goToCurrentTrackItem.setVisible(arePlaylistsEqual
						&& (serviceCurrentIndex != -1) && (serviceCurrentIndex != trackIndex));
			} else {
				goToCurrentTrackItem.setVisible(false);
			}
		}

		// Hides all three cache items when downloads are disabled or the service or playlist is
		// missing.
		if (!allowDownloads || (audioCacheService == null) || (playlist == null)) {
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
		else {
			String uri = getCurrentUrl();
			boolean canCacheFile = false;
			AudioItem audioItem = playlist.getItem(trackIndex);
			if ((audioItem != null) && (audioItem.isDownloadable())) {
				canCacheFile = !audioCacheService.isCached(uri) ;
			}
			if (downloadItem != null) {
				// Download shows for a downloadable, uncached track whose status is not queued,
				// downloading, downloaded or playing.
				boolean isVisibleTargetState = canCacheFile && canStartDownload(uri);
				downloadItem.setVisible(isVisibleTargetState);
			}
			if (cancelDownloadItem != null) {
				// Cancel shows for an uncached track that is queued or downloading.
				boolean isVisibleTargetState = canCacheFile &&
						(canCacheFile && isQueuedOrDownloading(uri));
				cancelDownloadItem.setVisible(isVisibleTargetState);
			}
			if (deleteItem != null) {
				// Delete shows only for a downloadable track that is already cached.
				boolean isVisibleTargetState = (audioItem != null) && audioItem.isDownloadable() && (audioCacheService.isCached(getCurrentUrl()));
				deleteItem.setVisible(isVisibleTargetState);
			}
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
	
  /**
   * The index is stored under "Track", which onCreate reads back.
   */
  @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt("Track", trackIndex);
	}
	
  /**
   * The playlist and track are resolved before the services are bound, so the connection callbacks
   * compare against a loaded trackIndex. The stored trackIndex wins over the intent extra.
   */
  @Override
	public void onStart() {
		super.onStart();
		
		if (playlist == null) {
			playlist = Podcast_1604924237_3655461c91_PlaylistManager.getCurrentPlaylist();
		}
		
		if (playlist != null) {
			int loadIndex = -1;
			if (trackIndex != -1) {
				loadIndex = trackIndex;
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					loadIndex = intent.getIntExtra("TRACK_INDEX", -1);
				}
			}

			if (loadIndex != -1) {
				loadTrack(loadIndex);
			}
		}
		
		// The preference is read again on every start, so a change made in the preferences screen
		// applies when the user comes back.
		playerType = PodcastPreferences.getPlayerType(this);
		
		Intent intent = null;
		// Binds the audio service with a START intent and player type 2. BIND_AUTO_CREATE creates
		// the service if it is not running.
		if (!audioBound && !audioBindRequested) {
			audioBindRequested = true;
			intent =
					new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(),
							AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service is started before it is bound, so it keeps running after onStop
		// unbinds. If it is already bound, only the cache files are merged and switched again.
		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			intent =
				new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
	
			bindService(intent, cacheConnection,
					Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheBound && (audioCacheService != null)) {
		  // Merges the shared cache file into the active one and then selects this podcast's file.
		  // onServiceConnected runs the same pair of calls.
		  audioCacheService.mergeAndDelete("audio_cache.dat");			
		  audioCacheService.setCurrentFile("Podcast_1604924237_3655461c91_cache.dat");			
		}
		
		// Each receiver is registered only while its field is null. onStop clears the fields, so
		// every start registers each receiver exactly once.
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}
		if (fileDownloaderReceiver == null) {
			IntentFilter fileDownloaderFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			fileDownloaderFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			fileDownloaderFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			fileDownloaderFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			fileDownloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null) {
				localBroadcastManager.registerReceiver(fileDownloaderReceiver, fileDownloaderFilter);
			}
		}

		if (audioCacheReceiver == null) {
			IntentFilter audioCacheFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			audioCacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			audioCacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			audioCacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			audioCacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			audioCacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			audioCacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			audioCacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			audioCacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null) {
				localBroadcastManager.registerReceiver(audioCacheReceiver, audioCacheFilter);
			}
		}

		// Returns early until the audio service connects; onServiceConnected then calls it again.
		setupSeekBar();
	}
	
  /**
   * Releases the cache service first. The audio service is unbound when bound or merely requested,
   * which also cancels a pending bind. The cache service is unbound only when cacheBound is set.
   */
  @Override
	public void onStop() {
		super.onStop();

		AudioCacheService.release(this, audioCacheService);
		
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
		
		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (audioCacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		
		// Clearing seekBar also ends the progress loop, because progressUpdater returns as soon as
		// seekBar is null.
		statusText = null;
		seekBar = null;
	}

	/**
	 * Receives the audio service's local broadcasts about state, position, track changes and
	 * errors.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String audioStateString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
        int senderPlayerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
        AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
        // A state is applied only when the sender's player type is 2 and the local playlist's
        // current index is the shown track. The item in the broadcast must also match that current
        // item.
        if ((senderPlayerType == 2) && (playlist != null) && (currentItem != null)
            && (playlist.getCurrentIndex() == trackIndex)
            && (currentItem.isSameAs(playlist.getCurrentItem()))) {
          // valueOf needs the STATE extra to be an exact AudioService.PlaybackState name. An unknown name
          // throws IllegalArgumentException and a null one throws NullPointerException.
          updatePlaybackState(AudioService.PlaybackState.valueOf(audioStateString));
          
          if (AudioService.PlaybackState.valueOf(audioStateString) == AudioService.PlaybackState.Playing) {
            updateGotoTrackItem();
          }
        } else {
          // A state change for another track or player returns the controls to idle: seek bar at
          // 0, play button shown, blink stopped.
          resetSeekBar();
          updatePlayControls(false);
          stopTimeBlink();
        }
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				// The service has reported that its position has changed.
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				// Only positions for the shown track's URL are applied. Each one is also stored in
				// the cache service, so a later visit resumes there.
				if (isCurrentTrack(fileName)) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
					}
					if (audioCacheService != null) {
						audioCacheService.setPosition(fileName, seekPosition);
					}
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Nothing to update.
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				// Follows the service to its new track only when it plays this playlist. A missing
				// extra gives -1.
				int newTrackIdx = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				if (newTrackIdx != trackIndex && isServicePlayingPlaylist()) {
					loadTrack(newTrackIdx);
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// Errors are ignored while the audio service is unbound.
				if (audioService == null) {
					return;
				}
				
				setCacheStatusText(CacheStatus.ERROR);
			}
		}
	}

	/**
	 * Receives byte progress, cancel and error broadcasts from the downloader. Each broadcast is
	 * applied only when its FROM_URI equals the current URL.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)
						&& (fromUri.equals(getCurrentUrl()))) {
					long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					long fileSize = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
					
					String sizeStr;
					// With a known size, the text shows progress of total and the bar is scaled to
					// the file size. Example: 5,000 of 10,000 bytes shows the bar at half; 10,000
					// of 10,000 sets it to GONE.
					if (fileSize > 0) {
						sizeStr = FormatUtils.formatByteRange(context, progress, fileSize,
								context.getString(R.string.downloading_x_of_y_bytesize));
						setStatusText(sizeStr);
						
						int iProgress = FormatUtils.toIntExact(progress);
						int iFileSize = FormatUtils.toIntExact(fileSize);
						
			      if (downloadProgress == null) {
			      	downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
			      }
			      
			      if (downloadProgress != null) {
			      	downloadProgress.setMax(iFileSize);
			      	downloadProgress.setProgress(iProgress);
			      	downloadProgress.setVisibility((iProgress < iFileSize) ? View.VISIBLE : View.GONE);
			      }											
					} else {
						// With no positive total size, only the downloaded byte count is shown and
						// the bar is left alone.
						sizeStr = FormatUtils.formatByteSize(context, progress,
								context.getString(R.string.downloading_x_bytesize));
						setStatusText(sizeStr);
					}
					
					updateCacheMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)
						&& (fromUri.equals(getCurrentUrl()))) {
					setCacheStatusText(CacheStatus.CANCELLED);
					hideDownloadProgress();
					updateCacheMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)
						&& (fromUri.equals(getCurrentUrl()))) {
					String errorMsg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					// A non-empty error message from the broadcast is shown; otherwise the generic
					// ERROR label is used.
					if ((errorMsg != null) && (errorMsg.length() > 0)) {
						setStatusText(context.getString(R.string.error_message, errorMsg));
					} else {
						setCacheStatusText(CacheStatus.ERROR);					
					}
					hideDownloadProgress();
					updateCacheMenuItems();
				}
			}
			
			return;
		}
	}
	
	/**
	 * Receives the cache service's broadcasts about loaded files, download progress, deletion,
	 * cancellation, errors and status changes.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
        // The service has finished loading whichever cache file.
        String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
        // Only the two file names used by mergeAndDelete and setCurrentFile trigger a menu
        // refresh.
        if ((fileName != null) && (fileName.equals("audio_cache.dat")
        		|| (fileName.equals("Podcast_1604924237_3655461c91_cache.dat")))) {
        	updateCacheMenuItems();
        }
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)
						&& (fromUri.equals(getCurrentUrl()))) {
					updateCacheMenuItems();
				}
				
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				
				// DOWNLOADED and ALREADY_IN_CACHE are handled alike: the progress bar is hidden,
				// the menus are refreshed and the status is recorded.
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)
						&& (fromUri.equals(getCurrentUrl()))) {
					hideDownloadProgress();
					updateCacheMenuItems();
					setCacheStatusText(CacheStatus.DOWNLOADED);
					
					// Records DOWNLOADED together with the service's current position when the
					// audio service is on this track.
					saveCachedPosition(fromUri, CacheStatus.DOWNLOADED);
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)
						&& (fromUri.equals(getCurrentUrl()))) {
					setStatusText(context.getString(R.string.status_deleted));
					
					// Shows "deleted" at once, then after 4,500 ms replaces it with the playing or
					// paused state, or the cache status, and refreshes the menus.
					if (handler != null) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (audioService != null) {
									if (audioService.isPlaying()) {
										setCacheStatusText(CacheStatus.PLAYING);
									} else if (audioService.isPaused()) {
										setCacheStatusText(CacheStatus.PAUSED);										
									} else if (audioCacheService != null) {
										setCacheStatusText(audioCacheService.getStatus(getCurrentUrl()));
									}
								} else if (audioCacheService != null) {
									setCacheStatusText(audioCacheService.getStatus(getCurrentUrl()));
								}
							updateCacheMenuItems();
							}
						}, 4500);
						
					}
					
					Toast.makeText(Podcast_1604924237_3655461c91_Episode.this, context.getString(R.string.downloaded_file_deleted),
							Toast.LENGTH_LONG).show();
				}
				
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)
						&& (fromUri.equals(getCurrentUrl()))) {
					setCacheStatusText(CacheStatus.CANCELLED);
					updateCacheMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)
						&& (fromUri.equals(getCurrentUrl()))) {
					String errorMsg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if ((errorMsg != null) && (errorMsg.length() > 0)) {
						setStatusText(context.getString(R.string.error_message, errorMsg));
					} else {
						setCacheStatusText(CacheStatus.ERROR);
					}
					updateCacheMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if ((fileName != null) && (fileName.length() > 0)
						&& (fileName.equals(getCurrentUrl()))) {
					String statusStr = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if (statusStr != null) {
						// valueOf needs an exact CacheStatus name. An unknown name throws
						// IllegalArgumentException.
						CacheStatus cacheStatus = CacheStatus.valueOf(statusStr);
						setCacheStatusText(cacheStatus);
						updateCacheMenuItems();
					}
				}
			}
		}
	}
	
	/**
	 * A Handler created with no looper binds to the looper of the thread that builds the activity,
	 * so delayed runnables run on that thread.
	 */
	private final Handler handler = new Handler();
	private boolean showShareItem = true;
	/**
	 * Used as the button and label colour until applyThemeColor replaces it.
	 */
	private int themeColor = -536870913;
	
	/**
	 * Connection to the audio service, bound in onStart and startAndBindAudio.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
    	// The binder holds a weak reference to the service. If that reference is already cleared,
    	// the callback returns and audioBound stays false.
    	audioService = (AudioService) ((WeakBinder) binder).reference.get();
    	if (audioService == null) {
    		return;
    	}

      // audioBound is set before the seek bar is set up, because setupSeekBar needs audioService
      // to be non-null.
      audioBound = true;
			setupSeekBar();
			
			if (playlist != null) {
			  // Hand our playlist to the service unless it is busy with another one.
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean serviceHasEmptyPlaylist = servicePlaylist == null
						|| servicePlaylist.size() == 0;
				
				// An empty service playlist takes ours. A different playlist is replaced only when
				// the service is not preparing, playing or paused. The same playlist means we
				// adopt the service's instance, so indices and state are shared.
				if (serviceHasEmptyPlaylist) {
					audioService.setPlaylist(playlist);
          audioService.playerType = 2;
	      } else if (!playlist.isSamePlaylist(servicePlaylist)) {
					AudioService.PlaybackState serviceState = servicePlaylist.state;
	      	if ((serviceState != AudioService.PlaybackState.Preparing)
	      			&& (serviceState != AudioService.PlaybackState.Playing)
	      			&& (serviceState != AudioService.PlaybackState.Paused)) {
						audioService.setPlaylist(playlist);
	            audioService.playerType = 2;
	      	}
				} else {
					playlist = servicePlaylist;
				}
				
				// Redraws the options menu so the go-to-track item reflects the new playlist.
				supportInvalidateOptionsMenu();
				
				// If the service is paused on this track with the same item, the time starts
				// blinking.
				if ((audioService != null) && (playlist.getCurrentIndex() == trackIndex)) {
	        if (audioService.state == AudioService.PlaybackState.Paused) {
	        	AudioItem localAudioItem = playlist.getCurrentItem();
						AudioItem servicePlaybackItem = ((localAudioItem == null) ? null
								: audioService.getCurrentItem());
						boolean isPlaybackPaused = (localAudioItem != null)
								&& (localAudioItem.isSameAs(servicePlaybackItem));

						if (isPlaybackPaused) {
							startTimeBlink();
						}		    	        	
	        }
				}
			} else {
				// No playlist yet: adopt the service's playlist if it belongs to this podcast.
				Playlist servicePlaylist = audioService.getPlaylist();
				// With no local playlist, the service's playlist is adopted only if it is
				// non-empty and has player type 2. This activity's class name must also equal its
				// activityClassName or contain its activityName.
				if ((servicePlaylist != null) && servicePlaylist.size() > 0) {
					if (audioService.getPlayerType() == 2) {
	          // Check if this is the same podcast.
	          String clsName = Podcast_1604924237_3655461c91_Episode.this.getClass().getName();
	          boolean isSamePodcast =  
	                  (clsName.equals(servicePlaylist.activityClassName) ||
	                   clsName.contains(servicePlaylist.activityName) );
		        if (isSamePodcast) {
							playlist = servicePlaylist;
							loadTrack(playlist.getCurrentIndex());
		        }
					}
				}
			}
    }

    // Android calls this when the connection is lost, not on unbindService.
    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
      audioBound = false;
      audioService = null;
    }
  };
  
  /**
   * Connection to the cache service, bound once per start in onStart.
   */
  private ServiceConnection cacheConnection = new ServiceConnection() {
    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
    	
    	audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();

      cacheBound = true;

      if (audioCacheService != null) {
        // Merges the shared cache file into the active one and selects this podcast's file before
        // any status is read.
        audioCacheService.mergeAndDelete("audio_cache.dat");
        audioCacheService.setCurrentFile("Podcast_1604924237_3655461c91_cache.dat");
        
        if (playlist != null) {
        	AudioItem currentAudioItem = playlist.getItem(trackIndex);
        	
					if (currentAudioItem != null) {
						// The status text comes from the cache. The stored position is applied
						// only when the service is not on this exact track; otherwise setupSeekBar
						// already shows the live position.
						refreshCacheStatus(currentAudioItem.uri);
						boolean isSampePlaylist = (audioService == null) ? false :
							(playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex));
						if (!isSampePlaylist) {
							updateCachedProgress(currentAudioItem.uri);
						}
					}
					
        	updateCacheMenuItems();
        }
        
      }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
      cacheBound = false;
      audioCacheService = null;
    }
  };

  /**
   * Play with the preferred player type. updatePlayControls swaps the buttons view between this
   * listener and the pause listener.
   */
  final class PlayClickListener implements View.OnClickListener {
  	@Override
  	public final void onClick(View v) {
  		startPlayback(playerType);
  		
  		final String ga =
  	      getString(R.string.Podcast_1604924237_3655461c91_activity_title);
  	}
  }

  final class PauseClickListener implements View.OnClickListener {
  	@Override
  	public final void onClick(View v) {
  		pausePlayback();
  	}
  }

	/**
	 * These instances are shared by the play button, the pause button and the buttons view.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();
	
	/**
	 * Redraws the whole screen for one index. An index with no item leaves trackIndex and every
	 * view as they were. The parameter shadows the field, so the field is assigned through this.
	 */
	private void loadTrack(int trackIndex) {
    if (playlist == null) {
      return;
    }
    AudioItem fromPlaylist = playlist.getItem(trackIndex);
    if (fromPlaylist == null) {
      return;
    }
    
    this.trackIndex = trackIndex;
		
		String trackTitle = fromPlaylist.title;
		String description = fromPlaylist.description;
		String pubDate = fromPlaylist.date;
		if ((pubDate != null) && (pubDate.length() > 0)) {
			Date date = DateParser.parse(pubDate);
			Date now = new Date();
			if (date != null) {
				// Turns the publication date into a relative phrase such as minutes or days ago,
				// with a minimum resolution of one minute. An unparseable date keeps its raw text.
				pubDate = android.text.format.DateUtils.getRelativeTimeSpanString(
						date.getTime(), now.getTime(), 60000, 0x50000).toString();
			} 
		} else {
			pubDate = "";
		}
		
		TextView view = (TextView) findViewById(R.id.title_text);
		if (view != null) {
			view.setText(trackTitle);
		}

		view = (TextView) findViewById(R.id.track_text);
		if (this.trackIndex == -1 || playlist == null) {
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		} else {
			// Shown 1-based. Example: index 2 in a playlist of 10 formats x_of_y with 3 and 10.
			String trackInfo = getString(R.string.x_of_y, this.trackIndex + 1, playlist
					.size());
			if (view != null) {
				view.setText(trackInfo);
				view.setVisibility(View.VISIBLE);
			}
		}
		
		view = (TextView) findViewById(R.id.date_text);
		if ((pubDate == null) || (pubDate.length() == 0)) {
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		} else {
			if (view != null) {
				view.setText(pubDate);
				view.setVisibility(View.VISIBLE);
			}
		}
		
		view = (TextView) findViewById(R.id.description_text);
		if (view != null) {
			view.setText((description == null) ? getString(R.string.no_description) : description);
		}
		
		TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView) findViewById(R.id.artist_text);
		
  	String fromArtist = "";
  	if (fromArtist.length() > 0) {
    	if (artistHeading != null) {
    		artistHeading.setVisibility(View.VISIBLE);
    	}
    	if (artistLine != null) {
    		artistLine.setVisibility(View.VISIBLE);
    	}
    	if (artistText != null) {
    		artistText.setText(fromArtist);
    		artistText.setVisibility(View.VISIBLE);
    	}
		} else {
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
		
		String uri = fromPlaylist.uri;  	
  	refreshCacheStatus(uri);
  	
  	// The download bar stays visible only while this URL is downloading.
  	CacheStatus cacheState = getCacheState(uri);
  	if (cacheState != CacheStatus.DOWNLOADING) {
  		hideDownloadProgress();
  	}

		int duration = fromPlaylist.duration;
		// The item duration is in seconds and the seek bar in milliseconds. Example: 1,800 gives a
		// max of 1,800,000. A zero duration leaves the earlier total text and max in place.
		if (duration > 0) {
			String durationStr = FormatUtils.formatDuration(duration);
			setTotalTimeText(durationStr);

			if (getSeekBar() != null) {
				seekBar.setMax(duration * 1000);
			}
		}

		// The stored position is applied first. syncPlaybackState then runs last, and when the
		// service is playing, its setupSeekBar overrides that position with the live one.
		updateCachedProgress(uri);

		updateGotoTrackItem();
		updateCacheMenuItems();
		syncPlaybackState();
		
		final String ga =
      getString(R.string.Podcast_1604924237_3655461c91_activity_title);
				
		String trackTitleFormatted =
      "Podcast (" + ActivityUtils.getActivityTitle(this, activityId) + ")";
  }

	/**
	 * A null or empty URL never matches, so the "" that getCurrentUrl returns with no track loaded
	 * cannot match either.
	 */
	private boolean isCurrentTrack(String uri) {
		if ((uri != null) && (uri.length() > 0) && (uri.equals(getCurrentUrl()))) {
			return true;
		}
		return false;
	}
	
	private CacheStatus getCacheState(String file) {
		return (audioCacheService != null) ?
				audioCacheService.getStatus(file) : CacheStatus.NONE; 
	}
	
	/**
	 * False without a cache service. Otherwise true unless the status is queued, downloading,
	 * downloaded or playing. Example: PAUSED or ERROR allow a new download.
	 */
	private boolean canStartDownload(String file) {
		if (audioCacheService == null) {
			return false;
		}

		CacheStatus cacheStatus = audioCacheService.getStatus(file);
		return !((cacheStatus == CacheStatus.QUEUED)
				|| (cacheStatus == CacheStatus.DOWNLOADING)
				|| (cacheStatus == CacheStatus.DOWNLOADED)
				|| (cacheStatus == CacheStatus.PLAYING));
	}
	
	/**
	 * Queued or downloading counts as in progress; false without a cache service.
	 */
	private boolean isQueuedOrDownloading(String file) {
		if (audioCacheService == null) {
			return false;
		}

		CacheStatus cacheStatus = audioCacheService.getStatus(file);
		return (cacheStatus == CacheStatus.QUEUED)
				|| (cacheStatus == CacheStatus.DOWNLOADING);
	}

	/**
	 * Stricter than isQueuedOrDownloading: a queued file returns false.
	 */
	private boolean isDownloading(String file) {
		if (audioCacheService == null) {
			return false;
		}

		CacheStatus cacheStatus = audioCacheService.getStatus(file);
		return (cacheStatus == CacheStatus.DOWNLOADING);
	}

	/**
	 * -1 means no track is loaded; getCurrentUrl then returns "".
	 */
	private int trackIndex = -1;
	/**
	 * -1 until onCreate looks up the podcast class. loadTrack uses it to look up the activity
	 * title.
	 */
	int activityId = -1;
  
	/**
	 * The label is looked up on first use and cached.
	 */
	private void setCurrentTimeText(String timeStr) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		
		if (currentTimeText != null) {
			currentTimeText.setText(timeStr);
		}
	}

	private void setTotalTimeText(String totalTimeStr) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeText != null) {
			totalTimeText.setText(totalTimeStr);
		}
	}

	/**
	 * Also resets the time label, even when no seek bar exists.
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
	 * Each run flips the current-time label's visibility. A run does nothing until that label has
	 * been looked up.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {

		@Override
		public void run() {
			if (currentTimeText != null) {
				currentTimeText.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
				titleBlinkVisible = !titleBlinkVisible;
			}
		}
	});

	// Blinks the current time while playback is paused.
	private void startTimeBlink() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}

	/**
	 * Leaves the label visible after stopping. If the label was never looked up, the timer is not
	 * stopped.
	 */
	private void stopTimeBlink() {
		if ((blinkTimer != null) && (currentTimeText != null)) {
			blinkTimer.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Brings the cache items up to date and redraws the options menu only when a visibility
	 * actually changed, so repeated progress broadcasts do not rebuild it every time.
	 */
	private void updateCacheMenuItems() {
    if ((audioCacheService != null) && (playlist != null)) {
      String uri = getCurrentUrl();
      boolean canCacheFile = false;
      AudioItem audioItem = playlist.getItem(trackIndex);
      if ((audioItem != null) && (audioItem.isDownloadable())) {
        canCacheFile = !audioCacheService.isCached(uri);
      }

      boolean menuChanged = false;
      if (downloadItem != null) {
        boolean isVisibleTargetState = canCacheFile && canStartDownload(uri);
        // Download uses the same rule as in onPrepareOptionsMenu.
        if (downloadItem.isVisible() != isVisibleTargetState) {
          downloadItem.setVisible(isVisibleTargetState);
          menuChanged = true;
        }
      }
      if (cancelDownloadItem != null) {
        // Cancel here requires DOWNLOADING; a queued file hides it until the menu is prepared
        // again.
        boolean isVisibleTargetState = canCacheFile && isDownloading(uri);
        if (cancelDownloadItem.isVisible() != isVisibleTargetState) {
          cancelDownloadItem.setVisible(isVisibleTargetState);
          menuChanged = true;
        }
      }
      if (deleteItem != null) {
        boolean isVisibleTargetState = (audioItem != null) && audioItem.isDownloadable() && (audioCacheService.isCached(getCurrentUrl()));
        if (deleteItem.isVisible() != isVisibleTargetState) {
          deleteItem.setVisible(isVisibleTargetState);
          menuChanged = true;
        }
      }
      
      if (menuChanged) {
      	supportInvalidateOptionsMenu();
      }
    } else {
    	// Without a cache service or a playlist, every visible cache item is hidden.
    	boolean menuChanged = false;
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

	/**
	 * Go-to-track shows when a track is loaded, the service holds this playlist and the local
	 * current index is not the shown track.
	 */
	private void updateGotoTrackItem() {
		if (goToCurrentTrackItem != null) {
			boolean isVisible = goToCurrentTrackItem.isVisible();
  
			boolean shouldBeVisible = false;
			if (audioService != null) {
				shouldBeVisible = (trackIndex != -1) && isServicePlayingPlaylist()
	      		&& !isCurrentIndex();
			}
			
			if (isVisible != shouldBeVisible) {
				goToCurrentTrackItem.setVisible(shouldBeVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Looks up the bar lazily and hides it if found.
	 */
	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns "" when there is no playlist or no item at trackIndex, which every URL comparison
	 * then rejects.
	 */
	private String getCurrentUrl() {
		String url = "";
		if (playlist != null) {
			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null) {
				url = audioItem.uri;
			}
		}
		
		return url;
	}
	
	/**
	 * The service is started so it keeps playing after the activity unbinds. If it is already
	 * bound, onServiceConnected will not run again, so the seek bar is refreshed here.
	 */
	private void startAndBindAudio(Intent intent) {
		startService(intent);
		if (!audioBound) {
			audioBindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			setupSeekBar();
		}
	}
	
	/**
	 * Falls back to 0 when the seek bar is missing.
	 */
	private int getSeekPosition() {
		return (getSeekBar() != null) ? seekBar.getProgress() : 0; 
	}

	/**
	 * Does nothing unless the service holds this playlist at the shown index.
	 */
	private void pausePlayback() {
		if (((audioService == null) || (playlist == null))
			|| !(playlist.isSamePlaylist(audioService.getPlaylist())
					&& (audioService.currentIndex == trackIndex))) {
			return;
		}
		
		// Marks PAUSED in the cache before sending PAUSE, so the cache status is already PAUSED
		// when the service broadcasts its state.
		if (audioCacheService != null) {
			audioCacheService.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
		}
		
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(),
				AudioService.class);
		startService(intent);
	}
	
	/**
	 * Tries the cases in order: local file or asset plays at once; a live stream or
	 * non-downloadable item does nothing. Without a cache service, a toast. A cached file plays
	 * locally, STREAM mode streams, and otherwise the file is downloaded with autoplay.
	 */
	private void startPlayback(PlayerType type) {
		if ((playlist == null) || !playlist.isValidIndex(trackIndex)) {
			return;
		}

		// The service gets our playlist, player type 2 and autoplay before any PLAY intent is
		// sent.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
		}

		AudioItem audioItem = playlist.getItem(trackIndex);
		if (audioItem == null) {
			return;
		}

		// Every PLAY intent carries the track index, player type 2 and the seek bar position, so
		// playback resumes where the bar stands.
		if (audioItem.isLocalFile() || audioItem.isAsset()) {
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
					getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			int seekPosition = getSeekPosition();
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
			if (audioCacheService != null) {
				audioCacheService.setPosition(audioItem.uri, seekPosition);
			}
			setCacheStatusText(CacheStatus.PLAYING);
			startAndBindAudio(intent);
			return;
		}

		// No action is taken for these items.
		if (audioItem.isLiveStream() || !audioItem.isDownloadable()) {
			return;
		}

		// Cached, streamed and downloaded playback all need the cache service, so without it a
		// toast is shown instead.
		if (audioCacheService == null) {
			Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			return;
		}

		// The status reads STREAMING only when the service is already streaming this same track;
		// otherwise PLAYING.
		if (audioCacheService.isCached(audioItem.uri)) {
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
					getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			int seekPosition = getSeekPosition();
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
			audioCacheService.setPosition(audioItem.uri, seekPosition);
			setCacheStatusText((audioService != null) && isCurrentTrack(audioService.getCurrentItem().uri)
					&& audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
			startAndBindAudio(intent);
			return;
		}

		// Streaming shows PLAYING if the service already plays this track from a local file;
		// otherwise STREAMING.
		if (type == PlayerType.STREAM) {
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
					getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			int seekPosition = getSeekPosition();
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
			audioCacheService.setPosition(audioItem.uri, seekPosition);
			setCacheStatusText((audioService != null) && isCurrentTrack(audioService.getCurrentItem().uri)
					&& audioService.isPlayingLocalFile() ? CacheStatus.PLAYING : CacheStatus.STREAMING);
			startAndBindAudio(intent);
			return;
		}

		// The download runs with autoplay after the current position is stored. Toasts report
		// storage being unavailable or the download being refused.
		if (canStartDownload(audioItem.uri)) {
			String uri = audioItem.uri;
			if ((uri != null) && (uri.length() > 0)) {
				if (StorageUtils.isStorageAvailable()) {
					audioCacheService.setPosition(audioItem.uri, getSeekPosition());
					if (!audioCacheService.download(uri, true)) {
						Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * The seek bar is always looked up again, because onStop clears it. Nothing happens until the
	 * audio service is bound.
	 */
	private void setupSeekBar() {
	  seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null || audioService == null) {
			return;
		}
		
		// Same playlist and same index mean the service's live data belongs to the shown track.
		boolean isSamePlaylist = (playlist == null) ? false :
			playlist.isSamePlaylist(audioService.getPlaylist());
		
		boolean isSameTrack = isSamePlaylist ? (audioService.currentIndex == trackIndex) : false;
		
		// A prepared service on this track supplies the max, position and total time. The
		// one-second progress loop starts only if it is playing.
		if (audioService.isPrepared() && isSameTrack) {

			seekBar.setMax(audioService.getDuration());

			int position = audioService.getPosition();
			String positionStr = "0:00";
			if (position > 0) {
				seekBar.setProgress(position);
				positionStr = FormatUtils.formatMilliseconds(position);
			} else {
				seekBar.setProgress(0);
			}
			setCurrentTimeText(positionStr);

			int duration = audioService.getDuration();
			String totalTimeStr = "0:00";
			if (duration > 0) {
				totalTimeStr = FormatUtils.formatMilliseconds(duration);
			}
			setTotalTimeText(totalTimeStr);

			if (audioService.isPlaying()) {
				seekBar.postDelayed(progressUpdater, 1000L);
			}
		} else {
			AudioItem loadAudioItem = null;
			if (playlist != null) {
				loadAudioItem = playlist.getItem(trackIndex);
			}
			// Otherwise the seek bar shows the position the cache stored for this URL, or 0.
			if (audioCacheService != null && loadAudioItem != null) {
				int cachedProgress = audioCacheService.getPosition(loadAudioItem.uri);
				String cachedProgressStr = "0:00";	
				if (cachedProgress > 0) {
					seekBar.setProgress(cachedProgress);
					cachedProgressStr = FormatUtils.formatMilliseconds(cachedProgress);
				} else {
					seekBar.setProgress(0);
				}
				
				setCurrentTimeText(cachedProgressStr);
			} else {
				seekBar.setProgress(0);
			}
		}

		// Only user drags count. They seek the service only when it is on this track, but the time
		// label and the stored cache position always follow the drag.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && (audioService != null)) {
					boolean isSamePlaylist = (playlist == null) ? false :
						playlist.isSamePlaylist(audioService.getPlaylist());
					
					boolean isSameTrack = isSamePlaylist ? (audioService.currentIndex == trackIndex) : false;
					if (isSameTrack) {
						audioService.seekTo(progress);
					}
					
					setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
					if (audioCacheService != null) {
						audioCacheService.setPosition(getCurrentUrl(), progress);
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

		// Shows the pause button only when the service is playing this very track.
		updatePlayControls((audioService.isPlaying() && isSameTrack));
	}
	
	/**
	 * Reposts itself every 1,000 ms while the service plays, and only updates the bar for the
	 * shown track. The loop ends once playback pauses or stops, or the seek bar or service is
	 * gone.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (seekBar == null || audioService == null) {
				return;
			}

			if ((audioService.isPlaying() || audioService.isPaused())) {
				
				boolean isSamePlaylist = (playlist == null) ? false :
					playlist.isSamePlaylist(audioService.getPlaylist());
				
				boolean isPlaylistPlaying = isSamePlaylist
						&& audioService.currentIndex == trackIndex;
				if (isPlaylistPlaying) {
					int seekPosition = audioService.getPosition();
					if (seekPosition > 0) {
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				
				// A paused service gets one final update and no repost.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000L);
				}
			}
		}
	};

	/**
	 * Does nothing while the cache service is unbound, so the old status text stays.
	 */
	private void refreshCacheStatus(String uri) {
		if (audioCacheService != null) {
			CacheStatus cacheState = audioCacheService.getStatus(uri);
			setCacheStatusText(cacheState);			
		}
	}

	/**
	 * A stored position above 0 is shown. Otherwise, and also when the seek bar is missing, the
	 * bar and time are reset to 0.
	 */
	private void updateCachedProgress(String uri) {
		if (audioCacheService != null) {
			int cachedProgress = audioCacheService.getPosition(uri);
			if ((cachedProgress > 0) && (getSeekBar() != null)) {
				seekBar.setProgress(cachedProgress);
				setCurrentTimeText(FormatUtils.formatMilliseconds(cachedProgress));
			} else {
				resetSeekBar();
			}
		}
	}

	/**
	 * Looks up the status label lazily.
	 */
	private void setCacheStatusText(CacheStatus cacheStatus) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null) {
			// STOPPED and READY show an empty label; every other status shows its own label.
			if ((cacheStatus != CacheStatus.STOPPED) && (cacheStatus != CacheStatus.READY)) {
				statusText.setText(cacheStatus.getLabel(this));
			} else {
				statusText.setText("");
			}
		}
	}
	
	/**
	 * Sets free text, such as byte progress or error messages, in the same label that cache
	 * statuses use.
	 */
	private void setStatusText(String msg) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null) {
			statusText.setText(msg);
		}
	}
	
	/**
	 * True only when the service holds this playlist and sits on the shown index.
	 */
	private boolean isPlayingCurrent() {
		return (audioService != null)
				&& (playlist != null)
				&& (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
	}

	/**
	 * Same-playlist check only; the track may differ.
	 */
	private boolean isServicePlayingPlaylist() {
		return (audioService != null)
				&& (playlist != null)
				&& (playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Returns the cached seek bar or looks it up again; it can still be null if the layout has
	 * none.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Compares the local playlist's current index with the shown track.
	 */
	private boolean isCurrentIndex() {
		return (playlist != null) && (playlist.getCurrentIndex() == trackIndex);
	}

  /**
   * An accent colour of -1 leaves the control and header backgrounds untouched; the title colour
   * is always passed on.
   */
  @Override
  protected final void applyColors(int accentColor, int titleColor) {
    if (accentColor != -1) {
      backgroundColor = accentColor;
      LinearLayout buttonsLayout = (LinearLayout) findViewById(R.id.music_controls);
      if (buttonsLayout != null) {
        buttonsLayout.setBackgroundColor(backgroundColor);
      }
      LinearLayout header = (LinearLayout) findViewById(R.id.episode_header);
      if (header != null) {
      	header.setBackgroundColor(backgroundColor);
      }
    }
    applyThemeColor(titleColor);
  }

	/**
	 * -1 means take the text colour of the toolbar theme. If that theme attribute is missing, the
	 * previous themeColor is kept.
	 */
	private void applyThemeColor(int accentColor) {
    if (accentColor == -1) {
      int colorTIRestiId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
      // A resource id of 0 means the attribute was not found.
      if (colorTIRestiId != 0) {
    		Context themeId = ThemeUtils.getThemedContext(this, colorTIRestiId);
      	themeColor = ThemeUtils.getTextColor(themeId);
      }
    } else {
      themeColor = accentColor;
    }
    
		ImageView playButton = (ImageView) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseButton = (ImageView) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}
		TextView timeCurrent = (TextView) findViewById(R.id.time_current);
		if (timeCurrent != null) {
			timeCurrent.setTextColor(themeColor);
		}
		TextView statusTextView = (TextView) findViewById(R.id.status_text);
		if (statusTextView != null) {
			statusTextView.setTextColor(themeColor);
		}
		TextView timeTotal = (TextView) findViewById(R.id.time_total);
		if (timeTotal != null) {
			timeTotal.setTextColor(themeColor);
		}
		TextView trackText = (TextView) findViewById(R.id.track_text);
		if (trackText != null) {
			trackText.setTextColor(themeColor);
		}
		TextView dateText = (TextView) findViewById(R.id.date_text);
		if (dateText != null) {
			dateText.setTextColor(themeColor);
		}
	}

	/**
	 * Reads the state straight from the bound service rather than from a broadcast, so a freshly
	 * loaded track shows it at once. It runs only while the audio service is bound.
	 */
	private void syncPlaybackState() {
		if (audioService == null) {
			return;
		}
		
		// The play controls follow the service's playing flag as it is.
		boolean isPlayingCurrentTrack = audioService.isPlaying();
		updatePlayControls(isPlayingCurrentTrack);
		AudioService.PlaybackState state = audioService.getState();
		if (state == AudioService.PlaybackState.Playing) {
			setupSeekBar();
			stopTimeBlink();
			
			CacheStatus cacheStatus = resolveCacheState(getCurrentUrl(), CacheStatus.PLAYING);
			setCacheStatusText(cacheStatus);
		} else if (state == AudioService.PlaybackState.Paused) {
			startTimeBlink();
			setCacheStatusText(CacheStatus.PAUSED);	
			
		} else if (state == AudioService.PlaybackState.Stopped) {
			resetSeekBar();
      stopTimeBlink();
      setCacheStatusText(resolveCacheState(getCurrentUrl(), CacheStatus.STOPPED));
		} else if (state == AudioService.PlaybackState.Preparing) {
			stopTimeBlink();
			
			if (playlist == null) {return;}
			
			AudioItem audioItem = playlist.getItem(trackIndex);
			if ((audioItem != null) && (audioItem.isDownloadable())) {
				if ((audioCacheService == null) || (!audioCacheService.isCached(audioItem.uri))) {
					setStatusText(getString(R.string.buffering));
				}
			}
		}
	}

	/**
	 * Handles a state arriving by broadcast and maps it to controls, seek bar, blink and status
	 * text. A Preparing state shows "buffering" only for an uncached downloadable item.
	 */
	private void updatePlaybackState(AudioService.PlaybackState state) {
		updatePlayControls(state == AudioService.PlaybackState.Playing);
		if (state == AudioService.PlaybackState.Playing) {
			setupSeekBar();
			stopTimeBlink();
			setCacheStatusText(resolveCacheState(getCurrentUrl(), CacheStatus.PLAYING));
		} else if (state == AudioService.PlaybackState.Paused) {
			startTimeBlink();
			setCacheStatusText(CacheStatus.PAUSED);
		} else if (state == AudioService.PlaybackState.Stopped) {
			resetSeekBar();
			stopTimeBlink();
			setCacheStatusText(resolveCacheState(getCurrentUrl(), CacheStatus.STOPPED));
		} else if (state == AudioService.PlaybackState.Preparing) {
			stopTimeBlink();
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if ((audioItem != null) && (audioItem.isDownloadable())) {
					if ((audioCacheService == null) || (!audioCacheService.isCached(audioItem.uri))) {
						setStatusText(getString(R.string.buffering));
					}
				}
			}
		}
	}

	// Stores the cache status, together with the current playback position when known.
	private void saveCachedPosition(String uri, CacheStatus cacheStatus) {
		if ((uri == null) || (audioCacheService == null) || (playlist == null)) {
			return;
		}
		int position = isPlayingCurrent() ? audioService.getPosition() : -1;
		// Position -1 means no audio service on this track; in that case only the status is stored.
		if (position != -1) {
			audioCacheService.setPositionAndStatus(uri, position, cacheStatus);
		} else {
			audioCacheService.setStatus(uri, cacheStatus);
		}
	}
	
	/**
	 * Exactly one of play and pause is visible, and a tap on the buttons view does the opposite of
	 * the current state.
	 */
	private void updatePlayControls(boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			// While playing, a tap on the buttons view pauses; otherwise it plays.
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(!isPlaying ? View.GONE : View.VISIBLE);
		}
	}
}
