/*
 * Shows a podcast episode list in a RecyclerView and drives playback and downloads through two
 * bound services: AudioService for the player, and AudioCacheService for cached files and saved
 * positions. The playlist is either built inline from resource arrays, or, when those arrays need
 * expanding, loaded from or expanded into a JSON file by the PlaylistManager service. In that
 * second case the Playlist object passes through the manager's static
 * setCurrentPlaylist/getCurrentPlaylist slot, and the outcome arrives by local broadcast at
 * PlaylistManagerReceiver. onStart binds both services and registers four local receivers; onStop
 * saves the playlist, cancels CacheSyncTask, unbinds and unregisters. Each service connection
 * starts a CacheSyncTask that reconciles per-item cache status with the files on disk and with the
 * player's state.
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
 * The activity is its own click, item-click and context-menu listener. updateList passes this
 * three times when it builds the PlaylistAdapter2, so row taps land in onItemClick and long
 * presses in onCreateItemContextMenu here.
 */
public class Podcast_1604923732_774982b201 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
	/**
	 * Managed dialog ids for showDialog, onCreateDialog and onPrepareDialog.
	 * DIALOG_GETTING_TRACK_INFO is the spinner shown while metadata is fetched, and
	 * DIALOG_TRACK_INFO is the result view that replaces it.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Static, so shared by every instance; when true, onCreateItemContextMenu offers the download
	 * entries (groups 11 and 12) for items not yet cached.
	 */
	private static boolean cacheEnabled = true;
	/**
	 * True when the track resource arrays need the PlaylistManager to expand them. It picks
	 * between loading and inline building in onCreate, and gates the save in onStop and the reload
	 * in onRestart. It is saved as PlaylistIsExpandable so a recreated activity keeps the answer
	 * without recomputing it.
	 */
	private boolean playlistExpandable;
	private boolean autoPlayPending;
	/**
	 * Set in onRetainCustomNonConfigurationInstance and cleared again in onPause, so it is true
	 * only between a configuration-change retain and the next pause.
	 */
	private boolean retainingConfig;
	/**
	 * Written by applyColors from its first argument whenever that argument is not -1.
	 */
	private int scrollIndex;

	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and set back to null when the menu
	 * drops it; startRefreshSpinner and stopRefreshSpinner test it before touching the action
	 * view.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * True when a spinner was asked for while no refresh item existed yet. onCreateOptionsMenu
	 * turns it into a real spinner, and it is saved as StartProgressWhenActionReady across
	 * recreation.
	 */
	private boolean refreshSpinning;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; set only for expandable
	 * playlists in onCreate, and restored from saved state.
	 */
	private boolean needRefreshAction;
	/**
	 * The list the adapter shows. It is replaced when the PlaylistManager reports a loaded or
	 * expanded playlist, and may be swapped for the service's own instance in onServiceConnected
	 * when both describe the same playlist.
	 */
	private Playlist playlist;
	private CacheSnapshot cacheSource;
	/**
	 * Static and shared across instances; isAdEnabled asks it with the key "none".
	 */
	private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

	/**
	 * Kept alongside the view so onSaveInstanceState can store the text even when the title view
	 * is absent.
	 */
	private String statusText;
	/**
	 * Looked up lazily by setStatusText and setCurrentTimeText. playTrack and onStop null
	 * trackTitleView so the next call finds the view again.
	 */
	private TextView trackTitleView;
	private TextView currentTimeView;
	private SeekBar seekBar;

	/**
	 * serviceBound turns true in onServiceConnected. serviceBinding is set as soon as bindService
	 * is called, so onStart does not bind a second time while a connection is still pending.
	 * onStop clears both.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	private AudioService audioService;
	private ServiceConnection audioConnection = new ServiceConnection() {
		// Runs once the audio service is bound. It reconciles which Playlist instance the activity
		// and the service share, starts a cache sync, and then plays any track the launch intent
		// asked for.
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			// The binder holds the service through a weak reference, so get() can yield null; the
			// null check below keeps the rest of the setup from running in that case.
			WeakBinder binder = ((WeakBinder) service);
			audioService = (AudioService) binder.reference.get();
			serviceBound = true;
			if (playlist != null && audioService != null) {
				// Three outcomes: if the service holds a non-empty copy of the same playlist, the
				// activity adopts the service's instance so current index and state match the
				// player; if the service holds nothing or an empty list, it is handed this
				// playlist; if it is on a different playlist, the service is left alone.
				Playlist audioPlaylist = audioService.getPlaylist();
				if (audioPlaylist != null && audioPlaylist.size() != 0) {
					if (playlist.isSamePlaylist(audioPlaylist)) {
						// if we're playing the same playlist, update 
						// playlist reference 
						playlist = audioPlaylist;
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(audioPlaylist);
						}
					}
				} else {
					// Player type 2 and auto-play are set on every path that hands this playlist
					// to the service, matching PLAYER_TYPE 2 in the intents built elsewhere.
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
				}

				// The sync needs the player state to mark the current row PLAYING, STREAMING or
				// PAUSED, so it is rerun now that the service is known. The field keeps the newest
				// task for onStop to cancel.
				cacheSyncTask = new CacheSyncTask();
				if (cacheSyncTask != null) {
					cacheSyncTask.execute();
				}
				if (autoPlayTrackIndex >= 0) {
					// autoplay playlists can specify track index to start 
					playTrack(autoPlayTrackIndex);
					// Cleared after use so a later reconnect, such as after onStop and onStart,
					// does not replay the same track.
					autoPlayTrackIndex = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
			}
			// Rebuilds the options menu so onPrepareOptionsMenu can recompute goto_current_track
			// visibility, which needs audioService.
			supportInvalidateOptionsMenu();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; audioService still points at the old instance until
			// onDestroy or a new connection replaces it.
			serviceBound = false;
		}
	};

	private boolean cacheBound;
	private boolean cacheBinding;
	private AudioCacheService cacheService;
	private CacheSyncTask cacheSyncTask;
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			// Runs once the cache service is bound: it selects this activity's cache file, hands
			// the service to the adapter, and starts a cache sync.
			WeakBinder binder = ((WeakBinder) service);
			cacheService = (AudioCacheService) binder.reference.get();
			cacheBound = true;
			// Merges the shared "audio_cache.dat" and then selects this activity's own file.
			// onStart repeats the same pair when the service is already bound, and
			// AudioCacheServiceReceiver reacts to LOADED for exactly these two names, so the three
			// places must use matching names.
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Podcast_1604923732_774982b201_cache.dat");
			if (audioService != null && playlist != null) {
				if (playlist.isSamePlaylist(audioService.getPlaylist())) {
					audioService.setAutoPlay(true);
				}
			}
			// The adapter asks the cache service for each row's download status, so it gets the
			// service as soon as it exists.
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache(cacheService);
			}
			// Runs a sync now that cache statuses can be read; if the audio service is not bound
			// yet, the task takes its branch that checks files only.
			cacheSyncTask = new CacheSyncTask();
			if (cacheSyncTask != null) {
				cacheSyncTask.execute();
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Disconnect clears the flag and detaches the cache from the adapter so rows stop
			// querying a service that is gone.
			cacheBound = false;
			cacheSource = null;
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache(null);
			}
		}
	};

	/**
	 * Collapses the refresh action view if the item exists, and clears the pending flag so
	 * onCreateOptionsMenu will not restart the spinner later.
	 */
	private void stopRefreshSpinner() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		refreshSpinning = false;
	}

	/**
	 * The playlist travels through the static setCurrentPlaylist slot, not the intent, so it must be set
	 * before startService. The file name matches the load, expand and play paths.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923732_774982b201.PlaylistManager.action.SAVE", 
			null, 
			this, 
			Podcast_1604923732_774982b201_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604923732_774982b201_playlist.json");
		Podcast_1604923732_774982b201_PlaylistManager.setCurrentPlaylist(playlist);
		// The manager answers with PLAYLIST_SAVED, which PlaylistManagerReceiver accepts and
		// ignores.
		startService(intent);
	}

	/**
	 * Builds the AudioService PLAY intent for one track. It carries track index, player type 2,
	 * the playlist id when a playlist is given, the manager's action prefix, the title when not
	 * empty, and a PendingIntent that loads the saved playlist JSON so the service has a way to
	 * get the playlist back from the file.
	 */
	private static Intent buildPlayIntent(Context context, Playlist playlist, int index, String title) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		}
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604923732_774982b201_PlaylistManager.getActionPrefix());
		if (title != null && !title.isEmpty()) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		}
		Intent loadPlaylistIntent = Podcast_1604923732_774982b201_PlaylistManager.createLoadIntent(context, "Podcast_1604923732_774982b201_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
		                PendingIntent.getService(context, RequestCodes.next(), loadPlaylistIntent, 0));
		return intent;
	}

	/**
	 * Wraps the PLAY intent in a service PendingIntent under the caller's request code; the
	 * download-and-play menu action hands it to the cache service to fire after the download.
	 */
	static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int index, String title, int requestCode) {
		Intent intent = buildPlayIntent(context, playlist, index, title);
		return PendingIntent.getService(context, requestCode, intent, 0);
	}

	/**
	 * These three values serve both as the permission request codes and as the selector of the
	 * sound type. onRequestPermissionsResult maps code 1, 2 or 3 back to RINGTONE, NOTIFICATION or
	 * ALARM.
	 */
	private static final int PERMISSION_REQUEST_RINGTONE = 1;
	private static final int PERMISSION_REQUEST_NOTIFICATION = 2;
	private static final int PERMISSION_REQUEST_ALARM = 3;
	/**
	 * Hold the requested type and track index across the system permission dialog and the
	 * write-settings screen, because those callbacks carry neither; -1 in both means nothing is
	 * pending.
	 */
	private int pendingPermissionRequest = -1;
	private int pendingPermissionItem = -1;

	private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		// Both buttons go to the same listener, which tells them apart by the button id; the
		// cancel listener covers the back key and outside taps, which reach neither button.
		new AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.setOnCancelListener(cancelListener)
			.create()
			.show();
	}

	/**
	 * First step for API 23 and later when the app may not write system settings. It records the
	 * pending request and asks the user whether to open the system screen; onActivityResult picks
	 * up from there.
	 */
	private void requestWriteSettingsPermission(final int type, final int item) {
		pendingPermissionRequest = type;
		pendingPermissionItem = item;
		String message = getString(R.string.write_settings_permission_request);
		showPermissionDialog(message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				switch (id) {
					case DialogInterface.BUTTON_POSITIVE:
						{
							// Opens the system write-settings page for this package under request
							// code 50, the code onActivityResult waits for.
							Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
							startActivityForResult(intent, 50);
						}
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						// Declining, or any other button, drops the pending request so a later
						// result cannot act on it.
						pendingPermissionRequest = -1;
						pendingPermissionItem = -1;
						break;
					default:
						pendingPermissionRequest = -1;
						pendingPermissionItem = -1;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Dismissing the dialog without a button also clears the pending request.
				pendingPermissionRequest = -1;
				pendingPermissionItem = -1;
			}
		});
	}

	/**
	 * Second step: make sure external storage can be written, then set the sound. Without the
	 * permission it either explains first and then asks, or asks directly; the answer arrives in
	 * onRequestPermissionsResult with the type as request code. With the permission already
	 * granted, it sets the sound at once and clears the pending state.
	 */
	private void requestStoragePermission(int type, int item) {
		pendingPermissionRequest = type;
		pendingPermissionItem = item;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				showPermissionDialog(message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						switch (id) {
							case DialogInterface.BUTTON_POSITIVE:
								// pendingPermissionRequest still holds the type stored at the top
								// of the method, so the request code tells
								// onRequestPermissionsResult which sound to set.
								ActivityCompat.requestPermissions(Podcast_1604923732_774982b201.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									pendingPermissionRequest);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								pendingPermissionRequest = -1;
								pendingPermissionItem = -1;
								break;
							default:
								pendingPermissionRequest = -1;
								pendingPermissionItem = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermissionRequest = -1;
						pendingPermissionItem = -1;
					}
				});
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					pendingPermissionRequest);
				// pendingPermissionRequest will be cleared in onRequestPermissionsResult.
			}
		} else {
			// permission is granted
			switch (type) {
				// Example: Ringtone chosen for item 3 with permission already held runs
				// setAsSound(3, TYPE_RINGTONE) straight away.
				case PERMISSION_REQUEST_RINGTONE:
					setAsSound(item, RingtoneManager.TYPE_RINGTONE);
					break;
				case PERMISSION_REQUEST_NOTIFICATION:
					setAsSound(item, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case PERMISSION_REQUEST_ALARM:
					setAsSound(item, RingtoneManager.TYPE_ALARM);
					break;
			}
			// Cleared only on the granted path; on the request path onRequestPermissionsResult
			// clears it.
			pendingPermissionRequest = -1;
			pendingPermissionItem = -1;
		}
	}

	/**
	 * Resumes the chain after the write-settings screen. It checks canWriteSettings() again rather
	 * than trusting the result code, then goes on to the storage step for the remembered item.
	 * Example: Ringtone on item 3 with the grant missing stores (1, 3) and opens the screen; on
	 * return with the grant, requestStoragePermission(1, 3) runs.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 50 is the request code used by requestWriteSettingsPermission; other codes pass straight
		// to the base class below.
		switch (requestCode) {
			case 50:
				if (canWriteSettings()) {
					if (pendingPermissionRequest != -1 && pendingPermissionItem != -1) {
						requestStoragePermission(pendingPermissionRequest, pendingPermissionItem);
					}
				} else {
					pendingPermissionRequest = -1;
					pendingPermissionItem = -1;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Finishes the storage step. The request code selects the sound type and the index comes from
	 * pendingPermissionItem, because this callback carries no item. A refused or cancelled request
	 * sets nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST_RINGTONE:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case PERMISSION_REQUEST_NOTIFICATION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case PERMISSION_REQUEST_ALARM:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// The pending state is cleared after every result, including codes handed to the base
		// class.
		pendingPermissionRequest = -1;
		pendingPermissionItem = -1;
	}

	/**
	 * Builds the share text for one item and wraps it in R.string.listening_to. With a title the
	 * body is "title (artist, album, date) uri", leaving out empty parts; without a title it is
	 * the uri alone, or empty. Example: title "Ep 5", artist "Host", no album, a date, uri "u"
	 * gives "Ep 5 (Host, <abbreviated date>) u".
	 */
	private String buildNowPlayingText(AudioItem item) {
		String base = "";
		if (item != null) {
			String track = item.title;
		
			// The bracketed details and the uri are added only when the item has a title; an
			// untitled item falls to the uri-only branch below.
			if (track != null && track.length() > 0) {
				base = item.title;

				String artist = item.artist;
				String album = item.album;
				String date = item.date;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasDate = date != null && date.length() > 0;
				// The bracket is opened only if at least one detail exists, so a title with no
				// details gives "title uri" and not "title () uri".
				if (hasArtist || hasAlbum || hasDate) {
					base += " (";

					if (hasArtist) {
						base += artist;
						if (hasAlbum) {
							base += ", " + album;
						}
						if (hasDate) {
							Date d = DateParser.parse(date);
							// Dates go through DateParser and are shown as an abbreviated date
							// with no time of day.
							base += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasAlbum) {
						base += album;
						if (hasDate) {
							Date d = DateParser.parse(date);
							base += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasDate) {
						Date d = DateParser.parse(date);
						base += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}

					base += ")";
				}

				if (base.length() > 0) {
					base += " ";
				}
				// The uri follows the title and details after one space, so the shared text points
				// at the episode file.
				base += item.uri;
			} else {
				String url = item.uri;
				if (url != null && url.length() > 0) {
					base = item.uri;
				} else {
					base = "";
				}
			}
		} else {
			base = "";
		}
		// Even an empty body is wrapped, so the result is the listening_to text with an empty
		// argument rather than an empty string.
		return getString(R.string.listening_to, base);
	}

	// Starts the spinner now, or remembers to start it once the menu item exists.
	private void startRefreshSpinner() {
		boolean spinning;
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			spinning = false;
		} else {
			spinning = true;
		}
		// A true value is read by onCreateOptionsMenu and saved as StartProgressWhenActionReady,
		// so a spinner asked for before the menu exists, or before recreation, still appears
		// later.
		refreshSpinning = spinning;
	}

	// Expands the playlist from the track resources.
	private void expandPlaylist() {
		// Sends EXPAND with the application context, so the intent does not hold this activity.
		// The result returns as PLAYLIST_EXPANDED, or as ERROR with status ERROR_EXPANDING.
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923732_774982b201.PlaylistManager.action.EXPAND", 
			null, 
			getApplicationContext(), 
			Podcast_1604923732_774982b201_PlaylistManager.class);
		// The template playlist carries id, source, play order, repeat mode and the episode
		// activity class. It travels through the static slot, not the intent, so it is set before
		// startService.
		Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
		// The same id string is used for the inline build in onCreate.
		pe.id = "Podcast_1604923732_774982b201/podcast_playlist_151";
		pe.source = Playlist.PlaylistSource.MANUAL;
		pe.shuffleMode = getPlayOrder();
		pe.repeatMode = Playlist.RepeatMode.OFF;
		pe.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604923732_774982b201_Episode";
		Podcast_1604923732_774982b201_PlaylistManager.setCurrentPlaylist(pe.build());
		// The manager reads the four resource arrays by id: files, titles, descriptions and track
		// types, in the same order onCreate passes them to addTracks.
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
			R.array.Podcast_1604923732_774982b201_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
			R.array.Podcast_1604923732_774982b201_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
			R.array.Podcast_1604923732_774982b201_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
			R.array.Podcast_1604923732_774982b201_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604923732_774982b201_playlist.json");
		// Asks the manager to write the expanded result to the same JSON file that loadPlaylist
		// reads, so the next start can load instead of expanding.
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		// The spinner stays until PLAYLIST_EXPANDED or ERROR_EXPANDING calls stopRefreshSpinner.
		startRefreshSpinner();
	}

	/**
	 * Asks the manager to load the saved JSON playlist, passing maxAge in milliseconds. The answer
	 * is PLAYLIST_LOADED, which replaces the playlist, or PLAYLIST_NOT_LOADED, which starts
	 * expandPlaylist. Callers pass 86,400,000 (24 hours) or 0 from onCreate, and 86,400,000 from
	 * onRestart.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923732_774982b201.PlaylistManager.action.LOAD", 
			null, 
			this, 
			Podcast_1604923732_774982b201_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604923732_774982b201_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	private void setCurrentTimeText(String text) {
		// The view is looked up on first use; if the layout has no time_current view the call does
		// nothing.
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	private void setStatusText(String text) {
		// The text is stored before the view lookup, so it survives in statusText even when the
		// view is missing.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Needed because setAsSound hands the file to SetRingtoneService for external storage; any
	 * state other than MEDIA_MOUNTED, including read-only, counts as unavailable.
	 */
	private static boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * A missing TelephonyManager counts as a phone; only a device that reports PHONE_TYPE_NONE is
	 * treated as unable to take a ringtone.
	 */
	private boolean isPhone() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Before API 23 (M) there is no runtime grant for writing system settings, so the check
	 * passes; from M on it asks Settings.System.canWrite.
	 */
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	/**
	 * Maps a RingtoneManager type to its display name for error toasts; any other type throws, and
	 * setAsSound is only reached with the three types above.
	 */
	private String getSoundTypeName(int soundType) {
		switch (soundType) {
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			default:
				throw new IllegalArgumentException("Invalid type: " + soundType);
		}
	}

	/**
	 * Checks in order: storage mounted, playlist present, valid index, not a live stream, and for
	 * ringtones a phone device. The first failure shows its own toast. Only when all pass is
	 * SetRingtoneService started with the item, the playlist folder and the sound type.
	 */
	private void setAsSound(int index, final int soundType) {
		if (isStorageMounted()) {
			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range index leaves item null and ends in the
				// could-not-get-selected-item toast rather than an exception.
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
					} else {
						// Only ringtones need telephony; notification and alarm sounds go ahead on
						// devices without a phone.
						if (!isPhone() && soundType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
							intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", soundType);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Plays one track of this playlist. The current index is moved first, even when nothing can be
	 * played. Only when the adapter has the item and the service is bound is the playlist handed
	 * over and a PLAY intent sent, carrying the index and any saved resume position.
	 */
	private void playTrack(int item) {
		if (playlist != null) {
			playlist.setCurrentIndex(item);
		}
		// The item is read through the adapter, so a missing adapter means nothing plays.
		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		AudioItem audioItem = null;
		if (adapter != null) {
			audioItem = adapter.getItem(item);
		}
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", item);
			if (cacheService != null) {
				// A stored resume position of 0 or more is sent as SEEK_TO; for example 95000
				// resumes 95 seconds in, while a negative result adds no extra.
				int position = cacheService.getPosition(audioItem.uri);
				if (position >= 0) {
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
				}
			}
			startService(intent);
			// The title view is dropped so the next setStatusText looks it up again.
			trackTitleView = null;
			// startService alone does not bind; binding here makes onServiceConnected run and set
			// up the shared playlist if the activity was not yet connected.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Applies the mode to the service and the playlist, then persists its enum name under
	 * REPEAT_MODE in the shared preference store. A non-empty msg is shown in one reused Toast, so
	 * quick repeated taps replace its text instead of queuing new toasts; null or empty msg, as
	 * from the options menu, shows nothing.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		SharedPreferences audioSettings = getSharedPreferences(PREFERENCE_STORE, MODE_PRIVATE);
		if (audioSettings != null) {
			SharedPreferences.Editor editor = audioSettings.edit();
			if (editor != null) {
				editor.putString(PREFERENCE_REPEAT_MODE, mode.name());
				// commit writes synchronously, so the stored mode is on disk before the method
				// returns.
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			if (msg != null && msg.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(msg);
					toast.show();
				}
			}
		}
	}

	private boolean cachedFileExists(AudioCacheService cache, String fileName) {
		// False for a missing cache, a null or empty file name, or a path whose file does not
		// exist; only then is File.exists consulted.
		return cache != null && fileName != null && fileName.length() > 0
			&& new File(cache.getFilePath(fileName)).exists();
	}

	// Keeps the current track of the audio service when the playlist is replaced.
	private void syncPlaylistWithService(Playlist newPlaylist) {
		// Called after the field already holds newPlaylist. With no service playlist the new list
		// is handed over as it is; when the service plays another playlist entirely the method
		// returns early without touching the service.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept if the new list has the same item there.
					// Otherwise the current item is searched by identity and then by uri. Example:
					// the service is on index 4 playing X, a feed refresh adds an episode at the
					// top so X moves to 5, the item at 4 differs, and indexOf finds 5.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.uri);
							}
						} else {
							index = -1;
						}
					}
					// An index of -1, or one outside the new list, leaves the new playlist's own
					// current index as it was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The playback state is copied so the context menu, which reads playlist.state,
				// reflects what the player is doing.
				newPlaylist.state = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}

	private static String getEventPrefix() {
		return "Podcast".toLowerCase() + "_event";
	}

	private Toast toast = null;
	private int lastSeekPosition = -536870913;
	private int lastPosition = -536870913;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean blinkVisible = false;
	/**
	 * Created with the activity on the main thread. It is used to post dialog removal and the
	 * track-info display so they run after the current callback returns.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = -1;
	/**
	 * -1 means no auto-play request; onCreate fills it from the launch intent's AutoPlayTrack
	 * extra only on a fresh start.
	 */
	private int autoPlayTrackIndex = -1;

	/**
	 * Reads the player position and shows it on the seek bar and time label, then reposts itself
	 * every 1000 ms while the player is playing. A position of -1 shows "0:00". Once playback
	 * stops it does not reschedule, and nothing happens without a service or a seek bar.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(FormatUtils.formatMilliseconds(position));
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
	 * Each tick flips the time label between visible and invisible; blinkVisible holds the state
	 * to apply on the next tick.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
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
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Opens the episode screen for the tapped row after an interstitial ad. The playlist goes
	 * through the manager's static slot, not the intent; negative positions are ignored.
	 */
	@Override
	public final void onItemClick(int position) {
		if (position < 0) {
			return;
		}
		Intent intent = new Intent(this, Podcast_1604923732_774982b201_Episode.class);
		// CLEAR_TOP brings an existing episode activity forward, dropping the activities above it,
		// instead of stacking another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", position);
		Podcast_1604923732_774982b201_PlaylistManager.setCurrentPlaylist(playlist);
		AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Passed to ActivityUtils.getActivityTitle when share text falls back to the activity title;
	 * it stays -1 in this class.
	 */
	int selectedIndex = -1;

	/**
	 * True only when both objects exist and the service's playlist is the same playlist. prev and
	 * next, the audio receiver and the goto-track action all use this test.
	 */
	protected boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Only the first argument is used, and only when it is not -1.
	 */
	@Override
	protected final void applyColors(int in, int out) {
		if (in != -1) {
			scrollIndex = in;
		}
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	protected final boolean isHomeActivity() {
		return false;
	}

	@Override
	protected final boolean isAdEnabled() {
		// Delegates to the shared static helper with the key "none".
		return adHelper.isEnabled(this, "none");
	}

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604923732_774982b201_activity_title);
	}

	@Override
	protected final String getActivityType() {
		return "Podcast";
	}

	private AudioCacheServiceReceiver cacheReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Restores saved state, reads an auto-play request on a fresh start only, then picks how to
	 * obtain the playlist. If the manager is idle and the arrays are expandable, it loads the
	 * saved file. If idle and not expandable, it builds the playlist inline at once. If the
	 * manager is already busy, it waits for its broadcast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604923732_774982b201_activity_title);

		// setHasFixedSize tells RecyclerView that item changes do not change its own size, so
		// updates skip a full layout pass.
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		boolean hasState = false;
		boolean tracking = false;
		// Saved keys must match those written in onSaveInstanceState; a saved infoItem means a
		// track-info fetch was running and is treated like an open info dialog.
		if (savedInstanceState != null) {
			hasState = true;
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			infoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (infoItem != null) {
				tracking = true;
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

			refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		// The launch intent is read only when there is no saved state, so a rotation does not
		// replay the requested track.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		// Cleared on every create.
		autoPlayPending = false;

		if (!Podcast_1604923732_774982b201_PlaylistManager.isLoadingOrExpanding(this)) {
			// there is no saved playlist (eg, first run) 
			playlistExpandable = Playlist.isExpandable(this, 
				R.array.Podcast_1604923732_774982b201_track_types,
				R.array.Podcast_1604923732_774982b201_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 24 × 60 × 60 × 1000 = 86,400,000 ms, the same value onRestart passes as a
				// literal.
				long maxAgeMs = 24L * 60L * 60L * 1000L;
				if (showingTrackInfo || tracking) {
					// reload without refreshing while the track info is shown
					maxAgeMs = 0L;
				}
				// The playlist arrives later through PlaylistManagerReceiver, which then runs
				// updateList.
				loadPlaylist(maxAgeMs);
			} else {
				// Non-expandable arrays are turned into a playlist right here from the four
				// resource arrays, and the list is shown at once without the manager.
				Playlist.PlaylistExpander pe =
					new Playlist.PlaylistExpander(this);
				pe.id = "Podcast_1604923732_774982b201/podcast_playlist_151";
				Playlist.PlaylistExpander tracks = pe
					.addTracks(this, 
						R.array.Podcast_1604923732_774982b201_track_files,
						R.array.Podcast_1604923732_774982b201_track_titles,
						R.array.Podcast_1604923732_774982b201_track_descriptions,
						R.array.Podcast_1604923732_774982b201_track_types);
				tracks.source = Playlist.PlaylistSource.MANUAL;
				tracks.shuffleMode = getPlayOrder();
				tracks.repeatMode = Playlist.RepeatMode.OFF;
				tracks.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604923732_774982b201_Episode";
				playlist = tracks.build();
				updateList();
			}
		} else {
			// there is a saved playlist 
			if (!hasState) {
				// The expandable flag is recomputed only on a fresh start; after recreation the
				// saved PlaylistIsExpandable value stands.
				playlistExpandable = Playlist.isExpandable(this, 
					R.array.Podcast_1604923732_774982b201_track_types,
					R.array.Podcast_1604923732_774982b201_track_files);
				needRefreshAction = playlistExpandable;
			}
			// When an expansion is already running, the spinner is requested; it shows once the
			// menu exists.
			if (Podcast_1604923732_774982b201_PlaylistManager.isExpanding(this)) {
				startRefreshSpinner();
			}
		}

		// Volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		// The display rotation at creation is stored in lastRotation.
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		if (d != null) {
			lastRotation = d.getRotation();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Scroll position and playlist state are stored on every pause, so restoreScrollPosition
		// can use them later.
		saveState();
		retainingConfig = false;
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onDestroy() {
		// Cancels a running metadata task and drops the item and service references before the
		// activity goes away.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		infoItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Preference file and key where setRepeatMode stores the repeat mode name.
	 */
	private static final String PREFERENCE_STORE = "com.mivorio.dev468896.app500418.SoundBoardActivity";
	private static final String PREFERENCE_REPEAT_MODE = "REPEAT_MODE";

	private Playlist.ShuffleMode getPlayOrder() {
		Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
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
	 * Binds the audio service if no bind is done or pending, starts and binds the cache service,
	 * and registers the four local receivers. Each receiver is created only when its field is
	 * null, and onStop unregisters and nulls them, so onStart and onStop stay paired.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			// The START intent is only bound here, not started; playback intents later use
			// startService.
			Intent intent = new Intent(
			    "com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// A bind already under way is not repeated. When the cache is still bound, for example
		// after a stop that left it connected, the cache file is selected again instead.
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);

			// The cache service is both started and bound, so it does not depend on this binding
			// alone to keep running. BIND_IMPORTANT raises its priority while bound.
			startService(startIntent);

			bindService(startIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheBound && cacheService != null) {
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Podcast_1604923732_774982b201_cache.dat");
		}
		// The seven cache actions are those AudioCacheServiceReceiver branches on; the list and
		// the receiver must change together.
		if (cacheReceiver == null) {
			IntentFilter iFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			iFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			iFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			iFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			iFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			iFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			iFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				localBroadcastManager.registerReceiver(cacheReceiver, iFilter);
			}
		}
		if (audioServiceReceiver == null) {
			IntentFilter iFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			iFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			iFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			iFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			iFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, iFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter iFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			iFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, iFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter iFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604923732_774982b201.PlaylistManager.broadcast.PLAYLIST_LOADED");
			iFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923732_774982b201.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			iFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923732_774982b201.PlaylistManager.broadcast.PLAYLIST_SAVED");
			iFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923732_774982b201.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			iFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923732_774982b201.PlaylistManager.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver, iFilter);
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
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		switch (v.getId()) {
		case R.id.play:
			// Hands this playlist to the service and starts playback at its current index, or at 0
			// when there is no playlist. Nothing happens until the service is bound.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
				startService(intent);
				getEventPrefix();
				getString(R.string.Podcast_1604923732_774982b201_activity_title);
			}
			break;
		case R.id.pause:
			if (audioService != null) {
				// Pause and stop are sent to the service whatever playlist it is on.
				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		case R.id.prev:
			// When the player is on this playlist, prev is sent to it. Otherwise only this
			// playlist's current index moves and the rows are redrawn; nothing plays.
			if (isPlayingThisPlaylist()) {
				// command the player 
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
			break;
		case R.id.next:
			// Same split as prev: command the player only when it plays this playlist, otherwise
			// advance the local index with AdvanceReason.MANUAL.
			if (isPlayingThisPlaylist()) {
				// command the player 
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
			break;
		case R.id.indicator_shuffle: {
			Playlist.ShuffleMode mode = getPlayOrder();
			if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
				mode = Playlist.ShuffleMode.SHUFFLE;
				String msg = getString(R.string.audio_shuffle_is_on);
			} else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
				String msg = getString(R.string.audio_shuffle_is_off);
			}
			break;
		}
		case R.id.indicator_repeat: {
			Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
			switch (mode) {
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
		}
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// An expandable playlist is written back on stop unless the manager is already saving or
		// expanding, which would race with this save.
		if (playlistExpandable) {
			if (!Podcast_1604923732_774982b201_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		// A running sync is cancelled so it cannot touch the cache service after unbinding below.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Unbinding the audio service clears both flags so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		// The adapter drops the cache before it is released and unbound, so no row queries a
		// service being torn down.
		PlaylistAdapter2 casted = (PlaylistAdapter2) recyclerView.getAdapter();
		if (casted != null) {
			casted.setCache(null);
		}

		// release is called even when no cache binding exists.
		AudioCacheService.release(this, cacheService);
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			cacheService = null;
		}

		// Unregistering here pairs with registration in onStart; nulling the fields lets the next
		// onStart register fresh receivers.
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

		// The title view is dropped so it is found again after restart; the spinner state is
		// cleared so a reinflated menu starts without it.
		trackTitleView = null;
		seekBar = null;
		stopRefreshSpinner();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keys written here are read back in onCreate under the same names.
		if (infoItem != null) {
			outState.putParcelable("GettingTrackInfo", infoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is shown; otherwise the
		// last stored value is saved.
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
		// Saved so a recreated activity restores the spinner request, the refresh item and the
		// expandable flag without asking the manager again.
		outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * The group id selects the action and the item id carries the track index, as set by
	 * onCreateItemContextMenu. Group numbers must stay in step with it. Groups 14 and 15 both play the
	 * track.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Items with no track index are handled by the base class.
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}
		boolean handled = true;
		int groupId = item.getGroupId();
		Intent intent = null;
		switch (groupId) {
		case 1: // ringtone
			if (ringtoneEnabled) {
				// Settings and storage permissions are asked for in that order: without
				// write-settings the chain starts at the system screen and continues in
				// onActivityResult.
				if (canWriteSettings()) {
					requestStoragePermission(PERMISSION_REQUEST_RINGTONE, itemId);
				} else {
					requestWriteSettingsPermission(PERMISSION_REQUEST_RINGTONE, itemId);
				}
			}
			break;
		case 2: // notification
			if (notificationEnabled) {
				if (canWriteSettings()) {
					requestStoragePermission(PERMISSION_REQUEST_NOTIFICATION, itemId);
				} else {
					requestWriteSettingsPermission(PERMISSION_REQUEST_NOTIFICATION, itemId);
				}
			}
			break;
		case 3: // alarm
			if (alarmEnabled) {
				if (canWriteSettings()) {
					requestStoragePermission(PERMISSION_REQUEST_ALARM, itemId);
				} else {
					requestWriteSettingsPermission(PERMISSION_REQUEST_ALARM, itemId);
				}
			}
			break;
		case 4: // share
			if (shareEnabled) {
				// Share text is built from the chosen item; it falls back to the activity title
				// only when that text is empty.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null) {
						String trackInfo = buildNowPlayingText(audioItem);
						if (trackInfo.length() == 0) {
							trackInfo = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
						}
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, trackInfo);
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
		case 6: // track info
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(itemId);
				if (audioItem != null) {
					// The item is stored for onPrepareDialog, which starts the metadata fetch when
					// the waiting dialog is shown.
					infoItem = audioItem;
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
			}
			break;
		case 11: // download and play 
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(itemId);
				// Downloading is offered for downloadable, non-live items; the same test guards
				// group 12.
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
					int requestCode = RequestCodes.next();
					PendingIntent playIntent = buildPlayPendingIntent(this, playlist, itemId, audioItem.title, requestCode);
					if (playIntent != null) {
						// With the cache bound, the download is requested directly with the play
						// PendingIntent. Without it, a DOWNLOAD intent carrying the same uri and
						// PendingIntent starts the service, so the request still reaches it.
						if (cacheService != null) {
							cacheService.download(audioItem.uri, false, true, playIntent);
						} else {
							Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
							cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
							startService(cacheIntent);
						}
						getEventPrefix();
						getString(R.string.Podcast_1604923732_774982b201_activity_title);
					} else {
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		case 12: // download 
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(itemId);
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
					if (cacheService != null) {
						cacheService.download(audioItem.uri, false);
					} else {
						Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
						cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
						cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
						startService(cacheIntent);
					}
				}
			}
			break;
		case 13: // cancel download 
			// Cancelling needs the bound cache service; there is no intent fallback as for
			// download and delete.
			if (playlist != null && cacheService != null) {
				AudioItem audioItem = playlist.getItem(itemId);
				if (audioItem != null) {
					cacheService.cancelDownload(audioItem.uri);
				}
			}
			break;
		case 14: // stream now 
		case 15: // play now 
			// Both stream and play go through playTrack, which resumes from any stored position.
			playTrack(itemId);
			getEventPrefix();
			getString(R.string.Podcast_1604923732_774982b201_activity_title);
			break;
		case 16: // pause 
			if (audioService != null && playlist != null) {
				// Pause and stop act only when the service plays this playlist and this row is its
				// current track; otherwise they do nothing.
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			break;
		case 17: // stop 
			if (audioService != null && playlist != null) {
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			break;
		case 18: // rewind 
			// Rewind on the current track seeks the player to 0 and resets the stored position. On
			// any other track only the stored position is reset, so playTrack will not send it as
			// SEEK_TO next time.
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
				// Rows are redrawn only if a rewind was performed, so the rewind entry and
				// progress shown on the row refresh.
				if (rewound) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case 19: // delete download 
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(itemId);
				if (audioItem != null) {
					// With the cache bound the delete goes straight to it; otherwise a DELETE
					// intent with the uri starts the service.
					if (cacheService != null) {
						cacheService.delete(audioItem.uri);
					} else {
						Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
						cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
						startService(cacheIntent);
					}
				}
			}
			break;
		default:
			handled = false;
			break;
		}
		return handled ? true : super.onContextItemSelected(item);
	}

	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int itemNumber) {
		AudioItem item = null;
		// An invalid index gives no entries at all, not even share; with no bound cache only share
		// is offered.
		if (playlist != null && 
			playlist.isValidIndex(itemNumber)) {
			item = playlist.getItem(itemNumber);
			if (item != null) {
				menu.setHeaderTitle(item.title);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (cacheService != null) {
				// whether the player is playing this playlist's track
				boolean isPlayTrack = false;
				// This branch covers remote downloadable items not yet in the cache. Cached, local
				// or non-downloadable items fall to the else branch, which offers play and delete
				// instead of download and stream.
				if (item != null 
					&& item.isDownloadable()
					&& !item.isLocalFile()
					&& !cacheService.isCached(item.uri)) {
					if (cacheEnabled) {
						if (cacheService != null) {
							CacheItem.CacheStatus status = cacheService.getStatus(item.uri);
							// Download entries are hidden while the item is queued, downloading,
							// downloaded or playing; download-and-play is also hidden while it is
							// streaming.
							if (status != CacheItem.CacheStatus.QUEUED
								&& status != CacheItem.CacheStatus.DOWNLOADING
								&& status != CacheItem.CacheStatus.DOWNLOADED
								&& status != CacheItem.CacheStatus.PLAYING) {
								
								// for download buttons 
								if (cacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
									menu.add(11, itemNumber, Menu.NONE, R.string.audio_context_menu_download_and_play);
								}
								menu.add(12, itemNumber, Menu.NONE, R.string.audio_context_menu_download);

							}
						}
					}
					boolean isDownloading = false;
					if (cacheService != null && cacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
						isDownloading = true;
					}
					if (isDownloading) {
						menu.add(13, itemNumber, Menu.NONE, R.string.audio_context_menu_cancel_download);
					}
					// Stream is offered unless the item is already streaming, downloading,
					// downloaded or playing.
					boolean canStream = false;
					if (cacheService != null) {
						CacheItem.CacheStatus status = cacheService.getStatus(item.uri);
						canStream = status != CacheItem.CacheStatus.STREAMING
							&& status != CacheItem.CacheStatus.DOWNLOADING
							&& status != CacheItem.CacheStatus.DOWNLOADED
							&& status != CacheItem.CacheStatus.PLAYING;
					}
					if (canStream) {
						menu.add(14, itemNumber, Menu.NONE, R.string.audio_context_menu_stream);
					}
					// This row is the player's track only if the service plays this playlist and
					// the row is the playlist's current index.
					if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
						isPlayTrack = playlist.isCurrentIndex(itemNumber);
					}
					// isPlayTrack can be true only when audioService was non-null above, so these
					// calls on audioService are covered by it.
					if (isPlayTrack && audioService.isPlaying()) {
						menu.add(16, itemNumber, Menu.NONE, R.string.audio_context_menu_pause);
					}
					// For the playing or paused track, stop is offered and rewind appears when the
					// live position is past 0. For other rows, rewind depends on the cache's
					// stored position.
					if (isPlayTrack && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, itemNumber, Menu.NONE, R.string.audio_context_menu_stop);
						if (audioService != null) {
							if (audioService.getPosition() > 0) {
								menu.add(18, itemNumber, Menu.NONE, R.string.audio_context_menu_rewind);
							}
						}
					} else {
						int position = cacheService.getPosition(item.uri);
						if (position > 0) {
							menu.add(18, itemNumber, Menu.NONE, R.string.audio_context_menu_rewind);
						}
					}
				} else {
					if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
						isPlayTrack = playlist.isCurrentIndex(itemNumber);
					}
					// Here the playback state comes from playlist.state, which
					// syncPlaylistWithService copies from the service, not from asking the service
					// directly.
					AudioService.PlaybackState playbackState = playlist.state;
					// Play is shown unless this exact track is playing.
					if (!isPlayTrack || playbackState != AudioService.PlaybackState.Playing) {
						menu.add(15, itemNumber, Menu.NONE, R.string.audio_context_menu_play);
					}
					if (isPlayTrack) {
						// Pause for Playing or Preparing; stop for any state except Stopped.
						if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing) {
							menu.add(16, itemNumber, Menu.NONE, R.string.audio_context_menu_pause);
						}
						if (playbackState != AudioService.PlaybackState.Stopped) {
							menu.add(17, itemNumber, Menu.NONE, R.string.audio_context_menu_stop);
						}
						if (audioService != null) {
							if (audioService.getPosition() > 0) {
								menu.add(18, itemNumber, Menu.NONE, R.string.audio_context_menu_rewind);
							}
						}
					} else {
						int position = cacheService.getPosition(item.uri);
						if (position > 0) {
							menu.add(18, itemNumber, Menu.NONE, R.string.audio_context_menu_rewind);
						}
					}
					// Delete is offered only for items the cache reports as cached.
					if (item != null) {
						if (cacheService.isCached(item.uri)) {
							menu.add(19, itemNumber, Menu.NONE, R.string.audio_context_menu_delete);
						}
					}
				}
			}
			// Share closes every non-empty menu when enabled.
			if (shareEnabled) {
				menu.add(4, itemNumber, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	private boolean isDifferentFromLastBad(String url) {
		return url != null && !url.equals(lastBadHtml);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		Intent intent = null;
		Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;

		switch (item.getItemId()) {
		case R.id.preferences:
			intent = new Intent(this, PodcastPreferences.class); break;
		case R.id.refresh:
			// The list position is saved before the refresh, since the expansion will replace the
			// playlist and updateList restores the position.
			saveState();
			expandPlaylist();
			getEventPrefix();
			getString(R.string.Podcast_1604923732_774982b201_activity_title);
			break;
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;
		case R.id.goto_current_track:
			// Same test as onPrepareOptionsMenu: the service must play this playlist and it must
			// have a current index, otherwise a no-current-track toast appears.
			boolean togoto = false;
			int current = -1;
			if (playlist != null && audioService != null) {
				togoto = playlist.isSamePlaylist(audioService.getPlaylist());
				current = playlist.getCurrentIndex();
			}
			if (!togoto || current == -1) {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			} else {
				intent = new Intent(this, Podcast_1604923732_774982b201_Episode.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("TRACK_INDEX", current);
				Podcast_1604923732_774982b201_PlaylistManager.setCurrentPlaylist(playlist);
			} break;
		case R.id.share:
			String title = "";
			// A prepared player supplies the text: listening_to around its now-playing text, then
			// the current item's uri. Example: "Ep 5" and uri "u" give listening_to("Ep 5") + "
			// u". The no_track placeholder text is skipped.
			if (audioService != null && audioService.isPrepared()) {
				String trackTitle = audioService.getNowPlayingText();
				if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
					title = getString(R.string.listening_to, trackTitle);
				}
				AudioItem item2 = audioService.getCurrentItem();
				if (item2 != null) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item2.uri;
				}
			} else if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem item2 = playlist.getCurrentItem();
				title = buildNowPlayingText(item2);
			}
			// With no player text and no current item, the activity title from ActivityUtils is
			// shared instead.
			if (title.length() == 0) {
				title = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
			}
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, title);
			startActivity(shareIntent);
			break;
		case R.id.shuffle_mode_off: {
			Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			handled = false;
			break;
		}
		case R.id.shuffle_mode_on: {
			Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
			handled = false;
			break;
		}
		case R.id.repeat_mode_off:
			// Repeat menu choices call setRepeatMode without a toast, and are left unhandled when
			// no playlist exists.
			if (playlist != null) {
				mode = Playlist.RepeatMode.OFF;
				setRepeatMode(mode, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				mode = Playlist.RepeatMode.ALL_TRACKS;
				setRepeatMode(mode, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				mode = Playlist.RepeatMode.ONE_TRACK;
				setRepeatMode(mode, null);
			} else {
				handled = false;
			}
			break;
		default:
			handled = false;
			break;
		}

		// Only preferences and goto_current_track set intent; both start here after the switch.
		if (intent != null) {
			startActivity(intent);
		}
		return handled ? true : super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed on restart. The manager's last status decides
		// between expanding again (EXPANDED) and loading the saved file with a 24-hour limit
		// (SAVED); other statuses do nothing.
		if (playlistExpandable) {
			AdLoader.reset();
			PlaylistStatus status = Podcast_1604923732_774982b201_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item;
		item = menu.findItem(R.id.goto_current_track);
		// The goto item is visible only when the service plays this playlist and it has a current
		// index; onServiceConnected and the playlist receiver invalidate the menu so this is
		// rechecked.
		if (item != null) {
			boolean togoto = false;
			int current = -1;
			if (playlist != null && audioService != null) {
				togoto = playlist.isSamePlaylist(audioService.getPlaylist());
				current = playlist.getCurrentIndex();
			}
			if (!togoto || current == -1) {
				item.setVisible(false);
			} else {
				item.setVisible(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		MenuItem shareItem;
		// Share is forced into the action bar with its icon when enabled, and removed from the
		// menu otherwise.
		if (shareMenuEnabled) {
			shareItem = menu.findItem(R.id.share);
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

		// The refresh item is kept only when needRefreshAction; a spinner requested earlier starts
		// now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshSpinning) {
				startRefreshSpinner();
			}
		} else {
			// Nulling the item makes later spinner requests only set refreshSpinning.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		// The base class gets the same inflater and menu, so its own items are added to this menu.
		return super.createOptionsMenu(inflater, menu);
	}

	/**
	 * Track-info state, saved in onSaveInstanceState and restored in onCreate so the dialog can be
	 * rebuilt after recreation. showingTrackInfo is cleared by the dialog's OK and cancel.
	 */
	boolean showingTrackInfo;
	/**
	 * Inflated in onCreateDialog and filled in onPrepareDialog; onSaveInstanceState reads its
	 * scroll view.
	 */
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Non-null while a metadata fetch is pending; showTrackInfo and the cancel paths set it back
	 * to null.
	 */
	AudioItem infoItem;
	TrackInfoTask infoTask;
	/**
	 * Volatile, since it is read through isDifferentFromLastBad and the field is shared with code
	 * running off the main thread.
	 */
	volatile String lastBadHtml;
	int trackInfoScrollY;

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Fills the result dialog from the trackInfo fields. Each of artist, album, year,
		// shoutcast and description has a heading, a line and a text view shown only when its
		// value is non-empty.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
                                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                                if (titleText != null) {
                                        // An empty or missing title shows the track_has_no_title
                                        // text instead of a blank line.
                                        titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                                }
                                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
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
                                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                                View albumLine = trackInfoView.findViewById(R.id.album_line);
                                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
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
                                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                                View yearLine = trackInfoView.findViewById(R.id.year_line);
                                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                                if (trackInfoYear!= null && trackInfoYear.length() > 0) {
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
                                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
                                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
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
						// The saved scroll offset is applied in a posted Runnable, so it runs
						// after the newly set description has been laid out.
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
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Starts the metadata fetch for infoItem. Live streams use Downloader, assets use
			// AssetInfoTask and other items use MetadataLoadTask; each result ends in
			// showTrackInfo.
			final AudioItem current = infoItem;
			if (current != null) {
				if (current.type.isLiveStream()) {
					// A live stream whose uri equals lastBadHtml is not fetched again; its info is
					// shown at once with an empty result.
					if (isDifferentFromLastBad(current.uri)) {
						infoItem = current;
						Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
							@Override
							public void onDownloadComplete(DownloadResult result) {
								showTrackInfo(current, result);
							}
						};
						Downloader shoutcastInfoTask = new Downloader(listener);
						infoTask = shoutcastInfoTask;
						shoutcastInfoTask.execute(new String[]{current.uri});
					} else {
						showTrackInfo(current, DownloadResult.empty());
					}
				} else {
					infoItem = current;
					MetadataListener listener = new MetadataListener() {
						@Override
						public void onMetadataLoaded(TrackInfo result) {
							// No tags are shown: only the item's title and description.
							showTrackInfo(current, null);
						}
					};
					if (current.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
						infoTask = assetInfoTask;
						try {
							// Asset paths are joined with the playlist folder when one is set; for
							// example folder "audio" and uri "ep1.mp3" open "audio/ep1.mp3".
							String fullFilename = current.uri;
							String folder = playlist != null ? playlist.folder : null;
							if (folder != null && !"".equals(folder)) {
								fullFilename = folder + "/" + fullFilename;
							}
							AssetFileDescriptor afd = getAssets().openFd(fullFilename);
							assetInfoTask.execute(new AssetFileDescriptor[]{afd});
						} catch (IOException ex) {
							// If the asset cannot be opened, the state is cleared and the dialog
							// removal and toast are posted, so they run after showDialog has shown
							// the waiting dialog.
							ex.printStackTrace();
							infoTask = null;
							infoItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(DIALOG_GETTING_TRACK_INFO);
										Toast.makeText(Podcast_1604923732_774982b201.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					} else {
						MetadataLoadTask metadataLoadTask = new MetadataLoadTask(listener);
						infoTask = metadataLoadTask;
						metadataLoadTask.execute(new String[]{current.uri});
					}
				}
			} else {
				// With no item there is nothing to fetch; removal is posted for the same reason as
				// above.
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(DIALOG_GETTING_TRACK_INFO);
							String title = getString(R.string.no_current_track);
							Toast.makeText(Podcast_1604923732_774982b201.this, title, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Cancelling the waiting dialog cancels the fetch and removes the dialog, so the next
		// showDialog builds a fresh one. This only happens when a task is running.
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog waitDialog = new ProgressDialog(this);
			dialog = waitDialog;
			waitDialog.setMessage(getString(R.string.getting_track_info));
			waitDialog.setIndeterminate(true);
			waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface di) {
					if (infoTask != null) {
						infoTask.cancel(true);
						infoTask = null;
						infoItem = null;
						removeDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
			});
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept in trackInfoView for onPrepareDialog and for the scroll
			// offset in onSaveInstanceState.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setCancelable(true)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK and cancel both clear showingTrackInfo, so a recreated activity does
						// not reopen the dialog.
						showingTrackInfo = false;
					}

				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface di) {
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

	private void showTrackInfo(final AudioItem item, final DownloadResult result) {
		// The fetch is marked done at once. The dialog work is posted to the main-thread handler,
		// since the download and metadata listeners call this method.
		infoTask = null;
		infoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					// The result is compared by identity with DownloadResult.empty(). A real
					// result adds the song title under the item title, separated by two line
					// breaks, and fills the shoutcast block; otherwise only the item title is
					// shown.
					if (result != null && result != DownloadResult.empty()) {
						String newline = System.getProperty("line.separator");
						if (result.getSongTitle().length() > 0) {
							trackInfoTitle = item.title + newline + newline + result.getSongTitle();
						} else {
							trackInfoTitle = item.title;
						}
						String shoutcast = "";
						// Five lines are built: online or offline status, current and unique
						// listeners, peak, maximum and bitrate, each ending in the system line
						// separator except the last.
						shoutcast += getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline;
						shoutcast += getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + newline;
						shoutcast += getString(R.string.metadata_peak_listeners, result.peakListeners) + newline;
						shoutcast += getString(R.string.metadata_max_listeners, result.maxListeners) + newline;
						shoutcast += getString(R.string.metadata_bitrate, result.bitrate);
						trackInfoShoutcast = shoutcast;
					} else {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}
					// Artist, album and year are cleared, so onPrepareDialog hides those sections;
					// the description comes from the item itself.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					// The flag is set before showDialog, since onPrepareDialog fills the view only
					// while it is true.
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isDifferentFromLastBad(item.uri);
				}
			});
		}
	}

	// Stores the list position and the playlist state.
	protected void saveState() {
		// The first fully visible row is saved; -1 (none fully visible, for example an empty list)
		// is stored as 0. The playlist's state name and current index are written to the same
		// private preferences.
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

	private void restoreScrollPosition() {
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			// A missing listIndex scrolls to the top.
			int position = preferences.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(position);
			}
		}
	}

	private void updateList() {
		// Creates the adapter on first use, with this activity as all three listeners and the
		// podcast row layout. Later calls swap in the new playlist and, if bound, the cache. It
		// then restores the scroll position and serves one pending auto-play request.
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, cacheService,
					R.layout.podcast_list_row_podcast_1604923732_774982b201));
		} else {
			PlaylistAdapter2 audioAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (audioAdapter != null) {
				audioAdapter.setPlaylist(playlist);
				// Without a bound cache the adapter keeps whatever cache it had.
				if (cacheService != null) {
					audioAdapter.setCache(cacheService);
				}
			}
		}
		restoreScrollPosition();
		if (playlist != null && audioService != null) {
			if (autoPlayTrackIndex >= 0) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||, so this plays when the service is stopped, or paused
				// on a different playlist. Example: paused on this same playlist, it does not
				// restart and the paused position is kept.
				if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
					playTrack(autoPlayTrackIndex);
				}
				// The requested index is consumed whether or not it played, so a later update does
				// not trigger it.
				autoPlayTrackIndex = -1;
			} else {
				if (!autoPlayPending) {
					return;
				}
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
					playTrack(0);
				}
			}
			autoPlayPending = false;
		}
	}

	// Brings the cache state of the playlist's items in line with the cache and the player.
	final class CacheSyncTask extends AsyncTask {
		public CacheSyncTask() {
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			// The fields are copied into locals once; the loop then works on these even if the
			// activity swaps the fields while it runs.
			final AudioCacheService cache = cacheService;
			final AudioService audioService = Podcast_1604923732_774982b201.this.audioService;
			boolean changed = false;
			if (playlist != null && cache != null) {
				// The first local holds StorageUtils.isStorageAvailable() and gates the file
				// checks; the second holds StorageUtils.isStreamAllowed() and gates automatic
				// downloads of queued items.
				boolean onWifi = StorageUtils.isStorageAvailable();	
				boolean onWifiWithFree = StorageUtils.isStreamAllowed();

				if (audioService != null) {
					boolean audioServicePlaylistIsSameAs = playlist.isSamePlaylist(audioService.getPlaylist());
					// AudioItem.empty() stands in when the player is on another playlist, so
					// isCurrentTrack is false for every item.
					AudioItem currentTrack = audioServicePlaylistIsSameAs ? audioService.getCurrentItem() : AudioItem.empty();
					int count = playlist.size();
					// The loop checks for cancellation before each item, so onStop's cancel stops
					// it between items.
					for (int position = 0; position < count; position++) {
						if (isCancelled()) {
							break;
						}
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							String uri = item.uri;
							boolean isCurrentTrack = item.isSameAs(currentTrack);
							// For items the cache knows: a pinned item whose file is missing, or
							// whose storage is unavailable, is unpinned. An unpinned DOWNLOADED
							// item is pinned if its file exists and reset to NONE if not.
							if (cache.contains(uri)) {
								CacheItem cacheItem = cache.getCacheItem(uri);
								if (cacheItem.downloaded) {
									// unpin the item if its file is not in the cache
									boolean fileCached = onWifi && cachedFileExists(cache, cacheItem.fileName);
									if (!fileCached) {
										cache.setDownloaded(uri, false);
										changed = true;
									}
								} else {
									if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
										boolean canPin = onWifi && cachedFileExists(cache, cacheItem.fileName);
										if (canPin) {
											cache.setDownloaded(uri, true);
										} else {
											// the downloaded file is missing, so reset its status 
											cache.setStatus(uri, CacheItem.CacheStatus.NONE);
										}
										changed = true;
									}
								}
								// The status read here was taken from cacheItem before the updates
								// above, so a just-reset item is judged by its old status.
								CacheItem.CacheStatus status = cacheItem.status;
								if (onWifiWithFree && status == CacheItem.CacheStatus.QUEUED) {
									// only autodownload media types that are cachable 
									if (item.isDownloadable() && !item.type.isLiveStream()) {
										cache.download(item.uri, false);
									}
								} else if (status == CacheItem.CacheStatus.PLAYING 
										|| status == CacheItem.CacheStatus.STREAMING) {
									// do not set this item to stopped if it is the 
									// one that the player is playing 
									if (!audioServicePlaylistIsSameAs || !isCurrentTrack) {
										cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
										changed = true;
									}
								}
							}
							// The player's live state wins for its current track: playing becomes
							// STREAMING or PLAYING, paused becomes PAUSED, overriding the STOPPED
							// reset applied to other items.
							if (audioServicePlaylistIsSameAs && isCurrentTrack) {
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
					// Without a bound player only the file checks run; no status is set from
					// player state.
					int count = playlist.size();
					for (int position = 0; position < count; position++) {
						if (isCancelled()) {
							break;
						}
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							String uri = item.uri;
							if (cache.contains(uri)) {
								CacheItem cacheItem = cache.getCacheItem(uri);
								if (cacheItem.downloaded) {
									boolean fileCached = onWifi && cachedFileExists(cache, cacheItem.fileName);
									if (!fileCached) {
										cache.setDownloaded(uri, false);
										changed = true;
									}
								} else {
									if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
										boolean canPin = onWifi && cachedFileExists(cache, cacheItem.fileName);
										if (canPin) {
											cache.setDownloaded(uri, true);
										} else {
											cache.setStatus(uri, CacheItem.CacheStatus.NONE);
										}
										changed = true;
									}
								}
							}
						}
					}
				}
			} else if (playlist != null) {
				AudioCacheService service = cache;
			}
			return Boolean.valueOf(changed);
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			boolean changed = (Boolean)result;
			// Runs on the main thread; the whole list is redrawn once, and only if the task was
			// not cancelled and something changed.
			if (!isCancelled() && changed && recyclerView != null) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts to cache broadcasts. Status changes redraw the rows; a deletion toasts if the
			// uri is in this playlist; a cache-file load for either file name starts a new sync;
			// errors show their message.
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && playlist != null) {
					playlist.indexOfUri(uri);
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String from = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (from != null && from.length() > 0) {
					if (playlist != null && playlist.indexOfUri(from) != -1) {
						Toast.makeText(Podcast_1604923732_774982b201.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// Only the shared file and this activity's own file count; loads of other
				// activities' cache files are ignored.
				if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604923732_774982b201_cache.dat"))) {
					cacheSyncTask = new CacheSyncTask();
					if (cacheSyncTask != null) {
						cacheSyncTask.execute();
					}

					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				// An empty or missing error message shows no toast.
				String errorText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (errorText != null && errorText.length() > 0) {
					Toast.makeText(Podcast_1604923732_774982b201.this, errorText, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts are ignored unless the player is on this playlist, so another screen's
			// playback does not repaint this list.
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
				// The position extra defaults to 0 when missing, which shows "0:00" on the label.
				if (seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTimeText(FormatUtils.formatMilliseconds(position));
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				String errorText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (errorText != null) {
					setStatusText(errorText);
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

	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Adopts playlists the manager has loaded or expanded. A load failure starts an
			// expansion; an expansion failure stops the spinner and shows a toast.
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Podcast_1604923732_774982b201.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// This is decided before the playlist field is replaced, because it compares the
				// service's playlist with the old one. A service with no playlist counts as a
				// match. The null check and the isSamePlaylist test group together under ||.
				boolean updateAudioServicePlaylist = true;
				if (audioService == null || audioService.getPlaylist() != null
						&& !audioService.getPlaylist().isSamePlaylist(playlist)) {
					updateAudioServicePlaylist = false;
				}
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlayOrder();
				// getCurrentPlaylist hands the playlist over. A null result leaves the current
				// playlist untouched. Repeat mode and play order are overwritten with these values
				// whatever was loaded.
				Playlist loadedPlaylist = Podcast_1604923732_774982b201_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// Order matters: the service's current track is carried into the new list
					// first, then the list is redrawn, and then the result is written back to the
					// JSON file.
					syncPlaylistWithService(playlist);
					updateList();
					savePlaylist();
					if (updateAudioServicePlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604923732_774982b201.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// With no usable saved file, the playlist is rebuilt from the resource arrays.
				expandPlaylist();
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604923732_774982b201.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same test as the loaded branch, taken before the field is replaced.
				boolean updateAudioServicePlaylist = true;
				if (audioService == null || audioService.getPlaylist() != null
						&& !audioService.getPlaylist().isSamePlaylist(playlist)) {
					updateAudioServicePlaylist = false;
				}
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlayOrder();
				Playlist expandedPlaylist = Podcast_1604923732_774982b201_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					playlist = expandedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlaylistWithService(playlist);
					// No save here, because expandPlaylist asked the manager to save after
					// expanding.
					updateList();
					if (updateAudioServicePlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
				// The spinner stops whether or not an expanded playlist came back.
				stopRefreshSpinner();
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604923732_774982b201.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604923732_774982b201.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// valueOf throws IllegalArgumentException for a name that is not a
					// PlaylistStatus constant; only ERROR_EXPANDING is acted on.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
						case ERROR_EXPANDING:
							stopRefreshSpinner();
							// The feed could not be had: say so rather than leave the list empty.
							Toast.makeText(Podcast_1604923732_774982b201.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
							break;
						default:
							break;
					}
				}
			}
		}
	}
}
