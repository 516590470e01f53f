/*
 * A podcast episode list screen: it gets a Playlist either built straight from resource arrays or
 * loaded and expanded by the playlist manager service, and shows it in a RecyclerView through
 * PlaylistAdapter2. Playback goes through a bound AudioService, and downloads go through a bound
 * AudioCacheService. onStart binds both services and registers four local broadcast receivers, and
 * onStop undoes all of it, so those references are only set while the screen is started. The
 * connection callbacks hand the playlist to the audio service, start a CacheRefreshTask that
 * matches cache records against files on disk, and run any pending auto-play. Context menu items
 * carry the track position as their item id and the action as their group id. Track info is
 * fetched behind a progress dialog and shown in a second dialog whose fields survive recreation
 * through the saved instance state.
 */
package com.mivorio.dev468896.app500418;

import android.Manifest;
import android.app.Activity;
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

public class Podcast_1604918293_c249b67eff extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
	/**
	 * Keys in the activity's own preferences, written together by saveScrollPosition; of the
	 * three, only KEY_LISTINDEX is read back in this class, by restoreScrollPosition.
	 */
	private static final String KEY_LISTINDEX = "listIndex";
	private static final String KEY_PLAYED_INFO = "currentTrack";
	private static final String KEY_PLAYER_STATE = "playerState";

	/**
	 * Context menu group ids: onContextItemSelected switches on the group and takes the track
	 * position from the item id. The three save-sound values are also used as permission request
	 * codes, which is how onRequestPermissionsResult knows which sound type was asked for.
	 */
	private static final int CONTEXTMENU_GROUP_SAVE_RINGTONE = 1;
	private static final int CONTEXTMENU_GROUP_SAVE_NOTIFICATION_SOUND = 2;
	private static final int CONTEXTMENU_GROUP_SAVE_ALARM_SOUND = 3;
	private static final int CONTEXTMENU_GROUP_SHARE = 4;
	private static final int CONTEXTMENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXTMENU_GROUP_DOWNLOAD = 12;
	private static final int CONTEXTMENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXTMENU_GROUP_STREAM = 14;
	private static final int CONTEXTMENU_GROUP_PLAY = 15;
	private static final int CONTEXTMENU_GROUP_PAUSE = 16;
	private static final int CONTEXTMENU_GROUP_STOP = 17;
	private static final int CONTEXTMENU_GROUP_REWIND = 18;
	private static final int CONTEXTMENU_GROUP_DELETE = 19;
	/**
	 * Shares no value with the playback groups 11 to 19 or the save and share groups 1 to 4, so
	 * the group switch can tell it apart.
	 */
	private static final int CONTEXTMENU_GROUP_SHOW_DESCRIPTION = 6;

	/**
	 * Passed to ActivityUtils.getActivityTitle to make the fallback share text when no track text
	 * can be built.
	 */
	int selectedIndex = -1;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private int lastSize;
	/**
	 * A save-sound request parked while a permission is asked for: the group is one of the
	 * CONTEXTMENU_GROUP_SAVE_* values and the item is the track position. Both are -1 when nothing
	 * is pending, and each path that ends a request (grant, denial, dialog cancel) sets them back
	 * to -1.
	 */
	private int pendingPermissionGroup = -1;
	private int pendingPermissionItem = -1;

	/**
	 * Ids for the showDialog API: DIALOG_PROGRESS starts the track info fetch in onPrepareDialog,
	 * and showTrackInfo then replaces it with DIALOG_TRACK_INFO.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_PROGRESS = 3;

	/**
	 * Static, so all instances of this screen share one ad gate; isAdEnabled asks it.
	 */
	private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();

	private Playlist playlist;

	/**
	 * Overwritten in onStart from PodcastPreferences each time the screen starts.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private CacheSnapshot cacheListener;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Switches for the save-sound context actions; while one is false, its case in
	 * onContextItemSelected breaks without doing anything.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;

	/**
	 * Read both when building the context menu, to add Share, and when handling the Share item.
	 */
	private boolean shareEnabled = true;

	/**
	 * Decides in onCreateOptionsMenu whether the share item is pinned to the action bar with an
	 * icon or removed from the menu.
	 */
	private boolean showShareAction = true;

	/**
	 * Static switch that lets onCreateItemContextMenu offer the download entries for remote,
	 * uncached items.
	 */
	private static boolean allowCacheDownload = true;

	private int buttonsView = -536870913;

	private int defaultSeekValue = -536870913;

	/**
	 * The refresh item, whose action view is expanded as progress while the playlist expands; null
	 * when the menu has not been created yet or has no refresh item.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Set when expansion starts before the menu exists, so onCreateOptionsMenu can expand the
	 * refresh item later; saved as StartProgressWhenActionReady.
	 */
	private boolean gotoCurrentItem;

	/**
	 * Whether the menu keeps its refresh item; onCreate sets it from the expandability of the
	 * playlist. Saved as NeedRefreshAction.
	 */
	private boolean downloadItem;

	/**
	 * Whether the track arrays describe a playlist the manager must expand; this picks load versus
	 * direct build in onCreate and gates saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;

	private SeekBar seekBar;
	private TextView currentTimeView;
	/**
	 * Copies the service position into the seek bar and the current-time label, then reposts
	 * itself after 1000 ms while the service is playing. It therefore stops once playback pauses
	 * or stops, and it also stops when seekBar is null, which onStop sets. A position of -1 is
	 * still given to the seek bar, but the label shows 0:00.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						String message = FormatUtils.formatMilliseconds(position);
						// The label is found lazily and cached; it stays null if the layout has no
						// such view, and then only the seek bar is updated.
						if (currentTimeView == null) {
							currentTimeView = (TextView) findViewById(R.id.time_current);
						}
						if (currentTimeView != null) {
							currentTimeView.setText(message);
						}
					}
					else {
						seekBar.setProgress(position);
						if (currentTimeView == null) {
							currentTimeView = (TextView) findViewById(R.id.time_current);
						}
						if (currentTimeView != null) {
							currentTimeView.setText("0:00");
						}
					}
					if (audioService.isPlaying()) {
						// Posting through the seek bar runs the next tick on the UI thread; only
						// one tick per second is queued per run.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
			}
		}
	};
	/**
	 * The visibility that blinkTask applies on its next run; each run flips it.
	 */
	private boolean blinkHelper = false;

	// toggles the current time view on and off
	private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			// Each run flips the label once, so two runs make one blink; nothing changes until the
			// label has been found.
			if (currentTimeView != null) {
				if (blinkHelper) {
					currentTimeView.setVisibility(View.VISIBLE);
				}
				else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				blinkHelper = !blinkHelper;
			}
		}
	});

	/**
	 * The inflated body of the track info dialog, kept so onPrepareDialog can fill it and
	 * onSaveInstanceState can read its scroll offset.
	 */
	private View trackInfoView;

	/**
	 * The latest reconcile task; each service connection or cache LOADED broadcast replaces it,
	 * and onStop cancels it.
	 */
	private CacheRefreshTask cacheRefreshTask;

	/**
	 * True from the moment onStart starts and binds the cache service until onStop unbinds it, so
	 * a second onStart before the connection arrives does not bind twice.
	 */
	private boolean cacheStarted;

	/**
	 * Volatile and compared by isNewHtml: a live stream whose URI equals it skips the status
	 * download. It is restored from and saved under LastBad7Html.
	 */
	volatile String lastBadHtml;
	/**
	 * The item whose info is being fetched behind the progress dialog; it is saved as a parcelable
	 * so a recreated activity knows a fetch was in flight.
	 */
	AudioItem pendingItem;
	/**
	 * The running info task; cancelling the progress dialog or destroying the activity cancels it
	 * with interruption.
	 */
	TrackInfoTask infoTask;
	private String statusText;

	private TextView trackTitleView;

	/**
	 * The track info dialog contents: showTrackInfo fills them, onPrepareDialog shows them,
	 * onSaveInstanceState stores them and onCreate restores them, so the dialog can come back
	 * after rotation.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * True from onRetainCustomNonConfigurationInstance until the next onPause.
	 */
	private boolean retainedInstance;

	/**
	 * Created on the thread that builds the activity, the main thread, so runnables posted from
	 * background callbacks run on the UI thread.
	 */
	private final Handler handler = new Handler();

	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The service is taken from the binder's reference field; the null check below allows
			// for that reference being empty.
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			audioBound2 = true;
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				// If the service has no playlist or an empty one, it takes this one. If it already
				// holds the same playlist, the activity adopts the service's instance, so both
				// share one current index and state, and points the adapter at it. A different
				// non-empty list in the service is left alone.
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
				} else if (playlist.isSamePlaylist(servicePlaylist)) {
					playlist = servicePlaylist;
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
					PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
				// Cache statuses depend on what the service plays, so they are reconciled again
				// now that the service is known.
				cacheRefreshTask = new CacheRefreshTask();
				if (cacheRefreshTask != null) {
					cacheRefreshTask.execute(new Void[0]);
				}
				// An index from the launching intent takes precedence over autoPlayPending, which
				// plays the first track. Both are cleared so a reconnect does not start playback
				// again.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				}
				else if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
			}
			// The goto-current-track item depends on the service's playlist, so the menu is
			// rebuilt.
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; audioService keeps its last value until onStop or
			// onDestroy.
			audioBound2 = false;
		}
	};
	private boolean audioBound2 = false;
	private boolean audioBinding = false;

	private AudioService audioService;

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			cacheBound = true;
			// Calls mergeAndDelete on the shared audio_cache.dat, then makes this screen's own
			// cache file current. onStart repeats both calls when the service is already bound.
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604918293_c249b67eff_cache.dat");
			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
				audioService.setAutoPlay(true);
			}
			// Giving the adapter the cache lets rows show download status; the disconnect callback
			// and onStop set it back to null.
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache(audioCacheService);
			}
			cacheRefreshTask = new CacheRefreshTask();
			if (cacheRefreshTask != null) {
				cacheRefreshTask.execute(new Void[0]);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			// Only the listener and the adapter's cache are cleared here; audioCacheService stays
			// set until onStop.
			cacheListener = null;
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache(null);
			}
		}
	};

	private SetRingtoneReceiver ringtoneReceiver;
	private boolean cacheBound;
	private AudioCacheService audioCacheService;

	/**
	 * The intent carries only the file name, so the playlist itself goes to the manager through
	 * its static current-playlist slot, set just before the service is started. The manager
	 * answers with a PLAYLIST_SAVED broadcast.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918293_c249b67eff.PlaylistManager.action.SAVE", null, this, Podcast_1604918293_c249b67eff_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604918293_c249b67eff_playlist.json");
		Podcast_1604918293_c249b67eff_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * The caller's request code keeps this PendingIntent apart from others aimed at the same
	 * service, since PendingIntents differing only in extras would otherwise be reused. Flags are
	 * 0.
	 */
	static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int index, String title, int playTrackRequestCode) {
		Intent playIntent = createPlayIntent(context, playlist, index, title);
		return PendingIntent.getService(context, playTrackRequestCode, playIntent, 0);
	}

	/**
	 * Builds a PLAY intent with the track index, player type 2, the playlist id when there is a
	 * playlist, the manager's action prefix and an optional non-empty title. It also nests a
	 * PendingIntent for a LOAD of this screen's playlist file, with a fresh code from
	 * RequestCodes.next().
	 */
	private static Intent createPlayIntent(Context context, Playlist playlist, int index, String title) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		}
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604918293_c249b67eff_PlaylistManager.getActionPrefix());
		if (title != null && !title.isEmpty()) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		}
		Intent loadPlaylist = Podcast_1604918293_c249b67eff_PlaylistManager.createLoadIntent(context, "Podcast_1604918293_c249b67eff_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadPlaylist, 0));
		return intent;
	}

	/**
	 * Builds the share text for one item and always wraps it in the listening_to string. A null
	 * item gives empty text, and an empty title gives just the URI. Example: title Ep, album A, no
	 * artist and a year give "Ep (A, <date>) <uri>"; with only a year the parentheses hold the
	 * date alone.
	 */
	private String buildNowPlayingText(AudioItem currentTrack) {
		String text = "";
		if (currentTrack != null) {
			String title = currentTrack.title;
			if (title == null || title.length() <= 0) {
				if (currentTrack.uri != null && currentTrack.uri.length() > 0) {
					text = currentTrack.uri;
				}
			}
			else {
				String album = currentTrack.album;
				String artist = currentTrack.artist;
				String year = currentTrack.year;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist;
						}
						if (hasYear) {
							// The year field goes through DateParser and is shown as an
							// abbreviated date with DateUtils, in the device's date format.
							Date when = DateParser.parse(year);
							title += ", " + DateUtils.formatDateTime(this, when.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else {
						if (hasArtist) {
							title += artist;
							if (hasYear) {
								Date when = DateParser.parse(year);
								title += ", " + DateUtils.formatDateTime(this, when.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						}
						else {
							if (hasYear) {
								Date when = DateParser.parse(year);
								title += DateUtils.formatDateTime(this, when.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						}
					}
					title += ")";
				}
				// The title part gets a trailing space only when it is not empty, and the URI is
				// always appended after it.
				text = (title.length() > 0 ? title + " " : title) + currentTrack.uri;
			}
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * maxAgeMillis limits how old the saved file may be for the manager to use it. Callers pass
	 * 86400000, which is 24 hours, or 0 when track info was pending.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918293_c249b67eff.PlaylistManager.action.LOAD", null, this, Podcast_1604918293_c249b67eff_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604918293_c249b67eff_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	private Toast toast = null;

	private AudioCacheServiceReceiver cacheReceiver;

	private AudioServiceReceiver audioReceiver;

	private PlaylistManagerReceiver playlistReceiver;

	private boolean autoPlayPending;

	/**
	 * Applies the mode to the service, if bound, and to the playlist, then stores its name under
	 * REPEAT_MODE with a synchronous commit. One Toast is reused, so repeated taps replace the
	 * text instead of queueing toasts.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putString("REPEAT_MODE", repeatMode.name());
				prefsEdit.commit();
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

	/**
	 * Both buttons share one listener, which tells them apart by the which argument. A back press
	 * or an outside tap goes to cancelListener instead.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
	}

	private int displayRotation = -1;

	private int autoPlayTrack = -1;

	/**
	 * True only for a non-null URI that differs from lastBadHtml; a null URI gives false.
	 */
	private boolean isNewHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Clearing gotoCurrentItem keeps a later onCreateOptionsMenu from expanding the item again.
	 */
	private void collapseRefreshItem() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		gotoCurrentItem = false;
	}

	/**
	 * Parks the request, then asks for storage permission: through a rationale dialog when the
	 * platform says one is due, otherwise directly. Either way the group is the request code, and
	 * the answer comes to onRequestPermissionsResult. If the permission is already held, the group
	 * is mapped to a RingtoneManager type and setRingtone runs at once.
	 */
	private void requestWriteStorage(int ringtoneType, int index) {
		pendingPermissionGroup = ringtoneType;
		pendingPermissionItem = index;
		if (ContextCompat.checkSelfPermission(Podcast_1604918293_c249b67eff.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(Podcast_1604918293_c249b67eff.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// The group is read from the field here because the dialog answers
								// later; a cancel or negative answer clears the parked request.
								ActivityCompat.requestPermissions(Podcast_1604918293_c249b67eff.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionGroup);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								pendingPermissionGroup = -1;
								pendingPermissionItem = -1;
								break;

							default:
								pendingPermissionGroup = -1;
								pendingPermissionItem = -1;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermissionGroup = -1;
						pendingPermissionItem = -1;
					}
				});
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionGroup);
			}
		} else {
			// A group other than the three save values matches no case and only clears the parked
			// request.
			switch (ringtoneType) {
				case CONTEXTMENU_GROUP_SAVE_RINGTONE:
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					break;

				case CONTEXTMENU_GROUP_SAVE_NOTIFICATION_SOUND:
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					break;

				case CONTEXTMENU_GROUP_SAVE_ALARM_SOUND:
					setRingtone(index, RingtoneManager.TYPE_ALARM);
					break;
			}

			pendingPermissionGroup = -1;
			pendingPermissionItem = -1;
		}
	}

	/**
	 * The text is kept in statusText even when the view is missing, so onSaveInstanceState can
	 * store it and onCreate can reapply it.
	 */
	private void setTrackTitle(String status) {
		statusText = status;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(status);
		}
	}

	/**
	 * After confirmation, opens the system write-settings screen for this package with request
	 * code 50. onActivityResult then checks the permission again and, if it is granted, continues
	 * to requestWriteStorage with the parked values.
	 */
	private void requestWriteSettings(final int ringtoneType, final int index) {
		pendingPermissionGroup = ringtoneType;
		pendingPermissionItem = index;
		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						// The package URI makes the settings screen open on this app's own entry.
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
	 * The checks run in order: mounted storage, a playlist, a valid index, not a live stream, and
	 * telephony when the type is a ringtone. Each failure shows its own toast. On success, the
	 * item, the playlist folder and the type go to SetRingtoneService, whose result broadcasts
	 * SetRingtoneReceiver receives.
	 */
	private void setRingtone(int index, int ringtoneType) {
		if (isExternalStorageMounted()) {
			Playlist currentPlaylist = playlist;
			if (currentPlaylist != null) {
				AudioItem currentItem = null;
				if (currentPlaylist.isValidIndex(index)) {
					currentItem = currentPlaylist.getItem(index);
				}
				if (currentItem != null) {
					// A live stream has no file to save, so the type label goes into the toast
					// instead.
					if (currentItem.type.isLiveStream()) {
						Toast.makeText(Podcast_1604918293_c249b67eff.this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(Podcast_1604918293_c249b67eff.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(Podcast_1604918293_c249b67eff.this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", currentItem);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(Podcast_1604918293_c249b67eff.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Podcast_1604918293_c249b67eff.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(Podcast_1604918293_c249b67eff.this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sets the playlist's current index, then looks up the item through the adapter, so the
	 * adapter must show this same playlist. Nothing is sent without that item or without a bound
	 * service. The index and the stored resume position go to the service; trackTitleView is
	 * reset, and the service is bound if it is not bound yet.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		AudioItem currentItem = null;
		if (adapter != null) {
			currentItem = adapter.getItem(index);
		}
		if (currentItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
				if (audioCacheService != null) {
					// A negative stored position means there is none, so SEEK_TO is left out and
					// playback starts from the beginning.
					int seekTo = audioCacheService.getPosition(currentItem.uri);
					if (seekTo >= 0) {
						intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
					}
				}
				startService(intent);
				trackTitleView = null;
				if (!audioBound2) {
					audioBinding = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to their label strings; any other type throws
	 * IllegalArgumentException. The callers here pass only these three.
	 */
	private String getRingtoneTypeLabel(int ringtoneType) {
		int messageIndex;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				messageIndex = R.string.ringtone;
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				messageIndex = R.string.notification_sound;
				break;

			case RingtoneManager.TYPE_ALARM:
				messageIndex = R.string.alarm_sound;
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
		}
		return getString(messageIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Lower-cases the activity type and appends _event, giving podcast_event.
	 */
	private static String eventName() {
		String eventName = "Podcast";
		eventName = eventName.toLowerCase() + "_event";
		return eventName;
	}

	/**
	 * Gives the manager a playlist built from an expander with this screen's id, manual source,
	 * shuffle and repeat modes, and the episode activity class. It then sends EXPAND with the
	 * resource ids of the four track arrays and the file name, and SAVE_AFTER_EXPANDING asks the
	 * manager to save the result. The outcome comes back to PlaylistManagerReceiver as
	 * PLAYLIST_EXPANDED or ERROR, while the refresh item shows progress.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918293_c249b67eff.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604918293_c249b67eff_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		// The same id string as the playlist built in onCreate's non-expandable branch.
		expander.id = "Podcast_1604918293_c249b67eff/podcast_playlist_137";
		expander.source = Playlist.PlaylistSource.MANUAL;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604918293_c249b67eff_Episode";
		Podcast_1604918293_c249b67eff_PlaylistManager.setCurrentPlaylist(expander.build());
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604918293_c249b67eff_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604918293_c249b67eff_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604918293_c249b67eff_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604918293_c249b67eff_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604918293_c249b67eff_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		expandRefreshItem();
	}

	/**
	 * Creates the adapter once and afterwards only swaps its playlist and cache, then restores the
	 * scroll position. Auto-play fires only when the service is stopped, or paused on a different
	 * playlist, so it never interrupts what is playing. Once both objects exist, autoPlayTrack and
	 * autoPlayPending are cleared whether or not a track was started.
	 */
	private void refreshAdapter() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604918293_c249b67eff));
		}
		else {
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
				if (audioCacheService != null) {
					adapter.setCache(audioCacheService);
				}
			}
		}
		restoreScrollPosition();
		Playlist playlist = this.playlist;
		AudioService audioService = this.audioService;
		// Without a playlist or a service the auto-play request stays pending; onServiceConnected
		// handles it once the service arrives.
		if (playlist == null || audioService == null) {
			return;
		}
		if (autoPlayTrack >= 0) {
			boolean audioAlsoPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
			if (audioService.isStopped() || (audioService.isPaused() && !audioAlsoPlaying)) {
				playTrack(autoPlayTrack);
			}

			autoPlayTrack = -1;
		}
		else if (autoPlayPending) {
			boolean audioAlsoPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
			if (audioService.isStopped() || (audioService.isPaused() && !audioAlsoPlaying)) {
				playTrack(0);
			}
		}
		else {
			return;
		}
		autoPlayPending = false;
	}

	/**
	 * Starts from SEQUENTIAL; the lookup in the playlist, then in the service, is reached only
	 * when that starting value is null.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		//noinspection ConstantConditions
		if (shuffleMode == null) {
			Playlist currentPlaylist = playlist;
			if (currentPlaylist != null) {
				shuffleMode = currentPlaylist.shuffleMode;
			}
			else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			}
			else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Without a saved index the default 0 scrolls to the top, which is what a first visit gets.
	 */
	private void restoreScrollPosition() {
		SharedPreferences savedState = getPreferences(MODE_PRIVATE);
		if (savedState != null) {
			int listIndex = savedState.getInt(KEY_LISTINDEX, 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, and that
	 * case is stored as 0. The playlist's state name and current index are stored alongside, and
	 * commit writes them before onPause returns.
	 */
	private void saveScrollPosition() {
		if (layoutManager != null) {
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == -1) {
				listIndex = 0;
			}
			SharedPreferences savedState = getPreferences(MODE_PRIVATE);
			if (savedState != null) {
				SharedPreferences.Editor editor = savedState.edit();
				if (editor != null) {
					editor.putInt(KEY_LISTINDEX, listIndex);
					Playlist currentPlaylist = playlist;
					if (currentPlaylist != null) {
						editor.putString(KEY_PLAYER_STATE, currentPlaylist.state.name());
						editor.putInt(KEY_PLAYED_INFO, currentPlaylist.getCurrentIndex());
					}

					editor.commit();
				}
			}
		}
	}

	/**
	 * True only when both objects exist and the service holds the same playlist as this screen;
	 * prev, next and AudioServiceReceiver rely on it.
	 */
	private boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Before API 23 the write-settings permission is granted at install time, so the check only
	 * asks Settings.System.canWrite on M and later.
	 */
	private boolean canWriteSettings() {
		boolean canWrite = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWrite = Settings.System.canWrite(this);
		}
		else {
			canWrite = true;
		}
		return canWrite;
	}

	/**
	 * Defaults to true when no TelephonyManager is available; PHONE_TYPE_NONE marks a device
	 * without a phone radio, where ringtones cannot be set.
	 */
	private boolean hasTelephony() {
		boolean hasTelephony = true;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			hasTelephony = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return hasTelephony;
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * If the menu does not exist yet, the expansion is deferred through gotoCurrentItem until
	 * onCreateOptionsMenu runs.
	 */
	private void expandRefreshItem() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			gotoCurrentItem = false;
		}
		else {
			gotoCurrentItem = true;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Dispatches on the view id. Play starts the service at the playlist's current index, or 0
	 * without a playlist; pause and stop send their actions. Prev and next command the service
	 * only while it plays this playlist; otherwise they just move the playlist's current index and
	 * redraw the rows.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					startService(intent);
					eventName();
					getString(R.string.Podcast_1604918293_c249b67eff_activity_title);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.next(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle) {
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
					shuffleMode = Playlist.ShuffleMode.SHUFFLE;
					String message = getString(R.string.audio_shuffle_is_on);
				}
				else {
					shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
					String message = getString(R.string.audio_shuffle_is_off);
				}
			}
			else if (id == R.id.indicator_repeat) {
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				switch (repeatMode) {
					case OFF:
						repeatMode = Playlist.RepeatMode.ONE_TRACK;
						String message = getString(R.string.repeating_current_song);
						setRepeatMode(repeatMode, message);
						break;

					case ONE_TRACK:
						repeatMode = Playlist.RepeatMode.ALL_TRACKS;
						message = getString(R.string.repeating_all_songs);
						setRepeatMode(repeatMode, message);
						break;

					case ALL_TRACKS:
						repeatMode = Playlist.RepeatMode.OFF;
						message = getString(R.string.repeat_is_off);
						setRepeatMode(repeatMode, message);
						break;
				}
			}
		}
	}

	/**
	 * The item id is the track position, so -1 means the item did not come from the row menu and
	 * goes to super. Unknown groups also go to super. Handled groups return true even when their
	 * checks stopped them from acting.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = false;
		int index = item.getItemId();
		if (index != -1) {
			int group = item.getGroupId();
			switch (group) {
				case CONTEXTMENU_GROUP_SAVE_RINGTONE:
					if (ringtoneEnabled) {
						// The write-settings permission is checked first; requestWriteSettings
						// returns to requestWriteStorage through onActivityResult once it is
						// granted.
						if (canWriteSettings()) {
							requestWriteStorage(CONTEXTMENU_GROUP_SAVE_RINGTONE, index);
						} else {
							requestWriteSettings(CONTEXTMENU_GROUP_SAVE_RINGTONE, index);
						}
					}
					break;

				case CONTEXTMENU_GROUP_SAVE_NOTIFICATION_SOUND:
					if (notificationEnabled) {
						if (canWriteSettings()) {
							requestWriteStorage(CONTEXTMENU_GROUP_SAVE_NOTIFICATION_SOUND, index);
						} else {
							requestWriteSettings(CONTEXTMENU_GROUP_SAVE_NOTIFICATION_SOUND, index);
						}
					}
					break;

				case CONTEXTMENU_GROUP_SAVE_ALARM_SOUND:
					if (alarmEnabled) {
						if (canWriteSettings()) {
							requestWriteStorage(CONTEXTMENU_GROUP_SAVE_ALARM_SOUND, index);
						}
						else {
							requestWriteSettings(CONTEXTMENU_GROUP_SAVE_ALARM_SOUND, index);
						}
					}
					break;

				case CONTEXTMENU_GROUP_SHARE:
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem item2 = playlist.getItem(index);
							if (item2 != null) {
								String message = buildNowPlayingText(item2);
								// Falls back to the activity title when the built text is empty.
								if (message.length() == 0) {
									message = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
								}
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
							} else {
								Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
								toast.show();
							}
						} else {
							Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
							toast.show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;

				// Only records the item and shows the progress dialog; onPrepareDialog starts the
				// actual fetch.
				case CONTEXTMENU_GROUP_SHOW_DESCRIPTION:
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null) {
							pendingItem = item2;
							showDialog(DIALOG_PROGRESS);
						}
					}
					break;

				// Only remote, non-live items can be downloaded. The PendingIntent plays this
				// index once the download finishes. With a bound cache the call is direct;
				// otherwise a DOWNLOAD intent carrying the same URI and PendingIntent starts the
				// cache service.
				case CONTEXTMENU_GROUP_DOWNLOAD_AND_PLAY:
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null && item2.isRemote() && !item2.type.isLiveStream()) {
							int playTrackRequestCode = RequestCodes.next();
							PendingIntent autoPlayIntent = createPlayPendingIntent(this, playlist, index, item2.title, playTrackRequestCode);
							if (autoPlayIntent != null) {
								if (audioCacheService != null) {
									audioCacheService.download(item2.uri, false, true, autoPlayIntent);
								} else {
									Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item2.uri);
									intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
									intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoPlayIntent);
									startService(intent);
								}
								eventName();
								getString(R.string.Podcast_1604918293_c249b67eff_activity_title);
							} else {
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}
					break;

				// The same route as download-and-play, without the autoplay PendingIntent.
				case CONTEXTMENU_GROUP_DOWNLOAD:
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null && item2.isRemote() && !item2.type.isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(item2.uri, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item2.uri);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;

				case CONTEXTMENU_GROUP_CANCEL_DOWNLOAD:
					// Cancelling needs the bound cache service; without one the item is ignored.
					if (playlist != null && audioCacheService != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null) {
							audioCacheService.cancelDownload(item2.uri);
						}
					}
					break;

				// Both entries play through playTrack with the same index; streaming versus
				// playing is decided by the service and the cache.
				case CONTEXTMENU_GROUP_STREAM:
				case CONTEXTMENU_GROUP_PLAY:
					playTrack(index);
					eventName();
					getString(R.string.Podcast_1604918293_c249b67eff_activity_title);
					break;

				// Acts only when the row is the service's current track of this same playlist; a
				// pause for any other row is ignored.
				case CONTEXTMENU_GROUP_PAUSE:
					if (audioService != null && playlist != null) {
						boolean audioAlsoPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
						if (audioAlsoPlaying && playlist.isCurrentIndex(index)) {
							audioService.playerType = 2;
							audioService.setAutoPlay(true);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;

				case CONTEXTMENU_GROUP_STOP:
					if (audioService != null && playlist != null) {
						boolean audioAlsoPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
						if (audioAlsoPlaying && playlist.isCurrentIndex(index)) {
							audioService.playerType = 2;
							audioService.setAutoPlay(true);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;

				// On the current track the service seeks to 0 and the stored cache position is
				// reset; on another track only the stored position is reset. Rows are redrawn only
				// when something changed, which needs the cache service for non-current tracks.
				case CONTEXTMENU_GROUP_REWIND:
					if (audioService != null && playlist != null) {
						boolean audioAlsoPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
						boolean needUpdate = false;

						if (audioAlsoPlaying && playlist.isCurrentIndex(index)) {
							audioService.playerType = 2;
							audioService.setAutoPlay(true);

							audioService.seekTo(0);

							if (audioCacheService != null) {
								audioCacheService.setPosition(playlist.getUri(index), 0);
							}
							needUpdate = true;
						}
						else {
							if (audioCacheService != null) {
								audioCacheService.setPosition(playlist.getUri(index), 0);
								needUpdate = true;
							}
						}
						if (needUpdate) {
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;

				// Deletes the cached copy through the bound cache, or through a DELETE intent when
				// the cache is not bound.
				case CONTEXTMENU_GROUP_DELETE:
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null) {
							if (audioCacheService != null) {
								audioCacheService.delete(item2.uri);
							} else {
								Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item2.uri);
								startService(intent);
							}
						}
					}
					break;

				default:
					return super.onContextItemSelected(item);
			}
			result = true;
		}
		else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Sets up the list, restores the saved fields, and reads AutoPlayTrack from the launching
	 * intent only on a fresh start. If the manager is idle, an expandable playlist is loaded and a
	 * plain one is built straight from the four arrays. If the manager is busy, the screen waits
	 * for its broadcast and shows progress while it is expanding.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		boolean anonymous = false;
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604918293_c249b67eff_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// Tells the RecyclerView that adapter changes never change its own size, so it can skip a
		// relayout of itself.
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// True when a track info fetch was in flight when the state was saved.
			anonymous = pendingItem != null;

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
			// The menu flags are restored here because onCreateOptionsMenu runs after onCreate.
			gotoCurrentItem = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			downloadItem = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		if ((intent != null) && (savedInstanceState == null)) {
			// Only a fresh launch reads the auto-play index; after recreation the saved state wins
			// and the track is not started again.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayPending = false;
		if (!Podcast_1604918293_c249b67eff_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604918293_c249b67eff_track_types, R.array.Podcast_1604918293_c249b67eff_track_files);
			if (playlistExpandable) {
				downloadItem = true;
				// 86400000 ms is 24 hours. With track info showing or pending the age drops to 0.
				long maxAge = 86400000;
				if (showingTrackInfo || anonymous) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			} else {
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Podcast_1604918293_c249b67eff/podcast_playlist_137";
				// A playlist that needs no expansion is built in place from the file, title,
				// description and type arrays, and shown at once.
				Playlist.PlaylistExpander tracks = expander.addTracks(this, R.array.Podcast_1604918293_c249b67eff_track_files, R.array.Podcast_1604918293_c249b67eff_track_titles, R.array.Podcast_1604918293_c249b67eff_track_descriptions, R.array.Podcast_1604918293_c249b67eff_track_types);
				tracks.source = Playlist.PlaylistSource.MANUAL;
				tracks.shuffleMode = getShuffleMode();
				tracks.repeatMode = Playlist.RepeatMode.OFF;
				tracks.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604918293_c249b67eff_Episode";
				playlist = tracks.build();
				refreshAdapter();
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604918293_c249b67eff_track_types, R.array.Podcast_1604918293_c249b67eff_track_files);
				downloadItem = playlistExpandable;
			}
			// When the manager is already busy, only the progress item is restored; the pending
			// load or expand will answer with a broadcast.
			if (Podcast_1604918293_c249b67eff_PlaylistManager.isExpanding(this)) {
				expandRefreshItem();
			}
		}

		// Hardware volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, adLayout);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// The display rotation at creation is stored in displayRotation.
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Called once per id until removeDialog. The progress dialog's cancel cancels the task and
	 * removes the dialog, so the next showDialog builds a fresh one. The track info dialog keeps
	 * its inflated view in trackInfoView for onPrepareDialog and for saving its scroll.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		Activity activity = this;
		switch (id) {
			case DIALOG_PROGRESS: {
				ProgressDialog progressDialog = new ProgressDialog(activity);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cleanup runs only when a task exists; a cancel before the task is set
						// dismisses the dialog but keeps pendingItem.
						if (infoTask != null) {
							infoTask.cancel(true);
							infoTask = null;
							pendingItem = null;
							removeDialog(DIALOG_PROGRESS);
						}
					}
				});
				dlg = progressDialog;
				break;
			}

			case DIALOG_TRACK_INFO: {
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);

				dlg = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Both OK and cancel clear showingTrackInfo, so the dialog is not rebuilt
						// after the next rotation.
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

			default:
				dlg = super.onCreateDialog(id);
				break;
		}
		return dlg;
	}

	/**
	 * Pins share with an icon or removes it. It keeps the refresh item while downloadItem is set,
	 * applying any deferred progress expansion, and removes it otherwise.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (showShareAction) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareMenuItem != null) {
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		if (downloadItem) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (gotoCurrentItem) {
				expandRefreshItem();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(inflater, menu);
	}

	/**
	 * Cancels the info task with interruption and drops the service reference; the bindings
	 * themselves were released in onStop.
	 */
	@Override
	public void onDestroy() {
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;

		audioService = null;

		super.onDestroy();
	}

	/**
	 * Refresh saves the scroll position, then expands the playlist again. The repeat items need a
	 * playlist, and stop needs a bound service. Ids not handled here, including the shuffle items,
	 * leave result false and go to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		int id = item.getItemId();
		Activity activity = this;
		switch (id) {
			case R.id.refresh:
				saveScrollPosition();
				expandPlaylist();
				eventName();
				getString(R.string.Podcast_1604918293_c249b67eff_activity_title);
				result = true;
				break;

			case R.id.shuffle_mode_off: {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				break;
			}

			case R.id.shuffle_mode_on: {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				break;
			}

			case R.id.repeat_mode_off:
				if (playlist != null) {
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
					setRepeatMode(repeatMode, null);
					result = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, null);
					result = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode, null);
					result = true;
				}
				break;

			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, activity, audioService.getClass());
					startService(intent);
				}
				result = true;
				break;

			case R.id.share: {
				String message = "";
				// The share text comes from the service's now-playing text plus its item URI when
				// the service is prepared; otherwise from the playlist's current item; and as a
				// last resort from the activity title.
				if (audioService != null && audioService.isPrepared()) {
					String title = audioService.getNowPlayingText();
					// A service text equal to the no_track string counts as nothing playing.
					if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
						message = getString(R.string.listening_to, title);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null) {
						if (message.length() > 0) {
							message += " ";
						}
						message += currentItem.uri;
					}
				}
				else if (playlist != null && playlist.getCurrentIndex() != -1) {
					AudioItem item2 = playlist.getCurrentItem();
					message = buildNowPlayingText(item2);
				}
				if (message.length() == 0) {
					message = getString(R.string.listening_to, ActivityUtils.getActivityTitle(activity, selectedIndex));
				}
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
				startActivity(shareIntent);
				result = true;
				break;
			}

			case R.id.goto_current_track:
				if (playlist != null && audioService != null) {
					boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
					int trackIndex = playlist.getCurrentIndex();
					// The break inside the if skips the toast; every other path falls through and
					// shows no_current_track.
					if (playingThis && trackIndex != -1) {
						Intent gotoIntent = new Intent(this, Podcast_1604918293_c249b67eff_Episode.class);
						gotoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						gotoIntent.putExtra("TRACK_INDEX", trackIndex);
						Podcast_1604918293_c249b67eff_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(gotoIntent);
						result = true;
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;

			case R.id.preferences: {
				startActivity(new Intent(this, PodcastPreferences.class));
				result = true;
				break;
			}
		}
		return result || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The scroll position and playlist state are saved every time the screen leaves the
		// foreground.
		saveScrollPosition();
		retainedInstance = false;
	}

	/**
	 * Runs on every showDialog. For track info, the title falls back to track_has_no_title. Each
	 * of the artist, album, year, status and description sections is shown only when its text is
	 * non-empty, and is GONE otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dlg) {
		super.onPrepareDialog(id, dlg);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					final String titleText = (trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title);
					title.setText(titleText);
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artist != null) {
						artist.setText(trackInfoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artist != null) {
						artist.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (album != null) {
						album.setText(trackInfoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (album != null) {
						album.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (year != null) {
						year.setText(trackInfoYear);
						year.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (year != null) {
						year.setVisibility(View.GONE);
					}
				}

				View shoutCastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutCastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutCast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutCastHeading != null) {
						shoutCastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutCastLine != null) {
						shoutCastLine.setVisibility(View.VISIBLE);
					}
					if (shoutCast != null) {
						shoutCast.setText(trackInfoShoutcast);
						shoutCast.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutCastHeading != null) {
						shoutCastHeading.setVisibility(View.GONE);
					}
					if (shoutCastLine != null) {
						shoutCastLine.setVisibility(View.GONE);
					}
					if (shoutCast != null) {
						shoutCast.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (description != null) {
						description.setText(trackInfoDescription);
						description.setVisibility(View.VISIBLE);
						final ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollview != null) {
							// The scroll is posted so it runs after layout, when the saved offset
							// can be reached.
							scrollview.post(new Runnable() {
								@Override
								public void run() {
									scrollview.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (description != null) {
						description.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_PROGRESS) {
			// Live streams download station status through Downloader unless their URI equals
			// lastBadHtml. Assets are read with AssetInfoTask from a file descriptor, and other
			// files with MetadataLoadTask. Both metadata paths pass an empty result to
			// showTrackInfo. Without a pending item the dialog is removed in a posted runnable,
			// after this method returns.
			final AudioItem item = pendingItem;
			if (item != null) {
				if (item.type.isLiveStream()) {
					if (isNewHtml(item.uri)) {
						pendingItem = item;
						Downloader listener = new Downloader(new Downloader.DownloadListener2() {
							@Override
							public void onDownloadComplete(DownloadResult result) {
								showTrackInfo(item, result);
							}
						});
						infoTask = listener;
						listener.execute(new String[]{item.uri});
					}
					else {
						showTrackInfo(item, DownloadResult.empty());
					}
				}
				else {
					pendingItem = item;
					// showTrackInfo takes a stream status; file tags carry none, so it gets the empty one.
					final MetadataListener fListener = new MetadataListener() {
						@Override
						public void onMetadataLoaded(TrackInfo result) {
							showTrackInfo(item, DownloadResult.empty());
						}
					};
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(fListener);
						infoTask = assetTask;
						try {
							String path = item.uri;
							String assetDir = playlist != null ? playlist.folder : null;
							// An asset path is prefixed with the playlist folder; an empty or
							// missing folder leaves the URI as it is.
							if (assetDir != null && !"".equals(assetDir)) {
								path = assetDir + "/" + path;
							}
							// openFd throws when the asset is missing or stored compressed. The
							// info is then shown with an empty result, posted to the UI thread.
							AssetFileDescriptor fd = getAssets().openFd(path);
							assetTask.execute(new AssetFileDescriptor[]{fd});
						} catch (IOException exception) {
							exception.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										showTrackInfo(item, DownloadResult.empty());
									}
								});
							}
						}
					} else {
						MetadataLoadTask listener = new MetadataLoadTask(fListener);
						infoTask = listener;
						listener.execute(new String[]{item.uri});
					}
				}
			} else {
				Handler handler = this.handler;
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(DIALOG_PROGRESS);
						}
					});
				}
			}
		}
	}

	/**
	 * May be called from a background task. The task state is cleared at once, and the rest runs
	 * on the UI thread. With a real result the title becomes the item title, two line breaks, then
	 * the song title, as in News, blank line, Live. The status text lists online state, listeners,
	 * peak, maximum and bitrate. Without one, the plain title and empty status are used.
	 */
	private void showTrackInfo(final AudioItem item, final DownloadResult result) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_PROGRESS);
					if (result != null && result != DownloadResult.empty()) {
						String eol = System.getProperty("line.separator");
						trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + eol + eol + result.getSongTitle() : item.title;
						trackInfoShoutcast = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + eol + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + eol + getString(R.string.metadata_peak_listeners, result.peakListeners) + eol + getString(R.string.metadata_max_listeners, result.maxListeners) + eol + getString(R.string.metadata_bitrate, result.bitrate);
					}
					else {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					// The isNewHtml result is not used here.
					isNewHtml(item.uri);
				}
			});
		}
	}

	// hands the new playlist to the audio service, keeping the service's current track if it plays the same list
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				// When the service's list does not match this screen's but is the same playlist as
				// newPlaylist, the playing position is carried over. The service's index is kept
				// if newPlaylist holds the playing item there; otherwise the item is searched by
				// identity, then by URI. An index of -1 or out of range leaves newPlaylist's index
				// alone.
				Playlist.prepare();
				if (!currentPlaylist.matches(playlist)) {
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
						// A service playing some other playlist is left untouched, and newPlaylist
						// is not handed over.
						return;
					}
					int playingIndex = currentPlaylist.getCurrentIndex();
					if (playingIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(playingIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							playingIndex = newPlaylist.indexOf(currentItem);
							if (playingIndex == -1) {
								playingIndex = newPlaylist.indexOfUri(currentItem.uri);
							}
						} else {
							playingIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(playingIndex)) {
						newPlaylist.setCurrentIndex(playingIndex);
					}
				}
				// The service's playback state is copied so the rows show it, and the service then
				// takes the new list.
				newPlaylist.state = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}

	/**
	 * Goto current track is visible only when the service plays this playlist and the playlist has
	 * a current index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem gotoCurrent = menu.findItem(R.id.goto_current_track);
		if (gotoCurrent != null) {
			boolean playingThis = playlist != null && audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
			int trackIndex = playlist != null ? playlist.getCurrentIndex() : -1;
			boolean enable = playingThis && (trackIndex != -1);
			gotoCurrent.setVisible(enable);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The request code is the save group, so a grant calls setRingtone with the parked position
	 * and the matching type. A denial or an empty result, as when the request is interrupted, does
	 * nothing. The parked request is cleared in every case.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case CONTEXTMENU_GROUP_SAVE_RINGTONE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case CONTEXTMENU_GROUP_SAVE_NOTIFICATION_SOUND:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case CONTEXTMENU_GROUP_SAVE_ALARM_SOUND:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 50: {
				// Returning from the write-settings screen: the outcome is decided by
				// canWriteSettings, not by resultCode. A grant with a parked request continues to
				// the storage step.
				if (canWriteSettings()) {
					if (pendingPermissionGroup != -1 && pendingPermissionItem != -1) {
						requestWriteStorage(pendingPermissionGroup, pendingPermissionItem);
					}
				}
				else {
					pendingPermissionGroup = -1;
					pendingPermissionItem = -1;
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * For an expandable playlist, the ads are reset and the manager's status decides the next
	 * step: EXPANDED expands again, SAVED reloads with the 24-hour age, and other statuses do
	 * nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdLoader.reset();
			PlaylistStatus status = Podcast_1604918293_c249b67eff_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = 86400000;
				loadPlaylist(maxAge);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that the activity is being kept across a configuration change.
		retainedInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * The scroll offset is read from the live dialog view only while track info is shown.
	 * Otherwise the key is left out and onCreate falls back to 0.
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
		outState.putBoolean("StartProgressWhenActionReady", gotoCurrentItem);
		outState.putBoolean("NeedRefreshAction", downloadItem);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Refreshed on every start, so a change made on the preferences screen applies when the
		// user returns.
		playerType = PodcastPreferences.getPlayerType(Podcast_1604918293_c249b67eff.this);

		// audioBinding stays true until onStop, so repeated starts before the connection arrives
		// bind only once.
		if (!audioBound2 && !audioBinding) {
			audioBinding = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheStarted) {
			cacheStarted = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
			// The cache service is started as well as bound, so it keeps running after onStop
			// unbinds it.
			bindService(intent, cacheConnection, BIND_IMPORTANT | BIND_AUTO_CREATE);
		}
		else if (cacheBound && audioCacheService != null) {
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604918293_c249b67eff_cache.dat");
		}

		// Each receiver is registered only when its field is null, and onStop nulls it after
		// unregistering, so starts never stack registrations. All four use LocalBroadcastManager
		// and receive in-process broadcasts only.
		if (cacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				broadcastManager.registerReceiver(cacheReceiver, intentFilter);
			}
		}

		if (audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604918293_c249b67eff.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918293_c249b67eff.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918293_c249b67eff.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918293_c249b67eff.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918293_c249b67eff.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, intentFilter);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable) {
			if (!Podcast_1604918293_c249b67eff_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		// Both audioBound2 and the audioBinding field end up false, so the next onStart binds
		// again.
		if (audioBound2) {
			unbindService(audioConnection);
			boolean audioBinding = false;
			audioBound2 = audioBinding;
			audioBinding = false;
			this.audioBinding = audioBinding;
		}

		// The adapter drops the cache before the cache is released and unbound, so rows do not
		// read a service that is going away.
		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		if (adapter != null) {
			adapter.setCache(null);
		}
		// Called whether or not the cache is bound, with audioCacheService possibly null.
		AudioCacheService.release(this, audioCacheService);
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheStarted = false;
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

		// Cached views are dropped so later lookups find fresh views. A null seekBar also ends
		// progressUpdater at its next tick.
		trackTitleView = null;
		seekBar = null;

		collapseRefreshItem();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Builds the row menu from the item, the cache and the service. Remote items not yet cached
	 * get download, cancel and stream entries by cache status, plus pause, stop and rewind. Local
	 * or cached items get play, pause, stop, rewind and delete by the playlist's state. Share
	 * comes last, and without a cache service it is the only entry.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position) {
		if (playlist == null) {
			return;
		}
		if (!playlist.isValidIndex(position)) {
			return;
		}

		AudioItem currentItem = playlist.getItem(position);
		if (currentItem != null) {
			menu.setHeaderTitle(currentItem.title);
		}
		else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		if (audioCacheService != null) {
			CacheItem.CacheStatus status;
			if (currentItem != null && currentItem.isRemote() && !currentItem.isLocalFile() && !audioCacheService.isCached(currentItem.uri)) {
				if (allowCacheDownload) {
					String uri = currentItem.uri;
					boolean canDownload = false;
					if (audioCacheService != null) {
						status = audioCacheService.getStatus(uri);
						// Download is offered unless the status is QUEUED, DOWNLOADING, DOWNLOADED
						// or PLAYING, and download-and-play is also hidden while STREAMING.
						// Example: status NONE gives download-and-play, download and stream.
						canDownload = status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
					}
					if (canDownload) {
						if (audioCacheService.getStatus(uri) != CacheItem.CacheStatus.STREAMING) {
							menu.add(CONTEXTMENU_GROUP_DOWNLOAD_AND_PLAY, position, 0, R.string.audio_context_menu_download_and_play);
						}
						menu.add(CONTEXTMENU_GROUP_DOWNLOAD, position, 0, R.string.audio_context_menu_download);
					}
				}

				String uri = currentItem.uri;
				boolean downloading = audioCacheService != null && audioCacheService.getStatus(uri) == CacheItem.CacheStatus.DOWNLOADING;
				if (downloading) {
					menu.add(CONTEXTMENU_GROUP_CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
				}

				String uri2 = currentItem.uri;
				boolean canStreamItem = false;
				if (audioCacheService != null) {
					status = audioCacheService.getStatus(uri2);
					// Streaming is offered unless the item is already streaming, downloading,
					// downloaded or playing.
					canStreamItem = status != CacheItem.CacheStatus.STREAMING && status != CacheItem.CacheStatus.DOWNLOADING && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
				}
				if (canStreamItem) {
					menu.add(CONTEXTMENU_GROUP_STREAM, position, 0, R.string.audio_context_menu_stream);
				}
				boolean isCurrentTrack = false;
				if (audioService != null) {
					boolean isPlayingThisPlaylistTrack = playlist.isSamePlaylist(audioService.getPlaylist());
					if (isPlayingThisPlaylistTrack && playlist.isCurrentIndex(position)) {
						isCurrentTrack = true;
					}
				}
				// isCurrentTrack is true only with a non-null audioService, so these calls reach a
				// bound service.
				if (isCurrentTrack && audioService.isPlaying()) {
					menu.add(CONTEXTMENU_GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
				}
				if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
					menu.add(CONTEXTMENU_GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
					if (audioService != null && audioService.getPosition() > 0) {
						menu.add(CONTEXTMENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
					}
				}
				else if (audioCacheService.getPosition(currentItem.uri) > 0) {
					menu.add(CONTEXTMENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
				}
			}
			else {
				boolean isCurrentTrack = false;
				if (audioService != null) {
					boolean isPlayingThisPlaylistTrack = playlist.isSamePlaylist(audioService.getPlaylist());
					if (isPlayingThisPlaylistTrack && playlist.isCurrentIndex(position)) {
						isCurrentTrack = true;
					}
				}
				AudioService.PlaybackState state = playlist.state;
				// Play is shown unless this row is the current track and the playlist state is
				// Playing.
				if (!isCurrentTrack || state != AudioService.PlaybackState.Playing) {
					menu.add(CONTEXTMENU_GROUP_PLAY, position, 0, R.string.audio_context_menu_play);
				}
				if (isCurrentTrack) {
					if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
						menu.add(CONTEXTMENU_GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
					}
					// Stop appears whenever the current track is in any state but Stopped,
					// including Paused and Preparing.
					if (state != AudioService.PlaybackState.Stopped) {
						menu.add(CONTEXTMENU_GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
					}
					if (audioService != null && audioService.getPosition() > 0) {
						menu.add(CONTEXTMENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
					}
				}
				else if (audioCacheService.getPosition(currentItem.uri) > 0) {
					menu.add(CONTEXTMENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
				}

				if (currentItem != null && audioCacheService.isCached(currentItem.uri)) {
					menu.add(CONTEXTMENU_GROUP_DELETE, position, 0, R.string.audio_context_menu_delete);
				}
			}
		}
		if (shareEnabled) {
			menu.add(CONTEXTMENU_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	public final String[] getActivityClasses() {
		// Reads the activity class list from the activity_000_classes array.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Negative positions are ignored. The playlist goes to the episode screen through the
	 * manager's static slot, and the screen opens after the interstitial through IntentLauncher,
	 * with CLEAR_TOP and the position.
	 */
	@Override
	public final void onItemClick(int position) {
		if (position < 0) {
			return;
		}

		final Intent intent = new Intent(this, Podcast_1604918293_c249b67eff_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", position);
		Podcast_1604918293_c249b67eff_PlaylistManager.setCurrentPlaylist(playlist);
		AdLoader.showInterstitial(Podcast_1604918293_c249b67eff.this, new IntentLauncher(Podcast_1604918293_c249b67eff.this, intent));
	}

	@Override
	protected final void applyColors(int scrollState, int totalItemCount) {
		// Stores scrollState in lastSize unless it is -1.
		if (scrollState != -1) {
			lastSize = scrollState;
		}
	}

	@Override
	protected final boolean isHomeActivity() {
		return false;
	}

	@Override
	protected final String getActivityType() {
		return "Podcast";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604918293_c249b67eff_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		// The result comes from the shared ad gate, called with the key none.
		boolean showAd = true;
		showAd = adGate.isEnabled(this, "none");
		return showAd;
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, adLayout);
	}

	/**
	 * DELETED shows a toast only for URIs in this playlist, and STATUS_CHANGE redraws the rows.
	 * LOADED, for either cache file, starts a new reconcile task and redraws. ERROR shows the
	 * message when it is non-empty.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0) {
					if (playlist != null) {
						playlist.indexOfUri(uri);
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0) {
					if (playlist != null) {
						int index = playlist.indexOfUri(uri);
						if (index != -1) {
							Toast.makeText(Podcast_1604918293_c249b67eff.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
						}
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (fileName != null) {
					// Only the shared file and this screen's own file trigger a refresh; loads of
					// other screens' cache files are ignored.
					if (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604918293_c249b67eff_cache.dat")) {
						cacheRefreshTask = new CacheRefreshTask();
						if (cacheRefreshTask != null) {
							cacheRefreshTask.execute(new Void[0]);
						}
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {

			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (message != null && message.length() > 0) {
					Toast.makeText(Podcast_1604918293_c249b67eff.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Every broadcast is ignored while the service is unbound or plays another playlist.
	 * STATE_CHANGED redraws the rows, POSITION_CHANGED updates the seek bar and label when seekBar
	 * is set, and ERROR shows its message as the track title.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean isPlayingThisPlaylist = isPlayingThisPlaylist();
			if (!isPlayingThisPlaylist) {
				return;
			}
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					String message = FormatUtils.formatMilliseconds(seekPosition);
					if (currentTimeView == null) {
						currentTimeView = (TextView) findViewById(R.id.time_current);
					}
					if (currentTimeView != null) {
						currentTimeView.setText(message);
					}
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (message != null) {
					setTrackTitle(message);
				}
			}
		}
	}

	/**
	 * For LOADED and EXPANDED, playingThis is worked out against the old playlist before the swap,
	 * and counts as true when the service has no list. The new list gets repeat OFF and the
	 * current shuffle mode, is synced to the service and shown. LOADED also saves it back.
	 * NOT_LOADED falls back to expanding from the resource arrays.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Podcast_1604918293_c249b67eff.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean playingThis = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist playlist = Podcast_1604918293_c249b67eff_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					Podcast_1604918293_c249b67eff.this.playlist = playlist;
					Podcast_1604918293_c249b67eff.this.playlist.repeatMode = repeatMode;
					Podcast_1604918293_c249b67eff.this.playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(Podcast_1604918293_c249b67eff.this.playlist);
					refreshAdapter();
					Podcast_1604918293_c249b67eff.this.savePlaylist();
					if (playingThis) {
						audioService.setPlaylist(Podcast_1604918293_c249b67eff.this.playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604918293_c249b67eff.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604918293_c249b67eff.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playingThis = (audioService != null) && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist playlist = Podcast_1604918293_c249b67eff_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					Podcast_1604918293_c249b67eff.this.playlist = playlist;
					Podcast_1604918293_c249b67eff.this.playlist.repeatMode = repeatMode;
					Podcast_1604918293_c249b67eff.this.playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(Podcast_1604918293_c249b67eff.this.playlist);
					refreshAdapter();
					if (playingThis) {
						audioService.setPlaylist(Podcast_1604918293_c249b67eff.this.playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
				// The refresh progress ends after an expansion, whether or not the manager had a
				// playlist.
				collapseRefreshItem();
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604918293_c249b67eff.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

			} else if ("com.mivorio.dev468896.app500418.Podcast_1604918293_c249b67eff.PlaylistManager.broadcast.ERROR".equals(action)) {
				String stringStatus = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (stringStatus != null) {
					// valueOf throws IllegalArgumentException for a name not in PlaylistStatus;
					// only ERROR_EXPANDING is acted on.
					PlaylistStatus status = PlaylistStatus.valueOf(stringStatus);
					switch (status) {
						case ERROR_EXPANDING:
							collapseRefreshItem();
							// The feed could not be had: say so rather than leave the list empty.
							Toast.makeText(Podcast_1604918293_c249b67eff.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Registered for the ringtone result broadcasts in onStart and unregistered in onStop.
	 */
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
	 * Runs off the UI thread over every playlist item the cache knows. It clears downloaded marks
	 * whose file is gone, turns a bare DOWNLOADED status into a mark or NONE, and starts QUEUED
	 * downloads when StorageUtils.isStreamAllowed() says so. It turns PLAYING or STREAMING marks
	 * on other items into STOPPED and marks the playing item. It returns whether anything changed,
	 * and onPostExecute then redraws.
	 */
	final class CacheRefreshTask extends AsyncTask<Object, Object, Object> {
		public CacheRefreshTask() {
		}

		@Override
		protected Object doInBackground(Object[] params) {
			int count;
			boolean modified = false;
			final AudioCacheService cache = audioCacheService;
			final AudioService audioService = Podcast_1604918293_c249b67eff.this.audioService;
			if (playlist != null && cache != null) {
				// onWifiOnly holds StorageUtils.isStorageAvailable(). When it is false, no file
				// counts as present, so every downloaded record is cleared or reset to NONE.
				boolean onWifiOnly = StorageUtils.isStorageAvailable();
				boolean queuedImmediate = StorageUtils.isStreamAllowed();
				int i;
				if (audioService != null) {
					boolean isPlayingThis = playlist.isSamePlaylist(audioService.getPlaylist());
					// The empty item stands in when the service plays another list, so no row
					// matches it as the current item.
					AudioItem currentPlayingItem = isPlayingThis ? audioService.getCurrentItem() :
							AudioItem.empty();
					count = playlist.size();
					// The cancellation flag is checked before each item, so cancel(true) from
					// onStop ends the loop at the next item.
					for (i = 0; (i < count) && !isCancelled(); ++i) {
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							boolean isTheCurrentItemPlaying = item.isSameAs(currentPlayingItem);
							if (cache.contains(uri)) {
								CacheItem cacheItem = cache.getCacheItem(uri);
								if (cacheItem.downloaded) {
									boolean okToShow = false;
									if (onWifiOnly) {
										boolean fileIsLocal = false;
										if (cache != null) {
											if (cacheItem != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
												String filename = cache.getFilePath(cacheItem.fileName);
												File file = new File(filename);
												boolean fileExists = file.exists();
												if (fileExists) {
													fileIsLocal = true;
												}
												else {
													fileIsLocal = false;
												}
											}
										}
										if (fileIsLocal) {
											okToShow = true;
										}
									}

									if (!okToShow) {
										cache.setDownloaded(uri, false);
										modified = true;
									}
								}
								else {
									// A DOWNLOADED status without the downloaded mark is resolved
									// by the file: a present file gets the mark, a missing one
									// resets the status to NONE.
									if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
										boolean okToShow = false;
										if (onWifiOnly) {
											boolean fileIsLocal = false;
											if (cache != null) {
												if (cacheItem != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
													String filename = cache.getFilePath(cacheItem.fileName);
													File file = new File(filename);
													boolean fileExists = file.exists();
													if (fileExists) {
														fileIsLocal = true;
													} else {
														fileIsLocal = false;
													}
												}
											}
											if (fileIsLocal) {
												okToShow = true;
											}
										}

										if (!okToShow) {
											cache.setStatus(uri, CacheItem.CacheStatus.NONE);
										}
										else {
											cache.setDownloaded(uri, true);
										}
										modified = true;
									}
								}
								CacheItem.CacheStatus status = cacheItem.status;
								if (queuedImmediate && status == CacheItem.CacheStatus.QUEUED) {
									if (item.isRemote() && !item.type.isLiveStream()) {
										cache.download(item.uri, false);
									}
								}
								else {
									if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) {
										if (!isPlayingThis || !isTheCurrentItemPlaying) {
											cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
											modified = true;
										}
									}
								}
							}
							// The playing item's status is set even when the cache has no record
							// for it yet.
							if (isPlayingThis && isTheCurrentItemPlaying) {
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
									} else {
										cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
									}
									modified = true;
								}
								else if (audioService.isPaused()) {
									cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
									modified = true;
								}
							}
						}
					}
				} else {
					// Without an audio service only the file checks run; no play status is
					// written, and an item whose file is present is skipped with continue.
					count = playlist.size();
					for (int i2 = 0; (i2 < count) && !isCancelled(); ++i2) {
						AudioItem item = playlist.getItem(i2);
						if (item != null) {
							String uri = item.uri;
							if (cache.contains(uri)) {
								CacheItem cacheItem2 = cache.getCacheItem(uri);
								if (cacheItem2.downloaded) {
									boolean okToShow = false;
									if (onWifiOnly) {
										boolean fileIsLocal = false;
										if (cache != null) {
											if (cacheItem2 != null && cacheItem2.fileName != null && cacheItem2.fileName.length() > 0) {
												String filename = cache.getFilePath(cacheItem2.fileName);
												File file = new File(filename);
												boolean fileExists = file.exists();
												if (fileExists) {
													fileIsLocal = true;
												} else {
													fileIsLocal = false;
												}
											}
										}
										if (fileIsLocal) {
											okToShow = true;
										}

									}

									if (okToShow) {
										continue;
									}

									cache.setDownloaded(uri, false);
									modified = true;
								} else {
									if (cacheItem2.status == CacheItem.CacheStatus.DOWNLOADED) {

										boolean okToShow = false;
										if (onWifiOnly) {
											boolean fileIsLocal = false;
											if (cache != null) {
												if (cacheItem2 != null && cacheItem2.fileName != null && cacheItem2.fileName.length() > 0) {
													String filename = cache.getFilePath(cacheItem2.fileName);
													File file = new File(filename);
													boolean fileExists = file.exists();
													if (fileExists) {
														fileIsLocal = true;
													} else {
														fileIsLocal = false;
													}
												}
											}
											if (fileIsLocal) {
												okToShow = true;
											}
										}

										if (!okToShow) {
											cache.setStatus(uri, CacheItem.CacheStatus.NONE);
										} else {
											cache.setDownloaded(uri, true);
										}
										modified = true;
									}
								}
							}
						}
					}
				}
			} else {
				if (playlist != null) {
					AudioCacheService service = cache;
				}
			}
			// Boxed to Boolean, which onPostExecute unboxes.
			return modified;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread, and redraws only when the background pass changed something
			// and the task was not cancelled.
			Boolean modified = (Boolean)result;
			if (!isCancelled()) {
				if (modified && recyclerView != null) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
