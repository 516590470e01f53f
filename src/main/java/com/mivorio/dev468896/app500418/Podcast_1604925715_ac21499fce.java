/*
 * Shows a podcast's episode list and drives playback, downloads, sharing, ringtone setting and an
 * episode info dialog through bound audio player and audio cache services. A playlist manager
 * service loads or expands the playlist and answers by local broadcast to PlaylistManagerReceiver.
 * That receiver installs the playlist, syncs it into the player service and rebuilds the adapter;
 * the manager's static current-playlist slot carries playlists both ways. onStart binds both
 * services and registers four receivers, and onStop undoes this. Context-menu entries follow each
 * row's cache status and playback state, and a selection dispatches on its menu group id, with the
 * row index as the item id.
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

public class Podcast_1604925715_ac21499fce extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener

{
	// Defines the request codes used for our
	// requestPermissions() calls.
	//
	//   Types for setting the ringtone.
	//
	private static final int PERMISSION_REQUEST_TYPE_RINGTONE = 1;
	/**
	 * These three values serve twice: as the permissionType handed to setRingtoneWhenPermitted and
	 * as the requestPermissions request code. onRequestPermissionsResult switches on them to pick
	 * the RingtoneManager type.
	 */
	private static final int PERMISSION_REQUEST_TYPE_NOTIFICATION_SOUND = 2;
	private static final int PERMISSION_REQUEST_TYPE_ALARM_SOUND = 3;

	/**
	 * Static, so every instance of this screen shares it; when true, onCreateItemContextMenu may
	 * add the download and download-and-play entries for uncached remote items.
	 */
	private static boolean showDownloadMenu = true;

	//
	//  So we can display ads
	//
	private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

	/**
	 * Written only by applyColors, and only when it is given an index other than -1.
	 */
	private int pendingTrackIndex;

	/**
	 * Holds the last text passed to setTrackTitle even when the title view is missing, so
	 * onSaveInstanceState can store it and onCreate can put it back.
	 */
	private String statusText;
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	/**
	 * The bound flag is set in onServiceConnected. The binding flag is set before bindService, so
	 * onStart does not start a second bind while one is still pending. onStop clears both.
	 */
	private boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	private AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver cacheReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * The most recent cache reconciliation task; onStop cancels it. The cache connection, the
	 * audio connection and the cache LOADED broadcast each start a new one.
	 */
	private CacheRefreshTask cacheTask;

	private View trackInfoView;
	/**
	 * Scroll offset of the description in the track info dialog. It is read from the live dialog
	 * in onSaveInstanceState and applied again by a post in onPrepareDialog.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched. A non-null value is saved across recreation and makes
	 * onCreate treat an info fetch as under way.
	 */
	AudioItem pendingItem;
	TrackInfoTask pendingInfoTask;
	/**
	 * isDifferentFromLastHtml compares item URIs against this; a live stream whose URI equals it
	 * gets an empty result instead of a network fetch.
	 */
	volatile String lastBadHtml;

	/**
	 * True when the playlist is handled by the playlist manager (loaded, expanded and saved)
	 * rather than built in place from resource arrays; it gates the reload in onRestart and the
	 * save in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * When true and no autoplay track is set, setupAdapter or the audio connection starts track 0;
	 * each clears it after use.
	 */
	private boolean resumePlayback;
	/**
	 * Set by onRetainCustomNonConfigurationInstance and cleared in onPause.
	 */
	private boolean configChanging;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	/**
	 * Records that a refresh indicator was asked for before refreshMenuItem existed, so
	 * onCreateOptionsMenu can expand it once the menu is built.
	 */
	private boolean showProgress;
	/**
	 * Keeps the refresh entry in the options menu; onCreateOptionsMenu removes it when this is
	 * false.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	private Playlist playlist;
	private CacheSnapshot cacheList;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;

	/**
	 * Passed to ActivityUtils.getActivityTitle to build the fallback share text when nothing
	 * better is available.
	 */
	int currentIndex = -1;

	//
	//  Item index to hang on to while waiting for the permission check
	//     to pass.
	//
	private int permissionRequestCode = -1;
	/**
	 * Paired with permissionRequestCode: -1 in both means no ringtone request is pending. Each
	 * exit path of the permission flow resets them, whether it is a grant, a refusal or a cancel.
	 */
	private int pendingItemIndex = -1;

	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	private int savedSeekPosition = -536870913;
	private int savedDuration = -536870913;
	/**
	 * Same pattern as the cache flags above: onStart and playTrack set the binding flag before
	 * calling bindService, audioConnection sets the bound flag, and onStop clears both.
	 */
	private boolean audioServiceBound = false;
	private boolean audioServiceBinding = false;
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean timeVisible = false;
	/**
	 * Built when the activity is constructed, so runnables posted to it from task callbacks run on
	 * that thread, where dialogs can be shown and removed.
	 */
	private final Handler handler = new Handler();
	/**
	 * Recorded once in onCreate from the default display; stays -1 when no display is returned.
	 */
	private int displayRotation = -1;
	/**
	 * Track index from the AUTO_PLAY_TRACK extra, read only on a fresh start. It is consumed once,
	 * either by setupAdapter or by the audio connection, and then reset to -1.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Undoes showRefreshIndicator: collapses the refresh action view if the menu item exists and
	 * clears the pending flag, so a later menu rebuild does not show the indicator again.
	 */
	private void stopProgress() 
	{
		if (refreshMenuItem != null) 
			MenuItemCompat.collapseActionView(refreshMenuItem);
		showProgress = false;
	}

	/**
	 * Starts a SAVE in the playlist manager for this screen's JSON file. The playlist travels
	 * through the static setCurrentPlaylist slot rather than through the intent, so it is set
	 * before the service is started.
	 */
	private void savePlaylist()
	{
		Intent savePlaylistIntent = new Intent(
				"com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce.PlaylistManager.action.SAVE", 
				null,
				this,
				Podcast_1604925715_ac21499fce_PlaylistManager.class);
		savePlaylistIntent.putExtra(
				"com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
				"Podcast_1604925715_ac21499fce_playlist.json");
		// Must come before startService; the intent carries only the action and the file name.
		Podcast_1604925715_ac21499fce_PlaylistManager.setCurrentPlaylist(playlist);
		startService(savePlaylistIntent);
	}

	//
	//   Used to get the create a PendingIntent to play the selected track.
	//     Used when we get the OK to download.
	//
	static PendingIntent createPlayPendingIntent(
		Context context,
		Playlist playlist,
		int playItem, 
		String title,
		int requestCode)
	{
		// Wraps createPlayIntent in a service PendingIntent with no flags. Callers pass a fresh
		// RequestCodes.next() value, because PendingIntents that differ only in extras would
		// otherwise be treated as the same one.
		return PendingIntent.getService(
				context,
				requestCode,
				createPlayIntent(
					context,
					playlist,
					playItem, 
					title),
				0);
	}

	/**
	 * Builds a PLAY intent for AudioService with the track index, player type 2, the playlist id
	 * if there is a playlist, the manager's action prefix and an optional title. It also nests a
	 * PendingIntent that starts a load of the saved playlist file, so the intent can be fired
	 * later without this activity.
	 */
	private static Intent createPlayIntent(
		Context context,
		Playlist playlist,
		int playItem, 
		String title)
	{
		Intent playIntent = new Intent(
				"com.mivorio.dev468896.app500418.audio.action.PLAY",
				null,
				context,
				AudioService.class);
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playItem);
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		//
		//  Basic info about the playlist
		//
		if (playlist != null)
			playIntent.putExtra(
					"com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", 
					playlist.id);
		// Added even when playlist is null, because it is a static value of the playlist manager.
		playIntent.putExtra(
				"com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
				Podcast_1604925715_ac21499fce_PlaylistManager.getActionPrefix());
		if ((title != null) && !title.isEmpty())
		{
			//
			//  Show it in the media controller when playing
			//
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		}
		//
		//  Intent for loading the playlist.
		//
		Intent loadPlaylistIntent = 
				Podcast_1604925715_ac21499fce_PlaylistManager.createLoadIntent(
					context, 
					"Podcast_1604925715_ac21499fce_playlist.json");
		// The nested load intent gets its own request code from RequestCodes.next(), so it is kept
		// apart from the outer play PendingIntent.
		playIntent.putExtra(
				"com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
				PendingIntent.getService(
					context,
					RequestCodes.next(),  // requestCode
					loadPlaylistIntent,
					0)); // flags
		return playIntent;
	}


	/**
	 * Builds the share text for one item. With a title, the result is the title, then an optional
	 * parenthesised part, then a space and the URI. With no title it is the URI alone, or an empty
	 * string when the URI is empty too. The result is always wrapped in R.string.listening_to.
	 * Example: title "Ep 5", artist "Ann", album "Show", no date, uri "u" gives "Ep 5 (Ann, Show)
	 * u".
	 */
	private String buildNowPlayingText(
		AudioItem item)
	{
		String nowPlaying = "";
		if (item != null)
		{
			String itemTitle = item.title;
			if ((itemTitle != null) && (itemTitle.length() > 0))
			{
				nowPlaying = itemTitle;
				String trackArtist = item.artist;
				String trackAlbum = item.album;
				String trackYearString = item.date;
				boolean hasArtist =
						(trackArtist != null) && 
						(trackArtist.length() > 0);
				boolean hasAlbum =
						(trackAlbum != null) && 
						(trackAlbum.length() > 0);
				boolean hasYear =
						(trackYearString != null) && 
						(trackYearString.length() > 0);
				// The parenthesised part appears only when at least one of artist, album or date
				// is non-empty. Its parts are joined with ", " and always kept in the order
				// artist, album, date.
				if (hasArtist || hasAlbum || hasYear)
				{
					nowPlaying += " (";
					if (hasArtist)
					{
						nowPlaying += trackArtist;
						if (hasAlbum)
							nowPlaying += (", " + trackAlbum);
						if (hasYear)
						{
							// The date string goes through DateParser.parse and is shown as an
							// abbreviated date without the time, in the device's locale format.
							Date releaseDate =
									DateParser.parse(
											trackYearString);
							nowPlaying += 
									(", " + 
									 DateUtils.formatDateTime(
											this,
											releaseDate.getTime(),
											DateUtils.FORMAT_SHOW_DATE | 
												DateUtils.FORMAT_ABBREV_ALL));
						}
					}
					else
					{
						if (hasAlbum)
						{
							nowPlaying += trackAlbum;
							if (hasYear)
							{
								Date releaseDate =
										DateParser.parse(
												trackYearString);
								nowPlaying += 
										(", " + 
										 DateUtils.formatDateTime(
												this,
												releaseDate.getTime(),
												DateUtils.FORMAT_SHOW_DATE | 
													DateUtils.FORMAT_ABBREV_ALL));
							}
						}
						else
						{
							if (hasYear)
							{
								Date releaseDate =
										DateParser.parse(
												trackYearString);
								nowPlaying += 
										DateUtils.formatDateTime(
												this,
												releaseDate.getTime(),
												DateUtils.FORMAT_SHOW_DATE | 
													DateUtils.FORMAT_ABBREV_ALL);
							}
						}
					}
					nowPlaying += ")";
				}
				if (nowPlaying.length() > 0)
					nowPlaying += " ";
				nowPlaying += item.uri;
			}
			else
			{
				// With no title, no parentheses and no date are added; the URI alone is used.
				if ((item.uri != null) && (item.uri.length() > 0))
					nowPlaying = item.uri;
			}
		}
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Asks the playlist manager to load the saved JSON file. maxAgeMillis limits how old that file
	 * may be, and the answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 * onCreate passes ONE_DAY, or 0 when a track info dialog is showing or being fetched;
	 * onRestart passes ONE_DAY.
	 */
	private void loadPlaylist(long maxAgeMillis) 
	{
		Intent loadPlaylistIntent = new Intent(
				"com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce.PlaylistManager.action.LOAD", 
				null,
				this,
				Podcast_1604925715_ac21499fce_PlaylistManager.class);
		loadPlaylistIntent.putExtra(
				"com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
				"Podcast_1604925715_ac21499fce_playlist.json");
		// A value of 0 is passed when the info dialog is involved, which with an age limit of zero
		// appears to rule out reuse of the saved file.
		loadPlaylistIntent.putExtra(
				"com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", 
				maxAgeMillis);
		startService(loadPlaylistIntent);
	}

	//
	//   Displayed in the track title view.
	//
	private void setTrackTitle(String title)
	{
		// Stored first so the text survives in saved state even when the view cannot be found.
		statusText = title;
		// The view is looked up lazily; playTrack and onStop null the cache, so the next call
		// finds it again.
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * Turns a fetch result into the dialog fields and shows DIALOG_TRACK_INFO. The pending fields
	 * are cleared at once, so a save taken after this point does not restart the fetch. All view
	 * work is posted to the handler, because callers include task completion callbacks.
	 */
	private void showTrackInfo(
		final AudioItem item,
		final DownloadResult result)
	{
		// Clearing these lets onSaveInstanceState skip the pending item, so a recreated activity
		// does not fetch again.
		pendingInfoTask = null;
		pendingItem = null;
		if (handler != null)
			handler.post(new Runnable()
			{
				public void run()
				{
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					//
					//  Now build the fields and display the dialog
					//
					if ((result != null) &&
							(result != DownloadResult.empty()))
					{
						// The statistics block is built only for a real result; a null result or
						// the shared DownloadResult.empty() instance (compared by reference)
						// yields the item title alone and an empty block.
						String lineSep = 
								System.getProperty(
										"line.separator");
						String title = result.getSongTitle();
						// The song title from the stream is placed under the item title after a
						// blank line. Example: item title "Morning" and song "Tune" give
						// "Morning", an empty line, then "Tune".
						if (title.length() > 0)
							trackInfoTitle =
									item.title +
									lineSep +
									lineSep +
									result.getSongTitle();
						else
							trackInfoTitle = item.title;
						// Five lines: online or offline status, current and unique listeners, peak
						// listeners, maximum listeners, then bitrate, each formatted from its own
						// string resource.
						trackInfoShoutcast = 
								getString(result.online == 0 ?
										R.string.metadata_status_offline :
										R.string.metadata_status_online) +
								lineSep +
								getString(
										R.string.metadata_current_listeners, 
										result.currentListeners,
										result.uniqueListeners) +
								lineSep +
								getString(
										R.string.metadata_peak_listeners, 
										result.peakListeners) +
								lineSep +
								getString(
										R.string.metadata_max_listeners, 
										result.maxListeners) +
								lineSep +
								getString(
										R.string.metadata_bitrate, 
										result.bitrate);
					}
					else
					{
						// Used for a file item's metadata callback, for an asset that failed to
						// open and for a repeated stream URI.
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}
					// Artist, album and year are always blanked here, so onPrepareDialog hides
					// those three sections; only title, statistics and description can show.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isDifferentFromLastHtml(item.uri);
				}
			});
	}

	//
	//   Show a Yes..No...Cancel dialog box where the Cancel button
	//      has the same functionality as No.
	//
	private void showConfirmDialog(
		String message,
		DialogInterface.OnClickListener listener,
		DialogInterface.OnCancelListener cancelListener)
	{
		// OK and Cancel share one listener, which tells them apart by the which argument. Back or
		// tapping outside reaches only cancelListener, so callers clear their pending state in
		// both places.
		new AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.setOnCancelListener(cancelListener)
			.create().show();
	}

	/**
	 * False for a null URI or one equal to lastBadHtml. Example: with lastBadHtml null, any
	 * non-null URI gives true.
	 */
	private boolean isDifferentFromLastHtml(String html)
	{
		return ((html != null) && !html.equals(lastBadHtml));
	}


	//
	//  Method to check for the storage permission and either:
	//
	//     * Take the passed action and run it, or...
	//
	//     * Request it
	//
	private void setRingtoneWhenPermitted(
		int permissionType, 
		int itemIndex)
	{
		// The type and row are stored before any prompt. The dialog buttons, the permission result
		// and the write-settings result read these fields rather than the arguments.
		permissionRequestCode = permissionType;
		pendingItemIndex = itemIndex;
		if (ContextCompat.checkSelfPermission(
				this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != 
					PackageManager.PERMISSION_GRANTED)
		{
			// After an earlier refusal, an explanation is shown first and the real request is made
			// only from its OK button. Otherwise the system prompt is requested directly with
			// permissionType as the request code.
			if (ActivityCompat.shouldShowRequestPermissionRationale(
					this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				// additional rationale should be displayed
				showConfirmDialog(
					getString(R.string.file_save_permission_request),
					new DialogInterface.OnClickListener()
				{	
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						switch (which)
						{
							// Uses the stored field rather than the argument, because the click
							// arrives later.
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(
								Podcast_1604925715_ac21499fce.this,
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
								permissionRequestCode);
								break;
							// No, and any other button value, drop the pending request.
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								permissionRequestCode = -1;
								pendingItemIndex = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog) 
					{
						// clean up
						permissionRequestCode = -1;
						pendingItemIndex = -1;
					}
				});
			}
			else 
				ActivityCompat.requestPermissions(
					this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					permissionType);
		}
		else 
		{	
			// Permission already held, so the ringtone is set at once. An unknown type matches no
			// case and does nothing, yet the pending fields are still cleared.
			switch (permissionType)
			{
				case PERMISSION_REQUEST_TYPE_RINGTONE:
					setRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case PERMISSION_REQUEST_TYPE_NOTIFICATION_SOUND:
					setRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case PERMISSION_REQUEST_TYPE_ALARM_SOUND:
					setRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
					break;
			}
			//
			//  Now clean up
			//
			permissionRequestCode = -1;
			pendingItemIndex = -1;
		}
	}

	/**
	 * Applies the new repeat mode to the player service, if it is bound, and to the shown
	 * playlist, then stores its enum name under REPEAT_MODE. A toast is shown only for a non-empty
	 * message; the options menu passes null to skip it.
	 */
	private void setRepeatMode(
		Playlist.RepeatMode newMode,
		String message)
	{
		if (audioService != null)
			audioService.setRepeatMode(newMode);
		if (playlist != null)
			playlist.repeatMode = newMode;
		// This is the shared preferences file named after SoundBoardActivity, not this activity's
		// own preferences; commit writes it synchronously.
		SharedPreferences settings = 
				getSharedPreferences(
						"com.mivorio.dev468896.app500418.SoundBoardActivity", 
						Context.MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString(
						"REPEAT_MODE",
						newMode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0))
		{

			if ((message != null) && (message.length() > 0))
			{
				// One Toast is created and reused, so repeated taps replace its text instead of
				// queueing separate toasts.
				if (toast == null)
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				if (toast != null)
				{
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	/**
	 * Used when the app may not write system settings. The user confirms, then the system settings
	 * screen for this package opens, and onActivityResult picks up the stored type and row when it
	 * returns with WRITE_SETTINGS_REQUEST.
	 */
	private void requestWriteSettingsPermission(int permissionType, int itemIndex)
	{
		permissionRequestCode = permissionType;
		pendingItemIndex = itemIndex;
		showConfirmDialog(
			getString(R.string.write_settings_permission_request),
			new DialogInterface.OnClickListener()
		{	
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
						// Opened with startActivityForResult, so the pending fields are kept until
						// onActivityResult runs; only No or cancel clear them here.
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
						startActivityForResult(intent, WRITE_SETTINGS_REQUEST);
						// Now wait for result
						break;
					case DialogInterface.BUTTON_NEGATIVE:
					default:
						permissionRequestCode = -1;
						pendingItemIndex = -1;
						break;
				}
			}
		},
		new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				// clean up
				permissionRequestCode = -1;
				pendingItemIndex = -1;
			}
		});
	}

	/**
	 * Checks, in order, mounted external storage, a playlist, a valid row, a non-live item, and a
	 * phone when the type is a ringtone. The first failure shows a long toast and stops. Success
	 * hands the item, the playlist folder and the type to SetRingtoneService, whose outcome comes
	 * back to SetRingtoneReceiver.
	 */
	private void setRingtone(int itemIndex, int ringtoneType)
	{
		if (isExternalStorageMounted())
		{
			if (playlist != null)
			{
				AudioItem item = 
					playlist.isValidIndex(itemIndex) ?
						playlist.getItem(itemIndex) :
						null;
				if (item != null)
				{
					// Live streams have no fixed file, so they are refused, with the type name in
					// the message.
					if (item.type.isLiveStream())
					{
						Toast.makeText(
								this, 
								getString(
										R.string.unable_to_set_live_stream, 
										getRingtoneTypeName(ringtoneType)), 
								Toast.LENGTH_LONG).
							show();
						return;
					}
					// Only the ringtone type needs a phone; notification and alarm sounds may
					// still be set on a device without one.
					if (!hasPhone() && 
							(ringtoneType == RingtoneManager.TYPE_RINGTONE))
					{
						Toast.makeText(
								this, 
								R.string.unable_to_set_ringtone_on_wifi, 
								Toast.LENGTH_LONG).
							show();
						return;
					}
					// The item is put in the extras as a whole, so AudioItem must be Parcelable or
					// Serializable.
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(intent);
				}
				else
					Toast.makeText(
							this, 
							R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG).
						show();
			}
			else
				Toast.makeText(
						this, 
						R.string.error_no_playlist, 
						Toast.LENGTH_LONG).
					show();
		}
		else
			Toast.makeText(
					this, 
					getString(
							R.string.unable_to_set_no_external_storage, 
							getRingtoneTypeName(ringtoneType)), 
					Toast.LENGTH_LONG).
				show();
	}

	//
	//   Used to start playing a track.
	//
	private void playTrack(int index)
	{
		// Starts the track at index through the player service. The playlist's current index is
		// moved even when the service is not bound, but nothing plays unless the adapter has that
		// item and audioService is set.
		if (playlist != null)
			playlist.setCurrentIndex(index);
		// The item comes from the adapter, whose playlist setupAdapter keeps in step with the
		// field.
		PlaylistAdapter2 adapter = 
				(PlaylistAdapter2) recyclerView.getAdapter();
		AudioItem item = null;
		if (adapter != null)
			item = adapter.getItem(index);
		if ((item != null) && (audioService != null))
		{
			//
			//  Play the track we click on
			//
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
			Intent playIntent = new Intent(
					audioService.getPlayAction(),
					null,
					this,
					audioService.getClass());
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
			// A stored cache position of 0 or more becomes a SEEK_TO extra, so a partly heard
			// episode resumes where it stopped; a negative value means none is stored.
			if (audioCacheService != null)
			{
				int seekPosition = 
						audioCacheService.getPosition(item.uri);
				if (seekPosition >= 0)
				{
					playIntent.putExtra(
						"com.mivorio.dev468896.app500418.extra.SEEK_TO", 
						seekPosition);
				}
			}
			startService(playIntent);
			trackTitleView = null;
			// The service is bound with the same PLAY intent when no binding is held, and
			// audioServiceBinding is set so onStart does not bind again.
			if (!audioServiceBound)
			{
				audioServiceBinding = true;
				bindService(
						playIntent, 
						audioConnection, 
						Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display string; any other value throws
	 * IllegalArgumentException, so callers pass only the three types used in setRingtone.
	 */
	private String getRingtoneTypeName(int type)
	{
		switch (type) 
		{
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

	//
	//  Keeps the service's playlist in step with a newly loaded one,
	//     playing the same item if possible.
	//
	private void syncServicePlaylist(Playlist newPlaylist)
	{
		// Nothing happens unless both the service and the new playlist exist. The matches test
		// below is made against the playlist field, which callers have already set to newPlaylist.
		if ((audioService != null) && (newPlaylist != null))
		{
			Playlist oldPlaylist = 
					audioService.getPlaylist();
			if (oldPlaylist != null)
			{
				Playlist.prepare();
				if (!oldPlaylist.matches((Object) playlist))
				{
					// The service holds a different playlist, so it is left alone and newPlaylist
					// is not installed in it.
					if (!oldPlaylist.isSamePlaylist(newPlaylist))
						return;
					int index = 
							oldPlaylist.getCurrentIndex();
					// The old index is trusted only if the new playlist has, at that index, the
					// item the service is playing. Otherwise the item is searched for by value,
					// then by URI. Example: current index 3, and one episode added at the top;
					// getItem(3) is now a different item, so indexOf finds it at 4.
					if ((index == -1) ||
							!AudioItem.areSame(
									newPlaylist.getItem(index), 
									audioService.getCurrentItem()))
					{
						//
						//  Old index is bad, so try to get 
						//     it a different way
						//
						AudioItem info = 
								audioService.getCurrentItem();
						if (info != null)
						{
							index = 
								newPlaylist.indexOf(info);
							if (index == -1)
								index = 
									newPlaylist.indexOfUri(info.uri);
						}
						else
							index = -1;
					}
					// An index of -1, or one outside the new list, leaves the new playlist's
					// current index as it was.
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The service's playback state is copied into the new playlist whenever the
				// service already had a playlist, so the list shows the right play or pause
				// markers.
				newPlaylist.state = audioService.getState();
			}
			// Reached when the early return above was not taken, including when the service had no
			// playlist.
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}

	/**
	 * Builds "podcast_event" from the type name.
	 */
	private static String getEventName()
	{
		return "Podcast".toLowerCase() + "_event";
	}

	//
	//   This implements expansion of the audio list.
	//
	//      This starts the playlist expander service
	//
	private void expandPlaylist()
	{
		// Asks the playlist manager to rebuild the playlist from the resource arrays of files,
		// titles, descriptions and track types, and to save it afterwards. The answer comes as
		// PLAYLIST_EXPANDED, or as ERROR with ERROR_EXPANDING; both handlers call stopProgress to
		// end the indicator started here.
		Intent expandIntent = new Intent(
				"com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce.PlaylistManager.action.EXPAND", 
				null,
				getApplicationContext(),
				Podcast_1604925715_ac21499fce_PlaylistManager.class);
		// An empty playlist with this screen's id, order, repeat mode and episode activity is
		// placed in the static slot before the service starts; expandPlaylist passes no tracks to
		// it itself.
		Playlist.PlaylistExpander expander = 
				new Playlist.PlaylistExpander(this);
		expander.id = "Podcast_1604925715_ac21499fce/podcast_playlist_181";
		expander.source = Playlist.PlaylistSource.MANUAL;
		expander.shuffleMode = getPlaybackOrder();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce_Episode";
		Podcast_1604925715_ac21499fce_PlaylistManager.setCurrentPlaylist(expander.build());
		// Resource array ids are passed instead of contents; the four arrays are meant to match
		// entry for entry, as addTracks in onCreate takes the same four.
		expandIntent.putExtra(
				"com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
				R.array.Podcast_1604925715_ac21499fce_track_files);
		expandIntent.putExtra(
				"com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Podcast_1604925715_ac21499fce_track_titles);
		expandIntent.putExtra(
				"com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Podcast_1604925715_ac21499fce_track_descriptions);
		expandIntent.putExtra(
				"com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Podcast_1604925715_ac21499fce_track_types);
		expandIntent.putExtra(
				"com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
				"Podcast_1604925715_ac21499fce_playlist.json");
		expandIntent.putExtra(
				"com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
				true);
		// Started after the static slot is set, then the indicator is shown, which waits for the
		// menu if the menu is not built yet.
		startService(expandIntent);
		showRefreshIndicator();
	}


	/**
	 * Connects the list to the current playlist and cache, restores the saved scroll position,
	 * then handles pending autoplay. The first call creates PlaylistAdapter2; later calls swap in
	 * the playlist, and the cache only when it is bound. Called from onCreate for built-in lists
	 * and from the playlist broadcasts.
	 */
	private void setupAdapter()
	{
		if (recyclerView == null) return;

		// The activity is passed three times: as context, as the context-menu listener and as the
		// item-click listener.
		if (recyclerView.getAdapter() == null)
		{
			recyclerView.setAdapter(
					new PlaylistAdapter2(
							this,
							this,
							this,
							playlist,
							audioCacheService,
							R.layout.podcast_list_row_podcast_1604925715_ac21499fce));
		}
		else
		{
			PlaylistAdapter2 adapter = 
				(PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) 
			{
				adapter.setPlaylist(playlist);
				if (audioCacheService != null)
					adapter.setCache(audioCacheService);
			}
		}
		restoreScrollPosition();
		// Autoplay needs both the playlist and the player service; if either is missing, the
		// request is left for audioConnection to handle.
		if ((playlist != null) && (audioService != null))
		{
			if (autoPlayTrack >= 0)
			{
				boolean isPlaylistCurrent = 
						playlist.isSamePlaylist(
								audioService.getPlaylist());
				// Plays only when the service is stopped, or paused on a different playlist. A
				// pause on this same playlist is kept, so returning to the screen does not restart
				// a paused episode.
				if (audioService.isStopped() ||
						(audioService.isPaused() &&
								!isPlaylistCurrent))
				{
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			}
			else if (resumePlayback)
			{
				boolean isPlaylistCurrent = 
						playlist.isSamePlaylist(
								audioService.getPlaylist());
				if (audioService.isStopped() ||
						(audioService.isPaused() &&
								!isPlaylistCurrent))
				{
					playTrack(0);
				}
			}
			// Cleared whenever the service and playlist were both present, even if nothing was
			// started.
			resumePlayback = false;
		}
	}
	
	/**
	 * Gives the shuffle mode used for every playlist this screen builds or receives, and for the
	 * shuffle indicator test in onClick.
	 */
	private Playlist.ShuffleMode getPlaybackOrder()
	{
		Playlist.ShuffleMode result = Playlist.ShuffleMode.SEQUENTIAL;
		if (result == null)
		{
			//
			//  So we get it from the current playlist.  It is the best
			//     thing we have.
			//
			if (playlist != null)
				result = playlist.shuffleMode;
			else if (audioService != null)
				result = audioService.getShuffleMode();
			else
				result = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return result;
	}

	/**
	 * Reads the first visible row saved by saveScrollPosition from this activity's own preferences
	 * file; 0 is used when none is stored.
	 */
	private void restoreScrollPosition()
	{
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			int listIndex = prefs.getInt(PREF_LIST_INDEX, 0);
			if (layoutManager != null)
				layoutManager.scrollToPosition(listIndex);
		}
	}

	/**
	 * Stores the first fully visible row, plus the playlist's playback state name and current
	 * index. Runs in onPause and before a manual refresh.
	 */
	private void saveScrollPosition()
	{
		if (layoutManager != null)
		{
			int listIndex = 
					layoutManager.findFirstCompletelyVisibleItemPosition();
			// -1 means no row is fully visible, for example an empty list, and is stored as 0 so
			// restore scrolls to the top.
			if (listIndex == -1)
				listIndex = 0;
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null)
				{
					editor.putInt(PREF_LIST_INDEX, listIndex);
					//
					//  Record what is playing
					//
					if (playlist != null)
					{
						// The state is stored by enum name; readers must use the same enum to
						// parse it back.
						editor.putString(
								PREF_PLAYER_STATE,
								playlist.state.name());
						editor.putInt(
								PREF_CURRENT_INDEX,
								playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * True only when both services' view agrees: the player service exists and holds a playlist
	 * that isSamePlaylist matches with the shown one. Controls and broadcasts use it to decide
	 * whether to talk to the service.
	 */
	private boolean isPlayingPlaylist()
	{
		return (audioService != null) &&
				(playlist != null) &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}


	//
	//  Checks if this app can write settings
	//
	private boolean canWriteSettings()
	{
		// Before API 23 the write-settings permission is granted at install, so no check is needed
		// there.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
				Settings.System.canWrite(this) :
				true;
	}

	//
	//  Check if this device has a phone (assumed if unknown).
	//
	private boolean hasPhone()
	{
		// A missing TelephonyManager counts as a phone; the ringtone is refused only when a
		// manager reports PHONE_TYPE_NONE.
		TelephonyManager tm = 
			(TelephonyManager)
				getSystemService(Context.TELEPHONY_SERVICE);
		return (tm == null) || 
				(tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState()
		);
	}

	/**
	 * Expands the refresh action view when the menu item exists. Otherwise showProgress is set so
	 * onCreateOptionsMenu expands it once the menu is built.
	 */
	private void showRefreshIndicator()
	{
		boolean pending;
		if (refreshMenuItem != null)
		{
			MenuItemCompat.expandActionView(refreshMenuItem);
			pending = false;
		}
		else
			pending = true;
		showProgress = pending;
	}

	/**
	 * Keeps the last real item index given by the base class; -1 leaves the stored value
	 * unchanged.
	 */
	@Override
	protected final void applyColors(int itemIndex, int duration) 
	{
		if (itemIndex != -1)
			pendingTrackIndex = itemIndex;
	}

	@Override
	protected final boolean isHomeActivity() 
	{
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
		return getString(R.string.Podcast_1604925715_ac21499fce_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		// The "none" argument is passed unchanged to the shared AdHelper.
		return adHelper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(
			this, 
			(LinearLayout) 
				findViewById(R.id.contentAdLayout));
	}


	/**
	 * Opens the episode screen for a tapped row. Negative indices are dropped.
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an existing episode screen in the task, the playlist goes
	 * through the manager's static slot, and the launch is handed to AdLoader, which may show an
	 * interstitial first.
	 */
	@Override
	public final void onItemClick(int index) {
		if (index < 0) return;

		Intent intent = new Intent(this, Podcast_1604925715_ac21499fce_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", index);
		// Set just before launch so the episode screen sees this exact playlist instance.
		Podcast_1604925715_ac21499fce_PlaylistManager.setCurrentPlaylist(playlist);
		AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
	}

	/**
	 * Handles the return from the system write-settings screen. If the permission is now held and
	 * a request is pending, the flow resumes with the storage permission step; if not, the pending
	 * request is dropped. Every result is also passed to the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == WRITE_SETTINGS_REQUEST)
		{
			if (canWriteSettings())
			{
				// Both fields must be set; a request cleared by a cancel in the meantime does
				// nothing here.
				if ((permissionRequestCode != -1) && (pendingItemIndex != -1))
					setRingtoneWhenPermitted(permissionRequestCode, pendingItemIndex);
			}
			else
			{
				permissionRequestCode = -1;
				pendingItemIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Handles the transport buttons. Play, pause and stop go to the player service only when it is
	 * bound. Previous and next go to the service only when it holds this playlist; otherwise they
	 * move the shown playlist's cursor and redraw the list, or toast when there is no playlist.
	 */
	@Override
	public void onClick(View v) 
	{
		if (v != null)
		{
			int viewId = v.getId();
			if (viewId == R.id.play) 
			{
				// The service is given the shown playlist first, so the track index in the intent
				// refers to this list; with no playlist, index 0 is sent.
				if (audioService != null) 
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					Intent playIntent = new Intent(audioService.getPlayAction(), 
							null, this, audioService.getClass());
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", 
							playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					startService(playIntent);
					getEventName();
					getString(R.string.Podcast_1604925715_ac21499fce_activity_title);
				}
			} else 
			if (viewId == R.id.pause) 
			{
				if (audioService != null) 
				{
					Intent playIntent = new Intent(audioService.getPauseAction(), 
							null, this, audioService.getClass());
					startService(playIntent);
				}
			} else 
			if (viewId == R.id.stop) 
			{
				if (audioService != null) 
				{
					Intent playIntent = new Intent(audioService.getStopAction(), 
							null, this, audioService.getClass());
					startService(playIntent);
				}
			} else 
			if (viewId == R.id.prev) 
			{
				// The service must hold this playlist, or its previous action would move a
				// different list.
				if (isPlayingPlaylist()) 
				{
					Intent playIntent = new Intent(audioService.getPreviousAction(), 
							null, this, audioService.getClass());
					startService(playIntent);
				} else 
				if (playlist != null) 
				{
					playlist.previous();
					RecyclerView.Adapter adapter = 
							recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else 
				{
					Toast.makeText(this, 
							R.string.error_no_playlist, 
							Toast.LENGTH_LONG).
						show();
				}
			} else 
			if (viewId == R.id.next) 
			{
				if (isPlayingPlaylist()) 
				{
					Intent playIntent = new Intent(audioService.getNextAction(), 
							null, this, audioService.getClass());
					startService(playIntent);
				} else 
				if (playlist != null) 
				{
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = 
							recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else 
				{
					Toast.makeText(this, 
							R.string.error_no_playlist, 
							Toast.LENGTH_LONG).
						show();
				}
			} else 
			if (viewId == R.id.indicator_shuffle) 
			{
				if (getPlaybackOrder() == 
						Playlist.ShuffleMode.SEQUENTIAL) 
				{
					Playlist.ShuffleMode newOrder =
							Playlist.ShuffleMode.SHUFFLE;
					getString(R.string.audio_shuffle_is_on);
				} else 
				{
					Playlist.ShuffleMode newOrder =
							Playlist.ShuffleMode.SEQUENTIAL;
					getString(R.string.audio_shuffle_is_off);
				}
			} else 
			if (viewId == R.id.indicator_repeat) 
			{
				Playlist.RepeatMode repeatMode = 
						Playlist.RepeatMode.OFF;
				switch (repeatMode) 
				{
				case OFF:
					setRepeatMode(
							Playlist.RepeatMode.ONE_TRACK, 
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(
							Playlist.RepeatMode.ALL_TRACKS, 
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(
							Playlist.RepeatMode.OFF, 
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Builds the long-press menu for one row. The item id of every entry is the row index, which
	 * onContextItemSelected reads back. Cache-dependent entries need the bound cache service;
	 * share depends only on shareEnabled. Nothing is added for an invalid row.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position) 
	{
		final int index = position;
		if ((playlist != null) && playlist.isValidIndex(index))
		{
			AudioItem item = playlist.getItem(index);
			if (item != null)
				menu.setHeaderTitle(item.title);
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			// The first branch covers downloadable remote items that are not cached yet; every
			// other item falls to the else branch, which judges playback from the playlist's own
			// state.
			if (audioCacheService != null)
			{
				if ((item != null) &&
						item.isDownloadable() &&
						!item.isLocalFile() &&
						!audioCacheService.isCached(item.uri)) 
				{
					if (showDownloadMenu)
					{
						CacheItem.CacheStatus status;
						// Download is offered only when the item is not queued, downloading,
						// downloaded or playing. Example: a STREAMING item gets Download but not
						// Download-and-play, which the next test excludes.
						boolean canDownload =
								(audioCacheService != null) &&
								((status = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.QUEUED) &&
								(status != CacheItem.CacheStatus.DOWNLOADING) &&
								(status != CacheItem.CacheStatus.DOWNLOADED) &&
								(status != CacheItem.CacheStatus.PLAYING);
						if (canDownload)
						{
							if (audioCacheService.getStatus(item.uri) != 
									CacheItem.CacheStatus.STREAMING)
								menu.add(
									DOWNLOAD_PLAY_GROUP, 
									index, 
									0,
									R.string.audio_context_menu_download_and_play);
							menu.add(
									DOWNLOAD_GROUP, 
									index, 
									0,
									R.string.audio_context_menu_download);
						}
					}
					// Cancel appears only while the cache reports DOWNLOADING.
					if ((audioCacheService != null) &&
							(audioCacheService.getStatus(item.uri) == 
								CacheItem.CacheStatus.DOWNLOADING))
						menu.add(
							DOWNLOAD_CANCEL_GROUP, 
							index, 
							0,
							R.string.audio_context_menu_cancel_download);
					CacheItem.CacheStatus streamStatus;
					// Stream is offered unless the item is already streaming, downloading,
					// downloaded or playing.
					boolean canStream =
							(audioCacheService != null) &&
							((streamStatus = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.STREAMING) &&
							(streamStatus != CacheItem.CacheStatus.DOWNLOADING) &&
							(streamStatus != CacheItem.CacheStatus.DOWNLOADED) &&
							(streamStatus != CacheItem.CacheStatus.PLAYING);
					if (canStream)
						menu.add(
							STREAM_GROUP, 
							index, 
							0,
							R.string.audio_context_menu_stream);
					// Current means the player service holds this playlist and this row is its
					// current index; pause, stop and rewind on the service depend on it.
					boolean isCurrent = 
							(audioService != null) &&
							playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(position);
					if (isCurrent && audioService.isPlaying())
						menu.add(
							PAUSE_GROUP, 
							index, 
							0,
							R.string.audio_context_menu_pause);
					// Stop appears while playing or paused. Rewind uses the service position when
					// current, and the cache's stored position otherwise; a value above 0 is
					// needed in both cases.
					if (isCurrent && 
							(audioService.isPlaying() || 
							 audioService.isPaused()))
					{
						menu.add(
							STOP_GROUP, 
							index, 
							0,
							R.string.audio_context_menu_stop);
						if ((audioService != null) &&
								(audioService.getPosition() > 0))
							menu.add(
								REWIND_GROUP, 
								index, 
								0,
								R.string.audio_context_menu_rewind);
					} else if (audioCacheService.
							getPosition(item.uri) > 0)
						menu.add(
							REWIND_GROUP, 
							index, 
							0,
							R.string.audio_context_menu_rewind);
				} 
				else 
				{
					// For cached, local or non-downloadable items the playback test uses
					// playlist.state, which syncServicePlaylist copies from the service.
					boolean isCurrent = 
							(audioService != null) &&
							playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(position);
					AudioService.PlaybackState state = 
							playlist.state;
					// Play is offered unless this row is current and playing, so a paused current
					// row can be resumed from here.
					if (!isCurrent || 
							(state != AudioService.PlaybackState.Playing))
						menu.add(
							PLAY_GROUP, 
							index, 
							0,
							R.string.audio_context_menu_play);
					if (isCurrent)
					{
						if (state ==
								AudioService.PlaybackState.Playing ||
								state == 
								AudioService.PlaybackState.Preparing)
							menu.add(
								PAUSE_GROUP, 
								index, 
								0,
								R.string.audio_context_menu_pause);
						if (state !=
								AudioService.PlaybackState.Stopped)
							menu.add(
								STOP_GROUP, 
								index, 
								0,
								R.string.audio_context_menu_stop);
						if ((audioService != null) &&
								(audioService.getPosition() > 0))
							menu.add(
								REWIND_GROUP, 
								index, 
								0,
								R.string.audio_context_menu_rewind);
					} 
					else if (audioCacheService.getPosition(
							item.uri) > 0)
						menu.add(
							REWIND_GROUP, 
							index, 
							0,
							R.string.audio_context_menu_rewind);
					// Delete is offered only for items with a cached copy.
					if ((item != null) && 
							audioCacheService.isCached(item.uri))
						menu.add(
							DELETE_GROUP, 
							index, 
							0,
							R.string.audio_context_menu_delete);
				}
			}
			// Share is added for any valid row, whether or not the cache service is bound.
			if (shareEnabled)
				menu.add(
					SHARE_GROUP, 
					index,
					0,
					R.string.audio_context_menu_share);
		}
	}

	
	/**
	 * Dispatches a context-menu choice by its group id, with the item id used as the playlist row.
	 * Groups handled here return true even when their guards stop them from acting; unknown groups
	 * go to the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) 
	{
		int context = menuItem.getItemId();
		// -1 is the menu framework's id for items added without one, so these are passed to the
		// base class.
		if (context != -1) 
		{
			int group = menuItem.getGroupId();
			switch (group) 
			{
				// The ringtone group runs only when ringtoneAllowed is set. Write-settings
				// permission is checked first, then setRingtoneWhenPermitted checks storage;
				// notification and alarm below follow the same path with their own flags and
				// types.
				case RINGTONE_GROUP:
					if (ringtoneAllowed)
					{
						if (canWriteSettings())
							setRingtoneWhenPermitted(PERMISSION_REQUEST_TYPE_RINGTONE, context);
						else 
							requestWriteSettingsPermission(PERMISSION_REQUEST_TYPE_RINGTONE, context);
					}
					break;
				case NOTIFICATION_GROUP:
					if (notificationAllowed)
					{
						if (canWriteSettings())
							setRingtoneWhenPermitted(PERMISSION_REQUEST_TYPE_NOTIFICATION_SOUND, context);
						else
							requestWriteSettingsPermission(PERMISSION_REQUEST_TYPE_NOTIFICATION_SOUND, context);
					}
					break;
				case ALARM_GROUP:
					if (alarmAllowed)
					{
						if (canWriteSettings())
							setRingtoneWhenPermitted(PERMISSION_REQUEST_TYPE_ALARM_SOUND, context);
						else 
							requestWriteSettingsPermission(PERMISSION_REQUEST_TYPE_ALARM_SOUND, context);
					}
					break;
				// Downloads the item and plays it when done, by handing the cache a PendingIntent
				// that starts this row in the player service. Live streams and non-downloadable
				// items are skipped.
				case DOWNLOAD_PLAY_GROUP: 
				{
					if (playlist != null) 
					{
						AudioItem item = playlist.getItem(context);
						if ((item != null) && item.isDownloadable() && 
								!item.type.isLiveStream()) 
						{
							// A fresh request code keeps this PendingIntent separate from those
							// made for other rows.
							int requestCode = RequestCodes.next();
							Intent intent = null;
							
							PendingIntent playIntent = 
									createPlayPendingIntent(
										this,
										playlist,
										context,
										item.title,
										requestCode);
							if (playIntent != null)
							{
								// With the cache service bound the call is direct. Otherwise the
								// same request goes as a DOWNLOAD intent with AUTOPLAY extras,
								// which also starts the cache service.
								if (audioCacheService != null)
									audioCacheService.download(
										item.uri,
										false,
										true,
										playIntent);
								else
								{
									intent = new Intent(
											"com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", 
											null,
											getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra(
											"com.mivorio.dev468896.app500418.extra.FROM_URI",
											item.uri);
									intent.putExtra(
										"com.mivorio.dev468896.app500418.extra.AUTOPLAY",
										true);
									intent.putExtra(
										"com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", 
										playIntent);
									startService(intent);
								}
								getEventName();
								getString(R.string.Podcast_1604925715_ac21499fce_activity_title);
							}
							else
								Toast.makeText(
									this, 
									R.string.error_unable_to_start_audio_service,
									Toast.LENGTH_LONG).
									show();
						}
					}
					break;
				}
				// Same as download-and-play but without autoplay, so no PendingIntent is built.
				case DOWNLOAD_GROUP: 
				{
					if (playlist != null) 
					{
						AudioItem item = playlist.getItem(context);
						if ((item != null) && item.isDownloadable() && 
								!item.type.isLiveStream()) 
						{
							Intent intent = null;
							if (audioCacheService != null)
								audioCacheService.download(
									item.uri,
									false);
							else
							{
								intent = new Intent(
										"com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", 
										null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.mivorio.dev468896.app500418.extra.FROM_URI",
										item.uri);
								intent.putExtra(
										"com.mivorio.dev468896.app500418.extra.AUTOPLAY",
										false);
								startService(intent);
							}
						}
					}
					break;
				}
				// Cancelling needs the bound cache service; there is no intent fallback here.
				case DOWNLOAD_CANCEL_GROUP: 
					if ((playlist != null) &&
							(audioCacheService != null))
					{
						AudioItem item = playlist.getItem(context);
						if (item != null) 
							audioCacheService.cancelDownload(
									item.uri);
					}
					break;
				// Stream and play share one path: playTrack leaves streaming or playing from cache
				// to the services.
				case STREAM_GROUP:
				case PLAY_GROUP:
					playTrack(context);
					getEventName();
					getString(R.string.Podcast_1604925715_ac21499fce_activity_title);
					break;
				// Pause and stop act only when this row is the service's current track in this
				// playlist; any other row is ignored.
				case PAUSE_GROUP:
					if ((audioService != null) &&
							(playlist != null))
					{
						if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(context))
						{
							audioService.playerType = 2;
							audioService.setAutoPlay(true);
							Intent playIntent = new Intent(
									audioService.getPauseAction(), 
									null, 
									this, 
									audioService.getClass());
							startService(playIntent);
						}
					}
					break;
				case STOP_GROUP:
					if ((audioService != null) &&
							(playlist != null))
					{
						if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(context))
						{
							audioService.playerType = 2;
							audioService.setAutoPlay(true);
							Intent playIntent = new Intent(
									audioService.getStopAction(), 
									null, 
									this, 
									audioService.getClass());
							startService(playIntent);
						}
					}
					break;
				// A current row is sought to 0 in the service and its stored cache position
				// zeroed. Another row only has its cache position zeroed, which needs the cache
				// service. The list is redrawn if either happened.
				case REWIND_GROUP:
					if ((audioService != null) &&
							(playlist != null))
					{
						boolean rewound = false;
						boolean isCurrent = 
								playlist.isSamePlaylist(audioService.getPlaylist()) && 
										playlist.isCurrentIndex(context);
						// The service position and the stored cache position are both reset, so a
						// later replay from the cache does not jump back.
						if (isCurrent)
						{
							audioService.playerType = 2;
							audioService.setAutoPlay(true);
							audioService.seekTo(0);
							if (audioCacheService != null)
								audioCacheService.setPosition(
										playlist.getUri(context),
										0);
							rewound = true;
						}
						else
						{
							if (audioCacheService != null)
							{
								audioCacheService.setPosition(
									playlist.getUri(context),
									0);
								rewound = true;
							}
						}
						if (rewound)
						{
							RecyclerView.Adapter adapter = 
									recyclerView.getAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
				// Deletes the cached copy, directly or by a DELETE intent when the cache service
				// is not bound; the DELETED broadcast then shows a toast.
				case DELETE_GROUP: 
				{
					if (playlist != null)
					{
						AudioItem item = playlist.getItem(context);
						if (item != null)
						{
							Intent intent = null;
							if (audioCacheService != null)
								audioCacheService.delete(
										item.uri);
							else
							{
								intent = new Intent(
										"com.mivorio.dev468896.app500418.AudioCache.action.DELETE", 
										null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.mivorio.dev468896.app500418.extra.FROM_URI",
										item.uri);
								startService(intent);
							}
						}
					}
					break;
				}
				// Shares a text line for the chosen row through ACTION_SEND text/plain; a missing
				// playlist or item shows a toast instead.
				case SHARE_GROUP: 
					if (shareEnabled)
					{
						Intent sendNowPlaying = null;
						int messageId = 0;
						if (playlist != null) 
						{
							AudioItem item = playlist.getItem(context);
							if (item != null) 
							{
								String nowPlaying = buildNowPlayingText(item);
								// Fallback to the activity title when the built text is empty.
								if (nowPlaying.length() == 0)
									nowPlaying = 
										getString(
												R.string.listening_to,
												ActivityUtils.getActivityTitle(
														this, 
														currentIndex));
								sendNowPlaying = new Intent("android.intent.action.SEND");
								sendNowPlaying.setType("text/plain");
								sendNowPlaying.putExtra(Intent.EXTRA_TEXT, nowPlaying);
							} 
							else 
							{
								messageId = R.string.error_could_not_get_selected_item;
								Toast.makeText(
										this, 
										messageId, 
										Toast.LENGTH_LONG).
									show();
							}
						} 
						else 
						{
							messageId = R.string.error_no_playlist;
							Toast.makeText(
									this, 
									messageId, 
									Toast.LENGTH_LONG).
								show();
						}
						if (sendNowPlaying != null)
							startActivity(sendNowPlaying);
					}
					break;
				// Only marks the item and shows the progress dialog; onPrepareDialog for that
				// dialog starts the actual fetch.
				case ITEM_INFO_GROUP: {
					if (playlist != null) 
					{
						AudioItem item = playlist.getItem(context);
						if (item != null) 
						{
							pendingItem = item;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				}
				default:
					return super.onContextItemSelected(menuItem);
			}	
			return true;
		}
		return super.onContextItemSelected(menuItem);
	}

	/**
	 * Sets up the list, restores dialog and status state after recreation, then decides how the
	 * playlist is obtained. If the manager is idle: expandable lists are loaded from the saved
	 * file, others are built here from resource arrays. If the manager is busy, its result is
	 * awaited by broadcast, and the indicator shows while it is expanding.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		localBroadcastManager =
				LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1604925715_ac21499fce_activity_title);
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		//
		//  Now set the layout manager
		//     to use linear - can do grid by switching
		//
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		boolean gettingTrackInfo;
		// Restored fields let the info dialog and the pending fetch come back after rotation; the
		// dialogs themselves are restored by the managed-dialog mechanism.
		if (savedInstanceState != null) {
			//
			//  Restore dialog state
			//
			gettingTrackInfo = 
					savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
			showingTrackInfo = gettingTrackInfo;
			lastBadHtml = savedInstanceState.getString(STATE_LAST_BAD_HTML);
			pendingItem = 
					(AudioItem)
							savedInstanceState.getParcelable(STATE_PENDING_TRACK_INFO);
			// A saved pending item means a fetch was under way, which changes the load age below
			// to 0.
			if (pendingItem != null)
				gettingTrackInfo = true;
			trackInfoTitle =
					savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
			trackInfoAlbum =
					savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
			trackInfoArtist =
					savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
			trackInfoYear =
					savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
			trackInfoShoutcast =
					savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription =
					savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = 
					savedInstanceState.getInt(STATE_TRACK_SCROLL_Y, 0);
			//
			//  Restore other state we need...
			//
			statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
			if (statusText != null)
				setTrackTitle(statusText);
			showProgress = 
					savedInstanceState.getBoolean(STATE_SHOW_PROGRESS);
			needRefreshAction = 
					savedInstanceState.getBoolean(STATE_REFRESH_ACTION);
			playlistExpandable = 
					savedInstanceState.getBoolean(STATE_PLAYLIST_EXPANDABLE);
		}
		else
			gettingTrackInfo = false;

		Intent intent = getIntent();
		// Read only on a fresh start, so rotation does not replay the autoplay request.
		if ((intent != null) && (savedInstanceState == null)) 
		{
			autoPlayTrack = 
					intent.getIntExtra(AUTO_PLAY_TRACK, -1);
			intent.getBooleanExtra(FROM_NOTIFICATION, false);
		}

		resumePlayback = false;
		// playlistExpandable is recomputed here from the resource arrays; when the manager is busy
		// it is recomputed only on a fresh start, otherwise it keeps its restored value.
		if (!Podcast_1604925715_ac21499fce_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable =
					Playlist.isExpandable(
						this,
						R.array.Podcast_1604925715_ac21499fce_track_types,
						R.array.Podcast_1604925715_ac21499fce_track_files);
			if (playlistExpandable) 
			{
				needRefreshAction = true;
				// Result arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which triggers an
				// expansion.
				loadPlaylist(
						!showingTrackInfo && !gettingTrackInfo ? 
								ONE_DAY :
								0L);
			} 
			else 
			{
				// Built-in list: the playlist is made synchronously from the four resource arrays
				// and shown at once; no manager round trip is used.
				Playlist.PlaylistExpander expander = 
						new Playlist.PlaylistExpander(this);
				expander.id = "Podcast_1604925715_ac21499fce/podcast_playlist_181";
				expander = 
						expander.addTracks(
							this, 
							R.array.Podcast_1604925715_ac21499fce_track_files,
							R.array.Podcast_1604925715_ac21499fce_track_titles,
							R.array.Podcast_1604925715_ac21499fce_track_descriptions,
							R.array.Podcast_1604925715_ac21499fce_track_types);
				expander.source = 
					Playlist.PlaylistSource.MANUAL;
				expander.shuffleMode = 
					getPlaybackOrder();
				expander.repeatMode = 
					Playlist.RepeatMode.OFF;
				expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce_Episode";
				playlist = expander.build();
				setupAdapter();
			}
		} 
		else
		{
			// On recreation the restored flags are kept; only a fresh start recomputes them.
			if (savedInstanceState == null)
			{ 
				needRefreshAction = playlistExpandable =
						Playlist.isExpandable(
							this,
							R.array.Podcast_1604925715_ac21499fce_track_types,
							R.array.Podcast_1604925715_ac21499fce_track_files);
			}
			if (Podcast_1604925715_ac21499fce_PlaylistManager.isExpanding(this))
				showRefreshIndicator();
		}
		// Volume keys on this screen adjust the music stream, even when nothing is playing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		//
		//  Finally, display the ad
		//
		AdLoader.loadBanner(
			this, 
			(LinearLayout) 
				findViewById(R.id.contentAdLayout));
		//
		//  Get the current display rotation at creation time.
		//
		WindowManager wm = 
				(WindowManager) getSystemService(WINDOW_SERVICE);
		// Rotation is captured once, at creation time only.
		Display display = wm.getDefaultDisplay();
		if (display != null) 
			displayRotation = display.getRotation();
	}


	/**
	 * Reconciles cache records for every playlist item with the files on storage and, when the
	 * player service is bound, with what is playing. It runs off the main thread and returns true
	 * if any record changed; onPostExecute then redraws the list. The loops stop early when the
	 * task is cancelled.
	 */
	final class CacheRefreshTask extends AsyncTask<Void, Void, Boolean> 
	{
		public CacheRefreshTask()
		{
		}

		@Override
		protected final Boolean doInBackground(Void... params) 
		{
			// The service fields are read once into locals, so nulling them on the main thread
			// mid-run does not affect this pass.
			final AudioCacheService cache = audioCacheService;
			final AudioService audioService = Podcast_1604925715_ac21499fce.this.audioService;
			boolean changed = false;
			if ((playlist != null) && (cache != null))
			{
				// When storage is unavailable every file check fails, so every downloaded flag is
				// cleared and DOWNLOADED statuses fall to NONE.
				boolean keepExisting = StorageUtils.isStorageAvailable();
				boolean autoDownload = StorageUtils.isStreamAllowed();
				CacheItem.CacheStatus status;
				if (audioService != null)
				{
					//
					//  We have more complicated logic when we know the
					//     current playlist
					//
					boolean displayingPlaylist = 
							playlist.isSamePlaylist(
									audioService.getPlaylist());
					// When another playlist is loaded, initialItem is AudioItem.empty(); isCurrent
					// is only acted on together with displayingPlaylist.
					AudioItem initialItem = 
							displayingPlaylist ?
										audioService.getCurrentItem() :
										AudioItem.empty();
					// The size is taken once at the start, so items added mid-run are not visited.
					for (int i = 0, size = playlist.size(); 
							i < size && !isCancelled(); 
							i++)
					{
						AudioItem item = playlist.getItem(i);
						if (item != null)
						{
							String fromUri = item.uri;
							boolean isCurrent = item.isSameAs(initialItem);
							if (cache.contains(fromUri)) 
							{
								CacheItem cacheItem =
										cache.getCacheItem(fromUri);
								// A downloaded flag whose file is missing is cleared.
								if (cacheItem.downloaded) 
								{
									// Check if the file exists. If not, change status
									boolean reallyExists = 
											keepExisting &&
													(cache != null) &&
													cacheItem.fileName != null &&
													(cacheItem.fileName.length() > 0) &&
													new File(cache.getFilePath(cacheItem.fileName)).exists();
									// Changed is set only when the flag is cleared, not when the
									// file checks out.
									if (!reallyExists) 
									{
										cache.setDownloaded(fromUri, false);
										changed = true;
									}
								} 
								else 
								if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) 
								{
									// Check if the file exists. If not, change status
									boolean reallyExists = 
											keepExisting &&
													cache != null &&
													(cacheItem.fileName != null) &&
													(cacheItem.fileName.length() > 0) &&
													new File(cache.getFilePath(cacheItem.fileName)).exists();
									// A DOWNLOADED status without the flag is settled both ways:
									// the flag is set if the file exists, else the status drops to
									// NONE. Either way a change is counted.
									if (reallyExists)
										cache.setDownloaded(fromUri, true);
									else
										cache.setStatus(
												fromUri,
												CacheItem.CacheStatus.NONE);
									changed = true;
								}
								// get the status after updating cache
								status = cacheItem.status;
								// Queued items start downloading only when
								// StorageUtils.isStreamAllowed() is true.
								if (autoDownload && status == CacheItem.CacheStatus.QUEUED) 
								{
									if (item.isDownloadable() && !item.type.isLiveStream())
										cache.download(
												item.uri,
												false);
								} 
								else 
								if ((status == CacheItem.CacheStatus.PLAYING) || 
										(status == CacheItem.CacheStatus.STREAMING)) 
								{
									if (!displayingPlaylist || !isCurrent)
									{
										cache.setStatus(fromUri, CacheItem.CacheStatus.STOPPED);
										changed = true;
									}
								}
							}
							// Applied whether or not the URI was already in the cache, so the
							// current item's status always follows the service: STREAMING or
							// PLAYING while playing, PAUSED while paused, unchanged while stopped.
							if (displayingPlaylist && isCurrent)
							{
								if (audioService.isPlaying()) 
								{
									if (audioService.isStreaming())
										cache.setStatus(
												fromUri,
												CacheItem.CacheStatus.STREAMING);
									else
										cache.setStatus(
												fromUri,
												CacheItem.CacheStatus.PLAYING);
									changed = true;
								} 
								else
								if (audioService.isPaused()) 
								{
									cache.setStatus(
											fromUri,
											CacheItem.CacheStatus.PAUSED);
									changed = true;
								}
							}
						}
					}
				}
				else
				{
					// Without a bound service only the file checks run; playing, streaming and
					// queued statuses are left as they are.
					for (int i = 0, size = playlist.size(); 
							i < size && !isCancelled(); 
							i++)
					{
						AudioItem item = playlist.getItem(i);
						if (item != null)
						{
							String fromUri = item.uri;
							if (cache.contains(fromUri)) 
							{
								CacheItem cacheItem =
										cache.getCacheItem(fromUri);
								if (cacheItem.downloaded) 
								{
									// Check if the file exists. If not, change status
									boolean reallyExists = 
											keepExisting &&
													(cache != null) &&
													cacheItem.fileName != null &&
													(cacheItem.fileName.length() > 0) &&
													new File(cache.getFilePath(cacheItem.fileName)).exists();
									if (!reallyExists) 
									{
										cache.setDownloaded(fromUri, false);
										changed = true;
									}
								} 
								else 
								if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) 
								{
									// Check if the file exists. If not, change status
									boolean reallyExists = 
											keepExisting &&
													(cache != null) &&
													cacheItem.fileName != null &&
													(cacheItem.fileName.length() > 0) &&
													new File(cache.getFilePath(cacheItem.fileName)).exists();
									if (reallyExists)
										cache.setDownloaded(fromUri, true);
									else
										cache.setStatus(
												fromUri,
												CacheItem.CacheStatus.NONE);
									changed = true;
								}
							}
						}
					}
				}
			}
			return changed;
		}
	
		@Override
		protected final void onCancelled()
		{
			//
			//  Nothing we really need to do here...
			//
		}
	
		/**
		 * A cancelled task or a pass with no changes leaves the list as it is.
		 */
		@Override
		protected final void onPostExecute(Boolean result) 
		{
			if (!isCancelled())
				if (result && (recyclerView != null)) 
				{
					RecyclerView.Adapter adapter = 
							recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
		}
	}

	/**
	 * Share is shown as an action, or removed from the menu. The refresh item is kept only when
	 * needRefreshAction is set; its reference is stored so showRefreshIndicator and stopProgress
	 * can reach it, and a pending indicator is replayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareMenuEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null)
				{
					shareItem.setShowAsAction(
							MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		// refreshMenuItem is reset with each menu build, so it never points at an item from a
		// discarded menu.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showProgress)
				showRefreshIndicator();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		// Returns through the base class's createOptionsMenu with the same inflater.
		return super.createOptionsMenu(inflater, menu);
	}

	/**
	 * Creates the two managed dialogs; for other ids the base class is used. The info dialog keeps
	 * its inflated view in trackInfoView, so onPrepareDialog and onSaveInstanceState can reach its
	 * fields.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		switch (id) 
		{
		// Closing by OK or by cancel clears showingTrackInfo, so it is not restored after
		// rotation.
		case DIALOG_TRACK_INFO:
			trackInfoView =
					LayoutInflater.from(this).
					inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder =
					new AlertDialog.Builder(this).
					setCancelable(true).
					setView(trackInfoView).
					setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton) 
						{
							showingTrackInfo = false;
						}
					}).
					setOnCancelListener(
							new DialogInterface.OnCancelListener() 
					{
						public void onCancel(DialogInterface dialog) 
						{
							showingTrackInfo = false;
						}
					});
			dialog = builder.create();
			builder = null;
			break;
		// Indeterminate, because the fetch reports no progress.
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(
					getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(
					new DialogInterface.OnCancelListener() 
			{
				public void onCancel(DialogInterface dialog) 
				{
					// Cancelling stops the fetch task and removes the dialog so the next
					// showDialog creates it again; with no task, the cancel only closes the
					// dialog.
					if (pendingInfoTask != null)
					{
						pendingInfoTask.cancel(true);
						pendingInfoTask = null;
						pendingItem = null;
						removeDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
			});
			dialog = progress;
			progress = null;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Stops any info fetch so its callback does not try to show a dialog on a dead activity, and
	 * drops the service reference, which onStop leaves in place.
	 */
	@Override
	public void onDestroy() 
	{
		//
		//  Get rid of the pending info task.
		//
		if (pendingInfoTask != null)
		{
			pendingInfoTask.cancel(true);
			pendingInfoTask = null;
		}
		pendingItem = null;
		audioService = null;
		super.onDestroy();
	}
	
	/**
	 * Handles options menu items. Unknown ids, and the repeat items when there is no playlist,
	 * report false and fall through to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) 
	{
		boolean handled = true;
		switch (menuItem.getItemId()) 
		{
		// Opens the episode screen for the playing track only when the service holds this playlist
		// and it has a current index; otherwise a toast says there is none.
		case R.id.goto_current_track:
			{
				boolean displayingPlaylist = false;
				int index = -1;
				if ((playlist != null) &&
						(audioService != null))
				{
					displayingPlaylist =
							playlist.isSamePlaylist(
								audioService.getPlaylist());
					index = playlist.getCurrentIndex();
				}
				// Index -1 means the playlist has no current track.
				if (!displayingPlaylist || (index == -1))
					Toast.makeText(
							this, 
							R.string.no_current_track, 
							Toast.LENGTH_LONG).
						show();
				else
				{
					Intent playTrackIntent =
							new Intent(
									this,
									Podcast_1604925715_ac21499fce_Episode.class);
					playTrackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					playTrackIntent.putExtra(
							"TRACK_INDEX", 
							index);
					Podcast_1604925715_ac21499fce_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(playTrackIntent);
				}
				break;
			}
		case R.id.stop:
			if (audioService != null) 
			{
				Intent playIntent = new Intent(
						audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(playIntent);
			}
			break;
		// The scroll position is saved first because the expansion replaces the adapter's playlist
		// and setupAdapter restores from the saved value.
		case R.id.refresh:
			saveScrollPosition();
			expandPlaylist();
			getEventName();
			getString(R.string.Podcast_1604925715_ac21499fce_activity_title);
			break;
		// Menu repeat choices set the mode without a toast, unlike the repeat indicator in
		// onClick.
		case R.id.repeat_mode_off:
			if (playlist != null)
				setRepeatMode(Playlist.RepeatMode.OFF, null);
			else
				handled = false;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
			else
				handled = false;
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
			else
				handled = false;
			break;
		case R.id.shuffle_mode_off:
			{
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				handled = false;
				break;
			}
		case R.id.shuffle_mode_on:
			{
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				handled = false;
				break;
			}
		case R.id.preferences:
			Intent preferencesIntent =
				new Intent(this, PodcastPreferences.class);
			startActivity(preferencesIntent);
			break;
		// Builds share text from whatever is playing, and always sends an ACTION_SEND even when
		// only the fallback title is available.
		case R.id.share:
			{
				String nowPlaying = "";
				// A prepared service supplies its now-playing text, dropped if it equals the
				// no_track placeholder, followed by the current item's URI.
				if (audioService != null && 
						audioService.isPrepared())
				{
					String trackTitle = 
							audioService.getNowPlayingText();
					if ((trackTitle != null) && 
							(trackTitle.length() > 0) &&
							!trackTitle.equals(
									getString(R.string.no_track)))
						nowPlaying = 
								getString(
										R.string.listening_to,
										trackTitle);
					AudioItem item = audioService.getCurrentItem();
					if (item != null)
					{
						if (nowPlaying.length() > 0)
							nowPlaying += " ";
						nowPlaying += item.uri;
					}
				} 
				else
				{
					// Without a prepared service, the playlist's current item is described by
					// buildNowPlayingText; a playlist with no current index gives the fallback.
					if ((playlist != null) &&
							(playlist.getCurrentIndex() != -1))
					{
						AudioItem item = playlist.getCurrentItem();
						nowPlaying = buildNowPlayingText(item);
					}
				}
				if (nowPlaying.length() == 0)
					nowPlaying =
						getString(
								R.string.listening_to,
								ActivityUtils.getActivityTitle(
										this, 
										currentIndex));
				Intent sendNowPlaying = new Intent("android.intent.action.SEND");
				sendNowPlaying.setType("text/plain");
				sendNowPlaying.putExtra(Intent.EXTRA_TEXT, nowPlaying);
				startActivity(sendNowPlaying);
				break;
			}
		default:
			handled = false;
			break;
		}
		// Handled items return true without calling the base class.
		return (handled) || 
				super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Persists the list position and playback markers every time the screen leaves the foreground.
	 */
	@Override
	public void onPause() 
	{
		super.onPause();
		// Persist playlist data
		saveScrollPosition();
		configChanging = false;
	}

	/**
	 * Fills the managed dialogs each time they are shown. For the info dialog, each of its five
	 * sections (heading, divider line and text) is shown only for a non-empty value and set to
	 * GONE otherwise. For the progress dialog, the fetch for pendingItem is started here.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) 
		{
			// Does nothing if the dialog is being restored while showingTrackInfo is false or the
			// view was never inflated.
			if (showingTrackInfo && (trackInfoView != null)) 
			{
				TextView titleView =
						(TextView) 
							trackInfoView.
							findViewById(R.id.title_text);
				if (titleView != null) 
				{
					titleView.setText(
							((trackInfoTitle != null) && 
							 (trackInfoTitle.length() > 0)) ? 
									trackInfoTitle : 
									getString(R.string.track_has_no_title));
				}
				View artistHeading =
						trackInfoView.findViewById(R.id.artist_heading);
				View artistLine =
						trackInfoView.findViewById(R.id.artist_line);
				TextView artistText =
						(TextView) 
							trackInfoView.findViewById(R.id.artist_text);
				// The artist, album and year sections repeat one pattern; showTrackInfo blanks
				// those three, so they are hidden after a fresh fetch.
				if (((trackInfoArtist != null) && 
						(trackInfoArtist.length() > 0)))
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null)
					{
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}
				View albumHeading =
						trackInfoView.findViewById(R.id.album_heading);
				View albumLine =
						trackInfoView.findViewById(R.id.album_line);
				TextView albumText =
						(TextView) 
							trackInfoView.findViewById(R.id.album_text);
				if (((trackInfoAlbum != null) && 
						(trackInfoAlbum.length() > 0)))
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null)
					{
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}
				View yearHeading =
						trackInfoView.findViewById(R.id.year_heading);
				View yearLine =
						trackInfoView.findViewById(R.id.year_line);
				TextView yearText =
						(TextView) 
							trackInfoView.findViewById(R.id.year_text);
				if (((trackInfoYear != null) && 
						(trackInfoYear.length() > 0)))
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null)
					{
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}
				View shoutcastHeading =
						trackInfoView.
								findViewById(
									R.id.shoutcast_heading);
				View shoutcastLine =
						trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText =
						(TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (((trackInfoShoutcast != null) && 
						(trackInfoShoutcast.length() > 0)))
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null)
					{
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}
				View descriptionHeading =
						trackInfoView.
								findViewById(
									R.id.description_heading);
				View descriptionLine =
						trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText =
						(TextView) 
							trackInfoView.findViewById(R.id.description_text);
				if (((trackInfoDescription != null) && 
						(trackInfoDescription.length() > 0)))
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null)
					{
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scrollView =
								(ScrollView)
										trackInfoView.findViewById(R.id.scrollview);
						// The scroll is posted so it runs after the new text has been laid out;
						// scrolling before layout would have no content height to move through.
						if (scrollView != null)
						{
							scrollView.post(new Runnable() 
							{
								@Override
								public void run() 
								{
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
		} 
		else
		if (id == DIALOG_GETTING_TRACK_INFO)
		{
			// Snapshot of the pending item for the callbacks below.
			final AudioItem item = pendingItem;
			if (item != null) 
			{
				// Live streams fetch stream statistics through Downloader; files and assets read
				// their metadata instead.
				if (item.type.isLiveStream()) 
				{
					// A URI equal to lastBadHtml skips the network and shows the title alone at
					// once.
					if (isDifferentFromLastHtml(item.uri))
					{
						pendingItem = item;
						Downloader.DownloadListener2 listener = 
								new Downloader.DownloadListener2() 
						{
							@Override
							public void onDownloadComplete(DownloadResult result) 
							{
								showTrackInfo(item, result);
							}
						};
						Downloader streamTask = new Downloader(listener);
						// Stored so that a dialog cancel or onDestroy can cancel the running task.
						pendingInfoTask = streamTask;
						streamTask.execute(
								new String[] { item.uri });
					}
					else
						showTrackInfo(item, DownloadResult.empty());
				}
				else
				{
					// The metadata callback passes null to showTrackInfo, so a file shows only its
					// title and description.
					pendingItem = item;
					MetadataListener listener = 
							new MetadataListener() 
					{
						@Override
						public void onMetadataLoaded(TrackInfo result) 
						{
							// The tags are not shown: showTrackInfo gives a file its title and
							// description.
							showTrackInfo(item, null);
						}
					};
					if (item.isAsset()) 
					{
						AssetInfoTask assetTask = new AssetInfoTask(listener);
						pendingInfoTask = assetTask;
						try 
						{
							String uri = item.uri;
							// Asset path is the playlist folder and the URI joined by "/"; with no
							// folder, or an empty one, the URI is used as it is.
							String audioFolder = playlist != null ? playlist.folder : null;
							if (!(audioFolder == null ||
										"".equals(audioFolder)))
								uri = audioFolder + "/" + uri;
							assetTask.execute(
									new AssetFileDescriptor[] { getAssets().openFd(uri) });
						} 
						catch (IOException e) 
						{
							// A missing asset still ends in an info dialog with the title and
							// description; the removal and the display are posted so they run
							// after the current prepare call.
							e.printStackTrace();
							pendingInfoTask = null;
							pendingItem = null;
							if (handler != null)
							{
								handler.post(new Runnable() 
								{
									public void run() 
									{
										removeDialog(DIALOG_GETTING_TRACK_INFO);
										showTrackInfo(item, null);
									}
								});
							}
						}
					} 
					else 
					{
						MetadataLoadTask metadataTask = new MetadataLoadTask(listener);// Load metadata      
						pendingInfoTask = metadataTask;
						metadataTask.execute(
								new String[] { item.uri });
					}
				}
			}
			else
			{
				// With nothing to fetch, the progress dialog is removed; the removal is posted
				// rather than done while the dialog is being prepared.
				if (handler != null)
					handler.post(new Runnable() 
					{
						public void run() 
						{
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					});
			}
		}
	}

	/**
	 * Shows "go to current track" only when the service plays this playlist and has a current
	 * index; the menu is refreshed through supportInvalidateOptionsMenu when the playlist or
	 * service changes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		MenuItem gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		if (gotoCurrentTrackItem != null)
		{
			boolean displayingPlaylist =
				(playlist != null) &&
					(audioService != null) &&
					playlist.isSamePlaylist(
							audioService.getPlaylist());
			int index = 
					displayingPlaylist ?
							playlist.getCurrentIndex() :
							-1;
			boolean haveTrack = displayingPlaylist && (index != -1);
			gotoCurrentTrackItem.setVisible(haveTrack);
		}
		return super.onPrepareOptionsMenu(menu);
	}


	/**
	 * After the app returns from the background, an expandable playlist is refreshed according to
	 * the manager's stored status: EXPANDED re-expands it, SAVED reloads it if the saved file is
	 * under a day old, and any other status changes nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reload playlist data
		if (playlistExpandable) {
			AdLoader.reset();
			
			// Status comes from what the manager stored, read synchronously here.
			PlaylistStatus status = Podcast_1604925715_ac21499fce_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} 
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(ONE_DAY);
			}
		}
	}

	/**
	 * Completes a storage permission request for the row held in pendingItemIndex; only the first
	 * grant result is checked, as exactly one permission is requested. Unknown request codes go to
	 * the base class.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
		// Whatever the outcome or request code, the pending fields are cleared at the end.
		switch (requestCode)
		{
			case PERMISSION_REQUEST_TYPE_RINGTONE: {

				// Checked for length first because a request interrupted by the system returns an
				// empty array.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					setRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);

				}
			}
			break;

			case PERMISSION_REQUEST_TYPE_NOTIFICATION_SOUND:{

				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					setRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);

				}
			}

			break;
			case PERMISSION_REQUEST_TYPE_ALARM_SOUND:{

				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					setRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);

				}
			}

			break;

			default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		// clean up

		permissionRequestCode = -1;
		pendingItemIndex = -1;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() 
	{
		super.onResume();

	}

	/**
	 * Marks a configuration change in progress; onPause clears the flag.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() 
	{
		configChanging = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Saves the pending fetch, the dialog fields and the status flags that onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		//
		//  Save the current progress dialog
		//
		if (pendingItem != null)
			outState.putParcelable(STATE_PENDING_TRACK_INFO, pendingItem);
		outState.putString(STATE_LAST_BAD_HTML, lastBadHtml);
		//
		//  Save dialog info
		//
		outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is taken from the live dialog only while it is showing; otherwise
		// nothing is stored and onCreate uses 0.
		if (showingTrackInfo && (trackInfoView != null)) 
		{
			View scrollView =
					trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(STATE_TRACK_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		//
		//  Save other status we need
		//
		outState.putBoolean(STATE_SHOW_PROGRESS, showProgress);
		outState.putBoolean(STATE_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(STATE_PLAYLIST_EXPANDABLE, playlistExpandable);
		outState.putString(STATE_STATUS_TEXT, statusText);
	}

	/**
	 * Binds the player and cache services if no binding is held or pending, and registers the four
	 * local receivers, each once until onStop clears it. Broadcasts sent while the activity is
	 * stopped are not received.
	 */
	@Override
	public void onStart() 
	{
		super.onStart();
		// Read from the preferences, while the intents built here and in playTrack still carry
		// player type 2.
		playerType = PodcastPreferences.getPlayerType(this);
		// The START action and BIND_AUTO_CREATE create the service if needed; playback begins only
		// later through PLAY intents.
		if (!audioServiceBound && !audioServiceBinding)
		{
			audioServiceBinding = true;
			Intent intent = new Intent(
					"com.mivorio.dev468896.app500418.audio.action.START",
					null,
					this,
					AudioService.class);
			intent.putExtra(
					"com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 
					2);
			bindService(
					intent, 
					audioConnection, 
					Context.BIND_AUTO_CREATE);
		}
		// When the cache service is not bound, it is started and then bound. A started service
		// keeps running after onStop unbinds, and BIND_IMPORTANT raises its priority while bound.
		if (!cacheServiceBound && !cacheServiceBinding)
		{
			// Set before the calls so a second onStart before the connection arrives does not bind
			// twice.
			cacheServiceBinding = true;
			Intent intent = new Intent(
				"com.mivorio.dev468896.app500418.AudioCache.action.START",
				null,
				getApplicationContext(),
				AudioCacheService.class);
			//
			//  Make sure that the service starts - we do not want to
			//     unbind it in this activity
			//
			startService(intent);
			bindService(
					intent,
					cacheConnection,
					Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else
		if (cacheServiceBound && (audioCacheService != null))
		{
			// An already bound cache gets the same merge and file switch as in cacheConnection.
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604925715_ac21499fce_cache.dat");
		}
		// Each receiver guard tests null, which onStop restores, so a receiver is never registered
		// twice.
		if (cacheReceiver == null)
		{
			IntentFilter filter =
				new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null)
				localBroadcastManager.registerReceiver(
						cacheReceiver, 
						filter);
		}
		if (audioReceiver == null)
		{
			IntentFilter filter =
				new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
			{
				localBroadcastManager.registerReceiver(
						audioReceiver, 
						filter);
			}
		}
		if (ringtoneReceiver == null)
		{
			IntentFilter filter =
				new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
			{
				localBroadcastManager.registerReceiver(
						ringtoneReceiver, 
						filter);
			}
		}
		if (playlistReceiver == null)
		{
			IntentFilter filter =
				new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
			{
				localBroadcastManager.registerReceiver(
						playlistReceiver, 
						filter);
			}
		}
	}

	/**
	 * Tears down what onStart set up. The playlist is saved unless the manager is already saving
	 * or expanding, then the cache task is cancelled, the player service unbound, the cache
	 * service released and unbound, and the receivers removed. The audioService reference itself
	 * stays until onDestroy.
	 */
	@Override
	public void onStop() 
	{
		super.onStop();
		// Built-in playlists are not saved; only manager-handled ones are.
		if (playlistExpandable && 
				!Podcast_1604925715_ac21499fce_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		// Cancelling lets the background loop exit at its next isCancelled check.
		if (cacheTask != null)
		{
			cacheTask.cancel(true);
			cacheTask = null;
		}
		if (audioServiceBound)
		{
			unbindService(audioConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
		}
		// The adapter drops its cache before the cache service is released and unbound.
		PlaylistAdapter2 adapter = 
				(PlaylistAdapter2) recyclerView.getAdapter();
		if (adapter != null) 
			adapter.setCache((CacheSnapshot) null);
		// AudioCacheService.release receives the service even when it is null.
		AudioCacheService.release(
				this,
				audioCacheService);
		if (cacheServiceBound)
		{
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			audioCacheService = null;
		}
		// Receivers are unregistered and nulled so the next onStart creates and registers fresh
		// ones.
		if (cacheReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(
					cacheReceiver);
			cacheReceiver = null;
		}
		if (audioReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(
					audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(
					ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(
					playlistReceiver);
			playlistReceiver = null;
		}
		// Cached views are dropped so lookups start fresh on return.
		trackTitleView = null;
		seekBar = null;
		stopProgress();
	}

	@Override
	protected void onUserLeaveHint()
	{
	}
	

	// Defines the receiver for receiving results from the SetRingtoneService.
	//
	public class SetRingtoneReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	}

	/**
	 * Reacts to cache broadcasts: status changes redraw the list, a loaded cache file triggers a
	 * reconciliation pass, a deletion of an item in this playlist shows a toast, and errors with a
	 * message are shown as toasts.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			// Any status change redraws the whole list.
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) 
			{
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				String fromUri = 
					intent.
						getStringExtra(
							"com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fromUri != null) &&
						(fromUri.length() > 0))
				{
					// Downloads and already-cached items only trigger a lookup of the URI; the
					// list is not redrawn here.
					if (playlist != null)
						playlist.indexOfUri(fromUri);
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
			{
				String fromUri = 
					intent.
						getStringExtra(
							"com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fromUri != null) &&
						(fromUri.length() > 0))
				{
					// Only deletions of items in this playlist produce a toast.
					if ((playlist != null) &&
							(playlist.indexOfUri(fromUri) != -1))
						Toast.makeText(Podcast_1604925715_ac21499fce.this,
							R.string.downloaded_file_deleted,
							Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
			{
				String filename =
						intent.
							getStringExtra(
									"com.mivorio.dev468896.app500418.extra.FILENAME");
				// Either the shared cache file or this screen's own file counts; the refresh task
				// then checks every item against storage.
				if ((filename != null) &&
						(filename.equals("audio_cache.dat") ||
								(filename.equals("Podcast_1604925715_ac21499fce_cache.dat"))))
				{
					cacheTask = new CacheRefreshTask();
					if (cacheTask != null) 
						cacheTask.execute();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
			{
				// Nothing to do
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
			{
				// A missing or empty message produces no toast.
				String message = 
					intent.
						getStringExtra(
							"com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if ((message != null) &&
						(message.length() > 0))
					Toast.makeText(Podcast_1604925715_ac21499fce.this,
						message,
						Toast.LENGTH_LONG).show();
			}

		}
		
	}

	// Defines the receiver for receiving results from the AudioService.
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			//
			//  We don't do anything here if this is not
			//    playing this playlist...
			//
			if (!isPlayingPlaylist())
				return;
			// State changes only redraw the list, which then shows the new play markers.
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) 
			{
				intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} 
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
			{
				if (seekBar != null)
				{
					int position =
						intent.
							getIntExtra(
								"com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 
								0);
					seekBar.setProgress(position);
					if (currentTimeView == null)
					{
						currentTimeView =
								(TextView) findViewById(R.id.time_current);
					}
					if (currentTimeView != null)
					{
						currentTimeView.setText(
							FormatUtils.formatMilliseconds(position));
					}
				}
			} 
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
			{
				// Error text replaces the track title and, through statusText, survives
				// recreation.
				String message = 
						intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (message != null)
					setTrackTitle(message);
			}
		}
	}

	// Defines the receiver for receiving results from the playlist manager.
	public class PlaylistManagerReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			// Installs a freshly loaded playlist. keepPlaying is judged against the old playlist
			// before the field changes: the service has no playlist, or holds one matching the old
			// one.
			if ("com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) 
			{
				//
				//  If we are playing this one, then keep it playing..
				//
				boolean keepPlaying = audioService != null && 
						(audioService.getPlaylist() == null || 
						 audioService.getPlaylist().isSamePlaylist(playlist));
				// Repeat mode is reset to OFF and shuffle comes from getPlaybackOrder on every
				// load, replacing what the file held.
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
				// The loaded list is read from the manager's static slot; a null slot leaves the
				// screen unchanged.
				Playlist newPlaylist = Podcast_1604925715_ac21499fce_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null)
				{
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					setupAdapter();
					// The loaded playlist, now with this screen's modes, is written back to the
					// file.
					savePlaylist();
					// Done after syncServicePlaylist, so even when that method returned early for
					// a mismatched playlist, the service gets the new one if it was idle or on the
					// old version.
					if (keepPlaying)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) 
			{
				//
				//  We need to expand it because the playlist could
				//     not be loaded.
				//
				expandPlaylist();
				//
				//  Now wait for the expanded broadcast
				//
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) 
			{
				//
				//  If we are playing this one, then keep it playing..
				//
				boolean keepPlaying = audioService != null && 
							(audioService.getPlaylist() == null ||
							 audioService.getPlaylist().isSamePlaylist(playlist));
				// Same as the loaded case, except that no save is started here, because
				// expandPlaylist asked the manager to save after expanding, and the indicator is
				// stopped.
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
				Playlist newPlaylist = Podcast_1604925715_ac21499fce_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null)
				{
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					setupAdapter();
					if (keepPlaying)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
				// Called even when the slot is empty, so the indicator never stays on.
				stopProgress();
			} 
			else if ("com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) 
			{
			} 
			else if ("com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce.PlaylistManager.broadcast.ERROR".equals(action)) 
			{
				String status = 
					intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (status != null)
				{
					// Enum.valueOf throws IllegalArgumentException for a name not in
					// PlaylistStatus.
					PlaylistStatus enumStatus =
							PlaylistStatus.valueOf(status);
					switch (enumStatus)
					{
						case ERROR_EXPANDING:
							stopProgress();
							// The feed could not be had: say so rather than leave the list empty.
							Toast.makeText(Podcast_1604925715_ac21499fce.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Receives the player service. If the service holds a non-empty playlist matching this one,
	 * the service's instance is adopted so the list shows its live state. If it holds none or an
	 * empty one, the shown playlist is handed to it. A different non-empty playlist is left alone.
	 * Then the cache is reconciled and any autoplay request runs.
	 */
	private ServiceConnection audioConnection = 
			new ServiceConnection() 
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) 
		{
			// The binder holds only a weak reference, so get() may return null; the guard below
			// then skips the playlist work.
			audioService = 
					(AudioService) ((WeakBinder) service).reference.get();
			audioServiceBound = true;
			if ((playlist != null) && (audioService != null))
			{
				Playlist servicePlaylist = audioService.getPlaylist(); 
				// An empty service playlist is treated like a missing one and replaced.
				if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
				{
					if (playlist.isSamePlaylist(servicePlaylist))
					{
						playlist = servicePlaylist;
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						PlaylistAdapter2 adapter =
								(PlaylistAdapter2) recyclerView.getAdapter();
						if (adapter != null)
							adapter.setPlaylist(servicePlaylist);
					}
				}
				else
				{
					//
					//  Cached playlist was lost, so start over
					//
					audioService.setPlaylist(playlist);
					// Player type and autoplay are set the same way here as in the adoption
					// branch.
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
				}
				// Runs once the player service is known, so the pass can mark the current item as
				// playing, streaming or paused.
				cacheTask = new CacheRefreshTask();
				if (cacheTask != null) 
					cacheTask.execute();
				//
				//  Depending on how the activity was started, 
				//     resume playback.
				//
				if (autoPlayTrack >= 0)
				{
					// Unlike setupAdapter, no stopped or paused test is made here; whichever of
					// the two consumes the request first clears it.
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					resumePlayback = false;  // because we did it already
				}
				else if (resumePlayback)
				{
					playTrack(0);
					resumePlayback = false;
				}
			}
			// Refreshes the options menu so the "go to current track" item reflects the new
			// service.
			supportInvalidateOptionsMenu();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) 
		{
			// Only the bound flag is cleared; audioService is kept until onDestroy nulls it.
			audioServiceBound = false;
		}
	};

	private ServiceConnection cacheConnection = 
			new ServiceConnection() 
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) 
		{
			// mergeAndDelete gets audio_cache.dat, and setCurrentFile gets this screen's own
			// file. The adapter and the status refresh only start once both are set.
			audioCacheService = 
					(AudioCacheService) ((WeakBinder) service).reference.get();
			cacheServiceBound = true;
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604925715_ac21499fce_cache.dat");
			if ((audioService != null) && (playlist != null) &&
					playlist.isSamePlaylist(audioService.getPlaylist()))
				audioService.setAutoPlay(true);
			PlaylistAdapter2 adapter =
					(PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null)
				adapter.setCache(audioCacheService);
			cacheTask = new CacheRefreshTask();
			if (cacheTask != null) 
				cacheTask.execute();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) 
		{
			// The adapter loses its cache reference, so rows drawn afterwards have no cache
			// status.
			cacheServiceBound = false;
			cacheList = null;
			PlaylistAdapter2 adapter =
					(PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null)
				adapter.setCache((CacheSnapshot) null);
		}
	};

	//
	//  Blinks the current time view.
	//
	private BlinkTimer blinker = new BlinkTimer(
		new Runnable() 
		{
			@Override
			public void run() 
			{
				// Each tick flips visibility, so the time blinks at the timer's rate; the flag is
				// flipped only while the view exists.
				if (currentTimeView != null)
				{
					currentTimeView.
						setVisibility(
							timeVisible ?
								View.VISIBLE :
								View.INVISIBLE);
					timeVisible = !timeVisible;
				}
			}
		});

	/**
	 * Moves the seek bar and time label to the service position and reposts itself every 1000 ms
	 * while the service is playing; once playback stops the chain ends until something posts it
	 * again.
	 */
	private Runnable progressUpdater = new Runnable() 
	{
		@Override
		public void run() 
		{
			if (audioService != null)
			{
				if (seekBar != null)
				{
					int position = audioService.getPosition();
					// -1 means the service has no position; the label then reads 0:00.
					if (position != -1)
					{
						seekBar.setProgress(position);
						if (currentTimeView == null)
						{
							currentTimeView =
								(TextView) findViewById(R.id.time_current);
						}
						if (currentTimeView != null)
						{
							currentTimeView.setText(
								FormatUtils.formatMilliseconds(position));
						}
					}
					else
					{
						seekBar.setProgress(position);
						if (currentTimeView == null)
						{
							currentTimeView =
								(TextView) findViewById(R.id.time_current);
						}
						if (currentTimeView != null)
						{
							currentTimeView.setText("0:00");
						}
					}
					// Reposting on the seek bar ties the callbacks to that view.
					if (audioService.isPlaying())
						seekBar.postDelayed(this, 1000L);
				}
			}
		}
	};
	
	
	
	///////////////////////////////////////////////////////////////////////////
	//                    PROPERTIES
	///////////////////////////////////////////////////////////////////////////

		// Activity switch commands
		private static final String AUTO_PLAY_TRACK =
				"AutoPlayTrack";
		/**
		 * Intent extra keys read in onCreate; the autoplay extra is read only on a fresh start.
		 */
		private static final String FROM_NOTIFICATION =
				"fromNotification";
		// One day in milliseconds
		private static final long ONE_DAY = 86400000L;
		// Request code for the write settings screen
		private static final int WRITE_SETTINGS_REQUEST = 50;
		// Menu group numbers
		private static final int RINGTONE_GROUP = 1;
		/**
		 * Group ids are what onContextItemSelected switches on; the item id within each group is
		 * the playlist row.
		 */
		private static final int NOTIFICATION_GROUP = 2;
		private static final int ALARM_GROUP = 3;
		private static final int SHARE_GROUP = 4;
		/**
		 * Values must stay distinct from the download groups below, since one switch covers all of
		 * them.
		 */
		private static final int ITEM_INFO_GROUP = 6;
		// Download menu items
		private static final int DOWNLOAD_PLAY_GROUP = 11;
		/**
		 * Each value here is a separate group so that each menu entry maps to one action.
		 */
		private static final int DOWNLOAD_GROUP = 12;
		private static final int DOWNLOAD_CANCEL_GROUP = 13;
		private static final int STREAM_GROUP = 14;
		private static final int PLAY_GROUP = 15;
		private static final int PAUSE_GROUP = 16;
		private static final int STOP_GROUP = 17;
		private static final int REWIND_GROUP = 18;
		private static final int DELETE_GROUP = 19;
		// Dialogs
		private static final int DIALOG_TRACK_INFO = 2;
		/**
		 * Dialog ids for showDialog, onCreateDialog and onPrepareDialog; other ids are passed to
		 * the base class.
		 */
		private static final int DIALOG_GETTING_TRACK_INFO = 3;
		// State values
		private static final String STATE_PENDING_TRACK_INFO =
				"GettingTrackInfo";
		/**
		 * Bundle keys written in onSaveInstanceState and read in onCreate; a key must not change,
		 * or restored state reads back its default.
		 */
		private static final String STATE_SHOWING_TRACK_INFO =
				"ShowingTrackInfo";
		private static final String STATE_LAST_BAD_HTML =
				"LastBad7Html";
		private static final String STATE_TRACK_SCROLL_Y = 
				"TrackInfoScrollY";
		private static final String STATE_TRACK_INFO_TITLE = 
				"TrackInfoTitle";
		private static final String STATE_TRACK_INFO_ARTIST = 
				"TrackInfoArtist";
		private static final String STATE_TRACK_INFO_ALBUM = 
				"TrackInfoAlbum";
		private static final String STATE_TRACK_INFO_YEAR = 
				"TrackInfoYear";
		private static final String STATE_TRACK_INFO_SHOUTCAST = 
				"TrackInfoShoutcast";
		private static final String STATE_TRACK_INFO_DESCRIPTION = 
				"TrackInfoDescription";
		private static final String STATE_SHOW_PROGRESS = 
				"StartProgressWhenActionReady";
		private static final String STATE_REFRESH_ACTION = 
				"NeedRefreshAction";
		private static final String STATE_PLAYLIST_EXPANDABLE = 
				"PlaylistIsExpandable";
		private static final String STATE_STATUS_TEXT = 
				"StatusText";
	
		//  Preference keys for restoring scroll position
		
		private static final String PREF_LIST_INDEX = 
			"listIndex";
		/**
		 * Keys in this activity's own preferences file, written by saveScrollPosition; only the
		 * list index is read back, by restoreScrollPosition.
		 */
		private static final String PREF_PLAYER_STATE = 
			"playerState";
		private static final String PREF_CURRENT_INDEX = 
			"currentTrack";

}
