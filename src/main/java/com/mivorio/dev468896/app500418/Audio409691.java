/*
 * Runs an audio player screen that lists a playlist in a RecyclerView and drives a bound
 * AudioService by sending it play, pause, stop, next and previous intents. It follows the
 * service's state through local broadcasts. The playlist is built straight from resource arrays,
 * or it is loaded, expanded and saved by the Audio409691_PlaylistManager service, which replies
 * with broadcasts. onStart binds the audio and cache services and registers three receivers, and
 * onStop undoes all of it and saves an expandable playlist. The playlist field is handed to the
 * service and to the adapter, and isPlayingThisPlaylist decides whether service events change the
 * controls. Long-pressing a track offers ringtone, notification or alarm setting after permission
 * checks, sharing, cache downloads and a track info dialog filled by background tasks.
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
 * Handles clicks on the control bar buttons itself, and gets row clicks and row context menus from
 * PlaylistAdapter2 through its two listener interfaces.
 */
public class Audio409691 extends MivorioActivity implements View.OnClickListener,
		PlaylistAdapter2.ItemClickListener, PlaylistAdapter2.ContextMenuListener {

	private static boolean enabled = true;
	/**
	 * Shared by every instance of this screen; isAdEnabled asks it with the key "none".
	 */
	private static MivorioActivity.AdHelper licenseChecker = new MivorioActivity.AdHelper();
	private static final String AUTOPLAY_EXTRA = "fromNotification";
	/**
	 * Ids for the showDialog/onCreateDialog mechanism. The wait dialog is shown first, its
	 * onPrepareDialog starts the lookup, and the lookup ends by removing it and showing
	 * DIALOG_TRACK_INFO.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_INFO_WAIT = 3;
	/**
	 * Background color of the control bar, set by applyColors when a color other than -1 is
	 * passed.
	 */
	private int barColor;
	/**
	 * Last text passed to setTrackTitle. The code compares it with the no_track string to decide
	 * whether an incoming title may replace it, and it is saved across recreation under
	 * "StatusText".
	 */
	private String statusText;
	// Audio service
	private AudioService audioService;
	/**
	 * Non-null exactly while registered with localBroadcastManager: onStart creates and registers
	 * it, and onStop unregisters it and sets it back to null.
	 */
	private AudioServiceReceiver audioReceiver;
	private boolean cacheBound;
	/**
	 * Null until cacheConnection connects and again after onStop. Context actions check it and
	 * send startService intents to AudioCacheService when it is null.
	 */
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Started each time the cache service connects, and cancelled and cleared in onStop.
	 */
	private CacheSyncTask cacheSyncTask;
	/**
	 * Inflated in onCreateDialog for DIALOG_TRACK_INFO; onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll position.
	 */
	private View trackInfoView;
	// Track info dialog fields
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	/**
	 * Multi-line stream status built by setTrackInfo from a DownloadResult; empty for files, which
	 * hides its section in the dialog.
	 */
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info is being fetched. Non-null means a lookup is under way; it is saved as a
	 * parcelable so a recreated screen can start the lookup again.
	 */
	AudioItem pendingItem;
	/**
	 * Running info lookup (Downloader, AssetInfoTask or MetadataLoadTask). It is cancelled when
	 * the wait dialog is cancelled or the screen is destroyed.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * URI of the last stream whose download reported an error. isNewBadHtml compares against it so
	 * that stream is not fetched again. Saved under "LastBad7Html".
	 */
	volatile String lastBadHtml;
	/**
	 * True when the resource track list must be expanded by the playlist manager. Lifecycle
	 * methods then load, expand or save the playlist through that service instead of building it
	 * locally.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, track 0 is played once both the playlist and the service are available;
	 * refreshPlaylistView and onServiceConnected clear it after use.
	 */
	private boolean autoPlayPending;
	private boolean retainedInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Refresh item whose action view is expanded while the manager works. It stays null until the
	 * options menu is created, and also when the menu drops the refresh item.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a startProgress call made before the options menu existed, so onCreateOptionsMenu
	 * can expand the item once it is there.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item; set when the playlist is expandable.
	 */
	private boolean refreshNeeded;
	/**
	 * True while the track info dialog is meant to be on screen. onPrepareDialog fills the dialog
	 * only when it is set, and it is saved across recreation.
	 */
	boolean showingTrackInfo;
	/**
	 * Playlist shown by this screen. After onServiceConnected or syncPlaylistWithService it may be
	 * the same object the service plays.
	 */
	private Playlist playlist;
	private CacheSnapshot cacheSnapshot;
	// View fields
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Passed to ActivityUtils.getActivityTitle to build the fallback share caption when no track
	 * text is available.
	 */
	int selectedIndex = -1;
	/**
	 * Menu group (1 ringtone, 2 notification, 3 alarm) and track index that wait for a permission
	 * result. -1 in both means nothing is pending.
	 */
	private int pendingPermissionGroup = -1;
	private int pendingPermissionItem = -1;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One toast reused by showToast, so a new message replaces the text of the one on screen
	 * instead of queueing another.
	 */
	private Toast toast = null;
	/**
	 * Starting tints only; onCreate calls applyThemeColors, which replaces both before the icons
	 * are drawn.
	 */
	private int activeColor = -536870913;
	private int inactiveColor = -536870913;
	/**
	 * audioBound is true while connected. audioBinding marks a bindService call already made, so
	 * onStart does not bind a second time.
	 */
	private boolean audioBound = false;
	private boolean audioBinding = false;
	// Audio player settings
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuVisible = true;
	/**
	 * Toggled on each blink tick so the current-time view alternates between visible and
	 * invisible.
	 */
	private boolean blinkVisible = false;
	// Handler to add the track info dialog to the UI thread queue
	private final Handler handler = new Handler();
	/**
	 * Display rotation read in onCreate; -1 until then.
	 */
	private int displayRotation = -1;
	/**
	 * Track index from the "AutoPlayTrack" intent extra, read only on a fresh start. It is played
	 * once, then reset to -1 by refreshPlaylistView or onServiceConnected.
	 */
	private int autoPlayIndex = -1;
	// Service connection
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder holds the service through a weak reference, so get() can yield null; the
			// code below checks audioService before using it.
			audioService = (AudioService)((WeakBinder)service).reference.get();
			audioBound = true;
			// Runs before the null check because updateControls checks audioService itself and
			// resets the controls when it is null.
			updateControls();
			if(audioService != null) {
				// A service paused on this playlist makes the current time blink.
				if(isPlayingThisPlaylist() && (audioService.getState() == AudioService.PlaybackState.Paused)) {
					if(progressUpdater != null) {
						progressUpdater.start();
					}
				}
			}
			// Reconciles the two playlists. If the service already holds a non-empty playlist that
			// isSamePlaylist matches, the screen and the adapter adopt the service's object so
			// both share one current index. If the service holds nothing or an empty list, it gets
			// ours. A different non-empty service playlist is left untouched.
			if(playlist != null) {
				if(audioService != null) {
					Playlist servicePlaylist = audioService.getPlaylist();
					if((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
						if(playlist.isSamePlaylist(servicePlaylist)) {
							playlist = servicePlaylist;
							audioService.playerType = 0;
							audioService.setAutoPlay(false);
							PlaylistAdapter2 adapter =
									(PlaylistAdapter2)recyclerView.getAdapter();
							if(adapter != null) {
								adapter.setPlaylist(servicePlaylist);
							}
						}
					}
					else {
						audioService.setPlaylist(playlist);
						audioService.playerType = 0;
						audioService.setAutoPlay(false);
					}
					// Autoplay waits for this point so the service already has the playlist. An
					// explicit index from the intent wins over the pending flag, and both are
					// cleared after one use.
					if(autoPlayIndex >= 0) {
						playTrack(autoPlayIndex);
						autoPlayIndex = -1;
						autoPlayPending = false;
					}
					else if(autoPlayPending) {
						playTrack(0);
						autoPlayPending = false;
					}
				}
			}
			// Icons are redrawn from the saved settings, which may differ from the defaults drawn
			// before the service connected.
			updateShuffleIcon(getShuffleSetting());
			updateRepeatIcon(getRepeatSetting());
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioBound = false;
		}
	};
	// Service connection
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder wraps the service weakly, as in audioConnection.
			audioCacheService = (AudioCacheService)((WeakBinder)service).reference.get();
			cacheBound = true;
			// Both file calls run before CacheSyncTask starts, so the sync reads entries for this
			// screen's own cache file.
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Audio409691_cache.dat");
			cacheSyncTask = new CacheSyncTask();
			cacheSyncTask.execute();
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			cacheSnapshot = null;
		}
	};
	/**
	 * BlinkTimer repeatedly runs this toggle while playback is paused; stopBlinking stops it and
	 * makes the time visible again.
	 */
	private BlinkTimer progressUpdater = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if(currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});
	/**
	 * Polls the service position into the seek bar and time label. It re-posts itself 1000 ms
	 * later only while the service reports playing, so polling ends by itself after a pause or
	 * stop.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if(audioService != null) {
				if(seekBar != null) {
					int msecs = audioService.getPosition();
					// -1 means the service has no position, so the label falls back to "0:00".
					if(msecs != -1) {
						seekBar.setProgress(msecs);
						setCurrentTime(FormatUtils.formatMilliseconds(msecs));
					}
					else {
						seekBar.setProgress(msecs);
						setCurrentTime("0:00");
					}
					if(audioService.isPlaying()) {
						seekBar.postDelayed(this, 1000);
					}
				}
			}
		}
	};
	/**
	 * A device with no TelephonyManager counts as a phone. PHONE_TYPE_NONE gives false, which
	 * hides the ringtone menu entry and blocks ringtone setting.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		boolean result = true;
		if(tm != null) {
			result = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return result;
	}
	private static boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	/**
	 * Without a menu item yet, the request is only recorded, and onCreateOptionsMenu replays it
	 * once the refresh item exists.
	 */
	private void startProgress() {
		if(refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}
	/**
	 * The flag is cleared even without a menu item, so a pending start is not replayed after the
	 * work has finished.
	 */
	private void stopProgress() {
		if(refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Updates the player when the audio service has started.
	 */
	private void updateControls() {
		// Looked up again on each call because onStop sets seekBar to null.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if(seekBar != null) {
			// The controls are live only when the service plays this screen's playlist; otherwise
			// the else branch resets them.
			if((audioService != null) && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				// The duration becomes the bar's max, so progress values are positions in
				// milliseconds.
				if(audioService.isPrepared()) {
					int duration = audioService.getDuration();
					int currentPosition = 0;
					seekBar.setMax(duration);
					// The service text replaces the title only when there is no view yet, no text
					// yet, or the text is still no_track, so error messages set by the receiver
					// stay on screen.
					if((trackTitleView == null) || (statusText == null)
							|| statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					currentPosition = audioService.getPosition();
					String timeText;
					if(currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						timeText = FormatUtils.formatMilliseconds(currentPosition);
					}
					else {
						seekBar.setProgress(0);
						timeText = "0:00";
					}
					setCurrentTime(timeText);
					duration = audioService.getDuration();
					// A duration of -1 shows as "0:00".
					timeText = duration != -1 ? FormatUtils.formatMilliseconds(duration) : "0:00";
					setTotalTime(timeText);
					if(audioService.isPlaying()) {
						// Starts progressRunnable polling, which goes on while the service stays
						// playing.
						seekBar.postDelayed(progressRunnable, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// Installed again on each call; it replaces any earlier listener on this bar.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// setProgress calls from this screen also fire this callback, and only
						// user drags may seek.
						if(!fromUser) {
							// Ignore programmatic seeking
							return;
						}
						if(audioService != null) {
							if(isPlayingThisPlaylist()) {
								// With another playlist playing, a drag only moves the label and
								// does not seek the service.
								audioService.seekTo(progress);
							}
							setCurrentTime(FormatUtils.formatMilliseconds(progress));
						}
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
					@Override
					public void onStopTrackingTouch(SeekBar seekbar) {
					}
				});
				// With audioService non-null here, this passes the live playing state;
				// updatePlayButtons checks the playlist again.
				updatePlayButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayButtons(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopBlinking();
				// Redraws the rows so any playing marker drawn from the service state disappears.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	/**
	 * The playlist goes over through the manager's setCurrentPlaylist, and the intent carries only
	 * the target file name.
	 */
	private void requestSavePlaylist() {
		Intent loadIntent =
				new Intent("com.mivorio.dev468896.app500418.Audio409691.PlaylistManager."
						+"action.SAVE", null,
						this, Audio409691_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev468896.app500418."
				+"PlaylistManager.extra.FILENAME", "Audio409691_playlist.json");
		Audio409691_PlaylistManager.setCurrentPlaylist(playlist);
		startService(loadIntent);
	}
	private void stopBlinking() {
		if((progressUpdater != null) && (currentTimeView != null)) {
			progressUpdater.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Builds a share caption. Title "Song" with album "A" and artist "Band" gives "Song (A,
	 * Band)". Title "Song" alone with shouldShareUrl true and URI "u" gives "Song u". A track with
	 * no title uses its URI alone. The result is always passed through the listening_to format
	 * string.
	 */
	private String describeTrack(final AudioItem item) {
		String caption = "";
		if(item != null) {
			final String title = item.title;
			if((title != null) && (title.length() > 0)) {
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				String annotatedTitle = title;
				// The parentheses appear only when at least one of album, artist or year is
				// present, and commas join them in that order.
				if(hasAlbum || hasArtist || hasYear) {
					annotatedTitle += " (";
					if(hasAlbum) {
						annotatedTitle += album;
						if(hasArtist) {
							annotatedTitle += ", " + artist;
						}
						if(hasYear) {
							annotatedTitle += ", " + year;
						}
					}
					else if(hasArtist) {
						annotatedTitle += artist;
						if(hasYear) {
							annotatedTitle += ", " + year;
						}
					}
					else if(hasYear) {
						annotatedTitle += year;
					}
					annotatedTitle += ")";
				}
				if(item.shouldShareUrl()) {
					String pageUrl = item.uri;
					if(annotatedTitle.length() > 0) {
						annotatedTitle += " ";
						caption = annotatedTitle + pageUrl;
					}
					else {
						caption = annotatedTitle + pageUrl;
					}
				}
				else {
					caption = annotatedTitle;
				}
			}
			else {
				final String pageUrl = item.uri;
				if((pageUrl != null) && (pageUrl.length() > 0)) {
					caption = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, caption);
	}
	/**
	 * maxAgeMillis goes to the manager as MAX_AGE_MILLISECS along with the playlist file name.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent loadIntent =
				new Intent("com.mivorio.dev468896.app500418.Audio409691."
						+"PlaylistManager.action.LOAD", null,
						this, Audio409691_PlaylistManager.class);
		loadIntent.putExtra(
				"com.mivorio.dev468896.app500418."
						+"PlaylistManager.extra.FILENAME", "Audio409691_playlist.json");
		loadIntent.putExtra("com.mivorio.dev468896.app500418."
				+"PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);
	}
	/**
	 * With a real DownloadResult, the song title is appended after a blank line: item "Radio" and
	 * song "Tune" give "Radio", two separators, "Tune". The description then lists online status,
	 * current and unique listeners, peak, maximum and bitrate, one per line. Without a result,
	 * only the item title is kept.
	 */
	private void setTrackInfo(AudioItem item, DownloadResult result) {
		String description;
		// DownloadResult.empty() is compared by reference, so only that shared empty object counts
		// as no data.
		if((result != null) && (result != DownloadResult.empty())) {
			String sep = System.getProperty("line.separator");
			trackInfoTitle = result.getSongTitle().length() > 0
					? item.title + sep + sep + result.getSongTitle() : item.title;
			// A non-zero online value reads as online.
			String online = getString(result.online != 0 ? R.string.metadata_status_online
					: R.string.metadata_status_offline);
			description = online + sep
					+ getString(R.string.metadata_current_listeners,
							result.currentListeners, result.uniqueListeners) + sep
					+ getString(R.string.metadata_peak_listeners, result.peakListeners) + sep
					+ getString(R.string.metadata_max_listeners, result.maxListeners) + sep
					+ getString(R.string.metadata_bitrate, result.bitrate);
		}
		else {
			trackInfoTitle = item.title;
			description = "";
		}
		trackInfoShoutcast = description;
		// Artist, album and year are cleared so onPrepareDialog hides those sections for streams
		// and failed reads.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}
	private void showTrackInfo(final AudioItem item, final DownloadResult result) {
		// Clears the lookup before posting, so a wait-dialog cancel arriving in between finds no
		// task to cancel.
		trackInfoTask = null;
		pendingItem = null;
		if(handler != null) {
			// Dialog calls go through the UI-thread handler because this is reached from lookup
			// callbacks.
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_TRACK_INFO_WAIT);
					setTrackInfo(item, result);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewBadHtml(item.uri);
				}
			});
		}
	}
	/**
	 * SEQUENTIAL resets the drawable and uses the inactive tint. SHUFFLE keeps the current
	 * drawable with the active tint. Any other value also falls back to the inactive look and
	 * returns early.
	 */
	private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
		ImageButton indicator =
				(ImageButton)findViewById(R.id.indicator_shuffle);
		if(indicator != null) {
			int tint;
			switch(shuffleMode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_shuffle_black_24dp));
				tint = inactiveColor;
				break;
			case SHUFFLE:
				tint = activeColor;
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_shuffle_black_24dp));
				indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
				return;
			}
			indicator.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
		}
	}
	/**
	 * Updates both copies of the mode. When SHUFFLE is chosen, the screen's playlist is
	 * reshuffled.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
		if(playlist != null) {
			playlist.shuffleMode = mode;
			if(mode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if(servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;
			if(mode == Playlist.ShuffleMode.SHUFFLE) {
				// The service copy is shuffled only when hasSameOrder reports that it does not
				// already match the screen's order, which keeps a second shuffle from pulling the
				// two apart.
				if((playlist == null) || !servicePlaylist.hasSameOrder(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIcon(mode);
		// Saved under "PLAYLIST_MODE", which getSavedShuffle reads back first on later runs.
		SharedPreferences settings = getPlayerPreferences();
		if(settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if(message != null && message.length() > 0) {
			showToast(message);
		}
	}
	/**
	 * OFF and ALL_TRACKS use the plain repeat drawable and ONE_TRACK uses the repeat-one drawable.
	 * OFF is tinted inactive and the other two active.
	 */
	private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if(indicator != null) {
			int tint;
			switch(repeatMode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_black_24dp));
				tint = inactiveColor;
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_one_black_24dp));
				tint = activeColor;
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_black_24dp));
				indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
				tint = activeColor;
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_black_24dp));
				indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
				return;
			}
			indicator.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
		}
	}
	/**
	 * The service gets the new mode directly, and the screen's playlist copy is updated too. The
	 * choice is saved under "REPEAT_MODE".
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message) {
		if(audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if(playlist != null) {
			playlist.repeatMode = mode;
		}
		updateRepeatIcon(mode);
		SharedPreferences settings = getPlayerPreferences();
		if(settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if(message != null && message.length() > 0) {
			showToast(message);
		}
	}
	/**
	 * Both buttons share one listener, which tells OK from Cancel by the which argument.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
			DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
	}

	/**
	 * Only playback of this screen's playlist counts as playing. The play button shows when not
	 * playing and the pause button when playing, so at most one is visible.
	 */
	private void updatePlayButtons(boolean playing) {
		boolean trulyPlaying = playing && isPlayingThisPlaylist();
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			if(trulyPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			if(trulyPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True for a non-null URI that differs from the last stream that failed. Null gives false.
	 */
	private boolean isNewBadHtml(String html) {
		boolean result = (html != null) && !html.equals(lastBadHtml);
		return result;
	}
	/**
	 * The pending pair is stored first so a permission result or a write-settings return can
	 * resume the action. Groups map to sound types 1 to 1, 2 to 2 and 3 to 4, the RingtoneManager
	 * values for ringtone, notification and alarm.
	 */
	private void setAsSound(int group, int trackIndex) {
		pendingPermissionGroup = group;
		pendingPermissionItem = trackIndex;
		if(ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			// Storage permission is already held, so the sound is set at once and nothing is left
			// pending.
			switch(group) {
			case 1:
				setTrackAsSound(trackIndex, 1);
				break;
			case 2:
				setTrackAsSound(trackIndex, 2);
				break;
			case 3:
				setTrackAsSound(trackIndex, 4);
				break;
			}
			pendingPermissionGroup = -1;
			pendingPermissionItem = -1;
		}
		else {
			// The rationale dialog asks first; OK requests the permission and any other answer or
			// a cancel drops the pending action.
			if(ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				showConfirmDialog(message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat
							.requestPermissions(Audio409691.this,
									new String[] {
										Manifest.permission.WRITE_EXTERNAL_STORAGE
									},
									pendingPermissionGroup);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							pendingPermissionGroup = -1;
							pendingPermissionItem = -1;
							break;
						default:
							pendingPermissionGroup = -1;
							pendingPermissionItem = -1;
							break;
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
			else {
				ActivityCompat.requestPermissions(Audio409691.this, new String[] {
					Manifest.permission.WRITE_EXTERNAL_STORAGE
				}, group);
			}
		}
	}
	/**
	 * Hands a newly loaded or expanded playlist to the service. If the service playlist no longer
	 * matches the screen's current playlist and is not even the same playlist as the new one, the
	 * method returns and leaves the service alone. A null service playlist lets the new one in
	 * directly.
	 */
	private void syncPlaylistWithService(Playlist newPlaylist) {
		if(audioService != null) {
			if(newPlaylist != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if(servicePlaylist != null) {
					Playlist.prepare();
					if(!servicePlaylist.matches((Object)playlist)) {
						if(!servicePlaylist.isSamePlaylist(newPlaylist)) {
							return;
						}
						// Carries the playing track over. The old index is kept when the new list
						// holds the service's current item there; otherwise the item is searched
						// by value, then by URI. A track at index 3 that moved to index 5 ends at
						// index 5. An index not found stays unset.
						int oldCurrentTrack = servicePlaylist.getCurrentIndex();
						if((oldCurrentTrack == -1)
								|| !AudioItem.areSame(newPlaylist.getItem(oldCurrentTrack),
										audioService.getCurrentItem())) {
							AudioItem currentTrack = audioService.getCurrentItem();
							if(currentTrack != null) {
								oldCurrentTrack = newPlaylist.indexOf(currentTrack);
								if(oldCurrentTrack == -1) {
									oldCurrentTrack = newPlaylist.indexOfUri(currentTrack.uri);
								}
							}
							else {
								oldCurrentTrack = -1;
							}
						}
						if(newPlaylist.isValidIndex(oldCurrentTrack)) {
							newPlaylist.setCurrentIndex(oldCurrentTrack);
						}
					}
					// The new playlist takes the service's playback state so the rows show it
					// correctly.
					newPlaylist.state = audioService.getState();
				}
				audioService.setPlaylist(newPlaylist);
				audioService.playerType = 0;
			}
		}
	}
	/**
	 * Empty or null text shows nothing.
	 */
	private void showToast(String value) {
		if(value != null && value.length() > 0) {
			if(toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(toast != null) {
				toast.setText(value);
				toast.show();
			}
		}
	}
	/**
	 * Stores the pending action, then on OK opens the system write-settings page for this package.
	 * onActivityResult with request code 50 resumes the action once writing is allowed.
	 */
	private void requestWriteSettings(int type, int trackIndex) {
		pendingPermissionGroup = type;
		pendingPermissionItem = trackIndex;
		String message = getString(R.string.write_settings_permission_request);
		showConfirmDialog(message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
				case DialogInterface.BUTTON_POSITIVE:
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
					startActivityForResult(intent, 50);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					pendingPermissionGroup = -1;
					pendingPermissionItem = -1;
					break;
				default:
					pendingPermissionGroup = -1;
					pendingPermissionItem = -1;
					break;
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

	private void setTotalTime(String timeText) {
		if(totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if(totalTimeView != null) {
			totalTimeView.setText(timeText);
		}
	}
	/**
	 * Checks in order: storage mounted, playlist present, valid index, not a live stream, and for
	 * ringtones a telephony-capable device. Only then is the item, the playlist folder and the
	 * RingtoneManager type sent to SetRingtoneService; each failed check shows its own toast.
	 */
	private void setTrackAsSound(int index, int type) {
		if(isStorageMounted()) {
			if((playlist != null)) {
				AudioItem selectedItem = null;
				if(playlist.isValidIndex(index)) {
					selectedItem = playlist.getItem(index);
				}
				if(selectedItem != null) {
					if(selectedItem.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if(!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
					else {
						Intent serviceIntent = new Intent(this, SetRingtoneService.class);
						serviceIntent.putExtra("com.mivorio.dev468896.app500418."
								+"SetRingtoneService.AUDIO_ITEM", selectedItem);
						String folder = playlist.folder;
						serviceIntent
						.putExtra("com.mivorio.dev468896.app500418."
								+"SetRingtoneService.AUDIO_FOLDER", folder);
						serviceIntent.putExtra("com.mivorio.dev468896.app500418."
								+"SetRingtoneService.RINGTONE_TYPE", type);
						startService(serviceIntent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Looked up lazily because onStop and playTrack do not keep this view, and the layout may not
	 * be ready on first use.
	 */
	private void setCurrentTime(String text) {
		if(currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if(currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	/**
	 * -1 means take the text color of the toolbar theme. If that theme attribute is missing, the
	 * active color keeps its old value.
	 */
	private void applyThemeColors(int color) {
		if(color == -1) {
			int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if(themeId != 0) {
				color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
				activeColor = color;
			}
		}
		else {
			activeColor = color;
		}
		// The inactive tint starts equal to the active one and becomes the theme's secondary color
		// when the toolbar theme exists. Shuffle and repeat start inactive until their update
		// methods retint them.
		inactiveColor = activeColor;
		int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if(theme != 0) {
			inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, theme), activeColor);
		}
		ImageView image = (ImageView)findViewById(R.id.play);
		if(image != null) {
			image.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		image = (ImageView)findViewById(R.id.pause);
		if(image != null) {
			image.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		TextView text = (TextView)findViewById(R.id.track_title);
		if(text != null) {
			text.setTextColor(activeColor);
		}
		text = (TextView)findViewById(R.id.time_current);
		if(text != null) {
			text.setTextColor(activeColor);
		}
		image = (ImageView)findViewById(R.id.prev);
		if(image != null) {
			image.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		image = (ImageView)findViewById(R.id.next);
		if(image != null) {
			image.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		image = (ImageView)findViewById(R.id.indicator_shuffle);
		if(image != null) {
			image.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}
		image = (ImageView)findViewById(R.id.indicator_repeat);
		if(image != null) {
			image.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}
		text = (TextView)findViewById(R.id.time_total);
		if(text != null) {
			text.setTextColor(activeColor);
		}
	}

	/**
	 * statusText is recorded even when the view is missing, so later comparisons and saved state
	 * still see the latest text.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if(trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Moves the screen's cursor, then asks the service to play that index. Nothing is sent when
	 * the adapter has no item at that index or the service is not connected.
	 */
	private void playTrack(int index) {
		if(playlist != null) {
			playlist.setCurrentIndex(index);
		}
		PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
		AudioItem selectedItem = adapter != null ? adapter.getItem(index) : null;
		if(selectedItem != null) {
			if(audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 0;
				audioService.setAutoPlay(false);
				Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
				startService(serviceIntent);
				// Forgets the cached title view so the next setTrackTitle finds it again.
				trackTitleView = null;
				// Binds when the service is not connected, so the controls refresh from
				// onServiceConnected; otherwise they refresh now.
				if(!audioBound) {
					audioBinding = true;
					bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
				}
				else {
					updateControls();
				}
			}
		}
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int soundType) {
		int resId;
		switch(soundType) {
		case RingtoneManager.TYPE_RINGTONE:
			resId = R.string.ringtone;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			resId = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_ALARM:
			resId = R.string.alarm_sound;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		String result = getString(resId);
		return result;
	}
	private static String getEventName() {
		return (("Audio".toLowerCase()) + "_event");
	}
	/**
	 * Sends the manager an empty playlist shell carrying the id, modes and this class name, plus
	 * the resource array ids it needs to expand the tracks and a flag to save afterwards. The
	 * refresh progress starts here and stops on the EXPANDED or ERROR_EXPANDING broadcast.
	 */
	private void requestExpand() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418."
				+"Audio409691.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio409691_PlaylistManager.class);
		Playlist.PlaylistExpander pb
				= new Playlist.PlaylistExpander(this);
		pb.id = "Audio409691/playlist_78";
		pb.source = Playlist.PlaylistSource.AUTOMATIC;
		pb.shuffleMode = getShuffleSetting();
		pb.repeatMode = getRepeatSetting();
		pb.activityClassName = this.getClass().getName();
		Audio409691_PlaylistManager.setCurrentPlaylist(pb.build());
		intent.putExtra("com.mivorio.dev468896.app500418."
				+"PlaylistManager.extra.FILES_RES_ID", R.array.Audio409691_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418."
				+"PlaylistManager.extra.TITLES_RES_ID", R.array.Audio409691_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418."
				+"PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio409691_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418."
				+"PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio409691_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418."
				+"PlaylistManager.extra.FILENAME", "Audio409691_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418."
				+"PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startProgress();
	}
	/**
	 * The adapter is created once and later only gets the new playlist, which keeps the
	 * RecyclerView's scroll and row views.
	 */
	private void refreshPlaylistView() {
		if(recyclerView == null) {
			return;
		}
		PlaylistAdapter2 adapter;
		if(recyclerView.getAdapter() == null) {
			adapter = new PlaylistAdapter2(this, this, this, playlist, R.layout.audio_list_row_audio409691);
			recyclerView.setAdapter(adapter);
		}
		else {
			adapter = (PlaylistAdapter2)recyclerView.getAdapter();
			if(adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		restoreListScroll();
		if(playlist != null) {
			if(audioService != null) {
				// Autoplay never interrupts other playback: it plays only when the service is
				// stopped, or paused on a different playlist. The index is consumed either way.
				if(autoPlayIndex >= 0) {
					boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
					if(audioService.isStopped() || (audioService.isPaused() && !playingThis)) {
						playTrack(autoPlayIndex);
					}
					autoPlayIndex = -1;
				}
				else if(autoPlayPending) {
					boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
					if(audioService.isStopped() || (audioService.isPaused() && !playingThis)) {
						playTrack(0);
					}
				}
				else {
					return;
				}
				autoPlayPending = false;
			}
		}
	}
	/**
	 * Player settings use one fixed preferences name rather than this activity's own preferences
	 * file, which holds only list state.
	 */
	private SharedPreferences getPlayerPreferences() {
		SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev468896.app500418.AudioActivity", Context.MODE_PRIVATE);
		return settings;
	}
	/**
	 * The saved value wins. getSavedRepeat falls back to OFF's name, so it returns null only when
	 * no preferences are available, and only then are the playlist, service or OFF consulted.
	 */
	private Playlist.RepeatMode getRepeatSetting() {
		Playlist.RepeatMode result = getSavedRepeat();
		if(result == null) {
			if(playlist != null) {
				result = playlist.repeatMode;
			}
			else if(audioService != null) {
				result = audioService.getRepeatMode();
			}
			else {
				result = Playlist.RepeatMode.OFF;
			}
		}
		return result;
	}
	private Playlist.ShuffleMode getShuffleSetting() {
		Playlist.ShuffleMode result = getSavedShuffle();
		if(result == null) {
			if(playlist != null) {
				result = playlist.shuffleMode;
			}
			else if(audioService != null) {
				result = audioService.getShuffleMode();
			}
			else {
				result = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return result;
	}
	private Playlist.RepeatMode getSavedRepeat() {
		Playlist.RepeatMode result = null;
		SharedPreferences settings = getPlayerPreferences();
		if(settings != null) {
			String defaultValue = Playlist.RepeatMode.OFF.name();
			String name = settings.getString("REPEAT_MODE", defaultValue);
			// A stored name that is not a RepeatMode constant makes valueOf throw
			// IllegalArgumentException.
			result = Playlist.RepeatMode.valueOf(name);
		}
		return result;
	}
	private Playlist.ShuffleMode getSavedShuffle() {
		Playlist.ShuffleMode shuffleMode = null;
		SharedPreferences settings = getPlayerPreferences();
		if(settings != null) {
			String defaultValue = Playlist.ShuffleMode.SEQUENTIAL.name();
			String shuffleName = settings.getString("PLAYLIST_MODE", defaultValue);
			// As with repeat, a stored name that is not a ShuffleMode constant makes valueOf
			// throw.
			shuffleMode = Playlist.ShuffleMode.valueOf(shuffleName);
		}
		return shuffleMode;
	}
	/**
	 * Reads the position saved by saveListState, 0 if none.
	 */
	private void restoreListScroll() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if(prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);
			if(layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}
	private void saveListState() {
		if(layoutManager != null) {
			// -1 means no row is fully visible, and it is stored as 0.
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if(listIndex == -1) {
				listIndex = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if(prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if(editor != null) {
					editor.putInt("listIndex", listIndex);
					// Playback state and current index are stored beside the scroll position under
					// "playerState" and "currentTrack".
					if(playlist != null) {
						editor.putString("playerState", playlist.state.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	private boolean isPlayingThisPlaylist() {
		boolean result = (audioService != null) && (playlist != null)
				&& playlist.isSamePlaylist(audioService.getPlaylist());
		return result;
	}
	/**
	 * Before API 23 no special permission is needed, so writing is treated as allowed.
	 */
	private boolean canWriteSettings() {
		boolean result = true;
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			result = Settings.System.canWrite(this);
		}
		return result;
	}

	/**
	 * A background of -1 leaves the bar color unchanged; the foreground is always passed to
	 * applyThemeColors, where -1 means use the theme.
	 */
	@Override
	protected final void applyColors(int backgroundColor, int foregroundColor) {
		if(backgroundColor != -1) {
			barColor = backgroundColor;
			LinearLayout bar = (LinearLayout)findViewById(R.id.music_controls);
			if(bar != null) {
				bar.setBackgroundColor(barColor);
			}
		}
		applyThemeColors(foregroundColor);
	}
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position) {
		if((playlist != null) && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if(item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if(ringtoneEnabled && hasTelephony()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			if(notificationEnabled) {
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if(alarmEnabled) {
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			// Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for remote tracks
			// that are not live streams.
			if((item != null) && item.isRemote() && !item.type.isLiveStream()) {
				// Group ids 11, 12, 13 and 19 are passed so the added entries route to the
				// download-and-play, download, cancel and delete cases.
				AudioCacheService.addCacheActions(menu, position, item, audioCacheService, 11, 12, 13, 19);
			}
			if(shareEnabled) {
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
		String[] result = getResources().getStringArray(R.array.activity_000_classes);
		return result;
	}
	@Override
	protected final String getActivityType() {
		return "Audio";
	}
	@Override
	public final void onItemClick(int position) {
		if(position < 0) {
			return;
		}
		playTrack(position);
		getEventName();
		getString(R.string.Audio409691_activity_title);
	}
	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Audio409691_activity_title);
	}
	@Override
	protected final boolean isAdEnabled() {
		return licenseChecker.isEnabled(this, "none");
	}
	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}
	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 50) {
			if(canWriteSettings()) {
				if((pendingPermissionGroup != -1) && (pendingPermissionItem != -1)) {
					setAsSound(pendingPermissionGroup, pendingPermissionItem);
				}
			}
			else {
				pendingPermissionGroup = -1;
				pendingPermissionItem = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void onClick(View view) {
		if(view != null) {
			int id = view.getId();
			if(id == R.id.play) {
				if(audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 0;
					Intent startIntent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());

					int oldIndex = playlist != null ? playlist.getCurrentIndex() : 0;

					startIntent.putExtra(
							"com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
							oldIndex);
					startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
					startService(startIntent);
					getEventName();
					getString(R.string.Audio409691_activity_title);
				}
			}
			else if(id == R.id.pause) {
				if(audioService != null) {
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			else if(id == R.id.stop) {
				if(audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			else if(id == R.id.prev) {
				// Previous and next go through the service only when it plays this playlist;
				// otherwise they only move the screen's cursor and redraw the rows.
				if(isPlayingThisPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(serviceIntent);
				}
				else {
					if(playlist != null) {
						playlist.previous();
						RecyclerView.Adapter adapter =
								recyclerView.getAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			else if(id == R.id.next) {
				if(isPlayingThisPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(serviceIntent);
				}
				else {
					if(playlist != null) {
						Playlist.AdvanceReason reason = Playlist.AdvanceReason.MANUAL;
						playlist.next(reason);
						RecyclerView.Adapter adapter =
								recyclerView.getAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			else if(id == R.id.indicator_shuffle) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE, starting from the saved setting.
				Playlist.ShuffleMode shuffle = getShuffleSetting();
				if(shuffle == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			}
			else if(id == R.id.indicator_repeat) {

				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, with a toast for
				// each step.
				Playlist.RepeatMode repeatMode = getRepeatSetting();
				switch(repeatMode) {
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
				}
			}
		}
	}
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		final int index = menuItem.getItemId();
		boolean result = false;
		if(index != -1) {
			int groupId = menuItem.getGroupId();
			switch(groupId) {
			// Share builds its caption with describeTrack and sends it as plain text.
			case 4:
				result = true;
				if(shareEnabled) {
					Intent share = null;
					if(playlist != null) {
						AudioItem shareItem = playlist.getItem(index);
						if(shareItem != null) {
							String caption = describeTrack(shareItem);
							if(caption.length() == 0) {
								caption = getString(R.string.listening_to,
										ActivityUtils.getActivityTitle(this, selectedIndex));
							}
							share = new Intent(Intent.ACTION_SEND);
							share.setType("text/plain");
							share.putExtra(Intent.EXTRA_TEXT, caption);
						}
						else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if(share != null) {
						startActivity(share);
					}
				}
				break;
			// Groups 3, 2 and 1 set alarm, notification and ringtone sounds. They first ask for
			// the system write-settings right when it is missing, then go through setAsSound,
			// which checks storage permission.
			case 3:
				result = true;
				if(alarmEnabled) {
					if(canWriteSettings()) {
						setAsSound(3, index);
					}
					else {
						requestWriteSettings(3, index);
					}
				}
				break;
			case 2:
				result = true;
				if(notificationEnabled) {
					if(canWriteSettings()) {
						setAsSound(2, index);
					}
					else {
						requestWriteSettings(2, index);
					}
				}
				break;
			case 1:
				result = true;
				if(!ringtoneEnabled) {
					break;
				}
				if(canWriteSettings()) {
					setAsSound(1, index);
				}
				else {
					requestWriteSettings(1, index);
				}
				break;
			// Stores the track and shows the wait dialog; onPrepareDialog starts the actual
			// lookup.
			case 6:
				result = true;
				if(playlist != null) {
					AudioItem tia = playlist.getItem(index);
					if(tia != null) {
						pendingItem = tia;
						showDialog(DIALOG_TRACK_INFO_WAIT);
					}
				}
				break;
			// Plain download without autoplay, limited to remote tracks that are not live streams.
			// Without a bound cache service the request goes out as a DOWNLOAD intent.
			case 12:
				result = true;
				if(playlist != null) {
					AudioItem ai = playlist.getItem(index);
					if((ai != null) && ai.isRemote() && !ai.type.isLiveStream()) {
						if(audioCacheService == null) {
							Intent startCacheServiceIntent =
									new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(), AudioCacheService.class);
							startCacheServiceIntent.putExtra(
									"com.mivorio.dev468896.app500418.extra.FROM_URI", ai.uri);
							startCacheServiceIntent.putExtra(
									"com.mivorio.dev468896.app500418.extra.AUTOPLAY",
									false);
							startService(startCacheServiceIntent);
						}
						else {
							audioCacheService.download(ai.uri, false);
						}
					}
				}
				break;
			// Cancelling needs the bound service; without it the choice does nothing.
			case 13:
				result = true;
				if(playlist != null) {
					if(audioCacheService != null) {
						AudioItem ai = playlist.getItem(index);
						if(ai != null) {
							audioCacheService.cancelDownload(ai.uri);
						}
					}
				}
				break;
			// Download-then-play. The PLAY intent for AudioService carries the index, playlist id,
			// manager prefix, title, and a nested PendingIntent that reloads the playlist file.
			// Two separate RequestCodes.next() values keep the two PendingIntents from replacing
			// each other.
			case 11:
				result = true;
				if(playlist != null) {
					AudioItem ai = playlist.getItem(index);
					if((ai != null) && ai.isRemote() && !ai.type.isLiveStream()) {
						int requestCode = RequestCodes.next();
						final Playlist p = playlist;
						final String title = ai.title;
						Intent retryIntentTemp = new Intent(
								"com.mivorio.dev468896.app500418.audio.action.PLAY",
								null, this, AudioService.class);
						retryIntentTemp.putExtra(
								"com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
								index);
						retryIntentTemp.putExtra(
								"com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
						if(p != null) {
							retryIntentTemp.putExtra(
									"com.mivorio.dev468896.app500418.extra.PLAYLIST_ID",
									p.id);
						}
						retryIntentTemp.putExtra(
								"com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
								Audio409691_PlaylistManager.getActionPrefix());
						if((title != null) && !title.isEmpty()) {
							retryIntentTemp.putExtra(
									"com.mivorio.dev468896.app500418.extra.TITLE", title);
						}
						Intent plLoadIntent =
								Audio409691_PlaylistManager.createLoadIntent(this,
										"Audio409691_playlist.json");
						retryIntentTemp.putExtra(
								"com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, RequestCodes.next(), plLoadIntent, 0));
						PendingIntent retryIntent =
								PendingIntent.getService(this, requestCode, retryIntentTemp, 0);
						if(retryIntent != null) {
							if(audioCacheService != null) {
								audioCacheService.download(ai.uri, false, true, retryIntent);
							}
							else {
								Intent startCacheServiceIntent =
										new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);
								startCacheServiceIntent.putExtra(
										"com.mivorio.dev468896.app500418.extra.FROM_URI",
										ai.uri);
								startCacheServiceIntent.putExtra(
										"com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
								startCacheServiceIntent.putExtra(
										"com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT",
										retryIntent);
								startService(startCacheServiceIntent);
							}
							getEventName();
							getString(R.string.Audio409691_activity_title);
						}
						else {
							Toast.makeText(this,
									R.string.error_unable_to_start_audio_service,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			// Groups 14 and 15 both play the chosen track.
			case 14:
			case 15:
				result = true;
				playTrack(index);
				getEventName();
				getString(R.string.Audio409691_activity_title);
				break;
			// Pause and stop act only when the chosen row is the current track of the playlist the
			// service is playing.
			case 16:
				result = true;
				if((audioService != null) && (playlist != null)) {
					if(playlist.isSamePlaylist(audioService.getPlaylist())) {
						if(playlist.isCurrentIndex(index)) {
							audioService.playerType = 0;
							audioService.setAutoPlay(false);
							Intent serviceIntent = new Intent(audioService.getPauseAction(), null,
									this, audioService.getClass());
							startService(serviceIntent);
						}
					}
				}
				break;
			case 17:
				result = true;
				if((audioService != null) && (playlist != null)) {
					if(playlist.isSamePlaylist(audioService.getPlaylist())) {
						if(playlist.isCurrentIndex(index)) {
							audioService.playerType = 0;
							audioService.setAutoPlay(false);
							Intent serviceIntent = new Intent(audioService.getStopAction(), null,
									this, audioService.getClass());
							startService(serviceIntent);
						}
					}
				}
				break;
			// Rewinds: for the playing track it seeks to 0 and resets the cached position; for any
			// other track it only resets the cached position. Both need the cache service, and the
			// rows are redrawn when something changed.
			case 18:
				result = true;
				boolean update = false;
				if((audioService != null) && (playlist != null)) {
					if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.playerType = 0;
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if(audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(index), 0);
						}
						update = true;
					}
					else if(audioCacheService != null) {
						audioCacheService.setPosition(playlist.getUri(index), 0);
						update = true;
					}
					if(update) {
						RecyclerView.Adapter adapter =
								recyclerView.getAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached copy, through the bound service or else a DELETE intent.
			case 19:
				result = true;
				if(playlist != null) {
					AudioItem ai = playlist.getItem(index);
					if(ai != null) {
						if(audioCacheService == null) {
							Intent deleteServiceIntent =
									new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
										null,
										getApplicationContext(), AudioCacheService.class);
							deleteServiceIntent.putExtra(
									"com.mivorio.dev468896.app500418.extra.FROM_URI", ai.uri);
							startService(deleteServiceIntent);
						}
						else {
							audioCacheService.delete(ai.uri);
						}
					}
				}
				break;
			}
		}
		if(!result) {
			result = super.onContextItemSelected(menuItem);
		}
		return result;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Audio409691_activity_title);
		ViewStub vs = (ViewStub)findViewById(R.id.music_controls);
		if(vs != null) {
			vs.setLayoutResource(R.layout.music_controls);
			// View.NO_ID, so the inflated control bar keeps the id it has in its own layout.
			vs.setInflatedId(-1);
			if(vs.inflate() == null) {
				vs.setVisibility(View.GONE);
			}
		}

		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if(prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if(nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
		if(shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
		if(repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		// Row size changes do not resize the list, which setHasFixedSize lets RecyclerView assume.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		boolean gettingTrackInfo = false;
		// The keys read here must match those written in onSaveInstanceState.
		if(savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending item means the lookup was cut off; showing the wait dialog again
			// runs onPrepareDialog, which starts it anew.
			gettingTrackInfo = pendingItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		Intent callerIntent = getIntent();
		// The autoplay index is read only on a fresh start, so recreation does not replay the
		// track.
		if((callerIntent != null) && (savedInstanceState == null)) {
			autoPlayIndex = callerIntent.getIntExtra("AutoPlayTrack", -1);
			callerIntent.getBooleanExtra(AUTOPLAY_EXTRA, false);
		}
		autoPlayPending = false;
		if(!Audio409691_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio409691_track_types, R.array.Audio409691_track_files);
			if(playlistExpandable) {
				refreshNeeded = true;
				// The manager gets a max age of 86400000 ms (24 hours), or 0 when track info is
				// shown or being fetched.
				long ma = !showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L;
				requestPlaylistLoad(ma);
			}
			else {
				// A non-expandable playlist is built here from the four resource arrays and shown
				// at once, without the manager.
				Playlist.PlaylistExpander pb =
						new Playlist.PlaylistExpander(this);
				pb.id = "Audio409691/playlist_78";
				Playlist.PlaylistExpander withTracks =
						pb.addTracks(this, R.array.Audio409691_track_files,
							R.array.Audio409691_track_titles,
							R.array.Audio409691_track_descriptions,
							R.array.Audio409691_track_types);
				withTracks.source = Playlist.PlaylistSource.AUTOMATIC;
				withTracks.shuffleMode = getShuffleSetting();
				withTracks.repeatMode = getRepeatSetting();
				withTracks.activityClassName = this.getClass().getName();
				playlist = withTracks.build();
				refreshPlaylistView();
			}
		}
		else {
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio409691_track_types, R.array.Audio409691_track_files);
				// While the manager is still busy, a fresh start only works out whether the
				// refresh item is needed; a restored start keeps the saved flags.
				refreshNeeded = playlistExpandable;
			}
			boolean expanding = Audio409691_PlaylistManager.isExpanding(this);
			if(expanding) {
				startProgress();
			}
		}
		// Routes the hardware volume keys to the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if(display != null) {
			displayRotation = display.getRotation();
		}
		// -1 makes the control tints come from the toolbar theme.
		applyThemeColors(-1);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch(id) {
		case DIALOG_TRACK_INFO:
			LayoutInflater li = LayoutInflater.from(this);
			int layout = R.layout.audio_track_info;
			trackInfoView = li.inflate(layout, null);
			AlertDialog.Builder mAlertBuilder
					= new AlertDialog.Builder(this);
			mAlertBuilder.setCancelable(true).setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlgInterface, int whichButton) {
					showingTrackInfo = false;
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dlgInterface) {
					showingTrackInfo = false;
				}
			})
			;
			result = mAlertBuilder.create();
			break;
		case DIALOG_TRACK_INFO_WAIT:
			ProgressDialog progress = new ProgressDialog(this);
			result = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						pendingItem = null;
						removeDialog(DIALOG_TRACK_INFO_WAIT);
					}
				}
			});
			break;
		default:
			result = super.onCreateDialog(id);
		}
		return result;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if(shareMenuVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null) {
				shareItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(shareItem != null) {
					shareItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		if(refreshNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(startProgressWhenReady) {
				startProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(inflater, menu);
	}
	@Override
	public void onDestroy() {
		if(trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;
		if(progressUpdater != null) {
			progressUpdater.stop();
		}
		super.onDestroy();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		boolean result = true;
		switch(itemId) {
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		case R.id.refresh:
			saveListState();
			requestExpand();
			getEventName();
			getString(R.string.Audio409691_activity_title);
			break;
		case R.id.share:
			// The caption prefers the service's now-playing text plus the track URI when shareUrl
			// allows it. Next it uses the screen's current track, and last the activity title.
			String caption = "";
			if((audioService != null) && audioService.isPrepared()) {
				String name = audioService.getNowPlayingText();
				if((name != null) && (name.length() > 0)
						&& !name.equals(getString(R.string.no_track))) {
					caption = getString(R.string.listening_to, name);
				}
				AudioItem currentItem = audioService.getCurrentItem();
				if((currentItem != null) && currentItem.shouldShareUrl()) {
					if(caption.length() > 0) {
						caption += " ";
					}
					caption += currentItem.uri;
				}
			}
			else if((playlist != null) && (playlist.getCurrentIndex() != -1)) {
				caption = describeTrack(playlist.getCurrentItem());
			}
			if(caption.length() == 0) {
				caption = getString(R.string.listening_to,
						ActivityUtils.getActivityTitle(this, selectedIndex));
			}
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, caption);
			startActivity(share);
			break;
		case R.id.repeat_mode_off:
			if(playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
			}
			else {
				result = false;
			}
			break;
		case R.id.repeat_mode_single:
			if(playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
			}
			else {
				result = false;
			}
			break;
		case R.id.repeat_mode_all:
			if(playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
			}
			else {
				result = false;
			}
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			result = false;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			result = false;
			break;
		case R.id.stop:
			if(audioService != null) {
				Intent serviceIntent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(serviceIntent);
			}
			break;
		default:
			result = false;
			break;
		}
		return result || super.onOptionsItemSelected(item);
	}
	@Override
	public void onPause() {
		super.onPause();
		saveListState();
		retainedInstance = false;
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch(id) {
		case DIALOG_TRACK_INFO:
			if(showingTrackInfo && (trackInfoView != null)) {
				TextView tv;
				tv = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(tv != null) {
					tv.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
							? trackInfoTitle : getString(R.string.track_has_no_title));
				}
				View lh;
				View ll;
				lh = trackInfoView.findViewById(R.id.artist_heading);
				ll = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if(lh != null) {
						lh.setVisibility(View.VISIBLE);
					}
					if(ll != null) {
						ll.setVisibility(View.VISIBLE);
					}
					if(tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(lh != null) {
						lh.setVisibility(View.GONE);
					}
					if(ll != null) {
						ll.setVisibility(View.GONE);
					}
					if(tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				lh = trackInfoView.findViewById(R.id.album_heading);
				ll = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if(lh != null) {
						lh.setVisibility(View.VISIBLE);
					}
					if(ll != null) {
						ll.setVisibility(View.VISIBLE);
					}
					if(tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(lh != null) {
						lh.setVisibility(View.GONE);
					}
					if(ll != null) {
						ll.setVisibility(View.GONE);
					}
					if(tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				lh = trackInfoView.findViewById(R.id.year_heading);
				ll = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null && trackInfoYear.length() > 0) {
					if(lh != null) {
						lh.setVisibility(View.VISIBLE);
					}
					if(ll != null) {
						ll.setVisibility(View.VISIBLE);
					}
					if(tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(lh != null) {
						lh.setVisibility(View.GONE);
					}
					if(ll != null) {
						ll.setVisibility(View.GONE);
					}
					if(tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				lh = trackInfoView.findViewById(R.id.shoutcast_heading);
				ll = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if(lh != null) {
						lh.setVisibility(View.VISIBLE);
					}
					if(ll != null) {
						ll.setVisibility(View.VISIBLE);
					}
					if(tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(lh != null) {
						lh.setVisibility(View.GONE);
					}
					if(ll != null) {
						ll.setVisibility(View.GONE);
					}
					if(tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				lh = trackInfoView.findViewById(R.id.description_heading);
				ll = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)trackInfoView.findViewById(R.id.description_text);
				if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if(lh != null) {
						lh.setVisibility(View.VISIBLE);
					}
					if(ll != null) {
						ll.setVisibility(View.VISIBLE);
					}
					if(tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						// The scroll is posted so it runs after the new text is laid out;
						// scrolling at once would be limited by the old height.
						final ScrollView sv =
								(ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if(sv != null) {
							sv.post(new Runnable() {
								@Override
								public void run() {
									sv.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else {
					if(lh != null) {
						lh.setVisibility(View.GONE);
					}
					if(ll != null) {
						ll.setVisibility(View.GONE);
					}
					if(tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
			break;
		case DIALOG_TRACK_INFO_WAIT:
			// Picks the lookup by track kind: a stream download for live streams, AssetInfoTask
			// for bundled assets, MetadataLoadTask for other URIs. Every path ends by removing the
			// wait dialog.
			final AudioItem ai = pendingItem;
			if(ai != null) {
				if(ai.type.isLiveStream()) {
					// A stream that failed before is not fetched again; the dialog opens at once
					// with no stream data.
					if(isNewBadHtml(ai.uri)) {
						pendingItem = ai;
						Downloader downloader = new Downloader(new Downloader.DownloadListener2() {
							@Override
							public void onDownloadError(String streamUri, int code) {
								// remember the stream that failed so it is not checked again
								lastBadHtml = streamUri;
							}
							@Override
							public void onDownloadComplete(DownloadResult result) {
								showTrackInfo(ai, result);
							}
						});
						trackInfoTask = downloader;
						downloader.execute(new String[] {
							ai.uri
						});
					}
					else {
						showTrackInfo(ai, DownloadResult.empty());
					}
				}
				else {
					pendingItem = ai;
					MetadataListener l = new MetadataListener() {
						@Override
						public void onMetadataLoaded(TrackInfo info) {
							trackInfoTask = null;
							pendingItem = null;
							removeDialog(DIALOG_TRACK_INFO_WAIT);
							trackInfoTitle = info.title;
							trackInfoAlbum = info.album;
							trackInfoArtist = info.artist;
							trackInfoYear = info.year;
							trackInfoShoutcast = "";
							trackInfoDescription = ai.description;
							trackInfoScrollY = 0;
							showingTrackInfo = true;
							showDialog(DIALOG_TRACK_INFO);
						}
					};
					// Asset paths get the playlist folder prepended when it is non-empty: folder
					// "music" and URI "a.mp3" open "music/a.mp3".
					if(ai.isAsset()) {
						AssetInfoTask assetTitleTask = new AssetInfoTask(l);
						trackInfoTask = assetTitleTask;
						try {
							String path = ai.uri;
							String folder = playlist != null ? playlist.folder : null;
							if((folder != null) && !"".equals(folder)) {
								path = folder + "/" + path;
							}
							assetTitleTask.execute(new AssetFileDescriptor[] {
								getAssets().openFd(path)
							});
						}
						catch(IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							if(handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(DIALOG_TRACK_INFO_WAIT);
										setTrackInfo(ai, null);
										trackInfoScrollY = 0;
										showingTrackInfo = true;
										showDialog(DIALOG_TRACK_INFO);
									}
								});
							}
						}
					}
					else {
						MetadataLoadTask metadataTask = new MetadataLoadTask(l);
						trackInfoTask = metadataTask;
						metadataTask.execute(new String[] {
							ai.uri
						});
					}
				}
			}
			else {
				// With no pending item, for example after a lookup already finished, the wait
				// dialog is removed again.
				if(handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(DIALOG_TRACK_INFO_WAIT);
						}
					});
				}
			}
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if(item != null) {
			SubMenu submenu = item.getSubMenu();
			if(submenu != null) {
				Playlist.ShuffleMode shuffleMode = getShuffleSetting();
				int menuItemId =
						shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on;
				item = submenu.findItem(menuItemId);
				if(item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if(item != null) {
			SubMenu submenu = item.getSubMenu();
			if(submenu != null) {
				Playlist.RepeatMode repeatMode = getRepeatSetting();
				int menuItemId = R.id.repeat_mode_off;
				switch(repeatMode) {
				case ALL_TRACKS:
					menuItemId = R.id.repeat_mode_all;
					break;
				case ONE_TRACK:
					menuItemId = R.id.repeat_mode_single;
					break;
				default:
					menuItemId = R.id.repeat_mode_off;
				}
				item = submenu.findItem(menuItemId);
				if(item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions,
			int[] grantResults) {
		switch(requestCode) {
		case 1:
			if(grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setTrackAsSound(pendingPermissionItem, 1);
			}
			break;
		case 2:
			if(grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setTrackAsSound(pendingPermissionItem, 2);
			}
			break;
		case 3:
			if(grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setTrackAsSound(pendingPermissionItem, 4);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		pendingPermissionGroup = -1;
		pendingPermissionItem = -1;
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if(playlistExpandable) {
			AdLoader.reset();
			PlaylistStatus status = Audio409691_PlaylistManager.readStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				requestExpand();
			}
			else if(status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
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
		retainedInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if(showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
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
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		if(!audioBound && !audioBinding) {
			audioBinding = true;
			Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START",
					null, this, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
		}
		if(!cacheBound) {
			Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START",
					null, getApplicationContext(), AudioCacheService.class);
			// Started as well as bound, so downloads go on after onStop unbinds it.
			startService(cacheIntent);
			bindService(cacheIntent, cacheConnection, BIND_AUTO_CREATE);
		}

		if(audioReceiver == null) {
			IntentFilter playerIntentFilter;
			playerIntentFilter = new IntentFilter(
					"com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			playerIntentFilter.addAction(
					"com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			playerIntentFilter.addAction(
					"com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			playerIntentFilter.addAction(
					"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			playerIntentFilter.addAction(
					"com.mivorio.dev468896.app500418.broadcast.ERROR");
			playerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new AudioServiceReceiver();
			if(audioReceiver != null) {
				localBroadcastManager.registerReceiver(audioReceiver, playerIntentFilter);
			}
		}
		if(ringtoneReceiver == null) {
			IntentFilter ringtoneIntentFilter = new IntentFilter(
					"com.mivorio.dev468896.app500418."
							+"SetRingtoneService.RINGTONE_SET");
			ringtoneIntentFilter.addAction(
					"com.mivorio.dev468896.app500418."
							+"SetRingtoneService.ERROR");
			ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if(ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver,
						ringtoneIntentFilter);
			}
		}
		if(playlistReceiver == null) {
			IntentFilter playlistIntentFilter = new IntentFilter(
					"com.mivorio.dev468896.app500418.Audio409691."
							+"PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistIntentFilter.addAction(
					"com.mivorio.dev468896.app500418.Audio409691."
							+"PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistIntentFilter.addAction(
					"com.mivorio.dev468896.app500418.Audio409691."
							+"PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistIntentFilter.addAction(
					"com.mivorio.dev468896.app500418.Audio409691."
							+"PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistIntentFilter.addAction(
					"com.mivorio.dev468896.app500418.Audio409691."
							+"PlaylistManager.broadcast.ERROR");
			playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if(playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver,
						playlistIntentFilter);
			}
		}
		updateControls();
	}
	@Override
	public void onStop() {
		super.onStop();
		if(playlistExpandable) {
			boolean saving = Audio409691_PlaylistManager.isSavingOrExpanding(this);
			if(!saving) {
				requestSavePlaylist();
			}
		}
		if(cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if(audioBound) {
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
		}
		if(cacheBound) {
			// The cache service is released before it is unbound.
			AudioCacheService.release(this, audioCacheService);
			unbindService(cacheConnection);
			cacheBound = false;
			audioCacheService = null;
		}
		if(audioReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if(ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if(playlistReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		stopProgress();
	}
	@Override
	protected void onUserLeaveHint() {
	}
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(("com.mivorio.dev468896.app500418."
					+"SetRingtoneService.RINGTONE_SET").equals(action)) {
			}
			else if(("com.mivorio.dev468896.app500418."
					+"SetRingtoneService.ERROR").equals(action)) {
			}
		}
	}

	/**
	 * Applies playlist manager results: a loaded or expanded playlist replaces the screen's one,
	 * keeps the saved repeat and shuffle modes, and goes to the service and the list.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(("com.mivorio.dev468896.app500418.Audio409691."
					+"PlaylistManager.broadcast.PLAYLIST_LOADED").equals(action)) {
				// Computed before the playlist is replaced: the service follows the new list only
				// when it had no playlist or held the screen's old one.
				boolean syncPlayer = audioService != null
						? audioService.getPlaylist() == null
						|| audioService.getPlaylist().isSamePlaylist(playlist) : false;
				Playlist.RepeatMode repeatMode = getRepeatSetting();
				Playlist.ShuffleMode shuffleMode = getShuffleSetting();
				Playlist newPlaylist = Audio409691_PlaylistManager.getCurrentPlaylist();
				if(newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlaylistWithService(playlist);
					refreshPlaylistView();
					updateShuffleIcon(getShuffleSetting());
					updateRepeatIcon(getRepeatSetting());
					// A loaded playlist is saved back at once, while an expanded one is not saved
					// here.
					requestSavePlaylist();
					if(syncPlayer) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 0;
					}
					updateControls();
					if((audioService != null) && isPlayingThisPlaylist()) {
						if(audioService.getState() == AudioService.PlaybackState.Paused) {
							if(progressUpdater != null) {
								progressUpdater.start();
							}
						}
					}
				}
			}
			else if(("com.mivorio.dev468896.app500418.Audio409691."
					+"PlaylistManager.broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
				// A load that found nothing falls back to expanding from the resource arrays.
				requestExpand();
			}
			else if(("com.mivorio.dev468896.app500418.Audio409691."
					+"PlaylistManager.broadcast.PLAYLIST_EXPANDED").equals(action)) {
				boolean syncPlayer = audioService != null
						? audioService.getPlaylist() == null
						|| audioService.getPlaylist().isSamePlaylist(playlist) : false;
				Playlist.RepeatMode repeatMode = getRepeatSetting();
				Playlist.ShuffleMode shuffleMode = getShuffleSetting();
				Playlist newPlaylist = Audio409691_PlaylistManager.getCurrentPlaylist();
				if(newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlaylistWithService(playlist);
					refreshPlaylistView();
					updateShuffleIcon(getShuffleSetting());
					updateRepeatIcon(getRepeatSetting());
					if(syncPlayer) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 0;
					}
				}
				stopProgress();
			}
			else if(("com.mivorio.dev468896.app500418.Audio"
					+"409691.PlaylistManager.broadcast.PLAYLIST_SAVED").equals(action)) {
			}
			else if(("com.mivorio.dev468896.app500418.Audio409691."
					+"PlaylistManager.broadcast.ERROR").equals(action)) {
				String statusName = intent.getStringExtra(
						"com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if(statusName != null) {
					// The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING
					// has an effect, stopping the progress.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch(status) {
					case ERROR_EXPANDING:
						stopProgress();
						break;
					default:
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
	 * Mirrors AudioService broadcasts into the controls, but only while the service plays this
	 * screen's playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();

			// Ignore broadcasts while another playlist is playing
			if(!isPlayingThisPlaylist()) {
				return;
			}
			if("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(intentAction)) {
				String stateExtra =
						intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				// The STATE extra must carry a PlaybackState name; valueOf throws for a missing or
				// unknown one.
				switch(AudioService.PlaybackState.valueOf(stateExtra)) {
				case Stopped:
					if(seekBar == null) {
						seekBar = (SeekBar)findViewById(R.id.seekbar);
					}
					if(seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTime("0:00");
					updatePlayButtons(false);
					stopBlinking();
					// A stop blanks the title unless it already shows no_track.
					if((statusText != null)
							&& !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;
				case Preparing:
					if(audioService != null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					updatePlayButtons(true);
					stopBlinking();
					if(seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTime("0:00");
					break;
				case Playing:
					updateControls();
					updatePlayButtons(true);
					stopBlinking();
					break;
				// A pause shows the play button and starts the time blinking.
				case Paused:
					updatePlayButtons(false);
					if(progressUpdater != null) {
						progressUpdater.start();
					}
					break;
				default:
				}
				// Every state change redraws the rows, which show per-track playback state.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(intentAction)) {
				if(seekBar != null) {
					int position = intent.getIntExtra(
							"com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTime(FormatUtils.formatMilliseconds(position));
				}
			}
			else if("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(intentAction)) {
				String status =
						intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
				// Empty text becomes no_track. Text arriving while stopped is blanked, unless the
				// title already shows no_track.
				if((status == null) || (status.length() == 0)) {
					status = getString(R.string.no_track);
				}
				else {
					if((audioService != null)
							&& (audioService.getState() == AudioService.PlaybackState.Stopped)) {
						if((statusText != null)
								&& !statusText.equals(getString(R.string.no_track))) {
							status = "";
						}
					}
				}
				setTrackTitle(status);
			}
			else if("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(intentAction)) {
				String errorMessage =
						intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if(errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	/**
	 * Reconciles cache entries with the files on storage and with the current playback. It returns
	 * true when anything changed, and onPostExecute then redraws the list.
	 */
	final class CacheSyncTask extends AsyncTask<Object,Object,Object> {
		/**
		 * Captures the outer screen, whose fields it reads from the background thread.
		 */
		Audio409691 audio = Audio409691.this;
		@Override
		protected final Object doInBackground(Object... params) {
			boolean result = false;
			// Read once into a local so the loop keeps one service reference even if onStop clears
			// the field.
			final AudioCacheService cacheService = audio.audioCacheService;
			if((audio.playlist != null) && (cacheService != null)) {
				boolean isMounted = StorageUtils.isCacheAllowed();
				boolean downloadAllowed = StorageUtils.isStreamAllowed();
				final AudioService audioService = audio.audioService;
				if(audioService != null) {
					boolean playingThisPlaylist = audio.playlist.isSamePlaylist(audioService.getPlaylist());
					// With another playlist playing, AudioItem.empty() stands in for the current
					// item.
					AudioItem currentItem =
							playingThisPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
					// The loop checks isCancelled on each pass, so onStop's cancel ends it early.
					for(int i = 0, count = audio.playlist.size(); i < count && !isCancelled(); i++) {
						AudioItem item = audio.playlist.getItem(i);
						if(item != null) {
							String fromUri = item.uri;
							boolean isCurrentItem = item.isSameAs(currentItem);
							if(cacheService.contains(fromUri)) {
								CacheItem cacheItem = cacheService.getCacheItem(fromUri);
								// An entry marked downloaded whose file is missing, or whose
								// storage is not usable, loses the downloaded mark.
								if(cacheItem.downloaded) {
									File f = null;
									if(isMounted && (cacheService != null)
											&& (cacheItem.fileName != null)
											&& (cacheItem.fileName.length() > 0)) {
										String localFileName = cacheService.
												getFilePath(cacheItem.fileName);
										f = new File(localFileName);
									}
									if(!isMounted || (f == null) || !f.exists()) {
										// The cached file is missing
										cacheService.setDownloaded(fromUri, false);
										result = true;
									}
								}
								else if(cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
									File f = null;
									if(isMounted && (cacheService != null)
											&& (cacheItem.fileName != null)
											&& (cacheItem.fileName.length() > 0)) {
										String localFileName = cacheService.
												getFilePath(cacheItem.fileName);
										f = new File(localFileName);
									}
									if(isMounted && (f != null) && f.exists()) {
										cacheService.setDownloaded(fromUri, true);
									}
									else {
										// The file got deleted without notifying the cache service
										cacheService.setStatus(fromUri, CacheItem.CacheStatus.NONE);
									}
									result = true;
								}
								CacheItem.CacheStatus cacheStatus = cacheItem.status;
								// Queued downloads resume when streaming is allowed, for remote
								// non-live tracks only.
								if(downloadAllowed && (cacheStatus == CacheItem.CacheStatus.QUEUED)){
									if(item.isRemote() && !item.type.isLiveStream()) {
										cacheService.download(item.uri, false);
									}
								}
								else if((cacheStatus == CacheItem.CacheStatus.PLAYING)
										|| (cacheStatus == CacheItem.CacheStatus.STREAMING)) {
									// A PLAYING or STREAMING mark on any track other than the one
									// the service is playing becomes STOPPED.
									if(!playingThisPlaylist || !isCurrentItem) {
										cacheService.setStatus(fromUri, CacheItem.CacheStatus.STOPPED);
										result = true;
									}
								}
							}
							// The current track's mark follows the live service: STREAMING or
							// PLAYING while playing, PAUSED while paused.
							if(playingThisPlaylist && isCurrentItem) {
								if(audioService.isPlaying()) {
									if(audioService.isStreaming()) {
										cacheService.setStatus(fromUri, CacheItem.CacheStatus.STREAMING);
									}
									else {
										cacheService.setStatus(fromUri, CacheItem.CacheStatus.PLAYING);
									}
									result = true;
								}
								else if(audioService.isPaused()) {
									cacheService.setStatus(fromUri, CacheItem.CacheStatus.PAUSED);
									result = true;
								}
							}
						}
					}
				}
				else {
					// Without a connected audio service only the file checks run, and the playback
					// marks are left as stored.
					for(int i = 0, count = audio.playlist.size(); i < count && !isCancelled(); i++) {
						AudioItem item = audio.playlist.getItem(i);
						if(item != null) {
							String fromUri = item.uri;
							if(cacheService.contains(fromUri)) {
								CacheItem cacheItem = cacheService.getCacheItem(fromUri);
								if(cacheItem.downloaded) {
									File f = null;
									if(isMounted && (cacheService != null)
											&& (cacheItem.fileName != null)
											&& (cacheItem.fileName.length() > 0)) {
										String localFileName = cacheService.
												getFilePath(cacheItem.fileName);
										f = new File(localFileName);
									}
									if(!isMounted || (f == null) || !f.exists()) {
										// The cached file is missing
										cacheService.setDownloaded(fromUri, false);
										result = true;
									}
								}
								else if(cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
									File f = null;
									if(isMounted && (cacheService != null)
											&& (cacheItem.fileName != null)
											&& (cacheItem.fileName.length() > 0)) {
										String localFileName = cacheService.
												getFilePath(cacheItem.fileName);
										f = new File(localFileName);
									}
									if(isMounted && (f != null) && f.exists()) {
										cacheService.setDownloaded(fromUri, true);
									}
									else {
										// The file got deleted without notifying the cache service
										cacheService.setStatus(fromUri, CacheItem.CacheStatus.NONE);
									}
									result = true;
								}
							}
						}
					}
				}
			}
			else if(audio.playlist != null) {
				if(cacheService != null) {
				}
			}
			return result;
		}
		@Override
		protected final void onCancelled() {
		}
		@Override
		protected final void onPostExecute(Object result) {
			// The Boolean from doInBackground decides whether the rows are redrawn; a cancelled
			// task does nothing.
			Boolean update = (Boolean)result;
			if(!isCancelled() && update) {
				if(audio.recyclerView != null) {
					RecyclerView.Adapter adapter =
							audio.recyclerView.getAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
