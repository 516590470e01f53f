/*
 * Lists a podcast's episodes in a RecyclerView and drives playback by binding to AudioService and
 * AudioCacheService and trading intents and local broadcasts with a playlist manager service.
 * onCreate builds the playlist from resource arrays or asks the manager to load or expand it, and
 * the manager's broadcasts later replace the playlist field and refresh the adapter. onStart binds
 * both services and registers four receivers, and onStop undoes all of it, so starts and stops
 * must stay paired. The playlist, audioService and audioCacheService fields are shared by
 * receivers, menus, service connections and the CacheSyncTask worker.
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
 * The activity acts as the adapter's click, item-click and context-menu listener;
 * updateRecyclerView passes this for all three roles when it builds the adapter.
 */
public class Podcast_1604905611_4cad6761c9 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {

	/**
	 * Static, so it is shared by every instance; when false, onCreateItemContextMenu leaves out
	 * the download and download-and-play entries.
	 */
	private static boolean showDownloadOptions = true;
	/**
	 * One helper for all instances; isAdEnabled asks it whether ads are on, passing the key
	 * "none".
	 */
	private static MivorioActivity.AdHelper appHelper = new MivorioActivity.AdHelper();

	/**
	 * Set only by applyColors, and only when it is handed a value other than -1, so a -1 call
	 * keeps the earlier index.
	 */
	private int requestedIndex;
	/**
	 * Kept so the status line comes back after the activity is recreated: onSaveInstanceState
	 * stores it and onCreate passes it back through setStatusText.
	 */
	private String statusText;

	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * audioServiceBound is set by the connection callback, while audioServiceBindRequested is set
	 * before bindService is called, so onStart cannot bind twice while a connection is still
	 * pending; onStop clears both.
	 */
	private boolean audioServiceBound;
	private boolean audioServiceBindRequested;

	private AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver audioCacheReceiver;

	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;

	private LocalBroadcastManager localBroadcastManager;

	private CacheSyncTask cacheSyncTask;

	/**
	 * Passed to ActivityUtils.getActivityTitle to build the fallback share text when no item text
	 * is available.
	 */
	int nowPlayingIndex = -1;
	private View trackInfoView;
	/**
	 * The trackInfo fields are filled by showTrackInfo, read by onPrepareDialog, and written to
	 * and read back from the instance state bundle so the info dialog survives recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	/**
	 * The item whose info is being fetched while the progress dialog is up; it is parcelled in
	 * onSaveInstanceState, so after recreation onCreate sees it and the fetch runs again.
	 */
	AudioItem pendingAudioItem;
	TrackInfoTask trackInfoTask;
	/**
	 * Compared against a live stream's uri by isNewHtml; volatile because it may be read off the
	 * main thread, and it is saved and restored with the instance state.
	 */
	volatile String lastHtml;
	private boolean playlistExpandable;

	/**
	 * resumePlayback, when true, makes a newly bound service start track 0; onCreate sets it false
	 * and each consumer clears it after acting. retainingInstance is true between
	 * onRetainCustomNonConfigurationInstance and the next onPause.
	 */
	private boolean resumePlayback, retainingInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	private MenuItem refreshMenuItem;
	/**
	 * Records that the refresh spinner was asked for before the refresh menu item existed;
	 * onCreateOptionsMenu reads it and starts the spinner once the item is found.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the options menu keeps its refresh item; it is set when the playlist can be
	 * expanded, and it is saved and restored across recreation.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	private Playlist playlist;

	/**
	 * Cleared when the cache service disconnects, together with the adapter's cache.
	 */
	private CacheSnapshot cacheSource;

	private SeekBar seekBar;

	private TextView currentTimeView;

	private TextView trackTitleView;

	/**
	 * Track index from the launch intent's AutoPlayTrack extra; whichever of updateRecyclerView or
	 * the audio connection first has both a playlist and a service uses it and resets it to -1, so
	 * it plays at most once.
	 */
	private int autoPlayTrack = -1;

	/**
	 * The permission flow keeps the request type (1, 2 or 3) and the track index here across
	 * dialogs, the system permission prompt and the settings screen; both go back to -1 when the
	 * flow ends or is declined.
	 */
	private int pendingPermissionRequest = -1;
	private int pendingTrackIndex = -1;
	/**
	 * Refreshed from PodcastPreferences in onStart; the intents built here send player type 2
	 * regardless.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;

	private int initialFlags = -536870913;
	private int initialFlags2 = -536870913;
	private boolean cacheServiceBound = false;
	private boolean cacheBindRequested = false;
	/**
	 * While these three are false, the context-menu groups 1, 2 and 3 in onContextItemSelected do
	 * nothing.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	/**
	 * shareEnabled adds the share entry to each row's context menu; shareInOptionsMenu keeps the
	 * share item in the options menu and shows it as an action.
	 */
	private boolean shareEnabled = true;
	private boolean shareInOptionsMenu = true;
	private boolean indicatorVisible = false;
	/**
	 * Created on the thread that builds the activity, the main thread, so runnables posted from
	 * background callbacks touch dialogs and views on that thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * The display rotation read at the end of onCreate; -1 until then or when no display is
	 * returned.
	 */
	private int screenRotation = -1;

	/**
	 * Registered in onStart for the two result actions of SetRingtoneService; neither branch
	 * updates the screen.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Reacts to cache service broadcasts: redraws rows on status changes, shows a toast for
	 * deletions and errors, and starts a new CacheSyncTask when a cache file has been loaded.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// The adapter reads each row's cache status while binding, so a full redraw is
				// enough to show the new status.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && playlist != null)
					playlist.indexOfUri(fromUri);
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				// The toast appears only when the deleted uri belongs to this playlist; deletions
				// of other playlists' files are ignored here.
				if (fromUri != null && fromUri.length() > 0 && playlist != null && playlist.indexOfUri(fromUri) != -1)
					Toast.makeText(Podcast_1604905611_4cad6761c9.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// Only the shared cache file and this activity's own file trigger a resync; these
				// are the two names given to mergeAndDelete and setCurrentFile when the cache
				// service connects.
				if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604905611_4cad6761c9_cache.dat"))) {
					// Each LOADED broadcast starts a new task and overwrites the field; onStop
					// cancels only the task stored last.
					cacheSyncTask = new CacheSyncTask();
					if (cacheSyncTask != null)
						cacheSyncTask.execute();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				// A null or empty message gives no toast at all.
				if (errorMessage != null && errorMessage.length() > 0)
					Toast.makeText(Podcast_1604905611_4cad6761c9.this, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Mirrors the audio service's broadcasts into the list, seek bar and status line.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts about a different playlist return here, so they never move this seek bar
			// or change this status line.
			if (!isPlayingThisPlaylist())
				return;
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// The position extra is in milliseconds and defaults to 0; it feeds both the
					// bar and the formatted time text.
					int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				// setStatusText stores the message in statusText as well, so the error text is
				// kept across recreation.
				if (message != null)
					setStatusText(message);
			}
		}
	}

	/**
	 * Takes the results of the playlist manager service: loaded or expanded playlists replace the
	 * field, a failed load falls back to expansion, and an expansion error stops the spinner and
	 * shows a toast.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Worked out before the playlist field is replaced, so it compares the service's
				// list with the old local list: true when the service has no list or holds the
				// same one.
				boolean isSamePlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlayOrder();
				// The manager passes its result through a static holder rather than in the
				// broadcast intent, so it has to be read back from there.
				Playlist playlistReceived = Podcast_1604905611_4cad6761c9_PlaylistManager.getCurrentPlaylist();
				if (playlistReceived != null) {
					playlist = playlistReceived;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// Given to the service before the adapter is updated, then saved; the EXPANDED
					// branch below does not call savePlaylist because expandPlaylist already asks
					// the manager to save after expanding.
					setCurrentPlaylistIfNeeded(playlist);
					updateRecyclerView();
					savePlaylist();
					if (isSamePlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					// Rebuilding the options menu lets onPrepareOptionsMenu recompute whether "go
					// to current track" is shown.
					supportInvalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A failed load rebuilds the list by expansion, and expandPlaylist also starts the
				// refresh spinner.
				expandPlaylist();
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean isSamePlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlayOrder();
				Playlist playlistReceived = Podcast_1604905611_4cad6761c9_PlaylistManager.getCurrentPlaylist();
				if (playlistReceived != null) {
					playlist = playlistReceived;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					setCurrentPlaylistIfNeeded(playlist);
					updateRecyclerView();
					if (isSamePlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
				// The spinner stops whether or not a playlist came back.
				stopRefreshIndicator();
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (status != null) {
					// valueOf throws IllegalArgumentException when the string names no
					// PlaylistStatus constant.
					PlaylistStatus errorStatus = PlaylistStatus.valueOf(status);
					switch(errorStatus) {
						case ERROR_EXPANDING:
							stopRefreshIndicator();
							// The feed could not be had: say so rather than leave the list empty.
							Toast.makeText(Podcast_1604905611_4cad6761c9.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Connection to the cache service; on connect it switches the service to this activity's cache
	 * file, shares the cache with the adapter and starts a resync.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			cacheServiceBound = true;
			// The shared file is merged in before the current file is switched, so its entries end
			// up in this activity's file.
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604905611_4cad6761c9_cache.dat");
			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
				audioService.setAutoPlay(true);
			// The adapter is null when the playlist has not been built yet; updateRecyclerView
			// hands the cache to the adapter when it creates one later.
			PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
			if (adapter != null)
				adapter.setCache(audioCacheService);
			// The resync needs both the playlist and the cache, so it runs again now that the
			// cache is available.
			cacheSyncTask = new CacheSyncTask();
			if (cacheSyncTask != null)
				cacheSyncTask.execute();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Takes the cache away from the adapter so rows no longer query a service that is
			// gone.
			cacheServiceBound = false;
			cacheSource = null;
			PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
			if (adapter != null)
				adapter.setCache((CacheSnapshot)null);
		}
	};

	/**
	 * Connection to the audio service; it reconciles the local and service playlists and then
	 * carries out any pending autoplay.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override public void onServiceConnected(ComponentName className, IBinder service) {
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			audioServiceBound = true;
			if (playlist != null && audioService != null) {
				Playlist audioServicePlaylist = audioService.getPlaylist();
				// Three cases: a service with no list or an empty one takes the local list; a
				// service holding the same list has its instance adopted here so indices and
				// playback state match; a service playing another list is left alone.
				if (audioServicePlaylist == null || audioServicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
				} else if (playlist.isSamePlaylist(audioServicePlaylist)) {
					// From here on the activity and the service share one Playlist object, so
					// index changes made in either are seen by both.
					playlist = audioServicePlaylist;
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
					PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
					if (adapter != null)
						adapter.setPlaylist(audioServicePlaylist);
				}

				// Resync so the rows show which item the service is currently playing or
				// streaming.
				cacheSyncTask = new CacheSyncTask();
				if (cacheSyncTask != null)
					cacheSyncTask.execute();

				// autoPlayTrack wins over resumePlayback and each is reset once used; for example
				// a launch with AutoPlayTrack 3 calls playTrack(3) and sets the field to -1.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					resumePlayback = false;
				} else if (resumePlayback){
					playTrack(0);
					resumePlayback = false;
				}
			}
			// The "go to current track" item depends on the service, so the menu is rebuilt after
			// binding.
			supportInvalidateOptionsMenu();
		}
		// Only the flag is cleared; audioService keeps its old reference until onDestroy sets it
		// to null.
		@Override public void onServiceDisconnected(ComponentName className) { audioServiceBound = false; }
	};
	/**
	 * Each tick shows currentTimeView when indicatorVisible is true and hides it otherwise, then
	 * flips the flag, so consecutive ticks alternate.
	 */
	private BlinkTimer indicatorBlinker = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(indicatorVisible ? View.VISIBLE : View.INVISIBLE);
				indicatorVisible = !indicatorVisible;
			}
		}
	});
	/**
	 * Updates the seek bar and time text from the service, then schedules itself again one second
	 * later only while the service is playing, so pausing ends the loop.
	 */
	private Runnable progressUpdater = new Runnable() { @Override public void run() {
		if (audioService == null)
			return;
		if (seekBar != null) {
			int position = audioService.getPosition();
			// The service reports -1 when there is no position; the time text then reads 0:00.
			if (position != -1) {
				seekBar.setProgress(position);
				setCurrentTimeText(FormatUtils.formatMilliseconds(position));
			} else {
				seekBar.setProgress(position);
				setCurrentTimeText("0:00");
			}
			// Posting through the seek bar ties the loop to that view; after onStop sets seekBar
			// to null the next run does nothing.
			if (audioService.isPlaying())
				seekBar.postDelayed(progressUpdater, 1000L);
		}
	} };

	/**
	 * Looks up time_current on first use and caches it; if the layout has no such view the text is
	 * simply dropped.
	 */
	private void setCurrentTimeText(String text) {
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);
	}

	/**
	 * Collapsing the action view stops the spinner; the flag is cleared so a rebuilt menu does not
	 * start it again.
	 */
	private void stopRefreshIndicator() {
		if (refreshMenuItem != null)
			MenuItemCompat.collapseActionView(refreshMenuItem);
		refreshInProgress = false;
	}

	/**
	 * When the item exists the spinner starts now and the flag is cleared; onCreateOptionsMenu
	 * calls back in once the item is found, which ends up in this branch.
	 */
	private void startRefreshIndicator() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			refreshInProgress = false;
		} else {
			// start it once the menu item exists
			refreshInProgress = true;
		}
	}

	/**
	 * Asks the manager service to write the playlist to the JSON file.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.action.SAVE", null, Podcast_1604905611_4cad6761c9.this, Podcast_1604905611_4cad6761c9_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604905611_4cad6761c9_playlist.json");
		// The manager reads the playlist from this static holder, so it must be set before the
		// service is started.
		Podcast_1604905611_4cad6761c9_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Asks the manager to rebuild the playlist from the four parallel resource arrays (files,
	 * titles, descriptions, types) and to save it afterwards; the result arrives as
	 * PLAYLIST_EXPANDED or ERROR.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604905611_4cad6761c9_PlaylistManager.class);
		// The expander fixes id, source, play order, repeat mode and the episode activity class;
		// the empty list it builds is handed to the manager as its starting playlist.
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id = "Podcast_1604905611_4cad6761c9/podcast_playlist_112";
		expander.source = Playlist.PlaylistSource.MANUAL;
		expander.shuffleMode = getPlayOrder();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9_Episode";
		Podcast_1604905611_4cad6761c9_PlaylistManager.setCurrentPlaylist(expander.build());
		// Resource ids are passed rather than arrays, and the manager reads the arrays itself.
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604905611_4cad6761c9_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604905611_4cad6761c9_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604905611_4cad6761c9_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604905611_4cad6761c9_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604905611_4cad6761c9_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		// Started after the request is sent; PLAYLIST_EXPANDED and the ERROR_EXPANDING status both
		// stop it.
		startRefreshIndicator();
	}

	/**
	 * Shows the current playlist: builds the adapter on first use or swaps in the playlist and
	 * cache, restores the saved scroll row, then plays any pending autoplay track.
	 */
	private void updateRecyclerView() {
		if (recyclerView == null)
			return;
		// A new adapter gets audioCacheService directly, which is null when the cache service is
		// not connected yet; cacheConnection supplies it later.
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604905611_4cad6761c9));
		} else {
			PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
				if (audioCacheService != null)
					adapter.setCache(audioCacheService);
			}
		}
		// Scrolls to the row saved by saveScrollPosition, so a refreshed list opens where the user
		// left it.
		restoreScrollPosition();
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||, so a stopped service always plays, a paused one plays
				// only when paused on another playlist, and a playing service is never
				// interrupted.
				if (audioService.isStopped() || audioService.isPaused() && !isCurrentPlaylist)
					playTrack(autoPlayTrack);
				// Reset even when nothing was played, so a launch request is tried once only.
				autoPlayTrack = -1;
			} else {
				// This early return leaves resumePlayback unchanged; it is cleared only after a
				// try to resume.
				if (!resumePlayback)
					return;
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !isCurrentPlaylist)
					playTrack(0);
			}
			resumePlayback = false;
		}
	}

	// the play order is always sequential
	private Playlist.ShuffleMode getPlayOrder() {
		Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null) {
			if (playlist != null)
				shuffleMode = playlist.shuffleMode;
			else if (audioService != null)
				shuffleMode = audioService.getShuffleMode();
			else
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return shuffleMode;
	}

	/**
	 * Reads the activity-private preferences (mode 0 is MODE_PRIVATE); with no saved row it
	 * scrolls to row 0.
	 */
	private void restoreScrollPosition() {
		SharedPreferences preferences = getPreferences(0);
		if (preferences != null) {
			int listIndex = preferences.getInt("listIndex", 0);
			if (layoutManager != null)
				layoutManager.scrollToPosition(listIndex);
		}
	}

	/**
	 * Stores the first fully visible row, the playback state and the current index in the
	 * activity's private preferences.
	 */
	private void saveScrollPosition() {
		if (layoutManager != null) {
			int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
			// findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, for
			// example with an empty list, so 0 is stored instead.
			if (firstVisible == -1)
				firstVisible = 0;
			SharedPreferences preferences = getPreferences(0);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					editor.putInt("listIndex", firstVisible);
					if (playlist != null) {
						editor.putString("playerState", playlist.state.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					// commit writes synchronously, so the values are on disk before onPause
					// returns.
					editor.commit();
				}
			}
		}
	}

	/**
	 * True only when the service is bound and holds the same playlist as this screen; the
	 * receivers and the prev and next buttons depend on it.
	 */
	private boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Before Android 6.0 the write-settings permission is granted at install time, so older
	 * versions always count as allowed.
	 */
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	/**
	 * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE, as on Wi-Fi-only
	 * tablets, returns false.
	 */
	private boolean hasCellularPhone() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * True only when the cache service is present, a file name is known and a file exists at the
	 * path the cache gives for that name.
	 */
	private boolean isCachedFile(AudioCacheService cache, String fileName) {
		return cache != null && fileName != null && fileName.length() > 0
				&& new File(cache.getFilePath(fileName)).exists();
	}

	/**
	 * PendingIntents that differ only in extras are matched to one another, so the caller supplies
	 * a distinct request code to keep each track's intent separate.
	 */
	static PendingIntent buildPlayPendingIntent(Context context,
			Playlist playlist, int index, String title, int requestCode) {
		return PendingIntent.getService(context, requestCode, buildPlayIntent(context, playlist, index, title), 0);
	}

	/**
	 * Builds the PLAY intent for AudioService with the track index, player type 2, the playlist
	 * id, the manager's action prefix and an optional title.
	 */
	private static Intent buildPlayIntent(Context context, Playlist playlist, int index, String title) {
		Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if (playlist != null)
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604905611_4cad6761c9_PlaylistManager.getActionPrefix());
		if (title != null && !title.isEmpty())
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		Intent loadIntent = Podcast_1604905611_4cad6761c9_PlaylistManager.createLoadIntent(context, "Podcast_1604905611_4cad6761c9_playlist.json");
		// Includes a pending LOAD intent for the saved playlist file, made with a fresh request
		// code from RequestCodes.next.
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
		return playIntent;
	}

	/**
	 * Builds share text: the title, then album, artist and date in parentheses joined by commas as
	 * far as each is present, then the uri, all wrapped in the listening_to string.
	 */
	private String describeItem(AudioItem item) {
		String title = "";
		if (item != null) {
			String trackTitle = item.title;
			if (trackTitle != null && trackTitle.length() > 0) {
				title = trackTitle;
				String album = item.album;
				String artist = item.artist;
				String date = item.date;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasDate = date != null && date.length() > 0;
				// For example title "Ep 1", album "Show" and artist "Host" with no date give "Ep 1
				// (Show, Host) " followed by the uri.
				if (hasAlbum || hasArtist || hasDate) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist)
							title += ", " + artist;
						if (hasDate) {
							Date releaseDate = DateParser.parse(date);
							title += ", " + DateUtils.formatDateTime(this, releaseDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasArtist) {
						title += artist;
						if (hasDate) {
							Date releaseDate = DateParser.parse(date);
							title += ", " + DateUtils.formatDateTime(this, releaseDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasDate) {
						Date releaseDate = DateParser.parse(date);
						title += DateUtils.formatDateTime(this, releaseDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					title += ")";
				}
				if (title.length() > 0)
					title += " ";
				// With a title the uri is always appended; without one only the uri is used, and
				// an empty uri leaves an empty title.
				title += item.uri;
			} else {
				String permalink = item.uri;
				if (permalink != null && permalink.length() > 0)
					title = item.uri;
			}
		}
		return getString(R.string.listening_to, title);
	}

	/**
	 * Asks the manager to load the saved JSON playlist; maxAgeMillis is handed on with the
	 * request, and the outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.action.LOAD", null, Podcast_1604905611_4cad6761c9.this, Podcast_1604905611_4cad6761c9_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604905611_4cad6761c9_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Called from fetch callbacks, possibly off the main thread: it clears the task references at
	 * once, then posts the dialog work to the handler.
	 */
	private void showTrackInfo(final AudioItem item, final DownloadResult result) {
		trackInfoTask = null;
		pendingAudioItem = null;
		if (handler != null) {
			// On the main thread the progress dialog is removed before the info dialog is shown,
			// so they never appear at the same time.
			handler.post(new Runnable() { @Override public void run() {
				removeDialog(DIALOG_GETTING_TRACK_INFO);
				// A null result, or the very object returned by DownloadResult.empty(), gives only
				// the item title and no stream section.
				if (result == null || result == DownloadResult.empty()) {
					trackInfoTitle = item.title;
					trackInfoShoutcast = "";
				} else {
					String lineSeparator = System.getProperty("line.separator");
					String metadataTitle = result.getSongTitle();
					// With a song title from the stream, the title becomes the item title, a blank
					// line, and the song title.
					trackInfoTitle = (metadataTitle.length()) > 0 ? item.title + lineSeparator + lineSeparator + metadataTitle : item.title;
					// A non-zero online field picks the online label; the remaining lines give
					// listener counts, peak, maximum and bitrate, one per line.
					int status = result.online;
					trackInfoShoutcast =
						getString(status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator +
						getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + lineSeparator +
						getString(R.string.metadata_peak_listeners, result.peakListeners) + lineSeparator +
						getString(R.string.metadata_max_listeners, result.maxListeners) + lineSeparator +
						getString(R.string.metadata_bitrate, result.bitrate);
				}
				trackInfoArtist = "";
				trackInfoAlbum = "";
				trackInfoYear = "";
				trackInfoDescription = item.description;
				trackInfoScrollY = 0;
				showingTrackInfo = true;
				showDialog(DIALOG_TRACK_INFO);
			}});
		}
	}

	/**
	 * Applies the repeat mode to the service and the playlist, stores it under REPEAT_MODE, and
	 * shows the message in a single reused toast so quick taps replace the text rather than queue
	 * new toasts.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.repeatMode = repeatMode;
		// These preferences live in a named file, separate from the activity-private ones used for
		// the scroll position.
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			// Created once and kept, so later calls only change its text.
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * One click listener serves both buttons and tells them apart by the which argument; back or
	 * an outside tap goes to the cancel listener instead.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(
			this)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, clickListener)
			.setNegativeButton(android.R.string.cancel, clickListener)
			.setOnCancelListener(cancelListener)
			.create()
			.show();
	}

	/**
	 * A null value is never new; any other value is new unless it equals lastHtml.
	 */
	private boolean isNewHtml(String html) {
		return html != null && !html.equals(lastHtml);
	}

	/**
	 * Stores the pending request type and index first, because the answer comes back in a
	 * callback; when the storage permission is already held the ringtone is set at once and the
	 * pending pair is cleared.
	 */
	private void requestStorageAccess(int permissionRequestType, int index) {
		pendingPermissionRequest = permissionRequestType;
		pendingTrackIndex = index;
		// The prompt runs asynchronously, so the pending pair must stay set until
		// onRequestPermissionsResult clears it.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.
				showConfirmDialog(
					getString(R.string.file_save_permission_request),
					new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							switch(which) {
								case DialogInterface.BUTTON_POSITIVE:
									// The request code is the ringtone type itself (1, 2 or 3),
									// which is how onRequestPermissionsResult knows which kind of
									// sound to set.
									ActivityCompat.requestPermissions(Podcast_1604905611_4cad6761c9.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										pendingPermissionRequest);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
								default:
									pendingPermissionRequest = -1;
									pendingTrackIndex = -1;
									break;
							}
						}
					},
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							pendingPermissionRequest = -1;
							pendingTrackIndex = -1;
						}
					}
				);
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					pendingPermissionRequest);
			}
		} else {
			// Permission has already been granted
			switch(pendingPermissionRequest) {
				// The same constants are mapped to RingtoneManager types; any other value sets
				// nothing.
				case RINGTONE_TYPE_RINGTONE:
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					break;
				case RINGTONE_TYPE_NOTIFICATION:
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case RINGTONE_TYPE_ALARM:
					setRingtone(index, RingtoneManager.TYPE_ALARM);
					break;
				default:
					break;
			}
			pendingPermissionRequest = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * Maps the request code back to a ringtone type and acts only if the first result is a grant;
	 * grantResults is empty when the request was interrupted, which the length check covers.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
		String permissions[], int[] grantResults) {
		switch (requestCode) {
			case RINGTONE_TYPE_RINGTONE: {
				// pendingTrackIndex still holds the index stored by requestStorageAccess, since it
				// is cleared only after this switch.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			}
			case RINGTONE_TYPE_NOTIFICATION: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			}
			case RINGTONE_TYPE_ALARM: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// Cleared for every request code, including ones passed to super.
		pendingPermissionRequest = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Makes the service use the new playlist instance when it already plays the same list,
	 * carrying over its current index and state; with no list in the service the new list is
	 * simply handed over.
	 */
	private void setCurrentPlaylistIfNeeded(Playlist newPlaylist) {
		if (audioService == null || newPlaylist == null)
			return;
		// A null active list means the service plays nothing, so the new list can be given to it
		// without matching indices.
		Playlist activePlaylist = audioService.getPlaylist();
		if (activePlaylist == null) {
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		} else {
			Playlist.prepare();
			// Both callers pass the playlist field, so newPlaylist and playlist are the same
			// object here.
			if (!activePlaylist.matches(playlist)) {
				// A service playing another list is left untouched; this return also skips the
				// state copy below.
				if (!activePlaylist.isSamePlaylist(newPlaylist))
					return;
				int activeIndex = activePlaylist.getCurrentIndex();
				int indexToMatch = -1;
				// The active index is kept only when the new list holds the service's current item
				// at that index; otherwise the item is searched by equality, then by uri. For
				// example, if the playing item moved from index 2 to 5 after a refresh, the new
				// list's current index becomes 5.
				if (activeIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(activeIndex), audioService.getCurrentItem())) {
					AudioItem current = audioService.getCurrentItem();
					if (current != null) {
						int currentIndex = newPlaylist.indexOf(current);
						if (currentIndex == -1)
							currentIndex = newPlaylist.indexOfUri(current.uri);
						indexToMatch = currentIndex;
					}
				} else
					indexToMatch = activeIndex;
				// When neither search finds the item the index is -1, which isValidIndex rejects,
				// so the new list keeps its own current index.
				if (newPlaylist.isValidIndex(indexToMatch))
					newPlaylist.setCurrentIndex(indexToMatch);
			}
			// The state is copied before the list is handed over, so the rows show the service's
			// real playback state.
			newPlaylist.state = audioService.getState();
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}

	/**
	 * Looks up track_title on first use; playTrack and onStop reset the cached view so it is found
	 * again.
	 */
	private void setStatusText(String text) {
		statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	/**
	 * Explains the need, then opens the system screen for this package's write-settings
	 * permission; the answer arrives in onActivityResult under REQUEST_CODE_WRITE_SETTINGS.
	 */
	private void requestWriteSettingsAccess(int permissionRequestType, int currentTrackIndex) {
		pendingPermissionRequest = permissionRequestType;
		pendingTrackIndex = currentTrackIndex;
		showConfirmDialog(
			getString(R.string.write_settings_permission_request),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch(which) {
						case DialogInterface.BUTTON_POSITIVE:
							Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							// The package: uri opens the settings page for this app directly.
							intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
							startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							pendingPermissionRequest = -1;
							pendingTrackIndex = -1;
							break;
					}
				}
			},
			new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					pendingPermissionRequest = -1;
					pendingTrackIndex = -1;
				}
			}
		);
	}

	/**
	 * That settings screen returns no useful result code, so the permission is checked again
	 * rather than reading resultCode.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case REQUEST_CODE_WRITE_SETTINGS: {
				// Once settings can be written the flow goes on to the storage permission with the
				// stored type and index; without that permission the flow ends here.
				if (canWriteSettings()) {
					if (pendingPermissionRequest != -1 && pendingTrackIndex != -1)
						requestStorageAccess(pendingPermissionRequest, pendingTrackIndex);
				} else {
					pendingPermissionRequest = -1;
					pendingTrackIndex = -1;
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream and, for ringtones only, that the device has a phone; each failure
	 * shows a toast and returns.
	 */
	private void setRingtone(int index, int ringtoneType) {
		if (!isExternalStorageMounted()) {
			Toast.makeText(
				Podcast_1604905611_4cad6761c9.this,
				getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)),
				Toast.LENGTH_LONG)
				.show();
			return;
		}
		if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}

		AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
		if (item == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}

		if (item.type.isLiveStream()) {
			Toast.makeText(
				this,
				getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)),
				Toast.LENGTH_LONG)
				.show();
			return;
		}

		// Notification and alarm sounds are still allowed on devices without a phone; only
		// TYPE_RINGTONE is refused.
		if (!hasCellularPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}

		// SetRingtoneService gets the item, the playlist's asset folder and the type; its outcome
		// is broadcast to SetRingtoneReceiver.
		Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
		setRingtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
		setRingtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
		setRingtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		startService(setRingtoneIntent);
	}

	/**
	 * Moves the playlist to the index, then, when the adapter has that item and the service
	 * exists, gives the service the playlist and sends a play intent that resumes from the cached
	 * position; otherwise only the current index changes.
	 */
	private void playTrack(int index) {
		if (playlist != null)
			playlist.setCurrentIndex(index);
		PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
		// The item comes from the adapter, so without an adapter nothing plays.
		AudioItem item = adapter != null ? adapter.getItem(index) : null;
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, Podcast_1604905611_4cad6761c9.this, audioService.getClass());
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
			// SEEK_TO is added only when the cache service is connected and holds a position for
			// this uri.
			if (audioCacheService != null) {
				int audioPosition = audioCacheService.getPosition(item.uri);
				// A saved position of 0 is still sent, while -1 means none is stored and no
				// SEEK_TO is added.
				if (audioPosition >= 0)
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", audioPosition);
			}
			startService(intent);
			// Cleared so the next setStatusText call looks up track_title again.
			trackTitleView = null;
			// startService keeps the service running on its own; the bind only follows when no
			// connection exists yet, and the same intent is used for it.
			if (!audioServiceBound) {
				audioServiceBindRequested = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to their labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeLabel(int ringtoneType) {
		int nameID;
		switch(ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				nameID = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				nameID = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				nameID = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
		}
		return getString(nameID);
	}

	/**
	 * Only records the requested index; scrollPosition is ignored.
	 */
	@Override
	protected final void applyColors(int requestedIndex, int scrollPosition) { if (requestedIndex != -1) this.requestedIndex = requestedIndex; }

	/**
	 * Builds a row's context menu: the group id picks the action and the item id carries the row
	 * index, which onContextItemSelected reads back. Groups: 11 download and play, 12 download, 13
	 * cancel download, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete, 4 share.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int index) {
		if (playlist == null || !playlist.isValidIndex(index))
			return;
		AudioItem item = playlist.getItem(index);
		if (item != null)
			menu.setHeaderTitle(item.title);
		else
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		if (audioCacheService != null) {
			// This branch covers remote, non-live items not yet in the cache; the else branch
			// covers local, live or already cached items.
			if (item != null && item.isRemote() && !item.isLiveStream() && !audioCacheService.isCached(item.uri)) {
				if (showDownloadOptions) {
					CacheItem.CacheStatus status = audioCacheService.getStatus(item.uri);
					// Downloads are offered only when the item is not queued, downloading,
					// downloaded or playing.
					if (status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING
							&& status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING) {
						// Download and play is left out while the item streams; plain download is
						// still offered.
						if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING)
							menu.add(11, index, Menu.NONE, R.string.audio_context_menu_download_and_play);
						menu.add(12, index, Menu.NONE, R.string.audio_context_menu_download);
					}
				}
				// Cancel appears only during an active download.
				if (audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING)
					menu.add(13, index, Menu.NONE, R.string.audio_context_menu_cancel_download);
				CacheItem.CacheStatus streamStatus = audioCacheService.getStatus(item.uri);
				if (streamStatus != CacheItem.CacheStatus.STREAMING && streamStatus != CacheItem.CacheStatus.DOWNLOADING
						&& streamStatus != CacheItem.CacheStatus.DOWNLOADED && streamStatus != CacheItem.CacheStatus.PLAYING)
					menu.add(14, index, Menu.NONE, R.string.audio_context_menu_stream);
				boolean isCurrentPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
				boolean isCurrentTrack = isCurrentPlaylist && playlist.isCurrentIndex(index);
				// isCurrentTrack can be true only when audioService is non-null, since
				// isCurrentPlaylist checks it first.
				if (isCurrentTrack && audioService.isPlaying())
					menu.add(16, index, Menu.NONE, R.string.audio_context_menu_pause);
				// For the current track, stop and rewind follow the live service; for other rows,
				// rewind appears when the cache holds a saved position above 0.
				if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
					menu.add(17, index, Menu.NONE, R.string.audio_context_menu_stop);
					if (audioService != null && audioService.getPosition() > 0)
						menu.add(18, index, Menu.NONE, R.string.audio_context_menu_rewind);
				} else if (audioCacheService.getPosition(item.uri) > 0)
					menu.add(18, index, Menu.NONE, R.string.audio_context_menu_rewind);
			} else {
				boolean isCurrentPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
				boolean isCurrentTrack = isCurrentPlaylist && playlist.isCurrentIndex(index);
				// This branch reads the playlist's stored state instead of querying the service.
				AudioService.PlaybackState state = playlist.state;
				// Play is offered unless this row is the current track and is already playing.
				if (!isCurrentTrack || state != AudioService.PlaybackState.Playing)
					menu.add(15, index, Menu.NONE, R.string.audio_context_menu_play);
				if (isCurrentTrack) {
					if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing)
						menu.add(16, index, Menu.NONE, R.string.audio_context_menu_pause);
					if (state != AudioService.PlaybackState.Stopped)
						menu.add(17, index, Menu.NONE, R.string.audio_context_menu_stop);
					if (audioService != null && audioService.getPosition() > 0)
						menu.add(18, index, Menu.NONE, R.string.audio_context_menu_rewind);
				} else if (audioCacheService.getPosition(item.uri) > 0)
					menu.add(18, index, Menu.NONE, R.string.audio_context_menu_rewind);
				// Delete appears only for items whose file is in the cache.
				if (item != null && audioCacheService.isCached(item.uri))
					menu.add(19, index, Menu.NONE, R.string.audio_context_menu_delete);
			}
		}

		// Share is added even when the cache service is not connected.
		if (shareEnabled)
			menu.add(4, index, Menu.NONE, R.string.audio_context_menu_share);
	}

	@Override protected final boolean isHomeActivity() { return false; }
	@Override public final String[] getActivityClasses() { return getResources().getStringArray(R.array.activity_000_classes); }
	@Override protected final String getActivityType() { return "Podcast"; }

	/**
	 * Opens the episode screen for the tapped row; negative indices are ignored.
	 */
	@Override
	public final void onItemClick(int index) {
		if (index < 0)
			return;
		Intent intent = new Intent(this, Podcast_1604905611_4cad6761c9_Episode.class);
		// CLEAR_TOP reuses an episode screen already in the task instead of stacking another one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The episode screen reads the playlist from the manager's static holder, so it is set
		// before launching.
		intent.putExtra("TRACK_INDEX", index); Podcast_1604905611_4cad6761c9_PlaylistManager.setCurrentPlaylist(playlist);
		// The launch goes through AdLoader.showInterstitial, which gets an IntentLauncher wrapping
		// the intent.
		AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
	}

	@Override protected final String getActivityTitle() { return getString(R.string.Podcast_1604905611_4cad6761c9_activity_title); }
	/**
	 * appHelper is static, so every instance gets the same answer.
	 */
	@Override protected final boolean isAdEnabled() { return appHelper.isEnabled(this, "none"); }
	@Override protected final void setContentLayout() { setContentView(R.layout.audio_main); }

	@Override
	public final void loadAds() { super.loadAds(); AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout)); }

	@Override public void onBackPressed() { super.onBackPressed(); }

	/**
	 * Handles the transport buttons and indicators: play, pause and stop go to the service when
	 * bound, and prev and next go to the service only while it plays this list, otherwise they
	 * move the local index.
	 */
	@Override
	public void onClick(View view) {
		if (view == null)
			return;
		int viewId = view.getId();
		// Play hands the local playlist to the service first, so the service plays this list even
		// if it held another.
		if (viewId == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				Intent playIntent = new Intent(audioService.getPlayAction(), null, Podcast_1604905611_4cad6761c9.this, audioService.getClass());
				playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
				startService(playIntent);
				getEventName();
				getString(R.string.Podcast_1604905611_4cad6761c9_activity_title);
			}

		} else if (viewId == R.id.pause) {
			if (audioService != null) {
				Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Podcast_1604905611_4cad6761c9.this, audioService.getClass());
				startService(pauseIntent);
			}
		} else if (viewId == R.id.stop) {
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, Podcast_1604905611_4cad6761c9.this, audioService.getClass());
				startService(stopIntent);
			}
		} else if (viewId == R.id.prev) {
			// When the service plays another list, prev only moves this list's index and redraws;
			// nothing starts playing.
			if (isPlayingThisPlaylist()) {
				Intent prevIntent = new Intent(audioService.getPreviousAction(), null, Podcast_1604905611_4cad6761c9.this, audioService.getClass());
				startService(prevIntent);
			} else if (playlist != null) {
				playlist.previous();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else if (viewId == R.id.next) {
			if (isPlayingThisPlaylist()) {
				Intent nextIntent = new Intent(audioService.getNextAction(), null, Podcast_1604905611_4cad6761c9.this, audioService.getClass());
				startService(nextIntent);
			} else if (playlist != null) {
				playlist.next(Playlist.AdvanceReason.MANUAL);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else if (viewId == R.id.indicator_shuffle) {
			// the shuffle mode itself is not changed here
			if (getPlayOrder() == Playlist.ShuffleMode.SEQUENTIAL)
				getString(R.string.audio_shuffle_is_on);
			else
				getString(R.string.audio_shuffle_is_off);
		} else if (viewId == R.id.indicator_repeat) {
			// The switch starts from OFF, so each tap takes the OFF branch: repeat becomes
			// ONE_TRACK and the repeating_current_song toast is shown.
			Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
			switch(repeatMode) {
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
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		// The item id holds the row index set in onCreateItemContextMenu; -1 marks items not built
		// there, which go to super.
		int menuIndex = menuItem.getItemId();
		if (menuIndex == -1)
			return super.onContextItemSelected(menuItem);

		boolean handled = true;
		// Dispatches on the group id given in onCreateItemContextMenu.
		switch(menuItem.getGroupId()) {
			case 14: // stream
			case 15: { // play
				playTrack(menuIndex);
				getEventName();
				getString(R.string.Podcast_1604905611_4cad6761c9_activity_title);
				break;
			}
			case 16: { // pause
				if (audioService != null) {
					boolean isCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
					boolean isCurrentTrack = isCurrentPlaylist && playlist.isCurrentIndex(menuIndex);
					// Pause and stop act only on the current track of the list the service is
					// playing; for any other row they do nothing.
					if (isCurrentTrack) {
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Podcast_1604905611_4cad6761c9.this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				break;
			}
			case 17: { // stop
				if (audioService != null) {
					boolean isCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
					boolean isCurrentTrack = isCurrentPlaylist && playlist.isCurrentIndex(menuIndex);
					if (isCurrentTrack) {
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						Intent stopIntent = new Intent(audioService.getStopAction(), null, Podcast_1604905611_4cad6761c9.this, audioService.getClass());
						startService(stopIntent);
					}
				}
				break;
			}
			// Rewinding the current track seeks the service to 0 and clears the saved position;
			// for other rows only the saved position is cleared, so the next playTrack sends
			// SEEK_TO 0.
			case 18: { // rewind
				if (audioService != null && playlist != null) {
					boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean isCurrentTrack = isCurrentPlaylist && playlist.isCurrentIndex(menuIndex);
					boolean updatePlaylist = false;
					if (isCurrentTrack) {
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						audioService.seekTo(0);
						if (audioCacheService != null)
							audioCacheService.setPosition(playlist.getUri(menuIndex), 0);
						updatePlaylist = true;
					} else if (audioCacheService != null) {
						audioCacheService.setPosition(playlist.getUri(menuIndex), 0);
						updatePlaylist = true;
					}
					if (updatePlaylist) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			}
			case 11: { // download and play
				if (playlist != null) {
					AudioItem item = playlist.getItem(menuIndex);
					if (item != null && item.isRemote() && !item.type.isLiveStream()) {
						// A fresh request code keeps this track's pending play intent separate
						// from those of earlier downloads.
						int requestCode = RequestCodes.next();
						PendingIntent autoPlayIntent = buildPlayPendingIntent(this, playlist, menuIndex, item.title, requestCode);
						if (autoPlayIntent != null) {
							// With the cache bound the download is queued directly; otherwise a
							// DOWNLOAD intent carrying the same uri, autoplay flag and play intent
							// starts the cache service, so the request works before binding
							// completes.
							if (audioCacheService != null)
								audioCacheService.download(item.uri, false, true, autoPlayIntent);
							else {
								// The application context is used so the intent does not keep a
								// reference to the activity.
								Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoPlayIntent);
								startService(intent);
							}
							getEventName();
							getString(R.string.Podcast_1604905611_4cad6761c9_activity_title);
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			}
			case 12: { // download
				if (playlist != null) {
					AudioItem item = playlist.getItem(menuIndex);
					// Local files and live streams cannot be downloaded, so they are skipped
					// silently.
					if(item != null && item.isRemote() && !item.type.isLiveStream()) {
						if (audioCacheService != null)
							audioCacheService.download(item.uri, false);
						else {
							Intent downloadServiceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadServiceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
							downloadServiceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
							startService(downloadServiceIntent);
						}
					}
				}
				break;
			}
			case 13: { // cancel download
				// Cancelling needs the bound service; unlike download and delete there is no
				// intent fallback.
				if (playlist != null && audioCacheService != null) {
					AudioItem item = playlist.getItem(menuIndex);
					if(item != null)
						audioCacheService.cancelDownload(item.uri);
				}
				break;
			}
			case 19: { // delete
				if (playlist != null) {
					AudioItem item = playlist.getItem(menuIndex);
					if (item != null) {
						if (audioCacheService != null)
							audioCacheService.delete(item.uri);
						else {
							Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
							startService(deleteIntent);
						}
					}
				}
				break;
			}
			// Shares a text line built by describeItem; a missing item or playlist shows a toast
			// instead.
			case 4: { // share
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem item = playlist.getItem(menuIndex);
						if (item != null) {
							String title = describeItem(item);
							// An empty description falls back to the listening_to string around
							// the activity title.
							if (title.length() == 0)
								title = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, nowPlayingIndex));
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, title);
						} else {
							int message = R.string.error_could_not_get_selected_item;
							Toast.makeText(this, message, Toast.LENGTH_LONG).show();
						}
					} else {
						int message = R.string.error_no_playlist;
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null)
						startActivity(shareIntent);
				}
				break;
			}
			// On Android 6.0 and later the write-settings permission is asked for first and
			// onActivityResult then continues with the storage permission; otherwise the storage
			// step comes straight away.
			case 1: { // set as ringtone
				if (ringtoneEnabled) {
					if (!canWriteSettings())
						requestWriteSettingsAccess(RINGTONE_TYPE_RINGTONE, menuIndex);
					else
						requestStorageAccess(RINGTONE_TYPE_RINGTONE, menuIndex);
				}
				break;
			}
			case 2: { // set as notification sound
				if (notificationEnabled) {
					if (!canWriteSettings())
						requestWriteSettingsAccess(RINGTONE_TYPE_NOTIFICATION, menuIndex);
					else
						requestStorageAccess(RINGTONE_TYPE_NOTIFICATION, menuIndex);
				}
				break;
			}
			case 3: { // set as alarm sound
				if (alarmEnabled) {
					if (!canWriteSettings())
						requestWriteSettingsAccess(RINGTONE_TYPE_ALARM, menuIndex);
					else
						requestStorageAccess(RINGTONE_TYPE_ALARM, menuIndex);
				}
				break;
			}
			// Only records the item and opens the progress dialog; onPrepareDialog starts the
			// actual fetch.
			case 6: { // track info
				if (playlist != null) {
					AudioItem item = playlist.getItem(menuIndex);
					if (item != null) {
						// Kept in pendingAudioItem so that onPrepareDialog, and a recreated
						// activity, can find it.
						pendingAudioItem = item;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			}
			default:
				handled = super.onContextItemSelected(menuItem);
				break;
		}

		return handled;
	}

	private static String getEventName() { return "Podcast".toLowerCase() + "_event"; }

	/**
	 * Sets up the list, restores dialog and refresh state from the bundle, picks up a launch
	 * autoplay request, then loads, expands or builds the playlist depending on whether the
	 * manager is busy and the tracks can be expanded.
	 */
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1604905611_4cad6761c9_activity_title);
		// The layout set by the base class must contain the recycler view, because it is used here
		// without a null check.
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		boolean gettingTrackInfo = false;
		// A non-null bundle means recreation, so dialog text, pending track info, status text and
		// refresh flags come back from it.
		if (state != null) {
			showingTrackInfo = state.getBoolean("ShowingTrackInfo");
			lastHtml = state.getString("LastBad7Html");
			pendingAudioItem = (AudioItem)state.getParcelable("GettingTrackInfo");
			gettingTrackInfo = pendingAudioItem != null;

			trackInfoTitle = state.getString("TrackInfoTitle");
			trackInfoAlbum = state.getString("TrackInfoAlbum");
			trackInfoArtist = state.getString("TrackInfoArtist");
			trackInfoYear = state.getString("TrackInfoYear");
			trackInfoShoutcast = state.getString("TrackInfoShoutcast");
			trackInfoDescription = state.getString("TrackInfoDescription");
			trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);

			statusText = state.getString("StatusText");
			if (statusText != null)
				setStatusText(statusText);

			refreshInProgress = state.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = state.getBoolean("NeedRefreshAction");
			playlistExpandable = state.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		// Read only on a fresh start, so a rotation does not replay the launch track.
		if ((intent != null) && (state == null)) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		// Cleared so a new instance never resumes playback by itself.
		resumePlayback = false;
		// With the manager idle, an expandable list is loaded from the saved file and arrives by
		// broadcast; any other list is built here from the four resource arrays and shown at once.
		if (!Podcast_1604905611_4cad6761c9_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604905611_4cad6761c9_track_types, R.array.Podcast_1604905611_4cad6761c9_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86400000 ms is 24 hours; 0 is passed instead while the track info dialog is
				// shown or being fetched.
				long maxAge = showingTrackInfo || gettingTrackInfo ? 0L : 86400000L;
				loadPlaylist(maxAge);
			} else {
				// A fixed list is built synchronously with the same id, source, modes and episode
				// class as the expanded one, so isSamePlaylist matches either form.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Podcast_1604905611_4cad6761c9/podcast_playlist_112";
				Playlist.PlaylistExpander tracks = expander.addTracks(this, R.array.Podcast_1604905611_4cad6761c9_track_files, R.array.Podcast_1604905611_4cad6761c9_track_titles, R.array.Podcast_1604905611_4cad6761c9_track_descriptions, R.array.Podcast_1604905611_4cad6761c9_track_types);
				tracks.source = Playlist.PlaylistSource.MANUAL;
				tracks.shuffleMode = getPlayOrder();
				tracks.repeatMode = Playlist.RepeatMode.OFF;
				tracks.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9_Episode";
				this.playlist = tracks.build();
				updateRecyclerView();
			}
		} else {
			// With the manager already busy its result arrives by broadcast; on a fresh start the
			// flags are worked out here, since no bundle holds them.
			if (state == null)
				playlistExpandable = needRefreshAction = Playlist.isExpandable(this, R.array.Podcast_1604905611_4cad6761c9_track_types, R.array.Podcast_1604905611_4cad6761c9_track_files);
			// Spinner only for an expansion in progress; a load shows none.
			if (Podcast_1604905611_4cad6761c9_PlaylistManager.isExpanding(this))
				startRefreshIndicator();
		}

		// Hardware volume keys then change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		// The window manager is assumed present; only a null display is checked.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			screenRotation = display.getRotation();
	}

	/**
	 * Builds the managed dialogs: the track info dialog keeps its view in trackInfoView so
	 * onPrepareDialog and onSaveInstanceState can reach it, and the progress dialog cancels the
	 * running fetch when dismissed.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
			case DIALOG_TRACK_INFO: {
				// A null parent means layout parameters come from the dialog itself.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(
					this)
					.setCancelable(true)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// OK and cancel both clear the flag, so the dialog is not shown again
							// after recreation.
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
						}
					})
					.create();
				break;
			}
			case DIALOG_GETTING_TRACK_INFO: {
				// Indeterminate because the fetch gives no progress, only a finished callback.
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Nothing is cleared when no task is running at the time of cancelling.
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingAudioItem = null;
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				});
				dialog = progressDialog;
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Managed dialog ids, used by showDialog, removeDialog and the switches in onCreateDialog and
	 * onPrepareDialog.
	 */
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;
	private static final int REQUEST_CODE_WRITE_SETTINGS = 50;
	/**
	 * These three values also serve as permission request codes and as the context-menu group ids
	 * of the ringtone, notification and alarm actions.
	 */
	private static final int RINGTONE_TYPE_RINGTONE = 1;
	private static final int RINGTONE_TYPE_NOTIFICATION = 2;
	private static final int RINGTONE_TYPE_ALARM = 3;

	/**
	 * Inflates the options menu, pins or removes the share item, and keeps the refresh item only
	 * when the list can be refreshed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		boolean shareInOptionsMenu = this.shareInOptionsMenu;
		// Share is pinned to the action bar with its own icon.
		if (shareInOptionsMenu) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareMenuItem != null) {
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Once the refresh item is known, a spinner asked for earlier can start now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress)
				startRefreshIndicator();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(inflater, menu);
	}

	/**
	 * Cancels the track info fetch so its callback does not post dialogs to a destroyed activity;
	 * onStop has already unbound the service, so only the reference is dropped here.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingAudioItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Handles options menu actions; anything not handled here, including both shuffle items, goes
	 * to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = true;
		switch (menuItem.getItemId()) {
			// Shuffle items are passed on unhandled, so the play order stays as getPlayOrder gives
			// it.
			case R.id.shuffle_mode_off: {
				handled = false;
				break;
			}
			case R.id.shuffle_mode_on: {
				handled = false;
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null)
					setRepeatMode(Playlist.RepeatMode.OFF, null);
				else
					handled = false;
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null)
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				else
					handled = false;
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null)
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				else
					handled = false;
				break;
			}
			// Share text comes from the prepared service's now-playing text and the current uri,
			// else from describeItem for the list's current item, else the activity title.
			case R.id.share: {
				String status = "";
				if (audioService != null && audioService.isPrepared()) {
					String nowPlayingText = audioService.getNowPlayingText();
					// The no_track placeholder text is never shared as a title.
					if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track)))
						status = getString(R.string.listening_to, nowPlayingText);
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null) {
						if (status.length() > 0)
							status += " ";
						status += currentItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					status = describeItem(playlist.getCurrentItem());
				}
				// Falls back when neither the service nor the playlist gave any text.
				if (status.length() == 0)
					status = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, nowPlayingIndex));
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, status);

				startActivity(shareIntent);
				break;
			}
			// Saving the scroll row first lets updateRecyclerView return to it after the expanded
			// list arrives.
			case R.id.refresh: {
				saveScrollPosition();
				expandPlaylist();
				getEventName();
				getString(R.string.Podcast_1604905611_4cad6761c9_activity_title);
				break;
			}
			case R.id.preferences: {
				Intent preferencesIntent = new Intent(this, PodcastPreferences.class);
				startActivity(preferencesIntent);
				break;
			}
			// Opens the episode screen for the service's current track, but only while the service
			// plays this list; otherwise a toast says there is none.
			case R.id.goto_current_track: {
				boolean didNavigate = false;
				if (playlist != null && audioService != null) {
					boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					int currentIndex = playlist.getCurrentIndex();
					if (isCurrentPlaylist && currentIndex != -1) {
						Intent intent = new Intent(this, Podcast_1604905611_4cad6761c9_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", currentIndex); Podcast_1604905611_4cad6761c9_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
						didNavigate = true;
					}
				}
				if (!didNavigate)
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			}
			case R.id.stop: {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, Podcast_1604905611_4cad6761c9.this, audioService.getClass());
					startService(stopIntent);
				}
				break;
			}
			default:
				handled = false;
				break;
			}
		if (!handled)
			handled = super.onOptionsItemSelected(menuItem);
		return handled;
	}

	/**
	 * Saves the scroll row and state each time the screen leaves the foreground, and clears the
	 * retaining flag.
	 */
	@Override public void onPause() { super.onPause(); saveScrollPosition(); retainingInstance = false; }

	/**
	 * Runs before each showing of a managed dialog: it fills the track info sections, or starts
	 * the metadata fetch for the progress dialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch(id) {
			case DIALOG_TRACK_INFO:
				// Each section's heading, divider and text are shown only when its value is
				// non-empty; showTrackInfo sets artist, album and year to empty, so those sections
				// stay hidden after it.
				if (showingTrackInfo && trackInfoView != null) {
					TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (title != null)
						title.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);
					// Sections are shown or hidden again on every call because the same dialog
					// view is reused between showings.
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
						if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
						if (artist != null) {
							artist.setText(trackInfoArtist);
							artist.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) artistHeading.setVisibility(View.GONE);
						if (artistLine != null) artistLine.setVisibility(View.GONE);
						if (artist != null) artist.setVisibility(View.GONE);
					}
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
						if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
						if (album != null) {
							album.setText(trackInfoAlbum);
							album.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) albumHeading.setVisibility(View.GONE);
						if (albumLine != null) albumLine.setVisibility(View.GONE);
						if (album != null) album.setVisibility(View.GONE);
					}
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
						if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
						if (year != null) {
							year.setText(trackInfoYear);
							year.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) yearHeading.setVisibility(View.GONE);
						if (yearLine != null) yearLine.setVisibility(View.GONE);
						if (year != null) year.setVisibility(View.GONE);
					}
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
						if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
						if (shoutcast != null) {
							shoutcast.setText(trackInfoShoutcast);
							shoutcast.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
						if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
						if (shoutcast != null) shoutcast.setVisibility(View.GONE);
					}
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
						if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							// The scroll is restored only when there is a description, since that
							// is the part that scrolls.
							final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so the scroll runs after layout has measured the new
								// text; scrolling before that would be clamped to zero.
								scrollView.post(new Runnable() { @Override public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}});
							}
						}
					} else {
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
						if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
						if (descriptionText != null) descriptionText.setVisibility(View.GONE);
					}
				}
				break;
			// Starts the fetch for pendingAudioItem: live streams go through Downloader, asset
			// files through AssetInfoTask, and other uris through MetadataLoadTask; each path ends
			// in showTrackInfo.
			case DIALOG_GETTING_TRACK_INFO: {
				final AudioItem item = pendingAudioItem;
				if (item != null) {
					// For a live stream a uri equal to lastHtml skips the download and shows the
					// item with an empty result.
					if (item.type.isLiveStream()) {
						if (isNewHtml(item.uri)) {
							pendingAudioItem = item;
							Downloader task = new Downloader(new Downloader.DownloadListener2() {
								@Override
								public void onDownloadComplete(DownloadResult result) {
									showTrackInfo(item, result);
								}
							});
							trackInfoTask = task;
							task.execute(new String[]{item.uri});
						} else {
							// Same path as a finished download, only without stream details.
							showTrackInfo(item, DownloadResult.empty());
						}
					} else {
						// For non-live items the listener ignores the loaded TrackInfo and shows
						// the item's own title and description.
						pendingAudioItem = item;
						MetadataListener listener = new MetadataListener() {
							@Override
							public void onMetadataLoaded(TrackInfo result) {
								showTrackInfo(item, null);
							}
						};

						// Asset items are opened from the APK through AssetManager; others are
						// passed to MetadataLoadTask by uri.
						if (item.isAsset()) {
							AssetInfoTask task = new AssetInfoTask(listener);
							trackInfoTask = task;
							try {
								String trackFileName = item.uri;
								String assetFolder = playlist != null ? playlist.folder : null;
								// The playlist folder is prefixed when set, so folder "audio" and
								// uri "ep1.mp3" give "audio/ep1.mp3"; a null or empty folder
								// leaves the uri alone.
								String uri = assetFolder != null && !"".equals(assetFolder) ? assetFolder + "/" + trackFileName : trackFileName;
								// openFd throws for a missing asset and for one stored compressed,
								// which both end in the catch below.
								AssetFileDescriptor descriptor = getAssets().openFd(uri);
								task.execute(new AssetFileDescriptor[]{descriptor});
							} catch (IOException e) {
								e.printStackTrace();
								trackInfoTask = null;
								pendingAudioItem = null;
								if (handler != null) {
									handler.post(new Runnable() { @Override public void run() {
										removeDialog(DIALOG_GETTING_TRACK_INFO);
										showTrackInfo(item, DownloadResult.empty());
									}});
								}
							}
						} else {
							MetadataLoadTask task = new MetadataLoadTask(listener);
							trackInfoTask = task;
							task.execute(new String[]{item.uri});
						}
					}
				} else {
					// With no pending item, for example after it was cleared, the progress dialog
					// is removed again right away.
					if (handler != null) {
						handler.post(new Runnable() { @Override public void run() {
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}});
					}
				}
				break;
			}
		}
	}

	/**
	 * Shows "go to current track" only when the service plays this list and it has a current
	 * index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem currentTrackMenuItem = menu.findItem(R.id.goto_current_track);
		if (currentTrackMenuItem != null) {
			boolean enabled = false;
			if (playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				if (isCurrentPlaylist && currentIndex != -1)
					enabled = true;
			}
			currentTrackMenuItem.setVisible(enabled);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * When the screen comes back, an expandable list is refreshed from the manager's stored
	 * status: EXPANDED starts a new expansion, SAVED reloads the file with a 24-hour maximum age,
	 * and other statuses change nothing.
	 */
	@Override protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdLoader.reset();
			PlaylistStatus status = Podcast_1604905611_4cad6761c9_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
		}
	}
	@Override protected void onRestoreInstanceState(Bundle state) { super.onRestoreInstanceState(state); }
	@Override public void onResume() { super.onResume(); }
	/**
	 * Marks a configuration change in progress; onPause clears the flag.
	 */
	@Override public Object onRetainCustomNonConfigurationInstance() { retainingInstance = true; return super.onRetainCustomNonConfigurationInstance(); }

	/**
	 * Saves the dialog state, pending fetch, status text and refresh flags read back by onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		if (pendingAudioItem != null)
			state.putParcelable("GettingTrackInfo", pendingAudioItem);
		state.putString("LastBad7Html", lastHtml);
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll position is read from the live view, so the track info dialog reopens at the
		// same place.
		if (showingTrackInfo && trackInfoView != null) {
			View trackInfoScroll = trackInfoView.findViewById(R.id.scrollview);
			if (trackInfoScroll != null) {
				trackInfoScrollY = trackInfoScroll.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		state.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service, starts and binds the cache service, and registers the four local
	 * receivers; onStop reverses each step.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		// The audio service is only bound here, not started; playTrack starts it when playback
		// begins.
		if (!audioServiceBound && !audioServiceBindRequested) {
			audioServiceBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		// The cache service is started and then bound, so it keeps running after onStop unbinds
		// it; BIND_IMPORTANT raises its priority while bound.
		if (!cacheServiceBound && !cacheBindRequested) {
			cacheBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
		} else if (cacheServiceBound && audioCacheService != null) {
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604905611_4cad6761c9_cache.dat");
		}
		// Receivers are created only when null; onStop sets each back to null, so every start
		// registers a fresh one.
		if (audioCacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			// LocalBroadcastManager delivers only within this process.
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null)
				localBroadcastManager.registerReceiver(audioCacheReceiver, intentFilter);
		}
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
				localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
				localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
		}
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905611_4cad6761c9.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
				localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
		}
	}

	/**
	 * Saves the playlist unless the manager is busy, stops the sync, unbinds both services,
	 * unregisters the receivers and drops view references, so the next onStart begins from
	 * nothing.
	 */
	@Override public void onStop() {
		super.onStop();

		// Skipped while the manager is saving or expanding, so this save does not cut across that
		// work.
		if (playlistExpandable && !Podcast_1604905611_4cad6761c9_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		// cancel(true) makes isCancelled true, which the task's loops check on every item.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Clearing the bind-requested flag too lets the next onStart bind again.
		if (audioServiceBound) {
			unbindService(audioConnection);
			audioServiceBound = false;
			audioServiceBindRequested = false;
		}

		// The adapter gives up its cache before the service reference is released and set to null.
		PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
		if (adapter != null)
			adapter.setCache((CacheSnapshot)null);

		AudioCacheService.release(this, audioCacheService);

		// audioCacheService is set to null only when a connection existed; a bind still pending
		// keeps cacheBindRequested set.
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheBindRequested = false;
			audioCacheService = null;
		}
		if (audioCacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Cleared so the progress runnable and setStatusText stop touching views while the screen
		// is stopped.
		trackTitleView = null;
		seekBar = null;

		// A spinner still running at stop is ended; onCreateOptionsMenu restarts it only if
		// refreshInProgress is set again.
		stopRefreshIndicator();
	}

	@Override protected void onUserLeaveHint() { }

	/**
	 * Background pass that reconciles each playlist item's cache record with the files on storage
	 * and with the service's playback state, returning true when anything changed so onPostExecute
	 * redraws the list.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onCancelled() {
		}

		/**
		 * Runs on a worker thread, so it reads only the field copies below and the cache service.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			// Fields copied once, so a playlist or service swapped on the main thread mid-loop
			// does not affect this pass.
			final AudioCacheService cache = audioCacheService;
			final AudioService audioService = Podcast_1604905611_4cad6761c9.this.audioService;
			Playlist playlist = Podcast_1604905611_4cad6761c9.this.playlist;
			boolean result = false;
			if (playlist != null && cache != null) {
				// Both values are read once per pass rather than once per item.
				boolean cacheMounted = StorageUtils.isStorageAvailable();
				boolean downloadAllowed = StorageUtils.isStreamAllowed();
				if (audioService != null) {
					boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					// When the service plays another list, isSameAs compares each item against
					// AudioItem.empty().
					AudioItem currentAudioItem = isCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
					int playlistItemCount = playlist.size();
					for(int i=0; i<playlistItemCount; i++) {
						// Checked for each item so a cancel from onStop ends the loop early.
						if (isCancelled()) break;
						AudioItem item = playlist.getItem(i);
						if (item == null) continue;
						String fromUri = item.uri;
						boolean isCurrentAudioItem = item.isSameAs(currentAudioItem);
						// Only items with a cache record are reconciled here; the current-item
						// update below runs for every item.
						if (cache.contains(fromUri)) {
							CacheItem cacheItem = cache.getCacheItem(fromUri);
							// A downloaded flag whose file is gone, or whose storage is unmounted,
							// is cleared; a DOWNLOADED status without the flag gets the flag when
							// the file exists, else the status goes back to NONE.
							if (cacheItem.downloaded) {
								if (!cacheMounted || !isCachedFile(cache, cacheItem.fileName)) {
									cache.setDownloaded(fromUri, false);
									result = true;
								}
							} else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
								// In both outcomes the record changed, so result is set either
								// way.
								if (cacheMounted && isCachedFile(cache, cacheItem.fileName))
									cache.setDownloaded(fromUri, true);
								else
									cache.setStatus(fromUri, CacheItem.CacheStatus.NONE);
								result = true;
							}
							CacheItem.CacheStatus cacheStatus = cacheItem.status;
							// Queued items resume downloading when StorageUtils allows it, but
							// only remote, non-live ones.
							if (downloadAllowed && cacheStatus == CacheItem.CacheStatus.QUEUED) {
								if (item.isRemote() && !item.type.isLiveStream()) {
									cache.download(item.uri, false);
								}
							} else if (cacheStatus == CacheItem.CacheStatus.PLAYING || cacheStatus == CacheItem.CacheStatus.STREAMING) {
								// A PLAYING or STREAMING mark on anything but the service's
								// current item becomes STOPPED.
								if (!isCurrentPlaylist || !isCurrentAudioItem) {
									cache.setStatus(fromUri, CacheItem.CacheStatus.STOPPED);
									result = true;
								}
							}
						}
						// The current item's status follows the service: STREAMING or PLAYING
						// while playing, PAUSED while paused, and unchanged when stopped.
						if (isCurrentPlaylist && isCurrentAudioItem) {
							if (audioService.isPlaying()) {
								if (audioService.isStreaming())
									cache.setStatus(fromUri, CacheItem.CacheStatus.STREAMING);
								else
									cache.setStatus(fromUri, CacheItem.CacheStatus.PLAYING);
								result = true;
							} else if (audioService.isPaused()) {
								cache.setStatus(fromUri, CacheItem.CacheStatus.PAUSED);
								result = true;
							}
						}
					}
				} else {
					// Without a service only file presence is reconciled; playback marks are left
					// as they are.
					int playlistItemCount = playlist.size();
					for(int i=0; i<playlistItemCount; i++) {
						if (isCancelled()) break;
						AudioItem item = playlist.getItem(i);
						if (item == null) continue;
						String fromUri = item.uri;
						if (!cache.contains(fromUri)) continue;
						CacheItem cacheItem = cache.getCacheItem(fromUri);
						if (cacheItem.downloaded) {
							// A downloaded file that is still there needs no change, so continue
							// skips setting result.
							if (!cacheMounted || !isCachedFile(cache, cacheItem.fileName))
								cache.setDownloaded(fromUri, false);
							else
								continue;
							result = true;
						} else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
							if (cacheMounted && isCachedFile(cache, cacheItem.fileName))
								cache.setDownloaded(fromUri, true);
							else
								cache.setStatus(fromUri, CacheItem.CacheStatus.NONE);
							result = true;
						}
					}
				}
			} else if (playlist != null) {
				AudioCacheService cacheService = cache;
			}
			return result;
		}

		/**
		 * Runs on the main thread after doInBackground.
		 */
		@Override
		protected void onPostExecute(Boolean needsRefresh) {
			// A cancelled pass or one with no changes leaves the list as it is.
			if (!isCancelled() && needsRefresh) {
				if (recyclerView != null) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
