/*
 * Shows one audio playlist as a list with play, pause, previous, next, seek, shuffle and repeat
 * controls, plus a context menu for each track. In onStart it binds to AudioService for playback
 * and to AudioCacheService for downloads, and in onStop it unbinds both. It also listens for local
 * broadcasts from the playback service and from the playlist manager service. The playlist is
 * either built at once from resource arrays or loaded and expanded by Audio409659_PlaylistManager,
 * which passes the result back through its static current-playlist slot and a broadcast. Shuffle
 * and repeat modes are kept in shared preferences. The track info dialog is filled by background
 * metadata tasks that post their results back through a handler.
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
import android.graphics.PorterDuff;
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

/**
 * The activity itself is the button click listener and the adapter's item-click and context-menu
 * listener; refreshAdapter passes this for all three roles when it builds the PlaylistAdapter2.
 */
public class Audio409659 extends MivorioActivity implements View.OnClickListener,
		PlaylistAdapter2.ItemClickListener, PlaylistAdapter2.ContextMenuListener {

	private static boolean firstLaunch = true;
	/**
	 * Static, so one helper serves every instance of this activity; isAdEnabled asks it about the
	 * "none" placement.
	 */
	private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

	/**
	 * Used with showDialog and removeDialog. The progress dialog is shown first while metadata
	 * loads; the task callback then removes it and shows the track info dialog.
	 */
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_TRACK_PROGRESS = 3;
	/**
	 * Request code for the system write-settings screen; onActivityResult matches it to resume a
	 * pending sound assignment.
	 */
	private static final int REQUEST_WRITE_SETTINGS = 50;

	/**
	 * PREFS_LIST_INDEX, PREFS_CURRENT_TRACK and PREFS_PLAYER_STATE go to the activity-private
	 * preferences in saveListState, while the repeat and shuffle mode keys go to the shared file
	 * returned by getPrefs.
	 */
	protected static final String PREFS_LIST_INDEX = "listIndex";
	protected static final String PREFS_CURRENT_TRACK = "currentTrack";
	protected static final String PREFS_REPEAT_MODE = "REPEAT_MODE";
	protected static final String PREFS_PLAYER_STATE = "playerState";
	/**
	 * Despite the key name, this stores the ShuffleMode constant's name, which getSavedShuffleMode
	 * reads back with valueOf.
	 */
	protected static final String PREFS_PLAYLIST_MODE = "PLAYLIST_MODE";
	/**
	 * Launch-intent extra naming a track index to play on arrival; it is read only on a fresh
	 * start, not when state is restored.
	 */
	protected final static String AUTO_PLAY_TRACK_EXTRA = "AutoPlayTrack";

	private int backgroundColor;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing.
	 * updatePlaybackUi and the Stopped handler compare it with the no_track string to decide
	 * whether to overwrite it.
	 */
	private String statusText;
	/**
	 * Resolved from the WeakBinder in onServiceConnected and set to null in onDestroy; every use
	 * guards against null.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	private boolean cacheBound;
	private AudioCacheService cacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * One sync task per cache connection, cancelled in onStop so it stops iterating the playlist.
	 */
	private CacheSyncTask cacheTask;
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the track info dialog. It is captured in onSaveInstanceState and
	 * reapplied by a posted scrollTo in onPrepareDialog, so a rotation keeps the reading position.
	 */
	int scrollPosition;
	/**
	 * trackTitle through trackDescription hold what the track info dialog shows. fillTrackInfo or
	 * the metadata listener fill them, and they survive recreation through the saved-state bundle.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * Item whose info is being fetched. It is parcelled on save, so a recreated activity knows a
	 * fetch was under way.
	 */
	AudioItem pendingItem;
	/**
	 * Running metadata task; cancelled when the progress dialog is cancelled or the activity is
	 * destroyed.
	 */
	TrackInfoTask infoTask;
	/**
	 * Volatile so a write made on another thread, such as from the downloader's error callback, is
	 * seen by isNewUrl. A live stream whose uri equals this value skips the shoutcast fetch and
	 * shows empty info.
	 */
	volatile String lastUrl;
	/**
	 * True when Playlist.isExpandable says the resource track lists must go through the playlist
	 * manager. That switches on loading, saving in onStop, rechecks in onRestart and the refresh
	 * menu item.
	 */
	private boolean expandable;
	/**
	 * When true, track 0 plays once both the playlist and the service are ready;
	 * onServiceConnected and refreshAdapter clear it after use.
	 */
	private boolean pendingAutoPlay;
	private boolean retained;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshItem;
	/**
	 * Records that the refresh spinner was requested before the menu item existed;
	 * onCreateOptionsMenu replays the request, and it is saved across recreation.
	 */
	private boolean refreshSpinning;
	/**
	 * Keeps the refresh item in the options menu; when false, onCreateOptionsMenu removes it.
	 */
	private boolean needsRefresh;
	/**
	 * True while the track info dialog should be showing; both dialog buttons clear it, and
	 * onPrepareDialog fills the views only while it is set.
	 */
	boolean trackInfoShowing;
	private Playlist playlist;
	private CacheSnapshot cacheListener;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Passed to ActivityUtils.getActivityTitle to build fallback share text when no track text is
	 * available.
	 */
	int selectedIndex = -1;
	/**
	 * pendingType (1 ringtone, 2 notification, 3 alarm) and pendingTrack hold a sound assignment
	 * waiting for a permission; -1 means none. pendingType also serves as the permission request
	 * code.
	 */
	private int pendingType = -1;
	private int pendingTrack = -1;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One Toast is reused, so a new message replaces the text of the one on screen instead of
	 * queueing another.
	 */
	private Toast toast = null;
	/**
	 * Tints for the controls until applyThemeColors replaces them with theme-derived values.
	 */
	private int primaryColor = -536870913;
	private int secondaryColor = -536870913;
	/**
	 * serviceBound is set once the connection arrives. bindRequested stops onStart and playTrack
	 * from binding a second time while a bind is still pending; onStop clears both after
	 * unbinding.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	private boolean showRingtoneOption = true;
	private boolean showNotificationOption = true;
	private boolean showAlarmOption = true;
	private boolean showShareOption = true;
	private boolean showShareAction = true;
	/**
	 * Flips on each blink tick so the current-time label alternates between visible and invisible.
	 */
	private boolean blinkVisible = false;
	/**
	 * Created with the activity, so posted runnables run on the thread that built it; task
	 * callbacks use it to touch dialogs and fields there.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	/**
	 * Track index from the launch intent; consumed once by onServiceConnected or refreshAdapter,
	 * whichever finds both the playlist and the service ready.
	 */
	private int autoPlayTrack = -1;

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			// The binder is a WeakBinder whose reference yields the service; the get may return
			// null, which the checks below allow for.
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			serviceBound = true;
			// Called before the playlists are reconciled, so the controls reflect the service as
			// it stood at connection.
			updatePlaybackUi();

			// A service paused on this playlist makes the current time blink, the same cue the
			// Paused broadcast gives.
			if (audioService != null && isPlayingThisPlaylist()
					&& audioService.getState() == AudioService.PlaybackState.Paused) {
				startBlinking();
			}

			if (playlist != null && audioService != null) {
				Playlist svcPlaylist = audioService.getPlaylist();
				if (svcPlaylist != null && svcPlaylist.size() != 0) {
					// When both describe the same playlist, the service's instance is adopted so
					// its current index and state are shared, and the adapter is repointed at it.
					if (playlist.isSamePlaylist(svcPlaylist)) {
						// Use the service's copy of this playlist
						playlist = svcPlaylist;
						audioService.playerType = 0;
						audioService.setAutoPlay(false);

						PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(svcPlaylist);
						}
					}
				}
				else {
					// Service has no playlist; update it from here
					audioService.setPlaylist(playlist);
					audioService.playerType = 0;
					audioService.setAutoPlay(false);
				}

				// A single-track autoplay from the launch intent takes priority over a
				// whole-playlist autoplay; each flag is reset, so it fires only once.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					pendingAutoPlay = false;
				}
				else if (pendingAutoPlay) {
					playTrack(0);
					pendingAutoPlay = false;
				}
			}

			updateIndicators();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			// Only the bound flag is cleared; audioService keeps its last reference until
			// onDestroy.
			serviceBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			cacheBound = true;

			// The shared cache file is merged in and removed before setCurrentFile switches to
			// this activity's own file. Only then does a CacheSyncTask reconcile item statuses
			// against the new file.
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Audio409659_cache.dat");
			cacheTask = new CacheSyncTask();
			cacheTask.execute();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			cacheBound = false;
			cacheListener = null;
		}
	};

	// Blinks the current time while playback is paused
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			// Each tick applies the current flag and then flips it; showTimeView stops the timer
			// and forces the label visible again.
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Updates the seek bar and time label from the service, then reposts itself after 1000 ms only
	 * while playing, so a pause or stop ends the loop.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int pos = audioService.getPosition();
					// A position of -1 means the service has none; the label then reads 0:00
					// instead of a formatted value.
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTime(FormatUtils.formatMilliseconds(pos));
					}
					else {
						seekBar.setProgress(pos);
						setCurrentTime("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

	/**
	 * Counts the device as cellular when the telephony service is missing or reports any phone
	 * type other than NONE. The ringtone menu entry and setAsSound both depend on this.
	 */
	private boolean isCellular() {
		TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Despite the name, this only starts the spinner. If the menu item doesn't exist yet, it
	 * records the request, and onCreateOptionsMenu calls back in once the item is found.
	 */
	private void toggleRefreshSpinner() {
		boolean spinWhenReady;
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
			spinWhenReady = false;
		}
		else {
			// The menu item isn't there yet; start spinning once it is
			spinWhenReady = true;
		}
		refreshSpinning = spinWhenReady;
	}

	/**
	 * Collapses the spinner if the item exists and always drops any deferred start request.
	 */
	private void stopRefreshSpinner() {
		if (refreshItem != null) {
			MenuItemCompat.collapseActionView(refreshItem);
		}
		refreshSpinning = false;
	}

	/**
	 * Looks up the seek bar again on each call because onStop sets it to null. One branch drives
	 * the controls from a service playing this playlist; the other resets every control to the
	 * idle state.
	 */
	private void updatePlaybackUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					// The title is replaced only when there is no title view yet, no status, or
					// the status is the no_track text, so an error message set from a broadcast is
					// kept.
					if (trackTitleView == null || statusText == null
							|| statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int pos = audioService.getPosition();
					String timeString;
					if (pos != -1) {
						seekBar.setProgress(pos);
						timeString = FormatUtils.formatMilliseconds(pos);
					}
					else {
						seekBar.setProgress(0);
						timeString = "0:00";
					}
					setCurrentTime(timeString);

					int duration = audioService.getDuration();
					// A duration of -1 shows 0:00. For example, 185000 ms is passed to
					// FormatUtils.formatMilliseconds for the total label.
					setTotalTime(duration != -1 ? FormatUtils.formatMilliseconds(duration) : "0:00");

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}

				// The listener is reinstalled on each call. A user drag seeks the service only
				// when it plays this playlist, but the time label follows the thumb either way.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
						if (fromUser && audioService != null) {
							if (isPlayingThisPlaylist()) {
								audioService.seekTo(progress);
							}
							setCurrentTime(FormatUtils.formatMilliseconds(progress));
						}
					}

					@Override
					public final void onStartTrackingTouch(SeekBar bar) {
					}

					@Override
					public final void onStopTrackingTouch(SeekBar bar) {
					}
				});

				// The return skips the idle-state reset below, which applies only when no service
				// or another playlist is active.
				updatePlayPauseButtons(audioService.isPlaying());
				return;
			}

			seekBar.setEnabled(false);
			seekBar.setProgress(0);

			updatePlayPauseButtons(false);

			setCurrentTime("0:00");
			setTotalTime("0:00");

			setTrackTitle(getString(R.string.no_track));
			showTimeView();

			// Make sure the list gets updated
			RecyclerView.Adapter adapter = recyclerView.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Passes the playlist through the manager's static slot and then asks the manager service to
	 * write it to the JSON file; the slot must be filled before the service starts.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409659.PlaylistManager.action.SAVE", null,
				this, Audio409659_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409659_playlist.json");

		// Save the playlist so it's available to the playlist manager service
		Audio409659_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	private void showTimeView() {
		if (blinker != null && currentTimeView != null) {
			blinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	// Builds "listening to" text from the title, the optional details in parentheses and, for remote items, the url
	private String getListeningText(AudioItem item) {
		// Examples: title "Song", artist "A" and year "1999" give "Song (A, 1999)"; a remote item
		// appends a space and its uri; an empty title falls back to the uri alone; a null item
		// yields the listening_to text around an empty string.
		String text = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					String details = title + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					}
					else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					}
					else if (hasYear) {
						details = details + year;
					}
					title = details + ")";
				}
				text = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
			}
			else {
				String url = item.uri;
				if (url != null && url.length() > 0) {
					text = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Asks the manager service to load the saved JSON playlist. maxAgeMillis limits how old a
	 * saved file may be; onCreate passes 0 when track info is being restored.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409659.PlaylistManager.action.LOAD", null,
				this, Audio409659_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409659_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	private void fillTrackInfo(AudioItem item, DownloadResult result) {
		String shoutcast;
		// The DownloadResult.empty() sentinel is treated like null: no shoutcast block, and the
		// title is the item's own title.
		if (result != null && result != DownloadResult.empty()) {
			String nl = System.getProperty("line.separator");
			// With song title "Live Set" and item title "Radio", the dialog title becomes "Radio",
			// a blank line, then "Live Set". The block below has five lines: online status,
			// current and unique listeners, peak, maximum and bitrate.
			trackTitle = result.getSongTitle().length() > 0
					? item.title + nl + nl + result.getSongTitle() : item.title;
			shoutcast = new StringBuilder()
					.append(getString(result.online != 0
							? R.string.metadata_status_online
							: R.string.metadata_status_offline)).append(nl)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners))).append(nl)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(result.peakListeners))).append(nl)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(result.maxListeners))).append(nl)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(result.bitrate))).toString();
		}
		else {
			trackTitle = item.title;
			shoutcast = "";
		}
		trackShoutcast = shoutcast;
		// Artist, album and year are cleared so onPrepareDialog hides those rows for stream info.
		trackArtist = "";
		trackAlbum = "";
		trackYear = "";
		trackDescription = item.description;
	}

	/**
	 * Clears the task references at once, then posts the dialog work to the handler so
	 * removeDialog and showDialog run there whatever thread delivered the result.
	 */
	private void showTrackInfoDialog(final AudioItem item, final DownloadResult result) {
		infoTask = null;
		pendingItem = null;

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					removeDialog(DIALOG_TRACK_PROGRESS);
					fillTrackInfo(item, result);
					scrollPosition = 0;
					trackInfoShowing = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewUrl(item.uri);
				}
			});
		}
	}

	/**
	 * SEQUENTIAL resets the shuffle drawable and tints it secondary. SHUFFLE keeps the current
	 * drawable and tints it primary. Any other value resets the drawable and tints it secondary.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
		ImageButton shuffleView = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			int color;
			switch (shuffleMode) {
			case SEQUENTIAL:
				shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				color = secondaryColor;
				break;

			case SHUFFLE:
				color = primaryColor;
				break;

			default:
				shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				shuffleView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
				return;
			}
			shuffleView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Sets the mode on the local playlist and on the service's playlist, reshuffling as needed. It
	 * then updates the indicator, saves the mode name with a synchronous commit and shows the
	 * message if one is given.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String shuffleChangedMessage) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;

			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist svcPlaylist = null;
		if (audioService != null) {
			svcPlaylist = audioService.getPlaylist();
		}

		if (svcPlaylist != null) {
			svcPlaylist.shuffleMode = shuffleMode;

			// Make the playlist get shuffled if necessary
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				boolean ordersMatch = false;
				if (playlist != null) {
					// hasSameOrder is the signal that the service holds the same, already
					// reshuffled, instance or order, so the service copy is not shuffled a second
					// time.
					ordersMatch = svcPlaylist.hasSameOrder(playlist);
				}

				// If the playlist orders don't match we know it wasn't shuffled already, so get it shuffled
				if (!ordersMatch) {
					svcPlaylist.shuffle();
				}
			}
		}

		// Update indicators
		updateShuffleIndicator(shuffleMode);

		// Save shuffle mode
		SharedPreferences settings = getPrefs();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PREFS_PLAYLIST_MODE, shuffleMode.name());
				editor.commit();
			}
		}

		if (shuffleChangedMessage != null && shuffleChangedMessage.length() > 0) {
			showToast(shuffleChangedMessage);
		}
	}

	/**
	 * ONE_TRACK and ALL_TRACKS are tinted primary and told apart by their drawable; OFF and
	 * unknown values use the plain repeat drawable tinted secondary.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
		ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			switch (repeatMode) {
			case ONE_TRACK:
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
				repeatView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
				break;

			case ALL_TRACKS:
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				repeatView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
				repeatView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
				break;

			case OFF:
			default:
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				repeatView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
				break;
			}
		}
	}

	/**
	 * The service gets the mode before the local playlist, so a track advancing in the service
	 * uses the new mode. It is then shown and saved like the shuffle mode.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String repeatChangedMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		// Update indicators
		updateRepeatIndicator(repeatMode);

		// Save repeat mode
		SharedPreferences settings = getPrefs();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PREFS_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}

		if (repeatChangedMessage != null && repeatChangedMessage.length() > 0) {
			showToast(repeatChangedMessage);
		}
	}

	private void showConfirmDialog(String message,
			DialogInterface.OnClickListener buttonHandler,
			DialogInterface.OnCancelListener cancelHandler) {
		// The same listener handles both buttons; callers tell them apart by the which argument,
		// and a back-press cancel goes to cancelHandler.
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, buttonHandler).setNegativeButton(android.R.string.cancel, buttonHandler).setOnCancelListener(cancelHandler).create().show();
	}

	/**
	 * The pause button is shown only when playback is running and the service plays this playlist;
	 * otherwise play is shown. Exactly one of the two is visible whenever both views exist.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean isThisPlaylist = false;
		if (isPlaying && isPlayingThisPlaylist()) {
			isThisPlaylist = true;
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isThisPlaylist) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isThisPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private boolean isCachedFilePresent(AudioCacheService cache, String path) {
		// Requires a bound cache service and a non-empty name; the name is resolved to a path by
		// the service before the file is checked.
		return cache != null && path != null && path.length() > 0
				&& new File(cache.getFilePath(path)).exists();
	}

	private boolean isNewUrl(final String url) {
		return url != null && !url.equals(lastUrl);
	}

	/**
	 * Stores the request first so every callback path can read or clear it. With permission held,
	 * it acts at once and clears the request; otherwise it asks, with a rationale dialog if the
	 * system wants one. The type doubles as the permission request code.
	 */
	private void requestStoragePermission(int type, int track) {
		pendingType = type;
		pendingTrack = track;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case Dialog.BUTTON_POSITIVE:
							// Request file storage permission
							ActivityCompat.requestPermissions(Audio409659.this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingType);
							break;

						case Dialog.BUTTON_NEGATIVE:
						default:
							pendingType = -1;
							pendingTrack = -1;
							break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						pendingType = -1;
						pendingTrack = -1;
					}
				});
			}
			else {
				// The type (1 to 3) is the request code that onRequestPermissionsResult switches
				// on to pick the sound type.
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, type);
			}
		}
		else {
			// We already have permission; proceed
			switch (type) {
			case 1:
				setAsSound(track, RingtoneManager.TYPE_RINGTONE);
				break;

			case 2:
				setAsSound(track, RingtoneManager.TYPE_NOTIFICATION);
				break;

			case 3:
				setAsSound(track, RingtoneManager.TYPE_ALARM);
				break;

			default:
				break;
			}

			pendingType = -1;
			pendingTrack = -1;
		}
	}

	/**
	 * Opens the system write-settings screen for this package. onActivityResult then continues to
	 * the storage permission step, or drops the request when the setting is still denied.
	 */
	private void requestWriteSettingsPermission(int type, int track) {
		pendingType = type;
		pendingTrack = track;
		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case Dialog.BUTTON_POSITIVE:
					Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
					intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
					startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
					break;

				case Dialog.BUTTON_NEGATIVE:
				default:
					pendingType = -1;
					pendingTrack = -1;
					break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(DialogInterface dialog) {
				pendingType = -1;
				pendingTrack = -1;
			}
		});
	}

	/**
	 * Pushes newPlaylist into the service, keeping the service's current track when possible. If
	 * the service's playlist differs from the activity's and from the new one, nothing changes.
	 */
	private void applyPlaylistFromService(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.prepare();
				if (!oldPlaylist.matches((Object) playlist)) {
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					// Look for the current track in the new playlist
					int index = oldPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							// Try to find the track by identity, then by url
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.uri);
							}
						}
						else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes the service's playback state, so its rows show playing or
				// paused correctly.
				newPlaylist.state = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 0;
		}
	}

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

	private void setTotalTime(String timeString) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeString);
		}
	}

	/**
	 * Checks run in order: external storage mounted, a valid index, not a live stream, and a
	 * telephony-capable device for ringtones. Each failure shows a long toast and stops. Success
	 * hands the item, folder and type to SetRingtoneService.
	 */
	private void setAsSound(int trackIndex, int soundType) {
		if (!isExternalStorageMounted()) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist != null) {
			AudioItem item = null;
			if (playlist.isValidIndex(trackIndex)) {
				item = playlist.getItem(trackIndex);
			}
			if (item != null) {
				if (item.type.isLiveStream()) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
					return;
				}
				if (!isCellular() && soundType == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
					return;
				}

				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
				intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
				intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", soundType);
				startService(intent);
			}
			else {
				Toast.makeText(this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this,
					R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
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
	 * An argument of -1 derives the primary color from the toolbar theme's text color, and keeps
	 * the old value if there is no theme. The secondary color is derived from the primary through
	 * the same theme. Both are then applied to every control view found.
	 */
	private void applyThemeColors(int mandatoryPrimaryColor) {
		if (mandatoryPrimaryColor == -1) {
			int themeAttr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (themeAttr != 0) {
				mandatoryPrimaryColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeAttr));
				primaryColor = mandatoryPrimaryColor;
			}
		}
		else {
			primaryColor = mandatoryPrimaryColor;
		}

		secondaryColor = primaryColor;
		int themeAttr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (themeAttr != 0) {
			secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeAttr), primaryColor);
		}

		ImageView playView = (ImageView) findViewById(R.id.play);
		if (playView != null) {
			playView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pauseView = (ImageView) findViewById(R.id.pause);
		if (pauseView != null) {
			pauseView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		TextView titleView = (TextView) findViewById(R.id.track_title);
		if (titleView != null) {
			titleView.setTextColor(primaryColor);
		}

		TextView currentTime = (TextView) findViewById(R.id.time_current);
		if (currentTime != null) {
			currentTime.setTextColor(primaryColor);
		}

		ImageView prevButton = (ImageView) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView nextButton = (ImageView) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			shuffleView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			repeatView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}

		TextView totalTime = (TextView) findViewById(R.id.time_total);
		if (totalTime != null) {
			totalTime.setTextColor(primaryColor);
		}
	}

	private void setTrackTitle(String title) {
		// The status is recorded even when the view is missing, so onSaveInstanceState and later
		// comparisons see it.
		this.statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Sets the playlist's index, then looks the item up through the adapter. With an item and a
	 * service, it gives the service the playlist and starts the play action for that index. It
	 * binds if not yet bound, leaving the UI refresh to onServiceConnected.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		AudioItem item = null;
		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		if (adapter != null) {
			item = adapter.getItem(trackIndex);
		}

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 0;
			audioService.setAutoPlay(false);
			Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			startService(audioIntent);

			// Cleared so the next setTrackTitle looks up the view again.
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(audioIntent, serviceConnection, Context.BIND_AUTO_CREATE);
				return;
			}
			updatePlaybackUi();
		}
	}

	private String getSoundTypeName(int soundType) {
		String typeName;
		switch (soundType) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;

		default:
			// Only the three RingtoneManager types are accepted; any other value throws, so
			// callers must pass one of them.
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return typeName;
	}

	private static String getEventKey() {
		// Returns "audio_event".
		return "Audio".toLowerCase() + "_event";
	}

	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Puts an expander-built playlist carrying only the id, source, modes and activity class into
	 * the manager's slot. The manager service is then asked to fill it from the four resource
	 * arrays and save it, and the spinner shows until PLAYLIST_EXPANDED or an expanding error
	 * arrives.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409659.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio409659_PlaylistManager.class);

		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id = "Audio409659/playlist_56";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = getEffectiveShuffleMode();
		expander.repeatMode = getEffectiveRepeatMode();
		expander.activityClassName = getClass().getName();
		Audio409659_PlaylistManager.setCurrentPlaylist(expander.build());

		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Audio409659_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio409659_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio409659_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio409659_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409659_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);

		toggleRefreshSpinner();
	}

	/**
	 * Creates the adapter the first time and later just swaps its playlist. The list position is
	 * then restored, and any pending autoplay runs if the service is stopped, or paused on a
	 * different playlist.
	 */
	private void refreshAdapter() {
		if (recyclerView == null) {
			// The view has already been destroyed
			return;
		}

		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist,
					R.layout.audio_list_row_audio409659));
		}
		else {
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		restoreListPosition();

		// If there was a pending autoplay from prior to expanding or loading, deal with it
		if (playlist != null && audioService != null) {
			// Check for single-track autoplay
			if (autoPlayTrack >= 0) {
				boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// A service already playing, or paused on this same playlist, is left alone; the
				// single-track request is dropped either way.
				if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			}
			else {
				// Check for whole-playlist autoplay
				if (pendingAutoPlay) {
					boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
						playTrack(0);
					}
				}
				else {
					// With no autoplay pending there is nothing to clear, so the method returns
					// early.
					return;
				}
			}
			pendingAutoPlay = false;
		}
	}

	private SharedPreferences getPrefs() {
		// A shared file by name, separate from the activity-private getPreferences used for list
		// position; the repeat and shuffle modes live here.
		return getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", Context.MODE_PRIVATE);
	}

	private void startBlinking() {
		if (blinker != null) {
			blinker.start();
		}
	}

	private Playlist.RepeatMode getEffectiveRepeatMode() {
		// getSavedRepeatMode returns OFF by default whenever preferences exist, so the playlist
		// and service are consulted only when it returns null. getEffectiveShuffleMode follows the
		// same order with SEQUENTIAL.
		Playlist.RepeatMode mode = getSavedRepeatMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.repeatMode;
			}
			else {
				if (audioService != null) {
					mode = audioService.getRepeatMode();
				}
				else {
					mode = Playlist.RepeatMode.OFF;
				}
			}
		}
		return mode;
	}

	private Playlist.ShuffleMode getEffectiveShuffleMode() {
		Playlist.ShuffleMode mode = getSavedShuffleMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			}
			else {
				if (audioService != null) {
					mode = audioService.getShuffleMode();
				}
				else {
					mode = Playlist.ShuffleMode.SEQUENTIAL;
				}
			}
		}
		return mode;
	}

	private Playlist.RepeatMode getSavedRepeatMode() {
		Playlist.RepeatMode mode = null;
		SharedPreferences settings = getPrefs();
		if (settings != null) {
			String modeName = settings.getString(PREFS_REPEAT_MODE, Playlist.RepeatMode.OFF.name());
			// valueOf throws for a stored name that matches no RepeatMode constant, so only names
			// written by setRepeatMode are expected here.
			mode = Playlist.RepeatMode.valueOf(modeName);
		}
		return mode;
	}

	private Playlist.ShuffleMode getSavedShuffleMode() {
		Playlist.ShuffleMode mode = null;
		SharedPreferences settings = getPrefs();
		if (settings != null) {
			String modeName = settings.getString(PREFS_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name());
			mode = Playlist.ShuffleMode.valueOf(modeName);
		}
		return mode;
	}

	private void updateIndicators() {
		updateShuffleIndicator(getEffectiveShuffleMode());
		updateRepeatIndicator(getEffectiveRepeatMode());
	}

	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			// Defaults to the first row; the scroll is skipped if the layout manager isn't set
			// yet.
			int index = prefs.getInt(PREFS_LIST_INDEX, 0);

			if(layoutManager!=null)
			layoutManager.scrollToPosition(index);
		}
	}

	private void saveListState() {
		if (layoutManager != null) {
			// -1 means no row is fully visible, and it is stored as 0. The playlist state and
			// current index are saved next to the list position.
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == -1) {
				index = 0;
			}

			// Record current status
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt(PREFS_LIST_INDEX, index);

					if (playlist != null) {
						editor.putString(PREFS_PLAYER_STATE, playlist.state.name());
						editor.putInt(PREFS_CURRENT_TRACK, playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	private boolean isPlayingThisPlaylist() {
		// False whenever either side is missing; otherwise Playlist.isSamePlaylist decides.
		return (audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	private boolean canWriteSettings() {
		// Before API level M (Android 6.0) no runtime grant exists, so the write-settings step is
		// skipped.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
	}

	@Override
	protected final void applyColors(int background, int primary) {
		// A background of -1 leaves the controls' background as it is; the primary color is always
		// passed on, and -1 there means derive it from the theme.
		if (background != -1) {
			backgroundColor = background;
			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if (controls != null) {
				controls.setBackgroundColor(backgroundColor);
			}
		}
		applyThemeColors(primary);
	}

	// Group ids: 6 track info, 1 ringtone, 2 notification sound, 3 alarm sound, 4 share
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position) {
		// Each menu item id is the track position, which onContextItemSelected uses as the
		// playlist index. Positions outside the playlist get no menu.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also requires isCellular, the same rule setAsSound enforces.
			if (showRingtoneOption && isCellular()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			if (showNotificationOption) {
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (showAlarmOption) {
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			// Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for downloadable
			// tracks.
			if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
				// Cache actions use groups 11 (download and play), 12 (download), 13 (cancel) and
				// 19 (delete).
				AudioCacheService.addCacheActions(menu, position, item, cacheService, 11, 12, 13, 19);
			}
			if (showShareOption) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected final boolean isHomeActivity() {
		return false;
	}

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return "Audio";
	}

	@Override
	public final void onItemClick(int position) {
		// Negative positions are ignored.
		if (position < 0) {
			return;
		}
		playTrack(position);
		getEventKey();
		getString(R.string.Audio409659_activity_title);
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Audio409659_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		return adHelper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the write-settings request is handled here. If writing is now allowed and a request
		// is pending, it moves on to the storage permission; if not, the pending request is
		// dropped.
		if (requestCode == REQUEST_WRITE_SETTINGS) {
			if (canWriteSettings()) {
				if (pendingType != -1 && pendingTrack != -1) {
					requestStoragePermission(pendingType, pendingTrack);
				}
			}
			else {
				pendingType = -1;
				pendingTrack = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v == null)
			return;
		// Play restarts the service on the playlist's current index. Previous and next go through
		// the service only when it plays this playlist; otherwise they just move the local index
		// and redraw the rows.
		int id = v.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 0;

				Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				startService(audioIntent);

				getEventKey();
				getString(R.string.Audio409659_activity_title);
			}
		}
		else if (id == R.id.pause) {
			if (audioService != null) {
				Intent audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(audioIntent);
			}
		}
		else if (id == R.id.stop) {
			if (audioService != null) {
				Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(audioIntent);
			}
		}
		else if (id == R.id.prev) {
			if (isPlayingThisPlaylist()) {
				Intent audioIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(audioIntent);
			}
			else {
				// Change the playlist index only
				if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (id == R.id.next) {
			if (isPlayingThisPlaylist()) {
				Intent audioIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(audioIntent);
			}
			else {
				// Change the playlist index only
				if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (id == R.id.indicator_shuffle) {
			// The shuffle indicator toggles between the two modes; the repeat indicator cycles
			// OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, each with a toast.
			Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();
			String shuffleChangedMessage;
			if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
				shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				shuffleChangedMessage = getString(R.string.audio_shuffle_is_on);
			}
			else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				shuffleChangedMessage = getString(R.string.audio_shuffle_is_off);
			}

			setShuffleMode(shuffleMode, shuffleChangedMessage);
		}
		else if (id == R.id.indicator_repeat) {
			Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
			switch (repeatMode) {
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

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		// An item id of -1 carries no track position, so the base class handles it.
		if (itemId == -1) {
			return super.onContextItemSelected(menuItem);
		}

		int groupId = menuItem.getGroupId();
		// The track info entry only stores the item and shows the progress dialog; onPrepareDialog
		// then starts the fetch.
		if (groupId == 6) {
			if (playlist != null) {
				AudioItem item = playlist.getItem(itemId);
				if (item != null) {
					pendingItem = item;
					showDialog(DIALOG_TRACK_PROGRESS);
				}
			}
			return true;
		}

		switch (groupId) {
		case 1:
			if (showRingtoneOption) {
				if (canWriteSettings()) {
					requestStoragePermission(1, itemId);
				}
				else {
					requestWriteSettingsPermission(1, itemId);
				}
			}
			break;

		case 2:
			if (showNotificationOption) {
				if (canWriteSettings()) {
					requestStoragePermission(2, itemId);
				}
				else {
					requestWriteSettingsPermission(2, itemId);
				}
			}
			break;

		case 3:
			if (showAlarmOption) {
				if (canWriteSettings()) {
					requestStoragePermission(3, itemId);
				}
				else {
					requestWriteSettingsPermission(3, itemId);
				}
			}
			break;

		case 4:
			if (showShareOption) {
				Intent shareIntent = null;
				if (playlist != null) {
					AudioItem item = playlist.getItem(itemId);
					if (item != null) {
						String text = getListeningText(item);
						String shareText = text.length() == 0
								? getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex)) : text;
						shareIntent = new Intent("android.intent.action.SEND");
						shareIntent.setType("text/plain");
						shareIntent.putExtra("android.intent.extra.TEXT", shareText);
					}
					else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
			}
			break;

		case 11:
			// Download, then play when the download is done
			if (playlist != null) {
				AudioItem item = playlist.getItem(itemId);
				if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
					// A separate RequestCodes.next() value is taken for the load PendingIntent
					// below, so the play and load PendingIntents stay distinct and one does not
					// replace the other.
					int requestCode = RequestCodes.next();
					Playlist list = playlist;
					String title = item.title;
					Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
							null, this, AudioService.class);
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", itemId);
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
					if (list != null) {
						playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", list.id);
					}
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
							Audio409659_PlaylistManager.getActionPrefix());
					if (title != null && !title.isEmpty()) {
						playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
					}
					// The play intent carries a PendingIntent that reloads the saved playlist, so
					// the service can play the track after the download even when this activity is
					// gone.
					Intent loadIntent = Audio409659_PlaylistManager.createLoadIntent(this, "Audio409659_playlist.json");
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
							PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
					PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
					if (playPendingIntent != null) {
						// A bound cache service downloads directly; otherwise a DOWNLOAD intent
						// carries the uri, the autoplay flag and the play PendingIntent to the
						// cache service.
						if (cacheService != null) {
							cacheService.download(item.uri, false, true, playPendingIntent);
						}
						else {
							Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
							downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playPendingIntent);
							startService(downloadIntent);
						}
						getEventKey();
						getString(R.string.Audio409659_activity_title);
					}
					else {
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
			}
			break;

		case 12:
			// Download only
			if (playlist != null) {
				AudioItem item = playlist.getItem(itemId);
				if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
					if (cacheService == null) {
						Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
						downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
						startService(downloadIntent);
					}
					else {
						cacheService.download(item.uri, false);
					}
				}
			}
			break;

		case 13:
			if (playlist != null && cacheService != null) {
				AudioItem item = playlist.getItem(itemId);
				if (item != null) {
					cacheService.cancelDownload(item.uri);
				}
			}
			break;

		// Groups 14 to 18 act on the position. Pause, stop and rewind affect the service only when
		// it plays this playlist and the position is its current track.
		case 14:
		case 15:
			playTrack(itemId);
			getEventKey();
			getString(R.string.Audio409659_activity_title);
			break;

		case 16:
			if (audioService != null && playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
				audioService.playerType = 0;
				audioService.setAutoPlay(false);
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			break;

		case 17:
			if (audioService != null && playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
				audioService.playerType = 0;
				audioService.setAutoPlay(false);
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;

		case 18:
			// Rewind the track to the beginning
			if (audioService != null && playlist != null) {
				boolean changed = false;
				// A track that isn't playing still has its saved cache position reset to 0 when
				// the cache service is bound; the rows redraw only if something changed.
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
					audioService.playerType = 0;
					audioService.setAutoPlay(false);
					audioService.seekTo(0);
					if (cacheService != null) {
						cacheService.setPosition(playlist.getUri(itemId), 0);
					}
					changed = true;
				}
				else if (cacheService != null) {
					cacheService.setPosition(playlist.getUri(itemId), 0);
					changed = true;
				}
				if (changed) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;

		case 19:
			if (playlist != null) {
				AudioItem item = playlist.getItem(itemId);
				if (item != null) {
					if (cacheService == null) {
						Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
								null, getApplicationContext(), AudioCacheService.class);
						deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
						startService(deleteIntent);
					}
					else {
						cacheService.delete(item.uri);
					}
				}
			}
			break;

		default:
			return super.onContextItemSelected(menuItem);
		}
		// Every handled group returns true; unknown groups reach the default case, which defers to
		// the base class.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Audio409659_activity_title);
		// Inflates the music controls into the stub and hides the stub if inflation yields
		// nothing. The buttons are then looked up and wired to onClick.
		ViewStub settingStub = (ViewStub) findViewById(R.id.music_controls);
		if (settingStub != null) {
			settingStub.setLayoutResource(R.layout.music_controls);
			settingStub.setInflatedId(-1);
			View settingRoot = settingStub.inflate();
			if (settingRoot == null) {
				settingStub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		ImageButton shuffleView = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			shuffleView.setOnClickListener(this);
		}
		ImageButton repeatView = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			repeatView.setOnClickListener(this);
		}

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		boolean restoringTrackInfo;
		// Restores the track info fields, status text, spinner and refresh flags. A parcelled
		// pendingItem counts as restoring track info, so the playlist load below accepts no cached
		// file age.
		if (savedInstanceState != null) {
			restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoShowing = restoringTrackInfo;
			lastUrl = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				restoringTrackInfo = true;
			}

			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollPosition = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			expandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			restoringTrackInfo = false;
		}

		Intent intent = getIntent();
		if ((intent != null) && (savedInstanceState == null)) {
			autoPlayTrack = intent.getIntExtra(AUTO_PLAY_TRACK_EXTRA, -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		pendingAutoPlay = false;
		// If the manager service is idle, the playlist is loaded when expandable or built at once
		// from resources. If it is busy, the activity waits for its broadcast and shows the
		// spinner only while it is expanding.
		if (!Audio409659_PlaylistManager.isLoadingOrExpanding(this)) {
			// Initially determine whether or not this playlist is expandable
			expandable = Playlist.isExpandable(this, R.array.Audio409659_track_types, R.array.Audio409659_track_files);
			if (expandable) {
				needsRefresh = true;
				// Accept a cached playlist up to a day old, unless track info is being restored
				loadPlaylist(!trackInfoShowing && !restoringTrackInfo ? 86400000L : 0L);
			}
			else {
				// Build the playlist from resources
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Audio409659/playlist_56";
				Playlist.PlaylistExpander resourceExpander = expander.addTracks(this,
						R.array.Audio409659_track_files,
						R.array.Audio409659_track_titles,
						R.array.Audio409659_track_descriptions,
						R.array.Audio409659_track_types);
				resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceExpander.shuffleMode = getEffectiveShuffleMode();
				resourceExpander.repeatMode = getEffectiveRepeatMode();
				resourceExpander.activityClassName = getClass().getName();
				playlist = resourceExpander.build();
				refreshAdapter();
			}
		}
		else {
			if (savedInstanceState == null) {
				// Expandable and needsRefresh are recomputed only on a fresh start; restored
				// values are kept otherwise.
				needsRefresh = expandable = Playlist.isExpandable(this, R.array.Audio409659_track_types, R.array.Audio409659_track_files);
			}

			// Here, we're waiting for the playlist manager service.
			if (Audio409659_PlaylistManager.isExpanding(this)) {
				toggleRefreshSpinner();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}

		// -1 asks applyThemeColors to take the primary color from the toolbar theme.
		applyThemeColors(-1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_TRACK_INFO:
			// The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState can
			// reach its rows and scroll view.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface d, int which) {
					trackInfoShowing = false;
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface d) {
					trackInfoShowing = false;
				}
			}).create();
			break;

		case DIALOG_TRACK_PROGRESS: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling cancels the running task and forgets the pending item, so a late result
			// has nothing to show.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface d) {
					if (infoTask != null) {
						infoTask.cancel(true);
						infoTask = null;
						pendingItem = null;
						removeDialog(DIALOG_TRACK_PROGRESS);
					}
				}
			});
			break;
		}

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share item is forced into the action bar with its icon, or removed entirely when the
		// share action is off.
		if (showShareAction) {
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

		// The refresh item is kept only for playlists that need it. A spinner requested before the
		// menu existed is started now that the item can be found.
		if (needsRefresh) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshSpinning) {
				toggleRefreshSpinner();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(menuInflater, menu);
	}

	@Override
	public void onDestroy() {
		// The task is cancelled so it does not touch this activity after destruction; clearing
		// audioService makes later guarded calls do nothing.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;

		audioService = null;

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		// The shuffle entries return false so the base class also sees them. The repeat entries
		// count as handled only when a playlist exists; refresh saves the list position before
		// expanding.
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;

		case R.id.refresh:
			saveListState();
			expandPlaylist();
			getEventKey();
			getString(R.string.Audio409659_activity_title);
			handled = true;
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				handled = true;
				break;
			}
			handled = false;
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				handled = true;
				break;
			}
			handled = false;
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				handled = true;
				break;
			}
			handled = false;
			break;

		case R.id.share: {
			String text = "";
			// With a prepared service, the text comes from its now-playing text, excluding the
			// no_track text, plus the uri of a remote current item. Otherwise it comes from the
			// playlist's current item. The activity title is the fallback.
			if (audioService != null && audioService.isPrepared()) {
				String nowPlaying = audioService.getNowPlayingText();
				if (nowPlaying != null && nowPlaying.length() > 0
						&& !nowPlaying.equals(getString(R.string.no_track))) {
					text = getString(R.string.listening_to, nowPlaying);
				}
				AudioItem currentItem = audioService.getCurrentItem();
				if (currentItem != null && currentItem.isRemote()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + currentItem.uri;
				}
			}
			else if (playlist != null && playlist.getCurrentIndex() != -1) {
				text = getListeningText(playlist.getCurrentItem());
			}
			String shareText = text.length() == 0
					? getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex)) : text;
			Intent intent = new Intent("android.intent.action.SEND");
			intent.setType("text/plain");
			intent.putExtra("android.intent.extra.TEXT", shareText);
			startActivity(intent);
			handled = true;
			break;
		}

		case R.id.shuffle_mode_off:
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			handled = false;
			break;

		case R.id.shuffle_mode_on:
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			handled = false;
			break;

		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;

		default:
			handled = false;
			break;
		}
		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		// List position and playlist state are saved on every pause, so restoreListPosition finds
		// them after any return.
		saveListState();

		retained = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Fills five rows: title, artist, album, year, shoutcast and description. A missing title
		// shows the no-title text; every other row hides its heading, rule and value when empty.
		if (id == DIALOG_TRACK_INFO) {
			if (trackInfoShowing && trackInfoView != null) {
				TextView valueView;

				valueView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (valueView != null) {
					String value = trackTitle;
					if (value == null || value.length() == 0) {
						value = getString(R.string.track_has_no_title);
					}
					valueView.setText(value);
				}

				// Artist
				View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				valueView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackArtist != null && trackArtist.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (valueView != null) {
						valueView.setText(trackArtist);
						valueView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}

				// Album
				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				valueView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackAlbum != null && trackAlbum.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (valueView != null) {
						valueView.setText(trackAlbum);
						valueView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}

				// Year
				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				valueView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackYear != null && trackYear.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (valueView != null) {
						valueView.setText(trackYear);
						valueView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}

				// Shoutcast metadata
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				valueView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackShoutcast != null && trackShoutcast.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (valueView != null) {
						valueView.setText(trackShoutcast);
						valueView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}

				// Description
				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				valueView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackDescription != null && trackDescription.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (valueView != null) {
						valueView.setText(trackDescription);
						valueView.setVisibility(View.VISIBLE);
						// Scroll down to where we had been before
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll happens after the description text has been
							// laid out.
							scrollView.post(new Runnable() {
								@Override
								public final void run() {
									scrollView.scrollTo(0, scrollPosition);
								}
							});
						}
					}
				}
				else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_TRACK_PROGRESS) {
			final AudioItem item = pendingItem;
			if (item != null) {
				// Live streams fetch shoutcast data only for a uri other than lastUrl, and show
				// empty stream info otherwise. Assets read tags from an opened asset descriptor;
				// any other item loads tags from its uri.
				if (item.type.isLiveStream()) {
					// Live streams get shoutcast metadata
					if (isNewUrl(item.uri)) {
						pendingItem = item;
						Downloader shoutcastTask = new Downloader(new Downloader.DownloadListener2() {
							@Override
							public void onDownloadComplete(DownloadResult result) {
								showTrackInfoDialog(item, result);
							}

							@Override
							public void onDownloadError(String streamUri, int code) {
								// remember the stream that failed so it is not checked again
								lastUrl = streamUri;
							}
						});
						infoTask = shoutcastTask;
						shoutcastTask.execute(new String[] { item.uri });
						return;
					}
					showTrackInfoDialog(item, DownloadResult.empty());
					return;
				}

				pendingItem = item;
				MetadataListener tagListener = new MetadataListener() {
					@Override
					public void onMetadataLoaded(final TrackInfo info) {
						infoTask = null;
						pendingItem = null;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public final void run() {
									removeDialog(DIALOG_TRACK_PROGRESS);
									// An empty tag title falls back to the item title; the
									// shoutcast row is cleared and the description comes from the
									// item.
									trackTitle = info.title != null && info.title.length() > 0 ? info.title : item.title;
									trackAlbum = info.album;
									trackArtist = info.artist;
									trackYear = info.year;
									trackShoutcast = "";
									trackDescription = item.description;
									scrollPosition = 0;
									trackInfoShowing = true;
									showDialog(DIALOG_TRACK_INFO);
								}
							});
						}
					}
				};
				if (item.isAsset()) {
					AssetInfoTask assetTask = new AssetInfoTask(tagListener);
					infoTask = assetTask;
					try {
						String fileName = item.uri;
						String folder = playlist != null ? playlist.folder : null;
						// Example: folder "tracks" and uri "a.mp3" open "tracks/a.mp3"; a null or
						// empty folder opens "a.mp3" directly.
						String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
						assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						return;
					}
					catch (IOException e) {
						e.printStackTrace();
						infoTask = null;
						pendingItem = null;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public final void run() {
									removeDialog(DIALOG_TRACK_PROGRESS);
									fillTrackInfo(item, DownloadResult.empty());
									scrollPosition = 0;
									trackInfoShowing = true;
									showDialog(DIALOG_TRACK_INFO);
								}
							});
						}
						return;
					}
				}
				MetadataLoadTask remoteTask = new MetadataLoadTask(tagListener);
				infoTask = remoteTask;
				remoteTask.execute(new String[] { item.uri });
				return;
			}

			// Without a pending item, such as a progress dialog restored with no fetch, the dialog
			// is simply removed.
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public final void run() {
						removeDialog(DIALOG_TRACK_PROGRESS);
					}
				});
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				// Checks the submenu entries that match the effective modes, so the menu agrees
				// with the indicators.
				MenuItem checkedItem = subMenu.findItem(getEffectiveShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
				int checkedId = R.id.repeat_mode_off;
				switch (repeatMode) {
				case ONE_TRACK:
					checkedId = R.id.repeat_mode_single;
					break;

				case ALL_TRACKS:
					checkedId = R.id.repeat_mode_all;
					break;

				default:
					break;
				}
				MenuItem checkedItem = subMenu.findItem(checkedId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The request code is the sound type chosen in requestStoragePermission; a grant assigns
		// the pending track. The pending request is cleared whatever the outcome.
		switch (requestCode) {
		case 1:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsSound(pendingTrack, RingtoneManager.TYPE_RINGTONE);
			}
			break;

		case 2:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsSound(pendingTrack, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;

		case 3:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsSound(pendingTrack, RingtoneManager.TYPE_ALARM);
			}
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		pendingType = -1;
		pendingTrack = -1;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable playlists the manager's last status decides the action: EXPANDED expands
		// again, SAVED reloads within the age limit, and anything else does nothing.
		if (expandable) {
			AdLoader.reset();
			PlaylistStatus status = Audio409659_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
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
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that this instance is being kept across a configuration change; onPause clears the
		// flag.
		retained = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putString("LastBad7Html", lastUrl);

		outState.putBoolean("ShowingTrackInfo", trackInfoShowing);
		// The scroll offset is read from the live dialog only while it is showing; otherwise the
		// last stored value is kept.
		if (trackInfoShowing && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				scrollPosition = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", scrollPosition);
			}
		}

		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);

		outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		outState.putBoolean("NeedRefreshAction", needsRefresh);
		outState.putBoolean("PlaylistIsExpandable", expandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	public void onStart() {
		super.onStart();

		// The play intent names player type 0 in its extra. Binding happens only if neither bound
		// nor pending, and onServiceConnected then reconciles the playlist.
		playerType = PodcastPreferences.getPlayerType(this);

		// Start the playback service (or reconnect to it if it's already running)
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound) {
			// The cache intent uses the application context.
			Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// Started as well as bound, so downloads go on after onStop unbinds it.
			startService(cacheIntent);
			bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only if absent; onStop unregisters it and sets
		// it back to null, so start and stop pair up.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Audio409659.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409659.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409659.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409659.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409659.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}

		// Updates the controls from whatever service reference is present, before the new
		// connection arrives.
		updatePlaybackUi();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Saves an expandable playlist unless the manager is already saving or expanding. The sync
		// task is cancelled before the cache service is released and unbound.
		if (expandable && !Audio409659_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (cacheBound) {
			// The service is released through AudioCacheService before unbinding and clearing the
			// reference.
			AudioCacheService.release(this, cacheService);
			unbindService(cacheConnection);
			cacheBound = false;
			cacheService = null;
		}

		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Restarted from onServiceConnected when the screen binds again while paused.
		if (blinker != null) {
			blinker.stop();
		}

		// The view references are cleared so the next updatePlaybackUi or setTrackTitle looks them
		// up again.
		trackTitleView = null;
		seekBar = null;

		stopRefreshSpinner();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.Audio409659.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean isServicePlaylist;

				// See if the service has its own playlist that we need to consider
				if (audioService == null || audioService.getPlaylist() != null
						&& !audioService.getPlaylist().isSamePlaylist(playlist)) {
					isServicePlaylist = false;
				}
				else {
					isServicePlaylist = true;
				}

				// Get the current modes so we don't obliterate them
				Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
				Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();

				Playlist savedPlaylist = Audio409659_PlaylistManager.getCurrentPlaylist();
				if (savedPlaylist != null) {
					playlist = savedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					applyPlaylistFromService(playlist);

					refreshAdapter();

					updateIndicators();

					// The merged playlist is written back at once, so the file keeps the current
					// modes and service state.
					savePlaylist();

					if (isServicePlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 0;
					}

					updatePlaybackUi();

					if (audioService != null && isPlayingThisPlaylist()
							&& audioService.getState() == AudioService.PlaybackState.Paused) {
						startBlinking();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.Audio409659.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved playlist was usable, so it is rebuilt from the resource arrays.
				expandPlaylist();
			}
			else if ("com.mivorio.dev468896.app500418.Audio409659.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean isServicePlaylist;

				// See if the service has its own playlist that we need to consider
				if (audioService == null || audioService.getPlaylist() != null
						&& !audioService.getPlaylist().isSamePlaylist(playlist)) {
					isServicePlaylist = false;
				}
				else {
					isServicePlaylist = true;
				}

				// Get the current modes so we don't obliterate them
				Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
				Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();

				Playlist savedPlaylist = Audio409659_PlaylistManager.getCurrentPlaylist();
				if (savedPlaylist != null) {
					playlist = savedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					applyPlaylistFromService(playlist);

					refreshAdapter();

					updateIndicators();

					if (isServicePlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 0;
					}
				}

				// The spinner stops whether or not the manager's slot held a playlist.
				stopRefreshSpinner();
			}
			else if ("com.mivorio.dev468896.app500418.Audio409659.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.mivorio.dev468896.app500418.Audio409659.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only ERROR_EXPANDING changes the UI; the status string must name a
				// PlaylistStatus constant for valueOf to succeed.
				String playlistStatus = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (playlistStatus != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);

					switch (status) {
					case ERROR_EXPANDING:
						stopRefreshSpinner();
						break;

					default:
						break;
					}
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Drop the broadcast if the playing playlist is not this playlist
			if (!isPlayingThisPlaylist()) {
				return;
			}

			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String playbackState = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				// The STATE extra must name an AudioService.PlaybackState constant. Preparing
				// shows the new title at 0:00. Stopped resets the progress and blanks a real
				// title. Playing refreshes everything. Paused starts the blinking time.
				switch (AudioService.PlaybackState.valueOf(playbackState)) {
				case Preparing:
					if (audioService != null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					updatePlayPauseButtons(true);
					showTimeView();
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTime("0:00");
					break;

				case Stopped:
					resetProgress();
					updatePlayPauseButtons(false);
					showTimeView();
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;

				case Playing:
					updatePlaybackUi();
					updatePlayPauseButtons(true);
					showTimeView();
					break;

				case Paused:
					updatePlayPauseButtons(false);
					startBlinking();
					break;

				default:
					break;
				}

				// Rows redraw after any state change so the playing marker follows the service.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int seekPos = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPos);
					setCurrentTime(FormatUtils.formatMilliseconds(seekPos));
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = getString(R.string.no_track);
				}
				else {
					// While stopped, a real title from the service is replaced by an empty one,
					// matching the Stopped handler.
					if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
							&& statusText != null && !statusText.equals(getString(R.string.no_track))) {
						nowPlaying = "";
					}
				}

				setTrackTitle(nowPlaying);
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (message != null) {
					setTrackTitle(message);
				}
			}
		}
	}

	// Brings the cache status of the playlist's items in line with the files and the player
	final class CacheSyncTask extends AsyncTask<Object, Object, Object> {
		/**
		 * The sync task works on the activity's playlist and services through this captured
		 * reference.
		 */
		Audio409659 activity = Audio409659.this;

		@Override
		protected final Object doInBackground(Object... params) {
			// The return value means something changed, not that the task succeeded; onPostExecute
			// redraws the list only when it is true and the task was not cancelled.
			Playlist currentPlaylist = activity.playlist;
			AudioCacheService cacheService = activity.cacheService;
			boolean success = false;

			if (currentPlaylist != null && cacheService != null) {
				boolean allowCache = StorageUtils.isCacheAllowed();
				boolean allowDownload = StorageUtils.isStreamAllowed();
				final AudioService audioService = activity.audioService;
				if (audioService != null) {
					boolean playlistMatch = activity.playlist.isSamePlaylist(audioService.getPlaylist());
					// When the service plays another playlist, AudioItem.empty() stands in for the
					// current item so no row matches it.
					AudioItem currentItem = playlistMatch ? audioService.getCurrentItem() : AudioItem.empty();

					int count = activity.playlist.size();
					success = false;
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem playlistItem = activity.playlist.getItem(i);
						if (playlistItem != null) {
							String url = playlistItem.uri;
							boolean isCurrentItem = playlistItem.isSameAs(currentItem);

							if (cacheService.contains(url)) {
								CacheItem item = cacheService.getCacheItem(url);
								if (item.downloaded) {
									// An item flagged downloaded loses the flag when caching is
									// disallowed or its file is gone.
									if (!(allowCache && activity.isCachedFilePresent(cacheService, item.fileName))) {
										cacheService.setDownloaded(url, false);
										success = true;
									}
								}
								else if (item.status == CacheItem.CacheStatus.DOWNLOADED) {
									if (allowCache && activity.isCachedFilePresent(cacheService, item.fileName)) {
										cacheService.setDownloaded(url, true);
									}
									else {
										cacheService.setStatus(url, CacheItem.CacheStatus.NONE);
									}
									success = true;
								}

								CacheItem.CacheStatus status = item.status;
								// Queued items restart their download when streaming is allowed; a
								// PLAYING or STREAMING status on a row that is no longer current
								// becomes STOPPED.
								if (allowDownload && status == CacheItem.CacheStatus.QUEUED) {
									if (playlistItem.isDownloadable() && !playlistItem.type.isLiveStream()) {
										cacheService.download(playlistItem.uri, false);
									}
								}
								else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING)
										&& (!playlistMatch || !isCurrentItem)) {
									// The item is no longer the one being played
									cacheService.setStatus(url, CacheItem.CacheStatus.STOPPED);
									success = true;
								}
							}

							// Update the current playing item status
							if (playlistMatch && isCurrentItem) {
								CacheItem.CacheStatus newStatus;
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										newStatus = CacheItem.CacheStatus.STREAMING;
									}
									else {
										newStatus = CacheItem.CacheStatus.PLAYING;
									}
								}
								else {
									if (!audioService.isPaused()) {
										continue;
									}
									newStatus = CacheItem.CacheStatus.PAUSED;
								}
								cacheService.setStatus(url, newStatus);
								success = true;
							}
						}
					}
				}
				else {
					// Without a bound player, only downloaded flags and files are reconciled; rows
					// whose status needs no change skip the success flag.
					int count = activity.playlist.size();
					success = false;
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem playlistItem = activity.playlist.getItem(i);
						if (playlistItem != null) {
							String url = playlistItem.uri;

							if (cacheService.contains(url)) {
								CacheItem item = cacheService.getCacheItem(url);
								if (item.downloaded) {
									if (allowCache && activity.isCachedFilePresent(cacheService, item.fileName)) {
										continue;
									}
									cacheService.setDownloaded(url, false);
								}
								else {
									if (item.status != CacheItem.CacheStatus.DOWNLOADED) {
										continue;
									}
									if (allowCache && activity.isCachedFilePresent(cacheService, item.fileName)) {
										cacheService.setDownloaded(url, true);
									}
									else {
										cacheService.setStatus(url, CacheItem.CacheStatus.NONE);
									}
								}
								success = true;
							}
						}
					}
				}
			}
			else if (activity.playlist != null) {
				AudioCacheService service = activity.cacheService;
			}

			return success;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			boolean needUiUpdate = (Boolean) result;

			if (!isCancelled() && needUiUpdate) {
				// Update the display
				if (activity.recyclerView != null) {
					RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
