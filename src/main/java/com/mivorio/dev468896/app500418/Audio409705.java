/*
 * Runs a playlist screen that lists audio tracks, plays them through a bound AudioService and
 * shows each track's download state from a bound AudioCacheService. onStart binds both services
 * and registers local broadcast receivers, and onStop saves the playlist and undoes all of it, so
 * the service fields hold only between those calls. The playlist is either built at once from
 * resource arrays or, when expandable, loaded or expanded by Audio409705_PlaylistManager, whose
 * broadcast then triggers a merge with the player's list. Row context menus lead to track info,
 * ringtone saving, sharing and cache actions, and shuffle and repeat modes persist in shared
 * preferences.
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
 * Acts as its own row click and context menu listener, so PlaylistAdapter2 reports taps and menu
 * creation back to onItemClick and onCreateItemContextMenu.
 */
public class Audio409705 extends MivorioActivity implements
		View.OnClickListener,
		PlaylistAdapter2.ItemClickListener, PlaylistAdapter2.ContextMenuListener {
	private static boolean enabledByDefault = true;
	/**
	 * Static, so every instance shares one helper; isAdEnabled asks it whether ads are on for this
	 * screen.
	 */
	private static MivorioActivity.AdHelper settingMatcher = new MivorioActivity.AdHelper();
	/**
	 * Last background color other than -1 given to applyColors; it is applied to the music
	 * controls layout.
	 */
	private int controlsBackground;
	/**
	 * Mirrors the last text passed to setTrackTitle, even when no title view exists yet, so it can
	 * be saved in instance state and compared with the no_track placeholder.
	 */
	private String statusText;
	/**
	 * Set from the binder on connection and cleared only in onDestroy; onServiceDisconnected
	 * resets audioBound but keeps this reference.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	/**
	 * True from the cache connection until onStop; it guards the bind in onStart and the release
	 * in onStop.
	 */
	private boolean cacheBound;
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Started each time the cache service connects and cancelled in onStop, so only the latest
	 * reconcile pass is tracked here.
	 */
	private Audio409705.PlaylistCacheTask cacheTask;
	/**
	 * Content view of the track info dialog, inflated in onCreateDialog; onPrepareDialog fills it
	 * and onSaveInstanceState reads its scroll offset.
	 */
	View trackInfoView;
	/**
	 * Vertical scroll of the info dialog's ScrollView; it is saved on recreation, reapplied after
	 * the dialog lays out and reset to zero for each newly loaded track.
	 */
	int trackInfoScrollY;
	/**
	 * Texts shown by the track info dialog, kept in fields so onPrepareDialog can refill a
	 * recreated dialog after a configuration change.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info is loading while the progress dialog shows; it is saved as a parcelable,
	 * and a non-null value forces a zero max age when onCreate loads the playlist.
	 */
	AudioItem pendingItem;
	/**
	 * Loader currently fetching track info; it is cancelled by the progress dialog's cancel
	 * listener and in onDestroy, and cleared when a result arrives.
	 */
	TrackInfoTask infoTask;
	/**
	 * Uri of the last live stream whose info download failed, so that stream's info is shown
	 * without a new download; volatile because the Downloader callback writes it while other code
	 * reads it, possibly on another thread.
	 */
	volatile String lastBadHtml;
	/**
	 * True when tracks come through the playlist manager; it enables saving in onStop and
	 * reloading in onRestart, and it survives recreation through instance state.
	 */
	private boolean playlistExpandable;
	/**
	 * Request to play track 0 once both the playlist and the service are ready; onServiceConnected
	 * and refreshPlaylistView clear it once they make an attempt.
	 */
	private boolean autoPlayPending;
	/**
	 * Set when the activity is retained across a configuration change and cleared again in
	 * onPause.
	 */
	private boolean retainedInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Refresh item of the options menu, or null before the menu exists or when refresh is not
	 * offered.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Progress request for the refresh item that arrived before the menu existed;
	 * onCreateOptionsMenu applies it, and it is saved across recreation.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the options menu keeps its refresh item; it is set from playlistExpandable.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track info dialog should be visible; OK or cancel clears it, and
	 * onPrepareDialog will not fill the dialog without it.
	 */
	boolean showingTrackInfo;
	private Playlist playlist;
	private CacheSnapshot cacheListener;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Fallback index for ActivityUtils.getActivityTitle when no share text can be built; starts at
	 * -1.
	 */
	int selectedIndex = -1;
	/**
	 * Save request waiting on a permission result: the group is 1 for ringtone, 2 for notification
	 * and 3 for alarm, the item is the track index, and -1 in both means nothing is pending.
	 */
	private int pendingPermissionGroup = -1;
	private int pendingPermissionItem = -1;
	/**
	 * Read from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One reused Toast, so a new message replaces the one on screen instead of queueing behind it.
	 */
	private Toast toast = null;
	/**
	 * Colors for active and inactive controls; applyThemeColors recomputes both and keeps this
	 * primary value only when given -1 and the toolbar theme attribute is absent.
	 */
	private int primaryColor = -536870913;
	private int secondaryColor = -536870913;
	/**
	 * audioBound is true while connected; audioBinding marks a bind already requested, so onStart
	 * does not bind a second time before the connection callback arrives.
	 */
	private boolean audioBound = false;
	private boolean audioBinding = false;
	/**
	 * Gate both the context menu entries and the matching actions in onContextItemSelected.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean showShareAction = true;
	/**
	 * Next visibility for the blinking time label; it flips on every blink tick.
	 */
	private boolean blinkVisible = false;
	/**
	 * Created on the thread that builds the activity, which is the main thread; loader callbacks
	 * post their dialog changes through it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation read in onCreate; -1 until then.
	 */
	private int displayRotation = -1;
	/**
	 * Track index from the launching intent's AutoPlayTrack extra; it is played once the playlist
	 * and service are both ready and then reset to -1.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Ids for the managed showDialog, removeDialog, onCreateDialog and onPrepareDialog calls.
	 */
	static final int ID_SHOW_PROGRESS_DIALOG = 3;
	static final int ID_SHOW_TRACK_INFO = 2;

	/**
	 * Receives the AudioService and reconciles its playlist with this screen's before any pending
	 * auto-play runs.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			// The service object is read from the binder's reference field; the checks below allow
			// that to yield null.
			audioService = (AudioService) ((WeakBinder) binder).reference.get();
			audioBound = true;
			// Controls are redrawn against whatever list the service holds at this moment, and a
			// service paused on this playlist starts the time blink.
			updateControls();
			if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
				startTimeBlink();
			}

			// When the service already holds the same playlist, this screen adopts the service's
			// object so both share one index and state; when it holds nothing, it takes this
			// screen's list. A different non-empty list in the service is left alone, so playback
			// started elsewhere goes on.
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (playlist.isSamePlaylist(servicePlaylist)) {
						playlist = servicePlaylist;
						audioService.playerType = 0;
						audioService.setAutoPlay(false);
						PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 0;
					audioService.setAutoPlay(false);
				}
				// Auto-play waits for this point because playTrack needs the service; a track
				// index from the intent wins over the plain request to play track 0.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
			}

			updateModeIndicators();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; audioService keeps its last value until onDestroy.
			audioBound = false;
		}
	};

	/**
	 * Receives the cache service and starts a reconcile pass over the playlist's cache entries.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
			cacheBound = true;
			// The shared cache file name goes to mergeAndDelete before setCurrentFile picks this
			// screen's own file, and only after both does the status task start.
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Audio409705_cache.dat");
			cacheTask = new PlaylistCacheTask();
			cacheTask.execute();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			// The cache listener is dropped with the connection.
			cacheListener = null;
		}
	};

	// Blinks the current time while playback is paused.
	private BlinkTimer progressUpdater = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				// Alternates visible and invisible on each tick; the BlinkTimer sets the pace.
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Moves the seek bar and time label with playback and reschedules itself one second later only
	 * while the service reports playing, so a pause or stop ends the loop without removing
	 * callbacks. A position of -1 means none is available, and the label then shows 0:00.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (audioService == null) {
				return;
			}
			if (seekBar != null) {
				int seekPosition = audioService.getPosition();
				if (seekPosition != -1) {
					seekBar.setProgress(seekPosition);
					setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
				} else {
					seekBar.setProgress(seekPosition);
					setCurrentTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressRunnable, 1000);
				}
			}
		}
	};

	/**
	 * Sets the shuffle mode on both this screen's playlist and the service's, persists it and
	 * redraws the indicator; a null or empty toast keeps the change silent, as menu selections do.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String toast) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;
			// The service's list is shuffled as well only when hasSameOrder reports an order
			// different from the local list, or when there is no local list.
			if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}

		updateShuffleIndicator(mode);

		SharedPreferences prefs = getPlayerPreferences();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// The saved value is what getEffectiveShuffleMode reads first, so it decides the
				// mode on the next start.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Applies the repeat mode to the service and the playlist, persists it under REPEAT_MODE and
	 * redraws the indicator; toasts follow the same rule as in setShuffleMode.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toast) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.repeatMode = mode;
		}

		updateRepeatIndicator(mode);

		SharedPreferences prefs = getPlayerPreferences();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * The playlist reaches the manager through its static slot rather than the intent, so
	 * setCurrentPlaylist runs before startService queues the SAVE action.
	 */
	private void savePlaylistState() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409705.PlaylistManager.action.SAVE", null, this, Audio409705_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409705_playlist.json");
		Audio409705_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Stops the blink and forces the label visible, so a stop never leaves the time hidden in an
	 * off phase.
	 */
	private void resetTimeBlink() {
		if (progressUpdater != null && currentTimeView != null) {
			progressUpdater.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void startTimeBlink() {
		if (progressUpdater != null) {
			progressUpdater.start();
		}
	}

	/**
	 * Builds share text: the title with artist, album and year in parentheses, then the uri for
	 * remote items; without a title, only the uri. For title Song, no artist, album B and year
	 * 1999 this gives Song (B, 1999), and a remote item adds a space and its uri. The result is
	 * always wrapped by the listening_to format string.
	 */
	private String buildNowPlayingText(AudioItem item) {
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

				text = title;
				if (hasArtist || hasAlbum || hasYear) {
					text += " (";
					if (hasArtist) {
						text += artist;
						if (hasAlbum) {
							text += ", " + album;
						}
						if (hasYear) {
							text += ", " + year;
						}

					} else if (hasAlbum) {
						text += album;
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasYear) {
						text += year;
					}
					text += ")";
				}
				if (item.isRemote()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.uri;
				}
			} else {
				String source = item.uri;
				if (source != null && source.length() > 0) {
					text = item.uri;
				}
			}
		}

		return getString(R.string.listening_to, text);
	}

	/**
	 * Asks the playlist manager service to load the saved playlist file, passing a maximum age in
	 * milliseconds; 86400000 is 24 × 60 × 60 × 1000, one day, and onCreate passes 0 instead when a
	 * track info dialog is being restored.
	 */
	private void loadPlaylistFile(long maxPlaylistAgeMilliseconds) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409705.PlaylistManager.action.LOAD", null, this, Audio409705_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409705_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAgeMilliseconds);
		startService(intent);
	}

	/**
	 * Fills the dialog fields for a stream. With a real download result, the title gains the
	 * current song after a blank line, and the stream section lists online state, listeners, peak,
	 * maximum and bitrate on separate lines. Otherwise only the item's title and description
	 * remain. Artist, album and year stay empty because stream results carry none.
	 */
	private void fillTrackInfo(AudioItem item, DownloadResult result) {
		String shoutcastText;
		// DownloadResult.empty() is compared by reference with !=.
		if (result != null && result != DownloadResult.empty()) {
			String separator = System.getProperty("line.separator");
			trackInfoTitle = result.getSongTitle().length() > 0 ?
					item.title + separator + separator + result.getSongTitle() : item.title;
			shoutcastText = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator
					+ getString(R.string.metadata_current_listeners, Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners)) + separator
					+ getString(R.string.metadata_peak_listeners, Integer.valueOf(result.peakListeners)) + separator
					+ getString(R.string.metadata_max_listeners, Integer.valueOf(result.maxListeners)) + separator
					+ getString(R.string.metadata_bitrate, Integer.valueOf(result.bitrate));
		} else {
			trackInfoTitle = item.title;
			shoutcastText = "";
		}
		trackInfoShoutcast = shoutcastText;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * Clears the loader state at once, then posts the dialog swap through handler, so the swap
	 * runs on handler's thread whatever thread calls this.
	 */
	private void showTrackInfo(final AudioItem item, final DownloadResult result) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(ID_SHOW_PROGRESS_DIALOG);
					fillTrackInfo(item, result);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(ID_SHOW_TRACK_INFO);
					isNewBadHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Sequential and unknown modes get the shuffle icon in the secondary color; SHUFFLE only
	 * recolors to the primary and keeps the drawable already set.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode shuffle_mode) {
		ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (shuffle_mode) {
				case SEQUENTIAL: {
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;
				}
				case SHUFFLE: {
					indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;
				}
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * OFF shows the repeat icon in the secondary color; ONE_TRACK shows the repeat-one icon and
	 * ALL_TRACKS the repeat icon, both in the primary color.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode repeat_mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeat_mode) {
				case OFF:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;
				case ONE_TRACK:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;
				case ALL_TRACKS:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * Uses the effective modes, so saved preferences win over the playlist and the service.
	 */
	private void updateModeIndicators() {
		updateShuffleIndicator(getEffectiveShuffleMode());
		updateRepeatIndicator(getEffectiveRepeatMode());
	}

	/**
	 * Both buttons report to confirmListener with BUTTON_POSITIVE or BUTTON_NEGATIVE as which;
	 * cancelling the dialog goes to cancelListener instead.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener confirmListener, DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, confirmListener)
				.setNegativeButton(android.R.string.cancel, confirmListener)
				.setOnCancelListener(cancelListener)
				.create().show();
	}

	/**
	 * Exactly one of play and pause is visible: pause only when playing and the service holds this
	 * playlist, so playback from another list still shows play here. Both buttons are looked up
	 * lazily and cached.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPlayButton = !isPlaying || !isPlayingCurrentPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
			if (showPlayButton) {
				playButton.setVisibility(View.VISIBLE);
			} else {
				playButton.setVisibility(View.GONE);
			}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPlayButton) {
				pauseButton.setVisibility(View.GONE);
			} else {
				pauseButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * A cached file counts only when the service and a non-empty name exist and the path the cache
	 * builds from that name is on disk.
	 */
	private boolean isCachedFileAvailable(AudioCacheService cache, String path) {
		return cache != null && path != null && path.length() > 0 && new File(cache.getFilePath(path)).exists();
	}

	/**
	 * Only PHONE_TYPE_NONE counts as no phone; a missing TelephonyManager is treated as a phone.
	 */
	private boolean isPhoneDevice() {
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Only the writable MEDIA_MOUNTED state passes; MEDIA_MOUNTED_READ_ONLY is a different value
	 * and fails.
	 */
	private static boolean isStorageMounted() {
		String extStorageState = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(extStorageState);
	}

	/**
	 * True for any uri other than the last failed stream; null is never new.
	 */
	private boolean isNewBadHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Starts the playlist manager's EXPAND action. An empty playlist carrying id, source, modes
	 * and this class name goes into the manager's static slot, the intent names the four resource
	 * arrays to fill it from, and the result is saved to the playlist file. Refresh progress shows
	 * until PLAYLIST_EXPANDED or an expansion error arrives.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409705.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio409705_PlaylistManager.class);

		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.id = "Audio409705/playlist_57";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getEffectiveShuffleMode();
		builder.repeatMode = getEffectiveRepeatMode();
		builder.activityClassName = getClass().getName();

		Audio409705_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Audio409705_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio409705_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio409705_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio409705_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409705_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		collapseRefreshAction();
	}

	/**
	 * Shows refresh progress by expanding the refresh item's action view; before the menu exists,
	 * refreshInProgress records the request so onCreateOptionsMenu can apply it.
	 */
	private void collapseRefreshAction() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Hides refresh progress by collapsing the action view and drops any pending request.
	 */
	private void expandRefreshAction() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		refreshInProgress = false;
	}

	/**
	 * True whenever the service holds this playlist, whatever its playback state.
	 */
	private boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * WRITE_SETTINGS became a user-granted setting in Android M; earlier versions grant it at
	 * install, so true is returned there.
	 */
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	/**
	 * Creates the adapter on first use and later only swaps its playlist, then restores the saved
	 * scroll row and handles any pending auto-play.
	 */
	private void refreshPlaylistView() {
		if (recyclerView == null) {
			return;
		}

		if (recyclerView.getAdapter() == null) {
			// The activity is passed as context, item click listener and context menu listener.
			recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, R.layout.audio_list_row_audio409705));
		} else {
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		restoreListPosition();

		// Auto-play starts only when the service is stopped or is paused on a different list, so
		// a track that is already playing is not interrupted. autoPlayTrack is cleared even when
		// nothing started.
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else {
				if (!autoPlayPending) {
					return;
				}
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
					playTrack(0);
				}
			}
			autoPlayPending = false;
		}
	}

	/**
	 * Marks the track current, hands the playlist to the service and sends a play intent with the
	 * index; recyclerView must already exist. Nothing is sent for an index the adapter cannot
	 * resolve, or when there is no service.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		AudioItem item = adapter != null ? adapter.getItem(index) : null;
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 0;
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
			startService(intent);
			// Dropping the cached view makes updateControls, once the service is prepared, rewrite
			// the title from the service's now-playing text.
			trackTitleView = null;
			// When not bound yet, the play intent doubles as the bind intent, and the controls
			// refresh on connection instead.
			if (!audioBound) {
				audioBinding = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
				return;
			}
			updateControls();
		}
	}

	// Brings the cache status of every playlist item in line with the cache and the player.
	final class PlaylistCacheTask extends AsyncTask {
		/**
		 * Explicit outer reference; the background pass reads the activity's playlist and services
		 * through it.
		 */
		Audio409705 activity = Audio409705.this;

		/**
		 * Runs off the main thread and compares each playlist entry with the cache and the player,
		 * returning Boolean true when any status changed so that onPostExecute redraws the list.
		 * The loop stops early when cancelled.
		 */
		@Override
		protected final Object doInBackground(Object[] params) {
			Playlist playlist = activity.playlist;
			boolean requiresUpdate = false;
			final AudioCacheService cache = activity.audioCacheService;
			if (playlist != null && cache != null) {
				// cacheAllowed decides whether downloaded files count; autoCacheEnabled, read from
				// StorageUtils.isStreamAllowed, decides whether queued entries start downloading.
				boolean cacheAllowed = StorageUtils.isCacheAllowed();
				boolean autoCacheEnabled = StorageUtils.isStreamAllowed();

				final AudioService audioService = activity.audioService;
				if (audioService != null) {
					boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(audioService.getPlaylist());
					// For another playlist the service item is AudioItem.empty(), so isSameAs
					// below matches no entry.
					AudioItem serviceItem = isCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
					int playlistSize = activity.playlist.size();
					requiresUpdate = false;
					for (int i = 0; i < playlistSize && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item == null) {
							continue;
						}
						String source = item.uri;
						boolean isSameItem = item.isSameAs(serviceItem);

						if (cache.contains(source)) {
							CacheItem entry = cache.getCacheItem(source);
							// A downloaded flag survives only when caching is allowed and the file
							// exists; a DOWNLOADED status without the flag is promoted when the
							// file exists and otherwise reset to NONE. For example, with caching
							// allowed but the file deleted, the entry ends with downloaded false.
							if (entry.downloaded) {
								if (!(cacheAllowed && activity.isCachedFileAvailable(cache, entry.fileName))) {
									cache.setDownloaded(source, false);
									requiresUpdate = true;
								}
							} else if (entry.status == CacheItem.CacheStatus.DOWNLOADED) {
								if (cacheAllowed && activity.isCachedFileAvailable(cache, entry.fileName)) {
									cache.setDownloaded(source, true);
								} else {
									cache.setStatus(source, CacheItem.CacheStatus.NONE);
								}
								requiresUpdate = true;
							}
							CacheItem.CacheStatus status = entry.status;
							// Queued entries start downloading, except live streams and items that
							// are not downloadable.
							if (autoCacheEnabled && status == CacheItem.CacheStatus.QUEUED) {
								if (item.isDownloadable() && !item.type.isLiveStream()) {
									cache.download(item.uri, false);
								}
							} else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) && (!isCurrentPlaylist || !isSameItem)) {
								cache.setStatus(source, CacheItem.CacheStatus.STOPPED);
								requiresUpdate = true;
							}
						}

						// The service's current item mirrors the player: STREAMING or PLAYING
						// while playing, PAUSED when paused; in any other state, continue leaves
						// both the status and the update flag untouched.
						if (isCurrentPlaylist && isSameItem) {
							CacheItem.CacheStatus newStatus;
							if (audioService.isPlaying()) {
								if (audioService.isStreaming()) {
									newStatus = CacheItem.CacheStatus.STREAMING;
								} else {
									newStatus = CacheItem.CacheStatus.PLAYING;
								}
							} else {
								if (!audioService.isPaused()) {
									continue;
								}
								newStatus = CacheItem.CacheStatus.PAUSED;
							}
							cache.setStatus(source, newStatus);
							requiresUpdate = true;
						}
					}
				} else {
					// Without a player only file checks apply, and continue skips entries that are
					// already consistent, so requiresUpdate is set only for real changes.
					int playlistSize = activity.playlist.size();
					requiresUpdate = false;
					for (int i = 0; i < playlistSize && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item == null) {
							continue;
						}
						String source = item.uri;

						if (cache.contains(source)) {
							CacheItem entry = cache.getCacheItem(source);
							if (entry.downloaded) {
								if (cacheAllowed && activity.isCachedFileAvailable(cache, entry.fileName)) {
									continue;
								}
								cache.setDownloaded(source, false);
							} else {
								if (entry.status != CacheItem.CacheStatus.DOWNLOADED) {
									continue;
								}
								if (cacheAllowed && activity.isCachedFileAvailable(cache, entry.fileName)) {
									cache.setDownloaded(source, true);
								} else {
									cache.setStatus(source, CacheItem.CacheStatus.NONE);
								}
							}
							requiresUpdate = true;
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService service = cache;
			}
			return requiresUpdate;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			Boolean requiresUpdate = (Boolean) result;
			if (!isCancelled() && requiresUpdate && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected final boolean isHomeActivity() {
		return false;
	}

	@Override
	protected final String getActivityType() {
		return "Audio";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Audio409705_activity_title);
	}

	/**
	 * Whether this screen shows ads depends on the shared helper, queried with the key none.
	 */
	@Override
	protected final boolean isAdEnabled() {
		return settingMatcher.isEnabled(this, "none");
	}

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Adds the banner in contentAdLayout after the base class has loaded its ads.
	 */
	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Negative indexes, such as RecyclerView.NO_POSITION (-1), are ignored.
	 */
	@Override
	public final void onItemClick(int index) {
		if (index < 0) {
			return;
		}
		playTrack(index);
		getEventName();
		getString(R.string.Audio409705_activity_title);
	}

	/**
	 * Redraws seek bar, times, title and play/pause from the service, looking the bar up again on
	 * each call. Without a service, or with another playlist, the controls show a reset state.
	 * While prepared, the bar's maximum becomes the duration and a playing service restarts the
	 * once-a-second progress loop. A new seek listener is installed on each call.
	 */
	private void updateControls() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null) {
			return;
		}

		if (audioService == null || !isPlayingCurrentPlaylist()) {
			seekBar.setEnabled(false);
			seekBar.setProgress(0);
			updatePlayPauseButtons(false);
			setCurrentTimeText("0:00");
			setTotalTimeText("0:00");
			setTrackTitle(getString(R.string.no_track));
			resetTimeBlink();
			RecyclerView.Adapter adapter = recyclerView.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			return;
		}

		seekBar.setEnabled(true);

		if (audioService.isPrepared()) {
			int duration = audioService.getDuration();
			seekBar.setMax(duration);

			// The title is taken from the service only when no title view is cached, no text was
			// set or the placeholder is showing, so titles set by broadcasts are not overwritten.
			if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
				setTrackTitle(audioService.getNowPlayingText());
			}

			int seekPosition = audioService.getPosition();
			if (seekPosition != -1) {
				seekBar.setProgress(seekPosition);
				setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
			} else {
				seekBar.setProgress(0);
				setCurrentTimeText("0:00");
			}
			duration = audioService.getDuration();
			setTotalTimeText(duration != -1 ? FormatUtils.formatMilliseconds(duration) : "0:00");

			if (audioService.isPlaying()) {
				seekBar.postDelayed(progressRunnable, 1000);
			}
		} else {
			seekBar.setProgress(0);
		}
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek, and only when the service holds this playlist; the time
				// label follows the drag either way.
				if (fromUser && audioService != null) {
					if (isPlayingCurrentPlaylist()) {
						audioService.seekTo(progress);
					}
					setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		updatePlayPauseButtons(audioService.isPlaying());
	}

	/**
	 * Zeroes the bar and the time label without touching the maximum.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	private void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Applies control colors; -1 asks for the toolbar theme's text color. The secondary color for
	 * the mode indicators comes from the theme against the primary, or equals the primary when the
	 * theme attribute is missing. Play, pause, previous, next, the title and both times use the
	 * primary.
	 */
	private void applyThemeColors(int primaryColor) {
		if (primaryColor == -1) {
			int themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (themeResId != 0) {
				primaryColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeResId));
				this.primaryColor = primaryColor;
			}
		} else {
			this.primaryColor = primaryColor;
		}

		this.secondaryColor = this.primaryColor;
		int themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (themeResId != 0) {
			this.secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeResId), this.primaryColor);
		}

		ImageView image;
		image = (ImageView) findViewById(R.id.play);
		if (image != null) {
			image.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
		}
		image = (ImageView) findViewById(R.id.pause);
		if (image != null) {
			image.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
		}
		TextView textView;
		textView = (TextView) findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(this.primaryColor);
		}
		textView = (TextView) findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(this.primaryColor);
		}
		image = (ImageView) findViewById(R.id.prev);
		if (image != null) {
			image.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
		}
		image = (ImageView) findViewById(R.id.next);
		if (image != null) {
			image.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
		}
		image = (ImageView) findViewById(R.id.indicator_shuffle);
		if (image != null) {
			image.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
		}
		image = (ImageView) findViewById(R.id.indicator_repeat);
		if (image != null) {
			image.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
		}
		textView = (TextView) findViewById(R.id.time_total);
		if (textView != null) {
			textView.setTextColor(this.primaryColor);
		}
	}

	/**
	 * Null or empty messages show nothing.
	 */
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
	 * Maps a RingtoneManager type to its label: TYPE_RINGTONE is 1, TYPE_NOTIFICATION 2 and
	 * TYPE_ALARM 4. Any other value throws IllegalArgumentException, so callers pass the converted
	 * type, not the menu group.
	 */
	private String getSaveTypeName(int type) {
		int typeResId;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				typeResId = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeResId = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				typeResId = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
		}
		return getString(typeResId);
	}

	/**
	 * Aligns a freshly loaded playlist with the service's before handing it over. If the service
	 * list differs from the local one but is the same playlist as the new one, the new current
	 * index is the service's index when its item agrees; otherwise the service item is looked up
	 * by identity, then by uri. An invalid result keeps the existing index. A service list
	 * unrelated to both returns early and leaves the service untouched.
	 */
	private void mergePlaylist(Playlist playlist) {
		if (audioService == null || playlist == null) {
			return;
		}

		Playlist playerPlaylist = audioService.getPlaylist();

		if (playerPlaylist != null) {
			Playlist.prepare();

			if (!playerPlaylist.matches(this.playlist)) {
				if (!playerPlaylist.isSamePlaylist(playlist)) {
					return;
				}

				int index = playerPlaylist.getCurrentIndex();
				// Example: the service index is 3, but the loaded list has another item there and
				// the playing item sits at 5, so 5 becomes current.
				if (index == -1 || !AudioItem.areSame(playlist.getItem(index), audioService.getCurrentItem())) {
					AudioItem serviceItem = audioService.getCurrentItem();
					if (serviceItem != null) {
						index = playlist.indexOf(serviceItem);
						if (index == -1) {
							index = playlist.indexOfUri(serviceItem.uri);
						}
					} else {
						index = -1;
					}
				}
				if (playlist.isValidIndex(index)) {
					playlist.setCurrentIndex(index);
				}
			}

			// The new playlist takes over the service's playback state whenever the service had a
			// list.
			playlist.state = audioService.getState();
		}

		audioService.setPlaylist(playlist);
		audioService.playerType = 0;
	}

	/**
	 * Shared player preferences under a fixed name, holding PLAYLIST_MODE and REPEAT_MODE; the
	 * list position uses getPreferences instead.
	 */
	private SharedPreferences getPlayerPreferences() {
		return getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * The saved value falls back to OFF when absent, so the playlist and service values are
	 * consulted only when the preferences object is null.
	 */
	private Playlist.RepeatMode getEffectiveRepeatMode() {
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

	private Playlist.ShuffleMode getEffectiveShuffleMode() {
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
	 * Enum.valueOf throws IllegalArgumentException for a stored name that is not a RepeatMode
	 * constant.
	 */
	private Playlist.RepeatMode getSavedRepeatMode() {
		SharedPreferences prefs = getPlayerPreferences();
		return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
				: null;
	}

	private Playlist.ShuffleMode getSavedShuffleMode() {
		SharedPreferences prefs = getPlayerPreferences();
		return prefs != null
				? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
	}

	/**
	 * Shows share as an always-visible icon or removes it, keeps refresh only when
	 * needRefreshAction is set and applies refresh progress requested before the menu existed; the
	 * base class finishes the menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (showShareAction) {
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

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				collapseRefreshAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
	}

	/**
	 * Marks that the activity is being kept across a configuration change.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainedInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Builds the screen: inflates the music controls, wires their clicks and restores dialog and
	 * refresh state. It then gets the playlist, either directly from resources or through the
	 * playlist manager. Ads, music volume keys, rotation and theme colors follow.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Audio409705_activity_title);

		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated layout keeps the id of its own root.
			controlsStub.setInflatedId(-1);
			if (controlsStub.inflate() == null) {
				controlsStub.setVisibility(View.GONE);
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
		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		boolean trackInfoShown;
		// A restored pendingItem counts as a showing dialog for trackInfoShown, which selects a
		// zero max age for the playlist load below.
		if (savedInstanceState != null) {
			trackInfoShown = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = trackInfoShown;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				trackInfoShown = true;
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
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoShown = false;
		}

		Intent intent = getIntent();
		// Only a fresh launch reads AutoPlayTrack, so recreation does not restart a track.
		if ((intent != null) && (savedInstanceState == null)) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayPending = false;
		// When the manager is idle, an expandable playlist is loaded from its file and shown on
		// PLAYLIST_LOADED, while a fixed one is built here from the four resource arrays and shown
		// at once. When the manager is busy, no second request is made: its broadcast delivers the
		// list, and an ongoing expansion shows refresh progress.
		if (!Audio409705_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio409705_track_types,
					R.array.Audio409705_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylistFile(!showingTrackInfo && !trackInfoShown ? 86400000L : 0L);
			} else {
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				builder.id = "Audio409705/playlist_57";
				Playlist.PlaylistExpander trackBuilder = builder.addTracks(this, R.array.Audio409705_track_files,
						R.array.Audio409705_track_titles, R.array.Audio409705_track_descriptions,
						R.array.Audio409705_track_types);
				trackBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				trackBuilder.shuffleMode = getEffectiveShuffleMode();
				trackBuilder.repeatMode = getEffectiveRepeatMode();
				trackBuilder.activityClassName = getClass().getName();
				playlist = trackBuilder.build();
				refreshPlaylistView();
			}
		} else {
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio409705_track_types,
						R.array.Audio409705_track_files);
			}

			if (Audio409705_PlaylistManager.isExpanding(this)) {
				collapseRefreshAction();
			}
		}
		// Volume keys adjust music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}

		// -1 takes the primary color from the toolbar theme.
		applyThemeColors(-1);
	}

	/**
	 * Each entry's group encodes the action and its item id the track index, which
	 * onContextItemSelected decodes; invalid indexes get no entries. Track info needs a non-null
	 * item, and the ringtone entry needs a phone device.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int selectedIndex) {
		if (playlist != null && playlist.isValidIndex(selectedIndex)) {
			AudioItem selectedItem = playlist.getItem(selectedIndex);
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.title);
				menu.add(6, selectedIndex, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && isPhoneDevice()) {
				menu.add(1, selectedIndex, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, selectedIndex, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, selectedIndex, 0, R.string.audio_context_menu_alarm_sound);
			}
			// Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for downloadable tracks.
			if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
				AudioCacheService.addCacheActions(menu, selectedIndex, selectedItem, audioCacheService, 11, 12, 13, 19);
			}
			if (shareEnabled) {
				menu.add(4, selectedIndex, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Decodes the action group and the track index from the menu item and returns true for every
	 * handled group; item id -1 and unknown groups go to the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) {
			// Stores the item and opens the progress dialog; that dialog's onPrepareDialog starts
			// the actual loading.
			case 6: {
				if (playlist != null) {
					AudioItem playlistItem = playlist.getItem(itemId);
					if (playlistItem != null) {
						pendingItem = playlistItem;
						showDialog(ID_SHOW_PROGRESS_DIALOG);
					}
				}
				break;
			}
			// Writing system sounds needs the WRITE_SETTINGS grant; without it the user is asked
			// first, and onActivityResult resumes the save.
			case 1: {
				if (ringtoneEnabled) {
					if (canWriteSettings()) {
						handleSaveRequest(1, itemId);
					} else {
						requestWriteSettings(1, itemId);
					}
				}
				break;
			}
			case 2: {
				if (notificationEnabled) {
					if (canWriteSettings()) {
						handleSaveRequest(2, itemId);
					} else {
						requestWriteSettings(2, itemId);
					}
				}
				break;
			}
			case 3: {
				if (alarmEnabled) {
					if (canWriteSettings()) {
						handleSaveRequest(3, itemId);
					} else {
						requestWriteSettings(3, itemId);
					}
				}
				break;
			}
			case 4: {
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem playlistItem = playlist.getItem(itemId);
						if (playlistItem != null) {
							String msg = buildNowPlayingText(playlistItem);
							if (msg.length() == 0) {
								msg = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, msg);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			}
			// Downloads the track and plays it when done. A PendingIntent for the service's PLAY
			// action carries the index, playlist id, the manager's action prefix, the title and a
			// second PendingIntent that reloads the playlist file. Separate request codes from
			// RequestCodes.next keep the two PendingIntents distinct. A bound cache service is
			// called directly; otherwise a DOWNLOAD intent with AUTOPLAY carries the same
			// PendingIntent.
			case 11: {
				if (playlist == null) {
					break;
				}
				AudioItem playlistItem = playlist.getItem(itemId);
				if (playlistItem != null && playlistItem.isDownloadable() && !playlistItem.type.isLiveStream()) {
					int requestCode = RequestCodes.next();
					Playlist currentPlaylist = playlist;
					String title = playlistItem.title;
					Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this, AudioService.class);
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", itemId);
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
					if (currentPlaylist != null) {
						playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", currentPlaylist.id);
					}
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Audio409705_PlaylistManager.getActionPrefix());
					if (title != null && !title.isEmpty()) {
						playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
					}
					Intent loadIntent = Audio409705_PlaylistManager.createLoadIntent(this, "Audio409705_playlist.json");
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
							PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
					PendingIntent pendingPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
					if (pendingPlayIntent != null) {
						if (audioCacheService != null) {
							audioCacheService.download(playlistItem.uri, false, true, pendingPlayIntent);
						} else {
							Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", playlistItem.uri);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingPlayIntent);
							startService(intent);
						}
						getEventName();
						getString(R.string.Audio409705_activity_title);
					} else {
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			// Downloads without playing; when the cache service is not bound, it is started with a
			// DOWNLOAD intent.
			case 12: {
				if (playlist == null) {
					break;
				}
				AudioItem playlistItem = playlist.getItem(itemId);
				if (playlistItem != null && playlistItem.isDownloadable() && !playlistItem.type.isLiveStream()) {
					if (audioCacheService == null) {
						Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", playlistItem.uri);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
						startService(intent);
					} else {
						audioCacheService.download(playlistItem.uri, false);
					}
				}
				break;
			}
			// Cancelling needs the bound cache service; without it nothing happens.
			case 13: {
				if (playlist != null && audioCacheService != null) {
					AudioItem playlistItem = playlist.getItem(itemId);
					if (playlistItem != null) {
						audioCacheService.cancelDownload(playlistItem.uri);
					}
				}
				break;
			}
			// Both groups simply play the track.
			case 14:
			case 15: {
				playTrack(itemId);
				getEventName();
				getString(R.string.Audio409705_activity_title);
				break;
			}
			// Pause and stop apply only when the chosen row is the current track of the list the
			// service holds.
			case 16: {
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
					audioService.playerType = 0;
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			}
			case 17: {
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
					audioService.playerType = 0;
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			}
			// Rewinds a track to the start. The service's current track seeks to 0 and has its
			// cached position reset; any other track only has its cached position reset, and only
			// when the cache is bound. The list is redrawn when something changed.
			case 18: {
				if (audioService != null && playlist != null) {
					boolean changed = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
						audioService.playerType = 0;
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(itemId), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setPosition(playlist.getUri(itemId), 0);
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
			}
			// Removes the cached file, through the bound service or a DELETE intent.
			case 19: {
				if (playlist == null) {
					break;
				}
				AudioItem playlistItem = playlist.getItem(itemId);
				if (playlistItem != null) {
					if (audioCacheService == null) {
						Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", playlistItem.uri);
						startService(intent);
					} else {
						audioCacheService.delete(playlistItem.uri);
					}
				}
				break;
			}
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Called by the managed dialog system before each showing. The track info dialog fills its
	 * title, artist, album, year, stream and description sections, hiding the heading, rule and
	 * text of empty ones. The progress dialog starts the loader that fits pendingItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		TextView textView;
		View trackHeading;
		View trackLine;
		TextView trackText;
		if (id == ID_SHOW_TRACK_INFO) {
			if (!showingTrackInfo || trackInfoView == null) {
				return;
			}

			textView = (TextView) trackInfoView.findViewById(R.id.title_text);
			if (textView != null) {
				// An empty title shows the track_has_no_title text.
				textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
			}
			trackHeading = trackInfoView.findViewById(R.id.artist_heading);
			trackLine = trackInfoView.findViewById(R.id.artist_line);
			trackText = (TextView) trackInfoView.findViewById(R.id.artist_text);
			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
				if (trackHeading != null) {
					trackHeading.setVisibility(View.VISIBLE);
				}
				if (trackLine != null) {
					trackLine.setVisibility(View.VISIBLE);
				}
				if (trackText != null) {
					trackText.setText(trackInfoArtist);
					trackText.setVisibility(View.VISIBLE);
				}
			} else {
				if (trackHeading != null) {
					trackHeading.setVisibility(View.GONE);
				}
				if (trackLine != null) {
					trackLine.setVisibility(View.GONE);
				}
				if (trackText != null) {
					trackText.setVisibility(View.GONE);
				}
			}

			trackHeading = trackInfoView.findViewById(R.id.album_heading);
			trackLine = trackInfoView.findViewById(R.id.album_line);
			trackText = (TextView) trackInfoView.findViewById(R.id.album_text);
			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
				if (trackHeading != null) {
					trackHeading.setVisibility(View.VISIBLE);
				}
				if (trackLine != null) {
					trackLine.setVisibility(View.VISIBLE);
				}
				if (trackText != null) {
					trackText.setText(trackInfoAlbum);
					trackText.setVisibility(View.VISIBLE);
				}
			} else {
				if (trackHeading != null) {
					trackHeading.setVisibility(View.GONE);
				}
				if (trackLine != null) {
					trackLine.setVisibility(View.GONE);
				}
				if (trackText != null) {
					trackText.setVisibility(View.GONE);
				}
			}

			trackHeading = trackInfoView.findViewById(R.id.year_heading);
			trackLine = trackInfoView.findViewById(R.id.year_line);
			trackText = (TextView) trackInfoView.findViewById(R.id.year_text);
			if (trackInfoYear != null && trackInfoYear.length() > 0) {
				if (trackHeading != null) {
					trackHeading.setVisibility(View.VISIBLE);
				}
				if (trackLine != null) {
					trackLine.setVisibility(View.VISIBLE);
				}
				if (trackText != null) {
					trackText.setText(trackInfoYear);
					trackText.setVisibility(View.VISIBLE);
				}
			} else {
				if (trackHeading != null) {
					trackHeading.setVisibility(View.GONE);
				}
				if (trackLine != null) {
					trackLine.setVisibility(View.GONE);
				}
				if (trackText != null) {
					trackText.setVisibility(View.GONE);
				}
			}

			trackHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
			trackLine = trackInfoView.findViewById(R.id.shoutcast_line);
			trackText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
				if (trackHeading != null) {
					trackHeading.setVisibility(View.VISIBLE);
				}
				if (trackLine != null) {
					trackLine.setVisibility(View.VISIBLE);
				}
				if (trackText != null) {
					trackText.setText(trackInfoShoutcast);
					trackText.setVisibility(View.VISIBLE);
				}
			} else {
				if (trackHeading != null) {
					trackHeading.setVisibility(View.GONE);
				}
				if (trackLine != null) {
					trackLine.setVisibility(View.GONE);
				}
				if (trackText != null) {
					trackText.setVisibility(View.GONE);
				}
			}

			trackHeading = trackInfoView.findViewById(R.id.description_heading);
			trackLine = trackInfoView.findViewById(R.id.description_line);
			trackText = (TextView) trackInfoView.findViewById(R.id.description_text);
			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
				if (trackHeading != null) {
					trackHeading.setVisibility(View.VISIBLE);
				}
				if (trackLine != null) {
					trackLine.setVisibility(View.VISIBLE);
				}
				if (trackText != null) {
					trackText.setText(trackInfoDescription);
					trackText.setVisibility(View.VISIBLE);
					final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						// Posted so the offset is applied after the text lays out; scrolling
						// before layout would have no content height to scroll into.
						scrollView.post(new Runnable() {
							@Override
							public void run() {
								scrollView.scrollTo(0, trackInfoScrollY);
							}
						});
					}
					return;
				}
			} else {
				if (trackHeading != null) {
					trackHeading.setVisibility(View.GONE);
				}
				if (trackLine != null) {
					trackLine.setVisibility(View.GONE);
				}
				if (trackText != null) {
					trackText.setVisibility(View.GONE);
				}
			}
		} else if (id == ID_SHOW_PROGRESS_DIALOG) {
			final AudioItem item = pendingItem;
			if (item != null) {
				// Live streams fetch stream metadata with a Downloader; a stream whose last
				// download failed skips it and shows the item's own data.
				if (item.type.isLiveStream()) {
					if (isNewBadHtml(item.uri)) {
						pendingItem = item;
						Downloader streamTask = new Downloader(new Downloader.DownloadListener2() {
							@Override
							public void onDownloadError(String streamUri, int code) {
								// Remembers the stream that failed so it is not checked again.
								// onDownloadComplete follows with the empty result.
								if (lastBadHtml == null || !lastBadHtml.equals(item.uri)) {
									lastBadHtml = item.uri;
								}
							}

							@Override
							public void onDownloadComplete(DownloadResult result) {
								showTrackInfo(item, result);
							}
						});
						infoTask = streamTask;
						streamTask.execute(new String[]{
								item.uri
						});
						return;
					}
					showTrackInfo(item, DownloadResult.empty());
					return;
				}
				pendingItem = item;
				// Metadata for non-stream items arrives here and fills artist, album and year; the
				// stream section stays empty.
				MetadataListener listener = new MetadataListener() {
					@Override
					public void onMetadataLoaded(TrackInfo info) {
						infoTask = null;
						pendingItem = null;
						removeDialog(ID_SHOW_PROGRESS_DIALOG);
						trackInfoTitle = info.title != null && info.title.length() > 0 ? info.title : item.title;
						trackInfoAlbum = info.album;
						trackInfoArtist = info.artist;
						trackInfoYear = info.year;
						trackInfoShoutcast = "";
						trackInfoDescription = item.description;
						trackInfoScrollY = 0;
						showingTrackInfo = true;
						showDialog(ID_SHOW_TRACK_INFO);
					}
				};
				if (item.isAsset()) {
					AssetInfoTask assetTask = new AssetInfoTask(listener);
					infoTask = assetTask;
					try {
						String source = item.uri;
						String folder = playlist != null ? playlist.folder : null;
						// Example: folder music and uri a.mp3 open music/a.mp3; a null or empty
						// folder opens a.mp3 as it is.
						String sourcePath = folder != null
								&& !"".equals(folder) ? folder + "/"
								+ source : source;
						assetTask.execute(new AssetFileDescriptor[]{
								getAssets().openFd(sourcePath)
						});
						return;
					} catch (IOException e) {
						e.printStackTrace();
						infoTask = null;
						pendingItem = null;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									removeDialog(ID_SHOW_PROGRESS_DIALOG);
									fillTrackInfo(item, DownloadResult.empty());
									trackInfoScrollY = 0;
									showingTrackInfo = true;
									showDialog(ID_SHOW_TRACK_INFO);
								}
							});
						}
						return;
					}
				}
				// Any other item is read from its uri.
				MetadataLoadTask metadataTask = new MetadataLoadTask(listener);
				infoTask = metadataTask;
				metadataTask.execute(new String[]{
						item.uri
				});
				return;
			}
			// Without a pending item, the progress dialog is removed again.
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(ID_SHOW_PROGRESS_DIALOG);
					}
				});
			}
		}
	}

	/**
	 * Builds each managed dialog when first requested; onPrepareDialog refills it every time it
	 * shows.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case ID_SHOW_TRACK_INFO: {
				trackInfoView = LayoutInflater.from(this).inflate(
						R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setCancelable(true)
						.setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Clearing the flag keeps a recreated activity from reopening the
								// dialog.
								showingTrackInfo = false;
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								showingTrackInfo = false;
							}
						}).create();
				break;
			}
			case ID_SHOW_PROGRESS_DIALOG: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// removeDialog drops the cached dialog, so the next info request builds a
						// fresh one.
						if (infoTask != null) {
							infoTask.cancel(true);
							infoTask = null;
							pendingItem = null;
							removeDialog(ID_SHOW_PROGRESS_DIALOG);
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

	/**
	 * Cancels a running info loader and stops the blink timer; the services are unbound earlier,
	 * in onStop.
	 */
	@Override
	public void onDestroy() {
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		pendingItem = null;
		audioService = null;
		if (progressUpdater != null) {
			progressUpdater.stop();
		}

		super.onDestroy();
	}

	/**
	 * Returns true for handled items; the shuffle items return false after acting, so the base
	 * class sees them too.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled;
		switch (menuItem.getItemId()) {
			case R.id.goto_current_track: {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}
			case R.id.refresh: {
				saveListPosition();
				expandPlaylist();
				getEventName();
				getString(R.string.Audio409705_activity_title);
				handled = true;
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			}
			case R.id.share: {
				String sharedText = "";
				// Share text prefers the service's now-playing text plus the remote uri, then the
				// playlist's current item, then the activity title.
				if (audioService != null && audioService.isPrepared()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
						sharedText = getString(R.string.listening_to, title);
					}
					AudioItem item = audioService.getCurrentItem();
					if (item != null && item.isRemote()) {
						if (sharedText.length() > 0) {
							sharedText += " ";
						}
						sharedText += item.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					sharedText = buildNowPlayingText(playlist.getCurrentItem());
				}
				if (sharedText.length() == 0) {
					sharedText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, sharedText);
				startActivity(intent);
				handled = true;
				break;
			}
			case R.id.shuffle_mode_off: {
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				handled = false;
				break;
			}
			case R.id.shuffle_mode_on: {
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				handled = false;
				break;
			}
			case R.id.stop: {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			}
			default:
				handled = false;
				break;
		}

		return handled || super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Checks the submenu entries that match the effective shuffle and repeat modes before the menu
	 * shows.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeMenuItem != null) {
			SubMenu subMenu = shuffleModeMenuItem.getSubMenu();
			if (subMenu != null) {
				Playlist.ShuffleMode mode = getEffectiveShuffleMode();
				int itemId = mode == Playlist.ShuffleMode.SEQUENTIAL ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem menuItem = subMenu.findItem(itemId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeMenuItem != null) {
			SubMenu subMenu = repeatModeMenuItem.getSubMenu();
			if (subMenu != null) {
				Playlist.RepeatMode mode = getEffectiveRepeatMode();
				int itemId = R.id.repeat_mode_off;
				switch (mode) {
					case ONE_TRACK:
						itemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						itemId = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				MenuItem menuItem = subMenu.findItem(itemId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Scrolls to the first fully visible row saved by saveListPosition, or to row 0 when nothing
	 * was saved.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);

			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	/**
	 * Saves the first fully visible row, storing -1 (no row fully visible) as 0, plus the
	 * playlist's state and current index, in this activity's own preferences.
	 */
	private void saveListPosition() {
		if (layoutManager != null) {
			int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstVisibleItem == -1) {
				firstVisibleItem = 0;
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", firstVisibleItem);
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
	 * The list position is saved whenever the screen leaves the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveListPosition();
		retainedInstance = false;
	}

	/**
	 * Coming back from the background refreshes an expandable playlist by the manager's status:
	 * EXPANDED starts a new expansion, SAVED starts a load with a one-day max age, and other
	 * statuses change nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdLoader.reset();
			PlaylistStatus status = Audio409705_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				loadPlaylistFile(86400000L);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Saves dialog, loader, refresh and title state for onCreate to restore; the info dialog's
	 * scroll offset is read from its live view first.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Offers to open the system write settings screen for this package; request code 50 brings the
	 * answer to onActivityResult, and a refusal or cancel clears the pending save.
	 */
	private void requestWriteSettings(int type, int selectedIndex) {
		pendingPermissionGroup = type;
		pendingPermissionItem = selectedIndex;
		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE: {
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
						startActivityForResult(intent, 50);
						break;
					}
					case DialogInterface.BUTTON_NEGATIVE:
					default: {
						pendingPermissionGroup = -1;
						pendingPermissionItem = -1;
						break;
					}
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingPermissionGroup = -1;
				pendingPermissionItem = -1;
			}
		});
	}

	/**
	 * Saves a track as a system sound once storage permission is granted. Group ids 1, 2 and 3
	 * double as permission request codes and map to ringtone types 1, 2 and 4. Without the grant,
	 * a rationale dialog or a direct request follows and onRequestPermissionsResult finishes the
	 * save; the pending values stay set until then.
	 */
	private void handleSaveRequest(int type, int selectedIndex) {
		pendingPermissionGroup = type;
		pendingPermissionItem = selectedIndex;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE: {
								// The pending group is the request code, so the result handler can
								// tell which save to run.
								ActivityCompat.requestPermissions(Audio409705.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionGroup);
								break;
							}
							case DialogInterface.BUTTON_NEGATIVE:
							default: {
								pendingPermissionGroup = -1;
								pendingPermissionItem = -1;
								break;
							}
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermissionGroup = -1;
						pendingPermissionItem = -1;
					}
				});
				return;
			}
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
			return;
		}
		switch (type) {
			case 1: {
				saveToDevice(selectedIndex, 1);
				break;
			}
			case 2: {
				saveToDevice(selectedIndex, 2);
				break;
			}
			case 3: {
				saveToDevice(selectedIndex, 4);
				break;
			}
			default:
				break;
		}
		pendingPermissionGroup = -1;
		pendingPermissionItem = -1;
	}

	/**
	 * Starts SetRingtoneService with the item, the playlist folder and the ringtone type after
	 * checking writable storage, a playlist, a valid index, a non-live track and, for ringtones, a
	 * phone device; a failed check shows a toast instead.
	 */
	private void saveToDevice(int selectedIndex, int ringtoneType) {
		if (isStorageMounted()) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(selectedIndex)
						? playlist.getItem(selectedIndex) : null;
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSaveTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!isPhoneDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSaveTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 50 is the code used by requestWriteSettings; the save resumes only if the grant now
		// holds and a save is still pending.
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingPermissionGroup != -1 && pendingPermissionItem != -1) {
					handleSaveRequest(pendingPermissionGroup, pendingPermissionItem);
				}
			} else {
				pendingPermissionGroup = -1;
				pendingPermissionItem = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Codes 1 to 3 are the save groups. An empty grant array, as after an interrupted request,
	 * saves nothing, and the pending save is cleared in every case.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					saveToDevice(pendingPermissionItem, 1);
				}
				break;
			}
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					saveToDevice(pendingPermissionItem, 2);
				}
				break;
			}
			case 3: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					saveToDevice(pendingPermissionItem, 4);
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
		pendingPermissionGroup = -1;
		pendingPermissionItem = -1;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Routes control taps. Play sends the playlist's current index; previous and next go to the
	 * service when it holds this playlist, and otherwise only move the local index and redraw.
	 * Shuffle toggles, and repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back, each with a
	 * toast.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		int id = v.getId();

		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 0;
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				startService(intent);
				getEventName();
				getString(R.string.Audio409705_activity_title);
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.prev) {
			if (isPlayingCurrentPlaylist()) {
				Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
				return;
			}
			if (playlist == null) {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return;
			}
			playlist.previous();
			RecyclerView.Adapter adapter = recyclerView.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if (id == R.id.next) {
			if (isPlayingCurrentPlaylist()) {
				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
				return;
			}
			if (playlist == null) {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return;
			}
			playlist.next(Playlist.AdvanceReason.MANUAL);
			RecyclerView.Adapter adapter = recyclerView.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if (id == R.id.indicator_shuffle) {
			if (getEffectiveShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat) {
			switch (getEffectiveRepeatMode()) {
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

	/**
	 * A background of -1 keeps the current controls background; the secondary color becomes the
	 * primary control color, with -1 meaning the theme color.
	 */
	@Override
	protected final void applyColors(int backgroundColor, int backgroundSecondaryColor) {
		if (backgroundColor != -1) {
			controlsBackground = backgroundColor;
			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if (controls != null) {
				controls.setBackgroundColor(controlsBackground);
			}
		}

		applyThemeColors(backgroundSecondaryColor);
	}

	/**
	 * The title view is looked up lazily and cached until onStop or playTrack drops it.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Binds the player with a START intent unless it is already bound or binding, starts and binds
	 * the cache service, registers each of the three local receivers once, then redraws the
	 * controls.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);
		if (!audioBound && !audioBinding) {
			audioBinding = true;
			Intent startActionIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			startActionIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

			bindService(startActionIntent,
					audioConnection, BIND_AUTO_CREATE);
		}

		if (!cacheBound) {
			Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// Started as well as bound, so downloads go on after onStop unbinds it.
			startService(cacheIntent);
			bindService(cacheIntent, cacheConnection, BIND_AUTO_CREATE);
		}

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
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Audio409705.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409705.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409705.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409705.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409705.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}

		updateControls();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache pass, unbinds both services, unregisters the receivers, drops cached views so they are
	 * found again, and hides refresh progress.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable && !Audio409705_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistState();
		}

		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

		if (audioBound) {
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
		}

		if (cacheBound) {
			// The cache service is released before it is unbound.
			AudioCacheService.release(this, audioCacheService);
			unbindService(cacheConnection);
			cacheBound = false;
			audioCacheService = null;
		}

		if (audioReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;
		expandRefreshAction();
	}

	/**
	 * Returns audio_event.
	 */
	private static String getEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	/**
	 * Reacts to playlist manager results. PLAYLIST_LOADED and PLAYLIST_EXPANDED adopt the
	 * manager's playlist with the effective modes, merge it with the service and redraw; a load
	 * also saves it again and refreshes the controls, while an expansion ends refresh progress.
	 * PLAYLIST_NOT_LOADED falls back to expanding from resources.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Audio409705.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// Computed before playlist is replaced: true when the service exists and holds
				// either no list or the same playlist as the old local one, in which case the
				// service also gets the new object below.
				boolean sameAsServicePlaylist = !(audioService == null
						|| audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
				Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();

				Playlist loadedPlaylist = Audio409705_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					mergePlaylist(playlist);

					refreshPlaylistView();

					updateModeIndicators();

					savePlaylistState();

					if (sameAsServicePlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 0;
					}

					updateControls();

					if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
						startTimeBlink();
					}
				}
				return;
			}
			if ("com.mivorio.dev468896.app500418.Audio409705.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
				return;
			}
			if ("com.mivorio.dev468896.app500418.Audio409705.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean sameAsServicePlaylist = !(audioService == null
						|| audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
				Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();

				Playlist loadedPlaylist = Audio409705_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					mergePlaylist(playlist);

					refreshPlaylistView();

					updateModeIndicators();

					if (sameAsServicePlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 0;
					}
				}
				expandRefreshAction();
				return;
			}
			// Only ERROR reaches the body, where an ERROR_EXPANDING status ends refresh progress.
			if (!"com.mivorio.dev468896.app500418.Audio409705.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.mivorio.dev468896.app500418.Audio409705.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusText = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (statusText != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusText);
					switch (status) {
						case ERROR_EXPANDING: {
							expandRefreshAction();
							break;
						}
						default: {
							break;
						}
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

	/**
	 * Mirrors player broadcasts in the controls and ignores all of them while the service holds
	 * another playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlayingCurrentPlaylist()) {
				return;
			}

			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String stateText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				switch (AudioService.PlaybackState.valueOf(stateText)) {
					// Preparing shows the service's title and the pause button with the time
					// zeroed; Stopped clears a real title and zeroes the bar; Playing redraws
					// everything; Paused shows play and starts the blink. The list is redrawn
					// afterwards for every state.
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						resetTimeBlink();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						break;
					case Stopped:
						resetSeekBar();
						updatePlayPauseButtons(false);
						resetTimeBlink();
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					case Playing: {
						updateControls();
						updatePlayPauseButtons(true);
						resetTimeBlink();
						break;
					}
					case Paused: {
						updatePlayPauseButtons(false);
						startTimeBlink();
						break;
					}
					default:
						break;
				}
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			// The position extra defaults to 0 when absent.
			if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
				}
				return;
			}
			// An empty text shows the no_track placeholder; a non-empty text that arrives while
			// the service is stopped clears a real title instead.
			if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackTitle = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
				if (trackTitle != null && trackTitle.length() != 0) {
					if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
							&& statusText != null && !statusText.equals(getString(R.string.no_track))) {
						trackTitle = "";
					}
				} else {
					trackTitle = getString(R.string.no_track);
				}
				setTrackTitle(trackTitle);
				return;
			}
			// Only ERROR reaches the body, and a missing message leaves the title as it is.
			if (!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				String errorText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (errorText != null) {
					setTrackTitle(errorText);
				}
			}
		}
	}
}
