/*
 * Loads, expands and saves one playlist per request, serially on the IntentService worker thread,
 * and keeps the result in a static field that other classes read through getCurrentPlaylist. Each
 * step sets a status that is held in memory and also written to shared preferences, so other
 * components can poll it with readStatus and the is* helpers. Results go out as local broadcasts
 * carrying the filename, the playlist id or the status name. Expand and save both act on the
 * playlist that a previous load or expand stored, so they depend on one having succeeded. Cancel
 * requests arrive on the main thread in onStartCommand and set volatile fields that the worker
 * checks.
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

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class Audio409630_PlaylistManager extends IntentService {

    /**
     * Status is kept in this preferences file, so readStatus can see it from any ContextWrapper,
     * including after this service is destroyed.
     */
    private static final String PREFERENCES_NAME = "com.mivorio.dev468896.app500418.Audio409630.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

	private LocalBroadcastManager broadcaster;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * Also reused by savePlaylist, so onDestroy may see a saving loader here; the SAVING check in
     * onDestroy covers that case.
     */
    private volatile PlaylistLoader loadTask;
    private volatile PlaylistExpander expandTask;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives any one service instance; load and expand replace it, while expand
     * and save read it.
     */
    private static Playlist sCurrentPlaylist;

    public Audio409630_PlaylistManager() {
        super("Audio409630_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, which runs before any onHandleIntent, so every broadcast below has a
        // broadcaster.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Playlist save operations cannot be cancelled:
        if (! (status == PlaylistStatus.SAVING) ) {
        	// Cancel any outstanding load operation:
        	if (loadTask != null && 
					( loadTask.isPending() || loadTask.isRunning() ) ) {
				// The loader is cancelled by setting its state field directly; it is later
				// detected through isCancelled.
				loadTask.state = PlaylistLoader.LoaderState.CANCELLED;
			}
        }
        // Cancel any outstanding expand operation:
    	if (expandTask != null && 
				( expandTask.isPending() || expandTask.isRunning() ) ) {
			expandTask.cancel();
		}
        
    	super.onDestroy();
    }

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread, so a cancel takes effect while the worker is still busy with an
		// earlier request; the intent is still queued by super and ignored in onHandleIntent.
		if (intent != null) {
	        final String action = intent.getAction();
	        if (Action.CANCEL_EXPANDING.equals(action)) {
	        	cancelled = true;
	        	if (loadTask != null) {
					loadTask.state = PlaylistLoader.LoaderState.CANCELLED;
				}
	        	if (expandTask != null) {
	        		expandTask.cancel();
				}
	        	// Stopping the service also leads to onDestroy, which repeats the cancellation
	        	// checks.
	        	stopSelf();
			}
		}
	
		return super.onStartCommand(intent, flags, startId);
	}

	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = wrapper.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (pref != null && pref.contains(STATUS_KEY)) {
			// valueOf throws IllegalArgumentException for a string that is not a constant name;
			// saveStatus only ever stores name() values.
			status = PlaylistStatus.valueOf(pref.getString(STATUS_KEY, 
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	private void saveStatus(final String key, final PlaylistStatus newStatus) {
		SharedPreferences pref = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null) {
				edit.putString(key, newStatus.name());
				// commit writes synchronously, so the persisted status is in place before the
				// worker moves to the next step.
				edit.commit();
			}
		}
	}


    /**
     * Requests are handled one after another on a single worker thread, so load, expand and save
     * never overlap within one instance.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (Action.LOAD_PLAYLIST.equals(action)) {
				// * * * * * * * * *
				//             LOAD
				// * * * * * * * * *
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(Extra.FILENAME);
				// Defaults to one day when the extra is absent; createLoadIntent passes 0, which
				// turns the age check off.
				final long maxAgeMilliseconds = intent.getLongExtra(
						Extra.MAX_AGE_MILLISECS, TimeUnit.DAYS.toMillis(1L));
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					// With a null filename the error broadcast carries only the status, because
					// broadcastError omits null extras.
					broadcastError(filename, null);
				} else {
	            	// loadPlaylist sets the status itself: FRESH, STALE, NOT_FOUND or
	            	// ERROR_LOADING, or leaves it at LOADING when the loader was cancelled or
	            	// failed.
	            	final Playlist loadedPlaylist = loadPlaylist(filename, 
							maxAgeMilliseconds);
					// Check if task cancelled:
					if (this.cancelled || 
							(loadTask != null && loadTask.isCancelled()) || 
							(expandTask != null && expandTask.isCancelled())	) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// If the playlist did not load, then we don't need to send a 
						// playlist loaded notification
						if (loadedPlaylist != null) {
							if (loadedPlaylist != null) {
								final Intent replyIntent = new Intent();
								replyIntent.setAction(Action.BROADCAST_PLAYLIST_LOADED);
								replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The current playlist is stored before the broadcast, so
								// receivers can read it at once through getCurrentPlaylist.
								Audio409630_PlaylistManager.sCurrentPlaylist = loadedPlaylist;
								replyIntent.putExtra(Extra.FILENAME, filename);
								replyIntent.putExtra(Extra.PLAYLIST_ID, loadedPlaylist.id);
								broadcaster.sendBroadcast(replyIntent);
							}
						} else {
							final Intent replyIntent = new Intent();
							// The status sent here tells why there is no playlist; for example, a
							// file older than the max age yields STALE.
							replyIntent.setAction(Action.BROADCAST_PLAYLIST_NOT_LOADED);
							replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
							replyIntent.putExtra(Extra.STATUS, status.name());
							replyIntent.putExtra(Extra.FILENAME, filename);
							broadcaster.sendBroadcast(replyIntent);
						}
					}
				}
				
			} else if (Action.EXPAND_PLAYLIST.equals(action)) {
				// * * * * * * * * *
				//           EXPAND
				// * * * * * * * * *
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on whatever a previous load or expand stored; if nothing has
				// been stored, the request ends with ERROR_EXPANDING.
				final Playlist playlist = Audio409630_PlaylistManager.sCurrentPlaylist;
				if (playlist != null) {
					final String originalId = playlist.id;
					// The four ids must name string-array resources; getStringArray throws
					// Resources.NotFoundException for the default of 0.
					final int filesResId = intent.getIntExtra(Extra.FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(Extra.TITLES_RES_ID, 0);
					final int descResId = intent.getIntExtra(Extra.DESCRIPTIONS_RES_ID, 0);
					final int tracktypesResId = intent.getIntExtra(Extra.TRACK_TYPES_RES_ID, 0);
		
					final String filename = intent.getStringExtra(Extra.FILENAME);
					// A null filename passes this test; if the flag is set, savePlaylist then
					// rejects it with ERROR_SAVING.
					final boolean saveAfterExpand = 
							! "".equals(filename) && 
							intent.getBooleanExtra(Extra.SAVE_AFTER_EXPANDING, false);

					Playlist expanded = null;
			        // Check if task cancelled:
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						final Resources res = this.getResources();
						if (res != null) {
							// Expand from the string array resources;
							// the expander takes over the playlist's paths
							expandTask = new PlaylistExpander(playlist.id, playlist.title);
			            	if (expandTask != null) {
				            	final String[] files = 
				            			res.getStringArray(filesResId);
				            	final String[] titles = 
				            			res.getStringArray(titlesResId);
				            	final String[] descs = 
				            			res.getStringArray(descResId);
				            	final String[] tracktypes = 
				            			res.getStringArray(tracktypesResId);
								expandTask.author = playlist.author;
				            	expandTask.description = playlist.description;
				            	expandTask.imageUrl = playlist.imageUrl;
				            	expandTask.link = playlist.link;
				            	expandTask.activityClassName = playlist.activityClassName;
				            	// addTracks returns the expander, so build can be chained onto it
				            	// to produce the new Playlist.
				            	expanded = 
				            			expandTask
				            			.addTracks(files, titles, descs, tracktypes)
				            			.build();
			            	} else {
			            		expanded = null;
			            	}
						} else {
		            		expanded = null;
		            	}
					}
					// A cancel during the build wins over any result and reports the id of the
					// playlist that was being expanded.
					if (expandTask != null && expandTask.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalId); // includes cancelled playlist id
					} else if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						// AudioService receives the playlist from before expansion, because
						// sCurrentPlaylist is only replaced below.
						AudioService.onPlaylistExpanded(playlist);
						
		            	if (expanded != null) {
		        			final Intent replyIntent = new Intent();
		        			replyIntent.setAction(Action.BROADCAST_PLAYLIST_EXPANDED);
		        			replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Audio409630_PlaylistManager.sCurrentPlaylist = expanded;
		        			replyIntent.putExtra(Extra.PLAYLIST_ID, expanded.id);
		        			broadcaster.sendBroadcast(replyIntent);
		            	}
						// Saving comes after the EXPANDED broadcast and sends its own SAVED or
						// error broadcast.
						if (saveAfterExpand) {
							savePlaylist(expanded, filename);
						}
		        	} else {
		        		setStatus(PlaylistStatus.ERROR_EXPANDING);
		            	broadcastError(null, originalId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);				
				}
			} else if (Action.SAVE_PLAYLIST.equals(action)) {
				// * * * * * * * * *
				//             SAVE
				// * * * * * * * * *
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(Extra.FILENAME);
				// Saves the current playlist; a null playlist or an empty filename ends in
				// ERROR_SAVING.
				savePlaylist(Audio409630_PlaylistManager.sCurrentPlaylist, filename);
				
			} else if (Action.CANCEL_EXPANDING.equals(action)) {
				// * * * * * * * * *
				//            CANCEL
				// * * * * * * * * *
				// Handled in onStartCommand
			}
		}
	}

	/**
	 * Loads the playlist stored in the specified file.
	 * 
	 * @param filename The file
	 * @param maxAge The age at which a file is considered stale; 0 or less disables the check.
	 * @return The loaded playlist, or null if the data could not be loaded or is stale.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist playlist = null;

		loadTask = new PlaylistLoader();
		if (loadTask != null) {
			try {
				// The time is read before loading, so age is measured from the start of the
				// request.
				long now = System.currentTimeMillis();
				loadTask.load(this, filename);
				// The status stays at LOADING in this branch, and the caller's cancel check then
				// decides what to report.
				if (loadTask.isCancelled() || 
						loadTask.isFailed() ) {
					// Playlist has either been cancelled or failed.
					// No need to set status here.
				
				} else {
					final long age = now - loadTask.timestamp;
					// Example: with maxAge 86400000 and a timestamp two days old, age is
					// 172800000, so the result is STALE and null is returned; a timestamp in the
					// future also counts as stale.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loadTask.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
	
						// AudioService is told on the worker thread, before the caller sends the
						// LOADED broadcast.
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

	private void savePlaylist(final Playlist playlistBuilder, final String filename) {
		if (playlistBuilder == null || filename == null || 
				"".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			boolean saved = true;
			// Save
			setStatus(PlaylistStatus.SAVING);
			loadTask = new PlaylistLoader(playlistBuilder);
			if (loadTask == null) {
				return;
			} else {
				try {
					loadTask.save(this, filename);
					// SAVED is set before the broadcast, so receivers polling the status see the
					// final value.
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				} catch (final IOException e) {
					e.printStackTrace();
					saved = false;
				}
			}
			if (! saved) {
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	/**
	 * broadcastError reads the in-memory status, so every error path calls this first.
	 */
	private void setStatus(final PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus(STATUS_KEY, newStatus);
	}
	
	private void broadcastSaved(final String filename) {
		final Intent replyIntent = new Intent();
		replyIntent.setAction(Action.BROADCAST_PLAYLIST_SAVED);
		replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
		replyIntent.putExtra(Extra.FILENAME, filename);
		broadcaster.sendBroadcast(replyIntent);
	}

	private void broadcastError(final String failedFilename, 
			final String failedPlaylistId) {
		final Intent replyIntent = new Intent();
		replyIntent.setAction(Action.BROADCAST_PLAYLIST_ERROR);
		replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
		replyIntent.putExtra(Extra.STATUS, status.name());
		if (failedFilename != null) {
			replyIntent.putExtra(Extra.FILENAME, failedFilename);
		}
		if (failedPlaylistId != null) {
			replyIntent.putExtra(Extra.PLAYLIST_ID, failedPlaylistId);
		}
		broadcaster.sendBroadcast(replyIntent);
	}
	
	/**
	 * Action constants for {@link Audio409630_PlaylistManager Audio409630_PlaylistManager}.
	 */
	/*package*/ static class Action {
		
		/**
		 * The action strings share this prefix, which differs from the one used by Extra.
		 */
		private static final String EXTRA_PREFIX = getActionPrefix();

		private static final String LOAD_PLAYLIST = EXTRA_PREFIX + "action.LOAD";
		private static final String SAVE_PLAYLIST = EXTRA_PREFIX + "action.SAVE";
		private static final String EXPAND_PLAYLIST = EXTRA_PREFIX + "action.EXPAND";
		private static final String CANCEL_EXPANDING = EXTRA_PREFIX + "action.CANCEL";

		private static final String BROADCAST_PLAYLIST_LOADED = EXTRA_PREFIX + "broadcast.PLAYLIST_LOADED";
		private static final String BROADCAST_PLAYLIST_EXPANDED = EXTRA_PREFIX + "broadcast.PLAYLIST_EXPANDED";
		private static final String BROADCAST_PLAYLIST_SAVED = EXTRA_PREFIX + "broadcast.PLAYLIST_SAVED";
		private static final String BROADCAST_PLAYLIST_NOT_LOADED = EXTRA_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
		private static final String BROADCAST_PLAYLIST_ERROR = EXTRA_PREFIX + "broadcast.ERROR";

		/**
		 * Non instance constructor.
		 */
		private Action() {
			super();
		}
	}

	/**
	 * Extra constants for {@link Audio409630_PlaylistManager Audio409630_PlaylistManager}.
	 */
	/*package*/ static class Extra {
	
		private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.PlaylistManager.extra.";

	    private static final String STATUS = EXTRA_PREFIX + "STATUS";
	    private static final String FILENAME = EXTRA_PREFIX + "FILENAME";
	    private static final String FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	    private static final String TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	    private static final String DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	    private static final String TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	    private static final String SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	    private static final String MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	    private static final String PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	    
		/**
		 * Non instance constructor.
		 */
		private Extra() {
			super();
		}
	}
	
	/**
	 * Prepares an intent that asks this service to load a playlist.  The extras
	 * in the intent include:
	 * <ul>
	 * <li>The name of the file that holds the playlist</li>
	 * <li>A maximum age of 0, so the playlist is loaded regardless of its age.</li>
	 * </ul>
	 * 
	 * @param context
	 * @param filename
	 * @return The intent
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		// An explicit intent aimed at this service; a max age of 0 loads the playlist whatever its
		// age.
		final Intent intent = new Intent(
				Action.LOAD_PLAYLIST, null, context, 
				Audio409630_PlaylistManager.class);
		intent.putExtra(Extra.FILENAME, filename);
		intent.putExtra(Extra.MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	public static String getActionPrefix() {
		return "com.mivorio.dev468896.app500418.Audio409630.PlaylistManager.";
	}
	
	static boolean isLoading(final ContextWrapper wrapper) {
		final PlaylistStatus status = readStatus(wrapper);
		// EXPANDING also counts as loading here.
		return (status == PlaylistStatus.LOADING || 
				status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(final ContextWrapper wrapper) {
		final PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(final ContextWrapper wrapper) {
		final PlaylistStatus status = readStatus(wrapper);
		// EXPANDING counts as saving too, since an expand can end in a save.
		return (status == PlaylistStatus.SAVING || 
				status == PlaylistStatus.EXPANDING );
	}

	
	/*package*/ static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	}

	/*package*/ static void setCurrentPlaylist(final Playlist currentPlaylist) {
		sCurrentPlaylist = currentPlaylist;
	}

}
