/*
 * Shows one podcast episode from a shared playlist, with play and pause controls, a seek bar,
 * elapsed and total time, and actions to download, cancel or delete an offline copy. onStart binds
 * the audio playback service and the audio cache service, and onStop unbinds them. Their
 * ServiceConnection callbacks reconcile the playlist and restore a saved position. Three local
 * broadcast receivers, registered in onStart and removed in onStop, feed playback state, position,
 * track changes, cache status and download progress into the views, mostly only when the broadcast
 * names the episode at trackIndex. Commands go out as intents started on the services, and menu
 * visibility is recomputed from cache status whenever it may have changed.
 */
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

import java.util.Date;

public class Podcast_1604926796_639c2a8f2a_Episode
		extends MivorioActivity
{
	/**
	 * Index of this screen in the app's activity list. onCreate looks it up by class name only
	 * while it is still -1.
	 */
	int activityIndex = -1;
	/**
	 * Playlist position of the shown episode, with -1 meaning none is loaded yet. loadTrack sets
	 * it only when the playlist has an item there, and onSaveInstanceState stores it under
	 * "Track".
	 */
	private int trackIndex = -1;
	private boolean shareEnabled = true;
	/**
	 * Replaced in onStart from PodcastPreferences. The play button passes it to startPlayback,
	 * where STREAM starts playback at once and any other mode downloads an uncached episode first.
	 */
	private PlayerType playMode = PlayerType.STREAM;
	/**
	 * Created at construction on the thread that builds the activity. Its only use is the delayed
	 * status restore after a delete.
	 */
	private final Handler handler = new Handler();

	/**
	 * Default text and icon tint. applyTextColor replaces it with a caller's color or the toolbar
	 * theme's text color.
	 */
	private int textColor = 0xdfffffff;
	private int headerColor;
	/**
	 * Single shared instances. updatePlayPauseButtons swaps which of the two the buttons container
	 * uses, so a tap on the container does whatever the visible button does.
	 */
	private Podcast_1604926796_639c2a8f2a_Episode.PlayClickListener playClickListener = new Podcast_1604926796_639c2a8f2a_Episode.PlayClickListener();
	private Podcast_1604926796_639c2a8f2a_Episode.PauseClickListener pauseClickListener = new Podcast_1604926796_639c2a8f2a_Episode.PauseClickListener();

	private LocalBroadcastManager localBroadcastManager;

	private AudioService audioService;
	private boolean serviceBound;
	/**
	 * Set as soon as bindService is called, before the connection arrives. This stops onStart from
	 * binding a second time and lets onStop unbind a pending bind.
	 */
	private boolean serviceBindRequested;
	private AudioServiceReceiver audioServiceReceiver;

	/**
	 * Receives the audio service once bound. It then reconciles this screen's playlist with the
	 * service's, so both point at the same list when they describe the same episodes.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The service hands back a WeakBinder whose reference can already be cleared. With a
			// null service, serviceBound stays false and nothing else runs.
			WeakBinder wb = (WeakBinder)binder;
			audioService = (AudioService)wb.reference.get();
			if (audioService == null) return; // weak ref was lost

			serviceBound = true;
			// Called before the playlist reconciliation below, so at this point it compares
			// against the playlist held before this connection.
			updateSeekBar();  // update for our seek bar & time

			if (playlist != null)
			{
				Playlist servicePL = audioService.getPlaylist();
				if (servicePL == null || servicePL.size() == 0)
				{
					// service has no playlist, send ours to the service
					audioService.setPlaylist(playlist);
					// Every PLAY intent built here carries the same player type 2, and the
					// receiver and the else branch below only accept service state tagged with it.
					audioService.playerType = 2;
				}
				else
				{
					// service has a playlist, check if its the same playlist
					if (playlist.isSamePlaylist(servicePL))
					{
						// same playlist, refresh ours with the services
						playlist = servicePL;
					}
					else
					{
						// check the playback state
						AudioService.PlaybackState state = servicePL.state;
						// The service's own playlist is replaced only when it is not preparing,
						// playing or paused, so playback started elsewhere is not cut off.
						// Otherwise this screen keeps its own playlist without handing it over.
						if (state != AudioService.PlaybackState.Preparing
							&& state != AudioService.PlaybackState.Playing
							&& state != AudioService.PlaybackState.Paused)
						{
							// playlist is idle, use ours
							audioService.setPlaylist(playlist);
							audioService.playerType = 2;
						}
					}
				}

				// The goto-current item and the download items depend on which playlist the
				// service now holds, so the options menu is rebuilt.
				supportInvalidateOptionsMenu();  // update menu items to reflect action availability

				// kludge to force buttons to go away if already pressed and navigate away from activity
				if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused)
				{
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null && currentItem.isSameAs(audioService.getCurrentItem()))
					{
						stopBlinking();
					}
				}
			}
			else
			{
				// With no playlist of its own, the screen adopts the service's playlist, but only
				// when it is tagged with player type 2. It must also record this class, either by
				// full class name or by a short name contained in it. loadTrack then shows the
				// episode the service is on.
				Playlist servicePL = audioService.getPlaylist();
				if (servicePL != null && servicePL.size() > 0 && audioService.getPlayerType() == 2)
				{
					String className = Podcast_1604926796_639c2a8f2a_Episode.this.getClass().getName();
					if (className.equals(servicePL.activityClassName) || className.contains(servicePL.activityName))
					{
						// service has a playlist, grab it if it's from this activity
						playlist = servicePL;
						loadTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
			audioService = null;
		}
	};

	private AudioCacheService audioCacheService;
	private boolean cacheServiceBound;
	private boolean cacheBindRequested;
	private AudioCacheServiceReceiver audioCacheReceiver;

	/**
	 * Receives the cache service. Its binder is unwrapped the same way, but cacheServiceBound is
	 * set even when the weak reference is already empty.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder binder) {
			WeakBinder wb = (WeakBinder)binder;
			audioCacheService = (AudioCacheService)wb.reference.get();
			cacheServiceBound = true;

			// load the cache, but we may already have it loaded
			if (audioCacheService != null)
			{
				// The generic cache file is merged and removed before this screen's own cache file
				// is made current. onStart repeats the same pair when the service is already
				// bound.
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604926796_639c2a8f2a_cache.dat");

				if (playlist != null)
				{
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null)
					{
						// set the status based on our item not the cache service
						updateCacheStatus(currentItem.uri);

						// load saved from the cache for our item if the audio service is not playing our episode
						boolean serviceProvidesProgress = (audioService != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& audioService.currentIndex == trackIndex);

						if (!serviceProvidesProgress)
						{
							restoreCacheProgress(currentItem.uri);
						}
					}

					refreshMenuItems();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			cacheServiceBound = false;
			audioCacheService = null;
		}
	};

	/**
	 * Each tick flips the elapsed-time text between visible and invisible, and blinkVisible
	 * alternates after every set. startBlinking and stopBlinking control it, and the playing,
	 * stopped and preparing states start it.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeText != null)
			{
				currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Listens for the audio service's local broadcasts and applies playback state, position and
	 * track changes to this screen.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		public AudioServiceReceiver() {

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

				// State is treated as this screen's own only for player type 2, when the shown
				// track is the playlist's current index and the broadcast item matches that
				// current item. Any other state puts the controls into the idle look.
				if (playerType == 2
					&& playlist != null
					&& currentItem != null
					&& playlist.getCurrentIndex() == trackIndex
					&& currentItem.isSameAs(playlist.getCurrentItem()))
				{
					// Enum.valueOf throws when the STATE extra is missing or names no
					// PlaybackState constant.
					AudioService.PlaybackState ps = AudioService.PlaybackState.valueOf(state);

					updatePlayPauseButtons(ps == AudioService.PlaybackState.Playing);

					// Preparing may show the buffering text and then returns without a cache
					// label, and any other unknown state returns untouched. The remaining three
					// states each pick a label for showCacheStatus below.
					CacheItem.CacheStatus status;
					if (ps == AudioService.PlaybackState.Playing) {
						updateSeekBar();
						startBlinking();
						// A status stored in the cache service, such as DOWNLOADED, wins over the
						// plain PLAYING label.
						status = resolveCacheStatus(getCurrentFileUrl(), CacheItem.CacheStatus.PLAYING);
					}
					else if (ps == AudioService.PlaybackState.Paused) {
						stopBlinking();
						status = CacheItem.CacheStatus.PAUSED;
					}
					else if (ps == AudioService.PlaybackState.Stopped) {
						resetProgress();
						startBlinking();
						status = resolveCacheStatus(getCurrentFileUrl(), CacheItem.CacheStatus.STOPPED);
					}
					else if (ps == AudioService.PlaybackState.Preparing) {
						startBlinking();

						if (playlist != null)
						{
							AudioItem episode = playlist.getItem(trackIndex);
							if (episode != null && episode.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(episode.uri)))
							{
								setStatusText(getString(R.string.buffering));
							}
						}

						return;
					}
					else
					{
						return;
					}

					showCacheStatus(status);

					// The goto-current menu item is rechecked only when playback starts, since
					// that is when the service's current index may differ from the shown track.
					if (ps == AudioService.PlaybackState.Playing)
					{
						updateGotoCurrentItem();
					}
				}
				else
				{
					// some other playlist playing, set to idle
					resetProgress();
					updatePlayPauseButtons(false);
					startBlinking();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
			{
				// A position update counts only when its FILE extra equals the shown episode's
				// URL. An empty URL never matches.
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");

				if (isCurrentTrack(fileName))
				{
					int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

					// getSeekBar is called before the field is used, because onStop clears seekBar
					// and a broadcast can arrive before anything looks it up again.
					if (getSeekBar() != null) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
					}

					// The position is saved to the cache as well, so reopening the episode later
					// starts the seek bar where playback was.
					if (audioCacheService != null)
					{
						// reset cached position even if we switched out of activity
						audioCacheService.setPosition(fileName, seekPosition);
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// nothing to update here
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
			{
				int index = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// A track change is followed only when it differs from the shown track and the
				// service is playing this screen's playlist.
				if (index != trackIndex && isPlaylistActive()) loadTrack(index);
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
			{
				// A playback error is shown only while the audio service is bound.
				if (audioService != null)
				{
					showCacheStatus(CacheItem.CacheStatus.ERROR);
				}
			}
		}
	}

	/**
	 * Listens for the cache service's broadcasts. Apart from LOADED, each branch acts only when
	 * the broadcast's URL equals the shown episode's non-empty URL.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		public AudioCacheServiceReceiver() {

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			final String fromUri;

			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// Only the two cache files this screen uses trigger a menu refresh, so loads for
				// other screens are ignored.
				if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604926796_639c2a8f2a_cache.dat")))
				{
					refreshMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUrl()))
				{
					// refresh the menu to reflect this is downloading
					refreshMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUrl()))
				{
					hideDownloadProgress();
					refreshMenuItems();

					showCacheStatus(CacheItem.CacheStatus.DOWNLOADED);

					// The DOWNLOADED status is persisted. When the service is on this episode, its
					// live position is saved as well, with -1 meaning no position is known.
					if (audioCacheService != null && playlist != null)
					{
						// store the DOWNLOADED status, with the current position when it is known
						int seek = -1;

						if (isPlayingCurrentTrack())
						{
							seek = audioService.getPosition();
						}

						if (seek != -1)
						{
							audioCacheService.setPositionAndStatus(fromUri, seek,
															  CacheItem.CacheStatus.DOWNLOADED);
						}
						else
						{
							audioCacheService.setStatus(fromUri, CacheItem.CacheStatus.DOWNLOADED);
						}
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
			{
				fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUrl()))
				{
					setStatusText(context.getString(R.string.status_deleted));

					// The deleted text stays for 4500 ms. It is then replaced by the playing or
					// paused label from the audio service, or by the cache status when the service
					// is idle or unbound, and the menu is refreshed so Delete disappears.
					if (handler != null) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (audioService != null)
								{
									if (audioService.isPlaying()) {
										showCacheStatus(CacheItem.CacheStatus.PLAYING);
									} else if (audioService.isPaused()) {
										showCacheStatus(CacheItem.CacheStatus.PAUSED);
									} else if (audioCacheService != null) {
										showCacheStatus(audioCacheService.getStatus(getCurrentFileUrl()));
									}
								}
								else if (audioCacheService != null) {
									showCacheStatus(audioCacheService.getStatus(getCurrentFileUrl()));
								}

								refreshMenuItems();
							}
						}, 4500);
					}

					String deletedText = context.getString(R.string.downloaded_file_deleted);
					Toast.makeText(Podcast_1604926796_639c2a8f2a_Episode.this, deletedText, Toast.LENGTH_LONG).show();

				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
			{
				fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUrl()))
				{
					showCacheStatus(CacheItem.CacheStatus.CANCELLED);

					refreshMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
			{
				fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUrl()))
				{
					// A non-empty error message is shown through the error_message format. Without
					// one, the generic ERROR label is shown.
					String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusText(context.getString(R.string.error_message, errorMessage));
					} else {
						showCacheStatus(CacheItem.CacheStatus.ERROR);
					}

					refreshMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");

				// Uses the FILE extra rather than FROM_URI, with the same non-empty match against
				// the shown episode.
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFileUrl())) {
					String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if (statusName != null)
					{
						// Enum.valueOf throws if the STATUS name is not a CacheStatus constant.
						CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(statusName);
						showCacheStatus(status);
						refreshMenuItems();
					}
				}
			}
		}
	}

	/**
	 * Returns the cache service's stored status, or the caller's fallback when the service is
	 * unbound or reports NONE. For example, with the service reporting NONE and a fallback of
	 * PLAYING, the result is PLAYING. With DOWNLOADED stored, DOWNLOADED is returned.
	 */
	private CacheItem.CacheStatus resolveCacheStatus(String fileName, CacheItem.CacheStatus current)
	{
		// the service may no longer have the status
		CacheItem.CacheStatus status = audioCacheService != null ?
			audioCacheService.getStatus(fileName) : CacheItem.CacheStatus.NONE;
		if (status == CacheItem.CacheStatus.NONE) status = current;
		return status;
	}

	private void startAudioService(Intent i)
	{
		// The service is started as well as bound, so playback outlives this screen's binding.
		startService(i);
		if (!serviceBound)
		{
			serviceBindRequested = true;
			bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			// Already bound means onServiceConnected will not fire again, so the seek bar is
			// refreshed here instead.
			updateSeekBar();
		}
	}

	/**
	 * Adds an item only when the id is not already in the menu, so the superclass or an earlier
	 * branch cannot cause a duplicate entry.
	 */
	private static void addMenuItemIfMissing(ContextMenu menu, int id, int titleId)
	{
		MenuItem mi = menu.findItem(id);
		if (mi == null) menu.add(0, id, 0, titleId);
	}

	/**
	 * STOPPED and READY blank the status line, and every other status shows its label. The
	 * TextView is looked up lazily because onStop clears the field.
	 */
	private void showCacheStatus(CacheItem.CacheStatus status)
	{
		  if (statusText == null) statusText = (TextView)findViewById(R.id.status_text);
		  if (statusText != null)
		  {
			  if (status == CacheItem.CacheStatus.STOPPED || status == CacheItem.CacheStatus.READY)
			  {
				  statusText.setText("");
			  }
			  else
			  {
				  statusText.setText(status.getLabel(this));
			  }
		  }
	}

	private void updateDownloadProgress(int progress, int max)
	{
		if (downloadProgress == null) downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		if (downloadProgress != null) {
			downloadProgress.setMax(max);
			downloadProgress.setProgress(progress);
			// The bar hides itself once progress reaches max. For example, 500 of 1000 leaves it
			// visible and 1000 of 1000 hides it.
			downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Shows exactly one of play or pause and routes taps on the surrounding container to the
	 * matching action, pause while playing and play otherwise.
	 */
	private void updatePlayPauseButtons(boolean isPlaying)
	{
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null)
		{
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}

		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}

		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * False while unbound or when the file is queued, downloading, downloaded or playing. Every
	 * other status, NONE included, allows a download.
	 */
	private boolean isDownloadable(String fileName)
	{
		if (audioCacheService == null) return false;

		CacheItem.CacheStatus status = audioCacheService.getStatus(fileName);
		if (status == CacheItem.CacheStatus.QUEUED
			|| status == CacheItem.CacheStatus.DOWNLOADING
			|| status == CacheItem.CacheStatus.DOWNLOADED
			|| status == CacheItem.CacheStatus.PLAYING) return false;

		return true;
	}

	/**
	 * Counts a queued file as well as one being downloaded. The context menu uses this to offer
	 * Cancel.
	 */
	private boolean isQueuedOrDownloading(String fileName)
	{
		if (audioCacheService == null) return false;

		CacheItem.CacheStatus status = audioCacheService.getStatus(fileName);
		return status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING;
	}

	/**
	 * Only DOWNLOADING counts here. refreshMenuItems uses it for the Cancel menu item.
	 */
	private boolean isDownloading(String fileName)
	{
		if (audioCacheService == null) return false;

		CacheItem.CacheStatus status = audioCacheService.getStatus(fileName);
		return status == CacheItem.CacheStatus.DOWNLOADING;
	}

	/**
	 * A value of -1 means the toolbar theme's text color is used instead. If that theme attribute
	 * resolves to 0, the previous textColor is kept.
	 */
	private void applyTextColor(int newTextColor)
	{
		if (newTextColor == -1) {
			int attr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (attr != 0) {
				textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, attr));
			}
		} else {
			textColor = newTextColor;
		}

		ImageView iv = (ImageView)findViewById(R.id.play);
		if (iv != null) {
			// SRC_IN keeps the icon's shape but paints it entirely in textColor.
			iv.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}

		iv = (ImageView)findViewById(R.id.pause);
		if (iv != null) {
			iv.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}

		TextView tv = (TextView)findViewById(R.id.time_current);
		if (tv != null) {
			tv.setTextColor(textColor);
		}

		tv = (TextView)findViewById(R.id.status_text);
		if (tv != null) {
			tv.setTextColor(textColor);
		}

		tv = (TextView)findViewById(R.id.time_total);
		if (tv != null) {
			tv.setTextColor(textColor);
		}

		tv = (TextView)findViewById(R.id.track_text);
		if (tv != null) {
			tv.setTextColor(textColor);
		}

		tv = (TextView)findViewById(R.id.date_text);
		if (tv != null) {
			tv.setTextColor(textColor);
		}
	}

	/**
	 * Shared by every instance. It gates the download entries in the context menu and all three
	 * cache items in the options menu.
	 */
	static private boolean downloadsEnabled = true;

	private ProgressBar downloadProgress;

	/**
	 * Shows the file downloader's progress, cancellation and errors for the shown episode only.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		public FileDownloaderReceiver() {

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			final String fromUri;

			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUrl()))
				{
					long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);

					// With a known total, the text reads as a range and the progress bar fills. A
					// total of 0 means the size is unknown, so only the downloaded byte count is
					// shown and the bar stays as it is.
					if (total > 0)
					{
						String status1 = FormatUtils.formatByteRange(context, progress, total,
								context.getString(R.string.downloading_x_of_y_bytesize));
						setStatusText(status1);
						updateDownloadProgress(FormatUtils.toIntExact(progress), FormatUtils.toIntExact(total));
					}
					else
					{
						String status1 = FormatUtils.formatByteSize(context, progress,
								context.getString(R.string.downloading_x_bytesize));
						setStatusText(status1);
					}

					refreshMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUrl()))
				{
					showCacheStatus(CacheItem.CacheStatus.CANCELLED);

					hideDownloadProgress();

					refreshMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action))
			{
				fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUrl()))
				{
					String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusText(context.getString(R.string.error_message, errorMessage));
					} else {
						showCacheStatus(CacheItem.CacheStatus.ERROR);
					}

					// Cancel and error both remove the progress bar, because no further PROGRESS
					// broadcast will hide it.
					hideDownloadProgress();

					refreshMenuItems();
				}
			}
		}
	}

	private FileDownloaderReceiver fileDownloaderReceiver;

	/**
	 * Captured in onCreateOptionsMenu. They stay null until the menu exists, which is why every
	 * refresh checks them first.
	 */
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private boolean blinkVisible;

	/**
	 * The playlist being browsed. It comes from the playlist manager, or from the audio service's
	 * copy when both describe the same playlist.
	 */
	private Playlist playlist;

	/**
	 * Does nothing without a playlist or an item at the index. Otherwise it sets trackIndex first,
	 * since getCurrentFileUrl and the status helpers read it, then fills the views. The live
	 * player state is applied last, so it overrides the cache label set earlier.
	 */
	private void loadTrack(int trackIndex)
	{
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				this.trackIndex = trackIndex;
				String title = item.title;
				String description = item.description;
				String date = item.date;

				String itemDate = "";
				if (date != null && date.length() > 0) {
					Date myDate = DateParser.parse(date);
					Date today = new Date();
					if (myDate != null) {
						// A parsed date is shown as a relative span from now with abbreviated
						// words. A date the parser cannot read is shown as given.
						itemDate = DateUtils.getRelativeTimeSpanString(myDate.getTime(), today.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						itemDate = date;
					}
				}

				TextView tv = (TextView)findViewById(R.id.title_text);
				if (tv != null) {
					tv.setText(title);
				}

				tv = (TextView)findViewById(R.id.track_text);
				if (this.trackIndex != -1 && playlist != null) {
					// Positions are shown 1-based. For example, index 0 in a 12-item playlist
					// reads as 1 of 12.
					String trackInfo = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
					if (tv != null) {
						tv.setText(trackInfo);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (tv != null) tv.setVisibility(View.GONE);
				}

				tv = (TextView)findViewById(R.id.date_text);
				if (itemDate != null && itemDate.length() > 0) {
					if (tv != null) {
						tv.setText(itemDate);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (tv != null) tv.setVisibility(View.GONE);
				}

				tv = (TextView) findViewById(R.id.description_text);
				if (tv != null) {
					if (description == null)
						description = getString(R.string.no_description);
					tv.setText(description);
				}

				TextView artistHeadingText = (TextView) findViewById(R.id.artist_heading);
				View artistHeadingLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView)findViewById(R.id.artist_text);

				final String artist = "";

				if (artist.length() > 0) {
					if (artistHeadingText != null) artistHeadingText.setVisibility(View.VISIBLE);
					if (artistHeadingLine != null) artistHeadingLine.setVisibility(View.VISIBLE);

					if (artistText != null) {
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingText != null) artistHeadingText.setVisibility(View.GONE);
					if (artistHeadingLine != null) artistHeadingLine.setVisibility(View.GONE);
					if (artistText != null) artistText.setVisibility(View.GONE);
				}

				// update cache status for new track
				updateCacheStatus(item.uri);
				// The download bar stays only while this episode is actively downloading.
				if (getCacheStatus(item.uri) != CacheItem.CacheStatus.DOWNLOADING) {
					hideDownloadProgress();
				}
				if (item.duration > 0) {
					setTotalTime(FormatUtils.formatDuration(item.duration));

					if (getSeekBar() != null)
					{
						// The item's duration is in seconds, while the seek bar runs in
						// milliseconds like every position here. For example, 1800 s gives a max
						// of 1,800,000.
						seekBar.setMax(item.duration * 1000);
					}
				}
				restoreCacheProgress(item.uri);

				updateGotoCurrentItem();

				refreshMenuItems();

				refreshPlayerState();

				// results unused
				getString(R.string.Podcast_1604926796_639c2a8f2a_activity_title);
				new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, activityIndex)).append(")");
			}
		}
	}

	private TextView statusText;

	private boolean isCurrentTrack(String fileName)
	{
		// An empty name never matches, so broadcasts without a file are ignored.
		return fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFileUrl());
	}

	private CacheItem.CacheStatus getCacheStatus(String uri)
	{
		// NONE while the cache service is unbound.
		return audioCacheService != null ?
				audioCacheService.getStatus(uri) : CacheItem.CacheStatus.NONE;
	}

	private void setStatusText(String text) {
		if (statusText == null) statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null) statusText.setText(text);
	}

	private void updateCacheStatus(String uri)
	{
		if (audioCacheService != null) {
			showCacheStatus(audioCacheService.getStatus(uri));
		}
	}

	private void restoreCacheProgress(String uri) {
		// update saved seek position from cache for this item

		final int savedSeekPosition = audioCacheService != null ?
				audioCacheService.getPosition(uri) : -1;

		// With no cache service bound (-1) the seek bar stays as it is. Otherwise no saved
		// position above 0 puts it back at 0:00.
		if (savedSeekPosition > 0 && getSeekBar() != null) {
			seekBar.setProgress(savedSeekPosition);
			setCurrentTime(FormatUtils.formatMilliseconds(savedSeekPosition));
		} else if (audioCacheService != null) {
			resetProgress();
		}
	}

	private void setTotalTime(String total)
	{
		if (totalTimeText == null) totalTimeText = (TextView)findViewById(R.id.time_total);
		if (totalTimeText != null) totalTimeText.setText(total);
	}

	private TextView totalTimeText;
	
	private void setCurrentTime(String current)
	{
		if (currentTimeText == null) currentTimeText = (TextView)findViewById(R.id.time_current);
		if (currentTimeText != null) currentTimeText.setText(current);
	}

	private TextView currentTimeText;

	/**
	 * Looks the view up again after onStop has cleared the field.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	private SeekBar seekBar;

	/**
	 * True when the audio service holds the same playlist as this screen, whatever track it is on.
	 */
	private boolean isPlaylistActive() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean isOnCurrentTrack()
	{
		// Compares against this screen's playlist object, not the service, so it depends on that
		// playlist's current index being kept up to date.
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * True even when the service is paused or stopped, as long as it holds this playlist at the
	 * shown index.
	 */
	private boolean isPlayingCurrentTrack()
	{
		return audioService != null
			&& playlist != null
			&& playlist.isSamePlaylist(audioService.getPlaylist())
			&& audioService.currentIndex == trackIndex;
	}

	private void pausePlayback()
	{
		// The PAUSED status is written to the cache before the PAUSE intent is sent, so the menu
		// and status reflect the pause without waiting for a broadcast.
		if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex)
		{
			if (audioCacheService != null) audioCacheService.setStatus(getCurrentFileUrl(), CacheItem.CacheStatus.PAUSED);

			Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null,
					getApplicationContext(), AudioService.class);
			startService(i);
		}
	}

	/**
	 * Used as the starting offset in PLAY intents, so playback begins where the bar was left. It
	 * is 0 when there is no bar.
	 */
	private int getSeekPosition()
	{
		if (getSeekBar() != null) return seekBar.getProgress();
		return 0;
	}

	/**
	 * Returns an empty string when there is no playlist or no item at trackIndex. Every comparison
	 * against it first rejects empty URLs.
	 */
	private String getCurrentFileUrl()
	{
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) return item.uri;
		}

		return "";
	}

	private void hideDownloadProgress() {
		if (downloadProgress == null) downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		if (downloadProgress != null) downloadProgress.setVisibility(View.GONE);
	}

	/**
	 * The goto item shows only when the service plays this playlist and its current index is not
	 * the shown track. The menu is invalidated only when visibility actually changes.
	 */
	private void updateGotoCurrentItem()
	{
		if (gotoCurrentItem != null)
		{
			boolean canShow = gotoCurrentItem.isVisible();
			boolean doShow = audioService != null && trackIndex != -1 && isPlaylistActive() && !isOnCurrentTrack();

			if (canShow != doShow) {
				gotoCurrentItem.setVisible(doShow);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Recomputes the three cache menu items and invalidates the menu once, only if any of them
	 * changed. While the cache service is unbound or there is no playlist, all three are hidden.
	 */
	private void refreshMenuItems()
	{
		if (audioCacheService == null || playlist == null) {
			boolean requiresInvalidate = false;
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				requiresInvalidate = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				requiresInvalidate = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				requiresInvalidate = true;
			}

			if (requiresInvalidate) {
				supportInvalidateOptionsMenu();
			}
			return;
		}

		String currentUrl = getCurrentFileUrl();

		AudioItem episode = playlist.getItem(trackIndex);
		// Only downloadable, not-yet-cached episodes can show Download or Cancel. Delete is
		// decided separately from the cached state.
		boolean canDownload = episode != null && episode.isDownloadable() && !audioCacheService.isCached(currentUrl);

		boolean requiresInvalidate = false;

		if (downloadItem != null) {
			boolean canShow = downloadItem.isVisible();
			boolean doShow = canDownload && isDownloadable(currentUrl);
			if (canShow != doShow) {
				downloadItem.setVisible(doShow);
				requiresInvalidate = true;
			}
		}

		if (cancelDownloadItem != null) {
			boolean canShow = cancelDownloadItem.isVisible();
			boolean doShow = canDownload && isDownloading(currentUrl);
			if (canShow != doShow) {
				cancelDownloadItem.setVisible(doShow);
				requiresInvalidate = true;
			}
		}

		if (deleteItem != null) {
			boolean canShow = deleteItem.isVisible();
			boolean doShow = episode != null && episode.isDownloadable() && audioCacheService.isCached(getCurrentFileUrl());
			if (canShow != doShow) {
				deleteItem.setVisible(doShow);
				requiresInvalidate = true;
			}
		}

		if (requiresInvalidate) {
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Applies the service's current state the same way the STATE_CHANGED branch of the receiver
	 * does, but by querying the service directly. It is a no-op while unbound.
	 */
	private void refreshPlayerState()
	{
		if (audioService == null) {
			return;
		}

		boolean isPlaying = audioService.isPlaying();
		updatePlayPauseButtons(isPlaying);

		CacheItem.CacheStatus status;
		AudioService.PlaybackState state = audioService.getState();

		if (state == AudioService.PlaybackState.Playing) {
			// show the seekbar
			updateSeekBar();
			startBlinking();
			status = resolveCacheStatus(getCurrentFileUrl(), CacheItem.CacheStatus.PLAYING);
		}
		else if (state == AudioService.PlaybackState.Paused) {
			stopBlinking();
			status = CacheItem.CacheStatus.PAUSED;
		}
		else if (state == AudioService.PlaybackState.Stopped) {
			resetProgress();
			startBlinking();
			status = resolveCacheStatus(getCurrentFileUrl(), CacheItem.CacheStatus.STOPPED);
		}
		else if (state == AudioService.PlaybackState.Preparing) {
			startBlinking();

			if (playlist != null)
			{
				AudioItem episode = playlist.getItem(trackIndex);
				if (episode != null && episode.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(episode.uri)))
				{
					setStatusText(getString(R.string.buffering));
				}
			}

			return;
		}
		else
		{
			return;
		}

		showCacheStatus(status);
	}

	private void resetProgress()
	{
		if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setCurrentTime("0:00");
	}

	/**
	 * Polls the service every 1000 ms. It updates the bar only when the service is on the shown
	 * track, and it stops rescheduling itself as soon as playback is no longer playing.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if(seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
				boolean playlistMatch = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
				boolean trackIndexMatch = playlistMatch && audioService.currentIndex == trackIndex;

				if (trackIndexMatch) {
					int position = audioService.getPosition();
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}

				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

	/**
	 * Always looks the seek bar up again. When the service has prepared the shown track, its
	 * duration and position are used. Otherwise the position saved in the cache is shown, or 0
	 * without one.
	 */
	private void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null && audioService != null)
		{
			boolean playlistMatch = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
			boolean trackIndexMatch = playlistMatch && audioService.currentIndex == trackIndex;

			if (audioService.isPrepared() && trackIndexMatch) {
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(FormatUtils.formatMilliseconds(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int duration = audioService.getDuration();
				setTotalTime(duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00");

				// Starts the polling chain. It only continues from here while playing.
				if (audioService.isPlaying()) seekBar.postDelayed(progressUpdater, 1000);
			}
			else
			{
				// get saved value of the track
				AudioItem episode = playlist != null ? playlist.getItem(trackIndex) : null;

				if (audioCacheService != null && episode != null)
				{
					int pos = audioCacheService.getPosition(episode.uri);
					if (pos > 0) {
						seekBar.setProgress(pos);
						setCurrentTime(FormatUtils.formatMilliseconds(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				else
				{
					// Without a cache entry only the bar is reset. The time text keeps whatever it
					// showed.
					seekBar.setProgress(0);
				}
			}

			// A new listener replaces the previous one on each call.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser && audioService != null) {
						boolean playlistMatch = playlist != null &&
								playlist.isSamePlaylist(audioService.getPlaylist());
						boolean trackIndexMatch = playlistMatch && audioService.currentIndex == trackIndex;
						// Dragging seeks the live player only when it is on the shown track.
						if (trackIndexMatch) {
							audioService.seekTo(progress);
						}

						// need to reset for the track, no matter what mode we were in
						setCurrentTime(FormatUtils.formatMilliseconds(progress));

						// The position is stored for the shown episode even when it is not
						// playing, so the next play starts from the dragged point.
						if (audioCacheService != null) {
							audioCacheService.setPosition(getCurrentFileUrl(), progress);
						}
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});

			// Shows pause only if the service is playing this exact track.
			updatePlayPauseButtons(audioService.isPlaying() && trackIndexMatch);
		}
	}

	private void stopBlinking() {
		if (blinkTimer != null) {
			blinkTimer.stop();
		}
	}

	private void startBlinking() {
		// Blinking starts only once setCurrentTime has found the elapsed-time view, because the
		// tick runnable needs that view.
		if (blinkTimer != null && currentTimeText != null) {
			blinkTimer.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected final void applyColors(int itemColor, int textColor)
	{
		// An item color of -1 leaves both header backgrounds unchanged. The text color is still
		// applied, with -1 meaning the theme color.
		if (itemColor != -1)
		{
			headerColor = itemColor;

			LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(headerColor);
			}

			layout = (LinearLayout)findViewById(R.id.episode_header);
			if (layout != null) {
				layout.setBackgroundColor(headerColor);
			}
		}

		applyTextColor(textColor);
	}

	@Override
	protected final boolean isHomeActivity()
	{
		return true;
	}

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return "Podcast Episode";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604926796_639c2a8f2a_activity_title);
	}

	/**
	 * One ad policy instance is shared across all instances of this screen.
	 */
	static private MivorioActivity.AdHelper adPolicy = new MivorioActivity.AdHelper();

	@Override
	protected final boolean isAdEnabled() {
		return adPolicy.isEnabled(this, "none");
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
		AdLoader.loadBanner(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Handles the context menu ids 11 to 19 that onCreateContextMenu adds. The stream and play
	 * cases break to the common end, and the rest return directly.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent by;  // use for all
		PlayerType mode;

		switch (item.getItemId()) {
			case 11:  // DOWNLOAD AND PLAY
				if (playlist != null) {
					AudioItem episode = playlist.getItem(trackIndex);
					if (episode != null) {
						// AUTOPLAY with intent
						int requestCode = RequestCodes.next();
						PendingIntent playIntent = createPlayPendingIntent(this,
								this.playlist, trackIndex, episode.title, requestCode);

						if (audioCacheService != null) {
							// While the cache service is unbound, the same request is sent as a
							// DOWNLOAD intent with the autoplay extras, and the started service
							// receives it.
							audioCacheService.download(getCurrentFileUrl(), false, true, playIntent);
						} else {
							by = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							by.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
							by.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							by.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
							startService(by);
						}
						break;
					}
				}
				return true;
			case 12:  // DOWNLOAD
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentFileUrl(), false);
				} else {
					by = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
							getApplicationContext(), AudioCacheService.class);
					by.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
					by.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(by);
				}
				return true;
			case 13:  // CANCEL
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentFileUrl());
				}
				return true;
			case 14:  // STREAM
				// Stream always plays without downloading, whatever the preference says.
				mode = PlayerType.STREAM;
				startPlayback(mode);
				break;
			case 15:  // PLAY_TRACK
				mode = playMode;
				startPlayback(mode);
				break;
			case 16:  // PAUSE
				if (isPlayingCurrentTrack()) {
					pausePlayback();
				}
				return true;
			case 17:  // STOP
				if (isPlaylistActive())
				{
					Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
							getApplicationContext(), AudioService.class);
					startService(i);
				}
				return true;
			case 18:  // REWIND
				if (isPlaylistActive()) {
					// The service rewinds its current item, and that item's cached position is
					// reset. The shown bar is reset only if it is the track being played.
					audioService.seekTo(0);

					if (audioCacheService != null && playlist != null) {
						AudioItem current = playlist.getCurrentItem();
						if (current != null) {
							audioCacheService.setPosition(current.uri, 0);
						}
					}

					if (getSeekBar() != null && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			case 19:  // DELETE
				if (audioCacheService != null) {
					audioCacheService.delete(getCurrentFileUrl());
				} else {
					by = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
							getApplicationContext(), AudioCacheService.class);
					by.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
					startService(by);
				}
				return true;
			default:
				return super.onContextItemSelected(item);
		}

		getString(R.string.Podcast_1604926796_639c2a8f2a_activity_title);  // result unused

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604926796_639c2a8f2a_activity_title);

		// check if we use music controls at the bottom of the layout
		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		// The controls layout is inflated into the stub. setInflatedId with -1, which is
		// View.NO_ID, lets the inflated view keep its own id.
		if (musicControls != null)
		{
			musicControls.setLayoutResource(R.layout.episode_controls);
			musicControls.setInflatedId(-1);
			View view = musicControls.inflate();
			if (view == null)
				musicControls.setVisibility(View.GONE);
		}

		// Both buttons open the context menu on long press, as does the container around them.
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null)
		{
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		if (activityIndex == -1) activityIndex = ActivityUtils.indexOfActivityClass(this,
				"com.mivorio.dev468896.app500418.Podcast_1604926796_639c2a8f2a");

		if (savedInstanceState != null) {
			// Bundle.getInt returns 0 when "Track" is absent.
			trackIndex = savedInstanceState.getInt("Track");

			if (playlist != null && trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}

		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604926796_639c2a8f2a_PlaylistManager.getCurrentPlaylist();
				loadTrack(trackIndex);
			}
		}

		AdLoader.loadBanner(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));

		// Volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		applyTextColor(-1);
	}

	/**
	 * Rebuilds the long-press menu each time it opens. Cached or non-downloadable episodes get
	 * play, pause and stop. Downloadable, uncached episodes get download, cancel, stream, pause
	 * and stop. Rewind and delete are added after either branch.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu == null) return;

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (audioCacheService != null && playlist != null)
		{
			AudioItem episode = playlist.getItem(trackIndex);
			boolean canDownload = episode != null && episode.isDownloadable() && !audioCacheService.isCached(getCurrentFileUrl());  // don't show download buttons if cached

			if (!canDownload)
			{
				if (audioService == null) {
					if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
						addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
					}
				} else {
					if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
						addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
					}
					if (isPlayingCurrentTrack() && audioService.isPlaying()) {
						addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
					}
				}
			}
			else
			{
				if (downloadsEnabled && isDownloadable(getCurrentFileUrl()))
				{
					// show download options
					addMenuItemIfMissing(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItemIfMissing(menu, 12, R.string.audio_context_menu_download);
				}

				if (isQueuedOrDownloading(getCurrentFileUrl()))
				{
					addMenuItemIfMissing(menu, 13, R.string.audio_context_menu_cancel_download);
				}

				String url = getCurrentFileUrl();

				// check if its any state other than the ones below
				boolean canStream = false;
				if (audioCacheService != null)
				{
					CacheItem.CacheStatus status = audioCacheService.getStatus(url);
					// Stream is offered only when the file is not already streaming, downloading,
					// downloaded, playing or paused.
					canStream = status != CacheItem.CacheStatus.STREAMING
							&& status != CacheItem.CacheStatus.DOWNLOADING
							&& status != CacheItem.CacheStatus.DOWNLOADED
							&& status != CacheItem.CacheStatus.PLAYING
							&& status != CacheItem.CacheStatus.PAUSED;
				}

				if (canStream)
				{
					addMenuItemIfMissing(menu, 14, R.string.audio_context_menu_stream);
				}

				if (isPlayingCurrentTrack() && audioService.isPlaying()) {
					addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
				}

				if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
				}
			}

			// Rewind appears only when the bar shows progress past the start.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItemIfMissing(menu, 18, R.string.audio_context_menu_rewind);
			}

			if (audioCacheService.isCached(getCurrentFileUrl())) {
				addMenuItemIfMissing(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Inflates the options menu and keeps references to the items that later refreshes toggle.
	 * With sharing enabled, Share is forced onto the action bar. Otherwise it is removed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoCurrentItem = menu.findItem(R.id.goto_current_track);

		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (blinkTimer != null) {
			blinkTimer.stop();
		}
	}

	/**
	 * Keeps the current playlist when the manager has none. It loads only a TRACK_INDEX extra
	 * other than -1.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);

			Playlist playlist = Podcast_1604926796_639c2a8f2a_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) this.playlist = playlist;

			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
	}

	/**
	 * Most cases act in place and return true. Preferences and share break out to the single
	 * startActivity at the end.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;

		switch (item.getItemId()) {
			case R.id.cancel_download:
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentFileUrl());
				}
				return true;

			case R.id.delete:
				if (audioCacheService != null) {
					audioCacheService.delete(getCurrentFileUrl());
				} else {
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
							getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
					startService(intent);
				}
				return true;

			case R.id.download:
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentFileUrl(), false);
				} else {
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
							getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;

			case R.id.goto_current_track:
				if (playlist != null) {
					int newTrackIndex = playlist.getCurrentIndex();
					if (newTrackIndex != -1) {
						loadTrack(newTrackIndex);
					} else {
						int message1 = R.string.no_current_track;
						Toast.makeText(this, message1, Toast.LENGTH_LONG).show();
					}
				} else {
					int message1 = R.string.error_no_playlist;
					Toast.makeText(this, message1, Toast.LENGTH_LONG).show();
				}
				return true;

			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				break;

			case R.id.rewind:
				if (isPlaylistActive()) {
					audioService.seekTo(0);

					if (audioCacheService != null && playlist != null) {
						AudioItem current = playlist.getCurrentItem();
						if (current != null) {
							audioCacheService.setPosition(current.uri, 0);
						}
					}

					if (getSeekBar() != null && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}

				return true;

			case R.id.share:
				{
					// Without a playlist the share text uses the window title. With one, the title
					// is replaced by the built text.
					String url = "";
					String title = getTitle().toString();

					if (playlist != null)
					{
						AudioItem episode = playlist.getItem(trackIndex);
						if (episode != null)
						{
							String item_title = episode.title;
							String item_author = episode.artist;
							String item_duration = episode.album;
							String item_date = episode.date;

							boolean have_author = item_author != null && item_author.length() > 0;
							boolean have_duration = item_duration != null && item_duration.length() > 0;
							boolean have_date = item_date != null && item_date.length() > 0;

							if (have_author || have_duration || have_date)
							{
								// The share text is built as "Title (Author, Album, Date) url".
								// Missing parts are left out along with their commas, and the
								// parentheses appear only if at least one part exists. For
								// example: "Ep 5 (Ann, Show, Mar 3) url". The middle part comes
								// from the album field.
								item_title += " (";
								if (have_author) {
									item_title += item_author;
									if (have_duration) {
										item_title += ", " + item_duration;
									}

									if (have_date) {
										Date date = DateParser.parse(item_date);
										if (date != null) item_title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								} else if (have_duration) {
									item_title += item_duration;

									if (have_date) {
										Date date = DateParser.parse(item_date);
										if (date != null) item_title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								} else if (have_date)
								{
									Date date = DateParser.parse(item_date);
									if (date != null) {
										String dateText = DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										item_title += dateText;
									}
								}

								item_title += ")";
							}

							item_title += " ";
							item_title += episode.uri;

							url = item_title;
						}

						title = url;
					}

					// Sends plain text wrapped in the listening_to string, so any app that handles
					// ACTION_SEND text can receive it.
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("text/plain");
					share.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
					intent = share;
				}
				break;

			case R.id.stop:
				if (isPlaylistActive())
				{
					intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
							getApplicationContext(), AudioService.class);
					startService(intent);
				}

				return true;

			default:
				return super.onOptionsItemSelected(item);
		}

		startActivity(intent);
		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * The goto item shows only while the service holds this playlist and its current index is set
	 * and differs from the shown track.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentItem != null)
		{
			if (playlist != null && audioService != null)
			{
				boolean playlistActive = playlist.isSamePlaylist(audioService.getPlaylist());  // we are playing episode
				int serviceIndex = playlist.getCurrentIndex();
				gotoCurrentItem.setVisible(playlistActive && serviceIndex != -1 && serviceIndex != trackIndex);
			}
			else
			{
				gotoCurrentItem.setVisible(false);
			}
		}

		// Uses the same rules as refreshMenuItems, except that Cancel also counts a queued
		// download. All three items are hidden when downloads are disabled, the cache service is
		// unbound or there is no playlist.
		if (downloadsEnabled && audioCacheService != null && playlist != null)
		{
			String currentUrl = getCurrentFileUrl();

			AudioItem episode = playlist.getItem(trackIndex);
			boolean canDownload = episode != null && episode.isDownloadable() && !audioCacheService.isCached(currentUrl);

			if (downloadItem != null) {
				downloadItem.setVisible(canDownload && isDownloadable(currentUrl));
			}

			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(canDownload && isQueuedOrDownloading(currentUrl));
			}

			if (deleteItem != null) {
				deleteItem.setVisible(episode != null && episode.isDownloadable() && audioCacheService.isCached(getCurrentFileUrl()));
			}
		}
		else
		{
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		// Read back in onCreate, so the same episode is shown after the activity is recreated.
		savedInstanceState.putInt("Track", trackIndex);
	}

	/**
	 * Loads the playlist and episode, then binds both services and registers the three receivers.
	 * Each step is guarded so a repeated start does not bind or register twice.
	 */
	@Override
	public void onStart() {
		super.onStart();

		if (playlist == null) {
			playlist = Podcast_1604926796_639c2a8f2a_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null)
		{
			// A known track index, from saved state or an earlier load, wins over the TRACK_INDEX
			// extra of the launching intent.
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			}
			else
			{
				Intent intent = getIntent();
				if (intent != null)
				{
					int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (newTrackIndex != -1)
					{
						loadTrack(newTrackIndex);
					}
				}
			}
		}

		// Read on every start, so a change made in the preferences screen applies when the user
		// returns.
		playMode = PodcastPreferences.getPlayerType(this);

		// bind to service
		if (!serviceBound && !serviceBindRequested)
		{
			serviceBindRequested = true;
			Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			// The audio service is bound with BIND_AUTO_CREATE but not started here. It is started
			// only by startAudioService when playback is requested.
			bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// bind to service
		if (!cacheServiceBound && !cacheBindRequested)
		{
			cacheBindRequested = true;
			Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			startService(cacheIntent);
			// The cache service is started and then bound. BIND_ADJUST_WITH_ACTIVITY ties its
			// importance to this activity's visibility.
			bindService(cacheIntent, cacheServiceConnection, Context.BIND_ADJUST_WITH_ACTIVITY | Context.BIND_AUTO_CREATE);
		}
		else if (cacheServiceBound && audioCacheService != null)
		{
			// already running, just reload from the cache
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604926796_639c2a8f2a_cache.dat");
		}

		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast_1604926796_639c2a8f2a_Episode.AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (fileDownloaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null) {
				localBroadcastManager.registerReceiver(fileDownloaderReceiver, intentFilter);
			}
		}

		if (audioCacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null) {
				localBroadcastManager.registerReceiver(audioCacheReceiver, intentFilter);
			}
		}

		// update seek bar, check if we already have the track set
		updateSeekBar();
	}

	/**
	 * Undoes onStart. It unbinds the services, unregisters the receivers and nulls their fields so
	 * the next start registers fresh ones.
	 */
	@Override
	public void onStop() {
		super.onStop();

		// make sure local cache is in sync
		AudioCacheService.release(this, audioCacheService);

		// unbind from service
		if (serviceBound || serviceBindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
			audioService = null;
		}

		// unbind from service
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheBindRequested = false;
			audioCacheService = null;
		}

		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (fileDownloaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		if (audioCacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// Cached views are cleared so the next start looks them up again. The time text views keep
		// their references.
		statusText = null;
		seekBar = null;
	}

	private View buttonsView;
	private ImageButton pauseButton;
	private ImageButton playButton;

	/**
	 * The play request that download-and-play hands the cache service, built as a list screen
	 * builds it: this section has none, so its episode screen holds it. Once the download
	 * finishes it plays trackIndex, and its PLAYLIST_LOAD_INTENT reloads the saved playlist.
	 */
	private static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode)
	{
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		}
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604926796_639c2a8f2a_PlaylistManager.getActionPrefix());
		if (title != null && !title.isEmpty()) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		}
		Intent loadIntent = Podcast_1604926796_639c2a8f2a_PlaylistManager.createLoadIntent(context, "Podcast_1604926796_639c2a8f2a_playlist.json");
		// The playlist load intent gets its own request code, so it stays a separate PendingIntent
		// from the play request returned below.
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
		return PendingIntent.getService(context, requestCode, intent, 0);
	}

	/**
	 * Requires a valid track index and hands the playlist to the bound service with autoplay on.
	 * Local files and assets play at once. Remote downloadable episodes that are not live streams
	 * play from the cache when cached, stream in STREAM mode, or are otherwise queued for
	 * download.
	 */
	private void startPlayback(PlayerType mode)
	{
		if (playlist != null && playlist.isValidIndex(trackIndex))
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}

			AudioItem item = playlist.getItem(trackIndex);
			if (item != null)
			{
				if (!item.isLocalFile() && !item.isAsset())
				{
					if (!item.isLiveStream() && item.isDownloadable())
					{
						if (audioCacheService != null)
						{
							if (audioCacheService.isCached(item.uri))
							{
								// play the cached file
								Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
										getApplicationContext(), AudioService.class);
								i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
								i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								int seek = getSeekPosition();
								i.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seek);
								audioCacheService.setPosition(item.uri, seek);
								// Shows STREAMING when the service is already streaming this same
								// track, and PLAYING otherwise.
								showCacheStatus(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isStreaming()
										? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
								startAudioService(i);
								return;
							}

							if (mode == PlayerType.STREAM)
							{
								Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
										getApplicationContext(), AudioService.class);
								i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
								i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								int seek = getSeekPosition();
								i.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seek);
								audioCacheService.setPosition(item.uri, seek);
								// The reverse choice: PLAYING when the service already plays a
								// local copy of this track, and STREAMING otherwise.
								showCacheStatus(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()
										? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING);
								startAudioService(i);
								return;
							}

							if (isDownloadable(item.uri))
							{
								// download first, playback starts once downloaded
								String url = item.uri;
								if (url != null && url.length() > 0)
								{
									if (StorageUtils.isStorageAvailable())
									{
										// The current seek position is stored before the download
										// starts, so the cache already holds where this episode
										// should resume.
										audioCacheService.setPosition(item.uri, getSeekPosition());
										// download returning false means the download could
										// not be queued, which is reported to the user.
										if (!audioCacheService.download(url, true))
										{
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
										return;
									}

									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
								}
								return;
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
					// Local files and assets need no cache. The cache position is updated only
					// when the cache service happens to be bound.
					Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);
					i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					int seek = getSeekPosition();
					i.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seek);
					if (audioCacheService != null) audioCacheService.setPosition(item.uri, seek);
					showCacheStatus(CacheItem.CacheStatus.PLAYING);
					startAudioService(i);
				}
			}
		}
	}

	final class PlayClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			// Uses the preferred play mode as it stood at the last onStart.
			startPlayback(playMode);

			getString(R.string.Podcast_1604926796_639c2a8f2a_activity_title);  // result unused
		}
	}

	final class PauseClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			// Does nothing unless the service is on the shown track of this playlist.
			pausePlayback();
		}
	}
}
