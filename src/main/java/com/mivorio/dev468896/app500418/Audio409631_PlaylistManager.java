/*
 * Runs playlist load, expand and save jobs one at a time on an IntentService worker thread, chosen
 * by the intent action. Each job moves a PlaylistStatus through setStatus, which keeps it in a
 * volatile field and writes it to private SharedPreferences so the static is* helpers can read it
 * from any component. Results go out as local broadcasts. A successful load or expand replaces the
 * static current playlist, which expand and save then act on. A CANCEL action is caught in
 * onStartCommand on the main thread and flags the loader and expander, held in volatile fields,
 * while the worker runs.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio409631_PlaylistManager extends IntentService {
	/**
	 * Set only by a CANCEL action; nothing in this class clears it, so it stays true for the rest
	 * of this service instance's life.
	 */
	private volatile boolean cancelled;
	/**
	 * Written on the worker thread and read by onDestroy and the broadcast helpers; volatile so
	 * each thread sees the latest value.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Held so onDestroy and onStartCommand can mark a running load cancelled; savePlaylist also
	 * stores its save loader here.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Static, so it outlives the service instance and is shared with callers of getCurrentPlaylist
	 * and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	private android.support.v4.content.LocalBroadcastManager broadcaster;

	public Audio409631_PlaylistManager() {
		super("Audio409631_PlaylistManager");
	}
	
	/**
	 * Returns UNKNOWN when no status was ever stored; otherwise it parses the stored enum name, so
	 * the stored string must match a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = wrapper.getSharedPreferences("com.mivorio.dev468896.app500418.Audio409631.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			if (sharedPreferences.contains("STATUS")) {
				String strStatus = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(strStatus);	
			}
		}
		return status;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Action and broadcast names used in this class are this prefix followed by action.* or
	 * broadcast.*.
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418" + ".Audio409631.PlaylistManager.";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set here because the broadcast helpers use it, and onHandleIntent only runs after
		// onCreate.
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Cancel the loading of the playlist if it's still going
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isPending() || loader.isRunning()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		// Cancel the expansion of the playlist if it's still going
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Hook into the onStartCommand to allow loading/expanding actions to be cancelled
		if (intent != null) {
			// This runs on the main thread before the intent is queued, so it can reach a job
			// already running on the worker; the CANCEL intent is still passed on, but it matches
			// no branch in onHandleIntent.
			if ("com.mivorio.dev468896.app500418.Audio409631.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();			
			if ("com.mivorio.dev468896.app500418.Audio409631.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
				
				// Defaults to 86400000 ms, one day, when the extra is absent; a value of zero or
				// less turns off the age check in loadPlaylist.
				long maxAgeMillis = intent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Checked after loadPlaylist returns because a cancel can arrive at any point
					// during it; the error broadcast then carries CANCELLED_LOADING.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					// A null playlist means stale, not found, failed or an IO error, and the
					// not-loaded broadcast carries whatever status is current.
					if (playlist != null) {
						broadcastPlaylistLoaded(filename, playlist);
					}
					else {
						broadcastPlaylistNotLoaded(filename);						
					}
				}
				else {
					// No filename supplied
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);				
				}
			}
			else if ("com.mivorio.dev468896.app500418.Audio409631.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				final Playlist currentPlaylist = getCurrentPlaylist();
				if (currentPlaylist == null) {
					// Nothing to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlistId = currentPlaylist.id;
				// Missing extras default to 0, so the caller must supply all four string-array
				// resource IDs for getStringArray to succeed.
				int rawFileResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int typesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				String saveLocation = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
				boolean persist = false;
				// A null filename also passes this test; savePlaylist later rejects a null or
				// empty name with ERROR_SAVING.
				if (!"".equals(saveLocation)) {
					persist = intent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				}
				
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);				
					return;
				}
				else if (currentPlaylist != null) {
					Resources res = getResources();
					if (res != null) {
						expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
						if (expander != null) {
							String [] audioFiles = res.getStringArray(rawFileResId);
							String [] titles = res.getStringArray(titlesResId);
							String [] descriptions = res.getStringArray(descriptionsResId);
							String [] types = res.getStringArray(typesResId);
							expander.description=currentPlaylist.description;
							expander.author=currentPlaylist.author;
							expander.activityClassName=currentPlaylist.activityClassName;
							expander.imageUrl=currentPlaylist.imageUrl;
							// The expander takes the current playlist's metadata and adds tracks
							// from the four arrays before building a new playlist.
							playlist = expander.addTracks(audioFiles, titles, descriptions, types).build();
						}
					}
				}
				// A cancel during addTracks or build takes priority over a built playlist.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);					
				}
				else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is notified with the playlist as it stood before expansion,
					// before the current playlist is replaced.
					AudioService.onPlaylistExpanded(currentPlaylist);

					if (playlist != null) {
						setCurrentPlaylist(playlist);
						broadcastPlaylistExpanded(playlist);
					}
					// Saving after expansion moves the final status on from EXPANDED to SAVED or
					// ERROR_SAVING.
					if (persist) {
						savePlaylist(playlist, saveLocation);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);				
				}
			}
			else if ("com.mivorio.dev468896.app500418.Audio409631.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
				// Saves the static current playlist; a null playlist or filename ends in
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
		}
	}

	/**
	 * Every status change goes through here so the field and the stored copy stay in step.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus("STATUS", status);	
	}
	
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before load, so the time spent reading the file is not counted in the age.
				long currentTimeMillis = System.currentTimeMillis(); 
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
					long playlistAge = currentTimeMillis-loader.timestamp;
					// With the one-day default, a timestamp 25 hours old gives an age of 90000000
					// ms, which is over 86400000, so the status is STALE and no playlist is
					// returned; a timestamp in the future gives a negative age and is also stale.
					if ((maxAgeMillis > 0) && (playlistAge < 0 || playlistAge > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the load loader, so onDestroy sees this one but skips it while the status
			// is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);		
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached on every path that does not return after a successful save: a null or empty
		// argument, or an IOException.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);				
	}
	
	private void persistStatus(String key, PlaylistStatus value) {
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev468896.app500418.Audio409631.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so readStatus called from elsewhere sees the new
				// value at once. This runs on the worker thread.
				editor.commit();
			}
		}
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev468896.app500418.Audio409631.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers tell a cancel from a failure by this status name.
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}		
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev468896.app500418.Audio409631.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		broadcaster.sendBroadcast(intent);		
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev468896.app500418.Audio409631.PlaylistManager.broadcast.PLAYLIST_LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Broadcasting a loaded playlist also makes it the current one.
		setCurrentPlaylist(playlist);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
		broadcaster.sendBroadcast(intent);		
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev468896.app500418.Audio409631.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		setCurrentPlaylist(playlist);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
		broadcaster.sendBroadcast(intent);		
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev468896.app500418.Audio409631.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		broadcaster.sendBroadcast(intent);		
	}
	
	static Intent createLoadIntent(Context context, String filename) {
		// A max age of 0 turns off the staleness check, so a load built here accepts a playlist of
		// any age.
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409631.PlaylistManager.action.LOAD", null, context, Audio409631_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}
}
