/*
 * Runs playlist load, expand and save jobs in the background as an IntentService: queued intents
 * are handled one at a time on a worker thread, and each intent's action picks a branch of
 * onHandleIntent. Progress is kept as a PlaylistStatus in a field and also in private
 * SharedPreferences, so the static readStatus helpers can report it to other components without a
 * service instance. Results go out as local broadcasts whose actions start with getActionPrefix().
 * A loaded or expanded playlist is kept in the static currentPlaylist, which a later EXPAND
 * expands and a SAVE writes. A CANCEL intent is acted on in onStartCommand, before it is queued.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.mivorio.dev468896.app500418.Playlist.PlaylistExpander;
import com.mivorio.dev468896.app500418.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio409666_PlaylistManager extends IntentService {
	public Audio409666_PlaylistManager() {
		// The name passed to super names the IntentService worker thread.
		super("Audio409666_PlaylistManager");
	}
	
	/**
	 * Written on the worker thread and read from main-thread callbacks such as onDestroy, hence
	 * volatile; broadcastError copies it into the STATUS extra, so it must be set before that
	 * call.
	 */
	private volatile PlaylistStatus		status			= PlaylistStatus.UNKNOWN;
	/**
	 * Builds a LOAD intent with a max age of 0, which loadPlaylist treats as accepting a saved
	 * playlist of any age; onHandleIntent falls back to one day (86400000 ms) only when the extra
	 * is absent.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409666.PlaylistManager.action.LOAD", null, context, Audio409666_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 0l);
		return intent;
	}
	
	/**
	 * Held in a field so onStartCommand and onDestroy, on the main thread, can mark a running load
	 * as cancelled.
	 */
	private volatile PlaylistLoader loader;
	/**
	 * Returns the playlist only when the load was neither cancelled nor failed and the file is
	 * fresh enough, otherwise null; status is then NOT_FOUND, ERROR_LOADING or STALE, or stays
	 * LOADING when the loader reported cancel or failure.
	 */
	private Playlist loadPlaylist(String filename, long freshMillisecs) {
		Playlist playlist = null;
		loader = new PlaylistLoader();
		
		if (loader != null) {
			try {
				// The time is taken before loading, so the age is measured from when the request
				// started.
				long currentTimeMillis = System.currentTimeMillis();
				loader.load(this, filename);
				
				if (!loader.isCancelled() && !loader.isFailed()) {
					// Example: a max age of 86400000 and a timestamp one hour before the current
					// time give an age of 3600000, within range, so FRESH; a timestamp later than
					// now gives a negative age and STALE unless the max age is non-positive.
					long playlistAge = currentTimeMillis - loader.timestamp;
			
					// a non-positive max age accepts a playlist of any age
					if (freshMillisecs <= 0 || (playlistAge >= 0 && playlistAge <= freshMillisecs)) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// The audio service hears of the playlist here, before onHandleIntent
						// stores it in currentPlaylist and broadcasts it.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException subclasses IOException, so its catch comes first to record
				// NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				// couldn't read the playlist file
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	/**
	 * Reads the persisted status, so callers get the last value written by any instance of the
	 * service, or UNKNOWN if nothing was stored; Enum.valueOf throws IllegalArgumentException if
	 * the stored text is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences("com.mivorio.dev468896.app500418.Audio409666.PlaylistManager", MODE_PRIVATE);
		
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	/**
	 * Broadcast actions are this prefix plus a suffix such as "broadcast.ERROR"; the extras' keys
	 * use a different prefix.
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Audio409666.PlaylistManager.";
	}
	
	/**
	 * Static so other components reach it through the accessors; replaced after a load or expand
	 * and read by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Proceeds only with a non-null playlist and a non-empty filename; on success it sends
	 * PLAYLIST_SAVED and returns early, while bad input or an IOException falls through to
	 * ERROR_SAVING and an error broadcast carrying that status.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new PlaylistLoader(playlist);
			
			if (loader == null) {
				return;
			}
			
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * @param status the status to set
	 */
	private void setStatus(PlaylistStatus status) {
		// The field and the preference are updated together, with a synchronous commit, so
		// readStatus in other components sees the same value.
		this.status = status;
		saveStatusPref("STATUS", status);
	}
	
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void saveStatusPref(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.Audio409666.PlaylistManager", MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			
			if (prefsEditor != null) {
				// The constant's name is stored so readStatus can turn it back with valueOf.
				prefsEditor.putString(key, status.name());
				prefsEditor.commit();
			}
		}
	}
	
	/**
	 * Either argument may be null, and its extra is then left out; the STATUS extra comes from the
	 * field, so callers set status first.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
		
		if (filename != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		}
		
		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		
		broadcastManager.sendBroadcast(intent);
	}
	
	private volatile PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent in onStartCommand and checked in onHandleIntent; this class never
	 * sets it back to false.
	 */
	private volatile boolean cancelled;
	/**
	 * Set in onCreate, which runs before any intent reaches onStartCommand or onHandleIntent, so
	 * every broadcast path finds it ready.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * These checks read the preference rather than the field, so they work from any component with
	 * a Context and see only the last stored status.
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		return (readStatus(wrapper) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	    broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// The loader is only forced to CANCELLED when status is not SAVING, which leaves a save in
		// progress alone; a pending or running expander is cancelled either way.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isPending() || loader.isRunning()) {
					loader.state = PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}

		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			// Status goes to LOADING first so readers see the job has started; a null or empty
			// filename ends at once with ERROR_LOADING.
			if ("com.mivorio.dev468896.app500418.Audio409666.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
				final long maxAge = intent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				Playlist playlist = null;
				
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAge);
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				// Any cancel flag wins over a result, even a loaded playlist; otherwise a null
				// playlist sends PLAYLIST_NOT_LOADED carrying whatever status loadPlaylist left,
				// such as STALE or NOT_FOUND.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist != null) {
					if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
						broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
						broadcastManager.sendBroadcast(broadcast);
					}
				} else {
					Intent broadcast = new Intent();
					broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
					broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
					broadcastManager.sendBroadcast(broadcast);
				}
			} else if ("com.mivorio.dev468896.app500418.Audio409666.PlaylistManager.action.EXPAND".equals(action)) {
				// EXPAND works on the current playlist; with none set it ends in ERROR_EXPANDING
				// and an error broadcast without an id.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist sourcePlaylist = currentPlaylist;
				Playlist playlist = null;
				
				if (sourcePlaylist != null) {
					String sourcePlaylistId = sourcePlaylist.id;
					// Each resource id defaults to 0 when its extra is absent and names a string
					// array read below.
					int namesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
					// A null filename passes the empty check, so asking to save without one
					// reaches savePlaylist and ends as ERROR_SAVING.
					boolean save = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.id);
						return;
					} else if (sourcePlaylist != null) {
						Resources res = getResources();
						
						if (res != null) {
							// The expander copies the source's id, title and other fields, then
							// adds tracks from the four arrays; it is kept in a field so
							// onStartCommand and onDestroy can cancel it.
							expander = new PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
							
							if (expander != null) {
								String[] files =  res.getStringArray(namesResId);
								String[] titles =  res.getStringArray(titlesResId);
								String[] descriptions =  res.getStringArray(descriptionsResId);
								String[] trackTypes =  res.getStringArray(trackTypesResId);
								expander.description = sourcePlaylist.description;
								expander.imageUrl = sourcePlaylist.imageUrl;
								expander.author = sourcePlaylist.author;
								expander.link = sourcePlaylist.link;
								expander.activityClassName = sourcePlaylist.activityClassName;
								playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// The service is told with the source playlist; the expanded one becomes
						// currentPlaylist just below.
						AudioService.onPlaylistExpanded(sourcePlaylist);
						
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcast.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
						
						// Saving runs after the EXPANDED broadcast, so status then moves on to
						// SAVED or ERROR_SAVING.
						if (save) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, sourcePlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev468896.app500418.Audio409666.PlaylistManager.action.SAVE".equals(action)) {
				// SAVE writes currentPlaylist; if that is null, savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev468896.app500418.Audio409666.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
			// effect while an earlier job is still inside onHandleIntent; the intent is still
			// passed on to super afterwards.
			if ("com.mivorio.dev468896.app500418.Audio409666.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				cancelled = true;
				
				if (loader != null) {
					loader.state = PlaylistLoader.LoaderState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}
				
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
