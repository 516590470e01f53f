/*
 * IntentService that loads, expands and saves a playlist on its worker thread, one queued intent
 * at a time, choosing the work by the action suffix LOAD, EXPAND, SAVE or CANCEL after
 * getActionPrefix(). Each step records a PlaylistStatus through setStatus, which keeps it both in
 * a field and in private shared preferences, so static helpers such as isLoadingOrExpanding can
 * check progress from any ContextWrapper. A successful load or expand stores its playlist in the
 * static sCurrentPlaylist, which EXPAND and SAVE then read, so a LOAD or setCurrentPlaylist must
 * come first. Results go out as local broadcasts carrying the file name, playlist ID or status
 * name as extras.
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

public class Audio409613_PlaylistManager extends IntentService {

	/**
	 * Last status set by this instance; volatile because onHandleIntent writes it on the worker
	 * thread while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it outlives a single service instance for as long as the process lives; a later
	 * instance expands or saves whatever an earlier one loaded.
	 */
	private static Playlist sCurrentPlaylist = null;
	/**
	 * Set by onStartCommand when a CANCEL arrives and never reset, so every later LOAD or EXPAND
	 * this instance handles ends as cancelled.
	 */
	private volatile boolean cancelled = false;
	private LocalBroadcastManager broadcaster;
	/**
	 * Holds the loader for the latest load or, during SAVING, the wrapper used to write the file;
	 * volatile so cancellation from the main thread reaches the worker.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
	private volatile Playlist.PlaylistExpander expandTask;
	
	public Audio409613_PlaylistManager() {
		super("Audio409613_PlaylistManager");
	}

	/**
	 * The preferences name here must match the one saveStatus builds by concatenation, and the
	 * stored text must be a constant name because valueOf turns it back into a PlaylistStatus; a
	 * missing key gives UNKNOWN.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev468896.app500418.Audio409613.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				String statusString = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusString);
			}
		}
		return status;
	}

	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Audio409613.PlaylistManager.";
	}
	
	
	/**
	 * The max age of 0 makes loadPlaylist skip its age check, so a file with any timestamp is
	 * accepted.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(getActionPrefix() + "action.LOAD", null,
				context, Audio409613_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", (long)0);
		return intent;
	}
	
	static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper audioContext) {
		boolean expanding = (readStatus(audioContext) == PlaylistStatus.EXPANDING);
		return expanding;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper audioContext) {
		PlaylistStatus status = readStatus(audioContext);
		boolean loadingOrExpanding = (status == PlaylistStatus.LOADING || 
				status == PlaylistStatus.EXPANDING);		
		return loadingOrExpanding;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper audioContext) {
		PlaylistStatus status = readStatus(audioContext);
		boolean savingOrExpanding = (status == PlaylistStatus.SAVING || 
				status == PlaylistStatus.EXPANDING);		
		return savingOrExpanding;
	}
	
	

	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * The save wrapper also lives in loadTask, so while SAVING it is left untouched and the write
	 * is not marked cancelled; otherwise a pending or running load is marked CANCELLED and a
	 * pending or running expand is cancelled.
	 */
	@Override
	public void onDestroy() {
		if (this.status != PlaylistStatus.SAVING) {
			if (this.loadTask != null) {
				if (this.loadTask.isPending() || 
						this.loadTask.isRunning()) {
					this.loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (this.expandTask != null) {
			if (this.expandTask.isPending() || 
					this.expandTask.isRunning()) {
				this.expandTask.cancel();
			}
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// CANCEL is handled here on the main thread because onHandleIntent takes intents one by
		// one and would only reach a queued CANCEL after the running load or expand had finished.
		if (intent != null) {
			String action = intent.getAction();
			if ((getActionPrefix() + "action.CANCEL").equals(action)) {
				this.cancelled = true;
				if (this.loadTask != null) {
					this.loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (this.expandTask != null) {
					this.expandTask.cancel();
				}
				stopSelf();
			}
		}
		// The CANCEL intent is still passed on and queued; onHandleIntent then ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ((getActionPrefix() + "action.LOAD").equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
				// The nonzero fallback applies only when the extra is missing; intents from
				// createLoadIntent always carry 0.
				final long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 0x5265c00);
				if (fileName != null && ! "".equals(fileName)) {
					Playlist loadedPlaylist = this.loadPlaylist(fileName, maxAgeMillisecs);
					// Cancellation is checked after loadPlaylist returns, so a cancel arriving
					// mid-load discards any playlist it produced instead of publishing it.
					if (this.cancelled || 
							(this.loadTask != null && 
							this.loadTask.isCancelled()) ||
							(this.expandTask != null && 
							this.expandTask.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(fileName, (String)null);
					}
					else if (loadedPlaylist != null) {
						if (loadedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							sCurrentPlaylist = loadedPlaylist;
							broadcastIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",fileName);
							broadcastIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
							this.broadcaster.sendBroadcast(broadcastIntent);
						}
					}
					else {
						// Reached when loadPlaylist returns null without cancellation; the STATUS
						// extra tells why: STALE, NOT_FOUND, ERROR_LOADING, or still LOADING when
						// the loader reported failure.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", this.status.name());
						broadcastIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",fileName);
						this.broadcaster.sendBroadcast(broadcastIntent);
					}
					
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(fileName, (String)null);
				}
			}
			else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on whatever sCurrentPlaylist holds; with nothing loaded it ends
				// at once with ERROR_EXPANDING and neither file name nor ID.
				final Playlist playlist = this.sCurrentPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.id;
					// Callers must supply all four string-array resource IDs, since each is read
					// with getStringArray below.
					final int filesId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String saveFileName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
					// Saving needs the SAVE_AFTER_EXPANDING flag and a name other than empty; a
					// null name also makes this true when the flag is set, and savePlaylist then
					// reports ERROR_SAVING.
					final boolean saveAfterExpanding = (! "".equals(saveFileName) && 
							intent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					Playlist expandedPlaylist = (Playlist)null;
					if (this.cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError((String)null, playlist.id);
						return;
					}
					else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							// The expander starts from the current playlist's ID and title and is
							// given its remaining descriptive fields before the tracks are added
							// and build is called.
							expandTask = new Playlist.PlaylistExpander(playlist.id, 
									playlist.title);
							if (expandTask != null) {
								String[] places = res.getStringArray(filesId);
								String[] names = res.getStringArray(titlesId);
								String[] images = res.getStringArray(descriptionsId);
								String[] trackTypes = res.getStringArray(trackTypesId);
								expandTask.author = playlist.author;
								expandTask.description = playlist.description;
								expandTask.imageUrl = playlist.imageUrl;
								expandTask.link = (playlist.link);
								expandTask.activityClassName = playlist.activityClassName;
								expandedPlaylist = expandTask.addTracks(places, names, images, trackTypes).build();
							}
						}
					}
					// Cancellation takes precedence over a built result, so an expand cancelled
					// from onStartCommand or onDestroy reports CANCELLED_EXPANDING even when build
					// returned a playlist.
					if (this.expandTask != null && 
							this.expandTask.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError((String)null, playlistId);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// sCurrentPlaylist is replaced before sendBroadcast, so receivers that
							// call getCurrentPlaylist get the expanded playlist.
							this.sCurrentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
							this.broadcaster.sendBroadcast(broadcastIntent);
						}
						// The save runs on the same worker thread right after the broadcast,
						// moving the status from EXPANDED to SAVING and then to SAVED or
						// ERROR_SAVING.
						if (saveAfterExpanding) {
							this.savePlaylist(expandedPlaylist, saveFileName);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError((String)null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError((String)null, (String)null);
				}
			}
			else if ((getActionPrefix() + "action.SAVE").equals(action)) {
				// savePlaylist sets SAVING again and reports ERROR_SAVING if nothing is loaded or
				// the name is null or empty.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = this.sCurrentPlaylist;
				final String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
				this.savePlaylist(playlist, fileName);
			}
			else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Returns the playlist only when the loader neither failed nor was cancelled and the file
	 * passes the age check; otherwise it returns null with status STALE, NOT_FOUND or
	 * ERROR_LOADING, or unchanged after a failure or cancel. now is taken before load, so time
	 * spent loading does not count toward the age.
	 */
	private Playlist loadPlaylist(final String fileName, final long maxAgeMillisecs) {
		Playlist loadedPlaylist = null;
		loadTask = new Playlist.PlaylistLoader();
		if (loadTask != null) {
			try {
				long now = System.currentTimeMillis();
				loadTask.load(this, fileName);
				if (!loadTask.isCancelled()) {
					if (!loadTask.isFailed()) {
						long lastModified = loadTask.timestamp;
						// Example: maxAgeMillisecs 1000, now 5000 and timestamp 3500 give an age
						// of 1500, over the limit, so STALE; a timestamp of 6000 gives -1000, also
						// STALE.
						long age = now - lastModified;
						// if maxAgeMillisecs > zero and
						// the last modified time is EITHER in the future OR too old,
						// then return null.
						if (maxAgeMillisecs > 0 &&
								(age < 0 ||
										age > maxAgeMillisecs)) {
							setStatus(PlaylistStatus.STALE);
						}
						else {
							loadedPlaylist = loadTask.getPlaylist(this);
							setStatus(PlaylistStatus.FRESH);
							// AudioService learns of the new playlist before onHandleIntent
							// broadcasts PLAYLIST_LOADED.
							com.mivorio.dev468896.app500418.AudioService.onPlaylistLoaded(loadedPlaylist);
						}
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}
	
	private void savePlaylist(final Playlist playlist, final String fileName) {
		if (playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(fileName, (String)null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			// The playlist is wrapped in a loader to reuse its save; because it is stored in
			// loadTask, onDestroy's SAVING check is what keeps it from being cancelled.
			loadTask = new Playlist.PlaylistLoader(playlist);
			if (loadTask != null) {
				try {
					loadTask.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(fileName);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					this.broadcastError(fileName, (String)null);
				}
			}
		}
	}

	private void setStatus(final PlaylistStatus newStatus) {
		this.status = newStatus;
		// Written to preferences too, so other components polling readStatus see each transition.
		// commit writes synchronously, so a read right after sees the new value.
		this.saveStatus("STATUS", newStatus);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev468896.app500418.Audio" + "409613" + ".PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(key, status.name());
				prefsEditor.commit();
			}
		}
	}

	/**
	 * The STATUS extra reads the field at send time, so every caller sets the error or cancel
	 * status first; FILENAME and PLAYLIST_ID are added only when not null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", this.status.name());
		if (fileName != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",fileName);
		}
		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		this.broadcaster.sendBroadcast(intent);		
	}

	private void broadcastPlaylistSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);
		this.broadcaster.sendBroadcast(intent);		
	}

	/**
	 * Lets other code install a playlist for later EXPAND or SAVE intents without loading a file.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		sCurrentPlaylist = playlist;
	}

}
