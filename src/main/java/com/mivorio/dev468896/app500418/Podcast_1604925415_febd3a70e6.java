/*
 * An Android activity that shows one podcast playlist in a RecyclerView and lets the user play,
 * stream, download, delete, share or set tracks as ringtones. In onStart it binds AudioService and
 * AudioCacheService and registers four local broadcast receivers; onStop saves the list, cancels
 * background work, unbinds and unregisters them again. The playlist is either built at once from
 * resource arrays or, when Playlist.isExpandable says so, loaded or expanded by
 * Podcast_1604925415_febd3a70e6_PlaylistManager, whose broadcasts replace the playlist field and
 * hand it to the audio service. A CacheSyncTask walks the list in the background, matching each
 * item's cache status to files on storage and to the service's playback state, and redraws the
 * rows when something changed. Ringtone requests pass through a write-settings step and then a
 * storage permission step, with the request code and track index kept in fields between the
 * callbacks.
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
import android.content.res.AssetFileDescriptor;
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
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * The activity passes itself to PlaylistAdapter2 as click, item-click and context-menu listener in
 * updateListAdapter, so row taps reach onItemClick and long presses reach onCreateItemContextMenu.
 */
public class Podcast_1604925415_febd3a70e6 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener,
		PlaylistAdapter2.ItemClickListener {

	/**
	 * Created and registered with the local broadcast manager in onStart for the two
	 * SetRingtoneService actions, and unregistered in onStop.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		
		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
			}
		}

	}

	/**
	 * Reacts to the outcome of the load, expand, save and error broadcasts that follow
	 * loadPlaylist, expandPlaylist and savePlaylistToService.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		
		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Playlist newPlaylist;
			Playlist servicePlaylist;
			Playlist.RepeatMode rm;
			Playlist.ShuffleMode sm;
			boolean isCurrentPlaylist;
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Podcast_1604925415_febd3a70e6.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// The check must run before playlist is reassigned below, because it compares the
				// service's list with the list shown so far; a service holding no list also counts
				// as current.
				isCurrentPlaylist = false;
				if (audioService != null) {
					servicePlaylist = audioService.getPlaylist();
					if (servicePlaylist == null || servicePlaylist.isSamePlaylist(playlist)) {
						isCurrentPlaylist = true;
					}
				}
				rm = getRepeatMode();
				sm = getPlayOrder();
				// The manager's current playlist is read from its static slot; a null result
				// leaves the shown list, the service and the menu as they were.
				newPlaylist = Podcast_1604925415_febd3a70e6_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					// Repeat and shuffle come from this activity through getRepeatMode and
					// getPlayOrder, not from the loaded data.
					playlist.repeatMode = rm;
					playlist.shuffleMode = sm;
					updateServicePlaylist(playlist);
					updateListAdapter();
					// A loaded list is written back at once, so the saved json and the manager's
					// slot hold the same instance the rows show.
					savePlaylistToService();
					if (isCurrentPlaylist) {
						// Set again after updateServicePlaylist, so the service holds the loaded
						// instance with player type 2 even when updateServicePlaylist returned
						// early for a different playlist.
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					// Rebuilds the options menu, so goto_current_track is shown or hidden for the
					// new list in onPrepareOptionsMenu.
					supportInvalidateOptionsMenu();
				}
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604925415_febd3a70e6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A failed load falls back to a fresh expansion; its progress stays up until
				// PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
				expandPlaylist();
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604925415_febd3a70e6.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				isCurrentPlaylist = false;
				if (audioService != null) {
					servicePlaylist = audioService.getPlaylist();
					if (servicePlaylist == null || servicePlaylist.isSamePlaylist(playlist)) {
						isCurrentPlaylist = true;
					}
				}
				rm = getRepeatMode();
				sm = getPlayOrder();
				newPlaylist = Podcast_1604925415_febd3a70e6_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = rm;
					playlist.shuffleMode = sm;
					// Same steps as PLAYLIST_LOADED but without a save here, since expandPlaylist
					// already asks for SAVE_AFTER_EXPANDING.
					updateServicePlaylist(playlist);
					updateListAdapter();
					if (isCurrentPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
				// Ends the progress started by expandPlaylist; this runs even when the manager had
				// no playlist to give.
				stopRefreshAnimation();
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604925415_febd3a70e6.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604925415_febd3a70e6.PlaylistManager.broadcast.ERROR".equals(action)) {
				String txt = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (txt != null) {
					// valueOf throws IllegalArgumentException for a name that is not a
					// PlaylistStatus constant, so the STATUS extra must carry an exact constant
					// name.
					PlaylistStatus status = PlaylistStatus.valueOf(txt);
					switch (status) {
					case ERROR_EXPANDING:
						stopRefreshAnimation();
						// The feed could not be had: say so rather than leave the list empty.
						Toast.makeText(Podcast_1604925415_febd3a70e6.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
						break;
					default:
						break;
					}
				}
			}
		}

	}

	/**
	 * Keeps the rows in step with the cache service: status changes redraw the list, a reload of
	 * either cache file reruns the sync, and errors become toasts.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		
		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// The broadcast does not say which item changed, so every visible row is rebound.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && playlist != null) {
					playlist.indexOfUri(uri);
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && playlist != null) {
					// The toast appears only when the deleted uri belongs to this playlist;
					// indexOfUri gives -1 for a uri it does not hold.
					final int index = playlist.indexOfUri(uri);
					if (index != -1) {
						Toast.makeText(Podcast_1604925415_febd3a70e6.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String filepath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// Only the shared audio_cache.dat and this activity's own cache file matter here;
				// after either loads, the sync runs again against the new data before the rows are
				// redrawn.
				if (filepath != null && (filepath.equals("audio_cache.dat") || filepath.equals("Podcast_1604925415_febd3a70e6_cache.dat"))) {
					startCacheSync();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				// Empty or absent messages are dropped rather than shown as a blank toast.
				final String msg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (msg != null && msg.length() > 0) {
					Toast.makeText(Podcast_1604925415_febd3a70e6.this, msg, Toast.LENGTH_LONG).show();
				}
			}
		}

	}

	/**
	 * Mirrors audio service broadcasts into the seek bar, the time label, the rows and the status
	 * text.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		
		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Every broadcast is ignored unless the service's playlist is the one shown, so
			// playback of another list never moves this seek bar or status.
			if (!isPlayingThisPlaylist()) {
				return;
			}
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// A missing extra gives position 0; the value is in milliseconds, as it is
					// passed to FormatUtils.formatMilliseconds for the label.
					int newPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(newPosition);
					setCurrentTimeText(FormatUtils.formatMilliseconds(newPosition));
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				final String msg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (msg != null) {
					// setStatusText also stores the message in statusText, so onSaveInstanceState
					// keeps it across recreation.
					setStatusText(msg);
				}
			}
		}

	}

	/**
	 * Started by startCacheSync and cancelled in onStop; doInBackground returns whether any cache
	 * entry was rewritten, and onPostExecute redraws the rows on the main thread only then.
	 */
	final class CacheSyncTask extends AsyncTask {

		public CacheSyncTask() {
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected final void onPostExecute(Object result) {
			Boolean changed = (Boolean) result;
			// doInBackground returns a boxed primitive, so result is not null here; a cancelled
			// task leaves the rows untouched.
			if (!isCancelled() && changed) {
				if (recyclerView != null) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onCancelled()
		 */
		@Override
		protected final void onCancelled() {
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
		 */
		@Override
		protected final Object doInBackground(Object[] args) {
			// The service references are copied once into locals, so the whole pass uses the same
			// objects even if a connection callback changes the fields while the loop runs.
			final AudioCacheService cache = cacheService;
			final AudioService audioService = Podcast_1604925415_febd3a70e6.this.audioService;
			boolean changed = false;
			if (playlist != null && cache != null) {
				// When storage is unavailable checkFiles is false, which makes every downloaded
				// item fail the file check below and be marked not downloaded.
				final boolean checkFiles = StorageUtils.isStorageAvailable();
				// Queued items are started as downloads only when StorageUtils.isStreamAllowed is
				// true.
				final boolean downloadQueued = StorageUtils.isStreamAllowed();
				if (audioService != null) {
					// For another playlist currentItem is AudioItem.empty(), so isCurrentItem
					// below is decided against the empty item.
					final boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					AudioItem currentItem = isCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
					int n = playlist.size();
					// isCancelled is tested on each step, so cancel(true) from onStop ends the
					// pass between items.
					for (int i=0; i<n && !isCancelled(); i++) {
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							final String uri = item.uri;
							final boolean isCurrentItem = item.isSameAs(currentItem);
							if (cache.contains(uri)) {
								CacheItem cacheItem = cache.getCacheItem(uri);
								if (cacheItem.downloaded) {
									// The file may have been deleted outside the application;
									// a downloaded item without a cached file is removed from the cache
									boolean validCacheItem = checkFiles && isCachedFileValid(cache, cacheItem.fileName);
									if (!validCacheItem) {
										cache.setDownloaded(uri, false);
										changed = true;
									}
								}
								else {
									// This item has only been played or queued, not downloaded
									if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
										// The file may have been deleted outside the application
										boolean validCacheItem = checkFiles && isCachedFileValid(cache, cacheItem.fileName);
										if (!validCacheItem) {
											cache.setStatus(uri, CacheItem.CacheStatus.NONE);
										}
										else {
											cache.setDownloaded(uri, true);
										}
										changed = true;
									}
								}
								// Queued items are handed to the cache as downloads only while
								// streaming is allowed, and only when downloadable and not a live
								// stream.
								CacheItem.CacheStatus status = cacheItem.status;
								if (downloadQueued && status == CacheItem.CacheStatus.QUEUED) {
									if (item.isDownloadable()) {
										if (!item.type.isLiveStream()) {
											cache.download(item.uri, false);
										}
									}
								}
								else if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) {
									// A PLAYING or STREAMING mark on anything but the service's
									// current item of this list is out of date and is reset to
									// STOPPED.
									if (!isCurrentPlaylist || !isCurrentItem) {
										cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
										changed = true;
									}
								}
							}
							// The current item takes its status from the service: STREAMING or
							// PLAYING while playing, PAUSED when paused; a stopped service leaves
							// its status as it was.
							if (isCurrentPlaylist && isCurrentItem) {
								boolean playing = audioService.isPlaying();
								if (playing) {
									if (audioService.isStreaming()) {
										cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
									}
									else {
										cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
									}
									changed = true;
								}
								else {
									boolean paused = audioService.isPaused();
									if (paused) {
										cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
										changed = true;
									}
								}
							}
						}
					}
				}
				else {
					// Without an audio service only file checks are made; items that are
					// downloaded with a valid file, or neither flagged nor DOWNLOADED, are skipped
					// by continue so they do not set changed.
					int n = playlist.size();
					for (int i=0; i<n && !isCancelled(); i++) {
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							if (cache.contains(uri)) {
								CacheItem cacheItem = cache.getCacheItem(uri);
								if (cacheItem.downloaded) {
									// The file may have been deleted outside the application;
									// a downloaded item without a cached file is removed from the cache
									boolean validCacheItem = checkFiles && isCachedFileValid(cache, cacheItem.fileName);
									if (!validCacheItem) {
										cache.setDownloaded(uri, false);
									}
									else {
										continue;
									}
								}
								else {
									if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
										// The file may have been deleted outside the application
										boolean validCacheItem = checkFiles && isCachedFileValid(cache, cacheItem.fileName);
										if (!validCacheItem) {
											cache.setStatus(uri, CacheItem.CacheStatus.NONE);
										}
										else {
											cache.setDownloaded(uri, true);
										}
									}
									else {
										// The item is not downloaded, so it need not be processed
										continue;
									}
								}
								// Reached only after a flag or status was rewritten above.
								changed = true;
							}
						}
					}
				}
			}
			return changed;
		}
		
	}

	// Dialog ids
	private static final int DIALOG_TRACK_INFO = 2;
	/**
	 * The two dialog ids are passed to showDialog and removeDialog and switched on in
	 * onCreateDialog and onPrepareDialog; preparing DIALOG_GETTING_TRACK_INFO is what starts the
	 * info fetch.
	 */
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	// Context menu groups
	private static final int MENU_GROUP_RINGTONE = 1;
	/**
	 * The group id selects the action in onContextItemSelected, while the item id of each entry
	 * carries the track position.
	 */
	private static final int MENU_GROUP_NOTIFICATION = 2;
	private static final int MENU_GROUP_ALARM = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_INFO = 6;
	private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_STREAM = 14;
	private static final int MENU_GROUP_PLAY = 15;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_REWIND = 18;
	private static final int MENU_GROUP_DELETE = 19;

	// Track info dialog
	private View trackInfoView;
	/**
	 * Texts for DIALOG_TRACK_INFO are kept in fields and saved in onSaveInstanceState, so
	 * onPrepareDialog can refill the dialog after recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	// Fields for the track info downloader
	AudioItem pendingItem;
	/**
	 * The running info fetch; the progress dialog's cancel listener and onDestroy cancel it, and
	 * showTrackInfo clears it together with pendingItem.
	 */
	TrackInfoTask pendingTask;
	/**
	 * Saved and restored under LastBad7Html; isDifferentFromLastBad compares a live stream uri
	 * with it before a fetch is started.
	 */
	volatile String lastBadHtml;
	
	/**
	 * Passed to ActivityUtils.getActivityTitle to build share text when no track text is
	 * available.
	 */
	int lastContextPosition = -1;
	
	/**
	 * Set up in onCreate with a LinearLayoutManager; layoutManager is also used by saveListState
	 * and restoreScrollPosition.
	 */
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	// Ad helper
	private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
	
	// Set when the playlist can be expanded, which also shows
	// a refresh item in the action bar
	private boolean playlistExpandable;

	// Set this flag to auto-start playback when the playlist is loaded
	// (if playback is not already running)
	private boolean autoStartPending;
	
	// Other menu items
	private boolean needRefreshAction;
	/**
	 * The refresh action whose expanded action view shows progress; null when the menu is not
	 * built yet or has no refresh item.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a progress request made before refreshMenuItem existed; saved across recreation and
	 * acted on in onCreateOptionsMenu.
	 */
	private boolean startProgressWhenReady;
	
	// Notifications from this activity and its subordinate services
	// and activities
	private LocalBroadcastManager broadcastManager;
	/**
	 * Each receiver is created and registered in onStart only while null and unregistered and
	 * nulled in onStop, so it is registered at most once at a time.
	 */
	private AudioServiceReceiver audioReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * Set true when a non-configuration instance is handed out and cleared in onPause.
	 */
	private boolean retainingState;

	// Keeps the list's cache state in sync with the AudioCacheService
	private Podcast_1604925415_febd3a70e6.CacheSyncTask cacheSyncTask;

	// The playlist shown in this activity
	private Playlist playlist;
	
	// Cleared when the Activity is disconnected from cacheService
	private CacheSnapshot cacheSnapshot;
	
	// The selected item in the list
	private int selectedIndex;

	// Whether the track info dialog is showing
	boolean showingTrackInfo;

	/**
	 * Last text put in the track title view; restored in onCreate through setStatusText.
	 */
	private String statusText;

	// Sharing options
	private boolean canShare = true;
	/**
	 * With shareInActionBar the share item is pinned to the action bar; without it the item is
	 * removed from the menu.
	 */
	private boolean shareInActionBar = true;

	/**
	 * Refreshed from PodcastPreferences.getPlayerType in each onStart.
	 */
	private PlayerType playerMode = PlayerType.STREAM;

	// Controls
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;

	/**
	 * Static, so it is shared by all instances; when false the context menu offers no download
	 * entries.
	 */
	private static boolean downloadEnabled = true;
	
	// Service connection to communicate with the AudioService
	private boolean audioBound = false;
	/**
	 * Blocks a second bindService while a bind is pending; onStop clears both flags after
	 * unbinding.
	 */
	private boolean audioBindRequested = false;
	private AudioService audioService;

	// Service connection to communicate with the AudioCacheService
	private boolean cacheBound;
	/**
	 * Same pairing as the audio flags; cacheService is nulled when onStop unbinds.
	 */
	private boolean cacheBindRequested;
	private AudioCacheService cacheService;

	// Synchronization
	private final Handler handler = new Handler();
	/**
	 * Visibility to apply on the next blink step; it flips after each step.
	 */
	private boolean blinkVisible = false;
	/**
	 * Each run applies the current flag to the time label and then flips it, so successive runs
	 * alternate shown and hidden.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				int visibility = blinkVisible ? View.VISIBLE : View.INVISIBLE;
				currentTimeView.setVisibility(visibility);
				blinkVisible = !blinkVisible;
			}
		}
	});

	// Updates the seek bar and the current time while playing
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			// Reschedules itself on the seek bar every 1000 ms while the service is playing; once
			// playback stops, the chain ends after one last update.
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getPosition();
					// A position of -1 is passed to the seek bar as is, while the label shows 0:00
					// instead of a formatted negative time.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(FormatUtils.formatMilliseconds(position));
					}
					else {
						seekBar.setProgress(position);
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(Podcast_1604925415_febd3a70e6.this.progressUpdater, 1000L);
					}
				}
			}
		}
	};

	/**
	 * Builds the text from its parts: "Podcast" in lower case plus "_event" gives "podcast_event".
	 */
	private static String getEventCategory() {
		return "Podcast".toLowerCase() + "_event";
	}
	
	// Communicate with AudioService
	private ServiceConnection audioConnection = new ServiceConnection() {

		// The binder is cast to WeakBinder and its reference read; when that yields null the
		// playlist hand-over below is skipped, though audioBound is still set.
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			audioBound = true;
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				// If the service already holds a non-empty list that is the same playlist, this
				// activity adopts the service's instance, so both share current index and state; a
				// different list in the service is left alone, while an empty or absent one is
				// replaced by this list.
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (playlist.isSamePlaylist(servicePlaylist)) {
						playlist = servicePlaylist;
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				}
				else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
				}
				startCacheSync();
				// The launch intent's AutoPlayTrack wins over autoStartPending; both are cleared
				// so playback starts at most once per launch.
				if (pendingAutoPlayTrack >= 0) {
					playTrack(pendingAutoPlayTrack);
					pendingAutoPlayTrack = -1;
					autoStartPending = false;
				}
				else if (autoStartPending) {
					playTrack(0);
					autoStartPending = false;
				}
			}
			// Rebuilt so goto_current_track reflects the newly bound service.
			supportInvalidateOptionsMenu();
		}

		@Override
		public final void onServiceDisconnected(ComponentName arg0) {
			audioBound = false;
		}
	};

	// Communicate with AudioCacheService
	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			cacheBound = true;
			// Merges the shared audio_cache.dat into the cache and then makes this activity's file
			// current; onStart repeats both steps when the service is already bound.
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Podcast_1604925415_febd3a70e6_cache.dat");
			if (audioService != null) {
				if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
					audioService.setAutoPlay(true);
				}
			}
			// The adapter gets the cache before the sync starts, so the rows redrawn by the sync
			// show the cache state.
			PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache(cacheService);
			}
			startCacheSync();
		}

		@Override
		public final void onServiceDisconnected(ComponentName arg0) {
			cacheBound = false;
			// The snapshot and the adapter's cache are dropped, so rows stop showing cache state
			// from a service that is gone.
			cacheSnapshot = null;
			PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache((CacheSnapshot)null);
			}
		}
	};

	// Ringtone functions
	private static final int PERMISSION_REQUEST_SET_RINGTONE = 1;
	/**
	 * Request codes shared by requestPermissions and onRequestPermissionsResult; the value 50
	 * marks the write-settings screen in onActivityResult.
	 */
	private static final int PERMISSION_REQUEST_SET_NOTIFICATION = 2;
	private static final int PERMISSION_REQUEST_SET_ALARM = 3;
	private static final int PERMISSION_REQUEST_WRITE_SETTINGS = 50;
	private boolean canSetRingtone = false;
	private boolean canSetNotification = false;
	private boolean canSetAlarm = false;
	/**
	 * Hold the pending ringtone request between the rationale dialog, the system prompt and the
	 * result callbacks; -1 means no request is pending.
	 */
	private int permissionRequestCode = -1;
	private int pendingTrackIndex = -1;

	// Toast message support
	private Toast toast = null;

	private int dialogFlags = -536870913;
	private int dialogMask = -536870913;
	
	// Track to play automatically, from the launching intent
	private int pendingAutoPlayTrack = -1;
	/**
	 * Taken from the default display in onCreate; stays -1 when no display is returned.
	 */
	private int displayRotation = -1;

	// Create a pending intent for playing an item in a playlist
	static PendingIntent createPlayPendingIntent(Context context,Playlist playlist, int track, String title, int requestCode) {
		// Flags are 0 and callers pass a fresh RequestCodes.next(), because PendingIntents that
		// differ only in extras would otherwise match and replace each other.
		return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, track, title), 0);
	}

	private static Intent createPlayIntent(Context context, Playlist playlist, int track, String title) {
		// Builds a PLAY intent for AudioService with the track index, player type 2, the playlist
		// id, the manager's action prefix and an optional title, plus a pending LOAD intent for
		// this activity's playlist json.
		Intent result = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
		result.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", track);
		result.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			result.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		}
		String prefix = Podcast_1604925415_febd3a70e6_PlaylistManager.getActionPrefix();
		
		result.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", prefix);
		if (title != null && !title.isEmpty()) {
			result.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		}
		Intent loadIntent = Podcast_1604925415_febd3a70e6_PlaylistManager.createLoadIntent(context, "Podcast_1604925415_febd3a70e6_playlist.json");
		// The load intent takes its own request code, separate from the one the caller gave for
		// the play intent.
		final int loadRequestId = RequestCodes.next();
		PendingIntent pendingLoadIntent = PendingIntent.getService(context, loadRequestId, loadIntent, 0);
		result.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", pendingLoadIntent);
		return result;
	}

	/**
	 * The deferred flag is cleared too, so a later onCreateOptionsMenu does not start the progress
	 * again.
	 */
	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Sends SAVE with this activity's playlist filename; the manager's current playlist is set to
	 * the shown list before the service is started.
	 */
	private void savePlaylistToService() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604925415_febd3a70e6.PlaylistManager.action.SAVE", null,
				this, Podcast_1604925415_febd3a70e6_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604925415_febd3a70e6_playlist.json");
		Podcast_1604925415_febd3a70e6_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Formats an item as listening_to text: the title, then album, artist and date in parentheses
	 * when present, then a space and the uri; with no title only the uri is used, and a null item
	 * gives listening_to with an empty argument.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String trackInfo = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Example: title "T", no album, artist "B", no year takes the hasArtist branch and
				// gives "T (B)", then "T (B) " plus the uri.
				if (hasAlbum || hasArtist || hasYear) {
					String s = title;
					s += " (";
					if (hasAlbum) {
						s += album;
						if (hasArtist) {
							s += ", ";
							s += artist;
						}
						if (hasYear) {
							// The year text goes through DateParser and is shown as an abbreviated
							// date, not as the raw year string.
							Date d = DateParser.parse(year);
							s += ", ";
							s += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					}
					else if (hasArtist) {
						s += artist;
						if (hasYear) {
							Date d = DateParser.parse(year);
							s += ", ";
							s += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					}
					else if (hasYear) {
						Date d = DateParser.parse(year);
						s += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					}
					s += ")";
					title = s;
				}				
				// The title is non-empty at this point, so a space separates it from the uri.
				trackInfo = (title.length() > 0 ? title + " " : title) + item.uri;
			}
			else {
				String filename = item.uri;
				if (filename != null && filename.length() > 0) {
					trackInfo = item.uri;
				}
			}
		}
		String nowPlayingText = getString(R.string.listening_to, trackInfo);
		return nowPlayingText;
	}
	
	/**
	 * The maximum age is passed through with the filename; onCreate and onRestart pass 24 × 60 ×
	 * 60 × 1000 = 86,400,000 ms, and onCreate passes 0 when the track info dialog is being
	 * restored.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604925415_febd3a70e6.PlaylistManager.action.LOAD", null,
				this, Podcast_1604925415_febd3a70e6_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604925415_febd3a70e6_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(intent);
	}

	@Override
	protected final void applyColors(int groupPosition, int childPosition) {
		if (groupPosition != -1) {
			selectedIndex = groupPosition;
		}
	}

	/**
	 * Called from fetch callbacks; the work is posted to the handler, which was created on the
	 * activity's main thread, before any dialog is touched.
	 */
	private void showTrackInfo(final AudioItem item, final DownloadResult track) {
		pendingTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					// A real download result adds the current song to the title and builds the
					// online, listener and bitrate summary; an empty result leaves that summary
					// blank, which hides its rows in onPrepareDialog.
					if (track != null && track != DownloadResult.empty()) {
						String newLine = System.getProperty("line.separator");
						if (track.getSongTitle().length() > 0) {
							trackInfoTitle = item.title + newLine + newLine + track.getSongTitle();
						}
						else {
							trackInfoTitle = item.title;
						}
						String s = "";
						s += getString(track.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
						s += newLine;
						s += getString(R.string.metadata_current_listeners, track.currentListeners, track.uniqueListeners);
						s += newLine;
						s += getString(R.string.metadata_peak_listeners, track.peakListeners);
						s += newLine;
						s += getString(R.string.metadata_max_listeners, track.maxListeners);
						s += newLine;
						s += getString(R.string.metadata_bitrate, track.bitrate);
						trackInfoShoutcast = s;
					}
					else {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}
					// Artist, album and year are blanked here, so onPrepareDialog hides those
					// sections.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isDifferentFromLastBad(item.uri);
				}
			});
		}
	}

	/**
	 * Both buttons share clickListener, which tells them apart by the which argument;
	 * cancelListener covers back presses and taps outside the dialog.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this)
		    .setMessage(message)
		    .setPositiveButton(android.R.string.ok, clickListener)
	    	.setNegativeButton(android.R.string.cancel, clickListener)
	    	.setOnCancelListener(cancelListener)
	    	.create()
	    	.show();		
	}
	
	// Checks that a cached file name refers to a file that still exists
	private boolean isCachedFileValid(AudioCacheService cache, String filename) {
		// False for a null cache or a null or empty name; otherwise true only when the path from
		// cache.getFilePath exists on storage.
		return cache != null && filename != null && filename.length() > 0
				&& new File(cache.getFilePath(filename)).exists();
	}

	/**
	 * True only for a non-null string that differs from lastBadHtml; null input gives false.
	 */
	private boolean isDifferentFromLastBad(String html) {
		boolean result = false;
		if (html != null) {
			if (!html.equals(lastBadHtml)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Records the request and track, then shows a rationale dialog, asks the system directly, or,
	 * when permission is already held, sets the sound at once and clears the pending pair; a
	 * system prompt answers in onRequestPermissionsResult.
	 */
	private void ensureStoragePermission(int requestCode, int trackIndex) {
		permissionRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                switch (which) {
		                case DialogInterface.BUTTON_POSITIVE:
			        	    // The listener reads the field rather than the parameter because it
			        	    // runs later, after the dialog is answered.
			        	    ActivityCompat.requestPermissions(Podcast_1604925415_febd3a70e6.this,
			        	            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
		                    break;
		                case DialogInterface.BUTTON_NEGATIVE:
		                default:
		    				permissionRequestCode = -1;
		    				pendingTrackIndex = -1;
		                    break;
		                }
		            }				
				};
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
	    				permissionRequestCode = -1;
	    				pendingTrackIndex = -1;
					}
				};
				showConfirmDialog(getString(R.string.file_save_permission_request), clickListener, cancelListener);
			}
			else {
			    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
			}
		}
		else {
			// Request codes other than the three ringtone codes only clear the pending pair.
			switch (requestCode) {
			case PERMISSION_REQUEST_SET_RINGTONE:
				setTrackAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case PERMISSION_REQUEST_SET_NOTIFICATION:
				setTrackAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case PERMISSION_REQUEST_SET_ALARM:
				setTrackAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
				break;
			}
			permissionRequestCode = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * Applies the mode to the service and the shown list, then stores its enum name under
	 * REPEAT_MODE in the SoundBoardActivity preferences with commit, which writes synchronously.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			if (msg != null && msg.length() > 0) {
				// One Toast is created lazily and reused with new text, so repeated taps update a
				// single toast instead of queueing several.
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(msg);
					toast.show();
				}
			}
		}
	}

	/**
	 * Records the request, then on OK opens the system write-settings screen for this package;
	 * onActivityResult continues with code 50, and Cancel or dismissal clears the pending pair.
	 */
	private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
		permissionRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
		    	    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
		    	    intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
		    	    Podcast_1604925415_febd3a70e6.this.startActivityForResult(intent, PERMISSION_REQUEST_WRITE_SETTINGS);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                default:
    				permissionRequestCode = -1;
    				pendingTrackIndex = -1;
                    break;
                }
            }				
		};
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				permissionRequestCode = -1;
				pendingTrackIndex = -1;
			}
		};
		showConfirmDialog(getString(R.string.write_settings_permission_request), clickListener, cancelListener);
	}
	
	/**
	 * The title view is looked up lazily; onStop and playTrack null the field, so the next call
	 * finds the view again.
	 */
	private void setStatusText(String text) {
		this.statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Looked up lazily like the title view; a layout without time_current makes the call do
	 * nothing.
	 */
	private void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	/**
	 * Checks run in order: storage mounted, playlist present, valid index, not a live stream, and
	 * for TYPE_RINGTONE a device with a phone; each failure shows its own toast, and passing all
	 * sends item, folder and type to SetRingtoneService.
	 */
	private void setTrackAsRingtone(int trackIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					}
					else {
						boolean isWifiOnly = isWifiOnlyDevice();
						// Notification and alarm sounds are allowed on devices without a phone;
						// only the ringtone type is refused there.
						if (ringtoneType != RingtoneManager.TYPE_RINGTONE || !isWifiOnly) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
							intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
						else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
        }
        else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Below API 23 write-settings access comes with installation, so the result is true; from API
	 * 23 on Settings.System.canWrite decides.
	 */
	private boolean canWriteSettings() {
        boolean canSetRingtone = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        	canSetRingtone = Settings.System.canWrite(this);
        }
        return canSetRingtone;
	}
	
	/**
	 * PHONE_TYPE_NONE counts as a device without a phone; a missing TelephonyManager gives false.
	 */
	private boolean isWifiOnlyDevice() {
		boolean result = false;
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
        	result = tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
        }
        return result;
	}
	
	// Tests the state of external storage media
	private static boolean isExternalStorageMounted() {
		// Only MEDIA_MOUNTED counts; read-only and other states are treated as not mounted.
		boolean result = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()); 
		return result;
	}

	/**
	 * The item id of each entry is the track position, so onContextItemSelected can find the
	 * track. A remote, downloadable track that is not downloaded gets download and stream choices
	 * based on its cache status; any other track gets play controls based on playlist.state.
	 * Without a cache service only Share is offered.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (cacheService != null) {
				boolean isCurrentTrack = true;
				// This branch covers remote downloadable items not yet cached. Example: status
				// NONE gives Download and play, Download and Stream; STREAMING gives Download
				// only; DOWNLOADING gives Cancel download only, besides play controls and Share.
				if (item != null && item.isDownloadable() && !item.isLocalFile() && !cacheService.isCached(item.uri)) {
					if (downloadEnabled) {
						boolean canDownload = false;
						if (cacheService != null) {
							CacheItem.CacheStatus status = cacheService.getStatus(item.uri);
							canDownload = status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING
									&& status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
						}
						if (canDownload) {
							if (cacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
								menu.add(MENU_GROUP_DOWNLOAD_AND_PLAY, position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(MENU_GROUP_DOWNLOAD, position, 0, R.string.audio_context_menu_download);
						}
					}
					if (cacheService != null && cacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
						menu.add(MENU_GROUP_CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
					}
					boolean canStream = false;
					if (cacheService != null) {
						CacheItem.CacheStatus status = cacheService.getStatus(item.uri);
						canStream = status != CacheItem.CacheStatus.STREAMING && status != CacheItem.CacheStatus.DOWNLOADING
								&& status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
					}
					if (canStream) {
						menu.add(MENU_GROUP_STREAM, position, 0, R.string.audio_context_menu_stream);
					}
					// A track is current only when the service holds this playlist and the list's
					// current index equals this position.
					if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) || !playlist.isCurrentIndex(position)) {
						isCurrentTrack = false;
					}
					// Pause and Stop here ask the service for its state, while the branch for
					// other tracks reads playlist.state.
					if (isCurrentTrack && audioService.isPlaying()) {
						menu.add(MENU_GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(MENU_GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(MENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (cacheService.getPosition(item.uri) > 0) {
						menu.add(MENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
					}
				}
				else {
					if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) || !playlist.isCurrentIndex(position)) {
						isCurrentTrack = false;
					}
					AudioService.PlaybackState state = playlist.state;
					// Play is offered unless this is the current track and the state is Playing;
					// Pause also covers Preparing, and Stop appears for any state but Stopped.
					if (!isCurrentTrack || state != AudioService.PlaybackState.Playing) {
						menu.add(MENU_GROUP_PLAY, position, 0, R.string.audio_context_menu_play);
					}
					if (isCurrentTrack) {
						if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
							menu.add(MENU_GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
						}
						if (state != AudioService.PlaybackState.Stopped) {
							menu.add(MENU_GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(MENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (cacheService.getPosition(item.uri) > 0) {
						menu.add(MENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
					}
					// Delete is offered only for items the cache reports as cached.
					if (item != null && cacheService.isCached(item.uri)) {
						menu.add(MENU_GROUP_DELETE, position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			if (canShare) {
				menu.add(MENU_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem aMenuItem) {
		// The item id is the track position set in onCreateItemContextMenu; an id of -1 or an
		// unknown group is passed to the superclass.
		boolean result = true;

		int groupId = aMenuItem.getGroupId();
		int itemId = aMenuItem.getItemId();
		Intent intent = null;
		if (itemId != -1) {
			switch (groupId) {
			case MENU_GROUP_INFO:
				if (playlist != null) {
					// Load a dialog
					AudioItem selectedItem = playlist.getItem(itemId);
					if (selectedItem != null) {
						pendingItem = selectedItem;
                    	showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case MENU_GROUP_RINGTONE:
				// Write-settings access is checked first; with it the storage permission step
				// runs, without it the user is sent to the settings screen with the request saved.
				if (canSetRingtone) {
					if (canWriteSettings()) {
	    				ensureStoragePermission(PERMISSION_REQUEST_SET_RINGTONE, itemId);
	    			}
	    			else {
	    				requestWriteSettingsPermission(PERMISSION_REQUEST_SET_RINGTONE, itemId);
	    			}
				}
				break;
			case MENU_GROUP_NOTIFICATION:
				if (canSetNotification) {
					if (canWriteSettings()) {
	    				ensureStoragePermission(PERMISSION_REQUEST_SET_NOTIFICATION, itemId);
	    			}
	    			else {
	    				requestWriteSettingsPermission(PERMISSION_REQUEST_SET_NOTIFICATION, itemId);
	    			}
				}
				break;
			case MENU_GROUP_ALARM:
				if (canSetAlarm) {
					if (canWriteSettings()) {
	    				ensureStoragePermission(PERMISSION_REQUEST_SET_ALARM, itemId);
	    			}
	    			else {
	    				requestWriteSettingsPermission(PERMISSION_REQUEST_SET_ALARM, itemId);
	    			}
				}
				break;
			case MENU_GROUP_SHARE:
				if (canShare) {
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(itemId);
						if (selectedItem != null) {
							String track = buildNowPlayingText(selectedItem);
							if (track.length() == 0) {
								track = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, lastContextPosition));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, track);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case MENU_GROUP_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(itemId);
					if (selectedItem != null && selectedItem.isDownloadable()) {
						if (!selectedItem.type.isLiveStream()) {
							// A fresh request code keeps this PendingIntent from replacing one
							// made earlier for another track.
							final int requestId = RequestCodes.next();
							PendingIntent playIntent = createPlayPendingIntent(this, playlist, itemId, selectedItem.title, requestId);
							if (playIntent != null) {
								// With a bound cache service the download starts directly;
								// otherwise a DOWNLOAD intent carries the uri, the autoplay flag
								// and the pending play intent to the service.
								if (cacheService != null) {
									cacheService.download(selectedItem.uri, false, true, playIntent);
								}
								else {
									Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
									cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
									cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
									startService(cacheIntent);
								}
								getEventCategory();
							}
							else {
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				break;
			case MENU_GROUP_DOWNLOAD:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(itemId);
					if (selectedItem != null && selectedItem.isDownloadable()) {
						if (!selectedItem.type.isLiveStream()) {
							if (cacheService != null) {									
								cacheService.download(selectedItem.uri, false);
							}
							else {
								intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
								startService(intent);
							}
						}											
					}
				}
				break;
			case MENU_GROUP_STREAM:
			case MENU_GROUP_PLAY:
				// Stream and Play both go through playTrack, which also sends the cache's saved
				// position as SEEK_TO.
				playTrack(itemId);
				getEventCategory();
				break;
			case MENU_GROUP_CANCEL_DOWNLOAD:
				if (playlist != null && cacheService != null) {									
					AudioItem selectedItem = playlist.getItem(itemId);
					if (selectedItem != null) {
						cacheService.cancelDownload(selectedItem.uri);
					}
				}
				break;
			case MENU_GROUP_PAUSE:
				if (audioService != null && playlist != null) {									
					boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					// Pause and Stop act only while the chosen row is still the service's current
					// track of this list, since the menu may be out of date by the time an entry
					// is picked.
					if (isCurrentPlaylist && playlist.isCurrentIndex(itemId)) {
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}																
				}
				break;
			case MENU_GROUP_STOP:
				if (audioService != null && playlist != null) {									
					boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					if (isCurrentPlaylist && playlist.isCurrentIndex(itemId)) {
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}																
				}
				break;
			case MENU_GROUP_REWIND:
				if (audioService != null && playlist != null) {									
					boolean changed = false;
					boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					// Rewinding the current track seeks the service to 0 and clears the saved
					// cache position; for any other track only the saved position is cleared,
					// which needs the cache service.
					if (isCurrentPlaylist && playlist.isCurrentIndex(itemId)) {
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						changed = true;
						audioService.seekTo(0);
						if (cacheService != null) {									
							cacheService.setPosition(playlist.getUri(itemId), 0);
						}
					}
					else {
						if (cacheService != null) {									
							cacheService.setPosition(playlist.getUri(itemId), 0);
							changed = true;
						}
					}
					if (changed) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case MENU_GROUP_DELETE:
				if (playlist != null) {									
					AudioItem selectedItem = playlist.getItem(itemId);
					if (selectedItem != null) {
						// A bound cache deletes directly; otherwise a DELETE intent with the uri
						// is sent to AudioCacheService.
						if (cacheService != null) {									
							cacheService.delete(selectedItem.uri);
						}
						else {
							intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
							startService(intent);
						}
					}
				}
				break;
			default:
				result = super.onContextItemSelected(aMenuItem);
				break;
			}
		}
		else {
			result = super.onContextItemSelected(aMenuItem);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // broadcastManager must exist before onStart registers the receivers with it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
		
		setActivityTitle(R.string.Podcast_1604925415_febd3a70e6_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// Fixed size lets the RecyclerView skip a layout pass when the adapter contents change.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// Set when the track info dialog was showing or being prepared
		boolean restoringTrackInfo = false;
		// Restores the info dialog texts, the status text and the menu flags saved by
		// onSaveInstanceState under the same keys.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			restoringTrackInfo = showingTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				// A saved pendingItem means the info fetch was under way, which also counts as
				// restoring the dialog.
				restoringTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setStatusText(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		Intent intent = getIntent();
		// AutoPlayTrack is read only on a fresh start, so recreation after rotation does not start
		// playback again.
		if ((intent != null) && (savedInstanceState == null)) {
			pendingAutoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
		}
		autoStartPending = false;
		// If the manager is idle, an expandable list is loaded from its saved json and the list
		// arrives later by broadcast; otherwise the list is built at once from the resource
		// arrays.
		if (!Podcast_1604925415_febd3a70e6_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604925415_febd3a70e6_track_types, R.array.Podcast_1604925415_febd3a70e6_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAgeMilliseconds = 24L * 60L * 60L * 1000L;
				if (showingTrackInfo || restoringTrackInfo) {
					maxAgeMilliseconds = 0;
				}
				loadPlaylist(maxAgeMilliseconds);
			}
			else {
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Podcast_1604925415_febd3a70e6/podcast_playlist_179";
				// addTracks returns the expander to keep using, so its result replaces the
				// variable.
				expander = expander.addTracks(this, R.array.Podcast_1604925415_febd3a70e6_track_files, R.array.Podcast_1604925415_febd3a70e6_track_titles, R.array.Podcast_1604925415_febd3a70e6_track_descriptions, R.array.Podcast_1604925415_febd3a70e6_track_types);
				expander.source = Playlist.PlaylistSource.MANUAL;
				expander.shuffleMode = getPlayOrder();
				expander.repeatMode = Playlist.RepeatMode.OFF;
				expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604925415_febd3a70e6_Episode";
				// audioService is still null at this point, so updateListAdapter only sets up the
				// adapter and scroll; auto-play waits for onServiceConnected.
				playlist = expander.build();
				updateListAdapter();
			}
		}
		else {
			// While the manager is busy, a fresh start works out the expandable and refresh flags
			// itself; after recreation the saved flags are kept.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604925415_febd3a70e6_track_types, R.array.Podcast_1604925415_febd3a70e6_track_files);
			}
			if (Podcast_1604925415_febd3a70e6_PlaylistManager.isExpanding(this)) {
				// If the menu is not built yet this only sets startProgressWhenReady, and
				// onCreateOptionsMenu starts the progress later.
				showRefreshProgress();
			}
		}
		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			// The rotation is recorded only when a display is returned; otherwise it stays -1.
			displayRotation = display.getRotation();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			// The inflated view is kept in trackInfoView, so onPrepareDialog and
			// onSaveInstanceState can reach its fields and its scroll view.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Both OK and cancel clear showingTrackInfo, so the dialog is not shown again
					// after recreation.
					showingTrackInfo = false;
				}
			};
			// Cancel listener will handle the BACK key and clicks outside the dialog
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					showingTrackInfo = false;
				}							
			};
			dialog = new AlertDialog.Builder(this)
			    .setCancelable(true)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, clickListener)
				.setOnCancelListener(cancelListener)
				.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			// Cancelling stops the running fetch, clears the pending pair and removes the dialog,
			// so the next showDialog builds and prepares it afresh; with no task running nothing
			// is done.
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
			((ProgressDialog) dialog).setIndeterminate(true);
			cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (pendingTask != null) {
						pendingTask.cancel(true);
						pendingTask = null;
						pendingItem = null;
						removeDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
			};
			((ProgressDialog) dialog).setOnCancelListener(cancelListener);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/** Displays the dialog */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_TRACK_INFO:
			// Each optional section (artist, album, year, listener summary, description) shows its
			// heading, row and text only when its text is non-empty and is set GONE otherwise, so
			// no empty headings remain.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (tv != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							tv.setText(trackInfoTitle);
						}
						else {
							tv.setText(getString(R.string.track_has_no_title));
						}
					}
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View container = trackInfoView.findViewById(R.id.artist_line);
					TextView dv = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (container != null) {
							container.setVisibility(View.VISIBLE);
						}
						if (dv != null) {
							dv.setText(trackInfoArtist);
							dv.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (container != null) {
							container.setVisibility(View.GONE);
						}
						if (dv != null) {
							dv.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.album_heading);
					container = trackInfoView.findViewById(R.id.album_line);
					dv = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (container != null) {
							container.setVisibility(View.VISIBLE);
						}
						if (dv != null) {
							dv.setText(trackInfoAlbum);
							dv.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (container != null) {
							container.setVisibility(View.GONE);
						}
						if (dv != null) {
							dv.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.year_heading);
					container = trackInfoView.findViewById(R.id.year_line);
					dv = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (container != null) {
							container.setVisibility(View.VISIBLE);
						}
						if (dv != null) {
							dv.setText(trackInfoYear);
							dv.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (container != null) {
							container.setVisibility(View.GONE);
						}
						if (dv != null) {
							dv.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					container = trackInfoView.findViewById(R.id.shoutcast_line);
					dv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (container != null) {
							container.setVisibility(View.VISIBLE);
						}
						if (dv != null) {
							dv.setText(trackInfoShoutcast);
							dv.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (container != null) {
							container.setVisibility(View.GONE);
						}
						if (dv != null) {
							dv.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.description_heading);
					container = trackInfoView.findViewById(R.id.description_line);
					dv = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (container != null) {
							container.setVisibility(View.VISIBLE);
						}
						if (dv != null) {
							dv.setText(trackInfoDescription);
							dv.setVisibility(View.VISIBLE);
							// The scroll is posted so it runs after the new description is laid
							// out, restoring the offset saved in onSaveInstanceState.
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new Runnable() {
									@Override
									public void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (container != null) {
							container.setVisibility(View.GONE);
						}
						if (dv != null) {
							dv.setVisibility(View.GONE);
						}
					}
				}
			}
			break;
		case DIALOG_GETTING_TRACK_INFO: {
			// Preparing this dialog starts the fetch: live streams go through Downloader unless
			// the uri equals lastBadHtml, assets through AssetInfoTask, other items through
			// MetadataLoadTask; each path ends in showTrackInfo, which removes this dialog.
			final AudioItem item = pendingItem;
			if (item != null) {
				if (item.type.isLiveStream()) {
					if (isDifferentFromLastBad(item.uri)) {
						pendingItem = item;
						Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
							@Override
							public void onDownloadComplete(DownloadResult result) {
								showTrackInfo(item, result);
							}
						};
						Downloader task = new Downloader(listener);
						pendingTask = task;
						task.execute(new String[]{item.uri});
					}
					else {
						showTrackInfo(item, DownloadResult.empty());
					}
				}
				else {
					pendingItem = item;
					MetadataListener listener = new MetadataListener() {
						@Override
						public void onMetadataLoaded(TrackInfo result) {
							showTrackInfo(item, DownloadResult.empty());
						}
					};
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(listener);
						pendingTask = task;
						try {
							// Asset files are kept in the playlist's audio folder
							final String folder = playlist != null ? playlist.folder : null;
							final String path;
							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + item.uri;
							}
							else {
								path = item.uri;
							}
							// openFd throws IOException when the asset cannot be opened as a file
							// descriptor, which leads to the catch below.
							AssetFileDescriptor afd = getAssets().openFd(path);
							task.execute(new AssetFileDescriptor[]{afd});
						}
						catch (IOException e) {
							e.printStackTrace();
							// On failure the pending pair is cleared, and the progress dialog is
							// removed and a toast shown from a posted runnable.
							pendingTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(DIALOG_GETTING_TRACK_INFO);
										final String msg = getString(R.string.error_could_not_read_asset_file, item.title);
										Toast.makeText(Podcast_1604925415_febd3a70e6.this, msg, Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					}
					else {
						MetadataLoadTask task = new MetadataLoadTask(listener);
						pendingTask = task;
						task.execute(new String[]{item.uri});
					}
				}
			}
			else {
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							final String msg = getString(R.string.cant_determine_track_info);
							Toast.makeText(Podcast_1604925415_febd3a70e6.this, msg, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
			break;
		}
		}
	} 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		MenuItem shareItem;
		// With the share item in the menu, shareInActionBar pins it to the action bar and sets its
		// icon.
		if (shareInActionBar) {
			shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		// refreshMenuItem is kept only while the refresh action is needed; a deferred progress
		// request from showRefreshProgress starts now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(inflater, menu);
	}
	
	/**
	 * Expands the refresh action view once the menu exists; before that it sets
	 * startProgressWhenReady for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}

	@Override
	public void onDestroy() {
		// Any running info fetch is cancelled and the service reference dropped before the
		// superclass tears down the activity.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		audioService = null;
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Handle item selection
		Intent intent;
		switch (item.getItemId()) {
		case R.id.goto_current_track:
			if (playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				// Opens the episode screen at the playing track after putting this list in the
				// manager's slot; the break skips the no-track toast below.
				if (isCurrentPlaylist && currentTrack != -1) {
					intent = new Intent(this, Podcast_1604925415_febd3a70e6_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);					
					intent.putExtra("TRACK_INDEX", currentTrack);
					Podcast_1604925415_febd3a70e6_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		case R.id.refresh:
			// The scroll position is saved first, so updateListAdapter can scroll back once
			// PLAYLIST_EXPANDED arrives.
			saveListState();
			expandPlaylist();
			getEventCategory();
			break;
		case R.id.preferences:
			intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			break;
		case R.id.stop:
			if (audioService != null) {
				intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		case R.id.share: {
			String track = "";
			// A prepared service gives its now-playing text, unless empty or equal to no_track,
			// plus the current uri; otherwise the list's current item goes through
			// buildNowPlayingText. Example: text "X" and uri U give listening_to("X") + " " + U.
			if (audioService != null && audioService.isPrepared()) {
				String s = audioService.getNowPlayingText();
				if (s != null && s.length() > 0 && !s.equals(getString(R.string.no_track))) {
					track = getString(R.string.listening_to, s);
				}
				AudioItem currentItem = audioService.getCurrentItem();
				if (currentItem != null) {
					if (track.length() > 0) {
		                track += " ";
		            }
					track += currentItem.uri;
				}
			}
			else {
				if (playlist != null) {
					if (playlist.getCurrentIndex() != -1) {
						AudioItem currentItem = playlist.getCurrentItem();
						track = buildNowPlayingText(currentItem);
					}
				}
			}
			// With nothing to share, the activity title fills listening_to instead.
			if (track.length() == 0) {
				track = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, lastContextPosition));
			}
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, track);
			startActivity(intent);
			break;
		}
		case R.id.repeat_mode_all:
			Playlist.RepeatMode repeatMode;
			repeatMode = Playlist.RepeatMode.ALL_TRACKS;
			if (playlist != null) {
				// Each repeat choice goes through setRepeatMode without a toast; with no playlist
				// the superclass handles the item.
				setRepeatMode(repeatMode, null);
			}
			else {
				result = super.onOptionsItemSelected(item);
			}
			break;
		case R.id.repeat_mode_off:
			repeatMode = Playlist.RepeatMode.OFF;
			if (playlist != null) {
				setRepeatMode(repeatMode, null);
			}
			else {
				result = super.onOptionsItemSelected(item);
			}
			break;
		case R.id.repeat_mode_single:
			repeatMode = Playlist.RepeatMode.ONE_TRACK;
			if (playlist != null) {
				setRepeatMode(repeatMode, null);
			}
			else {
				result = super.onOptionsItemSelected(item);
			}
			break;
		case R.id.shuffle_mode_off:
			// Both shuffle choices are left to the superclass.
			result = super.onOptionsItemSelected(item);
			break;
		case R.id.shuffle_mode_on:
			result = super.onOptionsItemSelected(item);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case PERMISSION_REQUEST_SET_RINGTONE:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setTrackAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case PERMISSION_REQUEST_SET_NOTIFICATION:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setTrackAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case PERMISSION_REQUEST_SET_ALARM:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setTrackAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		permissionRequestCode = -1;
		pendingTrackIndex = -1;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The scroll position and player state are written on every pause, so they survive the
		// process being killed afterwards.
		saveListState();
		retainingState = false;
	}

	/**
	 * Each call makes a new task and replaces the field, so onStop cancels only the latest;
	 * AsyncTask.execute runs tasks one after another on the default serial executor.
	 */
	private void startCacheSync() {
		cacheSyncTask = new CacheSyncTask();
		if (cacheSyncTask != null) {
			cacheSyncTask.execute();
		}
	}

	// Hands a new playlist to the audio service, keeping the position of the item that is playing
	private void updateServicePlaylist(Playlist newPlaylist) {
		// Only acts with a connected service and a non-null list; with no old list in the service
		// the new one is handed over as it is.
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.prepare();
				// Unless the old list matches the shown one, the new list takes its current index
				// from it; a different playlist returns without touching the service. Example: the
				// service plays X at index 3 and the refreshed list has X at 4, so indexOf, or
				// indexOfUri failing that, gives 4.
				if (!oldPlaylist.matches((Object) playlist)) {
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int newIndex = oldPlaylist.getCurrentIndex();
					if (newIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(newIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							newIndex = newPlaylist.indexOf(currentItem);
							if (newIndex == -1) {
								newIndex = newPlaylist.indexOfUri(currentItem.uri);
							}
						}
						else {
							newIndex = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's current index as it
					// was.
					if (newPlaylist.isValidIndex(newIndex)) {
						newPlaylist.setCurrentIndex(newIndex);
					}
				}
				// The list's player state is copied from the service, because the context menu
				// reads playlist.state rather than asking the service.
				newPlaylist.state = audioService.getState();
			}
			// The service gets the new list and player type 2 even when no current index was
			// carried over.
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}
	
	private void updateListAdapter() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			// The first call creates the adapter with this activity as its three listeners; later
			// calls only swap in the playlist and, when bound, the cache.
			PlaylistAdapter2 adapter = new PlaylistAdapter2(this, this, this, playlist, cacheService, R.layout.podcast_list_row_podcast_1604925415_febd3a70e6);
			recyclerView.setAdapter(adapter);
		}
		else {
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
				if (cacheService != null) {
					adapter.setCache(cacheService);
				}
			}
		}
		// The saved listIndex is applied on every call, including after each load or expansion.
		restoreScrollPosition();
		if (playlist != null && audioService != null) {
			// Auto-play runs only when the service is stopped, or paused on another list, so a
			// service busy with this list is not interrupted; the launch track is used once and
			// cleared whether or not it played.
			if (pendingAutoPlayTrack >= 0) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
					playTrack(pendingAutoPlayTrack);
				}
				pendingAutoPlayTrack = -1;
			}
			else {
				// Returns before clearing autoStartPending when no start was requested.
				if (!autoStartPending) {
					return;
				}
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
					playTrack(0);
				}
			}
			autoStartPending = false;
		}
	}

	private Playlist.ShuffleMode getPlayOrder() {
		// Returns Playlist.ShuffleMode.SEQUENTIAL, the value assigned here, to every caller.
		Playlist.ShuffleMode result = Playlist.ShuffleMode.SEQUENTIAL;
		if (result == null) {
			if (playlist != null) {
				result = playlist.shuffleMode;
			}
			else if (audioService != null) {
				result = audioService.getShuffleMode();
			}
			else {
				result = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return result;
	}

	/**
	 * Returns OFF, which is applied to each loaded list and which onClick's repeat indicator
	 * switches on, so a tap there takes the OFF case and sets ONE_TRACK.
	 */
	private static Playlist.RepeatMode getRepeatMode() {
		return Playlist.RepeatMode.OFF;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// goto_current_track is visible under the same test its handler in onOptionsItemSelected
		// applies: the service holds this list and the list has a current index.
		MenuItem gotoCurrentTrack = menu.findItem(R.id.goto_current_track);
		if (gotoCurrentTrack != null) {
			boolean found = false;
			if (playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				if (isCurrentPlaylist && currentTrack != -1) {
					found = true;
				}
			}
			gotoCurrentTrack.setVisible(found);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
    protected void onRestart() {
    	super.onRestart();
    	// Only for expandable lists: a saved status of EXPANDED expands again and SAVED reloads
    	// with the 24-hour limit; other statuses leave the list alone.
    	if (playlistExpandable) {
	    	AdLoader.reset();
	    	PlaylistStatus status = Podcast_1604925415_febd3a70e6_PlaylistManager.readStatus(this);
	    	if (status == PlaylistStatus.EXPANDED) {
	    		expandPlaylist();
	    	}
	    	else if (status == PlaylistStatus.SAVED) {
	    		long maxAgeMilliseconds = 24L * 60L * 60L * 1000L;
	    		loadPlaylist(maxAgeMilliseconds);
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
	public Object onRetainCustomNonConfigurationInstance() {
        // Marks the state as retained for a configuration change; onPause clears the mark.
        retainingState = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (pendingItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	// Save scroll position and player state
	private void saveListState() {
		if (layoutManager != null) {
			int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstVisible == -1) {
				firstVisible = 0;
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", firstVisible);
					if (playlist != null) {
						editor.putString("playerState", playlist.state.name());
						final int currentIndex = playlist.getCurrentIndex();
						editor.putInt("currentTrack", currentIndex);
					}
					editor.commit();
				}
			}
		}
	}
	
	private void restoreScrollPosition() {
		// Reads listIndex written by saveListState, defaulting to the top row when none was saved.
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			final int index = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		playerMode = PodcastPreferences.getPlayerType(this);
		// Binds the audio service unless bound or a bind is pending; player type 2 is sent as in
		// the other service intents here.
		if (!audioBound && !audioBindRequested) {
			audioBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			// The cache service is started as well as bound, so it keeps running after onStop
			// unbinds; BIND_IMPORTANT raises its priority while bound.
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheBound) {
			if (cacheService != null) {
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.setCurrentFile("Podcast_1604925415_febd3a70e6_cache.dat");
			}
		}
		// The cache receiver listens for all seven AudioCache broadcasts that
		// AudioCacheServiceReceiver handles.
		if (cacheReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
        	intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
        	intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
        	intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
        	intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
        	intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
        	intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	cacheReceiver = new AudioCacheServiceReceiver();
        	if (cacheReceiver != null) {
        		broadcastManager.registerReceiver(cacheReceiver, intentFilter);
        	}
		}		
		if (audioReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
        	intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
        	intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
        	intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	audioReceiver = new AudioServiceReceiver();
        	if (audioReceiver != null) {
        		broadcastManager.registerReceiver(audioReceiver, intentFilter);
        	}
		}
		if (ringtoneReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
        	intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	ringtoneReceiver = new SetRingtoneReceiver();
        	if (ringtoneReceiver != null) {
        		broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
        	}
		}
		if (playlistReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604925415_febd3a70e6.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925415_febd3a70e6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925415_febd3a70e6.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925415_febd3a70e6.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925415_febd3a70e6.PlaylistManager.broadcast.ERROR");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistReceiver = new PlaylistManagerReceiver();
        	if (playlistReceiver != null) {
        		broadcastManager.registerReceiver(playlistReceiver, intentFilter);
        	}
		}
	}
	
	@Override
	public void onStop() {
    	super.onStop();
		if (playlistExpandable) {
	    	if (!Podcast_1604925415_febd3a70e6_PlaylistManager.isSavingOrExpanding(this)) {
	    		savePlaylistToService();
	    	}
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (audioBound) {
			unbindService(audioConnection);
			audioBound = false;
			audioBindRequested = false;
		}
		// The adapter drops its cache before cacheService is released and nulled, so rows do not
		// read from a cache that is going away.
		PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
		if (adapter != null) {
			adapter.setCache((CacheSnapshot)null);
		}
		AudioCacheService.release(this, cacheService);
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			cacheService = null;
		}
		if (cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Clear references to views that belong to this activity
		trackTitleView = null;
		// Nothing in this class assigns seekBar, so the receiver and progressUpdater skip their
		// seek bar work while it is null.
		seekBar = null;
		stopRefreshAnimation();
	}

	@Override
	protected void onUserLeaveHint() {
	}
	
	@Override
	protected final boolean isHomeActivity() {
		return false;
	}

	@Override
	public final String[] getActivityClasses() {
		// Reads the activity_000_classes string array from resources on each call.
		String[] result = getResources().getStringArray(R.array.activity_000_classes);
		return result;
	}

	@Override
    protected final String getActivityType() {
    	return "Podcast";
    }
    
	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604925415_febd3a70e6_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		// Asks the shared static AdHelper, passing "none" as its second argument.
		return adHelper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		// The layout must contain the recycler, track_title, time_current and contentAdLayout
		// views this class looks up.
		setContentView(R.layout.audio_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the write-settings screen continues with the storage step if access is
		// now granted and a request is pending; otherwise the pending pair is cleared.
		if (requestCode == PERMISSION_REQUEST_WRITE_SETTINGS) {
	        if (canWriteSettings()) {
				if (permissionRequestCode != -1 && pendingTrackIndex != -1) {
					ensureStoragePermission(permissionRequestCode, pendingTrackIndex);
				}
	        }
	        else {
				permissionRequestCode = -1;
				pendingTrackIndex = -1;
	        }
		}	
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Sets the list's current index first; then, if the adapter has the item and the service is
	 * connected, hands the list to the service and starts PLAY with the track index; without a
	 * service nothing is sent.
	 */
	private void playTrack(int track) {
		if (playlist != null) {
			playlist.setCurrentIndex(track);
		}
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		AudioItem item = null;
		if (adapter != null) {
			item = ((PlaylistAdapter2) adapter).getItem(track);
		}
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", track);
			if (cacheService != null) {
				int seekTo = cacheService.getPosition(item.uri);
				// A saved position of 0 or more is sent as SEEK_TO; a negative one is left out.
				if (seekTo >= 0) {
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
				}
			}
			startService(intent);
			trackTitleView = null;
			// If the service was unbound, the PLAY intent is also used to bind, and
			// onServiceConnected then sets up the list again.
			if (!audioBound) {
				audioBindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		int id = view.getId();
		Intent intent = null;
		switch (id) {
		case R.id.play:
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// Plays the list's current index, or 0 when there is no list.
				intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
				startService(intent);
				getEventCategory();
			}
			break;
		case R.id.pause:
			if (audioService != null) {
				intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		case R.id.stop:
			if (audioService != null) {
				intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		case R.id.prev:
			// Previous and next go through the service only when it holds this list; otherwise
			// only the shown list's index moves and the rows redraw.
			if (isPlayingThisPlaylist()) {
				intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
			}
			else if (playlist != null) {
				playlist.previous();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.next:
			if (isPlayingThisPlaylist()) {
				intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			}
			else if (playlist != null) {
				playlist.next(Playlist.AdvanceReason.MANUAL);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.indicator_shuffle:
			if (getPlayOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
				getString(R.string.audio_shuffle_is_on);
			}
			else {
				getString(R.string.audio_shuffle_is_off);
			}
			break;
		case R.id.indicator_repeat:
			switch (getRepeatMode()) {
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
		default:
			break;
		}
	}

	/**
	 * Maps the three RingtoneManager types to their display strings; any other type throws
	 * IllegalArgumentException. Example: TYPE_NOTIFICATION gives notification_sound.
	 */
	private String getRingtoneTypeName(int type) {
		int resId;
		if (type != RingtoneManager.TYPE_ALARM) {
			switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				resId = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				resId = R.string.notification_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}
		else {
			resId = R.string.alarm_sound;
		}
		return getString(resId);
	}

	@Override
	public final void onItemClick(int trackIndex) {
		// Negative positions are ignored; otherwise the episode screen opens at that track with
		// this list put in the manager's slot, launched through an IntentLauncher passed to
		// AdLoader.showInterstitial.
		if(trackIndex < 0) {
			return;
		}
		Intent intent = new Intent(this, Podcast_1604925415_febd3a70e6_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", trackIndex);
		Podcast_1604925415_febd3a70e6_PlaylistManager.setCurrentPlaylist(playlist);
		IntentLauncher intentLauncher = new IntentLauncher(this, intent);
		AdLoader.showInterstitial(this, intentLauncher);
	}
	
	private void expandPlaylist() {
		// Puts a playlist built without tracks, carrying this list's id and modes, into the
		// manager's slot, then starts EXPAND with the resource array ids and the save flag;
		// results return as PLAYLIST_EXPANDED or ERROR broadcasts.
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604925415_febd3a70e6.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604925415_febd3a70e6_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id = "Podcast_1604925415_febd3a70e6/podcast_playlist_179";
		expander.source = Playlist.PlaylistSource.MANUAL;
		expander.shuffleMode = getPlayOrder();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604925415_febd3a70e6_Episode";
		Podcast_1604925415_febd3a70e6_PlaylistManager.setCurrentPlaylist(expander.build());
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604925415_febd3a70e6_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604925415_febd3a70e6_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604925415_febd3a70e6_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604925415_febd3a70e6_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604925415_febd3a70e6_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		// Progress starts right after the request, or is deferred when the menu is not built yet.
		showRefreshProgress();
	}
	
	/**
	 * True only with a connected service whose playlist isSamePlaylist as the one shown.
	 */
	private boolean isPlayingThisPlaylist() {
		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (playlist.isSamePlaylist(servicePlaylist)) {
				return true;
			}			
		}
		return false;
	}

}
