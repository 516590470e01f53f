/*
 * Runs a podcast episode list screen. It binds to an audio playback service and an audio cache
 * service, and it loads, expands or saves the playlist through a playlist-manager service. Results
 * come back as local broadcasts to four receivers registered in onStart and unregistered in
 * onStop. The fields playlist, audioService and audioCacheService are shared by almost every
 * method and are filled in by the two ServiceConnection callbacks, so each use checks them for
 * null. The list rows offer context-menu actions to play, stream, download, rewind, delete, share
 * or set a ringtone. A managed dialog pair fetches track details in the background and then shows
 * them.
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
 * Activity that shows one podcast's tracks in a RecyclerView and forwards user actions to the
 * audio and cache services as intents or direct calls. It gets list clicks and context-menu
 * requests from PlaylistAdapter2 through the two listener interfaces it implements.
 */
public class Podcast_1604918531_c29de0a39f extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener,
        PlaylistAdapter2.ItemClickListener {
	/**
	 * Ids for the managed dialogs. showDialog and removeDialog use them, and onCreateDialog and
	 * onPrepareDialog switch on them.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Context-menu group ids. onCreateItemContextMenu adds items under these constants, but
	 * onContextItemSelected matches them by literal value (4, 11 to 19), so a changed constant
	 * needs its case changed too.
	 */
	private static final int SHARE_TRACK_GROUP_ID = 4;
	private static final int PLAY_DOWNLOADED_TRACK_GROUP_ID = 11;
	private static final int DOWNLOAD_TRACK_GROUP_ID = 12;
	private static final int STOP_DOWNLOAD_TRACK_GROUP_ID = 13;
	private static final int STREAM_TRACK_GROUP_ID = 14;
	private static final int PLAY_TRACK_GROUP_ID = 15;
	private static final int PAUSE_TRACK_GROUP_ID = 16;
	private static final int STOP_TRACK_GROUP_ID = 17;
	private static final int REWIND_TRACK_GROUP_ID = 18;
	private static final int DELETE_TRACK_GROUP_ID = 19;
	/**
	 * Static switch read by onCreateItemContextMenu. While true, uncached remote tracks get
	 * "download" and "download and play" entries.
	 */
	private static boolean downloadEnabled = true;
	/**
	 * Shared by all instances and consulted by isAdEnabled with the key "none".
	 */
	private static MivorioActivity.AdHelper adChecker = new MivorioActivity.AdHelper();
	/**
	 * Written by applyColors whenever it receives a request code other than -1.
	 */
	private int lastRequestCode;
	/**
	 * Starts as STREAM and is reloaded from PodcastPreferences on each onStart.
	 */
	private PlayerType playerType;
	private String statusText;
	/**
	 * Playback service taken from the WeakBinder in onServiceConnected and nulled in onDestroy. It
	 * can be null at any time before binding completes or after the weak reference clears.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * These two flags keep onStart from binding twice. Bound is set by the connection callback;
	 * started is set as soon as binding is requested. onStop resets both.
	 */
	private boolean cacheServiceBound;
	private boolean cacheServiceStarted;
	private AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver audioCacheReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Background reconciliation of cache records. A new one is started on each service connection
	 * and each cache LOADED broadcast, and onStop cancels it.
	 */
	private CacheSyncTask cacheSyncTask;
	/**
	 * View inflated for the track info dialog. onPrepareDialog fills it, and onSaveInstanceState
	 * reads its scroll offset from it.
	 */
	private View infoDialogView;
	/**
	 * The info fields below hold the text of the track info dialog. fillTrackInfo or the metadata
	 * listener fill them, onSaveInstanceState saves them and onCreate restores them, so the dialog
	 * survives recreation.
	 */
	int infoScrollY;
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoShoutcast;
	String infoDescription;
	/**
	 * Track whose details are being fetched. It is saved as a parcelable so that onCreate can
	 * reopen the progress dialog after recreation, and it is cleared when the result is shown or
	 * cancelled.
	 */
	AudioItem pendingAudioItem;
	TrackInfoTask pendingTask;
	/**
	 * URL compared by isNewStatus. When a live stream's URL equals it, onPrepareDialog skips the
	 * network fetch and shows an empty result. It is kept across recreation under the key
	 * "LastBad7Html".
	 */
	volatile String lastBadHtml;
	private boolean playlistExpandable;
	/**
	 * Asks for track 0 to be played once both the playlist and the service are present.
	 * onServiceConnected and refreshAdapter consume it and reset it to false.
	 */
	private boolean autoPlayPending;
	private boolean retainingInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	/**
	 * Records a request to show the refresh action that came before the menu item existed.
	 * onCreateOptionsMenu replays it.
	 */
	private boolean progressActive;
	/**
	 * True when the playlist can be expanded from a feed. onCreateOptionsMenu keeps the refresh
	 * menu item only while this is set.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track info dialog is meant to be visible. Its OK button and cancel clear it,
	 * and onPrepareDialog fills the view only when it is set.
	 */
	boolean showingTrackInfo;
	private Playlist playlist;
	/**
	 * Cleared when the cache service disconnects.
	 */
	private CacheSnapshot audioItemSource;
	/**
	 * Stays -1 here. It is passed to ActivityUtils.getActivityTitle when a share text falls back
	 * to the screen title.
	 */
	int selectedPosition = -1;
	/**
	 * A ringtone request (code 1 to 3) and list position, parked while permission dialogs or the
	 * system settings screen are open. -1 means nothing is pending.
	 */
	private int pendingRequestCode = -1;
	private int pendingPosition = -1;
	/**
	 * A single Toast is reused so that quick repeat-mode changes replace the message instead of
	 * stacking toasts.
	 */
	private Toast toast = null;
	private int defaultFlags;
	private int idleFlags;
	private boolean audioServiceBound;
	/**
	 * audioServiceStarted records that a bind was requested. playTrack checks audioServiceBound so
	 * it binds again only when no connection is active.
	 */
	private boolean audioServiceStarted = false;
	/**
	 * While these three flags are false, context-menu groups 1 to 3 do nothing.
	 */
	private boolean ringtoneEnabled = false;
	private boolean alarmEnabled = false;
	private boolean notificationEnabled = false;
	/**
	 * shareEnabled adds a share entry to each row's context menu. shareMenuEnabled keeps the share
	 * action in the options menu.
	 */
	private boolean shareEnabled;
	private boolean shareMenuEnabled;
	private SeekBar seekBar;
	private TextView timeCurrentView;
	private TextView trackTitleView;
	/**
	 * Flipped by blinkTask on each tick to alternate the visibility of the time text.
	 */
	private boolean blinkVisible;
	/**
	 * Created in the constructor. It is used to post dialog changes from fetch callbacks.
	 */
	private final Handler mainHandler;
	private int rotation;
	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra, read only on a fresh start.
	 * -1 means none. The first of onServiceConnected or refreshAdapter that can act on it plays it
	 * and resets it.
	 */
	private int pendingAutoPlayTrack;
	private ServiceConnection audioServiceConnection;
	private ServiceConnection cacheServiceConnection;

	/**
	 * Ticks of this timer run the blink runnable, which toggles the current-time label.
	 */
	private BlinkTimer blinkTask;
	/**
	 * Updates the seek bar and time text from the service position, then reschedules itself every
	 * 1000 ms while the service reports it is playing.
	 */
	private Runnable progressRunnable;

	/**
	 * The constructor sets defaults and builds the service connections and runnables. It does no
	 * view work, because the layout does not exist until onCreate.
	 */
	public Podcast_1604918531_c29de0a39f() {
		playerType = PlayerType.STREAM;
		defaultFlags = -536870913;
		idleFlags = -536870913;
		audioServiceBound = false;
		shareEnabled = true;
		shareMenuEnabled = true;
		blinkVisible = false;
		mainHandler = new Handler();
		rotation = -1;
		pendingAutoPlayTrack = -1;
		// Binding callback for the playback service. It decides whose playlist wins and then runs
		// any auto-play that was waiting for the service.
		audioServiceConnection = new ServiceConnection() {
			@Override
			public final void onServiceConnected(ComponentName name, IBinder binder) {
				// The binder is a WeakBinder. Its reference can already be empty, so audioService
				// may be null here, and the block below is skipped in that case.
				audioService = (AudioService) ((WeakBinder) binder).reference.get();
				audioServiceBound = true;
				// Nothing is synced when the local playlist has not loaded yet. The
				// PLAYLIST_LOADED or PLAYLIST_EXPANDED receiver then does the sync later.
				if (playlist != null && audioService != null) {
					Playlist pl = audioService.getPlaylist();
					if (pl != null && pl.size() != 0) {
						// If the service already holds this same playlist, the activity adopts the
						// service's instance, so the list shows the service's current index and
						// state, and the adapter is repointed to it.
						if (playlist.isSamePlaylist(pl)) {
							playlist = pl;
							audioService.playerType = 2;
							audioService.setAutoPlay(true);
							PlaylistAdapter2 adapter2 = (PlaylistAdapter2) recyclerView.getAdapter();
							if (adapter2 != null) {
								adapter2.setPlaylist(pl);
							}
						}
					} else {
						// If the service has no playlist or an empty one, it is handed the local
						// playlist instead.
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
					}
					// Reconciles cache rows with the service's now-current track.
					cacheSyncTask = new CacheSyncTask();
					if (cacheSyncTask != null) {
						cacheSyncTask.execute(new Void[0]);
					}
					// A track from the launching intent takes precedence over the generic
					// auto-play of track 0. Both flags are cleared so the start happens only once.
					if (pendingAutoPlayTrack >= 0) {
						playTrack(pendingAutoPlayTrack);
						pendingAutoPlayTrack = -1;
						autoPlayPending = false;
					} else if (autoPlayPending) {
						playTrack(0);
						autoPlayPending = false;
					}
				}
				// Rebuilds the options menu so that onPrepareOptionsMenu can show "go to current
				// track" now that a service is known.
				supportInvalidateOptionsMenu();
			}

			@Override
			public final void onServiceDisconnected(ComponentName name) {
				audioServiceBound = false;
			}
		};
		// Binding callback for the cache service. It also runs in a later onStart if the earlier
		// binding was dropped.
		cacheServiceConnection = new ServiceConnection() {
			@Override
			public final void onServiceConnected(ComponentName name, IBinder binder) {
				audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
				cacheServiceBound = true;
				// Merges the shared "audio_cache.dat" records into this screen's own cache file,
				// then makes that per-screen file current. onStart repeats the same pair when the
				// cache service is already bound.
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604918531_c29de0a39f_cache.dat");
				// Re-enables auto-play on the service if the service is already playing this list.
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
					audioService.setAutoPlay(true);
				}
				// The adapter reads download and resume state from the cache, so it is given the
				// service as soon as it exists.
				PlaylistAdapter2 adapter2 = (PlaylistAdapter2) recyclerView.getAdapter();
				if (adapter2 != null) {
					adapter2.setCache(audioCacheService);
				}
				cacheSyncTask = new CacheSyncTask();
				if (cacheSyncTask != null) {
					cacheSyncTask.execute(new Void[0]);
				}
			}

			// Drops every reference to the cache so the adapter stops reading from a service that
			// is gone.
			@Override
			public final void onServiceDisconnected(ComponentName name) {
				cacheServiceBound = false;
				audioItemSource = null;
				PlaylistAdapter2 adapter2 = (PlaylistAdapter2) recyclerView.getAdapter();
				if (adapter2 != null) {
					adapter2.setCache((CacheSnapshot) null);
				}
			}
		};
		// Each tick flips blinkVisible after applying it, so the label alternates between visible
		// and invisible. Ticks with no time view found do nothing.
		blinkTask = new BlinkTimer(new Runnable() {
			@Override
			public final void run() {
				if (timeCurrentView != null) {
					if (blinkVisible) {
						timeCurrentView.setVisibility(View.VISIBLE);
					} else {
						timeCurrentView.setVisibility(View.INVISIBLE);
					}
					blinkVisible = !blinkVisible;
				}
			}
		});
		// The chain stops once audioService or seekBar is null, or the service is not playing.
		// Something else must post it again to restart the updates.
		progressRunnable = new Runnable() {
			@Override
			public final void run() {
				if (audioService != null) {
					if (seekBar != null) {
						int pos = audioService.getPosition();
						// A position of -1 still reaches setProgress, but the label shows "0:00"
						// instead of a formatted -1.
						if (pos != -1) {
							seekBar.setProgress(pos);
							if (timeCurrentView == null) {
								timeCurrentView = (TextView) findViewById(R.id.time_current);
							}
							if (timeCurrentView != null) {
								timeCurrentView.setText(FormatUtils.formatMilliseconds(pos));
							}
						} else {
							seekBar.setProgress(pos);
							if (timeCurrentView == null) {
								timeCurrentView = (TextView) findViewById(R.id.time_current);
							}
							if (timeCurrentView != null) {
								timeCurrentView.setText("0:00");
							}
						}
						// The self-post goes through seekBar, so the updates stop once the seek
						// bar view is dropped.
						if (audioService.isPlaying()) {
							seekBar.postDelayed(progressRunnable, 1000L);
							return;
						}
						return;
					}
					return;
				}

			}
		};
	}

	/**
	 * Collapses the refresh action view and also clears any deferred request to show it.
	 */
	private void hideRefreshAction() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressActive = false;
	}

	/**
	 * Returns a fixed OFF mode. The repeat button and the playlist-manager receiver use it as the
	 * current mode.
	 */
	private static Playlist.RepeatMode getRepeatMode() {
		return Playlist.RepeatMode.OFF;
	}

	/**
	 * The intent carries only the file name. The Playlist object itself goes to the manager
	 * through the static setCurrentPlaylist, so that call must come before startService.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918531_c29de0a39f.PlaylistManager.action.SAVE", null, this, Podcast_1604918531_c29de0a39f_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604918531_c29de0a39f_playlist.json");
		Podcast_1604918531_c29de0a39f_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * The parameter named flags becomes the PendingIntent's request code. Callers pass
	 * RequestCodes.next() so that distinct pending intents to the same service are not merged.
	 */
	static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String statusText, int flags) {
		return PendingIntent.getService(context, flags, buildPlayIntent(context, playlist, trackIndex, statusText), 0);
	}

	/**
	 * Builds a PLAY intent for the playback service with player type 2 and the track index. It
	 * also includes a nested PendingIntent that reloads this screen's saved playlist file, so the
	 * service can get the list back when it has to.
	 */
	private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String statusText) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		}
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604918531_c29de0a39f_PlaylistManager.getActionPrefix());
		if (statusText != null && !statusText.isEmpty()) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", statusText);
		}
		Intent playlistLoadIntent = Podcast_1604918531_c29de0a39f_PlaylistManager.createLoadIntent(context, "Podcast_1604918531_c29de0a39f_playlist.json");
		// This nested pending intent also uses a fresh request code, for the same reason as above.
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), playlistLoadIntent, 0));
		return intent;
	}

	/**
	 * Builds share text. With a title plus any of album, artist or date it gives "Title (album,
	 * artist, date) uri". With a title alone it gives "Title uri". With no title it gives just the
	 * uri. With a null item it gives an empty label. The result is then wrapped in the
	 * listening_to string.
	 */
	private String buildTrackLabel(AudioItem item) {
		String trackLabel = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String year = item.date;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					String label = title + " (";
					Date releaseDate;
					if (hasAlbum) {
						label = label + album;
						if (hasArtist) {
							label = label + ", " + artist;
						}
						if (hasYear) {
							// The date string is parsed with DateParser and then formatted with
							// the device locale through DateUtils and a fixed flag set.
							releaseDate = DateParser.parse(year);
							label = label + ", " + DateUtils.formatDateTime(this, releaseDate.getTime(), 524304);
						}
					} else if (hasArtist) {
						label = label + artist;
						if (hasYear) {
							releaseDate = DateParser.parse(year);
							label = label + ", " + DateUtils.formatDateTime(this, releaseDate.getTime(), 524304);
						}
					} else if (hasYear) {
						releaseDate = DateParser.parse(year);
						label = label + DateUtils.formatDateTime(this, releaseDate.getTime(), 524304);
					}
					title = label + ")";
				}
				trackLabel = (title.length() > 0 ? title + " " : title) + item.uri;
			} else {
				String trackUri = item.uri;
				if (trackUri != null && trackUri.length() > 0) {
					trackLabel = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, trackLabel);
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist no older than maxAgeMillis. The
	 * result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918531_c29de0a39f.PlaylistManager.action.LOAD", null,
				this, Podcast_1604918531_c29de0a39f_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604918531_c29de0a39f_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Shared end point of the live-stream fetch. The pending fields are cleared at once so that a
	 * cancel or save does not treat the fetch as still running. The dialog swap itself is posted
	 * to mainHandler.
	 */
	private void showTrackInfo(final AudioItem item, final DownloadResult result) {
		pendingTask = null;
		pendingAudioItem = null;
		if (mainHandler != null) {
			mainHandler.post(new Runnable() {
				@Override
				public final void run() {
					// The progress dialog is removed rather than dismissed, so the next showDialog
					// recreates it and onPrepareDialog starts a fresh fetch.
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					fillTrackInfo(item, result);
					infoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewStatus(item.uri);
				}
			});
		}
	}

	/**
	 * Applies the mode to the service and the local playlist, and stores its enum name under
	 * REPEAT_MODE with a synchronous commit. A toast appears only when message is non-empty, so
	 * the options-menu path passes null to stay silent.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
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

	// Fills the track info dialog fields, adding stream statistics when metadata is available.
	private void fillTrackInfo(AudioItem item, DownloadResult result) {
		String shoutcastText;
		// DownloadResult.empty() is compared by reference. Only that shared instance or null leads
		// to the plain title without statistics.
		if (result != null && result != DownloadResult.empty()) {
			String newline = System.getProperty("line.separator");
			// Example: item title "Live" with song title "Song X" gives "Live", a blank line, then
			// "Song X". An empty song title leaves just "Live".
			infoTitle = result.getSongTitle().length() > 0 ? item.title + newline + newline + result.getSongTitle() : item.title;
			shoutcastText = new StringBuilder()
					.append(getString(result.online != 0
							? R.string.metadata_status_online
							: R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners))).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(result.peakListeners))).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(result.maxListeners))).append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(result.bitrate))).toString();
		} else {
			infoTitle = item.title;
			shoutcastText = "";
		}
		infoShoutcast = shoutcastText;
		// Artist, album and year are blanked so that onPrepareDialog hides those rows for stream
		// results.
		infoArtist = "";
		infoAlbum = "";
		infoYear = "";
		infoDescription = item.description;
	}

	/**
	 * The same listener serves both buttons and tells them apart by the which argument. The cancel
	 * listener handles back-press and touches outside the dialog.
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
	}

	/**
	 * True only for a bound cache, a non-empty file name and an existing file at the path the
	 * cache reports.
	 */
	private boolean isCachedFilePresent(AudioCacheService cache, String fileName) {
		return cache != null && fileName != null && fileName.length() > 0
				&& new File(cache.getFilePath(fileName)).exists();
	}

	/**
	 * False for null and for the URL stored in lastBadHtml.
	 */
	private boolean isNewStatus(String url) {
		return url != null && !url.equals(lastBadHtml);
	}

	/**
	 * Storage-permission step of the ringtone flow. The code and position are parked first,
	 * because a permission request or rationale dialog finishes later in
	 * onRequestPermissionsResult, which reads pendingPosition. With permission already granted,
	 * the request is carried out at once and the parked values are cleared.
	 */
	private void requestRingtonePermission(int requestCode, int position) {
		pendingRequestCode = requestCode;
		pendingPosition = position;
		if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			// When Android says to explain first, the system request is made only after the user
			// presses OK. Cancel, other buttons and back-press drop the parked request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
				showPermissionDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface di, int which) {
						switch (which) {
							case DialogInterface.BUTTON_NEGATIVE:
								pendingRequestCode = -1;
								pendingPosition = -1;
								return;
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Podcast_1604918531_c29de0a39f.this,
										new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
										pendingRequestCode);
								return;
							default:
								pendingRequestCode = -1;
								pendingPosition = -1;
								return;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface di) {
						pendingRequestCode = -1;
						pendingPosition = -1;
					}
				});
				return;
			}
			ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
			return;
		}
		// Codes map as 1 to ringtone, 2 to notification sound and 3 to alarm. Any other code sets
		// nothing but still clears the parked request.
		switch (requestCode) {
			case 1:
				setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setRingtone(position, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
		}
		pendingRequestCode = -1;
		pendingPosition = -1;
	}

	/**
	 * Stores the text so onSaveInstanceState can keep it, and writes it to the title view, looking
	 * that view up lazily. The cached view is reset in playTrack and onStop, so it is looked up
	 * again after layout changes.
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
	 * The WRITE_SETTINGS step happens before the storage step. OK opens the system screen with
	 * request code 50, and onActivityResult picks the flow up again from the parked code and
	 * position.
	 */
	private void requestWriteSettingsPermission(int requestCode, int position) {
		pendingRequestCode = requestCode;
		pendingPosition = position;
		showPermissionDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface di, int which) {
				switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						pendingRequestCode = -1;
						pendingPosition = -1;
						return;
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
						intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
						startActivityForResult(intent, 50);
						return;
					default:
						pendingRequestCode = -1;
						pendingPosition = -1;
						return;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(DialogInterface di) {
				pendingRequestCode = -1;
				pendingPosition = -1;
			}
		});
	}

	/**
	 * Checks are made in order: external storage mounted, playlist present, valid position, not a
	 * live stream, then a telephony check for TYPE_RINGTONE only. Each failure shows its own
	 * toast. On success, SetRingtoneService gets the item, the playlist folder and the type.
	 */
	private void setRingtone(int position, int ringtoneType) {
		if (isStorageMounted()) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
						return;
					}
					if (!isNonCellularDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(intent);
					return;
				}
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * The playlist index is set first so the row highlights even when no service is bound. The
	 * service is only started when both the adapter item and the service exist.
	 */
	private void playTrack(int trackNumber) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackNumber);
		}
		AudioItem item1 = null;
		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		if (adapter != null) {
			item1 = adapter.getItem(trackNumber);
		}
		if (item1 != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
			Intent intent2 = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent2.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackNumber);
			if (audioCacheService != null) {
				// Resumes from the position the cache remembers for this URI. A negative value
				// means none, and the track then starts from the beginning.
				int seekTo = audioCacheService.getPosition(item1.uri);
				if (seekTo >= 0) {
					intent2.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
				}
			}
			startService(intent2);
			// Cleared so setStatusText looks the title view up again after playback starts.
			trackTitleView = null;
			// Binding with the same PLAY intent reconnects this screen when the earlier connection
			// was dropped.
			if (!audioServiceBound) {
				audioServiceStarted = true;
				bindService(intent2, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names. Any other type throws
	 * IllegalArgumentException, so callers pass only these three constants.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		int resIdName;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				resIdName = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				resIdName = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				resIdName = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
		}
		return getString(resIdName);
	}

	/**
	 * Gives "podcast_event".
	 */
	private static String getLogEventName() {
		return "Podcast".toLowerCase() + "_event";
	}

	/**
	 * Expands the playlist from the bundled resource arrays. A skeleton playlist with id, source,
	 * shuffle and repeat modes and the episode activity class goes to the manager through
	 * setCurrentPlaylist before the service starts. The manager saves the result after expanding
	 * and reports it with PLAYLIST_EXPANDED, which hides the refresh spinner again.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918531_c29de0a39f.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604918531_c29de0a39f_PlaylistManager.class);
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.id = "Podcast_1604918531_c29de0a39f/podcast_playlist_143";
		builder.source = Playlist.PlaylistSource.MANUAL;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604918531_c29de0a39f_Episode";
		Podcast_1604918531_c29de0a39f_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604918531_c29de0a39f_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604918531_c29de0a39f_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604918531_c29de0a39f_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604918531_c29de0a39f_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604918531_c29de0a39f_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		showRefreshAction();
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps in the playlist and cache, so the
	 * list keeps its views. Then it restores the saved scroll position and runs any waiting
	 * auto-play.
	 */
	private void refreshAdapter() {
		if (recyclerView != null) {
			if (recyclerView.getAdapter() == null) {
				recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604918531_c29de0a39f));
			} else {
				PlaylistAdapter2 adapter2 = (PlaylistAdapter2) recyclerView.getAdapter();
				if (adapter2 != null) {
					adapter2.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter2.setCache(audioCacheService);
					}
				}
			}
			restoreScrollPosition();
			if (playlist != null && audioService != null) {
				if (pendingAutoPlayTrack >= 0) {
					boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
					// && binds tighter than ||. Playback starts when the service is stopped, or
					// when it is paused on a different playlist. A service paused on this same
					// playlist is left paused.
					if (audioService.isStopped() || audioService.isPaused() && !playingThis) {
						playTrack(pendingAutoPlayTrack);
					}
					// The intent's track is dropped even when playback was not started, so it
					// never replays on a later refresh. autoPlayPending is cleared below in both
					// branches.
					pendingAutoPlayTrack = -1;
				} else if (autoPlayPending) {
					boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
					if (audioService.isStopped() || audioService.isPaused() && !playingThis) {
						playTrack(0);
					}
				} else {
					return;
				}
				autoPlayPending = false;
			}
		}
	}

	/**
	 * Returns SEQUENTIAL. The local variable starts non-null, so the playlist and service
	 * fallbacks are not reached.
	 */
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
	 * Scrolls to the row index stored under "listIndex" in this activity's private preferences. It
	 * uses 0 when none is stored.
	 */
	private void restoreScrollPosition() {
		int listPosition = 0;
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			listPosition = preferences.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listPosition);
			}
		}
	}

	/**
	 * Saves the first fully visible row, using 0 when none is fully visible, with the playlist
	 * state and current track. The commit is synchronous because onPause calls this.
	 */
	private void saveScrollPosition() {
		if (layoutManager != null) {
			int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstVisibleItem == -1) {
				firstVisibleItem = 0;
			}
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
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
	 * True only when both objects exist and the service's playlist is the same playlist as the one
	 * shown.
	 */
	private boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	// Points the audio service at the given playlist, keeping its current track when the playlists match.
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing unless both the service and the new list exist. When the service has no
		// playlist, the new one is handed over directly.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				// When the service holds a different playlist object that is the same playlist as
				// newPlaylist, for example after a feed reload, the service's current track is
				// carried over to the new list.
				if (!servicePlaylist.matches((Object) playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is kept if the item there still matches. Otherwise the
					// item is searched by identity and then by URI. Example: a new episode
					// inserted at the top moves the playing item from index 0 to 1, and indexOf
					// finds 1.
					if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.uri);
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copies the service's playback state so the context menu's state checks match the
				// service.
				newPlaylist.state = audioService.getState();
			}
			// The service is always repointed here, so the receiver's later setPlaylist on the
			// same object repeats it.
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}

	/**
	 * Before Android 6.0 no runtime WRITE_SETTINGS grant exists, so true is returned.
	 */
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				? Settings.System.canWrite(this) : true;
	}

	/**
	 * Returns true when no TelephonyManager is available or the phone type is anything other than
	 * PHONE_TYPE_NONE.
	 */
	private boolean isNonCellularDevice() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * With the menu item present, the action view is expanded now. Otherwise the request is
	 * remembered in progressActive for onCreateOptionsMenu.
	 */
	private void showRefreshAction() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			progressActive = false;
		} else {
			progressActive = true;
		}
	}

	@Override
	protected final void applyColors(int requestCode, int requestCodeRange) {
		if (requestCode != -1) {
			lastRequestCode = requestCode;
		}
	}

	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (audioCacheService != null) {
				// First branch: remote, non-local and not yet cached tracks get download, stream
				// and transport entries. Other tracks get play, transport and delete entries.
				if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.uri)) {
					if (downloadEnabled) {
						CacheItem.CacheStatus cacheStatus;
						// Download is offered only when the track is not already queued,
						// downloading, downloaded or playing. "Download and play" is hidden too
						// while it streams.
						boolean canDownload = audioCacheService != null
								&& (cacheStatus = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.QUEUED
								&& cacheStatus != CacheItem.CacheStatus.DOWNLOADING
								&& cacheStatus != CacheItem.CacheStatus.DOWNLOADED
								&& cacheStatus != CacheItem.CacheStatus.PLAYING;
						if (canDownload) {
							if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
								menu.add(PLAY_DOWNLOADED_TRACK_GROUP_ID, position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(DOWNLOAD_TRACK_GROUP_ID, position, 0, R.string.audio_context_menu_download);
						}
					}
					if (audioCacheService != null && audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
						menu.add(STOP_DOWNLOAD_TRACK_GROUP_ID, position, 0, R.string.audio_context_menu_cancel_download);
					}
					CacheItem.CacheStatus streamStatus;
					// Stream is offered unless the track is already streaming, downloading,
					// downloaded or playing.
					boolean canStream = audioCacheService != null
							&& (streamStatus = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.STREAMING
							&& streamStatus != CacheItem.CacheStatus.DOWNLOADING
							&& streamStatus != CacheItem.CacheStatus.DOWNLOADED
							&& streamStatus != CacheItem.CacheStatus.PLAYING;
					if (canStream) {
						menu.add(STREAM_TRACK_GROUP_ID, position, 0, R.string.audio_context_menu_stream);
					}
					boolean isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (isCurrentTrack && audioService.isPlaying()) {
						menu.add(PAUSE_TRACK_GROUP_ID, position, 0, R.string.audio_context_menu_pause);
					}
					// The current track gets stop and rewind from the live service position. Other
					// tracks get rewind only when the cache holds a resume position above 0.
					if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(STOP_TRACK_GROUP_ID, position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(REWIND_TRACK_GROUP_ID, position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getPosition(item.uri) > 0) {
						menu.add(REWIND_TRACK_GROUP_ID, position, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					boolean isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					// The state comes from the playlist's copy, set by syncServicePlaylist, not
					// from the service itself.
					AudioService.PlaybackState playbackState = playlist.state;
					if (!isCurrentTrack || playbackState != AudioService.PlaybackState.Playing) {
						menu.add(PLAY_TRACK_GROUP_ID, position, 0, R.string.audio_context_menu_play);
					}
					if (isCurrentTrack) {
						if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing) {
							menu.add(PAUSE_TRACK_GROUP_ID, position, 0, R.string.audio_context_menu_pause);
						}
						if (playbackState != AudioService.PlaybackState.Stopped) {
							menu.add(STOP_TRACK_GROUP_ID, position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(REWIND_TRACK_GROUP_ID, position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getPosition(item.uri) > 0) {
						menu.add(REWIND_TRACK_GROUP_ID, position, 0, R.string.audio_context_menu_rewind);
					}
					// Delete appears only for tracks the cache reports as cached.
					if (item != null && audioCacheService.isCached(item.uri)) {
						menu.add(DELETE_TRACK_GROUP_ID, position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			if (shareEnabled) {
				menu.add(SHARE_TRACK_GROUP_ID, position, 0, R.string.audio_context_menu_share);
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
		return "Podcast";
	}

	/**
	 * Opens the episode screen for the tapped track after any interstitial ad. The playlist goes
	 * through the static manager slot rather than the intent, and CLEAR_TOP reuses an episode
	 * screen already on the stack.
	 */
	@Override
	public final void onItemClick(int trackIndex) {
		if (trackIndex >= 0) {
			Intent episodeIntent = new Intent(this, Podcast_1604918531_c29de0a39f_Episode.class);
			episodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			episodeIntent.putExtra("TRACK_INDEX", trackIndex);
			Podcast_1604918531_c29de0a39f_PlaylistManager.setCurrentPlaylist(playlist);
			AdLoader.showInterstitial(this, new IntentLauncher(this, episodeIntent));
		}
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604918531_c29de0a39f_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		return adChecker.isEnabled(this, "none");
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
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingRequestCode != -1 && pendingPosition != -1) {
					requestRingtonePermission(pendingRequestCode, pendingPosition);
				}
			} else {
				pendingRequestCode = -1;
				pendingPosition = -1;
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
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Starts at the playlist's current index, or 0 when no playlist exists.
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					startService(intent);
					String eventName = getLogEventName();
					getString(R.string.Podcast_1604918531_c29de0a39f_activity_title);
					return;
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
					return;
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
					return;
				}
			} else if (id == R.id.prev) {
				// While the service plays this list, previous and next go to it. Otherwise only
				// the local index moves and the list is redrawn, so nothing starts playing.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter5 = recyclerView.getAdapter();
					if (adapter5 != null) {
						adapter5.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					return;
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter6 = recyclerView.getAdapter();
					if (adapter6 != null) {
						adapter6.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					return;
				}
			} else if (id == R.id.indicator_shuffle) {
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
					shuffleMode = Playlist.ShuffleMode.SHUFFLE;
					getString(R.string.audio_shuffle_is_on);
					return;
				}
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				getString(R.string.audio_shuffle_is_off);
				return;
			} else if (id == R.id.indicator_repeat) {
				// Repeat cycles from the current mode: OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS,
				// ALL_TRACKS to OFF, with a toast for each.
				Playlist.RepeatMode repeatMode = getRepeatMode();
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

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = item.getItemId();
		if (position == -1) {
			return super.onContextItemSelected(item);
		}
		boolean isCurrentTrack;
		int groupId = item.getGroupId();
		// Group 6 opens the progress dialog. onPrepareDialog then starts the fetch for
		// pendingAudioItem.
		if (groupId == 6) {
			if (playlist != null) {
				AudioItem selectedTrack = playlist.getItem(position);
				if (selectedTrack != null) {
					pendingAudioItem = selectedTrack;
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
			}
			return true;
		} else {
			switch (groupId) {
				case 1:
					// Ringtone groups pass writes through the WRITE_SETTINGS check first, or
					// through the storage-permission check when writing is already allowed. Both
					// paths end in setRingtone.
					if (ringtoneEnabled) {
						if (canWriteSettings()) {
							requestRingtonePermission(1, position);
						} else {
							requestWriteSettingsPermission(1, position);
						}
					}
					break;
				case 2:
					if (alarmEnabled) {
						if (canWriteSettings()) {
							requestRingtonePermission(2, position);
						} else {
							requestWriteSettingsPermission(2, position);
						}
					}
					break;
				case 3:
					if (notificationEnabled) {
						if (canWriteSettings()) {
							requestRingtonePermission(3, position);
						} else {
							requestWriteSettingsPermission(3, position);
						}
					}
					break;
				case 4:
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem selectedTrack = playlist.getItem(position);
							if (selectedTrack != null) {
								String trackLabel = buildTrackLabel(selectedTrack);
								// Fallback share text uses the activity title from ActivityUtils
								// at selectedPosition.
								if (trackLabel.length() == 0) {
									trackLabel = getString(R.string.listening_to,
											ActivityUtils.getActivityTitle(this, selectedPosition));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				case 11:
					if (playlist != null) {
						AudioItem selectedTrack = playlist.getItem(position);
						// Download and play: a PLAY pending intent with a fresh request code goes
						// to the cache. When the bound service is absent, the same request goes as
						// a DOWNLOAD intent with AUTOPLAY extras. Live streams and local items are
						// ignored.
						if (selectedTrack != null && selectedTrack.isRemote() && !selectedTrack.type.isLiveStream()) {
							int flags = RequestCodes.next();
							PendingIntent pendingIntent = buildPlayPendingIntent(this, playlist, position, selectedTrack.title, flags);
							if (pendingIntent != null) {
								if (audioCacheService != null) {
									audioCacheService.download(selectedTrack.uri, false, true, pendingIntent);
								} else {
									Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedTrack.uri);
									downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
									downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
									startService(downloadIntent);
								}
								String eventName = getLogEventName();
								getString(R.string.Podcast_1604918531_c29de0a39f_activity_title);
							} else {
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem selectedTrack = playlist.getItem(position);
						// Plain download without auto-play, by the bound service or by a DOWNLOAD
						// intent.
						if (selectedTrack != null && selectedTrack.isRemote() && !selectedTrack.type.isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(selectedTrack.uri, false);
							} else {
								Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedTrack.uri);
								downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
					break;
				case 13:
					if (playlist != null && audioCacheService != null) {
						AudioItem selectedTrack = playlist.getItem(position);
						if (selectedTrack != null) {
							audioCacheService.cancelDownload(selectedTrack.uri);
						}
					}
					break;
				case 14:
				// Stream and play share playTrack. The cache status decides whether the track
				// streams or plays from file.
				case 15:
					playTrack(position);
					String eventName = getLogEventName();
					getString(R.string.Podcast_1604918531_c29de0a39f_activity_title);
					break;
				case 16:
					// Pause and stop act only when the row is the service's current track in this
					// playlist, so a stale menu for another row does nothing.
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				case 17:
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				case 18:
					if (audioService != null && playlist != null) {
						// Rewind seeks the live player to 0 for the current track and also clears
						// the cached resume position. For other tracks only the resume position is
						// reset. The list redraws when either happened.
						isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
						boolean isTimingTrack = false;
						if (isCurrentTrack) {
							audioService.playerType = 2;
							audioService.setAutoPlay(true);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setPosition(playlist.getUri(position), 0);
							}
							isTimingTrack = true;
						} else if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(position), 0);
							isTimingTrack = true;
						}
						if (isTimingTrack) {
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (playlist != null) {
						AudioItem selectedTrack = playlist.getItem(position);
						if (selectedTrack != null) {
							// Delete goes through the bound cache or a DELETE intent. The DELETED
							// broadcast later shows the toast.
							if (audioCacheService != null) {
								audioCacheService.delete(selectedTrack.uri);
							} else {
								Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedTrack.uri);
								startService(downloadIntent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			return true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		boolean autoOpenInfo;
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1604918531_c29de0a39f_activity_title);
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		autoOpenInfo = false;
		if (savedInstanceState != null) {
			// The info dialog is reopened after recreation if it was showing or if a fetch was in
			// progress.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			autoOpenInfo = showingTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingAudioItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingAudioItem != null) {
				autoOpenInfo = true;
			}
			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState.getString("TrackInfoArtist");
			infoYear = savedInstanceState.getString("TrackInfoYear");
			infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			infoDescription = savedInstanceState.getString("TrackInfoDescription");
			infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setStatusText(statusText);
			}
			progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		Intent intent = getIntent();
		// Auto-play from the launching intent is read only on a fresh start, so a rotation does
		// not replay it.
		if (intent != null && savedInstanceState == null) {
			pendingAutoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;
		if (!Podcast_1604918531_c29de0a39f_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604918531_c29de0a39f_track_types,
					R.array.Podcast_1604918531_c29de0a39f_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The saved playlist may be up to 86,400,000 ms (24 hours) old. When the info
				// dialog is being restored, 0 is passed instead.
				long maxAgeMillis = !showingTrackInfo && !autoOpenInfo ? 86400000L : 0L;
				loadPlaylist(maxAgeMillis);
			} else {
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				builder.id = "Podcast_1604918531_c29de0a39f/podcast_playlist_143";
				builder = builder.addTracks(this, R.array.Podcast_1604918531_c29de0a39f_track_files,
						R.array.Podcast_1604918531_c29de0a39f_track_titles,
						R.array.Podcast_1604918531_c29de0a39f_track_descriptions,
						R.array.Podcast_1604918531_c29de0a39f_track_types);
				builder.source = Playlist.PlaylistSource.MANUAL;
				builder.shuffleMode = getShuffleMode();
				builder.repeatMode = Playlist.RepeatMode.OFF;
				builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604918531_c29de0a39f_Episode";
				playlist = builder.build();
				refreshAdapter();
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604918531_c29de0a39f_track_types,
						R.array.Podcast_1604918531_c29de0a39f_track_files);
				needRefreshAction = playlistExpandable;
			}
			// The spinner is shown while an expansion started earlier is still running.
			if (Podcast_1604918531_c29de0a39f_PlaylistManager.isExpanding(this)) {
				showRefreshAction();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
			case DIALOG_TRACK_INFO:
				infoDialogView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setCancelable(true).setView(infoDialogView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface di, int which) {
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface di) {
								showingTrackInfo = false;
							}
						}).create();
				break;
			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				// Cancelling cancels the running fetch and removes the dialog, so the next request
				// builds a new one and fetches again.
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface di) {
						if (pendingTask != null) {
							pendingTask.cancel(true);
							pendingTask = null;
							pendingAudioItem = null;
							removeDialog(DIALOG_GETTING_TRACK_INFO);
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareMenuEnabled) {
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
			if (progressActive) {
				showRefreshAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(inflater, menu);
	}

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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.goto_current_track:
				// "Go to current track" opens the episode screen only when the service plays this
				// list and has a current index. Otherwise a toast says there is no current track.
				if (playlist != null && audioService != null) {
					boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					int trackIndex = playlist.getCurrentIndex();
					if (isCurrentPlaylist && trackIndex != -1) {
						Intent intent = new Intent(this, Podcast_1604918531_c29de0a39f_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", trackIndex);
						Podcast_1604918531_c29de0a39f_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
						return true;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				return true;
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				return true;
			case R.id.refresh:
				// The scroll position is saved before expanding, so refreshAdapter can restore it
				// once the new list arrives.
				saveScrollPosition();
				expandPlaylist();
				String eventName = getLogEventName();
				getString(R.string.Podcast_1604918531_c29de0a39f_activity_title);
				return true;
			case R.id.repeat_mode_all:
				// Repeat options apply only with a playlist present and without a toast. Without a
				// playlist they fall through to the superclass.
				if (playlist != null) {
					Playlist.RepeatMode repeatMode3 = Playlist.RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode3, null);
					return true;
				}
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					Playlist.RepeatMode repeatMode1 = Playlist.RepeatMode.OFF;
					setRepeatMode(repeatMode1, null);
					return true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					Playlist.RepeatMode repeatMode2 = Playlist.RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode2, null);
					return true;
				}
				break;
			case R.id.share:
				String trackLabel = "";
				// Share text comes from the service's now-playing text plus the current URI when
				// it is prepared. Otherwise it comes from the local playlist's current item, and
				// last from the screen title.
				if (audioService != null && audioService.isPrepared()) {
					String nowPlayingText = audioService.getNowPlayingText();
					if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
						trackLabel = getString(R.string.listening_to, nowPlayingText);
					}
					AudioItem currentTrack = audioService.getCurrentItem();
					if (currentTrack != null) {
						if (trackLabel.length() > 0) {
							trackLabel += " ";
						}
						trackLabel += currentTrack.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					trackLabel = buildTrackLabel(playlist.getCurrentItem());
				}
				if (trackLabel.length() == 0) {
					trackLabel = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedPosition));
				}
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
				startActivity(shareIntent);
				return true;
			case R.id.shuffle_mode_off:
				Playlist.ShuffleMode shuffleMode1 = Playlist.ShuffleMode.SEQUENTIAL;
				break;
			case R.id.shuffle_mode_on:
				Playlist.ShuffleMode shuffleMode2 = Playlist.ShuffleMode.SHUFFLE;
				break;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		saveScrollPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		TextView textView;
		View heading;
		View line;
		boolean z = true;
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && infoDialogView != null) {
				textView = (TextView) infoDialogView.findViewById(R.id.title_text);
				if (textView != null) {
					if (infoTitle == null || infoTitle.length() <= 0) {
						z = false;
					}
					// An empty or null title shows the track_has_no_title string instead.
					textView.setText(z ? infoTitle : getString(R.string.track_has_no_title));
				}
				heading = infoDialogView.findViewById(R.id.artist_heading);
				line = infoDialogView.findViewById(R.id.artist_line);
				textView = (TextView) infoDialogView.findViewById(R.id.artist_text);
				if (infoArtist == null || infoArtist.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(infoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				heading = infoDialogView.findViewById(R.id.album_heading);
				line = infoDialogView.findViewById(R.id.album_line);
				textView = (TextView) infoDialogView.findViewById(R.id.album_text);
				if (infoAlbum == null || infoAlbum.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(infoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				heading = infoDialogView.findViewById(R.id.year_heading);
				line = infoDialogView.findViewById(R.id.year_line);
				textView = (TextView) infoDialogView.findViewById(R.id.year_text);
				if (infoYear == null || infoYear.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(infoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				heading = infoDialogView.findViewById(R.id.shoutcast_heading);
				line = infoDialogView.findViewById(R.id.shoutcast_line);
				textView = (TextView) infoDialogView.findViewById(R.id.shoutcast_text);
				if (infoShoutcast == null || infoShoutcast.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(infoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				heading = infoDialogView.findViewById(R.id.description_heading);
				line = infoDialogView.findViewById(R.id.description_line);
				textView = (TextView) infoDialogView.findViewById(R.id.description_text);
				if (infoDescription == null || infoDescription.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
						return;
					}
					return;
				}
				if (heading != null) {
					heading.setVisibility(View.VISIBLE);
				}
				if (line != null) {
					line.setVisibility(View.VISIBLE);
				}
				if (textView == null) {
					return;
				}
				textView.setText(infoDescription);
				textView.setVisibility(View.VISIBLE);
				// The saved scroll offset is applied after layout by posting to the ScrollView. It
				// is reached only when a description is shown.
				final ScrollView scrollView = (ScrollView) infoDialogView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					scrollView.post(new Runnable() {
						@Override
						public final void run() {
							scrollView.scrollTo(0, infoScrollY);
						}
					});
					return;
				}
				return;
			}
			return;
		}
		if (id == DIALOG_GETTING_TRACK_INFO) {
			final AudioItem trackItem = pendingAudioItem;
			if (trackItem != null) {
				// Live streams fetch stream statistics with Downloader unless their URL matches
				// lastBadHtml. In that case the dialog opens at once with the empty result and no
				// statistics.
				if (trackItem.type.isLiveStream()) {
					if (isNewStatus(trackItem.uri)) {
						pendingAudioItem = trackItem;
						Downloader.DownloadListener2 resultHandler = new Downloader.DownloadListener2() {
							@Override
							public void onDownloadComplete(DownloadResult result) {
								showTrackInfo(trackItem, result);
							}
						};
						Downloader downloader = new Downloader(resultHandler);
						pendingTask = downloader;
						downloader.execute(new String[]{trackItem.uri});
						return;
					}
					showTrackInfo(trackItem, DownloadResult.empty());
					return;
				}
				pendingAudioItem = trackItem;
				// Shared callback for asset and URI metadata. It swaps the progress dialog for the
				// info dialog, using the item's own title when the metadata has none.
				MetadataListener resultHandler = new MetadataListener() {
					@Override
					public void onMetadataLoaded(TrackInfo info) {
						pendingTask = null;
						pendingAudioItem = null;
						removeDialog(DIALOG_GETTING_TRACK_INFO);
						infoTitle = info.title != null && info.title.length() > 0 ? info.title : trackItem.title;
						infoAlbum = info.album;
						infoArtist = info.artist;
						infoYear = info.year;
						infoShoutcast = "";
						infoDescription = trackItem.description;
						infoScrollY = 0;
						showingTrackInfo = true;
						showDialog(DIALOG_TRACK_INFO);
					}
				};
				if (trackItem.isAsset()) {
					AssetInfoTask task = new AssetInfoTask(resultHandler);
					pendingTask = task;
					try {
						String trackUri = trackItem.uri;
						String folderPath = playlist != null ? playlist.folder : null;
						// Example: folder "podcast" and uri "ep1.mp3" give "podcast/ep1.mp3". A
						// null or empty folder leaves "ep1.mp3".
						String assetPath = folderPath != null && !"".equals(folderPath) ? folderPath + "/" + trackUri : trackUri;
						task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
						return;
					} catch (IOException exception) {
						exception.printStackTrace();
						pendingTask = null;
						pendingAudioItem = null;
						if (mainHandler != null) {
							mainHandler.post(new Runnable() {
								@Override
								public final void run() {
									removeDialog(DIALOG_GETTING_TRACK_INFO);
									fillTrackInfo(trackItem, null);
									infoScrollY = 0;
									showingTrackInfo = true;
									showDialog(DIALOG_TRACK_INFO);
								}
							});
						}
						return;
					}
				}
				MetadataLoadTask task = new MetadataLoadTask(resultHandler);
				pendingTask = task;
				task.execute(new String[]{trackItem.uri});
				return;
			}
			// With no item to fetch, the progress dialog is removed at once instead of spinning.
			if (mainHandler != null) {
				mainHandler.post(new Runnable() {
					@Override
					public final void run() {
						removeDialog(DIALOG_GETTING_TRACK_INFO);
					}
				});
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem;
		menuItem = menu.findItem(R.id.goto_current_track);
		if (menuItem != null) {
			boolean isCurrentPlaylist = playlist != null && audioService != null
					&& playlist.isSamePlaylist(audioService.getPlaylist())
					&& playlist.getCurrentIndex() != -1;
			menuItem.setVisible(isCurrentPlaylist);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingRequestCode = -1;
		pendingPosition = -1;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdLoader.reset();
			PlaylistStatus playlistStatus = Podcast_1604918531_c29de0a39f_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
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

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pendingAudioItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingAudioItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && infoDialogView != null) {
			View scrollView = infoDialogView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				infoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", infoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", infoTitle);
		outState.putString("TrackInfoAlbum", infoAlbum);
		outState.putString("TrackInfoArtist", infoArtist);
		outState.putString("TrackInfoYear", infoYear);
		outState.putString("TrackInfoShoutcast", infoShoutcast);
		outState.putString("TrackInfoDescription", infoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressActive);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		if (!audioServiceBound && !audioServiceStarted) {
			audioServiceStarted = true;
			Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound && !cacheServiceStarted) {
			cacheServiceStarted = true;
			Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(startIntent);
			bindService(startIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheServiceBound && audioCacheService != null) {
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604918531_c29de0a39f_cache.dat");
		}
		if (audioCacheReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory("android.intent.category.DEFAULT");
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null) {
				localBroadcastManager.registerReceiver(audioCacheReceiver, cacheFilter);
			}
		}
		if (audioServiceReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			audioFilter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, audioFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter setRingtoneFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory("android.intent.category.DEFAULT");
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, setRingtoneFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter managerFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604918531_c29de0a39f.PlaylistManager.broadcast.PLAYLIST_LOADED");
			managerFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918531_c29de0a39f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			managerFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918531_c29de0a39f.PlaylistManager.broadcast.PLAYLIST_SAVED");
			managerFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918531_c29de0a39f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			managerFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918531_c29de0a39f.PlaylistManager.broadcast.ERROR");
			managerFilter.addCategory("android.intent.category.DEFAULT");
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, managerFilter);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable && !Podcast_1604918531_c29de0a39f_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (audioServiceBound) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceStarted = false;
		}
		PlaylistAdapter2 adapter2 = (PlaylistAdapter2) recyclerView.getAdapter();
		if (adapter2 != null) {
			adapter2.setCache((CacheSnapshot) null);
		}
		AudioCacheService.release(this, audioCacheService);
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceStarted = false;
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
		if (setRingtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshAction();
	}

	/**
	 * Runs off the main thread and makes the cache records match the files on storage and the
	 * service's playback. It returns whether anything changed, and onPostExecute redraws the list
	 * in that case.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
		public CacheSyncTask() {
		}

		@Override
		protected final Boolean doInBackground(Void... params) {
			// The cache and service are read once into locals, so a disconnect during the loop
			// does not null them mid-run. The loop also stops early when the task is cancelled.
			final AudioCacheService cache = audioCacheService;
			final AudioService audioService = Podcast_1604918531_c29de0a39f.this.audioService;
			Playlist currentPlaylist = playlist;
			boolean notifyChange = false;
			if (currentPlaylist != null && cache != null) {
				boolean storageReadable = StorageUtils.isStorageAvailable();
				boolean storageWritable = StorageUtils.isStreamAllowed();
				if (audioService != null) {
					boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					// When the service is on another playlist, the current item is replaced by
					// AudioItem.empty() for the comparison. No row is then marked current from
					// a foreign playlist.
					AudioItem currentAudioItem = isThisPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
					int count = playlist.size();
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							String itemKey = item.uri;
							boolean isCurrentItem = item.isSameAs(currentAudioItem);
							if (cache.contains(itemKey)) {
								CacheItem cacheItem = cache.getCacheItem(itemKey);
								// A record marked downloaded loses the flag when storage is
								// unreadable or its file is gone. A record with status DOWNLOADED
								// but no flag gets the flag when its file exists, and is reset to
								// NONE when it does not.
								if (cacheItem.downloaded) {
									if (!(storageReadable && isCachedFilePresent(cache, cacheItem.fileName))) {
										cache.setDownloaded(itemKey, false);
										notifyChange = true;
									}
								} else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
									if (storageReadable && isCachedFilePresent(cache, cacheItem.fileName)) {
										cache.setDownloaded(itemKey, true);
									} else {
										cache.setStatus(itemKey, CacheItem.CacheStatus.NONE);
									}
									notifyChange = true;
								}
								CacheItem.CacheStatus cacheStatus = cacheItem.status;
								// Queued downloads are restarted when streaming is allowed, for
								// remote items that are not live streams.
								if (storageWritable && cacheStatus == CacheItem.CacheStatus.QUEUED) {
									if (item.isRemote() && !item.type.isLiveStream()) {
										cache.download(item.uri, false);
									}
								} else if ((cacheStatus == CacheItem.CacheStatus.PLAYING || cacheStatus == CacheItem.CacheStatus.STREAMING)
										&& (!isThisPlaylist || !isCurrentItem)) {
									cache.setStatus(itemKey, CacheItem.CacheStatus.STOPPED);
									notifyChange = true;
								}
							}
							// The current track gets STREAMING or PLAYING from the service, or
							// PAUSED. A stopped service leaves its status unchanged.
							if (isThisPlaylist && isCurrentItem) {
								CacheItem.CacheStatus playingStatus;
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										playingStatus = CacheItem.CacheStatus.STREAMING;
									} else {
										playingStatus = CacheItem.CacheStatus.PLAYING;
									}
								} else {
									if (!audioService.isPaused()) {
										continue;
									}
									playingStatus = CacheItem.CacheStatus.PAUSED;
								}
								cache.setStatus(itemKey, playingStatus);
								notifyChange = true;
							}
						}
					}
				} else {
					// Without a playback service, only the file checks run and no play statuses
					// change.
					int count = playlist.size();
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							String itemKey = item.uri;
							if (cache.contains(itemKey)) {
								CacheItem cacheItem = cache.getCacheItem(itemKey);
								if (cacheItem.downloaded) {
									if (storageReadable && isCachedFilePresent(cache, cacheItem.fileName)) {
										continue;
									}
									cache.setDownloaded(itemKey, false);
								} else {
									if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
										continue;
									}
									if (storageReadable && isCachedFilePresent(cache, cacheItem.fileName)) {
										cache.setDownloaded(itemKey, true);
									} else {
										cache.setStatus(itemKey, CacheItem.CacheStatus.NONE);
									}
								}
								notifyChange = true;
							}
						}
					}
				}
			}
			return notifyChange;
		}

		@Override
		protected final void onPostExecute(Boolean notifyChange) {
			// A cancelled task or an unchanged cache skips the redraw.
			if (!isCancelled() && notifyChange && recyclerView != null) {
				RecyclerView.Adapter adapter3 = recyclerView.getAdapter();
				if (adapter3 != null) {
					adapter3.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected final void onCancelled() {
		}
	}

	/**
	 * Registered in onStart for the RINGTONE_SET and ERROR results of SetRingtoneService.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action) || "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Handles playlist-manager results. A loaded or expanded list replaces the local one, keeps
	 * the current modes, syncs the service and redraws. NOT_LOADED falls back to expanding from
	 * the feed.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean updateService = true;
			if ("com.mivorio.dev468896.app500418.Podcast_1604918531_c29de0a39f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// The service is repointed again below only when it exists and holds no playlist
				// or the same playlist.
				if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
					updateService = false;
				}
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist pl = Podcast_1604918531_c29de0a39f_PlaylistManager.getCurrentPlaylist();
				if (pl != null) {
					playlist = pl;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshAdapter();
					// A freshly loaded list is saved back at once. The expanded path skips this,
					// since the manager already saves after expanding.
					savePlaylist();
					if (updateService) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
				return;
			}
			if ("com.mivorio.dev468896.app500418.Podcast_1604918531_c29de0a39f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
				return;
			}
			if ("com.mivorio.dev468896.app500418.Podcast_1604918531_c29de0a39f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
					updateService = false;
				}
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist pl = Podcast_1604918531_c29de0a39f_PlaylistManager.getCurrentPlaylist();
				if (pl != null) {
					playlist = pl;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshAdapter();
					if (updateService) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
				hideRefreshAction();
				return;
			}
			if (!"com.mivorio.dev468896.app500418.Podcast_1604918531_c29de0a39f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.mivorio.dev468896.app500418.Podcast_1604918531_c29de0a39f.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// The status must be a PlaylistStatus constant name, because valueOf throws
					// for any other value.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
						case ERROR_EXPANDING:
							hideRefreshAction();
							// The feed could not be had: say so rather than leave the list empty.
							Toast.makeText(Podcast_1604918531_c29de0a39f.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Cache broadcasts: STATUS_CHANGE redraws the list, DELETED shows a toast for tracks in this
	 * playlist, LOADED reruns the sync for either cache file, and ERROR shows the error text.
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
				return;
			}
			if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
					&& !"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
					String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
					if (url != null && url.length() > 0 && playlist != null && playlist.indexOfUri(url) != -1) {
						Toast.makeText(Podcast_1604918531_c29de0a39f.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
					return;
				}
				if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
					String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
					// Only loads of the shared file or this screen's own cache file start a new
					// sync.
					if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604918531_c29de0a39f_cache.dat"))) {
						cacheSyncTask = new CacheSyncTask();
						if (cacheSyncTask != null) {
							cacheSyncTask.execute(new Void[0]);
						}
						RecyclerView.Adapter adapter2 = recyclerView.getAdapter();
						if (adapter2 != null) {
							adapter2.notifyDataSetChanged();
						}
					}
					return;
				}
				if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)
						&& "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
					String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (message != null && message.length() > 0) {
						Toast.makeText(Podcast_1604918531_c29de0a39f.this, message, Toast.LENGTH_LONG).show();
					}
				}
				return;
			}
			String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
			if (url != null && url.length() > 0 && playlist != null) {
				playlist.indexOfUri(url);
			}
		}
	}

	/**
	 * Playback broadcasts are ignored unless the service is playing this playlist. A state change
	 * redraws the list, a position change moves the seek bar and time label, and an error message
	 * becomes the status text.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (isPlayingThisPlaylist()) {
				int index;
				if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
					intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
					intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
					if (seekBar != null) {
						index = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
						seekBar.setProgress(index);
						if (timeCurrentView == null) {
							timeCurrentView = (TextView) findViewById(R.id.time_current);
						}
						if (timeCurrentView != null) {
							timeCurrentView.setText(FormatUtils.formatMilliseconds(index));
						}
					}
				} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
					String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (message != null) {
						setStatusText(message);
					}
				}
			}
		}
	}
}
