/*
 * An Android activity that shows one episode of a podcast playlist and controls its playback,
 * download and cached copy. It binds to AudioService for playback and to AudioCacheService for
 * download status and stored positions, and it listens for their local broadcasts and those of the
 * file downloader. Each broadcast is checked against the shown track's URI or index before the
 * seek bar, time labels, status text, play/pause buttons and menus change. The shown episode is
 * held in trackIndex within playlist, and most methods read both fields. onStart binds and
 * registers everything, and onStop releases it again. Every path into the services sends player
 * type code 2.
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

public class Podcast_1604905530_b0e71dfbfd_Episode extends MivorioActivity {
    /**
     * Index of this activity among the app's activity classes; -1 means it has not been looked up
     * yet, and onCreate fills it in only in that case.
     */
    int activityIndex = -1;

	/**
	 * Static, so it is shared by every instance of this activity; it gates the download entries in
	 * the context menu and the download group in onPrepareOptionsMenu.
	 */
	private static boolean downloadEnabled = true;
	
    /**
     * Position of the shown episode in playlist, or -1 when none is shown; showTrack sets it only
     * after it finds an item at the index.
     */
    private int trackIndex = -1;
	/**
	 * Read in onCreateOptionsMenu to either pin the share action to the app bar or remove it from
	 * the menu.
	 */
	private boolean shareEnabled = true;

    /**
     * Distinct ids for the items built in onCreateOptionsMenu's context menu counterpart,
     * onCreateContextMenu, and matched in onContextItemSelected; they must not clash with each
     * other.
     */
    private static final int CONTEXT_MENU_ITEM_DOWNLOAD_AND_PLAY_ID = 11;
    private static final int CONTEXT_MENU_ITEM_DOWNLOAD_ID = 12;
    private static final int CONTEXT_MENU_ITEM_CANCEL_DOWNLOAD_ID = 13;
    private static final int CONTEXT_MENU_ITEM_STREAM_ID = 14;
    private static final int CONTEXT_MENU_ITEM_PLAY_ID = 15;
    private static final int CONTEXT_MENU_ITEM_PAUSE_ID = 16;
    private static final int CONTEXT_MENU_ITEM_STOP_ID = 17;
    private static final int CONTEXT_MENU_ITEM_REWIND_ID = 18;
    private static final int CONTEXT_MENU_ITEM_DELETE_ID = 19;

    private ImageButton playButton, pauseButton;
	
	private View buttonsView;
	
	/**
	 * Starts as STREAM and is replaced by the stored preference in each onStart; playTrack reads
	 * it to choose between streaming and downloading an uncached remote episode.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * Kept from onCreateOptionsMenu so that their visibility can be changed later without
	 * rebuilding the menu from scratch.
	 */
	private MenuItem gotoCurrentItem, downloadItem, cancelDownloadItem, deleteItem;
    private ProgressBar downloadProgress;
    private SeekBar seekBar;
    private TextView currentTimeView, totalTimeView, statusText;
	
    private LocalBroadcastManager localBroadcastManager;
    
    /**
     * Created on the thread that builds the activity and used to post the delayed status restore
     * after a cached file is deleted.
     */
    private final Handler handler = new Handler();
    
    private AudioService audioService;
    /**
     * audioBound turns true once the service object is obtained; audioBindPending turns true as
     * soon as bindService is called, so onStart does not bind twice, and onStop unbinds whenever
     * either flag is set.
     */
    private boolean audioBound, audioBindPending;
    private AudioServiceReceiver audioReceiver;

    private FileDownloaderReceiver downloadReceiver;

    private AudioCacheService audioCacheService;
    /**
     * Same pairing as the audio flags, for the cache service connection.
     */
    private boolean cacheBound, cacheBindPending;
    private AudioCacheServiceReceiver cacheReceiver;
    
    private Playlist playlist;
    
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();
	
	private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper(); 
    
	/**
	 * Next visibility the blink timer will give the current-time label.
	 */
	private boolean blinkVisible;
	
	private int backgroundColor;
	private int textColor = -536870913;
	
    /**
     * Each run shows or hides the current-time label and then flips blinkVisible, so successive
     * runs alternate it. It does nothing until the label has been looked up.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    
    /**
     * Attached to the play button and, while nothing plays, to the whole button container; it
     * plays the shown track with the preferred player type.
     */
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            playTrack(playerType);
            
            String title = getString(R.string.Podcast_1604905530_b0e71dfbfd_activity_title);
        }
    };
    
    /**
     * Attached to the pause button and, while playing, to the button container.
     */
    final class PauseClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            pausePlayback();
        }
    };
    
    private ServiceConnection audioConnection = new ServiceConnection() {
        
		@Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is expected to be a WeakBinder whose reference holds the service. If that
            // reference yields null, the method returns with audioBound still false.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            if (audioService == null) {
                return;
            }

            audioBound = true;

            // Refreshes the seek bar, times and play/pause buttons now that the service's position
            // and state can be read.
            setupSeekBar();

            // With a playlist of our own, the service's playlist is checked. An empty one is
            // replaced by ours. An equal one is adopted, so that we see the service's current
            // index. A different one is replaced only when its state is not Preparing, Playing or
            // Paused.
            if (playlist != null) {
                final Playlist p = audioService.getPlaylist();
                if (p == null || p.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else if (playlist.isSamePlaylist(p)) {
                    // Update our view of the current playlist
                    playlist = p;
                } else if (p.state != PlaybackState.Preparing &&
                        p.state != PlaybackState.Playing &&
                        p.state != PlaybackState.Paused) {
                    // Switch playlists only if there isn't a playback state we need to respect.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }

                // The options menu depends on the service, for example the go-to-current item, so
                // it is rebuilt once the service is known.
                supportInvalidateOptionsMenu();
                // If the service is paused on the very item that is shown here, stopBlink starts
                // the blink timer so that the paused time label flashes.
                if (audioService != null &&
                        playlist.getCurrentIndex() == trackIndex &&
                        audioService.state == PlaybackState.Paused) {
                    AudioItem nowPlaying = playlist.getCurrentItem();
                    if (nowPlaying != null) {
                        if (nowPlaying.isSameAs(audioService.getCurrentItem())) {
                            stopBlink();
                        }
                    }
                }
            } else {
                // Without a playlist of our own, the service's playlist is adopted only when it is
                // non-empty, uses player type 2, and was recorded with this activity's class name
                // or with a name that occurs in it. Its current track is then shown.
                Playlist p = audioService.getPlaylist();
	            if (p != null && p.size() > 0 && audioService.getPlayerType() == 2) {
	                String activityClassName = getClass().getName();
	                if (activityClassName.equals(p.activityClassName) || activityClassName.contains(p.activityName)) {
	                    playlist = p;
	                    showTrack(playlist.getCurrentIndex());
	                }
	            }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Both the flag and the reference are cleared, so every later null check on
            // audioService treats the service as gone.
            audioBound = false;
            audioService = null;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        
		@Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The service is read from the WeakBinder as for the audio connection, but cacheBound
            // is set even when the reference is empty.
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheBound = true;
            if (audioCacheService != null) {
                // The shared cache file is merged first and then this activity's own cache file is
                // selected; onStart repeats the same two calls in this order when the service is
                // already bound.
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604905530_b0e71dfbfd_cache.dat");

                // Do initial cache progress update
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        refreshCacheStatus(item.uri);
                        // The stored position is restored only when the service is not playing
                        // this exact track. Otherwise setupSeekBar shows the live position, and
                        // the stored value could hold it back.
                        boolean refreshProgress = audioService == null || 
                        		!playlist.isSamePlaylist(audioService.getPlaylist()) || 
                        		audioService.currentIndex != trackIndex;
                        if (refreshProgress) {
                            refreshProgress(item.uri);
                        }
                    }
                    updateCacheMenuItems();
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            audioCacheService = null;
        }
		
    };
    
	/**
	 * The service is always started, so that it outlives the binding. It is bound only if it is
	 * not bound yet; when already bound, onServiceConnected will not fire again, so the seek bar
	 * is refreshed here.
	 */
	private void startAudioService(Intent intent) {
		startService(intent);
		if (!audioBound) {
			audioBindPending = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			setupSeekBar();
		}
	}
	
    /**
     * Adds an item only when its id is not yet in the menu, so the same id is never added twice
     * within one menu.
     */
    private static void addMenuItem(ContextMenu m, int id, int titleId) {
    	if (m.findItem(id) == null) {
    		m.add(0, id, 0, titleId);
    	}
    }
    
    /**
     * Looks the bar up lazily and hides it with GONE, so it takes no layout space.
     */
    private void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }
    
    /**
     * Returns the URI of the shown item, or an empty string when there is no playlist or no item
     * at trackIndex.
     */
    private String getCurrentPath() {
        if (playlist != null) {
            AudioItem currentTrack = playlist.getItem(trackIndex);
            if (currentTrack != null) {
                return currentTrack.uri;
            }
        }

        return "";
    }
    
    /**
     * An empty or null path never counts as current, so broadcasts without a file can never match
     * the fallback empty string from getCurrentPath.
     */
    private boolean isCurrentFile(String path) {
        return (path != null && path.length() > 0) && path.equals(getCurrentPath());
    }
    
    /**
     * The go-to-current item is wanted when the service is bound, a track is shown, the service
     * plays this playlist, and the playlist's current index is not the shown track. The menu is
     * rebuilt only when the visibility actually changes.
     */
    private void updateGotoItem() { 
        if (gotoCurrentItem != null) {
            boolean visible = gotoCurrentItem.isVisible();
            boolean showGotoCurrent = audioService != null && 
            		trackIndex != -1 && 
            		isPlayingThisPlaylist() && 
            		!isCurrentTrack();
            if (visible != showGotoCurrent) {
                gotoCurrentItem.setVisible(showGotoCurrent);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Called only for user drags. The service seeks only when it plays this track, but the time
     * label and the stored position are updated either way, so a later play starts from the
     * dragged point. Nothing at all happens while the service is unbound.
     */
    private void seek(int progress) {
        if (audioService != null) {
            boolean isPlayingCurrentFile = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
            if (isPlayingCurrentFile) {
                audioService.seekTo(progress);
            }
            setCurrentTime(FormatUtils.formatMilliseconds(progress));
            if (audioCacheService != null) {
                audioCacheService.setPosition(getCurrentPath(), progress);
            }
        }
    }
    
    /**
     * The seek bar is found once and reused; onStop clears the field, so the next call looks it up
     * again.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        return seekBar;
    }
    
    /**
     * The branch depends on the item. Local files and assets play at once. A remote item that is
     * not a live stream needs the cache service: a cached copy plays, an uncached one streams when
     * the type is STREAM, and otherwise it is queued for download. The parameter shadows the
     * field, so the stream menu entry can force streaming.
     */
    private void playTrack(PlayerType playerType) {
        // If the index is invalid, ignore and return
        if (playlist == null || !playlist.isValidIndex(trackIndex)) {
            return;
        }
        
        // Hand our playlist to the service
        if (audioService != null) {
            // The playlist is handed over before the play intent is sent, because that intent
            // names the track only by its index into this playlist.
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
        }
        
        AudioItem item = playlist.getItem(trackIndex);
        if (item == null) {
            return;
        }
        
        if (item.isLocalFile() || item.isAsset()) {
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);

            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

            // The seek bar progress is in milliseconds, so the service resumes where the bar
            // shows. For example, a bar at 90000 resumes 1:30 into the episode, and the same value
            // is stored as the item's cached position.
            int oldPosition = getSeekPosition();
            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", oldPosition);
            if (audioCacheService != null) {
                audioCacheService.setPosition(item.uri, oldPosition);
            }

            updateStatusText(CacheStatus.PLAYING);
            startAudioService(intent);
        } else if (!item.isLiveStream() && item.isRemote()) {
        	// Remote playback needs the cache service to check for a cached copy, so without it
        	// the user only sees an error toast.
        	if (audioCacheService == null) {
        		Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
        		return;
        	}

        	String path = item.uri;
            if (audioCacheService.isCached(path)) {
                Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                int oldPosition = getSeekPosition();
                intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", oldPosition);
                audioCacheService.setPosition(item.uri, oldPosition);
                // A cached file normally shows PLAYING, but if the service is already streaming
                // this same file the status stays STREAMING.
                CacheStatus status = audioService != null &&
                		isCurrentFile(audioService.getCurrentItem().uri) &&
                		audioService.isStreaming() ? 
                		CacheStatus.STREAMING : 
                		CacheStatus.PLAYING;
                updateStatusText(status);
                startAudioService(intent);
            } else if (playerType == PlayerType.STREAM) {
                Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                int oldPosition = getSeekPosition();
                intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", oldPosition);
                audioCacheService.setPosition(item.uri, oldPosition);
                // The mirror of the cached case: streaming shows STREAMING unless the service is
                // already playing this file from local storage.
                CacheStatus status = audioService != null &&
                		isCurrentFile(audioService.getCurrentItem().uri) && 
                		audioService.isPlayingLocalFile() ? 
                		CacheStatus.PLAYING : 
                		CacheStatus.STREAMING;
                updateStatusText(status);
                startAudioService(intent);
            } else {
                // No download starts when the item is already queued, downloading, downloaded or
                // playing, when its path is empty, or when external storage is unavailable. A
                // failed start and missing storage each show a toast.
                if (canStartDownload(path)) {
                    if (path != null && path.length() > 0) {
                        if (StorageUtils.isStorageAvailable()) {
                            int oldPosition = getSeekPosition();
                            audioCacheService.setPosition(path, oldPosition);
                            if (!audioCacheService.download(path, true)) {
                                Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                        } 
                    }
                }
            }
        }
    }
    
    /**
     * A pause is sent only when the service plays this very track. The cache entry is marked
     * PAUSED first, so its status already reads paused when the service reacts.
     */
    private void pausePlayback() {
        if (audioService != null && playlist != null) {
            boolean isPlayingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            boolean isPlayingCurrentFile = isPlayingCurrentPlaylist && audioService.currentIndex == trackIndex;
            if (isPlayingCurrentFile) {
                if (audioCacheService != null) {
                    audioCacheService.setStatus(getCurrentPath(), CacheStatus.PAUSED);
                }
                startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
            }
        }
    }
    
    /**
     * True when the service's playlist matches ours, whichever track it is on.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && 
        		playlist != null && 
        		playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Stricter than isPlayingThisPlaylist: the service's index must also equal the shown track.
     * The name does not require that audio is actually playing.
     */
    private boolean isPlayingThisTrack() {
        return audioService != null && 
        		playlist != null && 
        		playlist.isSamePlaylist(audioService.getPlaylist()) && 
        		audioService.currentIndex == trackIndex;
    }

    /**
     * Compares the playlist's own current index with the shown track, without asking the service.
     */
    private boolean isCurrentTrack() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * NONE stands in for "no information" when the cache service is not bound.
     */
    private CacheStatus getCacheStatus(String path) {
        if (audioCacheService != null) {
            return audioCacheService.getStatus(path);
        }
        return CacheStatus.NONE;
    }
    
    /**
     * Prefers the cache's status and falls back when it has nothing. For example, a DOWNLOADED
     * file being played still shows DOWNLOADED, while an unknown file that reports NONE shows the
     * fallback PLAYING.
     */
    private CacheStatus resolveCacheStatus(String path, CacheStatus fallback) {
        CacheStatus status = audioCacheService != null ? 
        		audioCacheService.getStatus(path) : 
        		CacheStatus.NONE;
        return status == CacheStatus.NONE ? 
        		fallback : 
        		status;
    }

    /**
     * Returns the bar's progress in milliseconds, or 0 when no seek bar can be found.
     */
    private int getSeekPosition() {
        if (getSeekBar() != null) {
            return seekBar.getProgress();
        }
        return 0;
    }
    
    /**
     * Only one of play and pause is visible, and the container's click follows it, so tapping
     * anywhere on the buttons pauses while playing and plays otherwise.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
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
	 * Downloading is refused while the item is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING, and
	 * whenever the cache service is unbound. Any other status, such as NONE, PAUSED or CANCELLED,
	 * allows it.
	 */
	private boolean canStartDownload(String uri) {
		if (audioCacheService == null) {
			return false;
		}

		CacheStatus status = audioCacheService.getStatus(uri);
		return status != CacheStatus.QUEUED && 
				status != CacheStatus.DOWNLOADING && 
				status != CacheStatus.DOWNLOADED && 
				status != CacheStatus.PLAYING;
	}

	/**
	 * Only the active DOWNLOADING status counts here; a merely queued item returns false.
	 */
	private boolean isDownloading(String path) {
		if (audioCacheService == null) {
			return false;
		}

		return audioCacheService.getStatus(path) == CacheStatus.DOWNLOADING;
	}

	/**
	 * Used for the cancel entries, which must also be offered while the item is still waiting in
	 * the queue.
	 */
	private boolean isQueuedOrDownloading(String path) {
		if (audioCacheService == null) {
			return false;
		}

		CacheStatus status = audioCacheService.getStatus(path);
		return status == CacheStatus.QUEUED || 
				status == CacheStatus.DOWNLOADING;
	}

	/**
	 * Starts the blink timer, so the current-time label begins to flash; it is called when
	 * playback pauses.
	 */
	private void stopBlink() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }
    
    /**
     * Stops the blink timer and forces the label visible, since the timer may have stopped while
     * the label was hidden. It is called for playing, stopped and preparing states.
     */
    private void startBlink() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    private void setCurrentTime(String currentTimeString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTimeString);
        }
    }
    
    private void setTotalTime(String totalTimeString) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTimeString);
        }
    }
    
    /**
     * STOPPED and READY clear the text, so an idle episode shows no status; every other status
     * shows its own label.
     */
    private void updateStatusText(CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        
        if (statusText != null) {
            statusText.setText(status == CacheStatus.STOPPED || status == CacheStatus.READY ? 
            		"" : 
            		status.getLabel(this));
        }
    }
    
    /**
     * Shares the status view with updateStatusText, so the next status update overwrites this
     * free-form message.
     */
    private void showStatusMessage(String message) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        
        if (statusText != null) {
            statusText.setText(message);
        }
    }
    
    /**
     * The position stored in the cache service is restored; nothing changes while the service is
     * unbound.
     */
    private void refreshProgress(String path) {
        if (audioCacheService != null) {
            int position = audioCacheService.getPosition(path);
            // A stored position of 0 or less puts the seek bar and time label back at 0:00.
            if (position > 0 && getSeekBar() != null) {
                seekBar.setProgress(position);
                setCurrentTime(FormatUtils.formatMilliseconds(position));
            } else {
                resetSeekBar();
            }
        }
    }
    
    /**
     * Shows the cache service's status for the path, and leaves the text as it is when the cache
     * service is unbound.
     */
    private void refreshCacheStatus(String path) {
        if (audioCacheService != null) {
            updateStatusText(audioCacheService.getStatus(path));
        }
    }
    
    /**
     * Renders the item at the given index and makes it the shown track. An index with no item
     * leaves trackIndex and the screen unchanged. The method ends by syncing status, progress,
     * menus and playback controls, so callers need nothing further.
     */
    private void showTrack(int track) {
        if (playlist == null) {
            return;
        }
        
        AudioItem item = playlist.getItem(track);
        if (item == null) {
            return;
        }
            
        trackIndex = track;
        String title = item.title;
        String description = item.description;
        String releaseInfo = "";
        
        if (item.date != null && item.date.length() > 0) {
            // Try to parse the date.
            Date d = DateParser.parse(item.date);
            Date now = new Date();
            if (d != null) {
                // Show a relative time phrase.
                releaseInfo = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            } else {
                // Show the date string as-is.
                releaseInfo = item.date;
            }
        }
        
        TextView titleTextView = (TextView)findViewById(R.id.title_text);        
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
        
        TextView trackTextView = (TextView)findViewById(R.id.track_text);
        if (trackIndex != -1 && playlist != null) {
        	// The index is zero-based, so the first track is passed as 1 together with the
        	// playlist size, for example 1 and 12.
        	String trackDescription = getString(R.string.x_of_y, (trackIndex + 1), playlist.size());
        	if (trackTextView != null) {
        		trackTextView.setText(trackDescription);
        		trackTextView.setVisibility(View.VISIBLE);
        	}
        } else {
        	if (trackTextView != null) {
        		trackTextView.setVisibility(View.GONE);
        	}
        }
        
        TextView releaseDateTextView = (TextView)findViewById(R.id.date_text);
        if (releaseInfo != null && releaseInfo.length() > 0) {
            if (releaseDateTextView != null) {
                releaseDateTextView.setText(releaseInfo);
                releaseDateTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if (releaseDateTextView != null) {
                releaseDateTextView.setVisibility(View.GONE);
            }
        }
        
        TextView descriptionTextView = (TextView)findViewById(R.id.description_text);
        if (descriptionTextView != null) {
            // A null description shows the placeholder string, but an empty one is shown as it is.
            descriptionTextView.setText(description == null ? getString(R.string.no_description) : description);
        }
        
        TextView artistHeadingTextView = (TextView)findViewById(R.id.artist_heading); 
        View artistLineView = findViewById(R.id.artist_line);
        TextView artistTextView = (TextView)findViewById(R.id.artist_text);
        
        String formattedArtist = "";

        if (formattedArtist.length() > 0) {
            if (artistHeadingTextView != null) {
                artistHeadingTextView.setVisibility(View.VISIBLE);
            }
            
            if (artistLineView != null) {
                artistLineView.setVisibility(View.VISIBLE);
            }
            
            if (artistTextView != null) {
                artistTextView.setText(formattedArtist);
                artistTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistHeadingTextView != null) {
                artistHeadingTextView.setVisibility(View.GONE);
            }
            
            if (artistLineView != null) {
                artistLineView.setVisibility(View.GONE);
            }
            
            if (artistTextView != null) {
                artistTextView.setVisibility(View.GONE);
            }
        }
        
        refreshCacheStatus(item.uri);
        // The download bar stays only while this file is actively downloading; the next progress
        // broadcast shows it again if needed.
        if (getCacheStatus(item.uri) != CacheStatus.DOWNLOADING) {
            hideDownloadProgress();
        }
        
        int durationSeconds = item.duration;
        // Durations are in seconds and the seek bar works in milliseconds, so 1800 seconds gives a
        // maximum of 1800000. A duration of 0 or less leaves the previous total and maximum in
        // place.
        if (durationSeconds > 0) {
            setTotalTime(FormatUtils.formatDuration(durationSeconds));
            if (getSeekBar() != null) {
	            seekBar.setMax(durationSeconds * 1000);
            }
        }
        
        refreshProgress(item.uri);
        
        updateGotoItem();
        updateCacheMenuItems();
        updatePlaybackUi();
        
        getString(R.string.Podcast_1604905530_b0e71dfbfd_activity_title);
        String activityTitle = "Podcast (" + ActivityUtils.getActivityTitle(this, activityIndex) + ")";
    }

    /**
     * Reacts to playback broadcasts from the audio service. State changes count only when they
     * concern the shown track; position updates are matched by file, and track changes by
     * playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String stateCode = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerTypeCode = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem item = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

                // A state change is applied only for player type 2, for an item equal to the
                // playlist's current item, and while that current item is the shown track. Any
                // other broadcast resets the seek bar and shows the play button.
                if (playerTypeCode == 2 && 
                		playlist != null && 
                		item != null && 
                		playlist.getCurrentIndex() == trackIndex && 
                		item.isSameAs(playlist.getCurrentItem())) {
                    // The extra must name a PlaybackState constant exactly. Enum.valueOf throws on
                    // any other name, and on null.
                    PlaybackState state = PlaybackState.valueOf(stateCode);
                    // The states map to the same controls as in updatePlaybackUi: playing shows a
                    // steady label, paused flashes it, stopped resets the position, and preparing
                    // a remote uncached file shows buffering.
                    updatePlayPauseButtons(state == PlaybackState.Playing);
                    if (state == PlaybackState.Playing) {
                        setupSeekBar();
                        startBlink();
                        updateStatusText(resolveCacheStatus(getCurrentPath(), CacheStatus.PLAYING));
                    } else if (state == PlaybackState.Paused) {
                        stopBlink();
                        updateStatusText(CacheStatus.PAUSED);
                    } else if (state == PlaybackState.Stopped) {
                        resetSeekBar();
                        startBlink();
                        updateStatusText(resolveCacheStatus(getCurrentPath(), CacheStatus.STOPPED));
                    } else if (state == PlaybackState.Preparing) {
                        startBlink();
                        if (playlist != null) {
                            AudioItem i = playlist.getItem(trackIndex);
                            if (i != null) {
                                if (i.isRemote() && (audioCacheService == null || !audioCacheService.isCached(i.uri))) {
                                    showStatusMessage(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                    final PlaybackState p = PlaybackState.valueOf(stateCode);
                    if (p == PlaybackState.Playing) {
                        updateGotoItem();
                    }
                } else {
                    resetSeekBar();
                    updatePlayPauseButtons(false);
                    startBlink();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                // Positions are matched by file URI rather than by index, and each accepted
                // position is also stored in the cache so that it can be restored later.
                if (isCurrentFile(file)) {
                	int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                	if (getSeekBar() != null) {
                    	seekBar.setProgress(seekPosition);
                    	setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
                	}
                	if (audioCacheService != null) {
                		audioCacheService.setPosition(file, seekPosition);
                	}
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to update for the now playing text
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // The service moved to another track. The view follows only when the service plays
                // this playlist and the index actually changed; -1 is used when the extra is
                // missing.
                int newTrackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                if (newTrackIndex != trackIndex && isPlayingThisPlaylist()) {
                    showTrack(newTrackIndex);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // The error is shown only while the service is still bound.
                if (audioService != null) {
                    // If we are still active update the status to notify the user of the error.
                    updateStatusText(CacheStatus.ERROR);
                }
            }
        }
    }
    
    /**
     * Shows the progress of file downloads for the shown episode only; broadcasts about other URIs
     * are ignored.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String path = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (path != null && 
                		path.length() > 0 && 
                		path.equals(getCurrentPath())) {
                	long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                	long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                	// With a known total the text shows both byte counts and the bar fills, for
                	// example 3000000 of 10000000. The bar hides once progress reaches the total.
                	// With an unknown total of 0, only the bytes so far are shown.
                	if (totalBytes > 0) {
                        showStatusMessage(FormatUtils.formatByteRange(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                        
                        // ProgressBar takes int values, so the byte counts are converted by
                        // FormatUtils before they set the maximum and the progress.
                        int intProgress = FormatUtils.toIntExact(progressBytes);
                        int intMax = FormatUtils.toIntExact(totalBytes);
                        
                        if (downloadProgress == null) {
                        	downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
                        }

                        if (downloadProgress != null) {
                        	downloadProgress.setMax(intMax);
                            downloadProgress.setProgress(intProgress);
                            downloadProgress.setVisibility(intProgress < intMax ? View.VISIBLE : View.GONE);
                        }
                	} else {
                        showStatusMessage(FormatUtils.formatByteSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
                	}

                    // A running download changes which cache menu items apply, for example cancel
                    // instead of download.
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String path = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (path != null && 
                		path.length() > 0 && 
                		path.equals(getCurrentPath())) {
                    // A cancelled download shows CANCELLED, hides the bar and restores the
                    // download menu items.
                    updateStatusText(CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String path = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (path != null && 
                		path.length() > 0 && 
                		path.equals(getCurrentPath())) {
                    // A non-empty message from the downloader is shown in the error template;
                    // otherwise the generic ERROR status label is used.
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        showStatusMessage(context.getString(R.string.error_message, errorMessage));
                    } else {
                        updateStatusText(CacheStatus.ERROR);
                    }
                    hideDownloadProgress();
                    updateCacheMenuItems();
                }
            }
        }
    }

    /**
     * Keeps the status text and menus in line with cache events. Every event except LOADED is
     * checked against the shown episode's URI.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                // Information loaded.
                String cacheName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Reacts only to loading of the shared cache file or of this activity's own cache
                // file, the two names set in the service connection.
                if (cacheName != null && (cacheName.equals("audio_cache.dat") || cacheName.equals("Podcast_1604905530_b0e71dfbfd_cache.dat"))) {
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String originalPath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                
                if (originalPath != null && 
                		originalPath.length() > 0 && 
                		originalPath.equals(getCurrentPath())) {
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || 
            		"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String originalPath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                
                // Queued/downloading status has reset - update menu items
                if (originalPath != null && 
                		originalPath.length() > 0 && 
                		originalPath.equals(getCurrentPath())) {
                    // A finished or already-present download hides the bar, updates the menus and
                    // status, and then records the status in the cache.
                    hideDownloadProgress();
                    updateCacheMenuItems();
                    updateStatusText(CacheStatus.DOWNLOADED);
                    
                    if (audioCacheService != null && playlist != null) {
                    	// isPlayingThisTrack already ensures audioService is bound, so the
                    	// service's position can be read. -1 marks that no live position is
                    	// available.
                    	int seekPosition = isPlayingThisTrack() ? 
                        		audioService.getPosition() : 
                        		-1;
                    	
                        if (seekPosition != -1) {
                            // Current position is available. Save it as a valid position that can be restored.
                            audioCacheService.setPositionAndStatus(originalPath, seekPosition, CacheStatus.DOWNLOADED);
                        } else {
                            audioCacheService.setStatus(originalPath, CacheStatus.DOWNLOADED);
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String originalPath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                
                if (originalPath != null && 
                		originalPath.length() > 0) {
                    // The deleted message is shown only when the deleted file is the shown
                    // episode; a toast then confirms the deletion.
                    if (originalPath.equals(getCurrentPath())) {
                        showStatusMessage(context.getString(R.string.status_deleted));
                        if (handler != null) {
                            // Restore the status text to the appropriate value
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Show the audio state if audio is active, otherwise the cache status.
                                    if (audioService != null) {
                                        if (audioService.isPlaying()) {
                                            updateStatusText(CacheStatus.PLAYING);
                                        } else if (audioService.isPaused()) {
                                            updateStatusText(CacheStatus.PAUSED);
                                        } else {
                                            if (audioCacheService != null) {
                                                updateStatusText(audioCacheService.getStatus(getCurrentPath()));
                                            }
                                        }
                                    } else {
                                        // Audio service is not bound, show the cache status
                                        if (audioCacheService != null) {
                                            updateStatusText(audioCacheService.getStatus(getCurrentPath()));
                                        }
                                    }
                                    updateCacheMenuItems();
                                }
                            }, 4500);
                        }
                        Toast.makeText(Podcast_1604905530_b0e71dfbfd_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String originalPath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                
                if (originalPath != null && 
                		originalPath.length() > 0 && 
                		originalPath.equals(getCurrentPath())) {
                    updateStatusText(CacheStatus.CANCELLED);
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String originalPath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                
                if (originalPath != null && 
                		originalPath.length() > 0 && 
                		originalPath.equals(getCurrentPath())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        showStatusMessage(context.getString(R.string.error_message, errorMessage));
                    } else {
                        updateStatusText(CacheStatus.ERROR);
                    }
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            	String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
            	
                if (file != null && 
                		file.length() > 0 && 
                		file.equals(getCurrentPath())) {
                	// The status extra must name a CacheStatus constant exactly, since valueOf
                	// throws on any other name. A missing status is ignored.
                	String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                	
                	if (status != null) {
                		CacheStatus cacheStatus = CacheStatus.valueOf(status);
                		updateStatusText(cacheStatus);
                		updateCacheMenuItems();
                	}
                }
            	
            }
        }
    }
	
    
    /**
     * Keeps the download, cancel and delete menu items in line with the shown episode. Without the
     * cache service or a playlist, all three are hidden.
     */
    private void updateCacheMenuItems() {
        if (audioCacheService == null || playlist == null) {
            // Hide the cache menu items and return
            boolean menuVisibilityChanged = false;
            
            if (downloadItem != null) {
                if (downloadItem.isVisible()) {
                    downloadItem.setVisible(false);
                    menuVisibilityChanged = true;
                }
            }
            
            if (cancelDownloadItem != null) {
                if (cancelDownloadItem.isVisible()) {
                    cancelDownloadItem.setVisible(false);
                    menuVisibilityChanged = true;
                }
            }
            
            if (deleteItem != null) {
                if (deleteItem.isVisible()) {
                    deleteItem.setVisible(false);
                    menuVisibilityChanged = true;
                }
            }
            
            if (menuVisibilityChanged) {
                supportInvalidateOptionsMenu();
            }
            return;
        }

        String path = getCurrentPath();
        AudioItem currentItem = playlist.getItem(trackIndex);
        // Only a remote item without a cached copy can be downloaded or cancelled; a cached or
        // local item cannot.
        boolean isExternalItem = 
        		currentItem != null && 
        		currentItem.isRemote() && 
        		!audioCacheService.isCached(path);
        
        // Save whether the menu visibility changes at all.
        // If it does this method will tell the activity to refresh the menu before returning.
        boolean menuVisibilityChanged = false;
        if (downloadItem != null) {
            boolean visibility = downloadItem.isVisible();
            boolean newVisibility = isExternalItem && canStartDownload(path);
            if (visibility != newVisibility) {
                downloadItem.setVisible(newVisibility);
                menuVisibilityChanged = true;
            }
        }
        
        if (cancelDownloadItem != null) {
            boolean visibility = cancelDownloadItem.isVisible();
            // Only an active download shows cancel here, while onPrepareOptionsMenu also shows it
            // for a queued item.
            boolean newVisibility = isExternalItem && isDownloading(path);
            if (visibility != newVisibility) {
                cancelDownloadItem.setVisible(newVisibility);
                menuVisibilityChanged = true;
            }
        }
        
        if (deleteItem != null) {
            boolean visibility = deleteItem.isVisible();
            // Delete is offered for a downloadable item whose copy is cached, whether or not it is
            // remote.
            boolean newVisibility = currentItem != null && currentItem.isDownloadable() && audioCacheService.isCached(getCurrentPath());
            if (visibility != newVisibility) {
                deleteItem.setVisible(newVisibility);
                menuVisibilityChanged = true;
            }
        }

        if (menuVisibilityChanged) {
            supportInvalidateOptionsMenu();
        }
    }
        
    /**
     * Sets the controls from the service's current state and does nothing while the service is
     * unbound. The state mapping matches the handling of state broadcasts in AudioServiceReceiver.
     */
    private void updatePlaybackUi() {
        if (audioService == null) {
            return;
        }
        
        // Use the current audio state to set the status text, blinking timer and play/pause buttons
        updatePlayPauseButtons(audioService.isPlaying());
        
        PlaybackState state = audioService.getState();
        
        if (state == PlaybackState.Playing) {
            setupSeekBar();
            startBlink();
            updateStatusText(resolveCacheStatus(getCurrentPath(), CacheStatus.PLAYING));
        } else if (state == PlaybackState.Paused) {
            stopBlink();
            updateStatusText(CacheStatus.PAUSED);
        } else if (state == PlaybackState.Stopped) {
            resetSeekBar();
            startBlink();
            updateStatusText(resolveCacheStatus(getCurrentPath(), CacheStatus.STOPPED));
        } else if (state == PlaybackState.Preparing) {
            startBlink();
            if (playlist != null) {
                AudioItem i = playlist.getItem(trackIndex);
                if (i != null) {
                    if (i.isRemote() && (audioCacheService == null || !audioCacheService.isCached(i.uri))) {
                        showStatusMessage(getString(R.string.buffering));
                    }
                }
            }
        }
    }
    
    /**
     * Returns the bar and the time label to the start, 0:00.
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
     * Polls the service once a second while it plays, so the seek bar moves with playback. It
     * stops rescheduling itself as soon as the service is paused or stopped, and it ends when
     * onStop clears seekBar. Only a service playing this track moves the bar; otherwise the bar is
     * left alone.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar == null || 
            		audioService == null || 
            		!(audioService.isPlaying() || audioService.isPaused())) {
                return;
            }
            
            boolean isPlayingCurrentFile = playlist != null && 
            		playlist.isSamePlaylist(audioService.getPlaylist()) && 
            		audioService.currentIndex == trackIndex;
            if (isPlayingCurrentFile) {
                int currentPosition = audioService.getPosition();
                
                // A position of 0 or less resets the bar to the start.
                if (currentPosition > 0) {
                    seekBar.setProgress(currentPosition);
                    setCurrentTime(FormatUtils.formatMilliseconds(currentPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }

            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };
    
    /**
     * Always looks up the seek bar afresh and then fills it. A prepared service playing this track
     * gives the live duration, position and total, all in milliseconds. Otherwise the stored
     * position for the item is used. The listener is registered and the play/pause buttons are set
     * each time.
     */
    private void setupSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar == null || audioService == null) {
            return;
        }
        
        boolean isPlayingCurrentPlaylist = playlist != null && 
        		playlist.isSamePlaylist(audioService.getPlaylist());
        boolean isPlayingCurrentFile = isPlayingCurrentPlaylist && 
        		audioService.currentIndex == trackIndex;
        if (audioService.isPrepared() && isPlayingCurrentFile) {
            // The service's duration replaces the item's declared duration from showTrack, so the
            // bar maximum matches the actual media.
            seekBar.setMax(audioService.getDuration());
            
            int currentPosition = audioService.getPosition();
            
            if (currentPosition > 0) {
                seekBar.setProgress(currentPosition);
                setCurrentTime(FormatUtils.formatMilliseconds(currentPosition));
            } else {
                seekBar.setProgress(0);
                setCurrentTime("0:00");
            }
            
            int max = audioService.getDuration();            
            setTotalTime(max > 0 ? 
            		FormatUtils.formatMilliseconds(max) : 
            		"0:00");
            
            // The once-a-second poll is started only while audio is playing; a paused track keeps
            // its fixed position.
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        } else {
            // Set the views back to their initial values.
            AudioItem item = playlist != null ? 
            		playlist.getItem(trackIndex) : 
            		null;
            // Without a live player, the position last saved in the cache is shown. Without a
            // cache service, the bar goes to zero while the time label keeps its text.
            if (audioCacheService != null && item != null) {
            	int localPosition = audioCacheService.getPosition(item.uri);
            	if (localPosition > 0) {
                    seekBar.setProgress(localPosition);
                    setCurrentTime(FormatUtils.formatMilliseconds(localPosition));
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
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Do nothing
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Do nothing
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. Programmatic setProgress calls from the poll or from
                // broadcasts also reach this listener and must not feed back into seek.
                if (fromUser) {
                    seek(progress);
                }
            }
        });
        
        // The pause button appears only when the service is actually playing this very track; for
        // any other state the play button is shown.
        boolean isPlayingFile = audioService.isPlaying() && 
        		isPlayingCurrentPlaylist && 
        		audioService.currentIndex == trackIndex;
        updatePlayPauseButtons(isPlayingFile);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    localBroadcastManager = LocalBroadcastManager.getInstance(this);
	    
		setActivityTitle(R.string.Podcast_1604905530_b0e71dfbfd_activity_title);
		
		// The controls layout is inflated into the stub. NO_ID keeps the inflated root's own id,
		// and the stub is hidden if inflation yields no view.
		ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.episode_controls);
			musicControls.setInflatedId(View.NO_ID);
			View controlView = musicControls.inflate();
			if (controlView == null) {
				musicControls.setVisibility(View.GONE);
			}
		}
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Each control gets the episode context menu on long press; onCreateContextMenu builds
			// its entries from the current state.
			registerForContextMenu(playButton);
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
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
		
	    if (activityIndex == -1) {
	    	activityIndex = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604905530_b0e71dfbfd");
	    }

		// If there is a saved instance state, use the current track saved there
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
		
		// If there is still no track index but a playlist exists,
		// set the track index from the intent.
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int currentTrack = intent.getIntExtra("TRACK_INDEX", -1);
				
	    		playlist = Podcast_1604905530_b0e71dfbfd_PlaylistManager.getCurrentPlaylist();
				showTrack(currentTrack);
			}
		}
		
        LinearLayout adContentLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        // The banner is loaded into the content ad layout; loadAds repeats this.
        AdLoader.loadBanner(this, adContentLayout);
        
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // -1 asks applyTheme to use the toolbar theme's text color.
        applyTheme(-1);
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// The playlist comes from the playlist manager when none is held yet. The shown track is
		// then taken from trackIndex, or from the intent's TRACK_INDEX.
		if (playlist == null) {
    		playlist = Podcast_1604905530_b0e71dfbfd_PlaylistManager.getCurrentPlaylist();
        }
		
        int currentTrack = -1;
        
        if (playlist != null) {
    		if (trackIndex != -1) {
    			showTrack(trackIndex);
    			currentTrack = trackIndex;
    		} else {
    			// If no track index is set but a playlist exists,
    			// check if the intent has a playlist position
    			Intent intent = getIntent();
    			if (intent != null) {
    				currentTrack = intent.getIntExtra("TRACK_INDEX", -1);
    				if (currentTrack != -1) {
    					showTrack(currentTrack);
    				}
    			}
    		}
        }
        
        // The preference is read on every start, so a change made in PodcastPreferences applies
        // when the user returns.
        playerType = PodcastPreferences.getPlayerType(this);
        
        // The audio service is only bound here, with BIND_AUTO_CREATE, and not started; playTrack
        // starts it when playback begins. The pending flag stops a second bind before the
        // connection arrives.
        if (!audioBound && !audioBindPending) {
            audioBindPending = true;
            Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        
        // The cache service is started and then bound, so it outlives this activity's binding. If
        // it is already bound, its cache files are reloaded in the same order used on connection.
        if (!cacheBound && !cacheBindPending) {
        	cacheBindPending = true;
        	Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(serviceIntent);
			bindService(serviceIntent, cacheConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
        } else if (cacheBound && audioCacheService != null) {
            // Reload the cache files
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604905530_b0e71dfbfd_cache.dat");
        }
        
        // Each receiver is created and registered once per start, and onStop unregisters it and
        // clears the field, so the null check stops double registration.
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
        
        if (downloadReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
        	filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
        	filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
        	filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	downloadReceiver = new FileDownloaderReceiver();
			if (downloadReceiver != null) {
				localBroadcastManager.registerReceiver(downloadReceiver, filter);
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
        
        // Get the seekbar and show or hide the play and pause buttons
        setupSeekBar();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Important that this comes before unbinding services
		AudioCacheService.release(this, audioCacheService);

		// bindService may have been called without a connection arriving yet, so a pending bind is
		// unbound too; all three fields are reset for the next onStart.
		if (audioBound || audioBindPending) {
			unbindService(audioConnection);
			audioBound = false;
			audioBindPending = false;
			audioService = null;
		}
		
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
		
		if (downloadReceiver != null) {
			localBroadcastManager.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		
		if (cacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// Views are cleared so that they are looked up again. A cleared seekBar also ends the
		// progress poll at its next run.
		statusText = null;
		seekBar = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The blink timer is stopped, so its runnable does not keep running after the activity is
		// destroyed.
		if (blinkTimer != null) {
			blinkTimer.stop();
		}

		super.onDestroy();
	}
	
	@Override
	public void onNewIntent(Intent intent) {
	    if (intent != null) {
	        // The new intent replaces the old one, so later getIntent calls, as in onStart, read
	        // the new TRACK_INDEX.
	        setIntent(intent);
	        Playlist p = Podcast_1604905530_b0e71dfbfd_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
                playlist = p;
            }
	        int currentTrack = intent.getIntExtra("TRACK_INDEX", -1);
            if (currentTrack != -1) {
                showTrack(currentTrack);
            }
	    }
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Saved under "Track", the key onCreate reads back.
		savedInstanceState.putInt("Track", trackIndex);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	  super.onCreateContextMenu(menu, v, menuInfo);
	  
	  // The header is always set; entries are added only when the cache service is bound and a
	  // playlist exists.
	  if (menu == null) {
	      return;
	  }
	  
	  menu.setHeaderTitle(R.string.audio_context_menu_title);
	  if (audioCacheService == null || playlist == null) {
	      return;
	  }
	  
	  AudioItem item = playlist.getItem(trackIndex);
	  boolean isExternal = item != null && 
	  		item.isRemote() && 
	  		!audioCacheService.isCached(getCurrentPath());
	  
	  // A remote uncached episode can be downloaded, cancelled while queued or downloading, and
	  // streamed, paused or stopped. Streaming is offered unless the status is STREAMING,
	  // DOWNLOADING, DOWNLOADED, PLAYING or PAUSED, so a QUEUED item can still stream.
	  if (isExternal) {
	      // Download
          if (downloadEnabled && canStartDownload(getCurrentPath())) {
              addMenuItem(menu, CONTEXT_MENU_ITEM_DOWNLOAD_AND_PLAY_ID, R.string.audio_context_menu_download_and_play);
              addMenuItem(menu, CONTEXT_MENU_ITEM_DOWNLOAD_ID, R.string.audio_context_menu_download);
          }
          
          // Cancel download if downloading
          if (isQueuedOrDownloading(getCurrentPath())) {
              addMenuItem(menu, CONTEXT_MENU_ITEM_CANCEL_DOWNLOAD_ID, R.string.audio_context_menu_cancel_download);
          }
          
          // Stream
          CacheStatus status = getCacheStatus(getCurrentPath());
          boolean canStartStreaming = status != CacheStatus.STREAMING && 
        		  status != CacheStatus.DOWNLOADING && 
        		  status != CacheStatus.DOWNLOADED && 
        		  status != CacheStatus.PLAYING && 
        		  status != CacheStatus.PAUSED;
          if (canStartStreaming) {
              addMenuItem(menu, CONTEXT_MENU_ITEM_STREAM_ID, R.string.audio_context_menu_stream);
          }
          
          // Pause
          if (isPlayingThisTrack() && audioService.isPlaying()) {
              addMenuItem(menu, CONTEXT_MENU_ITEM_PAUSE_ID, R.string.audio_context_menu_pause);
          }
          
          // Stop
          if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
              addMenuItem(menu, CONTEXT_MENU_ITEM_STOP_ID, R.string.audio_context_menu_stop);
          }
	  } else {
	      // With no audio service, isPlayingThisTrack is false and the condition short-circuits
	      // before the service is touched, so only play is offered.
	      if (audioService == null) {
                if (!isPlayingThisTrack() || !audioService.isPlaying()) {
                    addMenuItem(menu, CONTEXT_MENU_ITEM_PLAY_ID, R.string.audio_context_menu_play);
                }
	      } else {
              // Play
              if (!isPlayingThisTrack() || !audioService.isPlaying()) {
                  addMenuItem(menu, CONTEXT_MENU_ITEM_PLAY_ID, R.string.audio_context_menu_play);
              }
              
              // Pause
              if (isPlayingThisTrack() && audioService.isPlaying()) {
                  addMenuItem(menu, CONTEXT_MENU_ITEM_PAUSE_ID, R.string.audio_context_menu_pause);
              }
              
              // Stop
              if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                  addMenuItem(menu, CONTEXT_MENU_ITEM_STOP_ID, R.string.audio_context_menu_stop);
              }
	      }
	  }
	  
	  // Rewind
	  if (seekBar != null && seekBar.getProgress() > 0) {
          addMenuItem(menu, CONTEXT_MENU_ITEM_REWIND_ID, R.string.audio_context_menu_rewind);
	  }
	  
      // Delete
      if (audioCacheService.isCached(getCurrentPath())) {
          addMenuItem(menu, CONTEXT_MENU_ITEM_DELETE_ID, R.string.audio_context_menu_delete);
      }
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
		case CONTEXT_MENU_ITEM_DOWNLOAD_AND_PLAY_ID: {
		    if (playlist != null) {
                final AudioItem i = playlist.getItem(trackIndex);
                if (i != null) {
                    // Register an auto-play pending intent
                    int playIntentId = RequestCodes.next();
                    PendingIntent playIntent = 
                    		Podcast_1604905530_b0e71dfbfd.buildPlayPendingIntent(this, playlist, trackIndex, i.title, playIntentId);
                    
                    // With the cache service bound the download goes straight to it; otherwise the
                    // same request goes out as a DOWNLOAD intent with the pending intent attached.
                    if (audioCacheService != null) {
                        audioCacheService.download(getCurrentPath(), false, true, playIntent);
                    } else {
                        Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentPath());
                        serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                        serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                        startService(serviceIntent);
                    }
                    String title = getString(R.string.Podcast_1604905530_b0e71dfbfd_activity_title);
                }
		    }
		    handled = true;
		    break;
		}
		case CONTEXT_MENU_ITEM_DOWNLOAD_ID: {
		    if (audioCacheService != null) {
		        audioCacheService.download(getCurrentPath(), false);
            } else {
    			Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
    			serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentPath());
    			serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
    			startService(serviceIntent);
            }
            handled = true;
			break;
		}
		case CONTEXT_MENU_ITEM_CANCEL_DOWNLOAD_ID: {
            if (audioCacheService != null) {
                audioCacheService.cancelDownload(getCurrentPath());
            }
            handled = true;
            break;
		}
		case CONTEXT_MENU_ITEM_REWIND_ID: {
			// The service is rewound whenever it plays this playlist, and the stored position of
			// the playlist's current item is set to zero. The seek bar moves only when that item
			// is the shown track.
			if (isPlayingThisPlaylist()) {
				audioService.seekTo(0);
                if (audioCacheService != null && playlist != null) {
                    AudioItem i = playlist.getCurrentItem();
                    if (i != null) {
                        audioCacheService.setPosition(i.uri, 0);
                    }
                }
                if (getSeekBar() != null && isPlayingThisTrack()) {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
			}
			handled = true;
			break;
		}
		case CONTEXT_MENU_ITEM_PLAY_ID: {
            // Plays with the preferred player type, so an uncached remote episode may download
            // rather than stream.
            playTrack(playerType);
            String title = getString(R.string.Podcast_1604905530_b0e71dfbfd_activity_title);
			handled = true;
			break;
		}
		case CONTEXT_MENU_ITEM_PAUSE_ID: {
		    if (isPlayingThisTrack()) {
		        pausePlayback();
		    }
		    handled = true;
			break;
		}
		case CONTEXT_MENU_ITEM_STOP_ID: {
		    if (isPlayingThisPlaylist()) {
                Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                startService(intent);
		    }
		    handled = true;
			break;
		}
		case CONTEXT_MENU_ITEM_STREAM_ID: {
            // Forces the stream path for an uncached remote episode, whatever the preference.
            playTrack(PlayerType.STREAM);
            String title = getString(R.string.Podcast_1604905530_b0e71dfbfd_activity_title);
            handled = true;
            break;
		}
		case CONTEXT_MENU_ITEM_DELETE_ID: {
            if (audioCacheService != null) {
                audioCacheService.delete(getCurrentPath());
            } else {
    			Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
    			serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentPath());
    			startService(serviceIntent);
            }
            handled = true;
			break;
		}
		}
		
		if (!handled) {
			// Unknown ids fall through to the superclass handler.
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
        MenuInflater inflater = getMenuInflater();        
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		// The menu items are kept so that updateGotoItem and updateCacheMenuItems can toggle them
		// between menu rebuilds.
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        
        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null){
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            	
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); 
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            // Remove share option
            menu.removeItem(R.id.share);
        }
			
		return super.createOptionsMenu(inflater, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem itemSelected) {
		boolean itemHandled = false;
		
		Intent i = null;
        String title = "";
        Playlist list = null;
		switch (itemSelected.getItemId()) {
		// The cancel, delete and download options act on the shown episode's URI. Delete and
		// download go through an explicit service intent when the cache service is not bound.
		case R.id.cancel_download:
	        if (audioCacheService != null) {
	        	audioCacheService.cancelDownload(getCurrentPath());
	        }
			itemHandled = true;
			break;
		case R.id.delete:
            if (audioCacheService != null) {
                audioCacheService.delete(getCurrentPath());
            } else {
    			Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
    			serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentPath());
    			startService(serviceIntent);
            }
			itemHandled = true;
			break;
		case R.id.download:
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentPath(), false);
			} else {
    			Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
    			serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentPath());
    			serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
    			startService(serviceIntent);
    		}
			itemHandled = true;
			break;
        case R.id.goto_current_track:
            // Jumps to the playlist's own current track; a current index of -1 and a missing
            // playlist each produce a toast.
            list = playlist;
            if (list != null) {
                int currentTrack = list.getCurrentIndex();
                if (currentTrack != -1) {
                    showTrack(currentTrack);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            
            itemHandled = true;
            break;
        case R.id.preferences:
            i = new Intent(this, PodcastPreferences.class);
            startActivity(i);
            itemHandled = true;
            break;
        case R.id.rewind:
            // Same rule as the rewind context entry: the service is rewound only when it plays
            // this playlist.
            if (isPlayingThisPlaylist()) {
                audioService.seekTo(0);
                if (audioCacheService != null && playlist != null) {
                    AudioItem item = playlist.getCurrentItem();
                    if (item != null) {
                        audioCacheService.setPosition(item.uri, 0);
                    }
                }
                if (getSeekBar() != null && isPlayingThisTrack()) {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            itemHandled = true;
            break;
        case R.id.share:
            // Share the episode title, details and link
            title = getTitle().toString();
            if (playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                title = "";
                if (item != null) {
                    title = item.title; 
                    
                    String artist = item.artist;
                    String album = item.album;
                    
                    String release = item.date;
                    Date releaseDate = null;
                    
                    boolean hasArtist = artist != null && artist.length() > 0;
                    boolean hasAlbum = album != null && album.length() > 0;
                    boolean hasRelease = release != null && release.length() > 0;
                    
                    if (hasArtist || hasAlbum || hasRelease) {
                        title = title + " (";
                        
                        if (hasArtist) {
                            title = title + artist;
                            if (hasAlbum) {
                                title = title + ", " + album;
                            }
                            if (hasRelease) {
                                releaseDate = DateParser.parse(release);
                                if (releaseDate != null) {
                                    title = title + ", " + DateUtils.formatDateTime(this, releaseDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                        } else if (hasAlbum) {
                            title = title + album;
                            if (hasRelease) {
                                releaseDate = DateParser.parse(release);
                                if (releaseDate != null) {
                                    title = title + ", " + DateUtils.formatDateTime(this, releaseDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                        } else if (hasRelease) {
                            releaseDate = DateParser.parse(release);
                            if (releaseDate != null) {
                                title = title + DateUtils.formatDateTime(this, releaseDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        }
                        
                        title = title + ")";
                    }
                    
                    title = title + " ";
                    title = title + item.uri;
                }
            }
            // A plain-text ACTION_SEND lets the user pick any app that shares text; the text is
            // wrapped in the listening_to string.
            i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType( "text/plain" );
            i.putExtra( android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
            startActivity( i );
            
            itemHandled = true;
            break;
		case R.id.stop:
            // STOP is sent only when the service plays this playlist, even if it is on another
            // track of it.
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                startService(intent);
            }
            itemHandled = true;
			break;
		}
		
		if (!itemHandled) {
			itemHandled = super.onOptionsItemSelected(itemSelected);
		}
		
		return itemHandled;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    // Go-to-current is shown only when the service plays this playlist, its current index is
	    // set and it is not the shown track.
	    if (gotoCurrentItem != null) {
    	    if (playlist != null && audioService != null) {
    	    	boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
    	    	int currentTrackIndex = playlist.getCurrentIndex();
    	        boolean hasCurrentTrack = currentTrackIndex != -1;
                gotoCurrentItem.setVisible(playingThisPlaylist && hasCurrentTrack && currentTrackIndex != trackIndex);
    	    } else {
    	        gotoCurrentItem.setVisible(false);
    	    }
	    }

        // The same rules as updateCacheMenuItems are applied on each menu preparation, with two
        // differences: downloadEnabled must also be true, and cancel covers queued as well as
        // downloading items.
        if (downloadEnabled && audioCacheService != null && playlist != null) {
            String path = getCurrentPath();
            AudioItem item = playlist.getItem(trackIndex);
            boolean isExternal = item != null && item.isRemote() && !audioCacheService.isCached(path);
            
            if (downloadItem != null) {
                downloadItem.setVisible(isExternal && canStartDownload(path));
            }
            
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(isExternal && isQueuedOrDownloading(path));
            }
            
            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentPath()));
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
	
    @Override
    protected void applyColors(int backColor, int foreColor) {
        // A background of -1 leaves the current background unchanged; any other value is stored
        // and painted on the controls and header.
        if (backColor != -1) {
            backgroundColor = backColor;
            
            LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(backgroundColor);
            }
            
            LinearLayout header = (LinearLayout)findViewById(R.id.episode_header);
            if (header != null) {
                header.setBackgroundColor(backgroundColor);
            }
        }
        
        applyTheme(foreColor);
    }
    
    private void applyTheme(int foreColor) {
        // With -1 the text color comes from the toolbar theme, provided that attribute resolves to
        // a theme id; otherwise the previous textColor is kept. Any other value is used directly.
        if (foreColor == -1) {
            int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                int c = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
                textColor = c;
            }
        } else {
            textColor = foreColor;
        }
        
        ImageView playButton = (ImageView)findViewById(R.id.play);
        if (playButton != null) {
            // SRC_IN tints the button icons entirely with the text color while keeping their
            // shapes.
            playButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        
        ImageView pauseButton = (ImageView)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        
        TextView currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setTextColor(textColor);
        }
        
        TextView statusTextView = (TextView)findViewById(R.id.status_text);
        if (statusTextView != null) {
            statusTextView.setTextColor(textColor);
        }
        
        TextView totalTimeView = (TextView)findViewById(R.id.time_total);
        if (totalTimeView != null) {
            totalTimeView.setTextColor(textColor);
        }
        
        TextView trackTextView = (TextView)findViewById(R.id.track_text);
        if (trackTextView != null) {
            trackTextView.setTextColor(textColor);
        }
        
        TextView releaseDateTextView = (TextView)findViewById(R.id.date_text);
        if (releaseDateTextView != null) {
            releaseDateTextView.setTextColor(textColor);
        }
    }

	@Override
	protected boolean isAdEnabled() {
		// Ads are governed by the shared AdHelper, queried with the key "none".
		return adHelper.isEnabled(this, "none");
	}
	
	@Override
	public void onBackPressed() {
		// Closes the activity before the default back handling runs.
		finish();
		super.onBackPressed();
	}

	@Override
	protected void setContentLayout() {
		// Supplies the layout that holds the controls stub and the episode views looked up
		// elsewhere.
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	public String[] getActivityClasses() {
		// The list of activity classes comes from a string-array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isHomeActivity() {
	    // Always reports this activity as a home activity to the base class.
	    return true;
	}
	
    @Override
    protected String getActivityType() {
        // A fixed type label for this activity.
        return "Podcast Episode";
    }
    
	@Override
    public void loadAds() {
    	super.loadAds();
        // After the base class loads its ads, the content banner is loaded again into the same
        // layout used in onCreate.
        LinearLayout adContentLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adContentLayout);
    }
	
	@Override
	protected String getActivityTitle() {
    	// The title comes from the episode activity's string resource, the same one onCreate
    	// passes to setActivityTitle.
    	return getString(R.string.Podcast_1604905530_b0e71dfbfd_activity_title);
    }
}
