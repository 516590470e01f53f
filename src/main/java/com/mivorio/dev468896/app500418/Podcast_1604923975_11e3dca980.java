/*
 * Shows a podcast's episode list in a RecyclerView and drives playback through two bound services:
 * AudioService plays tracks and AudioCacheService downloads tracks and keeps their cache entries.
 * onCreate either asks the playlist manager service to load the saved JSON playlist (when the
 * track arrays are expandable) or builds the playlist at once from resource arrays. Manager
 * results return as local broadcasts to PlaylistManagerReceiver, which installs the playlist,
 * syncs it into the audio service and refreshes the adapter. onStart binds both services and
 * registers four receivers, and onStop undoes each, so all code touching audioService or
 * audioCacheService must handle null. Row context-menu group ids map to download, stream, play,
 * pause, stop, rewind, delete, share, track info and ringtone actions.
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

public class Podcast_1604923975_11e3dca980 extends MivorioActivity implements
		View.OnClickListener, PlaylistAdapter2.ContextMenuListener,
		PlaylistAdapter2.ItemClickListener {
	/**
	 * Gates the download entries (groups 11 and 12) in onCreateItemContextMenu; being static, it
	 * is shared by every instance of this activity.
	 */
	private static boolean downloadEnabled = true;

	private static final String podcast = "Podcast";
	/**
	 * Builds the string "podcast_event" by lowercasing the podcast constant and appending a
	 * suffix.
	 */
	private static String getEventName() {
		return (podcast.toLowerCase() + "_event");
	}

	/**
	 * Set from the WeakBinder in audioServiceConnection and nulled in onDestroy; it stays null
	 * until a bind completes, which is why every use checks it first.
	 */
	private AudioService audioService;
	/**
	 * audioServiceBinding is set when a bind is requested and audioServiceBound when it completes;
	 * onStart binds only when both are false, so a second bind is not issued while one is still in
	 * flight.
	 */
	private boolean audioServiceBound = false;
	private boolean audioServiceBinding = false;
	/**
	 * Null until cacheServiceConnection runs and again after onStop, so download, delete and
	 * rewind paths fall back to sending intents to the service when it is missing.
	 */
	private AudioCacheService audioCacheService;
	/**
	 * Same bound/binding pairing as the audio service flags, checked together in onStart and reset
	 * together in onStop.
	 */
	private boolean cacheServiceBound;
	private boolean cacheServiceBinding;

	private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
	/**
	 * Updated by applyColors whenever it is given a position other than -1.
	 */
	private int navigationPosition;

	/**
	 * Obtained in onCreate; all four receivers are registered on it in onStart and removed in
	 * onStop, so they only receive broadcasts sent within this app's process.
	 */
	private LocalBroadcastManager broadcastManager;
	private AudioCacheServiceReceiver cacheReceiver;
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;

	/**
	 * The list the adapter shows. It is replaced by the manager's loaded or expanded playlist, or
	 * built in onCreate, and may be a different object from the service's playlist even when
	 * isSamePlaylist says both are the same list.
	 */
	private Playlist playlist;
	private CacheSnapshot cacheInfo;
	/**
	 * Holds only the latest reconciliation task; each trigger assigns a new one, and onStop
	 * cancels whichever one is held here.
	 */
	private CacheStatusTask cacheStatusTask;

	/**
	 * Passed to ActivityUtils.getActivityTitle to build share text when nothing more specific is
	 * available.
	 */
	int currentIndex = -1;

	/**
	 * Remember which sound (1 ringtone, 2 notification, 3 alarm) and which track a permission
	 * request is for, across the rationale dialog, the system prompt and the write-settings
	 * screen; -1 means nothing pending, and each way out of the flow resets both.
	 */
	private int permissionRequestType = -1;
	private int permissionRequestTrack = -1;
	/**
	 * Request code used to recognise the return from the system write-settings screen in
	 * onActivityResult.
	 */
	private static final int REQUEST_MANAGE_WRITE_SETTINGS = 50;

	/**
	 * Starts as STREAM and is overwritten in onStart from PodcastPreferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Created once in setRepeatMode and reused, so quick repeated taps replace the visible text
	 * instead of queuing separate toasts.
	 */
	private Toast toast = null;

	private int primaryTextColor = -536870913;
	private int secondaryTextColor = -536870913;
	private TextView trackTitleView;
	private TextView currentTimeView;
	private SeekBar seekBar;
	/**
	 * Last text passed to setTrackTitle; it is saved in onSaveInstanceState and reapplied in
	 * onCreate.
	 */
	private String statusText;

	// context menu entries for setting sounds and sharing
	private boolean ringtoneEnabled = false;
	/**
	 * Each of these flags gates context-menu groups 1, 2 and 3 in onContextItemSelected; while a
	 * flag is false, that group is accepted but does nothing.
	 */
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	/**
	 * shareEnabled adds the share entry (group 4) to every row menu and lets that group act;
	 * shareMenuEnabled decides in onCreateOptionsMenu whether the toolbar share item is pinned or
	 * removed.
	 */
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * Read from the default display at the end of onCreate.
	 */
	private int displayRotation = -1;
	/**
	 * Track index from the launching intent's AutoPlayTrack extra, or -1 for none. It is consumed
	 * once, by whichever of onServiceConnected and refreshAdapter first sees both a playlist and a
	 * service, and then reset to -1.
	 */
	private int autoPlayTrack = -1;

	private ServiceConnection audioServiceConnection = new ServiceConnection() {

		// The binder is a WeakBinder, so get() can yield null when the service object is gone,
		// which is why audioService is checked before use below.
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			audioServiceBound = true;
			// Acts only with both a playlist and a live service. An empty service queue is given
			// this screen's playlist; if the service already holds the same list, its object is
			// adopted here and in the adapter so both show one current index. A different list in
			// the service is left alone.
			if ((playlist != null) && (audioService != null)) {
				Playlist aPlaylist = audioService.getPlaylist();
				if ((aPlaylist == null) || (aPlaylist.size() == 0)) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
				} else {
					if (playlist.isSamePlaylist(aPlaylist)) {
						playlist = aPlaylist;
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(aPlaylist);
						}
					}
				}
				// Reconciliation is rerun now because the PLAYING, STREAMING and PAUSED statuses
				// it writes depend on the service's state.
				cacheStatusTask = new CacheStatusTask();
				if (cacheStatusTask != null) {
					cacheStatusTask.execute();
				}
				// An explicit auto-play track wins over autoStartPending; both are cleared so
				// refreshAdapter cannot start playback a second time.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoStartPending = false;
				} else if (autoStartPending) {
					playTrack(0);
					autoStartPending = false;
				}
			}
			// Visibility of goto_current_track in onPrepareOptionsMenu depends on the service, so
			// the menu is rebuilt once it is known.
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Only the flag is cleared here; onStart uses it to decide whether a new bind is
			// needed.
			audioServiceBound = false;
		}

	};

	private ServiceConnection cacheServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Same WeakBinder unwrapping as the audio connection; the result is used straight
			// away, so a bind only works while the service object is alive.
			audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			cacheServiceBound = true;
			// mergeAndDelete runs on the shared audio_cache.dat before setCurrentFile selects this
			// screen's own cache file; onStart repeats the same pair when the service is already
			// bound.
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604923975_11e3dca980_cache.dat");
			if ((audioService != null) && (playlist != null)
					&& playlist.isSamePlaylist(audioService.getPlaylist())) {
				audioService.setAutoPlay(true);
			}
			// Passing the cache to the adapter lets rows show download and position status; the
			// adapter is absent until refreshAdapter has run once.
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache(audioCacheService);
			}
			cacheStatusTask = new CacheStatusTask();
			if (cacheStatusTask != null) {
				cacheStatusTask.execute();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// The adapter's cache reference is cleared too so rows stop reading a service that is
			// no longer bound.
			cacheServiceBound = false;
			cacheInfo = null;
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache((CacheSnapshot) null);
			}
		}

	};

	/**
	 * Each run flips the time label between visible and invisible, using blinkVisible as the
	 * toggle, and does nothing while the label has not been looked up.
	 */
	private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {

		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}

	});

	private boolean blinkVisible = false;

	/**
	 * Reads the service position into the seek bar and time label, then reposts itself after 1000
	 * ms while the service is playing. Once playback stops the chain ends, and it resumes only
	 * when the runnable is posted again. A position of -1 shows "0:00" instead of a formatted
	 * time.
	 */
	private Runnable progressUpdater = new Runnable() {

		@Override
		public void run() {
			if ((audioService != null) && (seekBar != null)) {
				int milliseconds = audioService.getPosition();
				if (milliseconds != -1) {
					seekBar.setProgress(milliseconds);
					if (currentTimeView == null) {
						// The label is looked up on first use and cached in the field.
						currentTimeView = (TextView) findViewById(R.id.time_current);
					}
					if (currentTimeView != null) {
						currentTimeView.setText(FormatUtils.formatMilliseconds(milliseconds));
					}
				} else {
					seekBar.setProgress(milliseconds);
					if (currentTimeView == null) {
						currentTimeView = (TextView) findViewById(R.id.time_current);
					}
					if (currentTimeView != null) {
						currentTimeView.setText("0:00");
					}
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}

	};

	/**
	 * Handles cache broadcasts: a deletion of a track in this playlist shows a toast, a load of
	 * either cache file reruns reconciliation and redraws rows, a status change redraws rows, and
	 * an error with a non-empty message is shown as a toast.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null) {
					if (fromUri.length() > 0) {
						if (playlist != null) {
							playlist.indexOfUri(fromUri);
						}
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null) {
					if (fromUri.length() > 0) {
						if (playlist != null) {
							// indexOfUri returns -1 for a URI outside this playlist, so deletions
							// of other screens' tracks stay silent.
							int index = playlist.indexOfUri(fromUri);
							if (index != -1) {
								Toast.makeText(Podcast_1604923975_11e3dca980.this,
										R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (filename != null) {
					// Only the shared cache file and this screen's own cache file matter here;
					// loads of any other cache file are ignored.
					if ((filename.equals("audio_cache.dat"))
							|| (filename.equals("Podcast_1604923975_11e3dca980_cache.dat"))) {
						cacheStatusTask = new CacheStatusTask();
						if (cacheStatusTask != null) {
							cacheStatusTask.execute();
						}
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (message != null) {
					if (message.length() > 0) {
						Toast.makeText(Podcast_1604923975_11e3dca980.this, message, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

	}

	/**
	 * Every action is dropped unless the service holds this screen's playlist, so broadcasts about
	 * another screen's playback never move this seek bar or redraw this list.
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
					// The position defaults to 0 when the extra is missing, and the label shows
					// the same value the seek bar gets.
					int milliseconds = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(milliseconds);
					if (currentTimeView == null) {
						currentTimeView = (TextView) findViewById(R.id.time_current);
					}
					if (currentTimeView != null) {
						currentTimeView.setText(FormatUtils.formatMilliseconds(milliseconds));
					}
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (message != null) {
					// An error message from the service replaces the track title text and is kept
					// as statusText for instance state.
					setTrackTitle(message);
				}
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
	 * LOADED and EXPANDED both install the manager's current playlist with repeat OFF and this
	 * screen's play order, sync it into the service and redraw; only LOADED saves it again and
	 * only EXPANDED stops the refresh spinner. NOT_LOADED means no usable saved copy, so the list
	 * is rebuilt by expanding.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Podcast_1604923975_11e3dca980.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before playlist is replaced, so it compares against the list shown
				// until now; it is also true when the service has no playlist at all, so an idle
				// service receives the new list.
				boolean isPlayingThisPlaylist = (audioService != null) && ((audioService.getPlaylist() == null)
						|| audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode loopMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode playOrder = getPlayOrder();
				Playlist loadedPlaylist = Podcast_1604923975_11e3dca980_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = loopMode;
					playlist.shuffleMode = playOrder;
					// syncServicePlaylist carries the service's current track index and playback
					// state over into the new list before the adapter shows it.
					syncServicePlaylist(playlist);
					refreshAdapter();
					savePlaylist();
					if (isPlayingThisPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604923975_11e3dca980.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved copy could be used, so the list is expanded from the resource arrays;
				// that result arrives as PLAYLIST_EXPANDED.
				expandPlaylist();
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604923975_11e3dca980.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean isPlayingThisPlaylist = (audioService != null) && ((audioService.getPlaylist() == null)
						|| audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode loopMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode playOrder = getPlayOrder();
				Playlist loadedPlaylist = Podcast_1604923975_11e3dca980_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = loopMode;
					playlist.shuffleMode = playOrder;
					syncServicePlaylist(playlist);
					refreshAdapter();
					if (isPlayingThisPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
				collapseRefreshAction();
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604923975_11e3dca980.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604923975_11e3dca980.PlaylistManager.broadcast.ERROR".equals(action)) {
				String stringStatus = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (stringStatus != null) {
					// valueOf throws IllegalArgumentException if the status string names no
					// PlaylistStatus constant.
					PlaylistStatus status = PlaylistStatus.valueOf(stringStatus);
					switch (status) {
						case ERROR_EXPANDING: {
							// Only an expand failure is acted on: it stops the refresh spinner and
							// a toast says the feed could not be had. Other error statuses are
							// ignored here.
							collapseRefreshAction();
							Toast.makeText(Podcast_1604923975_11e3dca980.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
						} break;
						default: break;
					}
				}
			}
		}

	}

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread; showTrackInfo uses it to get from loader callbacks back to the UI.
	 */
	private final Handler handler = new Handler();

	/**
	 * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int LIST_INFO_DIALOG = 2;
	private static final int TRACK_LOADING_DIALOG = 3;

	/**
	 * Hands newPlaylist to the service while keeping what is playing. If the service list matches
	 * neither this screen's playlist nor newPlaylist, it returns and the service keeps its list.
	 * Otherwise the playing index is taken from the service list, or, when the item there differs,
	 * found in newPlaylist by item and then by URI. Example: the service is on index 3, but the
	 * feed gained an episode at the top, so indexOf finds that item at 4 and 4 becomes current.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist aPlaylist = audioService.getPlaylist();
			if (aPlaylist != null) {
				Playlist.prepare();
				if (!aPlaylist.matches((Object) playlist)) {
					if (!aPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int playingTrack = aPlaylist.getCurrentIndex();
					if ((playingTrack == -1) || !AudioItem.areSame(newPlaylist.getItem(playingTrack), audioService.getCurrentItem())) {
						AudioItem aItem = audioService.getCurrentItem();
						if (aItem != null) {
							playingTrack = newPlaylist.indexOf(aItem);
							if (playingTrack == -1) {
								playingTrack = newPlaylist.indexOfUri(aItem.uri);
							}
						} else {
							playingTrack = -1;
						}
					}
					// An index still -1 or out of range leaves newPlaylist's own current index as
					// it was.
					if (newPlaylist.isValidIndex(playingTrack)) {
						newPlaylist.setCurrentIndex(playingTrack);
					}
				}
				// Copying the service state lets rows and the context menu, which read
				// playlist.state, reflect the real playback state.
				newPlaylist.state = audioService.getState();
			}
			// Reached also when the service had no playlist, so an idle service always ends up
			// holding newPlaylist.
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}

	/**
	 * Compares lists only, not playback state: it is true while the service holds this list
	 * whether playing, paused or stopped.
	 */
	private boolean isPlayingThisPlaylist() {
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Only MEDIA_MOUNTED counts; a read-only mount or removed card returns false.
	 */
	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Both buttons share one listener, which tells them apart by the which argument
	 * (BUTTON_POSITIVE or BUTTON_NEGATIVE); back or a tap outside goes to cancelListener instead.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, listener)
		.setNegativeButton(android.R.string.cancel, listener)
		.setOnCancelListener(cancelListener)
		.create()
		.show();
	}

	/**
	 * Before API 23 the write-settings permission is granted at install, so only newer versions
	 * ask Settings.System.canWrite.
	 */
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	/**
	 * Returns false only when a TelephonyManager exists and reports PHONE_TYPE_NONE; without a
	 * TelephonyManager the device is treated as a phone.
	 */
	private boolean isPhoneDevice() {
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		if (telephonyManager != null) {
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				return false;
			}
		} else {
			return true;
		}
		return true;
	}

	/**
	 * Applies the mode to the service and the local playlist, stores its enum name under
	 * REPEAT_MODE in the SoundBoardActivity preferences file, and shows message through the shared
	 * toast when it is non-empty. commit writes synchronously on the calling thread.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null) {
			if (message.length() > 0) {
				if (message != null) {
					if (message.length() > 0) {
						if (toast == null) {
							toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
						}
						if (toast != null) {
							toast.setText(message);
							toast.show();
						}
					}
				}
			}
		}
	}

	/**
	 * Texts shown in the track info dialog; showTrackInfo fills them and they round-trip through
	 * instance state so the dialog can be rebuilt after a configuration change.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the dialog's ScrollView, stored in onSaveInstanceState and reapplied by a
	 * posted scrollTo in onPrepareDialog.
	 */
	int trackInfoScrollY;
	/**
	 * True from showTrackInfo until the info dialog is confirmed or cancelled; onCreate also uses
	 * it to choose the playlist load age.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Item whose info is being fetched; saved as a parcelable so the loading step can be repeated
	 * after recreation, and cleared once showTrackInfo runs.
	 */
	AudioItem pendingItem;
	/**
	 * Task currently fetching track info; cancelled when the loading dialog is cancelled or the
	 * activity is destroyed.
	 */
	TrackInfoTask pendingLoader;
	/**
	 * URI of the last live stream whose status fetch came back null or empty; volatile so a write
	 * from the download callback is seen by whichever thread reads it next.
	 */
	volatile String lastBadHtml;

	/**
	 * True when uri is non-null and differs from lastBadHtml; a stream whose last fetch failed is
	 * not fetched again and its dialog is shown with an empty result. A null uri returns false.
	 */
	private boolean isNewBadHtml(String bader) {
		if (bader == null) {
			return false;
		}
		return !bader.equals(lastBadHtml);
	}

	/**
	 * A null cache or a null or empty file name counts as absent; otherwise the file at the
	 * cache's path for that name must exist.
	 */
	private boolean isCachedFilePresent(AudioCacheService cache, String fileName) {
		return (cache != null) && (fileName != null) && (fileName.length() > 0)
				&& new File(cache.getFilePath(fileName)).exists();
	}

	/**
	 * Clears the pending fetch state and posts the rest to the UI thread, which removes the
	 * loading dialog and fills the info fields. A non-empty result puts its song title under the
	 * item title, separated by two line breaks, and builds the stream status text; null or the
	 * empty result leaves that text empty, so onPrepareDialog hides its section.
	 */
	private void showTrackInfo(final AudioItem item, final DownloadResult result) {
		pendingLoader = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					removeDialog(TRACK_LOADING_DIALOG);
					String shoutcastText;
					if ((result != null) && (result != DownloadResult.empty())) {
						String lineEnding = System.getProperty("line.separator");
						if (result.getSongTitle().length() > 0) {
							trackInfoTitle = item.title + lineEnding + lineEnding + result.getSongTitle();
						} else {
							trackInfoTitle = item.title;
						}
						// online being nonzero picks the online string; the listener counts and
						// bitrate are formatted into their string resources, one per line.
						shoutcastText = getString(result.online != 0 ?
								R.string.metadata_status_online :
									R.string.metadata_status_offline) + lineEnding +
									getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + lineEnding +
									getString(R.string.metadata_peak_listeners, result.peakListeners) + lineEnding +
									getString(R.string.metadata_max_listeners, result.maxListeners) + lineEnding +
									getString(R.string.metadata_bitrate, result.bitrate);
					} else {
						trackInfoTitle = item.title;
						shoutcastText = "";
					}
					trackInfoShoutcast = shoutcastText;
					// Artist, album and year are blanked on every call, so those dialog sections
					// are hidden.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(LIST_INFO_DIALOG);
					isNewBadHtml(item.uri);
				}

			});
		}
	}

	/**
	 * Records the request, then acts. Without WRITE_EXTERNAL_STORAGE it shows a rationale dialog
	 * first when the system advises one, or asks directly; type is the request code so
	 * onRequestPermissionsResult knows which sound to set. With the permission already held it
	 * sets the sound at once and clears the pending request.
	 */
	private void requestStoragePermission(int type, int track) {
		permissionRequestType = type;
		permissionRequestTrack = track;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						switch (arg1){
							case DialogInterface.BUTTON_POSITIVE: {
								// The stored type is used as the request code, as in the direct
								// request below.
								ActivityCompat.requestPermissions(Podcast_1604923975_11e3dca980.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestType);
							} break;
							case DialogInterface.BUTTON_NEGATIVE:
							default: {
								// Declining, or any other button, drops the pending request so a
								// later result cannot act on it.
								permissionRequestType = -1;
								permissionRequestTrack = -1;
							} break;
						}
					}

				}, new DialogInterface.OnCancelListener(){

					@Override
					public void onCancel(DialogInterface dialog) {
						permissionRequestType = -1;
						permissionRequestTrack = -1;
					}

				});
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
			}
		} else {
			switch (type) {
				case 1: { setAsRingtone(track, RingtoneManager.TYPE_RINGTONE); } break;
				case 2: { setAsRingtone(track, RingtoneManager.TYPE_NOTIFICATION); } break;
				case 3: { setAsRingtone(track, RingtoneManager.TYPE_ALARM); } break;
			}
			permissionRequestType = -1;
			permissionRequestTrack = -1;
		}
	}

	/**
	 * Shows a confirm dialog whose OK opens the system screen for this package's write-settings
	 * access. The answer returns through onActivityResult under REQUEST_MANAGE_WRITE_SETTINGS,
	 * where the remembered type and track continue into the storage step.
	 */
	private void requestWriteSettingsPermission(int type, int track) {
		permissionRequestType = type;
		permissionRequestTrack = track;
		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				switch (arg1){
					case DialogInterface.BUTTON_POSITIVE: {
						Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
						startActivityForResult(intent, REQUEST_MANAGE_WRITE_SETTINGS);
					} break;
					case DialogInterface.BUTTON_NEGATIVE:
					default: {
						permissionRequestType = -1;
						permissionRequestTrack = -1;
					} break;
				}
			}

		}, new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				permissionRequestType = -1;
				permissionRequestTrack = -1;
			}

		});
	}

	/**
	 * Request codes 1 to 3 are the sound types from requestStoragePermission; a granted first
	 * result sets the remembered track as that sound. An empty grantResults, as with an
	 * interrupted request, counts as denied. The pending fields are reset on every path, including
	 * codes passed to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode){
			case 1: {
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					setAsRingtone(permissionRequestTrack, RingtoneManager.TYPE_RINGTONE);
				}
			} break;
			case 2: {
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					setAsRingtone(permissionRequestTrack, RingtoneManager.TYPE_NOTIFICATION);
				}
			} break;
			case 3: {
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					setAsRingtone(permissionRequestTrack, RingtoneManager.TYPE_ALARM);
				}
			} break;
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			} break;
		}
		permissionRequestType = -1;
		permissionRequestTrack = -1;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_MANAGE_WRITE_SETTINGS: {
				if (canWriteSettings()) {
					if ((permissionRequestType != -1) && (permissionRequestTrack != -1)) {
						requestStoragePermission(permissionRequestType, permissionRequestTrack);
					}
				} else {
					permissionRequestType = -1;
					permissionRequestTrack = -1;
				}
			} break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Checks before handing off to SetRingtoneService: external storage must be mounted, the index
	 * valid, the item not a live stream, and a ringtone (not a notification or alarm sound) needs
	 * a phone device. The service receives the item, the playlist folder and the RingtoneManager
	 * type as extras.
	 */
	private void setAsRingtone(final int index, final int type) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem audioItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (audioItem != null) {
					if (audioItem.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
						return;
					}
					if (!isPhoneDevice()) {
						if (type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
							return;
						}
					}
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", audioItem);
					intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Marks index as current, then, if the adapter has an item there and the service is bound,
	 * hands the playlist to the service and sends a play intent for that index. A saved position
	 * from the cache of 0 or more is sent as SEEK_TO; a negative value sends no SEEK_TO. If the
	 * service is not bound, the same intent is used to bind it.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		AudioItem item = (adapter == null ? null : adapter.getItem(index));
		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
			Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
			if (audioCacheService != null) {
				int seekTo = audioCacheService.getPosition(item.uri);
				if (seekTo >= 0) {
					audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
				}
			}
			startService(audioIntent);
			// Cleared so the next setTrackTitle looks the view up again.
			trackTitleView = null;
			if (!audioServiceBound) {
				audioServiceBinding = true;
				bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display string; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		int resId;
		switch (type) {
			case RingtoneManager.TYPE_ALARM: {
				resId = R.string.alarm_sound;
			} break;
			case RingtoneManager.TYPE_RINGTONE: {
				resId = R.string.ringtone;
			} break;
			case RingtoneManager.TYPE_NOTIFICATION: {
				resId = R.string.notification_sound;
			} break;
			default: {
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}
		return getString(resId);
	}

	/**
	 * requestCode must differ between calls (callers use RequestCodes.next) because PendingIntents
	 * differing only in extras match each other, and with flags 0 the existing one is returned
	 * with its old extras.
	 */
	static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
		return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, trackIndex, title), 0);
	}

	/**
	 * The intent also carries a pending intent that loads the saved playlist JSON through the
	 * playlist manager. It gets a fresh request code from RequestCodes.
	 */
	private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context,
				AudioService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		// Without a playlist no PLAYLIST_ID is sent, and a null or empty title sends no TITLE
		// extra.
		if (playlist != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		}
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
				Podcast_1604923975_11e3dca980_PlaylistManager.getActionPrefix());
		if ((title != null) && !title.isEmpty()) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		}
		Intent loadIntent = Podcast_1604923975_11e3dca980_PlaylistManager.createLoadIntent(context,
				"Podcast_1604923975_11e3dca980_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
				PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
		return intent;
	}

	/**
	 * Makes a playlist from the expander, without adding tracks, the manager's current playlist,
	 * then starts the manager's EXPAND action with the four track resource arrays, the JSON file
	 * name and a save-afterwards flag. The result arrives as PLAYLIST_EXPANDED or an ERROR
	 * broadcast, and the refresh action spins meanwhile.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923975_11e3dca980.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Podcast_1604923975_11e3dca980_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		// Same id as the playlist built in onCreate.
		expander.id = "Podcast_1604923975_11e3dca980/podcast_playlist_157";
		expander.source = Playlist.PlaylistSource.MANUAL;
		expander.shuffleMode = getPlayOrder();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604923975_11e3dca980_Episode";
		Podcast_1604923975_11e3dca980_PlaylistManager.setCurrentPlaylist(expander.build());
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604923975_11e3dca980_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604923975_11e3dca980_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604923975_11e3dca980_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604923975_11e3dca980_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
				"Podcast_1604923975_11e3dca980_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
		startService(intent);
		startRefreshAction();
	}

	/**
	 * Creates the adapter on first use or pushes the current playlist and cache into the existing
	 * one, then scrolls to the saved position. Pending auto-play starts only if the service is
	 * stopped, or paused on another playlist, and the request is cleared either way. Example:
	 * autoPlayTrack 2 while the service is paused on this playlist starts nothing and sets
	 * autoPlayTrack to -1.
	 */
	private void refreshAdapter() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			PlaylistAdapter2 adapter = new PlaylistAdapter2(this, this, this, playlist, audioCacheService,
					R.layout.podcast_list_row_podcast_1604923975_11e3dca980);
			recyclerView.setAdapter(adapter);
		} else {
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
				if (audioCacheService != null) {
					adapter.setCache(audioCacheService);
				}
			}
		}
		restoreListPosition();
		if ((playlist != null) && (audioService != null)) {
			if (autoPlayTrack >= 0) {
				boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isPlayingThisPlaylist)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
				autoStartPending = false;
			} else if (autoStartPending) {
				boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isPlayingThisPlaylist)) {
					playTrack(0);
				}
				autoStartPending = false;
			}
		}
	}

	private Playlist.ShuffleMode getPlayOrder() {
		Playlist.ShuffleMode playOrder = Playlist.ShuffleMode.SEQUENTIAL;
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.shuffleMode;
			} else {
				if (audioService != null) {
					playOrder = audioService.getShuffleMode();
				} else {
					playOrder = Playlist.ShuffleMode.SEQUENTIAL;
				}
			}
		}
		return playOrder;
	}

	/**
	 * True when the track arrays call for the manager to load or expand the playlist; kept across
	 * instance state and checked in onRestart and onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Request to start track 0 once a playlist and a service exist; onCreate sets it false and
	 * both start paths clear it after use.
	 */
	private boolean autoStartPending;
	/**
	 * Set when the activity hands over a non-configuration instance and cleared in onPause.
	 */
	private boolean retainingInstance;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * Reads listIndex from this activity's private preferences, defaulting to 0 (the top), and
	 * scrolls there once the layout manager exists.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	/**
	 * Stores the first completely visible row, or 0 when there is none (NO_POSITION, as with an
	 * empty list or a row taller than the screen), together with the playlist's playback state
	 * name and current index. Nothing is written before the layout manager exists.
	 */
	private void saveListPosition() {
		if (layoutManager != null) {
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == RecyclerView.NO_POSITION) {
				index = 0;
			}
			SharedPreferences prefs = getPreferences(0);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", index);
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
	 * Refresh item of the current options menu; null when the menu has not been built or keeps no
	 * refresh item.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records that the spinner should run once the menu exists: startRefreshAction sets it when
	 * there is no item yet, and onCreateOptionsMenu replays it.
	 */
	private boolean refreshSpinning;
	/**
	 * Whether the options menu keeps the refresh item at all; it is set only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * Expanding the action view shows the spinner; with no menu item yet the request is kept in
	 * refreshSpinning instead.
	 */
	private void startRefreshAction() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			refreshSpinning = false;
		} else {
			refreshSpinning = true;
		}
	}

	/**
	 * Always clears refreshSpinning, so a pending spinner request is dropped even when no menu
	 * item exists.
	 */
	private void collapseRefreshAction() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		refreshSpinning = false;
	}

	/**
	 * The SAVE intent carries only the file name, so the playlist is passed through
	 * setCurrentPlaylist before the service is started.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923975_11e3dca980.PlaylistManager.action.SAVE", null,
				this, Podcast_1604923975_11e3dca980_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
				"Podcast_1604923975_11e3dca980_playlist.json");
		Podcast_1604923975_11e3dca980_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Asks the manager to load the saved JSON file, passing maxAgeMillis as MAX_AGE_MILLISECS;
	 * onCreate passes one day, or 0 when track info was showing or being fetched. The outcome
	 * returns as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923975_11e3dca980.PlaylistManager.action.LOAD", null,
				this, Podcast_1604923975_11e3dca980_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
				"Podcast_1604923975_11e3dca980_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	/**
	 * statusText is stored even when the view cannot be found yet, so the title is still saved for
	 * instance state.
	 */
	private void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * A position of -1 keeps the previous navigationPosition.
	 */
	@Override
	protected final void applyColors(int position, int previousPosition) {
		if (position != -1) {
			navigationPosition = position;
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
		return getString(R.string.Podcast_1604923975_11e3dca980_activity_title);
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
		AdLoader.loadBanner(this, ((LinearLayout) findViewById(R.id.contentAdLayout)));
	}

	/**
	 * Opens the episode screen for the tapped row, passing the index as TRACK_INDEX and the
	 * playlist through the manager's shared current-playlist slot. CLEAR_TOP brings an episode
	 * screen already in the task forward by clearing those above it. Negative indexes are ignored.
	 */
	@Override
	public final void onItemClick(int index) {
		if (index < 0) {
			return;
		}
		Intent intent = new Intent(this, Podcast_1604923975_11e3dca980_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", index);
		Podcast_1604923975_11e3dca980_PlaylistManager.setCurrentPlaylist(playlist);
		AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
	}

	/**
	 * The group id of each entry encodes its action and the item id holds the row position, which
	 * onContextItemSelected reads back as the track index. Without a valid playlist index no
	 * entries are added.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position) {
		if ((playlist != null) && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (audioCacheService != null) {
				// This branch is for remote items that are not yet downloaded. Local files and
				// downloaded items use the else branch, which reads playlist.state instead
				// of asking the service.
				if ((item != null) && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.uri)) {
					if (downloadEnabled) {
						CacheItem.CacheStatus status = audioCacheService.getStatus(item.uri);
						// Download is offered only when the item is not queued, downloading,
						// downloaded or playing; "download and play" is also hidden while the item
						// streams.
						boolean canDownload = (status != CacheItem.CacheStatus.QUEUED)
								&& (status != CacheItem.CacheStatus.DOWNLOADING)
								&& (status != CacheItem.CacheStatus.DOWNLOADED)
								&& (status != CacheItem.CacheStatus.PLAYING);
						if (canDownload) {
							if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
								menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, position, 0, R.string.audio_context_menu_download);
						}
					}
					// Cancel appears only while a download is running.
					if (audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
						menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
					}
					CacheItem.CacheStatus status = audioCacheService.getStatus(item.uri);
					// Stream is offered unless the item is already streaming, downloading,
					// downloaded or playing.
					boolean canStream = (status != CacheItem.CacheStatus.STREAMING)
							&& (status != CacheItem.CacheStatus.DOWNLOADING)
							&& (status != CacheItem.CacheStatus.DOWNLOADED)
							&& (status != CacheItem.CacheStatus.PLAYING);
					if (canStream) {
						menu.add(14, position, 0, R.string.audio_context_menu_stream);
					}
					// The row counts as current only when the service holds this list and this row
					// is the list's current index.
					boolean isCurrentTrack = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position);
					if (isCurrentTrack && audioService.isPlaying()) {
						menu.add(16, position, 0, R.string.audio_context_menu_pause);
					}
					// For the current track, stop appears while playing or paused, with rewind
					// when the service position is past 0; for any other track rewind appears when
					// the cache holds a saved position above 0.
					if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, position, 0, R.string.audio_context_menu_stop);
						if ((audioService != null) && (audioService.getPosition() > 0)) {
							menu.add(18, position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getPosition(item.uri) > 0) {
						menu.add(18, position, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					boolean isCurrentTrack = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position);
					// Local and downloaded rows read playlist.state, which syncServicePlaylist
					// copies from the service.
					AudioService.PlaybackState state = playlist.state;
					// Play is offered unless this row is the current one and already playing.
					if (!isCurrentTrack || (state != AudioService.PlaybackState.Playing)) {
						menu.add(15, position, 0, R.string.audio_context_menu_play);
					}
					if (isCurrentTrack) {
						if ((state == AudioService.PlaybackState.Playing) || (state == AudioService.PlaybackState.Preparing)) {
							menu.add(16, position, 0, R.string.audio_context_menu_pause);
						}
						if (state != AudioService.PlaybackState.Stopped) {
							menu.add(17, position, 0, R.string.audio_context_menu_stop);
						}
						if ((audioService != null) && (audioService.getPosition() > 0)) {
							menu.add(18, position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getPosition(item.uri) > 0) {
						menu.add(18, position, 0, R.string.audio_context_menu_rewind);
					}
					// Delete appears only for items the cache reports as cached.
					if ((item != null) && audioCacheService.isCached(item.uri)) {
						menu.add(19, position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			// Share does not depend on the cache service, so every valid row gets it when enabled.
			if (shareEnabled) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Builds "title (artist, album, date) uri", with the bracket dropping missing parts, then
	 * wraps it in the listening_to string. Example: title "Ep 5", no artist, album "Season 2" and
	 * a date gives "Ep 5 (Season 2, <date>) <uri>". With no title only the URI is used; with
	 * neither, the empty string is wrapped.
	 */
	private String getShareText(AudioItem item) {
		String result = "";
		if (item != null) {
			String items = item.title;
			if ((items != null) && (items.length() > 0)) {
				boolean hasArtist = false;
				boolean hasAlbum = false;
				boolean hasDate = false;
				String value = item.artist;
				if ((value != null) && (value.length() > 0)) {
					hasArtist = true;
				}
				value = item.album;
				if ((value != null) && (value.length() > 0)) {
					hasAlbum = true;
				}
				value = item.date;
				if ((value != null) && (value.length() > 0)) {
					hasDate = true;
				}
				if (hasArtist || hasAlbum || hasDate) {
					String extras = items + " (";
					if (hasArtist) {
						extras += item.artist;
						if (hasAlbum) {
							extras += ", " + item.album;
						}
						if (hasDate) {
							Date date = DateParser.parse(item.date);
							// Dates are formatted in the device locale with abbreviated fields and
							// the date only.
							extras += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (!hasAlbum) {
						if (hasDate) {
							Date date = DateParser.parse(item.date);
							extras += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					} else {
						extras += item.album;
						if (hasDate) {
							Date date = DateParser.parse(item.date);
							extras += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					}
					items = extras + ")";
				}
				result = (items.length() > 0 ? items + " " : items) + item.uri;
			} else {
				items = item.uri;
				if (items != null) {
					if (items.length() > 0) {
						result = item.uri;
					}
				}
			}
		}
		result = getString(R.string.listening_to, result);
		return result;
	}

	/**
	 * Sets up the list, restores dialog and refresh state, then picks the playlist source. When
	 * the manager is idle, an expandable playlist is requested from the saved JSON file, otherwise
	 * it is built at once from the resource arrays. When the manager is busy, its coming broadcast
	 * supplies the list and only the refresh state is set here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		int titleId = R.string.Podcast_1604923975_11e3dca980_activity_title;
		setActivityTitle(titleId);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// One day, passed to loadPlaylist unless track info was involved.
		long maxAgeMillis = DateUtils.DAY_IN_MILLIS;
		boolean pending;
		if (savedInstanceState != null) {
			// True when the info dialog was showing or its item was still being fetched; either
			// one makes the load below pass 0 instead of a day.
			pending = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = pending;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				pending = true;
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
		} else {
			pending = false;
		}

		Intent intent = getIntent();
		// Extras are read only on a fresh start: after recreation getIntent returns the same
		// intent, and reading AutoPlayTrack again would restart playback.
		if ((intent != null) && (savedInstanceState == null)) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoStartPending = false;

		// While the manager is already loading or expanding, starting another request is skipped
		// and its broadcast is awaited instead.
		if (!Podcast_1604923975_11e3dca980_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Podcast_1604923975_11e3dca980_track_types,
					R.array.Podcast_1604923975_11e3dca980_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !pending ? maxAgeMillis : 0);
			} else {
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Podcast_1604923975_11e3dca980/podcast_playlist_157";
				expander = expander.addTracks(this,
						R.array.Podcast_1604923975_11e3dca980_track_files,
						R.array.Podcast_1604923975_11e3dca980_track_titles,
						R.array.Podcast_1604923975_11e3dca980_track_descriptions,
						R.array.Podcast_1604923975_11e3dca980_track_types);
				expander.source = Playlist.PlaylistSource.MANUAL;
				expander.shuffleMode = getPlayOrder();
				expander.repeatMode = Playlist.RepeatMode.OFF;
				expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604923975_11e3dca980_Episode";
				playlist = expander.build();
				refreshAdapter();
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Podcast_1604923975_11e3dca980_track_types,
						R.array.Podcast_1604923975_11e3dca980_track_files);
				// A recreated activity already restored needRefreshAction from the bundle, so it
				// is only computed on a fresh start.
				needRefreshAction = playlistExpandable;
			}
			if (Podcast_1604923975_11e3dca980_PlaylistManager.isExpanding(this)) {
				startRefreshAction();
			}
		}

		// Hardware volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.loadBanner(this, ((LinearLayout) findViewById(R.id.contentAdLayout)));

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * The share item is pinned or removed by shareMenuEnabled, and the refresh item is kept only
	 * when needRefreshAction is set. A spinner requested before the menu existed (refreshSpinning)
	 * starts now that the item is available.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareMenuItem != null) {
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshSpinning) {
				startRefreshAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(inflater, menu);
	}

	/**
	 * goto_current_track is shown only when the service holds this list and the list has a current
	 * index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.goto_current_track);
		if (menuItem != null) {
			boolean visible = false;
			if ((playlist != null) && (audioService != null)) {
				boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int playingTrack = playlist.getCurrentIndex();
				if (isThisPlaylist && (playingTrack != -1)) {
					visible = true;
				}
			}
			menuItem.setVisible(visible);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Handles toolbar actions; repeat items return true only when a playlist exists, otherwise
	 * they fall through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
			case R.id.goto_current_track: {
				if ((playlist != null) && (audioService != null)) {
					boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					int playingTrack = playlist.getCurrentIndex();
					if (isPlayingThisPlaylist && (playingTrack != -1)) {
						intent = new Intent(this, Podcast_1604923975_11e3dca980_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", playingTrack);
						Podcast_1604923975_11e3dca980_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
						return true;
					}
				}
				Toast.makeText(Podcast_1604923975_11e3dca980.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				return true;
			}
			case R.id.preferences: {
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				return true;
			}
			// The list position is saved first because refreshAdapter scrolls back to the stored
			// position after the expanded list arrives.
			case R.id.refresh: {
				saveListPosition();
				expandPlaylist();
				getEventName();
				getString(R.string.Podcast_1604923975_11e3dca980_activity_title);
				return true;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					return true;
				}
			} break;
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					return true;
				}
			} break;
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					return true;
				}
			} break;
			// Share text prefers the service's now-playing text and current URI when the service
			// is prepared, then the playlist's current item, then the screen title. The no_track
			// string is treated as no text.
			case R.id.share: {
				String trackTitle = "";
				if ((audioService != null) && audioService.isPrepared()) {
					String nowPlaying = audioService.getNowPlayingText();
					if ((nowPlaying != null) && (nowPlaying.length() > 0)
							&& !nowPlaying.equals(getString(R.string.no_track))) {
						trackTitle = getString(R.string.listening_to, nowPlaying);
					}
					AudioItem audioItem = audioService.getCurrentItem();
					if (audioItem != null) {
						if (trackTitle.length() > 0) {
							trackTitle += " ";
						}
						trackTitle += audioItem.uri;
					}
				} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
					trackTitle = getShareText(playlist.getCurrentItem());
				}
				if (trackTitle.length() == 0) {
					String listenTo = ActivityUtils.getActivityTitle(this, currentIndex);
					trackTitle = getString(R.string.listening_to, listenTo);
				}
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
				startActivity(sharingIntent);
				return true;
			}
			case R.id.shuffle_mode_off: {
				Playlist.ShuffleMode playOrder = Playlist.ShuffleMode.SEQUENTIAL;
			} break;
			case R.id.shuffle_mode_on: {
				Playlist.ShuffleMode playOrder = Playlist.ShuffleMode.SHUFFLE;
			} break;
			// The stop intent goes to the service class the bound instance reports, using its own
			// stop action.
			case R.id.stop: {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(stopIntent);
				}
				return true;
			}
		}
		return (super.onOptionsItemSelected(item));
	}

	/**
	 * Player buttons: play, pause and stop send actions to the service; prev and next act on the
	 * service or the local list; the repeat indicator calls setRepeatMode with a toast message.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Play sends the playlist's current index, or 0 when there is no playlist.
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					startService(playIntent);
					getEventName();
					getString(R.string.Podcast_1604923975_11e3dca980_activity_title);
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
				// Prev and next go through the service only when it holds this list; otherwise
				// they just move the local current index and redraw, without starting playback.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
					return;
				}
				if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					return;
				}
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
					return;
				}
				if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					return;
				}
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else if (id == R.id.indicator_shuffle) {
				if (getPlayOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
					Playlist.ShuffleMode playOrder = Playlist.ShuffleMode.SHUFFLE;
					getString(R.string.audio_shuffle_is_on);
					return;
				}
				Playlist.ShuffleMode playOrder = Playlist.ShuffleMode.SEQUENTIAL;
				getString(R.string.audio_shuffle_is_off);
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
	}

	/**
	 * Dispatches row menu choices by group id, with the item id as the track index. Group 6 starts
	 * the track info flow by storing pendingItem and showing the loading dialog, whose
	 * onPrepareDialog starts the fetch. Unknown groups go to the superclass; handled groups return
	 * true even when their guards skip the action.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId != -1) {
			int groupId = item.getGroupId();
			if (groupId != 6) {
				boolean logEvent = false;
				switch (groupId) {
					case 1: {
						// Each sound type first gets write-settings access when it is missing,
						// then storage permission, with the sound type carried as the request
						// code.
						if (ringtoneEnabled) {
							if (canWriteSettings()) {
								requestStoragePermission(1, itemId);
							} else {
								requestWriteSettingsPermission(1, itemId);
							}
						}
					} break;
					case 2: {
						if (notificationSoundEnabled) {
							if (canWriteSettings()) {
								requestStoragePermission(2, itemId);
							} else {
								requestWriteSettingsPermission(2, itemId);
							}
						}
					} break;
					case 3: {
						if (alarmSoundEnabled) {
							if (canWriteSettings()) {
								requestStoragePermission(3, itemId);
							} else {
								requestWriteSettingsPermission(3, itemId);
							}
						}
					} break;
					case 4: {
						if (shareEnabled) {
							Intent sharingIntent = null;
							if (playlist != null) {
								AudioItem audioItem = playlist.getItem(itemId);
								if (audioItem != null) {
									String shareText = getShareText(audioItem);
									if (shareText.length() == 0) {
										shareText = getString(R.string.listening_to,
												ActivityUtils.getActivityTitle(this, currentIndex));
									}
									sharingIntent = new Intent(Intent.ACTION_SEND);
									sharingIntent.setType("text/plain");
									sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
								} else {
									Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							}
							if (sharingIntent != null) {
								startActivity(sharingIntent);
							}
						}
					} break;
					case 11: {
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(itemId);
							// Only remote, non-live items are downloaded; the fresh request code
							// keeps this play PendingIntent from matching one made for another
							// track.
							if ((audioItem != null) && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
								int requestCode = RequestCodes.next();
								PendingIntent playIntent = createPlayPendingIntent(this, playlist, itemId, audioItem.title, requestCode);
								if (playIntent != null) {
									if (audioCacheService != null) {
										// With the cache service bound the call is direct;
										// otherwise the same request goes out as a DOWNLOAD
										// intent, which also starts the service.
										audioCacheService.download(audioItem.uri, false, true, playIntent);
									} else {
										Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
												null, getApplicationContext(), AudioCacheService.class);
										downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
										downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
										downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
										startService(downloadIntent);
									}
									logEvent = true;
								} else {
									Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
								}
							}
						}
					} break;
					case 12: {
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(itemId);
							if ((audioItem != null) && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
								if (audioCacheService == null) {
									Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
									downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
									startService(downloadIntent);
								} else {
									audioCacheService.download(audioItem.uri, false);
								}
							}
						}
					} break;
					case 13: {
						if ((playlist != null) && (audioCacheService != null)) {
							AudioItem audioItem = playlist.getItem(itemId);
							if (audioItem != null) {
								audioCacheService.cancelDownload(audioItem.uri);
							}
						}
					} break;
					// Stream and play both go through playTrack, which adds any saved cache
					// position as SEEK_TO.
					case 14:
					case 15: {
						playTrack(itemId);
						logEvent = true;
					} break;
					case 16: {
						// Pause and stop act only when this row is the current track of the list
						// the service holds.
						if ((audioService != null) && (playlist != null)
								&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
							audioService.playerType = 2;
							audioService.setAutoPlay(true);
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					} break;
					case 17: {
						if ((audioService != null) && (playlist != null)
								&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
							audioService.playerType = 2;
							audioService.setAutoPlay(true);
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					} break;
					// For the current track the player seeks to 0 and the cached position is
					// reset; for any other track only the cached position is reset, so its next
					// playTrack sends SEEK_TO 0.
					case 18: {
						if ((audioService != null) && (playlist != null)) {
							boolean rewound = false;
							if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
								audioService.playerType = 2;
								audioService.setAutoPlay(true);
								audioService.seekTo(0);
								if (audioCacheService != null) {
									audioCacheService.setPosition(playlist.getUri(itemId), 0);
								}
								rewound = true;
							} else if (audioCacheService != null) {
								audioCacheService.setPosition(playlist.getUri(itemId), 0);
								rewound = true;
							}
							if (rewound) {
								RecyclerView.Adapter adapter = recyclerView.getAdapter();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
					} break;
					// Without a bound cache service, the delete goes out as a DELETE intent, which
					// also starts the service.
					case 19: {
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(itemId);
							if (audioItem != null) {
								if (audioCacheService == null) {
									Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
											null, getApplicationContext(), AudioCacheService.class);
									deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
									startService(deleteIntent);
								} else {
									audioCacheService.delete(audioItem.uri);
								}
							}
						}
					} break;
					default:
						return super.onContextItemSelected(item);
				}
				if (logEvent) {
					getEventName();
					getString(R.string.Podcast_1604923975_11e3dca980_activity_title);
				}
			} else if (playlist != null) {
				AudioItem audioItem = playlist.getItem(itemId);
				if (audioItem != null) {
					pendingItem = audioItem;
					showDialog(TRACK_LOADING_DIALOG);
				}
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * The scroll offset is read from the live dialog view only while the dialog shows; otherwise
	 * no offset is written and onCreate restores 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (pendingItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * The list position and current track are written each time the screen leaves the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * On return to an expandable playlist the manager's last status decides: EXPANDED expands
	 * again, SAVED reloads with a one-day age limit, and any other status leaves the list as it
	 * is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdLoader.reset();
			PlaylistStatus status = Podcast_1604923975_11e3dca980_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	/**
	 * A fetch still running is cancelled so its callback no longer reaches this activity's
	 * dialogs.
	 */
	@Override
	public void onDestroy() {
		if (pendingLoader != null) {
			pendingLoader.cancel(true);
			pendingLoader = null;
		}
		pendingItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Runs on each showDialog after onCreateDialog built the dialog once. The info dialog fills
	 * each section and hides heading, divider and text together when a value is empty. The loading
	 * dialog starts the fetch for pendingItem: a live stream's status via Downloader unless its
	 * last fetch failed, otherwise file metadata from assets or the URI; every route ends in
	 * showTrackInfo, which removes this dialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case LIST_INFO_DIALOG: {
				if (showingTrackInfo) {
					if (trackInfoView != null) {
						TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
						if (titleView != null) {
							// An empty or missing title shows the track_has_no_title string
							// instead.
							titleView.setText(((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) ? trackInfoTitle : getString(R.string.track_has_no_title));
						}
						View trackInfoHeading1 = trackInfoView.findViewById(R.id.artist_heading);
						View trackInfoLine1 = trackInfoView.findViewById(R.id.artist_line);
						TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
						if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
							if (trackInfoHeading1 != null) {
								trackInfoHeading1.setVisibility(View.VISIBLE);
							}
							if (trackInfoLine1 != null) {
								trackInfoLine1.setVisibility(View.VISIBLE);
							}
							if (artistView != null) {
								artistView.setText(trackInfoArtist);
								artistView.setVisibility(View.VISIBLE);
							}
						} else {
							if (trackInfoHeading1 != null) {
								trackInfoHeading1.setVisibility(View.GONE);
							}
							if (trackInfoLine1 != null) {
								trackInfoLine1.setVisibility(View.GONE);
							}
							if (artistView != null) {
								artistView.setVisibility(View.GONE);
							}
						}
						View trackInfoHeading2 = trackInfoView.findViewById(R.id.album_heading);
						View trackInfoLine2 = trackInfoView.findViewById(R.id.album_line);
						TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
						if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
							if (trackInfoHeading2 != null) {
								trackInfoHeading2.setVisibility(View.VISIBLE);
							}
							if (trackInfoLine2 != null) {
								trackInfoLine2.setVisibility(View.VISIBLE);
							}
							if (albumView != null) {
								albumView.setText(trackInfoAlbum);
								albumView.setVisibility(View.VISIBLE);
							}
						} else {
							if (trackInfoHeading2 != null) {
								trackInfoHeading2.setVisibility(View.GONE);
							}
							if (trackInfoLine2 != null) {
								trackInfoLine2.setVisibility(View.GONE);
							}
							if (albumView != null) {
								albumView.setVisibility(View.GONE);
							}
						}
						View trackInfoHeading3 = trackInfoView.findViewById(R.id.year_heading);
						View trackInfoLine3 = trackInfoView.findViewById(R.id.year_line);
						TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
						if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
							if (trackInfoHeading3 != null) {
								trackInfoHeading3.setVisibility(View.VISIBLE);
							}
							if (trackInfoLine3 != null) {
								trackInfoLine3.setVisibility(View.VISIBLE);
							}
							if (yearView != null) {
								yearView.setText(trackInfoYear);
								yearView.setVisibility(View.VISIBLE);
							}
						} else {
							if (trackInfoHeading3 != null) {
								trackInfoHeading3.setVisibility(View.GONE);
							}
							if (trackInfoLine3 != null) {
								trackInfoLine3.setVisibility(View.GONE);
							}
							if (yearView != null) {
								yearView.setVisibility(View.GONE);
							}
						}
						View trackInfoHeading5 = trackInfoView.findViewById(R.id.shoutcast_heading);
						View trackInfoLine5 = trackInfoView.findViewById(R.id.shoutcast_line);
						TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
						if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
							if (trackInfoHeading5 != null) {
								trackInfoHeading5.setVisibility(View.VISIBLE);
							}
							if (trackInfoLine5 != null) {
								trackInfoLine5.setVisibility(View.VISIBLE);
							}
							if (shoutcastView != null) {
								shoutcastView.setText(trackInfoShoutcast);
								shoutcastView.setVisibility(View.VISIBLE);
							}
						} else {
							if (trackInfoHeading5 != null) {
								trackInfoHeading5.setVisibility(View.GONE);
							}
							if (trackInfoLine5 != null) {
								trackInfoLine5.setVisibility(View.GONE);
							}
							if (shoutcastView != null) {
								shoutcastView.setVisibility(View.GONE);
							}
						}
						View trackInfoHeading4 = trackInfoView.findViewById(R.id.description_heading);
						View trackInfoLine4 = trackInfoView.findViewById(R.id.description_line);
						TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
						if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
							if (trackInfoHeading4 != null) {
								trackInfoHeading4.setVisibility(View.VISIBLE);
							}
							if (trackInfoLine4 != null) {
								trackInfoLine4.setVisibility(View.VISIBLE);
							}
							if (descriptionView != null) {
								descriptionView.setText(trackInfoDescription);
								descriptionView.setVisibility(View.VISIBLE);
								final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
								if (scrollView != null) {
									// The scroll is posted because the new description text has
									// not been laid out yet, and a scroll now would be clamped to
									// the old content height.
									scrollView.post(new Runnable() { @Override public void run() { scrollView.scrollTo(0, trackInfoScrollY);}});
								}
							}
						} else {
							if (trackInfoHeading4 != null) {
								trackInfoHeading4.setVisibility(View.GONE);
							}
							if (trackInfoLine4 != null) {
								trackInfoLine4.setVisibility(View.GONE);
							}
							if (descriptionView != null) {
								descriptionView.setVisibility(View.GONE);
							}
						}
					}
				}
			} break;
			case TRACK_LOADING_DIALOG: {
				final AudioItem item = pendingItem;
				if (item != null) {
					if (item.type.isLiveStream()) {
						if (isNewBadHtml(item.uri)) {
							pendingItem = item;
							Downloader.DownloadListener2 client = new Downloader.DownloadListener2() {

								@Override
								public void onDownloadComplete(DownloadResult result) {
									// A null or empty result records this URI as failed, so the
									// next request for it skips the download.
									if ((result == null) || (result == DownloadResult.empty())) {
										lastBadHtml = item.uri;
									}
									showTrackInfo(item, result);
								}

							};
							Downloader loader = new Downloader(client);
							pendingLoader = loader;
							loader.execute(new String[]{item.uri});
						} else {
							showTrackInfo(item, DownloadResult.empty());
						}
					} else {
						pendingItem = item;
						MetadataListener client = new MetadataListener() {

							@Override
							public void onMetadataLoaded(TrackInfo result) {
								showTrackInfo(item, null);
							}

						};
						if (item.isAsset()) {
							AssetInfoTask assetLoader = new AssetInfoTask(client);
							pendingLoader = assetLoader;
							try {
								String filename = item.uri;
								String trackFolder = playlist != null ? playlist.folder : null;
								// Asset names are relative to the playlist folder when one is set;
								// for example folder "audio" and uri "ep1.mp3" open
								// "audio/ep1.mp3".
								if ((trackFolder != null) && (!"".equals(trackFolder))) {
									filename = trackFolder + "/" + filename;
								}
								assetLoader.execute(new AssetFileDescriptor[]{getAssets().openFd(filename)});
							} catch (IOException e) {
								e.printStackTrace();
								pendingLoader = null;
								pendingItem = null;
								if (handler != null) {
									handler.post(new Runnable() {

										@Override
										public void run() {
											showTrackInfo(item, null);
										}

									});
								}
							}
						} else {
							MetadataLoadTask loader = new MetadataLoadTask(client);
							pendingLoader = loader;
							loader.execute(new String[]{item.uri});
						}
					}
				} else {
					// Without a pending item the loading dialog is removed straight away; posting
					// waits until the current showDialog call has finished.
					if (handler != null) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								removeDialog(TRACK_LOADING_DIALOG);
							}

						});
					}
				}
			} break;
		}
	}

	/**
	 * Each dialog is created once per id; the info dialog inflates trackInfoView here, which
	 * onPrepareDialog and onSaveInstanceState read later. OK and cancel both clear
	 * showingTrackInfo so the dialog is not shown again after recreation.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case LIST_INFO_DIALOG: {
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
				.setCancelable(true)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						showingTrackInfo = false;
					}

				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						showingTrackInfo = false;
					}

				})
				.create();
			} break;
			case TRACK_LOADING_DIALOG: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the loading dialog stops the fetch, and removing the dialog makes the
				// next showDialog create a fresh one.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (pendingLoader != null) {
							pendingLoader.cancel(true);
							pendingLoader = null;
							pendingItem = null;
							removeDialog(TRACK_LOADING_DIALOG);
						}
					}

				});
				dialog = progressDialog;
			} break;
			default: {
				dialog = super.onCreateDialog(id);
			} break;
		}
		return dialog;
	}

	/**
	 * Brings cache entries in line with storage and playback: a downloaded flag without its file
	 * is cleared, and a DOWNLOADED status sets the flag when its file exists, or goes to NONE when
	 * it does not. With a service it also starts QUEUED downloads when allowed, marks stale
	 * PLAYING or STREAMING entries STOPPED, and sets the current track's status from the service.
	 * The result says whether anything changed.
	 */
	final class CacheStatusTask extends AsyncTask<Object, Integer, Boolean> {

		/**
		 * Fields are copied into locals first, so onStop nulling audioCacheService on the UI
		 * thread mid-run does not affect this loop.
		 */
		@Override
		protected Boolean doInBackground(Object... arg0) {
			final AudioCacheService cache = audioCacheService;
			final AudioService audioService = Podcast_1604923975_11e3dca980.this.audioService;
			boolean isChanged = false;
			if ((playlist != null) && (cache != null)) {
				boolean storageAvailable = StorageUtils.isStorageAvailable();
				boolean autoDownload = StorageUtils.isStreamAllowed();
				if (audioService != null) {
					boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					// When the service plays another list, AudioItem.empty() is compared instead,
					// and isCurrentTrack is only acted on together with isThisPlaylist.
					AudioItem currentTrack = isThisPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
					int tracks = playlist.size();
					// The loop checks isCancelled on every track, so cancel(true) in onStop ends
					// it at the next track.
					for (int track = 0; (track < tracks) && !this.isCancelled(); track++) {
						AudioItem item = playlist.getItem(track);
						if (item != null) {
							String uri = item.uri;
							boolean isCurrentTrack = item.isSameAs(currentTrack);
							if (cache.contains(uri)) {
								CacheItem ci = cache.getCacheItem(uri);
								if (ci.downloaded) {
									if (!(storageAvailable && isCachedFilePresent(cache, ci.fileName))) {
										cache.setDownloaded(uri, false);
										isChanged = true;
									}
								} else if (ci.status == CacheItem.CacheStatus.DOWNLOADED) {
									if (storageAvailable && isCachedFilePresent(cache, ci.fileName)) {
										cache.setDownloaded(uri, true);
									} else {
										cache.setStatus(uri, CacheItem.CacheStatus.NONE);
									}
									isChanged = true;
								}
								CacheItem.CacheStatus status = ci.status;
								// QUEUED items are downloaded here only when streaming is allowed
								// and the item is remote and not a live stream.
								if (autoDownload && (status == CacheItem.CacheStatus.QUEUED)) {
									if (item.isRemote() && !item.type.isLiveStream()) {
										cache.download(item.uri, false);
									}
								} else if (((status == CacheItem.CacheStatus.PLAYING) || (status == CacheItem.CacheStatus.STREAMING))
										&& (!isThisPlaylist || !isCurrentTrack)) {
									cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
									isChanged = true;
								}
							}
							// The current track's status follows the service: STREAMING or PLAYING
							// while playing, PAUSED while paused, and unchanged otherwise.
							if (isThisPlaylist && isCurrentTrack) {
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
									} else {
										cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
									}
									isChanged = true;
								} else if (audioService.isPaused()) {
									cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
									isChanged = true;
								}
							}
						}
					}
				} else {
					// Without a service only the file checks run, so playback statuses are left
					// untouched.
					int tracks = playlist.size();
					for (int track = 0; (track < tracks) && !this.isCancelled(); track++) {
						AudioItem item = playlist.getItem(track);
						if (item != null) {
							String uri = item.uri;
							if (cache.contains(uri)) {
								CacheItem ci = cache.getCacheItem(uri);
								if (ci.downloaded) {
									if (storageAvailable && isCachedFilePresent(cache, ci.fileName)) {
										continue;
									}
									cache.setDownloaded(uri, false);
								} else {
									if (ci.status != CacheItem.CacheStatus.DOWNLOADED) {
										continue;
									}
									if (storageAvailable && isCachedFilePresent(cache, ci.fileName)) {
										cache.setDownloaded(uri, true);
									} else {
										cache.setStatus(uri, CacheItem.CacheStatus.NONE);
									}
								}
								isChanged = true;
							}
						}
					}
				}
			} else {
				if (playlist != null) {
					if (cache != null) {
						isChanged = false;
					}
				}
			}
			return isChanged;
		}

		@Override
		protected void onCancelled() {
		}

		/**
		 * Rows are redrawn only when the task finished uncancelled and reported a change.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (!this.isCancelled()) {
				if (result && (recyclerView != null)) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Reads playerType from preferences, binds each service unless bound or binding, and registers
	 * the receivers. The cache service is also started, so it keeps running after this screen
	 * unbinds. When already bound it selects this screen's cache file again.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			Intent audioServiceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			audioServiceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(audioServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			Intent audioCacheServiceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			startService(audioCacheServiceIntent);
			bindService(audioCacheServiceIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else {
			if (cacheServiceBound) {
				if (audioCacheService != null) {
					audioCacheService.mergeAndDelete("audio_cache.dat");
					audioCacheService.setCurrentFile("Podcast_1604923975_11e3dca980_cache.dat");
				}
			}
		}
		// Receivers are created only when null, and onStop nulls them after unregistering, so each
		// start registers exactly one set.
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
				broadcastManager.registerReceiver(cacheReceiver, filter);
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
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604923975_11e3dca980.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923975_11e3dca980.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923975_11e3dca980.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923975_11e3dca980.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923975_11e3dca980.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}
	}

	/**
	 * The expandable playlist is saved unless the manager is already saving. The adapter is
	 * detached before the cache state is saved and the service unbound. release still gets the
	 * bound instance, which is null if the bind never finished.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Podcast_1604923975_11e3dca980_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		// Cancelling reconciliation stops it from writing cache state after the service is
		// released below.
		if (cacheStatusTask != null) {
			cacheStatusTask.cancel(true);
			cacheStatusTask = null;
		}
		// Both bind flags are reset so the next onStart binds again.
		if (audioServiceBound) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
		}
		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		if (adapter != null) {
			adapter.setCache((CacheSnapshot) null);
		}
		AudioCacheService.release(this, audioCacheService);
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			audioCacheService = null;
		}
		if (cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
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
		// Cached view references are dropped so they are looked up again after the next start;
		// with seekBar null, progressUpdater stops updating.
		trackTitleView = null;
		seekBar = null;
		collapseRefreshAction();
	}

}
