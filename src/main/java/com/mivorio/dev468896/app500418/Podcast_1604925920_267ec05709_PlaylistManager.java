/*
 * Background service that loads, expands and saves playlists, handling one intent at a time on the
 * IntentService worker thread. Each step records a PlaylistStatus in a volatile field and also in
 * private SharedPreferences, which the static helpers read so other components can poll progress.
 * Results go out as local broadcasts whose actions start with the shared prefix, and the last
 * loaded or expanded playlist is kept in a static field that EXPAND and SAVE use as their source.
 * CANCEL is handled on the main thread in onStartCommand by setting a flag and cancelling the
 * current loader and expander; the worker checks these after loading and after expanding.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1604925920_267ec05709_PlaylistManager extends IntentService {

	/**
	 * Written on the worker thread and read in onDestroy on the main thread, hence volatile;
	 * broadcastError and the not-loaded broadcast copy its name into the STATUS extra, so it must
	 * be set before they are called.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it is shared with callers of getCurrentPlaylist and setCurrentPlaylist outside
	 * the service, and it stays set after the service is destroyed.
	 */
	private static Playlist currentPlaylist;
	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Podcast_1604925920_267ec05709.PlaylistManager.";
	}
	/**
	 * Replaced on each load or save and cancelled from the main thread by onStartCommand or
	 * onDestroy, so these fields are volatile.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	
	public Podcast_1604925920_267ec05709_PlaylistManager() {
		super("Podcast_1604925920_267ec05709_PlaylistManager");
	}

	/**
	 * Builds a LOAD intent with a max age of 0, which makes loadPlaylist skip the staleness check
	 * and accept a stored playlist of any age.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(getActionPrefix()+"action.LOAD", null, context, Podcast_1604925920_267ec05709_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	/**
	 * 
	 * @param filename
	 * @param maxAgeMillisecs
	 * @return the loaded playlist, or null
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

		// Only the FRESH path returns a playlist; a cancelled or failed loader, a stale file, a
		// missing file or an IO error all return null, and each case except cancel or failure also
		// sets its own status.
		PlaylistStatus returnStatus = PlaylistStatus.UNKNOWN;
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();
		if (loader == null)
			return playlist;

		try {
			long loadTime = System.currentTimeMillis();
			loader.load(this, filename);
			// A cancelled or failed loader returns without changing the status, so LOAD still
			// reports LOADING unless its cancel check catches it first.
			if (loader.isCancelled() || loader.isFailed()) {
				return playlist;
			}
			// loader.timestamp is used as a time in milliseconds. With a 24 h limit (86,400,000), an
			// age of 90,000,000 is STALE, and a negative age (a time ahead of now) is STALE too.
			long ageMillisecs = loadTime - loader.timestamp;
			if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
				returnStatus = PlaylistStatus.STALE;
				setStatus(returnStatus);
				return playlist;
			}

			playlist = loader.getPlaylist(this);
			returnStatus = PlaylistStatus.FRESH;
			setStatus(returnStatus);
			// AudioService is told about the playlist here, before onHandleIntent stores it in
			// currentPlaylist and broadcasts it.
			AudioService.onPlaylistLoaded(playlist);

		} catch (FileNotFoundException e) {
			// FileNotFoundException extends IOException, so this clause must come first to report
			// NOT_FOUND instead of ERROR_LOADING.
			returnStatus = PlaylistStatus.NOT_FOUND;
			setStatus(returnStatus);
		} catch (IOException e) {
			e.printStackTrace();
			returnStatus = PlaylistStatus.ERROR_LOADING;
			setStatus(returnStatus);
		} 

		return playlist;
	}

	/**
	 * 
	 * @param context
	 * @return status
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences statusPrefs = context.getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604925920_267ec05709.PlaylistManager", MODE_PRIVATE);
		// Falls back to UNKNOWN when no status has been saved yet; a stored value must be an exact
		// PlaylistStatus name, since valueOf throws IllegalArgumentException for anything else.
		if (statusPrefs != null && statusPrefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(statusPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// A null or empty filename, which EXPAND can pass on when its FILENAME extra is absent,
		// ends here with ERROR_SAVING and an error broadcast.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		// The loader is built around the given playlist; onDestroy leaves it running while the
		// status is SAVING so that a write in progress is not cut off.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			
			broadcastSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Keeps the field and the preferences in step so readStatus from other components matches what
	 * this service reports in its broadcasts.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status; 
		saveStatus("STATUS", status);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix()+"broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the current status, so setStatus must be called before this to report the reason
		// for the error.
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix()+"broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * 
	 * @return the current playlist, or null
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * 
	 * @param context
	 * @return whether the stored status is EXPANDING
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * 
	 * @param context
	 * @return whether the stored status is LOADING or EXPANDING
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * 
	 * @param context
	 * @return whether the stored status is SAVING or EXPANDING
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences statusPrefs = getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604925920_267ec05709.PlaylistManager", MODE_PRIVATE);
		if (statusPrefs == null)
			return;
		SharedPreferences.Editor editor = statusPrefs.edit();
		if (editor == null)
			return;
		editor.putString(key, status.name());
		// commit() writes synchronously, so readStatus from another component sees the new value at
		// once.
		editor.commit();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The broadcast manager exists only after onCreate; every broadcast method relies on it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader is not cancelled, so a save can finish even when the service is
		// being destroyed; the expander is cancelled in every case.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isRunning() || loader.isPending())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Runs on the main thread, so the work in progress on the worker thread is stopped at
			// once instead of waiting behind it in the queue; super still queues the intent, and
			// onHandleIntent then ignores it.
			if ((getActionPrefix()+"action.CANCEL").equals(action)) {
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

		// The prefix is read once and joined to each action name, for example prefix plus
		// "action.LOAD".
		final String ACTION = getActionPrefix();
		
		if (intent != null) {
			String action = intent.getAction();
			Playlist playlist;
			if ((ACTION+"action.LOAD").equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
				// The default max age is 24*60*60*1000 = 86,400,000 ms when the extra is absent;
				// intents from createLoadIntent carry 0 and skip the check.
				long maxAge = intent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", (long) 24*60*60*1000);
				if (filename == null || "".equals(filename)) { 
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return; 
				}
				// Returns null if the loader was cancelled, failed, found the file stale or
				// missing, or could not read it; the checks below choose the broadcast from this.
				playlist = loadPlaylist(filename, maxAge);

				// The cancel flag from onStartCommand or a cancelled loader or expander overrides
				// any result, so a playlist loaded just before a cancel is neither stored nor
				// broadcast.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				if (playlist != null) {
					if (playlist != null) {
						Intent avalaibleIntent = new Intent();
						avalaibleIntent.setAction(ACTION+"broadcast.PLAYLIST_LOADED");
						avalaibleIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						avalaibleIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
						avalaibleIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
						broadcastManager.sendBroadcast(avalaibleIntent);
					}
				} else {
					// The STATUS extra carries the reason set during loading, such as STALE,
					// NOT_FOUND or ERROR_LOADING, or LOADING when the loader only failed.
					Intent avalaibleIntent = new Intent();
					avalaibleIntent.setAction(ACTION+"broadcast.PLAYLIST_NOT_LOADED");
					avalaibleIntent.addCategory(Intent.CATEGORY_DEFAULT);
					avalaibleIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
					avalaibleIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
					broadcastManager.sendBroadcast(avalaibleIntent);
				}

			} else if ((ACTION+"action.EXPAND").equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist sourcePlaylist;
				String sourceId;
				int filesResId;
				int titlesResId;
				int descriptionsResId;
				int trackTypesResId;
				String filename;
				boolean saveAfter;
					
				// Expansion works on whatever playlist LOAD or EXPAND last stored, so a LOAD has
				// to finish before an EXPAND can succeed.
				sourcePlaylist = currentPlaylist;
				if (sourcePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				} else {
					sourceId = sourcePlaylist.id;
					filesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionsResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesResId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
					// An empty filename turns saving off; a missing filename (null) still reads
					// the flag, and savePlaylist then reports ERROR_SAVING.
					saveAfter = "".equals(filename) ? false : intent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				}
				// a cancelled expansion still falls through to the result checks below
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourcePlaylist.id);
					playlist = null;
					return;
				} else {
					playlist = null;
					Resources resources = getResources();
					if (resources != null) {
						expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
						if (expander != null) {
							// The four arrays come from resource ids in the intent extras, each
							// defaulting to 0 when absent.
							String [] files = resources.getStringArray(filesResId);
							String [] titles = resources.getStringArray(titlesResId);
							String [] descriptions = resources.getStringArray(descriptionsResId);
							String [] trackTypes = resources.getStringArray(trackTypesResId);
							// Copies the source's metadata so the expanded playlist keeps its
							// link, author, description and image.
							expander.link = sourcePlaylist.link;
							expander.author = sourcePlaylist.author;
							expander.description = sourcePlaylist.description;
							expander.imageUrl = sourcePlaylist.imageUrl;
							expander.activityClassName = sourcePlaylist.activityClassName;
							// The built playlist takes the source's id and title from the
							// expander's constructor plus the tracks from the four resource
							// arrays.
							playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// Checked after the build so a cancel that arrives while tracks are added reports
				// CANCELLED_EXPANDING, not EXPANDED.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourceId);
					return;
				}

				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is passed the source playlist, and currentPlaylist is replaced
					// by the expanded one only after that.
					AudioService.onPlaylistExpanded(sourcePlaylist);
					if (playlist != null) {
						Intent avalaibleIntent = new Intent();
						avalaibleIntent.setAction(ACTION+"broadcast.PLAYLIST_EXPANDED");
						avalaibleIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						avalaibleIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
						broadcastManager.sendBroadcast(avalaibleIntent);
					}
					// Saving runs after the EXPANDED broadcast, so listeners get the expanded
					// playlist first and then a PLAYLIST_SAVED or error broadcast.
					if (saveAfter) {
							savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, sourceId);
				}
			} else if ((ACTION+"action.SAVE").equals(action)) {
				// savePlaylist sets SAVING again and saves currentPlaylist; with no current
				// playlist or no filename it reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME"));
			} else if ((ACTION+"action.CANCEL").equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
}
