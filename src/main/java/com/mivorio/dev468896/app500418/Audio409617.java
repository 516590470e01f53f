/*
 * An Android activity that shows an audio playlist in a RecyclerView, with play, pause, previous
 * and next buttons, a seek bar, shuffle and repeat indicators, and a context menu of per-track
 * actions. On start it binds to AudioService and AudioCacheService and registers local broadcast
 * receivers; on stop it unbinds and unregisters them. The playlist is either built at once from
 * resource arrays or, when expandable, requested from Audio409617_PlaylistManager, whose reply
 * arrives as a broadcast before the list is handed to the audio service. Player commands go out as
 * startService intents, and state changes come back as broadcasts that AudioServiceReceiver turns
 * into UI updates. Shuffle and repeat modes persist in shared preferences, and track info uses the
 * legacy dialog ids 2 (details) and 3 (progress).
 */
package com.mivorio.dev468896.app500418;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The activity is the adapter's item click listener and context menu listener; setupAdapter passes
 * this same instance to PlaylistAdapter2 three times.
 */
public class Audio409617 
extends
	MivorioActivity
implements 
	View.OnClickListener,
	PlaylistAdapter2.ItemClickListener,
	PlaylistAdapter2.ContextMenuListener {

	private static boolean sEnabled = true;
	/**
	 * Shared by every instance of this activity; isAdEnabled asks it with the key "none".
	 */
	private static MivorioActivity.AdHelper sAdController = new MivorioActivity.AdHelper();
	
	/**
	 * Set only in onServiceConnected and cleared in onDestroy. It stays null until binding
	 * completes, so each use in this class checks it first.
	 */
	private AudioService audioService;
	/**
	 * bindingInProgress is set before each bindService call so a second onStart does not bind
	 * again before the connection arrives. onStop clears both flags after unbinding.
	 */
	private boolean serviceBound = false, bindingInProgress = false;
	
//	service connection for the AudioService
	private ServiceConnection audioConnection = new ServiceConnection() {

		// Runs on binding. It takes the service, redraws the player, and restarts blinking if this
		// playlist is paused. It then reconciles playlists: an empty service list receives ours,
		// and a service holding the same playlist lends us its copy, so the activity, adapter and
		// service share one object with one current index and state. Auto-play comes last, once
		// both playlist and service exist.
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
			// The service comes from the binder's reference and may be null, so every later use
			// below checks audioService first.
			audioService = (AudioService) ((WeakBinder) binder).reference.get();
			serviceBound = true;
			refreshPlayerUi();
			if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
				if (blinker != null)
					blinker.start();
			}
			
			if (playlist != null && audioService != null) {
				Playlist audioServicePlaylist = audioService.getPlaylist();
				// The service has no list yet, so it gets ours with auto-play turned off; nothing
				// plays unless the auto-play fields below ask for it.
				if (audioServicePlaylist == null || audioServicePlaylist.size() == 0) {
					//	no playlist set in the service yet
					audioService.setPlaylist(playlist);
					audioService.playerType = 0;
					audioService.setAutoPlay(false);
				}
				else if (playlist.isSamePlaylist(audioServicePlaylist)) {
					//	use the service's copy of the same playlist
					playlist = audioServicePlaylist;
					audioService.playerType = 0;
					audioService.setAutoPlay(false);
					
					PlaylistAdapter2 pa = (PlaylistAdapter2) recyclerView.getAdapter();
					if (pa != null)
						pa.setPlaylist(audioServicePlaylist);
				}
				// A track index from the launching intent wins over shouldAutoPlay. It is reset to
				// -1 so a later reconnect does not restart that track.
				if (autoPlayTrack >= 0) {
//					override any previous playlist or track
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					shouldAutoPlay = false;
				}
				else
				if (shouldAutoPlay)
					playTrack(0);
				
				// Cleared on every path through this block, so auto-play of track 0 happens at
				// most once per request.
				shouldAutoPlay = false;
			}
			
			// The indicators are redrawn here because resolveShuffleMode and resolveRepeatMode can
			// fall back to the playlist or service, and both may only now be known.
			updateShuffleIndicator(resolveShuffleMode());
			updateRepeatIndicator(resolveRepeatMode());
		}

		@Override
		public final void onServiceDisconnected(ComponentName arg0) {
			// Only the flag is cleared; the audioService reference stays until onDestroy nulls it.
			serviceBound = false;
		}
		
	};

	private AudioCacheService cacheService;
	private boolean cacheBound;
	//  service connection for the AudioCacheService
	private ServiceConnection cacheConnection = new ServiceConnection() {

		// The cache service first gets mergeAndDelete with the shared file name, then is pointed
		// at this activity's own cache file. A CacheSyncTask then reconciles every playlist track
		// with the cache. The cast result is used without a null check here.
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
			cacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
			cacheBound = true;
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Audio409617_cache.dat");			
			cacheSyncTask = new CacheSyncTask();
			cacheSyncTask.execute();
		}

		@Override
		public final void onServiceDisconnected(ComponentName arg0) {
			// pendingServiceTask is also dropped when the cache service disconnects.
			cacheBound = false;
			pendingServiceTask = null;
		}
		
	};
	
	
	/**
	 * Receivers are registered with LocalBroadcastManager, so they only get broadcasts sent inside
	 * this app's process.
	 */
	private LocalBroadcastManager broadcastManager;
	
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	
	private CacheSyncTask cacheSyncTask;
	
	/**
	 * Inflated by onCreateDialog(2). onPrepareDialog fills it, and onSaveInstanceState reads its
	 * scroll offset.
	 */
	private View trackInfoView;
	int trackInfoScrollY;
	/**
	 * Filled by showTrackInfo or by the metadata listener, read by onPrepareDialog(2), and saved
	 * in the instance bundle so the dialog can be rebuilt after recreation.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, 
	trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	/**
	 * True while the track info dialog is meant to be open. Its OK button and cancel listener
	 * clear it.
	 */
	boolean showingTrackInfo;
	/**
	 * The track whose info is being fetched. It is set before showDialog(3), consumed by
	 * onPrepareDialog(3) and saved as a parcelable across recreation.
	 */
	AudioItem pendingInfoItem;
	/**
	 * Holds whichever fetch is running (Downloader, AssetInfoTask or MetadataLoadTask). The
	 * progress dialog's cancel and onDestroy cancel it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Uri of the last live stream whose info request failed; isDifferentFromLast compares against
	 * it. Declared volatile, so a write made on any thread is seen by the others.
	 */
	volatile String lastBadHtml;
	
	/**
	 * Chosen in onCreate by Playlist.isExpandable over the track type and file arrays. When true,
	 * the playlist goes through the manager service, onRestart reloads it and onStop saves it.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, track 0 starts once service and playlist are both ready, unless the service is
	 * already busy with this list.
	 */
	private boolean shouldAutoPlay;
	/**
	 * Set in onRetainCustomNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean isRetaining;
	
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Null until onCreateOptionsMenu runs, or when the refresh action is removed.
	 * progressWhenReady remembers a refresh animation asked for before the menu existed.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressWhenReady, needRefreshAction;
	
	private Playlist playlist;
	/**
	 * Only ever cleared, in the cache service's onServiceDisconnected.
	 */
	private CacheSnapshot pendingServiceTask;
	
	/**
	 * The last text given to setTrackTitle. Several handlers compare it with the no_track string
	 * to decide whether the title may be overwritten or blanked.
	 */
	private String statusText;
	
	/**
	 * Stays -1 here; the share actions pass it to ActivityUtils.getActivityTitle for their
	 * fallback text.
	 */
	int trackIndex = -1;
	/**
	 * The sound type (1 ringtone, 2 notification, 3 alarm) and row position kept across permission
	 * dialogs; -1 means nothing is pending. The type also serves as the permission request code.
	 */
	private int pendingRequestType = -1, pendingTrackIndex = -1;
	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * Reused by showToast, so a new message replaces the one on screen instead of queuing behind
	 * it.
	 */
	private Toast toast = null;
	
	private SeekBar progressBar;
	private TextView titleView, currentTimeView, totalTimeView;
	private ImageButton playButton, pauseButton;
	private int accentColor = 0xdfffffff;
	private int indicatorColor = 0xdfffffff;
	private boolean ringtoneMenuEnabled = true, notificationMenuEnabled = true, 
			alarmMenuEnabled = true, shareMenuEnabled = true, shareActionVisible = true;
	/**
	 * Flips on each blinker tick to alternate the current-time view between visible and invisible.
	 */
	private boolean blinkVisible = false;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread even when posted from a fetch callback.
	 */
	private final Handler handler = new Handler();
	
	private int lastRotation = -1;
	
	private int backgroundColor;
	
//	track to play without the user selecting one
	private int autoPlayTrack = -1;
	
	
	@Override
	public final void loadAds() {
		super.loadAds();

		// The banner goes into contentAdLayout after the base class has loaded its own ads.
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}


	/**
	 * A value of -1 for either color means keep the current one. The background is applied only to
	 * the music controls bar, and the accent goes through applyThemeColor, which derives a color
	 * from the toolbar theme when given -1.
	 */
	@Override
	protected final void applyColors(int backgroundColor, int accentColor) {
		if (backgroundColor != -1) {
			this.backgroundColor = backgroundColor;
			LinearLayout lc = (LinearLayout) findViewById(R.id.music_controls);
			if (lc != null)
				lc.setBackgroundColor(this.backgroundColor);
		}
		applyThemeColor(accentColor);
	}


	@Override
	protected final String getActivityType() {
		return "Audio";
	}
	
	
	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Audio409617_activity_title);
	}
	
	
	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(
				R.array.activity_000_classes);
	}	
	
	
	protected final boolean isCacheEnabled() {
		return false;
	}
	
	
	@Override
	protected final boolean isAdEnabled() {
		return sAdController.isEnabled(this, "none");
	}
	
	
	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}
	
	
	private static String getEventName() {
		return "Audio".toLowerCase() + "_event";
	}
	
	
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
	

	/**
	 * Registered in onStart for five player actions. Each broadcast is ignored unless the service
	 * is playing this activity's playlist, so playback started from another screen leaves this one
	 * alone.
	 */
	public class AudioServiceReceiver 
	extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (!isPlayingThisPlaylist())
				return;
			String state, message;
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				// The STATE extra must be the name of a PlaybackState constant, because valueOf
				// throws for a null or unknown name.
				state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				switch (AudioService.PlaybackState.valueOf(state)) {
					// A new track is loading: show the title, show the pause button, and reset the
					// seek bar and time to zero until positions arrive.
					case Preparing:
						if (audioService != null)
							setTrackTitle(audioService.getNowPlayingText());
						updatePlayPauseButtons(true);
						stopBlinking();
						if (progressBar != null)
							progressBar.setProgress(0);
						setCurrentTimeText("0:00");
						break;
					case Playing:
						refreshPlayerUi();
						updatePlayPauseButtons(true);
						stopBlinking();
						break;
					// Paused starts the blinker, which keeps toggling the current-time view until
					// stopBlinking runs.
					case Paused:
						updatePlayPauseButtons(false);
						if (blinker != null)
							blinker.start();
						break;
					case Stopped:
						// onStop nulls progressBar, so it is looked up again before resetting it
						// to zero.
						if (progressBar == null)
							progressBar = (SeekBar) findViewById(R.id.seekbar);
						if (progressBar != null)
							progressBar.setProgress(0);
						setCurrentTimeText("0:00");
						updatePlayPauseButtons(false);
						stopBlinking();
						// The title is blanked unless it already shows the no_track text, which
						// keeps that placeholder visible after a stop.
						if (statusText != null && !statusText.equals(getString(R.string.no_track)))
							setTrackTitle("");
						break;
					default:
						break;
				}
				// Every state change redraws the rows so the current track's row shows the new
				// state.
				RecyclerView.Adapter a = recyclerView.getAdapter();
				if (a != null)
					a.notifyDataSetChanged();
			}
			else 
			if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				if (progressBar != null) {
					// Positions are in milliseconds; for example 75000 becomes the time text from
					// FormatUtils.formatMilliseconds(75000). Nothing happens while progressBar is
					// null.
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					progressBar.setProgress(position);
					setCurrentTimeText(FormatUtils.formatMilliseconds(position));
				}
			}
			else 
			if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
				// An empty text shows no_track. When the service is stopped and the title is not
				// already no_track, the text is blanked instead, matching the Stopped case above.
				if (message == null || message.length() == 0)
					message = getString(R.string.no_track);
				else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
						statusText != null && !statusText.equals(getString(R.string.no_track)))
					message = "";
				setTrackTitle(message);
			}
			else 
			if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				
			}
			else
			if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// A null error message leaves the current title in place.
				message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (message != null)
					setTrackTitle(message);
			}
		}
		
	}
	
	
	/**
	 * Runs off the UI thread to bring every playlist track's cache entry in line with files on
	 * disk and with the service's current track, and returns whether any entry changed. onStop
	 * cancels it, and each loop checks isCancelled before every track.
	 */
	final class CacheSyncTask extends AsyncTask<Object, Object, Boolean> {
		
		Audio409617 activity = Audio409617.this;
		
		@Override
		protected final Boolean doInBackground(
				Object... arg0) {
			
			boolean changed = false;
			// The cache service and, below, the audio service are copied into locals once, so the
			// loop keeps working with the same references even if onStop clears the activity's
			// fields meanwhile.
			final AudioCacheService cache = activity.cacheService;
			if (activity.playlist != null && cache != null) {
				// With caching disallowed, each downloaded entry counts as unavailable and is
				// reset below.
				boolean allowCache = StorageUtils.isCacheAllowed();
				boolean allowStream = StorageUtils.isStreamAllowed();
				
				int trackCount;
				String url;
				AudioItem item;
				final AudioService audioService = activity.audioService;
				if (audioService != null) {
					/*	Update the cache status of each track:
					*	- a cached file that is no longer available is marked as not cached
					*	- a downloaded file is marked as cached if available, otherwise reset
					*	- queued items are downloaded when streaming is allowed
					*	- playing or streaming items that are not current are stopped
					**/
					boolean sameList = activity.playlist.isSamePlaylist(audioService.getPlaylist());
					// When the service plays another playlist, current is AudioItem.empty(), so no
					// track here matches it and every PLAYING or STREAMING entry is stopped.
					AudioItem current = sameList ? audioService.getCurrentItem() : AudioItem.empty();
					CacheItem.CacheStatus status;
					CacheItem ci;
					trackCount = activity.playlist.size();
					for (int i = 0; i < trackCount && !isCancelled(); i++) {
						item = activity.playlist.getItem(i);
						if (item == null)
							continue;
						url = item.uri;
						boolean same = item.isSameAs(current);
						if (cache.contains(url)) {
							ci = cache.getCacheItem(url);
							// For example, an entry flagged downloaded whose file is gone gets
							// setDownloaded(false). An entry with status DOWNLOADED but no flag is
							// marked downloaded if its file exists, or reset to NONE otherwise.
							if (ci.downloaded) {
								boolean cacheIsAvailable = allowCache && cache != null && 
										ci.fileName != null && ci.fileName.length() > 0 &&
										new File(cache.getFilePath(ci.fileName)).exists();
								if (!cacheIsAvailable) {
									cache.setDownloaded(url, false);
									changed = true;
								}
							}
							else
							if (ci.status == CacheItem.CacheStatus.DOWNLOADED) {
								boolean cacheIsAvailable = allowCache && cache != null && 
										ci.fileName != null && ci.fileName.length() > 0 &&
										new File(cache.getFilePath(ci.fileName)).exists();
								if (cacheIsAvailable)
									cache.setDownloaded(url, true);
								else
									cache.setStatus(url, CacheItem.CacheStatus.NONE);
								changed = true;
							}
							status = ci.status;
							// Queued tracks start downloading only when streaming is allowed, and
							// only for downloadable tracks that are not live streams.
							if (allowStream && status == CacheItem.CacheStatus.QUEUED) {
								if (item.isDownloadable() && !item.type.isLiveStream())
									cache.download(item.uri, false);
							}
							else
							if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) {
								// A PLAYING or STREAMING status left on a track that is no longer
								// the service's current one is turned into STOPPED.
								if (!sameList || !same) {
									cache.setStatus(url, CacheItem.CacheStatus.STOPPED);
									changed = true;
								}
							}
							
						}
						// The current track's status follows the service: STREAMING or PLAYING
						// while playing, PAUSED while paused, and unchanged when stopped. This
						// runs whether or not the track had a cache entry.
						if (sameList && same) {
							if (audioService.isPlaying()) {
								if (audioService.isStreaming())
									cache.setStatus(url, CacheItem.CacheStatus.STREAMING);
								else
									cache.setStatus(url, CacheItem.CacheStatus.PLAYING);
								changed = true;
							}
							else if (audioService.isPaused()) {
								cache.setStatus(url, CacheItem.CacheStatus.PAUSED);
								changed = true;
							}
						}
					}
				}
				else {
					//	as above, but without dealing with any service
					//	states
					trackCount = activity.playlist.size();
					for (int i = 0; i < trackCount && !isCancelled(); i++) {
						item = activity.playlist.getItem(i);
						if (item == null)
							continue;
						url = item.uri;
						if (cache.contains(url)) {
							CacheItem ci = cache.getCacheItem(url);
							if (ci.downloaded) {
								boolean cacheIsAvailable = allowCache && cache != null && 
										ci.fileName != null && ci.fileName.length() > 0 &&
										new File(cache.getFilePath(ci.fileName)).exists();
								if (!cacheIsAvailable) {
									cache.setDownloaded(url, false);
									changed = true;
								}
							}
							else
							if (ci.status == CacheItem.CacheStatus.DOWNLOADED) {
								boolean cacheIsAvailable = allowCache && cache != null && 
										ci.fileName != null && ci.fileName.length() > 0 &&
										new File(cache.getFilePath(ci.fileName)).exists();
								if (cacheIsAvailable)
									cache.setDownloaded(url, true);
								else
									cache.setStatus(url, CacheItem.CacheStatus.NONE);
								changed = true;
							}
						}
					}
				}
			}
			else 
			if (activity.playlist != null) {
				AudioCacheService cs = activity.cacheService;
			}
			
			return changed;
		}

		@Override
		protected final void onCancelled() {
		}
		
		@Override
		protected final void onPostExecute(Boolean result) {
			// A cancelled task makes no UI change, and the list is redrawn only when some entry
			// changed.
			if (isCancelled())
				return;
			
			if (result && activity.recyclerView != null) {
				RecyclerView.Adapter a = activity.recyclerView.getAdapter();
				if (a != null)
					a.notifyDataSetChanged();
			}
		}
	}
	
	
	public class SetRingtoneReceiver
	extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
				
			}
			else
			if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
				
			}
		}
	}
	

	/**
	 * Handles the playlist manager's replies to the LOAD and EXPAND requests sent by loadPlaylist
	 * and expandPlaylist.
	 */
	public class PlaylistManagerReceiver
	extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Audio409617.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				//	the shuffle and repeat modes consider the saved settings first, 
				//	then the playlist, then the service, then the default
				
				boolean tellService = audioService != null && (
						audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(
								playlist));
				Playlist.RepeatMode repeatMode = resolveRepeatMode();
				Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
				
				// The manager hands the result over through its static current playlist; a null
				// result leaves everything as it was.
				Playlist p = Audio409617_PlaylistManager.getCurrentPlaylist();
				if (p != null) {
					playlist = p;
					// The modes resolved before the swap overwrite whatever the loaded list
					// carried, so saved preferences win over the file.
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					setupAdapter();
					
					updateShuffleIndicator(resolveShuffleMode());
					updateRepeatIndicator(resolveRepeatMode());
					// The loaded list is written back at once, so the saved file carries the modes
					// just applied.
					savePlaylist();
					
					if (tellService) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 0;
					}
					refreshPlayerUi();
					if (audioService != null && isPlayingThisPlaylist() && 
							audioService.getState() == AudioService.PlaybackState.Paused) {
						if (blinker != null)
							blinker.start();
					}
				}
			}
			else 
			if ("com.mivorio.dev468896.app500418.Audio409617.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved list could be loaded, so it is rebuilt from the resource arrays.
				expandPlaylist();
			}
			else
			if ("com.mivorio.dev468896.app500418.Audio409617.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				
				// Same steps as PLAYLIST_LOADED but without saving, since expandPlaylist asks the
				// manager to save after expanding. The refresh animation stops whether or not a
				// list came back.
				boolean tellService = audioService != null && (
						audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(
								playlist));
				Playlist.RepeatMode repeatMode = resolveRepeatMode();
				Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
				
				Playlist p = Audio409617_PlaylistManager.getCurrentPlaylist();
				if (p != null) {
					playlist = p;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					setupAdapter();
					
					updateShuffleIndicator(resolveShuffleMode());
					updateRepeatIndicator(resolveRepeatMode());
					
					if (tellService) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 0;
					}
				}
				
				stopRefreshAnimation();
			}
			else
			if ("com.mivorio.dev468896.app500418.Audio409617.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) { 
				
			}
			else
			if ("com.mivorio.dev468896.app500418.Audio409617.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (status != null) {
					// The STATUS extra must name a PlaylistStatus constant. Only ERROR_EXPANDING
					// stops the refresh animation; other errors leave it running.
					PlaylistStatus ps = PlaylistStatus.valueOf(status);
					switch (ps) {
					case ERROR_EXPANDING:
						stopRefreshAnimation();
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	
	//	hand the new playlist to the service, keeping its current track and state
	private void syncServicePlaylist(Playlist p) {
		if (audioService != null && p != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				Playlist.prepare();

				// This compares with the field playlist, which both callers have just set to p.
				if (!audioServicePlaylist.matches((Object) playlist)) {
					if (!audioServicePlaylist.isSamePlaylist(p))
						return;
					int trackIndex = audioServicePlaylist.getCurrentIndex();
					if (trackIndex == -1 ||
							!AudioItem.areSame(
									p.getItem(trackIndex),
									audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							trackIndex = p.indexOf(item);
							if (trackIndex == -1) {
								trackIndex = p.indexOfUri(item.uri);
							}
						}
						else
							trackIndex = -1;
					}
					if (p.isValidIndex(trackIndex))
						p.setCurrentIndex(trackIndex);
				}
				// p takes the service's playback state, so the rows show playing or paused
				// correctly after the swap.
				p.state = audioService.getState();
			}
			audioService.setPlaylist(p);
			audioService.playerType = 0;
		}
	}
	
	
	/**
	 * Counts a missing TelephonyManager as a phone; only PHONE_TYPE_NONE means no phone. It gates
	 * the ringtone menu entry and setTrackAsSound.
	 */
	private boolean hasPhone() {
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return mgr == null || mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	
	/**
	 * Before the menu exists, the request is only remembered; onCreateOptionsMenu replays it once
	 * refreshMenuItem is found.
	 */
	private void startRefreshAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			progressWhenReady = false;
		}
		else
			progressWhenReady = true;
	}
	
	private void stopRefreshAnimation() {
		if (refreshMenuItem != null)
			MenuItemCompat.collapseActionView(refreshMenuItem);
		progressWhenReady = false;
	}
	
	private void refreshPlayerUi() {
		
		// The seek bar is looked up on every call because onStop nulls it; without it nothing is
		// drawn.
		progressBar = (SeekBar) findViewById(R.id.seekbar);
		if (progressBar == null)
			return;
		// When the service is missing or busy with another playlist, the controls are disabled and
		// reset to zero with the no_track title.
		if (audioService == null || !isPlayingThisPlaylist()) {
			progressBar.setEnabled(false);
			progressBar.setProgress(0);
			updatePlayPauseButtons(false);
			setCurrentTimeText("0:00");
			setTotalTime("0:00");
			
			setTrackTitle(getString(R.string.no_track));
			stopBlinking();

			RecyclerView.Adapter a = recyclerView.getAdapter();
			if (a != null)
				a.notifyDataSetChanged();
			
			return;
		}
		
		progressBar.setEnabled(true);
		
		if (audioService.isPrepared()) {
			progressBar.setMax(audioService.getDuration());
			// The service's text replaces the title only when none is shown or it reads no_track,
			// so an error message already shown is kept.
			if (titleView == null || statusText == null || 
					statusText.equals(getString(R.string.no_track)))
				setTrackTitle(audioService.getNowPlayingText());

			// A position of -1 means the service has none, so the bar and time show zero.
			int position = audioService.getPosition();
			if (position != -1) {
				progressBar.setProgress(position);
				setCurrentTimeText(FormatUtils.formatMilliseconds(position));
			}
			else {
				progressBar.setProgress(0);
				setCurrentTimeText("0:00");
			}

			int duration = audioService.getDuration();
			if (duration != -1) {
				String s = FormatUtils.formatMilliseconds(duration);
				setTotalTime(s);
			}
			else
				setTotalTime("0:00");
			
			// While playing, progressUpdater is scheduled to move the bar again after 1000 ms.
			if (audioService.isPlaying())
				progressBar.postDelayed(progressUpdater, 1000);
			
		}
		else {
			progressBar.setProgress(0);
		}
		
		progressBar.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() {

			@Override
			public final void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser && audioService != null) {
//					only seek if the current track is from this instance's 
//					playlist - otherwise only the time text is updated
					if (isPlayingThisPlaylist())
						audioService.seekTo(progress);
					setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
				}
				
			}

			@Override
			public final void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public final void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		
		// The play or pause button follows the service's playing flag, and updatePlayPauseButtons
		// also requires that this playlist be the one playing.
		updatePlayPauseButtons(audioService.isPlaying());
	}

	
	/**
	 * Reposts itself every 1000 ms only while the service is playing, so pausing or stopping ends
	 * the updates until refreshPlayerUi starts them again.
	 */
	private Runnable progressUpdater = new Runnable() {
		
		@Override
		public final void run() {
			if (audioService != null && progressBar != null) {
				int position = audioService.getPosition();
				if (position != -1) {
					progressBar.setProgress(position);
					setCurrentTimeText(FormatUtils.formatMilliseconds(position));
				}
				else {
					progressBar.setProgress(position);
					setCurrentTimeText("0:00");
				}
				if (audioService.isPlaying())
					//	re-run every second to update the UI
					progressBar.postDelayed(progressUpdater, 1000);
			}
		}
	};

	
	/**
	 * The SAVE intent carries only the file name, so the playlist goes to the manager through its
	 * static current playlist, set before the service is started.
	 */
	private void savePlaylist() {
		
		Intent msg = new Intent("com.mivorio.dev468896.app500418.Audio409617.PlaylistManager.action.SAVE", null, 
				this, Audio409617_PlaylistManager.class);
		msg.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409617_playlist.json");
		
		Audio409617_PlaylistManager.setCurrentPlaylist(playlist);
		startService(msg);
	}

	
	
	/**
	 * Leaves the time view visible so a stop between ticks cannot leave it hidden.
	 */
	private void stopBlinking() {
		if (blinker != null && currentTimeView != null) {
			blinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Each tick flips the current-time view between visible and invisible. The blinker is started
	 * on Paused and stopped by stopBlinking and onDestroy.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});
	
	
	/**
	 * Builds the share text for one track: the title followed by whichever of artist, album and
	 * year exist, in brackets and joined by ", ". For example title "Song", artist "A" and year
	 * "1999" give "Song (A, 1999)". The uri is appended when shouldShareUrl is true. A track
	 * without a title uses its uri, and the result is wrapped in the listening_to string, with
	 * empty text for a null item.
	 */
	private String getNowPlayingText(AudioItem item) {
		String subTitle = "";
		
		if (item != null) {
			final String SEPARATOR = ", ";
			String title = item.title;
			if (title != null && title.length() > 0) {
				String artist = item.artist,
					album = item.album,
					year = item.year;
				boolean haveArtist = artist != null && artist.length() > 0,
						haveAlbum = album != null && album.length() > 0,
						haveYear = year != null && year.length() > 0;
				if (haveArtist || haveAlbum || haveYear) {
					String extendedTitle = title + " (";
					if (haveArtist) {
						extendedTitle += artist;
						if (haveAlbum)
							extendedTitle += (SEPARATOR + album);
						if (haveYear)
							extendedTitle += (SEPARATOR + year);
					}
					else if (haveAlbum) {
						extendedTitle += album;
						if (haveYear)
							extendedTitle += (SEPARATOR + year);
					}
					else if (haveYear)
						extendedTitle += year;
					extendedTitle += ")";
					title = extendedTitle;
				}
				if (item.shouldShareUrl()) {
					if (title.length() > 0)
						title += (" ");
					title += (item.uri);
				}
				subTitle = title;
			}
			else {
				String link = item.uri;
				if (link != null && link.length() > 0)
					subTitle = item.uri;
			}
		}
		
		return getString(R.string.listening_to, subTitle);
	}
	
	/**
	 * Each entry's group id names the action and its item id is the row position;
	 * onContextItemSelected decodes both. An invalid position adds no entries.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position) {
		if (playlist == null || !playlist.isValidIndex(position))
			return;
		AudioItem item = playlist.getItem(position);
		if (item != null) {
			menu.setHeaderTitle(item.title);
			menu.add(6, 
					position, 
					0,
					R.string.audio_context_menu_track_info);
		}
		else 
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		// The ringtone entry needs the flag and a device with a phone.
		if (ringtoneMenuEnabled && hasPhone()) {
			menu.add(1, 
					position, 
					0,
					R.string.audio_context_menu_ringtone);
		}
		if (notificationMenuEnabled) {
			menu.add(2, 
					position, 
					0,
					R.string.audio_context_menu_notification_sound);
		}
		if (alarmMenuEnabled) {
			menu.add(3, 
					position, 
					0,
					R.string.audio_context_menu_alarm_sound);
		}
		// Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for downloadable tracks.
		if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
			AudioCacheService.addCacheActions(menu, position, item, cacheService, 11, 12, 13, 19);
		}
		if (shareMenuEnabled) {
			menu.add(4, 
					position, 
					0,
					R.string.audio_context_menu_share);
		}
	}
	
	/**
	 * Accepts only the three RingtoneManager types used here; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}
	
	/**
	 * statusText is recorded even when the view cannot be found, so later comparisons and the
	 * saved state still see the latest title.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if (titleView == null)
			titleView = (TextView) findViewById(R.id.track_title);
		if (titleView != null)
			titleView.setText(title);
	}
	
	/**
	 * Exactly one of the two buttons is shown. Pause is shown only when asked for and when the
	 * service is playing this playlist, and play is shown otherwise.
	 */
	private void updatePlayPauseButtons(boolean show) {
		show = show && isPlayingThisPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (show)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (show)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}
	
	private void setTotalTime(String value) {
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(value);
	}
	
	private void setCurrentTimeText(String time) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(time);
	}
	
	/**
	 * Passing -1 takes the accent from the toolbar theme's text color, or keeps the previous
	 * accent if there is no toolbar theme. indicatorColor is the theme's secondary color derived
	 * from the accent and tints inactive shuffle and repeat icons; every other control takes the
	 * accent.
	 */
	private void applyThemeColor(int color) {
		if (color != -1) {
			accentColor = color;
		}
		else {
			int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(
						this, toolbarTheme));
				accentColor = color;
			}
		}
		indicatorColor = accentColor;
		int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			indicatorColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(
					this, toolbarTheme), accentColor);
		}
		ImageView iv = (ImageView) findViewById(R.id.play);
		if (iv != null)
			iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		iv = (ImageView) findViewById(R.id.pause);
		if (iv != null)
			iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		TextView tv = (TextView) findViewById(R.id.track_title);
		if (tv != null)
			tv.setTextColor(accentColor);
		tv = (TextView) findViewById(R.id.time_current);
		if (tv != null)
			tv.setTextColor(accentColor);
		
		iv = (ImageView) findViewById(R.id.prev);
		if (iv != null)
			iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		iv = (ImageView) findViewById(R.id.next);
		if (iv != null)
			iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		iv = (ImageView) findViewById(R.id.indicator_shuffle);
		if (iv != null)
			iv.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
		iv = (ImageView) findViewById(R.id.indicator_repeat);
		if (iv != null)
			iv.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
		tv = (TextView) findViewById(R.id.time_total);
		if (tv != null)
			tv.setTextColor(accentColor);
		
	}
	
	/**
	 * False without a service or playlist. It gates most UI updates and broadcasts, so a screen
	 * that is not the one playing shows stopped controls.
	 */
	private boolean isPlayingThisPlaylist() {
		if (audioService == null || playlist == null)
			return false;
		return (playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * The current index is set even when nothing can be played. Playback needs an adapter item at
	 * that index and a service. The PLAY intent carries the index, and titleView is nulled so the
	 * next setTrackTitle looks the view up again.
	 */
	private void playTrack(int index) {
		if (playlist != null)
			playlist.setCurrentIndex(index);
		PlaylistAdapter2 pa = (PlaylistAdapter2) recyclerView.getAdapter();
		AudioItem item = pa != null ?
				pa.getItem(index) : null;
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			
			audioService.playerType = 0;
			audioService.setAutoPlay(false);
			Intent msg = new Intent(audioService.getPlayAction(), null, 
					this, audioService.getClass());
			msg.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
			startService(msg);
			titleView = null; //force title to change
			// If the service is not bound yet, it is bound with the same play intent and
			// onServiceConnected redraws the player; otherwise the player is redrawn now.
			if (!serviceBound) {
				bindingInProgress = true;
				bindService(msg, audioConnection, 
						Context.BIND_AUTO_CREATE);
			}
			else
				refreshPlayerUi();
		}
	}
	
	/**
	 * Types 1, 2 and 3 set a ringtone, notification sound or alarm. The pending fields are stored
	 * first because, when storage permission is missing, the result comes back later in
	 * onRequestPermissionsResult with the type as request code. With permission already held, the
	 * sound is set at once and the pending fields cleared.
	 */
	private void setSoundWithPermission(int type, int position) {
		pendingRequestType = type;
		pendingTrackIndex = position;
		
		if (ContextCompat.checkSelfPermission(this, 
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != 
				PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(this, 
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(
											Audio409617.this, 
											new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
											pendingRequestType);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
								default:
									// reset this
									pendingRequestType = -1;
									pendingTrackIndex = -1;
									break;
								}
							}
						}, 
						new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface arg0) {
								// reset this
								pendingRequestType = -1;
								pendingTrackIndex = -1;
							}
							
						});
			}
			else {
				ActivityCompat.requestPermissions(this, 
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
						type);
			}
		}
		else {
			switch (pendingRequestType) {
			case 1:
				setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				break;
			}
			
			pendingRequestType = -1;
			pendingTrackIndex = -1;
		}
	}


	
	/**
	 * Request codes 1 to 3 are the sound types from setSoundWithPermission and run the stored
	 * request only when the first result is granted. Other codes go to the base class, and the
	 * pending fields are cleared in every case.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1:
			if (grantResults.length > 0 && grantResults[0] == 
	                   PackageManager.PERMISSION_GRANTED) {
				
				setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			if (grantResults.length > 0 && grantResults[0] == 
		               PackageManager.PERMISSION_GRANTED) {
				setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			if (grantResults.length > 0 && grantResults[0] == 
		               PackageManager.PERMISSION_GRANTED) {
				setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
			}
			break;
		default:
			super.onRequestPermissionsResult(
					requestCode, permissions, grantResults);
			break;
		}
		pendingRequestType = -1;
		pendingTrackIndex = -1;
	}

	
	
	/**
	 * The same click listener serves both buttons, and it tells them apart by the which argument.
	 */
	private void showConfirmDialog(String message,
			DialogInterface.OnClickListener buttonClickListener,
			DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this).setMessage(
				message).setPositiveButton(android.R.string.ok,
				buttonClickListener).setNegativeButton(android.R.string.cancel,
				buttonClickListener).setOnCancelListener(
				cancelListener)
				.create()
				.show();
	}
	
	
	/**
	 * Checks in order: external storage mounted, a playlist, a valid position, not a live stream,
	 * and a phone for ringtones. Each failure shows a toast. Otherwise SetRingtoneService gets the
	 * item, the playlist folder and the RingtoneManager type.
	 */
	private void setTrackAsSound(int position, int type) {
		if (!isExternalStorageMounted()) {
			Toast.makeText(
					this, 
					getString(
							R.string.unable_to_set_no_external_storage, 
							getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
		else {
			if (playlist != null) {
				AudioItem selectedItem = null;
				if (playlist.isValidIndex(position))
					selectedItem = playlist.getItem(position);

				if (selectedItem != null) {
					if (selectedItem.type.isLiveStream())
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
					else if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE)
						Toast.makeText(this, 
								R.string.unable_to_set_ringtone_on_wifi, 
								Toast.LENGTH_LONG).show();
					else {
						Intent msg = new Intent(this, SetRingtoneService.class);
						msg.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", selectedItem);
						msg.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						msg.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
						startService(msg);
					}
				}
				else
					Toast.makeText(this, 
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, 
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Reads listIndex from this activity's own preferences, with 0 when none is stored.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null)
				layoutManager.scrollToPosition(listIndex);
		}
	}
	
	/**
	 * Stores the first fully visible row, or 0 when none is fully visible, with the playlist's
	 * state name and current index. Nothing is written without a layout manager, and commit writes
	 * synchronously.
	 */
	private void saveListPosition() {
		int listIndex = 0;
		
		if (layoutManager != null) {
			listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == RecyclerView.NO_POSITION)
				listIndex = 0;
			
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", listIndex);
					if (playlist != null) {
						editor.putString("playerState", playlist.state.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}
	
	/**
	 * A named preferences file, so every instance of this activity shares the REPEAT_MODE and
	 * PLAYLIST_MODE values.
	 */
	private SharedPreferences getPlayerPreferences() {
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", Context.MODE_PRIVATE);
		return sp;
	}
	
	/**
	 * getSavedRepeatMode falls back to OFF when no mode is stored, so the playlist and service
	 * fallbacks here run only when the preferences object is null.
	 */
	private Playlist.RepeatMode resolveRepeatMode() {
		Playlist.RepeatMode mode = getSavedRepeatMode();
		if (mode == null) {
			if (playlist != null)
				mode = playlist.repeatMode;
			else if (audioService != null)
				mode = audioService.getRepeatMode();
			else
				mode = Playlist.RepeatMode.OFF;
		}
		return mode;
	}
	
	private Playlist.ShuffleMode resolveShuffleMode() {
		Playlist.ShuffleMode mode = getSavedShuffleMode();
		if (mode == null) {
			if (playlist != null)
				mode = playlist.shuffleMode;
			else if (audioService != null)
				mode = audioService.getShuffleMode();
			else
				mode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return mode;
	}
	
	private Playlist.RepeatMode getSavedRepeatMode() {
		SharedPreferences sp = getPlayerPreferences();
		// A stored value that is not a RepeatMode constant name makes valueOf throw.
		return sp != null ? Playlist.RepeatMode
				.valueOf(sp.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
	}
	
	private Playlist.ShuffleMode getSavedShuffleMode() {
		SharedPreferences sp = getPlayerPreferences();
		return sp != null ? Playlist.ShuffleMode
				.valueOf(sp.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
	}
	
	/**
	 * SHUFFLE tints the icon with the accent color; every other mode restores the plain shuffle
	 * icon in the dimmer indicator color.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
		ImageButton ib = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (ib != null) {
			switch (mode) {
			case SEQUENTIAL:
				ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				ib.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
				break;
			case SHUFFLE:
				ib.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
				break;
			default:
				ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				ib.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
				break;
			}
		}
	}
	
	/**
	 * ONE_TRACK switches to the repeat-one icon. OFF and ALL_TRACKS use the plain repeat icon, dim
	 * for OFF and accent-tinted for ALL_TRACKS.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode mode) {
		ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
		if (iv != null) {
			switch (mode) {
			case OFF:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_black_24dp));
				iv.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
				break;
			case ALL_TRACKS:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_black_24dp));
				iv.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
				iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
				break;
			case ONE_TRACK:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_one_black_24dp));
				iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
				break;
			default:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_black_24dp));
				iv.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
				break;
			}
		}
	}
	
	/**
	 * The mode goes to this playlist, which is shuffled, and to the service's list. The service's
	 * list is shuffled only when its order differs from ours, so a list shared by both is not
	 * shuffled twice. The mode is then saved as PLAYLIST_MODE.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE)
				playlist.shuffle();
		}
		Playlist p = audioService != null ? audioService.getPlaylist() : null;
		if (p != null) {
			p.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE && (
					playlist != null ? !p.hasSameOrder(playlist) : true)) {
				p.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences sp = getPlayerPreferences();
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage); 
	}
	
	/**
	 * The mode goes to the service, the playlist and the indicator, and is saved as REPEAT_MODE so
	 * resolveRepeatMode returns it next time.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.repeatMode = mode;
		updateRepeatIndicator(mode);
		SharedPreferences sp = getPlayerPreferences();
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage); 
	}
	
	/**
	 * False for a null uri or for the stream that last failed, which lets the info dialog skip
	 * querying that stream again.
	 */
	private boolean isDifferentFromLast(String url) {
		return (url != null && !url.equals(lastBadHtml));
	}
	
	/**
	 * Posts to the handler so it can be called from fetch callbacks. The runnable removes the
	 * progress dialog, fills the info fields and opens dialog 2. With live stream stats, the song
	 * title follows the track title after a blank line, and the listener and bitrate lines form
	 * the stream section. Null or empty stats give only the title and description; artist, album
	 * and year are always cleared here.
	 */
	private void showTrackInfo(final AudioItem item, final DownloadResult stats) {
		trackInfoTask = null;
		pendingInfoItem = null;
		
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					removeDialog(3);
					String streamInfo;
					// Stats identical to DownloadResult.empty() count as no data, the same as
					// null.
					if (stats != null && stats != DownloadResult.empty()) {
						String newLine = System.getProperty("line.separator");
						trackInfoTitle = stats.getSongTitle().length() > 0 ?
								item.title + newLine + newLine + stats.getSongTitle() : item.title;
						// A nonzero online value is shown as online.
						streamInfo = getString(stats.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + 
								newLine + getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) +  
								newLine + getString(R.string.metadata_peak_listeners, stats.peakListeners) +  
								newLine + getString(R.string.metadata_max_listeners, stats.maxListeners) +  
								newLine + getString(R.string.metadata_bitrate, stats.bitrate);
					}
					else {
						trackInfoTitle = item.title;
						streamInfo = "";
					}
					trackInfoShoutcast = streamInfo;
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					isDifferentFromLast(item.uri);
				}
			});
		}
	}
	
	
	/**
	 * Runs each time a dialog is shown. For id 2 it fills the info view, hiding each heading, line
	 * and text trio whose value is empty. For id 3 it starts the fetch for pendingInfoItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 2:
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					// An empty or null title shows the track_has_no_title text instead.
					tv.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? 
							trackInfoTitle : 
								getString(R.string.track_has_no_title));
				}
				
				View ltv = trackInfoView.findViewById(R.id.artist_heading);
				View litv = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (ltv != null)
						ltv.setVisibility(View.VISIBLE);
					if (litv != null)
						litv.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (ltv != null)
						ltv.setVisibility(View.GONE);
					if (litv != null)
						litv.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				
				ltv = trackInfoView.findViewById(R.id.album_heading);
				litv = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (ltv != null)
						ltv.setVisibility(View.VISIBLE);
					if (litv != null)
						litv.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (ltv != null)
						ltv.setVisibility(View.GONE);
					if (litv != null)
						litv.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				
				ltv = trackInfoView.findViewById(R.id.year_heading);
				litv = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (ltv != null)
						ltv.setVisibility(View.VISIBLE);
					if (litv != null)
						litv.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (ltv != null)
						ltv.setVisibility(View.GONE);
					if (litv != null)
						litv.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				
				ltv = trackInfoView.findViewById(R.id.shoutcast_heading);
				litv = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (ltv != null)
						ltv.setVisibility(View.VISIBLE);
					if (litv != null)
						litv.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (ltv != null)
						ltv.setVisibility(View.GONE);
					if (litv != null)
						litv.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				
				ltv = trackInfoView.findViewById(R.id.description_heading);
				litv = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (ltv != null)
						ltv.setVisibility(View.VISIBLE);
					if (litv != null)
						litv.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Scrolling is posted so it runs after layout, restoring the offset
							// saved across recreation.
							scrollView.post(new Runnable() { 
								@Override
								public final void run() { 
									scrollView.scrollTo(0, trackInfoScrollY); 
								} 
							});
						}
					}
				}
				else {
					if (ltv != null)
						ltv.setVisibility(View.GONE);
					if (litv != null)
						litv.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
			}
			break;
		case 3:
			final AudioItem item = pendingInfoItem;
			// With no item there is nothing to fetch. Removal is posted, so it runs after this
			// prepare call returns.
			if (item == null) {
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public final void run() {
							removeDialog(3);
						}
					});
				}
			}
			else if (item.type.isLiveStream()) {
				// Each live stream is queried once through Downloader; after a failure, later
				// requests show the basic info directly.
				if (isDifferentFromLast(item.uri)) {
					pendingInfoItem = item;
					Downloader.DownloadListener2 c = new Downloader.DownloadListener2() {
						
						@Override
						public final void onDownloadError(String streamUri, int code) {
							//	remember the stream that failed so it is not checked again
							//	(onDownloadComplete follows with the empty result)
							if (lastBadHtml == null || !lastBadHtml.equals(item.uri))
								lastBadHtml = item.uri;
						}
						
						@Override
						public final void onDownloadComplete(DownloadResult stats) {
							showTrackInfo(item, stats);
						}
					};

					Downloader stt = new Downloader(c);
					trackInfoTask = stt;
					stt.execute(item.uri);
				}
				else {
					//	this stream was already checked and failed, show the basic track info
					showTrackInfo(item, DownloadResult.empty());
				}
			}
			else {
				pendingInfoItem = item;
				// Fields are filled only when info is non-null. A null tag value falls back to the
				// track's own title or an empty string. The dialog switch is posted to the UI
				// thread.
				MetadataListener c = new MetadataListener() {
					
					@Override
					public final void onMetadataLoaded(TrackInfo info) {
						String value;
						if (info != null) {
							value = info.artist;
							trackInfoArtist = value != null ? value : "";
							value = info.album;
							trackInfoAlbum = value != null ? value : "";
							value = info.title;
							trackInfoTitle = value != null ? value : item.title;
							value = info.year;
							trackInfoYear = value != null ? value : "";
							trackInfoShoutcast = "";
							trackInfoDescription = item.description;
							
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public final void run() {
										removeDialog(3);
										trackInfoTask = null;
										pendingInfoItem = null;
										trackInfoScrollY = 0;
										showingTrackInfo = true;
										showDialog(2);
									}
								});
							}
						}
					}
				};
				// Asset tracks are opened as file descriptors under the playlist folder. Failing
				// to open one shows the basic info instead.
				if (item.isAsset()) {
					AssetInfoTask stt = new AssetInfoTask(c);
					trackInfoTask = stt;
					
					try {
						String filename = item.uri;
						
						String folder = playlist != null ? playlist.folder : null;
						// For example, folder "music" with file "a.mp3" gives "music/a.mp3". An
						// empty or null folder leaves the file name alone. Without a playlist
						// the folder is null.
						String filePath = folder != null && !"".equals(folder) ? folder + "/" + filename : filename;
						stt.execute(getAssets().openFd(filePath));
					} catch (IOException e) {
						e.printStackTrace();
						trackInfoTask = null;
						pendingInfoItem = null;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public final void run() {
									showTrackInfo(item, null);
								}
							});
						}
					}
				}
				else {
					// Other tracks have their metadata read from the uri by MetadataLoadTask.
					MetadataLoadTask stt = new MetadataLoadTask(c);
					trackInfoTask = stt;
					stt.execute(item.uri);
				}
			}
			break;
		}
	}
	
	/**
	 * Each dialog is built once per id until removeDialog. Id 2 inflates the info layout into
	 * trackInfoView, and its OK and cancel both clear showingTrackInfo so the dialog is not
	 * reopened after recreation. Id 3 is the indeterminate progress dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 2: {
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			
			dialog = new AlertDialog.Builder(this).setCancelable(true)
					.setView(trackInfoView).setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() { 
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								showingTrackInfo = false;
							}
						})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public final void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
						}
					})
					.create();
			break;
		}
		case 3:
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public final void onCancel(DialogInterface dialog) {
					// Cancelling the progress dialog cancels the fetch and removes the dialog, so
					// the next showDialog(3) builds a fresh one and onPrepareDialog starts a new
					// fetch.
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						pendingInfoItem = null;
						removeDialog(3);
					}
				}
			});
			dialog = pd;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	
	/**
	 * Empty or null text shows nothing.
	 */
	private void showToast(final String text) {
		if (text != null && text.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	/**
	 * The adapter is created once and afterwards only given the new playlist; the saved list
	 * position is then restored. Auto-play runs only when the service is stopped, or paused on
	 * another playlist. For example, a paused track from this same list is not replaced.
	 */
	final private void setupAdapter() {
		
		if (recyclerView == null)
			return;

		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter2(
					this, 
					this, 
					this, 
					playlist, 
					R.layout.audio_list_row_audio409617));
		}
		else {
			PlaylistAdapter2 pa = (PlaylistAdapter2) recyclerView.getAdapter();
			if (pa != null)
				pa.setPlaylist(playlist);
		}
		
		restoreListPosition();
		
		if (playlist != null && audioService != null) {
			//	an auto-play track overrides any previous playlist and track
			if (autoPlayTrack >= 0) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist()); 
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
					playTrack(autoPlayTrack);
				autoPlayTrack = -1;
			}
			else
			if (shouldAutoPlay) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist()); 
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
					playTrack(0);
			}
			
			shouldAutoPlay = false;
		}		
	}

	/**
	 * The controls stub is inflated before the buttons are looked up. Saved dialog and title state
	 * is restored, and the auto-play track is read only on a fresh start. The playlist is then
	 * requested from the manager, built directly from resources, or left to arrive from a manager
	 * already at work.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Audio409617_activity_title);

		ViewStub vs = (ViewStub) findViewById(R.id.music_controls);
		if (vs != null) {
			vs.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id set in their own layout.
			vs.setInflatedId(-1);
			if (vs.inflate() == null)
				vs.setVisibility(View.GONE);
		}
		
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		
		ImageButton ib = (ImageButton) findViewById(R.id.prev);
		if (ib != null)
			ib.setOnClickListener(this);
		
		ib = (ImageButton) findViewById(R.id.next);
		if (ib != null)
			ib.setOnClickListener(this);
		
		ib = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (ib != null)
			ib.setOnClickListener(this);
		
		ib = (ImageButton) findViewById(R.id.indicator_repeat);
		if (ib != null)
			ib.setOnClickListener(this);
		
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		
		boolean gettingTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// gettingTrackInfo is true when the info dialog was open or a fetch was pending before
			// recreation.
			gettingTrackInfo = showingTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingInfoItem != null) 
				gettingTrackInfo = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) 
				setTrackTitle(statusText);
			
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
//		track to play automatically, set by whoever started this activity
		Intent i = getIntent();
		if ((i != null) && (savedInstanceState == null)) {
			autoPlayTrack = i.getIntExtra("AutoPlayTrack", -1);
			i.getBooleanExtra("fromNotification", false);
		}
		
		shouldAutoPlay = false;
		if (!Audio409617_PlaylistManager.isLoadingOrExpanding(this)) {
			
			playlistExpandable = Playlist.isExpandable(
					this, 
					R.array.Audio409617_track_types, 
					R.array.Audio409617_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86400000 ms is 24 hours, passed as the maximum age of the saved playlist; 0 is
				// passed when track info is being restored.
				long expiry = (!showingTrackInfo && !gettingTrackInfo) ? 86400000L : 0L;
				loadPlaylist(expiry);
			}
			else {
				// Without expansion, the playlist is built from the four resource arrays with the
				// same id that expandPlaylist uses, and is shown at once.
				Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this); 
				pe.id = "Audio409617/playlist_15";
				Playlist.PlaylistExpander tracks = pe.addTracks(this, 
						R.array.Audio409617_track_files, 
						R.array.Audio409617_track_titles, 
						R.array.Audio409617_track_descriptions, 
						R.array.Audio409617_track_types);
				tracks.source = Playlist.PlaylistSource.AUTOMATIC;
				tracks.shuffleMode = resolveShuffleMode();
				tracks.repeatMode = resolveRepeatMode();
				tracks.activityClassName = getClass().getName();
				playlist = tracks.build();
				
				setupAdapter();
			}
		}
		else {
			//	in case it finishes while closed then reopened immediately after
			if (savedInstanceState == null)
				needRefreshAction = playlistExpandable = Playlist.isExpandable(
						this, 
						R.array.Audio409617_track_types, 
						R.array.Audio409617_track_files);
			
			// If the manager is still expanding, the refresh animation is resumed; its broadcast
			// later delivers the list.
			if (Audio409617_PlaylistManager.isExpanding(this))
				startRefreshAnimation();
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)). 
		getDefaultDisplay();
		// The current display rotation is kept in lastRotation.
		if (display != null)
			lastRotation = display.getRotation();
		
		// -1 takes the accent color from the toolbar theme.
		applyThemeColor(-1);
	}
	
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		isRetaining = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		saveListPosition();
		
		isRetaining = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable playlists are reread. An EXPANDED status expands again, a SAVED status
		// loads the file if it is less than a day old, and other statuses do nothing.
		if (playlistExpandable) {
			AdLoader.reset();
			PlaylistStatus status = Audio409617_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				long expiry = 86400000L;
				loadPlaylist(expiry);
			}
		}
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
	public boolean onPrepareOptionsMenu(Menu menu) {
		SubMenu subMenu;
		MenuItem item, item2;
		
		item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			subMenu = item.getSubMenu();
			if (subMenu != null) {
				// Checks the submenu entry that matches the resolved mode; any repeat mode other
				// than ONE_TRACK or ALL_TRACKS checks the off entry.
				item2 = subMenu.findItem(
						resolveShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? 
								R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item2 != null) {
					item2.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			subMenu = item.getSubMenu();
			if (subMenu != null) {
				int id = R.id.repeat_mode_off;
				Playlist.RepeatMode mode = resolveRepeatMode();
				switch (mode) {
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				default:
					break;
				}
				item2 = subMenu.findItem(
						id);
				if (item2 != null) {
					item2.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(
				R.menu.audio_list_options_menu, 
				menu);
		
		// With shareActionVisible the share item is shown in the toolbar with the share icon;
		// otherwise it is removed.
		if (shareActionVisible) {
	        MenuItem item = menu.findItem(R.id.share);
	        if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	        	if (item != null) {
	    			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    			item.setIcon(R.drawable.ic_share_black_24dp);
	        	}
	        }
		}
		else
			menu.removeItem(R.id.share);
		
		// The refresh item is kept only for expandable playlists, and an animation requested
		// before the menu existed is started now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) 
				startRefreshAnimation();
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public void onDestroy() {
		// The running fetch is cancelled, the service reference dropped and the blinker stopped
		// before the base class tears down.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingInfoItem = null;
		audioService = null;
		if (blinker != null)
			blinker.stop();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// Repeat entries need a playlist to be handled here; shuffle entries do not. Handled cases
		// return true, and all others go to the base class.
		switch (item.getItemId()) {
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			getEventName();
			getString(R.string.Audio409617_activity_title);
			result = true;
			break;
		case R.id.goto_current_track:
			Toast.makeText(
					this, 
					R.string.no_current_track, 
					Toast.LENGTH_LONG).show();
			result = true;
			break;
		case R.id.stop:
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null, 
						this, audioService.getClass()));
			result = true;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			break;
		case R.id.share: {
			String toShare = "";
			// Share text comes from the service's now-playing text when it is prepared, otherwise
			// from this playlist's current track. If both are empty, the activity title is wrapped
			// in listening_to.
			if (audioService != null && audioService.isPrepared()) {
				String title = audioService.getNowPlayingText();
				if (title != null && title.length() > 0 && 
						!title.equals(getString(R.string.no_track)))
					toShare = getString(R.string.listening_to, title);

				AudioItem item2 = audioService.getCurrentItem();
				if (item2 != null && item2.shouldShareUrl()) {
					if (toShare.length() > 0)
						toShare += " ";
					toShare += item2.uri;
				}
			}
			else {
				if (playlist != null && playlist.getCurrentIndex() != -1)
					toShare = getNowPlayingText(
							playlist.getCurrentItem());
			}
			if (toShare.length() == 0)
				toShare = getString(R.string.listening_to, 
						ActivityUtils.getActivityTitle(this, trackIndex));
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(android.content.Intent.EXTRA_TEXT, toShare);
			startActivity(share);
			result = true;
			break;
		}
		}
		return result || super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		if (v == null)
			return;
		// Play sends the playlist's current index, or 0 without a playlist. Previous and next go
		// through the service when it plays this list; otherwise they only move this list's
		// current index and redraw the rows.
		switch (v.getId()) {
		case R.id.play: {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				
				audioService.playerType = 0;
				Intent msg = new Intent(audioService.getPlayAction(), null, 
						this, audioService.getClass());
				msg.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				msg.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				startService(msg);
				getEventName();
				getString(R.string.Audio409617_activity_title);
			}
			break;
		}
		case R.id.pause:
			if (audioService != null)
				startService(new Intent(audioService.getPauseAction(), null, 
						this, audioService.getClass()));
			break;
		case R.id.stop:
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null, 
						this, audioService.getClass()));
			break;
		case R.id.prev:
			if (isPlayingThisPlaylist())
				startService(new Intent(audioService.getPreviousAction(), null, 
						this, audioService.getClass()));
			else if (playlist != null) {
				playlist.previous();
				RecyclerView.Adapter a = recyclerView.getAdapter();
				if (a != null)
					a.notifyDataSetChanged();
			}
			else
				Toast.makeText(
						this, 
						R.string.error_no_playlist, 
						Toast.LENGTH_LONG).show();
			break;
		case R.id.next:
			if (isPlayingThisPlaylist())
				startService(new Intent(audioService.getNextAction(), null, 
						this, audioService.getClass()));
			else if (playlist != null) {
				playlist.next(Playlist.AdvanceReason.MANUAL);
				RecyclerView.Adapter a = recyclerView.getAdapter();
				if (a != null)
					a.notifyDataSetChanged();
			}
			else
				Toast.makeText(
						this, 
						R.string.error_no_playlist, 
						Toast.LENGTH_LONG).show();
			break;
		case R.id.indicator_shuffle:
			Playlist.ShuffleMode currentShuffle = resolveShuffleMode();
			// Shuffle toggles between SEQUENTIAL and SHUFFLE; repeat below cycles OFF, ONE_TRACK,
			// ALL_TRACKS, then back to OFF.
			if (currentShuffle == Playlist.ShuffleMode.SEQUENTIAL) 
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			else
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			break;
		case R.id.indicator_repeat:
			Playlist.RepeatMode currentRepeat = resolveRepeatMode();
			switch (currentRepeat) {
			case OFF: 
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK: 
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS: 
				setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			default:
				break;
			}
			break;
		}
	}

	/**
	 * An item id of -1 carries no row position and goes to the base class. Otherwise the group id
	 * selects the action and the item id is the row position set in onCreateItemContextMenu.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		boolean result = true;
		AudioItem ai;
		switch (itemId) {
		case -1:
			result = super.onContextItemSelected(item);
			break;
		default: {
			int pos = item.getGroupId();
			switch (pos) {
		    case 1: 
				if (!ringtoneMenuEnabled)
					break;
		    	// On Android M and later, changing system sounds first needs the write-settings
		    	// permission, requested through the settings screen; storage permission is checked
		    	// after that.
		    	if (canWriteSettings())
			    	setSoundWithPermission(1, itemId);
		    	else
		    		startWriteSettingsRequest(1, itemId);
		    	break;
		    case 2:
		    	if (!notificationMenuEnabled)
		    		break;
			    if (canWriteSettings())
			    	setSoundWithPermission(2, itemId);
		    	else
		    		startWriteSettingsRequest(2, itemId);
			   	break;
			case 3:
				if (!alarmMenuEnabled)
					break;
			    if (canWriteSettings())
			    	setSoundWithPermission(3, itemId);
		    	else
		    		startWriteSettingsRequest(3, itemId);
				break;
			case 4: {
				if (!shareMenuEnabled)
					break;
				String message = "";
				Intent chooser = null;
				if (playlist != null) {
					AudioItem ai2 = playlist.getItem(itemId);
					if (ai2 != null) {
						message = getNowPlayingText(ai2);
						if (message.length() == 0)
							message = getString(R.string.listening_to, 
									ActivityUtils.getActivityTitle(this, trackIndex));
						
						Intent share = new Intent(android.content.Intent.ACTION_SEND);
						share.setType("text/plain");
						share.putExtra(android.content.Intent.EXTRA_TEXT, message);
						chooser = share;
					}
					else 
						Toast.makeText(
								this, 
								R.string.error_could_not_get_selected_item, 
								Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(
							this, 
							R.string.error_no_playlist, 
							Toast.LENGTH_LONG).show();
				if (chooser != null)
					startActivity(chooser);
				break;
			}
			case 6:
				if (playlist != null) {
					AudioItem ai2 = playlist.getItem(itemId);
					if (ai2 != null) {
						this.pendingInfoItem = ai2;
						showDialog(3);
					}
				}
				break;
			// With no bound cache service, a DOWNLOAD intent with auto-play off starts the service
			// instead.
			case 12:
//				download the track to the cache 
				if (playlist != null) {
					ai = playlist.getItem(itemId);
					if (ai != null && ai.isDownloadable() && !ai.type.isLiveStream()) {
						if (cacheService == null) {
							Intent download = new Intent(
									"com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, 
									getApplicationContext(), AudioCacheService.class);
							download.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", ai.uri);
							download.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
							
							startService(download);
						}
						else 
							cacheService.download(ai.uri, false);
					}
				}
				break;
			case 11:
//				download the track and play it from the cache when ready
				if (playlist != null) {
					ai = playlist.getItem(itemId);
					if (ai != null && ai.isDownloadable() && !ai.type.isLiveStream()) {
						// Each PendingIntent gets its own request code from RequestCodes.next(),
						// so intents that differ only in extras do not replace each other.
						int serviceRequestCode = RequestCodes.next();
						int trackIndex = itemId;
						Playlist currentPlaylist = playlist;
						String title = ai.title;
						
//						intent to start the playback service
						Intent play = new Intent(
								"com.mivorio.dev468896.app500418.audio.action.PLAY", null,
								this, 
								AudioService.class);
						play.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
						play.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
						if (currentPlaylist != null)
							play.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", currentPlaylist.id);
						play.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Audio409617_PlaylistManager.getActionPrefix());
						if (title != null && !title.isEmpty())
							play.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
						
//						intent to load the saved playlist
						Intent load = Audio409617_PlaylistManager.createLoadIntent(this, "Audio409617_playlist.json");
						// The load intent lets whoever starts playback restore this playlist from
						// its saved file first.
						play.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", 
								PendingIntent.getService(this, RequestCodes.next(), load, 0));
						
//						pending intent to start the playback service
						PendingIntent cachedPlayPendingIntent = PendingIntent.getService(this, 
								serviceRequestCode, play, 0);
						// The cache service gets the pending play intent so the track plays once
						// its download finishes, either directly or through a DOWNLOAD intent with
						// AUTOPLAY set.
						if (cachedPlayPendingIntent != null) {
							if (cacheService != null) 
								cacheService.download(ai.uri, false, true, cachedPlayPendingIntent);
							else {
								Intent download = new Intent(
										"com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, 
										getApplicationContext(), AudioCacheService.class);
								download.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", ai.uri);
								download.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
								download.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", cachedPlayPendingIntent);
								startService(download);
							}
							getEventName();
							getString(R.string.Audio409617_activity_title);
						}
						else
	                        Toast.makeText(
	                                this, 
	                                R.string.error_unable_to_start_audio_service, 
	                                Toast.LENGTH_LONG).show();
					}
				}
				break;
		    case 13:
		    	if (playlist != null) {
		    		AudioItem item2 = playlist.getItem(itemId);
					// Cancelling a download needs a bound cache service; without one, nothing
					// happens.
					if (item2 != null && cacheService != null) {
			    		cacheService.cancelDownload(item2.uri);
		    		}
		    	}
		    	break;
			case 15:
			case 14:
				playTrack(itemId);
				getEventName();
				getString(R.string.Audio409617_activity_title);
				break;
			// Pause and stop (case 17) act only when the row is the current track of the playlist
			// the service holds.
			case 16: 
				if (audioService != null && playlist != null && 
						playlist.isSamePlaylist(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(itemId)) {
					audioService.playerType = 0;
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), 
							null, this, 
							audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null && 
					playlist.isSamePlaylist(audioService.getPlaylist()) &&
					playlist.isCurrentIndex(itemId)) {
					audioService.playerType = 0;
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), 
						null, this, 
						audioService.getClass()));
				}
				break;
			case 18: {
				boolean refresh = false;
				if (audioService != null && playlist != null) {
					// For the service's current track, playback restarts at 0 and the cached
					// position is reset too. Any other row resets only its cached position, which
					// needs the cache service.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(itemId)) {
						//	restart the current track from the beginning
						audioService.playerType = 0;
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null)
							cacheService.setPosition(playlist.getUri(itemId), 0);
						refresh = true;
					}
					else if (cacheService != null) {
						//	not the service's playlist, reset the saved position only
						cacheService.setPosition(playlist.getUri(itemId), 0);
						refresh = true;
					}
				}
					
				if (refresh) {
					RecyclerView.Adapter a = recyclerView.getAdapter();
					if (a != null)
						a.notifyDataSetChanged();
				}
				break;
			}
			case 19:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(itemId);
					if (item2 != null) {
						// Like downloads, deletion falls back to a DELETE intent when no cache
						// service is bound.
						if (cacheService == null) {
							Intent delete = new Intent(
									"com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, 
									getApplicationContext(), AudioCacheService.class);
							delete.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item2.uri);
							
							startService(delete);
						}
						else 
							cacheService.delete(item2.uri);
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
			}
			break;
		}
		}
		return result;
	}
	

	/**
	 * Before Android M, writing settings needs no runtime grant, so this always returns true
	 * there.
	 */
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}
	
	
	/**
	 * Stores the request, then offers to open the system write-settings screen for this package.
	 * The answer is checked in onActivityResult under REQUEST_CODE_WRITE_SETTINGS_PERMISSION, and
	 * refusing or cancelling clears the pending fields.
	 */
	private void startWriteSettingsRequest(int type, int position) {
		pendingRequestType = type;
		pendingTrackIndex = position;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
							startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS_PERMISSION);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							// reset this
							pendingRequestType = -1;
							pendingTrackIndex = -1;
							break;
						}
					}
				}, 
				new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface arg0) {
						// reset this
						pendingRequestType = -1;
						pendingTrackIndex = -1;
					}
					
				});
	}
	
	private final static int REQUEST_CODE_WRITE_SETTINGS_PERMISSION = 50;

	@Override
	public void onActivityResult(int requestCode, int resultCode, 
			Intent data) {
		// The permission is checked again rather than trusting the result code, and a pending
		// request continues into setSoundWithPermission.
		if (requestCode == REQUEST_CODE_WRITE_SETTINGS_PERMISSION) {
			if (canWriteSettings()) {
				if (pendingRequestType != -1 && pendingTrackIndex != -1)
					setSoundWithPermission(pendingRequestType, pendingTrackIndex);
			}
			else {
				//	User refused to allow permission
				pendingRequestType = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	
	@Override
	protected void onUserLeaveHint() {
	}
	
	
	/**
	 * Binds the audio service with a START intent unless already bound or binding. The cache
	 * service is started and then bound. Each receiver is registered only when its field is null,
	 * so repeated onStart calls do not double-register. The player is redrawn last.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindingInProgress) {
			bindingInProgress = true;
			Intent start = new Intent(
					"com.mivorio.dev468896.app500418.audio.action.START", null, 
					this, AudioService.class);
			start.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
			bindService(start, audioConnection, 
					Context.BIND_AUTO_CREATE);
		}
		
		if (!cacheBound) {
			Intent cache = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, 
					getApplicationContext(), AudioCacheService.class);
			// Started as well as bound, so downloads go on after onStop unbinds it.
			startService(cache);
			bindService(cache, cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev468896.app500418.Audio409617.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409617.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409617.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409617.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409617.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null)
				broadcastManager.registerReceiver(playlistManagerReceiver, filter);
		}
		
		refreshPlayerUi();
	}

	@Override
	public void onStop() {
		super.onStop();
		
		// Expandable lists are saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio409617_PlaylistManager.isSavingOrExpanding(this))
			//	save the playlist state for next time
			savePlaylist();
		
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		
		// Unbinding is followed by clearing the flags so the next onStart binds again. The cache
		// service is released before it is unbound.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindingInProgress = false;
		}
		
		if (cacheBound) {
			AudioCacheService.release(this, cacheService);
			unbindService(cacheConnection);
			cacheBound = false;
			cacheService = null;
		}
		
		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistManagerReceiver != null) {
			broadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// Cached views are dropped, so the next UI update looks them up again.
		titleView = null;
		progressBar = null;
		
		stopRefreshAnimation();
	}

	
	@Override
	public final void onItemClick(int position) {
		// Negative positions are ignored; any other row starts playing through playTrack.
		if (position < 0)
			return;
		
		playTrack(position);
		
		getEventName();
		getString(R.string.Audio409617_activity_title);
	}
	

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		if (pendingInfoItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", pendingInfoItem);
		
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live view only while the info dialog is shown;
		// otherwise the last stored offset is saved.
		if (showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}
	
	
	/**
	 * The manager replies with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter makes the
	 * receiver expand the list instead.
	 */
	private void loadPlaylist(long expiry) {
		
		Intent msg = new Intent("com.mivorio.dev468896.app500418.Audio409617.PlaylistManager.action.LOAD", null, 
				this, Audio409617_PlaylistManager.class);
		msg.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409617_playlist.json");
		msg.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", expiry);
		
		startService(msg);
	}
	
	
	/**
	 * An empty playlist with the id and resolved modes is set as the manager's current playlist.
	 * The intent then passes the resource array ids and asks for a save after expanding. The reply
	 * comes as PLAYLIST_EXPANDED or ERROR, which stops the animation started here.
	 */
	private void expandPlaylist() {
		
		Intent msg = new Intent("com.mivorio.dev468896.app500418.Audio409617.PlaylistManager.action.EXPAND", null, 
				getApplicationContext(), Audio409617_PlaylistManager.class);
		
		Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this); 
		pe.id = "Audio409617/playlist_15";
		pe.source = Playlist.PlaylistSource.AUTOMATIC;
		pe.shuffleMode = resolveShuffleMode();
		pe.repeatMode = resolveRepeatMode();
		pe.activityClassName = getClass().getName();
		
		Audio409617_PlaylistManager.setCurrentPlaylist(pe.build());
		
		msg.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Audio409617_track_files);
		msg.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio409617_track_titles);
		msg.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio409617_track_descriptions);
		msg.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio409617_track_types);
		msg.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409617_playlist.json");
		msg.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		
		startService(msg);
		
		startRefreshAnimation();
	}
}
