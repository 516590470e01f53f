/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread,
 * reporting each outcome by local broadcast and recording progress as a PlaylistStatus. Each
 * status is kept in a volatile field and written to private SharedPreferences, so the static
 * helpers such as isExpanding can query it from other components without a service instance. The
 * loaded or expanded playlist lives in a static field shared across the process, which the save
 * job reads. A cancel intent is caught in onStartCommand on the main thread, where it sets flags
 * and cancels the loader or expander while a queued job is still running.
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

public class Podcast_1604924358_4fc27b705e_PlaylistManager
	extends IntentService
{
	/**
	 * Set by a cancel intent on the main thread and read by the worker thread, hence volatile.
	 */
	private volatile boolean cancelled;

	/**
	 * Mirrors the last status written to prefs; broadcastError puts this field in EXTRA_STATUS, so
	 * setStatus has to run before broadcastError for receivers to see the right status.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Held in a field so onStartCommand and onDestroy, on the main thread, can cancel an expansion
	 * running on the worker thread.
	 */
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Holds the loader during a load and is replaced by a saving loader in savePlaylist, so it can
	 * refer to either kind of job.
	 */
	private volatile Playlist.PlaylistLoader loadTask;

	/**
	 * Static, so it outlives a service instance; load and expand jobs replace it and the save
	 * action reads it.
	 */
	private static Playlist sCurrentPlaylist;

	private LocalBroadcastManager broadcaster;

	public Podcast_1604924358_4fc27b705e_PlaylistManager()
	{
		super( "Podcast_1604924358_4fc27b705e_PlaylistManager" );
	}

	public static String getActionPrefix()
	{
		return "com.mivorio.dev468896.app500418.Podcast_1604924358_4fc27b705e.PlaylistManager.";
	}

	/**
	 * Reads the same prefs file and key that writeStatusPref writes; if no status has been written
	 * yet, the result is UNKNOWN.
	 */
	static PlaylistStatus readStatus( ContextWrapper contextWrapper )
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences( "com.mivorio.dev468896.app500418.Podcast_1604924358_4fc27b705e.PlaylistManager", Context.MODE_PRIVATE );

		if ( prefs != null && prefs.contains( "STATUS" ) )
		{
			status = PlaylistStatus.valueOf( prefs.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ) );
		}

		return status;
	}

	static void setCurrentPlaylist( Playlist playlist )
	{
		sCurrentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist()
	{
		return sCurrentPlaylist;
	}

	static boolean isExpanding( ContextWrapper context )
	{
		final PlaylistStatus status = readStatus( context );
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding( ContextWrapper context )
	{
		final PlaylistStatus status = readStatus( context );
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}


	static boolean isSavingOrExpanding( ContextWrapper context )
	{
		final PlaylistStatus status = readStatus( context );
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}


	@Override
	public void onCreate()
	{
		super.onCreate();

		broadcaster = LocalBroadcastManager.getInstance( this );
	}


	@Override
	public void onDestroy()
	{
		// Because loadTask also holds the saver during a save, it is only cancelled when the
		// status is not SAVING, which leaves a save in progress alone.
		if ( status != PlaylistStatus.SAVING && loadTask != null && ( loadTask.isPending() || loadTask.isRunning() ) )
		{
			loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if ( expander != null && ( expander.isPending() || expander.isRunning() ) )
		{
			expander.cancel();
		}

		super.onDestroy();
	}


	/**
	 * @param intent - either load, expand, save or cancel
	 */
	@Override
	protected void onHandleIntent( Intent intent )
	{
		if ( intent != null )
		{
			final String action = intent.getAction();
			if ( ACTION_LOAD.equals( action ) )
			{
				setStatus( PlaylistStatus.LOADING );
				final String filename = intent.getStringExtra( EXTRA_FILENAME );
				// When the extra is absent the max age is 1000*60*60*24 = 86,400,000 ms, one day;
				// createLoadIntent always passes 0 instead.
				final long maxAge = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS, 1000*60*60*24 );
				// A null or empty filename skips loading and reports ERROR_LOADING, with the
				// filename extra set only when it is not null.
				if ( filename != null && !"".equals( filename )  )
				{
					Playlist playlist = loadPlaylistFile( filename, maxAge );
					// The job counts as cancelled if the cancel flag is set or the loader or a
					// previous expander was cancelled; in that case CANCELLED_LOADING is reported
					// even if a playlist came back.
					if ( ! cancelled && ( loadTask == null || ! loadTask.isCancelled() ) && ( expander == null || ! expander.isCancelled() ) )
					{
						// Null covers a stale, missing, unreadable, failed or cancelled load; the
						// broadcast carries the status loadPlaylistFile left, such as STALE or
						// NOT_FOUND, so receivers can tell these apart.
						if ( playlist == null )
						{
							Intent loadBroadcast = new Intent();
							loadBroadcast.setAction( BROADCAST_PLAYLIST_NOT_LOADED );
							loadBroadcast.addCategory( Intent.CATEGORY_DEFAULT );
							loadBroadcast.putExtra( EXTRA_STATUS, status.name() );
							loadBroadcast.putExtra( EXTRA_FILENAME, filename );
							broadcaster.sendBroadcast( loadBroadcast );
						}
						else
						{
							if ( playlist != null )
							{
								final Intent playlistLoadedBroadcast = new Intent();
								playlistLoadedBroadcast.setAction( BROADCAST_PLAYLIST_LOADED );
								playlistLoadedBroadcast.addCategory( Intent.CATEGORY_DEFAULT );
								// The static playlist is replaced before the broadcast so
								// receivers that call getCurrentPlaylist see the new one.
								sCurrentPlaylist = playlist;
								playlistLoadedBroadcast.putExtra( EXTRA_FILENAME, filename );
								playlistLoadedBroadcast.putExtra( EXTRA_PLAYLIST_ID, playlist.id );
								broadcaster.sendBroadcast( playlistLoadedBroadcast );
							}
						}
					}
					else
					{
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError( filename, null );
					}
				}
				else
				{
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( filename, null );
				}
			}
			else if ( ACTION_EXPAND.equals( action ) )
			{
				setStatus( PlaylistStatus.EXPANDING );
				// Copied to a local so a setCurrentPlaylist call during expansion does not change
				// which playlist is expanded.
				final Playlist currentPlaylist = sCurrentPlaylist;
				Playlist expandedPlaylist = null;
				String partialPlaylistId = null;
				if ( currentPlaylist != null )
				{
					partialPlaylistId = currentPlaylist.id;
					// Each resource id defaults to 0 when its extra is absent and is passed
					// straight to getStringArray.
					final int trackFilesResId = intent.getIntExtra( EXTRA_FILES_RES_ID, 0 );
					final int trackTitlesResId = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
					final int trackDescriptionsResId = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
					final int trackTypesResourceId = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0 );
					final String filenameToSaveTo = intent.getStringExtra( EXTRA_FILENAME );
					// A null filename still reads the flag, because only the empty string is
					// excluded here; savePlaylist then reports ERROR_SAVING for it.
					final boolean saveAfterwards = ! "".equals( filenameToSaveTo ) ? intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false ) : false;
					// A cancel that arrived before this point ends the job without building
					// anything.
					if ( cancelled )
					{
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, currentPlaylist.id );
						return;
					}
					else if ( currentPlaylist != null )
					{
						final Resources resources = getResources();
						if ( resources != null )
						{
							expander = new Playlist.PlaylistExpander( currentPlaylist.id, currentPlaylist.title );
							if ( expander != null )
							{
								final String[] trackFiles = resources.getStringArray( trackFilesResId );
								final String[] trackTitles = resources.getStringArray( trackTitlesResId );
								final String[] trackDescriptions = resources.getStringArray( trackDescriptionsResId );
								final String[] trackTypes = resources.getStringArray( trackTypesResourceId );

								// Metadata is copied from the current playlist so the expanded
								// playlist keeps the same author, image, description, link and
								// activity.
								expander.author = currentPlaylist.author;
								expander.imageUrl = currentPlaylist.imageUrl;
								expander.description = currentPlaylist.description;
								expander.link = currentPlaylist.link;
								expander.activityClassName = currentPlaylist.activityClassName;

								expandedPlaylist = expander.addTracks( trackFiles, trackTitles, trackDescriptions, trackTypes ).build();
							}
						}
					}

					// Cancellation is checked after build, so a cancel during expansion discards
					// any result and reports CANCELLED_EXPANDING with the id of the playlist being
					// expanded.
					if ( expander != null && expander.isCancelled() )
					{
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, partialPlaylistId );
					}
					else
					{
						if ( expandedPlaylist != null )
						{
							setStatus( PlaylistStatus.EXPANDED );
							// AudioService is given the playlist that was current before
							// expansion; the static playlist is replaced with the expanded one
							// just after.
							AudioService.onPlaylistExpanded( currentPlaylist );
							if ( expandedPlaylist != null )
							{
								final Intent playlistExpandedBroadcast = new Intent();
								playlistExpandedBroadcast.setAction( BROADCAST_PLAYLIST_EXPANDED );
								playlistExpandedBroadcast.addCategory( Intent.CATEGORY_DEFAULT );
								sCurrentPlaylist = expandedPlaylist;
								playlistExpandedBroadcast.putExtra( EXTRA_PLAYLIST_ID, expandedPlaylist.id );
								broadcaster.sendBroadcast( playlistExpandedBroadcast );
							}

							// The save runs on the same worker thread, so the status goes
							// EXPANDED, then SAVING, then SAVED or ERROR_SAVING before the next
							// queued intent is handled.
							if ( saveAfterwards )
							{
								savePlaylist(expandedPlaylist, filenameToSaveTo);
							}
						}
						else
						{
							setStatus( PlaylistStatus.ERROR_EXPANDING );
							broadcastError( null, partialPlaylistId );
						}
					}
				}
				else
				{
					// Without a current playlist there is nothing to expand, so the error carries
					// neither a filename nor a playlist id.
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, null );
				}
			}
			else if ( ACTION_SAVE.equals( action ) )
			{
				setStatus( PlaylistStatus.SAVING );
				final String filename = intent.getStringExtra( EXTRA_FILENAME );
				// Saves whichever playlist is current; when none is, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist( sCurrentPlaylist, filename );
			}
			else if ( ACTION_CANCEL.equals( action ) )
			{
				// Handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		if ( intent != null )
		{
			final String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so a cancel
			// reaches the job running on the worker thread at once instead of waiting behind it.
			if ( ACTION_CANCEL.equals( action ) )
			{
				cancelled = true;
				if ( loadTask != null )
				{
					loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if ( expander != null )
				{
					expander.cancel();
				}
				stopSelf();
			}
		}

		// The cancel intent still goes into the queue, where onHandleIntent does nothing with it.
		return super.onStartCommand( intent, flags, startId );
	}

	private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
	private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";

	/**
	 * Concatenates to the same name as the literal in readStatus, so status reads and writes use
	 * one prefs file.
	 */
	private static final String SHARED_PREFS_PATH = "com.mivorio.dev468896.app500418." + "Podcast_1604924358_4fc27b705e" + ".PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	static Intent createLoadIntent( Context context, String filename )
	{
		Intent intent = new Intent( ACTION_LOAD, null, context, Podcast_1604924358_4fc27b705e_PlaylistManager.class );
		intent.putExtra( EXTRA_FILENAME, filename );
		// A max age of 0 means the saved copy never expires
		intent.putExtra( EXTRA_MAX_AGE_MILLISECS, 0L );
		return intent;
	}

	private void setStatus( PlaylistStatus status )
	{
		this.status = status;
		// The field is set first, so a broadcast built right after this call reports the same
		// status that was persisted.
		writeStatusPref( PREF_STATUS, status );
	}

	private void writeStatusPref( String prefName, PlaylistStatus status )
	{
		final SharedPreferences prefs = getSharedPreferences( SHARED_PREFS_PATH, Context.MODE_PRIVATE );
		if ( prefs != null )
		{
			final SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null )
			{
				editor.putString( prefName, status.name() );
				// commit writes synchronously on the worker thread before the job moves on.
				editor.commit();
			}
		}
	}

	private void broadcastPlaylistSaved( final String filename )
	{
		Intent playlistSavedBroadcast = new Intent();
		playlistSavedBroadcast.setAction( BROADCAST_PLAYLIST_SAVED );
		playlistSavedBroadcast.addCategory( Intent.CATEGORY_DEFAULT );
		playlistSavedBroadcast.putExtra( EXTRA_FILENAME, filename );
		broadcaster.sendBroadcast( playlistSavedBroadcast );
	}

	private void broadcastError( final String filename, final String playlistId )
	{
		final Intent loadBroadcast = new Intent();
		loadBroadcast.setAction( BROADCAST_ERROR );
		loadBroadcast.addCategory( Intent.CATEGORY_DEFAULT );
		// Filename and playlist id are added only when not null, so receivers must allow for
		// either extra being absent.
		loadBroadcast.putExtra( EXTRA_STATUS, status.name() );
		if ( filename != null )
		{
			loadBroadcast.putExtra( EXTRA_FILENAME, filename );
		}
		if ( playlistId != null )
		{
			loadBroadcast.putExtra( EXTRA_PLAYLIST_ID, playlistId );
		}
		broadcaster.sendBroadcast( loadBroadcast );
	}

	private Playlist loadPlaylistFile( final String filename, final long maxAge )
	{
		loadTask = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if ( loadTask != null )
		{
			try
			{
				// The time is taken before loading, so the time the load itself takes does not
				// count toward the playlist's age.
				final long currentTime = System.currentTimeMillis();
				loadTask.load( this, filename );
				// A cancelled or failed load returns null and leaves the status at LOADING.
				if ( !( loadTask.isCancelled() || loadTask.isFailed() ) )
				{
					final long loadedTime = loadTask.timestamp;
					final long age = currentTime - loadedTime;
					// For example, with maxAge 86,400,000 and a playlist saved 1,000 ms before
					// currentTime, the age is 1,000 and the playlist is FRESH; a maxAge of 0
					// accepts any age, and a negative age, from a timestamp later than now, counts
					// as STALE.
					if ( maxAge <= 0L || ( age >= 0L && age <= maxAge ) )
					{
						playlist = loadTask.getPlaylist( this );
						setStatus(  PlaylistStatus.FRESH );
						// AudioService is told only about fresh playlists; a stale load returns
						// null without notifying it.
						AudioService.onPlaylistLoaded( playlist );
					}
					else
					{
						setStatus( PlaylistStatus.STALE );
					}
				}
			}
			catch ( FileNotFoundException fnfe )
			{
				// FileNotFoundException extends IOException, so it has to be caught first to be
				// reported as NOT_FOUND rather than ERROR_LOADING.
				setStatus(  PlaylistStatus.NOT_FOUND );
			}
			catch ( IOException e )
			{
				e.printStackTrace();
				setStatus(  PlaylistStatus.ERROR_LOADING );
			}
		}
		return playlist;
	}

	private void savePlaylist( Playlist playlistToSave, String filenameToSaveTo )
	{
		// A null playlist, or a null or empty filename, is reported as ERROR_SAVING without
		// touching storage.
		if  ( playlistToSave == null || filenameToSaveTo == null || "".equals( filenameToSaveTo ) )
		{
			setStatus( PlaylistStatus.ERROR_SAVING );
			broadcastError( filenameToSaveTo, null );
		}
		else
		{
			setStatus(  PlaylistStatus.SAVING );
			// Holding the saver in loadTask means a cancel intent sets its state too, while
			// onDestroy leaves it alone during SAVING.
			loadTask = new Playlist.PlaylistLoader( playlistToSave );
			if ( loadTask == null )
			{
				return;
			}
			try
			{
				loadTask.save( this, filenameToSaveTo );
				setStatus(  PlaylistStatus.SAVED );
				// The saved broadcast goes out only after save returns without an IOException and
				// the status is SAVED.
				broadcastPlaylistSaved( filenameToSaveTo );
			}
			catch ( IOException e )
			{
				e.printStackTrace();
				setStatus(  PlaylistStatus.ERROR_SAVING );
				broadcastError( filenameToSaveTo, null );
			}
		}
	}
}
