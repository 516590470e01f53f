/*
 * Drives a podcast episode list screen: it builds or loads a playlist, shows it in a RecyclerView
 * through PlaylistAdapter2, and forwards play, pause, stop, download, delete and ringtone requests
 * to background services. onStart binds AudioService and AudioCacheService and registers four
 * local broadcast receivers. onStop saves an expandable playlist, cancels CacheSyncTask, unbinds
 * both services and unregisters the receivers, so service references may be null whenever these
 * callbacks run. The playlist field is shared state: playlist manager broadcasts replace it, the
 * audio service may swap in its own copy on connect, and CacheSyncTask reconciles the cache
 * service's per-URI status with it in the background. Track metadata is fetched asynchronously
 * behind progress dialog 3, then shown in info dialog 2, whose fields survive recreation through
 * the saved instance state.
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
 * Acts as its own click, row-click and context-menu listener, which is why refreshPlaylistView
 * passes this activity to PlaylistAdapter2 three times.
 */
public class Podcast_1604918452_2de9d2948c extends MivorioActivity
	implements View.OnClickListener,
	PlaylistAdapter2.ItemClickListener,
	PlaylistAdapter2.ContextMenuListener {

	/**
	 * Request code for the system write-settings screen; onActivityResult matches on it to resume
	 * a pending ringtone action once the user returns.
	 */
	private static final int ACTION_MANAGE_WRITE_SETTINGS = 50;

	/**
	 * Gives "podcast_event": the literal is lowercased and the suffix appended on every call.
	 */
	private static String getEventName() {
		return "Podcast".toLowerCase() + "_event";
	}


	/**
	 * Static, so shared by every instance; when false, onCreateItemContextMenu leaves out
	 * download-and-play (group 11) and download (group 12) but still offers cancel and stream.
	 */
	private static boolean downloadEnabled = true;
	/**
	 * One helper shared by all instances; isAdEnabled asks it with the key "none".
	 */
	private static MivorioActivity.AdHelper adManager = new MivorioActivity.AdHelper();

	/**
	 * Last text passed to setTrackTitle, saved under "StatusText" so onCreate can put the same
	 * title back after recreation.
	 */
	private String statusText;
	/**
	 * Taken from the binder in playerConnection and dropped in onDestroy; binding is asynchronous,
	 * so every use checks it for null first.
	 */
	private AudioService audioService;
    /**
     * Set on connect and cleared on disconnect or in onStop; playTrack binds again when this is
     * false.
     */
    private boolean playerBound;
	/**
	 * Stops onStart from binding a second time while a bind is still in flight; onStop clears it
	 * together with playerBound after unbinding.
	 */
	private boolean playerBindRequested;

	/**
	 * Set in cacheConnection and nulled in onStop after unbinding; download, delete and cancel
	 * requests fall back to intents when it is null.
	 */
	private AudioCacheService cacheService;
	private boolean cacheBound;
	/**
	 * Plays the same role for the cache service as playerBindRequested does for the player.
	 */
	private boolean cacheBindRequested;

    /**
     * Obtained once in onCreate; all four receivers are registered with it, so they only hear
     * broadcasts sent inside this app process.
     */
    private LocalBroadcastManager localBroadcastManager;
	/**
	 * Each receiver field is created and registered in onStart only while null, and unregistered
	 * and nulled in onStop, so the null test is what prevents double registration.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;

	/**
	 * Most recent sync task; each service connection and each relevant cache LOADED broadcast
	 * starts a new one and overwrites this reference, so onStop cancels only the latest.
	 */
	private CacheSyncTask cacheSyncTask;
	/**
	 * Inflated when dialog 2 is first created; onPrepareDialog fills it and onSaveInstanceState
	 * reads its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Vertical offset of the info dialog's ScrollView, saved across recreation and reapplied after
	 * the description is set; reset to 0 whenever fresh info arrives.
	 */
	int trackInfoScrollY;
	/**
	 * Texts for the info dialog's sections; a null or empty value hides that section's heading,
	 * divider and text in onPrepareDialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * True when the track arrays describe a playlist the playlist manager must expand; it switches
	 * on loading in onCreate, the refresh action, reloading in onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;

	/**
	 * Asks for playback from track 0 once both a playlist and the audio service exist; onCreate
	 * sets it false, and playerConnection and refreshPlaylistView clear it after acting on it.
	 */
	private boolean startPlaybackPending;
	/**
	 * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;			// whether it's a configuration change or an actual pause/resume

	/**
	 * Found in onCreate; the connection callbacks, receivers and onStop call getAdapter on it
	 * directly, so it has to exist before any of them run.
	 */
	protected RecyclerView recyclerView;

	protected LinearLayoutManager layoutManager;
	/**
	 * Refresh action from the inflated options menu; null before the menu is built or when the
	 * action was removed, in which case showRefreshSpinner only records the request.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * True when a spinner was requested before refreshMenuItem existed; onCreateOptionsMenu starts
	 * it then, and the flag is saved under "StartProgressWhenActionReady".
	 */
	private boolean refreshSpinning;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; set for expandable playlists and
	 * saved across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the info dialog should be on screen; the dialog's OK and cancel clear it so a
	 * recreated activity does not show it again.
	 */
	boolean showingTrackInfo;

	/**
	 * The list the RecyclerView shows; replaced wholesale by playlist manager broadcasts or by the
	 * service's copy on connect, and null until an expandable playlist has loaded.
	 */
	private Playlist playlist;
    private CacheSnapshot cacheSnapshot;

	/**
	 * Ringtone type code (1 ringtone, 2 notification, 3 alarm) and row index kept while a
	 * permission prompt is open; -1 means nothing pending, and each outcome path resets both.
	 */
	private int permissionRequestCode = -1;
	private int pendingTrackPosition = -1;
	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;

	private int defaultSeekPosition = -536870913;

	private int lastSeekPosition = -536870913;
    /**
     * Gate the ringtone, notification and alarm groups (1, 2, 3) in onContextItemSelected; while
     * false the selection is consumed with no effect.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;
	/**
	 * Adds share (group 4) to every valid row's context menu and allows it in
	 * onContextItemSelected.
	 */
	private boolean shareEnabled = true;
	/**
	 * Keeps the options-menu share item pinned as an action; when false onCreateOptionsMenu
	 * removes it.
	 */
	private boolean shareMenuVisible = true;
	/**
	 * Nulled in onStop; progressUpdater and the position broadcast do nothing while it is null.
	 */
	private SeekBar seekBar;
	/**
	 * Looked up lazily by setTimeText and toggled by timeBlinker.
	 */
	private TextView timeCurrentView;		// shows the current position, e.g., 1:23
	/**
	 * Visibility the next blink tick applies to the time view.
	 */
	private boolean timeVisible = false;
	/**
	 * Created with the activity, so it posts to the main thread; metadata results reach the
	 * dialogs through it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Looked up lazily by setTrackTitle; playTrack and onStop null it so the next call finds the
	 * view again.
	 */
	private TextView trackTitleView;
	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;
	/**
	 * Last index other than -1 passed to applyColors.
	 */
	private int lastResultIndex;

	/**
	 * Read from the "AutoPlayTrack" extra only on a fresh launch; reset to -1 once it has been
	 * played so it fires once.
	 */
	private int autoPlayTrack = -1;			// Set from the Intent
	/**
	 * Passed to ActivityUtils.getActivityTitle to build fallback share text.
	 */
	int selectedTrack = -1;
	/**
	 * A stream URI equal to this value skips the stream-details download in onPrepareDialog; saved
	 * under "LastBad7Html".
	 */
	volatile String lastBadHtml;
	/**
	 * Item whose metadata the progress dialog waits for; non-null means a fetch is under way, so
	 * it is saved across recreation and onCreate then treats the info dialog as shown.
	 */
	AudioItem pendingInfoItem;

	/**
	 * The running metadata task, kept so cancelling the progress dialog or destroying the activity
	 * can cancel it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Each tick applies timeVisible and then flips it, so successive ticks alternate invisible and
	 * visible; nothing happens until the time view has been found.
	 */
	private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			// Toggle on/off
			if (timeCurrentView != null) {
				timeCurrentView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
				timeVisible = !timeVisible;
			}
		}
	});

	/**
	 * Adopts the bound player and reconciles playlists: an empty service receives this playlist, a
	 * service already holding the same playlist replaces ours so both share one object, and a
	 * service playing a different list is left alone.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
		// After choosing the playlist it starts a cache sync and plays a pending launch track or
		// track 0, then rebuilds the options menu.
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder binder) {
			audioService = (AudioService) ((WeakBinder) binder).reference.get();
			playerBound = true;

			if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
				// A null or zero-size service playlist counts as empty and is given this one with
				// auto play on.
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					// Give the service the current playlist
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
				} else {
					// Replace the current playlist with the service's if they are the same playlist
					if (playlist.isSamePlaylist(servicePlaylist)) {
						// Sharing the service's object lets the list see the current index and
						// state the service moves, and the adapter is switched to it so rows draw
						// from the same object.
						playlist = servicePlaylist;
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
				}

                // Sync the cache with the playlist
                cacheSyncTask = new CacheSyncTask();
                // Started after the playlist choice above, so the sync compares cache records with
                // the list now displayed.
                cacheSyncTask.execute();

	            // A track from the launching intent wins over a pending start from the beginning;
	            // both flags are cleared so the start happens once.
	            if (autoPlayTrack >= 0) {
		            playTrack(autoPlayTrack);
		            autoPlayTrack = -1;
		            startPlaybackPending = false;
	            } else if (startPlaybackPending) {
		            playTrack(0);						// start at the beginning
		            startPlaybackPending = false;
	            }
            }

            // Rebuilds the options menu so goto-current-track reflects the service's playlist,
            // which is only known now.
            supportInvalidateOptionsMenu();
		}

		// Only the flag is cleared here; audioService keeps its reference until onDestroy.
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			playerBound = false;
		}
	};

	/**
	 * Points the cache service at this screen's cache file, attaches it to the adapter and starts
	 * a sync; mirrors the bound branch in onStart.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder binder) {
			cacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
			cacheBound = true;

			// Called before setCurrentFile, in the same order onStart uses when the service is
			// already bound.
			cacheService.mergeAndDelete("audio_cache.dat");		// default cache file
			cacheService.setCurrentFile("Podcast_1604918452_2de9d2948c_cache.dat");	// file for storing cache info for this activity


			// The cache may connect after the player, so auto play is switched on again here when
			// the player already holds this playlist.
			if (audioService != null && playlist != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (playlist.isSamePlaylist(servicePlaylist))
				    audioService.setAutoPlay(true);
			}

            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setCache(cacheService);

            // Sync the cache with the playlist
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.execute();
        }

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// The snapshot and the adapter's cache reference are dropped together so rows stop
			// drawing status from a service that is gone.
			cacheBound = false;
            cacheSnapshot = null;

            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setCache((CacheSnapshot) null);
		}
	};

	/**
	 * Polls the service position into the seek bar and time text, then posts itself again one
	 * second later only while playing, so it stops by itself on pause or stop.
	 */
	private Runnable progressUpdater = new Runnable() {
        @Override
		public void run() {
			if (audioService == null || seekBar == null)
				return;
			
			int progress = audioService.getPosition();
            // -1 means the service has no position; the bar receives it unchanged while the text
            // shows 0:00.
            if (progress != -1) {
                seekBar.setProgress(progress);
                setTimeText(formatTimeText(progress));
            } else {
                seekBar.setProgress(progress);
                setTimeText("0:00");
            }

            // Keep updating once a second while playing
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    /**
     * Collapses the refresh action view and clears the pending flag so a later menu rebuild does
     * not restart the spinner.
     */
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshSpinning = false;
    }

    /**
     * The playlist reaches the manager through its static current-playlist slot rather than the
     * intent, so the slot is set before the service starts; only the file name travels as an
     * extra.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918452_2de9d2948c.PlaylistManager.action.SAVE",
                null, this, Podcast_1604918452_2de9d2948c_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604918452_2de9d2948c_playlist.json");

        Podcast_1604918452_2de9d2948c_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

	/**
	 * Wraps createPlayIntent for the cache service to fire when a download finishes; with flags 0,
	 * a second PendingIntent with the same request code and an equal intent would reuse the first
	 * one's extras, so callers pass a fresh code.
	 */
	static PendingIntent createPlayPendingIntent(Context context, Playlist plist, int trackIndex, final String title, int requestCode) {
		Intent intent = createPlayIntent(context, plist, trackIndex, title);
		int flags = 0;
		return PendingIntent.getService(context, requestCode, intent, flags);
	}

	// Returns an intent that starts playing the given track of the playlist
	private static Intent createPlayIntent (Context context, Playlist plist, int trackIndex, final String title) {
		// Only the playlist ID and the manager's action prefix are sent; the service can reload
		// the list through the nested load PendingIntent, which reads the same file savePlaylist
		// writes.
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
				null, context, AudioService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		// Without a playlist the intent carries just the index, player type and prefix.
		if (plist != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", plist.id);		// just send the ID
		}
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604918452_2de9d2948c_PlaylistManager.getActionPrefix());
		// A null or empty title adds no extra.
		if (title != null && !title.isEmpty()) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		}

		// Pass an intent for loading the playlist
		Intent playlistIntent = Podcast_1604918452_2de9d2948c_PlaylistManager.createLoadIntent(context, "Podcast_1604918452_2de9d2948c_playlist.json");
		int flags = 0;
		// A fresh request code keeps this load PendingIntent apart from others built for the same
		// service.
		PendingIntent pendingIntent = PendingIntent.getService(context, RequestCodes.next(), playlistIntent, flags);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", pendingIntent);
		return intent;
	}

	/**
	 * Builds share text "title (album, artist, date) uri" wrapped in listening_to; e.g. title "Ep
	 * 1", artist "Ann", no album and a date formatted like "Mar 3" give "Ep 1 (Ann, Mar 3) uri".
	 * Without a title only the URI is used, and a null item gives listening_to with an empty
	 * argument.
	 */
	private String describeItem(AudioItem item) {
		String description = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String dateStr = item.date;
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasDate = (dateStr != null && dateStr.length() > 0);

				// Parentheses are added only when at least one detail exists; artist follows album
				// after a comma, and the date follows whichever came before it, or stands alone.
				if (hasAlbum || hasArtist || hasDate) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist;
						}

						if (hasDate) {
							Date d = DateParser.parse(dateStr);
							title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (hasArtist) {
						title += artist;
						if (hasDate) {
							Date d = DateParser.parse(dateStr);
							title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (hasDate) {
						Date d = DateParser.parse(dateStr);
						title += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
					}
					title += ")";
				}

				// title must have some length at this point
				description += title.length() > 0 ? title + " " : title;
				description += item.uri;
			} else {
				// No title, so only the URI is used
				title = item.uri;
				if (title != null && title.length() > 0) {
					description = item.uri;
				}
			}
		}

		// The assembled description becomes the format argument of listening_to.
		description = getString(R.string.listening_to, description);
		return description;
	}

    /**
     * Asks the playlist manager to load this screen's saved JSON file, passing the allowed age in
     * milliseconds; the outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast
     * handled by PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918452_2de9d2948c.PlaylistManager.action.LOAD", null,
                this, Podcast_1604918452_2de9d2948c_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604918452_2de9d2948c_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

	/**
	 * Clears the pending task first so onSaveInstanceState no longer records a fetch in progress,
	 * then posts the dialog work to handler so it runs on the main thread.
	 */
	private void showTrackInfo(final AudioItem item, final DownloadResult result) {
		trackInfoTask = null;
		pendingInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    // A null result, or the empty() value compared by reference, shows the item
                    // title with no stream details.
                    if (result == null || result == DownloadResult.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        // With stream details the title becomes item title, blank line, song title
                        // (when one exists), and the stream block lists status, current and unique
                        // listeners, peak, max and bitrate, one per line.
                        String newLine = System.getProperty("line.separator");
                        trackInfoTitle = result.getSongTitle().length() > 0 ?
                                item.title + newLine + newLine + result.getSongTitle() : item.title;
                        String shoutcastInfo = getString(result.online != 0 ?
                                R.string.metadata_status_online : R.string.metadata_status_offline);
                        shoutcastInfo += newLine +
                                getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners);
                        shoutcastInfo += newLine +
                                getString(R.string.metadata_peak_listeners, result.peakListeners);
                        shoutcastInfo += newLine +
                                getString(R.string.metadata_max_listeners, result.maxListeners);
                        shoutcastInfo += newLine +
                                getString(R.string.metadata_bitrate, result.bitrate);
                        trackInfoShoutcast = shoutcastInfo;
                    }
                    // Stream items carry no tag fields, so artist, album and year are blanked to
                    // hide those sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;

                    // Reset the scroll position
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    // Dialog 2 is filled in onPrepareDialog from the fields just set.
                    showDialog(2);

                    isNewHtmlContent(item.uri);
                }
            });
        }
	}

	/**
	 * Applies the mode to the service and playlist when present, stores its name under
	 * "REPEAT_MODE" and shows the message in one reused Toast, so quick taps replace the text
	 * instead of queuing toasts.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		// Stored in a named preferences file, not in this activity's own getPreferences file that
		// saveViewState uses.
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				// commit writes synchronously on the calling thread.
				editor.commit();
			}
		}

		// The options-menu callers pass null, so they change the mode without a toast.
		if (message != null && message.length() > 0 && message != null && message.length() > 0) {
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
	 * Both buttons share onClicked, which tells them apart by its which argument; back or an
	 * outside tap goes to onCanceled instead.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener onClicked, DialogInterface.OnCancelListener onCanceled) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setPositiveButton(android.R.string.ok, onClicked).setNegativeButton(android.R.string.cancel, onClicked).setOnCancelListener(onCanceled).create().show();
	}

	/**
	 * True only for a non-empty file name whose path, as given by the cache, exists on disk; the
	 * disk check catches files removed outside the cache.
	 */
	private boolean isCachedFile(AudioCacheService cache, String fileName) {
		return cache != null && fileName != null && fileName.length() > 0
				&& new File(cache.getFilePath(fileName)).exists();
	}

	/**
	 * A null URI is not new; any other value is new unless it equals lastBadHtml, so with
	 * lastBadHtml null every URI is new.
	 */
	private boolean isNewHtmlContent(String htmlContent) {
		boolean isNew = false;

		if (htmlContent != null) {
			isNew = !htmlContent.equals(lastBadHtml);
		}

		return isNew;
	}

	/**
	 * Records the pending action, then asks for storage write permission (after an explanation
	 * dialog when the system advises one) or, when already granted, runs the action at once; the
	 * permission answer arrives in onRequestPermissionsResult with the type as its request code.
	 */
	private void setRingtoneWithPermission(int type, int position) {
		permissionRequestCode = type;
		pendingTrackPosition = position;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation to the user, then request the permission again.

				DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK asks again with the stored code; any other button drops the pending
						// action so later results do nothing.
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// Try again
								ActivityCompat.requestPermissions(Podcast_1604918452_2de9d2948c.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								permissionRequestCode = -1;
								pendingTrackPosition = -1;
								break;
						}
					}
				};

				DialogInterface.OnCancelListener onCandel = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						permissionRequestCode = -1;
						pendingTrackPosition = -1;
					}
				};

				String msg = getString(R.string.file_save_permission_request);
				showConfirmDialog(msg, btnListener, onCandel);
			} else {
				// No explanation needed, we can request the permission.

				ActivityCompat.requestPermissions(Podcast_1604918452_2de9d2948c.this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						permissionRequestCode);
			}
		} else {
			// The stored type maps 1 to ringtone, 2 to notification and 3 to alarm; any other
			// value sets nothing.
			switch (permissionRequestCode) {
				case 1:
					setRingtoneForTrack(pendingTrackPosition, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setRingtoneForTrack(pendingTrackPosition, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setRingtoneForTrack(pendingTrackPosition, RingtoneManager.TYPE_ALARM);
					break;
			}

			// Done processing the pending menu item; reset the members
			permissionRequestCode  = -1;
			pendingTrackPosition = -1;
		}
	}

	// Hands the playlist to the audio service, keeping the service's current track if it plays the same playlist
	private void syncServicePlaylist(Playlist newPlaylist) {
		// When the service holds the same list under another object, its current item is found in
		// newPlaylist by identity and then by URI so playback stays on the same episode after the
		// list is replaced; a service on an unrelated list is left untouched.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				if (!servicePlaylist.matches((Object) playlist)) {
					// A service playing some other list keeps it: nothing is handed over.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept only if that index in the new list holds what
					// the service plays; otherwise the item is searched for, e.g. an episode at
					// index 4 that moved to 5 after a new one was prepended is found by indexOf.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentItem.uri);
							}
						} else {
							trackIndex = -1;
						}
					}
					// A search that found nothing (-1) leaves newPlaylist's own current index.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The service's playback state is copied so context menus, which read
				// playlist.state, match what is playing.
				newPlaylist.state = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}

	/**
	 * Stores the text for saving and shows it if the layout has a track_title view.
	 */
	private void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Explains the need first, then opens the system write-settings screen for this package; the
	 * user's choice returns through onActivityResult, which resumes with the stored type and
	 * position.
	 */
	private void requestWriteSettingsPermission(final int type, final int position) {
		permissionRequestCode = type;
		pendingTrackPosition = position;


		DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// Try again after the permission is granted, in onActivityResult
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						// The package URI opens the settings screen on this app's entry.
						intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
						startActivityForResult(intent, ACTION_MANAGE_WRITE_SETTINGS);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
					default:
						permissionRequestCode = -1;
						pendingTrackPosition = -1;
						break;
				}
			}
		};

		DialogInterface.OnCancelListener onCandel = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				permissionRequestCode = -1;
				pendingTrackPosition = -1;
			}
		};

		String msg = getString(R.string.write_settings_permission_request);
		showConfirmDialog(msg, btnListener, onCandel);
	}

	/**
	 * Shared by progressUpdater and the position broadcast so both show the same format.
	 */
	static String formatTimeText(int position) {
		return FormatUtils.formatMilliseconds(position);
	}

	/**
	 * Checks in order: external storage, a playlist, a valid item, not a live stream, and for
	 * ringtones a phone radio; the first failure shows a toast and stops, otherwise
	 * SetRingtoneService does the work and answers by broadcast.
	 */
	private void setRingtoneForTrack(int position, int type) {
		if (!isExternalStorageMounted()) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
			return;
		}
		if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}

		AudioItem item;
		if (playlist.isValidIndex(position)) {
			item = playlist.getItem(position);
		} else {
			item = null;
		}

		if (item == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}

		if (item.type.isLiveStream()) {
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
			return;
		}

		if (!hasPhoneRadio() && type == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}

		// The item and the playlist folder travel in the intent so the service can locate the
		// audio file.
		Intent intent = new Intent(this, SetRingtoneService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
		intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
		intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
		startService(intent);
	}

	/**
	 * Moves the playlist's current index, hands the playlist to the service, and starts it with
	 * the track index plus any saved resume position; if the binding was lost, the same intent is
	 * used to bind again so onServiceConnected runs.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		// The item is fetched through the adapter, so with no adapter nothing plays although the
		// index has already moved.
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
				// Resume where the track was left off
				int resumePosition = cacheService.getPosition(item.uri);
				if (resumePosition >= 0) {
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", resumePosition);
				}
			}
			startService(intent);
			// Forces setTrackTitle to look the view up again.
			trackTitleView = null;
			if (!playerBound) {
				playerBindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Throws IllegalArgumentException for anything other than the three RingtoneManager types, so
	 * callers pass only those.
	 */
	private String getRingtoneTypeName(int type) {
		int resId;
		switch (type) {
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
				throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
		}
		return getString(resId);
	}

	/**
	 * Finds the view lazily; layouts without time_current ignore the text.
	 */
	private void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Returns OFF, so loaded and expanded playlists are set to no repeat whatever setRepeatMode
	 * stored earlier.
	 */
	private static Playlist.RepeatMode getRepeatMode() {
		return Playlist.RepeatMode.OFF;
	}

	/**
	 * Seeds the manager's current-playlist slot with a playlist built without tracks but carrying
	 * this screen's id, modes and episode activity, then asks the manager to fill it from the four
	 * track arrays and save it; the result arrives as PLAYLIST_EXPANDED or ERROR, and the spinner
	 * runs until then.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918452_2de9d2948c.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Podcast_1604918452_2de9d2948c_PlaylistManager.class);

		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		// The same id is used when onCreate builds the list directly.
		expander.id = "Podcast_1604918452_2de9d2948c/podcast_playlist_141";
		expander.source = Playlist.PlaylistSource.MANUAL;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604918452_2de9d2948c_Episode";
		Podcast_1604918452_2de9d2948c_PlaylistManager.setCurrentPlaylist(expander.build());

		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
				R.array.Podcast_1604918452_2de9d2948c_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Podcast_1604918452_2de9d2948c_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Podcast_1604918452_2de9d2948c_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Podcast_1604918452_2de9d2948c_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
				"Podcast_1604918452_2de9d2948c_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		showRefreshSpinner();
	}

	/**
	 * Creates the adapter on first use or updates it, scrolls back to the saved row, then starts a
	 * requested track: the launch track, or track 0 when startPlaybackPending is set.
	 */
	private void refreshPlaylistView() {
		if (recyclerView == null) {
			return;
		}

		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, cacheService,
					R.layout.podcast_list_row_podcast_1604918452_2de9d2948c));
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
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||, so this reads stopped OR (paused AND on another list);
				// a playing service, or one paused on this list, is not interrupted.
				if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else {
				if (!startPlaybackPending) {
					// Nothing was requested, so the method ends without touching the flags.
					return;
				}
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
					playTrack(0);
				}
			}
			startPlaybackPending = false;
		}
	}

	/**
	 * Supplies the shuffle mode for built, loaded and expanded playlists; as the starting value is
	 * SEQUENTIAL, that is what it returns.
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
	 * Scrolls to the row saveViewState stored under "listIndex", or row 0 when nothing was saved.
	 */
	private void restoreListPosition() {
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			int position = preferences.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(position);
			}
		}
	}

	/**
	 * Stores the first fully visible row (0 when none is fully visible, reported as -1), plus the
	 * playlist's state name and current index, in this activity's private preferences.
	 */
	private void saveViewState() {
		if (layoutManager != null) {
			int position = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (position == -1) {
				position = 0;
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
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
	}

	/**
	 * True only when the player is bound and holds a list with the same identity as ours;
	 * prev/next and the audio receiver depend on it.
	 */
	private boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Before Android 6.0 (API 23) writing system settings needs no runtime grant.
	 */
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	/**
	 * A missing TelephonyManager counts as having a radio; only PHONE_TYPE_NONE returns false.
	 */
	private boolean hasPhoneRadio() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * With the menu item present the spinner starts now; otherwise the flag asks
	 * onCreateOptionsMenu to start it once the menu exists.
	 */
	private void showRefreshSpinner() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			refreshSpinning = false;
		} else {
			// Start the spinner once the menu item is available
			refreshSpinning = true;
		}
	}

	/**
	 * Only records the index; -1 is ignored so the last real index is kept.
	 */
	@Override
	protected final void applyColors(int trackIndex, int requestCode) {
		if (trackIndex != -1) {
			lastResultIndex = trackIndex;
		}
	}

	/**
	 * Builds the row menu whose group ids onContextItemSelected dispatches on and whose item ids
	 * carry the row index. Downloadable remote items not yet cached get download (11, 12), cancel
	 * (13), stream (14) and transport entries; other items get play (15), pause (16), stop (17),
	 * rewind (18) and delete (19). Share (4) follows when enabled, and an invalid index leaves the
	 * menu empty.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int trackIndex) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				menu.setHeaderTitle(item.title);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (cacheService != null) {
				boolean isPlayingThis = false;
				// The row counts as playing only when the service holds this playlist and the row
				// is its current index.
				if (audioService != null &&  playlist.isSamePlaylist(audioService.getPlaylist())) {
                    isPlayingThis = playlist.isCurrentIndex(trackIndex);
				}

				if (item != null && item.isDownloadable() && !item.isLocalFile() && !cacheService.isCached(item.uri)) {
					// Downloadable items that aren't already in the cache

					if (downloadEnabled) {
						String fromUri = item.uri;
						boolean canDownload = false;
						if (cacheService != null) {
							CacheItem.CacheStatus status = cacheService.getStatus(fromUri);
							// Download is offered only for a status outside queued, downloading,
							// downloaded and playing; e.g. a NONE or STOPPED item qualifies.
							canDownload =
									status != CacheItem.CacheStatus.QUEUED &&
											status != CacheItem.CacheStatus.DOWNLOADING &&
											status != CacheItem.CacheStatus.DOWNLOADED &&
											status != CacheItem.CacheStatus.PLAYING;
						}

						if (canDownload) {
							// While the item is streaming only plain download is offered, not
							// download-and-play.
							if (cacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
								menu.add(11, trackIndex, Menu.NONE, R.string.audio_context_menu_download_and_play);
							}

							menu.add(12, trackIndex, Menu.NONE, R.string.audio_context_menu_download);
						}
					}

					boolean canCancelDownload;
					String fromUri = item.uri;
					if (cacheService != null) {
						canCancelDownload = cacheService.getStatus(fromUri) == CacheItem.CacheStatus.DOWNLOADING;
					} else {
						canCancelDownload = false;
					}

					if (canCancelDownload) {
						menu.add(13, trackIndex, Menu.NONE, R.string.audio_context_menu_cancel_download);
					}

					// Add the stream only if it's not already streaming, downloading or in the cache
					boolean canStream;
					fromUri = item.uri;
					if (cacheService != null) {
						CacheItem.CacheStatus status = cacheService.getStatus(fromUri);
						canStream = status != CacheItem.CacheStatus.STREAMING &&
								status != CacheItem.CacheStatus.DOWNLOADING &&
								status != CacheItem.CacheStatus.DOWNLOADED &&
								status != CacheItem.CacheStatus.PLAYING;
					} else {
						canStream = false;
					}

					if (canStream) {
						menu.add(14, trackIndex, Menu.NONE, R.string.audio_context_menu_stream);
					}

					// Pause and stop here follow the service's live state, whereas the branch
					// below reads playlist.state.
					if (isPlayingThis && audioService.isPlaying()) {
						menu.add(16, trackIndex, Menu.NONE, R.string.audio_context_menu_pause);
					}

					if (isPlayingThis && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, trackIndex, Menu.NONE, R.string.audio_context_menu_stop);

						// Rewind needs a position past 0: the live one for the playing row, the
						// cached resume position for any other.
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, trackIndex, Menu.NONE, R.string.audio_context_menu_rewind);
						}
					} else {
						int resume = cacheService.getPosition(item.uri);
						if (resume > 0) {
							menu.add(18, trackIndex, Menu.NONE, R.string.audio_context_menu_rewind);
						}
					}

				} else {	// Not downloadable - offer "Play" and "Delete", as appropriate

					AudioService.PlaybackState playerState = playlist.state;

					// Play is hidden only for the row currently playing.
					if (!isPlayingThis || playerState != AudioService.PlaybackState.Playing) {
						menu.add(15, trackIndex, Menu.NONE, R.string.audio_context_menu_play);
					}

					if (isPlayingThis) {
						if (playerState == AudioService.PlaybackState.Playing || playerState == AudioService.PlaybackState.Preparing) {
							menu.add(16, trackIndex, Menu.NONE, R.string.audio_context_menu_pause);
						}

						if (playerState != AudioService.PlaybackState.Stopped) {
							menu.add(17, trackIndex, Menu.NONE, R.string.audio_context_menu_stop);
						}

						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, trackIndex, Menu.NONE, R.string.audio_context_menu_rewind);
						}
					} else {
						// Offer a rewind if the item has a resume position
						int resume = cacheService.getPosition(item.uri);
						if (resume > 0) {
							menu.add(18, trackIndex, Menu.NONE, R.string.audio_context_menu_rewind);
						}
					}

					// Delete appears only when the cache holds the file.
					if (item != null && cacheService.isCached(item.uri)) {
						// Show Delete only if the file is in the cache
						menu.add(19, trackIndex, Menu.NONE, R.string.audio_context_menu_delete);
					}
				}
			}

			if (shareEnabled) {
				menu.add(4, trackIndex, Menu.NONE, R.string.audio_context_menu_share);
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
	 * Opens the episode screen for the tapped row after an interstitial ad; the playlist travels
	 * through the manager's static slot, so the episode screen gets this exact object. Negative
	 * indices are ignored.
	 */
	@Override
	public final void onItemClick(int trackIndex) {
		if (trackIndex < 0) {
			return;
		}

		Intent intent = new Intent(this, Podcast_1604918452_2de9d2948c_Episode.class);
		// CLEAR_TOP reuses an episode activity already in the task, closing screens above it,
		// instead of stacking another.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", trackIndex);
		Podcast_1604918452_2de9d2948c_PlaylistManager.setCurrentPlaylist(playlist);
		AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604918452_2de9d2948c_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		return adManager.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public final void loadAds() {
        super.loadAds();
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, adLayout);
	}
 
    /**
     * Only the write-settings result is handled here: a grant re-enters the ringtone flow, which
     * may still ask for storage permission, and a refusal drops the pending action. Every result
     * also reaches the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
	        case ACTION_MANAGE_WRITE_SETTINGS:
		        // The permission was granted or not
		        if (canWriteSettings()) {
			        if (permissionRequestCode != -1 && pendingTrackPosition != -1) {
				        // Try the pending action
				        setRingtoneWithPermission(permissionRequestCode, pendingTrackPosition);
			        }
		        } else {
			        // Discard the pending action
			        permissionRequestCode  = -1;
			        pendingTrackPosition = -1;
		        }
		        break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


	@Override
	public void onBackPressed() {
        super.onBackPressed();
	}

	/**
	 * Play, pause and stop go to the service by intent; previous and next go to the service when
	 * it plays this list, otherwise they only move the list's own current index and redraw.
	 */
	@Override
	public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            Podcast_1604918452_2de9d2948c.this, audioService.getClass());

                    // The playlist's current index may be -1 when none is set; with no playlist
                    // track 0 is requested.
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    getEventName();
                    getString(R.string.Podcast_1604918452_2de9d2948c_activity_title);
                }
                break;
            case R.id.pause:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            Podcast_1604918452_2de9d2948c.this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            Podcast_1604918452_2de9d2948c.this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.prev:
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null,
                            Podcast_1604918452_2de9d2948c.this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter recycler = recyclerView.getAdapter();
                    if (recycler != null) {
                        recycler.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.next:
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null,
                            Podcast_1604918452_2de9d2948c.this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter recycler = recyclerView.getAdapter();
                    if (recycler != null) {
                        recycler.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.indicator_shuffle:
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
				}
                break;
            case R.id.indicator_repeat:
                // The switch starts from a fixed OFF, so a tap selects ONE_TRACK and shows the
                // repeating-current-song toast.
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
                break;
            default:
                break;
        }
    }

	
	/**
	 * The item id is the row index set in onCreateItemContextMenu and the group id picks the
	 * action. Download, delete and cancel go to the cache service directly when bound or by intent
	 * otherwise; pause and stop act only on the row the service plays, and rewind also resets a
	 * saved position for any other row.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		// -1 means the item carries no row index, so the base class handles it.
		if (id == -1) {
			return super.onContextItemSelected(item);
		}

		Intent intent;
		boolean done = false;
		int position = id;
		switch (item.getGroupId()) {
			case 11:	// Download and play
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream())  {
						// Automatically play the download once it is ready
						int requestCode = RequestCodes.next();
						PendingIntent playIntent = createPlayPendingIntent(this, playlist, position, selectedItem.title, requestCode);
						if (playIntent != null) {
							if (cacheService != null) {
								// When bound, the service receives the PendingIntent directly;
								// otherwise the same request travels as intent extras with
								// AUTOPLAY true.
								cacheService.download(selectedItem.uri, false, true, playIntent);
							} else {
								intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
								startService(intent);
							}
							getEventName();
							getString(R.string.Podcast_1604918452_2de9d2948c_activity_title);
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				done = true;
				break;
			case 12:	// Download
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(selectedItem.uri, false);
						} else {
							intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				done = true;
				break;
			case 13:	// Cancel download
				if (playlist != null && cacheService != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						cacheService.cancelDownload(selectedItem.uri);
					}
				}
				done = true;
				break;
			case 14:	// Stream the item; same as 'Play'
			case 15:	// Play the item
				this.playTrack(position);
				getEventName();
				getString(R.string.Podcast_1604918452_2de9d2948c_activity_title);
				done = true;
				break;
			case 16:	// Pause the item if it's the current one
				boolean isPlayingThis = false;

				if (audioService != null && playlist != null) {
                    isPlayingThis = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
				}

				if (isPlayingThis) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
					intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				done = true;
				break;
			case 17:	// Stop the item if it's the current one
				isPlayingThis = false;

				if (audioService != null && playlist != null) {
                    isPlayingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                    isPlayingThis = isPlayingThis && playlist.isCurrentIndex(position);
				}

				if (isPlayingThis) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
					intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				done = true;
				break;
			case 18:    // Start from the beginning
				if (audioService != null && playlist != null) {
					boolean reset = false;
                    isPlayingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                    isPlayingThis = isPlayingThis && playlist.isCurrentIndex(position);

                    if (isPlayingThis) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
						// The playing track seeks to 0 and its cached resume position is cleared
						// too, so a later playTrack does not resume from the old spot.
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setPosition(playlist.getUri(position), 0);
						}
						reset = true;
					} else if (cacheService != null) {
						// Reset the position even if it wasn't the current track
						cacheService.setPosition(playlist.getUri(position), 0);
						reset = true;
					}

					// The list is redrawn so rows reflect the reset position.
					if (reset) {
						RecyclerView.Adapter recycler = recyclerView.getAdapter();
						if (recycler != null) {
							recycler.notifyDataSetChanged();
						}
					}
				}
				done = true;
				break;
			case 19:	// Delete file
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						if (cacheService != null) {
							cacheService.delete(selectedItem.uri);
						} else {
							intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
							startService(intent);
						}
					}
				}
				done = true;
				break;
			// Each ringtone type first needs write-settings access: with it the storage permission
			// check follows, without it the settings screen is requested.
			case 1:		// set as ringtone
				if (canSetRingtone) {
					if (canWriteSettings()) {
						setRingtoneWithPermission(1, position);
					} else {
						requestWriteSettingsPermission(1, position);
					}
				}
				done = true;
				break;
			case 2:		// notification sound
				if (canSetNotificationSound) {
					if (canWriteSettings()) {
						setRingtoneWithPermission(2, position);
					} else {
						requestWriteSettingsPermission(2, position);
					}
				}
				done = true;
				break;
			case 3:		// alarm sound
				if (canSetAlarmSound) {
					if (canWriteSettings()) {
						setRingtoneWithPermission(3, position);
					} else {
						requestWriteSettingsPermission(3, position);
					}
				}
				done = true;
				break;
			case 4:		// share (here, as well as in the options menu)
				if (shareEnabled) {
					intent = null;
					AudioItem share_item = null;
					if (playlist != null) {
						share_item = playlist.getItem(position);
						if (share_item != null) {
							String message = describeItem(share_item);
							// Falls back to the activity title when the description comes out
							// empty.
							if (message.length() == 0) {
								String app_name = ActivityUtils.getActivityTitle(this, this.selectedTrack);
								message = getString(R.string.listening_to, app_name);
							}

							intent = new Intent("android.intent.action.SEND");
							intent.setType("text/plain");
							intent.putExtra("android.intent.extra.TEXT", message);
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
				done = true;
				break;
			// showDialog(3) opens the progress dialog, and its onPrepareDialog starts fetching
			// pendingInfoItem.
			case 6:		// show track metadata
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						pendingInfoItem = selectedItem;
						showDialog(3);
					}
				}
				done = true;
				break;
			default:
				done = super.onContextItemSelected(item);
				break;
		}

		return done;
	}
	
	/**
	 * Sets up the list, restores dialog and refresh state from a saved bundle, reads the launch
	 * track on a fresh start, then either asks the playlist manager to load an expandable playlist
	 * or builds one from the track arrays at once. When the manager is already loading or
	 * expanding, nothing new is requested and the spinner resumes if it is expanding.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1604918452_2de9d2948c_activity_title);

		recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Retain state through rotation
		boolean trackInfoShown = false;
		if (savedInstanceState != null) {
			trackInfoShown = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = trackInfoShown;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			// A saved pending item means a metadata fetch was interrupted; counting it as shown
			// makes the load below use a max age of 0.
			pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingInfoItem != null) {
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

            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		// Launch extras are read only on a fresh start, so recreation does not replay the track.
		if ((intent != null) && (savedInstanceState == null)) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		startPlaybackPending = false;

		if (!Podcast_1604918452_2de9d2948c_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Podcast_1604918452_2de9d2948c_track_types,
					R.array.Podcast_1604918452_2de9d2948c_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
                // 24 × 60 × 60 × 1000 = 86,400,000 ms; 0 is passed instead while the info dialog
                // is involved.
                long maxAge = 24 * 60 * 60 * 1000;		// 24 hours
				if (showingTrackInfo || trackInfoShown) {
					maxAge = 0;
				}
                loadPlaylist(maxAge);

			} else {
				// Create a playlist from the array resources
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Podcast_1604918452_2de9d2948c/podcast_playlist_141";
				Playlist.PlaylistExpander tracks = expander.addTracks(this,
						R.array.Podcast_1604918452_2de9d2948c_track_files,
						R.array.Podcast_1604918452_2de9d2948c_track_titles,
						R.array.Podcast_1604918452_2de9d2948c_track_descriptions,
						R.array.Podcast_1604918452_2de9d2948c_track_types);
				
				tracks.source = Playlist.PlaylistSource.MANUAL;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				tracks.shuffleMode = shuffleMode;
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				tracks.repeatMode = repeatMode;

				tracks.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604918452_2de9d2948c_Episode";

				// Services are not bound this early in a fresh instance, so refreshPlaylistView
				// only draws the list here.
				playlist = tracks.build();

				refreshPlaylistView();
			}
		} else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1604918452_2de9d2948c_track_types,
                        R.array.Podcast_1604918452_2de9d2948c_track_files);
				// Only on a fresh start; after recreation the restored flags are kept.
				needRefreshAction = playlistExpandable;
            }

			if (Podcast_1604918452_2de9d2948c_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		// Record the orientation at launch
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Builds the two dialogs this class owns: 2 shows collected track info and 3 is the
	 * indeterminate progress shown while fetching; other ids go to the base class. Managed dialogs
	 * are created once and reused, so content is filled in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case 2:

				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				// OK and cancel both clear showingTrackInfo so the dialog is not reshown after
				// recreation.
				dialog = builder.setCancelable(true)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Prevent showing the dialog again
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Prevent showing the dialog again
								showingTrackInfo = false;
							}
						})
						.create();
				break;
			case 3:
				final ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling stops the fetch and removes the dialog so the next showDialog(3)
				// builds a fresh one; it only acts while a task is running.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingInfoItem = null;
							removeDialog(3);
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
	 * Inflates the list menu, pins or removes share, and keeps refresh only when needRefreshAction
	 * is set, starting a spinner requested before the menu existed; the final result comes from
	 * the base class's createOptionsMenu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareMenuVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				// Always show the 'Share' menu item:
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
			// showRefreshSpinner clears refreshSpinning once the item exists.
			if (refreshSpinning) {
                showRefreshSpinner();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.createOptionsMenu(inflater, menu);
	}

	/**
	 * Cancels an unfinished metadata task and drops the service reference; unbinding already
	 * happened in onStop.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingInfoItem = null;

		audioService = null;

		super.onDestroy();
	}

	/**
	 * Ids not handled here, including the two shuffle items, fall through to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean done = false;
		Intent intent;

		switch (item.getItemId()) {
			case R.id.share:
				String message = "";
				// Share text prefers the service's now-playing text and current URI while a track
				// is prepared, e.g. listening_to(title) + " " + URI; otherwise it describes the
				// list's current item, and finally falls back to the activity title.
				if (audioService != null && audioService.isPrepared()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
						// Set the text
						message = getString(R.string.listening_to, title);
					}

					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null) {
						if (message.length() > 0) {
							message += " ";
						}

						// Append the URL
						message += currentItem.uri;
					}
				} else {
					// Check the currently selected item in the list
					if (playlist != null && playlist.getCurrentIndex() != -1) {
						message = describeItem(playlist.getCurrentItem());
					}
				}

				if (message.length() == 0) {
					String app_name = ActivityUtils.getActivityTitle(this, this.selectedTrack);
					message = getString(R.string.listening_to, app_name);
				}

				intent = new Intent("android.intent.action.SEND");
				intent.setType("text/plain");
				intent.putExtra("android.intent.extra.TEXT", message);
				startActivity(intent);

				done = true;
				break;
			case R.id.preferences:	// player-specific preferences activity
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				done = true;
				break;
			case R.id.refresh:
				// The row position is saved first so the refreshed list can scroll back to it.
				saveViewState();

				// Expand the playlist to its real content
				expandPlaylist();

				getEventName();
				getString(R.string.Podcast_1604918452_2de9d2948c_activity_title);

				done = true;
				break;
			case R.id.stop:
				// Stop the audio

				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				done = true;
				break;
			case R.id.shuffle_mode_on:
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				break;
			case R.id.shuffle_mode_off:
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					done = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					done = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					done = true;
				}
				break;
			case R.id.goto_current_track:
				boolean hasCurrentTrack = false;
				int trackIndex = -1;
				if (playlist != null && audioService != null) {
					hasCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
					trackIndex = playlist.getCurrentIndex();
				}

				// The shortcut needs the service on this list and a current index; otherwise a
				// toast explains.
				if (!hasCurrentTrack || trackIndex == -1) {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				} else {
					// Show the current track
					intent = new Intent(this, Podcast_1604918452_2de9d2948c_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", trackIndex);

					// Tell the activity where to get its playlist
					Podcast_1604918452_2de9d2948c_PlaylistManager.setCurrentPlaylist(playlist);

					startActivity(intent);
				}
				done = true;
				break;
		}

		return done ? true : super.onOptionsItemSelected(item);
	}

	/**
	 * Saves scroll position and list state each time the screen leaves the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();

		saveViewState();

        retainingInstance = false;
	}

	/**
	 * For 3, starts the fetch for pendingInfoItem: live streams download stream details (or go
	 * straight to the dialog when the URI equals lastBadHtml), assets are read through an
	 * AssetFileDescriptor, and other files go to MetadataLoadTask. For 2, copies the info fields
	 * into the view and hides each empty section.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
			case 3:
				final AudioItem infoItem = pendingInfoItem;
				if (infoItem != null) {
					if (infoItem.type.isLiveStream()) {
						if (isNewHtmlContent(infoItem.uri)) {
							pendingInfoItem = infoItem;
							Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
								@Override
								public void onDownloadComplete(DownloadResult result) {
									showTrackInfo(infoItem, result);
								}
							};

							Downloader downloader = new Downloader(listener);
							trackInfoTask = downloader;
							downloader.execute(new String[]{infoItem.uri});
						} else {
							showTrackInfo(infoItem, DownloadResult.empty());
						}
					} else {
						pendingInfoItem = infoItem;

						MetadataListener listener = new MetadataListener() {
							@Override
							public void onMetadataLoaded(final TrackInfo item) {
								// The task is finished, so both markers are cleared before posting
								// the dialog work to handler.
								trackInfoTask = null;
								pendingInfoItem = null;

								if (handler != null) {
									// Show the metadata
									handler.post(new Runnable() {
										@Override
										public void run() {
											removeDialog(3);

											// A null result only removes the progress dialog; no
											// info dialog appears.
											if (item != null) {
												trackInfoTitle = infoItem.title;
												trackInfoAlbum = item.album;
												trackInfoArtist = item.artist;
												trackInfoYear = item.year;
												trackInfoShoutcast = "";
												trackInfoDescription = infoItem.description;
												trackInfoScrollY = 0;

												showingTrackInfo = true;
												showDialog(2);
											}
										}
									});
								}
							}
						};

						if (infoItem.isAsset()) {
							AssetInfoTask assetTask = new AssetInfoTask(listener);
							trackInfoTask = assetTask;

							try {
								String fileToOpen = infoItem.uri;
								String folder = playlist != null ? playlist.folder : null;

								// Asset paths are relative to the playlist folder; e.g. folder
								// "audio" and uri "ep1.mp3" open "audio/ep1.mp3".
								if (folder != null && !"".equals(folder)) {
									// Prepend the audio folder so the metadata loader can find the file
									fileToOpen = folder + "/" + fileToOpen;
								}

								assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(fileToOpen)});
							} catch (IOException ex) {
								ex.printStackTrace();

								trackInfoTask = null;
								pendingInfoItem = null;

								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											removeDialog(3);
											showTrackInfo(infoItem, null);
										}
									});
								}
							}
						} else {
							MetadataLoadTask fileTask = new MetadataLoadTask(listener);
							trackInfoTask = fileTask;
							fileTask.execute(new String[]{infoItem.uri});
						}
					}
				} else {
					// With nothing pending, as when the dialog comes back without a saved item,
					// the progress dialog is simply removed.
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								removeDialog(3);
							}
						});
					}
				}
				break;
			case 2:
				// Runs each time dialog 2 is shown, so the view reflects the latest fields.
				if (trackInfoView != null && showingTrackInfo) {
					TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						String title = trackInfoTitle;
						if (title == null || title.length() <= 0) {
							title = getString(R.string.track_has_no_title);
						}
						textView.setText(title);
					}

					// Artist, album, year, stream details and description each follow one pattern:
					// heading, divider and text share one visibility, GONE when the value is null
					// or empty.
					int visibility = View.VISIBLE;
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
						visibility = View.GONE;
					}

					if (heading != null) {
						heading.setVisibility(visibility);
					}

					if (line != null) {
						line.setVisibility(visibility);
					}

					if (textView != null) {
						if (visibility == View.VISIBLE) {
							textView.setText(trackInfoArtist);
						}
						textView.setVisibility(visibility);
					}

					visibility = View.VISIBLE;
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
						visibility = View.GONE;
					}

					if (heading != null) {
						heading.setVisibility(visibility);
					}

					if (line != null) {
						line.setVisibility(visibility);
					}

					if (textView != null) {
						if (visibility == View.VISIBLE) {
							textView.setText(trackInfoAlbum);
						}
						textView.setVisibility(visibility);
					}

					visibility = View.VISIBLE;
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear == null || trackInfoYear.length() <= 0) {
						visibility = View.GONE;
					}

					if (heading != null) {
						heading.setVisibility(visibility);
					}

					if (line != null) {
						line.setVisibility(visibility);
					}

					if (textView != null) {
						if (visibility == View.VISIBLE) {
							textView.setText(trackInfoYear);
						}
						textView.setVisibility(visibility);
					}

					visibility = View.VISIBLE;
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
						visibility = View.GONE;
					}

					if (heading != null) {
						heading.setVisibility(visibility);
					}

					if (line != null) {
						line.setVisibility(visibility);
					}

					if (textView != null) {
						if (visibility == View.VISIBLE) {
							textView.setText(trackInfoShoutcast);
						}
						textView.setVisibility(visibility);
					}

					visibility = View.VISIBLE;
					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
						visibility = View.GONE;
					}

					if (heading != null) {
						heading.setVisibility(visibility);
					}

					if (line != null) {
						line.setVisibility(visibility);
					}

					if (textView != null) {
						if (visibility == View.VISIBLE) {
							textView.setText(trackInfoDescription);
						}
						textView.setVisibility(visibility);

						// The scroll is posted so it runs after the new text is laid out;
						// scrolling at once could be clamped to the old content height.
						if (visibility == View.VISIBLE) {
							// Restore the scroll position
							final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new Runnable() {
									@Override
									public void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					}
				}
				break;
		}
	}

	/**
	 * Shows goto-current-track only when the service holds this list and it has a current index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean shouldShow = false;

		MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
		if (gotoItem != null) {
			if (playlist != null && audioService != null) {
                shouldShow = playlist.isSamePlaylist(audioService.getPlaylist());

                int trackIndex = playlist.getCurrentIndex();
				if (!shouldShow || trackIndex == -1) {
					shouldShow = false;
				}
			}

			gotoItem.setVisible(shouldShow);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Request codes 1 to 3 are the ringtone types from setRingtoneWithPermission; a grant runs the
	 * matching action, an empty result array means the request was cancelled, and the pending
	 * state is cleared afterwards in every case.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneForTrack(pendingTrackPosition, RingtoneManager.TYPE_RINGTONE);
				}

				break;
			}
			case 2:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneForTrack(pendingTrackPosition, RingtoneManager.TYPE_NOTIFICATION);
				}

				break;
			case 3:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneForTrack(pendingTrackPosition, RingtoneManager.TYPE_ALARM);
				}

				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		// Done processing the pending menu item; reset the members
		permissionRequestCode  = -1;
		pendingTrackPosition = -1;
	}

	/**
	 * For expandable playlists, returning to the screen resets ads and refreshes the list: an
	 * EXPANDED status triggers another expansion, a SAVED one a load of a file up to 24 hours old.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdLoader.reset();

            PlaylistStatus playlistStatus = Podcast_1604918452_2de9d2948c_PlaylistManager.readStatus(this);

			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
                // Only reload the playlist if it wasn't saved within the last 24 hours
                long maxAge = 24 * 60 * 60 * 1000;		// 24 hours
                loadPlaylist(maxAge);
            }
		}
	}

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

	@Override
    public void onResume() {
        super.onResume();
    }

	/**
	 * Called when the activity is recreated for a configuration change, which is when
	 * retainingInstance becomes true.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
       retainingInstance = true;

       return super.onRetainCustomNonConfigurationInstance();
    }
	
	/**
	 * Writes the same keys onCreate reads: the in-flight metadata item, info dialog fields and
	 * scroll offset, refresh flags and status text.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

		if (pendingInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingInfoItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			// Save its scroll Y position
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

		outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
    
	/**
	 * Binds the player without starting it and both starts and binds the cache service, each only
	 * once until onStop, then registers the four receivers, so service broadcasts reach this
	 * screen only between onStart and onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);
        if (!playerBound && !playerBindRequested) {
            playerBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null,
		            Podcast_1604918452_2de9d2948c.this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // Start/bind to the cache service
        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START",
                    null, getApplicationContext(), AudioCacheService.class);
            
            // Starting before binding keeps the cache service running after this screen unbinds.
            startService(intent);

            // BIND_IMPORTANT asks the system to treat the service as important as this foreground
            // client.
            int bindFlags = Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT;
            bindService(intent, cacheConnection, bindFlags);
        } else if (cacheBound && cacheService != null) {
            // Establish the cache for this playlist activity
            cacheService.mergeAndDelete("audio_cache.dat");		// default cache file
            cacheService.setCurrentFile("Podcast_1604918452_2de9d2948c_cache.dat");	// file for storing cache info for this activity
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
	            localBroadcastManager.registerReceiver(cacheReceiver, filter);
            }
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
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604918452_2de9d2948c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918452_2de9d2948c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918452_2de9d2948c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918452_2de9d2948c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918452_2de9d2948c.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
	            localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
		}
    }

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * sync, unbinds both services, releases the cache, unregisters the receivers and forgets
	 * views; the adapter drops its cache before cacheService is nulled so rows never read a
	 * cleared reference.
	 */
	@Override
	public void onStop() {

        super.onStop();

        if (playlistExpandable && !Podcast_1604918452_2de9d2948c_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        // Stop cache sync, if it's running
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        
        if (playerBound) {
            unbindService(playerConnection);
            playerBound = false;
            playerBindRequested = false;
        }

        // Detach the cache from this playlist activity
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot)null);
        }

		// Released before the unbind below, while the reference is still set.
		AudioCacheService.release(this, cacheService);
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;

            cacheService = null;
        }
        
        // Clean up the receivers
        if (cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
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

		stopRefreshSpinner();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	// Responds to the cache service, as in a download, deletion, error, etc.
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		/**
		 * Status changes redraw the list; a LOADED event for the default or this screen's cache
		 * file also restarts the sync; a deletion of a listed file and an error with a message
		 * each show a toast.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && playlist != null) {
					playlist.indexOfUri(fromUri);
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && playlist != null) {
					int trackIndex = playlist.indexOfUri(fromUri);
					if (trackIndex != -1) {		// this download is in our current list
						Toast.makeText(Podcast_1604918452_2de9d2948c.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String loadedFile = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (loadedFile != null) {
                    // Only the default file and this screen's own file trigger a resync; other
                    // screens' cache files are ignored.
                    if (loadedFile.equals("audio_cache.dat") || loadedFile.equals("Podcast_1604918452_2de9d2948c_cache.dat")) {
                        // Start the cache sync task again
                        cacheSyncTask = new CacheSyncTask();
                        cacheSyncTask.execute();

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				// Nothing to do
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String errMsg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (errMsg != null && errMsg.length() > 0) {
					Toast.makeText(Podcast_1604918452_2de9d2948c.this, errMsg, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Reacts to player broadcasts by redrawing rows, moving the seek bar or showing error text in
	 * place of the title.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// Broadcasts are ignored unless the service plays this playlist, so playback started
			// from another screen never changes this list or its seek bar.
			if (!isPlayingCurrentPlaylist()) {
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
					// A missing position extra defaults to 0 and resets the bar.
					int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setTimeText(formatTimeText(seekPosition));
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Not watching this
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				// Not watching this
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// Show the error text in place of the title
				String errorText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (errorText != null) {
					setTrackTitle(errorText);
				}
			}
		}
	}

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles the playlist manager's answers: loaded and expanded lists replace the field, take
     * this screen's repeat and shuffle modes and are synced to the service; a failed load triggers
     * an expansion, and a failed expansion stops the spinner with a toast.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.Podcast_1604918452_2de9d2948c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	            boolean restart = false;
	            if (audioService != null) {
		            // restart is decided before the field changes, comparing the service's list
		            // with the old playlist; a service holding no list also qualifies.
		            restart = audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist);
	            }
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();

                Playlist updatedPlaylist = Podcast_1604918452_2de9d2948c_PlaylistManager.getCurrentPlaylist();
                if (updatedPlaylist != null) {
                    playlist = updatedPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    // A loaded list is saved again right away, while an expanded one was requested
                    // with SAVE_AFTER_EXPANDING.
                    savePlaylist();

		            if (restart) {
                        // audioService is non-null here, since restart can only be true when it
                        // was.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604918452_2de9d2948c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Replace the current 'empty' playlist with a real one
				expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604918452_2de9d2948c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
		        boolean restart = false;
		        if (audioService != null) {
			        restart = audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist);
		        }
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();

                Playlist expandedPlaylist = Podcast_1604918452_2de9d2948c_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();

			        if (restart) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }

                stopRefreshSpinner();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604918452_2de9d2948c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604918452_2de9d2948c.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusStr = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    // valueOf throws IllegalArgumentException for a status name not in
                    // PlaylistStatus.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);

                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604918452_2de9d2948c.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    // Syncs the cache service's status with the playlist
    final class CacheSyncTask extends AsyncTask {

        public CacheSyncTask() {
        }

        /**
         * Walks the playlist off the main thread and repairs cache records: download flags are
         * matched against files on disk, queued items restart when streaming is allowed, and stale
         * PLAYING or STREAMING marks become STOPPED. With the player bound, the playing row is
         * marked STREAMING, PLAYING or PAUSED. The result tells onPostExecute whether to redraw.
         */
        @Override
        protected Object doInBackground(Object... notUsed) {
            boolean refreshRequired = false;
            // Copied once so the whole pass uses the same references even if a connection callback
            // changes the fields meanwhile.
            final AudioCacheService cache = cacheService;
            final AudioService audioService = Podcast_1604918452_2de9d2948c.this.audioService;

            if (playlist != null && cache != null) {
                final boolean hasStorage = StorageUtils.isStorageAvailable();
                final boolean canDownload = StorageUtils.isStreamAllowed();

                if (audioService != null) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // With another list playing, rows are compared with AudioItem.empty() instead
                    // of the service's item.
                    AudioItem currentItem = samePlaylist ? audioService.getCurrentItem() : AudioItem.empty();

                    int count = playlist.size();
                    // isCancelled is checked per row so onStop can end a long pass early.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);

                        if (item != null) {
                            String uri = item.uri;
                            boolean isThisPlaying = item.isSameAs(currentItem);

                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                // A downloaded flag whose file has gone is cleared, and a
                                // DOWNLOADED status without the flag is confirmed or reset to NONE
                                // depending on the file; e.g. a file removed from storage turns
                                // its row back into a downloadable one.
                                if (cacheItem.downloaded) {
                                    // Check if the file is still there
                                    if (!hasStorage || !isCachedFile(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, false);
                                        refreshRequired = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    // Check that the downloaded file is still there
                                    if (hasStorage && isCachedFile(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    refreshRequired = true;
                                }

                                CacheItem.CacheStatus newStatus = cacheItem.status;

                                // Queued downloads restart only when StorageUtils allows streaming
                                // and the item is a downloadable, non-live file.
                                if (canDownload && newStatus == CacheItem.CacheStatus.QUEUED) {
                                    // Restart queued downloads
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                } else if ((newStatus == CacheItem.CacheStatus.PLAYING || newStatus == CacheItem.CacheStatus.STREAMING) &&
                                        (!samePlaylist || !isThisPlaying)) {
                                    // Items that aren't playing anymore are stopped
                                    cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    refreshRequired = true;
                                }
                            }

						    // The playing row is marked last, so its live status overrides the
						    // repairs above.
						    if (samePlaylist && isThisPlaying) {
							    if (audioService.isPlaying()) {
								    if (audioService.isStreaming()) {
									    cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
								    } else {
									    cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
								    }
								    refreshRequired = true;
							    } else if (audioService.isPaused()) {
								    cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
								    refreshRequired = true;
							    }
						    }
                        }
                    }
                } else {
                    // Without the player only file presence is reconciled; continue skips rows
                    // that need no change, so they leave refreshRequired as it was.
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);

                        if (item != null) {
                            String uri = item.uri;
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                if (cacheItem.downloaded) {
                                    if (hasStorage && isCachedFile(cache, cacheItem.fileName)) {
                                        continue;
                                    }
                                    cache.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if (hasStorage && isCachedFile(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                refreshRequired = true;
                            }
                        }
                    }
                }
            }

            return refreshRequired;
        }

        /**
         * Redraws only when doInBackground reported a change and the task was not cancelled.
         */
        @Override
        protected void onPostExecute(Object result) {
            Boolean refreshList = (Boolean)result;

            // Don't refresh the list if this AsyncTask was cancelled
            if (!isCancelled() && refreshList) {
                if (recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
