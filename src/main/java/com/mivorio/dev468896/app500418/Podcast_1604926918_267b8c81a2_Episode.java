/*
 * Shows one podcast episode from a shared playlist and lets the user play, pause, stream, download
 * or delete it through two bound services, AudioService for playback and AudioCacheService for
 * downloads and stored positions. onStart loads the playlist and shows the episode, binds both
 * services and registers three local broadcast receivers; onStop releases and unbinds them and
 * drops the cached views. The fields playlist and trackIndex, plus the two service references set
 * by the ServiceConnection callbacks, are shared by every handler. Service broadcasts, menu
 * choices and seek bar drags all pass through showCacheStatus, updateSeekBar and updateMenuItems
 * to keep the screen in step.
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

import com.mivorio.dev468896.app500418.MivorioActivity.AdHelper;
import com.mivorio.dev468896.app500418.AudioService.PlaybackState;
import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;

import java.util.Date;

public class Podcast_1604926918_267b8c81a2_Episode extends MivorioActivity {

	/**
	 * Shared by every instance of the screen; isAdEnabled asks it with the key "none" whether
	 * banner ads should appear.
	 */
	private static AdHelper accessChecker = new AdHelper();
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View controlsView;
	
	/**
	 * -1 until onCreate resolves the activity's position in the class list; showEpisode passes it
	 * to ActivityUtils.getActivityTitle.
	 */
	int notificationId = -1;
	/**
	 * The episode list being shown. When the audio service already holds the same playlist,
	 * audioConnection replaces this reference with the service's object, so both read the same
	 * current index.
	 */
	private Playlist playlist;
	/**
	 * Index of the shown episode, or -1 when none is shown. showEpisode sets it only after getItem
	 * returns an item, and it is saved and restored under the key "Track".
	 */
	private int trackIndex = -1;
	private boolean showShareAction = true;
	/**
	 * Defaults to streaming; onStart overwrites it from PodcastPreferences, and the play button
	 * and context item 15 pass it to startPlayback.
	 */
	private PlayerType playerMode = PlayerType.STREAM;
	/**
	 * Created with the activity, so delayed runnables such as the post-delete status restore run
	 * on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * ARGB colour for icons and time texts; applyTextColor replaces it with the toolbar theme's
	 * text colour or an override.
	 */
	private int textColor = 0xDFFFFFFF;
	private int headerColor;
	
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver downloadReceiver;
	/**
	 * Bound flags turn true in onServiceConnected; binding flags mark a bind request already sent,
	 * so onStart never issues a second bindService while one is pending. onStop clears both.
	 */
	private boolean audioServiceBound;
	private boolean audioServiceBinding;
	private AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver cacheReceiver;
	private boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	
	private PlayClickListener playListener = new PlayClickListener();
	private PauseClickListener pauseListener = new PauseClickListener();

	private ProgressBar downloadProgress;
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	/**
	 * Flipped on every blink tick so the current time text alternates between shown and hidden.
	 */
	private boolean blinkVisible;
	
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Gates every download option in both menus; nothing in this class assigns it, so it stays
	 * true.
	 */
	private static boolean downloadsEnabled = true;
	
	/**
	 * Passed to AudioCacheService on each connect or restart: the first name to mergeAndDelete,
	 * the second to setCurrentFile. A LOADED broadcast naming either one refreshes the menus.
	 */
	private static final String TRACKS_FILENAME = "audio_cache.dat";
	private static final String CACHED_FILES_FILENAME = "Podcast_1604926918_267b8c81a2_cache.dat";
	
	/**
	 * Action names matched against the broadcasts the two services send; onStart builds the
	 * receivers' IntentFilters from them, so a name that differs from the sender's is never
	 * delivered.
	 */
	private static final class BroadcastIntents {
		/**
		 * Audio service broadcast intent names
		 */
		private static final String AUDIO_SERVICE_BROADCAST_STATE_CHANGED = "com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED";
		private static final String AUDIO_SERVICE_BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED";
		private static final String AUDIO_SERVICE_BROADCAST_POSITION_CHANGED = "com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED";
		private static final String AUDIO_SERVICE_BROADCAST_TRACK_CHANGED = "com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED";
		private static final String AUDIO_SERVICE_BROADCAST_ERROR = "com.mivorio.dev468896.app500418.broadcast.ERROR";
	
		/**
		 * Download complete broadcast intent name
		 */
		private static final String DOWNLOAD_COMPLETE = "com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED";
		private static final String DOWNLOAD_CANCELLED = "com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED";
		private static final String DOWNLOAD_PROGRESS = "com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS";
		private static final String DOWNLOAD_ERROR = "com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR";
		
		private static final String AUDIOCACHE_LOADED = "com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED";
		private static final String AUDIOCACHE_DOWNLOADING = "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING";
		private static final String AUDIOCACHE_DOWNLOADED = "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED";
		private static final String AUDIOCACHE_ALREADY_IN_CACHE = "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE";
		private static final String AUDIOCACHE_DELETED = "com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED";
		private static final String AUDIOCACHE_CANCELLED = "com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED";
		private static final String AUDIOCACHE_STATUS_CHANGE = "com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE";
		private static final String AUDIOCACHE_ERROR = "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR";
		
		/**
		 * An extra key rather than an action: the LOADED branch reads the loaded file's name from
		 * it.
		 */
		private static final String AUDIOCACHE_FILENAME = "com.mivorio.dev468896.app500418.extra.FILENAME";
	}
	
	/**
	 * Service action names
	 */
	private static final class ServiceActions {
		/**
		 * Actions carried by the explicit intents this screen sends to AudioService and
		 * AudioCacheService through startService or bindService.
		 */
		private static final String AUDIO_SERVICE_ACTION_START = "com.mivorio.dev468896.app500418.audio.action.START";
		private static final String AUDIO_SERVICE_ACTION_PLAY = "com.mivorio.dev468896.app500418.audio.action.PLAY";
		private static final String AUDIO_SERVICE_ACTION_PAUSE = "com.mivorio.dev468896.app500418.audio.action.PAUSE";
		private static final String AUDIO_SERVICE_ACTION_STOP = "com.mivorio.dev468896.app500418.audio.action.STOP";
		
		private static final String AUDIOCACHE_SERVICE_ACTION_START = "com.mivorio.dev468896.app500418.AudioCache.action.START";
		private static final String AUDIOCACHE_SERVICE_ACTION_DOWNLOAD = "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD";
		private static final String AUDIOCACHE_SERVICE_ACTION_DELETE = "com.mivorio.dev468896.app500418.AudioCache.action.DELETE";
	}
	
	/**
	 * Intent extra names
	 */
	private static final class Extras {
		/**
		 * Unprefixed key read from the launching intent, while TRACK_INDEX is the prefixed key
		 * used in intents to the audio service and in its TRACK_CHANGED broadcasts.
		 */
		private static final String CALLER_TRACK_INDEX = "TRACK_INDEX";
		private static final String TRACK_INDEX = "com.mivorio.dev468896.app500418.extra.TRACK_INDEX";
		private static final String PLAYER_TYPE = "com.mivorio.dev468896.app500418.extra.PLAYER_TYPE";
		private static final String SEEK_TO = "com.mivorio.dev468896.app500418.extra.SEEK_TO";
		private static final String PLAYBACK_STATE_NAME = "com.mivorio.dev468896.app500418.extra.STATE";
		private static final String CURRENT_ITEM = "com.mivorio.dev468896.app500418.extra.CURRENT_ITEM";
		private static final String FILE = "com.mivorio.dev468896.app500418.extra.FILE";
		private static final String SEEK_POSITION = "com.mivorio.dev468896.app500418.extra.SEEK_POSITION";
		private static final String FROM_URI = "com.mivorio.dev468896.app500418.extra.FROM_URI";
		private static final String AUTOPLAY = "com.mivorio.dev468896.app500418.extra.AUTOPLAY";
		private static final String AUTOPLAY_INTENT = "com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT";
		private static final String ERROR_MESSAGE = "com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE";
		private static final String CACHE_STATUS_NAME = "com.mivorio.dev468896.app500418.extra.STATUS";
		private static final String PROGRESS_BYTES = "com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES";
		private static final String TOTAL_BYTES = "com.mivorio.dev468896.app500418.extra.TOTAL_BYTES";
	}
	
	/**
	 * Handles broadcast intents received from AudioService instance
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		/**
		 * Dispatches on the action; each branch ignores broadcasts about another playlist, track
		 * or file so that only the shown episode's controls change.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (BroadcastIntents.AUDIO_SERVICE_BROADCAST_STATE_CHANGED.equals(action)) {
				String stateName = intent.getStringExtra(Extras.PLAYBACK_STATE_NAME);
				int playerMode = intent.getIntExtra(Extras.PLAYER_TYPE, 0);
				AudioItem item = intent.getParcelableExtra(Extras.CURRENT_ITEM);
				// Fully handled only when the broadcast carries player type 2 and an item, and the
				// playlist's current index is the shown track holding that same item; every other
				// case falls to the idle reset below.
				if (playerMode == 2 && playlist != null && item != null) {
					if (playlist.getCurrentIndex() == trackIndex && item.isSameAs(playlist.getCurrentItem())) {
						// The broadcast must carry a valid PlaybackState name: a missing name
						// makes valueOf throw NullPointerException and an unknown one
						// IllegalArgumentException.
						PlaybackState state = PlaybackState.valueOf(stateName);
						updatePlayPauseButtons(state == PlaybackState.Playing);
						if(state == PlaybackState.Playing) {
							updateSeekBar();
							startBlink();
							// resolveCacheStatus keeps a stored cache state such as DOWNLOADED;
							// PLAYING is shown only when the cache reports NONE or is not bound.
							showCacheStatus(resolveCacheStatus(getCurrentItemId(), CacheStatus.PLAYING));
							updateGotoCurrentItem();
						} else if(state == PlaybackState.Paused) {
							stopBlink();
							showCacheStatus(CacheStatus.PAUSED);
						} else if(state == PlaybackState.Stopped) {
							resetSeekBar();
							startBlink();
							showCacheStatus(resolveCacheStatus(getCurrentItemId(), CacheStatus.STOPPED));
						} else if(state == PlaybackState.Preparing) {
							startBlink();
							if (playlist != null) {
								AudioItem currentItem = playlist.getItem(trackIndex);
								if (currentItem != null && currentItem.isRemote()) {
									// The buffering hint appears only for remote items the cache
									// does not hold, since a cached file plays from local storage.
									if (audioCacheService == null || !audioCacheService.isCached(currentItem.uri)) {
										showStatusText(getString(R.string.buffering));
									}
								}
							} 
						}
						// Returning here skips the idle reset below, which would otherwise show
						// the play button while this track plays.
						return;
					}
				}
				
				// Reached for broadcasts about another player type, playlist or track: the shown
				// episode is idle, so the seek bar goes to zero, the play button returns and the
				// time blinks.
				resetSeekBar();
				updatePlayPauseButtons(false);
				startBlink();
				
			} else if (BroadcastIntents.AUDIO_SERVICE_BROADCAST_POSITION_CHANGED.equals(action)) {
				// Position updates are keyed by the file URI; isCurrentItem drops updates for
				// other episodes and an empty name.
				String fileName = intent.getStringExtra(Extras.FILE);
				if (isCurrentItem(fileName)) {
					int seekProgress = intent.getIntExtra(Extras.SEEK_POSITION, 0);
					
					if (getSeekBar() != null) {
						seekBar.setProgress(seekProgress);
						setCurrentTime(FormatUtils.formatMilliseconds(seekProgress));
					}
					
					// Storing every reported position in the cache service lets the seek bar show
					// where playback stopped the next time this episode is opened.
					if (audioCacheService != null) {
						audioCacheService.setPosition(fileName, seekProgress);
					}
				}
				
			} else if (BroadcastIntents.AUDIO_SERVICE_BROADCAST_TRACK_CHANGED.equals(action)) {
				
				// The screen follows the service to its new track unless that track is already
				// shown or the service plays another playlist.
				int index = intent.getIntExtra(Extras.TRACK_INDEX, -1);
				if (index != trackIndex && isPlaylistActive()) {
					showEpisode(index);
				}
				
			} else if (BroadcastIntents.AUDIO_SERVICE_BROADCAST_ERROR.equals(action)) {
				
				// The error label is shown only while the audio service is bound, and for any
				// track.
				if (audioService != null) {
					showCacheStatus(CacheStatus.ERROR);
				}
			}
		}
	}

    /**
     * Tracks cache-service events for the shown episode; the branches match the shown URI against
     * FROM_URI, FILE or the loaded file name depending on the action.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
		
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		
    		if(BroadcastIntents.AUDIOCACHE_LOADED.equals(action)) {
    			String fileName = intent.getStringExtra(BroadcastIntents.AUDIOCACHE_FILENAME);
    			if (fileName != null && (fileName.equals(TRACKS_FILENAME) 
    					|| fileName.equals(CACHED_FILES_FILENAME))) {
    				updateMenuItems();
    			}
    			
    		} else if(BroadcastIntents.AUDIOCACHE_DOWNLOADING.equals(action)) {
    			String fileName = intent.getStringExtra(Extras.FROM_URI);
    			// getCurrentItemId returns an empty string when nothing is shown, so the length
    			// check keeps an empty extra from matching that state.
    			if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentItemId())) {
    				updateMenuItems();
    			}
    			
    		} else if(BroadcastIntents.AUDIOCACHE_DOWNLOADED.equals(action) ||
    				BroadcastIntents.AUDIOCACHE_ALREADY_IN_CACHE.equals(action)) {
    			String fileName = intent.getStringExtra(Extras.FROM_URI);
    			// DOWNLOADED and ALREADY_IN_CACHE take the same path: the progress bar goes away,
    			// the menus switch from download to delete, and the stored status becomes
    			// DOWNLOADED.
    			if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentItemId())) {
    				hideDownloadProgress();
    				updateMenuItems();
    				showCacheStatus(CacheStatus.DOWNLOADED);
    				
    				if (audioCacheService != null && playlist != null) {
    					// -1 means no audio service on this track. In that case the status is
    					// stored without a position.
    					int seekProgress = -1;
    					// A position is read only when the audio service sits on this very track;
    					// any other track's position would be written against the wrong file.
    					if (isPlayingThisTrack()) {
    						seekProgress = audioService.getPosition();
    					}
    					if (seekProgress != -1) {
    						audioCacheService.setPositionAndStatus(fileName, seekProgress, CacheStatus.DOWNLOADED);
    					} else {
    						audioCacheService.setStatus(fileName, CacheStatus.DOWNLOADED);
    					}
    				}
    			}
    			
    		} else if(BroadcastIntents.AUDIOCACHE_DELETED.equals(action)) {
    			String fileName = intent.getStringExtra(Extras.FROM_URI);
    			if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentItemId())) {
    				// The deleted message stays up for 4500 ms; the runnable then restores the
    				// real status, preferring playback state over cache state.
    				showStatusText(context.getString(R.string.status_deleted));
    				if (handler != null) {
    					Runnable runnable = new Runnable() {
							@Override
							public void run() {
								// Order of precedence: playing, then paused, then whatever the
								// cache reports; with no audio service only the cache status is
								// used.
								if (audioService != null) {
    		    					if (audioService.isPlaying()) {
    		    						showCacheStatus(CacheStatus.PLAYING);
    		    					} else if (audioService.isPaused()) {
    		    						showCacheStatus(CacheStatus.PAUSED);
    		    					} else if (audioCacheService != null) {
    		    						showCacheStatus(audioCacheService.getStatus(getCurrentItemId()));
    		    					}
    		    				} else if (audioCacheService != null) {
    		    					showCacheStatus(audioCacheService.getStatus(getCurrentItemId()));
    		    				}
    		    				updateMenuItems();
							}
    					};
    					handler.postDelayed(runnable, 4500);
    				}
    				// The toast is shown at once, independent of the delayed status restore.
    				Toast.makeText(Podcast_1604926918_267b8c81a2_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
    			}
    			
    		} else if(BroadcastIntents.AUDIOCACHE_CANCELLED.equals(action)) {
    			String fileName = intent.getStringExtra(Extras.FROM_URI);
    			if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentItemId())) {
    				showCacheStatus(CacheStatus.CANCELLED);
    				updateMenuItems();
    			}
    			
    		} else if(BroadcastIntents.AUDIOCACHE_ERROR.equals(action)) {
    			String fileName = intent.getStringExtra(Extras.FROM_URI);
    			if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentItemId())) {
    				String errorMessage = intent.getStringExtra(Extras.ERROR_MESSAGE);
    				if (errorMessage != null && errorMessage.length() > 0) {
    					// A non-empty error text is put into R.string.error_message; an empty or
    					// missing one falls back to the generic ERROR label.
    					showStatusText(context.getString(R.string.error_message, errorMessage));
    				} else {
    					showCacheStatus(CacheStatus.ERROR);
    				}
    				updateMenuItems();
    			}
    			
    		} else if(BroadcastIntents.AUDIOCACHE_STATUS_CHANGE.equals(action)) {
    			// Unlike the other branches, status changes name the file in the FILE extra, not
    			// FROM_URI.
    			String fileName = intent.getStringExtra(Extras.FILE);
    			if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentItemId())) {
    				String statusName = intent.getStringExtra(Extras.CACHE_STATUS_NAME);
    				if (statusName != null) {
    					// valueOf throws IllegalArgumentException for a name not in CacheStatus;
    					// null is filtered above.
    					CacheStatus status = CacheStatus.valueOf(statusName);
    					showCacheStatus(status);
    					updateMenuItems();
    				}
    			}
    		}
    	}
    }
	
    /**
	 * Handles broadcast intents received from FileDownloader instance
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (BroadcastIntents.DOWNLOAD_PROGRESS.equals(action)) {
				String fileName = intent.getStringExtra(Extras.FROM_URI);
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentItemId())) {
					long progress = intent.getLongExtra(Extras.PROGRESS_BYTES, 0);
					long total = intent.getLongExtra(Extras.TOTAL_BYTES, 0);
					// With a known total the text reads as a byte range and the progress bar is
					// filled; with total 0 only the downloaded byte count is shown and the bar is
					// left as it was.
					if (total > 0) {
						showStatusText(FormatUtils.formatByteRange(context, progress, total, 
								context.getString(R.string.downloading_x_of_y_bytesize)));
						// ProgressBar takes int values, so both byte counts are converted through
						// FormatUtils.toIntExact before use.
						int currentProgress = FormatUtils.toIntExact(progress);
						int totalProgress = FormatUtils.toIntExact(total);
						
						if (downloadProgress == null) {
							downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
						}
						if (downloadProgress != null) {
							downloadProgress.setMax(totalProgress);
							downloadProgress.setProgress(currentProgress);
							// The bar hides itself once the count reaches the total: 250 of 500
							// bytes stays VISIBLE, 500 of 500 becomes GONE.
							downloadProgress.setVisibility((currentProgress < totalProgress) ? View.VISIBLE : View.GONE);
						}
					} else {
						showStatusText(FormatUtils.formatByteSize(context, progress, context.getString(R.string.downloading_x_bytesize)));
					}
					updateMenuItems();
				}
				
			} else if (BroadcastIntents.DOWNLOAD_CANCELLED.equals(action)) {
				String fileName = intent.getStringExtra(Extras.FROM_URI);
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentItemId())) {
					showCacheStatus(CacheStatus.CANCELLED);
					hideDownloadProgress();
					updateMenuItems();
				}
				
			} else if (BroadcastIntents.DOWNLOAD_ERROR.equals(action)) {
				String fileName = intent.getStringExtra(Extras.FROM_URI);
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentItemId())) {
					String errorMessage = intent.getStringExtra(Extras.ERROR_MESSAGE);
					if (errorMessage != null && errorMessage.length() > 0) {
						showStatusText(context.getString(R.string.error_message, errorMessage));
					} else {
						showCacheStatus(CacheStatus.ERROR);
					}
					hideDownloadProgress();
					updateMenuItems();
				}
			}
		}
	};

	/**
	 * Starts the shown episode with the preferred playerMode.
	 */
	final class PlayClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			startPlayback(playerMode);
			getString(R.string.Podcast_1604926918_267b8c81a2_activity_title);
		}
	}

	/**
	 * Pauses only if the audio service is on the shown track; see pausePlayback.
	 */
	final class PauseClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			pausePlayback();
		}
	}
	
	/**
	 * The binder is a WeakBinder whose reference may already be cleared; in that case the callback
	 * returns without marking the service bound.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			WeakBinder wb = (WeakBinder) binder;
			audioService = (AudioService) wb.reference.get();
			if (audioService == null) {
				return;
			}

			audioServiceBound = true;
			
			// Called before the playlist reconciliation below, so the seek bar first reflects the
			// service's current state.
			updateSeekBar();

			if (playlist != null) {
				Playlist audioServicePlaylist = audioService.getPlaylist();
				// An empty service receives this playlist. A different playlist is swapped in only
				// when the service is not preparing, playing or paused. A matching playlist makes
				// this screen adopt the service's object so both share one current index.
				if ((audioServicePlaylist == null) || (audioServicePlaylist.size() == 0)) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				} else if (!playlist.isSamePlaylist(audioServicePlaylist)) {
					if ((audioServicePlaylist.state != PlaybackState.Preparing) 
							&& (audioServicePlaylist.state != PlaybackState.Playing)
							&& (audioServicePlaylist.state != PlaybackState.Paused)) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
				} else {
					playlist = audioServicePlaylist;
				}

				// Rebuilds the options menu so the go-to-current item is evaluated with the
				// service now present.
				supportInvalidateOptionsMenu();
				
				// When the service is paused on the shown track, the blink stops so the paused
				// time stays steady.
				if (audioService != null && playlist.getCurrentIndex() == trackIndex) {
					if (audioService.state == PlaybackState.Paused) {
						AudioItem item = playlist.getCurrentItem();
						if (item != null && item.isSameAs(audioService.getCurrentItem())) {
							stopBlink();
						}
					}
				}
			} else {
				// see if the audio service is playing or paused
				Playlist audioServicePlaylist = audioService.getPlaylist();
				if (audioServicePlaylist != null) {
					if (audioServicePlaylist.size() > 0) {
						// With no local playlist, the service's playlist is adopted only for
						// player type 2 and when it names this activity, either by full class name
						// or by a name contained in it; the screen then jumps to the service's
						// current track.
						if (audioService.getPlayerType() == 2) {
							String className = Podcast_1604926918_267b8c81a2_Episode.this.getClass().getName();
							if (className.equals(audioServicePlaylist.activityClassName) || className.contains(audioServicePlaylist.activityName)) {
								playlist = audioServicePlaylist;
								showEpisode(playlist.getCurrentIndex());
							}
						}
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
	
	/**
	 * Contains connection to the AudioCacheService instance
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
    	@Override
    	public final void onServiceConnected(ComponentName name, IBinder binder) {
    		WeakBinder wb = (WeakBinder) binder;
    		// The bound flag is set even when the weak reference is cleared; every use below
    		// checks audioCacheService for null.
    		audioCacheService = (AudioCacheService) wb.reference.get();
    		cacheServiceBound = true;
    		if (audioCacheService != null) {
    			// load the cache files each time the service is bound
    			audioCacheService.mergeAndDelete(TRACKS_FILENAME);
    			audioCacheService.setCurrentFile(CACHED_FILES_FILENAME);
    			if (playlist != null) {
    				// Once the cache service is available, the shown episode's status and menus
    				// are recomputed, since they depend on it.
    				AudioItem currentItem = playlist.getItem(trackIndex);
    				if (currentItem != null) {
    					refreshCacheStatus(currentItem.uri);
    					
    					// The stored position is applied only when the audio service is not on
    					// this track; otherwise updateSeekBar and the position broadcasts drive
    					// the bar.
    					if (audioService == null || !playlist.isSamePlaylist(audioService.getPlaylist()) || 
    							audioService.currentIndex != trackIndex) {
    						updateDownloadProgress(currentItem.uri);
    					}	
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
	 * This restores the seek position stored in the cache service for the given URL. Positive
	 * values are applied; 0 puts the seek bar back to the start.
	 */
	private void updateDownloadProgress(String fileName) {
		if (audioCacheService != null) {
			int progress = audioCacheService.getPosition(fileName);
			// Any stored value of 0 or less, for example -1, ends up in resetSeekBar, which shows
			// "0:00".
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

    /**
     * Blinks the current time text.
     */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
			@Override
			public void run() {
				if(currentTimeText != null) {
					// Applies the current flag and then flips it, so consecutive ticks alternate
					// between VISIBLE and INVISIBLE.
					currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
					blinkVisible = !blinkVisible;
				}
			}
		});

	private void stopBlink() {
		if (blinkTimer != null) {
			blinkTimer.stop();
		}
	}

	/**
	 * Nothing starts until currentTimeText has been looked up, which setCurrentTime does; the text
	 * is made visible at once so a blink cycle starts from shown.
	 */
	private void startBlink() {
		if (blinkTimer != null && currentTimeText != null) {
			blinkTimer.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Several branches of onCreateContextMenu can add the same id, for example 16 or 17; the
	 * lookup stops an item from appearing twice.
	 */
	private static void addMenuItemIfAbsent(ContextMenu menu, int itemId, int stringId) {
		if (menu.findItem(itemId) == null) {
			menu.add(Menu.NONE, itemId, 0, stringId);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The superclass runs first; the findViewById calls below depend on the content view being
		// in place when they run.
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);
		
		setActivityTitle(R.string.Podcast_1604926918_267b8c81a2_activity_title);

        // The music_controls stub is filled with the episode_controls layout; NO_ID as the
        // inflated id lets the inflated root keep the id from its own layout.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if(stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            stub.setInflatedId(android.view.View.NO_ID);
            final View mc = stub.inflate();
            if(mc == null) {
            	stub.setVisibility(View.GONE);
            }
        }
		
        playButton = (ImageButton)findViewById(R.id.play);
    	if(playButton != null) {
    		playButton.setOnClickListener(playListener);
			// Play, pause and the controls area are registered so a long press opens the track
			// menu built in onCreateContextMenu.
			registerForContextMenu(playButton);
    	}
    	
		pauseButton = (ImageButton)findViewById(R.id.pause);
    	if(pauseButton != null) {
    		pauseButton.setOnClickListener(pauseListener);
			registerForContextMenu(pauseButton);
    	}
    	
		controlsView = findViewById(R.id.buttons);
    	if(controlsView != null) {
			registerForContextMenu(controlsView);
    	}
    	
		// Resolved once per instance, since the field starts at -1.
		if (notificationId == -1) {
			notificationId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604926918_267b8c81a2");
		}
		
		// Restores the shown index saved under "Track"; the episode is shown here only when a
		// playlist is already held.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				showEpisode(trackIndex);
			}
		}
		
		// When a playlist is held but no track, the index comes from the launching intent and the
		// playlist from the manager; showEpisode ignores an index whose getItem result is null.
		if ((playlist != null) && (trackIndex == -1)) {
			Intent intent = getIntent();
			if (intent != null) {
				int index = intent.getIntExtra(Extras.CALLER_TRACK_INDEX, -1);
				
				playlist = Podcast_1604926918_267b8c81a2_PlaylistManager.getCurrentPlaylist();
				showEpisode(index);
			}
		}
		
		// Loads the banner into contentAdLayout; loadAds repeats the same call later.
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		// let the media volume handle the volume requests
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// -1 tells applyTextColor to take the colour from the toolbar theme.
		applyTextColor(-1);
	}
	
	/**
	 * The new intent is stored so later getIntent calls in onStart read it. The manager's playlist
	 * replaces the old one only if present, and an index of -1 leaves the shown episode unchanged.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist testPlaylist = Podcast_1604926918_267b8c81a2_PlaylistManager.getCurrentPlaylist();
			if (testPlaylist != null) {
				playlist = testPlaylist;
			}
			
			int index = intent.getIntExtra(Extras.CALLER_TRACK_INDEX, -1);
			if (index != -1) {
				showEpisode(index);
			}
		}
	}

	/**
	 * Keeps references to the toggled items so updateMenuItems and updateGotoCurrentItem can
	 * change them later without rebuilding the menu; share is pinned to the action bar or removed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		if (showShareAction) {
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
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case R.id.preferences:
			
			intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			
			return true;
			
		// STOP goes to the service as an intent and only while it plays this playlist, whatever
		// track it is on.
		case R.id.stop:
			if (isPlaylistActive()) {
				intent = new Intent(ServiceActions.AUDIO_SERVICE_ACTION_STOP, null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			return true;
			
		case R.id.share:
			
			// Builds "title (artist, album, date) " followed by the URI. For example, title T,
			// artist A, album B and no date give "T (A, B) " plus the URI; with no metadata it is
			// "T " plus the URI; without a playlist only the activity title is shared.
			String shareAddress = "";
			String shareTitle = getTitle().toString();
			if (playlist != null) {
				AudioItem item2 = playlist.getItem(trackIndex);
				if (item2 != null) {
					shareTitle = item2.title;
					String artist = item2.artist;
					String album = item2.album;
					String dateAdded = item2.date;
					boolean artistPresent = (artist != null && artist.length() > 0);
					boolean albumPresent = (album != null && album.length() > 0);
					boolean datePresent = (dateAdded != null && dateAdded.length() > 0);
					if (artistPresent || albumPresent || datePresent) {
						String params = shareTitle + " (";
						if (artistPresent) {
							params += artist;
							if (albumPresent) {
								params += ", " + album;
							}
							if (datePresent) {
								// The date text is parsed first; if parsing fails, the date part
								// is left out.
								Date date = DateParser.parse(dateAdded);
								if (date != null) {
									params += ", " + DateUtils.formatDateTime(this, date.getTime(), 
											DateUtils.FORMAT_SHOW_DATE |
				        					DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						} else if (albumPresent) {
							params += album;
							if (datePresent) {
								Date date = DateParser.parse(dateAdded);
								if (date != null) {
									params += ", " + DateUtils.formatDateTime(this, date.getTime(), 
											DateUtils.FORMAT_SHOW_DATE |
				        					DateUtils.FORMAT_ABBREV_ALL); 
								}
							}
						} else if (datePresent) {
							Date date = DateParser.parse(dateAdded);
							if (date != null) {
								params += DateUtils.formatDateTime(this, date.getTime(), 
										DateUtils.FORMAT_SHOW_DATE |
	        					DateUtils.FORMAT_ABBREV_ALL);
							}
						}
						shareTitle = params + ")";
					}
					shareTitle += " ";
					shareAddress = shareTitle + item2.uri;
				}
			} else {
				shareAddress = shareTitle;
			}
			intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			// The assembled text is placed inside R.string.listening_to and handed to any app that
			// accepts plain text.
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareAddress));
			startActivity(intent);
			
			return true;
			
		case R.id.rewind:
			if (isPlaylistActive()) {
				// Seeks the service to 0 and stores 0 for the playlist's current item, which is
				// the service's track; the seek bar is reset only when that track is the one
				// shown.
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null) {
					AudioItem item2 = playlist.getCurrentItem();
					if (item2 != null) {
						audioCacheService.setPosition(item2.uri, 0);
					}
				}
				if (getSeekBar() != null && isPlayingThisTrack()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;
			
		case R.id.goto_current_track:
			
			if (playlist != null) {
				// Jumps to the playlist's current index; -1 means no track is current and shows a
				// toast instead.
				final int currentIndex = playlist.getCurrentIndex();
				if (currentIndex != -1) { 
					showEpisode(currentIndex);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			return true;
			
		case R.id.download:
			// The bound service is called directly; otherwise an explicit DOWNLOAD intent with the
			// URI and AUTOPLAY false starts the cache service to do the same.
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentItemId(), false);
			} else {
				Intent cacheIntent = new Intent(ServiceActions.AUDIOCACHE_SERVICE_ACTION_DOWNLOAD, 
		        		null, Podcast_1604926918_267b8c81a2_Episode.this.getApplicationContext(), AudioCacheService.class);
		        cacheIntent.putExtra(Extras.FROM_URI, getCurrentItemId());
		        cacheIntent.putExtra(Extras.AUTOPLAY, false);
		        startService(cacheIntent);	        
			}
			return true;
			
		case R.id.cancel_download:
			if (audioCacheService != null) {
				// Cancelling needs the bound service; with none the choice does nothing.
				audioCacheService.cancelDownload(getCurrentItemId());
			}
			return true;
			
		case R.id.delete:
			if (audioCacheService != null) {
				// Same two routes as download: a direct call when bound, or a DELETE intent
				// carrying the URI.
				audioCacheService.delete(getCurrentItemId());
			} else {
				Intent cacheIntent = new Intent(ServiceActions.AUDIOCACHE_SERVICE_ACTION_DELETE, 
		        		null, Podcast_1604926918_267b8c81a2_Episode.this.getApplicationContext(), AudioCacheService.class);
		        cacheIntent.putExtra(Extras.FROM_URI, getCurrentItemId());
		        startService(cacheIntent);	        
			}
			return true;
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Returns the shown item's URI, or an empty string when no playlist or item exists; the
	 * receivers refuse empty names, so that value never matches a broadcast.
	 */
	private String getCurrentItemId() {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				return item.uri;
			}
		}
		return "";
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Go-to-current appears only when the service holds this playlist, its current index is
		// set and it differs from the shown one.
		if (gotoCurrentItem != null) {
			if (playlist != null && audioService != null) {
				final boolean playlistsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
				final int currentIndex = playlist.getCurrentIndex();
				gotoCurrentItem.setVisible(playlistsMatch && currentIndex != -1 && currentIndex != trackIndex);
			} else {
				gotoCurrentItem.setVisible(false);
			}
		}
		
		boolean canDownload = false;
		boolean isQueuedOrDownloading = false;
		final String currentItemId = getCurrentItemId();
		if (downloadsEnabled && audioCacheService != null && playlist != null) {
			final AudioItem audioItem = playlist.getItem(trackIndex);
			// Download is possible for a remote item not yet cached; canDownload further excludes
			// QUEUED, DOWNLOADING, DOWNLOADED and PLAYING.
			canDownload = (audioItem != null && audioItem.isRemote() && !audioCacheService.isCached(currentItemId));

			if (downloadItem != null) {
				downloadItem.setVisible(canDownload && canDownload(currentItemId));
			}
			
			if (cancelDownloadItem != null) {
				// Cancel is shown for queued or running downloads here, whereas updateMenuItems
				// tests only DOWNLOADING.
				isQueuedOrDownloading = isQueuedOrDownloading(currentItemId);
				cancelDownloadItem.setVisible(canDownload && isQueuedOrDownloading);
			}
			
			if (deleteItem != null) {
				// Delete requires a downloadable item that the cache already holds.
				deleteItem.setVisible(audioItem != null && audioItem.isDownloadable() && audioCacheService.isCached(getCurrentItemId()));
			}
		} else {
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

	/**
	 * Builds the long-press menu with ids 11 to 19, handled in onContextItemSelected. Local or
	 * cached items get play, pause and stop; remote uncached items get download, stream, pause and
	 * stop. Rewind and delete are added in both cases, and nothing but the header appears without
	 * both the cache service and a playlist.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) {
			return;
		}
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		
		if (audioCacheService != null && playlist != null) {
			final AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem == null || !audioItem.isRemote() || audioCacheService.isCached(getCurrentItemId())) {
				// With no audio service, isPlayingThisTrack is false, so only Play is added and
				// isPlaying is never reached.
				if (audioService == null) {
					if (!isPlayingThisTrack() || !audioService.isPlaying()) {
						addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
					}
				} else {
					if (!isPlayingThisTrack() || !audioService.isPlaying()) {
						addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
					}
					if (isPlayingThisTrack() && audioService.isPlaying()) {
						addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
					}
					// Stop is offered while the service is playing or paused on this track.
					if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
					}
				}
			} else {
				if (downloadsEnabled) {
					if (canDownload(getCurrentItemId())) {
						addMenuItemIfAbsent(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItemIfAbsent(menu, 12, R.string.audio_context_menu_download);
					}
				}
				if (isQueuedOrDownloading(getCurrentItemId())) {
					addMenuItemIfAbsent(menu, 13, R.string.audio_context_menu_cancel_download);
				}
				boolean canStream = false;
				String currentItemId = getCurrentItemId();
				if (audioCacheService != null) {
					CacheStatus status = audioCacheService.getStatus(currentItemId);
					// Streaming is offered unless the item is already streaming, downloading,
					// downloaded, playing or paused.
					canStream =  (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING &&
							status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING &&
							status != CacheStatus.PAUSED);
				}
				if (canStream) {
					addMenuItemIfAbsent(menu, 14, R.string.audio_context_menu_stream);
				}
				if (isPlayingThisTrack() && audioService.isPlaying()) {
					addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
				}
				
			}
			
			// Rewind is offered once the seek bar has moved past zero.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItemIfAbsent(menu, 18, R.string.audio_context_menu_rewind);
			}
			if (audioCacheService.isCached(getCurrentItemId())) {
				addMenuItemIfAbsent(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}
	/**
	 * True when the service holds this playlist and its index equals the shown one; the playback
	 * state is not checked, so a stopped service on this track also counts.
	 */
	private boolean isPlayingThisTrack() {
		return (audioService != null && playlist != null && 
				playlist.isSamePlaylist(audioService.getPlaylist()) && 
				audioService.currentIndex == trackIndex);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent;
		
		switch(item.getItemId()) {
		case 11:
			// download & play track
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null) {
					// The pending intent, made with a fresh request code, replays this track; the
					// cache service receives it to start playback when the download completes.
					int autoplayAction = RequestCodes.next();
					PendingIntent refreshData = Podcast_1604926918_267b8c81a2.createPlayPendingIntent(this, playlist, trackIndex, audioItem.title, autoplayAction);
					
					if (audioCacheService != null) {
						audioCacheService.download(getCurrentItemId(), false, true, refreshData);
					} else {
						Intent cacheIntent = new Intent(ServiceActions.AUDIOCACHE_SERVICE_ACTION_DOWNLOAD, 
				        		null, Podcast_1604926918_267b8c81a2_Episode.this.getApplicationContext(), AudioCacheService.class);
				        cacheIntent.putExtra(Extras.FROM_URI, getCurrentItemId());
				        cacheIntent.putExtra(Extras.AUTOPLAY, true);
				        cacheIntent.putExtra(Extras.AUTOPLAY_INTENT, refreshData);
				        startService(cacheIntent);	        
					}
				}
			}
			break;
			
		case 12:
			// download without playing
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentItemId(), false);
			} else {
				Intent cacheIntent = new Intent(ServiceActions.AUDIOCACHE_SERVICE_ACTION_DOWNLOAD, 
		        		null, Podcast_1604926918_267b8c81a2_Episode.this.getApplicationContext(), AudioCacheService.class);
		        cacheIntent.putExtra(Extras.FROM_URI, getCurrentItemId());
		        cacheIntent.putExtra(Extras.AUTOPLAY, false);
		        startService(cacheIntent);	        
			}
			return true;
		
		case 13:
			// cancel download
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentItemId());
			}
			break;
			
		case 14:
			// stream
			startPlayback(PlayerType.STREAM);
			break;
			
		case 15:
			// play using preference
			startPlayback(playerMode);
			break;
			
		case 16: 
			// pause
			if (isPlayingThisTrack()) {
				pausePlayback();
			}
			break;
			
		case 17: 
			// stop
			if (isPlaylistActive()) {
				intent = new Intent(ServiceActions.AUDIO_SERVICE_ACTION_STOP, null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			break;
			
		case 18:
			// rewind to the start
			if (isPlaylistActive()) {
				// Same rewind steps as the options menu item.
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null) {
					AudioItem item2 = playlist.getCurrentItem();
					if (item2 != null) {
						audioCacheService.setPosition(item2.uri, 0);
					}
				}
				if (getSeekBar() != null && isPlayingThisTrack()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
			
		case 19:
			// delete download
			if (audioCacheService != null) {
				audioCacheService.delete(getCurrentItemId());
			} else {
				Intent cacheIntent = new Intent(ServiceActions.AUDIOCACHE_SERVICE_ACTION_DELETE, 
		        		null, Podcast_1604926918_267b8c81a2_Episode.this.getApplicationContext(), AudioCacheService.class);
		        cacheIntent.putExtra(Extras.FROM_URI, getCurrentItemId());
		        startService(cacheIntent);	        
			}
			break;
			
		default:
			return super.onContextItemSelected(item);
		}

		getString(R.string.Podcast_1604926918_267b8c81a2_activity_title);
		return true;
	}

	/**
	 * Only compares playlists; unlike isPlayingThisTrack the service may be on any track.
	 */
	private boolean isPlaylistActive() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
	/**
	 * Rejects null and empty names before comparing with the shown URI, which is empty when
	 * nothing is shown.
	 */
	private boolean isCurrentItem(String fileName) {
		return fileName != null && fileName.length() > 0 && fileName.equals(getCurrentItemId());
	}
	
	/**
	 * Only an index whose item exists is shown; trackIndex changes first, so every helper called
	 * below works on the new episode.
	 */
	private void showEpisode(int episodeIndex) {
		if (this.playlist != null) {
			AudioItem item = playlist.getItem(episodeIndex);
			if (item != null) {
				this.trackIndex = episodeIndex;
				final String title = item.title;
				final String date = item.date;
				final String description = item.description;
				
				String updateDate = "";
				if (date != null && date.length() > 0) {
					Date testDate = DateParser.parse(date);
					Date now = new Date();
					if (testDate != null) {
						// A parsable date becomes a relative span at minute resolution with
						// abbreviated units; an unparsable one is shown as stored.
						updateDate = DateUtils.getRelativeTimeSpanString(
				        		testDate.getTime(), 
				        		now.getTime(),
				        		DateUtils.MINUTE_IN_MILLIS,
				        		DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						updateDate = date;
					}
				}

				TextView textView;
				
				textView = (TextView)findViewById(R.id.title_text);
				if (textView != null) {
					textView.setText(title);
				}
				
				textView = (TextView)findViewById(R.id.track_text);
				String trackText = null;
				if (this.trackIndex != -1 && playlist != null) {
					// The counter is 1-based: index 2 in a playlist of 10 shows as 3 of 10.
					trackText = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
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
				if (updateDate != null && updateDate.length() > 0) {
					if (textView != null) {
						textView.setText(updateDate);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				textView = (TextView)findViewById(R.id.description_text);
				if (textView != null) {
					textView.setText((description != null) ? description : getString(R.string.no_description));
				}
				
		        // artistText stays empty here, so the branch below hides the artist heading, line
		        // and text.
		        String artistText = "";
				
				TextView heading = (TextView)findViewById(R.id.artist_heading);
				View line = findViewById(R.id.artist_line);
				textView = (TextView)findViewById(R.id.artist_text);
				if (artistText.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(artistText);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				// Shows the cache status before deciding on the progress bar, which stays only
				// while the item is DOWNLOADING.
				refreshCacheStatus(item.uri);

				if (getCacheStatus(item.uri) != CacheStatus.DOWNLOADING) {
					hideDownloadProgress();
				}
				
				// set the duration
				if (item.duration > 0) {
					// duration counts seconds: the seek bar max is scaled to milliseconds to match
					// service positions, so 90 becomes 90000. A duration of 0 leaves the previous
					// max and total text in place.
					setTotalTime(FormatUtils.formatDuration(item.duration));
					if (getSeekBar() != null) {
						seekBar.setMax(item.duration * 1000);
					}
				}

				// Restores the stored position, then the menus and the live playback state, which
				// may override it.
				updateDownloadProgress(item.uri);
				updateGotoCurrentItem();
				updateMenuItems();
				
				refreshPlaybackState();
				
				getString(R.string.Podcast_1604926918_267b8c81a2_activity_title);
				new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, notificationId)).append(")");
			}
		}
	}
	
	/**
	 * NONE stands in for every item while the cache service is unbound.
	 */
	private CacheStatus getCacheStatus(String itemId) {
		if (audioCacheService != null) {
			return audioCacheService.getStatus(itemId);
		} else {
			return CacheStatus.NONE;
		}
	}
	
	/**
	 * A stored status wins over the default: DOWNLOADED stays DOWNLOADED, while NONE becomes the
	 * given default such as PLAYING.
	 */
	private CacheStatus resolveCacheStatus(String fileName, CacheStatus defaultStatus) {
		CacheStatus status = getCacheStatus(fileName);		
		if (status == CacheStatus.NONE) {
			status = defaultStatus;
		}
		return status;
	}
	
	/**
	 * Nothing changes while the cache service is unbound.
	 */
	private void refreshCacheStatus(String fileName) {
		if (audioCacheService != null) {
			showCacheStatus(audioCacheService.getStatus(fileName));
		}
	}
	
	private void showCacheStatus(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			// STOPPED and READY clear the status line; every other status shows its label.
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}
	
	/**
	 * Free text such as errors or byte counts, bypassing the CacheStatus labels.
	 */
	private void showStatusText(String statusMessage) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(statusMessage);
		}
	}
	
	/**
	 * The time, status and seek bar views are looked up lazily and cached in fields; onStop clears
	 * some of them so they are looked up again after a restart.
	 */
	private void setCurrentTime(String timeText) {
		if (currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(timeText);
		}
	}
	
	private void setTotalTime(String timeText) {
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(timeText);
		}
	}
	
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	/**
	 * Runs once per second while the service plays: it updates the bar only when the service is on
	 * the shown track, and reposts itself only while playing, so a paused service gets one last
	 * update and then the loop ends.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (seekBar != null && audioService != null) {
				if (audioService.isPlaying() || audioService.isPaused()) {
					boolean showPosition = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
					if (showPosition) {
						showPosition = (audioService.currentIndex == trackIndex);
					}
					
					if (showPosition) {
						int progress = audioService.getPosition();
						// A zero or negative position shows as "0:00".
						if (progress > 0) {
							seekBar.setProgress(progress);
							setCurrentTime(FormatUtils.formatMilliseconds(progress));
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
	
	/**
	 * Applies the service's current state to the controls, like the STATE_CHANGED handler, but
	 * without checking that the service is on the shown track.
	 */
	private void refreshPlaybackState() {
		if (audioService != null) {
			updatePlayPauseButtons(audioService.isPlaying());
			PlaybackState state = audioService.getState();
			if (state == PlaybackState.Playing) {
				updateSeekBar();
				startBlink();
				showCacheStatus(resolveCacheStatus(getCurrentItemId(), CacheStatus.PLAYING));
			} else if (state == PlaybackState.Paused) {
				stopBlink();
				showCacheStatus(CacheStatus.PAUSED);
			} else if (state == PlaybackState.Stopped) {
				resetSeekBar();
				startBlink();
				showCacheStatus(resolveCacheStatus(getCurrentItemId(), CacheStatus.STOPPED));
			} else if (state == PlaybackState.Preparing) {
				startBlink();
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null && currentItem.isRemote()) {
						if (audioCacheService == null || !audioCacheService.isCached(currentItem.uri)) {
							showStatusText(getString(R.string.buffering));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Zeroes the bar if it exists and always writes "0:00" to the time text.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	/**
	 * The bar is always looked up afresh here. Everything, including the drag listener, is skipped
	 * while the audio service is unbound; the connection callback calls this method again once it
	 * binds.
	 */
	private void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean currentlyPlaying = false;
			if (playlist != null) {
				currentlyPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
			}
			if (currentlyPlaying) {
				currentlyPlaying = (audioService.currentIndex == trackIndex);
			}
			// A prepared service on this track supplies the max, position and total in
			// milliseconds, and starts the per-second updater if it is playing.
			if (audioService.isPrepared() && currentlyPlaying) {
				// if a track is playing....
				seekBar.setMax(audioService.getDuration());
					int position = audioService.getPosition();
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					
					// set the length of the item in the seek bar holder
					int total = audioService.getDuration();			
					if (total > 0) {
						setTotalTime(FormatUtils.formatMilliseconds(total));
					} else {
						setTotalTime("0:00");
					}
					
						if (audioService.isPlaying()) {
							seekBar.postDelayed(progressUpdater, 1000);
						}
			} else {
				
				AudioItem item = null; 
				if (playlist != null) {
					item = playlist.getItem(trackIndex);
				}
				// Otherwise the position stored for the shown item is displayed, so a paused or
				// earlier episode reopens where it stopped.
				if (audioCacheService != null && item != null) {
					// seek to the cached position for this item
					int seekPos = audioCacheService.getPosition(item.uri);
					if (seekPos > 0) {
						seekBar.setProgress(seekPos);
						setCurrentTime(FormatUtils.formatMilliseconds(seekPos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					// Without a cache service only the bar is zeroed; the time text keeps its
					// value.
					seekBar.setProgress(0); // not currently playing
				}
			}
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Only user drags act: the service seeks only when on this track, while the
					// time text and the stored position always follow the drag so a later start
					// resumes from there.
					if(fromUser) {
						if (audioService != null) {
							boolean currentlyPlaying = false;
							if (playlist != null) {
								currentlyPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
							}
							if (currentlyPlaying) {
								currentlyPlaying = (audioService.currentIndex == trackIndex);
							}
							if (currentlyPlaying) {
								// tell audio service to seek to new position
								audioService.seekTo(progress);
							} 
							
							setCurrentTime(FormatUtils.formatMilliseconds(progress));
						
							if (audioCacheService != null) {
								audioCacheService.setPosition(getCurrentItemId(), progress);
							}
						}
					}
				}
			});
			// Pause is shown only while the service plays the shown track.
			updatePlayPauseButtons(audioService.isPlaying() && currentlyPlaying);
		}
	}

	/**
	 * Bind the activity to the AudioService service
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		// The playlist manager supplies the playlist when none is held yet.
		if(playlist == null) {
			playlist = Podcast_1604926918_267b8c81a2_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			// A known trackIndex, for example from saved state, wins over the intent's
			// CALLER_TRACK_INDEX.
			if (trackIndex != -1) {
				showEpisode(trackIndex);
			} else {
				Intent callingIntent = getIntent();
				if (callingIntent != null) {
					int index = callingIntent.getIntExtra(Extras.CALLER_TRACK_INDEX, -1);
					if (index != -1) {
						showEpisode(index);
					}
				}
			}
		}
		
		// get the preferred playback mode from the podcast preferences
		playerMode = PodcastPreferences.getPlayerType(this);
		
		// The binding flag is set before bindService so a second onStart before connection does
		// not bind twice.
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			Intent bindIntent = new Intent(ServiceActions.AUDIO_SERVICE_ACTION_START, null, getApplicationContext(), AudioService.class);
			bindIntent.putExtra(Extras.PLAYER_TYPE, 2);
			bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			Intent cacheIntent = new Intent(ServiceActions.AUDIOCACHE_SERVICE_ACTION_START, 
	        		null, this.getApplicationContext(), AudioCacheService.class);
	        
			// Starting the cache service as well as binding it keeps it running after onStop
			// unbinds, so downloads can continue off screen.
			startService(cacheIntent);
			
			bindService(cacheIntent, cacheConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);

		} else if (cacheServiceBound && audioCacheService != null) {
			audioCacheService.mergeAndDelete(TRACKS_FILENAME);
			audioCacheService.setCurrentFile(CACHED_FILES_FILENAME);
		}
		
		// Each receiver is registered only when its field is null; onStop unregisters and nulls
		// it, so every start registers exactly once.
		if (audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(BroadcastIntents.AUDIO_SERVICE_BROADCAST_STATE_CHANGED);
			intentFilter.addAction(BroadcastIntents.AUDIO_SERVICE_BROADCAST_NOW_PLAYING_TEXT_CHANGED);
			intentFilter.addAction(BroadcastIntents.AUDIO_SERVICE_BROADCAST_POSITION_CHANGED);
			intentFilter.addAction(BroadcastIntents.AUDIO_SERVICE_BROADCAST_TRACK_CHANGED);
			intentFilter.addAction(BroadcastIntents.AUDIO_SERVICE_BROADCAST_ERROR);
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, intentFilter);
			}
		}
		
		
		if (downloadReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(BroadcastIntents.DOWNLOAD_COMPLETE);
			intentFilter.addAction(BroadcastIntents.DOWNLOAD_PROGRESS);
			intentFilter.addAction(BroadcastIntents.DOWNLOAD_CANCELLED);
			intentFilter.addAction(BroadcastIntents.DOWNLOAD_ERROR);
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloadReceiver = new FileDownloaderReceiver();
			if (downloadReceiver != null) {
				broadcastManager.registerReceiver(downloadReceiver, intentFilter);
			}
		}
		
		if (cacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(BroadcastIntents.AUDIOCACHE_DOWNLOADED);
			intentFilter.addAction(BroadcastIntents.AUDIOCACHE_STATUS_CHANGE);
			intentFilter.addAction(BroadcastIntents.AUDIOCACHE_ALREADY_IN_CACHE);
			intentFilter.addAction(BroadcastIntents.AUDIOCACHE_DELETED);
			intentFilter.addAction(BroadcastIntents.AUDIOCACHE_CANCELLED);
			intentFilter.addAction(BroadcastIntents.AUDIOCACHE_ERROR);
			intentFilter.addAction(BroadcastIntents.AUDIOCACHE_LOADED);
			intentFilter.addAction(BroadcastIntents.AUDIOCACHE_DOWNLOADING);
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				broadcastManager.registerReceiver(cacheReceiver, intentFilter);
			}
		}
		
		// Does nothing until the audio service is bound; the connection callback repeats it.
		updateSeekBar();
	}	
	
	@Override
	public void onStop() {
		super.onStop();
		
	    // The cache service is released before its connection is unbound below.
	    AudioCacheService.release(this, audioCacheService);
		
		// The audio connection is unbound even while only binding, so a pending connection is
		// cancelled too.
		if (audioServiceBound || audioServiceBinding) {
			unbindService(audioConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}
		
		// The cache connection is unbound only once connected.
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			audioCacheService = null;
		}
		
		
		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if (downloadReceiver != null) {
			broadcastManager.unregisterReceiver(downloadReceiver);
			downloadReceiver =  null;
		}
		
		if (cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// Dropping the cached views forces fresh lookups after the next start.
		statusText = null;
		seekBar = null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the blink timer so its runnable no longer fires after the activity is gone.
		if (blinkTimer != null) {
			blinkTimer.stop();
		}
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
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		savedInstanceState.putInt("Track", trackIndex);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// finish is called before the default back handling runs.
		finish();
		super.onBackPressed();
	}

	/**
	 * Gives the service this playlist with autoplay, then picks a route. Local files and assets
	 * play directly. Cached remote items play from the cache. Uncached items stream in STREAM mode
	 * and otherwise are downloaded first. Live streams match no route, so only the playlist
	 * hand-off happens.
	 */
	private void startPlayback(PlayerType type) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}
			
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				if(item.isLocalFile() || item.isAsset()) {
					Intent intent = new Intent(ServiceActions.AUDIO_SERVICE_ACTION_PLAY, null, Podcast_1604926918_267b8c81a2_Episode.this.getApplicationContext(), AudioService.class);
					intent.putExtra(Extras.TRACK_INDEX, trackIndex);
					intent.putExtra(Extras.PLAYER_TYPE, 2);
					int seekProgress = getSeekProgress();
					// Playback starts from the seek bar's position, which is also stored in the
					// cache so the two agree.
					intent.putExtra(Extras.SEEK_TO, seekProgress);
					if (audioCacheService != null) {
						audioCacheService.setPosition(item.uri, seekProgress);
					}
					showCacheStatus(CacheStatus.PLAYING);
							
					startAudioIntent(intent);
				} else if (!item.isLiveStream() && item.isRemote()) {
					if (audioCacheService != null) {
						if (audioCacheService.isCached(item.uri)) {
							Intent intent = new Intent(ServiceActions.AUDIO_SERVICE_ACTION_PLAY, null, Podcast_1604926918_267b8c81a2_Episode.this.getApplicationContext(), AudioService.class);
							intent.putExtra(Extras.TRACK_INDEX, trackIndex);
							intent.putExtra(Extras.PLAYER_TYPE, 2);
							int seekProgress = getSeekProgress();
							intent.putExtra(Extras.SEEK_TO, seekProgress);
							audioCacheService.setPosition(item.uri, seekProgress);
							// The label reads STREAMING only if the service is already streaming
							// this same item; otherwise PLAYING.
							showCacheStatus((audioService != null && isCurrentItem(audioService.getCurrentItem().uri) && audioService.isStreaming()) ? CacheStatus.STREAMING : CacheStatus.PLAYING);
							startAudioIntent(intent);
						} else if (type == PlayerType.STREAM) {
							Intent intent = new Intent(ServiceActions.AUDIO_SERVICE_ACTION_PLAY, null, Podcast_1604926918_267b8c81a2_Episode.this.getApplicationContext(), AudioService.class);
							intent.putExtra(Extras.TRACK_INDEX, trackIndex);
							intent.putExtra(Extras.PLAYER_TYPE, 2);
							int seekProgress = getSeekProgress();
							intent.putExtra(Extras.SEEK_TO, seekProgress);
							audioCacheService.setPosition(item.uri, seekProgress);
							showCacheStatus((audioService != null && isCurrentItem(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()) ? CacheStatus.PLAYING : CacheStatus.STREAMING);
							startAudioIntent(intent);
						} else {
							// Downloading before play needs an allowed cache status, a non-empty
							// URI and available storage; a failed start or missing storage shows a
							// toast.
							if (canDownload(item.uri)) {
								String fileName = item.uri;
								if ((fileName != null) && (fileName.length() > 0)) {
									if (StorageUtils.isStorageAvailable()) {
										audioCacheService.setPosition(item.uri, getSeekProgress());
										if (!audioCacheService.download(fileName, true)) {
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
									} else {
										Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					} else {
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * The seek bar holds milliseconds, so this is the start offset sent as SEEK_TO; 0 when the bar
	 * is missing.
	 */
	private int getSeekProgress() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		} else {
			return 0;
		}
	}
	
	private void pausePlayback() {
		boolean playing = false;
		if (audioService != null && playlist != null) {
			playing = playlist.isSamePlaylist(audioService.getPlaylist());
			if (playing) {
				playing = (audioService.currentIndex == trackIndex);
			}
			// The PAUSED status is stored before the PAUSE intent is sent, and only when the
			// service is on the shown track.
			if (playing) {
				if (audioCacheService != null) {
					audioCacheService.setStatus(getCurrentItemId(), CacheStatus.PAUSED);
				}
				Intent intent = new Intent(ServiceActions.AUDIO_SERVICE_ACTION_PAUSE, null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
		}
	}
	
	/**
	 * The intent is both started and, when not yet bound, used to bind; when already bound the
	 * seek bar is refreshed at once instead.
	 */
	private void startAudioIntent(Intent intent) {
		startService(intent);
		if (!audioServiceBound) {
			audioServiceBinding = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}
	
	/**
	 * Compares only the playlist's current index with the shown one; no service is needed.
	 */
	private boolean isCurrentTrack() {
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}
	
	/**
	 * Recomputes download, cancel and delete visibility and invalidates the menu only when at
	 * least one item changed, so frequent progress broadcasts do not rebuild it each time.
	 */
	private void updateMenuItems() {
		boolean canDownload = false;
		boolean invalidateState = false;
		
		if (audioCacheService != null && playlist != null) {
			final String currentItemId = getCurrentItemId();
			final AudioItem audioItem = playlist.getItem(trackIndex);
			canDownload = (audioItem != null && audioItem.isRemote() && !audioCacheService.isCached(currentItemId));
			if (downloadItem != null) {
				final boolean b = downloadItem.isVisible();
				final boolean b2 = (canDownload && canDownload(currentItemId));
				if (b != b2) {
					downloadItem.setVisible(b2);
					invalidateState = true;
				}
			}
			
			if (cancelDownloadItem != null) {
				final boolean b = cancelDownloadItem.isVisible();
				final boolean b2 = (canDownload && isDownloading(currentItemId));
				if (b != b2) {
					cancelDownloadItem.setVisible(b2);
					invalidateState = true;
				}
			}
			
			if (deleteItem != null) {
				final boolean b = deleteItem.isVisible();
				final boolean b2 = (audioItem != null && audioItem.isDownloadable() && audioCacheService.isCached(getCurrentItemId()));
				if (b != b2) {
					deleteItem.setVisible(b2);
					invalidateState = true;
				}
			}
		} else {
			if (downloadItem != null) {
				if (downloadItem.isVisible()) {
					downloadItem.setVisible(false);
					invalidateState = true;
				}
			}
			
			if (cancelDownloadItem != null) {
				if (cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(false);
					invalidateState = true;
				}
			}

			if (deleteItem != null) {
				if (deleteItem.isVisible()) {
					deleteItem.setVisible(false);
					invalidateState = true;
				}
			}
		}

		if (invalidateState) {
			supportInvalidateOptionsMenu();
		}
	}
	
	private void updateGotoCurrentItem() {
		if (gotoCurrentItem != null) {
			final boolean currentState = gotoCurrentItem.isVisible();
			
			final boolean newState = (audioService != null && trackIndex != -1 &&
					isPlaylistActive() && !isCurrentTrack());
			
			if (currentState != newState) {
				gotoCurrentItem.setVisible(newState);
				
				// only invalidate the options menu if an update is required
				supportInvalidateOptionsMenu();
			}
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
	 * False while unbound; true for any status other than QUEUED, DOWNLOADING, DOWNLOADED and
	 * PLAYING, so CANCELLED or ERROR items can be downloaded again.
	 */
	private boolean canDownload(String fileName) {
		if (audioCacheService == null) {
			return false;
		}
		CacheStatus status = audioCacheService.getStatus(fileName);
		return ((status != CacheStatus.QUEUED) && 
			 (status != CacheStatus.DOWNLOADING) && 
			 (status != CacheStatus.DOWNLOADED)) &&
			 (status != CacheStatus.PLAYING);
	}
	
	private boolean isDownloading(String fileName) {
		if (audioCacheService == null) {
			return false;
		}
		CacheStatus status = audioCacheService.getStatus(fileName);
		return (status == CacheStatus.DOWNLOADING);
	}
	
	/**
	 * Used by the options and context menus to offer cancellation for queued as well as running
	 * downloads.
	 */
	private boolean isQueuedOrDownloading(String fileName) {
		if (audioCacheService == null) {
			return false;
		}
		CacheStatus status = audioCacheService.getStatus(fileName);
		return (status == CacheStatus.QUEUED) || (status == CacheStatus.DOWNLOADING);
	}
	
	@Override
    public final void loadAds() {
        // The superclass's ad loading runs first, then the banner is loaded again into
        // contentAdLayout.
        super.loadAds();
        
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }
	
	private ImageButton getPlayButton() {
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		return playButton;
	}

	private ImageButton getPauseButton() {
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		return pauseButton;
	}
	
	private View getControlsView() {
		if (controlsView == null) {
			controlsView = findViewById(R.id.buttons);
		}
		return controlsView;
	}
	
	/**
	 * Exactly one of play and pause is visible, and the whole controls area gets the listener of
	 * the visible button, so tapping anywhere there does what that button shows.
	 */
	private void updatePlayPauseButtons(boolean showPause) {
		
		getPlayButton();
		getPauseButton();
		getControlsView();
		
		if (controlsView != null) {
			controlsView.setOnClickListener(showPause ? pauseListener : playListener);
		}
		
		if (playButton != null) {
			playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
		}
		
	}
	
	private void applyTextColor(int overrideColor) {
		// -1 takes the toolbar theme's text colour; if the theme attribute resolves to 0, the
		// previous textColor stays.
		if (overrideColor == -1) {
			int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				Context resolvedColor = ThemeUtils.getThemedContext(this, toolbarTheme);
				int dimmedColor = ThemeUtils.getTextColor(resolvedColor);
				textColor = dimmedColor;
			}
		} else { 
			textColor = overrideColor;
		}
		ImageView play = (ImageView)findViewById(R.id.play);
		if (play != null) {
			// SRC_IN keeps each icon's shape from its alpha and fills it with textColor.
			play.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pause = (ImageView)findViewById(R.id.pause);
		if (pause != null) {
			pause.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}
		TextView text = (TextView)findViewById(R.id.time_current);
		if (text != null) {
			text.setTextColor(textColor);
		}
		
		text = (TextView)findViewById(R.id.status_text);
		if (text != null) {
			text.setTextColor(textColor);
		}
		
		text = (TextView)findViewById(R.id.time_total);
		if (text != null) {
			text.setTextColor(textColor);
		}

		text = (TextView)findViewById(R.id.track_text);
		if (text != null) {
			text.setTextColor(textColor);
		}
		
		text = (TextView)findViewById(R.id.date_text);
		if (text != null) {
			text.setTextColor(textColor);
		}
	}

	@Override
	protected final boolean isHomeActivity() {
		return true;
	}
	
	@Override
	protected final void applyColors(int background, int text) {
		// A background of -1 leaves both header backgrounds untouched; the text colour is still
		// applied, with -1 again meaning the theme colour.
		if (background != -1) {
			headerColor = background;
			LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(headerColor);
			}
			layout = (LinearLayout)findViewById(R.id.episode_header);
			if (layout != null) {
				layout.setBackgroundColor(headerColor);
			}
		}
		
		applyTextColor(text);
	}
	
	@Override
	protected final String getActivityType() {
		return "Podcast Episode";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604926918_267b8c81a2_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		// Ads are enabled when the shared AdHelper allows it for the key "none".
		return accessChecker.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		// Supplies the layout that contains the music_controls stub inflated in onCreate.
		setContentView(R.layout.audio_episode_main);
	}
	
	@Override
	public final String[] getActivityClasses() {
		// The class list comes from the activity_000_classes string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}	
}
