/*
 * Drives a screen for one podcast episode: it shows one entry of a playlist and keeps the
 * play/pause controls, seek bar, status line and menus in step with an audio playback service and
 * an audio cache service. onStart finds the playlist, shows the track, binds both services and
 * registers three local broadcast receivers; onStop undoes all of it, so every path that uses a
 * service first checks for null. The connection callbacks reconcile the playlist with the
 * service's own. Receivers act only on broadcasts about the file getCurrentUri returns. Button,
 * context-menu and options-menu actions go through startPlayback, pausePlayback or the cache
 * service.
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

import com.mivorio.dev468896.app500418.AudioService.PlaybackState;
import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;

import java.util.Date;

public class Podcast_1604912593_db2177b769_Episode extends MivorioActivity {

	/**
	 * Becomes true once onServiceConnected has the service; audioServiceBinding covers the gap
	 * between bindService and that callback, so onStart doesn't bind twice.
	 */
	private boolean				audioServiceBound		= false;
	private boolean				audioServiceBinding		= false;
	private AudioService			audioService			= null;
	/**
	 * Index of this activity's class in the app's activity list, looked up once in onCreate while
	 * still -1 and passed to ActivityUtils.getActivityTitle.
	 */
	int							trackPref				= -1;
	private AudioServiceReceiver		audioReceiver			= null;
	private FileDownloaderReceiver		downloaderReceiver		= null;
	private boolean				showShareItem			= true;
	/**
	 * Read from PodcastPreferences in onStart; in startPlayback it decides whether an uncached
	 * remote episode is streamed or downloaded first.
	 */
	private PlayerType			playMode				= PlayerType.STREAM;

	/**
	 * Same bound/binding pair as for the audio service, for the cache service bound in onStart
	 * with BIND_IMPORTANT.
	 */
	private boolean				cacheServiceBound		= false;
	private boolean				cacheServiceBinding		= false;
	private AudioCacheService		audioCacheService			= null;
	private AudioCacheServiceReceiver	cacheReceiver				= null;

	private LocalBroadcastManager		localBroadcastManager;

	private static MivorioActivity.AdHelper		accessChecker			= new MivorioActivity.AdHelper();

	/**
	 * Static and true in this code, so onCreateContextMenu and onPrepareOptionsMenu offer download
	 * items whenever their other conditions hold.
	 */
	private static boolean			downloadsEnabled		= true;

	private TextView				statusText;

	private MenuItem				downloadItem;
	private MenuItem				cancelDownloadItem;
	private MenuItem				deleteItem;

	/**
	 * Flipped on every blink tick; the tick shows the current-time text when this is true and
	 * hides it when false.
	 */
	private boolean				blinkVisible;
	private ImageButton			playButton;
	private ImageButton			pauseButton;
	private View					buttonsView;

	private TextView				timeTotal;
	private TextView				timeCurrent;
	private SeekBar					seekBar;

	private ProgressBar				downloadProgress;
	private int					headerColor;
	private MenuItem				goToTrackItem;

	/**
	 * Position in the playlist of the episode on screen; -1 means no track has been shown. Only
	 * showTrack sets it, and only to an index that has an item. It is saved under "Track" when the
	 * activity is recreated.
	 */
	private int					trackIndex				= -1;
	/**
	 * May be replaced by the service's own Playlist object in onServiceConnected. After that the
	 * activity and the service share one instance and its current index.
	 */
	private Playlist				playlist;

	/**
	 * Runs the delayed status refresh after a cache delete broadcast.
	 */
	private final Handler			handler					= new Handler();

	private int					tintColor				= -536870913;

	/**
	 * Receives playback broadcasts from the audio service through the local broadcast manager;
	 * registered in onStart and removed in onStop.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {

				String playerState = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

				// Any mismatch puts the controls into the idle look. The mismatches are a player
				// type other than 2, no playlist or item, or the playlist's current index not
				// being the shown track. So playback of another episode never drives this screen.
				if ((playerType != 2) || (playlist == null) || (currentItem == null) || (playlist.getCurrentIndex() != trackIndex) || !currentItem.isSameAs(playlist.getCurrentItem())) {
					resetSeekBar();
					setPlayingUi(false);
					stopBlinking();
				} else {

					// Keep the play/pause button in sync with the service
					PlaybackState state = PlaybackState.valueOf(playerState);
					// PlaybackState.valueOf throws if the STATE extra is missing or names no
					// constant, so the service must send a valid state name with this action.
					setPlayingUi(state == PlaybackState.Playing);

					CacheStatus status;

					if (state == PlaybackState.Playing) {
						updateSeekBar();
						stopBlinking();
						// While playing, a cache status other than NONE, such as DOWNLOADED, is
						// shown in place of PLAYING; see statusOr.
						status = statusOr(getCurrentUri(), CacheStatus.PLAYING);
					} else if (state == PlaybackState.Paused) {
						// A pause makes the current-time text blink until playback resumes or
						// stops.
						startBlinking();
						status = CacheStatus.PAUSED;
					} else if (state == PlaybackState.Stopped) {
						resetSeekBar();
						stopBlinking();
						status = statusOr(getCurrentUri(), CacheStatus.STOPPED);
					} else if (state == PlaybackState.Preparing) {

						stopBlinking();

						// Preparing only sets the buffering text, and only for a remote item the
						// cache doesn't hold. Returning here skips showStatus, so the status line
						// otherwise keeps its previous text.
						if (playlist != null) {
							AudioItem item = playlist.getItem(trackIndex);
							if (item != null && item.isRemote()) {
								if (audioCacheService == null || !audioCacheService.isCached(item.uri)) {
									setStatusText(getString(R.string.buffering));
								}
							}
						}

						return; // nothing else for us to do
					} else {
						return; // unknown state?
					}

					showStatus(status);

					// Go-to-track visibility is refreshed only after a Playing state.
					state = PlaybackState.valueOf(playerState);
					if (state == PlaybackState.Playing) {
						updateGoToTrackItem();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {

				String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");

				// Position updates for other files are ignored; a null or empty file never matches
				// because isCurrentFile rejects it.
				if (isCurrentFile(file)) {

					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

					// getSeekBar fills the seekBar field that the next line uses.
					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					}

					// Each reported position is also stored in the cache, so the episode can
					// resume there later.
					if (audioCacheService != null) {
						audioCacheService.setPosition(file, position);
					}
				}

			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Do nothing, since we don't show Now Playing text
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				int newTrack = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// A track change is followed only while the service holds this activity's
				// playlist, and only when the new index differs from the shown one.
				if (newTrack != trackIndex && isPlaylistActive()) {
					showTrack(newTrack);
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// Errors are shown only while bound to the audio service.
				if (audioService != null) {
					showStatus(CacheStatus.ERROR);
				}
			}
		}
	}

	/**
	 * Polls the service once a second. The seek bar and time text move only when the service is on
	 * this playlist and the shown track. The loop stops scheduling itself once the service no
	 * longer reports isPlaying. It is started from updateSeekBar.
	 */
	private final Runnable	progressUpdater	= new Runnable() {

								@Override
								public void run() {

									if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {

										String position = "0:00";
										// Example: the service plays track 3 while track 5 is
										// shown, so update is false and nothing moves, but polling
										// goes on while it plays.
										boolean update = isPlaylistActive() && audioService.currentIndex == trackIndex;

										if (update) {

											int pos = audioService.getPosition();
											if (pos > 0) {
												seekBar.setProgress(pos);
												position = FormatUtils.formatMilliseconds(pos);
											} else {
												seekBar.setProgress(0);
											}
											setCurrentTime(position);

										}

										if (audioService.isPlaying()) {
											// Rescheduled through the seek bar view; after a pause
											// the loop ends, and the next updateSeekBar call that
											// finds the service playing starts it again.
											seekBar.postDelayed(this, 1000);
										}
									}
								}
							};

	/**
	 * Toggles the current-time text between visible and invisible on each tick while playback is
	 * paused.
	 */
	private BlinkTimer			blinkTimer				= new BlinkTimer(new Runnable() {

								@Override
								public void run() {
									if (timeCurrent != null) {
										timeCurrent.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
										blinkVisible = !blinkVisible;
									}
								}
							});

	/**
	 * Once binding completes, reconciles the activity's playlist with whatever the audio service
	 * already holds.
	 */
	private ServiceConnection	audioConnection			= new ServiceConnection() {

								@Override
								public void onServiceDisconnected(ComponentName className) {
									audioServiceBound = false;
									audioService = null;
								}

								@Override
								public void onServiceConnected(ComponentName className, IBinder service) {

									WeakBinder binder = (WeakBinder) service;
									// The binder holds only a weak reference; if the service is
									// already gone, the method returns and audioServiceBound stays
									// false.
									audioService = (AudioService) binder.reference.get();
									if (audioService == null) {
										return;
									}

									audioServiceBound = true;

									// Update UI to match what is going on
									updateSeekBar();

									if (playlist != null) {

										// TAKE THE INCOMING PLAYLIST IF IT MATCHES THE SERVICE
										Playlist p = audioService.getPlaylist();
										// A service with no playlist or an empty one is given ours
										// and player type 2.
										if (p == null || p.size() == 0) {
											audioService.setPlaylist(playlist);
											audioService.playerType = 2;
										} else {
											// Same playlist: adopt the service's object, so the
											// current index and state come from it. A different
											// playlist replaces the service's only when that one
											// isn't preparing, playing or paused, so active
											// playback of another list is left alone.
											if (playlist.isSamePlaylist(p)) {
												// Take the playlist object from the service
												playlist = p;
											} else if (p.state != PlaybackState.Preparing && p.state != PlaybackState.Playing && p.state != PlaybackState.Paused) {
												audioService.setPlaylist(playlist);
												audioService.playerType = 2;
											}
										}

										// The options menu is rebuilt so its items reflect the
										// now-connected service.
										supportInvalidateOptionsMenu();
										// If the service is paused on the shown track, the time
										// text blinks as it would after a Paused broadcast.
										if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused) {
											AudioItem item = playlist.getCurrentItem();
											if (item != null && item.isSameAs(audioService.getCurrentItem())){
												startBlinking();
											}
										}
									}

									else {
										// OPEN WITH THE SERVICE'S PLAYLIST IF IT'S COMPATIBLE
										Playlist p = audioService.getPlaylist();
										// With no playlist of our own, the service's list is taken
										// only if it is non-empty and uses player type 2. Its
										// stored activity class name must equal this class's name,
										// or its activity name must be part of it. Its current
										// track is then shown.
										if (p != null && p.size() > 0 && audioService.getPlayerType() == 2) {
											String activityClassName = Podcast_1604912593_db2177b769_Episode.this.getClass().getName();
											if (activityClassName.equals(p.activityClassName) || activityClassName.contains(p.activityName)) {
												playlist = p;
												showTrack(playlist.getCurrentIndex());
											}
										}
									}

								}
							};

	/**
	 * Sets up the cache service, then restores the shown episode's stored status and position once
	 * the service connects.
	 */
	private ServiceConnection	cacheConnection			= new ServiceConnection() {

								@Override
								public void onServiceDisconnected(ComponentName className) {
									cacheServiceBound = false;
									audioCacheService = null;
								}

								@Override
								public void onServiceConnected(ComponentName className, IBinder service) {
									WeakBinder binder = (WeakBinder) service;
									audioCacheService = (AudioCacheService) binder.reference.get();
									cacheServiceBound = true;

									if (audioCacheService != null) {

										// onStart repeats these two calls, in this order, when the
										// service is already bound, so each start of this activity
										// works against its own cache file name.
										audioCacheService.mergeAndDelete("audio_cache.dat");
										audioCacheService.setCurrentFile("Podcast_1604912593_db2177b769" + "_cache.dat");

										if (playlist != null) {
											AudioItem item = playlist.getItem(trackIndex);
											if (item != null) {
												refreshCacheStatus(item.uri);

												// If the service isn't on the same file, restore our last position
												boolean restore = true;
												if (audioService != null) {
													Playlist servicePlaylist = audioService.getPlaylist();
													// When the service is on this playlist and the shown
													// track, its live position, set by updateSeekBar,
													// wins over the stored one.
													if (playlist.isSamePlaylist(servicePlaylist) && audioService.currentIndex == trackIndex) {
														restore = false;
													}
												}
												if (restore) {
													restoreCacheProgress(item.uri);
												}
											}
											// Menu items depend on the cache status, which was
											// unknown until now.
											updateMenuItems();
										}
									}
								}
							};

	// Prefer the cached status, fall back to the given one
	private CacheStatus statusOr(String uri, CacheStatus defaultValue) {

		// Example: the cache reports DOWNLOADED for the playing file, so DOWNLOADED is returned;
		// with no cache service or a NONE status the given default, say PLAYING, is returned.
		CacheStatus status = audioCacheService != null ? audioCacheService.getStatus(uri) : CacheStatus.NONE;

		if (status != CacheStatus.NONE) {
			return status;
		}

		return defaultValue;
	}

	/**
	 * The service is started before binding, so it keeps running after onStop unbinds. A fresh
	 * bind lets onServiceConnected refresh the seek bar; when already bound that callback won't
	 * run again, hence the direct updateSeekBar.
	 */
	private void startAndBind(Intent startIntent) {
		startService(startIntent);
		if (!audioServiceBound) {
			audioServiceBinding = true;
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			// This is only necessary if we're not binding
			updateSeekBar();
		}
	}

	/**
	 * Reacts to cache service broadcasts; apart from LOADED, each action is ignored unless its
	 * FROM_URI or FILE extra equals getCurrentUri.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {

			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {

				// Refresh when one of our cache files has been loaded
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// Only the shared cache file and this activity's own file affect the menus.
				if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604912593_db2177b769" + "_cache.dat"))) {
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					updateMenuItems();
				}
			}

			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {

					// A finished download and a file already in the cache are handled alike: the
					// progress bar is cleared, and the status line and menus switch to the
					// downloaded state.
					hideDownloadProgress();
					updateMenuItems();
					showStatus(CacheStatus.DOWNLOADED);

					if (audioCacheService != null && playlist != null) {

						// The position stays -1 when the audio service is not on this track. In
						// that case only the status is stored and the saved position is left as it
						// was.
						int position = -1;
						if (isPlayingCurrent()) {
							position = audioService.getPosition();
						}

						if (position != -1) {
							audioCacheService.setPositionAndStatus(fromUri, position, CacheStatus.DOWNLOADED);
						} else {
							audioCacheService.setStatus(
									fromUri,
									CacheStatus.DOWNLOADED);
						}
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {

					setStatusText(context.getString(R.string.status_deleted));

					// The deleted notice stays for 4.5 seconds. Then the status line is
					// recomputed: PLAYING or PAUSED if the service is in that state, otherwise the
					// cache's status for the shown file.
					if (handler != null) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (audioService != null) {
									if (audioService.isPlaying()) {
										showStatus(CacheStatus.PLAYING);
									} else if (audioService.isPaused()) {
										showStatus(CacheStatus.PAUSED);
									} else if (audioCacheService != null) {
										showStatus(audioCacheService.getStatus(getCurrentUri()));
									}
								} else if (audioCacheService != null) {
									showStatus(audioCacheService.getStatus(getCurrentUri()));
								}

								updateMenuItems();

							}
						}, 4500L);
					}
					// Like the delayed refresh, the toast appears only for the shown episode.
					Toast.makeText(Podcast_1604912593_db2177b769_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					showStatus(CacheStatus.CANCELLED);
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					String msg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					// A non-empty message from the sender replaces the generic error label.
					if (msg != null && msg.length() > 0) {
						setStatusText(context.getString(R.string.error_message, msg));
					} else {
						showStatus(CacheStatus.ERROR);
					}
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (file != null && file.length() > 0 && file.equals(getCurrentUri())) {
					String statusStr = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if (statusStr != null) {
						// CacheStatus.valueOf throws for a name that is no constant, so the sender
						// must use enum names.
						CacheStatus status = CacheStatus.valueOf(statusStr);
						showStatus(status);
						updateMenuItems();
					}
				}
			}
		}
	}

	/**
	 * Shows byte progress of the shown episode's download from the file downloader's broadcasts.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {

				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {

					long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);

					// A total of 0 or less means the size is unknown: only the bytes received so
					// far are shown, and the progress bar keeps its state.
					if (totalBytes > 0) {
						setStatusText(FormatUtils.formatByteRange(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));

						// Both counts go through toIntExact so that progress and max share
						// one scale. The bar hides once progress reaches max.
						int progress = FormatUtils.toIntExact(progressBytes);
						int max = FormatUtils.toIntExact(totalBytes);
						// Example: 500,000 of 2,000,000 bytes sets max 2,000,000 and progress
						// 500,000, so the bar stays visible.
						if (downloadProgress == null) {
							downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
						}
						if (downloadProgress != null) {
							downloadProgress.setMax(max);
							downloadProgress.setProgress(progress);
							downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
						}

					} else {
						setStatusText(FormatUtils.formatByteSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
					}
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {

				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {

					showStatus(CacheStatus.CANCELLED);
					// The bar is hidden together with the cancelled status so no stale progress
					// remains.
					hideDownloadProgress();
					updateMenuItems();

				}

			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusText(context.getString(R.string.error_message, errorMessage));
					} else {
						showStatus(CacheStatus.ERROR);
					}
					hideDownloadProgress();
					updateMenuItems();
				}
			}
		}
	}

	/**
	 * Used by every status update. STOPPED and READY blank the line rather than showing a label.
	 * The view is looked up lazily because onStop drops the reference.
	 */
	private void showStatus(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Skips an id already present, so repeated calls on the same menu never add duplicates.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int resId) {
		if (menu.findItem(itemId) == null) {
			menu.add(0, itemId, 0, resId);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu == null) {
			return;
		}

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		// Without the cache service or a playlist, only the header title is set.
		if (audioCacheService == null || playlist == null) {
			// Don't populate menu until ready
			return;
		}

		AudioItem item;

		item = playlist.getItem(trackIndex);
		// This branch covers a remote episode not yet in the cache; every other case, including a
		// cached remote file, takes the branch below.
		if (item != null && item.isRemote() && !audioCacheService.isCached(getCurrentUri())) {

			if (downloadsEnabled && canStartDownload(getCurrentUri())) {
				addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
				addMenuItem(menu, 12, R.string.audio_context_menu_download);
			}
			if (isQueuedOrDownloading(getCurrentUri())) {
				addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
			}

			// Stream is hidden when the file is streaming, downloading, downloaded, playing or
			// paused; with any other status, including NONE, it is offered.
			if (!(audioCacheService != null && (getCacheStatus(getCurrentUri()) == CacheStatus.STREAMING || getCacheStatus(getCurrentUri()) == CacheStatus.DOWNLOADING
					|| getCacheStatus(getCurrentUri()) == CacheStatus.DOWNLOADED || getCacheStatus(getCurrentUri()) == CacheStatus.PLAYING
					|| getCacheStatus(getCurrentUri()) == CacheStatus.PAUSED))) {

				addMenuItem(menu, 14, R.string.audio_context_menu_stream);
			}

			if (isPlayingCurrent() && audioService.isPlaying()) {
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			}

			if (isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
		}

		// Local file
		else {

			if (audioService == null) {
				// not bound yet or not connected
				if (!(isPlayingCurrent() && audioService.isPlaying())) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
			}

			else { // bound
				if (!(isPlayingCurrent() && audioService.isPlaying())) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}

				if (isPlayingCurrent() && audioService.isPlaying()) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}

				if (isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			}
		}

		// Rewind is offered whenever the seek bar is past zero, whichever track the service is on.
		if (seekBar != null && seekBar.getProgress() > 0) {
			addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
		}

		// audioCacheService was checked above, so this call only runs with a bound cache service.
		if (audioCacheService.isCached(getCurrentUri())) {
			addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		}
	}

	/**
	 * Allows a download only when the file isn't queued, downloading, downloaded or playing; false
	 * while the cache service is unbound.
	 */
	private boolean canStartDownload(String uri) {

		if (audioCacheService == null) {
			return false;
		}

		CacheStatus status = audioCacheService.getStatus(uri);

		return status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
	}

	private boolean isQueuedOrDownloading(String uri) {

		if (audioCacheService == null) {
			return false;
		}

		CacheStatus status = audioCacheService.getStatus(uri);

		return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
	}

	/**
	 * Narrower than isQueuedOrDownloading: a queued file returns false.
	 */
	private boolean isDownloading(String uri) {

		if (audioCacheService == null) {
			return false;
		}

		CacheStatus status = audioCacheService.getStatus(uri);

		return status == CacheStatus.DOWNLOADING;
	}

	/**
	 * Redraws the screen for one playlist entry, then re-syncs status, seek bar, menus and
	 * playback state. An index with no item leaves trackIndex and the screen unchanged.
	 */
	private void showTrack(int trackIndex) {

		if (playlist == null) {
			return;
		}

		AudioItem item = playlist.getItem(trackIndex);
		if (item == null) {
			return;
		}

		this.trackIndex = trackIndex;

		String title = item.title;
		String description = item.description;
		String dateText = "";
		String artistText = "";

		if (item.date != null && item.date.length() > 0) {
			// A parsable date becomes abbreviated relative text at minute resolution; a date that
			// fails to parse is shown as given.
			Date trackDate = DateParser.parse(item.date);
			Date now = new Date();
			if (trackDate != null) {
				CharSequence elapsedText = DateUtils.getRelativeTimeSpanString(trackDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
						DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
				dateText = elapsedText.toString();
			} else {
				dateText = item.date;
			}
		}

		TextView textView;

		textView = (TextView) findViewById(R.id.title_text);
		if (textView != null) {
			textView.setText(title);
		}

		textView = (TextView) findViewById(R.id.track_text);
		String trackText = null;
		if (this.trackIndex != -1 && playlist != null) {
			// Shown one-based: index 2 in a five-item list passes 3 and 5 to x_of_y.
			trackText = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
			if (textView != null) {
				textView.setText(trackText);
				textView.setVisibility(View.VISIBLE);
			}
		} else if (textView != null) {
			textView.setVisibility(View.GONE);
		}

		textView = (TextView) findViewById(R.id.date_text);
		if (dateText != null && dateText.length() > 0) {
			if (textView != null) {
				textView.setText(dateText);
				textView.setVisibility(View.VISIBLE);
			}
		} else if (textView != null) {
			textView.setVisibility(View.GONE);
		}

		textView = (TextView) findViewById(R.id.description_text);
		if (textView != null) {
			textView.setText(description == null ? getString(R.string.no_description) : description);
		}

		textView = (TextView) findViewById(R.id.artist_heading);
		View line = findViewById(R.id.artist_line);
		TextView artistValue = (TextView) findViewById(R.id.artist_text);
		// artistText keeps its empty starting value in this method, so the else branch runs and
		// hides heading, divider and value.
		if (artistText.length() > 0) {
			if (textView != null) {
				textView.setVisibility(View.VISIBLE);
			}
			if (line != null) {
				line.setVisibility(View.VISIBLE);
			}
			if (artistValue != null) {
				artistValue.setText(artistText);
				artistValue.setVisibility(View.VISIBLE);
			}
		} else {
			if (textView != null) {
				textView.setVisibility(View.GONE);
			}
			if (line != null) {
				line.setVisibility(View.GONE);
			}
			if (artistValue != null) {
				artistValue.setVisibility(View.GONE);
			}
		}

		refreshCacheStatus(item.uri);
		// A progress bar left from another download is hidden unless this file is downloading now.
		if (getCacheStatus(item.uri) != CacheStatus.DOWNLOADING) {
			hideDownloadProgress();
		}

		if (item.duration > 0) {
			setTotalTime(FormatUtils.formatDuration(item.duration));
			if (getSeekBar() != null) {
				// The duration is multiplied by 1000 to match the seek bar's millisecond
				// positions; a duration of 95 gives a max of 95000.
				seekBar.setMax(item.duration * 1000);
			}
		}

		// Restores the stored position; restoreCacheProgress does nothing while the cache service
		// is unbound.
		restoreCacheProgress(item.uri);

		updateGoToTrackItem();
		updateMenuItems();
		// When bound, the service's state overrides the cache status shown just before.
		syncPlaybackState();

		getString(R.string.Podcast_1604912593_db2177b769_activity_title);
		new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, trackPref)).append(")");
	}

	/**
	 * Empty strings never match, so the "" that getCurrentUri returns when there is no current
	 * item can't match a broadcast.
	 */
	private boolean isCurrentFile(String file) {
		return (file != null && file.length() > 0 && file.equals(getCurrentUri()));
	}

	private CacheStatus getCacheStatus(String uri) {
		return audioCacheService != null ? audioCacheService.getStatus(uri) : CacheStatus.NONE;
	}

	private void setStatusText(String text) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(text);
		}
	}

	/**
	 * Leaves the status line as it is while the cache service is unbound.
	 */
	private void refreshCacheStatus(String uri) {
		if (audioCacheService != null) {
			showStatus(getCacheStatus(uri));
		}
	}

	/**
	 * A positive stored position is applied to the seek bar and time text; otherwise both go
	 * back to the start.
	 */
	private void restoreCacheProgress(String uri) {

		// Nothing changes while the cache service is unbound.
		if (audioCacheService != null) {
			int cachedProgress = audioCacheService.getPosition(uri);
			if (cachedProgress > 0 && getSeekBar() != null) {
				seekBar.setProgress(cachedProgress);
				setCurrentTime(FormatUtils.formatMilliseconds(cachedProgress));
			} else {
				resetSeekBar();
			}
		}
	}

	private void setTotalTime(String timeText) {
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(timeText);
		}
	}

	private void setCurrentTime(String timeText) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(timeText);
		}
	}

	/**
	 * Lazy lookup; onStop clears seekBar, so the view is found again after a restart.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * True when the service holds this activity's playlist, whatever track it is on.
	 */
	private boolean isPlaylistActive() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Compares the playlist's own current index with the shown track; the service isn't consulted.
	 */
	private boolean isCurrentTrack() {
		return (playlist != null && playlist.getCurrentIndex() == trackIndex);
	}

	/**
	 * Stricter than isPlaylistActive: the service must also be on the shown track.
	 */
	private boolean isPlayingCurrent() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
	}

	private void pausePlayback() {
		// Same test as isPlayingCurrent, so a pause while the service is on another track or
		// playlist does nothing.
		if (!(audioService != null && playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex))) {
			return;
		}

		if (audioCacheService != null) {
			// The paused status is stored in the cache before the PAUSE intent is sent to the
			// service.
			audioCacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
		}

		Intent pauseIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
		startService(pauseIntent);
	}

	private int getSeekProgress() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	/**
	 * Returns "" when there is no playlist or item; cache lookups and isCurrentFile then receive
	 * that empty string.
	 */
	private String getCurrentUri() {
		AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
		String uri = item != null ? item.uri : "";
		return uri;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent startIntent = null;
		// Ids 11 to 19 are the ones added in onCreateContextMenu. Play, DownloadAndPlay and Stream
		// break out to the shared return true; the other cases return directly.
		switch (item.getItemId()) {
			case 15: // Play
				startPlayback(playMode);
				break;
			case 16: // Pause
				if (isPlayingCurrent()) {
					pausePlayback();
				}
				return true;
			case 17: // Stop
				if (isPlaylistActive()) {
					startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(startIntent);
				}
				return true;
			case 18: // Rewind
				if (isPlaylistActive()) {
					// isPlaylistActive guarantees a non-null service here. The zero position is
					// stored for the playlist's current item, which may differ from the shown
					// track.
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem current = playlist.getCurrentItem();
						if (current != null) {
							audioCacheService.setPosition(current.uri, 0);
						}
					}
					if (getSeekBar() != null && isPlayingCurrent()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			case 19: // Delete
				// With the cache service unbound, the delete goes to it as a start intent carrying
				// the uri.
				if (audioCacheService != null) {
					audioCacheService.delete(getCurrentUri());
				} else {
					startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					startIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					startService(startIntent);
				}
				return true;
			case 11: // DownloadAndPlay
				if (playlist == null) {
					return true;
				}
				AudioItem currentItem = playlist.getItem(trackIndex);
				if (currentItem == null) {
					return true;
				}
				// A fresh request code for each tap keeps this PendingIntent apart from earlier
				// ones.
				int requestCode = RequestCodes.next();
				String episodeName = currentItem.title;
				PendingIntent autoplayIntent = Podcast_1604912593_db2177b769.createPlayPendingIntent(this, playlist, trackIndex, episodeName, requestCode);
				if (audioCacheService != null) {
					// The PendingIntent goes to the cache service along with the download request.
					audioCacheService.download(getCurrentUri(), false, true, autoplayIntent);
				} else {
					startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					startIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					startIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
					startIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoplayIntent);
					startService(startIntent);
				}
				break;
			case 12: // Download
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentUri(), false);
				} else {
					startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					startIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					startIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(startIntent);
				}
				return true;
			case 13: // Cancel
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentUri());
				}
				return true;
			case 14: // Stream
				startPlayback(PlayerType.STREAM);
				break;
			default:
				return super.onContextItemSelected(item);
		}
		getString(R.string.Podcast_1604912593_db2177b769_activity_title);
		return true;
	}

	/**
	 * Chooses how to play the shown track. Local files and assets play directly. A remote non-live
	 * episode plays from the cache, streams in STREAM mode, or otherwise starts a download. Each
	 * play path stores the start position in the cache, then starts and binds the service through
	 * startAndBind.
	 */
	private void startPlayback(final PlayerType playMode2) {

		// isValidIndex decides whether trackIndex can be played; a failed check returns before
		// anything is sent.
		if (!(playlist != null && playlist.isValidIndex(trackIndex))) {
			return;
		}

		if (audioService != null) {
			// When bound, the service gets this playlist with autoplay on before the PLAY intent
			// arrives.
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
		}
		Intent startIntent = null;

		AudioItem item = playlist.getItem(trackIndex);
		if (item == null) {
			return;
		}

		if (item.isLocalFile() || item.isAsset()) {
			// Play the file directly
			startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			startIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			// Playback starts where the seek bar is; a bar at 61000 sends SEEK_TO 61000 and stores
			// 61000 in the cache.
			int seekTo = getSeekProgress();
			startIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
			if (audioCacheService != null) {
				audioCacheService.setPosition(item.uri, seekTo);
			}
			showStatus(CacheStatus.PLAYING);
			startAndBind(startIntent);
		} else if (!item.isLiveStream() && item.isRemote()) {
			if (audioCacheService != null) {
				if (audioCacheService.isCached(item.uri)) {
					// Play from local cache
					startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					startIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					int seekTo = getSeekProgress();
					startIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
					audioCacheService.setPosition(item.uri, seekTo);
					// Shows STREAMING if the service is already streaming this file, otherwise
					// PLAYING.
					showStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
					startAndBind(startIntent);
				} else if (playMode2 == PlayerType.STREAM) {
					startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					startIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					int seekTo = getSeekProgress();
					startIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
					audioCacheService.setPosition(item.uri, seekTo);
					showStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ? CacheStatus.PLAYING : CacheStatus.STREAMING);
					startAndBind(startIntent);
				} else if (canStartDownload(item.uri)) { // Download

					String uri = item.uri;
					// An item with no uri can't be downloaded.
					if (uri == null || uri.length() <= 0) {
						return;
					}

					// External storage must be available; otherwise a toast explains and no
					// download is requested.
					if (!StorageUtils.isStorageAvailable()) {
						Toast.makeText(Podcast_1604912593_db2177b769_Episode.this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
						return;
					}

					// Download the file
					audioCacheService.setPosition(item.uri, getSeekProgress());
					// The seek position was stored just before; a false return from download is
					// reported with a toast.
					if (!audioCacheService.download(uri, true)) {
						Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
					}
				} // canStartDownload
			} // CacheService
			else {
				// Without a cache service, remote episodes can't be played from here at all.
				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Shows exactly one of play and pause, and points the container's click at the matching
	 * action, so a tap anywhere on the controls toggles playback.
	 */
	private void setPlayingUi(boolean isPlaying) {

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			buttonsView.setOnClickListener(isPlaying ? pauseListener : playListener);
		}

		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}

		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Handles clicks on play and on the container; uses the play mode read in onStart.
	 */
	final class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startPlayback(playMode);
			getString(R.string.Podcast_1604912593_db2177b769_activity_title);
		}
	}

	final class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			pausePlayback();
		}
	}

	private PlayClickListener	playListener	= new PlayClickListener();
	private PauseClickListener	pauseListener	= new PauseClickListener();

	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Go-to-track is shown only when the service plays this playlist, a track is shown and it
	 * isn't the playlist's current one; the menu is invalidated only when visibility changes.
	 */
	private void updateGoToTrackItem() {
		if (goToTrackItem != null) {
			boolean visible = goToTrackItem.isVisible();

			// Show goToTrackItem only if a) Not this track and b) Playlist
			boolean isActive = (audioService != null && trackIndex != -1 && isPlaylistActive() && !isCurrentTrack());
			if (visible != isActive) {
				goToTrackItem.setVisible(isActive);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Incremental counterpart of onPrepareOptionsMenu for the stored cache items, run after cache
	 * and download events; supportInvalidateOptionsMenu is called only if a visibility changed.
	 */
	private void updateMenuItems() {
		boolean updateActionBar = false;

		if (audioCacheService != null && playlist != null) {

			String currentUri = getCurrentUri();

			boolean isLocalFile = false;
			AudioItem item = playlist.getItem(trackIndex);
			// The flag is true for a remote item not yet cached, the only case in which download
			// and cancel apply.
			if (item != null && item.isRemote() && !audioCacheService.isCached(currentUri)) {
				isLocalFile = true;
			}

			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean shouldBeVisible = isLocalFile && canStartDownload(currentUri);
				if (visible != shouldBeVisible) {
					downloadItem.setVisible(shouldBeVisible);
					updateActionBar = true;
				}
			}

			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				boolean shouldBeVisible = isLocalFile && isDownloading(currentUri);
				if (visible != shouldBeVisible) {
					cancelDownloadItem.setVisible(shouldBeVisible);
					updateActionBar = true;
				}
			}

			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				// Delete requires an item that is downloadable and already cached.
				boolean shouldBeVisible = item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentUri());
				if (visible != shouldBeVisible) {
					deleteItem.setVisible(shouldBeVisible);
					updateActionBar = true;
				}
			}

		} else {
			// Without a cache service or a playlist, every cache-related item is hidden.
			if (downloadItem != null) {
				if (downloadItem.isVisible()) {
					downloadItem.setVisible(false);
					updateActionBar = true;
				}
			}

			if (cancelDownloadItem != null) {
				if (cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(false);
					updateActionBar = true;
				}
			}

			if (deleteItem != null) {
				if (deleteItem.isVisible()) {
					deleteItem.setVisible(false);
					updateActionBar = true;
				}
			}
		}

		if (updateActionBar) {
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Applies the service's current state to the controls. Unlike the STATE_CHANGED handler, it
	 * doesn't check that the service is on the shown track.
	 */
	private void syncPlaybackState() {
		if (audioService == null) {
			return;
		}

		setPlayingUi(audioService.isPlaying());

		PlaybackState state = audioService.getState();
		CacheStatus status;

		if (state == PlaybackState.Playing) {

			updateSeekBar();
			stopBlinking();
			status = statusOr(getCurrentUri(), CacheStatus.PLAYING);

		} else if (state == PlaybackState.Paused) {

			startBlinking();
			status = CacheStatus.PAUSED;

		} else if (state == PlaybackState.Stopped) {

			resetSeekBar();
			stopBlinking();
			status = statusOr(getCurrentUri(), CacheStatus.STOPPED);

		} else if (state == PlaybackState.Preparing) {

			stopBlinking();

			if (playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null && item.isRemote() && (audioCacheService == null || !audioCacheService.isCached(item.uri))) {
					setStatusText(getString(R.string.buffering));
				}
			}
			// As in the broadcast path, Preparing only sets the buffering text for uncached remote
			// items and returns before showStatus.
			return; // nothing to update
		} else {
			return; // unknown state?
		}

		showStatus(status);
	}

	/**
	 * Used when playback stops or belongs to another track.
	 */
	private void resetSeekBar() {

		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setCurrentTime("0:00");
	}

	/**
	 * Always looks the seek bar up again. A prepared service on the shown track supplies live
	 * duration and position, and starts the once-a-second progressUpdater if playing. Otherwise
	 * the position stored in the cache is used.
	 */
	private void updateSeekBar() {

		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null && audioService != null) {

			boolean update = ((playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex));

			if (audioService.isPrepared() && update) {

				// Service durations are milliseconds, the same scale as the max set in showTrack.
				seekBar.setMax(audioService.getDuration());

				int seek = audioService.getPosition();

				int position = 0;
				String positionText = "0:00";
				if (seek > 0) {
					position = seek;
					positionText = FormatUtils.formatMilliseconds(position);
				}

				seekBar.setProgress(position);
				setCurrentTime(positionText);

				int total = audioService.getDuration();

				String totalText = "0:00";
				if (total > 0) {
					totalText = FormatUtils.formatMilliseconds(total);
				}
				setTotalTime(totalText);

				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}

			} else {
				AudioItem current = playlist != null ? playlist.getItem(trackIndex) : null;
				if (audioCacheService != null && current != null) {
					int seek = audioCacheService.getPosition(current.uri);
					String position = "0:00";
					if (seek > 0) {
						seekBar.setProgress(seek);
						position = FormatUtils.formatMilliseconds(seek);
					} else {
						seekBar.setProgress(0);
					}
					setCurrentTime(position);
				} else {
					seekBar.setProgress(0);
				}
			}

			// Each call installs a new listener, replacing the previous one.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Programmatic setProgress calls arrive with fromUser false and are skipped,
					// so updates coming from the service don't echo back as seeks.
					if (fromUser) {
						// Only broadcast seek update from user events

						if (audioService != null) {
							boolean update = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
							if (update) {
								// The service seeks only when it is on this track; otherwise the
								// drag just changes the stored position for later playback.
								audioService.seekTo(progress);
							}
							setCurrentTime(FormatUtils.formatMilliseconds(progress));

							if (audioCacheService != null) {
								audioCacheService.setPosition(getCurrentUri(), progress);
							}
						}
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {}
			});

			// The pause button shows only when the service is playing this very track.
			setPlayingUi(audioService.isPlaying() && update);
		}
	}

	private void startBlinking() {

		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}

	private void stopBlinking() {

		// Visibility is forced back to VISIBLE, so stopping during the hidden half of a blink
		// doesn't leave the time invisible.
		if (blinkTimer != null && timeCurrent != null) {
			blinkTimer.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * -1 means use the toolbar theme's text color, and a missing theme attribute keeps the current
	 * tintColor. The color tints the play and pause icons and the time, status, track and date
	 * texts.
	 */
	private void applyTheme(int textColor) {

		if (textColor == -1) {
			int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				tintColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
			}
		} else {
			tintColor = textColor;
		}

		ImageView imageView = (ImageView) findViewById(R.id.play);
		if (imageView != null) {
			imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView) findViewById(R.id.pause);
		if (imageView != null) {
			imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}

		TextView textView;

		textView = (TextView) findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(tintColor);
		}

		textView = (TextView) findViewById(R.id.status_text);
		if (textView != null) {
			textView.setTextColor(tintColor);
		}

		textView = (TextView) findViewById(R.id.time_total);
		if (textView != null) {
			textView.setTextColor(tintColor);
		}

		textView = (TextView) findViewById(R.id.track_text);
		if (textView != null) {
			textView.setTextColor(tintColor);
		}

		textView = (TextView) findViewById(R.id.date_text);
		if (textView != null) {
			textView.setTextColor(tintColor);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604912593_db2177b769_activity_title);

		// Inflates the episode controls into the music_controls stub; with NO_ID the inflated root
		// keeps the id from its own layout.
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {

			viewStub.setLayoutResource(R.layout.episode_controls);
			viewStub.setInflatedId(ViewStub.NO_ID);
			View inflatedView = viewStub.inflate();
			if (inflatedView == null) {
				viewStub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(playListener);
			// A long press on play, pause or the container opens the menu built in
			// onCreateContextMenu.
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		if (trackPref == -1) {
			trackPref = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418" + "." + "Podcast_1604912593_db2177b769");
		}

		// A saved "Track" index is restored here; onStart shows it once the playlist has been
		// found.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}

		if (playlist != null && trackIndex == -1) {
			Intent startingIntent = getIntent();
			if (startingIntent != null) {
				int trackIndex = startingIntent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604912593_db2177b769_PlaylistManager.getCurrentPlaylist();
				showTrack(trackIndex);
			}
		}

		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		applyTheme(-1);
	}

	/**
	 * Keeps references to the go-to-track, download, cancel and delete items, so updateMenuItems
	 * can toggle them between rebuilds.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		goToTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (showShareItem) {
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

		return super.createOptionsMenu(inflater, menu);
	}

	/**
	 * Recomputes every item's visibility on each rebuild. Go-to-track needs the service on this
	 * playlist and a current index that is neither -1 nor the shown track.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (goToTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean isPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				goToTrackItem.setVisible(isPlaylist && (currentTrack != -1 && currentTrack != trackIndex));
			} else {
				goToTrackItem.setVisible(false);
			}
		}

		// Download items need downloadsEnabled, a bound cache service and a playlist.
		if (!downloadsEnabled || audioCacheService == null || playlist == null) {

			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}

			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}

			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}

		} else {

			String currentUri = getCurrentUri();
			boolean isLocalFile = false;
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null && item.isRemote() && !audioCacheService.isCached(currentUri)) {
				isLocalFile = true;
			}
			if (downloadItem != null) {
				downloadItem.setVisible(isLocalFile && canStartDownload(currentUri));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(isLocalFile && isQueuedOrDownloading(currentUri));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentUri()));
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected final void applyColors(int color, int textColor) {

		// A color of -1 leaves the backgrounds as they are; the text color always goes through
		// applyTheme.
		if (color != -1) {
			headerColor = color;
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.music_controls);
			if (linearLayout != null) {
				linearLayout.setBackgroundColor(headerColor);
			}

			linearLayout = (LinearLayout) findViewById(R.id.episode_header);
			if (linearLayout != null) {
				linearLayout.setBackgroundColor(headerColor);
			}
		}

		applyTheme(textColor);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent startIntent = null;

		switch (item.getItemId()) {

			// Jumps to the playlist's current track, or shows a toast when there is no current
			// track or no playlist.
			case R.id.goto_current_track:
				if (playlist != null) {
					int playingTrack = playlist.getCurrentIndex();
					if (playingTrack != -1) {
						showTrack(playingTrack);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return true;

			case R.id.download:
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentUri(), false);
				} else {
					startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					startIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					startIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(startIntent);
				}
				return true;

			case R.id.cancel_download:
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentUri());
				}
				return true;

			case R.id.delete:
				if (audioCacheService != null) {
					audioCacheService.delete(getCurrentUri());
				} else {
					startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					startIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					startService(startIntent);
				}
				return true;

			case R.id.preferences:
				startIntent = new Intent(this, PodcastPreferences.class);
				startActivity(startIntent);
				return true;

			case R.id.rewind:

				// isPlaylistActive guarantees a bound service; the seek bar resets only when that
				// service is on the shown track.
				if (isPlaylistActive()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem current = playlist.getCurrentItem();
						if (current != null) {
							audioCacheService.setPosition(current.uri, 0);
						}
					}
					if (getSeekBar() != null && isPlayingCurrent()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;

			case R.id.stop:

				if (isPlaylistActive()) {
					startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(startIntent);
				}
				return true;

			// Builds the shared text from the shown episode. With title "Ep", artist "A", album
			// "B" and a parsable date, the text is "Ep (A, B, <date>) <uri>"; with only an album
			// it is "Ep (B) <uri>". Without a playlist, the activity title is shared instead.
			case R.id.share:
				String shareText = "";
				String activityTitle = getTitle().toString();
				Playlist playlist2 = playlist;
				if (playlist2 != null) {
					AudioItem item2 = playlist2.getItem(trackIndex);
					if (item2 != null) {
						String title = item2.title;
						String artist = item2.artist;
						String album = item2.album;
						String date = item2.date;
						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasDate = date != null && date.length() > 0;
						if (hasArtist || hasAlbum || hasDate) {
							title += " (";
							if (hasArtist) {
								title += artist;
								if (hasAlbum) {
									title += ", " + album;
								}
								if (hasDate) {
									Date d = DateParser.parse(date);
									// A date that fails to parse is left out of the parentheses.
									if (d != null) {
										title += ", "
												+ DateUtils.formatDateTime(this, d.getTime(),
														DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (hasAlbum) {
								title += album;
								if (hasDate) {
									Date d = DateParser.parse(date);
									if (d != null) {
										title += ", "
												+ DateUtils.formatDateTime(this, d.getTime(),
														DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (hasDate) {
								Date d = DateParser.parse(date);
								if (d != null) {
									title += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}
							title += ")";
						}
						title += " ";
						title += item2.uri;
						shareText = title;
					}
					// If the playlist has no item at trackIndex, shareText stays "" and that empty
					// text replaces the activity title.
					activityTitle = shareText;
				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, activityTitle));
				startActivity(shareIntent);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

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
		return getString(R.string.Podcast_1604912593_db2177b769_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		return accessChecker.isEnabled(this, "none");
	}

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

	/**
	 * A new launch switches to the playlist manager's current playlist when there is one, and
	 * shows TRACK_INDEX if given; without that extra the shown track stays.
	 */
	@Override
	public void onNewIntent(Intent intent) {

		if (intent != null) {
			setIntent(intent);
			int newTrack = -1;

			Playlist otherPlaylist = Podcast_1604912593_db2177b769_PlaylistManager.getCurrentPlaylist();
			if (otherPlaylist != null) {
				playlist = otherPlaylist;
			}

			newTrack = intent.getIntExtra("TRACK_INDEX", -1);
			if (newTrack != -1) {
				showTrack(newTrack);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onBackPressed() {

		finish();
		super.onBackPressed();
	}

	@Override
	public final void loadAds() {
		super.loadAds();

		// After the base class loads ads, the banner is loaded into contentAdLayout again.
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Read back under the same key in onCreate.
		savedInstanceState.putInt("Track", trackIndex);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Each start rebuilds what onStop tears down: the playlist and shown track, the play mode,
	 * both service bindings and the three receivers, and finally a seek bar refresh.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// [1] Find the playlist to use

		if (playlist == null) {
			playlist = Podcast_1604912593_db2177b769_PlaylistManager.getCurrentPlaylist();
		}

		// [2] If there is a playlist, show the requested track

		if (playlist != null) {
			// A track kept from earlier takes priority over the launching intent's TRACK_INDEX.
			if (trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				Intent startingIntent = getIntent();
				if (startingIntent != null) {
					int trackIndex = startingIntent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						showTrack(trackIndex);
					}
				}
			}
		}

		// [3] READ THE PLAY MODE FROM THE PREFERENCES
		playMode = PodcastPreferences.getPlayerType(this);

		// [4] CONNECT TO THE AUDIO SERVICE
		// Make sure we're always bound, so we can update when changes come in
		if (!audioServiceBound && !audioServiceBinding) {
			// The audio service is only bound here, not started; the START intent carries player
			// type 2.
			audioServiceBinding = true;
			Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// [5] SET UP THE CACHE SERVICE
		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			int flags = 0;
			Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// The cache service is started as well as bound, so it keeps running after onStop
			// unbinds.
			startService(serviceIntent);
			bindService(serviceIntent, cacheConnection, flags | Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheServiceBound) {
			// Already bound, so no onServiceConnected will follow; the cache file setup is done
			// here instead.
			if (audioCacheService != null) {
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604912593_db2177b769" + "_cache.dat");
			}
		}

		// Receivers are created only when null; onStop unregisters and clears them, so each start
		// registers one of each.
		if (audioReceiver == null) {
			// Set up a receiver to monitor for actions having to do with playback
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

		if (downloaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null) {
				localBroadcastManager.registerReceiver(downloaderReceiver, intentFilter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				localBroadcastManager.registerReceiver(cacheReceiver, intentFilter);
			}
		}

		// Refreshes the seek bar now; if the audio service isn't connected yet, onServiceConnected
		// refreshes it again.
		updateSeekBar();
	}

	@Override
	public void onStop() {
		// Undoes onStart: both services are unbound and their references cleared, and the three
		// receivers are unregistered, so later callbacks see null services.
		super.onStop();

		AudioCacheService.release(this, audioCacheService);

		if (audioServiceBound || audioServiceBinding) {
			unbindService(audioConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}

		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			audioCacheService = null;
		}

		if (audioReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (downloaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if (cacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Clearing the stored views makes the lazy lookups find them again after the next start.
		statusText = null;
		seekBar = null;
	}

	@Override
	public void onDestroy() {
		// The blink timer is stopped before the activity is destroyed.
		if (blinkTimer != null) {
			blinkTimer.stop();
		}
		super.onDestroy();
	}

}
