/*
 * Shows one podcast episode from a playlist and drives its playback and download through two bound
 * services, an audio player and an audio cache. onStart binds both services and registers three
 * local broadcast receivers, and onStop undoes all of it, so every service and receiver reference
 * may be null outside that window and is checked before each use. The shown episode is the
 * playlist entry at trackIndex, and its uri is the key for every cache status, stored position and
 * download broadcast. Service connections, broadcasts and user actions all lead into showTrack,
 * updateSeekBar, syncPlaybackState and updateMenuItems, which read service state again and redraw
 * the seek bar, status text, play and pause buttons and menu items.
 */
package com.mivorio.dev468896.app500418;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivorio.dev468896.app500418.AudioService.PlaybackState;
import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;

import java.util.Date;

public class Podcast_1604923975_11e3dca980_Episode extends MivorioActivity
{
	// Context menu item ids
	private static final int MENU_ITEM_START_DOWNLOAD_AND_PLAY = 11;
	/**
	 * onContextItemSelected switches on these values and passes any other id to the superclass, so
	 * a new entry needs its own distinct value and a matching case there.
	 */
	private static final int MENU_ITEM_START_DOWNLOAD = 12;
	private static final int MENU_ITEM_CANCEL_DOWNLOAD = 13;
	private static final int MENU_ITEM_START_STREAM = 14;
	private static final int MENU_ITEM_PLAY = 15;
	private static final int MENU_ITEM_PAUSE = 16;
	private static final int MENU_ITEM_STOP = 17;
	private static final int MENU_ITEM_REWIND = 18;
	private static final int MENU_ITEM_REMOVE_FILE = 19;

	// Index of this activity in the app's activity list; -1 until resolved
	int activityId = -1;
	// Index of the displayed episode in the playlist
	private int trackIndex = -1;
	/**
	 * Read only by onCreateOptionsMenu: true pins the share item as an always-shown action, false
	 * removes it from the menu.
	 */
	private boolean shareEnabled = true;

	// The default player type
	private PlayerType playerMode = PlayerType.STREAM;

	/**
	 * Shared by all instances; isAdEnabled passes it this activity and the key "none" and returns
	 * its answer unchanged.
	 */
	private static MivorioActivity.AdHelper accessChecker = new MivorioActivity.AdHelper();
	/**
	 * Static and never assigned in this class. When false, the download entries are left out of
	 * the context menu and onPrepareOptionsMenu hides download, cancel and delete.
	 */
	private static boolean downloadsEnabled = true;

	/**
	 * Created with the activity, so delayed work it runs lands back on the thread that built the
	 * activity; used for the timed status refresh after a cache delete.
	 */
	private final Handler handler = new Handler();

	/**
	 * Assigned in onCreate. onStart registers the receivers through it and onStop unregisters
	 * them, so broadcasts reach this screen only between those two calls.
	 */
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * The list this screen shows. When the service already holds an equal list, this field is
	 * pointed at the service's instance so that getCurrentIndex follows the service's progress.
	 */
	private Playlist playlist;
	private AudioService audioService;
	/**
	 * bindRequested is set before bindService is called so onStart does not bind again while the
	 * connection is pending; serviceBound turns true only once onServiceConnected resolves a live
	 * service.
	 */
	private boolean serviceBound;
	private boolean bindRequested;
	private AudioServiceReceiver audioServiceReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;
	/**
	 * Color applied to the play and pause icons and to the control texts by applyTheme; it keeps
	 * this initial value when no toolbar theme attribute resolves.
	 */
	private int toolbarColor = 0xDFFFFFFF;
	/**
	 * These four are captured in onCreateOptionsMenu and stay null until it runs, which is why
	 * every method that toggles them checks for null first.
	 */
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Starts the shown track with the player mode read from preferences in onStart.
	 */
	private class PlayClickListener implements View.OnClickListener
	{
		@Override
		public final void onClick(View view)
		{
			playTrack(playerMode);
			String title = getString(R.string.Podcast_1604923975_11e3dca980_activity_title);
		}
	}

	/**
	 * Has an effect only when the service is on this screen's playlist and track; pausePlayback
	 * checks that before sending the command.
	 */
	private class PauseClickListener implements View.OnClickListener
	{
		@Override
		public final void onClick(View view)
		{
			pausePlayback();
		}
	}

	/**
	 * Found lazily through findViewById and cached; setPlayPauseVisible swaps their visibility and
	 * the click handler on buttonsView.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	/**
	 * One instance of each listener exists, so setPlayPauseVisible can swap the container's
	 * handler back and forth without allocating.
	 */
	private PlayClickListener playListener = new PlayClickListener();
	private PauseClickListener pauseListener = new PauseClickListener();

	/**
	 * Same pattern as the audio service fields: cacheBindRequested guards against a second bind,
	 * cacheServiceBound marks a completed connection.
	 */
	private AudioCacheService audioCacheService;
	private boolean cacheServiceBound;
	private boolean cacheBindRequested;

	private TextView statusText;

	/**
	 * Reconciles this screen's playlist with whatever the audio service already holds, and then
	 * restores the paused blink state.
	 */
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service)
		{
			// The binder holds the service through a reference that may already be cleared; in
			// that case the screen stays unbound and the connection is ignored.
			WeakBinder binder = (WeakBinder)service;
            audioService = (AudioService) binder.reference.get();
            if (audioService == null)
            {
                return;
            }
            serviceBound = true;
            // updateSeekBar reads audioService, so it can only run after the field has been
            // assigned above.
            updateSeekBar();

            // Hand our playlist to the service unless it already has one it is busy with
            if (playlist != null)
            {
                // Three cases follow. With no list in the service, ours is installed. With an
                // equal list, ours is replaced by the service's instance. With a different list,
                // ours is installed only if that list is not preparing, playing or paused, so
                // active playback of another list is left alone.
                Playlist svcList = audioService.getPlaylist();
                if (svcList == null || svcList.size() == 0) {
                    // send playlist to service
                    audioService.setPlaylist(playlist);
                    // The value 2 is the player type that the STATE_CHANGED handler and the
                    // adoption check below compare against to recognise playback started from this
                    // screen.
                    audioService.playerType = 2;
                }
                else {
                    // Same playlist: use the service's instance
                    if (playlist.isSamePlaylist(svcList)) {
                        playlist = svcList;
                    }
                    else {
                        // Different playlist: only replace it if the service is not preparing, playing or paused
                        if (svcList.state != PlaybackState.Preparing &&
                                svcList.state != PlaybackState.Playing &&
                                svcList.state != PlaybackState.Paused) {
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 2;
                        }
                    }
                }

                // Refresh the options menu
                supportInvalidateOptionsMenu();

                // Both the index and the item identity are compared, so a paused item of another
                // list that happens to sit at the same index does not make this screen blink.
                if (audioService != null)
                {
                    // Blink the time display only if we are showing the item which is currently paused
                    if (playlist.getCurrentIndex() == trackIndex &&
                            audioService.state == PlaybackState.Paused)
                    {
                        final AudioItem item = playlist.getCurrentItem();
                        if (item != null && item.isSameAs(audioService.getCurrentItem()))
                        {
                            // Blink
                            startBlinking();
                        }
                    }
                }
            }
            else
            {
                // With no list of its own, the screen adopts the service's list only when the
                // player type is 2 and the list was recorded for this activity, matched by full
                // class name or by containing its activity name, and then jumps to the service's
                // current track.
                Playlist svcList = audioService.getPlaylist();
                if (svcList != null && svcList.size() > 0)
                {
                    // Adopt the service's playlist if it belongs to this activity class
                    if (audioService.getPlayerType() == 2)
                    {
                        final String className = getClass().getName();
                        // className.contains with an empty activityName is true, so a list whose
                        // activityName is empty matches any class at this check.
                        if (className.equals(svcList.activityClassName) || className.contains(svcList.activityName))
                        {
                            playlist = svcList;
                            showTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
            // Called only when the service connection drops unexpectedly. bindRequested stays
            // true, so onStart does not bind again; onStop clears both flags.
            serviceBound = false;
            audioService = null;
        }
	};

	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			WeakBinder binder = (WeakBinder) service;
			audioCacheService = (AudioCacheService) binder.reference.get();

			// The screen is marked bound even if the weak reference is empty; onStart then finds a
			// null service and skips the cache file setup.
			cacheServiceBound = true;
			if (audioCacheService != null)
			{
				// onStart makes the same two calls, in the same order, when the cache service is
				// already bound, so both paths leave the cache pointed at this screen's file.
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604923975_11e3dca980_cache.dat");
				// Update any UI
				if (playlist != null)
				{
					final AudioItem selectedItem = playlist.getItem(trackIndex);

					if (selectedItem != null)
					{
						updateCacheStatus(selectedItem.uri);
						// Update seek bar from cache, unless we are currently playing this file
						boolean updateProgress = true;
						// While the audio service is on this playlist at the shown index its live
						// position wins; otherwise the seek bar takes the position stored in the
						// cache for the item's uri.
						if (audioService != null)
						{
							if (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex)
							{
								updateProgress = false;
							}
						}
						if (updateProgress)
						{
							updateProgress(selectedItem.uri);
						}

					}

					updateMenuItems();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName)
		{
			cacheServiceBound = false;
			audioCacheService = null;
		}
	};

	/**
	 * Receives audio service broadcasts and keeps the play and pause buttons, blinking time, seek
	 * bar and status text in step with the service's state.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
			{
				// Only playlist playback of the displayed item is of interest here
				final String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				final int type = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				final AudioItem item = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

				// Acts only when the broadcast is for player type 2, carries an item, and the
				// playlist's current index is the shown track holding that same item; any other
				// broadcast resets the bar, shows the play button and stops blinking.
				if (type == 2 &&
						playlist != null &&
						item != null &&
						playlist.getCurrentIndex() == trackIndex &&
						item.isSameAs(playlist.getCurrentItem())
						)
				{
					// Enum.valueOf throws for a null or unknown name, so the service must send the
					// exact name of a PlaybackState constant.
					final PlaybackState state = PlaybackState.valueOf(stateName);

					setPlayPauseVisible(state == PlaybackState.Playing);

					CacheStatus status;
					if (state == PlaybackState.Playing)
					{
						updateSeekBar();
						stopBlinking();
						// resolveStatus keeps a recorded cache status such as DOWNLOADED in place
						// of the plain PLAYING label; PLAYING shows only when the cache has
						// nothing recorded.
						status = resolveStatus(getCurrentItemKey(), CacheStatus.PLAYING);
					}
					else if (state == PlaybackState.Paused)
					{
						startBlinking();
						status = CacheStatus.PAUSED;
					}
					else if (state == PlaybackState.Stopped)
					{
						resetSeekBar();
						stopBlinking();
						status = resolveStatus(getCurrentItemKey(), CacheStatus.STOPPED);
					}
					else
					{
						// Preparing shows a buffering message only for a remote item that is not
						// cached, and any other state changes nothing. Both return here, so the
						// status text and goto item below are not touched.
						if (state == PlaybackState.Preparing)
						{
							stopBlinking();

							// Show a buffering message for remote items that are not cached yet
							if (playlist != null)
							{
								final AudioItem selectedItem = playlist.getItem(trackIndex);

								if (selectedItem != null && selectedItem.isRemote())
								{
									if (audioCacheService == null || !audioCacheService.isCached(selectedItem.uri))
									{
										showStatus(getString(R.string.buffering));
									}
								}
							}
						}
						return;
					}

					// Reached only for Playing, Paused and Stopped; the goto item is refreshed for
					// Playing alone.
					showCacheStatus(status);

					if (state == PlaybackState.Playing)
					{
						updateGotoItem();
					}
				}
				else
				{
					// We're not playing the current item in this type, so clear progress and stop blinking
					resetSeekBar();
					setPlayPauseVisible(false);
					stopBlinking();
				}

			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
			{
				// Update time and progress bar
				final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				// Only update for current item
				if (isCurrentTrack(filename))
				{
					// The position is shown and also written to the cache under the same uri, so
					// reopening this track later restores where playback was.
					final int progress = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

					if (getSeekBar() != null)
					{
						seekBar.setProgress(progress);
						setCurrentTime(FormatUtils.formatMilliseconds(progress));
					}
					// Store the position in the cache
					if (audioCacheService != null)
					{
						audioCacheService.setPosition(filename, progress);
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// Now playing text is not shown here
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
			{
				final int newTrack = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// The screen follows the service to a new track only while the service holds this
				// playlist, and does nothing when the index is already the shown one.
				if (newTrack != trackIndex && isPlaylistPlaying())
				{
					showTrack(newTrack);
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
			{
				// The error status is shown whenever the audio service is bound, without checking
				// which track the error belongs to.
				if (audioService != null)
				{
					// Change cache status
					showCacheStatus(CacheStatus.ERROR);
				}
			}
		}
	}

	/**
	 * Reflects download progress, cancellation and failures for the shown item; broadcasts naming
	 * any other url are ignored.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				// Update file progress display
				final String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				// A missing or empty url is skipped; otherwise only the shown item's uri matches.
				if (url != null && url.length() > 0)
				{
					if (url.equals(getCurrentItemKey()))
					{
						final long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
						final long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);

						// With a known total both sizes are shown and the bar is filled. For
						// example 5,000,000 of 10,000,000 bytes sets max 10,000,000 and progress
						// 5,000,000, so the bar stays visible until progress reaches max. Without
						// a total only the received size is shown.
						if (totalBytes > 0)
						{
							showStatus(FormatUtils.formatByteRange(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
							// Show progress bar
							final int progress = FormatUtils.toIntExact(progressBytes);
							final int max = FormatUtils.toIntExact(totalBytes);

                            if (downloadProgress == null)
                            {
                                downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                            }
							if (downloadProgress != null)
							{
								downloadProgress.setMax(max);
								downloadProgress.setProgress(progress);
								downloadProgress.setVisibility(progress >= max ? View.GONE : View.VISIBLE);
							}
						}
						else
						{
							// The bar is left as it was in this case, since its max cannot be
							// known.
							showStatus(FormatUtils.formatByteSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
						}

						updateMenuItems();

					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				final String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (url != null && url.length() > 0)
				{
					if (url.equals(getCurrentItemKey()))
					{
						showCacheStatus(CacheStatus.CANCELLED);
						hideProgress();

						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action))
			{
				final String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (url != null && url.length() > 0)
				{
					if (url.equals(getCurrentItemKey()))
					{
						final String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0)
						{
							// A non-empty message from the downloader is shown as is; otherwise
							// the generic ERROR label is used.
							showStatus(context.getString(R.string.error_message, errorMessage));
						}
						else
						{
							showCacheStatus(CacheStatus.ERROR);
						}

						hideProgress();

						updateMenuItems();
					}
				}
			}
		}
	}

	/**
	 * Receives cache service broadcasts that change the shown item's download state, status text
	 * or stored position, and refreshes the menu items to match.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
			{
				// A cache file was loaded, so refresh the menu items
				final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");

				// Only a load of the shared cache file or of this screen's own file refreshes the
				// menu.
				if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604923975_11e3dca980_cache.dat")))
				{
					updateMenuItems();
				}

			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				final String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (url != null && url.length() > 0)
				{
					if (url.equals(getCurrentItemKey()))
					{
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				final String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (url != null && url.length() > 0)
				{
					if (url.equals(getCurrentItemKey()))
					{
						// A finished download, or one already in the cache, hides the bar and
						// switches the menus to the cached set, where delete replaces download and
						// cancel.
						hideProgress();

						updateMenuItems();

						showCacheStatus(CacheStatus.DOWNLOADED);

						// url is already known non-null here; the remaining checks guard against
						// the cache service or playlist going away during onStop.
						if (url != null &&
								audioCacheService != null &&
								playlist != null)
						{
							// -1 means no position is known because the service is unbound or on
							// another track. Only the status is then written.
							int progress = -1;
							// isCurrentPlaying also implies audioService is non-null, so
							// getPosition is safe to call here.
							if (isCurrentPlaying())
							{
								progress = audioService.getPosition();
							}
							if (progress != -1)
							{
								// Store the playback position along with the status
								audioCacheService.setPositionAndStatus(url, progress, CacheStatus.DOWNLOADED);
							}
							else
							{
								audioCacheService.setStatus(url, CacheStatus.DOWNLOADED);
							}
                        }
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
			{
				final String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (url != null && url.length() > 0)
				{
					if (url.equals(getCurrentItemKey()))
					{
						showStatus(context.getString(R.string.status_deleted));

						// After 4500 ms the deleted message is replaced by the live state: playing
						// or paused when the audio service reports it, otherwise the status the
						// cache holds for the shown item.
						if (handler != null)
						{
							// Replace the "deleted" message with the current status after a while
							handler.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									// The runnable reads the fields when it runs, so it uses
									// whichever services are bound then, not when the delete
									// arrived.
									if (audioService != null)
									{
										if (audioService.isPlaying())
										{
											showCacheStatus(CacheStatus.PLAYING);
										}
										else if (audioService.isPaused())
										{
											showCacheStatus(CacheStatus.PAUSED);
										}
										else
										{
											if (audioCacheService != null)
											{
												showCacheStatus(audioCacheService.getStatus(getCurrentItemKey()));
											}
										}
									}
									else
									{
										if (audioCacheService != null)
										{
											showCacheStatus(audioCacheService.getStatus(getCurrentItemKey()));
										}
									}

									updateMenuItems();
								}
							}, 4500L);
						}
						Toast.makeText(Podcast_1604923975_11e3dca980_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
			{
				final String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (url != null && url.length() > 0)
				{
					if (url.equals(getCurrentItemKey()))
					{
						showCacheStatus(CacheStatus.CANCELLED);

						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
			{
				final String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (url != null && url.length() > 0)
				{
					if (url.equals(getCurrentItemKey()))
					{
						final String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0)
						{
							showStatus(context.getString(R.string.error_message, errorMessage));
						}
						else
						{
							showCacheStatus(CacheStatus.ERROR);
						}

						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				// This broadcast names the item in the FILE extra rather than FROM_URI, and its
				// status must be the exact name of a CacheStatus constant for valueOf to succeed.
				final String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (url != null && url.length() > 0)
				{
					if (url.equals(getCurrentItemKey()))
					{
						final String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
						if (statusString != null)
						{
							CacheStatus status = CacheStatus.valueOf(statusString);
							showCacheStatus(status);

							updateMenuItems();
						}
					}
				}
			}
		}
	}

	private AudioCacheServiceReceiver audioCacheReceiver;

	/**
	 * Each tick flips the current-time text between visible and invisible; the timing is left to
	 * BlinkTimer. stopBlinking makes the text visible again after stopping the timer.
	 */
	private BlinkTimer blinkHandler = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			if (currentTimeText != null)
			{
				currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * The visibility the next tick applies; the tick inverts it after each use.
	 */
	private boolean blinkVisible;


	/**
	 * Prefers the status the cache has recorded for url and falls back to newStatus only when that
	 * status is NONE or the cache service is unbound. A downloaded episode that starts playing
	 * therefore stays DOWNLOADED, while an unrecorded stream shows PLAYING.
	 */
	private CacheStatus resolveStatus(String url, CacheStatus newStatus)
	{
		CacheStatus cacheStatus;
		if (audioCacheService != null)
		{
			cacheStatus = audioCacheService.getStatus(url);
		}
		else
		{
			cacheStatus = CacheStatus.NONE;
		}
		if (cacheStatus != CacheStatus.NONE)
		{
			return cacheStatus;
		}
		else
		{
			return newStatus;
		}
	}

	/**
	 * startService delivers the command every time. Binding happens only when not yet bound; when
	 * already bound the seek bar is refreshed here, because onServiceConnected will not run again.
	 */
	private void startAndBind(Intent intent)
	{
		startService(intent);
		if (!serviceBound)
		{
			bindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			// If we already have service, update seek bar
			updateSeekBar();
		}
	}

	/**
	 * Skips ids already present, so calling it repeatedly for the same menu does not create
	 * duplicate entries.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int resId)
	{
		MenuItem item = menu.findItem(id);
		if (item == null)
		{
			menu.add(Menu.NONE, id, Menu.NONE, resId);
		}
	}

	/**
	 * STOPPED and READY clear the text instead of showing a label; every other status shows the
	 * label CacheStatus gives for it.
	 */
	private void showCacheStatus(CacheStatus cacheStatus)
	{
		if (statusText == null)
		{
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null)
		{
			if (cacheStatus == CacheStatus.STOPPED || cacheStatus == CacheStatus.READY)
			{
				statusText.setText("");
			}
			else
			{
				statusText.setText(cacheStatus.getLabel(this));
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible, and a tap on the buttons container does the
	 * visible one's action: pause while playing, play otherwise.
	 */
	private void setPlayPauseVisible(boolean playing)
	{
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsView == null)
		{
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null)
		{
			buttonsView.setOnClickListener(playing ? pauseListener : playListener);
		}
		if (playButton != null)
		{
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null)
		{
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * False while the cache service is unbound, and for queued, downloading, downloaded or playing
	 * items; any other status, including NONE, allows a download.
	 */
	private boolean isDownloadable(String url)
	{
		if (audioCacheService == null)
		{
			return false;
		}
		CacheStatus status = audioCacheService.getStatus(url);
		return (status != CacheStatus.QUEUED &&
				status != CacheStatus.DOWNLOADING &&
				status != CacheStatus.DOWNLOADED &&
				status != CacheStatus.PLAYING);
	}

	/**
	 * Only DOWNLOADING counts here; a queued item gives false, unlike isQueuedOrDownloading.
	 */
	private boolean isDownloading(String url)
	{
		if (audioCacheService == null)
		{
			return false;
		}
		CacheStatus status = audioCacheService.getStatus(url);
		return status == CacheStatus.DOWNLOADING;
	}

	/**
	 * A value of -1 means take the text color of the toolbar theme; when that attribute is missing
	 * the current toolbarColor is kept. The color then tints the play and pause icons and five
	 * text views.
	 */
	private void applyTheme(int newToolbarColor)
	{
		if (newToolbarColor == -1)
		{
			int attr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);

			// If no theme ID is defined, keep the default color
			if (attr != 0)
			{
				newToolbarColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, attr));
				toolbarColor = newToolbarColor;
			}
		}
		else
		{
			toolbarColor = newToolbarColor;
		}

		ImageView btn = (ImageView) findViewById(R.id.play);
		if (btn != null)
		{
			// SRC_IN replaces the icon's colors with toolbarColor while keeping its transparency,
			// so the icon shape stays the same.
			btn.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
		}

		btn = (ImageView) findViewById(R.id.pause);
		if (btn != null)
		{
			btn.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
		}

		TextView textView = (TextView)findViewById(R.id.time_current);
		if (textView != null)
		{
			textView.setTextColor(toolbarColor);
		}

		textView = (TextView)findViewById(R.id.status_text);
		if (textView != null)
		{
			textView.setTextColor(toolbarColor);
		}

		textView = (TextView)findViewById(R.id.time_total);
		if (textView != null)
		{
			textView.setTextColor(toolbarColor);
		}

		textView = (TextView)findViewById(R.id.track_text);
		if (textView != null)
		{
			textView.setTextColor(toolbarColor);
		}

		textView = (TextView)findViewById(R.id.date_text);
		if (textView != null)
		{
			textView.setTextColor(toolbarColor);
		}
	}

	/**
	 * Found lazily and cached; the downloader receiver and hideProgress both fill it on first use.
	 */
	private ProgressBar downloadProgress;

	/**
	 * Used for the cancel entries, so a download still waiting in the queue can be cancelled as
	 * well as one in progress.
	 */
	private boolean isQueuedOrDownloading(String url)
	{
		if (audioCacheService == null)
		{
			return false;
		}
		CacheStatus status = audioCacheService.getStatus(url);
		return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
	}

	/**
	 * True whenever the service holds a list equal to ours, whatever its state or track;
	 * isCurrentPlaying adds the track check.
	 */
	private boolean isPlaylistPlaying()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Compares with the playlist's own current index rather than the service's, so it also works
	 * while unbound.
	 */
	private boolean isCurrentItem()
	{
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * Requires the service to hold our playlist and sit at the shown index; whether audio is
	 * actually playing is not checked.
	 */
	private boolean isCurrentPlaying()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
	}

	/**
	 * The PAUSED status is written to the cache before the pause command goes out, so the cache
	 * shows the pause even before the service's broadcast arrives.
	 */
	private void pausePlayback()
	{
		// If current file is currently playing, pause it
		if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex)
		{
			if (audioCacheService != null)
			{
				audioCacheService.setStatus(getCurrentItemKey(), CacheStatus.PAUSED);
			}
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}

	/**
	 * Playback starts from this value, so a position dragged while nothing plays is used when play
	 * is pressed; 0 when no seek bar is found.
	 */
	private int getSeekPosition()
	{
		if (getSeekBar() != null)
		{
			return seekBar.getProgress();
		}
		else
		{
			return 0;
		}
	}

	/**
	 * The shown item's uri, or an empty string when there is no playlist or the index has no item;
	 * every receiver compares broadcast urls against it.
	 */
	private String getCurrentItemKey() {
		String currentItem = "";
		if (playlist != null)
		{
			final AudioItem selectedItem = playlist.getItem(trackIndex);

			if (selectedItem != null)
			{
				currentItem = selectedItem.uri;
			}
		}
		return currentItem;
	}

	/**
	 * Looks the bar up lazily, like the progress handler, because either may run first.
	 */
	private void hideProgress()
	{
		if (downloadProgress == null)
		{
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (downloadProgress != null)
		{
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Keeps the goto item in line with playback outside onPrepareOptionsMenu.
	 */
	private void updateGotoItem()
	{
		// Update goto menu item
		if (gotoCurrentItem != null)
		{
			boolean visible = gotoCurrentItem.isVisible();

			// Visible only when the service plays our playlist on a track other than the shown
			// one; the menu is invalidated only when this changes.
			boolean newVisible = audioService != null && trackIndex != -1 && isPlaylistPlaying() && !isCurrentItem();

			if (visible != newVisible)
			{
				gotoCurrentItem.setVisible(newVisible);
				supportInvalidateOptionsMenu();
			}
		}

	}

	/**
	 * Applies the same visibility rules as onPrepareOptionsMenu but invalidates the menu only when
	 * a visibility actually changes. Without a cache service or playlist all three items are
	 * hidden.
	 */
	private void updateMenuItems()
	{
		// Update audio menu items
		if (audioCacheService != null && playlist != null)
		{
			boolean menuChanged = false;
			String url = getCurrentItemKey();
			AudioItem item = playlist.getItem(trackIndex);

			// Download and cancel apply only to a remote item that is not cached yet, delete to one that is.
			boolean itemOK = item != null && item.isRemote() && !audioCacheService.isCached(getCurrentItemKey());

			if (downloadItem != null)
			{
				boolean visible = downloadItem.isVisible();
				boolean newVisible = itemOK && isDownloadable(url);
				if (visible != newVisible)
				{
					downloadItem.setVisible(newVisible);
					menuChanged = true;
				}
			}
			if (cancelDownloadItem != null)
			{
				boolean visible = cancelDownloadItem.isVisible();
				boolean newVisible = itemOK && isDownloading(url);
				if (visible != newVisible)
				{
					cancelDownloadItem.setVisible(newVisible);
					menuChanged = true;
				}
			}
			// Delete depends on the item being downloadable and cached, not on being remote, so it
			// also appears for a cached item that itemOK excludes.
			if (deleteItem != null)
			{
				boolean visible = deleteItem.isVisible();
				boolean newVisible = (item != null) && item.isDownloadable() && audioCacheService.isCached(getCurrentItemKey());
				if (visible != newVisible)
				{
					deleteItem.setVisible(newVisible);
					menuChanged = true;
				}
			}

			if (menuChanged)
			{
				supportInvalidateOptionsMenu();
			}
		}
		else
		{
			boolean menuChanged = false;

			if (downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				menuChanged = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				menuChanged = true;
			}
			if (deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				menuChanged = true;
			}

			if (menuChanged)
			{
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Reads the service's state directly instead of waiting for a broadcast, and maps it to
	 * buttons, blinking, seek bar and status the same way the STATE_CHANGED handler does. Unlike
	 * that handler it does not check which playlist or track the service is on.
	 */
	private void syncPlaybackState()
	{
		if (audioService != null)
		{
			final boolean p = audioService.isPlaying();

			setPlayPauseVisible(p);

			final PlaybackState state = audioService.getState();

			CacheStatus status;
			if (state == PlaybackState.Playing)
			{
				updateSeekBar();
				stopBlinking();
				status = resolveStatus(getCurrentItemKey(), CacheStatus.PLAYING);
			}
			else if (state == PlaybackState.Paused)
			{
				startBlinking();
				status = CacheStatus.PAUSED;
			}
			else if (state == PlaybackState.Stopped)
			{
				resetSeekBar();
				stopBlinking();
				status = resolveStatus(getCurrentItemKey(), CacheStatus.STOPPED);
			}
			else
			{
				// As in the broadcast handler, Preparing shows buffering only for a remote,
				// uncached item, and other states return without updating the status text.
				if (state == PlaybackState.Preparing)
				{
					stopBlinking();

					// Show a buffering message for remote items that are not cached yet
					if (playlist != null
							)
					{
						final AudioItem selectedItem = playlist.getItem(trackIndex);

						if (selectedItem != null && selectedItem.isRemote())
						{
							if (audioCacheService == null || !audioCacheService.isCached(selectedItem.uri))
							{
								showStatus(getString(R.string.buffering));
							}
						}
					}
				}
				return;
			}

			showCacheStatus(status);
		}
	}

	/**
	 * Cached view references; onStop clears seekBar so the next start finds the bar again.
	 */
	private TextView currentTimeText;
	private TextView totalTimeText;
	private SeekBar seekBar;

	/**
	 * Both time setters look their view up lazily and silently do nothing when the layout lacks
	 * it.
	 */
	private void setTotalTime(String text)
	{
		if (totalTimeText == null)
		{
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null)
		{
			totalTimeText.setText(text);
		}
	}
	private void setCurrentTime(String text)
	{
		if (currentTimeText == null)
		{
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null)
		{
			currentTimeText.setText(text);
		}
	}

	private SeekBar getSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Puts the bar and the current-time text back at the start; the total time and the bar's max
	 * are left unchanged.
	 */
	private void resetSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Polls the service and reposts itself every 1000 ms while it is playing; once playback pauses
	 * or stops the loop ends until updateSeekBar starts it again.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		public void run()
		{
            if (seekBar != null && audioService != null &&
                    (audioService.isPlaying() || audioService.isPaused()))
			{
                // Update progress indicator if we are playing the item we're showing
                final boolean isPlaying = (playlist != null &&
                                playlist.isSamePlaylist(audioService.getPlaylist()));
                // The bar moves only while the service is on this playlist at the shown index;
                // otherwise the loop keeps running without touching the bar.
                if (isPlaying &&
                        audioService.currentIndex == trackIndex)
                {
                    int progress = audioService.getPosition();
                    if (progress > 0)
                    {
                        seekBar.setProgress(progress);
                        setCurrentTime(FormatUtils.formatMilliseconds(progress));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }

				// Keep updating while playing
                if (audioService.isPlaying())
				{
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

	/**
	 * An empty or null filename never matches, even when the shown key is also empty.
	 */
	private boolean isCurrentTrack(String filename)
	{
		return filename != null && filename.length() > 0 &&filename.equals(getCurrentItemKey());
	}

	/**
	 * Chooses between the service's live position and the cache's stored one, and installs the
	 * listener that lets a drag seek the service.
	 */
	private void updateSeekBar()
	{
		// Always looked up again, since onStop nulls the field and a stale view would no longer be
		// on screen.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null)
		{
			// Only treat the service as playing our item if it is this playlist's current track
			boolean playing = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
			playing = playing && audioService.currentIndex == trackIndex;

			// When the prepared service is on this track, the bar's max becomes the service's
			// duration and its progress the live position; otherwise the stored cache position is
			// shown.
			if (audioService.isPrepared() && playing)
			{
				// The service is playing our item, so show its position and duration
				seekBar.setMax(audioService.getDuration());

				{
					int progress = audioService.getPosition();
					if (progress > 0)
					{
						seekBar.setProgress(progress);
						setCurrentTime(FormatUtils.formatMilliseconds(progress));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int duration = audioService.getDuration();
					if (duration > 0)
					{
						setTotalTime(FormatUtils.formatMilliseconds(duration));
					}
					else
					{
						setTotalTime("0:00");
					}
				}

				// The polling loop starts only while playing; a paused track shows a fixed
				// position.
				if (audioService.isPlaying())
				{
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
			else
			{
				// Our service is not playing the item, so show the position stored in the cache
				AudioItem selectedItem = null;
				// With no cache service only the bar is zeroed, leaving the time text as it was.
				if (playlist != null)
				{
					selectedItem = playlist.getItem(trackIndex);
				}
				if (audioCacheService != null && selectedItem != null)
				{
					int progress = audioCacheService.getPosition(selectedItem.uri);
					if (progress > 0)
					{
						seekBar.setProgress(progress);
						setCurrentTime(FormatUtils.formatMilliseconds(progress));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
			}

			// A new listener replaces the old one on each call, so there is only ever one.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				public void onStartTrackingTouch(SeekBar s)
				{
				}

				public void onProgressChanged(SeekBar s, int progress, boolean touch)
				{
					// Only drags by the user act here; the receivers' own setProgress calls also
					// trigger this callback and must not seek the service.
					if (touch && audioService != null)
					{
						int milliseconds = progress;

						// Only seek the service if it is playing our item
						if (isPlaylistPlaying() && audioService.currentIndex == trackIndex)
						{
							audioService.seekTo(milliseconds);
						}
						// Update UI immediately
						setCurrentTime(FormatUtils.formatMilliseconds(milliseconds));

						// The position is stored even when nothing plays, so the next play starts
						// from the dragged point.
						if (audioCacheService != null)
						{
							// Update current seek position file in cache
							audioCacheService.setPosition(getCurrentItemKey(), milliseconds);
						}

					}
				}

				public void onStopTrackingTouch(SeekBar s)
				{
				}
			});

            // The pause button shows only when the service is playing and on this track.
            setPlayPauseVisible(audioService != null && audioService.isPlaying() && playing);
		}
	}

	private void startBlinking()
	{
		if (blinkHandler != null)
		{
			blinkHandler.start();
		}
	}
	/**
	 * Stops only once the time text has been found, and then makes it visible in case the timer
	 * left it hidden.
	 */
	private void stopBlinking()
	{
		if (blinkHandler != null && currentTimeText != null)
		{
			blinkHandler.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	private int accentColor;

	/**
	 * Installs this playlist in the service with autoplay and then picks how to start the shown
	 * track. Local files and assets play directly; a cached remote item plays its file; a remote
	 * item in STREAM mode streams; any other mode downloads first. Each path stores the seek
	 * position in the cache and, when it plays, sends it as SEEK_TO.
	 */
	private void playTrack(PlayerType requestedType)
	{
		if (playlist != null && playlist.isValidIndex(trackIndex))
		{
			// Passing the list before the PLAY command lets the service resolve TRACK_INDEX
			// against this playlist.
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}

			final AudioItem selectedItem = playlist.getItem(trackIndex);

			if (selectedItem != null)
			{
				// Items that are neither local files nor assets reach a player only when they are
				// remote and not live streams; otherwise this branch does nothing.
				if (!selectedItem.isLocalFile() && !selectedItem.isAsset())
				{
					if (!selectedItem.isLiveStream() && selectedItem.isRemote())
					{
						if (audioCacheService != null)
						{
							if (audioCacheService.isCached(selectedItem.uri))
							{
								// Already downloaded, so play the cached file
								Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								int position = getSeekPosition();
								intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
								audioCacheService.setPosition(selectedItem.uri, position);
								// The label becomes STREAMING only when the service is already on
								// this track and streaming; otherwise it is PLAYING.
								showCacheStatus(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
								startAndBind(intent);
								return;
							}
							// STREAM mode skips downloading; the label becomes PLAYING only when
							// the service is already on this track from a local file.
							if (requestedType == PlayerType.STREAM)
							{
								Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								int position = getSeekPosition();
								intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
								audioCacheService.setPosition(selectedItem.uri, position);
								showCacheStatus(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ? CacheStatus.PLAYING : CacheStatus.STREAMING);
								startAndBind(intent);
								return;
							}
							// When the item is already queued, downloading, downloaded or playing,
							// isDownloadable is false and nothing starts.
							if (isDownloadable(selectedItem.uri))
							{
								// Download first; playback starts when the download is done
								String url = selectedItem.uri;
								if (url != null && url.length() > 0)
								{
									// Without storage a toast is shown and nothing is downloaded;
									// a failed start of the download shows a different toast.
									if (StorageUtils.isStorageAvailable())
									{
										audioCacheService.setPosition(selectedItem.uri, getSeekPosition());
										if (!audioCacheService.download(url, true))
										{
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
										return;
									}
									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
								}
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					// Local files and assets never go through the cache, so the cache service is
					// optional here and the label is always PLAYING.
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					int position = getSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
					if (audioCacheService != null)
					{
						audioCacheService.setPosition(selectedItem.uri, position);
					}
					showCacheStatus(CacheStatus.PLAYING);
					startAndBind(intent);
				}
			}
		}
	}

	/**
	 * An index with no item is ignored and leaves trackIndex unchanged. Otherwise it fills the
	 * title, position, date and description, then refreshes cache status, progress, menus and
	 * playback state for the new track.
	 */
	private void showTrack(int index)
	{
        if (playlist != null)
        {
            final AudioItem selectedItem = playlist.getItem(index);

            if (selectedItem != null)
            {
                trackIndex = index;

                final String title = selectedItem.title;

                String relativeTime = "";
                String description = selectedItem.description;

                // A date that DateParser cannot read is shown as its raw text; a parsed one
                // becomes a relative span with minute resolution, relative to now.
                if (selectedItem.date != null &&
                        selectedItem.date.length() > 0)
                {
                    Date date = DateParser.parse(selectedItem.date);
                    Date now = new Date();

                    if (date != null) {
                        relativeTime = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_NUMERIC_DATE
                                | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                    }
                    else
                    {
                        relativeTime = selectedItem.date;

                    }
                }

                // Set text elements
                TextView t = (TextView) findViewById(R.id.title_text);

                if (t != null)
                {
                    t.setText(title);
                }

                t = (TextView) findViewById(R.id.track_text);

                if (trackIndex != -1 && playlist != null)
                {
                    // The shown position is one-based, so index 0 in a list of 12 is shown with 1
                    // and 12.
                    String episodeString = getString(R.string.x_of_y, trackIndex+1, playlist.size());

                    if (t != null)
                    {
                        t.setText(episodeString);
                        t.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (t != null)
                    {
                        t.setVisibility(View.GONE);
                    }
                }

                t = (TextView) findViewById(R.id.date_text);

                // An empty relative time hides the date view entirely rather than showing a blank
                // line.
                if (relativeTime == null || relativeTime.length() == 0)
                {
                    if (t != null)
                    {
                        t.setVisibility(View.GONE);
                    }
                }
                else
                {
                    if (t != null)
                    {
                        t.setText(relativeTime);
                        t.setVisibility(View.VISIBLE);
                    }
                }

                t = (TextView)findViewById(R.id.description_text);

                if (t != null) {
                    // A null description shows the no-description text; an empty one is shown as
                    // is.
                    String text = description == null ? getString(R.string.no_description) : description;
                    t.setText(text);
                }

                // Show or hide "Artist" text; it is hidden when empty
                View headerView = findViewById(R.id.artist_heading);
                View lineView = findViewById(R.id.artist_line);
                View artistView = findViewById(R.id.artist_text);

                String artists = "";

                if (artists != null && artists.length() > 0)
                {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (artistView != null) {
                        TextView textView = (TextView) artistView;
                        textView.setText(artists);
                        artistView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }

                // Show the cache status of the item
                updateCacheStatus(selectedItem.uri);

                // Hide the download progress unless the item is downloading
                if (getCacheStatus(selectedItem.uri) != CacheStatus.DOWNLOADING)
                {
                    hideProgress();
                }

                // Set page total time for our track

                if (selectedItem.duration > 0) {
                    // The item's duration is in seconds here: it is formatted as a duration, and
                    // the bar's max is multiplied by 1000 to match the millisecond positions. For
                    // example 1800 gives a max of 1,800,000.
                    setTotalTime(FormatUtils.formatDuration(selectedItem.duration));
                    if (getSeekBar() != null)
                    {
                        seekBar.setMax(selectedItem.duration * 1000);
                    }
                }
                // The stored position is applied after the max is set, because a SeekBar clamps
                // progress to its current max.
                updateProgress(selectedItem.uri);


                updateGotoItem();
                updateMenuItems();
                // Runs last so the service's live state can replace the cached status just shown
                // when it is playing, paused or stopped.
                syncPlaybackState();

                String title1 = getString(R.string.Podcast_1604923975_11e3dca980_activity_title);
                String label = "Podcast (" + ActivityUtils.getActivityTitle(this, activityId) + ")";
                }
        }
	}

	/**
	 * Does nothing while the cache service is unbound, leaving the previous text.
	 */
	private void updateCacheStatus(String filename) {
		// Show the status stored in the cache
		if (audioCacheService != null)
		{
			CacheStatus status = audioCacheService.getStatus(filename);
			showCacheStatus(status);
		}
	}

	private void showStatus(String text)
	{
		if (statusText == null)
		{
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null)
		{
			statusText.setText(text);
		}
	}

	/**
	 * Zero or negative stored positions reset the bar; nothing changes while the cache service is
	 * unbound.
	 */
	private void updateProgress(String filename)
	{
		if (audioCacheService != null)
		{
			final int progress = audioCacheService.getPosition(filename);

			// Positions of 0 or less put the seek bar and time text back to the start.
			if (progress > 0 && getSeekBar() != null)
			{
				seekBar.setProgress(progress);
				setCurrentTime(FormatUtils.formatMilliseconds(progress));
			}
			else
			{
				resetSeekBar();
			}
		}
	}

	/**
	 * Returns NONE while the cache service is unbound, the same value the cache uses for an
	 * unrecorded item.
	 */
	private CacheStatus getCacheStatus(String filename)
	{
		CacheStatus status = CacheStatus.NONE;
		if (audioCacheService != null)
		{
			status = audioCacheService.getStatus(filename);
		}
		return status;
	}

	@Override
	protected final boolean isHomeActivity()
	{
		return true;
	}

	@Override
	protected final String getActivityType()
	{
		return "Podcast Episode";
	}

	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Podcast_1604923975_11e3dca980_activity_title);
	}

	/**
	 * Returns whatever the shared helper answers for this activity and the key "none".
	 */
	@Override
	protected final boolean isAdEnabled()
	{
        boolean backgroundOK = false;
        if (accessChecker.isEnabled(this, "none"))
        {
            backgroundOK = true;

        }
        return backgroundOK;
	}

	/**
	 * The list of activity classes comes from a string-array resource rather than from code.
	 */
	@Override
	public final String[] getActivityClasses()
	{

		Resources res = getResources();
		String[] classList = res.getStringArray(R.array.activity_000_classes);
		return classList;
	}

	@Override
	protected final void setContentLayout()
	{
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	public final void loadAds()
	{
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Finishes the activity before handing the back press to the superclass.
	 */
	@Override
	public void onBackPressed()
	{
		finish();

		super.onBackPressed();
	}

	/**
	 * A value of -1 for the accent leaves both backgrounds unchanged; toolbarColor is passed on to
	 * applyTheme, where -1 means use the theme's color.
	 */
	@Override
	protected final void applyColors(int newAccentColor, int toolbarColor) {
		if (newAccentColor != -1) {
			accentColor = newAccentColor;
			LinearLayout ll = (LinearLayout)findViewById(R.id.music_controls);
			if (ll != null) {
				ll.setBackgroundColor(this.accentColor);
			}
			ll = (LinearLayout)findViewById(R.id.episode_header);
			if (ll != null) {
				ll.setBackgroundColor(this.accentColor);
			}
		}
		applyTheme(toolbarColor);
	}



	/**
	 * Builds the controls, wires the buttons and restores the track index; the services and the
	 * playlist are picked up later in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604923975_11e3dca980_activity_title);

		// The controls come from a stub; NO_ID leaves the inflated root with the id from its own
		// layout instead of assigning a new one.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {

			stub.setLayoutResource(R.layout.episode_controls);

			// Inflate this sub layout
			stub.setInflatedId(ViewStub.NO_ID);
			View v = stub.inflate();
			if (v == null) {
				if (stub != null) {
					stub.setVisibility(View.GONE);
				}
			}
		}

		// Each button gets its click listener and a context menu, so a long press opens the
		// actions built in onCreateContextMenu.
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(playListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null)
		{
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null)
		{
			registerForContextMenu(buttonsView);
		}

		// Looked up only once per instance; the title label in showTrack uses it.
		if (activityId == -1) {
			// Look up this activity's index in the app's activity list
			activityId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604923975_11e3dca980");
		}

		// Restore track index
		if (savedInstanceState != null)
		{
			// The restored index is kept in trackIndex even when there is no playlist yet, so
			// onStart shows that track once the playlist is loaded.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1)
			{
				showTrack(trackIndex);
			}
		}

		// If we have a playlist but no track yet, take the track from the intent extra
		if (playlist != null && trackIndex == -1) {
			final Intent intent = getIntent();

			if (intent != null) {
				final int newTrack = intent.getIntExtra("TRACK_INDEX", -1);

				// The playlist manager's current playlist replaces ours before the intent's track
				// is shown.
				playlist = Podcast_1604923975_11e3dca980_PlaylistManager.getCurrentPlaylist();

				showTrack(newTrack);
			}
		}

		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// Activity plays music, so volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// -1 makes applyTheme take the toolbar theme's text color.
		applyTheme(-1);
		}

	/**
	 * Loads the playlist, shows the track, binds both services and registers the receivers; every
	 * step is undone in onStop.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		// The playlist is fetched only when none is held, so one adopted from the service is kept
		// across restarts.
		if (playlist == null)
		{
			playlist = Podcast_1604923975_11e3dca980_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null)
		{
			int newTrack;
			// A track already shown, from saved state or an earlier start, wins over the intent
			// extra, so returning keeps the episode last shown.
			if (this.trackIndex != -1)
			{
				newTrack = this.trackIndex;
			}
			else
			{
				final Intent intent = getIntent();

				if (intent != null)
				{
					newTrack = intent.getIntExtra("TRACK_INDEX", -1);
				}
				else
				{
					newTrack = -1;
				}
			}
			if (newTrack != -1)
			{
				showTrack(newTrack);
			}
		}

        // Read again on each start so a changed preference applies when the screen comes back.
        playerMode = PodcastPreferences.getPlayerType(this);


		// The audio service is only bound here, with BIND_AUTO_CREATE; startAndBind starts it with
		// a command when playback is requested.
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;

			// Start music service!
			Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			// Set type
			startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is started as well as bound, and BIND_IMPORTANT is added to its
		// binding flags.
		if (!cacheServiceBound && !cacheBindRequested)
		{
			cacheBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheServiceBound && audioCacheService != null)
		{
			// On an existing binding the cache file is switched here, since onServiceConnected
			// will not run again.
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604923975_11e3dca980_cache.dat");
		}

		// Receiver registration
		if (audioServiceReceiver == null)
		{
			// Register to handle audio events
			final IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			// Each receiver is registered only while its field is null, and onStop unregisters and
			// clears it, so each is registered once per start.
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
			{
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (fileDownloaderReceiver == null)
		{
			final IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			downloaderFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			downloaderFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			downloaderFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null)
			{
				localBroadcastManager.registerReceiver(fileDownloaderReceiver, downloaderFilter);
			}
		}

		if (audioCacheReceiver == null) {
			// Register to show download progress when necessary
			final IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null)
			{
				localBroadcastManager.registerReceiver(audioCacheReceiver, cacheFilter);
			}
		}

		// Update UI
		updateSeekBar();
	}

	/**
	 * Only the track index is saved; the playlist is fetched again from the playlist manager.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putInt("Track", trackIndex);
	}

	/**
	 * The blink timer is stopped so it does not keep toggling a view of a destroyed activity.
	 */
	@Override
	public void onDestroy()
	{
		if (blinkHandler != null)
		{
			blinkHandler.stop();
		}
		super.onDestroy();
	}

	/**
	 * Releases both services and all receivers, and clears the cached views so the next start
	 * finds them again.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		// The cache service reference is handed to release before it is cleared below.
		AudioCacheService.release(this, audioCacheService);

		// Unbind audio service
		if (serviceBound || bindRequested)
		{
			// bindRequested covers a bind that was still pending, so a connection that never
			// completed is unbound too.
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
			audioService = null;
		}

		// Unbind cache service
		if (cacheServiceBound)
		{
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheBindRequested = false;
			audioCacheService = null;
		}

		if (audioServiceReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (fileDownloaderReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		if (audioCacheReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// showCacheStatus and updateSeekBar find these views again on demand.
		statusText = null;
		seekBar = null;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * Switches to the playlist and track carried by an intent delivered to an already running
	 * instance.
	 */
	@Override
	public void onNewIntent(Intent intent)
	{
		// Switch to the playlist and track given by the new intent
		if (intent != null)
		{
			// setIntent makes a later onStart read this intent's TRACK_INDEX when no track is
			// held.
			setIntent(intent);
			Playlist newPlaylist = Podcast_1604923975_11e3dca980_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null) {
				playlist = newPlaylist;
			}

			// An index of -1 leaves the shown track unchanged.
			int newTrack = intent.getIntExtra("TRACK_INDEX", -1);

			if (newTrack != -1) {
				showTrack(newTrack);
			}
		}
	}



	/**
	 * Builds the long-press menu from the current cache status and playback state of the shown
	 * item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu == null) {
			return;
		}

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		// Without the cache service or playlist, only the header is shown.
		if (audioCacheService == null || playlist == null) {
			return;
		}

		AudioItem item = playlist.getItem(trackIndex);

		// A remote item that is not cached gets download, cancel and stream entries; any other
		// item gets play, pause and stop entries instead.
		boolean itemOK = item != null && item.isRemote() && !audioCacheService.isCached(getCurrentItemKey());
		if (itemOK)
		{
			// Download entries appear only while downloads are enabled and the item is in none of
			// the busy or finished states isDownloadable excludes.
			if (downloadsEnabled && isDownloadable(getCurrentItemKey()))
			{
				addMenuItem(menu, MENU_ITEM_START_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
				addMenuItem(menu, MENU_ITEM_START_DOWNLOAD, R.string.audio_context_menu_download);
			}
			if (isQueuedOrDownloading(getCurrentItemKey()))
			{
				addMenuItem(menu, MENU_ITEM_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
			}

			// Offer streaming unless the item is already streaming, downloading, downloaded or playing
			boolean streamingOK = true;
			// Streaming is not offered while the item is streaming, downloading, downloaded,
			// playing or paused.
			String filename = getCurrentItemKey();

			if (audioCacheService != null)
			{
				CacheStatus status = audioCacheService.getStatus(filename);
				if (status == CacheStatus.STREAMING ||
						status == CacheStatus.DOWNLOADING ||
						status == CacheStatus.DOWNLOADED ||
						status == CacheStatus.PLAYING ||
						status == CacheStatus.PAUSED)
				{
					streamingOK = false;
				}
			}
			if (streamingOK)
			{
				addMenuItem(menu, MENU_ITEM_START_STREAM, R.string.audio_context_menu_stream);
			}

			// Allow pause if this item is playing
			if (isCurrentPlaying() && audioService.isPlaying())
			{
				addMenuItem(menu, MENU_ITEM_PAUSE, R.string.audio_context_menu_pause);
			}

			// If playing or paused, show stop option
			if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused()))
			{
				addMenuItem(menu, MENU_ITEM_STOP, R.string.audio_context_menu_stop);
			}
		}
		else
		{
			// Play is offered unless this track is already playing; pause appears only while
			// playing, stop while playing or paused.
			if (audioService != null)
			{
				if (!isCurrentPlaying() || !audioService.isPlaying())
				{
					addMenuItem(menu, MENU_ITEM_PLAY, R.string.audio_context_menu_play);
				}

				// Allow pause if this item is playing
				if (isCurrentPlaying() && audioService.isPlaying())
				{
					addMenuItem(menu, MENU_ITEM_PAUSE, R.string.audio_context_menu_pause);
				}

				// If playing or paused, show stop option
				if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused()))
				{
					addMenuItem(menu, MENU_ITEM_STOP, R.string.audio_context_menu_stop);
				}
			}
			else
			{
				// With no audio service bound, isCurrentPlaying is false, so Play is always
				// offered here.
				if (!isCurrentPlaying() || !audioService.isPlaying())
				{
					addMenuItem(menu, MENU_ITEM_PLAY, R.string.audio_context_menu_play);
				}
			}
		}

		// Allow rewind if the item has a position
		if (seekBar != null &&
				(seekBar.getProgress()) > 0)
		{
			// Rewind appears for any item whose bar shows a position past the start, playing or
			// not.
			addMenuItem(menu, MENU_ITEM_REWIND, R.string.audio_context_menu_rewind);
		}

		// Allow remove file if it is downloaded
		if (audioCacheService.isCached(getCurrentItemKey()))
		{
			// Remove appears for any cached item, whatever branch ran above.
			addMenuItem(menu, MENU_ITEM_REMOVE_FILE, R.string.audio_context_menu_delete);
		}
	}


	/**
	 * Actions return true once handled; PLAY, stream and download-and-play break out and return
	 * true at the end.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// Without a cache service, cancel does nothing.
			case MENU_ITEM_CANCEL_DOWNLOAD:
				if (audioCacheService != null)
				{
					// Cancel any queued or in-progress download
					audioCacheService.cancelDownload(getCurrentItemKey());

				}
				return true;
			// isCurrentPlaying is checked here and again inside pausePlayback; the pause is sent
			// only when both pass.
			case MENU_ITEM_PAUSE:
				if (isCurrentPlaying())
				{
					pausePlayback();
				}
				return true;
			case MENU_ITEM_PLAY:
				// Start playing our file, based on default/user method
				playTrack(playerMode);
				break;
			// Without a bound cache service the delete goes to the service as a command intent
			// instead.
			case MENU_ITEM_REMOVE_FILE:
				if (audioCacheService != null)
				{
					// Remove downloaded file
					audioCacheService.delete(getCurrentItemKey());

				}
				else
				{
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentItemKey());
					startService(intent);
				}
				return true;
			// Seeks the service to 0 and clears the stored position of the playlist's current
			// item, which can differ from the shown one; the bar is reset only when they match.
			case MENU_ITEM_REWIND:
				// Rewind if our playlist is playing
				if (isPlaylistPlaying())
				{
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem audioItem = playlist.getCurrentItem();
						if (audioItem != null) {
							audioCacheService.setPosition(audioItem.uri, 0);
						}
					}
					if (getSeekBar() != null)
					{
						if (isCurrentPlaying())
						{
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
				}
				return true;
			// Stops the service whenever it holds our playlist, even when it is on another track.
			case MENU_ITEM_STOP:
				// Stop playback if our playlist is playing
				if (isPlaylistPlaying())
				{
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			case MENU_ITEM_START_STREAM:
				playTrack(PlayerType.STREAM);
				break;
			// Without a bound cache service the download is sent as a command intent with AUTOPLAY
			// false.
			case MENU_ITEM_START_DOWNLOAD:
				if (audioCacheService != null) {
					// Start download of file
					audioCacheService.download(getCurrentItemKey(), false);
				}
				else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentItemKey());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			// Downloads the item and passes a PendingIntent that the cache service is given for
			// playing it once done.
			case MENU_ITEM_START_DOWNLOAD_AND_PLAY:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null)
					{
						// A fresh request code keeps this PendingIntent from being matched with an
						// earlier one whose extras differ.
						int requestCode = RequestCodes.next();
						PendingIntent pendingIntent = Podcast_1604923975_11e3dca980.createPlayPendingIntent(this, playlist, trackIndex, audioItem.title, requestCode);
						if (audioCacheService != null)
						{
							// Start download of file and play it when done
							audioCacheService.download(getCurrentItemKey(), false, true, pendingIntent);
						}
						else {
							Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentItemKey());
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
							startService(intent);
						}
						break;
					}
				}
				// Reached when there is no playlist or no item at the shown index; nothing is
				// started.
				return true;
			default:
				return super.onContextItemSelected(item);
		}
		getString(R.string.Podcast_1604923975_11e3dca980_activity_title);
		return true;
	}

	/**
	 * Keeps references to four items so updateMenuItems and updateGotoItem can toggle them later;
	 * the final result comes from the base class's createOptionsMenu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.podcast_episode_options_menu, menu);

		// Get menu items as private fields for easy access
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);

		// The share item is pinned to the action bar with its own icon when sharing is enabled,
		// and removed otherwise.
		if (shareEnabled)
		{
			MenuItem menuItem = menu.findItem(R.id.share);

			if (menuItem != null)
			{
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

			if (menuItem != null)
			{
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				menuItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		return super.createOptionsMenu(mi, menu);
	}


    /**
     * Handles the options menu; the rewind and stop cases mirror their context-menu versions.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
            // Jumps to the playlist's current index; -1 means there is no current track and a
            // toast is shown instead.
            case R.id.goto_current_track:
                if (playlist != null) {
                    int currentTrack = playlist.getCurrentIndex();
                    if (currentTrack != -1) {
                        showTrack(currentTrack);
                    }
                    else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
				return true;
            // The download here never autoplays, matching the plain download context entry.
            case R.id.download:
                if (audioCacheService != null) {
					// Start download of file
					audioCacheService.download(getCurrentItemKey(), false);
				}
				else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentItemKey());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
            case R.id.cancel_download:
                if (audioCacheService != null)
                {
                    // Cancel any queued or in-progress download
                    audioCacheService.cancelDownload(getCurrentItemKey());
                }
                return true;
            case R.id.delete:
                if (audioCacheService != null)
                {
                    // Remove downloaded file
                    audioCacheService.delete(getCurrentItemKey());
                }
                else
                {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentItemKey());
                    startService(intent);
                }
                return true;
            // Opens the preferences screen; onStart reads the player mode again on return.
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                return true;
			// Same as the context-menu rewind: seeks the service to 0, clears the current item's
			// stored position, and resets the bar only for the shown track.
			case R.id.rewind:
				// Rewind if our playlist is playing
				if (isPlaylistPlaying())
				{
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem audioItem = playlist.getCurrentItem();
						if (audioItem != null) {
							audioCacheService.setPosition(audioItem.uri, 0);
						}
					}
					if (getSeekBar() != null)
					{
						if (isCurrentPlaying())
						{
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
				}
				return true;
			// Stops the service whenever it holds our playlist, whatever track it is on.
			case R.id.stop:
				// Stop playback if our playlist is playing
				if (isPlaylistPlaying())
				{
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			// Builds the shared text as the title, then artist, album and date in parentheses,
			// then the uri. For example artist A with album B and no date gives "title (A, B)
			// uri".
			case R.id.share:
				String text = "";

				// The window title is used only when there is no playlist; with a playlist but no
				// item at the index the text is empty.
				final String title = getTitle().toString();

				text = title;

				if (playlist != null)
				{
					text = "";
					AudioItem audioItem = playlist.getItem(trackIndex);

					if (audioItem != null)
					{
						text = audioItem.title;
						String summary = audioItem.artist;
						String author = audioItem.album;
						String date = audioItem.date;

						boolean hasSummary = summary != null && summary.length() > 0;
						boolean hasAuthor = author != null && author.length() > 0;
						boolean hasDate = date != null && date.length() > 0;

						// The artist fills the summary slot and the album the author slot; the
						// parentheses appear only when at least one of the three is present.
						if (hasSummary || hasAuthor || hasDate)
						{
							text += " (";
							if (hasSummary)
							{
								text += summary;
								if (hasAuthor)
								{
									text += ", " + author;
								}
								if (hasDate)
								{
									// A date DateParser cannot read is dropped from the text.
									Date newDate = DateParser.parse(date);
									if (newDate != null)
									{
										text += ", " + DateUtils.formatDateTime(this, newDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
									}
								}

								// Show just author, but then if date is available, show that too
							}
							else if (hasAuthor)
							{
								text += author;

								if (hasDate)
								{
									Date newDate = DateParser.parse(date);
									if (newDate != null)
									{
										text += ", " + DateUtils.formatDateTime(this, newDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
									}
								}
							}
							// Date only
							else if (hasDate)
							{
								Date newDate = DateParser.parse(date);
								if (newDate != null)
								{
									text += DateUtils.formatDateTime(this, newDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
								}
							}

							text += ")";
						}
						// The uri is appended whenever an item exists, even without any of the
						// parenthesised parts.
						text += " " + audioItem.uri;
					}
				}

				// Create new intent
				Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
				// The text goes into the listening_to string and out through a plain-text
				// ACTION_SEND, so the user picks the receiving app.
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, text));
				startActivity(sendIntent);
				return true;


			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Sets menu visibilities each time the menu is shown, applying the same rules as
	 * updateGotoItem and updateMenuItems.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (gotoCurrentItem != null)
		{
			if (playlist != null && audioService != null)
			{
				// Goto is shown when the service holds our playlist and the playlist's current
				// index is set and differs from the shown track.
				boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());

				int currentTrack = playlist.getCurrentIndex();
				gotoCurrentItem.setVisible(isPlaylistPlaying && currentTrack != -1 && currentTrack != trackIndex);
			}
			else
			{
				gotoCurrentItem.setVisible(false);
			}
		}
		// Update audio menu items, respecting whether downloads are enabled
		if (downloadsEnabled && audioCacheService != null && playlist != null)
		{
			// This also honours downloadsEnabled and shows cancel for queued downloads, and it
			// sets visibilities whether or not they changed.
			String url = getCurrentItemKey();
			AudioItem item = playlist.getItem(trackIndex);

			boolean itemOK = item != null && item.isRemote() && !audioCacheService.isCached(getCurrentItemKey());

			if (downloadItem != null)
			{
				downloadItem.setVisible(itemOK && isDownloadable(url));
			}
			if (cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(itemOK && isQueuedOrDownloading(url));
			}
			if (deleteItem != null)
			{
				deleteItem.setVisible((item != null) && item.isDownloadable() && audioCacheService.isCached(getCurrentItemKey()));
			}
		}
		else
		{
			// With downloads disabled, or the cache service or playlist missing, all three
			// download items are hidden.
			if (downloadItem != null)
			{
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null)
			{
				deleteItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}
}
