package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Queued worker for the LOAD, EXPAND and SAVE actions, which run one at a time off the main
 * thread. CANCEL is acted on in onStartCommand. Every status change is also written to
 * SharedPreferences so that the static getters can read it from any context.
 */
public class Podcast_1604925879_e8eac40671_PlaylistManager extends IntentService
{
	/**
	 * Read and written on different threads. Broadcasts carry its value at the moment they are
	 * sent, so setStatus must run before each broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Process-wide current playlist. Load and expand broadcasts replace it, and EXPAND and SAVE
	 * act on whatever it holds when they run.
	 */
	private static Playlist sCurrentPlaylist;
	/**
	 * Set on the main thread in onStartCommand and read on the worker thread. It is never cleared,
	 * so every later intent handled by this instance takes the cancelled path.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loadTask;
	private volatile Playlist.PlaylistExpander expander;
	private android.support.v4.content.LocalBroadcastManager broadcaster;
	
	public Podcast_1604925879_e8eac40671_PlaylistManager()
	{
		super("Podcast_1604925879_e8eac40671_PlaylistManager");
	}

	static Intent createLoadIntent(final Context context, final String filename)
	{
		final Intent intent = new Intent(context, Podcast_1604925879_e8eac40671_PlaylistManager.class);
		
		intent.setAction("com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671.PlaylistManager.action.LOAD");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		
		// A maximum age of 0 turns off the age check, so a file read without error is always
		// treated as fresh.
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		
		return intent;
	}

	private void setStatus(final PlaylistStatus status)
	{
		this.status = status;
		putStatusPref("STATUS", status);
	}
	
	/*
	 * Broadcasts
	 */
	
	//Send a broadcast that an error has occurred
	private void broadcastError(final String filename, final String sourceId)
	{
		final Intent intent = new Intent();
		
		intent.setAction("com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
		
		if (filename != null)
		{
			intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		}
		
		if (sourceId != null)
		{
			intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", sourceId);
		}
		
		broadcaster.sendBroadcast(intent);
	}
	
	//Send a broadcast that a playlist has been saved
	private void broadcastSaved(final String filename)
	{
		final Intent intent = new Intent();
		
		intent.setAction("com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		
		broadcaster.sendBroadcast(intent);
	}
	
	/*
	 * Load
	 */
	
	private Playlist loadPlaylist(final String filename, final long maxAge)
	{
		Playlist playlist = null;
		
		this.loadTask = new Playlist.PlaylistLoader();
		
		if (this.loadTask != null)
		{
			try
			{
				// Taken before the read, so time spent reading does not count toward the file's
				// age.
				final long now = System.currentTimeMillis();
				
				this.loadTask.load(this, filename);
				
				// On cancel or failure the playlist stays null and the status is left unchanged
				// here.
				if (!this.loadTask.isCancelled() && !this.loadTask.isFailed())
				{
					//Check the age of the file
					final long fileAge = now - this.loadTask.timestamp;
					
					// A timestamp in the future also counts as stale. Example: with maxAge
					// 86400000, a file saved 90000000 ms ago is stale.
					if (maxAge > 0 && (fileAge < 0 || fileAge > maxAge))
					{
						//Too old!
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						//Still fresh!
						playlist = this.loadTask.getPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);
						
						//Tell the audio service about the new playlist
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			}
			catch (final FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (final IOException e)
			{
				e.printStackTrace();
				
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	@Override
	protected void onHandleIntent(final Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if ("com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				
				//Get configuration details from intent
				final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
				// The default of one day applies only when the extra is absent. createLoadIntent
				// always sends 0.
				final long maxAge = intent.getLongExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				//Do it, if a filename was specified
				if (filename != null && !"".equals(filename))
				{
					//Load the saved playlist
					final Playlist playlist = loadPlaylist(filename, maxAge);
					
					// Any of the three cancel flags sends the cancelled branch, even if a playlist
					// was loaded.
					if (!this.cancelled && (this.loadTask == null || !this.loadTask.isCancelled()) && (this.expander == null || !this.expander.isCancelled()))
					{
						if (playlist != null)
						{
							//We're OK, send the loaded playlist id
							sendPlaylistLoaded(filename, playlist);
						}
						else
						{
							//No usable playlist, send the status
							sendPlaylistNotLoaded(filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						//Return the filename to the subscribed activity
						broadcastError(filename, null);
					}
				}
				else
				{
					// Reached for a null or empty filename. A null filename is left out of the
					// error broadcast.
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					//Return the filename to the subscribed activity
					broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				//Get the playlist that needs expanding 
				final Playlist unexpandedPlaylist = sCurrentPlaylist;
				
				String expandedSourceId = null;
				Playlist playlist = null;

				if (unexpandedPlaylist != null)
				{
					expandedSourceId = unexpandedPlaylist.id;
					
					// All four array resource ids must be supplied, because getStringArray needs a
					// real resource id.
					final int unexpandedFilesId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 0);
					final int unexpandedTitlesId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int unexpandedDescriptionsId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int unexpandedTrackTypesId = intent.getIntExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
						
					final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");
					boolean save = intent.getBooleanExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					// An empty filename turns off saving. A null filename keeps the flag, and
					// savePlaylist then reports ERROR_SAVING.
					if ("".equals(filename))
					{
						save = false;
					}
						
					if (this.cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						//Return the playlist id to the subscribed activity
						broadcastError(null, unexpandedPlaylist.id);
						return;
					}
					else if (unexpandedPlaylist != null)
					{
						//Get the resources
						final Resources resources = getResources();
						
						if (resources != null)
						{
							//Initialise the expander
							this.expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.title);
								
							if (this.expander != null)
							{
								//Expand the playlist
								final String[] audioFiles = resources.getStringArray(unexpandedFilesId); //Get the list of audio files
								final String[] audioTitles = resources.getStringArray(unexpandedTitlesId); //Get the list of audio titles
								final String[] audioDescriptions = resources.getStringArray(unexpandedDescriptionsId); //Get the list of audio descriptions
								final String[] audioTrackTypes = resources.getStringArray(unexpandedTrackTypesId); //Get the list of track types
									
								//Copy the playlist details to the expander
								this.expander.author = unexpandedPlaylist.author;
								this.expander.description = unexpandedPlaylist.description;
								this.expander.imageUrl = unexpandedPlaylist.imageUrl;
								this.expander.link = unexpandedPlaylist.link;
								this.expander.activityClassName = unexpandedPlaylist.activityClassName;
									
								playlist = this.expander.addTracks(audioFiles, audioTitles, audioDescriptions, audioTrackTypes).build();
							}
						}
					}
					
					//If the expander has been interrupted, its cancelled
					if (this.expander != null && this.expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						//Return the playlist id to the subscribed activity
						broadcastError(null, expandedSourceId);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						
						//Tell the audio service about it
						AudioService.onPlaylistExpanded(unexpandedPlaylist);
						
						//Send the loaded playlist
						sendPlaylistExpanded(playlist);
						
						// Saving starts only after the expanded broadcast, so listeners see
						// EXPANDED and then SAVING.
						if (save)
						{
							savePlaylist(playlist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						
						//Return the playlist id to the subscribed activity
						broadcastError(null, expandedSourceId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					//Nothing to return to the subscribed activity
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671.PlaylistManager.action.SAVE".equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				
				final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME");

				//Get the playlist that needs to be saved
				final Playlist playlist = sCurrentPlaylist;
				
				//Do it!
				savePlaylist(playlist, filename);
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671.PlaylistManager.action.CANCEL".equals(action))
			{
				//Handled in onStartCommand
			}
		}
	}
	
	/**
	 * Runs on the main thread while the worker may be busy. That is why cancel flips flags on the
	 * running loader or expander directly instead of waiting in the queue.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		//See if its a cancel intent
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if ("com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671.PlaylistManager.action.CANCEL".equals(action))
			{
				//Mark the service as cancelled
				this.cancelled = true;
				
				//See if there is a loader running
				if (this.loadTask != null)
				{
					//Tell it to stop
					this.loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				
				//See if there is an expander running
				if (this.expander != null)
				{
					//Tell it to stop
					this.expander.cancel();
				}
				
				stopSelf();
			}
		}
			
		// This still queues the intent, including CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy()
	{
		// A running save is not interrupted, so the file write can finish. Reads and other writes
		// are cancelled.
		if (this.status != PlaylistStatus.SAVING)
		{
			if (this.loadTask != null && (this.loadTask.isPending() || this.loadTask.isRunning()))
			{
				this.loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
			
		if (this.expander != null && (this.expander.isRunning() || this.expander.isPending()))
		{
			this.expander.cancel();
		}

		super.onDestroy();
	}

	//Save the status in SharedPreferences
	private void putStatusPref(final String key, final PlaylistStatus status)
	{
		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671.PlaylistManager", Context.MODE_PRIVATE);

		if (prefs != null)
		{
			final SharedPreferences.Editor editor = prefs.edit();
		
			if (editor != null)
			{
				editor.putString(key, status.name());
				
				//Save it but don't bother if it fails - better luck next time
				editor.commit();
			}
		}
	}
	
	static PlaylistStatus readStatus(final ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		//Get the status from SharedPreferences
		final SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671.PlaylistManager", Context.MODE_PRIVATE);
	
		if (prefs != null)
		{
			if (prefs.contains("STATUS"))
			{
				final String statusString = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				
				// The stored value only ever comes from status.name(), so valueOf gets a known
				// constant name.
				status = PlaylistStatus.valueOf(statusString);
			}
		}
		
		return status;
	}
	
	/**
	 * This name has a trailing dot, unlike the preferences file used by this class.
	 */
	public static String getActionPrefix()
	{
		return "com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671.PlaylistManager.";
	}
	
	//Send a broadcast that a playlist has been loaded
	private void sendPlaylistLoaded(final String filename, final Playlist playlist)
	{
		if (playlist != null)
		{
			final Intent intent = new Intent();
			
			intent.setAction("com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			// Set before broadcasting so receivers calling getCurrentPlaylist get this playlist.
			sCurrentPlaylist = playlist;
			
			intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
			intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
			
			broadcaster.sendBroadcast(intent);
		}
	}
	
	//Send a broadcast that a playlist has not been loaded
	private void sendPlaylistNotLoaded(final String filename)
	{
		final Intent intent = new Intent();
		
		intent.setAction("com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS", status.name());
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		
		broadcaster.sendBroadcast(intent);
	}
	
	//Send a broadcast that a playlist has been expanded
	private void sendPlaylistExpanded(final Playlist playlist)
	{
		if (playlist != null)
		{
			final Intent intent = new Intent();
			
			intent.setAction("com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			sCurrentPlaylist = playlist;
			intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
			
			broadcaster.sendBroadcast(intent);
		}
	}
	
	//Save the playlist to file
	private void savePlaylist(final Playlist playlist, final String filename)
	{
		//Save the playlist, if a filename and a playlist were specified
		if (playlist != null && filename != null && !"".equals(filename))
		{
			//Show update saving
			setStatus(PlaylistStatus.SAVING);
			
			// Replaces any previous loader, so cancel and onDestroy act on this writer.
			this.loadTask = new Playlist.PlaylistLoader(playlist);
			
			if (this.loadTask == null)
			{
				return;
			}
			
			try
			{
				this.loadTask.save(this, filename);
				
				setStatus(PlaylistStatus.SAVED);
				
				broadcastSaved(filename);
				
				return;
			}
			catch (final IOException e)
			{
				e.printStackTrace();
			}
		}
		
		//If we got here, the save failed...
		setStatus(PlaylistStatus.ERROR_SAVING);
		
		//Return the filename to the subscribed activity
		broadcastError(filename, null);
	}
	
	static Playlist getCurrentPlaylist()
	{
		return sCurrentPlaylist;
	}

	static void setCurrentPlaylist(final Playlist playlist)
	{
		sCurrentPlaylist = playlist;
	}
	
	/**
	 * These read the last persisted status, not the field, so they work from other components.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context)
	{
		final PlaylistStatus status = readStatus(context);
		
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(final ContextWrapper context)
	{
		final PlaylistStatus status = readStatus(context);
		
		return (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper context)
	{
		final PlaylistStatus status = readStatus(context);
		
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
}
