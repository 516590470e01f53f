/*
 * Loads, expands and saves one playlist on an IntentService worker thread, and reports each
 * outcome as a local broadcast. Progress is kept as a PlaylistStatus in a volatile field and,
 * through setStatus, in a private SharedPreferences entry, so the static is... helpers can read it
 * without a service instance. A load reads a file with PlaylistLoader, rejects it if it is older
 * than a maximum age, and publishes it in the static loadedPlaylist. An expand builds a new
 * playlist from that one plus four string-array resources, then may chain into a save. Cancel
 * intents are handled in onStartCommand, on the main thread, which marks the loader and expander
 * that the worker thread is using.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.mivorio.dev468896.app500418.Playlist.PlaylistExpander;
import com.mivorio.dev468896.app500418.Playlist.PlaylistLoader;
import com.mivorio.dev468896.app500418.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1604918213_a2c4450f1c_PlaylistManager extends IntentService{
	/**
	 * Every ACTION_ and BROADCAST_ string starts with this prefix, which getActionPrefix hands
	 * out; the EXTRA_ keys use a different, shorter prefix.
	 */
	private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.Podcast_1604918213_a2c4450f1c.PlaylistManager.";
	private static final String ACTION_LOAD = "com.mivorio.dev468896.app500418.Podcast_1604918213_a2c4450f1c.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev468896.app500418.Podcast_1604918213_a2c4450f1c.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev468896.app500418.Podcast_1604918213_a2c4450f1c.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.Podcast_1604918213_a2c4450f1c.PlaylistManager.action.CANCEL";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app500418.Podcast_1604918213_a2c4450f1c.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.Podcast_1604918213_a2c4450f1c.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604918213_a2c4450f1c.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app500418.Podcast_1604918213_a2c4450f1c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app500418.Podcast_1604918213_a2c4450f1c.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 * Intent extra keys shared by the request intents and the broadcasts this service sends back.
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Preferences file holding only PREF_STATUS, stored as the enum constant's name().
	 */
	private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.Podcast_1604918213_a2c4450f1c.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	// one day
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	/**
	 * Static, so it outlives each service instance; it is what getCurrentPlaylist returns and what
	 * EXPAND and SAVE work on.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * The loader, expander and cancelled fields are volatile because onStartCommand and onDestroy
	 * write them on the main thread while onHandleIntent reads them on the worker thread.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	/**
	 * Set only in onStartCommand and never cleared, so it stays true for the rest of this
	 * instance's life.
	 */
	private volatile boolean cancelled = false;
	private LocalBroadcastManager broadcastManager;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	public Podcast_1604918213_a2c4450f1c_PlaylistManager() {
		super("Podcast_1604918213_a2c4450f1c_PlaylistManager");
	}
	/**
	 * A max age of 0 turns off the age check in loadPlaylist, so a file of any age is accepted;
	 * the one-day default applies only to load intents without this extra.
	 */
	static Intent createLoadIntent(Context context, String filename){
		Intent playlistManagerIntent = new Intent(ACTION_LOAD, null, context, Podcast_1604918213_a2c4450f1c_PlaylistManager.class);
		playlistManagerIntent.putExtra(EXTRA_FILENAME, filename);
		playlistManagerIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
		return playlistManagerIntent;
	}
	/**
	 * Returns null when the file is stale, missing, unreadable, or the loader ends cancelled or
	 * failed; the last two leave the status unchanged from the caller's LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxPlaylistAgeMillis){
		// Assigned to the field before loading, so a cancel arriving in onStartCommand can mark
		// this loader while load runs.
		loader = new PlaylistLoader();
		Playlist retVal = null;
		if(null != loader){
			try {
				// Taken before load, so the age is measured from the time of the request.
				long currentTime = System.currentTimeMillis();
				loader.load(this, filename);
				if(!loader.isCancelled() && !loader.isFailed()){
					long fileAge = currentTime - loader.timestamp;
					// Example: with max age 86,400,000 and a file timestamp 86,400,001 ms before
					// currentTime, fileAge exceeds the limit and the result is STALE; a timestamp
					// later than currentTime gives a negative age, which is also STALE.
					if( maxPlaylistAgeMillis > 0 && ( fileAge < 0 || fileAge > maxPlaylistAgeMillis )){
						setStatus(PlaylistStatus.STALE);
					}else{
						retVal = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(retVal);
					}
				}
			} catch (FileNotFoundException fnfe){
				setStatus(PlaylistStatus.NOT_FOUND);
			}catch (IOException ioe){
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return retVal;
	}
	/**
	 * Reads the persisted value, not the field, so static callers see the last status written by
	 * any instance; it returns UNKNOWN when the key is absent, and valueOf throws
	 * IllegalArgumentException for a stored name that is not a constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper){
		PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
		SharedPreferences playlistPrefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if((null != playlistPrefs) && playlistPrefs.contains(PREF_STATUS)){
			String statusName = playlistPrefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
			retVal = PlaylistStatus.valueOf(statusName);
		}
		return retVal;
	}
	public static String getActionPrefix(){
		return ACTION_PREFIX;
	}
	static void setCurrentPlaylist(Playlist playlist){
		loadedPlaylist = playlist;
	}
	/**
	 * Success returns early after the SAVED broadcast; a null playlist, a null or empty filename,
	 * or an IOException all fall through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename){
		if(playlist != null && filename != null && !"".equals(filename)){
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field; while status is SAVING, onDestroy leaves this loader's
			// state alone.
			loader = new PlaylistLoader(playlist);
			if(null == loader){
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException ioex) {
				ioex.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	/**
	 * Keeps the field and the preference in step. commit() writes synchronously, so a readStatus
	 * call made right after sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}
	private void broadcastPlaylistSaved(String filename){
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	private void saveStatus(String key, PlaylistStatus status){
		SharedPreferences playlistPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(null != playlistPrefs){
			SharedPreferences.Editor playlistPrefsEdit = playlistPrefs.edit();
			if(null != playlistPrefsEdit){
				playlistPrefsEdit.putString(key, status.name());
				playlistPrefsEdit.commit();
			}
		}
	}
	/**
	 * The extra carries the current status name, so receivers can tell which operation failed;
	 * filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String loadedId){
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if(null != filename)
			intent.putExtra(EXTRA_FILENAME, filename);
		if(null != loadedId)
			intent.putExtra(EXTRA_PLAYLIST_ID, loadedId);
		broadcastManager.sendBroadcast(intent);		
	}
	static Playlist getCurrentPlaylist() {
		return loadedPlaylist;
	}
	/**
	 * These three checks read the persisted status, so they work from any component holding a
	 * ContextWrapper.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper){
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper){
		PlaylistStatus status = readStatus(contextWrapper);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper){
		PlaylistStatus status = readStatus(contextWrapper);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	@Override public void onCreate(){
		super.onCreate();
		// Must be set before any broadcast; IntentService runs onCreate before it hands any intent
		// to onHandleIntent.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	/**
	 * Marks an unfinished loader as cancelled unless a save is in progress, and cancels an
	 * unfinished expander.
	 */
	@Override public void onDestroy(){
		if((status != PlaylistStatus.SAVING) && (null != loader) && ( loader.isPending() || loader.isRunning()))
			loader.state = LoaderState.CANCELLED;
		if(( null != expander) && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}
	/**
	 * Runs on the worker thread, one queued intent at a time, so a load, expand or save never
	 * overlaps another.
	 */
	@Override protected void onHandleIntent(Intent intent) {
		if(intent != null){
			final String action = intent.getAction();
			if(ACTION_LOAD.equals(action)){
				// Set before the filename check, so isLoadingOrExpanding reports the load at once.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if(filename == null || "".equals(filename)){
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// Also catches an expander cancelled earlier in this instance, because the field
				// keeps the last expander.
				if( cancelled || (( null != loader ) && loader.isCancelled()) || (( null != expander) && expander.isCancelled())){
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				// The status extra says why: STALE, NOT_FOUND, ERROR_LOADING, or still LOADING
				// when the loader ended failed without an exception.
				if(playlist == null){
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcastIntent);
				}else{
					if( playlist != null ){
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Published before the broadcast, so receivers that call getCurrentPlaylist
						// get the new playlist.
						loadedPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			}else if(ACTION_EXPAND.equals(action)){
				setStatus(PlaylistStatus.EXPANDING);
				// Local copy, so a setCurrentPlaylist call during expansion does not change the
				// playlist being expanded.
				Playlist playlistToExpand = loadedPlaylist;
				if(null != playlistToExpand){
					String loadedPlaylistId = playlistToExpand.id;
					// Each id falls back to 0 when absent, and getStringArray(0) throws
					// Resources.NotFoundException, so all four ids must be supplied.
					int fileListResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titleListResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int detailsListResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypeListResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the boolean extra and a filename other than the empty string; a
					// null filename passes this test, but savePlaylist then reports ERROR_SAVING.
					boolean savePlaylist = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					Playlist expandedPlaylist = null;
					if(cancelled){
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.id);
						return;
					}else if((null != playlistToExpand)){
						Resources resources = getResources();
						if(null != resources){
							// Stored in the field so a cancel can reach it; the new playlist keeps
							// the source's id, title, author, image, description, link and
							// activity class name.
							expander = new PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
							if(null != expander){
								String[] fileList = resources.getStringArray(fileListResId);
								String[] titleList = resources.getStringArray(titleListResId);
								String[] detailsList = resources.getStringArray(detailsListResId);
								String[] trackTypeList = resources.getStringArray(trackTypeListResId);
								expander.author = playlistToExpand.author;
								expander.imageUrl = playlistToExpand.imageUrl;
								expander.description = playlistToExpand.description;
								expander.link = playlistToExpand.link;
								expander.activityClassName = playlistToExpand.activityClassName;
								expandedPlaylist = expander.addTracks(fileList, titleList, detailsList, trackTypeList).build();
							}
						}
					}
					// Checked after build, so a cancel that arrives during expansion discards the
					// result instead of publishing it.
					if((null != expander) && expander.isCancelled()){
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylistId);
						return;
					}
					if(null != expandedPlaylist){
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is handed the source playlist, not the expanded one.
						AudioService.onPlaylistExpanded(playlistToExpand);
						if( null != expandedPlaylist ){
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Published before the broadcast, so receivers calling
							// getCurrentPlaylist get the expanded playlist.
							loadedPlaylist = expandedPlaylist;
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(expandedIntent);
						}
						// The save runs in the same worker call, so the status goes EXPANDED, then
						// SAVING, then SAVED or ERROR_SAVING.
						if(savePlaylist)
							savePlaylist(expandedPlaylist, filename);				
					}else{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, loadedPlaylistId);						
					}
				}else{
					// No playlist has been loaded, so the error broadcast carries neither a
					// filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}else if(ACTION_SAVE.equals(action)){
				// Saves whatever loadedPlaylist holds now; if it is null, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				String filenmae = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(loadedPlaylist, filenmae);
			}else if(ACTION_CANCEL.equals(action)){
				// cancellation is handled in onStartCommand
			}
		}	
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		if(intent != null){
			String action = intent.getAction();
			if(ACTION_CANCEL.equals(action)){
				cancelled = true;
				if(loader != null){
					loader.state = LoaderState.CANCELLED;
				}
				if(expander != null){
					expander.cancel();
				}
				// Asks the service to stop; the CANCEL intent is still passed to super below, and
				// onHandleIntent ignores it.
				stopSelf();
			}
		}
		// The superclass queues the intent for onHandleIntent on the worker thread.
		return super.onStartCommand(intent, flags, startId);
	}
}
