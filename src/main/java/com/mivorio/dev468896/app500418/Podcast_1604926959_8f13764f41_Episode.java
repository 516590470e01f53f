/*
 * Shows one episode of the current playlist and controls its playback and download through two
 * bound services: AudioService plays audio, and AudioCacheService downloads files and keeps a
 * status and a position for each URI. onStart chooses the playlist and track, binds both services
 * and registers three local broadcast receivers; onStop undoes all of this. The service callbacks
 * run later and refresh the screen once a binder is available. Button and menu actions go out as
 * direct service calls or as service intents. The screen mostly changes when the receivers report
 * state, position, download or cache events for the shown track's URI, which comes from the shared
 * playlist and trackIndex fields.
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

/**
 * Episode activity displays detailed playback and download controls for one episode of the playlist.
 */
public class Podcast_1604926959_8f13764f41_Episode extends MivorioActivity {
	/**
	 * Gates the Download and Download-and-play context items, and all three cache items in
	 * onPrepareOptionsMenu. It is private and never assigned in this class, so those items depend
	 * only on the cache checks.
	 */
	private static boolean allowCacheDownload = true;
	
	/**
	 * Shared by every instance; isAdEnabled asks it with the key "none".
	 */
	static private AdHelper adHelper = new AdHelper();

	/**
	 * Stays -1 until onCreate looks up the index of the playlist activity class. showEpisode
	 * passes it to ActivityUtils.getActivityTitle.
	 */
	int activityIndex = -1;
	
	private Playlist playlist;
	/**
	 * -1 means no episode is shown yet. onStart and onNewIntent treat -1 as "not set" and fall
	 * back to the intent's TRACK_INDEX. Only showEpisode and the restored instance state assign
	 * it.
	 */
	private int trackIndex = -1;
	
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of pinning it to the toolbar.
	 */
	private boolean shareEnabled = true;

	/**
	 * Replaced in every onStart by the stored preference. The play button and context item 15 pass
	 * it to playEpisode, while item 14 always forces STREAM.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Used only to post the delayed status restore after a DELETED cache broadcast.
	 */
	private final Handler handler = new Handler();

	/**
	 * Created once so setPlayButtonVisible can swap the listener on the buttons area without
	 * allocating a new one on each state change.
	 */
	private final PlayClickListener playClickListener = new PlayClickListener();
	private final PauseClickListener pauseClickListener = new PauseClickListener();

	// Player broadcast receiver 
	public class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Each handled action returns right away, so at most one branch runs per broadcast.
		 * onStart registers this receiver on the local broadcast manager for five player actions,
		 * and onStop unregisters it.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(intent.getAction())){
				String sState = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem nowPlayingItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

				// Check that this broadcast is relevant to the episode shown here
				if (((playerType == 2) && (playlist != null) && (nowPlayingItem != null) && (playlist.getCurrentIndex() == trackIndex) && nowPlayingItem.isSameAs(playlist.getCurrentItem()))) {
					// sState must be the exact name of a PlaybackState constant. Enum.valueOf
					// throws for any other string, and for a null extra.
					applyPlaybackState(PlaybackState.valueOf(sState));
					if (PlaybackState.valueOf(sState) == PlaybackState.Playing) {
						// Only on Playing is the "go to current track" item re-checked, because
						// starting playback is when the player's current index can move away from
						// the shown track.
						updatePlayerButtons();
					}
				} else {
					// This is a broadcast for some other episode or the player type is wrong.
					// So, reset the play button and elapsed time display.
					resetSeekBar();
					// For example, if the player starts another episode of this playlist while
					// episode 3 is shown, episode 3 falls back to a play button, a stopped blink
					// and a time of 0:00.
					setPlayButtonVisible(false);
					stopBlink();
				}
				return;
			}

			if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(intent.getAction())){
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (isCurrentTrack(fileName)) {
					// The position is in milliseconds, matching the seek bar's range set from the
					// duration in ms. It is also written to the cache so restoreCachePosition can
					// show it after leaving and returning.
					int nSeekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(nSeekPosition);
						showCurrentTime(FormatUtils.formatMilliseconds(nSeekPosition));
					}
					
					if (audioCacheService != null) {
						audioCacheService.setPosition(fileName, nSeekPosition);
					}
				}
				return;
			}
			
			// This action is registered in onStart but needs no screen change here. Returning
			// stops it from reaching the checks below.
			if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intent.getAction())){
				return;
			}
			
			if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(intent.getAction())){
				int newIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// Follows the player to its new track only when the player holds this same
				// playlist. For example, with episode 3 shown and the player moving from 3 to 4,
				// showEpisode(4) runs; for another playlist nothing changes.
				if ((newIndex != trackIndex) && isPlayingPlaylist()) {
					showEpisode(newIndex);
				}
				return;
			}

			// Player errors are shown only while the service is bound, and as the generic ERROR
			// label, without any message from the intent.
			if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(intent.getAction()) && (audioService != null)){
				updateStatusText(CacheStatus.ERROR);
			}
		}
	}
	
	/**
	 * Starts the audio service intent and binds to the service if not yet bound
	 * @param intent
	 */
	private void startAudioIntent(Intent intent) {
		// Starting the service before binding lets it keep playing after onStop unbinds. When a
		// binding already exists, the UI refreshes at once; otherwise onServiceConnected does it
		// when the binder arrives.
		startService(intent);
		if (!audioBound) {
			audioBindPending = true;
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		} else {
			refreshPlaybackUi();
		}
	}

	/**
	 * Gets the current item cache status, preferring the cache service if it has an explicit status,
	 * otherwise falling back to the provided status (e.g., playback state).
	 * @param uri The URI of the current item
	 * @param playbackStatus The status to use as fallback
	 * @return The resolved cache status
	 */
	private CacheStatus resolveCacheStatus(String uri, CacheStatus playbackStatus) {
		// Example: while the player reports Playing, a URI the cache marks DOWNLOADED shows
		// DOWNLOADED. A URI the cache marks NONE, or any URI when the cache service is unbound,
		// shows the passed PLAYING instead.
		CacheStatus cacheStatus = audioCacheService != null ? audioCacheService.getStatus(uri) : CacheStatus.NONE;
		return cacheStatus != CacheStatus.NONE ? cacheStatus : playbackStatus;
	}

	private static void addMenuItem(ContextMenu menu, int itemId, int titleRes) {
		// Adds the item only if its id is not already in the menu, so a second call for the same
		// id, or an item already placed by the superclass, never creates a duplicate.
		if (menu.findItem(itemId) == null) {
			menu.add(0, itemId, 0, titleRes);
		}
	}
	
	private void updateStatusText(CacheStatus status) {
		// The view is looked up lazily because onStop clears statusText. Each call after a restart
		// finds the view again.
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		
		// Don't show status for default states
		if (statusText != null) {
			if ((status == CacheStatus.STOPPED) || (status == CacheStatus.READY)) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * The bar is visible only while progress is below max. For example, 500 of 1000 shows it, and
	 * 1000 of 1000 hides it, as does 0 of 0 for a download of unknown length.
	 */
	private void updateDownloadProgress(int progress, int max) {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setMax(max);
			downloadProgress.setProgress(progress);
			downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Applies a state taken from a STATE_CHANGED broadcast. Playing refreshes the seek bar, which
	 * also schedules progressRunnable. Paused starts the time display blinking. Preparing shows
	 * "buffering" only for a downloadable item that is not cached, since a cached or local file
	 * needs no network wait.
	 */
	private void applyPlaybackState(PlaybackState state) {
		setPlayButtonVisible(state == PlaybackState.Playing);
		if (state == PlaybackState.Playing) {
			refreshPlaybackUi();
			stopBlink();
			updateStatusText(resolveCacheStatus(getCurrentUri(), CacheStatus.PLAYING));
		} else if (state == PlaybackState.Paused) {
			startBlink();
			updateStatusText(CacheStatus.PAUSED);
		} else if (state == PlaybackState.Stopped) {
			resetSeekBar();
			stopBlink();
			updateStatusText(resolveCacheStatus(getCurrentUri(), CacheStatus.STOPPED));
		} else if (state == PlaybackState.Preparing) {
			stopBlink();
			if (playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				if ((item != null) && item.isDownloadable() && ((audioCacheService == null) || !audioCacheService.isCached(item.uri))) {
					showStatusMessage(getString(R.string.buffering));
				}
			}
		}
	}

	/**
	 * Saves the cache status of the URI, together with the player position if one is known.
	 */
	private void saveCacheStatus(String uri, CacheStatus status) {
		// Nothing is saved unless the URI, the cache service and a playlist are all present.
		if ((uri != null) && (audioCacheService != null) && (playlist != null)) {
			int position;
			// The position is -1 when no player is on this track, and the status is then saved
			// without a position.
			if (isPlayingThisTrack()) {
				// isPlayingThisTrack has already confirmed audioService is non-null. For example,
				// with the player on this track at 42000 ms, the DOWNLOADED broadcast stores both
				// 42000 and DOWNLOADED in one call.
				position = audioService.getPosition();
			} else {
				position = -1;
			}
			if (position != -1) {
				audioCacheService.setPositionAndStatus(uri, position, status);
				return;
			}
			audioCacheService.setStatus(uri, status);
		}
	}

	/**
	 * Plays the selected episode, streaming it or downloading it first as the player type requests.
	 */
	private void playEpisode(PlayerType type) {
		// A missing playlist or an invalid index leaves the player untouched.
		if ((playlist == null) || !playlist.isValidIndex(trackIndex)) {
			return;
		}
		// Points the bound player at this playlist with player type 2 and autoplay before any PLAY
		// intent is sent, so the TRACK_INDEX in that intent refers to this playlist. Player type 2
		// is also the only value the STATE_CHANGED receiver reacts to.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
		}
		AudioItem item = playlist.getItem(trackIndex);
		if (item == null) {
			return;
		}
		// Local files and assets play at once from the seek bar's position. The cache only records
		// that position, so no download state is involved.
		if (item.isLocalFile() || item.isAsset()) {
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			int position = getSeekPosition();
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
			if (audioCacheService != null) {
				audioCacheService.setPosition(item.uri, position);
			}
			updateStatusText(CacheStatus.PLAYING);
			startAudioIntent(intent);
			return;
		}
		// Live streams and items that are not downloadable do nothing in this method.
		if (item.isLiveStream() || !item.isDownloadable()) {
			return;
		}
		// Every path below reads or writes the cache, so without the service the user gets a toast
		// and nothing plays.
		if (audioCacheService == null) {
			Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			return;
		}
		// A cached file plays whatever the player type. The status reads STREAMING only when the
		// player already has this track loaded and reports it is streaming; otherwise it reads
		// PLAYING.
		if (audioCacheService.isCached(item.uri)) {
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			int position = getSeekPosition();
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
			audioCacheService.setPosition(item.uri, position);
			updateStatusText((audioService != null) && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
			startAudioIntent(intent);
			return;
		}
		// STREAM plays the uncached item over the network. The status reads PLAYING only when the
		// player already has this track loaded from a local file; otherwise it reads STREAMING.
		if (type == PlayerType.STREAM) {
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			int position = getSeekPosition();
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
			audioCacheService.setPosition(item.uri, position);
			updateStatusText((audioService != null) && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ? CacheStatus.PLAYING : CacheStatus.STREAMING);
			startAudioIntent(intent);
			return;
		}
		// Download the episode before playing it
		if (canDownload(item.uri)) {
			String uri = item.uri;
			if ((uri != null) && (uri.length() > 0)) {
				if (StorageUtils.isStorageAvailable()) {
					// The seek position is stored under the URI before the download starts. A
					// false return from download gives a toast, and unavailable storage gives a
					// different toast.
					audioCacheService.setPosition(item.uri, getSeekPosition());
					if (!audioCacheService.download(uri, true)) {
						Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
					}
					return;
				}
				Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Hides the download progress bar.
	 */
	private void hideDownloadProgress() {
		// Lazy lookup for the same reason as in updateDownloadProgress: the view may not have been
		// found yet.
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Exactly one of play and pause is visible for any argument. The buttons area gets the
	 * matching listener, so a tap anywhere on it does what the visible button does.
	 */
	private void setPlayButtonVisible(boolean nowPlaying) {
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		
		// A click on the buttons area pauses while playing and plays otherwise
		if (buttonsView != null) {
			buttonsView.setOnClickListener(nowPlaying ? pauseClickListener : playClickListener);
		}
		
		if (playButton != null) {
			playButton.setVisibility(nowPlaying ? View.GONE : View.VISIBLE);
		}
		
		if (pauseButton != null) {
			pauseButton.setVisibility(nowPlaying ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Receiver for file download messages
	 * 
	 * The receiver is registered in onStart() and unregistered in onStop().
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String sAction = intent.getAction();
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(sAction)){
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				// Only show download status if the message is for the current episode
				if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(getCurrentUri())) {
					long nProgress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					long nTotal = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
					// With a known total, both the "x of y" text and the bar are shown; for
					// example, 1048576 of 4194304 bytes sets the bar to a quarter. A total of 0
					// means the length is unknown, so only the bytes received so far are shown and
					// the bar is left as it was.
					if (nTotal > 0) {			
						showStatusMessage(FormatUtils.formatByteRange(context, nProgress, nTotal, context.getString(R.string.downloading_x_of_y_bytesize)));
						updateDownloadProgress(FormatUtils.toIntExact(nProgress), FormatUtils.toIntExact(nTotal));
					} else {
						showStatusMessage(FormatUtils.formatByteSize(context, nProgress, context.getString(R.string.downloading_x_bytesize)));
					}
					// Refreshing the menus on progress lets the Cancel item appear once the cache
					// status has become DOWNLOADING.
					updateMenuItems();
				}
				return;
			}
			
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(sAction)){
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				// Only show cancellation status if the message is for the current episode
				if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(getCurrentUri())) {
					// A cancelled download shows the CANCELLED label and hides the bar, and
					// updateMenuItems offers Download again if canDownload now allows it.
					updateStatusText(CacheStatus.CANCELLED);
					hideDownloadProgress();
					updateMenuItems();
				} 
				return;
			}

			// Show download errors
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(sAction)){
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				// Show the message if it applies to the current episode
				if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(getCurrentUri())) {
					String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					// A non-empty message from the downloader wins over the generic ERROR label.
					if ((message != null) && (message.length() > 0)) {
						showStatusMessage(context.getString(R.string.error_message, message));
					} else {
						updateStatusText(CacheStatus.ERROR);
					}
					hideDownloadProgress();
					updateMenuItems();
				}
			}
		}
	}

	/**
	 * Check if the cache service says we can cache the specified file (not in cache; not already downloading)
	 * @param fileName The file name to check
	 * @return true if the file cache status is not queued, downloading, downloaded, or playing
	 */
	private boolean canDownload(String fileName) {
		// Without the cache service, nothing is offered for download. With it, for example, NONE,
		// CANCELLED and ERROR all allow a download, while QUEUED, DOWNLOADING, DOWNLOADED and
		// PLAYING block it.
		if (audioCacheService == null) {
			return false;
		}
		
		CacheStatus status = audioCacheService.getStatus(fileName);
		return (status != CacheStatus.QUEUED) && (status != CacheStatus.DOWNLOADING)
				&& (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING);
	}

	/**
	 * Changes only the items whose visibility actually differs, then invalidates once so
	 * onPrepareOptionsMenu rebuilds the menu. In this method Cancel is shown only while
	 * DOWNLOADING; onPrepareOptionsMenu, which runs after the invalidate, also shows it for
	 * QUEUED.
	 */
	private void updateMenuItems() {
		// If the audio cache service is not available, or we don't have a playlist, hide all download menu items
		if ((audioCacheService == null) || (playlist == null)) {
			boolean needInvalidate = false;
			if ((downloadItem != null) && (downloadItem.isVisible())) {
				needInvalidate = true;
				downloadItem.setVisible(false);
			}
			if ((cancelDownloadItem != null) && (cancelDownloadItem.isVisible())) {
				needInvalidate = true;
				cancelDownloadItem.setVisible(false);
			}
			if ((deleteItem != null) && (deleteItem.isVisible())) {
				needInvalidate = true;
				deleteItem.setVisible(false);
			}
			// Invalidating only on a change keeps repeated progress broadcasts from rebuilding the
			// menu each time.
			if (needInvalidate) {
				supportInvalidateOptionsMenu();
			}
			return;
		}
		
		String fileName = getCurrentUri();
		AudioItem currentItem = playlist.getItem(trackIndex);
		boolean needInvalidate = false;

		// Download and cancel are limited to downloadable items not yet cached, delete to
		// downloadable items that are cached.
		boolean canCacheTrack = (currentItem != null) && currentItem.isDownloadable() && !audioCacheService.isCached(fileName);
		
		// Download
		if (downloadItem != null) {
			boolean showMenu = downloadItem.isVisible();
			boolean newShowMenu = canCacheTrack && canDownload(fileName);
			if (showMenu != newShowMenu) {
				downloadItem.setVisible(newShowMenu);
				needInvalidate = true;
			}
		}
		
		// Cancel download
		if (cancelDownloadItem != null) {
			boolean showMenu = cancelDownloadItem.isVisible();
			boolean newShowMenu = canCacheTrack && isDownloading(fileName);
			if (showMenu != newShowMenu) {
				cancelDownloadItem.setVisible(newShowMenu);
				needInvalidate = true;
			}
		}

		// Delete
		if (deleteItem != null) {
			boolean showMenu = deleteItem.isVisible();
			boolean newShowMenu = (currentItem != null) && currentItem.isDownloadable() && audioCacheService.isCached(getCurrentUri());
			if (showMenu != newShowMenu) {
				deleteItem.setVisible(newShowMenu);
				needInvalidate = true;
			}
		}
		
		if (needInvalidate) {
			supportInvalidateOptionsMenu();
		}
	}
	
	/**
	 * The text color used for the player controls until applyThemeColor replaces it with a theme
	 * or caller color.
	 */
	private int textColor = 0xdfffffff;

	/**
	 * Applies the text color to the player controls.
	 * @param themeResourceId - the color to use, or -1 to take it from the toolbar theme
	 */
	private void applyThemeColor(int themeResourceId) {
		// With -1, the color comes from the toolbar theme attribute. When that attribute resolves
		// to 0, the previous textColor is kept. Any other argument is used directly as the color
		// value.
		if (themeResourceId == -1) {
			int toolbarThemeAttrId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarThemeAttrId != 0) {
				textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarThemeAttrId));
			}
		} else {
			textColor = themeResourceId;
		}
		
		ImageView imgView = (ImageView)findViewById(R.id.play);
		if (imgView != null) {
			// SRC_IN tints the opaque pixels of the play and pause icons with the text color.
			imgView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}
		
		imgView = (ImageView)findViewById(R.id.pause);
		if (imgView != null) {
			imgView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}
		
		TextView txtView = (TextView)findViewById(R.id.time_current);
		if (txtView != null) {
			txtView.setTextColor(textColor);
		}

		txtView = (TextView)findViewById(R.id.status_text);
		if (txtView != null) {
			txtView.setTextColor(textColor);
		}

		txtView = (TextView)findViewById(R.id.time_total);
		if (txtView != null) {
			txtView.setTextColor(textColor);
		}

		txtView = (TextView)findViewById(R.id.track_text);
		if (txtView != null) {
			txtView.setTextColor(textColor);
		}

		txtView = (TextView)findViewById(R.id.date_text);
		if (txtView != null) {
			txtView.setTextColor(textColor);
		}
	}

	/**
	 * Shows the episode at the given playlist index.
	 */
	private void showEpisode(int index) {
		// With no playlist or no item at the index, nothing changes, and trackIndex keeps its old
		// value, so every URI-based check still refers to the previous episode.
		if (playlist == null) {
			return;
		}
		AudioItem item = playlist.getItem(index);
		if (item == null) {
			return;
		}
		trackIndex = index;
		String title = item.title;
		String description = item.description;
		String dateText = "";
		// A date that DateParser can read is shown as a relative, abbreviated span from now. An
		// unreadable date is shown as the raw text, and a null or empty date hides the date view.
		if ((item.date != null) && (item.date.length() > 0)) {
			Date pubDate = DateParser.parse(item.date);
			Date now = new Date();
			if (pubDate != null) {
				dateText = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
						DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
				dateText = item.date;
			}
		}

		TextView titleView = (TextView)findViewById(R.id.title_text);
		if (titleView != null) {
			titleView.setText(title);
		}

		TextView trackView = (TextView)findViewById(R.id.track_text);
		if ((trackIndex != -1) && (playlist != null)) {
			// The display is 1-based; for example, trackIndex 0 in a 12-item playlist shows the
			// x_of_y string with 1 and 12.
			String trackText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			if (trackView != null) {
				trackView.setText(trackText);
				trackView.setVisibility(View.VISIBLE);
			}
		} else if (trackView != null) {
			trackView.setVisibility(View.GONE);
		}

		TextView dateView = (TextView)findViewById(R.id.date_text);
		if ((dateText != null) && (dateText.length() > 0)) {
			if (dateView != null) {
				dateView.setText(dateText);
				dateView.setVisibility(View.VISIBLE);
			}
		} else if (dateView != null) {
			dateView.setVisibility(View.GONE);
		}

		TextView descriptionView = (TextView)findViewById(R.id.description_text);
		if (descriptionView != null) {
			// A null description shows the no_description string; an empty one is shown as empty
			// text.
			descriptionView.setText(description == null ? getString(R.string.no_description) : description);
		}

		// The artist section is shown only when an artist text is set; it is always empty here
		TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistView = (TextView)findViewById(R.id.artist_text);
		if ("".length() > 0) {
			if (artistHeading != null) {
				artistHeading.setVisibility(View.VISIBLE);
			}
			if (artistLine != null) {
				artistLine.setVisibility(View.VISIBLE);
			}
			if (artistView != null) {
				artistView.setText("");
				artistView.setVisibility(View.VISIBLE);
			}
		} else {
			if (artistHeading != null) {
				artistHeading.setVisibility(View.GONE);
			}
			if (artistLine != null) {
				artistLine.setVisibility(View.GONE);
			}
			if (artistView != null) {
				artistView.setVisibility(View.GONE);
			}
		}

		// The order matters: the cache status is shown first, the bar stays only for a download in
		// progress, and the live player status comes last, so it can overwrite the cache label.
		// Duration is in seconds and the seek bar works in ms; for example, 1800 s gives a max of
		// 1800000.
		refreshCacheStatus(item.uri);
		if (getCacheStatus(item.uri) != CacheStatus.DOWNLOADING) {
			hideDownloadProgress();
		}
		if (item.duration > 0) {
			showTotalTime(FormatUtils.formatDuration(item.duration));
			if (getSeekBar() != null) {
				seekBar.setMax(item.duration * 1000);
			}
		}
		restoreCachePosition(item.uri);
		updatePlayerButtons();
		updateMenuItems();
		updatePlaybackStatus();
		getString(R.string.Podcast_1604926959_8f13764f41_activity_title);
		new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, activityIndex)).append(")");
	}
	
	/**
	 * A null or empty name never matches, so broadcasts without a file name are ignored.
	 */
	private boolean isCurrentTrack(String fileName) {
		return (fileName != null) && (fileName.length() > 0) && fileName.equals(getCurrentUri());
	}

	/**
	 * NONE without the cache service, the same value resolveCacheStatus treats as "no explicit
	 * status".
	 */
	private CacheStatus getCacheStatus(String fileName) {
		if (audioCacheService != null) {
			return audioCacheService.getStatus(fileName);
		}
		return CacheStatus.NONE;
	}
	
	/**
	 * Used by the context menu and onPrepareOptionsMenu to offer Cancel for both a queued and a
	 * running download.
	 */
	private boolean isQueuedOrDownloading(String fileName) {
		if (audioCacheService == null) {
			return false;
		}
		
		CacheStatus status = audioCacheService.getStatus(fileName);
		return (status == CacheStatus.QUEUED) || (status == CacheStatus.DOWNLOADING);
	}
	
	private boolean isDownloading(String fileName) {
		if (audioCacheService == null) {
			return false;
		}
		
		return audioCacheService.getStatus(fileName) == CacheStatus.DOWNLOADING;
	}

	/**
	 * Shows raw text such as byte counts or "buffering", bypassing the status labels that
	 * updateStatusText filters.
	 */
	private void showStatusMessage(String message) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(message);
		}
	}
	
	/**
	 * Restores cached position for the URI if available.
	 * @param uri The URI to restore position for
	 */
	private void restoreCachePosition(String uri) {
		// A positive cached position moves the bar and time display to it; 0 or less resets both
		// to the start. Without the cache service nothing changes.
		if (audioCacheService != null) {
			int cachedPos = audioCacheService.getPosition(uri);
			if ((cachedPos > 0) && (getSeekBar() != null)) {
				seekBar.setProgress(cachedPos);
				showCurrentTime(FormatUtils.formatMilliseconds(cachedPos));
			} else {
				resetSeekBar();
			}
		}
	}

	/**
	 * Refreshes the cache status display for the specified URI.
	 * @param fileName The filename/URI to refresh status for
	 */
	private void refreshCacheStatus(String fileName) {
		// Does nothing while the cache service is unbound, so the previous status text stays.
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getStatus(fileName);
			updateStatusText(status);
		}
	}

	private void showTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}
	
	private void showCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * True when the player holds this playlist, whatever track it is on; Stop, Rewind and track
	 * following depend on this.
	 */
	private boolean isPlayingPlaylist() {
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Uses only the playlist's own current index, with no service involved.
	 */
	private boolean isShowingCurrentTrack() {
		return (playlist != null) && (playlist.getCurrentIndex() == trackIndex);
	}

	/**
	 * Requires the bound player to hold this playlist and to be on the shown track. Seeking,
	 * pausing and saving positions all depend on this stricter test.
	 */
	private boolean isPlayingThisTrack() {
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist())
				&& (audioService.currentIndex == trackIndex);
	}

	/**
	 * Marks the URI PAUSED in the cache before sending PAUSE, so the label is right even before
	 * the STATE_CHANGED broadcast arrives. When the player is on another track, nothing happens.
	 */
	private void pausePlayback() {
		if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist())
				&& (audioService.currentIndex == trackIndex)) {
			if (audioCacheService != null) {
				audioCacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
			}
			startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(),
					AudioService.class));
		}
	}

	/**
	 * 0 when the seek bar is missing, so playback then starts from the beginning.
	 */
	private int getSeekPosition() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}
		return 0;
	}

	/**
	 * Returns an empty string rather than null, so callers can call equals on it without a null
	 * check.
	 */
	private String getCurrentUri() {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				return item.uri;
			}
		}
		return "";
	}

	// Shows "go to current track" only while another track of this playlist is the current one
	private void updatePlayerButtons() {
		// Shows the item only while the player holds this playlist and its current track differs
		// from the shown one. The menu is invalidated only when the visibility changes.
		if (gotoCurrentItem != null) {
			boolean visible = gotoCurrentItem.isVisible();
			boolean newVisible = (audioService != null) && (trackIndex != -1) && isPlayingPlaylist() && !isShowingCurrentTrack();
			if (visible != newVisible) {
				gotoCurrentItem.setVisible(newVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Reads the state from the bound player, unlike applyPlaybackState, which takes it from a
	 * broadcast. The play/pause choice uses isPlaying() for whatever the player has loaded, and on
	 * Playing refreshPlaybackUi then narrows it to this track.
	 */
	private void updatePlaybackStatus() {
		if (audioService == null) {
			return;
		}
		setPlayButtonVisible(audioService.isPlaying());
		PlaybackState state = audioService.getState();
		if (state == PlaybackState.Playing) {
			refreshPlaybackUi();
			stopBlink();
			updateStatusText(resolveCacheStatus(getCurrentUri(), CacheStatus.PLAYING));
		} else if (state == PlaybackState.Paused) {
			startBlink();
			updateStatusText(CacheStatus.PAUSED);
		} else if (state == PlaybackState.Stopped) {
			resetSeekBar();
			stopBlink();
			updateStatusText(resolveCacheStatus(getCurrentUri(), CacheStatus.STOPPED));
		} else if (state == PlaybackState.Preparing) {
			stopBlink();
			if (playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				if ((item != null) && item.isDownloadable() && ((audioCacheService == null) || !audioCacheService.isCached(item.uri))) {
					showStatusMessage(getString(R.string.buffering));
				}
			}
		}
	}

	/**
	 * Resets only the display; the cached position and the player are left alone.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		showCurrentTime("0:00");
	}

	/**
	 * Updates the seekbar, times and play button from the player state.
	 */
	private void refreshPlaybackUi() {
		// The seek bar is found again on every call because onStop clears the field. Without the
		// bar or a bound player, the method returns before attaching the seek listener.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if ((seekBar == null) || (audioService == null)) {
			return;
		}
		boolean isCurrent = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist())
				&& (audioService.currentIndex == trackIndex);
		// With the player prepared on this track, the bar uses the player's duration and position
		// in ms. While playing, progressRunnable is posted to tick once a second.
		if (audioService.isPrepared() && isCurrent) {
			seekBar.setMax(audioService.getDuration());
			int position = audioService.getPosition();
			if (position > 0) {
				seekBar.setProgress(position);
				showCurrentTime(FormatUtils.formatMilliseconds(position));
			} else {
				seekBar.setProgress(0);
				showCurrentTime("0:00");
			}
			int duration = audioService.getDuration();
			showTotalTime(duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00");
			if (audioService.isPlaying()) {
				seekBar.postDelayed(progressRunnable, 1000);
			}
		} else {
			// When the player is on another track or not prepared, the bar shows this URI's cached
			// position, so a later play continues from there through getSeekPosition.
			AudioItem item;
			if (playlist != null) {
				item = playlist.getItem(trackIndex);
			} else {
				item = null;
			}
			if ((audioCacheService != null) && (item != null)) {
				int cachedPos = audioCacheService.getPosition(item.uri);
				if (cachedPos > 0) {
					seekBar.setProgress(cachedPos);
					showCurrentTime(FormatUtils.formatMilliseconds(cachedPos));
				} else {
					seekBar.setProgress(0);
					showCurrentTime("0:00");
				}
			} else {
				seekBar.setProgress(0);
			}
		}
		// The listener is replaced on each refresh. Only user drags take effect: they seek the
		// player when it is on this track, and always store the position in the cache for a later
		// play.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (fromUser && (audioService != null)) {
					if (isPlayingThisTrack()) {
						audioService.seekTo(progress);
					}
					showCurrentTime(FormatUtils.formatMilliseconds(progress));
					if (audioCacheService != null) {
						audioCacheService.setPosition(getCurrentUri(), progress);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {}
		});
		// Pause is shown only when the player is playing and is on this track; otherwise the play
		// button shows.
		setPlayButtonVisible(audioService.isPlaying() && isCurrent);
	}

	private void startBlink() {
		// The blink timer's own schedule decides the rhythm; this method only starts it.
		if (blinkHelper != null) {
			blinkHelper.start();
		}
	}

	private void stopBlink() {
		// Forces the time display back to visible, because the blink may have stopped while the
		// view was invisible. The view must already have been found.
		if ((blinkHelper != null) && (currentTimeView != null)) {
			blinkHelper.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	// Player variables
	
	private boolean audioBound = false;

	/**
	 * Set from the WeakBinder reference when the connection arrives, and cleared on disconnect and
	 * in onStop.
	 */
	private AudioService audioService;

	// Binds the activity to the player service
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// The binder must be a WeakBinder. When its reference no longer holds the service,
			// audioBound stays false and the callback does nothing.
			audioService = (AudioService) ((WeakBinder) binder).reference.get();
			if (audioService == null){
				return;
			}
			audioBound = true;
			refreshPlaybackUi();
			
			// Was the activity started with a playlist?
			if (playlist != null) {
				// The service's playlist is replaced only when it is empty or idle. When another
				// playlist is preparing, playing or paused, it keeps playing and the service is
				// left unchanged, while this screen keeps showing its own playlist.
				Playlist currentPlaylist = audioService.getPlaylist();
				if (currentPlaylist == null || currentPlaylist.size() == 0) {
					// No current playlist; start with the new one
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				} else if (playlist.isSamePlaylist(currentPlaylist)) {
					// The passed in playlist is the same as the current playlist, so use the current playlist.
					playlist = currentPlaylist;
				} else if ((currentPlaylist.state != PlaybackState.Preparing)
						&& (currentPlaylist.state != PlaybackState.Playing)
						&& (currentPlaylist.state != PlaybackState.Paused)) {
					// A different playlist is loaded but idle, so replace it
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				// Rebuilds the options menu now that the player's playlist is known, so the
				// go-to-current item can be decided.
				supportInvalidateOptionsMenu();
				
				// Is the selected item the current one?
				if ((audioService == null) || (playlist.getCurrentIndex() != trackIndex)) {
					return;
				}
				// Is it paused?
				if (audioService.state != PlaybackState.Paused) {
					return;
				}
				// Paused; is it the item the player has loaded?
				AudioItem currentItem = playlist.getCurrentItem();
				if ((currentItem == null) || !currentItem.isSameAs(audioService.getCurrentItem())) {
					return;
				}

				// Blink the time display while paused
				startBlink();

			} else {
				// This activity was not started with an audio item or by hitting the play button.
				// This may be because the user pressed the back button while playing or is returning
				// to the app from another app. If anything is playing, show the current track.
				Playlist currentPlaylist = audioService.getPlaylist();
				if ((currentPlaylist != null) && (currentPlaylist.size() > 0)) {
					if (audioService.getPlayerType() == 2){
						// Only the activity whose class loaded the playlist adopts it, matched by
						// full class name or by the playlist's activityName. Other screens are
						// left blank.
						String cn = getClass().getName();
						if ((cn.equals(currentPlaylist.activityClassName)) || (cn.contains(currentPlaylist.activityName))) {
							// This is the same activity that loaded this playlist; resume the display
							playlist = currentPlaylist;
							showEpisode(playlist.getCurrentIndex());
						}
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// The binding itself stays registered, and onStop still unbinds it while audioBound or
			// audioBindPending is true.
			audioBound = false;
			audioService = null;
		}
	};

	// Media library service connection
	private boolean cacheBound = false;
	/**
	 * Set when onStart binds the cache service. onStop clears it only when cacheBound is true.
	 */
	private boolean cacheBindPending;
	private AudioCacheService audioCacheService;
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// Unlike the audio connection, cacheBound becomes true even when the reference is
			// empty; the null check below then skips all work.
			audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
			cacheBound = true;
			
			if (audioCacheService != null) {
				// Load the cache index
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604926959_8f13764f41_cache.dat");  // Load this playlist's cache
				
				// Show current cache status for this activity using the current playlist
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						refreshCacheStatus(item.uri);
						// The cached position is restored only when the player is not on this
						// track, because refreshPlaybackUi already shows the live position in that
						// case.
						if ((audioService == null) || (!playlist.isSamePlaylist(audioService.getPlaylist())) || (audioService.currentIndex != trackIndex)) {
							restoreCachePosition(item.uri);
						}
					}
					updateMenuItems();
				}
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			cacheBound = false;
			audioCacheService = null;
		}
	};
	
	/**
	 * Handles cache messages from AudioCacheService
	 * 
	 * The receiver is registered in onStart() and unregistered in onStop().
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String sAction = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(sAction)) {
				// Handle cache loaded notification
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// A LOADED event for either the shared cache file or this playlist's file can
				// change cached states, so the menus are recomputed.
				if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604926959_8f13764f41_cache.dat"))) {
					updateMenuItems();
				}
				return;
			}

			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(sAction)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(getCurrentUri())) {
					updateMenuItems();
				}
				return;
			}

			// A finished download and a file already cached are treated alike. The DOWNLOADED
			// status is saved together with the player position when the player is on this track.
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(sAction)
					|| "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(sAction)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				// Only show status if the message is for the current episode
				if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(getCurrentUri())){
					hideDownloadProgress();
					updateMenuItems();
					updateStatusText(CacheStatus.DOWNLOADED);
					saveCacheStatus(fromUri, CacheStatus.DOWNLOADED);
				}
				return;
			}
			
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(sAction)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(getCurrentUri())) {
					showStatusMessage(context.getString(R.string.status_deleted));
					if (handler != null) {
						// The "deleted" text stays for 4500 ms, then is replaced by the player's
						// state or, failing that, by the cache status. The checks inside run
						// against whatever services are bound at that moment.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (audioService != null){
									if (audioService.isPlaying()) {
										updateStatusText(CacheStatus.PLAYING);
									} else if (audioService.isPaused()) {
										updateStatusText(CacheStatus.PAUSED);
									} else {
										if (audioCacheService != null) {
											updateStatusText(audioCacheService.getStatus(getCurrentUri()));
										}
									}
								} else {
									if (audioCacheService != null) {
										updateStatusText(audioCacheService.getStatus(getCurrentUri()));
									}
								}
								updateMenuItems();
							}
						}, 4500);
					}
					Toast.makeText(Podcast_1604926959_8f13764f41_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
				return;
			}

			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(sAction)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(getCurrentUri())) {
					updateStatusText(CacheStatus.CANCELLED);
					updateMenuItems();
				}
				return;
			}
			
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(sAction)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(getCurrentUri())) {
					String sMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if ((sMessage != null) && (sMessage.length() > 0)) {
						showStatusMessage(context.getString(R.string.error_message, sMessage));
					} else {
						updateStatusText(CacheStatus.ERROR);
					}
					updateMenuItems();
				}
				return;
			}

			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(sAction)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if ((fileName != null) && (fileName.length() > 0) && fileName.equals(getCurrentUri())) {
					String sStatus = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if (sStatus != null) {
						// The status string must name a CacheStatus constant exactly, or valueOf
						// throws.
						CacheStatus status = CacheStatus.valueOf(sStatus);
						updateStatusText(status);
						updateMenuItems();
					}
				}
			}
		}
	}

	// Blinks the current time display while paused
	private BlinkTimer blinkHelper = new BlinkTimer(new Runnable(){
		@Override
		public void run(){
			if (currentTimeView != null){
				currentTimeView.setVisibility( blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = ! blinkVisible;
			}
		}
	});

	/**
	 * Each run updates the bar only when the player is on this track of this playlist. It posts
	 * itself again after 1000 ms only while playing, so a pause gets one last update and then
	 * stops the loop.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run(){
			if ((seekBar != null) && (audioService != null) && (audioService.isPlaying() || audioService.isPaused())){
				// Only update the seekbar if the player has this playlist and this track loaded
				boolean same = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());

				boolean isCurrent = same && (audioService.currentIndex == trackIndex);
				
				int nSeek = 0;
				if (seekBar != null){
					if (isCurrent) {
						nSeek = audioService.getPosition();
						if (nSeek > 0){
							seekBar.setProgress(nSeek);
							showCurrentTime(FormatUtils.formatMilliseconds(nSeek));
						} else {
							seekBar.setProgress(0);
							showCurrentTime("0:00");
						}
					}
				}

				if (audioService.isPlaying()){
					// Keep updating while playing
					seekBar.postDelayed(progressRunnable, 1000);
				}
			}
		}
	};
	
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private TextView statusText;
	/**
	 * Saved by applyColors and used as the background of the controls and the header.
	 */
	private int highlightColor;
	private boolean blinkVisible;
	private ProgressBar downloadProgress;
	
	/**
	 * Gets the player seekbar. If not available, sets the seekbar from the activity view and returns it.
	 * @return The activity's seekbar
	 */
	private SeekBar getSeekBar() {
		// onStop clears the field, so the first caller after a restart finds the view again.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	/**
	 * Each receiver field is null while unregistered. onStart creates one only when it is null, so
	 * no receiver is registered twice.
	 */
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver downloadReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * True from the first bindService until onStop, so onStart does not bind again while a
	 * connection is pending. onStop also unbinds when the connection never arrived.
	 */
	private boolean audioBindPending;

	@Override
	protected final boolean isHomeActivity() {
		return true;
	}

	@Override
	protected final String getActivityType() {
		return "Podcast Episode";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604926959_8f13764f41_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		// Ads depend only on what the shared helper returns for the key "none".
		return adHelper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

	/**
	 * A primaryColor of -1 leaves the backgrounds unchanged. A textColor of -1 makes
	 * applyThemeColor read the color from the toolbar theme.
	 */
	@Override
	protected final void applyColors(int primaryColor, int textColor) {
		// Save highlight color
		if (primaryColor != -1) {
			highlightColor = primaryColor;
			LinearLayout controlsLayout = (LinearLayout)findViewById(R.id.music_controls);
			if (controlsLayout != null) {
				controlsLayout.setBackgroundColor(highlightColor);
			}
			controlsLayout = (LinearLayout)findViewById(R.id.episode_header);
			if (controlsLayout != null) {
				controlsLayout.setBackgroundColor(highlightColor);
			}
		}
		applyThemeColor(textColor);
	}
	
	@Override
	public final String[] getActivityClasses() {
		Resources res = getResources();
		// The class list comes from a string-array resource.
		return res.getStringArray(R.array.activity_000_classes);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case 11: // Download and play
			if (playlist != null) {
				AudioItem autoPlayItem = playlist.getItem(trackIndex);
				if (autoPlayItem != null) {
					// A fresh request code from RequestCodes.next() keeps this pending play intent
					// distinct from earlier ones. The intent goes to the cache service so that
					// playback can start once the download ends; without a binding, it is sent as
					// an intent extra instead.
					int playCode = RequestCodes.next();
					PendingIntent standby = Podcast_1604926959_8f13764f41.createPlayPendingIntent(this, playlist, trackIndex, autoPlayItem.title, playCode);
					
					if (audioCacheService != null) {
						audioCacheService.download(getCurrentUri(), false, true, standby);
					} else {
						intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, 
								getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
						intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", standby);
						startService(intent);
					}
					break;
				}
			}
			return true;

		case 12: // Download
			if (audioCacheService != null) {
				// Plain download: the bound service is called directly, or the DOWNLOAD intent
				// starts the service with AUTOPLAY false.
				audioCacheService.download(getCurrentUri(), false);
			} else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;

		case 13: // Cancel download
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUri());
			}
			return true;

		case 14: // Stream
			// Stream always forces PlayerType.STREAM, whatever the preference says.
			playEpisode(PlayerType.STREAM);
			break;

		case 15: // Play with the preferred player type
			playEpisode(playerType);
			break;

		case 16: // Pause
			if (isPlayingThisTrack()) {
				pausePlayback();
			}
			return true;

		case 17: // Stop
			if (isPlayingPlaylist()) {
				Intent intentStop = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(intentStop);
			}
			return true;
			
		case 18: // Rewind
			// Rewind seeks whatever track the player has loaded and stores 0 for the playlist's
			// current item. The seek bar is reset only when that item is the one shown.
			if (isPlayingPlaylist()) {
				// Rewind the currently loaded audio file.
				audioService.seekTo(0);
				
				// Save the new position in the cache
				if (audioCacheService != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCacheService.setPosition(currentItem.uri, 0);
					}
				}

				// If we're playing the selected track, reset the seekbar and current time display.
				if (getSeekBar() != null) {
					if (isPlayingThisTrack()) {
						seekBar.setProgress(0);
						showCurrentTime("0:00");
					}
				}
			}
			return true;

		case 19: // Delete
			if (audioCacheService != null) {
				audioCacheService.delete(getCurrentUri());
			} else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
				startService(intent);
			}
			return true;
	
		default:
			return super.onContextItemSelected(item);
		}
		getString(R.string.Podcast_1604926959_8f13764f41_activity_title);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// The broadcast manager must exist before onStart registers the receivers.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1604926959_8f13764f41_activity_title);

		// Inflate the player controls layout
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.episode_controls);
			// NO_ID keeps the id the inflated layout's root already has, instead of giving it the
			// stub's id.
			stub.setInflatedId(View.NO_ID);
			View parent = stub.inflate();
			if (parent == null) {
				stub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
		
		// Looked up once; a value other than -1 is kept.
		if (activityIndex == -1) {
			activityIndex = ActivityUtils.indexOfActivityClass(this, 
				"com.mivorio.dev468896.app500418.Podcast_1604926959_8f13764f41");
		}
		
		// Restore the track index
		if (savedInstanceState != null) {
			// The restored index lets onStart show the same episode again; -1 is saved when no
			// episode was shown.
			trackIndex = savedInstanceState.getInt("Track");
			if ((playlist != null) && (trackIndex != -1)) {
				showEpisode(trackIndex);
			}
		}

		// If the playlist is still available and we have not yet determined the track index, get it from the launching intent
		if ((playlist != null) && (trackIndex == -1)) {
			Intent intent = this.getIntent();
			if (intent != null) {
				int track = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604926959_8f13764f41_PlaylistManager.getCurrentPlaylist();
				showEpisode(track);
			}
		}
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
		
		// Let the hardware volume keys control the "music" volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		applyThemeColor(-1);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu == null) {
			return;
		}

		menu.setHeaderTitle(R.string.audio_context_menu_title);
		
		if ((audioCacheService == null) || (playlist == null)) {
			return;
		}
		
		AudioItem currentItem = playlist.getItem(trackIndex);
		if ((currentItem != null) && (currentItem.isDownloadable()) && !audioCacheService.isCached(getCurrentUri())) {
			if (allowCacheDownload && canDownload(getCurrentUri())) {
				addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
				addMenuItem(menu, 12, R.string.audio_context_menu_download);
			}
			if (isQueuedOrDownloading(getCurrentUri())){
				addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
			}

			// Determine if we can stream
			boolean canStream = false;
			// Streaming is offered only when the URI is not already streaming, downloading,
			// downloaded, playing or paused.
			if (audioCacheService != null) {
				CacheStatus status = audioCacheService.getStatus(getCurrentUri());
				canStream = (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING &&
					status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED);
			}
			if (canStream) {
				addMenuItem(menu, 14, R.string.audio_context_menu_stream);
			}
			
			// If this track is playing, allow pause and stop.
			if (isPlayingThisTrack() && audioService.isPlaying()) {
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			}
			if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
		} else {
			// Can't download/stream -- check if we're playing this track
			if (audioService == null) {
				if (!isPlayingThisTrack() || !audioService.isPlaying()) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
			} else {
				// If this track is playing, allow pause and stop.
				if (!isPlayingThisTrack() || !audioService.isPlaying()) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
				if (isPlayingThisTrack() && audioService.isPlaying()) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			}
		}
		
		// If we are not at the beginning, allow "Rewind"
		if ((seekBar != null) && (seekBar.getProgress() > 0)) {
			addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
		}
		
		// Delete is offered for any cached URI, in either branch above.
		if (audioCacheService.isCached(getCurrentUri())) {
			addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		}
	}
	
	final class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Uses the preferred player type read in onStart.
			playEpisode(playerType);
			getString(R.string.Podcast_1604926959_8f13764f41_activity_title);
		}
	}

	final class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Does nothing unless the player is on this track.
			pausePlayback();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		// Support for sharing is optional
		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Hands the inflated menu to the base activity's own createOptionsMenu.
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public void onDestroy() {
		// Stops the blink timer so it does not keep running after the screen is gone.
		super.onDestroy();
		if (blinkHelper != null) {
			blinkHelper.stop();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// setIntent makes getIntent return this intent from now on. The newest loaded playlist
		// replaces the field, and an index of -1 keeps the episode shown.
		if (intent != null) {
			setIntent(intent);
			
			// Get the track index and refresh
			Playlist loadedPlaylist = Podcast_1604926959_8f13764f41_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				playlist = loadedPlaylist;
			}
			int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (newTrackIndex != -1) {
				showEpisode(newTrackIndex);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId())
		{
		case R.id.cancel_download:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUri());
			}
			return true;
			
		case R.id.delete:
			if (audioCacheService != null) {
				audioCacheService.delete(getCurrentUri());
			} else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
				startService(intent);
			}
			return true;
			
		case R.id.download:
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUri(), false);
			} else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
		
		case R.id.goto_current_track:
			// Uses the playlist's own current index. -1 means no current track, and the user gets
			// a toast.
			Playlist currentPlaylist = playlist;
			if (currentPlaylist != null) {
				int currentTrackIndex = currentPlaylist.getCurrentIndex();
				if (currentTrackIndex != -1) {
					showEpisode(currentTrackIndex);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			return true;
			
		// Preferences falls through to the shared startActivity after the switch.
		case R.id.preferences:
			intent = new Intent(this, PodcastPreferences.class);
			break;

		case R.id.rewind:
			if (isPlayingPlaylist()) {
				// Rewind the currently loaded audio file.
				audioService.seekTo(0);
				
				// Save the new position in the cache
				if (audioCacheService != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCacheService.setPosition(currentItem.uri, 0);
					}
				}
				
				// If we're playing the selected track, reset the seekbar and current time display.
				if (getSeekBar() != null) {
					if (isPlayingThisTrack()) {
						seekBar.setProgress(0);
						showCurrentTime("0:00");
					}
				}
			}
			return true;

		case R.id.share:
			{
				// For example, title "Ep 5", artist "A", no album and a readable date give "Ep 5
				// (A, <date>) " followed by the URI. With a playlist but no item, the text is
				// empty. Without a playlist, the activity title is used.
				String sSourceTitle = "";
				String title = getTitle().toString();
				Playlist sharePlaylist = playlist;
				if (sharePlaylist != null) {
					AudioItem sourceItem = sharePlaylist.getItem(trackIndex);
					if (sourceItem != null) {
						String sTrack = sourceItem.title;
						String sArtist = sourceItem.artist;
						String sAlbum = sourceItem.album;
						String pubDate = sourceItem.date;
						boolean hasArtist = (sArtist != null) && (sArtist.length() > 0);
						boolean hasAlbum = (sAlbum != null) && (sAlbum.length() > 0);
						boolean hasPubDate = (pubDate != null) && (pubDate.length() > 0);
						if (hasArtist || hasAlbum || hasPubDate) {
							sTrack += " (";
							if (hasArtist) {
								sTrack += sArtist;
								if (hasAlbum) {
									sTrack += ", " + sAlbum;
								}
								if (hasPubDate) {
									Date d = DateParser.parse(pubDate);
									if (d != null) {
										sTrack += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (hasAlbum) {
								sTrack += sAlbum;
								if (hasPubDate) {
									Date d = DateParser.parse(pubDate);
									if (d != null) {
										sTrack += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (hasPubDate) {
								Date d = DateParser.parse(pubDate);
								if (d != null) {
									sTrack += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}
							sTrack += ")";
						}
						
						sTrack += " ";
						sSourceTitle = sTrack + sourceItem.uri;
					}
					title = sSourceTitle;
				}
				
				intent = new Intent(Intent.ACTION_SEND);
				
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
			}
			break;
	
		case R.id.stop:
			if (isPlayingPlaylist()) {
				// Stop the player
				Intent intentStop = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(intentStop);
			}
			return true;
			
		default:
			return super.onOptionsItemSelected(item);
		}
		startActivity(intent);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentItem != null) {
			// Only allow goto current if the current playlist is the same as the loaded playlist
			// and is not currently showing the current track
			boolean same = (playlist != null) && (audioService != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
			boolean allowGotoCurrent = false;
			if (same) {
				int currentIndex = playlist.getCurrentIndex();
				allowGotoCurrent = (currentIndex != -1) && (currentIndex != trackIndex);
			}
			gotoCurrentItem.setVisible(allowGotoCurrent);
		}
		
		// Allow download and cancel download only for downloadable tracks that are not cached, and
		// delete for downloadable tracks that are cached
		if (allowCacheDownload && (audioCacheService != null) && (playlist != null)) {
			String fileName = getCurrentUri();
			AudioItem currentItem = playlist.getItem(trackIndex);
			boolean canCacheTrack = (currentItem != null) && currentItem.isDownloadable() && !audioCacheService.isCached(fileName);
			
			if (downloadItem != null) {
				downloadItem.setVisible(canCacheTrack && canDownload(fileName));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(canCacheTrack && isQueuedOrDownloading(fileName));
			}
			if (deleteItem != null){
				boolean canDeleteTrack = (currentItem != null) && currentItem.isDownloadable() && audioCacheService.isCached(getCurrentUri());
				deleteItem.setVisible(canDeleteTrack);
			}
		} else {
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The saved index is read back in onCreate under the same "Track" key.
		outState.putInt("Track", trackIndex);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		if (playlist == null) {
			playlist = Podcast_1604926959_8f13764f41_PlaylistManager.getCurrentPlaylist();
		}
		
		if (playlist != null) {
			int track = trackIndex;
			if (track != -1) {
				showEpisode(track);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					track = intent.getIntExtra("TRACK_INDEX", -1);
					if (track != -1) {
						showEpisode(track);
					}
				}
			}
		}
		
		playerType = PodcastPreferences.getPlayerType(this);
		
		// The player service is only bound here, not started; playEpisode starts it when playback
		// begins.
		if (!audioBound && !audioBindPending) {
			audioBindPending = true;
			Intent audioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		// The cache service is started and bound; BIND_IMPORTANT gives the binding higher
		// importance. When it is already bound, its cache file is reloaded for this playlist
		// instead.
		if (!cacheBound && !cacheBindPending) {
			cacheBindPending = true;
			Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(cacheIntent);
			bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else {
			if (cacheBound && (audioCacheService != null)) {
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604926959_8f13764f41_cache.dat");  // Load this playlist's cache
			}
		}
		
		if (audioReceiver == null) {
			// Set up player status update listener
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				localBroadcastManager.registerReceiver(audioReceiver, intentFilter);
			}
		}
		
		if (downloadReceiver == null) {
			// Set up download status receiver
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			downloadReceiver = new FileDownloaderReceiver();
			if (downloadReceiver != null) {
				localBroadcastManager.registerReceiver(downloadReceiver, intentFilter);
			}
		}
		
		if (cacheReceiver == null) {
			// Set up cache status receiver
			IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				localBroadcastManager.registerReceiver(cacheReceiver, cacheFilter);
			}
		}
		
		// Refresh playback UI if audio service is already bound
		refreshPlaybackUi();
	}

	@Override
	public void onStop() {
		super.onStop();
		
		// Detach activity from cache service
		AudioCacheService.release(this, audioCacheService);

		if (audioBound || audioBindPending) {
			unbindService(audioConnection);
			audioBound = false;
			audioBindPending = false;
			audioService = null;
		}

		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindPending = false;
			audioCacheService = null;
		}
		
		if (audioReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if (downloadReceiver != null) {
			localBroadcastManager.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		
		if (cacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// Clear view references
		statusText = null;
		seekBar = null;
	}
}
