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
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class Audio409663
extends MivorioActivity
implements View.OnClickListener, PlaylistAdapter2.ItemClickListener, PlaylistAdapter2.ContextMenuListener {

	private static boolean firstLaunch = true;

	/**
	 * Shared by every instance of this activity; isAdEnabled asks it whether ads of type "none"
	 * are enabled for this activity.
	 */
	private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

	/**
	 * URI of the last live stream whose status page failed to download. isNewBadHtml compares
	 * against it so that stream's page is not requested again, and it is saved and restored under
	 * the "LastBad7Html" key. It is volatile so that a write from the download error callback is
	 * seen by readers on other threads.
	 */
	private volatile String lastBadHtml;
	/**
	 * True between cacheConnection's onServiceConnected and onStop's unbind; onStart uses it to
	 * decide whether to start and bind the cache service again.
	 */
	private boolean cacheBound;
	/**
	 * Bound cache service, or null before connection and after onStop. Context-menu actions fall
	 * back to sending intents to AudioCacheService when it is null.
	 */
	private AudioCacheService cacheService;
	private CacheSnapshot cacheController;

	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing. It is compared
	 * against the no_track string to tell a real title from the placeholder, and it is saved as
	 * "StatusText" so the title survives recreation.
	 */
	private String statusText;
	/**
	 * Whether the track arrays need the playlist manager to expand them. It chooses between
	 * loading and building in onCreate, and gates the reload in onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, track 0 is played as soon as both the playlist and the service exist;
	 * onServiceConnected and populateList clear it after that attempt.
	 */
	private boolean autoPlayPending;
	private View trackInfoView;
	/**
	 * Set true when the framework asks for a non-configuration instance and reset to false on
	 * every onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Background cache check started on each cache-service connection; onStop cancels it and drops
	 * the reference.
	 */
	private CacheSyncTask cacheSyncTask;
	/**
	 * Track-info dialog state from here through trackInfoDescription: showTrackInfo fills it,
	 * onPrepareDialog reads it, and the instance Bundle carries it so that after recreation the
	 * dialog reopens with the same text and scroll offset.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info is being fetched. While it is non-null, progress dialog 3 is expected to be
	 * running; it is saved as a Parcelable so the fetch restarts after recreation.
	 */
	AudioItem gettingTrackItem;
	/**
	 * Task fetching stream status or file tags for the track-info dialog. Cancelling the progress
	 * dialog cancels it, and so does onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Passed to ActivityUtils.getActivityTitle to build fallback share text when nothing is
	 * playing.
	 */
	int lastTrackIndex = -1;
	/**
	 * Set when the refresh animation was requested before the refresh menu item existed.
	 * onCreateOptionsMenu starts the animation once the item is created, and the flag is saved
	 * across recreation.
	 */
	private boolean startProgressWhenReady;

	/**
	 * Whether the options menu keeps the refresh item; it is true only for expandable playlists
	 * and is saved across recreation.
	 */
	private boolean needRefreshAction;

	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Ringtone kind awaiting a permission (1 ringtone, 2 notification sound, 3 alarm), together
	 * with the track index in pendingTrackIndex; -1 means nothing is pending. Every permission
	 * outcome resets both fields.
	 */
	private int pendingRequestCode = -1;
	private int pendingTrackIndex = -1;

	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * A themeColors of -1 keeps the current background colour; otherColors goes to
	 * applyThemeColors, where -1 means the tint is taken from the toolbar theme instead.
	 */
	@Override
	protected final void applyColors(int themeColors, int otherColors) {
		if (themeColors != -1) {
			backgroundColor = themeColors;
			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(backgroundColor);
			}
		}

		applyThemeColors(otherColors);
	}

	@Override
	protected final String getActivityType() {
		return "Audio";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Audio409663_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		String type = "none";
		return adHelper.isEnabled(this, type);
	}

	@Override
	protected final boolean isHomeActivity() {
		return false;
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Reflects AudioService broadcasts in the player bar and the list. Every action is ignored
	 * unless the service is playing this activity's playlist, so playback of another list never
	 * changes this screen.
	 */
	public class AudioServiceReceiver
	extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlayingCurrentPlaylist()) {
				return;
			}

			// The state extra is parsed with the enum's valueOf, so a missing or unknown state
			// name throws rather than being ignored.
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				switch (AudioService.PlaybackState.valueOf(state)) {
				case Stopped:
					// onStop clears progressBar, so it is looked up again before it is reset to
					// zero.
					if (progressBar == null) {
						progressBar = (SeekBar) findViewById(R.id.seekbar);
					}

					if (progressBar != null) {
						progressBar.setProgress(0);
					}

					setCurrentTime("0:00");
					updatePlayPauseButtons(false);
					stopBlinking();
					// A stop keeps the no_track placeholder on screen but blanks any real track
					// title.
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}

					break;
				case Preparing:
					if (audioService != null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					updatePlayPauseButtons(true);
					stopBlinking();
					if (progressBar != null) {
						progressBar.setProgress(0);
					}

					setCurrentTime("0:00");
					break;
				case Playing:
					updatePlayerUi();
					updatePlayPauseButtons(true);
					stopBlinking();
					break;
				case Paused:
					// Pausing starts the blink timer, which toggles the current-time view until
					// stopBlinking runs on the next Preparing, Playing or Stopped state.
					updatePlayPauseButtons(false);
					if (blinkTimer != null)
						blinkTimer.start();
					break;
				default:
					break;
				}

				// The list is redrawn after every state change so the rows show the new state of
				// the playing track.
				RecyclerView.Adapter adapter = playlistView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				// Positions are in milliseconds, the same unit updatePlayerUi uses for the bar's
				// maximum (the service duration), so the value is applied to the bar unchanged.
				if (progressBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

					progressBar.setProgress(position);
					setCurrentTime(FormatUtils.formatMilliseconds(position));
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no_track placeholder. While the service is stopped, a
				// title that is not the placeholder is blanked instead of replaced, which matches
				// the Stopped branch above.
				if (text == null || text.length() == 0) {
					text = getString(R.string.no_track);
				} else if (audioService != null
					&& audioService.getState() == AudioService.PlaybackState.Stopped) {
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						text = "";
					}
				}

				setTrackTitle(text);
			} else if (!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)
				&& "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	/**
	 * Takes results from the playlist manager. LOADED and EXPANDED swap in the manager's current
	 * playlist while keeping this screen's repeat and shuffle modes; NOT_LOADED falls back to
	 * expanding from resources; an ERROR with ERROR_EXPANDING stops the refresh animation.
	 */
	public class PlaylistManagerReceiver
	extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Audio409663.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist field is replaced, because it must compare against
				// the old list. It is true when the service has no list yet or holds the same
				// playlist this screen showed.
				boolean syncService = audioService != null
					&& (audioService.getPlaylist() == null
					|| audioService.getPlaylist().isSamePlaylist(playlist));
				// The modes are read before the swap so the replacement list carries the modes in
				// effect now, not whatever the loaded data held.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist replacement = Audio409663_PlaylistManager.getCurrentPlaylist();
				if (replacement != null) {
					playlist = replacement;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// mergeServicePlaylist moves the service's current track onto the new list
					// before the list is shown, so the highlighted row stays on the playing track.
					mergeServicePlaylist(playlist);
					populateList();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					// Only the loaded path saves here; expandPlaylist already asks the manager to
					// save after expanding.
					savePlaylistState();
					if (syncService) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 0;
					}

					updatePlayerUi();
					// A list that arrives while the service is paused restarts the blink timer,
					// because the service sends no new state broadcast for the swap.
					if (audioService != null && isPlayingCurrentPlaylist()
						&& audioService.getState() == AudioService.PlaybackState.Paused) {
						if (blinkTimer != null) {
							blinkTimer.start();
						}
					}
				}
			} else if ("com.mivorio.dev468896.app500418.Audio409663.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved playlist could be loaded, so it is built again from the resource arrays
				// through the manager.
				expandPlaylist();
			} else if ("com.mivorio.dev468896.app500418.Audio409663.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean syncService = audioService != null
					&& (audioService.getPlaylist() == null
					|| audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist replacement = Audio409663_PlaylistManager.getCurrentPlaylist();
				if (replacement != null) {
					playlist = replacement;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					mergeServicePlaylist(playlist);
					populateList();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					if (syncService) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 0;
					}
				}

				// The refresh animation stops after an expansion even when the manager returned no
				// playlist.
				stopRefreshAnimation();
			} else if (!"com.mivorio.dev468896.app500418.Audio409663.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev468896.app500418.Audio409663.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The local statusText hides the field of the same name; only the PlaylistStatus
				// parsed from it is used, and an unknown name makes valueOf throw.
				String statusText = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (statusText != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusText);
					switch (status) {
					case ERROR_EXPANDING:
						stopRefreshAnimation();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	public class SetRingtoneReceiver
	extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	public class AudioCacheServiceReceiver
	extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	protected RecyclerView playlistView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Default tint, white with 0xdf alpha, used until applyThemeColors sets both tints from the
	 * theme or from a passed colour.
	 */
	private int primaryTint = 0xdfffffff;
	private int secondaryTint = 0xdfffffff;
	/**
	 * This activity's playlist. It is null until it is built in onCreate or arrives from the
	 * playlist manager, and it may be a different object from the service's list even when
	 * isSamePlaylist holds.
	 */
	private Playlist playlist;
	/**
	 * serviceBound is set on connection; bindRequested stops a second bindService call in the gap
	 * between the request and the connection. onStop resets both.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	private AudioService audioService;
	/**
	 * These flags gate the context-menu items and the share action; every one starts true and
	 * nothing in this class changes them.
	 */
	private boolean showRingtoneItem = true;
	private boolean showNotificationItem = true;
	private boolean showAlarmItem = true;
	private boolean showContextShareItem = true;
	private boolean showShareAction = true;

	private int backgroundColor;

	private static String getEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Expanding the refresh item's action view serves as the animation.
	 */
	private void startRefreshAnimation() {
		boolean start = false;
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
		} else {
			// Refresh button action item is not ready to be animated yet, so set flag so we can update it when it is displayed on the action bar.
			start = true;
		}

		startProgressWhenReady = start;
	}

	/**
	 * Clearing the flag stops a later onCreateOptionsMenu from restarting the animation after it
	 * has ended.
	 */
	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}

		startProgressWhenReady = false;
	}

	/**
	 * Apply the "tint" to icons, widgets, etc.
	 */
	private void applyThemeColors(int primaryColor) {
		if (primaryColor == -1) {
			int toolbarThemeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarThemeId != 0) {
				primaryTint = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarThemeId));
			}
		} else {
			primaryTint = primaryColor;
		}

		// Without a toolbar theme attribute, the secondary tint stays equal to the primary.
		secondaryTint = primaryTint;
		int toolbarThemeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (toolbarThemeId != 0) {
			secondaryTint = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarThemeId), primaryTint);
		}

		ImageView playButton = (ImageView) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setColorFilter(primaryTint, android.graphics.PorterDuff.Mode.SRC_IN);
		}

		ImageView pauseButton = (ImageView) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setColorFilter(primaryTint, android.graphics.PorterDuff.Mode.SRC_IN);
		}

		TextView titleView = (TextView) findViewById(R.id.track_title);
		if (titleView != null) {
			titleView.setTextColor(primaryTint);
		}

		TextView currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null) {
			currentTimeView.setTextColor(primaryTint);
		}

		ImageView previousButton = (ImageView) findViewById(R.id.prev);
		if (previousButton != null) {
			previousButton.setColorFilter(primaryTint, android.graphics.PorterDuff.Mode.SRC_IN);
		}

		ImageView nextButton = (ImageView) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setColorFilter(primaryTint, android.graphics.PorterDuff.Mode.SRC_IN);
		}

		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			shuffleIndicator.setColorFilter(secondaryTint, android.graphics.PorterDuff.Mode.SRC_IN);
		}

		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			repeatIndicator.setColorFilter(secondaryTint, android.graphics.PorterDuff.Mode.SRC_IN);
		}

		TextView totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null) {
			totalTimeView.setTextColor(primaryTint);
		}
	}

	/**
	 * Views cached on first lookup. onStop clears progressBar and titleView, so later calls find
	 * them in the current layout.
	 */
	private SeekBar progressBar;
	private TextView titleView;
	private TextView currentTimeView;
	private TextView totalTimeView;

	/**
	 * Brings the whole player bar up to date from the service. When there is no service, or the
	 * service plays another list, the bar is disabled and reset to zero times and the no_track
	 * title, and the list is redrawn.
	 */
	private void updatePlayerUi() {
		// Looked up on every call because onStop clears the cached bar.
		progressBar = (SeekBar) findViewById(R.id.seekbar);
		if (progressBar != null) {
			if (audioService == null || !isPlayingCurrentPlaylist()) {
				progressBar.setEnabled(false);
				progressBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopBlinking();
				RecyclerView.Adapter adapter = playlistView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				return;
			}

			progressBar.setEnabled(true);

			if (audioService.isPrepared()) {
				// The bar's maximum is the duration in milliseconds, so position values and seek
				// targets can use the same unit without conversion.
				progressBar.setMax(audioService.getDuration());

				// The service's now-playing text replaces the title only when no title view is
				// cached yet or the placeholder is showing, so a title or error message that came
				// from a broadcast stays in place.
				if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				// -1 means the service has no position or duration
				int position = audioService.getPosition();
				if (position != -1) {
					progressBar.setProgress(position);
					setCurrentTime(FormatUtils.formatMilliseconds(position));
				} else {
					progressBar.setProgress(0);
					setCurrentTime("0:00");
				}

				int duration = audioService.getDuration();
				if (duration != -1) {
					setTotalTime(FormatUtils.formatMilliseconds(duration));
				} else {
					setTotalTime("0:00");
				}

				if (audioService.isPlaying()) {
					// Starts the once-a-second position loop; progressUpdater posts itself again
					// only while the service keeps playing.
					progressBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				progressBar.setProgress(0);
			}

			// A new listener is set on every refresh. Only user drags seek, and only when the
			// service is playing this list; the time label follows the thumb in both cases.
			progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser && audioService != null) {
						if (isPlayingCurrentPlaylist()) {
							audioService.seekTo(progress);
						}

						setCurrentTime(FormatUtils.formatMilliseconds(progress));
					}
				}
			});

			boolean isPlaying = audioService.isPlaying();
			updatePlayPauseButtons(isPlaying);
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	private void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * statusText is recorded even when the view cannot be found, so the text is still saved and
	 * compared later.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}

		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * The check behind most player UI updates. It needs a bound service and a playlist, and
	 * isSamePlaylist decides whether the service's list is this one.
	 */
	private boolean isPlayingCurrentPlaylist() {
		return audioService != null
			&& playlist != null
			&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * The play state counts only when the service is playing this activity's list. Exactly one of
	 * the play and pause buttons is left visible: pause while playing, play otherwise.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		if (isPlaying && isPlayingCurrentPlaylist()) {
			isPlaying = true;
		} else {
			isPlaying = false;
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private ServiceConnection playerConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The service object is read through the binder's reference; the code below allows it
			// to be null.
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			serviceBound = true;
			updatePlayerUi();
			if (audioService != null && isPlayingCurrentPlaylist()
				&& audioService.getState() == AudioService.PlaybackState.Paused) {
				if (blinkTimer != null)
					blinkTimer.start();
			}

			// A service with no list, or an empty one, is handed this list without auto-play. If
			// it already holds the same playlist, its instance is adopted so both sides share one
			// current index and state. A different playlist in the service is left alone.
			if (playlist != null && audioService != null) {
				Playlist serviceList = audioService.getPlaylist();
				if (serviceList == null || serviceList.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 0;
					audioService.setAutoPlay(false);
				} else {
					if (playlist.isSamePlaylist(serviceList)) {
						// Same playlist so re-sync now that it is loaded
						playlist = serviceList;
						audioService.playerType = 0;
						audioService.setAutoPlay(false);

						PlaylistAdapter2 adapter = (PlaylistAdapter2) playlistView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(serviceList);
						}
					}
				}

				// A track index from the launch intent takes precedence over a pending auto-play
				// of track 0; after the attempt both are cleared, so neither fires twice.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
			}

			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			serviceBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The previous cache file "audio_cache.dat" is passed to mergeAndDelete and this
			// activity's own file becomes current before the sync task starts, so the task sees
			// the records of that file.
			cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			cacheBound = true;

			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Audio409663_cache.dat");
			cacheSyncTask = new CacheSyncTask();
			cacheSyncTask.execute();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			cacheBound = false;
			cacheController = null;
		}
	};

	/**
	 * Created on the activity's thread during construction; callbacks use it to run dialog work
	 * there.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation recorded in onCreate.
	 */
	private int lastRotation = -1;
	/**
	 * Which visibility the next blink tick applies; it alternates on every tick.
	 */
	private boolean textBlinkOn = false;

	// Toggles the current time view on and off while playback is paused.
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {

		@Override
		public void run() {
			if (currentTimeView != null) {
				if (textBlinkOn) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}

				textBlinkOn = !textBlinkOn;
			}
		}
	});

	/**
	 * Polls the service each second while it plays. A position of -1 shows "0:00"; the loop ends
	 * once isPlaying turns false, and updatePlayerUi starts it again.
	 */
	private Runnable progressUpdater = new Runnable() {

		@Override
		public void run() {
			if (audioService != null && progressBar != null) {
				int position = audioService.getPosition();
				if (position != -1) {
					progressBar.setProgress(position);
					setCurrentTime(FormatUtils.formatMilliseconds(position));
				} else {
					progressBar.setProgress(position);
					setCurrentTime("0:00");
				}

				if (audioService.isPlaying()) {
					progressBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

	/**
	 * One Toast is reused, so a quick series of messages replaces the text on screen rather than
	 * queuing several toasts.
	 */
	private Toast toast = null;

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Track index from the "AutoPlayTrack" launch extra, read only on a fresh start; -1 means
	 * none. It is used by the first of onServiceConnected and populateList that has both a
	 * playlist and a service.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Runs off the main thread and returns whether any cache record changed. For each playlist
	 * item with a cache record it corrects the downloaded flag and status against the files on
	 * disk. With the audio service present it also resumes queued downloads, marks stale playing
	 * records as STOPPED and records the current track's state. onPostExecute redraws the list
	 * only when something changed.
	 */
	final class CacheSyncTask
	extends AsyncTask<Object, Void, Boolean> {

		Audio409663 activity = Audio409663.this;

		@Override
		protected Boolean doInBackground(Object... args) {
			Playlist playlist = activity.playlist;
			// onStop may clear the activity's field while this runs, so one reference is used throughout.
			AudioCacheService cache = activity.cacheService;
			boolean changed = false;
			// Without both a playlist and a cache service there is nothing to check, and the task
			// reports no change.
			if (playlist != null && cache != null) {
				boolean storageAvailable = StorageUtils.isStorageAvailable();
				boolean canDownload = StorageUtils.isStreamAllowed();
				final AudioService audioService = activity.audioService;
				if (audioService != null) {
					// When another playlist is playing, a placeholder from AudioItem.empty()
					// stands in for the current item.
					boolean currentTrackMatches = activity.playlist.isSamePlaylist(audioService.getPlaylist());
					AudioItem currentItem = currentTrackMatches ? audioService.getCurrentItem() : AudioItem.empty();
					int count = activity.playlist.size();
					// Cancellation is checked once per item, so onStop's cancel(true) ends the
					// loop early.
					for (int i = 0; i < count && !this.isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							boolean matchesCurrent = item.isSameAs(currentItem);

							// Validate that what we think is cached, is actually cached
							if (cache.contains(uri)) {
								CacheItem cacheItem = cache.getCacheItem(uri);
								// A record marked downloaded whose file is gone, or whose storage
								// is unavailable, is marked not downloaded; for example, an
								// unmounted card clears every downloaded flag in the list.
								if (cacheItem.downloaded) {
									if (!(storageAvailable && activity.isCachedFile(cache, cacheItem.fileName))) {
										cache.setDownloaded(uri, false);
										changed = true;
									}
								} else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
									if (storageAvailable && activity.isCachedFile(cache, cacheItem.fileName)) {
										cache.setDownloaded(uri, true);
									} else {
										cache.setStatus(uri, CacheItem.CacheStatus.NONE);
									}

									changed = true;
								}

								CacheItem.CacheStatus status = cacheItem.status;
								// Queued items resume downloading only when streaming is allowed
								// and the item is downloadable and not a live stream.
								if (canDownload && status == CacheItem.CacheStatus.QUEUED) {
									if (item.isDownloadable() && !item.type.isLiveStream()) {
										cache.download(item.uri, false);
									}
								} else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING)
									&& (!currentTrackMatches || !matchesCurrent)) {
									cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
									changed = true;
								}
							}

							// The current track's record becomes STREAMING or PLAYING depending on
							// isStreaming, or PAUSED; a stopped service leaves the record as it
							// is.
							if (currentTrackMatches && matchesCurrent) {
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
									} else {
										cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
									}

									changed = true;
								} else if (audioService.isPaused()) {
									cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
									changed = true;
								}
							}
						}
					}
				} else {
					// Without the audio service, only validate the cached items.
					int count = activity.playlist.size();
					for (int i = 0; i < count && !this.isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;

							// Validate that what we think is cached, is actually cached
							if (cache.contains(uri)) {
								CacheItem cacheItem = cache.getCacheItem(uri);
								if (cacheItem.downloaded) {
									if (storageAvailable && activity.isCachedFile(cache, cacheItem.fileName)) {
										continue;
									}

									cache.setDownloaded(uri, false);
								} else {
									if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
										continue;
									}

									if (storageAvailable && activity.isCachedFile(cache, cacheItem.fileName)) {
										cache.setDownloaded(uri, true);
									} else {
										cache.setStatus(uri, CacheItem.CacheStatus.NONE);
									}
								}

								changed = true;
							}
						}
					}
				}
			} else {
				if (activity.playlist != null) {
					AudioCacheService cacheService = this.activity.cacheService;
				}
			}

			return changed;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Boolean changed) {
			if (!this.isCancelled() && changed && activity.playlistView != null) {
				RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * A null or empty file name counts as not cached; otherwise the name is resolved through the
	 * service's getFilePath and the file's existence decides.
	 */
	private boolean isCachedFile(AudioCacheService service, String path) {
		return service != null && path != null && path.length() > 0
			&& new File(service.getFilePath(path)).exists();
	}

	/**
	 * The playlist is handed to the manager through its static current-playlist slot before the
	 * SAVE service starts, because the intent carries only the file name.
	 */
	private void savePlaylistState() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409663.PlaylistManager.action.SAVE", null,
			this, Audio409663_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409663_playlist.json");
		Audio409663_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Stops the blink and leaves the time view visible; if the view has not been looked up yet,
	 * nothing happens.
	 */
	private void stopBlinking() {
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SEQUENTIAL shows the shuffle icon in the dim secondary tint and SHUFFLE keeps the icon in
	 * the primary tint; any other mode falls back to the dim look and returns early.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
		ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			int color = -1;
			switch (mode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				color = secondaryTint;
				break;

			case SHUFFLE:
				color = primaryTint;
				break;

			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				shuffleIndicator.setColorFilter(secondaryTint, android.graphics.PorterDuff.Mode.SRC_IN);
				return;
			}

			shuffleIndicator.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * OFF and ALL_TRACKS use the plain repeat icon and ONE_TRACK the repeat-one icon; only OFF
	 * uses the dim secondary tint, and the final colour filter overrides any set inside the
	 * switch.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode mode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			int color = -1;
			switch (mode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				color = secondaryTint;
				break;

			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
				color = primaryTint;
				break;

			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
				color = primaryTint;
				break;

			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				repeatIndicator.setColorFilter(secondaryTint, android.graphics.PorterDuff.Mode.SRC_IN);
				return;
			}

			repeatIndicator.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Private preference file holding REPEAT_MODE and PLAYLIST_MODE; it is separate from the
	 * getPreferences file that holds scroll and track state.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * The saved preference wins. getSavedRepeatMode falls back to OFF whenever preferences exist,
	 * so the playlist and service fallbacks are reached only if getPrefs returns null.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode mode = getSavedRepeatMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.repeatMode;
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = Playlist.RepeatMode.OFF;
			}
		}

		return mode;
	}

	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode mode = getSavedShuffleMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * Enum valueOf throws on a stored name that no longer matches a RepeatMode constant.
	 */
	private Playlist.RepeatMode getSavedRepeatMode() {
		Playlist.RepeatMode mode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			mode = Playlist.RepeatMode.valueOf(
				prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
		}

		return mode;
	}

	private Playlist.ShuffleMode getSavedShuffleMode() {
		Playlist.ShuffleMode mode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			mode = Playlist.ShuffleMode.valueOf(
				prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
		}

		return mode;
	}

	/**
	 * SHUFFLE reshuffles this list. The service's list is reshuffled only when its order differs
	 * from this list's, or when there is no local list; when both refer to one list that was just
	 * shuffled, it is not shuffled a second time.
	 */
	private void setPlaylistMode(Playlist.ShuffleMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE)
				playlist.shuffle();
		}

		Playlist serviceList = null;
		if (audioService != null)
			serviceList = audioService.getPlaylist();

		if (serviceList != null) {
			serviceList.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !serviceList.hasSameOrder(playlist) : true))
				serviceList.shuffle();
		}

		updateShuffleIndicator(mode);
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so the next getShuffleMode reads the new value.
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * The service is told first, then this list, the indicator and the saved preference, so every
	 * source getRepeatMode might read agrees.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.repeatMode = mode;
		}

		updateRepeatIndicator(mode);
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	private boolean canWriteSettings() {
		// From API 23 the WRITE_SETTINGS grant must be checked with canWrite; on earlier versions
		// this returns true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		}

		return true;
	}

	/**
	 * Maps a RingtoneManager type to its display name for messages; any other type throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	/**
	 * Checks in order: external storage mounted, a playlist, a valid index, a track that is not a
	 * live stream, and, for ringtones only, the telephony check. When all pass, SetRingtoneService
	 * receives the item, the playlist folder and the type; each failure shows its own long toast
	 * instead.
	 */
	private void setTrackAs(int index, int ringtoneType) {
		if (isExternalStorageMounted()) {
			Playlist playlist = this.playlist;
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
						return;
					} else if (!isNonPhoneDevice()
						&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}

					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(intent);
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The ringtone kind (1, 2 or 3) also serves as the permission request code, so
	 * onRequestPermissionsResult can map it back to a RingtoneManager type; the track index waits
	 * in pendingTrackIndex until then.
	 */
	private void requestStorageForRingtone(int ringtoneType, int index) {
		pendingRequestCode = ringtoneType;
		pendingTrackIndex = index;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
			!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				// Show an explanation to the user asynchronously; after the user
				// sees the explanation, try again to request the permission.
				String message = getString(R.string.file_save_permission_request);
				// OK asks for the permission with the remembered code; Cancel, any other button
				// and back-cancel clear the pending request.
				showConfirmDialog(message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Audio409663.this,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								pendingRequestCode);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							pendingRequestCode = -1;
							pendingTrackIndex = -1;
							break;
						}
					}
				},
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							pendingRequestCode = -1;
							pendingTrackIndex = -1;
						}
					});
			} else {
				// No explanation needed; request the permission
				ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					ringtoneType);

				// We will request the ringtone again in onRequestPermissionsResult if permission granted.
			}
		} else {
			// We already have permission to write so execute the ringtone request
			switch (ringtoneType) {
			// Menu kinds map 1 to TYPE_RINGTONE, 2 to TYPE_NOTIFICATION and 3 to TYPE_ALARM; other
			// codes do nothing. The pending fields are cleared because no permission answer is
			// awaited.
			case 1:
				setTrackAs(index, RingtoneManager.TYPE_RINGTONE);
				break;

			case 2:
				setTrackAs(index, RingtoneManager.TYPE_NOTIFICATION);
				break;

			case 3:
				setTrackAs(index, RingtoneManager.TYPE_ALARM);
				break;

			default:
				break;
			}

			pendingRequestCode = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * Asks the user to grant WRITE_SETTINGS on the system settings page, opened with request code
	 * 50. onActivityResult then continues with the storage-permission step if the grant now holds.
	 */
	private void requestWriteSettings(int ringtoneType, int index) {
		pendingRequestCode = ringtoneType;
		pendingTrackIndex = index;

		String message = getString(R.string.write_settings_permission_request);
		showConfirmDialog(message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
					startActivityForResult(intent, 50);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
				default:
					pendingRequestCode = -1;
					pendingTrackIndex = -1;
					break;
				}
			}
		},
			new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					pendingRequestCode = -1;
					pendingTrackIndex = -1;
				}
			});
	}

	/**
	 * Both buttons share one listener, which tells them apart by the which argument; back-cancel
	 * goes to the separate cancel listener.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
								   DialogInterface.OnCancelListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.setOnCancelListener(cancelListener)
			.create()
			.show();
	}

	/**
	 * Moves this list's current index, then needs both an item from the adapter at that index and
	 * a service. The list is handed to the service with auto-play off and the play action is
	 * started with the index. If the service is not bound, the same intent is used to bind it, and
	 * the connection callback refreshes the bar.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem item = null;
		PlaylistAdapter2 adapter = (PlaylistAdapter2) playlistView.getAdapter();
		if (adapter != null) {
			item = adapter.getItem(index);
		}

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 0;
			audioService.setAutoPlay(false);

			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, Audio409663.this, audioService.getClass());
			serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);

			startService(serviceIntent);
			// Cleared so the next setTrackTitle looks the view up again.
			titleView = null;
			if (!serviceBound) {
				bindRequested = true;

				int flags = Context.BIND_AUTO_CREATE;
				bindService(serviceIntent, playerConnection, flags);
			} else {
				updatePlayerUi();
			}
		}
	}

	/**
	 * The manager is seeded with an empty playlist carrying the id, source, modes and activity
	 * class; the intent carries the resource array ids to expand from and asks for a save
	 * afterwards. The refresh animation runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status
	 * arrives.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409663.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Audio409663_PlaylistManager.class);

		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);

		builder.id = "Audio409663/playlist_63";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;

		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.activityClassName = getClass().getName();

		Audio409663_PlaylistManager.setCurrentPlaylist(builder.build());

		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Audio409663_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio409663_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio409663_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio409663_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409663_playlist.json");

		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(intent);
		startRefreshAnimation();
	}

	/**
	 * The adapter is created once and afterwards only given the new list. Auto-play fires only
	 * when the service is stopped, or paused on a different list; for example, with another list
	 * playing, neither branch plays anything, yet both requests are still cleared.
	 */
	private void populateList() {
		if (playlistView == null) {
			return;
		}

		if (playlistView.getAdapter() == null) {
			playlistView.setAdapter(new PlaylistAdapter2(this, this, this,
				playlist, R.layout.audio_list_row_audio409663));
		} else {
			PlaylistAdapter2 adapter = (PlaylistAdapter2) playlistView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		restoreScrollPosition();
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				Playlist serviceList = audioService.getPlaylist();
				boolean samePlaylist = playlist.isSamePlaylist(serviceList);
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
					playTrack(autoPlayTrack);
				}

				autoPlayTrack = -1;
			} else if (autoPlayPending) {
				Playlist serviceList = audioService.getPlaylist();
				boolean samePlaylist = playlist.isSamePlaylist(serviceList);
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
					playTrack(0);
				}
			} else {
				return;
			}

			autoPlayPending = false;
		}
	}

	/**
	 * When the service's list does not match the activity's playlist but is the same playlist as
	 * listToCompare, the service's current track is found in listToCompare: by the service's index
	 * if that slot holds the same item, else by indexOf, else by URI. For example, if the service
	 * is at index 4 and the reloaded list holds that item at 7, index 7 becomes current. The
	 * service's state is copied over whenever it has a list, and the list is then handed to the
	 * service.
	 */
	private void mergeServicePlaylist(Playlist listToCompare) {
		if (audioService != null && listToCompare != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.prepare();
				if (!serviceList.matches((Object) playlist)) {
					// A service playing an unrelated playlist is left untouched, and this list is
					// not handed over.
					if (!serviceList.isSamePlaylist(listToCompare)) {
						return;
					}

					// Carry the service's current track over to the new list.
					int selected = serviceList.getCurrentIndex();
					if (selected == -1 || !AudioItem.areSame(listToCompare.getItem(selected), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							selected = listToCompare.indexOf(current);
							if (selected == -1) {
								selected = listToCompare.indexOfUri(current.uri);
							}
						} else {
							selected = -1;
						}
					}

					if (listToCompare.isValidIndex(selected)) {
						listToCompare.setCurrentIndex(selected);
					}
				}

				listToCompare.state = audioService.getState();
			}

			audioService.setPlaylist(listToCompare);
			audioService.playerType = 0;
		}
	}

	/**
	 * Builds share text: the title, then the non-empty album, artist and year in brackets,
	 * separated by commas, then the URI if the item should share its URL. For example, album "A",
	 * artist "B" and no year give "Title (A, B)". Without a title the URI alone is used, and the
	 * result is passed through the listening_to format.
	 */
	private String describeNowPlaying(AudioItem item) {
		String audioDesc = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				audioDesc = title;
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				boolean hasYear = false;
				boolean hasArtist = false;
				boolean hasAlbum = false;
				if (album != null && album.length() > 0)
					hasAlbum = true;
				if (artist != null && artist.length() > 0)
					hasArtist = true;
				if (year != null && year.length() > 0)
					hasYear = true;
				if (hasAlbum || hasArtist || hasYear) {
					audioDesc = title + " (";
					if (hasAlbum) {
						audioDesc += album;
						if (hasArtist) {
							audioDesc += ", " + artist;
						}

						if (hasYear) {
							audioDesc += ", " + year;
						}
					} else {
						if (hasArtist) {
							audioDesc += artist;
							if (hasYear) {
								audioDesc += ", " + year;
							}
						} else if (hasYear) {
							audioDesc += year;
						}
					}

					audioDesc += ")";
				}

				boolean audioContainsUrl = item.shouldShareUrl();
				if (audioContainsUrl) {
					if (audioDesc.length() > 0)
						audioDesc += " ";

					audioDesc += item.uri;
				}
			} else {
				String url = item.uri;
				if (url != null && url.length() > 0)
					audioDesc = item.uri;
			}
		}

		return getString(R.string.listening_to, audioDesc);
	}

	/**
	 * The references to the fetch are dropped at once, but the dialog work is posted to the
	 * handler so it runs on the activity's thread: progress dialog 3 is removed, the info fields
	 * are filled and dialog 2 is shown.
	 */
	private void showTrackInfo(final AudioItem item, final DownloadResult downloadResult) {
		trackInfoTask = null;
		gettingTrackItem = null;
		if (handler != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					removeDialog(3);

					String lineBreak = System.getProperty("line.separator");

					// Status lines appear only when the result is not null and is not the same
					// object as DownloadResult.empty(); the comparison is by reference.
					if (downloadResult != null && downloadResult != DownloadResult.empty()) {
						trackInfoTitle = item.title;
						// A song title from the status page goes under the track title after two
						// line separators.
						if (downloadResult.getSongTitle().length() > 0) {
							trackInfoTitle += lineBreak + lineBreak + downloadResult.getSongTitle();
						}

						String statusText = getString(
							downloadResult.online != 0
							? R.string.metadata_status_online
							: R.string.metadata_status_offline);

						String listeners = getString(R.string.metadata_current_listeners,
							downloadResult.currentListeners, downloadResult.uniqueListeners);

						String peakListeners = getString(R.string.metadata_peak_listeners,
							downloadResult.peakListeners);

						String maxListeners = getString(R.string.metadata_max_listeners,
							downloadResult.maxListeners);

						String bitrate = getString(R.string.metadata_bitrate,
							downloadResult.bitrate);

						trackInfoShoutcast = statusText + lineBreak
								+ listeners + lineBreak
								+ peakListeners + lineBreak
								+ maxListeners + lineBreak
								+ bitrate;
					} else {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}

					// Artist, album and year are set empty, so onPrepareDialog hides those
					// sections.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;

					showingTrackInfo = true;

					showDialog(2);
					isNewBadHtml(item.uri);
				}
			});
		}
	}

	private boolean isNonPhoneDevice() {
		// Returns true when there is no TelephonyManager or when the phone type is anything other
		// than PHONE_TYPE_NONE.
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		// Cancelling the progress dialog cancels the running fetch and drops its references, but
		// only when a task exists.
		case 3: // getting track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);

			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						gettingTrackItem = null;
						removeDialog(3);
					}
				}
			});

			break;
		case 2: // track info
			// The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll offset.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
				.setCancelable(true)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showingTrackInfo = false;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						showingTrackInfo = false;
					}
				});

			dialog = builder.create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case 2: // track info
			// Each optional section (artist, album, year, stream status, description) shows its
			// heading, rule line and text only when its string is non-empty; otherwise all three
			// are set to GONE.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
						? trackInfoTitle : getString(R.string.track_has_no_title));
				}

				View artistTitle = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistTitle != null) {
						artistTitle.setVisibility(View.VISIBLE);
					}

					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}

					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistTitle != null) {
						artistTitle.setVisibility(View.GONE);
					}

					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}

					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}

				View albumTitle = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumTitle != null) {
						albumTitle.setVisibility(View.VISIBLE);
					}

					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}

					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumTitle != null) {
						albumTitle.setVisibility(View.GONE);
					}

					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}

					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}

				View yearTitle = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearTitle != null) {
						yearTitle.setVisibility(View.VISIBLE);
					}

					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}

					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearTitle != null) {
						yearTitle.setVisibility(View.GONE);
					}

					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}

					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}

				View shoutcastTitle = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastTitle != null) {
						shoutcastTitle.setVisibility(View.VISIBLE);
					}

					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}

					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastTitle != null) {
						shoutcastTitle.setVisibility(View.GONE);
					}

					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}

					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}

				View descriptionTitle = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionTitle != null) {
						descriptionTitle.setVisibility(View.VISIBLE);
					}

					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}

					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the view has been laid out.
							scrollView.post(new Runnable() {

								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (descriptionTitle != null) {
						descriptionTitle.setVisibility(View.GONE);
					}

					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}

					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}

			break;
		case 3: // getting track info
			final AudioItem item = gettingTrackItem;
			// With nothing to fetch, the dialog's removal is posted so it runs after this prepare
			// call returns.
			if (item == null) {
				if (handler != null) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							removeDialog(3);
						}
					});
				}

				return;
			}

			if (item.type.isLiveStream()) {
				// A live stream's status page is downloaded unless its URI is the one that failed
				// last, in which case the info is shown at once without status lines.
				if (isNewBadHtml(item.uri)) {
					gettingTrackItem = item;

					Downloader.DownloadListener2 downloadCallback = new Downloader.DownloadListener2() {

						@Override
						public void onDownloadComplete(DownloadResult result) {
							showTrackInfo(item, result);
						}

						@Override
						public void onDownloadError(String streamUri, int code) {
							// A stream whose status page can't be had is not asked again;
							// onDownloadComplete follows with the empty result.
							lastBadHtml = item.uri;
						}
					};

					Downloader task = new Downloader(downloadCallback);
					trackInfoTask = task;
					task.execute(new String[]{item.uri});
				} else {
					showTrackInfo(item, DownloadResult.empty());
				}
			} else {
				gettingTrackItem = item;

				// showTrackInfo takes a stream status; file tags carry none, so it gets the empty one.
				MetadataListener metadataCallback = new MetadataListener() {

					@Override
					public void onMetadataLoaded(TrackInfo info) {
						showTrackInfo(item, DownloadResult.empty());
					}
				};

				// Asset paths are prefixed with the playlist folder when there is one; for
				// example, folder "music" and uri "a.mp3" give "music/a.mp3". If the file cannot
				// be opened, the dialog still shows the basic info.
				if (item.isAsset()) {
					AssetInfoTask assetTask = new AssetInfoTask(metadataCallback);
					trackInfoTask = assetTask;
					try {
						String assetPath = item.uri;
						String audioFolder = playlist != null ? playlist.folder : null;
						if (audioFolder != null && !"".equals(audioFolder))
							assetPath = audioFolder + "/" + assetPath;

						assetTask.execute(getAssets().openFd(assetPath));
					} catch (IOException ex) {
						ex.printStackTrace();
						trackInfoTask = null;
						gettingTrackItem = null;
						if (handler != null) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									showTrackInfo(item, DownloadResult.empty());
								}
							});
						}
					}
				} else {
					MetadataLoadTask metadataTask = new MetadataLoadTask(metadataCallback);
					trackInfoTask = metadataTask;
					metadataTask.execute(new String[]{item.uri});
				}
			}

			break;
		}
	}

	/**
	 * Returns true for a non-null path that differs from lastBadHtml; a null path returns false.
	 */
	private boolean isNewBadHtml(String path) {
		boolean isNew = false;
		if (path != null) {
			if (!path.equals(lastBadHtml)) {
				isNew = true;
			}
		}

		return isNew;
	}

	/**
	 * Checks the radio items that match the current modes; any shuffle mode other than SEQUENTIAL
	 * checks the "on" item.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				Playlist.ShuffleMode viewMode = getShuffleMode();
				item = subMenu.findItem(viewMode == Playlist.ShuffleMode.SEQUENTIAL
					? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				Playlist.RepeatMode repeatMode = getRepeatMode();
				int resId = R.id.repeat_mode_off;
				switch (repeatMode) {
				case ONE_TRACK:
					resId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					resId = R.id.repeat_mode_all;
					break;
				default:
					break;
				}

				item = subMenu.findItem(resId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share action is kept as an action-bar icon when there is room, and is removed when
		// showShareAction is false.
		if (showShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The refresh item is kept only for expandable playlists; a refresh animation requested
		// before the menu existed starts now that the item is available.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				startRefreshAnimation();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.createOptionsMenu(inflater, menu);
	}

	/**
	 * Repeat items need a playlist to count as handled. The shuffle items never set handled, so
	 * super.onOptionsItemSelected also receives them. Refresh saves the scroll position before
	 * expanding again.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				handled = true;
			}

			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				handled = true;
			}

			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				handled = true;
			}

			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;

		case R.id.refresh:
			saveScrollPosition();
			expandPlaylist();
			getEventName();
			getString(R.string.Audio409663_activity_title);
			handled = true;
			break;

		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, Audio409663.this, audioService.getClass()));
			}

			handled = true;
			break;

		case R.id.share:
			// The share text comes from the service's now-playing text (unless it is the
			// placeholder), plus its URL where allowed. Otherwise it describes the list's current
			// item, and as a last resort it names the activity.
			String content = "";
			if (audioService != null && audioService.isPrepared()) {
				String title = audioService.getNowPlayingText();
				if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
					content = getString(R.string.listening_to, title);
				}

				AudioItem currentItem = audioService.getCurrentItem();
				if (currentItem != null && currentItem.shouldShareUrl()) {
					if (content.length() > 0)
						content += " ";
					content += currentItem.uri;
				}
			} else if (playlist != null && playlist.getCurrentIndex() != -1) {
				content = describeNowPlaying(playlist.getCurrentItem());
			}

			if (content.length() == 0) {
				content = getString(R.string.listening_to,
					ActivityUtils.getActivityTitle(this, lastTrackIndex));
			}

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, content);

			startActivity(shareIntent);
			handled = true;
			break;

		default:
			break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * The item id carries the track index and the group id the action, as added in
	 * onCreateItemContextMenu and by AudioCacheService.addCacheActions. Groups: 6 info, 1 to 3
	 * ringtone kinds, 4 share, 11 download then play, 12 download, 13 cancel download, 14 and 15
	 * play, 16 pause, 17 stop, 18 rewind, 19 delete.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int trackIndex = item.getItemId();
		if (trackIndex == -1) {
			return super.onContextItemSelected(item);
		}

		Intent intent = null;
		boolean playlistChanged = false;

		switch (item.getGroupId()) {
		case 6:
			if (playlist != null) {
				AudioItem track = playlist.getItem(trackIndex);
				if (track != null) {
					// Set before showDialog because onPrepareDialog reads it to start the fetch.
					gettingTrackItem = track;
					showDialog(3);
				}
			}

			break;
		case 1:
			if (showRingtoneItem) {
				// The WRITE_SETTINGS grant is checked first; the storage-permission step follows
				// either directly or after the settings page returns through onActivityResult.
				if (canWriteSettings()) {
					requestStorageForRingtone(1, trackIndex);
				} else {
					requestWriteSettings(1, trackIndex);
				}
			}

			break;
		case 2:
			if (showNotificationItem) {
				if (canWriteSettings()) {
					requestStorageForRingtone(2, trackIndex);
				} else {
					requestWriteSettings(2, trackIndex);
				}
			}

			break;
		case 3:
			if (showAlarmItem) {
				if (canWriteSettings()) {
					requestStorageForRingtone(3, trackIndex);
				} else {
					requestWriteSettings(3, trackIndex);
				}
			}

			break;
		case 4:
			if (showContextShareItem) {
				int errorMessage = -1;
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {

						String audioDesc = describeNowPlaying(audioItem);
						if (audioDesc.length() == 0) {
							String activityLabel = ActivityUtils.getActivityTitle(this, lastTrackIndex);
							audioDesc = getString(R.string.listening_to, activityLabel);
						}

						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, audioDesc);
					} else {
						errorMessage = R.string.error_could_not_get_selected_item;
					}
				} else {
					errorMessage = R.string.error_no_playlist;
				}

				if (errorMessage != -1) {
					Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
				}

				if (intent != null) {
					startActivity(intent);
				}
			}

			break;
		case 11:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null && audioItem.isDownloadable()
					&& !audioItem.type.isLiveStream()) {
					// The play intent is wrapped in a PendingIntent for the cache service to fire
					// once the download ends. It carries the index, player type 0, playlist id,
					// manager action prefix, title, and a PendingIntent for the manager's load
					// intent on the playlist file. Each PendingIntent gets its own
					// RequestCodes.next() value, so the two stay distinct.
					int requestCode = RequestCodes.next();
					Playlist selectedPlaylist = playlist;
					String title = audioItem.title;
					Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this, AudioService.class);
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
					if (selectedPlaylist != null) {
						playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", selectedPlaylist.id);
					}

					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Audio409663_PlaylistManager.getActionPrefix());
					if (title != null && !title.isEmpty()) {
						playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
					}

					Intent loadIntent = Audio409663_PlaylistManager.createLoadIntent(this, "Audio409663_playlist.json");
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
						PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

					PendingIntent pendingPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
					if (pendingPlayIntent != null) {
						// A bound cache service is called directly; otherwise a DOWNLOAD intent
						// with AUTOPLAY true and the same PendingIntent starts the service.
						if (cacheService != null) {
							cacheService.download(audioItem.uri, false, true, pendingPlayIntent);
						} else {
							Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
							downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingPlayIntent);

							startService(downloadIntent);
						}

						getEventName();
						getString(R.string.Audio409663_activity_title);
					} else {
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
			}

			break;
		case 12:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null && audioItem.isDownloadable()
					&& !audioItem.type.isLiveStream()) {
					// A bound cache service downloads at once and the method returns; otherwise a
					// DOWNLOAD intent without auto-play starts the service.
					if (cacheService != null) {
						cacheService.download(audioItem.uri, false);
						return true;
					}

					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);

					startService(intent);
				}
			}

			break;
		case 13:
			if (playlist != null) {
				// Cancelling needs the bound cache service; without it this action does nothing.
				if (cacheService != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.uri);
					}
				}
			}

			break;
		case 14:
		case 15:
			playTrack(trackIndex);
			getEventName();
			getString(R.string.Audio409663_activity_title);
			break;

		case 16:
			// If this audio item is selected, toggle the paused state.
			if (audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist())
				&& playlist.isCurrentIndex(trackIndex)) {
				// Pausing applies only to the track the service is currently on in this playlist;
				// any other row falls through to return true with no action.
				audioService.playerType = 0;
				audioService.setAutoPlay(false);

				startService(new Intent(audioService.getPauseAction(), null, Audio409663.this, audioService.getClass()));
				return true;
			}

			break;
		case 17:
			if (audioService != null && playlist != null) {
				if (playlist.isSamePlaylist(audioService.getPlaylist())
					&& playlist.isCurrentIndex(trackIndex)) {
					audioService.playerType = 0;
					audioService.setAutoPlay(false);

					startService(new Intent(audioService.getStopAction(), null, Audio409663.this, audioService.getClass()));
					return true;
				}
			}

			break;
		case 18:
			if (audioService != null && playlist != null) {
				// When the service plays this list and the track is its current one, playback seeks
				// to 0 and the saved position is reset. Otherwise only the saved position is reset,
				// and only if a cache service exists.
				if (playlist.isSamePlaylist(audioService.getPlaylist())
					&& playlist.isCurrentIndex(trackIndex)) {
					audioService.playerType = 0;
					audioService.setAutoPlay(false);
					audioService.seekTo(0);
					if (cacheService != null) {
						cacheService.setPosition(playlist.getUri(trackIndex), 0);
					}

					playlistChanged = true;
				} else if (cacheService != null) {
					cacheService.setPosition(playlist.getUri(trackIndex), 0);
					playlistChanged = true;
				}

				if (playlistChanged) {
					// The list is redrawn so the row shows its reset position.
					RecyclerView.Adapter adapter = playlistView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}

			break;
		case 19:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null) {
					// A bound cache service deletes directly; otherwise a DELETE intent is sent to
					// AudioCacheService.
					if (cacheService != null) {
						cacheService.delete(audioItem.uri);
						return true;
					}

					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);

					startService(intent);
				}
			}

			break;
		default:
			return super.onContextItemSelected(item);
		}

		// Every listed group reports the item as handled, even when a guard above skipped the
		// action.
		return true;
	}

	@Override
	public final void onItemClick(int position) {
		// Negative positions such as RecyclerView.NO_POSITION (-1) are ignored.
		if (position < 0)
			return;

		playTrack(position);
		getEventName();
		getString(R.string.Audio409663_activity_title);
	}

	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position) {
		// Each item is added with the row position as its id and a group code that
		// onContextItemSelected switches on. The ringtone item appears only when isNonPhoneDevice
		// returns true; the cache actions come from AudioCacheService.addCacheActions for
		// downloadable tracks that are not live streams.
		if (playlist == null || !playlist.isValidIndex(position)) {
			return;
		}

		AudioItem item = playlist.getItem(position);
		if (item != null) {
			menu.setHeaderTitle(item.title);

			menu.add(6, position, 0, R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		if (showRingtoneItem && isNonPhoneDevice()) {
			menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
		}

		if (showNotificationItem) {
			menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
		}

		if (showAlarmItem) {
			menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
		}

		// Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for downloadable tracks.
		if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
			AudioCacheService.addCacheActions(menu, position, item, cacheService, 11, 12, 13, 19);
		}

		if (showContextShareItem) {
			menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == null)
			return;

		int id = view.getId();

		if (id == R.id.play) {
			if (audioService != null) {

				audioService.setPlaylist(playlist);
				audioService.playerType = 0;

				Intent intent = new Intent(audioService.getPlayAction(), null, Audio409663.this, audioService.getClass());
				// Without a playlist, index 0 is sent; the service receives the list before the
				// play action so the index refers to it.
				int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
				intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

				startService(intent);
				getEventName();
				getString(R.string.Audio409663_activity_title);
			}

		} else if (id == R.id.pause) {
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction(), null, Audio409663.this, audioService.getClass()));
			}

		} else if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, Audio409663.this, audioService.getClass()));
			}

		} else if (id == R.id.prev) {
			// While the service plays this list, previous and next go to the service. Otherwise
			// only this list's index moves and the rows are redrawn, which moves the highlight
			// without starting playback.
			if (isPlayingCurrentPlaylist()) {
				Intent intent = new Intent(audioService.getPreviousAction(), null, Audio409663.this, audioService.getClass());

				startService(intent);
			} else {
				if (playlist != null) {
					playlist.previous();

					RecyclerView.Adapter adapter = playlistView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}

		} else if (id == R.id.next) {
			if (isPlayingCurrentPlaylist()) {
				Intent intent = new Intent(audioService.getNextAction(), null, Audio409663.this, audioService.getClass());

				startService(intent);
			} else {
				if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);

					RecyclerView.Adapter adapter = playlistView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}

		} else if (id == R.id.indicator_shuffle) {
			// Shuffle toggles between SEQUENTIAL and SHUFFLE; repeat cycles OFF, ONE_TRACK,
			// ALL_TRACKS, then back to OFF, and each change shows a toast.
			Playlist.ShuffleMode shuffleMode = getShuffleMode();
			if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
				setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}

		} else if (id == R.id.indicator_repeat) {
			Playlist.RepeatMode repeatMode = getRepeatMode();
			switch (repeatMode) {
			case OFF:
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
					getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
					getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Inflates the player controls, wires the buttons, sets up the list, restores saved dialog and
	 * title state, reads the auto-play extra on a fresh start, and then obtains the playlist:
	 * nothing is requested while the manager is busy, an expandable list is loaded from its saved
	 * file, and anything else is built at once from the resource arrays.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Audio409663_activity_title);

		// Setup player controls
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated root keeps the id from its own layout.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
		if (previousButton != null) {
			previousButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			shuffleIndicator.setOnClickListener(this);
		}

		ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			repeatIndicator.setOnClickListener(this);
		}

		// Setup playlist
		playlistView = (RecyclerView) findViewById(R.id.recycler);
		// The RecyclerView's size does not depend on its content, so adapter changes skip a
		// relayout of the view itself.
		playlistView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		playlistView.setLayoutManager(layoutManager);

		boolean hasDetails = false;
		boolean hasDialog = false;
		Intent intent = null;

		// Restore state
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// The key must match the one written in onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			hasDetails = showingTrackInfo;
			gettingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (gettingTrackItem != null) {
				hasDialog = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// The restored title is put back on screen so it survives recreation before the
				// service reconnects.
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		intent = getIntent();
		if ((intent != null) && (savedInstanceState == null)) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);

			intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayPending = false;

		// While the manager loads or expands, the expandable flags are computed only on a fresh
		// start; after recreation they come from the saved state.
		if (Audio409663_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				if (Playlist.isExpandable(this, R.array.Audio409663_track_types, R.array.Audio409663_track_files)) {
					needRefreshAction = playlistExpandable = true;
				} else {
					needRefreshAction = playlistExpandable = false;
				}
			}

			if (Audio409663_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		} else {
			if (playlistExpandable = Playlist.isExpandable(this, R.array.Audio409663_track_types, R.array.Audio409663_track_files)) {
				needRefreshAction = true;
				// The maximum age is 0 when a track-info dialog is being restored, and otherwise
				// 86400000 ms, that is 24 hours.
				loadPlaylist(hasDetails || hasDialog ? 0L : 86400000L);
			} else {
				// Lists that need no expansion are built synchronously from the four resource
				// arrays and shown without involving the manager.
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				builder.id = "Audio409663/playlist_63";
				builder = builder.addTracks(this, R.array.Audio409663_track_files, R.array.Audio409663_track_titles,
						R.array.Audio409663_track_descriptions, R.array.Audio409663_track_types);
				builder.source = Playlist.PlaylistSource.AUTOMATIC;
				builder.shuffleMode = getShuffleMode();
				builder.repeatMode = getRepeatMode();
				builder.activityClassName = getClass().getName();

				playlist = builder.build();
				populateList();
			}
		}

		// The volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null) {
			lastRotation = display.getRotation();
		}

		// Apply default colors
		applyThemeColors(-1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 50 comes back from the write-settings page; if the grant now holds, the storage
		// step continues with the remembered kind and track, otherwise the request is dropped.
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
					requestStorageForRingtone(pendingRequestCode, pendingTrackIndex);
				}
			} else {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request codes 1 to 3 are the ringtone kinds used in requestStorageForRingtone. The
		// pending fields are cleared after any result, including results passed to super.
		switch (requestCode) {
		case 1:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setTrackAs(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
			}

			break;
		case 2:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setTrackAs(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
			}

			break;
		case 3:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setTrackAs(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
			}

			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}

		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Binds AudioService with a START intent unless it is bound or a bind is pending. The cache
	 * service is started and bound, and each receiver is registered once, guarded by its null
	 * field, before the player bar is refreshed.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !bindRequested) {
			bindRequested = true;

			Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

			int flags = Context.BIND_AUTO_CREATE;
			bindService(serviceIntent, playerConnection, flags);
		}

		if (!cacheBound) {
			Intent cache = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
				getApplicationContext(), AudioCacheService.class);
			// Started as well as bound, so downloads go on after onStop unbinds it.
			startService(cache);
			bindService(cache, cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Audio409663.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409663.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409663.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409663.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409663.PlaylistManager.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}

		updatePlayerUi();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Expandable lists read the manager's last status: EXPANDED expands again and SAVED
		// reloads the saved file with the 24-hour maximum age.
		if (playlistExpandable) {
			AdLoader.reset();

			PlaylistStatus status = Audio409663_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable) {
			// The playlist is saved unless the manager is already saving or expanding it.
			if (!Audio409663_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylistState();
			}
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// bindRequested is reset as well, so the next onStart binds again.
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (cacheBound) {
			// The cache service is released before unbinding, and the field is cleared so context
			// actions use intents until it reconnects.
			AudioCacheService.release(this, cacheService);
			unbindService(cacheConnection);
			cacheBound = false;
			cacheService = null;
		}

		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// The cached views are dropped so the next refresh looks them up in the current layout.
		titleView = null;
		progressBar = null;

		stopRefreshAnimation();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (gettingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is showing; otherwise no
		// "TrackInfoScrollY" entry is written and a restore uses 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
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
	public void onBackPressed() {
		super.onBackPressed();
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
	public void onPause() {
		super.onPause();

		// Saved on every pause, so restoreScrollPosition can return to the first fully visible
		// row.
		saveScrollPosition();

		retainingInstance = false;
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that the activity is being kept across a configuration change.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Reads "listIndex" from the activity's own preferences, 0 if none is saved, and scrolls the
	 * list to that row.
	 */
	private void restoreScrollPosition() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int mainIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(mainIndex);
			}
		}
	}

	/**
	 * Saves the first fully visible row, using 0 when none is fully visible, together with the
	 * playlist's state name and current index.
	 */
	private void saveScrollPosition() {
		if (layoutManager != null) {
			int mainIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (mainIndex == RecyclerView.NO_POSITION)
				mainIndex = 0;

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", mainIndex);

					if (playlist != null) {
						editor.putString("playerState", playlist.state.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}

					editor.commit();
				}
			}
		}
	}

	/**
	 * Cancels any track-info fetch, drops the service reference and stops the blink timer before
	 * the activity is torn down.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		gettingTrackItem = null;

		audioService = null;

		if (blinkTimer != null)
			blinkTimer.stop();

		super.onDestroy();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Asks the manager to load the saved playlist file; maxAgeMillis is passed through, and the
	 * result arrives as a LOADED or NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409663.PlaylistManager.action.LOAD", null,
			this, Audio409663_PlaylistManager.class);

		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409663_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

		startService(intent);
	}
}
