/*
 * Shows one episode of the current podcast playlist and controls its playback and offline caching
 * through two bound services: an audio player and a download cache. onStart loads the playlist,
 * shows the track, binds both services and registers three local broadcast receivers, and onStop
 * undoes each of these steps. The receivers pass service events (playback state, position, track
 * changes, download progress, cache status) back into the seek bar, the play/pause buttons, the
 * status text and the options menu. User actions from the buttons, the context menu and the
 * options menu go to a service directly while it is bound, and as service intents otherwise. The
 * field trackIndex picks the shown item, and many helpers read it through getCurrentFile.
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

/**
 * Home activity for an episode screen. It uses the audio_episode_main layout, into which onCreate
 * inflates the episode_controls layout through a view stub. Nothing is shown until onStart has a
 * playlist and a valid track index.
 */
public class Podcast_1604905731_7ea7b0e963_Episode extends MivorioActivity {
	/**
	 * Receives broadcast messages related to the audio service.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Reacts to state, position, track and error broadcasts from the audio service. Updates
		 * that describe some other item are turned into a stopped look, so the screen never shows
		 * another episode's progress as its own.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				final String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				final int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem item = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

				// Any mismatch makes the state refer to a different item: a player type other than
				// 2, no playlist or item, a playlist current index other than the shown track, or
				// a current item that is not the same item. In each of these cases the bar goes to
				// 0, the play button shows and the time label blinks.
				if (playerType != 2
						|| playlist == null
						|| item == null
						|| (playlist.getCurrentIndex() != trackIndex)
						|| !item.isSameAs(playlist.getCurrentItem())) {
					resetSeekBar();
					updateControls(false);
					startBlink();
				} else {
					// Enum valueOf throws IllegalArgumentException for a name that matches no
					// PlaybackState constant, and NullPointerException when the STATE extra is
					// missing.
					AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
					updateStateUi(state);
					// Only when playback starts is the visibility of the go-to-current-track menu
					// item checked again.
					if (AudioService.PlaybackState.valueOf(stateName) == AudioService.PlaybackState.Playing) {
						updateShareItem();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates are matched by the item URI rather than by index, so an update
				// for another episode with the same index is ignored.
				final String itemUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");

				if (isCurrentTrack(itemUri)) {
					final int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					// The position is in milliseconds, the same unit as the bar maximum. It is
					// also stored in the cache service, so that restoreProgress can reopen the
					// episode at the same point.
					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					}
					if (audioCacheService != null) {
						audioCacheService.setPosition(itemUri, position);
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Not used here.
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				final int trackIdx = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// The screen follows a track change only when the service is playing this same
				// playlist; otherwise the shown episode stays.
				if (trackIdx != trackIndex && isPlaylistActive()) {
					showTrack(trackIdx);
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// The ERROR label is shown only while the audio service is bound, which means
				// onStop has not run since the last connection.
				if (audioService != null) {
					updateStatusText(CacheItem.CacheStatus.ERROR);
				}
			}
		}
	}

	/**
	 * Receives broadcast messages related to the audio cache service.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		/**
		 * Reacts to cache service broadcasts. Apart from LOADED, which is keyed by cache file
		 * name, each branch acts only when the broadcast URI equals the URI of the shown track.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (filename != null) {
					// Menu items are refreshed only when one of the two cache files this activity
					// uses has loaded: the shared file merged on connection or this activity's own
					// file.
					if (filename.equals("audio_cache.dat")
							|| filename.equals("Podcast_1604905731_7ea7b0e963_cache.dat")
					) {
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				// The non-empty check stops an empty URI from matching the empty string that
				// getCurrentFile returns when no track is shown.
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					hideDownloadProgress();
					updateMenuItems();
					updateStatusText(CacheItem.CacheStatus.DOWNLOADED);
					// The cache service records DOWNLOADED. When this track is also the one
					// playing, the current playback position is saved with the status in a single
					// call, and a position of -1 from the service means there is no position to
					// save.
					if (audioCacheService != null && playlist != null) {
						final CacheItem.CacheStatus status = CacheItem.CacheStatus.DOWNLOADED;
						if (isPlayingThisTrack()) {
							// isPlayingThisTrack has already confirmed that audioService is not
							// null, so getPosition is safe to call here.
							int position = audioService.getPosition();
							if (position != -1) {
								audioCacheService.setPositionAndStatus(fromUri, position, status);
							} else {
								audioCacheService.setStatus(fromUri, status);
							}
						} else {
							audioCacheService.setStatus(fromUri, status);
						}
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					// The deleted message stays for 4.5 seconds. After that the runnable replaces
					// it with the real status: PLAYING or PAUSED from the audio service when it
					// reports those, and the cache service's status for the track otherwise.
					setStatusMessage(context.getString(R.string.status_deleted));
					if (handler != null) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								CacheItem.CacheStatus status;

								// The service fields are read again when the runnable runs. If
								// onStop has cleared them by then, no status is written, but
								// updateMenuItems still hides the download items.
								if (audioService != null) {
									if (audioService.isPlaying()) {
										status = CacheItem.CacheStatus.PLAYING;
										updateStatusText(status);
									} else if (audioService.isPaused()) {
										status = CacheItem.CacheStatus.PAUSED;
										updateStatusText(status);
									} else {
										if (audioCacheService != null) {
											status = audioCacheService.getStatus(getCurrentFile());
											updateStatusText(status);
										}
									}
								} else {
									if (audioCacheService != null) {
										status = audioCacheService.getStatus(getCurrentFile());
										updateStatusText(status);
									}
								}

								updateMenuItems();
							}
						}, 4500L);
					}

					// The toast tells the user that the file has gone, even while the status line
					// shows the deleted message.
					Toast.makeText(Podcast_1604905731_7ea7b0e963_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					updateStatusText(CacheItem.CacheStatus.CANCELLED);
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					// A non-empty message from the broadcast is shown inside the error_message
					// format; a missing or empty one falls back to the generic ERROR label.
					String error_message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (error_message != null && error_message.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, error_message));
					} else {
						updateStatusText(CacheItem.CacheStatus.ERROR);
					}
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				final String itemUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (itemUri != null && itemUri.length() > 0 && itemUri.equals(getCurrentFile())) {
					final String status_str = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if (status_str != null) {
						// valueOf needs an exact constant name; any other string throws
						// IllegalArgumentException.
						final CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(status_str);
						updateStatusText(status);
						updateMenuItems();
					}
				}
			}
		}
	}

	/**
	 * Receives broadcast messages related to the file downloader.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {

		/**
		 * Reacts to progress, cancel and error broadcasts from the file downloader for the shown
		 * track only, and drives the download progress bar and the status line.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					final long progress_bytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					final long total_bytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
					// With a known total, for example 5,000,000 of 20,000,000 bytes, the bar gets
					// max 20,000,000 and progress 5,000,000 and stays visible. At 20,000,000 of
					// 20,000,000 the bar is hidden. A total of 0 or less shows only the count of
					// bytes received.
					if (total_bytes > 0) {
						setStatusMessage(FormatUtils.formatByteRange(context, progress_bytes, total_bytes, context.getString(R.string.downloading_x_of_y_bytesize)));
						// ProgressBar takes int values, so both byte counts go through
						// FormatUtils.toIntExact before use.
						final int pbIntProgress = FormatUtils.toIntExact(progress_bytes);
						final int pbIntMax = FormatUtils.toIntExact(total_bytes);

						if (downloadProgress == null) {
							downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
						}
						if (downloadProgress != null) {
							downloadProgress.setMax(pbIntMax);
							downloadProgress.setProgress(pbIntProgress);
							// The bar hides itself once the progress reaches the maximum, so a
							// finished download leaves no full bar on screen.
							downloadProgress.setVisibility(pbIntProgress < pbIntMax ? View.VISIBLE : View.GONE);
						}
					} else {
						setStatusMessage(FormatUtils.formatByteSize(context, progress_bytes, context.getString(R.string.downloading_x_bytesize)));
					}
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					// A cancelled or failed download hides the progress bar and refreshes the
					// download, cancel and delete menu items.
					updateStatusText(CacheItem.CacheStatus.CANCELLED);
					hideDownloadProgress();
					updateMenuItems();
				}

			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					String error_message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (error_message != null && error_message.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, error_message));
					} else {
						updateStatusText(CacheItem.CacheStatus.ERROR);
					}
					hideDownloadProgress();
					updateMenuItems();
				}
			}

		}
	}

	/**
	 * Tap handler for the play button and for the button area while paused. It plays the shown
	 * track with the player type that onStart read from the preferences.
	 */
	final class PlayClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			play(playerType);
			getString(R.string.Podcast_1604905731_7ea7b0e963_activity_title);
		}
	}

	/**
	 * Tap handler for the pause button and for the button area while playing.
	 */
	final class PauseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			pausePlayback();
		}
	}

	/**
	 * Position of the episode list activity within the activity class array. onCreate looks it up
	 * while the value is still -1.
	 */
	int activityIndex = -1;
	/**
	 * Index into playlist of the shown item. It stays -1 until showTrack accepts an index, and it
	 * is saved in the instance state under the key "Track".
	 */
	private int trackIndex = -1;
	private boolean shareEnabled = true;
	/**
	 * Replaced by the preference value on each onStart; STREAM applies only before the first
	 * start.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Static, so it is shared by every instance of this activity; it gates the download context
	 * items and the download group in the options menu.
	 */
	private static boolean downloadsEnabled = true;

	private AudioService audioService;
	/**
	 * Becomes true only once the connection has delivered a live service. audioBindPending is set
	 * as soon as bindService is called, and onStop unbinds when either flag is set, so a bind
	 * still in progress is released as well.
	 */
	private boolean audioBound;
	private boolean audioBindPending;
	private AudioCacheService audioCacheService;
	/**
	 * Only this flag, not cacheBindPending, makes onStop unbind the cache connection.
	 */
	private boolean cacheBound;
	private boolean cacheBindPending;

	private Playlist playlist;

	private static AdHelper adHelper = new AdHelper();

	/**
	 * Created on the main thread, so runnables posted to it, such as the delayed status refresh
	 * after a delete, run on the UI thread.
	 */
	private final Handler handler = new Handler();

	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver downloadReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	private LocalBroadcastManager localBroadcastManager;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	/**
	 * Tint for the control icons and time labels. applyTint replaces it with the toolbar theme's
	 * text color or with a color from applyColors.
	 */
	private int tintColor = 0xdfffffff;
	private int headerColor;

	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView statusText;
	private ProgressBar downloadProgress;

	/**
	 * Each listener exists once, so updateControls can switch the click action of the button area
	 * between them without creating new objects.
	 */
	private PlayClickListener playListener = new PlayClickListener();
	private PauseClickListener pauseListener = new PauseClickListener();

	/**
	 * These menu items are captured in onCreateOptionsMenu and stay null until the menu exists, so
	 * every method that updates them checks for null first.
	 */
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelItem;
	private MenuItem deleteItem;

	/**
	 * Returns the URI of the playlist item at trackIndex, or "" when there is no playlist or no
	 * item at that index. The receivers compare incoming URIs against this value.
	 */
	private final String getCurrentFile() {
		if (playlist != null) {
			AudioItem item=playlist.getItem(trackIndex);
			if (item != null) {
				return item.uri;
			}
		}

		return "";
	}

	/**
	 * True only for a non-empty URI equal to the shown track's URI.
	 */
	private boolean isCurrentTrack(String itemUri) {
		return itemUri != null && (itemUri.length() > 0) && itemUri.equals(getCurrentFile());
	}

	/**
	 * True when the bound audio service holds the same playlist as this screen, whichever track
	 * the service is on.
	 */
	private boolean isPlaylistActive() {
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Compares the shown track with the playlist's own current index and does not ask the service.
	 */
	private boolean isPlaylistCurrentTrack() {
		return (playlist != null) && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * Checks that the service holds this playlist and that its current index is the shown track.
	 * It does not check playing state, so callers test isPlaying or isPaused on top. A true result
	 * also guarantees that audioService is not null.
	 */
	private boolean isPlayingThisTrack() {
		return (audioService != null)
				&& (playlist != null)
				&& playlist.isSamePlaylist(audioService.getPlaylist())
				&& (audioService.currentIndex == trackIndex);
	}

	/**
	 * Looks up the bar on first use. onStop clears the field, so after a restart it is found again
	 * in the current view tree. Callers use the seekBar field directly after a non-null result.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		return seekBar;
	}

	/**
	 * Looks up the view lazily; when the layout has no such view, the call does nothing.
	 */
	private void setTotalTime(String timeString) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(timeString);
		}
	}

	private void setCurrentTime(String timeString) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(timeString);
		}
	}

	/**
	 * Current bar progress in milliseconds, which play sends as the resume position. Returns 0
	 * when there is no bar.
	 */
	private int getSeekPosition() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}

		return 0;
	}

	/**
	 * Shows exactly one of play or pause. It also points the click of the whole button area at the
	 * matching listener, so a tap anywhere in it pauses while playing and plays otherwise.
	 */
	private void updateControls(boolean isPlaying) {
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
	 * Sets the progress to 0 and the time label to "0:00" but leaves the bar's maximum as it was.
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

	@Override
	protected boolean isHomeActivity() {
		return true;
	}

	@Override
	public String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.Podcast_1604905731_7ea7b0e963_activity_title);
	}

	@Override
	protected String getActivityType() { return "Podcast Episode"; }

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	protected boolean isAdEnabled() {
		// Whether ads show is decided by AdHelper with the placement name "none".
		return adHelper.isEnabled(this, "none");
	}

	@Override
	public void loadAds() {
		// The banner goes into contentAdLayout; onCreate also loads a banner into the same layout.
		super.loadAds();

		LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, layout);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Obtained before anything else because onStart registers all three receivers through this
		// manager.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604905731_7ea7b0e963_activity_title);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.episode_controls);
			// With NO_ID the inflated root keeps its own id from the episode_controls layout.
			stub.setInflatedId(ViewStub.NO_ID);

			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}

		// Long presses on play, pause and the button area open the playback context menu built in
		// onCreateContextMenu.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playListener);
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

		if (activityIndex == -1) {
			activityIndex = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604905731_7ea7b0e963");
		}

		// The restored trackIndex is kept here, and onStart shows it once the playlist has been
		// loaded.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}

		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				final int trackIdx = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604905731_7ea7b0e963_PlaylistManager.getCurrentPlaylist();
				showTrack(trackIdx);
			}
		}

		LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, layout);

		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// -1 takes the tint from the toolbar theme, because no colors have been applied yet.
		applyTint(-1);
	}

	@Override
	protected void applyColors(int header, int tint) {
		// A header of -1 leaves the header color unchanged; the tint is passed on to applyTint in
		// either case.
		if (header != -1) {
			headerColor = header;
			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if (controls != null) {
				controls.setBackgroundColor(headerColor);
			}
			LinearLayout headerLayout = (LinearLayout) findViewById(R.id.episode_header);
			if (headerLayout != null) {
				headerLayout.setBackgroundColor(headerColor);
			}
		}
		applyTint(tint);
	}

	/**
	 * With -1 the tint is the text color of the theme named by the toolbar_theme attribute. If the
	 * theme has no such attribute (id 0), the previous tintColor is kept. SRC_IN recolors only the
	 * opaque pixels of the icons.
	 */
	private void applyTint(int color) {
		if (color == -1) {
			final int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (theme != 0) {
				tintColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, theme));
			}
		} else {
			tintColor = color;
		}

		ImageView iv;
		iv = (ImageView) findViewById(R.id.play);
		if (iv != null) iv.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		iv = (ImageView) findViewById(R.id.pause);
		if (iv != null) iv.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);

		TextView tv;
		tv = (TextView) findViewById(R.id.time_current);
		if (tv != null) tv.setTextColor(tintColor);
		tv = (TextView) findViewById(R.id.status_text);
		if (tv != null) tv.setTextColor(tintColor);
		tv = (TextView) findViewById(R.id.time_total);
		if (tv != null) tv.setTextColor(tintColor);
		tv = (TextView) findViewById(R.id.track_text);
		if (tv != null) tv.setTextColor(tintColor);
		tv = (TextView) findViewById(R.id.date_text);
		if (tv != null) tv.setTextColor(tintColor);
	}

	/**
	 * Adds an item only when its id is not already in the menu, so a repeated call cannot create
	 * duplicates.
	 */
	static private void addMenuItem(ContextMenu menu, int item, int title) {
		if (menu.findItem(item) == null) {
			menu.add(0, item, 0, title);
		}
	}

	/**
	 * Builds the context menu with item ids 11 to 19, which onContextItemSelected handles. It adds
	 * nothing beyond the header unless the cache service is bound and a playlist is loaded.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) {
			return;
		}

		menu.setHeaderTitle(R.string.audio_context_menu_title);


		if (audioCacheService != null && playlist != null) {
			AudioItem currentItem = playlist.getItem(trackIndex);

			// A downloadable item that is not yet cached gets download, cancel and stream choices;
			// the else branch below covers cached or non-downloadable items.
			if (currentItem != null && currentItem.isDownloadable() && !audioCacheService.isCached(getCurrentFile())) {
				if (downloadsEnabled && canDownload(getCurrentFile())) {
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}

				if (isQueuedOrDownloading(getCurrentFile())) {
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}

				CacheItem.CacheStatus status = getCacheStatus(getCurrentFile());
				// Stream is offered only when the cache status is none of STREAMING, DOWNLOADING,
				// DOWNLOADED, PLAYING or PAUSED; for example NONE or ERROR allows it.
				if (status != CacheItem.CacheStatus.STREAMING
						&& status != CacheItem.CacheStatus.DOWNLOADING
						&& status != CacheItem.CacheStatus.DOWNLOADED
						&& status != CacheItem.CacheStatus.PLAYING
						&& status != CacheItem.CacheStatus.PAUSED) {

					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
				}

				// isPlayingThisTrack ensures audioService is non-null before isPlaying is called.
				if (isPlayingThisTrack() && audioService.isPlaying()) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}

			} else {
				if (audioService == null) {
					if (!isPlayingThisTrack() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				} else {
					// Play is offered unless this track is the one playing; pause only while it
					// plays; stop while it plays or is paused.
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

			// Rewind appears only when the bar has moved past 0. The field is null after onStop,
			// which hides the item.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}

			// Delete is offered for any cached file, whether or not it is downloadable.
			if (audioCacheService.isCached(getCurrentFile())) {
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
			// Download-and-play builds a PendingIntent that plays this track and hands it to the
			// download. The fresh request code from RequestCodes.next keeps this PendingIntent
			// apart from earlier ones. Without a bound cache service, the same request goes out as
			// a DOWNLOAD service intent carrying the AUTOPLAY extras.
			case 11:
				if (playlist != null) {
					final AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null) {
						int requestCode = RequestCodes.next();
						final PendingIntent autoplayIntent = Podcast_1604905731_7ea7b0e963.createPlayPendingIntent(this, playlist, trackIndex, currentItem.title, requestCode);
						if (audioCacheService != null) {
							audioCacheService.download(getCurrentFile(), false, true, autoplayIntent);
						} else {
							Intent iDownload = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							iDownload.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
							iDownload.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							iDownload.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoplayIntent);
							startService(iDownload);
						}
						getString(R.string.Podcast_1604905731_7ea7b0e963_activity_title);
					}
				}
				return true;
			// A download without autoplay, sent to the bound service or, when it is unbound, as a
			// service intent.
			case 12:
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentFile(), false);
				} else {
					Intent iDownload = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					iDownload.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
					iDownload.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(iDownload);
				}
				return true;
			// Cancel reaches only a bound cache service; when it is unbound, the tap does nothing.
			case 13:
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentFile());
				}
				return true;
			// Stream forces STREAM whatever the preference says; play at 15 uses the preferred
			// type.
			case 14:
				play(PlayerType.STREAM);
				getString(R.string.Podcast_1604905731_7ea7b0e963_activity_title);
				return true;
			case 15:
				play(playerType);
				getString(R.string.Podcast_1604905731_7ea7b0e963_activity_title);
				return true;
			case 16:
				if (isPlayingThisTrack()) {
					pausePlayback();
				}
				return true;
			// STOP is sent only when the service holds this playlist, so another screen's playback
			// is not stopped.
			case 17:
				if (isPlaylistActive()) {
					Intent iStop = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(iStop);
				}
				return true;
			// Seeks the service to 0 and saves 0 for the playlist's current item, which may differ
			// from the shown track. The bar is reset only when the service is on the shown track.
			case 18:
				if (isPlaylistActive()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							audioCacheService.setPosition(currentItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isPlayingThisTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			// Deletes through the bound service, or with a DELETE service intent when it is
			// unbound.
			case 19:
				if (audioCacheService != null) {
					audioCacheService.delete(getCurrentFile());
				} else {
					Intent iDelete = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					iDelete.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
					startService(iDelete);
				}
				return true;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Inflates the options menu and keeps references to the items that update methods toggle
	 * later. When sharing is enabled, share always sits in the action bar with its icon; otherwise
	 * it is removed. The result comes from the base class's createOptionsMenu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if (shareEnabled) {
			final MenuItem item = menu.findItem(R.id.share);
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

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Go-to-current shows when the service holds this playlist, the playlist has a current
		// index, and that index is not the shown track.
		if (gotoCurrentItem != null) {
			if (playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				gotoCurrentItem.setVisible(samePlaylist && currentIndex != -1 && currentIndex != trackIndex);
			} else {
				gotoCurrentItem.setVisible(false);
			}
		}

		// The download group is decided only when downloads are enabled, the cache service is
		// bound and a playlist is loaded; otherwise all three items are hidden.
		if (downloadsEnabled && audioCacheService != null && playlist != null) {
			String uri = getCurrentFile();
			AudioItem currentItem = playlist.getItem(trackIndex);
			boolean needsDownload = (currentItem != null && currentItem.isDownloadable() && !audioCacheService.isCached(uri));
			if (downloadItem != null) {
				downloadItem.setVisible(needsDownload && canDownload(uri));
			}
			if (cancelItem != null) {
				// Here cancel shows while the item is queued or downloading.
				cancelItem.setVisible(needsDownload && isQueuedOrDownloading(uri));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(currentItem != null && currentItem.isDownloadable() && audioCacheService.isCached(getCurrentFile()));
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelItem != null) {
				cancelItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}

        return super.onPrepareOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Handle item selection
		switch (item.getItemId()) {
			// Jumps the screen to the playlist's current item, or shows a toast when there is no
			// current item or no playlist.
			case R.id.goto_current_track:
				if (playlist != null) {
					int itemIndex = playlist.getCurrentIndex();
					if (itemIndex != -1) {
						showTrack(itemIndex);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return true;
			// Same rewind steps as context item 18.
			case R.id.rewind:
				if (isPlaylistActive()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							audioCacheService.setPosition(currentItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isPlayingThisTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			case R.id.download:
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentFile(), false);
				} else {
					Intent iDownload = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					iDownload.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
					iDownload.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(iDownload);
				}
				return true;
			case R.id.cancel_download:
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentFile());
				}
				return true;
			case R.id.delete:
				if (audioCacheService != null) {
					audioCacheService.delete(getCurrentFile());
				} else {
					Intent iDelete = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					iDelete.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
					startService(iDelete);
				}
				return true;
			// Builds share text of the form title (artist, album, date) followed by the URI. For
			// example, title "Ep 5" with artist "Host" and album "Show" gives "Ep 5 (Host, Show) "
			// plus the item URI. A date that DateParser cannot read is left out, so a date alone
			// can yield "Ep 5 ()".
			case R.id.share:
				String text = "";
				String title = getTitle().toString();
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);

					if (audioItem != null) {
						String titleString = audioItem.title;
						final String artistString = audioItem.artist;
						final String albumString = audioItem.album;
						final String dateString = audioItem.date;

						final boolean haveArtistName = (artistString != null && artistString.length() > 0);
						final boolean haveAlbumName = (albumString != null && albumString.length() > 0);
						final boolean haveDate = (dateString != null && dateString.length() > 0);

						if (haveArtistName || haveAlbumName || haveDate) {
							titleString = titleString + " (";
							if (haveArtistName) {
								titleString += artistString;
								if (haveAlbumName) {
									titleString += ", " + albumString;
								}
								if (haveDate) {
									Date date = DateParser.parse(dateString);
									if (date != null) {
										titleString += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (haveAlbumName) {
								titleString += albumString;
								if (haveDate) {
									Date date = DateParser.parse(dateString);
									if (date != null) {
										titleString += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (haveDate) {
								Date date = DateParser.parse(dateString);
								if (date != null) {
									titleString += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							titleString += ")";
						}

						text = titleString + " " + audioItem.uri;
					}

					// With a playlist loaded, the built text replaces the title even when it is
					// still empty because no item exists at trackIndex. Without a playlist, the
					// activity title is shared.
					title = text;
				}

				intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				// The chosen text is wrapped in the listening_to string and sent as plain text.
				intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
				startActivity(intent);
				return true;

			case R.id.stop:
				if (isPlaylistActive()) {
					Intent iStop = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(iStop);
				}
				return true;
			// Opens the podcast preferences. The chosen player type takes effect on the next
			// onStart.
			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public void onNewIntent(Intent intent) {
		// setIntent makes later getIntent calls in onStart see this intent. The playlist is
		// replaced only when the manager has one, and the track changes only when the TRACK_INDEX
		// extra is present.
		if (intent != null) {
			setIntent(intent);

			Playlist newPlaylist = Podcast_1604905731_7ea7b0e963_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}

			final int trackIdx = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIdx != -1) {
				showTrack(trackIdx);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Saves the shown index; onCreate reads it back under the same key.
		savedInstanceState.putInt("Track", trackIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Stops the blink timer so it does not keep toggling the view of a destroyed activity.
		if (blinkTimer != null) {
			blinkTimer.stop();
		}

		super.onDestroy();
	}

	/**
	 * Acts only when the service is on the shown track. It marks the cache status PAUSED first,
	 * then sends the PAUSE intent to the audio service.
	 */
	private void pausePlayback() {
		if (isPlayingThisTrack()) {
			if (audioCacheService != null) {
				audioCacheService.setStatus(getCurrentFile(), CacheItem.CacheStatus.PAUSED);
			}

			Intent iPause = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(iPause);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// The playlist is fetched from the manager only when none is held, so it survives a stop
		// and restart.
		if (playlist == null) {
			playlist = Podcast_1604905731_7ea7b0e963_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			// A track already shown wins over the TRACK_INDEX extra of the launch intent.
			if (trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					final int trackIdx = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIdx != -1) {
						showTrack(trackIdx);
					}
				}
			}
		}

		playerType = PodcastPreferences.getPlayerType(this);

		// Binding uses the START intent with player type 2. The pending flag stops a second bind
		// while the first is still waiting for its connection.
		if (!audioBound && !audioBindPending) {
			audioBindPending = true;
			Intent iStart = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			iStart.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(iStart, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Start audio cache service
		if (!cacheBound && !cacheBindPending) {
			// The cache service is started as well as bound, so unbinding in onStop does not end
			// it on its own account. BIND_IMPORTANT raises its priority while bound.
			cacheBindPending = true;
			Intent iStart = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(iStart);

			bindService(iStart, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheBound && audioCacheService != null) {
			// When already bound, these are the same two steps the cache connection runs: merge
			// the shared cache file, then select this activity's own file.
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604905731_7ea7b0e963_cache.dat");
		}

		// Each receiver is registered only while its field is null, and onStop clears the fields,
		// so every start registers it exactly once.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				localBroadcastManager.registerReceiver(audioReceiver, filter);
			}
		}
		if (downloadReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloadReceiver = new FileDownloaderReceiver();
			if (downloadReceiver != null) {
				localBroadcastManager.registerReceiver(downloadReceiver, filter);
			}
		}
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				localBroadcastManager.registerReceiver(cacheReceiver, filter);
			}
		}

		// This does nothing while audioService is null; the audio connection calls it again once
		// the service arrives.
		syncSeekBar();
	}

	/**
	 * Looks up the bar again and fills it from the live player when the service is prepared on
	 * this track, or from the position saved in the cache otherwise. It also installs the drag
	 * listener and sets play/pause to match. It needs a bound audio service and does nothing
	 * without one.
	 */
	private void syncSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean isCurrentService = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
			boolean isCurrentTrack = isCurrentService && audioService.currentIndex == trackIndex;

			// The maximum comes from getDuration here, while showTrack sets it from the item's
			// duration in seconds times 1000.
			if (audioService.isPrepared() && isCurrentTrack) {
				int max = audioService.getDuration();
				seekBar.setMax(max);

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

				// The progress updater starts only while playing; once it runs, it posts itself
				// again every second.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}

			} else {
				int position;
				// When the service is not on this track, the last position stored for the item in
				// the cache service is shown instead.
				AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
				if (audioCacheService != null && item != null) {
					position = audioCacheService.getPosition(item.uri);
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					// With no cache service or no item, only the bar goes back to 0; the time
					// label keeps its text.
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
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							// Only user drags act. The service seeks only when it is on this
							// track, but the label and the saved position always follow the drag,
							// so a later play resumes from there through getSeekPosition.
							if (fromUser) {
								if (audioService != null) {
									boolean isCurrentService = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
									if (isCurrentService && audioService.currentIndex == trackIndex) {
										audioService.seekTo(progress);
									}
									setCurrentTime(FormatUtils.formatMilliseconds(progress));
									if (audioCacheService != null) {
										audioCacheService.setPosition(getCurrentFile(), progress);
									}
								}
							}
						}
					}
			);

			// The pause button shows only while the service plays this exact track.
			updateControls(audioService.isPlaying() && isCurrentTrack);
		}

	}

	/**
	 * Moves the bar once a second while the service plays. Each run posts the next one only while
	 * playing, so the chain ends on pause, stop, unbind or when onStop clears the bar.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (seekBar == null) return;
			if (audioService == null) return;
			if (!audioService.isPlaying() && !audioService.isPaused()) return;

			boolean isPlaylist = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
			boolean isThisTrack = isPlaylist && audioService.currentIndex == trackIndex;

			// Only the shown track moves the bar; a run for another track still posts the next
			// tick while the service is playing.
			if (isThisTrack) {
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
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

		// The cache service is handed to release before the unbind below clears the field.
		AudioCacheService.release(this, audioCacheService);

		// The audio connection is unbound even when the bind is still pending, and all three audio
		// fields are reset together.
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
		// Each receiver is unregistered and its field cleared, so the next onStart registers a new
		// one.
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

		// Both cached views are cleared, so lazy lookups after a restart find the current views.
		statusText = null;
		seekBar = null;
	}

	/**
	 * Receives the audio service through a WeakBinder reference. It then reconciles the playlists:
	 * the service gets this screen's playlist, or this screen takes the service's playlist, or,
	 * with no playlist here, it adopts the service's playlist.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			audioService = (AudioService) ((WeakBinder) binder).reference.get();
			// The reference can be empty; in that case audioBound stays false and nothing else
			// runs.
			if (audioService == null) return;

			audioBound = true;

			syncSeekBar();

			if (playlist != null) {
				Playlist servicePlaylist = audioService.getPlaylist();

				// A service with no playlist, or an empty one, takes this screen's playlist and
				// player type 2.
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				} else if (playlist.isSamePlaylist(servicePlaylist)) {
					// For the same playlist the service's instance is used, so current index and
					// state here match the service.
					playlist = servicePlaylist; // use the one from the service
				} else {
					if (!(servicePlaylist != null && (servicePlaylist.state == AudioService.PlaybackState.Preparing
							|| servicePlaylist.state == AudioService.PlaybackState.Playing)
							|| servicePlaylist.state == AudioService.PlaybackState.Paused)) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
				}

				// Rebuilds the options menu so that go-to-current and the download items reflect
				// the new service.
				supportInvalidateOptionsMenu();

				// When the service is paused on this very item, blinking stops and the time label
				// stays steady.
				if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused) {
					AudioItem item = playlist.getCurrentItem();
					if (item != null && item.isSameAs(audioService.getCurrentItem())) {
						stopBlink();
					}

				}
			} else {
				// With no playlist of its own, the screen adopts the service's playlist only when
				// the player type is 2 and the playlist names this activity. That means either its
				// class name is equal to this class's name or its activityName is a substring of
				// it; the screen then shows the service's current track.
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() > 0) {
					if (audioService.getPlayerType() == 2) {
						String myClass = Podcast_1604905731_7ea7b0e963_Episode.this.getClass().getName();
						if (myClass.equals(servicePlaylist.activityClassName) || myClass.contains(servicePlaylist.activityName)) {
							playlist = servicePlaylist;
							showTrack(playlist.getCurrentIndex());
						}
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Clears the service after an unexpected disconnect; audioBindPending is left as it
			// is, so onStop still unbinds.
			audioBound = false;
			audioService = null;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {

		// Receives the cache service, merges the shared "audio_cache.dat" into it and selects this
		// activity's own cache file. Then it shows the track's cache status, its saved position
		// and the menu state.
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
			cacheBound = true;

			if (audioCacheService != null) {
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604905731_7ea7b0e963_cache.dat");
				if (playlist != null) {
					AudioItem item=playlist.getItem(trackIndex);
					if (item != null) {
						refreshCacheStatus(item.uri);

						// The saved position is restored only when the audio service is not on
						// this track, because syncSeekBar then takes the live position instead.
						boolean isServiceActive = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
						if (!isServiceActive) {
							restoreProgress(item.uri);
						}
					}

					updateMenuItems();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			cacheBound = false;
			audioCacheService = null;
		}
	};

	/**
	 * Sets the bar and the time label from the position the cache service stored for the URI. When
	 * the cache service is unbound, it does nothing.
	 */
	private void restoreProgress(String uri) {
		if (audioCacheService != null) {
			int position = audioCacheService.getPosition(uri);
			// A saved position of 0 or less puts the bar back to the start.
			if (position > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(position);
					setCurrentTime(FormatUtils.formatMilliseconds(position));
				}
			} else {
				resetSeekBar();
			}
		}
	}

	/**
	 * Writes any text to the status line, looking the view up once and skipping the write when the
	 * layout has no such view.
	 */
	private void setStatusMessage(String message) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null) {
			statusText.setText(message);
		}
	}

	/**
	 * STOPPED and READY clear the status line; any other status shows its label from getLabel.
	 */
	private void updateStatusText(CacheItem.CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null) {
			if (status == CacheItem.CacheStatus.STOPPED || status == CacheItem.CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Returns NONE while the cache service is unbound, so callers can compare the result without a
	 * null check.
	 */
	private CacheItem.CacheStatus getCacheStatus(String uri) {
		if (audioCacheService != null) {
			return audioCacheService.getStatus(uri);
		} else {
			return CacheItem.CacheStatus.NONE;
		}
	}

	private void refreshCacheStatus(String uri) {
		if (audioCacheService != null) {
			updateStatusText(audioCacheService.getStatus(uri));
		}
	}

	/**
	 * True only for DOWNLOADING; a queued item returns false.
	 */
	private boolean isDownloading(String uri) {
		boolean result = false;

		if (audioCacheService == null) {
			result = false;
		} else {
			CacheItem.CacheStatus status = audioCacheService.getStatus(uri);
			result = (status == CacheItem.CacheStatus.DOWNLOADING);
		}

		return result;
	}

	/**
	 * True for QUEUED or DOWNLOADING; false when the cache service is unbound.
	 */
	private boolean isQueuedOrDownloading(String uri) {
		boolean result = false;

		if (audioCacheService == null) {
			result = false;
		} else {
			CacheItem.CacheStatus status = audioCacheService.getStatus(uri);
			result = (status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING);
		}

		return result;
	}

	/**
	 * False while unbound. Otherwise true for every status except QUEUED, DOWNLOADING, DOWNLOADED
	 * and PLAYING, so NONE, CANCELLED, ERROR and PAUSED all allow a download.
	 */
	private boolean canDownload(String uri) {
		boolean result = false;

		if (audioCacheService == null) {
			result = false;
		} else {
			CacheItem.CacheStatus status = audioCacheService.getStatus(uri);
			result = (status != CacheItem.CacheStatus.QUEUED)
					&& (status != CacheItem.CacheStatus.DOWNLOADING)
					&& (status != CacheItem.CacheStatus.DOWNLOADED)
					&& (status != CacheItem.CacheStatus.PLAYING);
		}

		return result;
	}

	/**
	 * Switches the screen to another playlist item. An index with no item returns early and leaves
	 * trackIndex and the views unchanged. Otherwise it fills title, track count, date and
	 * description, sets cache status and seek bar state, and refreshes menu and playback controls.
	 */
	private void showTrack(int trackIdx) {
		if (playlist == null) {
			return;
		}
		String dateString="";
		String title;
		String artistString;
		String albumString;
		String description;

		AudioItem item=playlist.getItem(trackIdx);

		if (item == null) {
			return;
		}

		trackIndex = trackIdx;
		title = item.title;
		description = item.description;

		// A parsable date becomes a relative span such as an abbreviated "3 days ago", counted in
		// whole minutes from now; an unparsable date is shown as stored.
		if (item.date != null && item.date.length() > 0) {
			Date date = DateParser.parse(item.date);
			Date now = new Date();
			if (date != null) {
				dateString = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
				dateString = item.date;
			}
		}

		artistString = "";
		albumString = "";

		TextView tv = (TextView)findViewById(R.id.title_text);
		if (tv != null) {
			tv.setText(title);
		}
		tv = (TextView)findViewById(R.id.track_text);
		// The track label gets the 1-based position and the playlist size, so index 0 of 12 items
		// passes 1 and 12.
		if (trackIndex != -1 && playlist != null) {
			String trackString = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			if (tv != null) {
				tv.setText(trackString);
				tv.setVisibility(View.VISIBLE);
			}
		} else {
			if (tv != null) {
				tv.setVisibility(View.GONE);
			}
		}

		tv = (TextView) findViewById(R.id.date_text);
		if (dateString != null && dateString.length() > 0) {
			if (tv != null) {
				tv.setText(dateString);
				tv.setVisibility(View.VISIBLE);
			}
		} else {
			if (tv != null) {
				tv.setVisibility(View.GONE);
			}
		}

		TextView descriptionText = (TextView) findViewById(R.id.description_text);
		if (descriptionText != null) {
			// A null description is replaced by the no_description string; an empty one is shown
			// as it is.
			descriptionText.setText(description == null ? getString(R.string.no_description) : description);
		}

		TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView) findViewById(R.id.artist_text);

		// artistString and albumString are both set to "" above, so the builder stays empty and
		// the heading, line and text are hidden.
		StringBuilder artistBuilder = new StringBuilder();
		if (artistString != null && artistString.length() > 0) {
			artistBuilder.append(artistString);
		}
		if (albumString != null && albumString.length() > 0) {
			if (artistBuilder.length() > 0) {
				artistBuilder.append(", ");
			}
			artistBuilder.append(albumString);
		}

		int completeLength = artistBuilder.length();
		boolean haveArtist = (completeLength > 0);

		if (haveArtist) {
			if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
			if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
			if (artistText != null) {
				artistText.setText(artistBuilder.toString());
				artistText.setVisibility(View.VISIBLE);
			}
		} else {
			if (artistHeading != null) artistHeading.setVisibility(View.GONE);
			if (artistLine != null) artistLine.setVisibility(View.GONE);
			if (artistText != null) artistText.setVisibility(View.GONE);
		}

		// The download bar stays visible only while the cache service reports DOWNLOADING for this
		// item.
		refreshCacheStatus(item.uri);
		if (getCacheStatus(item.uri) != CacheItem.CacheStatus.DOWNLOADING) {
			hideDownloadProgress();
		}

		// A duration of 0 or less leaves the total label and the bar maximum as the previous track
		// left them.
		if (item.duration > 0) {
			setTotalTime(FormatUtils.formatDuration(item.duration));
			if (getSeekBar() != null) {
				// duration is in seconds and the bar works in milliseconds, so 90 s gives a
				// max of 90,000.
				seekBar.setMax(item.duration * 1000);
			}
		}
		// Runs after the maximum is set, because SeekBar clamps progress to its maximum.
		restoreProgress(item.uri);

		updateShareItem();
		updateMenuItems();
		updatePlaybackUi();

		getString(R.string.Podcast_1604905731_7ea7b0e963_activity_title);
		new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, activityIndex)).append(")");
	}

	/**
	 * Looks up the download bar lazily and hides it when it exists.
	 */
	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}

		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Updates the visibility of the go-to-current item: shown when the service plays this playlist
	 * and its current index is not the shown track. The menu is rebuilt only when the visibility
	 * actually changes.
	 */
	private void updateShareItem() {
		if (gotoCurrentItem != null) {
			boolean currentState = gotoCurrentItem.isVisible();

			boolean newState = (audioService != null) && (trackIndex != -1) && isPlaylistActive() && !isPlaylistCurrentTrack();

			if (currentState != newState) {
				gotoCurrentItem.setVisible(newState);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Recomputes download, cancel and delete visibility. Without a cache service or playlist all
	 * three are hidden. supportInvalidateOptionsMenu runs only when at least one item changed, and
	 * onPrepareOptionsMenu then recomputes the same items.
	 */
	private void updateMenuItems() {
		boolean changed = false;
		if (audioCacheService != null && playlist != null) {
			String uri = getCurrentFile();
			AudioItem currentItem = playlist.getItem(trackIndex);
			boolean needsDownload = currentItem != null && currentItem.isDownloadable() && !audioCacheService.isCached(uri);

			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean newVisible = needsDownload && canDownload(uri);
				if (visible != newVisible) {
					downloadItem.setVisible(newVisible);
					changed = true;
				}
			}

			if (cancelItem != null) {
				boolean visible = cancelItem.isVisible();
				// Here cancel shows only while the status is DOWNLOADING.
				boolean newVisible = needsDownload && isDownloading(uri);
				if (visible != newVisible) {
					cancelItem.setVisible(newVisible);
					changed = true;
				}
			}

			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				boolean newVisible = currentItem != null && currentItem.isDownloadable() && audioCacheService.isCached(getCurrentFile());
				if (visible != newVisible) {
					deleteItem.setVisible(newVisible);
					changed = true;
				}
			}

		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				changed = true;
			}
			if (cancelItem != null && cancelItem.isVisible()) {
				cancelItem.setVisible(false);
				changed = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				changed = true;
			}
		}

		if (changed) {
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Sets buttons, blinking and status text from the state the bound service reports. Nothing
	 * happens while the service is unbound.
	 */
	private void updatePlaybackUi() {
		if (audioService != null) {
			updateControls(audioService.isPlaying());
			AudioService.PlaybackState state = audioService.getState();
			CacheItem.CacheStatus status;
			// resolveStatus prefers the cache's own status for the file and falls back to PLAYING
			// when the cache reports NONE.
			if (state == AudioService.PlaybackState.Playing) {
				syncSeekBar();
				startBlink();
				status = resolveStatus(getCurrentFile(), CacheItem.CacheStatus.PLAYING);
				updateStatusText(status);
			} else if (state == AudioService.PlaybackState.Paused) {
				stopBlink();
				status = CacheItem.CacheStatus.PAUSED;
				updateStatusText(status);
			} else if (state == AudioService.PlaybackState.Stopped) {
				resetSeekBar();
				startBlink();
				status = resolveStatus(getCurrentFile(), CacheItem.CacheStatus.STOPPED);
				updateStatusText(status);
			} else if (state == AudioService.PlaybackState.Preparing) {
				startBlink();
				// Show buffering while a streamed item prepares.
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						if (item.isDownloadable()) {
							if (audioCacheService == null || !audioCacheService.isCached(item.uri)) {
								setStatusMessage(getString(R.string.buffering));
							}
						}
					}
				}
				// Preparing returns after the buffering message and touches neither the bar nor
				// the status label.
				return;
			}
		}
	}

	// Applies a playback state reported by the audio service to the controls and status text.
	private void updateStateUi(AudioService.PlaybackState state) {
		updateControls(state == AudioService.PlaybackState.Playing);
		CacheItem.CacheStatus status;
		// Same steps as updatePlaybackUi, but for a state passed in from a STATE_CHANGED
		// broadcast.
		if (state == AudioService.PlaybackState.Playing) {
			syncSeekBar();
			startBlink();
			status = resolveStatus(getCurrentFile(), CacheItem.CacheStatus.PLAYING);
			updateStatusText(status);
		} else if (state == AudioService.PlaybackState.Paused) {
			stopBlink();
			status = CacheItem.CacheStatus.PAUSED;
			updateStatusText(status);
		} else if (state == AudioService.PlaybackState.Stopped) {
			resetSeekBar();
			startBlink();
			status = resolveStatus(getCurrentFile(), CacheItem.CacheStatus.STOPPED);
			updateStatusText(status);
		} else if (state == AudioService.PlaybackState.Preparing) {
			startBlink();
			if (playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null && item.isDownloadable()
						&& (audioCacheService == null || !audioCacheService.isCached(item.uri))) {
					setStatusMessage(getString(R.string.buffering));
				}
			}
		}
	}

	private void startAudio(Intent intent) {
		startService(intent);
		// The intent both starts the service and, when it is not yet bound, binds it. When already
		// bound, only the bar is synced.
		if (!audioBound) {
			audioBindPending = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			syncSeekBar();
		}
	}

	/**
	 * Example: with the cache reporting NONE and a default of PLAYING, the result is PLAYING; with
	 * the cache reporting DOWNLOADED, DOWNLOADED wins over the default.
	 */
	private CacheItem.CacheStatus resolveStatus(String uri, CacheItem.CacheStatus defaultStatus) {
		CacheItem.CacheStatus result;
		if (audioCacheService != null) {
			result = audioCacheService.getStatus(uri);
		} else {
			result = CacheItem.CacheStatus.NONE;
		}

		if (result == CacheItem.CacheStatus.NONE) {
			result = defaultStatus;
		}

		return result;
	}

	/**
	 * Plays the shown track when trackIndex is valid, after handing the playlist to a bound
	 * service with autoplay on. Local files and assets play directly. A downloadable non-live item
	 * plays from the cache, streams under the STREAM type, or is downloaded with autoplay when
	 * canDownload allows it. Other items start nothing here. The bar position is sent as SEEK_TO
	 * and saved for the item.
	 */
	private void play(PlayerType playerType) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}
			AudioItem item = playlist.getItem(trackIndex);
			if (item == null) {
				return;
			}
			if (item.isLocalFile() || item.isAsset()) {
				// Directly playable, no caching needed
				Intent iPlay = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
				iPlay.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
				iPlay.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
				int position = getSeekPosition();
				iPlay.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
				if (audioCacheService != null) {
					audioCacheService.setPosition(item.uri, position);
				}
				updateStatusText(CacheItem.CacheStatus.PLAYING);
				startAudio(iPlay);
			} else if (!item.isLiveStream() && item.isDownloadable()) {
				// Without a bound cache service a downloadable item cannot be checked or fetched,
				// so the user only sees a toast.
				if (audioCacheService == null) {
					Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				} else if (audioCacheService.isCached(item.uri)) {
					Intent iPlay = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					iPlay.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					iPlay.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					int position = getSeekPosition();
					iPlay.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
					audioCacheService.setPosition(item.uri, position);
					// The label reads STREAMING when the service is already streaming this item
					// and PLAYING otherwise.
					updateStatusText(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isStreaming()
							? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
					startAudio(iPlay);
				} else if (playerType == PlayerType.STREAM) {
					Intent iPlay = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					iPlay.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					iPlay.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					int position = getSeekPosition();
					iPlay.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
					audioCacheService.setPosition(item.uri, position);
					// Streaming is labelled PLAYING only when the service already plays this item
					// from a local file.
					updateStatusText(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()
							? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING);
					startAudio(iPlay);
				} else if (canDownload(item.uri)) {
					// An empty URI skips the download silently; missing external storage shows a
					// toast instead.
					String uri = item.uri;
					if (uri != null && uri.length() > 0) {
						if (StorageUtils.isStorageAvailable()) {
							audioCacheService.setPosition(item.uri, getSeekPosition());
							// The second argument true asks for a download with autoplay; a false
							// result shows the unable-to-start toast.
							if (!audioCacheService.download(uri, true)) {
								Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

	/**
	 * Visibility for the next blink tick; each tick applies it to the time label and then inverts
	 * it.
	 */
	private boolean blinkOn;

	/**
	 * Toggles the current-time label between visible and invisible on each timer tick. Before the
	 * label has been looked up, a tick does nothing.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {

		@Override
		public void run() {
			if (currentTimeView != null) {
				int visibility = blinkOn ? View.VISIBLE : View.INVISIBLE;

				currentTimeView.setVisibility(visibility);

				blinkOn = !blinkOn;
			}

		}
	});

	/**
	 * Stopping leaves the label with whatever visibility the last tick gave it.
	 */
	private void stopBlink() {
		if (blinkTimer != null) {
			blinkTimer.stop();
		}
	}

	/**
	 * Starts only when the time label is known and forces it visible right away, so blinking
	 * begins from a shown label.
	 */
	private void startBlink() {
		if (blinkTimer != null) {
			if (currentTimeView != null) {
				blinkTimer.start();
				currentTimeView.setVisibility(View.VISIBLE);
			}
		}
	}
}
