/*
 * Shows a podcast playlist in a RecyclerView and drives playback through a bound AudioService and
 * downloads through a bound AudioCacheService. The playlist is either built directly from resource
 * arrays in onCreate or loaded and expanded by the PlaylistManager service. The activity hands the
 * playlist to that service through its static current-playlist slot, and the results come back as
 * local broadcasts to PlaylistManagerReceiver. onStart binds both services and registers four
 * local receivers; onStop saves the playlist, cancels cache syncing, unbinds and unregisters them,
 * so those links live from start to stop. Once the services connect, CacheSyncTask checks every
 * playlist entry's cache record against the files on disk and the player's state, and redraws the
 * list when anything changed. Per-track context menus and a track info dialog with asynchronous
 * metadata loading make up the rest.
 */
package com.mivorio.dev468896.app500418;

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
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Receives the player button clicks directly, and gets row clicks and row context menu requests
 * from PlaylistAdapter2 through the two adapter listener interfaces it implements.
 */
public class Podcast_1604926756_6d64b2eaf5 extends MivorioActivity
		implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener,
		PlaylistAdapter2.ItemClickListener {

	/**
	 * Request codes 1 to 3 serve two roles: they are the runtime permission request codes, and
	 * setSoundPermissionRequest and onRequestPermissionsResult use them to choose which
	 * RingtoneManager sound type to set. REQUEST_WRITE_SETTINGS goes only to
	 * startActivityForResult.
	 */
	private static final int REQUEST_PERMISSION_RINGTONE = 1;
	private static final int REQUEST_PERMISSION_NOTIFICATION = 2;
	private static final int REQUEST_PERMISSION_ALARM = 3;
	private static final int REQUEST_WRITE_SETTINGS = 50;
	/**
	 * Managed dialog ids passed to showDialog and removeDialog. They share values with the
	 * permission codes, but those values belong to a separate namespace, so the overlap does no
	 * harm.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_WAITING_TRACK_INFO = 3;
	/**
	 * Used as the id of every playlist this screen builds, both directly in onCreate and as the
	 * shell sent to the playlist manager for expansion.
	 */
	private static final String KEY_PREFIX = "Podcast_1604926756_6d64b2eaf5/podcast_playlist_206";
	/**
	 * Written into the service and into every play intent, so the service knows which kind of
	 * screen gave it the playlist.
	 */
	private static final int PODCAST_PLAYER_TYPE = 2;

	/**
	 * Context menu group ids. onContextItemSelected switches on the group id to pick the action,
	 * while the item id of each entry carries the track index.
	 */
	private static final int MENU_GROUP_ITEM_SET_RINGTONE = 1;
	private static final int MENU_GROUP_ITEM_SET_NOTIFICATION_SOUND = 2;
	private static final int MENU_GROUP_ITEM_SET_ALARM_SOUND = 3;
	private static final int MENU_GROUP_ITEM_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int MENU_GROUP_ITEM_CACHE_PLAY = 11;
	private static final int MENU_GROUP_ITEM_CACHE = 12;
	private static final int MENU_GROUP_ITEM_CACHE_CANCEL = 13;
	private static final int MENU_GROUP_ITEM_STREAMING_PLAY = 14;
	private static final int MENU_GROUP_ITEM_CACHED_PLAY = 15;
	private static final int MENU_GROUP_ITEM_PAUSE = 16;
	private static final int MENU_GROUP_ITEM_STOP = 17;
	private static final int MENU_GROUP_ITEM_REWIND = 18;
	private static final int MENU_GROUP_ITEM_DELETE = 19;

	/**
	 * Static, so it is shared by every instance of this screen. When false,
	 * onCreateItemContextMenu leaves out both download entries.
	 */
	private static boolean downloadEnabled = true;
	/**
	 * One ad helper shared by all instances. isAdEnabled asks it with the placement key "none".
	 */
	private static MivorioActivity.AdHelper adManager = new MivorioActivity.AdHelper();
	private int playerIndex;
	private String statusText;

	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * audioCacheStarted is set as soon as onStart starts and binds the cache service, and
	 * audioCacheBound is set once the connection arrives. onStart checks both so it never starts
	 * or binds the cache service a second time while a bind is still pending.
	 */
	private boolean audioCacheBound;
	private boolean audioCacheStarted;
	private AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver audioCacheReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * The latest sync task. onStop cancels it.
	 */
	private CacheSyncTask cacheSyncTask;
	private View trackInfoView;
	// Track info dialog state, saved across configuration changes
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * pendingAudioItem is the track whose info is still being fetched, and it is saved as a
	 * parcelable. If the activity is recreated mid-fetch, the restored waiting dialog's
	 * onPrepareDialog starts the fetch again. pendingTask is cancelled when the activity is
	 * destroyed or the waiting dialog is cancelled.
	 */
	AudioItem pendingAudioItem;
	TrackInfoTask pendingTask;
	/**
	 * Volatile because fetch callbacks may read it off the main thread. A live stream whose uri
	 * equals this value gets basic track info without querying the station.
	 */
	volatile String lastBadHtml;

	/**
	 * True when the track resources need the playlist manager to expand them. It decides whether
	 * onStop saves the playlist, whether onRestart reloads it, and onCreate writes it to
	 * needRefreshAction.
	 */
	private boolean playlistExpandable;
	private boolean autoPlayPending;
	private boolean retainingInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	/**
	 * Set when a refresh animation is asked for before the refresh menu item exists.
	 * onCreateOptionsMenu then starts the deferred animation.
	 */
	private boolean refreshInProgress;
	/**
	 * Keeps the refresh item in the options menu. When it is false, onCreateOptionsMenu removes
	 * the item.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;

	private Playlist playlist;
	private CacheSnapshot cacheSnapshot;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
	/**
	 * Passed to ActivityUtils.getActivityTitle when sharing falls back to the screen title.
	 */
	int playingIndex = -1;
	/**
	 * Pending sound request: the permission code and the track index waiting for a grant. The
	 * value -1 means nothing is pending, and each outcome of a request (grant, denial, cancel)
	 * resets both to -1.
	 */
	private int permissionRequestCode = -1;
	private int pendingRingtoneTrack = -1;
	private PlayerType streamType = PlayerType.STREAM;
	/**
	 * A single Toast is reused, so quick repeat changes replace the text shown instead of queueing
	 * more toasts.
	 */
	private Toast toast = null;

	private int initialSeekValue = -0x20000001;
	private int initialNoValue = -0x20000001;

	// Set to true when the audio service reference is obtained from connected service
	private boolean serviceBound = false;
	// Set to true when bindService called
	private boolean serviceBindRequested = false;

	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;

	private boolean shareMenuEnabled = true;
	private boolean shareOptionEnabled = true;

	private boolean labelVisible = false;
	/**
	 * Created with the activity on the main thread. Metadata callbacks post their dialog changes
	 * through it, because those callbacks may arrive on other threads.
	 */
	final private Handler handler = new Handler();
	int displayRotation = -1;
	/**
	 * Track index taken from the launching intent's "AutoPlayTrack" extra on a fresh start. The
	 * value -1 means none, and it is consumed once by the service connection or by setupRecycler.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Connection to AudioService. On connect it reconciles the activity's playlist with whatever
	 * the service already holds and replays any pending auto-play request.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			// The binder wraps the service in a weak reference, so get() can return null. The null
			// check that follows then skips all playlist work.
			audioService = (AudioService) ((WeakBinder) binder).reference.get();
			serviceBound = true;
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				// When the service already holds a non-empty playlist with the same identity, the
				// activity adopts the service's instance so the current index and state match
				// playback. A different playlist in the service is left alone, so another podcast
				// keeps playing.
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (playlist.isSamePlaylist(servicePlaylist)) {
						playlist = servicePlaylist;
						audioService.playerType = PODCAST_PLAYER_TYPE;
						audioService.setAutoPlay(true);
						PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					// The service has no playlist or an empty one, so it gets this screen's
					// playlist.
					audioService.setPlaylist(playlist);
					audioService.playerType = PODCAST_PLAYER_TYPE;
					audioService.setAutoPlay(true);
				}
				// The player state is known now, so the cache statuses can be aligned with it.
				startCacheSync();
				// An explicit track from the launch intent takes priority over a general auto-play
				// request. Both are cleared here, so a later setupRecycler does not start playback
				// a second time.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
			}
			// Rebuilds the options menu so onPrepareOptionsMenu re-evaluates the
			// go-to-current-track item with a live service.
			supportInvalidateOptionsMenu();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared. audioService keeps its last reference until onDestroy.
			serviceBound = false;
		}
	};

	/**
	 * Connection to AudioCacheService. On connect it selects this screen's cache file, gives the
	 * cache to the adapter, and starts a sync.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
			audioCacheBound = true;
			// mergeAndDelete runs on the shared cache file before this screen's own file is
			// selected. onStart repeats the same pair when the service is already bound.
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604926756_6d64b2eaf5_cache.dat");
			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
				audioService.setAutoPlay(true);
			}
			// Rows need the cache to show the download and playback status of each track.
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache(audioCacheService);
			}
			startCacheSync();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// The adapter's cache reference is dropped too, so rows stop consulting a service that
			// is gone.
			audioCacheBound = false;
			cacheSnapshot = null;
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache(null);
			}
		}
	};

	/**
	 * On each tick the current-time label takes the visibility held in labelVisible, and then the
	 * flag flips. Since the flag starts false, the first tick hides the label and the next one
	 * shows it.
	 */
	private BlinkTimer blinkTask = new BlinkTimer(new Runnable() { public void run() {
		TextView textView = Podcast_1604926756_6d64b2eaf5.this.currentTimeView;
		if (textView != null) {
			textView.setVisibility(labelVisible ? View.VISIBLE : View.INVISIBLE);
			labelVisible = !labelVisible;
		}
	} });

	/**
	 * Polls the service position onto the seek bar and the time label. A position of -1 shows
	 * "0:00". The runnable reposts itself every 1000 ms only while the service reports playing, so
	 * it stops on its own after a pause or stop.
	 */
	private Runnable progressRunnable = new Runnable() { @Override public void run() {
		AudioService service = Podcast_1604926756_6d64b2eaf5.this.audioService;
		if (service != null) {
			SeekBar progress = Podcast_1604926756_6d64b2eaf5.this.seekBar;

			if (progress != null) {
				int position = service.getPosition();
				if (position != -1) {
					progress.setProgress(position);
					// The time view is looked up lazily and cached. onStop does not clear it.
					if (currentTimeView == null) {
						currentTimeView = (TextView)findViewById(R.id.time_current);
					}

					if (currentTimeView != null) {
						currentTimeView.setText(FormatUtils.formatMilliseconds(position));
					}

				} else {
					progress.setProgress(position);
					if (currentTimeView == null) {
						currentTimeView = (TextView)findViewById(R.id.time_current);
					}
					if (currentTimeView != null) {
						currentTimeView.setText("0:00");
					}
				}
				if (service.isPlaying()) {
					// Wait 1 sec for next update
					progress.postDelayed(progressRunnable, 1000L);
				}
			}
		}
	} };

	/**
	 * Collapses the refresh action view, if the menu item exists, and clears the deferred-start
	 * flag so the next onCreateOptionsMenu does not restart the animation.
	 */
	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		refreshInProgress = false;
	}

	/**
	 * The save intent carries only the file name. The playlist itself is handed over through the
	 * manager's static current-playlist slot, which must be set before the service starts.
	 */
	private void savePlaylist() {
		Intent playlistIntent = new Intent(
				"com.mivorio.dev468896.app500418.Podcast_1604926756_6d64b2eaf5.PlaylistManager.action.SAVE", null,
				this, Podcast_1604926756_6d64b2eaf5_PlaylistManager.class);
		playlistIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
				"Podcast_1604926756_6d64b2eaf5_playlist.json");
		Podcast_1604926756_6d64b2eaf5_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistIntent);
	}

	/**
	 * Used by download-and-play: the cache service fires this intent after the download, and it
	 * starts playback of the given track. The caller provides a fresh request code so the
	 * PendingIntent is not reused for a different track.
	 */
	static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int trackIndex,
										 String autoPlayTrackTitle, int requestCode) {
		final Intent intent = buildPlayIntent(context, playlist, trackIndex, autoPlayTrackTitle);
		return PendingIntent.getService(context, requestCode, intent, 0);
	}

	/**
	 * The TITLE extra is added only for a non-empty title. The nested load PendingIntent gets its
	 * own RequestCodes.next() code, because the system hands back an existing PendingIntent when
	 * the request code and intent match.
	 */
	private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex,
										  String autoPlayTrackTitle) {
		final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context,
				AudioService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", PODCAST_PLAYER_TYPE);
		if (playlist != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		}
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
				Podcast_1604926756_6d64b2eaf5_PlaylistManager.getActionPrefix());
		if (autoPlayTrackTitle != null && !autoPlayTrackTitle.isEmpty()) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", autoPlayTrackTitle);
		}
		// Pending intent the service can use to load the saved playlist
		Intent loadIntent = Podcast_1604926756_6d64b2eaf5_PlaylistManager.createLoadIntent(context,
				"Podcast_1604926756_6d64b2eaf5_playlist.json");
		PendingIntent loadPendingIntent = PendingIntent.getService(context,
				RequestCodes.next(), loadIntent, 0);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
		return intent;
	}

	/**
	 * Builds the share text. For title "Ep 1", artist "A", album "B" and a date, it gives "Ep 1
	 * (A, B, <short date>) <uri>". With only a date it gives "Ep 1 (<short date>) <uri>". A track
	 * without a title gives just its uri, and a null track or empty uri leaves the description
	 * empty. The result is always wrapped in the listening_to string.
	 */
	private String formatTrackDescription(AudioItem track) {
		String description = "";

		if (track != null) {
			String trackDescription = track.title;

			if (trackDescription != null && trackDescription.length() > 0) {
				String artist = track.artist;
				String album = track.album;
				String dateText = track.date;
				boolean biArtist = artist != null && artist.length() > 0;
				boolean biAlbum = album != null && album.length() > 0;
				boolean biDate = dateText != null && dateText.length() > 0;
				// The parentheses are added only when at least one of artist, album or date is
				// non-empty. A title with none of them yields "Ep 1 <uri>".
				if (biArtist || biAlbum || biDate) {
					trackDescription += " (";
					if (biArtist) {
						trackDescription += artist;
						if (biAlbum) {
							trackDescription += ", " + album;
						}
						if (biDate) {
							// DateUtils formats the parsed date with the date only and every field
							// abbreviated, following the device locale.
							Date date = DateParser.parse(dateText);
							trackDescription += ", " + DateUtils.formatDateTime(this,
									date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (!biAlbum) {
						if (biDate) {
							final Date date = DateParser.parse(dateText);
							trackDescription += DateUtils.formatDateTime(this, date.getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else {
						trackDescription += album;
						if (biDate) {
							Date date = DateParser.parse(dateText);
							trackDescription += ", " + DateUtils.formatDateTime(this,
									date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					trackDescription += ")";
				}
				description = (trackDescription.length() > 0 ? trackDescription + " " : trackDescription) + track.uri;
			} else {
				String value = track.uri;
				if (value != null && value.length() > 0) {
					description = track.uri;
				}
			}
		}
		// Even an empty description goes through listening_to, so the result is never the empty
		// string. That is why the share fallbacks on an empty result do not fire for a non-null
		// track.
		return getString(R.string.listening_to, description);
	}

	/**
	 * Asks the playlist manager to load the saved playlist file. The age limit in milliseconds
	 * goes along as an extra. onCreate passes 0 when track info is involved and a day (86,400,000
	 * ms) otherwise, and onRestart passes a day.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926756_6d64b2eaf5.PlaylistManager.action.LOAD",
				null, this, Podcast_1604926756_6d64b2eaf5_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
				"Podcast_1604926756_6d64b2eaf5_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(intent);
	}

	/**
	 * Callback for live-stream metadata, which may arrive off the main thread. The pending fields
	 * are cleared right away, so a save from here on no longer restarts the fetch. The dialog work
	 * is posted to the main thread.
	 */
	private void showTrackInfo(final AudioItem track, final DownloadResult result) {
		pendingTask = null;
		pendingAudioItem = null;

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_WAITING_TRACK_INFO);
					// The comparison is by reference against DownloadResult.empty(), the value
					// passed when the station query is skipped. For a song title "Song X", the
					// title becomes the track title, a blank line, and "Song X".
					if (result != null && result != DownloadResult.empty()) {
						final String newline = System.getProperty("line.separator");
						if (result.getSongTitle().length() > 0) {
							trackInfoTitle = track.title + newline + newline + result.getSongTitle();
						} else {
							trackInfoTitle = track.title;
						}
						int stringId;
						// A non-zero online value selects the online status string. The listener
						// counts and the bitrate follow, one per line.
						if (result.online != 0) {
							stringId = R.string.metadata_status_online;
						} else {
							stringId = R.string.metadata_status_offline;
						}
						String value = getString(stringId);
						trackInfoShoutcast = value + newline + getString(R.string.metadata_current_listeners,
								result.currentListeners, result.uniqueListeners) +
								newline + getString(R.string.metadata_peak_listeners, result.peakListeners) +
								newline + getString(R.string.metadata_max_listeners, result.maxListeners) +
								newline + getString(R.string.metadata_bitrate, result.bitrate);
					} else {
						trackInfoTitle = track.title;
						trackInfoShoutcast = "";
					}
					// Stream metadata supplies no artist, album or year, so those sections are
					// cleared and hidden. The scroll position is reset for the new content.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = track.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isDifferentFromLastHtml(track.uri);
				}
			});
		}
	}

	/**
	 * Applies the mode to the service and to the local playlist, then stores its enum name under
	 * REPEAT_MODE in a private preferences file. commit() writes synchronously. A toast appears
	 * only when the announcement is non-empty; the options-menu callers pass null.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String announcement) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		final Playlist currentPlaylist = playlist;
		if (currentPlaylist != null) {
			currentPlaylist.repeatMode = repeatMode;
		}
		// Save the repeat mode preference
		final SharedPreferences settings =
				getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (announcement != null && announcement.length() > 0) {
			if (announcement != null && announcement.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(announcement);
					toast.show();
				}
			}
		}
	}

	/**
	 * The same click listener receives both the OK and Cancel buttons, so it must tell them apart
	 * by the button id. Dismissing the dialog with back goes to the cancel listener instead.
	 */
	private void showConfirmDialog(String message,
								   DialogInterface.OnClickListener onClickListener,
								   DialogInterface.OnCancelListener onCancelListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, onClickListener)
				.setNegativeButton(android.R.string.cancel, onClickListener)
				.setOnCancelListener(onCancelListener)
				.create().show();
	}

	/**
	 * Returns false for a null url or one equal to lastBadHtml. onPrepareDialog uses this to skip
	 * the station query for a live stream.
	 */
	private boolean isDifferentFromLastHtml(String url) {
		return url != null && !url.equals(lastBadHtml);
	}

	/**
	 * A grant for codes 1 to 3 applies the matching sound type to the stored track. An empty
	 * grantResults array, which happens when the request is interrupted, counts as a denial. The
	 * pending code and track are cleared after every result, including codes handed on to the
	 * superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_PERMISSION_RINGTONE: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					int trackIndex = pendingRingtoneTrack;
					applySoundSetting(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case REQUEST_PERMISSION_NOTIFICATION: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					int trackIndex = pendingRingtoneTrack;
					applySoundSetting(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case REQUEST_PERMISSION_ALARM: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					int trackIndex = pendingRingtoneTrack;
					applySoundSetting(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		permissionRequestCode = -1;
		pendingRingtoneTrack = -1;
	}

	/**
	 * Second step of setting a sound, after the write-settings check: it makes sure the storage
	 * write permission is granted. The code and track are stored first, so the asynchronous paths
	 * (rationale dialog, permission result) can finish the request. With the permission already
	 * held, the sound is applied at once.
	 */
	private void setSoundPermissionRequest(int requestCode, int trackIndex) {
		permissionRequestCode = requestCode;
		pendingRingtoneTrack = trackIndex;
		// Permission needed for writing the sound file. Check if it has been granted or not.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Permission has not been granted
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// The OK branch requests the permission with the stored permissionRequestCode, so
				// the result comes back to onRequestPermissionsResult under the same code.
				final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						switch (whichButton) {
							case DialogInterface.BUTTON_POSITIVE: {
								ActivityCompat.requestPermissions(Podcast_1604926756_6d64b2eaf5.this,
										new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;
							}
							case DialogInterface.BUTTON_NEGATIVE:
							default: {
								permissionRequestCode = -1;
								pendingRingtoneTrack = -1;
								break;
							}
						}
					}
				};
				final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						permissionRequestCode = -1;
						pendingRingtoneTrack = -1;
					}
				};
				// Explain why the permission is needed before asking again.
				showConfirmDialog(getString(R.string.file_save_permission_request), positiveListener, cancelListener);
			} else {
				// No rationale is needed, so the system prompt is shown directly. Its answer
				// arrives in onRequestPermissionsResult.
				ActivityCompat.requestPermissions(this,
						new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
						requestCode);
			}
		} else {
			// Permission has been granted. Carry out the operation.
			switch (requestCode) {
				case REQUEST_PERMISSION_RINGTONE: {
					this.applySoundSetting(trackIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				}
				case REQUEST_PERMISSION_NOTIFICATION: {
					this.applySoundSetting(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				}
				case REQUEST_PERMISSION_ALARM: {
					this.applySoundSetting(trackIndex, RingtoneManager.TYPE_ALARM);
					break;
				}
				default:
					break;
			}
			permissionRequestCode = -1;
			pendingRingtoneTrack = -1;
		}
	}

	/**
	 * Checks in order: storage mounted, playlist present, index valid, track not a live stream,
	 * and, for ringtones only, telephony present. Each failure shows a long toast. If all pass,
	 * SetRingtoneService gets the track, the playlist folder and the RingtoneManager type.
	 */
	private void applySoundSetting(int trackIndex, int ringtoneType) {
		// Make sure the storage is mounted.
		if (isStorageMounted()) {
			if (playlist != null) {
				final AudioItem track = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
				if (track != null) {
					if (track.type.isLiveStream()) {
						// A live stream cannot be used as a sound
						final String toastText = getString(R.string.unable_to_set_live_stream,
								getSoundTypeName(ringtoneType));
						final int duration = Toast.LENGTH_LONG;
						Toast.makeText(this, toastText, duration).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						// A ringtone cannot be set on a device without telephony
						final int duration = Toast.LENGTH_LONG;
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, duration).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", track);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					final int duration = Toast.LENGTH_LONG;
					Toast.makeText(Podcast_1604926756_6d64b2eaf5.this, R.string.error_could_not_get_selected_item, duration).show();
				}
			} else {
				final int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(Podcast_1604926756_6d64b2eaf5.this, R.string.error_no_playlist, duration);
				toast.show();
			}
		} else {
			// It is not possible to set a sound without external storage.
			final String toastText = getString(R.string.unable_to_set_no_external_storage,
					getSoundTypeName(ringtoneType));
			final int duration = Toast.LENGTH_LONG;
			Toast.makeText(Podcast_1604926756_6d64b2eaf5.this, toastText, duration).show();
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
		return "Podcast";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604926756_6d64b2eaf5_activity_title);
	}

	/**
	 * The ad decision is left to the shared helper, keyed with "none".
	 */
	@Override
	protected final boolean isAdEnabled() {
		return adManager.isEnabled(this, "none");
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Sets the playlist's current index even without a service. The actual play intent is sent
	 * only when the adapter returns a track and the service is connected. A saved cache position
	 * of 0 or more is passed as SEEK_TO, so the track resumes where it stopped.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
		final AudioItem track = adapter != null
				? adapter.getItem(trackIndex) : null;
		if (track != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = PODCAST_PLAYER_TYPE;
			audioService.setAutoPlay(true);
			final Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			// Resume from the saved position of the track
			if (audioCacheService != null) {
				final int cachePosition = audioCacheService.getPosition(track.uri);
				if (cachePosition >= 0) {
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", cachePosition);
				}
			}
			startService(intent);
			// Clearing the cached title view makes setStatusText look it up again after playback
			// changes.
			trackTitleView = null;
			// If the service is not bound yet, the same play intent is used to bind. The
			// connection callback then reconciles the playlist.
			if (!serviceBound) {
				// Bind this activity to the music service.
				serviceBindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Builds the menu for one row. The item id of every entry is the track index and the group id
	 * is the action. Remote tracks that are not cached get download, stream and transport entries
	 * based on cache status. Local or cached tracks get play, pause, stop, rewind and delete based
	 * on the playlist state. Nothing but the header and share is added while the cache service is
	 * unbound.
	 */
	@Override
	public void onCreateItemContextMenu(ContextMenu menu, final int trackIndex) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			final AudioItem track = playlist.getItem(trackIndex);
			if (track != null) {
				menu.setHeaderTitle(track.title);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (audioCacheService != null) {
				boolean trackSelected = false;
				// Example: a remote, uncached track with status NONE that is not current gets
				// "download and play", "download" and "stream". It also gets "rewind" when the
				// cache remembers a position greater than 0.
				if (track != null && track.isRemote() && !track.isLocalFile() && !audioCacheService.isCached(track.uri)) {
					// Check downloading
					if (downloadEnabled) {
						boolean canDownload = false;
						String mediaUri = track.uri;
						if (audioCacheService != null) {
							final CacheItem.CacheStatus status = audioCacheService.getStatus(mediaUri);
							// Downloading is offered only when the track is not already queued,
							// downloading, downloaded or playing.
							canDownload = status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING &&
									status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
						}
						if (canDownload) {
							// "Download and play" is hidden while the track streams, but plain
							// download stays available.
							if (audioCacheService.getStatus(track.uri) != CacheItem.CacheStatus.STREAMING) {
								menu.add(MENU_GROUP_ITEM_CACHE_PLAY, trackIndex, 0,
										R.string.audio_context_menu_download_and_play);
							}
							menu.add(MENU_GROUP_ITEM_CACHE, trackIndex, 0,
									R.string.audio_context_menu_download);
						}
					}
					String mediaUri = track.uri;
					if (audioCacheService != null &&
							audioCacheService.getStatus(mediaUri) == CacheItem.CacheStatus.DOWNLOADING) {
						menu.add(MENU_GROUP_ITEM_CACHE_CANCEL, trackIndex, 0,
								R.string.audio_context_menu_cancel_download);
					}
					boolean canStream = false;
					String mediaUri1 = track.uri;
					if (audioCacheService != null) {
						final CacheItem.CacheStatus status = audioCacheService.getStatus(mediaUri1);
						// Streaming is offered only when the track is not already streaming,
						// downloading, downloaded or playing.
						canStream = status != CacheItem.CacheStatus.STREAMING && status != CacheItem.CacheStatus.DOWNLOADING &&
								status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
					}
					if (canStream) {
						menu.add(MENU_GROUP_ITEM_STREAMING_PLAY, trackIndex, 0,
								R.string.audio_context_menu_stream);
					}
					// A track is selected only when the service holds this same playlist and the
					// row is the playlist's current index.
					if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						trackSelected = true;
					}
					if (trackSelected && audioService.isPlaying()) {
						menu.add(MENU_GROUP_ITEM_PAUSE, trackIndex, 0, R.string.audio_context_menu_pause);
					}
					// Stop appears for a selected track that is playing or paused. Rewind needs a
					// positive service position, or, for a track that is not selected, a positive
					// saved cache position.
					if (trackSelected && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(MENU_GROUP_ITEM_STOP, trackIndex, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(MENU_GROUP_ITEM_REWIND, trackIndex, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getPosition(track.uri) > 0) {
						menu.add(MENU_GROUP_ITEM_REWIND, trackIndex, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						trackSelected = true;
					}
					// For cached or local tracks the choice reads the playlist's own state field
					// instead of asking the service.
					final AudioService.PlaybackState state = playlist.state;
					// Play is hidden only when this exact track is the one playing.
					if (!trackSelected || state != AudioService.PlaybackState.Playing) {
						menu.add(MENU_GROUP_ITEM_CACHED_PLAY, trackIndex, 0,
								R.string.audio_context_menu_play);
					}
					if (trackSelected) {
						// Pause is offered while the track plays and also while it is still
						// preparing.
						if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
							menu.add(MENU_GROUP_ITEM_PAUSE, trackIndex, 0,
									R.string.audio_context_menu_pause);
						}
						if (state != AudioService.PlaybackState.Stopped) {
							menu.add(MENU_GROUP_ITEM_STOP, trackIndex, 0,
									R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(MENU_GROUP_ITEM_REWIND, trackIndex, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getPosition(track.uri) > 0) {
						menu.add(MENU_GROUP_ITEM_REWIND, trackIndex, 0,
								R.string.audio_context_menu_rewind);
					}
					// Delete is offered only for tracks whose file is in the cache.
					if (track != null && audioCacheService.isCached(track.uri)) {
						// Delete downloaded file
						menu.add(MENU_GROUP_ITEM_DELETE, trackIndex, 0,
								R.string.audio_context_menu_delete);
					}
				}
			}
			// Share is added for every valid row, whether or not the cache service is bound.
			if (shareMenuEnabled) {
				menu.add(MENU_GROUP_ITEM_SHARE, trackIndex, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Negative indices are ignored. The episode screen is opened with CLEAR_TOP, and the playlist
	 * is shared through the manager's static slot. The launch is wrapped in IntentLauncher and
	 * handed to AdLoader.showInterstitial.
	 */
	@Override
	public void onItemClick(final int trackIndex) {
		if (trackIndex < 0) {
			return;
		}
		Intent intent = new Intent(this, Podcast_1604926756_6d64b2eaf5_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", trackIndex);
		Podcast_1604926756_6d64b2eaf5_PlaylistManager.setCurrentPlaylist(playlist);
		AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
	}

	/**
	 * Maps the three RingtoneManager types to their labels. Any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		int labelId;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				labelId = R.string.ringtone;
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				labelId = R.string.notification_sound;
				break;

			case RingtoneManager.TYPE_ALARM:
				labelId = R.string.alarm_sound;
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return getString(labelId);
	}

	/**
	 * The text is stored so onSaveInstanceState can keep it. The title view is looked up lazily
	 * and cached until playTrack or onStop clears it.
	 */
	private void setStatusText(final String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * First step when the app cannot write system settings: after the user confirms, the system
	 * write-settings screen opens. The stored code and track survive until onActivityResult with
	 * REQUEST_WRITE_SETTINGS continues the request. Cancel or dismiss clears them.
	 */
	private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
		permissionRequestCode = requestCode;
		pendingRingtoneTrack = trackIndex;

		showConfirmDialog(getString(R.string.write_settings_permission_request),

				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE: {
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
								startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
								break;
							}
							case DialogInterface.BUTTON_NEGATIVE:
							default: {
								permissionRequestCode = -1;
								pendingRingtoneTrack = -1;
								break;
							}
						}
					}
				},

				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						permissionRequestCode = -1;
						pendingRingtoneTrack = -1;
					}
				});
	}

	/**
	 * Returns "podcast_event".
	 */
	private static String getEventName() {
		return "Podcast".toLowerCase() + "_event";
	}

	/**
	 * Sends the playlist manager an empty playlist shell (id, source, shuffle and repeat modes,
	 * episode activity) through the static slot, plus the ids of the four resource arrays it
	 * expands. SAVE_AFTER_EXPANDING makes it save the result. The PLAYLIST_EXPANDED or ERROR
	 * broadcast later ends the refresh animation started here.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926756_6d64b2eaf5.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Podcast_1604926756_6d64b2eaf5_PlaylistManager.class);
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.id = KEY_PREFIX;
		builder.source = Playlist.PlaylistSource.MANUAL;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926756_6d64b2eaf5_Episode";
		Podcast_1604926756_6d64b2eaf5_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
				R.array.Podcast_1604926756_6d64b2eaf5_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Podcast_1604926756_6d64b2eaf5_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Podcast_1604926756_6d64b2eaf5_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Podcast_1604926756_6d64b2eaf5_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
				"Podcast_1604926756_6d64b2eaf5_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshAnimation();
	}

	/**
	 * Creates the adapter on the first call and later only swaps in the new playlist and cache,
	 * then restores the scroll position. Auto-play then starts only when the service is stopped,
	 * or paused on another playlist, so it never interrupts this playlist's own playback.
	 */
	private void setupRecycler() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist,
					audioCacheService, R.layout.podcast_list_row_podcast_1604926756_6d64b2eaf5));
		} else {
			final PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
				if (audioCacheService != null) {
					adapter.setCache(audioCacheService);
				}
			}
		}
		restoreListPosition();
		// Auto-play if needed
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				final boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist)) {
					playTrack(autoPlayTrack);
				}
				// The explicit track request is consumed even when playback was not started.
				autoPlayTrack = -1;
			} else if (autoPlayPending) {
				final boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist)) {
					playTrack(0);
				}
			} else {
				// Returns early when neither auto-play request is pending.
				return;
			}
			autoPlayPending = false;
		}
	}

	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else if (audioService != null) {
				// Use the shuffle mode from the service if it is available
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Reads the index saved by saveListState from this activity's private preferences. The default
	 * is 0, the top of the list.
	 */
	private void restoreListPosition() {
		final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			final int itemId = preferences.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(itemId);
			}
		}
	}

	/**
	 * Stores the first fully visible row, or 0 when none is fully visible (NO_POSITION). With a
	 * playlist, it also stores the playlist state name and current index. getPreferences(0) is the
	 * same private mode that restoreListPosition reads.
	 */
	private void saveListState() {
		if (layoutManager != null) {
			int itemId = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (itemId == RecyclerView.NO_POSITION) {
				itemId = 0;
			}
			final SharedPreferences preferences = getPreferences(0);
			if (preferences != null) {
				final SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					editor.putInt("listIndex", itemId);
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
	 * True only when the service is connected and holds a playlist with the same identity as this
	 * screen's. The prev and next buttons and AudioServiceReceiver use it.
	 */
	private boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Each call starts a fresh task and keeps only the newest reference. onStop cancels that
	 * reference.
	 */
	private void startCacheSync() {
		cacheSyncTask = new CacheSyncTask();
		if (cacheSyncTask != null) {
			cacheSyncTask.execute();
		}
	}

	/**
	 * The check runs only while the service's playlist differs from the local one. It then
	 * requires that the service playlist isSamePlaylist the new one; otherwise the service keeps
	 * its playlist and nothing is handed over. The current index is recovered from the service's
	 * current item, first by item and then by URL, because a reloaded feed can rename a track.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			final Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.prepare();
				if (!currentPlaylist.matches(playlist)) {
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int trackIndex = currentPlaylist.getCurrentIndex();
					// Example: the service was on index 3, but the reloaded feed inserted an
					// episode at the top. The item at 3 no longer matches the current item, so
					// indexOf finds it at 4, which becomes the new current index.
					if (trackIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(trackIndex),
							audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							trackIndex = newPlaylist.indexOf(item);
							if (trackIndex == -1) {
								// Look for the file path as a fallback because the title might change.
								trackIndex = newPlaylist.indexOfUri(item.uri);
							}
						} else {
							trackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Make sure the playlist has the actual state of the player
				newPlaylist.state = audioService.getState();
			}
			// Unless the identity check above returned early, the service always ends up holding
			// newPlaylist.
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = PODCAST_PLAYER_TYPE;
		}
	}

	/**
	 * Expands the refresh action view when the menu item exists. Otherwise it sets the flag, and
	 * onCreateOptionsMenu starts the animation once the item is inflated.
	 */
	private void startRefreshAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			refreshInProgress = false;
		} else {
			// Start it once the action is available
			refreshInProgress = true;
		}
	}

	/**
	 * An index of -1 keeps the previous player index.
	 */
	@Override
	protected final void applyColors(final int index, final int previousIndex) {
		if (index != -1) {
			playerIndex = index;
		}
	}

	/**
	 * Back from the system write-settings screen: if writing is now allowed and a request is still
	 * pending, it continues with the storage permission step. Otherwise the pending request is
	 * dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_WRITE_SETTINGS) {
			if (canWriteSettings()) {
				if (permissionRequestCode != -1 && pendingRingtoneTrack != -1) {
					setSoundPermissionRequest(permissionRequestCode, pendingRingtoneTrack);
				}
			} else {
				permissionRequestCode = -1;
				pendingRingtoneTrack = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Play sends the playlist's current index, or 0 without a playlist. Prev and next are
	 * forwarded to the service only when it plays this playlist. Otherwise they just move the
	 * local current index and redraw the list, or show a toast when there is no playlist.
	 */
	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		int id = view.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = PODCAST_PLAYER_TYPE;
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", PODCAST_PLAYER_TYPE);
				startService(intent);
				getEventName();
				getString(R.string.Podcast_1604926756_6d64b2eaf5_activity_title);
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		} else if (id == R.id.prev) {
			if (isPlayingPlaylist()) {
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.previous();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isPlayingPlaylist()) {
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.next(Playlist.AdvanceReason.MANUAL);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle) {
			if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				getString(R.string.audio_shuffle_is_on);
			} else {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				getString(R.string.audio_shuffle_is_off);
			}
		} else if (id == R.id.indicator_repeat) {
			Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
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

	/**
	 * Sets up the list, restores dialog and menu state from the bundle, then chooses how to get
	 * the playlist. When the playlist manager is idle, an expandable playlist is loaded from its
	 * saved file, and a plain one is built at once from the resource arrays. When the manager is
	 * busy, the screen waits for its broadcast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1604926756_6d64b2eaf5_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		boolean trackInfoRestored = false;
		if (savedInstanceState != null) {
			// trackInfoRestored marks either an open info dialog or an interrupted fetch. Either
			// one leads to a zero-age load below.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoRestored = showingTrackInfo;
			// The keys must match the ones written in onSaveInstanceState exactly, including
			// "LastBad7Html".
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingAudioItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingAudioItem != null) {
				trackInfoRestored = true;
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
				setStatusText(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		final Intent intent = getIntent();
		// Launch extras are read only on a fresh start, so a rotation does not replay the
		// auto-play request.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;

		if (!Podcast_1604926756_6d64b2eaf5_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Podcast_1604926756_6d64b2eaf5_track_types,
					R.array.Podcast_1604926756_6d64b2eaf5_track_files);
			if (playlistExpandable) {
				// Playlist needs to be expanded later.
				needRefreshAction = true;

				long maxAge;
				// Example: a fresh launch with no info dialog loads with a 86,400,000 ms (24-hour)
				// limit. A recreation with the info dialog showing passes 0.
				if (!showingTrackInfo && !trackInfoRestored) {
					maxAge = 86400000L;
				} else {
					maxAge = 0L;
				}
				loadPlaylist(maxAge);

			} else {
				// Create the playlist directly from the track resources.
				final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				builder.id = KEY_PREFIX;
				final Playlist.PlaylistExpander tracksBuilder = builder.addTracks(this,
						R.array.Podcast_1604926756_6d64b2eaf5_track_files,
						R.array.Podcast_1604926756_6d64b2eaf5_track_titles,
						R.array.Podcast_1604926756_6d64b2eaf5_track_descriptions,
						R.array.Podcast_1604926756_6d64b2eaf5_track_types);
				tracksBuilder.source = Playlist.PlaylistSource.MANUAL;
				tracksBuilder.shuffleMode = getShuffleMode();
				tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
				tracksBuilder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926756_6d64b2eaf5_Episode";
				// A directly built playlist is ready at once, so the adapter is created here.
				// Expandable playlists get theirs when the manager's broadcast arrives.
				playlist = tracksBuilder.build();

				setupRecycler();
			}

		} else {
			// The manager is already loading or expanding, so the expandable flag is recomputed
			// only on a fresh start; a recreation keeps the restored value. The refresh animation
			// resumes if an expansion is running.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Podcast_1604926756_6d64b2eaf5_track_types,
						R.array.Podcast_1604926756_6d64b2eaf5_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast_1604926756_6d64b2eaf5_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).
				getDefaultDisplay();
		if (display != null) {
			// Stores the current display rotation in displayRotation.
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Share is forced into the action bar when enabled and removed otherwise. The refresh item
	 * stays only while needRefreshAction is set, and a refresh deferred in startRefreshAnimation
	 * starts here once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (shareOptionEnabled) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (menuItem != null) {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				startRefreshAnimation();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(inflater, menu);
	}

	/**
	 * Cancels any running metadata fetch so its callback does not post dialog work to a destroyed
	 * activity.
	 */
	@Override
	public void onDestroy() {
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingAudioItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Handles the options menu. Cases that do not set processed fall through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		Intent intent;
		switch (item.getItemId()) {
			// The inner break leaves the switch once the episode screen opens, so the toast shows
			// only when this playlist is not the one playing or has no current track.
			case R.id.goto_current_track: {
				if (playlist != null && audioService != null) {
					boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					int itemId = playlist.getCurrentIndex();
					if (playingThisPlaylist && itemId != -1) {
						intent = new Intent(this, Podcast_1604926756_6d64b2eaf5_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", itemId);
						Podcast_1604926756_6d64b2eaf5_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
						processed = true;
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				processed = true;
				break;
			}
			case R.id.preferences: {
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				processed = true;
				break;
			}
			case R.id.refresh: {
				// The scroll position is saved before expanding, so setupRecycler can restore it
				// when the expanded playlist arrives.
				saveListState();
				expandPlaylist();
				getEventName();
				getString(R.string.Podcast_1604926756_6d64b2eaf5_activity_title);
				processed = true;
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					processed = true;
				}
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					processed = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					processed = true;
				}
				break;
			}
			// Prefers the service's now-playing text plus the current uri. Next it uses the
			// remembered current track, and last the screen title, so the shared text is never
			// empty.
			case R.id.share: {
				// Share the currently playing track
				String currentItemText = "";
				if (audioService != null && audioService.isPrepared()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 &&
							!title.equals(getString(R.string.no_track))) {
						currentItemText = getString(R.string.listening_to, title);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null) {
						if (currentItemText.length() > 0) {
							currentItemText += " ";
						}
						currentItemText += currentItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					// A track is remembered but not playing
					currentItemText = formatTrackDescription(playlist.getCurrentItem());
				}

				// Fall back to the activity title
				if (currentItemText.length() == 0) {
					final String myTitle = ActivityUtils.getActivityTitle(this, playingIndex);
					currentItemText = getString(R.string.listening_to, myTitle);
				}
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, currentItemText);
				startActivity(intent);
				processed = true;
				break;
			}
			case R.id.shuffle_mode_off: {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				break;
			}
			case R.id.shuffle_mode_on: {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				break;
			}
			case R.id.stop: {
				if (audioService != null) {
					final Intent serviceIntent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(serviceIntent);
				}
				processed = true;
				break;
			}
			default:
				break;
		}
		return processed || super.onOptionsItemSelected(item);
	}

	/**
	 * An item id of -1 marks an entry not built by onCreateItemContextMenu, which goes to the
	 * superclass. Otherwise the group id picks the action for the track at that index. Handled
	 * groups return true even when a guard stops the action.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int trackIndex = item.getItemId();
		if (trackIndex == -1) {
			return super.onContextItemSelected(item);
		}
		int action = item.getGroupId();
		// Only stores the track and opens the waiting dialog. onPrepareDialog starts the actual
		// fetch.
		if (action == MENU_GROUP_TRACK_INFO) {
			if (playlist != null) {
				final AudioItem track = playlist.getItem(trackIndex);
				if (track != null) {
					pendingAudioItem = track;
					showDialog(DIALOG_WAITING_TRACK_INFO);
				}
			}
			return true;
		}
		switch (action) {
			// Setting a sound first needs the write-settings permission, then storage access. If
			// settings are already writable, it goes straight to the storage permission step.
			case MENU_GROUP_ITEM_SET_RINGTONE: {
				if (ringtoneMenuEnabled) {
					if (canWriteSettings()) {
						setSoundPermissionRequest(REQUEST_PERMISSION_RINGTONE, trackIndex);
					} else {
						requestWriteSettingsPermission(REQUEST_PERMISSION_RINGTONE, trackIndex);
					}
				}
				break;
			}

			case MENU_GROUP_ITEM_SET_NOTIFICATION_SOUND: {
				if (notificationMenuEnabled) {
					if (canWriteSettings()) {
						setSoundPermissionRequest(REQUEST_PERMISSION_NOTIFICATION, trackIndex);
					} else {
						requestWriteSettingsPermission(REQUEST_PERMISSION_NOTIFICATION, trackIndex);
					}
				}
				break;
			}

			case MENU_GROUP_ITEM_SET_ALARM_SOUND: {
				if (alarmMenuEnabled) {
					if (canWriteSettings()) {
						setSoundPermissionRequest(REQUEST_PERMISSION_ALARM, trackIndex);
					} else {
						requestWriteSettingsPermission(REQUEST_PERMISSION_ALARM, trackIndex);
					}
				}
				break;
			}

			case MENU_GROUP_ITEM_SHARE: {
				if (shareMenuEnabled) {
					Intent intent = null;
					if (playlist != null) {
						final AudioItem track = playlist.getItem(trackIndex);
						if (track != null) {
							String currentItemText = formatTrackDescription(track);
							if (currentItemText.length() == 0) {
								// Fall back to the activity title
								final String myTitle = ActivityUtils.getActivityTitle(this, playingIndex);
								currentItemText = getString(R.string.listening_to, myTitle);
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, currentItemText);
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

			case MENU_GROUP_ITEM_CACHE_PLAY: {
				if (playlist != null) {
					final AudioItem track = playlist.getItem(trackIndex);
					// Only remote, non-live tracks can be downloaded. The play PendingIntent is
					// fired after the download completes, whether the download goes through the
					// bound service or a DOWNLOAD intent with AUTOPLAY extras when the service is
					// not bound.
					if (track != null && track.isRemote() && !track.type.isLiveStream()) {
						final int playRequestCode = RequestCodes.next();
						final PendingIntent playPendingIntent =
								buildPlayPendingIntent(this, playlist,
										trackIndex, track.title, playRequestCode);
						if (playPendingIntent != null) {
							if (audioCacheService != null) {
								audioCacheService.download(track.uri, false, true,
										playPendingIntent);
							} else {
								// Start download in the background
								final Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", track.uri);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT",
										playPendingIntent);
								startService(intent);
							}
							getEventName();
							getString(R.string.Podcast_1604926756_6d64b2eaf5_activity_title);
						} else {
							Toast.makeText(this,
									R.string.error_unable_to_start_audio_service,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			}

			case MENU_GROUP_ITEM_CACHE: {
				if (playlist != null) {
					final AudioItem track = playlist.getItem(trackIndex);
					if (track != null && track.isRemote() && !track.type.isLiveStream()) {
						if (audioCacheService == null) {
							// Start download in the background
							Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", track.uri);
							serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
							startService(serviceIntent);
						} else {
							// With the service bound, the download is queued directly. Otherwise a
							// DOWNLOAD intent with AUTOPLAY set to false is sent.
							audioCacheService.download(track.uri, false);
						}
					}
				}
				break;
			}

			case MENU_GROUP_ITEM_CACHE_CANCEL: {
				if (playlist != null && audioCacheService != null) {
					final AudioItem track = playlist.getItem(trackIndex);
					if (track != null) {
						audioCacheService.cancelDownload(track.uri);
					}
				}
				break;
			}

			case MENU_GROUP_ITEM_STREAMING_PLAY:
			case MENU_GROUP_ITEM_CACHED_PLAY: {
				playTrack(trackIndex);
				getEventName();
				getString(R.string.Podcast_1604926756_6d64b2eaf5_activity_title);
				break;
			}

			case MENU_GROUP_ITEM_PAUSE: {
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(trackIndex)) {
						audioService.playerType = PODCAST_PLAYER_TYPE;
						audioService.setAutoPlay(true);
						final Intent intent = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			}

			case MENU_GROUP_ITEM_STOP: {
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(trackIndex)) {
						audioService.playerType = PODCAST_PLAYER_TYPE;
						audioService.setAutoPlay(true);
						final Intent intent = new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			}

			// Rewinding the current track of this playlist seeks the player to 0 and resets the
			// saved cache position. Any other track only has its saved position reset. The list is
			// redrawn only when one of these happened.
			case MENU_GROUP_ITEM_REWIND: {
				if (audioService != null && playlist != null) {
					boolean handled = false;
					// Current playlist is selected playlist
					if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(trackIndex)) {
						audioService.playerType = PODCAST_PLAYER_TYPE;
						audioService.setAutoPlay(true);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(trackIndex), 0);
						}
						handled = true;
					} else if (audioCacheService != null) {
						audioCacheService.setPosition(playlist.getUri(trackIndex), 0);
						handled = true;
					}
					if (handled) {
						final RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}

			case MENU_GROUP_ITEM_DELETE: {
				if (playlist != null) {
					final AudioItem track = playlist.getItem(trackIndex);
					if (track != null) {
						// Without a bound cache service, deletion is requested through a DELETE
						// intent. A DELETED broadcast then reaches AudioCacheServiceReceiver.
						if (audioCacheService == null) {
							Intent serviceIntent = new Intent(
									"com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", track.uri);
							startService(serviceIntent);
						} else {
							// Delete the file from the cache
							audioCacheService.delete(track.uri);
						}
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
	 * Before Android M there was no per-app write-settings permission, so this returns true.
	 */
	private boolean canWriteSettings() {
		boolean settingsWritePermission = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			settingsWritePermission = Settings.System.canWrite(this);
		}
		return settingsWritePermission;
	}

	/**
	 * If no TelephonyManager is available, telephony is assumed and ringtones are allowed.
	 */
	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Without a telephony manager, telephony is assumed
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Check if external storage is mounted.
	 *
	 * @return true if external storage is mounted.
	 */
	private static boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Creates the managed dialogs. The track info layout is inflated per creation and kept in
	 * trackInfoView for onPrepareDialog and onSaveInstanceState. OK and cancel both clear
	 * showingTrackInfo, so a closed dialog is not restored.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_TRACK_INFO: {
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				final DialogInterface.OnClickListener onClick =
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								showingTrackInfo = false;
							}
						};
				final DialogInterface.OnCancelListener onCancel =
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								showingTrackInfo = false;
							}
						};
				dialog = new AlertDialog.Builder(this)
						.setCancelable(true)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, onClick)
						.setOnCancelListener(onCancel)
						.create();
				break;
			}
			case DIALOG_WAITING_TRACK_INFO: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the waiting dialog stops the fetch only when a task is running.
				// Without one, the listener does nothing.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						if (Podcast_1604926756_6d64b2eaf5.this.pendingTask != null) {
							pendingTask.cancel(true);
							pendingTask = null;
							pendingAudioItem = null;
							removeDialog(DIALOG_WAITING_TRACK_INFO);
						}
					}
				});
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}

	/**
	 * Prepares the track info dialog contents, or starts loading the
	 * track info while the waiting dialog is shown.
	 *
	 * @param dialogId
	 * @param dialog
	 */
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		// Called before each showing of a managed dialog. For the info dialog, each section and
		// its heading and divider are shown only when its text is non-empty. For the waiting
		// dialog, it starts the right fetch for pendingAudioItem: station query, asset metadata,
		// or URL metadata.
		super.onPrepareDialog(dialogId, dialog);
		switch (dialogId) {
			case DIALOG_TRACK_INFO: {
				if (showingTrackInfo && trackInfoView != null) {
					TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleView != null) {
						final String title =
								trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle :
										getString(R.string.track_has_no_title);
						titleView.setText(title);
					}

					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View divider = trackInfoView.findViewById(R.id.artist_line);
					TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (artistView != null) {
							artistView.setText(trackInfoArtist);
							artistView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (artistView != null) {
							artistView.setVisibility(View.GONE);
						}
					}

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					divider = trackInfoView.findViewById(R.id.album_line);
					TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (albumView != null) {
							albumView.setText(trackInfoAlbum);
							albumView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (albumView != null) {
							albumView.setVisibility(View.GONE);
						}
					}

					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					divider = trackInfoView.findViewById(R.id.year_line);
					TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
					// Set year info
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (yearView != null) {
							yearView.setText(trackInfoYear);
							yearView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (yearView != null) {
							yearView.setVisibility(View.GONE);
						}
					}

					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					divider = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					// Add shoutcast status info
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (shoutcastView != null) {
							shoutcastView.setText(trackInfoShoutcast);
							shoutcastView.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (shoutcastView != null) {
							shoutcastView.setVisibility(View.GONE);
						}
					}

					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					divider = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);

					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (descriptionView != null) {
							descriptionView.setText(trackInfoDescription);
							descriptionView.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so the saved scroll offset is applied after the new text
								// has been laid out. An immediate scrollTo would be clamped to the
								// old content height.
								scrollView.post(new Runnable() {
									@Override
									public void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (descriptionView != null) {
							descriptionView.setVisibility(View.GONE);
						}
					}
				}
				break;
			}
			case DIALOG_WAITING_TRACK_INFO: {
				final AudioItem track = pendingAudioItem;
				if (track != null) {
					// Live streams query the station through Downloader unless their uri equals
					// lastBadHtml. In that case basic info is shown with the empty result.
					if (track.type.isLiveStream()) {
						if (isDifferentFromLastHtml(track.uri)) {
							pendingAudioItem = track;
							final Downloader.DownloadListener2 metadataListener = new Downloader.DownloadListener2() {
								@Override
								public void onDownloadComplete(DownloadResult result) {
									showTrackInfo(track, result);
								}
							};
							Downloader metadataTask = new Downloader(metadataListener);
							pendingTask = metadataTask;
							metadataTask.execute(new String[]{track.uri});
						} else {
							// Show the basic track info without querying the station
							showTrackInfo(track, DownloadResult.empty());
						}
					} else {
						pendingAudioItem = track;
						// The listener may run off the main thread. It fills the fields directly
						// and posts only the dialog swap, and falls back to the track title when
						// the metadata has no title.
						final MetadataListener trackInfoListener = new MetadataListener() {
							@Override
							public void onMetadataLoaded(TrackInfo info) {
								pendingTask = null;
								pendingAudioItem = null;
								trackInfoTitle = info.title != null && info.title.length() > 0 ? info.title : track.title;
								trackInfoArtist = info.artist;
								trackInfoAlbum = info.album;
								trackInfoYear = info.year;
								trackInfoShoutcast = "";
								trackInfoDescription = track.description;
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											removeDialog(DIALOG_WAITING_TRACK_INFO);
											trackInfoScrollY = 0;
											showingTrackInfo = true;
											showDialog(DIALOG_TRACK_INFO);
										}
									});
								}
							}
						};
						if (track.isAsset()) {
							AssetInfoTask assetTask = new AssetInfoTask(trackInfoListener);
							pendingTask = assetTask;
							try {
								String mediaUri = track.uri;
								String audioFolder = playlist != null ? playlist.folder : null;
								// Example: folder "audio" and uri "ep1.mp3" open "audio/ep1.mp3".
								// A null or empty folder opens "ep1.mp3".
								String assetPath = audioFolder != null && !"".equals(audioFolder)
										? audioFolder + "/" + mediaUri : mediaUri;
								assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
							} catch (IOException e) {
								e.printStackTrace();
								pendingTask = null;
								pendingAudioItem = null;
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											removeDialog(DIALOG_WAITING_TRACK_INFO);
											// Show what is known about the track
											trackInfoTitle = track.title;
											trackInfoArtist = "";
											trackInfoAlbum = "";
											trackInfoYear = "";
											trackInfoShoutcast = "";
											trackInfoDescription = track.description;
											trackInfoScrollY = 0;
											showingTrackInfo = true;
											showDialog(DIALOG_TRACK_INFO);
										}
									});
								}
							}
						} else {
							MetadataLoadTask urlTask = new MetadataLoadTask(trackInfoListener);
							pendingTask = urlTask;
							urlTask.execute(new String[]{track.uri});
						}
					}
				} else {
					// With no track to fetch, for example after a restore without a saved item,
					// the waiting dialog is removed in a posted runnable, after this preparation
					// returns.
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								removeDialog(DIALOG_WAITING_TRACK_INFO);
							}
						});
					}
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * The go-to-current-track item is visible only when the service plays this playlist and a
	 * current index exists, the same test the item's handler applies.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Don't show the goto current track item when there is no current track
		boolean showGoto = false;
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			if (playlist != null && audioService != null) {
				final boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				final int itemId = playlist.getCurrentIndex();
				if (playingThisPlaylist && itemId != -1) {
					showGoto = true;
				}
			}
			item.setVisible(showGoto);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Saves the list position and player state each time the screen leaves the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveListState();
		retainingInstance = false;
	}

	/**
	 * For an expandable playlist, what happens on returning from the background depends on the
	 * manager's stored status: EXPANDED expands again, SAVED loads the file with a one-day limit,
	 * and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdLoader.reset();
			// Reload the playlist if necessary
			PlaylistStatus status = Podcast_1604926756_6d64b2eaf5_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Load the saved playlist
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
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * The scroll offset is written only while the info dialog is showing. When it is missing,
	 * onCreate reads the default 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (pendingAudioItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingAudioItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// Save the scroll position of the track info, if available
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
	 * Binding to the player is guarded by two flags, so it is requested once until onStop clears
	 * them. The cache service is both started and bound, so it keeps running after the unbind in
	 * onStop. When the cache is already bound, only its file selection is refreshed. Each receiver
	 * is registered only if its field is null, and onStop unregisters it and nulls the field.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// The player type preference is reread on every start, so changes made in
		// PodcastPreferences apply when the user returns.
		streamType = PodcastPreferences.getPlayerType(this);
		// Bind to the audio service
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", PODCAST_PLAYER_TYPE);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		boolean audioCacheRequested = audioCacheBound || audioCacheStarted;
		// Start and bind to the audio cache service
		if (!audioCacheRequested) {
			audioCacheStarted = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START",
					null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (audioCacheBound && audioCacheService != null) {
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604926756_6d64b2eaf5_cache.dat");
		}

		if (audioCacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null) {
				localBroadcastManager.registerReceiver(audioCacheReceiver, intentFilter);
			}
		}

		// Register for broadcasts from the audio service
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604926756_6d64b2eaf5.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926756_6d64b2eaf5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926756_6d64b2eaf5.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926756_6d64b2eaf5.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926756_6d64b2eaf5.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
			}
		}
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then tears
	 * down in reverse of onStart: sync task, player binding, adapter cache, cache binding,
	 * receivers. The cached views are cleared so they are looked up again after a restart.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable && !Podcast_1604926756_6d64b2eaf5_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		if (adapter != null) {
			adapter.setCache(null);
		}
		AudioCacheService.release(this, audioCacheService);
		if (audioCacheBound) {
			unbindService(cacheConnection);
			audioCacheBound = false;
			audioCacheStarted = false;
			audioCacheService = null;
		}
		if (audioCacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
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
		trackTitleView = null;
		seekBar = null;
		stopRefreshAnimation();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Background check of every playlist entry against the cache. It fixes download flags that
	 * disagree with the files on disk, starts queued downloads, and aligns playing, streaming and
	 * paused statuses with the player. It returns whether anything changed.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

		public CacheSyncTask() {
		}

		@Override
		protected Boolean doInBackground(final Void... params) {
			// Check the items of the playlist against the cache
			final Playlist thisPlaylist = playlist;
			final AudioCacheService cache = audioCacheService;
			final AudioService audioService = Podcast_1604926756_6d64b2eaf5.this.audioService;
			boolean cacheChanged = false;
			if (thisPlaylist != null && cache != null) {
				boolean storageReady = StorageUtils.isStorageAvailable();
				boolean downloadAllowed = StorageUtils.isStreamAllowed();

				AudioItem trackItem;
				int itemCount = thisPlaylist.size();
				int trackIndex;

				// With a connected service, the loop also reconciles playback statuses. Without
				// one, the second loop checks files only.
				if (audioService != null) {
					final boolean urlPlaying =
							thisPlaylist.isSamePlaylist(audioService.getPlaylist());
					AudioItem audioItem;
					if (urlPlaying) {
						audioItem = audioService.getCurrentItem();
					} else {
						// When the service plays another playlist, entries are compared against
						// AudioItem.empty(). itemIsPlaying is used only together with urlPlaying,
						// so no entry counts as playing.
						audioItem = AudioItem.empty();
					}
					String uri;
					for (trackIndex = 0; trackIndex < itemCount; ++trackIndex) {
						// Cancellation is checked once per entry, so onStop ends the loop within
						// one item.
						if (isCancelled()) {
							break;
						}

						trackItem = thisPlaylist.getItem(trackIndex);
						if (trackItem != null) {
							uri = trackItem.uri;
							final boolean itemIsPlaying = trackItem.isSameAs(audioItem);

							if (cache.contains(uri)) {
								CacheItem cacheItem = cache.getCacheItem(uri);
								// For entries flagged as downloaded, the entry is marked not
								// downloaded when storage is not ready, the file name is empty, or
								// the file no longer exists.
								if (cacheItem.downloaded) {
									// A downloaded entry whose storage is unavailable, whose file
									// name is empty, or whose file is gone has its flag cleared.
									boolean alreadyCached = false;
									if (storageReady && cache != null) {
										if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
											final File cachedFile = new File(cache.getFilePath(cacheItem.fileName));
											if (cachedFile.exists()) {
												alreadyCached = true;
											}
										}
									}
									if (!alreadyCached) {
										cache.setDownloaded(uri, false);
										cacheChanged = true;
									}
								} else {
									// An unflagged DOWNLOADED entry is either confirmed or reset
									// to NONE. Either way it counts as a change, so the list is
									// redrawn.
									if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
										boolean alreadyCached = false;
										if (storageReady && cache != null) {
											if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
												final File cachedFile = new File(cache.getFilePath(cacheItem.fileName));
												if (cachedFile.exists()) {
													alreadyCached = true;
												}
											}
										}
										if (alreadyCached) {
											cache.setDownloaded(uri, true);
										} else {
											cache.setStatus(uri, CacheItem.CacheStatus.NONE);
										}
										cacheChanged = true;
									}
								}

								final CacheItem.CacheStatus status = cacheItem.status;
								// Queued remote, non-live entries are handed to the cache for
								// download, but only while StorageUtils.isStreamAllowed() reports
								// true.
								if (downloadAllowed && status == CacheItem.CacheStatus.QUEUED) {
									if (trackItem.isRemote() && !trackItem.type.isLiveStream()) {
										cache.download(trackItem.uri, false);
									}
								} else if (status == CacheItem.CacheStatus.PLAYING ||
										status == CacheItem.CacheStatus.STREAMING) {
									// A stale PLAYING or STREAMING entry that is not the service's
									// current item of this playlist becomes STOPPED.
									if (!urlPlaying || !itemIsPlaying) {
										// Only the current item can be playing
										cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
										cacheChanged = true;
									}
								}
							}

							// Example: the current item playing over the network becomes
							// STREAMING, playing from a file becomes PLAYING, paused becomes
							// PAUSED. A stopped player leaves the status as the checks above set
							// it.
							if (urlPlaying && itemIsPlaying) {
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
										cacheChanged = true;
									} else {
										cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
										cacheChanged = true;
									}
								} else if (audioService.isPaused()) {
									cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
									cacheChanged = true;
								}
							}
						}
					}
				} else {
					String uri;
					for (trackIndex = 0; trackIndex < itemCount; ++trackIndex) {
						if (isCancelled()) {
							break;
						}
						trackItem = thisPlaylist.getItem(trackIndex);
						if (trackItem != null) {
							uri = trackItem.uri;
							if (cache.contains(uri)) {
								CacheItem cacheItem = cache.getCacheItem(uri);
								if (cacheItem.downloaded) {
									boolean alreadyCached = false;
									if (storageReady && cache != null) {
										if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
											final File cachedFile = new File(cache.getFilePath(cacheItem.fileName));
											if (cachedFile.exists()) {
												alreadyCached = true;
											}
										}
									}
									if (!alreadyCached) {
										cache.setDownloaded(uri, false);
										cacheChanged = true;
									}
								} else {
									if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
										boolean alreadyCached = false;
										if (storageReady && cache != null) {
											if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
												final File cachedFile = new File(cache.getFilePath(cacheItem.fileName));
												if (cachedFile.exists()) {
													alreadyCached = true;
												}
											}
										}
										if (alreadyCached) {
											cache.setDownloaded(uri, true);
										} else {
											cache.setStatus(uri, CacheItem.CacheStatus.NONE);
										}
										cacheChanged = true;
									}
								}
							}
						}
					}
				}
			}
			return cacheChanged;
		}

		@Override
		protected void onPostExecute(final Boolean cacheChanged) {
			if (!isCancelled() && cacheChanged && Podcast_1604926756_6d64b2eaf5.this.recyclerView != null) {
				final RecyclerView.Adapter adapter = Podcast_1604926756_6d64b2eaf5.this.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected void onCancelled() {
		}

	}

	/**
	 * Updates the UI with an updated cache state.
	 */

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String mediaUriText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (mediaUriText != null && mediaUriText.length() > 0 && playlist != null) {
					playlist.indexOfUri(mediaUriText);
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String mediaUriText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (mediaUriText != null && mediaUriText.length() > 0 && playlist != null) {
					int trackIndex = playlist.indexOfUri(mediaUriText);
					if (trackIndex != -1) {
						final int duration = Toast.LENGTH_LONG;
						Toast.makeText(Podcast_1604926756_6d64b2eaf5.this, R.string.downloaded_file_deleted, duration).show();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (filename != null &&
						(filename.equals("audio_cache.dat") || filename.equals("Podcast_1604926756_6d64b2eaf5_cache.dat"))) {
					// The cache was loaded, so sync the playlist with it
					startCacheSync();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				// Not used
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (message != null && message.length() > 0) {
					Toast.makeText(Podcast_1604926756_6d64b2eaf5.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Updates the UI with an updated player state.
	 */

	public class AudioServiceReceiver extends BroadcastReceiver {

		/**
		 * Handles player broadcasts. Everything is dropped unless the service plays this screen's
		 * playlist. STATE_CHANGED redraws the list. POSITION_CHANGED moves the seek bar, if there
		 * is one, to SEEK_POSITION (default 0). ERROR puts the message in the status line.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// Ignore the message if this playlist is not the one being played
			if (!isPlayingPlaylist()) {
				return;
			}
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				final String stateText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				final int type = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int position = intent.getIntExtra(
							"com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					if (currentTimeView == null) {
						currentTimeView = (TextView) findViewById(R.id.time_current);
					}
					if (currentTimeView != null) {
						currentTimeView.setText(FormatUtils.formatMilliseconds(position));
					}
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Now playing text is not used here
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes are not handled here
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (message != null) {
					setStatusText(message);
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// No handling for these broadcasts
			if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
			}
		}

	}

	/**
	 * Updates the playlist when the playlist manager has loaded or expanded it.
	 */

	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Podcast_1604926756_6d64b2eaf5.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// updateService is computed against the old playlist, before the field is replaced
				// below. The service is updated afterwards only if it had no playlist or held this
				// one.
				final boolean updateService = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode defaultRepeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode defaultShuffleMode = getShuffleMode();
				final Playlist loadedPlaylist = Podcast_1604926756_6d64b2eaf5_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = defaultRepeatMode;
					playlist.shuffleMode = defaultShuffleMode;
					syncServicePlaylist(playlist);
					setupRecycler();
					// Saving right after a load keeps the saved file current. PLAYLIST_SAVED needs
					// no handling.
					savePlaylist();
					if (updateService) {
						audioService.setPlaylist(playlist);
						audioService.playerType = PODCAST_PLAYER_TYPE;
					}
					supportInvalidateOptionsMenu();
				}

			} else if ("com.mivorio.dev468896.app500418.Podcast_1604926756_6d64b2eaf5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();

			} else if ("com.mivorio.dev468896.app500418.Podcast_1604926756_6d64b2eaf5.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				final boolean updateService = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode defaultRepeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode defaultShuffleMode = getShuffleMode();
				final Playlist loadedPlaylist = Podcast_1604926756_6d64b2eaf5_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = defaultRepeatMode;
					playlist.shuffleMode = defaultShuffleMode;
					syncServicePlaylist(playlist);
					setupRecycler();
					if (updateService) {
						audioService.setPlaylist(playlist);
						audioService.playerType = PODCAST_PLAYER_TYPE;
					}
					supportInvalidateOptionsMenu();
				}
				// The animation stops even when the manager returned no playlist.
				stopRefreshAnimation();

			} else if ("com.mivorio.dev468896.app500418.Podcast_1604926756_6d64b2eaf5.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to do

			} else if ("com.mivorio.dev468896.app500418.Podcast_1604926756_6d64b2eaf5.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusExtra = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (statusExtra != null) {
					// valueOf throws IllegalArgumentException for a status name the enum does not
					// contain. ERROR_EXPANDING is the only status acted on here.
					PlaylistStatus status = PlaylistStatus.valueOf(statusExtra);
					switch (status) {
						case ERROR_EXPANDING: {
							stopRefreshAnimation();
							// The feed could not be had: say so rather than leave the list empty.
							Toast.makeText(Podcast_1604926756_6d64b2eaf5.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
							break;
						}

						default:
							break;
					}
				}
			}
		}
	}

}
