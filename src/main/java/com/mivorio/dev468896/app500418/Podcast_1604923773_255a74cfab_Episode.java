/*
 * Shows one episode of a podcast playlist with play and pause buttons, a seek bar, status text and
 * download, cancel and delete actions. Playback goes through AudioService and cached files,
 * download status and saved positions go through AudioCacheService. Both services are bound in
 * onStart and released in onStop. Three local broadcast receivers keep the screen in step with the
 * player, the file downloader and the cache. The playlist comes from the playlist manager and
 * trackIndex picks the item to show. showTrack fills the views, and the status text, seek bar and
 * menu items are recomputed from cache status and player state whenever a service connects, a
 * broadcast arrives or the user acts.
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

public class Podcast_1604923773_255a74cfab_Episode extends MivorioActivity {
	/**
	 * Shared by every instance of this activity; isAdEnabled asks it with the key "none".
	 */
	private static AdHelper adHelper = new AdHelper();
	/**
	 * Static switch, always true here, that gates the download entries of the context menu and the
	 * download, cancel and delete items in onPrepareOptionsMenu.
	 */
	private static boolean cacheActionsEnabled = true;
	
	private AudioService audioService;
	/**
	 * Set only when onServiceConnected gets a live service back from the WeakBinder. Cleared on
	 * disconnect and in onStop.
	 */
	private boolean audioServiceBound;
	/**
	 * Set as soon as bindService is issued, so onStart does not bind a second time while a
	 * connection is still pending. Only onStop resets it, which also lets onStop unbind a bind
	 * that never connected.
	 */
	private boolean audioBindRequested;
	private AudioServiceReceiver stateReceiver;
	
	private AudioCacheService cacheService;
	/**
	 * Set by the cache connection even when its weak reference comes back empty. onStop only
	 * unbinds when this is true.
	 */
	private boolean cacheServiceBound;
	/**
	 * Stops onStart from binding the cache service again before the first connection arrives.
	 * Reset together with cacheServiceBound in onStop.
	 */
	private boolean cacheBindRequested;
	private AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * Every receiver is registered here, so only broadcasts sent inside this app's process reach
	 * the screen.
	 */
	private LocalBroadcastManager broadcastManager;
	
	private Playlist playlist;
		
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private int backgroundColor;
	private SeekBar seekBar;
	private TextView currentTimeText;
	private FileDownloaderReceiver downloaderReceiver;
	/**
	 * Toggled on each blink tick so the current-time text alternates between visible and
	 * invisible.
	 */
	private boolean blinkVisible;
	private ProgressBar downloadProgress;
	private TextView statusText;
	private TextView totalTimeText;
	/**
	 * Stays -1 until onCreate looks it up by the podcast activity's class name.
	 */
	int podcastId = -1;
	/**
	 * Stays -1 while no track is shown. Only showTrack changes it, and only for an index the
	 * playlist resolves to an item. It is saved under "Track" and restored in onCreate.
	 */
	private int trackIndex = -1;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private boolean shareEnabled = true;
	/**
	 * Replaced in onStart from preferences. startPlayback uses it to decide whether an uncached
	 * remote episode streams or is downloaded first.
	 */
	private PlayerType playbackMode = PlayerType.STREAM;
	private View buttonsView;

	/**
	 * Created with the activity on the main thread, so the delayed status reset after a delete
	 * runs there and can touch views.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Prefers what the cache knows about the file and falls back to the caller's state only when
	 * the cache has nothing (NONE) or is not bound. For example, while a downloaded file plays the
	 * text reads DOWNLOADED, but a file the cache does not track reads PLAYING.
	 */
	private CacheItem.CacheStatus resolveCacheStatus(String fileUrl, CacheItem.CacheStatus fallback) {
		final CacheItem.CacheStatus status;
		
		if (cacheService != null)
			status = cacheService.getStatus(fileUrl);
		else
			status = CacheItem.CacheStatus.NONE;
		
		if (status != CacheItem.CacheStatus.NONE)
			return status;
		
		return fallback;
	}

	/**
	 * startService runs first so the audio service keeps running after this screen unbinds. An
	 * existing binding gets no second onServiceConnected, so the seek bar is refreshed directly in
	 * that case.
	 */
	private void startAndBindAudio(Intent intent)
	{
		startService(intent);
		
		if (!audioServiceBound)
		{
			audioBindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else
			bindSeekBarProgress();
	}
	
	/**
	 * Default tint for icons and texts, replaced by applyTextColor.
	 */
	private int textColor = 0xdfffffff;
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();
	
	/**
	 * onCreateContextMenu may add the same id more than once per build, so an item is added only
	 * if no item with that id exists yet.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleId) {
		if (menu.findItem(id) == null)
			menu.add(0, id, 0, titleId);
	}
	
	/**
	 * STOPPED and READY clear the status line. Every other cache status shows its own label. The
	 * view is looked up lazily because onStop drops the cached reference.
	 */
	private void updateForPlaybackState(CacheItem.CacheStatus cacheStatus) {
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		
		if (statusText != null) {
			if (cacheStatus == CacheItem.CacheStatus.STOPPED || cacheStatus == CacheItem.CacheStatus.READY)
				statusText.setText("");
			else
				statusText.setText(cacheStatus.getLabel(this));
		}
	}
	
	/**
	 * Three ways to play: local files and assets play at once; cached remote episodes play from
	 * the cache; uncached remote episodes either stream or, when the chosen mode is not STREAM,
	 * are queued for download. Live streams take none of these branches.
	 */
	private void startPlayback(PlayerType playerType) {
    	// Does nothing without a playlist or when trackIndex is not a valid index in it.
    	if (playlist != null && playlist.isValidIndex(trackIndex)) {
	        // A bound service gets this playlist and autoplay before the PLAY intent arrives, so
	        // the intent's track index refers to this playlist.
	        if (audioService != null) {
	        	audioService.setPlaylist(playlist);
	        	audioService.playerType = INTERNAL_PLAYER_TYPE;
	        	audioService.setAutoPlay(true);
	        }	
	        
			AudioItem currentItem = playlist.getItem(trackIndex);
			
			if (currentItem != null) {
				// The seek bar holds milliseconds, so SEEK_TO resumes where the user left the bar.
				// The same value is stored in the cache as the file's saved position.
				if (currentItem.isLocalFile() || currentItem.isAsset()) {
					Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", INTERNAL_PLAYER_TYPE);
					
					int pos = getSeekPosition();
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", pos);
					if (cacheService != null)
						cacheService.setPosition(currentItem.uri, pos);
					updateForPlaybackState(CacheItem.CacheStatus.PLAYING);
					startAndBindAudio(playIntent);
				}
				else if (!currentItem.isLiveStream() && currentItem.isRemote()) {
					if (cacheService != null) {
						// A cached copy plays as PLAYING. The label switches to STREAMING only
						// when the service is already streaming this same track.
						if (cacheService.isCached(currentItem.uri)) {
							Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", this.trackIndex);
							playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", INTERNAL_PLAYER_TYPE);
							
							int pos = getSeekPosition();
							playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", pos);
							cacheService.setPosition(currentItem.uri, pos);
							CacheItem.CacheStatus status = CacheItem.CacheStatus.PLAYING;
							
							if (audioService != null) {
								AudioItem audioItem = audioService.getCurrentItem();					
								if (isCurrentTrack(audioItem.uri) && audioService.isStreaming())
									status = CacheItem.CacheStatus.STREAMING;
							}
							
							updateForPlaybackState(status);
							startAndBindAudio(playIntent);
						}
						else {
							// STREAM mode plays straight from the remote uri. The label starts as
							// STREAMING and switches to PLAYING if the service is already playing
							// a local file for this track.
							if (playerType == PlayerType.STREAM) {
								Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", this.trackIndex);
								playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", INTERNAL_PLAYER_TYPE);
								
								int pos = getSeekPosition();
								playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", pos);
								cacheService.setPosition(currentItem.uri, pos);
								
								CacheItem.CacheStatus status = CacheItem.CacheStatus.STREAMING;
								
								if (audioService != null) {
									AudioItem audioItem = audioService.getCurrentItem();					
									if (isCurrentTrack(audioItem.uri) && audioService.isPlayingLocalFile())
										status = CacheItem.CacheStatus.PLAYING;
								}
								
								updateForPlaybackState(status);
								startAndBindAudio(playIntent);
							}
							else {
								if (canDownload(currentItem.uri)) {
									if ((currentItem.uri != null) && (currentItem.uri.length() > 0)) {
										String downloadFileUrl = currentItem.uri;
										
										// Without external storage no download is started and a
										// toast explains why. A refused download request gets its
										// own toast.
										if (StorageUtils.isStorageAvailable()) {
											cacheService.setPosition(currentItem.uri, this.getSeekPosition());
											if (!cacheService.download(downloadFileUrl, true))
												Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
										else
											Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
									}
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
	
	/**
	 * Shows either the play or the pause button, never both. Taps on the surrounding buttons
	 * container go to the matching listener, so a tap anywhere on it toggles playback.
	 */
	private void updatePlayPauseButtons(boolean showPause) {
        // Wire up the play buttons
        if (this.playButton == null)
        	this.playButton = (ImageButton)findViewById(R.id.play);
        
        if (pauseButton == null)
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        
        if (buttonsView == null)
        	buttonsView = findViewById(R.id.buttons);
        
        if (buttonsView != null)
        	buttonsView.setOnClickListener(showPause ? pauseClickListener : playClickListener);
        
        if (this.playButton != null)
        	this.playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        
        if (pauseButton != null)
        	pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
	}

	/**
	 * Each tick flips the current-time text between visible and invisible. The tick rate belongs
	 * to BlinkTimer. It is started on pause and stopped on play, stop and preparing.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeText != null) {
				currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);

				blinkVisible = !blinkVisible; 
			}
		}
	});
	
	/**
	 * False without a cache service, or when the file is already QUEUED, DOWNLOADING, DOWNLOADED
	 * or PLAYING. Any other status, such as STREAMING or CANCELLED, allows a download.
	 */
	private boolean canDownload(String fileUrl) {
		if (cacheService == null)
			return false;
		
		CacheItem.CacheStatus status = cacheService.getStatus(fileUrl);

		return status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING && 
				status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING; 
	}	
	
	/**
	 * Matches DOWNLOADING only, not QUEUED. updateMenuItems uses it for the cancel item, while
	 * onPrepareOptionsMenu uses isQueuedOrDownloading.
	 */
	private boolean isDownloading(String fileUrl) {
		if (cacheService == null)
			return false;
		
		return cacheService.getStatus(fileUrl) == CacheItem.CacheStatus.DOWNLOADING; 
	}
	
	/**
	 * -1 asks for the toolbar theme's text color. If the theme attribute is missing, the current
	 * field value is kept. The resulting color is then applied to both buttons and the five text
	 * views.
	 */
	private void applyTextColor(int textColor)
	{
		if (textColor == -1)
		{
			int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);

			if (toolbarTheme != 0)
			{
				textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
				this.textColor = textColor;
			}
		}
		else
			this.textColor = textColor;
		
		// SRC_IN paints the icon's shape in the text color, so the buttons match the text.
		ImageView imageView = (ImageView)findViewById(R.id.play);
		if (imageView != null)
			imageView.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
		
		imageView = (ImageView)findViewById(R.id.pause);
		if (imageView != null)
			imageView.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
		
		TextView textView = (TextView)findViewById(R.id.time_current);
		if (textView != null)
			textView.setTextColor(this.textColor);
		
		textView = (TextView)findViewById(R.id.status_text);
		if (textView != null)
			textView.setTextColor(this.textColor);
		
		textView = (TextView)findViewById(R.id.time_total);
		if (textView != null)
			textView.setTextColor(this.textColor);
		
		textView = (TextView)findViewById(R.id.track_text);
		if (textView != null)
			textView.setTextColor(this.textColor);

		textView = (TextView)findViewById(R.id.date_text);
		if (textView != null)
			textView.setTextColor(this.textColor);
	}
	
	/**
	 * True for QUEUED or DOWNLOADING. Used to offer cancel in the context menu and the options
	 * menu.
	 */
	private boolean isQueuedOrDownloading(String fileUrl) {
		if (cacheService == null)
			return false;
		
		CacheItem.CacheStatus status = cacheService.getStatus(fileUrl);

		return status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING; 
	}

	/**
	 * An index that yields no item leaves the screen and trackIndex unchanged. Otherwise it fills
	 * title, position label, date and description, then refreshes cache status, seek bar and
	 * menus.
	 */
	private void showTrack(int trackIndex) {
        if (playlist != null) {
        	AudioItem audioItem = playlist.getItem(trackIndex);
        	
        	if (audioItem != null) {
        		this.trackIndex = trackIndex;
        		
        		String title = audioItem.title;
        		String description = audioItem.description;
        		String dateString = "";
        		
        		// A parsable date shows as a relative span at minute resolution with abbreviated
        		// units and months. An unparsable date is shown as given, and an empty date hides
        		// the date view.
        		if ((audioItem.date != null) && (audioItem.date.length() > 0)) {
        			Date pubDate = DateParser.parse(audioItem.date);
        			Date currentDate = new Date();
        			
        			if (pubDate != null)        				
        				dateString = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
        			else
        				dateString = audioItem.date;
        		}
        		
		        TextView titleText = (TextView)findViewById(R.id.title_text);
		        if (titleText != null)
		        	titleText.setText(title);
		        
		        TextView trackText = (TextView)findViewById(R.id.track_text);
		        
		        if (this.trackIndex != -1 && playlist != null) {
			        // x_of_y receives a one-based position: the third item of ten gives 3 and 10.
			        String trackLabel = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
			        
			        if (trackText != null) {
			        	trackText.setText(trackLabel);
			        	trackText.setVisibility(View.VISIBLE);
			        }
		        }
		        else if (trackText != null)
		        	trackText.setVisibility(View.GONE);
		        
		        TextView dateText = (TextView)findViewById(R.id.date_text);
		        if (dateString != null && dateString.length() > 0) {
			        if (dateText != null) {
			        	dateText.setText(dateString);
			        	dateText.setVisibility(View.VISIBLE);
			        }
		        }
		        else if (dateText != null)
		        	dateText.setVisibility(View.GONE);
		        
		        TextView descriptionText = (TextView)findViewById(R.id.description_text);
		        if (descriptionText != null) {
		        	// A null description is replaced by the no_description text. An empty one is
		        	// shown as is.
		        	if (description == null)
		        		description = getString(R.string.no_description);
		        	
		        	descriptionText.setText(description);
		        }
		        
		        TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
		        View artistLine = findViewById(R.id.artist_line);
		        TextView artistText = (TextView)findViewById(R.id.artist_text);
		        
		        String artists = "";
		        
		        if (artists.length() > 0) {
		        	if (artistHeading != null)
		        		artistHeading.setVisibility(View.VISIBLE);
		        	
		        	if (artistLine != null)
		        		artistLine.setVisibility(View.VISIBLE);
		        	
		        	if (artistText != null) {
		        		artistText.setText(artists);
		        		artistText.setVisibility(View.VISIBLE);
		        	}
		        }
		        else {
		        	if (artistHeading != null)
		        		artistHeading.setVisibility(View.GONE);
		        	
		        	if (artistLine != null)
		        		artistLine.setVisibility(View.GONE);
		        	
		        	if (artistText != null)
		        		artistText.setVisibility(View.GONE);
		        }
		        
			    // The progress bar stays visible only while the cache reports DOWNLOADING for this
			    // episode.
			    refreshCacheStatus(audioItem.uri);
			        
	        	if (getCacheStatus(audioItem.uri) != CacheItem.CacheStatus.DOWNLOADING)
	        		hideDownloadProgress();
	        	
	    		// The duration is read in seconds but the seek bar works in milliseconds: 90 gives
	    		// a max of 90000, matching the positions from the service and the cache.
	    		if (audioItem.duration > 0) {
	    			setTotalTime(FormatUtils.formatDuration(audioItem.duration));
	    			if (getSeekBar() != null)
	    				seekBar.setMax(audioItem.duration * 1000);
	    		}
	        	
	        	// Restores the cache's saved position for this episode, or resets the bar to 0:00
	        	// when none is saved.
	        	updateCachedProgress(audioItem.uri);
		        
		        // The menus and play state depend on trackIndex, so they are refreshed only after
		        // it has changed.
		        updateGotoTrackItem();
		        updateMenuItems();
		        updatePlaybackUi();

		        getString(R.string.Podcast_1604923773_255a74cfab_activity_title);
		        new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, podcastId)).append(")");
        	}
        }
	}
	
	/**
	 * getCurrentFileUrl returns "" when nothing is shown, so null or empty urls are rejected to
	 * keep them from matching that empty value.
	 */
	private boolean isCurrentTrack(String fileUrl) {
		return (fileUrl != null) && (fileUrl.length() > 0) && fileUrl.equals(getCurrentFileUrl());
	}
	
	/**
	 * NONE stands in for the status when the cache service is not bound.
	 */
	private CacheItem.CacheStatus getCacheStatus(String fileUrl) {
		if (cacheService != null)
			return cacheService.getStatus(fileUrl);
		
		return CacheItem.CacheStatus.NONE;
	}
	
	private void setStatusMessage(String message)
	{
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		
		if (statusText != null)
			statusText.setText(message);
	}
	
	/**
	 * Without a cache service the status text is left as it is.
	 */
	private void refreshCacheStatus(String fileUrl) {
		if (cacheService != null)
			updateForPlaybackState(cacheService.getStatus(fileUrl));
	}
	
	/**
	 * A saved position above 0 moves the bar and time there. 0 or less resets to 0:00. Without a
	 * cache service nothing changes.
	 */
	private void updateCachedProgress(String fileUrl) {
		if (cacheService != null) {
			int progress = cacheService.getPosition(fileUrl);
			
			if (progress > 0 && getSeekBar() != null) {
				this.seekBar.setProgress(progress);
					
				setCurrentTime(FormatUtils.formatMilliseconds(progress));
			} else {
				resetSeekBar();
			}
		}
	}
	
	private void setTotalTime(String value)
	{
		if (totalTimeText == null)
			totalTimeText = (TextView)findViewById(R.id.time_total);
		
		if (totalTimeText != null)
			totalTimeText.setText(value);
	}

	private void setCurrentTime(String value)
	{
		if (currentTimeText == null)
			currentTimeText = (TextView)findViewById(R.id.time_current);
		
		if (currentTimeText != null)
			currentTimeText.setText(value);
	}
	
	/**
	 * Looked up again after onStop clears the field.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		return seekBar;
	}
	
	/**
	 * Only checks that the service holds this same playlist, not whether anything is playing.
	 */
	private boolean isPlaylistPlaying() {
    	return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
	/**
	 * True when the playlist's own current index is the track shown here.
	 */
	private boolean isTrackSelected() {
		return (playlist != null && playlist.getCurrentIndex() == trackIndex);
	}
	
	/**
	 * True when the service holds this playlist and its index is the shown track, whatever the
	 * player state. Callers check isPlaying or isPaused separately.
	 */
	private boolean isCurrentlyPlaying () {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) &&
				(audioService.currentIndex == trackIndex);
	}
	
	/**
	 * Acts only when the service is on this very track. The cache is marked PAUSED before the
	 * PAUSE intent goes out.
	 */
	private void pausePlayback() {
		if ((audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) &&
				(audioService.currentIndex == trackIndex)) {
			
			if (cacheService != null)
				cacheService.setStatus(getCurrentFileUrl(), CacheItem.CacheStatus.PAUSED);
			
			startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class)); 
		}
	}
	
	/**
	 * Milliseconds, or 0 when the seek bar view is missing.
	 */
	private int getSeekPosition() {
		if (getSeekBar() != null)
			return seekBar.getProgress();
			
		return 0;
	}

	/**
	 * Empty string, never null, when there is no playlist or trackIndex yields no item.
	 */
	private String getCurrentFileUrl() {
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(trackIndex);
			
			if (item != null)
				return item.uri;
		}
		
		return "";
	}
	
	/**
	 * Uses the preferred player type from onStart, unlike the context menu's stream entry, which
	 * always streams.
	 */
	final class PlayClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			startPlayback(playbackMode);
			
			getString(R.string.Podcast_1604923773_255a74cfab_activity_title);
		}
	}
	
	final class PauseClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			pausePlayback();
		}
	}
	
	/**
	 * The view is looked up lazily like the other views.
	 */
	private void hideDownloadProgress()
	{
		if (downloadProgress == null)
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The item shows only when the service is bound, a track is shown, the service holds this
	 * playlist and the playlist's current track is a different one. The menu is invalidated only
	 * when visibility actually changes.
	 */
	private void updateGotoTrackItem()
	{
		if (gotoTrackItem != null) {
			boolean previousVisibility = gotoTrackItem.isVisible();
			boolean newVisibility = audioService != null && trackIndex != -1 && isPlaylistPlaying() && !isTrackSelected();
			
			if (previousVisibility != newVisibility) {
				gotoTrackItem.setVisible(newVisibility);
				supportInvalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Recomputes download, cancel and delete visibility and invalidates the menu at most once, and
	 * only if one of them changed.
	 */
	private void updateMenuItems() {
		boolean shouldInvalidateMenu = false;
		
		if (cacheService != null && playlist != null) {			
			String currentFileUrl = getCurrentFileUrl();
			AudioItem audioItem = playlist.getItem(trackIndex);
			
			// Download and cancel only make sense for remote episodes that are not yet cached.
			boolean showDownloadActions = audioItem != null && audioItem.isRemote() && !cacheService.isCached(currentFileUrl);
			boolean visibility;
			
			if (downloadItem != null) {
				visibility = downloadItem.isVisible();
				boolean newVisibility = showDownloadActions && canDownload(currentFileUrl);
				
				if (visibility != newVisibility) {
					downloadItem.setVisible(newVisibility);
					shouldInvalidateMenu = true;
				}
			}
			
			if (cancelDownloadItem != null) {
				visibility = cancelDownloadItem.isVisible();
				boolean newVisibility = showDownloadActions && isDownloading(currentFileUrl);
				
				if (visibility != newVisibility) {
					cancelDownloadItem.setVisible(newVisibility);
					shouldInvalidateMenu = true;
				}
			}
			
			if (deleteItem != null) {
				visibility = deleteItem.isVisible();
				// Delete is offered for downloadable episodes that already have a cached copy.
				boolean newVisibility = audioItem != null && audioItem.isDownloadable() && cacheService.isCached(getCurrentFileUrl());
				
				if (visibility != newVisibility) {
					deleteItem.setVisible(newVisibility);
					shouldInvalidateMenu = true;
				}
						
			}
		}
		else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				shouldInvalidateMenu = true;
			}
			
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				shouldInvalidateMenu = true;
			}
			
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				shouldInvalidateMenu = true;
			}
		}
		
		if (shouldInvalidateMenu)
			supportInvalidateOptionsMenu();
	}
	
	/**
	 * Mirrors the bound service's state onto buttons, blinking, seek bar and status text. Without
	 * a bound service nothing changes. AudioServiceReceiver applies the same mapping to
	 * STATE_CHANGED broadcasts.
	 */
	private void updatePlaybackUi() {
		if (audioService != null) {
			// The button follows isPlaying even if the service is on another track of this or
			// another playlist.
			updatePlayPauseButtons(audioService.isPlaying());

    		CacheItem.CacheStatus status;
			AudioService.PlaybackState state = audioService.getState();
			String fileUrl = "";
			
			if (state == AudioService.PlaybackState.Playing) {
				bindSeekBarProgress();
				stopBlinking();
				
				fileUrl = getCurrentFileUrl();
				status = resolveCacheStatus(fileUrl, CacheItem.CacheStatus.PLAYING);
				updateForPlaybackState(status);
			}
			else if (state == AudioService.PlaybackState.Paused) {
				startBlinking();
				
				status = CacheItem.CacheStatus.PAUSED;
				updateForPlaybackState(status);
			}
			else if (state == AudioService.PlaybackState.Stopped) {
				resetSeekBar();
				stopBlinking();
				fileUrl = getCurrentFileUrl();
				status = resolveCacheStatus(fileUrl, CacheItem.CacheStatus.STOPPED);
				updateForPlaybackState(status);
			}
			else if (state == AudioService.PlaybackState.Preparing) {
				stopBlinking();
				
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					
					if (audioItem != null && audioItem.isRemote()) {
						if (cacheService == null || !cacheService.isCached(audioItem.uri))
							setStatusMessage(getString(R.string.buffering));
					}
				}
			}
		}
	}
	
	/**
	 * Puts the bar at 0 and the time at 0:00 without touching the saved position in the cache.
	 */
	private void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);

		if (seekBar != null)
			seekBar.setProgress(0);
		
		setCurrentTime("0:00");
	}
	
	/**
	 * Fresh lookup each call, so the listener is attached to the current seek bar view. The bar
	 * takes live values from the player when it is prepared on this track, and the cache's saved
	 * position otherwise. Without a bound service it does nothing.
	 */
	private void bindSeekBarProgress() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null && audioService != null) {
			boolean isPlaylistPlaying = (this.playlist != null && this.playlist.isSamePlaylist(audioService.getPlaylist())); 
			boolean isCurrentTrack = isPlaylistPlaying && (audioService.currentIndex == trackIndex);
			
			// Max and progress both come from the player, so they share its units. A position of 0
			// or less shows 0:00, and so does a duration of 0 or less.
			if (audioService.isPrepared() && isCurrentTrack) {
				seekBar.setMax(audioService.getDuration());
				
				int position = audioService.getPosition();
				String currentPosition;
				String totalTime;
				
				if (position > 0) {
					seekBar.setProgress(position);
					currentPosition = FormatUtils.formatMilliseconds(position);
				}
				else {
					seekBar.setProgress(0);
					currentPosition = "0:00";
				}
				
				setCurrentTime(currentPosition);
				
				int duration = audioService.getDuration();
				if (duration > 0)
					totalTime = FormatUtils.formatMilliseconds(duration);
				else
					totalTime = "0:00";
				
				setTotalTime(totalTime);
				
				// Starts the once-a-second poll only while audio is playing.
				if (audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000);
			}
			else
			{
				// Not on this track: falls back to the cache's saved position for the shown
				// episode, or 0 when there is no cache or item.
				AudioItem audioItem = null; 
				
				if (playlist != null)
					audioItem = playlist.getItem(trackIndex);
				
				if (cacheService != null && audioItem != null) {
					int progress = cacheService.getPosition(audioItem.uri);
					String currentPosition;

					if (progress > 0) {					
						seekBar.setProgress(progress);
						currentPosition = FormatUtils.formatMilliseconds(progress);
					}
					else {
						seekBar.setProgress(0);
						currentPosition = "0:00";
					}				
					
					setCurrentTime(currentPosition);
				}
				else
					seekBar.setProgress(0);
			}
			
			// Replaced on each call. Only user drags act: they seek the player when it is on this
			// track, and always update the time label and saved position, so the next play starts
			// from the dragged spot.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public final void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public final void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser) {
						if (audioService != null) {
							boolean isPlaylistPlaying = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
							boolean isCurrentTrack = isPlaylistPlaying && (audioService.currentIndex == trackIndex);
							
							if (isCurrentTrack)
								audioService.seekTo(progress);
							setCurrentTime(FormatUtils.formatMilliseconds(progress));
							
							if (cacheService != null)
								cacheService.setPosition(getCurrentFileUrl(), progress);
						}
					}
				}
			});	
			
			// The pause button shows only when the service is playing this shown track.
			updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrack);
		}
	}
	
	// Blinks the current time while paused
	private void startBlinking() {
		if (blinkTimer != null)
			blinkTimer.start();
	}
	
	/**
	 * Forces the time text visible again so it is not left hidden at the middle of a blink. Does
	 * nothing before the time view has been looked up.
	 */
	private void stopBlinking() {
		if (blinkTimer != null && currentTimeText != null) {
			blinkTimer.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Polls once a second while playing and moves the bar only when the service is on the shown
	 * track. It stops reposting once playback is paused or stopped. bindSeekBarProgress restarts
	 * it.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
				boolean isPlaylistPlaying = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
				boolean isCurrentTrack = isPlaylistPlaying && (audioService.currentIndex == trackIndex);
				
				if (isCurrentTrack) {
					int position = audioService.getPosition();
					
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}					
	
				if (audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000);
			}
		}
	};

	/**
	 * The binder holds the service only weakly. An empty reference returns without marking the
	 * service bound.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
	    public final void onServiceConnected(ComponentName className, IBinder service) {
	        audioService = (AudioService)((WeakBinder)service).reference.get();
	        
	        if (audioService == null)
	        	return;
	        
	        audioServiceBound = true;
	        
	        bindSeekBarProgress();

		    // Reconciles playlists. An empty service playlist takes ours. The same playlist is
		    // adopted from the service so current indexes stay in step. A different playlist is
		    // replaced only when it is not preparing, playing or paused, so active playback
		    // elsewhere is not interrupted.
		    if (playlist != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
    				audioService.playerType = INTERNAL_PLAYER_TYPE;
				}
				else if (playlist.isSamePlaylist(servicePlaylist)) {
					playlist = servicePlaylist;
				}
				else if (servicePlaylist.state != AudioService.PlaybackState.Preparing && servicePlaylist.state != AudioService.PlaybackState.Playing && servicePlaylist.state != AudioService.PlaybackState.Paused) {
					audioService.setPlaylist(playlist);
    				audioService.playerType = INTERNAL_PLAYER_TYPE;
				}
				
				supportInvalidateOptionsMenu();
				
				// Resumes blinking when the service is paused on the item this screen shows.
				if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused) {
					AudioItem item = playlist.getCurrentItem();
					
					if (item != null && item.isSameAs(audioService.getCurrentItem()))
						startBlinking();
				}
		    }
		    else {
		    	// With no playlist of its own, the screen adopts the service's playlist if the
		    	// internal player owns it and it was started from this activity class, then shows
		    	// its current track.
		    	Playlist servicePlaylist = audioService.getPlaylist();
		    	
		    	if (servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == INTERNAL_PLAYER_TYPE) {
	        		String currentClassName = Podcast_1604923773_255a74cfab_Episode.this.getClass().getName();
	        		
	        		if (currentClassName.equals(servicePlaylist.activityClassName) || currentClassName.contains(servicePlaylist.activityName)) {
	        			playlist = servicePlaylist;						
	        			showTrack(playlist.getCurrentIndex());
	        		}
		    	}
		    }	        	
	    }
	
		// audioBindRequested stays set, so onStart does not rebind before onStop clears it.
		@Override
	    public final void onServiceDisconnected(ComponentName className) {
	    	audioServiceBound = false;
	    	
	    	audioService = null;
	    }
	};
	
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
	    public final void onServiceConnected(ComponentName className, IBinder service) {
	        // cacheServiceBound is set before the reference is checked. With an empty reference
	        // the rest is skipped.
	        cacheService = (AudioCacheService)((WeakBinder)service).reference.get();
	        
	        cacheServiceBound = true;
	        
	        if (cacheService != null) {
	        	// Merges the shared cache file into the one for this podcast, then makes that file
	        	// current. onStart repeats both steps when already bound.
	        	cacheService.mergeAndDelete("audio_cache.dat");
	        	cacheService.setCurrentFile("Podcast_1604923773_255a74cfab_cache.dat");
	        	
	        	if (playlist != null) {
		        	AudioItem audioItem = playlist.getItem(trackIndex);
		        	
		        	if (audioItem != null) {
				        refreshCacheStatus(audioItem.uri);
						
						// Don't update cached progress if
						// audio service is bound and playing this playlist/index
						
						boolean usePlayerProgress = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
						
						if (!usePlayerProgress)
							updateCachedProgress(audioItem.uri);
		        	}
		        	
	        		updateMenuItems();
	        	}
	        }
	    }
	
		@Override
	    public final void onServiceDisconnected(ComponentName className) {
	    	cacheServiceBound = false;
	    	
	    	cacheService = null;
	    }
	};

	/**
	 * Backed by the activity_000_classes string array resource.
	 */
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
		return getString(R.string.Podcast_1604923773_255a74cfab_activity_title);
	}

	@Override
	protected final boolean isHomeActivity() {
		return true;
	}

	/**
	 * Delegates to the shared ad helper with the key "none".
	 */
	@Override
	protected final boolean isAdEnabled() {
    	return adHelper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}
    
    @Override
	public final void loadAds() {
    	super.loadAds();
    	
    	// Fills the contentAdLayout container with a banner. onCreate also loads one so the layout
    	// is ready early.
    	AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * A background of -1 leaves backgrounds untouched. The text color is always passed on, where
     * -1 means the theme color.
     */
    @Override
	protected final void applyColors(int backgroundColor, int textColor)
	{
		if (backgroundColor != -1)
		{
	    	this.backgroundColor = backgroundColor;
	    	
	    	LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
	    	
	    	if (musicControls != null)
	    		musicControls.setBackgroundColor(this.backgroundColor);
	    	
	    	LinearLayout header = (LinearLayout)findViewById(R.id.episode_header);
	    	
	    	if (header != null)
	    		header.setBackgroundColor(this.backgroundColor);
		}
		
		applyTextColor(textColor);
	}
	
    @Override
    public void onBackPressed() {
    	finish();

    	super.onBackPressed();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        broadcastManager = LocalBroadcastManager.getInstance(this);
        
        this.setActivityTitle(R.string.Podcast_1604923773_255a74cfab_activity_title);
        
        // NO_ID as the inflated id keeps the id set in episode_controls, so the later lookups of
        // play, pause and buttons find their views.
        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        
        if (viewStub != null) {
        	viewStub.setLayoutResource(R.layout.episode_controls);
        	viewStub.setInflatedId(View.NO_ID);
        	
        	View stubView = viewStub.inflate();
        	
        	if (stubView == null)
        		viewStub.setVisibility(View.GONE);
        }

        // Wire up the play buttons
        
        if (this.playButton == null)
        	this.playButton = (ImageButton)findViewById(R.id.play);
        
        if (this.playButton != null) {
        	this.playButton.setOnClickListener(playClickListener);
        	// Long-pressing play, pause or the buttons container opens the episode context menu.
        	this.registerForContextMenu(this.playButton);
        }
        
        if (pauseButton == null)
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(pauseClickListener);
        	this.registerForContextMenu(pauseButton);
        }
        
        if (buttonsView == null)
        	buttonsView = findViewById(R.id.buttons);
        
        if (buttonsView != null)
        	this.registerForContextMenu(buttonsView);
        
        // Computed once. Later calls keep the value already found.
        if (podcastId == -1)
        	podcastId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604923773_255a74cfab");
        
        // The restored index stays in trackIndex, and onStart shows it once the playlist is
        // loaded.
        if (savedInstanceState != null) {
        	trackIndex = savedInstanceState.getInt("Track");
        	
        	if (playlist != null && trackIndex != -1) {
        		showTrack(trackIndex);
        	}
        }
        
        if (playlist != null && trackIndex == -1) {
        	Intent intent = getIntent();
        	
        	if (intent != null) {
	        	int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
	        	
	        	playlist = Podcast_1604923773_255a74cfab_PlaylistManager.getCurrentPlaylist();
	        	showTrack(newTrackIndex); 
        	}
        }
        
        // Make sure ad layout is initialized
    	AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // -1 takes the text color from the toolbar theme.
        applyTextColor(-1);
	}
    
    /**
     * Built fresh on each long-press from cache status and player state. Nothing is added without
     * a cache service and playlist.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu == null)
			return;
		
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		
		if (cacheService != null && playlist != null) {
			AudioItem audioItem = playlist.getItem(trackIndex);
			
			// Remote episodes without a cached copy get download, cancel and stream entries.
			// Cached or local ones get plain play, pause and stop.
			if (audioItem != null && audioItem.isRemote() && !cacheService.isCached(getCurrentFileUrl())) {
				if (cacheActionsEnabled && canDownload(getCurrentFileUrl())) {
					addMenuItem(menu, MENU_CTX_AUDIO_EPISODE_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, MENU_CTX_AUDIO_EPISODE_DOWNLOAD, R.string.audio_context_menu_download);
				}
				
				if (isQueuedOrDownloading(getCurrentFileUrl()))
					addMenuItem(menu, MENU_CTX_AUDIO_EPISODE_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
				
				// Don't show stream item once downloaded or playing
				
				String fileUrl = getCurrentFileUrl();
				boolean showStreamItem = false;
				
		        if (cacheService != null) {
		        	CacheItem.CacheStatus status = cacheService.getStatus(fileUrl);
		        	
		        	// Stream is hidden while the file is STREAMING, DOWNLOADING, DOWNLOADED,
		        	// PLAYING or PAUSED.
		        	showStreamItem = status != CacheItem.CacheStatus.STREAMING
		        		&& status != CacheItem.CacheStatus.DOWNLOADING
		        		&& status != CacheItem.CacheStatus.DOWNLOADED
		        		&& status != CacheItem.CacheStatus.PLAYING
		        		&& status != CacheItem.CacheStatus.PAUSED;
		        }

				if (showStreamItem)
					addMenuItem(menu, MENU_CTX_AUDIO_EPISODE_STREAM, R.string.audio_context_menu_stream);

				// Don't show pause/stop unless this track is playing
				
				if (isCurrentlyPlaying() && audioService.isPlaying())
					addMenuItem(menu, MENU_CTX_AUDIO_EPISODE_PAUSE, R.string.audio_context_menu_pause);
				
				// Stop is offered while this track is playing or paused.
				if (isCurrentlyPlaying() && (audioService.isPlaying() || audioService.isPaused()))
					addMenuItem(menu, MENU_CTX_AUDIO_EPISODE_STOP, R.string.audio_context_menu_stop);
			}
			else
			{
				if (audioService == null) {
					if (!isCurrentlyPlaying() || !audioService.isPlaying())
						addMenuItem(menu, MENU_CTX_AUDIO_EPISODE_PLAY, R.string.audio_context_menu_play);
				}
				else {
					if (!isCurrentlyPlaying() || !audioService.isPlaying())
						addMenuItem(menu, MENU_CTX_AUDIO_EPISODE_PLAY, R.string.audio_context_menu_play);
						
					if (isCurrentlyPlaying() && audioService.isPlaying())
						addMenuItem(menu, MENU_CTX_AUDIO_EPISODE_PAUSE, R.string.audio_context_menu_pause);
					
					if (isCurrentlyPlaying() && (audioService.isPlaying() || audioService.isPaused()))
						addMenuItem(menu, MENU_CTX_AUDIO_EPISODE_STOP, R.string.audio_context_menu_stop);
				}
			}

			// Rewind is offered once the bar has moved past 0.
			if (seekBar != null && seekBar.getProgress() > 0)
				addMenuItem(menu, MENU_CTX_AUDIO_EPISODE_REWIND, R.string.audio_context_menu_rewind);
			
			// Delete depends only on a cached copy, whichever branch ran above.
			if (cacheService.isCached(getCurrentFileUrl()))
				addMenuItem(menu, MENU_CTX_AUDIO_EPISODE_DELETE, R.string.audio_context_menu_delete);
		}	
	}
    
    /**
     * Keeps references to the goto, download, cancel and delete items so later code can toggle
     * their visibility without searching the menu. When sharing is on, share is pinned to the
     * action bar with its icon.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		if (shareEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
			menu.removeItem(R.id.share);

		// The base class's createOptionsMenu decides the return value.
		return super.createOptionsMenu(inflater, menu);
    }
    
    @Override
	public void onDestroy()
	{
    	if (blinkTimer != null)
    		blinkTimer.stop();
    	super.onDestroy();
	}
    
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    /**
     * setIntent makes later getIntent calls see this intent. A newer playlist from the manager
     * replaces the current one, and a TRACK_INDEX extra, if present, is shown at once.
     */
    @Override
	public void onNewIntent(Intent intent) {
    	if (intent != null) {
			setIntent(intent);
	    	
			Playlist playlist = Podcast_1604923773_255a74cfab_PlaylistManager.getCurrentPlaylist();
			
	    	if (playlist != null)
	    		this.playlist = playlist;
	    	
	    	int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
	    	
	    	if (trackIndex != -1)
	    		showTrack(trackIndex);
		}
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		
        // Cases that only set intent break to the shared startActivity at the end. The others act
        // directly and still return true.
        switch (item.getItemId()) {
            case R.id.share:
        		// Share text is the title followed, in parentheses, by artist, album and date,
        		// whichever are present. For example, title T with artist A and album B gives "T
        		// (A, B)", and the uri is appended after a space. A date that does not parse adds
        		// nothing.
        		String shareText = "";
        		String title = this.getTitle().toString();

        		if (playlist != null) {
		        	AudioItem audioItem = playlist.getItem(trackIndex);
		        	
		        	if (audioItem != null) {
		        		String itemTitle = audioItem.title;
		        		String artists = audioItem.artist;
		        		String album = audioItem.album;
		        		String date = audioItem.date;
		        		boolean hasArtists = artists != null && artists.length() > 0;
		        		boolean hasAlbum = album != null && album.length() > 0;
		        		boolean hasDate = date != null && date.length() > 0;

		        		if (hasArtists || hasAlbum || hasDate) {
			        		shareText = itemTitle + " (";
			        		
			        		if (hasArtists) {
			        			shareText += artists;
			        			
			        			if (hasAlbum)
			        				shareText += ", " + album;
			        			
			        			if (hasDate) {
			        				Date parsedDate = DateParser.parse(date);
			        				
									if (parsedDate != null)		        				
			        					shareText += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
			        			}
			        		}
			        		else if (hasAlbum) {			        			
			        			shareText += album;
			        			
		        				if (hasDate) {
		        					Date parsedDate = DateParser.parse(date);
				        				
									if (parsedDate != null)		        				
										shareText += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
		        				}
			        		}
			        		else if (hasDate) {
		        				Date parsedDate = DateParser.parse(date);
			        				
								if (parsedDate != null)		        				
		        					shareText += DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
		        			}
			        		
			        		shareText += ")";
		        		}
		        		else
		        			shareText = itemTitle;
		        		
		        		shareText += " ";
		        		shareText += audioItem.uri;
		        	}
	
	        		// Without a playlist the activity title is shared instead. With a playlist but
	        		// no item, an empty string is shared.
	        		title = shareText;
        		}
        		
        		intent = new Intent(Intent.ACTION_SEND);
        		intent.setType("text/plain");
        		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
        		
                break;
                
            // Jumps to the playlist's current track. A toast reports a missing playlist or no
            // current track.
            case R.id.goto_current_track:
            	int newTrackIndex = -1;
            	int errorId = 0;
            	
            	if (playlist != null)
            	{
            		newTrackIndex = playlist.getCurrentIndex();
            	
    	        	if (newTrackIndex != -1)
    	        		showTrack(newTrackIndex);
    	        	else
    	        		errorId = R.string.no_current_track;
            	}
            	else
            		errorId = R.string.error_no_playlist;
            	
            	if (errorId != 0)
            		Toast.makeText(this, errorId, Toast.LENGTH_LONG).show();
                break;
                
            // Uses the bound service directly, or else starts the cache service with a DOWNLOAD
            // intent for the same uri and no autoplay.
            case R.id.download: {
            	if (cacheService != null)
            		cacheService.download(getCurrentFileUrl(), false);
            	else {
                	Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                	downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
                	downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                	startService(downloadIntent);
            	}
            	
            	break;
            }
            case R.id.cancel_download:
            	if (cacheService != null)
            		cacheService.cancelDownload(getCurrentFileUrl());
            	break;
            // Same pattern as download: a direct call when bound, else a DELETE intent.
            case R.id.delete:
            	if (cacheService != null)
            		cacheService.delete(getCurrentFileUrl());
            	else {
                	Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                	deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
                	startService(deleteIntent);
            	}
            	
            	break;
                
            // Stop is sent only when the service holds this playlist.
            case R.id.stop:
				if (isPlaylistPlaying())
					startService(new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, this.getApplicationContext(), AudioService.class)); 
        		break;

            // Seeks the player to 0 and clears the saved position of the playlist's current item.
            // The bar is reset only if that item is the one shown here.
            case R.id.rewind:
				if (isPlaylistPlaying()) {
					audioService.seekTo(0);
					
					if (cacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						
						if (currentItem != null)
							cacheService.setPosition(currentItem.uri, 0);
					}
					
					if (getSeekBar() != null) {
						if (isCurrentlyPlaying()) {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
			        }
				}
				
				break;
                
            // Opens the preferences screen, where the player type read in onStart is chosen.
            case R.id.preferences:
            	intent = new Intent(this, PodcastPreferences.class);
            	break;
            	
            default:
            	return super.onOptionsItemSelected(item);
        }

        if (intent != null)
			startActivity(intent);
        
        return true;
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    }
    
    /**
     * Runs each time the menu is shown and recomputes every conditional item. Goto shows when the
     * service holds this playlist and its current index differs from the shown track. Cancel here
     * also covers QUEUED.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	if (gotoTrackItem != null) {
	    	if (playlist != null && audioService != null) {
	    		boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
	    		int newTrackIndex = playlist.getCurrentIndex();
	    		
	    		gotoTrackItem.setVisible(isSamePlaylist && newTrackIndex != -1 && newTrackIndex != trackIndex);
	    	}
	    	else
	    		gotoTrackItem.setVisible(false);
    	}
    	
		if (cacheActionsEnabled && cacheService != null && playlist != null) {
			String currentFileUrl = getCurrentFileUrl();
			AudioItem audioItem = playlist.getItem(trackIndex);
			
			boolean showDownloadActions = audioItem != null && audioItem.isRemote() && !cacheService.isCached(currentFileUrl);
			
			if (downloadItem != null)
				downloadItem.setVisible(showDownloadActions && canDownload(currentFileUrl));
			
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(showDownloadActions && isQueuedOrDownloading(currentFileUrl));
			
			if (deleteItem != null) {
				boolean visibility = audioItem != null && audioItem.isDownloadable() && cacheService.isCached(getCurrentFileUrl());
				deleteItem.setVisible(visibility);
			}
		}
		else {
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
	public void onResume() {
    	super.onResume();
    }

    /**
     * Stores trackIndex so onCreate can restore the shown episode.
     */
    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        
        // Save UI state changes to the savedInstanceState.
        savedInstanceState.putInt("Track", trackIndex);
    }
    
    /**
     * Loads the playlist and shows the saved or requested track, reads the player type, binds both
     * services, registers the receivers and refreshes the seek bar. Every step is skipped when
     * already done.
     */
    @Override
	public void onStart() {
        super.onStart();

    	if (playlist == null)
    		playlist = Podcast_1604923773_255a74cfab_PlaylistManager.getCurrentPlaylist();
        
        if (playlist != null) {
	        if (trackIndex != -1)
	        	showTrack(trackIndex);
	        else
	        {
	        	Intent intent = getIntent();
	        	
	        	if (intent != null) {
	        		int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
	        		
	        		if (newTrackIndex != -1)
	        			showTrack(newTrackIndex);
	        	}
	        }
        }
        
		playbackMode = PodcastPreferences.getPlayerType(this);
		
		// The audio service is only bound here, and BIND_AUTO_CREATE creates it for that.
		// startService waits until playback actually starts in startAndBindAudio.
		if (!audioServiceBound && !audioBindRequested)
		{
			audioBindRequested = true;
			
	        Intent audioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
	        audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", INTERNAL_PLAYER_TYPE);
	        bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (!cacheServiceBound && !cacheBindRequested)
		{
			cacheBindRequested = true;
			
	        Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
	        startService(cacheIntent);
	        // The cache service is started as well as bound, so it keeps running after onStop
	        // unbinds. BIND_WAIVE_PRIORITY keeps this binding from raising the service's process
	        // priority.
	        bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY);
		}
		else if (cacheServiceBound) {
			if (cacheService != null) {
	        	cacheService.mergeAndDelete("audio_cache.dat");
	        	cacheService.setCurrentFile("Podcast_1604923773_255a74cfab_cache.dat");
			}
		}
		
		// Each receiver is registered only if its field is null. onStop nulls the fields so the
		// next onStart registers them again.
		if (stateReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
	        filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);

	        stateReceiver = new AudioServiceReceiver();
	        
	        if (stateReceiver != null)
	        	broadcastManager.registerReceiver(stateReceiver, filter);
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
		
		// Has no effect until the audio service is bound. onServiceConnected calls it again.
		bindSeekBarProgress();
 	}
    
    @Override
	public void onStop() {
        super.onStop();
        
        AudioCacheService.release(this, cacheService);
        
        // Also unbinds a bind that was requested but never connected.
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
	    	cacheService = null;
        }
        
		if (stateReceiver != null) {
			broadcastManager.unregisterReceiver(stateReceiver);
	        stateReceiver = null;
		}
		
		if (downloaderReceiver != null) {
			broadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
	    
	    if (cacheReceiver != null) {
	    	broadcastManager.unregisterReceiver(cacheReceiver);
	    	cacheReceiver = null;
	    }
	    
	    // Dropped so the next start looks the views up again.
	    statusText = null;
	    seekBar = null;
    }
    
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
 		    String action = intent.getAction();

 		    if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String lastState = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int newPlayerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem lastItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                
                // Acts only on broadcasts from the internal player about the item that is both
                // this playlist's current one and the shown track. Any other state change is
                // treated as another track playing: the bar resets and play is shown.
                if (newPlayerType == INTERNAL_PLAYER_TYPE
                		&& playlist != null
                		&& lastItem != null
                		&& playlist.getCurrentIndex() == trackIndex
                		&& lastItem.isSameAs(playlist.getCurrentItem())) {
                	
	                // Enum.valueOf needs the exact constant name carried in the STATE extra.
	                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(lastState);

	        		updatePlayPauseButtons(state == AudioService.PlaybackState.Playing);
	        		
	        		CacheItem.CacheStatus status;
	        		String fileUrl;
	        		
	        		if (state == AudioService.PlaybackState.Playing) {
			            bindSeekBarProgress();
			    		stopBlinking();
			    		
			    		fileUrl = getCurrentFileUrl();
			    		status = resolveCacheStatus(fileUrl, CacheItem.CacheStatus.PLAYING);
	        		}
	        		else if (state == AudioService.PlaybackState.Paused) {
	        			startBlinking();
	        			
	        			status = CacheItem.CacheStatus.PAUSED;
	        		}
	        		else if (state == AudioService.PlaybackState.Stopped) {
                		resetSeekBar();
			    		stopBlinking();
			    		
			    		fileUrl = getCurrentFileUrl();
			    		status = resolveCacheStatus(fileUrl, CacheItem.CacheStatus.STOPPED);
	        		}
	        		else if (state == AudioService.PlaybackState.Preparing) {
			    		stopBlinking();
				        
				        if (playlist != null) {
				        	AudioItem audioItem = playlist.getItem(trackIndex);
				        	
				        	if (audioItem != null && audioItem.isRemote()) {
				        		if (cacheService == null || !cacheService.isCached(audioItem.uri))
				        			setStatusMessage(getString(R.string.buffering));
				        	}
				        }
				        
				        // Returns early, so the buffering text stays and the goto item is left
				        // alone.
				        return;
	        		}
	        		else
	        			return;
	        		
					updateForPlaybackState(status);
	            	
            		// The goto item is refreshed only on Playing.
            		if (AudioService.PlaybackState.valueOf(lastState) == AudioService.PlaybackState.Playing)
            			updateGotoTrackItem();
                }
                else {
	        		resetSeekBar();
            		updatePlayPauseButtons(false);
		    		stopBlinking();
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // POSITION_CHANGED carries milliseconds for the FILE it names. Positions for other
                // episodes are ignored, so the cache only saves positions for the shown one.
                String fileUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");

                if (isCurrentTrack(fileUrl)) {
                	int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                	
                	if (getSeekBar() != null) {
						seekBar.setProgress(position);
                		setCurrentTime(FormatUtils.formatMilliseconds(position));
                	}
                	
                	if (cacheService != null)
                		cacheService.setPosition(fileUrl, position);
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            	// Now playing text is not shown on this screen
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            	// Follows the service to its new track only when the service holds this playlist.
            	// Otherwise the change belongs to another screen.
            	int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
            	
            	if (trackIndex != Podcast_1604923773_255a74cfab_Episode.this.trackIndex
            			&& isPlaylistPlaying())
            		showTrack(trackIndex); 
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
            	// Errors are shown only while the audio service is bound.
            	if (audioService != null)
            		updateForPlaybackState(CacheItem.CacheStatus.ERROR);
            }
		}
	}
	
	/**
	 * Download events apply only when FROM_URI equals the shown episode's uri.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
 		    String action = intent.getAction();

 		    if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
	             String fileUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	             
	             if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentFileUrl())) {
	            	 long downloadedValue = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
	            	 long totalValue = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
	            	 
	            	 // A total of 0 means the size is unknown. Only the byte count is shown and
	            	 // the bar is left as it is.
	            	 if (totalValue > 0) {
        	    		setStatusMessage(FormatUtils.formatByteRange(context, downloadedValue, totalValue, context.getString(R.string.downloading_x_of_y_bytesize)));
	            	 
	            		 // The bar takes ints, so both byte counts are converted exactly. For
	            		 // 5242880 of 20971520 bytes the bar is a quarter full, and it hides once
	            		 // progress reaches max.
	            		 int progress = FormatUtils.toIntExact(downloadedValue);
	            		 int max = FormatUtils.toIntExact(totalValue);
		            	 
					     if (downloadProgress == null)
					    	 downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		            	 
					     if (downloadProgress != null) {
		            		downloadProgress.setMax(max);
		            		downloadProgress.setProgress(progress);
		            		downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
					     }
	            	 }
	            	 else
        	    		setStatusMessage(FormatUtils.formatByteSize(context, downloadedValue, context.getString(R.string.downloading_x_bytesize)));
	             
	    	         updateMenuItems();
	             }
             }
 		    else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
	             String fileUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	             
	             if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentFileUrl())) {
	            	 updateForPlaybackState(CacheItem.CacheStatus.CANCELLED);
	            	 
        			 hideDownloadProgress();
	            	 updateMenuItems();
	             }
             }
 		    else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
    	    	String fileUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
    	    	
    	    	if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentFileUrl())) {
    	    		String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
    	    		
    	    		if (errorMessage != null && errorMessage.length() > 0)
    	    			setStatusMessage(context.getString(R.string.error_message, errorMessage));
					else
						updateForPlaybackState(CacheItem.CacheStatus.ERROR);
    	    		
    	    		hideDownloadProgress();
    	    		updateMenuItems();
    	    	}
             }
		}
	}
	
	/**
	 * Cache events, except LOADED, apply only when their uri matches the shown episode. Each one
	 * refreshes the menu items.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
 		    String action = intent.getAction();
 		    
 		    if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                
                if (filename != null) {
                	// Handle double loads
                	
                	if (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604923773_255a74cfab_cache.dat"))
                		updateMenuItems();
                }
            }
 		    else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
    	    	String fileUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
    	    	
    	    	if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentFileUrl()))
    	    		updateMenuItems();
            }
 		    else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
    	    	String fileUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
    	    	
    	    	if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentFileUrl())) {
				    hideDownloadProgress();
				    updateMenuItems();
				    updateForPlaybackState(CacheItem.CacheStatus.DOWNLOADED);
				    
				    // With the audio service on this track, its current position is saved with
				    // DOWNLOADED. -1 stands for no service on it, and then only the status is set.
				    if (fileUrl != null && cacheService != null && playlist != null) {
						// isCurrentlyPlaying implies a bound audio service, so its position can be
						// read without a null check.
						int position = isCurrentlyPlaying() ? audioService.getPosition() : -1;
						
						if (position != -1)
							cacheService.setPositionAndStatus(fileUrl, position, CacheItem.CacheStatus.DOWNLOADED);
						else
							cacheService.setStatus(fileUrl, CacheItem.CacheStatus.DOWNLOADED);
				    }
    	    	}
            }
 		    else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
    	    	// A delete shows status_deleted now and puts the real status back after the delay.
    	    	String fileUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
    	    	
    	    	if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentFileUrl()))
    	    	{
    	    		setStatusMessage(context.getString(R.string.status_deleted));
        			
        			// Reset after a delay
    	    		
        	        if (handler != null) {
        	        	// After 3500 + 1000 = 4500 ms the status follows the player if it is
        	        	// playing or paused, otherwise the cache, then the menu is refreshed.
        	        	handler.postDelayed(new Runnable() {
        	    	        @Override
        	        		public final void run() {
        	        			if (audioService != null) { 
        	        				if (audioService.isPlaying())
        	        					updateForPlaybackState(CacheItem.CacheStatus.PLAYING);
        	        				else if (audioService.isPaused())
        	        					updateForPlaybackState(CacheItem.CacheStatus.PAUSED);
        	        				else if (cacheService != null)
        	        					updateForPlaybackState(cacheService.getStatus(getCurrentFileUrl()));
        	        			}
        	        			else if (cacheService != null)
        	        				updateForPlaybackState(cacheService.getStatus(getCurrentFileUrl()));
        	        			
        	        			updateMenuItems();
        	        		}
        	        	}, 3500 + 1000);
        	        }
        			
        			Toast.makeText(Podcast_1604923773_255a74cfab_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
    	    	}
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
    	    	String fileUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
    	    	
    	    	if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentFileUrl()))
    	    	{
	            	updateForPlaybackState(CacheItem.CacheStatus.CANCELLED);
	            	 
        			updateMenuItems();
    	    	}
            }
 		    else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
    	    	String fileUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
    	    	
    	    	if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentFileUrl()))
    	    	{
    	    		String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
    	    		
    	    		if (errorMessage != null && errorMessage.length() > 0)
    	    			setStatusMessage(context.getString(R.string.error_message, errorMessage));
    	    		else
    	    			updateForPlaybackState(CacheItem.CacheStatus.ERROR);
    	    		
        			updateMenuItems();
    	    	}
            }
 		    else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            	// STATUS_CHANGE names its file in FILE rather than FROM_URI.
            	String fileUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
            	
            	if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentFileUrl()))
            	{
                	String statusText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");

                	if (statusText != null) {
                		// STATUS must be the exact name of a CacheStatus constant for valueOf.
                		CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(statusText);
                		
                		updateForPlaybackState(status);
                		updateMenuItems();
                	}
            	}
            }
		}
	}

	/**
	 * Context menu ids 11 to 19, one per episode action, matched in onContextItemSelected.
	 */
	private static final int MENU_CTX_AUDIO_EPISODE_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_CTX_AUDIO_EPISODE_DOWNLOAD = 12;
	private static final int MENU_CTX_AUDIO_EPISODE_CANCEL_DOWNLOAD = 13;
	private static final int MENU_CTX_AUDIO_EPISODE_STREAM = 14;
	private static final int MENU_CTX_AUDIO_EPISODE_PLAY = 15;
	private static final int MENU_CTX_AUDIO_EPISODE_PAUSE = 16;
	private static final int MENU_CTX_AUDIO_EPISODE_STOP = 17;
	private static final int MENU_CTX_AUDIO_EPISODE_REWIND = 18;
	private static final int MENU_CTX_AUDIO_EPISODE_DELETE = 19;
	
	// Player type passed to the audio service
	private static final int INTERNAL_PLAYER_TYPE = 2;

	/**
	 * Cases that break end at the shared return true at the bottom. The rest return directly.
	 * Unknown ids go to the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent;
		
		switch (item.getItemId()) {
			case MENU_CTX_AUDIO_EPISODE_PLAY:
			{
				startPlayback(playbackMode);
		    
				break;
			}
			// Pause is ignored unless the service is on this track.
			case MENU_CTX_AUDIO_EPISODE_PAUSE:
				if (isCurrentlyPlaying()) {
					pausePlayback();
				}
				
				return true;
			case MENU_CTX_AUDIO_EPISODE_STOP:
	        	if (isPlaylistPlaying())
	        		startService(new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, this.getApplicationContext(), AudioService.class));

		    	return true;
	        // Same effect as the rewind option in the options menu.
	        case MENU_CTX_AUDIO_EPISODE_REWIND:
	        	if (isPlaylistPlaying()) {
					audioService.seekTo(0);
					
					if (cacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						
						if (currentItem != null)
							cacheService.setPosition(currentItem.uri, 0);
					}
					
					if (getSeekBar() != null) {
						if (isCurrentlyPlaying()) {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
			        }
	        	}
	        	
		    	return true;
			// Builds a pending intent that plays this track, with a fresh request code, and hands
			// it to the cache as the autoplay action. Without a bound service it goes in the
			// DOWNLOAD intent's AUTOPLAY_INTENT extra. With no playlist or item nothing happens.
			case MENU_CTX_AUDIO_EPISODE_DOWNLOAD_AND_PLAY: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					
					if (audioItem != null) {
				        PendingIntent resultPending = Podcast_1604923773_255a74cfab.buildPlayPendingIntent(this, playlist, trackIndex, audioItem.title, RequestCodes.next()); 
						
				        if (cacheService != null) {
				        	cacheService.download(getCurrentFileUrl(), false, true, resultPending);
				        }
				        else {
					    	Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					    	downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
					    	downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
					    	downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", resultPending);
					    	startService(downloadIntent);
				        }
				        
			        	break;
					}
				}

			    return true;
			}
			case MENU_CTX_AUDIO_EPISODE_DOWNLOAD: {
				if (cacheService != null)
					cacheService.download(getCurrentFileUrl(), false);
				else {
			    	Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			    	downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
			    	downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
			    	startService(downloadIntent);
				}
				
				return true;
			}
			case MENU_CTX_AUDIO_EPISODE_CANCEL_DOWNLOAD:
				if (cacheService != null)
					cacheService.cancelDownload(getCurrentFileUrl());

				return true;
			case MENU_CTX_AUDIO_EPISODE_DELETE:
				if (cacheService != null)
					cacheService.delete(getCurrentFileUrl());
				else {
			    	intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
			    	intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
			    	startService(intent);
				}
				
				return true;
			// Always streams, ignoring the preferred player type.
			case MENU_CTX_AUDIO_EPISODE_STREAM:
				startPlayback(PlayerType.STREAM);
				
				break;
			default:
				return super.onContextItemSelected(item);
		}
		
		getString(R.string.Podcast_1604923773_255a74cfab_activity_title);
		return true;
	}
}
