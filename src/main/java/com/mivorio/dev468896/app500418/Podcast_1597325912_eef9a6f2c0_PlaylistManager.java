/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Every step records a PlaylistStatus both in a
 * volatile field and in private SharedPreferences, so the static helpers can answer status queries
 * without a service instance. A successful load or expand stores the playlist in a static field
 * before broadcasting, and expand and save then work on that stored playlist, so a load has to
 * succeed first. Cancel requests are caught in onStartCommand on the main thread, where they flag
 * the running loader or expander and stop the service.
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

public class Podcast_1597325912_eef9a6f2c0_PlaylistManager extends IntentService {

	
	/**
	 * Last status set by setStatus. It is volatile because onDestroy and the broadcasts read it
	 * from threads other than the one that wrote it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Set from onStartCommand on the main thread and checked by the worker after a load or before
	 * an expansion. Nothing clears it, so it lasts for the life of this service instance.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Holds the loader of the current load, or the one built for a save. onStartCommand and
	 * onDestroy mark it CANCELLED from the main thread.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
	
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Shared by all instances and kept between requests. The loaded and expanded broadcasts set
	 * it, and EXPAND and SAVE read it.
	 */
	private static Playlist sCurrentPlaylist;

	private LocalBroadcastManager broadcaster;

	/**
	 * Returns UNKNOWN when nothing is stored yet. A stored value must be an enum constant name,
	 * because valueOf throws IllegalArgumentException otherwise; setStatus only ever writes names.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {

		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		// Same preferences file and STATUS key that setStatus writes through saveStatus.
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1597325912_eef9a6f2c0.PlaylistManager", Context.MODE_PRIVATE);
		if(prefs != null && prefs.contains("STATUS")) {

			String status = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());

			result = PlaylistStatus.valueOf(status);
		}

		return result;
	}

	static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Podcast_1597325912_eef9a6f2c0_PlaylistManager.sCurrentPlaylist = playlist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Builds a LOAD request with a max age of 0, which loadPlaylist treats as no age limit. A LOAD
	 * intent built without that extra gets a one-day limit instead.
	 */
	static Intent createLoadIntent(Context context, String fileName) {

		Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Podcast_1597325912_eef9a6f2c0_PlaylistManager.class);

		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

		return intent;

	}

	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Podcast_1597325912_eef9a6f2c0.PlaylistManager.";
	}

	public Podcast_1597325912_eef9a6f2c0_PlaylistManager() {
		super(Podcast_1597325912_eef9a6f2c0_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {

		// While saving, loadTask holds the saver, so it is left alone and the save can finish.
		// Otherwise a pending or running load is marked cancelled.
		if(status != PlaylistStatus.SAVING) {

			if(this.loadTask != null && (this.loadTask.isPending() || this.loadTask.isRunning())) {
				loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		if(this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}

		super.onDestroy();

	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if(intent == null) {
			return;
		}

		// CANCEL intents still arrive here through the queue but do nothing; their effect comes
		// from onStartCommand.
		String action = intent.getAction();
		if((getActionPrefix() + "action.LOAD").equals(action)) {

			this.setStatus(PlaylistStatus.LOADING);

			String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
			// The default of 86400000 ms (one day) applies only when the extra is missing, because
			// createLoadIntent always sets 0.
			long maxAgeMilliSecs = intent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

			if(fileName == null || "".equals(fileName)) {

				this.setStatus(PlaylistStatus.ERROR_LOADING);
				this.broadcastError(fileName, null);
				return;

			}

			Playlist result = this.loadPlaylist(fileName, maxAgeMilliSecs);

			// A cancel can arrive while the load is running, so the flag and both workers are
			// checked after loadPlaylist returns and before its result is used.
			if(this.cancelled || (this.loadTask != null && this.loadTask.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {

				this.setStatus(PlaylistStatus.CANCELLED_LOADING);
				this.broadcastError(fileName, null);

			} else if(result != null) {

				// Success
				this.broadcastPlaylistLoaded(result, fileName);

			} else {

				// Loading failed
				Intent broadcastIntent = new Intent();

				// Receivers read the status extra to learn the cause. loadPlaylist leaves STALE,
				// NOT_FOUND or ERROR_LOADING, or still LOADING when the loader reported failure
				// without throwing.
				broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");

				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

				broadcastIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
				broadcastIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);

				this.broadcaster.sendBroadcast(broadcastIntent);

			}

		} else if((getActionPrefix() + "action.EXPAND").equals(action)) {

			this.setStatus(PlaylistStatus.EXPANDING);
			
			String playlistId = null;

			Playlist playlist = Podcast_1597325912_eef9a6f2c0_PlaylistManager.getCurrentPlaylist();

			Playlist expandedPlaylist = null;

			if(playlist != null) {

				playlistId = playlist.id;

				// All four array ids default to 0, and getStringArray throws
				// Resources.NotFoundException for an id it cannot find, so a caller must pass each
				// of them.
				int filesStringArrayId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesStringArrayId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsStringArrayId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesStringArrayId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");

				// Saving after expansion needs a non-empty filename and the flag. If the filename
				// extra is missing, the name is null, and savePlaylist then ends with
				// ERROR_SAVING.
				boolean saveAfter = !"".equals(fileName)
						&& intent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

				// A cancel that arrived before this point stops the expansion before any resources
				// are read.
				if(this.cancelled) {

					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, playlist.id);
					return;

				} else {

					if(playlist != null) {

						Resources res = this.getResources();
						// Access data in Resources
						if(res != null) {

							this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

							if(this.expander != null) {

								String[] files = res.getStringArray(filesStringArrayId);
								String[] titles = res.getStringArray(titlesStringArrayId);
								String[] descriptions = res.getStringArray(descriptionsStringArrayId);
								String[] types = res.getStringArray(trackTypesStringArrayId);

								// initialise expander
								expander.author = playlist.author;
								expander.description = playlist.description;
								expander.imageUrl = playlist.imageUrl;
								expander.link = playlist.link;
								expander.activityClassName = playlist.activityClassName;

								// build() may return null, which falls through to the failure
								// branch below.
								expandedPlaylist = expander.addTracks(files, titles, descriptions, types).build();

							}
						}
					}
				}

				// Cancellation is checked before success, so a cancelled expander reports
				// CANCELLED_EXPANDING even if build() returned a playlist.
				if(this.expander != null && this.expander.isCancelled()) {

					// Cancelled
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, playlist.id);


				} else if(expandedPlaylist != null) {

					// Success
					this.setStatus(PlaylistStatus.EXPANDED);

					AudioService.onPlaylistExpanded(playlist);
					// broadcastPlaylistExpanded replaces the static current playlist with the
					// expanded one, so later EXPAND or SAVE requests work on the expanded version.
					this.broadcastPlaylistExpanded(expandedPlaylist);

					if(saveAfter) {
						this.savePlaylist(expandedPlaylist, fileName);
					}

				} else {

					// Failure
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, playlist.id);

				}

			} else {

				// No current playlist to expand
				this.setStatus(PlaylistStatus.ERROR_EXPANDING);
				this.broadcastError(null, playlistId);

			}

		} else if((getActionPrefix() + "action.SAVE").equals(action)) {

			// Saves whatever playlist the last load or expand stored. A null playlist or an empty
			// name ends as ERROR_SAVING.
			this.setStatus(PlaylistStatus.SAVING);

			Playlist playlist = Podcast_1597325912_eef9a6f2c0_PlaylistManager.getCurrentPlaylist();

			String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");

			this.savePlaylist(playlist, fileName);

		} else if((getActionPrefix() + "action.CANCEL").equals(action)) {

			// Handled in onStartCommand

		}


	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if(intent != null) {

			String action = intent.getAction();
			// onStartCommand runs on the main thread while onHandleIntent may be busy on the
			// worker, so cancellation is applied here rather than waiting its turn in the queue.
			if((getActionPrefix() + "action.CANCEL").equals(action)) {

				this.cancelled = true;

				if(this.loadTask != null) {
					this.loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if(this.expander != null) {
					this.expander.cancel();
				}

				// Asks the service to stop; onDestroy then cancels any loader or expander that is
				// still pending or running.
				this.stopSelf();

			}
		}

		// The CANCEL intent is still passed on and queued, and it reaches onHandleIntent as a
		// no-op.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Each status change is saved at once so that the static query helpers see it.
	 */
	private void setStatus(PlaylistStatus status) {

		this.status = status;

		this.saveStatus("STATUS", this.status);

	}

	private void saveStatus(String statusId, PlaylistStatus status) {

		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1597325912_eef9a6f2c0.PlaylistManager", Context.MODE_PRIVATE);

		if(prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if(edit != null) {
				edit.putString(statusId, status.name());
				// commit() writes synchronously, so the stored status is current when setStatus
				// returns and before any broadcast that follows.
				edit.commit();
			}
		}

	}

	/**
	 * Returns the playlist only when the loader neither failed nor was cancelled and the file is
	 * not too old. Each null path leaves its cause in status, except a failed or cancelled loader,
	 * which leaves LOADING.
	 */
	private Playlist loadPlaylist(String playlistFileName, long maxAgeMilliSecs) {

		Playlist result = null;

		this.loadTask = new Playlist.PlaylistLoader();

		if(this.loadTask != null) {

			try {

				// The time is taken before load(), so time spent opening is not counted toward the
				// playlist's age.
				long systemTime = System.currentTimeMillis();

				this.loadTask.load(this, playlistFileName);

				if(this.loadTask.isCancelled() || this.loadTask.isFailed()) {

					result = null;

				} else {

					long playlistAge = systemTime - this.loadTask.timestamp;

					// A max age of 0 turns this check off. With a one-day limit, a file saved 25
					// hours earlier has an age of 90000000 ms, which is over 86400000, so it is
					// STALE. A timestamp later than now gives a negative age and is STALE too.
					if(maxAgeMilliSecs > 0 && (playlistAge < 0 || playlistAge > maxAgeMilliSecs)) {
						this.setStatus(PlaylistStatus.STALE);
						return null;
					}

					result = this.loadTask.getPlaylist(this);

					this.setStatus(PlaylistStatus.FRESH);

					// AudioService is told of the load here, before onHandleIntent broadcasts it.
					AudioService.onPlaylistLoaded(result);

				}

			} catch(FileNotFoundException fnfe) {

				// Caught before IOException because FileNotFoundException is its subclass and gets
				// its own status.
				this.setStatus(PlaylistStatus.NOT_FOUND);

			} catch(IOException ie) {

				ie.printStackTrace();

				this.setStatus(PlaylistStatus.ERROR_LOADING);

			}

		}

		return result;

	}

	private void broadcastPlaylistLoaded(Playlist playlist, String fileName) {

		if(playlist != null) {

			Intent intent = new Intent();

			intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");

			intent.addCategory(Intent.CATEGORY_DEFAULT);

			// Stored before sending, so receivers that call getCurrentPlaylist already see the new
			// playlist.
			Podcast_1597325912_eef9a6f2c0_PlaylistManager.setCurrentPlaylist(playlist);

			intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);
			intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

			this.broadcaster.sendBroadcast(intent);

		}

	}

	private void broadcastPlaylistExpanded(Playlist playlist) {

		if(playlist != null) {

			Intent intent = new Intent();

			intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");

			intent.addCategory(Intent.CATEGORY_DEFAULT);

			Podcast_1597325912_eef9a6f2c0_PlaylistManager.setCurrentPlaylist(playlist);

			intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

			this.broadcaster.sendBroadcast(intent);

		}

	}


	/**
	 * Wraps the playlist in a new loader kept in loadTask, so CANCEL can reach it and onDestroy
	 * leaves it alone while status is SAVING.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {

		if(playlist == null || fileName == null || "".equals(fileName)) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(fileName, null);
			return;
		}

		this.setStatus(PlaylistStatus.SAVING);

		this.loadTask = new Playlist.PlaylistLoader(playlist);

		if(this.loadTask == null) {
			return;
		}

		try {

			this.loadTask.save(this, fileName);

			this.setStatus(PlaylistStatus.SAVED);

			this.broadcastPlaylistSaved(fileName);

		} catch(IOException ie) {

			ie.printStackTrace();
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(fileName, null);

		}

	}

	/**
	 * All failure paths send this one action. The status extra tells which operation failed and
	 * why, and the filename and playlist id are added only when they are non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {

		Intent intent = new Intent();

		intent.setAction(getActionPrefix() + "broadcast.ERROR");

		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", this.status.name());

		if(fileName != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", fileName);
		}

		if(playlistId != null) {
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
	 * Both this check and isSavingOrExpanding read the persisted status, so a caller can ask
	 * without a service instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {

		boolean result = false;

		PlaylistStatus status = readStatus(context);

		if(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
			result = true;
		}

		return result;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {

		boolean result = false;

		PlaylistStatus status = readStatus(context);

		if(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
			result = true;
		}

		return result;
	}

}
