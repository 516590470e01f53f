/*
 * An activity that lists the episodes of one podcast playlist, drives playback through a bound
 * audio service, and shows each episode's download state through a bound audio cache service. In
 * onCreate the playlist is either built at once from four parallel resource arrays or requested
 * from the playlist manager service, whose PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast later
 * replaces the playlist, carries over the service's playback position and refreshes the list.
 * onStart binds both services and registers four local broadcast receivers, and onStop saves,
 * unbinds and unregisters in turn, so the service fields may be null at any point in between. Row
 * context menus encode the action in the menu group id and the playlist position in the item id,
 * and onContextItemSelected dispatches on that pair. Track info is fetched while progress dialog 3
 * is showing, then shown in dialog 2, whose contents are kept in fields that survive rotation
 * through the saved state bundle.
 */
package com.mivorio.dev468896.app500418;

import android.Manifest;
import android.annotation.SuppressLint;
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

import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;

import java.io.File;
import java.io.IOException;

/**
 * Implements the view click listener for the player buttons and the adapter's item-click and
 * context-menu callbacks; refreshList passes this activity to the adapter for both roles, so row
 * taps and long presses come back here.
 */
public class Podcast_1604904026_080fff7401 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {

	/**
	 * Static flag read by onCreateItemContextMenu; while it is true, the download and
	 * download-and-play entries may be offered for remote, uncached, non-live items.
	 */
	private static boolean allowCacheDownload = true;
    /**
     * Shared by all instances of this activity; isAdEnabled asks it whether ads are on, passing
     * the key "none".
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();

    /**
     * Filled in from the binder in audioConnection and cleared in onDestroy; because binding is
     * asynchronous, every use checks it for null first.
     */
    private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	/**
	 * cacheBound and cacheStarted together stop onStart from starting and binding the cache
	 * service twice; onStop resets both after unbinding.
	 */
	private boolean cacheBound;
	private AudioCacheService audioCacheService;
	private boolean cacheStarted;
	private AudioCacheServiceReceiver cacheReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Only the most recently started refresh task is kept here, so onStop cancels just that one;
	 * each service connection and each cache LOADED broadcast replaces it with a new task.
	 */
	private CacheRefreshTask cacheRefreshTask;
	
	private View trackInfoView;
	/**
	 * Passed to ActivityUtils.getActivityTitle to build share text when neither the service nor
	 * the playlist yields any.
	 */
	int selectedIndex = -1;
	/**
	 * Contents and state of track-info dialog 2; onSaveInstanceState stores each of these fields
	 * and onCreate reads them back, so the dialog can be rebuilt with the same text and scroll
	 * position after a configuration change.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose track info is being fetched; set before showDialog(3), cleared when the fetch
	 * finishes, fails or is cancelled, and saved as a parcelable so a rebuilt progress dialog can
	 * start the fetch again.
	 */
	AudioItem pendingItem;
	/**
	 * Background fetch currently running for dialog 3; cancelling the progress dialog or
	 * destroying the activity cancels it through this field.
	 */
	TrackInfoTask infoTask;
	/**
	 * Uri of the last live stream whose status fetch returned null; hasChangedHtml compares
	 * against it so that stream is not fetched again. Volatile because the download callback
	 * writes it and the UI thread reads it.
	 */
	volatile String lastBadHtml;

	/**
	 * True when the resource arrays describe a playlist the manager service must expand; it
	 * decides whether onCreate loads through the service, whether onStop saves, and whether
	 * onRestart reloads.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, track 0 is started once both the playlist and the audio service are available;
	 * refreshList and audioConnection clear it after that check.
	 */
	private boolean autoPlayPending;
	private boolean retainedInstance;
	/**
	 * Null until onCreateOptionsMenu keeps the refresh item; startRefreshAnimation records a
	 * request in progressPending while it is null.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressPending;
	/**
	 * Whether the refresh menu item is kept when the menu is created; set when the playlist is
	 * expandable.
	 */
	private boolean refreshPending;
	/**
	 * Last message written to the track title view, kept so it can be restored from saved state.
	 */
	private String statusText;
	
	/**
	 * Group 1, 2 or 3 selects ringtone, notification or alarm sound, and the item is the playlist
	 * position; -1 in both means nothing is pending. The group doubles as the permission request
	 * code, so onRequestPermissionsResult can map the answer back to the sound type.
	 */
	private int pendingPermissionGroup = -1;
	private int pendingPermissionItem = -1;
	
	private Playlist playlist;
	/**
	 * Updated by applyColors with any fromPosition other than -1.
	 */
	private int seekPosition;
	private SeekBar seekBar;
	private CacheSnapshot cacheListener;
	/**
	 * Replaced in onStart by the value read from PodcastPreferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private TextView currentTimeView;
	private TextView trackTitleView;
	/**
	 * Created once and reused, so a new repeat-mode message replaces the text of the previous
	 * toast instead of queueing another one.
	 */
	private Toast toast = null;
	private int defaultSeekValue = -536870913;
	private int seekValue = -536870913;
	/**
	 * audioBound2 is true from onServiceConnected until onStop unbinds; audioBinding is true from
	 * the bind request onward. onStart binds only when both are false, and playTrack binds only
	 * when audioBound2 is false.
	 */
	private boolean audioBound2 = false;
	private boolean audioBinding = false;
	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra; -1 means none. It is consumed
	 * and reset to -1 either when the audio service connects or in refreshList, whichever first
	 * finds both service and playlist present.
	 */
	private int autoPlayIndex = -1;
	/**
	 * Enable flags for context menu groups 1, 2, 3 and 4 (ringtone, notification, alarm, share);
	 * onContextItemSelected checks the matching flag before acting, and share entries are added
	 * only while shareEnabled is true.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuVisible = true;
	/**
	 * Toggled by blinkTask on each run to alternate the current-time view between visible and
	 * invisible.
	 */
	private boolean blinkVisible = false;
	/**
	 * Created while the activity is constructed on the main thread; background callbacks post
	 * their dialog and toast work through it so it runs on that thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Screen rotation recorded at the end of onCreate; stays -1 if no display is returned.
	 */
	private int displayRotation = -1;
	
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	@SuppressLint("NewApi")
	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressPending = false;
	}
	
	/**
	 * The playlist object goes to the manager through its static setCurrentPlaylist before the
	 * SAVE intent starts the service, so the service works on the in-memory playlist; the file
	 * name is the same one LOAD and EXPAND use.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401.PlaylistManager.action.SAVE", null, this, Podcast_1604904026_080fff7401_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604904026_080fff7401_playlist.json");
		Podcast_1604904026_080fff7401_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Wraps the play intent in a service PendingIntent. With flags 0, PendingIntents whose intents
	 * differ only in extras are treated as the same, so callers pass a fresh reqCode to keep each
	 * track's extras.
	 */
	static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int reqCode) {
		Intent intent = createPlayIntent(context, playlist, trackIndex, title);
		PendingIntent pending = PendingIntent.getService(context, reqCode, intent, 0);
		return pending;
	}

	/**
	 * Builds a PLAY intent for the audio service carrying the track index, player type 2, the
	 * playlist id when there is a playlist, the manager's action prefix and a non-empty title. It
	 * also embeds a PendingIntent that starts the manager's LOAD of this activity's playlist file.
	 */
	private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if (playlist != null) intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604904026_080fff7401_PlaylistManager.getActionPrefix());
		if (title != null && !title.isEmpty()) intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		Intent loadIntent = Podcast_1604904026_080fff7401_PlaylistManager.createLoadIntent(context, "Podcast_1604904026_080fff7401_playlist.json");
		// A fresh request code from RequestCodes.next() keeps this load PendingIntent from being
		// merged with one created earlier.
		PendingIntent loadPending = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", loadPending);
		return intent;
	}
	
	/**
	 * Builds share text from title, album, artist and date, then appends the uri, and wraps the
	 * whole in the listening_to string. Example: title "Ep 1", album "Show", artist "Host", no
	 * date gives "Ep 1 (Show, Host) " followed by the uri. With an empty title only the uri is
	 * used; with a null item the empty string is wrapped.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String result = "";
		if (audioItem != null) {
			String title = audioItem.title;
			if (title != null && title.length() > 0) {
				String album = audioItem.album;
				String artist = audioItem.artist;
				String date = audioItem.date;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasDate = date != null && date.length() > 0;
				// The parenthesised part is added only when at least one of album, artist or date
				// is present, and the first part present carries no leading comma.
				if (hasAlbum || hasArtist || hasDate) {
					String details = title + " (";
					if (hasAlbum) {
						details += album;
						if (hasArtist) details += ", " + artist;
						// The date string is parsed by DateParser and formatted as a date with an
						// abbreviated month and no time.
						if (hasDate) details += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
					}
					else if (hasArtist) {
						details += artist;
						if (hasDate) details += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
					}
					else if (hasDate) {
						details += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
					}
					details += ")";
					title = details;
				}
				// The space separates the title text from the uri that follows.
				if (title.length() > 0) title += " ";
				result = title + audioItem.uri;
			}
			else {
				String uri = audioItem.uri;
				if (uri != null && uri.length() > 0) result = audioItem.uri;
			}
		}
		return getString(R.string.listening_to, result);
	}
	
	/**
	 * Asks the manager service to load the saved playlist JSON; checkTimeMs is sent as the maximum
	 * age in milliseconds. Callers pass 86400000 (24 hours), or 0 when onCreate is restoring a
	 * track-info dialog. The result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast
	 * to PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long checkTimeMs) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401.PlaylistManager.action.LOAD", null, this, Podcast_1604904026_080fff7401_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604904026_080fff7401_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", checkTimeMs);
		startService(intent);
	}
	
	/**
	 * Clears the fetch state, then posts the dialog work to the handler because it is reached from
	 * a download callback. A null result, or one that is the same object as
	 * DownloadResult.empty(), shows only the item title; otherwise five status lines are built
	 * into the shoutcast section.
	 */
	private void showTrackInfo(final AudioItem audioItem, final DownloadResult result) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					// Removing dialog 3 rather than dismissing it makes the next showDialog(3)
					// create it afresh, so onPrepareDialog starts a new fetch.
					removeDialog(3);
					String metadata = "";
					if (result != null && result != DownloadResult.empty()) {
						String br = System.getProperty("line.separator");
						// When the station reports a song title, it follows the episode title
						// after a blank line.
						trackInfoTitle = (result.getSongTitle().length() > 0) ? audioItem.title + br + br + result.getSongTitle() : audioItem.title;
						metadata = getString((result.online != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline) + br;
						metadata += getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + br;
						metadata += getString(R.string.metadata_peak_listeners, result.peakListeners) + br;
						metadata += getString(R.string.metadata_max_listeners, result.maxListeners) + br;
						metadata += getString(R.string.metadata_bitrate, result.bitrate);
					}
					else {
						trackInfoTitle = audioItem.title;
					}
					trackInfoShoutcast = metadata;
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = audioItem.description;
					// Artist, album and year are blanked and the scroll is reset to the top, so
					// nothing from a previously shown track remains.
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					hasChangedHtml(audioItem.uri);
				}
			});
		}
	}
	
	/**
	 * Applies the repeat mode to the service and to the playlist, then stores its name under
	 * REPEAT_MODE in a private preference file named after SoundBoardActivity. The toast appears
	 * only for a non-empty message; the menu callers pass null and get none.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMsg) {
		if (audioService != null) audioService.setRepeatMode(repeatMode);
		if (playlist != null) playlist.repeatMode = repeatMode;
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastMsg != null && toastMsg.length() > 0 && toastMsg != null && toastMsg.length() > 0) {
			if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(toastMsg);
				toast.show();
			}
		}
	}

	/**
	 * Both buttons share one click listener, which tells them apart by the button constant; the
	 * cancel listener covers back presses and taps outside the dialog.
	 */
	private void showConfirmDialog(String text, DialogInterface.OnClickListener onClick, DialogInterface.OnCancelListener onCancel) {
		new AlertDialog.Builder(this)
	    .setMessage(text).setPositiveButton(android.R.string.ok, onClick).setNegativeButton(android.R.string.cancel, onClick).setOnCancelListener(onCancel).create().show();
	}
	
	/**
	 * True when the uri is non-null and differs from the last uri whose fetch failed;
	 * onPrepareDialog uses it to skip a second fetch of a stream that already returned nothing.
	 */
	private boolean hasChangedHtml(String html) {
		return (html != null && !html.equals(lastBadHtml));
	}
	
	/**
	 * Stores the pending group and item, then checks WRITE_EXTERNAL_STORAGE. If missing, it
	 * explains first when the system says a rationale is due, otherwise it requests directly,
	 * using the group as request code. If granted, it acts at once: group 2 with item 5 calls
	 * setRingtone(5, TYPE_NOTIFICATION).
	 */
	private void ensureStoragePermission(final int group, final int item) {
		pendingPermissionGroup = group;
		pendingPermissionItem = item;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
						case DialogInterface.BUTTON_POSITIVE:
							// At this point the field still holds the group passed in, so the
							// request code again names the sound type.
							ActivityCompat.requestPermissions(Podcast_1604904026_080fff7401.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionGroup);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							// cancel
							pendingPermissionGroup = -1;
							pendingPermissionItem = -1;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						pendingPermissionGroup = -1;
						pendingPermissionItem = -1;
					}
				});
			}
			else ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionGroup);
		}
		else {
			switch (group) {
			case 1:
				setRingtone(item, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setRingtone(item, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setRingtone(item, RingtoneManager.TYPE_ALARM);
				break;
			}
			// Cleared after acting so onActivityResult does not repeat the request.
			pendingPermissionGroup = -1;
			pendingPermissionItem = -1;
		}
	}
	
	private void setStatusText(String text) {
		statusText = text;
		// The view reference is looked up lazily because playTrack and onStop clear it.
		if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null) trackTitleView.setText(text);
	}
	
	@SuppressLint("NewApi")
	private void requestSettingsPermission(final int group, final int item) {
		pendingPermissionGroup = group;
		pendingPermissionItem = item;
		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
					startActivityForResult(intent, 50);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
				default:
					// cancel
					pendingPermissionGroup = -1;
					pendingPermissionItem = -1;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				pendingPermissionGroup = -1;
				pendingPermissionItem = -1;
			}
		});
	}
	
	/**
	 * Checks in order: external storage mounted, playlist present, index valid, item not a live
	 * stream, and for the ringtone type a phone radio. Only then does it start SetRingtoneService
	 * with the item, the playlist folder and the type. Each failed check shows its own toast.
	 */
	private void setRingtone(int index, int type) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = (playlist.isValidIndex(index)) ? playlist.getItem(index) : null;
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	@SuppressLint("NewApi")
	private void playTrack(int index) {
		if (playlist != null) playlist.setCurrentIndex(index);
		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		AudioItem item = (adapter != null) ? adapter.getItem(index) : null;
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
			if (audioCacheService != null) {
				int seekTo = audioCacheService.getPosition(item.uri);
				if (seekTo >= 0) intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
			}
			startService(intent);
			// Clearing the view reference forces setStatusText to look the view up again.
			trackTitleView = null;
			// If the service is not yet bound, binding with the same intent lets audioConnection
			// run its start-up handling.
			if (!audioBound2) {
				audioBinding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException, and the callers here pass only those three types.
	 */
	private String ringtoneTypeName(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
		}
	}

	
	/**
	 * Yields "podcast_event".
	 */
	private static String eventName() {
		return "Podcast".toLowerCase() + "_event";
	}
	
	/**
	 * Builds an empty playlist shell with a fixed id, MANUAL source, repeat off and the episode
	 * activity class, hands it to the manager, then starts EXPAND with the four resource arrays
	 * and asks for a save afterwards. The answer is a PLAYLIST_EXPANDED or ERROR broadcast, both
	 * of which stop the refresh animation started here.
	 */
	private void expandPlaylist() {
		// The application context is used so the intent does not hold this activity.
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604904026_080fff7401_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		// The same id is used in onCreate, so a playlist built directly and one expanded by the
		// manager carry the same id.
		expander.id = "Podcast_1604904026_080fff7401/podcast_playlist_104";
		expander.source = Playlist.PlaylistSource.MANUAL;
		expander.shuffleMode = currentShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401_Episode";
		Podcast_1604904026_080fff7401_PlaylistManager.setCurrentPlaylist(expander.build());
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604904026_080fff7401_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604904026_080fff7401_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604904026_080fff7401_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604904026_080fff7401_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604904026_080fff7401_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshAnimation();
	}
	
	/**
	 * Creates the adapter on the first call and afterwards only swaps in the playlist and, when
	 * bound, the cache. It then restores the saved scroll position and handles auto-play. Example:
	 * autoPlayIndex 3 with the service stopped calls playTrack(3) and resets the index to -1. A
	 * paused service is interrupted only when it holds a different playlist.
	 */
	private void refreshList() {
		if (recyclerView == null) {
            return;
        }
		if (recyclerView.getAdapter() == null) {
			// The cache service may still be null here; cacheConnection hands it to the adapter
			// once it connects.
			recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604904026_080fff7401));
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
		if (playlist != null && audioService != null) {
			if (autoPlayIndex >= 0) {
				boolean isTrackLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isTrackLoaded)) playTrack(autoPlayIndex);
				autoPlayIndex = -1;
			}
			else if (autoPlayPending) {
				boolean isTrackLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isTrackLoaded)) playTrack(0);
			}
			// Cleared whenever both playlist and service were present, whether or not a track was
			// started.
			autoPlayPending = false;
		}
	}
	
	/**
	 * Shuffle mode used when building or reloading the playlist; the initial value is SEQUENTIAL,
	 * which is what it returns.
	 */
	private Playlist.ShuffleMode currentShuffleMode() {
		Playlist.ShuffleMode result = Playlist.ShuffleMode.SEQUENTIAL;
		if (result == null) {
			if (playlist != null) result = playlist.shuffleMode;
			else if (audioService != null) result = audioService.getShuffleMode();
			else result = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return result;
	}
	
	/**
	 * Scrolls to the position saved under "listIndex" by saveListPosition, or to 0 when nothing
	 * was saved.
	 */
	private void restoreScrollPosition() {
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			int listIndex = preferences.getInt("listIndex", 0);
			if (layoutManager != null) layoutManager.scrollToPosition(listIndex);
		}
	}
	
	/**
	 * Saves the first fully visible row, or 0 when none is fully visible (NO_POSITION), along with
	 * the playlist's state name and current index, in the activity's private preferences.
	 */
	private void saveListPosition() {
		if (layoutManager != null) {
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == RecyclerView.NO_POSITION) listIndex = 0;
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					editor.putInt("listIndex", listIndex);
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
	 * True only when the audio service is bound and holds this playlist; the receiver and the prev
	 * and next buttons use it to decide whether commands go to the service.
	 */
	private boolean isCurrentPlaylistPlaying() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
	private boolean canWriteSettings() {
		// Before Android M no runtime check exists, so writing settings counts as allowed.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Settings.System.canWrite(this) : true;
	}
	
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony manager counts as telephony present; only a reported PHONE_TYPE_NONE
		// blocks setting a ringtone.
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	@SuppressLint("NewApi")
	private void startRefreshAnimation() {
		if (refreshMenuItem != null) { 
			MenuItemCompat.expandActionView(refreshMenuItem);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	// Hands the new playlist to the audio service, carrying over the playing position and state
	private void transferPlaybackState(Playlist newPlaylist) {
		// Does nothing unless both service and new playlist exist. When the service already has a
		// playlist that does not match the activity's but is the same playlist as the new one, the
		// playing index is carried over. Example: the service plays index 4, but the new list has
		// an extra entry before it, so the item at 4 differs; indexOf finds it at 5, or indexOfUri
		// does by uri, and 5 becomes current.
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.prepare();
				if (!currentPlaylist.matches((Object) playlist)) {
					// we'll have to transfer position, etc. to new playlist
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) return;
					int playingIndex = currentPlaylist.getCurrentIndex();
					if (playingIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(playingIndex), audioService.getCurrentItem())) {
						AudioItem item2 = audioService.getCurrentItem();
						if (item2 != null) {
							playingIndex = newPlaylist.indexOf(item2);
							if (playingIndex == -1) playingIndex = newPlaylist.indexOfUri(item2.uri);
						}
						else {
							playingIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(playingIndex)) newPlaylist.setCurrentIndex(playingIndex);
				}
				// The service's playback state is copied whenever the service has a playlist,
				// including when it already matches.
				newPlaylist.state = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}
	
	/**
	 * Ignores every broadcast unless this playlist is loaded in the audio service. State changes
	 * redraw all rows, position changes move the seek bar and current time, and an error message
	 * becomes the status text.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isCurrentPlaylistPlaying()) return;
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
					// The position is in milliseconds and is shown through
					// FormatUtils.formatMilliseconds.
					int pos = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(pos);
					if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
					if (currentTimeView != null) currentTimeView.setText(FormatUtils.formatMilliseconds(pos));
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (message != null) {
					setStatusText(message);
				}
			}
		}
	}
	
	/**
	 * Reacts to the cache service: status changes redraw the rows, and a deletion of a uri in this
	 * playlist shows a toast. A LOADED broadcast for either cache file starts a new refresh task,
	 * and error messages appear as long toasts.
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
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (playlist != null) playlist.indexOfUri(fromUri);
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					// Without a playlist there is nothing to compare the deleted uri against, so
					// the broadcast is dropped.
					if (playlist == null) return;
					if (playlist.indexOfUri(fromUri) != -1) {
						Toast.makeText(Podcast_1604904026_080fff7401.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// Both the shared cache file and this activity's own file count, since
				// cacheConnection merges the first into the second.
				if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604904026_080fff7401_cache.dat"))) {
					cacheRefreshTask = new CacheRefreshTask();
					if (cacheRefreshTask != null) cacheRefreshTask.execute();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (message != null && message.length() > 0) {
					Toast.makeText(Podcast_1604904026_080fff7401.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Runs off the main thread to bring each playlist item's cache record in line with files on
	 * storage and with what the audio service is playing. It returns true when any record changed,
	 * so onPostExecute redraws the list only then.
	 */
	final class CacheRefreshTask extends AsyncTask<Void, Void, Boolean> {
	    @Override
		protected Boolean doInBackground(Void... params) {
	    	// Both service references are copied to locals, so the loop keeps using the same
	    	// objects even if onStop clears the fields meanwhile.
	    	final AudioCacheService cache = audioCacheService;
	    	final AudioService audioService = Podcast_1604904026_080fff7401.this.audioService;
	    	boolean result = false;
	    	if (playlist != null && cache != null) {
	    		// Read once before the loop, so every item is judged against the same storage and
	    		// streaming conditions.
	    		final boolean isStorageMounted = StorageUtils.isStorageAvailable();
	    		final boolean isNotBusy = StorageUtils.isStreamAllowed();
				if (audioService != null) {
					boolean playlistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
					// When this playlist is not loaded in the service, AudioItem.empty() is
					// compared against each item instead of the service's current item.
					AudioItem playingItem = (playlistLoaded) ? audioService.getCurrentItem() : AudioItem.empty();
					int count = playlist.size();
					// The loop stops early once the task is cancelled, which onStop does.
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							boolean isPlaying = item.isSameAs(playingItem);
							if (cache.contains(uri)) {
								CacheItem cacheItem = cache.getCacheItem(uri);
								// A record marked downloaded whose file is missing, or whose
								// storage is not mounted, loses its downloaded flag.
								if (cacheItem.downloaded) {
									boolean fileExists = (isStorageMounted && cache != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(cache.getFilePath(cacheItem.fileName)).exists());
									if (!fileExists) {
										cache.setDownloaded(uri, false);
										result = true;
									}
								}
								else if (cacheItem.status == CacheStatus.DOWNLOADED) {
									boolean fileExists = (isStorageMounted && cache != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(cache.getFilePath(cacheItem.fileName)).exists());
									if (fileExists) {
										cache.setDownloaded(uri, true);
									}
									else {
										cache.setStatus(uri, CacheStatus.NONE);
									}
									result = true;
								}
								CacheStatus status = cacheItem.status;
								// Queued items resume downloading only when streaming is allowed
								// and the item is remote and not a live stream.
								if (isNotBusy && status == CacheStatus.QUEUED) {
									if (item.isRemote() && !item.type.isLiveStream()) {
										cache.download(item.uri, false);
									}
								}
								else if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {
									// A PLAYING or STREAMING mark left on an item that is not the
									// service's current item is reset to STOPPED.
									if (!playlistLoaded || !isPlaying) {
										cache.setStatus(uri, CacheStatus.STOPPED);
										result = true;
									}
								}
							}
							// The item the service is on gets STREAMING or PLAYING while it plays,
							// PAUSED while paused; this is written on every pass and always counts
							// as a change.
							if (playlistLoaded && isPlaying) {
								if (audioService.isPlaying()) {
									CacheStatus newStatus = (audioService.isStreaming()) ? CacheStatus.STREAMING : CacheStatus.PLAYING;
									cache.setStatus(uri, newStatus);
									result = true;
								}
								else if (audioService.isPaused()) {
									CacheStatus newStatus = CacheStatus.PAUSED;
									cache.setStatus(uri, newStatus);
									result = true;
								}
							}
						}
					}
				}
				else {
					// Without an audio service, only the file checks run and no playback status is
					// changed.
					int count = playlist.size();
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							boolean fileExists = false;
							if (cache.contains(uri)) {
								CacheItem cacheItem = cache.getCacheItem(uri);
								if (cacheItem.downloaded) {
									fileExists = (isStorageMounted && cache != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(cache.getFilePath(cacheItem.fileName)).exists());
									// A downloaded item whose file is present needs no change, so
									// the loop moves to the next item.
									if (fileExists) continue;
									cache.setDownloaded(uri, false);
									result = true;
								}
								else if (cacheItem.status == CacheStatus.DOWNLOADED) {
									fileExists = (isStorageMounted && cache != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(cache.getFilePath(cacheItem.fileName)).exists());
									if (fileExists) {
										cache.setDownloaded(uri, true);
									}
									else {
										cache.setStatus(uri, CacheStatus.NONE);
									}
									result = true;
								}
							}
						}
					}
				}
			}
			else if (playlist != null) {
				// cache is not bound
			}
	        return result;
	    }

	    @Override
		protected void onPostExecute(Boolean result) {
	    	// The rows are redrawn only if the task was not cancelled and reported a change.
	    	if (!isCancelled() && result) {
				if (recyclerView != null) {
			        RecyclerView.Adapter adapter = recyclerView.getAdapter();
			        if (adapter != null) adapter.notifyDataSetChanged();
				}
	    	}
	    }

	    @Override
		protected void onCancelled() {
	    }
	}

	@Override
	public void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}
	
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	@Override
	protected boolean isHomeActivity() {
		return false;
	}

	@Override
	public String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityType() {
		return "Podcast";
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.Podcast_1604904026_080fff7401_activity_title);
	}

	@Override
	protected boolean isAdEnabled() {
		return adGate.isEnabled(this, "none");
	}

	/**
	 * The binder is a WeakBinder whose reference yields the service. If the service has no
	 * playlist or an empty one, it gets this activity's playlist; if it already holds the same
	 * playlist, the activity adopts the service's object. A cache refresh and any pending
	 * auto-play follow.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
	    @Override
		public void onServiceConnected(ComponentName className, IBinder service) {
	        audioService = (AudioService) ((WeakBinder) service).reference.get();
	        audioBound2 = true;
	        if (playlist != null && audioService != null) {
	        	Playlist result = audioService.getPlaylist();
	        	if (result == null || result.size() == 0) {
			        audioService.setPlaylist(playlist);
			        audioService.playerType = 2;
			        audioService.setAutoPlay(true);
	        	}
	        	else {
					if (playlist.isSamePlaylist(result)) {
						// Adopting the service's object means the list shows the service's current
						// index and state rather than a separate copy.
						playlist = result;
				        audioService.playerType = 2;
				        audioService.setAutoPlay(true);
				        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
				        if (adapter != null) adapter.setPlaylist(result);
					}
	        	}
	        	cacheRefreshTask = new CacheRefreshTask();
				if (cacheRefreshTask != null) cacheRefreshTask.execute();
				if (autoPlayIndex >= 0) {
		        	playTrack(autoPlayIndex);
					autoPlayIndex = -1;
					autoPlayPending = false;
				}
				else if (autoPlayPending) {
		        	playTrack(0);
					autoPlayPending = false;
				}
	        }
			// Rebuilding the menu lets onPrepareOptionsMenu show or hide the go-to-current-track
			// item now that the service is known.
			supportInvalidateOptionsMenu();
	    }

	    @Override
		public void onServiceDisconnected(ComponentName className) {
	    	// Only the bound flag is cleared; the service reference stays until onDestroy.
	    	audioBound2 = false;
	    }
	};
	
	/**
	 * On connection the cache merges the records from "audio_cache.dat" into its current file and
	 * switches to this activity's own cache file, then the adapter gets the cache and a refresh
	 * task reconciles the records.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
	    @Override
		public void onServiceConnected(ComponentName className, IBinder service) {
	        audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			cacheBound = true;
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604904026_080fff7401_cache.dat");
			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
				audioService.setAutoPlay(true);
			}
	        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
	        if (adapter != null) adapter.setCache(audioCacheService);
        	cacheRefreshTask = new CacheRefreshTask();
			if (cacheRefreshTask != null) cacheRefreshTask.execute();
	    }

	    @Override
		public void onServiceDisconnected(ComponentName className) {
	    	// The adapter's cache is cleared so rows stop reading a service that is gone.
	    	cacheBound = false;
			cacheListener = null;
	        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
	        if (adapter != null) adapter.setCache((CacheSnapshot) null);
	    }
	};

	/**
	 * Each run flips the current-time view between visible and invisible; it does nothing until
	 * that view has been looked up.
	 */
	private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility((blinkVisible) ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Polls the service position into the seek bar and current time, showing "0:00" when the
	 * position is -1. It reschedules itself on the seek bar every 1000 ms while the service is
	 * playing and stops rescheduling once it is not.
	 */
	private Runnable progressUpdater = new Runnable() {
	    public void run() {
	        if (audioService != null && seekBar != null) {
	        	int pos = audioService.getPosition();
	        	if (pos != -1) {
			        seekBar.setProgress(pos);
					if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
					if (currentTimeView != null) currentTimeView.setText(FormatUtils.formatMilliseconds(pos));
		        }
	        	else {
	        		seekBar.setProgress(pos);
					if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
					if (currentTimeView != null) currentTimeView.setText("0:00");
	        	}
		        if (audioService.isPlaying()) {
	            	seekBar.postDelayed(this, 1000);
		        }
	        }
	    }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
	    setActivityTitle(R.string.Podcast_1604904026_080fff7401_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		
		boolean gettingInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// The bundle keys here must match those written in onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
	        pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// True when a track-info dialog was open or a fetch for one was pending when state was
			// saved.
			gettingInfo = showingTrackInfo || (pendingItem != null);
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) setStatusText(statusText);
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		Intent intent = getIntent();
		// Reading the extra only without saved state keeps a rotation from starting the track
		// again.
		if ((intent != null) && (savedInstanceState == null)) {
			autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;
		if (!Podcast_1604904026_080fff7401_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604904026_080fff7401_track_types, R.array.Podcast_1604904026_080fff7401_track_files);
			if (playlistExpandable) {
				refreshPending = true;
				// The load normally accepts a saved playlist up to 24 hours old; when a track-info
				// dialog is being restored, a maximum age of 0 is sent instead.
				loadPlaylist((!showingTrackInfo && !gettingInfo) ? 86400000L : 0L);
			}
			else {
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Podcast_1604904026_080fff7401/podcast_playlist_104";
				// addTracks returns the expander to use, so the variable is reassigned.
				expander = expander.addTracks(this, R.array.Podcast_1604904026_080fff7401_track_files, R.array.Podcast_1604904026_080fff7401_track_titles, 
						R.array.Podcast_1604904026_080fff7401_track_descriptions, R.array.Podcast_1604904026_080fff7401_track_types);
				expander.source = Playlist.PlaylistSource.MANUAL;
				expander.shuffleMode = currentShuffleMode();
				expander.repeatMode = Playlist.RepeatMode.OFF;
				expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401_Episode";
				playlist = expander.build();
				refreshList();
			}
		}
		else {
			// After a restore, playlistExpandable and refreshPending already came from the bundle,
			// so they are recomputed only on a fresh launch.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604904026_080fff7401_track_types, R.array.Podcast_1604904026_080fff7401_track_files);
				refreshPending = playlistExpandable;
			}
			if (Podcast_1604904026_080fff7401_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

    @SuppressLint("InflateParams")
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case 2:
	        // The inflated view is kept in a field so onPrepareDialog can fill it and
	        // onSaveInstanceState can read its scroll position.
	        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
	        dialog = new AlertDialog.Builder(this)
	                .setCancelable(true)
	                .setView(trackInfoView)
	                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int whichButton) {
							showingTrackInfo = false;
	                	}
	                })
	                .setOnCancelListener(new DialogInterface.OnCancelListener() {
	                	public void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
	                	}
	                })
	                .create();
			break;
		case 3:
            ProgressDialog progressDlg = new ProgressDialog(this);
            dialog = progressDlg;
            progressDlg.setMessage(getString(R.string.getting_track_info));
            progressDlg.setIndeterminate(true);
            progressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                	// Cancelling the progress dialog cancels the fetch and removes the dialog, so
                	// the next showDialog(3) builds it anew and fetches again.
                	if (infoTask != null) {
                		infoTask.cancel(true);
                		infoTask = null;
                		pendingItem = null;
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
	
	@Override
	public void onItemClick(int position) {
		// Negative positions, such as RecyclerView's NO_POSITION of -1, are ignored.
		if (position < 0) return;
		Intent intent = new Intent(this, Podcast_1604904026_080fff7401_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", position);
		Podcast_1604904026_080fff7401_PlaylistManager.setCurrentPlaylist(playlist);
		AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.refresh:
        	saveListPosition();
            expandPlaylist();
			eventName();
			getString(R.string.Podcast_1604904026_080fff7401_activity_title);
            handled = true;
            break;
        case R.id.share:
        	handled = true;
    		String text = "";
    		// With a prepared service the text is its now-playing text plus the uri of its current
    		// item; otherwise the playlist's current item is described by buildNowPlayingText.
    		if (audioService != null && audioService.isPrepared()) {
    			String names = audioService.getNowPlayingText();
    			// The service's "no track" text is not shared.
    			if (names != null && names.length() > 0 && !names.equals(getString(R.string.no_track))) {
    				text = getString(R.string.listening_to, names);
    			}
    			AudioItem item2 = audioService.getCurrentItem();
    			if (item2 != null) {
    				if (text.length() > 0) text += " ";
    				text += item2.uri;
    			}
    		}
    		else if (playlist != null && playlist.getCurrentIndex() != -1) {
    			AudioItem item2 = playlist.getCurrentItem();
    			text = buildNowPlayingText(item2);
    		}
			// When nothing else produced text, the activity title is wrapped in the listening_to
			// string instead.
			if (text.length() == 0) {
				text = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(intent);
        	break;
        case R.id.goto_current_track:
        {
        	handled = true;
			// Same test as in onPrepareOptionsMenu, which hides this item when it would fail; the
			// toast covers a menu that has not yet been refreshed.
			boolean isLoaded = (playlist != null && audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
			int trackIndex = (isLoaded) ? playlist.getCurrentIndex() : -1;
        	if (isLoaded && trackIndex != -1) {
				intent = new Intent(this, Podcast_1604904026_080fff7401_Episode.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("TRACK_INDEX", trackIndex);
				Podcast_1604904026_080fff7401_PlaylistManager.setCurrentPlaylist(playlist);
				startActivity(intent);
        	}
        	else {
        		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	}
        	break;
        }
        case R.id.stop:
			if (audioService != null) {
				Intent intent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent2);
			}
        	handled = true;
        	break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
            	// Repeat modes chosen from the menu pass no toast text, so setRepeatMode shows no
            	// message.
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
        case R.id.repeat_mode_all:
            if (playlist != null) {
            	setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
            	handled = true;
            }
        	break;
        case R.id.preferences:
        	handled = true;
        	intent = new Intent(this, PodcastPreferences.class);
            startActivity(intent);
        	break;
        case R.id.shuffle_mode_on:
            Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
            break;
        case R.id.shuffle_mode_off:
            shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            break;
        }
        return handled || super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
	    if (v != null) { 
            switch (v.getId()) {
            case R.id.play:
    	    	if (audioService != null) {
			        audioService.setPlaylist(playlist);
			        audioService.playerType = 2;
	                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
	                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
	                startService(intent);
	                eventName();
	                getString(R.string.Podcast_1604904026_080fff7401_activity_title);
    	    	}
    	    	break;
            case R.id.pause:
    	    	if (audioService != null) {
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
    	    	if (isCurrentPlaylistPlaying()) {
	                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
	                startService(intent);
    	    	}
    	    	else if (playlist != null) {
    	    		playlist.previous();
			        RecyclerView.Adapter adapter = recyclerView.getAdapter();
			        if (adapter != null) adapter.notifyDataSetChanged();
    	    	}
    	    	else {
    	    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    	    	}
    	    	break;
            case R.id.next:
    	    	if (isCurrentPlaylistPlaying()) {
	                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
	                startService(intent);
    	    	}
    	    	else if (playlist != null) {
    	    		playlist.next(Playlist.AdvanceReason.MANUAL);
			        RecyclerView.Adapter adapter = recyclerView.getAdapter();
			        if (adapter != null) adapter.notifyDataSetChanged();
    	    	}
    	    	else {
    	    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    	    	}
    	    	break;
            // Flips between SEQUENTIAL and SHUFFLE starting from currentShuffleMode.
            case R.id.indicator_shuffle:
            {
        		Playlist.ShuffleMode shuffleMode = currentShuffleMode();
            	if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
            		shuffleMode = Playlist.ShuffleMode.SHUFFLE;
            		getString(R.string.audio_shuffle_is_on);
            	}
            	else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
	            	getString(R.string.audio_shuffle_is_off);
            	}
        		break;
            }
            case R.id.indicator_repeat:
            {
        		// The switch starts from OFF, so the OFF branch runs: the mode becomes ONE_TRACK
        		// and the repeating_current_song toast is shown.
        		Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
            	switch (repeatMode) {
            	case OFF:
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    String text = getString(R.string.repeating_current_song);
					setRepeatMode(repeatMode, text);
					break;
            	case ONE_TRACK:
            		repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    text = getString(R.string.repeating_all_songs);
					setRepeatMode(repeatMode, text);
            		return;
            	case ALL_TRACKS:
            		repeatMode = Playlist.RepeatMode.OFF;
	            	text = getString(R.string.repeat_is_off);
					setRepeatMode(repeatMode, text);
            		break;
            	default:
            		break;
            	}
        		break;
            }
	        }
	    }
	}

	@Override
	protected void onUserLeaveHint() {
		// Called when the user hits the Home or Recent button.
	}

	@Override
	protected void applyColors(int fromPosition, int toPosition) {
		if (fromPosition != -1) this.seekPosition = fromPosition;
	}

	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) 
				menu.setHeaderTitle(item.title);
			else 
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (audioCacheService != null) {
				// Also false for a null item, so the other branch handles null items and checks
				// item before using it only for delete.
				boolean useDownload = (item != null && item.isRemote() && !item.isLiveStream() && !audioCacheService.isCached(item.uri));
				if (useDownload) {
					if (allowCacheDownload) {
						// allow user to download audio files 
						String uri = item.uri;
						boolean includeDownload = false;
						if (audioCacheService != null) {
							CacheStatus status = audioCacheService.getStatus(uri);
							// Download is offered only when the item is not already queued,
							// downloading, downloaded or playing.
							includeDownload = !(status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING || status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING);
						}
						if (includeDownload) {
							// only offer download and play when not already streaming
							if (audioCacheService.getStatus(item.uri) != CacheStatus.STREAMING) {
								menu.add(11, position, Menu.NONE, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, position, Menu.NONE, R.string.audio_context_menu_download);
						}
					}
					// cancel download if one is in progress
					String uri = item.uri;
					boolean downloading = audioCacheService != null && audioCacheService.getStatus(uri) == CacheStatus.DOWNLOADING;
					if (downloading) menu.add(13, position, Menu.NONE, R.string.audio_context_menu_cancel_download);
					// stream play of current track (if not already downloaded or downloading or being streamed)
					String uri2 = item.uri;
					boolean includeStream = false;
					if (audioCacheService != null) {
						CacheStatus status = audioCacheService.getStatus(uri2);
						// Streaming is offered only when the item is not streaming, downloading,
						// downloaded or playing.
						includeStream = !(status == CacheStatus.STREAMING || status == CacheStatus.DOWNLOADING || status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING);
					}
					if (includeStream) menu.add(14, position, Menu.NONE, R.string.audio_context_menu_stream);
					// True only for the row that is current in the service's copy of this
					// playlist.
					boolean isPlaying = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					// pause the current track
					if (isPlaying && audioService.isPlaying()) {
						menu.add(16, position, Menu.NONE, R.string.audio_context_menu_pause);
					}
					// stop the current track
					if (isPlaying && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, position, Menu.NONE, R.string.audio_context_menu_stop);
						// Rewind appears only when playback is past position 0.
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, position, Menu.NONE, R.string.audio_context_menu_rewind);
						}
					}
					else if (audioCacheService.getPosition(item.uri) > 0) {
						menu.add(18, position, Menu.NONE, R.string.audio_context_menu_rewind);
					}
				}
				else {
					boolean isPlaying = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
					boolean trackSelected = isPlaying && playlist.isCurrentIndex(position);
					// The playlist state is the one transferPlaybackState copies from the service.
					AudioService.PlaybackState playbackState = playlist.state;
					// play selected track
					if (!trackSelected || playbackState != AudioService.PlaybackState.Playing) {
						menu.add(15, position, Menu.NONE, R.string.audio_context_menu_play);
					}
					if (trackSelected) {
						// pause the current track
						if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing) {
							menu.add(16, position, Menu.NONE, R.string.audio_context_menu_pause);
						}
						// stop the current track
						if (playbackState != AudioService.PlaybackState.Stopped) {
							menu.add(17, position, Menu.NONE, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, position, Menu.NONE, R.string.audio_context_menu_rewind);
						}
					}
					else if (audioCacheService.getPosition(item.uri) > 0) {
						menu.add(18, position, Menu.NONE, R.string.audio_context_menu_rewind);
					}
					if (item != null && audioCacheService.isCached(item.uri)) menu.add(19, position, Menu.NONE, R.string.audio_context_menu_delete);
				}
			}
			if (shareEnabled) menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		saveListPosition();
		retainedInstance = false;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 2:
			// A dialog being prepared after it was closed, or before its view exists, is left as
			// it is.
			if (!showingTrackInfo || trackInfoView == null) break;
			TextView trackInfoTitleText = (TextView) trackInfoView.findViewById(R.id.title_text);
			if (trackInfoTitleText != null) {
				trackInfoTitleText.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
			}
			View trackInfoArtistHeading = trackInfoView.findViewById(R.id.artist_heading);
			View trackInfoArtistLine = trackInfoView.findViewById(R.id.artist_line);
			TextView trackInfoArtistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
			if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
				if (trackInfoArtistHeading != null) trackInfoArtistHeading.setVisibility(View.GONE);
				if (trackInfoArtistLine != null) trackInfoArtistLine.setVisibility(View.GONE);
				if (trackInfoArtistText != null) trackInfoArtistText.setVisibility(View.GONE);
			}
			else {
				if (trackInfoArtistHeading != null) trackInfoArtistHeading.setVisibility(View.VISIBLE);
				if (trackInfoArtistLine != null) trackInfoArtistLine.setVisibility(View.VISIBLE);
				if (trackInfoArtistText != null) {
					trackInfoArtistText.setText(trackInfoArtist);
					trackInfoArtistText.setVisibility(View.VISIBLE);
				}
			}
			
			View trackInfoAlbumHeading = trackInfoView.findViewById(R.id.album_heading);
			View trackInfoAlbumLine = trackInfoView.findViewById(R.id.album_line);
			TextView trackInfoAlbumText = (TextView) trackInfoView.findViewById(R.id.album_text);
			if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
				if (trackInfoAlbumHeading != null) trackInfoAlbumHeading.setVisibility(View.GONE);
				if (trackInfoAlbumLine != null) trackInfoAlbumLine.setVisibility(View.GONE);
				if (trackInfoAlbumText != null) trackInfoAlbumText.setVisibility(View.GONE);
			}
			else {
				if (trackInfoAlbumHeading != null) trackInfoAlbumHeading.setVisibility(View.VISIBLE);
				if (trackInfoAlbumLine != null) trackInfoAlbumLine.setVisibility(View.VISIBLE);
				if (trackInfoAlbumText != null) {
					trackInfoAlbumText.setText(trackInfoAlbum);
					trackInfoAlbumText.setVisibility(View.VISIBLE);
				}
			}
			
			View trackInfoYearHeading = trackInfoView.findViewById(R.id.year_heading);
			View trackInfoYearLine = trackInfoView.findViewById(R.id.year_line);
			TextView trackInfoYearText = (TextView) trackInfoView.findViewById(R.id.year_text);
			if (trackInfoYear == null || trackInfoYear.length() == 0) {
				if (trackInfoYearHeading != null) trackInfoYearHeading.setVisibility(View.GONE);
				if (trackInfoYearLine != null) trackInfoYearLine.setVisibility(View.GONE);
				if (trackInfoYearText != null) trackInfoYearText.setVisibility(View.GONE);
			}
			else {
				if (trackInfoYearHeading != null) trackInfoYearHeading.setVisibility(View.VISIBLE);
				if (trackInfoYearLine != null) trackInfoYearLine.setVisibility(View.VISIBLE);
				if (trackInfoYearText != null) {
					trackInfoYearText.setText(trackInfoYear);
					trackInfoYearText.setVisibility(View.VISIBLE);
				}
			}
			
			
			View trackInfoShoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
			View trackInfoShoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
			TextView trackInfoShoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
			if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
				if (trackInfoShoutcastHeading != null) trackInfoShoutcastHeading.setVisibility(View.GONE);
				if (trackInfoShoutcastLine != null) trackInfoShoutcastLine.setVisibility(View.GONE);
				if (trackInfoShoutcastText != null) trackInfoShoutcastText.setVisibility(View.GONE);
			}
			else {
				if (trackInfoShoutcastHeading != null) trackInfoShoutcastHeading.setVisibility(View.VISIBLE);
				if (trackInfoShoutcastLine != null) trackInfoShoutcastLine.setVisibility(View.VISIBLE);
				if (trackInfoShoutcastText != null) {
					trackInfoShoutcastText.setText(trackInfoShoutcast);
					trackInfoShoutcastText.setVisibility(View.VISIBLE);
				}
			}
			
			View trackInfoDescriptionHeading = trackInfoView.findViewById(R.id.description_heading);
			View trackInfoDescriptionLine = trackInfoView.findViewById(R.id.description_line);
			TextView trackInfoDescriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
			if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
				if (trackInfoDescriptionHeading != null) trackInfoDescriptionHeading.setVisibility(View.GONE);
				if (trackInfoDescriptionLine != null) trackInfoDescriptionLine.setVisibility(View.GONE);
				if (trackInfoDescriptionText != null) trackInfoDescriptionText.setVisibility(View.GONE);
			}
			else {
				if (trackInfoDescriptionHeading != null) trackInfoDescriptionHeading.setVisibility(View.VISIBLE);
				if (trackInfoDescriptionLine != null) trackInfoDescriptionLine.setVisibility(View.VISIBLE);
				if (trackInfoDescriptionText != null) {
					trackInfoDescriptionText.setText(trackInfoDescription);
					trackInfoDescriptionText.setVisibility(View.VISIBLE);
					final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						// Posting defers the scroll until the scroll view has laid out the new
						// text, so the restored offset can be applied.
						scrollView.post(new Runnable() {
						    public void run() {
								scrollView.scrollTo(0, trackInfoScrollY);
						    }
						});
					}
				}
			}
			break;
		case 3:
            // A progress dialog rebuilt without a pending item cannot fetch anything, so it is
            // removed and a toast explains.
            if (pendingItem != null) {
        		final AudioItem audioItem = pendingItem;
        		if (audioItem.type.isLiveStream()) {
        			// A stream whose previous fetch returned null is not fetched again; it gets
        			// the title-only dialog through an empty result.
        			if (hasChangedHtml(audioItem.uri)) {
        				pendingItem = audioItem;
        				Downloader.DownloadListener2 shoutcastListener = new Downloader.DownloadListener2() {
        					@Override
        					public void onDownloadComplete(DownloadResult result) {
        						if (result == null) {
        							// remember the failed address so it isn't fetched again
        							lastBadHtml = audioItem.uri;
        						}
        						showTrackInfo(audioItem, result);
        					}
        				};
        				Downloader shoutcastTask = new Downloader(shoutcastListener);
        				infoTask = shoutcastTask;
        				shoutcastTask.execute(new String[]{audioItem.uri});
        			}
        			else {
        				showTrackInfo(audioItem, DownloadResult.empty());
        			}
        			break;
        		}
        		pendingItem = audioItem;
        		MetadataListener infoListener = new MetadataListener() {
        			@Override
        			public void onMetadataLoaded(TrackInfo info) {
        				// The values are copied into finals so the posted runnable can use them.
        				final String title = info.title, album = info.album, artist = info.artist, year = info.year;
        				infoTask = null;
        				pendingItem = null;
        				if (handler != null) {
        					handler.post(new Runnable() {
        						public void run() {
        							removeDialog(3);
        							trackInfoTitle = (title != null && title.length() > 0) ? title : audioItem.title;
        							trackInfoAlbum = album;
        							trackInfoArtist = artist;
        							trackInfoYear = year;
        							trackInfoShoutcast = "";
        							trackInfoDescription = audioItem.description;
        							trackInfoScrollY = 0;
        							showingTrackInfo = true;
        							showDialog(2);
        						}
        					});
        				}
        			}
        		};
        		if (audioItem.isAsset()) {
        			AssetInfoTask assetTask = new AssetInfoTask(infoListener);
        			infoTask = assetTask;
        			try {
        				String fileName = audioItem.uri;
        				String folder = playlist != null ? playlist.folder : null;
        				// Asset paths are relative to the playlist folder when one is set: folder
        				// "eps" and uri "a.mp3" open "eps/a.mp3".
        				String path = (folder != null && !"".equals(folder)) ? folder + "/" + fileName : fileName;
        				assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
        			}
        			catch (IOException e) {
        				e.printStackTrace();
        				infoTask = null;
        				pendingItem = null;
        				if (handler != null) {
        					handler.post(new Runnable() {
        						public void run() {
        							removeDialog(3);
        							Toast.makeText(Podcast_1604904026_080fff7401.this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        						}
        					});
        				}
        			}
        			break;
        		}
        		MetadataLoadTask remoteTask = new MetadataLoadTask(infoListener);
        		infoTask = remoteTask;
        		remoteTask.execute(new String[]{audioItem.uri});
            }
            else {
            	if (handler != null) {
    	            handler.post(new Runnable() {
    	                public void run() {
    	                	removeDialog(3);
                    		Toast.makeText(Podcast_1604904026_080fff7401.this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    	                }
    	            });
            	}
            }
			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareMenuVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		if (refreshPending) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				startRefreshAnimation();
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
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 1:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setRingtone(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setRingtone(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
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
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
		if (gotoItem != null) {
			boolean isLoaded = (playlist != null && audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
			int trackIndex = (isLoaded) ? playlist.getCurrentIndex() : -1;
			gotoItem.setVisible(isLoaded && trackIndex != -1);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
    @Override
	public void onBackPressed() {
    	super.onBackPressed();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingPermissionGroup != -1 && pendingPermissionItem != -1) {
					ensureStoragePermission(pendingPermissionGroup, pendingPermissionItem);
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
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainedInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		int index = menuItem.getItemId();
		if (index == -1) return super.onContextItemSelected(menuItem);
		switch (menuItem.getGroupId()) {
	    case 1:
			if (ringtoneEnabled) {
				// Settings write access is checked first; the storage permission request follows
				// either at once or after the settings screen returns.
				if (canWriteSettings()) ensureStoragePermission(1, index);
				else requestSettingsPermission(1, index);
			}
	        break;
	    case 2:
			if (notificationEnabled) {
				if (canWriteSettings()) ensureStoragePermission(2, index);
				else requestSettingsPermission(2, index);
			}
	        break;
	    case 3:
			if (alarmEnabled) {
				if (canWriteSettings()) ensureStoragePermission(3, index);
				else requestSettingsPermission(3, index);
			}
	        break;
	    case 4:
			if (shareEnabled) {
				Intent intent = null;
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						String text = buildNowPlayingText(item);
						if (text.length() == 0) {
							text = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
						}
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, text);
					}
					else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				if (intent != null) startActivity(intent);
			}
	        break;
	    case 6:
	    	// show track info
	    	if (playlist != null) {
	    		AudioItem item = playlist.getItem(index);
	    		if (item != null) {
	    			// The pending item is set before showDialog(3), because onPrepareDialog reads
	    			// it to start the fetch.
	    			pendingItem = item;
	    			showDialog(3);
	    		}
	    	}
	    	break;
        case 11:
    		if (playlist != null) {
    			AudioItem item = playlist.getItem(index);
				if (item != null && item.isRemote() && !item.type.isLiveStream()) {
					// A fresh request code per download keeps each play PendingIntent's extras
					// from being merged with another's.
					int reqCode = RequestCodes.next();
					String trackTitle = item.title;
					PendingIntent pendingIntent = createPlayPendingIntent(this, playlist, index, trackTitle, reqCode);
					if (pendingIntent != null) {
						if (audioCacheService != null) {
							// The play PendingIntent is handed to the cache service with the
							// download so playback of this track can start once it has been
							// fetched.
							audioCacheService.download(item.uri, false, true, pendingIntent);
						}
						else {
			    			// When the cache service is not bound, the same download is requested
			    			// by intent, with the autoplay flag and the PendingIntent as extras.
			    			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			    			intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
			    			intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
			    			intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
			    			startService(intent);
						}
						eventName();
						getString(R.string.Podcast_1604904026_080fff7401_activity_title);
					}
					else {
    					Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
    		}
        	break;
        case 12:
    		if (playlist != null) {
    			AudioItem item = playlist.getItem(index);
				if (item != null && item.isRemote() && !item.type.isLiveStream()) {
					// start download
					if (audioCacheService != null) {
						audioCacheService.download(item.uri, false);
					}
					else {
		    			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		    			intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
		    			intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
		    			startService(intent);
					}
				}
    		}
        	break;
        case 13:
    		if (playlist != null && audioCacheService != null) {
    			AudioItem item = playlist.getItem(index);
    			if (item != null) {
					audioCacheService.cancelDownload(item.uri);
    			}
    		}
        	break;
        case 14:
        case 15:
        	playTrack(index);
        	eventName();
        	getString(R.string.Podcast_1604904026_080fff7401_activity_title);
        	break;
        case 16:
        	if (audioService != null && playlist != null) {
	            boolean isPlaylistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
	            boolean isSelected = (isPlaylistLoaded) ? playlist.isCurrentIndex(index) : false;
	            // Pause, stop and rewind act only on the row that is current in the service's copy
	            // of this playlist.
	            boolean handled = (isPlaylistLoaded && isSelected);
	            if (handled) {
			        audioService.playerType = 2;
			        audioService.setAutoPlay(true);
			        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
			        startService(intent);
	            }
        	}
        	break;
        case 17:
        	if (audioService != null && playlist != null) {
	            boolean isPlaylistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
	            boolean isSelected = (isPlaylistLoaded) ? playlist.isCurrentIndex(index) : false;
	            boolean handled = (isPlaylistLoaded && isSelected);
	            if (handled) {
			        audioService.playerType = 2;
			        audioService.setAutoPlay(true);
			        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			        startService(intent);
	            }
        	}
        	break;
        case 18:
        	if (audioService != null && playlist != null) {
	            boolean isPlaylistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
	            boolean isSelected = (isPlaylistLoaded) ? playlist.isCurrentIndex(index) : false;
	            boolean handled = (isPlaylistLoaded && isSelected);
	            if (handled) {
			        audioService.playerType = 2;
			        audioService.setAutoPlay(true);
			        // For the playing row, the service seeks to 0 and the cached resume position
			        // is cleared; for any other row, only the cached position is reset.
			        audioService.seekTo(0);
		    		if (audioCacheService != null) audioCacheService.setPosition(playlist.getUri(index), 0);
	            }
	    		else if (audioCacheService != null) {
	    			audioCacheService.setPosition(playlist.getUri(index), 0);
	            	handled = true;
	    		}
	            // Redrawing shows the cleared position in the list.
	            if (handled) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
	            }
        	}
        	break;
        case 19:
    		if (playlist != null) {
    			AudioItem item = playlist.getItem(index);
    			if (item != null) {
    				if (audioCacheService != null) {
    					audioCacheService.delete(item.uri);
    				}
    				else {
		    			// Without a bound cache service, the deletion is requested by intent
		    			// instead.
		    			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		    			intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
		    			startService(intent);
    				}
    			}
    		}
        	break;
        default:
            return super.onContextItemSelected(menuItem);
		}
		return true;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdLoader.reset();
			PlaylistStatus status = Podcast_1604904026_080fff7401_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (pendingItem != null) {
			// save pending track info item so we can display it later when dialog is re-created
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
			if (trackInfoScrollView != null) {
				trackInfoScrollY = trackInfoScrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", refreshPending);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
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
	    	// BIND_IMPORTANT is added to the cache binding, along with BIND_AUTO_CREATE.
	    	bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheBound && audioCacheService != null) {
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604904026_080fff7401_cache.dat");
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
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}
	}

	/**
	 * LOADED and EXPANDED adopt the manager's current playlist with repeat off and the current
	 * shuffle mode, carry over playback state and refresh the list; LOADED also saves it.
	 * NOT_LOADED starts an expansion instead. An ERROR_EXPANDING status stops the animation and
	 * shows a toast.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist is replaced, so it tests the previous playlist: the
				// service is updated only if it had none or had that same playlist.
				boolean checkAutoPlay = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = currentShuffleMode();
				Playlist result = Podcast_1604904026_080fff7401_PlaylistManager.getCurrentPlaylist();
				if (result != null) {
					playlist = result;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					transferPlaybackState(playlist);
					refreshList();
			    	savePlaylist();
					if (checkAutoPlay) {
						audioService.setPlaylist(playlist);
				        audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean checkAutoPlay = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = currentShuffleMode();
				Playlist result = Podcast_1604904026_080fff7401_PlaylistManager.getCurrentPlaylist();
				if (result != null) {
					playlist = result;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					transferPlaybackState(playlist);
					refreshList();
					if (checkAutoPlay) {
						audioService.setPlaylist(playlist);
				        audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
				stopRefreshAnimation();
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (status != null) {
					// PlaylistStatus.valueOf throws IllegalArgumentException for a status name the
					// enum does not define.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus) {
					case ERROR_EXPANDING:
						stopRefreshAnimation();
						// The feed could not be had: say so rather than leave the list empty.
						Toast.makeText(Podcast_1604904026_080fff7401.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts and
	 * unregistered in onStop.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
    	if (playlistExpandable && !Podcast_1604904026_080fff7401_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
	    }
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
	    if (audioBound2) {
	    	unbindService(audioConnection);
	    	audioBound2 = false;
	    	audioBinding = false;
	    }
        // The adapter lets go of the cache before the service reference is cleared, so rows do not
        // read a service that has been unbound.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) adapter.setCache((CacheSnapshot) null);
		AudioCacheService.release(this, audioCacheService);
		if (cacheBound) {
            unbindService(cacheConnection);
    		cacheBound = false;
    		// cacheStarted is reset with cacheBound so the next onStart starts and binds the cache
    		// service again.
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
		trackTitleView = null;
		seekBar = null;
		stopRefreshAnimation();
	}
}
