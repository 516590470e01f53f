/*
 * Shows one podcast episode with its title, date, description, playback position and cache status,
 * and lets the user play, pause, stop, rewind, seek, download, delete or share it. Playback goes
 * through AudioService, while downloads and saved positions go through AudioCacheService. onStart
 * binds both services and registers three local broadcast receivers, and onStop unbinds and
 * unregisters them, so the service fields are null while stopped and are filled in later by the
 * two ServiceConnections. The shown track is the pair playlist and trackIndex, which loadTrack
 * sets before it redraws the views. Handlers compare incoming URIs, the service's playlist and its
 * currentIndex against that pair, so events for other tracks are either ignored or return the
 * controls to their idle look.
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

public class Podcast_1604924277_bf6e28895c_Episode extends MivorioActivity {

	/**
	 * Commands sent to AudioService as explicit component intents. START is used only for binding
	 * in onStart, PLAY goes through launchAudioIntent, and PAUSE and STOP go out through
	 * startService.
	 */
	private static final String AUDIO_ACTION_START = "com.mivorio.dev468896.app500418.audio.action.START";
	private static final String AUDIO_ACTION_PLAY = "com.mivorio.dev468896.app500418.audio.action.PLAY";
	private static final String AUDIO_ACTION_PAUSE = "com.mivorio.dev468896.app500418.audio.action.PAUSE";
	private static final String AUDIO_ACTION_STOP = "com.mivorio.dev468896.app500418.audio.action.STOP";

	/**
	 * START is both started and bound in onStart. DOWNLOAD and DELETE are intent fallbacks used
	 * when cacheService is still null, for example before the binding has connected.
	 */
	private static final String CACHE_ACTION_START = "com.mivorio.dev468896.app500418.AudioCache.action.START";
	private static final String CACHE_ACTION_DOWNLOAD = "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD";
	private static final String CACHE_ACTION_DELETE = "com.mivorio.dev468896.app500418.AudioCache.action.DELETE";

	/**
	 * Actions in the AudioServiceReceiver filter. They are delivered through
	 * LocalBroadcastManager, so they reach this receiver only from senders inside the same
	 * process.
	 */
	private static final String AUDIO_BROADCAST_STATE_CHANGED = "com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED";
	private static final String AUDIO_BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED";
	private static final String AUDIO_BROADCAST_POSITION_CHANGED = "com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED";
	private static final String AUDIO_BROADCAST_TRACK_CHANGED = "com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED";
	private static final String AUDIO_BROADCAST_ERROR = "com.mivorio.dev468896.app500418.broadcast.ERROR";

	/**
	 * Downloader events. Each branch that handles one reads the source address from EXTRA_FROM_URI
	 * and acts only when it matches getCurrentUrl().
	 */
	private static final String DOWNLOADER_BROADCAST_DOWNLOADED = "com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED";
	private static final String DOWNLOADER_BROADCAST_PROGRESS = "com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS";
	private static final String DOWNLOADER_BROADCAST_CANCELLED = "com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED";
	private static final String DOWNLOADER_BROADCAST_ERROR = "com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR";

	/**
	 * Cache service events. LOADED carries EXTRA_FILENAME, STATUS_CHANGE carries EXTRA_FILE and
	 * EXTRA_STATUS, and the others are matched on EXTRA_FROM_URI.
	 */
	private static final String CACHE_BROADCAST_LOADED = "com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED";
	private static final String CACHE_BROADCAST_DOWNLOADING = "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING";
	private static final String CACHE_BROADCAST_DOWNLOADED = "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED";
	private static final String CACHE_BROADCAST_STATUS_CHANGE = "com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE";
	private static final String CACHE_BROADCAST_ALREADY_IN_CACHE = "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE";
	private static final String CACHE_BROADCAST_DELETED = "com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED";
	private static final String CACHE_BROADCAST_CANCELLED = "com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED";
	private static final String CACHE_BROADCAST_ERROR = "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR";

	/**
	 * Key for the track index in the intent that opens this screen, read in onCreate, onStart and
	 * onNewIntent. EXTRA_TRACK_INDEX is a different key, used in intents to and broadcasts from
	 * AudioService.
	 */
	private static final String TRACK_INDEX = "TRACK_INDEX";
	private static final String EXTRA_TRACK_INDEX = "com.mivorio.dev468896.app500418.extra.TRACK_INDEX";
	private static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev468896.app500418.extra.PLAYER_TYPE";
	private static final String EXTRA_SEEK_TO = "com.mivorio.dev468896.app500418.extra.SEEK_TO";
	private static final String EXTRA_FROM_URI = "com.mivorio.dev468896.app500418.extra.FROM_URI";
	private static final String EXTRA_AUTOPLAY = "com.mivorio.dev468896.app500418.extra.AUTOPLAY";
	private static final String EXTRA_AUTOPLAY_INTENT = "com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT";
	private static final String EXTRA_STATE = "com.mivorio.dev468896.app500418.extra.STATE";
	private static final String EXTRA_CURRENT_ITEM = "com.mivorio.dev468896.app500418.extra.CURRENT_ITEM";
	private static final String EXTRA_FILE = "com.mivorio.dev468896.app500418.extra.FILE";
	private static final String EXTRA_SEEK_POSITION = "com.mivorio.dev468896.app500418.extra.SEEK_POSITION";
	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.extra.FILENAME";
	private static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE";
	private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.extra.STATUS";
	private static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES";
	private static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev468896.app500418.extra.TOTAL_BYTES";

	// Context menu item ids
	private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_MENU_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_PLAY_STREAM = 14;
	private static final int CONTEXT_MENU_PLAY = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_REWIND = 18;
	private static final int CONTEXT_MENU_DELETE = 19;

	/**
	 * Static switch that gates the download entries in both the context menu and the options menu.
	 */
	private static boolean offerDownloads = true;

	/**
	 * One helper shared by every instance of this screen; isAdEnabled asks it with the key "none".
	 */
	private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

    /**
     * -1 means not looked up yet; onCreate resolves it once through ActivityUtils, and loadTrack
     * passes it to ActivityUtils.getActivityTitle.
     */
    int activityIndex = -1;
	private int accentColor;
	
	/**
	 * Index into playlist of the episode on screen, or -1 when none is loaded. Only loadTrack
	 * changes it, and only after the playlist returns an item for the new index.
	 * onSaveInstanceState stores it under "Track".
	 */
	private int trackIndex = -1;
	/**
	 * May be swapped for the service's own instance when the two are the same playlist, so that
	 * getCurrentIndex and getCurrentItem read what the service is playing.
	 */
	private Playlist playlist;
	private AudioService audioService;
	private AudioCacheService cacheService;
	private LocalBroadcastManager localBroadcastManager;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private SeekBar seekBar;
	private ProgressBar downloadProgress;
	private TextView statusText;
	private TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * Phase of the blinking current-time view; each tick of blinkTimer shows or hides the view and
	 * then flips this flag.
	 */
	private boolean blinkVisible;
	/**
	 * Tint used for the play and pause icons and the text views until applyColors resolves a theme
	 * colour or receives one.
	 */
	private int textColor = 0xDFFFFFFF;
	private boolean shareEnabled = true;

	private MenuItem gotoItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * audioBinding is set before bindService so that a second onStart cannot bind again while the
     * first connection is still pending. onStop clears both flags.
     */
    private boolean audioBound;
    private boolean audioBinding;
    private AudioServiceReceiver audioReceiver;

    /**
     * Same pattern for the cache service, but onStop unbinds only when cacheBound is set and
     * resets cacheBinding only in that case.
     */
    private boolean cacheBound;
    private boolean cacheBinding;
    private AudioCacheServiceReceiver cacheReceiver;

	private FileDownloaderReceiver downloaderReceiver;

	/**
	 * Starts as STREAM and is replaced in every onStart from PodcastPreferences. The play button
	 * and the context-menu Play entry pass it to playEpisode.
	 */
	private PlayerType playerType = PlayerType.STREAM;

    /**
     * Created on the thread that builds the activity. It runs the delayed status restore after a
     * cached file is deleted.
     */
    private final Handler handler = new Handler();

    private PlayClickListener playListener = new PlayClickListener();
    private PauseClickListener pauseListener = new PauseClickListener();

    /**
     * Runs once the audio binding connects and decides which playlist the service and this screen
     * share.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder is a WeakBinder; when its referent is already gone, the method returns
            // with audioBound still false.
            audioService = (AudioService) ((WeakBinder) binder).reference.get();
            if (audioService == null) {
                return;
            }

            audioBound = true;

            // Drawn first so that the bar shows the service's position before the playlist
            // decision below, which may load another track.
            updateSeekBar();

            if (playlist != null) {
                // Playlist defined in activity takes priority.
                Playlist playingPlaylist = audioService.getPlaylist();
                if (playingPlaylist == null || playingPlaylist.size() == 0) {
                    // If nothing is playing (yet) prepare this playlist
                    audioService.setPlaylist(playlist);
                    // 2 is the player type this screen sends as EXTRA_PLAYER_TYPE and requires in
                    // STATE_CHANGED broadcasts. Setting it here makes the service's later state
                    // broadcasts pass that check.
                    audioService.playerType = 2;
                } else if (playlist.isSamePlaylist(playingPlaylist)) {
                    // Activity and service playlist are the same - use active one
                    playlist = playingPlaylist;
                } else {
                    // If what's playing isn't preparing, playing or paused, then use this playlist
                    if (playingPlaylist.state != PlaybackState.Preparing
                            && playingPlaylist.state != PlaybackState.Playing
                            && playingPlaylist.state != PlaybackState.Paused)
                    {
                        // Replaces the service's playlist only when it is idle in some other
                        // state, so playback of another podcast that is preparing, playing or
                        // paused is not interrupted.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                }

				// Rebuilds the options menu so that the goto-current-track entry is recomputed
				// against the playlist settled above.
				supportInvalidateOptionsMenu();

                // Blink the current time if this track is paused.
                if (audioService != null) {
					// Blinks only if the shown track is the playlist's current one, the service is
					// paused, and that item matches what the service holds.
					if (playlist.getCurrentIndex() == trackIndex
							&& audioService.state == PlaybackState.Paused) {
						AudioItem currentTrack = playlist.getCurrentItem();
						if (currentTrack != null
								&& currentTrack.isSameAs(audioService.getCurrentItem())) {
							startBlink();
						}
					}
                }
            } else {
                // When this screen has no playlist of its own, it adopts the service's playlist if
                // that playlist is non-empty, was played with type 2, and names this class, either
                // exactly or through activityName being contained in the class name.
                Playlist playingPlaylist = audioService.getPlaylist();
                if (playingPlaylist != null && playingPlaylist.size() > 0) {
                    // If the service's playlist belongs to this podcast, display it.
		            if (audioService.getPlayerType() == 2) {
			            String thisClassName = getClass().getName();
			            if (thisClassName.equals(playingPlaylist.activityClassName)
					            || thisClassName.contains(playingPlaylist.activityName)) {
				            playlist = playingPlaylist;
				            loadTrack(playlist.getCurrentIndex());
			            }
		            }
                }
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
            audioBound = false;
            audioService = null;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // cacheBound is set even if the weak reference came back empty, so onStop will still
            // unbind this connection.
            cacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            cacheBound = true;
	        if (cacheService != null) {
		        // Calls mergeAndDelete on the shared cache file and then selects this podcast's
		        // own file. This happens before any status or position read below, so those reads
		        // come from this podcast's file. onStart repeats the same two calls when the
		        // service is already bound.
		        cacheService.mergeAndDelete("audio_cache.dat");
		        cacheService.setCurrentFile("Podcast_1604924277_bf6e28895c_cache.dat");

		        if (playlist != null) {
			        AudioItem trackItem = playlist.getItem(trackIndex);
			        if (trackItem != null) {
				        // Shows the cached status of the displayed track as soon as the cache is
				        // reachable.
				        refreshCacheStatus(trackItem.uri);

				        // If the current track is playing, then it will set the progress bar.
				        boolean isCurrentPlaylist = audioService != null
						        && playlist.isSamePlaylist(audioService.getPlaylist())
						        && (audioService.currentIndex == trackIndex);

				        // When the service is playing this very track, the seek updater owns the
				        // bar; otherwise the bar shows the position saved in the cache.
				        if (!isCurrentPlaylist) {
					        updateCachedProgress(trackItem.uri);
				        }
			        }

			        // The menu was built before the cache was bound, so the visibility of the
			        // download, cancel and delete entries is recalculated here.
			        updateOptionsMenu();
		        }
	        }
        }

        public void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            cacheService = null;
        }
    };

	/**
	 * Each tick of the timer alternates the current-time view between visible and invisible.
	 * startBlink and stopBlink drive the timer, and stopBlink also leaves the view visible.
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

    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
	        // Plays with the player type from the preferences. Entries in the context menu can
	        // force STREAM instead.
	        playEpisode(playerType);

			getString(R.string.Podcast_1604924277_bf6e28895c_activity_title);
        }
    }

    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
	        pausePlayback();
        }
     }

    /**
     * Refreshes the bar from the service once a second. It reposts itself only while the service
     * is playing, so pausing or stopping ends the loop, and the next updateSeekBar call restarts
     * it.
     */
    private Runnable seekUpdater = new Runnable() {
         @Override
         public void run() {
             if (seekBar != null && audioService != null
                     && (audioService.isPlaying() || audioService.isPaused()))
             {
		        // The position is copied only when the service plays this playlist at the shown
		        // index; otherwise the bar keeps its saved or dragged value.
		        boolean isCurrentPlaylist = playlist != null
				        && playlist.isSamePlaylist(audioService.getPlaylist());

		        isCurrentPlaylist = isCurrentPlaylist
				        && (audioService.currentIndex == trackIndex);

		         if (isCurrentPlaylist) {
		             int position = audioService.getPosition();
		             // Zero or negative positions show as "0:00" with the bar at the start.
		             if (position > 0) {
			             seekBar.setProgress(position);
			             setCurrentTime(FormatUtils.formatMilliseconds(position));
		             } else {
						 seekBar.setProgress(0);
						 setCurrentTime("0:00");
		             }
		         }

		         if (audioService.isPlaying()) {
			         seekBar.postDelayed(seekUpdater, 1000);
		         }
         	}
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    localBroadcastManager = LocalBroadcastManager.getInstance(this);

	    setActivityTitle(R.string.Podcast_1604924277_bf6e28895c_activity_title);

		// Replaces the music_controls stub with the episode controls layout. An id of -1
		// (View.NO_ID) means the inflated root keeps the id from its own layout.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.episode_controls);
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}

        // Views are looked up only if not yet cached. Each control is registered for a context
        // menu, so a long press opens onCreateContextMenu, while a normal tap runs the listeners.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playListener);
            registerForContextMenu(playButton);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseListener);
            registerForContextMenu(pauseButton);
        }

        // The click listener for the whole button area is chosen later by setControlsVisible,
        // depending on whether playback is running.
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
	    if (buttonsView != null) {
		    registerForContextMenu(buttonsView);
	    }

	    if (activityIndex == -1) {
		    activityIndex = ActivityUtils.indexOfActivityClass(this,
				    "com.mivorio.dev468896.app500418.Podcast_1604924277_bf6e28895c");
	    }

        // playlist is still null in a new instance at this point, so the restored index is
        // actually loaded by onStart, which sees trackIndex != -1.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }

		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int trackIndex = intent.getIntExtra(TRACK_INDEX, -1);
				playlist = Podcast_1604924277_bf6e28895c_PlaylistManager.getCurrentPlaylist();
                loadTrack(trackIndex);
			}
		}

		AdLoader.loadBanner(this,
				(LinearLayout)findViewById(R.id.contentAdLayout));

		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // -1 asks applyColors to take the text colour from the toolbar theme.
        applyColors(-1);
    }

	@Override
	protected final boolean isHomeActivity() {
		return true;
	}

    @Override
    protected final void applyColors(int backgroundColor, int textColor) {
        if (backgroundColor != -1) {
            this.accentColor = backgroundColor;

            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(this.accentColor);
            }

            LinearLayout episodeHeader = (LinearLayout) findViewById(R.id.episode_header);
            if (episodeHeader != null) {
                episodeHeader.setBackgroundColor(this.accentColor);
            }
        }

        applyColors(textColor);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves -1 as well, so a restore with no loaded track keeps -1.
        outState.putInt("Track", trackIndex);
    }

	@Override
	public void onStart() {
		super.onStart();

		// The playlist comes from the manager only when none is held. A restored or loaded
		// trackIndex takes priority over the index in the launching intent.
		if (playlist == null) {
			playlist = Podcast_1604924277_bf6e28895c_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int trackIndex = intent.getIntExtra(TRACK_INDEX, -1);
					if (trackIndex != -1) {
						loadTrack(trackIndex);
					}
				}
			}
		}

		// Read on each start so that a change made in the preferences screen applies as soon as
		// the user returns.
		playerType = PodcastPreferences.getPlayerType(this);

		// The audio service is bound with BIND_AUTO_CREATE but not started here; playback is
		// started later through startService in launchAudioIntent.
		if (!audioBound && !audioBinding) {
			audioBinding = true;
			Intent serviceIntent = new Intent(AUDIO_ACTION_START, null, getApplicationContext(), AudioService.class);
			serviceIntent.putExtra(EXTRA_PLAYER_TYPE, 2);
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			// The cache service is both started and bound. Being started keeps it running after
			// onStop unbinds, and BIND_IMPORTANT raises the priority of its process while bound.
			Intent serviceIntent = new Intent(CACHE_ACTION_START, null, getApplicationContext(), AudioCacheService.class);
			startService(serviceIntent);
			bindService(serviceIntent, cacheConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
		} else if (cacheBound) {
			if (cacheService != null) {
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.setCurrentFile("Podcast_1604924277_bf6e28895c_cache.dat");
			}
		}

		// Each receiver is created and registered only when its field is null. onStop unregisters
		// it and sets the field back to null, so every start registers exactly one of each.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter(AUDIO_BROADCAST_STATE_CHANGED);
			filter.addAction(AUDIO_BROADCAST_NOW_PLAYING_TEXT_CHANGED);
			filter.addAction(AUDIO_BROADCAST_POSITION_CHANGED);
			filter.addAction(AUDIO_BROADCAST_TRACK_CHANGED);
			filter.addAction(AUDIO_BROADCAST_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				localBroadcastManager.registerReceiver(audioReceiver, filter);
			}
		}

		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter(DOWNLOADER_BROADCAST_DOWNLOADED);
			filter.addAction(DOWNLOADER_BROADCAST_PROGRESS);
			filter.addAction(DOWNLOADER_BROADCAST_CANCELLED);
			filter.addAction(DOWNLOADER_BROADCAST_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null) {
				localBroadcastManager.registerReceiver(downloaderReceiver, filter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter(CACHE_BROADCAST_DOWNLOADED);
			filter.addAction(CACHE_BROADCAST_LOADED);
			filter.addAction(CACHE_BROADCAST_DOWNLOADING);
			filter.addAction(CACHE_BROADCAST_STATUS_CHANGE);
			filter.addAction(CACHE_BROADCAST_ALREADY_IN_CACHE);
			filter.addAction(CACHE_BROADCAST_DELETED);
			filter.addAction(CACHE_BROADCAST_CANCELLED);
			filter.addAction(CACHE_BROADCAST_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				localBroadcastManager.registerReceiver(cacheReceiver, filter);
			}
		}

		// On a first start audioService is still null because binding is asynchronous, so this
		// call only finds the bar; onServiceConnected calls it again.
		updateSeekBar();

	}

    /**
     * Syncs the bar and time labels with the service when it plays the shown track, otherwise with
     * the cache's saved position. It also installs the drag listener and shows the matching play
     * or pause button. Nothing beyond looking up the bar happens while audioService is null.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null) {
				boolean isCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());

				isCurrentPlaylist = isCurrentPlaylist && (audioService.currentIndex == trackIndex);

				// Only a prepared service at the shown index supplies the maximum and position. In
				// the other branch the maximum stays as loadTrack set it from the item's duration.
				if (audioService.isPrepared() && isCurrentPlaylist) {
					seekBar.setMax(audioService.getDuration());
					int position = audioService.getPosition();
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int totalTime = audioService.getDuration();
					if (totalTime > 0) {
						setTotalTime(FormatUtils.formatMilliseconds(totalTime));
					} else {
						setTotalTime("0:00");
					}
					// Starts the once-per-second updater only while audio is actually running.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					AudioItem trackItem = null;
					if (playlist != null) {
						trackItem = playlist.getItem(trackIndex);
					}
					if (cacheService != null && trackItem != null) {
						int position = cacheService.getPosition(trackItem.uri);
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

				// Replaced on every call. A drag seeks the service only when it plays this track,
				// but the time label and the cache position are updated in every case, so a later
				// play starts from the dragged point through getSeekPosition.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
												  boolean fromUser)
					{
						if (fromUser && audioService != null) {
							boolean isCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());

							isCurrentPlaylist = isCurrentPlaylist && (audioService.currentIndex == trackIndex);

							if (isCurrentPlaylist) {
								audioService.seekTo(progress);
							}

							setCurrentTime(FormatUtils.formatMilliseconds(progress));

							if (cacheService != null) {
								cacheService.setPosition(getCurrentUrl(),
										progress);
							}
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
					}
				});

				// Pause is shown only when the service is playing and its playlist and index match
				// this screen.
				setControlsVisible(audioService.isPlaying() && isCurrentPlaylist);
			}
		}
    }

    @Override
    public void onStop() {
        super.onStop();
	    AudioCacheService.release(this, cacheService);
        // The audio binding is dropped even while still pending, so a connection that has not yet
        // arrived is cancelled along with the flags.
        if (audioBound || audioBinding) {
            unbindService(audioConnection);
            audioBound = false;
            audioBinding = false;
            audioService = null;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBinding = false;
	        cacheService = null;
        }

        // Unregistering here and clearing the fields lets the next onStart register fresh
        // receivers, without leaving a stale receiver that would update hidden views.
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

	    // Clearing the cached views makes the next lookup find the views again through
	    // findViewById.
	    statusText = null;

	    seekBar = null;
    }

    @Override
    public void onDestroy() {
        // Stops the blink ticks before the activity goes away, so the timer no longer runs the
        // view-toggling runnable.
        if (blinkTimer != null) blinkTimer.stop();
        super.onDestroy();
    }

    @Override
	protected final boolean isAdEnabled() {
		return adHelper.isEnabled(this, "none");
	}

	@Override
	public final String[] getActivityClasses() {
		// The activity class list comes from a string-array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return "Podcast Episode";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604924277_bf6e28895c_activity_title);
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

    @Override
    public final void loadAds() {
        super.loadAds();

        AdLoader.loadBanner(this,
                (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent serviceIntent;
        // Cases that break fall through to the final return true; cases that return skip it. Any
        // id not listed here goes to the superclass.
        switch (item.getItemId()) {
            case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
	            // Download and play: with the cache bound, it hands the URL and a play
	            // PendingIntent to download. Otherwise it sends a DOWNLOAD intent that carries the
	            // autoplay flag and the same PendingIntent. Without a playlist or item, nothing
	            // happens.
	            if (playlist != null) {
		            AudioItem currentMedia = playlist.getItem(trackIndex);
		            if (currentMedia != null) {
			            int requestCode = RequestCodes.next();
			            PendingIntent playPendingIntent = Podcast_1604924277_bf6e28895c.createPlayPendingIntent(this, playlist, trackIndex, currentMedia.title, requestCode);
			            if (cacheService != null) {
				            cacheService.download(getCurrentUrl(), false, true, playPendingIntent);
				            break;
			            }
			            serviceIntent =
					            new Intent(CACHE_ACTION_DOWNLOAD, null,
							            getApplicationContext(),
							            AudioCacheService.class);
			            serviceIntent.putExtra(EXTRA_FROM_URI, getCurrentUrl());
			            serviceIntent.putExtra(EXTRA_AUTOPLAY, true);
			            serviceIntent.putExtra(EXTRA_AUTOPLAY_INTENT, playPendingIntent);
			            startService(serviceIntent);
			            break;
		            }
	            }
                return true;

            // Plain download with no autoplay, either direct or by intent, depending on whether
            // the cache is bound.
            case CONTEXT_MENU_DOWNLOAD: {
                if (cacheService != null) {
	                cacheService.download(getCurrentUrl(), false);
	                return true;
                }
                serviceIntent =
                    new Intent(CACHE_ACTION_DOWNLOAD, null,
                               getApplicationContext(),
                               AudioCacheService.class);
                serviceIntent.putExtra(EXTRA_FROM_URI, getCurrentUrl());
                serviceIntent.putExtra(EXTRA_AUTOPLAY, false);
                startService(serviceIntent);
                return true;
            }

	        // Cancelling needs a bound cache; otherwise the tap does nothing.
	        case CONTEXT_MENU_CANCEL_DOWNLOAD:
		        if (cacheService != null) {
			        cacheService.cancelDownload(getCurrentUrl());
		        }
		        return true;

            case CONTEXT_MENU_PLAY_STREAM:
                playEpisode(PlayerType.STREAM);
                break;

            case CONTEXT_MENU_PLAY:
                playEpisode(playerType);
                break;

            case CONTEXT_MENU_PAUSE:
	            // Pause is sent only when the service is on this exact track, which pausePlayback
	            // checks again.
	            if (isEpisodePlaying()) {
					pausePlayback();
	            }
                return true;

            case CONTEXT_MENU_STOP:
	            // Stop requires only that the service plays this playlist; the index does not
	            // matter.
	            if (isPlaylistPlaying()) {
		            serviceIntent =
				            new Intent(AUDIO_ACTION_STOP, null,
						            getApplicationContext(), AudioService.class);
		            startService(serviceIntent);
		            return true;
	            }
                return true;

            // Rewind seeks the service to 0 and clears the saved position of the playlist's
            // current item. It moves the bar only if that item is the one on screen, because a
            // different track of the same playlist may be playing.
            case CONTEXT_MENU_REWIND:
	            if (isPlaylistPlaying()) {
		            audioService.seekTo(0);
		            if (cacheService != null && playlist != null) {
			            AudioItem currentTrack = playlist.getCurrentItem();
			            if (currentTrack != null) {
				            cacheService.setPosition(currentTrack.uri, 0);
			            }
		            }
		            if (getSeekBar() != null && isEpisodePlaying()) {
			            seekBar.setProgress(0);
			            setCurrentTime("0:00");
			            return true;
		            }
                }
                return true;

            // Deletes the cached file for the shown track, by a direct call or a DELETE intent.
            case CONTEXT_MENU_DELETE: {
                if (cacheService != null) {
	                cacheService.delete(getCurrentUrl());
	                return true;
                }
                serviceIntent =
                        new Intent(CACHE_ACTION_DELETE, null,
                                getApplicationContext(),
                                AudioCacheService.class);
                serviceIntent.putExtra(EXTRA_FROM_URI, getCurrentUrl());
                startService(serviceIntent);
                return true;
            }

            default:
                return super.onContextItemSelected(item);
        }

		getString(R.string.Podcast_1604924277_bf6e28895c_activity_title);
		return true;
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		if (menu == null) {
			return;
		}

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (cacheService != null && playlist != null) {
			AudioItem currentMedia = playlist.getItem(trackIndex);
			if (currentMedia != null && currentMedia.isRemote() && !cacheService.isCached(getCurrentUrl())) {
				// Download entries appear only while the cache status is not queued, downloading,
				// downloaded or playing.
				if (offerDownloads && canDownload(getCurrentUrl())) {
					addMenuItem(menu, CONTEXT_MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, CONTEXT_MENU_DOWNLOAD, R.string.audio_context_menu_download);
				}
				if (isQueuedOrDownloading(getCurrentUrl())) {
					addMenuItem(menu, CONTEXT_MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
				}

				String uri = getCurrentUrl();
				boolean canStream = false;
				if (cacheService != null) {
					CacheStatus status = cacheService.getStatus(uri);
					// Streaming is offered only when the track is not already streaming,
					// downloading, downloaded, playing or paused.
					canStream = status != CacheStatus.STREAMING
							&& status != CacheStatus.DOWNLOADING
							&& status != CacheStatus.DOWNLOADED
							&& status != CacheStatus.PLAYING
							&& status != CacheStatus.PAUSED;
				}
				if (canStream) {
					addMenuItem(menu, CONTEXT_MENU_PLAY_STREAM, R.string.audio_context_menu_stream);
				}
				if (isEpisodePlaying() && audioService.isPlaying()) {
					addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
				}
				if (isEpisodePlaying() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
				}
			} else if (audioService == null) {
				if (!isEpisodePlaying() || !audioService.isPlaying()) {
					addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
				}
			} else {
				if (!isEpisodePlaying() || !audioService.isPlaying()) {
					addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
				}
				if (isEpisodePlaying() && audioService.isPlaying()) {
					addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
				}
				if (isEpisodePlaying() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
				}
			}

			// Rewind is offered whenever the bar is past 0, which also covers a saved position on
			// a track that is not playing.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, CONTEXT_MENU_REWIND, R.string.audio_context_menu_rewind);
			}
			if (cacheService.isCached(getCurrentUrl())) {
				addMenuItem(menu, CONTEXT_MENU_DELETE, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * The menu may already hold an id from the superclass or an earlier add, so each id is added
	 * at most once.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int titleRes) {
		if (menu.findItem(itemId) == null) {
			menu.add(0, itemId, 0, titleRes);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            this.setIntent(intent);
            Playlist newPlaylist =
                    Podcast_1604924277_bf6e28895c_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                playlist = newPlaylist;
            }
            int trackIndex = intent.getIntExtra(TRACK_INDEX, -1);
            if (trackIndex != -1)
                this.loadTrack(trackIndex);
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
	public boolean onCreateOptionsMenu(Menu menu) {
        // Stores the download, cancel, delete and goto items so that onPrepareOptionsMenu,
        // updateOptionsMenu and updateGotoItem can toggle them without searching the menu.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoItem = menu.findItem(R.id.goto_current_track);

        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

		// Sharing is shown as a toolbar action with its own icon when enabled, and removed from
		// the menu otherwise.
		if (shareEnabled) {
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
        // Goto is visible when the service plays this playlist at a valid index other than the
        // shown one. For example, shown track 2 and current index 5 make it visible, and tapping
        // it loads track 5.
        if (gotoItem != null) {
            if (playlist != null && audioService != null) {
                boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();

                gotoItem.setVisible(isPlaying
						&& currentIndex != -1
						&& currentIndex != trackIndex);
            } else gotoItem.setVisible(false);
        }

		// Download items need offerDownloads, a bound cache and a playlist; otherwise all three
		// entries are hidden.
		if (offerDownloads && cacheService != null && playlist != null) {
            String uri = getCurrentUrl();

            AudioItem currentMedia = playlist.getItem(trackIndex);
			// Only a remote item that is not yet cached counts as downloadable; delete needs a
			// remote item that is cached.
			boolean isPodcast = (currentMedia != null
                    && currentMedia.isRemote() && !cacheService.isCached(uri));

			if (downloadItem != null) {
                downloadItem.setVisible(isPodcast && canDownload(uri));
			}
			if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(isPodcast
						&& isQueuedOrDownloading(uri));
			}
			if (deleteItem != null) {
                deleteItem.setVisible((currentMedia != null && currentMedia.isRemote())
						&& cacheService.isCached(getCurrentUrl()));
	        }
        } else {
            if (downloadItem != null) downloadItem.setVisible(false);
            if (cancelDownloadItem != null) cancelDownloadItem.setVisible(false);
            if (deleteItem != null) deleteItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		// Preferences and share only build an intent and break; every other handled item returns
		// directly.
		switch (item.getItemId()) {
			case R.id.cancel_download:
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentUrl());
				}
				return true;

			case R.id.delete:
				if (cacheService != null) {
					cacheService.delete(getCurrentUrl());
				} else {
					Intent intentService =
							new Intent(CACHE_ACTION_DELETE, null,
									getApplicationContext(),
									AudioCacheService.class);
					intentService.putExtra(EXTRA_FROM_URI, getCurrentUrl());
					startService(intentService);
				}
				return true;

			case R.id.download: {
			if (cacheService != null) {
					cacheService.download(getCurrentUrl(), false);
				} else {
					Intent intentService =
							new Intent(CACHE_ACTION_DOWNLOAD, null,
									getApplicationContext(),
									AudioCacheService.class);
					intentService.putExtra(EXTRA_FROM_URI, getCurrentUrl());
					intentService.putExtra(EXTRA_AUTOPLAY, false);
					startService(intentService);
			}
			return true;
		}

			// Jumps the screen to the playlist's current track, or explains why it can't with a
			// toast.
			case R.id.goto_current_track: {
			if (playlist != null) {
				int currentIndex = playlist.getCurrentIndex();
				if (currentIndex != -1) {
					loadTrack(currentIndex);
            } else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            } else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
			return true;
		}

			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				break;

			case R.id.rewind: {
			// Same rewind steps as the context menu: the service goes to 0 and the saved position
			// is cleared. The bar resets only when the shown track is the one playing.
			if (isPlaylistPlaying()) {
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					AudioItem currentTrack = playlist.getCurrentItem();
					if (currentTrack != null) {
						cacheService.setPosition(currentTrack.uri, 0);
					}
				}
				if (getSeekBar() != null && isEpisodePlaying()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
		}
		}
			return true;
		}

			// Builds "title (artist, album, date)" from the non-empty parts, then a space and the
			// URI. For example, title T, artist A, empty album and a parseable date give "T (A,
			// <formatted date>) <uri>". A date that does not parse is dropped. Without a playlist,
			// the window title is shared instead; with a playlist but no item, an empty string is
			// shared.
			case R.id.share:
				String shareText = "";

				String pageTitle = getTitle().toString();
				if (playlist != null) {
					AudioItem posting = playlist.getItem(trackIndex);
					if (posting != null) {
						String postingTitle = posting.title;
						String posterName = posting.artist;
						String postSpan = posting.album;
						String postDate = posting.date;

						boolean includePoster = posterName != null && posterName.length() > 0;
						boolean includeSpan = postSpan != null && postSpan.length() > 0;
						boolean includeDate = postDate != null && postDate.length() > 0;
						if (includePoster || includeSpan || includeDate) {
							postingTitle += " (";
							if (includePoster) {
								postingTitle += posterName;
								if (includeSpan) postingTitle += ", " + postSpan;
								if (includeDate) {
									Date date = DateParser.parse(postDate);
									if (date != null) {
										postingTitle += ", "
												+ DateUtils.formatDateTime(this, date.getTime(),
												DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (includeSpan) {
								postingTitle += postSpan;
								if (includeDate) {
									Date date = DateParser.parse(postDate);
									if (date != null) {
										postingTitle += ", "
												+ DateUtils.formatDateTime(this, date.getTime(),
												DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (includeDate) {
								Date date = DateParser.parse(postDate);
								if (date != null) {
									postingTitle +=
											DateUtils.formatDateTime(this, date.getTime(),
													DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}

							postingTitle += ")";
						}
						shareText += postingTitle;

						shareText += " ";
						shareText += posting.uri;
					}

					pageTitle = shareText;
				}

				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// The text is wrapped in the listening_to string before being handed to an
				// ACTION_SEND chooser-less intent.
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, pageTitle));
				break;

			// Stop is sent only when the service holds this screen's playlist.
			case R.id.stop:
				if (isPlaylistPlaying()) {
					Intent intentService =
							new Intent(AUDIO_ACTION_STOP, null,
									getApplicationContext(), AudioService.class);
					startService(intentService);
				}
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}

		// The rest run other activities or send an intent.
		if (intent != null) {
			startActivity(intent);
		}

		return true;
	}

	/**
	 * The intent is started first, so the service keeps running after unbind. If it is not yet
	 * bound, the intent also binds it, and onServiceConnected refreshes the bar; otherwise the bar
	 * is refreshed now.
	 */
	private void launchAudioIntent(Intent intent) {
		startService(intent);
		if (!audioBound) {
			audioBinding = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	/**
	 * Chooses how to play the shown track. A local file or asset plays directly. A live stream or
	 * a non-remote item does nothing. For a remote item: if cached, it plays the file; if the type
	 * is STREAM, it streams; if downloadable, it starts a download. Every play path passes the bar
	 * position as the seek point and saves it to the cache.
	 */
	private void playEpisode(PlayerType type) {
		if (playlist == null || !playlist.isValidIndex(trackIndex)) {
			return;
		}

		// When bound, the service gets this playlist and autoplay before the PLAY intent arrives;
		// when not bound, only the intent's track index and seek point tell it what to play.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
		}

			AudioItem currentMedia = playlist.getItem(trackIndex);
			if (currentMedia != null) {
				if (currentMedia.isLocalFile() || currentMedia.isAsset()) {
					Intent intent =
							new Intent(AUDIO_ACTION_PLAY,
									null,
									getApplicationContext(), AudioService.class);
					intent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
					intent.putExtra(EXTRA_PLAYER_TYPE, 2);
					// The bar holds the saved or dragged position, so playback resumes where the
					// user left off.
					int position = getSeekPosition();
					intent.putExtra(EXTRA_SEEK_TO, position);
					if (cacheService != null) {
						cacheService.setPosition(currentMedia.uri, position);
					}
					setStatusText(CacheStatus.PLAYING);
					launchAudioIntent(intent);

					return;
				} else if (currentMedia.isLiveStream() || !currentMedia.isRemote()) {
					return;
				}

				if (cacheService != null) {
					if (cacheService.isCached(currentMedia.uri)) {
						Intent intent =
								new Intent(AUDIO_ACTION_PLAY,
										null,
										getApplicationContext(), AudioService.class);
						intent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
						intent.putExtra(EXTRA_PLAYER_TYPE, 2);
						int position = getSeekPosition();
						intent.putExtra(EXTRA_SEEK_TO, position);
						cacheService.setPosition(currentMedia.uri, position);

						CacheStatus cacheStatus;
						// The label shows STREAMING if the service is already streaming this same
						// track, even though a cached copy exists.
						if (audioService != null &&
								isCurrentTrack(audioService.getCurrentItem().uri)
								&& audioService.isStreaming())
						{
							cacheStatus = CacheStatus.STREAMING;
						} else {
							cacheStatus = CacheStatus.PLAYING;
						}
						setStatusText(cacheStatus);

						launchAudioIntent(intent);
					} else if (type == PlayerType.STREAM) {
						Intent intent =
								new Intent(AUDIO_ACTION_PLAY,
										null,
										getApplicationContext(), AudioService.class);
						intent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
						intent.putExtra(EXTRA_PLAYER_TYPE, 2);
						int position = getSeekPosition();
						intent.putExtra(EXTRA_SEEK_TO, position);
						cacheService.setPosition(currentMedia.uri, position);

						CacheStatus cacheStatus;
						// The mirror case: a stream request on a track the service is playing from
						// a local file is labelled PLAYING.
						if (audioService != null &&
								isCurrentTrack(audioService.getCurrentItem().uri)
								&& audioService.isPlayingLocalFile())
						{
							cacheStatus = CacheStatus.PLAYING;
						} else {
							cacheStatus = CacheStatus.STREAMING;
						}
						setStatusText(cacheStatus);

						launchAudioIntent(intent);
					} else if (canDownload(currentMedia.uri)) {
						String uri = currentMedia.uri;
						if (uri != null && uri.length() > 0) {
							// Downloading requires available external storage. The saved position
							// is written first, so playback after the download starts there. A
							// false return from download is reported in a toast.
							if (StorageUtils.isStorageAvailable()) {
								cacheService.setPosition(currentMedia.uri, getSeekPosition());
								if (!cacheService.download(uri, true)) {
									Toast.makeText(this,
											R.string.error_unable_to_start_download,
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(this,
										R.string.error_external_storage_not_available,
										Toast.LENGTH_LONG).show();
							}
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_unable_to_access_cache,
							Toast.LENGTH_LONG).show();
				}
		}
	}

	/**
	 * True for any track of the same playlist. isEpisodePlaying additionally requires the
	 * service's index to equal trackIndex.
	 */
	private boolean isPlaylistPlaying() {
		return audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Mirrors AudioService events onto the controls of the shown track.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (AUDIO_BROADCAST_STATE_CHANGED.equals(action)) {
				String stateValue =
						intent.getStringExtra(EXTRA_STATE);
				int playerTypeValue = intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
				AudioItem mediaItem =
						intent.getParcelableExtra(EXTRA_CURRENT_ITEM);

				// A state change is applied only when the player type is 2, the shown track is the
				// playlist's current one, and the broadcast item matches it. Any other state
				// broadcast, such as another podcast starting, resets the bar and shows the play
				// button.
				if (playerTypeValue == 2
						&& playlist != null && mediaItem != null
						&& (playlist.getCurrentIndex() == trackIndex)
						&& mediaItem.isSameAs(playlist.getCurrentItem()))
				{
					// EXTRA_STATE must be the exact name of a PlaybackState constant, since
					// Enum.valueOf throws for any other value, null included.
					applyPlaybackState(PlaybackState.valueOf(stateValue));
					if (PlaybackState.valueOf(stateValue) == PlaybackState.Playing) {
						updateGotoItem();
					}
				} else {
					resetSeekBar();
					setControlsVisible(false);
					stopBlink();
				}

			} else if (AUDIO_BROADCAST_POSITION_CHANGED.equals(action)) {
				String filename = intent.getStringExtra(EXTRA_FILE);

				// The position is applied only when the broadcast file equals the shown track's
				// URI, and it is also stored in the cache as the resume point.
				if (isCurrentTrack(filename)) {
					int seekValue = intent.getIntExtra(EXTRA_SEEK_POSITION, 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(seekValue);
						setCurrentTime(FormatUtils.formatMilliseconds(seekValue));
					}
					if (cacheService != null) {
						cacheService.setPosition(filename, seekValue);
					}
				}

			} else if (AUDIO_BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
				// Nothing to update for the now playing text.
			} else if (AUDIO_BROADCAST_TRACK_CHANGED.equals(action)) {
				int newTrackIndex =
						intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
				// Follows the service to its new track, but only when it plays this screen's
				// playlist.
				if (newTrackIndex != trackIndex && isPlaylistPlaying()) {
					loadTrack(newTrackIndex);
				}

			} else if (AUDIO_BROADCAST_ERROR.equals(action)) {
				// Errors are shown only while the audio service is bound.
				if (audioService != null) {
					setStatusText(CacheStatus.ERROR);
				}
			}
		}
	}

	/**
	 * Only a positive saved position moves the bar. With none saved, the bar goes back to 0.
	 */
	private void updateCachedProgress(String url) {
		if (cacheService != null) {
			int progress = cacheService.getPosition(url);
			if (progress > 0 && getSeekBar() != null) {
				seekBar.setProgress(progress);
				setCurrentTime(FormatUtils.formatMilliseconds(progress));
			} else {
				resetSeekBar();
			}
		}
	}

	/**
	 * NONE stands in as the status whenever the cache service is not bound.
	 */
	private CacheStatus getCacheStatus(String uri) {
		CacheStatus status = CacheStatus.NONE;
		if (cacheService != null) {
			status = cacheService.getStatus(uri);
		}
		return status;
	}

	// Cache status of the item, or the fallback if the cache has none.
	private CacheStatus resolveStatus(String uri, CacheStatus fallback) {
		CacheStatus status;
		if (cacheService != null) {
			status = cacheService.getStatus(uri);
		} else {
			status = CacheStatus.NONE;
		}
		// For example, a cached status of DOWNLOADED is returned as it is, while NONE with a
		// fallback of STOPPED yields STOPPED.
		if (status != CacheStatus.NONE) {
			return status;
		}
		return fallback;
	}

	/**
	 * Used by the context menu and onPrepareOptionsMenu to offer cancel for both queued and active
	 * downloads.
	 */
	private boolean isQueuedOrDownloading(String uri) {
		if (cacheService == null) {
			return false;
		}
		CacheStatus status = cacheService.getStatus(uri);
		return (status == CacheStatus.QUEUED
				|| status == CacheStatus.DOWNLOADING);
	}

	/**
	 * False when unbound. Otherwise it is true for any status other than the four listed, NONE,
	 * ERROR and CANCELLED included.
	 */
	private boolean canDownload(String uri) {
		if (cacheService == null) {
			return false;
		}
		CacheStatus status = cacheService.getStatus(uri);
		return !(status == CacheStatus.QUEUED
				|| status == CacheStatus.DOWNLOADING
				|| status == CacheStatus.DOWNLOADED
				|| status == CacheStatus.PLAYING);
	}

	/**
	 * Narrower than isQueuedOrDownloading; updateOptionsMenu uses it for the cancel entry.
	 */
	private boolean isDownloading(String uri) {
		if (cacheService == null) {
			return false;
		}
		CacheStatus status = cacheService.getStatus(uri);
		return (status == CacheStatus.DOWNLOADING);
	}

	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * The bar's progress is the position handed to AudioService as EXTRA_SEEK_TO; it is 0 when no
	 * bar exists.
	 */
	private int getSeekPosition() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}
		return 0;
	}

	/**
	 * While playing, the pause icon is shown and a tap anywhere on the button area pauses.
	 * Otherwise the play icon is shown and the tap plays.
	 */
	private void setControlsVisible(boolean playing) {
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
			buttonsView.setOnClickListener(playing
					? pauseListener : playListener);
		}

		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	private void setTotalTime(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) totalTimeView.setText(totalTime);
	}

	private void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) currentTimeView.setText(time);
	}

	private void refreshCacheStatus(String uri) {
		if (cacheService != null) {
			setStatusText(cacheService.getStatus(uri));
		}
	}

	/**
	 * STOPPED and READY clear the text; every other status shows its own label.
	 */
	private void setStatusText(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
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

	/**
	 * Returns "" when there is no playlist or item. The broadcast handlers require a non-empty URI
	 * before comparing, so "" never matches an event.
	 */
	private String getCurrentUrl() {
		if (playlist != null) {
			AudioItem mediaItem = playlist.getItem(trackIndex);
			if (mediaItem != null) {
				return mediaItem.uri;
			}
		}
		return "";
	}

	/**
	 * The bar hides itself once progress reaches the total. For example, 500 of 1000 is shown half
	 * full, and 1000 of 1000 is hidden.
	 */
	private void updateDownloadProgress(int progress, int total) {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setMax(total);
			downloadProgress.setProgress(progress);
			downloadProgress.setVisibility(progress < total
					? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * A position of -1 marks that no audio service is on this track. In that case only the status
	 * is stored and the saved position is kept.
	 */
	private void updateCacheStatus(String uri, CacheStatus status) {
		if (uri != null && cacheService != null && playlist != null) {
			int position;
			// isEpisodePlaying ensures audioService is non-null before its position is read.
			if (isEpisodePlaying()) {
				position = audioService.getPosition();
			} else {
				position = -1;
			}
			if (position != -1) {
				cacheService.setPositionAndStatus(uri, position, status);
				return;
			}
			cacheService.setStatus(uri, status);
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
	 * Changes an item only when its visibility differs and rebuilds the menu only if something
	 * changed, so repeated progress broadcasts do not rebuild it on every tick.
	 */
	private void updateOptionsMenu() {
		boolean optionsChanged = false;

		if (cacheService != null && playlist != null) {
			String uri = getCurrentUrl();

			AudioItem currentMedia = playlist.getItem(trackIndex);
			boolean isPodcast = (currentMedia != null
					&& currentMedia.isRemote() && !cacheService.isCached(uri));

			if (downloadItem != null) {
				boolean canDownload = isPodcast
						&& canDownload(uri);
				if (downloadItem.isVisible() != canDownload) {
					downloadItem.setVisible(canDownload);
					optionsChanged = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean cancelDownload = isPodcast
						&& isDownloading(uri);
				if (cancelDownloadItem.isVisible() != cancelDownload) {
					cancelDownloadItem.setVisible(cancelDownload);
					optionsChanged = true;
				}
			}

			if (deleteItem != null) {
				boolean deleteFile = (currentMedia != null && currentMedia.isRemote())
						&& cacheService.isCached(getCurrentUrl());
				if (deleteItem.isVisible() != deleteFile) {
					deleteItem.setVisible(deleteFile);
					optionsChanged = true;
				}
			}
        } else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				optionsChanged = true;
			}
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				optionsChanged = true;
            }
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				optionsChanged = true;
        }
        }

		if (optionsChanged) {
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Goto is shown when the service plays this playlist and its current index is not the shown
	 * track; the menu is rebuilt only on a change.
	 */
	private void updateGotoItem() {
		if (gotoItem != null) {
			boolean doUpdate = false;
			boolean currentTrackVisible = gotoItem.isVisible();
			boolean newVisible = audioService != null && trackIndex != -1
					&& isPlaylistPlaying()
					&& !isPlaylistIndexSelected();
			doUpdate = currentTrackVisible != newVisible;

			if (doUpdate) {
				gotoItem.setVisible(newVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Also sets the time label to "0:00", even when no bar was found.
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

	private boolean isPlaylistIndexSelected() {
		return (playlist != null && playlist.getCurrentIndex() == trackIndex);
	}

	/**
	 * Empty or null URIs never count as the shown track.
	 */
	private boolean isCurrentTrack(String uri) {
		return (uri != null && uri.length() > 0
				&& uri.equals(getCurrentUrl()));
	}

	private boolean isEpisodePlaying() {
		return audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.currentIndex == trackIndex;
	}

	/**
	 * Marks the cache entry PAUSED before sending the PAUSE intent, so status reads that follow
	 * already show the pause.
	 */
	private void pausePlayback() {
		if (audioService != null && playlist != null
				&& isEpisodePlaying())
		{
			if (cacheService != null) {
				cacheService.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
			}

			Intent intentService =
					new Intent(AUDIO_ACTION_PAUSE, null,
							getApplicationContext(), AudioService.class);
			startService(intentService);
		}
	}

	/**
	 * -1 takes the text colour from the toolbar theme attribute. If that attribute resolves to 0,
	 * the previous this.textColor stays. SRC_IN tints the icons so they take the colour only where
	 * they are drawn.
	 */
	private void applyColors(int textColor) {
		if (textColor == -1) {
			int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (themeId != 0) {
				textColor = ThemeUtils.getTextColor(
						ThemeUtils.getThemedContext(this, themeId));
				this.textColor = textColor;
			}
		} else {
			this.textColor = textColor;
		}

		ImageView playImage = (ImageView)findViewById(R.id.play);
		if (playImage != null) {
			playImage.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pauseImage = (ImageView)findViewById(R.id.pause);
		if (pauseImage != null) {
			pauseImage.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
		}

		TextView timeCurrent = (TextView)findViewById(R.id.time_current);
		if (timeCurrent != null) timeCurrent.setTextColor(this.textColor);
		TextView statusView = (TextView)findViewById(R.id.status_text);
		if (statusView != null) statusView.setTextColor(this.textColor);
		TextView timeTotal = (TextView)findViewById(R.id.time_total);
		if (timeTotal != null) timeTotal.setTextColor(this.textColor);

		TextView trackText = (TextView)findViewById(R.id.track_text);
		if (trackText != null) trackText.setTextColor(this.textColor);
		TextView dateText = (TextView)findViewById(R.id.date_text);
		if (dateText != null) dateText.setTextColor(this.textColor);
	}

    /**
     * Starting the timer leads to the tick runnable alternating the current-time view.
     */
    private void startBlink() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * After stopping, the time is made visible, so it is not left hidden on an off phase.
     */
    private void stopBlink() {
        if (blinkTimer !=null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing for an index the playlist has no item for, so trackIndex keeps its old value.
     * Otherwise it fills in the title, position in list, date, description, status and bar, then
     * refreshes menus and controls from the service.
     */
    private void loadTrack(int newTrackIndex) {
		if (playlist == null) return;
		AudioItem trackItem = playlist.getItem(newTrackIndex);
		if (trackItem == null) return;
		trackIndex = newTrackIndex;

		String trackTitle = trackItem.title;
		String trackDescription = trackItem.description;
		String trackDate = "";

		// A parseable date is shown relative to now with minute resolution; an unparseable one is
		// shown as the raw string.
		if (trackItem.date != null && trackItem.date.length() > 0) {
			Date date = DateParser.parse(trackItem.date);
			Date today = new Date();
			if (date != null) {
				trackDate = DateUtils.getRelativeTimeSpanString(date.getTime(),
						today.getTime(), DateUtils.MINUTE_IN_MILLIS,
						DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else trackDate = trackItem.date;
		}

		TextView titleText = (TextView)findViewById(R.id.title_text);
		if (titleText != null) titleText.setText(trackTitle);

        TextView trackText = (TextView)findViewById(R.id.track_text);
        if (trackIndex != -1 && playlist != null) {
            // Shown one-based, so index 2 in a list of 10 passes 3 and 10 to the x_of_y string.
            String trackStatus = getString(R.string.x_of_y,
                    trackIndex + 1, playlist.size());

            if (trackText != null) {
                trackText.setText(trackStatus);
                trackText.setVisibility(View.VISIBLE);
            }
        } else {
            if (trackText != null) {
                trackText.setVisibility(View.GONE);
            }
        }

        TextView dateText = (TextView)findViewById(R.id.date_text);
		if (trackDate != null && trackDate.length() > 0) {
            if (dateText != null) {
                dateText.setText(trackDate);
                dateText.setVisibility(View.VISIBLE);
            }
        } else {
			if (dateText != null) dateText.setVisibility(View.GONE);
        }

		TextView descriptionText =
				(TextView)findViewById(R.id.description_text);

		if (trackDescription == null) {
			trackDescription = getString(R.string.no_description);
		}
		if (descriptionText != null) {
			descriptionText.setText(trackDescription);
		}

		TextView authorHeading =
				(TextView)findViewById(R.id.artist_heading);
		View authorLine = findViewById(R.id.artist_line);
		TextView authorText =
				(TextView)findViewById(R.id.artist_text);

		String trackAuthor = "";
		if (trackAuthor.length() > 0) {
			if (authorHeading != null) authorHeading.setVisibility(View.VISIBLE);
			if (authorLine != null) authorLine.setVisibility(View.VISIBLE);
			if (authorText != null) {
				authorText.setText(trackAuthor);
				authorText.setVisibility(View.VISIBLE);
			}
		} else {
			if (authorHeading != null) authorHeading.setVisibility(View.GONE);
			if (authorLine != null) authorLine.setVisibility(View.GONE);
			if (authorText != null) authorText.setVisibility(View.GONE);
		}

		refreshCacheStatus(trackItem.uri);
		// The progress bar stays up only while this track is downloading.
		if (getCacheStatus(trackItem.uri) != CacheStatus.DOWNLOADING) {
			hideDownloadProgress();
		}

		int trackDuration = trackItem.duration;
		if (trackDuration > 0) {
			setTotalTime(FormatUtils.formatDuration(trackDuration));
			if (getSeekBar() != null) {
				// The item duration is multiplied by 1000, so 1800 becomes 1800000, to match the
				// millisecond positions the service and cache use for the bar.
				seekBar.setMax(trackDuration * 1000);
			}
		}
		// Placed after the maximum is set so that a saved position is not clamped by an older,
		// smaller maximum.
		updateCachedProgress(trackItem.uri);

		updateGotoItem();

		updateOptionsMenu();

		// Runs last, so that if the service state is known it can override the cached status text
		// and the bar set above.
		updatePlaybackUi();

		getString(R.string.Podcast_1604924277_bf6e28895c_activity_title);
        new StringBuilder("Podcast (")
				.append(ActivityUtils.getActivityTitle(this, activityIndex)).append(")");
	}

	/**
	 * Maps a playback state for the shown track onto the buttons, the bar, the blink and the
	 * status text. Paused blinks the time, and Stopped resets the bar. Preparing shows "buffering"
	 * only for a remote track with no cached copy.
	 */
	private void applyPlaybackState(PlaybackState playbackState) {
		setControlsVisible(playbackState == PlaybackState.Playing);

		if (playbackState == PlaybackState.Playing) {
			updateSeekBar();
			stopBlink();
			// A cache status other than NONE, such as DOWNLOADED, wins over the generic PLAYING
			// label.
			CacheStatus cacheStatus = resolveStatus(getCurrentUrl(), CacheStatus.PLAYING);
			setStatusText(cacheStatus);
		} else if (playbackState == PlaybackState.Paused) {
			startBlink();
			CacheStatus cacheStatus = CacheStatus.PAUSED;
			setStatusText(cacheStatus);
		} else if (playbackState == PlaybackState.Stopped) {
			resetSeekBar();
			stopBlink();
			CacheStatus cacheStatus = resolveStatus(getCurrentUrl(), CacheStatus.STOPPED);
			setStatusText(cacheStatus);
		} else if (playbackState == PlaybackState.Preparing) {
			stopBlink();
			if (playlist != null) {
				AudioItem currentTrack = playlist.getItem(trackIndex);
				if (currentTrack != null && currentTrack.isRemote() && (cacheService == null
						|| !cacheService.isCached(currentTrack.uri))) {
					setStatusMessage(getString(R.string.buffering));
				}
			}
		}
	}

	/**
	 * Same mapping as applyPlaybackState, but it reads the state from the bound service; it does
	 * nothing while unbound.
	 */
	private void updatePlaybackUi() {
		if (audioService == null) return;

		setControlsVisible(audioService.isPlaying());

		PlaybackState playbackState =
				audioService.getState();
		if (playbackState == PlaybackState.Playing) {
			updateSeekBar();
			stopBlink();
			CacheStatus cacheStatus = resolveStatus(getCurrentUrl(), CacheStatus.PLAYING);
			setStatusText(cacheStatus);
		} else if (playbackState == PlaybackState.Paused) {
			startBlink();
			CacheStatus cacheStatus = CacheStatus.PAUSED;
			setStatusText(cacheStatus);
		} else if (playbackState == PlaybackState.Stopped) {
			resetSeekBar();
			stopBlink();
			CacheStatus cacheStatus = resolveStatus(getCurrentUrl(), CacheStatus.STOPPED);
			setStatusText(cacheStatus);
		} else if (playbackState == PlaybackState.Preparing) {
			stopBlink();
			if (playlist != null) {
				AudioItem currentTrack = playlist.getItem(trackIndex);
				if (currentTrack != null && currentTrack.isRemote() && (cacheService == null
						|| !cacheService.isCached(currentTrack.uri))) {
					setStatusMessage(getString(R.string.buffering));
				}
			}
		}
	}

	/**
	 * Keeps menus and status text in step with cache events for the shown track.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (CACHE_BROADCAST_LOADED.equals(action)) {
				String filename =
						intent.getStringExtra(EXTRA_FILENAME);

				// Only handle if the correct file was loaded.
                if (filename != null) {
					// Reacts only to loading of the shared cache file or this podcast's own file.
					if (filename.equals("audio_cache.dat")
							|| filename.equals(
							"Podcast_1604924277_bf6e28895c_cache.dat"))
					{
						updateOptionsMenu();
					}
                }

                return;
			}

			if (CACHE_BROADCAST_DOWNLOADING.equals(action)) {
				String fromUri =
						intent.getStringExtra(EXTRA_FROM_URI);

				if (fromUri != null && fromUri.length() > 0
						&& fromUri.equals(getCurrentUrl()))
				{
					updateOptionsMenu();
				}

				return;
			}

			// Download complete or already in the cache.
			if (CACHE_BROADCAST_DOWNLOADED.equals(action)
					|| CACHE_BROADCAST_ALREADY_IN_CACHE.equals(action))
			{
				String fromUri =
						intent.getStringExtra(EXTRA_FROM_URI);

				if (fromUri != null && fromUri.length() > 0
						&& fromUri.equals(getCurrentUrl()))
				{
					hideDownloadProgress();

					// Hide cancel download option
                    updateOptionsMenu();

					setStatusText(CacheStatus.DOWNLOADED);
					// Written through updateCacheStatus so that the current playback position is
					// kept with the new status when this track is playing.
					updateCacheStatus(fromUri, CacheStatus.DOWNLOADED);
				}

			} else if (CACHE_BROADCAST_DELETED.equals(action)) {
				String fromUri =
						intent.getStringExtra(EXTRA_FROM_URI);

				if (fromUri != null && fromUri.length() > 0
						&& fromUri.equals(getCurrentUrl()))
				{
					setStatusMessage(context.getString(R.string.status_deleted));

					// Restore the status text after a delay.
					if (handler != null) {
						// After 4.5 seconds the deleted notice is replaced with the service state,
						// or with the cache status when the service is idle or unbound.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (audioService != null) {
									if (audioService.isPlaying()) {
										setStatusText(CacheStatus.PLAYING);
									} else if (audioService.isPaused()) {
										setStatusText(CacheStatus.PAUSED);
									} else if (cacheService != null) {
										setStatusText(cacheService.getStatus(getCurrentUrl()));
									}
								} else {
									if (cacheService != null) {
										setStatusText(cacheService.getStatus(getCurrentUrl()));
									}
								}

								// Hide delete download option, etc.
								updateOptionsMenu();
							}
						}, 4500);
					}

					Toast.makeText(Podcast_1604924277_bf6e28895c_Episode.this,
							context.getString(R.string.downloaded_file_deleted),
							Toast.LENGTH_LONG).show();
				}

			} else if (CACHE_BROADCAST_CANCELLED.equals(action)) {
				String fromUri =
						intent.getStringExtra(EXTRA_FROM_URI);

				if (fromUri != null && fromUri.length() > 0
						&& fromUri.equals(getCurrentUrl()))
				{
					setStatusText(CacheStatus.CANCELLED);

					// Hide cancel download option
                    updateOptionsMenu();
				}

			} else if (CACHE_BROADCAST_ERROR.equals(action)) {
				String fromUri =
						intent.getStringExtra(EXTRA_FROM_URI);

				if (fromUri != null && fromUri.length() > 0
						&& fromUri.equals(getCurrentUrl()))
				{
					String errorMessage =
							intent.getStringExtra(EXTRA_ERROR_MESSAGE);

					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message,
								errorMessage));
					} else {
						setStatusText(CacheStatus.ERROR);
					}

					// Hide cancel download option
                    updateOptionsMenu();
				}

			} else if (CACHE_BROADCAST_STATUS_CHANGE.equals(action)) {
				String filename =
						intent.getStringExtra(EXTRA_FILE);

				if (filename != null && filename.length() > 0
						&& filename.equals(getCurrentUrl()))
				{
					String statusName =
							intent.getStringExtra(EXTRA_STATUS);

					if (statusName != null) {
						// EXTRA_STATUS must hold the exact name of a CacheStatus constant for
						// Enum.valueOf to succeed.
						CacheStatus status =
								CacheStatus.valueOf(statusName);
						setStatusText(status);

						// Hide cancel download option
                        updateOptionsMenu();
					}
				}
			}
		}
	}

	/**
	 * Shows download progress, cancellation and errors for the shown track.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (DOWNLOADER_BROADCAST_PROGRESS.equals(action)) {
				String fromUri =
						intent.getStringExtra(EXTRA_FROM_URI);

				if (fromUri != null && fromUri.length() > 0
						&& fromUri.equals(getCurrentUrl()))
				{
					long progressBytes =
							intent.getLongExtra(EXTRA_PROGRESS_BYTES,
							0);
					long totalBytes =
							intent.getLongExtra(EXTRA_TOTAL_BYTES, 0);

					// With a known size, the text shows bytes out of total and the bar fills. For
					// example, 250 of 1000 bytes shows a quarter-full bar. With an unknown size,
					// only the byte count is shown.
					if (totalBytes > 0) {
						setStatusMessage(FormatUtils.formatByteRange(context,
								progressBytes, totalBytes,
								context.getString(R.string.downloading_x_of_y_bytesize)));
						updateDownloadProgress(
								FormatUtils.toIntExact(progressBytes),
								FormatUtils.toIntExact(totalBytes));
					} else {
						setStatusMessage(FormatUtils.formatByteSize(context,
								progressBytes,
								context.getString(R.string.downloading_x_bytesize)));
					}

					// Show cancel download option
                    updateOptionsMenu();
				}

			} else if (DOWNLOADER_BROADCAST_CANCELLED.equals(action)) {
				String fromUri =
						intent.getStringExtra(EXTRA_FROM_URI);

				if (fromUri != null && fromUri.length() > 0
						&& fromUri.equals(getCurrentUrl()))
				{
					setStatusText(CacheStatus.CANCELLED);
					hideDownloadProgress();

					// Hide cancel download option
                    updateOptionsMenu();
				}

			} else if (DOWNLOADER_BROADCAST_ERROR.equals(action)) {
				String fromUri =
						intent.getStringExtra(EXTRA_FROM_URI);

				if (fromUri != null && fromUri.length() > 0
						&& fromUri.equals(getCurrentUrl()))
				{
					String errorMessage =
							intent.getStringExtra(EXTRA_ERROR_MESSAGE);

					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message,
								errorMessage));
					} else {
						setStatusText(CacheStatus.ERROR);
					}
					// A failed download also hides the progress bar and refreshes the menu, so
					// that the cancel entry disappears.
					hideDownloadProgress();

					// Hide cancel download option
                    updateOptionsMenu();
				}
			}
		}
	}
}
