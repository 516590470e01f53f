/*
 * Shows one podcast episode from a shared playlist and lets the user play, pause, seek, stream,
 * download, cancel or delete it. onStart binds to AudioService for playback and to
 * AudioCacheService for cached copies, and registers three local broadcast receivers; onStop
 * undoes all of these. Playback is requested by sending intents to AudioService. Cache actions go
 * through the bound cache service or, when it is not bound, through intents to it. trackIndex
 * picks the shown item of playlist, and most checks compare it with the service's current index to
 * decide whether the service's state belongs to this screen.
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

public class Podcast_1604903614_0260ba0b6e_Episode extends com.mivorio.dev468896.app500418.MivorioActivity  {
/**
 * Stays -1 until onCreate looks up this activity's index; it is used only to build the title text
 * at the end of showTrack.
 */
int activityId = -1;
/**
 * Static, so every instance shares it. It gates the download entries in both menus and is not
 * changed anywhere in this class.
 */
private static boolean downloadEnabled = true;
/**
 * trackIndex is -1 while no episode is shown. Only showTrack, onCreate's restore and the field
 * default write it, and showTrack does so only after the playlist returned an item for the index.
 */
private static com.mivorio.dev468896.app500418.MivorioActivity.AdHelper licenseChecker = new com.mivorio.dev468896.app500418.MivorioActivity.AdHelper();private int trackIndex = -1;
	/**
	 * The list whose item at trackIndex is shown. onServiceConnected may swap it for the service's
	 * own instance of the same playlist, so that current index and state match what the service
	 * plays.
	 */
	private com.mivorio.dev468896.app500418.Playlist playlist;

	/**
	 * When true, onCreateOptionsMenu pins the share item to the action bar; when false it removes
	 * the item.
	 */
	private boolean showShare = true;
	@Override
	public String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityType() {
		return "Podcast Episode";
	}

	@Override
	protected boolean isHomeActivity() {
		return true;
	}

	@Override
	protected String getActivityTitle() {
		return getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604903614_0260ba0b6e_activity_title);
	}
	@Override
	protected boolean isAdEnabled() {
		return licenseChecker.isEnabled(this, "none");
	}

	private LocalBroadcastManager broadcastManager;
	private AudioServiceReceiver audioServiceReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;
	private AudioCacheServiceReceiver audioCacheReceiver;
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	/**
	 * Defaults to STREAM until onStart reads the preference. It is the mode passed to playTrack by
	 * the play button and by the Play context entry.
	 */
	private com.mivorio.dev468896.app500418.PlayerType playMode = com.mivorio.dev468896.app500418.PlayerType.STREAM;
	private TextView statusText;
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View controlsView;
	/**
	 * Used only to delay restoring the status text after a cached file is deleted.
	 */
	private final Handler handler = new Handler();
	/**
	 * Text and icon tint colour; applyTheme replaces it unless the toolbar theme attribute
	 * resolves to 0.
	 */
	private int textColor = 0xDFFFFFFF;

	/**
	 * Stays 0 until applyColors receives a value other than -1.
	 */
	private int backgroundColor;

	/**
	 * Looked up lazily by hideDownloadProgress and the download progress broadcast.
	 */
	private ProgressBar downloadProgress;

	// -1 takes the text color from the toolbar theme
	private void applyTheme(int accentColor) {
		// With -1 the colour comes from the toolbar theme; when that attribute is missing (0),
		// textColor keeps its previous value. Either way the result is then applied to the play
		// and pause icons and five text views, and views missing from the layout are skipped.
		if (accentColor == -1) {
			int toolbarAttr = com.mivorio.dev468896.app500418.ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarAttr != 0) {
				Context toolbarTheme = com.mivorio.dev468896.app500418.ThemeUtils.getThemedContext(this, toolbarAttr);
				accentColor = com.mivorio.dev468896.app500418.ThemeUtils.getTextColor(toolbarTheme);
				textColor = accentColor;
			}
		}
		else {
			textColor = accentColor;
		}
		ImageView playButton = (ImageView) findViewById(R.id.play);
		if (playButton != null) {
			// SRC_IN keeps the icon's shape but paints it entirely in textColor.
			playButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseButton = (ImageView) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}
		TextView currTimeView = (TextView) findViewById(R.id.time_current);
		if (currTimeView != null) {
			currTimeView.setTextColor(textColor);
		}
		TextView statusTextView = (TextView) findViewById(R.id.status_text);
		if (statusTextView != null) {
			statusTextView.setTextColor(textColor);
		}
		TextView totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null) {
			totalTimeView.setTextColor(textColor);
		}
		TextView trackTextView = (TextView) findViewById(R.id.track_text);
		if (trackTextView != null) {
			trackTextView.setTextColor(textColor);
		}
		TextView dateTextView = (TextView) findViewById(R.id.date_text);
		if (dateTextView != null) {
			dateTextView.setTextColor(textColor);
		}
	}
	@Override
	protected void applyColors(int backgroundColor, int accentColor) {
		// -1 leaves both backgrounds as they are, while the accent colour is still applied below.
		if (backgroundColor != -1) {
			this.backgroundColor = backgroundColor;
			LinearLayout controlsView = (LinearLayout) findViewById(R.id.music_controls);
			if (controlsView != null) {
				controlsView.setBackgroundColor(this.backgroundColor);
			}
			LinearLayout headerView = (LinearLayout) findViewById(R.id.episode_header);
			if (headerView != null) {
				headerView.setBackgroundColor(this.backgroundColor);
			}
		}

		applyTheme(accentColor);
	}


	/**
	 * Does nothing without a playlist or a valid index. Local files and assets play at once from
	 * the seek bar position. A remote item that is not a live stream plays when cached or in
	 * STREAM mode, and otherwise is downloaded. Live streams and other items get no play intent
	 * here.
	 */
	private void playTrack(final com.mivorio.dev468896.app500418.PlayerType playerType) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				// The same value 2 goes into every PLAYER_TYPE extra and is checked by
				// AudioServiceReceiver, so state broadcasts from other player types reset this
				// screen instead of driving it.
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}
			com.mivorio.dev468896.app500418.AudioItem trackItem = playlist.getItem(trackIndex);
			if (trackItem != null) {
				if (trackItem.isLocalFile()) {
					Intent audioPlayIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), com.mivorio.dev468896.app500418.AudioService.class);
					audioPlayIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					audioPlayIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					// Playback starts where the bar shows, and the cache service stores that
					// position under the track's uri. For example, a bar at 42000 sends SEEK_TO
					// 42000 and stores 42000.
					int seekPos = getSeekPosition();
					audioPlayIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPos);
					if (audioCacheService != null) {
						audioCacheService.setPosition(trackItem.uri, seekPos);
					}
					// The status label is set before the service starts, so the text changes
					// before any state broadcast arrives.
					showCacheStatus(com.mivorio.dev468896.app500418.CacheItem.CacheStatus.PLAYING);
					startAudioService(audioPlayIntent);
				}
				else if (trackItem.isAsset()) {
					Intent audioPlayIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), com.mivorio.dev468896.app500418.AudioService.class);
					audioPlayIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					audioPlayIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					int seekPos = getSeekPosition();
					audioPlayIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPos);
					if (audioCacheService != null) {
						audioCacheService.setPosition(trackItem.uri, seekPos);
					}
					showCacheStatus(com.mivorio.dev468896.app500418.CacheItem.CacheStatus.PLAYING);
					startAudioService(audioPlayIntent);
				}
				else {
					if (!trackItem.isLiveStream() && trackItem.isRemote()) {
						if (audioCacheService != null) {
							// Cached copy: the label reads STREAMING only if the service is
							// already streaming this same uri; otherwise it reads PLAYING.
							if (audioCacheService.isCached(trackItem.uri)) {
								Intent audioPlayIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), com.mivorio.dev468896.app500418.AudioService.class);
								audioPlayIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
								audioPlayIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								int seekPos = getSeekPosition();
								audioPlayIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPos);
								audioCacheService.setPosition(trackItem.uri, seekPos);
								showCacheStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming() ? com.mivorio.dev468896.app500418.CacheItem.CacheStatus.STREAMING : com.mivorio.dev468896.app500418.CacheItem.CacheStatus.PLAYING);
								startAudioService(audioPlayIntent);
							}
							else if (playerType == com.mivorio.dev468896.app500418.PlayerType.STREAM) {
								Intent audioPlayIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), com.mivorio.dev468896.app500418.AudioService.class);
								audioPlayIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
								audioPlayIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								int seekPos = getSeekPosition();
								audioPlayIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPos);
								audioCacheService.setPosition(trackItem.uri, seekPos);
								showCacheStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ? com.mivorio.dev468896.app500418.CacheItem.CacheStatus.PLAYING : com.mivorio.dev468896.app500418.CacheItem.CacheStatus.STREAMING);
								startAudioService(audioPlayIntent);
							}
							else {
								// In the other modes the episode is downloaded instead of played.
								// isDownloadable refuses uris that are queued, downloading,
								// downloaded or playing, so repeated taps do not request it again.
								// The seek position is stored before the download starts.
								if (isDownloadable(trackItem.uri)) {
									String uri = trackItem.uri;
									if (uri != null && uri.length() > 0) {
										// The download needs available storage; otherwise only a
										// toast is shown.
										if (com.mivorio.dev468896.app500418.StorageUtils.isStorageAvailable()) {
											audioCacheService.setPosition(trackItem.uri, getSeekPosition());
											boolean started = audioCacheService.download(uri, true);
											if (!started) {
												Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
											}
										}
										else {
											Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
										}
									}
								}
							}
						}
						else {
							// Every remote, non-live item needs the bound cache service, even a
							// cached one, so without it nothing plays.
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

	/**
	 * The service is always started so it keeps running apart from this binding. If it is not yet
	 * bound, the UI refresh happens in onServiceConnected instead. serviceBindRequested makes
	 * onStop unbind even if the connection never completed.
	 */
	private void startAudioService(Intent intent) {
		startService(intent);
		if (!serviceBound) {
			serviceBindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			return;
		}
		updateProgressUi();
	}


	/**
	 * Adds an item only when its id is absent, so each id appears at most once in the menu.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int labelId) {
		MenuItem item = menu.findItem(id);
		if (item == null) {
			menu.add(Menu.NONE, id, Menu.NONE, labelId);
		}
	}

	/**
	 * Ids 11 to 19 are handled in onContextItemSelected; any other id goes to the superclass.
	 */
	private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_MENU_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_PLAY_STREAM = 14;
	private static final int CONTEXT_MENU_PLAY = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_REWIND = 18;
	private static final int CONTEXT_MENU_DELETE = 19;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contentMenuInfo) {
		super.onCreateContextMenu(menu, view, contentMenuInfo);
		if (menu == null) {
			return;
		}

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (audioCacheService != null && playlist != null) {
			com.mivorio.dev468896.app500418.AudioItem trackItem = playlist.getItem(trackIndex);
			// Remote and not yet in the cache; only then are download-related entries considered.
			boolean downloadable = trackItem != null && trackItem.isRemote() && !audioCacheService.isCached(getCurrentUri());

			if (downloadable) {
				// Both conditions apply: downloads must be enabled and the status must not already
				// be queued, downloading, downloaded or playing.
				if (downloadEnabled && isDownloadable(getCurrentUri())) {
					addMenuItem(menu, CONTEXT_MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, CONTEXT_MENU_DOWNLOAD, R.string.audio_context_menu_download);
				}
				// isQueued is true for both QUEUED and DOWNLOADING, so cancel is offered during
				// either.
				if (isQueued(getCurrentUri())) {
					addMenuItem(menu, CONTEXT_MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
				}
				boolean showPlayStream = false;
				if (audioCacheService != null) {
					CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(getCurrentUri());
					// Streaming is offered only when no stream, download, playback or pause is
					// already under way for this uri, for example while the status is NONE or
					// CANCELLED.
					showPlayStream = cacheStatus != com.mivorio.dev468896.app500418.CacheItem.CacheStatus.STREAMING
							&& cacheStatus != com.mivorio.dev468896.app500418.CacheItem.CacheStatus.DOWNLOADING
							&& cacheStatus != com.mivorio.dev468896.app500418.CacheItem.CacheStatus.DOWNLOADED
							&& cacheStatus != com.mivorio.dev468896.app500418.CacheItem.CacheStatus.PLAYING
							&& cacheStatus != com.mivorio.dev468896.app500418.CacheItem.CacheStatus.PAUSED;
				}
				if (showPlayStream) {
					addMenuItem(menu, CONTEXT_MENU_PLAY_STREAM, R.string.audio_context_menu_stream);
				}
				// Pause and Stop need the service to be on this very track, not just this
				// playlist.
				if (isCurrentTrackActive() && audioService.isPlaying()) {
					addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
				}
				if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
				}
			}
			else {
				if (audioService == null) {
					if (!isCurrentTrackActive() || !audioService.isPlaying()) {
						addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
					}
				}
				else {
					// Play is offered unless this track is the one the service is playing right
					// now.
					if (!isCurrentTrackActive() || !audioService.isPlaying()) {
						addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
					}

					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
					}
				}
			}

			// Rewind is offered only when the bar is away from the start.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, CONTEXT_MENU_REWIND, R.string.audio_context_menu_rewind);
			}

			// Delete is offered whenever the uri is cached, in either branch above.
			if (audioCacheService.isCached(getCurrentUri())) {
				addMenuItem(menu, CONTEXT_MENU_DELETE, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case CONTEXT_MENU_DOWNLOAD_AND_PLAY: {
				if (playlist != null) {
					com.mivorio.dev468896.app500418.AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem == null) {
						return true;
					}
					// Builds a PendingIntent from the playlist, index, title and a request code
					// taken from RequestCodes.next(). The intent is handed to the cache service
					// with the download, to be used when the download finishes.
					int requestId = com.mivorio.dev468896.app500418.RequestCodes.next();
					PendingIntent autoPlayIntent = Podcast_1604903614_0260ba0b6e.createPlayPendingIntent(this, playlist, trackIndex, audioItem.title, requestId);
					if (audioCacheService != null) {
						audioCacheService.download(getCurrentUri(), false, true, autoPlayIntent);
					}
					else {
						// Without a bound cache service, the same uri, autoplay flag and pending
						// intent travel as extras of a DOWNLOAD intent.
						Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
						downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
						downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoPlayIntent);
						startService(downloadIntent);
					}
				}

				break;
			}
			case CONTEXT_MENU_PLAY_STREAM: {
				playTrack(PlayerType.STREAM);
				break;
			}
			case CONTEXT_MENU_PLAY: {
				playTrack(playMode);
				break;
			}
			case CONTEXT_MENU_PAUSE: {
				if (isCurrentTrackActive()) {
					pausePlayback();
				}
				break;
			}
			case CONTEXT_MENU_STOP: {
				// Stop needs only this playlist to be the service's; any of its tracks is stopped.
				if (isPlaylistPlaying()) {
					Intent stopPlayIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), com.mivorio.dev468896.app500418.AudioService.class);
					startService(stopPlayIntent);
				}
				break;
			}
			case CONTEXT_MENU_REWIND: {
				if (isPlaylistPlaying()) {
					// Seeks the service to 0 and clears the stored position of the playlist's
					// current item, which may not be the shown track. The bar is reset only if the
					// shown track is the active one.
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						com.mivorio.dev468896.app500418.AudioItem playingTrack = playlist.getCurrentItem();
						if (playingTrack != null) {
							audioCacheService.setPosition(playingTrack.uri, 0);
						}
					}
					if (getSeekBar() != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			}
			case CONTEXT_MENU_DOWNLOAD: {
				if (audioCacheService != null) {
					// Same request as the options menu's Download item, with autoplay false in the
					// intent form.
					audioCacheService.download(getCurrentUri(), false);
				}
				else {
					Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);

					startService(downloadIntent);
				}
				break;
			}
			case CONTEXT_MENU_CANCEL_DOWNLOAD: {
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentUri());
				}
				break;
			}
			case CONTEXT_MENU_DELETE: {
				if (audioCacheService != null) {
					audioCacheService.delete(getCurrentUri());
				}
				else {
					Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());

					startService(deleteIntent);
				}
				break;
			}

			default: {
				return super.onContextItemSelected(item);
			}
		}

		getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604903614_0260ba0b6e_activity_title);
		return true;
	}

	/**
	 * False when the cache service is unbound. Otherwise it is false for QUEUED, DOWNLOADING,
	 * DOWNLOADED and PLAYING, and true for every other status, including NONE.
	 */
	private boolean isDownloadable(String fromUri) {
		if (audioCacheService == null) {
			return false;
		}
		CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(fromUri);
		if (cacheStatus == com.mivorio.dev468896.app500418.CacheItem.CacheStatus.QUEUED || cacheStatus == com.mivorio.dev468896.app500418.CacheItem.CacheStatus.DOWNLOADING
				|| cacheStatus == com.mivorio.dev468896.app500418.CacheItem.CacheStatus.DOWNLOADED || cacheStatus == com.mivorio.dev468896.app500418.CacheItem.CacheStatus.PLAYING) {
			return false;
		}
		return true;
	}

	/**
	 * True only for DOWNLOADING; a queued uri returns false. updateMenuItems uses it for the
	 * cancel item.
	 */
	private boolean isDownloading(String fromUri) {
		if (audioCacheService == null) {
			return false;
		}
		CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(fromUri);
		if (cacheStatus == com.mivorio.dev468896.app500418.CacheItem.CacheStatus.DOWNLOADING) {
			return true;
		}
		return false;
	}

	/**
	 * True for QUEUED as well as DOWNLOADING; the context menu and onPrepareOptionsMenu use it for
	 * cancel.
	 */
	private boolean isQueued(String fromUri) {
		if (audioCacheService == null) {
			return false;
		}
		CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(fromUri);
		if (cacheStatus == com.mivorio.dev468896.app500418.CacheItem.CacheStatus.QUEUED || cacheStatus == com.mivorio.dev468896.app500418.CacheItem.CacheStatus.DOWNLOADING) {
			return true;
		}
		return false;
	}

	// Create options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The four item references are kept so that updateGotoItem and updateMenuItems can toggle
		// them later without inflating the menu again.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (showShare) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Goto is visible only when the service holds the same playlist, its current index is set,
		// and that index differs from the shown track. For example, the service on 3 while the
		// screen shows 5 makes it visible.
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(playlistPlaying && currentTrackIndex != -1 && currentTrackIndex != trackIndex);
			}
			else {
				gotoTrackItem.setVisible(false);
			}
		}

		// The three cache items are shown only with downloads enabled, the cache service bound and
		// a playlist present; otherwise all three are hidden.
		if (downloadEnabled && audioCacheService != null && playlist != null) {
			String uri = getCurrentUri();
			com.mivorio.dev468896.app500418.AudioItem trackItem = playlist.getItem(trackIndex);
			boolean downloadable = trackItem != null && trackItem.isRemote() && !audioCacheService.isCached(uri);
			if (downloadItem != null) {
				downloadItem.setVisible(downloadable && isDownloadable(uri));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(downloadable && isQueued(uri));
			}
			if (deleteItem != null) {
				// Delete needs the item to be downloadable and its uri to be cached.
				deleteItem.setVisible(trackItem != null && trackItem.isDownloadable() && audioCacheService.isCached(getCurrentUri()));
			}
		}
		else {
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

	// process options menu selection
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every case listed here returns true; any other id goes to the superclass.
		switch (item.getItemId()) {
			case R.id.goto_current_track: {
				if (playlist != null) {
					int currentTrackIndex = playlist.getCurrentIndex();
					// Jumps to the playlist's current index; -1 means nothing is current, so a
					// toast is shown instead.
					if (currentTrackIndex != -1) {
						showTrack(currentTrackIndex);
					}
					else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return true;
			}
			case R.id.rewind: {
				// Same steps as the Rewind context entry: seek to 0, clear the stored position of
				// the current item, and reset the bar only when this track is active.
				if (isPlaylistPlaying()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						com.mivorio.dev468896.app500418.AudioItem playingTrack = playlist.getCurrentItem();
						if (playingTrack != null) {
							audioCacheService.setPosition(playingTrack.uri, 0);
						}
					}
					if (getSeekBar() != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			}
			case R.id.stop: {
				if (isPlaylistPlaying()) {
					Intent stopPlayIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), com.mivorio.dev468896.app500418.AudioService.class);
					startService(stopPlayIntent);
				}
				return true;
			}
			case R.id.download: {
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentUri(), false);
				}
				else {
					Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);

					startService(downloadIntent);
				}
				return true;
			}
			case R.id.cancel_download: {
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentUri());
				}
				return true;
			}
			case R.id.delete: {
				if (audioCacheService != null) {
					audioCacheService.delete(getCurrentUri());
				}
				else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());

					startService(intent);
				}
				return true;
			}
			case R.id.preferences: {
				Intent intentPreferences = new Intent(this, PodcastPreferences.class);
				startActivity(intentPreferences);
				return true;
			}
			case R.id.share: {
				// Builds title plus a parenthesised list of artist, album and date, dropping the
				// missing parts and separating them with commas, then appends a space and the uri.
				// For example, title "Ep 1", artist "Ann", no album and a parseable date give "Ep
				// 1 (Ann, <date>) <uri>". Without a playlist the activity title is shared.
				String link = "";
				String title = getTitle().toString();
				if (playlist != null) {
					com.mivorio.dev468896.app500418.AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						title = audioItem.title;
						String artist = audioItem.artist;
						String release = audioItem.album;
						String date = audioItem.date;
						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasRelease = release != null && release.length() > 0;
						boolean hasDate = date != null && date.length() > 0;
						if (hasArtist || hasRelease || hasDate)  {
							title += " (";
							if (hasArtist) {
								title += artist;
								if (hasRelease) {
									title += ", " + release;
								}
								if (hasDate) {
									// A date that DateParser cannot parse is left out, while the
									// other parts stay.
									Date formattedDate = com.mivorio.dev468896.app500418.DateParser.parse(date);
									if (formattedDate != null) {
										title += ", " + DateUtils.formatDateTime(this, formattedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							}
							else if (hasRelease) {
								title += release;
								if (hasDate) {
									Date formattedDate = com.mivorio.dev468896.app500418.DateParser.parse(date);
									if (formattedDate != null) {
										title += ", " + DateUtils.formatDateTime(this, formattedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							}
							else if (hasDate) {
								Date formattedDate = com.mivorio.dev468896.app500418.DateParser.parse(date);
								if (formattedDate != null) {
									title += DateUtils.formatDateTime(this, formattedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							title += ")";
						}
						link = title + " ";
						link += audioItem.uri;
					}
					title = link;
				}
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				// The built text is inserted into the listening_to format string and offered to
				// any app that accepts plain text.
				sendIntent.putExtra(Intent.EXTRA_TEXT, this.getString(com.mivorio.dev468896.app500418.R.string.listening_to, title));
				startActivity(sendIntent);
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void loadAds() {
		super.loadAds();
		// After the superclass's ad setup, a banner is also placed in the content ad layout.
		LinearLayout contentAdView = (LinearLayout) findViewById(R.id.contentAdLayout);
		com.mivorio.dev468896.app500418.AdLoader.loadBanner(this, contentAdView);
	}


	/**
	 * Receives AudioService through WeakBinder's reference and, if that referent is gone, returns
	 * without marking the service bound. It then reconciles this screen's playlist with the
	 * service's: adopt it, hand this one over, or leave a busy service alone.
	 */
	private android.content.ServiceConnection audioConnection = new android.content.ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName component, IBinder binder) {
			audioService = (com.mivorio.dev468896.app500418.AudioService) ((com.mivorio.dev468896.app500418.WeakBinder) binder).reference.get();
			if (audioService == null) {
				return;
			}
			serviceBound = true;

			updateProgressUi();
			if (Podcast_1604903614_0260ba0b6e_Episode.this.playlist != null) {

				com.mivorio.dev468896.app500418.Playlist playlist = audioService.getPlaylist();
				// A service with no playlist, or an empty one, takes this screen's playlist and
				// player type 2.
				if (playlist == null || playlist.size() == 0) {
					audioService.setPlaylist(Podcast_1604903614_0260ba0b6e_Episode.this.playlist);
					audioService.playerType = 2;
				}
				else {
					// When both describe the same playlist, the service's instance is kept here so
					// index and state stay in step with playback.
					if (Podcast_1604903614_0260ba0b6e_Episode.this.playlist.isSamePlaylist(playlist)) {
						// replace the playlist with the current one
						Podcast_1604903614_0260ba0b6e_Episode.this.playlist = playlist;
					}
					else if (playlist.state != AudioService.PlaybackState.Preparing &&
							playlist.state != AudioService.PlaybackState.Playing &&
							playlist.state != AudioService.PlaybackState.Paused) {
						// A different playlist is replaced only when it is not preparing, playing
						// or paused, so playback of another playlist is not interrupted.
						audioService.setPlaylist(Podcast_1604903614_0260ba0b6e_Episode.this.playlist);
						audioService.playerType = 2;
					}
				}
				// Rebuilds the options menu so the goto item reflects the reconciled playlist.
				supportInvalidateOptionsMenu();
				// When the service is paused on this exact track, stopBlink is called, which
				// starts blinkTimer.
				if (audioService != null && Podcast_1604903614_0260ba0b6e_Episode.this.playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused) {
					com.mivorio.dev468896.app500418.AudioItem trackAudioItem = Podcast_1604903614_0260ba0b6e_Episode.this.playlist.getCurrentItem();
					if (trackAudioItem != null && trackAudioItem.isSameAs(audioService.getCurrentItem())) {
						stopBlink();
					}
				}
			}
			else {
				// With no playlist here, the service's playlist is adopted only when it is
				// non-empty, uses player type 2, and names this class, or a name this class's name
				// contains. Its current track is then shown.
				Playlist playlist = audioService.getPlaylist();
				if (playlist != null && playlist.size() > 0 && audioService.getPlayerType() == 2) {
					String activityClass = getClass().getName();
					if (activityClass.equals(playlist.activityClassName) || activityClass.contains(playlist.activityName)) {
						Podcast_1604903614_0260ba0b6e_Episode.this.playlist = playlist;
						showTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName component) {
			// serviceBindRequested stays set, so onStop still calls unbindService.
			serviceBound = false;
			audioService = null;
		}
	};

	/**
	 * serviceBound becomes true only after a non-null service arrives. serviceBindRequested is
	 * true from the bind call until onStop, and it stops onStart from binding twice.
	 */
	private boolean serviceBound;
	private boolean serviceBindRequested;
	private com.mivorio.dev468896.app500418.AudioService audioService;

	/**
	 * Unlike the audio connection, this marks the cache bound even when the weak reference is
	 * empty. Each time it connects, it calls mergeAndDelete on the shared cache file and then
	 * selects this screen's own file. After that it refreshes the status, position and menus.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder binder) {
			audioCacheService = (com.mivorio.dev468896.app500418.AudioCacheService) ((com.mivorio.dev468896.app500418.WeakBinder) binder).reference.get();
			cacheServiceBound = true;
			if (audioCacheService != null) {
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604903614_0260ba0b6e_cache.dat");
				if (playlist != null) {
					com.mivorio.dev468896.app500418.AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						refreshCacheStatus(audioItem.uri);
						// While the service is playing this track, the bar follows the player, so
						// the stored position is restored only when it is not.
						boolean playing = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
						if (!playing) {
							refreshCacheProgress(audioItem.uri);
						}
					}
					updateMenuItems();
				}
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			cacheServiceBound = false;
			audioCacheService = null;
		}
	};

	private boolean cacheServiceBound;
	/**
	 * Stops onStart from starting and binding twice. It is cleared in onStop only when the
	 * connection had completed.
	 */
	private boolean cacheBindRequested;
	private com.mivorio.dev468896.app500418.AudioCacheService audioCacheService;

	/**
	 * Each run flips the current time between visible and invisible, using blinkVisible to
	 * alternate; it does nothing until currentTimeText has been looked up.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeText != null) {
				currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});
	private boolean blinkVisible;

	/**
	 * Runs on the seek bar's queue. It moves the bar only while the service is on this track, and
	 * reposts itself every 1000 ms while the service is playing, so pausing ends the loop until
	 * updateProgressUi posts it again.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (seekBar != null && audioService != null) {
				if (audioService.isPlaying() || audioService.isPaused()) {
					boolean sameFile = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
					if (sameFile) {
						int currTime = audioService.getPosition();
						if (currTime > 0) {
							seekBar.setProgress(currTime);
							setCurrentTime(com.mivorio.dev468896.app500418.FormatUtils.formatMilliseconds(currTime));
						}
						else {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

	@Override
	protected void setContentLayout() {
		setContentView(com.mivorio.dev468896.app500418.R.layout.audio_episode_main);
	}

	@Override
	public void onStart() {
		super.onStart();

		if (playlist == null) {
			playlist = Podcast_1604903614_0260ba0b6e_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
			else {
				Intent activityIntent = getIntent();
				if (activityIntent != null) {
					// A missing extra gives -1, and then no track is shown.
					int trackIndex = activityIntent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						showTrack(trackIndex);
					}
				}
			}
		}

		playMode = com.mivorio.dev468896.app500418.PodcastPreferences.getPlayerType(this);

		// AudioService is only bound here, not started; BIND_AUTO_CREATE creates it if needed.
		// playTrack starts it when there is something to play.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent audioServiceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			audioServiceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(audioServiceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service is started as well as bound, so it outlives this binding. When it is
		// already bound, the cache files are switched again, as in the connection callback.
		if (!cacheServiceBound && !cacheBindRequested) {
			cacheBindRequested = true;
			Intent cacheServiceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(cacheServiceIntent);
			bindService(cacheServiceIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheServiceBound && audioCacheService != null) {
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604903614_0260ba0b6e_cache.dat");
		}

		// Each receiver is created and registered only when null; onStop unregisters and nulls all
		// three, so every start registers each receiver exactly once.
		if (audioServiceReceiver == null) {
			IntentFilter filters = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filters.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filters.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filters.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filters.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filters.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, filters);
			}
		}

		if (fileDownloaderReceiver == null) {
			IntentFilter filters = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			filters.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			filters.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			filters.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			filters.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null) {
				broadcastManager.registerReceiver(fileDownloaderReceiver, filters);
			}
		}

		if (audioCacheReceiver == null) {
			IntentFilter filters = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			filters.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			filters.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			filters.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			filters.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			filters.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			filters.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			filters.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			filters.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null) {
				broadcastManager.registerReceiver(audioCacheReceiver, filters);
			}
		}

		// Fills the bar from the bound service, if any; on a first start the service usually
		// connects later and refreshes again.
		updateProgressUi();
	}

	@Override
	public void onStop() {
		super.onStop();

		com.mivorio.dev468896.app500418.AudioCacheService.release(this, audioCacheService);

		// Unbinds even when only a bind was requested, since bindService was already called with
		// this connection.
		if (serviceBound || serviceBindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindRequested = false;
			audioService = null;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheBindRequested = false;
			audioCacheService = null;
		}

		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			broadcastManager.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (audioCacheReceiver != null) {
			broadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		statusText = null;
		seekBar = null;
	}

	/**
	 * The seek bar's progress in milliseconds, or 0 when the bar is missing.
	 */
	private int getSeekPosition() {
		SeekBar seekBar = getSeekBar();
		if (seekBar != null) {
			return seekBar.getProgress();
		}
		return 0;
	}

	/**
	 * Uri of the shown item, or an empty string when there is no playlist or no item at
	 * trackIndex.
	 */
	private String getCurrentUri() {
		if (playlist != null) {
			com.mivorio.dev468896.app500418.AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null) {
				return audioItem.uri;
			}
		}
		return "";
	}

	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * An index without an item is ignored and trackIndex stays unchanged. Otherwise it fills the
	 * title, the "x of y" line, the date, the description and the artist section, then the cache
	 * status, progress, menus and playback controls.
	 */
	private void showTrack(int trackIndex) {
		if (playlist == null) {
			return;
		}

		com.mivorio.dev468896.app500418.AudioItem trackItem = playlist.getItem(trackIndex);
		if (trackItem == null) {
			return;
		}

		this.trackIndex = trackIndex;

		String albumTitle = trackItem.title;

		String artist = "";
		String artistSort = "";
		String date = trackItem.date;

		String formattedDate = "";
		if (date != null && date.length() > 0) {
			Date parsedDate = com.mivorio.dev468896.app500418.DateParser.parse(date);
			Date now = new Date();

			if (parsedDate != null) {
				// Shows the date relative to now at minute resolution with abbreviated units; a
				// date string that does not parse is shown as written.
				formattedDate = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
				formattedDate = date;
			}
		}

		String description = trackItem.description;

		TextView albumTitleView = (TextView) findViewById(R.id.title_text);
		if (albumTitleView != null) {
			albumTitleView.setText(albumTitle);
		}

		TextView trackView = (TextView) findViewById(R.id.track_text);
		if (this.trackIndex != -1 && playlist != null) {
			// Shown one-based: index 0 in a 12-item playlist formats as 1 of 12.
			String numbers = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
			if (trackView != null) {
				trackView.setText(numbers);
				trackView.setVisibility(View.VISIBLE);
			}
		} else {
			if (trackView != null) {
				trackView.setVisibility(View.GONE);
			}
		}

		TextView dateView = (TextView) findViewById(R.id.date_text);
		if (formattedDate != null && formattedDate.length() > 0) {
			if (dateView != null) {
				dateView.setText(formattedDate);
				dateView.setVisibility(View.VISIBLE);
			}
		} else {
			if (dateView != null) {
				dateView.setVisibility(View.GONE);
			}
		}

		TextView descriptionView = (TextView) findViewById(R.id.description_text);
		if (descriptionView != null) {
			String descriptionText = description != null ? description : getString(R.string.no_description);
			descriptionView.setText(descriptionText);
		}

		TextView artistLabelView = (TextView) findViewById(R.id.artist_heading);
		View artistLineView = findViewById(R.id.artist_line);

		TextView artistTrackView = (TextView) findViewById(R.id.artist_text);
		String artistText;
		// artist and artistSort are both set to empty strings above, so the artist heading, line
		// and text are hidden.
		if (artistSort != null && artistSort.length() > 0) {
			artistText = artistSort;
		}
		else {
			artistText = artist;
		}

		if (artistText.length() > 0) {
			if (artistLabelView != null) {
				artistLabelView.setVisibility(View.VISIBLE);
			}
			if (artistLineView != null) {
				artistLineView.setVisibility(View.VISIBLE);
			}
			if (artistTrackView != null) {
				artistTrackView.setText(artistText);
				artistTrackView.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (artistLabelView != null) {
				artistLabelView.setVisibility(View.GONE);
			}
			if (artistLineView != null) {
				artistLineView.setVisibility(View.GONE);
			}
			if (artistTrackView != null) {
				artistTrackView.setVisibility(View.GONE);
			}
		}

		String fromUri = trackItem.uri;

		refreshCacheStatus(fromUri);

		CacheItem.CacheStatus cacheStatus = getCacheState(fromUri);
		// The download bar stays only while the uri is downloading.
		if (cacheStatus != com.mivorio.dev468896.app500418.CacheItem.CacheStatus.DOWNLOADING) {
			hideDownloadProgress();
		}

		// The duration is scaled by 1000 so the bar's maximum matches its millisecond progress;
		// for example, 90 gives a maximum of 90000.
		if (trackItem.duration > 0L) {
			setTotalTime(com.mivorio.dev468896.app500418.FormatUtils.formatDuration(trackItem.duration));
			if (getSeekBar() != null) {
				seekBar.setMax(trackItem.duration * 1000);
			}
		}

		refreshCacheProgress(fromUri);

		updateGotoItem();
		updateMenuItems();
		// Runs last so the controls and status reflect the service's state, overriding the cache
		// status set above.
		syncPlaybackState();

		// a title with the activity name is built but not applied
		getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604903614_0260ba0b6e_activity_title);
		new StringBuilder("Podcast (").append(com.mivorio.dev468896.app500418.ActivityUtils.getActivityTitle(this, activityId)).append(")");
	}

	/**
	 * Empty or null names never match the shown track.
	 */
	private boolean isCurrentFile(String fileName) {
		return fileName != null && fileName.length() > 0 && fileName.equals(getCurrentUri());
	}

	/**
	 * NONE while the cache service is unbound.
	 */
	private CacheItem.CacheStatus getCacheState(String uri) {
		if (audioCacheService != null) {
			return audioCacheService.getStatus(uri);
		}
		return com.mivorio.dev468896.app500418.CacheItem.CacheStatus.NONE;
	}

	private void showCacheStatus(CacheItem.CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			// STOPPED and READY clear the text; every other status shows its label.
			if (status != com.mivorio.dev468896.app500418.CacheItem.CacheStatus.STOPPED && status != com.mivorio.dev468896.app500418.CacheItem.CacheStatus.READY) {
				statusText.setText(status.getLabel(this));
			}
			else {
				statusText.setText("");
			}
		}
	}

	private void showStatus(String text) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(text);
		}
	}

	private void refreshCacheStatus(String uri) {
		if (audioCacheService != null) {
			CacheItem.CacheStatus state = audioCacheService.getStatus(uri);
			showCacheStatus(state);
		}
	}

	/**
	 * Does nothing while the cache service is unbound, so the bar keeps its current position.
	 */
	private void refreshCacheProgress(String uri) {
		if (audioCacheService != null) {
			int seekPosition = audioCacheService.getPosition(uri);
			// A stored position greater than 0 moves the bar there. Otherwise the bar goes back
			// to the start.
			if (seekPosition > 0 && getSeekBar() != null) {
				seekBar.setProgress(seekPosition);
				setCurrentTime(com.mivorio.dev468896.app500418.FormatUtils.formatMilliseconds(seekPosition));
			}
			else {
				resetSeekBar();
			}
		}
	}

	/**
	 * Looked up lazily; onStop clears the field so the view is found again after a restart.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	private void setTotalTime(String text) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}

	private void setCurrentTime(String text) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}

	private void resetSeekBar() {
		SeekBar seekBar = getSeekBar();
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * The play button is shown whenever the service is not playing. The service's state then
	 * chooses the status, blink and progress handling, using the same rules as STATE_CHANGED in
	 * AudioServiceReceiver. Nothing changes while the service is unbound.
	 */
	private void syncPlaybackState() {
		if (audioService != null) {
			boolean showPlay = !audioService.isPlaying();
			updateControls(showPlay);

			AudioService.PlaybackState playbackState = audioService.getState();
			if (playbackState == AudioService.PlaybackState.Playing) {
				updateProgressUi();
				startBlink();
				// The cache status wins unless it is NONE; then the playing label is used.
				com.mivorio.dev468896.app500418.CacheItem.CacheStatus status = resolveCacheState(getCurrentUri(), com.mivorio.dev468896.app500418.CacheItem.CacheStatus.PLAYING);
				showCacheStatus(status);
			}
			else if (playbackState == AudioService.PlaybackState.Paused) {
				stopBlink();
				showCacheStatus(com.mivorio.dev468896.app500418.CacheItem.CacheStatus.PAUSED);
			}
			else if (playbackState == com.mivorio.dev468896.app500418.AudioService.PlaybackState.Stopped) {
				resetSeekBar();
				startBlink();
				com.mivorio.dev468896.app500418.CacheItem.CacheStatus status = resolveCacheState(getCurrentUri(), com.mivorio.dev468896.app500418.CacheItem.CacheStatus.STOPPED);
				showCacheStatus(status);
			}
			else if (playbackState == com.mivorio.dev468896.app500418.AudioService.PlaybackState.Preparing) {
				startBlink();
				if (playlist != null) {
					com.mivorio.dev468896.app500418.AudioItem audioItem = playlist.getItem(trackIndex);
					// Buffering is shown only for remote items without a cached copy.
					if (audioItem != null && audioItem.isRemote() && (audioCacheService == null || !audioCacheService.isCached(audioItem.uri))) {
						showStatus(getString(R.string.buffering));
					}
				}
			}
		}
	}

	/**
	 * The controls area has one click listener, which is swapped between play and pause, while the
	 * two buttons swap visibility to match.
	 */
	private void updateControls(boolean showPlay) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (controlsView == null) {
			controlsView = findViewById(R.id.buttons);
		}
		if (controlsView != null) {
			controlsView.setOnClickListener(showPlay ? playClickListener : pauseClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(showPlay ? View.VISIBLE : View.GONE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(showPlay ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Handles playback broadcasts from AudioService and keeps the controls, status, seek bar and
	 * goto item in step with them.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				com.mivorio.dev468896.app500418.AudioItem audioItem = (com.mivorio.dev468896.app500418.AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				// A state change counts only for player type 2, and only when the broadcast item
				// is the playlist's current item and that index is the shown track; anything else
				// resets this screen to its idle look.
				boolean matchPlayer = playerType == 2;
				boolean matchTrack = playlist != null;
				if (matchTrack) {
					matchTrack = audioItem != null && playlist.getCurrentIndex() == trackIndex && audioItem.isSameAs(playlist.getCurrentItem());
				}
				if (!matchPlayer || !matchTrack) {
					resetSeekBar();
					updateControls(true);
					startBlink();
					return;
				}

				// Enum valueOf throws for a null or unknown name, so the STATE extra must hold a
				// PlaybackState name.
				com.mivorio.dev468896.app500418.AudioService.PlaybackState playbackState = com.mivorio.dev468896.app500418.AudioService.PlaybackState.valueOf(state);
				updateControls(playbackState != com.mivorio.dev468896.app500418.AudioService.PlaybackState.Playing);

				if (playbackState == com.mivorio.dev468896.app500418.AudioService.PlaybackState.Playing) {
					updateProgressUi();
					startBlink();
					com.mivorio.dev468896.app500418.CacheItem.CacheStatus status = resolveCacheState(getCurrentUri(), com.mivorio.dev468896.app500418.CacheItem.CacheStatus.PLAYING);
					showCacheStatus(status);
				}
				else if (playbackState == com.mivorio.dev468896.app500418.AudioService.PlaybackState.Paused) {
					stopBlink();
					showCacheStatus(com.mivorio.dev468896.app500418.CacheItem.CacheStatus.PAUSED);
				}
				else if (playbackState == com.mivorio.dev468896.app500418.AudioService.PlaybackState.Stopped) {
					resetSeekBar();
					startBlink();
					com.mivorio.dev468896.app500418.CacheItem.CacheStatus status = resolveCacheState(getCurrentUri(), com.mivorio.dev468896.app500418.CacheItem.CacheStatus.STOPPED);
					showCacheStatus(status);
				}
				else if (playbackState == com.mivorio.dev468896.app500418.AudioService.PlaybackState.Preparing) {
					startBlink();
					if (playlist != null) {
						com.mivorio.dev468896.app500418.AudioItem topPlaylistItemd = playlist.getItem(trackIndex);
						if (topPlaylistItemd != null && topPlaylistItemd.isRemote() && (audioCacheService == null || !audioCacheService.isCached(topPlaylistItemd.uri))) {
							showStatus(getString(com.mivorio.dev468896.app500418.R.string.buffering));
						}
					}
					// Preparing returns before the goto update below.
					return;
				}

				// update goto initems and refresh the options menu only if necessary.
				// Indirectly triggers onPrepareOptionsMenu.
				if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing) {
					// Only a Playing state reaches the goto update; paused and stopped states skip
					// it.
					updateGotoItem();
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				// Matched by uri. The bar moves, and the position is stored for the uri so a later
				// play resumes there.
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (isCurrentFile(fileName)) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					SeekBar seekBar = getSeekBar();
					if (seekBar != null) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(com.mivorio.dev468896.app500418.FormatUtils.formatMilliseconds(seekPosition));
					}
					if (audioCacheService != null) {
						audioCacheService.setPosition(fileName, seekPosition);
					}
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// the now playing text is not shown on this screen
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				// Follows the service to its new track while it plays this playlist; for example,
				// if the screen shows 2 and the service moves to 3, it shows 3.
				int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				if (trackIndex != Podcast_1604903614_0260ba0b6e_Episode.this.trackIndex
						&& isPlaylistPlaying()) {
					showTrack(trackIndex);
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// Errors are shown only while the service is bound.
				if (audioService != null) {
					showCacheStatus(com.mivorio.dev468896.app500418.CacheItem.CacheStatus.ERROR);
				}
			}
		}
	}
	/**
	 * Handles FileDownloader broadcasts, and only those for the shown uri.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
					// With a known total, it shows "x of y" and a bar. For example, 500 of 1000
					// bytes gives a bar with max 1000 and progress 500; at 1000 of 1000 the bar is
					// hidden. A total of 0 shows only the byte count.
					if (total > 0) {
						showStatus(FormatUtils.formatByteRange(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));
						int intProgress = com.mivorio.dev468896.app500418.FormatUtils.toIntExact(progress);
						int intTotal = com.mivorio.dev468896.app500418.FormatUtils.toIntExact(total);
						if (downloadProgress == null) {
							downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
						}
						if (downloadProgress != null) {
							downloadProgress.setMax(intTotal);
							downloadProgress.setProgress(intProgress);
							downloadProgress.setVisibility(intProgress < intTotal ? View.VISIBLE : View.GONE);
						}
					}
					else {
						showStatus(com.mivorio.dev468896.app500418.FormatUtils.formatByteSize(context, progress, context.getString(R.string.downloading_x_bytesize)));
					}
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					showCacheStatus(com.mivorio.dev468896.app500418.CacheItem.CacheStatus.CANCELLED);
					hideDownloadProgress();
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					// A non-empty message from the broadcast is shown in the error format;
					// otherwise the generic error label is shown.
					if (error != null && error.length() > 0) {
						showStatus(context.getString(R.string.error_message, error));
					}
					else {
						showCacheStatus(com.mivorio.dev468896.app500418.CacheItem.CacheStatus.ERROR);
					}
					hideDownloadProgress();
					updateMenuItems();
				}
			}
		}
	}

	/**
	 * Handles AudioCacheService broadcasts, updating the status text, download bar and menu items
	 * for the shown uri.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (filename != null) {
					// Only the shared cache file and this screen's own file trigger a menu
					// refresh.
					if (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604903614_0260ba0b6e_cache.dat")) {
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				// A finished download and an existing copy are treated alike: the bar is hidden
				// and the status and menus show DOWNLOADED.
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					hideDownloadProgress();
					updateMenuItems();
					showCacheStatus(com.mivorio.dev468896.app500418.CacheItem.CacheStatus.DOWNLOADED);

					if (audioCacheService != null && playlist != null) {
						// With no player on this track, -1 marks "no position known", and only the
						// status is recorded.
						int seekPosition = isCurrentTrackActive() ? audioService.getPosition() : -1;
						if (seekPosition != -1) {
							audioCacheService.setPositionAndStatus(uri, seekPosition, com.mivorio.dev468896.app500418.CacheItem.CacheStatus.DOWNLOADED);
						}
						else {
							audioCacheService.setStatus(uri, com.mivorio.dev468896.app500418.CacheItem.CacheStatus.DOWNLOADED);
						}
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					// The deletion message stays for 4500 ms. Then the status is taken from the
					// service when it is playing or paused, and otherwise from the cache.
					showStatus(context.getString(R.string.status_deleted));
					if (handler != null) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (audioService != null) {
									boolean playing = audioService.isPlaying();
									boolean paused = audioService.isPaused();
									if (playing) {
										showCacheStatus(com.mivorio.dev468896.app500418.CacheItem.CacheStatus.PLAYING);
									}
									else if (paused) {
										showCacheStatus(com.mivorio.dev468896.app500418.CacheItem.CacheStatus.PAUSED);
									}
									else if (audioCacheService != null) {
										showCacheStatus(audioCacheService.getStatus(getCurrentUri()));
									}
								}
								else if (audioCacheService != null) {
									showCacheStatus(audioCacheService.getStatus(getCurrentUri()));
								}
								updateMenuItems();
							}
						}, 4500);
					}

					Toast.makeText(Podcast_1604903614_0260ba0b6e_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					showCacheStatus(com.mivorio.dev468896.app500418.CacheItem.CacheStatus.CANCELLED);
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (error != null && error.length() > 0) {
						showStatus(context.getString(R.string.error_message, error));
					}
					else {
						showCacheStatus(com.mivorio.dev468896.app500418.CacheItem.CacheStatus.ERROR);
					}
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentUri())) {
					String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if (status != null) {
						// valueOf throws for unknown names, so the STATUS extra must hold a
						// CacheStatus name.
						CacheItem.CacheStatus cacheStatus = com.mivorio.dev468896.app500418.CacheItem.CacheStatus.valueOf(status);
						showCacheStatus(cacheStatus);
						updateMenuItems();
					}
				}
			}
		}
	}

	/**
	 * Calls blinkTimer.start(), whose runnable toggles the current time's visibility; used when
	 * playback pauses on this track.
	 */
	private void stopBlink() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}
	/**
	 * Stops blinkTimer and forces the current time visible. It does nothing until currentTimeText
	 * has been looked up.
	 */
	private void startBlink() {
		if (blinkTimer != null && currentTimeText != null) {
			blinkTimer.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * For example, a cached status of DOWNLOADED with fallback PLAYING returns DOWNLOADED, while
	 * NONE or an unbound cache returns PLAYING.
	 */
	private CacheItem.CacheStatus resolveCacheState(String file, CacheItem.CacheStatus fallback) {
		com.mivorio.dev468896.app500418.CacheItem.CacheStatus status = com.mivorio.dev468896.app500418.CacheItem.CacheStatus.NONE;
		if (audioCacheService != null) {
			status = audioCacheService.getStatus(file);
		}
		return status == com.mivorio.dev468896.app500418.CacheItem.CacheStatus.NONE ? fallback : status;
	}

	/**
	 * Acts only when the service is on this exact track. The cache records PAUSED before the PAUSE
	 * intent is sent.
	 */
	private void pausePlayback() {
		boolean playing = false;
		if (audioService != null && playlist != null) {
			playing = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
		}
		if (playing) {
			if (audioCacheService != null) {
				audioCacheService.setStatus(getCurrentUri(), com.mivorio.dev468896.app500418.CacheItem.CacheStatus.PAUSED);
			}
			Intent pausePlayIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), com.mivorio.dev468896.app500418.AudioService.class);
			startService(pausePlayIntent);
		}
	}

	/**
	 * True when the service holds this playlist, whatever its track or state.
	 */
	private boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Visible when the service plays this playlist, a track is shown, and the playlist's current
	 * index is another track. The menu is rebuilt only when visibility actually changes.
	 */
	private void updateGotoItem() {
		if (gotoTrackItem != null) {
			boolean currentVisible = gotoTrackItem.isVisible();
			boolean newVisible = false;
			if (audioService != null && trackIndex != -1 && isPlaylistPlaying() && !isCurrentTrack()) {
				newVisible = true;
			}
			if (currentVisible != newVisible) {
				gotoTrackItem.setVisible(newVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Recomputes download, cancel and delete visibility from the cache and rebuilds the menu only
	 * if something changed. That rebuild then calls onPrepareOptionsMenu, which applies its own
	 * rules, including downloadEnabled.
	 */
	private void updateMenuItems() {
		boolean invalidate = false;
		if (audioCacheService != null && playlist != null) {
			String uri = getCurrentUri();
			com.mivorio.dev468896.app500418.AudioItem audioItem = playlist.getItem(trackIndex);
			boolean downloadable = audioItem != null && audioItem.isRemote() && !audioCacheService.isCached(uri);
			if (downloadItem != null) {
				boolean currentVisible = downloadItem.isVisible();
				boolean newVisible = downloadable && isDownloadable(uri);
				if (currentVisible != newVisible) {
					downloadItem.setVisible(newVisible);
					invalidate = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean currentVisible = cancelDownloadItem.isVisible();
				boolean newVisible = downloadable && isDownloading(uri);
				if (currentVisible != newVisible) {
					cancelDownloadItem.setVisible(newVisible);
					invalidate = true;
				}
			}
			if (deleteItem != null) {
				boolean currentVisible = deleteItem.isVisible();
				boolean newVisible = audioItem != null && audioItem.isDownloadable() && audioCacheService.isCached(getCurrentUri());
				if (currentVisible != newVisible) {
					deleteItem.setVisible(newVisible);
					invalidate = true;
				}
			}
		}
		else {
			if ((downloadItem != null) && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				invalidate = true;
			}
			if ((cancelDownloadItem != null) && (cancelDownloadItem.isVisible())) {
				cancelDownloadItem.setVisible(false);
				invalidate = true;
			}
			if ((deleteItem != null) && (deleteItem.isVisible())) {
				deleteItem.setVisible(false);
				invalidate = true;
			}
		}
		if (invalidate) {
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Looks up the bar again on every call. When the service is prepared on this track, the bar
	 * takes the player's duration and position, and the updater starts if it is playing. Otherwise
	 * the bar shows the position stored for the uri. It then installs the drag listener and sets
	 * the play or pause button.
	 */
	private void updateProgressUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean sameFile = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
			if (audioService.isPrepared() && sameFile) {
				seekBar.setMax(audioService.getDuration());
				int currTime = audioService.getPosition();
				if (currTime > 0) {
					seekBar.setProgress(currTime);
					setCurrentTime(com.mivorio.dev468896.app500418.FormatUtils.formatMilliseconds(currTime));
				}
				else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int totalTime = audioService.getDuration();
				setTotalTime(totalTime > 0 ? com.mivorio.dev468896.app500418.FormatUtils.formatMilliseconds(totalTime) : "0:00");
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				com.mivorio.dev468896.app500418.AudioItem audioItem = playlist != null ? playlist.getItem(trackIndex) : null;
				if (audioCacheService != null && audioItem != null) {
					int seekPos = audioCacheService.getPosition(audioItem.uri);
					if (seekPos > 0) {
						seekBar.setProgress(seekPos);
						setCurrentTime(com.mivorio.dev468896.app500418.FormatUtils.formatMilliseconds(seekPos));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				else {
					seekBar.setProgress(0);
				}
			}
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
											  boolean fromTouch) {
					// Only user drags count. The service seeks only when it is on this track, but
					// the time label and stored position always update, so a later play starts
					// from the dragged point.
					if (fromTouch) {
						if (audioService != null) {
							boolean sameFile = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
							if (sameFile) {
								audioService.seekTo(progress);
							}
							setCurrentTime(FormatUtils.formatMilliseconds(progress));
							if (audioCacheService != null) {
								audioCacheService.setPosition(getCurrentUri(), progress);
							}
						}
					}
				}
			});
			// The play button shows unless this very track is playing.
			updateControls(!audioService.isPlaying() || !sameFile);
		}
	}

	/**
	 * Requires the service to hold this playlist with its own current index on the shown track.
	 */
	private boolean isCurrentTrackActive() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
	}

	/**
	 * Uses the playlist's current index only, with no service check.
	 */
	private boolean isCurrentTrack() {
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	// onClickListener for the play button
	final class PlayClickListener implements View.OnClickListener {
		private PlayClickListener() {
		}

		@Override
		public void onClick(final View view) {
			// play the track
			playTrack(playMode);

			getString(R.string.Podcast_1604903614_0260ba0b6e_activity_title);
		}
	}

	// onClickListener for the pause button
	final class PauseClickListener implements View.OnClickListener {
		private PauseClickListener() {
		}

		@Override
		public void onClick(View v) {
			// pause the track
			pausePlayback();
		}
	}

	/**
	 * Single instances, registered in onCreate and swapped on the controls view by updateControls.
	 */
	private final PlayClickListener playClickListener = new PlayClickListener();
	private final PauseClickListener pauseClickListener = new PauseClickListener();

	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist playlist = Podcast_1604903614_0260ba0b6e_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				this.playlist = playlist;
			}
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Saved under "Track" and read back in onCreate.
		savedInstanceState.putInt("Track", trackIndex);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	public void onBackPressed() {
		this.finish();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604903614_0260ba0b6e_activity_title);

		ViewStub listContentsStub = (ViewStub) findViewById(R.id.music_controls);
		if (listContentsStub != null) {
			listContentsStub.setLayoutResource(R.layout.episode_controls);
			// NO_ID lets the inflated layout keep its own id instead of taking the stub's.
			listContentsStub.setInflatedId(View.NO_ID);
			View listContents = listContentsStub.inflate();
			if (listContents == null) {
				listContentsStub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (controlsView == null) {
			controlsView = findViewById(R.id.buttons);
		}
		if (controlsView != null) {
			registerForContextMenu(controlsView);
		}

		if (activityId == -1) {
			activityId = com.mivorio.dev468896.app500418.ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604903614_0260ba0b6e");
		}

		// playlist is still null at this point in a new instance, so the restored index is shown
		// by onStart, which loads the playlist and calls showTrack when trackIndex is not -1.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null) {
				if (trackIndex != -1) {
					showTrack(trackIndex);
				}
			}
		}

		if (playlist != null && trackIndex == -1) {
			Intent activityIntent = getIntent();
			if (activityIntent != null) {
				int trackIndex = activityIntent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604903614_0260ba0b6e_PlaylistManager.getCurrentPlaylist();
				showTrack(trackIndex);
			}
		}

		com.mivorio.dev468896.app500418.AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// Hardware volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// -1 takes the colours from the toolbar theme.
		applyTheme(-1);
	}

	@Override
	public void onDestroy() {
		// Stops the blink timer before the activity is torn down.
		if (blinkTimer != null) {
			blinkTimer.stop();
		}

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
