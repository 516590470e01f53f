/*
 * Shows a podcast playlist in a RecyclerView and drives playback through a bound audio service and
 * a bound download cache service. onStart binds both services and registers local broadcast
 * receivers. onStop may save the playlist, cancels the cache sync task, unbinds both services and
 * unregisters the receivers. The playlist is built from resource arrays at once, or, when it is
 * expandable, comes from a playlist manager service that loads a saved JSON file or expands the
 * feed and answers by broadcast. Context menu entries carry an action group id and the row
 * position, which onContextItemSelected maps back to play, download, ringtone, share or cache
 * actions. A track info dialog is filled by background lookups, and its fields are kept across
 * recreation in the saved instance state.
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
 * The activity is its own click and context-menu listener for PlaylistAdapter2, which is why
 * refreshAdapter passes this for several constructor arguments.
 */
public class Podcast_1604905490_98cb90a0b8 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {

	/**
	 * Managed dialog ids for showDialog, removeDialog, onCreateDialog and onPrepareDialog.
	 * TrackInfoErrorTask removes dialog 3 by its literal value, so GETTING_TRACK_INFO_DIALOG must
	 * stay 3.
	 */
	private final static int TRACK_INFO_DIALOG = 2;
	private final static int GETTING_TRACK_INFO_DIALOG = 3;
	/**
	 * Extra keys read by the playlist manager service: the JSON file name, and the age limit in
	 * milliseconds that loadPlaylist sends.
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE = "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Static, so it is shared by every instance; when false, onCreateItemContextMenu leaves out
	 * the two download entries.
	 */
	private static boolean shouldSupportFile = true;
	/**
	 * Static helper that isAdEnabled asks; one instance serves every copy of this activity.
	 */
	private static MivorioActivity.AdHelper adSettings = new MivorioActivity.AdHelper();
	/**
	 * Written by applyColors for any index other than -1.
	 */
	private int playbackIndex;
	private String statusText;
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	/**
	 * cacheBinding is set before bindService in onStart, so a second onStart before the connection
	 * arrives does not bind twice; onStop clears both flags only when the service was bound.
	 */
	private boolean cacheBound;
	private boolean cacheBinding;
	private AudioCacheService cacheService;
	private AudioCacheServiceReceiver cacheReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager localBroadcast;
	/**
	 * Replaced each time a service connects or the cache reports a loaded file; onStop cancels
	 * only the task held here.
	 */
	private CacheSyncTask cacheSyncTask;
	private View trackInfoView;
	/**
	 * The trackInfo fields feed onPrepareDialog for the track info dialog and are written to and
	 * read back from the saved instance state.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;
	/**
	 * Kept so that cancelling the progress dialog, or onDestroy, can cancel the running lookup.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Volatile because it is read by isNewHtml and may be written from other threads; a stream uri
	 * equal to it gets an empty result without a lookup.
	 */
	volatile String lastBadHtml;
	private boolean playlistIsExpandable;
	/**
	 * When true and no autoPlayTrack is set, the first track plays once the audio service connects
	 * or refreshAdapter runs; both paths clear it so playback starts only once.
	 */
	private boolean playOnLoad;
	/**
	 * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshItem;
	/**
	 * refreshInProgress means the refresh spinner should run as soon as the options menu exists;
	 * needRefreshAction decides whether the refresh item stays in the menu at all.
	 */
	private boolean refreshInProgress;
	private boolean needRefreshAction;
	/**
	 * True while the track info dialog is up; its OK button and its cancel listener both clear it.
	 */
	boolean showingTrackInfo;
	private Playlist playlist;
	private CacheSnapshot audioSource;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
	/**
	 * Passed to ActivityUtils.getActivityTitle when share text would otherwise be empty.
	 */
	int selectedIndex = -1;
	/**
	 * Ringtone request held across the permission dialogs and the system settings screen; -1 in
	 * either field means nothing is pending, and every outcome path resets both.
	 */
	private int pendingRingtoneType = -1;
	private int pendingPosition = -1;
	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private PlayerType playbackMode = PlayerType.STREAM;
	/**
	 * One Toast reused by setRepeatMode, so quick repeated changes replace the shown text rather
	 * than queue new toasts.
	 */
	private Toast toast = null;
	private int sentinelIndex = 0xdfffffff;
	private int sentinelTrack = 0xdfffffff;
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * Gate the ringtone, notification, alarm and share actions in onContextItemSelected;
	 * shareEnabled also decides whether the share entry is added to the context menu.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	private boolean blinkVisible = false;
	/**
	 * Built while the activity is constructed, so its posts run on that thread's looper;
	 * showTrackInfo and the track info lookups post dialog work through it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Read from the default display in onCreate.
	 */
	private int displayRotation = -1;
	/**
	 * Track index from the launching intent's AutoPlayTrack extra on a fresh start; -1 means no
	 * track was requested.
	 */
	private int autoPlayTrack = -1;
	/**
	 * Connection to AudioService; on connect it reconciles the activity's playlist with the
	 * service's, syncs cache state and performs any pending auto play.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is a WeakBinder whose reference yields the service; if that reference is
			// empty, audioService is null and the block below is skipped.
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			serviceBound = true;
			if (playlist != null && audioService != null) {
				Playlist currentPlaylist = audioService.getPlaylist();
				// Three outcomes: a service with no playlist or an empty one is given this
				// playlist; a service holding the same playlist has its copy adopted so activity,
				// adapter and service share one object; a service playing some other playlist is
				// left alone.
				if (currentPlaylist == null || currentPlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
				} else if (playlist.isSamePlaylist(currentPlaylist)) {
					// Service already has the playlist. Adopt the representation from the service.
					playlist = currentPlaylist;
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
					PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
					if (adapter != null) {
						adapter.setPlaylist(currentPlaylist);
					}
				}
				// Reconciles the cache records with the service now that the service's current
				// track is known.
				cacheSyncTask = new CacheSyncTask();
				if (cacheSyncTask != null) {
					cacheSyncTask.execute();
				}
				// An explicit track from the launching intent wins over playOnLoad; both are
				// cleared so a later reconnection does not start playback again.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					playOnLoad = false;
				} else if (playOnLoad) {
					playTrack(0);
					playOnLoad = false;
				}
			}
			// Rebuilds the menu so onPrepareOptionsMenu can show goto_current_track now that the
			// service is known.
			supportInvalidateOptionsMenu();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	};
	/**
	 * Connection to AudioCacheService; on connect it selects the cache files, gives the cache to
	 * the adapter and starts a sync.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			// Same WeakBinder unwrapping as the audio connection; the calls below assume the
			// reference still holds the service.
			cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			cacheBound = true;
			// The shared audio_cache.dat file is handed to mergeAndDelete, then this activity's
			// own cache file becomes current; onStart repeats both calls when the cache is already
			// bound.
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Podcast_1604905490_98cb90a0b8_cache.dat");
			// Autoplay is switched back on only when the service is playing this same playlist.
			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
				audioService.setAutoPlay(true);
			}
			// Rows read download and position state from the cache through the adapter.
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache(cacheService);
			}
			cacheSyncTask = new CacheSyncTask();
			if (cacheSyncTask != null) {
				cacheSyncTask.execute();
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			audioSource = null;
			// The adapter drops its cache reference so rows stop reading state from a disconnected
			// service.
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache((CacheSnapshot) null);
			}
		}
	};
	/**
	 * Each tick toggles the current time view; blinkVisible flips after every tick, so successive
	 * runs alternate between visible and invisible.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {

		@Override
		public final void run() {
			if (currentTimeView != null) {
				if (blinkVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				blinkVisible = !blinkVisible;
			}
		}
	});
	/**
	 * Copies the service's playback position into the seek bar and the time label, then reposts
	 * itself after 1000 ms only while the service is playing, so the loop ends by itself when
	 * playback stops.
	 */
	private Runnable progressUpdater = new Runnable() {

		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					String formattedPosition;
					int position = audioService.getPosition();
					// A position of -1 means none is known; the label then shows 0:00.
					if (position != -1) {
						formattedPosition = FormatUtils.formatMilliseconds(position);
						seekBar.setProgress(position);
					} else {
						formattedPosition = "0:00";
						seekBar.setProgress(position);
					}
					// The time view is looked up lazily because the layout may not contain it when
					// the runnable is first built.
					if (currentTimeView == null) {
						currentTimeView = (TextView) findViewById(R.id.time_current);
					}
					if (currentTimeView != null) {
						currentTimeView.setText(formattedPosition);
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
			}
		}
	};

	/**
	 * Collapses the refresh action view and clears the flag so onCreateOptionsMenu does not start
	 * the spinner again.
	 */
	private void stopRefreshProgress() {
		if (refreshItem != null) {
			MenuItemCompat.collapseActionView(refreshItem);
		}
		refreshInProgress = false;
	}

	/**
	 * The playlist is not put in the intent; it goes through the manager's static
	 * setCurrentPlaylist, which must be set before the SAVE intent starts the service.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905490_98cb90a0b8.PlaylistManager.action.SAVE", null, this, Podcast_1604905490_98cb90a0b8_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, "Podcast_1604905490_98cb90a0b8_playlist.json");
		Podcast_1604905490_98cb90a0b8_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Wraps createPlayIntent in a service PendingIntent with flags 0; the caller's request code
	 * keeps PendingIntents for different tracks distinct, which is why onContextItemSelected takes
	 * a fresh code from RequestCodes.next.
	 */
	static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int currentIndex, String title, int requestCode) {
		Intent intent = createPlayIntent(context, playlist, currentIndex, title);
		return PendingIntent.getService(context, requestCode, intent, 0);
	}

	/**
	 * Builds a PLAY intent for AudioService with the track index, player type 2, the playlist id,
	 * the manager's action prefix and an optional title. It also carries a second PendingIntent,
	 * with its own fresh request code, that starts the manager's load of the saved playlist JSON
	 * file.
	 */
	private static Intent createPlayIntent(Context context, Playlist playlist, int currentIndex, String title) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentIndex);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		}
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604905490_98cb90a0b8_PlaylistManager.getActionPrefix());
		// The title extra is added only when it is non-empty.
		if (title != null && !title.isEmpty()) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		}
		Intent loadIntent = Podcast_1604905490_98cb90a0b8_PlaylistManager.createLoadIntent(context, "Podcast_1604905490_98cb90a0b8_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
		return intent;
	}

	/**
	 * Builds share text of the form title (artist, album, date) uri. For example, title "Ep 1",
	 * artist "Ann", no album and year "2019" give "Ep 1 (Ann, <formatted date>) " followed by the
	 * uri. An item with no title gives just its uri. The result is always passed through
	 * R.string.listening_to, even when no part was found.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String currentText = "";
		if (item != null) {
			String trackTitle = item.title;
			if (trackTitle != null && trackTitle.length() > 0) {
				boolean hasArtist = item.artist != null && item.artist.length() > 0;
				boolean hasAlbum = item.album != null && item.album.length() > 0;
				boolean hasYear = item.year != null && item.year.length() > 0;
				// The parenthesis is added only when at least one of artist, album or year is
				// present; commas go only between parts that exist.
				if (hasArtist || hasAlbum || hasYear) {
					trackTitle += " (";
					if (hasArtist) {
						trackTitle += item.artist;
						if (hasAlbum) {
							trackTitle += ", " + item.album;
						}
						if (hasYear) {
							// The year string is parsed into a Date and shown as an abbreviated
							// date in the device locale.
							Date d = DateParser.parse(item.year);
							trackTitle += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasAlbum) {
						trackTitle += item.album;
						if (hasYear) {
							Date d = DateParser.parse(item.year);
							trackTitle += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasYear) {
						Date d = DateParser.parse(item.year);
						trackTitle += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					trackTitle += ")";
				}
				// A title is always non-empty here, so the uri always follows after a single
				// space.
				currentText = trackTitle;
				if (currentText.length() > 0) {
					currentText += " ";
				}
				currentText += item.uri;
			} else {
				// Without a title only a non-empty uri is used; otherwise the text stays empty.
				String trackUri = item.uri;
				if (trackUri != null && trackUri.length() > 0) {
					currentText = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, currentText);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * The manager receives the age limit in milliseconds; onCreate passes 0 or 86400000 (one day),
	 * and onRestart passes one day.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905490_98cb90a0b8.PlaylistManager.action.LOAD", null, this, Podcast_1604905490_98cb90a0b8_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, "Podcast_1604905490_98cb90a0b8_playlist.json");
		intent.putExtra(EXTRA_MAX_AGE, maxAge);
		startService(intent);
	}

	/**
	 * Clears the task and item first, so cancelling the progress dialog no longer has a lookup to
	 * cancel. The dialog work is posted through handler, so it runs on the handler's thread
	 * whichever thread calls this method.
	 */
	private void showTrackInfo(final AudioItem item, final DownloadResult result) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {

				@Override
				public final void run() {
					removeDialog(GETTING_TRACK_INFO_DIALOG);
					String description;
					// A null result and the shared DownloadResult.empty() instance, compared by
					// identity, both give an empty description and the bare item title.
					if (result == null || result == DownloadResult.empty()) {
						description = "";
						trackInfoTitle = item.title;
					} else {
						// The platform line separator joins the lines of the dialog text.
						final String SEP = System.getProperty("line.separator");
						if (result.getSongTitle().length() > 0) {
							// The result's song title follows the title after a blank line.
							trackInfoTitle = item.title + SEP + SEP + result.getSongTitle();
						} else {
							trackInfoTitle = item.title;
						}
						// online 0 reads as offline and any other value as online. Each
						// listener and bitrate figure goes on its own line.
						description = getString(result.online == 0 ? R.string.metadata_status_offline : R.string.metadata_status_online)
							+ SEP + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)
							+ SEP + getString(R.string.metadata_peak_listeners, result.peakListeners)
							+ SEP + getString(R.string.metadata_max_listeners, result.maxListeners)
							+ SEP + getString(R.string.metadata_bitrate, result.bitrate);
					}
					// The stream status text is shown in the shoutcast section. Artist, album and
					// year are blanked so onPrepareDialog hides those sections, and the scroll
					// offset restarts at the top.
					trackInfoShoutcast = description;
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(TRACK_INFO_DIALOG);
					isNewHtml(item.uri);
				}

			});
		}
	}

	/**
	 * Static entry point that callback classes holding the activity use to deliver a lookup
	 * result.
	 */
	static void deliverTrackInfo(Podcast_1604905490_98cb90a0b8 activity, AudioItem item, DownloadResult result) {
		activity.showTrackInfo(item, result);
	}

	/**
	 * False for a null cache or a null or empty path; otherwise the path is mapped through the
	 * cache's getFilePath and the file's presence on disk decides.
	 */
	static boolean isCachedFilePresent(AudioCacheService cache, String path) {
		return cache != null && path != null && path.length() > 0
			&& new File(cache.getFilePath(path)).exists();
	}

	/**
	 * One listener serves both buttons and tells them apart by its which argument; the cancel
	 * listener covers back presses and touches outside the dialog.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener buttonListener, DialogInterface.OnCancelListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
			.setPositiveButton(android.R.string.ok, buttonListener)
			.setNegativeButton(android.R.string.cancel, buttonListener)
			.setOnCancelListener(cancelListener)
			.create()
			.show();
	}

	/**
	 * A null uri counts as not new, and so does a uri equal to lastBadHtml.
	 */
	private boolean isNewHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Lowercases the literal and appends the suffix, giving "podcast_event".
	 */
	private static String getEventPrefix() {
		return "Podcast".toLowerCase() + "_event";
	}

	/**
	 * Checks the external storage write permission before setting a ringtone. The type (1, 2 or 3)
	 * doubles as the permission request code, so onRequestPermissionsResult can tell which sound
	 * to set. When a rationale is due, a confirm dialog comes first; when permission is already
	 * granted, the ringtone is set at once.
	 */
	private void requestWriteSettingsPermission(int type, int position) {
		pendingRingtoneType = type;
		pendingPosition = position;

		final String permission = "android.permission.WRITE_EXTERNAL_STORAGE";

		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {

					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// pendingRingtoneType holds the same value as type, so the request
								// code matches the direct request below.
								ActivityCompat.requestPermissions(Podcast_1604905490_98cb90a0b8.this, new String[]{permission}, pendingRingtoneType);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingRingtoneType = -1;
								pendingPosition = -1;
						}
					}
				},
					new DialogInterface.OnCancelListener() {

						@Override
						public final void onCancel(DialogInterface dialog) {
							pendingRingtoneType = -1;
							pendingPosition = -1;
						}
					});
				// The result arrives later in onRequestPermissionsResult; the pending fields stay
				// set until then.
				return;
			}
			ActivityCompat.requestPermissions(this, new String[]{permission}, type);
			return;
		}
		// request codes 1, 2, 3 map to ringtone types 1, 2, 4
		switch (type) {
			case 1:
				setRingtone(position, 1);
				break;
			case 2:
				setRingtone(position, 2);
				break;
			case 3:
				setRingtone(position, 4);
				break;
			default:
				break;
		}
		// The direct path finishes here, so the pending request is cleared.
		pendingRingtoneType = -1;
		pendingPosition = -1;
	}

	/**
	 * Keeps the text for onSaveInstanceState and writes it to the track title view. That view is
	 * looked up lazily because playTrack and onStop null it.
	 */
	private void setStatusText(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Asks the user to allow writing system settings. The positive button opens this package's
	 * MANAGE_WRITE_SETTINGS screen with request code 50, and onActivityResult resumes with the
	 * pending type and position.
	 */
	private void setRingtoneWithPermission(int type, int position) {
		pendingRingtoneType = type;
		pendingPosition = position;

		showConfirmDialog(getString(R.string.write_settings_permission_request),
		new DialogInterface.OnClickListener() {

			@Override
			public final void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
						intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
						startActivityForResult(intent, 50);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingRingtoneType = -1;
						pendingPosition = -1;
				}
			}
		},
			new DialogInterface.OnCancelListener() {

				@Override
				public final void onCancel(DialogInterface dialog) {
					pendingRingtoneType = -1;
					pendingPosition = -1;
				}
			});
	}

	/**
	 * Checks in order: external storage mounted, playlist present, valid position, not a live
	 * stream, and a phone radio when the type is TYPE_RINGTONE. Each failure shows its own toast;
	 * otherwise SetRingtoneService gets the item, the playlist folder and the ringtone type.
	 */
	private void setRingtone(int position, int type) {
		if (isExternalStorageMounted()) {
			if (playlist == null) {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.type.isLiveStream()) {
						// getRingtoneTypeName throws for any type other than 1, 2 or 4; every
						// caller in this class passes only those values.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Makes the position current in the playlist, takes the item from the adapter and does nothing
	 * without both an item and a service. The service gets this playlist and a PLAY intent for the
	 * position. If the service is not bound, the same intent is used to bind.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		AudioItem item;
		if (adapter != null) {
			item = adapter.getItem(position);
		} else {
			item = null;
		}
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
			if (cacheService != null) {
				// A saved cache position resumes the track; a negative value means none is saved,
				// so no SEEK_TO extra is added.
				int seekTo = cacheService.getPosition(item.uri);
				if (seekTo >= 0) {
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
				}
			}
			startService(intent);
			// Nulled so the next setStatusText looks the title view up again.
			trackTitleView = null;
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Maps RingtoneManager types 1, 2 and 4 to string resources; any other value, for example 3,
	 * throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		int name;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				name = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return getString(name);
	}

	@Override
	protected final void applyColors(int newIndex, int oldIndex) {
		if (newIndex != -1) {
			playbackIndex = newIndex;
		}
	}

	/**
	 * Dispatches on the tapped view's id. Play sends the playlist's current index, or 0 without a
	 * playlist; pause and stop need a connected service.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int currentIndex = 0;
					if (playlist != null) {
						currentIndex = playlist.getCurrentIndex();
					}
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					startService(intent);
					getEventPrefix();
					getString(R.string.Podcast_1604905490_98cb90a0b8_activity_title);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				// When the service plays this playlist it is told to step; otherwise only the
				// local current index moves and the rows are redrawn, and without a playlist a
				// toast explains why nothing happened.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle) {
				Playlist.ShuffleMode newShuffleMode;
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					newShuffleMode = Playlist.ShuffleMode.SHUFFLE;
					getString(R.string.audio_shuffle_is_on);
				} else {
					newShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
					getString(R.string.audio_shuffle_is_off);
				}
			} else if (viewId == R.id.indicator_repeat) {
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
	}

	/**
	 * The menu item id is the row position given to menu.add in onCreateItemContextMenu, and the
	 * group id selects the action; an id of -1 goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}
		int groupId = item.getGroupId();
		// Stores the chosen item and opens the progress dialog; onPrepareDialog for that dialog
		// starts the lookup.
		if (groupId == 6) {
			if (playlist != null) {
				AudioItem selected = playlist.getItem(itemId);
				if (selected != null) {
					trackInfoItem = selected;
					showDialog(GETTING_TRACK_INFO_DIALOG);
				}
			}
			return true;
		}
		// For the three sound types, a device that can already write settings (every device below
		// API 23) goes straight to the storage permission check; otherwise the user is first sent
		// to the write settings screen.
		switch (groupId) {
			case 1:
				if (ringtoneEnabled) {
					if (canWriteSettings()) {
						requestWriteSettingsPermission(1, itemId);
					} else {
						setRingtoneWithPermission(1, itemId);
					}
				}
				break;
			case 2:
				if (notificationEnabled) {
					if (canWriteSettings()) {
						requestWriteSettingsPermission(2, itemId);
					} else {
						setRingtoneWithPermission(2, itemId);
					}
				}
				break;
			case 3:
				if (alarmEnabled) {
					if (canWriteSettings()) {
						requestWriteSettingsPermission(3, itemId);
					} else {
						setRingtoneWithPermission(3, itemId);
					}
				}
				break;
			// Shares the selected item's text as plain text through ACTION_SEND; a missing
			// playlist or item shows a toast and no chooser.
			case 4:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem selected = playlist.getItem(itemId);
						if (selected != null) {
							String nowPlaying = buildNowPlayingText(selected);
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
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
			// Download and play. The cache download carries a play PendingIntent for this row;
			// when the cache is not bound, the same request goes to the cache service as a
			// DOWNLOAD intent with AUTOPLAY and AUTOPLAY_INTENT extras. Items that are not
			// downloadable, and live streams, are skipped.
			case 11:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(itemId);
					if (selected != null && selected.isDownloadable() && !selected.type.isLiveStream()) {
						int requestCode = RequestCodes.next();
						PendingIntent playIntent = createPlayPendingIntent(this, playlist, itemId, selected.title, requestCode);
						if (playIntent != null) {
							if (cacheService != null) {
								cacheService.download(selected.uri, false, true, playIntent);
							} else {
								Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selected.uri);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
								startService(intent);
							}
							getEventPrefix();
							getString(R.string.Podcast_1604905490_98cb90a0b8_activity_title);
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			// Download only: the same two routes as download and play, with autoplay off.
			case 12:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(itemId);
					if (selected != null && selected.isDownloadable() && !selected.type.isLiveStream()) {
						if (cacheService == null) {
							Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selected.uri);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
							startService(intent);
						} else {
							cacheService.download(selected.uri, false);
						}
					}
				}
				break;
			// Cancelling needs a bound cache; without one nothing happens.
			case 13:
				if (playlist != null && cacheService != null) {
					AudioItem selected = playlist.getItem(itemId);
					if (selected != null) {
						cacheService.cancelDownload(selected.uri);
					}
				}
				break;
			// Stream and play both go through playTrack; whether the audio comes from the cache or
			// the network is left to the service.
			case 14:
			case 15:
				playTrack(itemId);
				getEventPrefix();
				getString(R.string.Podcast_1604905490_98cb90a0b8_activity_title);
				break;
			// Pause and stop act only when the row is the current track of the playlist the
			// service holds.
			case 16:
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			// Rewind. For the service's current track it seeks to 0 and clears the saved cache
			// position; for any other row only the saved position is reset, which needs a bound
			// cache. Rows are redrawn only when something was rewound.
			case 18:
				if (audioService != null && playlist != null) {
					boolean rewound = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setPosition(playlist.getUri(itemId), 0);
						}
						rewound = true;
					} else if (cacheService != null) {
						cacheService.setPosition(playlist.getUri(itemId), 0);
						rewound = true;
					}
					if (rewound) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Delete goes to the bound cache, or to the cache service as a DELETE intent when it
			// is not bound.
			case 19:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(itemId);
					if (selected != null) {
						if (cacheService == null) {
							Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selected.uri);
							startService(intent);
						} else {
							cacheService.delete(selected.uri);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}
		// Reached only by the handled groups; unknown groups returned the superclass answer above.
		return true;
	}

	/**
	 * The list of activity class names comes from a string array resource.
	 */
	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * True only when the external storage state is MEDIA_MOUNTED; a read-only mount does not
	 * count.
	 */
	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	@Override
	protected final boolean isHomeActivity() {
		return false;
	}

	@Override
	protected final boolean isAdEnabled() {
		return adSettings.isEnabled(this, "none");
	}

	@Override
	protected final String getActivityType() {
		return "Podcast";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604905490_98cb90a0b8_activity_title);
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Opens the episode screen for the row. The playlist goes through the manager's static
	 * setCurrentPlaylist rather than the intent, and CLEAR_TOP reuses an episode screen already in
	 * the task. The launch waits for an interstitial ad through IntentLauncher. Negative indexes
	 * are ignored.
	 */
	@Override
	public final void onItemClick(int index) {
		if (index < 0) {
			return;
		}
		Intent intent = new Intent(this, Podcast_1604905490_98cb90a0b8_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", index);
		Podcast_1604905490_98cb90a0b8_PlaylistManager.setCurrentPlaylist(playlist);
		AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
	}

	/**
	 * Builds the row menu from the cache and player state; each entry's group id is the action and
	 * its item id is the row. Cache-based entries appear only while the cache is bound, while
	 * share depends only on shareEnabled.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (cacheService != null) {
				boolean isCurrent;
				// This branch is for remote downloadable items not yet in the cache; the else
				// branch covers cached, local and non-downloadable items.
				if (item != null && item.isDownloadable() && !item.isLocalFile() && !cacheService.isCached(item.uri)) {
					if (shouldSupportFile) {
						CacheItem.CacheStatus status;
						// Downloading is offered unless the item is already QUEUED, DOWNLOADING,
						// DOWNLOADED or PLAYING. For example, status NONE adds both download
						// entries, while STREAMING adds only the plain download.
						boolean canDownload = cacheService != null
							&& (status = cacheService.getStatus(item.uri)) != CacheItem.CacheStatus.QUEUED
							&& status != CacheItem.CacheStatus.DOWNLOADING
							&& status != CacheItem.CacheStatus.DOWNLOADED
							&& status != CacheItem.CacheStatus.PLAYING;
						if (canDownload) {
							if (cacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
								menu.add(11, position, Menu.NONE, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, position, Menu.NONE, R.string.audio_context_menu_download);
						}
					}
					if (cacheService != null && cacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
						menu.add(13, position, Menu.NONE, R.string.audio_context_menu_cancel_download);
					}
					CacheItem.CacheStatus streamStatus;
					// Streaming is offered unless the item is already STREAMING, DOWNLOADING,
					// DOWNLOADED or PLAYING.
					boolean canStream = cacheService != null
						&& (streamStatus = cacheService.getStatus(item.uri)) != CacheItem.CacheStatus.STREAMING
						&& streamStatus != CacheItem.CacheStatus.DOWNLOADING
						&& streamStatus != CacheItem.CacheStatus.DOWNLOADED
						&& streamStatus != CacheItem.CacheStatus.PLAYING;
					if (canStream) {
						menu.add(14, position, Menu.NONE, R.string.audio_context_menu_stream);
					}
					// Current means the service holds this same playlist and this row is its
					// current index.
					isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (isCurrent && audioService.isPlaying()) {
						menu.add(16, position, Menu.NONE, R.string.audio_context_menu_pause);
					}
					// For the current track, rewind depends on the service's live position; for
					// other rows it depends on a position saved in the cache.
					if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, position, Menu.NONE, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, position, Menu.NONE, R.string.audio_context_menu_rewind);
						}
					} else if (cacheService.getPosition(item.uri) > 0) {
						menu.add(18, position, Menu.NONE, R.string.audio_context_menu_rewind);
					}
				} else {
					isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					// The playlist's state is copied from the service in mergePlaylists, so it
					// reflects playback even for rows that are not current.
					AudioService.PlaybackState state = playlist.state;
					// Play is offered unless this row is the current track and is already playing.
					if (!isCurrent || state != AudioService.PlaybackState.Playing) {
						menu.add(15, position, Menu.NONE, R.string.audio_context_menu_play);
					}
					if (isCurrent) {
						if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
							menu.add(16, position, Menu.NONE, R.string.audio_context_menu_pause);
						}
						if (state != AudioService.PlaybackState.Stopped) {
							menu.add(17, position, Menu.NONE, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, position, Menu.NONE, R.string.audio_context_menu_rewind);
						}
					} else if (cacheService.getPosition(item.uri) > 0) {
						menu.add(18, position, Menu.NONE, R.string.audio_context_menu_rewind);
					}
					// Delete is offered only for items the cache holds.
					if (item != null && cacheService.isCached(item.uri)) {
						menu.add(19, position, Menu.NONE, R.string.audio_context_menu_delete);
					}
				}
			}

			if (shareEnabled) {
				menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Returns true unless the device reports no phone radio.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Below API 23 there is no separate permission to write system settings, so this is true; from
	 * API 23 Settings.System.canWrite decides.
	 */
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	/**
	 * Request code 50 is the return from the write settings screen. If writing is now allowed and
	 * a request is pending, the storage permission step runs next; otherwise the pending request
	 * is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingRingtoneType != -1 && pendingPosition != -1) {
					requestWriteSettingsPermission(pendingRingtoneType, pendingPosition);
				}
			} else {
				pendingRingtoneType = -1;
				pendingPosition = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The request code is the ringtone request type, so 1, 2 and 3 become TYPE_RINGTONE,
	 * TYPE_NOTIFICATION and TYPE_ALARM for the pending row. The pending fields are cleared for
	 * every code, including the ones passed to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingPosition, 1);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingPosition, 2);
				}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingPosition, 4);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingRingtoneType = -1;
		pendingPosition = -1;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that the activity is being recreated with retained state; onPause clears the mark.
		retainingConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The list position is saved on every pause, so restoreListPosition can scroll back after
		// a reload.
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * Stores the first fully visible row (0 when none is), plus the playlist's state name and
	 * current index when a playlist exists. commit writes synchronously.
	 */
	private void saveListPosition() {
		if (layoutManager == null) {
			return;
		}
		int position = layoutManager.findFirstCompletelyVisibleItemPosition();
		if (position == RecyclerView.NO_POSITION) {
			position = 0;
		}
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", position);
				if (playlist != null) {
					editor.putString("playerState", playlist.state.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * The keys here must match the reads in onCreate; LastBad7Html is spelled the same in both
	 * places.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the track info dialog shows; onCreate falls back to
		// 0 when the key is absent.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollview = trackInfoView.findViewById(R.id.scrollview);
			if (scrollview != null) {
				trackInfoScrollY = scrollview.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Sets up the list and restores dialog and refresh state. It then picks a playlist source. If
	 * the manager is idle and the playlist is expandable, the saved playlist is loaded. If the
	 * manager is idle and the playlist is not expandable, it is built from resource arrays at
	 * once. If the manager is busy, only the refresh flags and spinner are restored while the
	 * activity waits for its broadcast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcast = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1604905490_98cb90a0b8_activity_title);
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		boolean wasShowingTrackInfo = false;
		if (savedInstanceState != null) {
			wasShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = wasShowingTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A lookup that was still running when the activity was destroyed also counts as a
			// dialog being restored.
			if (trackInfoItem != null) {
				wasShowingTrackInfo = true;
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
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		// Launch extras are read only on a fresh start, so a rotation does not replay the auto
		// play request.
		if ((intent != null) && (savedInstanceState == null)) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		playOnLoad = false;
		if (!Podcast_1604905490_98cb90a0b8_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast_1604905490_98cb90a0b8_track_types, R.array.Podcast_1604905490_98cb90a0b8_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// a day-old saved playlist is acceptable unless the track info dialog is being restored
				loadPlaylist((showingTrackInfo || wasShowingTrackInfo) ? 0L : 86400000L);
			} else {
				// The fixed id identifies this playlist to the service and the manager;
				// expandPlaylist uses the same id.
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				builder.id = "Podcast_1604905490_98cb90a0b8/podcast_playlist_109";
				Playlist.PlaylistExpander playlistExpander = builder.addTracks(this, R.array.Podcast_1604905490_98cb90a0b8_track_files, R.array.Podcast_1604905490_98cb90a0b8_track_titles, R.array.Podcast_1604905490_98cb90a0b8_track_descriptions, R.array.Podcast_1604905490_98cb90a0b8_track_types);
				playlistExpander.source = Playlist.PlaylistSource.MANUAL;
				playlistExpander.shuffleMode = getShuffleMode();
				playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
				playlistExpander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604905490_98cb90a0b8_Episode";
				playlist = playlistExpander.build();
				refreshAdapter();
			}
		} else {
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast_1604905490_98cb90a0b8_track_types, R.array.Podcast_1604905490_98cb90a0b8_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			if (Podcast_1604905490_98cb90a0b8_PlaylistManager.isExpanding(this)) {
				startRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Called prior to showing a dialog. Good time to update the dialog contents.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case TRACK_INFO_DIALOG:
				if (!showingTrackInfo || trackInfoView == null) {
					break;
				}
				final TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ?
						trackInfoTitle :
						getString(R.string.track_has_no_title));
				}
				final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = trackInfoView.findViewById(R.id.artist_line);
				final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = trackInfoView.findViewById(R.id.album_line);
				final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = trackInfoView.findViewById(R.id.year_line);
				final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollview != null) {
							// Posting defers the scroll until after the dialog lays out the
							// description, so the saved offset can be reached.
							scrollview.post(new Runnable() {

								@Override
								public final void run() {
									scrollview.scrollTo(0, trackInfoScrollY);
								}

							});
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
				break;
			case GETTING_TRACK_INFO_DIALOG:
				// Streams are queried by Downloader unless their uri was last recorded as bad. In
				// that case an empty result is shown at once. Assets are read from
				// "folder/uri" when a folder is set, for example "tracks/ep1.mp3", and other
				// items use MetadataLoadTask. trackInfoTask is kept so cancelling the progress
				// dialog can stop the lookup.
				AudioItem item = trackInfoItem;
				if (item != null) {
					if (item.type.isLiveStream()) {
						if (isNewHtml(item.uri)) {
							trackInfoItem = item;
							PodcastDetailTrackListener listener = new PodcastDetailTrackListener(this, item);
							Downloader task = new Downloader(listener);
							trackInfoTask = task;
							task.execute(new String[]{item.uri});
						} else {
							showTrackInfo(item, DownloadResult.empty());
						}
						break;
					}
					trackInfoItem = item;
					PodcastInfoCallback callback = new PodcastInfoCallback(this, item);
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						trackInfoTask = assetTask;
						try {
							String source = item.uri;
							String folderName = playlist != null ? playlist.folder : null;
							if (folderName != null && !"".equals(folderName)) {
								source = folderName + "/" + source;
							}
							AssetFileDescriptor descriptor = getAssets().openFd(source);
							assetTask.execute(new AssetFileDescriptor[]{descriptor});
						} catch (IOException ioe) {
							ioe.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowTrackDetailsTask(this, item));
							}
						}
						break;
					}
					MetadataLoadTask loadTask = new MetadataLoadTask(callback);
					trackInfoTask = loadTask;
					loadTask.execute(new String[]{item.uri});
				} else {
					// Without an item, the error task removes the progress dialog and shows a
					// toast.
					if (handler != null) {
						handler.post(new TrackInfoErrorTask(this));
					}
				}
				break;
		}
	}

	/**
	 * The track info layout is kept in trackInfoView for onPrepareDialog and onSaveInstanceState.
	 * The progress dialog is indeterminate; cancelling it cancels the running lookup and removes
	 * the dialog, so the next showDialog builds a fresh one.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case TRACK_INFO_DIALOG:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setCancelable(true)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public final void onClick(DialogInterface dialog, int which) {
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public final void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
						}
					})
					.create();
				break;
			case GETTING_TRACK_INFO_DIALOG:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public final void onCancel(DialogInterface dialog) {
						// Nothing is done when no lookup is running, for example after
						// showTrackInfo has already cleared the task.
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							trackInfoItem = null;
							removeDialog(GETTING_TRACK_INFO_DIALOG);
						}
					}
				});
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Share is forced into the action bar with its icon, or removed when sharing is off. The
	 * refresh item is kept only when needRefreshAction is set, and a spinner requested before the
	 * menu existed starts here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareActionEnabled) {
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
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				startRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(menuInflater, menu);
	}

	/**
	 * Cancels any running lookup so it cannot post a dialog to a destroyed activity, and drops the
	 * service reference.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Options menu actions. Going to the current track needs the service to hold this playlist
	 * with a known index, and otherwise shows no_current_track. Refresh saves the list position
	 * before expanding the playlist again.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		Intent intent;
		switch (item.getItemId()) {
			case R.id.goto_current_track:
				if (playlist != null && audioService != null) {
					boolean alreadyPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					int currentIndex = playlist.getCurrentIndex();
					if (alreadyPlaying && currentIndex != -1) {
						intent = new Intent(this, Podcast_1604905490_98cb90a0b8_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", currentIndex);
						Podcast_1604905490_98cb90a0b8_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
						handled = true;
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				handled = true;
				break;
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				getEventPrefix();
				getString(R.string.Podcast_1604905490_98cb90a0b8_activity_title);
				handled = true;
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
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
			case R.id.share:
				// Share text comes from the service when it is prepared: listening_to with the now
				// playing title, unless that title is empty or equals no_track, followed by the
				// current item's uri. Otherwise it comes from the playlist's current item, with
				// the activity title as the last fallback.
				String nowPlaying = "";
				if (audioService != null && audioService.isPrepared()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
						nowPlaying = getString(R.string.listening_to, title);
					}
					AudioItem item2 = audioService.getCurrentItem();
					if (item2 != null) {
						if (nowPlaying.length() > 0) {
							nowPlaying += " ";
						}
						nowPlaying += item2.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
				}
				if (nowPlaying.length() == 0) {
					nowPlaying = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
				}

				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
				startActivity(intent);
				handled = true;
				break;
			case R.id.shuffle_mode_off: {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				break;
			}
			case R.id.shuffle_mode_on: {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				break;
			}
			case R.id.stop:
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			default:
				break;
		}
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * Applies the mode to the service and the playlist and stores its name under REPEAT_MODE in a
	 * shared preferences file. The prompt toast is shown only for a non-empty prompt, and the menu
	 * entries pass null to stay silent.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String prompt) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		SharedPreferences savedSettings = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
		if (savedSettings != null) {
			SharedPreferences.Editor editor = savedSettings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (prompt != null && prompt.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(prompt);
				toast.show();
			}
		}
	}

	/**
	 * goto_current_track is visible only under the same condition its handler checks: the service
	 * holds this playlist and the playlist has a current index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			boolean hasCurrent = false;
			if (playlist != null && audioService != null) {
				boolean alreadyPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				if (alreadyPlaying && currentIndex != -1) {
					hasCurrent = true;
				}
			}
			item.setVisible(hasCurrent);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Spins the refresh action when the menu item exists; otherwise it sets refreshInProgress so
	 * onCreateOptionsMenu can start it later.
	 */
	private void startRefreshProgress() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
			refreshInProgress = false;
		} else {
			// the refresh item is not available yet; start once the options menu is created
			refreshInProgress = true;
		}
	}

	/**
	 * Reloads the base ads and then this layout's banner.
	 */
	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Uses isSamePlaylist, not identity, so an equivalent playlist held by the service counts.
	 */
	private boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Scrolls back to the row stored by saveListPosition, or to row 0 when none is stored.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * Hands the manager an empty playlist with the fixed id and settings, plus the resource ids of
	 * the track arrays to fill it from. SAVE_AFTER_EXPANDING asks for the result to be saved. The
	 * spinner runs until a PLAYLIST_EXPANDED or ERROR broadcast stops it.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905490_98cb90a0b8.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604905490_98cb90a0b8_PlaylistManager.class);
		Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
		playlistExpander.id = "Podcast_1604905490_98cb90a0b8/podcast_playlist_109";
		playlistExpander.source = Playlist.PlaylistSource.MANUAL;
		playlistExpander.shuffleMode = getShuffleMode();
		playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
		playlistExpander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604905490_98cb90a0b8_Episode";
		Podcast_1604905490_98cb90a0b8_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604905490_98cb90a0b8_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604905490_98cb90a0b8_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604905490_98cb90a0b8_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604905490_98cb90a0b8_track_types);
		intent.putExtra(EXTRA_FILENAME, "Podcast_1604905490_98cb90a0b8_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshProgress();
	}

	/**
	 * Binds the audio service and starts and binds the cache service, each guarded by its bound
	 * and binding flags. When the cache is already bound, only the cache files are selected again.
	 * Each receiver is registered only while its field is null, and onStop unregisters and nulls
	 * it, so each start and stop pair registers it once.
	 */
	@Override
	public void onStart() {
		Intent intent;
		super.onStart();
		playbackMode = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
			// BIND_IMPORTANT raises the cache service's priority to that of this foreground
			// activity while bound.
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheBound && cacheService != null) {
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Podcast_1604905490_98cb90a0b8_cache.dat");
		}
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				localBroadcast.registerReceiver(cacheReceiver, filter);
			}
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
				localBroadcast.registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcast.registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604905490_98cb90a0b8.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905490_98cb90a0b8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905490_98cb90a0b8.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905490_98cb90a0b8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905490_98cb90a0b8.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcast.registerReceiver(playlistReceiver, filter);
			}
		}
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding it. The sync
	 * task is cancelled before the services are unbound. The adapter loses its cache reference
	 * before AudioCacheService.release runs and the binding ends. View references are dropped so
	 * they are looked up again after the next start.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (playlistIsExpandable && !Podcast_1604905490_98cb90a0b8_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		if (adapter != null) {
			adapter.setCache((CacheSnapshot) null);
		}
		AudioCacheService.release(this, cacheService);
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			cacheService = null;
		}
		if (cacheReceiver != null) {
			localBroadcast.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		if (audioReceiver != null) {
			localBroadcast.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			localBroadcast.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			localBroadcast.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		stopRefreshProgress();
	}

	/**
	 * Gives the service the new playlist while keeping its current track selected. If the
	 * service's list differs from the activity's but is the same playlist as the new one, its
	 * index is reused when the new list has the same item there; otherwise the current item is
	 * searched for by item, then by uri. For example, current index 3 with a new episode added at
	 * the top becomes index 4. A different playlist in the service returns without any change.
	 */
	void mergePlaylists(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.prepare();
				if (!serviceList.matches((Object) playlist)) {
					if (!serviceList.isSamePlaylist(newPlaylist)) {
						return;
					}
					// keep the service's current track selected in the new list
					int index = serviceList.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.uri);
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's playback state is copied so the context menu reads the right state
				// from the playlist.
				newPlaylist.state = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}

	/**
	 * Creates the adapter the first time and afterwards swaps in the playlist and, when bound, the
	 * cache, then restores the scroll position. Auto play happens only when the service is
	 * stopped, or is paused on another playlist; && binds tighter than ||. An auto play track is
	 * cleared whether or not it plays.
	 */
	private void refreshAdapter() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter2(
				this,
				this,
				this,
				playlist,
				cacheService,
				R.layout.podcast_list_row_podcast_1604905490_98cb90a0b8
			));
		} else {
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
				if (cacheService != null) {
					adapter.setCache(cacheService);
				}
			}
		}
		restoreListPosition();
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean alreadyPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !alreadyPlaying) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else {
				// Without playOnLoad there is nothing to start, so the method returns before
				// clearing any flag.
				if (!playOnLoad) {
					return;
				}
				boolean alreadyPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !alreadyPlaying) {
					playTrack(0);
				}
			}
			playOnLoad = false;
		}
	}

	/**
	 * On return to an expandable playlist, the manager's last status decides the next step:
	 * EXPANDED starts another expansion, SAVED loads the saved file with a one-day age limit, and
	 * any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistIsExpandable) {
			AdLoader.reset();
			PlaylistStatus playlistStatus = Podcast_1604905490_98cb90a0b8_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
			}
		}

	}

	/**
	 * Reacts to the playlist manager. A loaded or expanded playlist replaces the shown one, with
	 * repeat off and the current shuffle mode, and is merged into the service. A missing saved
	 * playlist triggers an expansion. An expansion error stops the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Podcast_1604905490_98cb90a0b8.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist is replaced, so it compares the service with the
				// list shown until now; a service with no playlist counts as playing it.
				boolean fileIsPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Podcast_1604905490_98cb90a0b8_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					mergePlaylists(playlist);
					refreshAdapter();
					// The loaded playlist is saved straight back through the manager; the expanded
					// case skips this because SAVE_AFTER_EXPANDING already asked for a save.
					savePlaylist();
					if (fileIsPlaying) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604905490_98cb90a0b8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604905490_98cb90a0b8.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean fileIsPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Podcast_1604905490_98cb90a0b8_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					mergePlaylists(playlist);
					refreshAdapter();
					if (fileIsPlaying) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
				stopRefreshProgress();
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604905490_98cb90a0b8.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604905490_98cb90a0b8.PlaylistManager.broadcast.ERROR".equals(action)) {
				String errorCode = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (errorCode != null) {
					// Enum valueOf throws IllegalArgumentException for a name that is not a
					// PlaylistStatus.
					PlaylistStatus status = PlaylistStatus.valueOf(errorCode);
					switch (status) {
						case ERROR_EXPANDING:
							stopRefreshProgress();
							// The feed could not be had: say so rather than leave the list empty.
							Toast.makeText(Podcast_1604905490_98cb90a0b8.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
							break;
						default:
							break;
					}
				}
			}
		}

	}

	/**
	 * Reacts to cache broadcasts. A status change redraws the rows. A deletion shows a toast only
	 * when the uri is in this playlist. A loaded cache file starts a new sync and redraws. An
	 * error shows its message when it is non-empty.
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
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (url != null && url.length() > 0 && playlist != null) {
					playlist.indexOfUri(url);
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (url != null && url.length() > 0 && playlist != null) {
					int index = playlist.indexOfUri(url);
					if (index != -1) {
						Toast.makeText(Podcast_1604905490_98cb90a0b8.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// Only the shared cache file and this activity's own cache file trigger a resync;
				// loads of other files are ignored.
				if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604905490_98cb90a0b8_cache.dat"))) {
					cacheSyncTask = new CacheSyncTask();
					if (cacheSyncTask != null) {
						cacheSyncTask.execute();
					}
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				final String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (errorMessage != null && errorMessage.length() > 0) {
					Toast.makeText(Podcast_1604905490_98cb90a0b8.this, errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		}

	}

	/**
	 * Reacts to player broadcasts only while the service holds this playlist; every action is
	 * ignored otherwise, including errors.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlayingThisPlaylist()) {
				return;
			}
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// The seek position defaults to 0 when the extra is missing.
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					if (currentTimeView == null) {
						currentTimeView = (TextView) findViewById(R.id.time_current);
					}
					if (currentTimeView != null) {
						currentTimeView.setText(FormatUtils.formatMilliseconds(position));
					}
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				final String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setStatusText(errorMessage);
				}
			}
		}
	}

	/**
	 * Off the main thread, brings each playlist item's cache record in line with the files on disk
	 * and, when the service is known, with what it is playing. It returns whether any record
	 * changed, and onPostExecute redraws the rows only then. The loops check isCancelled, so
	 * onStop's cancel ends them early.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

		public CacheSyncTask() {
		}

		@Override
		protected final Boolean doInBackground(Void... params) {
			// The fields are read once into locals so the loop works on one cache and one service
			// even if the activity changes them meanwhile.
			final AudioCacheService cache = cacheService;
			final AudioService audioService = Podcast_1604905490_98cb90a0b8.this.audioService;
			boolean updated = false;
			if (playlist != null && cache != null) {
				boolean canAcceptDownloads = StorageUtils.isStorageAvailable();
				boolean canAcceptStreaming = StorageUtils.isStreamAllowed();
				if (audioService != null) {
					boolean alreadyPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					// When the service plays another playlist, a placeholder item is used instead
					// of its current track.
					AudioItem current = alreadyPlaying ? audioService.getCurrentItem() : AudioItem.empty();
					int count = playlist.size();
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = playlist.getItem(i);
						if (item == null) {
							continue;
						}
						final String uri = item.uri;
						boolean isSame = item.isSameAs(current);
						if (cache.contains(uri)) {
							final CacheItem cacheItem = cache.getCacheItem(uri);
							// A record marked downloaded whose file is gone, or whose storage is
							// unavailable, loses the mark. A DOWNLOADED status without the mark
							// gains it when the file exists and falls back to NONE otherwise.
							if (cacheItem.downloaded) {
								if (!(canAcceptDownloads && isCachedFilePresent(cache, cacheItem.fileName))) {
									cache.setDownloaded(uri, false);
									updated = true;
								}
							} else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
								if (canAcceptDownloads && isCachedFilePresent(cache, cacheItem.fileName)) {
									cache.setDownloaded(uri, true);
								} else {
									cache.setStatus(uri, CacheItem.CacheStatus.NONE);
								}
								updated = true;
							}
							CacheItem.CacheStatus status = cacheItem.status;
							// Queued items resume downloading when streaming is allowed, but only
							// downloadable items that are not live streams.
							if (canAcceptStreaming && status == CacheItem.CacheStatus.QUEUED) {
								if (item.isDownloadable() && !item.type.isLiveStream()) {
									cache.download(item.uri, false);
								}
							} else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) && (!alreadyPlaying || !isSame)) {
								// not actually playing or streaming any more
								cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
								updated = true;
							}
						}
						// reflect the state of the track that is actually playing
						if (alreadyPlaying && isSame) {
							// Streaming playback maps to STREAMING, file playback to PLAYING and a
							// pause to PAUSED; in any other state the item is skipped without
							// marking an update.
							if (audioService.isPlaying()) {
								if (audioService.isStreaming()) {
									cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
								} else {
									cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
								}
							} else if (audioService.isPaused()) {
								cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
							} else {
								continue;
							}
							updated = true;
						}
					}
				} else {
					// Without a service only the file reconciliation runs: records whose files
					// match need no change, and the others are corrected as in the branch above.
					int count = playlist.size();
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = playlist.getItem(i);
						if (item == null) {
							continue;
						}
						final String uri = item.uri;
						if (cache.contains(uri)) {
							final CacheItem cacheItem = cache.getCacheItem(uri);
							if (cacheItem.downloaded) {
								if (canAcceptDownloads && isCachedFilePresent(cache, cacheItem.fileName)) {
									continue;
								}
								cache.setDownloaded(uri, false);
							} else {
								if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
									continue;
								}
								if (canAcceptDownloads && isCachedFilePresent(cache, cacheItem.fileName)) {
									cache.setDownloaded(uri, true);
								} else {
									cache.setStatus(uri, CacheItem.CacheStatus.NONE);
								}
							}
							updated = true;
						}
					}
				}
			}
			return updated;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Boolean result) {
			// A cancelled task does not redraw, even if it changed records before it stopped.
			if (!isCancelled() && result.booleanValue() && recyclerView != null) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

	}

	/**
	 * Posted when no item is available for a track info lookup: it removes the progress dialog and
	 * tells the user the info could not be fetched.
	 */
	final class TrackInfoErrorTask implements Runnable {
		final Podcast_1604905490_98cb90a0b8 podcast;

		TrackInfoErrorTask(Podcast_1604905490_98cb90a0b8 aCallback) {
			podcast = aCallback;
		}

		@Override
		public final void run() {
			// progress dialog
			podcast.removeDialog(3);
			Toast
				.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
		}
	}
}
