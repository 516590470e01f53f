/*
 * Shows a podcast channel's episodes in a RecyclerView and connects that list to a bound
 * AudioService for playback and a bound AudioCacheService for downloads. The playlist is either
 * built at once from resource arrays or obtained from the channel's PlaylistManager service, which
 * loads, expands and saves it as a JSON file and reports back by local broadcasts. onStart binds
 * both services and registers four local receivers, and onStop undoes all of that, so service
 * references and receivers are only meant to be live between those two calls. CacheSyncTask
 * reconciles each cache entry with the files on storage and with the service's playback state, and
 * it runs again whenever a service connects or the cache file reloads. Menu, context-menu and
 * permission callbacks turn user actions into intents for these services.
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

/**
 * The list of episodes in the Podcast channel.
 */

public class Podcast_1604923279_9dff33cc4f extends MivorioActivity implements View.OnClickListener,
		PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener
{
	/**
	 * Static, so it is shared by every instance; it gates the download entries added in
	 * onCreateItemContextMenu.
	 */
	private static boolean downloadOptionsEnabled = true;

	/**
	 * Static ad gate that isAdEnabled queries with the key "none".
	 */
	private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();

	/**
	 * Written by applyColors, and only when it receives an index other than -1.
	 */
	private int savedIndex;
	/**
	 * Last text given to setTrackTitle; it is saved under "StatusText" and shown again in onCreate
	 * after recreation.
	 */
	private String statusText;

	/**
	 * Set from the binder's weak reference when the service connects and cleared in onDestroy; the
	 * code checks it for null before each use because the reference can be empty.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Bound and bind-requested flags form a pair: the request flag is raised before bindService so
	 * that a repeated onStart does not bind twice while a connection is still pending, and onStop
	 * resets both.
	 */
	private boolean cacheServiceBound;
	private boolean cacheBindRequested;
	private AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver cacheReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Most recent reconciliation task; a new one is created each time a service connects or the
	 * cache reloads, and onStop cancels the one held here.
	 */
	private CacheSyncTask cacheSyncTask;

	/**
	 * Content view of the track-info dialog (id 2), inflated in onCreateDialog; the string fields
	 * below fill it in onPrepareDialog and are saved and restored across recreation.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the dialog's ScrollView; it is captured in onSaveInstanceState and
	 * reapplied by a posted scrollTo in onPrepareDialog.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details are being fetched; a non-null value saved under "GettingTrackInfo" tells
	 * onCreate that a fetch was interrupted.
	 */
	AudioItem pendingItem;
	/**
	 * Background fetch for the track-info dialog, kept so that onDestroy and the progress dialog's
	 * cancel can stop it.
	 */
	TrackInfoTask pendingTrackInfoTask;
	/**
	 * Compared by hasNewHtml: a live-stream URI equal to this value skips the network fetch; it is
	 * volatile because it is read across threads and restored from the bundle.
	 */
	volatile String lastBadHtml;

	/**
	 * True when the resource track types say the list must be built by the PlaylistManager; this
	 * drives the save in onStop and the reload in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Requests that track 0 be started once both the playlist and the audio service are ready; it
	 * is cleared after that start in onServiceConnected and updateAdapter.
	 */
	private boolean refreshPending;
	/**
	 * True between onRetainCustomNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingInstance;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * Captured in onCreateOptionsMenu only when needRefreshAction is set; the refresh animation
	 * expands and collapses this item's action view.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a refresh animation that was requested before the options menu existed;
	 * onCreateOptionsMenu starts it once the item is found, and the flag is saved across
	 * recreation.
	 */
	private boolean startProgressWhenReady;
	private boolean needRefreshAction;
	/**
	 * True while the track-info dialog is open; the dialog's OK and cancel handlers clear it.
	 */
	boolean showingTrackInfo;

	/**
	 * The list shown by the adapter; it may be replaced by the audio service's own instance of the
	 * same playlist so the rows reflect the live current index.
	 */
	private Playlist playlist;
	private CacheSnapshot playlistSource;

	private SeekBar seekBar;
	private TextView currentTimeView;
	/**
	 * The label views are looked up by id on first use and cached; onStop and playTrack null the
	 * title view so that it is looked up again.
	 */
	private TextView trackTitleView;

	/**
	 * Passed to ActivityUtils.getActivityTitle to build the fallback share text when no track
	 * description is available.
	 */
	int shareTrackIndex = -1;

	/**
	 * Remembers which sound type (1 ringtone, 2 notification, 3 alarm) and which track a
	 * permission request belongs to, because the grant arrives later in another callback; -1 means
	 * nothing is pending.
	 */
	private int pendingPermissionType = -1;
	private int pendingTrackPosition = -1;

	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * A single Toast is reused so that quick successive repeat-mode messages replace each other
	 * instead of queueing.
	 */
	private Toast toast = null;

	// ~Intent.FLAG_ACTIVITY_SINGLE_TOP
	private int intentFlagMask = -536870913;
	private int pendingIntentFlagMask = -536870913;

	/**
	 * Set in the audio service's connection callbacks and in onStop; playTrack binds again when
	 * this is false.
	 */
	private boolean audioServiceBound = false;
	private boolean audioServiceBindRequested = false;

	/**
	 * These flags gate the context-menu actions for groups 1, 2 and 3 (sound settings) and group 4
	 * (share).
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareEnabled = true;

	/**
	 * Decides in onCreateOptionsMenu whether the share item is pinned to the action bar or
	 * removed.
	 */
	private boolean showShareAction = true;
	/**
	 * Holds the visibility that labelBlinker applies next, then is flipped.
	 */
	private boolean labelVisible = false;

	/**
	 * Handler created with the activity's thread looper; dialog updates are posted through it so
	 * that background callbacks end up on that thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Screen rotation recorded in onCreate from the default display.
	 */
	private int displayRotation = -1;

	/**
	 * Track index read from the launch intent's "AutoPlayTrack" extra on a fresh start; whichever
	 * of onServiceConnected or updateAdapter first finds both the playlist and the service plays
	 * it and resets this to -1.
	 */
	private int autoPlayTrack = -1;

	/**
	 * On connect, adopts the service's playlist when it is the same one so the list shows the live
	 * state, or gives the service this playlist when it has none, then reconciles the cache and
	 * performs any pending auto-play.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder)
		{
			// The binder is cast to WeakBinder; any other binder type would throw
			// ClassCastException here.
			audioService = (AudioService) ((WeakBinder) binder).reference.get();
			audioServiceBound = true;

			if (playlist != null && audioService != null)
			{
				Playlist p = audioService.getPlaylist();

				// A non-empty service playlist that is a different list is left untouched, so
				// another channel's playback keeps going; only a null or empty service playlist is
				// replaced by this one.
				if (p != null && p.size() != 0)
				{
					if (playlist.isSamePlaylist(p))
					{
						// Replace this playlist with the audio service's one
						playlist = p;

						audioService.playerType = 2;
						audioService.setAutoPlay(true);

						PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();

						if (adapter != null)
						{
							adapter.setPlaylist(p);
						}
					}
				}
				else
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
				}

				// Runs the cache sync now that the service is available, so PLAYING, STREAMING and
				// PAUSED statuses can be written for the current item.
				cacheSyncTask = new CacheSyncTask();

				if (cacheSyncTask != null)
				{
					cacheSyncTask.execute();
				}

				// An explicit auto-play track takes precedence over refreshPending's track 0; both
				// paths clear refreshPending so updateAdapter will not start playback a second
				// time.
				if (autoPlayTrack >= 0)
				{
					playTrack(autoPlayTrack);

					autoPlayTrack = -1;
					refreshPending = false;
				}
				else if (refreshPending)
				{
					playTrack(0);

					refreshPending = false;
				}
			}

			// Rebuilds the menu so onPrepareOptionsMenu re-evaluates the "go to current track"
			// item now that the service is known.
			supportInvalidateOptionsMenu();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name)
		{
			// Only the flag is cleared; audioService keeps its last reference until onDestroy.
			audioServiceBound = false;
		}
	};

	private ServiceConnection cacheServiceConnection = new AudioCacheServiceConnection();

	/**
	 * Connection for the cache service: on connect it merges the shared "audio_cache.dat" into
	 * this channel's own cache file, makes that file current, gives the cache to the adapter and
	 * runs a sync; onStart repeats the same merge-then-select pair when the service is already
	 * bound.
	 */
	final class AudioCacheServiceConnection implements ServiceConnection
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();

			cacheServiceBound = true;

			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604923279_9dff33cc4f_cache.dat");

			// Re-enables auto-play on the audio service only when it is playing this very
			// playlist.
			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
			{
				audioService.setAutoPlay(true);
			}

			// recyclerView is set in onCreate, so it is expected to be non-null by the time any
			// service connects.
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();

			if (adapter != null)
			{
				adapter.setCache(audioCacheService);
			}

			cacheSyncTask = new CacheSyncTask();

			if (cacheSyncTask != null)
			{
				cacheSyncTask.execute();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0)
		{
			// On disconnect the adapter loses its cache reference, so the rows stop querying a
			// service that is gone.
			cacheServiceBound = false;

			playlistSource = null;

			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();

			if (adapter != null)
			{
				adapter.setCache(null);
			}
		}
	}

	/**
	 * Each run flips the current-time label between visible and invisible; starting from
	 * labelVisible = false, the first run hides the label and the second shows it again.
	 */
	private final BlinkTimer labelBlinker = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			if (currentTimeView != null)
			{
				currentTimeView.setVisibility(labelVisible ? View.VISIBLE : View.INVISIBLE);
				labelVisible = !labelVisible;
			}
		}
	});

	/**
	 * Copies the service position into the seek bar and time label, then reposts itself every 1000
	 * ms only while the service is playing, so the loop ends by itself after pause or stop.
	 */
	private final Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if (audioService != null)
			{
				if (seekBar != null)
				{
					final int position = audioService.getPosition();

					// A position of -1 means no position is available: the bar receives -1 and the
					// label shows "0:00" instead of a formatted time.
					if (position != -1)
					{
						seekBar.setProgress(position);

						if (currentTimeView == null)
						{
							currentTimeView = (TextView) findViewById(R.id.time_current);
						}

						if (currentTimeView != null)
						{
							currentTimeView.setText(FormatUtils.formatMilliseconds(position));
						}
					}
					else
					{
						seekBar.setProgress(position);

						if (currentTimeView == null)
						{
							currentTimeView = (TextView) findViewById(R.id.time_current);
						}

						if (currentTimeView != null)
						{
							currentTimeView.setText("0:00");
						}
					}

					if (audioService.isPlaying())
					{
						seekBar.postDelayed(this, 1000L);
					}
				}
			}
		}
	};

	/**
	 * Background pass over every playlist item that brings cache entries in line with the files on
	 * storage and with the service's playback state; it returns true when any entry changed so
	 * that onPostExecute redraws the list only once.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected final Boolean doInBackground(Void... args)
		{
			// The cache and the service are copied into locals once, so a field cleared on the
			// main thread during the pass does not switch objects halfway through.
			final AudioCacheService cache = audioCacheService;
			final AudioService audioService = Podcast_1604923279_9dff33cc4f.this.audioService;
			boolean result = false;

			if (playlist != null && cache != null)
			{
				final boolean storageAvailable = StorageUtils.isStorageAvailable();
				final boolean downloadAllowed = StorageUtils.isStreamAllowed();

				String uri;

				if (audioService != null)
				{
					boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());

					// When another playlist is playing, an empty placeholder stands in for the
					// current item; status writes for the current item are additionally guarded by
					// playlistIsCurrent further down.
					AudioItem currentItem = playlistIsCurrent ? audioService.getCurrentItem() : AudioItem.empty();

					final int count = playlist.size();

					// isCancelled() is checked on each step, so cancel(true) in onStop stops the
					// loop between items.
					for (int i = 0; i < count && !isCancelled(); i++)
					{
						final AudioItem item = playlist.getItem(i);

						if (item != null)
						{
							uri = item.uri;

							final boolean isCurrentItem = item.isSameAs(currentItem);

							if (cache.contains(uri))
							{
								final CacheItem cacheItem = cache.getCacheItem(uri);

								// A downloaded flag with a missing file, or with storage
								// unavailable, is cleared; a DOWNLOADED status without the flag is
								// promoted to downloaded when the file exists, and otherwise reset
								// to NONE. For example, a DOWNLOADED entry whose file was removed
								// ends up with status NONE.
								if (cacheItem.downloaded)
								{
									// isCacheFileExisting receives the cache entry's file name and
									// resolves it to a full path through the cache service.
									if (!(storageAvailable && isCacheFileExisting(cacheItem.fileName)))
									{
										cache.setDownloaded(uri, false);

										result = true;
									}
								}
								else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED)
								{
									if (storageAvailable && isCacheFileExisting(cacheItem.fileName))
									{
										cache.setDownloaded(uri, true);
									}
									else
									{
										cache.setStatus(uri, CacheItem.CacheStatus.NONE);
									}

									result = true;
								}

								// The status is read from the cacheItem fetched above, before the
								// playback-state writes at the end of this step.
								CacheItem.CacheStatus status = cacheItem.status;

								// Queued downloads are resumed only when StorageUtils allows it
								// and only for remote items that are not live streams; starting a
								// download does not count as a change.
								if (downloadAllowed && status == CacheItem.CacheStatus.QUEUED)
								{
									if (item.isRemote() && !item.type.isLiveStream())
									{
										cache.download(item.uri, false);
									}
								}
								else if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING)
								{
									if (!playlistIsCurrent || !isCurrentItem)
									{
										cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);

										result = true;
									}
								}
							}

							// The current item's status is taken from the live service: STREAMING
							// or PLAYING while playing, PAUSED while paused; any other service
							// state leaves the status as it is.
							if (playlistIsCurrent && isCurrentItem)
							{
								if (audioService.isPlaying())
								{
									if (audioService.isStreaming())
									{
										cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
									}
									else
									{
										cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
									}

									result = true;
								}
								else if (audioService.isPaused())
								{
									cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);

									result = true;
								}
							}
						}
					}
				}
				else
				{
					// no audio service
					final int count = playlist.size();

					for (int i = 0; i < count && !isCancelled(); i++)
					{
						final AudioItem item = playlist.getItem(i);

						if (item != null)
						{
							uri = item.uri;

							if (cache.contains(uri))
							{
								final CacheItem cacheItem = cache.getCacheItem(uri);

								if (cacheItem.downloaded)
								{
									if (storageAvailable && isCacheFileExisting(cacheItem.fileName))
									{
										continue;
									}

									cache.setDownloaded(uri, false);
								}
								else
								{
									if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED)
									{
										continue;
									}

									if (storageAvailable && isCacheFileExisting(cacheItem.fileName))
									{
										cache.setDownloaded(uri, true);
									}
									else
									{
										cache.setStatus(uri, CacheItem.CacheStatus.NONE);
									}
								}

								result = true;
							}
						}
					}
				}
			}
			else if (playlist != null)
			{
				AudioCacheService service = cache;
			}

			return Boolean.valueOf(result);
		}

		@Override
		protected final void onCancelled()
		{
		}

		@Override
		protected final void onPostExecute(Boolean changed)
		{
			// The redraw happens only when the task was not cancelled, something changed and the
			// view still exists.
			if (!isCancelled() && changed.booleanValue() && recyclerView != null)
			{
				RecyclerView.Adapter adapter = recyclerView.getAdapter();

				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Handles updates to the audio cache status.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		public AudioCacheServiceReceiver()
		{
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();

			// A status change redraws every row, since this broadcast does not name the changed
			// item here.
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				RecyclerView.Adapter adapter = recyclerView.getAdapter();

				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					 "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (uri != null && uri.length() > 0 && playlist != null)
				{
					playlist.indexOfUri(uri);
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
			{
				final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				// The deletion toast appears only when the deleted URI belongs to this playlist,
				// so deletions made from other channels stay silent.
				if (uri != null && uri.length() > 0 && playlist != null && playlist.indexOfUri(uri) != -1)
				{
					Toast.makeText(Podcast_1604923279_9dff33cc4f.this, R.string.downloaded_file_deleted,
							Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
			{
				final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");

				// Only a reload of the shared cache file or of this channel's own file triggers a
				// new sync and redraw; other channels' cache files are ignored.
				if (filename != null && (filename.equals("audio_cache.dat") ||
										 filename.equals("Podcast_1604923279_9dff33cc4f_cache.dat")))
				{
					cacheSyncTask = new CacheSyncTask();

					if (cacheSyncTask != null)
					{
						cacheSyncTask.execute();
					}

					RecyclerView.Adapter adapter = recyclerView.getAdapter();

					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
			{
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
			{
				final String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

				// Null and empty error messages are dropped rather than shown as blank toasts.
				if (message != null && message.length() > 0)
				{
					Toast.makeText(Podcast_1604923279_9dff33cc4f.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Handles updates to the audio service state.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		public AudioServiceReceiver()
		{
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();

			// Every audio-service broadcast is ignored unless the service is playing this
			// channel's playlist, so other channels' playback does not move this screen's seek
			// bar.
			if (!isCurrentPlaylistPlaying())
			{
				return;
			}

			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
			{
				intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

				RecyclerView.Adapter adapter = recyclerView.getAdapter();

				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
			{
				if (seekBar != null)
				{
					// A missing position extra defaults to 0, which resets the seek bar and the
					// label to the start.
					final int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

					seekBar.setProgress(position);

					if (currentTimeView == null)
					{
						currentTimeView = (TextView) findViewById(R.id.time_current);
					}

					if (currentTimeView != null)
					{
						currentTimeView.setText(FormatUtils.formatMilliseconds(position));
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
			{
				final String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

				if (message != null)
				{
					// The error text replaces the track title and, through setTrackTitle, is kept
					// in statusText so it is shown again after recreation.
					setTrackTitle(message);
				}
			}
		}
	}

	/**
	 * Handles results from the ringtone service.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		public SetRingtoneReceiver()
		{
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else
			if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	}


	/**
	 * Handles PlaylistManager results: LOADED and EXPANDED adopt the manager's current playlist
	 * with repeat off, sync it to the service and redraw; NOT_LOADED falls back to expanding from
	 * resources; ERROR_EXPANDING stops the refresh animation and tells the user.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		public PlaylistManagerReceiver()
		{
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.Podcast_1604923279_9dff33cc4f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// isSame is evaluated before the playlist field is replaced, comparing the
				// service's list with the old one; a service with no playlist counts as the same.
				boolean isSame = audioService != null &&
						(audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

				Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffle = resolveShuffleMode();

				Playlist pl = Podcast_1604923279_9dff33cc4f_PlaylistManager.getCurrentPlaylist();

				// A LOADED broadcast without a playlist from the manager changes nothing and saves
				// nothing.
				if (pl == null)
				{
					return;
				}

				playlist = pl;

				playlist.repeatMode = repeat;
				playlist.shuffleMode = shuffle;

				syncWithAudioService(playlist);

				updateAdapter();

				// Only the LOADED path saves here; the EXPAND request already asks the manager to
				// save after expanding.
				savePlaylist();

				if (isSame)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}

				supportInvalidateOptionsMenu();
			}
			else
			if ("com.mivorio.dev468896.app500418.Podcast_1604923279_9dff33cc4f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				expandPlaylist();
			}
			else
			if ("com.mivorio.dev468896.app500418.Podcast_1604923279_9dff33cc4f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				boolean isSame = audioService != null &&
						(audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

				Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffle = resolveShuffleMode();

				Playlist pl = Podcast_1604923279_9dff33cc4f_PlaylistManager.getCurrentPlaylist();

				if (pl != null)
				{
					playlist = pl;

					playlist.repeatMode = repeat;
					playlist.shuffleMode = shuffle;

					syncWithAudioService(playlist);

					updateAdapter();

					if (isSame)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}

					supportInvalidateOptionsMenu();
				}

				// The animation stops even when the manager supplied no playlist, so the spinner
				// cannot be left running.
				stopRefreshAnimation();
			}
			else
			if ("com.mivorio.dev468896.app500418.Podcast_1604923279_9dff33cc4f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
			else
			if ("com.mivorio.dev468896.app500418.Podcast_1604923279_9dff33cc4f.PlaylistManager.broadcast.ERROR".equals(action))
			{
				final String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (status != null)
				{
					// valueOf throws IllegalArgumentException for a status name that
					// PlaylistStatus does not define.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

					switch (playlistStatus)
					{
					case ERROR_EXPANDING:
						stopRefreshAnimation();
						// The feed could not be had: say so rather than leave the list empty.
						Toast.makeText(Podcast_1604923279_9dff33cc4f.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
						break;

					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping its current track.
	 */
	private void syncWithAudioService(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist current = audioService.getPlaylist();

			if (current != null)
			{
				// Each caller has already assigned the new list to the playlist field before
				// calling, so the check below compares the service's list with the new one.
				Playlist.prepare();

				if (!current.matches((Object) playlist))
				{
					// A service list that is a different playlist is left alone and the method
					// returns without handing anything over.
					if (!current.isSamePlaylist(newPlaylist))
					{
						return;
					}

					int index = current.getCurrentIndex();

					// Keeps the service's current track: its index is reused when the new list
					// holds the same item at that index, otherwise the item is searched by
					// identity and then by URI. For example, if the item playing at index 3 now
					// sits at 5, the new list's current index becomes 5; if it is not found, the
					// index becomes -1 and is not applied.
					if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem audioItem = audioService.getCurrentItem();

						if (audioItem != null)
						{
							index = newPlaylist.indexOf(audioItem);

							if (index == -1)
							{
								index = newPlaylist.indexOfUri(audioItem.uri);
							}
						}
						else
						{
							index = -1;
						}
					}

					if (newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}

				// Copying the service state lets onCreateItemContextMenu choose play, pause and
				// stop from playlist.state without querying the service.
				newPlaylist.state = audioService.getState();
			}

			// Also reached when the service had no playlist, in which case the new list is simply
			// given to it.
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}

	/**
	 * Expands the refresh item's action view when the menu already exists; otherwise it sets a
	 * flag that onCreateOptionsMenu consumes.
	 */
	private void startRefreshAnimation()
	{
		if (refreshMenuItem != null)
		{
			MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		}
		else
		{
			startProgressWhenReady = true;
		}
	}

	/**
	 * The flag is always cleared, so a refresh that ends before the menu is built does not start a
	 * stale animation.
	 */
	private void stopRefreshAnimation()
	{
		if (refreshMenuItem != null)
		{
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

	private static String getEventName()
	{
		return "Podcast".toLowerCase() + "_event";
	}

	@Override
	protected final void applyColors(int index, int id)
	{
		if (index != -1)
		{
			savedIndex = index;
		}
	}

	/**
	 * Builds the play intent.
	 */
	static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int selectedIndex, String extra,
			int requestCode)
	{
		Intent action = buildPlayIntent(context, playlist, selectedIndex, extra);

		return PendingIntent.getService(context, requestCode, action, 0);
	}

	/**
	 * Builds the play intent.
	 */
	private static Intent buildPlayIntent(Context context, Playlist playlist, int selectedIndex, String extra)
	{
		final Intent audioIntent =
				new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);

		audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", selectedIndex);
		audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

		if (playlist != null)
		{
			audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		}

		audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
				Podcast_1604923279_9dff33cc4f_PlaylistManager.getActionPrefix());

		if (extra != null && !extra.isEmpty())
		{
			audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", extra);
		}

		Intent loadIntent = Podcast_1604923279_9dff33cc4f_PlaylistManager.createLoadIntent(context, "Podcast_1604923279_9dff33cc4f_playlist.json");

		PendingIntent loadPendingIntent = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);

		audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);

		return audioIntent;
	}

	/**
	 * Creates a descriptive text label for an audio item.
	 */
	private String describeTrack(AudioItem item)
	{
		String description = "";

		if (item != null)
		{
			// [title]
			// [title] ([artist], [album], [date])
			// [title] ([artist], [date])
			// [title] ([album], [date])
			// [title] ([date])
			// [title] ([artist])
			// [title] ([album])

			String title = item.title;
			String artist = item.artist;
			String album = item.album;
			String date = item.date;

			if (title != null && title.length() > 0)
			{
				boolean useArtist = artist != null && artist.length() > 0;
				boolean useAlbum = album != null && album.length() > 0;
				boolean useDate = date != null && date.length() > 0;

				if (useArtist || useAlbum || useDate)
				{
					title += " (";

					if (useArtist)
					{
						title += artist;

						if (useAlbum)
						{
							title += ", " + album;
						}

						if (useDate)
						{
							// Dates go through DateParser and are formatted in the device locale
							// with abbreviated names and the date only.
							title += ", " + DateUtils.formatDateTime(this,
									DateParser.parse(date).getTime(),
									DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					}
					else if (useAlbum)
					{
						title += album;

						if (useDate)
						{
							title += ", " + DateUtils.formatDateTime(this,
									DateParser.parse(date).getTime(),
									DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					}
					else if (useDate)
					{
						title += DateUtils.formatDateTime(this,
								DateParser.parse(date).getTime(),
								DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					}

					title += ")";
				}

				if (title.length() > 0)
				{
					description += title + " ";
				}

				description += item.uri;
			}
			else if (item.uri != null && item.uri.length() > 0)
			{
				description = item.uri;
			}
		}

		return getString(R.string.listening_to, description);
	}

	/**
	 * Loads the playlist information from the playlist manager.
	 */
	private void loadPlaylist(long maxAge)
	{
		final Intent action = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923279_9dff33cc4f.PlaylistManager.action.LOAD", null,
				this, Podcast_1604923279_9dff33cc4f_PlaylistManager.class);

		action.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604923279_9dff33cc4f_playlist.json");
		action.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

		startService(action);
	}

	/*
	 * Saves the playlist information to the playlist manager.
	 */
	private void savePlaylist()
	{
		final Intent action = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923279_9dff33cc4f.PlaylistManager.action.SAVE", null,
				this, Podcast_1604923279_9dff33cc4f_PlaylistManager.class);

		action.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604923279_9dff33cc4f_playlist.json");

		Podcast_1604923279_9dff33cc4f_PlaylistManager.setCurrentPlaylist(playlist);

		startService(action);
	}

	/*
	 * Asks the playlist manager to expand the playlist from its sources.
	 */
	private void expandPlaylist()
	{
		final Intent action = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923279_9dff33cc4f.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Podcast_1604923279_9dff33cc4f_PlaylistManager.class);

		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);

		builder.id = "Podcast_1604923279_9dff33cc4f/podcast_playlist_144";
		builder.source = Playlist.PlaylistSource.MANUAL;
		builder.shuffleMode = resolveShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604923279_9dff33cc4f_Episode";

		Podcast_1604923279_9dff33cc4f_PlaylistManager.setCurrentPlaylist(builder.build());

		action.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
				R.array.Podcast_1604923279_9dff33cc4f_track_files);
		action.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Podcast_1604923279_9dff33cc4f_track_titles);
		action.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Podcast_1604923279_9dff33cc4f_track_descriptions);
		action.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Podcast_1604923279_9dff33cc4f_track_types);
		action.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604923279_9dff33cc4f_playlist.json");
		action.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(action);

		startRefreshAnimation();
	}

	/**
	 * Despite the parameter name, callers pass a cache entry's file name; it is resolved to a full
	 * path through the cache service, and a missing service or an empty name yields false.
	 */
	private boolean isCacheFileExisting(String uri)
	{
		boolean result = false;
		AudioCacheService cache = audioCacheService;

		if (cache != null && uri != null && uri.length() > 0)
		{
			String fileName = cache.getFilePath(uri);

			File localAudioFile = new File(fileName);

			if (localAudioFile.exists())
			{
				result = true;
			}
		}

		return result;
	}

	/**
	 * True when the service holds this playlist, whether or not it is actually playing.
	 */
	private boolean isCurrentPlaylistPlaying()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * True for a non-null URI that differs from lastBadHtml.
	 */
	private boolean hasNewHtml(String htmlUri)
	{
		return htmlUri != null && !htmlUri.equals(lastBadHtml);
	}

	/**
	 * Called from background download callbacks, so the dialog work is posted to the handler; it
	 * clears the pending fetch, closes the progress dialog (3), fills the track-info fields and
	 * opens the info dialog (2).
	 */
	private void startTrackInfoLoad(final AudioItem item, final DownloadResult result)
	{
		pendingTrackInfoTask = null;
		pendingItem = null;

		if (handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					removeDialog(3);

					String shoutcastStatus = "";

					// The empty result is compared by reference, so only the shared
					// DownloadResult.empty() instance selects the plain branch.
					if (result != null && result != DownloadResult.empty())
					{
						final String lineSeparator = System.getProperty("line.separator");

						// A song title reported by the stream is added below the item title after
						// a blank line; for example "Morning show", two line separators, then
						// "Current song".
						trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + lineSeparator + lineSeparator + result.getSongTitle() : item.title;

						// The stream statistics become five lines: online or offline, current and
						// unique listeners, peak, maximum, then bitrate.
						shoutcastStatus = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);

						shoutcastStatus += lineSeparator;

						shoutcastStatus += getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners);

						shoutcastStatus += lineSeparator;

						shoutcastStatus += getString(R.string.metadata_peak_listeners, result.peakListeners);

						shoutcastStatus += lineSeparator;

						shoutcastStatus += getString(R.string.metadata_max_listeners, result.maxListeners);

						shoutcastStatus += lineSeparator;

						shoutcastStatus += getString(R.string.metadata_bitrate, result.bitrate);
					}
					else
					{
						trackInfoTitle = item.title;
					}

					trackInfoShoutcast = shoutcastStatus;
					// Artist, album and year are always cleared here, so onPrepareDialog hides
					// those sections for any item shown through this path.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;

					trackInfoScrollY = 0;

					showingTrackInfo = true;

					showDialog(2);

					hasNewHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Applies the mode to the service and to this playlist, stores its name under "REPEAT_MODE" in
	 * the shared preference file, and shows a message only when one is given; commit writes
	 * synchronously.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}

		if (playlist != null)
		{
			playlist.repeatMode = mode;
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			if (message != null && message.length() > 0)
			{
				if (toast == null)
				{
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}

				if (toast != null)
				{
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	/**
	 * The same listener receives both buttons and tells them apart by its which argument; a
	 * back-press dismissal goes to cancelListener instead.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener resultListener, DialogInterface.OnCancelListener cancelListener)
	{
		new AlertDialog.Builder(this)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, resultListener)
						.setNegativeButton(android.R.string.cancel, resultListener)
						.setOnCancelListener(cancelListener)
						.create().show();
	}

	/**
	 * Second step of setting a sound: the pending pair is stored first because a permission grant
	 * arrives later in onRequestPermissionsResult, where the request code equals type (1, 2 or 3).
	 */
	private void requestStoragePermission(int type, final int position)
	{
		pendingPermissionType = type;
		pendingTrackPosition = position;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// When Android asks for a rationale, the user must confirm before the system prompt is
			// shown; declining or cancelling clears the pending pair.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				showConfirmDialog(getString(R.string.file_save_permission_request),
								  new DialogInterface.OnClickListener()
								  {
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											switch (which)
											{
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(	Podcast_1604923279_9dff33cc4f.this,
																					new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
																					pendingPermissionType);
												break;

											case DialogInterface.BUTTON_NEGATIVE:
											default:
												pendingPermissionType = -1;
												pendingTrackPosition = -1;
												break;
											}
										}
								  },
								  new DialogInterface.OnCancelListener()
								  {
										@Override
										public void onCancel(DialogInterface dialog)
										{
											pendingPermissionType = -1;
											pendingTrackPosition = -1;
										}
								  });
			}
			else
			{
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
			}
		}
		else
		{
			// With the permission already granted the sound is set immediately and the pending
			// pair is cleared.
			switch (type)
			{
			case 1:
				setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setAsSound(position, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
			}

			pendingPermissionType = -1;
			pendingTrackPosition = -1;
		}
	}

	/**
	 * Below API 23 writing system settings needs no runtime grant, so the result is true.
	 */
	private boolean canWriteSettings()
	{
		boolean result = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			result = Settings.System.canWrite(this);
		}

		return result;
	}

	/**
	 * First step of setting a sound on newer Android: the user confirms, then the system
	 * write-settings screen for this package opens with request code 50, and onActivityResult
	 * continues with the storage step.
	 */
	private void requestWriteSettingsPermission(final int type, final int position)
	{
		pendingPermissionType = type;
		pendingTrackPosition = position;

		showConfirmDialog(getString(R.string.write_settings_permission_request),
				  new DialogInterface.OnClickListener()
				  {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
							case DialogInterface.BUTTON_POSITIVE:
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);

								Uri uri = Uri.parse("package:com.mivorio.dev468896.app500418");

								intent.setData(uri);

								startActivityForResult(intent, 50);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingPermissionType = -1;
								pendingTrackPosition = -1;
								break;
							}
						}
				  },
				  new DialogInterface.OnCancelListener()
				  {
						@Override
						public void onCancel(DialogInterface dialog)
						{
							pendingPermissionType = -1;
							pendingTrackPosition = -1;
						}
				  });
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// After returning from the settings screen the grant is checked again; when it was given
		// and a request is still pending, the chain continues to the storage permission.
		if (requestCode == 50)
		{
			if (canWriteSettings())
			{
				if (pendingPermissionType != -1 && pendingTrackPosition != -1)
				{
					requestStoragePermission(pendingPermissionType, pendingTrackPosition);
				}
			}
			else
			{
				pendingPermissionType = -1;
				pendingTrackPosition = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
		case 1:
		{
			// Each result uses pendingTrackPosition as stored before the prompt; a denied grant
			// does nothing.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setAsSound(pendingTrackPosition, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		}

		case 2:
		{
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setAsSound(pendingTrackPosition, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		}

		case 3:
		{
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setAsSound(pendingTrackPosition, RingtoneManager.TYPE_ALARM);
			}
			break;
		}

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}

		// These need to be reset no matter what
		pendingPermissionType = -1;
		pendingTrackPosition = -1;
	}

	/**
	 * Maps a RingtoneManager type to its label; any other type throws, and setAsSound is only
	 * called with the three RingtoneManager constants handled here.
	 */
	private String soundTypeName(int type)
	{
		int nameResId;

		switch (type)
		{
		case RingtoneManager.TYPE_RINGTONE:
			nameResId = R.string.ringtone;
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			nameResId = R.string.notification_sound;
			break;

		case RingtoneManager.TYPE_ALARM:
			nameResId = R.string.alarm_sound;
			break;

		default:
			throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
		}

		return getString(nameResId);
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream, and, for ringtones, that the device has telephony; it then hands
	 * the item, the playlist folder and the type to SetRingtoneService, whose replies arrive at
	 * SetRingtoneReceiver.
	 */
	private void setAsSound(int position, int type)
	{
		if (isExternalStorageMounted())
		{
			if (playlist != null)
			{
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;

				if (item != null)
				{
					if (item.type.isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)), Toast.LENGTH_LONG).show();
						return;
					}

					if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}

					final Intent soundIntent = new Intent(this, SetRingtoneService.class);

					soundIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
					soundIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					soundIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);

					startService(soundIntent);
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	private boolean hasTelephony()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// A missing TelephonyManager counts as having telephony, so only a device that reports
		// PHONE_TYPE_NONE is refused a ringtone.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isExternalStorageMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Creates the adapter on first use with this activity as click and context-menu listener, or
	 * gives the existing adapter the new playlist; it then restores the saved scroll position and
	 * performs any pending auto-play.
	 */
	private void updateAdapter()
	{
		if (recyclerView == null)
		{
			return;
		}

		if (recyclerView.getAdapter() == null)
		{
			recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService,
					R.layout.podcast_list_row_podcast_1604923279_9dff33cc4f));
		}
		else
		{
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();

			if (adapter != null)
			{
				adapter.setPlaylist(playlist);

				if (audioCacheService != null)
				{
					adapter.setCache(audioCacheService);
				}
			}
		}

		restoreListScrollPosition2();

		if (playlist != null && audioService != null)
		{
			if (autoPlayTrack >= 0)
			{
				boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());

				// Because && binds tighter than ||, playback starts when the service is stopped,
				// or paused on another playlist; paused on this same playlist it is left paused,
				// and autoPlayTrack is cleared either way.
				if (audioService.isStopped() || audioService.isPaused() && !playlistIsCurrent)
				{
					playTrack(autoPlayTrack);
				}

				autoPlayTrack = -1;
			}
			else
			{
				// Without an auto-play track or a refresh request there is nothing to start, and
				// refreshPending keeps its value.
				if (!refreshPending)
				{
					return;
				}

				boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());

				if (audioService.isStopped() || audioService.isPaused() && !playlistIsCurrent)
				{
					playTrack(0);
				}
			}

			refreshPending = false;
		}
	}

	/**
	 * Sets the playlist's current index, hands the playlist to the service and sends a PLAY intent
	 * for that index, including the saved resume position from the cache when there is one (0 or
	 * more).
	 */
	private void playTrack(int selectedIndex)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(selectedIndex);
		}

		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		// The item is taken from the adapter rather than the playlist, so nothing plays when the
		// list has no adapter yet.
		AudioItem selectedItem = adapter != null ? adapter.getItem(selectedIndex) : null;

		if (selectedItem != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;

			audioService.setAutoPlay(true);

			Intent action = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

			action.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", selectedIndex);

			if (audioCacheService != null)
			{
				int seekPosition = audioCacheService.getPosition(selectedItem.uri);

				if (seekPosition >= 0)
				{
					action.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
				}
			}

			startService(action);

			trackTitleView = null;

			// If the service is not bound, the same play intent is also used to bind it, so a
			// start made while unbound reconnects this screen to the service.
			if (!audioServiceBound)
			{
				audioServiceBindRequested = true;

				bindService(action, audioServiceConnection, BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Stores the text for state saving, then writes it to the title view if the layout has one.
	 */
	private void setTrackTitle(String text)
	{
		statusText = text;

		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
	}

	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			final int id = view.getId();

			// Play sends the playlist's current index, or 0 when there is no playlist, after
			// giving the service this playlist.
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;

					final Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());

					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

					startService(playIntent);

					getEventName();
					getString(R.string.Podcast_1604923279_9dff33cc4f_activity_title);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());

					startService(pauseIntent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					final Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());

					startService(stopIntent);
				}
			}
			else if (id == R.id.prev)
			{
				// With this playlist in the service, previous and next go through the service;
				// otherwise only the local current index moves and the rows redraw.
				if (isCurrentPlaylistPlaying())
				{
					final Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass());

					startService(prevIntent);
				}
				else if (playlist != null)
				{
					playlist.previous();

					RecyclerView.Adapter adapter = recyclerView.getAdapter();

					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isCurrentPlaylistPlaying())
				{
					final Intent nextIntent = new Intent(audioService.getNextAction(), null, this,
							audioService.getClass());

					startService(nextIntent);
				}
				else if (playlist != null)
				{
					playlist.next(Playlist.AdvanceReason.MANUAL);

					RecyclerView.Adapter adapter = recyclerView.getAdapter();

					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle)
			{
				if (resolveShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
				{
					Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
					getString(R.string.audio_shuffle_is_on);
				}
				else
				{
					Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
					getString(R.string.audio_shuffle_is_off);
				}
			}
			else if (id == R.id.indicator_repeat)
			{
				switch (Playlist.RepeatMode.OFF)
				{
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
	}

	/**
	 * Builds the long-press menu for one row; the group ids chosen here (11 to 19 and 4) are the
	 * switch cases in onContextItemSelected, and each item id is the track position. Without a
	 * cache service only the share entry can appear.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int id)
	{
		if (playlist == null || !playlist.isValidIndex(id))
		{
			return;
		}

		AudioItem item = playlist.getItem(id);

		if (item != null)
		{
			menu.setHeaderTitle(item.title);
		}
		else
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		if (audioCacheService != null)
		{
			// Remote items that are not local files and not yet cached get download, cancel,
			// stream, pause, stop and rewind choices; cached or local items get play, pause, stop,
			// rewind and delete.
			if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.uri))
			{
				if (downloadOptionsEnabled)
				{
					CacheItem.CacheStatus status;

					// Download is offered unless the item is already queued, downloading,
					// downloaded or playing; "download and play" is also hidden while the item is
					// streaming.
					boolean canDownload = audioCacheService != null
							&& (status = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.QUEUED
							&& status != CacheItem.CacheStatus.DOWNLOADING
							&& status != CacheItem.CacheStatus.DOWNLOADED
							&& status != CacheItem.CacheStatus.PLAYING;

					if (canDownload)
					{
						if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING)
						{
							menu.add(11, id, Menu.NONE, R.string.audio_context_menu_download_and_play);
						}

						menu.add(12, id, Menu.NONE, R.string.audio_context_menu_download);
					}
				}

				boolean downloading = audioCacheService != null && audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING;

				if (downloading)
				{
					menu.add(13, id, Menu.NONE, R.string.audio_context_menu_cancel_download);
				}

				CacheItem.CacheStatus streamStatus;

				boolean canStream = audioCacheService != null
						&& (streamStatus = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.STREAMING
						&& streamStatus != CacheItem.CacheStatus.DOWNLOADING
						&& streamStatus != CacheItem.CacheStatus.DOWNLOADED
						&& streamStatus != CacheItem.CacheStatus.PLAYING;

				if (canStream)
				{
					menu.add(14, id, Menu.NONE, R.string.audio_context_menu_stream);
				}

				boolean isCurrentPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());

				// Only the row at the playlist's current index, and only while the service holds
				// this playlist, counts as current for pause and stop.
				boolean playlistIsCurrent = isCurrentPlaylist && playlist.isCurrentIndex(id);

				if (playlistIsCurrent && audioService.isPlaying())
				{
					menu.add(16, id, Menu.NONE, R.string.audio_context_menu_pause);
				}

				// Rewind is offered for the current track when the live position is past 0, and
				// for any other track when the cache has a saved position past 0.
				if (playlistIsCurrent && (audioService.isPlaying() || audioService.isPaused()))
				{
					menu.add(17, id, Menu.NONE, R.string.audio_context_menu_stop);

					if (audioService != null && audioService.getPosition() > 0)
					{
						menu.add(18, id, Menu.NONE, R.string.audio_context_menu_rewind);
					}
				}
				else if (audioCacheService.getPosition(item.uri) > 0)
				{
					menu.add(18, id, Menu.NONE, R.string.audio_context_menu_rewind);
				}
			}
			else
			{
				boolean isCurrentPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());

				boolean playlistIsCurrent = isCurrentPlaylist && playlist.isCurrentIndex(id);

				// The playback state here comes from playlist.state, which syncWithAudioService
				// copies from the service.
				AudioService.PlaybackState playbackState = playlist.state;

				if (!playlistIsCurrent || playbackState != AudioService.PlaybackState.Playing)
				{
					menu.add(15, id, Menu.NONE, R.string.audio_context_menu_play);
				}

				if (playlistIsCurrent)
				{
					if (playbackState == AudioService.PlaybackState.Playing ||
						playbackState == AudioService.PlaybackState.Preparing)
					{
						menu.add(16, id, Menu.NONE, R.string.audio_context_menu_pause);
					}

					if (playbackState != AudioService.PlaybackState.Stopped)
					{
						menu.add(17, id, Menu.NONE, R.string.audio_context_menu_stop);
					}

					if (audioService != null && audioService.getPosition() > 0)
					{
						menu.add(18, id, Menu.NONE, R.string.audio_context_menu_rewind);
					}
				}
				else if (audioCacheService.getPosition(item.uri) > 0)
				{
					menu.add(18, id, Menu.NONE, R.string.audio_context_menu_rewind);
				}

				if (item != null && audioCacheService.isCached(item.uri))
				{
					menu.add(19, id, Menu.NONE, R.string.audio_context_menu_delete);
				}
			}
		}

		if (shareEnabled)
		{
			menu.add(4, id, Menu.NONE, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Opens the episode screen for the tapped track; only the index travels in the intent, so the
	 * playlist is published through the manager's static setter, and the launch goes through the
	 * interstitial helper.
	 */
	@Override
	public final void onItemClick(int id)
	{
		if (id < 0)
		{
			return;
		}

		// Show the episode activity for this track.
		final Intent detailsIntent = new Intent(this, Podcast_1604923279_9dff33cc4f_Episode.class);

		detailsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		detailsIntent.putExtra("TRACK_INDEX", id);

		Podcast_1604923279_9dff33cc4f_PlaylistManager.setCurrentPlaylist(playlist);

		AdLoader.showInterstitial(this, new IntentLauncher(this, detailsIntent));
	}

	/**
	 * Sets up the list, restores dialog and menu state from a saved bundle, reads the auto-play
	 * extra only on a fresh start, then obtains the playlist either from the manager or directly
	 * from resources.
	 */
	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604923279_9dff33cc4f_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);

		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);

		recyclerView.setLayoutManager(layoutManager);

		boolean gettingTrackInfo;

		if (savedInstance != null)
		{
			gettingTrackInfo = savedInstance.getBoolean("ShowingTrackInfo");
			showingTrackInfo = gettingTrackInfo;
			lastBadHtml = savedInstance.getString("LastBad7Html");
			// A saved pendingItem means a track-info fetch was interrupted; gettingTrackInfo then
			// forces a zero max age for the playlist load below.
			pendingItem = (AudioItem) savedInstance.getParcelable("GettingTrackInfo");

			if (pendingItem != null)
			{
				gettingTrackInfo = true;
			}

			trackInfoTitle = savedInstance.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstance.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstance.getString("TrackInfoArtist");
			trackInfoYear = savedInstance.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstance.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstance.getString("TrackInfoDescription");

			trackInfoScrollY = savedInstance.getInt("TrackInfoScrollY", 0);

			statusText = savedInstance.getString("StatusText");

			if (statusText != null)
			{
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstance.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstance.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstance.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			gettingTrackInfo = false;
		}

		Intent intent = getIntent();

		if (intent != null && savedInstance == null)
		{
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);

			intent.getBooleanExtra("fromNotification", false);
		}

		refreshPending = false;

		// While the manager is already loading or expanding no new request is sent; the result
		// will still arrive by broadcast once the receivers are registered in onStart.
		if (!Podcast_1604923279_9dff33cc4f_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604923279_9dff33cc4f_track_types, R.array.Podcast_1604923279_9dff33cc4f_track_files);

			if (playlistExpandable)
			{
				needRefreshAction = true;

				// With no info dialog open or pending the cached list may be up to 24*60*60*1000 =
				// 86,400,000 ms old; otherwise 0 is passed.
				loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 24*60*60*1000L : 0L);
			}
			else
			{
				// Lists that need no expansion are built synchronously from the four resource
				// arrays and shown at once.
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);

				builder.id = "Podcast_1604923279_9dff33cc4f/podcast_playlist_144";

				builder = builder.addTracks(this,
										R.array.Podcast_1604923279_9dff33cc4f_track_files,
										R.array.Podcast_1604923279_9dff33cc4f_track_titles,
										R.array.Podcast_1604923279_9dff33cc4f_track_descriptions,
										R.array.Podcast_1604923279_9dff33cc4f_track_types);

				builder.source = Playlist.PlaylistSource.MANUAL;
				builder.shuffleMode = resolveShuffleMode();
				builder.repeatMode = Playlist.RepeatMode.OFF;
				builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604923279_9dff33cc4f_Episode";

				playlist = builder.build();

				updateAdapter();
			}
		}
		else
		{
			if (savedInstance == null)
			{
				// After a fresh start while the manager is busy, the refresh action is shown only
				// for expandable lists; on recreation the restored flags are kept.
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604923279_9dff33cc4f_track_types, R.array.Podcast_1604923279_9dff33cc4f_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Podcast_1604923279_9dff33cc4f_PlaylistManager.isExpanding(this))
			{
				startRefreshAnimation();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		if (defaultDisplay != null)
		{
			displayRotation = defaultDisplay.getRotation();
		}
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Saves the first fully visible row and the playback state before the activity can be
		// stopped.
		saveListState();

		retainingInstance = false;
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		retainingInstance = true;

		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Back from the background, an expandable list is refreshed according to the manager's
		// stored status: EXPANDED triggers a new expansion and SAVED a load of a copy up to 24
		// hours old.
		if (playlistExpandable)
		{
			AdLoader.reset();

			PlaylistStatus status = Podcast_1604923279_9dff33cc4f_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
				return;
			}

			if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(24*60*60*1000L);
			}
		}
	}

	@Override
	public void onDestroy()
	{
		// Cancels an outstanding track-info fetch with interruption so its callback does not open
		// a dialog on a destroyed activity.
		if (pendingTrackInfoTask != null)
		{
			pendingTrackInfoTask.cancel(true);
			pendingTrackInfoTask = null;
		}

		pendingItem = null;
		audioService = null;

		super.onDestroy();
	}

	/**
	 * Binds the audio service with a START intent and starts then binds the cache service, each
	 * only when neither bound nor already requested; it then registers the four local receivers,
	 * each only if not yet registered. onStop reverses every step.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		if (!audioServiceBound && !audioServiceBindRequested)
		{
			audioServiceBindRequested = true;

			Intent action = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);

			action.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

			bindService(action, audioServiceConnection, BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound && !cacheBindRequested)
		{
			cacheBindRequested = true;

			Intent action = new Intent(	"com.mivorio.dev468896.app500418.AudioCache.action.START", null,
										getApplicationContext(), AudioCacheService.class);

			// The cache service is started as well as bound, so it keeps running, for example to
			// finish downloads, after this screen unbinds.
			startService(action);

			bindService(action, cacheServiceConnection, BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else
		if (cacheServiceBound && audioCacheService != null)
		{
			// When the cache service is still bound from before, only the merge and the selection
			// of this channel's cache file are repeated.
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604923279_9dff33cc4f_cache.dat");
		}

		if (cacheReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter();

			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");

			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver = new AudioCacheServiceReceiver();

			if (cacheReceiver != null)
			{
				broadcastManager.registerReceiver(cacheReceiver, intentFilter);
			}
		}

		if (audioServiceReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter();

			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");

			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();

			if (audioServiceReceiver != null)
			{
				broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter();

			intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");

			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver();

			if (ringtoneReceiver != null)
			{
				broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter();

			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923279_9dff33cc4f.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923279_9dff33cc4f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923279_9dff33cc4f.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923279_9dff33cc4f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923279_9dff33cc4f.PlaylistManager.broadcast.ERROR");

			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver();

			if (playlistReceiver != null)
			{
				broadcastManager.registerReceiver(playlistReceiver, intentFilter);
			}
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// An expandable list is saved on stop unless the manager is busy saving or expanding,
		// which could otherwise write over its result.
		if (playlistExpandable)
		{
			if (!Podcast_1604923279_9dff33cc4f_PlaylistManager.isSavingOrExpanding(this))
			{
				savePlaylist();
			}
		}

		// The running sync is cancelled before the services go away, since it reads both of them
		// in the background.
		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (audioServiceBound)
		{
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBindRequested = false;
		}

		// The adapter drops its cache reference before the cache is released and unbound, so rows
		// never query a released service.
		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();

		if (adapter != null)
		{
			adapter.setCache(null);
		}

		AudioCacheService.release(this, audioCacheService);

		if (cacheServiceBound)
		{
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheBindRequested = false;
			audioCacheService = null;
		}

		if (cacheReceiver != null)
		{
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		if (audioServiceReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null)
		{
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;

		stopRefreshAnimation();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (pendingItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The dialog's scroll offset is read only while it is open; otherwise the last stored
		// value stays in the field.
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);

			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (showShareAction)
		{
			MenuItem share = menu.findItem(R.id.share);

			if (share != null)
			{
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (share != null)
				{
					share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					share.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		// The refresh item is kept only when the list can be refreshed; a deferred animation
		// starts as soon as the item exists.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (startProgressWhenReady)
			{
				startRefreshAnimation();
			}
		}
		else
		{
			refreshMenuItem = null;

			menu.removeItem(R.id.refresh);
		}

		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// "Go to current track" is visible only when the service holds this playlist and it has a
		// current index.
		MenuItem menuItem = menu.findItem(R.id.goto_current_track);

		if (menuItem != null)
		{
			boolean enabled = false;

			if (playlist != null && audioService != null)
			{
				boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();

				if (playlistIsCurrent && currentTrackIndex != -1)
				{
					enabled = true;
				}
			}

			menuItem.setVisible(enabled);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;

		switch (item.getItemId())
		{
		case R.id.goto_current_track:
		{
			boolean playlistIsCurrent = false;
			int currentTrackIndex = -1;

			if (playlist != null && audioService != null)
			{
				playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				currentTrackIndex = playlist.getCurrentIndex();
			}

			if (!playlistIsCurrent || currentTrackIndex == -1)
			{
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			else
			{
				// Show the episode activity for the current track.
				final Intent detailsIntent = new Intent(this, Podcast_1604923279_9dff33cc4f_Episode.class);
				detailsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				detailsIntent.putExtra("TRACK_INDEX", currentTrackIndex);
				Podcast_1604923279_9dff33cc4f_PlaylistManager.setCurrentPlaylist(playlist);
				startActivity(detailsIntent);
			}
		}
		break;

		case R.id.preferences:
		{
			Intent preferencesIntent = new Intent(this, PodcastPreferences.class);

			startActivity(preferencesIntent);
		}
		break;

		case R.id.refresh:
			// The scroll position is saved before expanding, so updateAdapter can restore it once
			// the expanded list arrives.
			saveListState();

			expandPlaylist();

			getEventName();
			getString(R.string.Podcast_1604923279_9dff33cc4f_activity_title);
			break;

		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
			}
			else
			{
				handled = false;
			}
			break;

		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(Playlist.RepeatMode.OFF, null);
			}
			else
			{
				handled = false;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
			}
			else
			{
				handled = false;
			}
			break;

		case R.id.share:
		{
			String shareText = "";

			// A prepared service supplies the now-playing text (unless it is the no_track
			// placeholder) followed by the current item's URI; otherwise the playlist's current
			// item is described, and if both give nothing the activity title is used.
			if (audioService != null && audioService.isPrepared())
			{
				String nowPlaying = audioService.getNowPlayingText();

				if (nowPlaying != null && nowPlaying.length() > 0 &&
					!nowPlaying.equals(getString(R.string.no_track)))
				{
					shareText = getString(R.string.listening_to, nowPlaying);
				}

				AudioItem trackForUri = audioService.getCurrentItem();

				if (trackForUri != null)
				{
					if (shareText.length() > 0)
					{
						shareText += " ";
					}
					shareText += trackForUri.uri;
				}
			}
			else if (playlist != null && playlist.getCurrentIndex() != -1)
			{
				shareText = describeTrack(playlist.getCurrentItem());
			}

			if (shareText.length() == 0)
			{
				shareText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, shareTrackIndex));
			}

			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

			startActivity(sendIntent);
		}
		break;

		case R.id.shuffle_mode_off:
		{
			Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			handled = false;
		}
		break;

		case R.id.shuffle_mode_on:
		{
			Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
			handled = false;
		}
		break;

		case R.id.stop:
			if (audioService != null)
			{
				final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			break;

		default:
			handled = false;
			break;
		}

		// Unhandled items, and repeat choices made without a playlist, fall through to the base
		// activity.
		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		// Refreshes the info dialog: each optional section shows its heading, divider and text
		// only when its string is non-empty and is set to GONE otherwise, and the saved scroll
		// offset is reapplied after layout.
		if (id == 2)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

				if (titleText != null)
				{
					titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle :
										getString(R.string.track_has_no_title));
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}

					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}

					if (artistText != null)
					{
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.GONE);
					}

					if (artistLine != null)
					{
						artistLine.setVisibility(View.GONE);
					}

					if (artistText != null)
					{
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.VISIBLE);
					}

					if (albumLine != null)
					{
						albumLine.setVisibility(View.VISIBLE);
					}

					if (albumText != null)
					{
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.GONE);
					}

					if (albumLine != null)
					{
						albumLine.setVisibility(View.GONE);
					}

					if (albumText != null)
					{
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.VISIBLE);
					}

					if (yearLine != null)
					{
						yearLine.setVisibility(View.VISIBLE);
					}

					if (yearText != null)
					{
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.GONE);
					}

					if (yearLine != null)
					{
						yearLine.setVisibility(View.GONE);
					}

					if (yearText != null)
					{
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.VISIBLE);
					}

					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.VISIBLE);
					}

					if (shoutcastText != null)
					{
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.GONE);
					}

					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.GONE);
					}

					if (shoutcastText != null)
					{
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.VISIBLE);
					}

					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.VISIBLE);
					}

					if (descriptionText != null)
					{
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						final ScrollView scrollView =
								(ScrollView) trackInfoView.findViewById(R.id.scrollview);

						if (scrollView != null)
						{
							// scrollTo is posted because the new text has not been laid out yet,
							// and scrolling before layout could not reach the saved offset.
							scrollView.post(new Runnable()
							{
								@Override
								public void run()
								{
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.GONE);
					}

					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.GONE);
					}

					if (descriptionText != null)
					{
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3)
		{
			// Progress dialog 3 starts the fetch for pendingItem: live streams use Downloader
			// unless the URI matches lastBadHtml, assets use AssetInfoTask, and any other item
			// uses MetadataLoadTask; each callback ends in startTrackInfoLoad.
			final AudioItem item = pendingItem;

			if (item != null)
			{
				if (item.type.isLiveStream())
				{
					if (hasNewHtml(item.uri))
					{
						pendingItem = item;

						Downloader.DownloadListener2 callback = new Downloader.DownloadListener2()
						{
							@Override
							public void onDownloadComplete(DownloadResult result)
							{
								startTrackInfoLoad(item, result);
							}
						};

						Downloader task = new Downloader(callback);

						pendingTrackInfoTask = task;

						task.execute(new String[] {item.uri});
						return;
					}

					startTrackInfoLoad(item, DownloadResult.empty());
					return;
				}

				pendingItem = item;

				MetadataListener callback = new MetadataListener()
				{
					@Override
					public void onMetadataLoaded(TrackInfo result)
					{
						startTrackInfoLoad(item, DownloadResult.empty());
					}
				};

				if (item.isAsset())
				{
					AssetInfoTask task = new AssetInfoTask(callback);

					pendingTrackInfoTask = task;

					try
					{
						String folder = playlist != null ? playlist.folder : null;
						// The asset path is prefixed with the playlist folder when one is set, for
						// example folder "audio" and URI "a.mp3" give "audio/a.mp3".
						String path = folder != null && !"".equals(folder) ? folder + "/" + item.uri : item.uri;

						task.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
						return;
					}
					catch (IOException e)
					{
						// When the asset cannot be opened, the dialog still shows the item's basic
						// details instead of waiting forever.
						e.printStackTrace();

						pendingTrackInfoTask = null;
						pendingItem = null;

						if (handler != null)
						{
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									startTrackInfoLoad(item, DownloadResult.empty());
								}
							});
						}
						return;
					}
				}

				MetadataLoadTask task = new MetadataLoadTask(callback);

				pendingTrackInfoTask = task;

				task.execute(new String[] {item.uri});
				return;
			}

			// With no pending item the progress dialog is removed through a post, since this
			// method runs while the dialog is being prepared.
			if (handler != null)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						removeDialog(3);
					}
				});
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
		case 2:
		{
			LayoutInflater inflater = LayoutInflater.from(this);

			// The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState can
			// reach its child views.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder = builder.setCancelable(true);
			builder = builder.setView(trackInfoView);
			builder = builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					showingTrackInfo = false;
				}
			});
			builder = builder.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					showingTrackInfo = false;
				}
			});
			dialog = builder.create();
		}
		break;

		case 3:
		{
			ProgressDialog progressDialog = new ProgressDialog(this);

			dialog = progressDialog;

			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
			    @Override
			    public void onCancel(DialogInterface dialog)
			    {
			        // Cancelling the progress dialog stops the fetch and removes the dialog, so a
			        // later showDialog(3) starts a fresh one.
			        if (pendingTrackInfoTask != null)
			        {
			            pendingTrackInfoTask.cancel(true);

			            pendingTrackInfoTask = null;
			            pendingItem = null;

			            Podcast_1604923279_9dff33cc4f.this.removeDialog(3);
			        }
			    }
			});
		}
		break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Scrolls to the row saved under "listIndex" in this activity's own preferences, or to 0 when
	 * nothing was saved.
	 */
	private void restoreListScrollPosition2()
	{
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null)
		{
			int listPosition = prefs.getInt("listIndex", 0);

			if (layoutManager != null)
			{
				layoutManager.scrollToPosition(listPosition);
			}
		}
	}

	private void saveListState()
	{
		if (layoutManager != null)
		{
			int position = layoutManager.findFirstCompletelyVisibleItemPosition();

			// findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, for
			// example in an empty list, so 0 is stored instead.
			if (position == -1)
			{
				position = 0;
			}

			SharedPreferences listStatus = getPreferences(MODE_PRIVATE);

			if (listStatus != null)
			{
				SharedPreferences.Editor editor = listStatus.edit();

				if (editor != null)
				{
					editor.putInt("listIndex", position);

					if (playlist != null)
					{
						editor.putString("playerState", playlist.state.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}

					editor.commit();
				}
			}
		}
	}

	private Playlist.ShuffleMode resolveShuffleMode()
	{
		Playlist.ShuffleMode result = Playlist.ShuffleMode.SEQUENTIAL;

		if (result == null)
		{
			if (playlist != null)
			{
				result = playlist.shuffleMode;
			}
			else if (audioService != null)
			{
				result = audioService.getShuffleMode();
			}
			else
			{
				result = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}

		return result;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Menu item ids are track positions set in onCreateItemContextMenu, and the group id
		// selects the action.
		final int itemId = item.getItemId();

		if (itemId == -1)
		{
			return super.onContextItemSelected(item);
		}

		final int groupId = item.getGroupId();

		// Group 6 opens the track-info flow: the item is stored as pending and the progress dialog
		// starts the fetch.
		if (groupId == 6)
		{
			if (playlist != null)
			{
				AudioItem selectedItem = playlist.getItem(itemId);

				if (selectedItem != null)
				{
					pendingItem = selectedItem;
					showDialog(3);
				}
			}

			return true;
		}

		switch (groupId)
		{
		case 1:
			// Sound actions run only when allowed; the chain asks for write-settings first when it
			// is missing, and for storage after that.
			if (ringtoneAllowed)
			{
			    if (canWriteSettings())
			    {
					requestStoragePermission(1, itemId);
				}
				else
				{
					requestWriteSettingsPermission(1, itemId);
				}
			}
			break;

		case 2:
			if (notificationAllowed)
			{
			    if (canWriteSettings())
			    {
					requestStoragePermission(2, itemId);
				}
				else
				{
					requestWriteSettingsPermission(2, itemId);
				}
			}
			break;

		case 3:
			if (alarmAllowed)
			{
			    if (canWriteSettings())
			    {
					requestStoragePermission(3, itemId);
				}
				else
				{
					requestWriteSettingsPermission(3, itemId);
				}
			}
			break;

		case 4:
			if (shareEnabled)
			{
				Intent sendIntent = null;

				if (playlist != null)
				{
					// Sharing a single row uses describeTrack for that item, and the activity
					// title when the description is empty.
					AudioItem trackForDescription = playlist.getItem(itemId);

					if (trackForDescription != null)
					{
						String description = describeTrack(trackForDescription);

						if (description.length() == 0)
						{
							description = getString(R.string.listening_to,
									ActivityUtils.getActivityTitle(this, shareTrackIndex));
						}

						sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_TEXT, description);
					}
					else
					{
						Toast.makeText(this, R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

				if (sendIntent != null)
				{
					startActivity(sendIntent);
				}
			}
			break;

		case 11:
		{
			if (playlist != null)
			{
				AudioItem selectedItem = playlist.getItem(itemId);

				// Download-and-play builds a play PendingIntent with a fresh request code so the
				// service can start playback once the file is downloaded; without a bound cache
				// the same request goes to the cache service as a DOWNLOAD intent with the
				// auto-play extras.
				if (selectedItem != null && selectedItem.isRemote() && !selectedItem.type.isLiveStream())
				{
					int requestCode = RequestCodes.next();

					// Download the file, then start the audio service with this intent.
					PendingIntent playPending = buildPlayPendingIntent(	Podcast_1604923279_9dff33cc4f.this,
							playlist,
							itemId,
							selectedItem.title,
							requestCode);

					if (playPending != null)
					{
						if (audioCacheService != null)
						{
							audioCacheService.download(selectedItem.uri, false, true, playPending);
						}
						else
						{
							final Intent cacheIntent =
								new Intent(	"com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);

							cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
							cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playPending);
							startService(cacheIntent);
						}

						getEventName();
						getString(R.string.Podcast_1604923279_9dff33cc4f_activity_title);
					}
					else
					{
						Toast.makeText(Podcast_1604923279_9dff33cc4f.this,
								R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		break;

		case 12:
		{
			if (playlist != null)
			{
				AudioItem selectedItem = playlist.getItem(itemId);

				if (selectedItem != null && selectedItem.isRemote() && !selectedItem.type.isLiveStream())
				{
					// A plain download goes through the bound cache when there is one, and
					// otherwise as a DOWNLOAD intent with auto-play off.
					if (audioCacheService == null)
					{
						final Intent cacheIntent =
							new Intent(	"com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);

						cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
						cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);

						startService(cacheIntent);
					}
					else
					{
						audioCacheService.download(selectedItem.uri, false);
					}
				}
			}
		}
		break;

		case 13:
		{
			if (playlist != null && audioCacheService != null)
			{
				final AudioItem selectedItem = playlist.getItem(itemId);

				if (selectedItem != null)
				{
					audioCacheService.cancelDownload(selectedItem.uri);
				}
			}
		}
		break;

		case 14:	// stream
		case 15:	// play
			playTrack(itemId);

			getEventName();
			getString(R.string.Podcast_1604923279_9dff33cc4f_activity_title);
			break;

		case 16:
			// Pause and stop act only when the service holds this playlist and the chosen row is
			// its current track.
			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
			{
				audioService.playerType = 2;
				audioService.setAutoPlay(true);

				Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

				startService(pauseIntent);
			}
			break;

		case 17:
			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
			{
				audioService.playerType = 2;
				audioService.setAutoPlay(true);

				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

				startService(stopIntent);
			}
			break;

		case 18:
		{
			if (audioService != null && playlist != null)
			{
				boolean rewound = false;

				// Rewinding the current track seeks the live player to 0 and also clears the saved
				// position; for any other track only the saved cache position is reset, and the
				// rows redraw when either happened.
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
				{
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
					audioService.seekTo(0);

					if (audioCacheService != null)
					{
						audioCacheService.setPosition(playlist.getUri(itemId), 0);
					}

					rewound = true;
				}
				else if (audioCacheService != null)
				{
					audioCacheService.setPosition(playlist.getUri(itemId), 0);

					rewound = true;
				}

				if (rewound)
				{
					RecyclerView.Adapter adapter = recyclerView.getAdapter();

					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		break;

		case 19:
		{
			if (playlist != null)
			{
				AudioItem selectedItem = playlist.getItem(itemId);

				if (selectedItem != null)
				{
					// Deletion uses the bound cache if present, otherwise a DELETE intent; the
					// DELETED broadcast later confirms it with a toast.
					if (audioCacheService == null)
					{
						final Intent cacheIntent =
							new Intent(	"com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);

						cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);

						startService(cacheIntent);
					}
					else
					{
						audioCacheService.delete(selectedItem.uri);
					}
				}
			}
		}
		break;

		default:
			return super.onContextItemSelected(item);
		}

		return true;
	}

	@Override
	protected final boolean isAdEnabled()
	{
		return adGate.isEnabled(this, "none");
	}

	@Override
	protected final boolean isHomeActivity()
	{
		return false;
	}

	@Override
	protected final String getActivityType()
	{
		return "Podcast";
	}

	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Podcast_1604923279_9dff33cc4f_activity_title);
	}

	@Override
	public final String[] getActivityClasses()
	{
		// The activity class list comes from the shared resource array rather than being built
		// here.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final void setContentLayout()
	{
		setContentView(R.layout.audio_main);
	}

	@Override
	public final void loadAds()
	{
		// After the base class loads its ads, the banner in this layout's ad container is loaded
		// again.
		super.loadAds();

		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}
}
