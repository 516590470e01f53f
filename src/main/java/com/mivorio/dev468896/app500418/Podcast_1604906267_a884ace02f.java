/*
 * Shows one podcast's episode list and drives playback and caching for it through two bound
 * services. The playlist is either built at once from four resource arrays or, when those arrays
 * make it expandable, loaded, expanded and saved by a playlist manager service whose results come
 * back as local broadcasts to PlaylistManagerReceiver. onStart binds AudioService and
 * AudioCacheService and registers four receivers, and onStop saves, unbinds and unregisters them,
 * so the service references are checked before each use. Row context menus encode the action as
 * the group id and the row as the item id, and onContextItemSelected turns them into downloads,
 * playback intents, ringtone requests or shares. Track details are fetched by background tasks
 * behind a progress dialog and shown in a second managed dialog, while RefreshCacheTask reconciles
 * cache entries with files on disk and with the player's state.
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
 * The activity is its own click listener for the transport buttons and its own context-menu and
 * item-click listener for the list; refreshList passes this three times when it creates the
 * PlaylistAdapter2.
 */
public class Podcast_1604906267_a884ace02f extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener
{
	/**
	 * Static, so shared by every instance of this activity; onCreateItemContextMenu offers the two
	 * download entries only while it is true.
	 */
	private static boolean _downloadEnabled = true;
	/**
	 * Shared by all instances; isAdEnabled asks it with the key "none".
	 */
	private static MivorioActivity.AdHelper _adChecker = new MivorioActivity.AdHelper();

	/**
	 * Set by applyColors; a color of -1 leaves the previous value in place.
	 */
	private int _themeColor;
	/**
	 * Last text put on the status line by showTrackTitle; saved under "StatusText" and shown again
	 * in onCreate after recreation.
	 */
	private String _statusText;
	/**
	 * Taken from the WeakBinder in onServiceConnected and cleared in onDestroy; it stays null
	 * until the first connection, so each use is guarded by a null check or by
	 * isPlayingOurPlaylist.
	 */
	private AudioService _audioService;
	private AudioServiceReceiver _audioServiceReceiver;
	/**
	 * Bound is true between onServiceConnected and an unbind or disconnect; binding is set just
	 * before bindService in onStart, so a second onStart does not bind again while the first
	 * request is pending. onStop clears both.
	 */
	private boolean _cacheServiceBound;
	private boolean _cacheServiceBinding;
	/**
	 * Null until the cache connection completes and again after onStop; the download and delete
	 * actions fall back to start intents while it is null.
	 */
	private AudioCacheService _audioCacheService;
	private AudioCacheServiceReceiver _audioCacheReceiver;
	private SetRingtoneReceiver _ringtoneReceiver;
	private PlaylistManagerReceiver _playlistReceiver;
	private LocalBroadcastManager _localBroadcastManager;
	/**
	 * The most recent RefreshCacheTask; startRefreshTask overwrites it on each call and onStop
	 * cancels the one held here.
	 */
	private RefreshCacheTask _refreshTask;
	/**
	 * The inflated content of dialog 2, kept so onPrepareDialog can fill it and
	 * onSaveInstanceState can read its scroll offset.
	 */
	private View _trackInfoView;
	/**
	 * Vertical offset of the dialog's ScrollView, applied by a posted scrollTo and reset to 0 for
	 * each new track.
	 */
	int _trackInfoScrollY;
	/**
	 * These text fields are filled by setTrackInfo, shown by onPrepareDialog for dialog 2, and
	 * written to and read back from the instance state under matching "TrackInfo..." keys.
	 */
	String _trackInfoTitle;
	String _trackInfoAlbum;
	String _trackInfoArtist;
	String _trackInfoYear;
	String _trackInfoShoutcast;
	String _trackInfoDescription;
	/**
	 * The item whose details dialog 3 is fetching; saved as "GettingTrackInfo" so a recreated
	 * activity resumes the fetch, and cleared when fetchTrackInfo runs or the progress dialog is
	 * cancelled.
	 */
	AudioItem _pendingTrackItem;
	/**
	 * The running details task; cancelling dialog 3 and onDestroy both cancel it with
	 * interruption.
	 */
	TrackInfoTask _infoTask;
	/**
	 * Volatile, so a write from one thread is seen by reads on others; hasNewBadHtml compares
	 * stream URLs with it, and it survives recreation under the key "LastBad7Html".
	 */
	volatile String _lastBadHtml;
	/**
	 * True when Playlist.isExpandable accepts the track type and file arrays; then the list comes
	 * from the playlist manager, onStop saves it and onRestart reloads or re-expands it.
	 */
	private boolean _playlistExpandable;
	/**
	 * When set, the first track is played once both the service and the playlist are ready;
	 * onCreate resets it, and refreshList and onServiceConnected clear it after acting.
	 */
	private boolean _resumePlayPending;
	private boolean _configChanging;
	protected RecyclerView _recyclerView;
	protected LinearLayoutManager _layoutManager;
	/**
	 * The options-menu refresh item, whose expanded action view shows progress while the playlist
	 * is expanded; null until onCreateOptionsMenu runs, or when that method removes the item.
	 */
	private MenuItem _refreshMenuItem;
	/**
	 * Remembers a progress request made before the menu existed, so onCreateOptionsMenu can expand
	 * the item then.
	 */
	private boolean _refreshAnimating;
	/**
	 * When false the refresh item is removed from the menu; it is set for expandable playlists.
	 */
	private boolean _needRefreshAction;
	/**
	 * True while dialog 2 is meant to be shown; its OK button and its cancel listener reset it.
	 */
	boolean _showingTrackInfo;
	private Playlist _playlist;
	/**
	 * Cleared when the cache service disconnects.
	 */
	private CacheSnapshot _listFilter;
	/**
	 * The seek bar, time and title views are looked up lazily and set back to null in onStop, so
	 * they are found again after the next start.
	 */
	private SeekBar _seekBar;
	private TextView _currentTimeView;
	private TextView _trackTitleView;
	/**
	 * Passed to ActivityUtils.getActivityTitle to build the fallback share text.
	 */
	int _stationId = -1;
	/**
	 * Pending sound request kept across the permission prompts: type 1, 2 or 3 (ringtone,
	 * notification, alarm, matching the context-menu groups and the permission request codes) and
	 * the row index, with -1 meaning none.
	 */
	private int _pendingRingtoneType = -1;
	private int _pendingPosition = -1;
	/**
	 * Read again from PodcastPreferences on every onStart.
	 */
	private PlayerType _playMode = PlayerType.STREAM;
	/**
	 * One Toast, created on first use by setRepeatMode and reused for each later repeat-mode
	 * message.
	 */
	private Toast _toast = null;
	private int _listItemColor = -536870913;
	private int _listItemTextColor = -536870913;
	/**
	 * Same pair of flags as for the cache service; playTrack also binds when the service is not
	 * bound yet.
	 */
	private boolean _serviceBound = false;
	private boolean _serviceBinding = false;
	/**
	 * Context-menu groups 1 to 3 do nothing unless the matching flag is true.
	 */
	private boolean _ringtoneAllowed = false;
	private boolean _notificationAllowed = false;
	private boolean _alarmAllowed = false;
	/**
	 * _shareEnabled gates the share row entry and its handler; _shareMenuEnabled decides whether
	 * the options menu keeps its share item.
	 */
	private boolean _shareEnabled = true;
	private boolean _shareMenuEnabled = true;
	/**
	 * Next visibility the blink runnable applies to the current-time view.
	 */
	private boolean _blinkVisible = false;
	/**
	 * Created with the activity, so its posted runnables run on the main thread; fetchTrackInfo
	 * and the dialog-3 paths use it to touch dialogs from task callbacks.
	 */
	private final Handler _handler = new Handler();
	/**
	 * Rotation of the default display, recorded in onCreate; -1 until then.
	 */
	private int _displayRotation = -1;
	/**
	 * Row to play on a fresh launch, read from the "AutoPlayTrack" extra; onServiceConnected or
	 * refreshList plays it once and resets it to -1.
	 */
	private int _autoPlayTrackIndex = -1;

	/**
	 * The one connection object used by every bindService and unbindService call for AudioService.
	 */
	private ServiceConnection _serviceConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service)
		{
			// The service is reached through the WeakBinder's reference; when no service comes
			// back, the null check below skips the playlist work while _serviceBound is still set.
			_audioService = (AudioService)((WeakBinder)service).reference.get();
			_serviceBound = true;

			// Use the service's playlist if it already holds this one.
			if (_playlist != null && _audioService != null)
			{
				Playlist p = _audioService.getPlaylist();
				if (p != null && p.size() != 0)
				{
					// A non-empty service playlist that is the same playlist replaces ours, so the
					// activity and the service share one instance and its current index; a
					// different non-empty playlist in the service is left untouched.
					if (_playlist.isSamePlaylist(p))
					{
						_playlist = p;
						_audioService.playerType = 2;
						_audioService.setAutoPlay(true);

						PlaylistAdapter2 adapter = (PlaylistAdapter2)_recyclerView.getAdapter();
						if (adapter != null)
							adapter.setPlaylist(p);
					}
				}
				else
				{
					// The service has no playlist or an empty one, so it takes ours.
					_audioService.setPlaylist(_playlist);
					_audioService.playerType = 2;
					_audioService.setAutoPlay(true);
				}

				// Run now that the service is known, so the task can mark the service's current
				// item as playing, streaming or paused.
				startRefreshTask();

				// An explicit track from the launch intent wins over a pending resume; both are
				// cleared so playback starts only once, even if refreshList runs later.
				if (_autoPlayTrackIndex >= 0)
				{
					playTrack(_autoPlayTrackIndex);
					_autoPlayTrackIndex = -1;
					_resumePlayPending = false;
				}
				else if (_resumePlayPending)
				{
					playTrack(0);
					_resumePlayPending = false;
				}
			}

			// Rebuilds the menu so onPrepareOptionsMenu can show the go-to-current-track item now
			// that the service is available.
			supportInvalidateOptionsMenu();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className)
		{
			// Only the flag changes; _audioService keeps its old value until onDestroy.
			_serviceBound = false;
		}
	};

	private ServiceConnection _cacheServiceConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service)
		{
			_audioCacheService = (AudioCacheService)((WeakBinder)service).reference.get();
			_cacheServiceBound = true;
			// mergeAndDelete is called with the shared file name before setCurrentFile selects
			// this activity's own cache file; onStart repeats the same pair when the service is
			// already bound.
			_audioCacheService.mergeAndDelete("audio_cache.dat");
			_audioCacheService.setCurrentFile("Podcast_1604906267_a884ace02f_cache.dat");

			if (_audioService != null && _playlist != null && _playlist.isSamePlaylist(_audioService.getPlaylist()))
			{
				_audioService.setAutoPlay(true);
			}

			// The adapter reads cache status for each row, so it is handed the service as soon as
			// it exists; the adapter is still missing if no playlist has been shown yet.
			PlaylistAdapter2 adapter = (PlaylistAdapter2)_recyclerView.getAdapter();
			if (adapter != null)
				adapter.setCache(_audioCacheService);

			startRefreshTask();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className)
		{
			_cacheServiceBound = false;
			_listFilter = null;
			// The cast picks the CacheSnapshot overload of setCache for the null argument.
			PlaylistAdapter2 adapter = (PlaylistAdapter2)_recyclerView.getAdapter();
			if (adapter != null)
				adapter.setCache((CacheSnapshot)null);
		}
	};

	/**
	 * Each tick flips the current-time view between visible and invisible; nothing happens before
	 * that view has been looked up.
	 */
	private BlinkTimer _blinkTimer = new BlinkTimer(new Runnable()
	{
		@Override
		public final void run()
		{
			if (_currentTimeView != null)
			{
				_currentTimeView.setVisibility(_blinkVisible ? View.VISIBLE : View.INVISIBLE);
				_blinkVisible = !_blinkVisible;
			}
		}
	});

	/**
	 * Polls the service for the playback position and moves the seek bar; it reposts itself every
	 * 1000 ms only while the service is playing, so the loop ends by itself after a pause or stop.
	 */
	private Runnable _progressRunnable = new Runnable()
	{
		@Override
		public final void run()
		{
			if (_audioService == null)
				return;

			if (_seekBar != null)
			{
				int position = _audioService.getPosition();
				// A position of -1 is still passed to the seek bar while the time view shows
				// "0:00"; any other value is formatted by FormatUtils.
				if (position != -1)
				{
					_seekBar.setProgress(position);
					showCurrentTime(FormatUtils.formatMilliseconds(position));
				}
				else
				{
					_seekBar.setProgress(position);
					showCurrentTime("0:00");
				}

				if (_audioService.isPlaying())
				{
					_seekBar.postDelayed(_progressRunnable, 1000L);
				}
			}
		}
	};

	/**
	 * Collapses the refresh item's action view and clears the pending flag, so a later
	 * onCreateOptionsMenu does not expand it again.
	 */
	private void hideRefreshMenuItem()
	{
		if (_refreshMenuItem != null)
			MenuItemCompat.collapseActionView(_refreshMenuItem);

		_refreshAnimating = false;
	}

	/**
	 * The intent carries only the action and the file name; the playlist itself reaches the
	 * manager through the static setCurrentPlaylist call, made before the service is started.
	 */
	private void savePlaylist()
	{
		Intent managerIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604906267_a884ace02f.PlaylistManager.action.SAVE", null, this, Podcast_1604906267_a884ace02f_PlaylistManager.class);
		managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604906267_a884ace02f_playlist.json");
		Podcast_1604906267_a884ace02f_PlaylistManager.setCurrentPlaylist(_playlist);
		startService(managerIntent);
	}

	/**
	 * PendingIntents whose intents match are shared unless the request code differs, and extras do
	 * not count in that match, so callers pass a fresh code from RequestCodes.next() for each
	 * track.
	 */
	static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String displayText, int requestCode)
	{
		Intent intent = createPlayIntent(context, playlist, trackIndex, displayText);
		PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, 0);

		return pendingIntent;
	}

	/**
	 * Builds the PLAY request for AudioService: track index, player type 2, the playlist id when a
	 * playlist is given, the manager's action prefix and, for a non-empty display text, a title.
	 * It also nests a PendingIntent that loads the saved playlist JSON through the playlist
	 * manager, with its own request code so it is not merged with another load intent.
	 */
	private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String displayText)
	{
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if (playlist != null)
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);

		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604906267_a884ace02f_PlaylistManager.getActionPrefix());

		if (displayText != null && !displayText.isEmpty())
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", displayText);

		Intent loadIntent = Podcast_1604906267_a884ace02f_PlaylistManager.createLoadIntent(context, "Podcast_1604906267_a884ace02f_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
				PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));

		return intent;
	}

	/**
	 * Builds the share line. With a title, any of album, artist and year follow in parentheses,
	 * comma-separated in that order, then a space and the URI. Example: title "Ep 1", artist
	 * "Host", no album or year gives "Ep 1 (Host) " plus the URI. Without a title only the URI is
	 * used, a null item gives an empty string, and the result is always wrapped in
	 * R.string.listening_to.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		String text = "";
		if (item != null)
		{
			String title = item.title;
			if (title != null && title.length() > 0)
			{
				String album = item.album;
				String artist = item.artist;
				String year = item.year;

				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				text = title;
				if (hasAlbum || hasArtist || hasYear)
				{
					text += " (";
					if (hasAlbum)
					{
						text += album;
						if (hasArtist)
						{
							text += ", " + artist;
							if (hasYear)
							{
								// The year string is parsed by DateParser and shown as an
								// abbreviated date, not as the raw text.
								Date date = DateParser.parse(year);
								text += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						}
						else if (hasYear)
						{
							Date date = DateParser.parse(year);
							text += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (hasArtist)
					{
						text += artist;
						if (hasYear)
						{
							Date date = DateParser.parse(year);
							text += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (hasYear)
					{
						Date date = DateParser.parse(year);
						text += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}

					text += ")";
				}

				if (text.length() > 0)
					text += " ";

				text += item.uri;
			}
			else
			{
				String url = item.uri;
				if (url != null && url.length() > 0)
				{
					text = item.uri;
				}
			}
		}

		return getString(R.string.listening_to, text);
	}

	/**
	 * Asks the playlist manager to load the saved JSON file, passing maxAgeMillis through;
	 * onCreate passes 0 when track info is on screen or being fetched. The answer arrives as
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent managerIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604906267_a884ace02f.PlaylistManager.action.LOAD", null, this, Podcast_1604906267_a884ace02f_PlaylistManager.class);
		managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604906267_a884ace02f_playlist.json");
		managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(managerIntent);
	}

	/**
	 * Task callbacks call this, so the dialog work is posted to _handler rather than done in
	 * place. The task and pending-item fields are cleared at once, before the post, so
	 * onSaveInstanceState no longer saves the item. Inside the post the progress dialog is
	 * removed, the fields filled, the scroll offset reset to 0 and dialog 2 shown.
	 */
	private void fetchTrackInfo(final AudioItem item, final DownloadResult fetchInfo)
	{
		_infoTask = null;
		_pendingTrackItem = null;
		if (_handler != null)
		{
			_handler.post(
				new Runnable()
				{
					@Override
					public void run()
					{
						removeDialog(3);
						setTrackInfo(item, fetchInfo);
						_trackInfoScrollY = 0;
						_showingTrackInfo = true;
						showDialog(2);
						hasNewBadHtml(item.uri);
					}
				}
			);
		}
	}

	/**
	 * Applies the mode to the service and to the playlist, stores its enum name under
	 * "REPEAT_MODE" in the preferences file named after SoundBoardActivity with a synchronous
	 * commit, and shows the message only when it is non-empty; the options-menu items pass null
	 * and show nothing.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage)
	{
		if (_audioService != null)
		{
			_audioService.setRepeatMode(repeatMode);
		}

		if (_playlist != null)
		{
			_playlist.repeatMode = repeatMode;
		}

		SharedPreferences settings = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity",
				Context.MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor prefEditor = settings.edit();

			if (prefEditor != null)
			{
				prefEditor.putString("REPEAT_MODE", repeatMode.name());
				prefEditor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0)
		{
			if (_toast == null)
				_toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (_toast != null)
			{
				_toast.setText(toastMessage);
				_toast.show();
			}
		}
	}

	/**
	 * Fills the fields that dialog 2 displays. Listener statistics are added only for a real
	 * download result; empty() is compared by reference. Artist, album and year are always
	 * reset to "", so onPrepareDialog hides those rows.
	 */
	private void setTrackInfo(AudioItem item, DownloadResult fetchInfo)
	{
		String shoutcastText;
		if (fetchInfo != null && fetchInfo != DownloadResult.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			_trackInfoTitle = fetchInfo.getSongTitle().length() > 0
					? item.title + lineSeparator + lineSeparator + fetchInfo.getSongTitle()
					: item.title;

			shoutcastText = getString(fetchInfo.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
					+ lineSeparator + getString(R.string.metadata_current_listeners, fetchInfo.currentListeners, fetchInfo.uniqueListeners)
					+ lineSeparator + getString(R.string.metadata_peak_listeners, fetchInfo.peakListeners)
					+ lineSeparator + getString(R.string.metadata_max_listeners, fetchInfo.maxListeners)
					+ lineSeparator + getString(R.string.metadata_bitrate, fetchInfo.bitrate);
		}
		else
		{
			_trackInfoTitle = item.title;
			shoutcastText = "";
		}

		_trackInfoShoutcast = shoutcastText;
		_trackInfoArtist = "";
		_trackInfoAlbum = "";
		_trackInfoYear = "";
		_trackInfoDescription = item.description;
	}

	/**
	 * Both buttons share one listener, which tells them apart by its which argument; the cancel
	 * listener covers a cancelled dialog, which the callers treat like the negative button.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
	{
		new AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.setOnCancelListener(cancelListener)
			.create()
			.show();
	}

	/**
	 * False for a missing cache or a null or empty name; otherwise the cache resolves the name to
	 * a path and the file is checked on disk, a disk access made here from RefreshCacheTask's
	 * background work.
	 */
	private boolean cachedFileExists(AudioCacheService cache, String path)
	{
		return cache != null && path != null && path.length() > 0
				&& new File(cache.getFilePath(path)).exists();
	}

	/**
	 * True for any non-null URL that differs from _lastBadHtml, including every non-null URL while
	 * that field is null; onPrepareDialog downloads stream details only when this is true.
	 */
	private boolean hasNewBadHtml(String url)
	{
		return url != null && !url.equals(_lastBadHtml);
	}

	/**
	 * Second step of setting a sound: stores the request, then needs WRITE_EXTERNAL_STORAGE. If it
	 * is missing, the system prompt is requested with the type (1, 2 or 3) as request code, after
	 * an explanatory confirm dialog when the platform asks for a rationale, and
	 * onRequestPermissionsResult continues from there. If it is granted, the type is mapped to a
	 * RingtoneManager constant and the request is cleared at once.
	 */
	private void ensureStoragePermissionThenSet(int ringtoneType, int position)
	{
		_pendingRingtoneType = ringtoneType;
		_pendingPosition = position;

		int grantResult = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
		if (grantResult != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
			{
				String message = getString(R.string.file_save_permission_request);
				showConfirmDialog(message,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								switch (which)
								{
								case DialogInterface.BUTTON_POSITIVE:
									// The request code is read from the field when the button is
									// pressed, not from the argument.
									ActivityCompat.requestPermissions(Podcast_1604906267_a884ace02f.this,
											new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
											_pendingRingtoneType);
									break;

								case DialogInterface.BUTTON_NEGATIVE:
									// Declining, like dismissing, drops the pending request.
									_pendingRingtoneType = -1;
									_pendingPosition = -1;
									break;

								default:
									_pendingRingtoneType = -1;
									_pendingPosition = -1;
									break;
								}
							}
						},
						new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								_pendingRingtoneType = -1;
								_pendingPosition = -1;
							}
						}
					);
			}
			else
				ActivityCompat.requestPermissions(this,
						new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
						ringtoneType);
		}
		else
		{
			// Example: type 2 becomes TYPE_NOTIFICATION; any other type sets nothing, and the
			// pending request is cleared either way.
			switch (ringtoneType)
			{
			case 1: // Ringtone
				setSoundFromItem(position, RingtoneManager.TYPE_RINGTONE);
				break;

			case 2: // Notification sound
				setSoundFromItem(position, RingtoneManager.TYPE_NOTIFICATION);
				break;

			case 3: // Alarm sound
				setSoundFromItem(position, RingtoneManager.TYPE_ALARM);
				break;

			default:
				break;
			}

			_pendingRingtoneType = -1;
			_pendingPosition = -1;
		}
	}

	// Keeps the player's service in step with a newly loaded playlist.
	private void synchronizePlaylistWithService(Playlist playlist)
	{
		if (_audioService != null && playlist != null)
		{
			// When the service holds a playlist, its playing position is carried into the new
			// list. A same playlist that does not match ours gets a current index: the service's
			// index if the new list holds the service's current item there, else the index of that
			// item, else the index of its URI. Example: service at index 3 playing X, new list has
			// X at 5: the check at 3 fails and indexOf gives 5. A different playlist returns early
			// and leaves the service alone.
			Playlist servicePlaylist = _audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.prepare();
				if (!servicePlaylist.matches(_playlist))
				{
					if (!servicePlaylist.isSamePlaylist(playlist))
						return;

					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(playlist.getItem(index), _audioService.getCurrentItem()))
					{
						AudioItem playingItem = _audioService.getCurrentItem();
						if (playingItem != null)
						{
							index = playlist.indexOf(playingItem);
							if (index == -1)
								index = playlist.indexOfUri(playingItem.uri);
						}
						else
							index = -1;
					}

					if (playlist.isValidIndex(index))
						playlist.setCurrentIndex(index);
				}

				// Playback state is copied from the service onto the new list whether or not an
				// index was moved.
				playlist.state = _audioService.getState();
			}

			// Also reached when the service holds no playlist, which then takes the new one.
			_audioService.setPlaylist(playlist);
			_audioService.playerType = 2;
		}
	}

	/*
	 * Display text to the status line.
	 */
	private void showTrackTitle(String text)
	{
		// The text is kept for the instance state; the view is looked up again whenever playTrack
		// or onStop has reset the reference.
		_statusText = text;
		if (_trackTitleView == null)
		{
			_trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (_trackTitleView != null)
			_trackTitleView.setText(text);
	}

	/**
	 * First step when the app may not write system settings: asks for confirmation and then opens
	 * the system's write-settings screen for this package with request code 50. The pending type
	 * and row stay stored so onActivityResult can continue with ensureStoragePermissionThenSet
	 * once the permission is given.
	 */
	private void requestWriteSettingsPermission(int ringtoneType, int position)
	{
		_pendingRingtoneType = ringtoneType;
		_pendingPosition = position;

		String message = getString(R.string.write_settings_permission_request);
		showConfirmDialog(message,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
						case DialogInterface.BUTTON_POSITIVE:
							Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
							intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
							startActivityForResult(intent, 50);
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							_pendingRingtoneType = -1;
							_pendingPosition = -1;
							break;

						default:
							_pendingRingtoneType = -1;
							_pendingPosition = -1;
							break;
						}
					}
				},
				new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface arg0)
					{
						_pendingRingtoneType = -1;
						_pendingPosition = -1;
					}
				}
			);
	}

	/**
	 * Checks in order: external storage mounted, a playlist, a valid row with an item, not a live
	 * stream, and telephony when a ringtone is asked for; each failure shows its own toast. Only
	 * then SetRingtoneService is started with the item, the playlist folder and the sound type,
	 * and its outcome comes back as a broadcast to SetRingtoneReceiver.
	 */
	private void setSoundFromItem(int position, int soundType)
	{
		if (isExternalStorageMounted())
		{
			if (_playlist != null)
			{
				AudioItem item = null;
				if (_playlist.isValidIndex(position))
				{
					item = _playlist.getItem(position);
				}

				if (item != null)
				{
					if (item.type.isLiveStream())
					{
						// getSoundTypeName throws for values other than the three RingtoneManager
						// types, which are the only ones the callers here pass.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
					}
					else
					{
						if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE)
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else
						{
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", _playlist.folder);
							intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", soundType);
							startService(intent);
						}
					}
				}
				else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Moves the playlist cursor first, even when nothing can be played. The item comes from the
	 * adapter, and playback needs both it and a connected service: the service gets our playlist,
	 * then a play intent with the row and, when the cache holds a saved position, a SEEK_TO extra.
	 * Without a service only the cursor moves.
	 */
	private void playTrack(int position)
	{
		AudioItem item = null;
		if (_playlist != null)
			_playlist.setCurrentIndex(position);

		PlaylistAdapter2 adapter = (PlaylistAdapter2)_recyclerView.getAdapter();
		if (adapter != null)
			item = adapter.getItem(position);

		if (item != null && _audioService != null)
		{
			_audioService.setPlaylist(_playlist);
			_audioService.playerType = 2;
			_audioService.setAutoPlay(true);

			Intent audioService = new Intent(_audioService.getPlayAction(), null, this, _audioService.getClass());
			audioService.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
			if (_audioCacheService != null)
			{
				// A negative position from the cache adds no SEEK_TO extra.
				int seek = _audioCacheService.getPosition(item.uri);
				if (seek >= 0)
					audioService.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seek);
			}
			startService(audioService);

			// Dropped so the next showTrackTitle looks the view up again.
			_trackTitleView = null;

			// The play intent doubles as the bind intent when no connection exists yet, and
			// onServiceConnected then shares the playlist with the activity.
			if (!_serviceBound)
			{
				_serviceBinding = true;
				bindService(audioService, _serviceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display string; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int soundType)
	{
		int resId;
		switch (soundType)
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
			throw new IllegalArgumentException("Invalid type: " + String.valueOf(soundType));
		}

		return getString(resId);
	}

	/**
	 * Looks the view up only while the reference is null.
	 */
	private void showCurrentTime(String text)
	{
		if (_currentTimeView == null)
		{
			_currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (_currentTimeView != null)
			_currentTimeView.setText(text);
	}

	/**
	 * Each call creates and starts a new task; on API 11 and later AsyncTask.execute runs tasks
	 * one at a time on a serial executor, so overlapping refreshes queue rather than run together.
	 */
	private void startRefreshTask()
	{
		_refreshTask = this.new RefreshCacheTask();
		if (_refreshTask != null)
			_refreshTask.execute();
	}

	/**
	 * Example: "Podcast".toLowerCase() gives "podcast", so the result is "podcast_event".
	 */
	private static String getEventName()
	{
		return "Podcast".toLowerCase() + "_event";
	}

	/**
	 * Asks the playlist manager to rebuild the playlist from the four track resource arrays. The
	 * id, source, order, repeat mode OFF and episode activity class go through setCurrentPlaylist,
	 * the array ids and file name go as extras, and SAVE_AFTER_EXPANDING asks for the result to be
	 * saved. The finished list comes back as PLAYLIST_EXPANDED or as an ERROR broadcast, and the
	 * refresh item shows progress meanwhile.
	 */
	private void expandPlaylist()
	{
		Intent managerIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604906267_a884ace02f.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604906267_a884ace02f_PlaylistManager.class);

		Playlist.PlaylistExpander playlistBuilder = new Playlist.PlaylistExpander(this);
		playlistBuilder.id = "Podcast_1604906267_a884ace02f/podcast_playlist_127";
		playlistBuilder.source = Playlist.PlaylistSource.MANUAL;
		playlistBuilder.shuffleMode = getPlaybackOrder();
		playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
		playlistBuilder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604906267_a884ace02f_Episode";

		Podcast_1604906267_a884ace02f_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());
		managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604906267_a884ace02f_track_files);
		managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604906267_a884ace02f_track_titles);
		managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604906267_a884ace02f_track_descriptions);
		managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604906267_a884ace02f_track_types);
		managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604906267_a884ace02f_playlist.json");
		managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(managerIntent);

		showRefreshMenuItem();
	}

	/**
	 * Creates the adapter on first use, passing this for its three listeners and the podcast row
	 * layout; later calls swap in the current playlist and, when bound, the cache. The list
	 * position saved by saveScrollPosition is then restored.
	 */
	private void refreshList()
	{
		if (_recyclerView == null)
			return;

		if (_recyclerView.getAdapter() == null)
		{
			_recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, _playlist, _audioCacheService, R.layout.podcast_list_row_podcast_1604906267_a884ace02f));
		}
		else
		{
			PlaylistAdapter2 adapter = (PlaylistAdapter2)_recyclerView.getAdapter();
			if (adapter != null)
			{
				adapter.setPlaylist(_playlist);
				if (_audioCacheService != null)
					adapter.setCache(_audioCacheService);
			}
		}

		restoreScrollPosition();

		// Pending playback runs only with both a playlist and a service. && binds tighter than ||,
		// so the track plays when the service is stopped, or when it is paused on another
		// playlist; paused on this very playlist, nothing is restarted. With neither request
		// pending the method returns early.
		if (_playlist != null && _audioService != null)
		{
			if (_autoPlayTrackIndex >= 0)
			{
				boolean isActive = _playlist.isSamePlaylist(_audioService.getPlaylist());
				if (_audioService.isStopped() || _audioService.isPaused() && !isActive)
					playTrack(_autoPlayTrackIndex);

				// The launch row is consumed even when it was not played.
				_autoPlayTrackIndex = -1;
			}
			else
			{
				if (!_resumePlayPending)
					return;

				boolean isActive = _playlist.isSamePlaylist(_audioService.getPlaylist());
				if (_audioService.isStopped() || _audioService.isPaused() && !isActive)
					playTrack(0);
			}

			_resumePlayPending = false;
		}
	}

	/**
	 * Yields SEQUENTIAL, the value assigned first; the fallbacks to the playlist's and then the
	 * service's order apply only when that value is null.
	 */
	private Playlist.ShuffleMode getPlaybackOrder()
	{
		Playlist.ShuffleMode order = Playlist.ShuffleMode.SEQUENTIAL;
		if (order == null)
		{
			if (_playlist != null)
				order = _playlist.shuffleMode;
			else if (_audioService != null)
				order = _audioService.getShuffleMode();
			else
				order = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return order;
	}

	/**
	 * getPreferences uses a file private to this activity class; "listIndex" defaults to 0, so the
	 * first visit shows the top of the list.
	 */
	private void restoreScrollPosition()
	{
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null)
		{
			int index = settings.getInt("listIndex", 0);
			if (_layoutManager != null)
				_layoutManager.scrollToPosition(index);
		}
	}

	/**
	 * Stores the first fully visible row as "listIndex", with -1 (no fully visible row, as in an
	 * empty list) stored as 0, plus the playlist's state name and current index when a playlist
	 * exists. Called from onPause and before a refresh.
	 */
	private void saveScrollPosition()
	{
		if (_layoutManager != null)
		{
			int index = _layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == -1)
				index = 0;

			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null)
			{
				SharedPreferences.Editor prefEditor = settings.edit();
				if (prefEditor != null)
				{
					prefEditor.putInt("listIndex", index);
					if (_playlist != null)
					{
						prefEditor.putString("playerState", _playlist.state.name());
						prefEditor.putInt("currentTrack", _playlist.getCurrentIndex());
					}
					prefEditor.commit();
				}
			}
		}
	}

	/**
	 * True only when the service is connected and holds the same playlist as this activity, as
	 * isSamePlaylist judges it.
	 */
	private boolean isPlayingOurPlaylist()
	{
		return (_audioService != null && _playlist != null && _playlist.isSamePlaylist(_audioService.getPlaylist()));
	}

	/**
	 * Settings.System.canWrite is consulted only from API 23 (M); earlier releases report true.
	 */
	private boolean canWriteSettings()
	{
		boolean result = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			result = Settings.System.canWrite(this);
		}

		return result;
	}

	/**
	 * A missing TelephonyManager counts as telephony; only PHONE_TYPE_NONE, a device without a
	 * phone radio, makes this false.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Only MEDIA_MOUNTED counts; a read-only mount gives false.
	 */
	private static boolean isExternalStorageMounted()
	{
		boolean mounted = false;
		String state = Environment.getExternalStorageState();
		mounted = (Environment.MEDIA_MOUNTED.equals(state));

		return mounted;
	}

	/**
	 * Expands the refresh item's action view when the menu exists; otherwise the request is
	 * remembered for onCreateOptionsMenu.
	 */
	private void showRefreshMenuItem()
	{
		if (_refreshMenuItem != null)
		{
			MenuItemCompat.expandActionView(_refreshMenuItem);
			_refreshAnimating = false;
		}
		else
		{
			// Start the progress once the menu item exists.
			_refreshAnimating = true;
		}
	}

	/**
	 * Only the primary color is kept; -1 means no change.
	 */
	@Override
	protected void applyColors(int color, int secondaryColor)
	{
		if (color != -1)
			_themeColor = color;
	}

	/**
	 * Builds the row's menu: each entry's group id names the action and its item id is the row,
	 * which onContextItemSelected reads back. An invalid row gets an empty menu, and without a
	 * bound cache service only the share entry can appear. Remote files not yet cached get
	 * download, cancel, stream and transport entries; cached or local files get play, transport
	 * and delete entries.
	 */
	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int i)
	{
		if (_playlist != null && _playlist.isValidIndex(i))
		{
			AudioItem item = _playlist.getItem(i);
			if (item != null)
			{
				menu.setHeaderTitle(item.title);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (_audioCacheService != null)
			{
				boolean isCurrentTrack;

				// Offer the download option for tracks that are not already cached.
				if (
					(item != null)
					&& item.isRemote()
					&& !item.isLocalFile()
					&& !_audioCacheService.isCached(item.uri))
				{
					// Download entries appear only while the status is none of QUEUED,
					// DOWNLOADING, DOWNLOADED or PLAYING; download-and-play is also hidden while
					// the file is STREAMING.
					if (_downloadEnabled)
					{
						String downloadUrl = item.uri;
						CacheItem.CacheStatus status = _audioCacheService != null ? _audioCacheService.getStatus(downloadUrl) : null;

						boolean canDownload = (_audioCacheService != null
												&& status != CacheItem.CacheStatus.QUEUED
												&& status != CacheItem.CacheStatus.DOWNLOADING
												&& status != CacheItem.CacheStatus.DOWNLOADED
												&& status != CacheItem.CacheStatus.PLAYING);
						if (canDownload)
						{
							if (_audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING)
								menu.add(11, i, 0, R.string.audio_context_menu_download_and_play);
							menu.add(12, i, 0, R.string.audio_context_menu_download);
						}
					}

					String downloadUrl = item.uri;
					// Cancel is offered only while the status is DOWNLOADING.
					boolean canCancel = (_audioCacheService != null && _audioCacheService.getStatus(downloadUrl) == CacheItem.CacheStatus.DOWNLOADING);
					if (canCancel)
					{
						menu.add(13, i, 0, R.string.audio_context_menu_cancel_download);
					}

					String streamUrl = item.uri;
					CacheItem.CacheStatus status2 = _audioCacheService != null ? _audioCacheService.getStatus(streamUrl) : null;
					// Streaming is offered unless the status is STREAMING, DOWNLOADING, DOWNLOADED
					// or PLAYING.
					boolean canStream = (_audioCacheService != null
											&& status2 != CacheItem.CacheStatus.STREAMING
											&& status2 != CacheItem.CacheStatus.DOWNLOADING
											&& status2 != CacheItem.CacheStatus.DOWNLOADED
											&& status2 != CacheItem.CacheStatus.PLAYING);
					if (canStream)
					{
						menu.add(14, i, 0, R.string.audio_context_menu_stream);
					}

					// The row counts as current only when the service holds this playlist and the
					// row is its current index.
					isCurrentTrack = (_audioService != null && _playlist.isSamePlaylist(_audioService.getPlaylist()) && _playlist.isCurrentIndex(i));

					if (isCurrentTrack && _audioService.isPlaying())
					{
						menu.add(16, i, 0, R.string.audio_context_menu_pause);
					}

					// Stop needs playback or a pause, and rewind then needs a service position
					// above 0; for other rows rewind depends on a position stored in the cache for
					// the URI.
					if (isCurrentTrack && (_audioService.isPlaying() || _audioService.isPaused()))
					{
						menu.add(17, i, 0, R.string.audio_context_menu_stop);

						if (_audioService != null && _audioService.getPosition() > 0)
							menu.add(18, i, 0, R.string.audio_context_menu_rewind);
					}
					else if (_audioCacheService.getPosition(item.uri) > 0)
					{
						menu.add(18, i, 0, R.string.audio_context_menu_rewind);
					}
				}
				else
				{
					isCurrentTrack = (_audioService != null && _playlist.isSamePlaylist(_audioService.getPlaylist()) && _playlist.isCurrentIndex(i));
					// This branch reads the playback state stored on the playlist, which
					// synchronizePlaylistWithService copies from the service, instead of asking
					// the service.
					AudioService.PlaybackState state = _playlist.state;

					// Example: the current row while Paused gets play, stop and, past position 0,
					// rewind; while Preparing it also gets pause.
					if (!isCurrentTrack || state != AudioService.PlaybackState.Playing)
					{
						menu.add(15, i, 0, R.string.audio_context_menu_play);
					}

					if (isCurrentTrack)
					{
						if (state == AudioService.PlaybackState.Playing
								|| state == AudioService.PlaybackState.Preparing)
						{
							menu.add(16, i, 0, R.string.audio_context_menu_pause);
						}

						if (state != AudioService.PlaybackState.Stopped)
						{
							menu.add(17, i, 0, R.string.audio_context_menu_stop);
						}

						if (_audioService != null && _audioService.getPosition() > 0)
							menu.add(18, i, 0, R.string.audio_context_menu_rewind);
					}
					else if (_audioCacheService.getPosition(item.uri) > 0)
					{
						menu.add(18, i, 0, R.string.audio_context_menu_rewind);
					}

					// Delete is offered only for URIs the cache reports as cached.
					if (item != null && _audioCacheService.isCached(item.uri))
					{
						menu.add(19, i, 0, R.string.audio_context_menu_delete);
					}
				}
			}

			if (_shareEnabled)
				menu.add(4, i, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected boolean isHomeActivity()
	{
		return false;
	}

	@Override
	public String[] getActivityClasses()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityType()
	{
		return "Podcast";
	}

	/**
	 * Negative rows are ignored. The episode screen gets the row as TRACK_INDEX, CLEAR_TOP closes
	 * any activities above an existing instance in the task, and the playlist is passed through
	 * the static setCurrentPlaylist; the start itself is handed to AdLoader.showInterstitial with
	 * an IntentLauncher wrapping the intent.
	 */
	@Override
	public void onItemClick(int i)
	{
		if (i < 0)
			return;

		Intent intent = new Intent(this, Podcast_1604906267_a884ace02f_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", i);

		Podcast_1604906267_a884ace02f_PlaylistManager.setCurrentPlaylist(_playlist);

		AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
	}

	@Override
	protected String getActivityTitle()
	{
		return getString(R.string.Podcast_1604906267_a884ace02f_activity_title);
	}

	@Override
	protected boolean isAdEnabled()
	{
		return _adChecker.isEnabled(this, "none");
	}

	@Override
	protected void setContentLayout()
	{
		setContentView(R.layout.audio_main);
	}

	@Override
	public void loadAds()
	{
		super.loadAds();

		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	/**
	 * Request code 50 is the one requestWriteSettingsPermission uses. If writing settings is now
	 * allowed and a request is pending, setting the sound continues with the storage check;
	 * otherwise the request is dropped. Every result also goes to super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case 50: // SET_WRITE_SETTINGS:
				if (canWriteSettings())
				{
					if (_pendingRingtoneType != -1 && _pendingPosition != -1)
					{
						ensureStoragePermissionThenSet(_pendingRingtoneType, _pendingPosition);
					}
				}
				else
				{
					_pendingRingtoneType = -1;
					_pendingPosition = -1;
				}
				break;

			default:
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Handles the transport buttons. Play hands our playlist to the service and asks it to play
	 * the playlist's current index, or 0 without a playlist. Previous and next go through the
	 * service when it is playing our playlist; otherwise only the local cursor moves and the rows
	 * are redrawn, or a toast reports that there is no playlist.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			Intent audioService = null;

			int id = view.getId();
			if (id == R.id.play)
			{
				if (_audioService != null)
				{
					_audioService.setPlaylist(_playlist);
					_audioService.playerType = 2;

					audioService = new Intent(_audioService.getPlayAction(), null, this, _audioService.getClass());
					audioService.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", _playlist != null ? _playlist.getCurrentIndex() : 0);
					audioService.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					startService(audioService);

					getEventName();
					getString(R.string.Podcast_1604906267_a884ace02f_activity_title);
				}
			}
			else if (id == R.id.pause)
			{
				if (_audioService != null)
				{
					audioService = new Intent(_audioService.getPauseAction(), null, this, _audioService.getClass());
					startService(audioService);
				}
			}
			else if (id == R.id.stop)
			{
				if (_audioService != null)
				{
					audioService = new Intent(_audioService.getStopAction(), null, this, _audioService.getClass());
					startService(audioService);
				}
			}
			else if (id == R.id.prev)
			{
				if (isPlayingOurPlaylist())
				{
					audioService = new Intent(_audioService.getPreviousAction(), null, this, _audioService.getClass());
					startService(audioService);
				}
				else if (_playlist != null)
				{
					_playlist.previous();
					RecyclerView.Adapter adapter = _recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(Podcast_1604906267_a884ace02f.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingOurPlaylist())
				{
					audioService = new Intent(_audioService.getNextAction(), null, this, _audioService.getClass());
					startService(audioService);
				}
				else if (_playlist != null)
				{
					_playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = _recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(Podcast_1604906267_a884ace02f.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle)
			{
				Playlist.ShuffleMode order = getPlaybackOrder();

				Playlist.ShuffleMode newOrder;
				String message = "";

				if (order == Playlist.ShuffleMode.SEQUENTIAL)
				{
					newOrder = Playlist.ShuffleMode.SHUFFLE;
					message = getString(R.string.audio_shuffle_is_on);
				}
				else
				{
					newOrder = Playlist.ShuffleMode.SEQUENTIAL;
					message = getString(R.string.audio_shuffle_is_off);
				}
			}
			else if (id == R.id.indicator_repeat)
			{
				// With mode set to OFF here, a tap takes the first case: repeat becomes ONE_TRACK
				// and the repeating-current-song message shows.
				Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;

				switch (mode)
				{
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Shares one row as plain text through ACTION_SEND, with the text built by
	 * buildNowPlayingText; an empty text is replaced by the listening-to line for the activity
	 * title.
	 */
	private void shareAudioItem(int position)
	{
		Intent intent = null;

		if (_playlist != null)
		{
			AudioItem audioItem = _playlist.getItem(position);
			if (audioItem != null)
			{
				String text = buildNowPlayingText(audioItem);
				if (text.length() == 0)
					text = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, _stationId));

				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, text);
			}
			else
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

		if (intent != null)
			startActivity(intent);
	}

	/**
	 * The item id is the row and the group id the action, as set by onCreateItemContextMenu; an id
	 * of -1 or an unknown group goes to super. Every known group returns true, even when its
	 * guards let it do nothing.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int itemIndex = item.getItemId();
		if (itemIndex != -1)
		{
			int type = item.getGroupId();
			switch (type)
			{
				// Setting a sound is a chain: without permission to write settings,
				// requestWriteSettingsPermission opens the system screen and onActivityResult
				// continues; then ensureStoragePermissionThenSet checks storage, possibly through
				// onRequestPermissionsResult; finally setSoundFromItem starts the service.
				// Example: group 1 on row 4 ends in setSoundFromItem(4, TYPE_RINGTONE).
				case 1: // Set as ringtone
					if (_ringtoneAllowed)
					{
						if (canWriteSettings())
						{
							ensureStoragePermissionThenSet(1, itemIndex);
						}
						else
							requestWriteSettingsPermission(1, itemIndex);
					}
					break;

				case 2: // Set as notification sound
					if (_notificationAllowed)
					{
						if (canWriteSettings())
						{
							ensureStoragePermissionThenSet(2, itemIndex);
						}
						else
							requestWriteSettingsPermission(2, itemIndex);
					}
					break;

				case 3: // Set as alarm sound
					if (_alarmAllowed)
					{
						if (canWriteSettings())
						{
							ensureStoragePermissionThenSet(3, itemIndex);
						}
						else
							requestWriteSettingsPermission(3, itemIndex);
					}
					break;

				case 4: // Share
					if (_shareEnabled)
						shareAudioItem(itemIndex);
					break;

				// Only records the item and shows the progress dialog; onPrepareDialog for dialog
				// 3 starts the actual fetch.
				case 6: // Show track info
					if (_playlist != null)
					{
						AudioItem audioItem = _playlist.getItem(itemIndex);
						if (audioItem != null)
						{
							_pendingTrackItem = audioItem;
							showDialog(3); // Progress dialog
						}
					}
					break;

				// Only remote, non-live items are downloaded. A PendingIntent that plays this row
				// goes with the download, straight to the bound cache service or, when unbound, as
				// AUTOPLAY extras of a DOWNLOAD start intent.
				case 11: // Download and play
				{
					if (_playlist != null)
					{
						AudioItem item1 = _playlist.getItem(itemIndex);
						if (item1 != null && item1.isRemote() && !item1.type.isLiveStream())
						{
							int requestCode = RequestCodes.next();
							PendingIntent intent = createPlayPendingIntent(this, _playlist, itemIndex, item1.title, requestCode);
							if (intent != null)
							{
								if (_audioCacheService != null)
								{
									_audioCacheService.download(item1.uri, false, true, intent);
								}
								else
								{
									Intent audioService = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									audioService.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
									audioService.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
									audioService.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", intent);
									startService(audioService);
								}

								getEventName();
								getString(R.string.Podcast_1604906267_a884ace02f_activity_title);
							}
							else
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
					break;
				}

				// Same as download-and-play but without a play request; unbound, AUTOPLAY is sent
				// as false.
				case 12: // Download
				{
					if (_playlist != null)
					{
						AudioItem item1 = _playlist.getItem(itemIndex);
						if (item1 != null && item1.isRemote() && !item1.type.isLiveStream())
						{
							if (_audioCacheService != null)
							{
								_audioCacheService.download(item1.uri, false);
							}
							else
							{
								Intent audioService = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								audioService.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
								audioService.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
								startService(audioService);
							}
						}
					}
					break;
				}

				// Cancelling needs the bound cache service; there is no start-intent path here.
				case 13: // Cancel download
				{
					if (_playlist != null && _audioCacheService != null)
					{
						AudioItem item1 = _playlist.getItem(itemIndex);
						if (item1 != null)
						{
							_audioCacheService.cancelDownload(item1.uri);
						}
					}
					break;
				}

				// Streaming and playing both go through playTrack.
				case 14: // Stream audio
				case 15: // Play audio
				{
					playTrack(itemIndex);

					getEventName();
					getString(R.string.Podcast_1604906267_a884ace02f_activity_title);
					break;
				}

				// Pause and stop act only on the service's current row of this playlist; other
				// rows are ignored.
				case 16: // Pause
				{
					if (_audioService != null && _playlist != null && _playlist.isSamePlaylist(_audioService.getPlaylist()) && _playlist.isCurrentIndex(itemIndex))
					{
						_audioService.playerType = 2;
						_audioService.setAutoPlay(true);

						Intent audioService = new Intent(_audioService.getPauseAction(), null, this, _audioService.getClass());
						startService(audioService);
					}
					break;
				}

				case 17: // Stop
				{
					if (_audioService != null && _playlist != null && _playlist.isSamePlaylist(_audioService.getPlaylist()) && _playlist.isCurrentIndex(itemIndex))
					{
						_audioService.playerType = 2;
						_audioService.setAutoPlay(true);

						Intent audioService = new Intent(_audioService.getStopAction(), null, this, _audioService.getClass());
						startService(audioService);
					}
					break;
				}

				case 18: // Rewind
				{
					// The track may be rewound whether or not it is the one in the service.
					if (_audioService != null && _playlist != null)
					{
						// For the row in progress the service seeks to 0 and the cache position is
						// zeroed; for any other row only the cache position is zeroed, which needs
						// the bound cache. Rows are redrawn only when something changed, and the
						// whole case needs a connected service.
						boolean changed = false;
						boolean isInProgress =
							(_playlist.isSamePlaylist(_audioService.getPlaylist()) && _playlist.isCurrentIndex(itemIndex));

						if (isInProgress)
						{
							_audioService.playerType = 2;
							_audioService.setAutoPlay(true);
							_audioService.seekTo(0);

							if (_audioCacheService != null)
								_audioCacheService.setPosition(_playlist.getUri(itemIndex), 0);
							changed = true;
						}
						else if (_audioCacheService != null)
						{
							_audioCacheService.setPosition(_playlist.getUri(itemIndex), 0);
							changed = true;
						}

						if (changed)
						{
							RecyclerView.Adapter adapter = _recyclerView.getAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
				}

				// Deleting goes to the bound cache, or to a DELETE start intent when unbound; the
				// DELETED broadcast then shows a toast.
				case 19: // Delete cache file
				{
					if (_playlist != null)
					{
						AudioItem item1 = _playlist.getItem(itemIndex);
						if (item1 != null)
						{
							if (_audioCacheService != null)
							{
								_audioCacheService.delete(item1.uri);
							}
							else
							{
								Intent audioService = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								audioService.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
								startService(audioService);
							}
						}
					}
					break;
				}

				default:
					return super.onContextItemSelected(item);
			}

			return true;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * The recycler view and its layout manager are set up before the saved state and the playlist
	 * are handled, since refreshList needs both. Saved state restores the dialog fields and flags;
	 * the launch extras are read only on a fresh start, so recreation does not replay auto-play.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		_localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604906267_a884ace02f_activity_title);

		_recyclerView = (RecyclerView)findViewById(R.id.recycler);
		_recyclerView.setHasFixedSize(true);
		_layoutManager = new LinearLayoutManager(this);
		_recyclerView.setLayoutManager(_layoutManager);

		boolean hasTrackInfo = false;
		if (savedInstanceState != null)
		{
			hasTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			_showingTrackInfo = hasTrackInfo;

			_lastBadHtml = savedInstanceState.getString("LastBad7Html");

			// A saved in-flight fetch counts as track info, which makes the load below use a
			// maximum age of 0.
			_pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (_pendingTrackItem != null)
				hasTrackInfo = true;

			_trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			_trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			_trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			_trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			_trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			_trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			_trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			_statusText = savedInstanceState.getString("StatusText");
			if (_statusText != null)
				showTrackTitle(_statusText);

			_refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			_needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			_playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		if ((intent != null) && (savedInstanceState == null))
		{
			_autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		_resumePlayPending = false;

		// Only when the manager is neither loading nor expanding does this start a load or build
		// the list; otherwise the running work's broadcast reaches PlaylistManagerReceiver once
		// onStart has registered it.
		if (!Podcast_1604906267_a884ace02f_PlaylistManager.isLoadingOrExpanding(this))
		{
			_playlistExpandable = Playlist.isExpandable(this,
												  R.array.Podcast_1604906267_a884ace02f_track_types,
												  R.array.Podcast_1604906267_a884ace02f_track_files);

			if (_playlistExpandable)
			{
				_needRefreshAction = true;
				loadPlaylist(_showingTrackInfo || hasTrackInfo ? 0 : 0x5265c00);
			}
			else
			{
				// A non-expandable playlist is built synchronously from the four arrays and shown
				// at once.
				Playlist.PlaylistExpander playlistBuilder = new Playlist.PlaylistExpander(this);
				playlistBuilder.id = "Podcast_1604906267_a884ace02f/podcast_playlist_127";
				playlistBuilder = playlistBuilder.addTracks(this,
						R.array.Podcast_1604906267_a884ace02f_track_files,
						R.array.Podcast_1604906267_a884ace02f_track_titles,
						R.array.Podcast_1604906267_a884ace02f_track_descriptions,
						R.array.Podcast_1604906267_a884ace02f_track_types
					);
				playlistBuilder.source = Playlist.PlaylistSource.MANUAL;
				playlistBuilder.shuffleMode = getPlaybackOrder();
				playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
				playlistBuilder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604906267_a884ace02f_Episode";

				_playlist = playlistBuilder.build();

				refreshList();
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				// On a fresh start both flags come from the arrays; after recreation the restored
				// values stand.
				_needRefreshAction = _playlistExpandable = Playlist.isExpandable(this,
						R.array.Podcast_1604906267_a884ace02f_track_types,
						R.array.Podcast_1604906267_a884ace02f_track_files);
			}

			if (Podcast_1604906267_a884ace02f_PlaylistManager.isExpanding(this))
			{
				showRefreshMenuItem();
			}
		}

		// The volume keys then adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			_displayRotation = display.getRotation();
		}
	}

	/**
	 * Managed dialogs: this is called once per id and the dialog is kept until removeDialog, with
	 * onPrepareDialog called before each showing. Dialog 2 inflates the track info view and keeps
	 * it in _trackInfoView; dialog 3 is an indeterminate progress dialog whose cancel stops the
	 * fetch.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
		case 2: // Track info display
			LayoutInflater inflater = LayoutInflater.from(this);
			_trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
			.setCancelable(true)
			.setView(_trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					_showingTrackInfo = false;
				}
			}
			)
			.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					_showingTrackInfo = false;
				}
			}
			)
			.create();
			break;

		case 3: // "Getting track info" progress dialog
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			final String message = getString(R.string.getting_track_info);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					// With a task running, the task is interrupted, the pending item dropped and
					// the dialog removed, so a later showDialog(3) creates a new instance.
					if (_infoTask != null)
					{
						_infoTask.cancel(true);
						_infoTask = null;

						_pendingTrackItem = null;

						removeDialog(3);
					}
				}
			}
			);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * The share item is pinned to the action bar with its icon or removed, and the refresh item is
	 * kept only while _needRefreshAction holds, with a progress request made earlier replayed now
	 * that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (_shareMenuEnabled)
		{
			MenuItem shareMenuItem = menu.findItem(R.id.share);

			if (shareMenuItem != null)
			{
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareMenuItem != null)
				{
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		if (_needRefreshAction)
		{
			_refreshMenuItem = menu.findItem(R.id.refresh);
			if (_refreshAnimating)
			{
				showRefreshMenuItem();
			}
		}
		else
		{
			_refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.createOptionsMenu(inflater, menu);
	}

	/**
	 * Interrupts a running details task and drops references before the superclass tears down.
	 */
	@Override
	public void onDestroy()
	{
		if (_infoTask != null)
		{
			_infoTask.cancel(true);
			_infoTask = null;
		}

		_pendingTrackItem = null;

		_audioService = null;

		super.onDestroy();
	}

	/**
	 * Each handled case sets handled; anything else, including the shuffle items and the repeat
	 * items without a playlist, goes on to super.onOptionsItemSelected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		Intent intent = null;

		switch (item.getItemId())
		{
			// Opens the episode screen at the current index only while the service holds this
			// playlist and an index is set; the break inside the if leaves the switch, and
			// otherwise a no-current-track toast shows.
			case R.id.goto_current_track:
				if (_playlist != null && _audioService != null)
				{
					boolean isPlaying = _playlist.isSamePlaylist(_audioService.getPlaylist());
					int currentIndex = _playlist.getCurrentIndex();
					if (isPlaying && currentIndex != -1)
					{
						intent = new Intent(this, Podcast_1604906267_a884ace02f_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", currentIndex);
						Podcast_1604906267_a884ace02f_PlaylistManager.setCurrentPlaylist(_playlist);
						startActivity(intent);

						handled = true;
						break;
					}
				}

				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;

			case R.id.preferences:
				intent = new Intent(Podcast_1604906267_a884ace02f.this, PodcastPreferences.class);
				startActivity(intent);
				handled = true;
				break;

			// The list position is saved before the rebuild so refreshList can restore it when
			// PLAYLIST_EXPANDED arrives.
			case R.id.refresh:
				saveScrollPosition();
				expandPlaylist();
				getEventName();
				getString(R.string.Podcast_1604906267_a884ace02f_activity_title);
				handled = true;
				break;

			case R.id.repeat_mode_all:
				if (_playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_off:
				if (_playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (_playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;

			// Without a service, or before it has prepared a track, the text comes from the
			// playlist's current item; otherwise from the service's now-playing text, skipped when
			// it equals the no_track string, plus the playing item's URI. Example: now-playing "Ep
			// 3" gives the listening-to line for "Ep 3", a space and the URI. An empty result
			// falls back to the activity title.
			case R.id.share:
				String text = "";

				if (_audioService == null || !_audioService.isPrepared())
				{
					if (_playlist != null && _playlist.getCurrentIndex() != -1)
						text = buildNowPlayingText(_playlist.getCurrentItem());
				}
				else
				{
					String nowPlayingText = _audioService.getNowPlayingText();
					if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track)))
						text = getString(R.string.listening_to, nowPlayingText);
					AudioItem item1 = _audioService.getCurrentItem();
					if (item1 != null)
					{
						if (text.length() > 0)
							text += " ";
						text += item1.uri;
					}
				}

				if (text.length() == 0)
					text = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, _stationId));

				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, text);

				startActivity(intent);

				handled = true;
				break;

			case R.id.shuffle_mode_off:
			{
				Playlist.ShuffleMode order = Playlist.ShuffleMode.SEQUENTIAL;
				break;
			}

			case R.id.shuffle_mode_on:
			{
				Playlist.ShuffleMode order = Playlist.ShuffleMode.SHUFFLE;
				break;
			}

			// Counted as handled even without a service.
			case R.id.stop:
				if (_audioService != null)
				{
					intent = new Intent(_audioService.getStopAction(), null, this, _audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;

			default:
				break;
		}

		if (!handled)
			handled = super.onOptionsItemSelected(item);

		return handled;
	}

	/**
	 * Runs each time the activity leaves the foreground, so the stored list position is current
	 * when the activity is rebuilt.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		saveScrollPosition();
		_configChanging = false;
	}

	/**
	 * Called before every showing of a managed dialog. For dialog 2 the fields are pushed into the
	 * view: the title falls back to a no-title string, and each of the artist, album, year, stream
	 * and description rows is shown with its heading and line only when its text is non-empty,
	 * otherwise set to GONE. For dialog 3 the fetch for the pending item is started.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch (id)
		{
			case 2: // Track info display
			{
				// Nothing is filled unless the dialog is meant to be shown and its view exists.
				if (_showingTrackInfo && _trackInfoView != null)
				{
					TextView textView;
					View view;

					textView = (TextView)_trackInfoView.findViewById(R.id.title_text);
					if (textView != null)
						textView.setText((_trackInfoTitle != null && _trackInfoTitle.length() > 0) ? _trackInfoTitle : getString(R.string.track_has_no_title));

					view = _trackInfoView.findViewById(R.id.artist_heading);
					View viewLine = _trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView)_trackInfoView.findViewById(R.id.artist_text);
					if (_trackInfoArtist != null && _trackInfoArtist.length() > 0)
					{
						if (view != null)
							view.setVisibility(View.VISIBLE);
						if (viewLine != null)
							viewLine.setVisibility(View.VISIBLE);
						if (textView != null)
						{
							textView.setText(_trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (view != null)
							view.setVisibility(View.GONE);
						if (viewLine != null)
							viewLine.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}

					view = _trackInfoView.findViewById(R.id.album_heading);
					viewLine = _trackInfoView.findViewById(R.id.album_line);
					textView = (TextView)_trackInfoView.findViewById(R.id.album_text);
					if (_trackInfoAlbum != null && _trackInfoAlbum.length() > 0)
					{
						if (view != null)
							view.setVisibility(View.VISIBLE);
						if (viewLine != null)
							viewLine.setVisibility(View.VISIBLE);
						if (textView != null)
						{
							textView.setText(_trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (view != null)
							view.setVisibility(View.GONE);
						if (viewLine != null)
							viewLine.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}

					view = _trackInfoView.findViewById(R.id.year_heading);
					viewLine = _trackInfoView.findViewById(R.id.year_line);
					textView = (TextView)_trackInfoView.findViewById(R.id.year_text);
					if (_trackInfoYear != null && _trackInfoYear.length() > 0)
					{
						if (view != null)
							view.setVisibility(View.VISIBLE);
						if (viewLine != null)
							viewLine.setVisibility(View.VISIBLE);
						if (textView != null)
						{
							textView.setText(_trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (view != null)
							view.setVisibility(View.GONE);
						if (viewLine != null)
							viewLine.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}

					view = _trackInfoView.findViewById(R.id.shoutcast_heading);
					viewLine = _trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView)_trackInfoView.findViewById(R.id.shoutcast_text);
					if (_trackInfoShoutcast != null && _trackInfoShoutcast.length() > 0)
					{
						if (view != null)
							view.setVisibility(View.VISIBLE);
						if (viewLine != null)
							viewLine.setVisibility(View.VISIBLE);
						if (textView != null)
						{
							textView.setText(_trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (view != null)
							view.setVisibility(View.GONE);
						if (viewLine != null)
							viewLine.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}

					view = _trackInfoView.findViewById(R.id.description_heading);
					viewLine = _trackInfoView.findViewById(R.id.description_line);
					textView = (TextView)_trackInfoView.findViewById(R.id.description_text);
					if (_trackInfoDescription != null && _trackInfoDescription.length() > 0)
					{
						if (view != null)
							view.setVisibility(View.VISIBLE);
						if (viewLine != null)
							viewLine.setVisibility(View.VISIBLE);
						if (textView != null)
						{
							textView.setText(_trackInfoDescription);
							textView.setVisibility(View.VISIBLE);

							// The scroll is posted to the ScrollView, so it is applied after the
							// view's pending layout rather than before it.
							final ScrollView scrollView = (ScrollView)_trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								scrollView.post(new Runnable()
									{
										@Override
										public void run()
										{
											scrollView.scrollTo(0, _trackInfoScrollY);
										}
									}
								);
							}

							// Leaves the switch, as the hidden-description path does; the
							// description is the last row.
							break;
						}
					}
					else
					{
						if (view != null)
							view.setVisibility(View.GONE);
						if (viewLine != null)
							viewLine.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}
				}
			}
			break;

			case 3: // "Getting track info" progress dialog
			{
				// Picks the fetcher by item: a live stream whose URL differs from _lastBadHtml is
				// downloaded by Downloader, and one equal to it gets an empty result at once, so
				// no listener figures are shown. Assets go to AssetInfoTask and other items to
				// MetadataLoadTask; each task reports through a DownloadResultListener bound to
				// the item.
				final AudioItem item = _pendingTrackItem;
				if (item != null)
				{
					if (item.type.isLiveStream())
					{
						String url = item.uri;
						if (hasNewBadHtml(url))
						{
							_pendingTrackItem = item;
							DownloadResultListener listener = this.new DownloadResultListener(item);
							Downloader downloader = new Downloader(listener);
							_infoTask = downloader;
							downloader.execute(new String[] { url });
						}
						else
						{
							fetchTrackInfo(item, DownloadResult.empty());
						}
					}
					else
					{
						_pendingTrackItem = item;
						DownloadResultListener listener = this.new DownloadResultListener(item);
						if (item.isAsset())
						{
							AssetInfoTask assetTask = new AssetInfoTask(listener);
							_infoTask = assetTask;
							try
							{
								// Asset files are opened relative to the playlist folder.
								String filename = item.uri;
								// Example: folder "audio" and URI "ep1.mp3" open "audio/ep1.mp3";
								// a null or empty folder opens the URI as it is.
								String folder = _playlist != null ? _playlist.folder : null;
								if (folder != null && !"".equals(folder))
									filename = folder + "/" + filename;
								assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(filename) });
							}
							catch (IOException e)
							{
								// An asset that cannot be opened still ends in dialog 2, with only
								// the title and description.
								e.printStackTrace();
								_infoTask = null;
								_pendingTrackItem = null;
								if (_handler != null)
								{
									_handler.post(
										new Runnable()
										{
											@Override
											public void run()
											{
												fetchTrackInfo(item, null);
											}
										}
									);
								}
							}
						}
						else
						{
							MetadataLoadTask metadataTask = new MetadataLoadTask(listener);
							_infoTask = metadataTask;
							metadataTask.execute(new String[] { item.uri });
						}
					}
				}
				else
				{
					// With no pending item the progress dialog has nothing to wait for; its
					// removal is posted, so it happens after this prepare call returns.
					if (_handler != null)
					{
						_handler.post(
							new Runnable()
							{
								@Override
								public void run()
								{
									removeDialog(3);
								}
							}
						);
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The go-to-current-track item is visible only while the service holds this playlist and the
	 * playlist has a current index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean shouldBeEnabled = false;

		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null)
		{
			if (_playlist != null && _audioService != null)
			{
				boolean isPlaying = _playlist.isSamePlaylist(_audioService.getPlaylist());
				int currentIndex = _playlist.getCurrentIndex();
				if (isPlaying && currentIndex != -1)
				{
					shouldBeEnabled = true;
				}
			}
			item.setVisible(shouldBeEnabled);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The request code is the sound type used in ensureStoragePermissionThenSet. A first result of
	 * PERMISSION_GRANTED sets the stored row; an empty result array counts as refusal. The pending
	 * request is cleared afterwards for every code, including ones passed to super.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
		case 1: // Ringtone
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setSoundFromItem(_pendingPosition, RingtoneManager.TYPE_RINGTONE);
			}
			break;

		case 2: // Notification sound
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setSoundFromItem(_pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;

		case 3: // Alarm sound
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setSoundFromItem(_pendingPosition, RingtoneManager.TYPE_ALARM);
			}
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}

		_pendingRingtoneType = -1;
		_pendingPosition = -1;
	}

	/**
	 * Only expandable playlists are refreshed here: after AdLoader.reset, an EXPANDED status in
	 * the manager starts a new expansion and SAVED a load of the saved file; other statuses leave
	 * the list as it is.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (_playlistExpandable)
		{
			AdLoader.reset();

			PlaylistStatus status = Podcast_1604906267_a884ace02f_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(0x5265c00);
		}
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
	 * Called when the activity is rebuilt for a configuration change; the flag set here is cleared
	 * again in the next onPause.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		_configChanging = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Writes the keys onCreate reads back. The scroll offset of dialog 2 is read from its
	 * ScrollView only while that dialog is showing; otherwise no offset is written and onCreate
	 * falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle out)
	{
		super.onSaveInstanceState(out);
		// The item is written only while a fetch is pending, and onCreate treats its presence as a
		// fetch to resume.
		if (_pendingTrackItem != null)
			out.putParcelable("GettingTrackInfo", _pendingTrackItem);
		out.putString("LastBad7Html", _lastBadHtml);
		out.putBoolean("ShowingTrackInfo", _showingTrackInfo);
		if (_showingTrackInfo && _trackInfoView != null)
		{
			View scrollview = _trackInfoView.findViewById(R.id.scrollview);
			if (scrollview != null)
			{
				_trackInfoScrollY = scrollview.getScrollY();
				out.putInt("TrackInfoScrollY", _trackInfoScrollY);
			}
		}
		out.putString("TrackInfoTitle", _trackInfoTitle);
		out.putString("TrackInfoAlbum", _trackInfoAlbum);
		out.putString("TrackInfoArtist", _trackInfoArtist);
		out.putString("TrackInfoYear", _trackInfoYear);
		out.putString("TrackInfoShoutcast", _trackInfoShoutcast);
		out.putString("TrackInfoDescription", _trackInfoDescription);
		out.putBoolean("StartProgressWhenActionReady", _refreshAnimating);
		out.putBoolean("NeedRefreshAction", _needRefreshAction);
		out.putBoolean("PlaylistIsExpandable", _playlistExpandable);
		out.putString("StatusText", _statusText);
	}

	/**
	 * Runs before each visible period and pairs with onStop. The audio service is only bound,
	 * BIND_AUTO_CREATE creating it if needed; the cache service is started first, so it keeps
	 * running after the unbind, and bound with BIND_IMPORTANT. Each receiver is registered only
	 * when its field is null, and onStop unregisters and nulls it, so one registration exists per
	 * start.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		_playMode = PodcastPreferences.getPlayerType(this);

		if (!_serviceBound && !_serviceBinding)
		{
			_serviceBinding = true;
			Intent audioService = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			audioService.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(audioService, _serviceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!_cacheServiceBound && !_cacheServiceBinding)
		{
			_cacheServiceBinding = true;
			Intent cacheService = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(cacheService);
			bindService(cacheService, _cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (_cacheServiceBound && _audioCacheService != null)
		{
			_audioCacheService.mergeAndDelete("audio_cache.dat");
			_audioCacheService.setCurrentFile("Podcast_1604906267_a884ace02f_cache.dat");
		}

		// LocalBroadcastManager delivers only broadcasts sent through it inside this process.
		if (_audioCacheReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			_audioCacheReceiver = this.new AudioCacheServiceReceiver();
			if (_audioCacheReceiver != null)
				_localBroadcastManager.registerReceiver(_audioCacheReceiver, filter);
		}

		if (_audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			_audioServiceReceiver = this.new AudioServiceReceiver();
			if (_audioServiceReceiver != null)
				_localBroadcastManager.registerReceiver(_audioServiceReceiver, filter);
		}

		if (_ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			_ringtoneReceiver = this.new SetRingtoneReceiver();
			if (_ringtoneReceiver != null)
				_localBroadcastManager.registerReceiver(_ringtoneReceiver, filter);
		}

		if (_playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604906267_a884ace02f.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906267_a884ace02f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906267_a884ace02f.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906267_a884ace02f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906267_a884ace02f.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			_playlistReceiver = this.new PlaylistManagerReceiver();
			if (_playlistReceiver != null)
				_localBroadcastManager.registerReceiver(_playlistReceiver, filter);
		}
	}

	/**
	 * Mirror of onStart. An expandable playlist is saved unless the manager is already saving or
	 * expanding; the refresh task is cancelled; the audio service is unbound; the adapter drops
	 * the cache before AudioCacheService.release and the unbind; all four receivers are
	 * unregistered; view references are dropped and the refresh progress collapsed.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		if (_playlistExpandable && !Podcast_1604906267_a884ace02f_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		if (_refreshTask != null)
		{
			_refreshTask.cancel(true);
			_refreshTask = null;
		}

		if (_serviceBound)
		{
			unbindService(_serviceConnection);
			_serviceBound = false;
			_serviceBinding = false;
		}

		PlaylistAdapter2 adapter = (PlaylistAdapter2)_recyclerView.getAdapter();
		if (adapter != null)
			adapter.setCache((CacheSnapshot)null);

		AudioCacheService.release(this, _audioCacheService);

		if (_cacheServiceBound)
		{
			unbindService(_cacheServiceConnection);
			_cacheServiceBound = false;
			_cacheServiceBinding = false;
			_audioCacheService = null;
		}

		if (_audioCacheReceiver != null)
		{
			_localBroadcastManager.unregisterReceiver(_audioCacheReceiver);
			_audioCacheReceiver = null;
		}

		if (_audioServiceReceiver != null)
		{
			_localBroadcastManager.unregisterReceiver(_audioServiceReceiver);
			_audioServiceReceiver = null;
		}

		if (_ringtoneReceiver != null)
		{
			_localBroadcastManager.unregisterReceiver(_ringtoneReceiver);
			_ringtoneReceiver = null;
		}

		if (_playlistReceiver != null)
		{
			_localBroadcastManager.unregisterReceiver(_playlistReceiver);
			_playlistReceiver = null;
		}

		_trackTitleView = null;
		_seekBar = null;

		hideRefreshMenuItem();
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	/**
	 * Registered in onStart for the RINGTONE_SET and ERROR results of SetRingtoneService.
	 */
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
	 * Receives the playlist manager's results. LOADED and EXPANDED install the manager's playlist
	 * with repeat OFF and the current order, sync it with the service, redraw the list and rebuild
	 * the menu; LOADED also saves it back. NOT_LOADED falls back to an expansion from the resource
	 * arrays, and an ERROR with status ERROR_EXPANDING stops the progress and shows a toast.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Podcast_1604906267_a884ace02f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Computed before _playlist is replaced, so it tells whether the service had no
				// playlist or held the previous one; the service is handed the new list again
				// below only in that case.
				boolean isActive = (_audioService != null && (_audioService.getPlaylist() == null || _audioService.getPlaylist().isSamePlaylist(_playlist)));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode order = getPlaybackOrder();
				Playlist playlist = Podcast_1604906267_a884ace02f_PlaylistManager.getCurrentPlaylist();
				if (playlist != null)
				{
					_playlist = playlist;
					_playlist.repeatMode = repeatMode;

					_playlist.shuffleMode = order;

					synchronizePlaylistWithService(_playlist);

					refreshList();

					// The installed list is written back through the playlist manager.
					savePlaylist();

					if (isActive)
					{
						_audioService.setPlaylist(_playlist);
						_audioService.playerType = 2;
					}

					supportInvalidateOptionsMenu();
				}
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604906267_a884ace02f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				expandPlaylist();
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604906267_a884ace02f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				boolean isActive = (_audioService != null && (_audioService.getPlaylist() == null || _audioService.getPlaylist().isSamePlaylist(_playlist)));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode order = getPlaybackOrder();
				Playlist playlist = Podcast_1604906267_a884ace02f_PlaylistManager.getCurrentPlaylist();
				if (playlist != null)
				{
					_playlist = playlist;
					_playlist.repeatMode = repeatMode;

					_playlist.shuffleMode = order;

					synchronizePlaylistWithService(_playlist);

					refreshList();

					if (isActive)
					{
						_audioService.setPlaylist(_playlist);
						_audioService.playerType = 2;
					}

					supportInvalidateOptionsMenu();
				}

				// Runs even when the manager had no playlist to give.
				hideRefreshMenuItem();
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604906267_a884ace02f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604906267_a884ace02f.PlaylistManager.broadcast.ERROR".equals(action))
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
							hideRefreshMenuItem();
							// The feed could not be had: say so rather than leave the list empty.
							Toast.makeText(Podcast_1604906267_a884ace02f.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
							break;

						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Receives the cache service's broadcasts. STATUS_CHANGE redraws the rows; DELETED shows a
	 * toast only when the URI belongs to this playlist; LOADED of the shared or this activity's
	 * cache file reruns RefreshCacheTask and redraws; ERROR shows its non-empty message.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				RecyclerView.Adapter adapter = _recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				String originalUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (originalUri != null && originalUri.length() > 0)
				{
					if (_playlist != null)
					{
						_playlist.indexOfUri(originalUri);
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
			{
				String originalUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (originalUri != null && originalUri.length() > 0)
				{
					if (_playlist != null)
					{
						int index = _playlist.indexOfUri(originalUri);
						if (index != -1)
							Toast.makeText(Podcast_1604906267_a884ace02f.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
			{
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604906267_a884ace02f_cache.dat")))
				{
					startRefreshTask();

					RecyclerView.Adapter adapter = _recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
			{

			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
			{
				String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (message != null && message.length() > 0)
					Toast.makeText(Podcast_1604906267_a884ace02f.this, message, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Receives player broadcasts, all ignored unless the service is playing this playlist. State
	 * changes redraw the rows, position changes move the seek bar and time when the bar exists,
	 * and an error message replaces the status line.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if (!isPlayingOurPlaylist())
				return;

			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

				RecyclerView.Adapter adapter = _recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
			{
				if (_seekBar != null)
				{
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					_seekBar.setProgress(position);

					showCurrentTime(FormatUtils.formatMilliseconds(position));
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
				String errorString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (errorString != null)
				{
					showTrackTitle(errorString);
				}
			}
		}
	}

	/**
	 * Carries the item a details task works on; each callback ends in fetchTrackInfo with that
	 * item. A download error passes null, so dialog 2 shows only title and description, while a
	 * finished download passes its result and adds the stream figures.
	 */
	class DownloadResultListener implements Downloader.DownloadListener2, MetadataListener
	{
		private AudioItem item;

		public DownloadResultListener(AudioItem item2)
		{
			super();
			item = item2;
		}

		@Override
		public void onDownloadError(String streamUri, int code)
		{
			fetchTrackInfo(item, null);
		}

		@Override
		public void onDownloadComplete(DownloadResult result)
		{
			fetchTrackInfo(item, result);
		}

		// The tag tasks' result: the tags are not shown, as setTrackInfo clears them.
		@Override
		public void onMetadataLoaded(TrackInfo info)
		{
			fetchTrackInfo(item, null);
		}
	}

	// Checks the cache entries of the playlist against the files on disk and the player's state.
	final class RefreshCacheTask extends AsyncTask
	{
		public RefreshCacheTask()
		{
		}

		/**
		 * Runs off the main thread. With a service, each row's cache entry is reconciled with its
		 * file, queued downloads are restarted, stale PLAYING or STREAMING marks become STOPPED,
		 * and the service's current row is marked STREAMING, PLAYING or PAUSED; without a service
		 * only the file reconciliation runs. The result is true when any entry changed.
		 */
		@Override
		protected final Object doInBackground(Object[] params)
		{
			Playlist playlist = _playlist;
			boolean changed = false;
			// The cache and service fields are read once into locals, so onStop or onDestroy
			// resetting those fields mid-run does not change which objects this run uses.
			final AudioCacheService cache = _audioCacheService;
			// The local has the field's name and hides it inside this method.
			final AudioService _audioService = Podcast_1604906267_a884ace02f.this._audioService;
			if (playlist != null && cache != null)
			{
				boolean storageAvailable = StorageUtils.isStorageAvailable();
				boolean downloadAllowed = StorageUtils.isStreamAllowed();
				if (_audioService != null)
				{
					// When the service holds another playlist, AudioItem.empty() is used as the
					// playing item, and isActive keeps every row out of the playing-state updates.
					boolean isActive = _playlist.isSamePlaylist(_audioService.getPlaylist());
					AudioItem playingItem = isActive ? _audioService.getCurrentItem() : AudioItem.empty();
					int count = _playlist.size();
					changed = false;
					for (int i = 0; i < count && !isCancelled(); i++)
					{
						AudioItem item = _playlist.getItem(i);
						if (item != null)
						{
							String uri = item.uri;
							boolean isPlayingItem = item.isSameAs(playingItem);
							if (cache.contains(uri))
							{
								CacheItem cacheItem = cache.getCacheItem(uri);
								// Example: an entry marked downloaded whose file is gone, or whose
								// storage is unavailable, is marked not downloaded; an entry with
								// DOWNLOADED status but no flag gets the flag if the file exists
								// and status NONE otherwise. Both count as a change.
								if (cacheItem.downloaded)
								{
									if (!(storageAvailable && cachedFileExists(cache, cacheItem.fileName)))
									{
										cache.setDownloaded(uri, false);
										changed = true;
									}
								}
								else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED)
								{
									if (storageAvailable && cachedFileExists(cache, cacheItem.fileName))
									{
										cache.setDownloaded(uri, true);
									}
									else
									{
										cache.setStatus(uri, CacheItem.CacheStatus.NONE);
									}
									changed = true;
								}

								CacheItem.CacheStatus status = cacheItem.status;
								// Queued downloads are restarted only when StorageUtils allows
								// downloads and the item is a remote non-live file.
								if (downloadAllowed && status == CacheItem.CacheStatus.QUEUED)
								{
									if (item.isRemote() && !item.type.isLiveStream())
									{
										cache.download(item.uri, false);
									}
								}
								else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) && (!isActive || !isPlayingItem))
								{
									cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
									changed = true;
								}
							}

							// Runs also for rows the cache has no entry for.
							if (isActive && isPlayingItem)
							{
								if (_audioService.isPlaying())
								{
									cache.setStatus(uri, _audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
									changed = true;
								}
								else if (_audioService.isPaused())
								{
									cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
									changed = true;
								}
							}
						}
					}
				}
				else
				{
					int count = _playlist.size();
					changed = false;
					for (int i = 0; i < count && !isCancelled(); i++)
					{
						AudioItem item = _playlist.getItem(i);
						if (item != null)
						{
							String uri = item.uri;
							if (cache.contains(uri))
							{
								CacheItem cacheItem = cache.getCacheItem(uri);
								if (cacheItem.downloaded)
								{
									// continue skips the change flag when the file is still there,
									// so only a real correction reaches changed = true.
									if (storageAvailable && cachedFileExists(cache, cacheItem.fileName))
									{
										continue;
									}
									cache.setDownloaded(uri, false);
								}
								else
								{
									if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED)
									{
										continue;
									}
									if (storageAvailable && cachedFileExists(cache, cacheItem.fileName))
									{
										cache.setDownloaded(uri, true);
									}
									else
									{
										cache.setStatus(uri, CacheItem.CacheStatus.NONE);
									}
								}
								changed = true;
							}
						}
					}
				}
			}
			else if (_playlist != null)
			{
				AudioCacheService service = cache;
			}
			return changed;
		}

		@Override
		protected final void onCancelled()
		{
		}

		@Override
		protected final void onPostExecute(Object result)
		{
			// Runs on the main thread with the Boolean from doInBackground; the rows are redrawn
			// only when the task was not cancelled, something changed and the list still exists.
			Boolean changed = (Boolean)result;
			if (!isCancelled() && changed && _recyclerView != null)
			{
				RecyclerView.Adapter adapter = _recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}
}
