/*
 * Shows a podcast playlist in a RecyclerView, plays it through a bound AudioService and manages
 * downloads through a bound AudioCacheService. At creation the playlist is either built at once
 * from resource arrays or requested from the Podcast_1604905947_73bcd2c16a_PlaylistManager
 * service, which answers with local broadcasts that PlaylistManagerReceiver turns into a new
 * playlist, a service sync and a list refresh. onStart binds both services and registers four
 * local receivers, and onStop saves, cancels background work, unbinds and unregisters them, so the
 * two methods must stay paired. The playlist field is shared by the service connections,
 * receivers, menu handlers and CacheSyncTask, and pending autoplay is consumed by whichever of the
 * audio connection or refreshList first runs with both a playlist and a service. Track details are
 * fetched by background tasks started from onPrepareDialog, whose listeners write the results back
 * into this activity's fields and reopen the details dialog.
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
 * Handles the transport buttons through onClick and receives the adapter's per-row context menu
 * and tap callbacks, so one instance serves as listener for all three.
 */
public class Podcast_1604905947_73bcd2c16a extends com.mivorio.dev468896.app500418.MivorioActivity implements
		View.OnClickListener,
		PlaylistAdapter2.ContextMenuListener,
		PlaylistAdapter2.ItemClickListener
{
	/**
	 * Set by audioConnection from the WeakBinder's reference and cleared only in onDestroy; most
	 * code checks it for null because it stays unset until the first bind completes.
	 */
	private AudioService audioService;

	/**
	 * Non-null only between cacheConnection connecting and onStop unbinding; the adapter receives
	 * the same object so it can show per-row cache status.
	 */
	private AudioCacheService cacheService;
	/**
	 * Requested-but-not-yet-connected flag: it stops onStart from issuing a second bindService
	 * while the first is still pending, and onStop clears it with cacheBound.
	 */
	private boolean cacheBindRequested;
	private boolean cacheBound;

	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;

	private View trackInfoView;

	/**
	 * Track-details fields, filled by TrackInfoMetadataListener, TrackInfoFallback or
	 * showTrackInfo, read by onPrepareDialog, and saved in onSaveInstanceState so the dialog
	 * survives recreation.
	 */
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackYear;
	String trackDescription;
	String trackShoutcast;
	/**
	 * Scroll offset of the description inside the details dialog; captured on save and reapplied
	 * by a posted scrollTo once the dialog is laid out.
	 */
	int trackInfoScrollY;
	/**
	 * Item whose details are being fetched; onPrepareDialog for PROGRESS_DIALOG reads it to start
	 * the fetch, and a null value there makes it report failure instead.
	 */
	AudioItem trackInfoItem;
	/**
	 * Background task fetching details; kept so the progress dialog's cancel listener and
	 * onDestroy can cancel it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * URI of the last live stream whose details download ended with ERROR_BAD_HTML or
	 * ERROR_NOT_FETCHED; the listener writes it and differsFromLastBadHtml reads it, and volatile
	 * makes the write visible across threads.
	 */
	volatile String lastBadHtml;

	/**
	 * True while the details dialog should be on screen; set just before
	 * showDialog(TRACK_INFO_DIALOG) and cleared by the dialog's OK button or cancel.
	 */
	boolean showingTrackInfo;

	/**
	 * Static, so it gates the download entries of the context menu for every instance of this
	 * activity.
	 */
	private static boolean allowDownload = true;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Passed to ActivityUtils.getActivityTitle when building a fallback share text; it stays -1 in
	 * this class.
	 */
	int selectedIndex = -1;
	/**
	 * The refresh menu item, or null before the menu exists or when refresh was removed; the
	 * progress helpers expand or collapse its action view.
	 */
	private MenuItem refreshItem;
	/**
	 * Whether the options menu keeps the refresh item; it is set when the playlist is expandable
	 * and saved across recreation.
	 */
	private boolean refreshNeeded;
	/**
	 * Set when refresh progress was requested before the menu existed, so onCreateOptionsMenu
	 * starts it once the item is found.
	 */
	private boolean progressActive;
	/**
	 * Whether the playlist comes from an expandable source handled by the manager service; onStop
	 * and onRestart save or reload only in that case.
	 */
	private boolean playlistExpandable;
	private int savedPosition;
	/**
	 * Track index from the launch intent's AutoPlayTrack extra, -1 for none; played once and reset
	 * by the audio connection or refreshList.
	 */
	private int autoPlayTrack = -1;
	private boolean autoPlayFirst;
	private boolean configRetained;
	private Playlist playlist;
	private CacheSnapshot cacheListener;

	/**
	 * Ids for the framework's managed dialogs: showDialog leads to onCreateDialog once and to
	 * onPrepareDialog on every show.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int PROGRESS_DIALOG = 3;

	/**
	 * Command (1 ringtone, 2 notification, 3 alarm) and track index waiting on a permission
	 * answer, -1 when none; the command also serves as the request code for requestPermissions.
	 */
	private int pendingPermissionType = -1;
	private int pendingPermissionItem = -1;

	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Reused by setRepeatMode so a quick run of repeat-mode messages replaces the visible toast
	 * instead of stacking new ones.
	 */
	private Toast toast = null;

	private int pendingIntentFlags = -536870913;
	private int pendingIntentRequest = -536870913;

	private AudioServiceReceiver audioReceiver;

	private AudioCacheServiceReceiver cacheReceiver;

	private boolean audioBound = false;
	private boolean audioBindRequested = false;

	private SetRingtoneReceiver ringtoneReceiver;

	private LocalBroadcastManager localBroadcastManager;

	private PlaylistManagerReceiver playlistReceiver;

	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareEnabled = true;
	private boolean shareMenuVisible = true;

	private boolean blinkVisible = false;
	/**
	 * Created with the no-argument constructor at construction, so it posts to the thread that
	 * built the activity; details results are shown through it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Last text put in the track title view; saved under StatusText and shown again in onCreate.
	 */
	private String statusText;

	private CacheSyncTask cacheSyncTask;

	private int displayRotation = -1;

	/**
	 * Static, shared by all instances; isAdEnabled asks it whether ads are on.
	 */
	private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

	/**
	 * Called after requestPermissions; the request code is the pending command, so codes 1 to 3
	 * map back to the three sound types.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case 1:
				// The item is applied only when the first result is a grant; an empty result
				// array, which happens when the request is interrupted, counts as a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setItemAsSound(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setItemAsSound(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setItemAsSound(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		// Pending state is cleared whatever the outcome, so a denied request cannot be replayed
		// later by onActivityResult.
		pendingPermissionType = -1;
		pendingPermissionItem = -1;
	}

	/**
	 * Collapses the refresh action view and drops any deferred start; called when expansion ends,
	 * when it fails and in onStop.
	 */
	private void stopRefreshProgress()
	{
		if (refreshItem != null)
		{
			MenuItemCompat.collapseActionView(refreshItem);
		}

		progressActive = false;
	}

	/**
	 * Shows refresh progress now if the menu item exists, otherwise records the request for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress()
	{
		boolean startWhenReady;

		if (refreshItem != null)
		{
			MenuItemCompat.expandActionView(refreshItem);
			startWhenReady = false;
		}
		else
		{
			// The refresh item doesn't exist yet; start the progress once the menu is created
			startWhenReady = true;
		}

		// True only in the deferred case, so a flag left over from an earlier request cannot
		// restart progress that already ran.
		progressActive = startWhenReady;
	}

	/**
	 * Asks the manager service to write the current playlist to the JSON file named in the intent.
	 */
	private void savePlaylist()
	{
		Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905947_73bcd2c16a.PlaylistManager.action.SAVE",
				null, this, Podcast_1604905947_73bcd2c16a_PlaylistManager.class);

		// The intent carries only the file name; the playlist goes through the manager's static
		// setter, which is therefore called before startService.
		serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604905947_73bcd2c16a_playlist.json");

		Podcast_1604905947_73bcd2c16a_PlaylistManager.setCurrentPlaylist(playlist);

		startService(serviceIntent);
	}

	/**
	 * The caller supplies the request code; callers take it from RequestCodes.next() so each
	 * PendingIntent stays distinct.
	 */
	static PendingIntent buildPlayPendingIntent(Context context, Playlist nextPlaylist, int position, String title, int request)
	{
		Intent playIntent = buildPlayIntent(context, nextPlaylist, position, title);
		// PendingIntents that differ only in extras compare equal, so without a distinct request
		// code a later one for another track would reuse the earlier one; flags 0 keeps any
		// existing match unchanged.
		PendingIntent pendingIntent = PendingIntent.getService(context, request, playIntent, 0);
		return pendingIntent;
	}

	/**
	 * Builds the PLAY intent for AudioService: track index, player type 2, playlist id when given,
	 * the manager's action prefix, an optional title and a nested PendingIntent for the manager's
	 * load intent.
	 */
	private static Intent buildPlayIntent(Context context, Playlist nextPlaylist, int position, String title)
	{
		Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);

		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);

		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

		if (nextPlaylist != null)
		{
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", nextPlaylist.id);
		}

		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
				Podcast_1604905947_73bcd2c16a_PlaylistManager.getActionPrefix());

		// A null or empty title adds no extra at all, so the receiver sees the extra missing
		// rather than empty.
		if (title != null && !title.isEmpty())
		{
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		}

		Intent loadIntent = Podcast_1604905947_73bcd2c16a_PlaylistManager.createLoadIntent(context, "Podcast_1604905947_73bcd2c16a_playlist.json");
		// A fresh request code keeps this nested load PendingIntent apart from ones built for
		// other tracks.
		int loadRequest = RequestCodes.next();

		PendingIntent loadPendingIntent = PendingIntent.getService(context, loadRequest, loadIntent, 0);
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);

		return playIntent;
	}

	/**
	 * Builds share text "title (artist, album, date) uri" wrapped in the listening_to string;
	 * empty parts and their separators are left out.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		String nowPlaying = "";

		if (item != null)
		{
			String title = item.title;

			if (title != null && title.length() > 0)
			{
				String artist = item.artist;
				String album = item.album;
				String releaseDate = item.date;

				boolean showArtist = artist != null && artist.length() > 0;
				boolean showAlbum = album != null && album.length() > 0;
				boolean showDate = releaseDate != null && releaseDate.length() > 0;

				// Example: title "Ep 1", artist "Ann", no album, a date D gives "Ep 1 (Ann, D)";
				// with only a date it is "Ep 1 (D)", since the lone date gets no leading comma.
				if (showArtist || showAlbum || showDate)
				{
					title += " (";

					if (showArtist)
					{
						title += artist;

						if (showAlbum)
						{
							title += ", " + album;

							if (showDate)
							{
								// The date string is parsed by DateParser and formatted for the
								// current locale with fixed DateUtils flags.
								Date date = DateParser.parse(releaseDate);
								title += ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
							}
						}
						else if (showDate)
						{
							Date date = DateParser.parse(releaseDate);
							title += ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
						}
					}
					else if (showAlbum)
					{
						title += album;

						if (showDate)
						{
							Date date = DateParser.parse(releaseDate);
							title += ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
						}
					}
					else if (showDate)
					{
						Date date = DateParser.parse(releaseDate);
						title += DateUtils.formatDateTime(this, date.getTime(), 524304);
					}

					title += ")";
				}

				nowPlaying = title;

				if (nowPlaying.length() > 0)
				{
					nowPlaying += " ";
				}

				// The URI follows the title after a single space, so the shared text both names
				// and links the episode.
				nowPlaying += item.uri;
			}
			else
			{
				// Without a title only the URI is used; with neither, listening_to is formatted
				// with an empty string.
				String url = item.uri;

				if (url != null && url.length() > 0)
				{
					nowPlaying = item.uri;
				}
			}
		}

		nowPlaying = getString(R.string.listening_to, nowPlaying);
		return nowPlaying;
	}

	/**
	 * Asks the manager service to load the saved playlist JSON, passing the age limit under
	 * MAX_AGE_MILLISECS; callers pass 0 or 86400000, which is one day.
	 */
	private void loadPlaylist(long ageMillis)
	{
		Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905947_73bcd2c16a.PlaylistManager.action.LOAD",
				null, this, Podcast_1604905947_73bcd2c16a_PlaylistManager.class);

		serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604905947_73bcd2c16a_playlist.json");
		serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", ageMillis);

		startService(serviceIntent);
	}

	/**
	 * Applies a repeat mode to the service and the activity's playlist, persists it under
	 * REPEAT_MODE and optionally shows a message.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null)
		{
			playlist.repeatMode = repeatMode;
		}

		// The preference file is named after SoundBoardActivity rather than this class; commit
		// writes synchronously before the message is shown.
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE);

		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		// A null or empty message changes the mode silently; the options menu passes null for that
		// reason.
		if (message != null && message.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Receives the AudioService behind the WeakBinder, syncs playlists with it and runs any
	 * pending autoplay.
	 */
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder binder)
		{
			audioService = (AudioService) ((WeakBinder) binder).reference.get();

			audioBound = true;

			// Sync activity playlist with service playlist
			if (playlist != null && audioService != null)
			{
				Playlist servicePlaylist = audioService.getPlaylist();

				// An empty or missing service playlist gets ours; a matching one replaces ours so
				// both sides share one object and one current index; a different one is left alone
				// and the activity keeps its own.
				if (servicePlaylist == null || servicePlaylist.size() == 0)
				{
					// Service has no playlist yet => give it ours
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
				}
				else
				{
					// Service already holds a matching playlist => adopt it
					if (playlist.isSamePlaylist(servicePlaylist))
					{
						playlist = servicePlaylist;
						audioService.playerType = 2;
						audioService.setAutoPlay(true);

						PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();

						if (adapter != null)
						{
							adapter.setPlaylist(servicePlaylist);
						}
					}
				}

				// Cache statuses depend on what the service is playing, so they are reconciled
				// again now that the service is known.
				cacheSyncTask = new CacheSyncTask();

				if (cacheSyncTask != null)
				{
					cacheSyncTask.execute();
				}

				// An explicit track wins over autoPlayFirst, and both are reset so refreshList
				// does not play again; with no playlist yet they stay pending for refreshList.
				if (autoPlayTrack >= 0)
				{
					playTrackAt(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayFirst = false;
				}
				else if (autoPlayFirst)
				{
					playTrackAt(0);
					autoPlayFirst = false;
				}
			}

			// Rebuilds the menu so onPrepareOptionsMenu can show goto_current_track now that the
			// service state is known.
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName)
		{
			// Only the flag is cleared; audioService keeps its last reference until onDestroy.
			audioBound = false;
		}
	};

	/**
	 * Receives the AudioCacheService, points it at this activity's cache file and hands it to the
	 * adapter.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder binder)
		{
			cacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
			cacheBound = true;
			// Entries in the shared audio_cache.dat are merged into this activity's file and the
			// shared file is removed; onStart repeats this pair when the service is already bound.
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Podcast_1604905947_73bcd2c16a_cache.dat");

			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
			{
				audioService.setAutoPlay(true);
			}

			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();

			if (adapter != null)
			{
				adapter.setCache(cacheService);
			}

			// Runs a cache sync now that both the cache and the playlist can be checked.
			cacheSyncTask = new CacheSyncTask();

			if (cacheSyncTask != null)
			{
				cacheSyncTask.execute();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName)
		{
			// The adapter loses its cache reference so rows stop reading status from a
			// disconnected service.
			cacheBound = false;
			cacheListener = null;
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();

			if (adapter != null)
			{
				adapter.setCache((CacheSnapshot) null);
			}
		}
	};

	/**
	 * Each run shows or hides the current-time view and flips blinkVisible, so successive runs
	 * blink it.
	 */
	private BlinkTimer blinkTask = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			if (currentTimeView != null)
			{
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Copies the playback position into the seek bar and time label, then reposts itself after
	 * 1000 ms while audio is playing.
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

					// A position of -1 means no position is available; the bar gets -1 and the
					// label shows 0:00 instead of a formatted time.
					if (position != -1)
					{
						seekBar.setProgress(position);

						if (currentTimeView == null)
						{
							currentTimeView = (TextView) findViewById(R.id.time_current);
						}

						if (currentTimeView != null)
						{
							currentTimeView.setText(FormatUtils.formatMilliseconds(position));
						}
					}
					else
					{
						seekBar.setProgress(position);

						if (currentTimeView == null)
						{
							currentTimeView = (TextView) findViewById(R.id.time_current);
						}

						if (currentTimeView != null)
						{
							currentTimeView.setText("0:00");
						}
					}

					// The loop ends by itself once playback stops or pauses, since nothing reposts
					// it then.
					if (audioService.isPlaying())
					{
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
			}
		}
	};

	/**
	 * Handles the transport buttons; every command goes to AudioService as a started-service
	 * intent built from the service's own action strings.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			switch (view.getId())
			{
				case R.id.play:
					if (audioService != null)
					{
						// The activity's playlist is installed first so the PLAY intent's index
						// refers to this playlist.
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
						Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
						int trackIndex = 0;

						if (playlist != null)
						{
							trackIndex = playlist.getCurrentIndex();
						}

						playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
						playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

						startService(playIntent);
						String eventName = getEventName();
						String activityTitle = getString(R.string.Podcast_1604905947_73bcd2c16a_activity_title);
					}
					break;

				case R.id.pause:
					if (audioService != null)
					{
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(pauseIntent);
					}
					break;

				case R.id.stop:
					if (audioService != null)
					{
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopIntent);
					}
					break;

				case R.id.prev:
					// When the service plays this playlist the command goes through it; otherwise
					// only the local cursor moves and the list is redrawn to show the new current
					// row.
					if (isPlayingPlaylist())
					{
						Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
						startService(prevIntent);
					}
					else
					{
						if (playlist != null)
						{
							playlist.previous();
							RecyclerView.Adapter adapter = recyclerView.getAdapter();

							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					break;

				case R.id.next:
					if (isPlayingPlaylist())
					{
						Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
						startService(nextIntent);
					}
					else
					{
						if (playlist != null)
						{
							playlist.next(Playlist.AdvanceReason.MANUAL);
							RecyclerView.Adapter adapter = recyclerView.getAdapter();

							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					break;

				case R.id.indicator_shuffle:
					Playlist.ShuffleMode currentMode = getShuffleMode();
					Playlist.ShuffleMode newMode = currentMode == Playlist.ShuffleMode.SEQUENTIAL ? Playlist.ShuffleMode.SHUFFLE : Playlist.ShuffleMode.SEQUENTIAL;

					String statusText = getString(newMode == Playlist.ShuffleMode.SHUFFLE ? R.string.audio_shuffle_is_on : R.string.audio_shuffle_is_off);
					break;

				case R.id.indicator_repeat:
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;

					switch (repeatMode)
					{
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

	/**
	 * Restores details and refresh state, reads the autoplay request on a fresh launch, then
	 * builds or requests the playlist depending on whether the manager is busy and whether the
	 * playlist is expandable.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604905947_73bcd2c16a_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		boolean restoredTrackInfo = false;

		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// The key "LastBad7Html" must match the one written in onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			restoredTrackInfo = trackInfoItem != null;
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");

			if (statusText != null)
			{
				setTrackTitle(statusText);
			}

			progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();

		// Intent extras are read only on a fresh launch, so rotation does not replay an autoplay
		// that already ran.
		if ((intent != null) && (savedInstanceState == null))
		{
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			boolean fromNotification = intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayFirst = false;

		// While the manager is idle, expandable playlists are loaded through it and the rest are
		// built at once from resource arrays.
		if (!Podcast_1604905947_73bcd2c16a_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604905947_73bcd2c16a_track_types,
				R.array.Podcast_1604905947_73bcd2c16a_track_files);

			if (playlistExpandable)
			{
				refreshNeeded = true;
				// Age 0 when details were being shown or fetched before recreation, one day
				// (86400000 ms) otherwise.
				loadPlaylist((showingTrackInfo || restoredTrackInfo) ? 0L : 86400000L);
			}
			else
			{
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);

				// expandPlaylist uses the same id and settings, so playlists from either path
				// carry the same id.
				builder.id = "Podcast_1604905947_73bcd2c16a/podcast_playlist_120";
				builder = builder.addTracks(this, R.array.Podcast_1604905947_73bcd2c16a_track_files,
					R.array.Podcast_1604905947_73bcd2c16a_track_titles,
					R.array.Podcast_1604905947_73bcd2c16a_track_descriptions,
					R.array.Podcast_1604905947_73bcd2c16a_track_types);
				builder.source = Playlist.PlaylistSource.MANUAL;
				builder.shuffleMode = getShuffleMode();
				builder.repeatMode = Playlist.RepeatMode.OFF;
				builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604905947_73bcd2c16a_Episode";
				playlist = builder.build();

				// A static playlist is complete here, so the list is filled at once rather than
				// waiting for a broadcast.
				refreshList();
			}
		}
		else
		{
			// With the manager busy the result arrives later as a broadcast; the flags are
			// recomputed only on a fresh launch because saved state already restored them.
			if (savedInstanceState == null)
			{
				playlistExpandable = refreshNeeded = Playlist.isExpandable(this, R.array.Podcast_1604905947_73bcd2c16a_track_types,
					R.array.Podcast_1604905947_73bcd2c16a_track_files);
			}

			// Shows progress for an expansion still running, for example after rotation.
			if (Podcast_1604905947_73bcd2c16a_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}

		// Volume keys change the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Load content ad
		com.mivorio.dev468896.app500418.AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		if (display != null)
		{
			// Rotation of the default display when the activity was created.
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Handles entries added by onCreateItemContextMenu: the group id selects the command and the
	 * item id is the track index.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int index = item.getItemId();

		// An item id of -1 carries no track index and is left to the superclass.
		if (index != -1)
		{
			switch (item.getGroupId())
			{
				case 11:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);

						// Live streams and items that cannot be downloaded are skipped even if the
						// entry was somehow selected.
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
						{
							// Each download-and-play gets its own request code so its autoplay
							// PendingIntent is not merged with one for another track.
							int request = RequestCodes.next();
							PendingIntent pendingIntent = buildPlayPendingIntent(this, playlist, index, audioItem.title, request);

							if (pendingIntent != null)
							{
								// With the cache service bound it is called directly; otherwise a
								// DOWNLOAD intent carrying the same data starts it, so both paths
								// must stay in step.
								if (cacheService != null)
								{
									cacheService.download(audioItem.uri, false, true, pendingIntent);
								}
								else
								{
									Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
									serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
									serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);

									startService(serviceIntent);
								}

								String eventName = getEventName();
								String activityTitle = getString(R.string.Podcast_1604905947_73bcd2c16a_activity_title);
							}
							else
							{
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}
					break;

				case 12:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);

						if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
						{
							if (cacheService != null)
							{
								cacheService.download(audioItem.uri, false);
							}
							else
							{
								Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
								serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
								startService(serviceIntent);
							}
						}
					}
					break;

				case 13:
					if (playlist != null && cacheService != null)
					{
						AudioItem audioItem = playlist.getItem(index);

						if (audioItem != null)
						{
							cacheService.cancelDownload(audioItem.uri);
						}
					}
					break;

				// Ringtone, notification and alarm follow the same path: settings permission first
				// if missing, then storage permission, then setItemAsSound.
				case 1:
					if (ringtoneAllowed)
					{
						if (canWriteSettings())
						{
							requestStoragePermission(1, index);
						}
						else
						{
							requestSettingsPermission(1, index);
						}
					}
					break;

				case 2:
					if (notificationAllowed)
					{
						if (canWriteSettings())
						{
							requestStoragePermission(2, index);
						}
						else
						{
							requestSettingsPermission(2, index);
						}
					}
					break;

				case 3:
					if (alarmAllowed)
					{
						if (canWriteSettings())
						{
							requestStoragePermission(3, index);
						}
						else
						{
							requestSettingsPermission(3, index);
						}
					}
					break;

				// trackInfoItem must be set before showDialog, because onPrepareDialog reads it to
				// start fetching the details.
				case 6:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);

						if (audioItem != null)
						{
							trackInfoItem = audioItem;
							showDialog(PROGRESS_DIALOG);
						}
					}
					break;

				case 4:
					if (shareEnabled)
					{
						Intent shareIntent = null;
						int stringResId = 0;

						// Share falls back to an error toast naming what was missing: the whole
						// playlist or the selected item.
						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(index);

							if (audioItem != null)
							{
								String nowPlaying = buildNowPlayingText(audioItem);

								// The activity title is used when the item yields no text.
								if (nowPlaying.length() == 0)
								{
									String activityTitle = com.mivorio.dev468896.app500418.ActivityUtils.getActivityTitle(this, selectedIndex);
									nowPlaying = getString(R.string.listening_to, activityTitle);
								}

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
							}
							else
							{
								stringResId = R.string.error_could_not_get_selected_item;
							}
						}
						else
						{
							stringResId = R.string.error_no_playlist;
						}

						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
						else
						{
							Toast.makeText(this, stringResId, Toast.LENGTH_LONG).show();
						}
					}
					break;

				// Stream and Play both go through playTrackAt, which starts the service on this
				// track.
				case 14:
				case 15:
					playTrackAt(index);
					String eventName = getEventName();
					String activityTitle = getString(R.string.Podcast_1604905947_73bcd2c16a_activity_title);
					break;

				case 16:
					// Pause and stop act only on the row that is the service's current track of
					// this playlist.
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
					{
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(pauseIntent);
					}
					break;

				case 17:
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
					{
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopIntent);
					}
					break;

				// Rewind seeks the service to 0 when this row is playing and always resets the
				// stored cache position; for other rows only the cache position changes, which
				// needs cacheService.
				case 18:
					if (audioService != null && playlist != null)
					{
						boolean changed = false;
						boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);

						if (isCurrent)
						{
							audioService.playerType = 2;
							audioService.setAutoPlay(true);
							audioService.seekTo(0);

							if (cacheService != null)
							{
								cacheService.setPosition(playlist.getUri(index), 0);
							}

							changed = true;
						}
						else if (cacheService != null)
						{
							cacheService.setPosition(playlist.getUri(index), 0);
							changed = true;
						}

						// The list is redrawn only when something changed, so row progress
						// displays update.
						if (changed)
						{
							RecyclerView.Adapter adapter = recyclerView.getAdapter();

							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;

				// Removes the cached file for the row, directly through the bound service or
				// through a DELETE intent when it is not bound.
				case 19:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);

						if (audioItem != null)
						{
							if (cacheService != null)
							{
								cacheService.delete(audioItem.uri);
							}
							else
							{
								Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
								startService(serviceIntent);
							}
						}
					}
					break;

				default:
					return super.onContextItemSelected(item);
			}

			return true;
		}

		return super.onContextItemSelected(item);
	}

	private Playlist.ShuffleMode getShuffleMode()
	{
		Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;

		if (shuffleMode == null)
		{
			if (playlist != null)
			{
				shuffleMode = playlist.shuffleMode;
			}
			else if (audioService != null)
			{
				shuffleMode = audioService.getShuffleMode();
			}
			else
			{
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}

		return shuffleMode;
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	/**
	 * Creates or updates the adapter, restores the scroll position and then runs any pending
	 * autoplay.
	 */
	private void refreshList()
	{
		if (recyclerView == null)
		{
			return;
		}

		if (recyclerView.getAdapter() == null)
		{
			// The first call creates the adapter, with cacheService possibly still null; later
			// calls swap the playlist and attach the cache once it exists.
			recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, cacheService,
				R.layout.podcast_list_row_podcast_1604905947_73bcd2c16a));
		}
		else
		{
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();

			if (adapter != null)
			{
				adapter.setPlaylist(playlist);

				if (cacheService != null)
				{
					adapter.setCache(cacheService);
				}
			}
		}

		restoreListPosition();

		if (playlist != null && audioService != null)
		{
			if (autoPlayTrack >= 0)
			{
				boolean isPlaylistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());

				// && binds tighter than ||, so this plays when the service is stopped, or paused
				// on another playlist; a paused track of this playlist is not interrupted.
				if (audioService.isStopped() || audioService.isPaused() && !isPlaylistLoaded)
				{
					playTrackAt(autoPlayTrack);
				}

				// The requested track is consumed even when it was not played, so it cannot fire
				// on a later refresh.
				autoPlayTrack = -1;
			}
			else
			{
				if (!autoPlayFirst)
				{
					return;
				}

				boolean isPlaylistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());

				if (audioService.isStopped() || audioService.isPaused() && !isPlaylistLoaded)
				{
					playTrackAt(0);
				}
			}

			autoPlayFirst = false;
		}
	}

	/**
	 * Scrolls to the index saved by saveListState in this activity's own preferences, defaulting
	 * to 0.
	 */
	private void restoreListPosition()
	{
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);

		if (preferences != null)
		{
			int listIndex = preferences.getInt("listIndex", 0);

			if (layoutManager != null)
			{
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * Saves the first fully visible row plus the playlist's state and current track; called in
	 * onPause and before a refresh.
	 */
	private void saveListState()
	{
		if (layoutManager != null)
		{
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

			// NO_POSITION, when no row is fully visible such as in an empty list, is stored as 0
			// so restoreListPosition gets a valid index.
			if (listIndex == RecyclerView.NO_POSITION)
			{
				listIndex = 0;
			}

			SharedPreferences preferences = getPreferences(MODE_PRIVATE);

			if (preferences != null)
			{
				SharedPreferences.Editor editor = preferences.edit();

				if (editor != null)
				{
					editor.putInt("listIndex", listIndex);

					if (playlist != null)
					{
						AudioService.PlaybackState state = playlist.state;
						// The state is stored by enum name, so renaming a PlaybackState constant
						// changes the saved value.
						editor.putString("playerState", state.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}

					editor.commit();
				}
			}
		}
	}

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
	 * Installs a newly loaded playlist in the service, carrying over the service's current track
	 * when it still plays the same playlist.
	 */
	private void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null)
			{
				Playlist.prepare();

				if (!servicePlaylist.matches(playlist))
				{
					// A service on an unrelated playlist is left untouched: this returns before
					// setPlaylist.
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}

					// Keep the service's current track selected in the reloaded playlist
					int currentIndex = servicePlaylist.getCurrentIndex();

					// The service's index is kept only if the new playlist holds the same item
					// there; otherwise the item is searched for, first exactly and then by URI.
					if (currentIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(currentIndex), audioService.getCurrentItem()))
					{
						AudioItem serviceItem = audioService.getCurrentItem();

						if (serviceItem != null)
						{
							currentIndex = newPlaylist.indexOf(serviceItem);

							// If the exact match fails, check if the URL matches
							if (currentIndex == -1)
							{
								currentIndex = newPlaylist.indexOfUri(serviceItem.uri);
							}
						}
						else
						{
							currentIndex = -1;
						}
					}

					// Example: the service is on index 3, the reloaded feed put a new episode
					// first, so index 3 now holds another item and indexOf finds the old one at 4;
					// an index of -1 keeps the new playlist's own selection.
					if (newPlaylist.isValidIndex(currentIndex))
					{
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}

				// The state is copied even when the playlists already matched, so row icons follow
				// what the service is doing.
				newPlaylist.state = audioService.getState();
			}

			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}

	/**
	 * Applies playlist results from the manager service: loaded or expanded playlists replace the
	 * current one, a missing saved copy triggers an expansion and expansion errors end the
	 * progress display.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.Podcast_1604905947_73bcd2c16a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				boolean updatePlayer = false;

				if (audioService != null)
				{
					// Worked out before the playlist field is replaced, so it compares against the
					// previous playlist: the service is updated if it had none or had ours.
					updatePlayer = audioService.getPlaylist() == null ||
						audioService.getPlaylist().isSamePlaylist(playlist);
				}

				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist loadedPlaylist = Podcast_1604905947_73bcd2c16a_PlaylistManager.getCurrentPlaylist();

				if (loadedPlaylist != null)
				{
					playlist = loadedPlaylist;
					// A loaded playlist always starts with repeat OFF and the activity's shuffle
					// mode, whatever it was saved with.
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshList();
					// A loaded playlist is written back at once; the EXPANDED branch skips this
					// because expandPlaylist asks the manager to save after expanding.
					savePlaylist();

					if (updatePlayer)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}

					supportInvalidateOptionsMenu();
				}
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604905947_73bcd2c16a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// No usable saved copy exists, so the playlist is fetched from its source instead.
				expandPlaylist();
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604905947_73bcd2c16a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				boolean updatePlayer = false;

				if (audioService != null)
				{
					updatePlayer = audioService.getPlaylist() == null ||
						audioService.getPlaylist().isSamePlaylist(playlist);
				}

				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist loadedPlaylist = Podcast_1604905947_73bcd2c16a_PlaylistManager.getCurrentPlaylist();

				if (loadedPlaylist != null)
				{
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshList();

					if (updatePlayer)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}

					supportInvalidateOptionsMenu();
				}

				// Progress stops after an expansion even when no playlist came back.
				stopRefreshProgress();
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604905947_73bcd2c16a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{

			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604905947_73bcd2c16a.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");

				if (status != null)
				{
					// valueOf throws IllegalArgumentException for a name that is not a
					// PlaylistStatus constant.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

					switch (playlistStatus)
					{
						case ERROR_EXPANDING:
							stopRefreshProgress();
							// The feed could not be had: say so rather than leave the list empty.
							Toast.makeText(Podcast_1604905947_73bcd2c16a.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
							break;

						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Returns "podcast_event".
	 */
	private static String getEventName()
	{
	 	return "Podcast".toLowerCase() + "_event";
	}

	/**
	 * Makes index current in the playlist and, when the adapter has that item and the service is
	 * bound, sends PLAY for it.
	 */
	private void playTrackAt(int index)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}

		AudioItem item = null;
		// The item comes from the adapter, so with no adapter yet only the current index moves and
		// nothing plays.
		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();

		if (adapter != null)
		{
			item = adapter.getItem(index);
		}

		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);

			// A stored cache position of 0 or more is sent as SEEK_TO so playback resumes where
			// the listener stopped.
			if (cacheService != null)
			{
				int seekPosition = cacheService.getPosition(item.uri);

				if (seekPosition >= 0)
				{
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
				}
			}

			startService(playIntent);

			// Dropped so the next setTrackTitle looks the view up again.
			trackTitleView = null;

			// The same PLAY intent binds the service when no connection exists yet, so later
			// commands can reach it directly.
			if (!audioBound)
			{
				audioBindRequested = true;
				bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Stores the text for instance-state saving and shows it, looking up the view only when no
	 * reference is cached.
	 */
	private void setTrackTitle(String title)
	{
		statusText = title;

		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	/**
	 * Updates the list, seek bar and title from AudioService broadcasts.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// Ignore broadcasts unless this playlist is the one loaded in the service
			if (!isPlayingPlaylist())
			{
				return;
			}

			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

				RecyclerView.Adapter adapter = recyclerView.getAdapter();

				if (adapter != null)
				{
					// A state change can affect any row's play/pause display, so the whole list is
					// redrawn.
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
			{
				if (seekBar != null)
				{
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);

					if (currentTimeView == null)
					{
						currentTimeView = (TextView) findViewById(R.id.time_current);
					}

					if (currentTimeView != null)
					{
						currentTimeView.setText(FormatUtils.formatMilliseconds(position));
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
				String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

				if (errorMessage != null)
				{
					// Errors replace the title text, so the message also survives rotation through
					// statusText.
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	@Override
	public void onPause()
	{
		// Saving the list position here means it is stored even when the activity is later killed
		// without onStop.
		super.onPause();
		saveListState();
		configRetained = false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Inflates the options menu, shows share as an action or removes it, and keeps the refresh
	 * item only when a refresh is possible.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (shareMenuVisible)
		{
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		if (refreshNeeded)
		{
			// The refresh item is kept and any progress requested before the menu existed is
			// started now.
			refreshItem = menu.findItem(R.id.refresh);

			if (progressActive)
			{
				showRefreshProgress();
			}
		}
		else
		{
			// With refreshItem null, later showRefreshProgress calls only set the deferred flag.
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.createOptionsMenu(inflater, menu);
	}

	/**
	 * Handles the options menu; returns true for entries handled here, otherwise defers to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId())
		{
			case R.id.goto_current_track:
				handled = true;

				if (playlist != null && audioService != null)
				{
					boolean isPlaylistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
					int currentIndex = playlist.getCurrentIndex();

					// The episode screen opens only when the service plays this playlist and a
					// track is current; the break skips the toast, which otherwise reports no
					// current track.
					if (isPlaylistLoaded && currentIndex != -1)
					{
						Intent activityIntent = new Intent(this, Podcast_1604905947_73bcd2c16a_Episode.class);
						activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activityIntent.putExtra("TRACK_INDEX", currentIndex);
						// The playlist goes to the episode screen through the manager's static
						// setter, set before the activity starts.
						Podcast_1604905947_73bcd2c16a_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(activityIntent);
						break;
					}
				}

				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;

			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				handled = true;
				break;

			case R.id.refresh:
				// The scroll position is saved first so the refreshed list reopens at the same
				// row.
				saveListState();
				expandPlaylist();
				String eventName = getEventName();
				String activityTitle = getString(R.string.Podcast_1604905947_73bcd2c16a_activity_title);
				handled = true;
				break;

			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;

			case R.id.share:
				{
					String shareText = "";

					// Share text prefers the service's own now-playing text, unless it is the
					// no_track placeholder, followed by the current item's URI.
					if (audioService != null && audioService.isPrepared())
					{
						String nowPlayingText = audioService.getNowPlayingText();

						if (nowPlayingText != null && nowPlayingText.length() > 0
							&& !nowPlayingText.equals(getString(R.string.no_track)))
						{
							shareText = getString(R.string.listening_to, nowPlayingText);
						}

						AudioItem currentItem = audioService.getCurrentItem();

						if (currentItem != null)
						{
							if (shareText.length() > 0)
							{
								shareText = shareText + " ";
							}

							shareText = shareText + currentItem.uri;
						}
					}
					else if (playlist != null && playlist.getCurrentIndex() != -1)
					{
						shareText = buildNowPlayingText(playlist.getCurrentItem());
					}

					// With nothing to describe, the activity title is shared instead.
					if (shareText.length() == 0)
					{
						shareText = getString(R.string.listening_to,
							com.mivorio.dev468896.app500418.ActivityUtils.getActivityTitle(this, selectedIndex));
					}

					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
					startActivity(shareIntent);
					handled = true;
				}
				break;

			case R.id.stop:
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;

			default:
				break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the managed dialogs: the details dialog on a view kept in trackInfoView, and an
	 * indeterminate progress dialog shown while details load.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
			case TRACK_INFO_DIALOG:
				LayoutInflater trackInfoInflater = LayoutInflater.from(this);
				// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
				// can read its scroll offset.
				trackInfoView = trackInfoInflater.inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this).
					setCancelable(true).
					setView(trackInfoView).
					setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							showingTrackInfo = false;
						}
					}).
					setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialogInterface)
						{
							showingTrackInfo = false;
						}
					}).
					create();
				break;

			case PROGRESS_DIALOG:
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						// Cancelling stops the running task and removes the dialog, so the next
						// showDialog creates it anew and starts a new fetch.
						if (trackInfoTask != null)
						{
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							trackInfoItem = null;

							removeDialog(PROGRESS_DIALOG);
						}
					}
				});

				dialog = progressDialog;
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * For the details dialog fills the view from the track fields; for the progress dialog starts
	 * the fetch matching the item's kind.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_DIALOG)
		{
			// Title always shows, with a placeholder when empty; artist, album, year,
			// trackShoutcast and description each show their heading, divider and text only when
			// non-empty and are hidden otherwise.
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

				if (titleText != null)
				{
					if (trackTitle != null && trackTitle.length() > 0)
					{
						titleText.setText(trackTitle);
					}
					else
					{
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if (trackArtist != null && trackArtist.length() > 0 )
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}

					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}

					if (artistText != null)
					{
						artistText.setText(trackArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.GONE);
					}

					if (artistLine != null)
					{
						artistLine.setVisibility(View.GONE);
					}

					if (artistText != null)
					{
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackAlbum != null && trackAlbum.length() > 0 )
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.VISIBLE);
					}

					if (albumLine != null)
					{
						albumLine.setVisibility(View.VISIBLE);
					}

					if (albumText != null)
					{
						albumText.setText(trackAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.GONE);
					}

					if (albumLine != null)
					{
						albumLine.setVisibility(View.GONE);
					}

					if (albumText != null)
					{
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackYear != null && trackYear.length() > 0)
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.VISIBLE);
					}

					if (yearLine != null)
					{
						yearLine.setVisibility(View.VISIBLE);
					}

					if (yearText != null)
					{
						yearText.setText(trackYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.GONE);
					}

					if (yearLine != null)
					{
						yearLine.setVisibility(View.GONE);
					}

					if (yearText != null)
					{
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackShoutcast != null && trackShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.VISIBLE);
					}

					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.VISIBLE);
					}

					if (shoutcastText != null)
					{
						shoutcastText.setText(trackShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.GONE);
					}

					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.GONE);
					}

					if (shoutcastText != null)
					{
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackDescription != null && trackDescription.length() > 0)
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.VISIBLE);
					}

					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.VISIBLE);
					}

					if (descriptionText != null)
					{
						descriptionText.setText(trackDescription);
						descriptionText.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

						if (scrollView != null)
						{
							// The scroll is posted so it runs after the dialog is laid out; before
							// that the ScrollView has no content height to scroll into.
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
					{
						descriptionHeading.setVisibility(View.GONE);
					}

					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.GONE);
					}

					if (descriptionText != null)
					{
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == PROGRESS_DIALOG)
		{
			if (trackInfoItem != null)
			{
				AudioItem item = trackInfoItem;

				// Live streams are queried with Downloader, unless the URI last failed, in which
				// case the item's own title and description are shown with an empty result.
				if (item.type.isLiveStream())
				{
					if (differsFromLastBadHtml(item.uri))
					{
						trackInfoItem = item;
						TrackInfoDownloadListener trackInfoDownloadListener = new TrackInfoDownloadListener(this, item);
						Downloader downloader = new Downloader(trackInfoDownloadListener);
						trackInfoTask = downloader;
						downloader.execute(new String[] { item.uri });
					}
					else
					{
						showTrackInfo(item, DownloadResult.empty());
					}
				}
				else
				{
					trackInfoItem = item;
					TrackInfoMetadataListener trackInfoMetadataListener = new TrackInfoMetadataListener(this, item);

					// Bundled assets are opened as file descriptors for AssetInfoTask; any other
					// item has its URI read by MetadataLoadTask.
					if (item.isAsset())
					{
						AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoMetadataListener);
						trackInfoTask = assetInfoTask;

						try
						{
							String fileName = item.uri;
							String folder = playlist != null ? playlist.folder : null;
							// Example: folder "audio" and URI "ep1.mp3" open "audio/ep1.mp3"; a
							// null or empty folder opens "ep1.mp3".
							String assetFileName = ((folder != null && !"".equals(folder)) ? (folder + "/") : "") + fileName;
							AssetFileDescriptor asset = getAssets().openFd(assetFileName);
							assetInfoTask.execute(new AssetFileDescriptor[] { asset });
						}
						catch (IOException e)
						{
							e.printStackTrace();

							trackInfoTask = null;
							trackInfoItem = null;

							if (handler != null)
							{
								// When the asset cannot be opened, the details dialog still
								// appears with the item's own fields, posted so it runs after the
								// current dialog call returns.
								handler.post(new TrackInfoFallback(this, item));
							}
						}
					}
					else
					{
						MetadataLoadTask metadataTask = new MetadataLoadTask(trackInfoMetadataListener);
						trackInfoTask = metadataTask;
						metadataTask.execute(new String[] { item.uri });
					}
				}
			}
			else
			{
				if (handler != null)
				{
					// No item to query: the progress dialog is removed and a failure toast is
					// shown, again posted to the handler.
					handler.post(new ClearTrackInfo(this));
				}
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle outState)
	{
		super.onRestoreInstanceState(outState);
	}

	/**
	 * Saves the details dialog state and refresh flags under the keys onCreate reads back; the two
	 * sets of keys must match.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (trackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is taken from the live view only while the details dialog is shown;
		// otherwise the field is not written.
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);

			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressActive);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * True for a non-null URI other than the last failed one; a null URI returns false, so such a
	 * stream goes to the fallback details.
	 */
	private boolean differsFromLastBadHtml(String url)
	{
		return url != null && !url.equals(lastBadHtml);
	}

	/**
	 * Reads the player type, binds AudioService, starts and binds AudioCacheService, and registers
	 * the four local receivers.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		PlayerType newPlayerType = PodcastPreferences.getPlayerType(this);
		playerType = newPlayerType;

		// The audio service is only bound here with a START intent, not started; playTrackAt
		// starts it when a track plays.
		if (!audioBound)
		{
			if (!audioBindRequested)
			{
				audioBindRequested = true;
				Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}

		if (!cacheBound)
		{
			if (!cacheBindRequested)
			{
				cacheBindRequested = true;
				Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
				// The cache service is started as well as bound, so as a started service it keeps
				// running after onStop unbinds.
				startService(intent);
				bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
			}
		}
		else
		{
			// Already bound across a stop: the cache file is merged and selected again, as the
			// connection callback does on a first bind.
			if (cacheService != null)
			{
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.setCurrentFile("Podcast_1604905947_73bcd2c16a_cache.dat");
			}
		}

		// Each receiver is registered only while its field is null, and onStop unregisters it and
		// nulls the field, so every start-stop cycle registers exactly once.
		if (cacheReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null)
			{
				localBroadcastManager.registerReceiver(cacheReceiver, intentFilter);
			}
		}

		if (audioReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new AudioServiceReceiver();

			if (audioReceiver != null)
			{
				localBroadcastManager.registerReceiver(audioReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");

			intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver();

			if (ringtoneReceiver != null)
			{
				localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604905947_73bcd2c16a.PlaylistManager.broadcast.PLAYLIST_LOADED");

			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905947_73bcd2c16a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905947_73bcd2c16a.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905947_73bcd2c16a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905947_73bcd2c16a.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver();

			if (playlistReceiver != null)
			{
				localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
			}
		}
	}

	/**
	 * Undoes onStart: saves an expandable playlist, cancels the cache sync, unbinds both services,
	 * unregisters the receivers and stops refresh progress.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		if (playlistExpandable)
		{
			// The playlist is not saved while the manager is saving or expanding.
			if (!Podcast_1604905947_73bcd2c16a_PlaylistManager.isSavingOrExpanding(this))
			{
				savePlaylist();
			}
		}

		// Cancelled so a sync does not keep running against a cache service that is about to be
		// unbound.
		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (audioBound)
		{
			unbindService(audioConnection);

			audioBound = false;
			audioBindRequested = false;
		}

		// The adapter drops its cache reference before the service is released and unbound.
		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();

		if (adapter != null)
		{
			adapter.setCache((CacheSnapshot) null);
		}

		AudioCacheService.release(this, cacheService);

		if (cacheBound)
		{
			unbindService(cacheConnection);

			cacheBound = false;
			cacheBindRequested = false;
			cacheService = null;
		}

		if (cacheReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		if (audioReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// View references are dropped and looked up again on the next use.
		trackTitleView = null;
		seekBar = null;

		stopRefreshProgress();
	}

	/**
	 * On return from the background an expandable playlist is refreshed according to the manager's
	 * last recorded status: expanded means fetch again, saved means reload with a one-day limit.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (playlistExpandable)
		{
			com.mivorio.dev468896.app500418.AdLoader.reset();
			PlaylistStatus status = Podcast_1604905947_73bcd2c16a_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the flag.
		configRetained = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Reloads the content banner in the same layout used by onCreate.
	 */
	@Override
	public final void loadAds()
	{
		super.loadAds();

		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		com.mivorio.dev468896.app500418.AdLoader.loadBanner(this, contentAdLayout);
	}

	/**
	 * The details task is cancelled before super.onDestroy so its listener does not call into a
	 * destroyed activity.
	 */
	@Override
	public void onDestroy()
	{
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Both buttons share one listener, which tells them apart by the which argument.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
	{
		AlertDialog dialog = new AlertDialog.Builder(this).
				setMessage(message).
				setPositiveButton(android.R.string.ok, clickListener).
				setNegativeButton(android.R.string.cancel, clickListener).
				setOnCancelListener(cancelListener).
				create();

		dialog.show();
	}

	/**
	 * Before API 23 (M) writing system settings needs no runtime grant, so it always returns true
	 * there.
	 */
	private boolean canWriteSettings()
	{
		boolean settingsAllowed = true;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
		{
			settingsAllowed = Settings.System.canWrite(this);
		}

		return settingsAllowed;
	}

	/**
	 * Records the pending command, then offers to open the system screen that lets this package
	 * write settings.
	 */
	private void requestSettingsPermission(int dialogId, int item)
	{
		pendingPermissionType = dialogId;
		pendingPermissionItem = item;

		final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
						// Request code 50 is what onActivityResult checks to resume the pending
						// command.
						startActivityForResult(intent, 50);
						break;

					default:
						Podcast_1604905947_73bcd2c16a.this.pendingPermissionType = -1;
						Podcast_1604905947_73bcd2c16a.this.pendingPermissionItem = -1;
						break;
				}
			}
		};

		final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialogInterface)
			{
				Podcast_1604905947_73bcd2c16a.this.pendingPermissionType = -1;
				Podcast_1604905947_73bcd2c16a.this.pendingPermissionItem = -1;
			}
		};

		showConfirmDialog(getString(R.string.write_settings_permission_request), dialogListener, cancelListener);
	}

	/**
	 * On return from the settings screen, goes on to the storage-permission step if the grant was
	 * given and a command is still pending, otherwise drops it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 50)
		{
			if (canWriteSettings())
			{
				if (pendingPermissionType != -1 && pendingPermissionItem != -1)
				{
					requestStoragePermission(pendingPermissionType, pendingPermissionItem);
				}
			}
			else
			{
				Podcast_1604905947_73bcd2c16a.this.pendingPermissionType = -1;
				Podcast_1604905947_73bcd2c16a.this.pendingPermissionItem = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Applies the sound at once if storage write permission is held; otherwise requests it, first
	 * explaining why when the platform asks for a rationale.
	 */
	private void requestStoragePermission(int permissionType, int item)
	{
		pendingPermissionType = permissionType;
		pendingPermissionItem = item;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								// The pending command doubles as the request code so
								// onRequestPermissionsResult knows which sound type to apply.
								ActivityCompat.requestPermissions(Podcast_1604905947_73bcd2c16a.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									Podcast_1604905947_73bcd2c16a.this.pendingPermissionType);
								break;

							default:
								Podcast_1604905947_73bcd2c16a.this.pendingPermissionType = -1;
								Podcast_1604905947_73bcd2c16a.this.pendingPermissionItem = -1;
								break;
						}
					}
				};

				final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialogInterface)
					{
						Podcast_1604905947_73bcd2c16a.this.pendingPermissionType = -1;
						Podcast_1604905947_73bcd2c16a.this.pendingPermissionItem = -1;
					}
				};

				showConfirmDialog(getString(R.string.file_save_permission_request), dialogListener, cancelListener);
			}
			else
			{
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionType);
			}
		}
		else
		{
			switch (permissionType)
			{
				case 1:
					setItemAsSound(item, RingtoneManager.TYPE_RINGTONE);
					break;

				case 2:
					setItemAsSound(item, RingtoneManager.TYPE_NOTIFICATION);
					break;

				case 3:
					setItemAsSound(item, RingtoneManager.TYPE_ALARM);
					break;

				default:
					break;
			}

			// Cleared here only on the immediate path; the request paths clear it in
			// onRequestPermissionsResult or in the dialog listeners.
			pendingPermissionType = -1;
			pendingPermissionItem = -1;
		}
	}

	/**
	 * Checks storage, playlist and item, then hands the item, its folder and the sound type to
	 * SetRingtoneService.
	 */
	private void setItemAsSound(int item, int ringtoneType)
	{
		// First check if the external storage is mounted
		if (isExternalStorageMounted())
		{
			// Then get a reference to the playlist
			if (playlist != null)
			{
				// Then get a reference to the item
				AudioItem theItem = playlist.isValidIndex(item) ? playlist.getItem(item) : null;

				if (theItem != null)
				{
					// Live streams cannot become a sound, and the toast names the requested type
					// through getRingtoneTypeName.
					if (theItem.type.isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if (!isWifiOnly() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						// Build the intent
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);

						ringtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", theItem);

						// Put the folder name (if any) into the service intent
						ringtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);

						// Put the ringtone type into the service intent
						ringtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

						// Start the service
						startService(ringtoneIntent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	private boolean isWifiOnly()
	{
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean isWifiOnly = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return isWifiOnly;
	}

	/**
	 * True when the service is bound and holds this playlist, whether or not anything is playing.
	 */
	private boolean isPlayingPlaylist()
	{
		return audioService != null && playlist != null &&
			playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Maps the three RingtoneManager types to display names; any other value throws, and the
	 * callers here pass only those three.
	 */
	private String getRingtoneTypeName(int ringtoneType)
	{
		int resId = 0;

		switch (ringtoneType)
		{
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
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return getString(resId);
	}

	private static boolean isExternalStorageMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Shows goto_current_track under the same condition its handler checks: the service holds this
	 * playlist and a track is current.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean gotoCurrentTrackEnabled = false;
		MenuItem gotoCurrentTrack = menu.findItem(R.id.goto_current_track);

		if (gotoCurrentTrack != null)
		{
			if (playlist != null && audioService != null)
			{
				boolean isPlaylistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();

				if (isPlaylistLoaded && currentIndex != -1)
				{
					gotoCurrentTrackEnabled = true;
				}
			}

			gotoCurrentTrack.setVisible(gotoCurrentTrackEnabled);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Clears the fetch state at once, then on the handler removes the progress dialog and shows
	 * the details of a live stream.
	 */
	private void showTrackInfo(final AudioItem item, final DownloadResult result)
	{
		trackInfoTask = null;
		trackInfoItem = null;

		if (handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					removeDialog(PROGRESS_DIALOG);
					String shoutcast = "";

					if (result != null && result != DownloadResult.empty())
					{
						String lineEnd = System.getProperty("line.separator");
						// A song title from the result goes under the item title after a blank
						// line; an empty one leaves the item title alone.
						trackTitle = result.getSongTitle().length() > 0 ?
							(item.title + lineEnd + lineEnd + result.getSongTitle()) :
							item.title;
						// Any non-zero online value selects the online status text.
						String statusText = result.online != 0 ?
							getString(R.string.metadata_status_online) :
							getString(R.string.metadata_status_offline);
						// The status and listener statistics are joined with the platform line
						// separator into the trackShoutcast section.
						shoutcast = statusText + lineEnd +
							getString(R.string.metadata_current_listeners, new Object[] { result.currentListeners, result.uniqueListeners }) + lineEnd +
							getString(R.string.metadata_peak_listeners, new Object[] { result.peakListeners }) + lineEnd +
							getString(R.string.metadata_max_listeners, new Object[] { result.maxListeners }) + lineEnd +
							getString(R.string.metadata_bitrate, new Object[] { result.bitrate });
					}
					else
					{
						trackTitle = item.title;
					}

					trackShoutcast = shoutcast;
					trackArtist = "";
					trackAlbum = "";
					trackYear = "";
					trackDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(TRACK_INFO_DIALOG);
					differsFromLastBadHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Stores the drop-down position unless it is -1.
	 */
	@Override
	protected final void applyColors(int dropDownPosition, int selectedPosition)
	{
		if (dropDownPosition != -1)
		{
			savedPosition = dropDownPosition;
		}
	}

	/**
	 * Builds the per-row context menu, using group ids as commands and the row index as item id,
	 * both read back by onContextItemSelected.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int itemIndex)
	{
		if (playlist != null && playlist.isValidIndex(itemIndex))
		{
			AudioItem item = playlist.getItem(itemIndex);

			if (item != null)
			{
				menu.setHeaderTitle(item.title);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Without a bound cache service only the header and share entry are added.
			if (cacheService != null)
			{
				// Downloadable remote items not yet cached get the download-oriented menu;
				// everything else gets the play-oriented one.
				boolean showDownloadMenu = item != null && item.isDownloadable() && !item.isLocalFile() && !cacheService.isCached(item.uri);

				if (showDownloadMenu)
				{
					if (allowDownload)
					{
						String url = item.uri;
						boolean openDownloadMenu = false;

						if (cacheService != null)
						{
							CacheItem.CacheStatus status = cacheService.getStatus(url);

							// Download entries are offered only when the item is not queued,
							// downloading, downloaded or playing; download-and-play is also hidden
							// while streaming.
							if (status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING ||
								status == CacheItem.CacheStatus.DOWNLOADED || status == CacheItem.CacheStatus.PLAYING)
							{
								openDownloadMenu = false;
							}
							else
							{
								openDownloadMenu = true;
							}
						}

						if (openDownloadMenu)
						{
							if (cacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING)
							{
								menu.add(11, itemIndex, 0, R.string.audio_context_menu_download_and_play);
							}

							menu.add(12, itemIndex, 0, R.string.audio_context_menu_download);
						}
					}

					boolean closeCancelMenu = false;

					String url = item.uri;

					if (cacheService != null)
					{
						CacheItem.CacheStatus status = cacheService.getStatus(url);

						// Cancel is offered only while a download is running.
						if (status == CacheItem.CacheStatus.DOWNLOADING)
						{
							closeCancelMenu = true;
						}
						else
						{
							closeCancelMenu = false;
						}
					}

					if (closeCancelMenu)
					{
						menu.add(13, itemIndex, 0, R.string.audio_context_menu_cancel_download);
					}

					boolean showStreamMenu = false;
					url = item.uri;

					if (cacheService != null)
					{
						CacheItem.CacheStatus status = cacheService.getStatus(url);

						// Stream is offered only when the item is not already streaming,
						// downloading, downloaded or playing.
						if (status == CacheItem.CacheStatus.STREAMING || status == CacheItem.CacheStatus.DOWNLOADING ||
							status == CacheItem.CacheStatus.DOWNLOADED || status == CacheItem.CacheStatus.PLAYING)
						{
							showStreamMenu = false;
						}
						else
						{
							showStreamMenu = true;
						}
					}

					if (showStreamMenu)
					{
						menu.add(14, itemIndex, 0, R.string.audio_context_menu_stream);
					}

					boolean closePauseMenu = false;

					// Pause, stop and rewind apply only to the service's current track of this
					// playlist; other rows can be rewound when the cache holds a position above 0.
					if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex))
					{
						closePauseMenu = true;
					}

					if (closePauseMenu && audioService.isPlaying())
					{
						menu.add(16, itemIndex, 0, R.string.audio_context_menu_pause);
					}

					if (closePauseMenu && (audioService.isPlaying() || audioService.isPaused()))
					{
						menu.add(17, itemIndex, 0, R.string.audio_context_menu_stop);

						if (audioService != null && audioService.getPosition() > 0)
						{
							menu.add(18, itemIndex, 0, R.string.audio_context_menu_rewind);
						}
					}
					else
					{
						if (cacheService.getPosition(item.uri) > 0)
						{
							menu.add(18, itemIndex, 0, R.string.audio_context_menu_rewind);
						}
					}
				}
				else
				{
					boolean closePlayMenu = false;

					if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex))
					{
						closePlayMenu = true;
					}

					// The playlist's own state decides the play-oriented entries: Play unless this
					// row is current and Playing, Pause while Playing or Preparing, Stop unless
					// Stopped.
					AudioService.PlaybackState playbackState = playlist.state;

					if (!closePlayMenu || playbackState != AudioService.PlaybackState.Playing)
					{
						menu.add(15, itemIndex, 0, R.string.audio_context_menu_play);
					}

					if (closePlayMenu)
					{
						if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing)
						{
							menu.add(16, itemIndex, 0, R.string.audio_context_menu_pause);
						}

						if (playbackState != AudioService.PlaybackState.Stopped)
						{
							menu.add(17, itemIndex, 0, R.string.audio_context_menu_stop);
						}

						if (audioService != null && audioService.getPosition() > 0)
						{
							menu.add(18, itemIndex, 0, R.string.audio_context_menu_rewind);
						}
					}
					else
					{
						if (cacheService.getPosition(item.uri) > 0)
						{
							menu.add(18, itemIndex, 0, R.string.audio_context_menu_rewind);
						}
					}

					// Delete is offered only for items the cache reports as cached.
					if (item != null && cacheService.isCached(item.uri))
					{
						menu.add(19, itemIndex, 0, R.string.audio_context_menu_delete);
					}
				}
			}

			if (shareEnabled)
			{
				menu.add(4, itemIndex, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Asks the manager service to rebuild the playlist from its resource arrays, save it to the
	 * JSON file and report back with PLAYLIST_EXPANDED or ERROR.
	 */
	private void expandPlaylist()
	{
		Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905947_73bcd2c16a.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Podcast_1604905947_73bcd2c16a_PlaylistManager.class);
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);

		builder.id = "Podcast_1604905947_73bcd2c16a/podcast_playlist_120";
		builder.source = Playlist.PlaylistSource.MANUAL;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604905947_73bcd2c16a_Episode";
		// A playlist shell with the same id and settings as onCreate's goes through the static
		// setter before startService, since the intent carries only resource ids and the file
		// name.
		Podcast_1604905947_73bcd2c16a_PlaylistManager.setCurrentPlaylist(builder.build());

		serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604905947_73bcd2c16a_track_files);
		serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604905947_73bcd2c16a_track_titles);
		serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604905947_73bcd2c16a_track_descriptions);
		serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604905947_73bcd2c16a_track_types);

		serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604905947_73bcd2c16a_playlist.json");
		serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(serviceIntent);

		// Progress runs until PlaylistManagerReceiver gets PLAYLIST_EXPANDED or an ERROR with
		// ERROR_EXPANDING.
		showRefreshProgress();
	}

	/**
	 * Reconciles cache records with files on storage and with what the service is playing, off the
	 * main thread, and redraws the list only when something changed.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean>
	{
		public CacheSyncTask()
		{
		}

		@Override
		protected Boolean doInBackground(Void... nothing)
		{
			boolean changed = false;
			// The services are read into locals once, so later field changes do not affect a sync
			// already running.
			final AudioCacheService cache = cacheService;
			final AudioService audioService = Podcast_1604905947_73bcd2c16a.this.audioService;

			if (playlist != null && cache != null)
			{
				boolean storageMounted = StorageUtils.isStorageAvailable();
				boolean isOnline = StorageUtils.isStreamAllowed();

				if (audioService != null)
				{
					boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					AudioItem serviceItem = isSamePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
					int size = playlist.size();

					// Cancellation is checked before each item, so onStop's cancel ends the loop
					// between items.
					for (int i = 0; i < size && !isCancelled(); ++i)
					{
						AudioItem item = playlist.getItem(i);

						if (item != null)
						{
							String url = item.uri;
							boolean isServiceItem = item.isSameAs(serviceItem);

							if (cache.contains(url))
							{
								CacheItem cacheItem = cache.getCacheItem(url);
								boolean pinned = cacheItem.downloaded;

								// A record marked downloaded loses that mark when its file is
								// gone; unmounted storage counts as gone.
								if (pinned)
								{
									boolean fileExists = storageMounted && cache != null &&
										cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
										(new File(cache.getFilePath(cacheItem.fileName))).exists();

									if (!fileExists)
									{
										cache.setDownloaded(url, false);
										changed = true;
									}
								}
								else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED)
								{
									boolean fileExists = storageMounted && cache != null &&
										cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
										(new File(cache.getFilePath(cacheItem.fileName))).exists();

									if (fileExists)
									{
										cache.setDownloaded(url, true);
									}
									else
									{
										cache.setStatus(url, CacheItem.CacheStatus.NONE);
									}

									changed = true;
								}

								CacheItem.CacheStatus status = cacheItem.status;

								// Queued items start downloading only when
								// StorageUtils.isStreamAllowed() is true and the item is
								// downloadable and not a live stream.
								if (isOnline && status == CacheItem.CacheStatus.QUEUED)
								{
									if (item.isDownloadable() && !item.type.isLiveStream())
									{
										cache.download(item.uri, false);
									}
								}
								else if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING)
								{
									if (!isSamePlaylist || !isServiceItem)
									{
										cache.setStatus(url, CacheItem.CacheStatus.STOPPED);
										changed = true;
									}
								}
							}

							// The service's current item is marked STREAMING or PLAYING while it
							// plays and PAUSED while paused.
							if (isSamePlaylist && isServiceItem)
							{
								if (audioService.isPlaying())
								{
									CacheItem.CacheStatus status = audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING;
									cache.setStatus(url, status);
									changed = true;
								}
								else if (audioService.isPaused())
								{
									cache.setStatus(url, CacheItem.CacheStatus.PAUSED);
									changed = true;
								}
							}
						}
					}
				}
				else
				{
					int size = playlist.size();

					for (int i = 0; i < size && !isCancelled(); ++i)
					{
						AudioItem item = playlist.getItem(i);

						if (item != null)
						{
							String url = item.uri;

							if (cache.contains(url))
							{
								CacheItem cacheItem = cache.getCacheItem(url);
								boolean pinned = cacheItem.downloaded;

								if (pinned)
								{
									boolean fileExists = storageMounted && cache != null &&
										cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
										(new File(cache.getFilePath(cacheItem.fileName))).exists();

									if (!fileExists)
									{
										cache.setDownloaded(url, false);
										changed = true;
									}
								}
								else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED)
								{
									boolean fileExists = storageMounted && cache != null &&
										cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
										(new File(cache.getFilePath(cacheItem.fileName))).exists();

									if (fileExists)
									{
										cache.setDownloaded(url, true);
									}
									else
									{
										cache.setStatus(url, CacheItem.CacheStatus.NONE);
									}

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
		protected void onCancelled()
		{

		}

		@Override
		protected void onPostExecute(Boolean changed)
		{
			// The list is not redrawn after cancellation, when the activity may be stopping.
			if (!isCancelled() && changed && recyclerView != null)
			{
				RecyclerView.Adapter adapter = recyclerView.getAdapter();

				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Reacts to AudioCacheService broadcasts by redrawing rows, resyncing after the cache loads
	 * and showing deletion and error messages.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				RecyclerView.Adapter adapter = recyclerView.getAdapter();

				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (url != null && url.length() > 0 && playlist != null)
				{
					playlist.indexOfUri(url);
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
			{
				String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (url != null && url.length() > 0 && playlist != null)
				{
					int index = playlist.indexOfUri(url);

					// The deletion toast shows only for URIs in this playlist, since the cache
					// service also serves other playlists.
					if (index != -1)
					{
						Toast.makeText(Podcast_1604905947_73bcd2c16a.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");

				// Only the shared file or this activity's file triggers a resync; other
				// activities' cache files are ignored.
				if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604905947_73bcd2c16a_cache.dat")))
				{
					cacheSyncTask = new CacheSyncTask();

					if (cacheSyncTask != null)
					{
						cacheSyncTask.execute();
					}

					RecyclerView.Adapter adapter = recyclerView.getAdapter();

					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
			{

			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

				if (errorMessage != null && errorMessage.length() > 0)
				{
					Toast.makeText(Podcast_1604905947_73bcd2c16a.this, errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Opens the episode screen for the tapped row; negative positions are ignored.
	 */
	@Override
	public final void onItemClick(int position)
	{
		if (position < 0)
		{
			return;
		}

		Intent activityIntent = new Intent(this, Podcast_1604905947_73bcd2c16a_Episode.class);
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activityIntent.putExtra("TRACK_INDEX", position);
		// The playlist is handed over through the static setter before the launch, as in the
		// goto_current_track handler.
		Podcast_1604905947_73bcd2c16a_PlaylistManager.setCurrentPlaylist(playlist);

		// The launch goes to AdLoader.showInterstitial wrapped in an IntentLauncher rather than
		// through startActivity.
		IntentLauncher launcher = new IntentLauncher(this, activityIntent);
		com.mivorio.dev468896.app500418.AdLoader.showInterstitial(this, launcher);
	}

	@Override
	protected final String getActivityType()
	{
		// Activity type string reported to the base class.
		return "Podcast";
	}

	@Override
	protected final boolean isHomeActivity()
	{
		// Always reports false to the base class.
		boolean isPremium = false;
		return isPremium;
	}

	@Override
	protected final boolean isAdEnabled()
	{
		// Asks the shared static helper with the key "none".
		return adHelper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout()
	{
		// Layout used for this activity's content view.
		setContentView(com.mivorio.dev468896.app500418.R.layout.audio_main);
	}

	@Override
	protected final String getActivityTitle()
	{
		return getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604905947_73bcd2c16a_activity_title);
	}

	@Override
	public final String[] getActivityClasses()
	{
		// Class names come from the activity_000_classes resource array.
		return getResources().getStringArray(com.mivorio.dev468896.app500418.R.array.activity_000_classes);
	}

	// Download listener for the details dialog; remembers the URL of a failed request
	static final class TrackInfoDownloadListener implements Downloader.DownloadListener2 {
		/**
		 * A strong reference to the activity, kept for as long as the download holds this
		 * listener.
		 */
		final Podcast_1604905947_73bcd2c16a outer;
		final AudioItem item;

		TrackInfoDownloadListener(final Podcast_1604905947_73bcd2c16a outer, final AudioItem item) {
			super();
			this.outer = outer;
			this.item = item;
		}

		@Override
		public final void onDownloadComplete(DownloadResult result) {
			// Success goes through showTrackInfo, which removes the progress dialog and shows the
			// details on the handler.
			this.outer.showTrackInfo(this.item, result);
		}

		@Override
		public final void onDownloadError(String streamUri, int errorCode) {
			// Only these two error codes are recorded, so differsFromLastBadHtml skips another
			// download for that stream next time.
			if (errorCode == Downloader.ERROR_BAD_HTML ||
					errorCode == Downloader.ERROR_NOT_FETCHED) {
				this.outer.lastBadHtml = streamUri;
			}
		}
	}

	// Fills the track details from the loaded metadata and shows the details dialog
	static final class TrackInfoMetadataListener implements MetadataListener {
		final Podcast_1604905947_73bcd2c16a outer;
		final AudioItem item;

		TrackInfoMetadataListener(final Podcast_1604905947_73bcd2c16a outer, final AudioItem item) {
			super();
			this.outer = outer;
			this.item = item;
		}

		@Override
		public final void onMetadataLoaded(final TrackInfo trackInfo) {
			// Removes the progress dialog and clears the task first, then fills the track fields
			// and reopens the details dialog.
			this.outer.removeDialog(PROGRESS_DIALOG);
			this.outer.trackInfoTask = null;

			// Set defaults
			this.outer.trackTitle = this.item.title;

			// A null trackInfo leaves artist, album and year empty so onPrepareDialog hides those
			// sections.
			if (trackInfo != null) {
				this.outer.trackArtist = trackInfo.artist;
				this.outer.trackAlbum = trackInfo.album;
				this.outer.trackYear = trackInfo.year;
			} else {
				this.outer.trackArtist = "";
				this.outer.trackAlbum = "";
				this.outer.trackYear = "";
			}
			this.outer.trackShoutcast = "";
			this.outer.trackDescription = this.item.description;

			// Show dialog
			this.outer.trackInfoScrollY = 0;
			// The flag is set before trackInfoItem is cleared and showDialog(TRACK_INFO_DIALOG) runs.
			this.outer.showingTrackInfo = true;
			this.outer.trackInfoItem = null;
			this.outer.showDialog(TRACK_INFO_DIALOG);
		}
	}

	// Shows the details dialog with only the item's own title and description
	static final class TrackInfoFallback implements Runnable {
		final Podcast_1604905947_73bcd2c16a outer;
		final AudioItem item;

		TrackInfoFallback(final Podcast_1604905947_73bcd2c16a outer, final AudioItem item) {
			super();
			this.outer = outer;
			this.item = item;
		}

		@Override
		public final void run() {
			// Used when the asset cannot be opened; shows the details dialog with empty metadata
			// sections.
			this.outer.removeDialog(PROGRESS_DIALOG);
			this.outer.trackInfoTask = null;

			// Set defaults
			this.outer.trackInfoItem = null;
			this.outer.trackTitle = this.item.title;
			this.outer.trackArtist = "";
			this.outer.trackAlbum = "";
			this.outer.trackYear = "";
			this.outer.trackShoutcast = "";
			this.outer.trackDescription = this.item.description;

			// Show dialog
			this.outer.trackInfoScrollY = 0;
			this.outer.showingTrackInfo = true;
			this.outer.showDialog(TRACK_INFO_DIALOG);
		}
	}

	// Removes dialog 3 and reports that the track info could not be obtained
	static final class ClearTrackInfo implements Runnable {
		final Podcast_1604905947_73bcd2c16a outer;

		ClearTrackInfo(final Podcast_1604905947_73bcd2c16a outer) {
			super();
			this.outer = outer;
		}

		@Override
		public final void run() {
			// Posted when the progress dialog opens with no item to query.
			this.outer.removeDialog(PROGRESS_DIALOG);
			Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
}
