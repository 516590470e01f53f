/*
 * Shows one episode of the current podcast playlist and lets the user play, pause, stop, rewind,
 * seek, stream, download, cancel a download and delete a downloaded copy. onStart loads the
 * playlist and track index, binds AudioService and AudioCacheService, and registers three local
 * broadcast receivers; onStop unbinds and unregisters them. The service connections, the receivers
 * and the menu and button handlers all feed shared helpers such as showTrack, setupSeekBar,
 * setStatusText and updateMenuItems. These helpers read trackIndex, playlist and the two nullable
 * service references, so each of them tolerates either service being absent. Playback is driven by
 * action intents sent to AudioService, while saved positions and download statuses are read from
 * and written to AudioCacheService, keyed by the track's uri.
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
 * Screen for a single episode; trackIndex picks the item shown, which can differ from the item the
 * shared player is on.
 */
public class Podcast_1604903742_3e43aa5ba3_Episode extends MivorioActivity {
	
	// Context menu item ids.
	private static final int MENU_ITEM_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_ITEM_DOWNLOAD = 12;
	private static final int MENU_ITEM_CANCEL_DOWNLOAD = 13;
	private static final int MENU_ITEM_PLAY_STREAM = 14;
	private static final int MENU_ITEM_PLAY = 15;
	private static final int MENU_ITEM_PAUSE = 16;
	private static final int MENU_ITEM_STOP = 17;
	private static final int MENU_ITEM_REWIND = 18;
	private static final int MENU_ITEM_DELETE = 19;
	
	/**
	 * Static, so every instance of this screen shares it; isAdEnabled is its sole user here.
	 */
	private static MivorioActivity.AdHelper dialogHelper = new MivorioActivity.AdHelper(); 
	
	/**
	 * audioBound turns true only once onServiceConnected gets a live service from the weak binder.
	 * audioBindPending is set whenever bindService is called so onStart does not bind twice, and
	 * it is cleared in onStop.
	 */
	private boolean audioBound;
	private boolean audioBindPending;
	private AudioService audioService;
	private ServiceConnection audioConnection;
	
	/**
	 * cacheBound is set as soon as the connection fires, even if the weak reference has already
	 * been cleared. cacheBindPending is reset in onStop only when cacheBound is true.
	 */
	private boolean cacheBound;
	private boolean cacheBindPending;
	private AudioCacheService audioCacheService;
	private ServiceConnection cacheConnection;	
	
	/**
	 * Non-null while registered with localBroadcastManager. onStart creates and registers a
	 * receiver whose field is null, and onStop unregisters it and nulls the field, so the next
	 * onStart registers a fresh one.
	 */
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver fileDownloadReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * Flipped on each blinkHelper tick so the current-time text alternates between visible and
	 * invisible while playback is paused.
	 */
	private boolean timeBlinkState;
	private BlinkTimer blinkHelper;
	
	/**
	 * Last non -1 background passed to applyColors; it is reused for the controls bar and the
	 * episode header.
	 */
	private int headerColor;

	private LocalBroadcastManager localBroadcastManager;
	private Playlist playlist;

	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private ProgressBar downloadProgress;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	
	/**
	 * Stays -1 until onCreate looks up this screen's index among the activity classes; showTrack
	 * passes it to ActivityUtils.getActivityTitle.
	 */
	int selectedIndex = -1;
	/**
	 * Index in playlist of the episode on screen, or -1 when none is shown. It is separate from
	 * playlist.getCurrentIndex(), which is the item the player is on. It is saved under "Track"
	 * and restored in onCreate.
	 */
	private int trackIndex = -1;
	private boolean shareEnabled = true;
	/**
	 * Overwritten in onStart from PodcastPreferences. When playTrack receives STREAM, an uncached
	 * remote episode is streamed; any other value makes playTrack start a download instead.
	 */
	private PlayerType playerType = PlayerType.STREAM;	
	/**
	 * Created on the thread that builds the activity; the cache DELETED handler uses it to restore
	 * the status line after a delay.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Gates the download entries in the context menu and the visibility of the download, cancel
	 * and delete items in onPrepareOptionsMenu.
	 */
	private static boolean allowCacheDownload = true;
	/**
	 * ARGB with alpha 0xdf, which is 223 of 255, over white. applyTextColors replaces it with the
	 * toolbar theme's text color or with an explicit color.
	 */
	private int textColor = 0xdfffffff;
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();		

	/**
	 * Falls back to defaultStatus when the cache service is unbound or has no entry (NONE). For
	 * example, while playing a downloaded file this returns DOWNLOADED, and for a file with no
	 * cache entry it returns the PLAYING that was passed in.
	 */
	private CacheStatus cacheStatusOrDefault(String filename, CacheStatus defaultStatus) {
		CacheStatus cacheStatus = audioCacheService != null
				?  audioCacheService.getStatus(filename)
				: CacheStatus.NONE;
			
		if (cacheStatus == CacheStatus.NONE)
			return defaultStatus;
		else
			return cacheStatus;
	}
	
	/**
	 * The connections and blink timer are built here, before onCreate, so that onStart can bind
	 * with them; neither views nor services exist yet.
	 */
	public Podcast_1604903742_3e43aa5ba3_Episode() {
        audioConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The binder wraps the service in a weak reference. If the service is already
				// gone, audioBound stays false and nothing else runs.
				WeakBinder binder = (WeakBinder)service;
				audioService = (AudioService)binder.reference.get();
				if (audioService == null)
					return;
				audioBound = true;
				setupSeekBar();
				// Reconciles this screen's playlist with the service's. An empty service playlist
				// takes ours, and an equal one replaces ours so both sides share one instance and
				// its current index. A different playlist is replaced only while it is not
				// preparing, playing or paused, so other playback is left running.
				if (playlist != null) {
					Playlist servicePlaylist = audioService.getPlaylist();
					if (servicePlaylist == null || servicePlaylist.size() == 0) {
						audioService.setPlaylist(playlist);
						// Player type 2 is the value this screen sends in its PLAY intents and
						// checks in state broadcasts and when adopting a playlist.
						audioService.playerType = 2;
					} else if (playlist.isSamePlaylist(servicePlaylist)) {
						playlist = servicePlaylist;
					} else if (servicePlaylist.state != PlaybackState.Preparing
							&& servicePlaylist.state != PlaybackState.Playing
							&& servicePlaylist.state != PlaybackState.Paused) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					
					// Forces onPrepareOptionsMenu to recompute the go-to-current item now that the
					// service playlist is known.
					supportInvalidateOptionsMenu();
					
					// If the service was already paused on the track shown here, start blinking
					// the time as a Paused broadcast would, since no broadcast arrives for a state
					// set before binding.
					if (audioService != null
							&& playlist.getCurrentIndex() == trackIndex
							&& audioService.state == PlaybackState.Paused) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							AudioItem serviceCurrentItem = audioService.getCurrentItem();
							if (currentItem.isSameAs(serviceCurrentItem)) {
								startBlink();
							}
						}						
					}
				} else {
					// With no playlist of our own, adopt the service's if it has player type 2 and
					// was started by this activity class, matched by full class name or by
					// contained name; then show its current track.
					Playlist servicePlaylist = audioService.getPlaylist();
					if (servicePlaylist != null && servicePlaylist.size() > 0) {
						if (audioService.getPlayerType() == 2) {
							String activityName = Podcast_1604903742_3e43aa5ba3_Episode.this.getClass().getName();
							if (activityName.equals(servicePlaylist.activityClassName)
									|| activityName.contains(servicePlaylist.activityName)) {
								playlist = servicePlaylist;
								showTrack(playlist.getCurrentIndex());
							}
						}
					}					
				}
			}
	
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// The service process went away; clearing the reference makes every helper fall
				// back to its unbound path.
				audioBound = false;
				audioService = null;
			}        	
        };
        cacheConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				WeakBinder binder = (WeakBinder)service;
				audioCacheService = (AudioCacheService)binder.reference.get();
				cacheBound = true;
				if (audioCacheService == null)
					return;
				// These are the same two calls onStart makes on an already bound service, so both
				// paths leave the cache pointed at this screen's own cache file.
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604903742_3e43aa5ba3_cache.dat");
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null) {
						refreshCacheStatus(track.uri);
						// The saved position is put on the seek bar only when the player is not on
						// this exact track; otherwise setupSeekBar's live position is kept.
						if (!(audioService != null
								&& playlist.isSamePlaylist(audioService.getPlaylist())
								&& audioService.currentIndex == trackIndex)) {
							restoreCachedProgress(track.uri);
						}
					}
					// The cache status decides which download and delete items should be visible,
					// so recheck them now that the service is available.
					updateMenuItems();
				}
			}
	
			@Override
			public void onServiceDisconnected(ComponentName name) {
				cacheBound = false;
				audioCacheService = null;
			}                
        };
        // Each tick shows or hides the current time according to timeBlinkState and then flips it;
        // stopBlink later forces the view visible again.
        blinkHelper = new BlinkTimer(new Runnable() {
			@Override
			public void run() {
				if (currentTimeView != null) {
					currentTimeView.setVisibility(timeBlinkState ? View.VISIBLE : View.INVISIBLE);
					timeBlinkState = !timeBlinkState;
				}
			}        	
        });
	}
	
	/**
	 * startService keeps the player running after this screen unbinds. Binding only when not bound
	 * avoids a second connection. When already bound, the seek bar is refreshed at once because
	 * onServiceConnected will not fire again.
	 */
	private void startPlayService(Intent intent) {
		startService(intent);
		if (!audioBound) {
			audioBindPending = true;
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		} else {
			setupSeekBar();
		}
	}	
	
	/**
	 * Skips ids already in the menu, so adding the same entry twice leaves a single item.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int stringId) {
		if (menu.findItem(id) != null)
			return;
		menu.add(0, id, 0, stringId);
	}	
	
	/**
	 * STOPPED and READY clear the status line; every other status shows its label, for example
	 * PAUSED shows the paused label.
	 */
	private void setStatusText(CacheStatus cacheStatus) {
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		if (statusText == null)
			return;
		if (cacheStatus == CacheStatus.STOPPED || cacheStatus == CacheStatus.READY)
			statusText.setText("");
		else
			statusText.setText(cacheStatus.getLabel(this));
	}	
	
	/**
	 * The parameter shadows the playerType field, so a caller can force streaming. Local files,
	 * assets and cached remote episodes are played; an uncached remote episode is streamed when
	 * STREAM is passed and downloaded otherwise. Live streams and other kinds of item do nothing.
	 */
	private void playTrack(PlayerType playerType) {
		if (playlist == null)
			return;
		
		if (playlist.isValidIndex(trackIndex)) {
			// Hands this playlist to the service before the PLAY intent so the TRACK_INDEX extra
			// refers to the same list, and asks it to start playing on its own.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}
			AudioItem track = playlist.getItem(trackIndex);
			if (track != null) {
				if (track.isLocalFile()) {
					// Start the audio service.
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					// Playback resumes from where the bar shows: a bar at 90000 starts at that
					// millisecond position, and the same value is saved in the cache for this uri.
					int seekPosition = currentSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
					if (audioCacheService != null)
						audioCacheService.setPosition(track.uri, seekPosition);						
					setStatusText(CacheStatus.PLAYING);					
					startPlayService(intent);
				} else if (track.isAsset()) {
					// Start the audio service.
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					int seekPosition = currentSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
					if (audioCacheService != null)
						audioCacheService.setPosition(track.uri, seekPosition);					
					setStatusText(CacheStatus.PLAYING);
					startPlayService(intent);
				} else if (!track.isLiveStream() && track.isRemote()) {
					if (audioCacheService != null) {
						String filename = track.uri;
						if (audioCacheService.isCached(filename)) {
							// Start the audio service.
							Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
							int seekPosition = currentSeekPosition();
							intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
							audioCacheService.setPosition(track.uri, seekPosition);							
							// STREAMING is shown only when the service is already on this uri and
							// streaming; otherwise the cached file is reported as PLAYING.
							setStatusText(audioService != null
									&& isCurrentFile(audioService.getCurrentItem().uri)
									&& audioService.isStreaming()
									? CacheStatus.STREAMING
									: CacheStatus.PLAYING);
							startPlayService(intent);
						} else {
							// Here the playerType parameter decides whether to stream from the
							// network or to download first.
							if (playerType == PlayerType.STREAM) {
								// Start the audio service.
								Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								int seekPosition = currentSeekPosition();
								intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);							
								audioCacheService.setPosition(track.uri, seekPosition);
								// Reversed against the cached branch: PLAYING is shown only when
								// the service is on this uri and playing a local file, and
								// STREAMING otherwise.
								setStatusText(audioService != null
										&& isCurrentFile(audioService.getCurrentItem().uri)
										&& audioService.isPlayingLocalFile()
										? CacheStatus.PLAYING
										: CacheStatus.STREAMING);								
								startPlayService(intent);
							} else {
								// No new download is started when the file is already queued,
								// downloading, downloaded or playing, or when its uri is empty.
								// The current bar position is saved first so that later playback
								// can start there.
								if (canDownload(filename)) {
									if (filename != null && filename.length() > 0) {
										if (StorageUtils.isStorageAvailable()) {
											audioCacheService.setPosition(track.uri, currentSeekPosition());										
											if (!audioCacheService.download(filename, true)) {
												Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
											}
										} else {
											Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
										}
									}
								}
							}
						}
					} else {
						// The cache service is needed to know whether a remote file is cached, so
						// without it nothing is played.
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}	
	
	/**
	 * Attached to the pause button, and to the buttons area while playing.
	 */
	final class PauseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) { pausePlayback(); }
		
	}	
	
	/**
	 * Uses the preference-driven playerType field, unlike the stream menu entry, which forces
	 * STREAM.
	 */
	final class PlayClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			playTrack(playerType);
			String activityTitle = getString(R.string.Podcast_1604903742_3e43aa5ba3_activity_title);
		}
		
	}
	
	/**
	 * Receives player broadcasts and keeps the buttons, seek bar, blink and status line in step
	 * with the player.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem item = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				// The UI is updated only for a type-2 player whose current index equals trackIndex
				// and whose item is the same. Otherwise this screen shows idle controls. For
				// example, viewing track 3 while track 5 plays resets the bar and shows the play
				// button.
				if (playerType == 2
						&& playlist != null
						&& item != null
						&& playlist.getCurrentIndex() == trackIndex
						&& item.isSameAs(playlist.getCurrentItem())) {
					// stateName must be a PlaybackState constant name; Enum.valueOf throws for any
					// other string, including null.
					PlaybackState state = PlaybackState.valueOf(stateName);
					updatePlayPauseButtons(state == PlaybackState.Playing);
					
					// Playing starts the seek bar ticking, Paused blinks the time, Stopped rewinds
					// the bar, and Preparing may show buffering.
					if (state == PlaybackState.Playing) {
						setupSeekBar();
						stopBlink();
						CacheStatus cacheStatus = cacheStatusOrDefault(currentFileUrl(), CacheStatus.PLAYING);
						setStatusText(cacheStatus);
						updateGotoCurrentItem();
					} else if (state == PlaybackState.Paused) {
						startBlink();
						setStatusText(CacheStatus.PAUSED);
					} else if (state == PlaybackState.Stopped) {
						resetSeekBar();
						stopBlink();
						CacheStatus cacheStatus = cacheStatusOrDefault(currentFileUrl(), CacheStatus.STOPPED);
						setStatusText(cacheStatus);
					} else if (state == PlaybackState.Preparing) {
						stopBlink();
						if (playlist != null) {
							AudioItem currentItem = playlist.getItem(trackIndex);
							if (currentItem != null) {
								if (currentItem.isRemote()) {
									if (audioCacheService == null || !audioCacheService.isCached(currentItem.uri)) {
										setStatusMessage(getString(R.string.buffering));
									}
								}
							}
						}						
					}
				} else {
					resetSeekBar();
					updatePlayPauseButtons(false);
					stopBlink();
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates are matched by file uri rather than index. The position in
				// milliseconds drives the bar and time text and is also saved to the cache, so
				// reopening the episode resumes there.
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (isCurrentFile(filename)) {
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					}
					if (audioCacheService != null) {
						audioCacheService.setPosition(filename, position);
					}
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Now playing text is not shown on this screen.
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				// Follows the player to its new track only when this screen's playlist is the
				// service's and the player is type 2; isPlaylistActive also ensures audioService
				// is non-null before getPlayerType is called.
				int newTrackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				if (newTrackIndex != trackIndex && isPlaylistActive() && audioService.getPlayerType() == 2)
					showTrack(newTrackIndex);
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// The error status is shown only while the player service is bound.
				if (audioService != null) {
					setStatusText(CacheStatus.ERROR);
				}
			}
		}
		
	}

	/**
	 * Reports FileDownloader progress, cancel and error for the episode on screen, matched by uri;
	 * empty uris never match.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(currentFileUrl())) {
					long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
					// With a known size the text shows "x of y" and the bar is updated; for
					// example, 512 of 2048 bytes shows the bar a quarter full. With an unknown
					// size, 0 or less, only the byte count is shown.
					if (totalBytes > 0) {
						setStatusMessage(FormatUtils.formatByteRange(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
						setDownloadProgress(FormatUtils.toIntExact(progressBytes), FormatUtils.toIntExact(totalBytes));						
					} else {
						setStatusMessage(FormatUtils.formatByteSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
					}
					// Progress can change which download and cancel items apply, so the menu is
					// rechecked on every update for this uri.
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(currentFileUrl())) {
					setStatusText(CacheStatus.CANCELLED);
					hideDownloadProgress();
					updateMenuItems();
				}				
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(currentFileUrl())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0)
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					else
						setStatusText(CacheStatus.ERROR);
					hideDownloadProgress();
					updateMenuItems();
				}				
			}
			
		}
		
	}
	
	/**
	 * Turns AudioCacheService broadcasts about the episode on screen into status text, progress
	 * bar and menu changes.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String cacheFile = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// Either of the two cache files finishing loading can change the cached state, so
				// the menu is refreshed.
				if (cacheFile != null && (cacheFile.equals("audio_cache.dat") || cacheFile.equals("Podcast_1604903742_3e43aa5ba3_cache.dat")))
					updateMenuItems();
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0) {
					if (uri.equals(currentFileUrl()))
						updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0) {
					if (uri.equals(currentFileUrl())) {
						// Both a completed download and a file already in the cache end with the
						// progress bar hidden and DOWNLOADED shown.
						hideDownloadProgress();
						updateMenuItems();
						setStatusText(CacheStatus.DOWNLOADED);
						if (audioCacheService != null && playlist != null) {
							// -1 marks "no player active on this track". Then only the status is
							// recorded and any stored position is kept.
							int seekToPosition = isCurrentTrackPlaying()
									&& (audioService.isPlaying() || audioService.isPaused())
									? audioService.getPosition() : -1;
							if (seekToPosition != -1)
								audioCacheService.setPositionAndStatus(uri, seekToPosition, CacheStatus.DOWNLOADED);
							else
								audioCacheService.setStatus(uri, CacheStatus.DOWNLOADED);
						}
					}
				}				
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0) {
					if (uri.equals(currentFileUrl())) {
						// "Deleted" stays up for 4500 ms and is then replaced by the live state:
						// playing, paused, or the file's cache status.
						setStatusMessage(context.getString(R.string.status_deleted));
						if (handler != null) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// Checked again inside the delayed runnable because the
									// services may unbind during the 4.5 seconds.
									if (audioService != null) {
										if (audioService.isPlaying())
											setStatusText(CacheStatus.PLAYING);
										else if (audioService.isPaused())
											setStatusText(CacheStatus.PAUSED);
										else if (audioCacheService != null)
											setStatusText(audioCacheService.getStatus(currentFileUrl()));
									} else {
										if (audioCacheService != null)
											setStatusText(audioCacheService.getStatus(currentFileUrl()));
									}
	
									updateMenuItems();
								}
							}, 4500L);
						}
						Toast.makeText(Podcast_1604903742_3e43aa5ba3_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0) {
					if (uri.equals(currentFileUrl())) {
						setStatusText(CacheStatus.CANCELLED);
						updateMenuItems();
					}
				}				
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0) {
					if (uri.equals(currentFileUrl())) {
						String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0)
							setStatusMessage(context.getString(R.string.error_message, errorMessage));
						else
							setStatusText(CacheStatus.ERROR);
						updateMenuItems();
					}				
				}				
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (filename != null && filename.length() > 0) {
					if (filename.equals(currentFileUrl())) {
						String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
						if (stateName != null) {
							// The broadcast name must be a CacheStatus constant name; valueOf
							// throws otherwise.
							CacheStatus status = CacheStatus.valueOf(stateName);
							setStatusText(status);
							updateMenuItems();
						}
					}
				}				
			}
			
		}
		
	}
	
	/**
	 * Views are looked up lazily and kept. Exactly one of play and pause is visible, and a tap on
	 * the buttons area does the opposite of the current state.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);

		if (buttonsView != null) {
			buttonsView.setOnClickListener(isPlaying
					? pauseClickListener
					: playClickListener);
		}
		if (playButton != null)
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns false when unbound or when the file is queued, downloading, downloaded or playing;
	 * NONE, ERROR, CANCELLED and any other status allow a download.
	 */
	private boolean canDownload(String fromUri) {
		if (audioCacheService == null)
			return false;
		
		CacheStatus checkStatus = audioCacheService.getStatus(fromUri);
		if (checkStatus == CacheStatus.QUEUED
				|| checkStatus == CacheStatus.DOWNLOADING
				|| checkStatus == CacheStatus.DOWNLOADED
				|| checkStatus == CacheStatus.PLAYING)
			return false;
		
		return true;
	}	
	
	/**
	 * Counts DOWNLOADING only, not QUEUED; updateMenuItems uses it for the cancel item, while
	 * onPrepareOptionsMenu uses isQueuedOrDownloading.
	 */
	private boolean isDownloading(String fromUri) {
		if (audioCacheService == null)
			return false;
		
		CacheStatus checkStatus = audioCacheService.getStatus(fromUri);
		if (checkStatus == CacheStatus.DOWNLOADING)
			return true;
		
		return false;
	}	
	
	/**
	 * -1 means use the text color of the theme named by toolbar_theme. If that attribute is
	 * missing (0), the previous textColor is kept. Because -1 is also opaque white (0xffffffff),
	 * that exact color cannot be passed explicitly.
	 */
	private void applyTextColors(int color) {
		if (color == -1) {
			int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0)
				textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
		} else {
			textColor = color;
		}
		// SRC_IN tints the icon's opaque pixels with textColor while keeping its shape.
		ImageView play = (ImageView)findViewById(R.id.play);
		if (play != null)
			play.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		ImageView pause = (ImageView)findViewById(R.id.pause);
		if (pause != null)
			pause.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		TextView timeCurrent = (TextView)findViewById(R.id.time_current);
		if (timeCurrent != null)
			timeCurrent.setTextColor(textColor);
		TextView status_text = (TextView)findViewById(R.id.status_text);
		if (status_text != null)
			status_text.setTextColor(textColor);
		TextView time_total = (TextView)findViewById(R.id.time_total);
		if (time_total != null)
			time_total.setTextColor(textColor);
		TextView trackText = (TextView)findViewById(R.id.track_text);
		if (trackText != null)
			trackText.setTextColor(textColor);
		TextView dateText = (TextView)findViewById(R.id.date_text);
		if (dateText != null)
			dateText.setTextColor(textColor);
	}

	/**
	 * True for QUEUED as well as DOWNLOADING, so a download waiting in the queue can also be
	 * cancelled.
	 */
	private boolean isQueuedOrDownloading(String fromUri) {
		if (audioCacheService == null)
			return false;
		
		CacheStatus checkStatus = audioCacheService.getStatus(fromUri);
		if (checkStatus == CacheStatus.QUEUED
				|| checkStatus == CacheStatus.DOWNLOADING)
			return true;
		
		return false;
	}

	/**
	 * Does nothing until the time view has been looked up; otherwise it stops the timer and forces
	 * the time visible so a blink never leaves it hidden.
	 */
	private void stopBlink() {
		if (blinkHelper != null && currentTimeView != null) {
			blinkHelper.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void startBlink() {
		if (blinkHelper != null) {
			blinkHelper.start();
		}
	}

	/**
	 * Refreshes the bar from the live position and posts itself again after 1000 ms while playing;
	 * once paused or stopped it stops re-posting. The bar moves only when the player is on this
	 * playlist and track.
	 */
	private Runnable seekUpdater = new Runnable() {
		
		@Override
		public void run() {
			if (seekBar == null) {
				return;
			}
			if (audioService == null) {
				return;
			}
			
			if (audioService.isPlaying()
					|| audioService.isPaused()) {
				boolean currentFileMatch = playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& audioService.currentIndex == trackIndex;
				if (currentFileMatch) {
					int position = audioService.getPosition();
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(seekUpdater, 1000L);
				}
			}
		}
	};

	/**
	 * An index outside the playlist returns without changing trackIndex. Otherwise it becomes the
	 * shown track and the views are filled from it.
	 */
	private void showTrack(int index) {
		if (playlist == null)
			return;
		
		AudioItem item = playlist.getItem(index);
		if (item == null)
			return;
		
		trackIndex = index;
		
		String title = item.title;
		String description = item.description;
		String dateText = "";
		if (item.date != null && item.date.length() > 0) {
			Date date = DateParser.parse(item.date);
			Date currentDate = new Date();
			if (date != null) {
				// Shows a relative time with one-minute resolution, such as an abbreviated "5 min.
				// ago"; a date that cannot be parsed is shown as the raw string.
				dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), currentDate.getTime(), 60000L, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
				dateText = item.date;
			}
		}

		TextView titleText = (TextView)findViewById(R.id.title_text);
		if (titleText != null)
			titleText.setText(title);
		TextView trackText = (TextView)findViewById(R.id.track_text);
		if (trackIndex != -1 && playlist != null) {
			// The position shown is 1-based: trackIndex 0 in a 12-item list reads as "1 of 12".
			String positionText = getString(R.string.x_of_y, (trackIndex + 1), playlist.size());
			if (trackText != null) {
				trackText.setText(positionText);
				trackText.setVisibility(View.VISIBLE);
			}
		} else {
			if (trackText != null)
				trackText.setVisibility(View.GONE);
		}
		TextView date = (TextView)findViewById(R.id.date_text);
		if (dateText != null && dateText.length() > 0) {
			if (date != null) {
				date.setText(dateText);
				date.setVisibility(View.VISIBLE);
			}
		} else {
			if (date != null)
				date.setVisibility(View.GONE);
		}
		TextView descriptionText = (TextView)findViewById(R.id.description_text);
		
		if (descriptionText != null)
			descriptionText.setText(description != null ? description : getString(R.string.no_description));
		
		// With artistText empty the artist heading, line and text are hidden.
		String artistText = "";
		TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artist = (TextView)findViewById(R.id.artist_text);
		if (artistText.length() > 0) {
			if (artistHeading != null)
				artistHeading.setVisibility(View.VISIBLE);
			if (artistLine != null)
				artistLine.setVisibility(View.VISIBLE);
			if (artist != null) {
				artist.setText(artistText);
				artist.setVisibility(View.VISIBLE);
			}
		} else {
			if (artistHeading != null)
				artistHeading.setVisibility(View.GONE);
			if (artistLine != null)
				artistLine.setVisibility(View.GONE);
			if (artist != null)
				artist.setVisibility(View.GONE);
		}

		refreshCacheStatus(item.uri);
		CacheStatus cacheStatus = getCacheStatus(item.uri);
		// The download progress bar stays only while this file is DOWNLOADING; switching episodes
		// hides a bar left from another file.
		if (cacheStatus != CacheStatus.DOWNLOADING)
			hideDownloadProgress();
		// item.duration is multiplied by 1000 so the bar's maximum matches the millisecond
		// positions: 1800 gives a maximum of 1800000. A duration of 0 or less leaves the previous
		// total and maximum in place.
		if (item.duration > 0) {
			setTotalTime(FormatUtils.formatDuration(item.duration));
			if (getSeekBar() != null)
				seekBar.setMax(item.duration * 1000);
		}
		// The saved position is applied first, and updateForPlayerState can then override the
		// status line and buttons from the live player.
		restoreCachedProgress(item.uri);
		updateGotoCurrentItem();
		updateMenuItems();
		updateForPlayerState();
		
		String activityTitle = getString(R.string.Podcast_1604903742_3e43aa5ba3_activity_title);
		String subTitle = "Podcast (" + ActivityUtils.getActivityTitle(this, selectedIndex) + ")";		
	}

	/**
	 * True when the bound player holds this screen's playlist, whatever track it is on or whether
	 * it is playing.
	 */
	private boolean isPlaylistActive() {
		return audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}
    /**
     * Despite its name, this checks only that the player is on this playlist and on the track
     * shown; callers test isPlaying or isPaused separately.
     */
    private boolean isCurrentTrackPlaying() {
    	return audioService != null
    			&& playlist != null
    			&& playlist.isSamePlaylist(audioService.getPlaylist())
    			&& audioService.currentIndex == trackIndex;
    }	
	
    /**
     * NONE stands for "unknown" when the cache service is not bound.
     */
    private CacheStatus getCacheStatus(String fromUri) {
    	if (audioCacheService != null) {
    		return audioCacheService.getStatus(fromUri);
    	}
    	return CacheStatus.NONE;
    }
    
    /**
     * Returns "" when nothing is shown. Callers compare with equals after checking the broadcast
     * uri is non-empty, so no broadcast matches then.
     */
    private String currentFileUrl() {
    	if (playlist != null) {
    		AudioItem currentItem = playlist.getItem(trackIndex);
    		if (currentItem != null)
    			return currentItem.uri;    		
    	}
    	return "";
    }    
    
    private boolean isCurrentTrackSelected() {
    	return playlist != null 
    			&& playlist.getCurrentIndex() == trackIndex;
    }    
    
    /**
     * Null and empty names never match, even when currentFileUrl is "".
     */
    private boolean isCurrentFile(String filename) {
    	return filename != null
    			&& filename.length() > 0
    			&& filename.equals(currentFileUrl());
    }    
    
    /**
     * Millisecond position on the bar, or 0 when there is no bar, so playback then starts from the
     * beginning.
     */
    private int currentSeekPosition() {
    	if (getSeekBar() != null)
    		return seekBar.getProgress();
    	else
    		return 0;
    }
    
	/**
	 * Recomputes download, cancel and delete visibility and invalidates the options menu once, and
	 * only if something changed, to avoid needless redraws. Without the cache service or a
	 * playlist all three are hidden.
	 */
	private void updateMenuItems() {
		boolean invalidateNeeded = false;
		
		if (audioCacheService != null && playlist != null) {
			String currentFileUrl = currentFileUrl();
			
			AudioItem currentItem = playlist.getItem(trackIndex);
			// A download applies only to a remote item without a cached copy; the download item
			// also needs canDownload, and the cancel item needs an active download.
			boolean canDownload = currentItem != null && currentItem.isRemote() && !audioCacheService.isCached(currentFileUrl);
			
			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean shouldBeVisible = canDownload
						&& canDownload(currentFileUrl);
				if (visible != shouldBeVisible) {
					downloadItem.setVisible(shouldBeVisible);
					invalidateNeeded = true;
				}
			}
			
			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				boolean shouldBeVisible = canDownload
						&& isDownloading(currentFileUrl);
				if (visible != shouldBeVisible) {
					cancelDownloadItem.setVisible(shouldBeVisible);
					invalidateNeeded = true;
				}
			}
			
			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				// Delete applies to a downloadable item with a cached copy, whether or not it is
				// remote.
				boolean shouldBeVisible = currentItem != null && currentItem.isDownloadable()
						&& audioCacheService.isCached(currentFileUrl());
				if (visible != shouldBeVisible) {
					deleteItem.setVisible(shouldBeVisible);
					invalidateNeeded = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				invalidateNeeded = true;
			}

			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				invalidateNeeded = true;
			}
			
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				invalidateNeeded = true;
			}
		}

		if (invalidateNeeded) {
			supportInvalidateOptionsMenu();
		}
	}	
	
	/**
	 * Mirrors the state broadcast branches but reads the state straight from the bound service,
	 * for use when a track is shown.
	 */
	private void updateForPlayerState() {
		if (audioService == null)
			return;
		
		boolean isPlaying = audioService.isPlaying();
		updatePlayPauseButtons(isPlaying);
		PlaybackState state = audioService.getState();
		
		if (state == PlaybackState.Playing) {
			setupSeekBar();
			stopBlink();
			CacheStatus cacheStatus = cacheStatusOrDefault(currentFileUrl(), CacheStatus.PLAYING);
			setStatusText(cacheStatus);
		} else if (state == PlaybackState.Paused) {
			startBlink();
			CacheStatus cacheStatus = CacheStatus.PAUSED;
			setStatusText(cacheStatus);
		} else if (state == PlaybackState.Stopped) {
			resetSeekBar();
			stopBlink();
			CacheStatus cacheStatus = cacheStatusOrDefault(currentFileUrl(), CacheStatus.STOPPED);
			setStatusText(cacheStatus);
		} else if (state == PlaybackState.Preparing) {
			stopBlink();
			if (playlist != null) {
				AudioItem currentItem = playlist.getItem(trackIndex);
				if (currentItem != null) {
					if (currentItem.isRemote()) {
						if (audioCacheService == null || !audioCacheService.isCached(currentItem.uri)) {
							setStatusMessage(getString(R.string.buffering));
						}
					}
				}
			}						
		}
	}	
	
	/**
	 * Shows the cache status as it is, including NONE's label; nothing happens while the cache
	 * service is unbound.
	 */
	private void refreshCacheStatus(String filename) {
		if (audioCacheService != null) {
			CacheStatus cacheStatus = audioCacheService.getStatus(filename);
			setStatusText(cacheStatus);
		}
	}	
	
	/**
	 * Positive positions are applied; otherwise the bar goes back to 0.
	 */
	private void restoreCachedProgress(String filename) {
		if (audioCacheService != null) {
			int cachedPosition = audioCacheService.getPosition(filename);
			// If there is a saved position but no bar, resetSeekBar still sets the time text to
			// "0:00".
			if (cachedPosition > 0 && getSeekBar() != null) {
				seekBar.setProgress(cachedPosition);
				setCurrentTime(FormatUtils.formatMilliseconds(cachedPosition));			
			} else {
				resetSeekBar();
			}
		}
	}	
	
	/**
	 * The TextView is found lazily because onStop nulls statusText and the layout may not be ready
	 * at first use.
	 */
	private void setStatusMessage(String status) {
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null)
			statusText.setText(status);
	}	
	
	/**
	 * Looked up once and kept, since blinkHelper and stopBlink use the same view.
	 */
	private void setCurrentTime(String time) {
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(time);
	}

	private void setTotalTime(String time) {
		if (totalTimeView == null)
			totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(time);
	}
	
	/**
	 * The bar is looked up afresh on each call. If the prepared player is on this track, the bar
	 * uses its live duration and position. Otherwise it shows the saved position for this uri, or
	 * 0. Without a bar or a bound player it returns early.
	 */
	private void setupSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar == null || audioService == null)
			return;
		boolean currentFileMatch = playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.currentIndex == trackIndex;
		if (audioService.isPrepared()
				&& currentFileMatch) {
			int totalTime = audioService.getDuration();
			seekBar.setMax(totalTime);
			int position = audioService.getPosition();
			if (position > 0) {
				seekBar.setProgress(position);
				setCurrentTime(FormatUtils.formatMilliseconds(position));
			} else {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}
			int maxTime = audioService.getDuration();
			if (maxTime > 0)
				setTotalTime(FormatUtils.formatMilliseconds(maxTime));
			else
				setTotalTime("0:00");
			// Starts the once-a-second updater only while playing; a paused player keeps a still
			// bar.
			if (audioService.isPlaying()) {
				seekBar.postDelayed(seekUpdater, 1000L);
			}
		} else {
			// Not the active track: fall back to the cached position so the bar shows where this
			// episode was left.
			AudioItem currentItem = (playlist != null) ? playlist.getItem(trackIndex) : null;
			if (audioCacheService == null || currentItem == null) {
				seekBar.setProgress(0);
			} else {
				int cachedPosition = audioCacheService.getPosition(currentItem.uri);
				if (cachedPosition > 0) {
					seekBar.setProgress(cachedPosition);
					setCurrentTime(FormatUtils.formatMilliseconds(cachedPosition));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
		}
		// A user drag seeks the player only when it is on this track, but the new position is
		// always saved for this uri: a drag to 65000 stores 65000, so a later play starts there.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && audioService != null) {
					if (playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& audioService.currentIndex == trackIndex) {
						audioService.seekTo(progress);
					}
					setCurrentTime(FormatUtils.formatMilliseconds(progress));
					if (audioCacheService != null) {
						audioCacheService.setPosition(currentFileUrl(), progress);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
		});
		// Pause is shown only when the player is playing this very track.
		updatePlayPauseButtons(audioService.isPlaying() && currentFileMatch);
	}	
	
	/**
	 * The bar is visible only while progress is below the maximum: 512 of 2048 shows it, and 2048
	 * of 2048 hides it.
	 */
	private void setDownloadProgress(int progress, int maxProgress) {
		if (downloadProgress == null)
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		if (downloadProgress != null) {
			downloadProgress.setMax(maxProgress);
			downloadProgress.setProgress(progress);
			downloadProgress.setVisibility(progress < maxProgress ? View.VISIBLE : View.GONE);
		}
	}

	private void hideDownloadProgress() {
		if (downloadProgress == null)
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		if (downloadProgress != null)
			downloadProgress.setVisibility(View.GONE);
	}		

	/**
	 * Used before touching seekBar directly, so the field is filled first.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		return seekBar;
	}	
	
	/**
	 * The time text is reset even when no bar is found.
	 */
	private void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}	
	
	/**
	 * "Go to current" shows when the player holds this playlist but is on a different track from
	 * the one on screen; the menu is invalidated only on a change.
	 */
	private void updateGotoCurrentItem() {
		if (gotoCurrentItem != null) {
			boolean visible = gotoCurrentItem.isVisible();
			boolean shouldBeVisible = audioService != null
					&& trackIndex != -1
					&& isPlaylistActive()
					&& !isCurrentTrackSelected();
			if (visible != shouldBeVisible) {
				gotoCurrentItem.setVisible(shouldBeVisible);
				supportInvalidateOptionsMenu();
			}
		}		
	}
	
	/**
	 * Pauses only when the player is on this track. The cache records PAUSED before the PAUSE
	 * intent is sent, so the status is stored even before the player's broadcast arrives.
	 */
	private void pausePlayback() {
		if (audioService == null || playlist == null)
			return;
		
		boolean currentFileMatch = playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.currentIndex == trackIndex;
		
		if (currentFileMatch) {
			if (audioCacheService != null) {
				audioCacheService.setStatus(currentFileUrl(), CacheStatus.PAUSED);
			}
			// Pause the audio service.
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(intent);
		}		
	}
	
	@Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604903742_3e43aa5ba3_activity_title);
    }

	/**
	 * The class names come from a string array resource, not from code.
	 */
	@Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

	@Override
    protected final String getActivityType() {
        return "Podcast Episode";
    }

	/**
	 * Reported to the base activity as a home screen.
	 */
	@Override
    protected final boolean isHomeActivity() {
        return true;
    }

	@Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }

	/**
	 * A background of -1 leaves the controls and header colors unchanged; the text colors are
	 * applied in either case.
	 */
	@Override
    protected final void applyColors(int background, int color) {
		if (background != -1) {
	    	headerColor = background;
	        LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
	        if (musicControls != null)
	            musicControls.setBackgroundColor(headerColor);
	        LinearLayout episodeHeader = (LinearLayout)findViewById(R.id.episode_header);
	        if (episodeHeader != null)
	            episodeHeader.setBackgroundColor(headerColor);
		}
		applyTextColors(color);
    }

	@Override
    protected final boolean isAdEnabled() 		
    {
        // The decision comes from the shared static helper with the key "none".
        return dialogHelper.isEnabled(this, "none");
    }

	@Override
    public final void loadAds() {
        // The base class loads its ads first, then the content banner is loaded into
        // contentAdLayout.
        super.loadAds();

        LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, contentAdLayout);
    }

	@Override
    public void onBackPressed() {
        // finish is called before the default back handling.
        finish();
        super.onBackPressed();
    }

	/**
	 * Handles the long-press menu built in onCreateContextMenu; ids that are not handled go to the
	 * base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ITEM_DOWNLOAD_AND_PLAY:
			AudioItem currentItem = (playlist != null) ? playlist.getItem(trackIndex) : null;
			if (currentItem == null)
				return true;
			// Each download-and-play request gets a new request code, so its PendingIntent is not
			// merged with an earlier one that has different extras.
			int requestCode = RequestCodes.next();
			PendingIntent playIntent = Podcast_1604903742_3e43aa5ba3.createPlayPendingIntent(this, playlist, trackIndex, currentItem.title, requestCode);
			// When the cache service is not bound, the same request is sent as a DOWNLOAD intent
			// that also starts the service.
			if (audioCacheService != null) {
				audioCacheService.download(currentFileUrl(), false, true, playIntent);
			} else {
            	// Start the audio cache service.
            	Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            	intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", currentFileUrl());
            	intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
            	intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
            	startService(intent);
			}
			getString(R.string.Podcast_1604903742_3e43aa5ba3_activity_title);
			return true;
		case MENU_ITEM_DOWNLOAD:
			if (audioCacheService != null) {
            	audioCacheService.download(currentFileUrl(), false);
            	return true;
            }
			else {
            	// Start the audio cache service.
            	Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            	intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", currentFileUrl());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
            	startService(intent);
            	return true;
			}
		case MENU_ITEM_CANCEL_DOWNLOAD:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(currentFileUrl());
			}
			return true;
		case MENU_ITEM_PLAY_STREAM:
			  // Forces streaming even when the preference would download first.
			  playTrack(PlayerType.STREAM);
			  getString(R.string.Podcast_1604903742_3e43aa5ba3_activity_title);
			  return true;		
		case MENU_ITEM_PLAY:
			  playTrack(playerType);
			  getString(R.string.Podcast_1604903742_3e43aa5ba3_activity_title);
			  return true;
		case MENU_ITEM_PAUSE:
			// The player is paused only when it is on this track.
			if (isCurrentTrackPlaying()) {
				pausePlayback();
			}
			return true;
		case MENU_ITEM_STOP:
			if (isPlaylistActive()) {
				// Stop the audio service.
				Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			return true;
		case MENU_ITEM_REWIND:
			// Seeks the player to 0 and clears the saved position of the playlist's current item,
			// which may not be the one on screen; the bar is reset only when the player is on the
			// track shown.
			if (isPlaylistActive()) {
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null) {
					AudioItem playingItem = playlist.getCurrentItem();
					if (playingItem != null) {
						audioCacheService.setPosition(playingItem.uri, 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrackPlaying()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;		
		case MENU_ITEM_DELETE:
			if (audioCacheService != null) {
            	// When the cache service is not bound, deletion is requested through a DELETE
            	// intent instead.
            	audioCacheService.delete(currentFileUrl());
            	return true;
            }
			else {
            	// Start the audio cache service.
            	Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
            	intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", currentFileUrl());
            	startService(intent);
            	return true;
			}
		}

		return super.onContextItemSelected(item);
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base class sets the content view, so the lookups below find the layout's views.
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		
		setActivityTitle(R.string.Podcast_1604903742_3e43aa5ba3_activity_title);

        // With NO_ID the inflated controls keep the id from their own layout; if inflation gives
        // no view, the stub is hidden.
        ViewStub musicStub = (ViewStub)findViewById(R.id.music_controls);
        if (musicStub != null) {
            musicStub.setLayoutResource(R.layout.episode_controls);
            musicStub.setInflatedId(View.NO_ID);
            View musicView = musicStub.inflate();
            if (musicView == null)
                musicStub.setVisibility(View.GONE);
        }

        if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Registering the buttons for a context menu makes a long press open the episode
			// actions.
			registerForContextMenu(playButton);
		}
		
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
		
		if (selectedIndex == -1) {
            // Looked up once per instance and kept while the activity lives.
            selectedIndex = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604903742_3e43aa5ba3");
		}
		
		if (savedInstanceState != null) {
			// A restored index is shown here only if a playlist already exists; otherwise onStart
			// shows it after loading the playlist.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1)
				showTrack(trackIndex);
		}
		
		if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int anIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604903742_3e43aa5ba3_PlaylistManager.getCurrentPlaylist();
                showTrack(anIndex);
            }
		}

		LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, contentAdLayout);
		
		// Volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		applyTextColors(-1);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// With no cache service or playlist, only the header title is set and no actions are
		// offered.
		if (menu == null) {
			return;
		}

		menu.setHeaderTitle(R.string.audio_context_menu_title);
		if (audioCacheService != null && playlist != null) {
			AudioItem currentItem = playlist.getItem(trackIndex);
			// A remote episode without a cached copy gets the download, cancel and stream entries;
			// other episodes get play, pause and stop.
			boolean canDownload = currentItem != null && currentItem.isRemote() && !audioCacheService.isCached(currentFileUrl());
			if (canDownload) {
				if (allowCacheDownload && canDownload(currentFileUrl())) {
					addMenuItem(menu, MENU_ITEM_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, MENU_ITEM_DOWNLOAD, R.string.audio_context_menu_download);
				}
				if (isQueuedOrDownloading(currentFileUrl())) {
					addMenuItem(menu, MENU_ITEM_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
				}
				CacheStatus status = getCacheStatus(currentFileUrl());
				// Streaming is offered unless the file is already streaming, downloading,
				// downloaded, playing or paused.
				boolean canStream = (status != CacheStatus.STREAMING
						&& status != CacheStatus.DOWNLOADING
						&& status != CacheStatus.DOWNLOADED
						&& status != CacheStatus.PLAYING
						&& status != CacheStatus.PAUSED);
				if (canStream) {
					addMenuItem(menu, MENU_ITEM_PLAY_STREAM, R.string.audio_context_menu_stream);
				}
				if (isCurrentTrackPlaying() && audioService.isPlaying()) {
					addMenuItem(menu, MENU_ITEM_PAUSE, R.string.audio_context_menu_pause);
				}
				if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, MENU_ITEM_STOP, R.string.audio_context_menu_stop);
				}
			} else {
				if (audioService == null) {
					if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, MENU_ITEM_PLAY, R.string.audio_context_menu_play);
					}
				} else {
					// Play is offered unless the player is playing this track; Pause and Stop
					// follow the same rules as in the remote branch.
					if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, MENU_ITEM_PLAY, R.string.audio_context_menu_play);
					}
					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, MENU_ITEM_PAUSE, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, MENU_ITEM_STOP, R.string.audio_context_menu_stop);
					}
				}
			}
			// Rewind appears once the bar has moved past 0, whether the position is live or
			// restored from the cache.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, MENU_ITEM_REWIND, R.string.audio_context_menu_rewind);
			}
			// Delete is offered whenever a cached copy exists, regardless of which branch ran
			// above.
			if (audioCacheService.isCached(currentFileUrl())) {
				addMenuItem(menu, MENU_ITEM_DELETE, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // These references let updateMenuItems and onPrepareOptionsMenu toggle visibility without
        // searching the menu again.
        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        
        // With sharing on, the share item is pinned to the action bar with its icon; with sharing
        // off it is removed from the menu.
        if (shareEnabled) {
	        MenuItem share = menu.findItem(R.id.share);
	        if (share != null) {
	            share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	            if (share != null) {
	                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					share.setIcon(R.drawable.ic_share_black_24dp);
	            }
	        }
        } else {
        	menu.removeItem(R.id.share);
        }
        
        return super.createOptionsMenu(menuInflater, menu);
	}
	
	@Override
	public void onDestroy() {
		// Stops the blink timer so its runnable does not keep toggling a destroyed view.
		if (blinkHelper != null) {
			blinkHelper.stop();
		}

		super.onDestroy();
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			// setIntent makes later getIntent calls in onStart see the new TRACK_INDEX extra.
			setIntent(intent);
            Playlist p = Podcast_1604903742_3e43aa5ba3_PlaylistManager.getCurrentPlaylist();
            if (p != null)
                playlist = p;
            // Without a track extra the current view is kept, with the playlist possibly replaced.
            int aTrack = intent.getIntExtra("TRACK_INDEX", -1);
            if (aTrack != -1)
            	showTrack(aTrack);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		// Options-menu counterparts of the context actions; they are matched by resource id rather
		// than by the numeric ids.
		if (itemId == R.id.cancel_download) {
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(currentFileUrl());
			}
			return true;
		} else if (itemId == R.id.download) {
			if (audioCacheService != null) {
				audioCacheService.download(currentFileUrl(), false);
			} else {
				// Start the audio cache service.
				Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", currentFileUrl());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
		} else if (itemId == R.id.delete) {
			if (audioCacheService != null) {
				audioCacheService.delete(currentFileUrl());
			} else {
				// Start the audio cache service.
				Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", currentFileUrl());
				startService(intent);
			}
			return true;
		} else if (itemId == R.id.stop) {
			if (isPlaylistActive()) {
				// Stop the audio service.
				Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			return true;
		} else if (itemId == R.id.rewind) {
			if (isPlaylistActive()) {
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
		} else if (itemId == R.id.goto_current_track) {
			// With no playlist the toast says there is none; with a playlist but no current index
			// (-1) it says there is no current track.
			int msgId = R.string.error_no_playlist;
            if (playlist != null)             {
                int index = playlist.getCurrentIndex();
                if (index != -1)                 {
					showTrack(index);
                    return true;
                }

                msgId = R.string.no_current_track;
            }
			Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
			return true;
		} else if (itemId == R.id.share) {
			// Builds "title (artist, album, date) uri", keeping only the parts present. For
			// example, title T, artist A and a parseable date give "T (A, date) uri". Despite its
			// name, hasAll is true when any one part exists.
			String artistAndTrack = "";
			String activityTitle = getTitle().toString();
			if (playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null) {
					String title = item.title;
					String artist = item.artist;
					String album = item.album;
					String pubDate = item.date;
					boolean hasArtist = (artist != null && artist.length() > 0);
					boolean hasAlbum = (album != null && album.length() > 0);
					boolean hasPubDate = (pubDate != null && pubDate.length() > 0);
					boolean hasAll = hasArtist || hasAlbum || hasPubDate;
					
					String shareText = title;
					if (hasAll) {
						shareText += " (";
					}
					if (hasArtist) {
						shareText += artist;
						if (hasAlbum) {
							shareText += ", " + album;
						}
						if (hasPubDate) {
							Date date = DateParser.parse(pubDate);
							if (date != null) {
								shareText += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						}
					} else if (hasAlbum) {
						shareText += album;
						if (hasPubDate) {
							Date date = DateParser.parse(pubDate);
							if (date != null) {
								shareText += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						}
					} else if (hasPubDate) {
						Date date = DateParser.parse(pubDate);
						if (date != null) {
							shareText += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					if (hasAll)
						shareText += ")";
					
					shareText += " " + item.uri;
					artistAndTrack = shareText;
				}
				// With a playlist, the built text replaces the screen title in the shared message.
				activityTitle = artistAndTrack;
			}

			Intent share = new Intent(android.content.Intent.ACTION_SEND);
	        share.setType("text/plain");
	        // The text is wrapped in the listening_to string and sent to any app that accepts
	        // plain text.
	        share.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, activityTitle));
	        startActivity(share);			
			return true;
		} else if (itemId == R.id.preferences) {
	        Intent i = new Intent(this, PodcastPreferences.class);
            startActivity(i);
	        return true;
	    }

		return super.onOptionsItemSelected(menuItem);
	}

	@Override
    public void onPause()
    {
        super.onPause();
    }

	@Override
	public boolean onPrepareOptionsMenu (Menu menu)
	{
		// Recomputed each time the menu is prepared. Go-to-current is visible when the player
		// holds this playlist, has a current index, and that index is not the one shown.
		if (gotoCurrentItem != null) {
			if (playlist != null && audioService != null) {
                boolean plActive = playlist.isSamePlaylist(audioService.getPlaylist());
				int currIndex = playlist.getCurrentIndex();
				gotoCurrentItem.setVisible(plActive && currIndex != -1 && currIndex != trackIndex);
			} else {
    			gotoCurrentItem.setVisible(false);
			}
		}
		
		if (allowCacheDownload && audioCacheService != null && playlist != null) {
			String currentFileUrl = currentFileUrl();
		
			AudioItem currentItem = playlist.getItem(trackIndex);
			boolean canDownload = currentItem != null && currentItem.isRemote() && !audioCacheService.isCached(currentFileUrl);
			
			if (downloadItem != null) {
				downloadItem.setVisible(canDownload && canDownload(currentFileUrl));
			}

			if (cancelDownloadItem != null) {
				// Here a queued download can be cancelled too, through isQueuedOrDownloading.
				cancelDownloadItem.setVisible(canDownload && isQueuedOrDownloading(currentFileUrl));
			}

			if (deleteItem != null) {
				deleteItem.setVisible(currentItem != null && currentItem.isDownloadable() && audioCacheService.isCached(currentFileUrl()));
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

		return super.onPrepareOptionsMenu (menu);
	}	

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

	@Override
    public void onResume()
    {
        super.onResume();
    }

	@Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Read back under "Track" in onCreate so the same episode reappears after recreation.
        outState.putInt("Track", trackIndex);
    }

	@Override
	public void onStart() {
		// Order matters: the playlist and track come first, then the preference, then the service
		// bindings and receivers, then the seek bar.
		super.onStart();

		if (playlist == null) {
            // Kept across restarts; the shared manager's current playlist is read only while this
            // screen has none.
            playlist = Podcast_1604903742_3e43aa5ba3_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null)         {
            if (trackIndex != -1) {
            	showTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null)                 {
                    int anIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (anIndex != -1) {
                        showTrack(anIndex);
                    }
                }
            }
        }
		
		playerType = PodcastPreferences.getPlayerType(this);
		
		// The audio service is only bound here, with START and player type 2 in the bind intent;
		// playback later starts it through startPlayService.
		if (!audioBound && !audioBindPending) {
			audioBindPending = true;
			// Initialize the audio service.
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		
		// The cache service is started and bound with BIND_IMPORTANT. A service already bound
		// instead re-merges and reselects its cache file on each start.
		if (!cacheBound && !cacheBindPending) {
			cacheBindPending = true;
			// Initialize the audio cache service.
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
		} else if (cacheBound) {
			if (audioCacheService != null) {
				// Always reload from file in onStart.
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604903742_3e43aa5ba3_cache.dat");
			}
		}
		
		// Each receiver is registered once per start, with CATEGORY_DEFAULT added to its filter.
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
		
		if (fileDownloadReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloadReceiver = new FileDownloaderReceiver();
			
			if (fileDownloadReceiver != null) {
				localBroadcastManager.registerReceiver(fileDownloadReceiver, filter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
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

		// Finds the bar now; before the player connects this returns early, and the connection
		// calls it again.
		setupSeekBar();
	}
    
	@Override
    public void onStop() {
		super.onStop();
		
		// The cache service reference is passed to AudioCacheService.release before it is cleared
		// below.
		AudioCacheService.release(this, audioCacheService);
		
		// audioBindPending is cleared together with the bind, even one still pending.
		if (audioBound || audioBindPending) {
			unbindService(audioConnection);
			audioBound = false;
			audioBindPending = false;
			audioService = null;
		}
		// The cache connection is released only once it has actually connected.
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindPending = false;
			audioCacheService = null;
		}
		
		if (audioReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (fileDownloadReceiver != null) {
			localBroadcastManager.unregisterReceiver(fileDownloadReceiver);
			fileDownloadReceiver = null;
		}
		if (cacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// Cleared so the lazy lookups find these views again after the next start.
		statusText = null;
		seekBar = null;
    }	
}
