/*
 * Shows a podcast's episode list in a RecyclerView and links it to the background audio player and
 * the audio download cache. onCreate either builds the list from bundled resource arrays or asks
 * the playlist manager service to load or expand it; results come back as local broadcasts to
 * PlaylistManagerReceiver, which installs the list and hands it to the audio service. onStart
 * binds the audio and cache services and registers four broadcast receivers; onStop saves the
 * list, cancels the cache sync task, and unbinds and unregisters them all. Per-track context menus
 * start playback, downloads, rewinds and deletes, and a permission flow runs before a track is set
 * as a ringtone, notification or alarm sound.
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

import com.mivorio.dev468896.app500418.AudioService.PlaybackState;
import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;
import com.mivorio.dev468896.app500418.Playlist.AdvanceReason;
import com.mivorio.dev468896.app500418.Playlist.PlaylistExpander;
import com.mivorio.dev468896.app500418.Playlist.PlaylistSource;
import com.mivorio.dev468896.app500418.Playlist.RepeatMode;
import com.mivorio.dev468896.app500418.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

public class Podcast_1604926445_7f90d8dd08 extends MivorioActivity implements
		View.OnClickListener, PlaylistAdapter2.ContextMenuListener,
		PlaylistAdapter2.ItemClickListener {
	/**
	 * Request code of the ringtone, notification or alarm action waiting on a permission answer,
	 * or REQUEST_NONE when nothing waits. It is paired with pendingPosition and both are cleared
	 * together whenever the flow finishes or is declined.
	 */
	private int pendingType = REQUEST_NONE;
	/**
	 * Receives the playlist manager's local broadcasts. It is registered in onStart and
	 * unregistered in onStop, so results that arrive while the activity is stopped never reach it.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.Podcast_1604926445_7f90d8dd08.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Worked out before the playlist field is replaced, so it compares the service's
				// list with the old list: true when the service has no list at all or is playing
				// this same list, false when it plays some other list or is unbound.
				boolean needToRestart = audioService != null
						&& (audioService.getPlaylist() == null || audioService
						.getPlaylist().isSamePlaylist(playlist));
				// The loaded list always gets repeat OFF and the shuffle mode from getPlayMode,
				// whatever the saved copy held.
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = getPlayMode();
				// The manager passes its result through a static current-playlist slot, not
				// through the intent; a null there leaves the screen as it was.
				Playlist newPlaylist = Podcast_1604926445_7f90d8dd08_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// Runs before refreshAdapter so that the service's current track index and
					// playback state have already been copied onto the new list when its rows are
					// drawn.
					setPlaylistWithoutStopping(playlist);
					refreshAdapter();
					// Writes the freshly loaded list back through the manager, which also
					// republishes it as the current playlist.
					savePlaylist();

					// setPlaylistWithoutStopping returns without handing the list over when the
					// service holds an unrelated list, so the list is given to the service again
					// here whenever it had none or was playing the old copy of this one.
					if (needToRestart) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}

					// Rebuilds the options menu so onPrepareOptionsMenu re-checks whether "go to
					// current track" applies to the new list.
					supportInvalidateOptionsMenu();
				}
				return;
			}

			// No usable saved copy was found, so the list is built again from the resource arrays;
			// expandPlaylist also starts the refresh progress indicator.
			if ("com.mivorio.dev468896.app500418.Podcast_1604926445_7f90d8dd08.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
				return;
			}

			// Same steps as the loaded case, except that nothing is saved here, because
			// expandPlaylist already asked the manager to save after expanding.
			if ("com.mivorio.dev468896.app500418.Podcast_1604926445_7f90d8dd08.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean needToRestart = audioService != null
						&& (audioService.getPlaylist() == null || audioService
						.getPlaylist().isSamePlaylist(
								playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = getPlayMode();
				Playlist newPlaylist = Podcast_1604926445_7f90d8dd08_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					setPlaylistWithoutStopping(playlist);
					refreshAdapter();

					if (needToRestart) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
				// Called even when no list arrived, so the progress indicator started by
				// expandPlaylist never keeps spinning.
				stopProgress();
				return;
			}

			if ("com.mivorio.dev468896.app500418.Podcast_1604926445_7f90d8dd08.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				return;
			}

			// The status extra carries a PlaylistStatus constant name; valueOf throws
			// IllegalArgumentException for any other string. Only ERROR_EXPANDING gets a reaction.
			if ("com.mivorio.dev468896.app500418.Podcast_1604926445_7f90d8dd08.PlaylistManager.broadcast.ERROR".equals(action)) {
				final String statusString = intent
						.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					final PlaylistStatus status = PlaylistStatus
							.valueOf(statusString);
					switch (status) {
					case ERROR_EXPANDING:
						stopProgress();
						// The feed could not be had: say so rather than leave the list empty.
						Toast.makeText(Podcast_1604926445_7f90d8dd08.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
						break;
					default:
						break;
					}
				}
			}
		}

	}

	/**
	 * Receives the audio service's broadcasts and ignores all of them unless that service is
	 * playing this activity's list, so playback started from another screen never changes these
	 * rows or the seek bar.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			if (!isPlayingPlaylist()) {
				return;
			}
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra(
						"com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

				// A state change may alter any row's play indicator, so the whole list is redrawn
				// rather than one row.
				final RecyclerView.Adapter adapter = recyclerView
						.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}

			if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				// Moves the seek bar and the elapsed-time label to the broadcast position in
				// milliseconds; a missing extra counts as 0, and nothing happens while there is no
				// seek bar.
				if (seekBar != null) {
					final int seekPosition = intent.getIntExtra(
							"com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setCurrentTimeText(FormatUtils
							.formatMilliseconds(seekPosition));
				}
				return;
			}

			if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				return;
			}

			if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				return;
			}

			// Shows the service's error text in the track-title view; setTrackTitle also stores it
			// in statusText, which onSaveInstanceState keeps across recreation.
			if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				final String errorMessage = intent
						.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
				return;
			}
		}
	}

	/**
	 * Receives the cache service's broadcasts. Unlike AudioServiceReceiver it does not check which
	 * list is playing, because cache entries are looked up by URI.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			// Any status change may affect visible rows, so the whole adapter is redrawn.
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				final RecyclerView.Adapter adapter = recyclerView
						.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE"
					.equals(action)) {
				final String fromUri = intent
						.getStringExtra(EXTRA_FROM_URI);
				if (fromUri != null && fromUri.length() > 0) {
					if (playlist != null) {
						playlist.indexOfUri(fromUri);
					}
				}
				return;
			}

			// Warns only when the deleted URI is in this list (indexOfUri returns -1 when it is
			// not), so deletions made from other screens stay silent.
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				final String fromUri = intent
						.getStringExtra(EXTRA_FROM_URI);
				if (fromUri != null && fromUri.length() > 0) {
					if (playlist != null
							&& playlist.indexOfUri(fromUri) != -1) {
						Toast.makeText(
								Podcast_1604926445_7f90d8dd08.this,
								R.string.downloaded_file_deleted,
								Toast.LENGTH_LONG).show();
					}
				}
				return;
			}

			// Reacts only to the two cache files this activity uses: the shared audio_cache.dat
			// and its own Podcast_1604926445_7f90d8dd08_cache.dat. Once either is loaded, the
			// entries are reconciled again and the rows redrawn.
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				final String filename = intent
						.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (filename != null && (filename.equals("audio_cache.dat")
						|| filename.equals("Podcast_1604926445_7f90d8dd08_cache.dat"))) {
					startCacheSync();
					final RecyclerView.Adapter adapter = recyclerView
							.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				return;
			}

			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				return;
			}

			// Shows the cache service's error message in a long toast; a null or empty message
			// shows nothing.
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				final String errorMessage = intent
						.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (errorMessage != null && errorMessage.length() > 0) {
					Toast.makeText(Podcast_1604926445_7f90d8dd08.this,
							errorMessage, Toast.LENGTH_LONG).show();
				}
				return;
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
				return;
			}

			if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
				return;
			}
		}

	}

	/**
	 * Brings the cache entries of the playlist's tracks in line with the
	 * files on disk and the current player state.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

		public CacheSyncTask() {
		}

		/**
		 * Copies both service fields into locals first, so a disconnect that nulls a field during
		 * the loop does not affect this run. The loop checks isCancelled before each item, so the
		 * cancel in onStop stops it between items. The result is true when any cache entry was
		 * changed.
		 */
		@Override
		protected Boolean doInBackground(final Void... unused) {
			final AudioCacheService service = audioCacheService;
			final AudioService audioService = Podcast_1604926445_7f90d8dd08.this.audioService;
			boolean refresh = false;
			if (playlist != null && service != null) {
				// When storage is unavailable, every entry marked downloaded is treated as having
				// no file and is reset below.
				final boolean cacheEnabled = StorageUtils.isStorageAvailable();
				// Controls whether entries left QUEUED get their download started again in this
				// pass.
				final boolean autoDownloadEnabled = StorageUtils.isStreamAllowed();

				if (audioService != null) {
					// When the service plays a different list, current becomes AudioItem.empty(),
					// so no item of this list is taken as the playing one.
					final boolean same = playlist.isSamePlaylist(audioService.getPlaylist());
					final AudioItem current = same ? audioService.getCurrentItem()
							: AudioItem.empty();

					final int n = playlist.size();
					for (int i = 0; i < n && !isCancelled(); i++) {
						final AudioItem item = playlist.getItem(i);
						if (item != null) {
							final String saved = item.uri;
							final boolean isCurrent = item.isSameAs(current);

							if (service.contains(saved)) {
								final CacheItem entry = service
										.getCacheItem(saved);
								// Brings the downloaded flag in line with the disk. For example,
								// an entry flagged downloaded whose file was removed, or whose
								// storage is unavailable, is unflagged and the rows are marked for
								// redraw.
								if (entry.downloaded) {
									if (!(cacheEnabled && cachedFileExists(service, entry.fileName))) {
										service.setDownloaded(saved,
												false);
										refresh = true;
									}
								} else if (entry.status == CacheStatus.DOWNLOADED) {
									if (cacheEnabled && cachedFileExists(service, entry.fileName)) {
										service.setDownloaded(saved, true);
									} else {
										service.setStatus(saved,
												CacheStatus.NONE);
									}

									refresh = true;
								}
								// Read from the entry fetched before the updates above, so the
								// checks below use the status the entry had when this pass reached
								// it.
								final CacheStatus cache = entry.status;

								// QUEUED entries are downloaded again only when streaming is
								// allowed, and never for items that are not downloadable or are
								// live streams.
								if (autoDownloadEnabled
										&& cache == CacheStatus.QUEUED) {
									if (item.isDownloadable()
											&& !item.type.isLiveStream()) {
										service.download(
												item.uri, false);
									}
								} else if ((cache == CacheStatus.PLAYING
										|| cache == CacheStatus.STREAMING)
										&& (!same || !isCurrent)) {
									// A row still marked PLAYING or STREAMING that is not the
									// service's current track is set to STOPPED. For example,
									// after the player moves from track 2 to track 3, track 2's
									// STREAMING becomes STOPPED.
									service.setStatus(saved,
											CacheStatus.STOPPED);
									refresh = true;
								}
							}

							// The current track's status comes from the player: STREAMING or
							// PLAYING while playing, PAUSED while paused. Any other player state
							// skips the write through continue.
							if (same && isCurrent) {
								CacheStatus cache;
								if (audioService.isPlaying()) {
									cache = audioService.isStreaming() ? CacheStatus.STREAMING
											: CacheStatus.PLAYING;
								} else if (audioService.isPaused()) {
									cache = CacheStatus.PAUSED;
								} else {
									continue;
								}
								service.setStatus(saved, cache);
								refresh = true;
							}
						}
					}
				} else {
					// With no audio service bound, only the downloaded flag is reconciled against
					// the files; play states are left as they are.
					final int n = playlist.size();
					for (int i = 0; i < n && !isCancelled(); i++) {
						final AudioItem item = playlist.getItem(i);
						if (item != null) {
							final String saved = item.uri;
							if (service.contains(saved)) {
								final CacheItem entry = service
										.getCacheItem(saved);
								// A downloaded entry whose file is still there needs nothing, and
								// continue skips the redraw flag.
								if (entry.downloaded) {
									if (cacheEnabled && cachedFileExists(service, entry.fileName)) {
										continue;
									}
									service.setDownloaded(saved, false);
								} else {
									// Entries that are neither flagged downloaded nor in
									// DOWNLOADED status need no reconciling.
									if (entry.status != CacheStatus.DOWNLOADED) {
										continue;
									}
									if (cacheEnabled && cachedFileExists(service, entry.fileName)) {
										service.setDownloaded(saved, true);
									} else {
										service.setStatus(saved,
												CacheStatus.NONE);
									}
								}
								refresh = true;
							}
						}
					}
				}
			} else if (playlist != null) {
				final AudioCacheService cacheService = service;
			}

			return refresh;
		}

		@Override
		protected void onCancelled() {
		}

		/**
		 * Runs on the UI thread and redraws only when the background pass changed something and
		 * the task was not cancelled in between.
		 */
		@Override
		protected void onPostExecute(final Boolean refresh) {
			if (!isCancelled() && refresh && recyclerView != null) {
				final RecyclerView.Adapter adapter = recyclerView
						.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	/**
	 * True when Playlist.isExpandable reports that the track arrays must be expanded by the
	 * playlist manager. It decides whether onCreate loads a saved copy or builds the list
	 * directly, whether onRestart reloads, and whether onStop saves. It is kept in instance state.
	 */
	private boolean playlistExpandable;

	/**
	 * Context menu items carry their action in the group id and the track index in the item id;
	 * onContextItemSelected dispatches on these group values.
	 */
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION = 2;
	private static final int MENU_GROUP_ALARM = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_ITEM_INFORMATION = 6;
	private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_STREAM = 14;
	private static final int MENU_GROUP_PLAY = 15;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_REWIND = 18;
	private static final int MENU_GROUP_DELETE = 19;

	/**
	 * The list shown on screen. It is replaced on every load or expand, and onServiceConnected
	 * swaps in the service's own instance when both describe the same list, so index and state are
	 * shared with the player.
	 */
	private Playlist playlist;
	private CacheSnapshot statusSource;
	private SeekBar seekBar;
	private TextView currentTimeView;
	/**
	 * Track index from the launching intent's AutoPlayTrack extra, read only on a fresh start; -1
	 * means none. It is used once, by onServiceConnected or refreshAdapter, and then reset to -1.
	 */
	private int autoPlayTrack = -1;
	private boolean autoPlayOnLoad;
	private LocalBroadcastManager localBroadcastManager;
	private AudioServiceReceiver audioServiceReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * playerBindRequested is set before bindService, so onStart and playTrack do not bind a second
	 * time while a connection is pending; onStop clears both flags after unbinding.
	 */
	private boolean playerBound = false;
	private boolean playerBindRequested = false;
	/**
	 * Passed to ActivityUtils.getActivityTitle to build the fallback share text when no track
	 * description is available.
	 */
	int selectedIndex = -1;
	private Toast toast = null;
	/**
	 * Controls whether the download entries are offered in a track's context menu.
	 */
	private static boolean downloadEnabled = true;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	/**
	 * Controls both the share entry in the context menu and its handling in onContextItemSelected.
	 */
	private boolean shareEnabled = true;
	/**
	 * Decides in onCreateOptionsMenu whether the share action is pinned to the action bar or
	 * removed from the menu.
	 */
	private boolean shareInActionBar = true;

	/**
	 * Compared by isNewHtml with a live stream's URI; a match skips the stream info download. It
	 * is kept in instance state.
	 */
	volatile String lastBadHtml;
	/**
	 * True while the track info dialog is meant to be shown; its OK button and cancel clear it.
	 * onCreate uses it to choose the saved-list max age.
	 */
	boolean showingTrackInfo;
	/**
	 * Last text given to setTrackTitle, saved and re-applied in onCreate after recreation.
	 */
	private String statusText;
	private int pendingIndex;
	private TextView trackTitleView;
	/**
	 * Records that progress was requested before the refresh menu item existed;
	 * onCreateOptionsMenu starts the progress once the item is created.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item; it is set for expandable lists and kept in
	 * instance state.
	 */
	private boolean needRefreshAction;
	/**
	 * Dialog ids for showDialog: the filled-in track info, and the spinner shown while that info
	 * loads.
	 */
	private static final int DIALOG_TRACKINFO = 2;
	private static final int DIALOG_PROGRESS_TRACKINFO = 3;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Track index the pending ringtone action applies to; -1 when nothing is pending.
	 */
	private int pendingPosition = -1;
	private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
	private MenuItem refreshMenuItem;
	/**
	 * Request code for the system write-settings screen, checked in onActivityResult.
	 */
	private static final int REQUEST_ACTION_MANAGE_WRITE_SETTINGS = 50;

	/**
	 * Applies the mode to the service and to this list, then stores its enum name under
	 * REPEAT_MODE in a private preferences file. A null or empty toastString, as passed by the
	 * menu paths, shows no toast.
	 */
	private void setRepeatMode(final RepeatMode repeatMode,
			final String toastString) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		final SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev468896.app500418.SoundBoardActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(EXTRA_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}

		if (toastString != null && toastString.length() > 0) {
			// A single Toast is created once and reused, so quick repeated changes replace its
			// text instead of queueing more toasts.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastString);
				toast.show();
			}
		}
	}

	/**
	 * The intent carries only the file name, so the list itself is published through the manager's
	 * static current-playlist slot before the service is started.
	 */
	private void savePlaylist() {
		final Intent intent = new Intent(
				"com.mivorio.dev468896.app500418.Podcast_1604926445_7f90d8dd08.PlaylistManager.action.SAVE",
				null, this, Podcast_1604926445_7f90d8dd08_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
				"Podcast_1604926445_7f90d8dd08_playlist.json");
		Podcast_1604926445_7f90d8dd08_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Builds the share text as the title, optional details in parentheses, then the URI, all
	 * wrapped in the listening_to string. For example, title "Talk" with artist "Host" and no
	 * album or date gives "Talk (Host) " plus the URI.
	 */
	private String describeItem(final AudioItem item) {
		String text = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String year = item.date;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Inside the parentheses, album comes first, then artist, then the formatted date,
				// joined by ", "; with no album the artist leads, and with neither the date stands
				// alone.
				if (hasAlbum || hasArtist || hasYear) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist;
						}
						if (hasYear) {
							title += ", "
									+ DateUtils.formatDateTime(this,
											DateParser.parse(year).getTime(),
											DateUtils.FORMAT_ABBREV_ALL
													| DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (hasArtist) {
						title += artist;
						if (hasYear) {
							title += ", "
									+ DateUtils.formatDateTime(this,
											DateParser.parse(year).getTime(),
											DateUtils.FORMAT_ABBREV_ALL
													| DateUtils.FORMAT_SHOW_DATE);
						}
					} else {
						if (hasYear) {
							title += DateUtils.formatDateTime(this,
									DateParser.parse(year).getTime(),
									DateUtils.FORMAT_ABBREV_ALL
											| DateUtils.FORMAT_SHOW_DATE);
						}
					}
					title += ")";
				}
				if (title.length() > 0) {
					title += " ";
				}
				text = title + item.uri;
			} else {
				// Without a title only the URI is used; a null or empty URI leaves the text empty,
				// which still goes through listening_to.
				String value = item.uri;
				if (value != null && value.length() > 0) {
					text = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Asks the playlist manager to load the saved JSON list with the given maximum age in
	 * milliseconds. The answer arrives later as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which
	 * makes the receiver expand the list from resources.
	 */
	private void loadPlaylist(long maxAge) {
		final Intent intent = new Intent(
				"com.mivorio.dev468896.app500418.Podcast_1604926445_7f90d8dd08.PlaylistManager.action.LOAD", null,
				this, Podcast_1604926445_7f90d8dd08_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
				"Podcast_1604926445_7f90d8dd08_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);
	}

	/**
	 * Moves this list to the index, then plays only when the adapter has an item there and the
	 * service is bound. The service gets this list with auto-play on, and a play intent carries
	 * the index plus any resume position saved in the cache.
	 */
	private void playTrack(final int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		final RecyclerView.Adapter rawAdapter = recyclerView
				.getAdapter();
		// refreshAdapter is the only place this class installs an adapter, and it always installs
		// a PlaylistAdapter2.
		PlaylistAdapter2 adapter = (PlaylistAdapter2) rawAdapter;
		AudioItem currentItem = null;
		if (adapter != null) {
			currentItem = adapter.getItem(index);
		}
		if (currentItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
			final Intent startIntent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			startIntent.putExtra(EXTRA_TRACK_INDEX, index);
			if (audioCacheService != null) {
				final int position = audioCacheService
						.getPosition(currentItem.uri);
				// A negative cache position means none is saved, so playback starts normally; 0 or
				// more is sent as SEEK_TO, so a half-heard episode resumes where it stopped.
				if (position >= 0) {
					startIntent.putExtra(
							"com.mivorio.dev468896.app500418.extra.SEEK_TO",
							position);
				}
			}

			startService(startIntent);
			// Cleared so the next setTrackTitle looks the view up again.
			trackTitleView = null;
			// Binding with the same intent connects playerConnection, and when the player is not
			// yet bound onServiceConnected completes the setup.
			if (!playerBound) {
				playerBindRequested = true;
				bindService(startIntent, playerConnection, BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Set by playerConnection and set to null in onDestroy; every use checks for null, because
	 * calls can arrive before binding finishes.
	 */
	private AudioService audioService;
	/**
	 * Bind flags for the cache service, used the same way as playerBound and playerBindRequested.
	 */
	private boolean cacheBound;
	private boolean cacheBindRequested;
	private AudioCacheService audioCacheService;

	/**
	 * Most recent task started by startCacheSync; onStop cancels it.
	 */
	private CacheSyncTask cacheSyncTask;

	/**
	 * Inflated in onCreateDialog and filled in by onPrepareDialog; onSaveInstanceState reads its
	 * scroll position.
	 */
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose information is loading. It is non-null from the info menu action until
	 * showTrackInfo or a cancel clears it, and it is kept as a parcelable so a recreated activity
	 * resumes the load.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running info load, cancelled from the progress dialog's cancel listener and in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Bundle keys for the instance state written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String EXTRA_TRACK_INFO_ITEM = "GettingTrackInfo";
	private static final String EXTRA_LAST_BAD_7_HTML = "LastBad7Html";
	private static final String EXTRA_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String EXTRA_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String EXTRA_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String EXTRA_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String EXTRA_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String EXTRA_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String EXTRA_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String EXTRA_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String EXTRA_STATUS_TEXT = "StatusText";
	private static final String EXTRA_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
	private static final String EXTRA_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String EXTRA_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String EXTRA_LIST_INDEX = "listIndex";
	private static final int REQUEST_NONE = -1;
	private static final String EXTRA_PLAYER_STATE = "playerState";
	private static final String EXTRA_CURRENT_TRACK = "currentTrack";

	private static final String EXTRA_AUTO_PLAY_TRACK = "AutoPlayTrack";
	private static final String EXTRA_FROM_NOTIFICATION = "fromNotification";
	private static final String EXTRA_REPEAT_MODE = "REPEAT_MODE";
	private static final int REQUEST_WRITE_SETTINGS_BEFORE_SET_RINGTONE = 1;
	private static final int REQUEST_WRITE_SETTINGS_BEFORE_SET_NOTIFICATION = 2;
	private static final int REQUEST_WRITE_SETTINGS_BEFORE_SET_ALARM = 3;
	/**
	 * Refreshes the seek bar and time label from the service, then schedules itself again one
	 * second later for as long as the service is playing. It stops once playback stops or the
	 * service or seek bar is gone.
	 */
	private Runnable progressUpdater = new Runnable() {

		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getPosition();
					// A position of -1 is passed to the seek bar unchanged, while the label shows
					// "0:00".
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(FormatUtils
								.formatMilliseconds(position));
					} else {
						seekBar.setProgress(position);
						setCurrentTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
			}
		}
	};
	/**
	 * Gets the AudioService out of the WeakBinder's reference. If the service has no list or an
	 * empty one, this list is handed over; if it holds the same list, the activity adopts the
	 * service's instance and gives it to the adapter; a different list is left alone.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(final ComponentName className,
				final IBinder binder) {
			audioService = (AudioService) ((WeakBinder) binder).reference.get();
			playerBound = true;
			if (playlist != null && audioService != null) {
				final Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null
						|| servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
				} else if (playlist.isSamePlaylist(servicePlaylist)) {
					playlist = servicePlaylist;

					audioService.playerType = 2;
					audioService.setAutoPlay(true);
					PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView
							.getAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
				// Cache statuses depend on what the player now holds, so they are reconciled
				// again.
				startCacheSync();
				// The pending auto-play track is played once and then cleared, so a later
				// reconnect does not start it again.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayOnLoad = false;
				} else if (autoPlayOnLoad) {
					playTrack(0);
					autoPlayOnLoad = false;
				}
			}
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onServiceDisconnected(final ComponentName arg0) {
			playerBound = false;
		}
	};
	/**
	 * On connect, the cache service is given the shared audio_cache.dat through mergeAndDelete and
	 * then switched to this activity's own cache file; onStart makes the same two calls in the
	 * same order when the service is already bound.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(final ComponentName className,
				final IBinder binder) {
			audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
			cacheBound = true;
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604926445_7f90d8dd08_cache.dat");

			if (audioService != null && playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist())) {
				audioService.setAutoPlay(true);
			}

			// The adapter reads download and play statuses from the cache, so it gets the service
			// as soon as it is available, and a sync follows.
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView
					.getAdapter();
			if (adapter != null) {
				adapter.setCache(audioCacheService);
			}

			startCacheSync();
		}

		// The adapter gets a null cache so its rows stop reading from a service that is gone.
		@Override
		public void onServiceDisconnected(final ComponentName arg0) {
			cacheBound = false;
			statusSource = null;
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView
					.getAdapter();
			if (adapter != null) {
				adapter.setCache((CacheSnapshot) null);
			}
		}
	};
	/**
	 * Each tick shows or hides the elapsed-time label according to timeVisible and then flips it,
	 * which makes the label blink.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {

		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView
						.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
				timeVisible = !timeVisible;
			}
		}
	});
	private boolean timeVisible = false;
	private final Handler handler = new Handler();
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private int flagsMask = -536870913;
	private int flagsDefault = -536870913;
	private static final String EXTRA_TRACK_INDEX = "com.mivorio.dev468896.app500418.extra.TRACK_INDEX";
	private static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev468896.app500418.extra.PLAYER_TYPE";
	private static final String EXTRA_AUTOPLAY = "com.mivorio.dev468896.app500418.extra.AUTOPLAY";
	private static final String EXTRA_AUTOPLAY_INTENT = "com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT";
	private static final String EXTRA_FROM_URI = "com.mivorio.dev468896.app500418.extra.FROM_URI";
	private static final String EXTRA_PLAYLIST_MANAGER_PREFIX = "com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app500418.extra.PLAYLIST_ID";
	/**
	 * Display rotation recorded in onCreate.
	 */
	private int lastRotation = -1;
	/**
	 * True from onRetainCustomNonConfigurationInstance until the next onPause.
	 */
	private boolean retainedInstance;

	/**
	 * Back from the system write-settings screen: if writing is now allowed, the pending action
	 * goes on to the storage permission check; otherwise it is dropped.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		if (requestCode == REQUEST_ACTION_MANAGE_WRITE_SETTINGS) {
			if (canWriteSettings()) {
				if (pendingType != REQUEST_NONE
						&& pendingPosition != -1) {
					checkStoragePermission(pendingType, pendingPosition);
				}
			} else {
				pendingType = REQUEST_NONE;
				pendingPosition = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Handles the transport buttons. Play hands this list to the service and starts it at the
	 * list's current index, or 0 without a list.
	 */
	@Override
	public void onClick(final View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					final Intent intent = new Intent(
							audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra(EXTRA_TRACK_INDEX,
							playlist != null ? playlist.getCurrentIndex()
									: 0);
					intent.putExtra(EXTRA_PLAYER_TYPE, 2);
					startService(intent);
					getEventName();
					getString(R.string.Podcast_1604926445_7f90d8dd08_activity_title);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service plays this list, previous and next go to the service. Otherwise
				// only this list's index moves and the rows are redrawn, without starting
				// playback.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					final RecyclerView.Adapter adapter = recyclerView
							.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(),
							null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					final RecyclerView.Adapter adapter = recyclerView
							.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle) {
				String msg;
				final ShuffleMode shuffle = getPlayMode();

				if (shuffle == ShuffleMode.SEQUENTIAL) {
					msg = getString(R.string.audio_shuffle_is_on);
				} else {
					msg = getString(R.string.audio_shuffle_is_off);
				}
			} else if (id == R.id.indicator_repeat) {
				switch (RepeatMode.OFF) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Builds a track's context menu, using the track index as item id and the action as group id.
	 * Remote, downloadable, uncached tracks get download and stream choices driven by cache
	 * status. Other tracks get play controls driven by the list's playback state, plus delete when
	 * cached.
	 */
	@Override
	public final void onCreateItemContextMenu(final ContextMenu menu, final int index) {
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.title);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (audioCacheService != null) {
				boolean isCurrentTrack;
				// First branch: a downloadable, non-local track that is not in the cache yet.
				if (item != null && item.isDownloadable() && !item.isLocalFile()
						&& !audioCacheService.isCached(item.uri)) {
					if (downloadEnabled) {
						CacheStatus downloadStatus;
						// Download is offered only when the status is not QUEUED, DOWNLOADING,
						// DOWNLOADED or PLAYING, and download-and-play is hidden as well while
						// STREAMING. For example, NONE shows both entries, STREAMING shows only
						// download.
						final boolean canDownload = audioCacheService != null
								&& (downloadStatus = audioCacheService
										.getStatus(item.uri)) != CacheStatus.QUEUED
								&& downloadStatus != CacheStatus.DOWNLOADING
								&& downloadStatus != CacheStatus.DOWNLOADED
								&& downloadStatus != CacheStatus.PLAYING;
						if (canDownload) {
							if (audioCacheService
									.getStatus(item.uri) != CacheStatus.STREAMING) {
								menu.add(MENU_GROUP_DOWNLOAD_AND_PLAY, index, 0,
										R.string.audio_context_menu_download_and_play);
							}
							menu.add(MENU_GROUP_DOWNLOAD, index, 0,
									R.string.audio_context_menu_download);
						}
					}
					// Cancel is offered only while this URI is actively DOWNLOADING.
					final boolean isDownloading = audioCacheService != null
							&& audioCacheService
									.getStatus(item.uri) == CacheStatus.DOWNLOADING;
					if (isDownloading) {
						menu.add(MENU_GROUP_CANCEL_DOWNLOAD, index, 0,
								R.string.audio_context_menu_cancel_download);
					}

					CacheStatus streamStatus;
					// Stream is hidden while the track is already STREAMING, DOWNLOADING,
					// DOWNLOADED or PLAYING.
					final boolean canStream = audioCacheService != null
							&& (streamStatus = audioCacheService
									.getStatus(item.uri)) != CacheStatus.STREAMING
							&& streamStatus != CacheStatus.DOWNLOADING
							&& streamStatus != CacheStatus.DOWNLOADED
							&& streamStatus != CacheStatus.PLAYING;
					if (canStream) {
						menu.add(MENU_GROUP_STREAM, index, 0,
								R.string.audio_context_menu_stream);
					}
					// The track counts as current only when the service plays this list and this
					// index is the list's current one.
					isCurrentTrack = audioService != null
							&& playlist.isSamePlaylist(audioService
									.getPlaylist())
							&& playlist.isCurrentIndex(index);
					if (isCurrentTrack && audioService.isPlaying()) {
						menu.add(MENU_GROUP_PAUSE, index, 0,
								R.string.audio_context_menu_pause);
					}
					// Stop, and rewind when the player is past 0, apply only to the current track
					// while it plays or is paused; for other tracks rewind appears when the cache
					// holds a saved position above 0.
					if (isCurrentTrack && (audioService.isPlaying()
							|| audioService.isPaused())) {
						menu.add(MENU_GROUP_STOP, index, 0,
								R.string.audio_context_menu_stop);
						if (audioService != null
								&& audioService.getPosition() > 0) {
							menu.add(MENU_GROUP_REWIND, index, 0,
									R.string.audio_context_menu_rewind);
						}
					} else {
						if (audioCacheService
								.getPosition(item.uri) > 0) {
							menu.add(MENU_GROUP_REWIND, index, 0,
									R.string.audio_context_menu_rewind);
						}
					}
				} else {
					// For local or cached tracks the controls follow the list's own playback state
					// instead of asking the service.
					isCurrentTrack = audioService != null
							&& playlist.isSamePlaylist(audioService
									.getPlaylist())
							&& playlist.isCurrentIndex(index);
					// Play is offered unless this is the current track and it is Playing; pause
					// appears while Playing or Preparing; stop appears in any state except
					// Stopped.
					PlaybackState playbackState = playlist.state;

					if (!isCurrentTrack
							|| playbackState != PlaybackState.Playing) {
						menu.add(MENU_GROUP_PLAY, index, 0,
								R.string.audio_context_menu_play);
					}
					if (isCurrentTrack) {
						if (playbackState == PlaybackState.Playing
								|| playbackState == PlaybackState.Preparing) {
							menu.add(MENU_GROUP_PAUSE, index, 0,
									R.string.audio_context_menu_pause);
						}
						if (playbackState != PlaybackState.Stopped) {
							menu.add(MENU_GROUP_STOP, index, 0,
									R.string.audio_context_menu_stop);
						}
						if (audioService != null
								&& audioService.getPosition() > 0) {
							menu.add(MENU_GROUP_REWIND, index, 0,
									R.string.audio_context_menu_rewind);
						}
					} else {
						if (audioCacheService
								.getPosition(item.uri) > 0) {
							menu.add(MENU_GROUP_REWIND, index, 0,
									R.string.audio_context_menu_rewind);
						}
					}
					// Delete appears only when the track's file is in the cache.
					if (item != null
							&& audioCacheService.isCached(item.uri)) {
						menu.add(MENU_GROUP_DELETE, index, 0,
								R.string.audio_context_menu_delete);
					}
				}
			}
			// Share is added whenever it is enabled, even when the cache service is not bound.
			if (shareEnabled) {
				menu.add(MENU_GROUP_SHARE, index, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * True only when the service is bound, this list exists, and the service is playing the same
	 * list.
	 */
	private boolean isPlayingPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Runs the action chosen in a track's context menu; the item id is the track index and the
	 * group id selects the action.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		final int index = item.getItemId();
		// Item ids from onCreateItemContextMenu are track indexes, so an id of -1 cannot be one of
		// them and goes to the superclass.
		if (index == -1) {
			return super.onContextItemSelected(item);
		}
		Playlist tracks = playlist;
		switch (item.getGroupId()) {
		// Only records the track and shows the progress dialog; onPrepareDialog starts the actual
		// load.
		case MENU_GROUP_ITEM_INFORMATION:
			if (tracks != null) {
				AudioItem selection = tracks
						.getItem(index);
				if (selection != null) {
					trackInfoItem = selection;
					showDialog(DIALOG_PROGRESS_TRACKINFO);
				}
			}
			break;
		// Setting a sound needs two permissions in turn: write-settings first, through the system
		// screen and onActivityResult, then storage, after which setRingtone runs.
		case MENU_GROUP_RINGTONE:
			if (ringtoneEnabled) {
				if (canWriteSettings()) {
					checkStoragePermission(
							REQUEST_WRITE_SETTINGS_BEFORE_SET_RINGTONE, index);
				} else {
					checkSettingsPermission(
							REQUEST_WRITE_SETTINGS_BEFORE_SET_RINGTONE,
							index);
				}
			}
			break;
		case MENU_GROUP_NOTIFICATION:
			if (notificationEnabled) {
				if (canWriteSettings()) {
					checkStoragePermission(
							REQUEST_WRITE_SETTINGS_BEFORE_SET_NOTIFICATION, index);
				} else {
					checkSettingsPermission(
							REQUEST_WRITE_SETTINGS_BEFORE_SET_NOTIFICATION,
							index);
				}
			}
			break;
		case MENU_GROUP_ALARM:
			if (alarmEnabled) {
				if (canWriteSettings()) {
					checkStoragePermission(
							REQUEST_WRITE_SETTINGS_BEFORE_SET_ALARM, index);
				} else {
					checkSettingsPermission(
							REQUEST_WRITE_SETTINGS_BEFORE_SET_ALARM,
							index);
				}
			}
			break;
		// Shares the track's description as plain text; a missing item or list shows an error
		// toast instead.
		case MENU_GROUP_SHARE:
			if (shareEnabled) {
				Intent shareIntent = null;

				if (tracks != null) {
					final AudioItem selection = tracks.getItem(index);
					if (selection != null) {
						String describe = describeItem(selection);
						if (describe.length() == 0) {
							describe = getString(
									R.string.listening_to,
									ActivityUtils.getActivityTitle(
											Podcast_1604926445_7f90d8dd08.this,
											selectedIndex));
						}

						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT,
								describe);
					} else {
						Toast.makeText(this,
								R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
			}
			break;
		// Downloads the track and plays it when finished, through a PendingIntent built from a
		// fresh request code.
		case MENU_GROUP_DOWNLOAD_AND_PLAY:
			if (tracks != null) {
				final AudioItem selection = tracks.getItem(index);
				if (selection != null && selection.isDownloadable()
						&& !selection.type.isLiveStream()) {
					// A new request code for each request keeps these PendingIntents apart, since
					// PendingIntent matching ignores extras.
					final int requestCode = RequestCodes.next();
					final PendingIntent playWhenDownloadedIntent = Podcast_1604926445_7f90d8dd08.getPlayPendingIntent(
							Podcast_1604926445_7f90d8dd08.this, tracks, index, selection.title,
							requestCode);
					if (playWhenDownloadedIntent != null) {
						// When bound, the cache service is called directly; otherwise a DOWNLOAD
						// intent carrying the same URI and auto-play extras starts it.
						if (audioCacheService != null) {
							audioCacheService.download(
									selection.uri, false, true,
									playWhenDownloadedIntent);
						} else {
							final Intent downloadIntent = new Intent(
									"com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
									null,
									Podcast_1604926445_7f90d8dd08.this.getApplicationContext(),
									AudioCacheService.class);
							downloadIntent.putExtra(EXTRA_FROM_URI,
									selection.uri);
							downloadIntent
									.putExtra(EXTRA_AUTOPLAY, true);
							downloadIntent.putExtra(
									EXTRA_AUTOPLAY_INTENT,
									playWhenDownloadedIntent);
							startService(downloadIntent);
						}
						getEventName();
						getString(R.string.Podcast_1604926445_7f90d8dd08_activity_title);
					} else {
						Toast.makeText(
								Podcast_1604926445_7f90d8dd08.this,
								R.string.error_unable_to_start_audio_service,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		// Plain download with auto-play off, sent directly or through a DOWNLOAD intent as above.
		case MENU_GROUP_DOWNLOAD:
			if (tracks != null) {
				final AudioItem selection = tracks.getItem(index);
				if (selection != null && selection.isDownloadable()
						&& !selection.type.isLiveStream()) {
					boolean autoPlay = false;
					if (audioCacheService == null) {
						Intent downloadIntent = new Intent(
								"com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
								null,
								Podcast_1604926445_7f90d8dd08.this.getApplicationContext(),
								AudioCacheService.class);
						downloadIntent.putExtra(EXTRA_FROM_URI,
								selection.uri);
						downloadIntent.putExtra(EXTRA_AUTOPLAY,
								autoPlay);
						startService(downloadIntent);
					} else {
						audioCacheService.download(selection.uri,
								autoPlay);
					}
				}
			}
			break;
		// Cancel needs the bound cache service; there is no intent fallback.
		case MENU_GROUP_CANCEL_DOWNLOAD:
			if (tracks != null && audioCacheService != null) {
				final AudioItem selection = tracks.getItem(index);
				if (selection != null) {
					audioCacheService.cancelDownload(selection.uri);
				}
			}
			break;
		// Stream and play both go through playTrack; which of the two happens is decided by the
		// service and cache for that URI.
		case MENU_GROUP_STREAM:
		case MENU_GROUP_PLAY:
			playTrack(index);
			getEventName();
			getString(R.string.Podcast_1604926445_7f90d8dd08_activity_title);
			break;
		// Pause and stop act only when this index is the service's current track of this list; for
		// any other row nothing happens.
		case MENU_GROUP_PAUSE:
			if (audioService != null && tracks != null
					&& tracks.isSamePlaylist(audioService
							.getPlaylist()) && tracks
									.isCurrentIndex(index)) {
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
				final Intent pauseIntent = new Intent(
						audioService.getPauseAction(), null, this,
						audioService.getClass());
				startService(pauseIntent);
			}
			break;
		case MENU_GROUP_STOP:
			if (audioService != null && tracks != null
					&& tracks.isSamePlaylist(audioService
							.getPlaylist()) && tracks
									.isCurrentIndex(index)) {
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
				final Intent stopIntent = new Intent(
						audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(stopIntent);
			}
			break;
		// For the current track the player seeks to 0 and the saved cache position is reset; for
		// any other track only the saved position is reset, so playTrack's SEEK_TO later starts at
		// 0.
		case MENU_GROUP_REWIND:
			if (audioService != null && tracks != null) {
				boolean rewound = false;
				if (tracks.isSamePlaylist(audioService
						.getPlaylist()) && tracks
								.isCurrentIndex(index)) {
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
					audioService.seekTo(0); // Rewind to very start of track
					if (audioCacheService != null) {
						audioCacheService.setPosition(
								playlist.getUri(index), 0);
					}
					rewound = true;
				} else if (audioCacheService != null) {
					audioCacheService.setPosition(
							playlist.getUri(index), 0);
					rewound = true;
				}
				if (rewound) {
					RecyclerView.Adapter adapter = recyclerView
							.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		// Deletes through the bound cache service, or with a DELETE intent when it is not bound.
		case MENU_GROUP_DELETE:
			if (tracks != null) {
				final AudioItem selection = tracks.getItem(index);
				if (selection != null) {
					if (audioCacheService == null) {
						final Intent deleteIntent = new Intent(
								"com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
								null,
								Podcast_1604926445_7f90d8dd08.this.getApplicationContext(),
								AudioCacheService.class);
						deleteIntent.putExtra(EXTRA_FROM_URI,
								selection.uri);
						startService(deleteIntent);
					} else {
						audioCacheService.delete(selection.uri);
					}
				}
			}
			break;
		default:
			// Group ids not listed here, such as the menus of other components, go to the
			// superclass.
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Wraps createPlayIntent in a service PendingIntent with the caller's request code and no
	 * flags.
	 */
	static PendingIntent getPlayPendingIntent(
			final Context context,
			final Playlist tracks,
			final int index,
			final String title,
			final int requestCode) {
		return PendingIntent.getService(context, requestCode,
				createPlayIntent(context, tracks, index, title), 0);
	}

	/**
	 * Builds a PLAY intent for AudioService with the track index, player type 2, the list id, the
	 * manager's action prefix and an optional title. It also nests a second PendingIntent, the
	 * manager's load intent for the saved playlist file, under its own fresh request code.
	 */
	private static Intent createPlayIntent(
			final Context context,
			final Playlist tracks,
			final int index,
			final String title) {
		final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
				context, AudioService.class);
		intent.putExtra(EXTRA_TRACK_INDEX, index);
		intent.putExtra(EXTRA_PLAYER_TYPE, 2);
		if (tracks != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, tracks.id);
		}

		intent.putExtra(EXTRA_PLAYLIST_MANAGER_PREFIX,
				Podcast_1604926445_7f90d8dd08_PlaylistManager.getActionPrefix());
		if (title != null && !title.isEmpty()) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		}
		// The nested load intent points at the same JSON file that savePlaylist writes.
		final Intent loadIntent = Podcast_1604926445_7f90d8dd08_PlaylistManager.createLoadIntent(
				context, "Podcast_1604926445_7f90d8dd08_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
				PendingIntent.getService(context, RequestCodes.next(),
						loadIntent, 0));
		return intent;
	}

	/**
	 * Creates the adapter on first use, otherwise swaps in the current list and cache, then
	 * restores the saved scroll. A pending auto-play track is started only when the service is
	 * stopped, or paused on some other list; it is cleared either way.
	 */
	private void refreshAdapter() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter2(this, this,
					this, playlist, audioCacheService,
					R.layout.podcast_list_row_podcast_1604926445_7f90d8dd08));
		} else {
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView
					.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
				if (audioCacheService != null) {
					adapter.setCache(audioCacheService);
				}
			}
		}
		restoreListScroll();
		// For example, with the service paused on this same list and autoPlayTrack 3, nothing
		// plays and autoPlayTrack still becomes -1, so the paused track is not interrupted.
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				final Playlist servicePlaylist = audioService
						.getPlaylist();
				final boolean match = playlist
						.isSamePlaylist(servicePlaylist);
				if (audioService.isStopped()
						|| (audioService.isPaused() && !match)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else {
				if (!autoPlayOnLoad) {
					return;
				}
				final Playlist servicePlaylist = audioService
						.getPlaylist();
				final boolean match = playlist
						.isSamePlaylist(servicePlaylist);
				if (audioService.isStopped()
						|| (audioService.isPaused() && !match)) {
					playTrack(0);
				}
			}
			autoPlayOnLoad = false;
		}
	}

	/**
	 * Asks the playlist manager to rebuild the list from the four resource arrays and save the
	 * result to the JSON file. The answer arrives as PLAYLIST_EXPANDED or as ERROR, and both stop
	 * the progress started here.
	 */
	private void expandPlaylist() {
		final Intent intent = new Intent(
				"com.mivorio.dev468896.app500418.Podcast_1604926445_7f90d8dd08.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Podcast_1604926445_7f90d8dd08_PlaylistManager.class);

		// The expander only sets identity, source, modes and the episode activity; no addTracks
		// call is made. Its built list is published as current before the service starts.
		final PlaylistExpander expander = new PlaylistExpander(this);
		expander.id = "Podcast_1604926445_7f90d8dd08/podcast_playlist_199";
		expander.source = PlaylistSource.MANUAL;
		expander.shuffleMode = getPlayMode();
		expander.repeatMode = RepeatMode.OFF;
		expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926445_7f90d8dd08_Episode";
		Podcast_1604926445_7f90d8dd08_PlaylistManager.setCurrentPlaylist(expander.build());
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
				R.array.Podcast_1604926445_7f90d8dd08_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Podcast_1604926445_7f90d8dd08_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Podcast_1604926445_7f90d8dd08_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Podcast_1604926445_7f90d8dd08_track_types);
		intent.putExtra(
				"com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
				"Podcast_1604926445_7f90d8dd08_playlist.json");
		// Asks the manager to save after expanding, which is why the EXPANDED handler does not
		// call savePlaylist.
		intent.putExtra(
				"com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);

		startProgress();
	}

	@Override
	protected final void applyColors(final int position, final int extra) {
		if (position != -1) {
			pendingIndex = position;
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
	 * Opens the episode screen at the tapped index. The intent carries only the index, so the list
	 * goes through the manager's static slot, and CLEAR_TOP brings back an existing episode screen
	 * instead of stacking another.
	 */
	@Override
	public final void onItemClick(final int index) {
		if (index < 0) {
			return;
		}

		Intent intent = new Intent(this, Podcast_1604926445_7f90d8dd08_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", index);

		Podcast_1604926445_7f90d8dd08_PlaylistManager.setCurrentPlaylist(playlist);
		// Launching goes through AdLoader.showInterstitial with an IntentLauncher wrapping the
		// episode intent.
		AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604926445_7f90d8dd08_activity_title);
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
		AdLoader.loadBanner(this,
				(LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Sets up the recycler, restores saved state, and reads the auto-play track only on a fresh
	 * start. If the manager is idle, an expandable list is loaded from its saved copy and any
	 * other list is built directly from the arrays; if the manager is busy, only flags and
	 * progress are set and its broadcast delivers the list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.localBroadcastManager = LocalBroadcastManager
				.getInstance(this);
		setActivityTitle(R.string.Podcast_1604926445_7f90d8dd08_activity_title);
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		// use a linear layout manager
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// true when a track info dialog was showing or being prepared
		boolean trackInfoPending;
		// trackInfoPending becomes true when the dialog was showing or a track's info was still
		// loading at save time.
		if (savedInstanceState != null) {
			trackInfoPending = savedInstanceState
					.getBoolean(EXTRA_SHOWING_TRACK_INFO);
			showingTrackInfo = trackInfoPending;
			lastBadHtml = savedInstanceState
					.getString(EXTRA_LAST_BAD_7_HTML);
			trackInfoItem = (AudioItem) savedInstanceState
					.getParcelable(EXTRA_TRACK_INFO_ITEM);
			if (trackInfoItem != null) {
				trackInfoPending = true;
			}

			trackInfoTitle = savedInstanceState
					.getString(EXTRA_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState
					.getString(EXTRA_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState
					.getString(EXTRA_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState
					.getString(EXTRA_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState
					.getString(EXTRA_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState
					.getString(EXTRA_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(
					EXTRA_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(EXTRA_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState
					.getBoolean(EXTRA_START_PROGRESS_WHEN_READY);
			needRefreshAction = savedInstanceState
					.getBoolean(EXTRA_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState
					.getBoolean(EXTRA_PLAYLIST_IS_EXPANDABLE);
		} else {
			trackInfoPending = false;
		}

		final Intent intent = getIntent();
		if (intent != null && savedInstanceState == null) {
			autoPlayTrack = intent.getIntExtra(EXTRA_AUTO_PLAY_TRACK, -1);
			intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
		}
		autoPlayOnLoad = false;

		// While the manager is loading or expanding, no second request is started;
		// PlaylistManagerReceiver delivers the result once onStart has registered it.
		boolean updating = Podcast_1604926445_7f90d8dd08_PlaylistManager
				.isLoadingOrExpanding(this);
		if (!updating) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Podcast_1604926445_7f90d8dd08_track_types,
					R.array.Podcast_1604926445_7f90d8dd08_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// The maximum age is 86400000 ms, that is 24 hours, normally, and 0 when a track
				// info dialog was showing or loading.
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
			} else {
				// A list that needs no expanding is built synchronously from the four arrays and
				// shown at once.
				final PlaylistExpander expander = new PlaylistExpander(this);
				expander.id = "Podcast_1604926445_7f90d8dd08/podcast_playlist_199";
				final PlaylistExpander tracksExpander = expander.addTracks(this,
						R.array.Podcast_1604926445_7f90d8dd08_track_files,
						R.array.Podcast_1604926445_7f90d8dd08_track_titles,
						R.array.Podcast_1604926445_7f90d8dd08_track_descriptions,
						R.array.Podcast_1604926445_7f90d8dd08_track_types);
				tracksExpander.source = PlaylistSource.MANUAL;
				tracksExpander.shuffleMode = getPlayMode();
				tracksExpander.repeatMode = RepeatMode.OFF;
				tracksExpander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926445_7f90d8dd08_Episode";
				playlist = tracksExpander.build();

				refreshAdapter();
			}
		} else {
			// On a fresh start both flags are recomputed from the arrays; after recreation the
			// saved values are kept.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Podcast_1604926445_7f90d8dd08_track_types,
						R.array.Podcast_1604926445_7f90d8dd08_track_files);
			}
			// While the manager is still expanding, the progress indicator is turned on again; the
			// EXPANDED or ERROR broadcast turns it off.
			if (Podcast_1604926445_7f90d8dd08_PlaylistManager.isExpanding(this)) {
				startProgress();
			}
		}

		// Makes the hardware volume keys control the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.loadBanner(this,
				(LinearLayout) findViewById(R.id.contentAdLayout));

		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (d != null) {
			this.lastRotation = d.getRotation();
		}
	}

	/**
	 * DIALOG_TRACKINFO inflates the info layout into trackInfoView for onPrepareDialog to fill,
	 * and its OK button and cancel both clear showingTrackInfo. DIALOG_PROGRESS_TRACKINFO is an
	 * indeterminate spinner whose cancel stops the running load.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog builtDialog = null;
		LayoutInflater factory;
		switch (id) {
		case DIALOG_TRACKINFO:
			factory = LayoutInflater.from(Podcast_1604926445_7f90d8dd08.this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			builtDialog = new AlertDialog.Builder(Podcast_1604926445_7f90d8dd08.this).setCancelable(true).setView(
					trackInfoView).setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog,
								final int whichButton) {
							showingTrackInfo = false;
						}
					}).setOnCancelListener(
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
						}
					}).create();
			break;
		case DIALOG_PROGRESS_TRACKINFO:
			final ProgressDialog loadDialog = new ProgressDialog(
					Podcast_1604926445_7f90d8dd08.this);
			loadDialog
					.setMessage(getString(R.string.getting_track_info));
			loadDialog.setIndeterminate(true);
			loadDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(final DialogInterface dialog) {
							// The cancel listener acts only while a load is running; removeDialog
							// makes the spinner get built again on its next use.
							if (trackInfoTask != null) {
								trackInfoTask.cancel(true);
								trackInfoTask = null;
								trackInfoItem = null;
								Podcast_1604926445_7f90d8dd08.this
										.removeDialog(DIALOG_PROGRESS_TRACKINFO);
							}
						}
					});
			builtDialog = loadDialog;
			break;
		}
		if (builtDialog != null) {
			return builtDialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Inflates the menu, pins or removes share, and keeps the refresh item only when
	 * needRefreshAction is set. Storing that item lets a deferred startProgress run now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareInActionBar) {
			MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (share != null) {
					share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					share.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// When progress was requested before the menu existed, it starts here on the freshly found
		// refresh item.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				startProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(inflater, menu);
	}

	/**
	 * Cancels any track info load and drops the service reference; unbinding and unregistering are
	 * done in onStop.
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

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		// Refresh the list from the web.
		case R.id.refresh:
			// The scroll position is saved first, so the refreshed list opens at the same row
			// through refreshAdapter.
			saveListState();
			expandPlaylist();
			getEventName();
			getString(R.string.Podcast_1604926445_7f90d8dd08_activity_title);
			handled = true;
			break;
		case R.id.preferences:
			final Intent prefsIntent = new Intent(this,
					PodcastPreferences.class);
			startActivity(prefsIntent);
			handled = true;
			break;
		// Opens the episode screen at the playing track, but only when the service plays this list
		// and it has a current index; otherwise it shows a toast.
		case R.id.goto_current_track:
			if (playlist != null && audioService != null) {
				final Playlist servicePlaylist = audioService
						.getPlaylist();
				final boolean match = playlist
						.isSamePlaylist(servicePlaylist);
				final int position = playlist.getCurrentIndex();
				if (match && position != -1) {
					Intent intent = new Intent(this,
							Podcast_1604926445_7f90d8dd08_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", position);
					Podcast_1604926445_7f90d8dd08_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
				} else {
					Toast.makeText(this, R.string.no_current_track,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			break;
		case R.id.shuffle_mode_off:
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		// Prefers the service's now-playing text, unless it is empty or the no_track placeholder,
		// followed by the current item's URI; without a prepared player it describes this list's
		// current item, and with nothing at all it falls back to the activity title.
		case R.id.share: {
			String describe = "";

			if (audioService != null && audioService.isPrepared()) {
				String title = audioService.getNowPlayingText();
				if (title != null && title.length() > 0 && !title
						.equals(getString(R.string.no_track))) {
					describe = getString(R.string.listening_to, title);
				}
				AudioItem current = audioService.getCurrentItem();
				if (current != null) {
					if (describe.length() > 0) {
						describe += " ";
					}
					describe += current.uri;
				}
			} else {
				if (playlist != null && playlist.getCurrentIndex() != -1) {
					describe = describeItem(playlist.getCurrentItem());
				}
			}
			if (describe.length() == 0) {
				describe = getString(R.string.listening_to,
						ActivityUtils.getActivityTitle(
								Podcast_1604926445_7f90d8dd08.this, selectedIndex));
			}
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, describe);
			startActivity(shareIntent);
			handled = true;
			break;
		}
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(),
						null, this, audioService.getClass()));
			}
			handled = true;
			break;
		}
		if (handled) {
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Saves the scroll row, playback state and current index to the activity's preferences each
	 * time the activity pauses.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveListState();
		retainedInstance = false;
	}

	/**
	 * Fills the info dialog from the trackInfo fields; starts loading info for the progress
	 * dialog.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case DIALOG_TRACKINFO:
			// Each of the five sections shows its heading, divider and text only when its field is
			// non-empty; otherwise all three are GONE.
			if (showingTrackInfo && trackInfoView != null) {
				TextView title = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (title != null) {
					title.setText(trackInfoTitle != null
							&& trackInfoTitle.length() > 0 ? trackInfoTitle
							: getString(R.string.track_has_no_title));
				}
				View artistTable = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView
						.findViewById(R.id.artist_line);
				TextView artist = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistTable != null) {
						artistTable.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artist != null) {
						artist.setText(trackInfoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistTable != null) {
						artistTable.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artist != null) {
						artist.setVisibility(View.GONE);
					}
				}
				View albumTable = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView album = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumTable != null) {
						albumTable.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (album != null) {
						album.setText(trackInfoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumTable != null) {
						albumTable.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (album != null) {
						album.setVisibility(View.GONE);
					}
				}
				View yearTable = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView year = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearTable != null) {
						yearTable.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (year != null) {
						year.setText(trackInfoYear);
						year.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearTable != null) {
						yearTable.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (year != null) {
						year.setVisibility(View.GONE);
					}
				}
				View shoutcastTable = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcast = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastTable != null) {
						shoutcastTable.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcast != null) {
						shoutcast.setText(trackInfoShoutcast);
						shoutcast.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastTable != null) {
						shoutcastTable.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcast != null) {
						shoutcast.setVisibility(View.GONE);
					}
				}
				View table = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView description = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (table != null) {
						table.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (description != null) {
						description.setText(trackInfoDescription);
						description.setVisibility(View.VISIBLE);
						// The scroll is posted so it runs after the dialog's layout, restoring
						// trackInfoScrollY from saved state.
						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Runnable() {

								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (table != null) {
						table.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (description != null) {
						description.setVisibility(View.GONE);
					}
				}
			}
			break;
		case DIALOG_PROGRESS_TRACKINFO:
			// Starts loading the info for trackInfoItem; when no item is set, the spinner is
			// removed through the handler.
			final AudioItem item = trackInfoItem;
			if (item != null) {
				// For live streams the stream URI is downloaded only when isNewHtml says it
				// differs from lastBadHtml; otherwise the dialog opens at once with an empty
				// result.
				if (item.type.isLiveStream()) {
					if (isNewHtml(item.uri)) {
						trackInfoItem = item;
						final Downloader.DownloadListener2 trackInfoDownloadHandler = new Downloader.DownloadListener2() {

							@Override
							public void onDownloadComplete(final DownloadResult result) {
								showTrackInfo(item, result);
							}
						};

						final Downloader downloader = new Downloader(trackInfoDownloadHandler);
						trackInfoTask = downloader;
						downloader.execute(item.uri);
						return;
					}

					showTrackInfo(item, DownloadResult.empty());
				} else {
					trackInfoItem = item;

					final MetadataListener metadataHandler = new MetadataListener() {

						@Override
						public void onMetadataLoaded(final TrackInfo metadata) {
							showTrackInfo(item, DownloadResult.empty());
						}
					};
					// Asset tracks are read through an asset file descriptor; an IOException
					// clears the load and shows the basic info from the item alone.
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(metadataHandler);
						this.trackInfoTask = task;
						try {
							final String fileName = item.uri;
							final String folder = playlist != null ? playlist.folder : null;
							// The asset path joins the list folder and the file name. For example,
							// folder "audio" and URI "ep1.mp3" give "audio/ep1.mp3"; a null or
							// empty folder gives "ep1.mp3".
							final String assetName = folder != null
									&& !"".equals(folder) ? folder + "/" + fileName
									: fileName;
							task.execute(getAssets().openFd(assetName));
						} catch (final IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Runnable() {

									@Override
									public void run() {
										removeDialog(DIALOG_PROGRESS_TRACKINFO);
										showTrackInfo(item, DownloadResult.empty());
									}
								});
							}
						}
					} else {
						// Tracks that are neither live streams nor assets are read by a metadata
						// task given the URI.
						MetadataLoadTask task = new MetadataLoadTask(metadataHandler);
						this.trackInfoTask = task;
						task.execute(item.uri);
					}
				}
			} else {
				if (handler != null) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							removeDialog(DIALOG_PROGRESS_TRACKINFO);
						}
					});
				}
			}
			break;
		}
	}

	/**
	 * Shows "go to current track" only when the service plays this list with a current index, the
	 * same test that onOptionsItemSelected uses.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final MenuItem gotoCurrent = menu.findItem(R.id.goto_current_track);
		if (gotoCurrent != null) {
			boolean found = false;
			if (playlist != null && audioService != null) {
				final Playlist servicePlaylist = audioService
						.getPlaylist();
				final boolean match = playlist
						.isSamePlaylist(servicePlaylist);
				final int position = playlist.getCurrentIndex();
				if (match && position != -1) {
					found = true;
				}
			}
			gotoCurrent.setVisible(found);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The request code is the pendingType passed to requestPermissions, so it maps straight back
	 * to the sound type; on a grant the sound is set for pendingPosition.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode,
			final String[] permissions, final int[] grantResults) {
		switch (requestCode) {
		case REQUEST_WRITE_SETTINGS_BEFORE_SET_RINGTONE:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setRingtone(pendingPosition, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case REQUEST_WRITE_SETTINGS_BEFORE_SET_NOTIFICATION:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setRingtone(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case REQUEST_WRITE_SETTINGS_BEFORE_SET_ALARM:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setRingtone(pendingPosition, RingtoneManager.TYPE_ALARM);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;
		}
		// Cleared after every answer, grant or denial, so a stale request cannot fire later.
		pendingType = REQUEST_NONE;
		pendingPosition = -1;
	}

	/**
	 * For expandable lists the manager's stored status decides: EXPANDED expands again, SAVED
	 * reloads the saved copy with a 24-hour maximum age, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdLoader.reset();
			final PlaylistStatus status = Podcast_1604926445_7f90d8dd08_PlaylistManager.readStatus(this);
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
	protected void onRestoreInstanceState(final Bundle icicle) {
		super.onRestoreInstanceState(icicle);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Marks that the activity is being kept across a configuration change; onPause resets the
	 * flag.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainedInstance = true;

		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Stores the track info dialog's state and the flags onCreate needs to resume loading or
	 * progress.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (trackInfoItem != null) {
			outState.putParcelable(EXTRA_TRACK_INFO_ITEM, trackInfoItem);
		}
		outState.putString(EXTRA_LAST_BAD_7_HTML, lastBadHtml);
		outState.putBoolean(EXTRA_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll Y is written only while the dialog shows and its view exists; onCreate reads
		// 0 when it is missing.
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				outState.putInt(EXTRA_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(EXTRA_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(EXTRA_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(EXTRA_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(EXTRA_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(EXTRA_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(EXTRA_TRACK_INFO_DESCRIPTION,
				trackInfoDescription);
		outState.putBoolean(EXTRA_START_PROGRESS_WHEN_READY,
				startProgressWhenReady);
		outState.putBoolean(EXTRA_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(EXTRA_PLAYLIST_IS_EXPANDABLE,
				playlistExpandable);
		outState.putString(EXTRA_STATUS_TEXT, statusText);
	}

	/**
	 * Reads the player type preference, binds the audio service, starts and binds the cache
	 * service, and registers the four receivers.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		// The audio service is bound with a START intent but not started here; playTrack and
		// onClick start it later with play actions.
		if (!playerBound && !playerBindRequested) {
			playerBindRequested = true;
			final Intent intent = new Intent(
					"com.mivorio.dev468896.app500418.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra(EXTRA_PLAYER_TYPE, 2);

			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is started before binding; when it is already bound, it is only
		// pointed at this activity's cache files again.
		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			final Intent intent = new Intent(
					"com.mivorio.dev468896.app500418.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			startService(intent);

			bindService(intent, cacheConnection,
					Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheBound && audioCacheService != null) {
			audioCacheService
					.mergeAndDelete("audio_cache.dat");
			audioCacheService
					.setCurrentFile("Podcast_1604926445_7f90d8dd08_cache.dat");
		}
		// Each receiver is created and registered only while its field is null; onStop unregisters
		// them and sets the fields back to null, so registrations never pile up across restarts.
		if (cacheReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				localBroadcastManager.registerReceiver(cacheReceiver, filter);
			}
		}
		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver,
						filter);
			}
		}
		if (ringtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.mivorio.dev468896.app500418.Podcast_1604926445_7f90d8dd08.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
					"com.mivorio.dev468896.app500418.Podcast_1604926445_7f90d8dd08.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
					"com.mivorio.dev468896.app500418.Podcast_1604926445_7f90d8dd08.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
					"com.mivorio.dev468896.app500418.Podcast_1604926445_7f90d8dd08.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction(
					"com.mivorio.dev468896.app500418.Podcast_1604926445_7f90d8dd08.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}
	}

	/**
	 * Saves an expandable list unless the manager is already saving or expanding, cancels the
	 * sync, unbinds both services, unregisters every receiver and drops view references.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable
				&& !Podcast_1604926445_7f90d8dd08_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (playerBound) {
			unbindService(playerConnection);
			playerBound = false;
			playerBindRequested = false;
		}
		final RecyclerView.Adapter rawAdapter = recyclerView
				.getAdapter();
		PlaylistAdapter2 adapter = (PlaylistAdapter2) rawAdapter;

		// The adapter drops its cache before the service reference is released and set to null, so
		// no row keeps reading from it.
		if (adapter != null) {
			adapter.setCache((CacheSnapshot) null);
		}

		AudioCacheService.release(this, audioCacheService);
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			audioCacheService = null;
		}
		if (cacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		if (audioServiceReceiver != null) {
			localBroadcastManager
					.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			localBroadcastManager
					.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			localBroadcastManager
					.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Both views are looked up again on the next use, since the layout may have changed.
		trackTitleView = null;
		seekBar = null;
		stopProgress();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Always returns "podcast_event".
	 */
	private static String getEventName() {
		return "Podcast".toLowerCase() + "_event";
	}

	/**
	 * Starts a new reconciling pass each time it is called.
	 */
	private void startCacheSync() {
		cacheSyncTask = new CacheSyncTask();
		if (cacheSyncTask != null) {
			cacheSyncTask.execute();
		}
	}

	/**
	 * False for a null service or a null or empty name; otherwise it checks the path the cache
	 * service gives for that name.
	 */
	private boolean cachedFileExists(AudioCacheService cache, final String fileName) {
		return cache != null && fileName != null
				&& fileName.length() > 0
				&& new File(cache.getFilePath(fileName)).exists();
	}

	/**
	 * Looks the time view up lazily and reuses it until onStop.
	 */
	private void setCurrentTimeText(final String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Stores the first fully visible row, which is -1 when no row is fully visible and is then
	 * stored as 0. The list state and current index are stored too, though restoreListScroll reads
	 * only the row.
	 */
	private void saveListState() {
		if (layoutManager != null) {
			int firstVisiblePosition = layoutManager
					.findFirstCompletelyVisibleItemPosition();
			if (firstVisiblePosition == -1) {
				firstVisiblePosition = 0;
			}
			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt(EXTRA_LIST_INDEX, firstVisiblePosition);
					if (playlist != null) {
						editor.putString(
								EXTRA_PLAYER_STATE,
								playlist.state.name());
						editor.putInt(
								EXTRA_CURRENT_TRACK,
								playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Scrolls to the stored row, or to row 0 when nothing was stored.
	 */
	private void restoreListScroll() {
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final int track = prefs.getInt(EXTRA_LIST_INDEX, 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(track);
			}
		}
	}

	/**
	 * True for a non-null string that differs from lastBadHtml; null gives false.
	 */
	private boolean isNewHtml(final String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * May be called from a background callback, so it clears the task and item at once and does
	 * all the view work on the handler's thread. That work removes the spinner, fills the
	 * trackInfo fields and shows the info dialog.
	 */
	private void showTrackInfo(final AudioItem item,
			final DownloadResult result) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					removeDialog(DIALOG_PROGRESS_TRACKINFO);
					// The empty result is compared by identity, so only a real download result
					// adds the stream lines.
					if (result != null
							&& result != DownloadResult.empty()) {
						final String newLineString = System
								.getProperty("line.separator");
						// With a song title the dialog title becomes the item title, a blank line,
						// then the song. For example, "Show" and "Song" give "Show", two line
						// separators, "Song".
						trackInfoTitle = result.getSongTitle().length() > 0 ? item.title
								+ newLineString + newLineString
								+ result.getSongTitle() : item.title;
						// Builds the stream section line by line: online or offline, current and
						// unique listeners, peak, maximum and bitrate.
						trackInfoShoutcast = getString(result.online != 0 ? R.string.metadata_status_online
								: R.string.metadata_status_offline)
								+ newLineString
								+ getString(
										R.string.metadata_current_listeners,
										result.currentListeners,
										result.uniqueListeners)
								+ newLineString
								+ getString(
										R.string.metadata_peak_listeners,
										result.peakListeners)
								+ newLineString
								+ getString(
										R.string.metadata_max_listeners,
										result.maxListeners)
								+ newLineString
								+ getString(
										R.string.metadata_bitrate,
										result.bitrate);
					} else {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}
					// Artist, album and year are always emptied, so onPrepareDialog hides those
					// sections; the description comes from the item.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACKINFO);
					isNewHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Both buttons get the same click listener, which tells them apart by the which argument.
	 */
	private void showPermissionDialog(final String message,
			final DialogInterface.OnClickListener clickListener,
			final DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener)
				.setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
	}

	/**
	 * Stores the pending action first, because permission answers arrive later. Without storage
	 * permission it shows a rationale dialog or requests the permission directly, using the type
	 * as request code; with the permission it sets the sound now.
	 */
	private void checkStoragePermission(final int type, final int position) {
		pendingType = type;
		pendingPosition = position;
		if (ContextCompat.checkSelfPermission(this,
				"android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					"android.permission.WRITE_EXTERNAL_STORAGE")) {
				showPermissionDialog(
						getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									ActivityCompat.requestPermissions(
											Podcast_1604926445_7f90d8dd08.this,
											new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
											pendingType);
								} else {
									pendingType = REQUEST_NONE;
									pendingPosition = -1;
								}
							}
						}, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(final DialogInterface dialog) {
								pendingType = REQUEST_NONE;
								pendingPosition = -1;
							}
						});
				return;
			}
			// onRequestPermissionsResult finishes this request.
			ActivityCompat.requestPermissions(this,
					new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
					type);
			return;
		}
		switch (type) {
		case REQUEST_WRITE_SETTINGS_BEFORE_SET_RINGTONE:
			setRingtone(position, RingtoneManager.TYPE_RINGTONE);
			break;
		case REQUEST_WRITE_SETTINGS_BEFORE_SET_NOTIFICATION:
			setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
			break;
		case REQUEST_WRITE_SETTINGS_BEFORE_SET_ALARM:
			setRingtone(position, RingtoneManager.TYPE_ALARM);
			break;
		default:
			break;
		}
		pendingType = REQUEST_NONE;
		pendingPosition = -1;
	}

	/**
	 * Explains the need, then opens the system write-settings screen for this package; the answer
	 * comes back through onActivityResult with REQUEST_ACTION_MANAGE_WRITE_SETTINGS.
	 */
	private void checkSettingsPermission(final int type, final int position) {
		pendingType = type;
		pendingPosition = position;
		showPermissionDialog(
				getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							Intent intent = new Intent(
									"android.settings.action.MANAGE_WRITE_SETTINGS");
							intent.setData(Uri
									.parse("package:com.mivorio.dev468896.app500418"));
							startActivityForResult(intent,
									REQUEST_ACTION_MANAGE_WRITE_SETTINGS);
						} else {
							pendingType = REQUEST_NONE;
							pendingPosition = -1;
						}
					}
				}, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(final DialogInterface dialog) {
						pendingType = REQUEST_NONE;
						pendingPosition = -1;
					}
				});
	}

	/**
	 * Before API level M, writing system settings needs no runtime grant, so true is returned.
	 */
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this)
				: true;
	}

	/**
	 * Collapses the refresh action view and clears any deferred start.
	 */
	private void stopProgress() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * When the refresh item does not exist yet, startProgressWhenReady defers the start to
	 * onCreateOptionsMenu.
	 */
	private void startProgress() {
		// the refresh item may not exist yet; remember to start once it does
		boolean defer = false;
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
		} else {
			defer = true;
		}
		startProgressWhenReady = defer;
	}

	/**
	 * A device whose phone type is PHONE_TYPE_NONE has no telephony, so it cannot use a ringtone.
	 */
	private boolean isWifiOnly() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return tm != null
				&& tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(final int type) {
		int titleId;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			titleId = R.string.ringtone;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			titleId = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_ALARM:
			titleId = R.string.alarm_sound;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return getString(titleId);
	}

	/**
	 * Checks in turn for mounted external storage, a list, a valid index, a non-live-stream track,
	 * and, for ringtones only, a telephony device. It then hands the item, folder and type to
	 * SetRingtoneService; each failed check shows its own toast.
	 */
	private void setRingtone(final int position, final int type) {
		if (isExternalStorageMounted()) {
			final Playlist tracks = playlist;
			if (tracks != null) {
				AudioItem selectedItem = null;

				if (tracks.isValidIndex(position)) {
					selectedItem = tracks.getItem(position);
				}
				if (selectedItem != null) {
					if (selectedItem.type.isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (isWifiOnly()
							&& type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						final Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM",
								selectedItem);
						intent.putExtra(
								"com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER",
								playlist.folder);
						intent.putExtra(
								"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Remembers the text in statusText for instance state, even when the view is not found.
	 */
	private void setTrackTitle(final String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	private ShuffleMode getPlayMode() {
		ShuffleMode playMode = ShuffleMode.SEQUENTIAL;
		if (playMode == null) {
			if (playlist != null) {
				playMode = playlist.shuffleMode;
			} else if (audioService != null) {
				playMode = audioService.getShuffleMode();
			} else {
				playMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return playMode;
	}

	/**
	 * Hands the new playlist to the audio service, keeping the current track
	 * and playback state when the service is already playing the same list.
	 */
	private void setPlaylistWithoutStopping(final Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			final Playlist servicePlaylist = audioService
					.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				// At both receiver call sites the playlist field already equals newPlaylist. When
				// the service's list matches it, the index transfer is skipped and only the state
				// is copied below.
				if (!servicePlaylist.matches(playlist)) {
					// A service playing an unrelated list is left untouched: the method returns
					// before setPlaylist.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Keeps the service's current index only if the new list holds the same item
					// there; otherwise it searches by item, then by URI. For example, an episode
					// that moves from index 2 to 5 after a refresh is found at 5.
					int index = servicePlaylist.getCurrentIndex();

					if (index == -1 || !AudioItem.areSame(
							newPlaylist.getItem(index),
							audioService.getCurrentItem())) {
						final AudioItem item = audioService
								.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);

							if (index == -1) {
								index = newPlaylist
										.indexOfUri(item.uri);
							}
						} else {
							index = -1;
						}
					}
					// An index that is not found, or is out of range, leaves the new list's own
					// current index unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copies the player's state onto the new list, so rows and menus show the same
				// play state as before the swap.
				newPlaylist.state = audioService.getState();
			}

			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}
}
