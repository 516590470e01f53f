/*
 * Shows a podcast's episode list in a RecyclerView and connects it to two bound services:
 * AudioService plays tracks and AudioCacheService downloads them and keeps per-URI status and
 * resume positions. The playlist is either built at once from four resource arrays or requested
 * from the playlist manager service. The manager answers by local broadcast, and
 * PlaylistManagerReceiver then adopts the manager's current playlist, syncs it with the player and
 * redraws the list. Both services are bound and all four receivers registered in onStart, and all
 * of it is undone in onStop, so the broadcast handlers only run while the screen is started.
 * CacheRefreshTask reconciles the cache's records with files on disk and with the player's state
 * in the background. Row context menus and toolbar actions send play, pause, download, delete,
 * rewind, share and ringtone requests to those services.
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

public class Podcast_1604926486_bb05fedaf1 extends MivorioActivity
		implements View.OnClickListener,
			PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener
{
	/**
	 * Receives SetRingtoneService's result and error broadcasts. It is registered with the local
	 * broadcast manager in onStart and removed in onStop, so results that arrive while the screen
	 * is stopped are not seen here.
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
	 * Handles the player's broadcasts: state changes redraw the rows, position changes move the
	 * seek bar, and errors replace the title text.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// Every player broadcast is dropped unless the service holds this screen's playlist,
			// so playback started from another playlist cannot redraw these rows or overwrite this
			// title.
			if (!isPlayingThisPlaylist())
				return;

			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

				// A state change can alter the icon of any row, so the whole list is redrawn
				// rather than one item.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
			{
				// The seek bar field is cleared in onStop, so a position broadcast that arrives
				// before the bar is set again updates nothing.
				if (seekBar != null)
				{
					// The position is in milliseconds; a SEEK_POSITION of 83000 sets the bar's
					// progress to 83000, and formatMilliseconds turns the same value into the time
					// text.
					int time = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

					seekBar.setProgress(time);
					setCurrentTimeText(formatMilliseconds(time));
				}
				else
				{
					hasPlayerControls();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				showsNowPlayingText();
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
			{
				// setTrackTitle also stores the message in statusText, which onSaveInstanceState
				// saves, so the error text is shown again after a rotation.
				String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					setTrackTitle(errorMessage);
			}
		}
	}

	/**
	 * Handles AudioCacheService broadcasts: status changes and cache-file loads redraw the rows,
	 * deletions of this playlist's files raise a toast, and errors are shown as toasts.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			usesAudioCache();
			String action = intent.getAction();
			// A status change can concern any URI, so every row is redrawn to pick up its new
			// download state.
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0)
				{
					if (playlist != null)
						playlist.indexOfUri(uri);
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0)
				{
					// indexOfUri returns -1 for a URI outside this playlist, so deletions done
					// from other screens raise no toast here.
					if (playlist != null && playlist.indexOfUri(uri) != -1)
						Toast.makeText(Podcast_1604926486_bb05fedaf1.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
			{
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// The shared audio_cache.dat and this screen's own cache file are the only loads
				// acted on; a fresh CacheRefreshTask then checks the loaded records against the
				// files on disk.
				if (filename != null && (filename.equals("audio_cache.dat") || filename.equals(Podcast_1604926486_bb05fedaf1_CACHE_FILENAME)))
				{
					startCacheRefresh();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
			{
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				// Null or empty messages are ignored so no blank toast appears.
				if (errorMessage != null && errorMessage.length() > 0)
					Toast.makeText(Podcast_1604926486_bb05fedaf1.this, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Reacts to the playlist manager's replies to the LOAD, EXPAND and SAVE requests this screen
	 * sends, swapping in the manager's current playlist when one is ready.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Podcast_1604926486_bb05fedaf1.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Worked out before the playlist field is replaced, because isSamePlaylist must
				// compare against the playlist the player may already hold; a player with no
				// playlist counts as a match, so an idle service is handed the new one.
				boolean playingThisPlaylist = (audioService != null &&
						(audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));
				// The repeat and shuffle modes are read before the swap and copied onto the loaded
				// playlist; currentRepeatMode gives OFF and currentShuffleMode gives SEQUENTIAL,
				// so every loaded playlist starts with those modes.
				Playlist.RepeatMode repeatMode = currentRepeatMode();
				Playlist.ShuffleMode shuffleMode = currentShuffleMode();
				Playlist tempPlaylist = Podcast_1604926486_bb05fedaf1_PlaylistManager.getCurrentPlaylist();
				if (tempPlaylist != null)
				{
					playlist = tempPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// syncPlaylist moves the player's current track into the new object before the
					// adapter redraws, and savePlaylist then hands the playlist back to the
					// manager to be written to PLAYLIST_FILENAME.
					syncPlaylist(playlist);
					refreshAdapter();
					savePlaylist();
					// Only a player already on this playlist, or on none, is switched to the new
					// object, so playback from another screen is not replaced.
					if (playingThisPlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = PLAYER_TYPE_PLAYLIST;
					}
					showsPlaylistControls();
					hasPlayerControls();
					usesAudioCache();
					supportInvalidateOptionsMenu();
				}
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604926486_bb05fedaf1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// With no usable saved file the list is rebuilt from the resource arrays through
				// the manager; its PLAYLIST_EXPANDED reply lands in the branch below.
				expandPlaylist();
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604926486_bb05fedaf1.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// Same steps as the loaded case but without savePlaylist, since expandPlaylist
				// already asks the manager to save after expanding.
				boolean playingThisPlaylist = (audioService != null &&
						(audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));
				Playlist.RepeatMode repeatMode = currentRepeatMode();
				Playlist.ShuffleMode shuffleMode = currentShuffleMode();
				Playlist tempPlaylist = Podcast_1604926486_bb05fedaf1_PlaylistManager.getCurrentPlaylist();
				if (tempPlaylist != null)
				{
					playlist = tempPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlaylist(playlist);
					refreshAdapter();
					if (playingThisPlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = PLAYER_TYPE_PLAYLIST;
					}
					usesAudioCache();
					supportInvalidateOptionsMenu();
				}
				// The spinner stops even when the manager has no playlist, so the refresh action
				// does not stay busy for good.
				stopRefreshAnimation();
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604926486_bb05fedaf1.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604926486_bb05fedaf1.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (status != null)
				{
					// Enum.valueOf throws IllegalArgumentException for a string that is not a
					// PlaylistStatus constant name, so the STATUS extra must carry an exact
					// constant name.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus)
					{
					// Only a failed expansion is reported; any other error status is ignored here.
					case ERROR_EXPANDING:
						stopRefreshAnimation();
						// The feed could not be had: say so rather than leave the list empty.
						Toast.makeText(Podcast_1604926486_bb05fedaf1.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Passed to setCurrentFile when the cache service connects or the screen starts again; LOADED
	 * broadcasts naming this file or audio_cache.dat trigger a cache refresh.
	 */
	private static final String Podcast_1604926486_bb05fedaf1_CACHE_FILENAME = "Podcast_1604926486_bb05fedaf1_cache.dat";
	/**
	 * Created when the activity is constructed on the main thread, so runnables posted from task
	 * callbacks open and remove dialogs on the UI thread.
	 */
	private final Handler handler = new Handler();

	private static final String PLAYLIST_FILENAME = "Podcast_1604926486_bb05fedaf1_playlist.json";
	/**
	 * 86400000 ms is 24 hours; it is the maximum age sent with LOAD requests on a normal start and
	 * after a restart that finds the playlist saved.
	 */
	private static final long PLAYLIST_MAX_AGE = 86400000L;
	/**
	 * The four resource arrays are read as parallel lists, one entry per track, both by addTracks
	 * in onCreate and by the manager when it expands the playlist.
	 */
	private static final int TRACK_FILE_LIST = R.array.Podcast_1604926486_bb05fedaf1_track_files;
	private static final int TRACK_TITLE_LIST = R.array.Podcast_1604926486_bb05fedaf1_track_titles;
	private static final int TRACK_DESCRIPTION_LIST = R.array.Podcast_1604926486_bb05fedaf1_track_descriptions;
	private static final int TRACK_TYPE_LIST = R.array.Podcast_1604926486_bb05fedaf1_track_types;
	/**
	 * Used as the id of each playlist this screen builds, in onCreate and in expandPlaylist.
	 */
	private static final String WWW_PREFIX = "Podcast_1604926486_bb05fedaf1/podcast_playlist_200";

	/**
	 * Keys for the saved instance state bundle written in onSaveInstanceState and read in
	 * onCreate.
	 */
	private static final String LAST_BAD7_HTML = "LastBad7Html";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String START_PROGRESS = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATUS_TEXT = "StatusText";

	/**
	 * Keys in this activity's private preferences, written by saveListPosition; only LIST_INDEX is
	 * read back, by restoreListPosition.
	 */
	private static final String LIST_INDEX = "listIndex";
	private static final String PLAYER_STATE = "playerState";
	private static final String CURRENT_TRACK = "currentTrack";

	/**
	 * Ids for the managed dialogs opened with showDialog and built in onCreateDialog.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Request code of the system write-settings screen; onActivityResult picks up the ringtone
	 * flow again when it returns.
	 */
	private static final int REQUEST_WRITE_SETTINGS_PERMISSION = 50;

	/**
	 * Player type stamped on play intents and on the service, marking playback as coming from a
	 * playlist screen.
	 */
	private static final int PLAYER_TYPE_PLAYLIST = 2;

	/**
	 * Context menu group ids; each item's id is the row position. The ringtone, notification and
	 * alarm ids double as permission request codes in onRequestPermissionsResult.
	 */
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION = 2;
	private static final int MENU_GROUP_ALARM = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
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
	 * Last text given to setTrackTitle; saved across rotation and shown again in onCreate.
	 */
	private String statusText;

	/**
	 * Static ad helper shared by every instance; isAdEnabled asks it whether ads are on.
	 */
	private static MivorioActivity.AdHelper licenseChecker = new MivorioActivity.AdHelper();
	/**
	 * When false, onCreateItemContextMenu leaves out both download entries.
	 */
	private static boolean showDownloadOption = true;

	/**
	 * Passed to ActivityUtils.getActivityTitle to build the fallback share text.
	 */
	int currentIndex = -1;
	/**
	 * Scroll offset of the track-info dialog; saved while the dialog shows, re-applied by a post
	 * in onPrepareDialog, and reset to 0 whenever new info is displayed.
	 */
	int trackInfoScrollY;
	/**
	 * Item whose info is being fetched; a non-null value restored from the bundle means a fetch
	 * was under way before recreation.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The six track-info strings are filled by fillTrackInfo and shown by onPrepareDialog; an
	 * empty or null value hides that section.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Inflated in onCreateDialog and kept so onPrepareDialog and onSaveInstanceState can reach its
	 * child views.
	 */
	private View trackInfoView;
	/**
	 * True from showTrackInfo until the dialog's OK button or cancel, and saved so a rotation
	 * shows the dialog again.
	 */
	boolean showingTrackInfo;
	/**
	 * Async task fetching track info; cancelled in onDestroy or when the progress dialog is
	 * cancelled, and cleared by showTrackInfo.
	 */
	TrackInfoTask pendingTask;
	/**
	 * Compared with a live stream's URI by isHtmlChanged; when equal, no download is started and
	 * the dialog shows only the item's own fields.
	 */
	volatile String lastBadHtml;

	/**
	 * Kept in a field so saveListPosition and restoreListPosition can read and set the scroll
	 * position.
	 */
	protected LinearLayoutManager layoutManager;
	protected RecyclerView recyclerView;
	/**
	 * When true and no autoplay index is set, track 0 is started once both the playlist and the
	 * player service are ready; every path that acts on it clears it.
	 */
	private boolean refreshPending;
	/**
	 * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Whether the track types call for the manager's load and expand path instead of building the
	 * list from resources; saved across rotation and checked in onRestart and onStop.
	 */
	private boolean playlistExpandable;

	/**
	 * The refresh menu item, or null before the menu is built or when refresh was removed from it.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the menu existed; onCreateOptionsMenu replays it, and
	 * it is saved across rotation.
	 */
	private boolean progressActive;
	/**
	 * Whether the options menu keeps the refresh item; set only for expandable playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * The playlist shown in the list; once the player adopts it, this object may be shared with
	 * AudioService.
	 */
	private Playlist playlist;
	private CacheSnapshot playlistSource;
	/**
	 * Player type preference, read again in each onStart.
	 */
	private PlayerType playbackMode = PlayerType.STREAM;

	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView titleView;
	/**
	 * One Toast reused by setRepeatMode, so quick repeated taps change its text instead of queuing
	 * several toasts.
	 */
	private Toast toast = null;
	private int primaryColor = -536870913;
	private int secondaryColor = -536870913;

	/**
	 * Taken from the service binder; null until connected and after onDestroy, so each use checks
	 * it first.
	 */
	private AudioService audioService;
	private AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver audioCacheReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * A binding flag is true from bindService until the matching disconnect in onStop; onStart
	 * checks the pair so one connection is not bound twice.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	private boolean audioCacheBound;
	private boolean audioCacheBinding;

	/**
	 * Request code and row waiting on a permission answer; -1 means none is pending, and every end
	 * of the flow resets both.
	 */
	private int permissionRequestCode = -1;
	private int pendingItemIndex = -1;
	private int pendingSeekPosition;
	/**
	 * These flags gate the ringtone, notification, alarm and share actions in
	 * onContextItemSelected; a false flag makes its group do nothing.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * Latest CacheRefreshTask; startCacheRefresh replaces it and onStop cancels it.
	 */
	private CacheRefreshTask cacheRefreshTask;
	/**
	 * Starts false, so the first tick of timeBlinker hides the time view and the second shows it
	 * again.
	 */
	private boolean timeBlinkVisible = false;

	/**
	 * Connection to AudioService. On connect it hands this playlist to the player or adopts the
	 * one the player already holds, then starts any pending autoplay.
	 */
	private ServiceConnection playerConnection = new ServiceConnection()
	{
		@Override public final void onServiceConnected(ComponentName className, IBinder service)
		{
			// The binder is a WeakBinder whose weak reference can already be empty, which is why
			// audioService is checked for null again below.
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			serviceBound = true;
			hasPlayerControls();

			if (playlist != null && audioService != null)
			{
				// A non-empty playlist that isSamePlaylist matches is adopted, so screen and
				// player share one object with the same current index and state; a non-empty
				// different playlist is left playing untouched.
				Playlist tempPlaylist = audioService.getPlaylist();

				//	If the playlist is already playing, just pick up changes to the playlist object

				if (tempPlaylist != null && tempPlaylist.size() != 0)
				{
					if (playlist.isSamePlaylist(tempPlaylist))
					{
						playlist = tempPlaylist;
						audioService.playerType = PLAYER_TYPE_PLAYLIST;
						audioService.setAutoPlay(usesAudioCache());
						usesAudioCache();
						PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
						if (adapter != null)
							adapter.setPlaylist(tempPlaylist);
					}
				}
				else
				{
					//	Set the service's playlist

					audioService.setPlaylist(playlist);
					// The service had no tracks, so this screen's playlist becomes the player's
					// playlist.
					audioService.playerType = PLAYER_TYPE_PLAYLIST;
					audioService.setAutoPlay(usesAudioCache());
				}

				usesAudioCache();
				startCacheRefresh();
				// The AutoPlayTrack index from the launching intent wins over refreshPending; both
				// are cleared so the track starts only once.
				if (autoPlayTrackIndex >= 0)
				{
					playTrack(autoPlayTrackIndex);
					autoPlayTrackIndex = -1;
					refreshPending = false;
				}
				else if (refreshPending)
				{
					playTrack(0);
					refreshPending = false;
				}
			}

			// Rebuilds the menu so onPrepareOptionsMenu can show or hide the jump-to-current-track
			// item for the new service state.
			supportInvalidateOptionsMenu();
		}
		@Override public final void onServiceDisconnected(ComponentName className)
		{
			// Only serviceBound is cleared; the next onStart binds again.
			serviceBound = false;
		}
	};

	/**
	 * Connection to AudioCacheService, which keeps download state per URI and is shared with the
	 * list adapter.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service)
		{
			audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			audioCacheBound = true;
			// Same order as in onStart: merge the shared audio_cache.dat first, then make this
			// screen's file current.
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile(Podcast_1604926486_bb05fedaf1_CACHE_FILENAME);
			usesAudioCache();
			// Autoplay is turned on only when the player is already on this playlist.
			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
			{
				audioService.setAutoPlay(true);
			}
			// recyclerView is assigned in onCreate, before onStart binds, so it is set here; the
			// adapter gets the cache so rows can show download states.
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null)
				adapter.setCache(audioCacheService);
			startCacheRefresh();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className)
		{
			// The adapter is detached from the cache so rows stop reading a disconnected service.
			audioCacheBound = false;
			playlistSource = null;
			usesAudioCache();
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null)
				adapter.setCache((CacheSnapshot) null);
		}
	};

	// Toggles the visibility of the current time view on each tick.

	private BlinkTimer timeBlinker = new BlinkTimer(
			new Runnable()
			{
				@Override
				public void run()
				{
					// The flag is flipped after it is applied: false hides the view and becomes
					// true, so the next tick shows it again.
					if (currentTimeView != null)
					{
						currentTimeView.setVisibility(timeBlinkVisible ? View.VISIBLE : View.INVISIBLE);
						timeBlinkVisible = !timeBlinkVisible;
					}
				}
			}
	);

	// Runnable that, when posted to a handler, causes the current position view and seek bar to be updated.
	// This runnable posts itself when player is in PLAYING state.

	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if (audioService != null)
			{
				if (seekBar != null)
				{
					int currentPosition = audioService.getPosition();
					// A position of -1 means the player has none; the bar is still given -1 and
					// the text reads 0:00.
					if (currentPosition != -1)
					{
						seekBar.setProgress(currentPosition);
						setCurrentTimeText(formatMilliseconds(currentPosition));
					}
					else
					{
						seekBar.setProgress(currentPosition);
						setCurrentTimeText("0:00");
					}

					// Reposts itself every 1000 ms only while the service reports playing; a stop,
					// or a cleared seek bar, ends the loop.
					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000L);
				}
				else
				{
					hasPlayerControls();
				}
			}
		}
	};

	/**
	 * Wraps the play intent as a service PendingIntent. Callers pass a fresh request code, because
	 * PendingIntent matching ignores extras, and two tracks sharing a code would reuse one pending
	 * intent.
	 */
	static PendingIntent createPlayerPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode)
	{
		Intent intent = createPlayIntent(context, playlist, trackIndex, title);
		return PendingIntent.getService(context, requestCode, intent, 0);
	}

	/**
	 * Builds the PLAY intent for AudioService: track index, playlist type, playlist id if there is
	 * a playlist, the manager's action prefix, the title when non-empty, and a PendingIntent that
	 * sends the manager a LOAD request for PLAYLIST_FILENAME.
	 */
	private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title)
	{
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", PLAYER_TYPE_PLAYLIST);
		if (playlist != null)
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604926486_bb05fedaf1_PlaylistManager.getActionPrefix());
		if (title != null && !title.isEmpty())
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		Intent loadPlaylistIntent = Podcast_1604926486_bb05fedaf1_PlaylistManager.createLoadIntent(context, PLAYLIST_FILENAME);
		// The nested load intent takes its own code from RequestCodes.next, so it is not merged
		// with other pending intents.
		PendingIntent pendingIntent = PendingIntent.getService(context, RequestCodes.next(), loadPlaylistIntent, 0);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", pendingIntent);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The superclass runs setContentLayout, which sets audio_main, so the recycler view can be
		// found right after.
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1604926486_bb05fedaf1_activity_title);
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		//	Restore instance state

		boolean restoreTrackInfo = false;

		// State from before recreation: the track-info fields, the spinner and refresh flags, and
		// the status title.
		if (savedInstanceState != null)
		{
			showingTrackInfo =  savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			lastBadHtml = savedInstanceState.getString(LAST_BAD7_HTML);
			pendingTrackItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			// A saved pendingTrackItem means a fetch was running; restoreTrackInfo then makes the
			// playlist load below use a max age of 0.
			restoreTrackInfo = (pendingTrackItem != null);
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null)
				setTrackTitle(statusText);
			progressActive = savedInstanceState.getBoolean(START_PROGRESS);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}

		//	Get the track to start playing, if any

		Intent intent = getIntent();
		// Read only on a fresh start, so a rotation does not start the same track again.
		if (intent != null && savedInstanceState == null)
		{
			autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		// Load or expand the playlist, as appropriate.

		refreshPending = false;
		// While the manager is already loading or expanding, no new request is sent; its reply
		// reaches PlaylistManagerReceiver after onStart registers it.
		boolean renewPlaylist = Podcast_1604926486_bb05fedaf1_PlaylistManager.isLoadingOrExpanding(this);
		if (!renewPlaylist)
		{
			// Expandable playlists go through the manager; others are built right here from the
			// resource arrays.
			playlistExpandable = Playlist.isExpandable(this, TRACK_TYPE_LIST, TRACK_FILE_LIST);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// The max age is PLAYLIST_MAX_AGE normally and 0 while a track-info dialog is
				// showing or being fetched.
				loadPlaylist(!showingTrackInfo && !restoreTrackInfo ? PLAYLIST_MAX_AGE : 0L);
			}
			else
			{
				// Builds the fixed playlist from the four resource arrays with manual source,
				// sequential shuffle, repeat off and the episode activity as its item screen.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = WWW_PREFIX;
				Playlist.PlaylistExpander tracks = expander.addTracks(this,
						TRACK_FILE_LIST, TRACK_TITLE_LIST, TRACK_DESCRIPTION_LIST, TRACK_TYPE_LIST);
				tracks.source = Playlist.PlaylistSource.MANUAL;
				tracks.shuffleMode = currentShuffleMode();
				tracks.repeatMode = Playlist.RepeatMode.OFF;
				tracks.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926486_bb05fedaf1_Episode";
				playlist = tracks.build();
				refreshAdapter();
			}
		}
		else
		{
			// On a fresh start during a manager job the expandable flag is worked out here; after
			// a rotation it came from the bundle.
			if (savedInstanceState == null)
				needRefreshAction = playlistExpandable =
						Playlist.isExpandable(this, TRACK_TYPE_LIST, TRACK_FILE_LIST);
			// If the menu is not built yet, showRefreshAction only records the request in
			// progressActive.
			if (Podcast_1604926486_bb05fedaf1_PlaylistManager.isExpanding(this))
				showRefreshAction();
		}

		// The hardware volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// Stores the current display rotation in displayRotation.
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	@Override
	public void onDestroy()
	{
		// cancel(true) may interrupt the fetch thread; the reference is dropped so no result is
		// handled after destruction.
		if (pendingTask != null)
		{
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		// Saves the scroll row, playlist state and current track each time the screen leaves the
		// foreground.
		super.onPause();
		saveListPosition();
		retainingInstance = false;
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

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Written only when non-null, so a restored null means no fetch was running.
		if (pendingTrackItem != null)
			outState.putParcelable(GETTING_TRACK_INFO, pendingTrackItem);
		outState.putString(LAST_BAD7_HTML, lastBadHtml);
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is read from the live dialog only while it shows; otherwise the last
		// stored value is written.
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(START_PROGRESS, progressActive);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * On return from the background an expandable playlist is refreshed from the manager's saved
	 * status: EXPANDED expands again, SAVED loads with the 24-hour max age, and any other status
	 * does nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable)
		{
			AdLoader.reset();
			PlaylistStatus playlistStatus = Podcast_1604926486_bb05fedaf1_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (playlistStatus == PlaylistStatus.SAVED)
			{
				loadPlaylist(PLAYLIST_MAX_AGE);
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The player type preference is read again on each start, so a change made in preferences
		// is picked up.
		playbackMode = PodcastPreferences.getPlayerType(this);

		//	Connect to the player service

		if (!serviceBound && !serviceBinding)
		{
			// serviceBinding blocks a second bindService while the first connection is still
			// pending.
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", PLAYER_TYPE_PLAYLIST);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		//	Connect to the cache service

		if (!audioCacheBound && !audioCacheBinding)
		{
			// Started as well as bound, so the cache service keeps running after onStop unbinds
			// it, until it stops or is stopped.
			audioCacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (audioCacheBound && audioCacheService != null)
		{
			// Already bound, so only the file selection from onServiceConnected is repeated.
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile(Podcast_1604926486_bb05fedaf1_CACHE_FILENAME);
		}

		//	Register broadcast receivers

		if (audioCacheReceiver == null)
		{
			// Each receiver is created and registered only when its field is null; onStop
			// unregisters and clears the fields, so each start registers each receiver once.
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null)
				localBroadcastManager.registerReceiver(audioCacheReceiver, filter);
		}

		if (audioServiceReceiver == null)
		{
			// Player broadcasts, handled by AudioServiceReceiver only while this playlist is
			// playing.
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
		}

		if (setRingtoneReceiver == null)
		{
			// SetRingtoneService results.
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null)
				localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
		}

		if (playlistManagerReceiver == null)
		{
			// Playlist manager replies for this screen's actions.
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604926486_bb05fedaf1.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926486_bb05fedaf1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926486_bb05fedaf1.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926486_bb05fedaf1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926486_bb05fedaf1.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null)
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// The playlist is saved on stop unless the manager is already saving or expanding, so no
		// second save starts while another write is still running.
		if (playlistExpandable)
		{
			boolean isUpdating = Podcast_1604926486_bb05fedaf1_PlaylistManager.isSavingOrExpanding(this);
			if (!isUpdating)
				savePlaylist();
		}

		if (cacheRefreshTask != null)
		{
			// The refresh task is cancelled before the cache service it reads is released.
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		//	Unbind the service

		if (serviceBound)
		{
			// Both binding flags are cleared so the next onStart binds again.
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		//	Detach the cache from the adapter

		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		// The adapter drops the cache before the service is released and unbound, so rows stop
		// asking it for states.
		if (adapter != null)
			adapter.setCache((CacheSnapshot) null);

		AudioCacheService.release(this, audioCacheService);
		// audioCacheService is cleared, so every later use falls back to sending intents to the
		// service.
		if (audioCacheBound)
		{
			unbindService(cacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
			audioCacheService = null;
		}

		//	Unregister broadcast receivers

		if (audioCacheReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		if (audioServiceReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Views are cleared; setTrackTitle finds the title view again with findViewById on its
		// next call.
		titleView = null;
		seekBar = null;

		// Any spinner is collapsed and progressActive cleared, since progress cannot be shown once
		// the screen stops.
		stopRefreshAnimation();
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Marks that a configuration change is recreating the activity; onPause clears the flag.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Builds the options menu: share always shows as an action with its icon, refresh stays only
	 * when needRefreshAction, and a spinner request saved in progressActive is replayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (shareMenuEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null)
				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		if (needRefreshAction)
		{
			// The item is kept so showRefreshAction and stopRefreshAnimation can expand and
			// collapse its action view later.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressActive)
				showRefreshAction();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.createOptionsMenu(inflater, menu);
	}

	/**
	 * The jump-to-current-track item shows only when the player holds this playlist and that
	 * playlist has a current index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null)
		{
			boolean isPlaying = false;
			int currentTrack = -1;
			if (playlist != null && audioService != null)
			{
				isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				currentTrack = playlist.getCurrentIndex();
			}
			item.setVisible(isPlaying && currentTrack != -1);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		Intent intent = null;

		switch (item.getItemId())
		{
		// Refresh saves the scroll row, then asks the manager to rebuild the playlist; the spinner
		// runs until PLAYLIST_EXPANDED or an error arrives.
		case R.id.refresh:
			{
				saveListPosition();
				handled = true;

				expandPlaylist();
				getAnalyticsEventName();
				getString(R.string.Podcast_1604926486_bb05fedaf1_activity_title);
			}
			break;
		// Share text, first match wins: the player's now-playing text, unless it is the no-track
		// placeholder, followed by the item URI; else describeTrack of the playlist's current
		// item; else listening_to with the activity title.
		case R.id.share:
			handled = true;
			String chosenText = "";
			if (audioService != null && audioService.isPrepared())
			{
				String currentTitle = audioService.getNowPlayingText();
				if (currentTitle != null && currentTitle.length() > 0 &&
						!currentTitle.equals(getString(R.string.no_track)))
				{
					chosenText = getString(R.string.listening_to, currentTitle);
				}
				AudioItem audioItem = audioService.getCurrentItem();
				if (audioItem != null)
				{
					// A space separates the now-playing text from the URI only when there is text
					// before it.
					if (chosenText.length() > 0)
						chosenText += " ";
					chosenText += audioItem.uri;
				}
			}
			else if (playlist != null && playlist.getCurrentIndex() != -1)
			{
				chosenText = describeTrack(playlist.getCurrentItem());
			}
			if (chosenText.length() == 0)
				chosenText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, currentIndex));
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, chosenText);
			startActivity(shareIntent);
			break;
		// Opens the episode screen at the playing track; CLEAR_TOP brings an existing instance to
		// the front, and the playlist is passed through the manager's static current playlist.
		case R.id.goto_current_track:
			boolean isPlayingThisPlaylist = false;
			int currentTrack = -1;
			if (playlist != null && audioService != null)
			{
				isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				currentTrack = playlist.getCurrentIndex();
			}
			if (isPlayingThisPlaylist && currentTrack != -1)
			{
				handled = true;
				intent = new Intent(this, Podcast_1604926486_bb05fedaf1_Episode.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("TRACK_INDEX", currentTrack);
				Podcast_1604926486_bb05fedaf1_PlaylistManager.setCurrentPlaylist(playlist);
				startActivity(intent);
			}
			else
			{
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
			}
			break;
		case R.id.preferences:
			intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			handled = true;
			break;
		case R.id.stop:
			if (audioService != null)
			{
				// Stop goes to the service as an intent built from its own stop action and class.
				intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.shuffle_mode_off:
			{
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
			break;
		case R.id.shuffle_mode_on:
			{
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
			}
			break;
		// Repeat changes apply only when a playlist exists; passing null as the message means no
		// toast is shown.
		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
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
		default:
			break;
		}

		// Unhandled items fall through to the superclass.
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * Runs the context menu choice: the item id is the row position set in
	 * onCreateItemContextMenu, and the group id picks the action.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		Intent intent = null;
		int position = item.getItemId();
		if (position != RecyclerView.NO_POSITION)
		{
			switch (item.getGroupId())
			{
			// The item is stored and the progress dialog shown; onPrepareDialog starts the actual
			// fetch.
			case MENU_GROUP_TRACK_INFO:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						pendingTrackItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case MENU_GROUP_DOWNLOAD:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						// Only remote, non-live items can be downloaded; a bound cache is called
						// directly, otherwise a DOWNLOAD intent starts the service with autoplay
						// off.
						if (audioItem.isRemote() && !audioItem.type.isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.download(audioItem.uri, false);
							}
							else
							{
								intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
			case MENU_GROUP_SHARE:
				// A missing item or playlist raises an error toast; the chooser starts only when
				// the share intent was built.
				if (shareEnabled)
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							String chosenText = describeTrack(audioItem);
							if (chosenText.length() == 0)
								chosenText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, currentIndex));
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, chosenText);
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
					if (intent != null)
						startActivity(intent);
				}
				break;
			// Download and play: the cache is given a pending PLAY intent for this row, so
			// playback can start once the download is done.
			case MENU_GROUP_DOWNLOAD_AND_PLAY:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream())
					{
						int requestCode = RequestCodes.next();
						PendingIntent pendingIntent = createPlayerPendingIntent(this, playlist, position, audioItem.title, requestCode);
						if (pendingIntent != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.download(audioItem.uri, false, true, pendingIntent);
							}
							else
							{
								intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
								startService(intent);
							}
							getAnalyticsEventName();
							getString(R.string.Podcast_1604926486_bb05fedaf1_activity_title);
						}
						else
						{
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			case MENU_GROUP_CANCEL_DOWNLOAD:
				// Cancelling needs the bound cache service; with it unbound nothing happens.
				if (playlist != null && audioCacheService != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null)
						audioCacheService.cancelDownload(audioItem.uri);
				}
				break;
			// Stream and play both go through playTrack, which also resumes from the cache's saved
			// position.
			case MENU_GROUP_STREAM:
			case MENU_GROUP_PLAY:
				playTrack(position);
				getAnalyticsEventName();
				getString(R.string.Podcast_1604926486_bb05fedaf1_activity_title);
				break;
			// Pause applies only when this row is the player's current track in this playlist.
			case MENU_GROUP_PAUSE:
				if (audioService != null && playlist != null)
				{
					boolean isPlaylistCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
					if (isPlaylistCurrent && playlist.isCurrentIndex(position))
					{
						audioService.playerType = PLAYER_TYPE_PLAYLIST;
						audioService.setAutoPlay(true);
						intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			// Stop follows the same current-track rule as pause.
			case MENU_GROUP_STOP:
				if (audioService != null && playlist != null)
				{
					boolean isPlaylistCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
					if (isPlaylistCurrent && playlist.isCurrentIndex(position))
					{
						audioService.playerType = PLAYER_TYPE_PLAYLIST;
						audioService.setAutoPlay(true);
						intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			// The current track is sought to 0 in the player and its saved position reset; any
			// other row only has its saved position reset, which needs the bound cache. Rows
			// redraw only if something was reset.
			case MENU_GROUP_REWIND:
				if (audioService != null && playlist != null)
				{
					boolean handleCurrentTrack =
							(playlist.isSamePlaylist(audioService.getPlaylist()) &&
									playlist.isCurrentIndex(position));
					boolean rewound = false;
					if (handleCurrentTrack)
					{
						audioService.playerType = PLAYER_TYPE_PLAYLIST;
						audioService.setAutoPlay(true);
						audioService.seekTo(0);
						if (audioCacheService != null)
							audioCacheService.setPosition(playlist.getUri(position), 0);
						rewound = true;
					}
					else
					{
						if (audioCacheService != null)
						{
							audioCacheService.setPosition(playlist.getUri(position), 0);
							rewound = true;
						}
					}
					if (rewound)
					{
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			// On Android 6.0 and up, the write-settings grant comes first; with it, the flow moves
			// on to the storage permission.
			case MENU_GROUP_RINGTONE:
				if (ringtoneEnabled)
				{
					if (canWriteSettings())
						requestRingtonePermission(MENU_GROUP_RINGTONE, position);
					else
						requestWriteSettingsPermission(MENU_GROUP_RINGTONE, position);
				}
				break;
			case MENU_GROUP_NOTIFICATION:
				if (notificationEnabled)
				{
					if (canWriteSettings())
						requestRingtonePermission(MENU_GROUP_NOTIFICATION, position);
					else
						requestWriteSettingsPermission(MENU_GROUP_NOTIFICATION, position);
				}
				break;
			case MENU_GROUP_ALARM:
				if (alarmEnabled)
				{
					if (canWriteSettings())
						requestRingtonePermission(MENU_GROUP_ALARM, position);
					else
						requestWriteSettingsPermission(MENU_GROUP_ALARM, position);
				}
				break;
			// A bound cache deletes the file directly, otherwise a DELETE intent is sent; the
			// DELETED broadcast then raises a toast.
			case MENU_GROUP_DELETE:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						if (audioCacheService != null)
						{
							audioCacheService.delete(audioItem.uri);
						}
						else
						{
							intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			// Every matched group reports the item handled, even when its guard let nothing
			// happen.
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Permission answers for the ringtone flow; the request code is the menu group, and the row
	 * comes from pendingItemIndex set before the request.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
		case MENU_GROUP_RINGTONE:
			// An empty grantResults array means the request was interrupted, so the item is not
			// set.
			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case MENU_GROUP_NOTIFICATION:
			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case MENU_GROUP_ALARM:
			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		// The pending request is cleared whatever the outcome.
		permissionRequestCode = -1;
		pendingItemIndex = -1;
	}

	/**
	 * Builds the managed dialogs once; showDialog reuses them until removeDialog drops them.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		ProgressDialog progressDialog;
		switch (id)
		{
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			// Inflated without a parent because the AlertDialog supplies its own container.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setCancelable(true)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// Clearing showingTrackInfo keeps the dialog from coming back after a
							// rotation.
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							showingTrackInfo = false;
						}

					})
					.create();
			break;

		// Indeterminate progress while track info is fetched; cancelling it stops the task and
		// removes the dialog.
		case DIALOG_GETTING_TRACK_INFO:
			progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					// With no running task the cancel only dismisses; nothing else is reset.
					if (pendingTask != null)
					{
						pendingTask.cancel(true);
						pendingTask = null;
						pendingTrackItem = null;
						removeDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
			});
			break;

		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Runs before each showing of a managed dialog, including the one restored after a rotation,
	 * and fills it from the current fields or starts a fetch.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
		case DIALOG_TRACK_INFO:
			// Each section's heading, divider and text are shown only when its string is non-empty
			// and hidden with GONE otherwise; a missing title falls back to the no-title string.
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView view;

				view = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (view != null)
					view.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
							trackInfoTitle : getString(R.string.track_has_no_title));

				View header = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				view = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (view != null)
					{
						view.setText(trackInfoArtist);
						view.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (view != null)
						view.setVisibility(View.GONE);
				}

				header = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				view = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (view != null)
					{
						view.setText(trackInfoAlbum);
						view.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (view != null)
						view.setVisibility(View.GONE);
				}

				header = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				view = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (view != null)
					{
						view.setText(trackInfoYear);
						view.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (view != null)
						view.setVisibility(View.GONE);
				}

				header = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				view = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (view != null)
					{
						view.setText(trackInfoShoutcast);
						view.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (view != null)
						view.setVisibility(View.GONE);
				}

				header = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				view = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (view != null)
					{
						view.setText(trackInfoDescription);
						view.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// The scroll is posted so it runs after layout, when the ScrollView
							// knows its content height and can reach trackInfoScrollY.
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
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (view != null)
						view.setVisibility(View.GONE);
				}
			}
			break;

		case DIALOG_GETTING_TRACK_INFO:
			// Live streams download the stream page unless the URI equals lastBadHtml; other items
			// read their metadata, assets from a file descriptor and others by URI.
			final AudioItem audioItem = pendingTrackItem;
			if (audioItem != null)
			{
				if (audioItem.type.isLiveStream())
				{
					if (isHtmlChanged(audioItem.uri))
					{
						pendingTrackItem = audioItem;
						Downloader.DownloadListener2 listener = new Downloader.DownloadListener2()
						{
							@Override
							public void onDownloadComplete(DownloadResult result)
							{
								// The download result goes to showTrackInfo, which posts its
								// dialog work to the handler.
								showTrackInfo(audioItem, result);
							}
						};
						Downloader task = new Downloader(listener);
						pendingTask = task;
						task.execute(audioItem.uri);
					}
					else
					{
						showTrackInfo(audioItem, DownloadResult.empty());
					}
				}
				else
				{
					pendingTrackItem = audioItem;
					MetadataListener listener = new MetadataListener()
					{
						@Override
						public void onMetadataLoaded(TrackInfo metadata)
						{
							showTrackInfo(audioItem, DownloadResult.empty());
						}
					};
					if (audioItem.isAsset())
					{
						AssetInfoTask task = new AssetInfoTask(listener);
						pendingTask = task;
						try
						{
							String fileName = audioItem.uri;
							// An asset path is prefixed with the playlist folder when there is
							// one: uri ep1.mp3 with folder audio opens audio/ep1.mp3.
							if (playlist != null && playlist.folder != null && !"".equals(playlist.folder))
								fileName = playlist.folder + "/" + fileName;
							AssetFileDescriptor afd = getAssets().openFd(fileName);
							task.execute(afd);
						}
						catch (IOException e)
						{
							// When the asset cannot be opened, pending state is cleared and the
							// basic info is posted, since this still runs inside onPrepareDialog.
							e.printStackTrace();
							pendingTask = null;
							pendingTrackItem = null;
							if (handler != null)
							{
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										showTrackInfo(audioItem, DownloadResult.empty());
									}
								});
							}
						}
					}
					else
					{
						MetadataLoadTask task = new MetadataLoadTask(listener);
						pendingTask = task;
						task.execute(audioItem.uri);
					}
				}
			}
			else
			{
				// With no item, for example after a cancel, the progress dialog is removed in a
				// posted runnable instead of inside its own prepare call.
				if (handler != null)
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					});
				}
			}
			break;
		}
	}

	/**
	 * Builds share text as listening_to around title (album, artist, date) and a space then the
	 * URI; without a title only the URI is used, and a null item gives an empty name.
	 */
	private String describeTrack(AudioItem audioItem)
	{
		String trackName = "";
		if (audioItem != null)
		{
			String itemTitle = audioItem.title;
			if (itemTitle != null && itemTitle.length() > 0)
			{
				String album = audioItem.album;
				String artist = audioItem.artist;
				String year = audioItem.date;
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);
				// The parentheses appear only if at least one of album, artist or date is
				// non-empty; title Ep 5 with artist Host and nothing else gives Ep 5 (Host).
				if (haveAlbum || haveArtist || haveYear)
				{
					String relatedInfo = itemTitle + " (";
					if (haveAlbum)
					{
						relatedInfo += album;
						if (haveArtist)
							relatedInfo += (", " + artist);
						if (haveYear)
							relatedInfo += (", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
					}
					else
					{
						if (haveArtist)
						{
							relatedInfo += artist;
							if (haveYear)
								relatedInfo += (", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
						}
						else
						{
							if (haveYear)
								relatedInfo += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					relatedInfo += ")";
					itemTitle = relatedInfo;
				}

				// The title is non-empty here, so a space always separates it from the URI.
				if (itemTitle.length() > 0)
					itemTitle += " ";
				itemTitle += audioItem.uri;
				trackName = itemTitle;
			}
			else
			{
				if (audioItem.uri != null && audioItem.uri.length() > 0)
					trackName = audioItem.uri;
			}
		}
		String chosenText = getString(R.string.listening_to, trackName);
		return chosenText;
	}

	/**
	 * Clears the fetch state at once and posts the dialog swap to the handler, since download and
	 * metadata callbacks may arrive off the main thread.
	 */
	private void showTrackInfo(final AudioItem audioItem, final DownloadResult downloadResult)
	{
		pendingTask = null;
		pendingTrackItem = null;
		if (handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					fillTrackInfo(audioItem, downloadResult);
					// New info always opens at the top of the dialog.
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isHtmlChanged(audioItem.uri);
				}
			});
		}
	}

	/**
	 * Fills the dialog fields: a non-empty download result adds the stream's song title two line
	 * breaks below the item title and builds the status block; otherwise only title and
	 * description are set.
	 */
	private void fillTrackInfo(AudioItem audioItem, DownloadResult downloadResult)
	{
		String title;
		String shoutcast;
		// DownloadResult.empty() is compared by reference, so the shared empty result is told
		// apart from a real one.
		if (downloadResult != null && downloadResult != DownloadResult.empty())
		{
			String separator = System.getProperty("line.separator");
			String streamName = downloadResult.getSongTitle();
			if (streamName.length() > 0)
				title = audioItem.title + separator + separator + streamName;
			else
				title = audioItem.title;
			// One line each: online or offline status, current and unique listeners, peak, maximum
			// and bitrate.
			shoutcast = getString(downloadResult.online != 0 ?
					R.string.metadata_status_online : R.string.metadata_status_offline) +
					separator +
					getString(R.string.metadata_current_listeners,
							downloadResult.currentListeners, downloadResult.uniqueListeners) +
					separator +
					getString(R.string.metadata_peak_listeners, downloadResult.peakListeners) +
					separator +
					getString(R.string.metadata_max_listeners, downloadResult.maxListeners) +
					separator +
					getString(R.string.metadata_bitrate, downloadResult.bitrate);
		}
		else
		{
			title = audioItem.title;
			shoutcast = "";
		}
		trackInfoTitle = title;
		trackInfoShoutcast = shoutcast;
		// Artist, album and year are emptied so those sections are hidden for every track.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.description;
	}

	/**
	 * Sets the row as ringtone, notification or alarm sound once storage write permission is held;
	 * code and row are stored first, since the permission answer reads them back.
	 */
	private void requestRingtonePermission(int requestCode, int itemIndex)
	{
		String dialogText = getString(R.string.file_save_permission_request);
		permissionRequestCode = requestCode;
		pendingItemIndex = itemIndex;
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// When a rationale is due, OK in the confirm dialog requests the permission; the
			// negative button or a cancel clears the pending state.
			if (ActivityCompat.shouldShowRequestPermissionRationale(Podcast_1604926486_bb05fedaf1.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				showConfirmDialog(dialogText, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						switch (id)
						{
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Podcast_1604926486_bb05fedaf1.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									permissionRequestCode);
							break;
						default:
							permissionRequestCode = -1;
							pendingItemIndex = -1;
						}
					}
				}, new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						permissionRequestCode = -1;
						pendingItemIndex = -1;
					}
				});
			}
			else
			{
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(Podcast_1604926486_bb05fedaf1.this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						requestCode);
			}
		}
		else
		{
			// Permission already granted: the row is set at once for the type matching the group.
			switch (requestCode)
			{
			case MENU_GROUP_RINGTONE:
				setAsRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case MENU_GROUP_NOTIFICATION:
				setAsRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case MENU_GROUP_ALARM:
				setAsRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
			}
			permissionRequestCode = -1;
			pendingItemIndex = -1;
		}
	}

	/**
	 * Asks, through the confirm dialog, to open the system write-settings screen for this package;
	 * the answer returns through onActivityResult.
	 */
	private void requestWriteSettingsPermission(int requestCode, int itemIndex)
	{
		String dialogText = getString(R.string.write_settings_permission_request);
		permissionRequestCode = requestCode;
		pendingItemIndex = itemIndex;
		showConfirmDialog(dialogText, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				switch (id)
				{
				case DialogInterface.BUTTON_POSITIVE:
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					// ACTION_MANAGE_WRITE_SETTINGS needs a package: URI naming the app whose grant
					// is shown.
					intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
					startActivityForResult(intent, REQUEST_WRITE_SETTINGS_PERMISSION);
					break;
				default:
					permissionRequestCode = -1;
					pendingItemIndex = -1;
					break;
				}
			}
		}, new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				permissionRequestCode = -1;
				pendingItemIndex = -1;
			}
		});
	}

	/**
	 * When the user returns from write settings with the grant, the flow goes on to the storage
	 * permission using the stored code and row; without it the pending state is cleared.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case REQUEST_WRITE_SETTINGS_PERMISSION:
			if (canWriteSettings())
			{
				if (permissionRequestCode != -1 && pendingItemIndex != -1)
					requestRingtonePermission(permissionRequestCode, pendingItemIndex);
			}
			else
			{
				permissionRequestCode = -1;
				pendingItemIndex = -1;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handles the player control buttons. Play hands this playlist to the service and starts at
	 * its current index, or 0 with no playlist; prev and next go to the service only when it is
	 * playing this playlist.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null) switch (v.getId())
		{
		case R.id.play:
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.playerType = PLAYER_TYPE_PLAYLIST;
				startService(new Intent(audioService.getPlayAction(), null, this, audioService.getClass())
						.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0)
						.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", PLAYER_TYPE_PLAYLIST));
				getAnalyticsEventName();
				getString(R.string.Podcast_1604926486_bb05fedaf1_activity_title);
			}
			break;
		case R.id.pause:
			if (audioService != null)
			{
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			break;
		case R.id.stop:
			if (audioService != null)
			{
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;
		case R.id.prev:
			if (isPlayingThisPlaylist())
			{
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			}
			else if (playlist != null)
			{
				// With the player elsewhere, only this playlist's own cursor moves and the rows
				// redraw.
				playlist.previous();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.next:
			if (isPlayingThisPlaylist())
			{
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			}
			else if (playlist != null)
			{
				playlist.next(Playlist.AdvanceReason.MANUAL);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.indicator_shuffle:
			if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
			{
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				String message = getString(R.string.audio_shuffle_is_on);
			}
			else
			{
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				String message = getString(R.string.audio_shuffle_is_off);
			}
			break;
		case R.id.indicator_repeat:
			//	Cycle through repeat modes

			switch (Playlist.RepeatMode.OFF)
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
			break;
		}
	}

	/**
	 * Applies the repeat mode to the service and the playlist and stores its name under
	 * REPEAT_MODE; commit writes at once, so the choice is on disk before any toast.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
	{
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.repeatMode = repeatMode;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor prefEditor = prefs.edit();
			if (prefEditor != null)
			{
				prefEditor.putString("REPEAT_MODE", repeatMode.name());
				prefEditor.commit();
			}
		}
		if (message != null && message.length() > 0)
		{
			// The toast is created once and then only its text changes.
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its label; any other value throws IllegalArgumentException,
	 * and every caller here passes one of the three types.
	 */
	private String ringtoneTypeName(int ringtoneType)
	{
		final int resourceId;
		switch (ringtoneType)
		{
		case RingtoneManager.TYPE_RINGTONE:
			resourceId = R.string.ringtone;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			resourceId = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_ALARM:
			resourceId = R.string.alarm_sound;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return getString(resourceId);
	}

	/**
	 * Checks in order: storage mounted for writing, a playlist, a valid row, not a live stream,
	 * and telephony when the type is ringtone; then hands item, folder and type to
	 * SetRingtoneService.
	 */
	private void setAsRingtone(int itemIndex, int ringtoneType)
	{
		if (!isExternalStorageMounted())
		{
			Toast.makeText(this,
				getString(R.string.unable_to_set_no_external_storage,
					ringtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
				return;
		}

		if (playlist != null)
		{
			AudioItem audioItem = playlist.isValidIndex(itemIndex) ? playlist.getItem(itemIndex) : null;

			if (audioItem != null)
			{
				if (audioItem.type.isLiveStream())
				{
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					return;
				}

				// Notification and alarm sounds are still allowed on devices without a phone.
				if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
				{
					Toast.makeText(this,
						R.string.unable_to_set_ringtone_on_wifi,
						Toast.LENGTH_LONG).show();
					return;
				}

				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", audioItem);
				intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
				intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
				startService(intent);
			}
			else
			{
				Toast.makeText(this,
					R.string.error_could_not_get_selected_item,
					Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this,
				R.string.error_no_playlist,
				Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Makes the row current, then starts it in the player with the cache's saved position; nothing
	 * is sent if the adapter has no item there or the service is not connected.
	 */
	private void playTrack(int index)
	{
		if (playlist != null)
			playlist.setCurrentIndex(index);
		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		AudioItem audioItem =
				(adapter != null ?
						adapter.getItem(index) :
						null);

		if (audioItem != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = PLAYER_TYPE_PLAYLIST;
			audioService.setAutoPlay(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass())
					.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
			if (audioCacheService != null)
			{
				// A saved position of 0 or more becomes SEEK_TO; 125000 resumes at 125 seconds,
				// while a negative value sends none.
				int seekTo = audioCacheService.getPosition(audioItem.uri);
				if (seekTo >= 0)
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
			}
			startService(intent);
			// The title view is looked up again on the next setTrackTitle call.
			titleView = null;
			// If the player is not bound yet, it is bound with the same play intent so
			// onServiceConnected can sync it.
			if (!serviceBound)
			{
				serviceBinding = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	@Override
	protected final String getActivityType()
	{
		return "Podcast";
	}

	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Podcast_1604926486_bb05fedaf1_activity_title);
	}

	@Override
	protected final boolean isHomeActivity()
	{
		return false;
	}

	@Override
	protected final boolean isAdEnabled()
	{
		// Ads show only when the static helper reports them on for this activity.
		return licenseChecker.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout()
	{
		setContentView(R.layout.audio_main);
	}

	@Override
	public final void loadAds()
	{
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public final String[] getActivityClasses()
	{
		// Class names come from the activity_000_classes string array.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * A row tap opens the episode screen for that index through the interstitial wrapper, sharing
	 * the playlist through the manager; negative indexes are ignored.
	 */
	@Override
	public final void onItemClick(int index)
	{
		if (index < 0)
			return;
		Intent intent = new Intent(this, Podcast_1604926486_bb05fedaf1_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", index);
		Podcast_1604926486_bb05fedaf1_PlaylistManager.setCurrentPlaylist(playlist);
		AdLoader.showInterstitial(this, new IntentLauncher(Podcast_1604926486_bb05fedaf1.this, intent));
	}

	/**
	 * Builds the row's context menu with the position as each item's id. Remote, uncached items
	 * get download, cancel, stream and player entries; other items get play, pause, stop, rewind
	 * and delete; with no bound cache only share is offered.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu contextMenu, int position)
	{
		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null)
				contextMenu.setHeaderTitle(audioItem.title);
			else
				contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
			if (audioCacheService != null)
			{
				if (audioItem != null && audioItem.isRemote() && !audioItem.isLocalFile() &&
						!audioCacheService.isCached(audioItem.uri))
				{
					if (showDownloadOption)
					{
						CacheItem.CacheStatus downloadStatus;
						// Download is offered when the status is none of queued, downloading,
						// downloaded or playing; download and play is also hidden while streaming.
						boolean canDownload =
								audioCacheService != null &&
										(downloadStatus = audioCacheService.getStatus(audioItem.uri)) != CacheItem.CacheStatus.QUEUED &&
										downloadStatus != CacheItem.CacheStatus.DOWNLOADING &&
										downloadStatus != CacheItem.CacheStatus.DOWNLOADED &&
										downloadStatus != CacheItem.CacheStatus.PLAYING;
						if (canDownload)
						{
							if (audioCacheService.getStatus(audioItem.uri) != CacheItem.CacheStatus.STREAMING)
							{
								contextMenu.add(MENU_GROUP_DOWNLOAD_AND_PLAY,
										position, 0, R.string.audio_context_menu_download_and_play);
							}
							contextMenu.add(MENU_GROUP_DOWNLOAD,
									position, 0, R.string.audio_context_menu_download);
						}
					}
					boolean isDownloading =
							audioCacheService != null &&
									audioCacheService.getStatus(audioItem.uri) == CacheItem.CacheStatus.DOWNLOADING;
					if (isDownloading)
					{
						contextMenu.add(MENU_GROUP_CANCEL_DOWNLOAD,
								position, 0, R.string.audio_context_menu_cancel_download);
					}

					CacheItem.CacheStatus streamStatus;
					// Streaming is offered unless the item is already streaming, downloading,
					// downloaded or playing.
					boolean canLoadToListen =
							audioCacheService != null &&
									(streamStatus = audioCacheService.getStatus(audioItem.uri)) != CacheItem.CacheStatus.STREAMING &&
									streamStatus != CacheItem.CacheStatus.DOWNLOADING &&
									streamStatus != CacheItem.CacheStatus.DOWNLOADED &&
									streamStatus != CacheItem.CacheStatus.PLAYING;
					if (canLoadToListen)
					{
						contextMenu.add(MENU_GROUP_STREAM,
								position, 0, R.string.audio_context_menu_stream);
					}
					boolean isCurrentTrack =
							(audioService != null &&
									playlist.isSamePlaylist(audioService.getPlaylist()) &&
									playlist.isCurrentIndex(position));
					if (isCurrentTrack && audioService.isPlaying())
					{
						contextMenu.add(MENU_GROUP_PAUSE,
								position, 0, R.string.audio_context_menu_pause);
					}
					// Rewind needs a player position above 0 for the current track, or a cached
					// saved position above 0 for any other row.
					if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused()))
					{
						contextMenu.add(MENU_GROUP_STOP,
								position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0)
						{
							contextMenu.add(MENU_GROUP_REWIND,
									position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (audioCacheService.getPosition(audioItem.uri) > 0)
					{
						contextMenu.add(MENU_GROUP_REWIND,
								position, 0, R.string.audio_context_menu_rewind);
					}
				}
				else
				{
					boolean handleCurrentTrack =
							(audioService != null &&
									playlist.isSamePlaylist(audioService.getPlaylist()) &&
									playlist.isCurrentIndex(position));
					// The state comes from the playlist, which syncPlaylist copies from the
					// service.
					AudioService.PlaybackState playbackState = playlist.state;
					// Play is offered unless this row is current and already playing.
					if (!handleCurrentTrack ||
							playbackState != AudioService.PlaybackState.Playing)
					{
						contextMenu.add(MENU_GROUP_PLAY,
								position, 0, R.string.audio_context_menu_play);
					}
					if (handleCurrentTrack)
					{
						if (playbackState == AudioService.PlaybackState.Playing ||
								playbackState == AudioService.PlaybackState.Preparing)
						{
							contextMenu.add(MENU_GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
						}
						// Stop appears for the current track in any state except Stopped.
						if (playbackState != AudioService.PlaybackState.Stopped)
						{
							contextMenu.add(MENU_GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0)
						{
							contextMenu.add(MENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (audioCacheService.getPosition(audioItem.uri) > 0)
					{
						contextMenu.add(MENU_GROUP_REWIND, position, 0,
								R.string.audio_context_menu_rewind);
					}
					// Delete appears only when the cache holds the file.
					if (audioItem != null && audioCacheService.isCached(audioItem.uri))
					{
						contextMenu.add(MENU_GROUP_DELETE, position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			if (shareEnabled)
			{
				contextMenu.add(MENU_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Stores a real position in pendingSeekPosition and ignores NO_POSITION; the offset is not
	 * used.
	 */
	@Override
	protected final void applyColors(int position, int offset)
	{
		if (position != RecyclerView.NO_POSITION)
			pendingSeekPosition = position;
	}

	/**
	 * Background pass that checks the cache's records against the files on disk and the player's
	 * state; onPostExecute redraws the list only if a record changed and the task was not
	 * cancelled.
	 */
	final class CacheRefreshTask extends AsyncTask<Object, Object, Object>
	{
		public CacheRefreshTask()
		{
			super();
		}

		@Override
		protected final void onCancelled()
		{
		}

		@Override
		protected final void onPostExecute(final Object result)
		{
			Boolean changed = (Boolean) result;
			if (!isCancelled() && changed && recyclerView != null)
			{
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected final Boolean doInBackground(Object[] arg)
		{
			// Service fields are copied into locals so the whole pass uses the same objects even
			// if the main thread clears the fields meanwhile.
			final AudioCacheService cache = audioCacheService;
			final AudioService audioService = Podcast_1604926486_bb05fedaf1.this.audioService;
			boolean changed = false;
			if (playlist != null && cache != null)
			{
				boolean external = StorageUtils.isStorageAvailable();
				boolean willDownload = StorageUtils.isStreamAllowed();
				if (audioService != null)
				{
					boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					// playingItem is the player's current item only when the player holds this
					// playlist.
					AudioItem playingItem = isPlayingThisPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
					int trackCount = playlist.size();
					// The loop checks isCancelled on each step, so onStop ends the pass early.
					for (int i = 0; i < trackCount && !isCancelled(); ++i)
					{
						AudioItem audioItem = playlist.getItem(i);
						if (audioItem != null)
						{
							String fromUri = audioItem.uri;
							boolean playing = audioItem.isSameAs(playingItem);

							if (cache.contains(fromUri))
							{
								CacheItem cacheItem = cache.getCacheItem(fromUri);
								if (cacheItem.downloaded)
								{
									// A record marked downloaded is cleared when storage is
									// unavailable or its file is gone, for example after the file
									// was deleted outside the app.
									if ((!external || !isCachedFile(cache, cacheItem.fileName)))
									{
										cache.setDownloaded(fromUri, false);
										changed = true;
									}
								}
								else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED)
								{
									// A DOWNLOADED status without the flag gets the flag if the
									// file exists, and drops to NONE if it does not.
									if (external && isCachedFile(cache, cacheItem.fileName))
										cache.setDownloaded(fromUri, true);
									else
										cache.setStatus(fromUri, CacheItem.CacheStatus.NONE);
									changed = true;
								}
								CacheItem.CacheStatus cacheStatus = cacheItem.status;
								// Queued remote, non-live items are requested again when
								// StorageUtils allows streaming.
								if (willDownload && cacheStatus == CacheItem.CacheStatus.QUEUED)
								{
									if (audioItem.isRemote() && !audioItem.type.isLiveStream())
										cache.download(audioItem.uri, false);
								}
								else if ((cacheStatus == CacheItem.CacheStatus.PLAYING || cacheStatus == CacheItem.CacheStatus.STREAMING) &&
									(!isPlayingThisPlaylist || !playing))
								{
									// A row marked playing or streaming that the player is not on
									// is set to STOPPED.
									cache.setStatus(fromUri, CacheItem.CacheStatus.STOPPED);
									changed = true;
								}
							}
							// The row the player is on takes its status from the player:
							// streaming, playing or paused; in any other player state it is
							// skipped and not counted as a change.
							if (isPlayingThisPlaylist && playing)
							{
								if (audioService.isPlaying())
								{
									if (audioService.isStreaming())
										cache.setStatus(fromUri, CacheItem.CacheStatus.STREAMING);
									else
										cache.setStatus(fromUri, CacheItem.CacheStatus.PLAYING);
								}
								else if (audioService.isPaused())
									cache.setStatus(fromUri, CacheItem.CacheStatus.PAUSED);
								else
									continue;
								changed = true;
							}
						}
					}
				}
				else
				{
					// With no player connected only the file checks run.
					int trackCount = playlist.size();
					for (int i = 0; i < trackCount && !isCancelled(); ++i)
					{
						AudioItem audioItem = playlist.getItem(i);
						if (audioItem != null)
						{
							String fromUri = audioItem.uri;

							if (cache.contains(fromUri))
							{
								CacheItem cacheItem = cache.getCacheItem(fromUri);
								if (cacheItem.downloaded)
								{
									if ((!external || !isCachedFile(cache, cacheItem.fileName)))
									{
										cache.setDownloaded(fromUri, false);
										changed = true;
									}
								}
								else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED)
								{
									if (external && isCachedFile(cache, cacheItem.fileName))
										cache.setDownloaded(fromUri, true);
									else
										cache.setStatus(fromUri, CacheItem.CacheStatus.NONE);
									changed = true;
								}
							}
						}
					}
				}
			}
			else if (playlist != null)
			{
				AudioCacheService cacheService = cache;
			}
			return changed;
		}
	}

	/**
	 * Gives podcast_event: Podcast lowercased, then the _event suffix.
	 */
	private static String getAnalyticsEventName()
	{
		String eventSuffix = "_event";
		return "Podcast".toLowerCase() + eventSuffix;
	}

	/**
	 * Asks the manager to load PLAYLIST_FILENAME no older than maxAgeMillis; it replies with
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926486_bb05fedaf1.PlaylistManager.action.LOAD", null,
				this, Podcast_1604926486_bb05fedaf1_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	private void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926486_bb05fedaf1.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Podcast_1604926486_bb05fedaf1_PlaylistManager.class);
		// The manager's current playlist is first set to one built without tracks, with this
		// screen's id and modes; the manager then expands it from the resource array ids, saves
		// it, and replies with PLAYLIST_EXPANDED.
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id = WWW_PREFIX;
		expander.source = Playlist.PlaylistSource.MANUAL;
		expander.shuffleMode = currentShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926486_bb05fedaf1_Episode";
		Podcast_1604926486_bb05fedaf1_PlaylistManager.setCurrentPlaylist(expander.build());
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
				R.array.Podcast_1604926486_bb05fedaf1_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Podcast_1604926486_bb05fedaf1_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Podcast_1604926486_bb05fedaf1_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Podcast_1604926486_bb05fedaf1_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		// Starts the spinner, which is collapsed when the expanded or error reply arrives.
		showRefreshAction();
	}

	/**
	 * The playlist goes to the manager through its static current playlist; the SAVE intent
	 * carries only the file name.
	 */
	private void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926486_bb05fedaf1.PlaylistManager.action.SAVE", null,
				this, Podcast_1604926486_bb05fedaf1_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Podcast_1604926486_bb05fedaf1_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use with this screen's row layout, later only swaps in the
	 * playlist and cache, restores the scroll row, then handles a pending autoplay.
	 */
	private void refreshAdapter()
	{
		if (recyclerView == null)
			return;
		if (recyclerView.getAdapter() == null)
		{
			recyclerView.setAdapter(
					new PlaylistAdapter2(this, this, this,
							playlist, audioCacheService,
							R.layout.podcast_list_row_podcast_1604926486_bb05fedaf1));
		}
		else
		{
			PlaylistAdapter2 adapter2 = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter2 != null)
			{
				adapter2.setPlaylist(playlist);
				if (audioCacheService != null)
					adapter2.setCache(audioCacheService);
			}
		}
		restoreListPosition();

		if (playlist != null && audioService != null)
		{
			if (autoPlayTrackIndex >= 0)
			{
				boolean isPlaylistCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				// Autoplay starts only if the player is stopped, or paused on another playlist;
				// with index 4 and the player paused on this playlist nothing starts, but the
				// index is still cleared.
				if (audioService.isStopped() ||
						(audioService.isPaused() && !isPlaylistCurrent))
				{
					playTrack(autoPlayTrackIndex);
				}
				autoPlayTrackIndex = -1;
			}
			else
			{
				// Without a pending refresh there is nothing to start.
				if (!refreshPending)
					return;
				boolean isPlaylistCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() ||
						(audioService.isPaused() && !isPlaylistCurrent))
				{
					playTrack(0);
				}
			}
			refreshPending = false;
		}
	}

	/**
	 * Always OFF; the receivers copy it onto loaded playlists.
	 */
	private static Playlist.RepeatMode currentRepeatMode()
	{
		return Playlist.RepeatMode.OFF;
	}

	/**
	 * Gives SEQUENTIAL, used for built and expanded playlists and copied onto loaded ones.
	 */
	private Playlist.ShuffleMode currentShuffleMode()
	{
		Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null)
		{
			if (playlist != null)
				shuffleMode = playlist.shuffleMode;
			else if (audioService != null)
				shuffleMode = audioService.getShuffleMode();
			else
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return shuffleMode;
	}

	// Fixed feature switches for this screen.

	private static boolean hasPlayerControls()
	{
		return false;
	}

	private static boolean showsNowPlayingText()
	{
		return false;
	}

	private static boolean usesAudioCache()
	{
		return true;
	}

	private static boolean showsPlaylistControls()
	{
		return false;
	}

	/**
	 * Stores the first fully visible row, or 0 when none is fully visible (-1), with the playlist
	 * state name and current index.
	 */
	private void saveListPosition()
	{
		if (layoutManager == null)
			return;

		int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
		if (firstVisibleItem == -1)
			firstVisibleItem = 0;

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor prefEditor = prefs.edit();
			if (prefEditor != null)
			{
				prefEditor.putInt(LIST_INDEX, firstVisibleItem);
				if (playlist != null)
				{
					prefEditor.putString(PLAYER_STATE, playlist.state.name());
					prefEditor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
				}
				prefEditor.commit();
			}
		}
	}

	/**
	 * Scrolls back to the stored row, or row 0 if none was stored.
	 */
	private void restoreListPosition()
	{
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			int firstVisibleItem = prefs.getInt(LIST_INDEX, 0);
			if (layoutManager != null)
				layoutManager.scrollToPosition(firstVisibleItem);
		}
	}

	/**
	 * True only with a connected player, a playlist, and the player holding this same playlist.
	 */
	private boolean isPlayingThisPlaylist()
	{
		return (audioService != null &&
				playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Below Android 6.0 there is no runtime write-settings check, so true is returned.
	 */
	private boolean canWriteSettings()
	{
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
				Settings.System.canWrite(this) :
				true;
	}

	/**
	 * One listener handles both buttons; callers tell them apart with BUTTON_POSITIVE, and a
	 * back-press cancel goes to cancelListener.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
		DialogInterface.OnCancelListener cancelListener)
	{
		new AlertDialog.Builder(this)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, listener)
		.setNegativeButton(android.R.string.cancel, listener)
		.setOnCancelListener(cancelListener)
		.create()
		.show();
	}

	private static boolean isExternalStorageMounted()
	{
		//	Test for "mounted".  "mounted_ro" is not sufficient.

		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE stops a ringtone
	 * from being set.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return (telephonyManager == null ||
			telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Starts a new refresh each time and keeps only the latest in the field; tasks run one after
	 * another on AsyncTask's default serial executor.
	 */
	private void startCacheRefresh()
	{
		cacheRefreshTask = new CacheRefreshTask();
		if (cacheRefreshTask != null)
			cacheRefreshTask.execute();
	}

	private static String formatMilliseconds(int milliseconds)
	{
		return FormatUtils.formatMilliseconds(milliseconds);
	}

	/**
	 * The time view is looked up lazily and the text dropped if the layout has none.
	 */
	private void setCurrentTimeText(String currentTimeString)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(currentTimeString);
	}

	/**
	 * Records the text for saving, then shows it if the title view exists.
	 */
	private void setTrackTitle(String trackTitle)
	{
		statusText = trackTitle;
		if (titleView == null)
			titleView = (TextView) findViewById(R.id.track_title);
		if (titleView != null)
			titleView.setText(trackTitle);
	}

	/**
	 * Brings the player's current track into the given playlist and hands it to the player. A
	 * player holding a different playlist is left alone; one holding none simply receives it.
	 */
	private void syncPlaylist(Playlist playlist)
	{
		if (audioService == null || playlist == null)
			return;

		Playlist tempPlaylist = audioService.getPlaylist();
		if (tempPlaylist != null)
		{
			Playlist.prepare();
			if (!tempPlaylist.matches(this.playlist))
			{
				if (!tempPlaylist.isSamePlaylist(playlist))
					return;
				// The player's current index is trusted only if this playlist has the player's
				// item at that slot; otherwise the item is searched by identity, then by URI. If
				// the player is on index 3 but the item now sits at 5, index 5 becomes current.
				int testTrackIndex = tempPlaylist.getCurrentIndex();
				if (testTrackIndex == -1 ||
						!AudioItem.areSame(playlist.getItem(testTrackIndex), audioService.getCurrentItem()))
				{
					AudioItem audioItem = audioService.getCurrentItem();
					if (audioItem != null)
					{
						testTrackIndex = playlist.indexOf(audioItem);
						if (testTrackIndex == -1)
							testTrackIndex = playlist.indexOfUri(audioItem.uri);
					}
					else
					{
						testTrackIndex = -1;
					}
				}
				if (playlist.isValidIndex(testTrackIndex))
					playlist.setCurrentIndex(testTrackIndex);
			}
			// The playback state is copied so context menus reflect what the player is doing.
			playlist.state = audioService.getState();
		}

		audioService.setPlaylist(playlist);
		audioService.playerType = PLAYER_TYPE_PLAYLIST;
	}

	/**
	 * Expands the refresh item's action view when the menu exists, otherwise sets progressActive
	 * so onCreateOptionsMenu shows the spinner later.
	 */
	private void showRefreshAction()
	{
		if (refreshMenuItem != null)
		{
			MenuItemCompat.expandActionView(refreshMenuItem);
			progressActive = false;
		}
		else
		{
			progressActive = true;
		}
	}

	private void stopRefreshAnimation()
	{
		if (refreshMenuItem != null)
			MenuItemCompat.collapseActionView(refreshMenuItem);
		progressActive = false;
	}

	/**
	 * True only for a non-empty file name whose path from the cache exists on disk.
	 */
	private boolean isCachedFile(AudioCacheService cache, String fullPath)
	{
		return (cache != null &&
			fullPath != null &&
			fullPath.length() > 0 &&
			new File(cache.getFilePath(fullPath)).exists());
	}

	/**
	 * A null URL counts as unchanged, so no download is attempted for it.
	 */
	private boolean isHtmlChanged(String url)
	{
		return url != null && !url.equals(lastBadHtml);
	}

	/**
	 * -1 means no autoplay; a value from the launching intent is used and cleared by whichever
	 * comes first, onServiceConnected or refreshAdapter.
	 */
	int autoPlayTrackIndex = -1;
	/**
	 * Display rotation read in onCreate; -1 until then.
	 */
	int displayRotation = -1;
}
