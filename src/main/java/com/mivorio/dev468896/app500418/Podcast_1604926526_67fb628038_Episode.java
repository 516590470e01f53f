/*
 * Displays one podcast episode from the shared playlist and lets the user play, pause, seek,
 * stream, download, cancel a download and delete the cached copy. onStart takes the playlist from
 * the playlist manager, loads the track chosen by the current index or the TRACK_INDEX extra,
 * binds the audio playback service and the audio cache service, and registers three local
 * broadcast receivers; onStop undoes each of these. Playback commands reach the audio service as
 * intents that carry the track index, player type 2 and the seek-bar position. State, position,
 * track and cache events come back as broadcasts, which update the status text, seek bar,
 * play/pause buttons and menus. The playlist, the displayed track index and the two service
 * references are shared by all of these handlers, and many handlers act only when a broadcast's
 * URI equals the displayed episode's URI.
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
 * Reports itself as a home activity. It takes its playlist from the playlist manager rather than
 * from the intent, so only the track index travels in the TRACK_INDEX extra.
 */
public class Podcast_1604926526_67fb628038_Episode extends MivorioActivity {
	/**
	 * Static, so every instance shares it; isAdEnabled asks it with the key "none".
	 */
	private static AdHelper activityHelper = new AdHelper();
    private LocalBroadcastManager broadcastManager;
    private FileDownloaderReceiver fileDownloaderReceiver;
	/**
	 * Static and never reassigned here. It gates the download items in both the context menu and
	 * the options menu.
	 */
	private static boolean downloadsEnabled = true;
	/**
	 * Stays -1 until onCreate looks up the index of the podcast list activity class; loadTrack
	 * passes it to ActivityUtils.getActivityTitle.
	 */
	int theme = -1;
	
	private AudioCacheService audioCacheService;
	/**
	 * Bound becomes true in the connection callback. Requested is set before bindService, so
	 * onStart does not bind a second time while a connection is still pending; onStop clears both
	 * flags.
	 */
	private boolean cacheServiceBound = false;
	private boolean cacheServiceRequested = false;
	private int backgroundColor;
	/**
	 * Shared with the audio service once onServiceConnected adopts the service's matching
	 * instance, so current index and state read from it reflect the service.
	 */
	private Playlist playlist;
	/**
	 * -1 means no episode is shown; loadTrack changes it only when the playlist has an item at the
	 * requested index.
	 */
	private int trackIndex = -1;
	/**
	 * These four are filled in onCreateOptionsMenu and stay null until the menu exists, which is
	 * why every update method checks them for null first.
	 */
	private MenuItem gotoCurrentMenuItem;
	private MenuItem downloadMenuItem;
	private MenuItem cancelDownloadMenuItem;
	private MenuItem deleteMenuItem;
	private boolean shareEnabled = true;
	private ProgressBar downloadProgress;

	/**
	 * Replaced from the preferences in each onStart. For a remote episode that is not cached it
	 * decides between streaming right away and downloading first.
	 */
	private PlayerType playMode = PlayerType.STREAM;
	private TextView statusText;
	private View buttonsView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	/**
	 * Posts the delayed status restore that follows a deleted-file broadcast.
	 */
	private final Handler handler = new Handler();
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Default text tint until applyTextColor replaces it with a theme or toolbar colour.
	 */
	private int textColor = 0xDFFFFFFF;
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();
	private AudioCacheServiceReceiver audioCacheReceiver;
	/**
	 * Flipped on each blink tick so the elapsed-time view alternates between visible and
	 * invisible.
	 */
	private boolean blinkVisible;
	
	
	/**
	 * Adds the entry only when the menu has no item with that id yet, so a second attempt with the
	 * same id leaves exactly one entry.
	 */
	private static void addMenuItemIfMissing(ContextMenu menu, int id, int titleRes) {
		if (menu.findItem(id) == null) {
		    menu.add(Menu.NONE, id, Menu.NONE, titleRes);
		}
	}
	
    /**
     * STOPPED and READY clear the text and every other status shows its label. The view is looked
     * up lazily because onStop clears the cached reference and a later start must find it again.
     */
    private void updateStatusText(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
    }

	/**
	 * startService runs first so the service keeps going independently of the binding. A bind is
	 * issued only when none exists; if the service is already bound no new connection callback
	 * will arrive, so the seek bar is refreshed here instead.
	 */
	private void startAudioService(Intent startIntent) {
        startService(startIntent);
        if (!audioServiceBound) {
            audioServiceRequested = true;
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
        	refreshSeekBarState();
        }
	}
    /**
     * Chooses how to play the displayed track. Local files and assets play directly; a remote
     * non-live item plays from the cache when cached, otherwise streams in STREAM mode, otherwise
     * starts a download with play-on-completion. An item that is a live stream and not local takes
     * none of these branches. Each path stores the seek-bar position in the cache first, so
     * playback resumes where the bar stands, for example 90000 ms after the user dragged to 1:30.
     */
    private void playWithMode(PlayerType playMode) {
    	if (playlist != null && playlist.isValidIndex(trackIndex)) {
    		if (audioService != null) {
    			// The playlist is handed over before the PLAY intent so the TRACK_INDEX extra
    			// indexes into this list; player type 2 is what AudioServiceReceiver later
    			// requires before it reacts to state broadcasts.
    			audioService.setPlaylist(playlist);
    			audioService.playerType = 2;
    			audioService.setAutoPlay(true);
    		}
	    	AudioItem currentItem = playlist.getItem(trackIndex);
	    	if (currentItem != null) {
	    		if (currentItem.isLocalFile() || currentItem.isAsset()) {
	    			Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
	    			startIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
	    			startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
	    			// The bar counts milliseconds, since loadTrack sets its maximum to the
	    			// duration in seconds times 1000; a bar at 45000 therefore asks the service to
	    			// start 45 s in.
	    			int seekPosition = getSeekPosition();
	    			startIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
	    			if (audioCacheService != null) {
	    				audioCacheService.setPosition(currentItem.uri, seekPosition);
	    			}
	
	    			updateStatusText(CacheStatus.PLAYING);
	    			startAudioService(startIntent);
	    		} else if (!currentItem.isLiveStream() && currentItem.isRemote()) {
	    			if (audioCacheService != null) {
		    			if (audioCacheService.isCached(currentItem.uri)) {
			    			Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			    			startIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			    			startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			    			int seekPosition = getSeekPosition();
			    			startIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
			    			audioCacheService.setPosition(currentItem.uri, seekPosition);
	
			    			// Even for a cached file the label reads STREAMING when the service is
			    			// already streaming this same track, so the status matches what is
			    			// actually playing.
			    			CacheStatus status = (audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isStreaming()) ? CacheStatus.STREAMING : CacheStatus.PLAYING;
			    			updateStatusText(status);
			    			startAudioService(startIntent);
		    			} else if (playMode == PlayerType.STREAM) {
			    			Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			    			startIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			    			startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			    			int seekPosition = getSeekPosition();
			    			startIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
			    			audioCacheService.setPosition(currentItem.uri, seekPosition);
	
			    			// The mirror case: an uncached file is labelled STREAMING unless the
			    			// service is already playing this track from a local file.
			    			CacheStatus status = (audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()) ? CacheStatus.PLAYING : CacheStatus.STREAMING;
			    			updateStatusText(status);
			    			startAudioService(startIntent);
		    			} else {
		    				// canDownload refuses items that are queued, downloading, downloaded
		    				// or playing, so repeated taps in download mode do not queue the same
		    				// episode again.
		    				if (canDownload(currentItem.uri)) {
		    					String uri = currentItem.uri;
		    					if (uri != null && uri.length() > 0) {
				    				if (StorageUtils.isStorageAvailable()) {
					    				audioCacheService.setPosition(currentItem.uri, getSeekPosition());
				    					// The two-argument call with true starts the download with
				    					// playback to follow; the context and options menu paths
				    					// use false for a plain download and send AUTOPLAY=false
				    					// in their intent fallbacks.
				    					if (!audioCacheService.download(uri, true)) {
				    						Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
				    					}
				    				} else {
			    						// Returns without changing any status when external
			    						// storage cannot be written.
			    						Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
			    						return;
				    				}
		    					}
		    				}
		    			}
	    			} else {
	    				// Reached for a remote episode while the cache service is not bound yet,
	    				// because cache state cannot be checked without it.
	    				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
	    			}
	    		}
	    	}
    	}
    }
    /**
     * true shows pause and hides play; false does the reverse. The surrounding buttons area also
     * receives the listener of whichever button is visible, so a tap anywhere on it does the same
     * thing.
     */
    private void setPlayPauseVisibility(boolean isPlaying) {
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
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
    	
    	if (playButton != null) {
    		playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    	}
    	if (pauseButton != null) {
    		pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    	}
    }
    /**
     * Returns false without a bound cache service, which hides the download entries until the
     * service connects.
     */
    private boolean canDownload(String uri) {
    	if (audioCacheService == null) {
    		return false;
    	}
    	CacheStatus status = audioCacheService.getStatus(uri);
    	return status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
    }
    private boolean isDownloading(String uri) {
    	if (audioCacheService == null) {
    		return false;
    	}
    	return audioCacheService.getStatus(uri) == CacheStatus.DOWNLOADING;
    }

    /**
     * -1 means derive the colour from the theme's toolbar_theme attribute; if that attribute
     * resolves to 0 the previous textColor is kept. SRC_IN tints keep each icon's shape but
     * replace its colours with the chosen one.
     */
    private void applyTextColor(int toolbarForeground) {
    	if (toolbarForeground == -1) {
    		int toolbarThemeAttr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
    		if (toolbarThemeAttr != 0) {
    			int toolbarText = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarThemeAttr));
    			textColor = toolbarText;
    		}
    	} else {
    		textColor = toolbarForeground;
    	}

    	ImageView imageView = (ImageView)findViewById(R.id.play);
    	if (imageView != null) {
	    	imageView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
    	}

    	imageView = (ImageView)findViewById(R.id.pause);
    	if (imageView != null) {
    		imageView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
    	}
        TextView timeView = (TextView)findViewById(R.id.time_current);
        if (timeView != null) {
        	timeView.setTextColor(textColor);
        }
        TextView statusView = (TextView)findViewById(R.id.status_text);
        if (statusView != null) {
        	statusView.setTextColor(textColor);
        }
        timeView = (TextView)findViewById(R.id.time_total);
        if (timeView != null) {
        	timeView.setTextColor(textColor);
        }
        TextView textView = (TextView)findViewById(R.id.track_text);
        if (textView != null) {
        	textView.setTextColor(textColor);
        }
        textView = (TextView)findViewById(R.id.date_text);
        if (textView != null) {
        	textView.setTextColor(textColor);
        }
    }
    
    /**
     * Used for the cancel entries: a QUEUED download can be cancelled as well as a running one.
     */
    private boolean isQueuedOrDownloading(String uri) {
    	if (audioCacheService == null) {
    		return false;
    	}
    	CacheStatus status = audioCacheService.getStatus(uri);
    	return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
    }
    /**
     * Shows the playlist item at the given index and records it as the displayed track; an index
     * with no item changes nothing. It fills the title, position, date and description, then syncs
     * cache status, download bar, seek bar, menus and play/pause state in that order.
     */
    private void loadTrack(int trackIndex) {
    	if (playlist != null) {
	    	AudioItem item = playlist.getItem(trackIndex);
	    	if (item != null) {
	    		this.trackIndex = trackIndex;
		        String title = item.title;
		        String description = item.description;
		        String date = "";
				// A parsable date is shown relative to now with minute resolution and abbreviated
				// month; a string DateParser cannot parse is shown as it stands.
				if (item.date != null && item.date.length() > 0) {
					Date recordedAt = DateParser.parse(item.date);
					Date now = new Date();
					if (recordedAt != null) {
						date = DateUtils.getRelativeTimeSpanString(recordedAt.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						date = item.date;
					}
				}
			    TextView textView = (TextView)findViewById(R.id.title_text);
		        if (textView != null) {
		        	textView.setText(title);
		        }
		        textView = (TextView)findViewById(R.id.track_text);
		        if (this.trackIndex != -1 && playlist != null) {
			        // The position text is 1-based: index 2 in a list of 10 passes 3 and 10 to the
			        // x_of_y string.
			        String trackText = getString(R.string.x_of_y, (this.trackIndex + 1), playlist.size());
			        if (textView != null) {
			        	textView.setText(trackText);
			        	textView.setVisibility(View.VISIBLE);
			        }
		        } else {
		        	if (textView != null) {
		        		textView.setVisibility(View.GONE);
		        	}
		        }
		        textView = (TextView)findViewById(R.id.date_text);
		        if (date != null && date.length() > 0) {
			        if (textView != null) {
			        	textView.setText(date);
			        	textView.setVisibility(View.VISIBLE);
			        }
		        } else {
		        	if (textView != null) {
		        		textView.setVisibility(View.GONE);
		        	}
		        }
		        textView = (TextView)findViewById(R.id.description_text);
		        if (textView != null) {
		        	// A missing description falls back to the no_description text, so the view is
		        	// not left with a previous episode's text.
		        	if (description == null) {
		        		description = getString(R.string.no_description);
		        	}
		        	textView.setText(description);
		        }
		        String artist = "";

		        TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
		        View artistLine = findViewById(R.id.artist_line);
		        TextView artistTextView = (TextView)findViewById(R.id.artist_text);
		        if (artist.length() > 0) {
		        	if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
		        	if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
		        	if (artistTextView != null) {
		        		artistTextView.setText(artist);
		        		artistTextView.setVisibility(View.VISIBLE);
		        	}
		        } else {
		        	if (artistHeading != null) artistHeading.setVisibility(View.GONE);
		        	if (artistLine != null) artistLine.setVisibility(View.GONE);
		        	if (artistTextView != null) artistTextView.setVisibility(View.GONE);
		        }

	        	refreshCacheStatus(item.uri);
	        	// Hides the byte progress bar unless this item is downloading, so a bar left from
	        	// the previous episode does not remain on screen.
	        	if (getCacheStatus(item.uri) != CacheStatus.DOWNLOADING) {
	        		hideDownloadProgress();
	        	}
		        int durationSeconds = item.duration;
		        String duration = null;
		        // A duration of 0 or less leaves the total time and bar maximum untouched;
		        // refreshSeekBarState later sets both from the service once it has prepared this
		        // track. 1800 s gives a maximum of 1800000.
		        if (durationSeconds > 0) {
		        	duration = FormatUtils.formatDuration(durationSeconds);
		        	setTotalTime(duration);
		        	SeekBar seekBar = getSeekBar();
		        	if (seekBar != null) {
		        		seekBar.setMax(durationSeconds * 1000);
		        	}
		        }
		        // Runs after the bar maximum is set, so a saved position in milliseconds lands on
		        // the right scale.
		        restoreProgressFromCache(item.uri);

		        // Menus and controls are refreshed after the track change because their visibility
		        // depends on which track is now displayed.
		        updateGotoCurrentMenu();
		        updateCacheMenuItems();
		        syncPlaybackState();

	            String activityName = getString(R.string.Podcast_1604926526_67fb628038_activity_title);
	            activityName = "Podcast (" + ActivityUtils.getActivityTitle(this, theme) + ")";
	    	}
    	}
    }

	/**
	 * Compares against the displayed episode's URI, not the service's current item; null or empty
	 * input never matches.
	 */
	private boolean isCurrentTrack(String uri) {
		return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
	}
	/**
	 * NONE stands in for "unknown" while the cache service is not bound.
	 */
	private CacheStatus getCacheStatus(String uri) {
		if (audioCacheService != null) {
			return audioCacheService.getStatus(uri);
		}
		return CacheStatus.NONE;
	}

	/**
	 * Returns the cache's own status unless it is NONE. A downloaded file that plays is labelled
	 * DOWNLOADED, while an uncached one gets the fallback, for example PLAYING.
	 */
	private CacheStatus resolveCacheStatus(String uri, CacheStatus fallback) {
		CacheStatus status = audioCacheService != null ? audioCacheService.getStatus(uri) : CacheStatus.NONE;
		return status != CacheStatus.NONE ? status : fallback;
	}
	/**
	 * Shows free text such as buffering, deletion or error messages, bypassing the status labels.
	 */
	private void setStatusMessage(String message) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(message);
		}
	}

	private void refreshCacheStatus(String uri) {
		if (audioCacheService != null) {
			updateStatusText(audioCacheService.getStatus(uri));
		}
	}

	/**
	 * Only a positive saved position is applied; 0 puts the bar back to the start.
	 */
	private void restoreProgressFromCache(String uri) {
		if (audioCacheService == null) {
			return;
		}
		// Positions are stored per URI in milliseconds, the same unit as the seek bar.
		int position = audioCacheService.getPosition(uri);
		if (position > 0 && getSeekBar() != null) {
			seekBar.setProgress(position);
			setCurrentTime(FormatUtils.formatMilliseconds(position));
		} else {
			resetSeekBar();
		}
	}

	private void setTotalTime(String duration) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(duration);
		}
	}

	private void setCurrentTime(String time) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(time);
		}
	}

	/**
	 * Caches the view after the first lookup; onStop clears the field, so the next start finds it
	 * again.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * True when the service holds this activity's playlist, whichever track it is on.
	 */
	private boolean isPlaylistActive() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Compares the playlist's own current index, not the service's, with the displayed track.
	 */
	private boolean isCurrentTrackSelected() {
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * Requires both the same playlist and the service's current index equal to the displayed
	 * track, so pause and stop never act on another episode.
	 */
	private boolean isPlayingCurrentTrack() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
	}

	/**
	 * Does nothing unless the service is on the displayed track. The cache is marked PAUSED before
	 * the PAUSE intent goes out so the stored status is already correct when the state broadcast
	 * arrives.
	 */
	private void pausePlayback() {
		if (audioService == null || playlist == null) {
			return;
		}
		boolean playing = playlist.matches(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
		if (!playing) {
			return;
		}
		if (audioCacheService != null) {
			audioCacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
		}
		startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
	}

	private int getSeekPosition() {
		SeekBar seekBar = getSeekBar();
		return seekBar != null ? seekBar.getProgress() : 0;
	}

	/**
	 * Returns an empty string when no item is displayed; the receivers require a non-empty URI
	 * before comparing, so such an empty value never matches a broadcast.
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

	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Shown only when the service plays this playlist but the displayed track is not its current
	 * one. The menu is invalidated only when visibility actually changes.
	 */
	private void updateGotoCurrentMenu() {
        if (gotoCurrentMenuItem != null) {
        	boolean wasVisible = gotoCurrentMenuItem.isVisible();
        	boolean isVisible = audioService != null && trackIndex != -1 && isPlaylistActive() && !isCurrentTrackSelected();
            if (wasVisible != isVisible) {
            	gotoCurrentMenuItem.setVisible(isVisible);
            	supportInvalidateOptionsMenu();
            }
        }
	}

	/**
	 * Download is offered for a remote uncached item that canDownload allows, cancel only while it
	 * is DOWNLOADING, and delete for a remote cached item. Without the cache service or a playlist
	 * all three are hidden. The menu is invalidated once, and only if something changed.
	 */
	private void updateCacheMenuItems() {
		boolean updateItems = false;
		if (audioCacheService == null || playlist == null) {
			if (downloadMenuItem != null && downloadMenuItem.isVisible()) {
				downloadMenuItem.setVisible(false);
				updateItems = true;
			}
			if (cancelDownloadMenuItem != null && cancelDownloadMenuItem.isVisible()) {
				cancelDownloadMenuItem.setVisible(false);
				updateItems = true;
			}
			if (deleteMenuItem != null && deleteMenuItem.isVisible()) {
				deleteMenuItem.setVisible(false);
				updateItems = true;
			}
		} else {
			String uri = getCurrentUri();
	    	AudioItem item = playlist.getItem(trackIndex);
	    	boolean canCache = item != null && item.isRemote() && !audioCacheService.isCached(uri);
	        if (downloadMenuItem != null) {
	        	boolean wasVisible = downloadMenuItem.isVisible();
	        	boolean isVisible = canCache && canDownload(uri);
	            if (wasVisible != isVisible) {
	            	downloadMenuItem.setVisible(isVisible);
	            	updateItems = true;
	            }
	        }
	        if (cancelDownloadMenuItem != null) {
	        	boolean wasVisible = cancelDownloadMenuItem.isVisible();
	        	boolean isVisible = canCache && isDownloading(uri);
	            if (wasVisible != isVisible) {
	            	cancelDownloadMenuItem.setVisible(isVisible);
	            	updateItems = true;
	            }
	        }
	        if (deleteMenuItem != null) {
	        	boolean wasVisible = deleteMenuItem.isVisible();
	            boolean isVisible = item != null && item.isRemote() && audioCacheService.isCached(getCurrentUri());
	        	if (wasVisible != isVisible) {
	        		deleteMenuItem.setVisible(isVisible);
	        		updateItems = true;
	        	}
	        }
		}
        if (updateItems) {
	        supportInvalidateOptionsMenu();
        }
	}
	/**
	 * Reads the state directly from the bound service so a freshly loaded track shows the right
	 * controls without waiting for a broadcast; the branches match the STATE_CHANGED handling in
	 * AudioServiceReceiver.
	 */
	private void syncPlaybackState() {
		if (audioService == null) {
			return;
		}
		setPlayPauseVisibility(audioService.isPlaying());
		PlaybackState state = audioService.getState();
		if (state == PlaybackState.Playing) {
			refreshSeekBarState();
			stopBlinking();
			updateStatusText(resolveCacheStatus(getCurrentUri(), CacheStatus.PLAYING));
		} else if (state == PlaybackState.Paused) {
			startBlinking();
			updateStatusText(CacheStatus.PAUSED);
		} else if (state == PlaybackState.Stopped) {
			resetSeekBar();
			stopBlinking();
			updateStatusText(resolveCacheStatus(getCurrentUri(), CacheStatus.STOPPED));
		} else if (state == PlaybackState.Preparing) {
			stopBlinking();
				// While preparing, a remote item that is not cached has to be fetched over the
				// network, so the buffering text is shown; cached and local items keep their
				// current status.
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null && currentItem.isRemote()) {
						if (audioCacheService == null || !audioCacheService.isCached(currentItem.uri)) {
							setStatusMessage(getString(R.string.buffering));
						}
					}
				}
		}
	}

	/**
	 * Clears the bar and time for a stopped or foreign track but keeps the bar maximum.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Looks the bar up again on every call. When the service has prepared the displayed track, the
	 * bar takes its duration and position from the service and, if playing, starts the one-second
	 * progress loop; otherwise the position saved in the cache is shown. The listener is
	 * reinstalled on each call.
	 */
	private void refreshSeekBarState() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean playlistActive = playlist != null && playlist.matches(audioService.getPlaylist());
			boolean currentTrackActive = playlistActive && audioService.currentIndex == trackIndex;
			if (audioService.isPrepared() && currentTrackActive) {
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(FormatUtils.formatMilliseconds(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}

				int totalDuration = audioService.getDuration();
				String duration = "0:00";
				if (totalDuration > 0) {
					duration = FormatUtils.formatMilliseconds(totalDuration);
				}
				setTotalTime(duration);

				if (audioService.isPlaying()) {
					// Posting on the view ties the loop to the bar; progressUpdater re-posts
					// itself only while playback continues.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				AudioItem currentItem = null;
				if (playlist != null) {
					currentItem = playlist.getItem(trackIndex);
				}
				if (audioCacheService != null && currentItem != null) {
					int position = audioCacheService.getPosition(currentItem.uri);
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            	@Override
            	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            		// Only user drags count. The service seeks only when it is on this track, but
            		// the cache position is stored in any case, so a later play starts from the
            		// dragged point.
            		if (fromUser && audioService != null) {
            			boolean playlistActive = playlist != null && playlist.matches(audioService.getPlaylist());
            			boolean currentTrackActive = playlistActive && audioService.currentIndex == trackIndex;
            			if (currentTrackActive) {
            				audioService.seekTo(progress);
            			}
            			setCurrentTime(FormatUtils.formatMilliseconds(progress));
            			if (audioCacheService != null) {
            				audioCacheService.setPosition(getCurrentUri(), progress);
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
			boolean isPlaying = audioService.isPlaying();
			// The pause button appears only when the service is playing and is on the displayed
			// track; any other playback leaves the play button visible.
			boolean showPlay = isPlaying && currentTrackActive;
			setPlayPauseVisibility(showPlay);
		}
	}
	private AudioService audioService;
    /**
     * The service hands back a WeakBinder; a cleared reference leaves the connection unmarked.
     * With a playlist, an empty service playlist is replaced, a matching one is adopted as the
     * shared instance, and a different one is replaced only when nothing in it is preparing,
     * playing or paused. Without a playlist, the service's list is adopted if its player type is 2
     * and it names this activity class.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            if (audioService == null) {
                return;
            }
            audioServiceBound = true;

            refreshSeekBarState();
            
            if (playlist != null) {
	            Playlist existing = audioService.getPlaylist();
	            if (existing == null || existing.size() == 0) {
	            	audioService.setPlaylist(playlist);
	            	audioService.playerType = 2;
	            } else if (playlist.matches(existing)) {
		            playlist = existing;
		        } else {
                    PlaybackState state = existing.state;
                    boolean isOtherPlaying = state == PlaybackState.Preparing || state == PlaybackState.Playing ||
                            state == PlaybackState.Paused;
	            	if (!isOtherPlaying) {
		            	audioService.setPlaylist(playlist);
		            	audioService.playerType = 2;
	                }
		        }
	            supportInvalidateOptionsMenu();
	            // After reconnecting to a paused service on this same item, the elapsed time
	            // starts blinking again to show the pause.
	            if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == PlaybackState.Paused) {
                    AudioItem audioItem = playlist.getCurrentItem();
                    if (audioItem != null && audioItem.isSameAs(audioService.getCurrentItem())) {
                        startBlinking();
                    }
	            }
            } else {
                Playlist existing = audioService.getPlaylist();
                if (existing != null && existing.size() > 0 && audioService.getPlayerType() == 2) {
                	String className1 = Podcast_1604926526_67fb628038_Episode.this.getClass().getName();
                	// Matches either the full class name or a class name containing the stored
                	// activity name.
                	if (className1.equals(existing.activityClassName) || className1.contains(existing.activityName)) {
                        playlist = existing;
                		loadTrack(playlist.getCurrentIndex());
                	}
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            audioServiceBound = false;
            audioService = null;
        }
    };
    private boolean audioServiceBound;
    private boolean audioServiceRequested;
    /**
     * On connect it calls mergeAndDelete with the shared cache file name, then setCurrentFile with
     * this activity's own file name; onStart repeats the same pair when the service is already
     * bound. The saved position is restored only when the audio service is not on this track, so a
     * live position is not overwritten by an older stored one.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
        	audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
        	cacheServiceBound = true;
        	if (audioCacheService != null) {
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604926526_67fb628038_cache.dat");
	        	if (playlist != null) {
	        		AudioItem currentItem = playlist.getItem(trackIndex);
	        		if (currentItem != null) {
		            	refreshCacheStatus(currentItem.uri);
		        		boolean isCurrentTrack = (audioService != null) && playlist.matches(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
		    			if (isCurrentTrack == false) {
			            	restoreProgressFromCache(currentItem.uri);
		    			}
	        		}
	    			updateCacheMenuItems();
	        	}
        	}
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        	cacheServiceBound = false;
        	audioCacheService = null;
        }
    };
    // Toggles the elapsed time on and off, so that it flashes while paused.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        // Does nothing until the time view has been looked up, since currentTimeText is set
        // lazily.
        public void run() {
        	if (currentTimeText != null) {
        		currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
        		blinkVisible = !blinkVisible;
        	}
        }
    });
	/**
	 * Updates the bar from the service while it plays or is paused on the displayed track, then
	 * re-posts itself after 1000 ms only while playing. A pause gives one last update and ends the
	 * loop; a bar cleared by onStop also ends it.
	 */
	private Runnable progressUpdater = new Runnable() {
		public void run() {
			SeekBar seekBar = Podcast_1604926526_67fb628038_Episode.this.seekBar;
			if (seekBar != null && audioService != null) {
				boolean playing = audioService.isPlaying();
				boolean paused = audioService.isPaused();
				if (playing || paused) {
					boolean playlistActive = playlist != null && playlist.matches(audioService.getPlaylist());
					boolean currentTrackActive = playlistActive && audioService.currentIndex == trackIndex;
					if (currentTrackActive) {
			        	int position = audioService.getPosition();
			        	if (position > 0) {
			        		seekBar.setProgress(position);
			        		setCurrentTime(FormatUtils.formatMilliseconds(position));
			        	} else {
			        		seekBar.setProgress(0);
			        		setCurrentTime("0:00");
			        	}
					}
				}
				if (playing) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};
	/**
	 * Started for the Paused state from either the service sync or a broadcast.
	 */
	private void startBlinking() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}
	/**
	 * Leaves the time view visible afterwards, so a stop in mid-blink does not leave it hidden.
	 */
	private void stopBlinking() {
		if (blinkTimer != null && currentTimeText != null) {
			blinkTimer.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * STATE_CHANGED is applied only when the player type is 2, a playlist exists, the playlist's
	 * current index is the displayed track and the broadcast item is the same as the playlist's
	 * current item; otherwise the controls are reset to a stopped look. The STATE extra must be
	 * the exact name of a PlaybackState constant, because valueOf throws for any other string.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
            	String stateStr = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
	        	int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
	        	AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
	        	if (playerType != 2 || playlist == null || currentItem == null || playlist.getCurrentIndex() != trackIndex || currentItem.isSameAs(playlist.getCurrentItem()) == false) {
	            	resetSeekBar();
	        		setPlayPauseVisibility(false);
	        		stopBlinking();
	        		return;
	        	}
	        	
            	PlaybackState state = PlaybackState.valueOf(stateStr);
	    		setPlayPauseVisibility(state == PlaybackState.Playing);
            	if (state == PlaybackState.Playing) {
            		refreshSeekBarState();
            		stopBlinking();
            		updateStatusText(resolveCacheStatus(getCurrentUri(), CacheStatus.PLAYING));
            	} else if (state == PlaybackState.Paused) {
            		startBlinking();
            		updateStatusText(CacheStatus.PAUSED);
            	} else if (state == PlaybackState.Stopped) {
            		resetSeekBar();
            		stopBlinking();
            		updateStatusText(resolveCacheStatus(getCurrentUri(), CacheStatus.STOPPED));
            	} else if (state == PlaybackState.Preparing) {
            		stopBlinking();
	        		if (playlist != null) {
	        			AudioItem playlistItem = playlist.getItem(trackIndex);
	        			if (playlistItem != null && playlistItem.isRemote()) {
	        				if (audioCacheService == null || !audioCacheService.isCached(playlistItem.uri)) {
	        					setStatusMessage(getString(R.string.buffering));
	        				}
	        			}
	        		}
            	}
            	// The go-to-current entry is rechecked when playback starts, since that is when
            	// the service's current track can differ from the displayed one.
            	if (state == PlaybackState.Playing) {
            		updateGotoCurrentMenu();
            	}
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
            	String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
            	// Position broadcasts for other files are ignored; matching ones move the bar and
            	// are also saved to the cache so the position survives leaving the screen.
            	if (isCurrentTrack(fileName)) {
	            	int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
	            	SeekBar seekBar = getSeekBar();
	            	if (seekBar != null) {
	            		seekBar.setProgress(position);
	            		setCurrentTime(FormatUtils.formatMilliseconds(position));
	            	}
	            	if (audioCacheService != null) {
	            		audioCacheService.setPosition(fileName, position);
	            	}
            	}
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            	// Follows the service when it moves to another track in the same playlist, for
            	// example after an episode finishes; broadcasts for the displayed track or for
            	// another playlist are ignored.
            	int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
            	if (trackIndex != Podcast_1604926526_67fb628038_Episode.this.trackIndex
            			&& audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
            		loadTrack(trackIndex);
            	}
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
            	// Errors are shown only while the audio service is bound.
            	if (audioService != null) {
            		updateStatusText(CacheStatus.ERROR);
            	}
            }
        }
    }
    private class PauseClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Pause is sent only when the service is on the displayed track.
			pausePlayback();
		}
    }

    private class PlayClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
	    	// Uses the preference-based mode read in onStart.
	    	playWithMode(playMode);
	    	String activityName = getString(R.string.Podcast_1604926526_67fb628038_activity_title);
		}
    }

    /**
     * Refreshes the menus when either cache file finishes loading. For every other action, the
     * broadcast's FROM_URI or FILE extra must be non-empty and equal the displayed episode's URI
     * before anything changes.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
            	String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
            	if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604926526_67fb628038_cache.dat"))) {
                	updateCacheMenuItems();
            	}	
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
	            	updateCacheMenuItems();
            	}
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            	// ALREADY_IN_CACHE gets the same handling as a finished download, so the UI ends
            	// up the same either way.
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
            		hideDownloadProgress();
                	updateCacheMenuItems();
                	updateStatusText(CacheStatus.DOWNLOADED);
                	if (audioCacheService != null && playlist != null) {
                		// The value is -1 when the audio service is not on this track. Then only
                		// the status is stored and any saved position is kept.
                		int currentPlayPosition = audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) ? audioService.getPosition() : -1;
                		// A live position is stored together with the status, so reopening the
                		// episode resumes where the service had reached.
                		if (currentPlayPosition != -1) {
                			audioCacheService.setPositionAndStatus(fromUri, currentPlayPosition, CacheStatus.DOWNLOADED);
                		} else {
                			audioCacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
                		}
                	}
            	}
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
            		// The deleted message stays for 4500 ms and is then replaced by the playing or
            		// paused label, or by the cache status; the menus are refreshed at that point
            		// too, so the delete entry disappears.
            		setStatusMessage(context.getString(R.string.status_deleted));
            		if (handler != null) {
            			handler.postDelayed(new Runnable() {
            				@Override
            				public void run() {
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
            					updateCacheMenuItems();
            				}
            			}, 4500);
            		}
            		Toast.makeText(Podcast_1604926526_67fb628038_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            	}
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
            		updateStatusText(CacheStatus.CANCELLED);
                	updateCacheMenuItems();
            	}
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
            		String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
            		if (errorMessage != null && errorMessage.length() > 0) {
            			// A non-empty message from the broadcast is shown inside the error_message
            			// text; otherwise the generic ERROR label is used.
            			setStatusMessage(context.getString(R.string.error_message, errorMessage));
            		} else {
                		updateStatusText(CacheStatus.ERROR);
            		}
                	updateCacheMenuItems();
            	}
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            	String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
            	if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentUri())) {
	            	String statusStr = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
	            	if (statusStr != null) {
	            		// The STATUS extra must be the exact name of a CacheStatus constant for
	            		// valueOf to accept it.
	            		CacheStatus status = CacheStatus.valueOf(statusStr);
	                	updateStatusText(status);
	                	updateCacheMenuItems();
	            	}
            	}
            } 
        }
    }
    /**
     * Handles byte-level download progress, cancellation and errors for the displayed episode
     * only.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
        	if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
            		long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
            		long max = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
            		String status;
            		// With a known total the text shows both counts and the bar is drawn: 512 of
            		// 2048 bytes shows a quarter-filled bar, which is hidden once progress reaches
            		// the total. With an unknown total of 0 only the received size is shown.
            		// toIntExact converts the byte counts to the int range the ProgressBar
            		// accepts.
            		if (max > 0) {
                		status = FormatUtils.formatByteRange(context, progress, max, context.getString(R.string.downloading_x_of_y_bytesize));
                		setStatusMessage(status);
                		int intProgress = FormatUtils.toIntExact(progress);
                		int intMax = FormatUtils.toIntExact(max);
                		if (downloadProgress == null) {
                			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                		}
                		if (downloadProgress != null) {
	                		downloadProgress.setMax(intMax);
	                		downloadProgress.setProgress(intProgress);
	                		downloadProgress.setVisibility(intProgress < intMax ? View.VISIBLE : View.GONE);
                		}
            		} else {
            			status = FormatUtils.formatByteSize(context, progress, context.getString(R.string.downloading_x_bytesize));
            			setStatusMessage(status);
            		}
                	updateCacheMenuItems();
            	}
        	} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
            		updateStatusText(CacheStatus.CANCELLED);
            		hideDownloadProgress();
                	updateCacheMenuItems();
            	}
        	} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
            		String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
            		if (errorMessage != null && errorMessage.length() > 0) {
            			setStatusMessage(context.getString(R.string.error_message, errorMessage));
            		} else {
                		updateStatusText(CacheStatus.ERROR);
            		}
            		// Cancellation and errors both hide the bar and refresh the menus, so the
            		// download entry is offered again.
            		hideDownloadProgress();
                	updateCacheMenuItems();
            	}
        	} 
        }
    }
	@Override
	protected final boolean isHomeActivity() {
		return true;
	}

	/**
	 * -1 means no primary colour was supplied, and the backgrounds keep their layout colours. Text
	 * and icon colours are applied in either case.
	 */
	@Override
	protected final void applyColors(int primaryColor, int toolbarForeground) {
		if (primaryColor != -1) {
			backgroundColor = primaryColor;
			LinearLayout linearLayout = (LinearLayout)findViewById(R.id.music_controls);
			if (linearLayout != null) {
				linearLayout.setBackgroundColor(backgroundColor);
			}
			linearLayout = (LinearLayout)findViewById(R.id.episode_header);
			if (linearLayout != null) {
				linearLayout.setBackgroundColor(backgroundColor);
			}
		}
		applyTextColor(toolbarForeground);
	}

	@Override
	public final String[] getActivityClasses() {
		// The list of activity classes comes from a string-array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return "Podcast Episode";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604926526_67fb628038_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		return activityHelper.isEnabled(this, "none");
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
		// Finishes explicitly before the default back handling.
		this.finish();
		super.onBackPressed();
	}

	@Override
    public boolean onContextItemSelected(MenuItem item) {
        // Ids 11 to 19 are the entries created in onCreateContextMenu: download-and-play,
        // download, cancel, stream, play, pause, stop, rewind and delete.
        switch (item.getItemId()) {
        case 11:
        	if (playlist != null) {
        		AudioItem current = playlist.getItem(trackIndex);
        		if (current == null) {
        			return true;
        		}

                // A fresh request code keeps this PendingIntent from matching an earlier one built
                // from an equal intent, which would otherwise be reused or overwritten.
                int requestCode = RequestCodes.next();
                PendingIntent playIntent = Podcast_1604926526_67fb628038.createPlayPendingIntent(
                    this, playlist, trackIndex, current.title, requestCode);
        		if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUri(), false, true, playIntent);
        		} else {
                    Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    startIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                    startIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                    startService(startIntent);
        		}
        		getString(R.string.Podcast_1604926526_67fb628038_activity_title);
        	}
        	return true;
        case 12:
        	if (audioCacheService != null) {
	            audioCacheService.download(getCurrentUri(), false);
        	} else {
	            Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
	            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
	            startService(startIntent);
        	}
        	return true;
        case 13:
        	if (audioCacheService != null) {
        		// Cancel has no intent fallback and does nothing while the cache service is
        		// unbound.
        		audioCacheService.cancelDownload(getCurrentUri());
        	}
        	return true;
        case 14:
        	// Forces streaming whatever the preference says; case 15 uses the preference.
        	playWithMode(PlayerType.STREAM);
        	String activityName = getString(R.string.Podcast_1604926526_67fb628038_activity_title);
        	return true;
        case 15:
        	playWithMode(playMode);
        	activityName = getString(R.string.Podcast_1604926526_67fb628038_activity_title);
        	return true;
        case 16:
        	if (isPlayingCurrentTrack()) {
        		pausePlayback();
        	}
        	return true;
        case 17:
        	// Stop is sent only when the service holds this playlist.
        	if (isPlaylistActive()) {
	            Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
	    		startService(stopIntent);
        	}
        	return true;
        case 18:
        	if (isPlaylistActive()) {
	        	// Rewinds the service and zeroes the saved position of the playlist's current
	        	// item. The bar is reset only when that item is also the displayed track.
	        	audioService.seekTo(0);
	        	if (audioCacheService != null && playlist != null) {
	        		AudioItem current = playlist.getCurrentItem();
	        		if (current != null) {
	        			audioCacheService.setPosition(current.uri, 0);
	        		}
	        	}
	        	SeekBar seekBar = getSeekBar();
	        	if (seekBar != null && isPlayingCurrentTrack()) {
	        		seekBar.setProgress(0);
	        		setCurrentTime("0:00");
	        	}
        	}
            return true;
        case 19:
        	if (audioCacheService == null) {
	            Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
	            startService(startIntent);
        	} else {
	        	audioCacheService.delete(getCurrentUri());
        	}
        	return true;
        }
        return super.onContextItemSelected(item);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
       	super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604926526_67fb628038_activity_title);
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
        	musicControls.setLayoutResource(R.layout.episode_controls);
	        musicControls.setInflatedId(View.NO_ID);
	        // With an inflated id of NO_ID the inflated root keeps the id from its own layout; a
	        // null result hides the stub.
	        View inflated = musicControls.inflate();
	        if (inflated == null) {
	            musicControls.setVisibility(View.GONE);
	        } 
        }
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Long-pressing play, pause or the buttons area opens the episode context menu.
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

		if (theme == -1) {
            theme = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604926526_67fb628038");
        }
        if (savedInstanceState != null) {
        	// Reads the index saved under "Track"; the track is loaded here only if a playlist is
        	// already set, and onStart loads it otherwise.
        	trackIndex = savedInstanceState.getInt("Track");
        	if (playlist != null && trackIndex != -1) {
        		loadTrack(trackIndex);
        	}
        }
        // Falls back to the intent's TRACK_INDEX and the playlist manager's current playlist when
        // no track index was restored.
        if (playlist != null && trackIndex == -1) {
        	Intent intent = getIntent();
        	if (intent != null) {
        		int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
        		playlist = Podcast_1604926526_67fb628038_PlaylistManager.getCurrentPlaylist();
        		loadTrack(trackIndex);
        	}
        }
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		applyTextColor(-1);
        
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) {
        	return;
        }
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (audioCacheService == null || playlist == null) {
        	return;
        }
        
    	AudioItem item = playlist.getItem(trackIndex);
    	if (item == null || item.isRemote() == false || audioCacheService.isCached(getCurrentUri())) {
	    	// With no audio service isPlayingCurrentTrack is false, so this branch only ever adds
	    	// play.
	    	if (audioService == null) {
        		if (!(isPlayingCurrentTrack() && audioService.isPlaying())) {
    	        	addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
    			}
        	} else {
        		if (!(isPlayingCurrentTrack() && audioService.isPlaying())) {
	        		addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
	        	}
	        	if (isPlayingCurrentTrack() && audioService.isPlaying()) {
	        		addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
	        	}
	        	if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
	        		addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
	        	}
	    	}
    	} else {
	    	if (downloadsEnabled && canDownload(getCurrentUri())) {
	    		addMenuItemIfMissing(menu, 11, R.string.audio_context_menu_download_and_play);
	    		addMenuItemIfMissing(menu, 12, R.string.audio_context_menu_download);
	    	}
	        if (isQueuedOrDownloading(getCurrentUri())) {
	        	addMenuItemIfMissing(menu, 13, R.string.audio_context_menu_cancel_download);
	        }

	        CacheStatus status = audioCacheService.getStatus(getCurrentUri());
	        // Stream is offered only when the item is not already streaming, downloading,
	        // downloaded, playing or paused.
	        boolean canStream = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED
	                && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED;
	        if (canStream) {
	        	addMenuItemIfMissing(menu, 14, R.string.audio_context_menu_stream);
	        }
	        if (isPlayingCurrentTrack() && audioService.isPlaying()) {
	        	addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
	        }
	        if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
	        	addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
	        }
    	}
    	if (seekBar != null && seekBar.getProgress() > 0) {
    		addMenuItemIfMissing(menu, 18, R.string.audio_context_menu_rewind);
    	}
		if (audioCacheService.isCached(getCurrentUri())) {
    		addMenuItemIfMissing(menu, 19, R.string.audio_context_menu_delete);
    	}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoCurrentMenuItem = menu.findItem(R.id.goto_current_track);
        downloadMenuItem = menu.findItem(R.id.download);
        cancelDownloadMenuItem = menu.findItem(R.id.cancel_download);
        deleteMenuItem = menu.findItem(R.id.delete);
        if (shareEnabled) {
	        MenuItem menuItem = menu.findItem(R.id.share);
	        if (menuItem != null) {
	        	menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	            if (menuItem != null) {
				    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        			menuItem.setIcon(R.drawable.ic_share_black_24dp);
	            }
	        }
        } else {
        	menu.removeItem(R.id.share);
        }
        return super.createOptionsMenu(inflater, menu);
    }
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The blink timer is stopped so it does not keep running once the activity is gone.
		if (blinkTimer != null) {
			blinkTimer.stop();
		}
	}
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
    		Playlist currentList = Podcast_1604926526_67fb628038_PlaylistManager.getCurrentPlaylist();
    		if (currentList != null) {
    			playlist = currentList;
    		}
    		int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
    		if (trackIndex != -1) {
    			loadTrack(trackIndex);
    		}
		}
	}


	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent startIntent;
        switch (item.getItemId()) {
        // Same rewind behaviour as context entry 18.
        case R.id.rewind:
        	if (isPlaylistActive()) {
	        	audioService.seekTo(0);
	        	if (audioCacheService != null && playlist != null) {
	        		AudioItem current = playlist.getCurrentItem();
	        		if (current != null) {
	        			audioCacheService.setPosition(current.uri, 0);
	        		}
	        	}
	        	SeekBar seekBar = getSeekBar();
	        	if (seekBar != null && isPlayingCurrentTrack()) {
	        		seekBar.setProgress(0);
	        		setCurrentTime("0:00");
	        	}
        	}
            return true;
        case R.id.share:
			// Builds "title (artist, album, date) uri", leaving out missing parts; an item with
			// only a date gives "title (date) uri". Without a playlist the activity title is
			// shared, and with a playlist but no item at trackIndex the shared title becomes
			// empty.
			String message = "";
			String title = getTitle().toString();
        	if (playlist != null) 
        	{
        		AudioItem item1 = playlist.getItem(trackIndex);
        		if (item1 != null)
        		{
        			String songTitle = item1.title;
        			String artist = item1.artist;
        			String album = item1.album;
        			String recordedAt = item1.date;
        			boolean hasArtist = artist != null && artist.length() > 0;
        			boolean hasAlbum = album != null && album.length() > 0;
        			boolean hasDate = recordedAt != null && recordedAt.length() > 0;
        			if (hasArtist || hasAlbum || hasDate) {
        				songTitle += " (";
        				if (hasArtist) {
	        				songTitle += artist;
	        				if (hasAlbum) {
	            				songTitle += ", " + album;
	        				}
	        				if (hasDate) {
	        					Date date = DateParser.parse(recordedAt);
	        					if (date != null) {
	                				songTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	        					}
	        				}
        				} else if (hasAlbum) {
	        				songTitle += album;
	        				if (hasDate) {
	        					Date date = DateParser.parse(recordedAt);
	        					if (date != null) {
	                				songTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	        					}
	        				}
        				} else if (hasDate) {
        					Date parsedDate = DateParser.parse(recordedAt);
        					if (parsedDate != null) {
        						songTitle += DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        					}
        				}
        				songTitle += ")";
        			}
        			message = songTitle + " ";
        			message += item1.uri;
        		}
        		title = message;
        	}
        	Intent sendIntent = new Intent();
        	sendIntent.setAction(Intent.ACTION_SEND);
        	sendIntent.setType("text/plain");
        	// The text is wrapped in the listening_to string and sent as plain text through the
        	// system share chooser.
        	sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
        	startActivity(sendIntent);
            return true;
        case R.id.download:
        	if (audioCacheService != null) {
        		audioCacheService.download(getCurrentUri(), false);
        	} else {
	            startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
	            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
	            startService(startIntent);
        	}
        	return true;
        case R.id.cancel_download:
        	if (audioCacheService != null) {
        		audioCacheService.cancelDownload(getCurrentUri());
        	}
        	return true;
        case R.id.delete:
        	if (audioCacheService == null) {
	            startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
	            startService(startIntent);
        	} else {
        		audioCacheService.delete(getCurrentUri());
        	}
        	return true;
        case R.id.stop:
        	if (isPlaylistActive()) {
	            Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
	    		startService(stopIntent);
        	}
        	return true;
        case R.id.goto_current_track:
        	if (playlist != null) {
	        	int currentIndex = playlist.getCurrentIndex();
	        	// -1 means the playlist has no current track, which is reported with a toast.
	        	if (currentIndex != -1) {
	        		loadTrack(currentIndex);
	        	} else {
	        		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	        	}
        	} else {
        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        	}
        	return true;
		case R.id.preferences: {
			Intent i = new Intent(this, PodcastPreferences.class);
			startActivity(i);
			return true;
		}
        }
        return super.onOptionsItemSelected(item);
    }
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoCurrentMenuItem != null) {
        	if (playlist != null && audioService != null) {
        		boolean isCorrectPlaylist = playlist.matches(audioService.getPlaylist());
        		int currentIndex = playlist.getCurrentIndex();
	        	gotoCurrentMenuItem.setVisible(isCorrectPlaylist && currentIndex != -1 && currentIndex != trackIndex);
        	} else {
	        	gotoCurrentMenuItem.setVisible(false);
        	}
        }
        if (downloadsEnabled && audioCacheService != null && playlist != null) {
			String uri = getCurrentUri();
	    	AudioItem item = playlist.getItem(trackIndex);
	    	boolean canCache = item != null && item.isRemote() && !audioCacheService.isCached(uri);
	        if (downloadMenuItem != null) {
	        	downloadMenuItem.setVisible(canCache && canDownload(uri));
	        }
	        if (cancelDownloadMenuItem != null) {
	        	cancelDownloadMenuItem.setVisible(canCache && isQueuedOrDownloading(uri));
	        }
	        if (deleteMenuItem != null) {
	        	deleteMenuItem.setVisible(item != null && item.isRemote() && audioCacheService.isCached(getCurrentUri()));
	        }
        } else {
	        if (downloadMenuItem != null) {
	        	downloadMenuItem.setVisible(false);
	        }
	        if (cancelDownloadMenuItem != null) {
	        	cancelDownloadMenuItem.setVisible(false);
	        }
	        if (deleteMenuItem != null) {
	        	deleteMenuItem.setVisible(false);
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
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreate under the same "Track" key.
		outState.putInt("Track", trackIndex);
	}
	@Override
	public void onStart() {
		// Loads the playlist and track first, then reads the play mode, binds both services,
		// registers the receivers once each and refreshes the seek bar. The requested flags stop a
		// second bind while a connection is pending, and a second start with the cache service
		// already bound just reselects the cache files.
		super.onStart();
		
		if (playlist == null) {
    		playlist = Podcast_1604926526_67fb628038_PlaylistManager.getCurrentPlaylist();
    	}
    	if (playlist != null) {
    		int trackIndex = -1;
    		if (this.trackIndex != -1) {
    			trackIndex = this.trackIndex;
        		loadTrack(trackIndex);
    		} else {
	        	Intent intent = getIntent();
	        	if (intent != null) {
	        		trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
	        		if (trackIndex != -1) {
	        			loadTrack(trackIndex);
	                }
	        	}
    		}
    	}
    	playMode = PodcastPreferences.getPlayerType(this);
    	
        // The audio service is only bound here, with player type 2; startAudioService starts it
        // when playback is requested.
        if (!audioServiceBound && !audioServiceRequested) {
        	audioServiceRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound && !cacheServiceRequested) {
        	cacheServiceRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(startIntent);
            // BIND_IMPORTANT gives the cache service the client's importance while bound.
            bindService(startIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheServiceBound && audioCacheService != null) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604926526_67fb628038_cache.dat");
        }
        // Each receiver is created and registered only when its field is null; onStop unregisters
        // it and sets the field back to null.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) {
                broadcastManager.registerReceiver(fileDownloaderReceiver, filter);
            }
        }

        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                broadcastManager.registerReceiver(audioCacheReceiver, filter);
            }
        }
        refreshSeekBarState();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		AudioCacheService.release(this, audioCacheService);
        if (audioServiceBound || audioServiceRequested) {
            unbindService(audioConnection);
            audioServiceBound = false;
            audioServiceRequested = false;
            audioService = null;
        }
        if (cacheServiceBound) {
        	unbindService(cacheConnection);
        	cacheServiceBound = false;
        	cacheServiceRequested = false;
        	audioCacheService = null;
        }
        if (audioServiceReceiver != null) {
        	broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (fileDownloaderReceiver != null) {
            broadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (audioCacheReceiver != null) {
            broadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        statusText = null;
        seekBar = null;
	}
}
