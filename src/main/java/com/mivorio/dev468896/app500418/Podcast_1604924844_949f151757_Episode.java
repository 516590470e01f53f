package com.mivorio.dev468896.app500418;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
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

/**
 * Detail screen for one podcast episode. It binds the audio and cache services while started,
 * follows their local broadcasts, and shows playback and download state for the selected track
 * only.
 */
public class Podcast_1604924844_949f151757_Episode extends MivorioActivity
{
	/** Local broadcast manager for registering/deregistering for events */
	private LocalBroadcastManager broadcastManager;

	/**
	 * -1 until onCreate looks up the index of the podcast list activity.
	 */
	int activityId = -1;
	/**
	 * -1 means no track is selected. It is saved and restored under the key "Track".
	 */
	private int currentTrack = -1;
	private int headerColor;

	/**
	 * Static, so the setting is shared by every instance of this screen.
	 */
	private static boolean downloadsEnabled = true;
	private boolean shareEnabled = true;

	private boolean textBlinkVisible;

	private PlayerType playMode = PlayerType.STREAM;
	private Playlist playlist;
	/**
	 * Created along with the activity on the main thread, so the delayed status reset runs on the
	 * UI thread.
	 */
	private final Handler handler = new Handler();

	private static AdHelper gate = new AdHelper();

	// Menus
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	// Views
	private ProgressBar downloadProgress;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private SeekBar seekBar;
	private TextView statusText;
	private TextView currentTimeText;
	private TextView totalTimeText;

	// Colours
	private int textColor = 0xdfffffff;

	/**
	 * Checks whether a particular file is queued for download or in the process of being downloaded,
	 *
	 * @param uri URI of the file to check.
	 * @return <code>true</code> if queued/downloading; <code>false</code> if not.
	 */
	private boolean isQueued(String uri)
	{
		// With no cache bound, nothing counts as queued.
		if (audioCache == null)
			return false;

		CacheStatus status = audioCache.getStatus(uri);
		return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
	}

	/**
	 * Checks whether a particular file is in the process of being downloaded.
	 *
	 * @param uri URI of the file to check.
	 * @return <code>true</code> if downloading; <code>false</code> if not.
	 */
	private boolean isDownloading(String uri)
	{
		if (audioCache == null)
			return false;

		CacheStatus status = audioCache.getStatus(uri);
		return status == CacheStatus.DOWNLOADING;
	}

	/**
	 * Checks whether a particular file can be downloaded,
	 *
	 * @param uri URI of the file to check.
	 * @return <code>true</code> if can be downloaded; <code>false</code> if not.
	 */
	private boolean isDownloadable(String uri)
	{
		if (audioCache == null)
			return false;

		CacheStatus status = audioCache.getStatus(uri);
		// Any other status, including NONE, counts as downloadable.
		return status != CacheStatus.QUEUED
				&& status != CacheStatus.DOWNLOADING
				&& status != CacheStatus.DOWNLOADED
				&& status != CacheStatus.PLAYING;
	}

	private boolean isCurrentTrackSelected()
	{
		// True only when the playlist's current index is the track shown here.
		return playlist != null && playlist.getCurrentIndex() == currentTrack;
	}

	private void updateGotoMenuItem()
	{
		if (gotoCurrentItem != null)
		{
			boolean sourceVisible = gotoCurrentItem.isVisible();
			boolean visible = false;
			// Goto is shown only while the service plays this playlist on a track other than the
			// one shown.
			if (audioService != null && currentTrack != -1 && isPlaylistPlaying() && !isCurrentTrackSelected())
				visible = true;

			// The menu is invalidated only on a change, to avoid needless rebuilds.
			if (sourceVisible != visible)
			{
				gotoCurrentItem.setVisible(visible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Updates the visibility of the download related menu items and invalidates the options menu if any of them changed.
	 */
	private void updateMenuItems()
	{
		boolean changed = false;
		// Without both cache and playlist, every download-related item is hidden.
		if (audioCache != null && playlist != null)
		{
			String currentUri = getCurrentUri();
			AudioItem currentItem = playlist.getItem(currentTrack);
			boolean isStreaming = currentItem != null && currentItem.isRemote() && !audioCache.isCached(currentUri);

			// Show Download if the selected episode isn't already being downloaded/has been downloaded
			if (downloadItem != null)
			{
				boolean sourceVisible = downloadItem.isVisible();

				boolean visible = isStreaming && isDownloadable(currentUri);
				if (sourceVisible != visible)
				{
					downloadItem.setVisible(visible);
					changed = true;
				}
			}

			// Show Cancel Download if the selected episode is being downloaded
			if (cancelDownloadItem != null)
			{
				boolean sourceVisible = cancelDownloadItem.isVisible();

				boolean visible = isStreaming && isDownloading(currentUri);
				if (sourceVisible != visible)
				{
					cancelDownloadItem.setVisible(visible);
					changed = true;
				}
			}

			// Show Delete if the selected episode has already been downloaded
			if (deleteItem != null)
			{
				boolean sourceVisible = deleteItem.isVisible();

				boolean visible = currentItem != null && currentItem.isRemote() && audioCache.isCached(getCurrentUri());
				if (sourceVisible != visible)
				{
					deleteItem.setVisible(visible);
					changed = true;
				}
			}
		} else
		{
			if (downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				changed = true;
			}

			if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				changed = true;
			}

			if (deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				changed = true;
			}
		}

		if (changed)
			supportInvalidateOptionsMenu();
	}

	private boolean isPlaylistPlaying()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
			{
				String stateString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int type = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem item = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

				// If the service is playing the selected track, do the play/pause updates.
				// Otherwise, show the play button, reset the seek bar and stop the time from blinking.
				if (type != 2 || playlist == null || item == null || playlist.getCurrentIndex() != currentTrack
						|| !item.isSameAs(playlist.getCurrentItem()))
				{
					resetSeekBar();
					setPlayPauseVisibility(false);
					stopBlinking();
					return;
				}

				// stateString must be the exact name of a PlaybackState constant. A missing or
				// unknown name makes valueOf throw instead of falling through the branches.
				PlaybackState state = PlaybackState.valueOf(stateString);
				setPlayPauseVisibility(state == PlaybackState.Playing);
				if (state == PlaybackState.Playing)
				{
					updateSeekBar();

					stopBlinking();

					String currentUri = getCurrentUri();
					showCacheStatus(resolveCacheStatus(currentUri, CacheStatus.PLAYING));

					updateGotoMenuItem();
				} else if (state == PlaybackState.Paused)
				{
					startBlinking();
					showCacheStatus(CacheStatus.PAUSED);
				} else if (state == PlaybackState.Stopped)
				{
					resetSeekBar();

					stopBlinking();

					String currentUri = getCurrentUri();
					showCacheStatus(resolveCacheStatus(currentUri, CacheStatus.STOPPED));
				} else if (state == PlaybackState.Preparing)
				{
					stopBlinking();

					// If the item is remote and isn't cached, show that it is being buffered.
					if (playlist != null)
					{
						AudioItem currentItem2 = playlist.getItem(currentTrack);
						if (currentItem2 != null && currentItem2.isRemote())
						{
							if (audioCache == null || !audioCache.isCached(currentItem2.uri))
								showStatusText(getString(R.string.buffering));
						}
					}
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");

				// Positions for other files are ignored. Each accepted tick is also saved so
				// playback can resume from it.
				if (isCurrentFile(uri))
				{
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

					if (getSeekBar() != null)
					{
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					}

					// Save the current position so we can resume it later.
					if (audioCache != null)
						audioCache.setPosition(uri, position);
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// Nothing to update when the now playing text changes.
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
			{
				int newTrack = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);

				// The track is reloaded only when it differs from the one shown.
				if (newTrack != currentTrack && isPlaylistPlaying())
					loadTrack(newTrack);
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
			{
				// Errors are shown only while the audio service is bound.
				if (audioService != null)
					showCacheStatus(CacheStatus.ERROR);
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
			{
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");

				// If one of our cache files has been loaded, refresh the menu items.
				if (filename != null)
				{
					// These names must stay identical to the ones passed to restoreCache and
					// restorePodcastCache in onStart and the cache connection. Otherwise a
					// finished load never refreshes the menu.
					if (filename.equals("audio_cache.dat")
							|| filename.equals("Podcast_1604924844_949f151757_cache.dat"))
					{
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				// An empty uri is ignored; getCurrentUri returns an empty string when nothing is
				// selected.
				if (uri != null && uri.length() > 0)
				{
					if (uri.equals(getCurrentUri()))
						updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0)
				{
					// If the file just finished, update the status.
					if (uri.equals(getCurrentUri()))
					{
						hideDownloadProgress();
						updateMenuItems();
						showCacheStatus(CacheStatus.DOWNLOADED);

						// Store the downloaded status, with the playback position if there is one.
						if (audioCache != null && playlist != null)
						{
							// A position of -1 means no service is on this track. Then only the
							// status is stored, so any saved resume position is kept.
							int pos = isPlayingThisTrack() ? audioService.getPosition() : -1;
							if (pos != -1)
								audioCache.setPositionAndStatus(uri, pos, CacheStatus.DOWNLOADED);
							else
								audioCache.setStatus(uri, CacheStatus.DOWNLOADED);
						}
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0)
				{
					if (uri.equals(getCurrentUri()))
					{
						showStatusText(context.getString(R.string.status_deleted));
						if (handler != null)
						{
							// The "deleted" text stays for 4.5 seconds (4500 ms). It is then
							// replaced by the playback state or the cache status, whichever
							// applies at that moment, not the state from before the delete.
							handler.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									// Restore appropriate message
									if (audioService != null)
									{
										if (audioService.isPlaying())
											showCacheStatus(CacheStatus.PLAYING);
										else if (audioService.isPaused())
											showCacheStatus(CacheStatus.PAUSED);
										else if (audioCache != null)
											showCacheStatus(audioCache.getStatus(getCurrentUri()));
									} else if (audioCache != null)
										showCacheStatus(audioCache.getStatus(getCurrentUri()));

									updateMenuItems();
								}
							}, 4500L);
						}

						Toast.makeText(Podcast_1604924844_949f151757_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0)
				{
					if (uri.equals(getCurrentUri()))
					{
						showCacheStatus(CacheStatus.CANCELLED);
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0)
				{
					if (uri.equals(getCurrentUri()))
					{
						String errorMessage2 = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (errorMessage2 != null && errorMessage2.length() > 0)
							showStatusText(context.getString(R.string.error_message, errorMessage2));
						else
							showCacheStatus(CacheStatus.ERROR);

						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");

				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()))
				{
					String status2 = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");

					if (status2 != null)
					{
						// status2 must be the exact name of a CacheStatus constant, or valueOf
						// throws.
						CacheStatus status = CacheStatus.valueOf(status2);
						showCacheStatus(status);
						updateMenuItems();
					}
				}
			}
		}
	}

	/** Listener that starts playback of the selected episode. */
	private PlayClickListener playClickListener = new PlayClickListener();
	final class PlayClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			// Uses the play mode read from preferences in onStart.
			startPlayback(playMode);
			getString(R.string.Podcast_1604924844_949f151757_activity_title);
		}
	}

	private PauseClickListener pauseClickListener = new PauseClickListener();
	final class PauseClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			pausePlayback();
		}
	}

	private boolean isPlayingThisTrack()
	{
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.currentIndex == currentTrack;
	}

	private void pausePlayback()
	{
		// Pause the current episode only if it's being played
		if (audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.currentIndex == currentTrack)
		{
			if (audioCache != null)
				audioCache.setStatus(getCurrentUri(), CacheStatus.PAUSED);

			Intent svc = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(svc);
		}
	}

	/**
	 * Starts playback of the selected episode, streaming or downloading it according to the given mode.
	 */
	private void startPlayback(PlayerType playerType)
	{
		// An invalid index or missing playlist does nothing.
		if (playlist == null || !playlist.isValidIndex(currentTrack))
			return;

		// Hand the playlist over to the service and let it start automatically.
		if (audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
		}

		AudioItem currentItem = playlist.getItem(currentTrack);
		if (currentItem == null)
			return;

		// Local files and assets are played directly without any cache check.
		if (currentItem.isLocalFile() || currentItem.isAsset())
		{
			// Play the file directly.
			int seekPosition = getSeekPosition();
			Intent svc = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			svc.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
			svc.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			svc.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);

			if (audioCache != null)
				audioCache.setPosition(currentItem.uri, seekPosition);

			showCacheStatus(CacheStatus.PLAYING);

			startPlaybackService(svc);
		} else if (!currentItem.isLiveStream())
		{
			if (currentItem.isRemote())
			{
				if (audioCache != null)
				{
					// If the current file is downloaded/cached, play it. Otherwise stream or download it.
					if (audioCache.isCached(currentItem.uri))
					{
						// It's already been downloaded so play it. Start playing.
						Intent svc = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						svc.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
						svc.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

						int pos = getSeekPosition();
						svc.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", pos);

						// Save the seek position so we can resume it next time.
						audioCache.setPosition(currentItem.uri, pos);

						boolean isPlaying = audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming();
						showCacheStatus(isPlaying ? CacheStatus.STREAMING : CacheStatus.PLAYING);

						startPlaybackService(svc);
					} else
					{
						// If this podcast episode is set to stream in current settings...
						if (playerType == PlayerType.STREAM)
						{
							Intent svc = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							svc.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
							svc.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

							// Get the current seek position. Because it's the currently selected file,
							// we can get the seek-bar setting.
							int pos = getSeekPosition();
							svc.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", pos);

							// Save the seek position so we can resume it next time.
							audioCache.setPosition(currentItem.uri, pos);

							boolean isPlaying = audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile();
							showCacheStatus(isPlaying ? CacheStatus.PLAYING : CacheStatus.STREAMING);

							startPlaybackService(svc);
						} else
						// Or if we should download the file
						{
							// In download mode, an episode that is already queued, downloading,
							// downloaded or playing is left alone.
							if (isDownloadable(currentItem.uri))
							{
								String uri = currentItem.uri;
								if (uri == null || uri.length() <= 0)
									return;

								if (StorageUtils.isStorageAvailable())
								{
									// Save the seek position so we can resume it next time.
									audioCache.setPosition(currentItem.uri, getSeekPosition());

									if (!audioCache.download(uri, true))
										Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
								} else
									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
							}
						}
					}
				} else
					Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The service is both started and bound. A started service keeps running when onStop unbinds
	 * it, so playback continues after this screen goes away.
	 */
	private void startPlaybackService(Intent svc)
	{
		startService(svc);
		if (!serviceBound)
		{
			// bindRequested is set before binding so that onStart does not issue a second bind
			// while this one is pending.
			bindRequested = true;
			bindService(svc, audioConnection, Context.BIND_AUTO_CREATE);
		} else
			updateSeekBar();
	}

	/**
	 * Gets the URI of the currently selected track, or an empty string if there is none.
	 */
	private String getCurrentUri()
	{
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(currentTrack);
			if (item != null)
				return item.uri;
		}

		// An empty string never matches in isCurrentFile or the receivers, which all reject empty
		// uris.
		return "";
	}

	/**
	 * Gets <code>true</code> if the file passed is currently selected; <code>false</code> if not.
	 *
	 * @param compareUri URI to compare with the selected track.
	 * @return <code>true</code> if it is the selected track's URI.
	 */
	private boolean isCurrentFile(String compareUri)
	{
		return compareUri != null && compareUri.length() > 0 && compareUri.equals(getCurrentUri());
	}

	/**
	 * Gets the current seek position. If there is no seek bar, <code>0</code> is returned.
	 *
	 * @return Current seek position.
	 */
	private int getSeekPosition()
	{
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	private void hideDownloadProgress()
	{
		if (downloadProgress == null)
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);

		if (downloadProgress != null)
			downloadProgress.setVisibility(View.GONE);
	}

	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()))
				{
					long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0L);
					long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0L);
					// A total of 0 means the size is unknown, so only the byte count is shown. The
					// bar is hidden once progress reaches the total.
					if (totalBytes > 0)
					{
						showStatusText(FormatUtils.formatByteRange(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));

						// If the progress bar isn't visible, show it.
						if (downloadProgress == null)
							downloadProgress = (ProgressBar)findViewById(R.id.download_progress);

						if (downloadProgress != null)
						{
							downloadProgress.setMax(FormatUtils.toIntExact(totalBytes));
							downloadProgress.setProgress(FormatUtils.toIntExact(progressBytes));
							downloadProgress.setVisibility(FormatUtils.toIntExact(progressBytes) < FormatUtils.toIntExact(totalBytes) ? View.VISIBLE : View.GONE);
						}
					} else
						showStatusText(FormatUtils.formatByteSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));

					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()))
				{
					showCacheStatus(CacheStatus.CANCELLED);
					hideDownloadProgress();
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()))
				{
					String errorMessage2 = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (errorMessage2 != null && errorMessage2.length() > 0)
						showStatusText(context.getString(R.string.error_message, errorMessage2));
					else
						showCacheStatus(CacheStatus.ERROR);

					hideDownloadProgress();
					updateMenuItems();
				}
			}
		}
	}

	/** Receiver that listens for audio service status changes. */
	private AudioServiceReceiver audioReceiver;

	/** Receiver that listens for file downloader updates. */
	private FileDownloaderReceiver downloaderReceiver;

	/** Receiver that listens for audio cache service updates. */
	private AudioCacheServiceReceiver cacheReceiver;


	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder)
		{
			// The binder must be a WeakBinder. If its reference has already been cleared,
			// serviceBound stays false and nothing else runs.
			WeakBinder weakBinder = (WeakBinder)binder;
			audioService = (AudioService)weakBinder.reference.get();
			if (audioService == null)
				return;

			serviceBound = true;
			updateSeekBar();

			// If we have a playlist, hand it to the service unless the service is busy with it or another one.
			// Without a playlist, pick up the one the service is playing if it belongs to this podcast.
			if (playlist != null)
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist == null || servicePlaylist.size() == 0)
				{
					// The service isn't already set up to play anything so give it the current playlist.
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				} else if (playlist.isSamePlaylist(servicePlaylist))
				{
					// The same playlist is loaded in the service, so use the service's copy.
					playlist = servicePlaylist;
				} else if (servicePlaylist.state != PlaybackState.Preparing
						&& servicePlaylist.state != PlaybackState.Playing
						&& servicePlaylist.state != PlaybackState.Paused)
				{
					// The service is not playing anything at the moment so replace it with the current playlist.
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}

				supportInvalidateOptionsMenu();

				// If this track is still selected and the audio service is paused, show it as paused.
				if (audioService != null && playlist.getCurrentIndex() == currentTrack && audioService.state == PlaybackState.Paused)
				{
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null && currentItem.isSameAs(audioService.getCurrentItem()))
						startBlinking();
				}
			} else
			{
				// Find out what the service is playing. If it's this podcast's playlist, display its current track.
				Playlist servicePlaylist = audioService.getPlaylist();
				// With no playlist of our own, the service's playlist is taken over only if it is
				// non-empty, of player type 2, and created for this activity class by name.
				if (servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == 2)
				{
					String className2 = getClass().getName();
					if (className2.equals(servicePlaylist.activityClassName) || className2.contains(servicePlaylist.activityName))
					{
						playlist = servicePlaylist;
						loadTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0)
		{
			serviceBound = false;
			audioService = null;
		}
	};

	private Podcast_1604924844_949f151757_Episode.AudioCacheServiceConnection cacheConnection = new Podcast_1604924844_949f151757_Episode.AudioCacheServiceConnection();
	private class AudioCacheServiceConnection implements ServiceConnection
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder)
		{
			WeakBinder weakBinder = (WeakBinder)binder;
			// cacheBound is set even if the weak reference was cleared. The cache calls below are
			// then skipped but the unbind in onStop still runs.
			audioCache = (AudioCacheService)weakBinder.reference.get();

			cacheBound = true;

			if (audioCache != null)
			{
				audioCache.mergeAndDelete("audio_cache.dat");
				audioCache.setCurrentFile("Podcast_1604924844_949f151757_cache.dat");

				// If there is a valid track selected, update the status message.
				if (playlist != null)
				{
					AudioItem currentItem = playlist.getItem(currentTrack);
					if (currentItem != null)
					{
						// Update the cache status.
						updateCacheStatus(currentItem.uri);

						// Show the saved position in the seek bar if the service isn't playing the track.
						boolean isPlaying = audioService != null
								&& playlist.isSamePlaylist(audioService.getPlaylist())
								&& audioService.currentIndex == currentTrack;
						if (!isPlaying)
							updateCachedProgress(currentItem.uri);
					}

					// Refresh the download related menu items.
					updateMenuItems();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			cacheBound = false;
			audioCache = null;
		}
	};

	private BlinkTimer blinker = new BlinkTimer(
			new Runnable()
			{
				@Override
				public void run()
				{
					if (currentTimeText != null)
					{
						// Each tick shows or hides the time and flips the flag, so the text
						// alternates on every run.
						if (textBlinkVisible)
							currentTimeText.setVisibility(View.VISIBLE);
						else
							currentTimeText.setVisibility(View.INVISIBLE);

						textBlinkVisible = !textBlinkVisible;
					}
				}
			});

	/**
	 * Updates the seek bar with the playback position every second while playing.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			// The updater reschedules itself every 1000 ms only while playing. Pausing lets the
			// chain end after one last update, and updateSeekBar starts it again.
			if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused()))
			{
				boolean impFile = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
						&& audioService.currentIndex == currentTrack;

				// Only update the progress if the played item is the selected item.
				if (impFile)
				{
					// This holds the playback position in milliseconds, not the length of the
					// track.
					int duration = audioService.getPosition();
					if (duration > 0)
					{
						seekBar.setProgress(duration);
						setCurrentTime(FormatUtils.formatMilliseconds(duration));
					} else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}

				if (audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000);
			}
		}
	};

	/**
	 * Selects the given track and shows its details.
	 */
	private void loadTrack(int trackIndex)
	{
		if (playlist != null)
		{
			AudioItem currentItem = playlist.getItem(trackIndex);
			if (currentItem != null)
			{
				currentTrack = trackIndex;

				String title = currentItem.title;
				String description = currentItem.description;
				String dateString = "";
				if (currentItem.date != null && currentItem.date.length() > 0)
				{
					Date date = DateParser.parse(currentItem.date);
					Date now = new Date();
					// A minimum resolution of 60000 ms means times under a minute old are reported
					// as zero minutes. A date that cannot be parsed is shown as the raw string.
					if (date != null)
						dateString = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), 60000, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					else
						dateString = currentItem.date;
				}

				TextView titleText = (TextView)findViewById(R.id.title_text);
				if (titleText != null)
					titleText.setText(title);

				// Set the track count (may be null).
				TextView trackList = (TextView)findViewById(R.id.track_text);
				if (currentTrack != -1 && playlist != null)
				{
					// Track indexes are zero-based, so index 0 in a 12-item playlist passes 1 and
					// 12.
					String trackListText = getString(R.string.x_of_y, currentTrack+1, playlist.size());
					if (trackList != null)
					{
						trackList.setText(trackListText);
						trackList.setVisibility(View.VISIBLE);
					}
				} else
				{
					if (trackList != null)
						trackList.setVisibility(View.GONE);
				}

				TextView publishedDateText = (TextView)findViewById(R.id.date_text);
				if (dateString != null && dateString.length() > 0)
				{
					if (publishedDateText != null)
					{
						publishedDateText.setText(dateString);
						publishedDateText.setVisibility(View.VISIBLE);
					}
				} else
				{
					if (publishedDateText != null)
						publishedDateText.setVisibility(View.GONE);
				}

				TextView desc = (TextView)findViewById(R.id.description_text);
				if (desc != null)
					desc.setText(description == null ? getString(R.string.no_description) : description);

				TextView artistLabel = (TextView)findViewById(R.id.artist_heading);
				View line = findViewById(R.id.artist_line);
				TextView artistText = (TextView)findViewById(R.id.artist_text);
				String artist = "";
				if (artist.length() > 0)
				{
					if (artistLabel != null)
						artistLabel.setVisibility(View.VISIBLE);

					if (line != null)
						line.setVisibility(View.VISIBLE);

					if (artistText != null)
					{
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else
				{
					if (artistLabel != null)
						artistLabel.setVisibility(View.GONE);

					if (line != null)
						line.setVisibility(View.GONE);

					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}

				// Update the cache status.
				updateCacheStatus(currentItem.uri);

				// Hide the download progress bar unless this file is being downloaded.
				CacheStatus status = getCacheStatus(currentItem.uri);
				if (status != CacheStatus.DOWNLOADING)
					hideDownloadProgress();

				// The item duration is in seconds while bar positions are in milliseconds. For
				// example, 1800 s gives a maximum of 1,800,000. A duration of 0 or less leaves the
				// old total and maximum in place.
				if (currentItem.duration > 0)
				{
					setTotalTime(FormatUtils.formatDuration(currentItem.duration));
					if (getSeekBar() != null)
						seekBar.setMax(currentItem.duration * 1000);
				}

				// Show the saved position in the seek bar.
				updateCachedProgress(currentItem.uri);

				updateGotoMenuItem();
				updateMenuItems();

				// Show the playback state of the service for this track.
				syncPlaybackState();

				getString(R.string.Podcast_1604924844_949f151757_activity_title);
				new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, activityId)).append(")");
			}
		}
	}

	private void resetSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);

		if (seekBar != null)
			seekBar.setProgress(0);

		setCurrentTime("0:00");
	}

	private void setCurrentTime(String time)
	{
		// Load the text view only when it's required.
		if (currentTimeText == null)
			currentTimeText = (TextView)findViewById(R.id.time_current);

		if (currentTimeText != null)
			currentTimeText.setText(time);
	}

	private void setTotalTime(String time)
	{
		// Load the text view only when it's required.
		if (totalTimeText == null)
			totalTimeText = (TextView)findViewById(R.id.time_total);

		if (totalTimeText != null)
			totalTimeText.setText(time);
	}

	private void startBlinking()
	{
		if (blinker != null)
			blinker.start();
	}

	private void stopBlinking()
	{
		// The time text is made visible again so a stop mid-blink does not leave it hidden.
		if (blinker != null && currentTimeText != null)
		{
			blinker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Gets the seek bar.
	 */
	private SeekBar getSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);

		return seekBar;
	}

	private void updateSeekBar()
	{
		// The view is looked up again on every call because onStop clears the cached seekBar
		// field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null)
		{
			// Only update the progress if the played item is the same file as the loaded item.
			boolean impFile = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
					&& audioService.currentIndex == currentTrack;

			if (audioService.isPrepared() && impFile)
			{
				// Once the service is prepared for this track, its own duration replaces the
				// maximum taken from the item's duration.
				seekBar.setMax(audioService.getDuration());

				int duration = audioService.getPosition();
				if (duration > 0)
				{
					seekBar.setProgress(duration);
					setCurrentTime(FormatUtils.formatMilliseconds(duration));
				} else
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}

				// Now show the total duration.
				int totalDuration = audioService.getDuration();
				setTotalTime(totalDuration > 0 ? FormatUtils.formatMilliseconds(totalDuration) : "0:00");

				if (audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000);
			} else
			{
				// With no saved position for the selected item, the bar shows 0.
				AudioItem currentItem = playlist != null ? playlist.getItem(currentTrack) : null;

				if (audioCache != null && currentItem != null)
				{
					// Set the saved position, if possible.
					int position = audioCache.getPosition(currentItem.uri);
					if (position > 0)
					{
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					} else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else
				{
					seekBar.setProgress(0);
				}
			}

			// The listener is replaced on every call. Only user drags act. The service is sought
			// only if it is playing this track, but the position is saved either way, so the next
			// play starts from the dragged point.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					if (fromUser)
					{
						if (audioService != null)
						{
							// Only seek the service if it is playing the selected track.
							boolean impFile = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
									&& audioService.currentIndex == currentTrack;
							if (impFile)
								audioService.seekTo(progress);

							setCurrentTime(FormatUtils.formatMilliseconds(progress));

							// Save the seek
							if (audioCache != null)
								audioCache.setPosition(getCurrentUri(), progress);
						}
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
				}
			});

			// Pause shows only while the service is playing this exact track; any other playback
			// shows play.
			setPlayPauseVisibility(audioService.isPlaying() && impFile);
		}
	}

	private void setPlayPauseVisibility(boolean showPause)
	{
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);

		// The whole button area toggles along with the visible button.
		if (buttonsView != null)
			buttonsView.setOnClickListener(showPause ? pauseClickListener : playClickListener);

		if (playButton != null)
			playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);

		if (pauseButton != null)
			pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
	}

	private void syncPlaybackState()
	{
		if (audioService == null)
			return;

		// Reflects what the service is doing right now; called after a track is loaded.
		setPlayPauseVisibility(audioService.isPlaying());

		PlaybackState state = audioService.getState();
		if (state == PlaybackState.Playing)
		{
			updateSeekBar();
			stopBlinking();

			String currentUri = getCurrentUri();
			showCacheStatus(resolveCacheStatus(currentUri, CacheStatus.PLAYING));
		} else if (state == PlaybackState.Paused)
		{
			startBlinking();
			showCacheStatus(CacheStatus.PAUSED);
		} else if (state == PlaybackState.Stopped)
		{
			resetSeekBar();

			stopBlinking();

			String currentUri = getCurrentUri();
			showCacheStatus(resolveCacheStatus(currentUri, CacheStatus.STOPPED));
		} else if (state == PlaybackState.Preparing)
		{
			stopBlinking();

			// If the item is remote and isn't cached, show that it is being buffered.
			if (playlist != null)
			{
				AudioItem currentItem = playlist.getItem(currentTrack);
				if (currentItem != null && currentItem.isRemote())
				{
					if (audioCache == null || !audioCache.isCached(currentItem.uri))
						showStatusText(getString(R.string.buffering));
				}
			}
		}
	}

	/**
	 * A stored cache status wins over the playback state. Only NONE, or an unbound cache, falls
	 * back to playingState. For example, DOWNLOADED is shown instead of PLAYING.
	 */
	private CacheStatus resolveCacheStatus(String currentUri, CacheStatus playingState)
	{
		CacheStatus currentStatus = audioCache != null ? audioCache.getStatus(currentUri) : CacheStatus.NONE;

		// If there's a cache status, show it. Otherwise, show the given state.
		if (currentStatus != CacheStatus.NONE)
			return currentStatus;
		else
			return playingState;
	}

	private CacheStatus getCacheStatus(String uri)
	{
		if (audioCache != null)
			return audioCache.getStatus(uri);

		return CacheStatus.NONE;
	}

	/**
	 * Shows the cache status of the given file.
	 * @param uri URI of the file.
	 */
	private void updateCacheStatus(String uri)
	{
		if (audioCache == null)
			return;

		CacheStatus status = audioCache.getStatus(uri);
		showCacheStatus(status);
	}

	/**
	 * Updates the seek bar and its text with the saved position of the given file.
	 */
	private void updateCachedProgress(String uri)
	{
		if (audioCache == null)
			return;

		// Show the saved position in the seek bar.
		int position = audioCache.getPosition(uri);
		// A saved position of 0 or less resets the bar to 0, as updateSeekBar does.
		if (position > 0 && getSeekBar() != null)
		{
			seekBar.setProgress(position);
			setCurrentTime(FormatUtils.formatMilliseconds(position));
		} else
		{
			resetSeekBar();
		}
	}

	/**
	 * Shows the current cache status.
	 * @param status Status to show.
	 */
	private void showCacheStatus(CacheStatus status)
	{
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);

		if (statusText != null)
		{
			// STOPPED and READY clear the status line rather than show a label.
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
				statusText.setText("");
			else
				statusText.setText(status.getLabel(this));
		}
	}

	/**
	 * Shows some text in the status area of the screen. When called, this replaces the
	 * content of the text view with whatever is passed in.
	 * @param status Status to show.
	 */
	private void showStatusText(String status)
	{
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);

		if (statusText != null)
			statusText.setText(status);
	}

	/**
	 * The same id is not added twice when several handlers try to add it.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleResId)
	{
		MenuItem item = menu.findItem(id);
		if (item == null)
			menu.add(Menu.NONE, id, Menu.NONE, titleResId);
	}

	@Override
	public final void loadAds()
	{
		super.loadAds();

		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	protected final String getActivityType()
	{
		return "Podcast Episode";
	}

	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Podcast_1604924844_949f151757_activity_title);
	}

	@Override
	protected final boolean isAdEnabled()
	{
		return gate.isEnabled(this, "none");
	}

	@Override
	protected final boolean isHomeActivity()
	{
		return true;
	}

	@Override
	protected final void setContentLayout()
	{
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	public final String[] getActivityClasses()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final void applyColors(int headerColor, int contentColor)
	{
		// -1 means no header color was supplied.
		if (headerColor != -1)
		{
			this.headerColor = headerColor;

			// Fill in the controls background at the bottom of the screen
			LinearLayout musicControlsView = (LinearLayout)findViewById(R.id.music_controls);
			if (musicControlsView != null)
				musicControlsView.setBackgroundColor(this.headerColor);

			LinearLayout episodeHeader = (LinearLayout)findViewById(R.id.episode_header);
			if (episodeHeader != null)
				episodeHeader.setBackgroundColor(this.headerColor);
		}

		applyColors(contentColor);
	}

	private void applyColors(int color)
	{
		// -1 means no content color. If the toolbar theme attribute is missing, textColor keeps
		// its previous value.
		if (color == -1)
		{
			// No color given, so derive it from the toolbar theme.
			int actionBarResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (actionBarResId != 0)
			{
				Context actionBarColor = ThemeUtils.getThemedContext(this, actionBarResId);
				textColor = ThemeUtils.getTextColor(actionBarColor);
			}
		} else
			textColor = color;

		ImageView play = (ImageView)findViewById(R.id.play);
		if (play != null)
			play.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);

		ImageView pause = (ImageView)findViewById(R.id.pause);
		if (pause != null)
			pause.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);

		TextView currentText = (TextView)findViewById(R.id.time_current);
		if (currentText != null)
			currentText.setTextColor(textColor);

		TextView statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null)
			statusText.setTextColor(textColor);

		TextView totalText = (TextView)findViewById(R.id.time_total);
		if (totalText != null)
			totalText.setTextColor(textColor);

		TextView trackText = (TextView)findViewById(R.id.track_text);
		if (trackText != null)
			trackText.setTextColor(textColor);

		TextView dateText = (TextView)findViewById(R.id.date_text);
		if (dateText != null)
			dateText.setTextColor(textColor);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604924844_949f151757_activity_title);

		// Configure the view stubs - media controls
		ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (musicControlsStub != null)
		{
			musicControlsStub.setLayoutResource(R.layout.episode_controls);
			// With NO_ID, the inflated root keeps the id from its own layout instead of taking the
			// stub's id.
			musicControlsStub.setInflatedId(View.NO_ID);
			View v = musicControlsStub.inflate();
			if (v == null)
				musicControlsStub.setVisibility(View.GONE);
		}

		// Set up the buttons.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null)
			registerForContextMenu(buttonsView);

		if (activityId == -1)
			activityId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604924844_949f151757");

		// Load the current track from the last saved state
		if (savedInstanceState != null)
		{
			currentTrack = savedInstanceState.getInt("Track");

			if (playlist != null && currentTrack != -1)
				loadTrack(currentTrack);
		}

		// Get the intent and set it up
		if (playlist != null && currentTrack == -1)
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604924844_949f151757_PlaylistManager.getCurrentPlaylist();
				loadTrack(trackIndex);
			}
		}

		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		// Make the volume keys control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Set up the theme and colors
		applyColors(-1);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null)
			return;

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		// Check the current file is available
		if (audioCache == null || playlist == null)
			return;

		AudioItem currentItem = playlist.getItem(currentTrack);

		// Remote files that aren't cached get the download options; everything else gets the playback functions.
		if (currentItem == null || !currentItem.isRemote() || audioCache.isCached(getCurrentUri()))
		{
			// Show the play/pause/stop item according to the state of the audio service.
			if (audioService == null)
			{
				if (!isPlayingThisTrack() || !audioService.isPlaying())
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
			} else
			{
				if (!isPlayingThisTrack() || !audioService.isPlaying())
					addMenuItem(menu, 15, R.string.audio_context_menu_play);

				if (isPlayingThisTrack() && audioService.isPlaying())
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);

				if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused()))
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
		} else if (currentItem.isRemote() && !audioCache.isCached(getCurrentUri()))
		{
			// Show the download and download & play items if the file can be downloaded.
			if (downloadsEnabled && isDownloadable(getCurrentUri()))
			{
				addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
				addMenuItem(menu, 12, R.string.audio_context_menu_download);
			}

			// Enabled only if the file is queued or being downloaded.
			if (isQueued(getCurrentUri()))
				addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);

			// Offer streaming unless the episode is already streaming, downloading, downloaded, playing or paused.
			CacheStatus status;
			String uri = getCurrentUri();
			boolean show = true;
			if (audioCache != null)
			{
				status = audioCache.getStatus(uri);

				// Stream is offered only when the episode is not already streaming, downloading,
				// downloaded, playing or paused.
				if (status == CacheStatus.STREAMING
						|| status == CacheStatus.DOWNLOADING
						|| status == CacheStatus.DOWNLOADED
						|| status == CacheStatus.PLAYING
						|| status == CacheStatus.PAUSED)
					show = false;
			}

			if (show)
				addMenuItem(menu, 14, R.string.audio_context_menu_stream);

			if (isPlayingThisTrack() && audioService.isPlaying())
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);

			if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused()))
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
		}

		// Rewind only appears once the bar has moved past 0.
		if(seekBar != null && seekBar.getProgress()>0)
		{
			addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
		}

		if (audioCache.isCached(getCurrentUri()))
			addMenuItem(menu, 19, R.string.audio_context_menu_delete);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoCurrentItem = menu.findItem(R.id.goto_current_track);

		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled)
		{
			// share button
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else
			menu.removeItem(R.id.share);

		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case 11: // Download and play
				if (playlist != null)
				{
					AudioItem currentItem = playlist.getItem(currentTrack);
					if (currentItem == null)
						return true;

					// A fresh request code keeps this PendingIntent from matching, and so
					// overwriting, one made earlier for another episode.
					int requestCode = RequestCodes.next();
					String currentTitle = currentItem.title;

					PendingIntent pendingIntent = Podcast_1604924844_949f151757.getPlayPendingIntent(this, playlist, currentTrack, currentTitle, requestCode);
					if (audioCache != null)
					{
						// With the cache bound the request goes straight to it. Otherwise the same
						// uri and autoplay data go to the service as an intent.
						audioCache.download(getCurrentUri(), false, true, pendingIntent);
					} else
					{
						Intent svc = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						svc.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
						svc.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
						svc.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
						startService(svc);
					}
					getString(R.string.Podcast_1604924844_949f151757_activity_title);
				}
				break;
			case 12: // Download
				if (audioCache != null)
				{
					audioCache.download(getCurrentUri(), false);
				} else
				{
					Intent svc = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					svc.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					svc.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(svc);
				}
				break;
			case 13: // Cancel download
				if (audioCache != null)
					audioCache.cancelDownload(getCurrentUri());
				break;
			case 14: // Stream
				startPlayback(PlayerType.STREAM);
				getString(R.string.Podcast_1604924844_949f151757_activity_title);
				break;
			case 16: // Pause
				if (isPlayingThisTrack())
					pausePlayback();
				break;
			case 17: // Stop
				// Stop the current episode only if it's being played
				if (isPlaylistPlaying())
				{
					Intent svc = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(svc);
				}
				break;
			case 19: // Delete
				if (audioCache != null)
					audioCache.delete(getCurrentUri());
				else
				{
					Intent svc = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					svc.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					startService(svc);
				}
				break;
			case 15: // Play
				startPlayback(playMode);
				getString(R.string.Podcast_1604924844_949f151757_activity_title);
				break;

			case 18: // Rewind
				if(isPlaylistPlaying())
				{
					audioService.seekTo(0);

					// Save the seek.
					if (audioCache != null)
					{
						if (playlist != null)
						{
							AudioItem currentItem = playlist.getCurrentItem();
							if (currentItem != null)
								audioCache.setPosition(currentItem.uri, 0);
						}
					}

					if (getSeekBar() != null)
					{
						// Make sure that the file is being played before resetting the seek bar (and time).
						if (isPlayingThisTrack())
						{
							seekBar.setProgress(0);
							setCurrentTime("0:00");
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
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onBackPressed()
	{
		// finish is called before super so the activity always closes from here.
		finish();
		super.onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// The key must match the one read in onCreate.
		outState.putInt("Track", currentTrack);
	}

	@Override
	public void onDestroy()
	{
		if (blinker != null) blinker.stop();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent svc;

		switch (item.getItemId())
		{
			case R.id.download:
				if (audioCache != null)
				{
					audioCache.download(getCurrentUri(), false);
				} else
				{
					svc = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					svc.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					svc.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(svc);
				}
				break;
			case R.id.cancel_download:
				if (audioCache != null)
					audioCache.cancelDownload(getCurrentUri());
				break;
			case R.id.delete:
				if (audioCache != null)
					audioCache.delete(getCurrentUri());
				else
				{
					svc = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					svc.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					startService(svc);
				}
				break;
			case R.id.rewind:
				if(isPlaylistPlaying())
				{
					audioService.seekTo(0);

					// Save the seek.
					if (audioCache != null)
					{
						if (playlist != null)
						{
							AudioItem currentItem = playlist.getCurrentItem();
							if (currentItem != null)
								audioCache.setPosition(currentItem.uri, 0);
						}
					}

					if (getSeekBar() != null)
					{
						// Make sure that the file is being played before resetting the seek bar (and time).
						if (isPlayingThisTrack())
						{
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
				}
			break;
			case R.id.stop:
				// Stop the current episode only if it's being played
				if (isPlaylistPlaying())
				{
					svc = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(svc);
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null)
				{
					int currentIndex = playlist.getCurrentIndex();
					if (currentIndex != -1)
					{
						loadTrack(currentIndex);
					} else
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				break;
			case R.id.share:
				String title = "";
				String shareText = getTitle().toString();
				String album = "";
				String artist = "";
				String date = "";
				String uri = "";
				if (playlist != null)
				{
					AudioItem currentItem = playlist.getItem(currentTrack);
					if (currentItem != null)
					{
						title = currentItem.title;
						artist = currentItem.artist;
						album = currentItem.album;
						date = currentItem.date;
						uri = currentItem.uri;

						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasDate = date != null && date.length() > 0;

						// The result has the form "title (artist, album, date) uri". Each part
						// appears only if present, and the date is dropped when it cannot be
						// parsed.
						if (hasArtist || hasAlbum || hasDate)
						{
							title += " (";
							if (hasArtist)
							{
								title += artist;
								if (hasAlbum)
									title += ", " + album;

								if (hasDate)
								{
									// Put in the date of the show
									Date date2 = DateParser.parse(date);
									if (date2 != null)
										title += ", " + DateUtils.formatDateTime(this, date2.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							} else if (hasAlbum)
							{
								title += album;

								if (hasDate)
								{
									// Put in the date of the show
									Date date2 = DateParser.parse(date);
									if (date2 != null)
										title += ", " + DateUtils.formatDateTime(this, date2.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							} else if (hasDate)
							{
								// With only a date, it follows the opening parenthesis without a
								// leading comma.
								Date date2 = DateParser.parse(date);
								if (date2 != null)
									title += DateUtils.formatDateTime(this, date2.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}

							title += ")";
						}

						title += " " + uri;
					}

					shareText = title;
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
				startActivity(intent);
				break;
			case R.id.preferences:
				Intent intent1 = new Intent(this, PodcastPreferences.class);
				startActivity(intent1);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (gotoCurrentItem != null)
		{
			// Goto is visible only when the service holds this playlist and its current index is
			// valid and differs from the shown track.
			if (playlist == null || audioService == null)
				gotoCurrentItem.setVisible(false);
			else
			{
				boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
				int id = playlist.getCurrentIndex();
				boolean visible = sameList && id != -1 && id != currentTrack;
				gotoCurrentItem.setVisible(visible);
			}
		}

		// If the activity uses downloading, enable the relevant download options for remote files that aren't cached.
		if (downloadsEnabled && audioCache != null && playlist != null)
		{
			String currentUri = getCurrentUri();

			AudioItem currentItem = playlist.getItem(currentTrack);
			// Here "remote" means a remote item that is not yet in the cache.
			boolean isRemote = currentItem != null && currentItem.isRemote() && !audioCache.isCached(currentUri);

			if (downloadItem != null)
				downloadItem.setVisible(isRemote && isDownloadable(currentUri));

			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(isRemote && isQueued(currentUri));

			if (deleteItem != null)
				deleteItem.setVisible(currentItem != null && currentItem.isRemote() && audioCache.isCached(getCurrentUri()));
		} else
		{
			if (downloadItem != null)
				downloadItem.setVisible(false);

			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(false);

			if (deleteItem != null)
				deleteItem.setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			setIntent(intent);

			// A new intent replaces the playlist only if the manager has one. A missing track
			// index keeps the shown track.
			Playlist newPlaylist = Podcast_1604924844_949f151757_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
				playlist = newPlaylist;

			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1)
				loadTrack(trackIndex);
		}
	}

	@Override
	public void onPause()
	{
        super.onPause();
	}

	@Override
	public void onResume()
	{
        super.onResume();
	}

	/** Bound audio playback service. */
	private AudioService audioService;

	/** Bound audio cache service. */
	private AudioCacheService audioCache;

	private boolean bindRequested, serviceBound;
	private boolean cacheBindRequested, cacheBound;

	@Override
	public void onStart()
	{
		super.onStart();

		// Load up the current item so we can set it to the text labels.
		if (playlist == null)
			playlist = Podcast_1604924844_949f151757_PlaylistManager.getCurrentPlaylist();

		if (playlist != null)
		{
			// If we have a current track from the restored state, then use it. If not, get it from the intent.
			if (currentTrack != -1)
				loadTrack(currentTrack);
			else
			{
				Intent intent = getIntent();
				if (intent != null)
				{
					int newTrack = intent.getIntExtra("TRACK_INDEX", -1);
					if (newTrack != -1)
						loadTrack(newTrack);
				}
			}
		}

		// Get the current settings
		playMode = PodcastPreferences.getPlayerType(this);

		// The audio service is only bound here, not started. It is started later, when playback
		// begins, through startPlaybackService.
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;

			Intent svc = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			svc.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(svc, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBindRequested)
		{
			cacheBindRequested = true;

			// The cache service is started as well as bound so it survives the unbind in onStop.
			// BIND_IMPORTANT raises its priority while bound.
			Intent svc = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(svc);
			bindService(svc, cacheConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
		} else if (cacheBound && audioCache != null)
		{
			audioCache.mergeAndDelete("audio_cache.dat");
			audioCache.setCurrentFile("Podcast_1604924844_949f151757_cache.dat");
		}

		// Register the broadcast listeners for the notification service.
		if (audioReceiver == null)
		{
			IntentFilter iffs = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			iffs.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			iffs.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			iffs.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			iffs.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			iffs.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
				broadcastManager.registerReceiver(audioReceiver, iffs);
		}

		if (downloaderReceiver == null)
		{
			IntentFilter fDownIntentFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			fDownIntentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			fDownIntentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			fDownIntentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			fDownIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null)
				broadcastManager.registerReceiver(downloaderReceiver, fDownIntentFilter);
		}

		if (cacheReceiver == null)
		{
			IntentFilter serviceIntentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			serviceIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			serviceIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			serviceIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			serviceIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			serviceIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			serviceIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			serviceIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			serviceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null)
				broadcastManager.registerReceiver(cacheReceiver, serviceIntentFilter);
		}

		// Set up the seek bar to show the current position.
		updateSeekBar();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Detach from the cache service so it can be cleaned up.
		AudioCacheService.release(this, audioCache);

		if (serviceBound || bindRequested)
		{
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
			audioService = null;
		}

		if (cacheBound)
		{
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			audioCache = null;
		}

		if (audioReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (downloaderReceiver != null)
		{
			broadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if (cacheReceiver != null)
		{
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// The view fields are cleared so later lookups find the views again after a restart.
		statusText = null;
		seekBar = null;
	}
}
