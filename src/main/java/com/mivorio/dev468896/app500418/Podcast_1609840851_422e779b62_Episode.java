/*
 * An Android screen for one podcast episode taken from a shared playlist, with play and pause
 * controls, a seek bar, a status line, a download progress bar and menus for downloading,
 * deleting, rewinding and sharing. In onStart it binds AudioService for playback and
 * AudioCacheService for downloads and saved positions, and it registers three local broadcast
 * receivers; onStop undoes all of that. Playback commands go out as startService intents carrying
 * the track index, player type 2 and the seek-bar position. The shown episode is fixed by playlist
 * plus trackIndex: getCurrentFileUrl derives its URI from them, and every receiver ignores
 * broadcasts whose URI differs from it. Service callbacks and broadcasts then update the buttons,
 * seek bar, status text and menu items.
 */
package com.mivorio.dev468896.app500418;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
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

public class Podcast_1609840851_422e779b62_Episode extends MivorioActivity
{
	/**
	 * -1 means not yet looked up. onCreate fills it through ActivityUtils.indexOfActivityClass,
	 * and showTrack passes it to ActivityUtils.getActivityTitle.
	 */
	int episodeId = -1;
	/**
	 * Index into playlist of the episode on screen. It stays -1 until showTrack accepts an index,
	 * and it is saved under "Track" so a recreated activity shows the same episode.
	 */
	private int trackIndex = -1;
	
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of pinning it to the action
	 * bar.
	 */
	private boolean shareEnabled = true;

	// To disable downloads for this podcast, set this to false.
	//
	private static boolean downloadsEnabled = true;
	
	/**
	 * Taken from the playlist manager in onStart and onNewIntent, or from AudioService on connect.
	 * When the service holds the same playlist, its instance replaces this one so both read the
	 * same current index and state.
	 */
	private Playlist playlist;

	// To change default play mode, set this value.
	//
	private PlayerType playMode = PlayerType.STREAM;
	
	/**
	 * Static, so every instance of this screen shares one checker; isAdEnabled is its only caller.
	 */
	private static AdHelper accessChecker = new AdHelper();

	/**
	 * Set from the binder in audioServiceConnection and cleared on disconnect and in onStop. Every
	 * use checks for null because the binding arrives after onStart returns.
	 */
	private AudioService audioService;
	/**
	 * Set before bindService is called, so a second onStart before the connection arrives does not
	 * bind twice. onStop unbinds when either this flag or serviceBound is set.
	 */
	private boolean bindRequested;
	/**
	 * True only between onServiceConnected and disconnect or onStop. While it holds,
	 * startAndBindService skips binding and refreshes the seek bar directly.
	 */
	private boolean serviceBound;
	private LocalBroadcastManager broadcastManager;

	/**
	 * A non-null receiver is registered. onStart creates and registers each one only when it is
	 * null, and onStop unregisters it and clears it, so each one is registered at most once per
	 * start.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private AudioCacheServiceReceiver audioCacheServiceReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;

	/**
	 * Created on the UI thread with the activity, so the delayed status refresh after a delete
	 * runs on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * cacheBindRequested and cacheServiceBound follow the same pattern as the audio flags. Unlike
	 * the audio binding, onStop unbinds the cache service only once it has connected.
	 */
	private boolean cacheBindRequested;
	private boolean cacheServiceBound;
	private AudioCacheService audioCacheService;
	private int backgroundColor;
	/**
	 * ARGB value with a partly transparent alpha. applyThemeColor replaces it before icons and
	 * labels are tinted.
	 */
	private int tintColor = 0xDFFFFFFF;
	/**
	 * Found lazily by getSeekBar and setupSeekBar, and cleared in onStop. After a restart it is
	 * looked up again, and progressUpdater stops reposting once it is null.
	 */
	private SeekBar seekBar;

	private TextView timeTotalView;
	private TextView timeCurrentView;
	/**
	 * The menu item fields are captured in onCreateOptionsMenu. Until the menu exists they are
	 * null, and updateMenuItems and updateGotoMenuItem skip them.
	 */
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private TextView statusTextView;
	private ProgressBar downloadProgress;
	private MenuItem gotoTrackItem;

	/**
	 * Container around the play and pause buttons. Its click listener is swapped so a tap does the
	 * opposite of the current playing state.
	 */
	private View buttonsView;

	private ImageButton playButton;
	private ImageButton pauseButton;

	// - Playback methods ------------------------------------------------------------------------------------------

	private final class PlayClickListener implements View.OnClickListener {
		/**
		 * Uses playMode, which onStart loads from PodcastPreferences, so a tap follows the user's
		 * preferred player type.
		 */
		public void onClick(View v) {
			playTrack(playMode);
			getString(R.string.Podcast_1609840851_422e779b62_activity_title);
		}
	}

	private final class PauseClickListener implements View.OnClickListener {
		/**
		 * pausePlayback does nothing unless the service is on this playlist and this track.
		 */
		public void onClick(View v) {
			pausePlayback();
		}
	}

	/**
	 * One instance of each listener is reused, so updatePlayPauseButtons can swap buttonsView's
	 * listener without allocating.
	 */
	private PlayClickListener playListener = new PlayClickListener();
	private PauseClickListener pauseListener = new PauseClickListener();

	/**
	 * Chooses how to start the shown track from its source. Local files and assets play at once.
	 * Live streams and other non-remote URIs are ignored. Remote files play from the cache if
	 * cached, stream when the STREAM type is requested, and otherwise are queued for download when
	 * isDownloadable allows it. Each playing branch sends the seek-bar position and also stores it
	 * in the cache service, so a saved position and the requested start agree.
	 */
	private void playTrack(PlayerType playerType) {
		// Nothing happens without a playlist or with an index the playlist rejects, such as the
		// initial -1.
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			// The playlist is given to the bound service before the PLAY intent, so the track
			// index in that intent refers to this playlist. When the service is not bound yet,
			// only the intent is sent.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				// Player type 2 matches the PLAYER_TYPE extra in every intent here and the value
				// AudioServiceReceiver requires before it applies a state change.
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				if (item.isLocalFile() || item.isAsset()) {
					// This URI points to a local file on this device; just play it
					//
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					// Seek-bar progress is in milliseconds, because showTrack scales the bar's
					// maximum by 1000. For example, a bar at 90000 starts playback 1:30 in.
					final int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
					if (audioCacheService != null) {
						// In the local branch the cache service may still be unbound, so the
						// position is stored only when it is present.
						audioCacheService.setPosition(item.uri, seekPosition);
					}
					// The status is shown right away instead of waiting for the service's
					// STATE_CHANGED broadcast.
					showCacheStatus(CacheStatus.PLAYING);
					startAndBindService(intent);
				} else if (item.isLiveStream() || !item.isRemote()) {
					// Invalid URI; will not load
				} else {
					// Remote items need the cache service to know whether a cached copy exists.
					// Without it a toast is shown and nothing plays.
					if (audioCacheService != null) {
						// This URI points to a remote file
						//
						if (audioCacheService.isCached(item.uri)) {
							// Play the cached file; ignore requested PlayerType
							//
							Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
							final int seekPosition = getSeekPosition();
							intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
							audioCacheService.setPosition(item.uri, seekPosition);
							// PLAYING is the default. It becomes STREAMING only when the service's
							// current item is this file and the service reports it is streaming.
							CacheStatus status = CacheStatus.PLAYING;
							if (this.audioService != null) {
								if (this.isCurrentFile(this.audioService.getCurrentItem().uri)) {
									if (this.audioService.isStreaming()) {
										status = CacheStatus.STREAMING;
									}
								}
							}
							showCacheStatus(status);
							startAndBindService(intent);
						} else if (playerType == PlayerType.STREAM) {
							// Stream from remote URI
							//
							Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
							final int seekPosition = getSeekPosition();
							intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
							audioCacheService.setPosition(item.uri, seekPosition);
							// This mirrors the cached branch: STREAMING is the default, and it
							// becomes PLAYING when the service is already playing this file from a
							// local copy.
							CacheStatus status = CacheStatus.STREAMING;
							if (this.audioService != null) {
								if (this.isCurrentFile(this.audioService.getCurrentItem().uri)) {
									if (this.audioService.isPlayingLocalFile()) {
										status = CacheStatus.PLAYING;
									}
								}
							}
							showCacheStatus(status);
							startAndBindService(intent);
						} else {
							// Reached for a non-STREAM type on an uncached remote file. Nothing
							// starts if the file is already queued, downloading, downloaded or
							// playing.
							if (isDownloadable(item.uri)) {
								// Download and play
								//
								failIfNullOrEmpty:
								{
									// The labelled block lets a null or empty URI break out
									// silently, with no toast and no download.
									String sourceUri = item.uri;
									if (sourceUri == null || sourceUri.length() <= 0) break failIfNullOrEmpty;
									if (StorageUtils.isStorageAvailable()) {
										audioCacheService.setPosition(item.uri, getSeekPosition());
										// On success, playback is left to the cache service. A
										// refused download gets a toast, and the return skips
										// everything after the block in both cases.
										if (!audioCacheService.download(sourceUri, true)) {
											Toast.makeText(Podcast_1609840851_422e779b62_Episode.this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
										return;
									} else {
										Toast.makeText(Podcast_1609840851_422e779b62_Episode.this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
									}
								}
							}

						}
					} else {
						Toast.makeText(Podcast_1609840851_422e779b62_Episode.this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Views are looked up on first use because this can run from service callbacks before any
	 * other lookup. Exactly one of play and pause is visible, and the container tap does the
	 * opposite action.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		if (this.playButton == null) {
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (this.buttonsView == null) {
			this.buttonsView = this.findViewById(R.id.buttons);
		}
		if (this.buttonsView != null) {
			this.buttonsView.setOnClickListener(isPlaying ? this.pauseListener : this.playListener);
		}
		if (this.playButton != null) {
			this.playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * A cache status other than NONE wins over the fallback. For example, a DOWNLOADED file in
	 * state Playing shows DOWNLOADED; with no cache service or a NONE status the fallback PLAYING
	 * is shown.
	 */
	private CacheItem.CacheStatus resolveStatus(String file, CacheItem.CacheStatus status) {
		CacheItem.CacheStatus resolved = audioCacheService != null ? audioCacheService.getStatus(file) : CacheStatus.NONE;
		if (resolved != CacheStatus.NONE)
			status = resolved;
		return status;
	}

	/**
	 * The service is started before it is bound, so it keeps running after onStop unbinds. When it
	 * is already bound, onServiceConnected will not run again, so setupSeekBar is called here to
	 * pick up the new track.
	 */
	private void startAndBindService(Intent intent) {
		startService(intent);
		if (!serviceBound) {
			bindRequested = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
			setupSeekBar();
		}
	}

	private void pausePlayback() {
		// Pausing is sent only when the service is on this playlist and this track, so it cannot
		// pause another episode. The cache entry is marked PAUSED before the PAUSE intent goes
		// out.
		if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex) {
			if (audioCacheService != null) {
				audioCacheService.setStatus(getCurrentFileUrl(), CacheStatus.PAUSED);
			}
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}

	// - Cache methods ---------------------------------------------------------------------------------------------

	private boolean isDownloadable(String url) {
		// Without the cache service nothing counts as downloadable, which hides the download
		// entries in both menus.
		if (this.audioCacheService == null)
			return false;
		final CacheStatus status = this.audioCacheService.getStatus(url);
		// Only four statuses block a download. A PAUSED, STREAMING, CANCELLED, ERROR or NONE file
		// still qualifies.
		return status != CacheStatus.QUEUED
				&& status != CacheStatus.DOWNLOADING
				&& status != CacheStatus.DOWNLOADED
				&& status != CacheStatus.PLAYING;
	}

	private boolean isDownloading(String url) {
		if (this.audioCacheService == null)
			return false;
		else {
			final CacheStatus status = this.audioCacheService.getStatus(url);
			// updateMenuItems uses this for the cancel item, so there it shows only while bytes
			// are moving.
			return status == CacheStatus.DOWNLOADING;
		}
	}

	private boolean isQueued(String url) {
		if (this.audioCacheService == null)
			return false;
		else {
			final CacheStatus status = this.audioCacheService.getStatus(url);
			// DOWNLOADING counts as queued here too. The context menu and onPrepareOptionsMenu use
			// this, so their cancel entry covers both waiting and running downloads.
			return status == CacheStatus.QUEUED
					|| status == CacheStatus.DOWNLOADING;
		}
	}

	/**
	 * Color.WHITE means no explicit color. The tint then comes from the text color of the
	 * toolbar_theme attribute, and if that attribute is missing (id 0) the previous tintColor is
	 * kept. Any other color is used directly.
	 */
	private void applyThemeColor(int toolbarColor) {
		// Set up tint color
		//
		if (toolbarColor == Color.WHITE) {
			final int toolbarThemeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarThemeId != 0) {
				toolbarColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarThemeId));
				tintColor = toolbarColor;
			}
		} else {
			tintColor = toolbarColor;
		}

		ImageView play = (ImageView) this.findViewById(R.id.play);
		if (play != null) {
			// SRC_IN keeps each icon's shape and alpha and paints it entirely in tintColor.
			play.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pause = (ImageView) this.findViewById(R.id.pause);
		if (pause != null) {
			pause.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}

		// Both time labels, the status line, the track indicator and the date label take the same
		// tint, so all text over the controls matches the icons.
		TextView currentTime = (TextView) this.findViewById(R.id.time_current);
		if (currentTime != null) {
			currentTime.setTextColor(tintColor);
		}

		TextView statusText = (TextView) this.findViewById(R.id.status_text);
		if (statusText != null) {
			statusText.setTextColor(tintColor);
		}

		TextView totalTime = (TextView) this.findViewById(R.id.time_total);
		if (totalTime != null) {
			totalTime.setTextColor(tintColor);
		}

		TextView trackIndicator = (TextView) this.findViewById(R.id.track_text);
		if (trackIndicator != null) {
			trackIndicator.setTextColor(tintColor);
		}

		TextView dateIndicator = (TextView) this.findViewById(R.id.date_text);
		if (dateIndicator != null) {
			dateIndicator.setTextColor(tintColor);
		}
	}

	/**
	 * Shows the episode at the given index. An index for which playlist.getItem returns null
	 * changes nothing, trackIndex included. After filling the labels it refreshes the cache
	 * status, seek-bar maximum, saved position, menus and play/pause state, in that order.
	 */
	private void showTrack(int trackIndex) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				this.trackIndex = trackIndex;
				final String title = item.title;
				final String description = item.description;
				String date = "";

				// A parsable date is shown relative to now with minute resolution and abbreviated
				// words. An unparsable one is shown as its raw text, and an empty one hides the
				// date label.
				if (item.date != null && item.date.length() > 0) {
					Date pubDate = DateParser.parse(item.date);
					Date currentDate = new Date(); // Now
					if (pubDate != null)
						date = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					else
						date = item.date;
				}

				TextView titleText = (TextView) this.findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(title);
				}
				TextView trackIndicator = (TextView) this.findViewById(R.id.track_text);
				if (this.trackIndex != -1 && playlist != null) {
					// The indicator is 1-based: index 0 in a 12-item playlist reads with 1 and 12.
					String trackIndicatorText = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
					if (trackIndicator != null) {
						trackIndicator.setText(trackIndicatorText);
						trackIndicator.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackIndicator != null) {
						trackIndicator.setVisibility(View.GONE);
					}
				}
				TextView dateText = (TextView) this.findViewById(R.id.date_text);
				if (date != null && date.length() > 0) {
					if (dateText != null) {
						dateText.setText(date);
						dateText.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				}

				TextView descriptionText = (TextView) this.findViewById(R.id.description_text);
				if (descriptionText != null) {
					descriptionText.setText(description != null ? description : getString(R.string.no_description));
				}
				TextView headerText = (TextView) this.findViewById(R.id.artist_heading);
				View header2 = this.findViewById(R.id.artist_line);
				TextView artistText = (TextView) this.findViewById(R.id.artist_text);
				final String artistString = "";
				if (artistString.length() > 0) {
					if (headerText != null) {
						headerText.setVisibility(View.VISIBLE);
					}
					if (header2 != null) {
						header2.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(artistString);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerText != null) {
						headerText.setVisibility(View.GONE);
					}
					if (header2 != null) {
						header2.setVisibility(View.GONE);
					}

					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				// The status is refreshed from the cache before the progress bar is hidden, and
				// the bar is kept only while the file is DOWNLOADING, so a running download keeps
				// its progress.
				this.refreshStatus(item.uri);
				if (getCacheStatus(item.uri) != CacheStatus.DOWNLOADING) {
					this.hideProgress();
				}
				// item.duration counts seconds here, because the maximum is scaled by 1000 to
				// match millisecond positions; for example, 1800 s gives a maximum of 1800000. A
				// duration of 0 or less leaves the previous maximum and total text.
				if (item.duration > 0) {
					String durationString = FormatUtils.formatDuration(item.duration);
					this.setTotalTime(durationString);
					if (this.getSeekBar() != null) {
						seekBar.setMax(item.duration * 1000);
					}
				}
				// This runs after setMax, because a SeekBar clamps progress to its maximum and
				// would otherwise cut off a saved position past the old maximum.
				this.restoreProgress(item.uri);
				this.updateGotoMenuItem();
				this.updateMenuItems();
				// The service state is synced last, so the buttons and status reflect live
				// playback instead of the cached status set above.
				this.syncPlayerStateFromService();
				final String logTag = getString(R.string.Podcast_1609840851_422e779b62_activity_title);
				final String toolbarTitle = ActivityUtils.getActivityTitle(this, episodeId);
				final String subTitle = "Podcast (" + toolbarTitle + ")";
			}
		}
	}

	private boolean isCurrentFile(String filePath) {
		// Null or empty paths never match, even when getCurrentFileUrl itself returns an empty
		// string because no item is shown.
		return filePath != null && filePath.length() > 0 && filePath.equals(getCurrentFileUrl());
	}

	private CacheStatus getCacheStatus(String filePath) {
		return audioCacheService != null ? this.audioCacheService.getStatus(filePath) : CacheStatus.NONE;
	}

	/**
	 * STOPPED and READY clear the status line. Every other status shows its own label from
	 * CacheStatus.getLabel.
	 */
	private void showCacheStatus(CacheStatus status) {
		if (this.statusTextView == null) {
			this.statusTextView = (TextView) this.findViewById(R.id.status_text);
		}
		if (this.statusTextView != null) {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				this.statusTextView.setText("");
			} else {
				this.statusTextView.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Used for text that has no CacheStatus, such as buffering, byte counts and error messages.
	 */
	private void showStatusText(String status) {
		if (this.statusTextView == null) {
			this.statusTextView = (TextView) this.findViewById(R.id.status_text);
		}
		if (this.statusTextView != null) {
			this.statusTextView.setText(status);
		}
	}

	private void refreshStatus(String filePath) {
		if (this.audioCacheService != null) {
			CacheStatus cacheStatus = audioCacheService.getStatus(filePath);
			showCacheStatus(cacheStatus);
		}
	}

	private void hideProgress() {
		if (this.downloadProgress == null) {
			this.downloadProgress = (ProgressBar) this.findViewById(R.id.download_progress);
		}
		if (this.downloadProgress != null) {
			this.downloadProgress.setVisibility(View.GONE);
		}
	}

	private void restoreProgress(String filePath) {
		if (this.audioCacheService != null) {
			// The saved position is in milliseconds per file URI. For example, 125000 puts the bar
			// at 125000 and the label at the formatted 2:05.
			int pos = audioCacheService.getPosition(filePath);
			// A saved position above 0 moves the seek bar. Otherwise the bar goes back to the
			// start.
			if (pos > 0) {
				if (this.getSeekBar() != null) {
					this.seekBar.setProgress(pos);
					this.setCurrentTime(FormatUtils.formatMilliseconds(pos));
				}
			} else {
				resetSeekBar();
			}
		}
	}

	// - Context Menu ----------------------------------------------------------------------------------------------

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Builds the long-press menu for the play, pause and container views. Entries appear only
		// when the cache service is bound and a playlist exists. The ids 11 to 19 are the cases
		// handled in onContextItemSelected.
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) return;
		final int title = R.string.audio_context_menu_title;
		menu.setHeaderTitle(title);
		if (audioCacheService != null && playlist != null) {
			final AudioItem audioItem = playlist.getItem(trackIndex);
			final boolean hasFile = audioItem != null;
			final boolean isRemoteFilePath = hasFile && audioItem.isRemote();
			final boolean isCached = audioCacheService.isCached(getCurrentFileUrl());
			// True only for a remote item that is not yet cached. Those items get the download,
			// cancel, stream, pause and stop entries; others get play, pause and stop.
			final boolean showPlay = hasFile && isRemoteFilePath && !isCached;
			if (showPlay) {
				if (downloadsEnabled && isDownloadable(getCurrentFileUrl())) {
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}
				if (isQueued(getCurrentFileUrl())) {
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}
				CacheItem.CacheStatus status;
				// Streaming is offered unless the file is already streaming, downloading,
				// downloaded, playing or paused. A QUEUED or NONE file still shows it.
				boolean showStream = audioCacheService != null && (status = audioCacheService.getStatus(getCurrentFileUrl())) != CacheItem.CacheStatus.STREAMING && status != CacheItem.CacheStatus.DOWNLOADING && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING && status != CacheItem.CacheStatus.PAUSED;
				if (showStream) {
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
				}
				if (isPlayingThisTrack() && audioService.isPlaying()) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isPlayingThisTrack() && (audioService.isPlaying() || this.audioService.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			} else {
				// With no service, isPlayingThisTrack is false, so the play entry is always added
				// and audioService is never dereferenced.
				if (this.audioService == null) {
					if (!isPlayingThisTrack() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				} else {
					if (!isPlayingThisTrack() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
					if (isPlayingThisTrack() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isPlayingThisTrack() && (audioService.isPlaying() || this.audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
			}
			// Rewind is offered whenever the bar is past zero, whether or not this track is the
			// one playing.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}
			// Delete is offered for any cached file, remote or not.
			final boolean showDelete = audioCacheService.isCached(getCurrentFileUrl());
			if (showDelete) {
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Cases that break fall through to the shared return true at the end. Unknown ids go to
		// the base class.
		switch (item.getItemId()) {
			case 11: {
				// Download and Play
				//
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						// Each request takes a fresh code from RequestCodes, so PendingIntents
						// built for different requests are not merged by the system.
						final int download_and_play_request_Id = RequestCodes.next();
						PendingIntent pendingIntent = Podcast_1609840851_422e779b62.createPlayPendingIntent(this, playlist, this.trackIndex, audioItem.title, download_and_play_request_Id);
						if (audioCacheService != null) {
							audioCacheService.download(getCurrentFileUrl(), false, true, pendingIntent);
						} else {
							// Without a bound cache service, the same request goes as a DOWNLOAD
							// intent, with the PendingIntent as the autoplay action.
							Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
							startService(intent);
						}
						break;
					}
				}
				return true;
			}
			case 12: {
				// Download
				//
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentFileUrl(), false);
				} else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			}
			case 13: {
				// Cancel Download
				//
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentFileUrl());
				}
				return true;
			}
			// Forces STREAM whatever the preferred playMode is.
			case 14: {
				PlayerType playerType = PlayerType.STREAM;
				playTrack(playerType);
				break;
			}
			case 15: {
				playTrack(playMode);
				break;
			}
			case 16: {
				if (isPlayingThisTrack()) {
					pausePlayback();
				}
				return true;
			}
			case 17: {
				// Stop applies when the service is on this playlist, even if it plays another
				// track of it.
				if (isPlayingEpisode()) {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			}
			case 18: {
				// Rewind
				//
				if (isPlayingEpisode()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem audioItem = playlist.getCurrentItem();
						if (audioItem != null) {
							audioCacheService.setPosition(audioItem.uri, 0);
						}
					}
					if (this.getSeekBar() != null && isPlayingThisTrack()) {
						this.seekBar.setProgress(0);
						this.setCurrentTime("0:00");
						return true;
					}
					return true;
				}
				return true;
			}
			case 19: {
				// Delete
				//
				if (audioCacheService != null) {
					audioCacheService.delete(getCurrentFileUrl());
				} else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
					startService(intent);
				}
				return true;
			}
			default:
				return super.onContextItemSelected(item);
		}
		this.getString(R.string.Podcast_1609840851_422e779b62_activity_title);
		return true;
	}

	// - Activity lifecycle methods --------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The broadcast manager is obtained first because onStart registers receivers with it. The
		// control views exist only after the stub is inflated, so the button lookups have to come
		// after that.
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1609840851_422e779b62_activity_title);

		ViewStub controls = (ViewStub) this.findViewById(R.id.music_controls);
		if (controls != null) {
			controls.setLayoutResource(R.layout.episode_controls);
			// -1 is View.NO_ID, so the inflated view keeps the id given in its own layout instead
			// of taking the stub's id.
			controls.setInflatedId(-1);
			View inflated = controls.inflate();
			if (inflated == null) {
				controls.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) Podcast_1609840851_422e779b62_Episode.this.findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this.playListener);
			// Registering these views for context menus makes a long press open the menu built in
			// onCreateContextMenu.
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) Podcast_1609840851_422e779b62_Episode.this.findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this.pauseListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null) {
			buttonsView = Podcast_1609840851_422e779b62_Episode.this.findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		if (this.episodeId == -1) {
			this.episodeId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1609840851_422e779b62");
		}
		
		// A restored index is kept in trackIndex, and onStart passes it to showTrack once it has
		// fetched the playlist. Bundle.getInt gives 0 when the key is absent.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int track = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1609840851_422e779b62_PlaylistManager.getCurrentPlaylist();
				showTrack(track);
			}
		}
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		// Volume keys then adjust the music stream even while nothing is playing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Color.WHITE makes applyThemeColor take the tint from the toolbar theme.
		applyThemeColor(Color.WHITE);
	}

	private static void addMenuItem(ContextMenu menu, int id, int textId) {
		// The id check keeps a second call with the same id from adding a duplicate entry.
		MenuItem item = menu.findItem(id);
		if (item == null) {
			menu.add(0, id, 0, textId);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();

		if (this.playlist == null) {
			this.playlist = Podcast_1609840851_422e779b62_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			// A restored or already shown index wins over the launching intent's TRACK_INDEX. A
			// missing extra (-1) leaves nothing shown.
			if (trackIndex != -1) {
				this.showTrack(this.trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int track = intent.getIntExtra("TRACK_INDEX", -1);
					if (track != -1) {
						this.showTrack(track);
					}
				}
			}
		}

		playMode = PodcastPreferences.getPlayerType(this);
		
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			// The audio service is only bound here, not started. playTrack starts it when playback
			// is requested.
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound && !cacheBindRequested) {
			cacheBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// The cache service is started as well as bound, so it survives the unbind in onStop.
			// BIND_IMPORTANT raises its priority while bound.
			this.startService(intent);
			bindService(intent, audioCacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheServiceBound && audioCacheService != null) {
			// The same merge-then-select pair runs in the cache connection callback, so the file
			// selection is also set when the service is already bound.
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1609840851_422e779b62_cache.dat");
		}

		if (audioServiceReceiver == null) {
			// Each filter lists every action its receiver's onReceive checks. An action left out
			// here would never reach the receiver.
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null) {
				broadcastManager.registerReceiver(fileDownloaderReceiver, filter);
			}
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new AudioCacheServiceReceiver();
			if (audioCacheServiceReceiver != null) {
				broadcastManager.registerReceiver(audioCacheServiceReceiver, filter);
			}
		}


		// Until audioService is connected this only finds the view. onServiceConnected calls it
		// again.
		this.setupSeekBar();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under "Track", the key onCreate reads back.
		outState.putInt("Track", this.trackIndex);
	}

	@Override
	public void onStop() {
		super.onStop();
		// The cache service is released before its binding is dropped below.
		AudioCacheService.release(this, this.audioCacheService);
		
		// bindRequested alone is enough to unbind, because bindService registered the connection
		// even if it never connected. Clearing both flags lets the next onStart bind afresh.
		if (serviceBound || bindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
			audioService = null;
		}
		if (cacheServiceBound) {
			this.unbindService(audioCacheServiceConnection);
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
		if (audioCacheServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		// The cached views are dropped; progressUpdater checks seekBar and stops reposting once it
		// is null.
		this.statusTextView = null;
		this.seekBar = null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// blinkTimer is stopped so its runnable does not keep toggling a destroyed view.
		if (this.blinkTimer != null) {
			this.blinkTimer.stop();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// The new intent replaces getIntent so later onStart calls read its extra. The previous
		// playlist is kept when the manager has none, and a missing TRACK_INDEX leaves the shown
		// track unchanged.
		if (intent != null) {
			setIntent(intent);
			Playlist tempList = Podcast_1609840851_422e779b62_PlaylistManager.getCurrentPlaylist();
			if (tempList != null)
				playlist = tempList;
			final int track = intent.getIntExtra("TRACK_INDEX", -1);
			if (track != -1) {
				showTrack(track);
			}
		}
	}

	// - Options menu ----------------------------------------------------------------------------------------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// The item references are kept for onPrepareOptionsMenu and for updateGotoMenuItem and
		// updateMenuItems, which toggle visibility between menu rebuilds.
		this.gotoTrackItem = menu.findItem(R.id.goto_current_track);
		this.downloadItem = menu.findItem(R.id.download);
		this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
		this.deleteItem = menu.findItem(R.id.delete);
		if (this.shareEnabled) {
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
		// The result comes from the base class's createOptionsMenu, which receives the same
		// inflater and menu.
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Go-to is visible only when the service holds this playlist, the playlist has a current
		// index, and that index is not the shown one. For example, current 4 with index 2 shown
		// makes it visible.
		if (this.gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean currentList = playlist.isSamePlaylist(audioService.getPlaylist());
				int current = playlist.getCurrentIndex();
				this.gotoTrackItem.setVisible(currentList && current != -1 && current != trackIndex);
			} else {
				this.gotoTrackItem.setVisible(false);
			}
		}
		// The download, cancel and delete items need downloads enabled, a bound cache service and
		// a playlist; otherwise all three are hidden.
		if (downloadsEnabled && audioCacheService != null && playlist != null) {
			final String url = getCurrentFileUrl();
			final AudioItem item = playlist.getItem(trackIndex);
			final boolean hasFile = item != null;
			final boolean isRemoteFile = hasFile && item.isRemote();
			final boolean isCached = audioCacheService.isCached(url);
			final boolean showDownloadMenuItems = hasFile && isRemoteFile && !isCached;
			if (downloadItem != null) {
				downloadItem.setVisible(showDownloadMenuItems && isDownloadable(url));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(showDownloadMenuItems && isQueued(url));
			}
			if (deleteItem != null) {
				// Delete also requires item.isDownloadable, unlike the context menu, which offers
				// delete for any cached file.
				deleteItem.setVisible(hasFile && item.isDownloadable() && audioCacheService.isCached(getCurrentFileUrl()));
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
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.download: {
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentFileUrl(), false);
				} else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			}
			case R.id.cancel_download: {
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentFileUrl());
				}
				return true;
			}
			case R.id.delete: {
				if (audioCacheService != null) {
					audioCacheService.delete(getCurrentFileUrl());
				} else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
					startService(intent);
				}
				return true;
			}
			case R.id.rewind: {
				if (isPlayingEpisode()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem audioItem = playlist.getCurrentItem();
						if (audioItem != null) {
							audioCacheService.setPosition(audioItem.uri, 0);
						}
					}
					if (this.getSeekBar() != null && isPlayingThisTrack()) {
						this.seekBar.setProgress(0);
						this.setCurrentTime("0:00");
						return true;
					}
					return true;
				}
				return true;
			}
			case R.id.stop: {
				if (isPlayingEpisode()) {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			}
			// Shows the playlist's current track. When there is no current index or no playlist, a
			// toast with the matching message is shown instead.
			case R.id.goto_current_track: {
				int messageId;
				if (this.playlist != null) {
					final int index = playlist.getCurrentIndex();
					if (index != -1) {
						this.showTrack(index);
						break;
					} else {
						messageId = R.string.no_current_track;
					}
				} else {
					messageId = R.string.error_no_playlist;
				}
				Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
				break;
			}
			case R.id.share: {
				// The text is built as "title (description, album, date) uri", with absent parts
				// and their commas skipped. For example, a title with only an album and a parsable
				// date gives title (album, formatted date) uri. With no playlist the activity
				// title is used, and with no item the text is empty.
				String title = this.getTitle().toString();
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						final String audioTitle = audioItem.title;
						final String audioDescription = audioItem.description;
						final String audioAlbum = audioItem.album;
						final String audioDate = audioItem.date;
						final boolean hasDescription = audioDescription != null && audioDescription.length() > 0;
						final boolean hasAlbum = audioAlbum != null && audioAlbum.length() > 0;
						final boolean hasDate = audioDate != null && audioDate.length() > 0;
						title = audioTitle;
						if (hasDescription || hasAlbum || hasDate) {
							title += " (";
							if (hasDescription) {
								title += audioDescription;
								if (hasAlbum) {
									title += ", " + audioAlbum;
								}
								if (hasDate) {
									Date date = DateParser.parse(audioDate);
									if (date != null) {
										title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (hasAlbum) {
								title += audioAlbum;
								if (hasDate) {
									Date date = DateParser.parse(audioDate);
									if (date != null) {
										title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (hasDate) {
								Date date = DateParser.parse(audioDate);
								if (date != null) {
									title += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}
							title += ")";
						}
						title += " ";
						final String audioUrl = audioItem.uri;
						title += audioUrl;
					} else {
						title = "";
					}
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
				startActivity(intent);
				break;
			}
			case R.id.preferences: {
				Intent intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				break;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * The menu is invalidated only when visibility actually changes, so frequent calls from
	 * showTrack and state broadcasts do not rebuild it. Unlike onPrepareOptionsMenu, this compares
	 * the playlist's current index through isCurrentTrack.
	 */
	private void updateGotoMenuItem() {
		if (this.gotoTrackItem != null) {
			boolean oldVisible = this.gotoTrackItem.isVisible();
			boolean newVisible = this.audioService != null && this.trackIndex != -1 && isPlayingEpisode() && !isCurrentTrack();
			if (oldVisible != newVisible) {
				this.gotoTrackItem.setVisible(newVisible);
				this.supportInvalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Applies the same rules as onPrepareOptionsMenu between menu rebuilds, except that cancel
	 * follows isDownloading. needUpdate collects any change so supportInvalidateOptionsMenu runs
	 * at most once.
	 */
	private void updateMenuItems() {
		boolean needUpdate = false;
		if (audioCacheService != null && playlist != null) {
			final String url = getCurrentFileUrl();
			final AudioItem item = playlist.getItem(trackIndex);
			final boolean hasFile = item != null;
			final boolean isRemoteFile = hasFile && item.isRemote();
			final boolean isCached = audioCacheService.isCached(url);
			final boolean showDownloadMenuItems = hasFile && isRemoteFile && !isCached;
			if (downloadItem != null) {
				boolean oldVisible = downloadItem.isVisible();
				boolean newVisible = showDownloadMenuItems && isDownloadable(url);
				if (oldVisible != newVisible) {
					needUpdate = true;
					downloadItem.setVisible(newVisible);
				}
			}
			if (cancelDownloadItem != null) {
				boolean oldVisible = cancelDownloadItem.isVisible();
				boolean newVisible = showDownloadMenuItems && isDownloading(url);
				if (oldVisible != newVisible) {
					needUpdate = true;
					cancelDownloadItem.setVisible(newVisible);
				}
			}
			if (deleteItem != null) {
				boolean oldVisible = deleteItem.isVisible();
				boolean newVisible = hasFile && item.isDownloadable() && audioCacheService.isCached(getCurrentFileUrl());
				if (oldVisible != newVisible) {
					needUpdate = true;
					deleteItem.setVisible(newVisible);
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				needUpdate = true;
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				needUpdate = true;
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				needUpdate = true;
				deleteItem.setVisible(false);
			}
		}
		
		if (needUpdate)
			supportInvalidateOptionsMenu();
	}

	// - Audio playback methods ------------------------------------------------------------------------------------

	// Syncs the buffered/playing/paused active AudioItem with the displayed controls
	//
	private void syncPlayerStateFromService() {
		// Maps the service's PlaybackState onto the controls. Preparing and unknown states return
		// early, so showCacheStatus does not overwrite a buffering message. The same mapping
		// appears in AudioServiceReceiver for STATE_CHANGED.
		if (this.audioService != null) {
			final boolean isPlaying = this.audioService.isPlaying();
			this.updatePlayPauseButtons(isPlaying);
			final PlaybackState state = this.audioService.getState();
			CacheStatus status = CacheStatus.NONE;
			if (state == PlaybackState.Playing) {
				this.setupSeekBar();
				// In Playing, startBlink stops blinkTimer and leaves the time label visible. In
				// Paused, stopBlink starts the timer, so the label flashes.
				this.startBlink();
				status = resolveStatus(getCurrentFileUrl(), CacheStatus.PLAYING);
			} else if (state == PlaybackState.Paused) {
				this.stopBlink();
				status = CacheStatus.PAUSED;
			} else if (state == PlaybackState.Stopped) {
				this.resetSeekBar();
				this.startBlink();
				status = resolveStatus(getCurrentFileUrl(), CacheStatus.STOPPED);
			} else if (state == PlaybackState.Preparing) {
				this.startBlink();
				if (this.playlist != null) {
					final AudioItem item = playlist.getItem(this.trackIndex);
					if (item != null && item.isRemote()) {
						if (this.audioCacheService == null || !audioCacheService.isCached(item.uri)) {
							// Buffering is shown only for remote items without a cached copy,
							// because cached playback starts from a local file.
							final String bufferingText = this.getString(R.string.buffering);
							this.showStatusText(bufferingText);
						}
					}
				}
				return;
			} else {
				return;
			}
			this.showCacheStatus(status);
		}
	}

	private void resetSeekBar() {
		if (this.seekBar == null) {
			this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		}
		if (this.seekBar != null) {
			this.seekBar.setProgress(0);
		}
		this.setCurrentTime("0:00");
	}

	// Update position from main thread
	//
	private Runnable progressUpdater = new Runnable() {
		// Posts itself every 1000 ms while the service is playing, and stops when playback pauses
		// or stops, or when onStop clears seekBar. The bar moves only while the service is on this
		// playlist and this track, but reposting continues while any track plays.
		public void run() {
			if (Podcast_1609840851_422e779b62_Episode.this.seekBar != null
					&& Podcast_1609840851_422e779b62_Episode.this.audioService != null
					&& (Podcast_1609840851_422e779b62_Episode.this.audioService.isPlaying()
					|| Podcast_1609840851_422e779b62_Episode.this.audioService.isPaused())) {
				boolean same = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
				if (same && audioService.currentIndex == trackIndex) {
					int position = audioService.getPosition();
					if (position > 0) {
						seekBar.setProgress(position);
						final String durationString = FormatUtils.formatMilliseconds(position);
						setCurrentTime(durationString);
					} else {
						seekBar.setProgress(0);
						final String durationString = "0:00";
						setCurrentTime(durationString);
					}
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(this, 1000);
				}
			}
		}
	};

	private void setupSeekBar() {
		// The view is looked up every time, not lazily, so the reference taken after a restart is
		// current before the listener is attached.
		this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		if (this.seekBar != null && this.audioService != null) {
			boolean isCurrentList = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
			boolean isCurrentTrack = isCurrentList && audioService.currentIndex == trackIndex;
			// When the service has this track prepared, its duration and position are used and
			// progressUpdater is started. Otherwise the position saved in the cache service is
			// shown, or 0 when there is none.
			if (audioService.isPrepared() && isCurrentTrack) {
				// Already playing this episode - set the seekbar max
				seekBar.setMax(audioService.getDuration());
				final int position = audioService.getPosition();
				if (position > 0) {
					this.seekBar.setProgress(position);
					String positionString = FormatUtils.formatMilliseconds(position);
					this.setCurrentTime(positionString);
				} else {
					this.seekBar.setProgress(0);
					String positionString = "0:00";
					this.setCurrentTime(positionString);
				}
				final int duration = audioService.getDuration();
				String durationString;
				if (duration > 0) {
					durationString = FormatUtils.formatMilliseconds(duration);
				} else {
					durationString = "0:00";
				}
				this.setTotalTime(durationString);
				if (audioService.isPlaying()) {
					this.seekBar.postDelayed(this.progressUpdater, 1000);
				}
			} else {
				AudioItem item = this.playlist != null ? this.playlist.getItem(this.trackIndex) : null;
				if (this.audioCacheService != null && item != null) {
					int position = audioCacheService.getPosition(item.uri);
					if (position > 0) {
						this.seekBar.setProgress(position);
						final String durationString = FormatUtils.formatMilliseconds(position);
						this.setCurrentTime(durationString);
					} else {
						this.seekBar.setProgress(0);
						final String durationString = "0:00";
						this.setCurrentTime(durationString);
					}
				} else {
					this.seekBar.setProgress(0);
				}
			}
			// A new listener is attached on each call, replacing the previous one.
			this.seekBar.setOnSeekBarChangeListener(
					new SeekBar.OnSeekBarChangeListener() {
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							// Only user drags act, so the setProgress calls from progressUpdater
							// and the receivers do not seek the player back. The service seeks
							// only when this track is the active one, but the position is always
							// stored, so playTrack later resumes from it.
							if (fromUser) {
								if (Podcast_1609840851_422e779b62_Episode.this.audioService != null) {
									boolean same = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
									if (same && audioService.currentIndex == trackIndex) {
										audioService.seekTo(progress);
									}

									String seekPosition = FormatUtils.formatMilliseconds(progress);
									setCurrentTime(seekPosition);

									if (audioCacheService != null) {
										audioCacheService.setPosition(getCurrentFileUrl(), progress);
									}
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
			updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrack);
		}
	}

	public class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * STATE_CHANGED applies only to player type 2 with the playlist's current index on the
		 * shown track and the same item. Any other state change resets the bar and shows the play
		 * button. PlaybackState.valueOf throws for a null or unknown state string.
		 */
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				final String playbackState = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				final int playerTypeId = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				final AudioItem audioItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				if (playerTypeId == 2
						&& playlist != null
						&& audioItem != null
						&& playlist.getCurrentIndex() == trackIndex
						&& audioItem.isSameAs(playlist.getCurrentItem())) {

					final PlaybackState state = PlaybackState.valueOf(playbackState);
					final boolean isPlaying = state == PlaybackState.Playing;
					Podcast_1609840851_422e779b62_Episode.this.updatePlayPauseButtons(isPlaying);
					CacheStatus status = CacheStatus.NONE;
					if (state == PlaybackState.Playing) {
						Podcast_1609840851_422e779b62_Episode.this.setupSeekBar();
						Podcast_1609840851_422e779b62_Episode.this.startBlink();
						status = resolveStatus(getCurrentFileUrl(), CacheStatus.PLAYING);
					} else if (state == PlaybackState.Paused) {
						Podcast_1609840851_422e779b62_Episode.this.stopBlink();
						status = CacheStatus.PAUSED;
					} else if (state == PlaybackState.Stopped) {
						Podcast_1609840851_422e779b62_Episode.this.resetSeekBar();
						Podcast_1609840851_422e779b62_Episode.this.startBlink();

						status = resolveStatus(getCurrentFileUrl(), CacheStatus.STOPPED);
					} else if (state == PlaybackState.Preparing) {
						Podcast_1609840851_422e779b62_Episode.this.startBlink();
						if (Podcast_1609840851_422e779b62_Episode.this.playlist != null) {
							final AudioItem item = playlist.getItem(trackIndex);
							if (item != null && item.isRemote()) {
								if (Podcast_1609840851_422e779b62_Episode.this.audioCacheService == null || !Podcast_1609840851_422e779b62_Episode.this.audioCacheService.isCached(item.uri)) {
									final String bufferingText = getString(R.string.buffering);
									Podcast_1609840851_422e779b62_Episode.this.showStatusText(bufferingText);
								}
							}
						}
						return;
					} else {
						return;
					}
					showCacheStatus(status);
					// After a Playing state the go-to item is rechecked, since the playing track
					// may differ from the shown one.
					if (PlaybackState.valueOf(playbackState) == PlaybackState.Playing) {
						Podcast_1609840851_422e779b62_Episode.this.updateGotoMenuItem();
					}
				} else {
					Podcast_1609840851_422e779b62_Episode.this.resetSeekBar();
					Podcast_1609840851_422e779b62_Episode.this.updatePlayPauseButtons(false);
					Podcast_1609840851_422e779b62_Episode.this.startBlink();
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				// Positions are in milliseconds. They are shown and also stored, so reopening the
				// episode resumes where the service last reported.
				String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (Podcast_1609840851_422e779b62_Episode.this.isCurrentFile(filePath)) {
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					if (Podcast_1609840851_422e779b62_Episode.this.getSeekBar() != null) {
						Podcast_1609840851_422e779b62_Episode.this.seekBar.setProgress(position);
						final String positionString = FormatUtils.formatMilliseconds(position);
						Podcast_1609840851_422e779b62_Episode.this.setCurrentTime(positionString);
					}
					if (audioCacheService != null) {
						audioCacheService.setPosition(filePath, position);
					}
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				// The screen follows the service to a new track, but only when the service holds
				// this playlist; an index equal to the shown one is ignored.
				final int index = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				if (index != trackIndex && isPlayingEpisode()) {
					showTrack(index);
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals((action))) {
				if (Podcast_1609840851_422e779b62_Episode.this.audioService != null) {
					showCacheStatus(CacheStatus.ERROR);
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		/**
		 * Every branch except LOADED first checks that the broadcast URI is the shown file, so
		 * events for other episodes are ignored. LOADED refreshes the menus when either cache file
		 * this screen selects finishes loading.
		 */
		public void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1609840851_422e779b62_cache.dat"))) {
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (filePath != null && filePath.length() > 0 && filePath.equals(getCurrentFileUrl())) {
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (filePath != null && filePath.length() > 0 && filePath.equals(getCurrentFileUrl())) {
					// A finished or already cached download hides the progress bar, and the menus
					// switch from download to delete.
					hideProgress();
					updateMenuItems();
					Podcast_1609840851_422e779b62_Episode.this.showCacheStatus(CacheStatus.DOWNLOADED);
					final String fileUri = filePath;
					if (fileUri != null && audioCacheService != null && playlist != null) {
						// -1 marks "no service on this track". With one, the current playback
						// position is stored together with the DOWNLOADED status.
						int position = -1;
						if (isPlayingThisTrack()) { 
							position = audioService.getPosition();
						}
						if (position != -1) {
							audioCacheService.setPositionAndStatus(fileUri, position, CacheStatus.DOWNLOADED);
						} else {
							audioCacheService.setStatus(fileUri, CacheStatus.DOWNLOADED);
						}
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (filePath != null && filePath.length() > 0 && filePath.equals(getCurrentFileUrl())) {
					// The deleted message stays for 4500 ms. Then the status is rebuilt from live
					// state: PLAYING or PAUSED when the service reports it, otherwise the file's
					// cache status.
					String statusText = context.getString(R.string.status_deleted);
					showStatusText(statusText);
					if (handler != null) {
						handler.postDelayed(new Runnable() {
							public void run() {
								CacheStatus status;
								if (Podcast_1609840851_422e779b62_Episode.this.audioService != null) {
									if (Podcast_1609840851_422e779b62_Episode.this.audioService.isPlaying()) {
										status = CacheStatus.PLAYING;
										Podcast_1609840851_422e779b62_Episode.this.showCacheStatus(status);
									} else if (Podcast_1609840851_422e779b62_Episode.this.audioService.isPaused()) {
										status = CacheStatus.PAUSED;
										Podcast_1609840851_422e779b62_Episode.this.showCacheStatus(status);
									} else if (Podcast_1609840851_422e779b62_Episode.this.audioCacheService != null) {
										status = Podcast_1609840851_422e779b62_Episode.this.audioCacheService.getStatus(Podcast_1609840851_422e779b62_Episode.this.getCurrentFileUrl());
										Podcast_1609840851_422e779b62_Episode.this.showCacheStatus(status);
									}
								} else if (Podcast_1609840851_422e779b62_Episode.this.audioCacheService != null) {
									status = Podcast_1609840851_422e779b62_Episode.this.audioCacheService.getStatus(Podcast_1609840851_422e779b62_Episode.this.getCurrentFileUrl());
									Podcast_1609840851_422e779b62_Episode.this.showCacheStatus(status);
								}
								updateMenuItems();
							}
						}, 4500);
					}
					final String msg = context.getString(R.string.downloaded_file_deleted);
					Toast.makeText(Podcast_1609840851_422e779b62_Episode.this, msg, Toast.LENGTH_LONG).show();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (filePath != null && filePath.length() > 0 && filePath.equals(getCurrentFileUrl())) {
					Podcast_1609840851_422e779b62_Episode.this.showCacheStatus(CacheStatus.CANCELLED);
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (filePath != null && filePath.length() > 0 && filePath.equals(getCurrentFileUrl())) {
					final String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					// A message from the service is shown inside the error_message text; without
					// one the generic ERROR label is shown.
					if (errorMessage != null && errorMessage.length() > 0) {
						String statusText = context.getString(R.string.error_message, errorMessage);
						Podcast_1609840851_422e779b62_Episode.this.showStatusText(statusText);
					} else {
						Podcast_1609840851_422e779b62_Episode.this.showCacheStatus(CacheStatus.ERROR);
					}
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				final String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (filePath != null && filePath.length() > 0 && filePath.equals(getCurrentFileUrl())) {
					final String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if (statusString != null) {
						// CacheStatus.valueOf throws for a name that is not one of its constants,
						// so only known names can be sent.
						final CacheStatus status = CacheStatus.valueOf(statusString);
						showCacheStatus(status);
						updateMenuItems();
					}
				}
			}
		}
	}

	public class FileDownloaderReceiver extends BroadcastReceiver {
		/**
		 * PROGRESS with a known total shows an "x of y" text and drives the progress bar, which
		 * hides once progress reaches the total; for example, 5000000 of 20000000 bytes leaves it
		 * visible at a quarter. With a total of 0, only the byte count is shown and the bar is
		 * left alone.
		 */
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				final String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (filePath != null && filePath.length() > 0 && filePath.equals(getCurrentFileUrl())) {
					final long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					final long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
					if (totalBytes > 0) {
						final String msg = FormatUtils.formatByteRange(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
						showStatusText(msg);

						final int progress = FormatUtils.toIntExact(progressBytes);
						final int total = FormatUtils.toIntExact(totalBytes);
						if (downloadProgress == null) {
							downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
						}
						if (downloadProgress != null) {
							downloadProgress.setMax(total);
							downloadProgress.setProgress(progress);
							downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
						}
					} else {
						final String msg = FormatUtils.formatByteSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
						showStatusText(msg);
					}
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				final String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (filePath != null && filePath.length() > 0 && filePath.equals(getCurrentFileUrl())) {
					Podcast_1609840851_422e779b62_Episode.this.showCacheStatus(CacheStatus.CANCELLED);
					hideProgress();
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				final String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (filePath != null && filePath.length() > 0 && filePath.equals(getCurrentFileUrl())) {
					final String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						String statusText = context.getString(R.string.error_message, errorMessage);
						Podcast_1609840851_422e779b62_Episode.this.showStatusText(statusText);
					} else {
						Podcast_1609840851_422e779b62_Episode.this.showCacheStatus(CacheStatus.ERROR);
					}
					hideProgress();
					updateMenuItems();
				}
			}
		}
	}

	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		// The service is reached through WeakBinder's reference. If that reference is empty, the
		// callback returns without marking the service bound.
		public void onServiceConnected(ComponentName className, IBinder service) {
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			if (audioService == null) {
				return;
			}
			serviceBound = true;
			setupSeekBar();
			// Reconciles playlists. The service's copy of the same playlist is adopted; a
			// different one is replaced only when the service is not preparing, playing or paused,
			// so running playback is left alone; an empty one is given this playlist.
			if (playlist != null) {
				Playlist tempList = audioService.getPlaylist();
				if (tempList != null && tempList.size() != 0) {
					if (playlist.isSamePlaylist(tempList)) {
						playlist = tempList;
					} else {
						if (tempList.state != AudioService.PlaybackState.Preparing
								&& tempList.state != AudioService.PlaybackState.Playing
								&& tempList.state != AudioService.PlaybackState.Paused) {
							audioService.setPlaylist(playlist);
							audioService.playerType = 2;
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				// The menu is rebuilt so the go-to item reflects the newly known service playlist.
				supportInvalidateOptionsMenu();
				// When the service is paused on this very item, stopBlink starts blinkTimer so the
				// time label flashes as in the Paused state.
				if (audioService != null && playlist.getCurrentIndex() == trackIndex) {
					if (audioService.state == AudioService.PlaybackState.Paused) {
						AudioItem item = playlist.getCurrentItem();
						if (item != null && item.isSameAs(audioService.getCurrentItem())) {
							stopBlink();
						}
					}
				}
			} else {
				// With no playlist of its own, the screen adopts the service's playlist only for
				// player type 2 and when it was recorded for this activity's class name, and then
				// shows its current track.
				Playlist tempList = audioService.getPlaylist();
				if (tempList != null
						&& tempList.size() > 0
						&& audioService.getPlayerType() == 2) {
					String className1 = Podcast_1609840851_422e779b62_Episode.this.getClass().getName();
					if (className1.equals(tempList.activityClassName) || className1.contains(tempList.activityName)) {
						playlist = tempList;
						showTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// bindRequested is left set, so onStart does not bind again, while onStop still
			// unbinds the registered connection.
			serviceBound = false;
			audioService = null;
		}
	};

	private ServiceConnection audioCacheServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// cacheServiceBound is set even when the reference is empty, so onStop still unbinds.
			audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			cacheServiceBound = true;
			if (audioCacheService != null) {
				// Merging comes before setCurrentFile, matching the order in onStart.
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1609840851_422e779b62_cache.dat");
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						refreshStatus(item.uri);
						// The saved position is restored only when the service is not on this
						// track; otherwise setupSeekBar shows the live position.
						boolean isActive = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
						if (!isActive) {
							restoreProgress(item.uri);
						}
					}
					updateMenuItems();
				}
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			cacheServiceBound = false;
			audioCacheService = null;
		}
	};

	// - Methods for controlling screen layout --------------------------------------------------------------------

	private TextView getTimeTotalView() {
		if (this.timeTotalView == null) {
			this.timeTotalView = (TextView) this.findViewById(R.id.time_total);
		}
		return this.timeTotalView;
	}

	private void setTotalTime(String time) {
		TextView view = this.getTimeTotalView();
		if (view != null) {
			view.setText(time);
		}
	}

	private void setCurrentTime(String time) {
		TextView view = this.getTimeCurrentView();
		if (view != null) {
			view.setText(time);
		}
	}

	private TextView getTimeCurrentView() {
		if (this.timeCurrentView == null) {
			this.timeCurrentView = (TextView) this.findViewById(R.id.time_current);
		}
		return this.timeCurrentView;
	}

	private SeekBar getSeekBar() {
		if (this.seekBar == null)
			this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		return this.seekBar;
	}

	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			// Reads the field directly, so nothing toggles until getTimeCurrentView has looked the
			// view up. Each tick flips blinkVisible.
			TextView view = Podcast_1609840851_422e779b62_Episode.this.timeCurrentView;
			if (view != null) {
				view.setVisibility(Podcast_1609840851_422e779b62_Episode.this.blinkVisible ? View.VISIBLE : View.INVISIBLE);
				Podcast_1609840851_422e779b62_Episode.this.blinkVisible = !Podcast_1609840851_422e779b62_Episode.this.blinkVisible;
			}
		}
	});
	private boolean blinkVisible;

	private void stopBlink() {
		if (this.blinkTimer != null) {
			this.blinkTimer.start();
		}
	}

	private void startBlink() {
		// blinkTimer is stopped only once the time view is known, and the label is then forced
		// visible in case a tick hid it.
		if (this.blinkTimer != null && this.timeCurrentView != null) {
			this.blinkTimer.stop();
			// Leave it visible
			this.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private boolean isCurrentTrack() {
		// Uses only the playlist's own current index, with no check that the service holds this
		// playlist.
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	private boolean isPlayingThisTrack() {
		// Requires the service to hold this playlist and to sit on the shown index.
		// isPlayingEpisode below accepts any index of the same playlist.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
	}

	private boolean isPlayingEpisode() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private int getSeekPosition() {
		// Returns 0 when there is no seek bar, so playback then starts from the beginning.
		int position = 0;
		if (this.getSeekBar() != null) {
			position = this.seekBar.getProgress();
		}
		return position;
	}

	private String getCurrentFileUrl() {
		// Returns an empty string when there is no playlist or item. Receivers reject empty URIs
		// before comparing, so such broadcasts never match.
		String url = "";
		if (playlist != null) {
			AudioItem item = this.playlist.getItem(trackIndex);
			if (item != null) {
				url = item.uri;
			}
		}
		return url;
	}

	@Override
	protected final void applyColors(int backgroundColor, int toolbarColor) {
		// A white background leaves the backgrounds as they are, while the toolbar color is always
		// passed on for tinting.
		if (backgroundColor != Color.WHITE) {
			this.backgroundColor = backgroundColor;

			LinearLayout musicControls = (LinearLayout) this.findViewById(R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(this.backgroundColor);
			}
			LinearLayout episodeHeader = (LinearLayout) this.findViewById(R.id.episode_header);
			if (episodeHeader != null) {
				episodeHeader.setBackgroundColor(this.backgroundColor);
			}
		}
		applyThemeColor(toolbarColor);
	}

	// - Methods for custom ad provider
	
	@Override
	protected final boolean isAdEnabled() {
		return accessChecker.isEnabled(this, "none");
	}


	@Override
	protected final boolean isHomeActivity() {
		return true;
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}
	
	// - Methods for MivorioActivity -------------------------------------------------------------------------------

	@Override
    protected final String getActivityType() { return "Podcast Episode"; }

	@Override
	protected final String getActivityTitle() {	return this.getString(R.string.Podcast_1609840851_422e779b62_activity_title); }

	@Override
	public final String[] getActivityClasses() {  return getResources().getStringArray(R.array.activity_000_classes); }
	
	@Override
	public void loadAds() {
		// After the base class loads, a banner is loaded into contentAdLayout, the layout onCreate
		// also fills.
		super.loadAds();
		LinearLayout adLayout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, adLayout);
	}
	
	@Override
	public void onBackPressed() {
		// The activity is finished before the default back handling runs.
		this.finish();
		super.onBackPressed();
	}

}
